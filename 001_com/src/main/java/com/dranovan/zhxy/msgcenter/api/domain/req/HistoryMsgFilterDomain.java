package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * Which history messages to pull: those of user uid after message id cursor, pageSize at a time.
 */
public class HistoryMsgFilterDomain {

	private Long uid;

	private Long cursor;

	private Integer pageSize;

	private String status;

	private String filterType;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getCursor() {
		return cursor;
	}

	public void setCursor(Long cursor) {
		this.cursor = cursor;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
}
