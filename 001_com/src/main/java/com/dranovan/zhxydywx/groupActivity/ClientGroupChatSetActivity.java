/*
 * Lets the user switch incoming messages on or off for each stored group chat, one row per group.
 * onCreate reads the group rows once with UserGroupBll and load() binds them to the list, or shows
 * the empty-state text instead. The click listener held in ocl is built only when there are rows
 * and is handed out through getocl(). Each click saves the flipped flag to the database first,
 * then updates the in-memory row and redraws the list. The activity registers with CompleteQuit on
 * create and unregisters on destroy.
 */
package com.dranovan.zhxydywx.groupActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.GroupChatSetAdapter;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.domain.UserGroupDomain;

import java.util.List;

public class ClientGroupChatSetActivity extends Activity {
    private GroupChatSetAdapter adapter;
    private RelativeLayout btn_back;
    private Context mcontext;
    private List<UserGroupDomain> items;
    private UserGroupBll usergroupbll;
    private ListView lv;
    private TextView tv;
    private View.OnClickListener ocl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SkinManager.getResource(this));
        CompleteQuit.getInstance().addActivity(this);

        mcontext = this;
        usergroupbll = new UserGroupBll(mcontext);

        // items is loaded once here; later toggles change this same list in place rather than
        // reloading it from the database.
        items = usergroupbll.GetDataByDB(5);

        load();
    }

    private void load() {
        lv = (ListView) findViewById(R.id.groupchat_lv);
        tv = (TextView) findViewById(R.id.groupchat_tv);
        btn_back = (RelativeLayout) findViewById(R.id.btnBack);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty result hides the list and shows the text view, and ocl then stays null.
        if (items != null && items.size() > 0) {

            adapter = new GroupChatSetAdapter(this, items, lv);
            lv.setAdapter(adapter);
            ocl = new View.OnClickListener() {
                public void onClick(View v) {
                    // The clicked view's tag must hold the row position as a decimal string, or
                    // parseInt throws.
                    int position_new = Integer.parseInt(v.getTag().toString());

                    UserGroupDomain groupdomain = items.get(position_new);
                    String setinfo = "0";// 0接受信息，1屏蔽信息
                    // Only "0" turns into "1"; any other stored value, "1" included, turns back
                    // into "0".
                    if (groupdomain.getSetInfo().equals("0")) {
                        setinfo = "1";
                    }

                    usergroupbll = new UserGroupBll(mcontext);
                    usergroupbll.updateSetInfo(groupdomain.getType(),
                            groupdomain.getId(), setinfo);

                    // The in-memory row changes only after updateSetInfo returns, so a throw from
                    // the database write leaves the list as it was.
                    groupdomain.setSetInfo(setinfo);
                    items.set(position_new, groupdomain);
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();

                }
            };
        } else {
            lv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 得到ocl
     */
    public View.OnClickListener getocl() {
        // Returns null when the activity loaded no groups, because ocl is only assigned in the
        // non-empty branch of load().
        return ocl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompleteQuit.getInstance().removeActivity(this);
    }
}
