/*
 * Opens a small dialog-style window anchored at the top right that lists the user's classes from
 * MyClassBll, preceded by three fixed rows: 所有 (id "-1"), 教师 (id "1") and 家长 (id "5"). Tapping a
 * row posts what 7 with the row position to SsqMainActivity.handler and closes the window; a touch
 * outside the window also closes it.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.SsqMainClassChoiseAdapter;
import com.dranovan.zhxydywx.bll.MyClassBll;
import com.dranovan.zhxydywx.domain.MyClassDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面班级切换弹出菜单
 */
public class SsqMainChoiseClassActivity extends Activity {
	private Context context;
	private List<MyClassDomain> classlist;
	private ListView lv;
	private int myid;
	private String classCode;
	private MyClassBll classbll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ssq_choiseclass);
		context = SsqMainChoiseClassActivity.this;
		getWindowManager();
		// Keeps the window opaque with no background dim, offset 20 px from the right edge and by
		// the top layout height from the top, as set by the gravity below.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.alpha = 1.0f;
		p.dimAmount = 0;
		p.x = 20;
		int top = (int) getResources().getDimension(R.dimen.top_layout_height);
		p.y = top;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		// Throws NumberFormatException if the stored identityId is not an integer string.
		myid = Integer.parseInt(String.valueOf(((DcAndroidContext) context
				.getApplicationContext()).getParam("identityId")));
		classCode = this.getIntent().getStringExtra("classCode");
		classbll = new MyClassBll(context);
		classlist = classbll.getMyClass();
		if (classlist == null) {
			classlist = new ArrayList<MyClassDomain>();
		}
		MyClassDomain mmc = new MyClassDomain();
		mmc.setName("所有");
		mmc.setId("-1");
		// Inserting at 0, 1 and 2 in this order puts the three fixed rows first, so loaded classes
		// start at position 3.
		classlist.add(0, mmc);
		MyClassDomain tea = new MyClassDomain();
		tea.setName("教师");
		tea.setId("1");
		classlist.add(1, tea);
		MyClassDomain pa = new MyClassDomain();
		pa.setName("家长");
		pa.setId("5");
		classlist.add(2, pa);
		lv = (ListView) findViewById(R.id.dialog_ssq_choise_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
		    	msg.what = 7;
		    	// Sends the list position, not the class id, so the receiver must allow for the
		    	// three fixed rows.
		    	msg.getData().putInt("position", position);
		    	SsqMainActivity.handler.sendMessage(msg);
				finish();
			}
		});
		SsqMainClassChoiseAdapter acadapter = new SsqMainClassChoiseAdapter(
				context, classlist,classCode);
		lv.setAdapter(acadapter);
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press counts, so a drag that ends outside the window does not close it.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// A touch up to slop pixels past an edge still counts as inside, e.g. with slop 16 and
		// width 300, x 310 is inside and x 320 is outside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

}
