/*
 * Builds an upload of photos to an album: a description of at most 200 characters, a grid of
 * chosen image paths, and an album topic picked through SelPhotosActivity. onCreate reads the org
 * code, a preselected topic id and name, and the access token, then binds the views; when the org
 * code equals strCode the album picker is hidden and no topic is required. Image paths arrive
 * through onActivityResult under SELIMG_BACK and the topic under SELPHOTO_BACK. Send validates the
 * inputs, and uploadPhotosList calls PhotosBLL.doSavePhotos on a background thread. The handler
 * then reads the JSON reply, stores the returned path as the "backloadurl" parameter on success,
 * and closes the screen. The pics list may hold a "-1" entry for the grid's add tile, which is
 * stripped before preview and upload.
 */
package com.dranovan.zhxydywxoa.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywxoa.Adapter.SendPhotosAdapter;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.PhotosBLL;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发送相簿
 */
public class SendPhotosActivity extends Activity implements View.OnClickListener{
	private Context context;
	public Handler handler;
	
	private RelativeLayout rlyt_send,rlyt_back;
	private LinearLayout llyt_gotoselphoto;
	
	private EditText edit_num;
	private TextView tv_num,tv_selphotosname;
	private GridView gv_photos;
	/**
	 * Org code for which no album is chosen; it is also passed as the last argument of
	 * doSavePhotos.
	 */
	private static String strCode="0";//此编码下不选择相簿
	
	/**
	 * Request codes that let onActivityResult tell an image-picker result from an album-picker
	 * result.
	 */
	private static int	SELIMG_BACK=10;//选择图片返回标识
	private static int SELPHOTO_BACK=11;//选择相簿返回标识
	// 标记文本框最多输入字符标识
	private final int MAX_LENGTH = 200;
	/**
	 * Characters still allowed, shown in tv_num; it starts at 200.
	 */
	private int Rest_Length = MAX_LENGTH;
	/**
	 * strID "-1" comes back from SelPhotosActivity for a new topic and is sent as "" with the
	 * typed strName.
	 */
	private String strID="",strName="",strOrgCode="";
	private String access_token = "";
	
	//此处定义往adapter传输对象的容器
	private ArrayList<String> pics;//选择的图片
	/**
	 * Null until the first picker result; the entry "-1" marks the add tile, not a file.
	 */
	private SendPhotosAdapter adapter;//自定义适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(SendPhotosActivity.this);
		 
		Bundle bundelBrower = getIntent().getExtras();
	    if(bundelBrower!=null){
	        if(bundelBrower.containsKey("orgCode")){
	        	strOrgCode = bundelBrower.getString("orgCode");
	        }
	        if(bundelBrower.containsKey("id")){
	        	strID = bundelBrower.getString("id");
	        }
	        if(bundelBrower.containsKey("name")){
	        	strName = bundelBrower.getString("name");
	        }
	    }
	    Object accessobj=((DcAndroidContext) this.getApplication()).getParam("access_token");
		if(accessobj!=null){access_token=accessobj.toString();}
		context=SendPhotosActivity.this;
		
		load();
		
		// Placed after load because load assigns llyt_gotoselphoto.
		if(strOrgCode.equals(strCode)){//隐藏相簿选择
			LinearLayout llyt_gotoselphoto_line=(LinearLayout)findViewById(R.id.llyt_gotoselphoto_line);
			llyt_gotoselphoto_line.setVisibility(View.GONE);
			llyt_gotoselphoto.setVisibility(View.GONE);
		}
	   
	    //数据加载
	    handler=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				switch(msg.what){
					case 0:
						ProgressDialogUtil.dismiss(); 
						ToastUtil.toastShort(context, "上传失败，请重试!");
					break;
					case 1:
						ProgressDialogUtil.dismiss(); 
						
						boolean isok=false;
						try {
							// Any parse error or missing field is swallowed here, leaving isok
							// false and showing the failure toast.
							JSONObject object=new JSONObject(msg.obj.toString());
							// Success needs resultCode "200" and a non-null msg; msg is appended
							// to a fixed base address and saved in the application parameters for
							// other screens.
							if(!object.isNull("resultCode")&&object.getString("resultCode").equals("200")){
								if(!object.isNull("msg")){//记录返回地址到backloadurl
									DcAndroidContext dcAndroidContext=(DcAndroidContext)getApplicationContext();
									dcAndroidContext.setParam("backloadurl","http://oa.example/zhxy-oa-mobile/"+object.getString("msg"));
									isok=true;
								}
							}
						}catch (Exception e) {}
						if(isok){
							ToastUtil.toastShort(context, "上传成功!");
							goBackMain();
						}else{
							ToastUtil.toastShort(context, "上传失败，请重试!");
						}

						
					break;
				}
		    }	
		};//end Handler
		
	}
	
	/**
	 * 上传相簿图片
	 */
	private void uploadPhotosList(final String descriptions,final ArrayList<String> filestr){
		ProgressDialogUtil.show(this, "上传中,请稍候...", false);
		Thread thread = new Thread(){
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 0;
				try{
					// Converts the new-topic marker to an empty id before the request.
					if (strID.equals("-1")) {
						strID = "";
					}
					PhotosBLL photosbll = new PhotosBLL();
					message.obj = photosbll.doSavePhotos(access_token,strOrgCode,strID,strName,descriptions,filestr,strCode);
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
		CompleteQuit.getInstance().removeActivity(this);
	}

	private void load() {
		edit_num = (EditText)findViewById(R.id.edit_num);
		gv_photos = (GridView)findViewById(R.id.gv_photos);
		tv_num = (TextView)findViewById(R.id.tv_num);
		
		rlyt_back = (RelativeLayout)findViewById(R.id.rlyt_back);
		rlyt_send = (RelativeLayout)findViewById(R.id.rlyt_send);
		tv_selphotosname=(TextView)findViewById(R.id.tv_selphotosname);
		
		rlyt_back.setOnClickListener(this);
		rlyt_send.setOnClickListener(this);
		
		// Initial counter value before any typing.
		tv_num.setText(String.valueOf(Rest_Length));
		edit_num.addTextChangedListener(new TextWatcher() {
			// 监听输入字符变化，输入之前
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tv_num.setText(String.valueOf(Rest_Length));
			}

			// 监听输入字符变化，输入当中
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While the text has at most 200 characters Rest_Length is 200 minus its length,
				// e.g. 150 characters give 50; above 200 only the toast is shown and the counter
				// keeps its last value.
				if (edit_num.getText().toString().length() > MAX_LENGTH) {
					ToastUtil.toastShort(context, "请输入200字以内的内容。");
				} else if (Rest_Length >= 0) {
					Rest_Length = MAX_LENGTH
							- edit_num.getText().length();
				}
			}

			// 监听输入字符变化，输入之后
			public void afterTextChanged(Editable s) {
				tv_num.setText(String.valueOf(Rest_Length));
			}
		});
		
		llyt_gotoselphoto=(LinearLayout)findViewById(R.id.llyt_gotoselphoto);
		llyt_gotoselphoto.setOnClickListener(this);
		
		// A topic name passed in the extras is shown at once as the upload target.
		if(!strName.equals("")){tv_selphotosname.setText("上传到"+strName);}
		
		bindadapter();
	}
	
	/**
	 * Reuses the existing adapter when there is one, otherwise creates it; on the first call from
	 * load pics is still null.
	 */
	private void bindadapter(){
		if(adapter!=null){
			adapter.setdate(pics);
			adapter.notifyDataSetChanged();
		}else{
			adapter=new SendPhotosAdapter(context, pics, img_ocl, img_addocl);
	        gv_photos.setAdapter(adapter);
		}
	}
	
	//返回键返回main
	protected void goBackMain() {
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
	        	goBackMain();
	        	flg = true;
        	break;
        }
        return flg;
	}//end
	
	//点击已选图片时查看
	View.OnClickListener img_ocl=new View.OnClickListener(){
    	@Override
		public void onClick(View v) {
    		// The tag holds the tile's index as a string; the preview receives only real paths,
    		// with the "-1" add tile filtered out.
    		String tag=v.getTag().toString();
    		
            Intent in=new Intent(SendPhotosActivity.this,PictureChoicePagerActivity.class);
            in.putExtra("image_index", Integer.parseInt(tag));
            in.putExtra("type", PictureChoicePagerActivity.TYPE_PICTURE_SEL);
            ArrayList<String> imgpaths=new ArrayList<String>();
            for (int i = 0; i < pics.size(); i++) {
            	String img=pics.get(i);
            	if(!img.equals("-1")){
            		imgpaths.add(img);
            	}
			}
            in.putStringArrayListExtra("filelist", imgpaths);
			startActivityForResult(in,SELIMG_BACK);
			SendPhotosActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
    };
    
    //点击添加项时选择图片
	View.OnClickListener img_addocl=new View.OnClickListener(){
    	@Override
		public void onClick(View v) {
    		// The add-tile marker is removed so the picker gets only real paths, and it is added
    		// back after the picker starts unless 9 entries are present. Example: three paths plus
    		// "-1" become three, then four again.
    		if(pics!=null){if(pics.indexOf("-1")>=0){pics.remove("-1");}}
    		
            Intent in=new Intent(SendPhotosActivity.this,PictureChoiceActivity.class);
            in.putStringArrayListExtra("choiseimgs", pics);
            in.putExtra("fromsendmsg", true);
			startActivityForResult(in,SELIMG_BACK);
			SendPhotosActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			
			if(pics!=null){if(pics.size()!=9){pics.add("-1");}}
		}
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//后退
			case R.id.rlyt_back:
				goBackMain();
			break;
			//发送
			case R.id.rlyt_send:
				// Hides the soft keyboard before validating or showing a toast.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏软键盘
				
				// Checks run in order: text length, then the topic (unless the org code is
				// strCode), then images. The first failing check shows its toast and stops.
				if (edit_num.getText().toString().length() > MAX_LENGTH) {
					ToastUtil.toastShort(context, "请输入200字以内的内容！");
				}else if(!strOrgCode.equals(strCode)&&strName.equals("")){//需选择相簿
					ToastUtil.toastShort(context, "请选择相册主题！");
				}else if(pics==null){
					ToastUtil.toastShort(context, "请选择图片!");
				}else{
					//去除最后加上的-1项
					ArrayList<String> filestr=new ArrayList<String>(); 
					// Copies every real path, dropping the add-tile marker; if only the marker was
					// present the list is empty and the upload is refused.
					for (int i = 0; i < pics.size(); i++) {
						if (!pics.get(i).equals("-1")) {
							filestr.add(pics.get(i));
						}
					}
					
					if (filestr.size()<1) {
						ToastUtil.toastShort(context, "请选择图片!");
					}else{
						uploadPhotosList(edit_num.getText().toString(),filestr);
					}
				}
			break;
			case R.id.llyt_gotoselphoto:
				// The album picker receives the same org code, so it lists that organisation's
				// topics.
				Intent in=new Intent(this,SelPhotosActivity.class);
				in.putExtra("orgCode", strOrgCode);
				startActivityForResult(in,SELPHOTO_BACK);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
		//处理选择图片返回
		if(requestCode==SELIMG_BACK&&resultCode==RESULT_OK){
			if(data!=null){
				// The returned list replaces pics entirely, and a new adapter is bound instead of
				// calling bindadapter.
				pics=data.getStringArrayListExtra("choiseimgs");
				adapter=new SendPhotosAdapter(context, pics, img_ocl, img_addocl);
		        gv_photos.setAdapter(adapter);
			}
		}
		
		//处理选择相簿返回
		if(requestCode==SELPHOTO_BACK&&resultCode==RESULT_OK){
			if(data!=null){
				// id may be "-1" when the user chose to create a new topic; uploadPhotosList
				// handles that value.
				strID = data.getStringExtra("id");
				strName = data.getStringExtra("name");
				tv_selphotosname.setText("上传到"+strName);
			}
		}
	}
}
