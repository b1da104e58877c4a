/*
 * Lets the user pick a location on a Baidu map and returns it to the calling activity as a map
 * snapshot plus place details. A LocationClient fix centres the map on the device. On the first
 * fix, or after a pull-to-refresh, the fix starts a reverse geocode, and its POI list fills the
 * bottom list. Dragging the map or tapping a list row moves the shared centerlocation, and a drag
 * also re-runs the geocode. Submitting draws a marker at the centre, waits briefly, snapshots the
 * map through the handler, saves it as a JPEG and finishes with RESULT_OK.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.adapter.MessageChatLocationAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientMessage_ChatSendLocationActivity extends Activity implements
		View.OnClickListener, OnGetGeoCoderResultListener,
		AdapterView.OnItemClickListener, BaiduMap.OnMapTouchListener {
	/**************** 顶层布局控件 *******************/
	private RelativeLayout btn_back;

	/*************** 底部布局控件 ******************/
	private PullToRefreshListView listview;
	private MessageChatLocationAdapter adapter;
	private Button btn_submit;

	private MapView mapview;
	private ImageView iv_center;
	private BaiduMap map;
	private LocationClient mLocClient;
	/**
	 * Last device fix from the location listener, used only as the position of the own-position
	 * marker.
	 */
	private LatLng mylocation ;
	/**
	 * Point the result describes. It is set by each location fix, by the end of any map pan or
	 * animation and by a touch release, and its coordinates become the returned latitude and
	 * longitude.
	 */
	private LatLng centerlocation;
	private GeoCoder mSearch;
	/**
	 * Reverse-geocode POIs with an extra entry at index 0 for the plain address, so list indexes
	 * match the adapter's choice index.
	 */
	private List<PoiInfo> list;
	private Context context;
	private OverlayOptions myoption,otheroption;
	private Handler handler;
	private String path,name,address;
	private int startX,startY;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * While isfirstloc is true, each location fix starts a reverse geocode; the first geocode
	 * result after a fix or refresh clears it.
	 */
	private boolean ismove = false,isfirstloc = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK is initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		context = this;
		// Message 2 shows the wait dialog and message 1 takes the snapshot; onClick sends them
		// from a background thread 500 ms apart.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The snapshot rectangle is built from the MapView's own bounds, so the
					// capture covers the map with its centre marker.
					Rect rect = new Rect(mapview.getLeft(), mapview.getTop(), mapview.getRight(), mapview.getBottom());
					map.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {
		            @Override
		            public void onSnapshotReady(Bitmap bitmap) {
		            	Bitmap bitmap1 = ImageUtil.compressImage1(bitmap);
						String filename = "location" + DcDateUtils.getCurrentTimeAsString();
						path = "/sdcard/zhxy/picture/" + filename + ".jpeg";
						// Choice 0 is the synthetic address entry, so its address becomes the name
						// and address keeps whatever value it already had; any other choice
						// supplies a POI name and address.
						if (adapter.getchoise() == 0) {
							name = list.get(adapter.getchoise()).address;
						}else{
							name = list.get(adapter.getchoise()).name;
							address = list.get(adapter.getchoise()).address;
						}
						// A failed save only shows a toast; the result intent is still returned
						// with the same path.
						try {
							saveMyBitmap(filename,bitmap1);
						} catch (IOException e) {
							e.printStackTrace();
							ToastUtil.toastShort(context, "保存失败");
						}
						Intent in = new Intent();
						in.putExtra("path", path);
						in.putExtra("name", name);
						in.putExtra("address", address);
						in.putExtra("latitude", centerlocation.latitude);
						in.putExtra("longitude", centerlocation.longitude);
						setResult(RESULT_OK,in);
						ProgressDialogUtil.dismiss();
						finish();
		            }
					});
					break;
				case 2:
					ProgressDialogUtil.show(context, "请稍后..", true);
					break;
				default:
					break;
				}
			};
		};
		// The dialog stays up until the first reverse-geocode result, or a later location fix,
		// dismisses it.
		ProgressDialogUtil.show(context, "请稍后..", true);
		init();
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		iv_center = (ImageView) findViewById(R.id.centerimage);
		btn_submit = (Button) findViewById(R.id.sendlocation_submit);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// A refresh sets isfirstloc so the next fix re-runs the reverse geocode, and that result
		// ends the refresh indicator.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mLocClient != null) {
					isfirstloc = true;
					mLocClient.requestLocation();
				}else{
					ToastUtil.toastShort(context, "定位服务未启动.");
					listview.onRefreshComplete();
				}
			}
		});
		mapview = (MapView) findViewById(R.id.mapview);
		mapview.showZoomControls(false);
		mapview.showScaleControl(false);
		map = mapview.getMap();
		map.setOnMapTouchListener(this);
		map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Keeps the centre in step with the map once any pan, zoom or animation has
				// settled.
				centerlocation = status.target;
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {}
		});
		
        // 启动定位
        LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for coordinates in Baidu's own latitude/longitude system, and a scan span of
		// 60000 asks for a fix every 60 seconds; each fix re-centres the map.
		option.setCoorType("bd09ll");
		option.setScanSpan(60000);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(myListener); 
		mLocClient.start();
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.sendlocation_submit:
			ToastUtil.toastShort(context, "请稍候");
			// Both stay null until the first location fix and the first geocode result arrive;
			// until then the tap only shows the toast.
			if (centerlocation == null || adapter == null) {
				break;
			}
			// Clearing removes the own-position marker so the snapshot shows only the centre
			// marker.
			map.clear();
			//添加中心点的图片，到那时获取截屏图片的时候就不用去掉那张图片了
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_he);
			OverlayOptions centeroption = new MarkerOptions().position(centerlocation).icon(bitmap);
			map.addOverlay(centeroption);
			// The delay gives the map time to draw the new marker before the snapshot, and sending
			// through the handler runs the snapshot on the main thread.
			new Thread(){
				public void run() {
					try {
						handler.sendEmptyMessage(2);
						sleep(500);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				};
			}.start();
			break;
		default:
			break;
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapview is set to null in onDestroy, so fixes delivered after destruction are
			// ignored.
			if (location == null || mapview == null) {
				return;
			}
					mylocation = new LatLng(location.getLatitude(), location.getLongitude());
					centerlocation = new LatLng(location.getLatitude(), location.getLongitude());
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.myloca);
					myoption = new MarkerOptions()
							.position(mylocation).icon(bitmap);
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLngZoom(mylocation, 17);
					map.animateMapStatus(u);
					// Clearing and then re-adding redraws the own-position marker at the new fix
					// without keeping the previous one.
					map.clear();
					if (otheroption != null) {
						map.addOverlay(otheroption);
					}
					map.addOverlay(myoption);
					// Periodic fixes after the first only close the dialog and keep the current
					// list.
					if (isfirstloc) {
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(centerlocation));
					}else{
						ProgressDialogUtil.dismiss();
					}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
		map.setMyLocationEnabled(false);
        mapview.onDestroy();
        mapview = null;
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

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
			ToastUtil.toastShort(context, "抱歉，未能找到结果");
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		try{
		if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
			ToastUtil.toastShort(context, "抱歉，未能找到结果");
			return;
		}
		// A result without POIs still gets the address entry, added to an empty list.
		list = result.getPoiList();
		if (list == null) {
			list = new ArrayList<PoiInfo>();
		}
		// Entry for the exact centre point. Placing it at index 0 makes the adapter's default
		// choice 0 select the plain address.
		PoiInfo info = new PoiInfo();
		info.address = result.getAddress();
		info.location = centerlocation;
		info.name = "<>";
		if(info != null)
		{
			list.add(0, info);
		}
		// The first result creates the adapter; later results replace its list and reset the
		// selection to the address entry.
		if (adapter == null) {
			adapter = new MessageChatLocationAdapter(context,list,0);
			listview.setAdapter(adapter);
		}else{
			adapter.setlist(list);
			adapter.setchoise(0);
			adapter.notifyDataSetChanged();
		}
		if (isfirstloc) {
			isfirstloc = false;
			listview.onRefreshComplete();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Runs after success, error and exception alike, so the dialog shown by onCreate or
			// onTouch is always dismissed.
			ProgressDialogUtil.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh header takes position 0, so positions are shifted by one: tapping
		// the first data row (position 1) selects list index 0, the address entry.
		adapter.setchoise(position-1);
		adapter.notifyDataSetChanged();
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLngZoom(list.get(position - 1).location, 17);
		// When the animation settles, onMapStatusChangeFinish moves centerlocation to the chosen
		// POI without starting a new geocode.
		map.animateMapStatus(u);
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named bitName plus ".jpeg" in a fixed picture
	 * directory, creating the directory and the file when absent. The handler builds the same path
	 * on its own, so both must use the same directory.
	 */
	public void saveMyBitmap(String bitName,Bitmap mBitmap) throws IOException {
	       File file = new File("/sdcard/zhxy/picture/");
	       if (!file.exists()) { 
	          file.mkdirs();
	       }
	       File f = new File("/sdcard/zhxy/picture/" + bitName + ".jpeg");
	       if (!f.exists()) {  
	         f.createNewFile();
	       }
	       FileOutputStream fOut = null;
	       try {
	          fOut = new FileOutputStream(f);
	       } catch (FileNotFoundException e) {
	          e.printStackTrace();
	       }
	       mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	 try {
	             fOut.flush();
	             fOut.close();
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	}

	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only the finger release re-reads the map centre and refreshes the list; other touch
			// actions are ignored.
			centerlocation = map.getMapStatus().target;
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(centerlocation));
			ProgressDialogUtil.show(context, "请稍后", true);
			break;

		default:
			break;
		}
	}	
}
