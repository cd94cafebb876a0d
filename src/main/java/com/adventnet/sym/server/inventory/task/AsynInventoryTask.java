/*
 * Runs one of several inventory background jobs, chosen by the integer operationType in the task
 * properties. It passes customerID and other per-job values from the same Properties to inventory
 * utility singletons, and a code with no matching case does nothing. The summary jobs serialize on
 * InvDataPopulator's POPULATION_SUMMARY_LOCK, and the refresh of the globally excluded computers
 * cache serializes on this class's public lock, so other code that synchronizes on either object
 * never runs alongside them. Any Exception is printed and swallowed, so the scheduler gets a
 * normal return.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvDataPopulator;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynInventoryTask implements SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger(AsynInventoryTask.class.getName());
    private static String sourceClass = "AsynInventoryTask";
    /**
     * Monitor for rebuilding the cached globally excluded list; created with new Integer instead
     * of valueOf, so it is a distinct object and not the shared cached Integer for 1 that
     * unrelated code could also lock.
     */
    public static final Integer INV_PSW_EXCLUSION_LOCK  = new Integer(1);

    public AsynInventoryTask()
    {
    }

    public void executeTask(Properties taskProps)
    {
        String sourceMethod = "executeTask";
        logger.log(Level.INFO,"**********************Executing AsynInventoryTask **************************");
        int operationType = 0;
        Long customerID = 0L;
        try
        {
            // Unboxing throws NullPointerException when operationType is missing, and a value of
            // another type throws ClassCastException; both go to the catch below before any job
            // runs, and customerID becomes null rather than 0 when its property is absent.
            operationType = (Integer)taskProps.get("operationType");
            customerID = (Long)taskProps.get("customerID");
            switch (operationType)
            {
                // ServiceNow data sync
                case 7001:
                    Logger.getLogger("ServiceNowIntegrationLogger").info("Going to start servicenow database sync from AsynInventoryTask");
                    ServiceNowDataSyncHandler.getInstance().syncDataFromServiceNow();
                    Logger.getLogger("ServiceNowIntegrationLogger").info("Competed servicenow database sync from AsynInventoryTask");
                    break;
                // commercial software details
                case 190:
                    // Boolean.valueOf gives true only for the text "true" in any letter case, so a
                    // missing or different parameter value skips the send entirely.
                    boolean isCSWEnabled = Boolean.valueOf(InvDBUtil.getInstance().getCommSWParameter("COMMERCIAL_SW_ALERT"));
                    if(isCSWEnabled)
                    {
                        logger.log(Level.INFO,"Thread started for storing Commercial SW Details");
                        InvSWUtils.getInstance().sendCommercialSWDetails();
                        logger.log(Level.INFO,"Thread completed for storing Commercial SW Details");
                        // resetFields follows every send, here and in code 191, before the next
                        // send begins.
                        CreatorDataPost.getInstance().resetFields();
                    }
                    break;
                // prohibited software and blocked executable details
                case 191:
                    // Same true-only rule as code 190, but the switch is read through
                    // getInvParameter.
                    boolean isPSWEnabled = Boolean.valueOf(InvDBUtil.getInstance().getInvParameter("PSW_BLOCKEXE_ALERT"));
                    if(isPSWEnabled)
                    {
                        logger.log(Level.INFO,"Thread started for storing Prohibited SW Details");
                        InvSWUtils.getInstance().sendProhibitedSWDetails();
                        logger.log(Level.INFO,"Thread completed for storing Prohibited SW Details");
                        CreatorDataPost.getInstance().resetFields();

                        logger.log(Level.INFO,"Thread started for storing Block executable Details");
                        InvSWUtils.getInstance().sendBlockExeDetails();
                        logger.log(Level.INFO,"Thread completed for storing Block executable Details");
                        CreatorDataPost.getInstance().resetFields();
                    }
                    break;
                // prohibited software summary update
                case 1907:
                    // The cast needs an ArrayList or null; any other List type throws
                    // ClassCastException and ends the task in the catch.
                    List allSWList = (ArrayList) taskProps.get("allSWList");
                    InvProhibitedSWReqUtil.getInstance().updateProhSWSummaryTable(allSWList, customerID);
                    break;
                // auto-assign software as commercial
                case 1908:
                    logger.log(Level.INFO,"Thread started for auto-assign software as commercial...");
                    InvSWUtils.getInstance().autoAssignCSWDetails();
                    break;
                // apply newly added metering rules for each given customer
                case 2480:
                    logger.log(Level.INFO,"Thread to store pre-populated app definition details started...");
                    // A missing array makes the length read throw; otherwise customers are
                    // processed in array order, and an exception for one customer stops the ones
                    // after it.
                    Long[] customerIDs = (Long[])taskProps.get("customerIDs");
                    for(int q = 0; q < customerIDs.length; q++) 
                    {
                        Long custID = customerIDs[q];
                        InvSWMeteringUtil.getInstance().updateNewlyAddedRules(custID);
                    }
                    break;
                case 6131:
                    // Codes 6131, 6132 and 6133 all hold this lock while generating, so none of
                    // them runs at the same time as another or as other holders of that lock.
                    synchronized (InvDataPopulator.POPULATION_SUMMARY_LOCK) {
                        // With no customerID in the properties, the lock is taken and released
                        // without generating anything.
                        if (customerID != null) {
                            InvSummaryGenerator.getInstance().generateCompleteSummaryAndCounts(customerID);
                        }
                    }
                    break;
                case 6132:
                    synchronized (InvDataPopulator.POPULATION_SUMMARY_LOCK) {
                        InvSummaryGenerator.getInstance().generateCompleteSummary(customerID);
                    }
                    break;
                case 6133:
                    // Going through toString accepts any value whose text is a long, e.g. Integer
                    // 42 or the string "42" both give 42L; a missing technicianID throws
                    // NullPointerException before the lock is taken.
                    Long technicianID = Long.valueOf(taskProps.get("technicianID").toString());
                    synchronized (InvDataPopulator.POPULATION_SUMMARY_LOCK) {
                        InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customerID);;
                    }
                    break;
                // auto uninstall software XML
                case 6101:
                    InvAutoUninstallSWUtils.getInstance().generateSWUnistallXML(customerID);
                    break;
                // refresh the cached globally excluded computers
                case 6138:
                    logger.log(Level.INFO, "Going to update global psw exclusions since change in custom group..");
                    synchronized (INV_PSW_EXCLUSION_LOCK) {
                        // This empty list is discarded when the query result is assigned on the
                        // next line.
                        ArrayList globallyExcludedList = new ArrayList();
                        globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
                        // The database read and the cache write both happen inside the lock, so
                        // two concurrent refreshes cannot interleave their writes.
                        ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList",globallyExcludedList, 2);
                    }
                    logger.log(Level.INFO, "Completed updating global psw exclusions since change in custom group..");
                    break;
                // exclusion filter XML
                case 6102:
                    Long parentSWID = (Long) taskProps.get("parentSWID");
                    List childSWIDs = (ArrayList) taskProps.get("childSWIDs");
                    // Unboxing means a missing isAsync flag throws NullPointerException before
                    // filter generation starts.
                    boolean isAsync = (Boolean) taskProps.get("isAsync");              
                    logger.log(Level.INFO, "Thread started for generating Filter XML");
                    InvProhibitedSWReqUtil.generateExclusionFilter(parentSWID,childSWIDs, customerID, isAsync);
                    logger.log(Level.INFO, "Thread ended for generating Filter XML");
                    break;
                // WMI class XML regeneration and data clean up
                case 7101:
                    logger.log(Level.INFO,"Thread started for generating WMI class XML and data clean up");
                    InvScanSettingsUtil.regenerateWMIClassAndCleanUpData(customerID);
                    break;
                default:
                    break;
            }
            logger.log(Level.FINEST, "Finished task execution for operationType: "+ operationType + "customerId: "+ taskProps.get("customerID"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        logger.log(Level.INFO,"**********************Finished Executing AsynInventoryTask **************************");
    }
}
