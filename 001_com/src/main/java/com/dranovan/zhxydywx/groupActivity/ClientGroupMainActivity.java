/*
 * Shows groups and their members in a two-level expandable list, with two radio buttons that
 * switch between group kinds. The flag intent extra picks the labels and kinds: flag 0 gives 部门/分组
 * with types 1 and 2, and any other value gives 班级/教师 with types 3 and 4. On creation the list is
 * filled from groups and members built in memory by testdate(). Checking a tab loads that type
 * from the database through getdate() and binds a new adapter. groups and members are parallel
 * lists, with the member list at index i belonging to group i, and both click handlers depend on
 * that.
 */
package com.dranovan.zhxydywx.groupActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.GroupMainAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;

import java.util.ArrayList;
import java.util.List;

public class ClientGroupMainActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	private RelativeLayout btn_back;
	private ExpandableListView lv;
	private RadioButton rb_left, rb_right;
	private List<UserGroupDomain> groups;
	private GroupMainAdapter adapter;
	private Context mcontext;
	private List<List<UserGroupMembersDomain>> members;
	//1部门，2分组，3班级，4教师
	private int type;
	/**
	 * Read from the intent in onCreate; 0 selects the 部门/分组 labels and types 1/2, and anything
	 * else selects 班级/教师 and types 3/4.
	 */
	private int flag;
	private UserGroupBll usergroupbll;
	private UserGroupMembersBll usergroupmembersbll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(ClientGroupMainActivity.this));
		CompleteQuit.getInstance().addActivity(ClientGroupMainActivity.this); 
		mcontext = this;
		// When flag is not 0, type keeps its default 0, so the first check of either tab passes
		// the guard in onCheckedChanged and loads data.
		flag = getIntent().getIntExtra("flag", 0);
		if(flag == 0)
		{
			type = 1;
		}
		usergroupbll = new UserGroupBll(mcontext);
		usergroupmembersbll = new UserGroupMembersBll(mcontext);
		// initview must run before the adapter is created because it assigns lv, which the adapter
		// constructor and setAdapter use.
		initview();
		testdate();
		// The first adapter is bound to the in-memory data from testdate; database data is loaded
		// only once a tab is checked.
		adapter = new GroupMainAdapter(mcontext, groups, members, lv);
		lv.setAdapter(adapter);
	}
	/**
	 * Rebuilds both lists: first the groups of the given type, then each group's members fetched
	 * by its id. The members are appended in the same order, so index i of members matches index i
	 * of groups. If no groups come back, both lists stay empty.
	 */
	private void getdate(int type) 
	{
		members = new ArrayList<List<UserGroupMembersDomain>>();
		groups = usergroupbll.GetDataByDB(type);
		for (UserGroupDomain item : groups)
		{
			List<UserGroupMembersDomain> items = usergroupmembersbll.GetDataByDBWhereGroupId(5, item.getId());
			members.add(items);
		}
	}
	private void initview() 
	{
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		rb_left = (RadioButton) findViewById(R.id.group_main_rb_left);
		rb_right = (RadioButton) findViewById(R.id.group_main_rb_right);
		if(flag == 0)
		{
			rb_left.setText("部门");
			rb_right.setText("分组");
		}
		else
		{
			rb_left.setText("班级");
			rb_right.setText("教师");
		}
		btn_back.setOnClickListener(this);
		rb_left.setOnCheckedChangeListener(this);
		rb_right.setOnCheckedChangeListener(this);
		
		lv = (ExpandableListView) findViewById(R.id.group_main_lv);
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
			{
				// Looks the member up through the parallel lists; returning false leaves the click
				// unconsumed.
				Toast.makeText(mcontext, "点击了"+members.get(groupPosition).get(childPosition).getName(), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				// Returning true consumes the group click, so a group whose member list is missing
				// does not expand; returning false keeps the default expand and collapse
				// behaviour.
				if(members == null || members.get(groupPosition) == null)
				{
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Fills groups with three named groups and members with three lists of three named members
	 * each, in matching order; only the first list's members get head image URLs.
	 */
	private void testdate() 
	{
		groups = new ArrayList<UserGroupDomain>();
		UserGroupDomain item1 = new UserGroupDomain();
		item1.setName("111");
		UserGroupDomain item2 = new UserGroupDomain();
		item2.setName("222");
		UserGroupDomain item3 = new UserGroupDomain();
		item3.setName("333");
		groups.add(item1);
		groups.add(item2);
		groups.add(item3);
		
		members = new ArrayList<List<UserGroupMembersDomain>>();
		List<UserGroupMembersDomain> item11 = new ArrayList<UserGroupMembersDomain>();
		UserGroupMembersDomain md11 = new UserGroupMembersDomain();
		md11.setName("111-111");
		md11.setHeadurl("http://img1.imgtn.bdimg.com/it/u=3176667768,1161431363&fm=21&gp=0.jpg");
		UserGroupMembersDomain md12 = new UserGroupMembersDomain();
		md12.setName("111-222");
		md12.setHeadurl("http://img2.imgtn.bdimg.com/it/u=4121452684,3043645424&fm=21&gp=0.jpg");
		UserGroupMembersDomain md13 = new UserGroupMembersDomain();
		md13.setName("111-333");
		md13.setHeadurl("http://img4.imgtn.bdimg.com/it/u=705115385,3322141037&fm=21&gp=0.jpg");
		item11.add(md11);
		item11.add(md12);
		item11.add(md13);
		members.add(item11);
		
		List<UserGroupMembersDomain> item22 = new ArrayList<UserGroupMembersDomain>();
		UserGroupMembersDomain md21 = new UserGroupMembersDomain();
		md21.setName("222-111");
		UserGroupMembersDomain md22 = new UserGroupMembersDomain();
		md22.setName("222-222");
		UserGroupMembersDomain md23 = new UserGroupMembersDomain();
		md23.setName("222-333");
		item22.add(md21);
		item22.add(md22);
		item22.add(md23);
		members.add(item22);
		
		List<UserGroupMembersDomain> item33 = new ArrayList<UserGroupMembersDomain>();
		UserGroupMembersDomain md31 = new UserGroupMembersDomain();
		md31.setName("333-111");
		UserGroupMembersDomain md32 = new UserGroupMembersDomain();
		md32.setName("333-222");
		UserGroupMembersDomain md33 = new UserGroupMembersDomain();
		md33.setName("333-333");
		item33.add(md31);
		item33.add(md32);
		item33.add(md33);
		members.add(item33);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId()) 
		{
		case R.id.group_main_rb_left:
			// Skips the reload when a left-tab kind (1 or 3) is already shown, and ignores
			// unchecked events, so one tap loads only once. Example: with flag 1 and type 0,
			// checking the left tab sets type to 3 and calls getdate(3).
			if(type != 1 && type != 3 && isChecked)
			{
				if(flag == 0)
				{
					type = 1;
				}
				else
				{
					type = 3;
				}
				getdate(type);
				// A new adapter is built instead of updating the old one, because getdate replaced
				// both the groups and members list objects.
				adapter = new GroupMainAdapter(mcontext, groups, members, lv);
				lv.setAdapter(adapter);
			}
			break;
		case R.id.group_main_rb_right:
			// Same guard for the right-tab kinds (2 or 4); for example, flag 0 with type 1 moves
			// to type 2 and calls getdate(2).
			if(type != 2 && type != 4 && isChecked)
			{
				if(flag == 0)
				{
					type = 2;
				}
				else
				{
					type = 4;
				}
				getdate(type);
				adapter = new GroupMainAdapter(mcontext, groups, members, lv);
				lv.setAdapter(adapter);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(ClientGroupMainActivity.this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// BaiduStat.onResume here is paired with BaiduStat.onPause in onPause.
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		BaiduStat.onPause(this);
	}
}
