/*
 * Each typed getter asks getSharedInstance for a fixed key. That method returns the object already
 * held in a concurrent map, or creates one through getImplClassInstance, which looks up the class
 * name with ProductClassLoader and instantiates it by reflection. Only successful creations are
 * kept, so the map fills lazily with one object per key for the life of the process. The getter's
 * cast binds the configured class to its interface, and getBackUpUtil does not use the map at all.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.ADAccessAPI;
import com.me.devicemanagement.framework.server.api.AvTestEligibilityAPI;
import com.me.devicemanagement.framework.server.api.AzureADAccessAPI;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.api.MailSettingAPI;
import com.me.devicemanagement.framework.server.api.RedisQueueAPI;
import com.me.devicemanagement.framework.server.api.ServerSettingsAPI;
import com.me.devicemanagement.framework.server.api.SupportAPI;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.framework.server.eventlog.EventLogAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.general.DemoUtilAPI;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import com.me.devicemanagement.framework.server.util.BackUpUtil;
import com.me.devicemanagement.framework.server.util.PatchDataBaseSettingAPI;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;
import com.me.devicemanagement.onpremise.server.admin.DMZendeskAPI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the framework's API implementations. Each API is resolved by its key through
 * the product class map (server.home/conf/product-classes.properties), created once and
 * shared; a key the map does not name gives null.
 */
public class ApiFactoryProvider
{
    private static final Logger LOGGER = Logger.getLogger(ApiFactoryProvider.class.getName());
    /**
     * Maps each key to its shared API object; only non-null instances are stored, since
     * ConcurrentHashMap refuses null values.
     */
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<String, Object>();

    /**
     * Has no instance state; every member is static.
     */
    protected ApiFactoryProvider()
    {
    }

    /**
     * Creates a new instance of the class the product class map names for the key; null
     * when none is named or it cannot be created.
     */
    public static Object getImplClassInstance(final String key)
    {
        // Uses the single class the product class map gives for the key.
        final String className = ProductClassLoader.getSingleImplProductClass(key);
        if (className == null) {
            LOGGER.log(Level.WARNING, "No implementation class configured for {0}", key);
            return null;
        }
        try {
            // Each call makes a fresh object. The class needs a no-argument constructor that can
            // be called from here; any lookup, access or constructor failure is logged as SEVERE
            // and gives null.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create " + className + " for " + key, ex);
            return null;
        }
    }

    private static Object getSharedInstance(final String key)
    {
        Object instance = INSTANCES.get(key);
        if (instance == null) {
            // Two threads can both miss and create an instance; putIfAbsent keeps whichever was
            // stored first, both callers return that one, and the other copy is dropped.
            instance = getImplClassInstance(key);
            // A null result is not cached, so an unconfigured key is looked up and warned about
            // again on every call.
            if (instance != null) {
                final Object earlier = INSTANCES.putIfAbsent(key, instance);
                instance = earlier != null ? earlier : instance;
            }
        }
        return instance;
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI()
    {
        // The cast throws ClassCastException when the configured class does not implement the
        // interface; the same holds for every getter below.
        return (AuthUtilAccessAPI) getSharedInstance("DM_AUTH_UTIL_ACCESS_API_CLASS");
    }

    public static SchedulerAPI getSchedulerAPI()
    {
        return (SchedulerAPI) getSharedInstance("DM_SCHEDULER_API_CLASS");
    }

    public static CacheAccessAPI getCacheAccessAPI()
    {
        return (CacheAccessAPI) getSharedInstance("DM_CACHE_ACCESS_API_CLASS");
    }

    public static UtilAccessAPI getUtilAccessAPI()
    {
        return (UtilAccessAPI) getSharedInstance("DM_UTIL_ACCESS_API_CLASS");
    }

    public static DemoUtilAPI getDemoUtilAPI()
    {
        return (DemoUtilAPI) getSharedInstance("DM_DEMO_UTIL_API_CLASS");
    }

    public static CryptoAPI getCryptoAPI()
    {
        // DomainDataPopulator encrypts stored domain passwords through this API.
        return (CryptoAPI) getSharedInstance("DM_CRYPTO_API_CLASS");
    }

    public static EvaluatorAPI getEvaluatorAPI()
    {
        return (EvaluatorAPI) getSharedInstance("DM_EVALUATOR_API_CLASS");
    }

    public static FileAccessAPI getFileAccessAPI()
    {
        return (FileAccessAPI) getSharedInstance("DM_FILE_ACCESS_API_CLASS");
    }

    public static MailSettingAPI getMailSettingAPI()
    {
        return (MailSettingAPI) getSharedInstance("DM_MAIL_SETTING_API_CLASS");
    }

    public static ServerSettingsAPI getServerSettingsAPI()
    {
        // DownloadManager reads the general and per-URL proxy settings through this API.
        return (ServerSettingsAPI) getSharedInstance("DM_SERVER_SETTINGS_API_CLASS");
    }

    public static ADAccessAPI getADAccessAPI()
    {
        return (ADAccessAPI) getSharedInstance("DM_AD_ACCESS_API_CLASS");
    }

    public static AzureADAccessAPI getAzureADAccessAPI()
    {
        return (AzureADAccessAPI) getSharedInstance("DM_AZURE_AD_ACCESS_API_CLASS");
    }

    public static PatchDataBaseSettingAPI getPatchDBAPI()
    {
        return (PatchDataBaseSettingAPI) getSharedInstance("DM_PATCH_DB_SETTING_API_CLASS");
    }

    public static SupportAPI getSupportAPI()
    {
        return (SupportAPI) getSharedInstance("DM_SUPPORT_API_CLASS");
    }

    public static DMZendeskAPI getZendeskAPI()
    {
        return (DMZendeskAPI) getSharedInstance("DM_ZENDESK_API_CLASS");
    }

    public static RedisQueueAPI getRedisQueueAPI()
    {
        return (RedisQueueAPI) getSharedInstance("DM_REDIS_QUEUE_API_CLASS");
    }

    public static AvTestEligibilityAPI getAvTestEligibilityAPI()
    {
        return (AvTestEligibilityAPI) getSharedInstance("DM_AV_TEST_ELIGIBILITY_API_CLASS");
    }

    public static EventLogAPI getEventLoggerAPI()
    {
        return (EventLogAPI) getSharedInstance("DM_EVENT_LOG_API_CLASS");
    }

    /**
     * A backup writer keeps the file it wrote last, so each caller gets its own.
     */
    public static BackUpUtil getBackUpUtil()
    {
        // Returns a fresh BackUpUtil on every call, never stored in INSTANCES.
        return new BackUpUtil();
    }
}
