/*
 * When a principal has more sessions than allowed, expires the session whose last request is
 * oldest instead of rejecting the new login. With SessionRegistryInCachedImpl the expiry goes
 * through that registry, so the expired flag is written back to the cache. With any other registry
 * the SessionInformation object is marked directly.
 */
package com.dc.base.web.spring;

import java.util.List;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

/**
 * 会话数超限时使最久未使用的session过期,使用缓存注册表时过期状态会写回缓存
 *
 */

public class ConcurrentSessionControlInCachedStrategy extends ConcurrentSessionControlStrategy {

    public ConcurrentSessionControlInCachedStrategy(SessionRegistry sessionRegistry) {
        super(sessionRegistry);
    }

    /**
     * Replaces the superclass handling of the over-limit case, and this override does not raise
     * SessionAuthenticationException itself.
     */
    @Override
    protected void allowableSessionsExceeded(List<SessionInformation> sessions, int allowableSessions, SessionRegistry registry)
            throws SessionAuthenticationException {

        SessionInformation leastRecentlyUsed = null;

        for (int i = 0; i < sessions.size(); i++) {
            // The check uses a strict before, so on equal timestamps the earlier list entry is
            // kept; e.g. last requests at t=5, t=2, t=2 pick the second entry.
            if (leastRecentlyUsed == null || sessions.get(i).getLastRequest().before(leastRecentlyUsed.getLastRequest())) {
                leastRecentlyUsed = sessions.get(i);
            }
        }

        // The cached registry rewrites the cache entry after expiring it, which expireNow alone
        // does not do.
        if (registry instanceof SessionRegistryInCachedImpl) {
            ((SessionRegistryInCachedImpl) registry).expireSessionInformation(leastRecentlyUsed.getSessionId());
        } else {
            leastRecentlyUsed.expireNow();
        }
    }

}
