package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A voice message.
 */
public class VoiceMsgReqDomain extends BaseMsgReqDomain {
}
