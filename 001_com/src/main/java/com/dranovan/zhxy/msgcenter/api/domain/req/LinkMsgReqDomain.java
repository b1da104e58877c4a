package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A link message.
 */
public class LinkMsgReqDomain extends BaseMsgReqDomain {
}
