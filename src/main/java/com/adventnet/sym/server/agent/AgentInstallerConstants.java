/*
 * Numeric result and error codes for agent install and uninstall. Most are fixed literals in the
 * 600xx range. The two MSI parameters are parsed from AgentPropsLoader when the interface
 * initializes.
 */
package com.adventnet.sym.server.agent;

import com.me.devicemanagement.framework.webclient.common.AgentPropsLoader;

public interface AgentInstallerConstants {
	
    public static int NO_AGENT_AVAILABLE = 60001;
	
    public static int UPDATED_SERVER_NAME_AND_PORT = 60002;
	
    public static int SAME_AGENT_AVAILABLE = 60003;
	
    public static int REQUIRES_UPGRADE = 60004;
     
    public static int PATH_NOT_FOUND = 60005;
    
    public static int CREDENTIAL_INCORRECT = 60006;
    
    public static int NW_PROVIDER_ERROR = 60008;
    
    public static int STORAGE_SPACE_ERROR = 60007;
    
   	public static int ACCESS_DENIED = 60009;
    
    /**
     * Lies outside the 600xx range used by the other codes.
     */
    public static int NAME_NOT_FOUND = 1002;
    
    public static int UNINSTALL_REINSTALL = 60010;
    
    public static int ERROR_PUSH_FILE_FAIL = 60011; 
    
    public static int ERROR_RUN_INSTALLER_FAIL_UNKNOWN = 60012; 
    
    public static int ERROR_RUN_FAIL_ROOT_PERMISSION = 60013;
    
    public static int ERROR_RUN_UNINSTALLER_FAIL_UNKNOWN = 60014; 
    
    public static int ERROR_FAIL_CONNECTION_CREATION = 60015;

    public static int CONFIG_NONWIN_SETTINGS=60016;
    
    public static int RESOURCE_DOMAIN_NAME_MISMATCH=60017;
    
    public static int AGENT_DECOMPRESS_FAILURE=60018;
    
    public static int AD_CONNECTOR_NOT_CONFIGURED=60019;
    
    public static int ERROR_LICENSE_LIMIT_REACHED=60020;
    
    /**
     * Has six digits, so it differs from ERROR_LICENSE_LIMIT_REACHED's 60020.
     */
    public static int ERROR_DIRECT_AGENT_PUSH = 600020;
    
    /**
     * Read at interface initialization. A non-numeric value makes parseInt throw there, so the
     * first use of either MSI field fails.
     */
    public static int AGENT_MSI_INSTALL = Integer.parseInt(AgentPropsLoader.getInstance().getValue("agentMSIInstallParam"));
    
    public static int DS_MSI_INSTALL = Integer.parseInt(AgentPropsLoader.getInstance().getValue("dsMSIInstallParam"));
    

}
