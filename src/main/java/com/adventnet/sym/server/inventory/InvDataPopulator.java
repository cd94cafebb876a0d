/*
 * Stores one computer's scan result, delivered as a DataObject of agent tables, into the inventory
 * database, then hands follow-up work to several queues. populateInventoryDetails works out the
 * computer, domain, customer and resource id, makes sure a Computer row exists, picks an audit id,
 * and then runs populateInventoryData inside one user transaction. That method writes the computer
 * row, users, hardware, software, drivers, certificates, services, groups, shares, extension data
 * and security status tables, queues warranty, ServiceNow and SDP work, and records audit history.
 * On success the scan status is marked successful and a post-population queue item is built; on
 * failure the transaction is rolled back and the status is marked failed. Static fields
 * (isNewWMIData, isAlertGenNeeded, hwComponentsUpdated) and several lock objects are shared across
 * calls, so the entry method serialises whole runs on both the class monitor and
 * POPULATION_SUMMARY_LOCK.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.sdp.SdpProhibitSWPost;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvDataPopulator {

    /**
     * Passed as the class label to the SyMLogger calls so log lines from every method carry the
     * same source name.
     */
    private static String sourceClass = "InvDataPopulator";
    /**
     * Singleton created lazily by getInstance; it is needed only to reach the instance methods
     * getResourceID, getAgentParamValue and setQueueDataTypeForSDP from static code.
     */
    private static InvDataPopulator dataPopulator = null;
    /**
     * Each lock is built with new Integer rather than Integer.valueOf, so the objects are separate
     * monitors even though they all hold 1; Integer.valueOf(1) would return the one cached
     * instance and merge them into a single lock. COMP_ADD_LOCK and COMP_UPDATE_LOCK guard
     * InvComputer row changes in populateComputerData, and the two STATUS locks guard
     * InvClientScanStatus changes in setClientScanStatus.
     */
    private static final Integer COMP_ADD_LOCK = new Integer(1);
    private static final Integer COMP_UPDATE_LOCK = new Integer(1);
    private static final Integer STATUS_ADD_LOCK = new Integer(1);
    private static final Integer STATUS_UPDATE_LOCK = new Integer(1);
    /**
     * Held for the whole of each population run in populateInventoryDetails; being public, other
     * code can synchronise on it to avoid overlapping with a run.
     */
    public static final Integer POPULATION_SUMMARY_LOCK = new Integer(1);
    /**
     * Recomputed at the start of every populateInventoryData call from
     * InvWMIDataHandler.ifNewWMIData, so it describes the scan currently being stored; as a static
     * field it carries the last run's value between calls.
     */
    public static Boolean isNewWMIData = Boolean.TRUE;

    /**
     * Reset from the isSWNotification flag at the start of each run and forced to TRUE by
     * populateInventoryData when the software or hardware audit list is non-empty; when TRUE after
     * population, a post-population queue item is added.
     */
    public static Boolean isAlertGenNeeded = Boolean.FALSE;
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static Logger log = Logger.getLogger("InvSummaryLog");
    /**
     * Read by addToServiceNowQueue and sent as the "hwcomponentsupdated" agent parameter; this
     * class only reads it and never appends to it or clears it.
     */
    public static StringBuilder hwComponentsUpdated = new StringBuilder();

    private InvDataPopulator() {
    }

    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static InvDataPopulator getInstance() {
        if (dataPopulator == null) {
            dataPopulator = new InvDataPopulator();
        }
        return dataPopulator;
    }

    /**
     * Convenience form with no incoming queue item; with a null qData, addDatatoSDPQueue does
     * nothing and addWarrantyDOToQueue uses the warranty DataObject text as its payload.
     */
    public static synchronized void populateInventoryDetails(DataObject wmidataDO, boolean isSWNotification) throws SyMException {
        populateInventoryDetails(wmidataDO, isSWNotification, null);
    }

    /**
     * Entry point for storing one scan. Both the static synchronized modifier and the
     * POPULATION_SUMMARY_LOCK block must be acquired, so only one population runs at a time
     * through these methods. Every failure leaves as a SyMException with code 1001; when no
     * resource id can be found, the method returns without storing anything.
     */
    public static synchronized void populateInventoryDetails(DataObject wmidataDO, boolean isSWNotification, DCQueueData qData) throws SyMException {
        synchronized (POPULATION_SUMMARY_LOCK) {
            String sourceMethod = "populateInventoryDetails";
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.");
            String strComputer = null;
            String strDomain = null;
            Long resID = null;
            Long auditID = null;
            Long custID = null;
            Object osType = null;

            ArrayList auditIDs = null;

            String loggedOnUser = null;
            List swAuditList = new ArrayList();
            List hwAuditList = new ArrayList();
            List deviceAuditList = new ArrayList();

            // Resets the shared flag for this run so a TRUE left over from a previous computer
            // does not trigger a post-population queue item here; populateInventoryData may raise
            // it again.
            isAlertGenNeeded = isSWNotification ? Boolean.TRUE : Boolean.FALSE;

            //resolving computer, domain, customer and resource id from the scan data
            try {
                // getComputerAndDomainName throws when the name, domain or customer id is missing,
                // so the three toString and Long conversions below always see non-null values.
                HashMap retStr = getComputerAndDomainName(wmidataDO);
                strComputer = retStr.get("COMPUTER_NAME").toString();
                strDomain = retStr.get("DOMAIN_NETBIOS_NAME").toString();
                custID = new Long(retStr.get("CUSTOMER_ID").toString());
                resID = getInstance().getResourceID(wmidataDO);
                // Falls back to "--" when the scan has no LOGGED_ON_USER agent parameter, so the
                // queued props always hold a string for that key.
                loggedOnUser = getInstance().getAgentParamValue(wmidataDO, "LOGGED_ON_USER") != null ? getInstance().getAgentParamValue(wmidataDO, "LOGGED_ON_USER").toString() : "--";
                
                // A scan that carries no RESOURCE_ID parameter, or carries 0, is matched to an
                // already managed computer by name, domain and customer instead; if that lookup
                // also finds nothing, resID stays null and nothing is stored.
                if (resID == null || resID.compareTo(Long.valueOf(0L)) == 0) {
                	resID = SoMUtil.getInstance().getManagedCompResourceId(strComputer,strDomain,custID);
                }
            } catch (Exception ex) {
                // Any failure while identifying the computer is wrapped before any database write
                // has happened, so no rollback is needed here.
                throw new SyMException(1001, ex);
            }

            if (resID != null) {
                try {
                    Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
                    // The OS type is worked out once because it is needed both for a new Computer
                    // row below and for the service tag inside populateComputerData.
                    osType = InvDBUtil.getInstance().getOSTypeForComputerTable(wmidataDO);
                    // A Computer row is created only when none exists for the resource; an
                    // existing row is left untouched by this step.
                    if (DataAccess.get("Computer", criteria).isEmpty()) {
                        Properties props = new Properties();
                        props.put("OS_PLATFORM", osType);
                        SyMLogger.debug(log, sourceClass, sourceMethod, strComputer + " Going to update Computer Table from Inventory with props : " + props);
                        AgentStatusUpdator.getInstance().addOrUpdateComputerInfo(resID, props);
                    }
                    // getAuditID may insert a new InvAuditEntry row; this happens before the
                    // transaction below begins, so a later rollback does not remove that row.
                    auditID = getAuditID(resID, wmidataDO);
                } catch (Exception ex) {
                    throw new SyMException(1001, ex);
                }
                try {
                    // The transaction covers the whole data population and the success status, so
                    // a failure inside either leaves the stored inventory as it was before the
                    // scan.
                    SyMUtil.getUserTransaction().begin();
                    auditIDs = populateInventoryData(strComputer, strDomain, resID, auditID, wmidataDO, custID, qData, osType, swAuditList, hwAuditList, deviceAuditList);
                    setClientScanStatus(strComputer, resID, true);
                    SyMUtil.getUserTransaction().commit();
                    // Runs only after a successful commit; the failure paths call it with the same
                    // values except that the ninth argument is true.
                    InventoryDataPopulator.updateScanParams(strComputer, strDomain, resID, 1, false, 0L, 0L, true, false, false);
                } catch (SyMException ex) {
                    try {
                        SyMUtil.getUserTransaction().rollback();
                        SyMLogger.info(log, sourceClass, sourceMethod, strComputer + " : Data storage error occured while populating asset data. Scanning failed.");
                        setClientScanStatus(strComputer, resID, false);
                        InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(resID, custID);
                        InventoryDataPopulator.updateScanParams(strComputer, strDomain, resID, 1, false, 0L, 0L, true, true, false);
                        if (resID != null) {
                            InvAuditPopulator.updateAuditToComputerRel(auditID, resID, new Integer(0));
                        }
                    } catch (Exception ex1) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback for : " + strComputer, ex1);
                    }
                    throw ex;
                } catch (Exception ex) {
                    try {
                        SyMUtil.getUserTransaction().rollback();
                        InventoryDataPopulator.updateScanParams(strComputer, strDomain, resID, 1, false, 0L, 0L, true, true, false);
                    } catch (Exception ex1) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback for : " + strComputer, ex1);
                    }
                    throw new SyMException(1001, ex);
                }

                // May be TRUE even when isSWNotification was false, because populateInventoryData
                // raises the flag whenever hardware or software changes were found.
                if (isAlertGenNeeded) {
                    try {
                        Properties props = new Properties();
                        props.put("strComputer", strComputer);
                        props.put("resID", resID);
                        props.put("isSWNotification", isSWNotification);
                        // Holds the list of audit ids returned by populateInventoryData, not the
                        // single auditID chosen before population.
                        props.put("auditID", auditIDs);
                        props.put("strDomain", strDomain);
                        props.put("custID", custID);
                        props.put("swAuditList", swAuditList);
                        props.put("hwAuditList", hwAuditList);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "props : " + props);
                        // Added after the debug line, so the logged props omit the logged-on user
                        // while the queued object and the text passed to addToQueue include it.
                        props.put("loggedOnUser", loggedOnUser);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding post population data to queue for computer : " + strComputer);
                        DCQueueData postPopupationQData = new DCQueueData();
                        postPopupationQData.postTime = System.currentTimeMillis();
                        // The current time in milliseconds is part of the name so that successive
                        // scans of the same computer produce different queue file names.
                        postPopupationQData.fileName = strComputer + "-" + strDomain + "-" + custID + "-" + System.currentTimeMillis() + ".txt";
                        postPopupationQData.customerID = custID;
                        postPopupationQData.queueData = props;
                        postPopupationQData.queueDataType = 1;
                        // The props object becomes the queue item's data, and props.toString() is
                        // passed as the item's text form; any failure here is wrapped with code
                        // 1001 after the inventory has already been committed.
                        DCQueueHandler.addToQueue("inv-post-population-data", postPopupationQData, props.toString());
                    } catch (Exception e) {
                        throw new SyMException(1001, e);
                    }
                } else {
                    SyMLogger.info(log, sourceClass, sourceMethod, "Computer with following properties is not managed by DC:\t" + "Computer Name :  " + strComputer + "\tDomain Name:  " + strDomain + "\tCustomer Id :  " + custID);
                }
            }
        }
    }

    private static void addToPostPopulationQueue(Properties props, DCQueueData dcQData) {
    }

    /**
     * Looks up the AgentParams row whose PARAM_NAME is RESOURCE_ID and parses its PARAM_VALUE as a
     * long. Returns null when the row or value is missing; a non-numeric value throws
     * NumberFormatException, which the caller turns into a 1001 SyMException.
     */
    private Long getResourceID(DataObject wmiDO) throws Exception{
        Criteria criteria = new Criteria(new Column("AgentParams", "PARAM_NAME"), "RESOURCE_ID", QueryConstants.EQUAL);
        Row row = wmiDO.getRow("AgentParams", criteria);
        if (row != null) {
            Object resID = row.get("PARAM_VALUE");
            if (resID != null) {
                return Long.parseLong(resID.toString());
            }
        }
        return null;
    } 
     /**
      * Generic form of the lookup above: returns the raw PARAM_VALUE object for the named agent
      * parameter, or null when the row or its value is absent, without any conversion.
      */
     public Object getAgentParamValue(DataObject wmiDO, String paramName) throws Exception{
        Criteria criteria = new Criteria(new Column("AgentParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
        Row row = wmiDO.getRow("AgentParams", criteria);
        if (row != null) {
            Object paramValue = row.get("PARAM_VALUE");
            if (paramValue != null) {
                return paramValue;
            }
        }
        return null;
    }
    

    /**
     * Runs every population step for one computer in a fixed order and returns the audit ids that
     * were processed. populateComputerData runs first because its isFirstScan result (true when
     * the InvComputer row was just inserted) is passed to the hardware, software, driver and
     * certificate steps. Audit history runs last because it consumes the change lists filled by
     * those steps. The three list parameters are filled in place so the caller can place them in
     * the post-population props afterwards.
     */
    private static ArrayList populateInventoryData(String strComputer, String strDomain, Long resID, Long auditID, DataObject wmidataDO, Long custID, DCQueueData dcQData, Object osType, List swAuditList, List hwAuditList, List deviceAuditList) throws SyMException {
        String sourceMethod = "populateInventoryDetails";
        Long invStartTime = System.currentTimeMillis();
        // Class ids in this per-customer list switch off optional steps below (42, 47, 31 and 30);
        // hardware, software, groups, extension data and security status have no such check and
        // run on every scan.
        ArrayList<Integer> excludedClassList = InvScanSettingsUtil.getExcludedClassList(custID);
        // Stored in the shared static field before any step runs, so anything reading it during
        // this population sees the value for the current scan.
        isNewWMIData = InvWMIDataHandler.ifNewWMIData(wmidataDO);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.");
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "======================================");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Client Name : " + strComputer);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Domain Name : " + strDomain);

            SyMLogger.info(logger, sourceClass, sourceMethod, "Data Population started");
            SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------");
            // Writes the processing-log header when the log file is missing or short, then a start
            // entry whose end time and time taken are still empty.
            dataPopulationFileHandling();
            dataPopulationEntries(strComputer, "Full", Calendar.getInstance().getTime().toString(), "0", "0");

            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Computer Data...........");
            Long startTime = System.currentTimeMillis();
            boolean isFirstScan = false;
            // True only when no InvComputer row existed for this resource and one was just added.
            isFirstScan = populateComputerData(strComputer, resID, wmidataDO, osType);
            Long endTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating computer data is : " + (endTime - startTime) + " ms");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Operating System Data...");
            startTime = System.currentTimeMillis();
            boolean bIsChangeOccured = false;
            endTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating OS data is : " + (endTime - startTime) + " ms");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating System Users Data...");
            startTime = System.currentTimeMillis();
            populateSysUsersData(strComputer, resID, wmidataDO, custID);
            endTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating system users data is : " + (endTime - startTime) + " ms");

            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Hardware Data...........");
            startTime= System.currentTimeMillis();
            // addAll keeps the caller's list object, so the hardware changes are visible to
            // populateInventoryDetails after this method returns.
            hwAuditList.addAll(populateHWData(strComputer, resID, wmidataDO, isFirstScan, custID, strDomain, false));
            endTime=System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating hw data is : "+(endTime-startTime)+" ms");

            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Software Data...........");
            startTime=System.currentTimeMillis();
            // The scan's software instances are indexed into a hashtable once and handed to the
            // populator together with the stored data loaded inside populateSWData.
            Hashtable softwareHash = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.SOFTWARE, wmidataDO);
            swAuditList.addAll(populateSWData(strComputer, resID, wmidataDO, isFirstScan, custID, auditID, softwareHash, false));
            endTime=System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating sw data is : "+(endTime-startTime)+" ms");
            // When 42 is excluded the driver step is skipped and deviceAuditList stays empty, so
            // driver changes cannot set bUpdateStatus below.
            if (!excludedClassList.contains(42)) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Device Driver Data...........");
                startTime = System.currentTimeMillis();
                Hashtable driverHash = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.DEVICE_DRIVER, wmidataDO);
                deviceAuditList.addAll(populateDeviceDriverData(strComputer, resID, wmidataDO, isFirstScan, custID, auditID, driverHash, false));
                endTime = System.currentTimeMillis();
                SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating Device Driver data is : " + (endTime - startTime) + " ms");
            }
            if (!excludedClassList.contains(47)) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Certificate Data...........");
                startTime = System.currentTimeMillis();
                Hashtable certificateHash = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.CERTIFICATE, wmidataDO);
                populateCertificateData(strComputer, resID, wmidataDO, isFirstScan, custID, certificateHash, false);
                endTime = System.currentTimeMillis();
                SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating Certificate data is : " + (endTime - startTime) + " ms");
            }

            if (!excludedClassList.contains(31)) {
	            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Services Data...");
	            // The computer's existing service component rows are deleted before the scan's
	            // services are added, and this happens before the step's timer starts, so the
	            // logged time covers only the rebuild.
	            deleteSystemDetails("InvServices", resID);
	            startTime=System.currentTimeMillis();
	            Hashtable servicesHash = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.SERVICE, wmidataDO);
                // Logs how long building the services hashtable took, separately from the total
                // time of the step.
                SyMLogger.info(logger, sourceClass, sourceMethod, "Services Interim time : " + (System.currentTimeMillis() - startTime));
	            populateServicesData(strComputer, resID, wmidataDO, custID, servicesHash);
	            endTime=System.currentTimeMillis();
	            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating services data is : "+(endTime-startTime)+" ms");
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Groups Data...");
            // Group component rows are always cleared and rebuilt, since this step has no
            // exclusion check.
            deleteSystemDetails("InvGroups", resID);
            startTime=System.currentTimeMillis();
            populateGroupsData(strComputer, resID, wmidataDO, custID);
            endTime=System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating groups data is : "+(endTime-startTime)+" ms");

            if (!excludedClassList.contains(30)) {
	            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Shares Data...");
	            // Share component rows are deleted only when shares are not excluded, so an
	            // excluded class keeps whatever share data was stored earlier.
	            deleteSystemDetails("InvShares", resID);
	            startTime=System.currentTimeMillis();
	            populateSharesData(strComputer, resID, wmidataDO, custID);
	            endTime=System.currentTimeMillis();
	            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating shares data is : "+(endTime-startTime)+" ms");
            }
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating InvComputerExtn Data...");
            startTime=System.currentTimeMillis();
            // Unlike most steps, populateComputerExtnData catches its own DataAccessException, so
            // a failure here is logged but does not roll back the scan.
            populateComputerExtnData(strComputer, resID, wmidataDO, custID);
            endTime=System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating InvComputerExtn data is : "+(endTime-startTime)+" ms");
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Security Compliance Data...");
            startTime=System.currentTimeMillis();
            // The four Windows-side status methods each delete this computer's stored rows and
            // re-add one row per instance in the scan, so a status missing from the scan removes
            // the stored one.
            populateBitlockerStatus(resID, wmidataDO);
            populateAntivirusStatus(resID, wmidataDO);
            populateWindowsFirewallStatus(resID, wmidataDO);
            populateFirewallStatus(resID, wmidataDO);
            populateMacSecurityStatus(resID,wmidataDO);
            endTime=System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating Security Compliance data is : "+(endTime-startTime)+" ms");
            SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Data Population ended.");

            SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");
            SyMLogger.info(logger, sourceClass, sourceMethod, "     Adding warranty details to queue");
            // Warranty queueing catches and logs its own errors, so it can only skip the queue
            // item, never fail the population.
            addWarrantyDOToQueue(resID, strComputer, strDomain, custID, dcQData, 2);
            SyMLogger.info(logger, sourceClass, sourceMethod, "  Done Adding warranty details to queue");
            SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");

            // ServiceNow data is queued only when the integration flag equals 1 and the last
            // ServiceNow data sync did not fail.
            if(ServiceNowUtil.getInstance().getIsServiceNowEnabled()== 1){
            	if(!ServiceNowDataSyncHandler.getInstance().getIsDatasyncFailed()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");
                SyMLogger.info(logger, sourceClass, sourceMethod, "     Adding to servicenow queue");
                addToServiceNowQueue(resID, strComputer, strDomain, custID, dcQData);
                SyMLogger.info(logger, sourceClass, sourceMethod, "  Done Adding to servicenow queue");
                SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------");
            	}
            	else{
            	 SyMLogger.info(logger, sourceClass, sourceMethod, "Not adding to servicenow queue since the servicenow database sync is failed");
            	}
            }
            
            // Does nothing when the incoming queue item is null, as with the two-argument
            // populateInventoryDetails.
            addDatatoSDPQueue(resID, strComputer, strDomain, custID, dcQData, 2);
           
            SyMLogger.info(logger, sourceClass, sourceMethod, "History Data handling started");
            SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------");

            // bUpdateStatus decides whether populateAuditData writes change history; on a first
            // scan it stays false, so the initial inventory is not recorded as a set of changes.
            boolean bUpdateStatus = false;
            if (!isFirstScan && (bIsChangeOccured)) {
                bUpdateStatus = true;
            }
            // Example: on a second scan where the software list holds 3 entries and the other
            // lists are empty, the condition is true and history is written for every present
            // audit id.
            if (!isFirstScan && (((hwAuditList != null) && (hwAuditList.size() > 0)) || ((swAuditList != null) && (swAuditList.size() > 0)) || ((deviceAuditList != null) && (deviceAuditList.size() > 0)))) {
                bUpdateStatus = true;
            }
            // Driver changes alone do not raise the alert flag; only software or hardware changes
            // do.
            if (((swAuditList != null) && (swAuditList.size() > 0)) || ((hwAuditList != null) && (hwAuditList.size() > 0))) {
                isAlertGenNeeded = Boolean.TRUE;
            }

            // Starts from every audit id linked to this computer in InvComputerAuditRel and
            // appends the current one if it is not already there, so each id is handled once.
            ArrayList auditIDs = getAssociatedAuditIDs(resID);
            if (!auditIDs.contains(auditID)) {
                auditIDs.add(auditID);
            }
            ArrayList newAuditIDS = new ArrayList();
            // Ids whose InvAuditEntry no longer exists are neither populated nor returned, but
            // they remain in auditIDs for the relation cleanup below.
            for (int i = 0; i < auditIDs.size(); i++) {
                if(InvAuditPopulator.isAuditIDPresent((Long)auditIDs.get(i))){
                    newAuditIDS.add(auditIDs.get(i));
                    populateAuditData(strComputer, resID, (Long) auditIDs.get(i), true, bUpdateStatus, hwAuditList, swAuditList, deviceAuditList);
                }
            }

            updateMetroAppScanStatus(wmidataDO,resID);
            // Removes the relation rows for all collected ids, present or not, so the next scan
            // starts with only newly linked audits.
            removeAuditComputerRel(auditIDs, resID);
            SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------");
            SyMLogger.info(logger, sourceClass, sourceMethod, "History Data handling ended.");
            SyMLogger.info(log, sourceClass, sourceMethod, strComputer + " : Asset data storage ended.");
            SyMLogger.info(logger, sourceClass, sourceMethod, "======================================");
            Long invEndTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Total Time for Inventory data Population for the computer " + strComputer + " is : " + (invEndTime - invStartTime));
            // The elapsed time is written in seconds with a fraction; for example 2500 ms is
            // logged as "2.5 s".
            dataPopulationEntries(strComputer, "Full", "", Calendar.getInstance().getTime().toString(), ((invEndTime - invStartTime) / 1000.0) + " s");
            return newAuditIDS;
        } catch (SyMException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while populating Inventory data for : " + strComputer, ex);
            throw ex;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Inventory data for : " + strComputer, ex);
            throw new SyMException(1001, ex);   
        }
    }

    /**
     * Loads the certificate data already stored for this computer and lets
     * InvCertificateDataPopulator compare it with the scan; any error is wrapped with code 1001.
     */
    private static void populateCertificateData(String strComputer, Long resID, DataObject wmidataDO, boolean isFirstScan, Long custID, Hashtable certificateHash, boolean isUserData) throws SyMException {
        String sourceMethod = "populateCertificateData";
        DataObject dobj = null;
        try {
            dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, InvObject.CERTIFICATE, custID, isUserData);
            InvCertificateDataPopulator.populateCertificateData(dobj, wmidataDO, strComputer, resID, isFirstScan, custID, certificateHash);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Certificate data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
    }
        /**
         * Stores the FileVault status first and the macOS firewall status second from the same
         * scan object; any error in either is wrapped with code 1001 and rolls back the
         * population.
         */
        private static void populateMacSecurityStatus(Long resID, DataObject wmidataDO) throws SyMException {
        String sourceMethod = "populateMacSecurityStatus";
        try {
            //getting FileVault status and populating
            InvMacSecurityStatusPopulator.populateMacFileVaultStatus(resID,wmidataDO);
            //getting Firewall status and populating
            InvMacSecurityStatusPopulator.populateMacFirewallStatus(resID,wmidataDO);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating user data.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    
    /**
     * Acts only when the scan has a MetroAppScanResult agent parameter: the value "-1" is stored
     * for the computer, and any other value removes a stored status.
     */
    private static void updateMetroAppScanStatus(DataObject wmidataDO, Long resID) throws DataAccessException {
        Criteria cri = new Criteria(new Column("AgentParams", "PARAM_NAME"), "MetroAppScanResult", QueryConstants.EQUAL);
        Row row = wmidataDO.getRow("AgentParams", cri);
        if (row != null) {
            String metroAppScanStatus = row.get("PARAM_VALUE").toString();
            if("-1".equalsIgnoreCase(metroAppScanStatus)) {
            	InvDBUtil.getInstance().populateMetroAppScanStatus(resID,Integer.parseInt(metroAppScanStatus));
            } else {
            	InvDBUtil.getInstance().removeMetroAppScanStatus(resID);
            }
        }
    }
    /**
     * Returns the distinct AUDIT_ID values linked to the computer in InvComputerAuditRel. Errors
     * are logged, not thrown, so the caller receives an empty or partly filled list and carries
     * on.
     */
    private static ArrayList getAssociatedAuditIDs(Long resID) {
        String sourceMethod = "getAssociatedAuditIDs";
        ArrayList auditIDs = new ArrayList();
        try {
            Criteria criteria = new Criteria(new Column("InvComputerAuditRel", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("InvComputerAuditRel", criteria);
            if ((dataObject != null) && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("InvComputerAuditRel");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Object auditId = row.get("AUDIT_ID");
                    if(!auditIDs.contains(auditId)){
                    	auditIDs.add(auditId);
                    }
                }
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }

        return auditIDs;
    }
    
    /**
     * Queues the scan for SDP processing. Nothing happens when the incoming item is null or has
     * type 5. When the disable-software-notify-scan setting is on, only incoming types 6 and -1
     * pass; for example, type 2 passes when the setting is off but is dropped when it is on.
     * Remote office, priority and priority table data are copied from the incoming item.
     */
    public static void addDatatoSDPQueue(Long resID, String computer, String domain, Long customerId, DCQueueData dcQData , int queueDataType){
		if(dcQData != null && dcQData.queueDataType != 5){ 
	    	  boolean isDisableSWNotifyScan = SolutionUtil.getInstance().isDisableSWNotifyScan();
	    	  if(!isDisableSWNotifyScan || (isDisableSWNotifyScan && (dcQData.queueDataType == 6 || dcQData.queueDataType == -1))) {
	    	
        logger.log(Level.WARNING,"=======================================================");
	  	logger.log(Level.WARNING,"=====Going to Add SDP QUEUE from InvDataPopulator======");
	  	logger.log(Level.WARNING,"=======================================================");
	  	
        DCQueueData sdpInvQData = new DCQueueData();
        sdpInvQData.postTime = System.currentTimeMillis();
        sdpInvQData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
        sdpInvQData.customerID = customerId;
        sdpInvQData.remoteOfficeID = dcQData.remoteOfficeID ;
        sdpInvQData.priority = dcQData.priority ;
        sdpInvQData.priorityQRefTableData = dcQData.priorityQRefTableData ;
        // Incoming types 3 and 4 are both sent as type 3; for other types this method does not set
        // queueDataType.
        if(dcQData.queueDataType == 3 || dcQData.queueDataType == 4){
        sdpInvQData.queueDataType = 3;
        }

        String stringXML = sdpInvQData.toString();
        // The incoming item's queueData becomes the payload, so the SDP queue works on the same
        // scan content that was just stored.
        if (dcQData != null) {
            sdpInvQData.queueData = dcQData.queueData;
        } else {
            sdpInvQData.queueData = stringXML;
        }
        
        // For type -1, setQueueDataTypeForSDP replaces the type with 171 or 172 based on the
        // computer's OS type.
        if(sdpInvQData.queueDataType == -1){
        	getInstance().setQueueDataTypeForSDP(resID,sdpInvQData); 
        }
        
        SolutionUtil.getInstance().addSDPInvPostQueue(sdpInvQData);
    }
	    } 
    }

    /**
     * Deletes the computer's InvComputerAuditRel rows whose AUDIT_ID is in the given list; errors
     * are logged and not thrown.
     */
    private static void removeAuditComputerRel(ArrayList auditIDS, Long resID) {
        String sourceMethod = "getAssociatedAuditIDs";
        try {
            Criteria criteria = new Criteria(new Column("InvComputerAuditRel", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("InvComputerAuditRel", "AUDIT_ID"), auditIDS.toArray(), QueryConstants.IN));
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete InvComputerAuditRel with criteria "+criteria);
            SyMUtil.getPersistence().delete(criteria);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }

    }

    /**
     * Chooses the audit id for this scan. The AUDIT_ID from the scan's first InvAuditEntry row is
     * used when it is non-null, non-zero and already in the database; otherwise a new audit entry
     * is created for this resource. Example: a scan carrying AUDIT_ID 0 gets a newly created id.
     * If creation returns null, an exception naming the scan data is thrown.
     */
    public static Long getAuditID(Long resID, DataObject wmidataDO) throws Exception {
        String sourceMethod = "getAuditID";

        try {

            Long val = null;
            boolean isAuditIDAbsent = false;
            Row agentAuditRow = wmidataDO.getFirstRow("InvAuditEntry");

            if (agentAuditRow != null) {
                val = (Long) agentAuditRow.get("AUDIT_ID");
                if ((val == null) || (val == 0L)) {
                    isAuditIDAbsent = true;
                } else {
                    if (!isAuditIDPresentInDB(val)) {
                        isAuditIDAbsent = true;
                    }
                }
            } else {
                isAuditIDAbsent = true;
            }
            if (val == null) {
                isAuditIDAbsent = true;
            }
            if (isAuditIDAbsent) {//no usable audit id in the scan data, so a new one is created
                List arrList = new ArrayList();
                arrList.add(resID);
                val = InvAuditPopulator.populateInvAuditEntry(arrList, 1);
                if (val == null) {
                    throw new Exception("Audit ID absent in WMI data. Create AUDIT_ID is null. WMI data : " + wmidataDO);
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Audit ID returned : " + val);
            return val;
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Builds the InvComputer row from the scan's computer class and writes it. The row starts from
     * the generic column mapping, then gets computer type, asset tag, installation year, resource
     * id, service tag, manufacturer id and description. An existing row is updated in place and
     * false is returned; when none exists the row is inserted and true is returned, which marks
     * this as the computer's first scan.
     */
    private static boolean populateComputerData(String strComputer, Long resID, DataObject wmidataDO, Object osType) throws SyMException {
    	String sourceMethod = "populateComputerData";
    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
        boolean isFirstScan = false;
        try {
            // Index 1 selects the first instance of the computer class in the scan data.
            int index = 1; //There exists only one row
            Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.COMPUTER);

            Hashtable table = InvWMIDataHandler.addWmiDOToMasterHash(InvObject.COMPUTER, wmidataDO);
            Row row = InvWMIDataHandler.createInvRowByClassID(wmidataDO, index, InvObject.COMPUTER, table, iter);
            row.set("COMPUTER_TYPE", InvWMIDataHandler.getComputerType(wmidataDO));
            row.set("ASSET_TAG", InvWMIDataHandler.getComputerAssetTag(wmidataDO));
            // The installation year is converted to an Integer because the helper returns another
            // numeric type.
            row.set("YEAR_OF_INSTALLATION", Integer.valueOf(InvWMIDataHandler.getYearOfInstallation(wmidataDO).intValue()));
            row.set("COMPUTER_ID", resID);
            row = InvWMIDataHandler.setComputerServiceTag(wmidataDO, row, osType);
            row = InvWMIDataHandler.setManufacturerID(wmidataDO, InvObject.COMPUTER, index, row, 0);
            row = InvWMIDataHandler.setComputerDescription(wmidataDO, row);
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> InvComputer Row : {0}", new Object[]{row});
        	Column col = Column.getColumn("InvComputer", "COMPUTER_ID");
            Criteria criteria = new Criteria(col, resID, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> DataObject for RESOURCE_ID {0} in DB : {1}", new Object[]{resID,dobj});
            if ((dobj != null) && !dobj.isEmpty()) {
                synchronized (COMP_UPDATE_LOCK) {
                	Row tempRow = dobj.getFirstRow("InvComputer");
                    // Copies every value of the freshly built row onto the stored row, so the
                    // stored row keeps its place in the DataObject while taking the scan's values.
                    tempRow.setAll(row.getValues());
                    dobj.updateRow(tempRow);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (updated) with InvComputer row : "+dobj);
                }
                DataAccess.update(dobj);
            } else {
                if (dobj == null) {
                    dobj = DataAccess.constructDataObject();
                }
                synchronized (COMP_ADD_LOCK) {
                    dobj.addRow(row);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (added) with InvComputer row : {0}", new Object[]{dobj});
                    DataAccess.add(dobj);
                    // Set only after DataAccess.add returns, so an insert failure leaves
                    // isFirstScan false and leads to the 1001 exception below.
                    isFirstScan = true;
                }
            }
        } catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while populating Computer data for : " + strComputer);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Computer data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is ended!!");
        return isFirstScan;
    }

    
    /**
     * Reads the Resource row of the scan and returns its NAME, DOMAIN_NETBIOS_NAME and CUSTOMER_ID
     * under those keys. An empty or missing name or domain fails. A missing customer id is
     * replaced by the default customer unless the installation is MSP, in which case the lookup
     * fails. Every failure, including the method's own SyMExceptions, is logged and rethrown
     * wrapped in a new 1001 SyMException.
     */
    public static HashMap getComputerAndDomainName(DataObject wmidataDO) throws SyMException {
        String sourceMethod = "getComputerAndDomainName";
        try {
        	HashMap retStr = new HashMap();
        	Row adres = wmidataDO.getRow("Resource");
            if (adres == null) {
	        throw new SyMException(1001 , new Exception("Resource row is absent in the XML file sent from client!!"));
            }
            String computer  = (String)adres.get("NAME");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Computer Name : " + computer);
            if ((computer == null) || (computer.length() == 0)) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Problem in getting computer name : " + wmidataDO);
	        throw new SyMException(1001 , new Exception("Problem while getting computer name"));
            }
	    retStr.put("COMPUTER_NAME", computer);

	    String domain = (String)adres.get("DOMAIN_NETBIOS_NAME");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain Name : " + domain);
            if ((domain == null) || (domain.length() == 0)) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Problem in getting domain name : " + wmidataDO);
                throw new SyMException(1001 ,new Exception("Problem while getting domain name"));
            }
	    retStr.put("DOMAIN_NETBIOS_NAME", domain);

	    Long custid = (Long)adres.get("CUSTOMER_ID");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Customer Id : " + custid);

	    if (custid == null)
	    {
	        CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
	        if(!customerInfoUtil.isMSP())
                {
		       custid = customerInfoUtil.getDefaultCustomer();
		       SyMLogger.info(logger, sourceClass, sourceMethod, "After setting default Customer Id : " + custid);
		}
		else
			SyMLogger.info(logger, sourceClass, sourceMethod, " This is DC MSP installation. Customer ID is null while processing Inventory Scan Data!!!");
                
            }

            if (custid == null) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Problem in getting customer id : " + wmidataDO);
                throw new SyMException(1001 , new Exception("Problem while getting customer id"));
            }
            retStr.put("CUSTOMER_ID", custid);
            return retStr;
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Problem in getting computer / domain name." , ex);
            throw new SyMException(1001 , ex);
        }
    }

    /**
     * Returns the managed-computer resource id for the name, domain and customer, creating the
     * managed-computer record when it does not exist yet. A computer with no Resource row at all
     * causes a 1001 SyMException.
     */
    public static Long getClientComputerResID(String strComputer, String strDomain, Long custID) throws SyMException {
    	String sourceMethod = "getClientComputerResID";
        try {
            Long resourceId = SoMUtil.getInstance().getManagedCompResourceId(strComputer, strDomain, custID);
            // Not a managed computer yet: look up its resource id and add it as a managed computer
            if (resourceId == null) {
                resourceId = SoMUtil.getInstance().getComputerResourceId(strComputer, strDomain, custID);
                if (resourceId == null) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not add resource row for computer : " + strComputer + " and domain : " + strDomain);
                    throw new SyMException(1001, new Exception("Computer -> " + strComputer + "Domain -> " + strDomain + " could not be added into Resource table!!"));
                }
                Boolean isADDomain = Boolean.FALSE;
                // IS_AD_DOMAIN is read as a Boolean and copied only when present, so a missing
                // value leaves the domain treated as not AD.
                Properties domainInfo = SoMHandler.getInstance().getDomainInfoForCustomer(strDomain, custID);
                if (domainInfo != null) {
                    Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
                    if(isAD!=null){
                    	isADDomain= isAD.booleanValue();//Not done by auto unbox so handling null
                    }
                }
                String resName = strComputer;
                // For AD domains the stored NAME is cut to 15 characters while FULL_NAME keeps the
                // whole name; for example a 20-character name keeps its first 15 characters as
                // NAME.
                if (isADDomain && resName.length() > 15) {
                    resName = strComputer.substring(0, 15);
                }
                Properties mcProps = new Properties();
                mcProps.put("CUSTOMER_ID", custID);
                mcProps.put("DOMAIN_NETBIOS_NAME", strDomain);
                mcProps.put("NAME", resName);
                mcProps.put("RESOURCE_ID", resourceId);
                mcProps.put("FULL_NAME", strComputer);
                // The managed-computer record is created with the current time, fixed status
                // values and an i18n remark key.
                mcProps.put("ADDED_TIME", SyMUtil.getCurrentTime());
                mcProps.put("MANAGED_STATUS", 61);
                mcProps.put("INSTALLATION_STATUS", String.valueOf(22));
                mcProps.put("REMARKS", "[i18n]dc.db.agent.install.success[/i18n]");
                SoMHandler.getInstance().addOrUpdateManagedComputer(mcProps);
            }

            return resourceId;
        } catch (Exception ex2) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured." , ex2);
            throw new SyMException(1001 , ex2);
        }
    }

    /**
     * Picks the component-type DataObject for user data or computer data, then delegates to
     * InvHWDataPopulator and returns its list of hardware changes. SyMExceptions pass through
     * unchanged and others are wrapped with code 1001.
     */
    public static List populateHWData(String strComputer, Long resID, DataObject wmidataDO, boolean isFirstScan, Long custID, String domainName, Boolean isUserData) throws SyMException {
    	String sourceMethod = "populateHWData";
        try {
        	DataObject componentDO = null;
       		if (isUserData) {
	       		componentDO = InvDBUtil.getUserInvComponentTypeDO();
	       	} else {
                	componentDO = InvDBUtil.getInvComponentTypeDO();
       		}
            List hwAuditList = InvHWDataPopulator.populateHWData(wmidataDO, strComputer, resID, isFirstScan, custID, domainName, componentDO, isUserData);
            return hwAuditList;
        } catch (SyMException ex1) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while populating Hardware data for : " + strComputer, ex1);
        	throw ex1;
        }
        catch (Exception ex) {
        	
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Hardware data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
        
    }

    /**
     * Loads stored software filtered by the SIDs found in the scan, then lets InvSWDataPopulator
     * compare it with the scan and return the list of software changes.
     */
    public static List populateSWData(String strComputer, Long resID, DataObject wmidataDO, boolean isFirstScan, Long custID, Long auditID, Hashtable softwareHash, Boolean isUserData) throws SyMException {
        String sourceMethod = "populateSWData";
        DataObject dobj = null;
        try {
            dobj = InvDBUtil.getUserInventoryDataInDB(strComputer, resID, InvObject.SOFTWARE, custID, isUserData, 
                    InvWMIDataHandler.getSidsFromWmiDO(wmidataDO));
            List swAuditList = InvSWDataPopulator.populateSWData(dobj,wmidataDO, strComputer, resID, isFirstScan, custID,auditID, softwareHash);
            return swAuditList;
        } catch (SyMException ex1) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while populating Software data for : " + strComputer, ex1);
        	throw ex1;
        } 
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Software data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
        
    }

    /**
     * Loads stored driver data and returns the driver change list from InvDriverDataPopulator; if
     * the populator fails, the exception is thrown and the empty initial list is never returned.
     */
    public static List populateDeviceDriverData(String strComputer, Long resID, DataObject wmidataDO, boolean isFirstScan, Long custID, Long auditID, Hashtable driverHash, Boolean isUserData) throws SyMException {
        String sourceMethod = "populateDriverData";
        List driverAuditList = new ArrayList();
        DataObject dobj = null;
        try {
            dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, InvObject.DEVICE_DRIVER, custID, isUserData);
            driverAuditList = InvDriverDataPopulator.populateDeviceDriverData(dobj, wmidataDO, strComputer, resID, isFirstScan, custID, auditID,driverHash);
        } catch (SyMException ex1) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while populating Driver data for : " + strComputer, ex1);
		throw ex1;
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Driver data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
     return driverAuditList;
    }

    /**
     * Marks the audit-to-computer relation with status 2 and, only when bUpdateStatus is true,
     * writes hardware, software and device history for this audit id. History archive cleanup and
     * virtual network adapter removal run on every call, so they repeat once for each audit id in
     * the caller's loop.
     */
    public static void populateAuditData(String strComputer, Long resID, Long auditID, boolean bPopulationError, boolean bUpdateStatus, List hwAuditList, List swAuditList, List deviceAuditList) throws SyMException {
        String sourceMethod = "populateAuditData";
        try {
            InvAuditPopulator.updateAuditToComputerRel(auditID, resID, new Integer(2));
            if (bUpdateStatus) {
                InvAuditPopulator.populateHWAudit(resID, auditID, hwAuditList);
                InvAuditPopulator.populateSWAudit(resID, auditID, swAuditList);
                InvAuditPopulator.populateDeviceAudit(resID, auditID, deviceAuditList);
            }
            InvAuditPopulator.deleteHistoryArchive(resID);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to remove virtual nw adapters..");
            InvAuditPopulator.removeVirtualNWAdapterEntries();
        } catch (SyMException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException in populating History data for : " + strComputer, ex);
            throw ex;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating History data for : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Records the outcome of a scan in InvClientScanStatus, inserting a row when none exists and
     * updating it otherwise. Success sets end time and LAST_SUCCESSFUL_SCAN to the same moment,
     * deletes stored scan errors and sets the inventory_scan system parameter; failure sets only
     * the end time and failed status. Errors are logged and never thrown, so a status failure
     * cannot abort or alter the caller's transaction handling.
     */
    public static void setClientScanStatus(String strComputer, Long resID, boolean bIsAuditSuccessful) {
        String sourceMethod = "setClientScanStatus";
        try {
        	SyMLogger.debug(logger, sourceClass, sourceMethod, "Function Started!!");
            String status = null;
            Column col = Column.getColumn("InvClientScanStatus", "RESOURCE_ID");
            Criteria cri = new Criteria(col, resID, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvClientScanStatus"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(cri);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query " + query);
            DataObject dobj = DataAccess.get(query);
            if (dobj.isEmpty()) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Status update failed. Entry is missing for resource_id = " + resID);
                Row row = new Row("InvClientScanStatus");
                row.set("RESOURCE_ID", resID);
                Long time = System.currentTimeMillis();
                if (bIsAuditSuccessful) {
                    row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_SUCCESS));
                    row.set("REMARKS", "dc.common.SCANNING_COMPLETED");
                    row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.common.SCANNING_COMPLETED", null));
                    row.set("PROCESS_END_TIME", time);
                    row.set("LAST_SUCCESSFUL_SCAN", time);
                    status = "Success";
                    InvDBUtil.deleteScanError(resID);

                    //Setting the Agent Flags..
                    setSystemParamsEntry();
                } else {
                    row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
                    row.set("REMARKS", "dc.common.SCANNING_FAILED");
                    row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.common.SCANNING_FAILED", null));
                    row.set("PROCESS_END_TIME", time);
                    status = "Failure";
                }
                if (row != null) {
                    synchronized (STATUS_ADD_LOCK) {
                        dobj.addRow(row);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Scan Status DO : " + dobj);
                        DataAccess.add(dobj);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Entry added in DB for resource_id = " + resID);
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Function Ended!!");
                return;
            }
            // For an existing row only the status columns are changed, so other columns of the row
            // keep their stored values.
            synchronized (STATUS_UPDATE_LOCK) {
                Row row = dobj.getRow("InvClientScanStatus");
                if (bIsAuditSuccessful) {
                    row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_SUCCESS));
                    row.set("REMARKS", "dc.common.SCANNING_COMPLETED");
                    row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.common.SCANNING_COMPLETED", null));
                    Long time = System.currentTimeMillis();
                    row.set("PROCESS_END_TIME", time);
                    row.set("LAST_SUCCESSFUL_SCAN", time);
                    status = "Success";
                    InvDBUtil.deleteScanError(resID);

                    //Setting the Agent Flags..
                    setSystemParamsEntry();
                } else {
                    row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
                    row.set("REMARKS", "dc.common.SCANNING_FAILED");
                    row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.common.SCANNING_FAILED", null));
                    row.set("PROCESS_END_TIME", System.currentTimeMillis());
                    status = "Failure";
                }
                dobj.updateRow(row);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Scan Status DO : " + dobj);
                DataAccess.update(dobj);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Scan Status of computer " + strComputer + " is updated to : " + status);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Function Ended!!");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while updating InvClientScanStatus.", ex);
        }
    }

    /**
     * Ensures the SystemParams entry inventory_scan holds "true": it is inserted when missing and
     * switched from "false" to "true" when present; any other stored value is left unchanged.
     */
    public static void setSystemParamsEntry() throws SyMException, DataAccessException, Exception {
        String sourceMethod = "setSystemParamsEntry";
        Table table = Table.getTable("SystemParams");
        Column col = Column.getColumn("SystemParams", "PARAM_NAME");
        Criteria cri = new Criteria(col, "inventory_scan", QueryConstants.EQUAL, false);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria " + cri);

        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(cri);
        DataObject dobj = DataAccess.get(query);
        if (dobj.isEmpty()) {
            SyMLogger.warning(logger, sourceClass, "setSystemParamsEntry", "DataObject is empty for inventory_scan");
            Row row = new Row("SystemParams");
            row.set("PARAM_NAME", "inventory_scan");
            row.set("PARAM_VALUE", "true");
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            Row row = dobj.getRow("SystemParams");
            String strTemp = (String) row.get("PARAM_VALUE");
            if (strTemp.compareTo("false") == 0) {
                row.set("PARAM_VALUE", "true");
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }
    }

    /**
     * Picks which summary interval parameter to read from a count: above 1000 and below 2000 uses
     * the medium interval, above 2000 the maximum, anything else the minimum. Example: 1500 gives
     * SUMMARY_MEDIUM_INTERVAL, 2500 gives SUMMARY_MAX_INTERVAL, while exactly 1000 or 2000 falls
     * back to SUMMARY_MIN_INTERVAL. A missing parameter, a non-numeric value or any other error
     * yields 30.
     */
    private static int getIntervalInMinutes(int count) throws Exception {
        try {
            String param = "SUMMARY_MIN_INTERVAL";
            if ((count > 1000) && (count < 2000)) {
                param = "SUMMARY_MEDIUM_INTERVAL";
            } else if (count > 2000) {
                param = "SUMMARY_MAX_INTERVAL";
            }

            String interval = InvDBUtil.getInstance().getInvParameter(param);
            if (interval == null) {
                return 30;   // 30 is the default int value.
            } else {
                Integer val = new Integer(interval);
                return val.intValue();
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getIntervalInMinutes", "Exception occured.", ex);
            return 30;
        }

    }

    /**
     * Uses the cached MANAGED_COMPUTER_COUNT parameter when present; otherwise it counts managed
     * computers and stores the result through updateManagedComputerCount.
     */
    private static int getManagedComputerCount() throws Exception {
        try {
            int count = 0;
            String strCount = InvDBUtil.getInstance().getInvParameter("MANAGED_COMPUTER_COUNT");
            if (strCount == null) {
                count = updateManagedComputerCount();
            } else {
                Integer temp = new Integer(strCount);
                count = temp.intValue();
            }
            return count;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Counts managed computers from the database and stores the count as the
     * MANAGED_COMPUTER_COUNT parameter before returning it.
     */
    public static int updateManagedComputerCount() throws Exception {
        try {
            int count = InvDBUtil.getInstance().getManagedComputerCount();
            InvDBUtil.getInstance().updateInvParameter("MANAGED_COMPUTER_COUNT", new Integer(count).toString());
            return count;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true when InvAuditEntry has a row with this AUDIT_ID and AUDIT_TYPE 2; the query
     * counts such rows grouped by AUDIT_ID and any count above zero sets the result.
     */
    public static boolean isScheduledScan(Long auditID) throws Exception {
        String sourceMethod = "isScheduledScan";
        try {
            List groupColList = new ArrayList();
            boolean retVal = false;
            Criteria crit = new Criteria(Column.getColumn("InvAuditEntry", "AUDIT_ID"), auditID, QueryConstants.EQUAL);
            Criteria crit1 = new Criteria(Column.getColumn("InvAuditEntry", "AUDIT_TYPE"), new Integer(2), QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            query.addSelectColumn(new Column("InvAuditEntry", "AUDIT_ID").count());
            query.setCriteria((crit.and(crit1)));
            groupColList.add(Column.getColumn("InvAuditEntry", "AUDIT_ID"));
            query.setGroupByClause(new GroupByClause(groupColList));

            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object key = ds.getValue(1);
                    if ((key != null) && ((Integer) key).intValue() > 0) {
                        retVal = true;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                try {
                    if (conn != null)
                    { conn.close(); }
                    if (ds != null)
                    { ds.close(); }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (retVal == false) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "AUDIT_ID : " + auditID + " is NOT for a scheduled Audit scan!!");
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "AUDIT_ID : " + auditID + " is for a scheduled Audit scan!!");
            }
            return retVal;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true when no InvAuditToComputerRel row for the audit still has SCAN_NOT_DONE status,
     * which also holds for an audit with no rows at all.
     */
    public static boolean isAuditCompleted(Long auditID) throws Exception {
        String sourceMethod = "isAuditCompleted";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Checking whether all computers are scanned for AUDIT_ID : " + auditID);
            String table = "InvAuditToComputerRel";
            Criteria crit1 = new Criteria(Column.getColumn(table, "AUDIT_ID"), auditID, QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn(table, "SCAN_STATUS"), new Integer(InvStatusConstants.SCAN_NOT_DONE), QueryConstants.EQUAL);
            crit1 = crit1.and(crit2);
            DataObject dobj = DataAccess.get(table, crit1);
            if (dobj.isEmpty()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Scanning is completed for AUDIT_ID : " + auditID);
                return true;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Scanning is NOT completed for AUDIT_ID : " + auditID);
            return false;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Gets or creates the summary generation task id stored under "SCHEDULED_TASK_ID_" plus the
     * customer id. If the TaskDetails row is not yet COMPLETED, it is marked completed with the
     * current time and the parameter is deleted, so the next call creates a fresh task. The task
     * id is returned either way.
     */
    private static Long updateScheduledTaskDetails(Long custID) throws Exception {
        String sourceMethod = "";
        try {

            String invParamTaskID = InvDBUtil.getInstance().getInvParameter("SCHEDULED_TASK_ID_" + custID);
            if (invParamTaskID == null) {
                invParamTaskID = Long.toString(InvDBUtil.getInstance().createSummaryGenTask(custID));
            }
            if (invParamTaskID == null) {
                return null;
            }
            Long taskID = new Long(invParamTaskID);
            Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("TaskDetails", crit);
            if ((dobj != null) && (!dobj.isEmpty())) {
                Row row = dobj.getRow("TaskDetails", crit);
                if (row != null) {
                    String status = (String) row.get("STATUS");
                    if (status.compareTo("COMPLETED") != 0) {
                        row.set("COMPLETIONTIME", Long.valueOf(System.currentTimeMillis()));
                        row.set("STATUS", "COMPLETED");
                        dobj.updateRow(row);
                        DataAccess.update(dobj);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Scheduled task is completed.");

                        SyMLogger.info(logger, sourceClass, sourceMethod, "Deleteing SCHEDULED_TASK_ID from InvParams");
                        InvDBUtil.getInstance().deleteInvParameter("SCHEDULED_TASK_ID_" + custID);
                    }
                }
            }
            return taskID;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Finds the branch office the resource belongs to by joining BranchOfficeDetails with
     * BranchMemberResourceRel; returns null when the resource is in no branch office, otherwise
     * the first matching office id.
     */
    public static Long getBranchOfficeID(String strComputer, String strDomain, Long resID) throws Exception {
        String sourceMethod = "getBranchOfficeID";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            query.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit);
            DataObject dataObject = DataAccess.get(query);
            if (dataObject.isEmpty()) {
                return null;
            }
            if (!dataObject.containsTable("BranchMemberResourceRel")) {
                return null;
            }
            String office = (String) dataObject.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
            Long officeID = (Long) dataObject.getFirstValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
            SyMLogger.info(logger, sourceClass, sourceMethod, strComputer + "." + strDomain + " client is in branchoffice : " + office);
            SyMLogger.info(logger, sourceClass, sourceMethod, "ID of branchoffice " + office + " is : " + officeID);
            return officeID;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true only when an InvAuditEntry row with this AUDIT_ID exists; a lookup error is
     * logged and reported as false.
     */
    public static boolean isAuditIDPresentInDB(Long auditID) {
        String sourceMethod = "isAuditIDPresentInDB";
        try {
            Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
            Criteria cri = new Criteria(col, auditID, QueryConstants.EQUAL, false);

            DataObject dobj = DataAccess.get("InvAuditEntry", cri);
            if ((dobj != null) && !dobj.isEmpty()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "AUDIT_ID " + auditID + " is present in DB");
                return true;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "AUDIT_ID " + auditID + " is absent in DB");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
        return false;
    }

    /**
     * Stores the scan's system user data for the computer, passing false as the last argument, and
     * wraps any error with code 1001 so the population rolls back.
     */
    private static void populateSysUsersData(String strComputer, Long resID, DataObject wmidataDO, Long custID) throws SyMException {
        String sourceMethod = "populateSysUsersData";
        try {
            InvSystemUsersDataPopulator.populateSysUserData(wmidataDO, strComputer, resID, custID, false);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating user data.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Delegates service storage with the hashtable prepared by the caller; the caller has already
     * deleted the old service rows, and any error here is wrapped with code 1001.
     */
    private static void populateServicesData(String strComputer, Long resID, DataObject wmidataDO, Long custID, Hashtable servicesHash) throws SyMException {
        String sourceMethod = "populateServicesData";
        try {
            InvServicesDataPopulator.populateServicesData(wmidataDO, strComputer, resID, custID, servicesHash);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating service data.", ex);
            throw new SyMException(1001, ex);
        }
    }
    /**
     * Delegates group storage after the caller has cleared the old group rows; errors are wrapped
     * with code 1001.
     */
    private static void populateGroupsData(String strComputer, Long resID, DataObject wmidataDO, Long custID) throws SyMException {
        String sourceMethod = "populateGroupsData";
        try {
            InvGroupsDataPopulator.populateGroupsData(wmidataDO, strComputer, resID, custID);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating groups data.", ex);
            throw new SyMException(1001, ex);
        }
    }
    /**
     * Delegates share storage after the caller has cleared the old share rows; errors are wrapped
     * with code 1001.
     */
    private static void populateSharesData(String strComputer, Long resID, DataObject wmidataDO, Long custID) throws SyMException {
        String sourceMethod = "populateSharesData";
        try {
            InvSharesDataPopulator.populateSharesData(wmidataDO, strComputer, resID, custID);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating shares data.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Turns the prohibited-software requests in a DataObject into stored InvSWProhibitedExcReq
     * rows. The resource id and CC list come from the AgentParams rows; each request row is copied
     * with "Waiting for approval" and an approval status that depends on whether SDP integration
     * and prohibit integration are both on. The rows are added, a mail is sent, the prohibited
     * software summary is updated, and with both flags on the requests go to SDP as well. Every
     * error is logged and swallowed.
     */
    public static void populateProhibitedRequestData(DataObject dObj) throws SyMException {
        String sourceMethod = "populateProhibitedRequestData";
        try {
            boolean isSDPIntegrationMode = SolutionUtil.getInstance().getSDPIntegrationMode();
            boolean sdpProhibitEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode();

            List swNames = new ArrayList();
            HashMap agentParamsMap = new HashMap();
            ArrayList mailDetails = new ArrayList();
            Iterator agentParamsIter = dObj.getRows("AgentParams");
            while (agentParamsIter.hasNext()) {
                Row apr = (Row) agentParamsIter.next();
                agentParamsMap.put(apr.get("PARAM_NAME"), apr.get("PARAM_VALUE"));
            }
            // The RESOURCE_ID value is parsed first and then put back into the map as a Long, so
            // the mail and SDP calls below receive a Long rather than the raw parameter value.
            Long resID = Long.parseLong(agentParamsMap.get("RESOURCE_ID").toString());
            Iterator iter = dObj.getRows("InvSWProhibitedExcReq");
            DataObject addDobj = DataAccess.constructDataObject();
            agentParamsMap.put("RESOURCE_ID", resID);
            while (iter.hasNext()) {

                Row row = (Row) iter.next();
                Long swID = (Long) row.get("SOFTWARE_ID");
                Row prohReq = new Row("InvSWProhibitedExcReq");

                prohReq.set("RESOURCE_ID", resID);
                prohReq.set("SOFTWARE_ID", swID);

                prohReq.set("SOFTWARE_NAME", row.get("SOFTWARE_NAME"));
                prohReq.set("SOFTWARE_VERSION", row.get("SOFTWARE_VERSION"));
                prohReq.set("REQUESTED_USER_NAME", row.get("REQUESTED_USER_NAME"));
                prohReq.set("REQUEST_MESSAGE", row.get("REQUEST_MESSAGE"));
                prohReq.set("CC_LIST", agentParamsMap.get("EMAIL_ADDRESS_CC"));
                prohReq.set("APPROVAL_STATUS", "Waiting for approval");

                if (isSDPIntegrationMode && sdpProhibitEnabled) {
                    prohReq.set("PSW_APPROVAL_STATUS", Integer.valueOf(InvStatusConstants.WAITING_FOR_APPROVAL_FROMSDP));
                } else {
                    prohReq.set("PSW_APPROVAL_STATUS", Integer.valueOf(InvStatusConstants.WAITING_FOR_APPROVAL));
                }
                prohReq.set("ADMIN_MESSAGE", "-");
                prohReq.set("REQUESTED_AT", Long.valueOf(System.currentTimeMillis()));
                mailDetails.add(row.get("SOFTWARE_NAME") + "," + row.get("SOFTWARE_VERSION"));
                addDobj.addRow(prohReq);

            }
            if (addDobj != null) {
                DataAccess.add(addDobj);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Added values in db: " + addDobj);
            }
            InvProhibitedSWReqUtil.sendProhibitedSWReqMail(addDobj, resID, agentParamsMap);
            DataObject dobj = InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
            if(!dobj.isEmpty()){
            	DataAccess.update(dobj);
            }
            
            if(isSDPIntegrationMode && sdpProhibitEnabled){
            	SdpProhibitSWPost.getInstance().sendRequestToSDP(agentParamsMap,addDobj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while processing prohibited software approval request... ", ex);
        }
    }

    /**
     * Queues a warranty lookup for the computer only when every check passes; each failed check
     * returns without queueing. The manufacturer must be a supported warranty vendor, a proxy must
     * be configured unless proxy_defined is "true", and the vendor must have a details row. When
     * warranty info is already stored, further checks follow below; a computer with no stored
     * warranty info is queued directly. All errors are logged, never thrown.
     */
    public static void addWarrantyDOToQueue(Long resID, String computer, String domain, Long customerId, DCQueueData dcQData, int queueDataType) {
        String sourceMethod = "addWarrantyDOToQueue";
        boolean addToQ = true;
        try {
            DataObject warrantyDataObject = InvSWUtils.getInstance().getWarrantyDO(resID);
            DataObject vendorsDetailsDObj = DataAccess.get("InvWarrantyVendorsDetails", (Criteria) null);            
            ArrayList supportedVendors = InvWarrantyScanUtil.getInstance().supportedVendors(vendorsDetailsDObj);
            Row manuRow = warrantyDataObject.getRow("InvManufacturer");
            if (manuRow == null) return;
            String manufacturer = (String) manuRow.get("MANUFACTURER_NAME");
            // The raw manufacturer name is mapped to a vendor name before both the
            // supported-vendor check and the vendor row lookup use it.
            manufacturer = InvWarrantyScanUtil.getInstance().getVendorOfCurrentUser(manufacturer);
            Properties vendorsDetails = InvWarrantyScanUtil.supportedVendorsDetails(vendorsDetailsDObj,manufacturer);
            if(!supportedVendors.contains(manufacturer)){
            	SyMLogger.info(logger, sourceClass, sourceMethod, "Warranty Scan is not applicable for the manufacturer : " +manufacturer);
            	return;
            }
            PatchUtil patchUtil = PatchUtil.getInstance();
            Properties proxyProps = patchUtil.getProxyConfiguration();
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            boolean proxyReq = true;
            // proxy_defined set to "true" (any case) removes the need for stored proxy properties;
            // otherwise empty or missing proxy properties stop the queueing.
            if(proxyDefined!=null && proxyDefined.equalsIgnoreCase("true")){
                  proxyReq = false;
            }
            if((proxyProps == null || proxyProps.isEmpty()) && proxyReq){
                 SyMLogger.info(logger, sourceClass, sourceMethod, "Proxy is not configured.. Not adding to queue");		 
                return;
            }
            
            Criteria criteria = new Criteria(Column.getColumn("InvWarrantyVendorsDetails","VENDOR_NAME"),manufacturer, QueryConstants.EQUAL,false);
			Row vendorRow = vendorsDetailsDObj.getRow("InvWarrantyVendorsDetails",criteria);
            if (vendorRow == null) return;
            String resCode = vendorRow.get("LAST_RESPONSE_CODE").toString();
			
            Criteria crit = new Criteria(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("InvWarrantyInfo", crit);
            
            // With stored warranty info: LAST_UPDATE_TYPE 1 skips queueing; otherwise the retry
            // count is read from the parameter keyed by the vendor's last response code, 0 skips,
            // and a positive count must pass the retry check against WARRANTY_LAST_UPDATED. It
            // then needs an InvComputerExtn row that allows an update; without that table it is
            // skipped.
            if(!dataObject.isEmpty()){
            	Row row = dataObject.getFirstRow("InvWarrantyInfo");
            	int updateType = (Integer) row.get("LAST_UPDATE_TYPE");
            	if(updateType == 1){
            		addToQ = false;
            	} else {
            		int retryCount = InvDBUtil.getParamValue("WARRANTY_RETRY_COUNT_PER_DAY_"+resCode);
            		boolean validateRetry = retryCount==0?false:InvWarrantyScanUtil.validateRetryCheck(vendorsDetails,(Long)row.get("WARRANTY_LAST_UPDATED"),retryCount);
            		if(validateRetry){
            			boolean canUpdate = true;            	
            			if(warrantyDataObject.containsTable("InvComputerExtn")){
            				canUpdate = InvWarrantyScanUtil.checkIfWarrantyCanBeUpdated(warrantyDataObject.getFirstRow("InvComputerExtn"),(Long)row.get("WARRANTY_LAST_UPDATED"));
            			}else{
            				canUpdate = false;
            			}
            			if(!canUpdate){
            				addToQ = false;
            			}       			
            			
            		} else {
            			addToQ = false;
            		}            		
            	}            	
            } 
            if(!addToQ) {
            	return;
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding warranty data to queue for computer : " + computer);
        DCQueueData warrantyQData = new DCQueueData();
        warrantyQData.postTime = System.currentTimeMillis();
        warrantyQData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
        warrantyQData.customerID = customerId;
        warrantyQData.queueDataType = queueDataType;
        if (dcQData != null) {
            warrantyQData.remoteOfficeID = dcQData.remoteOfficeID ;
            warrantyQData.priority = dcQData.priority ;
            warrantyQData.priorityQRefTableData = dcQData.priorityQRefTableData ;
        }
                // The payload is the incoming scan's queueData when an incoming item exists, and
                // the warranty DataObject's text otherwise.
                String stringXML = null;
                if (dcQData != null) {
                    stringXML = dcQData.queueData.toString();
                } else {
                    stringXML = warrantyDataObject.toString();
                }
        DCQueueHandler.addToQueue("inv-warranty-data", warrantyQData, stringXML);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding computer data to warranty queue... ", ex);
        }
    }

    /**
     * Sends the resource id and the shared hwComponentsUpdated text as agent parameters converted
     * to JSON, with queueData holding the resource id as a string and type 8. Only the remote
     * office id is copied from the incoming item; errors are logged, never thrown.
     */
    public static void addToServiceNowQueue(Long resID, String computer, String domain, Long customerId, DCQueueData dcQData) {
        String sourceMethod = "addToServiceNowQueue";
        try {
        	InvUtil utilObj = new InvUtil();
        	DataObject dataObject = new WritableDataObject();
        	utilObj.addAgentParamRow(dataObject, "resourceid", Long.toString(resID));
        	utilObj.addAgentParamRow(dataObject, "hwcomponentsupdated", hwComponentsUpdated.toString());
            DCQueueData serviceNowQData = new DCQueueData();
            serviceNowQData.postTime = System.currentTimeMillis();
            serviceNowQData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
            serviceNowQData.customerID = customerId;
            if (dcQData != null) {
                serviceNowQData.remoteOfficeID = dcQData.remoteOfficeID;
            }
            serviceNowQData.queueData = Long.toString(resID);
            serviceNowQData.queueDataType = 8;
            String stringXML ;
            stringXML = Do2JsonConverter.getJsonString(dataObject).toString();
            DCQueueHandler.addToQueue("servicenow-data", serviceNowQData, stringXML);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding computer details to service now processing... ", ex);
        }
    }
    
    /**
     * Updates wake-on-LAN adapter information from the scan unless WOL_SYNC_FROM_INV is set to
     * something other than "true"; an unset parameter counts as enabled.
     */
    private static void updateConnectedAdapterInfo(Long resourceID, DataObject wmiDO) {
    	String syncWolDetails = SyMUtil.getSyMParameter("WOL_SYNC_FROM_INV");
        if(syncWolDetails == null || syncWolDetails.equalsIgnoreCase("true")) {
        	WakeOnLanDataUpdator.updateConnectedAdapterInfo(resourceID, wmiDO);
        }
    }

    /**
     * Finds the computer's InvComponent ids that have rows in the given table through an inner
     * join, then deletes the InvComponent rows with those ids. Only DataAccessException is caught
     * and logged.
     */
    private static void deleteSystemDetails(String deleteTableName, long resourceID) {
        try {
            ArrayList compIds = new ArrayList();
            SelectQuery compSQ = new SelectQueryImpl(Table.getTable("InvComponent"));
            compSQ.addJoin(new Join("InvComponent", deleteTableName,
                    new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            compSQ.setCriteria(new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            compSQ.addSelectColumn(Column.getColumn("InvComponent", "COMPONENT_ID"));
            DataObject compDO = DataAccess.get(compSQ);
            Iterator ite = compDO.getRows("InvComponent");
            while (ite.hasNext()) {
                Row row = (Row) ite.next();
                compIds.add(row.get("COMPONENT_ID"));
            }
            Criteria delCri = new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), compIds.toArray(), QueryConstants.IN);
            SyMUtil.getPersistenceLite().delete(delCri);
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "Exception while deleting the existing group member details... ", ex);
        }
    }

    /**
     * Decides whether the processing log needs its column header. The file under server.home,
     * written with Windows-style separators, is read until a third line is found: the first two
     * lines raise count to 2, and a third line sets bRet. A missing file or one with fewer than
     * three lines gets the two header lines logged to InvProcessingLog.
     */
    public static void dataPopulationFileHandling() {
        String sourceMethod = "dataPopulationFileHandling";
        try {
            boolean bRet = false;

            String str = System.getProperty("server.home") + "\\logs\\invprocessinglog0.txt";
            File file = new File(str);

            if (file.exists()) {
                FileReader fr = new FileReader(file);
                LineNumberReader ln = new LineNumberReader(fr);
                int count = 0;
                while ((ln.readLine()) != null) {
                    if (count >= 2) {
                        bRet = true;
                        break;
                    }
                    count++;
                }
                // The readers are closed only on the normal path; an exception while reading skips
                // these calls and goes straight to the catch block.
                ln.close();
                fr.close();
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
                bRet = false;
            }

            if (!bRet) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "InvProcessingLog.log -> DATA ABSENT");
                String line1 = "COMPUTER               SCANTYPE               START_TIME                            END_TIME                               TIME_TAKEN";
                String line2 = "--------               --------               ----------                            --------                               ----------";
                Logger processingLog = Logger.getLogger("InvProcessingLog");
                processingLog.log(Level.INFO, line1);
                processingLog.log(Level.INFO, line2);
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in dataPopulationFileHandling", ex);
        }
    }

    /**
     * Appends gaplen spaces to the string; zero or a negative gap appends nothing.
     */
    private static String fillgaps(String strVal, int gaplen) {
        for (int i = 0; i < gaplen; i++) {
            strVal = strVal + " ";
        }
        return strVal;
    }

    /**
     * Formats one processing-log line as columns separated by "|||" and space padding: computer
     * name and scan type pad to 10 characters plus 7, start and end times to 30 plus 7. Example:
     * "PC1" gets (10 - 3) + 7 = 14 spaces after "PC1|||". Values of 17 characters or more in the
     * first two columns, or 37 or more for the times, get no padding, so later columns shift
     * right.
     */
    public static void dataPopulationEntries(String computerName, String scanType, String startTime, String endTime, String timeTaken) {
        int len2 = 30;
        int len1 = 10;
        int gaplen = 7;
        String printstr = computerName + "|||";
        printstr = fillgaps(printstr, (len1 - computerName.length()) + gaplen);

        printstr = printstr + scanType + "|||";
        printstr = fillgaps(printstr, (len1 - scanType.length()) + gaplen);

        printstr = printstr + startTime + "|||";
        printstr = fillgaps(printstr, (len2 - startTime.length()) + gaplen);

        printstr = printstr + endTime + "|||";
        printstr = fillgaps(printstr, (len2 - endTime.length()) + gaplen);

        printstr = printstr + timeTaken + "|||";

        Logger processinglog = Logger.getLogger("InvProcessingLog");
        processinglog.log(Level.INFO, printstr);
    }
    
    /**
     * Keeps the InvComputerExtn row in step with the scan's model number, product number and Mac
     * SIP flag. Missing or "-" values become "--". An existing row is written only when a value
     * changed; a new row is added only when at least one value is known. Only DataAccessException
     * is caught, so this step logs that failure without rolling back the population.
     */
    public static void populateComputerExtnData(String strComputer, Long resID, DataObject wmidataDO, Long custID){
    	String sourceMethod = "populateComputerExtnData";
    	int index = 1;
    	String productNumber = "--";
    	String modelNumber = "--";
    	try{
    	String manufacturer = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.COMPUTER,wmidataDO,InvObject.COMPUTER_MANUFACTURER,index,0);
    	// The manufacturer is lowercased, and a missing one becomes empty, so the substring checks
    	// below match "HP" or "Hewlett-Packard" in any case.
    	manufacturer = manufacturer == null ? "" : manufacturer.toLowerCase();
    	modelNumber = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.COMPUTER,wmidataDO,InvObject.MODEL_NUMBER,index,0);
    	if(modelNumber==null || modelNumber.equalsIgnoreCase("-")){
    		modelNumber = "--";
    	}
    	// The product number is read only for HP or Hewlett manufacturers; for others it stays
    	// "--".
    	if (manufacturer.contains("hp") || manufacturer.contains("hewlett")) {
			productNumber = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.COMPUTER, wmidataDO, InvObject.HP_PRODUCT_NUMBER, index, 0);
			if(productNumber==null || productNumber.equalsIgnoreCase("-")){
				productNumber = "--";
			}
		}
		String macSIPEnabled = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.COMPUTER, wmidataDO, InvObject.MAC_SIP_ENABLED, index, 0);
		Column col = Column.getColumn("InvComputerExtn", "COMPUTER_ID");
		Criteria criteria = new Criteria(col, resID, QueryConstants.EQUAL);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerExtn"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(criteria);
		DataObject dobj = DataAccess.get(query);
		SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> DataObject for RESOURCE_ID {0} in DB : {1}", new Object[]{resID,dobj});
		if ((dobj != null) && !dobj.isEmpty()) {
			Object oldPN = null;
			Row tempRow = dobj.getFirstRow("InvComputerExtn");
			if(tempRow!=null){
				boolean isModified = false;
				Object pnUpdateType = tempRow.get("PRODUCT_NUMBER_UPDATE_TYPE");
				// The stored product number is replaced only when PRODUCT_NUMBER_UPDATE_TYPE is
				// "0"; rows with any other update type keep their product number regardless of the
				// scan.
				if(pnUpdateType!=null && pnUpdateType.toString().equals("0")){
					oldPN = tempRow.get("PRODUCT_NUMBER");
					if(oldPN==null && productNumber!=null){
						tempRow.set("PRODUCT_NUMBER",productNumber);
						isModified = true;
					}
					else if(oldPN!=null && productNumber!=null && !oldPN.toString().equals(productNumber)){
						tempRow.set("PRODUCT_NUMBER",productNumber);
						isModified = true;
					}
				}
				String oldMN = (String)tempRow.get("MODEL_NUMBER");
				// The model number is always synced to the scan's value, including a change to
				// "--" when the scan no longer reports one.
				if(oldMN==null || !oldMN.equals(modelNumber)){
					tempRow.set("MODEL_NUMBER",modelNumber);
					isModified = true;
				}
				String oldMacSIPEnabled = (String)tempRow.get("MAC_SIP_ENABLED");
				// The SIP flag is updated only when the scan reports one, so a scan without it
				// leaves the stored value as it was.
				if(macSIPEnabled!=null && (oldMacSIPEnabled==null || !oldMacSIPEnabled.equals(macSIPEnabled))){
					tempRow.set("MAC_SIP_ENABLED",macSIPEnabled);
					isModified = true;
                }
				
				if(isModified){
					dobj.updateRow(tempRow);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (updated) with InvComputerExtn row : "+dobj);
					DataAccess.update(dobj);
				}
			}   
		}
		else {                
			if (dobj == null) {
				dobj = DataAccess.constructDataObject();
			}
			// Example: with model "--", product "--" and no SIP flag, nothing is inserted; any one
			// known value causes the row to be added.
			if (!modelNumber.equalsIgnoreCase("--") || !productNumber.equalsIgnoreCase("--") || macSIPEnabled != null) {
				Row row = new Row("InvComputerExtn");
				row.set("COMPUTER_ID", resID);
				row.set("PRODUCT_NUMBER", productNumber);
				// New rows start with zero shipping and expiry dates, zero update types and
				// warranty status 2.
				row.set("PRODUCT_NUMBER_UPDATE_TYPE", Integer.valueOf(0));
				row.set("SHIPPING_DATE", Integer.valueOf(0));
				row.set("SHIPPING_DATE_UPDATE_TYPE", Integer.valueOf(0));
				row.set("WARRANTY_EXPIRY_DATE", Integer.valueOf(0));
				row.set("EXPIRY_DATE_UPDATE_TYPE", Integer.valueOf(0));
				row.set("WARRANTY_STATUS", Integer.valueOf(2));
				row.set("MODEL_NUMBER", modelNumber);
				if (macSIPEnabled != null) {
					row.set("MAC_SIP_ENABLED", macSIPEnabled);
				}
				dobj.addRow(row);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (added) with InvComputerExtn row : {0}", new Object[]{dobj});
				DataAccess.add(dobj);
			}
		}
    	}catch(DataAccessException e){
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting the product number for hp... ", e);
    	}
	}
	/**
	 * Rebuilds the computer's BitLocker status rows from the scan. The stored rows are read first
	 * and then all deleted, so earlier values can still be consulted while new rows are built. A
	 * drive whose recovery key status is now UNKNOWN keeps its earlier AVAILABLE status and the
	 * time it was recorded. Drives with UNKNOWN status are passed on so their stored recovery keys
	 * survive.
	 */
	public static void populateBitlockerStatus(Long resID, DataObject wmidataDO) throws DataAccessException {
		List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID);
		Criteria cri = new Criteria(Column.getColumn("InvBitlockerStatus", "COMPUTER_ID"), resID,QueryConstants.EQUAL);
        	DataObject dbDObj = DataAccess.get("InvBitlockerStatus",cri);
		DataAccess.delete(new Criteria(Column.getColumn("InvBitlockerStatus", "COMPUTER_ID"), resID, QueryConstants.EQUAL));
		ArrayList<String> excludeDriveList = new ArrayList<String>();
		DataObject dObj = DataAccess.constructDataObject();
		
		
		for(int i=0 ; i<indexList.size() ; i++){
			String logicalDrive = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.LOGICAL_DRIVE_PROPERTY, indexList.get(i), 0);
			String encryptionMethod = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ENCRYPTION_METHOD_PROPERTY, indexList.get(i), 0);
			String encryptionStatus = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ENCRYPTION_STATUS_PROPERTY, indexList.get(i), 0);
			String protectionStatus = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.BITLOCKER_PROTECTION_STATUS_PROPERTY, indexList.get(i), 0);
			String lockStatus = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.LOCK_STATUS_PROPERTY, indexList.get(i), 0);
			String volumeType = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.VOLUME_TYPE_PROPERTY, indexList.get(i), 0);
			String recoveryKeyStatus = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.RECOVERY_KEY_STATUS_PROPERTY, indexList.get(i), 0);
			Long lastUpdatedTime = System.currentTimeMillis();
            Row bitlockerStatusRow = null;
            
			// Example: drive C: scanned with UNKNOWN after an earlier AVAILABLE row keeps
			// AVAILABLE with the earlier LAST_UPDATED_TIME; without an earlier row it is stored as
			// UNKNOWN with the current time.
			if(recoveryKeyStatus.equalsIgnoreCase("UNKNOWN")){
				excludeDriveList.add(logicalDrive);
                Criteria driveCri = new Criteria(Column.getColumn("InvBitlockerStatus", "LOGICAL_DRIVE"),logicalDrive,QueryConstants.EQUAL);
				if((dbDObj != null) & (!dbDObj.isEmpty())){
                    bitlockerStatusRow = dbDObj.getRow("InvBitlockerStatus",driveCri);
                    if(bitlockerStatusRow != null){
                        String prevRecoveryKeyStatus = (String) bitlockerStatusRow.get("RECOVERY_KEY_STATUS");
                        Long previousUpdatedTime = (Long) bitlockerStatusRow.get("LAST_UPDATED_TIME");
                        if(prevRecoveryKeyStatus.equalsIgnoreCase("AVAILABLE")){ // If the previous recovery key status was available
                            recoveryKeyStatus = prevRecoveryKeyStatus; //update the previous status
                            lastUpdatedTime = previousUpdatedTime; //update the previous updated time as last updated time
                        }
                    }
                }
			}
            // A new row is built for every drive in the scan whether or not an old row was found,
            // since all old rows were deleted above.
            bitlockerStatusRow = new Row("InvBitlockerStatus");
            bitlockerStatusRow.set("COMPUTER_ID", resID);
            bitlockerStatusRow.set("LOGICAL_DRIVE", logicalDrive);
			bitlockerStatusRow.set("ENCRYPTION_METHOD", encryptionMethod);
			bitlockerStatusRow.set("ENCRYPTION_STATUS", encryptionStatus);
			bitlockerStatusRow.set("PROTECTION_STATUS", protectionStatus);
			bitlockerStatusRow.set("LOCK_STATUS", lockStatus);
			bitlockerStatusRow.set("VOLUME_TYPE", volumeType);
            bitlockerStatusRow.set("RECOVERY_KEY_STATUS", recoveryKeyStatus);
            bitlockerStatusRow.set("LAST_UPDATED_TIME",lastUpdatedTime );
			dObj.addRow(bitlockerStatusRow);
		}
		DataAccess.add(dObj);
		populateBitlockerRecoveyKey(excludeDriveList, resID, wmidataDO);
	}
	/**
	 * Deletes the computer's recovery key rows except those for the excluded drives, whose keys
	 * could not be read in this scan, then adds one row for each recovery key instance in the
	 * scan.
	 */
	public static void populateBitlockerRecoveyKey(ArrayList<String> excludeDriveList, Long resID,DataObject wmidataDO) throws DataAccessException{
		List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID);
		Criteria crit = new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"),excludeDriveList.toArray(),QueryConstants.NOT_IN));
		DataAccess.delete(crit);
		DataObject dObj = DataAccess.constructDataObject();
		
		for(int i=0 ; i<indexList.size() ; i++){
			String logicalDisk = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID, wmidataDO, InvSecurityConstants.DRIVE_NAME_PROPERTY, indexList.get(i), 0);
			String recoveryId = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID, wmidataDO, InvSecurityConstants.RECOVERY_ID_PROPERTY, indexList.get(i), 0);
			String recoveryKey = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID, wmidataDO, InvSecurityConstants.RECOVERY_KEY_PROPERTY, indexList.get(i), 0);
			
			Row bitlockerRecoveryKeyRow = new Row("InvBitlockerRecoveryKey");
			bitlockerRecoveryKeyRow.set("COMPUTER_ID", resID);
			bitlockerRecoveryKeyRow.set("LOGICAL_DRIVE", logicalDisk);
			bitlockerRecoveryKeyRow.set("RECOVERY_ID", recoveryId);
			bitlockerRecoveryKeyRow.set("RECOVERY_KEY", recoveryKey);
			dObj.addRow(bitlockerRecoveryKeyRow);
		}
		DataAccess.add(dObj);
	}
	/**
	 * Replaces the computer's antivirus rows with one row per antivirus instance in the scan;
	 * protection and license values pass through InvWMIDataHandler.getPropertyValue while the
	 * other properties are stored as read.
	 */
	public static void populateAntivirusStatus(Long resID, DataObject wmidataDO) throws DataAccessException {
		List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID);
		DataAccess.delete(new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), resID,QueryConstants.EQUAL));
		DataObject dObj = DataAccess.constructDataObject();
		
		for(int i=0 ; i<indexList.size() ; i++){
			String antivirusName = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_NAME_PROPERTY, indexList.get(i), 0);
			String installedLocation = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_INSTALLED_PATH_PROPERTY, indexList.get(i), 0);
			String accessTime = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_LAST_ACCESS_TIME_PROPERTY, indexList.get(i), 0);
			String manufacturer = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_MANUFACTURER_PROPERTY, indexList.get(i), 0);
			String version = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_VERSION_PROPERTY, indexList.get(i), 0);
			String protectionStatus = InvWMIDataHandler.getPropertyValue(InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_PROTECTION_STATUS_PROPERTY, indexList.get(i), 0));
			String licenseStatus = InvWMIDataHandler.getPropertyValue(InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.ANTIVIRUS_LICENSE_STATUS_PROPERTY, indexList.get(i), 0));
			
			Row antivirusStatusRow = new Row("InvAntivirusStatus");
			antivirusStatusRow.set("COMPUTER_ID", resID);
			antivirusStatusRow.set("ANTIVIRUS_NAME", antivirusName);
			antivirusStatusRow.set("VERSION", version);
			antivirusStatusRow.set("MANUFACTURER", manufacturer);
			antivirusStatusRow.set("LICENSE_STATUS", licenseStatus);
			antivirusStatusRow.set("PROTECTION_STATUS", protectionStatus);
			antivirusStatusRow.set("INSTALLATION_PATH", installedLocation);
			antivirusStatusRow.set("LAST_ACCESS_TIME", accessTime);
			dObj.addRow(antivirusStatusRow);
		}
		DataAccess.add(dObj);
	}
	/**
	 * Replaces the computer's Windows firewall rows with one row per instance in the scan; the
	 * three profile statuses pass through InvWMIDataHandler.getPropertyValue.
	 */
	public static void populateWindowsFirewallStatus(Long resID, DataObject wmidataDO) throws DataAccessException {
		List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID);
		DataAccess.delete(new Criteria(Column.getColumn("InvWindowsFirewallStatus", "COMPUTER_ID"), resID,QueryConstants.EQUAL));
		DataObject dObj = DataAccess.constructDataObject();
		
		for(int i=0 ; i<indexList.size() ; i++){
			String standardProfStatus = InvWMIDataHandler.getPropertyValue(InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.STANDARD_PROFILE_STATUS_PROPERTY, indexList.get(i), 0));
			String domainProfStatus = InvWMIDataHandler.getPropertyValue(InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.DOMAIN_PROFILE_STATUS_PROPERTY, indexList.get(i), 0));
			String publicProfStatus = InvWMIDataHandler.getPropertyValue(InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.PUBLIC_PROFILE_STATUS_PROPERTY, indexList.get(i), 0));
			String isExternalFirewallEnabled =  InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.EXTERNAL_FIREWALL_ENABLED_PROPERTY, indexList.get(i), 0);
			String externalFirewallName = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.EXTERNAL_FIREWALL_NAME_PROPERTY, indexList.get(i), 0);
		
			Row windowsFirewallStatusRow = new Row("InvWindowsFirewallStatus");
			windowsFirewallStatusRow.set("COMPUTER_ID", resID);
			windowsFirewallStatusRow.set("STANDARD_PROFILE_STATUS", standardProfStatus);
			windowsFirewallStatusRow.set("DOMAIN_PROFILE_STATUS", domainProfStatus);
			windowsFirewallStatusRow.set("PUBLIC_PROFILE_STATUS", publicProfStatus);
			// Boolean.parseBoolean gives true only for "true" in any case, so a missing or other
			// value stores false.
			windowsFirewallStatusRow.set("IS_EXTERNAL_FIREWALL_ENABLED",Boolean.parseBoolean(isExternalFirewallEnabled));
			windowsFirewallStatusRow.set("EXTERNAL_FIREWALL_NAME",externalFirewallName);
			dObj.addRow(windowsFirewallStatusRow);
		}
		DataAccess.add(dObj);
	}
	/**
	 * Replaces the computer's other firewall rows with one row per firewall instance in the scan,
	 * storing all properties as read.
	 */
	public static void populateFirewallStatus(Long resID, DataObject wmidataDO) throws DataAccessException {
		List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.FIREWALL_STATUS_CLASS_ID);
		DataAccess.delete(new Criteria(Column.getColumn("InvFirewallStatus", "COMPUTER_ID"), resID,QueryConstants.EQUAL));
		DataObject dObj = DataAccess.constructDataObject();
		
		for(int i=0 ; i<indexList.size() ; i++){
			String firewallName = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_NAME_PROPERTY, indexList.get(i), 0);
			String installedLocation = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_INSTALLED_PATH_PROPERTY, indexList.get(i), 0);
			String accessTime = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_LAST_ACCESS_TIME_PROPERTY, indexList.get(i), 0);
			String manufacturer = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_MANUFACTURER_PROPERTY, indexList.get(i), 0);
			String version = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_VERSION_PROPERTY, indexList.get(i), 0);
			String protectionStatus = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.FIREWALL_PROTECTION_STATUS_PROPERTY, indexList.get(i), 0);
			
			Row invFirewallStatusRow = new Row("InvFirewallStatus");
			invFirewallStatusRow.set("COMPUTER_ID", resID);
			invFirewallStatusRow.set("FIREWALL_NAME", firewallName);
			invFirewallStatusRow.set("VERSION", version);
			invFirewallStatusRow.set("MANUFACTURER", manufacturer);
			invFirewallStatusRow.set("PROTECTION_STATUS", protectionStatus);
			invFirewallStatusRow.set("INSTALLATION_PATH", installedLocation);
			invFirewallStatusRow.set("LAST_ACCESS_TIME", accessTime);
			dObj.addRow(invFirewallStatusRow);
		}
		DataAccess.add(dObj);
	}
	
	/**
	 * Returns the first login id of the Common_Write role followed by every LOGIN_ID mapped to the
	 * resource in UserResourceMapping; the same id can appear twice. If the role has no logins,
	 * get(0) throws, the error is logged, and an empty list is returned because nothing was added
	 * yet.
	 */
	public static ArrayList<Long> getTechniciansForComputer(Long resourceID, Long customerID) {
		String sourceMethod = "getTechniciansForComputer";
		ArrayList<Long> technicians = new ArrayList<Long>();
		try {
			technicians.add((Long) InvDBUtil.getLoginIDsForAAARoleName("Common_Write").get(0));
			Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "criteria : "+criteria);
			DataObject dataObject = DataAccess.get("UserResourceMapping", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("UserResourceMapping");
				while(iterator.hasNext()) {
					technicians.add((Long) iterator.next().get("LOGIN_ID"));
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException : ", e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
		}
        SyMLogger.debug(logger, sourceClass, sourceMethod, "technicians : "+technicians);
		return technicians;
	}



	/**
	 * Sets the SDP queue type from the computer's OS type: OS type 3 gives 171 and any other value
	 * gives 172.
	 */
	public void setQueueDataTypeForSDP(Long resourceID, DCQueueData qdata) {
	     
   	  int osType = InvDBUtil.getInstance().getOSType(resourceID);
   	 
	  if(osType == 3) {
		  qdata.queueDataType = 171;
	  } else {
		  qdata.queueDataType = 172;
	  }
	 
	  logger.log(Level.INFO,"setQueueDataTypeForSDP : OSType for "+resourceID+" = "+osType);
	   
    }
}
