/*
 * Read-only view of a logged-in user, as returned by SpringSecurityUtils, covering identity,
 * organisation and area fields plus a free-form attribute map.
 */
package com.dc.base.security;

import java.util.Map;

public interface IDcUser {
	 public String getType();
	 public Long getId();
	 public String getUsername();
	 public Long getOrgId();
	 public String getOrgCode();
	 public String getOrgType();
	 public String getAreaCode();
	 public Long getIdentityId();
	 public Map<String, Object> getAttrMap();
}
