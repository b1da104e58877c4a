/*
 * Shows the stored push messages for one business type and sender as a pull-to-refresh list,
 * oldest at the top. onCreate reads the sender and business type from the intent extras and loads
 * the first page of up to rowNum records synchronously into mList. Each pull-down runs
 * getMoreHistory on a worker thread, which puts the older page in front of mList and posts the
 * result to handlerGetMoreHistory through an arg1 status code. lastCreatetime is the paging cursor
 * shared by both loaders, and the click listener looks items up in mList by the position stored in
 * each row's view tag.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.adapter.HuodongAdapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.adapter.MessageListView;
import com.dranovan.zhxydywx.adapter.MessageListView.OnPullListener;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.domain.MessagePushDomain;

import java.util.ArrayList;
import java.util.HashMap;

public class HuodongActivity extends Activity implements OnPullListener{

	/**
	 * Page size for both the first load and every pull-down; a page shorter than this is not
	 * treated as the end, only an empty page is.
	 */
	private Integer rowNum=10;//每次加载10条
	/**
	 * Paging cursor: the addTime of the last record in the most recent non-empty page, passed back
	 * to the query to fetch the next older page.
	 */
	private String lastCreatetime="";//加载数据的时候最后一条记录的日期
	private String senderAccount="";//app的account
	private int senderid;
	private String sendername="";//消息所属的业务名称
	private long myUserid=1;
	private Context mcontext;
	private MainAppType2Click mainAppType2Click;
	@ViewInject(R.id.lv_message)
	MessageListView lv_message;
	private ArrayList<HashMap<String, Object>> mList;
	private String businesstype = "";
	private Handler handlerGetMoreHistory;
	private OnClickListener onClickListener;
	private OnLongClickListener onLongClickListener;
	private HuodongAdapter huodongAdapter;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		
		// Paired with removeActivity in onDestroy, so the activity stays in the exit queue only
		// while it is alive.
		CompleteQuit.getInstance().addActivity(this);//在这里加入队列，可以在完全退出时一次性finish
		
		ViewUtils.inject(this);
		
		mcontext=this;
		
		Object objUserid=((DcAndroidContext)mcontext.getApplicationContext()).getParam("identityId");
		if (objUserid!=null)
		{
			myUserid=Long.parseLong(objUserid.toString());
		}

		Bundle bundelBrower=this.getIntent().getExtras();
		if (bundelBrower!=null)
		{
			if (bundelBrower.containsKey("senderid"))
			{
				try
				{
					// If the extra is missing a number or is not numeric, the exception is
					// swallowed, senderid stays 0 and senderAccount stays empty, and that 0 is
					// still used in the queries.
					senderid=Integer.parseInt(bundelBrower.getString("senderid"));
					senderAccount=String.valueOf(senderid);
				}catch(Exception e)
				{
					
				}
				
			}
			if (bundelBrower.containsKey("businesstype"))
			{
				businesstype=bundelBrower.getString("businesstype");
			}
			if (bundelBrower.containsKey("sendername"))
			{
				sendername=bundelBrower.getString("sendername");
			}
		}
		mainAppType2Click=new MainAppType2Click(this);
		
		lv_message.setHit(getString(R.string.pull_toref1), getString(R.string.release_ref1)
				, getString(R.string.refreshing1));
		
		mList=new ArrayList<HashMap<String,Object>>();
		
		// The row views carry their list position as a tag; an out-of-range tag is ignored, and a
		// message opens only when its stored link URL is non-empty.
		onClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position_new=Integer.parseInt(v.getTag().toString());
				if (position_new<mList.size() && position_new>=0)
				{
					String ItemID1=mList.get(position_new).get("ItemID").toString();	
					MessageBll msgbll=new MessageBll(HuodongActivity.this);
					String strMsgLinkUrl=msgbll.getMsgLinkUrl(ItemID1);
					if (strMsgLinkUrl!=null && !strMsgLinkUrl.equals(""))
					{
						mainAppType2Click.openAppMsg(strMsgLinkUrl);
					}
				}
				
			}
		};
		onLongClickListener=new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int position_new=Integer.parseInt(v.getTag().toString());
				if (position_new<mList.size() && position_new<0)
				{
				}
				return true;
			}
		};
		
		// Must run before the adapter is built, because the adapter is given this same mList
		// instance.
		getDataList();//获取消息数据
		
		huodongAdapter=new HuodongAdapter(mcontext, mList, onClickListener, onLongClickListener);
		lv_message.setAdapter(huodongAdapter);
		
		lv_message.setItemsCanFocus(true);
	    lv_message.setChoiceMode(lv_message.CHOICE_MODE_MULTIPLE);
	    if (mList.size()>0)
	    {
	    	// Scrolls to the end so the newest message, placed last by the reversed fill, is in
	    	// view.
	    	lv_message.setSelection(mList.size());
	    }
	    
	    setListViewOnPullListener(this);//设置下拉刷新监听方法
	    
	    // Receives the worker's status in arg1: 0 failure (the default, also used for exceptions
	    // or a null list), 1 new data, 2 nothing older, 3 nothing found on a type-2 fetch. The
	    // refresh header is stopped in every case.
	    handlerGetMoreHistory=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int result=msg.arg1;
				onRefrshComplete();//停止刷新
				if (result==0)
				{
					Toast.makeText(mcontext, "加载失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				}
				if (result==2)
				{
					Toast.makeText(mcontext, "已加载全部消息！", Toast.LENGTH_SHORT).show();
				}
				if (result==3)
				{
					// Code 3 closes the screen only when nothing has been loaded at all.
					if (mList.size()==0)
						finish();
				}
				if (result==1)
				{
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> mList_temp=(ArrayList<HashMap<String, Object>> )msg.obj;
					//刷新列表
					int oldcount=mList.size();
					int newcount=mList_temp.size();

					// The worker's list already holds the older page followed by every old item,
					// so it replaces mList instead of being merged.
					mList=mList_temp;
					huodongAdapter.setData(mList);
					huodongAdapter.notifyDataSetChanged();
					
					// Keeps the previously first row in view. Example: 10 rows before and 20 after
					// gives index 10, which is where the old top row now sits.
					int index=newcount-oldcount;
					if (index>0)
						lv_message.setSelection(index);
				}
			}
		};
	}
    //获取消息列表数据
    private void getDataList()
    {
    	// Clears any previous content so repeated calls do not duplicate rows.
    	mList.clear();
    	// Restarts paging from the beginning before the first page is fetched.
    	lastCreatetime="";//后去第一条数据的时候置为空
    	PushBll pushbll=new PushBll(mcontext);
		//消息列表
		ArrayList<MessagePushDomain> historymsgdomainlist = pushbll.getUMessagesByBusinessType(businesstype,senderid, rowNum, lastCreatetime);
		if(historymsgdomainlist != null)
		{
			if (historymsgdomainlist.size()>0)
				lastCreatetime=historymsgdomainlist.get(historymsgdomainlist.size()-1).getAddTime();
			
			// Iterates the query result backwards, so the record whose addTime became the cursor
			// ends up at the top of mList.
			for(int i=historymsgdomainlist.size()-1;i>=0;i--) 
			{
				mList.add(getMap(historymsgdomainlist.get(i)));
			}
		}
    }
    //将msgdomain转换成Map对象
  	private HashMap<String,Object> getMap(MessagePushDomain msgappdomain)
  	{
  		// The keys written here are the contract with HuodongAdapter and the click listener, which
  		// reads "ItemID"; every row gets the same ItemName, taken from the intent's sendername.
  		HashMap<String,Object> map = new HashMap<String,Object>();
          
          map.put("ItemName", sendername);//消息sendername 
          map.put("ItemMsgShowTime", getShowtime(msgappdomain.getCreateTime()));//消息发送的时间
          String ItemMsg="";
          if (msgappdomain.getContent()!=null)
          ItemMsg=msgappdomain.getContent();//消息内容
          map.put("ItemMsg", ItemMsg);
          
          map.put("ItemID", msgappdomain.getId());//消息ID
          map.put("ItemBusinessType", msgappdomain.getBusinessType());//消息业务类型
          map.put("ItemCreateTime", msgappdomain.getCreateTime());
          
          map.put("ItemReceiver", msgappdomain.getReceiver());//消息的接收人
          map.put("ItemSender", msgappdomain.getSender());//消息的发送人
          
          map.put("ItemData", msgappdomain.getSenddata());
          map.put("sendtype", msgappdomain.getSendType());
          
          map.put("attrParams", msgappdomain.getAttrParams());
          
          map.put("details", msgappdomain.getDetails());//消息明确

          // Every row starts with "check" set to "0".
          map.put("check","0");//消息删除
          return map;
  	}
    /***
	 * 获取消息显示的时间，处理成需要格式
	 * @param strdate 时间字符串（yyyyMMddHHmmss）
	 * @return 返回需要格式的日期字符串（yyyy年MM月dd日  HH:mm），无法处理时返回空串
	 */
	private String getShowtime(String strdate)
	{
		String showtime="";
		try
		{
			// Only the first 14 characters are formatted; a null, empty or shorter string, or a
			// parse failure, yields an empty display time.
			if (!(TextUtils.isEmpty(strdate))&&strdate.length()>=14)
			{
				showtime=DcDateUtils.formatDate(strdate.substring(0,14), "yyyyMMddHHmmss", "yyyy年MM月dd日  HH:mm");
				
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}

    /**
     * 标题返回按钮
     *
     */
	@OnClick(R.id.button_back)
	private void backClick(View v){
		finish();
	}

    @OnClick(R.id.btn_all)
	private void allClick(View v) {
		mainAppType2Click.openAppUrl("http://lottery.school.example/wap/allActivity.aspx");
	}

	@OnClick(R.id.btn_myPrizes)
	private void myPrizesClick(View v) {
		mainAppType2Click.openAppUrl("http://lottery.school.example/wap/EventLotteryList.aspx");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CompleteQuit.getInstance().removeActivity(this);//在销毁的时候移除该项
	}

	@Override
	public void onPullDownRefresh(View headView) {
		// Only type 1 is requested here, so the type-2 path that pauses 500 ms and reports code 3
		// is not taken from this screen.
		getMoreHistory(this, 1);
	}
	//刷新结束
    public void onRefrshComplete() {
    	lv_message.onRefreshComplete();
    }
    /**
	 * 设置下拉刷新监听方法
	 */
	public void setListViewOnPullListener(OnPullListener onPullListener) {
		lv_message.setOnPullListener(onPullListener);
	}

	/**
	 * 下拉刷新获取更多通知消息
	 * @param context
	 * @param type
	 */
	private void getMoreHistory(final Activity context,final int type)
	{
		Thread thread=new Thread(){
			@Override
			public void run() {
				Message message=handlerGetMoreHistory.obtainMessage();
				// Set before the query so that any exception, or a null result, reaches the
				// handler as a failure.
				message.arg1=0;
				message.obj="";
				try
				{
					PushBll pushbll=new PushBll(context);
					//消息列表
					ArrayList<MessagePushDomain> historymsgdomainlist =pushbll.getUMessagesByBusinessType(businesstype,
							senderid, rowNum, lastCreatetime);
					if(historymsgdomainlist != null)
					{
						if (historymsgdomainlist.size()==0)
						{
							message.arg1=2;
							if (type==2)//补充获取数据
							{
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								message.arg1=3;
							}
						}else{
							// Built as a new list on the worker thread; mList itself is replaced
							// only in the handler on the UI thread.
							ArrayList<HashMap<String, Object>> mList_temp=new ArrayList<HashMap<String,Object>>();
							
							if (historymsgdomainlist.size()>0)
								lastCreatetime=historymsgdomainlist.get(historymsgdomainlist.size()-1).getAddTime();
								
							for(int i=historymsgdomainlist.size()-1;i>=0;i--) 
							{
								mList_temp.add(getMap(historymsgdomainlist.get(i)));
							}
							
							// Appends the existing rows after the older page, keeping the
							// oldest-to-newest order from top to bottom.
							for (int i = 0; i < mList.size(); i++) 
							{
								mList_temp.add(mList.get(i));
							}
							
							message.arg1=1;
							message.obj=mList_temp;
							
						}
					}
				}catch(Exception e)
				{
					System.out.println("获取更多历史消息出错 ："+e.getMessage());
				}
				
				handlerGetMoreHistory.sendMessage(message);
			};
		};
		thread.start();
	}
    @Override
	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

}
