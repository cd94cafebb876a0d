/*
 * Runs as a scheduled inventory scan. It reads the task's customer and user from the scheduler
 * task details and checks whether that user manages all computers. It then gathers the managed
 * computer resource IDs to scan and records an audit entry for them. A technician gets
 * per-platform scan configurations, while an admin gets updated scan metadata instead. Finally it
 * schedules a one-time InvSummaryGenerationTask, delayed by an estimate based on the computer
 * count, and stores the new task ID and audit ID as inventory parameters for the technician or the
 * customer's admins.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvScanTaskScheduler implements SchedulerExecutionInterface {

    /**
     * Step-by-step details go to InventoryLog; InvSummaryLog gets only one line per run, and only
     * when the whole try block completes.
     */
    private Logger logger = Logger.getLogger("InventoryLog");
    private Logger log = Logger.getLogger("InvSummaryLog");
    private String sourceClass = "InvScanTaskScheduler";

    /**
     * Every exception is caught and logged, so the scheduler always sees a normal return; a
     * failure part-way leaves earlier writes (metadata, audit entry, configurations) in place.
     */
    @Override
    public void executeTask(Properties taskProps) {
        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "********************Inventory Scan Scheduled Task Starts********************");
        TaskUtil taskUtil = null;
        // Seconds since the epoch, not milliseconds; for admins this value is stored as
        // InvLastScanTime.
        Long startTime = new Long(System.currentTimeMillis() / 1000);
        SyMLogger.info(logger, sourceClass, sourceMethod, "executeTask() invoked at " + startTime);

        try {

            // The property is required, because Long.valueOf on a null or non-numeric string
            // throws NumberFormatException, which ends the run in the catch block.
            Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID")).longValue();

            Long customerID = null;
            Long technicianID = null;
            Long userID = null;

            taskUtil = TaskUtil.getInstance();
            DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);

            // customerID stays null when the task has no customer relation row, and the null is
            // then passed on to every later lookup and parameter name.
            if (taskDetailsDO.containsTable("TaskToCustomerRel")) {
                Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                if (taskToCustRelRow != null) {
                    customerID = (Long) taskToCustRelRow.get("CUSTOMER_ID");
                }
            }

            if (taskDetailsDO.containsTable("TaskToUserRel")) {
                Row row = taskDetailsDO.getRow("TaskToUserRel");
                if (row != null) {
                    userID = (Long) row.get("USER_ID");
                    // technicianID is the login ID derived from the task's user ID, and every
                    // later per-technician lookup is keyed by it.
                    technicianID = DCCoreUserHandler.getLoginIDForUserID(userID);
                }
            }

            // This flag chooses between the two branches below: metadata for admins, or
            // per-technician configurations and parameters.
            boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);

            DCMetaDataUtil metaDataUtil = null;
            if (isAdmin) {
                String mdParamName = "InvLastScanTime";
                String mdParamValue = startTime.toString();
                metaDataUtil = DCMetaDataUtil.getInstance();
                metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, customerID);
            }

            java.util.List lisSoMComps = null;
            ArrayList resourceIDList = new ArrayList();

            // Only non-admins read their explicit UserResourceMapping rows; for admins the list
            // stays empty.
            if (!isAdmin) {
                Criteria technicianCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL);
                DataObject dataObject = SyMUtil.getPersistence().get("UserResourceMapping", technicianCriteria);

                if (!dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("UserResourceMapping");
                    while (iterator.hasNext()) {
                        resourceIDList.add(((Row) iterator.next()).get("RESOURCE_ID"));
                    }
                }
            }

            // Example: a technician mapped to resources 101 and 102 gets an IN criteria on those
            // IDs, limited to managed computers. With no mappings, or for an admin, the technician
            // and customer lookup is used instead.
            if (!resourceIDList.isEmpty()) {
                lisSoMComps = SoMUtil.getInstance().getManagedComputerResourceIDs(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceIDList.toArray(), QueryConstants.IN));
            } else {
                lisSoMComps = SoMUtil.getInstance().getManagedComputerResourceIDsByTech(technicianID,customerID);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to process " + lisSoMComps.size() + " computers for the technician " + DCCoreUserHandler.getDCUser(technicianID) + " for the customer " + CustomerInfoUtil.getInstance().getCustomerName(customerID));
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Computers list : " + lisSoMComps);

            // The audit entry is created before any configuration, so its ID can be passed into
            // the scan properties and stored with the summary task.
            Long auditID = InvAuditPopulator.populateInvAuditEntry(lisSoMComps, 2);
            Long collectionID = null;
            if (!isAdmin) {
                //Creating Task starts
                Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
                Long taskID = (Long) taskDetailsRow.get("TASK_ID");

                Properties prop = taskUtil.getTaskProperties(taskID);
                // The audit ID, customer and technician travel inside the task properties that
                // addInventoryScanAsConfiguration receives.
                prop.put("customerID", customerID);
                prop.put("technicianID", technicianID);
                prop.put("auditID", auditID);

                SyMLogger.debug(logger, sourceClass, sourceMethod, "prop for technician scan task : " + prop);

                // Platforms 1 and 2
                int platform = 1;
                // Runs for platform 1 and then 2. The old collection is deleted only after a new
                // one is created, so a failed creation keeps the previous collection.
                do {
                    String Platform_id = Integer.toString(platform);
                    if (InvUtil.getInstance().isConfigNeeded(platform, technicianID, customerID)) {
                        collectionID = InventoryConfigurationUtil.getInstance().addInventoryScanAsConfiguration(prop, Platform_id);
                        if (collectionID != null) {
                            InvUtil.getInstance().deleteOldCollection(platform, technicianID, collectionID);
                        }
                    }
                    platform = platform + 1;
                } while (platform <= 2);
            } else {
                // metaDataUtil was set only in the admin branch above, so it is non-null here.
                metaDataUtil.addOrUpdateMetaDataParam("AuditID", auditID.toString(), customerID);
                metaDataUtil.generateMetaData();
            }
            // The operation type is kept as a string for the scheduler properties and converted
            // back to an Integer to look up the schedule name.
            String operationTypeStr = String.valueOf(98);
            String workflowName = "InvSummaryGenerationTask";
            String workEngineId = "DesktopCentral";
            int computersCount = 0;
            if (lisSoMComps != null) {
                computersCount = lisSoMComps.size();
            }

            // The returned date and time are now plus the estimated summary delay, in the formats
            // getDateAndTime builds.
            Hashtable dateAndTimeHash = this.getDateAndTime(computersCount);
            String time = (String) dateAndTimeHash.get("TIME");
            String date = (String) dateAndTimeHash.get("DATE");

            //Adding InvSummaryGenerationTask
            String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(Integer.valueOf(operationTypeStr), customerID, technicianID);
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", operationTypeStr);
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", scheduleName);
            schedulerProps.put("taskName", "inv_schedule_summary");
            schedulerProps.put("className", "com.adventnet.sym.server.inventory.InvSummaryGenerationTask");
            schedulerProps.put("description", "Inventory Summary Generation");
            schedulerProps.put("customerID", customerID);
            // "Once" makes the summary task a one-time run at the computed date and time, not a
            // recurring schedule.
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", time);
            schedulerProps.put("date", date);
            schedulerProps.put("userID", userID);
            Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully added InvSummaryGenerationTask at time " + time + " on date " + date + " with operationType " + operationTypeStr + " and task_id " + taskId + " , customerID " + customerID);
            boolean isMSP = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().isMSP();
            // A technician's IDs are stored against their login ID, while an admin's IDs go into
            // parameters suffixed with the customer ID.
            if (!isAdmin) {
                //Adding the task id and the audit id as per technician.
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "SCHEDULED_TASK_ID", taskId.toString());
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "SCHEDULED_AUDIT_ID", auditID.toString());
            } else {//Non MSP and MSP Cases.
                InvDBUtil.getInstance().updateInvParameter("SCHEDULED_TASK_ID_" + customerID, taskId.toString());
                InvDBUtil.getInstance().updateInvParameter("SCHEDULED_AUDIT_ID_" + customerID, auditID.toString());
                // For an MSP setup the parameters are copied only to that customer's admins;
                // otherwise they are copied to every admin.
                if (isMSP) {
                    InvDBUtil.getInstance().copyParamsToCustomerAdmins("SCHEDULED_TASK_ID_" + customerID, taskId.toString(),customerID);
                    InvDBUtil.getInstance().copyParamsToCustomerAdmins("SCHEDULED_AUDIT_ID_" + customerID, auditID.toString(),customerID);
                } else {
                    InvDBUtil.getInstance().copyParamsToAllAdmins("SCHEDULED_TASK_ID_" + customerID, taskId.toString());
                    InvDBUtil.getInstance().copyParamsToAllAdmins("SCHEDULED_AUDIT_ID_" + customerID, auditID.toString());
                }

            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "********************Inventory Scan Scheduled Task Ends********************");
            SyMLogger.info(log, sourceClass, sourceMethod, "Inventory Scan Task Scheduled.");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception  while executing task: InvScanTaskScheduler", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Completed execution of task " + "InvScanTaskScheduler.");
    }

    /**
     * this method returns the time and the date value
     *  which will be used to create the summary generation scheduler
     * 
     * @param computersCount
     */
    private Hashtable getDateAndTime(int computersCount) {
        InvDBUtil.getInstance().getInvParameter("ALERTS_INTERVAL");
        Integer interval = new Integer(this.calculateTimeToGenerateSummary(computersCount));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, interval.intValue());
        String hh = getNumber(c.get(c.HOUR_OF_DAY));
        String mm = getNumber(c.get(c.MINUTE));
        String ss = getNumber(c.get(c.SECOND));

        String time = hh + ":" + mm + ":" + ss;
        logger.log(Level.FINE, "Time for patch deploy task " + time);

        String dd = getNumber(c.get(c.DATE));
        // Calendar.MONTH is zero-based, so 1 is added to get calendar month numbers 1 to 12.
        String mn = getNumber(c.get(c.MONTH) + 1);
        int yyyy = c.get(c.YEAR);

        String date = mn + "/" + dd + "/" + yyyy;
        logger.log(Level.FINE, "Date for patch deploy task " + date);

        Hashtable dateHash = new Hashtable();

        dateHash.put("TIME", time);
        dateHash.put("DATE", date);

        return dateHash;
    }

    /**
     * Pads to two digits: 7 becomes "07", while 23 stays "23". The calendar fields passed here are
     * never negative.
     */
    public String getNumber(int num) {
        String number = "00";
        if (num < 10) {
            number = "0" + num;
        } else {
            number = String.valueOf(num);
        }
        return number;
    }

    /**
     * Total seconds are (seconds per computer × computer count) + 5400, converted to whole minutes
     * plus one. Example: 100 computers at 6 s gives 600 + 5400 = 6000 s, so 100 + 1 = 101 minutes;
     * with 0 computers the result is 91.
     */
    private int calculateTimeToGenerateSummary(int computersCount) {
        int interval = 0;
        int defaultTime = 90 * 60; //Default time - 1 hr 30 min 
        String timeInterval = InvDBUtil.getInstance().getInvParameter("POPULATION_TIME_PER_COMP");
        // On first use, the default of 6 seconds per computer is written back, so later runs read
        // it from the stored parameter.
        if (timeInterval == null) {
            timeInterval = String.valueOf(6); //6 secs per comp
            InvDBUtil.getInstance().updateInvParameter("POPULATION_TIME_PER_COMP", timeInterval);
        }
        // A stored value that is not an integer throws NumberFormatException, which reaches the
        // catch in executeTask before the summary task is scheduled.
        interval = Integer.parseInt(timeInterval);
        interval = interval * computersCount;
        interval = interval + defaultTime;
        interval = (interval / 60) + 1; //converting to minutes..

        logger.log(Level.INFO, "Calculated time to generate summary : " + interval + " minutes..");
        return interval;
    }
}
