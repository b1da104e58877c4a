/*
 * Caches image bytes by path in ZHXY_IMAGES, without the per-user keying of the other tables.
 * Inserts never check for an existing path, so one path can hold several rows. deleteData removes
 * every row for a path, and getData returns one of them. Each call opens and closes its own
 * helper.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.ImagesDomain;

import java.util.ArrayList;

/**
 * 数据表dll
 */
public class ImagesDal {

	private Context context;
	private String TBL_NAME = "ZHXY_IMAGES";

	public ImagesDal(Context context) {
		this.context = context;
	}

	/**
	 * 添加图片
	 * 
	 * @param task
	 */
	public void addData(ImagesDomain task) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		ContentValues cv = new ContentValues();
		cv.put("imgpath", task.getImgPath());
		cv.put("imgdata", task.getImgdata());
		helper.insert(TBL_NAME, cv);
		helper.close();
	}

	/**
	 * 添加图片
	 * 
	 * @param iamges
	 */
	public void addData(ArrayList<ImagesDomain> iamges) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Each image is a separate insert through one shared helper, which is closed once after
		// the loop.
		for (int i = 0; i < iamges.size(); i++) {
			ImagesDomain image = iamges.get(i);
			ContentValues cv = new ContentValues();
			cv.put("imgpath", image.getImgPath());
			cv.put("imgdata", image.getImgdata());
			helper.insert(TBL_NAME, cv);
		}
		helper.close();
	}

	public void deleteData(String imgpath) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Removes every row with this path, including duplicates left by repeated addData calls.
		helper.delInfo(TBL_NAME, "imgpath=?", new String[] { imgpath });
		helper.close();

	}

	/**
	 * 通过图片路径，获取图片数据
	 * 
	 * @param imgpath
	 * @return
	 */
	public ImagesDomain getData(String imgpath) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor cursor = null;
		ImagesDomain image = null;
		try {
			cursor = helper.query(TBL_NAME, new String[] { "imgpath", "imgdata" },
					"imgpath=?", new String[] { imgpath }, null, null, null);
			// Each match overwrites image, so the last row the cursor returns wins. Null comes
			// back when nothing matches or the query throws.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImagesDomain item = new ImagesDomain();
					item.setImgPath(cursor.getString(cursor
							.getColumnIndex("imgpath")));
					byte[] imgdata = cursor.getBlob(cursor.getColumnIndex("imgdata"));
					item.setImgdata(imgdata);
					image = item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return image;
	}
}
