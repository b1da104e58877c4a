/*
 * Error handler for Spring's REST client that also treats a response carrying an errorMsg header
 * as failed. The header's JSON is turned into an ErrorMsgBean and thrown as a SystemException.
 * Without that header, the default status-based handling applies.
 */
package com.dc.base.web.springmvc;

import com.dc.base.exception.ErrorMsgBean;
import com.dc.base.exception.SystemException;
import com.dc.base.util.JsonUtil;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * 响应头中带有errorMsg时也视为错误,并转换为SystemException
 *
 */
public class RestfulResponseErrorHandler extends DefaultResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean hasError = super.hasError(response);
        if (!hasError) {
            // The header is checked only when the status alone is not an error, so a 200 response
            // with errorMsg still counts as failed.
            hasError = response.getHeaders().containsKey("errorMsg");
        }
        return hasError;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        List<String> errorList = response.getHeaders().get("errorMsg");
        if (errorList != null && !errorList.isEmpty()) {
            ObjectMapper objectMapper = JsonUtil.getJacksonObjectMapper();
            // Only the first errorMsg value is read, and it must be JSON that maps onto
            // ErrorMsgBean, otherwise readValue throws its own exception.
            ErrorMsgBean exception = objectMapper.readValue(errorList.get(0), ErrorMsgBean.class);
            throw new SystemException(exception);
        }
        super.handleError(response);
    }
}
