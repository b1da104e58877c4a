/*
 * Lists the conversations of one business type, named by the "name" extra, in pages of ten rows
 * loaded through MessageBll.getMessage2Data. The createtime field works as a cursor: every mapped
 * row overwrites it, so each load continues after the last row already shown. Rows are copied into
 * maps with the keys ItemMsgName, ItemMsgTime, ItemMsg and ItemID, held in meumList, which the
 * adapter displays. Scrolling to the footer loads the next page. A tap opens
 * ClientNotify_ShowActivity, and a long press vibrates and opens a delete menu. After a pause,
 * onResume reloads as many rows as were on screen.
 */
package com.dranovan.zhxydywx;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.adapter.Message_AppListAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.domain.Message2Domain;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientMessage_AppListActivity extends ListActivity implements AbsListView.OnScrollListener {
	/**
	 * Taken from the "name" extra; it is used as the screen title, the query filter and the
	 * business type passed to the detail screen.
	 */
	String businesstype="";
	/**
	 * Page size passed to every query except the reload in onResume.
	 */
	Integer rowNum=10;
	/**
	 * Paging cursor: empty on the first query, then set to the createtime of the last row mapped.
	 */
	String createtime="";
	Message_AppListAdapter adapter;
	private TextView txtLoadingFooter;
	private LinearLayout layoutFooter;
	private TextView txtLoadingHeader;
	private View loadMoreView;
	private View reloadView;
	/**
	 * Adapter position of the last visible row, footer included, kept current by onScroll.
	 */
	private int visibleLastIndex = 0;
	private ListView lv;
	private int visibleItemCount;
	/**
	 * Backing rows for the adapter; onResume replaces the whole list and hands the new one to the
	 * adapter.
	 */
	protected ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	private Vibrator mVibrator01;
	/**
	 * "1" means the list is current; "2" is set by onPause and makes the next onResume reload.
	 */
	private String loadType="1";//进入应用列表页面首次加载
	/**
	 * Created with the activity, so posted runnables run on the thread that built it, which is the
	 * one that touches the views.
	 */
	private Handler handler = new Handler();
	@Override
    public void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState); 
         setContentView(SkinManager.getResource(this));
         CompleteQuit.getInstance().addActivity(this);
         TextView imageTopText1=(TextView) findViewById(R.id.imageTopText1);         
         //获取外围传递参数
         Bundle bundelBrower =this.getIntent().getExtras();
     	 if(bundelBrower!=null){
     		if(bundelBrower.containsKey("name")){
     			businesstype = bundelBrower.getString("name");
     			imageTopText1.setText(businesstype);
     		}
     	 }
     	 
    	 //底部加载更多
         loadMoreView=getLayoutInflater().inflate(R.layout.footer_listview_loading, null);
 		 txtLoadingFooter = ((TextView) loadMoreView.findViewById(R.id.txtLoadingFooter));
 		 layoutFooter=((LinearLayout) loadMoreView.findViewById(R.id.layoutFooter));
 		 reloadView=getLayoutInflater().inflate(R.layout.header_listview_loading, null);
 		 txtLoadingHeader =(TextView)reloadView.findViewById(R.id.txtLoadingHeader);

         lv=this.getListView();
         lv.addFooterView(loadMoreView);
         
         // Must run before setListAdapter, because it creates the adapter field that
         // setListAdapter receives.
         initAdapter();
         
         setListAdapter(adapter);
         lv.setOnScrollListener(this);
             
     	RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {  
         	@Override
 			public void onClick(View v) {
 				ClientMessage_AppListActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
 				 finish();
 			}  
        });	
     }
	

	/**
	  * 加载数据
	  */
	private void initAdapter () {	
		   MessageBll msgbll=new MessageBll(this);
		   // On the first call createtime is still empty, so this fetches the first rowNum rows.
		   ArrayList<Message2Domain> message2domainlist=msgbll.getMessage2Data(businesstype,rowNum,createtime);
	       meumList.clear();
	       HashMap<String, Object> map = new HashMap<String, Object>();	
	       // A null result leaves meumList empty, and the adapter is still created, over an empty
	       // list.
	       if(message2domainlist!=null)
	       {
			   for (Message2Domain msg2domain: message2domainlist) {
					// A null name is replaced with an empty string so the equals check below
					// cannot throw.
					if(msg2domain.getName()==null){
						msg2domain.setName("");
					}  		
					map = new HashMap<String, Object>();
					map.put("ItemMsgName", msg2domain.getName());
					// A name of "-1" is shown as the default business-type name from the string
					// resources.
					if(msg2domain.getName().equals("-1")){
						map.put("ItemMsgName", getString(R.string.businesstype_defname));
					}
					map.put("ItemMsgTime", msg2domain.getShowtime());
					map.put("ItemMsg", subString(msg2domain.getMsg()));
					
					// The sender id is stored as text and later sent as "senderid" to the detail
					// screen.
					map.put("ItemID", String.valueOf(msg2domain.getSender()));//根据businesstype和sender决定跳转的页面
					meumList.add(map);
					// Overwritten for each row, so after the loop it holds the last row's
					// createtime, the start of the next page.
					createtime=msg2domain.getCreatetime();
			   }
	       }
	       adapter = new Message_AppListAdapter<HashMap<String, Object>>(ClientMessage_AppListActivity.this,meumList,lv);
	      lv.setItemsCanFocus(false);//item单击事件
	      lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {	
					 // Tapping the footer gives position meumList.size(), which has no data row,
					 // so it is ignored.
					 if(position>=meumList.size()){
						 return;
					 }
					 String ItemID=(String) meumList.get(position).get("ItemID");
					 String ItemMsgName=(String) meumList.get(position).get("ItemMsgName");

					 Intent intent = new Intent();
					 intent.setClass(ClientMessage_AppListActivity.this, ClientNotify_ShowActivity.class);		
				     Bundle BundelForbrower = new Bundle();
				     BundelForbrower.putString("senderid", ItemID);
				     BundelForbrower.putString("businesstype", businesstype);
				     BundelForbrower.putString("sendername", ItemMsgName);								
				     intent.putExtras(BundelForbrower);							     						
				     startActivity(intent);
				     ClientMessage_AppListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);  
				}});
		  // 长按显示消息删除菜单
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		 			@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
				
		                // Returning false for the footer leaves the long press unconsumed.
		                if(position>=meumList.size()){
		                	return false;
		                }
		                String ItemID=(String) meumList.get(position).get("ItemID");
		                mVibrator01 = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		                // Android's pattern alternates off and on: wait 100 ms, vibrate 10 ms,
		                // wait 100 ms, vibrate 1000 ms; a repeat index of -1 plays it once.
		                mVibrator01.vibrate( new long[]{100,10,100,1000},-1); 
					    //显示Dialog
					    showAppMenuDialog(ItemID,businesstype,position);

						// Returning true consumes the long press, so no click fires after it.
						return true;
					}});
	}
	/**
	  * 加载更多数据
	  */
	private int loadMoreData() {
		   MessageBll msgbll=new MessageBll(this);
		   ArrayList<Message2Domain> message2domainlist=msgbll.getMessage2Data(businesstype,rowNum,createtime);
	       HashMap<String, Object> map = new HashMap<String, Object>();	
	       // Unlike initAdapter, an empty list also counts as no data, and the result is 2.
	       if(message2domainlist!=null && message2domainlist.size()>0)
	       {
			   for (Message2Domain msg2domain: message2domainlist) {	
					map = new HashMap<String, Object>();
					if(msg2domain.getName()==null){
						msg2domain.setName("");
					}
					map.put("ItemMsgName", msg2domain.getName());
					if(msg2domain.getName().equals("-1")){
						map.put("ItemMsgName", getString(R.string.businesstype_defname));
					}
					map.put("ItemMsgTime", msg2domain.getShowtime());
					map.put("ItemMsg", subString(msg2domain.getMsg()));
					map.put("ItemID", String.valueOf(msg2domain.getSender()));
					meumList.add(map);
					createtime=msg2domain.getCreatetime();
			   }
			   return 1;
	       }else{
	    	   return 2;
	       }
	}

	@Override
	public void onPause(){
		super.onPause();
		// Marks the list as stale so that returning from a detail page or menu refreshes it.
		this.loadType="2";//离开页面，返回时需要更新列表
	    BaiduStat.onPause(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		//从其他页面返回时重新加载列表中的数据
		if(this.loadType.equals("2")){
			   this.loadType="1";//从消息详细页面及菜单页面返回
			   ArrayList<HashMap<String, Object>> meumList_temp =new ArrayList<HashMap<String, Object>>(); 
			   MessageBll msgbll=new MessageBll(this);
			   //滚动不变，更新的话获取当前页上面未滚动的记录
			   ArrayList<Message2Domain> message2domainlist=msgbll.getMessage2Data(businesstype,this.meumList.size(),"");
		       HashMap<String, Object> map = new HashMap<String, Object>();	
		       if(message2domainlist!=null && message2domainlist.size()>0)
		       {
				   for (Message2Domain msg2domain: message2domainlist) {	
						map = new HashMap<String, Object>();
						if(msg2domain.getName()==null){
							msg2domain.setName("");
						}
						map.put("ItemMsgName", msg2domain.getName());
						if(msg2domain.getName().equals("-1")){
							map.put("ItemMsgName", getString(R.string.businesstype_defname));
						}
						map.put("ItemMsgTime", msg2domain.getShowtime());
						map.put("ItemMsg", subString(msg2domain.getMsg()));
						map.put("ItemID", String.valueOf(msg2domain.getSender()));
						meumList_temp.add(map);
						// Resets the cursor to the last reloaded row, so the next loadMore
						// continues from there.
						createtime=msg2domain.getCreatetime();
				   }
		       }
		       meumList.clear();
		       // The field now points at the new list, so setData must follow to make the adapter
		       // use it.
		       meumList=meumList_temp;
	           adapter.setData(meumList);
	           adapter.notifyDataSetChanged();
		}
		BaiduStat.onResume(this);//启动计时
	}
	/**
	 * Cuts text longer than 22 characters to its first 22 plus "..."; a 30-character message
	 * becomes 25 characters, and one of exactly 22 is kept whole.
	 */
	private String subString(String str){
		if(str.length()>22){
			 return str.substring(0, 22)+"...";
		}else{
			 return str;
		}
	}
	/**
	 * Removes the row from the screen at once, then deletes the stored data on a background
	 * thread; a failure there is only printed, and the row stays removed from the list.
	 */
	protected void delMessage(String id,String type,int index){
		try{
			   // An index outside the list throws here, which leads to the catch below and its
			   // toast.
			   meumList.remove(index);
			   adapter.setData(meumList);
			   adapter.notifyDataSetChanged();
															
			   Thread thread=new Thread(){						   
				    public void run(){ 
						try{
							 MessageBll msgbll=new MessageBll(ClientMessage_AppListActivity.this);
							 // The id is parsed as a long here, so a non-numeric id is caught
							 // inside the thread.
							 msgbll.delMessage2DataBySender(type, Long.parseLong(id));
							 
						}catch(Exception e){
							System.out.println("删除信息出错："+e.getMessage());
						}
				    }};								
			   thread.start();		
		}catch(Exception e1){
			   adapter.notifyDataSetChanged();
	           Toast.makeText(ClientMessage_AppListActivity.this, "删除异常，请稍后重试！", Toast.LENGTH_SHORT).show();
		}					
	}
	/**
	 * Opens the delete menu for one row, keeping its id, heading and list position for the delete
	 * call.
	 */
	public void showAppMenuDialog(String id,String name,Integer index){
		AppMenuDialog dialogout=new AppMenuDialog(ClientMessage_AppListActivity.this,id,name,index);
		dialogout.show();
	}
	 /**
	  * A dialog with a single radio button labelled as the delete action; the field values come
	  * from the constructor and are used on click.
	  */
	 private class AppMenuDialog extends AlertDialog {
		    private RadioButton rbtn_app_menu;
		    private TextView text_app_menu;
		    private String id="";
		    private String name="";
		    private Integer index=0;
			Context context;
	        public AppMenuDialog(Context context,String id,String name,Integer index) {
	            // Uses the maindialog_app_menu style for the dialog's look.
	            super(context, R.style.maindialog_app_menu);
	            this.context = context;
	            this.id=id;
	            this.name=name;
	            this.index=index;
	        }

	        @Override
	        protected void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            setContentView(R.layout.dialog_app_menu);
	            initView();
	        }

	        private void initView() {
	        	rbtn_app_menu=(RadioButton) findViewById(R.id.rbtn_app_menu);
	        	text_app_menu=(TextView) findViewById(R.id.text_app_menu);
	        	text_app_menu.setText(name);
	        	rbtn_app_menu.setText(getString(R.string.app_menu_msgdel));
	            setButtonClickListener();
	        }
	        
	        private void setButtonClickListener() {
	    		rbtn_app_menu.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						 // Deletes the row at the stored index and then closes the menu.
						 delMessage(id,name,index);
						 dismiss();
					}});	
	        }
	 }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the screen from CompleteQuit's list when it is destroyed.
        CompleteQuit.getInstance().removeActivity(this);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same transition as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);		
	}
	/**
	 * Shows the footer in its loading state, then after 500 ms runs the page load on the handler's
	 * thread.
	 */
	public void loadMore(View view) {
		layoutFooter.setVisibility(View.VISIBLE);
		txtLoadingFooter.setText(R.string.footer_hint_loading);
		handler.postDelayed(new Runnable() {
			public void run() {
				int result=loadMoreData();					
				if(result==0){
					txtLoadingFooter.setText(R.string.load_fail);
					Toast.makeText(ClientMessage_AppListActivity.this,R.string.network_break, Toast.LENGTH_SHORT).show();
				}else if(result==1){
					adapter.notifyDataSetChanged();
					// visibleLastIndex - visibleItemCount + 1 is the first visible position; with
					// rows 5 to 12 showing it is 12 - 8 + 1 = 5, so the view stays where it was.
					lv.setSelection(visibleLastIndex-visibleItemCount+1);
					txtLoadingFooter.setText(R.string.footer_hint_normal);
				}else if(result==2){
					adapter.notifyDataSetChanged();
					lv.setSelection(visibleLastIndex-visibleItemCount+1);
					txtLoadingFooter.setText(R.string.footer_hint_normal);
					// Result 2 also tells the user that every row has been loaded.
					Toast.makeText(ClientMessage_AppListActivity.this,R.string.load_alldata, Toast.LENGTH_SHORT).show();
				}
			}
		}, 500);
		// Posted after the load runnable with the same delay, so it runs right after the load and
		// hides the footer.
		handler.postDelayed(new Runnable() {
			public void run() {
				layoutFooter.setVisibility(View.GONE);
			}
		}, 500);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount=visibleItemCount;
		// With the first visible item at 5 and 8 visible, the last visible index is 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer comes after the adapter's rows, so its position equals the adapter count;
		// with 10 rows, the footer is at 10.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// The next page loads only when scrolling stops with the footer as the last visible item.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			loadMore(view);
		}
		else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex==0){
			Log.i("RELOAD", "reloading...");
		}
	}
}
