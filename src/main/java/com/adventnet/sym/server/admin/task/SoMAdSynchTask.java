/*
 * Reconciles computers in the selected Active Directory domains and OUs with the managed-computer
 * tables, applies the inactive-computer policy and mails the results. executeTask runs the rest in
 * a fixed order: fill missing OU DNs, resolve the customer, remove or flag computers whose agents
 * stopped contacting, store each domain's validation code in FAILURE_COUNT, record AD deletions
 * and additions, stamp sync times, reconcile with ManagedComputer, then mail and auto-add or
 * auto-remove. MSP setups run only the policy step. On a complete sync every computer seen is
 * stamped with the start time currentTime, so checkAndDeleteOldEntries treats older stamps as
 * unseen.
 */
package com.adventnet.sym.server.admin.task;

import au.com.bytecode.opencsv.CSVWriter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled task that discovers the newly added and deleted computers from the managed domain/OU
 *
 */
public class SoMAdSynchTask implements SchedulerExecutionInterface {

    Logger out = SyMLogger.getSoMLogger();
    private String className = SoMAdSynchTask.class.getName();
    /**
     * FAILURE_COUNT of 0 marks a domain whose credentials validated; several methods below filter
     * on the literal 0 with the same meaning, so the two must stay equal.
     */
    private static final int SUCCESS = 0;
    private static final int INVALID_USNM_PWD = 60010;
    private static final int INVALID_DOMAIN_CONTROLLER = 60011;
    private static final int INVALID_AD_DOMIAN = 60012;
    /**
     * Set from the UPDATE_TYPE task property; true means a complete sync, which resets the AD
     * fetch cut-off to 0, refreshes STATUS_UPDATED_TIME in checkComputerAlreadyExist and enables
     * checkAndDeleteOldEntries.
     */
    private Boolean isComplete = Boolean.FALSE;
    /**
     * Taken once when the task object is created and used as this run's marker: computers stamped
     * with it count as seen, and checkAndDeleteOldEntries selects only stamps strictly older than
     * it.
     */
    private Long currentTime = SyMUtil.getCurrentTime();
    /**
     * Static, so it is shared by every instance of the task and serializes the ManagedComputer
     * update in checkComputerAlreadyExist across concurrent runs.
     */
    private static final Integer MANAGED_COMPUTER_TABLE_LOCK = new Integer(1);

    @Override
    public void executeTask(Properties taskProps) {
        // The in-progress flag is raised before any work and set back to "false" only near the end
        // of the non-MSP branch, after the sync tables have been updated.
        SyMUtil.updateSyMParameter("som_ad_sync_inprogress", "true");
        // UPDATE_TYPE arrives as a string; Boolean.valueOf gives true only for "true" in any case,
        // so a missing property or any other value leaves an incremental sync.
        if (taskProps.get("UPDATE_TYPE") != null) {
            this.isComplete = Boolean.valueOf((String) taskProps.get("UPDATE_TYPE"));
        }
        try {
            // Missing OU distinguished names are resolved before any AD query; a failure here is
            // only logged so the sync still proceeds.
            updateDNforOU();
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception while getting DN Name", ex);
        }
        String methodName = "executeTask";
        Long syncStartTime = System.currentTimeMillis();
        out.logp(Level.INFO, className, methodName, " Start of SOM AD SYnc Task at " + SyMUtil.getDate(syncStartTime));
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        DataObject adAddDO = null;
        DataObject adDelDO = null;
        List alertDs = new ArrayList();
        List delDs = new ArrayList();
        // The default customer is kept unless the MSP path below finds a TaskToCustomerRel row for
        // this scheduler task; a failed lookup is logged and the default stays.
        Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        if (isMSP) {
            if (taskProps.get("schedulerClassID") != null) {
                Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID")).longValue();
                try {
                    TaskUtil taskUtil = TaskUtil.getInstance();
                    DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
                    if (taskDetailsDO.containsTable("TaskToCustomerRel")) {
                        Row TaskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                        if (TaskToCustRelRow != null) {
                            customerID = (Long) TaskToCustRelRow.get("CUSTOMER_ID");
                        }
                    }
                }catch (Exception e) {
                    SyMLogger.error(this.out, this.className, methodName, "Exception while getting the customer id from the SoM clean up policy task", e);
                    SyMLogger.warning(this.out, this.className, methodName, "Since exception while getting customer id returning the function without");
                } 

            }
        }
        SyMLogger.info(out, className, methodName, " The SoM Policy Details for customer ID " + customerID + " :- ");
        try {
            // Policy step, run for MSP and non-MSP alike. Without a SoMPolicyCustRel row for the
            // customer both delDs and alertDs stay empty, so no inactive-computer mail follows.
            Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", customerID);

            if (relRow != null) {
                Long policyId = (Long) relRow.get("SOM_POLICY_ID");
                Row polRow = DBUtil.getRowFromDB("SoMPolicyDetails", "SOM_POLICY_ID", policyId);
                Boolean isDeleteEnabled = (Boolean) polRow.get("DELETE_INACTIVE_COMP");
                SyMLogger.info(out, className, methodName, "Delete InActive Computers " + isDeleteEnabled);
                if (isDeleteEnabled) {
                    Long deleteInt = (Long) polRow.get("DELETE_INTERVAL");
                    SyMLogger.info(out, className, methodName, "Delete Time interval " + deleteInt);
                    // deleteCompFromSom removes the stale computers right away and returns their
                    // details, which sendMail later reports as deleted.
                    delDs = deleteCompFromSom(customerID, deleteInt);
                    SyMLogger.info(out, className, methodName, "List of computers to be deleted " + delDs);
                }
                Boolean isNotificationEnabled = (Boolean) polRow.get("ALERT_INACTIVE_COMP");
                SyMLogger.info(out, className, methodName, "Alert inactive computers " + isNotificationEnabled);
                if (isNotificationEnabled) {
                    Long alertInt = (Long) polRow.get("ALERT_INTERVAL");
                    SyMLogger.info(out, className, methodName, "Alert Interval " + alertInt);
                    // compNotInContact only reads; its list feeds the inactive-computer
                    // notification in sendMail.
                    alertDs = compNotInContact(customerID, alertInt);
                    SyMLogger.info(out, className, methodName, "Computers not in contact " + alertDs);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while getting the mail content for som policy and ad sync task", e);
        }

        // Everything below talks to AD and runs only when the setup is not MSP.
        if (!isMSP) {
            DCEventLogUtil.getInstance();

            List syncDetailsList = new ArrayList();
            try {
                Criteria cCust = new Criteria(new Column("SoMAdSyncDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                DataObject DO = SyMUtil.getPersistence().get("SoMAdSyncDetails", cCust);
                if (DO != null && !DO.isEmpty()) {
                    syncDetailsList = DBUtil.getListfromDataObject(DO, "SoMAdSyncDetails");
                    SyMLogger.debug(out, className, methodName, "Sync Details List " + syncDetailsList.toString());
                }

            } catch (Exception e) {
                SyMLogger.error(out, className, methodName, "Execption while retriving values from DB", e);
            }
            java.util.Properties prop = new java.util.Properties();
            Long lastSync = 0L;

            // Only the first SoMAdSyncDetails row of the customer is used, and its string flags
            // control the rest of this branch. With no row, prop stays empty, every flag reads
            // false and lastSync stays 0.
            if (syncDetailsList.isEmpty()) {
                SyMLogger.info(out, className, methodName, " SoM AD sync has not been configured so returning");
            } else {
                SyMLogger.info(out, className, methodName, " SoM AD Sync Configured so sync with selected OU or Domain");
                prop = (Properties) syncDetailsList.get(0);
                Long dbSyncTime = Long.parseLong((String) prop.get("LAST_SYNC_TIME"));
                if (dbSyncTime != 0l) {
                    // Worked example: stored LAST_SYNC_TIME T gives lastSync = T - 86,400,000 ms,
                    // so AD changes from the day before the previous run are fetched again as an
                    // overlap. A stored 0 means never synced and keeps lastSync at 0.
                    lastSync = dbSyncTime - (24 * 60 * 60 * 1000l);//1 Days ago time
                    SyMLogger.info(out, className, methodName, "Common Last Sync Time" + SyMUtil.getDate(lastSync));
                }
            }
            //Check Whether this is complete update
            String fullSync = SoMUtil.getInstance().getSoMParameter("SOM_POLICY_SCHEDULE_SYNC_STATUS");//Scheduler status value 1 forces a full sync
            // A complete sync, or SOM_POLICY_SCHEDULE_SYNC_STATUS equal to "1", forces lastSync to
            // 0 so the AD queries get no lower bound. This also picks the mail path further down:
            // with lastSync 0 only the failed-OU alert is sent.
            if (isComplete || (fullSync != null && fullSync.equals("1"))) {
                SyMLogger.info(out, className, methodName, "--------Syncing ALL--------");
                if (fullSync != null) {
                    SyMLogger.info(out, className, methodName, "Scheduler Synch always does a Sync all Synch ");
                }
                lastSync = 0L;
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_last_sync_complete_info");
            } else {
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_last_sync_info", SyMUtil.getDate(lastSync));
            }
            // Validation has to precede discovery: discoverAddedComp queries only OUs whose
            // FAILURE_COUNT is SUCCESS, and updateLastSyncTime advances only those OUs.
            validateDomainDetails();
            // Flags are stored as strings; a null or anything other than "true" reads as false.
            Boolean deleteEnable = Boolean.valueOf((String) prop.get("DELETE_ENABLED"));
            if (deleteEnable) {
                SyMLogger.info(out, className, methodName, "Discovering deleted computer from AD and populating in DB");
                // Deletions are recorded before additions; addorUpdateSomAdCompDeleted also
                // removes SomAdCompAdded rows carrying the deleted GUIDs.
                discoverDeletedComp(lastSync);
            }
            Boolean addEnable = Boolean.valueOf((String) prop.get("ADD_ENABLED"));
            SyMLogger.info(out, className, methodName, " Discovering computer added to AD is enabled " + addEnable);
            if (addEnable) {
                discoverAddedComp(lastSync);
            }
            // Stamped after both discoveries so the next run starts from here, less the one-day
            // overlap.
            updateLastSyncTime(); //after getting the ad added and deleted computers

            // cleanUpDeletedValue stamps managed computers that match AD-added rows with
            // currentTime; that has to happen before checkAndDeleteOldEntries compares stamps.
            cleanUpDeletedValue();
            // Only a complete sync has stamped every computer seen in AD with currentTime, so only
            // then can an older stamp be taken as a computer AD no longer lists.
            if (isComplete && deleteEnable) {
                try {
                    checkAndDeleteOldEntries();
                } catch (Exception ex) {
                    SyMLogger.error(out, className, methodName, "Exception while checkAndDeleteOldEntries ", ex);
                }
            }
            SyMUtil.updateSyMParameter("som_ad_sync_inprogress", "false");
            if (lastSync != 0l) {
                // Adds back the day removed earlier: stored time T gives lastSync T again, and the
                // mail queries pick rows with ADDED_TIME or DELETED_TIME after T, which covers
                // rows written in this run.
                lastSync += (24 * 60 * 60 * 1000);//1 Days ahead time
                if (addEnable) {
                    adAddDO = getAdAddDO(lastSync);
                }
                if (deleteEnable) {
                    adDelDO = getAdDelDO(lastSync);
                }
                sendMail(adAddDO, adDelDO, delDs, alertDs);
            } else {
                try {
                    // First or complete sync: no per-computer mails are sent, only OUs whose
                    // validation failed are reported.
                    sendSoMSyncAlert(customerID);
                } catch (Exception ex) {
                    SyMLogger.info(out, className, methodName, "Exception in sending som sync alert for customer ID " + customerID);
                }
                SyMLogger.info(out, className, methodName, "Synching for the first time ");
            }
            Boolean autoAdd = Boolean.valueOf((String) prop.get("AUTOMATIC_AD_COMP_ADD"));
            String mstCreated = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");

            // Auto-add proceeds unless the agent MST parameter is explicitly "false"; a missing
            // parameter is treated like success.
            if (autoAdd && (mstCreated == null || !mstCreated.equalsIgnoreCase("false"))) {
                SyMLogger.info(out, className, methodName, "Install Agent is enabled, Automatically adding AD added computers to Managed computers Table.. ");
                // On a first or complete sync lastSync is 0 here, so every non-excluded
                // SomAdCompAdded row with a positive ADDED_TIME is a candidate.
                addDetectedComputerAuto(customerID, lastSync);
            } else {
                if (autoAdd) {
                    SyMLogger.info(out, className, methodName, "MSI Creation status " + mstCreated);
                } else {
                    SyMLogger.info(out, className, methodName, "Install Agent and Notify Me is disabled");
                }
            }
            Boolean autoDel = Boolean.valueOf((String) prop.get("AUTOMATIC_AD_COMP_DEL"));
            if (autoDel) {
                try {
                    // Uses the same lastSync as the mail step, so with lastSync 0 every recorded
                    // AD-deleted computer is taken. The IDs go first to removeComputers, then to
                    // ResourceDataPopulator.deleteComputer.
                    DataObject resDO = getAdDelDO(lastSync);
                    List resList = new ArrayList();
                    Iterator item = resDO.getRows("SomAdCompDeleted");
                    while (item.hasNext()) {
                        Row resRow = (Row) item.next();
                        resList.add((Long) resRow.get("RESOURCE_ID"));
                    }
                    Object resourceIDs[] = resList.toArray();
                    if (!resList.isEmpty()) {
                        AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_remove_som_comp_log", resList.size());
                    }
                    SoMUtil.getInstance().removeComputers(resourceIDs, null);
                    ResourceDataPopulator.deleteComputer(resourceIDs);
                } catch (Exception e) {
                    SyMLogger.error(out, className, methodName, " Exception while auto deletion of AD deleted computer", e);
                }
            }
        }
        SyMLogger.info(out, className, methodName, " End of SOM AD SYnc Task");
    }

    /**
     * Returns one Properties per SoMADSelectedOu row matching c, where a null criteria selects all
     * rows. No rows or any exception give an empty list. Callers cast the values to String and
     * parse FAILURE_COUNT and OU_LAST_SYNC_TIME.
     */
    private List getSoMADSyncDoaminDetails(Criteria c) {
        String methodName = "getSoMADSyncDoaminDetails";
        SyMLogger.debug(out, className, methodName, "Start of getSoMADSyncDoaminDetails method");
        java.util.List addomianList = new ArrayList();
        try {
            DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", c);
            if (DO != null && !DO.isEmpty()) {
                addomianList = DBUtil.getListfromDataObject(DO, "SoMADSelectedOu");
            }
        } catch (Exception ex) {
            SyMLogger.error(out, className, methodName, "Exception while getting som ad domain details ", ex);
        }
        SyMLogger.debug(out, className, methodName, "End of getSoMADSyncDoaminDetails method with domain list of size " + addomianList.size());
        return addomianList;
    }

    /**
     * Builds the attribute list passed to getModifiedADDetails: the general computer attributes
     * plus the five that addOrUpdateADSomCompAdded reads by name. If the general list cannot be
     * fetched, only these five are requested.
     */
    private List getSomAdSyncAttribute() {
        List attributeList = new ArrayList();
        try {
            attributeList = ApiFactoryProvider.getADAccessAPI().getGeneralComputerAttrList();
        } catch (Exception ex) {
            SyMLogger.error(out, className, "getSomAdSyncAttribute", "Exception while getting General computer attributes", ex);
        }
        attributeList.add("name");
        attributeList.add("distinguishedName");
        attributeList.add("objectGUID");
        attributeList.add("dNSHostName");
        attributeList.add("createTimeStamp");
        return attributeList;
    }

    /**
     * For each distinct domain among the selected OUs, checks the stored credentials against AD
     * and writes the returned code into FAILURE_COUNT of every OU row of that domain, so 0 marks a
     * usable domain for the later steps. If validation throws, errorcode keeps SUCCESS and 0 is
     * written.
     */
    private void validateDomainDetails() {
        String methodName = "validateDomainDetails";
        java.util.List adDomainList = new ArrayList();
        try {
            adDomainList = DBUtil.getDistinctColumnValue("SoMADSelectedOu", "DOMAIN_NAME", (Criteria) null);
            if (adDomainList != null && !adDomainList.isEmpty()) {
                Iterator item = adDomainList.iterator();
                while (item.hasNext()) {
                    String domainName = (String) item.next();
                    int errorcode = SUCCESS;
                    // Connection details are read per domain from SoMHandler and passed unchanged
                    // to the validation call.
                    Properties domainProp = SoMHandler.getInstance().getDomainInfo(domainName);
                    String adDomainName = (String) domainProp.get("AD_DOMAIN_NAME");
                    String dcName = (String) domainProp.get("DC_NAME");
                    String userName = (String) domainProp.get("USER_NAME");
                    String password = (String) domainProp.get("PASSWORD");
                    Boolean isSSL = (Boolean) domainProp.get("USE_SSL");
                    Integer portNo = (Integer) domainProp.get("PORT_NO");
                    try {
                        errorcode = ADAccessProvider.getInstance().validatePasswordWithErrorCode(domainName, adDomainName, dcName, userName, password, isSSL, portNo);
                        out.logp(Level.INFO, className, methodName, domainName + " Domain Validation Error code returned from Native " + errorcode);
                    } catch (SyMException e) {
                        out.logp(Level.SEVERE, className, methodName, "Exception while validating domain " + domainName, e);
                    }

                    UpdateQuery uquery = new UpdateQueryImpl("SoMADSelectedOu");
                    Criteria cDomian = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
                    uquery.setCriteria(cDomian);
                    uquery.setUpdateColumn("FAILURE_COUNT", errorcode);
                    SyMUtil.getPersistence().update(uquery);
                }
            }
        } catch (Exception e) {
            out.logp(Level.SEVERE, className, methodName, "Exception while getting distinct domain", e);
        }
        out.logp(Level.INFO, className, methodName, " End of validateDomainDetials");
    }

    /**
     * Fetches computers created or changed in each selected OU since a per-OU cut-off and records
     * them in SomAdCompAdded, then deletes rows of computers AD reports as inactive. OUs with a
     * non-zero FAILURE_COUNT are skipped, and an exception in one OU is logged without stopping
     * the others.
     */
    private void discoverAddedComp(Long lastSyncTime) {
        String methodName = "discoverAddedComp";
        SyMLogger.debug(out, className, methodName, "Start of discoverAddedComp method");
        List domainList = getSoMADSyncDoaminDetails((Criteria) null);
        List attributeList = getSomAdSyncAttribute();
        Set<String> allDomains = new HashSet<String>();
        Iterator i = domainList.iterator();
        while (i.hasNext()) {
            Properties prop = (Properties) i.next();
            String domainName = (String) prop.get("DOMAIN_NAME");
            String guid = (String) prop.get("GUID");
            int failCount = Integer.parseInt((String) prop.get("FAILURE_COUNT"));
            long syncTime = Long.parseLong((String) prop.get("OU_LAST_SYNC_TIME"));
            String ouName = (String) prop.get("OU_NAME");
            SyMLogger.info(out, className, methodName, "Domain Name: " + domainName);
            SyMLogger.info(out, className, methodName, "OU Name:" + ouName);
            allDomains.add(domainName);
            // A zero cut-off means fetch everything and stays 0. Otherwise it is replaced by this
            // OU's own OU_LAST_SYNC_TIME minus one day, so an OU that failed earlier is fetched
            // from its last successful sync. Example: OU synced at S gives S - 86,400,000 ms.
            if (lastSyncTime != 0l) {
                lastSyncTime = syncTime - (24 * 60 * 60 * 1000l);//1 Days ago time
                SyMLogger.info(out, className, methodName, "OU Last Sync Time: " + SyMUtil.getDate(syncTime));
            }
            try {
                out.logp(Level.FINE, className, methodName, " The validation error code for OU " + ouName + " of " + domainName + " is " + failCount);
                if (failCount == SUCCESS) {
                    List dataFetched = ADAccessProvider.getInstance().getModifiedADDetails(domainName, 1, attributeList, guid, lastSyncTime);
                    // Rows are stored under the default customer, not the customer resolved in
                    // executeTask.
                    Long cust_id = CustomerInfoUtil.getInstance().getDefaultCustomer();
                    if (!dataFetched.isEmpty()) {
                        // The event-log argument joins count and domain with "@@@"; for example 4
                        // computers in domain X give "4@@@X".
                        AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_add_comp_log", dataFetched.size() + "@@@" + domainName);
                    }
                    addOrUpdateADSomCompAdded(dataFetched, domainName, cust_id);
                    if (lastSyncTime != 0l) {
                        out.logp(Level.INFO, className, methodName, "Computers added to AD -> " + dataFetched);
                    }
                    out.logp(Level.INFO, className, methodName, "For the table SOM AD COMP ADDED, No of newly added/updated computers " + dataFetched.size() + " for  OU " + ouName + " of domain " + domainName);
                }
            } catch (Exception e) {
                out.logp(Level.SEVERE, className, methodName, " Exception while adding data to DB", e);
            }
        }
        out.logp(Level.INFO, className, methodName, "Getting disabled computers from AD for domains -> " + allDomains);
        // Inactive computers are looked up once per domain, using the domain set collected over
        // all OUs above.
        for (String domain : allDomains) {
            try {
                List inActiveComputers = ADAccessProvider.getInstance().getInActiveComputers(domain);
                out.logp(Level.INFO, className, methodName, "Inactive computers obtained for domain " + domain + " is " + inActiveComputers);
                Iterator itr = inActiveComputers.iterator();
                Set guidSet = new HashSet();
                while (itr.hasNext()) {
                    List resList = (List) itr.next();
                    // Each entry is a list whose element at index 1 is a Row carrying the GUID;
                    // subList(1, 2).get(0) reads that element.
                    Row adRow = (Row) resList.subList(1, 2).get(0);
                    String GUID = (String) adRow.get("GUID");
                    guidSet.add(GUID);
                }
                if (!guidSet.isEmpty()) {
                    List guidList = Arrays.asList(guidSet.toArray());
                    int size = guidList.size();
                    int startindex = 0;
                    int endindex = 0;
                    // process the GUIDs in batches of 50, from the end of the list
                    do {
                        // Trace for 120 GUIDs: slices [70,120), [20,70) and [0,20); size then
                        // reaches 0 and the loop ends. Each IN list therefore holds at most 50
                        // values.
                        startindex = size - 50;
                        endindex = size;
                        if (startindex < 0) {
                            startindex = 0;
                        }
                        size = startindex;
                        List subList = guidList.subList(startindex, endindex);
                        Criteria cDisabledGuids = new Criteria(new Column("SomAdCompAdded", "GUID"), subList.toArray(), QueryConstants.IN, false);
                        DataObject DO = SyMUtil.getPersistence().get("SomAdCompAdded", cDisabledGuids);
                        // Matching rows are deleted in memory and persisted with one update call
                        // per batch.
                        if (!DO.isEmpty()) {
                            out.logp(Level.INFO, className, methodName, "Deleting the disabled computers of DO " + DO);
                            DO.deleteRows("SomAdCompAdded", (Criteria) null);
                            SyMUtil.getPersistence().update(DO);
                        }
                    } while (size > 0);
                }
            } catch (Exception ex) {
                out.logp(Level.SEVERE, className, methodName, " Exception in getting the disbaled computers of domain " + domain, ex);
            }
        }
    }

    /**
     * Inserts or updates one SomAdCompAdded row per AD entry, keyed by GUID, skipping computers
     * already present in ManagedComputer. New rows get ADDED_TIME from a single timestamp taken at
     * the start of the call and a BranchSoMADCompRel row to the local office. Existing rows are
     * updated without touching ADDED_TIME, so getAdAddDO does not return them again. A
     * DataAccessException ends the loop and reaches discoverAddedComp.
     */
    private void addOrUpdateADSomCompAdded(List dataFetched, String domainName, Long customerID) throws DataAccessException {
        String methodName = "addOrUpdateADSomCompAdded";
        SyMLogger.debug(out, className, methodName, "addOrUpdateADSomCompAdded entry");
        SyMLogger.info(out, className, methodName, "Adding the computers to SOM AD COMP for the domain " + domainName);
        Iterator i = dataFetched.iterator();
        Long time = new Long(System.currentTimeMillis());
        Long branchID = BranchOfficeUtil.getLocalOfficeID();
        while (i.hasNext()) {
            Properties prop = (Properties) i.next();
            String name = (String) prop.get("name");
            String guid = (String) prop.get("objectGUID");
            String fullName = (String) prop.get("dNSHostName");
            String dn = (String) prop.get("distinguishedName");
            // createTimeStamp must be a numeric string; otherwise parseLong throws and the
            // remaining entries of this OU are not stored.
            Long createdtime = Long.parseLong((String) prop.get("createTimeStamp"));
            String osName = (String) prop.get("operatingSystem");
            // A missing or "-" DNS host name falls back to the plain name.
            if (fullName == null || fullName.equals("-")) {
                fullName = name;
            }
            String testName = name;
            // Short host name for the ManagedComputer match: "pc1.corp.local" gives "pc1"; a name
            // without a dot is used whole.
            if (fullName != null && fullName.indexOf(".") != -1) {
                testName = fullName.substring(0, fullName.indexOf("."));
            }
            Boolean isAlreadyPresent = checkComputerAlreadyExist(testName, guid);
            if (!isAlreadyPresent) {
                Row row = new Row("SomAdCompAdded");
                row.set("GUID", guid);
                // The row holds only GUID when passed to this lookup; the other columns are set
                // afterwards for either the insert or the update.
                DataObject DO = SyMUtil.getPersistence().get("SomAdCompAdded", row);
                row.set("NAME", name);
                row.set("DOMAIN_NAME", domainName);
                row.set("CUSTOMER_ID", customerID);
                row.set("FULL_NAME", fullName);
                row.set("DN", dn);
                row.set("AD_ADDED_TIME", createdtime);
                // A null operating system is passed as "--" to getOScategory.
                row.set("OS_PLATFORM", SoMUtil.getInstance().getOScategory((osName == null ? "--" : osName)));
                if (DO.isEmpty()) {
                    row.set("ADDED_TIME", time);
                    DO.addRow(row);
                    // The relation row copies SOM_AD_COMP_ID from the row after it has joined the
                    // DataObject, and both rows are persisted by the same add call.
                    Row branchADCompRel = new Row("BranchSoMADCompRel");
                    branchADCompRel.set("BRANCH_OFFICE_ID", branchID);
                    branchADCompRel.set("SOM_AD_COMP_ID", row.get("SOM_AD_COMP_ID"));
                    DO.addRow(branchADCompRel);
                    SyMUtil.getPersistence().add(DO);
                } else {
                    DO.updateRow(row);
                    SyMUtil.getPersistence().update(DO);
                }
            }
        }
        SyMLogger.debug(out, className, methodName, "addOrUpdateADSomCompAdded exit");
    }

    /**
     *Getting the AD deleted computers from the Managed domain.
     */
    private void discoverDeletedComp(Long lastSyncTime) {
        // For each distinct domain among the selected OUs, asks AD for computer objects deleted
        // since lastSyncTime as a table keyed by GUID and passes non-empty results to
        // addorUpdateSomAdCompDeleted. Domains are taken regardless of FAILURE_COUNT; an exception
        // in one domain is logged and the next domain is tried.
        String methodName = "discoverDeletedComp";
        SyMLogger.debug(out, className, methodName, "Start of discoverDeletedComp method");
        java.util.List adDomainList = null;
        try {
            adDomainList = DBUtil.getDistinctColumnValue("SoMADSelectedOu", "DOMAIN_NAME", (Criteria) null);
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, " Exception while getting AD domain names", e);
        }
        if (adDomainList != null && !adDomainList.isEmpty()) {
            Iterator i = adDomainList.iterator();
            while (i.hasNext()) {
                String domainName = (String) i.next();
                try {
                    Hashtable deletedcomputer = ADAccessProvider.getInstance().getDeletedComputerObjects(domainName, lastSyncTime);
                    SyMLogger.info(out, className, domainName, "Getting the AD deleted computers from the domain " + domainName + " with common last sync time as " + lastSyncTime);
                    if (lastSyncTime != 0l) {
                        SyMLogger.info(out, className, domainName, "Computers that are deleted from AD -> " + deletedcomputer);
                    }
                    if (deletedcomputer != null && !deletedcomputer.isEmpty()) {
                        AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_delete_comp_log", deletedcomputer.size() + "@@@" + domainName);
                        addorUpdateSomAdCompDeleted(deletedcomputer);
                    }
                } catch (Exception e) {
                    SyMLogger.error(out, className, methodName, " Exception while populating som ad comp deleted table ", e);
                }
            }
        }
        SyMLogger.info(out, className, methodName, "End of discoverDeletedComp method");
    }

    /**
     * Reconciles the discovery tables with ManagedComputer. Each SomAdCompAdded row matching a
     * managed Resource by name and domain is treated as that computer: its GUID goes into
     * ManagedComputer, STATUS_UPDATED_TIME becomes currentTime, and the SomAdCompAdded row is
     * deleted. Then SomAdCompDeleted rows whose GUID matches no ManagedComputer are deleted. An
     * exception skips the remaining steps, and an opened connection is closed in finally.
     */
    private void cleanUpDeletedValue() {
        String methodName = "cleanUpDeletedValue";
        SyMLogger.info(out, className, methodName, "Start of cleanUpDeletedValue method");

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;

        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Two-column join: Resource NAME and DOMAIN_NETBIOS_NAME against SomAdCompAdded NAME and
        // DOMAIN_NAME, so only same-name computers in the same domain pair up.
        query.addJoin(new Join("Resource", "SomAdCompAdded", new String[]{"NAME", "DOMAIN_NETBIOS_NAME"}, new String[]{"NAME", "DOMAIN_NAME"}, Join.INNER_JOIN));

        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("SomAdCompAdded", "GUID"));
        query.addSelectColumn(Column.getColumn("SomAdCompAdded", "SOM_AD_COMP_ID"));
        try {
            SyMUtil.getPersistence().get(query);
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);

            List som_ad_id_list = new ArrayList();
            while (ds.next()) {
                long res_id = (Long) ds.getValue("RESOURCE_ID");
                String guid = (String) ds.getValue("GUID");
                long som_ad_id = (Long) ds.getValue("SOM_AD_COMP_ID");

                som_ad_id_list.add(som_ad_id);

                DataObject managedCompDO = SoMUtil.getInstance().getSoMComputerInfoFromDB(res_id);
                Row mcRow = managedCompDO.getFirstRow("ManagedComputer");
                if (mcRow != null) {
                    mcRow.set("GUID", guid);
                    // Stamping currentTime marks the computer as seen in this run, which keeps
                    // checkAndDeleteOldEntries from selecting it.
                    mcRow.set("STATUS_UPDATED_TIME", currentTime);
                    managedCompDO.updateRow(mcRow);
                    SyMUtil.getPersistence().update(managedCompDO);
                }

            }
            // Deletes exactly the SomAdCompAdded rows paired above, as those computers are now
            // represented in ManagedComputer.
            Criteria cSomAdId = new Criteria(new Column("SomAdCompAdded", "SOM_AD_COMP_ID"), som_ad_id_list.toArray(), QueryConstants.IN);
            DataObject deleteDO = SyMUtil.getPersistence().get("SomAdCompAdded", cSomAdId);
            deleteDO.deleteRows("SomAdCompAdded", cSomAdId);
            SyMUtil.getPersistence().update(deleteDO);
            SelectQuery squery = new SelectQueryImpl(Table.getTable("SomAdCompDeleted"));
            // Left join plus a null ManagedComputer.RESOURCE_ID keeps deleted entries whose GUID
            // belongs to no managed computer any more.
            squery.addJoin(new Join("SomAdCompDeleted", "ManagedComputer", new String[]{"GUID"}, new String[]{"GUID"}, Join.LEFT_JOIN));
            Criteria cResid = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            squery.setCriteria(cResid);
            squery.addSelectColumn(Column.getColumn("SomAdCompDeleted", "RESOURCE_ID"));
            DataObject somAdDeleteDO = SyMUtil.getPersistence().get(squery);
            somAdDeleteDO.deleteRows("SomAdCompDeleted", (Criteria) null);
            SyMUtil.getPersistence().update(somAdDeleteDO);
        } catch (Exception ex) {
            SyMLogger.error(out, className, methodName, "Exception while getting computer with same name and domain name", ex);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    SyMLogger.error(out, className, methodName, "Exception while trying to close connection ", ex);
                }
            }
        }
        SyMLogger.info(out, className, methodName, "End of cleanUpDeletedValue method");
    }

    /**
     * Handles GUIDs of AD-deleted computers in batches of 50 from the end of the key list. Per
     * batch it records managed computers with one of those GUIDs that have no SomAdCompDeleted row
     * yet, then deletes SomAdCompAdded rows with the same GUIDs so a deleted computer is not also
     * reported as added. A DataAccessException ends the remaining batches.
     */
    private void addorUpdateSomAdCompDeleted(Hashtable deletedList) throws DataAccessException {
        String methodName = "addorUpdateSomAdCompDeleted";
        SyMLogger.info(out, className, methodName, "addorUpdateSomAdCompDeleted start");
        Set guidset = deletedList.keySet();
        List guidList = Arrays.asList(guidset.toArray());
        int size = guidList.size();
        int startindex = 0;
        int endindex = 0;
        // process the GUIDs in batches of 50, from the end of the list
        do {
            // Trace for 75 GUIDs: slices [25,75) then [0,25); size then reaches 0.
            startindex = size - 50;
            endindex = size;
            if (startindex < 0) {
                startindex = 0;
            }
            size = startindex;
            List subList = guidList.subList(startindex, endindex);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "SomAdCompDeleted", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            Criteria cGuid = new Criteria(new Column("ManagedComputer", "GUID"), subList.toArray(), QueryConstants.IN, false);
            // With the left join, a null SomAdCompDeleted.RESOURCE_ID excludes computers already
            // recorded, so the same deletion reported again adds no second row.
            Criteria cDelId = new Criteria(new Column("SomAdCompDeleted", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "GUID"));
            query.addSelectColumn(Column.getColumn("SomAdCompDeleted", "RESOURCE_ID"));
            Criteria criteria = cGuid.and(cDelId);
            query.setCriteria(criteria);
            DataObject deletedDO = SyMUtil.getPersistence().get(query);
            if ((deletedDO != null) && !deletedDO.isEmpty()) {
                addSoMAdDeletedComp(deletedDO, deletedList);
            }
            SyMLogger.info(out, className, methodName, "Deleting the Added computers in som that are deleted from AD");
            Criteria cAddedGuid = new Criteria(new Column("SomAdCompAdded", "GUID"), subList.toArray(), QueryConstants.IN, false);
            DataObject DO = SyMUtil.getPersistence().get("SomAdCompAdded", cAddedGuid);
            DO.deleteRows("SomAdCompAdded", (Criteria) null);
            SyMUtil.getPersistence().update(DO);
        } while (size > 0);
        out.logp(Level.INFO, className, methodName, "addorUpdateSomAdCompDeleted exit");
    }

    /**
     * Turns each Resource row of deletedDO, paired with its ManagedComputer row, into a
     * SomAdCompDeleted row with one shared DELETED_TIME and the default customer. AD_DELETED_TIME
     * is looked up in deletedList by GUID and parsed from a string; if the GUID is absent, as with
     * the empty table from checkAndDeleteOldEntries, the column is left unset. All rows go in one
     * add call; an exception is logged and not rethrown.
     */
    private void addSoMAdDeletedComp(DataObject deletedDO, Hashtable deletedList) {
        String methodName = "addSoMAdDeletedComp";
        SyMLogger.info(out, className, methodName, "Start of addSoMAdDeletedComp method");
        try {
            Long cust_id = CustomerInfoUtil.getInstance().getDefaultCustomer();
            Long time = new Long(System.currentTimeMillis());
            Iterator resIter = deletedDO.getRows("Resource");
            DataObject DO = SyMUtil.getPersistence().constructDataObject();
            while (resIter.hasNext()) {
                Row resRow = (Row) resIter.next();
                Long resid = (Long) resRow.get("RESOURCE_ID");
                String name = (String) resRow.get("NAME");
                String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
                // Both callers select ManagedComputer columns, so the row for each resource is
                // present in deletedDO.
                Row mcRow = deletedDO.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), resid, QueryConstants.EQUAL));
                String guid = (String) mcRow.get("GUID");
                Row row = new Row("SomAdCompDeleted");
                row.set("CUSTOMER_ID", cust_id);
                row.set("RESOURCE_ID", resid);
                row.set("NAME", name);
                row.set("DOMAIN_NAME", domainName);
                row.set("GUID", guid);
                row.set("DELETED_TIME", time);
                String deletedTime = (String) deletedList.get(guid);
                if (deletedTime != null) {
                    row.set("AD_DELETED_TIME", Long.parseLong(deletedTime));
                }
                DO.addRow(row);
            }
            SyMUtil.getPersistence().add(DO);
        } catch (Exception ex) {
            SyMLogger.error(out, className, methodName, "Exception while adding rows to SoMADCompDeleted table ", ex);
        }
        SyMLogger.info(out, className, methodName, "End of addSoMAdDeletedComp method");
    }

    /**
     * Uses the clock now, not the currentTime field. The common LAST_SYNC_TIME is written to the
     * first SoMAdSyncDetails row; OU_LAST_SYNC_TIME advances only for OUs with FAILURE_COUNT 0, so
     * a failed OU keeps its old time and discoverAddedComp refetches the missed window on the next
     * run.
     */
    private void updateLastSyncTime() {
        String methodName = "updateLastSyncTime";
        SyMLogger.info(out, className, methodName, "Start of updateLastSyncTime method");
        long currentTime = System.currentTimeMillis();
        try {
            DataObject DO = SyMUtil.getPersistence().get("SoMAdSyncDetails", (Criteria) null);
            Row row = DO.getFirstRow("SoMAdSyncDetails");
            row.set("LAST_SYNC_TIME", currentTime);
            SyMLogger.info(out, className, methodName, "Updated the common last sync time as" + SyMUtil.getDate(currentTime));
            DO.updateRow(row);
            SyMUtil.getPersistence().update(DO);

            UpdateQuery uquery = new UpdateQueryImpl("SoMADSelectedOu");
            Criteria cfail = new Criteria(new Column("SoMADSelectedOu", "FAILURE_COUNT"), 0, QueryConstants.EQUAL);
            uquery.setCriteria(cfail);
            uquery.setUpdateColumn("OU_LAST_SYNC_TIME", currentTime);
            SyMLogger.info(out, className, methodName, "Updated the last sync time for ALL THE OU'S as" + SyMUtil.getDate(currentTime));
            SyMUtil.getPersistence().update(uquery);
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while updating last sync time in sync details", e);
        }
        SyMLogger.debug(out, className, methodName, "End of updateLastSyncTime method");
    }

    /**
     * Returns SomAdCompAdded rows with ADDED_TIME strictly after lastContactTime, or null if the
     * read fails. Example: with 0 every row with a positive ADDED_TIME is returned.
     */
    private DataObject getAdAddDO(Long lastContactTime) {
        String methodName = "getAdAddDO";
        DataObject doAddedComp = null;
        try {
            SyMLogger.info(out, className, methodName, "Getting computers from the SOM AD Comp Added Table after the common last sync time " + SyMUtil.getDate(lastContactTime));
            Criteria cAdded = new Criteria(new Column("SomAdCompAdded", "ADDED_TIME"), lastContactTime, QueryConstants.GREATER_THAN);
            doAddedComp = SyMUtil.getPersistence().get("SomAdCompAdded", cAdded);
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while getting the ad added computer for mail ", e);
        }
        return doAddedComp;
    }

    /**
     * Counterpart of getAdAddDO for SomAdCompDeleted, filtering on DELETED_TIME strictly after
     * lastContactTime and returning null on failure.
     */
    private DataObject getAdDelDO(Long lastContactTime) {
        String methodName = "getAdDelDO";
        DataObject doDeletedComp = null;
        try {
            SyMLogger.info(out, className, methodName, "Getting computers  from the SOM AD Comp deleted Table after the common last sync time " + SyMUtil.getDate(lastContactTime));
            Criteria cAdded = new Criteria(new Column("SomAdCompDeleted", "DELETED_TIME"), lastContactTime, QueryConstants.GREATER_THAN);
            doDeletedComp = SyMUtil.getPersistence().get("SomAdCompDeleted", cAdded);
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while getting the ad deleted computer for mail ", e);
        }
        return doDeletedComp;
    }

    /**
     * Used for automatically adding the computer which are synched from AD to Managed Computer Table if the notify me Install Agent option is set in configure AD poller
     * @param customerId Customer Identifier
     * @param lastSync last sync time
     */
    private void addDetectedComputerAuto(Long customerId, Long lastSync) {
        // Candidates are the non-excluded SomAdCompAdded rows from getAdAddDO. The free edition
        // compares all SoM computers plus candidates with its limit; otherwise managed computers
        // plus candidates go to the license check. Computers are added and installation started
        // only if the AaaUser row with FIRST_NAME DC-SYSTEM-USER exists.
        final String methodName = "addDetectedComputerAuto";
        try {
            DataObject DO = getAdAddDO(lastSync);
            Iterator item = DO.getRows("SomAdCompAdded", new Criteria(Column.getColumn("SomAdCompAdded", "IS_EXCLUDED"), false, QueryConstants.EQUAL));
            java.util.List addList = new ArrayList();
            java.util.List rejectedComputersList = new ArrayList();
            while (item.hasNext()) {
                Row row = (Row) item.next();
                addList.add((Long) row.get("SOM_AD_COMP_ID"));
            }
            int selectedCompCount = addList.size();
            SyMLogger.info(out, className, methodName, "Number of computers for which the agent will be installed is " + selectedCompCount);

            if (selectedCompCount > 0) {
                FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
                int allSoMCompCount = (SoMUtil.getInstance()).getAllSoMComputersCount((String) null);
                SyMLogger.info(out, className, methodName, "SoM All computers count :" + allSoMCompCount);
                int managedCompCount = (SoMUtil.getInstance()).getManagedComputersCount(false);
                SyMLogger.info(out, className, methodName, "Managed computers count :" + managedCompCount);
                SyMLogger.info(out, className, methodName, "New Computer count from AD Synch :" + (selectedCompCount));
                // Example: 95 managed computers and 10 candidates give totalCount 105 for the
                // license check.
                int totalCount = managedCompCount + selectedCompCount;
                SyMLogger.info(out, className, methodName, "Total computers count after AD Sync (Managed Computer + AD synch computer count):" + totalCount);
                AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
                if (freeEditionHandler.isFreeEdition()) {
                    SyMLogger.info(out, className, methodName, "Current Product License Edition : FREE EDITION");
                    int freeEdnComputers = freeEditionHandler.getFreeEditionComputers();
                    // The free edition counts all SoM computers, not only managed ones; above the
                    // limit a failure mail is sent and nothing is added.
                    totalCount = allSoMCompCount + selectedCompCount;
                    Properties prop = new Properties();
                    prop.put("$freeEdnComputers$", freeEdnComputers);
                    if (totalCount > freeEdnComputers) {
                        (SoMHandler.getInstance()).hideShowLicenseMessage(true);
                        mailGenerator.sendMail(AlertConstants.ADD_FAILED_FREE_LICENSE, "SoM", customerId, prop);
                        return;
                    }
                } else if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(totalCount)) {
                    (SoMHandler.getInstance()).hideShowLicenseMessage(true);
                    String licenseManagedComputers = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                    int rejectedCount = 0;
                    int noOfCom = (Integer.valueOf(licenseManagedComputers)); /*  License Count*/
                    int remCom = noOfCom - managedCompCount;/* maximum computers to be installed */
                    if (remCom <= 0 || remCom >= selectedCompCount) {
                        SyMLogger.info(out, className, methodName, "License limit reached.. No more computers to Install from AD Synch.");
                        Properties prop = new Properties();
                        prop.put("$noOfCom$", selectedCompCount);
                        mailGenerator.sendMail(AlertConstants.ADD_FAILED_LICENSE_AD_SYNC, "SoM", customerId, prop);
                        return;
                    } else if (remCom < selectedCompCount) {
                        rejectedComputersList = addList.subList(remCom, selectedCompCount);
                        addList = addList.subList(0, remCom);
                        SyMLogger.info(out, className, methodName, "License have " + remCom + " more computers to Install.");
                        SyMLogger.debug(out, className, methodName, "To Install computers list " + addList); 
                        rejectedCount = rejectedComputersList.size();
                        SyMLogger.info(out, className, methodName,"Rejected Computer Count because of license count reached " + rejectedCount);
                        SyMLogger.debug(out, className, methodName, "Rejected Computers list " + rejectedComputersList);
                        // The CSV goes to the server-data-temp folder of the installation, and its
                        // path is handed to the mail as a one-element attachment array.
                        String rejectedListAttachmentFilePath = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "server-data-temp" + File.separator + "RejectedComputers.csv";

                        Properties prop = new Properties();
                        prop.put("$noOfCom$", rejectedCount);
                        prop.put("$attachment-path$", new String[]{rejectedListAttachmentFilePath});
                        if (writeRemovedComputersListToCSVFile(rejectedComputersList, rejectedListAttachmentFilePath)) {
                            SyMLogger.info(out, className, methodName, " Rejected computers list written successfully to attachment. sending the mail to customer.");
                            mailGenerator.sendMail(AlertConstants.ADD_FAILED_LICENSE_AD_SYNC, "SoM", customerId, prop);
                        }
                    }
                }

                Row userRow = DBUtil.getRowFromDB("AaaUser", "FIRST_NAME", "DC-SYSTEM-USER");

                if (userRow != null) {
                    Long userId = (Long) userRow.get("USER_ID");

                    // The list returned here is passed to startAgentInstallation, and its size is
                    // logged as the number of computers installed.
                    java.util.List resource = (SoMUtil.getInstance()).addSomADSycnToSoM(addList.toArray(), userId);
                    AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_auto_install_comp_log", resource.size());
                    SyMLogger.info(out, className, methodName, "Starting agent installation on the computers added to Managed computers");
                    (SoMUtil.getInstance()).startAgentInstallation(resource, userId, "DC-SYSTEM-USER");
                }
            }
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, " Exception while automatic add of computer in SoM", e);
        }
    }

    /**
     * Lists installed computers of the customer whose last agent contact falls in a one-day window
     * starting alertInt days before the date1 value for "today", both ends inclusive. Example:
     * alertInt 7 gives date1 - 7 days up to date1 - 6 days. Nothing is changed; on error the list
     * built so far is returned.
     */
    private List compNotInContact(Long customerID, Long alertInt) {
        String methodName = "compNotInContact";

        DataSet ResDs = null;
        Connection con = null;
        List deleteList = new ArrayList();
        try {

            Hashtable ht = new Hashtable();
            ht = DateTime.determine_From_To_Times("today");
            // alertInt is a Long, so the day arithmetic is done in long.
            Long fromTime = (Long) ht.get("date1") - (alertInt * 24 * 60 * 60 * 1000);
            Long toTime = fromTime + (24 * 60 * 60 * 1000);
            Criteria cCustID = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria cfrom = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), fromTime, QueryConstants.GREATER_EQUAL);
            Criteria cto = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), toTime, QueryConstants.LESS_EQUAL);
            Criteria cInstallStatus = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), SoMUtil.INSTALLED, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = cInstallStatus.and(cCustID.and(cfrom.and(cto)));
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("Resource", "*"));
            query.addSelectColumn(new Column("ManagedComputer", "AGENT_VERSION"));
            query.addSelectColumn(new Column("AgentContact", "LAST_CONTACT_TIME"));
            RelationalAPI relapi = RelationalAPI.getInstance();
            con = relapi.getConnection();
            ResDs = relapi.executeQuery(query, con);
            while (ResDs.next()) {
                Properties prop = new Properties();
                prop.put("NAME", (String) ResDs.getValue("NAME"));
                prop.put("RESOURCE_ID", (Long) ResDs.getValue("RESOURCE_ID"));
                prop.put("DOMAIN_NETBIOS_NAME", (String) ResDs.getValue("DOMAIN_NETBIOS_NAME"));
                prop.put("CUSTOMER_ID", (Long) ResDs.getValue("CUSTOMER_ID"));
                prop.put("AGENT_VERSION", (String) ResDs.getValue("AGENT_VERSION"));
                prop.put("LAST_CONTACT_TIME", (Long) ResDs.getValue("LAST_CONTACT_TIME"));
                deleteList.add(prop);
            }

        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while getting the last contact details for customer id " + customerID, e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ex) {
                    SyMLogger.error(out, className, methodName, "Exception while closing connection ", ex);
                }
            }
        }
        return deleteList;
    }

    /**
     * Finds installed computers of the customer whose last contact is at or before date1 minus
     * deleteInterval days, reads their name, domain, branch office, agent version and last contact
     * for the mail, then removes them with removeComputers. Example: deleteInterval 30 selects
     * every installed computer with no contact in the 30 days counted back from date1.
     */
    private List deleteCompFromSom(Long customerId, Long deleteInterval) {
        String methodName = "deleteCompFromSom";

        DataSet ResDs = null;
        Connection con = null;
        List deleteList = new ArrayList();
        try {

            Hashtable ht = new Hashtable();
            ht = DateTime.determine_From_To_Times("today");
            Long deleteInv = (Long) ht.get("date1") - (deleteInterval * 24 * 60 * 60 * 1000);
            Criteria cCustID = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria cLastConstact = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), deleteInv, QueryConstants.LESS_EQUAL);
            Criteria cInstallStatus = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), SoMUtil.INSTALLED, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = cInstallStatus.and(cCustID.and(cLastConstact));
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            SyMLogger.info(out, className, methodName, "Select query : " + RelationalAPI.getInstance().getSelectSQL(query));
            DataObject DO = SyMUtil.getPersistence().get(query);
            java.util.List res = new ArrayList();
            if ((DO != null) && (!DO.isEmpty())) {
                Iterator item = DO.getRows("Resource");
                while (item.hasNext()) {
                    Row row = (Row) item.next();
                    res.add((Long) row.get("RESOURCE_ID"));
                }
                Object resourceIDs[] = res.toArray();
                SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                sq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                Criteria cRes = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceIDs, QueryConstants.IN);
                sq.setCriteria(cRes);
                sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
                sq.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
                sq.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                sq.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION"));
                sq.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
                RelationalAPI relapi = RelationalAPI.getInstance();
                con = relapi.getConnection();
                ResDs = relapi.executeQuery(sq, con);
                while (ResDs.next()) {
                    Properties prop = new Properties();
                    prop.put("NAME", (String) ResDs.getValue("NAME"));
                    prop.put("RESOURCE_ID", (Long) ResDs.getValue("RESOURCE_ID"));
                    prop.put("DOMAIN_NETBIOS_NAME", (String) ResDs.getValue("DOMAIN_NETBIOS_NAME"));
                    prop.put("CUSTOMER_ID", (Long) ResDs.getValue("CUSTOMER_ID"));
                    prop.put("BRANCH_OFFICE_NAME", (String) ResDs.getValue("BRANCH_OFFICE_NAME"));
                    prop.put("AGENT_VERSION", (String) ResDs.getValue("AGENT_VERSION"));
                    prop.put("LAST_CONTACT_TIME", (Long) ResDs.getValue("LAST_CONTACT_TIME"));
                    deleteList.add(prop);
                }
                // Removal comes after the details are read, because the details describe the
                // computers that removeComputers takes out.
                SoMUtil.getInstance().removeComputers(resourceIDs, null);
            }
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while deleted the last contact details for customer id " + customerId, e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ex) {
                    SyMLogger.error(out, className, methodName, "Exception while closing connection ", ex);
                }
            }
        }
        return deleteList;
    }

    /**
     * Sends one mail and one alert per computer from each of four sources: AD-added rows,
     * AD-deleted rows, inactive computers already removed, and inactive computers to notify; each
     * non-empty source also gets one summary event entry with its count. Null DataObjects are
     * skipped. Afterwards failed OUs are mailed and, if the MST parameter is "false", an MSI
     * creation failure mail is sent. An exception stops the remaining mails.
     */
    public void sendMail(DataObject adAddDO, DataObject adDelDO, List delList, List alertList) {
        String methodName = "sendMail";
        SyMLogger.info(out, className, methodName, " Start of send mail for SOMADSYNCTASK");
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        AlertMailGeneratorUtil mailGenerator = new com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil(Logger.getLogger(className));
        try {
            if (adAddDO == null && adDelDO == null && delList == null && alertList == null) {
                SyMLogger.info(out, className, methodName, " No computer details for alert so returning without any mail");
                return;
            }
            if (adAddDO != null) {
                Iterator addIter = adAddDO.getRows("SomAdCompAdded");
                SyMLogger.info(out, className, methodName, " AD Added computers are being alerted via mail. See serverout.log for mail content ");
                if (!adAddDO.isEmpty()) {
                    AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_notify_add_comp_log", adAddDO.size("SomAdCompAdded"));
                }
                while (addIter.hasNext()) {
                    Row addRow = (Row) addIter.next();
                    SyMLogger.info(out, className, methodName, "" + addRow);
                    Properties prop = new Properties();
                    prop.put("$computer_name$", (String) addRow.get("NAME"));
                    prop.put("$domain_name$", (String) addRow.get("DOMAIN_NAME"));
                    // An AD_ADDED_TIME of 0 is shown as the localized not-available text instead
                    // of a date.
                    long adAddedTime = (Long) addRow.get("AD_ADDED_TIME");
                    prop.put("$ad_added_time$", adAddedTime == 0 ? I18N.getMsg("dc.conf.mod_list.not_avail") : SyMUtil.getDate(adAddedTime));
                    prop.put("$add_detected_time$", SyMUtil.getDate((Long) addRow.get("ADDED_TIME")));
                    prop.put("$dn$", (String) addRow.get("DN"));
                    prop.put("appendFooter",Boolean.TRUE );
                    String fullName = (String) addRow.get("FULL_NAME");
                    // Only the host part of FULL_NAME is mailed: "pc1.corp.local" becomes "pc1".
                    if (fullName != null && fullName.indexOf(".") != -1) {
                        fullName = fullName.substring(0, fullName.indexOf("."));
                    }
                    prop.put("$full_name$", fullName);
                    mailGenerator.sendMail(AlertConstants.AD_COMP_ADDED, "SoM", customerId, prop);
                    AlertsUtil.getInstance().addAlert(AlertConstants.AD_COMP_ADDED, "dc.som.COMP_ADDED_AD", prop.get("$computer_name$"));
                }
            }
            if (adDelDO != null) {
                Iterator deliter = adDelDO.getRows("SomAdCompDeleted");
                SyMLogger.info(out, className, methodName, " AD Deleted computers are being alerted via mail. See serverout.log for mail content  ");
                if (!adDelDO.isEmpty()) {
                    AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_notify_delete_comp_log", adDelDO.size("SomAdCompDeleted"));
                }
                while (deliter.hasNext()) {
                    Row delRow = (Row) deliter.next();
                    SyMLogger.info(out, className, methodName, "" + delRow);
                    Properties prop = new Properties();
                    prop.put("$computer_name$", (String) delRow.get("NAME"));
                    prop.put("$domain_name$", (String) delRow.get("DOMAIN_NAME"));
                    long adDeletedTime = (Long) delRow.get("AD_DELETED_TIME");
                    // An AD_DELETED_TIME of 0 is shown as the localized not-available text instead
                    // of a date.
                    prop.put("$ad_deleted_time$", adDeletedTime == 0 ? I18N.getMsg("dc.conf.mod_list.not_avail") : SyMUtil.getDate(adDeletedTime));
                    prop.put("$delete_detected_time$", SyMUtil.getDate((Long) delRow.get("DELETED_TIME")));
                    prop.put("appendFooter", Boolean.TRUE);
                    mailGenerator.sendMail(AlertConstants.AD_COMP_DELETED, "SoM", customerId, prop);
                    AlertsUtil.getInstance().addAlert(AlertConstants.AD_COMP_DELETED, "dc.som.COMP_DELETED_AD", prop.get("$computer_name$"));
                }
                SyMLogger.info(out, className, methodName, " Mail for AD added and deleted computer is sent successfully");
            }
            if (!delList.isEmpty()) {
                SyMLogger.info(out, className, methodName, "Going to delete inactive computers of size.." + delList.size());
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_delete_inactive_comp_log", delList.size());
                Iterator item = delList.iterator();
                while (item.hasNext()) {
                    Properties prop = new Properties();
                    Properties itemProp = (Properties) item.next();
                    SyMLogger.info(out, className, methodName, "" + itemProp);
                    prop.put("$computer_name$", (String) itemProp.get("NAME"));
                    prop.put("$domain_name$", (String) itemProp.get("DOMAIN_NETBIOS_NAME"));
                    // Entries from deleteCompFromSom carry BRANCH_OFFICE_NAME; the alert list
                    // below looks the office up per resource because compNotInContact does not
                    // select it.
                    prop.put("$remote_office$", (String) itemProp.get("BRANCH_OFFICE_NAME"));
                    prop.put("$agent_version$", (String) itemProp.get("AGENT_VERSION"));
                    prop.put("$last_contact_time$", SyMUtil.getDate((Long) itemProp.get("LAST_CONTACT_TIME")));
                    prop.put("appendFooter", Boolean.TRUE);
                    mailGenerator.sendMail(AlertConstants.INACTIVE_COMP_DELETED, "SoM", customerId, prop);
                    AlertsUtil.getInstance().addAlert(AlertConstants.INACTIVE_COMP_DELETED, "dc.som.INACTIVE_COMP_DELETED_SOM", prop.get("$computer_name$"));
                }
                SyMLogger.info(out, className, methodName, " Mail for inactive computer delete is sent successfully");
            }
            if (!alertList.isEmpty()) {
                SyMLogger.info(out, className, methodName, "Alerting inactive computers of size.." + alertList.size());
                AlertsUtil.getInstance().addAlert(AlertConstants.SOM_POLICY_RUN_TIME_INFO, "dc.admin.som.event_logs.som_policy_defn_notify_inactive_comp_log", alertList.size());
                Iterator item = alertList.iterator();
                while (item.hasNext()) {
                    Properties prop = new Properties();
                    Properties itemProp = (Properties) item.next();
                    SyMLogger.info(out, className, methodName, "" + itemProp);
                    prop.put("$computer_name$", (String) itemProp.get("NAME"));
                    prop.put("$domain_name$", (String) itemProp.get("DOMAIN_NETBIOS_NAME"));
                    prop.put("$remote_office$", SoMUtil.getInstance().getRemoteOfficeName((Long) itemProp.get("RESOURCE_ID")));
                    prop.put("$agent_version$", (String) itemProp.get("AGENT_VERSION"));
                    prop.put("$last_contact_time$", SyMUtil.getDate((Long) itemProp.get("LAST_CONTACT_TIME")));
                    prop.put("appendFooter", Boolean.TRUE);
                    mailGenerator.sendMail(AlertConstants.INACTIVE_COMP_NOTIFICATION, "SoM", customerId, prop);
                    AlertsUtil.getInstance().addAlert(AlertConstants.INACTIVE_COMP_NOTIFICATION, "dc.som.INACTIVE_COMP_SOM", prop.get("$computer_name$"));
                }
                SyMLogger.info(out, className, methodName, " Mail for inactive computer alert is sent successfully");
            }
            // Runs after the per-computer mails, so failed OUs are also reported on incremental
            // syncs.
            sendSoMSyncAlert(customerId);
            String mstCreated = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
            if (mstCreated != null && mstCreated.equalsIgnoreCase("false")) {
                mailGenerator.sendMail(AlertConstants.MSI_CREATION_FAILURE, "SoM", customerId, (Properties) null);
            }
        } catch (Exception e) {
            SyMLogger.error(out, className, methodName, "Exception while sending mail in SoM Ad Sync task", e);
        }
        SyMLogger.debug(out, className, methodName, " End of send mail for SOMADSYNCTASK");
    }

    /**
     * Mails one SYNC_FAILED alert per selected OU with a non-zero FAILURE_COUNT, using remarks
     * derived from the stored validation code. Exceptions reach the caller.
     */
    private void sendSoMSyncAlert(Long customerId) throws Exception {
        String methodName = "sendSoMSyncAlert";
        Criteria fail = new Criteria(new Column("SoMADSelectedOu", "FAILURE_COUNT"), 0, QueryConstants.NOT_EQUAL);
        List failedOu = getSoMADSyncDoaminDetails(fail);
        AlertMailGeneratorUtil mailGenerator = new com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil(Logger.getLogger(className));
        if (!failedOu.isEmpty()) {
            Iterator item = failedOu.iterator();
            while (item.hasNext()) {
                Properties domainProp = (Properties) item.next();
                Properties prop = new Properties();
                prop.put("$ou_name$", (String) domainProp.get("OU_NAME"));
                prop.put("$domain_name$", (String) domainProp.get("DOMAIN_NAME"));
                prop.put("$remarks$", getRemarks(Integer.parseInt((String) domainProp.get("FAILURE_COUNT"))));
                prop.put("appendFooter", Boolean.TRUE);
                mailGenerator.sendMail(AlertConstants.SYNC_FAILED, "SoM", customerId, prop);
            }
            out.logp(Level.INFO, className, methodName, " Mail for Domain/ Ou sync failure");
        }
    }

    /**
     * Maps a validation code to localized remarks: INVALID_USNM_PWD and INVALID_DOMAIN_CONTROLLER
     * have their own messages, the latter followed by an HTML help link carrying the product
     * tracking code; every other code gets the invalid-name message.
     */
    private String getRemarks(int errorCode) throws Exception {
        String remarks = I18N.getMsg("dc.som.sompolicy.remarks.AD_Name_not_valid");
        if (errorCode == INVALID_USNM_PWD) {
            remarks = I18N.getMsg("dc.som.sompolicy.remarks.AD_Password_mismatch");
        } else if (errorCode == INVALID_DOMAIN_CONTROLLER) {
            remarks = I18N.getMsg("dc.webclient.admin.som.addDomain.DC_not_valid_Operational");
            remarks += "&nbsp;<a class=\"bluetxt\" href=\"https://www.vendor.example/products/agent/desktop_agent_installation_domain.html?"+
            		ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode")+
            		"#inaccessible-domain-controller\">"+I18N.getMsg("dc.common.READ_KB")+"</a>";
        }
        return remarks;
    }

    /**
     * Checks whether a computer with the same name and GUID is already present in the ManagedComputer table. On a complete sync the status updated time of that computer is refreshed.
     * @param name computer name
     * @param guid computer GUID
     * @return Boolean value indicating whether a computer with same name and GUID exist in DB
     * @throws com.adventnet.persistence.DataAccessException
     */
    private Boolean checkComputerAlreadyExist(String name, String guid) throws DataAccessException {
        // Name and GUID must both match; a computer with the same FULL_NAME but another GUID
        // counts as absent, so it is recorded as AD-added. The status write on a complete sync
        // runs under the static lock shared by all task instances.
        Boolean isExist = Boolean.FALSE;

        Criteria cFullName = new Criteria(new Column("ManagedComputer", "FULL_NAME"), name, QueryConstants.EQUAL, false);
        Criteria cGuid = new Criteria(new Column("ManagedComputer", "GUID"), guid, QueryConstants.EQUAL, false);
        DataObject DO = SyMUtil.getPersistence().get("ManagedComputer", cFullName.and(cGuid));
        if (!DO.isEmpty()) {
            isExist = Boolean.TRUE;
            if (this.isComplete) {
                Row mcRow = DO.getFirstRow("ManagedComputer");
                mcRow.set("STATUS_UPDATED_TIME", currentTime);
                DO.updateRow(mcRow);
                synchronized (MANAGED_COMPUTER_TABLE_LOCK) {
                    SyMUtil.getPersistence().update(DO);
                }
            }
        }
        return isExist;
    }

    /**
     * On a complete sync, finds managed computers in domains with FAILURE_COUNT 0 that were not
     * stamped with this run's currentTime and have no SomAdCompDeleted row, then asks AD whether
     * each name still exists. Unknown names are recorded as deleted without an AD deletion time.
     * If the AD check throws, isExists stays true and the computer is kept.
     */
    private void checkAndDeleteOldEntries() throws DataAccessException, Exception {
        Criteria dcReachable = new Criteria(Column.getColumn("SoMADSelectedOu", "FAILURE_COUNT"), 0, QueryConstants.EQUAL);
        java.util.List adDomainList = (DBUtil.getDistinctColumnValue("SoMADSelectedOu", "DOMAIN_NAME", dcReachable));
        Criteria cDomain = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), adDomainList.toArray(), QueryConstants.IN, false);
        // Computers stamped during this run carry exactly currentTime, so the strict less-than
        // leaves them out.
        Criteria cTime = new Criteria(new Column("ManagedComputer", "STATUS_UPDATED_TIME"), currentTime, QueryConstants.LESS_THAN);
        Criteria cDelete = new Criteria(new Column("SomAdCompDeleted", "RESOURCE_ID"), null, QueryConstants.EQUAL);
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Resource"));
        sQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        sQuery.addJoin(new Join("ManagedComputer", "SomAdCompDeleted", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.setCriteria(cTime.and(cDomain).and(cDelete));
        sQuery.addSelectColumn(Column.getColumn("Resource", "*"));
        sQuery.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
        sQuery.addSelectColumn(Column.getColumn("Computer", "*"));
        DataObject DO = SyMUtil.getPersistence().get(sQuery);
        Iterator resItem = DO.getRows("Resource");
        java.util.List resList = new ArrayList();
        while (resItem.hasNext()) {
            Row resRow = (Row) resItem.next();
            boolean isExists = true;
            try {
                isExists = ADAccessProvider.getInstance().isValidADObjectName((String) resRow.get("DOMAIN_NETBIOS_NAME"), (String) resRow.get("NAME"), 1);
            } catch (SyMException ex) {
                out.log(Level.SEVERE, null, ex);
            }
            if (!isExists) {
                resList.add((Long) resRow.get("RESOURCE_ID"));
                // The Computer row is paired with the Resource row; without one the computer stays
                // on the deletion list.
                Row computerRow = DO.getRow("Computer", resRow);
                if (computerRow != null) {
                    Integer osPlatform = (Integer) computerRow.get("OS_PLATFORM");
                    // For OS_PLATFORM values 2 and 3 a usable GUID is also required before the
                    // computer is kept on the list; other platforms are listed on the name check
                    // alone.
                    if (osPlatform != null && ((osPlatform == 2) || (osPlatform == 3))) {
                        Row managedCompRow = DO.getRow("ManagedComputer", resRow);
                        if (managedCompRow != null) {
                            String guid = (String) managedCompRow.get("GUID");
                            if (guid == null || guid.equals("--") || guid.equals("--NA--")) {
                                resList.remove((Long) resRow.get("RESOURCE_ID")); //no valid GUID recorded for this computer, so it is not marked as deleted
                                continue;
                            }
                        }
                    }
                }
            }
        }
        if (!resList.isEmpty()) {
            SyMLogger.info(out, className, "checkAndDeleteOldEntries", "Resource list deleted is " + resList);
            // The same query is reused with its criteria replaced by the chosen IDs, so delDO
            // holds exactly their Resource, ManagedComputer and Computer rows for
            // addSoMAdDeletedComp.
            sQuery.setCriteria(new Criteria(new Column("Resource", "RESOURCE_ID"), resList.toArray(), QueryConstants.IN));
            DataObject delDO = SyMUtil.getPersistence().get(sQuery);
            addSoMAdDeletedComp(delDO, new Hashtable());
        }
    }

    /**
     * Fills DN for selected OUs where it is null by looking up each GUID in AD with the row's
     * TARGET_TYPE, retrying once with type 9 when nothing is found. Rows still unresolved keep a
     * null DN and are tried again next run. All changes go in one update; AD and database errors
     * propagate to executeTask, which logs them.
     */
    public void updateDNforOU() throws DataAccessException, SyMException {
        Criteria cNull = new Criteria(new Column("SoMADSelectedOu", "DN"), (Object) null, QueryConstants.EQUAL);
        DataObject ouDO = SyMUtil.getPersistence().get("SoMADSelectedOu", cNull);
        Iterator ouIter = ouDO.getRows("SoMADSelectedOu");
        Properties ouProp = null;
        while (ouIter.hasNext()) {
            Row ouRow = (Row) ouIter.next();
            String domainName = (String) ouRow.get("DOMAIN_NAME");
            int targetType = (Integer) ouRow.get("TARGET_TYPE");
            String guid = (String) ouRow.get("GUID");
            java.util.List attributeList = new ArrayList();
            attributeList.add("distinguishedName");
            ouProp = ADAccessProvider.getInstance().getThisADObjectByGUID(domainName, guid, targetType, attributeList);
            if (ouProp == null) {
                ouProp = ADAccessProvider.getInstance().getThisADObjectByGUID(domainName, guid, 9, attributeList);
            }
            if (ouProp != null) {
                ouRow.set("DN", (String) ouProp.get("distinguishedName"));
                ouDO.updateRow(ouRow);
            }
        }
        if (!ouDO.isEmpty()) {
            SyMUtil.getPersistence().update(ouDO);
        }
    }

    /**
     * Writes a two-column CSV with a "Computer Name", "Domain Name" header and one line per
     * rejected SomAdCompAdded ID. A failed lookup for one ID is logged and that ID is left out.
     * Returns true only after all lines are written and the writer closed; any other exception
     * returns false, and the caller then sends no attachment mail.
     */
    private boolean writeRemovedComputersListToCSVFile(java.util.List rejectedComputersList, String removedListAttachmentFilePath) {
        String methodName = "writeRemovedComputersListToCSVFile";
        try {
            CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(ApiFactory.getFileAccessAPI().writeFile(removedListAttachmentFilePath)), ',');
            List<String[]> removedComputersList = new ArrayList<String[]>();
            Iterator rejectedComputerIterator = rejectedComputersList.iterator();
            removedComputersList.add(new String[]{"Computer Name", "Domain Name"});
            while (rejectedComputerIterator.hasNext()) {
                try {
                    // The ID is turned into a string for the equality criteria on SOM_AD_COMP_ID.
                    Criteria criteria = new Criteria(Column.getColumn("SomAdCompAdded", "SOM_AD_COMP_ID"), rejectedComputerIterator.next().toString(), QueryConstants.EQUAL);
                    DataObject dataObject = SyMUtil.getPersistence().get("SomAdCompAdded", criteria);
                    Row addedCompRow = dataObject.getRow("SomAdCompAdded");
                    String name = (String) addedCompRow.get("NAME");
                    String containerName = (String) addedCompRow.get("DOMAIN_NAME");
                    removedComputersList.add(new String[]{name, containerName});
                } catch (DataAccessException ex) {
                    SyMLogger.error(out, className, methodName, "Exception in retrieving the data from SoMAdCompAdded Table", ex);

                }
            }
            csvWriter.writeAll(removedComputersList);
            csvWriter.close();
            return true;
        } catch (IOException ex) {
            SyMLogger.error(out, className, methodName, "IO Exception in writing the removed computer list to CSV File", ex);
        } catch (Exception ex) {
            SyMLogger.error(out, className, methodName, "Exception in retrieving the data from SoMAdCompAdded Table", ex);

        }
        return false;
    }
}
