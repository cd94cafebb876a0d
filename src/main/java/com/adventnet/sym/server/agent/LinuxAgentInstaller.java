/*
 * Installs, updates and removes the Linux agent on a remote machine over SSH, using the Linux
 * credential stored for the customer. installAgent runs four steps in order: pre-install check,
 * push installer, push server info, run installer. It stops at the first nonzero status. The
 * pre-install check pushes and runs a shell script whose "Ended : N" output decides whether to
 * install, restart the present agent or rewrite its server details. unInstallAgent finds the
 * agent's service files and install directory and runs the uninstaller there, and
 * checkAgentInstallCode turns the integer codes into remarks for the result table.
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

/**
 * Each instance is built for one InstallServiceProvider. It keeps the SSH helpers and the
 * discovered install directory as state between calls for that provider's resourceName.
 */
public class LinuxAgentInstaller implements AgentInstaller
{
	private Logger logger=Logger.getLogger("AgentInstallerLogger");
	/**
	 * Set only when the customer's Linux settings carry a CREDENTIAL_ID. Otherwise this field and
	 * nonWinAccessUtil stay null, and installAgent and unInstallAgent report 60016 instead of
	 * connecting.
	 */
	SSHConnector sshConnector;
	NonWinAccessUtil nonWinAccessUtil;
	InstallServiceProvider serviceProvider;
	/**
	 * Filled from dcagentsettings.json by getAgentInstalledDirectory. updateNewServerDetails,
	 * removeOldAgentDetails and runAgentUninstaller build remote paths from it, so that read must
	 * come first.
	 */
	String agentInstalledDirectory;
	
	public LinuxAgentInstaller(InstallServiceProvider installProvider) throws Exception
	{
		try
		{
		serviceProvider = installProvider;
		Properties linProps = new Properties();
		try {
			// A SyMException here is only logged and leaves linProps empty, so the object is still
			// built but has no SSH connection.
			linProps = AgentSettingsUtil.getLinuxAgentDetails(installProvider.customerId);
		} catch (SyMException ex) {
			logger.log(Level.SEVERE, "Exception in getting linux agent details.", ex);
		}
		if(linProps.get("CREDENTIAL_ID") != null)
		{
			// The stored password is decrypted with the stored encryption type before the SSH
			// connector is created for the provider's resourceName.
			String passWord = new String(ApiFactoryProvider.getCryptoAPI().decrypt((String)linProps.get("CRD_PASSWORD"),((Integer)linProps.get("CRD_ENC_TYPE")).intValue()));
            sshConnector=new SSHConnector((String)linProps.get("CRD_USERNAME"), passWord, installProvider.resourceName);
            nonWinAccessUtil=new NonWinAccessUtil(sshConnector);
		}
		}
		catch(Exception e)
		{ 
			// Any other exception is logged and rethrown to the caller.
			logger.log(Level.SEVERE, "Exception in LinuxAgentInstaller :  " + e);
			throw e;
		}
	}
	/* (non-Javadoc)
	 * @see com.adventnet.sym.server.agent.AgentInstaller#installAgent()
	 */
	@Override
	public Hashtable installAgent() 
	{
		// Result keys are installResult, statusRemarks and agentInstallCode. installResult holds
		// the failed flag, so false means no failure, and -1 is the code left when every step
		// succeeds.
		Hashtable installResult= new Hashtable();
		boolean failed = false;
		int agentInstallCode = -1;
		int PROCESS_PRE_INSTALL_CHECK = 0;
		int PROCESS_PUSH_AGENT_INSTALLER = 1;
		int PROCESS_PUSH_SERVER_INFO = 2;
		int PROCESS_RUN_AGENT_INSTALLER = 3;
		int errorStatus = 0;
		HashMap<String, String> serverDetails = serviceProvider.serverDetailsMap;
		// The loop bound is PROCESS_RUN_AGENT_INSTALLER (3), and the errorStatus test ends the
		// loop after the first step that returns nonzero, so later steps never run after a failed
		// one.
		for(int processStep = 0; processStep <= PROCESS_RUN_AGENT_INSTALLER && errorStatus == 0; processStep++)
		{
			switch (processStep)
			{
				case 0:
				{	//Check if any installation present.
					errorStatus = preAgentInstallationCheck(serverDetails.get("LinAgentVersion"),
							serverDetails.get("ServerFQDN"),serverDetails.get("ServerIPAdr"), 
							serverDetails.get("ServerPort"), serverDetails.get("ServerName"),
							serverDetails.get("ServerProtocol"),serverDetails.get("ServerHttpsPort"));
					// These three codes mean no credentials or no usable access. Nothing has been
					// pushed yet, and with 60016 nonWinAccessUtil is null, so the method returns
					// before removeTempFiles.
					if(errorStatus == 60015 || errorStatus == 60013 || errorStatus == 60016)
					{
						failed = true;
						installResult.put("installResult", failed);
						installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
						installResult.put("agentInstallCode", errorStatus);
						return installResult;
					}
					else if(errorStatus != 0)
					{
						// For other nonzero codes, such as 60002 (server details updated), 60003
						// (agent present), 60004, 60010 or a push status, failed stays false.
						// installResult therefore reads false while the code and remark still say
						// why installation did not go on, and the pushed script is removed.
						installResult.put("installResult", failed);
						installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
						installResult.put("agentInstallCode", errorStatus);
						removeTempFiles();
						return installResult;
					}
					break;
				}
				case 1:
				{	//Push Agent Installer
					// Steps 1 to 3 share one pattern: a nonzero status marks failure and fills the
					// result, and the loop condition then stops before the next step.
					errorStatus = pushAgentInstaller();
					if(errorStatus != 0)
					{
						failed = true;
						installResult.put("installResult", failed);
						installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
						installResult.put("agentInstallCode", errorStatus);
					}
					break;
				}
				case 2:
				{	//Push Server Info File
					// serverinfo.json is pushed under a plain name, as the installer is.
					// runAgentInstaller maps the installer's complaint that the two files are not
					// in the same location to status 7.
					errorStatus = pushServerInfoFile();
					if(errorStatus != 0)
					{
						failed = true;
						installResult.put("installResult", failed);
						installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
						installResult.put("agentInstallCode", errorStatus);
					}
					break;
				}
				case 3:
				{	//Run The Agent Installer
					errorStatus = runAgentInstaller();
					if(errorStatus != 0)
					{
						failed = true;
						installResult.put("installResult", failed);
						installResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
						installResult.put("agentInstallCode", errorStatus);
					}
					break;
				}
			}
		}
		// Runs after every outcome of steps 1 to 3, so the pushed installer, server info, script
		// and domain file are cleared whether installation finished or not.
		removeTempFiles();
		if(errorStatus == 0)
		{
			logger.log(Level.INFO,"Agent Installation Completed.");
			// On success the failed flag (false) and the default code -1 are stored, and
			// statusRemarks is not set.
			installResult.put("installResult", failed);
			installResult.put("agentInstallCode", agentInstallCode);
		}
		else
		{
			logger.log(Level.INFO,"Agent Installtion Aborted.");
			logger.log(Level.INFO,"Error Status : "+errorStatus);
		}
		return installResult;
	}

	/**
	 * Returns 0 when the target has no agent or the script prints an exit value not handled below,
	 * and a 600xx code otherwise. The server details go to the script as arguments so it can
	 * compare them with an agent already present.
	 */
	private int preAgentInstallationCheck(String agentVersion, String serverFQDN, String ipAddress, String serverPort,
			String serverName, String protocol,String httpsPort)
	{
		int errorStatus = 0;
		if(nonWinAccessUtil == null) {		
		    return 60016;		//No Linux credentials configured
		}
		logger.log(Level.INFO,"Performing Pre-Install Check");
		// listAgentContent with an empty path serves as an access probe. Error code 9 is read as
		// missing permission and any other nonzero code as no sudo, and both stop before anything
		// is copied.
		Properties commandExecutionStatus = nonWinAccessUtil.listAgentContent("");
		if(((Integer)commandExecutionStatus.get("errorCode")).intValue() == 9)
		{
			return 60015;	//Insufficient permission to execute sudo or check directory
		}
		else if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
		{
			return 60013;	//Non Sudo
		}
		else
		{
			errorStatus = pushPreInstallScript();
			if(errorStatus != 0) {
				logger.log(Level.INFO,"Unable to push the file to the agent : LinuxPreInstallScript.sh");
				return errorStatus;
			}
			commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile("LinuxPreInstallScript.sh");
			if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0) {
				logger.log(Level.INFO,"Unable to give executable permission to the file : LinuxPreInstallScript.sh");
				return errorStatus;
			}
			// The first argument joins the SysV script path and the systemd unit path with a
			// colon. It is followed by FQDN, name, IP, HTTP port, HTTPS port, protocol and agent
			// version in that order, matching the script's positional parameters.
			commandExecutionStatus = nonWinAccessUtil.runAgentFile(
					"LinuxPreInstallScript.sh /etc/init.d/dcservice:/etc/systemd/system/dcservice.service "
					+ serverFQDN + " " + serverName	+ " "
					+ ipAddress + " " + serverPort	+ " "
					+ httpsPort + " " + protocol + " "+ agentVersion , 1);
			/**
			 * Exit Values:
			 *1 - Non Sudo. Failure.
			 *2 - No Agent. Proceed with Installation.
			 *3 - Agent Version Mismatch. Upgrade Required.
			 *4 - Agent Already Present. Restart the agent service.
			 *5 - Agent needs to be Uninstalled & Reinstalled.
			 *6 - Server Details Mismatch. Update the new Server Info.
			 */
			String exitString = nonWinAccessUtil.getPatternMatch(commandExecutionStatus.get("commandOutput").toString(), "((Ended : ).*)");
			// getPatternMatch picks the "Ended : N" part of the output, and stripping the prefix
			// and trimming leaves just N; for example "Ended : 4 " becomes "4".
			exitString = exitString.replace("Ended : ","").trim();
			switch (exitString) {
				case "1": 
					errorStatus = 60013;
					logger.log(Level.INFO,"Failed due to Root Permission.");
					break;
				case "2": 
					errorStatus = 0;
					logger.log(Level.INFO,"No Agent. Proceeding with Installation.");
					break;
				case "3": 
					errorStatus = 60004;
					logger.log(Level.INFO,"Failed. Agent needs to be upgraded.");
					break;
				case "4":
					errorStatus = 60003;
					getAgentInstalledDirectory();	
					// The restart result is kept separately, so status 60003 stops the install and
					// the installer is not run over the present agent.
					int restartStatus = restartAgentService();
					if(restartStatus != 0) {
						logger.log(Level.INFO,"Unable to restart agent service");
					}
					logger.log(Level.INFO,"Agent already available on the target machine.");
					break;
				case "5": 
					errorStatus = 60010;
					logger.log(Level.INFO,"Failed. Agent needs to be Uninstalled & Reinstalled.");
					break;
				case "6":
					logger.log(Level.INFO,"Updating Server Details");
					// The directory must be read first because updateNewServerDetails rejects an
					// empty agentInstalledDirectory and copies into its conf folder.
					getAgentInstalledDirectory();	
					errorStatus = updateNewServerDetails();
					if(errorStatus != 0) {
						logger.log(Level.INFO,"Unable to update the serverinfo.");
						// Any update failure is reported as 60003, the same code used for an agent
						// already present.
						errorStatus = 60003;
					}
					else
					{
						// Old data and system details are removed only after the new server info
						// is in place.
						removeOldAgentDetails();
						errorStatus = restartAgentService();
						if(errorStatus != 0) {
							logger.log(Level.INFO,"Unable to restart agent service");
						}
						// 60002 is set whatever the restart returned, so the restart result only
						// reaches the log. The nonzero code stops installAgent before the
						// installer is pushed.
						errorStatus = 60002;
					}
					break;
				// Any other value, including an empty match, leaves errorStatus at 0, so
				// installation goes ahead.
				default:
					break;

			}
		}
		logger.log(Level.INFO,"Agent Pre-Install-Check Completed with Error Code : "+errorStatus);
		return errorStatus;
	}
	
	private int pushPreInstallScript()
	{
		// The script is read from clientDataParent/agent/resources/linuxsetup and pushed under its
		// bare name. A copyFileToAgent status of 1 becomes 60011, and other nonzero values pass
		// through unchanged.
		String localLinuxPreInstallScriptPath = SyMUtil.getCanonicalPath(DCMetaDataUtil.getInstance().getClientDataParentDir())
				+ File.separator + "agent" + File.separator + "resources" + File.separator + "linuxsetup" + File.separator +
						"LinuxPreInstallScript.sh";
		int errorStatus =  nonWinAccessUtil.copyFileToAgent(localLinuxPreInstallScriptPath, 
				"LinuxPreInstallScript.sh");
		if(errorStatus == 1)
		{
			errorStatus = 60011;
		}
		return errorStatus;
	}
	private void getAgentInstalledDirectory()
	{
		// The agent's settings file path is fixed. Whatever DIRECTORY_PATH value the pattern finds
		// becomes the shared install directory, and callers test that value against "".
		Properties commandExecutionStatus = nonWinAccessUtil.readAgentFile("/etc/desktopcentralagent/dcagentsettings.json");
		String fileContent = (String)commandExecutionStatus.get("commandOutput");
		agentInstalledDirectory = getAgentProperty(fileContent,0);
	}
	
	/**
	 * Indexes 0 to 8 map to JSON keys, and the literal word property in the template is replaced
	 * by the key. For example, index 6 gives the regex "serverport": "(.+?)", whose lazy group
	 * captures the value up to the next quote. An index outside 0 to 8 leaves the key empty.
	 */
	private String getAgentProperty(String confFileContent,int propertyKey) {
		String property="";
		switch (propertyKey) {
		case 0:
			property = "DIRECTORY_PATH";
			break;
		case 1:
			property = "linuxagentversion";
			break;
		case 2:
			property = "servername";
			break;
		case 3:
			property = "serverflatname";
			break;
		case 4:
			property = "serveripaddress";
			break;
		case 5:
			property = "serversecipaddress";
			break;
		case 6:
			property = "serverport";
			break;
		case 7:
			property = "serversecureport";
			break;
		case 8:
			property = "serverprotocol";
			break;
		default:
			break;
		}
		String patternToMatch = "\"property\": \"(.+?)\"".replace("property", property);
		String jsonString = confFileContent;
		String propertyValue = nonWinAccessUtil.getPatternMatch(jsonString, patternToMatch);
		if(propertyValue.equals("")) {
			logger.log(Level.INFO, "Unable to get the property : " + property);
		}
		else {
			logger.log(Level.INFO, "Retrieved Property : " + propertyValue);
		}
		return propertyValue;
	}
	
	/**
	 * Compares each server setting in the agent's JSON with the current value, returning 1 at the
	 * first mismatch and 0 if all match. Case 5 increments the index and falls through to 6. The
	 * trace is therefore 4, then 5 becomes 6 and compares serverPort with serverport, then the
	 * loop steps to 7. Comparisons are exact and case-sensitive.
	 */
	private int checkServerDetails(String fileContent, String serverFQDN, String ipAddress, String serverPort,
			String serverName, String protocol,String httpsPort) {
		String serverPropertyFromAgent = "", serverPropertyLatest = "";
		for(int checkServerProperty = 2; checkServerProperty <= 8; checkServerProperty++) {
			serverPropertyLatest = "";
			switch (checkServerProperty)
			{
			case 2:
				serverPropertyLatest = serverFQDN;
				break;
			case 3:
				serverPropertyLatest = serverName;
				break;
			case 4:
				serverPropertyLatest = ipAddress;
				break;
			case 5: checkServerProperty++;
			case 6:
				serverPropertyLatest = serverPort;
				break;
			case 7:
				serverPropertyLatest = httpsPort;
				break;
			case 8:
				serverPropertyLatest = protocol;
				break;
			default:
				break;
			}
			serverPropertyFromAgent = getAgentProperty(fileContent, checkServerProperty);
			if(!serverPropertyFromAgent.equals(serverPropertyLatest)) {
				logger.log(Level.INFO, "Property " + checkServerProperty + " mismatch. Exiting.");
				return 1;
		    }
		    else {
		    	logger.log(Level.INFO, "Property " + checkServerProperty + " matches. Proceeding.");
		    }
		}
		logger.log(Level.INFO, "No change in server properties");
		return 0;
	}
	
	/**
	 * Uses an exact string comparison of the agent's linuxagentversion against agentVersionLatest,
	 * returning 0 when they are equal and 1 otherwise.
	 */
	private int checkAgentVersion(String confFileContent, String agentVersionLatest) {
		String agentVersionFromAgent = getAgentVersion(confFileContent);
		if(agentVersionFromAgent.equals(agentVersionLatest)) {
			logger.log(Level.INFO, "No change in agent version");
			return 0;
		}
		else {
			logger.log(Level.INFO, "Agent version mismatch " + agentVersionFromAgent + " != " + agentVersionLatest);
			return 1;
		}
	}
	
	/**
	 * Needs agentInstalledDirectory from getAgentInstalledDirectory and returns 1 when it is
	 * empty, otherwise the copy status. The server info is first rewritten for the provider's
	 * namespace into a local temp file.
	 */
	private int updateNewServerDetails()
	{
		if( agentInstalledDirectory.equals("")) {
			logger.log(Level.INFO, "Unable to get agent installed directory.");
			return 1;
		}
		String localLinuxServerInfoPath =  getLinuxServerInfopath();
		String tempLinuxServerInfoPath = updateDomainAndGetServerInfoPath(localLinuxServerInfoPath,
				serviceProvider.nameSpace);
		int errorStatus;
		// As root, the file goes straight into <dir>/conf/ServerInfo.json. Otherwise it is pushed
		// under its bare name first and then copied in with a remote copyFile, whose errorCode
		// becomes the status.
		if(sshConnector.isCurrentUser("root")) {
			errorStatus = nonWinAccessUtil.copyFileToAgent(tempLinuxServerInfoPath, 
					agentInstalledDirectory + "/conf/" + "ServerInfo.json");
		}
		else {
			errorStatus = nonWinAccessUtil.copyFileToAgent(tempLinuxServerInfoPath,
					"ServerInfo.json");
			if(errorStatus == 0) {
				Properties commandExecutionStatus = nonWinAccessUtil.copyFile("ServerInfo.json",
						agentInstalledDirectory + "/conf/" + "ServerInfo.json");
				errorStatus = ((Integer)commandExecutionStatus.get("errorCode")).intValue();
			}
		}
		if(errorStatus != 0) {
			logger.log(Level.INFO,"Failed to update serverinfo file");
		}
		try
		{
			// The local temp file is deleted whether or not the remote copy worked, and a failed
			// delete is only logged.
			ApiFactory.getFileAccessAPI().deleteFile(tempLinuxServerInfoPath);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING,"Unable to Delete the temp Mac Server Info File.");
		}
		return errorStatus;
	}
	
	
	/**
	 * Deletes <dir>/data/ and then SystemDetails.json under the same data path. Only the second
	 * command's error code is returned, and the caller in preAgentInstallationCheck ignores it.
	 */
	private int removeOldAgentDetails()
	{
		logger.log(Level.INFO,"Removing the Old Agent Files");
		logger.log(Level.INFO,"Removing " + agentInstalledDirectory + "/data/");
		Properties commandExecutionStatus = nonWinAccessUtil.removeAgentDirectory(agentInstalledDirectory + "/data/");
		
		logger.log(Level.INFO,"Removing " + agentInstalledDirectory + "/conf/" + "SystemDetails.json");
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile(agentInstalledDirectory + "/data/" 
				+ "SystemDetails.json");
		
		return ((Integer)commandExecutionStatus.get("errorCode")).intValue();
	}
	
	
	/**
	 * Restarts through the SysV script and then through systemctl, running both every time. Only
	 * the systemctl error code is returned, and the SysV result is just logged.
	 */
	private int restartAgentService(){
		Properties commandExecutionStatus = nonWinAccessUtil.runAgentFile(
				"/etc/init.d/dcservice restart" , 0);
		logger.log(Level.INFO,"Restart SysV Service : "+commandExecutionStatus.get("commandOutput"));
		commandExecutionStatus = nonWinAccessUtil.runAgentFile(
				"systemctl restart dcservice.service" , 0);
		logger.log(Level.INFO,"Restart SysD Service : "+commandExecutionStatus.get("commandOutput"));
		return ((Integer)commandExecutionStatus.get("errorCode")).intValue();
	}
	
	private int pushAgentInstaller(){
		logger.log(Level.INFO,"Pushing Agent Installer");
		// The installer binary comes from clientDataParent/agent under
		// AgentConstants.LINUXAGENTBIN. It is pushed as LIN_AGENT_TEMP_INSTALLER_FILE, the same
		// name runAgentInstaller executes and removeTempFiles deletes.
		String localLinuxAgentInstallerPath = SyMUtil.getCanonicalPath(DCMetaDataUtil.getInstance().getClientDataParentDir())
				+ File.separator + "agent" + File.separator + AgentConstants.LINUXAGENTBIN;
		int errorStatus =  nonWinAccessUtil.copyFileToAgent(localLinuxAgentInstallerPath, 
				NonWinConstants.LIN_AGENT_TEMP_INSTALLER_FILE);
		if(errorStatus == 1)
		{
			errorStatus = 60011;
		}
		return errorStatus;
	}
	
	private int pushServerInfoFile(){
		logger.log(Level.INFO,"Pushing Server Info");
		// The branch-specific or local-office file chosen by getLinuxServerInfopath is pushed as
		// lowercase serverinfo.json. This differs from the ServerInfo.json name used when updating
		// an installed agent.
		String localLinuxServerInfoPath = getLinuxServerInfopath();
		int errorStatus =  nonWinAccessUtil.copyFileToAgent(localLinuxServerInfoPath, 
				"serverinfo.json");
		if(errorStatus == 1)
		{
			errorStatus = 60011;
		}
		/*
		 * When the default linux_domain in serverinfo.json differs from the
		 * provider's namespace, a domainname.json is pushed as well.
		 */
		String jsonFileContent="", defaultAgentDomain="";
		try {
				jsonFileContent = new String(ApiFactoryProvider.getFileAccessAPI()
						.readFileContentAsArray(localLinuxServerInfoPath));
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Unable to read the local serverinfo.json : "+ex);
		}
		// The local file's linux_domain is compared with the provider's namespace using an exact,
		// case-sensitive match. When they differ, a generated domainname.json is pushed too.
		defaultAgentDomain = nonWinAccessUtil.getPatternMatch(jsonFileContent, "\"property\": \"(.+?)\"".replace("property", "linux_domain"));
		if(!defaultAgentDomain.equals(serviceProvider.nameSpace))
		{
			String domainJsonPath = SyMUtil.getCanonicalPath(nonWinAccessUtil.generateDomainJSONPath(serviceProvider.nameSpace));
			errorStatus = nonWinAccessUtil.copyFileToAgent(domainJsonPath, "domainname.json");
			if(errorStatus == 1) {
				errorStatus = 60011;
			}
		}
		return errorStatus;
	}
	
	private int runAgentInstaller(){
		int errorStatus = 0;
		logger.log(Level.INFO,"Running Agent Installer");
		// The pushed installer needs the execute bit first, and a failed chmod or a nonzero run
		// code both give 60012.
		Properties commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile(
				NonWinConstants.LIN_AGENT_TEMP_INSTALLER_FILE);
		if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
		{
			return 60012;	//Failure due to permission or missing content.
		}
		commandExecutionStatus = nonWinAccessUtil.runAgentFile(NonWinConstants.LIN_AGENT_TEMP_INSTALLER_FILE, 1);
		if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
		{
			return 60012;	//Failure due to permission or missing content.
		}
		String installerRunOutput = (String)commandExecutionStatus.get("commandOutput");
		// A zero exit code is not enough; success is decided by the output containing
		// LIN_AGENT_INSTALL_SUCCESS_MESSAGE. Known failure texts map to 60013 (root permission) or
		// 7 (serverinfo.json not beside the installer), and anything else maps to 60012.
		if(installerRunOutput.contains(NonWinConstants.LIN_AGENT_INSTALL_SUCCESS_MESSAGE))
		{
			logger.log(Level.INFO,"Agent Installation Successful.");
		}
		else
		{
			if(installerRunOutput.contains("Root Permission"))
			{
				logger.log(Level.INFO,"Run without root permissions.");
				errorStatus = 60013;
			}
			else if(installerRunOutput.contains("Ensure the \"serverinfo.json\" &"))
			{
				logger.log(Level.INFO,"serverinfo.json & Installer not at the same location.");
				errorStatus = 7;
			}
			else
			{
				errorStatus = 60012;
			}
			logger.log(Level.INFO,"Agent Installation Failed.");
		}
		return errorStatus;
	}
	
	/**
	 * Removes all four files installAgent may push, whether or not each was pushed. Only the
	 * domainname.json removal code is returned, and callers ignore it.
	 */
	private int removeTempFiles(){
		logger.log(Level.INFO,"Removing the Temporary Files");
		Properties commandExecutionStatus = nonWinAccessUtil.
				removeAgentFile(NonWinConstants.LIN_AGENT_TEMP_INSTALLER_FILE);
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile("serverinfo.json");
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile("LinuxPreInstallScript.sh");
		commandExecutionStatus = nonWinAccessUtil.removeAgentFile("domainname.json");
		return ((Integer)commandExecutionStatus.get("errorCode")).intValue();
	}
	
	

	/* (non-Javadoc)
	 * @see com.adventnet.sym.server.agent.AgentInstaller#unInstallAgent()
	 */
	@Override
	public Hashtable unInstallAgent()
	{
		// Defaults mirror installAgent: installResult carries the failed flag (false), and
		// agentInstallCode starts at -1, which stays when the uninstaller succeeds.
		Hashtable uninstallResult= new Hashtable();
		boolean failed = false;
		int agentUninstallCode = -1;
		int errorStatus = 0;	

		uninstallResult.put("installResult", failed);
		uninstallResult.put("agentInstallCode", agentUninstallCode);

		// 60016 stands when no credential was configured, because runAgentUninstaller needs
		// nonWinAccessUtil.
		errorStatus = 60016;
		if(nonWinAccessUtil != null)
			errorStatus = runAgentUninstaller();

		// 60001 means neither agent service file was found. It is reported with its remark and
		// code, but installResult stays false, unlike every other nonzero code.
		if(errorStatus == 60001)
		{
			uninstallResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
			uninstallResult.put("agentInstallCode", errorStatus);
		} else {
			if (errorStatus != 0)
			{
				failed = true;
				uninstallResult.put("installResult", failed);
				uninstallResult.put("statusRemarks", checkAgentInstallCode(errorStatus));
				uninstallResult.put("agentInstallCode", errorStatus);
			}
		}
		return uninstallResult;
	}
	
	
	/**
	 * Requires nonWinAccessUtil to be non-null, which unInstallAgent checks before calling. The
	 * access probe codes match preAgentInstallationCheck: 9 gives 60015 and any other nonzero
	 * value gives 60013.
	 */
	public int runAgentUninstaller()
	{
		int errorStatus = 0;
		Properties commandExecutionStatus = nonWinAccessUtil.listAgentContent("");
		if(((Integer)commandExecutionStatus.get("errorCode")).intValue() == 9)
		{
			return 60015;
		}
		else if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
		{
			return 60013;
		}
		else
		{	
			// The agent counts as present if either the SysV script or the systemd unit exists. A
			// missing SysV script falls back to checking the unit, and only when both are missing
			// is 60001 returned.
			commandExecutionStatus = nonWinAccessUtil.listAgentContent("/etc/init.d/dcservice");
			if(((Integer)commandExecutionStatus.get("errorCode")).intValue() == 9)
			{
				return 60015;
			}
			else if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
			{
				commandExecutionStatus = nonWinAccessUtil.listAgentContent("/etc/systemd/system/dcservice.service");
				if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0) {
					logger.log(Level.INFO,"No Agent Present. Uninstall Complete.");
					return 60001;
				}
			}
			// The uninstaller is run from the installed directory read from dcagentsettings.json,
			// and an empty directory value gives 60014.
			getAgentInstalledDirectory();	
			if(agentInstalledDirectory.equals("")) {
				logger.log(Level.INFO,"Unable to get Agent Installed Directory.");
				logger.log(Level.INFO,"Agent Uninstallation Failed.");
				return 60014;
			}
			logger.log(Level.INFO,"Running Agent Uninstaller");
			commandExecutionStatus = nonWinAccessUtil.giveExecutablePermissionToAgentFile(
					agentInstalledDirectory + "/" + NonWinConstants.LIN_AGENT_UNINSTALLER_FILE);
			if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
			{
				return 60014;	//Failure due to permission or missing content.
			}
			commandExecutionStatus = nonWinAccessUtil.runAgentFile(
					agentInstalledDirectory + "/" + NonWinConstants.LIN_AGENT_UNINSTALLER_FILE, 1);
			if(((Integer)commandExecutionStatus.get("errorCode")).intValue() != 0)
			{
				return 60014;	//Failure due to permission or missing content.
			}
			String uninstallerRunOutput = (String)commandExecutionStatus.get("commandOutput");
			// The literal must match the uninstaller's output exactly as written. Otherwise a root
			// permission message gives 60013 and anything else gives 60014.
			if(uninstallerRunOutput.contains("Agent Uninstalled Succesfully"))
			{
				logger.log(Level.INFO,"Agent Uninstallation Successful.");
			}
			else
			{
				if(uninstallerRunOutput.contains("Root Permission"))
				{
					logger.log(Level.INFO,"Run without root permissions.");
					errorStatus = 60013;
				}
				else
				{
					errorStatus = 60014;
				}
				logger.log(Level.INFO,"Agent Uninstallation Failed.");
			}
		}
		return errorStatus;
	}
	
	/**
	 * Reads linuxagentversion (index 1) from the given settings content through getAgentProperty.
	 */
	public String getAgentVersion(String confFileContent)
	{
		String agentVersion = getAgentProperty(confFileContent, 1);
		return agentVersion;
	}

	/* (non-Javadoc)
	 * @see com.adventnet.sym.server.agent.AgentInstaller#checkAgentInstallCode(int)
	 */
	@Override
	public String checkAgentInstallCode(int agentInstallCode) {
		// AgentUtil's shared remarks are tried first. Only 60016 has a Linux-specific fallback
		// here, so any other unknown code yields null.
		String remarks = AgentUtil.getAgentInstallRemarks(agentInstallCode);
		if(remarks == null)
		{
			switch (agentInstallCode)
			{
			case 60016:
				remarks ="[i18n]dc.som.msg.no_linux_setting_enabled.title[/i18n]";	//No Linux set on Computer-Ops.
				break;
			default:
				break;
			}
		}
		return remarks;
	}

	/* (non-Javadoc)
	 * @see com.adventnet.sym.server.agent.AgentInstaller#getServerAgentVersion()
	 */
	@Override
	public String getServerAgentVersion() {
		// Reads LinAgentVersion from the provider's serverDetailsMap, the same key installAgent
		// passes to the pre-install script.
		return serviceProvider.serverDetailsMap.get("LinAgentVersion");
	}
	
	private String updateDomainAndGetServerInfoPath(String localServerInfoPath,String domainName) {
				// The temp file sits under server-data-temp and is named from
				// System.currentTimeMillis(), so the source serverinfo file itself is never
				// modified.
				String tempServerInfoPath = DCMetaDataUtil.getInstance().getClientDataParentDir()
						+ File.separator + "server-data-temp" + File.separator + System.currentTimeMillis() + ".json";
				try {
					ApiFactory.getFileAccessAPI().copyFile(localServerInfoPath, tempServerInfoPath);

					String tempServerInfoContent = new String(
							ApiFactory.getFileAccessAPI().readFileContentAsArray(tempServerInfoPath));

					String domainNamePattern = "\"property\": \"(.+?)\"".replace("property", "linux_domain");
					String adDomainNamePattern = "\"property\": \"(.+?)\"".replace("property", "linux_ad_domain");

					String origDomainName = nonWinAccessUtil.getPatternMatch(tempServerInfoContent, domainNamePattern);
					String origAdDomainName = nonWinAccessUtil.getPatternMatch(tempServerInfoContent,
							adDomainNamePattern);

					// Domain names are compared ignoring case. On a difference, the capture group
					// in each pattern is replaced by the literal new value; for example, domain
					// SALES gives "linux_domain": "SALES". linux_ad_domain is set to the AD name
					// SoMUtil returns, and equal domains leave the temp file as a plain copy.
					if (!origDomainName.equalsIgnoreCase(domainName)) {

						String adDomainName = SoMUtil.getInstance().getADDomainName(domainName);
						String newDomainNamePattern = domainNamePattern.replace("(.+?)", domainName);
						String newAdDomainNamePattern = adDomainNamePattern.replace("(.+?)", adDomainName);

						tempServerInfoContent = nonWinAccessUtil.replacePatternMatch(tempServerInfoContent, domainNamePattern,
								newDomainNamePattern);
						tempServerInfoContent = nonWinAccessUtil.replacePatternMatch(tempServerInfoContent,
								adDomainNamePattern, newAdDomainNamePattern);

						logger.log(Level.FINE, "Temp File Content ( " + tempServerInfoPath + " ) : "
								+ tempServerInfoContent);

						ApiFactory.getFileAccessAPI().writeFile(tempServerInfoPath, tempServerInfoContent.getBytes());

						logger.log(Level.INFO, "Successfully replaced " + origDomainName + " -> " + domainName
								+ " in ServerInfo");
						logger.log(Level.INFO, "Successfully replaced " + origAdDomainName + " -> " + adDomainName
								+ " in ServerInfo");
					}

				} catch (Exception ex) {
					// Any failure is only logged and the temp path is still returned, so the
					// caller goes on with whatever that file holds.
					logger.log(Level.SEVERE,
							"Failed to Replace the old domain name with the New domain name " + domainName, ex);
				}
		
		return SyMUtil.getCanonicalPath(tempServerInfoPath);
	}
	
	private String getLinuxServerInfopath()
	{
		// A non-null branch ID other than the local office ID selects that branch's file; for
		// example, branch 42 gives <agent dir>/42/42_serverinfo.json. A null ID or the local
		// office ID uses <agent dir>/serverinfo.json.
		Long branchId = serviceProvider.branchOfficeId;
		String localLinuxServerInfoPath = SyMUtil.getCanonicalPath(BranchOfficeUtil.getAgentDir(serviceProvider.customerId));
		
		if(branchId != null && !branchId.equals(BranchOfficeUtil.getLocalOfficeID())){
			localLinuxServerInfoPath = localLinuxServerInfoPath + File.separator + branchId + File.separator + branchId+"_"+"serverinfo.json"; 
		} else {
			logger.log(Level.INFO,"Pushing Local Office Agent, Branch Id obtained is " + branchId);
			localLinuxServerInfoPath = localLinuxServerInfoPath + File.separator + "serverinfo.json";
		}
		return localLinuxServerInfoPath;
	
	}
}
