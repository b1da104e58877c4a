/*
 * JSP body tag that includes its body only when the current Spring Security principal, cast to
 * DcUser, has the permission named by permissionCode; in every other case the body is skipped.
 */
package com.dc.base.web.tags;

import com.dc.base.security.DcUser;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class AllowTag extends BodyTagSupport implements BodyTag {

	private String permissionCode;

	private String permissionName;

	/**
	 * Defaults to true; when false, the body is skipped without any permission check.
	 */
	private boolean allow = true;

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getPermissionCode() {
		return permissionCode;
	}

	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}

	public boolean isAllow() {
		return allow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	@Override
	public int doStartTag() throws JspException {
		int result = SKIP_BODY;

		if (allow) {
			result = SKIP_BODY;
			String permissionCode = this.permissionCode;

			// Any exception is treated as no permission, such as a null authentication for an
			// anonymous request or a principal that is not a DcUser.
			try {
				SecurityContext context = SecurityContextHolder.getContext();

				DcUser user = (DcUser) context.getAuthentication().getPrincipal();
				if (user.hasPermission(permissionCode)) {
					result = EVAL_BODY_INCLUDE;
				}
			} catch (Exception e) {
				result = SKIP_BODY;
			}
		}
		return result;
	}
}
