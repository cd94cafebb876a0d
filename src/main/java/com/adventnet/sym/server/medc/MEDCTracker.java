/*
 * Defines MEDCTracker, an interface that declares no methods of its own and acts as a shared table
 * of constant keys: several hundred String values plus two int values, grouped by the in-file
 * comments into feature areas. Each field is implicitly public, static and final, so code can read
 * it qualified as MEDCTracker.NAME or unqualified inside any class that implements the interface,
 * which also brings in whatever MEDMTracker and MEDCCoreTracker declare. No field depends on
 * another and no call order applies. Every field is a compile-time constant, which Java copies
 * into each class that reads it, so an edited value reaches a reader only after that reader is
 * recompiled.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.metracker.MEDCCoreTracker;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;

/**
 * Extending both MEDMTracker and MEDCCoreTracker means one implements clause gives a class all
 * three sets of members. Under Java's rules a field declared here hides any same-named field
 * inherited from either parent when accessed through this interface. If both parents declared a
 * field with one name and this interface did not redeclare it, an unqualified reference would not
 * compile because it is ambiguous. The explicit public static final modifiers are implied for
 * interface fields and may be dropped without changing behaviour.
 */
public interface MEDCTracker extends MEDMTracker, MEDCCoreTracker {
  
    /**
     * The file's own comments call these values keys, and the key is the quoted string, not the
     * identifier. Renaming MDM_SETTINGS leaves the key "MDM_Settings" as it is, while editing the
     * quoted text produces a different key. Matching is exact and case-sensitive, so
     * "mdm_settings" would not equal this value.
     */
    public static final String MDM_SETTINGS ="MDM_Settings";
    public static final String DC_USER_DETAILS ="DCUser_Details";
    /**
     * Here the identifier and the string differ in wording: ACTIVE_USER holds "TotUser". Searching
     * by value finds this constant, searching by the word ACTIVE does not, so check both when
     * tracing where a key is used.
     */
    public static final String ACTIVE_USER ="TotUser";    
    public static final String LOCAL_AUTH_USER_COUNT ="LocalUser"; 
    public static final String AD_AUTH_USER_COUNT ="ADUser";
    public static final String SDP_USER_COUNT ="SDPUser"; 
    public static final String SDP_AD_USER_COUNT ="SDPADUser";
    public static final String USER_CREATE_ROLE ="User_Create_Role";
    public static final String HELPDESK_SETTING="Helpdesk_Setting";
    public static final String SPICEWORKS_SETTING="SPW_Setting";
    public static final String SESSION_EXPIRY_TIME = "Session_Expiry_Time";
    /**
     * SDP_SETTINGS holds "SDP_Settings", and SDP_SETTING, declared further down, holds
     * "SDP_Setting". The two values differ by a single trailing letter, so String.equals sees them
     * as distinct keys and swapping one constant for the other changes which key is read or
     * written.
     */
    public static final String SDP_SETTINGS = "SDP_Settings";
    public static final String CG_MAPPED_USER_COUNT = "CGMappedUser";
    public static final String RO_MAPPED_USER_COUNT = "ROMappedUser";
    public static final String USER_MANAGED_COMP_COUNT = "AllMgdCompUser";
    /**
     * SESSION_INVALIDATOR and the two KILL_* constants after it are declared side by side but are
     * independent strings; nothing in this interface links them. Their values use three different
     * styles, underscored words and two camel-case forms, so none can be derived from another by a
     * casing rule.
     */
    public static final String SESSION_INVALIDATOR = "Session_Invalidation_Details";
    public static final String KILL_ALL_SESSION = "KillAllSession";
    public static final String KILL_SPECIFIED_SESSION = "KillSpecifiedSession";
    /**
     * The three profile-picture keys start with the same "ProfilePicture" text in value but not in
     * name: the third identifier starts PROFILE_PICTURE_TECH while its value starts
     * "NoOfTechnicians". A search on the value prefix therefore misses that third key.
     */
    public static final String PROFILE_PICTURE_USAGE="ProfilePictureUsageDetails";
    public static final String PROFILE_PICTURE_USED_COUNT="ProfilePictureUsedCount";
    public static final String PROFILE_PICTURE_TECH_USED_COUNT="NoOfTechniciansUsedProfilePicture";
    //DP Settings
    public static final String PATCH_CONFIG_COUNT = "Patch_Config_Count";
    /**
     * Keys under the DP Settings comment mostly follow a Word_Word_Count pattern, with counts for
     * configurations, tasks and resources. That pattern is a convention only; no code here
     * enforces it, and a new key in this group can use any string.
     */
    public static final String SP_CONFIG_COUNT = "SP_Config_Count";
    public static final String APD_AV_TASK_COUNT = "APD_AV_Task_Count";
    public static final String MCAFEE_INSTALLED_RESOURCE_COUNT = "Mcafee_Installed_Resource_Count";
    public static final String MCAFEE_FAILED_RESOURCE_COUNT = "Mcafee_Failed_Resource_Count";
    public static final String APD_DEPLOY_TASKS = "APD_Deploy_Count";
    public static final String APD_DRAFT_TASKS = "APD_Draft_Count";
    /**
     * DECLINE_DETAILS ends the DP Settings group and, unlike the counters above it, carries a
     * Details suffix. Both kinds are plain String constants here; the suffix alone sets no type
     * for whatever is stored under the key.
     */
    public static final String DECLINE_DETAILS = "Decline_Details";

    /*Patch Extension Settings */
    public static final String APPROVE_FEATURE ="Approve_Feature";
    /**
     * Patch extension keys run from APPROVE_FEATURE to DEPLOYED_MAC_TP_PATCHES_COUNT. Most values
     * use underscored words that match the identifier closely, which makes a value easy to rebuild
     * from its name. The exceptions are handled below, where the value differs in style.
     */
    public static final String DEPLOY_TEMP_COUNT ="Deployment_Template_Count";
    public static final String MULTI_DEPLOY_WINDOW_POLICY_COUNT ="Multi_Deploy_Window_Policy_Count";
    public static final String PATCH_TUESDAY_BASED_POLICY ="Patch_Tuesday_Based_Policy";
    public static final String SPECIFY_FORCE_REBOOT_TIME_COUNT ="Specify_Force_Reboot_Time_Count";
    public static final String SPECIFY_FORCE_SHUTDOWN_TIME_COUNT ="Specify_Force_Shutdown_Time_Count";
    public static final String RESTART_AND_SHUTDOWN ="Restart_And_Shutdown";
    public static final String USER_DEFINED_POSTPONE_INTERVAL ="User_Defined_Postpone_Interval";
    /**
     * POSTPONE_REBOOT_PROMPT_CONFIGURED_COUNT breaks the surrounding underscore style: its value
     * is camel case, "PostponeRebootPromptConfiguredCount". Any text that spells this key must use
     * that exact form.
     */
    public static final String POSTPONE_REBOOT_PROMPT_CONFIGURED_COUNT = "PostponeRebootPromptConfiguredCount";
    public static final String REBOOT_POLICY_DETAILS ="Reboot_Policy_Details";
    public static final String NON_ENG_LANG_COUNT ="Non_English_Languages";
    public static final String NON_ENG_COMP_COUNT ="Non_English_Computers";
    public static final String WINDOWS_2000_COMPS ="Windows_2000_Computers";
    public static final String MAC_PATCH_CONFIG_COUNT ="Mac_Patch_Config_Count";
    public static final String APD_MAC_DEPLOY_TASKS ="APD_Mac_Deploy_Count";
    public static final String APD_MAC_DRAFT_TASKS ="APD_Mac_Draft_Count";
    public static final String WINDOWS_XP_COMPS ="Windows_XP_Computers";
    /**
     * PATCH_ADMIN_COUNT, PATCH_WRITE_COUNT and PATCH_READ_COUNT form an admin, write, read trio.
     * The same trio appears later as SD_ADMIN_COUNT, SD_WRITE_COUNT and SD_READ_COUNT, with only
     * the leading word of the value changed, for example "Patch_Admin_Tech_Count" against
     * "SD_Admin_Tech_Count".
     */
    public static final String PATCH_ADMIN_COUNT ="Patch_Admin_Tech_Count";
    public static final String PATCH_WRITE_COUNT ="Patch_Write_Tech_Count";
    public static final String PATCH_READ_COUNT ="Patch_Read_Tech_Count";
    public static final String FAILED_PATCHES_COUNT ="Failed_Patches_Count";
    public static final String SYSTEM_HEALTH_SETTINGS ="System_Health_Settings";
    public static final String PATCH_APPLICATIONS_DETAILS ="Patch_Applications_Details";
    /**
     * The Mac deployed-patch pair splits on OS and TP, "DeployedMacOSPatch" and
     * "DeployedMacTPPatch". The Linux and Debian groups below repeat the split and add a third key
     * ending in UniqPatch, which this Mac pair does not have.
     */
    public static final String DEPLOYED_MAC_OS_PATCHES_COUNT = "DeployedMacOSPatch";
    public static final String DEPLOYED_MAC_TP_PATCHES_COUNT = "DeployedMacTPPatch";

    public static final String UNINSTALL_PATCH_CONFIG_COUNT = "Uninstall_Patch_Config_Count";
    public static final String PATCH_DB_SCHEDULER = "Patch_DB_Scheduler";

    public static final String DEP_WINDOW_TIME_COUNT = "Deployment_Window_Time_Count";
    public static final String DEP_WINDOW_DAY_COUNT = "Deployment_Window_Day_Count";
    /**
     * DEP_WINDOW_WEEK_COUNT is the odd one among its deployment-window siblings: they use
     * "Deployment_Window_Time_Count" and "Deployment_Window_Day_Count", while this value is
     * "DeploymentWinWeekCount". A pattern-based lookup built from the sibling strings would not
     * produce this key.
     */
    public static final String DEP_WINDOW_WEEK_COUNT = "DeploymentWinWeekCount";
    public static final String DEP_PROGRESS_POLICY_COUNT = "Deployment_Progress_Count";
    public static final String USER_SKIP_POLICY_COUNT = "Deployment_User_Skip_Count";
    public static final String DEP_AFTER_FORCE_SHUTDOWN_CONFIG_COUNT = "Deployment_Shutdown_Policy_Count";
    public static final String INSTALLED_PATCHES_COUNT = "Installed_Patches_Count";
    public static final String MISSING_PATCHES_COUNT = "Missing_Patches_Count";
    public static final String APPLICABLE_PATCHES_COUNT = "Applicable_Patches_Count";
    /**
     * The WOL_ENA keys come as a trio: patch configuration count, APD task count and a DP details
     * key. The STAGING_ENA keys right after follow the same three-way layout, so a new WOL key
     * usually has a STAGING twin.
     */
    public static final String WOL_ENA_PATCH_CONFIG_COUNT = "Wol_Ena_Patch_Config_Count";
    public static final String WOL_ENA_APD_TASK_COUNT = "Wol_Ena_Apd_Task_Count";
    public static final String WOL_ENA_DP_COUNT_DETAILS="Wol_Ena_Dp_Count_Details";
    public static final String STAGING_ENA_PATCH_CONFIG_COUNT = "Staging_Ena_Patch_Config_Count";
    public static final String STAGING_ENA_APD_TASK_COUNT = "Staging_Ena_Apd_Task_Count";
    /**
     * STAGING_ENA_DP_COUNT_DETAILS does not follow its WOL twin's wording:
     * WOL_ENA_DP_COUNT_DETAILS holds "Wol_Ena_Dp_Count_Details" while this one holds the shorter
     * "Staging_Details".
     */
    public static final String STAGING_ENA_DP_COUNT_DETAILS = "Staging_Details";

    /* Linux Patches */
    public static final String LINUX_PATCH_CONFIG_COUNT = "LuxPatchConfigCount";
    /**
     * The test-group keys give one total and a per-platform count for Windows, Mac and Linux.
     * Nothing here ties the total to the three parts; any sum check has to be made where the
     * values are filled in.
     */
    public static final String TOTAL_TEST_GROUP_COUNT = "TotalTestGroupCount";
    public static final String WIN_TEST_GROUP_COUNT ="WinTestGroupCount";
    public static final String MAC_TEST_GROUP_COUNT = "MacTestGroupCount";
    public static final String LINUX_TEST_GROUP_COUNT = "LinuxTestGroupCount";
    public static final String APPROVE_ENABLED_TEST_GROUP_COUNT = "ApproveEnabledTestGroupCount";
    public static final String ROLLUP_UPDATES_INSTALLED_COUNT = "RollupUpdatesInstalledCount";
    public static final String OPTIONAL_UPDATES_INSTALLED_COUNT = "OptionalUpdatesInstalledCount";
    public static final String FEATURE_PACKS_INSTALLED_COUNT = "FeaturePacksInstalledCount";
    public static final String APD_ROLLUP_CONFIGURED_COUNT = "APDRollupConfiguredCount";
    public static final String APD_OPTIONAL_UPDATES_CONFIGURED_COUNT = "APDOptionalUpdatesConfiguredCount";
    public static final String APD_FEATURE_PACKS_CONFIGURED_COUNT = "APDFeaturePacksConfiguredCount";
    public static final String APD_LINUX_DEPLOY_TASKS = "LuxDeployedAPDTask";
    public static final String APD_LINUX_DRAFT_TASKS = "LuxDraftAPDTask";
    public static final String DEPLOYED_LINUX_OS_PATCHES_COUNT = "DeployedLuxOSPatch";
    public static final String DEPLOYED_LINUX_TP_PATCHES_COUNT = "DeployedLuxTPPatch";
    public static final String DEPLOYED_LINUX_PATCHES_COUNT = "DeployedLuxUniqPatch";
    /**
     * Scan status keys come in scanned, scan-failed and scan-not-done triples: one set for all
     * Linux machines, then one each for the REDHAT, CENTOS and SUSE identifiers. The general set
     * uses a "Lux" prefix, while the per-distribution sets switch to shorter prefixes such as
     * "RH", "Cent" and "Suse".
     */
    public static final String SCANNED_LINUX_COMPUTERS_COUNT= "ScannedLuxCompCount";
    public static final String SCAN_FAILED_LINUX_COMPUTERS_COUNT = "ScanFailedLuxCompCount";
    public static final String SCAN_NOT_DONE_LINUX_COMPUTERS_COUNT = "ScanNotDoneLuxCompCount";
    public static final String SCANNED_REDHAT_COMPUTERS_COUNT= "RHScanCount";
    public static final String SCAN_FAILED_REDHAT_COMPUTERS_COUNT = "RHScanFailCount";
    public static final String SCAN_NOT_DONE_REDHAT_COMPUTERS_COUNT = "RHScanNotDoneCount";
    public static final String SCANNED_CENTOS_COMPUTERS_COUNT= "CentScanCount";
    public static final String SCAN_FAILED_CENTOS_COMPUTERS_COUNT = "CentScanFailCount";
    public static final String SCAN_NOT_DONE_CENTOS_COMPUTERS_COUNT = "CentScanNotDoneCount";
    public static final String SCANNED_SUSE_COMPUTERS_COUNT= "SuseScanCount";
    public static final String SCAN_FAILED_SUSE_COMPUTERS_COUNT = "SuseScanFailCount";
    public static final String SCAN_NOT_DONE_SUSE_COMPUTERS_COUNT = "SuseScanNotDoneCount";
    /**
     * The value "ScanTimeMismatch30Days" contains a number inside its text. It is part of a fixed
     * key string only; no field here computes or checks a period from it, and changing the number
     * changes nothing but the key.
     */
    public static final String SCAN_TIME_MISMATCH_COUNT = "ScanTimeMismatch30Days";
    public static final String LINUX_MISSING_PATCHES_COUNT= "LuxMissingPatchCount";
    public static final String LINUX_INSTALLED_PATCHES_COUNT= "LuxInstalledPatchCount";
    public static final String LINUX_FATAL_ERR_PATCHES_COUNT= "LuxFatalErrPatchCount";
    public static final String LINUX_APT_CORRUPT_ERR_PATCHES_COUNT= "LuxAPTCorruptErrPatchCount";
    public static final String LINUX_MISSING_DEP_ERR_PATCHES_COUNT= "LuxMissingDepErrPatchCount";
    public static final String LINUX_MISSING_MAIN_ERR_PATCHES_COUNT= "LuxMissingMainErrPatchCount";
    public static final String LINUX_APT_CORRUPT_SYSTEMS_COUNT = "LuxAPTCorruptSysCount";
    public static final String LINUX_IMPROPER_META_SYSTEMS_COUNT = "LuxImprMetaSysCount";
    /**
     * The two *_PATCH_LIST keys sit beside many *_COUNT keys with the same error words. The
     * pairing is only in the names, for example LINUX_FATAL_ERR_PATCHES_COUNT and
     * LINUX_FATAL_ERR_PATCH_LIST. Each key is an independent string, and the Debian block below
     * repeats both kinds.
     */
    public static final String LINUX_FATAL_ERR_PATCH_LIST = "LuxFatalErrPatchList";
    public static final String LINUX_MISSING_MAIN_ERR_PATCH_LIST = "LuxMissingMainErrPatchList";
    /**
     * APD_COUNT_DETAILS, PATCHES_COUNT and PATCH_ERROR_DETAILS hold values ending in Details even
     * where the identifier ends in COUNT, for example PATCHES_COUNT holds "Patch_Details". Go by
     * the value when matching keys.
     */
    public static final String APD_COUNT_DETAILS = "APD_Details";
    public static final String PATCHES_COUNT = "Patch_Details";
    public static final String PATCH_ERROR_DETAILS = "Patch_Error_Details"; 
    public static final String PATCH_ERROR_SYSTEMS_COUNT="Patch_Error_Systems_Count";
    public static final String FAILED_PATCH_LIST = "FailedPatchList";
    public static final String APD_RELEASED_TIME_CRIT_COUNT = "APDReleasedTimeCount";
    public static final String APD_APPROVED_TIME_CRIT_COUNT = "APDApprovedTimeCount";
    public static final String DEPLOYED_DEBIAN_OS_PATCHES_COUNT = "DeployedDebianOSPatch";
    public static final String DEPLOYED_DEBIAN_TP_PATCHES_COUNT = "DeployedDebianTPPatch";
    public static final String DEPLOYED_DEBIAN_PATCHES_COUNT = "DeployedDebianUniqPatch";
    /**
     * The deployed-patch keys for REDHAT, CENTOS and SUSE each come as a Config, APD and TG trio,
     * for example "RHConfigInstallPatchCount", "RHAPDInstallPatchCount" and
     * "RHTGInstallPatchCount". A new distribution added to this block would need all three to keep
     * the pattern.
     */
    public static final String REDHAT_CONFIG_DEPLOYED_PATCH_COUNT= "RHConfigInstallPatchCount";
    public static final String REDHAT_APD_DEPLOYED_PATCH_COUNT= "RHAPDInstallPatchCount";
    public static final String REDHAT_TG_DEPLOYED_PATCH_COUNT= "RHTGInstallPatchCount";
    public static final String CENTOS_CONFIG_DEPLOYED_PATCH_COUNT= "CentConfigInstallPatchCount";
    public static final String CENTOS_APD_DEPLOYED_PATCH_COUNT= "CentAPDInstallPatchCount";
    public static final String CENTOS_TG_DEPLOYED_PATCH_COUNT= "CentTGInstallPatchCount";
    public static final String SUSE_CONFIG_DEPLOYED_PATCH_COUNT= "SuseConfigInstallPatchCount";
    public static final String SUSE_APD_DEPLOYED_PATCH_COUNT= "SuseAPDInstallPatchCount";
    public static final String SUSE_TG_DEPLOYED_PATCH_COUNT= "SuseTGInstallPatchCount";
    public static final String DEBIAN_MISSING_PATCHES_COUNT = "DebianMissingPatchCount";
    public static final String DEBIAN_INSTALLED_PATCHES_COUNT = "DebianInstalledPatchCount";
    public static final String CENTOS_MISSING_PATCHES_COUNT = "CentMissingPatchCount";
    public static final String CENTOS_INSTALLED_PATCHES_COUNT = "CentInstalledPatchCount";
    public static final String REDHAT_MISSING_PATCHES_COUNT = "RedhatMissingPatchCount";
    public static final String REDHAT_INSTALLED_PATCHES_COUNT = "RedhatInstalledPatchCount";
    public static final String SUSE_MISSING_PATCHES_COUNT = "SuseMissingPatchCount";
    public static final String SUSE_INSTALLED_PATCHES_COUNT = "SuseInstalledPatchCount";
    public static final String DEBIAN_FATAL_ERR_PATCHES_COUNT= "DebianFatalErrPatchCount";
    public static final String DEBIAN_APT_CORRUPT_ERR_PATCHES_COUNT= "DebianAPTCorruptErrPatchCount";
    public static final String DEBIAN_MISSING_DEP_ERR_PATCHES_COUNT= "DebianMissingDepErrPatchCount";
    public static final String DEBIAN_MISSING_MAIN_ERR_PATCHES_COUNT= "DebianMissingMainErrPatchCount";
    public static final String DEBIAN_FATAL_ERR_PATCH_LIST = "DebianFatalErrPatchList";
    public static final String DEBIAN_MISSING_MAIN_ERR_PATCH_LIST = "DebianMissingMainErrPatchList";
    /**
     * REDHAT_CONFIGURED holds "RHConfigured", but SUSE_CONFIGURED holds "SuseConfig" without the
     * ending. The identifiers match in form while the values do not, so one cannot be built from
     * the other.
     */
    public static final String REDHAT_CONFIGURED = "RHConfigured";
    public static final String REDHAT_NOMINATED = "RHNominated";
    public static final String SUSE_CONFIGURED = "SuseConfig";

    public static final String PATCH_SCAN_DETAILS = "Patch_Scan_Details";

    /**
     * The four *_DETAILS keys here, DB, download, config and generic, close the patch section.
     * Like the other group keys they are plain strings with no link to the counters above them.
     */
    public static final String PATCH_DB_DETAILS = "Patch_DB_Details"; 
    public static final String DOWNLOAD_DETAILS = "Download_Details";
    public static final String PATCH_CONFIG_DETAILS = "Patch_Config_Details";
    public static final String PATCH_GENERIC_DETAILS = "Patch_Generic_Details";
    
    /* SD */
    public static final String PKG_TYPE_DEAILS = "PKG_Type_Details";
    /**
     * The software deployment block starts with manual package keys for HTTP and network sources.
     * The MSI, EXE and Mac template and manual counts follow, each as a separate string with no
     * shared prefix constant, so a new package type means adding whole new string values.
     */
    public static final String HTTP_MANUAL_PACKAGE = "HTTP_Manual_PKG";
    public static final String NW_MANUAL_PACKAGE = "NW_Manual_PKG";
    public static final String MSI_TEMPLATE_PKG_COUNT = "MSI_Template_PKG_Count";
    public static final String EXE_TEMPLATE_PKG_COUNT = "EXE_Template_PKG_Count";
    public static final String  MAC_TEMPLATE_PKG_COUNT= "Mac_Template_PKG_Count";
    public static final String MSI_MANUAL_PKG_COUNT = "MSI_Manual_PKG_Count";
    public static final String EXE_MANUAL_PKG_COUNT = "EXE_Manual_PKG_Count";
    public static final String  MAC_MANUAL_PKG_COUNT= "Mac_Manual_PKG_Count";
    /**
     * NW_SHARE_DETAIL holds the singular "Nw_Share_Detail", while the next key holds the plural
     * "Http_Repository_Details". The difference matters in exact string matching.
     */
    public static final String  NW_SHARE_DETAIL= "Nw_Share_Detail"; 
    public static final String  HTTP_REPOSITORY_DETAILS= "Http_Repository_Details";
    public static final String  CLONE_PKG_DETAILS= "Clone_Pkg_Details";
    public static final String  WIN_CLONE_TEMPLATE_PKG= "Win_Clone_Template_Pkg";
    public static final String  WIN_CLONE_MANUAL_PKG= "Win_Clone_Manual_Pkg";
    public static final String  MAC_CLONE_TEMPLATE_PKG= "Mac_Clone_Template_Pkg";
    public static final String  MAC_CLONE_MANUAL_PKG= "Mac_Clone_Manual_Pkg";
    public static final String  AUTO_UPDATE_ENABLED_SW_COUNT= "Auto_Update_Enabled_SW_Count";
    public static final String  AUTO_UPDATE_ENABLED_SW_FAILURE= "Auto_Update_FailedSw_Count";
    public static final String  MAC_AUTO_UPDATE_ENABLED_SW_COUNT= "Mac_Auto_Update_Enabled_SW_Count";
    public static final String  MAC_AUTO_UPDATE_ENABLED_SW_FAILURE= "Mac_Auto_Update_FailedSw_Count";
    /**
     * PKG_PROP_DETAILS has no platform word in its name, but its value begins with "Windows_". The
     * same holds for SD_WINDOWS_CONFIG_DETAILS below.
     */
    public static final String  PKG_PROP_DETAILS= "Windows_PKG_Prop_Details";
    public static final String  ADD_REMOVE_PROGRAM_COUNT= "MSI_Enabled_AddRemove_Program";
    public static final String  MANUAL_PKG_ARCH64_COUNT= "PKG_Arch64_Count";
    public static final String  PKG_TIMELIMT_CHANGED_COUNT= "PKG_TimeLimt_Changed_Count";
    public static final String  EXE_CONFIGURED_EXITCODE_COUNT= "EXE_Configured_Exitcode_Count";
    /**
     * SD_WINDOWS_CONFIG_DETAILS holds "Windows_Config_Details", while WINDOWS_CONFIG_DETAILS in
     * the configuration block holds "Win_Config_Details". Despite the similar names the two values
     * are different keys.
     */
    public static final String  SD_WINDOWS_CONFIG_DETAILS= "Windows_Config_Details";
    public static final String  PUBLISH_PKG_DEAILS= "Publish_Pkg_Details";
    public static final String  MAC_PUBLISH_PKG_DEAILS= "Mac_Publish_Pkg_Details";
    /**
     * The Windows publish keys, from COMPUTER_PUBLISH_PKG_COUNT to
     * AUTOMATION_FOR_COMMERCIALSW_ENABLED, are followed by a smaller Mac set carrying a "Mac"
     * value prefix. The Mac set covers only five of these keys, so not every Windows publish key
     * has a Mac twin.
     */
    public static final String  COMPUTER_PUBLISH_PKG_COUNT= "WinCompPublishPkg";
    public static final String  USER_PUBLISH_PKG_COUNT= "WinUserPublishPkg";
    public static final String  PUBLISH_STATIC_GROUP_COUNT= "StaticCGCountPublishPkg";
    public static final String  PUBLISH_DYNAMIC_GROUP_COUNT= "DynamicCGCountPublishPkg";
    public static final String  MIN_GROUP_MEMBER_COUNT= "MinGroupMemberCountPublishPkg";
    public static final String  MAX_PKG_PUBLISHED_COUNT= "MaxPkgPublishedInGroup";
    public static final String  PUBLISHED_PACKAGES_COUNT= "TotalPkgPublishedCount";
    public static final String  PACKAGES_IN_ALLCOMPUTERS_COUNT= "AllCompUserCountPublishPkg";
    public static final String  PUBLISHED_GROUP_COUNT_WITHMIN_2PKG= "GroupCountWithMIN2PublishPkg";
    public static final String  PUBLISHED_GROUP_COUNT_WITHMIN_2MEMBERS= "GroupCountWithMIN2Members";
    /**
     * The value text "ResCountWithDotNetLessThan4" is a fixed string; nothing here stores or
     * compares a version number. Keys such as "GroupCountWithMIN2PublishPkg" also embed numbers in
     * their text in the same way.
     */
    public static final String  RESOURCE_COUNT_WITHDOTNET_LESSTHAN_4= "ResCountWithDotNetLessThan4";
    public static final String  PUBLISH_PKG_FORAPPROVAL_COUNT= "PkgPublishedWithApproval";
    public static final String  PKG_REQUESTED_FORAPPROVAL_COUNT= "PkgRequestedForApproval";
    public static final String  AUTOMATION_FOR_FREESW_ENABLED= "AutomationSettingForFree";
    public static final String  AUTOMATION_FOR_COMMERCIALSW_ENABLED= "AutomationSettingForCommercial";
    public static final String  MAC_COMPUTER_PUBLISH_PKG_COUNT= "MacCompPublishPkg";
    public static final String  MAC_USER_PUBLISH_PKG_COUNT= "MacUserPublishPkg";
    public static final String  MAC_PUBLISHED_PACKAGES_COUNT= "MacTotalPkgPublishedCount";
    public static final String  MAC_PACKAGES_IN_ALLCOMPUTERS_COUNT= "MacAllCompUserCountPublishPkg";
    public static final String  MAC_PUBLISHED_GROUP_COUNT_WITHMIN_2PKG= "MacGroupCountWithMIN2PublishPkg";
    /**
     * These values begin with the text "124_", followed either by an action word or by "1_" or
     * "2_" and a setting word. The prefix is typed out literally in every value rather than built
     * from a shared constant, so changing it means editing every string in the set.
     */
    public static final String WINDOWS_MSI_INSTALL_COUNT = "124_MSIInstall";
    public static final String WINDOWS_MSI_ADVERTISE_COUNT = "124_MSIAdvertise";
    public static final String WINDOWS_MSI_REMOVE_COUNT = "124_MSIRemove";
    public static final String WINDOWS_EXE_INSTALL_COUNT = "124_EXEInstall";
    public static final String WINDOWS_EXE_UNINSTALL_COUNT = "124_EXEUninstall";
    public static final String WINDOWS_MULTI_PKG_CONFIG_COUNT = "124_MultiplePKG";
    public static final String WINDOWS_MAX_PKG_COUNT_CONFIG = "124_MaxPKG";
    /**
     * Keys under "124_1_" have COMPUTER in their names, and the matching WINDOWS_USER_* keys below
     * use "124_2_". Both sets include "TotalConfig" and "SystemUser"; RunAs appears in both with
     * different casing.
     */
    public static final String WINDOWS_COMPUTER_SD_COLLECTION_COUNT= "124_1_TotalConfig";
    public static final String WINDOWS_COMPUTER_SYSTEM_USER_COUNT= "124_1_SystemUser";
    public static final String WINDOWS_COMPUTER_RUNAS_COUNT= "124_1_RunAs";
    public static final String WINDOWS_COMPUTER_ALLOW_USER_INTRACT_COUNT= "124_1_Allow_User_Intract"; 
    /**
     * Within the "124_2_" set, WINDOWS_USER_RUNAS_COUNT holds "124_2_Runas", while the computer
     * twin holds "124_1_RunAs". Because matching is case-sensitive, the two differ in more than
     * the digit.
     */
    public static final String WINDOWS_USER_SD_COLLECTION_COUNT = "124_2_TotalConfig";
    public static final String WINDOWS_USER_SYSTEM_USER_COUNT = "124_2_SystemUser";
    public static final String WINDOWS_USER_RUNAS_COUNT= "124_2_Runas";
    public static final String WINDOWS_USER_TARGET_USER_COUNT= "124_2_TargetUser";
    /**
     * SD_MAC_CONFIG_DETAILS holds the same string as MAC_CONFIG_DETAILS in the configuration
     * block, "Mac_Config_Details". Compile-time string constants are interned, so the two fields
     * even compare equal with ==, and nothing in the value tells which feature area wrote it.
     */
    public static final String SD_MAC_CONFIG_DETAILS= "Mac_Config_Details";
    /**
     * The Mac software-deployment keys use the literal prefix "451_", with "451_1_" for the
     * collection total. They mirror the "124_" action keys but without advertise or per-user
     * variants.
     */
    public static final String MAC_INSTALL_COUNT= "451_Install";
    public static final String MAC_UNINSTALL_COUNT= "451_Uninstall";
    public static final String MAC_MULTI_PKG_CONFIG_COUNT= "451_MultiplePKG";
    public static final String MAC_MAX_PKG_COUNT_CONFIG= "451_MaxPKG"; 
    public static final String MAC_COMPUTER_SD_COLLECTION_COUNT= "451_1_TotalConfig";
    /**
     * SD_LINUX_CONFIG_DETAILS equals LINUX_CONFIG_DETAILS from the configuration block,
     * "Linux_Config_Details". The Linux action keys after it use the literal prefix "803_" and
     * repeat the Mac layout.
     */
    public static final String SD_LINUX_CONFIG_DETAILS= "Linux_Config_Details";
    public static final String LINUX_INSTALL_COUNT= "803_Install";
    public static final String LINUX_UNINSTALL_COUNT= "803_Uninstall";
    public static final String LINUX_MULTI_PKG_CONFIG_COUNT= "803_MultiplePKG";
    public static final String LINUX_MAX_PKG_COUNT_CONFIG= "803_MaxPKG"; 
    public static final String LINUX_COMPUTER_SD_COLLECTION_COUNT= "803_1_TotalConfig";
    /**
     * These four values end with an underscore, unlike nearly every other value here, so they read
     * as prefixes. Joined with a code such as SOFTWARE, PRE_INS gives "Win_1_107", and POST_UNINS
     * gives "Win_4_107".
     */
    public static final String PRE_INS = "Win_1_";
    public static final String POST_INS = "Win_2_";
    public static final String PRE_UNINS = "Win_3_";
    public static final String POST_UNINS = "Win_4_";
    /**
     * SOFTWARE through CHK_FILE_FOLDER hold short numeric strings. They are Strings, not ints, so
     * a match against them needs String.equals and an int 107 will not equal "107".
     */
    public static final String SOFTWARE = "107";
    public static final String REGISTRY_KEY = "40";
    public static final String REGISTRY_VALUE = "41";
    public static final String DRIVE_SPACE = "112";
    public static final String SCRIPT = "113";
    /**
     * CHK_FILE_FOLDER and CUSTOM_REGISTRY both hold "110". Because both are interned string
     * constants, equals and == each treat them as the same value, so code that gets only the
     * string cannot tell which constant produced it.
     */
    public static final String CHK_FILE_FOLDER = "110";
   
    /**
     * PROCESS holds "ActionConfig_2" and UNINSTALL holds "ActionConfig_1", so the digit order does
     * not follow declaration order. SKIP and PROCEED share the "ActionConfig_" prefix with word
     * suffixes instead of digits.
     */
    public static final String PROCESS = "ActionConfig_2";
    public static final String UNINSTALL = "ActionConfig_1";
    public static final String SKIP = "ActionConfig_Skip";
    /**
     * CONFIGPROCEED holds "Config_Proceed", while PROCEED holds "ActionConfig_Proceed". The two
     * share the word Proceed but are distinct keys.
     */
    public static final String CONFIGPROCEED = "Config_Proceed";
    public static final String PROCEED = "ActionConfig_Proceed";
    
    /**
     * A second set of numeric-string codes starts here. Their values do not collide with the first
     * set except CUSTOM_REGISTRY, whose "110" also belongs to CHK_FILE_FOLDER.
     */
    public static final String PATH = "104";
    public static final String ENVIRONMENT_VARIABLE = "105";
    public static final String SHORTCUT = "114";
    public static final String CUSTOM_REGISTRY = "110";
    public static final String SERVICE = "123";
    public static final String FILE_FOLDER = "130";
    public static final String CUSTOM_SCRIPT = "121";
     /**
      * SKIP_INSTALLATION and PROCEED_INSTALLATION are the only int constants in the interface;
      * every other field is a String. With values 1 and 0, a test such as value ==
      * SKIP_INSTALLATION works on primitives, and any other int matches neither.
      */
     public static final int SKIP_INSTALLATION = 1;
    public static final int PROCEED_INSTALLATION = 0;
    /**
     * The four *_DA keys pair pre and post with install and uninstall, spelled out in full, for
     * example "Windows_Pre_Install_DA". They are separate from the short "Win_1_" to "Win_4_"
     * prefixes above even though they cover the same four cases.
     */
    public static final String INSTALL_PRE_DA = "Windows_Pre_Install_DA";
    public static final String INSTALL_POST_DA = "Windows_Post_Install_DA";
    public static final String UNINSTALL_PRE_DA = "Windows_Pre_UnInstall_DA";
    public static final String UNINSTALL_POST_DA = "Windows_Post_UnInstall_DA";
    public static final String  SD_ADMIN_COUNT= "SD_Admin_Tech_Count";
    public static final String  SD_WRITE_COUNT= "SD_Write_Tech_Count";
    public static final String  SD_READ_COUNT= "SD_Read_Tech_Count";
    /**
     * WOL_ENA_SW_CONFIG_COUNT holds an all-lowercase value, "wol_ena_sw_config_count", while its
     * patch twin WOL_ENA_PATCH_CONFIG_COUNT holds "Wol_Ena_Patch_Config_Count". Case-sensitive
     * matching keeps these apart from any capitalised spelling.
     */
    public static final String  WOL_ENA_SW_CONFIG_COUNT= "wol_ena_sw_config_count";
    public static final String  STAGING_ENA_SW_CONFIG_COUNT = "Staging_Ena_SW_Config_Count";
    public static final String  SW_TEMPLATE_NOTIFY_ENABLED = "SWTemplateNotifyEnabled";
    public static final String  SW_AUTO_UPDATE_ENABLED = "SWAutoUpdateEnabled";

    /* RDS - Starts  */
    public static final String VIEWER_TYPE ="Viewer_Type";
    /**
     * The remote-session settings keys mix plain names with Is_* flag names. The Is_* prefix is a
     * naming habit only; each constant is still a String key and holds no boolean.
     */
    public static final String RDS_SCREEN_REC ="Screen_Recording";
    public static final String PERMANENT_PROMPT ="Permanent_Prompt";
    public static final String CURRENT_GATEWAY_SETTING = "CurrentGatewaySetting";
    public static final String DISABLE_WALLPAPER = "Disable_Wallpaper";
    public static final String REMOTE_CONTROL_COUNT ="Remote_Control_Count";
    public static final String IS_AGENT_WINDOW_STATUS_ENABLED = "Is_Agent_Window_Status_Enabled";
    public static final String IS_REASON_BOX_ENABLED = "Is_Reason_Box_Enabled";
    public static final String IS_BLACKEN_MONITOR_ENABLED = "Is_Blacken_Monitor_Enabled";
    public static final String IS_KEYBOARD_MOUSE_LOCK_ENABLED = "Is_Keyboard_Mouse_Lock_Enabled";
    public static final String IS_VIEW_ONLY_MODE_ENABLED = "Is_View_Only_Mode_Enabled";
    public static final String IS_IDLE_SESSION_SETTINGS_ENABLED = "Is_Idle_Session_Settings_Enabled";
    /**
     * IDLE_TIMEOUT_ACTION sits beside DISCONNECT_REMOTE_CONTROL and DISCONNECT_AND_LOCK, whose
     * names suggest they are options for it, but nothing here ties them together. Check the code
     * that stores the action before assuming which strings are valid for it.
     */
    public static final String IDLE_TIMEOUT_ACTION = "Idle_Timeout_Action";
    public static final String DISCONNECT_REMOTE_CONTROL = "Disconnect_Remote_Control";
    public static final String DISCONNECT_AND_LOCK = "Disconnect_and_Lock";
    /**
     * The viewer-action keys share the literal prefix "Rds_VA_". RDS_FILE_TRANSFER_COUNT and
     * RDS_VIEWER_CHAT_INITIATED use it too, though their identifiers lack the VIEWER or matching
     * wording. RDS_EXCLUDE_COMPUTERS_COUNT does not use it.
     */
    public static final String RDS_VIEWER_FILE_TRANSFER_INIT_COUNT ="Rds_VA_FTInit";
    public static final String RDS_VIEWER_BLANK_SCREEN_COUNT ="Rds_VA_Blank_Scr";
    public static final String RDS_VIEWER_KEYBOARD_MOUSE_LOCK_COUNT ="Rds_VA_KeyMouse_Lock";
    public static final String RDS_VIEWER_CTRL_ALT_DEL_COUNT ="Rds_VA_CAD";
    public static final String RDS_VIEWER_ALT_TAB_COUNT ="Rds_VA_AltTab";
    public static final String RDS_VIEWER_REQUEST_CTRL_COUNT ="Rds_VA_ReqCtrl";
    public static final String RDS_FILE_TRANSFER_COUNT = "Rds_VA_TotFT";
    public static final String RDS_VIEWER_CHAT_INITIATED = "Rds_VA_ChatInit";
    public static final String RDS_EXCLUDE_COMPUTERS_COUNT = "Rds_Exclude_Comp";
    
    /**
     * The three *_INIT values are the digit strings "1", "2" and "3", one per platform name. They
     * are Strings, so a comparison against an int needs conversion first; for example
     * Integer.parseInt(RDS_MAC_INIT) gives 2.
     */
    public static final String RDS_WINDOWS_INIT = "1";
    public static final String RDS_MAC_INIT = "2";
    public static final String RDS_LINUX_INIT = "3";
     
     /**
      * The RDS group keys from RDS_INIT_COUNTS to RDS_HTML_QUICKLAUNCH end the remote-session
      * block. RDS_HIPPA_PARAMS and the other names are used as written.
      */
     public static final String RDS_INIT_COUNTS = "Rds_Init_Counts";
     public static final String RDS_VIEWER_ACTIONS = "Rds_Viewer_Actions";
     public static final String RDS_HIPPA_PARAMS = "Rds_Hippa_Params";
     public static final String RDS_RTC_COUNTS = "Rds_Rtc_Counts";
     public static final String SHADOW_USER_SESSION_COUNT = "Shadow_User_Session";
     public static final String RDS_HTML_QUICKLAUNCH = "Rds_Html5_QuickLaunch";
    /* RDS - Ends */

    /* SYStem Tools */
     public static final String SYSTEM_TOOLS_TASK = "SystemToolsTask";

    /**
     * SHUTDOWN_TASK_WITH_CG holds "ShutdownTaskwithCG", with a lowercase "with", and sits apart
     * from SYSTEM_TOOLS_TASK. Case-sensitive matching treats "ShutdownTaskWithCG" as a different
     * key.
     */
    public static final String SHUTDOWN_TASK_WITH_CG ="ShutdownTaskwithCG";

    public static final String USER_LOGIN_MUL_COMP_COUNT ="User_Login_Multiple_Computer_Count";
 


/*    Configuration Details Start*/
    public static final String USER_CONFIG_COUNT = "UConf_Count";
    /**
     * The configuration keys use a U or C value prefix for user and computer, for example
     * "UConf_Count" and "CConf_Count", and "Coll" for collections. The identifiers spell the words
     * out, so a search on USER_ will not find the value prefix "U".
     */
    public static final String COMP_CONFIG_COUNT = "CConf_Count";
    public static final String USER_COLLECTION_COUNT = "UColl_Count";
    public static final String COMP_COLLECTION_COUNT = "CColl_Count";
    public static final String USER_CONFIG_AA = "UConf_AA_Count";
    public static final String COMP_CONFIG_AA = "CConf_AA_Count";
    public static final String TECH_COUNT_BY_CONFIG = "Tech_Count_By_Conf";
    public static final String CONFIG_COUNT_BY_TEMPLATES = "Conf_From_Templates_Count";
    /**
     * DEPLOY_IMMEDIATELY_COUNT holds "DI_Target_GT200_Count". The number is part of the fixed key
     * text; no threshold field exists here to change it independently.
     */
    public static final String DEPLOY_IMMEDIATELY_COUNT = "DI_Target_GT200_Count";
    public static final String MAX_CONFIG_IN_USER_COLLECTION = "UColl_Max_Conf_Count";
    public static final String MAX_CONFIG_IN_COMP_COLLECTION = "CColl_Max_Conf_Count";
    public static final String CLONED_CONFIG_COUNT = "Cloned_Conf_Count";
    /**
     * WINDOWS_CONFIG_DETAILS holds "Win_Config_Details" and does not equal
     * SD_WINDOWS_CONFIG_DETAILS, while the Mac and Linux keys after it do equal their SD_* twins.
     * The asymmetry matters to any code that picks a key per platform.
     */
    public static final String WINDOWS_CONFIG_DETAILS = "Win_Config_Details";
    public static final String WINDOWS_USER_CONFIGS = "Win_User_Config";
    public static final String WINDOWS_COMP_CONFIGS = "Win_Comp_Config";
    /**
     * MAC_CONFIG_DETAILS holds "Mac_Config_Details", the same string as SD_MAC_CONFIG_DETAILS.
     * Editing one of the two leaves the other unchanged, so they stop matching after such an edit.
     */
    public static final String MAC_CONFIG_DETAILS = "Mac_Config_Details";
    /**
     * LINUX_CONFIG_DETAILS and SD_LINUX_CONFIG_DETAILS both hold "Linux_Config_Details". The same
     * rule applies as for the Mac pair: the values are equal now but independent.
     */
    public static final String LINUX_CONFIG_DETAILS = "Linux_Config_Details";
    public static final String MAC_USER_CONFIGS = "Mac_User_Config";
    public static final String MAC_COMP_CONFIGS = "Mac_Comp_Config";
    public static final String LINUX_COMP_CONFIGS = "Linux_Comp_Config";
    public static final String IPPRINT_CONF_TYPE_COUNT = "IPPrinterConfig_Details";
    public static final String USER_DEFINED_CONFIG_TEMPLATES = "UserDefConfigTemplates";
    public static final String BROWSER_CONF_BROWSER_TYPE_COUNT = "BrowserTypeCount";
    public static final String TRASH_COUNT = "Trash_Count";
    public static final String MAX_CONFIG_IDLE_DAYS = "Max_Config_Idle_Days";
    public static final String START_TIME_CONFIGURED_COUNT ="Install_After_Configured_Count";
    public static final String END_TIME_CONFIGURED_COUNT ="Expiry_Configured_Count";
    public static final String MAX_TRASH_CLEANUP_DAYS = "Max_Trash_Cleanup_Days";
    /**
     * The four alert keys follow a platform-and-target grid: Windows or Mac, computer or user,
     * each with its own value such as "Win_Comp_Config_Alert". Linux has no alert key here.
     */
    public static final String WCCONFIG_ALERT_COUNT = "Win_Comp_Config_Alert";
    public static final String WUCONFIG_ALERT_COUNT = "Win_User_Config_Alert";
    public static final String MCCONFIG_ALERT_COUNT = "Mac_Comp_Config_Alert";
    public static final String MUCONFIG_ALERT_COUNT = "Mac_User_Config_Alert";
    public static final String SCRIPT_REPO_DETAILS = "Script_Repo_Details";
    public static final String SCRIPT_DETAILS = "Script_Details";
    
    /**
     * WINDOWS_FROM_TEMPLATES and MAC_FROM_TEMPLATES hold the short values "Win_Temp" and
     * "Mac_Temp"; no Linux counterpart is declared.
     */
    public static final String WINDOWS_FROM_TEMPLATES = "Win_Temp";
 
    
    public static final String MAC_FROM_TEMPLATES = "Mac_Temp";
    
    
    public static final String SEC_POLICY_DETAILS = "Security_Policies_Details";
    /**
     * The DT_COUNT_* keys split into entire-domain, multiple-domain, include-type and
     * exclude-target counts. Their values vary in style and spelling, for example
     * "IncludeTypeCount_For_ADDomainCatagory" and "Count_By_ExcludeTarget_Catogory", and must be
     * used exactly as typed.
     */
    public static final String DT_COUNT_BY_DOMAIN = "Count_By_Entire_ADDomain";
    public static final String DT_COUNT_BY_RO = "Count_By_Entire_RO_Domain";
    public static final String DT_COUNT_BY_MULTIPLE_DOMAIN = "Count_By_Multiple_ADDomain";
    public static final String DT_COUNT_BY_MULTIPLE_RO = "Count_By_Multiple_RO_Domain";
    public static final String DT_COUNT_BASED_ON_DOMAIN = "IncludeTypeCount_For_ADDomainCatagory";
    public static final String DT_COUNT_BASED_ON_RO = "IncludeTypeCount_For_ROCategory";
    public static final String DT_COUNT_BASED_ON_WG = "IncludeTypeCount_For_WGCatagory";
    public static final String DT_COUNT_BASED_ON_EXCLUDE_TARGET = "Count_By_ExcludeTarget_Catogory";
    public static final String DT_COUNT_MAX_DOMAIN_IN_COLLN = "Max_ADDomain_Count_In_Collection";
    public static final String DT_COUNT_MAX_RO_IN_COLLN = "Max_RO_Domain_Count_In_Collection";
    public static final String DT_COUNT_BY_DOMAIN_AND_RO = "Count_By_DomainAndRO";
    public static final String DYNAMIC_CG_CRITERIA = "Dynamic_CG_Criteria";
    
    /**
     * The *_NEW keys hold "RefineCount_By_" values, one per target type from domain down to user,
     * with none of the "_NEW" suffix in the string. DT_COUNT_BY_MAIN_TARGET and
     * DT_COUNT_BY_EXCLUDE_TARGET end the group.
     */
    public static final String DT_COUNT_BY_NEW_ADDMORE = "Count_By_New_Addmore_Target";
    public static final String DT_COUNT_BY_DOMAIN_NEW = "RefineCount_By_Domain";
    public static final String DT_COUNT_BY_RO_NEW = "RefineCount_By_RO";
    public static final String DT_COUNT_BY_CG_NEW = "RefineCount_By_CG";
    public static final String DT_COUNT_BY_DYNAMICCG_NEW = "RefineCount_By_DynamicCG";
    public static final String DT_COUNT_BY_OU_NEW = "RefineCount_By_OU";
    public static final String DT_COUNT_BY_SITE_NEW = "RefineCount_By_Site";
    public static final String DT_COUNT_BY_GROUP_NEW = "RefineCount_By_Group";
    public static final String DT_COUNT_BY_COMPUTER_NEW = "RefineCount_By_Computer";
    public static final String DT_COUNT_BY_USER_NEW = "RefineCount_By_User";
    public static final String DT_COUNT_BY_MAIN_TARGET = "Count_By_MainTarget_Alone";
    public static final String DT_COUNT_BY_EXCLUDE_TARGET = "Count_By_ExcludeTarget";
    /**
     * USER_DEF_TEMPLATE_COUNT and USER_DEF_TEMPLATE_PUBLISH_COUNT share the "User_Def_" prefix,
     * while the two CONFIG_COUNT keys after them use "UserDef" without the underscore.
     */
    public static final String USER_DEF_TEMPLATE_COUNT ="User_Def_Template_Count";
    public static final String USER_DEF_TEMPLATE_PUBLISH_COUNT ="User_Def_Published_Template_Count";
    public static final String CONFIG_COUNT_BY_UD_TEMPLATES = "Config_Count_By_UserDef_Template";
    public static final String SDP_CONFIG_COUNT_BY_UD_TEMPLATES = "Sdp_Config_Count_By_UserDef_Template";
   

    /*  Configuration Details End */
    
    
    
    public static final String SDP_SETTING = "SDP_Setting";
    /**
     * SDP_SETTING, DC_SETTING and the other feature-level keys here use singular or Details
     * wording freely. SDP_SETTING holds "SDP_Setting", one letter off from SDP_SETTINGS at the top
     * of the interface.
     */
    public static final String DC_SETTING = "DC_Setting";
    public static final String ASSET_DETAIL = "Asset_Detail";
    public static final String SWD_DETAIL = "SWD_Detail";
    public static final String RDS_DETAILS = "RDS_Details";
    public static final String HELPDESK_REQUEST_DETAILS = "HTR_Request_Details";
    public static final String CHAT_REQUEST_DETAILS = "Chat_Request_Details";    
    public static final String PROHIBIT_SW_DETAILS = "Prohibit_SW_Details";
    
    /*Image Agent Details begin*/
    public static final String IMAGE_COUNT_BY_VALID_UUID = "Valid_UUID";
    /**
     * The IMAGE_COUNT_BY_VALID_* keys use "Valid_" plus a hardware field name.
     * IMAGE_COUNT_BY_VIRTUAL, IMAGE_COUNT_BY_DUPLICATE, MAX_DUPLICATE_COUNT and TOTAL_IMAGE_COUNT
     * leave that prefix out.
     */
    public static final String IMAGE_COUNT_BY_VALID_SERVICETAG = "Valid_ServiceTag";
    public static final String IMAGE_COUNT_BY_VALID_MAC = "Valid_MAC";
    public static final String IMAGE_COUNT_BY_VALID_HDD = "Valid_HDD_SNO";
    public static final String IMAGE_COUNT_BY_VALID_RAM = "Valid_RAM_SNO";
    public static final String IMAGE_COUNT_BY_VALID_MOTHERBOARD = "Valid_MB_SNO";
    public static final String IMAGE_COUNT_BY_VALID_PROCESSOR = "Valid_ProcessorID";
    public static final String IMAGE_COUNT_BY_VALID_VIDEO_CTRL = "Valid_VideoCtrlID";
    public static final String IMAGE_COUNT_BY_VALID_KEYBOARD = "Valid_Keyboard_PNPID";
    /**
     * IMAGE_COUNT_BY_VIRTUAL holds "VitualMachines". Any code or data that matches this key must
     * use that exact spelling, and editing it creates a new key.
     */
    public static final String IMAGE_COUNT_BY_VIRTUAL = "VitualMachines";
    public static final String IMAGE_COUNT_BY_DUPLICATE = "Dup_ImgAgt";
    public static final String MAX_DUPLICATE_COUNT = "Max_Duplicate";
    public static final String TOTAL_IMAGE_COUNT = "Tot_ImgAgt";    
    
    public static final String AGENT_IMAGE_DETAILS = "Agent_Image_Details";
    
    
    /*Static CG begin*/
    public static final String STATIC_CG = "StaticCG";
    /**
     * The static group keys separate AD and WG computer and user groups, then "Unique" variants.
     * The unique set has no user or max-user key.
     */
    public static final String STATIC_AD_COMPUTER_CG = "StaticADCompCG";
    public static final String STATIC_WG_COMPUTER_CG = "StaticWGCompCG";
    public static final String STATIC_AD_USER_CG = "StaticADUserCG";
    public static final String STATIC_WG_USER_CG = "StaticWGUserCG";
    public static final String STATIC_CG_MAXCOMP_COUNT = "StaticCGMaxCompCount";
    public static final String STATIC_CG_MAXUSER_COUNT = "StaticCGMaxUserCount";
    public static final String STATIC_UNIQUE_CG = "StaticUniqueCG";
    public static final String STATIC_UNIQUE_ADCOMP_CG = "StaticUniqueADCompCG";
    public static final String STATIC_UNIQUE_WGCOMP_CG = "StaticUniqueWGCompCG";
    public static final String STATIC_UNIQUE_CG_MAXCOMP_COUNT = "StaticUniqueCGMaxCompCount";
    /*Static CG end*/
    
    /*Dynamic CG begin*/
    public static final String DYNAMIC_CG = "DynamicCG";
    /**
     * DYNAMIC_CG_MAXCRITERIA holds "DynamicCGMaxCriteria". It is unrelated by value to
     * DYNAMIC_CG_CRITERIA in the configuration block, which holds "Dynamic_CG_Criteria".
     */
    public static final String DYNAMIC_CG_MAXCRITERIA = "DynamicCGMaxCriteria";
    public static final String DYNAMIC_CG_WITH_SWNAME = "DynamicCGWithSWName";
    /*Dynamic CG end*/
    
    
    /*Other CG begin*/
    public static final String UNUSED_CG = "ZeroMemberCG";
    /**
     * UNUSED_CG holds "ZeroMemberCG" and NO_OF_CGSUSED holds "TotalCGUsedInAnyModules"; again the
     * identifier words do not appear in the value.
     */
    public static final String NO_OF_CGSUSED = "TotalCGUsedInAnyModules";
    public static final String DCVIEWFILTER_VIEW_BASED_COUNT = "ViewBasedDCViewFilterCount";
    /*Other CG end*/
    
    
    public static final String INV_TOTAL_SW ="Total_SW";
    /**
     * The inventory keys use an INV_ prefix only in their identifiers; the values carry no shared
     * prefix, for example "Commercial_SW" and "Manual_Data". DIFF_ENABLED sits in the group
     * without the INV_ prefix.
     */
    public static final String INV_COMMERCIAL_SW ="Commercial_SW";
    public static final String INV_NON_COMMERCIAL_SW ="Non_Commercial_SW";
    public static final String INV_SWM_MANUAL_RULES ="SWM_Manual_Rules";
    public static final String INV_LICENSES ="Configured_Licenses";
    public static final String INV_MULTIPLE_LICENSES ="Multiple_Licenses";
    public static final String INV_GROUPED_SW ="Grouped_Software";
    public static final String INV_SILENT_SWITCHES ="Silent_Switches";
    public static final String INV_CATEGORIZED_SW ="SW_Category";
    public static final String INV_TOTAL_HW ="Total_Hardware";
    public static final String INV_WARRANTY_MANUAL ="Manual_Warranty";
    public static final String INV_MANUAL_ENTRY ="Manual_Data";
    public static final String INV_SW_EXE ="Installed_EXE";
    public static final String INV_SW_MSI = "Installed_MSI";
    public static final String INV_SCAN_FREQUENCY = "Scan_Frequency";
    public static final String DIFF_ENABLED = "Diff_Enabled";
    public static final String INV_PSW_PROPERTIES ="PSW_Details";
    /**
     * INV_PROHIBITED_SW holds "ProhibitedSW", which differs from PROHIBIT_SW_DETAILS
     * ("Prohibit_SW_Details"). The INV_PSW_* keys after it use a "PSW" value prefix.
     */
    public static final String INV_PROHIBITED_SW = "ProhibitedSW";
    public static final String INV_PSW_EXE_COUNT = "PSWExeCount";
    public static final String INV_PSW_EXE_SWITCHES_NOT_ENABLED_COUNT = "PSWExeSwitchesNotEnabled";
    public static final String INV_PSW_EXCLUSIONS ="PSWExclusions";
    public static final String INV_PSW_AUTO_UNINSTALL ="PSWUninstallPolicy";
    public static final String INV_PSW_USER_NOTIFICATION ="PSWUserNotification";
    public static final String INV_PSW_USER_REQUESTS ="PSWUserRequests";
    public static final String INV_PSW_APPROVED_REQUESTS ="PSWApprovedRequests";
    public static final String INV_PSW_DENIED_REQUESTS ="PSWDeniedRequests";
    public static final String INV_BLOCK_PROPERTIES ="Block_Details";
    
    /**
     * The BLOCK_* keys hold camel-case values. BLOCK_NO_OF_APPS holds "NoOfRulesAdded", so the
     * value speaks of rules while the name speaks of apps.
     */
    public static final String BLOCK_POLICY_COUNT = "BlockPolicyCount";
    public static final String BLOCK_MAX_APP_PER_POLICY = "MaxAppsPerBlockPolicy";
    public static final String BLOCK_NO_OF_APPS = "NoOfRulesAdded";
    public static final String BLOCK_NO_OF_PATH_RULES = "NoOfPathRules";
    public static final String BLOCK_NO_OF_HASH_RULES = "NoOfHashRules";
    public static final String BLOCK_NO_OF_RESTART_STATUS = "NoOfRestartStatus";

    
///Security On Demand
    public static final String NETWORK_DOMAIN ="NWDomain";
    /*Network Details begin*/
    public static final String CUSTOMER = "Customer";
    /**
     * MANAGED_COMPUTER holds "MC", the same string as MANAGED_COMPUTERS in the domain block. Being
     * interned constants, the two compare equal with both == and equals.
     */
    public static final String MANAGED_COMPUTER = "MC";
    public static final String INSTALLED_COMPUTER = "Agent_Installed_Computer";
    public static final String REMOTE_OFFICE = "Remote_Office";
    public static final String NETWORK_STRING = "SoM_String";
    public static final String MAC_OS_SUMMARY = "Mac_OS_Summary";
    /*Network Details End*/
    public static final String MAC_DOMAIN = "MacDomain";
    
    /**
     * AGENT_SETTINGS holds "Agent_Details", and the flag keys after it hold values that do not
     * restate their names, for example UNINSTALL_DISABLE holds "Hide_Uninstall" and
     * SERVICE_PROTECT holds "Disable_Service_Stop".
     */
    public static final String AGENT_SETTINGS = "Agent_Details";
    public static final String HTTPS_ENABLED = "Https_LO_Enable";
    public static final String CHECKSUM_ENABLED = "Enable_CheckSum";
    public static final String UNINSTALL_DISABLE = "Hide_Uninstall";
    public static final String SERVICE_PROTECT = "Disable_Service_Stop";
    public static final String AUTO_IP_SAVE = "Auto_IP_Detect";

    /*Computer Details begin*/
    public static final String COMPUTER_DETAILS = "Computer_Details";
    /**
     * The computer-detail keys start with short camel-case values such as "NonEng" and
     * "AgtInstFailed". AGENT_VER_MISMATCH, DS_AGENT_VER_MISMATCH and DS_COMP_VER_MISMATCH are
     * three distinct strings despite their overlapping names.
     */
    public static final String NON_ENGLISH_COMP = "NonEng";
    public static final String AGENT_INST_FAILED = "AgtInstFailed";
    public static final String AGENT_INST_SUCCESS = "AgtInstSuccess";
    public static final String AGENT_YET_TO_INSTALL = "AgtYetToInst";
    public static final String AGENT_UNINSTALL_FAILED = "AgtUnInstFailed";
    public static final String AGENT_UNINSTALL_SUCCESS = "AgtUnInstSuccess";
    public static final String AGENT_VER_MISMATCH = "AgtVersionMismatch";
    public static final String DS_AGENT_VER_MISMATCH = "DSVerMismatch";
    public static final String DS_COMP_VER_MISMATCH = "AgtDSCompVerMismatch";
    public static final String AGENT_LO_COMP = "AgtLOCompCount";
    public static final String AGENT_DIRECT_COMP = "AgtDirectCompCount";
    public static final String AGENT_DIRECT_AD_COMP = "AgtDirectADCompCount";
    public static final String AGENT_DS_COMP = "AgtDSCompCount";
    public static final String AGENT_DS_AD_COMP = "AgtDSADCompCount";
    public static final String DS_WITH_AGENT = "CompAgtAndDSCount";
    /**
     * The LAST_CONTACT_* values carry their number ranges in the key text, and the same text
     * appears in the identifiers. Nothing here defines those ranges, so changing a range means
     * editing both the name and the string.
     */
    public static final String LAST_CONTACT_G7L15 = "LstContTimeG7L15Days";
    public static final String LAST_CONTACT_G15L30 = "LstContTimeG15L30Days";
    public static final String LAST_CONTACT_G30 = "LstContTimeG30Days";

    /*Computer Details end*/

    /* Remote Office begin*/
    public static final String RO_DETAILS = "RO_Details";
    /**
     * The remote-office keys after RO_DETAILS hold bare camel-case values. HTTPS_ENABLED_RO holds
     * "HTTPSEnabled", distinct from HTTPS_ENABLED, which holds "Https_LO_Enable".
     */
    public static final String TOTAL_RO = "TotalRO";
    public static final String RO_WITH_DS = "ROwithDS";
    public static final String RO_WITH_CRED = "ROwithCred";
    public static final String NON_MANAGED_RO = "NonManagedRO";
    public static final String NON_MANAGED_RO_WITH_DS = "NonMgdROwithDS";
    public static final String SER_SEC_IPADDR = "SerSecAddIsExtFQDN";
    public static final String REP_INTERVAL_CHANGED = "RepInterChanged";
    public static final String DATA_TRANS_CHANGED = "DataTransChanged";
    public static final String HTTPS_ENABLED_RO = "HTTPSEnabled";
    public static final String SOM_PROXY_CONFIGURED = "ProxyConfigured";    
    /* Remote Office end*/
    
    public static final String DS_DNS_CONFIGURED = "DSDNSConfigured";
    /**
     * DS_DNS_CONFIGURED, DS_PORT_CHANGED and DS_APACHE_UPGRADE_FAIL_COUNT stand outside the
     * remote-office comment markers. SOM_POLICY_DETAILS holds "SoM_Settings_Details", so its value
     * says Settings while its name says Policy.
     */
    public static final String DS_PORT_CHANGED = "DSPortChanged";
    public static final String DS_APACHE_UPGRADE_FAIL_COUNT = "DSApacheUpgradeFailCount";
    public static final String SOM_POLICY_DETAILS = "SoM_Settings_Details";

    /*SoMPolicy - begins*/
    public static final String DEL_INACTIVE_COMP = "DelInactiveComp";
    /**
     * The inactive-computer keys come in flag and interval pairs for delete and notify. The
     * pairing is by name only; each key is stored separately, with no rule here that an interval
     * is present when its flag is.
     */
    public static final String DEL_INACTIVE_INTERVAL = "DelInactiveInterval";
    public static final String NOTIFY_INACTIVE_COMP = "NotifyInactiveComp";
    public static final String NOTIFY_INACTIVE_INTERVAL = "NotifyInactiveInterval";
    public static final String ADD_AD_COMP = "CompAddEnable";
    public static final String DELETE_AD_COMP = "CompDelEnable";
    public static final String POLICY_OU_COUNT = "SoMPolicyOUCount";
    public static final String POLICY_DOMAIN_COUNT = "SoMPolicyDomainCount";
    /*SoMPolicy - ends*/
    
    public static final String DOMAIN_DETAILS = "Domain_Details";
    /**
     * MANAGED_COMPUTERS holds "MC", equal to MANAGED_COMPUTER. The domain keys that follow use
     * short upper-case codes such as "TC", "MADC" and "MWG", which are fixed strings and must be
     * matched exactly.
     */
    public static final String MANAGED_COMPUTERS = "MC";
    public static final String TOTAL_COMPUTERS = "TC";
    public static final String MANAGED_AD_COMPUTERS = "MADC";
    public static final String MANAGED_AD_DOMAINS = "MAD";
    public static final String MANAGED_WORKGROUPS = "MWG";
    public static final String ACTIVE_DIRECTORY_COMP = "NWADC";
    public static final String WORK_GROUP_COMP = "NWWGC";
    public static final String NETWORK_DOMAIN_TYPE = "NWDomainType";
    public static final String NETWORK_ERROR = "NWDomainError";
    public static final String UEM_DETAILS = "UEM_Details";
    /**
     * The UEM_* values drop the UEM_ prefix for all but UEM_ALL, for example UEM_DC_OSD holds
     * "DC_OSD". A key built from the identifier name would therefore not match the value.
     */
    public static final String UEM_ALL = "UEM_ALL";
    public static final String UEM_DC_OSD = "DC_OSD";
    public static final String UEM_DC_MDM = "DC_MDM";
    public static final String UEM_DC_ONLY = "DC_ONLY";
    public static final String UEM_OSD_ONLY = "OSD_ONLY";
    public static final String WINDOWS_OS_SUMMARY = "Windows_OS_Summary";
    public static final String IP_SCOPE_SUMMARY = "IP_Scope_Details";
    public static final String DEFAULT_RO_ENABLED = "DefaultROEnabled";
    public static final String TOTAL_IP_SCOPE = "IPScopeCount";
    
    /**
     * RETRY_INSTALL_DELAY and NUMBER_OF_DAYS_TO_RETRY are key names only; no delay or day count is
     * set here, and the units of any stored value are decided wherever the value is filled in.
     */
    public static final String RETRY_INSTALL_DELAY = "RetryInstallDelay";
    public static final String NUMBER_OF_DAYS_TO_RETRY = "NoOfDaysToRetry";
    
    /**
     * INSTALL_FAIL_SUMMARY stands alone between the retry keys and the agent upgrade comment, and
     * holds the camel-case value "InstallFailSummary".
     */
    public static final String INSTALL_FAIL_SUMMARY = "InstallFailSummary";
    
    /*Ondemand Agent Upgrade Start*/
   
    
    public static final String ONDEMAND_UPGRADE_SUMMARY = "OnDemandAgentUpgradeSummary";
    /*Ondemand Agent Upgrade End*/

    public static final String AGENT_LOCALE_SUMMARY = "AgentLocaleSummary";
    /*Spiceworks Plugin start*/

    public static final String SPW_PLUGIN_RDS = "SPWPluginRDS";
    /**
     * The SPW_PLUGIN_* action keys use camel-case values beginning "SPWPlugin" or "SPW". The
     * install and uninstall keys come in plain and Modify pairs, for example "SPWSDInstallCount"
     * and "SPWSDInstallModifyCount".
     */
    public static final String SPW_PLUGIN_CHAT = "SPWPluginChat";
    public static final String SPW_PLUGIN_SYSMANAGE = "SPWPluginSysManager";
    public static final String SPW_PLUGIN_RESTART = "SPWPluginRestart";
    public static final String SPW_PLUGIN_SHUTDOWN = "SPWPluginShutdown";
    public static final String SPW_PLUGIN_LOCK = "SPWPluginLock";
    public static final String SPW_PLUGIN_HIBERNATE = "SPWPluginHibernate";
    public static final String SPW_PLUGIN_SD_INSTALL = "SPWSDInstallCount";
    public static final String SPW_PLUGIN_SD_INSTALL_MODIFY = "SPWSDInstallModifyCount";
    public static final String SPW_PLUGIN_SD_UNINSTALL = "SPWSDUninstallCount";
    public static final String SPW_PLUGIN_SD_UNINSTALL_MODIFY = "SPWSDUninstallModifyCount";
    public static final String SPW_PLUGIN_PATCH_INSTALL = "SPWPatchInstallCount";
    public static final String SPW_PLUGIN_PATCH_INSTALL_MODIFY = "SPWPatchInstallModifyCount";
    public static final String SPW_PLUGIN_PATCH_UNINSTALL = "SPWPatchUninstallCount";
    public static final String SPW_PLUGIN_PATCH_UNINSTALL_MODIFY = "SPWPatchUninstallModifyCount";
    public static final String SPW_PLUGIN_LAST_USED_ACTION = "SPWLastUsedAction";
    public static final String SPW_PLUGIN_PATCH_SCAN= "SPWPluginPatchScanCount";
    public static final String SPW_PLUGIN_VIEW_APD= "SPWPluginViewApdCount";
    public static final String SPW_PLUGIN_INSTALL_AGENT= "SPWPluginInstallAgentCount";
    public static final String SPW_PLUGIN_WLAN= "SPWPluginWLanCount";
    /**
     * SPW_PLUGIN_SETTING breaks the camel-case pattern of its group with underscores,
     * "SPW_Plugin_Setting". Three more SPW_PLUGIN_* keys sit later inside the network share block.
     */
    public static final String SPW_PLUGIN_SETTING = "SPW_Plugin_Setting";

    /*Spiceworks Plugin end*/


    /* Network share -begins*/
    public static final String NS_BUILDWISE_DETAILS = "NS_BulidWiseDetails";
    /**
     * NS_DETAILS and NS_BUILDWISE_DETAILS are separate keys; the build-wise value is spelled
     * "NS_BulidWiseDetails" and must be matched as written.
     */
    public static final String NS_DETAILS = "NS_Details";
    public static final String TOTAL_CRASH_COUNT = "TotalCrashCount";
    public static final String LAST_CRASH_TIME = "LastCrashTime";
    public static final String IS_NS_ENABLED = "IsNSEnabled";
    public static final String IS_NS_COMPONENT_ENABLED = "IsNSComponentEnabled";    
    public static final String NS_STATUS = "NSStatus";
    /**
     * SPW_PLUGIN_ENABLED, SPW_PLUGIN_ENABLED_TIME and SPW_PLUGIN_LASTUSED_TIME are declared inside
     * the network share markers but carry the SPW_PLUGIN_ prefix of the plugin group above.
     * Declaration position in an interface has no effect on the constants.
     */
    public static final String SPW_PLUGIN_ENABLED = "SPWPluginEnabled";
    public static final String SPW_PLUGIN_ENABLED_TIME = "SPWPluginEnabledTime";
    public static final String SPW_PLUGIN_LASTUSED_TIME = "SPWPluginLastUsedTime";
    
    /* Network Share-ends*/

    public static final String AGENT_UPGRADER_TASK_FAILED_DETAILS = "UpgradeTaskFailure";

    /* ENS Agent Details*/
    public static final String GZIP_DECOMP_DETAILS = "GzipDecompressionDetails";    
    /**
     * The agent detail keys use camel-case values ending in "Details". POSTING_5MB_DATA_DETAILS
     * carries a number in its text as part of the fixed key.
     */
    public static final String LOG_SWITCHING_DETAILS = "LogSwitchingDetails";
    public static final String QFIX_FAILURE_DETAILS = "QfixFailureDetails";
    public static final String TS_USAGE_DETAILS = "TSUsageDetails";
    public static final String RESUME_DOWNLOAD_DETAILS = "ResumeDownloadDetails";
    public static final String POSTING_5MB_DATA_DETAILS = "Posting5MBDataDetails";
    public static final String DUMP_DETAILS = "DumpDetails";
    public static final String INTEL_VPRO_DETAILS = "IntelvProDetails";
    public static final String AGENT_METRACKING_DATA = "AgentMETrackingData";
    public static final String SECURE_COMM_FAILURE_DETAILS = "SecureCommFailureDetails";
    

    /**
     * AV_EXCUSION_TEST holds "AVExclusionTest"; the identifier and value are spelled differently,
     * so a search on the value text will not find the identifier.
     */
    public static final String AV_EXCUSION_TEST = "AVExclusionTest";
    public static final String AV_ON_SERVER = "AvCurrentlyOnServer";
    public static final String CURRENT_SERVER_PROFILE = "CurrentServerProfile";
    public static final String JVM_STARTUP_ISSUES = "JvmStartupIssues";
    public static final String SQL_RETRY_START = "SqlRetryStart";
    public static final String MAXCLEANUPTIME = "MaxCleanUpTime";
    public static final String CLEANEDUPTABLES = "CleanedUpTables";
    public static final String TABLEBLOAT = "TableBloatInMB";
    public static final String INDEXBLOAT = "IndexBloatInMB";
    public static final String LONGESTTABLECLEANUPTIME = "LongestTableCleanUpTime";
    /**
     * SNAPSHOTENABLED and KILLED_OPEN_TRANSACTIONS_MSSQL hold lower-case snake-case values, unlike
     * the camel-case keys around them, and must be matched exactly as lower case.
     */
    public static final String SNAPSHOTENABLED = "is_read_committed_snapshot_on";
    public static final String KILLED_OPEN_TRANSACTIONS_MSSQL = "open_transaction_killed_in_mssql";
    public static final String SERVICE_TAG_DUPLICATIONS = "SERVICETAG_DUPLICATIONS";
    public static final String BACKUP_DETAILS = "BckpDtls";
      /**
       * PASSWORD_PROFILE_CONFIGURED holds the generic word "Configured", which is short enough
       * that it may appear as text in many places. Search by the identifier, not the value, to
       * find its uses.
       */
      public static final String PASSWORD_PROFILE_CONFIGURED = "Configured";
      // Password Profile Details
      public static final String PASSWORD_PROFILE_DETAILS = "PasswordProfileDetails";
      public static final String USER_LOGON_REPORTS_TIME_USAGE = "UserLogonTimeUsageDetails";
      public static final String USER_LOGON_REPORTS_DETAILS = "User_Logon_Details";
      public static final String USER_REPORTS_DETAILS = "User_Reports_Details";
      /**
       * COMPUTER_REPORTS_DETAILS holds "Computer_Details", the same string as COMPUTER_DETAILS.
       * The two compare equal, so a value alone does not show which of the two constants it came
       * from.
       */
      public static final String COMPUTER_REPORTS_DETAILS = "Computer_Details";
      public static final String GROUP_REPORTS_DETAILS = "Group_Reports_Details";
      public static final String DOMAIN_REPORTS_DETAILS = "Domain_Reports_Details";
	  public static final String OU_REPORTS_DETAILS = "OU_Reports_Details";
	  public static final String GPO_REPORTS_DETAILS = "GPO_Reports_Details";
	  public static final String SITES_REPORTS_DETAILS = "Sites_Reports_Details";
      public static final String SCHEDULE_REPORTS_DETAILS = "Schedule_Reports_Details";      
      /**
       * The format constants hold lower-case file-type words, "csv", "pdf", "xlsx", "zip", beside
       * the "attachment" and "url" delivery words. A match against an upper-case "PDF" fails with
       * equals and needs equalsIgnoreCase.
       */
      public static final String CSV = "csv";
      public static final String PDF = "pdf";
      public static final String XLSX = "xlsx";
      public static final String ATTACHMENT = "attachment";
      public static final String ZIP = "zip";
      public static final String URL = "url";
      /**
       * EXPORT_FORMAT and DELIVERY_FORMAT hold camel-case field names, "exportFormat" and
       * "deliveryFormat", unlike the value words above them.
       */
      public static final String EXPORT_FORMAT = "exportFormat";
      public static final String DELIVERY_FORMAT = "deliveryFormat";
     /**
      * REPORT_TYPE holds "CQRScheduleedCount", a value unrelated to the name's wording. The value
      * must be used exactly as typed.
      */
     public static final String REPORT_TYPE = "CQRScheduleedCount";
      // Report usages based on type(Predefined, custom, query)
      public static final String PREDEFINED_REPORT = "predefined";
      public static final String CUSTOM_REPORT = "custom";
      public static final String QUERY_REPORT = "query";
      // Scheduled Reports Related Keys
      public static final String SCHEDULED_REPORTS = "SRDetails";
      /**
       * Scheduled report keys use short codes, "SRTotCount" and "LstSRSixMonthCount", while
       * IS_SCHEDULE_CRITERIA_USED holds a lower-camel-case value, "isScheduleCriteriaUsed".
       */
      public static final String SCHEDULED_REPORT_USAGE = "SRTotCount";
      public static final String IS_SCHEDULE_CRITERIA_USED = "isScheduleCriteriaUsed";
      public static final String SCHEDULED_REPORT_SIX_MONTH_USAGE = "LstSRSixMonthCount";
      // Custom Reports Related Keys
      public static final String CUSTOM_REPORTS_DETAILS = "Custom_Reports_Details";
      public static final String QUERY_REPORTS_DETAILS = "Query_Reports_Details";
      /**
       * The custom and query report keys come in usage, total and six-month sets: "CRCreateCount",
       * "CRTCount" and "LstCR6MCount", then the matching "QR" values. Each set declares its three
       * keys in a different order.
       */
      public static final String CUSTOM_REPORTS_USAGE = "CRCreateCount";
      public static final String CUSTOM_REPORTS_COUNT = "CRTCount";
      public static final String CUSTOM_REPORTS_SIX_MONTH_COUNT = "LstCR6MCount";
      public static final String QUERY_REPORTS_COUNT = "QRTCount";
      public static final String QUERY_REPORTS_SIX_MONTH_COUNT = "LstQR6MCount";
      public static final String QUERY_REPORTS_USAGE = "QRCreateCount";

		///////////// DCAPI Keys //////////////////////
      public static final String APD_WINDOWS_TASKS = "APDWindowsTasks";
      /**
       * The per-platform APD task keys follow a Windows, Mac, Linux pattern, for example
       * "APDMacTasks". APD_LINUX_TASKS has no space before its equals sign, which does not affect
       * the value.
       */
      public static final String APD_MAC_TASKS = "APDMacTasks";
      public static final String APD_LINUX_TASKS= "APDLinuxTasks";
      public static final String INS_PATCHES_COUNT_FOR_DEP_FILES = "InsPatchesCountForDepFiles";
    
      /**
       * The installation keys hold camel-case values, except INSTALLATION_DETAILS, which uses
       * underscores.
       */
      public static final String INSTALLATION_DETAILS = "Installation_Details";
      public static final String ERR_README_EXIT_VAL= "ErrReadmeExitVal";
      public static final String INSTALLER_SELECTED_LANG= "InstallerSelectedLang";
      public static final String ADMIN_USER_LANG="AdminUserLang";


     ///To fetch SecuritySettings DETAILS///
     public static final String SECURE_PERCENTAGE= "SecurityPercentage";
     public static final String ENABLE_WAN_HTTPS = "EnableWANHttps";
     public static final String DISABLE_TLS ="DisableTLS";
     public static final String REMOVE_DEFAULT_ADMIN = "RemoveDefaultAdmin";
     public static final String NWSHARE_SECURE = "SecureNWShare";
     public static final String SECURITY_SETTINGS_DETAILS = "SecuritySettingsDetail";
     public static final String CUSTOM_COLUMN_DETAILS = "CustomColumnDetails";
     public static final String  CUSTOM_DATATYPE_DETAILS = "CustomDataTypeDetails";

     ///To fetch LDAPS enabled domains Count///
     public static final String LDAPS_CONFIGURED_DOMAIN_COUNT = "LdapsCount";   

     //Report export - view and export and scheduled reports export//
     public static final String VIEW_EXPORT = "view_Export";
     public static final String EXPORT_JSON = "Export_Types";
     public static final String SCH_REPORT_EXPORT ="sch_Report_Export";
     
     // To fetch Access logs json accessed to parse nginx
     // access.json for error pages on nginx
     public static final String NGINX_ACCESS = "nginx_access_log";

     ///To fetch Details of Nginx_Access.json found in Syslog Insight
    public static final String NGINX_JSON = "Nginx_Access_Json";

}
