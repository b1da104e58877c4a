/*
 * Account hooks: the listener and success handler call recordLoginInfo, and the session publisher
 * calls recordLogoutInfo.
 */
package com.dc.base.security;

import java.util.Date;

public interface IUserAccountSecurityService {
	public void recordLoginInfo(String userName,String password,String loginIp, Date loginDate,boolean isSuccess,DcUser dcUser);
	public void recordLogoutInfo(String userName, Date logoutDate);
	public void loadOtherData(DcUser dcUser);
}
