/*
 * Holds one code book entry: a value, its type and display text, a status, a description, and an
 * optional id and parent id. CodeBookHelper indexes entries by value, by type and status, and by
 * parent id.
 */
package com.dc.base.util.codebook;

/**
  *<p> Program Name:com.dc.base.util.codebook<br> Description:代码本数据实体类<br>
  *
  */
public class CodeBookVO{
	/**
	 * Entries carry USED or UNUSED; ALL is a query key in CodeBookHelper, and loading files every
	 * entry under it too.
	 */
	public static final int CODE_STATUS_UNUSED = -1;
	public static final int CODE_STATUS_USED = 1;
	public static final int CODE_STATUS_ALL = 2;
	
	private Long id;
	private String codeValue;
	private String codeType;
	private String codeText;
	/**
	 * Must be non-null when loaded, because isCodeBookUsed unboxes it.
	 */
	private Integer codeStatus;
	private String codeDesc;
	private Long parentId;
	
	public CodeBookVO() {
	}

	/**
	 * Leaves id and parentId null, so such an entry is never a child and cannot act as a parent in
	 * getSubSelectItemsByVTS.
	 */
	public CodeBookVO(String codeValue, String codeType, String codeText, Integer codeStatus, String codeDesc) {
		this.codeValue = codeValue;
		this.codeType = codeType;
		this.codeText = codeText;
		this.codeStatus = codeStatus;
		this.codeDesc = codeDesc;
	}
	
	public CodeBookVO(Long id, String codeValue, String codeType, String codeText, 
			Integer codeStatus, String codeDesc, Long parentId) {
		this.id = id;
		this.codeValue = codeValue;
		this.codeType = codeType;
		this.codeText = codeText;
		this.codeStatus = codeStatus;
		this.codeDesc = codeDesc;
		this.parentId = parentId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public String getCodeText() {
		return codeText;
	}

	public void setCodeText(String codeText) {
		this.codeText = codeText;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public Integer getCodeStatus() {
		return codeStatus;
	}

	public void setCodeStatus(Integer codeStatus) {
		this.codeStatus = codeStatus;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

}
