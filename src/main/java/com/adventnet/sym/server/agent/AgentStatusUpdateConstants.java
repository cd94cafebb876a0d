/*
 * Integer codes that agent status updates are keyed on. The first block, 1 to 8 with 6 skipped,
 * names the category of status an agent reports. The later blocks name individual update kinds and
 * operation types. Values repeat between blocks, so a code means something only next to the field
 * it is compared with.
 */
package com.adventnet.sym.server.agent;

/****************************
 * Constants for status update types
 */

public class AgentStatusUpdateConstants
{
    /**
     * Category codes. Each field holds a distinct value within this block.
     */
    public static final int AGENT_STATUS                = 1;
    public static final int AGENT_REFRESH_STATUS        = 2;
    public static final int CONFIG_STATUS               = 3;
    public static final int USER_LOGON_STATUS           = 4;
    public static final int POWER_REPORT_STATUS         = 5;
    public static final int AGENT_METRACKING_DATA_STATUS = 7; 
    public static final int MODERN_MGMT_STATUS_UPDATE = 8; 
    
    /**
     * Update-type codes are not declared in numeric order. RDS_USER_REFRESH_POLICY below also
     * holds 6, the same value as AGENT_INSTALL_STATUS_UPDATE.
     */
    public static final int CONFIG_STATUS_UPDATE               = 1;
    public static final int SYSTEM_TOOLS_STATUS_UPDATE         = 2;
    public static final int POWER_REPORT_STATUS_UPDATE         = 3;
    public static final int POWER_REFRESH_STATUS_UPDATE        = 4;
    public static final int REBOOT_DETAILS_UPDATE              = 35;
    public static final int USER_LOGON_STATUS_UPDATE           = 5;
    public static final int INSTALL_PATCH_STATUS_UPDATE        = 13;
    public static final int AUTO_INSTALL_PATCH_STATUS_UPDATE   = 14;
    public static final int ANNOUNCEMENT_STATUS_UPDATE         = 15;
    public static final int UNINSTALL_PATCH_STATUS_UPDATE      = 16;
    public static final int AGENT_MOVE_STATUS_UPDATE           = 17;
    public static final int AGENT_IMAGE_STATUS_UPDATE           = 18;
    public static final int AGENT_IMAGE_VALID_STATUS_UPDATE     = 19;
 
    public static final int TESTGROUP_DEPLOY_STATUS_UPDATE   = 21;
    public static final int AGENT_INSTALL_STATUS_UPDATE        = 6;
    public static final int AGENT_UNINSTALL_STATUS_UPDATE      = 7;
    public static final int AGENT_IP_SYNCH_STATUS_UPDATE       = 8;
    public static final int AGENT_RENAME_SYNCH_STATUS_UPDATE   = 9;
    public static final int AGENT_OS_SYNCH_STATUS_UPDATE       = 10;
    public static final int AGENT_ONDEMAND_SYNCH_STATUS_UPDATE = 11;
    public static final int AGENT_SCHEDULED_SYNCH_STATUS_UPDATE = 12;
    
    public static final int RDS_LOGGEDIN_USER_STATUS_UPDATE    = 20;
    public static final int RDS_USER_REFRESH_POLICY            = 6;
    public static final int AGENT_UPGRADE_STATUS_UPDATE        = 22;
    public static final int MODERN_MGMT_WIN_STATUS_UPDATE	   = 36;
    
    /**
     * Agent upgrade error codes and the default operation type start at 50, above every
     * update-type value declared before them.
     */
    public static final int AGENT_UPGRADE_ERROR_ONDEMAND			= 50;
    public static final int AGENT_UPGRADE_ERROR_REFRESH				= 51;
    
    public static final int AGENT_OPERATION_TYPE_DEFAULT	   = 52;
}
