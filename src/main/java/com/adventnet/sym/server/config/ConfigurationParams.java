/*
 * Holds shared constants for configuration handling: the configuration repository name, flag keys
 * such as isOSXConfig or isTestGroupDeployment, keys for file and folder settings (REMOVE_FILES,
 * FOLDER_ZIP_NAME, UPLOAD_LIST), Integer codes for file sources and HTTP file or folder
 * operations, and directory names for configuration data and script logs.
 */
package com.adventnet.sym.server.config;

public class ConfigurationParams {
    
      public static final String CONFIG_REPOSITORY_NAME  = "configrep";
      public static final String IS_OSX_CONFIG  = "isOSXConfig";
      public static final String IS_FILE_FOLDER_CONFIG  = "isFileFolderConfig";
      public static final String IS_DISPLAY_CONFIG  = "isDisplayConfig";
      public static final String IS_SHORTCUT_CONFIG  = "isShortcutConfig";
      public static final String IS_APPEARANCE_AND_PERSONALIZATION_CONFIG  = "isAppearanceAndPersonalizationConfig";
      public static final String IS_FONT_CONFIG  = "isFontConfig";
      public static final String IS_CUSTOM_REGISTRY_CONFIG  = "isCustomRegistryConfig";
      public static final String IS_WIRELESS_CONFIG  = "isWirelessConfig";
      public static final String IS_CERTIFICATE_CONFIG  = "isCertificateConfig";
      public static final String IS_TESTGROUP_DEPLOYMENT  = "isTestGroupDeployment";
      public static final String IS_IP_PRINTER = "isIPPrinter"; 
      public static final String FFCPNFIG_REMOVE_FILES = "REMOVE_FILES";
      public static final String FFCPNFIG_FOLDER_ZIP_NAME="FOLDER_ZIP_NAME";
      public static final String FFCPNFIG_UPLOAD_LIST="UPLOAD_LIST";
      /**
       * The four Integer codes are distinct: 2 and 1 for the two source kinds, 12 and 13 for the
       * file and folder operations.
       */
      public static final Integer FFCPNFIG_HTTP_FILE=2;
      public static final Integer FFCPNFIG_NETWORK_SHARE=1;
      public static final Integer FFCPNFIG_HTTP_OPERATION_FILES=12;
      public static final Integer FFCPNFIG_HTTP_OPERATION_FOLDERS=13;
      public static final String CONFIGURATION_DIR_NAME = "cfg";
      public static final String FILE_FOLER_NAME_DIR_NAME = "ffconfig";
      public static final String DISPLAY_CONFIG_DIR_NAME = "dispconf";
      public static final String WIFI_CONFIG_DIR_NAME = "wificonfig";
      public static final String SCRIPT_LOG_DIR_NAME="scriptlog";

}
