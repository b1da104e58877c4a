/*
 * Provides a search dialog: a non-blank query is sent as a trimmed string to the caller's Handler
 * with what=1, and then the dialog closes. A blank query shows a toast and keeps the dialog open.
 * Cancel just dismisses it.
 */
package com.dranovan.zhxydywxoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.zhxydywxoa.R;

public class PersonSearchDialog extends AlertDialog {
	private RelativeLayout rlyt_searchinfo;
	private RelativeLayout rlyt_search_cancel;
	/**
	 * The caller supplies this handler and reads the query from message.obj when what is 1.
	 */
	public Handler handlerSearch;
	Context context;
	private EditText edit_searchinfo;

	public PersonSearchDialog(Context context,Handler handlerSearch) {
		super(context,R.style.style_personseachdialog);
		this.context = context;
		this.handlerSearch=handlerSearch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_person_seach);
		initView();
	}

	private void initView() {
		rlyt_searchinfo = (RelativeLayout) findViewById(R.id.rlyt_searchinfo);
		rlyt_search_cancel = (RelativeLayout) findViewById(R.id.rlyt_search_cancel);
		edit_searchinfo = (EditText) findViewById(R.id.edit_searchinfo);

		setButtonClickListener();
	}

	/**
	 * Has no effect before onCreate, because the field is assigned only in initView. Focus is
	 * requested before showSoftInput so the keyboard targets this field.
	 */
	public void showKeyboard() {
		if (edit_searchinfo != null) {
			edit_searchinfo.setFocusable(true);
			edit_searchinfo.setFocusableInTouchMode(true);
			edit_searchinfo.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) edit_searchinfo
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edit_searchinfo, 0);
		}
	}

	private void setButtonClickListener() {
		rlyt_searchinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimming first means input of only spaces counts as empty.
				if(TextUtils.isEmpty(edit_searchinfo.getText().toString().trim())){
					Toast.makeText(context, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
				}else{
					Message message=new Message();
					message.what=1;//搜索
					message.obj=edit_searchinfo.getText().toString().trim();
					// The dialog is dismissed only after the message is queued, so the caller
					// receives the query even though the dialog closes.
					handlerSearch.sendMessage(message);
					dismiss();
				}
			}
		});
		rlyt_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
