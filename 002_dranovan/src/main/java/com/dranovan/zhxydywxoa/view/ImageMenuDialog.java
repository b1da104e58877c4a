/*
 * Builds a menu dialog with the LoginoutDialog_Menufoot style, in which each of its three radio
 * buttons simply dismisses the dialog.
 */
package com.dranovan.zhxydywxoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dranovan.zhxydywxoa.R;

public class ImageMenuDialog extends AlertDialog {
	private RadioButton rbtn_menu_tc;
	private RadioButton rbtn_menu_qh;
	private RadioButton rbtn_menu_qx;
	Context context;

	/**
	 * The context is kept in a field, and the style fixes the dialog's look.
	 */
	public ImageMenuDialog(Context context) {
		super(context,R.style.LoginoutDialog_Menufoot);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
	    setButtonClickListener();
	}
	
	/**
	 * All three listeners do the same thing and pass nothing back to the caller.
	 */
	private void setButtonClickListener(){
		rbtn_menu_tc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		rbtn_menu_qh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		rbtn_menu_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
