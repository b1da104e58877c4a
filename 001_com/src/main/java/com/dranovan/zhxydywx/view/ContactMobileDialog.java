/*
 * Dialog listing up to three of a contact's phone numbers. Tapping one opens the dialer or an SMS
 * composer for that number and closes the dialog.
 */
package com.dranovan.zhxydywx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;

import java.util.ArrayList;

/**
 * 联系人有多个手机号时选择号码：optype 1 拨打电话，2 发送短信
 */
public class ContactMobileDialog extends AlertDialog {
	private Context context;
	/**
	 * Raw list; each element's toString is what is shown and used. Entries after the third are
	 * ignored.
	 */
	private ArrayList mobilelist;
	private int optype;

	public ContactMobileDialog(Context context, ArrayList mobilelist, int optype) {
		super(context, R.style.maindialog_app_menu);
		this.context = context;
		this.mobilelist = mobilelist;
		this.optype = optype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact_mobile);
		int[] rows = { R.id.llyt_mobile, R.id.llyt_mobile2, R.id.llyt_mobile3 };
		int[] texts = { R.id.tv_mobile, R.id.tv_mobile2, R.id.tv_mobile3 };
		// Rows map to list indexes 0 to 2. With two numbers, the first two rows show and the third
		// is hidden.
		for (int i = 0; i < rows.length; i++) {
			View row = findViewById(rows[i]);
			if (i < mobilelist.size()) {
				final String mobile = mobilelist.get(i).toString();
				((TextView) findViewById(texts[i])).setText(mobile);
				row.setVisibility(View.VISIBLE);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(mobile);
						dismiss();
					}
				});
			} else {
				row.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.llyt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void open(String mobile) {
		if (optype == 1) {
			// DIAL only fills in the dialer; the user still places the call. Any optype other than
			// 1 is treated as SMS.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
			context.startActivity(intent);
		} else {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + mobile));
			// An empty sms_body leaves the message text blank.
			it.putExtra("sms_body", "");
			context.startActivity(it);
		}
	}
}
