/*
 * Reads and writes receiver/sender read markers through Message_ReadDal, with a fallback chain so
 * getDataByDB never returns null.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.zhxydywx.dbdal.Message_ReadDal;
import com.dranovan.zhxydywx.domain.Message_ReadDomain;

public class Message_ReadBll {
	private Context myactivity;
	
	public Message_ReadBll(Context c){
		this.myactivity=c;
	}
	/**
	 * Tries the exact receiver/sender row, then the (0, 0) row. If neither exists, it creates,
	 * stores and returns a (0, 0) row with read 0, so the first call on an empty table inserts one
	 * row.
	 */
	public Message_ReadDomain getDataByDB(int receiver,int sender) {
		Message_ReadDal myinfodbdal = new Message_ReadDal(this.myactivity);
		Message_ReadDomain domain=myinfodbdal.getDate(receiver, sender);
		if(domain==null){
			domain=myinfodbdal.getDate(0, 0);
			if(domain==null){
				domain=new Message_ReadDomain();
				domain.setSender(0);
				domain.setRead(0);
				domain.setReceiver(0);
				addData(domain);
			}
		}
		return domain;
	}
	public void addData(Message_ReadDomain read) {
		Message_ReadDal myinfodbdal = new Message_ReadDal(this.myactivity);
		myinfodbdal.addDate(read);
	}
	public void updateDate(Message_ReadDomain read) {
		Message_ReadDal myinfodbdal = new Message_ReadDal(this.myactivity);
		myinfodbdal.updateDate(read);
	}	
}
