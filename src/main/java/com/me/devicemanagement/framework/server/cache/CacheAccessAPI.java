package com.me.devicemanagement.framework.server.cache;

import java.util.List;

/**
 * Server-wide cache of named values. The cache type says where a value lives (see
 * {@link CacheConstants}); a value may name the tables whose change makes it stale.
 */
public interface CacheAccessAPI
{
    Object getCache(String cacheName);

    Object getCache(String cacheName, int cacheType);

    Object putCache(String cacheName, Object value);

    Object putCache(String cacheName, Object value, int cacheType);

    Object putCache(String cacheName, Object value, List tableNames);

    Object putCache(String cacheName, Object value, List tableNames, int cacheType);

    void removeCache(String cacheName);

    void removeCache(String cacheName, int cacheType);
}
