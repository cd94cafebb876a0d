/*
 * Stores and reads per-customer agent configuration. The tables are AgentSettings (linked to
 * customers through AgentSettingsToCustRel), AgentPostInstSettings, and MacAgentSettings and
 * LinuxAgentSettings (each left-joined to Credential). Each save first fetches the customer's
 * DataObject. If it is empty, a new row is filled and added; otherwise the first row is changed
 * and the DataObject is updated. After an AgentSettings save, the agent-settings XML and a tray
 * timestamp in metadata are regenerated. The Mac and Linux enabled flags are mirrored into cached
 * maps keyed by customer id, which are refilled from the database on a miss. Tray-icon helpers
 * rewrite a Properties object according to a license type string.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state. The Mac and Linux save and cache methods are instance methods, so
 * callers need an instance for those but can call everything else statically.
 */
public class AgentSettingsUtil {
    
    private static Logger logger = Logger.getLogger(AgentSettingsUtil.class.getName());
    
    public AgentSettingsUtil() {
        
    }
    
    /**
     * CUSTOMER_ID must be a Long or absent; any other type fails the cast and comes back as
     * SyMException 1002. A null id puts no customer filter on the lookup, so the first
     * AgentSettings row found is updated, and no relation row is written. Errors from the XML step
     * are caught inside generateAgentSettingsXMLs, so once the database write succeeds this method
     * does not fail because of the file.
     */
    public static void addOrUpdateAgentSettings(Properties props) throws SyMException {
        String sourceMethod = "addOrUpdateAgentSettings";
        try {
            Long customerId = (Long) props.get("CUSTOMER_ID");
            // With a customer id, the lookup returns only settings linked to that customer through
            // AgentSettingsToCustRel.
            DataObject dataObject = getAgentSettingsDO(customerId);
            Row agentSettingsRow = null;
            
            // An empty result means this customer has no settings yet, so a new AgentSettings row
            // and its customer link are built and written together.
            if (dataObject.isEmpty()) {
                agentSettingsRow = new Row("AgentSettings");
                // Only flags present in props are set, so a new row gets values just for the keys
                // the caller supplied.
                agentSettingsRow = constructAgentSettingsRow(agentSettingsRow, props);
                dataObject.addRow(agentSettingsRow);
                
                if (customerId != null) {
                    Row agentSettingsCustRow = new Row("AgentSettingsToCustRel");
                    // The relation row copies whatever SETTINGS_ID the new settings row carries.
                    // It goes into the same DataObject, so the single add call writes both rows.
                    agentSettingsCustRow.set("SETTINGS_ID", agentSettingsRow.get("SETTINGS_ID"));
                    agentSettingsCustRow.set("CUSTOMER_ID", customerId);
                    dataObject.addRow(agentSettingsCustRow);
                }
                SyMUtil.getPersistence().add(dataObject);
                
            } else {
                // The first AgentSettings row of the filtered result is edited in place. Flags
                // missing from props keep their stored values, which allows partial updates.
                agentSettingsRow = dataObject.getFirstRow("AgentSettings");
                agentSettingsRow = constructAgentSettingsRow(agentSettingsRow, props);
                dataObject.updateRow(agentSettingsRow);
                
                if (customerId != null) {
                    // The relation row is rebuilt from the settings row's SETTINGS_ID and the
                    // customer id, then handed to updateRow on the same DataObject before the
                    // single update call.
                    Row agentSettingsCustRow = new Row("AgentSettingsToCustRel");
                    agentSettingsCustRow.set("SETTINGS_ID", agentSettingsRow.get("SETTINGS_ID"));
                    agentSettingsCustRow.set("CUSTOMER_ID", customerId);
                    dataObject.updateRow(agentSettingsCustRow);
                }
                SyMUtil.getPersistence().update(dataObject);
            }
            logger.log(Level.INFO, "AgentSettings row updated successfully for the given props: "+props);
            //checks and creates agent-settings.xml file.
            generateAgentSettingsXMLs(customerId);
            logger.log(Level.INFO, "successfully for the given props: "+props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while add/update of agent settings. Given props: "+props,ex);
            // fillInStackTrace re-records the caught exception's trace at this point before it
            // becomes the cause of the SyMException.
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
    }

    /**
     * Saves the same flags for every created customer by writing each id into the caller's props
     * and delegating. props is mutated, so afterwards CUSTOMER_ID holds the last customer
     * processed. Each delegated call persists on its own, so the first failure stops the loop with
     * earlier customers already saved. Example: customers 1, 2, 3 with a failure at 2 leaves 1
     * saved, 3 untouched, and a SyMException thrown.
     */
    public static void addOrUpdateAgentSettingsForAllCustomers(Properties props) throws SyMException {
        try {
            // Elements of this list are HashMaps whose CUSTOMER_ID entry is a Long. A different
            // element type fails the cast and aborts the loop.
            ArrayList arrAllCustomersList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
            for(Iterator allCustomersListIterator = arrAllCustomersList.iterator(); allCustomersListIterator.hasNext();) {
                HashMap hmCustomerDetails = (HashMap) (allCustomersListIterator.next());
                Long customerId = (Long) (hmCustomerDetails.get("CUSTOMER_ID"));
                props.put("CUSTOMER_ID",customerId);
                addOrUpdateAgentSettings(props);
            }
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while add/update of agent settings for All Customers. Given props: "+props,ex);
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
    }
    
    /**
     * Copies eleven known flags onto the row. Each flag is set only when props holds a String
     * under its key. Properties.getProperty returns null for non-String values, so a Boolean put
     * with put() counts as absent. Boolean.valueOf yields true only for "true" in any letter case.
     * For example, "TRUE" stores true, but "yes" or "1" stores false. The same row object is
     * returned.
     */
    private static Row constructAgentSettingsRow(Row agentSettingsRow, Properties props) throws Exception {
        String showAgentTrayIcon = props.getProperty("SHOW_AGENT_TRAYICON");
        if(showAgentTrayIcon != null) {
            agentSettingsRow.set("SHOW_AGENT_TRAYICON", Boolean.valueOf(showAgentTrayIcon));
        }
        String showWelcomeMsg = props.getProperty("SHOW_WELCOME_MESSAGE");
        if(showWelcomeMsg != null) {
            agentSettingsRow.set("SHOW_WELCOME_MESSAGE", Boolean.valueOf(showWelcomeMsg));
        }
        String showConfigMenu = props.getProperty("SHOW_CONFIG_MENU");
        if(showConfigMenu != null) {
            agentSettingsRow.set("SHOW_CONFIG_MENU", Boolean.valueOf(showConfigMenu));
        }
        String showPatchMenu = props.getProperty("SHOW_PATCH_MENU");
        if(showPatchMenu != null) {
            agentSettingsRow.set("SHOW_PATCH_MENU", Boolean.valueOf(showPatchMenu));
        }
        String showInvMenu = props.getProperty("SHOW_INV_MENU");
        if(showInvMenu != null) {
            agentSettingsRow.set("SHOW_INV_MENU", Boolean.valueOf(showInvMenu));
        }
        String showSendReqMenu = props.getProperty("SHOW_SEND_REQ_MENU");
        if(showSendReqMenu != null) {
            agentSettingsRow.set("SHOW_SEND_REQ_MENU", Boolean.valueOf(showSendReqMenu));
        }
        String showUserLogonMenu = props.getProperty("SHOW_USER_LOGON_MENU");
        if(showUserLogonMenu != null) {
            agentSettingsRow.set("SHOW_USER_LOGON_MENU", Boolean.valueOf(showUserLogonMenu));
        }
        String showSdpLaunch = props.getProperty("LAUNCH_SDP");
        if(showSdpLaunch != null) {
            agentSettingsRow.set("LAUNCH_SDP", Boolean.valueOf(showSdpLaunch));
        }
        String showBalloon = props.getProperty("SHOW_BALLOON");
        if(showBalloon != null) {
            agentSettingsRow.set("SHOW_BALLOON", Boolean.valueOf(showBalloon));
        }
        String showSwt = props.getProperty("SHOW_PROHIBITED_SW_MENU");
        if(showSwt != null) {
            agentSettingsRow.set("SHOW_PROHIBITED_SW_MENU", Boolean.valueOf(showSwt));
        }
        String showSSPMenu = props.getProperty("SHOW_SSP_MENU");
        if(showSSPMenu != null){
            agentSettingsRow.set("SHOW_SSP_MENU", Boolean.valueOf(showSSPMenu));
        }
        
        return agentSettingsRow;
    }
    
    /**
     * Left-joins AgentSettings to AgentSettingsToCustRel on SETTINGS_ID and selects every column,
     * so the result can hold rows of both tables. The equality criterion on the relation's
     * CUSTOMER_ID keeps only settings linked to that customer. Without an id, every settings row
     * comes back, linked or not.
     */
    private static DataObject getAgentSettingsDO(Long customerId) throws Exception {
        String baseTblName = "AgentSettings";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
        query.addJoin(new Join(baseTblName, "AgentSettingsToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"}, Join.LEFT_JOIN));
        if (customerId != null) {
            Criteria criteria = new Criteria(Column.getColumn("AgentSettingsToCustRel", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
        }
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        return dataObject;
    }
    
    /**
     * Returns null when no settings row matches, so callers must check for null. Otherwise it
     * returns one entry per AgentSettings column of the first matched row. With a null id, that is
     * the first row in the table.
     */
    public static Properties getAgentSettings(Long customerId) throws SyMException {
        Properties props = null;
        try{
            DataObject dataObject = getAgentSettingsDO(customerId);
            if(!dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("AgentSettings");
                props = new Properties();
                if(row!= null){
                    // Values keep their stored types, for example Boolean flags, not Strings. Read
                    // them with get, because getProperty returns null for non-String values.
                    List colList = row.getColumns();
                    Iterator colIter = colList.iterator();
                    while(colIter.hasNext()){
                        String colName = (String) colIter.next();
                        props.put(colName, row.get(colName));
                    }
                }
            }
           return props;
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting agent settings from AgentSettings table:", ex);
            throw new SyMException(1002, ex);
        }
    }
    
    /**   
     * Function to save the Post Scan Installation settings (i.e. AgentPostInstSettings Table)
     */
    public static void addOrUpdateAgentPostInstSettings(Properties props) throws SyMException{
        // Uses the same fetch-then-add-or-update flow as addOrUpdateAgentSettings, against one
        // table. AgentPostInstSettings stores CUSTOMER_ID itself, so no relation row is written,
        // and no XML or metadata is regenerated here. A null CUSTOMER_ID reads the whole table,
        // and the first row found is the one updated.
        String sourceMethod = "addOrUpdateAgentPostInstSettings";
        try{
            Long customerId = (Long)props.get("CUSTOMER_ID");
            DataObject dataObject = getAgentPostInstSettingsDO(customerId);
            Row agentSettingsRow = null;
            if (dataObject.isEmpty()) {
            	agentSettingsRow = new Row("AgentPostInstSettings");
            	agentSettingsRow = constructAgentPostInstSettingsRow(agentSettingsRow,props);
                // The new row is added only to this DataObject and reaches the database through
                // the add call that follows.
                dataObject.addRow(agentSettingsRow);
                SyMUtil.getPersistence().add(dataObject);
            }
            else {
                agentSettingsRow = dataObject.getFirstRow("AgentPostInstSettings");
                agentSettingsRow = constructAgentPostInstSettingsRow(agentSettingsRow,props);
                dataObject.updateRow(agentSettingsRow);
                SyMUtil.getPersistence().update(dataObject);
            }
            logger.log(Level.INFO, "AgentPostInstSettings row updated successfully for the given props: "+props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while add/update of agent post installation settings. Given props: "+props,ex);
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
    }
    
    /**
     * Copies nine post-installation flags, each only when present as a String. The same
     * getProperty and Boolean.valueOf rules as constructAgentSettingsRow apply: "True" stores true
     * and "on" stores false. Absent flags leave the row's current value.
     */
    private static Row constructAgentPostInstSettingsRow(Row agentSettingsRow, Properties props) throws Exception {
    	String patchScan = props.getProperty("PATCH_SCAN");
    	 if(patchScan != null) {
    		 agentSettingsRow.set("PATCH_SCAN", Boolean.valueOf(patchScan));
         }
    	String invScan = props.getProperty("INVENTORY_SCAN");
   	 	if(invScan != null) {
   	 		agentSettingsRow.set("INVENTORY_SCAN", Boolean.valueOf(invScan));
        }
    	String enableHttps = props.getProperty("ENABLE_HTTPS");
    	 if(enableHttps != null) {
    		 agentSettingsRow.set("ENABLE_HTTPS", Boolean.valueOf(enableHttps));
         }
    	String enableRemoteAdmin = props.getProperty("ENABLE_REMOTE_ADMIN");
   	 	if(enableRemoteAdmin != null) {
   	 		agentSettingsRow.set("ENABLE_REMOTE_ADMIN", Boolean.valueOf(enableRemoteAdmin));
   	 	}
   	 	String enableWolSettings = props.getProperty("ENABLE_WOL_SETTINGS");
   	 	if(enableWolSettings != null) {
   	 		agentSettingsRow.set("ENABLE_WOL_SETTINGS", Boolean.valueOf(enableWolSettings));
   	 	}
   	 	String hideUninstall = props.getProperty("HIDE_UNINSTALL");
		if(hideUninstall != null) {
			agentSettingsRow.set("HIDE_UNINSTALL", Boolean.valueOf(hideUninstall));
   	 	}
   	 	String serviceProtect = props.getProperty("SERVICE_PROTECT");
		if(serviceProtect != null) {
			agentSettingsRow.set("SERVICE_PROTECT", Boolean.valueOf(serviceProtect));
   	 	}
   	 	String enableCheckSum = props.getProperty("ENABLE_CHECKSUM");
   	 	if(enableCheckSum != null) {
   	 		agentSettingsRow.set("ENABLE_CHECKSUM", Boolean.valueOf(enableCheckSum));
   	 	}
        String autoSaveIpChange = props.getProperty("AUTO_SAVE_IP_CHANGE");
        if(autoSaveIpChange != null) {
            agentSettingsRow.set("AUTO_SAVE_IP_CHANGE", Boolean.valueOf(autoSaveIpChange));
        }
    	// CUSTOMER_ID is read with get because it is stored as a Long; getProperty would return
    	// null for it. The row's customer column is set only when an id is given.
    	Long customerId = (Long)props.get("CUSTOMER_ID");
    	if(customerId != null) {
    		agentSettingsRow.set("CUSTOMER_ID", customerId);
    	}
        return agentSettingsRow;
    }
    
    /**
     * A null id leaves the criteria null, and the get call is made with no customer filter.
     */
    public static DataObject getAgentPostInstSettingsDO(Long customerId) throws Exception {
    	Criteria crit = null;
    	if(customerId!=null)
    		crit = new Criteria(Column.getColumn("AgentPostInstSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("AgentPostInstSettings",crit);
        return dataObject;        
    }
    
    /**
     * Returns null when nothing matches. Otherwise it maps each AgentPostInstSettings column of
     * the first row to its stored value, with Booleans kept as Booleans.
     */
    public static Properties getAgentPostInstSettings(Long customerId) throws SyMException {
        Properties props = null;
        try{
            DataObject dataObject = getAgentPostInstSettingsDO(customerId);
            if(!dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("AgentPostInstSettings");
                props = new Properties();
                if(row!= null){
                    List colList = row.getColumns();
                    Iterator colIter = colList.iterator();
                    while(colIter.hasNext()){
                        String colName = (String) colIter.next();
                        props.put(colName, row.get(colName));
                    }
                }
            }
           return props; 
           
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting agent settings from AgentPostInstSettings table:", ex);
            throw new SyMException(1002, ex);
        }
    }
    
    public static Boolean saveServerIP(String serverIPFromUI) throws SyMException{
    	Boolean isIPChanged = Boolean.FALSE;
        try{
        	logger.log(Level.INFO, "############## saveServerIP S T A R T ##########");
        	logger.log(Level.INFO, "serverIP from UI :"+serverIPFromUI);
        	String serverIP = RemoteResourceUtil.getInstance().getServerIP();
        	logger.log(Level.INFO, "serverIP from DB :"+serverIP);
        	if(!serverIP.equals(serverIPFromUI)){
        		isIPChanged = Boolean.TRUE;
            	Properties serverInfo = new Properties();
            	serverInfo.setProperty("SERVER_IPADDR", serverIPFromUI);
            	// The same SERVER_IPADDR properties are written to the server info and then to the
            	// agent MSI info, keeping both on the new address.
            	SyMUtil.addOrUpdateDCServerInfo(serverInfo);
            	logger.log(Level.INFO, "DCServerInfo is updated!!!");
            	new AgentUtil().addOrUpdateDCAgentMSIInfo(serverInfo);
            	logger.log(Level.INFO, "DCAgentMSIInfo is updated!!!");
        	}
        	// The comparison is exact and case-sensitive, so any textual difference counts as a
        	// change and triggers a write.
        	String detectedIP = SoMHandler.getInstance().getDCServerIPDetected();
        	if(!detectedIP.equals(serverIPFromUI)){
        		isIPChanged = Boolean.TRUE;
        		SoMHandler.getInstance().addOrUpdateDCServerIPDetected(serverIPFromUI);
        		logger.log(Level.INFO, "temp table - DCServerIPDetected - updated!");
        	}
        	logger.log(Level.INFO, "############## saveServerIP E N D ##########");
            return isIPChanged; 
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting agent settings from AgentPostInstSettings table:", ex);
            throw new SyMException(1002, ex);
        }
    }
    
  //checks and creates agent-settings.xml file for every customer.
    public static void generateAgentSettingsXMLsForAllCustomers(){
    	// Walks getCustomerInfoList, whose elements are Properties, unlike the HashMaps used by
    	// addOrUpdateAgentSettingsForAllCustomers. A per-customer failure is caught inside
    	// generateAgentSettingsXMLs, so the loop continues. Only a failure reading the list or a
    	// bad cast ends it, and that is logged, not thrown.
    	try{
    		List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
    		for(int i=0;i<customers.size();i++){
				Properties customerProp = (Properties)customers.get(i);
				Long customerId =(Long) customerProp.get("CUSTOMER_ID");
				generateAgentSettingsXMLs(customerId);
			}
    	}catch(Exception ex){
    		logger.log(Level.WARNING,"Exception while creating agent-settings.xml.",ex);
    	}
    	
    }
    
  //checks and creates agent-settings.xml file.
    public static void generateAgentSettingsXMLs(Long customerId){
    	// Order matters: the settings XML is written first, then the TrayLastModifiedTime
    	// parameter is set to the current epoch seconds, then metadata is regenerated so it
    	// carries the new timestamp. For example, 5,000,999 ms gives the value "5000". If the XML
    	// step throws, the timestamp and metadata are left unchanged. Every failure is only
    	// logged, never rethrown.
    	try{
        //Generating meta data param for agent file change
        Long startTime = new Long(System.currentTimeMillis()/1000);
        String mdParamName = "TrayLastModifiedTime";
        String mdParamValue = startTime.toString();
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        metaDataUtil.generateAgentSettingsXML(customerId);
        metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue,customerId);
        metaDataUtil.generateMetaData(customerId);
    	}catch(Exception ex){
    		logger.log(Level.WARNING,"Exception while creating agent-settings.xml :",ex);
    	}
    }
    
    /**
     * To get the settings id for customer
     */
    public static Long getSettingsIDForCust(Long customerId) throws SyMException{
    	// Returns SETTINGS_ID from the first AgentSettings row that getAgentSettingsDO finds, or
    	// null when there is none. A null customer id searches across all settings rows.
    	logger.log(Level.INFO, "Inside getSettingsIDForCust, for customerId : "+customerId);
	    Long settingsId = null;
        try{
        	DataObject dataObject = getAgentSettingsDO(customerId);
        	if(!dataObject.isEmpty()){
        		settingsId = (Long)dataObject.getFirstValue("AgentSettings", "SETTINGS_ID"); 
        	}
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting help desk server settings from ApplnServerSettings table:", ex);
            throw new SyMException(1002, ex);
        }
        logger.log(Level.INFO, "Inside getSettingsIDForCust, for settingsId : "+settingsId);
	    return settingsId;
    }

    /**
     * Expects CUSTOMER_ID as a Long, MAC_DOMAIN as a String, IS_MAC_ENABLED as an Integer and
     * CREDENTIAL_ID as a String. It resolves the AD domain for the given NetBIOS name, registers
     * placeholder group domains, saves or updates the MacAgentSettings row with event-log entries,
     * then refreshes the cached enabled flag and hides the Mac customization message.
     */
    public void addOrUpdateMacAgentSettings(Properties props) throws SyMException {
    	String sourceMethod = "addOrUpdateMacAgentSettings";
        try {
            Long customerId = (Long) props.get("CUSTOMER_ID");
            String macNetBiosName = (String) props.get("MAC_DOMAIN");
            String customMacDomain = SoMUtil.getInstance().getADDomainName(macNetBiosName);
            String credentialID = props.getProperty("CREDENTIAL_ID");
            // Falls back to the NetBIOS name when the AD lookup yields null, "" or "--". For
            // example, MAC_DOMAIN "SALES" with a lookup result of "--" stores MAC_AD_DOMAIN
            // "SALES".
            if((customMacDomain == null) || customMacDomain.equals("") || customMacDomain.equals("--"))
               customMacDomain=macNetBiosName;
            
            //Include this NW Domain in ManagedDomain if not already added
            addOrUpdateNonWinDomain(macNetBiosName,customerId);
            
            props.put("CUSTOMER_ID",customerId);
            DataObject dataObject = getMacAgentSettingsDO(customerId);
          logger.log(Level.INFO, "MacAgentSettings row updated successfully for the given dataObject: "+dataObject+"and customer id"+customerId);
            Row macAgentSettingsRow = null;
            // The current login name is recorded as the user on the event-log entries below.
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // A new row is filled, added and logged as a configured domain only when a customer id
            // is present. The add call runs in both cases.
            if (dataObject.isEmpty()) {
            	macAgentSettingsRow = new Row("MacAgentSettings");
            	if(customerId!=null){
            		logger.log(Level.INFO, "MacAgentSettings row updated successfully for the given dataObject  : in if" +dataObject+"and customer id"+customerId);
            	
            		macAgentSettingsRow.set("IS_MAC_ENABLED",(Integer)props.get("IS_MAC_ENABLED"));
            		macAgentSettingsRow.set("MAC_DOMAIN",macNetBiosName);
            		macAgentSettingsRow.set("MAC_AD_DOMAIN",customMacDomain);
            		// Absent CREDENTIAL_ID or "-1" is stored as null, meaning no credential. For
            		// example, "-1" becomes null, and "7" is kept as "7".
            		macAgentSettingsRow.set("CREDENTIAL_ID", ((credentialID != null) && (!credentialID.equals("-1"))) ? credentialID : null);
            		macAgentSettingsRow.set("CUSTOMER_ID", customerId);
            		dataObject.addRow(macAgentSettingsRow);
            		logger.log(Level.INFO, "Configured "+macNetBiosName+" as Mac Domain in Agent Settings");
            		String i18n = "dc.som.nonwindow.agent.domain.configured.event.log";
            		// The event remarks join the resolved AD domain and the platform label with
            		// "@@@" as separator.
            		String remarksArgs =  customMacDomain + "@@@" + "Mac";
            		DCEventLogUtil.getInstance().addEvent(121, userName, null, i18n, remarksArgs, false, customerId);
            	}
                SyMUtil.getPersistence().add(dataObject);
            }else {
                // On update, the enabled flag, credential and both domain columns are overwritten
                // from props. A change event is logged only when the domain name differs.
                macAgentSettingsRow = dataObject.getFirstRow("MacAgentSettings");
                if(customerId!=null){
                    macAgentSettingsRow.set("IS_MAC_ENABLED",(Integer)props.get("IS_MAC_ENABLED"));
                    String oldNetBios = (String) macAgentSettingsRow.get("MAC_DOMAIN");
                    // The comparison ignores case, so "SALES" and "sales" log no change event,
                    // though the new spelling is still stored.
                    if(!oldNetBios.equalsIgnoreCase(macNetBiosName)){
                            logger.log(Level.INFO, "Changing mac domain from "+oldNetBios+" to "+macNetBiosName);
                            String i18n = "dc.som.macdomain.changed.event.log";
                            String remarksArgs =  oldNetBios + "@@@" + macNetBiosName;
                            DCEventLogUtil.getInstance().addEvent(121, userName, null, i18n, remarksArgs, false, customerId);
                    }
                    macAgentSettingsRow.set("CREDENTIAL_ID", ((credentialID != null) && (!credentialID.equals("-1"))) ? credentialID : null);
                    macAgentSettingsRow.set("MAC_DOMAIN",macNetBiosName);
                    macAgentSettingsRow.set("MAC_AD_DOMAIN",customMacDomain);
                    
                    
                    dataObject.updateRow(macAgentSettingsRow);                    
                }
                SyMUtil.getPersistence().update(dataObject);
            }
            // The cache is refreshed only after a row was handled for a known customer.
            // IS_MAC_ENABLED must be a non-null Integer here, because setMacSettings unboxes it to
            // compare with 1.
            if(macAgentSettingsRow != null && customerId!=null) {
            	setMacSettings((Integer)props.get("IS_MAC_ENABLED"), customerId);
            }
            // Any successful save hides this customer's NO_MAC_AGENT_SETTINGS_CUSTOMIZED message.
            MessageProvider.getInstance().hideMessage("NO_MAC_AGENT_SETTINGS_CUSTOMIZED",customerId);
            logger.log(Level.INFO, "MacAgentSettings row updated successfully for the given props: "+props);
            logger.log(Level.INFO, "successfully for the given props: "+props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while add/update of mac agent settings. Given props: "+props,ex);
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
        
    }    
    
    /**
     * The left join to Credential keeps settings rows that have no credential. A null id returns
     * every customer's rows. This read goes straight through DataAccess.get rather than the
     * SyMUtil persistence used by the other lookups.
     */
    public static DataObject getMacAgentSettingsDO(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MacAgentSettings"));
       query.addJoin(new Join("MacAgentSettings", "Credential", new String[]{"CREDENTIAL_ID"}, 
               new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        if (customerId != null) {
            Criteria criteria = new Criteria(Column.getColumn("MacAgentSettings", "CUSTOMER_ID"),
                    customerId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
        }
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject dataObject = DataAccess.get(query);
        return dataObject;
    }
    
    /**
     * Never returns null. It returns the map cached under IS_MAC_ENABLED, or a fresh empty map
     * when nothing is cached or the cache call throws. A cached value that is not a HashMap fails
     * the cast and propagates to the caller.
     */
    private HashMap getMacSettingsDetailFromCache() throws Exception{
		HashMap macSettingHash = new HashMap();
		Object macSettingObj = null;
		try {
			macSettingObj = ApiFactory.getCacheAccessAPI().getCache("IS_MAC_ENABLED", 2);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception in getting mac cache, hence proceeding with DB..");
		}

		if (macSettingObj != null) {
			macSettingHash = (HashMap) macSettingObj;
		}
		logger.log(Level.FINEST, "AgentSettingsUtil::getMacSettingsDetailFromCache ->  : " + macSettingHash);
		return macSettingHash;
    	
    }
    /**
     * Does a read-modify-write of the whole cached map: it fetches the map, stores "true" when the
     * flag equals 1 and "false" otherwise, then writes the map back. For example, 1 gives "true",
     * and 0 or 2 gives "false". The flag must not be null, because comparing it with 1 unboxes it.
     */
    public void setMacSettings(Integer isMacEnabled, Long customerID) throws Exception{
    	String sourceMethod = "AgentSettingsUtil::setMacSettings";
    	logger.log(Level.FINEST, sourceMethod+" -> customerID : "+customerID);
    	String macEnabled = "false";
    	HashMap macSettingHash =getMacSettingsDetailFromCache();
    	if (isMacEnabled == 1){
	    	macEnabled = "true";
    	}
    	macSettingHash.put(customerID, macEnabled);
    	setMacDetailsToCache(macSettingHash);    	
    	
    }
    
    /**
     * A failed put is only logged, so the cache may lack the entry. Readers then fall back to the
     * database on the next lookup.
     */
    private void setMacDetailsToCache(HashMap macSettingHash){
    	logger.log(Level.FINEST, "AgentSettingsUtil::setMacDetailsToCache ->  " +macSettingHash);
        try {
            ApiFactory.getCacheAccessAPI().putCache("IS_MAC_ENABLED", macSettingHash, 2);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to set mac details to cache ->  " +macSettingHash);
        }
    	
    }
    
    /**
     * Returns the cached "true" or "false" on a hit. On a miss it reads MacAgentSettings, caches
     * the flag through setMacSettings, and returns "true" only for IS_MAC_ENABLED == 1. With no
     * row it returns "false" and caches nothing, so the next call queries again. Any exception
     * makes it return null rather than throw.
     */
    public String getMacSettingsfromCache(Long customerId) throws Exception {
        String sourceMethod = "AgentSettingsUtil::getMacSettingsfromCache";
        try {
        	logger.log(Level.FINEST, sourceMethod+" Method starts here");
        	HashMap macSettingHash = getMacSettingsDetailFromCache();
        	String isMacEnabled = "false";
        	if(!macSettingHash.isEmpty() && macSettingHash.containsKey(customerId)){
        		logger.log(Level.FINEST, sourceMethod+"The ismacenabled hash is : "+isMacEnabled);
        		isMacEnabled = macSettingHash.get(customerId).toString();
        	}
        	else{
       		 DataObject dataObject = getMacAgentSettingsDO(customerId);
       		 if( !(dataObject.isEmpty()) ){
       			 Row row = dataObject.getFirstRow("MacAgentSettings");
       			 if(row!= null){
       				 // The column value is cast and unboxed. A null value throws, and the catch
       				 // below turns that into a null return.
       				 int macEnabled = (Integer)row.get("IS_MAC_ENABLED");
       				 setMacSettings(macEnabled, customerId);
       				 if (macEnabled == 1){
       					 isMacEnabled = "true";
       				 }
       			 }
       		 }
        		
        		
        	}
        	logger.log(Level.FINE, sourceMethod+" The mac enable detail  for the customer ID "+customerId+" is : "+isMacEnabled);
            return isMacEnabled;

        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod+" -> Caught exception while Getting mac enable detail  Id from cache : ",exp);
        }
        return null;
    }

	/**
	 * Returns null when no Mac settings exist. Otherwise it returns the first MacAgentSettings
	 * row's properties merged with the Credential row's. putAll overwrites duplicate keys, so on a
	 * shared name the Credential value wins.
	 */
	public static Properties getMacAgentDetails(Long customerId) throws SyMException {
        Properties props = null;
        try{
            DataObject dataObject = getMacAgentSettingsDO(customerId);
            if(!dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("MacAgentSettings");
                props = SyMUtil.getRowAsProp(row);
                row = dataObject.getRow("Credential");
                if(row!=null){
                    props.putAll(SyMUtil.getRowAsProp(row));
                }
            }
           return props;
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting mac agent settings from MacAgentSettings table:", ex);
            throw new SyMException(1002, ex);
        }
	}

	/**
	 * Same query shape as getMacAgentSettingsDO for the Linux table, read through SyMUtil
	 * persistence. A null id applies no filter.
	 */
	public static DataObject getLinuxAgentSettingsDO(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("LinuxAgentSettings"));
       query.addJoin(new Join("LinuxAgentSettings", "Credential", new String[]{"CREDENTIAL_ID"}, 
               new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        if (customerId != null) {
            Criteria criteria = new Criteria(Column.getColumn("LinuxAgentSettings", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
        }
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        return dataObject;
    }

	/**
	 * Mirrors getMacAgentDetails: null when empty, otherwise settings properties overlaid with
	 * Credential properties, where Credential wins on duplicate keys.
	 */
	public static Properties getLinuxAgentDetails(Long customerId) throws SyMException {
        Properties props = null;
        try{
            DataObject dataObject = getLinuxAgentSettingsDO(customerId);
            if(!dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("LinuxAgentSettings");
                props = SyMUtil.getRowAsProp(row);
                row = dataObject.getRow("Credential");
                if(row!=null){
                    props.putAll(SyMUtil.getRowAsProp(row));
                }
            }
           return props;
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception while getting linux agent settings from LinuxAgentSettings table:", ex);
            throw new SyMException(1002, ex);
        }
	}
	
	/**
	 * Linux counterpart of addOrUpdateMacAgentSettings. It expects LINUX_DOMAIN as a String and
	 * IS_LINUX_ENABLED as an Integer, and uses the same AD fallback, credential rule, event
	 * logging, cache refresh and message hiding. Placeholder domain registration happens before
	 * the settings row is written, so a later failure keeps that domain.
	 */
	public void addOrUpdateLinuxAgentSettings(Properties props) throws SyMException {
        try {
            Long customerId = (Long) props.get("CUSTOMER_ID");
            String linuxNetBiosName =(String) props.get("LINUX_DOMAIN");
            String customerLinuxADDomain = SoMUtil.getInstance().getADDomainName(linuxNetBiosName);
            // Example: LINUX_DOMAIN "linuxosgroup" with an empty lookup result stores
            // LINUX_AD_DOMAIN "linuxosgroup".
            if((customerLinuxADDomain == null) || customerLinuxADDomain.equals("") || customerLinuxADDomain.equals("--"))
            	customerLinuxADDomain=linuxNetBiosName;
            
            //Include this NW Domain in ManagedDomain if not already added
            addOrUpdateNonWinDomain(linuxNetBiosName,customerId);
            
            String credentialID = props.getProperty("CREDENTIAL_ID");
            DataObject dataObject = getLinuxAgentSettingsDO(customerId);
            Row linuxAgentSettingsRow = null;
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            if (dataObject.isEmpty()) {
            	linuxAgentSettingsRow = new Row("LinuxAgentSettings");
            	if(customerId!=null){
            		logger.log(Level.INFO, "LinuxAgentSettings row updated successfully for the given dataObject  : in if" +dataObject+"and customer id"+customerId);
            		linuxAgentSettingsRow.set("IS_LINUX_ENABLED",(Integer)props.get("IS_LINUX_ENABLED"));
            		linuxAgentSettingsRow.set("LINUX_DOMAIN",linuxNetBiosName);
            		// Absent CREDENTIAL_ID or "-1" stores null; any other string is kept.
            		linuxAgentSettingsRow.set("CREDENTIAL_ID", ((credentialID != null) && (!credentialID.equals("-1"))) ? credentialID : null);
            		linuxAgentSettingsRow.set("LINUX_AD_DOMAIN",customerLinuxADDomain);
            		linuxAgentSettingsRow.set("CUSTOMER_ID", customerId);
            		dataObject.addRow(linuxAgentSettingsRow);
            		logger.log(Level.INFO, "Configured "+linuxNetBiosName+" as Mac Domain in Agent Settings");
            		String i18n = "dc.som.nonwindow.agent.domain.configured.event.log";
            		// The configured-domain event pairs the AD domain with the label "Linux",
            		// joined by "@@@".
            		String remarksArgs =  customerLinuxADDomain + "@@@" + "Linux";
            		DCEventLogUtil.getInstance().addEvent(121, userName, null, i18n, remarksArgs, false, customerId);
            	}
                SyMUtil.getPersistence().add(dataObject);
            }else {
            	linuxAgentSettingsRow = dataObject.getFirstRow("LinuxAgentSettings");
            	if(customerId!=null){
            		linuxAgentSettingsRow.set("IS_LINUX_ENABLED",(Integer)props.get("IS_LINUX_ENABLED"));
            		String oldNetBios = (String) linuxAgentSettingsRow.get("LINUX_DOMAIN");
            		// The comparison ignores case; only a real name change logs the linux domain
            		// change event before the new values are written.
            		if(!oldNetBios.equalsIgnoreCase(linuxNetBiosName)){
                            logger.log(Level.INFO, "Changing linux domain from "+oldNetBios+" to "+linuxNetBiosName);
                            String i18n = "dc.som.linuxdomain.changed.event.log";
                            String remarksArgs =  oldNetBios + "@@@" + linuxNetBiosName;
                            DCEventLogUtil.getInstance().addEvent(121, userName, null, i18n, remarksArgs, false, customerId);
            		}
            		linuxAgentSettingsRow.set("LINUX_DOMAIN",linuxNetBiosName);
            		linuxAgentSettingsRow.set("LINUX_AD_DOMAIN",customerLinuxADDomain);
            		linuxAgentSettingsRow.set("CREDENTIAL_ID", ((credentialID != null) && (!credentialID.equals("-1"))) ? credentialID : null);
            		dataObject.updateRow(linuxAgentSettingsRow);
                }
                SyMUtil.getPersistence().update(dataObject);
            }
            // The Linux cache flag is refreshed only for a handled row with a known customer.
            // IS_LINUX_ENABLED must be non-null, because setLinuxSettings unboxes it.
            if(linuxAgentSettingsRow != null && customerId!=null) {
            	setLinuxSettings((Integer)props.get("IS_LINUX_ENABLED"), customerId);
            }
            // Each successful save hides this customer's NO_LINUX_AGENT_SETTINGS_CUSTOMIZED
            // message.
            MessageProvider.getInstance().hideMessage("NO_LINUX_AGENT_SETTINGS_CUSTOMIZED",customerId);
            logger.log(Level.INFO, "LinuxAgentSettings row updated successfully for the given props: "+props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while add/update of Linux agent settings. Given props: "+props,ex);
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
    }  
	/**
	 * Writes the whole Linux map under its own key IS_LINUX_ENABLED, separate from the Mac map. A
	 * failure is logged only.
	 */
	private void setLinuxDetailsToCache(HashMap linuxSettingsMap){
    	logger.log(Level.FINEST, "AgentSettingsUtil::setMacDetailsToCache ->  " +linuxSettingsMap);
        try {
            ApiFactory.getCacheAccessAPI().putCache("IS_LINUX_ENABLED", linuxSettingsMap, 2);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to set linux details to cache ->  " +linuxSettingsMap);
        }
    	
    }
    /**
     * Returns the cached Linux map or an empty one, never null. A cache exception is logged and
     * treated as a miss.
     */
    private HashMap getLinuxSettingsDetailFromCache() throws Exception{
		HashMap linuxSettingMap = new HashMap();
		Object linuxSettingObj = null;
		try {
			linuxSettingObj = ApiFactory.getCacheAccessAPI().getCache("IS_LINUX_ENABLED", 2);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception in getting linux cache, hence proceeding with DB..");
		}

		if (linuxSettingObj != null) {
			linuxSettingMap = (HashMap) linuxSettingObj;
		}
		logger.log(Level.FINEST, "AgentSettingsUtil::getMacSettingsDetailFromCache ->  : " + linuxSettingMap);
		return linuxSettingMap;
    	
    }

	/**
	 * Read-modify-write of the Linux map: the customer's entry becomes "true" for 1 and "false"
	 * for any other non-null value, then the map is written back.
	 */
	public void setLinuxSettings(Integer isLinuxEnabled, Long customerID) throws Exception{
		String sourceMethod = "AgentSettingsUtil::setMacSettings";
		logger.log(Level.FINEST, sourceMethod+" -> customerID : "+customerID);
		String linuxEnabled = "false";
		HashMap linuxSettingsMap =getLinuxSettingsDetailFromCache();
		if (isLinuxEnabled == 1){
			linuxEnabled = "true";
		}
		linuxSettingsMap.put(customerID, linuxEnabled);
		setLinuxDetailsToCache(linuxSettingsMap);

	}
    
	/**
	 * A hit returns the cached string. A miss reads LinuxAgentSettings, caches the flag, and
	 * returns "true" only for 1. With no row it returns "false" and caches nothing. Any exception,
	 * including a null IS_LINUX_ENABLED, yields null.
	 */
	public String getLinuxSettingsfromCache(Long customerId) throws Exception {
        String sourceMethod = "AgentSettingsUtil::getLinuxSettingsfromCache";
        try {
        	logger.log(Level.FINEST, sourceMethod+" Method starts here");
        	HashMap linuxSettingHash = getLinuxSettingsDetailFromCache();
        	String isLinuxEnabled =  "false";
        	if(!linuxSettingHash.isEmpty() && linuxSettingHash.containsKey(customerId)){
        		isLinuxEnabled = linuxSettingHash.get(customerId).toString();
        		logger.log(Level.FINEST, sourceMethod+"The isLinuxEnabled hash is : "+isLinuxEnabled);
        	}else {
        		 DataObject dataObject = getLinuxAgentSettingsDO(customerId);
        		 if( !(dataObject.isEmpty()) ){
        			 Row row = dataObject.getFirstRow("LinuxAgentSettings");
        			 if(row!= null){
        				 int linuxEnabled = (Integer)row.get("IS_LINUX_ENABLED");
        				 setLinuxSettings(linuxEnabled, customerId);
        				 if (linuxEnabled == 1){
        					 isLinuxEnabled = "true";
        				 }
        			 }
        		 }
        	}
        	logger.log(Level.FINE, sourceMethod+" The linux enable detail  for the customer ID "+customerId+" is : " +isLinuxEnabled);
            return isLinuxEnabled;
        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod+" -> Caught exception while Getting linux enable detail  Id from cache : ",exp);
        }
        return null;
    }

	 /**
	  * Matches the license type ignoring case against TOOLSADDON, Standard and Patch. Any other
	  * value gets the default settings. It mutates agentProps in place and returns the same
	  * object, and keys a branch does not touch keep their values. Example: "standard" sets the
	  * patch, inventory and prohibited-software menus to "false" and LAUNCH_SDP to "true", leaving
	  * SHOW_CONFIG_MENU as it was. licenseType must be non-null.
	  */
	 public static Properties getAgentTrayIconSettings(String licenseType,Properties agentProps) {
	        if(licenseType.equalsIgnoreCase("TOOLSADDON")){
	            getSettingsForHelpDesk(agentProps);
	        }else if(licenseType.equalsIgnoreCase("Standard")){
	            getSettingsForStandard(agentProps);
	        }
             else if(licenseType.equalsIgnoreCase("Patch")){
                 getAgentTrayIconSettingsForPatchEdition(agentProps);
             }
	        else{
	            getDefaulAgentTrayIconSettings(agentProps);
	        }
	        return agentProps;
	    }
	    
	    /**
	     * Values are the Strings "true" and "false", so they pass through getProperty and
	     * Boolean.valueOf when constructAgentSettingsRow saves them.
	     */
	    private static Properties getSettingsForStandard(Properties agentProps) {
	        agentProps.setProperty("SHOW_PATCH_MENU", "false");
	        agentProps.setProperty("SHOW_INV_MENU", "false");
	        agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "false");
	        agentProps.setProperty("LAUNCH_SDP", "true");
	        return agentProps;
	    }

	    /**
	     * Unlike Standard, this hides the config menu but shows the inventory menu.
	     */
	    private static Properties getSettingsForHelpDesk(Properties agentProps) {
	        agentProps.setProperty("SHOW_PATCH_MENU", "false");
	        agentProps.setProperty("SHOW_CONFIG_MENU", "false");
	        agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "false");
	        agentProps.setProperty("SHOW_INV_MENU", "true");
	        agentProps.setProperty("LAUNCH_SDP", "true");
	        return agentProps;
	    }

	    /**
	     * Shows all four menus and allows launching SDP. It is the fallback for any unmatched
	     * license type.
	     */
	    private static Properties getDefaulAgentTrayIconSettings(Properties agentProps) {
	        agentProps.setProperty("SHOW_PATCH_MENU", "true");
	        agentProps.setProperty("SHOW_CONFIG_MENU", "true");
	        agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "true");
	        agentProps.setProperty("SHOW_INV_MENU", "true");
	        agentProps.setProperty("LAUNCH_SDP", "true");
	        return agentProps;
	    }
	     /**
	      * Leaves the patch and config menus as they were, and also hides the user logon menu.
	      */
	     private static Properties getAgentTrayIconSettingsForPatchEdition(Properties agentProps) {
	            agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "false");
	            agentProps.setProperty("SHOW_INV_MENU", "false");
	            agentProps.setProperty("SHOW_USER_LOGON_MENU", "false");
	            agentProps.setProperty("LAUNCH_SDP", "true");
	            return agentProps;
	        }
             
             /**
              * Not chosen by getAgentTrayIconSettings; callers invoke it directly. It is the only
              * helper that hides the SSP menu and sets LAUNCH_SDP to "false".
              */
             public static Properties getAgentTrayIconSettingsForPMP(Properties agentProps) {
                 agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "false");
                 agentProps.setProperty("SHOW_INV_MENU", "false");
                 agentProps.setProperty("SHOW_USER_LOGON_MENU", "false");
                 agentProps.setProperty("SHOW_SSP_MENU", "false");
                 agentProps.setProperty("LAUNCH_SDP", "false");
                 return agentProps;
             }

	     /**
	      * Acts only for the exact, case-sensitive names "macosgroup" and "linuxosgroup", adding
	      * or updating a managed domain for that customer. Any other name is ignored. Both the Mac
	      * and Linux save methods call it before their settings write.
	      */
	     private void addOrUpdateNonWinDomain(String customMacDomain, Long customerId) throws SyMException {
	          if(customMacDomain.equals("macosgroup") || customMacDomain.equals("linuxosgroup")){
	        	  Properties domainProps = new Properties();
	        	  domainProps.setProperty("DOMAIN_NETBIOS_NAME", customMacDomain);
	        	  domainProps.put("CUSTOMER_ID", customerId);
	        	  SoMHandler.getInstance().addOrUpdateManagedDomain(domainProps);
	          }
	    }

}
