/*
 * Response form of a text message, adding content and SMS prefix and suffix signatures to the
 * fields inherited from BaseMsgRspDomain. The static req2Rsp builds it from a TextMsgReqDomain by
 * copying field by field, so a field added to the request reaches the response only if it is
 * copied there too.
 */
package com.dranovan.zhxy.msgcenter.api.domain.rsp;

import com.dc.base.util.DcDateUtils;
import com.dc.base.util.StringUtils;
import com.dranovan.zhxy.msgcenter.api.domain.req.TextMsgReqDomain;

public class TextMsgRspDomain extends BaseMsgRspDomain {

	/**
	 * 文本消息内容
	 */
	private String content;

	/**
	 * 短信前缀签名
	 */
	private String prefixSign;

	/**
	 * 短信后缀签名
	 */
	private String suffixSign;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrefixSign() {
		return prefixSign;
	}

	public void setPrefixSign(String prefixSign) {
		this.prefixSign = prefixSign;
	}

	public String getSuffixSign() {
		return suffixSign;
	}

	public void setSuffixSign(String suffixSign) {
		this.suffixSign = suffixSign;
	}

	/**
	 * 将请求对象转成响应对象
	 * 并将msgId置成空字符串
	 * @param reqDomain
	 * @return
	 */
	public static TextMsgRspDomain req2Rsp(TextMsgReqDomain reqDomain) {
		// reqDomain must not be null; a null argument throws NullPointerException at the first
		// getter call.
		TextMsgRspDomain rspDomain = new TextMsgRspDomain();
		rspDomain.setClientId(reqDomain.getClientId());
		rspDomain.setBusinessType(reqDomain.getBusinessType());
		rspDomain.setContent(reqDomain.getContent());
		// A null or empty create time is replaced by the current time as a 14-digit yyyyMMddHHmmss
		// string.
		if (!StringUtils.isNullString(reqDomain.getCreateTime())) {
			rspDomain.setCreateTime(reqDomain.getCreateTime());
		} else {
			rspDomain.setCreateTime(DcDateUtils.toString(DcDateUtils.now(), "yyyyMMddHHmmss"));
		}
		rspDomain.setFromUser(reqDomain.getFromUser());
		rspDomain.setToUser(reqDomain.getToUser());
		// The id is set to an empty string, not null, instead of being copied; the origin message
		// id is still copied below.
		rspDomain.setMsgId("");
		rspDomain.setMsgType(reqDomain.getMsgType());
		rspDomain.setSmsFlag(reqDomain.getSmsFlag());
		rspDomain.setVersion(reqDomain.getVersion());
		rspDomain.setPrefixSign(reqDomain.getPrefixSign());
		rspDomain.setSuffixSign(reqDomain.getSuffixSign());
		rspDomain.setOrgCode(reqDomain.getOrgCode());
		rspDomain.setOrgId(reqDomain.getOrgId());
		rspDomain.setUserType(reqDomain.getUserType());
		rspDomain.setAtTime(reqDomain.getAtTime());
		rspDomain.setOriginMsgId(reqDomain.getOriginMsgId());
		rspDomain.setAttrParams(reqDomain.getAttrParams());

		return rspDomain;
	}

}
