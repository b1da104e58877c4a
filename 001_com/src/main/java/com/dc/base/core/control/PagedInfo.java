/*
 * Mutable paging and sorting state for one list query: record and page positions, page size,
 * totals, sort column and order, and flags that skip counting. BaseDao builds one from a page
 * number and size, and list actions read one from ThreadLocalContext. The numeric setters clamp
 * bad input instead of throwing. As a result the numeric fields never go negative, and the current
 * page and total pages stay at least 1.
 */
package com.dc.base.core.control;

public class PagedInfo {
	/**第一个结果*/
	private int firstRecordNo = 1;
	/**最后一个结果*/
	private int lastRecordNo = 1;
	/**当前页码*/
	private int currentPageNo =  1;
	/**目标页码*/
	private int tagetPageNo = 1;
	/**每页显示记录数*/
	private int sizePerPage = 10;
	/**总页数*/
	private int totalPages = 1;
	/**总记录数*/
	private int totalRecords = 1 ;
	/**排序字段的字段名.建议只用于SQL查询。如果是HQL查询，请确保sortName是java对象的属性名。*/
	private String sortName = null ;
	/**排序方式（1为asc，0为desc）*/
	private String order = "1" ;
	/**指定不计算总记录数量*/
	private boolean noCount = false;
	/**指定连续读取下一页时，不计算分页信息*/
	private boolean noCalculatorPageInfo = false;

	public PagedInfo() {
		super();
	}
	public int getFirstRecordNo() {
		return firstRecordNo;
	}
	/**
	 * Negative values are ignored and the old value is kept, while zero is accepted. The setters
	 * for lastRecordNo, sizePerPage, totalRecords and tagetPageNo follow the same rule.
	 */
	public void setFirstRecordNo(int firstRecordNo) {
		if(firstRecordNo>=0){
			this.firstRecordNo = firstRecordNo;
		}
	}
	public int getLastRecordNo() {
		return lastRecordNo;
	}
	public void setLastRecordNo(int lastRecordNo) {
		if(lastRecordNo>=0){
			this.lastRecordNo = lastRecordNo;
		}
	}
	public int getCurrentPageNo() {
		return currentPageNo;
	}
	/**
	 * Unlike most numeric setters, this one does not ignore values of 0 or less but resets them to
	 * 1. For example, setCurrentPageNo(0) and setCurrentPageNo(-3) both leave page 1.
	 */
	public void setCurrentPageNo(int currentPageNo) {
		if(currentPageNo>0){
			this.currentPageNo = currentPageNo;
		}else{
			this.currentPageNo = 1;
		}
	}
	public int getTotalPages() {
		return totalPages;
	}
	/**
	 * Same rule as currentPageNo: setTotalPages(0) stores 1, so there is always at least one page.
	 */
	public void setTotalPages(int totalPages) {
		if(totalPages>0){
			this.totalPages = totalPages;
		}else{
			this.totalPages = 1;
		}
	}
	public int getSizePerPage() {
		return sizePerPage;
	}
	/**
	 * setSizePerPage(-5) keeps the current value (10 by default), while setSizePerPage(0) stores
	 * 0.
	 */
	public void setSizePerPage(int sizePerPage) {
		if(sizePerPage>=0){
			this.sizePerPage = sizePerPage;
		}
	}
	public int getTotalRecords() {
		return totalRecords;
	}
	public void setTotalRecords(int totalRecords) {
		if(totalRecords>=0){
			this.totalRecords = totalRecords;
		}
	}

	public int getTagetPageNo() {
		return tagetPageNo;
	}
	public void setTagetPageNo(int tagetPageNo) {
		if(tagetPageNo>=0){
			this.tagetPageNo = tagetPageNo;
		}
	}

	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isNoCount() {
		return noCount;
	}
	public void setNoCount(boolean noCount) {
		this.noCount = noCount;
	}

	public boolean isNoCalculatorPageInfo() {
		return noCalculatorPageInfo;
	}
	public void setNoCalculatorPageInfo(boolean noCalculatorPageInfo) {
		this.noCalculatorPageInfo = noCalculatorPageInfo;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PagedInfo [firstRecordNo=");
		sb.append(firstRecordNo);
		sb.append(", lastRecordNo=");
		sb.append(lastRecordNo);
		sb.append(", currentPageNo=");
		sb.append(currentPageNo);
		sb.append(", tagetPageNo=");
		sb.append(tagetPageNo);
		sb.append(", sizePerPage=");
		sb.append(sizePerPage);
		sb.append(", totalPages=");
		sb.append(totalPages);
		sb.append(", totalRecords=");
		sb.append(totalRecords);
		sb.append(", sortName=");
		sb.append(sortName);
		sb.append(", order=");
		sb.append(order);
		sb.append(", noCount=");
		sb.append(noCount);
		sb.append(", noCalculatorPageInfo=");
		sb.append(noCalculatorPageInfo);
		sb.append("]");
		return sb.toString();
	}



}
