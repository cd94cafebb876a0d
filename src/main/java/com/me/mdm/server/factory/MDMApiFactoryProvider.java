/*
 * Hands out the module's service implementations by key, caching one instance per key.
 * ApiFactoryProvider is asked first; only when it returns none is the given default class created
 * by reflection through its no-argument constructor. The directory access lookup chooses its
 * default class from the domain's client type and caches the result under a key that includes that
 * type.
 */
package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.directory.AddOrModifyDomain;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the mobile-device module's edition-specific implementations: those named in the
 * product class map (MDM_UTIL_API_CLASS, ...), else this on-premise product's own classes that
 * {@link MDMFactoryConstants} names.
 */
public class MDMApiFactoryProvider {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static final ConcurrentHashMap<String, Object> INSTANCES = new ConcurrentHashMap<>();

    private static Object get(String key, String defaultClass) {
        // computeIfAbsent creates each key's instance at most once, even across threads. When the
        // result is null, because no implementation was found and the default class could not be
        // created, ConcurrentHashMap records nothing, so the next call tries again.
        return INSTANCES.computeIfAbsent(key, k -> {
            Object impl = ApiFactoryProvider.getImplClassInstance(k);
            if (impl == null && defaultClass != null) {
                try {
                    impl = Class.forName(defaultClass).getDeclaredConstructor().newInstance();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Cannot create " + defaultClass, ex);
                }
            }
            return impl;
        });
    }

    public static MDMUtilAPI getMDMUtilAPI() {
        return (MDMUtilAPI) get(MDMFactoryConstants.MDM_UTIL_API_CLASS, "com.me.mdm.onpremise.server.util.MDMOnPremiseUtilImpl");
    }

    public static AssistAuthTokenHandlerAPI getAssistAuthTokenHandler() {
        return (AssistAuthTokenHandlerAPI) get("MDM_ASSIST_AUTHTOKEN_HANDLER", MDMFactoryConstants.MDM_ONPREMISE_ASSIST_AUTHTOKEN_HANDLER);
    }

    public static MDMADSchduleAPI getMDMADScheduleAPI() {
        return (MDMADSchduleAPI) get("MDM_AD_SCHDULE_CLASS", MDMFactoryConstants.MDM_ONPREMISE_AD_SCHDULE_CLASSNAME);
    }

    public static MDMUserSearchAPI getMDMUserSearchAPI() {
        return (MDMUserSearchAPI) get("MDM_USER_SEARCH_CLASS", "com.me.mdm.directory.MDMOnPremiseUserSearchHandler");
    }

    public static AddOrModifyDomain getAddOrModifyDomainHandler() {
        return (AddOrModifyDomain) get("MDM_ADD_OR_MODIFY_DOMAIN_CLASS", "com.me.mdm.onpremise.winaccess.AddDomainAPIHandler");
    }

    /** The directory access of a domain's client type (DMDomain.CLIENT_ID): 2 on-premise AD, 3 Azure AD, 4 both (hybrid). */
    public static MDMADAccessAPI getMDMADAccessAPI(Integer client) {
        String className;
        // A null client is treated as 2, and any value other than 3 or 4 also gets the on-premise
        // class.
        switch (client == null ? 2 : client) {
            case 3:
                className = MDMFactoryConstants.MDM_STANDALONE_AZURE_AD_ACCESS_PROVIDER_CLASSNAME;
                break;
            case 4:
                className = MDMFactoryConstants.MDM_HYBRID_AD_ACCESS_PROVIDER_CLASSNAME;
                break;
            default:
                className = MDMFactoryConstants.MDM_STANDALONE_ONPREMISE_AD_ACCESS_PROVIDER_CLASSNAME;
        }
        // The cache key uses the raw client value, so null and 2 are cached under different keys
        // ("MDM_AD_ACCESS_null" and "MDM_AD_ACCESS_2"), each with its own instance.
        return (MDMADAccessAPI) get("MDM_AD_ACCESS_" + client, className);
    }
}
