package com.dranovan.android.base.util;

/**
 * 一个图片文件夹：路径、第一张图片、图片数量
 */
public class ImageFloder {

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public String getDir() {
		return dir;
	}

	/** 同时取路径的最后一段（带前面的"/"）作为文件夹名称 */
	public void setDir(String dir) {
		this.dir = dir;
		int index = dir.lastIndexOf("/");
		this.name = index >= 0 ? dir.substring(index) : "/" + dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
