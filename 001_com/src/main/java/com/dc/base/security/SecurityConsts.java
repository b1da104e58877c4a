/*
 * Shared role names, plus the special superuser id that PermissionAccessDecisionVoter lets bypass
 * checks.
 */
package com.dc.base.security;

public class SecurityConsts {
	public static final String ROLE_ADMIN = "Admin";
	public static final String ROLE_GUEST = "Guest";
	public static final String EMPLOPYEE_TYPE="-1";
	public static final Long EMPLOPYEE_ID = -1L;
}
