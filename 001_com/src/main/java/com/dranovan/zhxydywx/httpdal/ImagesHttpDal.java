/*
 * Downloads an image's bytes through HttpDownloader and wraps them, together with their path, in
 * an ImagesDomain. A null download or any exception yields null instead of a partly filled object.
 */
package com.dranovan.zhxydywx.httpdal;

import com.dranovan.android.base.http.HttpDownloader;
import com.dranovan.zhxydywx.domain.ImagesDomain;

public class ImagesHttpDal {
	/**
	 * 通讯录头像
	 * @param imgPath 图片地址
	 * @return
	 */
	public ImagesDomain getImages(String imgPath){
		ImagesDomain mydomain=new ImagesDomain();
		try{
			HttpDownloader downloder = new HttpDownloader();
			byte[] imgdate=downloder.loadImageByteFromUrl(imgPath);	
			if (imgdate==null){
				return mydomain=null;
			}else{
				mydomain.setImgPath(imgPath);
				mydomain.setImgdata(imgdate);
			}
		}catch(Exception ex){
			return mydomain=null;
		}
		return mydomain;
	}
}
