/*
 * Base class for executors that turn an object into text through a TemplateEngine: subclasses
 * build a model and render it, using getFinalTemplateName to add the configured extension to a
 * bare template name. The engine must be injected before rendering, and isReplaceBlank is a flag
 * that subclasses read to post-process the output.
 */
package com.dc.base.web.templete;

import org.springframework.beans.factory.annotation.Required;

/**
 * 包名:com.dc.base.web.templete
 * 文件名:AbstractTemplateExcutor.java
 */
public abstract class AbstractTemplateExcutor {

    protected TemplateEngine templateEngine;

    protected String templateExtension;

    protected boolean isReplaceBlank = false;


    @Required
    public void setTemplateEngine(TemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }

    public TemplateEngine getTemplateEngine() {
        return templateEngine;
    }

    public void setIsReplaceBlank(boolean isReplaceBlank) {
        this.isReplaceBlank = isReplaceBlank;
    }

    public String getTemplateExtension() {
        return this.templateExtension;
    }

    public void setTemplateExtension(String templateExtension) {
        this.templateExtension = templateExtension;
    }

    /**
     * Appends the extension only when an extension is set and the name has no dot after its first
     * character. With extension "ftl", "user" becomes "user.ftl" and "user.xml" stays as it is.
     * ".cfg" has its dot at index 0, so it becomes ".cfg.ftl". A null name throws a
     * NullPointerException.
     */
    protected String getFinalTemplateName(String templateName) {
        String t = templateName.toString();
        if ((t.indexOf(".") <= 0) && (this.templateExtension != null)) {
            t = t + "." + this.templateExtension;
        }
        return t;
    }

    public abstract String excuteTemplate(Object paramObject) throws Exception;

    public abstract String excuteTemplate(String paramString, Object paramObject) throws Exception;
}
