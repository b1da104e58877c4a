/*
 * Base action that gets the current user from SpringSecurityUtils on each call.
 */
package com.dc.base.core.control;

import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;

public abstract class AbstractBaseAction implements IBaseAction {

	@Override
	public IDcUser getUser() {
		return SpringSecurityUtils.getUser();
	}

}
