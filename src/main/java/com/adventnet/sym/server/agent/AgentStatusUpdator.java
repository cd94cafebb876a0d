package com.adventnet.sym.server.agent;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.NetUtilities;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no per-call state: each entry point reads its input from the passed Properties, and the
 * fields are only the singleton reference, loggers, a class name, constants and lock objects, so
 * one instance serves every caller.
 */
public class AgentStatusUpdator {

	/**
	 * Created lazily by getInstance and never reset, so every caller after the first receives the
	 * same object.
	 */
	private static AgentStatusUpdator agentStUpdator = null;
	/**
	 * Separate named loggers send install, contact, status-update, rename and remote-office
	 * messages to separate log channels; as fields of the singleton, one set of them is shared by
	 * all callers.
	 */
	Logger agentinstallerlogger = Logger.getLogger("AgentInstallerLogger");
	Logger agentcontactlogger = Logger.getLogger("AgentContactLogger");
	Logger agentStatusUpdateLogger = Logger.getLogger("AgentStatusUpdateLogger");
	Logger computerRenameLogger = Logger.getLogger("ComputerRenameLogger");
	Logger remoteOfcLogger = Logger.getLogger("RemoteOfficeMgmtLogger");
	Logger remoteOfcMoveLogger = Logger.getLogger("RemoteOfcMoveLogger");
	
	
    /**
     * Passed as the class argument to SyMLogger.info and SyMLogger.error in the move, image and
     * access-log methods.
     */
    private String className  = AgentStatusUpdator.class.getName();

	/**
	 * Stored as the UpdateType string by updateLastContactFromQueueData;
	 * updateLastContactForAgents treats this value as a single-resource update and any other
	 * value, such as BULKUPDATE, as a batch held under LastContactMap.
	 */
	public static final int REFRESHUPDATE = 1;
    public static final int BULKUPDATE = 2;
	
	/**
	 * Private so the only instance is the one getInstance creates.
	 */
	private AgentStatusUpdator() {

	}

	/**
	 * Synchronized so that two threads making the first call cannot both see null and build
	 * separate instances.
	 */
	public static synchronized AgentStatusUpdator getInstance() {
		if (agentStUpdator == null) {
			agentStUpdator = new AgentStatusUpdator();
		}

		return agentStUpdator;
	}

	/**
	 * Handles an agent's install or contact status report. After an optional MAC allow-list gate
	 * and input checks, a non-Logoff contact resolves the computer through
	 * updateResourceAndManagedComputer and then updates domain, branch, error code, OS, dotnet,
	 * IP/MAC and last-contact data in that order; a Logoff contact only rewrites the logged-on
	 * users. Both paths then refresh user-computer mappings, mark the resource live and store the
	 * JSON request-buffer flag when one is sent. A SyMException is logged and rethrown, and any
	 * other exception is wrapped as SyMException 1002.
	 */
	public void updateAgentStatus(Properties prop, String userName)
			throws SyMException {
		String sourceMethod = "AgentStatusUpdator::updateAgentStatus";
	    agentinstallerlogger.log(Level.INFO, "-----------------START OF AGENT INSTALL STATUS UPDATE----------------------");
	    try {
	    	
	    	// The gate stays off unless the EnableSomCsvTarget parameter exists and reads true;
	    	// Boolean.valueOf gives false for any other text, so a value such as yes also leaves
	    	// it off.
	    	String strEnable =SyMUtil.getSyMParameter("EnableSomCsvTarget");
			Boolean enableCSVCheck = Boolean.FALSE;
			if(strEnable!=null){
				enableCSVCheck = Boolean.valueOf(strEnable);
			}
			if(enableCSVCheck){
				// When the gate is on and isAllowedMAC rejects the properties, the method returns
				// before the empty-input check and writes nothing, not even the end-of-update log
				// line.
				Boolean isAllowed = SoMUtil.getInstance().isAllowedMAC(prop);
				if(!isAllowed){
					return;
				}
			}
	    	
	        agentinstallerlogger.log(Level.FINEST, "-----------------Properties prop----------------------"+prop);
	        // A null or empty map ends the update here, before any database access.
	        if (prop == null || prop.isEmpty()) {
	            agentinstallerlogger.log(Level.INFO, "Returning from updateAgentStatus() as input prop is null or empty. Properties: "+prop);
	            return;
	        }
			Long resourceId = null;
			// RESOURCE_ID arrives as a string; blank or -1 means the agent does not know its id,
			// which leaves resourceId null so updateResourceAndManagedComputer falls back to a
			// lookup by computer name, domain name and customer.
			String resourceIdStr = (String) prop.get("RESOURCE_ID");
			if (resourceIdStr != null && !resourceIdStr.equals("") && !resourceIdStr.equals("-1")) {
				resourceId = new Long(resourceIdStr);
			}
			
			String useJsonForRequestBufferStr = (String) prop.get("useJsonForRequestBuffer");
			boolean useJsonForRequestBuffer = Boolean.FALSE;
	        String contactType = (String) prop.get("APPLY_TYPE");
	        String computerName = (String) prop.get("NAME");
	        String netbiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
	        String updateSrc = (String) prop.get("UPDATE_SOURCE");
	        String loggedOnUsers = (String) prop.get("LOGGED_ON_USERS");
            String activeloggedOnUsers = (String) prop.get("ACTIVE_LOGGED_ON_USERS");
	        // LAST_CONTACT_TIME is cast straight to Long, so callers must supply a Long rather
	        // than a string; when it is absent the last-contact update further down is skipped.
	        Long lastContactTime = (Long) prop.get("LAST_CONTACT_TIME");
	        // LAST_DS_CONTACT_TIME may be a string or a number, since it is turned into text
	        // before parsing; a missing key gives -1, and the value "5000" gives 5000.
	        Long lastDSContactTime = prop.get("LAST_DS_CONTACT_TIME") == null ? new Long("-1").longValue() : Long.parseLong(prop.get("LAST_DS_CONTACT_TIME")+"");
	        // A missing LAST_BOOTUP_TIME is passed on as 0, because updateLastContactFromQueueData
	        // calls toString on it and cannot take null.
	        Long lastBootUpTime = 0L;
	        if(prop.get("LAST_BOOTUP_TIME")!=null){
	            lastBootUpTime=Long.parseLong(prop.get("LAST_BOOTUP_TIME").toString());
	        }
	        // AGENT_TIME is a millisecond string used only to format the agent time shown in the
	        // contact log.
	        String agentTime = (String) prop.get("AGENT_TIME");
	        String time = null;
	        if (agentTime != null) {
	            time = SyMUtil.getDate(new Long(agentTime));
	        }
	        // CUSTOMER_ID must be a numeric string; a missing or non-numeric value throws here and
	        // surfaces as SyMException 1002. The Long is put back into prop because
	        // updateResourceAndManagedComputer, addManagedDomainInfo, updateWANInfo and
	        // addUserComputerMappingInfo cast CUSTOMER_ID to Long.
	        String customerIDStr = (String) prop.get("CUSTOMER_ID");
	        Long customerId = Long.parseLong(customerIDStr);
	        prop.put("CUSTOMER_ID", customerId);
			// Without UPDATE_SOURCE the reported NAME is also used as FULL_NAME unless it is empty
			// or the placeholder --; with UPDATE_SOURCE set, FULL_NAME is left as the caller
			// provided it.
			if (updateSrc == null) {
				if (computerName != null && !computerName.equals("") && !computerName.equals("--")) {
					prop.put("FULL_NAME",computerName);
				}
			}
			
			// NAME and DOMAIN_NETBIOS_NAME are required: a null value throws on trim and ends as
			// SyMException 1002, while a value that is blank after trimming stops the update with
			// only log entries.
			computerName = computerName.trim();
			netbiosName = netbiosName.trim();
			if (computerName.equals("") || netbiosName.equals("")) {
				agentinstallerlogger.log(Level.INFO,"As Computer name or Domain Name is empty in AgentStatusUpdator status is not updated:");
				agentinstallerlogger.log(Level.INFO, "Computer name :"+computerName);
				agentinstallerlogger.log(Level.INFO, "Domain name :"+netbiosName);
				return;
			}
			
			// APPLY_TYPE must be present; any value other than Logoff, compared ignoring case,
			// goes through the full update.
			if (!contactType.equalsIgnoreCase("Logoff")) {
				// The returned id can differ from the one sent, for example when the stored
				// FULL_NAME no longer matches NAME and a new Resource row is created, so the local
				// variable is replaced before every later call uses it.
				resourceId = updateResourceAndManagedComputer(resourceId, prop, userName);
				agentcontactlogger.log(Level.INFO, computerName + "\t" + netbiosName + "\t Contacted at: "
		                                                     + SyMUtil.getDate(new Long(System.currentTimeMillis()).longValue()) + "\t Contact Type: " + contactType
		                                                     + "\t Resource Id: " + resourceId + "\t Agent Time: " + time);
				// A null id means no computer was resolved or the update was ignored; returning
				// here also skips the user mapping, live status and JSON flag steps below.
				if (resourceId == null) {
                    return;
                }
				// addManagedDomainInfo may add or update the domain's rows and returns refreshed
				// domain properties, which updateWANInfo needs to build the branch-domain label.
				Properties domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(netbiosName, customerId);
				domainProps = addManagedDomainInfo(prop, domainProps);
				
				updateWANInfo(resourceId, prop, domainProps);
				
				//ERROR_CODE
				String errCode = (String) prop.get("ERROR_CODE");
				// ERROR_CODE is a string parsed with new Integer, so a non-numeric value throws
				// and is wrapped as SyMException 1002; codes 0 and -1 clear a stored error instead
				// of recording one.
				if (errCode != null) {
					agentinstallerlogger.log(Level.INFO,sourceMethod+" --> Going to update the error code "+errCode+" in ManagedComputerToErrCode table for resource id : "+resourceId);
					addOrUpdateManagedComputerToErrCodeInfo(resourceId,new Integer(errCode));
				}
	
				// OS and language rows are written only when the agent sent OS_NAME.
				if(prop.getProperty("OS_NAME")!=null){
				   addOrUpdatePatchComputerInfo(resourceId,prop);//AddOrUpdate os info to Database
				}
	            // Both helpers read their own keys from prop; addOrUpdateIPMACInfo catches and
	            // logs its own failures, so a bad address list does not abort the rest of this
	            // update.
	            addOrUpdateResourceDotNetInfo(resourceId,prop);
				addOrUpdateIPMACInfo(resourceId, prop);	
				
		        // Last contact is written only when LAST_CONTACT_TIME was supplied, and that chain
		        // logs database errors instead of throwing them.
		        if (lastContactTime != null) {
		        	updateLastContactFromQueueData(resourceId, lastContactTime, lastDSContactTime, contactType, loggedOnUsers,lastBootUpTime,activeloggedOnUsers);
		        }
			}
			
			// For Logoff, resourceId is only the RESOURCE_ID the agent sent, because no lookup by
			// name is made on this path.
			if (contactType.equalsIgnoreCase("Logoff")) {
				updateLoggedOnUser(resourceId, loggedOnUsers);
	        }
			
			// Runs for every contact type; prop's RESOURCE_ID is a Long after a resolved
			// non-Logoff update but still the original string for Logoff, and
			// addUserComputerMappingInfo accepts both forms.
			addUserComputerMappingInfo(prop);
			
			// updateLiveStatusForResource changes only an existing ResourceLiveStatus row and
			// never creates one.
			if (resourceId != null) {
				updateLiveStatusForResource(resourceId,
						LiveStatusConstants.resourceLive);
			}
				
				// The flag is stored only when the agent sent a non-empty value;
				// Boolean.parseBoolean turns anything other than true, in any case, into false.
				if (useJsonForRequestBufferStr != null && !useJsonForRequestBufferStr.isEmpty()) {
					useJsonForRequestBuffer = Boolean.parseBoolean(useJsonForRequestBufferStr);
					addorUpdateUseJsonForRequestBuffer(useJsonForRequestBuffer,resourceId);
				}
	   }
	   catch (SyMException ex) {
			// A SyMException passes through unchanged so callers keep its original code; other
			// exceptions are wrapped with code 1002 below.
			agentinstallerlogger.log(Level.WARNING,"Exception in updateAgentStatus :", ex);
            throw ex;
		} catch (Exception ex) {
			agentinstallerlogger.log(Level.WARNING,"Exception in updateAgentStatus :", ex);
            throw new SyMException(1002, ex);
		}
		agentinstallerlogger.log(Level.INFO, "-----------------END OF AGENT INSTALL STATUS UPDATE------------------------");
	}
	
	/**
	 * Handles an agent's uninstall status report. It resolves the computer with
	 * updateResourceAndManagedComputer, removes a deleted-computer record and the computer-name
	 * XML, refreshes the domain's rows, records any error code and sets the live status to
	 * resourceUnknown; branch, IP/MAC, OS and last-contact data are not touched. Exceptions are
	 * handled as in updateAgentStatus.
	 */
	public void updateAgentUninstallStatus(Properties prop, String userName)
    throws SyMException {
		String sourceMethod = "AgentStatusUpdator::updateAgentUninstallStatus";
		agentinstallerlogger.log(Level.INFO, "-----------------START OF AGENT UNINSTALL STATUS UPDATE----------------------");
try {
     agentinstallerlogger.log(Level.FINEST, "-----------------Properties prop----------------------"+prop);
     if (prop == null || prop.isEmpty()) {
         agentinstallerlogger.log(Level.INFO, "Returning from updateAgentUninstallStatus() as input prop is null or empty. Properties: "+prop);
         return;
     }
			Long resourceId = null;
			String resourceIdStr = (String) prop.get("RESOURCE_ID");
			if (resourceIdStr != null && !resourceIdStr.equals("") && !resourceIdStr.equals("-1")) {
				resourceId = new Long(resourceIdStr);
			}
			// CUSTOMER_ID is converted before the name check on this path, so it must be numeric
			// even for reports that the name check would drop.
			String customerIDStr = (String) prop.get("CUSTOMER_ID");
	        Long customerId = Long.parseLong(customerIDStr);
	        prop.put("CUSTOMER_ID", customerId);
			String contactType = (String) prop.get("APPLY_TYPE");
	        String computerName = (String) prop.get("NAME");
	        String netbiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
	        String updateSrc = (String) prop.get("UPDATE_SOURCE");
	        if (updateSrc == null) {
		        if (computerName != null && !computerName.equals("") && !computerName.equals("--")) {
					prop.put("FULL_NAME",computerName);
				}
	        }
	        computerName = computerName.trim();
			netbiosName = netbiosName.trim();
			if (computerName.equals("") || netbiosName.equals("")) {
				agentinstallerlogger.log(Level.INFO,"As Computer name or Domain Name is empty in AgentStatusUpdator status is not updated:");
				agentinstallerlogger.log(Level.INFO, "Computer name :"+computerName);
				agentinstallerlogger.log(Level.INFO, "Domain name :"+netbiosName);
				agentinstallerlogger.log(Level.INFO, "CustomerId :"+customerId);
				return;
			}
			String agentTime = (String) prop.get("AGENT_TIME");
			String time = null;
            if (agentTime != null) {
                time = SyMUtil.getDate(new Long(agentTime));
            }
            // The contact is logged before updateResourceAndManagedComputer runs, so the logged
            // Resource Id is the one the agent sent, not the resolved one.
            agentcontactlogger.log(Level.INFO, computerName + "\t" + netbiosName + "\t Contacted at: "
                                                                    + SyMUtil.getDate(new Long(System.currentTimeMillis()).longValue()) + "\t Contact Type: " + contactType
                                                                    + "\t Resource Id: " + resourceId + "\t Agent Time: " + time);
			// Uninstall statuses 23 and 31 on a computer without a ManagedComputer row make this
			// call return null after it has already written the resolved id into prop.
			resourceId = updateResourceAndManagedComputer(resourceId,prop, userName);
			agentinstallerlogger.log(Level.INFO, "prop after updateResourceAndManagedComputer : " + prop);
			// prop's RESOURCE_ID is a Long once updateResourceAndManagedComputer found the
			// computer, even when it then returned null for an ignored status, so the cleanup
			// below can run for a computer whose status was not recorded.
			Long resourceIdFromProp = (Long) prop.get("RESOURCE_ID");
			if(resourceIdFromProp != null){
				cleanUpDeletedComputerAndXML(resourceIdFromProp, computerName, netbiosName, customerId);
			}
			if (resourceId == null) {
				return;
			}
			
			// addManagedDomainInfo writes HAS_MANAGED_COMPUTERS false for status 29, but only when
			// the domain data is incomplete or its stored flag is already false.
			Properties domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(netbiosName, customerId);
			domainProps = addManagedDomainInfo(prop, domainProps);
			
			//ERROR_CODE
			String errCode = (String) prop.get("ERROR_CODE");
			// Recorded with the default operation type 52 that the two-argument overload supplies.
			if (errCode != null) {
				agentinstallerlogger.log(Level.INFO,sourceMethod+" --> Going to update the error code in ManagedComputerToErrCode table for resource id : "+resourceId);
				addOrUpdateManagedComputerToErrCodeInfo(resourceId,new Integer(errCode));
			}
			if (resourceId != null) {
				// The uninstall path sets resourceUnknown where the install path sets
				// resourceLive.
				updateLiveStatusForResource(resourceId,
						LiveStatusConstants.resourceUnknown);
			}
}catch (SyMException ex) {
    agentinstallerlogger.log(Level.WARNING,"Exception in updateAgentUninstallStatus :", ex);
    throw ex;
}catch (Exception ex) {
    agentinstallerlogger.log(Level.WARNING,"Exception in updateAgentUninstallStatus :", ex);
    throw new SyMException(1002, ex);
}
agentinstallerlogger.log(Level.INFO, "-----------------END OF AGENT UNINSTALL STATUS UPDATE------------------------");
}

/**
 * Handles an IP sync report by refreshing only the IP and MAC tables. The names are checked, and
 * the id looked up by computer name, domain name and customer, only when the agent sent no usable
 * RESOURCE_ID; when neither gives an id nothing is written.
 */
public void updateAgentIPSynchStatus(Properties prop, String userName) throws SyMException {
    String sourceMethod = "AgentStatusUpdator::updateAgentIPSynchStatus";
    agentStatusUpdateLogger.log(Level.INFO, "-----------------START OF AGENT IP SYNCH STATUS UPDATE----------------------");
    try {
            agentStatusUpdateLogger.log(Level.INFO, "-----------------Properties prop----------------------"+prop);
            if (prop == null || prop.isEmpty()) {
                agentStatusUpdateLogger.log(Level.INFO, "Returning from updateAgentIPSynchStatus() as input prop is null or empty. Properties: "+prop);
                return;
            }
            
            Long resourceId = null;
            String resourceIdStr = (String) prop.get("RESOURCE_ID");
            String customerIDStr = (String) prop.get("CUSTOMER_ID");
            // CUSTOMER_ID is written back to prop as a Long, while RESOURCE_ID stays in its
            // original string form on this path.
            Long customerId = Long.parseLong(customerIDStr);
            prop.put("CUSTOMER_ID", customerId);
                        
            String contactType = (String)prop.get("APPLY_TYPE");
            String computerName = (String) prop.get("NAME");
            String netbiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
            String agentTime = (String) prop.get("AGENT_TIME");
            String time = null;
            if (agentTime != null) {
                time = SyMUtil.getDate(new Long(agentTime));
            }
            if (resourceIdStr != null && !resourceIdStr.equals("") && !resourceIdStr.equals("-1")) {
                resourceId = new Long(resourceIdStr);
            }
            agentcontactlogger.log(Level.INFO, computerName + "\t" + netbiosName + "\t Contacted at: "
                                                                    + SyMUtil.getDate(new Long(System.currentTimeMillis()).longValue()) + "\t Contact Type: IP SYNCH "
                                                                    + "\t Resource Id: " + resourceId + "\t Agent Time: " + time);   
            if(resourceId == null){
            	computerName = computerName.trim();
                netbiosName = netbiosName.trim();
                if (computerName.equals("") || netbiosName.equals("")) {
                    agentStatusUpdateLogger.log(Level.INFO,"As Computer name or Domain Name is empty in AgentStatusUpdator status is not updated:");
                    agentStatusUpdateLogger.log(Level.INFO, "Computer name :"+computerName);
                    agentStatusUpdateLogger.log(Level.INFO, "Domain name :"+netbiosName);
                    return;
                }
                // Can return null for a computer that is not recorded, in which case the update
                // ends without writing.
                resourceId = SoMUtil.getInstance().getComputerResourceId(computerName, netbiosName, customerId);
            }
            if(resourceId != null){
                // Failures inside addOrUpdateIPMACInfo are logged there and never reach the catch
                // blocks below.
                addOrUpdateIPMACInfo(resourceId, prop); 
            }
            
    }catch (SyMException ex) {
        agentStatusUpdateLogger.log(Level.WARNING,"Exception in updateAgentIPSynchStatus :", ex);
        throw ex;
     }catch (Exception ex) {
        agentStatusUpdateLogger.log(Level.WARNING,"Exception in updateAgentIPSynchStatus :", ex);
        throw new SyMException(1002, ex);
    }
    agentStatusUpdateLogger.log(Level.INFO, "-----------------END OF AGENT IP SYNCH STATUS UPDATE------------------------");
}

    /**
     * Handles an OS sync report with the same id resolution as the IP sync, but writes the
     * Computer row and the patch OS and language rows, and only when OS_NAME was sent.
     */
    public void updateAgentOSSynchStatus(Properties prop, String userName) throws SyMException {
        String sourceMethod = "AgentStatusUpdator::updateAgentOSSynchStatus";
        agentStatusUpdateLogger.log(Level.INFO, "-----------------START OF AGENT OS SYNCH STATUS UPDATE----------------------");
        try {
                agentStatusUpdateLogger.log(Level.INFO, "-----------------Properties prop----------------------"+prop);
                if (prop == null || prop.isEmpty()) {
                    agentStatusUpdateLogger.log(Level.INFO, "Returning from updateAgentOSSynchStatus() as input prop is null or empty. Properties: "+prop);
                    return;
                }
                
                Long resourceId = null;
                String resourceIdStr = (String) prop.get("RESOURCE_ID");
                String customerIDStr = (String) prop.get("CUSTOMER_ID");
                Long customerId = Long.parseLong(customerIDStr);
                prop.put("CUSTOMER_ID", customerId);
                            
                String contactType = (String)prop.get("APPLY_TYPE");
                String computerName = (String) prop.get("NAME");
                String netbiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
                String agentTime = (String) prop.get("AGENT_TIME");
                String time = null;
                if (agentTime != null) {
                    time = SyMUtil.getDate(new Long(agentTime));
                }
                if (resourceIdStr != null && !resourceIdStr.equals("") && !resourceIdStr.equals("-1")) {
                    resourceId = new Long(resourceIdStr);
                }
                agentcontactlogger.log(Level.INFO, computerName + "\t" + netbiosName + "\t Contacted at: "
                                                                        + SyMUtil.getDate(new Long(System.currentTimeMillis()).longValue()) + "\t Contact Type: OS SYNCH "
                                                                        + "\t Resource Id: " + resourceId + "\t Agent Time: " + time);   
                if(resourceId == null){
                	computerName = computerName.trim();
                    netbiosName = netbiosName.trim();
                    if (computerName.equals("") || netbiosName.equals("")) {
                        agentStatusUpdateLogger.log(Level.INFO,"As Computer name or Domain Name is empty in AgentStatusUpdator status is not updated:");
                        agentStatusUpdateLogger.log(Level.INFO, "Computer name :"+computerName);
                        agentStatusUpdateLogger.log(Level.INFO, "Domain name :"+netbiosName);
                        return;
                    }
                    resourceId = SoMUtil.getInstance().getComputerResourceId(computerName, netbiosName, customerId);
                }
                if(resourceId != null && prop.getProperty("OS_NAME")!=null){
                    // addOrUpdateComputerInfo needs numeric OS_PLATFORM and OSFAMILY_ID values in
                    // prop; it runs first, so its Computer row is already saved if the patch step
                    // then throws.
                    addOrUpdateComputerInfo(resourceId,prop);
                    addOrUpdatePatchComputerInfo(resourceId,prop);
                }
        }catch (SyMException ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Exception in updateAgentOSSynchStatus :", ex);
            throw ex;
         }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Exception in updateAgentOSSynchStatus :", ex);
            throw new SyMException(1002, ex);
        }
        agentStatusUpdateLogger.log(Level.INFO, "-----------------END OF AGENT OS SYNCH STATUS UPDATE------------------------");
    }

     /**
      * Handles a rename report. It finds the computer by the sent id or, failing that, by its old
      * names; a changed UUID re-runs the normal status update, otherwise it renames the Resource,
      * moves domain-related data, rewrites the ManagedComputer row with a GUID, removes name XML
      * for the old names and fires COMPUTER_RENAMED listeners. Exceptions go to the rename logger
      * and are rethrown as in the other entry points.
      */
     public void updateAgentRenameSynchStatus(Properties prop, String userName) throws SyMException {
         String sourceMethod = "AgentStatusUpdator::updateAgentRenameSynchStatus";
         agentStatusUpdateLogger.log(Level.INFO, "-----------------START OF AGENT RENAME SYNCH STATUS UPDATE----------------------");
         try {
                 agentStatusUpdateLogger.log(Level.INFO, "-----------------Properties prop----------------------"+prop);
                 if (prop == null || prop.isEmpty()) {
                     agentStatusUpdateLogger.log(Level.INFO, "Returning from updateAgentRenameSynchStatus() as input prop is null or empty. Properties: "+prop);
                     return;
                 }
                 
                 Long resourceId = null;
                 String resourceIdStr = (String) prop.get("RESOURCE_ID");
                 String customerIDStr = (String) prop.get("CUSTOMER_ID");
                 Long customerId = Long.parseLong(customerIDStr);
                 prop.put("CUSTOMER_ID", customerId);
                             
                 String contactType = (String)prop.get("APPLY_TYPE");
                 String computerName = (String) prop.get("NAME");
                 String netbiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
                 String agentTime = (String) prop.get("AGENT_TIME");
                 
                 // OLD_COMPUTER_NAME and OLD_DOMAIN_NAME are required along with NAME and
                 // DOMAIN_NETBIOS_NAME; a null one throws on the trims below.
                 String oldComputerName = (String) prop.get("OLD_COMPUTER_NAME");
                 String oldNetbiosName = (String) prop.get("OLD_DOMAIN_NAME");
                 String compNameChanged = (String) prop.get("COMPUTER_NAME_CHANGED");
                 String domNameChanged = (String) prop.get("DOMAIN_NAME_CHANGED");
                 String uuidNameChanged = (String) prop.get("UUID_NAME_CHANGED");
    
                 oldComputerName = oldComputerName.trim();
                 oldNetbiosName = oldNetbiosName.trim();
                 computerName = computerName.trim();
                 netbiosName = netbiosName.trim();
    
                 if (resourceIdStr != null && !resourceIdStr.equals("") && !resourceIdStr.equals("-1")) {
                     resourceId = new Long(resourceIdStr);
                 }
                 String time = null;
                 if (agentTime != null) {
                     time = SyMUtil.getDate(new Long(agentTime));
                 }
                 agentcontactlogger.log(Level.INFO, computerName + "\t" + netbiosName + "\t Contacted at: "
                                                                         + SyMUtil.getDate(new Long(System.currentTimeMillis()).longValue()) + "\t Contact Type: RENAME SYNCH "
                                                                         + "\t Resource Id: " + resourceId + "\t Agent Time: " + time
                                                                         + "\t Computer Name Changed: " + compNameChanged+"\t Domain Name Changed: " + domNameChanged
                                                                         + "\t UUID Name Changed: " + uuidNameChanged);
                 
                 if(resourceId == null){
                     // The lookup uses the names from before the rename, first among managed
                     // computers and then among all computers, with the resource type 1 that
                     // updateResourceAndManagedComputer also writes for new computer rows.
                     DataObject dataObject = SoMUtil.getInstance().checkForManagedComputerInfoInDB(new Integer(1), oldComputerName, oldNetbiosName,customerId);
                     agentStatusUpdateLogger.log(Level.FINEST, "-----------------dataObject 1----------------------{0}", dataObject);
                     if (dataObject == null) {
                         dataObject = SoMUtil.getInstance().checkForSoMComputerInfoInDB(new Integer(1), oldComputerName, oldNetbiosName,customerId);
                     }
                     agentStatusUpdateLogger.log(Level.FINEST, "-----------------dataObject 2----------------------{0}", dataObject);
                     if (dataObject != null) {
                         // A match supplies the id used for the rest of the rename; with no match
                         // resourceId stays null and only a UUID change can still act.
                         resourceId = (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
                         agentStatusUpdateLogger.log(Level.INFO, "resourceID got after adding/renaming : "+resourceId);                         
                     }
                 }
                 
                 // Boolean.valueOf is null-safe, so a missing UUID flag counts as false; the name
                 // and domain flags below are read the same way.
                 boolean uuidChanged = Boolean.valueOf(uuidNameChanged).booleanValue();
                 if (uuidChanged){
                      // A UUID change is processed as a status update under the system user, which
                      // needs INSTALLATION_STATUS in prop, and none of the rename steps below run;
                      // the id it returns is not kept.
                      updateResourceAndManagedComputer(resourceId,prop,"DC-SYSTEM-USER");                                      
                   }
                 else if(resourceId != null){
                     // The stored names are read before any rename so that their XML can be
                     // removed later, since they may differ from the old names the agent reported.
                     String oldDbCompName = SoMUtil.getInstance().getComputerName(resourceId);
                     String oldDBdomainName = (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId,
                         "DOMAIN_NETBIOS_NAME");
                     // Check for a duplicate computer in SoM
                     SoMUtil.getInstance().checkDuplicateComputerInSoM(computerName, netbiosName,customerId, resourceId);
    
                     boolean nameChanged = Boolean.valueOf(compNameChanged).booleanValue();
                     boolean domainChanged = Boolean.valueOf(domNameChanged).booleanValue();
                     
                     Properties domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(netbiosName, customerId);
                     // A missing IS_AD_DOMAIN value is treated as a non-AD domain.
                     Boolean isAdDomain = (domainProps == null || domainProps.get("IS_AD_DOMAIN") == null) ? Boolean.FALSE : (Boolean) domainProps.get("IS_AD_DOMAIN");
    
                     // In a non-AD domain the Resource gets the full new name at once; AD domains
                     // are renamed further down with the name cut to 15 characters.
                     if (nameChanged && !isAdDomain) {
                         ResourceDataPopulator.renameResource(resourceId, computerName);
                         agentStatusUpdateLogger.log(Level.INFO,"Computer is renamed to : "+computerName+" from :"+oldComputerName);
                     }
                     if (domainChanged) {
                         // A domain change also makes sure the new domain is recorded as managed,
                         // refreshes the old domain's managed-computers flag, updates branch data
                         // for the new domain and removes the resource from custom grouping under
                         // the old domain name.
                         ResourceDataPopulator.renameResourceDomain(resourceId, netbiosName);
                         agentStatusUpdateLogger.log(Level.INFO,"Computer Domain is renamed to : "+netbiosName+" from :"+oldNetbiosName);
    
                             domainProps = addManagedDomainInfo(prop, domainProps);
    
                             Properties oldDomainProps = SoMHandler.getInstance().getDomainInfoForCustomer(oldNetbiosName, customerId);
                             
                             if(oldDomainProps != null){
                                 // Recomputes HAS_MANAGED_COMPUTERS for the old domain; skipped
                                 // when the old domain is not recorded for this customer.
                                 SoMHandler.getInstance().updateHasManagedComputersForDomain(oldDomainProps);
                             }
                             updateWANInfo(resourceId, prop, domainProps);
                             
                             // Remove resource from grouping if domain is changed
                             CustomGroupingHandler custGrp = new CustomGroupingHandler();
                             custGrp.removeResourceAndGenerateXML(customerId, resourceId, oldNetbiosName);
                         
                     }
                     
                     // For AD domains the resource is renamed here even when only the domain
                     // changed. Example: a new name ACCOUNTING-LAPTOP-07, 20 characters long, is
                     // stored as ACCOUNTING-LAPT.
                     if ( nameChanged || domainChanged) {
                         prop.put("FULL_NAME", computerName);
                         if (isAdDomain) { // Resource name should be first 15 character
                             String resName = computerName;
                             if (computerName.length() > 15) {
                                 resName = computerName.substring(0, 15);
                             }
                             ResourceDataPopulator.renameResource(resourceId, resName);
                             agentStatusUpdateLogger.log(Level.INFO,"Computer is renamed to : "+resName+" from :"+oldComputerName);
                         }                        

                         // XML is removed for both the old names the agent reported and the names
                         // stored in the database, since the two pairs can differ.
                         SoMUtil.getInstance().removeComputerNameXML(oldComputerName, oldNetbiosName,customerId);                        
                         agentStatusUpdateLogger.log(Level.INFO,"removed xml for oldComputerName: "+oldComputerName);
                         SoMUtil.getInstance().removeComputerNameXML(oldDbCompName, oldDBdomainName,customerId);
                         agentStatusUpdateLogger.log(Level.INFO,"removed xml for oldComputerName: "+oldDbCompName);
                         if(nameChanged){
                         	 // Custom-group metadata is regenerated only when the isCGNewFlow
                         	 // parameter reads false in any case; an unset parameter skips it. The
                         	 // same check runs again after the ManagedComputer row is written.
                         	 String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                           if("false".equalsIgnoreCase(isCGNewFlow)) {
                              DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerId, netbiosName);
                           }
                         }
                     }
                     
                     // These keys shape the ManagedComputer write: a Long id, optional XML
                     // generation turned off and the managed status.
                     prop.put("RESOURCE_ID", resourceId);
                     prop.put("GENERATE_XML_OPTIONAL", Boolean.FALSE);
                     prop.put("MANAGED_STATUS", new Integer(SoMUtil.MANAGED));
                     
                     if (isAdDomain) { // GUID should be updated
                         
                         // The GUID is read from AD by the new computer and domain name; when
                         // nothing is found, prop keeps whatever GUID it already held.
                         Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(netbiosName, computerName, 1, null);
                         if (resProps != null) {
                             String GUID = (String) resProps.get("objectGUID");
                             prop.put("GUID", GUID);
                         } else {
                             computerRenameLogger.log(Level.INFO, "GUID not available for resource id -> " + resourceId + " computer name -> " + computerName + " netbios name -> " + netbiosName);
                         }                        
                     }else{
                         // Non-AD computers get the placeholder -- as GUID.
                         prop.put("GUID", "--");
                     }                     
                  
                     // Writes the ManagedComputer row from prop, which now carries the new names,
                     // FULL_NAME when a name changed, and the GUID.
                     SoMHandler.getInstance().addOrUpdateManagedComputer(prop);
                     if(nameChanged){
                     	 String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                         if("false".equalsIgnoreCase(isCGNewFlow)) {
                            DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerId, netbiosName);
                         }
                     }
                     agentStatusUpdateLogger.log(Level.INFO,"ManagedComputer table is updated with the props : "+prop);
                     computerRenameLogger.log(Level.INFO,"RESOURCE ID: \t "+resourceId+"\tOLD COMPUTER NAME: \t"+oldComputerName+"\t OLD DOMAIN NAME: \t"+oldNetbiosName +" \t NEW COMPUTER NAME: \t"+computerName +"\t NEW DOMAIN NAME: \t"+netbiosName);
                     
                     if (nameChanged || domainChanged) {
                         // Listeners receive which parts changed and the AD flag through the
                         // event's resourceProperties; a report with neither flag set fires no
                         // event.
                         SoMEvent[] somEventArr = new SoMEvent[1];
                         SoMEvent somEvent = new SoMEvent(resourceId,customerId);
                         Properties props = new Properties();
                         props.put("NameChanged", nameChanged);
                         props.put("DomainChanged", domainChanged);
                         props.put("IS_AD_DOMAIN", isAdDomain);
                         somEvent.resourceProperties = props;
                         somEventArr[0] = somEvent;
                         agentStatusUpdateLogger.log(Level.INFO,"Invoking computer renamed listener of resource id " + somEvent);
                         SoMHandler.getInstance().invokeSoMListeners(somEventArr, SoMHandler.COMPUTER_RENAMED);                    
                     }
                 }
         }catch (SyMException ex) {
        	 // A SyMException is logged at SEVERE and keeps its code; any other exception is
        	 // logged at WARNING and becomes SyMException 1002.
        	 computerRenameLogger.log(Level.SEVERE,"Exception in updateAgentRenameSynchStatus :", ex);
             throw ex;
         }catch (Exception ex) {
        	 computerRenameLogger.log(Level.WARNING,"Exception in updateAgentRenameSynchStatus :", ex);
             throw new SyMException(1002, ex);
         }
         agentStatusUpdateLogger.log(Level.INFO, "-----------------END OF AGENT RENAME SYNCH STATUS UPDATE------------------------");
     }
	
	


	/**
	 * Resolves the computer described in prop and records its installation status. With an id, it
	 * checks that the stored computer still has the reported name and creates a new Resource row
	 * when it does not; without a usable id, it looks the computer up by NAME, DOMAIN_NETBIOS_NAME
	 * and CUSTOMER_ID. It then updates the ManagedComputer row and may add an alert or event.
	 * Returns the resolved id, or null for an ignored uninstall status or a failed ManagedComputer
	 * update. Needs a numeric INSTALLATION_STATUS and a Long CUSTOMER_ID.
	 */
	public Long updateResourceAndManagedComputer(Long resourceID,Properties prop, String userName) throws SyMException, Exception {
	    agentinstallerlogger.log(Level.INFO, "AgentStatusUpdate for resourceID : " + resourceID);
	    agentinstallerlogger.log(Level.INFO, "updateResourceAndManagedComputer properties : " + prop);
	    agentinstallerlogger.log(Level.INFO, "updateResourceAndManagedComputer userName : " + userName);

	    if (prop == null) {
	        agentinstallerlogger.log(Level.WARNING, "As there is no data, returning without updating the status.");
	        return null;
	    }

	    DCEventLogUtil eventutil = DCEventLogUtil.getInstance();

	    String statusStr = (String) prop.get("INSTALLATION_STATUS");
	    // parseInt throws for a missing status, so every caller, including the UUID-change rename,
	    // must supply INSTALLATION_STATUS.
	    int status = Integer.parseInt(statusStr);
	    String remarks = (String) prop.get("REMARKS");
	    String computerName = (String) prop.get("NAME");
	    String nameSpace = (String) prop.get("DOMAIN_NETBIOS_NAME");
	    Long customerId = (Long) prop.get("CUSTOMER_ID");

	    boolean updateHasManagedComputers = false;
	    boolean updateStatusInEventLog = true;
	    DataObject dataObject = null;
	    if (resourceID != null) {
	        dataObject = SoMUtil.getInstance().checkForSoMComputerInfoInDB(
	            new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID,
	                QueryConstants.EQUAL));
	        agentinstallerlogger.log(Level.FINEST, "checkForSoMComputerInfoInDB dataObject : {0}", new Object[]{dataObject});
	        if (dataObject != null && dataObject.containsTable("ManagedComputer")) {
	            // check if new computer or resourceID just got modified.
                boolean isNewComputer = false;
                // The stored name used for comparison is FULL_NAME, falling back to the Resource
                // NAME when FULL_NAME is blank or --.
                String shortName= (String)dataObject.getFirstValue("Resource", "NAME");
                String fullName = (String)dataObject.getFirstValue("ManagedComputer", "FULL_NAME");
                if (fullName == null || fullName.equals("") || fullName.equals("--")) {
                    fullName = shortName;
                }
                // A mismatch, ignoring case, means the id now belongs to a different computer.
                // Example: stored PC-01 and reported pc-01 keep the id; reported PC-02 creates a
                // new Resource row of type 1 and switches to its id.
                if(fullName != null && !fullName.equals("") && !fullName.equals("--") && !fullName.equalsIgnoreCase(computerName)){
                    isNewComputer = true;
                }

                if (isNewComputer) {
                    agentinstallerlogger.log(Level.INFO,"This is a new computer entry, going to add a new entry");
                    Row resourceRow = new Row("Resource");
                    resourceRow.set("NAME", computerName);
                    resourceRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
                    resourceRow.set("RESOURCE_TYPE", new Integer(1));
                    resourceRow.set("CUSTOMER_ID", customerId);
                    dataObject = ResourceDataPopulator.addOrUpdateResourceRow(resourceRow);
	                    
	                agentinstallerlogger.log(Level.FINEST, "dataObject after adding the Resource Row : {0}", new Object[]{dataObject});
                    resourceID = (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
                    agentinstallerlogger.log(Level.INFO, "resourceID got after adding : " + resourceID);
                    
                    List domainList = new ArrayList();
                    Properties domainProp = new Properties(); 
                    domainProp.put("DOMAIN_NETBIOS_NAME", nameSpace);
                    domainProp.put("CUSTOMER_ID", customerId);
                    domainList.add(domainProp);
                    // Registers the domain in the deleted-computer metadata through a one-element
                    // list holding DOMAIN_NETBIOS_NAME and CUSTOMER_ID.
                    SoMUtil.getInstance().addOrUpdateMetaDataParamForDeletedComputer(domainList);
                } 
	        }else {
	            // Reached when the id has no row, or has a Resource row without a ManagedComputer
	            // row; the sent id is dropped and the computer is looked up by name and customer.
	            agentinstallerlogger.log(Level.INFO, "Since the resource id " + resourceID + " not available in DB, we are checking if it has been renamed.");
	            resourceID = SoMUtil.getInstance().getComputerResourceId(computerName, nameSpace, customerId);
	            dataObject = SoMUtil.getInstance().checkForSoMComputerInfoInDB(
	                    new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
	                            resourceID, QueryConstants.EQUAL));
	        }
	    }
	    
	    // With no id sent, or when the lookups above found nothing, the name lookup runs; if that
	    // also fails dataObject stays null, no ManagedComputer update happens and the event step
	    // below still runs.
	    if (dataObject == null) {
	        resourceID = SoMUtil.getInstance().getComputerResourceId(computerName, nameSpace, customerId);
	        dataObject = SoMUtil.getInstance().checkForSoMComputerInfoInDB(
	                new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID,
	                        QueryConstants.EQUAL));
	    }

	    agentinstallerlogger.log(Level.INFO, "resourceID :" + resourceID);
	    if (dataObject != null) {

	        // The id is written to prop before the uninstall check and stays there even when null
	        // is returned below; updateAgentUninstallStatus reads it afterwards.
	        prop.put("RESOURCE_ID", resourceID);
	        Row managedCompRow = dataObject.getRow("ManagedComputer");
	        if (managedCompRow == null && (status == 23 || status == 31)) {
	            // Uninstallation status updates are ignored for computers without a ManagedComputer row
	            agentinstallerlogger.log(Level.WARNING,"Had ignored the status update for uninstallation with props :" + prop);
	            return null;
	        } else {
	            prop.put("MANAGED_STATUS", new Integer(SoMUtil.MANAGED));
	            // A null result from updateManagedComputerAgentStatus ends the method with null
	            // and no alert or event.
	            DataObject data = SoMHandler.getInstance().updateManagedComputerAgentStatus(prop);
	            if( data == null ){
	            	return null;
	            }
	            agentinstallerlogger.log(Level.INFO, "Added/updated the ManagedComputer Row with resourceID :" + resourceID);
	            // For an existing row the event is suppressed when the reported agent version or
	            // the status equals the stored one, both read before the update. Example: stored
	            // status 22 and reported 22 give no event unless UPDATE_SOURCE is SERVER.
	            if (managedCompRow != null) {//if updating the row,then this condition will be executed.
	                String versionInDB = (String) managedCompRow.get("AGENT_VERSION");
	                String agentVersion = (String) prop.get("AGENT_VERSION");
	                if (agentVersion != null && agentVersion.equals(versionInDB)) {
	                    updateStatusInEventLog = false;
	                }
	                int statusInDB = ((Integer) managedCompRow.get("INSTALLATION_STATUS")).intValue();
	                if (status == statusInDB) {
	                    updateStatusInEventLog = false;
	                }
	            }
	        }
	    }

	    if (updateHasManagedComputers) {
	        try {
	            SoMHandler.getInstance().updateHasManagedComputers(nameSpace, Boolean.valueOf(updateHasManagedComputers),customerId);
	        } catch (Exception ex) {
	            agentinstallerlogger.log(Level.WARNING,
	                    "Exception while updating UPDATE_HAS_MANAGED_COMPUTERS for nameSpace :" + nameSpace);
	        }
	    }

	    // Turns the status number into the label used only in the log lines.
	    Properties statusProperties = StatusUtil.getStatusProps(status);
	    String statusLabel = (String) statusProperties.get("LABEL");

	    agentinstallerlogger.log(Level.INFO,"ManagedComputer is updated successfully for computer: " + computerName + " with status: " + statusLabel);
	    agentinstallerlogger.log(Level.INFO, "SoM status update for computer:" + computerName+" is: "+remarks);
	    String updateSrc = (String)prop.get("UPDATE_SOURCE");
	    // An event is written when the stored version and status both differed, when no
	    // ManagedComputer row existed, or whenever UPDATE_SOURCE is SERVER in any case.
	    if (updateStatusInEventLog || (updateSrc!= null && updateSrc.equalsIgnoreCase("SERVER"))) {
            agentinstallerlogger.log(Level.INFO,"update source "+updateSrc);
	        // A missing user name is treated as the system user, whose reports become alerts
	        // rather than user events.
	        if (userName == null) {
	            userName = "DC-SYSTEM-USER";
	        }
	        String i18n = "desktopcentral.server.agent.agent_status_update";
	        remarks = I18NUtil.transformArgumentRemarks(remarks);
	        // The message arguments are the computer name and the transformed remarks joined by
	        // @@@.
	        Object remarksArgs = computerName + "@@@"+ remarks;
	        if (userName.equals("DC-SYSTEM-USER")) {
                AlertsUtil.getInstance().addAlert(AlertConstants.AGENT_STATUS_UPDATE, i18n, remarksArgs);
            } else {
                eventutil.addEvent(EventConstant.AGENT_STATUS_UPDATE, userName, null, i18n, remarksArgs, false, customerId);
            }
	    }

	    // Can differ from the id passed in, since a name mismatch or a lookup by name yields
	    // another id.
	    return resourceID;
	}
	    
	/**
	 * Uses operation type 52 when the caller gives none.
	 */
	public void addOrUpdateManagedComputerToErrCodeInfo(Long resourceId,Integer errorCode){
		addOrUpdateManagedComputerToErrCodeInfo(resourceId,errorCode,Integer.valueOf(52));
    }

	/**
	 * Maintains the computer's ManagedComputerToErrCode row. Codes 0 and -1 never create a row and
	 * delete a stored row whose code or type differs; other codes insert or overwrite the row.
	 * Every call with another code also raises the customer-wide count in SoMErrorCodeHistory,
	 * even when the stored row did not change. Example: stored (5, 52) and a new 5 with type 52
	 * leave the row alone but raise the count for code 5. Exceptions are logged and swallowed.
	 */
	public void addOrUpdateManagedComputerToErrCodeInfo(Long resourceId,Integer errorCode,Integer operationType){
		try{
	    	Row row = new Row("ManagedComputerToErrCode");
	        row.set("RESOURCE_ID", resourceId);
	        // The row holding only RESOURCE_ID serves as the lookup key.
	        DataObject resultDO = SyMUtil.getPersistence().get("ManagedComputerToErrCode",row);
	        int errCode = errorCode.intValue();
	        if (resultDO.isEmpty()) {
	        	if(errCode!=0 && errCode!=-1){
		            row.set("ERROR_CODE", new Integer(errorCode.intValue()));
		            row.set("OPERATION_TYPE", operationType);
		            resultDO.addRow(row);
		            SyMUtil.getPersistence().add(resultDO);
		            agentStatusUpdateLogger.log(Level.INFO,"Added ManagedComputerToErrCode row in DB for resourceId: "+resourceId+" and the error code :"+errorCode);
	        	}
	        }else{
	        	Row errCodeRow = resultDO.getRow("ManagedComputerToErrCode");
	        	int dbErrCode = (Integer)errCodeRow.get("ERROR_CODE");
	        	int dbOperationType = (Integer)errCodeRow.get("OPERATION_TYPE");
	        	// Both code and operation type must match for the row to be left as is; the same
	        	// code with a different type is rewritten.
	        	if(dbErrCode==errCode && dbOperationType == operationType.intValue()){
	        		agentStatusUpdateLogger.log(Level.INFO,"No change of error code in ManagedComputerToErrCode row in DB for resourceId: "+resourceId);
	        	}else{
	        		if(errCode!=0 && errCode!=-1){
			        	row.set("ERROR_CODE", new Integer(errorCode.intValue()));
			        	row.set("OPERATION_TYPE", operationType);
			        	resultDO.updateRow(row);
			            SyMUtil.getPersistence().update(resultDO);
			            agentStatusUpdateLogger.log(Level.INFO,"Updated ManagedComputerToErrCode row in DB for resourceId: "+resourceId+" and the error code :"+errorCode);
	        		}else{
	        			// A 0 or -1 code that differs from the stored row removes the row,
	        			// clearing the computer's recorded error.
	        			SyMUtil.getPersistence().delete(errCodeRow);
	        			agentStatusUpdateLogger.log(Level.INFO,"Deleted ManagedComputerToErrCode row in DB for resourceId: "+resourceId);
	        		}
	        	}
	        }
	        // History is counted for every code other than 0 and -1, whether or not the row above
	        // changed.
	        if(errCode!=0 && errCode!=-1){
	        	updateAgentUpdateFailureMETracking(resourceId, errorCode, operationType);
	        }
		}catch (Exception ex) {
			agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while updating Agent Last Contact details in DB for resourceId: "+resourceId,ex);
		}
	}
	
    /**
     * Counts how often each error code has been reported per customer in SoMErrorCodeHistory. A
     * first report inserts count 1 with the current time; later ones read the count, add one and
     * refresh the time. Example: a stored count of 3 becomes 4. Only DataAccessException is caught
     * here.
     */
    public void updateAgentUpdateFailureMETracking(Long resourceId,Integer errorCode,Integer operationType) {
  
        // The customer comes from the resource, so the count is shared by all computers of that
        // customer.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
        
        int errCount = 1;
        
        try {
            Row errCodeRow = new Row("SoMErrorCodeHistory");
            errCodeRow.set("ERROR_CODE", errorCode);
            errCodeRow.set("CUSTOMER_ID" , customerId);
            DataObject errDO = SyMUtil.getPersistence().get("SoMErrorCodeHistory", errCodeRow);
              
            if(errDO.isEmpty()){
                errCodeRow.set("DB_UPDATE_TIME", Long.valueOf(System.currentTimeMillis()));
                errCodeRow.set("ERROR_COUNT", Integer.valueOf(errCount));
                errDO.addRow(errCodeRow);
                SyMUtil.getPersistence().add(errDO);
                agentStatusUpdateLogger.log(Level.INFO,"Error code added in SOMERRORCODEHISTORY, count : "+ errCount);
                
             }else{
                 errCodeRow = errDO.getRow("SoMErrorCodeHistory");
                 errCount = (Integer)errCodeRow.get("ERROR_COUNT");
                 errCount = errCount + 1;
                 errCodeRow.set("ERROR_COUNT", Integer.valueOf(errCount));
                 errCodeRow.set("DB_UPDATE_TIME",Long.valueOf(System.currentTimeMillis()));
                 errDO.updateRow(errCodeRow);
                 SyMUtil.getPersistence().update(errDO);
                 agentStatusUpdateLogger.log(Level.INFO,"Error code added in SOMERRORCODEHISTORY, count : "+ errCount); 
             }
        } catch (DataAccessException ex) {
            agentStatusUpdateLogger.log(Level.SEVERE,"Caught Exception while updating Agent Error Code in SOMERRORCODEHISTORY for ME Tracking " + ex);
        }           
        
    }
	/**
	 * new Integer creates a distinct object, so this lock is not the cached Integer 1 that other
	 * code could synchronise on; it orders the add-or-update writes on the Computer table.
	 */
	private Integer computerSycObj = new Integer(1);

	/**
	 * Builds a Computer row from prop and adds it or updates the stored row that matches it.
	 * OS_PLATFORM and OSFAMILY_ID are converted through their string form to Integer and Long, so
	 * they must be present and numeric; a missing value becomes the text null and fails to parse.
	 * Does nothing when the id or prop is null.
	 */
	public void addOrUpdateComputerInfo(Long resourceId,Properties prop) throws Exception {
	    agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo resourceId : " + resourceId);
        agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo properties : " + prop);

	    if (resourceId != null && prop != null) {
		    Row compRow = DBUtil.constructRowFromProps("Computer",prop);
	        Integer os_plat = new Integer(compRow.get("OS_PLATFORM") + "");
	        compRow.set("OS_PLATFORM", os_plat);
            Long osFamily_id = Long.parseLong(compRow.get("OSFAMILY_ID") + "");
            compRow.set("OSFAMILY_ID", osFamily_id);
	        compRow.set("RESOURCE_ID", resourceId);
			DataObject resultDO = SyMUtil.getPersistence().get("Computer", compRow);
	        agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo Computer table: DataObject from DB : " + resultDO);
            // Only the add or update is inside the lock; the read above happens before it is
            // taken.
            synchronized(computerSycObj){
                if (resultDO.isEmpty()) {
                    resultDO.addRow(compRow);
                    agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo Computer table: DataObject after add row : " + resultDO);
                    SyMUtil.getPersistence().add(resultDO);
                } else {
                    resultDO.updateRow(compRow);
                    agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo Computer table: DataObject after update row : " + resultDO);
                    SyMUtil.getPersistence().update(resultDO);
                }
            }
            agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo compRow after updating in DB : " + compRow);
		}
	}
	
	/**
	 * Converts the LANGUAGE abbreviation to an id, makes sure that id is listed in
	 * LanguagesInNetwork, then adds or updates the PatchMgmtOSInfo row built from prop with
	 * LANGUAGEID added and RESOURCE_ID set.
	 */
	public void addOrUpdatePatchComputerInfo(Long resourceID,Properties prop) throws Exception{
		agentStatusUpdateLogger.log(Level.INFO, "Language from AgentSide is "+(String)prop.get("LANGUAGE"));
		Integer languageId = EPMPatchUtil.getInstance().getOSLangIdFromAbbrv((String)prop.get("LANGUAGE"));
		// Record the language in LanguagesInNetwork before storing the OS info
		addOrUpdateLanguageInNetworInfo(languageId);
		// LANGUAGEID is put into prop so constructRowFromProps copies it into the row.
		prop.put("LANGUAGEID", languageId);
		Row compRow = DBUtil.constructRowFromProps("PatchMgmtOSInfo", prop);
		compRow.set("RESOURCE_ID", resourceID);
		DataObject resultDO = SyMUtil.getPersistence().get("PatchMgmtOSInfo", compRow);
		if (resultDO.isEmpty()) {
		    resultDO.addRow(compRow);
		    SyMUtil.getPersistence().add(resultDO);
		} else {
		    resultDO.updateRow(compRow);
		    SyMUtil.getPersistence().update(resultDO);
		}
	}
	
	/**
	 * Inserts the language id once; an existing row is left untouched, and any error is logged at
	 * INFO and ignored so OS data is still saved.
	 */
	private void addOrUpdateLanguageInNetworInfo(Integer languageId){
		try{	
			Criteria resCrit = new Criteria(Column.getColumn("LanguagesInNetwork", "LANGUAGEID"), languageId, QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get("LanguagesInNetwork", resCrit);
			if (resultDO.isEmpty()) {		
				Row langRow = new Row("LanguagesInNetwork");
				langRow.set("LANGUAGEID", languageId);
				resultDO.addRow(langRow);
				SyMUtil.getPersistence().add(resultDO);
			}
		}catch (Exception ex) {
			agentStatusUpdateLogger.log(Level.INFO,
					" addOrUpdateLanguageInNetworInfo --> Caught exception while updating languages in the LanguagesInNetwork table" + ex);
		}
	}
	
	/**
	 * Distinct lock object around the transaction that rewrites ResourceIPRel and ResourceMACIP,
	 * so only one such rewrite runs at a time within this instance.
	 */
	private Integer ipMacUpdateSyncObj = new Integer(1);
	
	/**
	 * Synchronises a computer's addresses into two tables: ResourceIPRel holds one row per IP/MAC
	 * pair, ResourceMACIP a row per computer with comma-joined lists. It first decides whether
	 * either table differs from the reported IP_ADDRESS, MAC_ADDRESS and SUBNET_MASK lists, then,
	 * under a lock and one user transaction, rewrites this computer's pairs, strips these IPs and
	 * MACs from other computers that still list them, stores this computer's lists and syncs the
	 * wake-on-LAN data. Nothing happens unless both IP and MAC were sent, and all exceptions end
	 * in the outer catch, so callers never see them.
	 */
	public void addOrUpdateIPMACInfo(Long resourceId,Properties prop) throws DataAccessException,SyMException,Exception{
		String sourceMethod = "AgentStatusUpdator::addOrUpdateIPMACInfo";
		agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> METHOD STARTS ........................................");
        agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> resourceId : "+resourceId);
        agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Properties : "+prop);
        try{
            // The branch scopes the IP conflict check: other computers count as conflicting only
            // when they are members of the same branch office.
            Long branchID = WANHandler.getInstance().getBranchID(resourceId);
    		String ipAddress = (String) prop.get("IP_ADDRESS");
    		// Cuts an overlong list back to whole addresses within 255 characters before anything
    		// is compared or stored.
    		ipAddress = truncateIPAddress(ipAddress);
    		String macAddress = (String) prop.get("MAC_ADDRESS");
    		String computerName = (String) prop.get("NAME");
    		String subnetMask = (String) prop.get("SUBNET_MASK");
    		String broadcastAddress = null;
    		Boolean changesForResIPRelTbl = null;
    		Boolean changesForResMACIPTbl = null;
    		Boolean changesForResIPRelWithRemID = null;
    		if (ipAddress != null && macAddress != null) {
            	agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> updating resourceiprel and resourcemacip tbl for computer : "+computerName);
            	String [] ipAddressArray = ipAddress.split(","); //converting comma separated ip addres into array
                String [] macAddressArray = macAddress.split(",");//converting comma separated mac addres into array
                // A missing mask list becomes the single entry --, so subnetListLength is 1 and
                // only the first IP has a mask to compare.
                if(subnetMask == null){
                    subnetMask = "--";
                }
                String [] subnetMaskArray = subnetMask.split(",");
                int subnetListLength = subnetMaskArray.length;
                List ipListNew = Arrays.asList(ipAddressArray);
                int ipListNewSize = ipListNew.size();
                List macAddressListNew = Arrays.asList(macAddressArray);
                int macAddressListNewSize = macAddressListNew.size();
                List subnetListNew = Arrays.asList(subnetMaskArray);
                
                ArrayList oldResToChange = new ArrayList();
                ArrayList resToChangeIP = new ArrayList();
                changesForResMACIPTbl = false;
				changesForResIPRelTbl = false;
				// Starts true: unless the IPRel query below finds no rows, a rewrite also deletes
				// other computers' IPRel rows holding these IPs.
				changesForResIPRelWithRemID =true;
				
				String tableName = "ResourceMACIP";
				Criteria macCrit = null;
				for(int i = 0; i < macAddressArray.length; i++){
					// LIKE with *mac* matches a MAC anywhere in a stored comma list, so a stored
					// M1,M2 is found for M2; the OR joins one pattern per reported MAC.
					Criteria crit = new Criteria(Column.getColumn(tableName, "MAC_ADDRESS"), "*"+macAddressArray[i]+"*", QueryConstants.LIKE);
					if(macCrit == null){
						macCrit = crit;
					}
					else{
						macCrit = macCrit.or(crit);
					}
				}
				DataObject resMacIPDO = null;
				if(macCrit != null){
					resMacIPDO = SyMUtil.getPersistence().get(tableName,macCrit);
				}
				// Collect all rows for which the mac address is same but resource is not same
				// Use this in deletion. Only delete from this list.
				// If no row is present then its definitely a change
				// add the row with resourceid, ipAddress, macaddress
				if(resMacIPDO != null){
					// No row holds any reported MAC, so this computer's MACIP row must be written.
					if (resMacIPDO.isEmpty()){
						changesForResMACIPTbl = true;
					}
					else{
						Iterator rows = resMacIPDO.getRows(tableName);
						while(rows.hasNext()){
							Row row = (Row) rows.next();
							long resID = ((Long)row.get("RESOURCE_ID")).longValue();
							String [] macArrayDO = ((String)row.get("MAC_ADDRESS")).split(",");
							// Another computer still lists one of these MACs, so its id goes into
							// oldResToChange and the MAC is removed from its row later.
							if(resID != resourceId.longValue()){
								changesForResMACIPTbl = true;
								oldResToChange.add(Long.valueOf(resID));//collect all the distinct resid have other resources with same mac addr
                            }else{
                            	
                                // For this computer's own row the lists are compared as sets in
                                // both directions, so order does not matter. Example: stored A,B
                                // and reported B,A are equal; reported A,B,C is caught by the
                                // second loop, which runs only when the sizes differ.
                                List macListNew = Arrays.asList(macAddressArray);
                                List macListInDB = Arrays.asList(macArrayDO);
                                int macListNewSize = macListNew.size();
                                int macListInDBSize = macListInDB.size();
                                boolean changed = false;
                                for(int i = 0; i < macListInDBSize; i++){
                                    if(!macListNew.contains(macListInDB.get(i))){
                                        changed = true;
                                        break;
                                    }
                                }
                                if(!changed){
                                    if(macListNewSize != macListInDBSize){
                                        for(int i = 0; i < macListNewSize; i++){
                                            if(!macListInDB.contains(macListNew.get(i))){
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if(changed){
                                    changesForResMACIPTbl = true;                                    
                                }										
							}
						}
					}
				
						
				}
				
                tableName = "ResourceIPRel";
                
                // Unlike the MAC search, this query is limited to computers in the same branch by
                // the inner join with BranchMemberResourceRel, and it matches exact IP or exact
                // MAC values.
                Criteria ipCrit = new Criteria(Column.getColumn(tableName, "IP_ADDRESS"), ipAddressArray, QueryConstants.IN);
                Criteria macCriteria = new Criteria(Column.getColumn(tableName, "MAC_ADDRESS"), macAddressArray, QueryConstants.IN);
                Criteria ipMacCrit = ipCrit.or(macCriteria);
                SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));						
				query.addJoin(new Join(tableName,"BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
				query.addSelectColumn(new Column(null, "*"));
				Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branchID,QueryConstants.EQUAL);
				criteria = criteria.and(ipMacCrit);
				query.setCriteria(criteria);
                DataObject resIPRelDO = SyMUtil.getPersistence().get(query);
				

                if (resIPRelDO != null) {
                    // No matching row in the branch: the pairs must be written, and there are no
                    // other computers' IPRel rows to delete.
                    if (resIPRelDO.isEmpty()) {
                        changesForResIPRelWithRemID = false;
                        changesForResIPRelTbl = true;
                    } else {
                        Iterator rows = resIPRelDO.getRows(tableName);
                        while (rows.hasNext()) {
                            Row row = (Row) rows.next();
                            long resID = ((Long) row.get("RESOURCE_ID")).longValue();
                            // A different computer in the branch shares an IP or MAC, so its MACIP
                            // row is stripped and its IPRel rows with these IPs are deleted later;
                            // an id can be added more than once, which the IN criteria built from
                            // these lists accept.
                            if (resID != resourceId.longValue()) {
                                changesForResIPRelTbl = true;
                                oldResToChange.add(Long.valueOf(resID));
                                resToChangeIP.add(Long.valueOf(resID));
                            } else {

                                Criteria resCrit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"),
                                        resourceId, QueryConstants.EQUAL);
                                // All of this computer's rows are loaded, not only the matching
                                // ones, so the comparison also sees addresses the agent no longer
                                // reports.
                                DataObject doForResid = SyMUtil.getPersistence().get(tableName, resCrit);
                                Iterator ipRows = doForResid.getRows(tableName);
                                List ipListInDB = new ArrayList();
                                List macListInDB = new ArrayList();
                                List subnetListInDB = new ArrayList();
                                List broadcastListInDB = new ArrayList();
                                HashMap oldIpSubnetRel = new HashMap();

                                while (ipRows.hasNext()) {
                                    Row ipRow = (Row) ipRows.next();
                                    String ipInDB = (String) ipRow.get("IP_ADDRESS");
                                    String subnetInDB = (String) ipRow.get("SUBNET_MASK");

                                    ipListInDB.add(ipInDB);
                                    macListInDB.add((String) ipRow.get("MAC_ADDRESS"));
                                    subnetListInDB.add(subnetInDB);
                                    broadcastListInDB.add((String) ipRow.get("BROADCAST_ADDRESS"));
                                    // Maps each stored IP to its stored mask for the positional
                                    // mask check below.
                                    oldIpSubnetRel.put(ipInDB, subnetInDB);
                                }
                                int ipListInDBSize = ipListInDB.size();
                                int macListInDBSize = macListInDB.size();
                                int subnetListInDBSize = subnetListInDB.size();
                                int broadcastListInDBSize = broadcastListInDB.size();
                                boolean changed = false;
                                for (int i = 0; i < ipListNewSize; i++) {
                                    if (!ipListInDB.contains(ipListNew.get(i))) {
                                        changed = true;
                                        break;
                                    } else if(!(i < subnetListLength && oldIpSubnetRel.get(ipListNew.get(i)).equals(subnetListNew.get(i)))){// IP and SubnetMaskrelation may change
                                        changed = true;
                                        break;
                                    }
                                }
                                if (!changed) {
                                    // Stored IPs missing from the report are searched for only
                                    // when the counts differ.
                                    if (ipListNewSize != ipListInDBSize) {
                                        for (int i = 0; i < ipListInDBSize; i++) {
                                            if (!ipListNew.contains(ipListInDB.get(i))) {
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // MACs are compared the same two-way way only when the IPs
                                // matched; an IP change instead marks the IPRel table directly.
                                if (!changed) {
                                    for (int i = 0; i < macListInDBSize; i++) {
                                        if (!macAddressListNew.contains(macListInDB.get(i))) {
                                            changed = true;
                                            break;
                                        }
                                    }
                                    if (!changed) {
                                        if (macAddressListNewSize != macListInDBSize) {
                                            for (int i = 0; i < macAddressListNewSize; i++) {
                                                if (!macListInDB.contains(macAddressListNew.get(i))) {
                                                    changed = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    changesForResIPRelTbl = true;
                                }
                                if (!changed) {
                                    // A stored blank or -- broadcast address also forces a
                                    // rewrite, so rows saved without one get a computed broadcast.
                                    for (int i = 0; i < broadcastListInDBSize; i++) {
                                        String iterBroadcast = (String) broadcastListInDB.get(i);
                                        if (iterBroadcast.equals("") || iterBroadcast.equals("--")) {
                                            changed = true;
                                            break;
                                        }
                                    }
                                } else {
                                    changesForResIPRelTbl = true;
                                }
                                if (changed) {
                                    changesForResIPRelTbl = true;
                                }
                            }

                        }

                    }                
                }
                else{
                	changesForResIPRelWithRemID = false;
                }
				// A change in the pairs always forces the MACIP row to be rewritten too, keeping
				// the two tables in step.
				if(changesForResIPRelTbl){
					changesForResMACIPTbl = true;
				}
				agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> changes changesForResMACIPTbl: "+changesForResMACIPTbl);
				agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> changes changesForResIPRelTbl: "+changesForResIPRelTbl);				
				try{
					//start of sync block
					synchronized(ipMacUpdateSyncObj){
					// The transaction begins inside the lock and is committed at its end; any
					// exception rolls it back and is rethrown as SyMException 1001, which the
					// outer catch then logs.
					SyMUtil.getUserTransaction().begin();
					if(!changesForResIPRelTbl && changesForResMACIPTbl){//update in ResourceIPTbl will synchronous with ResourceMAC table
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> No changes for ResourceIPRel table !!");
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Only MAC is changed !!");
					}
					// Even with matching addresses, a matched row of this computer whose
					// IPADDR_LONG is -1 forces the rewrite so the numeric form gets filled; in
					// that case other computers' IPRel rows are left alone.
					if(!changesForResIPRelTbl){ //If there is no change due to IP change(Inserting new IP or Modifying Subnet Mask). then check whether the IPADDR_LONG is proper 
						Iterator rows =  resIPRelDO.getRows(tableName,new Criteria(Column.getColumn(tableName,"RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
						while(rows.hasNext()){
							Row row = (Row) rows.next();
							if(((Long)row.get("IPADDR_LONG")).equals(-1L)){ //If there is no proper value for IPADDR_LONG, change the flow to updation. 
								agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> IPADDR_LONG population required for resourceid "+resourceId+"!!");
								changesForResIPRelTbl = true;
								break;
							}
						}
						changesForResIPRelWithRemID = false;
					}
					if(changesForResIPRelTbl){//resourceIPRelTbl and ResourceMACIP are separate. we will do the updation separately
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> @@@ ResourceIPRel table updation - starts @@@");
						tableName = "ResourceIPRel";
		                Criteria resCrit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                        Criteria resToChangeIPCrit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resToChangeIP.toArray(), QueryConstants.IN);
						// Deletes every IPRel row of this computer and every row, in any branch,
						// holding one of the reported MACs, then, when allowed, the conflicting
						// computers' rows that hold these IPs.
						DataAccess.delete(resCrit);
		                DataAccess.delete(macCriteria);
                        if(changesForResIPRelWithRemID){
                            DataAccess.delete(resToChangeIPCrit.and(ipCrit));
                        }
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Deleted all the rows for the resource and the other resource which has the same IP : ");
						DataObject addDO = SyMUtil.getPersistence().constructDataObject();
						// Pairs are written up to the shorter of the IP and MAC lists. Example:
						// three IPs and two MACs give two rows, and the third IP is not stored in
						// ResourceIPRel.
						for(int i = 0; i < ipListNewSize && i < macAddressListNewSize; i++){
							String ip = (String) ipListNew.get(i);
							String mac = (String) macAddressListNew.get(i);
							Row addRow = new Row(tableName);
							addRow.set("RESOURCE_ID", resourceId);
							addRow.set("IP_ADDRESS", ip);
							addRow.set("MAC_ADDRESS", mac);
							long ipAddrLong = NetUtilities.getAddrLong(ip);
							addRow.set("IPADDR_LONG", Long.valueOf(ipAddrLong));
							// Mask and broadcast are set only where a mask exists at that
							// position.
							if(i < subnetListLength){
								addRow.set("SUBNET_MASK",subnetMaskArray[i]);
								String bcAddress = calculateBroadcastAddress(ip,subnetMaskArray[i]);
								addRow.set("BROADCAST_ADDRESS",bcAddress);
							}
			    			addDO.addRow(addRow);
						}
						SyMUtil.getPersistence().add(addDO);
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> @@@ ResourceIPRel table updation - ends @@@");
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> --------------------------------------------\n");
					}
					if(changesForResMACIPTbl){
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Inside changes block");
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> @@@ ResourceMACIP table updation - starts @@@");
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> @@@ ResourceMACIP oldResToChange @@@"+oldResToChange);
						tableName = "ResourceMACIP";
						// The comma lists of each computer that shared an address are edited: IPs
						// are removed only for computers in resToChangeIP, MACs for all of them,
						// and each removal also drops the entries at the same position from the
						// other lists.
						Object [] resourceIDArray = oldResToChange.toArray();
						Criteria crit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceIDArray, QueryConstants.IN);
						DataObject resultDO = SyMUtil.getPersistence().get(tableName, crit);
						if(!resultDO.isEmpty()){
	            			Iterator rows =  resultDO.getRows(tableName);
	                		while(rows.hasNext()){
			        			Row row = (Row) rows.next();
			        			String ipString = (String) row.get("IP_ADDRESS");
		        			    String macString = (String) row.get("MAC_ADDRESS");//get ip and mac address
		        			    Long resID = (Long) row.get("RESOURCE_ID");
		        			    String subnetString = (String) row.get("SUBNET_MASK");
		        			    if(resToChangeIP.contains(resID)){ //### remove corresponding ip
                                    for(int i = 0; i < ipAddressArray.length; i++){
                                		String ip = ipAddressArray[i];
                                		if(ipString.contains(ip)){//if the IP is present in the iplist of other resource, remove it
                                		    String [] ipArray =  ipString.split(",");//converting comma separated IP addr into array
                                		    ipString = "";
                                		    int removePos = -1;
                                		    for(int k = 0; k < ipArray.length; k++){
                                		        if(!ipArray[k].equals(ip)){
                                		            ipString = ipString + ipArray[k]; 
                            		                if(k != (ipArray.length -1)){
                            		                    ipString = ipString + ",";
                            		                }
                                    		    }
                                		        else{
                                		            // Records where the match was so the MAC and mask at
                                		            // the same index can be dropped; with repeated
                                		            // entries the last match wins.
                                		            removePos = k;
                                		        }
                                		    }
                                		    if(removePos != -1){//remove the corresponding mac and subnet part
                                		        String [] macArray =  macString.split(",");//converting comma separated mac addr into array
                                		        macString = "";
                                		        for(int k = 0; k < macArray.length; k++){
                                		            if(k != removePos){
                                		                macString = macString + macArray[k]; 
                                    		            if(k != (macArray.length -1)){
                                        		            macString = macString + ",";
                                        		        }
                                		            }
                                		        }
                                		        // Masks are edited only when the row holds a real
                                		        // mask list, not blank or --.
                                		        if(subnetString != null && !subnetString.equals("") && !subnetString.equals("--")){                                		            
                                		            String [] subnetArray =  subnetString.split(",");//converting comma separated subnet masks into array
                                		            subnetString = "";
                                		            for(int k = 0; k < subnetArray.length; k++){
                                		                if(k != removePos){
                                		                    subnetString = subnetString + subnetArray[k]; 
                                		                   if(k != (subnetArray.length -1)){
                                		                       subnetString = subnetString + ",";
                                		                    }
                                            		    }
                                            		}
                            		            }
                                		    }
                                		}
                                    }
        			    		}
        		                for(int i = 0; i < macAddressArray.length; i++){//### remove corresponding mac address
    		                        String mac = macAddressArray[i];
                            		// The same positional removal driven by MAC: the matching MAC
                            		// goes, together with the IP and mask at its index.
                            		if(macString.contains(mac)){//if the Mac is present in the maclist of other resource, remove it
                            		    String [] macArray =  macString.split(",");//converting comma separated mac addr into array
                            		    macString = "";
                            		    int removePos = -1;
                            		    for(int k = 0; k < macArray.length; k++){
                            		        if(!macArray[k].equals(mac)){
                                		            macString = macString + macArray[k]; 
                        		                if(k != (macArray.length -1)){
                        		                    macString = macString + ",";
                                		        }
                            		        }
                            		        else{
                            		            removePos = k;
                            		        }
                            		    }
                            		    if(removePos != -1){//remove the corresponding ip and subnet part
                            		        String [] ipArray =  ipString.split(",");//converting comma separated IP addr into array
                            		        ipString = "";
                            		        for(int k = 0; k < ipArray.length; k++){
                        		                    if(k != removePos){
                		                                ipString = ipString + ipArray[k]; 
                    		                            if(k != (ipArray.length -1)){
		                                                    ipString = ipString + ",";
                                        		        }
                		                            }        
                            		            }
                            		        if(subnetString != null && !subnetString.equals("") && !subnetString.equals("--")){
                            		            String [] subnetArray =  subnetString.split(",");//converting comma separated subnet masks into array
                            		            subnetString = "";
                            		            for(int k = 0; k < subnetArray.length; k++){
                            		                if(k != removePos){
                            		                    subnetString = subnetString + subnetArray[k]; 
                            		                   if(k != (subnetArray.length -1)){
                            		                        subnetString = subnetString + ",";
                            		                    }
                                    		        }
                                    		}
                        		            }
                            		   }
                            		}
                            	}
                            	// An emptied list is stored as -- rather than an empty string.
                            	if(ipString.equals("")){
                            		ipString = "--";
                            	}
                            	if(macString.equals("")){
                            		macString = "--";
                            	}
                            	// subnetString may be null here if the column was null, and is
                            	// then stored as "--".
                            	if(subnetString == null || subnetString.equals("")){
                            		subnetString = "--";
                            	}
	            				// The broadcast list is recomputed from what remains, so it stays
	            				// aligned with the edited IP and mask lists.
	            				broadcastAddress = calculateBroadcastAddress(ipString, subnetString);
	            				row.set("IP_ADDRESS", ipString);//put the old resource without the changed ip/mac row
	                			row.set("MAC_ADDRESS", macString);
	                			row.set("SUBNET_MASK", subnetString);
	                			row.set("BROADCAST_ADDRESS", broadcastAddress);
	                			resultDO.updateRow(row);
	            			}
	            			// All edited rows of other computers are written in one update.
	            			SyMUtil.getPersistence().update(resultDO);
						}
	        			Criteria resCrit = new Criteria (Column.getColumn(tableName,"RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
	        			// This computer's own ResourceMACIP row is read after the other computers'
	        			// rows were edited.
	        			resultDO = SyMUtil.getPersistence().get(tableName,resCrit);
	        			Row resIPMacRow = null;
	        			// A blank IP list is stored as -- and also written back to prop, so a new
	        			// row built from prop carries it too.
	        			ipAddress = ipAddress.trim();
	        			if(ipAddress.equals("")){
	        				ipAddress = "--";
		    				prop.put("IP_ADDRESS", ipAddress);
	        			}
	        			// Uses the full reported lists; a mask of -- gives a broadcast of --.
	        			broadcastAddress = calculateBroadcastAddress(ipAddress, subnetMask);
	        			if(resultDO.isEmpty()){
	        				// A new row takes its other columns, such as MAC and mask, from prop;
	        				// for an existing row, IP, MAC, mask and broadcast are overwritten.
	        				resIPMacRow = DBUtil.constructRowFromProps(tableName, prop);
	        				resIPMacRow.set("IP_ADDRESS", ipAddress);
							resIPMacRow.set("RESOURCE_ID", resourceId);
							resIPMacRow.set("BROADCAST_ADDRESS", broadcastAddress);
							resultDO.addRow(resIPMacRow);
							SyMUtil.getPersistence().add(resultDO);
							agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> added row : "+resIPMacRow);
	        			}
						else{
							resIPMacRow = resultDO.getRow(tableName);
							resIPMacRow.set("IP_ADDRESS", ipAddress);
                			resIPMacRow.set("MAC_ADDRESS", macAddress);
                			resIPMacRow.set("SUBNET_MASK", subnetMask);                			
                			resIPMacRow.set("BROADCAST_ADDRESS", broadcastAddress);
                			resultDO.updateRow(resIPMacRow);
                			SyMUtil.getPersistence().update(resultDO);
                			agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> updated row : "+resIPMacRow);
						}
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> @@@ ResourceMACIP table updation - ends @@@");
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Sync the WakeOnResource table");
				    	// WakeOnLanDataUpdator receives the row just written, inside the same
				    	// transaction.
				    	WakeOnLanDataUpdator.updateConnectedAdapterInfo(resourceId, resultDO);
				    	agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Sync the WakeOnResource table - ends");	    	
					}
					SyMUtil.getUserTransaction().commit();
					}//end of sync block
					}
					catch(Exception ex){
						try{
							SyMUtil.getUserTransaction().rollback();
						}
						catch(Exception ex1){
							agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Caught exception while updating IP and MAC Address for resource prop : "+prop+" ..",ex1);
						}
						agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> Caught exception while updating IP and MAC Address for resource prop : "+prop+" ..",ex);
						throw new SyMException(1001,ex);
					} 
                    }

		}catch (Exception ex) {
			// Errors, including the rethrown SyMException 1001, stop here: they are logged and the
			// caller carries on.
			agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> updating resourceiprel and resourcemacip tbl failure !! ");
			agentStatusUpdateLogger.log(Level.WARNING,sourceMethod + " --> caught exception while updating resourceiprel and resourcemacip tbl : ",ex);
		}
		agentStatusUpdateLogger.log(Level.INFO,sourceMethod + " --> METHOD ENDS ........................................");
	}
	
	/**
	 * Makes sure the domain of the reporting computer is recorded as managed. A write is needed
	 * when the domain has no Resource id, no IS_AD_DOMAIN value, or HAS_MANAGED_COMPUTERS false.
	 * Status 22 then stores the flag as true and status 29 as false, both regenerating the
	 * domain's metadata; any other status writes nothing. Returns refreshed domain properties
	 * after a write, otherwise those passed in, which may be null.
	 */
	private Properties addManagedDomainInfo(Properties prop, Properties domainProps) throws DataAccessException, Exception{
	    String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
        String statusStr = (String) prop.get("INSTALLATION_STATUS");
        // INSTALLATION_STATUS must be numeric; parseInt throws otherwise.
        int status = Integer.parseInt(statusStr);        
        Long customerId = (Long) prop.get("CUSTOMER_ID");
        
        Long domainResourceID = null;
        Boolean isADDomain = null;
        Boolean hasManagedComputers = null;
        
        boolean update = false;
        if(domainProps != null){
            domainResourceID = (Long) domainProps.get("RESOURCE_ID");
            isADDomain = (Boolean)domainProps.get("IS_AD_DOMAIN");
            hasManagedComputers = (Boolean)domainProps.get("HAS_MANAGED_COMPUTERS");    
        }
        
        // Missing domain data, including a null domainProps, always calls for a write.
        if (domainResourceID == null || isADDomain == null) {
            agentStatusUpdateLogger.log(Level.INFO, "Domain data is not available in DB, going to update domain details of domain :" + domainName);
            if (domainResourceID == null) {
                agentStatusUpdateLogger.log(Level.INFO,"Resource and ManagedDomain rows are not available in DB. Going to update both the tables");
            }
            if (domainResourceID != null && isADDomain == null) {
                agentStatusUpdateLogger.log(Level.INFO,"Resource row is available in DB. ManagedDomain row is not available i DB. Going to update ManagedDomain table.");
            }
            update = true;
        }
        // A stored true leaves update as it is; only a stored false forces a write here.
        if(hasManagedComputers != null){
            if(hasManagedComputers.booleanValue() == Boolean.FALSE.booleanValue()){ //Not on any condition value should be changed from true to false
                update = true;
            }
        }
        
        if(update){
            Properties props = new Properties();
            props.setProperty("DOMAIN_NETBIOS_NAME", domainName);
            props.put("CUSTOMER_ID", customerId);
            if (status == 22) {
                props.setProperty("HAS_MANAGED_COMPUTERS", "true");
                SoMHandler.getInstance().addOrUpdateManagedDomain(props);
                agentStatusUpdateLogger.log(Level.INFO, "Added/Updated domain info for the domain :" + domainName
                        + " in DB successfully!");
                
                // Read again so the returned properties contain the domain's RESOURCE_ID, which
                // updateWANInfo needs for the branch label.
                domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(domainName, customerId);
                
                // Listeners for event 112 fire only when an already recorded domain switched from
                // false to true, not for a domain seen for the first time.
                if(domainResourceID != null && hasManagedComputers!=null && !hasManagedComputers.booleanValue()){
                  SoMEvent[] somEventArr = new SoMEvent[1];
                  SoMEvent somEvent = new SoMEvent((Long) domainProps.get("RESOURCE_ID"));
                  somEvent.resourceProperties = domainProps;
                  somEventArr[0] = somEvent;
                  Logger.getLogger("SoMLogger").log(Level.INFO, "Invoking domains managed listener with domain resource id " + somEvent);
                  SoMHandler.getInstance().invokeSoMListeners(somEventArr, 112);
                }
                // Domain metadata is regenerated after the write for this customer and domain.
                DCMetaDataUtil.getInstance().generateMetaData(customerId,domainName); 
            }
            else if(status == 29) {
                props.setProperty("HAS_MANAGED_COMPUTERS", "false");
                SoMHandler.getInstance().addOrUpdateManagedDomain(props);
                agentStatusUpdateLogger.log(Level.INFO, "Added/Updated domain info for the domain :" + domainName
                        + " in DB successfully!");
                domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(domainName, customerId);
                DCMetaDataUtil.getInstance().generateMetaData(customerId,domainName); 
            }
            else{
                agentStatusUpdateLogger.log(Level.WARNING, "Installation status != installed, so not adding the domain info in DB!");
            }
        }     
        return domainProps;
	}
	
	/**
	 * Links the resource to its branch office, taken either from BRANCH_OFFICE_ID or by looking up
	 * BRANCH_OFFICE_NAME. It records the branch-domain label, and fires move listeners when the
	 * branch differs from the stored one. When domainProps is null, no branch-domain label is recorded.
	 */
	public void updateWANInfo(Long resourceID, Properties prop, Properties domainProps) throws DataAccessException, Exception {
		// BRANCH_OFFICE_ID may be a Long or a string, since it is turned into text before parsing.
		String branchOfficeName = (String) prop.get("BRANCH_OFFICE_NAME");
		String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
		Long customerId = (Long)prop.get("CUSTOMER_ID");
		// The current branch is read before anything is written, so a move can be detected below.
		Long oldBranchId = (Long)DBUtil.getValueFromDB("BranchMemberResourceRel","RESOURCE_ID", resourceID,"BRANCH_OFFICE_ID");
		String branchIdStr = prop.get("BRANCH_OFFICE_ID") != null ? String.valueOf(prop.get("BRANCH_OFFICE_ID")) : null;
		Long branchID = branchIdStr != null ?  Long.valueOf(branchIdStr) : null;
		
		// Either a branch id or a non-empty branch name is needed, plus a resource id and domain
		// name; otherwise nothing happens.
		if((branchID != null || (branchOfficeName != null && !branchOfficeName.equals(""))) && resourceID != null && domainName != null) {
			if (branchID == null) {
			     // A lookup by name can return null; then no membership is written and no listener
			     // fires.
			     branchID = WANHandler.getInstance().getBranchID(branchOfficeName,customerId);
		    }
			else{
				// With an id, the branch name is read from the database and replaces any name
				// sent, so the label and event use the stored name.
				branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
		    }
			remoteOfcLogger.log(Level.INFO, "updateWANInfo customerId :" +customerId);
			remoteOfcLogger.log(Level.INFO, "updateWANInfo branchID:" +branchID);
			remoteOfcLogger.log(Level.INFO, "Old Branch office ID" + oldBranchId);
			remoteOfcLogger.log(Level.INFO, "Resource ID" + resourceID);
			if(branchID != null){
				// The resolved Long id is written to prop for the move listeners.
				prop.put("BRANCH_OFFICE_ID", branchID);
				updateWANBranchMemberResourceRelInfo(branchID,resourceID);
				remoteOfcLogger.log(Level.INFO, "updateWANBranchOfficeDetails branchID:" +branchID);
			}
			Long domainResourceID = domainProps == null ? null : (Long) domainProps.get("RESOURCE_ID");
			remoteOfcLogger.log(Level.INFO, "updateWANInfo domainName :" +domainName);
			remoteOfcLogger.log(Level.INFO, "updateWANInfo domainResourceID :" +domainResourceID);
			if(branchID != null && domainResourceID != null){
				// Example: branch Branch1 and domain SALES give the label Branch1-SALES.
				String branchLabel = branchOfficeName + "-" + domainName;
			    remoteOfcLogger.log(Level.INFO, "branchLabel :" +branchLabel);
			    updateBranchDomainRelInfo(branchID ,domainResourceID,branchLabel,customerId);
			}
			// A different old branch is a move: OLD_BRANCH_OFFICE_ID is set, listeners run and a
			// move alert or event is recorded. An equal one is only logged. With no old branch the
			// resource is joining a branch for the first time, so listeners run but no alert or
			// event is added.
			if(branchID != null && oldBranchId != null){
				if(branchID.longValue() != oldBranchId.longValue()){
				    remoteOfcMoveLogger.log(Level.INFO, "Resoure ID " + resourceID+ "\t old remote office id " +oldBranchId+ "\t new remote office id" +branchID );
				    prop.put("OLD_BRANCH_OFFICE_ID", oldBranchId);
				    agentStatusUpdateLogger.log(Level.FINE,"Updating WAN Info with props "+prop); 
				    SoMHandler.getInstance().invokeMoveAgentListener(resourceID,prop); //NO I18N
				    remoteOfcLogger.log(Level.INFO,"Move Agent Listeners successfully executed for resource ID "+resourceID);
					String computerName = prop.get("NAME")+"";
					String oldBranchName = DBUtil.getValueFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", oldBranchId, "BRANCH_OFFICE_NAME")+"";
				    // The login name falls back to the system user name; a system-user login
				    // records an alert, while any other login records an event that is still
				    // attributed to the system user string.
				    String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					loginName = loginName == null ? ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName():loginName;
				    if(loginName.equals("DC-SYSTEM-USER")){
				    	AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO, "dc.admin.som.event_logs.agent_branch_move_log", computerName+"@@@"+oldBranchName+"@@@"+branchOfficeName);
				    }
				    else{
				    	DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO,"DC-SYSTEM-USER",null,"dc.admin.som.event_logs.agent_branch_move_log",computerName+"@@@"+oldBranchName+"@@@"+branchOfficeName,false,customerId);
				    }
			   }
			   else{
				   remoteOfcMoveLogger.log(Level.INFO, "Resoure ID " + resourceID+ "\t both old remote office id and new remote office id are same : "+branchID);
			   }
			}
			else if(branchID != null){
				remoteOfcMoveLogger.log(Level.INFO, "Resoure ID " + resourceID+ "\t added to remote office id : "+branchID);
				agentStatusUpdateLogger.log(Level.FINE,"Updating WAN Info with props "+prop); 
				SoMHandler.getInstance().invokeMoveAgentListener(resourceID,prop); //NO I18N
			}
		}
	}
	
	/**
	 * Distinct lock object ordering the add or update of BranchMemberResourceRel rows; the read
	 * before each write is outside the lock.
	 */
	private Integer branchMemberResourceRelInAccess = new Integer(1);
	/**
	 * Keeps the resource's branch membership: inserts a row when the resource has none, otherwise
	 * overwrites BRANCH_OFFICE_ID in the first row found.
	 */
	public void updateWANBranchMemberResourceRelInfo(Long branchID,Long resourceID) throws DataAccessException, Exception {
		Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel","RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
		DataObject branchDetails = SyMUtil.getPersistence().get("BranchMemberResourceRel", criteria);
		if (branchDetails.isEmpty()) {
			Row branchMemberResourceRelRow = new Row("BranchMemberResourceRel");
			branchMemberResourceRelRow.set("BRANCH_OFFICE_ID",branchID);
			branchMemberResourceRelRow.set("RESOURCE_ID", resourceID);
			branchDetails.addRow(branchMemberResourceRelRow);
		    synchronized (branchMemberResourceRelInAccess) {
		        SyMUtil.getPersistence().add(branchDetails);
		    }
		} else {
			Row branchMemberResourceRelRow = branchDetails.getFirstRow("BranchMemberResourceRel");
			branchMemberResourceRelRow.set("BRANCH_OFFICE_ID",branchID);
			branchDetails.updateRow(branchMemberResourceRelRow);
			synchronized (branchMemberResourceRelInAccess) {
			    SyMUtil.getPersistence().update(branchDetails);
			}
		}
	}
	
	/**
	 * Boolean.TRUE is the one shared constant, so this lock is the same object as any other
	 * synchronisation on Boolean.TRUE; it orders the insert and the XML regeneration below.
	 */
	private Boolean branchToDomainRelInAccess = Boolean.TRUE;
	/**
	 * Records that a domain appears in a branch under a label. Only a missing branch-domain pair
	 * is inserted, so an existing pair keeps its old label. Each insert regenerates the
	 * branch-domain XML, registers it in the master repository as branch-domains.xml under
	 * client-data, the customer id and ds-data, and regenerates the customer's master metadata.
	 */
	private void updateBranchDomainRelInfo(Long branchID,Long resourceID,String branchLabel,Long customerId) throws DataAccessException, Exception {
	    DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
	    Criteria criteria = new Criteria(Column.getColumn("BranchToDomainRel", "BRANCH_OFFICE_ID"), branchID,QueryConstants.EQUAL);
	    criteria = criteria.and(new Criteria(Column.getColumn("BranchToDomainRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
	    DataObject branchDetails = SyMUtil.getPersistence().get("BranchToDomainRel", criteria);
	    
	    if (branchDetails.isEmpty()) {
	        Row branchDomainRelRow = new Row("BranchToDomainRel");
	        branchDomainRelRow.set("BRANCH_OFFICE_ID",branchID);
	        branchDomainRelRow.set("RESOURCE_ID", resourceID);
	        branchDomainRelRow.set("BRANCH_LABEL", branchLabel);
	        branchDetails.addRow(branchDomainRelRow);
	        synchronized (branchToDomainRelInAccess) {
	            SyMUtil.getPersistence().add(branchDetails);	                    
	            dcMetaDataUtil.generateBranchToDomainRelXML(customerId);
                String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                dcMetaDataUtil.addOrUpdateMasterRepository("branch-domains", domainsDir,"branch-domains.xml", new Integer(100),customerId); //NO I18N
                dcMetaDataUtil.generateMasterMetaData(customerId);
	        }
	    } 

	}
	
	/**
	 * Packs one computer's contact data into string properties marked REFRESHUPDATE and hands them
	 * to the synchronized updateLastContactForAgents, which parses them back. contactTime and
	 * lastBootUpTime must not be null because toString is called on them.
	 */
	public void updateLastContactFromQueueData(Long resourceId,Long contactTime,Long dsContactTime,String contactType,String loggedOnUsers,Long lastBootUpTime,String activeLoggedOnUsers){
    	Properties resProps = new Properties();		
		resProps.setProperty("LAST_CONTACT_TIME", contactTime.toString());
		if(contactType != null){
			resProps.setProperty("CONTACT_TYPE", contactType);
		}
		if(loggedOnUsers != null){
			resProps.setProperty("LOGGED_ON_USERS", loggedOnUsers);
		}
		resProps.setProperty("RESOURCE_ID", resourceId.toString());
		resProps.setProperty("LAST_DS_CONTACT_TIME",  dsContactTime == null ? "-1" : String.valueOf(dsContactTime));
        // Active users fall back to the logged-on users when missing or --; the later write steps
        // repeat the same fallback.
        if(activeLoggedOnUsers == null || activeLoggedOnUsers.equalsIgnoreCase("--")){
            activeLoggedOnUsers = loggedOnUsers;
        }
        if(activeLoggedOnUsers != null){
            resProps.setProperty("ACTIVE_LOGGED_ON_USERS", activeLoggedOnUsers);
        }
		resProps.setProperty("LAST_BOOTUP_TIME", lastBootUpTime.toString());
		resProps.setProperty("UpdateType",String.valueOf(REFRESHUPDATE));
		updateLastContactForAgents(resProps);
	}

	/**
	 * Handles the last contact update. For REFRESHUPDATE the single resource in resProps is updated,
	 * otherwise the "LastContactMap" in resProps is passed on to the agent status updator API.
	 * @param resProps
	 */
	public synchronized void updateLastContactForAgents(Properties resProps){
		// UpdateType must be a numeric string; the method is synchronized, so only one
		// last-contact write through it runs at a time within this instance.
		int updateType = Integer.parseInt(resProps.getProperty("UpdateType"));
		if(updateType == REFRESHUPDATE){
			// The single-resource values come back as strings and are parsed;
			// updateLastContactFromQueueData always sets the numeric keys read here.
			Long resourceId = Long.parseLong(resProps.getProperty("RESOURCE_ID"));				
			Long contactTime = Long.parseLong(resProps.getProperty("LAST_CONTACT_TIME"));
			Long dsContactTime = Long.parseLong(resProps.getProperty("LAST_DS_CONTACT_TIME"));
			String contactType = null;
			if(resProps.getProperty("CONTACT_TYPE") != null){
	    		contactType = resProps.getProperty("CONTACT_TYPE");
	    	}
			String loggedOnUsers = null;
			if(resProps.getProperty("LOGGED_ON_USERS") != null){
				loggedOnUsers = resProps.getProperty("LOGGED_ON_USERS");
			}
			Long lastBootUpTime = Long.parseLong(resProps.getProperty("LAST_BOOTUP_TIME"));
			String activeLoggedOnUsers = null;
            if(resProps.getProperty("ACTIVE_LOGGED_ON_USERS") != null){
                activeLoggedOnUsers = resProps.getProperty("ACTIVE_LOGGED_ON_USERS");
            }
			updateAgentLastContact(resourceId,contactTime,dsContactTime,contactType,loggedOnUsers,lastBootUpTime,activeLoggedOnUsers);
		}else{
		    // For batch updates, LastContactMap is stored with a plain put rather than
		    // setProperty, must be a HashMap, and is handed unchanged to the agent status updator
		    // API.
		    HashMap resourceMap =(HashMap)resProps.get("LastContactMap");
		    DCApiFactoryProvider.getAgentStatusUpdatorAPI().updateAgentContactFromMap(resourceMap);
		}
	}
	
    /**
     * Writes AgentContact with a direct UPDATE first and, when no row changed, falls back to
     * addOrUpdateAgentLastContact to insert one. Blank users become -- and a blank contact type
     * becomes Unknown. Exceptions are logged and swallowed.
     */
    public void updateAgentLastContact(Long resourceId,Long contactTime,Long dsContactTime,String contactType,String loggedOnUsers,Long lastBootUpTime,String activeLoggedOnUsers){
    	String updateSQL = null;
    	
    	try{
    	   	agentStatusUpdateLogger.log(Level.INFO,"updateAgentLastContact resourceId : "+resourceId+" \t contactTime : "+contactTime+" \t contactType : "+contactType+" \t loggedOnUsers : "+loggedOnUsers);

		    if(loggedOnUsers == null || loggedOnUsers.equals("")){
		    	loggedOnUsers = "--";
		    }
		    
	        if(contactType == null || contactType.equals("")){
	        	contactType = "Unknown";
	        }
	        
	        Properties variableProps = new Properties();
	        // The %NAME% keys are the ones getUpdateAgentLastContactTimeSQL reads, so the two must
	        // use the same names.
	        variableProps.setProperty("%LAST_CONTACT_TIME%", contactTime.toString());
	        variableProps.setProperty("%CONTACT_TYPE%", contactType);
			variableProps.setProperty("%LOGGED_ON_USERS%",loggedOnUsers);
			variableProps.setProperty("%RESOURCE_ID%", resourceId.toString());	
			variableProps.setProperty("%LAST_DS_CONTACT_TIME%", dsContactTime == null ? "-1" : String.valueOf(dsContactTime));
			if(activeLoggedOnUsers == null || activeLoggedOnUsers.equalsIgnoreCase("--")){
			    activeLoggedOnUsers = loggedOnUsers;
			}
			variableProps.setProperty("%ACTIVE_LOGGED_ON_USERS%", activeLoggedOnUsers);
			variableProps.setProperty("%LAST_BOOTUP_TIME%", lastBootUpTime.toString());
			updateSQL = getUpdateAgentLastContactTimeSQL(variableProps);
			
	        //------------ AGENT LAST CONTACT DETAILS UPDATION --------------//        
			agentStatusUpdateLogger.log(Level.FINEST,"Going to execute the update query : "+updateSQL);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
	        Connection connection = null;
	        Statement stmt = null;
	        int result = 0;
	        try {
	            connection = relationalAPI.getConnection();
	            stmt = connection.createStatement();
	            result = stmt.executeUpdate(updateSQL);
	            agentStatusUpdateLogger.log(Level.INFO,"updateSQL for Agent Last Contact Time is executed successfully. Rows affected : " + result);
	        }finally{
	            if(stmt != null){
	                stmt.close();
	            }
	            if(connection != null){
	                connection.close();
	            }                
	        }
	        	        
			// Zero affected rows means the computer has no AgentContact row yet.
			if(result == 0){
				agentStatusUpdateLogger.log(Level.INFO,"As updateSQL is not success, going to call addOrUpdateAgentLastContact");
				addOrUpdateAgentLastContact(resourceId, contactTime,dsContactTime,contactType, loggedOnUsers,lastBootUpTime,activeLoggedOnUsers);
			}
			agentStatusUpdateLogger.log(Level.INFO,"Updated the last contact time of the resource : "+resourceId+" successfully!");
		}catch(Exception ex){
			agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while updating Agent Last Contact details in DB for resourceId: "+resourceId,ex);
		}		
    }

	
	/**
	 * Adds or updates the AgentContact row for the resource. A null id is logged and ignored; a
	 * null dsContactTime is stored as -1 and blank users as --.
	 */
	public void addOrUpdateAgentLastContact(Long resourceId,Long contactTime,Long dsContactTime,String contactType, String loggedOnUsers,Long lastBootUpTime,String activeLoggedOnUsers){
		try{	
			Row acRow = new Row("AgentContact");
			if(resourceId != null){
				acRow.set("RESOURCE_ID", resourceId);
			}else{
				agentStatusUpdateLogger.log(Level.WARNING,"Resource ID Obtained is null. hence returning.");
				return;
			}
			acRow.set("LAST_CONTACT_TIME", contactTime);
			acRow.set("LAST_DS_CONTACT_TIME", Long.valueOf(dsContactTime == null ? -1L : dsContactTime.longValue()));
			acRow.set("LAST_BOOTUP_TIME",lastBootUpTime);
			if(contactType != null){
				acRow.set("CONTACT_TYPE", contactType);
			}
		    if(loggedOnUsers == null || loggedOnUsers.equals("")){
		    	loggedOnUsers = "--";
		    }
			acRow.set("LOGGED_ON_USERS", loggedOnUsers);
			if(activeLoggedOnUsers == null || activeLoggedOnUsers.equalsIgnoreCase("--")){
			    activeLoggedOnUsers = loggedOnUsers;
			}
			acRow.set("ACTIVE_LOGGED_ON_USERS", activeLoggedOnUsers);
			// The row itself is the lookup key, and the same row is then added or applied as the
			// update.
			DataObject resultDO = SyMUtil.getPersistence().get("AgentContact", acRow);
			if (resultDO.isEmpty()) {
			    resultDO.addRow(acRow);
			    SyMUtil.getPersistence().add(resultDO);
			} else {
			    resultDO.updateRow(acRow);
			    SyMUtil.getPersistence().update(resultDO);
			}
		}catch (Exception ex) {
			agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while updating Agent Last Contact details in DB for resourceId: "+resourceId,ex);
		}		
	}
	
	
	/**
	 * Applies a status update made on the server: it needs a Long RESOURCE_ID already in prop,
	 * writes the ManagedComputer status and records any ERROR_CODE. No lookup by name is made, and
	 * the alert and event step of updateResourceAndManagedComputer is not used.
	 */
	public void updateStatusFromServer(Properties prop) throws SyMException {
        String sourceMethod = "AgentStatusUpdator::updateStatusFromServer";
        agentinstallerlogger.log(Level.INFO, "-----------------START OF AGENT STATUS UPDATE FROM SERVER----------------------");
        try {
                agentinstallerlogger.log(Level.INFO, "-----------------Properties prop----------------------"+prop);
                if (prop == null || prop.isEmpty()) {
                    agentinstallerlogger.log(Level.INFO, "Returning from updateStatusFromServer() as input prop is null or empty. Properties: "+prop);
                    return;
                }
                Long resourceId = (Long) prop.get("RESOURCE_ID");
                if(resourceId == null){
                    return;
                }
                 SoMHandler.getInstance().updateManagedComputerAgentStatus(prop);
                //ERROR_CODE
                String errCode = (String) prop.get("ERROR_CODE");
                if (errCode != null) {
                    agentinstallerlogger.log(Level.INFO,sourceMethod+" --> Updating the error code "+errCode+" in ManagedComputerToErrCode table for resource id : "+resourceId);
                    addOrUpdateManagedComputerToErrCodeInfo(resourceId,new Integer(errCode));
                }
        }catch (SyMException ex) {
            agentinstallerlogger.log(Level.WARNING,"Exception in updateStatusFromServer :", ex);
            throw ex;
         }catch (Exception ex) {
            agentinstallerlogger.log(Level.WARNING,"Exception in updateStatusFromServer :", ex);
            throw new SyMException(1002, ex);
        }
        agentinstallerlogger.log(Level.INFO, "-----------------END OF AGENT STATUS UPDATE FROM SERVER------------------------");
    }
	
    /**
     * Removes the deleted-computer record when the id is marked deleted, and in every case removes
     * the XML kept under the computer and domain name.
     */
    private void cleanUpDeletedComputerAndXML(Long resourceId, String computerName, String netbiosName, Long customerId) throws Exception {
        SoMUtil somUtil = SoMUtil.getInstance();
        boolean isDeletedComputer = somUtil.isDeletedComputer(resourceId);
        if (isDeletedComputer) {
            somUtil.removeDeletedComputer(resourceId);
        }
        somUtil.removeComputerNameXML(computerName, netbiosName, customerId);
    }
	
	/**
	 * Cuts an IP list longer than 255 characters without leaving a partial address. It keeps the
	 * first 255 characters and, unless the character at index 255 is a comma, trims back to the
	 * last comma. Example: a 255-character prefix ending in ,10.0.0 loses that fragment. A prefix
	 * with no comma keeps all 255 characters.
	 */
	private String truncateIPAddress(String ipAddress) throws Exception{
		if(ipAddress != null && !ipAddress.equals("") && ipAddress.length() > 255){
			char charIndx255 = ipAddress.charAt(255);
			ipAddress = ipAddress.substring(0,255);
			if(charIndx255 !=  ','){					
				int lastCommaIndx = ipAddress.lastIndexOf(",");
				if(lastCommaIndx != -1){
					ipAddress = ipAddress.substring(0,lastCommaIndx);
				}
			}
		}
		agentStatusUpdateLogger.log(Level.INFO,"IP Address from truncateIPAddress :"+ipAddress);
		return ipAddress;
	}
	
	/// Methods for the User - Computer mapping tables ////
	
	public void addUserComputerMappingInfo(Properties prop){
	    // Rebuilds the user-to-computer mappings from DN_LOGGED_ON_USERS, a comma list. Each name
	    // becomes a user resource id, creating the user resource when needed, repeats are dropped
	    // in order and the result is synced with the stored mappings. An empty or missing list
	    // removes every mapping of the computer. Errors are logged and swallowed.
	    Long resourceId = null;
	    Long userResourceId = null;
	    List loggedOnUserIdList = new ArrayList();
	    List orderedLoggedOnUserIdList = new ArrayList();
	    
	    try{
	        agentStatusUpdateLogger.log(Level.INFO,"============ Going to populate the UserComputerMappingRel Table ============");
	        agentStatusUpdateLogger.log(Level.INFO,"PROPERTIES : "+prop);
	        Object resIdObj = prop.get("RESOURCE_ID");
	        // RESOURCE_ID may already be a Long or still a string; blank or -1 leaves the id null.
	        if (resIdObj instanceof Long) {
	            resourceId = (Long) resIdObj;
	        } else if (resIdObj != null && !resIdObj.toString().equals("") && !resIdObj.toString().equals("-1")) {
	            resourceId = Long.valueOf(resIdObj.toString());
	        }
	        String computerName = (String) prop.get("NAME");
	        String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");            
	        String loggedOnUsers = (String) prop.get("DN_LOGGED_ON_USERS");
	        Long customerID = (Long)prop.get("CUSTOMER_ID");
	        String contactType = (String)prop.get("APPLY_TYPE");
	        
	        agentStatusUpdateLogger.log(Level.INFO,"Logged On Users for the Computer("+computerName+") : "+loggedOnUsers);
            if(loggedOnUsers != null && !loggedOnUsers.equals("")){
                String [] loggedOnUserName = loggedOnUsers.split(",");
                for(int i=0;i<loggedOnUserName.length;i++){
                    // Names that cannot be resolved are skipped, since getUserIdForUserName
                    // returns null on failure.
                    userResourceId = getUserIdForUserName(loggedOnUserName[i],domainName,customerID);
                    if(userResourceId != null){
                        loggedOnUserIdList.add(userResourceId);
                    }
                }
                // LinkedHashSet drops repeats but keeps first-seen order. Example: [7, 9, 7]
                // becomes [7, 9].
                Set orderedSet = new LinkedHashSet(loggedOnUserIdList);
                orderedLoggedOnUserIdList = new ArrayList(orderedSet);
                agentStatusUpdateLogger.log(Level.INFO,"LoggedOnUser ID List for the Computer Name "+computerName+"("+resourceId+") is : "+orderedLoggedOnUserIdList);
                addOrUpdateUserComputerMappingInfo(orderedLoggedOnUserIdList,resourceId);                
                               
            }else{
                agentStatusUpdateLogger.log(Level.INFO,"No Logged On Users avail for "+computerName+"("+resourceId+")");
                // An empty list tells cleanUpUserResId to delete every mapping of this computer.
                boolean isUserIdRemoved = cleanUpUserResId(orderedLoggedOnUserIdList,resourceId);
                agentStatusUpdateLogger.log(Level.FINE,"Is Users for the resourceId  "+computerName+"("+resourceId+") is Deleted : "+isUserIdRemoved);
            }
            agentStatusUpdateLogger.log(Level.INFO,"============ Populating the UserComputerMappingRel Table Ends============");
		}catch (Exception ex) {
			agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while updating User/Computer Mapping details in DB for resourceId: "+resourceId,ex);
		}           
	}
	/**
	 * For each user, writes the UserComputersRel summary: LOGGED_IN_COMPUTERS gets the name of the
	 * first computer mapped to the user, IS_TRUNCATED is true when another mapped computer has a
	 * different name, and RECENT_COMPUTER_ID is set to resId. It runs after the new mappings were
	 * inserted, so they are included.
	 */
	private void addorUpdateUserComputersRel(List userList, Long resId){
	    Long userId = null;
	    try{
	        agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Going to populate UserComputersRel Table for UserList : "+userList);
	        for(int i=0; i<userList.size(); i++){
	            userId = (Long)userList.get(i);
	            Criteria crit = new Criteria(Column.getColumn("UserComputerMappingRel", "USER_RESOURCE_ID"),userId, QueryConstants.EQUAL);
	            DataObject resultDO = SyMUtil.getPersistence().get("UserComputerMappingRel", crit);
	            HashMap hashlist = new HashMap();
	            Row userComputersRelRow = null;
	            boolean isLoggedInMoreComputers = false;
	            if(!resultDO.isEmpty()){
	                agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Already a row in UsersComputersRel present with user id : "+userId);
	                Iterator rows = resultDO.getRows("UserComputerMappingRel");
	                while(rows.hasNext()){
	                    Row row = (Row) rows.next();
	                    long resID = ((Long)row.get("COMPUTER_RESOURCE_ID")).longValue();
	                    String computerName = SoMUtil.getInstance().getComputerName(resID);
	                    // hashlist keeps only the first computer name; later rows just test
	                    // whether they differ, and the first differing one ends the scan.
	                    if(hashlist.isEmpty()){
	                        hashlist.put(userId,computerName);
	                    }else{
	                        if(!hashlist.containsValue(computerName)){
	                            isLoggedInMoreComputers = true;
	                            break;
	                        }
	                    }
	                }
	                agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Comma Separated ComputerNames formed as : "+hashlist);
	            }	            
	            // Null when the user has no mapping rows, and then LOGGED_IN_COMPUTERS is set to
	            // null.
	            String userName = (String)hashlist.get(userId);
	            Criteria userIdCrit = new Criteria(Column.getColumn("UserComputersRel", "USER_RESOURCE_ID"), userId, QueryConstants.EQUAL);
	            DataObject computersDO = SyMUtil.getPersistence().get("UserComputersRel", userIdCrit);
	            boolean update = true;
	            if(computersDO.isEmpty()){
	            	userComputersRelRow = new Row("UserComputersRel");
	            	userComputersRelRow.set("USER_RESOURCE_ID", userId);
	            	update = false;
	            }
	            else{
	            	userComputersRelRow = computersDO.getRow("UserComputersRel");	            	
	            }	            
	            userComputersRelRow.set("LOGGED_IN_COMPUTERS", userName);
	            // A null resId returns from the whole method, leaving the remaining users
	            // unprocessed.
	            if(resId == null){
	            	agentStatusUpdateLogger.log(Level.WARNING,"ResID Obtained is null for Agent Status Update");
		        	return;
		        }else{
		        	userComputersRelRow.set("RECENT_COMPUTER_ID", resId);
		        }
	            userComputersRelRow.set("IS_TRUNCATED", Boolean.valueOf(isLoggedInMoreComputers));
	            if(update){
	                agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Updating User ComputersRel row is "+userComputersRelRow);
	                computersDO.updateRow(userComputersRelRow);
	                SyMUtil.getPersistence().update(computersDO);
	            }else{
	                agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Adding User ComputersRel row is "+userComputersRelRow);
	                computersDO.addRow(userComputersRelRow);
	                SyMUtil.getPersistence().add(computersDO);
	            }	            
	            agentStatusUpdateLogger.log(Level.INFO,"[addorUpdateUserComputersRel] Ends here...");
	        }	        
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while adding addUserComputersRelTable: ",ex);
        }
	}
	
	/**
	 * Inserts one mapping row per user id for the computer in a single add; an empty list writes
	 * nothing and returns false, and an error returns false after logging.
	 */
	private boolean addUserResIdMapping(List userResIDList, Long resourceId){
	    boolean isAdded = false;
	    
	    try{
	        DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	        if(!userResIDList.isEmpty()){
	            for(int i=0; i<userResIDList.size(); i++){
	                Row row = null;
	                agentStatusUpdateLogger.log(Level.FINE,"[addUserResIdMapping] : Adding entry in the table for the UserId : "+userResIDList.get(i));
	                row = new Row("UserComputerMappingRel");
	                row.set("USER_RESOURCE_ID", userResIDList.get(i));
	                row.set("COMPUTER_RESOURCE_ID", resourceId);
	                dobj.addRow(row);
	            }
	            SyMUtil.getPersistence().add(dobj);
	            isAdded = true;
	        }
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while adding addUserResIdMapping: ",ex);
        }	    
	    return isAdded;
	}
	
	/**
	 * Diffs the stored mappings of the computer against userList and applies only the difference.
	 * Example: stored [7, 9] and reported [9, 11] remove 7 and add 11, then refresh the summary
	 * for 11. With no stored rows the whole list is inserted.
	 */
	private boolean addOrUpdateUserComputerMappingInfo(List userList, Long resourceId){
	    boolean isAdded = false;
	    try{
	        List compResIdList = new ArrayList(); 
	        List resIdListToBeAdded = new ArrayList();
	        List resIdListToBeRemoved = new ArrayList();
	        Long userId = null;
	        Criteria crit = new Criteria(Column.getColumn("UserComputerMappingRel", "COMPUTER_RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
	        DataObject dobj = DataAccess.get("UserComputerMappingRel", crit);
	        if(!dobj.isEmpty()){
	            compResIdList = getUserIdListFromDobj(dobj);
	            agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : Overall UserResourceId list for the resourceId("+resourceId+") is :"+compResIdList);
	            for(int i=0; i<userList.size(); i++){
	                userId = (Long)userList.get(i);
	                if(!compResIdList.contains(userId)){
                        resIdListToBeAdded.add(userId);	                    
	                }	                
	            }
	            for(int j=0; j<compResIdList.size();j++){
	                if(!userList.contains(compResIdList.get(j))){
	                    resIdListToBeRemoved.add(compResIdList.get(j));
	                }
	            }
	            if(!resIdListToBeRemoved.isEmpty()){
	                agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : UserResourceId list to be removed for the resourceId("+resourceId+") is :"+resIdListToBeRemoved);
	                // Removal also recomputes the summary rows of the removed users.
	                cleanUpUserResId(resIdListToBeRemoved, resourceId);
	            }
	            if(!resIdListToBeAdded.isEmpty()){
	                agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : UserResourceId list to be added for the resourceId("+resourceId+") is :"+resIdListToBeAdded);
	                addUserResIdMapping(resIdListToBeAdded, resourceId);
	                addorUpdateUserComputersRel(resIdListToBeAdded, resourceId);
	            }	           
	            if(resIdListToBeRemoved.isEmpty() && resIdListToBeAdded.isEmpty()){
	                agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : No Modifications for the resourceId("+resourceId+") found");
	            }
	        }else{
	            agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : No Row found. Going to Populate UserMapping Table for the resourceId ("+resourceId+") is :"+userList);
	            addUserResIdMapping(userList,resourceId);
	            addorUpdateUserComputersRel(userList, resourceId);
	        }
	        agentStatusUpdateLogger.log(Level.INFO,"[addOrUpdateUserComputerMappingInfo] : Method Ends Here...");
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while adding addOrUpdateUserComputerMappingInfo : ",ex);
        }
	    return isAdded;
	}
	
	/**
	 * Deletes this computer's mapping rows for the given users, or all of its rows when the list
	 * is empty, then recomputes the summaries of the users in the list. With an empty list, the
	 * user of the first matching row is added to the caller's list, and that list is what
	 * updateUserComputersRelEntry receives. Returns true when rows were deleted.
	 */
	private boolean cleanUpUserResId(List userList, Long resId){
	    boolean isDeleted = false;
	    
	    try{
	        agentStatusUpdateLogger.log(Level.INFO,"[cleanUpUserResId] Entering into Cleaning User ResId List : "+userList+" and the Res Id is : "+resId);
	        Criteria userCrit = null;
	        Criteria resCrit = new Criteria(Column.getColumn("UserComputerMappingRel","COMPUTER_RESOURCE_ID"), resId, QueryConstants.EQUAL);
	        if(!userList.isEmpty()){
	            userCrit = new Criteria(Column.getColumn("UserComputerMappingRel","USER_RESOURCE_ID"), userList.toArray(), QueryConstants.IN);
	        }
	        if(userCrit != null){
	            userCrit = userCrit.and(resCrit);
	        }else{
	            userCrit = resCrit;
	        }
	        agentStatusUpdateLogger.log(Level.FINE,"[cleanUpUserId] Criteria to be cleaned for the userlist and resid : "+userCrit);
	        DataObject dobj = DataAccess.get("UserComputerMappingRel", userCrit);
	        if(!dobj.isEmpty()){
	        	if(userList.isEmpty()){
	        		Row row = dobj.getFirstRow("UserComputerMappingRel");
	        		userList.add(row.get("USER_RESOURCE_ID"));
	        	}
	            DataAccess.delete("UserComputerMappingRel", userCrit);
	            boolean isRemoved = updateUserComputersRelEntry(userList, resId);
	            agentStatusUpdateLogger.log(Level.INFO,"[cleanUpUserId] Is UserComputersRel Table cleaned up: "+isRemoved);
	            isDeleted = true;
	        }else{
	            agentStatusUpdateLogger.log(Level.INFO,"[cleanUpUserComputerMappingInfo] : DataObject is Empty. No UserId is present to remove from the MappingRel Table ");	            
	        }
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while Cleaning UserComputerMappingRel Table : ",ex);
        }
	    return isDeleted;
	}
	
	/**
	 * For each user, rebuilds the UserComputersRel summary from the mappings left after a delete:
	 * with none left, LOGGED_IN_COMPUTERS reads Not Available; otherwise it names the first
	 * remaining computer and RECENT_COMPUTER_ID points to it.
	 */
	private boolean updateUserComputersRelEntry(List userList, Long resId){
	    boolean isUpdated = false;
	    Long userIdtoModify = null;
	    boolean isLoggedInMoreComputers = false;
	    try{
	        for(int i=0; i<userList.size(); i++){
	            userIdtoModify = (Long)userList.get(i);
	            Criteria userCrit = new Criteria(Column.getColumn("UserComputersRel", "USER_RESOURCE_ID"), userIdtoModify, QueryConstants.EQUAL);
	            agentStatusUpdateLogger.log(Level.INFO,"[updateUserComputersRelEntry] : Criteria for modifying computerNames in UserComputersRel table : "+userCrit);
	            DataObject userdobj = SyMUtil.getPersistence().get("UserComputersRel", userCrit);
	            Row row = userdobj.getRow("UserComputersRel");
	            Criteria userMappingcrit = new Criteria(Column.getColumn("UserComputerMappingRel", "USER_RESOURCE_ID"), userIdtoModify, QueryConstants.EQUAL);
	            DataObject resultDO = SyMUtil.getPersistence().get("UserComputerMappingRel", userMappingcrit);
	            if(resultDO.isEmpty()){
	                agentStatusUpdateLogger.log(Level.INFO,"[updateUserComputersRelEntry] :No row in Mappingtable. So updating the entry in the 'UserComputersRel' Table");
	                row.set("LOGGED_IN_COMPUTERS", "Not Available");
	                row.set("IS_TRUNCATED", Boolean.valueOf(false));
	                isUpdated = true;
	            }else{
	                Iterator rows = resultDO.getRows("UserComputerMappingRel");
	                ArrayList userRes = new ArrayList();
	                while(rows.hasNext()){
	                    Row mappingRow = (Row) rows.next();
	                    Long compResID = (Long)mappingRow.get("COMPUTER_RESOURCE_ID");
	                    userRes.add(compResID);
	                    agentStatusUpdateLogger.log(Level.INFO,"[updateUserComputersRelEntry] :Computer id list for te user Id("+userIdtoModify+") is  : "+userRes);
	                }
	                int size = userRes.size();
	                if(size != 1){
	                    agentStatusUpdateLogger.log(Level.INFO,"[updateUserComputersRelEntry] :No of rows in Mapping Table is more than one. So updating the entry in the 'UserComputersRel' Table");
	                    isLoggedInMoreComputers = true;
	                }	                
	                Long compId = (Long)userRes.get(0);
	                String computerName = SoMUtil.getInstance().getComputerName(compId);
	                row.set("LOGGED_IN_COMPUTERS", computerName);
	                row.set("RECENT_COMPUTER_ID", compId);
	            }
	            row.set("IS_TRUNCATED", Boolean.valueOf(isLoggedInMoreComputers));
	            userdobj.updateRow(row);
                SyMUtil.getPersistence().update(userdobj);
                isUpdated = true;
	        }
	        
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while Cleaning UserComputersRel Table ",ex);
        }
	    return isUpdated;
	}
	
	/**
	 * Collects USER_RESOURCE_ID from every mapping row; on error the ids gathered so far are
	 * returned.
	 */
	private List getUserIdListFromDobj(DataObject dobj){
	    List compResIdList = new ArrayList();
	    
	    try{
	        Iterator rows = dobj.getRows("UserComputerMappingRel");
	        while(rows.hasNext()){
	            Row row = (Row) rows.next();
	            long userResID = ((Long)row.get("USER_RESOURCE_ID")).longValue();
	            compResIdList.add(Long.valueOf(userResID));
	        }
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while Getting userId Dobj [getUserIdListFromDobj]: ",ex);
        }
	    return compResIdList;
	}
	
	/**
	 * Finds the Resource row of type 2 for a user name, domain and customer, or creates one
	 * through ResourceDataPopulator, and returns its id. Returns null when an error occurs, which
	 * callers treat as an unresolved user.
	 */
	public Long getUserIdForUserName(String loggedOnUserName,String domainName,Long custID){
	    Long userResourceId = null;
	    String userResourceName = "";
	    
	    try{
	        Criteria userCriteria = getUserIdCriteria(loggedOnUserName,domainName,custID);	        
	        agentStatusUpdateLogger.log(Level.FINEST,"[getUserIdForUserName] User-Resource userCriterias from the Resource Table "+userCriteria);
	        DataObject resultDO = SyMUtil.getPersistence().get("Resource", userCriteria);
	        Row userIdRow = null;
	        if (!resultDO.isEmpty()){
	        	userIdRow = resultDO.getRow("Resource");
	            agentStatusUpdateLogger.log(Level.FINE,"[getUserIdForUserName]DO is Not Empty. Already a User-Resource Row is present in the Resource Table "+userIdRow);
	            userResourceId = (Long)userIdRow.get("RESOURCE_ID");
	            userResourceName = (String) userIdRow.get("NAME");
			} else {
			    // custID is unboxed in this call, so a null customer id throws and the method
			    // returns null.
			    userIdRow = ResourceDataPopulator.addOrUpdateResourceRow(loggedOnUserName, domainName,
			            new Integer(2), Long.valueOf(custID.longValue()));
                agentStatusUpdateLogger.log(Level.INFO,"[getUserIdForUserName]DO is Empty. So, Adding New User-Resource Row in the Resource Table."+userIdRow);
                userResourceId = (Long)userIdRow.get("RESOURCE_ID");
                userResourceName = (String) userIdRow.get("NAME");
	        }
	        agentStatusUpdateLogger.log(Level.INFO,"Newly Added User Resource Name(Id) from the Resource Table "+userResourceName+"("+userResourceId+")");
	        return userResourceId;
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while getting User Resource id from the Resource Table : "+loggedOnUserName,ex);
        }
        return userResourceId;
	}
	
	/**
	 * Builds the criteria selecting a type 2 Resource row by name, domain and customer; the name
	 * and domain criteria pass false as the extra flag. Returns null if building fails.
	 */
	public Criteria getUserIdCriteria(String loggedOnUserName,String domainName,Long custID) {
        Criteria criteria = null;
        try{
            Column resTypeCol = Column.getColumn("Resource","RESOURCE_TYPE");
            Column domainCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Column uNameCol = Column.getColumn("Resource","NAME");
            
            Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);

            criteria = new Criteria(resTypeCol, new Integer(2),QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(uNameCol, loggedOnUserName, QueryConstants.EQUAL, false));
            criteria = criteria.and(new Criteria(domainCol, domainName, QueryConstants.EQUAL, false));
            criteria = criteria.and(custCri);    
        }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while getting criteria for loggedOnUserName: " + loggedOnUserName, ex);
        }
        return criteria;
    }
	
	/**
	 * Among the other computers mapped to the user that have an AgentContact row, sorts on
	 * LAST_CONTACT_TIME with the sort flag false and returns the first row's id, or null when
	 * there is none or an error occurs.
	 */
	private Long getRecentResourceIdForUserId(Long userResId, Long resourceid){
	    Long recentResId = null;
	    try{
	    	agentStatusUpdateLogger.log(Level.INFO,"[getRecentResourceIdForUserId] Getting recent resource id for the user id  : "+userResId);
	        Criteria crit = new Criteria(Column.getColumn("UserComputerMappingRel", "USER_RESOURCE_ID"), userResId, QueryConstants.EQUAL);
	        crit = crit.and(new Criteria(Column.getColumn("UserComputerMappingRel", "COMPUTER_RESOURCE_ID"), resourceid, QueryConstants.NOT_EQUAL));
	        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
	        query.addJoin(new Join("Resource","UserComputerMappingRel", new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_RESOURCE_ID"}, Join.INNER_JOIN));
	        query.addJoin(new Join("Resource","AgentContact", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
	        query.setCriteria(crit);
	        query.addSelectColumn(new Column("AgentContact","RESOURCE_ID"));
	        query.addSelectColumn(new Column("AgentContact","LAST_CONTACT_TIME"));
	        Column timeCol = Column.getColumn("AgentContact", "LAST_CONTACT_TIME");
	        SortColumn sortCol = new SortColumn(timeCol, false);
			query.addSortColumn(sortCol);
			String testquery = RelationalAPI.getInstance().getSelectSQL(query);
			agentStatusUpdateLogger.log(Level.INFO,"[getRecentlyContactedResId] Recently contacted resource id : "+testquery);
	        DataObject resultDO = SyMUtil.getPersistence().get(query);
	        if(!resultDO.isEmpty()){
	            recentResId = (Long)resultDO.getFirstValue("AgentContact", "RESOURCE_ID");
	        }
	    }catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.WARNING,"Caught Exception while getting RecentResourceIdForUserId: ",ex);
        }	    
	    return recentResId;
	}
	
	/**
	 * Sets LOGGED_ON_USERS on an existing AgentContact row; blank input is stored as --, and a
	 * computer without a row is left alone. Errors are logged.
	 */
	public void updateLoggedOnUser(Long resourceId, String loggedOnUser) {
		Criteria cRes = new Criteria(new Column(
				"AgentContact",
				"RESOURCE_ID"), resourceId,
				QueryConstants.EQUAL);

		try {

			DataObject DO = SyMUtil.getPersistence().get(
					"AgentContact", cRes);

			agentStatusUpdateLogger.log(Level.INFO,"Updating Logged On User in Agent Contact for RES Id : "+ resourceId + " USERNAME : " + loggedOnUser);
			
			if(loggedOnUser == null || loggedOnUser.equals("")){
		    	loggedOnUser = "--";
		    }
			
			if (DO == null || DO.isEmpty()) {
				agentStatusUpdateLogger.log(Level.INFO,"Updating Logged On User in Agent Contact. Do is Empty");
				return;
			}

		    Row agentRow = DO.getFirstRow("AgentContact");
		    agentRow.set("LOGGED_ON_USERS", loggedOnUser);
		    DO.updateRow(agentRow);
		    SyMUtil.getPersistence().update(DO);

		} catch (Exception ex) {
			agentStatusUpdateLogger.log(Level.WARNING," Exception while trying to update the agent contact for resource id"+ resourceId, ex);
		}
	}
	
	/**
	 * Sets STATUS and STATUS_UPDATE_TIME on an existing ResourceLiveStatus row; no row is created
	 * when none exists. Errors are logged at SEVERE and not rethrown.
	 */
	public void updateLiveStatusForResource(Long resourceId, int status){
		try {
			Criteria resCrit = new Criteria(new Column(
					"ResourceLiveStatus",
					"RESOURCE_ID"), resourceId,
					QueryConstants.EQUAL);
			DataObject DO = SyMUtil.getPersistence().get("ResourceLiveStatus", resCrit);
			if (DO == null || DO.isEmpty()) {
				agentinstallerlogger.log(Level.INFO,"Updating Live status of resource. Do is Empty");
				return;
			}
			Row lsRow = DO.getFirstRow("ResourceLiveStatus");
			lsRow.set("STATUS", new Integer(status));
			lsRow.set("STATUS_UPDATE_TIME", Long.valueOf(System.currentTimeMillis()));
			DO.updateRow(lsRow);
			SyMUtil.getPersistence().update(DO);
		} catch (Exception e) {
			agentinstallerlogger.log(Level.SEVERE,"Exception while updating live Status : ",e);
		}
	}
	
	/**************************************************************************
	 ||*********** Method for Remote Office / Move Agent Functionality **********
	 * *************************************************************************
	 */
	
	
	public void updateAgentMove(Properties prop, String userName) throws Exception {
		// Re-evaluates branch membership after an agent move: with a usable RESOURCE_ID string it
		// converts CUSTOMER_ID to Long and calls updateWANInfo with the domain's properties, which
		// may be null.
		String methodName = "updateAgentMove";
		SyMLogger.info(remoteOfcLogger, className, methodName, " Start of Agent Status Update for Move Agent");
	    Long resourceId = null;
	    String ResId = (String) prop.get("RESOURCE_ID");
		if (ResId != null && !ResId.equals("") && !ResId.equals("-1")) {
			resourceId = new Long(ResId); 
		}
		if(resourceId != null){
			String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
			String custStr = (String)prop.get("CUSTOMER_ID");
			
			Long customerId = Long.parseLong(custStr);
			prop.put("CUSTOMER_ID", customerId);
			Properties domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(domainName, customerId);
			updateWANInfo(resourceId, prop, domainProps);
		}
		SyMLogger.info(remoteOfcLogger, className, methodName, " End of Agent Status Update for Move Agent");
	}
	
	
	public String calculateBroadcastAddress(String ipAddress, String subnetAddress){
		String bcAddr = "--";
		if(ipAddress != null && subnetAddress != null && !ipAddress.equals("--") && !subnetAddress.equals("--")){
			String [] ipArray =  ipAddress.split(",");//converting comma separated IP addr into array
			String [] subnetArray = subnetAddress.split(",");
			for(int i = 0; i < ipArray.length && i < subnetArray.length; i++){
				// The first pair replaces the -- default; later pairs are appended after a comma.
				if(i != 0){
					bcAddr = bcAddr + ",";
				}else{
					bcAddr = "";
				}
				String [] splitIP = ipArray[i].split("\\.");
				String [] splitMsk = subnetArray[i].split("\\.");
				int tempAddr = 0;
				int tempBuff = 0;
				for (int cnt = 0; cnt < splitIP.length; cnt++) {
	            	tempBuff = 255 - Integer.decode(splitMsk[cnt]).intValue();
	            	tempAddr = Integer.decode(splitIP[cnt]).intValue() | tempBuff;
	            	if ( cnt > 0)
	            		bcAddr = bcAddr + "." + tempAddr;
	            	else
	            		bcAddr = bcAddr + tempAddr;
	            	}
			}
		}
		return bcAddr;
	}
	
	/**
	 * Marks an imaged agent inactive when the reported LAST_CONTACT_TIME is at least
	 * AGENT_IMAGE_DETECT_DURATION days later than the stored one, ten days when the parameter is
	 * unset. Nothing happens without a usable id or an AgentContact row.
	 */
	public void updateAgentImageStatus(Properties prop) throws Exception{
		String methodName = "updateAgentImageStatus";
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " Start of Agent Status Update for Image Agent");
		int imageDetectDuration = 10;
		String imageDetectDurationStr = SyMUtil.getSyMParameter("AGENT_IMAGE_DETECT_DURATION");
		if(imageDetectDurationStr != null){
			imageDetectDuration = Integer.parseInt(imageDetectDurationStr);
		}
		Long resourceId = null;
		Long lastContactTime = null;
		// Days to milliseconds; the long literal keeps the product from overflowing int. Example:
		// 10 days is 864,000,000 ms.
		long ImageDiffTime = imageDetectDuration*24L*60*60*1000;
		// LAST_CONTACT_TIME must be a Long here, and it is unboxed in the subtraction below.
		Long ImageLastContactTime = (Long)prop.get("LAST_CONTACT_TIME");
		String ResId = (String) prop.get("RESOURCE_ID");
		if (ResId != null && !ResId.equals("") && !ResId.equals("-1")) {
			resourceId = new Long(ResId); 
		}
		if(resourceId != null){
			Criteria criteria = new Criteria(Column.getColumn("AgentContact","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get("AgentContact",criteria);
			if(!resultDO.isEmpty()){
				Iterator it = resultDO.getRows("AgentContact");
				Row acRow = (Row) it.next();
				lastContactTime = (Long) acRow.get("LAST_CONTACT_TIME");
				if(ImageLastContactTime-lastContactTime >= ImageDiffTime){
					updateAgentImageRemarks(resourceId);
				}
			}
		}
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " End of Agent Status Update for Image agent");
	}
	
	/**
	 * Sets the inactive-image remark key and clears REMARKS_ARGS on every ManagedComputer row of
	 * the resource, in one update.
	 */
	void updateAgentImageRemarks(Long resourceID){
		try{
			String tblName = "ManagedComputer";
			Column col = Column.getColumn(tblName,"RESOURCE_ID");
			Criteria criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get(tblName,criteria);
			if(!resultDO.isEmpty()){
				Iterator rows = resultDO.getRows(tblName);
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					row.set("REMARKS", "dc.db.agent.image.inactive");
					row.set("REMARKS_ARGS", "");
					resultDO.updateRow(row);
				}
				SyMUtil.getPersistence().update(resultDO);
			}
		}catch (Exception ex) {
        	agentStatusUpdateLogger.log(Level.WARNING,"Caught exception while updating agent image remarks", ex);
		}
	}
	
	/**
	 * Counterpart of the inactive path: sets the active-image remark key on the resource's
	 * ManagedComputer rows; errors are logged.
	 */
	public void updateAgentImageValidStatus(Properties prop) throws Exception{
		String methodName = "updateAgentImageValidStatus";
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " Start of Agent Status Update for Image Agent");
		Long resourceId = null;
		String ResId = (String) prop.get("RESOURCE_ID");
		if (ResId != null && !ResId.equals("") && !ResId.equals("-1")) {
			resourceId = new Long(ResId); 
		}
		if(resourceId != null){
			try{
				String tblName = "ManagedComputer";
				Column col = Column.getColumn(tblName,"RESOURCE_ID");
				Criteria criteria = new Criteria(col, resourceId, QueryConstants.EQUAL);
				DataObject resultDO = SyMUtil.getPersistence().get(tblName,criteria);
				if(!resultDO.isEmpty()){
					Iterator rows = resultDO.getRows(tblName);
					while(rows.hasNext()){
						Row row = (Row) rows.next();
						row.set("REMARKS", "dc.db.agent.image.active");
						row.set("REMARKS_ARGS", "");
						resultDO.updateRow(row);
					}
					SyMUtil.getPersistence().update(resultDO);
				}
			}catch(Exception ex){
				agentStatusUpdateLogger.log(Level.WARNING,"Caught exception while updating agent image status.", ex);
			}
		}
		
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " End of Agent Status Update for image agent");
}
	
	/**
	 * Stores the identity data of an imaged agent in AgentImageDetails, matched on RESOURCE_ID
	 * together with UUID and SERVICE_TAG, each of the latter defaulting to --. Only parameters
	 * present in prop are copied. The access log line is written even when the id is unusable.
	 */
	public void addAgentImageDetails(Properties prop) throws Exception{
		String methodName = "addAgentImageDetails";
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " Start of Agent Status Update for Image Agent");
		// This list fixes which keys are copied and the column order of the access log header and
		// lines.
		ArrayList agentImageParams = new ArrayList(Arrays.asList(new String[] {"RESOURCE_ID","NAME",
			  "UUID","SERVICE_TAG","MAC_ADDRESS",
			  "HDD_SNO", "RAM_SNO", "MOTHER_BOARD_SNO",
			  "PROCESSOR_ID", "VIDEO_CTRL", "KEYBOARD_PNPID",
			  "IS_VIRTUAL"}));
		Long resourceId = null;
		String uuID = "--";
		String serviceTag = "--";
		String ResId = (String) prop.get("RESOURCE_ID");
		if (ResId != null && !ResId.equals("") && !ResId.equals("-1")){
			resourceId = new Long(ResId);
		}
		if(prop.get("UUID") != null){
			uuID = (String) prop.get("UUID");
		}
		if(prop.get("SERVICE_TAG") != null){
			serviceTag = (String) prop.get("SERVICE_TAG");
		}
		if(resourceId != null){
			try{
				Row agentImgRow = new Row("AgentImageDetails");
				for(int i = 0; i < agentImageParams.size(); i++){
					if(prop.get(agentImageParams.get(i)) != null){
					agentImgRow.set(agentImageParams.get(i).toString(), prop.get(agentImageParams.get(i)));
					}
				}
				Criteria resCrit = new Criteria(Column.getColumn("AgentImageDetails","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
				Criteria uuIDCrit = new Criteria(Column.getColumn("AgentImageDetails","UUID"), uuID,QueryConstants.EQUAL);
				Criteria serviceTagCrit = new Criteria(Column.getColumn("AgentImageDetails","SERVICE_TAG"), serviceTag,QueryConstants.EQUAL);
				agentImgRow.set("RESOURCE_ID", resourceId);
				agentImgRow.set("UUID", uuID);
				agentImgRow.set("SERVICE_TAG", serviceTag);
				// All three values must match for the row to be updated; a new UUID or service tag
				// for the same id adds another row.
				DataObject resultDO = SyMUtil.getPersistence().get("AgentImageDetails", resCrit.and(uuIDCrit).and(serviceTagCrit));
				if (resultDO.isEmpty()) {
				    resultDO.addRow(agentImgRow);
				    SyMUtil.getPersistence().add(resultDO);
				} else {
				    resultDO.updateRow(agentImgRow);
				    SyMUtil.getPersistence().update(resultDO);
				}
				SyMLogger.info(agentStatusUpdateLogger, className, methodName, " Data added to the agentimagedetails ");
			}catch(Exception ex){
				agentStatusUpdateLogger.log(Level.WARNING,"Caught exception while updating agent image details.", ex);
			}
		}
		doAccessLogEntries(agentImageParams,prop);
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " End of Agent Status Update for add image agent details");
}
	
	/**
	 * Deletes the AgentImageDetails row matching RESOURCE_ID_PREV, UUID and SERVICE_TAG, with --
	 * for a missing UUID or tag; errors are logged.
	 */
	public void removeAgentImageDetails(Properties prop) throws Exception{
		String methodName = "removeAgentImageDetails";
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " Start of Agent Status Update for remove Image Agent");
		Long resourceId = null;
		String uuID = "--";
		String serviceTag = "--";
		String ResId = (String) prop.get("RESOURCE_ID_PREV");
		if (ResId != null && !ResId.equals("") && !ResId.equals("-1")){
			resourceId = new Long(ResId);
		}
		if(prop.get("UUID") != null){
			uuID = (String) prop.get("UUID");
		}
		if(prop.get("SERVICE_TAG") != null){
			serviceTag = (String) prop.get("SERVICE_TAG");
		}
		if(resourceId != null){
			try{
				Criteria resCrit = new Criteria(Column.getColumn("AgentImageDetails","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
				Criteria uuIDCrit = new Criteria(Column.getColumn("AgentImageDetails","UUID"), uuID,QueryConstants.EQUAL);
				Criteria serviceTagCrit = new Criteria(Column.getColumn("AgentImageDetails","SERVICE_TAG"), serviceTag,QueryConstants.EQUAL);
				SyMUtil.getPersistence().delete(resCrit.and(uuIDCrit).and(serviceTagCrit));
			}catch(Exception ex){
				agentStatusUpdateLogger.log(Level.WARNING,"Caught exception while remove agent image details.", ex);
			}
		}
		SyMLogger.info(agentStatusUpdateLogger, className, methodName, " End of Agent Status Update for remove image agent details");
}
	
	/**
	 * Writes one fixed-width line to the ImageAgentAccessLog logger, after making sure the log
	 * file has a header. Each present value is followed by 20 minus its length plus 12 spaces, and
	 * values must be strings. Example: a 5-character value gets 27 spaces, one of 40 characters
	 * gets none.
	 */
	public void doAccessLogEntries(ArrayList agentImageParams, Properties prop){
		try
		{
		doAccessFileHandling(agentImageParams);
		int len1 = 20;
		int gaplen1 = 12;
		String printstr="";
		for(int i = 0; i < agentImageParams.size(); i++){
			if(prop.get(agentImageParams.get(i)) != null){
				String tempVal =null;
				tempVal = (String)prop.get(agentImageParams.get(i));
				printstr += tempVal;
				printstr = fillgaps(printstr,len1-tempVal.length()+gaplen1);
			}
		}
		Logger accesslog = Logger.getLogger("ImageAgentAccessLog");
		accesslog.log(Level.INFO,printstr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A zero or negative gap adds nothing.
	 */
	private String fillgaps(String strVal, int gaplen){
		for(int i=0;i<gaplen;i++)
			{
			strVal+=" ";
			}
		return strVal;
	}
	
	/**
	 * Writes the column header and a dash line through the logger when imageAgentAccess0.txt under
	 * the server.home logs folder is missing or holds fewer than three lines. Each header name is
	 * followed by five spaces, and each column adds 14 dashes.
	 */
	private void doAccessFileHandling(ArrayList agentImageParams){
	
		String sourceMethod = "doAccessFileHandling";
		try
		{
			boolean bRet=false;
			String str = System.getProperty("server.home") + "\\logs\\imageAgentAccess0.txt";
			File file = new File(str);
			if(file.exists())
			{
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader( fr );
				int count = 0;
				// The count check runs before each increment, so bRet is set only when a third
				// line is read.
				while ( ln.readLine() != null )
				{
					if(count >= 2)
					{
						bRet= true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();
			}
			else
			{
				SyMLogger.info(agentStatusUpdateLogger, className, sourceMethod, "File does not exists!");
			    bRet=false;
			}
			if(!bRet)
			{
				SyMLogger.info(agentStatusUpdateLogger, className, sourceMethod, "ImageAccessLog0.log -> DATA ABSENT -> init logger");
				String line1 = "";
				String line2 = "";
				for(int i = 0; i < agentImageParams.size(); i++){
					line1+= agentImageParams.get(i).toString();
					line1+= "     ";
					line2+= "--------------";
				}
				Logger accesslog = Logger.getLogger("ImageAgentAccessLog");
				accesslog.log(Level.INFO,line1);
				accesslog.log(Level.INFO,line2);
			}
		}
		catch(Exception ex)
		{
			 SyMLogger.error(agentStatusUpdateLogger, className, sourceMethod, "Exception in doAccessFileHandling", ex);
		}

	}
		
	
	
	/**
	 * Stores dotnet version details when dotnet_majorversion is sent: major is parsed as Float,
	 * minor as Integer, and the complete version joins the two texts. Example: 4 and 8 give 4.0, 8
	 * and 4.8. A major version sent without a minor one throws.
	 */
	public void addOrUpdateResourceDotNetInfo(Long resourceID,Properties prop) throws Exception {
	    if(prop.get("dotnet_majorversion")!=null){
	        agentStatusUpdateLogger.log(Level.INFO, "DotNet Version details from AgentSide is "+(String)prop.get("dotnet_majorversion"));
	        String majorVersion = (String)prop.get("dotnet_majorversion");
	        String minorVersion = (String)prop.get("dotnet_minorversion");
	        Float dotNetMajorVersion = Float.valueOf(majorVersion);
	        Integer dotNetMinorVersion = Integer.valueOf(minorVersion);
	        StringBuilder complete_version = new StringBuilder().append(majorVersion).append(".").append(minorVersion); 
	        prop.put("MAJOR_VERSION", dotNetMajorVersion);
	        prop.put("MINOR_VERSION", dotNetMinorVersion);
	        prop.put("COMPLETE_VERSION", complete_version.toString());
	        Row compRow = DBUtil.constructRowFromProps("ResourceToDotNetInfo",prop);
	        compRow.set("RESOURCE_ID", resourceID);
	        DataObject resultDO = SyMUtil.getPersistence().get("ResourceToDotNetInfo", compRow);
	        if(resultDO.isEmpty()){
	            resultDO.addRow(compRow);
	            SyMUtil.getPersistence().add(resultDO);
	        }else{
        		resultDO.updateRow(compRow);
                SyMUtil.getPersistence().update(resultDO);
	        }
	        
	    }    
	}
	
	/**
	 * Records an agent upgrade report. RESOURCE_ID and CUSTOMER_ID are converted to Long in prop,
	 * AGENT_STATUS must be numeric, AGENT_UPGRADED_ON defaults to the current time and IS_ONDEMAND
	 * to true. Status 33 from a non-on-demand run with an ERROR_CODE only records the code with
	 * operation type 51 and stops. Otherwise the ManagedComputer row is updated and the code is
	 * recorded with type 50, or cleared with 0 when none was sent.
	 */
	public void updateAgentUpgradeStatus(Properties prop) {
		agentinstallerlogger.log(Level.INFO, "----------Start of Agent Upgrade Status----------------");
		if(prop.isEmpty()){
			agentinstallerlogger.log(Level.SEVERE, "Properties obtained is empty for agent upgrade status..");
			return;
		}
		String resourceStr = (String) prop.get("RESOURCE_ID");
		if(resourceStr ==null || resourceStr.equals("")){
			agentinstallerlogger.log(Level.SEVERE, "Resource id obtained is null., hence returning from updateAgentUpgradeStatus block..");
			return;
		}
		String isOndemandStr = (String) prop.get("IS_ONDEMAND");
		boolean isOndemand = Boolean.TRUE;
        if (isOndemandStr != null && !isOndemandStr.isEmpty()) {
        	isOndemand = Boolean.parseBoolean(isOndemandStr);
		}
		Long resourceId = Long.parseLong(resourceStr);
		prop.put("RESOURCE_ID",resourceId);
		// CUSTOMER_ID must be a numeric string; this conversion sits outside the try below, so a
		// bad value leaves the method as a runtime exception.
		prop.put("CUSTOMER_ID",Long.parseLong((String) prop.get("CUSTOMER_ID")));
		
		agentinstallerlogger.log(Level.INFO, "Resource id is "+(Long)prop.get("RESOURCE_ID"));
		String statusStr =  (String) prop.get("AGENT_STATUS");
		int status = Integer.parseInt(statusStr);
		String agentInitTime = (String) prop.get("AGENT_UPGRADED_ON");
		agentInitTime = agentInitTime != null ? agentInitTime : String.valueOf(System.currentTimeMillis());
		prop.put("AGENT_UPGRADED_ON", agentInitTime);
		agentinstallerlogger.log(Level.INFO, "Agent upgradation Status Request processed by Server @{0}", new Object[]{agentInitTime});
		agentinstallerlogger.log(Level.FINE, "Status props received for agent upgrade is "+prop);
		// errorCode starts as the string and is replaced by its Integer value before each use.
		Object errorCode = (String)prop.get("ERROR_CODE");
		String remarks = (String)prop.get("REMARKS");
		if(status == 33){
			if(errorCode == null && remarks == null){
				SyMLogger.getSoMLogger().log(Level.SEVERE, "Error code and remarks not obtained through AgentStatusUpdate");
			}
			if(!isOndemand && errorCode != null){
				errorCode = Integer.parseInt((String) errorCode);
				SyMLogger.getSoMLogger().log(Level.INFO, "The Invocation Method is not On Demand, hence performing METracking and adding error code to ManagedComputerToErrCode Table");
				addOrUpdateManagedComputerToErrCodeInfo(resourceId, (Integer)errorCode,Integer.valueOf(51));
				return;
			}
		}
		
		try {
			 DataObject mcDO = SoMHandler.getInstance().updateManagedComputerAgentStatus(prop);
			 if(mcDO != null && !mcDO.isEmpty() && mcDO.containsTable("ManagedComputer")){
				 resourceId = (Long) mcDO.getFirstValue("ManagedComputer", "RESOURCE_ID");
				 SyMLogger.getSoMLogger().log(Level.INFO, "Resource ID after add / update managed computer by AgentUpgradeStatus is "+resourceId);
				 if(errorCode != null){
					 errorCode = Integer.parseInt((String)errorCode);
					 SyMLogger.getSoMLogger().log(Level.INFO, " --> Updating the error code "+errorCode+" in ManagedComputerToErrCode table for resource id : "+resourceId);
					 addOrUpdateManagedComputerToErrCodeInfo(resourceId, (Integer)errorCode,Integer.valueOf(50));
				 }else{
					// Code 0 with the default type deletes a stored error row whose code or type
					// differs, and adds nothing when no row exists.
					errorCode=new Integer(0);
					addOrUpdateManagedComputerToErrCodeInfo(resourceId, (Integer)errorCode);
				 }
			 }
		} catch (Exception ex) {
			agentinstallerlogger.log(Level.SEVERE, "Agent upgradation Status - add or update managed computer throws exception " + prop, ex);
		}
		
		agentinstallerlogger.log(Level.INFO, "----------End of Agent Upgrade Status----------------");
       }
	
	 /**
	  * Builds the UPDATE for one AgentContact row from the %NAME% properties; the three time
	  * values are parsed as long, while the resource id stays a string in the criteria. Errors are
	  * logged and rethrown.
	  */
	 public String getUpdateAgentLastContactTimeSQL(Properties variableProps) throws Exception{
	        try{
	            UpdateQuery updateQuery = new UpdateQueryImpl("AgentContact");
	            updateQuery.setUpdateColumn("LAST_CONTACT_TIME", Long.parseLong(variableProps.getProperty("%LAST_CONTACT_TIME%")));
	            updateQuery.setUpdateColumn("CONTACT_TYPE", variableProps.getProperty("%CONTACT_TYPE%"));
	            updateQuery.setUpdateColumn("LOGGED_ON_USERS", variableProps.getProperty("%LOGGED_ON_USERS%"));
	            updateQuery.setUpdateColumn("LAST_BOOTUP_TIME", Long.parseLong(variableProps.getProperty("%LAST_BOOTUP_TIME%")));
	            updateQuery.setUpdateColumn("LAST_DS_CONTACT_TIME", Long.parseLong(variableProps.getProperty("%LAST_DS_CONTACT_TIME%")));
	            updateQuery.setUpdateColumn("ACTIVE_LOGGED_ON_USERS", variableProps.getProperty("%ACTIVE_LOGGED_ON_USERS%"));
	            updateQuery.setCriteria(new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"),variableProps.getProperty("%RESOURCE_ID%"), QueryConstants.EQUAL));
	            String sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
	            return sql;
	        }catch(Exception e){
	            agentStatusUpdateLogger.log(Level.SEVERE,"Exception occurred while obtaining SQL String..", e);
	            throw e;
	        }
	    }
     /**
      * Flattens the agent's tracking JSON into string properties. Top-level counts default to 0
      * and OS_NAME to its own text default; each nested object supplies its counts, which are set
      * to 0 when the object is missing. Any exception is wrapped in a plain Exception.
      */
     public Properties convertAgentMEDataJSONToProperties(JSONObject agentMEData) throws Exception{
         try{
             Properties prop = new Properties();
             String resourceId = agentMEData.optString("RESOURCE_ID","0");
             prop.put("RESOURCE_ID", resourceId);
             String agentVersion = agentMEData.optString("AGENT_VERSION","0");
             prop.put("AGENT_VERSION", agentVersion);
             String osName = agentMEData.optString("OS_NAME","Windows");
             prop.put("OS_NAME", osName);
             String qFixFailureCount = agentMEData.optString("QFIX_FAILURE_COUNT","0");
             prop.put("QFIX_FAILURE_COUNT", qFixFailureCount);
             String tsUsageCount = agentMEData.optString("TS_USAGE_COUNT","0");
             prop.put("TS_USAGE_COUNT", tsUsageCount);
             String SecureCommFailureCount = agentMEData.optString("SECURE_COMM_FAILURE_COUNT","0");
             prop.put("SECURE_COMM_FAILURE_COUNT", SecureCommFailureCount);
             
             JSONObject GzipDecompressionDetails = agentMEData.optJSONObject("GzipDecompressionDetails");
             agentStatusUpdateLogger.log(Level.FINEST, "GzipDecompressionDetails JSON : {0}", GzipDecompressionDetails);
             if(GzipDecompressionDetails != null){
                 String gzipDecompressionFailureCount = GzipDecompressionDetails.optString("GZIP_DECOMPRESSION_FAILURE_COUNT", "0");
                 prop.put("GZIP_DECOMPRESSION_FAILURE_COUNT", gzipDecompressionFailureCount);
             }else{
            	 prop.put("GZIP_DECOMPRESSION_FAILURE_COUNT", "0");
             }
             
             JSONObject ResumeDownloadDetails = agentMEData.optJSONObject("ResumeDownloadDetails");
             agentStatusUpdateLogger.log(Level.FINEST, "ResumeDownloadDetails JSON : {0}", ResumeDownloadDetails);
             if(ResumeDownloadDetails != null){
                 String resumeDownloadFailureCount = ResumeDownloadDetails.optString("RESUME_DOWNLOAD_FAILURE_COUNT", "0");
                 prop.put("RESUME_DOWNLOAD_FAILURE_COUNT", resumeDownloadFailureCount);
             }else{
            	 prop.put("RESUME_DOWNLOAD_FAILURE_COUNT", "0");
             }
             
             JSONObject LogSwitchingDetails = agentMEData.optJSONObject("LogSwitchingDetails");
             agentStatusUpdateLogger.log(Level.FINEST, "LogSwitchingDetails JSON : {0}", LogSwitchingDetails);
             if(LogSwitchingDetails != null){
                 String isLogSwitchFailed = LogSwitchingDetails.optString("LOG_SWITCH_FAILED_COUNT", "0");
                 prop.put("LOG_SWITCH_FAILED_COUNT", isLogSwitchFailed);
             }else{
            	 prop.put("LOG_SWITCH_FAILED_COUNT", "0");
             }
             
             JSONObject _5MBDataPostDetails = agentMEData.optJSONObject("5MBDataPostDetails");
             agentStatusUpdateLogger.log(Level.FINEST, "_5MBDataPostDetails JSON : {0}", _5MBDataPostDetails);
             if(_5MBDataPostDetails != null){
                 String is5MBDataPosted = _5MBDataPostDetails.optString("5MB_DATA_POSTED_COUNT", "0");
                 prop.put("5MB_DATA_POSTED_COUNT", is5MBDataPosted);
             }else{
               prop.put("5MB_DATA_POSTED_COUNT", "0");
             }
             
             JSONObject UpgraderTaskFailureDetails = agentMEData.optJSONObject("UpgradeTaskFailure");
             agentStatusUpdateLogger.log(Level.FINEST, "UpgraderTaskFailureDetails JSON : {0}", UpgraderTaskFailureDetails);
             if(UpgraderTaskFailureDetails != null){
                 String isUpgraderTaskFailed = UpgraderTaskFailureDetails.optString("CREATE_TASK_FAILED", "0");
                 prop.put("CREATE_TASK_FAILED", isUpgraderTaskFailed);
             }else{
               prop.put("CREATE_TASK_FAILED", "0");
             }
             
             
             JSONObject DumpDetails = agentMEData.optJSONObject("DumpDetails");
             agentStatusUpdateLogger.log(Level.FINEST, "DumpDetails JSON : {0}", DumpDetails);
             if(DumpDetails != null){
                 String dcconfigDumpCount = DumpDetails.optString("dcconfig_dump_count", "0");
                 prop.put("dcconfig_dump_count", dcconfigDumpCount);
                 String dcmsghandlerDumpCount = DumpDetails.optString("dcmsghandler_dump_count", "0");
                 prop.put("dcmsghandler_dump_count", dcmsghandlerDumpCount);
                 String dcagenttrayiconDumpCount = DumpDetails.optString("dcagenttrayicon_dump_count", "0");
                 prop.put("dcagenttrayicon_dump_count", dcagenttrayiconDumpCount);
             }else{
            	 prop.put("dcconfig_dump_count", "0");
                 prop.put("dcmsghandler_dump_count", "0");
                 prop.put("dcagenttrayicon_dump_count", "0");
             }
             return prop;
         }catch(Exception ex){
        	 agentStatusUpdateLogger.log(Level.SEVERE, "convertAgentMEDataJSONToProperties : Exception Caught {0}", ex);
        	 throw new Exception(ex);
         }
     }

     /**
      * Inserts a new AgentMETrackingDetails row on every call and never updates an earlier one.
      * Columns are set by position, so the indexes must follow the table definition;
      * LAST_CONTACT_TIME is not produced by convertAgentMEDataJSONToProperties and is set only if
      * the caller put it into prop. Errors are logged.
      */
     public void addAgentMETrackingDataDetails(Properties prop){
         try{
             Row r = new Row("AgentMETrackingDetails");
             r.set(3, prop.get("AGENT_VERSION"));
             r.set(2, prop.get("RESOURCE_ID"));
             r.set(4, prop.get("OS_NAME"));
             r.set(5, prop.get("LAST_CONTACT_TIME"));
             r.set(6, prop.get("GZIP_DECOMPRESSION_FAILURE_COUNT"));
             r.set(7, prop.get("RESUME_DOWNLOAD_FAILURE_COUNT"));
             r.set(8, prop.get("5MB_DATA_POSTED_COUNT"));
             r.set(9, prop.get("LOG_SWITCH_FAILED_COUNT"));
             r.set(10, prop.get("dcconfig_dump_count"));
             r.set(12, prop.get("dcmsghandler_dump_count"));
             r.set(11, prop.get("dcagenttrayicon_dump_count"));
             r.set(13, prop.get("CREATE_TASK_FAILED"));
             r.set(14, prop.get("QFIX_FAILURE_COUNT"));
             r.set(15, prop.get("TS_USAGE_COUNT"));
             r.set(16, prop.get("SECURE_COMM_FAILURE_COUNT"));
             DataObject dobj = new WritableDataObject();
             dobj.addRow(r);
             DataAccess.add(dobj);
        } catch (Exception ex) {
            agentStatusUpdateLogger.log(Level.SEVERE, "Agent ME Tracking Data Status - adding details throws exception ", ex);
        }
     }
     
     /**
      * Adds or updates the OndemandDataType row of the resource with USE_JSON, using the row
      * holding only RESOURCE_ID as the lookup key; only DataAccessException is caught.
      */
     public void addorUpdateUseJsonForRequestBuffer(Boolean useJson, Long resourceID){
    	 Row useJsonRow = new Row("OndemandDataType");
    	 useJsonRow.set("RESOURCE_ID",resourceID);
    	 try{
    		DataObject useJsonDO = SyMUtil.getPersistence().get("OndemandDataType",useJsonRow);
    		if(useJsonDO != null && !useJsonDO.isEmpty()){
    			useJsonRow.set("USE_JSON",useJson);
        		useJsonDO.updateRow(useJsonRow);
        		SyMUtil.getPersistence().update(useJsonDO);
        	}else{
        		useJsonRow.set("USE_JSON",useJson);
        		useJsonDO.addRow(useJsonRow);
        		SyMUtil.getPersistence().add(useJsonDO);
        	}
    	 }catch (DataAccessException ex){
 	    	agentStatusUpdateLogger.log(Level.SEVERE, "Updating UseJsonBufer for Ondemand operation throws exception ->",ex);
 	    }
     }
     
     
}
