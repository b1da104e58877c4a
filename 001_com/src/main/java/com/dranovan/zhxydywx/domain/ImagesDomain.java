package com.dranovan.zhxydywx.domain;

/**
 * A cached image (ZHXY_IMAGES): its url or path and its bytes.
 */
public class ImagesDomain {
	//图片地址
	private String imgPath;
	//图片数据
	private byte[] imgdata;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public byte[] getImgdata() {
		return imgdata;
	}

	public void setImgdata(byte[] imgdata) {
		this.imgdata = imgdata;
	}
}
