/*
 * Wraps MainAppType2Click: openShareApp builds one with the stored context and passes it the
 * message link string to open.
 */
package com.dranovan.zhxydywx.share;

import android.content.Context;

import com.dranovan.zhxydywx.adapter.MainAppType2Click;

/**
 * 
 * @类名： ShareClick.java
 * @描述： app消息点击处理
 */
public class ShareClick
{
	private Context context;
	
	public ShareClick(Context c)
	{
		this.context=c;
	}
	
	/**
	 * 显示app链接消息
	 * @param strMsgLinkUrl
	 */
	public void openShareApp(String strMsgLinkUrl)
	{
		MainAppType2Click type2Click=new MainAppType2Click(this.context);
		type2Click.openAppMsg(strMsgLinkUrl);
	}
	
}
