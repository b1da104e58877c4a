/*
 * Lets the user choose which apps are shortcuts, using two lists read from the database through
 * AppTypeBll: first-level app types, and the apps under the selected type. bindAppType1 fills
 * meumList, picks the first type's id and calls bindAppType2, which rebuilds meumList2 and a new
 * MainAppType2Adapter on each call. Row buttons report through mClickListener with an "add" or
 * "drop" operation. setAppTypeShortcutFlag then saves the flag and edits the same row map, so the
 * list redraws without a reload. Tapping a row opens that app through MainAppType2Click.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywx.adapter.MainAppType1Adapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Adapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.AppTypeBll;
import com.dranovan.zhxydywx.domain.AppType1Domain;
import com.dranovan.zhxydywx.domain.AppType2Domain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 快捷应用设置界面
 *
 */
public class ClientAppNewAddActivity extends Activity {
	
	/**
	 * "0" means no type is selected; bindAppType2 treats it as the shortcut view and lists the
	 * apps flagged "1".
	 */
	private String appType1ID = "0";
	ListView appTypeListView1;
	ListView appTypeListView2;
	/**
	 * Replaced on each bindAppType2 call; setAppTypeShortcutFlag notifies whichever adapter is
	 * current.
	 */
	MainAppType2Adapter saMenuItem;
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Each row uses the keys ItemAppText1, ItemAppText2, ItemAppID, icon fields and ShortcutFlag;
	 * row positions match appTypeListView2, and both click handlers rely on that to find the item
	 * id.
	 */
	ArrayList<HashMap<String, Object>> meumList2 = new ArrayList<HashMap<String, Object>>();
	
	// 震动
	private Vibrator mVibrator01;
	private TextView appts_Text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// SkinManager picks the layout, so every id looked up below must exist in each layout it
		// can return.
		setContentView(SkinManager.getResource(this));
		
        appTypeListView1 = (ListView) findViewById(R.id.appTypeListView1);
        appTypeListView2 = (ListView) findViewById(R.id.appTypeListView2);
        
        appts_Text =(TextView) findViewById(R.id.appts_Text);
        appts_Text.setVisibility(View.GONE);
        
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});
        
		bindAppType1();
				
	}
	
	private void bindAppType1() {
		HashMap<String, Object> map;
		
		// Stays "0" until the loop reaches its first domain. For example, type ids "5" and "8"
		// give "5", and bindAppType2("5") then runs.
		String firstAppid = "0";
		
		AppTypeBll apptypebll = new AppTypeBll(this);		
		ArrayList<AppType1Domain> apptype1domainlist = apptypebll.GetAppType1DataByDB();		
		if (apptype1domainlist != null){
		   for(AppType1Domain apptype1domain : apptype1domainlist)
		   {
			    map = new HashMap<String, Object>();
				map.put("ItemText", apptype1domain.getName());
				map.put("ItemID", apptype1domain.getId());
				
				meumList.add(map);
				
				if(firstAppid.equals("0")){
	            	firstAppid = apptype1domain.getId();
	            }
		   }
		}
		
		//中间的列表
		final MainAppType1Adapter saMenuItem = new MainAppType1Adapter(this, meumList);
		appTypeListView1.setAdapter(saMenuItem);
		appTypeListView1.setItemsCanFocus(false);
		appTypeListView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		appTypeListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				saMenuItem.setSeclection(position);
				saMenuItem.notifyDataSetChanged();
				
				appType1ID = (String) meumList.get(position).get("ItemID");
                
                bindAppType2(appType1ID);
			}
		});
		
		appType1ID = firstAppid;		
		// If the database returns null or no types, the second list is never bound and the hint
		// text stays hidden.
		if(!appType1ID.equals("0")){
			bindAppType2(firstAppid);
		}
	}
	
	private void bindAppType2(String appid) {		
    	
    	appts_Text.setVisibility(View.GONE);
    	
		meumList2 = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> map;
		ArrayList<AppType2Domain> apptype2domainlist;
		AppTypeBll apptypebll = new AppTypeBll(this);
		// The "0" branch shows the shortcut apps; a null or empty result makes appts_Text visible
		// as the empty hint.
		if(appid.equals("0")){
			 apptype2domainlist = apptypebll.GetAppType2DataByDBShortcutFlag("1");
			 
			 if (apptype2domainlist != null){
				 if(apptype2domainlist.size() < 1){
				    	appts_Text.setVisibility(View.VISIBLE);
				    }
			 }else{
				 appts_Text.setVisibility(View.VISIBLE);
			 }
			 
			 
		}else{
			 apptype2domainlist = apptypebll.GetAppType2DataByDB(appid);
		}

		if (apptype2domainlist != null){
		   for(AppType2Domain apptype2domain : apptype2domainlist)
		   {
			   map = new HashMap<String, Object>();
			   map.put("ItemAppText1", apptype2domain.getName());
			   // Notes longer than 10 characters are cut; see subString.
			   map.put("ItemAppText2", this.subString(apptype2domain.getNote()));
			   map.put("ItemAppID", apptype2domain.getId());
			   map.put("ItemAppIconType", apptype2domain.getIcontype()); 
			   map.put("ItemAppIconUrl", apptype2domain.getImgPath());
			   map.put("ItemImage", apptype2domain.getIcondata());
			   //设置标志
				map.put("ShortcutFlag","0");
				
				// A local flag wins as stored; otherwise a server flag of "1" gives "1", and
				// anything else leaves "0". Local null with server "1" gives "1"; local "0" with
				// server "1" stays "0".
				if (apptype2domain.getShortcutFlag() != null){
					 map.put("ShortcutFlag",apptype2domain.getShortcutFlag());
				}else{
					if(apptype2domain.getServershortcutFlag() != null){
						if(apptype2domain.getServershortcutFlag().equals("1")){
							map.put("ShortcutFlag","1");
						}		
					}
				}
				
			   meumList2.add(map);
		   }
		   
		}
		
		saMenuItem = new MainAppType2Adapter(this, meumList2,appTypeListView2,mClickListener);		

        appTypeListView2.setAdapter(saMenuItem);
        
        //启用按钮事件
        appTypeListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                String ItemID = (String) meumList2.get(position).get("ItemAppID");
                MainAppType2Click type2click =new MainAppType2Click(ClientAppNewAddActivity.this);
				type2click.openAppType2(ItemID);
			}
		});        
		appTypeListView2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	//相当于ArrayAdapter中的回调
	//定义列表中每行按钮的动作
	private ListViewMyClickListener mClickListener = new ListViewMyClickListener()
	{
		@Override
		public void myOnClick(ListViewOPTag tag, View v)
		{
			// The position indexes meumList2, the same list the current adapter draws.
			int position = tag.getPostion();
			String op = tag.getOperation();
			
			
			//根据位置获取应用ID
			String ItemID = (String) meumList2.get(position).get("ItemAppID");
			AppTypeBll apptypebll = new AppTypeBll(ClientAppNewAddActivity.this);
			// Re-reads the app by id. If it is gone, only a failure toast is shown and the flag is
			// left unchanged.
			AppType2Domain apptype2domian = apptypebll.GetAppType2DataByID(ItemID);
			
		   if(apptype2domian == null){
			   Toast.makeText(ClientAppNewAddActivity.this, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		   }else{
			   String id = apptype2domian.getId();
		      
               //添加到快捷应用
		      if(op.equals("add")){   	         
		         setAppTypeShortcutFlag(id,"1",position);
		      }else if(op.equals("drop")){
		         setAppTypeShortcutFlag(id,"0",position);
		      }	   
		   }
		}
	};
	  
	  /**
	   * A 12-character note "abcdefghijkl" becomes "abcdefghij..."; 10 characters or fewer are
	   * returned as they are.
	   */
	  private String subString(String str){
	    	if(str.length() > 10){
	    		return str.substring(0, 10) + "...";
	    	}else{
	    		return str;
	    	}	    
	  }
	  
	  /**
	   * Any message this handler gets rebuilds the type list through bindAppType1.
	   */
	  final Handler handlerGetInfo = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int flag = msg.arg1;
				
				bindAppType1();
			}
	  };
	 
	  
	  private void setAppTypeShortcutFlag(String id,String shortcutFlag,int position){		
	    AppTypeBll apptypebll = new AppTypeBll(this);
	    // Writes to the database first; the lines below only bring the in-memory row into line
	    // with it.
	    apptypebll.updataAppType2ShortcutFlag(id, shortcutFlag);
	    //更新数据源
	    HashMap<String, Object> map = meumList2.get(position);
	    map.put("ShortcutFlag", shortcutFlag);
	    meumList2.set(position, map);
	    saMenuItem.notifyDataSetChanged();
	  }
	  
	 @Override
		public void onResume() {
			super.onResume();
			// BaiduStat onResume and onPause are called as a pair, in step with the activity
			// lifecycle.
			BaiduStat.onResume(ClientAppNewAddActivity.this);
		}

		@Override
		public void onPause() {
			super.onPause();
			BaiduStat.onPause(ClientAppNewAddActivity.this);
		}
}
