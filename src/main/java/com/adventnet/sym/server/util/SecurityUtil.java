/*
 * Turns security switches into stored settings and regenerated agent and branch-office data. The
 * agent methods load the customer's agent post-install properties, or fixed defaults when none are
 * stored, change one key and then save and regenerate the settings XMLs. The branch-office methods
 * update IS_HTTPS rows and rewrite each office's ds-server-info.xml. They then publish one shared
 * DSInfoChanged timestamp through the master and local metadata, so offices pick up the change.
 * TLS, HTTPS-alert and security-parameter helpers keep their state in web server settings, message
 * visibility and security parameters.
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
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.webclient.admin.DCOnPremiseSecuritySettingsAction;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends the framework SecurityUtil, so inherited helpers such as updateSecurityParameter and
 * deleteSecurityParameter are called on it directly.
 */
public class SecurityUtil extends com.me.devicemanagement.framework.server.util.SecurityUtil
{

    /**
     * Key in the web server settings Properties, shared by checkAndEnableTLS (writer) and
     * isTLSEnabled (reader).
     */
    private static final String IS_TLSV2_ENABLED = "IsTLSV2Enabled";
    /**
     * Holds the TLS state read once when the class loads, not the current one; checkAndEnableTLS
     * compares each request against it.
     */
    private static boolean isTLSAlreadyEnabled = Boolean.FALSE;

    static {
        isTLSAlreadyEnabled = isTLSEnabled();
    }

    /**
     * Enable or disable HTTPS agent-server communication and regenerate the agent settings
     */
    public static void secureAgentServerCommunication(Boolean secure, Long customerId)
            throws Exception {
        // Starts from the stored or default agent settings so that only ENABLE_HTTPS changes and
        // all other keys are saved back as they were.
        Properties agentProps = getAgentPostInstallProps(customerId);
        agentProps.setProperty("ENABLE_HTTPS", secure.toString());
        regenerateAgent(agentProps, customerId);

    }

    private static void regenerateAgent(Properties agentProps, Long customerId)
            throws SyMException {
        // Saving must come before generation, or the XMLs would be built from the old settings.
        AgentSettingsUtil.addOrUpdateAgentPostInstSettings(agentProps);
        AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
    }

    /**
     * Enable or disable the uninstall hiding
     */
    public static void secureAgentUninstall(Boolean secure, Long customerId)
            throws Exception {
        Properties agentProps = getAgentPostInstallProps(customerId);
        agentProps.setProperty("HIDE_UNINSTALL", secure.toString());
        regenerateAgent(agentProps, customerId);
    }
    /**
     * Enable or disable the service protect mode
     */
    public static void secureAgentStop(Boolean secure, Long customerId)
            throws Exception {
        Properties agentProps = getAgentPostInstallProps(customerId);
        agentProps.setProperty("SERVICE_PROTECT", secure.toString());
        regenerateAgent(agentProps, customerId);
    }

    private static Properties getAgentPostInstallProps(Long customerId)
            throws Exception {
        // A null result means the customer has no saved agent settings yet.
        Properties agentProps = AgentSettingsUtil
                .getAgentPostInstSettings(customerId);
        if (agentProps == null) {
            agentProps = new Properties();
            // Uses put rather than setProperty, so CUSTOMER_ID holds the Long itself, not a
            // String.
            agentProps.put("CUSTOMER_ID", customerId);
            agentProps.setProperty("PATCH_SCAN", "true");
            agentProps.setProperty("INVENTORY_SCAN", "true");
            agentProps.setProperty("ENABLE_REMOTE_ADMIN", "true");
            agentProps.setProperty("ENABLE_WOL_SETTINGS", "false");
            agentProps.setProperty("ENABLE_HTTPS", "false");
            agentProps.setProperty("HIDE_UNINSTALL", "false");
            agentProps.setProperty("SERVICE_PROTECT", "false");
            agentProps.setProperty("ENABLE_CHECKSUM", "true");
            agentProps.setProperty("AUTO_SAVE_IP_CHANGE", "true");
        }
        return agentProps;
    }

    /**
     * Change the HTTPS login setting
     */
    public static void secureLogin(Boolean secure) throws Exception {
        SyMUtil.updateSyMParameter("ENABLE_HTTPS", secure.toString());
    }

    /**
     * Change the settings of the branch office. And inform the same to the branch offices
     */
    public static boolean secureSingleRemoteOffice(Boolean secure,
            Long remoteOfficeID) throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Taken in whole seconds; the same value goes into the office XML and both DSInfoChanged
        // metadata entries, so they all carry one timestamp.
        Long startTime = new Long(System.currentTimeMillis() / 1000);
        Criteria roCriteria = 
            new Criteria(Column.getColumn("AgentServerCommunicationDtl", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL); 
        DataObject agentServerCommunicationDtlDo = DataAccess.get("AgentServerCommunicationDtl", roCriteria);
        // Sets IS_HTTPS on every row fetched for this office, then persists them in one update.
        DBUtil.setColumnValue(agentServerCommunicationDtlDo, "AgentServerCommunicationDtl", "IS_HTTPS", secure);
        DataAccess.update(agentServerCommunicationDtlDo);
        //Updating the server info of this branch office with the new https tag
        updateDBForSecuringRO(customerId, remoteOfficeID, startTime, secure);
        //Syncing with the branch offices for normal operations.
        DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam(
                "DSInfoChanged", startTime.toString(),
                customerId);
        // The master entry is keyed by customer, and this one has no customer; both receive the
        // same timestamp before the metadata is generated.
        DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(
                "DSInfoChanged", startTime.toString());
        DCMetaDataUtil.getInstance().generateMetaData(customerId);
        WANHandler.getInstance().modifyMSIPropertyForBranchOffice();
        // Returns true on every path that ends normally; failures arrive only as thrown
        // exceptions.
        return true;
    }

    /**
     * Rewrites the per-office ds-server-info.xml under clientdata/ds-data/<officeId>/ with the
     * office's HTTPS state (ISHTTPS "yes" or "no", as the agent package writes it) and the time. If
     * that file yields no DataObject, nothing is changed.
     */
    public static void updateDBForSecuringRO(Long customerId,
            Long remoteOfficeID, Long startTime, Boolean secure) throws DataAccessException,
            SyMException {
        String clientdataDir = DCMetaDataUtil.getInstance().getClientDataDir(customerId);
        // For office 42 this builds <clientdataDir>/ds-data/42/ds-server-info.xml, which is also
        // the path generateXML writes back to below.
        String directory = clientdataDir + File.separator + "ds-data"
                + File.separator + remoteOfficeID + File.separator
                + "ds-server-info.xml";
        DataObject db = BranchOfficeUtil.getDOForXmlPath(directory);
        if (db != null) {
            Criteria enableHTTPS = new Criteria(new Column("AgentParams",
                    "PARAM_NAME"), "ISHTTPS",  QueryConstants.EQUAL);       
            Row row = db.getRow("AgentParams", enableHTTPS);
            // A Boolean secure is unboxed here, so it must not be null.
            String isHttps = secure ? "yes" : "no";
            // An existing ISHTTPS row is changed in place; otherwise a new row is added, so the
            // XML holds at most one row that this method creates.
            if (row != null) {
                row.set("PARAM_VALUE", isHttps);
                db.updateRow(row);
            } else {
                row = new Row("AgentParams");
                row.set("AGENT_PARAM_ID", "1000");
                row.set("PARAM_VALUE", isHttps);
                row.set("PARAM_NAME", "ISHTTPS");
                db.addRow(row);
            }

            Criteria Modifiedtime = new Criteria(new Column("AgentParams",
                    "PARAM_NAME"), "MODIFIDEDTIME",  QueryConstants.EQUAL);      
            Row row1 = db.getRow("AgentParams", Modifiedtime);
            // Added the same way when the XML has no time yet (the local office's, which
            // AgentUtil.generateLocalOfficeXML writes without one).
            if (row1 == null) {
                row1 = new Row("AgentParams");
                row1.set("AGENT_PARAM_ID", "1000");
                row1.set("PARAM_NAME", "MODIFIDEDTIME");
                db.addRow(row1);
            }
            // Set after the row is found or created, so both paths store startTime in seconds.
            row1.set("PARAM_VALUE", startTime.toString() );
            db.updateRow(row1);
            // Writes the changed DataObject back over the same file it was read from.
            DCMetaDataUtil.getInstance().generateXML(db, directory);
        }
    }

    /**
     * Securing all the remote offices.
     */
    public static long secureRemoteOffice(Boolean secure, Boolean needToCheck)
            throws Exception {
        //Records which are not yet in the requested state
        Criteria criteria = new Criteria(Column.getColumn(
                "AgentServerCommunicationDtl", "IS_HTTPS"), !secure,
                QueryConstants.EQUAL);
        // Fetches only offices whose IS_HTTPS is the opposite of the requested value, so offices
        // already in that state are left untouched.
        DataObject agentServerCommunicationDtlDo = SyMUtil.getPersistence()
                .get("AgentServerCommunicationDtl", criteria);
        if (needToCheck) {
            //Return the pending count when only some of the branch offices are in the old state
            SelectQuery query = new SelectQueryImpl(Table
                    .getTable("AgentServerCommunicationDtl"));
            // The first count runs with no criteria, so it covers every office; the same query
            // then gets the pending criteria for the second count.
            int total = DBUtil.getRecordActualCount(query,
                    "AgentServerCommunicationDtl", "IS_HTTPS");
            query.setCriteria(criteria);
            int unsecure = DBUtil.getRecordActualCount(query,
                    "AgentServerCommunicationDtl", "IS_HTTPS");
            // Stops and reports only for a mixed state. For example, with total 5 and unsecure 2
            // it returns 2 and changes nothing. With unsecure 0 or 5 it goes on and applies the
            // change.
            if (unsecure > 0 && total != unsecure) {
                return unsecure;
            }
        }
        // The office IDs are read from the fetched rows before IS_HTTPS is overwritten, and they
        // are iterated after the update is saved.
        Iterator remoteOfficeIDs = agentServerCommunicationDtlDo.get(
                "AgentServerCommunicationDtl", "BRANCH_OFFICE_ID");
        DBUtil.setColumnValue(agentServerCommunicationDtlDo,
                "AgentServerCommunicationDtl", "IS_HTTPS", secure);
        SyMUtil.getPersistence().update(agentServerCommunicationDtlDo);
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        DCMetaDataUtil.getInstance().getClientDataDir(customerId);
        // One timestamp is shared by every office XML and the DSInfoChanged entries written in
        // this call.
        Long startTime = new Long(System.currentTimeMillis() / 1000);
        while (remoteOfficeIDs.hasNext()) {
            // Each ID is unboxed to long and boxed again when passed to updateDBForSecuringRO.
            long remoteOfficeId = (Long) remoteOfficeIDs.next();
            updateDBForSecuringRO(customerId, remoteOfficeId, startTime, secure);
        }
        //Syncing with the branch offices for normal operations.
        DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam(
                "DSInfoChanged", startTime.toString(),
                customerId);
        DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(
                "DSInfoChanged", startTime.toString());
        DCMetaDataUtil.getInstance().generateMetaData(customerId);
        WANHandler.getInstance().modifyMSIPropertyForBranchOffice();
        // The global WAN flag is written only after every office has been updated and the metadata
        // regenerated.
        SecurityUtil.updateSecurityParameter("ENABLE_WAN_HTTPS", secure.toString());
        // Zero tells the caller the change was applied, unlike the positive pending count returned
        // above.
        return 0;
    }

    public static void checkAndEnableTLS(Boolean enable) throws Exception {

        // The requested value is stored in the web server settings first; the lines below only
        // decide whether a restart must be flagged.
        Properties webServerProps = WebServerUtil.getWebServerSettings();
        webServerProps.setProperty(IS_TLSV2_ENABLED, enable.toString());
        WebServerUtil.storeProperWebServerSettings(webServerProps);
        // A restart is flagged only when the request differs from the state read at class load.
        // For example, loaded true and enable false sets TLS_RESTART_REQUIRED, while loaded false
        // and enable false deletes it. Repeated calls therefore never compare against a value
        // saved by an earlier call.
        if (isTLSAlreadyEnabled) {
            if (! enable) {
                SecurityUtil.updateSecurityParameter("TLS_RESTART_REQUIRED","true");
            } else {
                SecurityUtil.deleteSecurityParameter("TLS_RESTART_REQUIRED");
            }
        } else {
            if (enable) {
                SecurityUtil.updateSecurityParameter("TLS_RESTART_REQUIRED","true");
            } else {
                SecurityUtil.deleteSecurityParameter("TLS_RESTART_REQUIRED");
            }
        }
    }

    public static List getLegacyOSList() throws Exception {
        // The inner join keeps only managed computers that have a Computer row.
        SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer","Computer",
                new String[] {"RESOURCE_ID"},
                new String[] {"RESOURCE_ID"},
                Join.INNER_JOIN));
        // The 1 is compared against OS_PLATFORM as it stands.
        Criteria windowOsCriteria = new Criteria(new Column("Computer","OS_PLATFORM"),1,QueryConstants.EQUAL) ;
        // The OS_NAME filters are combined with OR and then ANDed with the platform filter, so a
        // row must match the platform and at least one name pattern.
        Criteria legacyOsCriteria = new Criteria(new Column("Computer","OS_NAME"),"*xp*", QueryConstants.LIKE, false) ;
        legacyOsCriteria = legacyOsCriteria.or(new Criteria(new Column("Computer","OS_NAME"),"*2003*", QueryConstants.LIKE, false));
        legacyOsCriteria = legacyOsCriteria.or(new Criteria(new Column("Computer","OS_NAME"),"*2008*", QueryConstants.LIKE, false));
        legacyOsCriteria = legacyOsCriteria.or(new Criteria(new Column("Computer","OS_NAME"),"*Vista*", QueryConstants.LIKE, false));
        Criteria legacyWindowsOS = windowOsCriteria.and(legacyOsCriteria);
        // Adds the scope criteria from SoMUtil, so only computers within the current scope are
        // listed.
        query.setCriteria(legacyWindowsOS.and(SoMUtil.getInstance().getScopeCriteria()));
        query.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
        DataObject resp = SyMUtil.getPersistence().get(query);
        // The list is built from the Computer rows, where only OS_NAME was selected.
        return DBUtil.getListfromDataObject(resp, "Computer");
    }

    public static void enableTLSv2(Boolean enable) throws Exception {
    }
    public static boolean isTLSEnabled() {
        Boolean isTLSEnabled = Boolean.FALSE;
        Properties webServerProps = null;
        try {
            webServerProps = WebServerUtil.getWebServerSettings();
            // If the property is missing, getProperty returns null and equalsIgnoreCase throws.
            // The catch below then leaves the result false, as it does for any failure reading the
            // settings.
            isTLSEnabled = (webServerProps.getProperty(IS_TLSV2_ENABLED).equalsIgnoreCase("true")) ? true : false;
        } catch (Exception ex) {
        }
        return isTLSEnabled;
    }

    /**
     * checkAndShowHTTPSAlerts
     * Update or Delete the HTTPS Notification Alerts.
     *
     * @param isUserNotClosed boolean
     *
     */
    public static void checkAndShowHTTPSAlerts(boolean isUserNotClosed) throws Exception{
        // MSP setups skip the method entirely, so message visibility is left as it was.
        if (!CustomerInfoUtil.getInstance().isMSP()) {
            // Only the exact text "true", in any case, marks an existing customer; null or any
            // other value counts as not existing.
            String isGDPRExistingCustomer = SyMUtil.getSyMParameter("gdprIsExistingCustomer");
            Boolean isExistingCustomer = Boolean.FALSE;
            if (isGDPRExistingCustomer != null && isGDPRExistingCustomer.equalsIgnoreCase("true"))
                isExistingCustomer = Boolean.TRUE;

            if (isExistingCustomer) {
                DCOnPremiseSecuritySettingsAction securitySettingsAction = new DCOnPremiseSecuritySettingsAction();
                Map securitySettings = securitySettingsAction.getSecureSettings(CustomerInfoUtil.getInstance().getCustomerId());

                // Both values are unboxed by the && below, so the settings map must hold non-null
                // Booleans under both keys.
                Boolean lanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS");
                Boolean wanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS_WAN");

                if (lanSetting && wanSetting) {
                    // The no-revert messages are only unhidden when the flag is true and never
                    // hidden on this branch. A false flag therefore leaves their visibility
                    // unchanged.
                    if(isUserNotClosed)
                    {
                        MessageProvider.getInstance().unhideMessage("HTTP_NO_REVERT_ALERT_MESSAGE");
                        MessageProvider.getInstance().unhideMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME");
                    }
                     MessageProvider.getInstance().hideMessage("HTTPS_ENABLE_ALERT_MESSAGE_HOME");
                     MessageProvider.getInstance().hideMessage("HTTPS_ENABLE_ALERT_MESSAGE");
               
                } else {
                        // With either LAN or WAN HTTPS off, the enable alerts are shown and the
                        // no-revert messages are hidden, the reverse of the branch above.
                        MessageProvider.getInstance().unhideMessage("HTTPS_ENABLE_ALERT_MESSAGE_HOME");      
                        MessageProvider.getInstance().unhideMessage("HTTPS_ENABLE_ALERT_MESSAGE");
                        MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE");
                        MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME");
                }

            } else {
                 // For customers not marked existing, all four HTTPS messages are hidden.
                 MessageProvider.getInstance().hideMessage("HTTPS_ENABLE_ALERT_MESSAGE_HOME");
                 MessageProvider.getInstance().hideMessage("HTTPS_ENABLE_ALERT_MESSAGE");
                 MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE");
                 MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME");
            }
        }
    }
    
    public static void addSecurityParams(Map<String, String> securityParamMap) {
        try {
            // Collects one SecurityParams row per map entry in a single DataObject, so all rows
            // are saved by the one add call below.
            DataObject systemParamsDO = SyMUtil.getPersistence().constructDataObject();
            for(String paramName : securityParamMap.keySet()) {
                Row systemParamRow = new Row("SecurityParams");
                systemParamRow.set("PARAM_NAME", paramName);
                systemParamRow.set("PARAM_VALUE", securityParamMap.get(paramName));
                systemParamsDO.addRow(systemParamRow);
                // Only the name is logged; the value is masked.
                Logger.getLogger("AgentServerAuthLogger").log(Level.INFO,"Parameter added in DB:- param name: "+paramName+"  param value: *****");
            }
            DataAccess.add(systemParamsDO);
        } catch (Exception ex) {
            // Any failure, including one from the final add, is logged and not rethrown, so
            // callers cannot tell whether the rows were saved.
            Logger.getLogger("AgentServerAuthLogger").log(Level.WARNING,"Caught exception while updating security Parameter in DB. {0}",ex);
        }
    }

}
