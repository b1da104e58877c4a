/*
 * Checked application error that can carry an ExceptionForward target and a message key, on top of
 * BaseException's list of MessageInfo errors. When a MessageInfo is given, it becomes the
 * exception message and the first entry of that list.
 */
package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

public class ApplicationException extends BaseException {
    private ExceptionForward forward;
    private String messageKey;

    public ExceptionForward getForward() {
        return forward;
    }

    public void setForward(ExceptionForward forward) {
        this.forward = forward;
    }

    public ApplicationException() {
        super();
    }

    public ApplicationException(ExceptionForward forward) {
        super();
        this.forward = forward;
    }

    public ApplicationException(MessageInfo messageInfo) {
        super(messageInfo);
        this.messageKey = messageInfo.getId();
    }

    /**
     * Wraps the id in a new MessageInfo, so the id is both the message key and the source of the
     * first error entry.
     */
    public ApplicationException(String messageId) {
        super(new MessageInfo(messageId));
        this.messageKey = messageId;
    }

    /**
     * Unlike the one-argument MessageInfo constructor, this one leaves messageKey null.
     */
    public ApplicationException(MessageInfo messageInfo, ExceptionForward forward) {
        super(messageInfo);
        this.forward = forward;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
