package com.dranovan.zhxydywxoa.DBUtility;

/**
 * 人员名称项；PersonBLL.GetUserList 只声明了它的列表，未读写任何成员
 */
public class SelectNameObj {
}
