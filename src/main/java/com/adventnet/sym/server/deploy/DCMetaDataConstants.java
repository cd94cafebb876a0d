/*
 * Shared string constants: property and key names, XML file names, their base names without the
 * extension, and relative folder paths. Only the folder paths depend on the platform, because they
 * are built from the file separator. Any class can read these as static fields, and an
 * implementing class can also use them unqualified.
 */
package com.adventnet.sym.server.deploy;

import java.io.File;

public interface DCMetaDataConstants
{

	/**
	 * File.separator is read once when the interface is initialised, so the paths built from it
	 * use "\" on Windows and "/" elsewhere.
	 */
	public static final String FS = File.separator;

	public static final String PatchLastScanTime="PatchLastScanTime";
	public static final String InvLastScanTime="InvLastScanTime";
	public static final String UserLogonTracking="UserLogonTracking";
	public static final String TRAYLASTMODIFIEDTIME="TrayLastModifiedTime";
	public static final String ENABLE_UNINSTALL_SW = "EnableUninstallSW";
	public static final String UNINSTALL_SW_XML_VERSION = "UninstallSWXMLVersion";
	public static final String UNINSTALL_SW_XML_PATH = "UninstallSWXMLPath";
	/**
	 * For example, this resolves to "inventory/prohibited-sw" on Unix-like systems and
	 * "inventory\prohibited-sw" on Windows.
	 */
	public static final String UNINSTALL_SW_PATH = "inventory"+FS+"prohibited-sw";	
	
	public static final String DSREVER_INFO_CHANGED = "DSInfoChanged";

	
	public static final String SOM_COMPUTER_DELETED = "SoMComputerDeleted";
	public static final String DIS_SERVER_DELETED = "DSServerDeleted";
	public static final String SOM_LAST_SYNCH_TIME="SoMLastSynchTime";
	/**
	 * The value is only the key name "DiffFrequency"; it carries no unit, so the millisecond unit
	 * in the field name lives with whoever stores the number under this key.
	 */
	public static final String DIFF_FREQUENCY_IN_MILLISECONDS = "DiffFrequency";
	public static final String REFRESH_FREQUENCY_IN_MILLISECONDS = "RefreshFrequency";
	
	public static final String WMI_CLASSES_XML = "wmi-classes.xml";
	/**
	 * The file name and its folder are separate constants, and nothing here joins them.
	 */
	public static final String INV_WMI_CLASSES_PATH = "inventory"+FS+"wmiclasses";
	
	public static final String INVENTORY_GLOBAL_FILTER = "ProhibitedSWGlobalFilter";
	public static final String INVENTORY_APPROVED_REJECTED_DATA = "ProhibitedSWData";
	
	public static final String BRANCH_DOMAINS_XML = "branch-domains.xml";
	public static final String BRANCH_PLATFORM_XML = "branch-platform.xml";
	public static final String AD_CONNECTOR_XML    = "ad-connector.xml";
	public static final String BRANCH_OS_XML       = "branch-os.xml";
	/**
	 * Each of these four base names matches the XML file name above with ".xml" removed, for
	 * example "branch-os.xml" and "branch-os", so renaming one means renaming both.
	 */
	public static final String BRANCH_DOMAINS_REP_NAME = "branch-domains";
	public static final String BRANCH_PLATFORM_REP_NAME = "branch-platform";
	public static final String AD_CONNECTOR_REP_NAME = "ad-connector";
	public static final String BRANCH_OS_REP_NAME = "branch-os";
	public static final String DS_DATA_DIR = "ds-data";
	
	public static final String BRANCH_PATCHES_CHANGED = "BranchPatchesChanged";
	public static final String BRANCH_LANGUAGES_CHANGED = "BranchLanguagesChanged";
	
	public static final String BRANCH_PATCHES_XML = "branch-patches.xml";
	public static final String BRANCH_LANGUAGES_XML = "branch-languages.xml";
	
	public static final String IP_SCOPE_MODIFIED_TIME = "IPScopeModifiedTime";

	public static final String PATCH_DB_SETTINGS = "patchdbsettings";
	public static final String MAC_PATCH_DB_SETTINGS = "macpatchdbsettings";
	public static final String LINUX_PATCH_DB_SETTINGS = "linuxpatchdbsettings";
	
	public static final String DELETED_GLOBAL_PKG = "deletedglobalswpkg";
	public static final String DELETED_PKG = "deletedswpkg";
	
	public static final String POWER_STATUS_TRACKING = "PowerStatusTracking";
}
