/*
 * Row bean for the add-contact list. All fields are set once through the constructor and only
 * relationStatus can change afterwards.
 */
package com.dranovan.zhxydywx.adapter.bean;

/**
 * One row of the add-contact list: a person found by a search ("request"), a request made
 * to this user ("response"), or a separator ("line", all other fields empty). authInfo is the
 * request text; relationStatus 0 waiting, 1 to 5 by auth type, 2 accepted, 3 rejected.
 */
public class ContactAdd {
	//用户身份id
	private String userID;
	//名称
	private String name;
	//头像地址
	private String headUrl;
	//类别 request/response/line
	private String type;
	//签名
	private String sign;
	//学校名称
	private String schoolName;
	//申请内容
	private String authInfo;
	//认证类型
	private String authType;
	//关系状态
	private String relationStatus;

	/**
	 * Nine Strings in a fixed order, so arguments can be swapped without any compile error.
	 * Separator rows pass empty values for all but type.
	 */
	public ContactAdd(String userID, String name, String headUrl, String type, String sign,
			String schoolName, String authInfo, String authType, String relationStatus) {
		this.userID = userID;
		this.name = name;
		this.headUrl = headUrl;
		this.type = type;
		this.sign = sign;
		this.schoolName = schoolName;
		this.authInfo = authInfo;
		this.authType = authType;
		this.relationStatus = relationStatus;
	}

	public String getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getType() {
		return type;
	}

	public String getSign() {
		return sign;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public String getAuthType() {
		return authType;
	}

	public String getRelationStatus() {
		return relationStatus;
	}

	/**
	 * The only setter, so a row's status can be updated in place, for example after a request is
	 * accepted or rejected.
	 */
	public void setRelationStatus(String relationStatus) {
		this.relationStatus = relationStatus;
	}
}
