/*
 * Implements Spring Security's session registry on top of an ICachedMapManager and keeps no
 * session state in the object itself. It keeps three kinds of cache entries: one
 * SessionInformation per session id, one set of session ids per DcUser keyed by user id, and one
 * global set of "principal:sessionId" strings. Each change is made on a value read with get and
 * then stored again with set. registerNewSession creates entries, refreshLastRequest and
 * expireSessionInformation update them, and removeSessionInformation deletes them, including when
 * a SessionDestroyedEvent arrives.
 */
package com.dc.base.web.spring;

import com.dc.base.cache.ICachedMapManager;
import com.dc.base.security.DcUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.util.Assert;

/**
 * 此sessionRegistry将session信息的实际存储都放到了缓存中 .
 *
 */
public class SessionRegistryInCachedImpl implements SessionRegistry, ApplicationListener<SessionDestroyedEvent> {

    /**
     * Cache key of the global set of "principal:sessionId" strings; entries stored under an older
     * key text are no longer found if this text changes.
     */
    private static final String ALL_PRINCIPALS_KEY = "com.dc.base.web.spring.SessionRegistryInMemcachedImpl.AllPrincipals";

    private static final String MEMCACHED_PREFIX = "com.dc.base.web.spring.SessionRegistryInMemcachedImpl";

    /**
     * Prefix joined with a DcUser id to form the key of that user's set of session ids.
     */
    private static final String ONE_PRINCIPALS_PREFIX = "com.dc.base.web.spring.SessionRegistryInMemcachedImpl.OnePrincipals";

    /**
     * Prefix joined with a session id to form the key of one SessionInformation entry.
     */
    private static final String ONE_SESSION_INFORMATION_PREFIX = "com.dc.base.web.spring.SessionRegistryInMemcachedImpl.SessionInformation";

    protected final Log logger = LogFactory.getLog(SessionRegistryImpl.class);

    private ICachedMapManager cachedMapManager;

    @Required
    public void setCachedMapManager(ICachedMapManager cachedMapManager) {
        this.cachedMapManager = cachedMapManager;
    }

    /**
     * Returns one "principal:sessionId" string per registered DcUser session, not principal
     * objects, so a user with two sessions appears twice. A missing global set gives an empty
     * list.
     */
    @Override
    public List<Object> getAllPrincipals() {
        Set<String> principalStrings = getAllPrincipalsFromCached();
        return principalStrings == null ? new ArrayList<Object>() : Arrays.asList(principalStrings.toArray());
    }

    private Set<String> getAllPrincipalsFromCached() {
        return cachedMapManager.get(ALL_PRINCIPALS_KEY, HashSet.class);
    }

    public List<SessionInformation> getAllSessions(Object principal, boolean includeExpiredSessions) {
        List<SessionInformation> list;
        // Principals other than DcUser are never added to a per-user set, so they always get an
        // empty list.
        if (!(principal instanceof DcUser)) {
            list = new ArrayList<SessionInformation>();
        } else {
            DcUser user = (DcUser) principal;
            String key = ONE_PRINCIPALS_PREFIX + user.getId();
            Set<String> sessionsUsedByPrincipal = cachedMapManager.get(key, HashSet.class);
            if (sessionsUsedByPrincipal == null) {
                // When no set is cached for this user id, it returns an immutable empty list
                // rather than a new ArrayList.
                return Collections.emptyList();
            }
            list = new ArrayList<SessionInformation>(sessionsUsedByPrincipal.size());

            synchronized (sessionsUsedByPrincipal) {
                for (String sessionId : sessionsUsedByPrincipal) {
                    SessionInformation sessionInformation = getSessionInformation(sessionId);

                    // Ids whose SessionInformation cannot be read from the cache are skipped
                    // rather than added as null.
                    if (sessionInformation == null) {
                        continue;
                    }
                    // Expired sessions are kept only when includeExpiredSessions is true.
                    if (includeExpiredSessions || !sessionInformation.isExpired()) {
                        list.add(sessionInformation);
                    }
                }
            }
        }

        return list;
    }

    public SessionInformation getSessionInformation(String sessionId) {
        // An empty or whitespace-only id fails here with IllegalArgumentException before the cache
        // is read.
        Assert.hasText(sessionId, "SessionId required as per interface contract");
        return cachedMapManager.get(ONE_SESSION_INFORMATION_PREFIX + sessionId, SessionInformation.class);
    }

    public void onApplicationEvent(SessionDestroyedEvent event) {
        // Runs when Spring publishes a SessionDestroyedEvent, so the cache entries of a destroyed
        // HTTP session are removed without an explicit logout call.
        String sessionId = event.getId();
        removeSessionInformation(sessionId);
    }

    public void refreshLastRequest(String sessionId) {
        Assert.hasText(sessionId, "SessionId required as per interface contract");
        SessionInformation info = getSessionInformation(sessionId);
        // Unknown ids are ignored. The new last-request time has to be written back because
        // ConcurrentSessionControlInCachedStrategy chooses which session to expire from the cached
        // getLastRequest values.
        if (info != null) {
            info.refreshLastRequest();
            cachedMapManager.set(ONE_SESSION_INFORMATION_PREFIX + sessionId, info);
        }
    }

    /**
     * The method is synchronized on this registry instance, so registrations through the same
     * object run one at a time.
     */
    public synchronized void registerNewSession(String sessionId, Object principal) {
        Assert.hasText(sessionId, "SessionId required as per interface contract");
        Assert.notNull(principal, "Principal required as per interface contract");

        if (logger.isDebugEnabled()) {
            logger.debug("Registering session " + sessionId + ", for principal " + principal);
        }
        // Re-registering an existing id first removes its old entries, so the previous principal's
        // set and global string no longer reference it.
        if (getSessionInformation(sessionId) != null) {
            removeSessionInformation(sessionId);
        }
        // The new SessionInformation uses the current time as its last request and is stored for
        // every principal type.
        cachedMapManager.set(ONE_SESSION_INFORMATION_PREFIX + sessionId, new SessionInformation(principal, sessionId, new Date()));
        // 只有DcUser才记录到用户的session集合中
        if(principal instanceof DcUser){
            DcUser user = (DcUser) principal;
            String key = ONE_PRINCIPALS_PREFIX + user.getId();
            Set<String> sessionsUsedByPrincipal = cachedMapManager.get(key, HashSet.class);
            if (sessionsUsedByPrincipal == null) {
                sessionsUsedByPrincipal = new HashSet<String>(4);
            }
            Set<String> principalStrings = getAllPrincipalsFromCached();
            if (principalStrings == null) {
                principalStrings = new HashSet<String>();
            }
            // The global entry is built from the principal's toString, so removal later finds it
            // only if toString gives the same text.
            principalStrings.add(principal.toString() + ":" + sessionId);

            sessionsUsedByPrincipal.add(sessionId);
            // Both modified sets are written back, the per-user set first and then the global set.
            cachedMapManager.set(key, sessionsUsedByPrincipal);
            cachedMapManager.set(ALL_PRINCIPALS_KEY, principalStrings);
            
            if (logger.isTraceEnabled()) {
                logger.trace("Sessions used by '" + principal + "' : " + sessionsUsedByPrincipal);
            }
        }
    }

    public void removeSessionInformation(String sessionId) {
        Assert.hasText(sessionId, "SessionId required as per interface contract");
        // Nothing happens when no SessionInformation exists for the id, so the per-user and global
        // sets are cleaned only for ids that still have info.
        SessionInformation info = getSessionInformation(sessionId);
        if (info != null) {
            if (logger.isTraceEnabled()) {
                logger.debug("Removing session " + sessionId + " from set of registered sessions");
            }
            // The info entry is deleted first, and the info object already read is still used
            // below to find the principal.
            cachedMapManager.delete(ONE_SESSION_INFORMATION_PREFIX + sessionId, SessionInformation.class);

            // 非DcUser的principal没有对应的session集合
            if (!(info.getPrincipal() instanceof DcUser)) {
                return;
            }
            Set<String> principalStrings = getAllPrincipalsFromCached();
            // Removing e.g. "u:s1" rewrites the global set only when that string was present.
            if (principalStrings != null && principalStrings.remove(info.getPrincipal().toString() + ":" + sessionId)) {
                cachedMapManager.set(ALL_PRINCIPALS_KEY, principalStrings);
            }
            DcUser user = (DcUser) info.getPrincipal();
            String key = ONE_PRINCIPALS_PREFIX + user.getId();
            // The user's set is found by the DcUser id, the same key that registerNewSession
            // built.
            Set<String> sessionsUsedByPrincipal = cachedMapManager.get(key, HashSet.class);
            if (sessionsUsedByPrincipal != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Removing session " + sessionId + " from principal's set of registered sessions");
                }
                synchronized (sessionsUsedByPrincipal) {
                    sessionsUsedByPrincipal.remove(sessionId);
                    if (sessionsUsedByPrincipal.size() == 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Removing principal " + info.getPrincipal() + " from registry");
                        }
                        cachedMapManager.delete(key, HashSet.class);
                    }
                    cachedMapManager.set(key, sessionsUsedByPrincipal);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace("Sessions used by '" + info.getPrincipal() + "' : " + sessionsUsedByPrincipal);
                }
            }
        }
    }

    /**
     * Marks as session information as <em>expired</em>, if it was previously stored.
     * 
     * @param sessionId the session identifier of interest
     */
    public void expireSessionInformation(String sessionId) {
        // Called by ConcurrentSessionControlInCachedStrategy. Unknown ids are ignored; otherwise
        // the info is marked expired and stored again under the same key, so getAllSessions with
        // includeExpiredSessions false leaves it out.
        SessionInformation info = getSessionInformation(sessionId);
        if (info == null) {
            return;
        }
        info.expireNow();
        cachedMapManager.set(ONE_SESSION_INFORMATION_PREFIX + sessionId, info);
    }
}
