/*
 * Hibernate annotation configuration whose constructor resets the inherited state and then
 * installs its own handler for entities that cannot be found by id.
 */
package com.dc.base.core.dao;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.pretty.MessageHelper;
import org.hibernate.proxy.EntityNotFoundDelegate;

public class DcHibernateConfiguration extends AnnotationConfiguration {
	private static final Log LOG = LogFactory.getLog(DcHibernateConfiguration.class);

	public DcHibernateConfiguration() {
		super.reset();
		// The handler only logs the entity name and identifier at error level and returns, so it
		// throws nothing when a row is missing.
		super.setEntityNotFoundDelegate(new EntityNotFoundDelegate(){
			public void handleEntityNotFound(String entityName, Serializable identifier) {
				LOG.error("No row with the given identifier exists: " +
						MessageHelper.infoString(entityName, identifier));
			}
		});
	}
}
