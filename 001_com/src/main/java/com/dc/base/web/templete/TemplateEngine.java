/*
 * Contract for rendering a TemplateContext, which carries a writer, model map and template name.
 */
package com.dc.base.web.templete;

/**
 * 包名:com.dc.base.web.templete
 * 文件名:TemplateEngine.java
 */
public interface TemplateEngine {
    public abstract void renderTemplate(TemplateContext paramTemplateContext) throws Exception;
}
