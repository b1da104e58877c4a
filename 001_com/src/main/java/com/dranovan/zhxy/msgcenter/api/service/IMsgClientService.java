/*
 * Contract of the message-center client service. Every operation takes an idenId and a
 * SecuritySignDomain and returns a JsonObjectResult. Report methods take one request domain per
 * message type: text, image, voice, video, location, news or link. Pull methods take a
 * HistoryMsgFilterDomain to fetch plain history, combined-filter history or unread messages. The
 * remaining methods mark messages read, look messages up, delete messages and scheduled messages
 * by id, and send SMS. Per the docs, idenId carries several comma-joined identifiers, namely the
 * client identifier followed by the client user identifier.
 */
package com.dranovan.zhxy.msgcenter.api.service;

import com.dranovan.zhxy.msgcenter.api.domain.SecuritySignDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.HistoryMsgFilterDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.ImageMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.LinkMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.LocationMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.NewsMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.SmsReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.TextMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.VideoMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.VoiceMsgReqDomain;
import com.dranovan.zhxy.system.util.JsonObjectResult;

/**
 * The parameter names idenId, securitySign, message, historyMsgFilter and sms match the
 * PARAMS_NAME_* constants in MsgApiConsts. The comma used in idenId and in multi-id msgId
 * arguments matches PARAMS_SEPARATOR. readAllMsg takes its last message id as a Long, while the
 * other message ids are Strings. deleteTimingMsg takes the timing key and the timing data as
 * separate strings, alongside a comma-separated msgId list. getMsgInfoWithLink adds a detail
 * argument, which its docs describe as whether details are returned.
 */
public interface IMsgClientService {

	/**
	 * 上报文本消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportTextMsg(String idenId, SecuritySignDomain securitySign, TextMsgReqDomain message);

	/**
	 * 上报图片消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportImageMsg(String idenId, SecuritySignDomain securitySign, ImageMsgReqDomain message);

	/**
	 * 上报语音消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportVoiceMsg(String idenId, SecuritySignDomain securitySign, VoiceMsgReqDomain message);

	/**
	 * 上报视频消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportVideoMsg(String idenId, SecuritySignDomain securitySign, VideoMsgReqDomain message);

	/**
	 * 上报位置消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportLocationMsg(String idenId, SecuritySignDomain securitySign,
			LocationMsgReqDomain message);

	/**
	 * 上报图文消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportNewsMsg(String idenId, SecuritySignDomain securitySign, NewsMsgReqDomain message);

	/**
	 * 上报链接消息
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param message
	 *            请求对象
	 * @return
	 */
	public JsonObjectResult reportLinkMsg(String idenId, SecuritySignDomain securitySign, LinkMsgReqDomain message);

	/**
	 * 读取消息对应的第三方链接URL
	 * 
	 * @param idenId
	 *            身份识别号,多个以逗号分隔
	 * @param securitySign
	 *            数字签名
	 * @param msgId
	 *            消息ID
	 * @param locate
	 * @param link
	 * @return
	 */
	public JsonObjectResult getMsgLinkUrl(String idenId, SecuritySignDomain securitySign, String msgId, String locate,
			String link);

	/**
	 * 取回历史消息
	 * 
	 * @param idenId
	 * @param securitySign
	 * @param historyMsgFilter
	 * @return
	 */
	public JsonObjectResult pullHistoryMsg(String idenId, SecuritySignDomain securitySign,
			HistoryMsgFilterDomain historyMsgFilter);

	/**
	 * 取回组合条件过滤的历史消息
	 * 
	 * @param idenId
	 * @param securitySign
	 * @param historyMsgFilter
	 * @return
	 */
	public JsonObjectResult pullComplexHistoryMsg(String idenId, SecuritySignDomain securitySign,
			HistoryMsgFilterDomain historyMsgFilter);
	
	/**
	 * 取回接收列表的未读消息
	 * 
	 * @param idenId
	 * @param securitySign
	 * @param historyMsgFilter
	 * @return
	 */
	public JsonObjectResult pullUnreadMsg(String idenId, SecuritySignDomain securitySign,
			HistoryMsgFilterDomain historyMsgFilter);


	/**
	 * 设置消息已阅读
	 * 
	 * @param msgId
	 *            消息ID
	 * @return
	 */
	public JsonObjectResult readMsg(String idenId, SecuritySignDomain securitySign, String msgId);

	/**
	 * 根据消息源头<br>
	 * 从接收人信息中取出客户端标识MsgId，读消息<br>
	 * 通讯录：发送者+消息ID，历史消息：   getOriginMsgId或者MsgId
	 * 
	 * @param idenId 身份识别口令,格式为  客户端标识  + "," + 客户端用户标识
	 * @param securitySign 数字签名实体
	 * @param msgId 消息ID
	 * @param detail 是否需要返回详情
	 * @return
	 */
	public JsonObjectResult getMsgInfoWithLink(String idenId, SecuritySignDomain securitySign, String msgId,String detail);
	
	
	/**
	 * 
	 * @param idenId
	 * @param securitySign
	 * @param msgId
	 * @return
	 */
	public JsonObjectResult getMsgInfo(String idenId, SecuritySignDomain securitySign, String msgId);
	
	/**
	 * 根据消息源头<br>
	 * 从接收人信息中取出客户端标识MsgId，删除消息<br>
	 * 通讯录：发送者+消息ID，历史消息：   getOriginMsgId或者MsgId
	 * @param idenId 身份识别口令,格式为  客户端标识  + "," + 客户端用户标识
	 * @param securitySign 数字签名
	 * @param msgId 消息ID
	 * @return
	 */
	public JsonObjectResult deleteMsg(String idenId, SecuritySignDomain securitySign, String msgId);
	
	/**
	 * 根据消息定时表信息批量删除之前设定的定时消息任务
	 * @param idenId 身份识别口令,格式为  客户端标识  + "," + 客户端用户标识
	 * @param securitySign 数字签名
	 * @param timingKey 定时系统
	 * @param timingDatas 定时数据
	 * @param msgId 消息ID  多个以逗号分隔
	 * @return
	 */
	public JsonObjectResult deleteTimingMsg(String idenId, SecuritySignDomain securitySign, String timingKey,
			String timingDatas, String msgId);
	
	/**
	 * 设置所有消息已阅读
	 * 
	 * @param idenId
	 */
	public JsonObjectResult readAllMsg(String idenId, SecuritySignDomain securitySign, Long lastMsgId);
	
	/**
	 * 从短信接口发送手机短信
	 * 
	 * @param idenId 客户端标识  +设备名称
	 * @param securitySign  签名
	 * @param sms  发送参数实体
	 * 
	 */
	public JsonObjectResult sendSms(String idenId, SecuritySignDomain securitySign, SmsReqDomain sms);
	
}
