/*
 * Holds shared string keys and application names for the help desk and other ticketing
 * integrations, and hands out the solution utility. getInstance does not return this class: it
 * returns the SolutionUtilAPI that DCApiFactoryProvider supplies, and reInitializeObject sets that
 * provider's cached field to null. The private constructor leaves only the static members for use.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.me.dc.server.factory.DCApiFactoryProvider;

/**
 *
 * Utility class for the solution integrations
 */

public class SolutionUtil
{

public static final String PATCH_CLASS_ID = "35";

/**
 * Some constants are keys whose string differs from the constant name, for example
 * SERVICENOW_PLUGIN_ENABLED is "SNOW_Plugin_Enabled", so search for the string when tracing where
 * a value is stored.
 */
public static final String SERVICENOW_SWPACKAGE_LAST_SYNC_TIME         = "SNOW_SWPackage_Last_Sync_Time";
public static final String SERVICENOW_PLUGIN_ENABLED                   = "SNOW_Plugin_Enabled";
public static final String SERVICENOW_PLUGIN_ENABLED_TIME              = "SNOW_Plugin_Enabled_Time";

public static final String ZENDESK_PLUGIN_ENABLED                      = "Zendesk_Plugin_Enabled";
public static final String ZENDESK_PLUGIN_ENABLED_TIME                 = "Zendesk_Plugin_Enabled_Time";

public static final String SDP_ASSET_DEL_VALUE                         = "SDP_ASSET_DEL_VALUE";
public static final String SDP_MDM_ASSET_DEL_VALUE                     = "SDP_MDM_ASSET_DEL_VALUE";
public static final String SDP_POST_OWNER                              = "SDP_POST_OWNER";
public static final String SDPOD_SWTYPE_POST                      	= "SDPOD_SWTYPE_POST";
public static final String SDPOD_SWTYPE_UPDATETIME                 = "SDPOD_SWTYPE_UPDATETIME";
public static final String SDP_MDM_POST_OWNER                          = "SDP_MDM_POST_OWNER";

public static final String SDP_ASSET_DEL_INTEGRATION                   = "SDP_ASSET_DEL_INTEGRATION";
public static final String SDP_MDM_ASSET_DEL_INTEGRATION               = "SDP_MDM_ASSET_DEL_INTEGRATION";

// Application Name to refer the SDP Application
public static final String APPNAME = "HelpDesk";
/**
 * APPNAME above is the "HelpDesk" name that the other utilities pass to getServerSettings; these
 * two are further application names.
 */
public static final String APPNAME_SDPOD = "HelpDeskOD";
public static final String APPNAME_AE = "AssetExplorer";

public static final String SDP_INV_INTEGRATION                         = "SDP_INV_INTEGRATION";
public static final String SDP_PLUGIN_ENABLED                          = "SDP_PLUGIN_ENABLED";
public static final String SDP_MDM_INV_INTEGRATION                     = "SDP_MDM_INV_INTEGRATION";
public static final String SDP_SWD_INTEGRATION                         = "SDP_SWD_INTEGRATION";
public static final String SDP_HTR_INTEGRATION                         = "SDP_HTR_INTEGRATION";
public static final String SDP_RDS_INTEGRATION                         = "SDP_RDS_INTEGRATION";

public static final String JIRA_PLUGIN_ENABLED                         = "Jira_Plugin_Enabled";
public static final String JIRA_PLUGIN_ENABLED_TIME                    = "Jira_Plugin_Enabled_Time";

public static final String  SDP_XML_POST                                = "SDP_XML_POST";
public static final String DISABLE_SWNOTIFY_SCAN = "DISABLE_SWNOTIFY_SCAN";

public static SolutionUtilAPI getInstance() {
	return DCApiFactoryProvider.getSolutionUtilAPI();
}

private SolutionUtil() {
}

/**
 * After this call the provider's solutionUtilAPI field is null; getInstance reads the utility only
 * through getSolutionUtilAPI.
 */
public static void reInitializeObject() {
	DCApiFactoryProvider.solutionUtilAPI = null;
}
}
