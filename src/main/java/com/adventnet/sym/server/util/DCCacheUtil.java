/*
 * Names this module's cache keys as string constants, alongside the keys inherited from the
 * framework's CacheConstants, so that code writing a cache entry and code reading it use the same
 * key. Callers can reach both sets through this one class.
 */
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.cache.CacheConstants;

public class DCCacheUtil extends CacheConstants
{

    public static final String REMOTE_CONTROL_MEETINGS = "REMOTE_CONTROL_MEETINGS";
    public static final String RC_UPDATED_VERSION = "RC_UPDATED_VERSION";
    public static final String RC_AGENT_CONTACT_DETAILS = "RC_AGENT_CONTACT_DETAILS";
    public static final String RC_CONNECTION_DETAILS = "RC_CONNECTION_DETAILS";
    public static final String RDS_CHAT_CACHE = "RDS_CHAT_CACHE";
    public static final String RDS_SHADOW_USER = "RDS_SHADOW_USER";
    /**
     * The stored key is the string value, which differs from the field name; lookups must go
     * through this constant rather than a string built from the field name.
     */
    public static final String RDS_USER_REFRESH_STATUS = "RDS_USER_REFRESH";
    public static final String INV_ASYN_SCAN_STATUS = "INV_ASYN_SCAN_STATUS";
    public static final String INV_DEFAULT_OS_LIST = "INV_DEFAULT_OS_LIST";
    public static final String INV_OS_ABBR_LIST = "INV_OS_ABBR_LIST";
    public static final String PATCH_ASYN_SCAN_STATUS = "PATCH_ASYN_SCAN_STATUS";
    public static final String PATCH_DEVICE_SCANNED_COUNT = "PATCH_DEVICE_SCANNED_COUNT";
    public static final String RESOURCE_OPERATIONS = "RESOURCE_OPERATIONS";
    /**
     * The value differs from the field name; any entry is stored under the string, so that string
     * must stay as it is for existing readers and writers.
     */
    public static final String DOWNLOADING_PATHCHES = "DOWNLOADING_PATCHES";
    public static final String SERVER_APPLICATIONS = "SERVER_APPLICATIONS";
    /**
     * The string value differs from the field name, and entries live under the value; changing it
     * would orphan anything cached under the old key.
     */
    public static final String REDHAT_VALIDATION_STATUS = "REHDAT_VALIDATION_STATUS";
    public static final String MOVE_AGENT_STATUS = "MOVE_AGENT_STATUS";
    public static final String AGENT_MOVE_SUCCESS_COUNT = "AGENT_MOVE_SUCCESS_COUNT";
    public static final String AGENT_MOVE_FAILURE_COUNT = "AGENT_MOVE_FAILURE_COUNT";
    public static final String RESOURCE_MS_SW_PRODUCTIDS = "RESOURCE_MS_SW_PRODUCTIDS";
    public static final String PATCH_ID_NAME_MAP = "PATCH_ID_NAME_MAP";
    public static final String HIDDEN_PRODUCT_ID_LIST = "HIDDEN_PRODUCT_ID_LIST";
    public static final String APPLY_NOW_STATUS = "APPLY_NOW_STATUS";
    public static final String APPLY_NOW_CONFIG_PRAMAS = "APPLY_NOW_CONFIG_PRAMAS";
    public static final String COLLECTION_MASTER_DATA_VERSION = "COLLECTION_MASTER_DATA_VERSION";
    public static final String DISTRIBUTION_SERVER_CONTACT = "DISTRIBUTION_SERVER_CONTACT";
    public static final String VUL_DB_REMARKS = "VUL_DB_REMARKS";
    public static final String IS_MAC_ENABLED = "IS_MAC_ENABLED";
    public static final String IS_LINUX_ENABLED = "IS_LINUX_ENABLED";
    public static final String CHAT_CONNECTION_STATUS = "CHAT_CONNECTION_STATUS";
    public static final String LIVECONNECT_CACHE = "LIVECONNECT_CACHE";
    public static final String SHOW_2000_OS_MSG = "SHOW_2000_OS_MSG";
    public static final String FREE_LICENSE_NOT_CONFIGURED = "FREE_LICENSE_NOT_CONFIGURED";
    public static final String IS_TRASH_LIMIT_EXCEEDED = "IS_TRASH_LIMIT_EXCEEDED";
    public static final String SECURITY_FEEDS = "SECURITY_FEEDS";
    public static final String API_USER_ROLE_CACHE = "API_USER_ROLE_CACHE";
    public static final String NON_SUPPORTED_PATCHES = "NON_SUPPORTED_PATCHES";
    public static final String NON_SUPPORTED_PRODUCTS = "NON_SUPPORTED_PRODUCTS";

    /**
     * Holds no state, so an instance adds nothing beyond the constants.
     */
    public DCCacheUtil()
    {
    }

}
