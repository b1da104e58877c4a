/*
 * Shows a list of message groups read through MessageBll, turning each MessageDomain into a
 * HashMap row for MessageAdapter. A background thread re-reads the groups every 30 seconds while
 * loadType is "1" and hands non-empty results to handlerGetInfo, which swaps them into the
 * adapter. Clicks, long clicks and onPause set loadType to "2" to suspend polling; onResume,
 * deleting a row and pressing back in the menu dialog set it to "1" again. Tapping a row opens
 * ClientMessage_AppListActivity and marks that group read, long-pressing opens a delete dialog,
 * and onDestroyView interrupts the poll thread.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranovan.zhxydywx.adapter.MessageAdapter;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.domain.MessageDomain;

import java.util.ArrayList;
import java.util.HashMap;

/**消息界面
 * 消息列表
 */
public class ClientMessageMainFragment extends Fragment{

	ListView msgListView;
	MessageAdapter saMenuItem;	
	/**
	 * Rows backing the adapter; the handler and onResume replace this reference, so the listeners
	 * always index into whichever list is current.
	 */
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	private Vibrator mVibrator01;
	/**
	 * Row index of the last long click, kept so delMessage knows which row to remove; -1 until a
	 * long click happens.
	 */
	private int selindex=-1;
	/**
	 * Runs on the looper of the thread that builds the fragment; only messages with arg1 == 1
	 * carry a row list in obj, and any other message is ignored.
	 */
	final Handler handlerGetInfo = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1)				
			{
				meumList = (ArrayList<HashMap<String, Object>>) msg.obj;
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
			}
			
		};
	};
	/**
	 * Pause in milliseconds between polls; the sleep follows each query, not precedes it.
	 */
	private long sleepmill =30000L;//30s
	private Thread pollThread;
	/**
	 * Shared by the UI thread and the poll thread: at "2" the poll loop keeps running but only
	 * sleeps.
	 */
	private String loadType = "1";//1 加载  2停止加载
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		   @Override
		   public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState)
			   {
			   // The layout resource is chosen by SkinManager for this fragment rather than fixed
			   // here.
			   View view=inflater.inflate(SkinManager.getResource(this), container,false);			    
			   msgListView=(ListView)view.findViewById(R.id.msgListView);
			   // meumList must be filled before bindMessage wraps it in the adapter, and polling
			   // starts last so every handler update finds saMenuItem already set.
			   getMenuList();			   
			   bindMessage();
			   getInfo(getActivity());
			   return view;
			   }
		   
		   /**
		    * Reads the database synchronously and refills the shared list in place, unlike
		    * getMenuList(Activity), which builds a new list.
		    */
		   private void getMenuList() {
			meumList.clear();
			HashMap<String, Object> itemInfo = new HashMap<String, Object>();			
			MessageBll messagebll = new MessageBll(getActivity());	   
			ArrayList<MessageDomain> messagedomainlist =  messagebll.getAllMessage();
			if(messagedomainlist!=null){
				 for(MessageDomain messagedomain : messagedomainlist){
					 itemInfo = new HashMap<String, Object>();			
					 itemInfo.put("ItemMsgCount", messagedomain.getMsgcount());//数量
					 itemInfo.put("ItemMsgName", messagedomain.getName());
					 itemInfo.put("ItemMsgTime", messagedomain.getShowtime());//时间
					 itemInfo.put("ItemMsg", subString(messagedomain.getMsg()));
					 itemInfo.put("ItemMsgImage",messagedomain.getIcondata());
					 itemInfo.put("ItemType", messagedomain.getType());//类型
					 itemInfo.put("ItemID", messagedomain.getId());//数据id				    
					 itemInfo.put("ItemIconType", "1");
					 itemInfo.put("ItemIconUrl", messagedomain.getImgPath());//url地址
					 meumList.add(itemInfo);
				 }
			}
		   }	   
		   
		   //截取消息字符串
		   private String subString(String str)
		   {
			   // Keeps at most 30 characters: a 45-character message becomes its first 30
			   // characters plus "...", 33 in all, while a 30-character one is returned unchanged.
			   if(str.length()>30)
				   return str.substring(0, 30)+"...";
			   return str;
		   }					
		   
		   private void bindMessage() {
			   saMenuItem = new MessageAdapter<HashMap<String, Object>>(getActivity(),
				meumList,msgListView);
				msgListView.setAdapter(saMenuItem);
				
				msgListView.setItemsCanFocus(false);
				msgListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			    //注册侦听器
				msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Polling is paused while the detail screen is open; onResume sets it back
						// to "1" and reloads the list.
						loadType="2";
				        //提取出存在HashMap里面的值				          
				        String ItemID = (String) meumList.get(position).get("ItemID");
				        String ItemMsgName = (String) meumList.get(position).get("ItemMsgName");
					    Intent intent = new Intent();
						intent.setClass(getActivity(), ClientMessage_AppListActivity.class);
				        Bundle BundelForbrower=new Bundle();
				        BundelForbrower.putString("id", ItemID);
				        BundelForbrower.putString("name", ItemMsgName);
				        intent.putExtras(BundelForbrower);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						
						//对选中项目进行处理
						meumList.get(position).put("ItemMsgCount", "0");
						saMenuItem.notifyDataSetChanged();
						//设置数据为已读
						setMsgReadedByBusinessType(getActivity(),ItemMsgName);					
					}
				});

				msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Remembered for delMessage, which the dialog's button calls later.
						selindex = position;
						loadType="2";
						//提取出存在HashMap里面的值	
				        String ItemMsgName = (String) meumList.get(position).get("ItemMsgName");						
						mVibrator01 = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
						// Pattern in milliseconds alternates off and on: wait 100, buzz 10, wait
						// 100, buzz 1000; -1 means play it once.
						mVibrator01.vibrate(new long[]{100,10,100,1000},-1);
						showAppMenuDialog(ItemMsgName);
						return true;
					}
				});
		   }

			//设置数据为已读
			private void setMsgReadedByBusinessType(final Activity context,
					final String businessType) {
				// The database write runs off the UI thread; a failure is only printed and the row
				// stays zeroed on screen.
				Thread thread = new Thread(){
					
					public void run() {
						try {
							MessageBll messagebll = new MessageBll(context);
							messagebll.setMsgReadedByBusinessType(businessType);
						} catch (Exception e) {
							System.out.println("更新全部为已读消息出错 ："+e.getMessage());								
						}
					};
				};
				thread.start();
			}
		   
		   
		   
		/**
		 * 获取信息
		 */
		private void getInfo(final Activity context)
		{
			Thread thread = new Thread() 
			{
				public void run() 
				{
					 // The loop ends only when the thread is interrupted. Any other exception is
					 // logged and the inner loop starts again, and the first query runs at once
					 // because the sleep follows it.
					 while (true) 
					 {
						 try
						 {
							 while (true)
							 {
								 // Any other value skips the query, so while paused each pass only
								 // sleeps for sleepmill.
								 if(loadType.equals("1"))
								 {
									 Message message = handlerGetInfo.obtainMessage();
									 message.arg1 = 0;
									 message.obj = "";
									 
									 // The rows are built into a new list on this thread; an empty
									 // result is never posted, so the screen keeps its previous
									 // rows.
									 ArrayList<HashMap<String, Object>> meumList1  = getMenuList(context);
									 if (meumList1.size() > 0)
									 {
										 message.arg1 = 1;
										 message.obj = meumList1;
										 handlerGetInfo.sendMessage(message);
									 }

								 }
								 sleep(sleepmill);
							 }
						} catch (InterruptedException e)
						{
							// onDestroyView interrupts the thread, which wakes it from sleep and
							// ends the run here.
							return;
						} catch (Exception e)
						{
							System.out.println("更新消息出错 ："+e.getMessage());
						}
					 }
				}
			};
			thread.start();
			// Kept so onDestroyView can interrupt this thread.
			pollThread = thread;
		}
		
		
		/**
		 * Builds the same row maps as getMenuList() but into a fresh list, leaving the list the
		 * adapter shows untouched; it returns an empty list when getAllMessage returns null.
		 */
		private ArrayList<HashMap<String, Object>> getMenuList(Activity context) {
			ArrayList<HashMap<String, Object>> meumList1 = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> itemInfo = new HashMap<String, Object>();			
			MessageBll messagebll = new MessageBll(context);	   
			ArrayList<MessageDomain> messagedomainlist =  messagebll.getAllMessage();
			if(messagedomainlist!=null){
				 for(MessageDomain messagedomain : messagedomainlist){
					 itemInfo = new HashMap<String, Object>();			
					 itemInfo.put("ItemMsgCount", messagedomain.getMsgcount());//数量
					 itemInfo.put("ItemMsgName", messagedomain.getName());
					 itemInfo.put("ItemMsgTime", messagedomain.getShowtime());//时间
					 itemInfo.put("ItemMsg", subString(messagedomain.getMsg()));
					 itemInfo.put("ItemMsgImage",messagedomain.getIcondata());
					 itemInfo.put("ItemType", messagedomain.getType());//类型
					 itemInfo.put("ItemID", messagedomain.getId());//数据id				    
					 itemInfo.put("ItemIconType", "1");
					 itemInfo.put("ItemIconUrl", messagedomain.getImgPath());//url地址
					 meumList1.add(itemInfo);
				 }
				 return meumList1;
			}
			return meumList1;
		   }	  
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
		}
		
		@Override
		public void onPause()
		{
			super.onPause();
			// Stops the poll thread from querying while the fragment is not visible.
			loadType="2";
		}
		
		@Override
		public void onDestroyView()
		{
			if (pollThread != null)
			{
				// Interrupting ends the poll loop through its InterruptedException branch;
				// clearing the field avoids interrupting it twice.
				pollThread.interrupt();
				pollThread = null;
			}
			super.onDestroyView();
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
			// After a fresh onCreateView loadType is still "1", so the first resume does not
			// reload; later resumes after a pause do, and an empty result keeps the old rows but
			// still resumes polling.
			if(loadType.equals("2"))
			{
				loadType="1";
				ArrayList<HashMap<String, Object>> meumList1  = getMenuList(getActivity());
				if (meumList1.size() > 0)
				{
					this.meumList = meumList1;
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
				}				
			}
		}
		
		//删除列表数据
		protected void delMessage(final String name) {

			// Removes the long-clicked row from the screen first; the stored data is deleted
			// afterwards on a separate thread.
			meumList.remove(selindex);
			saMenuItem.setData(meumList);	
			saMenuItem.notifyDataSetChanged();
			// Resumes the polling that the long click paused.
			loadType="1";
			//数据库操作
			Thread thread = new Thread(){
				public void run() {
					try {
						
						//更新数据库						
						MessageBll messagebll = new MessageBll(getActivity());
						// The group name is passed as both of the first two arguments, together
						// with 0 and an empty string.
						messagebll.delMessageDataByID(name, name,0,"");				

					} catch (Exception e) {
						System.out.println("删除信息出错："+e.getMessage());
					}
				};
			};
			thread.start();
		}
	
		public void showAppMenuDialog(String msg) {
			AppMenuDialog dialogout = new AppMenuDialog(getActivity(),msg);
			dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the first back-key event resumes polling; returning false lets the
					// dialog still handle the key as usual.
					if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0) )
					{
						loadType="1";
					
					}
					return false;
				}
			});
			dialogout.show();
		}

		

		/**
		* 消息操作菜单对话框
		*/
		private class AppMenuDialog extends AlertDialog 
		{
			Context context;			
			private RadioButton rbtn_app_menu;
			private String id = "";
			private String name = "";
			private TextView text_app_menu;
			
			private String type="0";

			public AppMenuDialog(Context context,String msg) 
			{
				// Uses the maindialog_app_menu style instead of the default alert look.
				super(context, R.style.maindialog_app_menu);
				this.context = context;
				this.name = msg;
			}

			
			@Override
			protected void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_app_menu);
				initView();
			}

			/**
			 * 初始化界面控件
			 */
			private void initView() 
			{		
				rbtn_app_menu = (RadioButton) findViewById(R.id.rbtn_app_menu);
				text_app_menu = (TextView)findViewById(R.id.text_app_menu);
				// The dialog title shows the long-clicked group name and its single button carries
				// the delete label.
				text_app_menu.setText(name);
				rbtn_app_menu.setText(getString(R.string.app_menu_msgdel));				
				setButtonClickListener();
			}

		
			/**
			 * 初始化各按钮的点击事件监听器
			 */
			private void setButtonClickListener()
			{	
				rbtn_app_menu.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						//删除选中的消息
						delMessage(name);	
						dismiss();
					}
				});	
			}
				
			
		}		
	

}
