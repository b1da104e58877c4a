/*
 * Reacts to Spring application events by logging security outcomes and, when authentication
 * succeeds for a DcUser principal, giving that user the caller's remote address and the current
 * time before passing both to the injected account service's recordLoginInfo. Each event takes
 * exactly one branch of the instanceof chain, so login recording happens only for
 * AuthenticationSuccessEvent, and the service must be set before events arrive.
 */
package com.dc.base.security;

import com.dc.base.util.DcDateUtils;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.access.event.AuthorizationFailureEvent;
import org.springframework.security.access.event.AuthorizedEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class ApplicationSecurityListener implements
		ApplicationListener<ApplicationEvent> {
	private static final Log LOG = LogFactory
			.getLog(ApplicationSecurityListener.class);

	/**
	 * Injected through the required setter; only the authentication-success branch uses it.
	 */
	private IUserAccountSecurityService userAccountService;

	/**
	 * @param userAccountService
	 *            the userAccountService to set
	 */
	@Required
	public void setUserAccountService(
			IUserAccountSecurityService userAccountService) {
		this.userAccountService = userAccountService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.context.ApplicationListener#onApplicationEvent(org
	 * .springframework.context.ApplicationEvent)
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Authorization results go to different log levels: granted accesses at debug, failures at
		// info.
		if (event instanceof AuthorizedEvent) {
			AuthorizedEvent ae = (AuthorizedEvent) event;
			LOG.debug("*******authorized:" + ae);
		} else if (event instanceof AuthorizationFailureEvent) {
			LOG.info("*******authorizationFailure:" + event);
		} else if (event instanceof AuthenticationFailureBadCredentialsEvent) {
			AuthenticationFailureBadCredentialsEvent be = (AuthenticationFailureBadCredentialsEvent) event;
			LOG.info("*******badCredentials:" + be);
		} else if (event instanceof AuthenticationSuccessEvent) {
			AuthenticationSuccessEvent se = (AuthenticationSuccessEvent) event;
			Authentication userAuth = se.getAuthentication();
			// Details are expected to be web authentication details; when they are null the
			// address falls back to a fixed placeholder text, so recordLoginInfo still receives a
			// non-null address.
			WebAuthenticationDetails details = (WebAuthenticationDetails ) userAuth.getDetails();
			String remoteAddress = details == null ? "未知ip" : details.getRemoteAddress();
			// Principals of any other type are only logged, not recorded.
			if (userAuth.getPrincipal() instanceof DcUser) {
				Date loginDate = DcDateUtils.now();
				DcUser user = (DcUser) userAuth.getPrincipal();
				user.setLoginIp(remoteAddress);
				user.setLoginDate(loginDate);
				userAccountService.recordLoginInfo(user.getUsername(),user.getPassword(), remoteAddress, loginDate,true,user);
			}
			LOG.info("*******authSuccess:" + se);
		} else {
			LOG.debug("*******undefined: " + event.getClass().getName());

		}
	}

}
