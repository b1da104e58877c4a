package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.ClientSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 勿扰时间处理
 */
public class DndstBll {
	private static final String TAG = "DndstBll";
	private Context context;
	private long uid;
	
	public DndstBll(Context context){
		this.context = context;
		// identityId must be numeric; otherwise the constructor throws NumberFormatException.
		uid=Long.parseLong(((DcAndroidContext)context.getApplicationContext()).getParam("identityId").toString());
	}
	
	/**
	 * 是否勿扰时间
	 * @return
	 */
	public boolean isDndstable(){
		boolean result = false;
		try{
			// The keys are scoped per user id, so each account on the device keeps its own
			// do-not-disturb settings.
			String cfg_key_curruser_noticeflag = "cfg_noticeflag_" + uid;						//勿扰时间-开关
			String cfg_key_curruser_dndst_begintime   = "cfg_dndst_begintime_" + uid;			//勿扰时间-开始
			String cfg_key_curruser_dndst_endtime = "cfg_dndst_endtime_" + uid;		//勿扰时间-结束
			String cfg_noticeflag=ClientSharedPreferences.readConfig(context,cfg_key_curruser_noticeflag);
			String cfg_dndst_begintime=ClientSharedPreferences.readConfig(context,cfg_key_curruser_dndst_begintime);
			String cfg_dndst_endtime=ClientSharedPreferences.readConfig(context,cfg_key_curruser_dndst_endtime);
			
			if(cfg_noticeflag.equals("1")){
				// Stored times are "HH:mm". Seconds are added so the end minute counts in full,
				// e.g. 22:00–07:00 becomes 22:00:00–07:00:59.
				String timeStr1=cfg_dndst_begintime+":00";
				String timeStr2=cfg_dndst_endtime+":59";
				result = isBetweenInTime(timeStr1, timeStr2);
			}else if(cfg_noticeflag.equals("0")){
				result = false;
			}
		}catch(Exception e){
		}
		// A missing setting, an unknown flag or a malformed time all give false.
		return result;
	}

	 /** 
      * 判断当前时间是否在某时间之间 
      */
     private boolean isBetweenInTime(String timeStr1, String timeStr2){
		boolean result = false;
        Date nowTime = new Date(System.currentTimeMillis());  
        SimpleDateFormat sdFormatter = new SimpleDateFormat("HH:mm:ss");  
        String currTimeStr = sdFormatter.format(nowTime);
        
        long curr = timeStr2Long(currTimeStr); 
        long time1 = timeStr2Long(timeStr1); 
        long time2 = timeStr2Long(timeStr2); 
        // A start later than the end is read as a window that crosses midnight, so the end is
        // pushed one day later. For example, 22:00:00→165600 and 07:00:59→111659, which becomes
        // 198059. A current time before the start is then in the next day, so it moves too.
        if(time1>time2){
        	time2+=60*60*24;
        	if(curr<time1){
        		curr+=60*60*24;
        	}
        }
        if (curr>=time1&&curr<=time2) { 
			result = true; 
        }  
        return result;
    }

     /**
      * 时间字符串转本天当前时间点秒
      * @param timeStr
      * @return
      */
     private long timeStr2Long(String timeStr){
    	String[] a = timeStr.split(":");
  		long h = Long.parseLong(a[0])*60*60;
  		long m = Long.parseLong(a[1])*60;
  		long s = Long.parseLong(a[2]);
  		// Every value gets the same 86400 offset, so comparisons between them do not change. The
  		// input needs three numeric parts, or it throws.
  		return h + m + s + 60*60*24;
     }
     
     
}
