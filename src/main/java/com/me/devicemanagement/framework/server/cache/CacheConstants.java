package com.me.devicemanagement.framework.server.cache;

/**
 * Kinds of cache a value can be kept in, and the cache names the framework itself uses;
 * products add their own names in a subclass.
 */
public class CacheConstants
{
    /** Kept in this server's memory only. */
    public static final int LOCAL_CACHE = 1;
    /** Kept in the cache shared by the server's processes. */
    public static final int SERVER_CACHE = 2;
}
