package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A location message.
 */
public class LocationMsgReqDomain extends BaseMsgReqDomain {
}
