package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A base exception for the other exceptions to extend. All exceptions should
 * have the capability to hold one or more error messages.
 * 
 */
public abstract class BaseException extends Exception {

    /**
     * Starts empty and non-null. After setErrorList(null), addErrorMessage throws
     * NullPointerException.
     */
    private List<MessageInfo> errorList = new ArrayList<MessageInfo>();

    public BaseException() {
        super();
    }

    public BaseException(MessageInfo messageInfo) {
        // The text becomes the detail message, and the info is also the first error entry.
        super(messageInfo.getMessage());
        errorList.add(messageInfo);
    }

    public List<MessageInfo> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<MessageInfo> errorList) {
        this.errorList = errorList;
    }

    public boolean addErrorMessage(MessageInfo messageInfo) {
        return errorList.add(messageInfo);
    }
}
