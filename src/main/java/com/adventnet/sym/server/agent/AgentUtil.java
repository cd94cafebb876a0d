/*
 * Keeps the agent installer packages in step with the server's connection details, and tracks
 * machines whose agent install failed so the install can be retried. modifyMSIProperties compares
 * the live DCServerInfo values with the single DCAgentMSIInfo row, which holds the values last
 * baked into the installer. On a difference it marks branch ds-info XMLs not-ready, rebuilds the
 * LAN agent and the branch agents, and records the new values; agent settings and metadata are
 * refreshed on every call. The regenerateAgents variants either do an unconditional rebuild in the
 * calling thread or hand it to a scheduler task. A second group keeps AgentRetryExtn or
 * DSRetryResource in sync with the machines that getInstallationFailedMachines returns, expires
 * entries after a configured number of days, and sets static mail flags on AgentDistributor and
 * DSInstallManager.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.DSInstallManager;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.adventnet.sym.winutil.ValidationInfo;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AgentUtil 
	{
		/**
		 * Two loggers are in use: agentinstallerlogger for general installer work and
		 * mstCreationLogger for the steps and decisions of installer regeneration, including why a
		 * rebuild was judged necessary.
		 */
		private static Logger agentinstallerlogger = Logger.getLogger("AgentInstallerLogger");
		/**
		 * Branch office name for the server's own site. updateLocalAgentVersion matches it
		 * exactly, regenerateDSServerINFOXML skips any branch whose name merely contains it, and
		 * the LAN rebuild and local office XML use it as the office name.
		 */
		public static final String LOCAL_OFFICE = "Local Office";
		public static final String DOWLOAD_COMPONENT_ID = "1";
		public static final String ENABLE_RESUME_DOWNLOAD = "1";
		public static final String DISABLE_RESUME_DOWNLOAD = "0";
		private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
		/**
		 * Milliseconds in one day: 1000*60*60*24 = 86,400,000, which fits in int before widening
		 * to long. updateRetryExpiryRemarks divides an elapsed millisecond span by it, truncating,
		 * to count whole days.
		 */
		public static final long MSPERDAY = (1000*60*60*24);
		
		/**
		 * Creates a per-drive copy of the configuration template only once. If the destination
		 * already exists, it returns without reading the template, so a later template change is
		 * not picked up for that drive. Streams are closed in finally, input first, and the catch
		 * only rethrows, so any I/O failure reaches the caller unchanged.
		 */
		public void generateHttpConfFile(String installationDir, String systemDrive) throws Exception 
			{
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				
				try 
					{
						String srcConfFile = installationDir+"\\share\\server\\conf\\httpd.conf";
						// The destination name ends with the drive letter alone, so a systemDrive
						// of "D:" gives the suffix ".D". systemDrive must be non-empty, or
						// charAt(0) throws.
						String destConfFile = installationDir+"\\work\\httpd.conf."+systemDrive.charAt(0);
						String findString = "#workingDirectory#";
						// In the Java source the four backslashes are two characters. replaceAll
						// reads a backslash in the replacement as an escape, so each placeholder
						// becomes the drive letter, a colon, one backslash and the folder name.
						String replaceString = systemDrive.charAt(0)+":\\\\"+"DesktopCentral";
						File actConfFile = new File(destConfFile);
						if(actConfFile.exists())
							{
								return;
							}
						
						bis = new BufferedInputStream(new DataInputStream(new FileInputStream(srcConfFile)));	
						bos = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(destConfFile)));
						
						// The whole template is read in one call sized by available(), and the
						// bytes are decoded and re-encoded with the platform default charset. If
						// read returns -1 nothing is written, yet the destination already exists,
						// so later calls return early.
						int size = bis.available();
						byte[] data = new byte[size];
						
						if(bis.read(data,0,size) != -1)
							{
							String str = new String(data);
							str = str.replaceAll(findString,replaceString);
							data = str.getBytes();
							bos.write(data);
							}
						bos.flush();
					} 
				catch (Exception e) 
					{
						throw e;
					} 
				finally
					{
						if(bis != null)
							{
								bis.close();
							}
						if(bos != null)
							{
								bos.close();
							}
					}
			}
			
		/**
		 * Reads AGENT_VERSION from the first DCServerInfo row. It returns null when that result is
		 * empty or when reading fails, and a failure is only logged, so callers must handle null.
		 */
		public static String getAgentVersion() 
			{
				String agentVersion = null ;
				try 
					{
						DataObject dataObject = SyMUtil.getDCServerInfoDO();
						if(!dataObject.isEmpty()) {
							agentVersion = ( String ) dataObject.getFirstValue("DCServerInfo","AGENT_VERSION");
						}
					} 
				catch(DataAccessException exp) 
					{
						agentinstallerlogger.log(Level.SEVERE,"DataAccessException occured while getting the agent version ...",exp);
					}
				catch(Exception exp)
					{
						agentinstallerlogger.log(Level.SEVERE,"Exception occured while getting the agent version ...",exp);
					}
				return agentVersion;
			}
			
		/**
		 * Builds the validation scope from the CURRENT_SCOPE and CURRENT_SCOPE_TYPE parameters.
		 * With no stored scope it walks the domain list; every pass writes the same three fields,
		 * so the result holds the last domain's name with type 1. With an empty domain list the
		 * returned object's fields are left unset here. On an early exception null may be
		 * returned.
		 */
		private ValidationInfo getCurrentAgentValidationInfo()
			{
				String currentScope = null;
				String scopeType = null;
				ValidationInfo vlInfo = null;
				try
					{
						currentScope = SyMUtil.getSyMParameter("CURRENT_SCOPE");
						scopeType = SyMUtil.getSyMParameter("CURRENT_SCOPE_TYPE");
						vlInfo = new ValidationInfo();
						if(currentScope == null)
							{
								List domain = WinAccessProvider.getInstance().getDomains(null,false);
								int domainListSize = domain.size();
								for(int temp = 0 ;temp < domainListSize ;temp++)
									{
										Properties prop = new Properties();
										prop = (Properties)domain.get(temp);
										vlInfo.vlType = 1;
										vlInfo.vlValue = (String)prop.get("name");
										vlInfo.exclude = false;
									}
							}
						else
							{
								// Integer.valueOf throws NumberFormatException when
								// CURRENT_SCOPE_TYPE is missing or not numeric. The catch below
								// then logs a warning, and the object is returned without a type
								// or value set.
								vlInfo.vlType = Integer.valueOf(scopeType);
								vlInfo.vlValue = currentScope;
								vlInfo.exclude = false;
							}	
					}
				catch(Exception excep)
					{
						agentinstallerlogger.log(Level.WARNING,"Exception occured while retrieving the agent validationinfo object",excep);
					}
				return vlInfo;
			}
		
		/**
		 * Shortens an OS caption for display. Null becomes "--". A caption starting with the
		 * vendor word and a space loses everything up to that first space and is trimmed. A server
		 * 2003 caption carrying trademark marks is rebuilt from the text after its first comma.
		 * Any other caption is returned unchanged.
		 */
		public String getOperatingSystem(String operatingSystem)
			{
				if(operatingSystem != null)
					{
						if(operatingSystem.startsWith("Microsoft "))
							{
								int index = operatingSystem.indexOf(" ");
								operatingSystem = operatingSystem.substring(index,operatingSystem.length()).trim();
							}
						else if(operatingSystem.startsWith("Microsoft(R) Windows(R) Server 2003"))
							{
								// For a caption with ", Enterprise Edition" after the 2003 name,
								// index points at the comma, so the result is "Windows Server
								// 2003, Enterprise Edition" with the comma kept. Without a comma
								// only the small-business wording is normalised; other captions
								// pass through as given.
								int index = operatingSystem.indexOf(",");
								if(index != -1)
									{
										operatingSystem = "Windows Server 2003"+ operatingSystem.substring(index,operatingSystem.length()).trim();
									}
								else
									{
										if(operatingSystem.indexOf("2003 for Small Business Server") != -1)
											{
												operatingSystem = "Windows Server 2003 for Small Business Server";
											}
									}
							}
					}
				else
					{
						operatingSystem = "--";
					}
				return operatingSystem;
			}
			
		/**
		 * Formats a service pack label against an OS name already shortened by getOperatingSystem.
		 * An empty pack becomes "Gold", then the label is prefixed with its OS family. A null
		 * pack, or an OS name outside the three handled families, gives "--".
		 */
		public String getServicePack(String servicePack, String os_name)
			{
				if(servicePack != null)
					{
						if(servicePack.equalsIgnoreCase(""))
							{
								servicePack = "Gold";
							}
						if(os_name != null &&os_name.equalsIgnoreCase("Windows XP Professional"))
							{
								servicePack = "Windows XP "+servicePack.trim();
								// For the XP family only, text after the first comma is dropped:
								// "Service Pack 3, v.5512" becomes "Windows XP Service Pack 3".
								// The 2000 and 2003 families keep the full pack text.
								String tempArray[] = servicePack.split(",");
								servicePack = tempArray[0].trim();
							}
						else
							{
								if(os_name != null && os_name.startsWith("Windows 2000"))
									{
										servicePack = "Windows 2000 "+servicePack.trim();
									}
								else
									{
										if(os_name != null &&os_name.startsWith("Windows Server 2003"))
											{
												servicePack = "Windows Server 2003 "+servicePack.trim();
											}
										else
											{
												servicePack = "--";
											}
									}
							}
					}
				else
					{
						servicePack = "--";
					}
				return servicePack;
			}
			
		/**
		 * Startup check that rebuilds agent installers only when a value baked into them is stale.
		 * It reads the live server values, compares them with the DCAgentMSIInfo row, and only on
		 * a difference regenerates the LAN and branch agents. The second try block runs even when
		 * no change was needed or the first block failed, so agent settings XMLs and metadata are
		 * refreshed on every call.
		 */
		public void modifyMSIProperties()	
			{
				agentinstallerlogger.log(Level.INFO,"***********modifyMSIProperties called ************");
				boolean changeNeeded = false;
				boolean isMSP = false;
				isMSP = CustomerInfoUtil.getInstance().isMSP();
				try
					{
						agentinstallerlogger.log(Level.INFO,"***********modifyMSIProperties Thread Started called ************");
						String serverName = null;
						int serverPort = -1;
						String agentVersion = null;
						String dsAgentVersion = null;
						String serverFQDN = null, serverIP = null;
						String macagentVersion = null;
						String linuxagentVersion = null;
						
						agentinstallerlogger.log(Level.FINEST,"***********DCServerInfo************");
						// If getDCServerInfo returns null, every live value keeps its initial null
						// or -1, which makes each comparison below false. Only a missing
						// DCAgentMSIInfo row or a master agent version difference can then trigger
						// regeneration.
						final Properties serverInfo = SyMUtil.getDCServerInfo();
						agentinstallerlogger.log(Level.INFO,"***********DCServerInfo************   serverInfo "+serverInfo);
						if(serverInfo != null)
							{
								agentinstallerlogger.log(Level.FINEST,"***********DCServerInfo************");
								serverName = (String) serverInfo.get("SERVER_MAC_NAME");
								serverPort = (Integer) serverInfo.get("SERVER_PORT");
								agentVersion = (String)serverInfo.get("AGENT_VERSION");
								macagentVersion = (String)serverInfo.get("MAC_AGENT_VERSION");
								linuxagentVersion = (String)serverInfo.get("LINUX_AGENT_VERSION");
								serverFQDN = (String) serverInfo.get("SERVER_FQDN");
								serverIP = (String) serverInfo.get("SERVER_MAC_IPADDR");
								agentinstallerlogger.log(Level.INFO, "serverName : {0} portNumber : {1} agentVersion : {2} serverIP : {3} serverFQDN : {4} macAgentVersion : {5}",new Object[]{serverName,serverPort,agentVersion,serverIP,serverFQDN,macagentVersion});
								agentinstallerlogger.log(Level.FINEST,"***********DCServerInfo************");
							}
							
							
						// A null result means no installer values have been recorded yet, which
						// forces regeneration. getDCAgentMSIInfo fails on null columns rather than
						// returning them, so the SERVER_PORT unboxing below does not meet a null.
						Properties agentInfo = this.getDCAgentMSIInfo();
						agentinstallerlogger.log(Level.INFO,"***********DCAgentMSIInfo************ agentInfo "+agentInfo);
						boolean versionChanged = Boolean.FALSE;
						if(agentInfo != null)
							{
								agentinstallerlogger.log(Level.FINEST,"***********DCAgentMSIInfo************");
								String msiServerName = (String) agentInfo.get("SERVER_NAME");
								int msiServerPort = (Integer) agentInfo.get("SERVER_PORT");
								String msiAgentVersion = (String)agentInfo.get("AGENT_VERSION");
								String msimacAgentVersion = (String)agentInfo.get("MAC_AGENT_VERSION");
								String msilinuxAgentVersion = (String)agentInfo.get("LINUX_AGENT_VERSION");
								String msiServerFQDN = (String) agentInfo.get("SERVER_FQDN");
								String msiServerIP = (String) agentInfo.get("SERVER_IPADDR");
								agentinstallerlogger.log(Level.INFO, "serverName : {0} portNumber : {1} agentVersion : {2} serverFQDN : {3} serverIP : {4} macAgentVersion : {5}",new Object[]{msiServerName,msiServerPort,msiAgentVersion,msiServerFQDN,msiServerIP,msimacAgentVersion});
								agentinstallerlogger.log(Level.FINEST,"***********DCAgentMSIInfo************");
								// Only the first differing field is acted on. The checks are
								// chained, so a name or port difference sets changeNeeded without
								// versionChanged even when a version also differs. Each live value
								// is compared only when known: non-null, or not -1 for the port.
								// Example: stored port 8020 and live port 8383 trigger a rebuild
								// with versionChanged false.
								if((serverName != null && !serverName.equals(msiServerName)) )
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  !serverName.equals(msiServerName) ");
										changeNeeded = true;
									}
								else if((serverPort != -1 && serverPort != msiServerPort) )
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  serverPort != msiServerPort ");
										changeNeeded = true;
									}
								else if(agentVersion != null && !agentVersion.equals(msiAgentVersion))
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  !agentVersion.equals(msiAgentVersion) ");
										changeNeeded = true;
										// versionChanged is set only in the three agent version
										// branches (Windows, mac and linux). It later decides
										// whether AGENT_VERSION_UPDATED_ON is stamped.
										versionChanged = Boolean.TRUE;
									}
								else if(macagentVersion != null && !macagentVersion.equals(msimacAgentVersion))
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  !macagentVersion.equals(msimacAgentVersion) ");
										changeNeeded = true;
										versionChanged = Boolean.TRUE;
									}
								else if(linuxagentVersion != null && !linuxagentVersion.equals(msilinuxAgentVersion))
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  !linuxagentVersion.equals(msilinuxAgentVersion) ");
										changeNeeded = true;
										versionChanged = Boolean.TRUE;
									}
								else if(serverFQDN != null && !serverFQDN.equals(msiServerFQDN))
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  !serverFQDN.equals(msiServerFQDN) ");
										changeNeeded = true;
									}
								else if(serverIP != null && !serverIP.equals(msiServerIP))
									{
										mstCreationLogger.log(Level.INFO," MSI changeNeeded due to   !serverIP.equals(msiServerIP) ");
										changeNeeded = true;
									}
							}
						else
							{
								mstCreationLogger.log(Level.INFO," MSI changeNeeded due to  agentInfo is null ");
								changeNeeded = true;
							}
						
						// The build's master agent version is compared with the stored one only
						// when nothing else changed; an empty MasterAgentVersionInfo table or a
						// build without a master agent version leaves changeNeeded false.
						if(!changeNeeded)
							{
								String masteragentVersion = SyMUtil.getProductProperty("distributionserversion");
								DataObject maversionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo",(Criteria)null);
								if(!maversionDO.isEmpty())
									{
										Row maversionRow = maversionDO.getRow("MasterAgentVersionInfo");
										String masteragentOldVersion = (String) maversionRow.get("VERSION");
										if(masteragentVersion != null && !masteragentVersion.equalsIgnoreCase(masteragentOldVersion))
											{
												mstCreationLogger.log(Level.INFO," MSI changeNeeded due to !masteragentVersion.equalsIgnoreCase(masteragentOldVersion) ");
												changeNeeded = true;
											}
									}
							}
						agentinstallerlogger.log(Level.INFO,"***********DCAgentMSIInfo IS Change Need : "+changeNeeded);
						if(changeNeeded)
							{
								mstCreationLogger.log(Level.INFO, " ================ Start of Renerate All ds-data.xml with not-ready state ====================== ");
								// Passing null selects every BranchOfficeDetails row. Each
								// non-local branch's ds-info XML is therefore rewritten with
								// MSIPROPERTIES not-ready before any package is rebuilt. The local
								// office is skipped here; it gets its own ready or not-ready XML
								// from the LAN rebuild below.
								regenerateDSServerINFOXML(null);
								mstCreationLogger.log(Level.INFO, " ================ End of Renerated All ds-data.xml with not-ready state ====================== ");
								
								String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
								agentinstallerlogger.log(Level.INFO,"********modifyMSIProperties is invoked with the following properties********");
								agentinstallerlogger.log(Level.INFO,"serverName "+serverName);
								agentinstallerlogger.log(Level.INFO,"portNumber "+serverPort);
								agentinstallerlogger.log(Level.INFO,"agentVersion "+agentVersion);
								String portNumber = String.valueOf(serverPort);
								boolean isModified= false;
								// The default customer's LAN agent is rebuilt only when isMSP is
								// false. For isMSP deployments isModified stays false, but the
								// master repository update below still runs because of its isMSP
								// term.
								if(!isMSP)
									{
										isModified = modifyingDefaultCustomerLanAgent(serverHome,serverFQDN,serverIP,portNumber,agentVersion,serverName);
									}
								
								agentinstallerlogger.log(Level.INFO,"msi properties updated successfully in DB for local MSI!");
								
								//Regenerating all the branch offices
								WANHandler wanHnlr = new WANHandler();
								wanHnlr.modifyMSIPropertyForBranchOffice();
							
								if(isModified || isMSP) {
									//Updating the master repository for all the managed domains
									this.updateMasterRepositoryForManagedDomains();
								}
							
								// The version timestamp is recorded only when the LAN rebuild
								// succeeded and the difference was in an agent version. It goes
								// through addOrUpdateDCAgentMSIInfo, which changes only that
								// column on an existing row. With isMSP true, isModified stays
								// false, so it is not stamped here.
								if(isModified && versionChanged) 
									{
										Long versionUpdatedTime = System.currentTimeMillis();
										mstCreationLogger.log(Level.INFO,"Agent Version has changed, updating the DCAgentMSIInfo with time "+versionUpdatedTime);
										Properties props = new Properties();
										props.put("AGENT_VERSION_UPDATED_ON",versionUpdatedTime);
										this.addOrUpdateDCAgentMSIInfo(props);
									}
							
								// This block runs only when changeNeeded is true, so modify.msi is
								// always written as true here.
								String confFileName = "..\\conf\\trayicon.conf";
								Properties props=new Properties();
								props.setProperty("modify.msi",String.valueOf(changeNeeded));
								FileAccessUtil.storeProperties(props,confFileName,true);
								agentinstallerlogger.log(Level.INFO,"updated the trayicon.conf file!");
							}
						else {
								// When nothing is stale, the WANHandler call for failed branches
								// runs instead of a full rebuild.
								new WANHandler().regenerateAgentsForAllFailedBranches();
							}
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.SEVERE,"Caught exception while modifying the Agent MSI Properties in AgentUtil. ",ex);
					}
				
				// Separate try block: a failure in the regeneration above is logged and does not
				// stop the master agent version update, the per-customer AgentSettings XMLs or
				// metadata generation.
				try
					{
						DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
						//For updating master agent version info
						metaDataUtil.updateMasterAgentVersionInfo();
						//update AgentSettings.xml file for all customers
						List customerList = CustomerInfoUtil.getInstance().getCustomerInfoList();
						// One AgentSettings XML set is generated per entry of getCustomerInfoList,
						// and each entry must carry CUSTOMER_ID as a Long. An exception for one
						// customer skips the remaining customers and the locale and metadata
						// steps, since they share the outer catch.
						for( int i = 0; i < customerList.size(); i++ )
							{
								Properties prop = (Properties)customerList.get(i);
								Long customerId = (Long)prop.get("CUSTOMER_ID");
								AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
							}
					
						//Updating the server locale and regenerating the meta data
						try
							{
								metaDataUtil.addOrUpdateMetaDataParam("ServerLocale",WinAccessProvider.getInstance().getServerLocale());
							}
						catch(SyMException ex)
							{
								agentinstallerlogger.log(Level.WARNING,"Caught exception while getting server locale  on server startup...",ex);
								// If the server locale cannot be read, an empty ServerLocale is
								// stored so the parameter exists before generateMetaData runs.
								// Only SyMException is handled this way; any other exception skips
								// metadata generation.
								metaDataUtil.addOrUpdateMetaDataParam("ServerLocale","");
							}
						metaDataUtil.generateMetaData();
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.WARNING,"Caught exception while generating meta data  on server startup...",ex);
					}
			}
			
		/**
		 * Rebuilds the default customer's LAN agent properties and records the outcome.
		 * updateMSTGenerateStatus sets AGENT_STATUS of branch 1 in BranchAgentDetails to 1 or 2,
		 * and the local office XML is written ready or not-ready. On success the checksum entry,
		 * DCAgentMSIInfo and the local agent version are updated. Exceptions are logged at INFO
		 * and the flag as set so far is returned, so a failure after a successful rebuild still
		 * returns true.
		 */
		private boolean modifyingDefaultCustomerLanAgent(String serverHome,String serverFQDN,String serverIP,String portNumber,String agentVersion, String serverName) 
			{
				boolean isLanAgentPropGenerated = false;
				try 
					{
						mstCreationLogger.log(Level.INFO, " ================ Start of Modify LAN MST ====================== ");
						//to modify local MSI Properties
						DCMetaDataUtil dcmetaUtil = DCMetaDataUtil.getInstance();
						String clientDataDir = dcmetaUtil.getClientDataDir();
						String fs = File.separator;
						String baseAgentDir = serverHome+fs+"webapps"+fs+"DesktopCentral"+fs+"agent";
						Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
						String customerName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
						// mspName is the fixed text "DC_MSP" and becomes the MSPNAME server
						// property. The customer's agent directory under the client data dir is
						// created first; msiPath is only logged.
						String mspName = "DC_MSP";
						String custAgentDir = clientDataDir+fs+customerID+fs+"agent";
						ApiFactory.getFileAccessAPI().createDirectory(custAgentDir);
						String msiPath = baseAgentDir + fs + AgentConstants.AGENTMSI;
						agentinstallerlogger.log(Level.INFO,"msiPath "+msiPath);
						
						// protocol is passed as null, so regenerateLANAgent picks https or http
						// from the customer's ENABLE_HTTPS setting. regenerateLANAgent wraps its
						// failures in RuntimeException, which the catch here turns into a false
						// return.
						isLanAgentPropGenerated = regenerateLANAgent(LOCAL_OFFICE, serverFQDN,serverIP,portNumber,agentVersion,serverName,null,mspName,customerName,customerID);
						mstCreationLogger.log(Level.INFO, " ================ Modify Status of LAN MSI : {0} ====================== ", new Object[]{isLanAgentPropGenerated});
						this.updateMSTGenerateStatus("BranchAgentDetails", 1L, isLanAgentPropGenerated);
						if(isLanAgentPropGenerated)
							{
								String downloadURL = DCMetaDataUtil.getInstance().getClientDataParentDir()+fs+"agent"+fs+AgentConstants.AGENTMSI;
								//CheckSum handling for LAN Agent.
								BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(downloadURL);
								String macagentVersion = SyMUtil.getProductProperty("macagentversion");
								String linuxAgentVersion = SyMUtil.getProductProperty("linuxagentversion");
								// The mac and linux versions are read from product properties
								// here, so a successful LAN rebuild stores all three platform
								// versions together with name, port, FQDN and IP. An unknown live
								// port arrives as "-1" and is stored as -1.
								this.addOrUpdateDCAgentMSIInfo(serverName, Integer.parseInt(portNumber), agentVersion,serverFQDN,serverIP,macagentVersion,linuxAgentVersion);
								this.updateLocalAgentVersion(agentVersion);
								this.generateLocalOfficeXML(isLanAgentPropGenerated);
							}
						else
							{
								this.generateLocalOfficeXML(isLanAgentPropGenerated);
							}
					}
				catch (Exception e) 
					{
						mstCreationLogger.log(Level.INFO, "LAN Agent Modify Exception :  ", e);
					}
				return isLanAgentPropGenerated;
			}
			
		/**
		 * Synchronous variant: runs the full customer regeneration in the calling thread with DS
		 * agent packages included (isDSAgentMSIsModify true). regenerateAgentsForCustomer logs its
		 * own exceptions and does not rethrow them.
		 */
		public void regenerateAgents(Long customerId) throws SyMException
			{
				regenerateAgentsForCustomer(true,customerId);
			}
			
		/**
		 * Unconditional rebuild: unlike modifyMSIProperties, no comparison with the stored
		 * installer values is made. Server values come from the DCServerInfo data object; if it is
		 * empty, the name, addresses and version stay null, the port stays -1, and they are passed
		 * on that way. The LAN agent is rebuilt only when both isMSP and isSAS are false, and
		 * branch agents through WANHandler with customerId and the DS flag.
		 */
		public void regenerateAgentsForCustomer(boolean isDSAgentMSIsModify,Long customerId)
			{
				try
					{
						String serverName = null;
						int serverPort = -1;
						String agentVersion = null;
						String serverFQDN = null, serverIP = null;
						DataObject dataObject = SyMUtil.getDCServerInfoDO();
						if(!dataObject.isEmpty() && dataObject.containsTable("DCServerInfo"))
						{
							agentinstallerlogger.log(Level.INFO,"***********DCServerInfo************");
							serverName = (String) dataObject.getFirstValue("DCServerInfo","SERVER_MAC_NAME");
							serverPort = (Integer) dataObject.getFirstValue("DCServerInfo","SERVER_PORT");
							agentVersion = (String)dataObject.getFirstValue("DCServerInfo", "AGENT_VERSION");
							serverFQDN = (String) dataObject.getFirstValue("DCServerInfo","SERVER_FQDN");
							serverIP = (String) dataObject.getFirstValue("DCServerInfo","SERVER_MAC_IPADDR");
							agentinstallerlogger.log(Level.INFO, "serverName : {0} portNumber : {1} agentVersion : {2} serverIP : {3} serverFQDN : {4} ",new Object[]{serverName,serverPort,agentVersion,serverIP,serverFQDN});
							agentinstallerlogger.log(Level.INFO,"***********DCServerInfo************");
						}
							
						String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
						agentinstallerlogger.log(Level.INFO,"********modifyMSIProperties is invoked with the following properties********");
						String msiPath = serverHome+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"agent"+File.separator+"DesktopCentralAgent.msi";
						agentinstallerlogger.log(Level.INFO,"msiPath "+msiPath);
						agentinstallerlogger.log(Level.INFO,"serverName "+serverName);
						agentinstallerlogger.log(Level.INFO,"portNumber "+serverPort);
						agentinstallerlogger.log(Level.INFO,"agentVersion "+agentVersion);
						String portNumber = String.valueOf(serverPort);
						
						boolean isMSP= CustomerInfoUtil.getInstance().isMSP();
						boolean isSAS= CustomerInfoUtil.getInstance().isSAS();
						//mst creation for managedlanagent
						if(!isMSP && !isSAS){
							mstCreationLogger.log(Level.INFO," Default Customer Lan Agent Modification called ");
							boolean isModified = modifyingDefaultCustomerLanAgent(serverHome,serverFQDN,serverIP,portNumber,agentVersion,serverName);
							mstCreationLogger.log(Level.INFO," Lan Agent Modified Status ? {0} ",new Object[]{isModified});
						}
						
						//Regenerating all the branch offices
						WANHandler wanHnlr = new WANHandler();
						mstCreationLogger.log(Level.INFO,"mst creation for all the branch offices started.");
						wanHnlr.modifyMSIPropertyForBranchOffice(isDSAgentMSIsModify,customerId);
						mstCreationLogger.log(Level.INFO,"mst created successfully for all the branch offices.");
						
						// modify.msi is set to true on every run that reaches this point, whether
						// or not the LAN rebuild succeeded.
						String confFileName = "..\\conf\\trayicon.conf";
						Properties props=new Properties();
						props.setProperty("modify.msi",String.valueOf(Boolean.TRUE));
						FileAccessUtil.storeProperties(props,confFileName,true);
						mstCreationLogger.log(Level.INFO,"updated the trayicon.conf file!");
					}
				catch(Exception ex)
					{
						mstCreationLogger.log(Level.SEVERE,"Caught exception while regenerating agents in AgentUtil. ",ex);
					}			
			}
			
		/**
		 * Asynchronous form: packs operationType 6001, the DS flag and customerId into task
		 * properties. It hands the task class, named by string, to the scheduler with the current
		 * time as schedulerTime, and returns once the task is handed over, so the rebuild happens
		 * outside this call. A null customerId makes the Hashtable put throw NullPointerException.
		 */
		public void regenerateAgents(boolean isModifyDSAgentMSIs,Long customerId) throws SyMException {
			//Creating Task
			Properties taskProps = new Properties();
			taskProps.put("operationType",6001);
			taskProps.put("isModifyDSAgentMSIs",isModifyDSAgentMSIs);
			taskProps.put("customerId",customerId);
			String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
			mstCreationLogger.log(Level.INFO,"----------------AgentUtil regenerateAgents() Task Properties : {0} -----------------",new Object[]{taskProps});
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("schedulerTime",System.currentTimeMillis());
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);		
			mstCreationLogger.info(" Asynchronous msi creation task called.. ");
		}
	
		/**
		 * Same scheduling as regenerateAgents(boolean, Long), but with operationType 6006 and the
		 * branch id array under BranchIds instead of a customer id. Properties is a Hashtable, so
		 * a null branchIds array throws NullPointerException at put.
		 */
		public void regenerateAgentsForBranchIds(String branchIds[] ,boolean isModifyDSAgentMSIs) throws SyMException {
			//Creating Task
			Properties taskProps = new Properties();
			taskProps.put("operationType",6006);
			taskProps.put("isModifyDSAgentMSIs",isModifyDSAgentMSIs);
			taskProps.put("BranchIds",branchIds);
			String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
			mstCreationLogger.log(Level.INFO,"----------------AgentUtil regenerateAgentsForBranchIds() Task Properties : {0} -----------------",new Object[]{taskProps});
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("schedulerTime",System.currentTimeMillis());
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);		
			mstCreationLogger.info(" Asynchronous msi creation task called.. ");
		}

	
		//Updates the agent version of the local office in BranchAgentDetails
		private void updateLocalAgentVersion(String agentVersion) 
		{
			try
			{
				// Selects the local office by exact name through an inner join with
				// BranchAgentDetails. It takes the first BranchAgentDetails row of the result,
				// writes agentVersion into it and saves it. Any failure is only logged as a
				// warning.
				SelectQuery query = new SelectQueryImpl(new Table("BranchOfficeDetails"));
				Criteria criteria = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_NAME"),LOCAL_OFFICE,QueryConstants.EQUAL);
				query.setCriteria(criteria);
				query.addSelectColumn(new Column(null, "*"));
				Join resJoin = new Join("BranchOfficeDetails","BranchAgentDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
				query.addJoin(resJoin);
				DataObject remoteOfficeDO = SyMUtil.getPersistence().get(query);
				
				Row localAgentDetailsRow = remoteOfficeDO.getRow("BranchAgentDetails");
				localAgentDetailsRow.set("AGENT_VERSION",agentVersion);
				remoteOfficeDO.updateRow(localAgentDetailsRow);
				SyMUtil.getPersistence().update(remoteOfficeDO);
			}
			catch(Exception ex)
			{
				agentinstallerlogger.log(Level.WARNING,"Caught exception while updating local Agent version in BranchOfficeDetails....",ex);
			}
		}
		
	
		/**
		 * Regenerates the LAN agent properties of the given customer.
		 * @return true if the LAN agent properties were generated
		 * @throws Exception
		 */
		public synchronized boolean regenerateLANAgent(String branchOfficeName,String serverFQDNName,String serverIPAddress,String serverPortNumber,String agentVersion, String serverFlatName,String protocol,String mspName, String customerName, Long customerID) throws Exception
			{
				// isModified stays false unless the branch agent handler reports
				// IS_LAN_PROP_GENERATED as true.
				boolean isModified = false;
				Properties lanProps = null;
				try 
					{
						boolean enableHttps = false;
						// With no post-install settings, enableHttps stays false. When settings
						// exist, ENABLE_HTTPS must be a non-null Boolean, or the cast and unboxing
						// fail and the call ends in a RuntimeException.
						Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerID);
						if(instProps != null)
							{
								enableHttps = (Boolean)instProps.get("ENABLE_HTTPS");
							}
						// A protocol given by the caller always wins. Only a null protocol is
						// upgraded to https here, or defaulted to http further down.
						if((protocol == null) && enableHttps)
							{
								protocol = "https";
							}
						String httpsPort = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
						String dcProductCode = ProductUrlLoader.getInstance().getValue("productcode");
						String customerIDStr = customerID.toString();
						Properties serverProps = new Properties();
						// setProperty throws on null values, so serverFlatName, serverFQDNName,
						// serverIPAddress and serverPortNumber must all be non-null.
						serverProps.setProperty("SERVERFLATNAME", serverFlatName);
						serverProps.setProperty("SERVERNAME",serverFQDNName);
						serverProps.setProperty("SERVERIPADDRESS",serverIPAddress);
						serverProps.setProperty("SERVERPORT",serverPortNumber);
						if(httpsPort != null && !httpsPort.equals(""))
							{
								serverProps.setProperty("SERVERSECUREPORT",httpsPort);
							}
						else
							{
								serverProps.setProperty("SERVERSECUREPORT","");
							}
						// The secondary address falls back to the primary one when it is null,
						// empty or the "--" placeholder, so SERVERSECIPADDRESS never carries the
						// placeholder.
						String secondaryIP = SyMUtil.getSecondaryIP();
						if(secondaryIP == null || secondaryIP.equals("") || secondaryIP.equals("--"))
							{
								secondaryIP = serverIPAddress;
							}
						serverProps.setProperty("SERVERSECIPADDRESS",secondaryIP);
						if(mspName != null)
							{
								serverProps.setProperty("MSPNAME",mspName);
							}
						if(dcProductCode != null){
							serverProps.setProperty("productcode",dcProductCode);
						}
						
						Properties roProps = new Properties();
						roProps.setProperty("REMOTEOFFICENAME",branchOfficeName);
						// The LAN agent is described as remote office id 1, both here and in
						// BRANCH_OFFICE_ID below. This matches branch id 1, whose AGENT_STATUS
						// modifyingDefaultCustomerLanAgent updates.
						roProps.setProperty("REMOTEOFFICEID",String.valueOf(1L));
						if(protocol == null)
							{
								protocol = "http";
							}
						roProps.setProperty("SERVERPROTOCOL",protocol);
						if(customerName != null)
							{
								roProps.setProperty("CUSTOMERNAME",customerName);
							}
						roProps.setProperty("CUSTOMERID", customerIDStr);
						roProps.setProperty("ALLUSERS","1");
						roProps.setProperty("ENABLEPROXY","no");
						
						// Fixed installer switches for every LAN package: per-machine install
						// (ALLUSERS 1), no proxy, and restart manager control disabled.
						roProps.setProperty("MSIRESTARTMANAGERCONTROL","Disable");
						
						Properties paramProps = new Properties();
						paramProps.put("CUSTOMER_ID", customerID);
						paramProps.put("BRANCH_OFFICE_ID", 1L);
						paramProps.put("BRANCH_OFFICE_NAME", branchOfficeName);
						paramProps.put("AGENTVERSION", agentVersion);
						// The handler receives serverProps with the server's addresses and ports,
						// roProps with office, customer and installer switches, and paramProps
						// with customer, branch and version. Its result must hold
						// IS_LAN_PROP_GENERATED as a Boolean and LAN_PROPERTIES as a Properties,
						// which is reused for the mac and linux outputs below.
						Map lanGenMap = ApiFactory.getBranchAgentHandlerAPI().regenerateLANAgent(serverProps, roProps, paramProps); 
						
						isModified = ((Boolean)lanGenMap.get("IS_LAN_PROP_GENERATED")).booleanValue();
						lanProps = (Properties)lanGenMap.get("LAN_PROPERTIES");
						agentinstallerlogger.log(Level.INFO,"Going to create call generateMacProperty");
						AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil(); 
						String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
						// Mac and linux outputs are built from the same generated LAN properties
						// only when the cached per-customer setting is the text "true". Each
						// records only its own platform version in DCAgentMSIInfo and passes null
						// for AGENT_VERSION and the other platform; constructDCAgentMSIInfoRow
						// leaves those columns untouched.
						if(isMacEnabled.equals("true")) {
							MacAgentHandler macHandler = new MacAgentHandler();
							macHandler.generateMacProperty(lanProps);
							Integer portNumber  = Integer.valueOf(serverPortNumber);
							String macagentVersion = SyMUtil.getProductProperty("macagentversion");
							agentinstallerlogger.log(Level.INFO,"Going to g call geenerate MacDCAgentMSIInfo",macagentVersion);
							this.addOrUpdateDCAgentMSIInfo(serverFlatName,portNumber,null,serverFQDNName,serverIPAddress,macagentVersion,null);
						}	
						String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
						if(isLinuxEnabled.equals("true")) {
							LinuxAgentHandler linuxHandler = new LinuxAgentHandler();
							linuxHandler.generateLinuxJSON(lanProps);
							Integer portNumber  = Integer.valueOf(serverPortNumber);
							String linuxAgentVersion = SyMUtil.getProductProperty("linuxagentversion");
							agentinstallerlogger.log(Level.INFO,"Going to g call geenerate linuxDCAgentMSIInfo",linuxAgentVersion);
							this.addOrUpdateDCAgentMSIInfo(serverFlatName,portNumber,null,serverFQDNName,serverIPAddress,null,linuxAgentVersion);
						}	 
					} 
				catch (Exception ex) 
					{
						agentinstallerlogger.log(Level.SEVERE,"Exception while modifying MSI properties ",ex);
						// Every failure is logged and rethrown as an unchecked RuntimeException
						// wrapping the cause, so a caller gets an exception rather than false.
						throw new RuntimeException(ex);
					}
				return isModified;
			}
			
		/**
		 * Applies properties to a temporary copy of the installer and writes a transform to
		 * wanAgentMSTPath. When WANHandler returns no temporary copy, no transform is attempted
		 * and false is returned. Any exception, including one from a null properties argument,
		 * gives false after logging.
		 */
		public boolean getAgentPropertiesAndGenerateMST(Properties properties, String newMSIPath, String wanAgentMSTPath) 	{
			try {
					agentinstallerlogger.log(Level.INFO,"Going to create msi with properties => {0}",properties.toString());
					String branchId = properties.getProperty("REMOTEOFFICEID","0");
					
					String tempDirMsiPath = WANHandler.getInstance().copyMSIToTempDirPath(newMSIPath);
					agentinstallerlogger.log(Level.INFO,"Branch Id "+branchId+" WAN Agent Temporary file used for copying "+tempDirMsiPath);
					boolean resultMstCreation = false;
					if(tempDirMsiPath != null){
						resultMstCreation = WinAccessProvider.getInstance().ModifyMSIProperty(properties,newMSIPath,tempDirMsiPath,wanAgentMSTPath);
					}
					agentinstallerlogger.log(Level.INFO,branchId+" Result of MST creation:"+resultMstCreation);
					// The temporary copy is deleted once the result is known. An exception thrown
					// before this line skips the deletion.
					ApiFactory.getFileAccessAPI().deleteFile(tempDirMsiPath);
					return resultMstCreation;
				}
			catch (Exception ex) {
					agentinstallerlogger.log(Level.SEVERE,"Exception while modifying MSI properties ",ex);
					return false;
				}
		}
			
		/**
		 * Returns the recorded installer values from the first DCAgentMSIInfo row, or null when
		 * the table is empty; modifyMSIProperties treats null as a reason to regenerate. All
		 * failures surface as SyMException with code 1002.
		 */
		public Properties getDCAgentMSIInfo() throws SyMException
			{
				Properties props = null;
				try
					{
						DataObject resultDO = SyMUtil.getPersistence().get("DCAgentMSIInfo",(Criteria)null);
						if(!resultDO.isEmpty())
							{
								props = new Properties();
								props.put("SERVER_NAME",(String)resultDO.getFirstValue("DCAgentMSIInfo","SERVER_NAME"));
								props.put("SERVER_PORT",(Integer)resultDO.getFirstValue("DCAgentMSIInfo","SERVER_PORT"));
								props.put("AGENT_VERSION",(String)resultDO.getFirstValue("DCAgentMSIInfo","AGENT_VERSION"));
								props.put("MAC_AGENT_VERSION",(String)resultDO.getFirstValue("DCAgentMSIInfo","MAC_AGENT_VERSION"));
								props.put("LINUX_AGENT_VERSION",(String)resultDO.getFirstValue("DCAgentMSIInfo","LINUX_AGENT_VERSION"));
								props.put("SERVER_FQDN",(String)resultDO.getFirstValue("DCAgentMSIInfo","SERVER_FQDN"));
								props.put("SERVER_IPADDR",(String)resultDO.getFirstValue("DCAgentMSIInfo","SERVER_IPADDR"));
								// Properties is a Hashtable, so a null column value here throws
								// NullPointerException and is reported as SyMException 1002. The
								// version update time stays unset until the agent version first
								// changes; while unset it is left out.
								Long agentVersionUpdatedOn = (Long)resultDO.getFirstValue("DCAgentMSIInfo","AGENT_VERSION_UPDATED_ON");
								if(agentVersionUpdatedOn != null)
									{
										props.put("AGENT_VERSION_UPDATED_ON",agentVersionUpdatedOn);
									}
							}
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.SEVERE,"Caught exception while getting DCAgentMSIInfo details. ",ex);
						throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
					}
				return props;
			}
		
		/**
		 * Upserts the DCAgentMSIInfo row. With no row, one is built from props and inserted;
		 * otherwise the first row is changed in place. Only keys present in props are written, so
		 * a caller can set AGENT_VERSION_UPDATED_ON alone without clearing the rest. Failures are
		 * logged with the given props and rethrown as SyMException 1002.
		 */
		public DataObject addOrUpdateDCAgentMSIInfo(Properties props) throws SyMException
			{
				agentinstallerlogger.log(Level.INFO,"########### addOrUpdateDCAgentMSIInfo S T A R T###############");
				DataObject resultDO = null;
				try
					{
						resultDO = SyMUtil.getPersistence().get("DCAgentMSIInfo",(Criteria)null);
						agentinstallerlogger.log(Level.INFO,"########### addOrUpdateDCAgentMSIInfo resultDO :"+resultDO);
						if(resultDO.isEmpty())
							{
								Row row = new Row("DCAgentMSIInfo");
								row = constructDCAgentMSIInfoRow(row,props);
								// The first row is the server's own: its name and port are the
								// server's, as modifyMSIProperties reads them, when the change (an
								// address alone) does not give them.
								Properties serverInfo = SyMUtil.getDCServerInfo();
								if(row.get("SERVER_NAME") == null)
									{
										row.set("SERVER_NAME", serverInfo.get("SERVER_MAC_NAME"));
									}
								if(row.get("SERVER_PORT") == null)
									{
										row.set("SERVER_PORT", serverInfo.get("SERVER_PORT"));
									}
								resultDO.addRow(row);
								resultDO = SyMUtil.getPersistence().add(resultDO);
								agentinstallerlogger.log(Level.INFO,"########### addOrUpdateDCAgentMSIInfo resultDO added:"+resultDO);
							}
						else
							{
								// When several rows exist, only the first one returned is updated.
								Row row = resultDO.getRow("DCAgentMSIInfo");
								row = constructDCAgentMSIInfoRow(row,props);
								agentinstallerlogger.log(Level.INFO,"DCAgentMSIInfo row is updated : "+row);
								resultDO.updateRow(row);
								resultDO = SyMUtil.getPersistence().update(resultDO);
								agentinstallerlogger.log(Level.INFO,"DCAgentMSIInfo table is updated : "+resultDO);
							}
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.SEVERE,"Caught exception while add/update of DCAgentMSIInfo details. Given props: "+props,ex);
						throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
					}
				agentinstallerlogger.log(Level.INFO,"########### addOrUpdateDCAgentMSIInfo E N D###############");
				return resultDO;
			}
			
		/**
		 * Copies each known key from props into row only when its value is non-null, so absent
		 * keys keep the row's current values. The casts fix the types: SERVER_PORT must be an
		 * Integer and AGENT_VERSION_UPDATED_ON a Long, or a ClassCastException propagates.
		 * Example: props holding only MAC_AGENT_VERSION changes just that column.
		 */
		private Row constructDCAgentMSIInfoRow(Row row,Properties props) throws Exception
			{
				agentinstallerlogger.log(Level.INFO,"########### constructDCAgentMSIInfoRow START###############"+props);
				String serverName = (String)props.get("SERVER_NAME");
				if(serverName != null)
					{
						row.set("SERVER_NAME",serverName);
					}
				
				Integer portNumber = (Integer)props.get("SERVER_PORT");
				if(portNumber != null)
					{
						row.set("SERVER_PORT",portNumber);
					}
					
				String serverIP = (String)props.get("SERVER_IPADDR");
				if(serverIP != null)
					{
						row.set("SERVER_IPADDR",serverIP);
					}
					
				String serverFQDN = (String)props.get("SERVER_FQDN");
				if(serverFQDN != null)
					{
						row.set("SERVER_FQDN",serverFQDN);
					}
				
				String agentVersion = (String)props.get("AGENT_VERSION");
				if(agentVersion != null)
					{
						row.set("AGENT_VERSION",agentVersion);
					}
				
				String macagentVersion = (String)props.get("MAC_AGENT_VERSION");
				if(macagentVersion != null)
					{
						row.set("MAC_AGENT_VERSION",macagentVersion);
					}
					
				String linuxAgentVersion = (String)props.get("LINUX_AGENT_VERSION");
				if(linuxAgentVersion != null)
					{
						row.set("LINUX_AGENT_VERSION",linuxAgentVersion);
					}
					
				Long agentVersionUpdatedTime = (Long)props.get("AGENT_VERSION_UPDATED_ON");
				if(agentVersionUpdatedTime != null)
					{
						row.set("AGENT_VERSION_UPDATED_ON",agentVersionUpdatedTime);
					}
				agentinstallerlogger.log(Level.INFO,"########### constructDCAgentMSIInfoRow END###############"+row);	
				return row;
			}
			
		
		/**
		 * Packs positional values into props for the public upsert. Properties rejects null
		 * values, so serverName, serverIP and serverFQDN must be non-null, and portNumber is boxed
		 * to the Integer that constructDCAgentMSIInfoRow expects. The three versions are added
		 * only when non-null, which lets the mac and linux paths update their own column without
		 * touching AGENT_VERSION.
		 */
		private void addOrUpdateDCAgentMSIInfo(String serverName,int portNumber,String agentVersion,String serverFQDN,String serverIP ,String macagentVersion,String linuxAgentVersion ) throws DataAccessException,Exception
			{
				agentinstallerlogger.log(Level.INFO,"#########addOrUpdateDCAgentMSIInfo S T A R T########");
					agentinstallerlogger.log(Level.INFO, "Server Name :"+serverName);
					agentinstallerlogger.log(Level.INFO, "Server Port :"+portNumber);
					agentinstallerlogger.log(Level.INFO, "Server FQDN :"+serverFQDN);
					agentinstallerlogger.log(Level.INFO, "Server IP :"+serverIP);
					agentinstallerlogger.log(Level.INFO, "Agent Version :"+agentVersion);
					agentinstallerlogger.log(Level.INFO, "Mac Agent Version :"+macagentVersion);
					agentinstallerlogger.log(Level.INFO, "Linux Agent Version :"+linuxAgentVersion);
				Properties props = new Properties();
				props.put("SERVER_NAME",serverName);
				props.put("SERVER_PORT",portNumber);
				props.put("SERVER_IPADDR",serverIP);
				props.put("SERVER_FQDN",serverFQDN);
				if(agentVersion != null){
					props.put("AGENT_VERSION",agentVersion);
				}
				if(macagentVersion != null){
					props.put("MAC_AGENT_VERSION",macagentVersion);
				}
				if(linuxAgentVersion != null){
					props.put("LINUX_AGENT_VERSION",linuxAgentVersion);
				}
				this.addOrUpdateDCAgentMSIInfo(props);
				agentinstallerlogger.log(Level.INFO,"#########addOrUpdateDCAgentMSIInfo E N D########");
			}
			
			
		/**
		 * Adds the TrayLastModifiedTime metadata parameter only if no row with that name exists,
		 * so an existing value is never refreshed here. The value is whole seconds since the
		 * epoch: a clock of 1,700,000,000,123 ms is stored as "1700000000". Failures are logged as
		 * warnings with the exception text only.
		 */
		public void addTrayLastModifiedTime()
			{
				try
					{
						Column pnCol = Column.getColumn("MetaDataParams", "MD_PARAM_NAME");
						Criteria pnCri = new Criteria(pnCol, "TrayLastModifiedTime", QueryConstants.EQUAL, false);
						DataObject metadataObject = SyMUtil.getPersistence().get("MetaDataParams", pnCri);
						if(metadataObject.isEmpty())
							{
								agentinstallerlogger.log(Level.INFO, "Adding TrayLastModifiedTime in the MetaDataParams table");
								Long startTime = new Long(System.currentTimeMillis()/1000L);
								String mdParamName = "TrayLastModifiedTime";
								String mdParamValue = startTime.toString(); 
								DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
								metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
							}
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.WARNING,"Exception in addTrayLastModifiedTime : "+ex);
					}
					
			}	
			
		/**
		 * Builds agent installer properties for a branch office. With hasMasteragent false, it
		 * sets ENABLEDISTRIBUTIONSERVER no, pollingInt as the interval and the transfer rate. With
		 * true, it sets the distribution server's name, address, ports and protocol, a "<local>"
		 * proxy bypass and a fixed interval "2", ignoring pollingInt and dataTransferRate.
		 * setProperty rejects null, so the arguments used in the chosen case must be non-null,
		 * except dsDnsName.
		 */
		public Properties getWANAgentProperties(String agentVersion,String pollingInt,String protocol, boolean hasMasteragent,String dsServerName, String dsServerIP, String dsDnsName, String dsServerPort, String dsHttpsPort, Long dataTransferRate) 
			{
				Properties agentProp = new Properties();
				if(!hasMasteragent)
					{
						agentProp.setProperty("ENABLEDISTRIBUTIONSERVER","no");
						agentProp.setProperty("AGENTPOLLINGINTERVAL",pollingInt);
						agentProp.setProperty("DATA_TRANSFER_RATE",String.valueOf(dataTransferRate));
					}
				else 
					{
						agentProp.setProperty("ENABLEDISTRIBUTIONSERVER","yes");
						agentProp.setProperty("DSSERVERNAME",dsServerName);
						agentProp.setProperty("DSSERVERIPADDRESS",dsServerIP);
						if(dsDnsName != null) {
							agentProp.setProperty("DS_DNS_NAME",dsDnsName);
						}
						agentProp.setProperty("DSSERVERPORT",dsServerPort);
						agentProp.setProperty("DSSERVERPROTOCOL",protocol);
						agentProp.setProperty("DSSERVERSECUREPORT",dsHttpsPort);
						agentProp.setProperty("PROXYBYPASS","<local>");
						agentProp.setProperty("AGENTPOLLINGINTERVAL","2");
					}
				// These four keys are set in both cases, and AGENTVERSION and ProductVersion both
				// carry agentVersion.
				agentProp.setProperty("ENABLEREMOTEOFFICEMGMT","yes");
				agentProp.setProperty("AGENTVERSION",agentVersion);
				agentProp.setProperty("ProductVersion",agentVersion);
				agentProp.setProperty("ENABLESILENT","YES");
				return agentProp;
			}

		/**
		 * Chooses the HTTPS port. For isMSP deployments with any NAT settings stored,
		 * NAT_HTTPS_PORT is returned as text; otherwise the server's SSL port is returned. Only if
		 * reading the SSL port fails is the caller's port returned. A failed NAT lookup is logged
		 * and falls through to the SSL port rather than to port.
		 */
		public String getSecurePort(String port) {
			try {
				boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
				if(isMsp) {
					Properties natProps =  ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
					if(natProps.size()>0) {
						return ""+natProps.get("NAT_HTTPS_PORT");
					}
				}
			} catch(Exception e) {
				agentinstallerlogger.log(Level.SEVERE,"getSecurePort Exception  ",e);
			}
			try {
				String httpsPort = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
				return httpsPort;
			}catch(Exception e) {
				agentinstallerlogger.log(Level.SEVERE,"getSecurePort Exception  ",e);
				return port;
			}
		}

		/**
		 * Builds the distribution server installer properties. masteragentVersion fills both
		 * DSVERSION and ProductVersion, pollingInt becomes REPLICATIONINTERVAL, and the retry
		 * count is fixed at 10 with silent mode off. setProperty rejects null, so every String
		 * argument must be non-null; dataTransferRate goes through String.valueOf, so null becomes
		 * the text "null".
		 */
		public Properties getDistributionServerMSIProperies(String masteragentVersion,String pollingInt,String dsServerName,String dsServerIP,String dsServerPort, String dsHttpsPort,String dsDomainName, Long dataTransferRate) {
			Properties agentProp = new Properties();
			agentProp.setProperty("DSVERSION",masteragentVersion);
			agentProp.setProperty("ProductVersion",masteragentVersion);
			agentProp.setProperty("REPLICATIONINTERVAL",pollingInt);
			agentProp.setProperty("DISTRIBUTIONSERVERPORT",dsServerPort);
			agentProp.setProperty("DSSECUREPORT",dsHttpsPort);
			agentProp.setProperty("ENABLESILENT","no");
			agentProp.setProperty("DSTARGETNAME",dsServerName);
			agentProp.setProperty("DSTARGETIP",dsServerIP);
			agentProp.setProperty("DSDOMAINNAME",dsDomainName);
			agentProp.setProperty("DSMAXRETRYCOUNT","10");
			agentProp.setProperty("DATA_TRANSFER_RATE",String.valueOf(dataTransferRate));
			return agentProp;
		}
		
		
		/**
		 * Writes the three switches PERFORMPATCHSCAN, PERFORMASSETSCAN and PERFORMPOSTINSTALL into
		 * prop as yes or no. Without post-install settings all three default to yes. With
		 * settings, each flag is read as a Boolean. When the product category string is
		 * "Standard", patch and asset scans are forced off, and the settings object receives them
		 * as the strings "false".
		 */
		public void updateAgentConfDetails(Long customerId,Properties prop) throws SyMException 
		{
			Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerId);
			boolean patchScan = true;
			boolean invScan = true;
			boolean enableRemoteAdmin = true;
			String productType = LicenseProvider.getInstance().getProductCategoryString();
			if(instProps != null)
			{
				patchScan = (Boolean)instProps.get("PATCH_SCAN");
				invScan = (Boolean)instProps.get("INVENTORY_SCAN");
				enableRemoteAdmin = (Boolean)instProps.get("ENABLE_REMOTE_ADMIN");
				if(productType.equals("Standard")) {
					patchScan = false;
					invScan = false;
					instProps.put("PATCH_SCAN",String.valueOf(patchScan));
					instProps.put("INVENTORY_SCAN",String.valueOf(invScan));
				}
			}
			if(patchScan)
			{
				prop.setProperty("PERFORMPATCHSCAN","yes");
			}
			else
			{
				prop.setProperty("PERFORMPATCHSCAN","no");
			}
			
			//Asset scan
			if(invScan)
			{
				prop.setProperty("PERFORMASSETSCAN","yes");
			}
			else
			{
				prop.setProperty("PERFORMASSETSCAN","no");
			}
			
			//RemoteAdmin
			if(enableRemoteAdmin)
			{
				prop.setProperty("PERFORMPOSTINSTALL","yes");
			}
			else
			{
				prop.setProperty("PERFORMPOSTINSTALL","no");
			}
		}
		
		
	/**
	 * Registers each managed domain's metadata folder in the master repository. The folder is
	 * "domains", the separator and the lowercased NetBIOS name, so domain CORP gives domains/corp
	 * on a slash separator, with file meta-data.xml and the value 300. The first failure stops the
	 * loop, leaving later domains unregistered, and is rethrown as SyMException 1002.
	 */
	public void updateMasterRepositoryForManagedDomains() throws SyMException 
		{
			try 
				{
					//Fetching all managed domains
					List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
					int mdSize = managedDomains.size();
					for(int s=0;s<mdSize;s++) 
						{
							Properties prop = (Properties)managedDomains.get(s);
							String domainName = (String)prop.get("DOMAIN_NETBIOS_NAME");
							long customerID = (Long)prop.get("CUSTOMER_ID");
							
							StringBuilder builder = new StringBuilder();
							DCMetaDataUtil.getInstance();
							String domainsDir = builder.append("domains").append(File.separator).append(domainName.toLowerCase()).toString();
							//Updating the master repository for each of the domains
							DCMetaDataUtil.getInstance().addOrUpdateMasterRepository(domainName, domainsDir, "meta-data.xml", new Integer(300), customerID);
						}
				} 
			catch(Exception ex) 
				{
					throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
				}
		}	
		
	/**
	 * Writes a branch office's ds-info XML as ready, then publishes the same seconds timestamp as
	 * DSInfoChanged: first as a metadata parameter, then as a master parameter for the customer.
	 * xmlProps must carry CUSTOMERID as a numeric String; any failure, including a non-numeric id,
	 * is only logged.
	 */
	public void regenerateBranchOfficeXML(Properties xmlProps)
	{
		try
		{
			// modifyDSInfoXML also mutates xmlProps, adding MODIFIDEDTIME and MSIPROPERTIES. When
			// its own generation fails it returns null, and that null is passed on as the
			// parameter value.
			String mdParamValue = modifyDSInfoXML(xmlProps);
			
			String mdParamName = "DSInfoChanged";
			
			// Adding or updating the value in the MetaDataParams table
			DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
			
			metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
			
			Long customerId = Long.parseLong((String)xmlProps.get("CUSTOMERID"));
			metaDataUtil.addOrUpdateMasterMetaDataParam(mdParamName, mdParamValue,customerId);
       }
		catch( Exception e )
		{
			agentinstallerlogger.log(Level.SEVERE,"regenerateBranchOfficeXML Exception  ",e);
		}
	}

	
	/**
	 * Stamps xmlProps in place: MODIFIDEDTIME gets the current time in seconds and MSIPROPERTIES
	 * gets ready. It then adds the parameters and generates the XML, in that order. It returns the
	 * seconds string, such as "1700000000" for a clock of 1,700,000,000,999 ms, or null after
	 * logging any failure.
	 */
	public String modifyDSInfoXML(Properties xmlProps)
    {
		try
		{
			Long startTime = new Long(System.currentTimeMillis()/1000L);
			String mdParamValue = startTime.toString();
			DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
			xmlProps.put("MODIFIDEDTIME", mdParamValue);
			xmlProps.put("MSIPROPERTIES", "ready");
			String branchOfficeName = (String)xmlProps.get("BRANCHOFFICENAME");
			// Generating the ds-info XML of the branch office
    		metaDataUtil.addParamsToDSInfoXML(xmlProps);
			mstCreationLogger.log(Level.INFO, " WAN Agent Remote Office Name : {0}  XML File  Properties : {1}  ",new Object[] { branchOfficeName,xmlProps});
    		metaDataUtil.generateDSInfoXML(xmlProps, Boolean.FALSE);
			return mdParamValue;
		}
		catch( Exception e )
		{
			agentinstallerlogger.log(Level.SEVERE,"regenerateBranchOfficeXML Exception  ",e);
		}
		return null;
    }


	/**
	 * Marks branch offices' ds-info XML as not-ready. A null or empty branchIds array leaves the
	 * criteria null, which selects every BranchOfficeDetails row; otherwise an IN criteria on
	 * BRANCH_OFFICE_ID selects only the listed ids.
	 */
	public void regenerateDSServerINFOXML(String[] branchIds)
	{
		 Criteria selectedBranchIdCri = null;
		 if(branchIds != null && branchIds.length > 0){
			 selectedBranchIdCri = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchIds,QueryConstants.IN);
		 }
    	try
    	{
    		// One Properties object is reused for all branches. Each pass overwrites its four keys
    		// before generateXML, so those values always belong to the current row.
    		Properties xmlProps = new Properties();
    		DataObject data = SyMUtil.getPersistence().get("BranchOfficeDetails", selectedBranchIdCri);
    		Iterator itr = data.getRows("BranchOfficeDetails");
    		while(itr.hasNext())
    		{
    			Row boRow = (Row)itr.next();
    			String branchOfficeName = (String)boRow.get("BRANCH_OFFICE_NAME");
    			Long branchID = (Long)boRow.get("BRANCH_OFFICE_ID");
    			
    			// contains, not equals: any branch whose name includes the local office text is
    			// skipped, not only the exact local row. CUSTOMER_ID must be a non-null Long for
    			// the toString call.
    			if(!branchOfficeName.contains(LOCAL_OFFICE)){
    				agentinstallerlogger.log(Level.WARNING, "NOT Ready State Update start Time  : ",new Object[]{new Timestamp(System.currentTimeMillis())});
    				String customerIdStr = ((Long)boRow.get("CUSTOMER_ID")).toString();
    				xmlProps.put("BRANCHOFFICENAME", branchOfficeName);
    				xmlProps.put("REMOTEOFFICEID", String.valueOf(branchID));
    				xmlProps.put("MSIPROPERTIES", "not-ready");
    				xmlProps.put("CUSTOMERID", customerIdStr);
    				mstCreationLogger.log(Level.FINE, " regenerateDSServerINFOXML() Remote Office Name : {0}  XML File  Properties : {1}  ",new Object[] { branchOfficeName,xmlProps});
    				this.generateXML(xmlProps);
    			} 
    		}
    		agentinstallerlogger.log(Level.WARNING, "NOT Ready State Update END Time  : ",new Object[]{new Timestamp(System.currentTimeMillis())});
    	}
    	catch( Exception e )
    	{
    		agentinstallerlogger.log(Level.SEVERE,"regenerateDSServerINFOXML Exception  ",e);
    	}
    }

	
	/**
	 * Writes the local office's ds-info XML for the default customer. A successful rebuild gives
	 * MSIPROPERTIES ready plus USEJSON from the handler; a failed one gives not-ready and no
	 * USEJSON. With checksums enabled, ENABLE_CHECKSUM is yes and AGENT_MSI_CHECKSUM is the "--"
	 * placeholder; otherwise only ENABLE_CHECKSUM no is set. Exceptions are logged, not rethrown.
	 */
	private void generateLocalOfficeXML( boolean isMSTCreated ) throws Exception {
    	try
    	{
    		Properties xmlProps = new Properties();
    		xmlProps.put("BRANCHOFFICENAME",LOCAL_OFFICE);
    		// The id here comes from BranchOfficeUtil.getLocalOfficeID(), while regenerateLANAgent
    		// uses 1. Properties rejects null, so that call must return a value.
    		xmlProps.put("REMOTEOFFICEID",BranchOfficeUtil.getLocalOfficeID());
			
    		if( isMSTCreated)
			{
				xmlProps.put("MSIPROPERTIES", "ready");
				xmlProps.put("USEJSON", String.valueOf(ApiFactory.getBranchAgentHandlerAPI().isJSONGenerationEnabled()));
			}
    		else
			{
				xmlProps.put("MSIPROPERTIES", "not-ready");
			}
			
    		Long defaultCustomerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
    		xmlProps.put("CUSTOMERID", defaultCustomerID.toString());
			boolean enableChecksum = ChecksumUtil.getInstance().isCheckSumEnabled(defaultCustomerID);
			if(enableChecksum)
				{
					xmlProps.put( "AGENT_MSI_CHECKSUM", "--");
					xmlProps.put( "ENABLE_CHECKSUM", "yes");
				}
			else
				{
					xmlProps.put( "ENABLE_CHECKSUM", "no");
				}
			
			mstCreationLogger.log(Level.INFO, " generateLocalOfficeXML() Remote Office Name : "+LOCAL_OFFICE+"  XML File  Properties : {0}  ",new Object[] { xmlProps});
			this.generateXML(xmlProps);
    	}
    	catch( Exception e )
    	{
    		agentinstallerlogger.log(Level.SEVERE,"generateLocalOfficeXML Exception  ",e);
    	}
    }
	
	
	/**
	 * Adds xmlProps to the ds-info parameters, then generates the XML from them. Exceptions
	 * propagate to the caller, unlike in modifyDSInfoXML.
	 */
	public void generateXML( Properties xmlProps ) throws Exception
    {
		DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
		metaDataUtil.addParamsToDSInfoXML(xmlProps);
		metaDataUtil.generateDSInfoXML(xmlProps, Boolean.FALSE);
    }

	/**
	 * Sets AGENT_STATUS on the rows of table whose BRANCH_OFFICE_ID equals branchId: 1 when the
	 * package was generated, 2 when not. table must have both columns; with no matching row
	 * nothing changes, and errors propagate.
	 */
	public void updateMSTGenerateStatus( String table, Long branchId, boolean isMSTGenerated ) throws Exception
    {
    	Integer status = new Integer(1);
    	if( !isMSTGenerated )
    	{
    		status = new Integer(2);
    	}
    	UpdateQuery query = new UpdateQueryImpl(table);
    	Criteria crit = new Criteria(Column.getColumn(table, "BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL);
    	query.setCriteria(crit);
    	query.setUpdateColumn("AGENT_STATUS", status);
    	SyMUtil.getPersistence().update(query);
    }
	
	
	/**
	 * Rebuilds the default customer's LAN agent from the current DCServerInfo values, without
	 * comparing them with DCAgentMSIInfo and without touching branch offices. The boolean result
	 * of modifyingDefaultCustomerLanAgent is not returned.
	 */
	public void ModifyLanAgent() throws Exception
		{
			String serverName = null;
			int serverPort = -1;
			String agentVersion = null;
			String serverFQDN = null, serverIP = null;
			
			DataObject dataObject = SyMUtil.getDCServerInfoDO();
			if(!dataObject.isEmpty() && dataObject.containsTable("DCServerInfo"))
				{
					agentinstallerlogger.log(Level.INFO,"***********DCServerInfo************");
					serverName = (String) dataObject.getFirstValue("DCServerInfo","SERVER_MAC_NAME");
					serverPort = (Integer) dataObject.getFirstValue("DCServerInfo","SERVER_PORT");
					agentVersion = (String)dataObject.getFirstValue("DCServerInfo", "AGENT_VERSION");
					serverFQDN = (String) dataObject.getFirstValue("DCServerInfo","SERVER_FQDN");
					serverIP = (String) dataObject.getFirstValue("DCServerInfo","SERVER_MAC_IPADDR");
				}
			
			String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
			String portNumber = String.valueOf(serverPort);
			
			modifyingDefaultCustomerLanAgent(serverHome,serverFQDN,serverIP,portNumber,agentVersion,serverName);
		}
		
		
	/**
	 * is_Agent 1 queries ManagedComputer.INSTALLATION_STATUS; any other value queries
	 * DisServerDetails.DS_STATUS. Both use the single status value 29. Errors are logged, and the
	 * empty list created before the query is returned.
	 */
	public List getInstallationFailedMachines(int is_Agent)
		{
				//is_Agent=1, Agent Installation, else Distribution Server Status.
				
				Boolean is_Agent_Status = is_Agent == 1 ? true:false;
				List resourceIDs = new ArrayList();
				try
					{
						ArrayList installCritList = new ArrayList();
						
						if(is_Agent_Status)
							{
								installCritList.add(29);
								resourceIDs = SoMUtil.getInstance().getSoMComputerResourceIDs(new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"),installCritList.toArray(),QueryConstants.IN));
							}
						else
							{
								installCritList.add(29);
								resourceIDs = SoMUtil.getInstance().getDSServerResourceIDs(new Criteria(new Column("DisServerDetails", "DS_STATUS"),installCritList.toArray(),QueryConstants.IN));
							}
					}
				catch(Exception ex)
					{
						agentinstallerlogger.log(Level.SEVERE,"No Installation failed machines obtained.",ex);
					}
				agentinstallerlogger.log(Level.INFO,"Installation failed machines "+resourceIDs);
				return resourceIDs;
		}
		
		
		/**
		 * Raises a task alert naming the task that getTaskName(17) returns. remarksArgs joins
		 * fields with @@@: taskId 42 gives "42@@@" followed by that name. STATUS is compared
		 * case-insensitively. When it is missing or not one of the three values, alertType and
		 * i18n stay null and addAlert is still called with them.
		 */
		public void addRetryAgentEvent(Properties prop){	
			String i18n = null;
			String loginName = null;
			Long alertType = null;
			String remarksArgs = prop.get("taskId")+"@@@"+TaskUtil.getInstance().getTaskName(17);
			if(prop.get("STATUS") != null){
				if(prop.get("STATUS").toString().equalsIgnoreCase("COMPLETED")) {
					//TASK_COMPLETED
					i18n = "desktopcentral.server.taskengine.task_completed";
					alertType = AlertConstants.TASK_COMPLETED;
				} else if(prop.get("STATUS").toString().equalsIgnoreCase("CREATION")) {
					i18n = "desktopcentral.server.taskengine.task_created";
					alertType = AlertConstants.TASK_CREATED;
					try {
						// For CREATION the login name is appended after another @@@. If it cannot
						// be read, the stack trace is printed and the alert goes out without that
						// field.
						remarksArgs = remarksArgs +"@@@"+ ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					}catch (Exception  e) {
						e.printStackTrace();
					}
				}
				else if(prop.get("STATUS").toString().equalsIgnoreCase("RUNNING")) {
					//TASK_GOING_TO_START
					i18n = "desktopcentral.server.taskengine.task_going_to_start";
					alertType = AlertConstants.TASK_GOING_TO_START;
				}
			}
			AlertsUtil.getInstance().addAlert(alertType,i18n,remarksArgs);
		}
		
		/**
		 * 
		 * @return Data Object of RetryConfigTable
		 * @throws DataAccessException
		 */
		public DataObject getRetryAgentConfigDO() throws DataAccessException{
			DataObject retryConfigDO = SyMUtil.getPersistence().get("RetryAgentConfig", (Criteria) null);
			// Never returns null: a null or empty result is replaced by a new empty data object.
			// Callers test isEmpty and, to insert, add rows to the returned object.
			if(retryConfigDO == null || retryConfigDO.isEmpty()){
				retryConfigDO = SyMUtil.getPersistence().constructDataObject();
			}
			return retryConfigDO;
		}
		
		/***
		 * Used for adding or updating the Retry Agent Configuration
		 * @param retryAgentProps
		 * Currently presenting about the retry agent configuration(interval delay, email id, days to expire the agent)
		 */
		public void addOrUpdateRetryAgentConfigDO(Properties retryAgentProps){
			try{
				DataObject retryConfigDO = this.getRetryAgentConfigDO();
				// RetryAgentConfig is kept to a single row: inserted on first save, with its first
				// row overwritten afterwards. Values come from intervalDelay, agentExpiryDays and
				// emailId, and RETRY_USER_ID is always the system user. Failures are only logged.
				if(retryConfigDO.isEmpty()){
					Row configPropsRow = new Row("RetryAgentConfig");
					configPropsRow.set("RETRY_USER_ID", DMUserHandler.getDCSystemUserId());
					configPropsRow.set("INTERVAL_DELAY", retryAgentProps.get("intervalDelay"));
					configPropsRow.set("DAYS_TO_EXPIRE_AGENT", retryAgentProps.get("agentExpiryDays"));
					configPropsRow.set("ALERT_EMAIL_ID", retryAgentProps.get("emailId"));
					retryConfigDO.addRow(configPropsRow);
					SyMUtil.getPersistence().add(retryConfigDO);
				} else {
					Row configPropsRow = retryConfigDO.getRow("RetryAgentConfig", (Criteria) null);
					configPropsRow.set("RETRY_USER_ID", DMUserHandler.getDCSystemUserId());
					configPropsRow.set("INTERVAL_DELAY", retryAgentProps.get("intervalDelay"));
					configPropsRow.set("DAYS_TO_EXPIRE_AGENT", retryAgentProps.get("agentExpiryDays"));
					configPropsRow.set("ALERT_EMAIL_ID", retryAgentProps.get("emailId"));
					retryConfigDO.updateRow(configPropsRow);
					SyMUtil.getPersistence().update(retryConfigDO);
				}
			}catch (Exception ex) {
				agentinstallerlogger.log(Level.SEVERE, "Local Office", ex);
			}
		}
		
		/**
		 * Called for Populating the Agent Retry Table.
		 * @param is_Agent
		 * 
		 */
		public void populateAgentRetryExtn(int is_Agent) throws Exception {
			// Synchronises the retry table with the machines from getInstallationFailedMachines.
			// It sets the mail flag on AgentDistributor for is_Agent 1, or on DSInstallManager
			// otherwise. Existing rows are never rewritten, so each keeps the time its machine was
			// first seen failing; updateRetryExpiryRemarks measures expiry from that time.
			boolean is_Agent_Status = is_Agent == 1 ? true:false;
			String tableNameForPopulate = "";
			tableNameForPopulate = is_Agent_Status ? "AgentRetryExtn" : "DSRetryResource";
			agentinstallerlogger.log(Level.INFO, "Cleaning up, Before or After"+is_Agent+"Agent Installation.");
				
			DataObject agentFailedDO = SyMUtil.getPersistence().get(tableNameForPopulate, (Criteria) null);
			
			Long currentTime = System.currentTimeMillis();
			
			List installFailedMachines = getInstallationFailedMachines(is_Agent);
			// An empty failed list deletes every row of the table, discarding all stored
			// first-failure times, and turns mail off.
			if(installFailedMachines == null || installFailedMachines.isEmpty()){
				agentinstallerlogger.log(Level.INFO, "In Populate"+tableNameForPopulate+", No Install Failed machines / Hence Returning from the block.");
				DataAccess.delete(tableNameForPopulate,(Criteria) null);
				if(is_Agent_Status){
					AgentDistributor.isMailToBeSent = false;
				}
			    else
			    {
			    	DSInstallManager.isMailToBeSent = false;
			    }
				return;
			}
		
			// First population: every failed machine is inserted with the same currentTime, and
			// the mail flag is left as it was.
			if(agentFailedDO.isEmpty() && installFailedMachines!=null)
				{
					Iterator failedMachinesItr = installFailedMachines.iterator();
					while(failedMachinesItr.hasNext())
						{
							Object resourceID = failedMachinesItr.next();
							agentFailedDO.addRow(addAgentRetryExtnRow(resourceID, currentTime, is_Agent));
						}
					SyMUtil.getPersistence().add(agentFailedDO);
				}
			else
				{
					// Two set differences drive the update. Example: stored ids {101, 102} and
					// failed ids {102, 103} give new failures {103}, inserted with currentTime,
					// and successes {101}, deleted. 102 keeps its original time.
					List agentRetryExtnMachines = DBUtil.getColumnValuesAsList(agentFailedDO.getRows(tableNameForPopulate),"RESOURCE_ID");
					Collection newInstallFailedMachines = CollectionUtils.subtract(installFailedMachines, agentRetryExtnMachines);
					agentinstallerlogger.log(Level.INFO,"New Installation failed machines added " +newInstallFailedMachines);
					Collection installSuccessMachines = CollectionUtils.subtract(agentRetryExtnMachines, installFailedMachines);
					agentinstallerlogger.log(Level.INFO,"Installation Succeeded machines  " +installSuccessMachines);
					Iterator installSuccessItr = installSuccessMachines.iterator();
					while(installSuccessItr.hasNext())
						{
							Object resourceID = installSuccessItr.next();
							agentFailedDO.deleteRows(tableNameForPopulate, new Criteria(new Column(tableNameForPopulate, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
						}
					Iterator newInstallFailedMachinesItr = newInstallFailedMachines.iterator();
					while(newInstallFailedMachinesItr.hasNext())
						{
							Object resourceID = newInstallFailedMachinesItr.next();
							agentFailedDO.addRow(addAgentRetryExtnRow(resourceID, currentTime, is_Agent));
						}
					
					// Mail is turned off when nothing changed, or when the config data object is
					// empty. After a change it follows whether ALERT_EMAIL_ID is non-empty, and a
					// null config row leaves the flag unchanged.
					if(newInstallFailedMachines.isEmpty() && installSuccessMachines.isEmpty()){
						if(is_Agent_Status)
						{
							AgentDistributor.isMailToBeSent = false;
						}
					    else
					    {
					    	DSInstallManager.isMailToBeSent = false;
					    }
					}else{
						DataObject retryAgentConfigDO = new AgentUtil().getRetryAgentConfigDO();
						if(!retryAgentConfigDO.isEmpty()){
							Row retryAgentConfigRow =  retryAgentConfigDO.getRow("RetryAgentConfig");
							if(retryAgentConfigRow != null){
								if(is_Agent_Status ){
									AgentDistributor.isMailToBeSent = !(retryAgentConfigRow.get("ALERT_EMAIL_ID").toString().isEmpty() );
								}else{								
								    	DSInstallManager.isMailToBeSent = !(retryAgentConfigRow.get("ALERT_EMAIL_ID").toString().isEmpty() );								    
								  }
							}else{
								agentinstallerlogger.log(Level.INFO,"Retrieved retry agent config row is null ");
							}
						}else{
							agentinstallerlogger.log(Level.INFO,"Retrieved retry agent config DO is Empty");
						    if(is_Agent_Status){
							    AgentDistributor.isMailToBeSent = false;
						    }else{
						    	DSInstallManager.isMailToBeSent = false;
						    }
						}
					}
					agentinstallerlogger.log(Level.INFO,"Is Mail To be Sent for Agent Retry "+AgentDistributor.isMailToBeSent);
					// The deletions and inserts are saved in one DataAccess update, and only in
					// this branch; the first-population branch uses add instead.
					DataAccess.update(agentFailedDO);
				}
		}
		
		/**
		 * Builds one retry row whose table and time column follow is_Agent: 1 gives AgentRetryExtn
		 * with AGENT_INSTALLATION_FAILED_ON, any other value DSRetryResource with
		 * DS_INSTALLATION_FAILED_ON.
		 */
		private Row addAgentRetryExtnRow(Object resourceID, Long currentTime, int is_Agent)
			{
				boolean is_Agent_Status = is_Agent == 1 ? true:false;
				String tableName = is_Agent_Status ? "AgentRetryExtn" : "DSRetryResource";
				Row agentFailedRow = new Row(tableName);
				agentFailedRow.set("RESOURCE_ID", resourceID);
				agentFailedRow.set(is_Agent_Status ? "AGENT_INSTALLATION_FAILED_ON" : "DS_INSTALLATION_FAILED_ON", currentTime);
				return agentFailedRow;
			} 
	
	
	/*
	 * @param is_Agent is_Agent=1, Agent Installation, else it is DS Status
	 */
	public List getAgentRetryNotExpiredResourceIDs(int is_Agent){
		// Refreshes the retry table first, so the result reflects the latest failed list; a failed
		// refresh is logged and the table is still read. Returns RESOURCE_ID of rows whose
		// IS_RETRY_EXPIRED is false, or an empty list on error.
		boolean is_Agent_Status = is_Agent == 1 ? true:false;
		String tableName = is_Agent_Status ? "AgentRetryExtn" : "DSRetryResource";
				
		//Populating the retry table before reading it
		try{
			this.populateAgentRetryExtn(is_Agent);
		}
		catch(Exception ex){
			agentinstallerlogger.log(Level.SEVERE,"Exception in populating agentRetryExtn Machines",ex);
		}
		try{
			DataObject agentRetryExtnDO = SyMUtil.getPersistence().get(tableName, new Criteria(new Column(tableName, "IS_RETRY_EXPIRED"),false, QueryConstants.EQUAL));
			List notExpiredResourceIds = DBUtil.getColumnValuesAsList(agentRetryExtnDO.getRows(tableName),"RESOURCE_ID");
			agentinstallerlogger.log(Level.INFO,"Agent Retry Not Expired Resource ID's "+notExpiredResourceIds);
			return notExpiredResourceIds;
		}catch(Exception ex){
			agentinstallerlogger.log(Level.SEVERE,"Exception in retrieving Retry Expired machines",ex);
			return new ArrayList();
		}
	} 
	
	/**
	 * For Updating retry expiry remarks 
	 * @param Properties props, is_Agent=1 means Agent installation,
	 */
	public void updateRetryExpiryRemarks(Properties props, int is_Agent){
		// Marks a machine's retry as expired once whole days since its first failure reach
		// DAYS_TO_EXPIRE_AGENT. With no retry row for RESOURCE_ID it returns at once. Only
		// DataAccessException is caught, so runtime exceptions raised here reach the caller.
		Boolean is_Agent_Status = is_Agent==1 ? true:false;
		String tableName = is_Agent_Status ? "AgentRetryExtn" : "DSRetryResource";

		try{
			Object resourceId = props.get("RESOURCE_ID");
			DataObject agentFailedDO = SyMUtil.getPersistence().get(tableName, new Criteria(new Column(tableName, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
			if(agentFailedDO.isEmpty()){
				return;
			}
			Row agentRetryExtnRow = agentFailedDO.getRow(tableName);
			Long firstFailedOnTime = is_Agent_Status ? (Long) agentRetryExtnRow.get("AGENT_INSTALLATION_FAILED_ON") : (Long) agentRetryExtnRow.get("DS_INSTALLATION_FAILED_ON");
			// Integer division truncates to whole days. A first failure 3.9 days ago counts as 3,
			// so an expiry of 3 days triggers, but an expiry of 4 waits for the fourth full day.
			long dateDiff = (System.currentTimeMillis() - firstFailedOnTime) / MSPERDAY;
			// The expiry comes from the RetryAgentConfig row read through a new AgentUtil, and
			// DAYS_TO_EXPIRE_AGENT is unboxed to int.
			int agentExpiryDay = (Integer) new AgentUtil().getRetryAgentConfigDO().getRow("RetryAgentConfig").get("DAYS_TO_EXPIRE_AGENT");			
			agentinstallerlogger.log(Level.INFO, "Retry Agent Installation for Resource ID "+resourceId+" is running.");
			//Check for retry day expiry time.
			if(dateDiff >= agentExpiryDay){
					agentinstallerlogger.log(Level.INFO, "Retry Agent Expiry day "+SyMUtil.getDate(agentExpiryDay));
					agentinstallerlogger.log(Level.INFO," Failed on Time in AgentRetryExtn table is "+SyMUtil.getDate(firstFailedOnTime));
					agentinstallerlogger.log(Level.INFO, "Going to update Retry expiry remarks for resource ID "+resourceId);
					
					// props is changed for the caller: an existing REMARKS text moves to
					// REMARKS_ARGS, and REMARKS becomes the expired-retry key. Whoever later
					// writes these properties stores the new key with the earlier remark beside
					// it.
					String remarks = props.getProperty("REMARKS");
					if(remarks != null){
						props.put("REMARKS_ARGS", remarks);
					}
						props.put("REMARKS", "dc.som.db.remarks.Retry_Attempt_Expired_Args");
						agentRetryExtnRow.set("IS_RETRY_EXPIRED",true);
						agentFailedDO.updateRow(agentRetryExtnRow);
						SyMUtil.getPersistence().update(agentFailedDO);
			}
		}catch(DataAccessException ex){
			agentinstallerlogger.log(Level.SEVERE,"Exception in getting the agent expiry day from agent retry extension.",ex);
		}
	}
	
	/**
	 * Sets one key in each target customer's AgentComponentSettings.json and republishes metadata.
	 * isMSP targets every customer id from the database; otherwise only the default customer. For
	 * each customer the folder is created if missing, the JSON is read or started empty, and the
	 * key is set. Then the file is written as UTF-8, and the repository entry, domain metadata and
	 * master metadata are regenerated. A failure skips later customers and is only logged.
	 */
	public void updateComponentSettings(String componentID,String componentFlag)
	{
		Logger logger = Logger.getLogger("SoMLogger");
		try
		{
			Long[] customerIDs = null;
			if( CustomerInfoUtil.getInstance().isMSP() )
			{
				customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
			}
			else
			{
				Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				customerIDs = new Long[1];
				customerIDs[0] = customerId; 
			}
			
			for(Long customerID : customerIDs)
			{
				String directory = File.separator + "agent";
				String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + directory;
 
					if( !ApiFactory.getFileAccessAPI().isFileExists(folderName) )
					{
						ApiFactory.getFileAccessAPI().createDirectory(folderName);
						logger.log(Level.INFO,"created : "+folderName);
					}

				String fileName = null;
				fileName = folderName + File.separator + "AgentComponentSettings.json";
				JSONParser jsonParser = new JSONParser();
				byte[] jsonFileAsByte = null;
				jsonFileAsByte=ApiFactory.getFileAccessAPI().readFileContentAsArray(fileName);
				String filecontent = null;

				if(jsonFileAsByte != null)
				{
					filecontent = new String(jsonFileAsByte);
				}
				logger.log(Level.INFO, "filecontent:"+filecontent);
				JSONObject jObj = null;
				
				if(filecontent != null)
				{
					// Existing content must parse as a JSON object. Otherwise a ParseException or
					// ClassCastException ends the method through the outer catch.
					jObj = (JSONObject) jsonParser.parse(filecontent);
				}
				else
				{
					jObj = new JSONObject();
				}
				
				// put replaces any existing value for the key: {"1":"0"} with componentID "1" and
				// flag "1" becomes {"1":"1"}. Other keys are kept.
				jObj.put(componentID,componentFlag);
				ApiFactory.getFileAccessAPI().writeFile(fileName,jObj.toString().getBytes(Charset.forName("UTF-8")));
				logger.log(Level.INFO,"writing to : "+fileName);
				DCMetaDataUtil.getInstance().
				addOrUpdateMasterRepository("AgentComponentSettings", directory, "AgentComponentSettings.json", DCMetaDataUtil.DS_GLOBAL_DATA,customerID );
				InvDBUtil.getInstance().generateMetaDataForAllDomains("AgentComponentSettings",customerID, true);
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			}				
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE,"Exception while setting component options... ",ex);
		}
	}	
	
	public static String getAgentInstallRemarksArgs(int agentInstallCode , String args){
			String statusRemarks = null;
    		switch (agentInstallCode) {
			case 60001:
				statusRemarks = "[i18n]dc.som.db.remarks.DC_Agent_not_installed[/i18n]";
			break;	
			case 60002:
				statusRemarks = "[i18n]dc.som.db.remarks.Server_name_n_port_updated[/i18n]";
			break;	
			case 60003:
				statusRemarks = "[i18n]dc.som.db.remarks.Agent_upto_date[/i18n]";
			break;	
			case 60004:
				statusRemarks = "[i18n]dc.som.db.remarks.Agent_need_to_upgrade[/i18n]";
			break;	
			case 60010:
				statusRemarks = "[i18n]dc.som.db.remarks.Agent_need_to_upgrade[/i18n]";
			break;	
			
			case 60011:
				statusRemarks = "[i18n]dc.som.db.remarks.Installer_push_fail[/i18n]";
			break;	
			case 60012:
				statusRemarks = "[i18n]dc.som.db.remarks.Install_fail_unknown[/i18n]";
			break;	
			case 60013:
				statusRemarks = "[i18n]dc.tools.rds.Access_is_denied[/i18n]"; 
			break;	
			case 60014:
				statusRemarks = "[i18n]dc.som.db.remarks.Uninstall_fail_unknown[/i18n]";
			break;	
			case 60015:
				statusRemarks = "[i18n]dc.som.db.remarks.Connection_Fail[/i18n]";
			break;	
			case 60017: 
				if(args!=null){
					statusRemarks = "[i18n]dc.som.db.remarks.Resource_Domain_Mismatch@@@"+args+"[/i18n]";
				}
			break;	
			case 60018:
					statusRemarks = "[i18n]dc.som.db.remarks.Decompress_Binary_Failure[/i18n]";
			break;	
			}
    		return statusRemarks;	
	}
	
	/**
	 * Passes no arguments, so code 60017 always yields null here.
	 */
	public static String getAgentInstallRemarks(int agentInstallCode){
		return getAgentInstallRemarksArgs(agentInstallCode,null);
	}
	
	
	/**
	 * Records a timed-out operation for a resource and returns the properties written. operType 12
	 * selects status 31 and any other value 29, with the time-out REMARKS key. The result always
	 * has RESOURCE_ID; after an exception it holds only what was added before the failure.
	 */
	public Properties updateOperationTimedOutState(Long resId,int operType, boolean isSourceAgentRetry,String userName)
		{
			Properties p = new Properties();
			p.put("RESOURCE_ID",String.valueOf(resId));
			try
				{
					String status = "";
					
					if(operType == 12)
						{
							status = String.valueOf(31);
						}
					else
						{
							status =String.valueOf(29);
						}
					Row resRow = ResourceDataProvider.getResourceRowAlone(resId);
					p.put("INSTALLATION_STATUS",status);
					p.put("REMARKS","[i18n]dc.som.db.remarks.Operation_time_out[/i18n]");
					
					// The retry check runs before NAME and the other fields are added, and it may
					// rewrite p. Once the retry period is over, REMARKS becomes the expired-retry
					// key, the time-out remark moves to REMARKS_ARGS, and both go to
					// updateResourceAndManagedComputer. It always uses the agent retry table
					// (is_Agent 1).
					if(isSourceAgentRetry)
						{
							agentinstallerlogger.log(Level.WARNING,"Source Agent Retry "+isSourceAgentRetry);
							//update timeout info in Retry table
							new AgentUtil().updateRetryExpiryRemarks(p, 1);//agentinstallStatus = 1
						}
					// Properties rejects null values, so the resource row must have NAME,
					// DOMAIN_NETBIOS_NAME and CUSTOMER_ID, and a target agent version must be
					// found. A missing one ends in the logged exception before the status is
					// written.
					p.put("NAME", (String)resRow.get("NAME"));
					p.put("DOMAIN_NETBIOS_NAME", (String)resRow.get("DOMAIN_NETBIOS_NAME"));
					p.put("CUSTOMER_ID", (Long)resRow.get("CUSTOMER_ID"));
					p.put("AGENT_VERSION", SoMUtil.getInstance().getTargetAgentVersionForResource(resId));
					// AGENT_EXECUTED_ON is reset to 0 and UPDATE_SOURCE is set to SERVER. After
					// the status update, the resource's error-code entry is set to 0.
					p.put("AGENT_EXECUTED_ON",0L);
					p.put("UPDATE_SOURCE","SERVER");
					AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(resId,p, userName);
					AgentStatusUpdator.getInstance().addOrUpdateManagedComputerToErrCodeInfo(resId, new Integer(0));
				}
			catch(Exception ex)
				{
					agentinstallerlogger.log(Level.WARNING,"Caught exception while updating timeout status for resource: "+p,ex);
				}
			return p;
		}
		
	/**
	 * Updates status columns for a batch of ManagedComputer rows and their error codes.
	 * installState, upgradeState and remarks are written only when non-null, and ERROR_CODE is set
	 * on the ManagedComputerToErrCode rows the left join loaded. resList is modified: for a
	 * non-zero errorCode, ids that already had an error-code row are removed, and each remaining
	 * id gets a new entry through AgentStatusUpdator.
	 */
	public void addOrUpdateRemarksForManagedComputer(List resList, String remarks, int errorCode, Integer installState, Integer upgradeState)
		{
			SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
			Criteria crit = new Criteria(new Column("ManagedComputer","RESOURCE_ID"),resList.toArray(),QueryConstants.IN);
			query.setCriteria(crit);
			query.addSelectColumn(new Column(null, "*"));
			query.addJoin(new Join("ManagedComputer","ManagedComputerToErrCode",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
			try
				{
					DataObject dataobj = SyMUtil.getPersistence().get(query);
					if(installState != null)
						{
							dataobj.set("ManagedComputer","INSTALLATION_STATUS",installState);
						}
					if(upgradeState != null)
						{
							dataobj.set("ManagedComputer","AGENT_STATUS",upgradeState);
						}
					if(remarks != null)
						{
							dataobj.set("ManagedComputer","REMARKS",remarks);
						}
					dataobj.set("ManagedComputerToErrCode","ERROR_CODE",errorCode);
					dataobj=SyMUtil.getPersistenceLite().update(dataobj);
				
					// With errorCode 0, resources without an error-code row get none. Example:
					// resList {5, 6}, only 5 has a row, errorCode 3. Row 5 is updated in the
					// batch, then resList becomes {6} and 6 gets a new entry with code 3.
					if(errorCode != 0)
						{
							Iterator errExistItr = dataobj.getRows("ManagedComputerToErrCode");
							resList.removeAll(DBUtil.getColumnValuesAsList(errExistItr,"RESOURCE_ID"));
							for(Object resourceID : resList)
								{	
									AgentStatusUpdator.getInstance().addOrUpdateManagedComputerToErrCodeInfo((Long)resourceID, new Integer(errorCode));
								}
						}
				}
			catch(Exception ex)
				{
					agentinstallerlogger.log(Level.WARNING,"Caught exception while updating remarks for resources "+resList,ex);
				}
		}

	/**
	 * Reads VERSION from the first MasterAgentVersionInfo row, the table modifyMSIProperties
	 * compares against. Returns null when the table is empty or the read fails, and a failure is
	 * logged.
	 */
	public static String getMasterAgentVersion() 
	{
		String masteragentVersion = null ;
		try 
		{

			DataObject maversionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo",(Criteria)null);
			if(!maversionDO.isEmpty()) 
			{
				masteragentVersion = ( String ) maversionDO.getFirstValue("MasterAgentVersionInfo","VERSION");
			}
		} 

		catch(Exception ex) 
		{
			mstCreationLogger.log(Level.SEVERE,"Exception occured while getting the agent version ...",ex);
		}
		return masteragentVersion;
	}

	}
