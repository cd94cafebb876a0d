/*
 * Keeps cached values in two in-memory maps: values by cache name, and for each table name the
 * cache names that were put as depending on it. No overload uses cacheType, so all of them share
 * one store. Removing a name drops its own value, and when the name is also a table, it drops
 * every value registered against that table.
 */
package com.me.devicemanagement.onpremise.server.cache;

import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * On-premise cache: one server, so every cache type is kept in this server's memory. A value
 * put with the tables it was read from is dropped when one of them is named stale through
 * removeCache of the table name.
 */
public class CacheAccessImpl implements CacheAccessAPI
{
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    /**
     * This is a reverse index from a table name to the cache names put against it; only
     * removeCache reads it.
     */
    private final Map<String, List<String>> tableUsers = new ConcurrentHashMap<String, List<String>>();

    @Override
    public Object getCache(final String cacheName)
    {
        return cacheName == null ? null : this.cache.get(cacheName);
    }

    @Override
    public Object getCache(final String cacheName, final int cacheType)
    {
        return getCache(cacheName);
    }

    @Override
    public Object putCache(final String cacheName, final Object value)
    {
        if (cacheName != null) {
            // A null value removes the entry, because ConcurrentHashMap cannot hold null; the null
            // is still returned to the caller.
            if (value == null) {
                this.cache.remove(cacheName);
            }
            else {
                this.cache.put(cacheName, value);
            }
        }
        return value;
    }

    @Override
    public Object putCache(final String cacheName, final Object value, final int cacheType)
    {
        return putCache(cacheName, value);
    }

    @Override
    public Object putCache(final String cacheName, final Object value, final List tableNames)
    {
        return putCache(cacheName, value, tableNames, 0);
    }

    @Override
    public Object putCache(final String cacheName, final Object value, final List tableNames, final int cacheType)
    {
        if (tableNames != null) {
            for (final Object table : tableNames) {
                // compute makes the read-and-append for one table atomic against other puts on the
                // same table. Putting the same name again appends it again.
                this.tableUsers.compute(String.valueOf(table), (t, l) -> {
                    final List<String> users = l == null ? new ArrayList<String>() : l;
                    users.add(cacheName);
                    return users;
                });
            }
        }
        return putCache(cacheName, value);
    }

    @Override
    public void removeCache(final String cacheName)
    {
        if (cacheName == null) {
            return;
        }
        this.cache.remove(cacheName);
        // The name is also treated as a table. For example, after putCache("users", v, [AaaUser]),
        // removeCache("AaaUser") drops "users". The AaaUser list itself is removed too, so it does
        // not grow across removals.
        final List<String> users = this.tableUsers.remove(cacheName);
        if (users != null) {
            for (final String user : users) {
                this.cache.remove(user);
            }
        }
    }

    @Override
    public void removeCache(final String cacheName, final int cacheType)
    {
        removeCache(cacheName);
    }
}
