/*
 * A plain holder for one drop-down entry: its id, its display text and the type code of the list
 * it belongs to, all null until set.
 */
package com.dranovan.zhxydywxoa.httpBLL;

/**
 * 作业类型、课程或接收者类型下拉项（type：0 接收者类型，1 课程，2 作业类型）
 */
public class TypeDomain {
	private String id;
	private String typeName;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
