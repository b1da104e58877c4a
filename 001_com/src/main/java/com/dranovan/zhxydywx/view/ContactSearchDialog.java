/*
 * Dialog that searches local contacts by name as the user types and opens the chosen contact's
 * profile. Each text change calls search, which queries ContactBll on the calling thread and binds
 * a fresh adapter. The item click reads the contacts field by position, so that field and the
 * adapter must always hold the same list. showKeyboard works only after the dialog has been shown.
 */
package com.dranovan.zhxydywx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.ClientContactProfileActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.ContactSearchAdapter;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.bll.ContactBll;

import java.util.ArrayList;

/**
 * 通讯录查找：按姓名查找本地联系人，点击打开联系人资料
 */
public class ContactSearchDialog extends AlertDialog {
	private Context context;
	private EditText edit_searchinfo;
	private ListView lv_contacts;
	/**
	 * Replaced, never modified, by each search; the click handler indexes into it.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	public ContactSearchDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact_seach);
		edit_searchinfo = (EditText) findViewById(R.id.edit_searchinfo);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		findViewById(R.id.rlyt_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		edit_searchinfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading and trailing spaces are trimmed, so a query of only spaces clears the
				// results.
				search(s.toString().trim());
			}
		});
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = contacts.get(position);
				Intent intent = new Intent(context, ClientContactProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", contact.getUserID());
				bundle.putString("name", contact.getName());
				bundle.putString("sign", contact.getSign());
				intent.putExtras(bundle);
				context.startActivity(intent);
				// Transition animations apply only when the dialog was opened with an Activity
				// context.
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				dismiss();
			}
		});
	}

	private void search(String name) {
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context.getApplicationContext();
		// Both params are read with toString, so they must be set before any search runs.
		String myuserid = dcAndroidContext.getParam("identityId").toString();
		String userType = dcAndroidContext.getParam("userType").toString();
		contacts = new ArrayList<Contact>();
		// An empty query shows an empty list rather than every contact, and a null result is also
		// shown as empty.
		if (name.length() > 0) {
			ArrayList<Contact> result = new ContactBll(context).getSearchContact(myuserid, name);
			if (result != null) {
				contacts = result;
			}
		}
		lv_contacts.setAdapter(new ContactSearchAdapter(context, R.layout.item_contact_search_list, contacts, userType));
	}

	/**
	 * 弹出软键盘(可在非界面线程调用)
	 */
	public void showKeyboard() {
		// The field is assigned in onCreate, so calling this before the dialog is first shown does
		// nothing.
		if (edit_searchinfo == null) {
			return;
		}
		// Posting runs the focus and keyboard request on the thread that owns the view.
		edit_searchinfo.post(new Runnable() {
			@Override
			public void run() {
				edit_searchinfo.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_searchinfo, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
