/*
 * Shows the album topics fetched from the server for one organisation code and lets the user pick
 * one or name a new topic, then returns the choice to the calling activity. onCreate reads the
 * access token and org code, binds the views, creates the handler, and only then starts the
 * background fetch, because the worker thread posts its result through that handler. Selection
 * state lives in strID and strName: empty means nothing chosen, "-1" means a new topic whose name
 * comes from edit_name, and any other value is an ItemID taken from the fetched list. The send
 * button checks this state and returns "id" and "name" with RESULT_OK.
 */
package com.dranovan.zhxydywxoa.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywxoa.Adapter.SelPhotosAdapter;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.PhotosBLL;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择相簿
 */
public class SelPhotosActivity extends Activity implements View.OnClickListener{
	private Context context;
	public Handler handler;
	
	private EditText edit_name;
	private ListView lv_photos;
	private SelPhotosAdapter adapter;
	private RelativeLayout rlyt_send,rlyt_back;
	private ImageView iv_selnewphoto;
	
	/**
	 * strID uses three states: "" when nothing is selected, "-1" when a new topic will be created,
	 * otherwise the ItemID of a list row.
	 */
	private String strID="",strName="";
	private String access_token = "";
	/**
	 * Replaced by the handler with the fetched list, and the same instance is given to the adapter
	 * so click positions index both alike.
	 */
	ArrayList<HashMap<String,Object>> photosList = new ArrayList<HashMap<String,Object>>();
	private String orgCode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(SelPhotosActivity.this);
		context=SelPhotosActivity.this;
		// Token read from the application's shared parameter map; it stays "" when no token was
		// stored.
		Object accessobj=((DcAndroidContext) this.getApplication()).getParam("access_token");
		if(accessobj!=null){access_token=accessobj.toString();}
		
		Bundle bundelBrower = getIntent().getExtras();
	    if(bundelBrower!=null){
	        if(bundelBrower.containsKey("orgCode")){
	        	orgCode = bundelBrower.getString("orgCode");
	        }
	    }
		
	    // Runs before the handler and adapter exist, so listeners set up here must null-check
	    // adapter.
	    load();
	   
	    //数据加载
	    handler=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				// what is 0 when the fetch threw and 1 when it returned a list; both branches
				// close the progress dialog opened at the end of onCreate.
				switch(msg.what){
					case 0:
						ProgressDialogUtil.dismiss(); 
						ToastUtil.toastShort(context, "获取主题列表失败，请返回重试");
					break;
					case 1:
						ProgressDialogUtil.dismiss(); 
						
						// Unchecked cast; each row map is expected to carry "ItemID" and
						// "ItemName", which the click listener reads.
						photosList = (ArrayList<HashMap<String,Object>>)msg.obj; 
						adapter = new SelPhotosAdapter(context,photosList,img_ocl);
			            //绑定数据
						lv_photos.setAdapter(adapter);
						//监听对象
						lv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
							//lv_photos点击事件
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								strID = photosList.get(position).get("ItemID").toString();
								strName = photosList.get(position).get("ItemName").toString();
								
								// Highlights the tapped row and switches the new-topic indicator
								// back to sel_check0, so an existing topic and a new one are never
								// both shown as chosen.
								adapter.setSelIndex(position);
								adapter.notifyDataSetChanged();
								iv_selnewphoto.setImageResource(R.drawable.sel_check0);
							}
						});
						
					break;
				}
		    }	
		};//end Handler
		
		// Must come after the handler is assigned, since getPhotosList's thread calls
		// handler.obtainMessage immediately.
		ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
		
		//查询相簿的主题
		getPhotosList();
	}
	
	//返回键返回main
	protected void goBackMain() {
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false without calling super.
		boolean flg = false;
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
	        	goBackMain();
	        	flg = true;
        	break;
        }
        return flg;
	}//end
	
	//列表项图片点击，不做处理
	View.OnClickListener img_ocl=new View.OnClickListener(){
    	@Override
		public void onClick(View v) {
		}
    };
    
	/**
	 * 相簿主题
	 */
	private void getPhotosList(){
		// The message starts as failure (what 0) and becomes 1 only if getPhotosList returns
		// without throwing, so any exception still sends one message and dismisses the dialog.
		Thread thread = new Thread(){
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 0;
				try{
					PhotosBLL photosbll = new PhotosBLL();
					message.obj = photosbll.getPhotosList(access_token,orgCode);
					message.what = 1;
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the shared activity list does not keep this
		// finished instance.
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	/**
	 * 组件初始化
	 */
	private void load() {
		edit_name = (EditText)findViewById(R.id.edit_name);
	    lv_photos = (ListView)findViewById(R.id.lv_photos);
		
		rlyt_back = (RelativeLayout)findViewById(R.id.rlyt_back);
		rlyt_send = (RelativeLayout)findViewById(R.id.rlyt_send);
		
		rlyt_back.setOnClickListener(this);
		rlyt_send.setOnClickListener(this);
		
		iv_selnewphoto = (ImageView)findViewById(R.id.iv_selnewphoto);
		RelativeLayout rlyt_selnewphoto = (RelativeLayout)findViewById(R.id.rlyt_selnewphoto);
		rlyt_selnewphoto.setOnClickListener(this);
		
		// Focusing the name field switches to new-topic mode exactly as tapping rlyt_selnewphoto
		// does: strID "-1", name cleared, list selection removed.
		edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isfocus) {
				if(isfocus){
					iv_selnewphoto.setImageResource(R.drawable.sel_check1);
					strID="-1";
					strName="";
					if(adapter!=null){
						adapter.setSelIndex(-1);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//后退
			case R.id.rlyt_back:
				goBackMain();
			break;
			//发送
			case R.id.rlyt_send:
				// Example: after tapping a row strID is its ItemID and strName its ItemName, so
				// both are returned unchanged; with "-1" the typed text becomes the name and an
				// empty field blocks sending.
				if(strID.equals("")){
					ToastUtil.toastShort(context, "请选择一个主题");
					return;
				}else if(strID.equals("-1")){
					if(TextUtils.isEmpty(edit_name.getText().toString())){
						ToastUtil.toastShort(context, "请输入新的主题名称");
						return;
					}else{
						strName = edit_name.getText().toString();
					}
				}
				
				Intent intent = new Intent(); 
				Bundle bundle = new Bundle();
				bundle.putString("id", strID);
				bundle.putString("name", strName);
				intent.putExtras(bundle);
				// The result is set before finish so the caller's onActivityResult sees RESULT_OK
				// with the "id" and "name" extras.
				this.setResult(RESULT_OK, intent);  
				goBackMain();
			break;
			//选择新建
			case R.id.rlyt_selnewphoto:
				// Selecting new-topic mode; the typed name is only read later, when send is
				// pressed.
				iv_selnewphoto.setImageResource(R.drawable.sel_check1);
				strID="-1";
				strName="";
				if(adapter!=null){
					adapter.setSelIndex(-1);
					adapter.notifyDataSetChanged();
				}
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
