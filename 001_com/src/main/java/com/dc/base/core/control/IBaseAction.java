/*
 * Contract for actions that can report the current user.
 */
package com.dc.base.core.control;

import com.dc.base.security.IDcUser;

public interface IBaseAction {

	public IDcUser getUser();

}
