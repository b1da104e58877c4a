/*
 * A plain data holder for one contact or group entry: its identity, owner, parent group key, sort
 * order, display name, avatar bytes or URL, and phone fields. The full constructor fills the
 * fields used for list display. The mobile numbers, classcode, usertype, mobpublicFlag and flag
 * are set only through setters afterwards.
 */
package com.dranovan.zhxydywx.adapter.bean;

public class Contact {

	 private String userID;//  单位/班级 标识(如：组织中为单位id)
	private String myUserID;//拥有者id
    private String name;//显示名称
    private String sign;
    private byte[] head;//图片二进制数组
    /**
     * Defaults to 1, so a contact counts as online until setFlag changes it.
     */
    private int flag = 1;// 是否在线 0离线 1在线
    private String groupKey;//上级
    private int sortNum;//排序
    private String downFlag;//是否下载
    private String type;//类别
    private String relationshop;//关系 Teacher45
    private String mobile;
	/**
	 * Starts as an empty string rather than null, so callers get "" until it is set; usertype
	 * below does the same.
	 */
	private String mobpublicFlag = "";// 是否支持短信发送0 不支持 1支持
	private String usertype = "";//       0学生  1个人通讯录  2老师   3家长  Teacher45为所有老师
	private String classcode;
	private String mobile2;
	private String mobile3;
	 private String headUrl;
	
    public String getRelationshop() {
		return relationshop;
	}
	public void setRelationshop(String relationshop) {
		this.relationshop = relationshop;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDownFlag() {
		return downFlag;
	}
	public void setDownFlag(String downFlag) {
		this.downFlag = downFlag;
	}
	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}
	public int getSortNum() {
		return sortNum;
	}
	public String getUserID() {
		return userID;
	}
	public String getMyUserID() {
		return myUserID;
	}
	/**
	 * Returns the stored array reference itself, so changing the returned bytes changes this
	 * contact's avatar data.
	 */
	public byte[] getHead() {
		return head;
	}
	public void setMyUserID(String myUserID) {
		this.myUserID = myUserID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setHead(byte[] head) {
		this.head = head;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	/**
	 * 
	 * @param myUserID           拥有者ID
	 * @param userID              联系人ID
	 * @param name                联系人名称
	 * @param groupKey            上级ID
	 * @param sortNum            上级排序
	 * @param head                 头像
     * @param downFlag            下载标识
	 * @param type                类型  Teacher
	 * @param sign                签名
	 */
	public Contact(String myUserID,String userID,String name,String groupKey,int sortNum,byte[] head,String headUrl,String downFlag,String type,String sign,String relationshop){
		// headUrl and relationshop are accepted although the javadoc omits them. sign is set
		// through setSign. The mobile fields, classcode, usertype and mobpublicFlag keep their
		// defaults.
		this.name=name;
		this.groupKey=groupKey;
		this.myUserID=myUserID;
		this.userID=userID;
		this.head=head;
		this.headUrl = headUrl;
		this.sortNum = sortNum;
		this.downFlag=downFlag;
		this.type = type;
		this.relationshop=relationshop;
		this.setSign(sign);
	}
    /**
     * Leaves every field null or zero except flag, which is 1, and the two empty-string defaults,
     * so the caller fills the object through setters.
     */
    public Contact(){}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobpublicFlag() {
		return mobpublicFlag;
	}
	public void setMobpublicFlag(String mobpublicFlag) {
		this.mobpublicFlag = mobpublicFlag;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getClasscode() {
		return classcode;
	}
	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}
	public String getMobile2() {
		return mobile2;
	}
	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}
	public String getMobile3() {
		return mobile3;
	}
	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
