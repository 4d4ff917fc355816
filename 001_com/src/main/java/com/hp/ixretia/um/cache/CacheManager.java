package com.hp.ixretia.um.cache;

import com.hp.ixretia.annotation.NotNull;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Contains implementation for general caches.
 * Provides common methods, setters and getters for the caches.
 */
public class CacheManager implements DisposableBean {
    public static final String BEAN_ID = "usermanagement.cacheManager";

    private final static Log log = LogFactory.getLog(CacheManager.class);

    /**
     * Stored in place of a null value. getFromCache maps it back to null, so a cached null and a
     * missing key look the same to callers.
     */
    private enum CacheNullValue {
        NULL_VALUE
    }

    private Cache cache;
    private Cache shortTermCache;

    private boolean disposed = false;

    public CacheManager() {
    }

    @Required
    public void setCache(Cache cache) {
        this.cache = cache;
    }

    @Required
    public void setShortTermCache(Cache shortTermCache) {
        this.shortTermCache = shortTermCache;
    }

    /**
     * Both caches are required Spring properties. Until they are set, this returns null and only
     * logs at debug level.
     */
    @NotNull
    protected Cache getCache() {
        if (cache == null && log.isDebugEnabled()) {
            log.debug("getCache() : cache isn't initialized.");
        }

        return cache;
    }

    @NotNull
    protected Cache getShortTermCache() {
        if (shortTermCache == null && log.isDebugEnabled()) {
            log.debug("getShortTermCache() : shortTermCache isn't initialized.");
        }

        return shortTermCache;
    }

    /**
     * Resets all LT and ST caches
     */
    public void cleanCaches() {
        // Clears the long-term cache first, then the short-term one.
        getCache().removeAll();
        getShortTermCache().removeAll();
    }

    /**
     * Resets all ST caches
     */
    public void cleanShortTermCache() {
        getShortTermCache().removeAll();
    }

    //*********** LONG TERM CACHE ***********

    /**
     * Puts an object with an specified key into the long term cache
     * @param key the key of the object stored
     * @param value the object to be stored
     * @param <T> the object type
     */
    public <T> void putToCache(String key, T value) {        
        putToCache(getCache(), key, value);
    }

   /**
     * Removes the object specified by key from the long term cache
     * @param key the key of the desired object
     * @return true if the object with given key was in the cache and removed, false othervise
     */
    public synchronized boolean removeFromCache(String key) {
        return removeFromCache(getCache(), key);
    }

    //*********** SHORT TERM CACHE ***********

    /**
     * Gets an object specified by the given key from the short term cache
     * @param key the key of the desired object
     * @param <T> the object type
     * @return the cached object
     */
    public <T> T getFromShortTermCache(String key) {
        return getFromCache(getShortTermCache(), key);
    }

    /**
     * Puts an object with an specified key into the short term cache
     * @param key the key of the object stored
     * @param value the object to be stored
     * @param <T> the object type
     */
    public <T> void putToShortTermCache(String key, T value) {
        putToCache(getShortTermCache(), key, value);
    }

   /**
     * Removes the object specified by key from the short term cache
     * @param key the key of the desired object
     * @return true if the object with given key was in the cache and removed, false otherwise
     */
    public synchronized boolean removeFromShortTermCache(String key) {
        return removeFromCache(getShortTermCache(), key);
    }

    //*********** HELPER METHODS ***********

    public <T> T getFromCache(String key) {
        return getFromCache(getCache(), key);
    }

    /**
     * Puts an object into the given cache with a given key
     * @param key the key of the object stored
     * @param value the object to be stored
     * @param <T> the object type
     */
    private <T> void putToCache(@NotNull Cache cache, String key, T value) {
        // A null value is replaced by the sentinel so that the key still gets an entry.
        if (value == null) {
            value = (T) CacheNullValue.NULL_VALUE;
        }

        cache.put(new Element(key, value));
    }

    /**
     * Removes the object specified by key from the given cache
     * @param key the key of the desired object
     * @return true if the object with given key was in the cache and removed, false otherwise
     */
    private boolean removeFromCache(@NotNull Cache cache, String key) {
        return cache.remove(key);
    }

    /**
     * Gets an object specified by the given key from the given cache
     * @param key the key of the desired object
     * @param <T> the object type
     * @return the cached object
     */
    private <T> T getFromCache(@NotNull Cache cache, String key) {
        Element element = cache.get(key);

        // Identity comparison still holds if the value was serialized, because enum constants
        // deserialize to the same instance.
        if (element == null || element.getObjectValue() == CacheNullValue.NULL_VALUE) {
            return null;
        }

        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
        // result.
        return (T) (element.getObjectValue()); 
    }

    /**
     * Only sets the flag. The caches are neither cleared nor shut down here.
     */
    public void destroy() throws Exception {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
