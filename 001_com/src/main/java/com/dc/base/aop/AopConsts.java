package com.dc.base.aop;

public interface AopConsts {
	/**
	 * ThreadLocalContext attribute keys; MethodCacheInterceptor sets REFUSE_DATA_ACCESS only for
	 * the duration of one call.
	 */
	public static final String REFUSE_DATA_ACCESS = "refuse_data_access";

	public static final String REFUSE_DATA_ACCESS_AREACODE = "refuse_data_access_areacode";

	public static final String REFUSE_DATA_ACCESS_DATAORG = "refuse_data_access_dataorg";

	public static final String REFUSE_DATA_RECORD = "refuse_data_record";

	public static final String SPECIAL_AREACODE = "100";
}
