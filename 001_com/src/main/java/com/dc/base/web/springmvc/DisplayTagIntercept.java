/*
 * Runs before a list handler to carry display tag table parameters into the framework's paging and
 * filtering objects. Display tag encodes its parameter names per table id, so ParamEncoder
 * rebuilds the same "d-<checksum>-" prefix to read the sort column and direction. An export
 * request replaces the thread-local PagedInfo with one whose page size is Integer.MAX_VALUE. A
 * valid sort column is added as an order to the EntityFilter held in ThreadLocalContext. preHandle
 * always returns true, so the request always continues.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * display Tag的列表拦截器,主要匹配框架的EntityFilter
 *
 */
public class DisplayTagIntercept implements HandlerInterceptor {

    /**
     * displaytag表格id,编码后的参数名前缀为 d-校验和-
     */
    public static final String DISPLAY_TAG_TABLE_ID = "DisplayTagTable";

    /**
     * displaytag默认列排序方式请求名
     */
    public static final String PARAMETER_SORT = "s";

    /**
     * displaytag排序方式的值,ascending
     */
    public static final String ORDER_ASC = "1";

    /**
     * displaytag排序方式的值,descending
     */
    public static final String ORDER_DESC = "2";

    /**
     * displaytag导出请求的参数名
     */
    public static final String PARAMETER_EXPORTING = "6578706f7274";

    /**
     * displaytag指定导出类型的参数名
     */
    public static final String PARAMETER_EXPORTTYPE = "e";

    /**
     * displaytag指定排序是升序还是降序的参数名
     */
    public static final String PARAMETER_ORDER = "o";

    /**
     * displaytag点击排序的列的名称的参数名
     */
    public static final String PARAMETER_SORTUSINGNAME = "n";

    public static final Log LOG = LogFactory.getLog(DisplayTagIntercept.class);

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // 获取displayTag对应的排序参数
        // 即ActionController中在list查询中无法直接获取的name 和 order
        String sortName = request.getParameter(new ParamEncoder(DisplayTagIntercept.DISPLAY_TAG_TABLE_ID).encodeParameterName(PARAMETER_SORT));
        String order = request.getParameter(new ParamEncoder(DisplayTagIntercept.DISPLAY_TAG_TABLE_ID).encodeParameterName(PARAMETER_ORDER));

        // 如果为导出,则设置导出的每页记录大小为int最大值
        String exportParam = request.getParameter(PARAMETER_EXPORTING);
        // Any non-empty export parameter turns off paging. PagedInfoIntercept.preHandle also
        // writes this attribute, so this replacement lasts only if that interceptor's preHandle
        // runs first.
        if (!StringUtils.isNullString(exportParam)) {
            // 取消分页
            PagedInfo exportPagedInfo = new PagedInfo();
            exportPagedInfo.setSizePerPage(Integer.MAX_VALUE);
            ThreadLocalContext.setAttribute(PagedInfoIntercept.PAGED_INFO_NAME, exportPagedInfo);
        }

        // Reads the entity filter that earlier code placed in the thread context under the name
        // "entityFilter".
        EntityFilter ef = (EntityFilter) ThreadLocalContext.getAttribute("entityFilter");
        // The sort column is used only when it is a property path. An order value of "2" means
        // descending, and any other value, including none, sorts ascending.
        if (!StringUtils.isNullString(sortName) && isPropertyPath(sortName)) {
            // 将displayTag列表中排序,映射到框架的EntityFilter上
            ef.addOrder(sortName, ORDER_DESC.equals(order) ? "desc" : "asc");
        }
        return true;
    }

    /**
     * 排序列名须为属性路径,如 name 或 dept.name
     */
    private static boolean isPropertyPath(String name) {
        // The limit of -1 keeps empty segments, so "dept." and ".name" fail. "dept.name" passes,
        // while "name desc" fails on the space.
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置排序参数
     *
     * @param request
     * @param orderName 排序的列名称
     * @param order
     */
    private void setOrderParam(HttpServletRequest request, String orderName, String order) {
        Map map = request.getParameterMap();
        try {

            // tomcat的parameterMap可能已加锁,先通过反射解锁
            Field lockField = map.getClass().getDeclaredField("locked");
            if (lockField != null) {
                BeanUtils.setFieldValue(map, "locked", false);
            }

            map.put(new ParamEncoder(DISPLAY_TAG_TABLE_ID).encodeParameterName(PARAMETER_SORT), orderName);
            map.put(new ParamEncoder(DISPLAY_TAG_TABLE_ID).encodeParameterName(PARAMETER_SORTUSINGNAME), order);
        }

        catch (Exception e) {
            LOG.debug("此版本tomcat并未对ParameterMap加锁.如看到此异常,可不用关注." + e);
        }
    }

    /**
     * displaytag的 ParamEncoder的实现,主要用于本拦截器
     *
     */
    class ParamEncoder implements Serializable {

        private static final long serialVersionUID = 899149338534L;

        private String parameterIdentifier;

        public ParamEncoder(String idAttribute) {
            // Starting at 17, each character code of "x-" plus the id is added after multiplying
            // by 3, and int overflow wraps. The mask then keeps the low 23 bits, so the checksum
            // lies between 0 and 8388607.
            String stringIdentifier = "x-" + idAttribute;
            char[] charArray = stringIdentifier.toCharArray();

            int checkSum = 17;
            for (int j = 0; j < charArray.length; j++) {
                checkSum = checkSum * 3 + charArray[j];
            }
            checkSum &= 0x007FFFFF;
            this.parameterIdentifier = "d-" + checkSum + "-";
        }

        /**
         * Prepends the table prefix; e.g. "o" becomes "d-<checksum>-o".
         */
        public String encodeParameterName(String paramName) {
            return this.parameterIdentifier + paramName;
        }

        /**
         * Null names are reported as not encoded.
         */
        public boolean isParameterEncoded(String paramName) {
            return (paramName != null) && (paramName.startsWith(this.parameterIdentifier));
        }
    }
}
