/*
 * Keeps a process-wide list of registered activities and finishes chosen ones from it: all of
 * them, all but one, all but the home screen, or only the image or video viewers. Some variants
 * finish just the most recently registered match. Callers register with addActivity and unregister
 * with removeActivity. Every clear method only walks that list and calls finish, and exit also
 * ends the process.
 */
package com.dranovan.android.base.util;

import android.app.Activity;
import android.app.Application;

import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.ssqActivity.ImagePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqVideoActivity;

import java.util.LinkedList;
import java.util.List;

public class CompleteQuit extends Application {
	/**
	 * Activities in registration order, so the last element is the most recently added; none of
	 * the clear methods remove entries, only removeActivity does.
	 */
	private List<Activity>activityList=new LinkedList<Activity>();
	private static CompleteQuit instance;
	private CompleteQuit(){}
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CompleteQuit getInstance(){
		if(instance==null){
			instance=new CompleteQuit();
		}
		return instance;
	}
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
	//遍历所有Activity并finish
	public void exit(){
		for(Activity activity:activityList){
			activity.finish();
		}
		// Ends the process with status 0 after asking every registered activity to finish.
		System.exit(0);
	}
	//清除队列中所有页面
	public void clearactivity(){
		for(Activity activity:activityList){
			activity.finish();
		}
	}
	//清除除当前页面之外的所有页面
	public void clearOtherActivity(Activity activityNow){
		for(Activity activity:activityList){
			if(activity!=activityNow){
				activity.finish();
			}			
		}
	}
	//清除除主页面之外的所有页面
	public void clearActivityBackHome(){
		for(Activity activity:activityList){
			if (!(activity instanceof ClientMainActivity)) {
				activity.finish();
			}			
		}
	}
	//清除图片页面
	public void clearImagePagerActivity(){
		for(Activity activity:activityList){
			if (activity instanceof ImagePagerActivity) {
				activity.finish();
			}			
		}
	}
	//清除视频页面
	public void clearSsqVideoActivity(){
		for(Activity activity:activityList){
			if (activity instanceof SsqVideoActivity) {
				activity.finish();
			}			
		}
	}
	
	//清除最后一个图片页面
		public void clearLastImagePagerActivity(){
			// The first pass records the 1-based position of the last ImagePagerActivity; for
			// example [main, image, video, image] gives 4, and it stays -1 when there is none, so
			// nothing is finished.
			int cleadindex=-1;
			int index=0;
			for(Activity activity:activityList){
				index=index+1;
				if (activity instanceof ImagePagerActivity) {
					cleadindex=index;
				}			
			}
			// The second pass finishes only the activity at the recorded position.
			index=0;
			for(Activity activity:activityList){
				index=index+1;
			if (activity instanceof ImagePagerActivity) {
				if(cleadindex==index){
					activity.finish();
				}
			}			
		}
		}
	//清除最后一个视频页面
	public void clearLastSsqVideoActivity(){
		// Same two-pass search as for image pages, applied to SsqVideoActivity.
		int cleadindex=-1;
		int index=0;
		for(Activity activity:activityList){
			index=index+1;
			if (activity instanceof SsqVideoActivity) {
				cleadindex=index;
			}			
		}
		index=0;
		for(Activity activity:activityList){
			index=index+1;
		if (activity instanceof SsqVideoActivity) {
			if(cleadindex==index){
				activity.finish();
			}
			
		}			
	}
	}
	//清空最后一个activity（主页面除外）
	public void clearLastActivity(){
		// Position of the last element; the loop finishes it unless it is the home activity, and
		// an empty list finishes nothing.
		int cleadindex=activityList.size();
		int index=0;
		for(Activity activity:activityList){
			
			index=index+1;
			if(cleadindex==index){
				if (!(activity instanceof ClientMainActivity)) {
					activity.finish();
				}
			}
						
		}
	}
	public void clearMainActivity() {
		for(Activity activity:activityList){
			if (activity instanceof ClientMainActivity) {
				activity.finish();
			}			
		}
		
	}
}
