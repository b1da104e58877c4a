/*
 * Holder of a writer, a model map and a template name, fixed at construction. The references are
 * kept, not copied.
 */
package com.dc.base.web.templete;

import java.io.Writer;
import java.util.Map;

/**
 * What a TemplateEngine renders: the template name, its model and the writer for the output.
 */
public class TemplateContext {

	private final Writer out;
	private final Map<String, Object> model;
	private final String templateName;

	public TemplateContext(Writer out, Map<String, Object> model, String templateName) {
		this.out = out;
		this.model = model;
		this.templateName = templateName;
	}

	public Writer getOut() {
		return out;
	}

	public Map<String, Object> getModel() {
		return model;
	}

	public String getTemplateName() {
		return templateName;
	}
}
