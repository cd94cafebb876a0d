/*
 * Runs a scheduled round of housekeeping: deleted patch status and old APD task cleanup, removal
 * of orphaned applied configuration history, temporary custom report, duplicate computer, USB
 * record and deleted computer cleanup, two asynchronous inventory submissions, and collection,
 * announcement and deployment policy cleanup. executeTask drives every step in a fixed order. The
 * early steps each sit in their own try block, so a failure is logged and the next step still
 * runs. The later collection, deployment and install props steps share the outer try, so an
 * exception there skips whatever follows it. The finally block always notifies the registered
 * global task listeners, and the config history delete is built as SQL and executed under a shared
 * lock.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DuplicateCompHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigStatusUpdator;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.reports.CustomReportUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.task.GlobalTaskHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCGlobalTask  implements SchedulerExecutionInterface  {

    /**
     * toString returns this value, so it is the name the task shows wherever it is printed or
     * logged as a string.
     */
    public static final String TASK_NAME = "DCGlobalTask";
    private Logger logger = Logger.getLogger(DCGlobalTask.class.getName());

    /**
     * DCGlobalTask Constructor
     */
    public DCGlobalTask() {
        logger.log(Level.INFO, "DCGlobalTask() instance created.");
    }
    
    /**
     * Executes the global cleanup task
     */
    @Override
    public void executeTask(Properties taskProps) {
        // Used only to stamp the start of the run in the log.
        Long currTime = Long.valueOf(System.currentTimeMillis());
        logger.log(Level.INFO,"DCGlobalTask Task is invoked at " + SyMUtil.getDate(currTime));
        try {
            try {
            	logger.log(Level.INFO, "DeletedPatchStatusCleanup Task Initiated");
                // The deleted patch status cleanup and deleteOldAPDTasks share one try, so if the
                // first throws, the APD check is skipped for this run. deleteOldAPDTasks catches
                // its own exceptions.
                PatchSummaryUtil.getInstance().DeletedPatchStatusCleanup();
                deleteOldAPDTasks();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Caught exception while Cleaning the Patch Store ", ex);
            }
            try {
                // cleanUpConfigHistory lets failures from building or running the delete
                // propagate, and they are logged here as warnings before the next step.
                cleanUpConfigHistory();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Caught exception while cleaning up configuration history in DCGlobalTask", ex);
            }
            try {
                CustomReportUtil cru = new com.adventnet.sym.webclient.reports.CustomReportUtil();
                cru.deleteTempCustomReport();
            } catch (Exception ee) {
                logger.log(Level.WARNING, "Caught exception while cleaning up for Temporary CustomReportView  DCGlobalTask", ee);
            }
            try {
               DuplicateCompHandler.getInstance().removeDuplicateComputer();
             } catch (Exception e) {
               logger.log(Level.WARNING, "Caught exception while cleaning up duplicate computer  DCGlobalTask", e);
             }
            try {
                logger.log(Level.INFO,"CleanUpUsbRecordsUSBDa() is going to execute from DCGlobalTask...");
                USBDataUtil.getInstance().CleanUpUsbRecords();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Caught exception while cleaning up usb record history in DCGlobalTask", ex);
            }
            try{
                SoMUtil.getInstance().scheduledCleanUpForDeletedComputer();
            }
            catch(Exception ex){
                logger.log(Level.WARNING, "Caught exception while cleaning up DeletedComputer table entries and the xml files in DCGlobalTask : ",ex);
            }
            try{
                logger.log(Level.INFO,"Stating the thread for sending commercial software details..");
                // Both send methods log and swallow their own exceptions, so a failed submission
                // does not reach this catch and the run carries on.
                sendCommercialSWDetails();
            }catch(Exception e){
                logger.log(Level.INFO,"Exception occurred while sending commercial software details from scheduler..");
            }
            try{
                logger.log(Level.INFO,"Starting the thread for sending prohibited software, block exe details..");
                sendPSWBlockExeDetails();
            }catch(Exception e){
                logger.log(Level.INFO,"Exception occurred while sending prohibited software, block exe details from scheduler..");
            }
            // From here on the steps share the outer try: an exception in any of them skips the
            // rest, including deployment policy cleanup, the install props write and the FSM
            // check, and is logged as SEVERE. Expired collections are processed before auto-trash,
            // and trashed collections are cleaned up after it.
            ConfigHandler handler = new ConfigHandler();
            handler.processForExpiredCollections();
            handler.autoTrashCollection();
            CollectionUtil.cleanupForTrashCollections();
            CollectionUtil.cleanupForDeletedAnnouncemnet();
            handler.cleanupForDeletedColln();
            CollectionUtil.showOrHideAutoTrashAlertMsg(null);
            logger.log(Level.INFO,"deleteNotAliveDeploymentPolicies() is going to execute from DCGlobalTask...");
            DeploymentTemplateHandler.getInstance().deleteNotAliveDeploymentPolicies();
            logger.log(Level.INFO,"End of executeTask() from instance of DCGlobalTask");
            DCApiFactoryProvider.getDCUtilAccessAPI().writeInstallPropsInFile();
            // The FSM corruption analysis runs only when the active database name is postgres,
            // compared without regard to letter case.
            if (DBUtil.getActiveDBName().equalsIgnoreCase("postgres")) {
                DCApiFactoryProvider.getDCUtilAccessAPI().analyseFSMCorruption();
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while Executing DCGlobalTask", e);
        }finally{
            // Listeners are notified even when a step above threw, so they run after every
            // execution of this task.
            GlobalTaskHandler.getInstance().invokeGlobalTaskListeners();
            logger.log(Level.INFO, "End of executeTask() from instance of DCGlobalTask");
        }
        }

    /**
     * Returns the name of the task
     */
    @Override
    public String toString() {
        return TASK_NAME;
    }

    /**
     * Cleans up the AppliedConfigHistory table
     * 
     * @throws Exception
     */
    private void cleanUpConfigHistory() throws Exception {
        logger.log(Level.INFO, "cleanUpConfigHistory() is going to execute from DCGlobalTask...");
        String cleanUpSQL = getConfigHistoryCleanUpSQL();
        logger.log(Level.INFO, "Going to execute SQL for cleaning up config history: " + cleanUpSQL);
        // The delete runs while holding ConfigStatusUpdator.CONFIG_TABLE_LOCK, so it cannot
        // overlap other code that synchronizes on the same object.
        synchronized (ConfigStatusUpdator.CONFIG_TABLE_LOCK) {
            RelationalAPI.getInstance().execute(cleanUpSQL);
        }
        logger.log(Level.INFO, "Cleaned up config history successfully ");
    }

    /**
     * Queues inventory operation type 190 for customer ID 1 through InvUtil. Only the submission
     * happens here, and a failure to submit is logged at SEVERE and swallowed.
     */
    private void sendCommercialSWDetails() {
         try {
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            props.put("operationType", 190);
            props.put("customerID", new Long(1));
            invUtil.executeAsAsynTask(props);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while adding commercial sw task", ex);
        }
    }
    /**
     * Same as sendCommercialSWDetails but with operation type 191, for prohibited software and
     * block exe details.
     */
    private void sendPSWBlockExeDetails() {
         try {
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            props.put("operationType", 191);
            props.put("customerID", new Long(1));
            invUtil.executeAsAsynTask(props);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while adding pswblockexe task", ex);
        }
    }
    /**
     * Builds, without running it, a DELETE on AppliedConfigHistory whose criteria is HISTORY_ID IN
     * a subquery. The subquery keeps the ach HISTORY_ID values whose joined UpdatedConfigHistory
     * HISTORY_ID is null, meaning applied history rows with no updated history counterpart. For
     * example, applied ids 1, 2 and 3 with updated ids 1 and 3 delete only id 2. Errors are logged
     * and rethrown.
     */
    public String getConfigHistoryCleanUpSQL() throws Exception {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("AppliedConfigHistory");
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AppliedConfigHistory","ach"));
            Criteria criteriaSub = new Criteria(Column.getColumn("uch", "HISTORY_ID"), null, QueryConstants.EQUAL);
            // A left join is needed because an inner join would drop exactly the unmatched rows
            // that the delete is meant to find.
            subQuery.addJoin(new Join(Table.getTable("AppliedConfigHistory", "ach"), Table.getTable("UpdatedConfigHistory","uch"), new String[] { "HISTORY_ID" }, new String[] { "HISTORY_ID" }, Join.LEFT_JOIN));
            subQuery.addSelectColumn(Column.getColumn("ach","HISTORY_ID"));
            subQuery.setCriteria(criteriaSub);
            Criteria criteria = new Criteria(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"),
                    new DerivedColumn("HISTORY_ID", subQuery), QueryConstants.IN);
            deleteQuery.setCriteria(criteria);

            String deleteSQL = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
            return deleteSQL;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    /**
     * Deletes old APD tasks once the days since APD_BUILD_DETECTED_TIME exceed a migration limit,
     * then clears the related patch DB parameters. Any exception, including a non-numeric stored
     * value, is caught here, so the run simply does nothing further.
     */
    public void deleteOldAPDTasks() throws Exception {
    try
    {
      logger.log(Level.INFO, "APD Old Task deletion based on migration limit");
      String detected_time = PatchUtil.getInstance().getPatchDBParameter("APD_BUILD_DETECTED_TIME");
      // When APD_BUILD_DETECTED_TIME is absent nothing happens. Both branches below remove it once
      // handled, so later runs stop at this check.
      if (detected_time != null)
      {
        DataObject dobj = new PatchConfigUtil().getAllOldTaskDetails();
        if (!dobj.isEmpty())
        {
          int maxLimit = 0;
          // SAS uses a fixed limit of 60 days. Otherwise the larger of the DB and crawler
          // MIGRATION_DATE_LIMIT values is used, each counting as 0 when absent: DB 30 and crawler
          // 45 give 45. When both are absent the limit is 0, so deletion happens from the second
          // elapsed day.
          if (CustomerInfoUtil.getInstance().isSAS()) {
            maxLimit = 60;
          } else {
            int dbDateLimit = 0;
            int crawlerDateLimit = 0;
            String dateLimit = PatchUtil.getInstance().getPatchDBParameter("MIGRATION_DATE_LIMIT");
            if (dateLimit != null) {
              dbDateLimit = Integer.valueOf(dateLimit).intValue();
            }
            String crawlerdateLimit = PatchUtil.getPatchCrawlerParameter("MIGRATION_DATE_LIMIT");
            if (crawlerdateLimit != null) {
              crawlerDateLimit = Integer.valueOf(crawlerdateLimit).intValue();
            }
            maxLimit = dbDateLimit > crawlerDateLimit ? dbDateLimit : crawlerDateLimit;
          }
          Date d = new Date();
          Long detectedTimeLong = Long.valueOf(detected_time);
          Date detectedDate = new Date(detectedTimeLong.longValue());
          long difference = d.getTime() - detectedDate.getTime();
          // 86400000 is the number of milliseconds in a day. Integer division gives whole elapsed
          // days rounded down, so 45.9 days counts as 45.
          long daysBetween = difference / 86400000L;
          // Deletion waits until elapsed days exceed the limit. With a limit of 45, day 45 gives 0
          // and waits, while day 46 gives -1 and deletes.
          if (maxLimit - daysBetween < 0L)
          {
            logger.log(Level.INFO, "Deletion date reached");
            new PatchConfigUtil().deleteOldAPDTasks(dobj);
            // The four parameters are cleared after the delete so that the null check above ends
            // later runs, and an event log entry records the deletion.
            PatchUtil.getInstance().deletePatchDBDetailsParam("APD_BUILD_DETECTED_TIME");
            PatchUtil.getInstance().deletePatchDBDetailsParam("MIGRATION_DATE_LIMIT");
            PatchUtil.getInstance().deletePatchDBDetailsParam("CREATE_OLD_TASK");
            PatchUtil.getInstance().deletePatchDBDetailsParam("MODIFY_OLD_TASK");
            logger.log(Level.INFO, "Deleted successfully APD Old Task based on migration limit");
            DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
            String i18n = "dc.admin.patch.Delete_Old_APD_Tasks";
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, "DC-SYSTEM-USER", null, i18n, null, false);
          }
          else
          {
            logger.log(Level.INFO, "Deletion date not reached");
          }
        }
        else
        {
          // No old tasks exist, so the migration parameters are cleared at once without waiting
          // for the limit.
          PatchUtil.getInstance().deletePatchDBDetailsParam("APD_BUILD_DETECTED_TIME");
          PatchUtil.getInstance().deletePatchDBDetailsParam("MIGRATION_DATE_LIMIT");
          PatchUtil.getInstance().deletePatchDBDetailsParam("CREATE_OLD_TASK");
          PatchUtil.getInstance().deletePatchDBDetailsParam("MODIFY_OLD_TASK");
        }
      }
    }
    catch (Exception e)
    {
      logger.log(Level.INFO, "Exception occurred while deleting apd old tasks");
      e.printStackTrace();
    }
  }
}
