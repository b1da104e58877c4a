package com.dranovan.zhxydywx.domain;

import com.dranovan.zhxydywx.R;

/**
 * One identity (role) of the logged-in account, as listed by the login answer: id, type
 * (1 parent, 2 child, 3 teacher, 4 school admin, -2 page admin), its type name, organisation
 * and head image url.
 */
public class ClientIdentityDomain {
	//身份id
	private String id;
	//名称
	private String name;
	//身份类型
	private String type;
	//身份类型名称
	private String typeName;
	//单位名称
	private String orgName;
	//头像地址
	private String headimg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * Placeholder head shown for this identity until its own head image has loaded: the same
	 * picture per type as the identity grid (unknown types get the parent picture).
	 */
	public int getImgID() {
		if ("2".equals(type))
			return R.drawable.head_children;
		if ("3".equals(type))
			return R.drawable.head_teach;
		if ("4".equals(type))
			return R.drawable.head_schadmin;
		return R.drawable.head_parents;
	}
}
