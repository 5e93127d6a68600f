/*
 * Keeps one MsgCache per key; putIfAbsent gives every caller with the same key the same instance,
 * and any extra instance built in a race is discarded.
 */
package com.fenvitix;

import java.util.concurrent.ConcurrentHashMap;

public final class MsgCacheManager {
    private static final ConcurrentHashMap<String, MsgCache> cacheMap = new ConcurrentHashMap<String, MsgCache>();

    public static MsgCache getOrCreateCache(String key) {
        MsgCache msgCache = new MsgCache(key);
        MsgCache putCache = cacheMap.putIfAbsent(key, msgCache);
        return (putCache != null) ? putCache : msgCache;
    }
}
