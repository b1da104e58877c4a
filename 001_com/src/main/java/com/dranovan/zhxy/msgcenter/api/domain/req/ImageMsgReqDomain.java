package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * An image message.
 */
public class ImageMsgReqDomain extends BaseMsgReqDomain {
}
