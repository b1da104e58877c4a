/*
 * Shows another party's position on a Baidu map, taken from the "lat" and "lng" extras, with a
 * marker, and centres the map there at zoom 17. It also starts a LocationClient for this device's
 * position. On each fix, the inner listener stores the position and redraws both markers. One
 * button moves the map to the device's fix and the other to the other party. The "isshowit" extra
 * hides the second button. Lifecycle calls are forwarded to the MapView, and onDestroy stops the
 * location client and nulls the view.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

public class ClientMessage_ChatLocationActivity extends Activity implements View.OnClickListener{
	private MapView mapview;
	private BaiduMap map;
	private LocationClient mLocClient;
	private RelativeLayout btn_back;
	/**
	 * Kept for toasts shown from the click handler.
	 */
	private Context context;
	private ImageButton ib_tome,ib_tohe;
	private MyLocationListenner myListener = new MyLocationListenner();
	private boolean isfirstloc = true;//是否首次定位
	/**
	 * Built once in onCreate from the intent extras and redrawn after each location fix.
	 */
	private LatLng helocation;//他的位置
	/**
	 * Stays null until the first fix arrives; the "to me" button checks this.
	 */
	private LatLng mylocation;//我的位置
	private boolean isshowit=true;
	private OverlayOptions myoption;
	private OverlayOptions heoption;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView, which inflates the MapView and needs
		// it initialized.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);//加入统一退出管理
		context=this;
		// A missing extra gives 0, so the marker is placed at latitude and longitude 0.
		double lat=this.getIntent().getDoubleExtra("lat", 0);
		double lng=this.getIntent().getDoubleExtra("lng", 0);
		isshowit=this.getIntent().getBooleanExtra("isshowit", true);
		helocation=new LatLng(lat,lng);//他的位置
		init();
	}
	private void init(){
		btn_back=(RelativeLayout) findViewById(R.id.btnBack);
		ib_tome=(ImageButton) findViewById(R.id.btn_tome);
		ib_tohe=(ImageButton) findViewById(R.id.btn_tohe);
		if(isshowit){
			ib_tohe.setVisibility(View.VISIBLE);
		}else{
			ib_tohe.setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);
		ib_tome.setOnClickListener(this);
		ib_tohe.setOnClickListener(this);
		mapview=(MapView) findViewById(R.id.mapview);
		map=mapview.getMap();
		mapview.showZoomControls(false);
		mapview.showScaleControl(false);
		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.locationshow);
		heoption=new MarkerOptions().position(helocation).icon(bitmap);
		map.addOverlay(heoption);//标注他的位置
		// Zoom level 17 is used for every recentering in this screen.
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(helocation,17.0f);
		map.animateMapStatus(u);//地图移动到他的位置
		//实例化LocationClient类  
		mLocClient=new LocationClient(this);
	    mLocClient.registerLocationListener(myListener); //注册监听函数
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true);
		// Requests coordinates in Baidu's bd09ll system, the one this map draws in.
		option.setCoorType("bd09ll"); 
		// The scan span is in milliseconds, so a new fix is requested every 600000 ms, that is
		// every ten minutes.
		option.setScanSpan(600000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_tome:
			// Before the first fix arrives, the button only shows a toast asking the user to wait.
			if(mylocation==null){
				ToastUtil.toastShort(context, "正在定位,请稍后");
			}else{
				MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(mylocation,17.0f);
				map.animateMapStatus(u);
			}
			break;
		case R.id.btn_tohe:
			MapStatusUpdate h=MapStatusUpdateFactory.newLatLngZoom(helocation,17.0f);
			map.animateMapStatus(h);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the map view is destroyed and set to null.
		mLocClient.stop();
		map.setMyLocationEnabled(false);
		mapview.onDestroy();
		// Setting the view to null makes later listener callbacks skip drawing.
		mapview=null;
		CompleteQuit.getInstance().removeActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
		BaiduStat.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
		BaiduStat.onPause(this);
	}
	 public class MyLocationListenner implements BDLocationListener {
	     @Override
	     public void onReceiveLocation(BDLocation location) {
	    	// Ignores null fixes and fixes that arrive after onDestroy has cleared the map view.
	    	if(location!=null&&mapview!=null){
	    		mylocation=new LatLng(location.getLatitude(),location.getLongitude());
	    		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.myloca);
	    		myoption=new MarkerOptions().position(mylocation).icon(bitmap);
	    		// clear removes every overlay, so the other party's marker is re-added with the
	    		// new one; without it, old device markers would build up.
	    		map.clear();
	    		map.addOverlay(heoption);//标注他的位置
	    		map.addOverlay(myoption);
	    	}
	     }

	     public void onReceivePoi(BDLocation poiLocation) {
	     }
	 }
}
