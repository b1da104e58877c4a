/*
 * Serves as the base for Spring MVC list controllers that page through results. The /select
 * mapping first reads the request's pagedActionType and moves the current page in PagedInfo. It
 * then hands over to the subclass's doSelect, which runs the query and can call copyPageListInfo
 * to copy the paging figures of an IPagedList back into PagedInfo. It also gives access to the
 * current request, the logged-in user, sort orders on the entity filter and localized messages.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.AbstractBaseListAction;
import com.dc.base.core.control.IBaseListAction;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

public abstract class BaseListController extends AbstractBaseListAction implements IBaseListAction {

    protected static final String SUCCESS_VIEW = "success";

    @Resource
    private MessageSource messageSource;

    protected final Log LOG = LogFactory.getLog(getClass());

    /**
     * Reads the request that Spring binds to the current thread, so it must be called while a
     * request is being handled.
     */
    public HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest();
    }

    /**
     * copy基本list信息
     *
     * @param resultList
     */
    protected void copyPageListInfo(List resultList) {
        // Lists that are not IPagedList leave PagedInfo unchanged. Current and target page are
        // both set to the list's page number, so a later jumpPage starts from the page actually
        // shown.
        if (resultList instanceof IPagedList) {
            IPagedList ipList = (IPagedList) resultList;
            PagedInfo pagedInfo = getPagedInfo();
            pagedInfo.setCurrentPageNo(ipList.getPageNo());
            pagedInfo.setTagetPageNo(ipList.getPageNo());
            pagedInfo.setFirstRecordNo(ipList.getFirstResult());
            pagedInfo.setLastRecordNo(ipList.getLastResult());
            pagedInfo.setTotalPages(ipList.getTotalPages());
            pagedInfo.setTotalRecords(ipList.getTotalCount());
            pagedInfo.setSizePerPage(ipList.getPageSize());
        }
    }

    @RequestMapping(value = "/select")
    public String execute(Model model) throws Exception {
        // The paging action is applied before doSelect so that the query sees the new page number;
        // the boolean result is not used here.
        calculatePagedInfo();
        return doSelect(model);
    }

    public abstract String doSelect(Model model) throws Exception;

    public void jumpPage(int tagetPageNo) throws Exception {
        // Targets below 1 become 1; e.g. 0 or -3 both go to page 1.
        if (tagetPageNo < 1) {
            tagetPageNo = 1;
        }
        getPagedInfo().setCurrentPageNo(tagetPageNo);

    }

    public void nextPage(int currentPageNo) throws Exception {

        // Example: current page 3 becomes 4.
        getPagedInfo().setCurrentPageNo(currentPageNo + 1);
    }

    public void prePage(int currentPageNo) throws Exception {

        getPagedInfo().setCurrentPageNo(currentPageNo - 1);

    }

    public void prepare() throws Exception {

    }

    /**
     * 根据请求中的分页动作计算当前页
     *
     * @return 是否有分页动作
     * @throws Exception
     */
    protected boolean calculatePagedInfo() throws Exception {
        boolean reuslt = true;
        // A missing or unknown pagedActionType falls through to the else branch and returns false,
        // leaving the page unchanged.
        String pagedActionType = getRequest().getParameter("pagedActionType");
        LOG.debug("BaseListAction excute page action: " + pagedActionType);
        if ("firstPage".equals(pagedActionType)) {
            getPagedInfo().setCurrentPageNo(1);
        } else if ("lastPage".equals(pagedActionType)) {
            // The last page is taken from the total page count already held in PagedInfo.
            getPagedInfo().setCurrentPageNo(getPagedInfo().getTotalPages());
        } else if ("prePage".equals(pagedActionType)) {
            int currentPageNo = getPagedInfo().getCurrentPageNo();
            prePage(currentPageNo);
        } else if ("nextPage".equals(pagedActionType)) {
            int currentPageNo = getPagedInfo().getCurrentPageNo();
            nextPage(currentPageNo);
        } else if ("jumpPage".equals(pagedActionType)) {
            // jumpPage uses the target page held in PagedInfo, not a value read from the request
            // here.
            int tagetPageNo = getPagedInfo().getTagetPageNo();
            jumpPage(tagetPageNo);
        } else {
            reuslt = false;
        }
        return reuslt;
    }

    public Serializable getUserId() {
        return SpringSecurityUtils.getUserId();
    }

    @Override
    public IDcUser getUser() {
        return SpringSecurityUtils.getUser();
    }

    protected void addOrder(String orderName, String orderDesc) {
        // Without an entity filter the order is dropped.
        if (getEntityFilter() != null) {
            getEntityFilter().addOrder(orderName, orderDesc);
        }
    }

    protected String getText(String key, String... params) {
        // Message arguments fill the placeholders in order, and the locale is resolved from the
        // current request, so this must also run inside a request.
        return messageSource.getMessage(key, params, RequestContextUtils.getLocale(getRequest()));
    }

}
