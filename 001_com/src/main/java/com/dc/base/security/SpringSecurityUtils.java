/*
 * Static helpers that resolve the current user, first from the thread-local attribute "auth" and
 * otherwise from Spring Security's context holder, and answer id, permission and role questions
 * about that user. Every helper returns null or false when no user is found or the user is not of
 * the expected type.
 */
package com.dc.base.security;

import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class SpringSecurityUtils {
	private static final String USER_AUTH_NAME = "auth";
	private static final Log LOG = LogFactory.getLog(SpringSecurityUtils.class);
	public static Serializable getUserId(){
		IDcUser user = getUser();
		return user == null? null:user.getId();
	}
	/**
	 * The thread-local user takes priority, so a value set there overrides the authenticated
	 * principal; a principal that is not an IDcUser yields null.
	 */
	public static IDcUser getUser() {
		IDcUser user = getThreadLocalUser();
		if (user != null) {
			return user;
		} else {
			SecurityContext context = SecurityContextHolder.getContext();
			if (context == null) {
				return null;
			} else if (context.getAuthentication()==null){
				return null;
			} else {
				LOG.debug("authentication==" + context.getAuthentication());
				Object principal = context.getAuthentication().getPrincipal();
				return (principal == null || !(principal instanceof IDcUser)) ? null
						: (IDcUser) principal;
			}
		}
	}


	public static boolean hasPermission(String permissionCode) {
		IDcUser user = getUser();
		// Permission and role checks need a DcUser; other IDcUser implementations always answer
		// false.
		return (user == null || !(user instanceof DcUser)) ? false :((DcUser) user).hasPermission(permissionCode);
	}

	public static boolean hasRole(String roleCode) {
		IDcUser user = getUser();
		return (user == null || !(user instanceof DcUser)) ? false
				: ((DcUser) user).hasRole(roleCode);
	}

	public static boolean hasAdminRole() {
		IDcUser user = getUser();
		// Admin means holding the role code "Admin" defined in SecurityConsts.
		return (user == null || !(user instanceof DcUser)) ? false
				: ((DcUser) user).hasRole(SecurityConsts.ROLE_ADMIN);
	}

	public static IDcUser getThreadLocalUser(){
		Object user = ThreadLocalContext.getAttribute(USER_AUTH_NAME);
		LOG.debug("get remoteuser==" + user);
		user = (user == null || !(user instanceof IDcUser)) ? null : user;
		return (IDcUser) user;
	}
	public static Serializable getThreadLocalUserId(){
		IDcUser user = getThreadLocalUser();
		return user == null? null:user.getId();
	}
}
