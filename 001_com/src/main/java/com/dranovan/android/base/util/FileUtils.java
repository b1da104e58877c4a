package com.dranovan.android.base.util;

import java.io.File;

import com.dranovan.android.base.consts.ApplicationGlobal;

/**
 * 存储卡上的文件操作，路径相对于存储卡根目录
 */
public class FileUtils {

	public boolean isFileExist(String fileName) {
		return new File(ApplicationGlobal.SAVE_IMAGE_PATH + fileName).exists();
	}
}
