package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A text message; the prefix and suffix signs frame it when it goes out as SMS.
 */
public class TextMsgReqDomain extends BaseMsgReqDomain {

	private String content;

	private String prefixSign;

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
}
