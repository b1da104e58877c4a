/*
 * onCreate builds the screen from the layout hooks, wires an inline adapter over mFiles and opens
 * the storage root. showFolder is the single place that reloads and sorts mFiles and refreshes the
 * path label, empty hint and list. mCurrent tracks the shown folder for backFolder, which either
 * moves to the parent folder or ends the activity. Subclasses change only getLayoutId and
 * getItemLayoutId, so both layouts must provide the same view ids.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses external storage: folders first, then files, each by name. Tapping a folder opens it,
 * the back folder icon or the Back key goes up; tapping a file returns RESULT_OK with its path in
 * the "file_chooser" extra.
 */
public class FileChooserActivity extends Activity {
	/**
	 * Extra key under which the chosen file's absolute path is returned.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * backFolder stops at this folder instead of going above it.
	 */
	private File mRoot;
	private File mCurrent;
	/**
	 * Shared by the adapter and the click handler; showFolder refills it in place, so the adapter
	 * keeps the same list object.
	 */
	private List<File> mFiles = new ArrayList<File>();
	private TextView tvPath;
	private TextView tvEmptyHint;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		tvPath = (TextView) findViewById(R.id.tvPath);
		tvEmptyHint = (TextView) findViewById(R.id.tvEmptyHint);
		findViewById(R.id.imgBackFolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backFolder();
			}
		});
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mFiles.size();
			}

			@Override
			public Object getItem(int position) {
				return mFiles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(FileChooserActivity.this).inflate(getItemLayoutId(), null);
				}
				File file = mFiles.get(position);
				((TextView) view.findViewById(R.id.tvFileName)).setText(file.getName());
				((ImageView) view.findViewById(R.id.imgFileIcon)).setImageResource(getIcon(file));
				return view;
			}
		};
		// Cast to AbsListView so the same code serves a grid or a list layout, as long as the view
		// has the gvFileChooser id.
		AbsListView list = (AbsListView) findViewById(R.id.gvFileChooser);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mFiles.get(position);
				// A folder is opened in place; a file ends the activity with its absolute path.
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					Intent data = new Intent();
					data.putExtra(EXTRA_FILE_CHOOSER, file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		mRoot = Environment.getExternalStorageDirectory();
		showFolder(mRoot);
	}

	protected int getLayoutId() {
		return R.layout.filechooser_show;
	}

	protected int getItemLayoutId() {
		return R.layout.filechooser_gridview_item;
	}

	private void showFolder(File folder) {
		mCurrent = folder;
		mFiles.clear();
		// listFiles returns null when the folder cannot be read, which leaves the list empty and
		// shows the hint.
		File[] files = folder.listFiles();
		if (files != null) {
			mFiles.addAll(Arrays.asList(files));
		}
		// Folders come before files, then names are compared ignoring case; for example, folder b,
		// file A.txt and folder a sort as a, b, A.txt.
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.isDirectory() != rhs.isDirectory()) {
					return lhs.isDirectory() ? -1 : 1;
				}
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		tvPath.setText(folder.getAbsolutePath());
		tvEmptyHint.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Goes up one folder; at the storage root it closes the chooser without a result.
	 */
	private void backFolder() {
		// Also ends when the folder has no parent, which covers a storage root of /.
		if (mCurrent == null || mCurrent.equals(mRoot) || mCurrent.getParentFile() == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			showFolder(mCurrent.getParentFile());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes up one folder, so from a subfolder it never closes the chooser
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFolder();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Picks the icon by lowercase extension, so Photo.JPG gets ic_picture; directories are checked
	 * first, so a folder named x.zip still gets the folder icon.
	 */
	private static int getIcon(File file) {
		if (file.isDirectory()) {
			return R.drawable.ic_folder;
		}
		String name = file.getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp")) {
			return R.drawable.ic_picture;
		}
		if (name.endsWith(".doc") || name.endsWith(".docx")) {
			return R.drawable.ic_word;
		}
		if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			return R.drawable.ic_excel;
		}
		if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
			return R.drawable.ic_ppt;
		}
		if (name.endsWith(".txt")) {
			return R.drawable.ic_txt;
		}
		if (name.endsWith(".rar") || name.endsWith(".zip")) {
			return R.drawable.ic_rar;
		}
		// The audio extensions .amr and .mp3 share this icon with .mp4, .3gp and .avi.
		if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".amr") || name.endsWith(".mp3")) {
			return R.drawable.ic_vido;
		}
		return R.drawable.ic_file_unknown;
	}
}
