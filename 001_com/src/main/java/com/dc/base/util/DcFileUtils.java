/*
 * File helpers built on commons-io FileUtils. One finds the upload directory from configuration or
 * the web application root; the others create, test for and delete files and directories by path.
 * Exceptions in the path helpers are logged and turned into a return value instead of being
 * thrown.
 */
package com.dc.base.util;

import com.dc.base.util.resources.MessageReader;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DcFileUtils extends FileUtils {

	private static final Log logger = LogFactory.getLog(DcFileUtils.class);

	/**
	 * 获得上传文件目录
	 */
	public static String getWebFilePath(HttpServletRequest request) {
		// The configured common.upload.dir wins; only when it is empty or missing does the path
		// come from the servlet context root, reached through the request's session, which
		// getSession creates if none exists.
		String path = MessageReader.getMessage("common.upload.dir");
		if (StringUtils.isNullString(path)) {
			path = request.getSession().getServletContext().getRealPath("/");
		}

		return path;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param filePath
	 *            要创建的文件夹路径(例：C:/My Documents/myfolder)
	 * @return -1:failed 0:success
	 */
	public static int makDir(String filePath) {
		int result = -1;
		try {
			File d = new File(filePath);
			// 当前目录不存在，创建
			if (!d.exists()) {
				// The boolean from mkdirs is not read, so 0 means only that no exception occurred,
				// not that the directory now exists.
				d.mkdirs();
			}
			result = 0;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	public static File makeFile(String filePath) {
		File file = new File(filePath);
		try {
			// 没有上级目录的相对路径无需创建目录
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			// null tells callers the step failed, e.g. when createNewFile throws because the
			// parent cannot be written.
			file = null;
		}

		return file;
	}

	/**
	 * 文件或文件夹是否存在
	 */
	public static boolean isExist(String filePath) {
		boolean result = false;
		try {
			File d = new File(filePath);
			if (d.exists()) {
				result = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	/**
	 * 文件删除
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		try {
			File d = new File(filePath);
			// 文件存在则删除
			if (d.exists()) {
				d.delete();
			}
			// true is returned even when the file did not exist or delete returned false; only an
			// exception leaves it false.
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return result;
	}
}
