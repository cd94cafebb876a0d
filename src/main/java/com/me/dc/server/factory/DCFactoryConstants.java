/*
 * Holds lookup keys for product implementation classes as named constants. Several values are the
 * same strings that DCApiFactoryProvider passes as literals, such as DC_PATCH_DBSYNC_CLASS for
 * getPatchDBSyncApi and DC_NS_CLASS for getNotificationServiceAPI.
 */
package com.me.dc.server.factory;

public class DCFactoryConstants
{
    /**
     * Some constant names differ from their values; for example, DC_PATCH_DBSYNC_CLASS_NAME holds
     * DC_PATCH_DBSYNC_CLASS, so search by value when tracing usages.
     */
    public static final String DC_PATCH_DBSYNC_CLASS_NAME = "DC_PATCH_DBSYNC_CLASS";
    public static final String DC_NS_CLASS_NAME = "DC_NS_CLASS";
    public static final String DM_REPORTAPI_CLASS = "DM_REPORTAPI_CLASS";
    public static final String DC_GLOBALMONTHLYTASK_CLASS_NAME = "DC_GLOBALMONTHLYTASK_CLASS";
    public static final String DC_SOLUTION_UTIL_CLASS_NAME = "DC_SOLUTION_UTIL_CLASS_NAME";
    public static final String DC_INTEGRATION_UTIL_CLASS_NAME = "DC_INTEGRATION_UTIL_CLASS_NAME";
    public static final String DC_UTIL_ACCESS_API_CLASS = "DC_UTIL_ACCESS_API_CLASS";
    public static final String DC_SERVER_SETTINGS_UTIL_NAME = "DC_SERVER_SETTINGS_UTIL_CLASS";
    public static final String DC_CUSTOM_COLUMN_CLASS_NAME = "DC_CUSTOM_COLUMN_CLASS";
    public static final String DM_FEATURE_TRACKING_CLASS = "DM_FEATURE_TRACKING_CLASS";
    public static final String DC_AGENTSTATUSUPDATOR_API_CLASS_NAME = "DC_AGENTSTATUSUPDATOR_API_CLASS_NAME";
    public static final String DC_OSD_API_CLASS_NAME = "DC_OSD_API_CLASS";
    public static final String DC_COUNTRY_PROVIDER = "DC_COUNTRY_PROVIDER";
    public static final String DC_SUPPORTFILE_CREATION_API_CLASS_NAME = "DC_SUPPORTFILE_CREATION_API_CLASS_NAME";
}
