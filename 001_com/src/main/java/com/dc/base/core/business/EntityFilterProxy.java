/*
 * Package-private EntityFilter subclass that both base services create as a fresh filter.
 */
package com.dc.base.core.business;

import com.dc.base.core.dao.EntityFilter;

class EntityFilterProxy extends EntityFilter{
	
}
