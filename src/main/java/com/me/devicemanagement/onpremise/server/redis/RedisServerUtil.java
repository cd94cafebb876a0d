/*
 * Looks up the password in a fixed order: the cache, then the stored server parameter decrypted
 * through the crypto API, then the setting. The first non-null password found is put in the cache,
 * so later calls skip the database and decryption.
 */
package com.me.devicemanagement.onpremise.server.redis;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

/**
 * The Redis server's password: from the cache once read, else the server parameter
 * REDIS_PASSWORD (kept encrypted), else "redis.password" of the settings.
 */
public class RedisServerUtil
{
    private static final String CACHE_KEY = "REDIS_PASSWORD";

    public static String getPasswordFromDBorCache() throws Exception
    {
        Object cached = ApiFactoryProvider.getCacheAccessAPI().getCache(CACHE_KEY);
        if (cached != null) {
            return cached.toString();
        }
        String stored = SyMUtil.getServerParameter("REDIS_PASSWORD");
        String password = stored != null ? ApiFactoryProvider.getCryptoAPI().decrypt(stored, (Integer) null)
                : PersistenceInitializer.getConfigurationValue("redis.password");
        // A null result is not cached, so while neither source has a password, every call reads
        // the database again. Exceptions from the cache, the database or decryption reach the
        // caller.
        if (password != null) {
            ApiFactoryProvider.getCacheAccessAPI().putCache(CACHE_KEY, password);
        }
        return password;
    }
}
