/*
 * Thin business layer over the collected-message store. Each method builds a fresh
 * Message_CollectDal from the stored Context and forwards one call, so no database handle or state
 * is kept between calls.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.zhxydywx.dbdal.Message_CollectDal;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;

import java.util.List;

public class Message_CollectBll {
	
	private Context myactivity;
	
	public Message_CollectBll(Context c){
		this.myactivity=c;
	}
	
	public Message_CollectDomain getDataByDB(String id) {
		Message_CollectDal myinfodbdal = new Message_CollectDal(this.myactivity);
		return myinfodbdal.getData(id);
	}

	/**
	 * Paged read. Size and index go to the DAL unchanged, so whether index is a page number or a
	 * row offset is decided there.
	 */
	public List<Message_CollectDomain> getDataByDB(int size, int index) {
		Message_CollectDal myinfodbdal = new Message_CollectDal(this.myactivity);
		return myinfodbdal.getData(size, index);
	}
	public void addData(Message_CollectDomain collect) {
		Message_CollectDal myinfodbdal = new Message_CollectDal(this.myactivity);
		myinfodbdal.addData(collect);
	}
	
	public int getCountByMsgID(String id) {
		Message_CollectDal myinfodbdal = new Message_CollectDal(this.myactivity);
		return myinfodbdal.getCount(id);
	}
	
	public void deleteDate(String id) {
		Message_CollectDal myinfodbdal = new Message_CollectDal(this.myactivity);
		myinfodbdal.deleteData(id);
	}

}
