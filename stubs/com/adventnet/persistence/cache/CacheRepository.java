// Stand-in for the platform's persistence cache (com.adventnet.persistence.cache): values kept until their tables change.
package com.adventnet.persistence.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Cached values, each tied to the tables it was read from; a write to one of those tables drops it. */
public class CacheRepository {
    private final Map<Object, Object> values = new ConcurrentHashMap<>();
    private final Map<Object, Set<String>> tables = new ConcurrentHashMap<>();

    public Object getFromCache(Object key) {
        return values.get(key);
    }

    public void addToCache(Object key, Object value, List tableNames) {
        Set<String> t = new HashSet<>();
        if (tableNames != null) {
            for (Object o : tableNames) {
                t.add(String.valueOf(o));
            }
        }
        tables.put(key, t);
        values.put(key, value);
    }

    public void removeCachedData(Object key) {
        values.remove(key);
        tables.remove(key);
    }

    /** Drops the values tied to any of the tables (called by the writes of the persistence layer). */
    public void tablesChanged(Collection<String> changed) {
        for (Map.Entry<Object, Set<String>> e : tables.entrySet()) {
            for (String t : changed) {
                if (e.getValue().contains(t)) {
                    removeCachedData(e.getKey());
                    break;
                }
            }
        }
    }
}
