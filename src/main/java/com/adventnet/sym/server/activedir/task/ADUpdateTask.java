/*
 * Runs the Active Directory update for a set of domains, either from properties that
 * ADUpdateTaskExecutor.executeTaskNow passes in or from the ADUpdateScope table when the scheduler
 * fires it. It opens an event log entry, marks the shared SyMTask row as running, then walks the
 * domains in list order. For each domain it checks domain-controller status and either
 * bulk-updates the domain or records it as failed. A finally block writes the end time and empties
 * ADUpdateTaskExecutor's static task list, which is the guard executeTaskNow checks. Afterwards it
 * builds change and failure summaries, closes the event log entry and refreshes days-to-expire
 * values.
 */
package com.adventnet.sym.server.activedir.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.activedir.ADPostUpdateActionsHandler;
import com.adventnet.sym.server.activedir.ADToDBUpdator;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ADUpdateTask implements SchedulerExecutionInterface
{
    public static final String TASK_NAME = "ADUpdate";
    
    private Logger logger;
    private String sourceClass;
    /**
     * Instance state set during executeTaskNow-style or scheduled setup and reused by the
     * per-domain loop and toString.
     */
    private Integer updateType = null;
    private List domainNames = null;
    private Long customerID = null;
    
    public ADUpdateTask() 
    {
        logger = SyMLogger.getADLogger();
        sourceClass = "ADUpdateTask";
    }    

    public void executeTask(Properties taskProps) 
    {
        String sourceMethod = "executeTask";
        Long startTime = new Long(System.currentTimeMillis());
        SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "ADUpdate Task is getting started at "+SyMUtil.getDate(startTime.longValue()));
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        
        Long endTime = null;
        
        Long eventLogID = null;
        // Default user name kept for scheduled runs; the manual branch overwrites it with
        // USER_NAME.
        String userName = "DC-SYSTEM-USER";
        // LinkedHashMap keeps insertion order, so the summary lists domains in the order they were
        // processed.
        LinkedHashMap domainsWithStatus = new LinkedHashMap();
        
        // With null or empty properties neither branch runs, the fields keep their current values,
        // and on a fresh instance the null domain list triggers the early return below.
        if((taskProps != null) && (!taskProps.isEmpty())) {
            // executeTaskNow always puts UPDATE_TYPE, so runs started through it take this branch.
            // Values are read with get, not getProperty, because they are Integer, List and Long
            // objects, not Strings.
            if(taskProps.get("UPDATE_TYPE") != null) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "AD Reports update attributes is non null. Assuming this is invoked manually.");
                userName = (String)taskProps.get("USER_NAME");
                updateType = (Integer)taskProps.get("UPDATE_TYPE");
                domainNames = (List)taskProps.get("DOMAIN_NAMES");
                customerID = (Long)taskProps.get("CUSTOMER_ID");

                try {
                // A failure here is only logged; the run continues with the values already read
                // from the properties.
                ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainNames, updateType);
                } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating AD Update Scope - domains details in DB", ex);
                }
            }
            else {
                try {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "AD Reports update attributes is null. Assuming this is invoked from scheduler. So taking values from ADUpdateScope table.");
                    ADReportsUtil adReportsUtil = new ADReportsUtil();

                    domainNames = ADUpdateScopeProvider.getInstance().getDomainNamesFromADUpdateScope(true);
                    updateType = ADUpdateScopeProvider.getInstance().getReportUpdateType();
                    
                    // Cross checking to filter AD managed domains.
                    String[] domainNameArr = new String[domainNames.size()];
                    
                    // The array is sized to every scope domain, so slots for domains that fail
                    // isValidDomain stay null instead of being compacted.
                    for(int i = 0; i < domainNames.size(); i++) {
                        String domain = (String) domainNames.get(i);
                        
                        if(adReportsUtil.isValidDomain(domain)) {
                            domainNameArr[i] = domain;
                        }
                    }
                    
                    Criteria resCrit = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainNameArr, QueryConstants.IN);
                    // The customer ID comes from Resource rows whose DOMAIN_NETBIOS_NAME is in the
                    // array, and it is used for the event log and for every bulk update.
                    customerID = CustomerInfoUtil.getInstance().getCustomerIDForResource(resCrit);
                    SyMLogger.info(logger, sourceClass, sourceMethod,"customerID "+customerID);
                } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD Update Scope details from DB", ex);
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod,"ObjectStore - attributes value at ADUpdateTask "+taskProps);
        }
        
        // Returns before any event log entry or SyMTask row is written.
        if(domainNames == null || domainNames.isEmpty()) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot perform AD updates. Domains List passed as empty.");
            return;
        }
        
        SyMLogger.info(logger, sourceClass, sourceMethod, "AD update will be invoked for the Domains: " + domainNames);
        
        String i18n = "desktopcentral.server.activedir.task.AD_Reports_update_initiated";
        // Remarks are the list's string form, then "@@@", then the formatted start date, for
        // example "[D1, D2]@@@<start date>".
        Object remarksArgs = domainNames +"@@@"+ SyMUtil.getDate(startTime.longValue());                
        // The returned ID is passed to addorUpdateEvent at the end so the completion message
        // updates this same entry.
        eventLogID = DCEventLogUtil.getInstance().addEvent(EventConstant.AD_UPDATES, userName, null, i18n, remarksArgs, true, customerID);
        
        ArrayList<String> syncFailedForDomains =  new ArrayList<String>();
        
        try {
            // Passing a null end time leaves an existing row's completion time unchanged and sets
            // status 5004, the code isADUpdatesIncomplete checks for.
            ADUpdateTaskExecutor.updateADTaskDetails(startTime, null, new Integer(5004));
            
            int domainsCnt = domainNames.size();
            // Fixed at the task start, so every domain's bulk update receives the same timestamp
            // rather than its own start time.
            long currentTime = startTime;
            
            for(int s=0; s<domainsCnt; s++) {
                String domainName = (String) domainNames.get(s);
                
                try {
                    Properties dcStatusProps = ADAccessProvider.getInstance().getDCStatus(domainName);
                    
                    // A domain is skipped only when status properties are returned and "status" is
                    // not "true"; null properties fall through to a normal update.
                    if(dcStatusProps != null && !"true".equalsIgnoreCase(dcStatusProps.getProperty("status"))) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot perform AD updates for domain: "+domainName + " Domain Controller is not reachable. Status Details: "+dcStatusProps);
                        syncFailedForDomains.add(domainName);
                        ADUpdateTaskExecutor.updateTaskStatus(domainName, new Integer(5003));
                        domainsWithStatus.put(domainName, new Integer(5003));                        
                        // Even an unreachable domain gets a bulk-update call, with 5003 passed in
                        // place of the update type.
                        ADToDBUpdator.getInstance().updateBulkADContents(domainName, new Integer(5003), currentTime, customerID);
                    }
                    else {
                        long domainST = System.currentTimeMillis();
                        SyMLogger.info(logger, sourceClass, sourceMethod, "------------------------------------------------------------------------");
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Starting ADUpdates for Domain: " + domainName + " at: "+SyMUtil.getDate(domainST));
                        SyMLogger.info(logger, sourceClass, sourceMethod, "------------------------------------------------------------------------");
                        
                        // The domain is marked 5004 before the bulk update and 5002 after it, so a
                        // failure inside updateBulkADContents leaves it at 5004 until the catch
                        // below sets 5002.
                        ADUpdateTaskExecutor.updateTaskStatus(domainName, new Integer(5004));
                        ADToDBUpdator.getInstance().updateBulkADContents(domainName, updateType, currentTime, customerID);
                        ADUpdateTaskExecutor.updateTaskStatus(domainName, new Integer(5002));
                        
                        long domainET = System.currentTimeMillis();
                        // Whole minutes by integer division: a 150000 ms run gives 150000 / 60000
                        // = 2.
                        long domainTT = (domainET - domainST) /(1000 * 60L);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "------------------------------------------------------------------------");
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Completing ADUpdates for Domain: " + domainName + " at: "+SyMUtil.getDate(domainET) + " Time taken: " + domainTT + " minutes");
                        SyMLogger.info(logger, sourceClass, sourceMethod, "------------------------------------------------------------------------");
                        domainsWithStatus.put(domainName, new Integer(5002));
                    }
                } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating contents of Domain: " + domainName, ex);
                    ADUpdateTaskExecutor.updateTaskStatus(domainName, new Integer(5002));
                    domainsWithStatus.put(domainName, new Integer(5003));
                }
            }
            
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing ADUpdate task.", ex);
        }
        finally {
            endTime = new Long(System.currentTimeMillis());
            ADUpdateTaskExecutor.updateADTaskDetails(startTime, endTime, new Integer(5002));
            ADUpdateTaskExecutor.clearTaskList();
        }
        
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "ADUpdate Task is completed at "+SyMUtil.getDate(endTime.longValue()));
        // Total minutes truncated the same way as the per-domain time, so a run under 60 seconds
        // logs 0.
        long totalTT = (endTime - startTime) /(1000 * 60L);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Domains updated: " + domainNames +" Total time taken: " + totalTT + " minutes.");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "========================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n");
        
        SyMLogger.info(logger, sourceClass, sourceMethod, "Start of AD Changes Summary for domains: "+domainsWithStatus);
        ADPostUpdateActionsHandler adPostHandler = new ADPostUpdateActionsHandler();
        // Receives each domain's final status and the task start time; failed domains are also
        // passed separately below only if any were collected.
        adPostHandler.generateADChangesSummary(domainsWithStatus, startTime);
        
        if ( !syncFailedForDomains.isEmpty() ) {
            adPostHandler.generateADSyncFailureSummary(syncFailedForDomains);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "End of AD Changes Summary for domains: "+domainsWithStatus);        
        
        i18n = "desktopcentral.server.activedir.task.AD_Reports_update_completed";
        remarksArgs = domainNames +"@@@"+ SyMUtil.getDate(endTime.longValue());                
        // Reuses eventLogID from the start, with the end date in place of the start date in the
        // remarks.
        DCEventLogUtil.getInstance().addorUpdateEvent(eventLogID, EventConstant.AD_UPDATES, userName, null, i18n, remarksArgs, true, customerID);
        
        SyMLogger.info(logger,sourceClass,sourceMethod,"Going to call updateDaysToExp method to update days to expire column");
        ADDataProvider.updateDaysToExp();
                
    }
    
    /**
     * Reports the domain list held in the instance field, which is null until executeTask sets it.
     */
    public String toString()
    {
        return "ADUpdateTask created for domains: " + domainNames;
    }
    
}
