/*
 * Client-side service for a message center. Report calls make no HTTP request: each one serializes
 * the message to JSON and queues it in a cache, either on a real-time list or, when the message
 * has a future send time, in a sorted set for the send day plus one shared hash of message bodies.
 * The other operations send form fields by HTTP POST to serverUrl plus a path under /history,
 * /report or /cfg, with the security sign as JSON in each request. Replies are either bound
 * directly to JsonObjectResult or read as a map and rebuilt, and map2HistoryMsgRsp converts each
 * history row. Failures come back as result codes: missing arguments give 400, and caught
 * exceptions or empty replies give 500.
 */
package com.dranovan.zhxy.msgcenter.api.service.bean;

import com.dc.base.util.DateField;
import com.dc.base.util.DcDateUtils;
import com.dc.base.util.JsonUtil;
import com.dc.base.util.StringUtils;
import com.dc.cached.redis.IRedisCacheService;
import com.dranovan.zhxy.msgcenter.api.domain.SecuritySignDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.BaseMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.HistoryMsgFilterDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.ImageMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.LinkMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.LocationMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.NewsMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.SmsReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.TextMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.VideoMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.VoiceMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.PagedListWrapDomain;
import com.dranovan.zhxy.msgcenter.api.service.IMsgClientService;
import com.dranovan.zhxy.system.util.DcHttpClientUtils;
import com.dranovan.zhxy.system.util.JsonObjectResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Service;

/**
 * Spring bean. serverUrl and the sign arrive as arguments on each call, so across calls the class
 * keeps only the injected cache service and the JSON mapper.
 */
@Service
public class MsgClientService implements IMsgClientService {

	/**
	 * Path segments added after the caller's serverUrl: /cfg for the link URL lookup, /history for
	 * filtering, reading, marking and deleting stored messages, and /report for HTTP reports and
	 * SMS.
	 */
	private static final String URL_PREFIX_MSG_CFG = "/cfg";
	private static final String URL_PREFIX_MSG_HISTORY = "/history";
	private static final String URL_PREFIX_MSG_REPORT = "/report";

	private static final Log LOG = LogFactory.getLog(MsgClientService.class);

	/**
	 * Only the report path writes to this. If the bean is absent, the exception is caught and the
	 * report returns 500 with nothing queued.
	 */
	@Resource
	private IRedisCacheService redisCacheService;

	/**
	 * Serializes the request domains and parses the replies in every method below.
	 */
	private ObjectMapper objectMapper = JsonUtil.getJacksonObjectMapper();

	/**
	 * Only text reports are checked and adjusted before queuing. A null domain or blank content
	 * gives 400, a blank clientId is filled from the sign's client_id, and the content is trimmed.
	 * serverUrl is unused because dealReportMsg queues the message instead of posting it.
	 */
	@Override
	public JsonObjectResult reportTextMsg(String serverUrl, SecuritySignDomain securitySignDomain, TextMsgReqDomain textMsgReqDomain) {
		JsonObjectResult result = null;
		if (null == textMsgReqDomain || StringUtils.isNullString(textMsgReqDomain.getContent())) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			// The fill happens only when a sign is given. A blank clientId with a null sign stays
			// blank and, for a timed message, becomes part of the member string built in
			// pushMsgToTimeQueue.
			if (StringUtils.isNullString(textMsgReqDomain.getClientId()) && null != securitySignDomain) {
				textMsgReqDomain.setClientId(securitySignDomain.getClient_id());
			}

			if (!StringUtils.isNullString(textMsgReqDomain.getContent())) {//消息内容过滤左右空格
				textMsgReqDomain.setContent(textMsgReqDomain.getContent().trim());
			}
			result = dealReportMsg("text", textMsgReqDomain);
		}

		return result;
	}

	/**
	 * The remaining report methods pass the domain straight on with their type string. They do no
	 * content check and no clientId fill, and a null domain gets 400 in dealReportMsg.
	 */
	@Override
	public JsonObjectResult reportImageMsg(String serverUrl, SecuritySignDomain securitySignDomain, ImageMsgReqDomain imageMsgReqDomain) {
		return dealReportMsg("image", imageMsgReqDomain);
	}

	@Override
	public JsonObjectResult reportVoiceMsg(String serverUrl, SecuritySignDomain securitySignDomain, VoiceMsgReqDomain voiceMsgReqDomain) {
		return dealReportMsg("voice", voiceMsgReqDomain);
	}

	@Override
	public JsonObjectResult reportVideoMsg(String serverUrl, SecuritySignDomain securitySignDomain, VideoMsgReqDomain videoMsgReqDomain) {
		return dealReportMsg("video", videoMsgReqDomain);
	}

	@Override
	public JsonObjectResult reportLocationMsg(String serverUrl, SecuritySignDomain securitySignDomain, LocationMsgReqDomain locationMsgReqDomain) {
		return dealReportMsg("location", locationMsgReqDomain);
	}

	@Override
	public JsonObjectResult reportLinkMsg(String serverUrl, SecuritySignDomain securitySignDomain, LinkMsgReqDomain linkMsgReqDomain) {
		return dealReportMsg("link", linkMsgReqDomain);
	}

	@Override
	public JsonObjectResult reportNewsMsg(String serverUrl, SecuritySignDomain securitySignDomain, NewsMsgReqDomain newsMsgReqDomain) {
		return dealReportMsg("news", newsMsgReqDomain);
	}

	/**
	 * Posts the sign and the message, each as UTF-8 URL-encoded JSON, to
	 * serverUrl/report/{msgType} and binds the reply directly to JsonObjectResult. An empty reply,
	 * or any exception including a reply that does not bind, gives 500.
	 */
	private JsonObjectResult dealReportMsgByHttp(String serverUrl, SecuritySignDomain securitySignDomain, String msgType, Object msgObj) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || msgObj == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_message = new NameValuePair("message", URLEncoder.encode(objectMapper.writeValueAsString(msgObj), "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_message};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_REPORT + "/" + msgType, 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Chooses between immediate and timed queuing. msgObj must be a BaseMsgReqDomain: the cast is
	 * inside the try, so any other object ends as a 500 result.
	 */
	private JsonObjectResult dealReportMsg(String msgType, Object msgObj) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(msgType) || msgObj == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {

				BaseMsgReqDomain baseMsgReqDomain = (BaseMsgReqDomain) msgObj;

				boolean isTimingMsg = false;

				// A blank atTime skips the date test, and the message always goes on the real-time
				// list.
				if (!StringUtils.isNullString(baseMsgReqDomain.getAtTime())) {

					Long distance = 0L;
					//判断时间差，小于当前时间，就走即时队列
					Date atTime_date = DcDateUtils.toDate(baseMsgReqDomain.getAtTime(), "yyyyMMddHHmmss");
					// atTime is parsed with the pattern yyyyMMddHHmmss. If parsing or the
					// difference throws, the report returns 500 and nothing is queued.
					distance = DcDateUtils.difference(DcDateUtils.now(), atTime_date, DateField.SECOND);
					// Only a strictly positive difference, as DcDateUtils.difference returns it in
					// seconds for (now, atTime), marks the message as timed. Zero or a negative
					// value sends it at once.
					if(distance>0L){
						isTimingMsg = true;
					}
				}
				// Serialized once, before branching. Either queue therefore stores the same JSON,
				// which already holds the trimmed content and filled clientId from reportTextMsg.
				// A serialization error gives 500 before anything is queued.
				String message = objectMapper.writeValueAsString(msgObj);
				if (isTimingMsg) {

					result = pushMsgToTimeQueue(baseMsgReqDomain, message);


				} else {

					// Real-time reports are appended to the single list message:report. The JSON
					// string is the whole entry, with no separate key or id.
					redisCacheService.putForList("message:report", message);

					LOG.info("【MsgClient】实时消息入队：" + message);
					result = new JsonObjectResult();
				}
			} catch (Exception e) {
				LOG.error("【MsgClient】写入上报队列出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Worked example: clientId c1, businessType b2, originMsgId 123:abc and a 14-digit atTime give
	 * the member c1:b2:123. That member goes into the sorted set whose key ends with the first
	 * eight digits of atTime, scored by atTime in epoch milliseconds. The body goes into hash
	 * message:time:data under field c1:b2:123.
	 */
	private JsonObjectResult pushMsgToTimeQueue(BaseMsgReqDomain baseMsgReqDomain, String message){

		/**
		 *  定时消息队列，每一个定时消息，放入两个区：
		 *      区1：数据存放区，数据结构为使用Hash（Key，Field，Value）结构。
		 *      区2：定时周期区，根据发送时间排序。数据结构为使用ZSet（Key，Value，Score）结构。
		 *  区2结构：
		 *      1） key：message:time:key:日期
		 *      2） value: 平台id + 业务类型 + 上报消息唯一id
		 *      3） score: 发送时间
		 *  区1结构：
		 *      1）key：message:time:data
		 *      2）field：区2的value值
		 *      3）value：消息内容
		 */

		JsonObjectResult result = null;
		// atTime is checked again because this method reads it directly. dealReportMsg calls here
		// only after it has found atTime present.
		if (baseMsgReqDomain == null || StringUtils.isNullString(baseMsgReqDomain.getAtTime())) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {

				//参数准备

				String atTime = baseMsgReqDomain.getAtTime();			//消息发送时间
				// This becomes the sorted-set score. If this second parse fails, the surrounding
				// catch returns 500.
				Long timelong = DcDateUtils.toDate(baseMsgReqDomain.getAtTime(), "yyyyMMddHHmmss").getTime();	//发送时间转毫秒时间戳

				String clientId = baseMsgReqDomain.getClientId();		//客户端Id (接入系统ID)
				String businessType = baseMsgReqDomain.getBusinessType();	//业务类型
				String originMsgId = baseMsgReqDomain.getOriginMsgId();	//消息Id(平台内部唯一Id)
				// This inner try guards only the id normalisation. If it throws, the error is
				// printed, the id stays as read, and queuing still goes ahead.
				try{
					// Only the part before the first colon is kept, so "123:abc" becomes "123". An
					// id with no colon is kept whole. A blank id is replaced by the current
					// millisecond timestamp, so such messages cannot be matched later by their own
					// id.
					if(!StringUtils.isNullString(originMsgId)&&originMsgId.indexOf(":")!=-1){
						originMsgId = originMsgId.substring(0,originMsgId.indexOf(":"));
					}else if(StringUtils.isNullString(originMsgId)){
						originMsgId = String.valueOf(System.currentTimeMillis()); //防止空指针
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				// The first eight characters of a yyyyMMddHHmmss value are the day, so all
				// messages for one day share one sorted set. An atTime shorter than eight
				// characters throws here and gives 500.
				String timeStr = atTime.substring(0,8);


				String key = "message:time:key:"+timeStr;
				// A null clientId or businessType is joined in as the text null. Two reports with
				// the same clientId, businessType and id prefix build the same string, so they
				// share one hash field, and on the same day one sorted-set member.
				String value = clientId+":"+businessType+":"+originMsgId;
				String time_data_key = "message:time:data";

				// The body is written before the schedule entry. If the hash write throws, no
				// member is scheduled without a stored body.
				redisCacheService.putForHash(time_data_key, value, message);	//消息内容存放进Hash
				redisCacheService.putForZSet(key, value, timelong);		//消息id按时间周期排序



				LOG.info("【MsgClient】定时消息入队：" + message);
				result = new JsonObjectResult();
			} catch (Exception e) {
				LOG.error("【MsgClient】定时消息入队出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Sets status to 0 on the caller's filter object, which stays changed after the call, then
	 * runs the normal filtered history pull.
	 */
	@Override
	public JsonObjectResult pullUnreadMsg(String serverUrl, SecuritySignDomain securitySignDomain, HistoryMsgFilterDomain historyMsgFilterDomain) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || historyMsgFilterDomain == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				historyMsgFilterDomain.setStatus("0");
				result = pullHistoryMsg(serverUrl, securitySignDomain, historyMsgFilterDomain);
			} catch (Exception e) {
				LOG.error("【MsgClient】未读消息拉取出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Works like pullUnreadMsg but forces filterType to 0 instead of status, again on the caller's
	 * own object.
	 */
	@Override
	public JsonObjectResult pullComplexHistoryMsg(String serverUrl, SecuritySignDomain securitySignDomain, HistoryMsgFilterDomain historyMsgFilterDomain) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || historyMsgFilterDomain == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				historyMsgFilterDomain.setFilterType("0");
				result = pullHistoryMsg(serverUrl, securitySignDomain, historyMsgFilterDomain);
			} catch (Exception e) {
				LOG.error("【MsgClient】消息历史拉取出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Posts the sign and the filter to serverUrl/history/filter and rebuilds the reply by hand
	 * instead of binding it. The result is therefore a PagedListWrapDomain of HistoryMsgRspDomain
	 * rows, not raw maps.
	 */
	@Override
	public JsonObjectResult pullHistoryMsg(String serverUrl, SecuritySignDomain securitySignDomain, HistoryMsgFilterDomain historyMsgFilterDomain) {
		JsonObjectResult jsonObjectResult = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || historyMsgFilterDomain == null) {
			jsonObjectResult = new JsonObjectResult("400", "参数不全");
		} else {

			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_historyMsgFilter = new NameValuePair("historyMsgFilter", URLEncoder.encode(objectMapper.writeValueAsString(historyMsgFilterDomain), "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_historyMsgFilter};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/filter", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					jsonObjectResult = new JsonObjectResult("500", "处理异常");
				} else {
					// Starts from a default result. code and msg from the reply replace its values
					// only when they are present and non-null, and an empty JSON object leaves the
					// default unchanged.
					jsonObjectResult = new JsonObjectResult();

					Map<String, Object> rspMap = objectMapper.readValue(responseBody, Map.class);
					if (!rspMap.isEmpty()) {
						if (rspMap.containsKey("code") && rspMap.get("code") != null) {
							jsonObjectResult.setCode(String.valueOf(rspMap.get("code")));
						}
						if (rspMap.containsKey("msg") && rspMap.get("msg") != null) {
							jsonObjectResult.setMsg(String.valueOf(rspMap.get("msg")));
						}
						if (rspMap.containsKey("result") && rspMap.get("result") != null) {
							Map<String, Object> rspResultMap = (Map) rspMap.get("result");
							PagedListWrapDomain pagedListWrapDomain = new PagedListWrapDomain();
							// The four paging numbers are read through toString, so they may
							// arrive as JSON numbers or numeric strings. A missing value throws
							// NullPointerException and a non-numeric one throws
							// NumberFormatException, and either turns the whole call into 500.
							pagedListWrapDomain.setTotalPages(Integer.parseInt(rspResultMap.get("totalPages").toString()));
							pagedListWrapDomain.setTotalRecords(Integer.parseInt(rspResultMap.get("totalRecords").toString()));
							pagedListWrapDomain.setPageSize(Integer.parseInt(rspResultMap.get("pageSize").toString()));
							pagedListWrapDomain.setPageNum(Integer.parseInt(rspResultMap.get("pageNum").toString()));

							// lists is optional: without it the page has counts but no rows are
							// set here. Each row goes through map2HistoryMsgRsp, so one bad
							// numeric field in any row fails the whole page.
							if (rspResultMap.get("lists") != null) {
								List<HistoryMsgRspDomain> historyMsgRspList = new ArrayList<HistoryMsgRspDomain>();
								List<Map> lists = (List<Map>) rspResultMap.get("lists");
								for (Map map : lists) {
									historyMsgRspList.add(map2HistoryMsgRsp(map));
								}
								pagedListWrapDomain.setLists(historyMsgRspList);
							}
							jsonObjectResult.setResult(pagedListWrapDomain);
						}
					}
				}

			} catch (Exception e) {
				LOG.error("【MsgClient】消息历史拉取出错：" + e);
				jsonObjectResult = new JsonObjectResult("500", "处理异常");
			}

		}
		return jsonObjectResult;
	}

	/**
	 * Copies only keys whose value is non-null and leaves the rest at the domain's defaults. id,
	 * sender and receiver are parsed as long from their text, so 42 or "42" both work, while 4.2
	 * throws NumberFormatException back to the caller. Every other field is kept as text through
	 * toString.
	 */
	protected HistoryMsgRspDomain map2HistoryMsgRsp(Map map) {
		HistoryMsgRspDomain historyMsgRspDomain = new HistoryMsgRspDomain();
		if (map.get("id") != null)
			historyMsgRspDomain.setId(Long.parseLong(map.get("id").toString()));
		if (map.get("clientId") != null)
			historyMsgRspDomain.setClientId(map.get("clientId").toString());
		if (map.get("clientType") != null)
			historyMsgRspDomain.setClientType(map.get("clientType").toString());
		if (map.get("businessType") != null)
			historyMsgRspDomain.setBusinessType(map.get("businessType").toString());
		if (map.get("content") != null)
			historyMsgRspDomain.setContent(map.get("content").toString());
		if (map.get("sender") != null)
			historyMsgRspDomain.setSender(Long.parseLong(map.get("sender").toString()));
		if (map.get("senderName") != null)
			historyMsgRspDomain.setSenderName(map.get("senderName").toString());
		if (map.get("receiver") != null)
			historyMsgRspDomain.setReceiver(Long.parseLong(map.get("receiver").toString()));
		if (map.get("status") != null)
			historyMsgRspDomain.setStatus(map.get("status").toString());
		if (map.get("smsFlag") != null)
			historyMsgRspDomain.setSmsFlag(map.get("smsFlag").toString());
		if (map.get("areacode") != null)
			historyMsgRspDomain.setAreacode(map.get("areacode").toString());
		if (map.get("createTime") != null)
			historyMsgRspDomain.setCreateTime(map.get("createTime").toString());
		if (map.get("version") != null)
			historyMsgRspDomain.setVersion(map.get("version").toString());
		if (map.get("originMsgId") != null)
			historyMsgRspDomain.setOriginMsgId(map.get("originMsgId").toString());
		if (map.get("linkAddr") != null)
			historyMsgRspDomain.setLinkAddr(map.get("linkAddr").toString());
		if (map.get("msgType") != null)
			historyMsgRspDomain.setMsgType(map.get("msgType").toString());
		if (map.get("attrParams") != null)
			historyMsgRspDomain.setAttrParams(map.get("attrParams").toString());
		if (map.get("details") != null)
			historyMsgRspDomain.setDetails(map.get("details").toString());
		return historyMsgRspDomain;
	}

	/**
	 * Unlike the report methods, SMS goes out by HTTP at once. The request, with clientId possibly
	 * filled by the next lines, is posted as JSON to serverUrl/report/sms and the reply is bound
	 * directly to JsonObjectResult.
	 */
	@Override
	public JsonObjectResult sendSms(String serverUrl, SecuritySignDomain securitySignDomain, SmsReqDomain smsReqDomain) {
		if (smsReqDomain != null && securitySignDomain != null && StringUtils.isNullString(smsReqDomain.getClientId())) {//未设置clientId时使用securitySign中的client_id
			smsReqDomain.setClientId(securitySignDomain.getClient_id());
		}
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || smsReqDomain == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {

			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_sms = new NameValuePair("sms", URLEncoder.encode(objectMapper.writeValueAsString(smsReqDomain), "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_sms};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_REPORT + "/sms", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}
			} catch (Exception e) {
				LOG.error("【MsgClient】消息短信直接发送出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * msgIds is URL-encoded but not parsed, so its separator format is up to the server. Only null
	 * is rejected here, and an empty string is still posted.
	 */
	@Override
	public JsonObjectResult readMsg(String serverUrl, SecuritySignDomain securitySignDomain, String msgIds) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || msgIds == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {

			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_msgIds = new NameValuePair("msgIds", URLEncoder.encode(msgIds, "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_msgIds};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/read", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}

			} catch (Exception e) {
				LOG.error("【MsgClient】消息已读标记出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}

		}
		return result;
	}

	/**
	 * The Long uid is sent as its decimal text under the form name idenId, together with the sign,
	 * to /history/readAll.
	 */
	@Override
	public JsonObjectResult readAllMsg(String serverUrl, SecuritySignDomain securitySignDomain,Long uid) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || uid == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_idenId = new NameValuePair("idenId", URLEncoder.encode(uid.toString(), "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_idenId};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/readAll", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}

			} catch (Exception e) {
				LOG.error("【MsgClient】消息已读标记出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Same request shape as readMsg, posted to /history/delete, and the reply is bound directly.
	 */
	@Override
	public JsonObjectResult deleteMsg(String serverUrl, SecuritySignDomain securitySignDomain, String msgIds) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || msgIds == null) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_msgIds = new NameValuePair("msgIds", URLEncoder.encode(msgIds, "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_msgIds};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/delete", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}
			} catch (Exception e) {
				LOG.error("【MsgClient】消息删除出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * The ids go as separate form fields to /history/delete. businessType is not in the check at
	 * the top: a null value makes URLEncoder.encode throw inside the try, which returns 500, while
	 * an empty value is posted as is.
	 */
	@Override
	public JsonObjectResult deleteTimingMsg(String serverUrl, SecuritySignDomain securitySignDomain, String clientId, String businessType, String originMsgIds) {
		JsonObjectResult result = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || StringUtils.isNullString(clientId) || StringUtils.isNullString(originMsgIds)) {
			result = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_clientId = new NameValuePair("clientId", URLEncoder.encode(clientId, "UTF-8"));
				NameValuePair params_businessType = new NameValuePair("businessType", URLEncoder.encode(businessType, "UTF-8"));
				NameValuePair params_originMsgIds = new NameValuePair("originMsgIds", URLEncoder.encode(originMsgIds, "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_clientId, params_businessType, params_originMsgIds};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/delete", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					result = new JsonObjectResult("500", "处理异常");
				} else {
					result = objectMapper.readValue(responseBody, JsonObjectResult.class);
				}
			} catch (Exception e) {
				LOG.error("【MsgClient】定时消息删除出错：" + e);
				result = new JsonObjectResult("500", "处理异常");
			}
		}
		return result;
	}

	/**
	 * Fetches messages by id from /history/get. Unlike pullHistoryMsg, the result here is read as
	 * a JSON array and becomes a plain List of HistoryMsgRspDomain. A result that is not an array
	 * fails the cast and gives 500.
	 */
	@Override
	public JsonObjectResult getMsgInfo(String serverUrl, SecuritySignDomain securitySignDomain, String msgIds) {

		JsonObjectResult jsonObjectResult = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || msgIds == null) {
			jsonObjectResult = new JsonObjectResult("400", "参数不全");
		} else {

			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_msgIds = new NameValuePair("msgIds", URLEncoder.encode(msgIds, "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_msgIds};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/get", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					jsonObjectResult = new JsonObjectResult("500", "处理异常");
				} else {
					jsonObjectResult = new JsonObjectResult();

					Map<String, Object> rspMap = objectMapper.readValue(responseBody, Map.class);
					if (!rspMap.isEmpty()) {
						if (rspMap.containsKey("code") && rspMap.get("code") != null) {
							jsonObjectResult.setCode(String.valueOf(rspMap.get("code")));
						}
						if (rspMap.containsKey("msg") && rspMap.get("msg") != null) {
							jsonObjectResult.setMsg(String.valueOf(rspMap.get("msg")));
						}
						if (rspMap.containsKey("result") && rspMap.get("result") != null) {
							List<HistoryMsgRspDomain> result = new ArrayList<HistoryMsgRspDomain>();
							List<Map> list = (List<Map>) rspMap.get("result");
							for (Map map : list) {
								result.add(map2HistoryMsgRsp(map));
							}
							jsonObjectResult.setResult(result);
						}
					}
				}

			} catch (Exception e) {
				LOG.error("【MsgClient】消息详情获取出错：" + e);
				jsonObjectResult = new JsonObjectResult("500", "处理异常");
			}

		}
		return jsonObjectResult;
	}

	/**
	 * A blank clientType hands the call to getMsgInfo, including its argument checks. Otherwise
	 * the same /history/get request adds clientType and the reply is mapped exactly as in
	 * getMsgInfo. On this path a null msgIds throws inside the try and gives 500, not 400.
	 */
	@Override
	public JsonObjectResult getMsgInfoWithLink(String serverUrl, SecuritySignDomain securitySignDomain, String msgIds, String clientType) {

		JsonObjectResult jsonObjectResult = null;
		if (StringUtils.isNullString(clientType))
			jsonObjectResult = getMsgInfo(serverUrl, securitySignDomain, msgIds);
		else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_msgIds = new NameValuePair("msgIds", URLEncoder.encode(msgIds, "UTF-8"));
				NameValuePair params_clientType = new NameValuePair("clientType", URLEncoder.encode(clientType, "UTF-8"));
				NameValuePair nvps[] = {params_securitySign, params_msgIds, params_clientType};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_HISTORY + "/get", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					jsonObjectResult = new JsonObjectResult("500", "处理异常");
				} else {
					jsonObjectResult = new JsonObjectResult();

					Map<String, Object> rspMap = objectMapper.readValue(responseBody, Map.class);
					if (!rspMap.isEmpty()) {
						if (rspMap.containsKey("code") && rspMap.get("code") != null) {
							jsonObjectResult.setCode(String.valueOf(rspMap.get("code")));
						}
						if (rspMap.containsKey("msg") && rspMap.get("msg") != null) {
							jsonObjectResult.setMsg(String.valueOf(rspMap.get("msg")));
						}
						if (rspMap.containsKey("result") && rspMap.get("result") != null) {
							List<HistoryMsgRspDomain> result = new ArrayList<HistoryMsgRspDomain>();
							List<Map> list = (List<Map>) rspMap.get("result");
							for (Map map : list) {
								result.add(map2HistoryMsgRsp(map));
							}
							jsonObjectResult.setResult(result);
						}
					}
				}

			} catch (Exception e) {
				LOG.error("【MsgClient】消息详情获取出错：" + e);
				jsonObjectResult = new JsonObjectResult("500", "处理异常");
			}

		}
		return jsonObjectResult;
	}
	/**
	 * Every argument is required. The caller's clientId is sent under the form name platformId.
	 * The reply's result goes through String.valueOf, so a JSON object or number comes back as its
	 * Java text form, not as structured data.
	 */
	@Override
	public JsonObjectResult getMsgLinkUrl(String serverUrl, SecuritySignDomain securitySignDomain, String clientId, String businessType, String clientType) {
		JsonObjectResult jsonObjectResult = null;
		if (StringUtils.isNullString(serverUrl) || securitySignDomain == null || StringUtils.isNullString(clientId) || StringUtils.isNullString(businessType) || StringUtils.isNullString(clientType)) {
			jsonObjectResult = new JsonObjectResult("400", "参数不全");
		} else {
			try {
				NameValuePair params_securitySign = new NameValuePair("securitySign", URLEncoder.encode(objectMapper.writeValueAsString(securitySignDomain), "UTF-8"));
				NameValuePair params_platformId = new NameValuePair("platformId", URLEncoder.encode(clientId, "UTF-8"));		//平台id
				NameValuePair params_businessType = new NameValuePair("businessType", URLEncoder.encode(businessType, "UTF-8"));//类型
				NameValuePair params_clientType = new NameValuePair("clientType", URLEncoder.encode(clientType, "UTF-8"));	//客户端
				NameValuePair nvps[] = {params_securitySign, params_platformId, params_businessType, params_clientType};
				String responseBody = DcHttpClientUtils.doHttpClientPost(serverUrl + URL_PREFIX_MSG_CFG + "/getMsgLinkUrl", 5, nvps);
				if (StringUtils.isNullString(responseBody)) {
					jsonObjectResult = new JsonObjectResult("500", "处理异常");
				} else {
					jsonObjectResult = new JsonObjectResult();

					Map<String, Object> rspMap = objectMapper.readValue(responseBody, Map.class);
					if (!rspMap.isEmpty()) {
						if (rspMap.containsKey("code") && rspMap.get("code") != null) {
							jsonObjectResult.setCode(String.valueOf(rspMap.get("code")));
						}
						if (rspMap.containsKey("msg") && rspMap.get("msg") != null) {
							jsonObjectResult.setMsg(String.valueOf(rspMap.get("msg")));
						}
						if (rspMap.containsKey("result") && rspMap.get("result") != null) {
							jsonObjectResult.setResult(String.valueOf(rspMap.get("result")));
						}
					}
				}
			} catch (Exception e) {
				LOG.error("【MsgClient】getMsgLinkUrl出错：" + e);
				jsonObjectResult = new JsonObjectResult("500", "处理异常");
			}
		}

		return jsonObjectResult;
	}
}
