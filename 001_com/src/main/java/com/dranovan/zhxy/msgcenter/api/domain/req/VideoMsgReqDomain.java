package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A video message.
 */
public class VideoMsgReqDomain extends BaseMsgReqDomain {
}
