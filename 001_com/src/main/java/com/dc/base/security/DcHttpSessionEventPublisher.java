package com.dc.base.security;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Extends Spring's session publisher so that logout is also recorded when a session ends.
 */
public class DcHttpSessionEventPublisher extends HttpSessionEventPublisher {
	/**
	 * @param servletContext
	 *            the servlet context holding the web application context
	 * @return the bean named userAccountService
	 */
	protected IUserAccountSecurityService getUserAccountSecurityService(
			ServletContext servletContext) {
		// The bean is looked up by the fixed name "userAccountService" on every call, so that bean
		// name must exist in the root web context.
		return (IUserAccountSecurityService) WebApplicationContextUtils
				.getWebApplicationContext(servletContext).getBean(
						"userAccountService");
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		super.sessionCreated(event);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		// Super runs first, so the session-destroyed event is published even if recording below
		// fails.
		super.sessionDestroyed(event);
		IUserAccountSecurityService userAccountService = this
				.getUserAccountSecurityService(event.getSession()
						.getServletContext());
		if (userAccountService == null) {
			throw new NullPointerException(
					"If you want to use DcHttpSessionEventPublisher, you must defined a bean name: userAccountService and the bean muse implements com.dc.base.security.IUserAccountSecurityService");
		}
		// The user is taken from the destroyed session's stored security context, or from the
		// calling thread's context when the session holds none. When no DcUser is found, nothing is recorded.
		Object sessionContext = event.getSession().getAttribute(
				HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
		Authentication userAuth = sessionContext instanceof SecurityContext
				? ((SecurityContext) sessionContext).getAuthentication()
				: SecurityContextHolder.getContext().getAuthentication();

		if (userAuth != null && userAuth.getPrincipal() instanceof DcUser) {
			DcUser user = (DcUser) userAuth.getPrincipal();
			userAccountService.recordLogoutInfo(user.getUsername(), new Date());
		}
	}
}
