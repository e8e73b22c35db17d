package com.alnerex.generic.cache;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * Stand-in for the platform's cache helper (not available here).
 */
public class CacheUtils {

    /**
     * Reads through the cache: on a miss, loads, puts and returns.
     */
    @SuppressWarnings("unchecked")
    public static <T> T load(Ehcache cache, Object key, EntityLoader<T> loader) {
        Element element = cache.get(key);
        if (element != null) {
            return (T) element.getObjectValue();
        }
        T value = loader.loadOnMiss();
        cache.put(new Element(key, value));
        return value;
    }
}
