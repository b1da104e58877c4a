/*
 * Records a login history entry when a login succeeds, then hands off to the saved-request
 * redirect logic of the parent class. The DcUser principal receives the request's remote address
 * and the current time, the account service's loadOtherData runs on it, and recordLoginInfo then
 * stores the attempt as successful.
 */
package com.dc.base.security;

import com.dc.base.util.DcDateUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class DcSuccessRecordLoginHisHandler extends
		SavedRequestAwareAuthenticationSuccessHandler implements
		AuthenticationSuccessHandler {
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

	@Override
	public void onAuthenticationSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		// Recording runs before the superclass call, so the history is written before the response
		// is redirected; an exception thrown while recording propagates and the redirect never
		// happens.
		this.recordLoginHis(request, authentication);
		super.onAuthenticationSuccess(request, response, authentication);
	}

	protected void recordLoginHis(HttpServletRequest request,
			Authentication authentication) {
		// Principals that are not DcUser skip recording but are still redirected.
		if (authentication.getPrincipal() instanceof DcUser) {
			DcUser user = (DcUser) authentication.getPrincipal();
			Date loginDate = DcDateUtils.now();
			String remoteAddress = request.getRemoteAddr();
			user.setLoginIp(request.getRemoteAddr());
			user.setLoginDate(loginDate);
			this.userAccountService.loadOtherData(user);

			userAccountService.recordLoginInfo(user.getUsername(),
					user.getPassword(), remoteAddress, loginDate, true,user);
		}
	}

}
