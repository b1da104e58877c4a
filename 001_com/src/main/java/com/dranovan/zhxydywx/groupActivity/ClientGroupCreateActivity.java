/*
 * Screen for creating a group chat: it lists the user's contacts with an A–Z side index, collects
 * a group name and the selected members, and creates the group. bindDBData fills the adapter from
 * the local contact table and keeps the cursor open for the AlphabetIndexer. The static mhandler
 * refreshes the submit button's count, and onClick checks the input before createGroup starts a
 * worker thread. That thread creates an XMPP multi-user room, waits for the group row to appear in
 * the local database, stores the member list, and always reports back through handlerCreate.
 * handlerCreate then either shows an error or opens the new group's chat and closes this screen.
 */
package com.dranovan.zhxydywx.groupActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.ClientMessage_GroupChatActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.GroupCreateAdapter;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.dbdal.ContactDal;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ClientGroupCreateActivity extends Activity implements View.OnClickListener {

    private Context mcontext;
    private String myuserid, userType;
    private LinearLayout listlinear;
    private ListView lv;
    private GroupCreateAdapter adapter;
    private Button btn_submit, alphabetButton;
    private RelativeLayout btn_back;
    private EditText et;
    private List<Contact> list;
    private List<Contact> choise;
    /**
     * Replaced in load() by the value ContactDal.addDefData returns, then passed unchanged to the
     * adapter.
     */
    private int loadcount = 3;
    private int loadStatus = 1;
    /**
     * 28 characters, one per side-index segment; the touch handler's 1/28 step and its clamp to 27
     * depend on this length.
     */
    private String alphabet = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private int lastFirstVisibleItem = -1;// 上一个第一个可见item
    private RelativeLayout sectionToastLayout;// 索引字母提示框布局
    private TextView sectionToastText;// 索引字母提示框内容
    private String TBL_NAME = "ZHXY_CONTACT";
    /**
     * Maps each group key to the list position of its first contact, stored as a string; it is
     * rebuilt on every bindDBData call.
     */
    private HashMap mapindex = new HashMap();//索引
    /**
     * Number of contact rows loaded by the last bindDBData; the "#" fallback jumps to index - 1.
     */
    private int index = 0;
    private AlphabetIndexer indexer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompleteQuit.getInstance().addActivity(this);
        setContentView(SkinManager.getResource(this));
        mcontext = this;
        DcAndroidContext dcAndroidContext = (DcAndroidContext) this.getApplication();
        myuserid = dcAndroidContext.getParam("identityId").toString();

        userType = dcAndroidContext.getParam("userType").toString();

        // The handler is kept in a public static field so other code can post to it; for what == 0
        // it shows the adapter's current selection count on the submit button, with no count when
        // nothing is selected.
        mhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int choisesize = adapter.getchoisesize();
                        if (choisesize == 0) {
                            btn_submit.setText("确定");
                        } else {
                            btn_submit.setText("确定(" + choisesize + ")");
                        }
                        break;
                }

            }

        };
        load();

    }

    private void load() {
        btn_back = (RelativeLayout) findViewById(R.id.btnBack);
        btn_submit = (Button) findViewById(R.id.creategroup_btn);
        et = (EditText) findViewById(R.id.creategroup_tv);
        listlinear = (LinearLayout) findViewById(R.id.creategroup_include);
        lv = (ListView) listlinear.findViewById(R.id.lv_contacts);
        alphabetButton = (Button) listlinear.findViewById(R.id.btn_alphabet);
        sectionToastLayout = (RelativeLayout) listlinear.findViewById(R.id.rlyt_section_toast);
        sectionToastText = (TextView) listlinear.findViewById(R.id.tv_section_toast);

        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        ContactDal dalContact = new ContactDal(mcontext);
        // Must run before bindDBData, which passes loadcount to the adapter.
        loadcount = dalContact.addDefData();

        // Returning false hides the keyboard without consuming the touch, so the list still
        // scrolls and takes clicks.
        lv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputView();
                return false;
            }
        });

        setAlpabetListener();
        bindDBData();
    }

    private void bindDBData() {
        list = new ArrayList<Contact>();
        ClientSQLiteOpenHelper h = new ClientSQLiteOpenHelper(mcontext);

        // Keeps shared rows (myuserid '0') and the current user's rows, drops relationship values
        // -1 and 4, groups by userid so each contact appears once, and sorts by sortnum.
        Cursor cursor = h.query(TBL_NAME, new String[]{
                        "myuserid", "userid", "name", "groupkey",
                        "sortnum", "head", "headurl", "downflag",
                        "type", "sign", "relationshop"},
                "(myuserid='0' or myuserid=? ) and relationshop<>'-1'  and relationshop<>'4'", new String[]{myuserid},
                "userid", null, " sortnum asc");


        try {
            index = 0;
            mapindex = new HashMap();
            // An empty result leaves list empty and mapindex empty, and the adapter is still
            // created.
            if (cursor.moveToFirst()) {
                do {
                    Contact item = new Contact();
                    item.setGroupKey(cursor.getString(cursor.getColumnIndex("groupkey")));
                    item.setHead(cursor.getBlob(cursor.getColumnIndex("head")));
                    item.setHeadUrl(cursor.getString(cursor.getColumnIndex("headurl")));
                    item.setDownFlag(cursor.getString(cursor.getColumnIndex("downflag")));
                    item.setMyUserID(cursor.getString(cursor.getColumnIndex("myuserid")));
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setSortNum(cursor.getInt(cursor.getColumnIndex("sortnum")));
                    item.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
                    item.setType(cursor.getString(cursor.getColumnIndex("type")));
                    item.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                    item.setRelationshop(cursor.getString(cursor.getColumnIndex("relationshop")));
                    list.add(item);
                    // Only the first row of each group key is recorded; with keys A, A, B the map
                    // becomes A→"0", B→"2".
                    if (!mapindex.containsKey(cursor.getString(cursor.getColumnIndex("groupkey")))) {
                        mapindex.put(cursor.getString(cursor.getColumnIndex("groupkey")), String.valueOf(index));
                    }
                    index++;
                } while (cursor.moveToNext());
            }
        } catch ( Exception ex) {
            System.out.println(ex.getMessage());
        }
        adapter = new GroupCreateAdapter(mcontext, R.layout.item_creategroup, list, lv, mapindex,
                loadcount, loadStatus);
        // The cursor is not closed here, because the activity manages it and AlphabetIndexer reads
        // from it later; column 3 in the projection is groupkey.
        startManagingCursor(cursor);
        indexer = new AlphabetIndexer(cursor, 3, alphabet);
        adapter.setIndexer(indexer);
        lv.setAdapter(adapter);
    }

    //设置字母索引触摸监听
    private void setAlpabetListener() {
        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputView();
                float alphabetHeight = alphabetButton.getHeight();
                float y = event.getY();
                float ySection = (float) 1/28;// 索引字母分28段
                // Maps the touch height to one of 28 equal bands; with a 560 px button and y =
                // 100, (100/560)/(1/28) = 5, which selects 'E'.
                int sectionPosition = (int) ((y / alphabetHeight) / ySection);
                // A finger dragged above or below the button gives a band outside 0–27, so it is
                // clamped to keep charAt and the indexer in range.
                if (sectionPosition < 0) {
                    sectionPosition = 0;
                } else if (sectionPosition > 27) {
                    sectionPosition = 27;
                }
                String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
                int position = indexer.getPositionForSection(sectionPosition);
                // "#" jumps to the first row with key "#" if there is one, otherwise to the last
                // loaded row; with no rows it keeps the indexer's position.
                if (sectionLetter.equals("#")) {
                    Object sectionObjcet = mapindex.get("#");
                    if (sectionObjcet != null) {
                        int sectionValues = Integer.parseInt(sectionObjcet.toString());
                        position = sectionValues;
                    } else if (index > 0) {
                        position = index - 1;
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alphabetButton.setBackgroundResource(R.drawable.a_z_click);//更换a-Z索引背景图片
                        sectionToastLayout.setVisibility(View.VISIBLE);
                        sectionToastText.setText(sectionLetter);
                        lv.setSelection(position);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        sectionToastText.setText(sectionLetter);
                        lv.setSelection(position);
                        break;
                    // Any other action, such as lift or cancel, restores the idle background and
                    // hides the letter popup.
                    default:
                        alphabetButton.setBackgroundResource(R.drawable.a_z);
                        sectionToastLayout.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes every touch so the button keeps getting the move events
                // of a drag.
                return true;
            }
        });
    }

    /**
     * Runs on the main thread after the worker in createGroup finishes; arg1 0 means failure, and
     * otherwise obj holds the new group id.
     */
    final Handler handlerCreate = new Handler() {
        public void handleMessage(Message msg) {
            try {
                ProgressDialogUtil.dismiss();
                if (msg.arg1 == 0) {
                    Toast.makeText(ClientGroupCreateActivity.this, "创建失败，请返回稍候尝试！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ClientGroupCreateActivity.this, "创建成功！", Toast.LENGTH_SHORT).show();
                    // The group name is read again from the text field at this point, not taken
                    // from the message.
                    String groupname = et.getText().toString();
                    Intent in = new Intent();
                    in.setClass(ClientGroupCreateActivity.this, ClientMessage_GroupChatActivity.class);
                    Bundle BundelForbrower = new Bundle();// 创建Bundle对象
                    BundelForbrower.putString("groupid", msg.obj.toString());
                    BundelForbrower.putString("groupname", groupname.toString());
                    in.putExtras(BundelForbrower); // 把Bundle对象作为参数
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    public static Handler mhandler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.creategroup_btn:
                String myid = ((DcAndroidContext) getApplicationContext()).getParam("identityId").toString();
                choise = adapter.getchoise();
                // Group creation needs at least one selected contact and a non-empty name; either
                // failed check shows a toast and leaves before the progress dialog is shown.
                if (choise.size() < 1) {
                    Toast.makeText(this, "请选择至少一个好友！", Toast.LENGTH_SHORT).show();
                    break;
                }
                String groupname = et.getText().toString();
                if (groupname.equals("")) {
                    Toast.makeText(this, "请输入群组名称！", Toast.LENGTH_SHORT).show();
                    break;
                }

                ProgressDialogUtil.show(this, "正在创建中,请稍候...",false);
                // The progress dialog shown above is dismissed only by handlerCreate, which the
                // worker thread always messages when it finishes.
                createGroup(this, myid, groupname);
                break;

            default:
                break;
        }
    }

    private void createGroup(final Activity context, final String myid,
                             final String groupname) {
        Thread thread = new Thread() {
            public void run() {
                // Defaults mean failure, so an exception, or a group row that never appears, still
                // reports arg1 0 to the handler.
                Message message = handlerCreate.obtainMessage();
                message.arg1 = 0;
                message.obj = "";
                try {
                    //添加到数据库
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");// 设置日期格式
                    df.setLenient(false);
                    String stradddate = df.format(Calendar.getInstance()
                            .getTime());
                    UUID uid = UUID.randomUUID();
                    // Builds a unique room id from the creator id and a UUID without hyphens; for
                    // creator 1001 this is "oproom-1001-" followed by 32 hex digits.
                    String groupid = "oproom-" + myid + "-"
                            + uid.toString().replace("-", "");
                    List<String> list = new ArrayList<String>();
                    List<UserGroupMembersDomain> usergroupmembers = new ArrayList<UserGroupMembersDomain>();
                    int orderid = 1;
                    for (int i = 0; i < choise.size(); i++) {
                        // The creator is skipped here and added later with order 0, so invited
                        // members are numbered from 1 in selection order.
                        if (!choise.get(i).getUserID().equals(myid)) {
                            list.add(choise.get(i).getUserID() + "@"
                                    + "im.chathost.example");
                            UserGroupMembersDomain gdomain = new UserGroupMembersDomain();
                            gdomain.setName(choise.get(i).getName());
                            gdomain.setHeadurl(choise.get(i).getHeadUrl());
                            // A user id that is not a whole number makes parseInt throw, which
                            // jumps to the catch and reports failure.
                            gdomain.setId(Integer.parseInt(choise.get(i)
                                    .getUserID()));
                            gdomain.setCreatetime(stradddate);
                            gdomain.setOrderid(orderid);
                            gdomain.setType(5);
                            gdomain.setGroupid(groupid);
                            usergroupmembers.add(gdomain);
                            orderid++;
                        }
                    }

                    // Invites every selected member's JID to a new multi-user room named with the
                    // entered group name.
                    XmppUtil.creatMultiRoom(
                            XmppConnectionManager.getInstance().getConnection(),
                            list, groupid, groupname, myid);

                    //等待群组写入DB，最多约5秒
                    UserGroupBll usergroupBll = new UserGroupBll(ClientGroupCreateActivity.this);
                    int runcount = 0;
                    boolean isadd = false;
                    // This thread never writes the group row itself; it checks up to five times,
                    // one second apart, for a non-empty name for type 5 and this id. On success
                    // runcount jumps to 10 so the loop ends, after one more one-second sleep.
                    while (runcount < 5) {
                        String c = usergroupBll
                                .getNameByTypeAndId(5, groupid);
                        if (!c.equals("")) {
                            isadd = true;
                            runcount = 10;
                        }
                        runcount++;
                        Thread.sleep(1000);
                    }
                    // If the group row never appears, no members are stored and the handler gets
                    // the default failure message.
                    if (isadd) {
                        MyInfoBll mybll = new MyInfoBll(context);
                        MyInfoDomain mydomain = mybll.getInfoByDB();
                        DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplicationContext());
                        // The creator's own entry uses the name from the application parameters
                        // and the icon URL from the stored profile.
                        UserGroupMembersDomain gdomain = new UserGroupMembersDomain();
                        gdomain.setName(dcAndroidContext.getParam("name")
                                .toString());
                        gdomain.setHeadurl(mydomain.getIconurl());
                        gdomain.setId(Integer.parseInt(myid));
                        gdomain.setCreatetime(stradddate);
                        gdomain.setOrderid(0);
                        gdomain.setType(5);
                        gdomain.setGroupid(groupid);
                        usergroupmembers.add(gdomain);

                        UserGroupMembersBll usergroupbll = new UserGroupMembersBll(
                                context);
                        // The member list is written only after the group row exists, so the
                        // creator and all invitees are stored together.
                        usergroupbll.addGroupMemberData(usergroupmembers,
                                stradddate, groupid);
                        message.obj = groupid;
                        message.arg1 = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether the work succeeded, timed out, or threw, so the handler always
                // dismisses the progress dialog.
                handlerCreate.sendMessage(message);
            }
        };

        thread.start();

    }

    public void hideSoftInputView() {//点击别处隐藏键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skips hiding when the window's soft input mode is set to hidden, and needs a focused
        // view to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate so CompleteQuit does not keep a destroyed
        // screen.
        CompleteQuit.getInstance().removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaiduStat.onResume here and onPause below are called as a pair for each visible period
        // of the screen.
        BaiduStat.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduStat.onPause(this);
    }
}
