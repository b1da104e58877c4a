/*
 * Holds one mail as the form fills it: recipients, copies and blind copies each as an ids string
 * paired with a names string, plus title, content, the SMS flag and an optional attachment.
 * Nothing here checks or joins the values, and every field stays null until its setter runs,
 * except fileName.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import com.dranovan.android.base.http.FormFile;

/**
 * 邮件：收件人、抄送、密送、标题、内容、短信提醒和附件
 */
public class MailDomain {
	private String id;
	private String recipientIds;
	private String recipientName;
	private String ccIds;
	private String ccNames;
	private String bccIds;
	private String bccNames;
	private String title;
	private String content;
	private String smsFlag;
	/**
	 * Starts as an empty string rather than null, so getFileName returns "" for a mail that never
	 * had an attachment named.
	 */
	private String fileName = "";
	private String filePath;
	/**
	 * The attachment as a FormFile for the upload; it is set apart from fileName, and nothing here
	 * keeps the two in step.
	 */
	private FormFile file;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getCcIds() {
		return ccIds;
	}

	public void setCcIds(String ccIds) {
		this.ccIds = ccIds;
	}

	public String getCcNames() {
		return ccNames;
	}

	public void setCcNames(String ccNames) {
		this.ccNames = ccNames;
	}

	public String getBccIds() {
		return bccIds;
	}

	public void setBccIds(String bccIds) {
		this.bccIds = bccIds;
	}

	public String getBccNames() {
		return bccNames;
	}

	public void setBccNames(String bccNames) {
		this.bccNames = bccNames;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSmsFlag() {
		return smsFlag;
	}

	public void setSmsFlag(String smsFlag) {
		this.smsFlag = smsFlag;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
