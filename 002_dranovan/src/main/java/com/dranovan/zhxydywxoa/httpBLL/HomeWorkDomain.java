/*
 * Holder for the fields of one homework form: all text except the attachment, which is a FormFile.
 * Getters and setters store and return values unchanged, with no checks.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import com.dranovan.android.base.http.FormFile;

/**
 * 作业：标题、类型、课程、起止日期、内容、接收者、短信选项和附件
 */
public class HomeWorkDomain {
	private String id;
	private String title;
	private String assiType;
	private String course;
	/**
	 * courseName sits beside course; setting one does not change the other.
	 */
	private String courseName;
	private String beginDate;
	private String endDate;
	private String content;
	/**
	 * Held as a single String, so several recipient ids must be joined into one value by whoever
	 * sets it.
	 */
	private String recipientIds;
	private String rRecvType;
	private String className;
	/**
	 * smsFlag and isSmsSelf are strings rather than booleans, and no values are checked here.
	 */
	private String smsFlag;
	private String isSmsSelf;
	/**
	 * fileName is stored separately from file; nothing in this class keeps the two in step.
	 */
	private String fileName;
	private FormFile file;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAssiType() {
		return assiType;
	}

	public void setAssiType(String assiType) {
		this.assiType = assiType;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	/**
	 * The accessors keep the field's lowercase r prefix, getrRecvType and setrRecvType, so callers
	 * must use these exact names.
	 */
	public String getrRecvType() {
		return rRecvType;
	}

	public void setrRecvType(String rRecvType) {
		this.rRecvType = rRecvType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSmsFlag() {
		return smsFlag;
	}

	public void setSmsFlag(String smsFlag) {
		this.smsFlag = smsFlag;
	}

	public String getIsSmsSelf() {
		return isSmsSelf;
	}

	public void setIsSmsSelf(String isSmsSelf) {
		this.isSmsSelf = isSmsSelf;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
