/*
 * Holds numeric error codes 70001 to 70007 for the server common code. The first four are paired
 * with a message key string, while the sync codes 70005 to 70007 have no key defined here.
 */
package com.adventnet.sym.server.common;

public class ErrorCodeConstants
{
    public static final int RESOURCE_NOT_REACHABLE_CODE = 70001;
    public static final String RESOURCE_NOT_REACHABLE_MSG = "dc.common.AGENT_NOT_REACHABLE";
    public static final int AGENT_VERSION_NOT_COMPATIBLE_CODE = 70002;
    public static final String AGENT_VERSION_NOT_COMPATIBLE_MSG = "dc.common.AGENT_VER_INCOMPATIBLE";
    public static final int DS_VERSION_NOT_COMPATIBLE_CODE = 70003;
    public static final String DS_VERSION_NOT_COMPATIBLE_MSG = "dc.common.DS_VER_INCOMPATIBLE";
    public static final int AD_CONNECTOR_NOT_CONFIGURED = 70004;
    public static final String AD_CONNECTOR_NOT_CONFIGURED_MSG = "dc.common.AD_CONNECTOR_NOT_CONFIGURED";
    public static final int SYNC_REQUESTED = 70005;
    public static final int AD_SYNC_TIMEOUT = 70006;
    public static final int AD_SYNC_DB_ERROR = 70007;
}
