/*
 * Reads and stores image records keyed by image path, using a local database store and a network
 * source. Each method builds a fresh ImagesDal over the stored Context, so no database object is
 * kept between calls.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.zhxydywx.dbdal.ImagesDal;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.httpdal.ImagesHttpDal;

/**
 * 图片业务逻辑层
 * 
 * 
 */
public class ImagesBll {

	private Context myactivity;

	public ImagesBll(Context c) {
		this.myactivity = c;
	}

	/**
	 * 获取DB图片信息
	 * 
	 * @param imgPath
	 * @return
	 */
	public ImagesDomain getImageByDB(String imgPath) {
		ImagesDal myinfodbdal = new ImagesDal(this.myactivity);
		return myinfodbdal.getData(imgPath);

	}

	/**
	 * 添加信息
	 * 
	 * @param imgdomain
	 */
	public void addData(ImagesDomain imgdomain) {
		ImagesDal myinfodbdal = new ImagesDal(this.myactivity);
		// The lookup by image path keeps this method from inserting a second record for a path
		// already stored.
		if (myinfodbdal.getData(imgdomain.getImgPath()) == null) {
			myinfodbdal.addData(imgdomain);
		}
	}

	/**
	 * 获取网络信息
	 * 
	 * @param imgPath
	 * @return
	 */
	public ImagesDomain getImageByHttp(String imgPath) {
		ImagesDomain myimage = new ImagesDomain();
		ImagesDal myinfodbdal = new ImagesDal(this.myactivity);
		ImagesHttpDal myinfohttpdal = new ImagesHttpDal();
		// The empty ImagesDomain created above is replaced by whatever the network call returns,
		// which may be null.
		myimage = myinfohttpdal.getImages(imgPath);
		if (myimage != null) {
			// The record is inserted directly, without the existing-path check that addData
			// performs.
			myinfodbdal.addData(myimage);
		}
		return myimage;
	}
}
