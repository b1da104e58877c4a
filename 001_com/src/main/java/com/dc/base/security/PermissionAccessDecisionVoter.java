/*
 * Votes on access to a secured resource by matching the resource's required permission codes
 * against those held by a DcUser principal. Access is granted when no attributes are configured,
 * when the user's id equals SecurityConsts.EMPLOPYEE_ID, or when any one required code is held.
 * Every other case is denied, including any principal that is not a DcUser and an empty attribute
 * collection. The voter never abstains, because both supports methods return true.
 */
package com.dc.base.security;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;

/**
 * 用于在权限拦截时,用于判断此操作时,此人是否被授权了.
 *
 */
public class PermissionAccessDecisionVoter implements
		AccessDecisionVoter<Object> {

	private static final Log logger = LogFactory
			.getLog(PermissionAccessDecisionVoter.class);

	/**
	 * {@inheritDoc}
	 */
	public int vote(Authentication authentication, Object object,
			Collection<ConfigAttribute> configAttributes)
			throws AccessDeniedException, InsufficientAuthenticationException {
		if (logger.isDebugEnabled()) {
			logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - start");
		}

		// A null collection means the resource declares no requirement, so access is granted
		// without inspecting the principal.
		if (configAttributes == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - end");
			}
			return ACCESS_GRANTED;
		}
		DcUser user = null;
		String userName = "";
		if (authentication.getPrincipal() instanceof DcUser) {
			// 如果是人员,则取出此人
			user = (DcUser) authentication.getPrincipal();
			userName = user.getUsername()+"("+user.getName()+")";
			//如果是特殊人员ID,则不做拦截,拥有所有的权限
			if(user.getId().equals(SecurityConsts.EMPLOPYEE_ID)){
				return ACCESS_GRANTED;
			}
		}else if (authentication.getPrincipal() instanceof User){
			userName = ((User)authentication.getPrincipal()).getUsername();
		}else{
			userName += authentication.getPrincipal();
		}
		logger.debug(userName +"正在访问安全资源url："+object.toString());
		if (authentication.getPrincipal() instanceof DcUser) {
			// 查找需要对应的权限编码，和此人所拥有的权限编码,如果匹配上了，就投同意票
			for (ConfigAttribute ca : configAttributes) {
				logger.debug("需要拥有的权限编码是："+ca.getAttribute());
				// Each attribute is cast to SecurityConfig, so configured attributes must be of
				// that type; matching is any-of, e.g. required codes [A, B] with the user holding
				// only B grants access.
				String needPermissionCode = ((SecurityConfig) ca).getAttribute();
				if (user.hasPermission(needPermissionCode)) {
					if (logger.isDebugEnabled()) {
						logger.debug("权限编码匹配成功!投通过投票!");
						logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - ACCESS_GRANTED end");
					}
					return ACCESS_GRANTED;
				}
			}
		}
		// 最后,如果不符合上述条件,则直接投拒绝票
		if (logger.isDebugEnabled()) {
			logger.debug("当前人员不具有所需的权限编码!投反对票!");
			logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - ACCESS_DENIED end");
		}
		// Denials are logged at info level whatever the debug setting, naming the user and the
		// resource.
		logger.info(userName+"试图访问未被授权的安全资源url："+object.toString() +", 已被服务器拦截!!");
		return ACCESS_DENIED;

	}

	/**
	 * {@inheritDoc}
	 */
	public boolean supports(ConfigAttribute attribute) {
		// 此方法我们返回true
		return true;

	}

	/**
	 * {@inheritDoc}
	 */
	public boolean supports(Class<?> clazz) {
		// 本类将支持任何对象！
		return true;
	}

}
