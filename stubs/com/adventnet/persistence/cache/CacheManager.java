// Stand-in for the platform's persistence cache (com.adventnet.persistence.cache): hands out the cache.
package com.adventnet.persistence.cache;

/** Hands out the one cache repository of the program. */
public class CacheManager {
    private static final CacheRepository REPOSITORY = new CacheRepository();

    public static CacheRepository getCacheRepository() {
        return REPOSITORY;
    }
}
