/*
 * Exercises SpringSecurityUtils, PermissionAccessDecisionVoter, ApplicationSecurityListener and
 * SessionRegistryInCachedImpl with hand-built DcUser objects. Users come from user(), which
 * prefixes roles with ROLE_ and grants only report.view, and login() wraps them in an
 * authenticated token. clear() empties both the security context and the auth thread attribute
 * after each test, since the tests show the thread attribute overriding the security context.
 */
package com.dc.base.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dc.base.cache.BaseCachedManager;
import com.dc.base.cache.DataTypeManager;
import com.dc.base.cache.ICacheService;
import com.dc.base.util.ThreadLocalContext;
import com.dc.base.web.spring.SessionRegistryInCachedImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/** Current user, permission voter, login history, session registry over the key/value cache. */
public class SecurityJobsTest {

	/** An in-memory ICacheService handed to the cache manager. */
	static class MapCache implements ICacheService {
		final Map<String, Object> map = new HashMap<String, Object>();

		public boolean delete(String key) {
			// True only when a non-null value was stored under the key.
			return map.remove(key) != null;
		}

		public boolean flush() {
			map.clear();
			return true;
		}

		public Object get(String key) {
			return map.get(key);
		}

		public Map<String, Object> getMulti(Collection<String> keys) {
			Map<String, Object> result = new HashMap<String, Object>();
			// Keys with no entry map to null instead of being left out.
			for (String k : keys) {
				result.put(k, map.get(k));
			}
			return result;
		}

		/**
		 * The expire argument is ignored; entries stay until deleted or flushed.
		 */
		public boolean set(String key, Object value, int expire) {
			map.put(key, value);
			return true;
		}
	}

	private static DcUser user(long id, String... roles) {
		List<SimpleGrantedAuthority> authorities = new ArrayList<SimpleGrantedAuthority>();
		for (String r : roles) {
			authorities.add(new SimpleGrantedAuthority("ROLE_" + r));
		}
		DcUser user = new DcUser("user" + id, "pw", authorities);
		user.setId(id);
		// Every user holds exactly this one permission, whatever its roles.
		user.setPermissions(Arrays.asList("report.view"));
		return user;
	}

	private static UsernamePasswordAuthenticationToken login(DcUser user) {
		// The three-argument constructor yields a token marked authenticated.
		return new UsernamePasswordAuthenticationToken(user, user.getPassword(), user.getAuthorities());
	}

	@After
	public void clear() {
		SecurityContextHolder.clearContext();
		ThreadLocalContext.removeAttribute("auth");
	}

	@Test
	public void currentUserComesFromThreadOrSecurityContext() {
		DcUser admin = user(1, "Admin");
		SecurityContextHolder.getContext().setAuthentication(login(admin));
		// With only the security context set, the util returns that same admin object, sees
		// ROLE_Admin as admin, and checks permissions against its list.
		assertSame(admin, SpringSecurityUtils.getUser());
		assertTrue(SpringSecurityUtils.hasAdminRole());
		assertTrue(SpringSecurityUtils.hasPermission("report.view"));
		assertFalse(SpringSecurityUtils.hasPermission("report.edit"));
		// Once user 2 is under auth, the id and roles come from it even though the security
		// context still holds the admin.
		ThreadLocalContext.setAttribute("auth", user(2));
		assertEquals(2L, SpringSecurityUtils.getUserId());
		assertFalse(SpringSecurityUtils.hasRole("Admin"));
	}

	@Test
	public void voterGrantsOnlyHeldPermissions() {
		PermissionAccessDecisionVoter voter = new PermissionAccessDecisionVoter();
		List<ConfigAttribute> view = Collections.<ConfigAttribute>singletonList(new SecurityConfig("report.view"));
		List<ConfigAttribute> edit = Collections.<ConfigAttribute>singletonList(new SecurityConfig("report.edit"));
		assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(login(user(3)), "/report", view));
		assertEquals(AccessDecisionVoter.ACCESS_DENIED, voter.vote(login(user(3)), "/report", edit));
		// Trace: user 3 holds report.view, so view is granted and edit denied; the user with id -1
		// is granted edit without holding it.
		assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(login(user(-1)), "/report", edit));
	}

	@Test
	public void loginSuccessIsRecorded() {
		final List<String> records = new ArrayList<String>();
		ApplicationSecurityListener listener = new ApplicationSecurityListener();
		listener.setUserAccountService(new IUserAccountSecurityService() {
			public void recordLoginInfo(String userName, String password, String loginIp, Date loginDate, boolean isSuccess, DcUser dcUser) {
				records.add(userName + "@" + loginIp + ":" + isSuccess);
			}

			public void recordLogoutInfo(String userName, Date logoutDate) {
			}

			public void loadOtherData(DcUser dcUser) {
			}
		});
		DcUser user = user(4);
		listener.onApplicationEvent(new AuthenticationSuccessEvent(login(user)));
		// The token carries no request details, and the listener is expected to record the fixed
		// text 未知ip as the IP with success true, then set the user's login date.
		assertEquals(Arrays.asList("user4@未知ip:true"), records);
		assertTrue(user.getLoginDate() != null);
	}

	@Test
	public void sessionsAreKeptInTheVersionedCache() {
		BaseCachedManager cache = new BaseCachedManager();
		cache.setCacheService(new MapCache());
		// instantiateClass can call a no-argument constructor even when it is not public.
		cache.setDataTypeManager(org.springframework.beans.BeanUtils.instantiateClass(DataTypeManager.class));
		SessionRegistryInCachedImpl registry = new SessionRegistryInCachedImpl();
		registry.setCachedMapManager(cache);
		DcUser user = user(5);
		registry.registerNewSession("s1", user);
		registry.registerNewSession("s2", user);
		assertEquals(2, registry.getAllSessions(user, false).size());
		// Removing s1 leaves s2 as the user's only session.
		registry.removeSessionInformation("s1");
		assertEquals("s2", registry.getAllSessions(user, false).get(0).getSessionId());
		assertNull(registry.getSessionInformation("s1"));
		// Raising the version for SessionInformation makes earlier entries unreachable: s2 still
		// sits in MapCache but is expected to read as null.
		cache.incrVersion(org.springframework.security.core.session.SessionInformation.class);
		assertNull(registry.getSessionInformation("s2"));
	}
}
