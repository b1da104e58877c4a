/*
 * Lets the user pick people or classes, grouped under type tabs, and hands the picks back through
 * the application context. Picks are kept as select flags in local storage behind GroupBLL and
 * PersonBLL. onCreate reads the caller's extras, builds the tab grid, wires the buttons and starts
 * GroupPersonThread. When the thread reports success, handlerGetInfo resets the stored flags,
 * reapplies the caller's selection and opens a tab through bindType. bindType loads that tab's
 * groups and reLoadCheck derives each group's check mark from stored counts. Click handlers write
 * changes through the BLLs, then post to handlerSetNum, which refreshes the count shown on the
 * confirm button.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.Adapter.SelectPerson1Adapter;
import com.dranovan.zhxydywxoa.Adapter.SelectPersonSearchAdapter;
import com.dranovan.zhxydywxoa.Adapter.SelectPersonTypeAdapter;
import com.dranovan.zhxydywxoa.DBUtility.GroupBLL;
import com.dranovan.zhxydywxoa.DBUtility.PersonBLL;
import com.dranovan.zhxydywxoa.DBUtility.SelectUserDomain;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.util.GroupPersonThread;
import com.dranovan.zhxydywxoa.util.SkinManager;
import com.dranovan.zhxydywxoa.view.PersonSearchDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelectPersonActivity extends Activity {
	/**
	 * "0" matches the ItemID of the synthetic all-teachers row that bindType adds to tab "1".
	 */
	public static String SELECT_ALL_ID = "0";
	/**
	 * Compared with strLoadType and written to the "backloadpersontype" param so the caller knows
	 * whether the returned list holds people or classes.
	 */
	public static String SELECT_PERSON_TYPE = "1";
	public static String SELECT_CLASS_TYPE = "2";
	private GridView gv_typelist;
	SelectPersonTypeAdapter typelistAdpater;
	ListView lv_personlist;
	SelectPerson1Adapter selPerson1Adapter;// 人员adapter
	private String strAccessToken = "";
	/**
	 * Static and replaced in every onCreate, so it always refers to the newest instance's confirm
	 * button and selection type.
	 */
	public static Handler handlerSetNum;
	/**
	 * The caller's earlier selection, from the "list" extra; it is written into storage once the
	 * load succeeds.
	 */
	private ArrayList<SelectUserDomain> arrpersonlist = null;
	/**
	 * Type id string passed to most BLL calls; handlerGetInfo checks whether it contains "4" to
	 * decide if the class tab exists.
	 */
	private String typelist = "";
	private TextView txt_cancle;
	private TextView txt_cancle1;
	private TextView txt_confirm;
	private TextView txt_title;
	private String strUserID = "";
	/**
	 * One row per tab, with ItemID and an ItemSel of "1" for the active tab.
	 */
	ArrayList<HashMap<String, Object>> arrTypeList = new ArrayList<HashMap<String, Object>>();
	GroupBLL group_bll = new GroupBLL(this);
	PersonBLL person_bll = new PersonBLL(this);
	/**
	 * Group rows of the active tab, with ItemID, ItemSel, ItemOpen and parentid; rebuilt by every
	 * bindType call.
	 */
	ArrayList<HashMap<String, Object>> arrPersonTypeList = new ArrayList<HashMap<String, Object>>();

	/**
	 * ItemID of the active tab, empty until the first bindType; "4" switches the screen into class
	 * mode.
	 */
	private String strSelType = "";
	/**
	 * Taken from the "seltype" extra; decides whether arrpersonlist is stored as person picks or
	 * class picks.
	 */
	private String strLoadType = "1";// 加载类型：人员或班级
	/**
	 * Only used as a filter when tab "3" is loaded.
	 */
	private String strGroupType = "";

	// 搜索
	private RelativeLayout rlyt_searchinfo;
	private RelativeLayout rlyt_search;

	/**
	 * what 1 runs a search for the text in obj; what 2 sets ItemSel to arg1 on the result whose
	 * ItemID equals obj.
	 */
	public Handler handlerSearch;
	private SelectPersonSearchAdapter selectPersonSearchAdapter;
	/**
	 * Null until the first search; it is only read while the search panel is shown.
	 */
	private ArrayList<HashMap<String, Object>> mSearchList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		// 保存此活动到总任务栏
		CompleteQuit.getInstance().addActivity(this);
		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower != null) {
			// Any exception while reading extras is swallowed, leaving the field defaults.
			try {
				if (bundelBrower.containsKey("list")) {
					arrpersonlist = bundelBrower.getParcelableArrayList("list");
				}
				if (bundelBrower.containsKey("type")) {
					typelist = bundelBrower.getString("type");
				}

				if (bundelBrower.containsKey("seltype")) {
					strLoadType = bundelBrower.getString("seltype");
				}

				if (bundelBrower.containsKey("grouptype")) {
					strGroupType = bundelBrower.getString("grouptype");
				}
			} catch (Exception ex) {

			}
		}

		txt_confirm = (TextView) findViewById(R.id.txtconfirm);
		txt_title = (TextView) findViewById(R.id.txttitle);
		txt_cancle = (TextView) findViewById(R.id.txtcancle);
		gv_typelist = (GridView) findViewById(R.id.typelist_gridview);
		lv_personlist = (ListView) findViewById(R.id.personTypeListView);
		txt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取用户ID
		DcAndroidContext dcAndroidContext = (DcAndroidContext) this.getApplicationContext();
		// Both params must already be set in the application context before this screen opens,
		// since toString is called on the results.
		strAccessToken = dcAndroidContext.getParam("access_token").toString();
		strUserID = dcAndroidContext.getParam("id").toString();

		// 获取类型列表
		arrTypeList = group_bll.getTypeList(typelist);
		// One column per tab keeps every tab in a single row.
		gv_typelist.setNumColumns(arrTypeList.size());
		this.typelistAdpater = new SelectPersonTypeAdapter<HashMap<String, Object>>(this, arrTypeList);
		gv_typelist.setAdapter(typelistAdpater);
		gv_typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ItemID = (String) arrTypeList.get(position).get("ItemID");
				bindType(ItemID);
			}
		});

		// 清除选择信息
		txt_cancle1 = (TextView) findViewById(R.id.txtcancle1);
		txt_cancle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored flags first, then the in-memory rows of whichever list is on
				// screen, so the visible checks match storage.
				person_bll.updateUserSel(strUserID, 0);
				group_bll.updateUserAllSel(strUserID, 0);
				// The search panel is visible only after a what-1 search message, so mSearchList
				// has been built by then.
				if (rlyt_searchinfo.getVisibility() == View.VISIBLE) {
					for (int i = 0; i < mSearchList.size(); i++) {
						HashMap<String, Object> map = mSearchList.get(i);
						map.put("ItemSel", "0");
						mSearchList.set(i, map);
					}
					selectPersonSearchAdapter.setData(mSearchList);
					selectPersonSearchAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < arrPersonTypeList.size(); i++) {
						HashMap<String, Object> map = arrPersonTypeList.get(i);
						map.put("ItemSel", "0");
						arrPersonTypeList.set(i, map);
					}
					selPerson1Adapter.setData(arrPersonTypeList, strSelType);
					selPerson1Adapter.notifyDataSetChanged();
				}
				txt_confirm.setText("完成");
				Toast.makeText(SelectPersonActivity.this, "已清空", Toast.LENGTH_SHORT).show();
			}
		});
		txt_confirm.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onClick(View v) {
				DcAndroidContext dcAndroidContext = (DcAndroidContext) SelectPersonActivity.this.getApplicationContext();

				ArrayList<SelectUserDomain> arrSelList = new ArrayList<SelectUserDomain>();
				Map msps = new HashMap();
				// In class mode the stored class picks are read; otherwise person picks across
				// typelist are read. Each key/value pair becomes an id/name entry with type "1".
				if (strSelType.equals("4")) {
					msps = group_bll.getGroupSelData(strUserID, 1);
					dcAndroidContext.setParam("backloadpersontype", SELECT_CLASS_TYPE);
				} else {
					msps = person_bll.getSelData(typelist, strUserID, 1);
					dcAndroidContext.setParam("backloadpersontype", SELECT_PERSON_TYPE);
				}
				Iterator iter = msps.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					SelectUserDomain sudomain = new SelectUserDomain();
					sudomain.setId(entry.getKey().toString());
					sudomain.setName(entry.getValue().toString());
					sudomain.setType("1");
					arrSelList.add(sudomain);
				}

				// An empty pick keeps the screen open, so the caller never gets an empty list.
				if (arrSelList.size() < 1) {
					Toast.makeText(SelectPersonActivity.this, "请至少选择一个人员!", Toast.LENGTH_SHORT).show();
				} else {
					// The result travels through application context params rather than an
					// activity result; the caller reads "backloadpersonlist" and
					// "backloadpersontype".
					dcAndroidContext.setParam("backloadpersonlist", arrSelList);
					finish();
				}
			}
		});
		txt_confirm.setText("完成");

		// Recounts picks from storage on each message. For example, 3 stored picks shows "完成(3)"
		// and 0 shows plain "完成".
		handlerSetNum = new Handler() {
			public void handleMessage(Message msg) {
				int selcount = 0;
				if (strSelType.equals("4")) {
					selcount = group_bll.getCountByType(strSelType, strUserID, "1");
				} else {
					selcount = person_bll.getCountAllSel(typelist, strUserID, "1");
				}
				if (selcount > 0)
					txt_confirm.setText("完成(" + selcount + ")");
				else
					txt_confirm.setText("完成");
			}
		};

		// The dialog stays up until handlerGetInfo dismisses it, whatever the thread reports.
		ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
		// handlerGetInfo is a field initializer, so it already exists when the thread receives it
		// here.
		GroupPersonThread grouppersonThread = new GroupPersonThread(handlerGetInfo, strUserID, strAccessToken, typelist, this);
		grouppersonThread.start();

		// 搜索
		rlyt_searchinfo = (RelativeLayout) findViewById(R.id.rlyt_searchinfo);
		rlyt_search = (RelativeLayout) findViewById(R.id.rlyt_search);
		rlyt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handlerSearch is assigned later in onCreate, but this click can only happen
				// after onCreate returns, so the dialog gets the live handler.
				final PersonSearchDialog dialogout = new PersonSearchDialog(SelectPersonActivity.this, handlerSearch);
				dialogout.getWindow().setGravity(Gravity.TOP);
				dialogout.setView(new EditText(SelectPersonActivity.this));
				dialogout.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
				// Widens the top-anchored dialog to the full display width.
				lp.width = display.getWidth();
				dialogout.getWindow().setAttributes(lp);

				// The keyboard is requested 200 ms later from a Timer thread, after the dialog has
				// been shown.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						dialogout.showKeyboard();
					}
				}, 200);
			}
		});

		RelativeLayout rlyt_searchclose = (RelativeLayout) findViewById(R.id.rlyt_searchclose);
		rlyt_searchclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the tab view and rebinds the active tab, which reloads from storage so
				// any picks made in the search results show up.
				rlyt_searchinfo.setVisibility(View.GONE);
				rlyt_search.setVisibility(View.VISIBLE);
				gv_typelist.setVisibility(View.VISIBLE);
				bindType(strSelType);
			}
		});

		handlerSearch = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String strSearch = msg.obj.toString();
					rlyt_searchinfo.setVisibility(View.VISIBLE);
					rlyt_search.setVisibility(View.GONE);
					gv_typelist.setVisibility(View.GONE);
					TextView tv_searchinfo = (TextView) findViewById(R.id.tv_searchinfo);
					tv_searchinfo.setText(strSearch);

					TextView tv_searchnum = (TextView) findViewById(R.id.tv_searchnum);
					mSearchList = new ArrayList<HashMap<String, Object>>();
					// Searches classes by name in class mode, otherwise people of the types in
					// typelist.
					if (strSelType.equals("4"))
						mSearchList = group_bll.getClassListByName("4", strSearch, strUserID);
					else
						mSearchList = person_bll.getListByName(typelist, strSearch, strUserID);
					tv_searchnum.setText(String.valueOf(mSearchList.size()));

					// 获取分组
					HashMap hmap = new HashMap();
					for (int i = 0; i < mSearchList.size(); i++) {
						HashMap map = mSearchList.get(i);
						if (!hmap.containsKey(map.get("type") + ";" + map.get("groupid"))) {
							String strName = group_bll.getName(map.get("type").toString(), strUserID, map.get("parentid").toString());
							hmap.put(map.get("type") + ";" + map.get("parentid"), strName);
						}
					}

					selectPersonSearchAdapter = new SelectPersonSearchAdapter<HashMap<String, Object>>(SelectPersonActivity.this, mSearchList, hmap,
							typelist, strSelType, strUserID,handlerSearch);
					lv_personlist.setAdapter(selectPersonSearchAdapter);
				}

				if (msg.what == 2) {
					// Updates every result with a matching ItemID, then pushes the list back into
					// the adapter.
					for (int i = 0; i < mSearchList.size(); i++) {
						HashMap map = mSearchList.get(i);
						if (map.get("ItemID").toString().equals(msg.obj.toString())) {
							map.put("ItemSel", String.valueOf(msg.arg1));
							mSearchList.set(i, map);
						}
					}
					selectPersonSearchAdapter.setData(mSearchList);
					selectPersonSearchAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	
	// 获取信息
	final Handler handlerGetInfo = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 0 reports an error, 1 means success; any other value only dismisses the dialog.
			if (msg.arg1 == 0) {
				Toast.makeText(SelectPersonActivity.this, "获取信息错误，请返回稍候尝试！", Toast.LENGTH_SHORT).show();
			}
			if (msg.arg1 == 1) {

				// 清空
				person_bll.updateUserAllSel(strUserID, 0);
				group_bll.updateUserAllSel(strUserID, 0);
				group_bll.updateUserAllOpen(strUserID, 0);

				// 设置传输过来选择的人员信息
				if (arrpersonlist != null && arrpersonlist.size() > 0) {
					// "1" stores the list as person picks; any other value stores it as class
					// picks under type "4".
					if (strLoadType.equals(SELECT_PERSON_TYPE)) {
						person_bll.updateUserSel(typelist, strUserID, arrpersonlist, 1);
					} else {
						// 如果是选择班级,更新Selected
						group_bll.updateUserSel("4", strUserID, arrpersonlist, 1);
					}

				}
				// 更新已选择的个数
				if (arrTypeList.size() > 0) {
					// Opens the first tab unless the caller passed classes and typelist contains
					// "4". For example, strLoadType "2" with a typelist containing "4" opens tab
					// "4".
					String ItemID = (String) arrTypeList.get(0).get("ItemID");
					if (strLoadType.equals(SELECT_CLASS_TYPE)
							&& typelist.indexOf("4") > -1) {
						ItemID = "4";
					}
					bindType(ItemID);

					if (arrpersonlist != null && arrpersonlist.size() > 0) {
						handlerSetNum.sendEmptyMessage(1);
					}

				}

			}
			// Reached for every arg1 value, so the progress dialog never stays up.
			ProgressDialogUtil.dismiss();
		}
	};

	/**
	 * Makes type the active tab, reloads its top-level groups (parent "0"), recomputes their check
	 * marks, builds a new adapter and click listener, and refreshes the count. It is called on tab
	 * taps, on closing search and after loading.
	 */
	private void bindType(String type) {
		strSelType = type;

		// 判断是否选中
		for (int i = 0; i < arrTypeList.size(); i++) {
			HashMap<String, Object> map = arrTypeList.get(i);
			map.put("ItemSel", "0");
			if (map.get("ItemID").equals(strSelType)) {
				map.put("ItemSel", "1");
			}
			arrTypeList.set(i, map);
		}
		this.typelistAdpater.setData(arrTypeList);
		this.typelistAdpater.notifyDataSetChanged();
		txt_cancle1.setText("清空已选人员");
		txt_title.setText("选择人员");

		if (strSelType.equals("4")) {
			txt_cancle1.setText("清空已选班级");
			txt_title.setText("选择班级");
		}

		// Tab "1" gets a synthetic "所有教师" row at index 0 with ItemID "0", ahead of the stored
		// groups; checkPersonTechType and reLoadCheck treat that id as the whole type.
		if (type.equals("1")) {
			arrPersonTypeList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> allmap = new HashMap<String, Object>();
			allmap.put("ItemID", "0");
			allmap.put("ItemName", "所有教师");
			allmap.put("ItemSel", "0");
			allmap.put("parentid", "0");
			allmap.put("ItemOpen", "0");
			arrPersonTypeList.add(allmap);

			ArrayList<HashMap<String, Object>> arrTypeList_temp = group_bll.getData(strSelType, strUserID, "0", "");
			for (int i = 0; i < arrTypeList_temp.size(); i++) {
				arrPersonTypeList.add(arrTypeList_temp.get(i));
			}

		} else {
			// Only tab "3" is filtered by strGroupType.
			if (type.equals("3"))
				arrPersonTypeList = group_bll.getData(strSelType, strUserID, "0", strGroupType);
			else
				arrPersonTypeList = group_bll.getData(strSelType, strUserID, "0", "");
		}

		reLoadCheck(type);

		// A tab with a single group shows it expanded.
		if (arrPersonTypeList.size() == 1) {
			HashMap<String, Object> map = arrPersonTypeList.get(0);
			map.put("ItemOpen", "1");
			arrPersonTypeList.set(0, map);
		}

		// 绑定分组列表
		selPerson1Adapter = new SelectPerson1Adapter(this, lv_personlist,arrPersonTypeList, this.typelist, strSelType, strUserID);
		lv_personlist.setAdapter(selPerson1Adapter);
		// Rebuilt on each bind so it closes over the current list; a view's tag must hold its row
		// position as an integer string.
		personTypeClick = new View.OnClickListener() {
			public void onClick(View v) {
				int position_new = Integer.parseInt(v.getTag().toString());
				switch (v.getId()) {
				case R.id.relativeLayout_check:
					if (strSelType.equals("1")) {
						checkPersonTechType(position_new);
					} else {
						checkPersonType(position_new);
					}
					break;
				// Expanding or collapsing only changes the in-memory row, not storage.
				case R.id.relativeLayout_open:
					HashMap<String, Object> map = arrPersonTypeList.get(position_new);
					if (map.get("ItemOpen").toString().equals("1")) {
						map.put("ItemOpen", "0");
					} else {
						map.put("ItemOpen", "1");
					}
					arrPersonTypeList.set(position_new, map);
					selPerson1Adapter.setData(arrPersonTypeList, strSelType);
					selPerson1Adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		handlerSetNum.sendEmptyMessage(1);
	}

	/**
	 * Null until the first bindType call.
	 */
	private View.OnClickListener personTypeClick;

	public View.OnClickListener getPersonTypeClick() {
		return personTypeClick;
	}

	/**
	 * For each group row, counts its total members ("-1") and picked members ("1") in storage and
	 * sets ItemSel from the two counts.
	 */
	private void reLoadCheck(String type) {
		for (int i = 0; i < arrPersonTypeList.size(); i++) {
			int allcount = 0;
			int selcount = 0;
			if (type.equals("2")) {
				// Tab "2" rows are parents: their child group ids are joined with ";" (children 5
				// and 7 give "5;7") and people are counted across all of them.
				ArrayList<HashMap<String, Object>> typeList = group_bll.getData(strSelType, strUserID, arrPersonTypeList.get(i).get("ItemID").toString(), "");
				String strgrouplist = "";
				for (int j = 0; j < typeList.size(); j++) {
					if (!strgrouplist.equals("")) {
						strgrouplist = strgrouplist + ";";
					}
					strgrouplist = strgrouplist  + typeList.get(j).get("ItemID").toString();
				}

				// 总数
				allcount = person_bll.getCountByGroupidList(strSelType, strUserID, strgrouplist, "-1");

				// 已选数
				if (allcount > 0)
					selcount = person_bll.getCountByGroupidList(strSelType, strUserID, strgrouplist, "1");

			} else if (type.equals("4")) {
				// Tab "4" counts classes whose parent is this row.
				allcount = group_bll.getCountByParentid(strSelType, strUserID,arrPersonTypeList.get(i).get("ItemID").toString(), "-1");
				if (allcount > 0)
					selcount = group_bll.getCountByParentid(type, strUserID,arrPersonTypeList.get(i).get("ItemID").toString(), "1");
			} else {
				// Row "0" is the all-teachers row, so it counts the whole type instead of one
				// group.
				if (arrPersonTypeList.get(i).get("ItemID").toString().equals("0")) {
					allcount = person_bll.getCountByType(strSelType, strUserID, "-1");
					if (allcount > 0)
						selcount = person_bll.getCountByType(strSelType, strUserID, "1");
				} else {
					allcount = person_bll.getCountByGroupid(strSelType,strUserID, arrPersonTypeList.get(i).get("ItemID").toString(),
							"-1");
					if (allcount > 0)
						selcount = person_bll.getCountByGroupid(strSelType, strUserID, arrPersonTypeList.get(i).get("ItemID").toString(), "1");
				}

			}
			HashMap<String, Object> map = arrPersonTypeList.get(i);
			// Every member picked gives "1"; a partial or empty pick gives "0". Rows with no
			// members keep their old mark. For example, 4 of 4 checks the row, 2 of 4 unchecks it,
			// and 0 of 0 leaves it as it was.
			if (selcount == allcount && selcount > 0) {
				map.put("ItemSel", "1");
				arrPersonTypeList.set(i, map);
			} else {
				if (allcount > 0) {
					map.put("ItemSel", "0");
					arrPersonTypeList.set(i, map);
				}
			}
		}
	}

	// 检测教师分组被点击的分组方法
	private void checkPersonTechType(int position) {
		// Toggles the tapped row on tab "1". The all row flips every row and the whole type in
		// storage; any other row flips one group and then recounts. The recount is what checks row
		// "0" once the last group is picked.
		HashMap<String, Object> map1 = arrPersonTypeList.get(position);
		int intSel = 1;
		if (map1.get("ItemSel").toString().equals("1")) {
			intSel = 0;
		}
		if (map1.get("ItemID").toString().equals(SELECT_ALL_ID)) {
			for (int i = 0; i < arrPersonTypeList.size(); i++) {
				HashMap<String, Object> map = arrPersonTypeList.get(i);
				map.put("ItemSel", String.valueOf(intSel));
				arrPersonTypeList.set(i, map);
			}
			person_bll.updateSelType("1", strUserID, intSel);
		} else {
			map1.put("ItemSel", String.valueOf(intSel));
			arrPersonTypeList.set(position, map1);
			person_bll.updateSelGroupid(typelist, strUserID, map1.get("ItemID").toString(), intSel);
			// 检测总的分组状态
			reLoadCheck(strSelType);
		}
		selPerson1Adapter.setData(arrPersonTypeList, strSelType);
		selPerson1Adapter.notifyDataSetChanged();
		handlerSetNum.sendEmptyMessage(1);
	}

	// 检测分组被点击的分组方法
	private void checkPersonType(int position) {
		// Toggles the tapped row on any tab other than "1". Tabs "2" and "4" flag the group
		// itself, tab "2" also flags the people in each child group, and other tabs flag the
		// people in the group.
		HashMap<String, Object> map1 = arrPersonTypeList.get(position);
		int sel = 0;
		if (map1.get("ItemSel").toString().equals("1")) {
			map1.put("ItemSel", "0");
			sel = 0;
		} else {
			map1.put("ItemSel", "1");
			sel = 1;
		}
		arrPersonTypeList.set(position, map1);
		if (strSelType.equals("2") || strSelType.equals("4")) {
			group_bll.updateUserSel(strUserID, map1.get("ItemID").toString(),sel);
			if (strSelType.equals("2")) {
				ArrayList<HashMap<String, Object>> typeList = group_bll.getData(strSelType, strUserID, map1.get("ItemID").toString(), "");
				for (int i = 0; i < typeList.size(); i++) {
					HashMap<String, Object> maptype = typeList.get(i);
					person_bll.updateSelGroupid(typelist, strUserID,maptype.get("ItemID").toString(), sel);
				}
			}
		} else {
			person_bll.updateSelGroupid(typelist, strUserID, map1.get("ItemID").toString(), sel);
		}
		// 检测总的分组状态
		reLoadCheck(strSelType);
		selPerson1Adapter.setData(arrPersonTypeList, strSelType);
		selPerson1Adapter.notifyDataSetChanged();
		handlerSetNum.sendEmptyMessage(1);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Pairs with the addActivity call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);// 从总任务栏移除
	}
}
