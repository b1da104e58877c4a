/*
 * Holds shared constants for share messages: the message type codes, the JSON keys that ShareJson
 * reads and writes, and the ';' separator used to join image paths and link fields.
 */
package com.dranovan.zhxydywx.share;

/**
 * 
 * @类名： ShareConsts.java
 * @描述：
 */
public interface ShareConsts
{
	//type
	public static final String SHARE_TYPE_TEXT="1";
	public static final String SHARE_TYPE_IMAGE="2";
	public static final String SHARE_TYPE_LINK="3";
	/**
	 * SSQ, GROUP and FRIEND reuse the strings "3", "2" and "1". getMsglinkurl uses FRIEND and
	 * GROUP as the keys of its link JSON, so changing them changes that format.
	 */
	public static final String SHARE_TYPE_SSQ = "3";
	public static final String SHARE_TYPE_GROUP = "2";
	public static final String SHARE_TYPE_FRIEND = "1";

	//分享json
	public static final String SHARE_TYPE="type";
	public static final String SHARE_MESSAGE="message";
	public static final String SHARE_IMAGE="images";
	public static final String SHARE_WEBURL="weburl";
	public static final String SHARE_FORM="from";
	public static final String SHARE_PACKAGE="package";//android包名
	public static final String SHARE_ACTIVITY="activity";//activity
	public static final String SHARE_DOWNLOAD="download";
	public static final String SHARE_PARAMETER="parameter";//自定义参数
	public static final String SHARE_PARAMVALUE="paramvalue";//参数值
	public static final String SHARE_IOS_URLSCHEME = "iosurlscheme";// ios的UrlScheme
	public static final String SHARE_IOS_URL = "iosurl";// ios从其他app跳转到app的Url
	
	public static final String SHARE_SPLIT = ";";
}
