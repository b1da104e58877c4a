/*
 * Plain data holder for one contact entry, with seven fields behind getters and setters that store
 * and return values unchanged and apply no validation.
 */
package com.dranovan.zhxydywx.domain;

public class ContactDomain {
	private String type;
	private String name;
	/**
	 * Boxed Integer, so it is null until set; unboxing it into an int would then throw.
	 */
	private Integer userIdenId;
	private String headImg;
	private String asc;
	private String relationshop;
	private String classcode;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getUserIdenId() {
		return userIdenId;
	}

	public void setUserIdenId(Integer userIdenId) {
		this.userIdenId = userIdenId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getAsc() {
		return asc;
	}

	public void setAsc(String asc) {
		this.asc = asc;
	}

	public String getRelationshop() {
		return relationshop;
	}

	public void setRelationshop(String relationshop) {
		this.relationshop = relationshop;
	}

	public String getClasscode() {
		return classcode;
	}

	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}
}
