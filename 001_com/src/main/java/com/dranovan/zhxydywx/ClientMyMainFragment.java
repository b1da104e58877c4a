/*
 * Builds the "me" tab, which holds the nickname, signature and avatar along with identity
 * switching, sharing, favourites, settings, profile and orders. onCreateView inflates the skin
 * layout and injects the annotated views and click handlers. It then sets the switch-identity row
 * from the stored identities and starts a background fetch of profile info, whose result
 * handlerGetInfo applies on the UI thread. headClick sets isReBind and setClick sets isReUser
 * before leaving, and onResume uses each flag once to refresh from the local database or reload
 * the identity row.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.domain.ClientIdentityDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.myActivity.MyInfoActivity;
import com.dranovan.zhxydywx.myActivity.SetMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航Tab 我 - 主页
 */
public class ClientMyMainFragment extends Fragment{

	/**
	 * Set to the host activity in onCreateView and used only to choose the skin layout.
	 */
	private Context mcontext;
	//是否从资料页面返回
	private boolean isReBind = false;
	//是否从设置页面返回
	private boolean isReUser = false;
	
	@ViewInject(R.id.tv_nickname) TextView tv_nickname;
	@ViewInject(R.id.tv_sign) TextView tv_sign;
	@ViewInject(R.id.iv_head) ImageView iv_head;
	@ViewInject(R.id.llyt_swapuser) LinearLayout llyt_swapuser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        mcontext = getActivity();
        int llytid = SkinManager.getResource(this,this.mcontext);
    	View view = inflater.inflate(llytid, container, false);
    	// Injection has to happen before reLoadLayoutSwap, which uses the injected llyt_swapuser
    	// and tv_nickname fields.
    	ViewUtils.inject(this, view);
    	reLoadLayoutSwap();
    	getSpinnerInfo(getActivity());
        return view;  
    }
    
    
    @OnClick(R.id.llyt_head) 
    public void headClick(View v){
    	// onResume reads this flag, so returning from the profile page reloads the nickname,
    	// signature and avatar from the local database.
    	isReBind = true;
        Intent intent = new Intent();
		intent.setClass(getActivity(), MyInfoActivity.class); 
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
    
    @OnClick(R.id.llyt_fx) 
    public void fxClick(View v){
    	String strmsg = "下载地址:http://downloads.example/static/apk/common/zhxy.apk";
    	// No image path is passed, so shareMsg sends plain text: the content string followed by
    	// the download line.
    	shareMsg(getString(R.string.app_name), getString(R.string.my_main_fx_title), getString(R.string.my_main_fx_content)+strmsg, null);
    }

    @OnClick(R.id.llyt_set) 
    public void setClick(View v){
    	isReUser = true;
		Intent intent = new Intent();
		intent.setClass(getActivity(), SetMainActivity.class); 
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
    
    @OnClick(R.id.llyt_fav) 
    public void favClick(View v){
		Intent intent = new Intent();
		intent.setClass(getActivity(), ClientMessage_CollectListActivity.class); 
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
    
    @OnClick(R.id.llyt_order) 
    public void orderClick(View v){
		DcAndroidContext dcAndroidContext=(DcAndroidContext) getActivity().getApplicationContext();
		String url="http://203.0.113.10:9001/zhxy-order/cloud/order/app/list.jhtml?idenId="+
				dcAndroidContext.getParam("identityId").toString();
		MainAppType2Click cfa2_open=new MainAppType2Click(getActivity());
		cfa2_open.openAppUrl(url);
    }
    
    @OnClick(R.id.llyt_swapuser) 
    public void swapuserClick(View v){
		Intent intent = new Intent();
		intent.setClass(getActivity(), ClientSelUserActivity.class); 
		Bundle BundelForbrower = new Bundle();
		// toswap = "1" is passed to the identity selection screen, and the host activity finishes
		// after starting it.
		BundelForbrower.putString("toswap", "1");
		intent.putExtras(BundelForbrower);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		getActivity().finish();
    }
    
    private void reLoadLayoutSwap(){
		DcAndroidContext dcAndroidContext=(DcAndroidContext) getActivity().getApplicationContext();
		//身份处理类
		LoginBll loginbll = new LoginBll(getActivity());
		//新建一个身份集合用来存储User身份
    	String listresponse = dcAndroidContext.getParam("userclientidentity").toString();
		List<ClientIdentityDomain> identitylist = new ArrayList<ClientIdentityDomain>();
		// The identity list is parsed from the userclientidentity parameter. This result replaces
		// the empty list created just above and may be null.
		identitylist = loginbll.getClientIdentityListNoRegister(listresponse);
		//默认隐藏切换身份按钮
		llyt_swapuser.setVisibility(View.GONE);
		//多于两个身份时显示切换身份按钮
		if(identitylist != null && identitylist.size() > 2){
			llyt_swapuser.setVisibility(View.VISIBLE);
		}
		tv_nickname.setText(dcAndroidContext.getParam("name").toString());
    }
    
	/**
	 * 分享
	 * 
	 * @param strTitle
	 * @param strSubject
	 * @param strMsgText
	 * @param strImgPath
	 */
	public void shareMsg(String strTitle, String strSubject, String strMsgText,String strImgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With an existing file, the intent carries it as an image/jpg stream, and a null or empty
		// path sends text/plain. Subject and text are added in both cases, and the chooser uses
		// strTitle as its heading.
		if (strImgPath != null && !strImgPath.equals("")) {
			File f = new File(strImgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
		intent.putExtra(Intent.EXTRA_TEXT, strMsgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, strTitle));
	}
  
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser)  
    {  
        super.setUserVisibleHint(isVisibleToUser);
    }
    
	/**
	 * 绑定本地资料数据,从资料页面返回时刷新
	 */
	private void bindDBData(){
		MyInfoBll myinfobll = new MyInfoBll(getActivity());
		MyInfoDomain mydomain = myinfobll.getInfoByDB();
		// The fields are left unchanged when there is no local record, and the avatar is decoded
		// only when icon data is present.
		if(mydomain != null){
			tv_nickname.setText(mydomain.getName());
			tv_sign.setText(mydomain.getSign());
			if(mydomain.getIcondata() != null){
				Bitmap bitmap =  ImageUtil.stringtoSmailBitmap80(mydomain.getIcondata());
				iv_head.setImageBitmap(bitmap);
			}
		}
	}
	
    @Override
    public void onResume() {
          super.onResume();
          // Each flag is cleared before its refresh runs, so a later resume without leaving the
          // tab again does not repeat the refresh.
          if(this.isReBind){
        	  this.isReBind = false;
        	  bindDBData();
          }
          if(this.isReUser){
        	  this.isReUser = false;
        	  reLoadLayoutSwap();
          }
    }
    
    @Override
    public void onPause() {
          super.onPause();
    }

    
    
    final Handler handlerGetInfo = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// arg1 is 1 only when the fetch returned a record. Otherwise obj is an empty
				// string, and nothing is updated. Exceptions from decoding or from the views are
				// printed and ignored.
				if(msg.arg1 != 0){
					MyInfoDomain mydomain = (MyInfoDomain)msg.obj;
					tv_sign.setText(mydomain.getSign());
					if(mydomain.getIcondata() != null){
						Bitmap bitmap =  ImageUtil.stringtoSmailBitmap80(mydomain.getIcondata());
						iv_head.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
	private void getSpinnerInfo(final Activity context) {
	    Thread thread = new Thread() {
	    	@Override
			public void run() {
	            Message message = handlerGetInfo.obtainMessage();
	            // The defaults mean failure, so a thrown exception or a null result still sends a
	            // message, and the handler ignores it.
	            message.arg1 = 0;
	            message.obj = "";
				try {
		            MyInfoBll myinfobll = new MyInfoBll(context);
		            MyInfoDomain mydomain = new MyInfoDomain();
		            mydomain = myinfobll.getInfoByHttp();
		            if (mydomain != null) {
		            	message.obj = mydomain;
		            	message.arg1 = 1;
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
	            handlerGetInfo.sendMessage(message);
	        }
	    };
	    thread.start();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Drops any result that is already queued, so it is not applied after the fragment is
		// destroyed.
		handlerGetInfo.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
