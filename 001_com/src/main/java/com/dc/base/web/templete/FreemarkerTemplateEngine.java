/*
 * Looks up the named template in the manager's FreeMarker configuration and processes it with the
 * context's model. The output goes through a FreemarkerTemplateWriter wrapping the context's
 * writer.
 */
package com.dc.base.web.templete;

import freemarker.template.Template;

/**
 * Renders templates loaded through the FreemarkerManager's configuration.
 */
public class FreemarkerTemplateEngine implements TemplateEngine {

	private FreemarkerManager freemarkerManager;

	public void setFreemarkerManager(FreemarkerManager freemarkerManager) {
		this.freemarkerManager = freemarkerManager;
	}

	@Override
	public void renderTemplate(TemplateContext context) throws Exception {
		// freemarkerManager must be injected before the first render. The template is fetched
		// again on every call.
		Template template = freemarkerManager.getConfiguration().getTemplate(context.getTemplateName());
		template.process(context.getModel(), new FreemarkerTemplateWriter(this, context.getOut()));
	}
}
