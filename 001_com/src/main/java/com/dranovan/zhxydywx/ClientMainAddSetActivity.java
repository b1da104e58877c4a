/*
 * Shows a small menu window pinned to the top right of the screen, with one of three sets of rows
 * chosen by the integer "type" extra: the home rows, the group chat rows or the ssq rows. onCreate
 * places the window, reads the "groupid" and "type" extras, then calls load, which hides every row
 * and then shows and wires to onClick only the rows of the chosen set. onClick opens another
 * screen, copies or opens a URL, or asks for confirmation before leaving or dissolving a group.
 * That confirmation hands off to groupManage, which does the network call and then polls on a
 * worker thread. It reports back through handlerManage on the main thread, and a touch outside the
 * window closes the menu.
 */
package com.dranovan.zhxydywx;

import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DateField;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.groupActivity.ClientGroupChatSetActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupCreateActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupMemberActivity;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.XmppUtil;
import com.dranovan.zhxydywx.ssqActivity.SsqWebFxActivity;

/**
 * 首页顶部点击扩散
 */
public class ClientMainAddSetActivity extends Activity implements
		OnClickListener {
	/**
	 * Home and group chat rows. They are looked up in load and all start hidden.
	 */
	private LinearLayout linelayout_main_add_fqql, linelayout_main_add_tjpy, linelayout_main_add_bzyfk,
			linelayout_main_add_qcyck, linelayout_main_add_qxxsz, linelayout_main_add_jsq,
			linelayout_main_add_lkq;
	/**
	 * ssq rows, shown only when type is 3.
	 */
	private LinearLayout linelayout_main_ssq_fx, linelayout_main_ssq_fzlj,
			linelayout_main_ssq_llqdk;
	/**
	 * Any value other than 1, 2 or 3 leaves every row hidden, because load only reveals rows for
	 * these three.
	 */
	private int type = 1;//菜单类型 1-首页，2-群,3-随手圈
	/**
	 * Stays empty when the extra is missing. An empty id fails the "oproom" prefix test in load,
	 * so neither the dissolve row nor the leave row is shown.
	 */
	private String groupid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// The layout comes from SkinManager. Every findViewById in load therefore assumes that
		// this layout holds all ten row ids.
		setContentView(SkinManager.getResource(this));
		getWindowManager();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.alpha = 1.0f; // 设置透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		// With the RIGHT | TOP gravity set below, x and y are offsets from the right and top
		// edges, so the menu sits 20 px in from the right.
		p.x = 20;
		//是否需要调高度
		boolean flag = getIntent().getBooleanExtra("ischangeheight", false);
		int height;
		// Only skin 1, combined with the "ischangeheight" flag, uses the taller offset. Every
		// other case drops the menu by the standard top bar height.
		if (((Integer)((DcAndroidContext) getApplicationContext()).getParam("skinid")) == 1 && flag) {
			height = (int)getResources().getDimension(R.dimen.new_skin_top_dialogheight);
		} else {
			height = (int)getResources().getDimension(R.dimen.top_layout_height);
		}
		p.y = height;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		
		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower != null) {
			if (bundelBrower.containsKey("groupid")) {
				// A failed read leaves the default value in place.
				try {
					groupid = bundelBrower.getString("groupid");
				} catch (Exception ex) {
				}
			}
			if (bundelBrower.containsKey("type")) {
				try {
					type = bundelBrower.getInt("type");
				} catch (Exception ex) {
				}
			}
		}
		// Runs after the extras are read, because load depends on both type and groupid.
		load();
	}

	private void load() {
		linelayout_main_add_fqql = (LinearLayout) findViewById(R.id.linelayout_main_add_fqql);
		linelayout_main_add_tjpy = (LinearLayout) findViewById(R.id.linelayout_main_add_tjpy);
		linelayout_main_add_bzyfk = (LinearLayout) findViewById(R.id.linelayout_main_add_bzyfk);
		
		linelayout_main_add_qcyck = (LinearLayout) findViewById(R.id.linelayout_main_add_qcyck);
		linelayout_main_add_lkq = (LinearLayout) findViewById(R.id.linelayout_main_add_lkq);
		linelayout_main_add_jsq = (LinearLayout) findViewById(R.id.linelayout_main_add_jsq);
		linelayout_main_add_qxxsz= (LinearLayout) findViewById(R.id.linelayout_main_add_qxxsz);
		//隐藏群菜单
		linelayout_main_add_fqql.setVisibility(View.GONE);
		linelayout_main_add_tjpy.setVisibility(View.GONE);
		linelayout_main_add_bzyfk.setVisibility(View.GONE);
		linelayout_main_add_lkq.setVisibility(View.GONE);
		linelayout_main_add_qcyck.setVisibility(View.GONE);
		linelayout_main_add_jsq.setVisibility(View.GONE);
		linelayout_main_add_qxxsz.setVisibility(View.GONE);
		//隐藏随手圈菜单
		linelayout_main_ssq_fx = (LinearLayout) findViewById(R.id.linelayout_main_ssq_fx);
		linelayout_main_ssq_fzlj = (LinearLayout) findViewById(R.id.linelayout_main_ssq_fzlj);
		linelayout_main_ssq_llqdk = (LinearLayout) findViewById(R.id.linelayout_main_ssq_llqdk);
		linelayout_main_ssq_fx.setVisibility(View.GONE);
		linelayout_main_ssq_fzlj.setVisibility(View.GONE);
		linelayout_main_ssq_llqdk.setVisibility(View.GONE);
		//加载首页菜单绑定事件
		if(type==1 )
		{
			linelayout_main_add_fqql.setVisibility(View.VISIBLE);
			linelayout_main_add_tjpy.setVisibility(View.VISIBLE);
			linelayout_main_add_bzyfk.setVisibility(View.VISIBLE);
			
			linelayout_main_add_fqql.setOnClickListener(this);
			linelayout_main_add_tjpy.setOnClickListener(this);
			linelayout_main_add_bzyfk.setOnClickListener(this);
			
			
		}
		//加载群聊天界面菜单绑定事件
		if(type==2)
		{
			linelayout_main_add_qcyck.setVisibility(View.VISIBLE);
			linelayout_main_add_qxxsz.setVisibility(View.VISIBLE);
			try
			{
				// An id such as "oproom-42-x" is split on "-". If part [1] ("42") equals the
				// user's identityId, the dissolve row shows; otherwise the leave row shows. If the
				// id has no "-", the split throws and the catch leaves both rows hidden.
				if(groupid.indexOf("oproom")==0)
				{
					String uid=((DcAndroidContext) getApplicationContext()).getParam("identityId").toString();
					if(groupid.split("-")[1].equals(uid))
					{
						linelayout_main_add_jsq.setVisibility(View.VISIBLE);
						
					}
					else
					{
						linelayout_main_add_lkq.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception ex)
			{}
			
			// Listeners are set on the dissolve and leave rows even when a row stays hidden. A
			// GONE view receives no clicks, so this is harmless.
			linelayout_main_add_qcyck.setOnClickListener(this);
			linelayout_main_add_jsq.setOnClickListener(this);
			linelayout_main_add_lkq.setOnClickListener(this);
			linelayout_main_add_qxxsz.setOnClickListener(this);
		}
		//加载随手圈
		if(type==3)
		{
			linelayout_main_ssq_fx.setVisibility(View.VISIBLE);
			linelayout_main_ssq_fzlj.setVisibility(View.VISIBLE);
			linelayout_main_ssq_llqdk.setVisibility(View.VISIBLE);
			
			linelayout_main_ssq_fx.setOnClickListener(this);
			linelayout_main_ssq_fzlj.setOnClickListener(this);
			linelayout_main_ssq_llqdk.setOnClickListener(this);
		}
		
	}

	/**
	 * Every branch except leave and dissolve closes the menu right away. Those two keep it open
	 * until handlerManage reports success.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		    // 发起群聊
			case R.id.linelayout_main_add_fqql:
				Intent intent1 = new Intent();
				intent1.setClass(ClientMainAddSetActivity.this,
						ClientGroupCreateActivity.class);
				startActivity(intent1);
				this.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				finish();
				break;
			// 添加朋友处理
			case R.id.linelayout_main_add_tjpy:
				// The add-contact screen is started with an empty bundle.
				Intent intent = new Intent();
		
				Bundle Bundel = new Bundle();

				intent.putExtras(Bundel);

				intent.setClass(ClientMainAddSetActivity.this,
						ClientContactAddActivity.class);
				startActivity(intent);

				this.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				finish();
				break;
				// 帮助与反馈
			case R.id.linelayout_main_add_bzyfk:
				Toast.makeText(this, "敬请期待...", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 群成员邀请检查处理
			case R.id.linelayout_main_add_qcyck:
				// 获取当前用户identityId
				DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
				String uid = dcAndroidContext.getParam("identityId").toString();
				UserGroupMembersBll usergroupbll=new UserGroupMembersBll(this);
				// Looks up the group's latest member record and checks whether its createtime is
				// less than an hour old. For example, with a createtime of 10:00 and a current
				// time of 10:30, 11:00 is later than now, so no request is sent and "load" is "1".
				// At 11:05, or when there is no record, the IQ is sent and "load" is "0".
				UserGroupMembersDomain groupmemberdomain=usergroupbll.getTop1MemberByGroupid(5, groupid);
				boolean isget=true;
				if(groupmemberdomain!=null){
					Date lastdate = DcDateUtils.toDate(groupmemberdomain.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
					Long minutes = DcDateUtils.add(lastdate, DateField.HOUR, 1).getTime();
					Long now = DcDateUtils.now().getTime();
					if(minutes>now){
						isget=false;
						}
					}
				Intent intent2 = new Intent();
				Bundle BundelForbrower = new Bundle();
				intent2.setClass(ClientMainAddSetActivity.this,ClientGroupMemberActivity.class);
				if(isget){
					BundelForbrower.putString("load","0");
					 try{
		                // If sending fails, the stack trace is printed and the member screen still
		                // opens with "load" set to "0".
		                XmppUtil.sendGroupMemberIQ(XmppConnectionManager.getInstance().getConnection(), groupid, uid);
						   }catch(Exception ex){
							   ex.printStackTrace();
						   }
					}else{
						BundelForbrower.putString("load","1");
					}
					UserGroupBll groupbll=new UserGroupBll(this);
					// The group name is looked up locally and passed to the member screen together
					// with the id.
					String groupname = groupbll.getNameByTypeAndId(5,
							String.valueOf(groupid));
					BundelForbrower.putString("groupid",groupid);
					BundelForbrower.putString("groupname",groupname);
					intent2.putExtras(BundelForbrower);
					startActivity(intent2);

					this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				finish();
				break;
			// Opens the group chat settings screen with no extras.
			case R.id.linelayout_main_add_qxxsz:
				Intent in = new Intent(ClientMainAddSetActivity.this,
						ClientGroupChatSetActivity.class);
				startActivity(in);
				finish();
				break;
			case R.id.linelayout_main_add_lkq:
				try {
					// On confirm, a progress dialog is shown and groupManage is started with type
					// 2. The negative button only closes the dialog.
					new AlertDialog.Builder(this)
							.setTitle("退出群")
							.setMessage("您确认要退出群吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ProgressDialogUtil.show(
											ClientMainAddSetActivity.this,
											"正在处理中,请稍候...", false);
									groupManage(ClientMainAddSetActivity.this, 2,groupid);// 退出群
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
											int which) {
									
								}
							}).create().show();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.linelayout_main_add_jsq:
				try {
					// Same flow as leaving, but it calls groupManage with type 1. The menu stays
					// open until the handler finishes it.
					new AlertDialog.Builder(this)
							.setTitle("解散群")
							.setMessage("您确认要解散群吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									ProgressDialogUtil.show(
											ClientMainAddSetActivity.this,
											"正在处理中,请稍候...", false);
									groupManage(ClientMainAddSetActivity.this, 1, groupid);// 解散群
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).create().show();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
				//随手圈分享
			   case R.id.linelayout_main_ssq_fx:
				   // Sharing needs the "ssqid" extra, which is passed on as "id". Without it, the
				   // menu just closes.
				   Bundle bundelBrower = this.getIntent().getExtras();
				if (bundelBrower != null) {
					if (bundelBrower.containsKey("ssqid")) {
						Intent intent6 = new Intent();
						Bundle Bundel6 = new Bundle();
						Bundel6.putString("id", bundelBrower.getString("ssqid"));
						intent6.putExtras(Bundel6);
						intent6.setClass(ClientMainAddSetActivity.this,
								SsqWebFxActivity.class);
						startActivity(intent6);
						this.overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}
				}
				finish();
				break;
				//随手圈复制链接
				case R.id.linelayout_main_ssq_fzlj:
					bundelBrower = this.getIntent().getExtras();
					if (bundelBrower != null) {
						if (bundelBrower.containsKey("ssqweburl")) {
							// Copies the "ssqweburl" extra as plain text. The toast appears only
							// when the extra exists.
							ClipboardManager copy = (ClipboardManager) ClientMainAddSetActivity.this.getSystemService(ClientMainAddSetActivity.this.CLIPBOARD_SERVICE);  			
							copy.setText(bundelBrower.getString("ssqweburl"));  
							Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
						}
					}
				 finish();
				 break;
				//随手圈 浏览器打开
			    case R.id.linelayout_main_ssq_llqdk:
			    	bundelBrower = this.getIntent().getExtras();
					if (bundelBrower != null) {
						if (bundelBrower.containsKey("ssqweburl")) {
							// Hands the URL to whatever app handles ACTION_VIEW for it. This case
							// has no break of its own and falls through to default, which only
							// breaks.
							Uri uri = Uri.parse(bundelBrower.getString("ssqweburl"));
							Intent intent_uri = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent_uri);
						}
					}
					finish();
			default:
				break;
		}
	}

	/**
	 * 群聊管理
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            1-解散群 2-退出群
	 * @param groupid
	 *            群id
	 */
	private void groupManage(final Activity context, final int type,
			final String groupid) {
		// The message starts with arg1 0, which the handler treats as failure. After the XMPP
		// call, the loop checks the local store up to five times, one second apart, for the
		// group's name. An empty name counts as removed: runcount jumps to 10, so the loop ends
		// after that pass's sleep. For example, if the name is gone on the second check, arg1
		// becomes type after about two seconds. If it is never empty, arg1 stays 0 after five
		// seconds.
		Thread thread = new Thread() {
			public void run() {
				// 用来存放返回信息
				Message message = handlerManage.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {

					// This type is the parameter, not the field, and it selects the XMPP call: 1
					// dissolves the room and 2 leaves it.
					if (type == 1) {
						// 解散群
						XmppUtil.destroyMultiRoom(XmppConnectionManager
								.getInstance().getConnection(), groupid);
					}
					if (type == 2) {
						// 退出群
						XmppUtil.leaveMultiRoom(XmppConnectionManager
								.getInstance().getConnection(), groupid);

					}
					UserGroupBll usergroupbll = new UserGroupBll(
							ClientMainAddSetActivity.this);
					int runcount = 0;
					boolean isdel=false;
					while (runcount < 5) {
						String name= usergroupbll.getNameByTypeAndId(5, groupid);//判断本地是否有此群号
						if(name.equals("")){
							isdel=true;
							runcount=10;						
							}
						runcount++;
						Thread.sleep(1000);
					}
					if(isdel){
						message.obj = groupid;
						message.arg1 = type;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try block, so an exception still reaches the handler with arg1 0
				// and the progress dialog gets dismissed.
				handlerManage.sendMessage(message);
			}
		};
		thread.start();
	}
	
	//点击空白的地方退出效果
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press that goes down outside the window closes the menu. Touches inside pass on
		// unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(ClientMainAddSetActivity.this, event))
			finish();
		return super.onTouchEvent(event);
	}
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Coordinates are relative to the window. With a slop of 8 and a decor width of 300, x =
		// -10 counts as outside, while x = 305 is still inside.
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}	
	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread and can show
	 * toasts and finish the activity.
	 */
	final Handler handlerManage = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	try
        	{
	       	    // Dismissed before the result is checked, so the dialog closes whatever the
	       	    // outcome. On arg1 0 the menu stays open after the failure toast; on 1 or 2 it
	       	    // closes.
	       	    ProgressDialogUtil.dismiss();
	       	    if(msg.arg1 == 0)
	       	    {
	       	    	Toast.makeText(ClientMainAddSetActivity.this,"操作失败,请稍候重试!",Toast.LENGTH_SHORT).show();
	       	    }
	       	    if(msg.arg1 == 1)//解散群
	       	    {
	       	    	Toast.makeText(ClientMainAddSetActivity.this,"已解散群组",Toast.LENGTH_SHORT).show();
	       	    	finish();
	       	    }
	       	    if(msg.arg1 == 2)//退出群
	       	    {
	       	    	Toast.makeText(ClientMainAddSetActivity.this,"已退出群组",Toast.LENGTH_SHORT).show();
		       	 	finish();
	       	    }
        	}catch(Exception ex)
        	{}
       }
    };
}
