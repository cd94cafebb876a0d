/*
 * Holds the shared constants for remote agent work on Linux and Mac: selectors for runAgentFile,
 * shell suffixes and exit markers, int error codes, the Properties keys the SSH results use,
 * directory fragments, regex parts, agent property indexes, file names, service commands and
 * server-info keys. Most fields are compile-time constants, which Java inlines into callers. The
 * fields read from AgentPropsLoader are not constants; they are evaluated once, when the interface
 * is first initialized.
 */
package com.adventnet.sym.nonwinaccess;

import com.me.devicemanagement.framework.webclient.common.AgentPropsLoader;

public interface NonWinConstants 
{	
	/**
	 * runAgentFile sends a COMMAND value as-is; with FILE it adds ./ only to a relative path.
	 */
	public final static int COMMAND_OR_FILE_COMMAND = 0;
	public final static int COMMAND_OR_FILE_FILE = 1;
	/**
	 * Joined with the next constant it forms " || echo Cmd_Exec_Fail", which a POSIX shell prints
	 * only when the preceding command exits non-zero.
	 */
	public final static String ECHO_ON_CMD_FAIL = " || echo ";
	public final static String CMD_EXEC_FAIL_STRING = "Cmd_Exec_Fail";
	public final static String COMMAND_ENDED_STRING = "Ended : ";
	/**
	 * Single-digit codes stored as String values, separate from the int ERROR_ codes below.
	 */
	public final static String COMMAND_EXIT_ROOT_PERMISSION = "1";
	public final static String COMMAND_EXIT_AGENT_UNAVAILABLE = "2";
	public final static String COMMAND_EXIT_AGENT_UPGRADE = "3";
	public final static String COMMAND_EXIT_AGENT_SAME = "4";
	public final static String COMMAND_EXIT_AGENT_REINSTALL = "5";
	public final static String COMMAND_EXIT_SERVER_INFO_UPDATE = "6";
	
	/**
	 * NonWinAccessUtil treats only this value of errorCode as success; any other value is logged
	 * as a failure.
	 */
	public final static int ERROR_SUCCESS = 0;
	public final static int ERROR_FAIL = 1;
	public final static int ERROR_AGENT_ALREADY_EXISTS = 2;
	public final static int ERROR_PUSH_INSTALLER_FAIL = 3;
	public final static int ERROR_PUSH_SERVER_INFO_FAIL = 4;
	public final static int ERROR_RUN_INSTALLER_FAIL_UNKNOWN = 5;
	public final static int ERROR_RUN_FAIL_ROOT_PERMISSION = 6;
	public final static int ERROR_RUN_INSTALLER_FAIL_PROPERTY_FILE = 7;
	public final static int ERROR_RUN_UNINSTALLER_FAIL_UNKNOWN = 8;	
	public final static int ERROR_FAIL_CONNECTION_CREATION = 9;	
	/**
	 * These are fragments of text, not full messages; the quote in the last one is escaped, and
	 * the text ends at the ampersand.
	 */
	public final static String ERROR_STRING_NO_SUCH_FILE = "No such file";
	public final static String ERROR_STRING_NOT_IN_SUDOERS = "not in the sudoers file";
	public final static String ERROR_STRING_ROOT_PERMISSION = "Root Permission";
	public final static String ERROR_STRING_SERVER_LOCATION_MISMATCH = "Ensure the \"serverinfo.json\" &";
	
	/**
	 * These are the keys of the Properties returned by the SSH connector: errorCode holds an
	 * Integer and commandOutput holds the text.
	 */
	public final static String PROP_KEY_CMD_ERROR_CODE = "errorCode";
	public final static String PROP_KEY_CMD_OUTPUT = "commandOutput";
	
	/**
	 * Slashes on both sides let the fragment sit between a directory and a file name: "/opt/a" +
	 * "/conf/" + "serverinfo.json" gives "/opt/a/conf/serverinfo.json".
	 */
	public final static String AGENT_BIN_DIRECTORY = "/bin/";
	public final static String AGENT_DATA_DIRECTORY = "/data/";
	public final static String AGENT_CONF_DIRECTORY = "/conf/";
	
	/**
	 * The word "property" appears in both server-info patterns below, so replacing it with a key
	 * such as serverport gives a pattern whose group 1 captures that key's value.
	 */
	public final static String PROPERTY_STRING = "property"; 
	/**
	 * This is a lazy capture of one or more characters, so it stops at the first closing delimiter
	 * that follows.
	 */
	public final static String REGEX_PATTERN_STRING = "(.+?)"; 
	/**
	 * In regex form this is \s*, zero or more whitespace, so a plist key and its string element
	 * may be split across lines or tabs.
	 */
	public final static String REGEX_MULTI_WHITESPACE_STRING = "\\s*"; 
	public final static String NEWLINE_STRING = "\n"; 
	public final static String TAB_STRING = "\t"; 
	
	/**
	 * These are contiguous indexes from 0 to 8, in the same order as the LIN_ and MAC_ server-info
	 * keys below.
	 */
	public final static int AGENT_PROP_KEY_INSTALL_DIRECTORY = 0;
	public final static int AGENT_PROP_KEY_AGENT_VERSION = 1;
	public final static int AGENT_PROP_KEY_SERVER_NAME = 2;
	public final static int AGENT_PROP_KEY_SERVER_FLAT_NAME = 3;
	public final static int AGENT_PROP_KEY_SERVER_IP = 4;
	public final static int AGENT_PROP_KEY_SERVER_SEC_IP = 5;
	public final static int AGENT_PROP_KEY_SERVER_PORT = 6;
	public final static int AGENT_PROP_KEY_SERVER_SECURE_PORT = 7;
	public final static int AGENT_PROP_KEY_SERVER_PROTOCOL = 8;
	
	public final static String TEMP_DOMAIN_NAME_JSON_FILE="domainname.json";
	
	//Linux specific constants
	public final static String LIN_AGENT_SYSV_SERVICE_FILE = "/etc/init.d/dcservice";
	public final static String LIN_AGENT_SYSD_SERVICE_FILE = "/etc/systemd/system/dcservice.service";
	/**
	 * Concatenating two literals still gives a compile-time constant.
	 */
	public final static String LIN_AGENT_SETTINGS_FILE = "/etc/desktopcentralagent/dcagentsettings"+".json" ;
	public final static String LIN_AGENT_SERVER_INFO_FILE = "ServerInfo.json";
	public final static String LIN_AGENT_SYSTEM_DETAILS_FILE = "SystemDetails.json";
	/**
	 * Read from AgentPropsLoader when the interface is initialized, not fixed at compile time.
	 */
	public final static String LIN_AGENT_UNINSTALLER_FILE = AgentPropsLoader.getInstance().getValue("linAgentUninstall");
	public final static String LIN_AGENT_TEMP_INSTALLER_FILE = AgentPropsLoader.getInstance().getValue("linuxAgentBin");
	public final static String LIN_AGENT_TEMP_SERVER_INFO_FILE = "serverinfo.json";
	public final static String LIN_AGENT_PRE_INSTALL_SCRIPT_FILE = "LinuxPreInstallScript.sh";
	public final static String LIN_AGENT_SERVICE_STOP = "dcservice -p";
	/**
	 * The trailing & runs the start in the background, so the remote command returns without
	 * waiting for the service.
	 */
	public final static String LIN_AGENT_SERVICE_START = "dcservice -t &";
	/**
	 * The SysV init-script commands; the three after them are the systemd equivalents for the unit
	 * file above.
	 */
	public final static String LIN_AGENT_SYSV_SERVICE_STOP = "/etc/init.d/dcservice stop";
	public final static String LIN_AGENT_SYSV_SERVICE_START = "/etc/init.d/dcservice start";
	public final static String LIN_AGENT_SYSV_SERVICE_RESTART = "/etc/init.d/dcservice restart";
	public final static String LIN_AGENT_SYSD_SERVICE_STOP = "systemctl stop dcservice.service";
	public final static String LIN_AGENT_SYSD_SERVICE_START = "systemctl start dcservice.service";
	public final static String LIN_AGENT_SYSD_SERVICE_RESTART = "systemctl restart dcservice.service";
	public final static String LIN_AGENT_INSTALL_SUCCESS_MESSAGE = AgentPropsLoader.getInstance().getValue("linAgentSuccessMessage");
	public final static String LIN_AGENT_UNINSTALL_SUCCESS_MESSAGE = "Agent Uninstalled Succesfully";
	/**
	 * Once "property" is replaced with serverport, this pattern on "serverport": "8020" captures
	 * 8020 as group 1.
	 */
	public final static String LIN_SERVER_INFO_PROP_PATTERN = "\"property\": \"(.+?)\""; 
	public final static String LIN_AGENT_INSTALL_DIR = "DIRECTORY_PATH"; 
	/**
	 * These are the Linux JSON keys, in lower case; the Mac plist keys below are in upper case.
	 */
	public final static String LIN_SERVER_INFO_PROP_AGENT_VERSION = "linuxagentversion";
	public final static String LIN_SERVER_INFO_PROP_SERVER_NAME = "servername";
	public final static String LIN_SERVER_INFO_PROP_SERVER_FLAT_NAME = "serverflatname";
	public final static String LIN_SERVER_INFO_PROP_SERVER_IP = "serveripaddress";
	public final static String LIN_SERVER_INFO_PROP_SERVER_SEC_IP = "serversecipaddress";
	public final static String LIN_SERVER_INFO_PROP_SERVER_PORT = "serverport";
	public final static String LIN_SERVER_INFO_PROP_SERVER_SECURE_PORT = "serversecureport";
	public final static String LIN_SERVER_INFO_PROP_SERVER_PROTOCOL = "serverprotocol";
	public final static String LIN_SERVER_INFO_PROP_DOMAIN_NAME = "linux_domain";
	public final static String LIN_SERVER_INFO_PROP_AD_DOMAIN_NAME = "linux_ad_domain";
	
	//Mac specific constants
	public final static String MAC_AGENT_SERVICE_FILE = "/Library/LaunchDaemons/com.manageengine.desktopcentral.dcagentservice.plist";
	public final static String MAC_AGENT_SERVER_INFO_FILE = "serverinfo.plist";
	/**
	 * This is a relative path with a subdirectory, unlike the bare file names around it.
	 */
	public final static String MAC_AGENT_UNINSTALLER_FILE = "uninstall/uninstall.sh";	
	public final static String MAC_AGENT_TEMP_INSTALLER_FILE = AgentPropsLoader.getInstance().getValue("macAgentPkg");
	public final static String MAC_AGENT_DUP_SERVER_INFO_FILE = "dupserverinfo.plist";
	public final static String MAC_AGENT_RESOURCE_FILE = "resource.plist";
	public final static String MAC_AGENT_IF_MODIFIED_FILE = "if_modified.plist";
	
	public final static String MAC_AGENT_PRE_INSTALL_SCRIPT_FILE = "MacPreInstallScript.sh";
	public final static String MAC_AGENT_DEFAULT_DIRECTORY = AgentPropsLoader.getInstance().getValue("macAgentDefaultDir");
	/**
	 * The macOS installer command, which installs the package file macagentinstaller, found
	 * relative to the shell's working directory, onto the root volume.
	 */
	public final static String MAC_AGENT_INSTALL_COMMAND = "installer -pkg macagentinstaller -target /"; 
	public final static String MAC_AGENT_SERVICE_STOP = "killall kill dcagentservice";
	
	public final static String MAC_AGENT_INSTALL_SUCCESS_MESSAGE = "The upgrade was successful";
	public final static String MAC_AGENT_UNINSTALL_SUCCESS_MESSAGE = "Agent uninstalled successfullly";
	/**
	 * Once "property" is replaced with SERVERPORT, this pattern on <key>SERVERPORT</key> followed
	 * by a newline and <string>8383</string> captures 8383.
	 */
	public final static String MAC_SERVER_INFO_PROP_PATTERN = "<key>property</key>"+REGEX_MULTI_WHITESPACE_STRING+"<string>(.+?)</string>"; 
	public final static String MAC_SERVER_INFO_PROP_AGENT_VERSION = "AGENTVERSION";
	public final static String MAC_SERVER_INFO_PROP_SERVER_NAME = "SERVERNAME";
	public final static String MAC_SERVER_INFO_PROP_SERVER_FLAT_NAME = "SERVERFLATNAME";
	public final static String MAC_SERVER_INFO_PROP_SERVER_IP = "SERVERIPADDRESS";
	public final static String MAC_SERVER_INFO_PROP_SERVER_SEC_IP = "SERVERSECIPADDRESS";
	public final static String MAC_SERVER_INFO_PROP_SERVER_PORT = "SERVERPORT";
	public final static String MAC_SERVER_INFO_PROP_SERVER_SECURE_PORT = "SERVERSECUREPORT";
	public final static String MAC_SERVER_INFO_PROP_SERVER_PROTOCOL = "SERVERPROTOCOL";
	public final static String MAC_SERVER_INFO_PROP_DOMAIN_NAME = "MAC_DOMAIN";
	public final static String MAC_SERVER_INFO_PROP_AD_DOMAIN_NAME = "MAC_AD_DOMAIN";
	
	
}
