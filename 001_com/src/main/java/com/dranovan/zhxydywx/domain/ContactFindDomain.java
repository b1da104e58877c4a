package com.dranovan.zhxydywx.domain;

/**
 * One person found by a contact search, or one friend request made to this user, as the
 * server sends it. authType is the server's own code (0, 1, 2); relationStatus -1 means no
 * relation yet.
 */
public class ContactFindDomain {
	//用户身份id
	private Integer userId;
	//名称
	private String name;
	//头像地址
	private String headImg;
	//签名
	private String sign;
	//单位名称
	private String orgName;
	//申请内容
	private String applyContent;
	//认证类型
	private String authType;
	//关系状态
	private String relationStatus;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getApplyContent() {
		return applyContent;
	}

	public void setApplyContent(String applyContent) {
		this.applyContent = applyContent;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(String relationStatus) {
		this.relationStatus = relationStatus;
	}
}
