/*
 * Chooses the target for each lookup from the thread's CURRENT_DATASOURCE attribute: READ in any
 * case selects READ, anything else, including unset, selects WRITE.
 */
package com.dc.base.core.dao;

import com.dc.base.util.ThreadLocalContext;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class ReadWriteRoutingDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		String currentDataSource = (String) ThreadLocalContext
				.getAttribute("CURRENT_DATASOURCE");
		return "READ".equalsIgnoreCase(currentDataSource) ? "READ" : "WRITE";
	}

}
