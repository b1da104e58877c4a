package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A picture-and-text (news) message.
 */
public class NewsMsgReqDomain extends BaseMsgReqDomain {
}
