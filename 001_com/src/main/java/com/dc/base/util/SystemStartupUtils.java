package com.dc.base.util;

/**
 * 系统当前启动时间，即本类加载时间
 */
public final class SystemStartupUtils {

	/**
	 * 系统启动时间
	 */
	public static final Long LATEST_STARTUP_TIME_MILLIS = System.currentTimeMillis();
}
