/*
 * Gives the area key for an entity class; null selects the default factories.
 */
package com.dc.base.core.dao.hibernate;

public interface ISourceAreaAnalysis {
	
	public String doAnalysisSource(Class entityClass);

}
