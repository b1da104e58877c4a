/*
 * Keeps FileChooserActivity's browsing and result unchanged and overrides only the two layout
 * hooks: SkinManager supplies the screen layout, and the rows use the list item layout.
 */
package com.dranovan.zhxydywxoa;

import com.dranovan.zhxydywxoa.util.SkinManager;

/**
 * The file source of the web page's file input: the same browser as FileChooserActivity, as a
 * list in the skin's layout.
 */
public class ClientNewFileChoiceActivity extends FileChooserActivity {

	@Override
	protected int getLayoutId() {
		return SkinManager.getResource(this);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.filechooser_listview_item;
	}
}
