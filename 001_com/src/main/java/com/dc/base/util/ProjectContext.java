/*
 * Stores the subsystem code under a fixed key in the per-thread attribute map it inherits.
 * freeContext removes the code so that a reused thread does not carry it into the next request.
 */
package com.dc.base.util;

/**
 * 本应用的上下文
 * <p>本应用的上下文</p>
 * <p>存储一些公共数据</p>
 *
 */
public class ProjectContext extends ThreadLocalContext{
	
	//子系统编号
	public final static String CONTEXT_SUBSYSTEMCODE = "subsystemCode";
	
	/**
	 * 设置子系统编号
	 * @param subsystemCode
	 */
	public static void setSubsystemCode(String subsystemCode){
		 setAttribute(CONTEXT_SUBSYSTEMCODE, subsystemCode);
	}
	
	/**
	 * 获取子系统编号
	 * @return
	 */
	public static String getSubsystemCode(){
		return (String) getAttribute(CONTEXT_SUBSYSTEMCODE);
	}
	
	/**
	 * 由于是ThreadLocal存储，所以在请求处理完成以后，必须进行清除.
	 */
	public static void freeContext(){
		removeAttribute(CONTEXT_SUBSYSTEMCODE);
	}
}
