/*
 * Uploads photos to a personal or class album and lists class albums. doSavePhotos picks the
 * target by comparing orgCode with strCode: equal means the personal endpoint with
 * psPersonAlbumDomain fields, otherwise the class endpoint with psClassAlbumDomain fields. Each
 * image is recompressed, rotated by its EXIF angle and written as a temporary JPEG under
 * ApplicationGlobal.IMGPATH before upload. Those files are deleted afterwards whether or not the
 * upload worked. getPhotosList returns one map per class album.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dranovan.zhxydywx.base.ImageUtil;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.consts.ApplicationGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:相册BLL
 */
public class PhotosBLL {

	/**
	 * Returns the trimmed server reply, or "" if any step before it throws. orgCode must be
	 * non-null, since equals is called on it.
	 */
	public String doSavePhotos(String access_token, String orgCode,
			String id, String name, String descriptions,
			ArrayList<String> filestr, String strCode) {
		String response = "";
		HashMap<String, String> params = new HashMap<String, String>();
		if (orgCode.equals(strCode)) {
			params.put("access_token", access_token);
			params.put("descriptions", descriptions);
			params.put("psPersonAlbumDomain.id", id);
		} else {
			params.put("access_token", access_token);
			params.put("psClassAlbumDomain.orgcode", orgCode);
			params.put("descriptions", descriptions);
			params.put("psClassAlbumDomain.id", id);
			params.put("psClassAlbumDomain.name", name);
		}

		// Records each temporary path as it is written, so cleanup can delete the files even when
		// a later image or the upload fails.
		ArrayList alistPath = new ArrayList();
		try {
			FormFile[] files = new FormFile[filestr.size()];
			for (int i = 0; i < filestr.size(); i++) {
				Bitmap bitmap = ImageUtil.compressImageFromFile(filestr
						.get(i));
				// A non-zero EXIF angle rotates the bitmap before it is compressed to bytes.
				int jiaodu = ImageUtil.getExifOrientation(filestr.get(i));
				if (jiaodu != 0) {
					bitmap = ImageUtil.rotateBitmap(bitmap, jiaodu);
				}
				byte[] buffer = ImageUtil.getStrByCompressImage(bitmap, 300);
				// Each temporary file is named from the current time string.
				String strPath = ApplicationGlobal.IMGPATH
						+ DcDateUtils.getCurrentTimeAsString() + ".jpg";
				ImageUtil.saveImageFile(buffer, strPath);
				// The bitmap is recycled once its bytes are on disk, because only the file is
				// uploaded.
				bitmap.recycle();
				File file = new File(strPath);
				FormFile formfile = new FormFile(file.getName(), file, "file",
						"application/octet-stream");
				files[i] = formfile;
				alistPath.add(strPath);
			}

			if (orgCode.equals(strCode)) {
				response = (SocketHttpRequester
						.postFile(
								"http://www.campus-oa.example/zhxy-oa-mobile/client/psPersonPhoto/save?access_token="
										+ access_token, params, files)).trim();
			} else {
				response = (SocketHttpRequester
						.postFile(
								"http://www.campus-oa.example/zhxy-oa-mobile/client/oaClassPhoto/save?access_token="
										+ access_token, params, files)).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleanup runs after the upload attempt on both paths; errors while deleting are ignored.
		try {
			for (int i = 0; i < alistPath.size(); i++) {
				File file = new File(alistPath.get(i).toString());
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Posts the token and orgCode and maps each array element to ItemID, ItemName and
	 * ItemCreateTime, using "" for null fields. On any exception it returns whatever was collected
	 * so far, possibly an empty list, never null.
	 */
	public ArrayList<HashMap<String, Object>> getPhotosList(
			String access_token, String orgCode) {
		ArrayList<HashMap<String, Object>> photoList = new ArrayList<HashMap<String, Object>>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("orgCode", orgCode);

			byte[] by = SocketHttpRequester
					.post("http://www.campus-oa.example/zhxy-oa-mobile/client/oaClassAlbum/doselectAlbum",
							params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray
							.getString(i));
					HashMap<String, Object> map = new HashMap<String, Object>();
					String strName = "";
					if (!object.isNull("name"))
						strName = object.getString("name");
					String strID = "";
					if (!object.isNull("id"))
						strID = object.getString("id");
					String strCreateTime = "";
					if (!object.isNull("createTime"))
						strCreateTime = object.getString("createTime");

					map.put("ItemID", strID);
					map.put("ItemName", strName);
					map.put("ItemCreateTime", strCreateTime);
					photoList.add(map);
				}

			}

		} catch (Exception e) {
		}
		return photoList;
	}
}
