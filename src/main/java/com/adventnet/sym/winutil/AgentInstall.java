/*
 * Deploys an agent through an Active Directory group policy object named AdvAgentInstall, with
 * every directory and sysvol operation done by WinAccessProvider. installAgent creates the GPO and
 * fills its sysvol folder through copyAgentFilesToGPO, which writes machine and user scripts.ini
 * files and, unless told to change only the scripts, copies the agent files. It then updates the
 * GPO's CSE ids, links the GPO to containers and stores its paths as parameters.
 * modifyInstallAgent either rewrites the scripts of the existing GPO or unlinks, deletes and
 * recreates it; modifyUninstallAgent chooses the containers to pass to AgentUnInstall. Results are
 * the computer details found under each current scope DN; a demo mode skips directory changes but
 * still builds that list.
 */
package com.adventnet.sym.winutil;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

// autoinstalls the Agent
public class AgentInstall {
	private static Logger log = Logger.getLogger(AgentInstall.class.getName());
	/**
	 * Shared instance, created by getInstance on its first call.
	 */
	private static AgentInstall agentInstall = null;

	/**
	 * Passed with script_CSEID to every updateCseIdInGPO call in this class.
	 */
	String DUMMY_GUID = "{00000000-0000-0000-0000-000000000000}";
	String script_CSEID = "{42B5FAAE-6536-11D2-AE5A-0000F87571E3}";
	/**
	 * Base directory for the agent files copied into the GPO, read from productHome\share\agent
	 * and productHome\share\server; the default ".." is resolved against the process working
	 * directory.
	 */
	public String productHome=".." ; 
	private AgentInstall() {}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static AgentInstall getInstance() {
		if(agentInstall == null){
			agentInstall = new AgentInstall();			
		}
		return agentInstall;
	}

	/**
	 * Streams the source file into the destination in 1024-byte chunks until read returns a value
	 * of zero or less.
	 */
	private void copy(String src,String dst) throws IOException {
		InputStream in  = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst); 

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0){
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Uninstalls the agent GPO from the scopes that are no longer
	 * covered by the current scope.
	 * @param currentScope
	 * @param previousScope
	 * @param somScopeHistory
	 * @throws SyMException
	 */
	
	public void modifyUninstallAgent(Vector currentScope, Vector previousScope, Vector somScopeHistory, String domainControllerName) throws SyMException
	{
		log.info("modifyUnInstallAgent called ");
		log.info("CurrentScope : "+currentScope);
		log.info("PreviousScope: "+previousScope);
		log.info("somScopeHistory: "+somScopeHistory);
		log.info("DomainController: "+domainControllerName);

		Vector linkVectorForUninstall = new Vector();
		Vector unlinkVectorForUninstall = new Vector();
		int currentScopeSize = currentScope.size();
		int previousScopeSize = previousScope.size();
		int somScopeHistorySize = somScopeHistory.size();
		// Scopes are compared by case-insensitive substring containment of their DNs. The
		// previous scopes that overlap no current scope are queued for uninstall once for every
		// current scope, in their order, so each can appear more than once; with no current
		// scope, none is queued.
		if(currentScopeSize > 0)
		{
			Vector uncoveredPreviousScope = new Vector();
			for (int j = 0; j < previousScopeSize; j++)
			{
				ValidationInfo previousScopeInfo = (ValidationInfo)previousScope.get(j);
				if(!isCoveredByScope(previousScopeInfo, currentScope))
				{
					uncoveredPreviousScope.add(previousScopeInfo);
				}
			}
			for(int i = 0; i < currentScopeSize; i++)
			{
				linkVectorForUninstall.addAll(uncoveredPreviousScope);
			}
		}

		// Marks for unlinking the history containers nested under a current scope. A history DN
		// must be strictly longer than the current DN and contain it, ignoring case, so the scope
		// itself is never picked. Example: current "OU=Sales,DC=ex" and history
		// "OU=East,OU=Sales,DC=ex" queues the history entry. An entry matching two current scopes
		// is queued twice.
		for(int i = 0; i < currentScopeSize; i++)
		{
			ValidationInfo currentScopeInfo = (ValidationInfo)currentScope.get(i);
			int currentScopeValueSize = currentScopeInfo.vlDN.length();
			for (int j = 0; j < somScopeHistorySize; j++)
			{
				ValidationInfo somScopeHistoryInfo= (ValidationInfo)somScopeHistory.get(j);
				int somScopeHistoryValueSize = somScopeHistoryInfo.vlDN.length();
				if(somScopeHistoryValueSize > currentScopeValueSize )
				{
					if(((somScopeHistoryInfo.vlDN).toLowerCase()).contains((currentScopeInfo.vlDN).toLowerCase()))
					{
						unlinkVectorForUninstall.add(somScopeHistoryInfo);
					}
				}
			}
		}
		// Both queues and the domain controller name are passed unchanged, so AgentUnInstall
		// decides how they are acted on.
		AgentUnInstall.getInstance().modifyUninstallGpo(linkVectorForUninstall,unlinkVectorForUninstall,domainControllerName);
	}

	/**
	 * Reads the current scope through DORelFun. When the CURRENT_SCOPE parameter exists, it runs
	 * the uninstall pass and then a modify without check. Otherwise it runs a modify with check
	 * and no previous scope, targeting the ALTERNATE_DC controller in both cases.
	 */
	public  List modifyInstallAgent(DataObject currentScopeDO)throws SyMException
	{
		Vector currentScope = DORelFun.getInstance().getCurrentScope(currentScopeDO);
		List target = null;
		if (SyMUtil.getSyMParameter("CURRENT_SCOPE")  != null)
		{
			Vector previousScope = null;
			Vector somScopeHistory = null;
			System.out.println(" currentScope" +currentScope );
			System.out.println(" previousScope" +previousScope );
			System.out.println(" somScopeHistory" +somScopeHistory ); 

			modifyUninstallAgent(currentScope, previousScope,somScopeHistory,SyMUtil.getSyMParameter("ALTERNATE_DC"));
			target = modifyInstallAgent(currentScope, previousScope,SyMUtil.getSyMParameter("ALTERNATE_DC"), false);
		}
		else
		{
			target = modifyInstallAgent(currentScope, null,SyMUtil.getSyMParameter("ALTERNATE_DC"), true);
		}
		return target;
	}


	/**
	 * Install the advanced agent. The installation of the advanced agent
	 * may cause error.
	 * This Method is used to add a computer to an existing Domain
	 * or to modify the installation.
	 */
	public List modifyInstallAgent(Vector currentScope, Vector previousScope, String domainControllerName, boolean withCheck) throws SyMException
	{
		// Either refreshes the single existing AdvAgentInstall GPO in place (withCheck) or
		// rebuilds it for the new scope. Returns the recreated GPO's resource list, or else the
		// computers under each current scope DN.
		log.info("modifyInstallAgent called ");
		log.info("CurrentScope : "+currentScope);
		log.info("PreviousScope: "+previousScope);
		log.info("DomainController: "+domainControllerName);
		log.info("WithCheck : "+withCheck);

		List resourceList = null;
		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();

		try
		{
			if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
			{
				// Finding the advagentinstall gpo in the domain
				List gpoList = winAccessProvider.getGPOs("AdvAgentInstall");
				int gpoListSize = gpoList.size();
				String dnPrefix = "LDAP://";
				if( null != domainControllerName)
				{
					dnPrefix = dnPrefix + domainControllerName +"/";
				}
				// more than one gpo present in the domain (which is wrong)
				if(gpoListSize > 1)
				{
					// need to delete all the gpo's which are 'advagentinstall' only one should be present.
					for(int i=0;i<gpoListSize;i++)
					{
						List gpo = (List)gpoList.get(i);
						try
						{
							// A failed delete is logged and the loop goes on, so the remaining
							// duplicates are still attempted.
							winAccessProvider.deleteGPO(dnPrefix+(String)gpo.get(1));
						}
						catch (SyMException exc)
						{
							log.warning("Got Exception while deleting 'advagentinstall' GPO which is more than one: "+gpo.get(1)+":"+exc);
						}
					}
				}
				// gpoListSize is not updated after the deletions above, so both the duplicate case
				// and the no-GPO case fall to the else branch and install afresh.
				if(1 == gpoListSize)
				{
					List gpo = (List)gpoList.get(0);
					// With check, only the scripts.ini files are rewritten, with user logon info
					// enabled, and the CSE ids are refreshed. The links stay as they are, and
					// resourceList stays null so it is computed below.
					if(true == withCheck)
					{
						setCredential();
						String configDir = (String) gpo.get(0);
						copyAgentFilesToGPO(currentScope, configDir, true, true, true);
						winAccessProvider.updateCseIdInGPO(dnPrefix+(String)gpo.get(1), true, script_CSEID, DUMMY_GUID, true);
						winAccessProvider.updateCseIdInGPO(dnPrefix+(String)gpo.get(1), false, script_CSEID, DUMMY_GUID, true);
					}
					else
					{
						// Without check, the GPO is first unlinked from the previous scope
						// containers and then deleted. A failed delete still lets the fresh
						// install proceed.
						winAccessProvider.unlinkGpoFromContainer(dnPrefix+(String)gpo.get(1),previousScope,domainControllerName);
						try
						{
							winAccessProvider.deleteGPO(dnPrefix+(String)gpo.get(1));
						}
						catch (SyMException exc)
						{
							log.warning("Got Exception while deleting GPO: "+gpo.get(1)+":"+exc);
						}
						// Recreate the GPO from scratch after unlinking and deleting the old one
						resourceList = installAgent(currentScope, false,domainControllerName,withCheck,false);
					}
				}
				else // No single GPO left in the domain, so install the agent afresh
				{
					resourceList = installAgent(currentScope, false,domainControllerName,withCheck,false);
				}

			}
			else
			{
				log.info("Modify Install Agent canceled : DEMO MODE ");
			}
			// resourceList is still null in demo mode and after the in-place refresh. It is then
			// built from the computers found under each current scope DN.
			if(null == resourceList)
			{
				resourceList = new ArrayList();
				int currentScopeSize = currentScope.size();
				for(int i=0;i<currentScopeSize;i++)
				{
					List targetComputers = winAccessProvider.getComputerDetails(((ValidationInfo)currentScope.get(i)).vlDN, null);
					resourceList.addAll(targetComputers);
				}
			}
		}
		catch(SyMException ex)
		{
			// SyMExceptions propagate unchanged; any other exception is wrapped with code 1002.
			log.warning("Exception in modifyInstallAgent: " + ex);
			throw ex;
		}
		catch(Exception ex)
		{
			log.warning("Exception in modifyInstallAgent: "+ ex);
			throw new SyMException(1002, ex);
		}
		log.info("modifyInstallAgent Ended");

		return resourceList;
	}
	
	/**
	 * Install the advanced agent freshly, cleaning up existing agent GPOs first.
	 * Uses the default domain scope when no current scope is configured.
	 */
	public List installAgent(DataObject currentScopeDO) throws SyMException
	{
		// Uses the check mode when the CURRENT_SCOPE parameter is absent. It always cleans up old
		// GPOs first and enables the user-logon cleanup scheduler.
		Vector currentScope = DORelFun.getInstance().getCurrentScope(currentScopeDO);
		boolean withCheck = false;
		if (null == SyMUtil.getSyMParameter("CURRENT_SCOPE"))
			withCheck = true;
		return installAgent(currentScope, true, SyMUtil.getSyMParameter("ALTERNATE_DC"), withCheck,true);
	}

	/**
	 * Install the advanced agent. The installation of the advanced agent
	 * may cause error due to CSE id, GPO id problems in sysvol , crash while
	 * writing the registry value.
	 * This Method is used to install the agent freshly with ValidationInfo
	 * Vector as input, optionally cleaning up existing agent GPOs first.
	 */
	public List installAgent(Vector currentScope, boolean bCleanGPO,String domainControllerName, boolean withCheck,boolean initiateUserLogonTracking) throws SyMException
	{
		// Steps run in order: credentials, optional cleanup, GPO creation, file writing, CSE id
		// updates, linking, optional scheduler enable and parameter storage. Any failure after
		// creation deletes the new GPO in the catch blocks.
		log.info("installAgent called");
		log.info("CurrentScope : "+currentScope);
		log.info("bCleanGPO: "+bCleanGPO);
		log.info("DomainController: "+domainControllerName);
		log.info("WithCheck : "+withCheck);

		List resourceList = new ArrayList();
		List gpoInfo = null;
		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();

		try{
			if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
			{
				setCredential();
				// Do the cleanup
				if(bCleanGPO)
				{
					gpoCleanup(domainControllerName);
				}
				// The returned list holds the DS path at index 0 and the sysvol folder at index 1.
				// gpoInfo is assigned only on success, so an earlier failure leaves nothing to
				// roll back.
				gpoInfo = winAccessProvider.createGPO("AdvAgentInstall",2,domainControllerName);
				String gpoDsPath = new String((String)gpoInfo.get(0));
				String configDir = new String((String)gpoInfo.get(1));
				String modiGpoDsPath = null;
				if(domainControllerName == null)
				{
					modiGpoDsPath = gpoDsPath;
				}
				else
				{
					// With a controller name the DS path is rewritten to address that server. The
					// unmodified path is still the one stored and used for rollback.
					modiGpoDsPath = insertServerNameWithGpoLdapPath(gpoDsPath,domainControllerName);
				}
				boolean isUserLogonEnabled = true;
				// User logon info is enabled on every fresh install, and changeOnlyScript false
				// makes the agent files copy too.
				copyAgentFilesToGPO(currentScope, configDir,withCheck,false,isUserLogonEnabled);
				winAccessProvider.updateCseIdInGPO(modiGpoDsPath,true,script_CSEID,DUMMY_GUID,true);
				winAccessProvider.updateCseIdInGPO(modiGpoDsPath,false,script_CSEID,DUMMY_GUID,true);
				//linking to default scope
				if (withCheck)
				{
					// Check mode links the GPO to the first domain returned by getDomains, as a
					// single non-excluded entry of vlType 1 named from its "name" property.
					// Otherwise the GPO is linked to each current scope entry.
					List domain = winAccessProvider.getDomains(null, false);
					Vector vlVector = new Vector();
					ValidationInfo vlInfo = new ValidationInfo();
					vlInfo.vlType = 1;
					vlInfo.vlValue = (String)((Properties)domain.get(0)).get("name");
					vlInfo.exclude = false;
					vlVector.add(vlInfo);
					winAccessProvider.linkGpoToContainer(modiGpoDsPath, vlVector, true, domainControllerName);
				}
				else
				{
					winAccessProvider.linkGpoToContainer(modiGpoDsPath, currentScope, true,domainControllerName);
				}
				if(initiateUserLogonTracking)
				{
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "ULHCleanScheduler");
				}
				// These parameters record the new GPO's DS path and sysvol folder.
				SyMUtil.updateSyMParameter("agent_dspath", gpoDsPath);
				SyMUtil.updateSyMParameter("agent_sysvolpath", configDir);
			}
			else
			{
				log.info("Install GPO canceled : DEMO MODE ");
			}

			// Finally we will compute resourceList( all TargetOU's computers)
			int currentScopeSize = currentScope.size();
			for(int i=0;i<currentScopeSize;i++)
			{
				List targetComputers = winAccessProvider.getComputerDetails(((ValidationInfo)currentScope.get(i)).vlDN, null);
				resourceList.addAll(targetComputers);
			}

		}
		catch(SyMException ex)
		{
			log.warning("Exception in installAgent: "+ ex);
			if(null != gpoInfo)
			{
				// Deletes the half-built GPO by the path createGPO returned before the exception
				// is rethrown or wrapped.
				winAccessProvider.deleteGPO((String)gpoInfo.get(0));
			}
			throw ex;
		}
		catch(Exception ex)
		{
			log.warning("Exception in installAgent: "+ ex);
			if(null != gpoInfo)
			{
				winAccessProvider.deleteGPO((String)gpoInfo.get(0));
			}
			throw new SyMException(1002, ex);
		}
		log.info("installGpo Ended");
		return resourceList;
	}

	/**
	 * Sets the stored domain credentials on the WinAccessProvider
	 * @throws com.me.devicemanagement.framework.server.exception.SyMException
	 */
	private void setCredential() throws SyMException
	{
		// Credentials are set only when domainUserName is stored. The stored password goes through
		// Encoder.convertFromBase before setPermission; without a user name the provider's state
		// is left as is.
		log.info("setCredential Called");
		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();
		try{
			String userName = SyMUtil.getSyMParameter("domainUserName");
			if (userName != null) {
				String password = Encoder.convertFromBase(SyMUtil.getSyMParameter("domainPassword"));;
				winAccessProvider.setPermission(userName,password);
			}
		}
		catch(Exception ex)
		{
			log.warning("Exception while setting Credential "+ex);			
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		log.info("setCredential Ended");
	}

	/**
	 * This is to do cleanup
	 * @throws com.me.devicemanagement.framework.server.exception.SyMException
	 */
	private void gpoCleanup(String domainControllerName) throws SyMException
	{
		// Deletes each GPO returned for "AdvAgent" whose entry has a DN at index 1, addressing the
		// given controller when one is named. Unlike the duplicate deletion in modifyInstallAgent,
		// the first failed delete stops the loop and is rethrown.
		log.info("gpoCleanup Called");
		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();
		try{
			// GPO Cleanup
			List gpoList = winAccessProvider.getGPOs("AdvAgent");			
			int gpoListSize = gpoList.size();
			for (int temp = 0; temp < gpoListSize; temp++)
			{
				List tempList = (List)gpoList.get(temp);
				if (tempList.size() > 1)
				{
					log.info("Deleting gpo DN:" + tempList.get(1) + " gPCFileSysPath:" + tempList.get(0));
					if(domainControllerName == null)
					{
						winAccessProvider.deleteGPO("LDAP://"+ tempList.get(1));
					}
					else
					{
						winAccessProvider.deleteGPO("LDAP://"+domainControllerName+"/"+ tempList.get(1));
					}
				}
			}
		}
		catch(SyMException ex){
			log.warning("GPO CleanUP Failed "+ex);			
			throw ex;
		}
		catch(Exception e) {
			log.warning("GPO CleanUP Failed "+e);
			throw new SyMException(1002, e.getMessage(), e.fillInStackTrace());
		}
		log.info("gpoCleanup Ended");
	}

	/**
	 * Two DNs overlap when either contains the other, ignoring case, so a parent, a child or the
	 * same container all count. Example: "ou=a,dc=x" covers "ou=b,ou=a,dc=x". An empty scope
	 * returns false.
	 */
	private boolean isCoveredByScope(ValidationInfo scopeInfo, Vector scope)
	{
		String scopeDN = (scopeInfo.vlDN).toLowerCase();
		for(int i = 0; i < scope.size(); i++)
		{
			String otherDN = (((ValidationInfo)scope.get(i)).vlDN).toLowerCase();
			if(otherDN.contains(scopeDN) || scopeDN.contains(otherDN))
			{
				return true;
			}
		}
		return false;
	}

	private String  insertServerNameWithGpoLdapPath(String gpoLdapPath,String serverName)
	{
		if( null == serverName) return gpoLdapPath;
		return ("LDAP://"+serverName+gpoLdapPath.substring(6));
	}

	private void copyAgentFilesToGPO(Vector currentScope, String configDir,boolean withCheck,boolean changeOnlyScript, boolean withUserLogonInfo) throws SyMException
	{

		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();
		// The text between the first '{' and the first '}' of configDir names the work folder.
		// Example: "...\Policies\{AB12}" gives server.home\work\AB12. Without both braces in that
		// order, substring throws.
		int firstBrace = configDir.indexOf('{');
		int secondBrace = configDir.indexOf('}');
		String subName = configDir.substring(firstBrace+1,secondBrace);
		String tempPath = (new File(System.getProperty("server.home")+"\\work\\"+subName).getAbsolutePath());
		try
		{
			String localHostName = InetAddress.getLocalHost().getHostName();
			int webServerPort = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
			String domainName = WinAccessProvider.getWinAccessAPI().getCurrentDomainName();
			// Qualifies the host name with the current domain name, e.g. host "srv" in domain
			// "ex.com" gives "srv.ex.com".
			if(localHostName != null)
			{
				localHostName = localHostName+"."+domainName;
			}
			StringBuffer startupBuff = new StringBuffer();
			StringBuffer logonBuff = new StringBuffer();

			// The machine file gets only a [Startup] section; the user file gets [Logon] and
			// [Logoff] sections in the scripts.ini format.
			startupBuff.append("\r\n");
			startupBuff.append("[Startup]\r\n");
			startupBuff.append("0CmdLine=SyMAgent.vbs\r\n");

			logonBuff.append("\r\n");
			logonBuff.append("[Logon]\r\n");
			logonBuff.append("0CmdLine=SyMLogonAgent.vbs\r\n");
			logonBuff.append("1CmdLine="+configDir+"\\User\\scripts\\UserLogonInfo.vbs\r\n");

			StringBuffer userLogonParam = new StringBuffer();
			StringBuffer userLogoffParam = new StringBuffer();
			String logonInfo = null;
			if(withUserLogonInfo)
			{
				logonInfo = "enabled";
			}
			else
			{
				logonInfo = "disabled";
			}

			// With check, each parameter line ends with the scope count, " 0", then every scope DN
			// preceded by a space. Example: two scopes give "... 8020 2 0 OU=A,DC=x OU=B,DC=x".
			// The same DN list also ends the startup and logon lines.
			if(withCheck)
			{
				StringBuffer scopeDN = new StringBuffer();
				int currentScopeSize = currentScope.size();
				for(int j=0;j<currentScopeSize;j++)
				{
					ValidationInfo temp = (ValidationInfo)currentScope.get(j);
					scopeDN.append(" "+temp.vlDN);
				}
				scopeDN.append("\r\n");
				startupBuff.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+currentScopeSize+" 0");
				logonBuff.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+currentScopeSize+" 0");
				userLogonParam.append("1Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+logonInfo+" logon "+currentScopeSize+" 0");
				userLogonParam.append(scopeDN);
				userLogoffParam.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+logonInfo+" logoff "+currentScopeSize+" 0");
				userLogoffParam.append(scopeDN);
				startupBuff.append(scopeDN);
				logonBuff.append(scopeDN);
			}
			else
			{
				// Without check, the lines carry only the folder, host and port, plus the logon
				// state and the logon or logoff word for the user-logon script.
				userLogonParam.append("1Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+logonInfo+" logon\r\n");
				userLogoffParam.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+" "+logonInfo+" logoff\r\n");				
				startupBuff.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+"\r\n");
				logonBuff.append("0Parameters="+configDir+" "+localHostName+" "+webServerPort+"\r\n");
			}

			// The user file ends with the second logon command's parameters, then a [Logoff]
			// section that runs the same UserLogonInfo.vbs with the logoff arguments.
			logonBuff.append(userLogonParam);
			logonBuff.append("[Logoff]\r\n");
			logonBuff.append("0CmdLine="+configDir+"\\User\\scripts\\UserLogonInfo.vbs\r\n");
			logonBuff.append(userLogoffParam);

			// One temp folder is reused. The machine file is written, copied to Machine\scripts
			// and deleted, then the folder is recreated for the user file.
			File tempFile = new File(tempPath);
			tempFile.mkdir();
			BufferedWriter startupOut = new BufferedWriter(new FileWriter(tempPath + "\\scripts.ini"));
			startupOut.write(startupBuff.toString());
			startupOut.close();
			winAccessProvider.copyFile(tempPath + "\\scripts.ini",
					configDir + "\\Machine\\scripts\\scripts.ini", false);
			(new File(tempPath + "\\scripts.ini")).delete();
			tempFile.delete();
			tempFile.mkdir();
			BufferedWriter logonOut = new BufferedWriter(new FileWriter(tempPath + "\\scripts.ini"));
			logonOut.write(logonBuff.toString());
			logonOut.close();
			winAccessProvider.copyFile(tempPath + "\\scripts.ini",
					configDir + "\\User\\scripts\\scripts.ini", false);

			(new File(tempPath + "\\scripts.ini")).delete();
			tempFile.delete();

			// Only full installs copy the startup and logon scripts, Version.ini, both DLLs and
			// the whole share\server folder into the GPO.
			if(false == changeOnlyScript)
			{
				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\SyMAgent.vbs").getAbsolutePath()), configDir + "\\Machine\\scripts\\Startup\\SyMAgent.vbs", false);

				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\SyMLogonAgent.vbs").getAbsolutePath()), configDir + "\\User\\scripts\\Logon\\SyMLogonAgent.vbs", false);
				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\Version.ini").getAbsolutePath()), configDir + "\\Version.ini", false);
				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\UserLogonInfo.vbs").getAbsolutePath()), configDir + "\\User\\scripts\\UserLogonInfo.vbs", false);
				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\libxml2.dll").getAbsolutePath()), configDir + "\\libxml2.dll", false);
				winAccessProvider.copyFile((new File(productHome+"\\share\\agent\\zlibwapi.dll").getAbsolutePath()), configDir + "\\zlibwapi.dll", false);
				winAccessProvider.copyFolder((new File(productHome + "\\share\\server").getAbsolutePath()), configDir + "\\server");
			}
		}
		catch(SyMException ex)
		{
			// SyMExceptions propagate unchanged; IO and other failures are wrapped with code 1002.
			log.warning("Exception while copying file: " + ex);
			throw ex;
		}
		catch(IOException ex)
		{
			log.warning("Exception while copying file: " + ex);
			throw new SyMException(1002,ex);
		}
		catch(Exception ex)
		{
			log.warning("Exception in installGpo: " + ex);
			throw new SyMException(1002, ex);
		}
	}

	/**
	 * Rewrites only the scripts.ini files of the first AdvAgentInstall GPO found, with user logon
	 * info set from bEnable. It then refreshes its CSE ids through the ALTERNATE_DC controller
	 * when one is set. Finally it enables or disables the ULHCleanScheduler to match.
	 */
	public void modifyUserLogonAgent(boolean bEnable) throws SyMException{
		WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();
		try
		{
			// No scope is loaded, so the scope count and DN list come from a null vector passed
			// straight to copyAgentFilesToGPO.
			Vector currentScope = null;
				boolean withCheck = false;
				String domainControllerName = SyMUtil.getSyMParameter("ALTERNATE_DC");
				if (null == SyMUtil.getSyMParameter("CURRENT_SCOPE"))
					withCheck = true;
				// Finding the advagentinstall gpo in the domain
				List gpoList = winAccessProvider.getGPOs("AdvAgentInstall");
				// With no matching GPO the files are untouched, but the scheduler state below is
				// still set.
				if(gpoList.size() > 0)
				{
					List gpo = (List)gpoList.get(0);
					String configDir = (String) gpo.get(0);
					copyAgentFilesToGPO(currentScope, configDir,withCheck,true,bEnable);
					if(domainControllerName == null)
					{
						winAccessProvider.updateCseIdInGPO("LDAP://"+(String)gpo.get(1),true,script_CSEID,DUMMY_GUID,true);		
						winAccessProvider.updateCseIdInGPO("LDAP://"+(String)gpo.get(1),false,script_CSEID,DUMMY_GUID,true);	
					}	
					else
					{
						winAccessProvider.updateCseIdInGPO("LDAP://"+domainControllerName+"/"+(String)gpo.get(1),true,script_CSEID,DUMMY_GUID,true);
						winAccessProvider.updateCseIdInGPO("LDAP://"+domainControllerName+"/"+(String)gpo.get(1),false,script_CSEID,DUMMY_GUID,true);			
					}
				}
				Properties schedulerProp = new Properties();
				schedulerProp.setProperty("workEngineId", "DesktopCentral");
				schedulerProp.setProperty("workflowName", "ULHCleanTemplate");
				schedulerProp.setProperty("schedulerName", "ULHCleanScheduler");
				if(bEnable)
				{
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "ULHCleanScheduler");
				}
				else
				{
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "ULHCleanScheduler");
				}

		}
		catch(SyMException ex){
			log.warning("Exception while modifing UserLogonAgent: " + ex);
			throw ex;
		}
		catch(Exception ex){
			log.warning("Exception in modifyUserLogonAgent: " + ex);
			throw new SyMException(1002, ex);
		}
	}
}
