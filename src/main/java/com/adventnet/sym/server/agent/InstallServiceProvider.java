/*
 * Runs server-side agent install and uninstall for one computer resource and records the outcome.
 * Construction loads credentials, names, customer, branch and server details, then picks a
 * Windows, Mac or Linux installer from the computer's OS_PLATFORM. installAgent and unInstallAgent
 * run a Mac/Linux distribution-server precheck, call the chosen installer, and pass its result
 * Hashtable to processInstallationResult. That method derives status codes and remarks, writes
 * them through AgentStatusUpdator, updates WAN or LAN tracking, and raises an alert. Installers
 * are constructed with this object, so the fields filled during initialization are state shared
 * with them.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMMETrackerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallServiceProvider {
    /**
     * Domain credentials for the resource; both stay null when SoMUtil returns no credential pair.
     */
    String crDomUserName;
    String crDomPassword;
    Long resourceId;
    Long customerId;
    Long branchOfficeId;
    String resourceName, nameSpace, loginName;
    HashMap<String, String> serverDetailsMap;
    private Logger agentinstallerlogger = Logger.getLogger("AgentInstallerLogger");
    private AgentInstaller agentInstaller;
    /**
     * Set from the Computer row while the installer is chosen; stays 0 if there is no row or
     * initialization fails earlier. The precheck acts only on 2 and 3, and the unknown-platform
     * fallback acts only on 0.
     */
    private int osPlatform;

    public InstallServiceProvider(Long resId, String userName) {
      initialize(resId, userName);
    }
    public InstallServiceProvider(Long resId) {
	initialize(resId, null);
    }
    /**
     * A null loginName becomes DC-SYSTEM-USER. customerId must be read before the server details,
     * which are fetched per customer, and the installer is chosen last, after the other fields are
     * set. Any exception is logged and swallowed, leaving later fields, including agentInstaller,
     * at their defaults.
     */
    private void initialize(Long resId, String loginName){
        try{
            agentinstallerlogger.log(Level.INFO, "Initializing the AgentInstaller");
            if(loginName==null){
                loginName = "DC-SYSTEM-USER";
            }
            this.resourceId = resId;
            agentinstallerlogger.log(Level.INFO, "Resource ID -> "+this.resourceId);
            this.loginName = loginName;
            agentinstallerlogger.log(Level.INFO, "Login Name ->  "+loginName);
            String[] credentialsForRID = SoMUtil.getInstance().getCredentialsForResourceID(resId);
            if(credentialsForRID != null) {
                crDomUserName = credentialsForRID[0];
                crDomPassword = credentialsForRID[1];
            }
            resourceName = SoMUtil.getInstance().getComputerName(resId);
            agentinstallerlogger.log(Level.INFO, "Computer Name ->  "+resourceName);
            nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resId);
            agentinstallerlogger.log(Level.INFO, "Name Space ->  "+nameSpace);
            agentinstallerlogger.log(Level.INFO, "Domain UserName -> "+crDomUserName);
            HashMap resHash = SoMUtil.getInstance().getResourceHashMap(resId);
            customerId = (Long) resHash.get("CUSTOMER_ID");
            serverDetailsMap = SoMUtil.getInstance().getServerDetailsHashMap(customerId);
            branchOfficeId = WANHandler.getInstance().getBranchID(resourceId);
            agentinstallerlogger.log(Level.INFO, "Branch Office ID -> "+this.branchOfficeId);
            agentinstallerlogger.log(Level.FINE, "Server Details -> "+serverDetailsMap);
            agentinstallerlogger.log(Level.INFO, "Customer ID -> "+customerId);
            agentInstaller = getAgentInstallerForResource(resId);
        }catch(Exception ex){
            agentinstallerlogger.log(Level.SEVERE, "Exception in initializing the Credentials for resId "+resId, ex);
        }
    }
    
    /**
     * Operation type 11 selects the install-failure remark in the precheck. An empty precheck
     * result lets the installer run, and a failed run then gets the unknown-platform Mac/Linux
     * retry. The result is reported with installOrUninstall set to true.
     */
    public void installAgent() {
        agentinstallerlogger.log(Level.INFO, "Service Type -> Install Agent");
	Hashtable installResult = preCheckDSROMacLinuxAgentInstall(11);
        if(installResult.isEmpty()){
            installResult = agentInstaller.installAgent();
            installResult = installAgentForMacAndLinuxOnUnknown(installResult);
        }    
	processInstallationResult(installResult, true);
    }

    /**
     * RO Mac/Linux agent installation not supported.
     */
    private Hashtable preCheckDSROMacLinuxAgentInstall(int operationType){
        // Returns an empty table to let the caller proceed. For a Mac or Linux computer whose
        // branch office has a distribution server row, it returns a failure instead: installResult
        // true, code 0 and i18n remarks. Type 12 picks the uninstall remark and any other type the
        // install remark. A lookup error is logged and gives an empty table, so the operation
        // proceeds.
        Hashtable installResult = new Hashtable();
        if(osPlatform == 2 || osPlatform == 3){
            DataObject dsDO = null;
            try {
                dsDO = DSStatusUpdator.getInstance().getDSDataObject(new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL));
                if(!dsDO.isEmpty()) {
                    agentinstallerlogger.log(Level.INFO, resourceName + " belongs to distribution server "+ dsDO.getFirstValue("BranchOfficeDetails","BRANCH_OFFICE_NAME")); 
                    installResult.put("installResult", Boolean.TRUE);
                    String i18nKey = "dc.som.db.remarks.Mac_Linux_RO_Install_Failure";
                    if(operationType == 12) {
                        i18nKey = "dc.som.db.remarks.Mac_Linux_RO_Uninstall_Failure";
                    }
                    installResult.put("statusRemarks", "[i18n]"+i18nKey+"[/i18n]");
                    installResult.put("agentInstallCode",0);
                }
            } catch(Exception ex) {
                agentinstallerlogger.log(Level.SEVERE, "Exception in getting DS Data object while installing mac / linux agents..");
            }    
        }
        return installResult;
    }
    
    /**
     * Uses operation type 12 for the precheck and has no unknown-platform retry; the result is
     * reported with installOrUninstall set to false.
     */
    public void unInstallAgent() {
        agentinstallerlogger.log(Level.INFO, "Service Type -> UnInstall Agent");
        Hashtable installResult = preCheckDSROMacLinuxAgentInstall(12);
        if(installResult.isEmpty()){
            installResult = agentInstaller.unInstallAgent();
        }
	processInstallationResult(installResult, false);
    }
    
    /**
     * The Windows installer is the default and is kept when there is no Computer row or
     * OS_PLATFORM is neither 2 nor 3. osPlatform is set here as a side effect. An exception from
     * the Mac or Linux constructor is logged and leaves the Windows installer in place. An
     * exception from the Computer query goes up to initialize.
     */
    private AgentInstaller getAgentInstallerForResource(Long resId) throws Exception {
    	DataObject computerDO = SyMUtil.getPersistence().get("Computer",new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resId,QueryConstants.EQUAL));
        AgentInstaller agentInstaller = new WinAgentInstaller(this);
    	if(!computerDO.isEmpty()){
            osPlatform = (Integer) computerDO.getFirstValue("Computer","OS_PLATFORM");
            try{
    		if(osPlatform==2){
    	    	agentInstaller = new MacAgentInstaller(this);    			    			
    		}else if(osPlatform==3){
    			agentInstaller = new LinuxAgentInstaller(this);
    		}
                        agentinstallerlogger.log(Level.INFO, "OS Type -> "+osPlatform);
                    }catch(Exception ex){
                        agentinstallerlogger.log(Level.SEVERE, "Couldn't get installer for mac or linux machine..",ex);
                    } 
    	}	
    	return agentInstaller;
    }
       
    public void processInstallationResult(Hashtable installResult, boolean  installOrUninstall) {
	try {
	    // The installResult entry is read as a failure flag, true meaning failed. A missing
	    // installResult or agentInstallCode entry fails to unbox, and the whole update is skipped
	    // with a warning.
	    boolean failed = (Boolean)installResult.get("installResult");
	    String statusRemarks = (String)installResult.get("statusRemarks");
	    int status = 21;
	    int agentInstallCode = (Integer)installResult.get("agentInstallCode");
            String installSource =  (String)installResult.get("INSTALL_SOURCE");
            HashMap<String,String> resInfo = SoMUtil.getInstance().getOSDetailfromComputer(resourceId);
            String osName = resInfo.get("osName");
            String isServerOs = resInfo.get("isServerOs");
            
	    if(failed) {//agent installation failed... Update "status", "remarks" and "agent executed on" in Computer table
		if(installOrUninstall) {//case of agent installation
		    // Install failure records 29, except when the computer already shows 22 and its agent
		    // version equals the server's; then 22 is kept. Example: stored 22 with a matching
		    // version gives 22, and stored 22 with an older version gives 29.
		    status = 29;
		    int instStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
		    if((instStatus==22) && (SoMUtil.getInstance().getAgentVersionForComputer(resourceId).equalsIgnoreCase(agentInstaller.getServerAgentVersion()))) {
			status = instStatus;
		    }
		}
		else {//case of agent uninstallation
		    // Uninstall failure maps a stored status of 22 or 28 to 31 and keeps any other stored
		    // status. Example: a stored 23 stays 23.
		    int instStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
		    if(instStatus==22 || instStatus==28) {
			status = 31;
		    }
		    else {
			status = instStatus;
		    }
		}
		//updating the status, remarks and agent executed time of computer table
                agentinstallerlogger.log(Level.INFO, "status -> "+status+"");
                agentinstallerlogger.log(Level.INFO, "statusRemarks -> "+statusRemarks);
		// Empty remarks become the not-available key. Otherwise AgentUtil may swap in remarks for
		// the install code, and the original text is kept when it returns null.
		if(statusRemarks.isEmpty()){
		    statusRemarks = "[i18n]dc.som.db.remarks.not_available[/i18n]";
		}
		else {
		    String errRemarks = AgentUtil.getAgentInstallRemarksArgs(agentInstallCode,statusRemarks);
		    statusRemarks =(errRemarks != null) ? errRemarks : statusRemarks;
		}
		Properties agentProp = new Properties();
		agentProp.put("NAME",resourceName);
		agentProp.put("DOMAIN_NETBIOS_NAME",nameSpace);
		agentProp.put("CUSTOMER_ID",customerId);                
		agentProp.put("AGENT_VERSION", agentInstaller.getServerAgentVersion());
		agentProp.put("INSTALLATION_STATUS",String.valueOf(status));
		agentProp.put("REMARKS",statusRemarks);
		agentProp.put("AGENT_EXECUTED_ON", 0L);
		agentProp.put("UPDATE_SOURCE", "SERVER");
		agentProp.put("ERROR_CODE",String.valueOf(agentInstallCode));
		agentProp.put("RESOURCE_ID",resourceId);
                agentProp.put("OS_NAME",osName);
                agentProp.put("IS_SERVER_OS",isServerOs);
                agentProp.put("OS_PLATFORM",resInfo.get("osPlatform"));
                agentProp.put("OSFAMILY_ID",resInfo.get("osFamilyId"));
                if(installSource != null){
                    agentProp.put("INSTALL_SOURCE",installSource);
                }
                agentinstallerlogger.log(Level.INFO, "agentProp -> "+agentProp);
		AgentStatusUpdator.getInstance().updateStatusFromServer(agentProp);
	    }
	    else {
		//checking if the status code and remarks has to be updated. (if the agent installation failed at server, this updation is not required since its already done)
		if(agentInstallCode!=-1 && agentInstallCode!=0) {
		    // A null remark from the installer falls back to the bare not-available key, without
		    // the [i18n] wrapper used on the failure path.
		    String installRemarks = agentInstaller.checkAgentInstallCode(agentInstallCode);
                    if(installRemarks == null) {
                        installRemarks = "dc.som.db.remarks.not_available";
                    }
                    agentinstallerlogger.log(Level.INFO, "**************installRemarks***************:"+installRemarks);
                    Properties agentProp = new Properties();
                    agentProp.put("NAME",resourceName);
                    agentProp.put("DOMAIN_NETBIOS_NAME",nameSpace);
                    agentProp.put("CUSTOMER_ID",customerId);
                    agentProp.put("REMARKS",installRemarks);
                    agentProp.put("OS_NAME",osName);
                    agentProp.put("IS_SERVER_OS",isServerOs);
                    agentProp.put("OS_PLATFORM",resInfo.get("osPlatform"));
                    agentProp.put("OSFAMILY_ID",resInfo.get("osFamilyId"));
                    // Codes split three ways. 60001 resets the record to status 21, version "--"
                    // and dates -1. 60002 and 60003 take the else branch below. Any other code
                    // keeps the computer's stored status and version, and 60004 gets the further
                    // check below.
                    if(agentInstallCode!=60003 && agentInstallCode!=60002) {
                        if(agentInstallCode==60001 ) {
                            agentProp.put("INSTALLATION_STATUS",String.valueOf(21));
                            agentProp.put("AGENT_VERSION", "--");
                            agentProp.put("AGENT_INSTALLED_ON", "-1");
                            agentProp.put("AGENT_UNINSTALLED_ON", "-1");
                            agentProp.put("AGENT_UPGRADED_ON", "-1");
                            agentProp.put("AGENT_EXECUTED_ON", -1L);
                        }else{
                            int instStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
                            String version = SoMUtil.getInstance().getAgentVersionForComputer(resourceId);
                            agentProp.put("AGENT_VERSION", version);
                            agentProp.put("INSTALLATION_STATUS",String.valueOf(instStatus));
                            if(agentInstallCode==60004) {
                                // For 60004, a stored ERROR_CODE of 60018 gives status 29, that
                                // code's remarks, and makes 60018 the reported code. Any other
                                // stored value gives 22.
                                Integer errorCode = (Integer)DBUtil.getValueFromDB("ManagedComputerToErrCode", "RESOURCE_ID", resourceId, "ERROR_CODE");
                                if(errorCode!=null && errorCode==60018) {//error occured because of agent blocking admin share access
                                    agentProp.put("INSTALLATION_STATUS",String.valueOf(29));
                                    agentProp.put("REMARKS",AgentUtil.getAgentInstallRemarks(errorCode));
                                    agentInstallCode = errorCode;
                                }
                                else {
                                    agentProp.put("INSTALLATION_STATUS",String.valueOf(22));
                                }
                            }
                        }
                    } else {//check if this is occuring because of agent is blocking the admin share access.. in that case, agent is already installed and running so installation status should be 22
                        Integer errorCode = (Integer)DBUtil.getValueFromDB("ManagedComputerToErrCode", "RESOURCE_ID", resourceId, "ERROR_CODE");
                        if(errorCode!=null && errorCode==60018) {//error occured because of agent blocking admin share access
                            agentProp.put("INSTALLATION_STATUS",String.valueOf(29));
                            agentProp.put("REMARKS",AgentUtil.getAgentInstallRemarks(errorCode));
                            agentInstallCode = errorCode;
                        }
                        else {
                            agentProp.put("INSTALLATION_STATUS",String.valueOf(22));
                        }
                        // Unlike the branch above, this one reports the server's agent version,
                        // not the computer's stored version.
                        agentProp.put("AGENT_VERSION", agentInstaller.getServerAgentVersion());
                    }
		    agentProp.put("UPDATE_SOURCE", "SERVER");
		    // Written after any 60018 substitution, so it can differ from the code the installer
		    // returned.
		    agentProp.put("ERROR_CODE",String.valueOf(agentInstallCode));
		    agentProp.put("RESOURCE_ID",resourceId);
                    if(installSource != null){
                        agentProp.put("INSTALL_SOURCE",installSource);
                    }
                    agentinstallerlogger.log(Level.INFO, "agentProp -> "+agentProp);
                    
                    AgentStatusUpdator.getInstance().updateStatusFromServer(agentProp);
		    
	       }
	    }
	    // The tracking status comes only from the failure flag and the operation: install 22 or
	    // 29, uninstall 23 or 31. It ignores the finer status chosen above. Example: a failed
	    // uninstall is tracked as 31 even when the computer record kept 23.
	    int instStatus = 22;
	    if(failed) {//installation failed
                if(installOrUninstall) {
                    instStatus = 29;
                }
                else {
                    instStatus = 31;
                }
            }
	    else {//installation success
                if(installOrUninstall) {//installation
                    instStatus = 22;
                }else {//uninstallation
                    instStatus = 23;
                }
	    }
	    // Only an INSTALL_TYPE equal to "WAN" goes to WAN tracking; a missing or any other value
	    // goes to LAN. The code passed may be the substituted 60018.
	    if(installResult.get("INSTALL_TYPE") != null && installResult.get("INSTALL_TYPE").equals("WAN")){
		new SoMMETrackerUtil().addOrUpdateWANManagedComputer(resourceId, instStatus, agentInstallCode);
	    }
	    else{
	    	new SoMMETrackerUtil().addOrUpdateLANManagedComputer(resourceId, instStatus, agentInstallCode);
	    }
            DCEventLogUtil.getInstance();
	    // Each result that reaches this point raises an alert whose arguments are joined as
	    // name@@@namespace@@@code.
	    if(installOrUninstall) {
                String i18n = "desktopcentral.server.agent.started_agent_installation";
                Object remarksArgs = resourceName+"@@@"+nameSpace+"@@@"+agentInstallCode;
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_AGENT_INSTALLATION, i18n, remarksArgs);
	    }
	    else {
                String i18n = "desktopcentral.server.agent.started_agent_unstallation";
                Object remarksArgs = resourceName+"@@@"+nameSpace+"@@@"+agentInstallCode;
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_AGENT_UNINSTALLATION, i18n, remarksArgs);
	    }
	}
	catch(Exception ex) {
	    agentinstallerlogger.log(Level.WARNING, "Exception occured while updating the agent installation status for resource "+resourceName, ex);
	}
    }
    
     /**
      * Acts only when osPlatform is 0 and the first attempt failed. It tries Mac when the
      * customer's cached Mac setting is "true". It tries Linux when the Linux setting is "true"
      * and no attempt has succeeded yet. The successful Mac or Linux result is returned;
      * otherwise, or on any exception, the original result comes back. Example: Mac fails and
      * Linux succeeds, so the Linux result is returned.
      */
     private Hashtable installAgentForMacAndLinuxOnUnknown(Hashtable installResult) {
        boolean failed = (Boolean)installResult.get("installResult");  
        Hashtable macOrLinuxInstallResult = new Hashtable();
        if(osPlatform==0 && failed){
            try{
             String isMacEnabled = new AgentSettingsUtil().getMacSettingsfromCache(customerId);
            // equals is called on the cached value, so a null setting throws and the catch returns
            // the original result.
            if(isMacEnabled.equals("true")){
                    agentinstallerlogger.log(Level.INFO, "For Res ID "+resourceId+"Since the os platform is unknown, trying out mac installation.");
                    macOrLinuxInstallResult = new MacAgentInstaller(this).installAgent(); 
                    failed = (Boolean)macOrLinuxInstallResult.get("installResult");
                    }
            String isLinuxEnabled = new AgentSettingsUtil().getLinuxSettingsfromCache(customerId);
            if(isLinuxEnabled.equals("true") && failed){
                    agentinstallerlogger.log(Level.INFO, "For Res ID "+resourceId+"Since the os platform is unknown, trying out Linux installation.");
                macOrLinuxInstallResult = new LinuxAgentInstaller(this).installAgent(); 
                failed = (Boolean)macOrLinuxInstallResult.get("installResult");
                    }
            }catch(Exception ex){
                agentinstallerlogger.log(Level.SEVERE, "Couldn't proceed installation for mac or linux machine..",ex);
                return installResult;
            }
            if(failed){
            	return  installResult;
            }
            return macOrLinuxInstallResult;
        }
        return  installResult;
    }
}
