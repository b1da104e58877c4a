/*
 * Runs on a worker thread to load group and person data for each requested type into local
 * storage, then reports the outcome to the caller's Handler. All rows written in one run share a
 * single timestamp taken at the start. arg1=1 means the loop finished and arg1=0 means an
 * exception was caught.
 */
package com.dranovan.zhxydywxoa.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dranovan.zhxydywxoa.DBUtility.GroupBLL;
import com.dranovan.zhxydywxoa.DBUtility.PersonBLL;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GroupPersonThread extends Thread{
	private Handler mHandler;
	private String strUserID;
	private String strAccessToken;
	private String strTypeList;
	private Activity context;
	public GroupPersonThread(Handler handler,String userid,String access_token,String typelist,Activity context)
	{
		this.mHandler=handler;
		this.strUserID=userid;
		this.strAccessToken=access_token;
		this.strTypeList=typelist;
		this.context=context;
	}
	@Override
	public void run() {
		Message message=mHandler.obtainMessage();
		try {
			// Non-lenient formatting gives a second-level stamp such as "2000-01-01 08:30:00". It
			// is taken once so every row stored in this run carries the same value.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setLenient(false);
			String stradddate=df.format(Calendar.getInstance().getTime());//存放数据库数据的时候添加的加时间就是这个时间
			GroupBLL groupbll=new GroupBLL(context);
			PersonBLL personbll=new PersonBLL(context);
			// A list such as "1;3" becomes ["1","3"], and each type is checked and loaded in turn.
			String[] type=strTypeList.split(";");
			for(int i=0;i<type.length;i++)
			{
				// A type is fetched only when GroupBLL reports it needs HTTP data. Groups are
				// stored before persons for that type.
				if(groupbll.IsGetHttpData(type[i], strUserID))
				{
					groupbll.addGroupToSqlData(strAccessToken, strUserID,stradddate,type[i]);
					personbll.addPersonToSqlData(strAccessToken, strUserID,stradddate,type[i]);
				}
			}
			message.arg1=1;
			message.obj="";
			mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure is reported with a new Message instead of the obtained one, with arg1=0 and
			// an empty obj.
			Message message1=new Message();
			message1.arg1=0;
			message1.obj="";
			mHandler.sendMessage(message1);
		}
		
	}
	
}
