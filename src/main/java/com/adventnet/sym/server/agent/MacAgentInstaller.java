/*
 * Installs and uninstalls an agent on a remote Mac over SSH, using credentials loaded per customer
 * when the installer is built. installAgent runs four steps in a fixed order: a pre-install script
 * on the target, pushing the package, pushing server info, and running the macOS installer. The
 * first non-zero status stops the sequence and is turned into remarks by checkAgentInstallCode.
 * Every remote call goes through the shared nonWinAccessUtil, which stays null when no credential
 * is configured. agentInstalledDirectory is filled by getAgentInstalledDirectory and must be set
 * before the serverinfo update or uninstall use it.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.nonwinaccess.NonWinAccessUtil;
import com.adventnet.sym.nonwinaccess.NonWinConstants;
import com.adventnet.sym.nonwinaccess.SSHConnector;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MacAgentInstaller implements AgentInstaller{
	
	/**
	 * Shares the "AgentInstallerLogger" logger name, so all installer output goes to one log.
	 */
	private Logger logger;
	SSHConnector sshConnector;
	/**
	 * Set only when a credential exists; every private remote helper dereferences it, so callers
	 * check for null first.
	 */
	NonWinAccessUtil nonWinAccessUtil;
	InstallServiceProvider serviceProvider;
	/**
	 * Empty until getAgentInstalledDirectory runs; updateNewServerDetails and the uninstall path
	 * depend on it being set.
	 */
	String agentInstalledDirectory;
	
	public MacAgentInstaller(InstallServiceProvider installProvider) throws Exception {
		logger = Logger.getLogger("AgentInstallerLogger");
		try {
			logger.info("MAC Agent Installer");
			this.serviceProvider = installProvider;
			Properties macProps = new Properties();
			// A SyMException here is logged and leaves macProps empty, which behaves the same as
			// having no credential.
			try
			{
				macProps = AgentSettingsUtil.getMacAgentDetails(installProvider.customerId);
			}
			catch(SyMException ex)
			{
				logger.log(Level.SEVERE, "Exception in getting Mac agent details.", ex);
			}
			// Without CREDENTIAL_ID no connector is built, so installAgent and unInstallAgent
			// later report 60016.
			if(macProps.get("CREDENTIAL_ID")!=null)
			{
				// The stored password is decrypted with its recorded encryption type before it is
				// handed to the SSH connection.
				String passWord = new String(ApiFactoryProvider.getCryptoAPI().decrypt((String)macProps.get("CRD_PASSWORD"), (Integer)macProps.get("CRD_ENC_TYPE")));
				sshConnector = new SSHConnector((String)macProps.get("CRD_USERNAME"), passWord, installProvider.resourceName);
	            nonWinAccessUtil = new NonWinAccessUtil(sshConnector);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,"Exception in MacAgentInstaller : "+e);
			throw e;
		}
	}
	
	@Override
	public Hashtable installAgent() {
		Hashtable installResult = new Hashtable();
		boolean failed = false;
		// Stays -1 on a full success, and that -1 is what the result reports as agentInstallCode.
		int agentInstallCode = -1;
		final int PROCESS_PRE_INSTALL_CHECK = 0;
		final int PROCESS_PUSH_AGENT_INSTALLER = 1;
		final int PROCESS_PUSH_SERVER_INFO = 2;
		final int PROCESS_RUN_AGENT_INSTALLER = 3;
		int errorStatus = 0;
		HashMap<String, String> serverDetails = serviceProvider.serverDetailsMap;
		// The errorStatus test stops the loop after the first failing step, so later steps never
		// run on a target that failed an earlier one.
		for(int processStep = PROCESS_PRE_INSTALL_CHECK; processStep <= PROCESS_RUN_AGENT_INSTALLER && errorStatus == 0; processStep += 1){
			switch(processStep){
			case PROCESS_PRE_INSTALL_CHECK:
				errorStatus = preAgentInstallationCheck(serverDetails.get("MacAgentVersion"), serverDetails.get("ServerFQDN"),serverDetails.get("ServerIPAdr"), serverDetails.get("ServerPort"), serverDetails.get("ServerName"), serverDetails.get("ServerProtocol"),serverDetails.get("ServerHttpsPort"));
				// These three codes mean no connection, a listing error, or no credential; the
				// result is returned at once with installResult true and no temp-file cleanup.
				if(errorStatus == 60015 || errorStatus == 60013 || errorStatus == 60016){
					failed = true;
					installResult.put("installResult",failed);
					installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
					installResult.put("agentInstallCode", errorStatus);
					return installResult;
				}
				// Other pre-check codes, such as 60003 for an agent that is already present or
				// 60002 after a server-details update, are reported with installResult false and
				// the temp files removed.
				if(errorStatus != 0){
					installResult.put("installResult",failed);
					installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
					installResult.put("agentInstallCode", errorStatus);
					removeTempFiles();
					return installResult;
				}
				break;
			case PROCESS_PUSH_AGENT_INSTALLER:
				errorStatus = pushAgentInstaller();
				if(errorStatus != 0){
					failed = true;
					installResult.put("installResult",failed);
					installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
					installResult.put("agentInstallCode", errorStatus);
				}
				break;
			case PROCESS_PUSH_SERVER_INFO:
				errorStatus = pushServerInfoFile();
				if(errorStatus != 0){
					failed = true;
					installResult.put("installResult",failed);
					installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
					installResult.put("agentInstallCode", errorStatus);
				}
				break;
			case PROCESS_RUN_AGENT_INSTALLER:
				errorStatus = runAgentInstaller();
				if(errorStatus != 0){
					failed = true;
					installResult.put("installResult",failed);
					installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
					installResult.put("agentInstallCode", errorStatus);
				}
				break;
			default:
				break;
			}
		}
		// Runs after a successful run or after a failure in steps 1 to 3, so the pushed package,
		// server info, script and domain file are cleared either way.
		removeTempFiles();
		if(errorStatus == 0){
			logger.log(Level.INFO, "Agent Installation Completed.");
			installResult.put("installResult", failed);
			installResult.put("agentInstallCode", agentInstallCode);
		}
		else{
			logger.log(Level.INFO, "Agent Installtion Aborted.");
			logger.log(Level.INFO, "Error Status : "+errorStatus);
		}
		return installResult;
	}
	
	private int preAgentInstallationCheck( String agentVersion,
			String serverFQDN, String ipAddress, String serverPort,
			String serverName, String protocol,String httpsPort) {
		int errorStatus = 0;
		// No connector means no credential was configured.
		if(nonWinAccessUtil == null){
			return 60016;
		}
		logger.log(Level.INFO, "Performing Pre-Install Check");
		Properties commandExecutionStatus = nonWinAccessUtil.listAgentContent("");
		// Listing the remote home directory checks both access and rights: errorCode 9 maps to
		// 60015 and any other non-zero code maps to 60013.
		if((int)commandExecutionStatus.get("errorCode") == 9){
			return 60015;
		}
		else if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60013;
		}
		errorStatus = pushPreInstallScript();
		if(errorStatus != 0){
			logger.log(Level.INFO, "Unable to push the file to the agent : MacPreInstallScript.sh");
			return errorStatus;
		}
		commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile("MacPreInstallScript.sh");
		if((int)commandExecutionStatus.get("errorCode") != 0){
			logger.log(Level.INFO, "Unable to give executable permission to the file : MacPreInstallScript.sh");
			return errorStatus;
		}
		// The script receives the default agent directory, the launch-daemon plist path, and the
		// server FQDN, name, IP, port, HTTPS port, protocol and agent version as space-separated
		// arguments, in that order.
		commandExecutionStatus = nonWinAccessUtil.runAgentFile("MacPreInstallScript.sh "+NonWinConstants.MAC_AGENT_DEFAULT_DIRECTORY+" "+"/Library/LaunchDaemons/com.manageengine.desktopcentral.dcagentservice.plist"+" "+serverFQDN+" "+serverName+" "+ipAddress+" "+serverPort+" "+httpsPort+" "+protocol+" "+agentVersion,1);
		// The script reports its verdict on a line such as "Ended : 4"; after the prefix is
		// removed and the text trimmed, "4" selects the agent-present case below.
		String exitString = nonWinAccessUtil.getPatternMatch(commandExecutionStatus.get("commandOutput").toString(),"((Ended : ).*)");
		exitString = exitString.replace("Ended : ", "").trim();
		switch(exitString){
		case "1":
			errorStatus = 60013;
			logger.log(Level.INFO, "Failed due to Root Permission.");
			break;
		case "2":
			// Only exit "2" is an explicit go-ahead. Any unmatched text, including an empty match,
			// falls to the default case, which also keeps status 0 so installation continues.
			errorStatus = 0;
			logger.log(Level.INFO, "No Agent. Proceeding with Installation.");
			break;
		case "3":
			errorStatus = 60004;
			logger.log(Level.INFO, "Failed. Agent needs to be upgraded.");			
			break;
		case "4":
			errorStatus = 60003;
			// The restart result is kept separately, so status 60003 stops the install and the
			// installer is not run over the present agent.
			int restartStatus = restartAgentService();
			if(restartStatus != 0){
				logger.log(Level.INFO, "Unable to restart agent service");
			}
			logger.log(Level.INFO, "Agent already available on the target machine.");			
			break;
		case "5":
			errorStatus = 60010;
			logger.log(Level.INFO, "Failed. Agent needs to be Uninstalled & Reinstalled.");	
			break;
		// The agent is present but needs new server details: it rewrites serverinfo, clears cached
		// plists, restarts the service and returns 60002, so the full install is skipped even when
		// the restart fails.
		case "6":
			logger.log(Level.INFO, "Updating Server Details");
			getAgentInstalledDirectory();
			errorStatus = updateNewServerDetails();
			if(errorStatus != 0){
				logger.log(Level.INFO, "Unable to update the serverinfo.");
				// A failed update is reported as 60003, like an agent that is already present, and
				// the old files are left in place.
				errorStatus = 60003;
				break;
			}
			removeOldAgentDetails();
			errorStatus = restartAgentService();
			if(errorStatus != 0){
				logger.log(Level.INFO, "Unable to restart agent service");
			}
			errorStatus = 60002;
			break;
		default:
			break;
		}
		logger.log(Level.INFO, "Agent Pre-Install-Check Completed with Error Code : "+errorStatus);
		return errorStatus;
	}

	private int pushPreInstallScript() {
		// Built from the client data parent directory, for example
		// <parent>/agent/resources/macsetup/MacPreInstallScript.sh, and copied to the remote
		// working directory under its bare name.
		String localLinuxPreInstallScriptPath = SyMUtil.getCanonicalPath(DCMetaDataUtil.getInstance().getClientDataParentDir())+File.separator+"agent"+File.separator+"resources"+File.separator+"macsetup"+File.separator + "MacPreInstallScript.sh"; 
		int errorStatus = nonWinAccessUtil.copyFileToAgent(localLinuxPreInstallScriptPath,"MacPreInstallScript.sh");
		// Only copy status 1 is mapped to 60011; any other non-zero value is passed on unchanged.
		if(errorStatus == 1){
			errorStatus = 60011; //FILE_COPY_FAILED
		}
		return errorStatus;
	}

	private void getAgentInstalledDirectory() {
		// Key 0 ignores the file content and always returns the default directory constant, so no
		// remote file is read here.
		agentInstalledDirectory = getAgentProperty("",0);
	}

	/**
	 * Looks up a plist value by numeric key. For example, key 6 builds the pattern
	 * <key>SERVERPORT</key>\s*<string>(.+?)</string> and returns the captured string; an empty
	 * result is logged as not found.
	 */
	private String getAgentProperty(String confFileContent, int propertyKey) {
		String property="";
		switch(propertyKey){
		case 0:
			property=NonWinConstants.MAC_AGENT_DEFAULT_DIRECTORY;
			return property;
		case 1:
			property="AGENTVERSION";
			break;
		case 2:
			property="SERVERNAME";
			break;
		case 3:
			property="SERVERFLATNAME";
			break;
		case 4:
			property="SERVERIPADDRESS";
			break;
		case 5:
			property="SERVERSECIPADDRESS";
			break;
		case 6:
			property="SERVERPORT";
			break;
		case 7:
			property="SERVERSECUREPORT";
			break;
		case 8:
			property="SERVERPROTOCOL";
			break;
		}
		// The literal word "property" in the template is replaced by the key name; any key outside
		// 1 to 8 leaves the name empty.
		String patternToMatch = "<key>property</key>\\s*<string>(.+?)</string>".replace("property", property);
		String propertyValue = nonWinAccessUtil.getPatternMatch(confFileContent, patternToMatch);
		if(propertyValue.equals("")){
			logger.log(Level.INFO, "Unable to get the property : "+property);
		}
		else{
			logger.log(Level.INFO, "Retrieved Property : "+propertyValue);
		}
		return propertyValue;
	}

	/**
	 * Compares each server value in the agent's plist with the current one and returns 1 at the
	 * first mismatch, 0 when all match. Keys run from 2 to 8, and key 2 (SERVERNAME) is compared
	 * with serverFQDN.
	 */
	private int checkServerDetails(String fileContent, String serverFQDN,String ipAddress,String serverPort,String serverName,String protocol,String httpsPort) {
		String serverPropertyFromAgent;
		String serverPropertyLatest="";
		for(int checkServerProperty=2; checkServerProperty<=8; checkServerProperty++){
			switch(checkServerProperty){
			case 2:
				serverPropertyLatest = serverFQDN;
				break;
			case 3:
				serverPropertyLatest = serverName;
				break;
			case 4:
				serverPropertyLatest = ipAddress;
				break;
			case 5:
				// The secondary IP address is skipped; check the port instead
				checkServerProperty+=1;
			case 6:
				serverPropertyLatest = serverPort;
				break;
			case 7:
				serverPropertyLatest = httpsPort;
				break;
			case 8:
				serverPropertyLatest = protocol;
				break;
			}
			serverPropertyFromAgent = getAgentProperty(fileContent,checkServerProperty);
			if(!serverPropertyFromAgent.equals(serverPropertyLatest)){
				logger.log(Level.INFO, "Property "+checkServerProperty+" mismatch. Exiting.");
				return 1;
			}
			else{
				logger.log(Level.INFO, "Property "+checkServerProperty+" matches. Proceeding.");
			}
		}
		logger.log(Level.INFO, "No change in server properties");
		return 0;
	}

	/**
	 * Returns 1 when the agent's AGENTVERSION differs from the given version and 0 when they match
	 * exactly.
	 */
	private int checkAgentVersion(String confFileContent,String agentVersionLatest) {
		String agentVersionFromAgent = getAgentVersion(confFileContent);
		if(agentVersionFromAgent.equals(agentVersionLatest)){
			logger.log(Level.INFO, "No change in agent version");
		}
		else{
			logger.log(Level.INFO, "Agent version mismatch "+agentVersionFromAgent+ " != "+agentVersionLatest);
			return 1;
		}
		return 0;
	}

	/**
	 * Copies a domain-adjusted copy of the local serverinfo to both serverinfo.plist and
	 * dupserverinfo.plist in the agent's data folder. A failed first copy returns early, and the
	 * temp file is deleted after that.
	 */
	private int updateNewServerDetails() {
		if(agentInstalledDirectory.equals("")){
			logger.log(Level.INFO, "Unable to get agent installed directory.");
			return 1;
		}
		String localMacServerInfoPath = getMacServerInfoPath();
		String tempMacServerInfoPath = updateDomainAndGetServerInfoPath(localMacServerInfoPath,serviceProvider.nameSpace);
		int errorStatus = nonWinAccessUtil.copyFileToAgent(tempMacServerInfoPath,agentInstalledDirectory+"/data/"+"serverinfo.plist");
		if(errorStatus != 0 ){
			return errorStatus;
		}
		errorStatus = nonWinAccessUtil.copyFileToAgent(tempMacServerInfoPath,agentInstalledDirectory+"/data/"+"dupserverinfo.plist");
		if(errorStatus != 0){
			logger.log(Level.INFO, "Failed to update serverinfo file");
		}
		try {
			ApiFactory.getFileAccessAPI().deleteFile(tempMacServerInfoPath);
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Unable to Delete the temp Mac Server Info File.");
		}
		// On the success path the returned status comes from the dupserverinfo copy.
		return errorStatus;
	}

	private int removeOldAgentDetails() {
		logger.log(Level.INFO, "Removing the Old Agent Files");
		logger.log(Level.INFO,"Removing "+"resource.plist");
		// Removing resource.plist and if_modified.plist clears cached data; only the second
		// removal's errorCode is returned.
		Properties commandExecutionStatus =  nonWinAccessUtil.removeAgentFile(agentInstalledDirectory+"/data/"+"resource.plist");
		logger.log(Level.INFO,"Removing "+"if_modified.plist");
		commandExecutionStatus =  nonWinAccessUtil.removeAgentFile(agentInstalledDirectory+"/data/"+"if_modified.plist");
		return (int)commandExecutionStatus.get("errorCode");
	}

	private int restartAgentService() {
		// Kills the dcagentservice process and counts that as a restart; a non-zero errorCode is
		// returned as it is.
		Properties commandExecutionStatus =  nonWinAccessUtil.runAgentFile("killall kill dcagentservice",0);
		logger.log(Level.INFO, "Restart Service : "+commandExecutionStatus.get("commandOutput"));
		if((int)commandExecutionStatus.get("errorCode") != 0){
			logger.log(Level.INFO, "Unable to restart dcservice.");
			return (int)commandExecutionStatus.get("errorCode");
		}
		else{
			logger.log(Level.INFO, "Successfully restarted agent service.");
		}
		return (int)commandExecutionStatus.get("errorCode");
	}

	private int pushAgentInstaller() {
		logger.log(Level.INFO, "Pushing Agent Installer");
		// The package is read from <client data parent>/agent/ and copied to the fixed temp
		// installer name that runAgentInstaller and removeTempFiles also use.
		String localMacAgentInstallerPath = SyMUtil.getCanonicalPath(DCMetaDataUtil.getInstance().getClientDataParentDir())+File.separator+"agent"+File.separator+AgentConstants.MACAGENTPKG;
		int errorStatus = nonWinAccessUtil.copyFileToAgent(localMacAgentInstallerPath,NonWinConstants.MAC_AGENT_TEMP_INSTALLER_FILE);
		if(errorStatus == 1){
			errorStatus =  60011;
		}
		return errorStatus;
	}

	private int pushServerInfoFile() {
		logger.log(Level.INFO, "Pushing Server Info");
		String localMacServerInfoPath = getMacServerInfoPath();
		// The serverinfo file goes to the remote working directory, next to the package, before
		// the installer runs.
		int errorStatus = nonWinAccessUtil.copyFileToAgent(localMacServerInfoPath,"serverinfo.plist");
		if(errorStatus == 1 ){
			errorStatus = 60011;
		}
		String jsonFileContent = "";
		try {
			jsonFileContent = new String(ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(localMacServerInfoPath));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to read the local serverinfo.json : "+e);
		}
		// The MAC_DOMAIN value is read from the local copy. When it differs from the provider's
		// namespace (case-sensitive), a domain JSON is pushed too, and the returned status then
		// comes from that second copy.
		String defaultAgentDomain = nonWinAccessUtil.getPatternMatch(jsonFileContent, "<key>property</key>\\s*<string>(.+?)</string>".replace("property", "MAC_DOMAIN")); 
		if(!defaultAgentDomain.equals(serviceProvider.nameSpace)){
			String domainJsonPath = SyMUtil.getCanonicalPath(nonWinAccessUtil.generateDomainJSONPath(serviceProvider.nameSpace));
			errorStatus = nonWinAccessUtil.copyFileToAgent(domainJsonPath,"domainname.json");
			if(errorStatus == 1 ){
				errorStatus = 60011;
			}
		}
		return errorStatus;
	}

	private int runAgentInstaller() {
		int errorStatus = 0;
		logger.log(Level.INFO, "Running Agent Installer");
		// Both a chmod failure and a non-zero installer exit map to 60012.
		Properties commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile(NonWinConstants.MAC_AGENT_TEMP_INSTALLER_FILE);
		if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60012;
		}
		commandExecutionStatus = nonWinAccessUtil.runAgentFile("installer -pkg macagentinstaller -target /".replace("macagentinstaller",NonWinConstants.MAC_AGENT_TEMP_INSTALLER_FILE),0);
		if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60012;
		}
		String installerRunOutput = (String)commandExecutionStatus.get("commandOutput");
		// Success is recognized only by these texts in the output. An exit code of 0 without them
		// still counts as failure.
		if(installerRunOutput.contains("The upgrade was successful") || installerRunOutput.contains("The install was successful")){
			logger.log(Level.INFO, "Agent Installation Successful.");
		}
		else{
			if(installerRunOutput.contains("Root Permission")){
				logger.log(Level.INFO, "Run without root permissions.");
				errorStatus = 60013;
			}
			else if(installerRunOutput.contains("Ensure the \"serverinfo.json\" &")){
				logger.log(Level.INFO, "serverinfo.json & Installer not at the same location.");
				errorStatus = 7;
			}
			else{
				errorStatus = 60012;
			}
			logger.log(Level.INFO, "Agent Installation Failed.");
		}
		return errorStatus;
	}
	
	/**
	 * Removal is attempted for all four pushed files regardless of earlier results, and only the
	 * last one's (domainname.json) errorCode is returned.
	 */
	private int removeTempFiles() {
		logger.log(Level.INFO, "Removing the Temporary Files");
		Properties commandExecutionStatus = nonWinAccessUtil.removeAgentFile(NonWinConstants.MAC_AGENT_TEMP_INSTALLER_FILE);
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile( "serverinfo.plist");
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile( "MacPreInstallScript.sh");
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile( "domainname.json");
		return (int)commandExecutionStatus.get("errorCode");
	}
	
	@Override
	public Hashtable unInstallAgent() {
		Hashtable uninstallResult = new Hashtable();
		boolean failed = false;
		// -1 is the reported code when uninstall succeeds.
		int agentUninstallCode = -1;
		uninstallResult.put("installResult",failed);
		uninstallResult.put("agentInstallCode", agentUninstallCode);
		// Stays 60016 when no credential was configured, so the uninstaller is not run.
		int errorStatus = 60016;
		
		if(nonWinAccessUtil != null){
			errorStatus = runAgentUninstaller();
		}

		// 60001 (no agent found) is reported with its remarks but installResult left false.
		if(errorStatus==60001){
			uninstallResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
			uninstallResult.put("agentInstallCode", errorStatus);
		}
		else if(errorStatus != 0){
			failed = true;
			uninstallResult.put("installResult",failed);
			uninstallResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
			uninstallResult.put("agentInstallCode", errorStatus);
		}
		return uninstallResult;
	}
	
	public int runAgentUninstaller() {
		int errorStatus = 0;
		Properties commandExecutionStatus = nonWinAccessUtil.listAgentContent("");
		if((int)commandExecutionStatus.get("errorCode") == 9){
			return 60015;
		}
		else if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60013;
		}
		// The launch-daemon plist acts as the sign that an agent exists; if it cannot be listed,
		// the machine is treated as already clean and 60001 is returned.
		commandExecutionStatus = nonWinAccessUtil.listAgentContent("/Library/LaunchDaemons/com.manageengine.desktopcentral.dcagentservice.plist");
		if((int)commandExecutionStatus.get("errorCode") == 9){
			return 60015;
		}
		else if((int)commandExecutionStatus.get("errorCode") != 0){
			logger.log(Level.INFO, "No Agent Present. Uninstall Complete.");
			return 60001;
		}
		getAgentInstalledDirectory();
		if(agentInstalledDirectory.equals("")){
			logger.log(Level.INFO, "Unable to get Agent Installed Directory.");
			logger.log(Level.INFO, "Agent Uninstallation Failed.");
			return 60014;
		}
		logger.log(Level.INFO, "Running Agent Uninstaller");
		// The uninstaller is expected at <agent directory>/uninstall/uninstall.sh, for example
		// under the default directory constant.
		commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile(agentInstalledDirectory+"/"+"uninstall/uninstall.sh");
		if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60014;
		}
		commandExecutionStatus = nonWinAccessUtil.runAgentFile(agentInstalledDirectory+"/"+"uninstall/uninstall.sh",1);
		if((int)commandExecutionStatus.get("errorCode") != 0){
			return 60014;
		}
		String uninstallerRunOutput = (String)commandExecutionStatus.get("commandOutput");
		// Success is recognized only by this exact output text; without it the result is 60013 if
		// the output mentions root permission, otherwise 60014.
		if(uninstallerRunOutput.contains("Agent uninstalled successfullly")){
			logger.log(Level.INFO, "Agent Uninstallation Successful.");
		}
		else{
			if(uninstallerRunOutput.contains("Root Permission")){
				logger.log(Level.INFO, "Run without root permissions.");
				errorStatus = 60013;
			}
			else{
				errorStatus = 60014;
			}
			logger.log(Level.INFO, "Agent Uninstallation Failed.");
		}
		return errorStatus;
	}

	public String getAgentVersion(String confFileContent) {
		String agentVersion = getAgentProperty(confFileContent,1);
		return agentVersion;
	}

	@Override
	public String checkAgentInstallCode(int agentInstallCode) {
		String remarks = AgentUtil.getAgentInstallRemarks(agentInstallCode);
		if(remarks == null){
			switch (agentInstallCode) {
			
		        case 60016:
		            remarks = "[i18n]dc.som.msg.no_mac_setting_enabled.title[/i18n]";
		            break;
		        default : 
			             break;
            }
		}
		return remarks;
	}

	@Override
	public String getServerAgentVersion() {
		// Comes from the same server-details map that supplies MacAgentVersion to the pre-install
		// script.
		return serviceProvider.serverDetailsMap.get("MacAgentVersion");
	}

	private String updateDomainAndGetServerInfoPath(
			String localServerInfoPath, String domainName) {
		// Each call writes a new file named after the current time in milliseconds under
		// server-data-temp; the caller deletes it.
		String tempServerInfoPath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"server-data-temp"+File.separator +System.currentTimeMillis()+".plist"; 
			try {
				ApiFactory.getFileAccessAPI().copyFile(localServerInfoPath, tempServerInfoPath);
				String tempServerInfoContent = new String(ApiFactory.getFileAccessAPI().readFileContentAsArray(tempServerInfoPath));
				String domainNamePattern = "<key>property</key>\\s*<string>(.+?)</string>".replace("property", "MAC_DOMAIN");
				String adDomainNamePattern = "<key>property</key>\\s*<string>(.+?)</string>".replace("property", "MAC_AD_DOMAIN");
				String origDomainName = nonWinAccessUtil.getPatternMatch(tempServerInfoContent,domainNamePattern);
				String origAdDomainName = nonWinAccessUtil.getPatternMatch(tempServerInfoContent,adDomainNamePattern);
				// If the domain differs ignoring case, both MAC_DOMAIN and MAC_AD_DOMAIN are
				// rewritten. For example, domain "corp" produces
				// <key>MAC_DOMAIN</key>\n\t<string>corp</string>, with the plist's line break and
				// tab in place of \s*.
				if(!origDomainName.equalsIgnoreCase(domainName)){
					String adDomainName = SoMUtil.getInstance().getADDomainName(domainName);
					String newDomainNamePattern = domainNamePattern.replace("(.+?)",domainName);
					newDomainNamePattern = newDomainNamePattern.replace("\\s*","\n\t");
					
					String newAdDomainNamePattern = adDomainNamePattern.replace("(.+?)",adDomainName);
					newAdDomainNamePattern = newAdDomainNamePattern.replace("\\s*","\n\t");
					
					tempServerInfoContent =  nonWinAccessUtil.replacePatternMatch(tempServerInfoContent,domainNamePattern,newDomainNamePattern);
					tempServerInfoContent =  nonWinAccessUtil.replacePatternMatch(tempServerInfoContent,adDomainNamePattern,newAdDomainNamePattern);
					
					ApiFactory.getFileAccessAPI().writeFile(tempServerInfoPath, tempServerInfoContent.getBytes());
					logger.log(Level.FINE,"Temp File Content ( "+ tempServerInfoPath +" ) : "+tempServerInfoContent);
					logger.log(Level.INFO,"Successfully replaced "+origDomainName+" -> "+domainName +" in ServerInfo");	
					logger.log(Level.INFO,"Successfully replaced "+origAdDomainName+" -> "+adDomainName +" in ServerInfo");	
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Failed to Replace the old domain name with the New domain name "+domainName,ex);
			}
		return SyMUtil.getCanonicalPath(tempServerInfoPath);
	}
	
	private String getMacServerInfoPath(){
		Long branchId = serviceProvider.branchOfficeId;
		String localMacServerInfoPath = SyMUtil.getCanonicalPath(BranchOfficeUtil.getAgentDir(serviceProvider.customerId));
		// A branch ID other than the local office's selects a per-branch file, for example branch
		// 5 gives <agent dir>/5/5_serverinfo.plist; a null or local ID uses <agent
		// dir>/serverinfo.plist.
		if(branchId != null && !branchId.equals(BranchOfficeUtil.getLocalOfficeID())){
			 localMacServerInfoPath = localMacServerInfoPath+File.separator+branchId+File.separator+branchId+"_"+"serverinfo.plist";
		}
		else{
			logger.log(Level.INFO,"Pushing Local Office Agent, Branch Id obtained is "+branchId);
			localMacServerInfoPath = localMacServerInfoPath+File.separator+"serverinfo.plist";
		}
		return localMacServerInfoPath;
	}
}
