/*
 * Lets the user share a web link, with a comment of up to 200 characters, as a new message. The
 * link, title and image come from one of two sources. One is an ACTION_SEND text/plain intent
 * whose text is a JSON object. The other is a stored message found by the "id" extra; when that
 * message or its URL is missing, the activity closes. Tapping the send button shows a progress
 * dialog and starts SaveInfo on a worker thread, which builds and posts the message over HTTP.
 * handlerSaveInfo then reports the result on the main thread and, on success, informs
 * SsqMainActivity and closes.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.share.ShareJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SsqWebFxActivity extends Activity{
	/**
	 * Stays "0" unless an "id" extra is given; SaveInfo parses it with Integer.parseInt, so it
	 * must hold digits.
	 */
	private String ssq_id = "0";
	private String weburl ="";
	private String webimgurl ="";
	private String webcontent ="";
	private EditText txtValue;
	private TextView txt_num;
	/**
	 * The same limit is applied by the LengthFilter on txtValue, so Rest_Length stays in 0..200;
	 * for example, 35 typed characters show 165.
	 */
	final int MAX_LENGTH=200;
	int Rest_Length=200;
	/**
	 * Holds the raw shared JSON text and stays empty when the page opens from a stored message;
	 * that emptiness later selects the HTTP call and the success path.
	 */
	private String strShareJson="";
	/**
	 * 界面初始化
	 */
	@Override        
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		// Images are cached on disk only and decoded as RGB_565, which uses half the memory per
		// pixel of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false).delayBeforeLoading(10)
		.cacheInMemory(false).cacheOnDisc(true)	
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
		
		
		Bundle bundelBrower = getIntent().getExtras();
		if(bundelBrower!=null&&bundelBrower.containsKey("id")){
			ssq_id = bundelBrower.getString("id");
		}
		
		final TextView txt_webtitle = ((TextView)this.findViewById(R.id.txt_webtitle));
		final ImageView imgview_web =((ImageView)this.findViewById(R.id.imgview_web));
		Intent intent_from = getIntent();
		String action = intent_from.getAction();
		String type = intent_from.getType();
		// Shared-content path: every field is optional, and a malformed JSON text is caught,
		// keeping whatever was read before the error.
		if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
			try{
				strShareJson = intent_from.getStringExtra(Intent.EXTRA_TEXT);
				JSONObject object = new  JSONObject(strShareJson);
				if(!object.isNull("weburl")){
					weburl = object.getString("weburl");	
				}
				if(!object.isNull("message")){
					txt_webtitle.setText(object.getString("message"));
					webcontent = object.getString("message");
				}
				if(!object.isNull("images")&&object.getString("images")!=null&&!object.getString("images").equals("")){
					webimgurl = object.getString("images");
					Uri uriImage = Uri.parse(webimgurl);
					if(uriImage!=null){
						ImageLoader.getInstance().displayImage("file://"+webimgurl, imgview_web, options);
					}
				}
			}catch(JSONException e){
				
			}
		}else{
			// Stored-message path: only send types "3" and "4" provide a URL, so any other type
			// leaves weburl empty and the activity finishes.
			SSQ_MessageBll msgbll = new SSQ_MessageBll(this);
			SSQ_MessageDomain item = msgbll.getMessageByID(ssq_id);
			if(item==null){
				finish();
				return;
			}
			if((item.getSendType().equals("3")||item.getSendType().equals("4"))&&item.getDataUrl()!=null){
				weburl = item.getDataUrl();
			}
			if(weburl.equals("")){
				finish();
				return;
			}
			txt_webtitle.setText(item.getContent());
			webcontent = item.getContent();
			if(item.getWebimg()!=null){
				webimgurl = item.getWebimg();
				ImageLoader.getInstance().displayImage(item.getWebimg(), imgview_web, options);
			}
		}	
		
		RelativeLayout btnBack = ((RelativeLayout) this.findViewById(R.id.btnBack));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
			}
		});
		RelativeLayout btnOP = ((RelativeLayout) this.findViewById(R.id.btnOP));
		btnOP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(SsqWebFxActivity.this, "正在发送中,请稍候...", false);
				// txtValue is assigned further down in onCreate, but a click can only arrive after
				// onCreate returns, so the field is set by then.
				SaveInfo(txtValue.getText().toString(),SsqWebFxActivity.this);
			}
		});
		txtValue = ((EditText) this.findViewById(R.id.txtValue));//留言框
		txt_num =  ((TextView)this.findViewById(R.id.txt_num));//显示字数
		txt_num.setText(String.valueOf(Rest_Length));
		txtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		txtValue.addTextChangedListener(new TextWatcher(){			
			@Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the remaining count from the whole text, not from the change size, so
				// pasted or deleted blocks are counted correctly.
				if(Rest_Length>=0){
					Rest_Length = MAX_LENGTH-txtValue.getText().length();
				}
	        }			
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {
	        	
	        	// The counter is refreshed both before and after each change so it always shows
	        	// the value from the latest onTextChanged.
	        	txt_num.setText(String.valueOf(Rest_Length));
	        }  			
	        @Override  
	        public void afterTextChanged(Editable s) {
	        	txt_num.setText(String.valueOf(Rest_Length));
	        }  
		});
	}
	
	/**
	 * Runs the network send off the main thread. The result reaches handlerSaveInfo as arg1 (0 =
	 * failed before finishing, 1 = completed), arg2 (server result code) and obj (the message id
	 * as a string).
	 */
	private void SaveInfo(final String content,final Activity context){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerSaveInfo.obtainMessage();
				try {
					// Defaults mark failure, so an exception anywhere below (for example a
					// non-numeric identityId or id) reaches the handler as a failure toast.
					message.arg1 = 0;
					message.obj = "";
					SSQ_MessageBll msgbll = new SSQ_MessageBll(SsqWebFxActivity.this);
					SSQ_MessageDomain ssq_messagedomain = new SSQ_MessageDomain();
					ssq_messagedomain.setCreatetime(DcDateUtils.toString(
							DcDateUtils.now(), "yyyy-MM-dd HH:mm:ss"));
					ssq_messagedomain.setAddTime(DcDateUtils.toString(
							DcDateUtils.now(), "yyyy-MM-dd HH:mm:ss"));
					DcAndroidContext dcAndroidContext = (DcAndroidContext)SsqWebFxActivity.this.getApplicationContext();
					int myid = Integer.parseInt(String.valueOf(dcAndroidContext.getParam("identityId")));
					String myname = dcAndroidContext.getParam("name").toString();
					
					ssq_messagedomain.setSender(myid);
					ssq_messagedomain.setSenderName(myname);
					
					ssq_messagedomain.setIszan(0);
					ssq_messagedomain.setZannum(0);
					ssq_messagedomain.setLynum(0);
					
					ssq_messagedomain.setSenderType(dcAndroidContext.getParam("userType").toString());
					// Type "4" is one of the two send types that onCreate reads a link URL from.
					ssq_messagedomain.setSendType("4");
					ssq_messagedomain.setDataUrl(weburl);
					ssq_messagedomain.setWebimg(webimgurl);
					ssq_messagedomain.setId(Integer.parseInt(ssq_id));
					ssq_messagedomain.setContent(webcontent);
					ssq_messagedomain.setMymind(content);
					MyInfoBll myinfoBll = new MyInfoBll(getApplicationContext());
					MyInfoDomain myInfo = myinfoBll.getInfoByDB();
					if(myInfo!=null&&myInfo.getIconurl()!=null){
						ssq_messagedomain.setSenderHeadurl(myInfo.getIconurl());
					}
					boolean isSend=false;
					ShareJson shareJson = new ShareJson();
					ssq_messagedomain.setShareInfo(shareJson.getMsglinkurl(strShareJson));
					// A non-empty shared JSON selects sendFenXiangInfoByHttp; forwarding a stored
					// message uses FenXiangInfoByHttp.
					if(!strShareJson.equals("")){
						isSend=true;
					}
					int result;
					if(isSend){
						result = msgbll.sendFenXiangInfoByHttp(ssq_messagedomain);
					}else{
						result = msgbll.FenXiangInfoByHttp(ssq_messagedomain);
					}
					message.arg1 = 1;
					message.arg2 = result;
					message.obj = String.valueOf(ssq_messagedomain.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on both success and failure so the handler always dismisses the progress
				// dialog.
				handlerSaveInfo.sendMessage(message);
			}
		};
		thread.start();
	} 
	/**
	 * 更新分享列表
	 */
	final Handler handlerSaveInfo = new Handler() {
		// arg2 codes: 0 failed, 1 shared, 2 shared pending review, 3 sender muted; any other value
		// only dismisses the dialog.
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 0) {
				Toast.makeText(SsqWebFxActivity.this, "分享失败，请稍候尝试！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {
				if (msg.arg2 == 0) {
					Toast.makeText(SsqWebFxActivity.this,
							"分享失败，请稍候尝试！",
							Toast.LENGTH_SHORT).show();
				}else if (msg.arg2 == 1||msg.arg2 == 2) {
					
					//更新所有列表中的数据
					if(msg.arg2 == 1){
						Toast.makeText(SsqWebFxActivity.this,
								"分享成功！",
								Toast.LENGTH_SHORT).show();
					}
					if(msg.arg2 == 2){
						Toast.makeText(SsqWebFxActivity.this,
								"分享成功，请等待审核通过！",
								Toast.LENGTH_SHORT).show();
					}
					// An external share opens the main list; a forwarded message instead sends
					// what 5 with the new id to SsqMainActivity.handler, and any error there is
					// ignored.
					if(!strShareJson.equals("")){
						Intent in=new Intent(SsqWebFxActivity.this,SsqMainActivity.class);
						startActivity(in);
						finish();
					}else{
						try {
							Message msg1 = new Message();
							msg1.what = 5;
							msg1.arg1 =1;
							msg1.getData().putInt("id", Integer.parseInt(String.valueOf(msg.obj)));
							SsqMainActivity.handler.sendMessage(msg1);	
						}catch(Exception e){
							
						}
					}	
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
					finish();
				}   
				else if(msg.arg2 == 3){
					Toast.makeText(SsqWebFxActivity.this,
							"分享失败，您已被禁言，请联系管理员！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the CompleteQuit registry.
		CompleteQuit.getInstance().removeActivity(this);	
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
