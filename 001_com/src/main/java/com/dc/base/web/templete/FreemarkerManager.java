/*
 * Lazily builds one shared FreeMarker Configuration that loads templates from the classpath under
 * templatePath, rethrows template errors, and applies an optional strong cache size and a default
 * encoding. The configuration is created on the first getConfiguration call and reused after that.
 * For this reason, the setters for path, encoding and cache size only take effect if they are
 * called before that first call.
 */
package com.dc.base.web.templete;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateExceptionHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 包名:com.dc.base.web.templete
 * 文件名:FreemarkerManager.java
 */
public class FreemarkerManager {
	private static final Log LOG = LogFactory.getLog(FreemarkerManager.class);


	  protected String encoding = "utf-8";

	  protected int mruMaxStrongSize = 0;

	  private Configuration config;

	  protected String templatePath = "/templetes";

	  public String getEncoding()
	  {
	    return this.encoding;
	  }

	  public void setEncoding(String encoding) {
	    this.encoding = encoding;
	  }

	  public int getMruMaxStrongSize() {
	    return this.mruMaxStrongSize;
	  }

	  public void setMruMaxStrongSize(int mruMaxStrongSize) {
	    this.mruMaxStrongSize = mruMaxStrongSize;
	  }

	  public String getTemplatePath() {
	    return this.templatePath;
	  }

	  public void setTemplatePath(String templatePath) {
	    this.templatePath = templatePath;
	  }

	  /**
	   * Synchronized so that concurrent first calls create only one Configuration. Whitespace
	   * stripping is set again on every call, so a caller that switches it off on the shared
	   * instance has it switched back on at the next call.
	   */
	  public synchronized Configuration getConfiguration() throws Exception
	  {
	    if (this.config == null) {
	      this.config = createConfiguration();
	    }
	    

	    this.config.setWhitespaceStripping(true);
	    return this.config;
	  }

	  protected Configuration createConfiguration() throws Exception {
	    Configuration configuration = new Configuration();
	    configuration.setTemplateLoader(new ClassTemplateLoader(getClass(), this.templatePath));
	    configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
	    configuration.setObjectWrapper(new DefaultObjectWrapper());

	    // Zero or a negative value keeps FreeMarker's default cache storage. A positive value such
	    // as 100 sets "strong:100", which keeps up to 100 templates strongly referenced.
	    if (this.mruMaxStrongSize > 0) {
	      configuration.setSetting("cache_storage", "strong:" + this.mruMaxStrongSize);
	    }
	    if (this.encoding != null) {
	      configuration.setDefaultEncoding(this.encoding);
	    }

	    return configuration;
	  }

}
