/*
 * Shared constants for the message-center API: SMS flag values, message type names, request
 * parameter names, read status, result codes with their messages, and Redis key names built from
 * one prefix.
 */
package com.dranovan.zhxy.msgcenter.api.constants;

public interface MsgApiConsts {

	/**
	 * "0" means yes and "1" means no, so compare against these constants rather than reading the
	 * values as booleans.
	 */
	String MESSAGE_SMSFLAG_NO = "1";
	String MESSAGE_SMSFLAG_YES = "0";
	String MESSAGE_SMSFLAG_ONLY = "2";

	String MESSAGE_USER_SYSTEM = "-1";

	String MESSAGE_TYPE_TEXT = "text";
	String MESSAGE_TYPE_VOICE = "voice";
	String MESSAGE_TYPE_IMAGE = "image";
	String MESSAGE_TYPE_VIDEO = "video";
	String MESSAGE_TYPE_LOCATION = "location";
	String MESSAGE_TYPE_NEWS = "news";
	String MESSAGE_TYPE_LINK = "link";

	String MESSAGE_VERSION_DEFAULT = "1.0";

	/**
	 * Splits multi-valued arguments such as a comma-joined idenId or msgId list.
	 */
	String PARAMS_SEPARATOR = ",";
	
	/**
	 * 接口参数名称
	 */
	String PARAMS_NAME_IDENID = "idenId";
	String PARAMS_NAME_MESSAGE = "message";
	String PARAMS_NAME_SECURITYSIGN = "securitySign";
	String PARAMS_NAME_MSGIDS = "msgIds";
	String PARAMS_NAME_HISTORYMSGFILTER = "historyMsgFilter";
	String PARAMS_NAME_SMS = "sms";
	
	/**
	 * 单条消息已阅读
	 */
	String MESSAGE_STATUS_READED = "1";
	/**
	 * 消息取回过
	 */
	String MESSAGE_STATUS_NEW = "0";
	
	/**
	 * 图文消息是否封面
	 */
	String MESSAGE_NEWS_ISCOVERPIC_YES = "1";
	String MESSAGE_NEWS_ISCOVERPIC_NO = "0";
	
	/**
	 * HTTP调用超时时间（单位：秒）
	 */
	int MESSAGE_HTTP_TIMEOUT = 5;
	
	/**
	 * 返回结果状态
	 */
	String RESULT_CODE_SUCCESS = "0";
	String RESULT_CODE_FAILED = "1";
	
	/**
	 * Each code pairs with the RESULT_MSG_* constant of the same suffix below.
	 */
	String RESULT_CODE_PARAMS_NULL = "400";
	String RESULT_CODE_SIGN_INVALID = "401";
	String RESULT_CODE_DEAL_EXCEPTION = "500";
	/**
	 * 返回结果消息
	 */
	String RESULT_MSG_SUCCESS = "操作成功";
	String RESULT_MSG_FAILED = "处理失败";
	
	String RESULT_MSG_PARAMS_NULL = "参数不全";
	String RESULT_MSG_SIGN_INVALID = "数字签名验证失败";
	String RESULT_MSG_DEAL_EXCEPTION = "处理异常";
	
	/**
	 * 历史消息过滤类型
	 */
	String MESSAGE_FILTERTYPE_COMPLEX = "0";

	
	/**
	 * 消息Redis键名前缀
	 */
	String REDIS_KEY_PREFIX_MESSAGE = "message";
	
	/**
	 * 生成消息时的Redis键名称
	 */
	String REDIS_KEY_SEPARATOR = ":";
	/**
	 * Keys join the prefix and parts with ":", giving "message:report", "message:time:key" and
	 * "message:time:data".
	 */
	String REDIS_KEY_MESSAGE_REPORT = REDIS_KEY_PREFIX_MESSAGE + REDIS_KEY_SEPARATOR + "report";
	String REDIS_KEY_MESSAGE_TIME_KEY = REDIS_KEY_PREFIX_MESSAGE + REDIS_KEY_SEPARATOR + "time" + REDIS_KEY_SEPARATOR + "key";
	String REDIS_KEY_MESSAGE_TIME_DATA = REDIS_KEY_PREFIX_MESSAGE + REDIS_KEY_SEPARATOR + "time" + REDIS_KEY_SEPARATOR + "data";
	
}
