/*
 * Declares string identifiers, loosely grouped by area: software deployment, patch and
 * vulnerability database, inventory, then agent, server and license setup. Every member is a
 * public static final String set from a literal, so it is a compile-time constant that javac
 * copies into each class that reads it, and changing a value means rebuilding those callers. Most
 * values repeat their constant name exactly, but a few do not, and code comparing strings sees
 * only the value.
 */
package com.adventnet.sym.webclient.message;

/**
 * Subclassing the framework class lets callers reach both the inherited constants and the ones
 * below through this one class name; a field declared here with the same name as an inherited one
 * would hide the inherited field for such callers.
 */
public class CommonMsgConstants extends com.me.devicemanagement.framework.webclient.message.CommonMsgConstants
{
    /**
     * No value here is computed or read at run time, so adding a key needs only a new declaration;
     * two constants with equal values cannot be told apart by any string comparison.
     */
    public static final String SOM_NOT_DEFINED = "SOM_NOT_DEFINED";
    public static final String NS_MESSAGE = "NS_MESSAGE";
    public static final String NO_CONF_ADDED = "NO_CONF_ADDED";
    public static final String TRASH_LIMIT_EXCEEDED = "TRASH_LIMIT_EXCEEDED";
    public static final String TRASH_DELETE_MSG = "TRASH_DELETE_MSG";
    public static final String FEATURE_PACKS_WRITE = "FEATURE_PACKS_WRITE";
    //Software Deployment related messages
    public static final String SWD_SSP_SUPP_OS = "SWD_SSP_SUPP_OS";
    /**
     * SWD_SSP_SUPP_OS and SWD_SSP_APPROVAL share the SWD_SSP_ prefix but are separate values, so
     * each can be selected on its own.
     */
    public static final String SWD_SSP_APPROVAL = "SWD_SSP_APPROVAL";
    public static final String SWD_REPO_CHANGED = "SWD_REPO_CHANGED";
    public static final String SWD_NEW_FEATURE = "SWD_NEW_FEATURE";
    public static final String SWD_SYNC ="SWD_SYNC";
    
    public static final String PACK_NOT_UPDATE = "PACK_NOT_UPDATE";
    public static final String PACK_NOT_ADDED = "PACK_NOT_ADDED";
    public static final String REPOSITORY_NOT_CONFIGURED = "REPOSITORY_NOT_CONFIGURED";
    /**
     * The value is distinct from PATCH_STORE_CHANGE further down, so each store-change key is
     * matched on its own.
     */
    public static final String HTTP_SWSTORE_CHANGE = "HTTP_SWSTORE_CHANGE";
    public static final String CLOSED_NETWORK_SD = "CLOSED_NETWORK_SD";
    /**
     * This is the first of three ADD_COMPUTERS_EVALUATION_CG families with _WRITE and _READ
     * endings (SD here, REPORT and INV later), alongside the unsuffixed
     * ADD_COMPUTERS_EVALUATION_CG; all seven values are distinct strings.
     */
    public static final String ADD_COMPUTERS_EVALUATION_CG_SD_WRITE = "ADD_COMPUTERS_EVALUATION_CG_SD_WRITE";
    public static final String ADD_COMPUTERS_EVALUATION_CG_SD_READ = "ADD_COMPUTERS_EVALUATION_CG_SD_READ";
    public static final String REPOSITORY_NOT_ACCESSIBLE="REPOSITORY_NOT_ACCESSIBLE";
    public static final String COPY_OLD_SERVER_PACKAGES="COPY_OLD_SERVER_PACKAGES";
    /**
     * The value ends in _MSG rather than _PAGE, so code that compares against the typed text
     * "PATCH_SUMMARY_PAGE" would not match it; refer to the constant rather than retyping its
     * name.
     */
    public static final String PATCH_SUMMARY_PAGE = "PATCH_SUMMARY_MSG";
    public static final String PATCH_SCAN_OS_DETAILS="PATCH_SCAN_OS_DETAILS";
    public static final String PATCH_SCAN_DETAILS="PATCH_SCAN_DETAILS";
    public static final String PATCH_REBOOT_REQUIRED="PATCH_REBOOT_REQUIRED";
    public static final String PATCH_DEPLOY_FAILED="PATCH_DEPLOY_FAILED";
    public static final String PATCH_DOMAIN_VAL_FAILED = "PATCH_DOMAIN_VAL_FAILED";
    public static final String PATCH_SUPPORT_MSG="PATCH_SUPPORT_MSG";
    public static final String PATCH_TUESDAY_MSG="PATCH_TUESDAY_MSG";
    public static final String PROB_SYNC_PATCH_DB="PROB_SYNC_PATCH_DB";    
    public static final String PATCH_NEW_LINUX_SUPPORT = "PATCH_NEW_LINUX_SUPPORT";    
    public static final String VUL_DB_NOT_SCHEDULE="VUL_DB_NOT_SCHEDULE";    
    public static final String NO_EMAIL_VUL_DB ="NO_EMAIL_VUL_DB";
    public static final String NO_EMAIL_PATCH_DEPLOY = "NO_EMAIL_PATCH_DEPLOY";
    public static final String VUL_DB_NOT_UPTODATE = "VUL_DB_NOT_UPTODATE";
    /**
     * The _APD variant is a separate value from VUL_DB_NOT_UPTODATE, just as AV_DEF_APD_MSG is
     * separate from AV_DEF_MSG at the end of the class.
     */
    public static final String VUL_DB_NOT_UPTODATE_APD = "VUL_DB_NOT_UPTODATE_APD";
    public static final String ADD_COMPUTERS_EVALUATION_CG = "ADD_COMPUTERS_EVALUATION_CG";
    public static final String PATCH_DB_SYNC_FAILED="PATCH_DB_SYNC_NOW";
    public static final String PATCH_DB_SYNC_NOW="PATCH_DB_SYNC_NOW";
    /**
     * The SQL and ZIP sync-failure keys, and SQL_DOWNLOAD_FAILED and ZIP_DOWNLOAD_FAILED below,
     * each have their own value, so each failure kind is selected by its own constant.
     */
    public static final String PATCH_DB_SQL_SYNC_FAILED="PATCH_DB_SQL_SYNC_FAILED";
    public static final String PATCH_DB_ZIP_SYNC_FAILED="PATCH_DB_ZIP_SYNC_FAILED";
    public static final String PATCH_DB_SQL_DUMB_FAILED="PATCH_DB_SQL_DUMB_FAILED";
    public static final String SQL_DOWNLOAD_FAILED="SQL_DOWNLOAD_FAILED";
    public static final String ZIP_DOWNLOAD_FAILED="ZIP_DOWNLOAD_FAILED";
    public static final String AV_DEF_APD_MSG = "AV_DEF_APD_MSG";
    public static final String PATCH_DB_SYNC_DOWNLOAD_FAILED = "PATCH_DB_SYNC_DOWNLOAD_FAILED";
    public static final String REDHAT_SUBSCRIPTION_SCAN_MSG = "REDHAT_SUBSCRIPTION_SCAN_MSG";
    public static final String PATCH_SCAN_FAILURE_DETAILS = "PATCH_SCAN_FAILURE_DETAILS";
    public static final String SUSE_PATCH_SCAN_MSG = "SUSE_PATCH_SCAN_MSG";
    public static final String PATCH_PRODUCTS_FAILED_MSG = "PATCH_PRODUCTS_FAILED_MSG";
    public static final String SYNC_FAILED_BY_SPACE = "SYNC_FAILED_BY_SPACE";
    /**
     * The OLD_ segment makes this value differ from PATCH_DB_SYNC_NOW, so the two are matched
     * independently.
     */
    public static final String PATCH_DB_OLD_SYNC_NOW="PATCH_DB_OLD_SYNC_NOW";
    public static final String VUL_DB_UPDATE_PROGRESS ="VUL_DB_UPDATE_PROGRESS";
    public static final String PATCH_APPROVAL_NOT_DONE = "PATCH_APPROVAL_NOT_DONE";
    public static final String APD_NOT_CONFIGURED = "APD_NOT_CONFIGURED";
    public static final String EXCLUDE_PATCH_NOT_CONFIGURED = "EXCLUDE_PATCH_NOT_CONFIGURED";
    public static final String HEALTH_POLICY_NOT_CONFIGURED = "HEALTH_POLICY_NOT_CONFIGURED";
    public static final String PATCH_STORE_CHANGE="PATCH_STORE_CHANGE";
    public static final String MAC_PATCH_INTRO = "MAC_PATCH_INTRO";
    public static final String UNINSTALL_PATCH_INTRO = "UNINSTALL_PATCH_INTRO";
    public static final String PATCH_DB_SETTINGS="PATCH_DB_SETTINGS";
    public static final String COPY_OLD_SERVER_PATCHES = "COPY_OLD_SERVER_PATCHES";
    public static final String UPLOAD_PATCHES_INFO="UPLOAD_PATCHES_INFO";
    /**
     * ADSYNC_NOT_SCHEDULE, INV_SCAN_NOT_SCHEDULE and VUL_DB_NOT_SCHEDULE share the _NOT_SCHEDULE
     * ending but differ in their prefix.
     */
    public static final String ADSYNC_NOT_SCHEDULE="ADSYNC_NOT_SCHEDULE";
    public static final String INV_SCAN_NOT_SCHEDULE="INV_SCAN_NOT_SCHEDULE";
    public static final String USER_LOGON_REP_NOT_ENABLE="USER_LOGON_REP_NOT_ENABLE";
    public static final String POWER_MGM_NO_DATA="POWER_MGM_NO_DATA";

//Message related constants specific to Desktop Central follows
    public static final String ADD_COMPUTERS_EVALUATION_CG_REPORT_WRITE = "ADD_COMPUTERS_EVALUATION_CG_REPORT_WRITE";
    public static final String ADD_COMPUTERS_EVALUATION_CG_REPORT_READ = "ADD_COMPUTERS_EVALUATION_CG_REPORT_READ";

    public static final String USER_LOGON_REP_FOR_WORKGROUP="USER_LOGON_REP_FOR_WORKGROUP";
    public static final String MAIL_SERVER_NOT_CONFIGURED="MAIL_SERVER_NOT_CONFIGURED";
    public static final String HP_ALERT_MSG="HP_ALERT_MSG";
    public static final String LICENSE_ABT_TO_EXPIRE="LICENSE_ABT_TO_EXPIRE";
    public static final String LICENSE_EXPIRED="LICENSE_EXPIRED";
    public static final String UNDER_LICENSED_SW="UNDER_LICENSED_SW";
    public static final String PROHIBITED_SW="PROHIBITED_SW";
    public static final String WARRANTY_EXPIRED="WARRANTY_EXPIRED";
    public static final String INV_DOMAIN_VAL_FAILED = "INV_DOMAIN_VAL_FAILED";
    /**
     * From here through INV_ENABLE_EMAIL_ALERTS, the values drop the INV_ prefix of their names.
     * For example, INV_SCAN_NOT_DONE yields "SCAN_NOT_DONE" and INV_GROUP_SOFTWARE yields
     * "GROUP_SOFTWARE", so the raw strings do not show the prefix.
     */
    public static final String INV_SCAN_NOT_DONE = "SCAN_NOT_DONE";
    public static final String INV_GROUP_SOFTWARE = "GROUP_SOFTWARE";
    public static final String INV_ADD_SW_LICENSES = "ADD_SW_LICENSES";
    public static final String INV_CONFIGURE_PROHIBITED_SOFTWARE ="CONFIGURE_PROHIBITED_SOFTWARE";
    public static final String INV_ADD_SOFTWARE_CATEGORY="ADD_SOFTWARE_CATEGORY";
    public static final String INV_ENABLE_EMAIL_ALERTS = "ENABLE_EMAIL_ALERTS";
    /**
     * These two also reorder the words: INV_ENABLE_SDP_ALERTS yields "SDP_ALERTS_ENABLE" and
     * INV_DISABLE_SDP_ALERTS yields "SDP_ALERTS_DISABLE". This matches the ending style of the
     * SDP_HELP_DESK_TICKETS keys further down.
     */
    public static final String INV_ENABLE_SDP_ALERTS = "SDP_ALERTS_ENABLE";
    public static final String INV_DISABLE_SDP_ALERTS = "SDP_ALERTS_DISABLE";
    public static final String CLOSED_NETWORK_INV="CLOSED_NETWORK_INV";
    public static final String ADD_COMPUTERS_EVALUATION_CG_INV_WRITE = "ADD_COMPUTERS_EVALUATION_CG_INV_WRITE";
    public static final String ADD_COMPUTERS_EVALUATION_CG_INV_READ = "ADD_COMPUTERS_EVALUATION_CG_INV_READ";

    /**
     * A _WRITE counterpart, USER_CREDENTIAL_NOT_SPECIFIED_WRITE, is declared further down; the
     * plain and suffixed values are distinct.
     */
    public static final String USER_CREDENTIAL_NOT_SPECIFIED="USER_CREDENTIAL_NOT_SPECIFIED";
    public static final String NO_REMOTE_OFFICE_ADDED="NO_REMOTE_OFFICE_ADDED";
    public static final String NO_AGENT_SETTINGS_CUSTOMIZED="NO_AGENT_SETTINGS_CUSTOMIZED";
    public static final String NO_IP_SCOPE_CUSTOMIZED="NO_IP_SCOPE_CUSTOMIZED";
    public static final String AGENT_UPGRADE_STATUS="AGENT_UPGRADE_STATUS";
    /**
     * PORT_BLOCKED, PORT_BLOCKED_READ and HOME_PORT_BLOCKED are three separate values; only the
     * placement of READ or HOME tells them apart.
     */
    public static final String PORT_BLOCKED="PORT_BLOCKED";
    public static final String NO_REMOTE_OFFICE_AGENT_INSTALLED="NO_REMOTE_OFFICE_AGENT_INSTALLED";
    public static final String DS_NOT_INSTALLED="DS_NOT_INSTALLED";
    public static final String INCOMPATIBLE_DS_LICENSE="INCOMPATIBLE_DS_LICENSE";
    public static final String DATA_SYNC_FAILED="DATA_SYNC_FAILED";
    public static final String AGENT_INSTALL_FAILED="AGENT_INSTALL_FAILED";
    public static final String SSL_CERTIFICATE_EXPIRY_WRITE_MSG_RAP = "SSL_CERTIFICATE_EXPIRY_WRITE_MSG_RAP";
    public static final String NO_MAC_AGENT_SETTINGS_CUSTOMIZED = "NO_MAC_AGENT_SETTINGS_CUSTOMIZED";
    public static final String NO_LINUX_AGENT_SETTINGS_CUSTOMIZED = "NO_LINUX_AGENT_SETTINGS_CUSTOMIZED";
    /**
     * The three _LIMIT_REACHED_WRITE keys differ only in their leading segment: DC_, DC_SERVERS_
     * or MSP_ALLOCATED_.
     */
    public static final String DC_LICENSE_LIMIT_REACHED_WRITE = "DC_LICENSE_LIMIT_REACHED_WRITE";
    public static final String DC_SERVERS_LICENSE_LIMIT_REACHED_WRITE = "DC_SERVERS_LICENSE_LIMIT_REACHED_WRITE";
    public static final String MSP_ALLOCATED_LIMIT_REACHED_WRITE = "MSP_ALLOCATED_LIMIT_REACHED_WRITE";
    public static final String SERVER_IP_LOOPBACK = "SERVER_IP_LOOPBACK";
    public static final String RETRY_AGENT_NOT_CONFIGURED = "RETRY_AGENT_NOT_CONFIGURED";
    public static final String SOM_POLICY_NOT_CONFIGURED = "SOM_POLICY_NOT_CONFIGURED";
    /**
     * The closable and non-closable variants are kept as two values, so the variant is chosen by
     * which key is used rather than by any flag in this class.
     */
    public static final String SERVER_IP_CHANGED_CLOSABLE = "SERVER_IP_CHANGED_CLOSABLE";
    public static final String SERVER_IP_CHANGED_NON_CLOSABLE = "SERVER_IP_CHANGED_NON_CLOSABLE";
    public static final String UEM_NOT_ENABLED = "UEM_NOT_ENABLED";
    public static final String UEM_TRAIL_NOT_ENABLED = "UEM_TRAIL_NOT_ENABLED";
    /**
     * Each of the next three keys has a _HOME twin; the plain and _HOME values are distinct, so
     * changing one leaves its twin untouched.
     */
    public static final String HTTPS_ENABLE_ALERT_MESSAGE = "HTTPS_ENABLE_ALERT_MESSAGE";
    public static final String HTTPS_ENABLE_ALERT_MESSAGE_HOME = "HTTPS_ENABLE_ALERT_MESSAGE_HOME";

    public static final String LEGACY_MACHINE_MANAGED_MESSAGE = "LEGACY_MACHINE_MANAGED_MESSAGE";
    public static final String LEGACY_MACHINE_MANAGED_MESSAGE_HOME = "LEGACY_MACHINE_MANAGED_MESSAGE_HOME";
    public static final String HTTP_NO_REVERT_ALERT_MESSAGE = "HTTP_NO_REVERT_ALERT_MESSAGE";
    public static final String HTTP_NO_REVERT_ALERT_MESSAGE_HOME = "HTTP_NO_REVERT_ALERT_MESSAGE_HOME";

    /**
     * The AGENT_ and DS_ keys come in matching pairs here and on the two _UPGRADE_BELOW_VERSION
     * lines.
     */
    public static final String AGENT_AUTH_NOT_UPGRADED = "AGENT_AUTH_NOT_UPGRADED";
    public static final String DS_AUTH_NOT_UPGRADED = "DS_AUTH_NOT_UPGRADED";
    public static final String AGENT_UPGRADE_BELOW_VERSION = "AGENT_UPGRADE_BELOW_VERSION";
    public static final String DS_UPGRADE_BELOW_VERSION = "DS_UPGRADE_BELOW_VERSION";

    public static final String USER_CREDENTIAL_NOT_SPECIFIED_WRITE     = "USER_CREDENTIAL_NOT_SPECIFIED_WRITE";
    public static final String PORT_BLOCKED_READ     = "PORT_BLOCKED_READ";

    /**
     * The _WRITE and _READ variants of DOMAIN_PASSWORD_CHANGED and of NO_CREDENTIAL_SPECIFIED are
     * spread apart by blank lines, but within each pair the values differ only in their ending.
     */
    public static final String DOMAIN_PASSWORD_CHANGED_WRITE     = "DOMAIN_PASSWORD_CHANGED_WRITE";

    public static final String DOMAIN_PASSWORD_CHANGED_READ     = "DOMAIN_PASSWORD_CHANGED_READ";

    public static final String NO_CREDENTIAL_SPECIFIED_WRITE = "NO_CREDENTIAL_SPECIFIED_WRITE";

    public static final String NO_CREDENTIAL_SPECIFIED_READ = "NO_CREDENTIAL_SPECIFIED_READ";

    public static final String MSI_MODIFICATION_FAILED = "MSI_MODIFICATION_FAILED";

    /**
     * This key ends in _HOMEPAGE, not the _HOME used by the HTTPS and legacy-machine keys above,
     * so code that appends one fixed suffix to a base key cannot treat them alike.
     */
    public static final String MSI_MODIFICATION_FAILED_HOMEPAGE = "MSI_MODIFICATION_FAILED_HOMEPAGE";

    /**
     * The enable and disable states are two separate keys rather than one key carrying a value.
     */
    public static final String SDP_HELP_DESK_TICKETS_ENABLE = "SDP_HELP_DESK_TICKETS_ENABLE";

    public static final String SDP_HELP_DESK_TICKETS_DISABLE = "SDP_HELP_DESK_TICKETS_DISABLE";

    /**
     * Only the first of these two distinct values carries the _WRITE ending.
     */
    public static final String WOL_ENA_CONFIG_WRITE = "WOL_ENA_CONFIG_WRITE";
    public static final String WOL_ENA_CONFIG = "WOL_ENA_CONFIG";
    
    public static final String HOTFIX_AVAILABLE_MSG = "HOTFIX_AVAILABLE_MSG";
    
    public static final String NEW_FEATURE_MSG = "NEW_FEATURE_MSG";
    /**
     * Both keys start with DC_FREE_EDITION_, so a prefix match on that text would catch both of
     * them.
     */
    public static final String DC_FREE_EDITION_MSG = "DC_FREE_EDITION_MSG";
    public static final String DC_FREE_EDITION_LIMIT_REACHED = "DC_FREE_EDITION_LIMIT_REACHED";
    public static final String APACHE_SHARE_ACCESS_UNREACHABLE = "APACHE_SHARE_ACCESS_UNREACHABLE";
    public static final String NO_PROXY_ALERT = "NO_PROXY_ALERT"; 
    public static final String DC_NS_NOT_ENABLED = "DC_NS_NOT_ENABLED";
    public static final String HOME_PORT_BLOCKED = "HOME_PORT_BLOCKED";
    public static final String AV_EXCLUDE_MSG = "AV_EXCLUDE_MSG";
    public static final String AV_DETECTION_TEST ="AV_DETECTION_TEST";
    public static final String FWS_NOT_REACHABLE_ENABLE = "FWS_NOT_REACHABLE_ENABLE";
    public static final String FWS_RESTART_REQUIRED = "FWS_RESTART_REQUIRED";
  
    /**
     * The value omits the trailing _CHANGE of the name and reads "RESTART_SERVER_SECURITY", which
     * is what any string comparison sees.
     */
    public static final String RESTART_SERVER_SECURITY_CHANGE = "RESTART_SERVER_SECURITY";

    public static final String WS_SERVER_RESTART_NEEDED = "WS_SERVER_RESTART_NEEDED";
    public static final String WS_PORT_IN_USE = "WS_PORT_IN_USE";
    public static final String WS_PORT_BLOCK = "WS_PORT_BLOCK";

    public static final String MAC_AUTO_REBOOT = "MAC_AUTO_REBOOT";

    public static final String SCAN_NOT_POSTED_SDP = "SCAN_NOT_POSTED_SDP";
    
    /**
     * This is the plain counterpart of AV_DEF_APD_MSG, which is declared among the patch keys; the
     * two values differ only by the _APD segment.
     */
    public static final String AV_DEF_MSG = "AV_DEF_MSG";
}
