/*
 * Completes a patch database sync from a bean of per-platform execution statuses: it stamps client
 * metadata, regenerates reports and collection versions when vulnerability data changed, and
 * records success, in-sync or failure in task details, events and report parameters.
 * performCustomerSpecificSync drives everything in three try blocks run in order: outcome
 * handling, then housekeeping (Patch Tuesday scheduler, stale task cleanup, email alerts,
 * support-time parameters, SUSE and quick schedulers), then a static-variable refresh. Private
 * helpers do the per-platform and per-customer work, such as auto-decline and approval of new
 * patches, superseded-patch collection updates, AV downloads and Linux metadata regeneration.
 */
package com.adventnet.sym.server.patch.task;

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
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomerDBSyncTask
{

    /**
     * Four loggers split output by concern: general sync progress, report generation, patch
     * approve and decline actions, and automatic-deployment collection changes for superseded
     * patches.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Logger autopatchlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    /**
     * Holds the task ID copied from the bean at the start of performCustomerSpecificSync. It is
     * read later in the same call for task-detail updates, task remarks, mail properties and the
     * alert JSON.
     */
    private Long taskId = null;

    /**
     * Returns the same bean it receives, possibly with VulnerabilityDBChanged set to true, or with
     * UpdateRunning set to false if the outcome phase throws. Statuses use 0 for changes applied,
     * 1 for already in sync and anything else for failure, as the outcome branches show.
     */
    public PatchDBSyncBean performCustomerSpecificSync(PatchDBSyncBean dbSyncProps){
            int windowsexecutionStatus =  dbSyncProps.getWindowsexecutionStatus();
            int macexecutionStatus =  dbSyncProps.getMacexecutionStatus();
            int executionStatus = dbSyncProps.getExecutionStatus();
            boolean isOfflineMetaGenReq = dbSyncProps.isOfflineMetaGenReq();
            boolean isVulnerabilityDBChanged = dbSyncProps.isVulnerabilityDBChanged();
            String userName = dbSyncProps.getUserName();
            taskId = dbSyncProps.getTaskID();
            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();             //No I18N
            PatchUtil patchUtil = PatchUtil.getInstance();
        try
        {
            // Clears the progress message and the sync-failure indicators left by an earlier run
            // before any outcome is known. A failure later in this call reports its own message
            // through sendPatchDbSyncFailMsg.
            MessageProvider.getInstance().hideMessage("VUL_DB_UPDATE_PROGRESS"); //No I18N
            UpdateDBTaskUtil.getInstance().hideSyncFailedMsg();
	    DBSyncHandler.deleteStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
            SyMUtil.deleteSyMParameter("SYNC_FAILED_BY_DISK_SPACE");//No I18N
            // Derives the overall status from the platform statuses. Windows replaces the bean's
            // value when it is not 1, and Mac replaces it again below when it is not 1, so Mac
            // wins when both differ from 1. For example, Windows 0 and Mac 1 give 0; Windows 1 and
            // Mac 0 give 0; Windows 0 and Mac 2 give 2, which takes the failure branch. When both
            // are 1, the bean's own executionStatus is kept.
            if(windowsexecutionStatus != 1 ){
               executionStatus = windowsexecutionStatus;
            if(executionStatus == 0){
                // The OS version file is registered for customers only when Windows data changed
                // and the bean also reports that the OS version sync succeeded.
                Boolean osVersionSyncStatus = dbSyncProps.getOsVersionSyncStatus();
                if(osVersionSyncStatus){
                    // OSVersion-build.xml is taken from the client data directory, and its full
                    // path is passed to addEntryForCustomer.
                    String osVersionFilePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "OSVersion-build.xml";
                    DCApiFactoryProvider.getPatchDBSyncApi().addEntryForCustomer(osVersionFilePath);
                }
            }
            }
            // The PatchResources metadata parameter is stamped with the current time in seconds,
            // e.g. 1700000000, whenever Windows data changed or the AV update step reported 0.
            // generateMetaData then rebuilds the metadata with the new value.
            if(windowsexecutionStatus == 0 || dbSyncProps.getAvUpdateExecutionStatus() == 0){
                Long startTime = new Long(System.currentTimeMillis()/1000);
                String mdParamName="PatchResources";//No I18N
                String mdParamValue=startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);   
                dcmetautil.generateMetaData();
            }
            // Mac gets its own timestamp parameter whenever its status is anything other than 1,
            // failures included, and its status then replaces executionStatus.
            if(macexecutionStatus != 1){
            Long startTime = new Long(System.currentTimeMillis()/1000);
            String mdParamName="MacPatchResources";//No I18N
            String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);
            dcmetautil.generateMetaData();
            
             executionStatus = macexecutionStatus;
            }
            
         // Location of the Ubuntu offline metadata under the client data parent directory. If this
         // directory is missing, Linux metadata is regenerated even when the bean does not request
         // it.
         Path path = Paths.get(DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"client-data"+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"ubuntu"+File.separator+"offline-meta");
            
            if(isOfflineMetaGenReq || Files.notExists(path)) { //No I18N
                Long startTime = new Long(System.currentTimeMillis()/1000);
                String mdParamName="LinuxPatchResources";//No I18N
                String mdParamValue=startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);
                dcmetautil.generateMetaData();
                
                // The asynchronous Linux offline meta task is started only when Linux patch DB
                // settings are enabled. The LinuxPatchResources stamp above is written either way.
                if(com.adventnet.sym.server.patch.util.PatchUtil.getInstance().isLinuxPatchDBSettingsEnabled()){
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName","LinusOfflineMetaTask");//No I18N
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());//No I18N
                Properties userProps = new Properties();
                logger.log(Level.INFO,"After DB sync - Found Linux changes, so Linux Offline meta task called"); //No I18N
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.LinuxOfflineMetaTask", taskInfoMap, userProps);
                }
            }


            // A successful sync forces the vulnerability-changed flag, both locally and on the
            // returned bean, so the report block below runs even when the bean arrived with the
            // flag false.
            if(executionStatus == 0){
                isVulnerabilityDBChanged = true;
                dbSyncProps.setVulnerabilityDBChanged(Boolean.TRUE);
            }
            // APD targets are refreshed for every outcome, before the changed-data check.
            new PatchConfigUtil().updateAPDTargets();
            if(isVulnerabilityDBChanged) {
                logger.log(Level.INFO,"Vul DB Changed. Hence generating reports");
                // A pending retry marker is consumed here: it is reset to false and a full summary
                // is requested. The isFullSummaryRequired check further down then honours that
                // request and clears it.
                final String isRetryInProgress = DBSyncHandler.getStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS");
                if("true".equals(isRetryInProgress)){
                    DBSyncHandler.updateStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS", "false");
                    PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");
                }
                // Order within this block: unneeded patches are removed and install-status data is
                // rebuilt before any reports. Collection versions are then bumped for new and
                // superseded patches using the bean's release-time map, and only afterwards is the
                // summary generated.
                EPMPatchUtil.getInstance().removeValNotRequiredPatches();
                invokePatchInstallDataCleanup();
                logger.log(Level.INFO, "DB Changes took place,so started generating reports.");
                // Summaries are generated per sync-list entry before collection versions change.
                // The release-time parameters they advance are stored separately from the bean's
                // lastReleaseTimeMap, which the next two calls read.
                generateSummaryReports(userName, dbSyncProps.getSyncList());
                updateCollectionVersion(dbSyncProps.getLastReleaseTimeMap());
                updateCollectionVersionForSupercededPatches(dbSyncProps.getLastReleaseTimeMap());
                writeVmwareDetailsFile();
                PatchUtil.getInstance().updateDiffScanSettingsXML();
                // Runs either a full summary for the system user, after which the flag is reset to
                // false so it runs once, or an incremental summary limited by the bean's last sync
                // time.
                if(PatchSummaryUtil.getInstance().isFullSummaryRequired()){
                    logger.log(Level.INFO, "Going to generate full summary after DB sync");
                    PatchReportHandler reportHandler = new PatchReportHandler();
                    Properties prop = new Properties();
                    prop.put("userName", "DC-SYSTEM-USER");// No i18n
                    prop.put("IS_FULL_SUMMARY", "true");//No i18n
                    reportHandler.updatePatchStatus(prop);
                    PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "false");
                }else{
                    PatchReportHandler reportHandler = new PatchReportHandler();
                    Long lastSyncTime = dbSyncProps.getLastSyncTime();
                    reportlogger.log(Level.INFO, "Generating patch summary after updating DB: Last sync time:" + lastSyncTime);    //No I18N
                    Properties prop = new Properties();
                    prop.put("IS_DB_SYNC_SUMMARY", "true"); // No I18N
                    prop.put("LAST_SYNC_TIME", String.valueOf(lastSyncTime));    // No i18N
                    reportHandler.updatePatchStatus(prop);
                }
            }
            // These two run for every outcome. An exception thrown by scheduleWOLForAPDTask jumps
            // to the catch and skips the status recording below.
            scheduleWOLForAPDTask();
            enableOneTimeFullScan();
            String remarks;
            // Outcome branch: 0 means data was applied, 1 means the database was already current,
            // and any other value is handled as a failure.
            if(executionStatus == 0)
            {
            UpdateDBTaskUtil.getInstance().handleForDirectDownload();
            PatchUtil.getInstance().generateCustomerMetaPostDBSync();
            isVulnerabilityDBChanged = true;
            dbSyncProps.setVulnerabilityDBChanged(Boolean.TRUE);
            remarks = "dc.patch.updatedb.Patch_info_update_success"; //No I18N
            // getUpdateDetailsProp builds task-detail properties from the scan flag, status,
            // translated remarks and user. All three branches use the same call shape, changing
            // only the status and the remarks.
            Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks),
                    userName);//No i18N
            UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
            // LATEST_DB_UPDATED_TIME is stored in milliseconds, unlike the metadata stamps above,
            // which are in seconds.
            patchUtil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME", new Long(System.currentTimeMillis()).toString());//No i18N
            patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");//No i18N
            
            UpdateDBTaskUtil.getInstance().hideSyncFailedMsg();
            
            // Stores the resource key wrapped in i18n markers, not the translated message that
            // went into the task details.
            patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");//No i18N
            DCEventLogUtil.getInstance().addEvent(
                    EventConstant.VULNERABILITY_UPDATE_SUCCESS, userName, null, remarks,
                    null, false);
            DBSyncHandler.updateStaticCrawlerParam("db_update","true"); //No i18N
            
                // These read the support times saved by an earlier successful run, because
                // LAST_PATCH_SUPPORT_TIME and LAST_APPLICATION_SUPPORT_TIME are refreshed later,
                // in the housekeeping phase of this same call. The counts are therefore generated
                // relative to the previous sync's maxima. On a first run both parameters are null
                // and no counts are generated.
                String lastpatchsupportedtime = SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME");//No i18N
            String lastappsupportedtime = SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME");//No i18N
             if(lastpatchsupportedtime != null) {
                       PatchUtil.getInstance().generatePatchesCountPostDBSync(lastpatchsupportedtime);
             }
            if(lastappsupportedtime != null) {
                       PatchUtil.getInstance().generateAppsCountPostDBSync(lastappsupportedtime);
             }
            
            MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");       //No i18N
            // The VulDB remarks hash records Sync Status as Success here, Sync on the in-sync path
            // and failed on the failure path.
            PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status","Success");            //No i18N
            MessageProvider.getInstance().hideMessage("MAC_PATCH_INTRO");
            MessageProvider.getInstance().hideMessage("UNINSTALL_PATCH_INTRO");
            DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();
            
            // The cached lists of non-supported patches and products are rebuilt after the
            // re-downloads. The Linux product XML and offline meta regeneration that follow act
            // only when their one-shot DB parameters are set to true.
            EPMPatchUtil.getInstance().reDownloadUpdatedPatchesAndFiles();
            ApiFactory.getCacheAccessAPI().putCache("NON_SUPPORTED_PATCHES", EPMPatchUtil.getInstance().getNotSupportedPatches(),1);//No i18N
            ApiFactory.getCacheAccessAPI().putCache("NON_SUPPORTED_PRODUCTS", EPMPatchUtil.getInstance().getNotSupportedProducts(),1);//No i18N
            reGenerateProductXmlForLinux();
            reGenerateOfflineMeta();
        }else if(executionStatus == 1)
            {
            // In-sync path: task details and report parameters are marked successful as on the
            // success path, but no metadata regeneration, counts or re-downloads are done.
            remarks = "dc.patch.PATCH_DB_IN_SYNC"; //No I18N
            
            UpdateDBTaskUtil.getInstance().handleForDirectDownload();
            Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks),
                    userName);//No i18N
            UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
            DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_SUCCESS,
                                                      userName, null,
                                                      remarks, null, false);


            patchUtil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME",
                                                     new Long(System.currentTimeMillis()).toString());//No i18N
            patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");//No i18N
            
            UpdateDBTaskUtil.getInstance().hideSyncFailedMsg();
            
            patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT",
                                                     "[i18n]" + remarks + "[/i18n]");//No i18N
            DBSyncHandler.updateStaticCrawlerParam("db_update","true"); //No i18N
            MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");       //No i18N
            PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES","Completed");       //No i18N
            PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status","Sync");       //No i18N
            DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();
            }
            else
            {
                // Failure path: the task is marked FAILED and LAST_UPDATE_STATUS becomes the
                // failure key, while LATEST_DB_UPDATED_TIME is left unchanged.
                remarks = "dc.patch.common.PATCH_VUL_DB_UPDATE_FAILED"; //No I18N

            DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_FAILURE, 
                                                  userName, null,
                                                  remarks, null, false);
                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");//No i18N
                // The failure message is the translated remarks with no extra key, unlike
                // onException, which passes the stack trace and PATCH_DB_SYNC_NOW.
                UpdateDBTaskUtil.getInstance().sendPatchDbSyncFailMsg(I18N.getMsg(remarks),null);
                patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");                                                     //No i18N
                Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks),
                    userName);//No i18N
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);

                PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES","Failed");    //No I18N
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status","failed");            //No i18N
            }
        }
        catch(Exception excep)
        {
            // Any exception in the outcome phase is reported through onException, and the bean's
            // UpdateRunning flag is cleared. Execution then continues into the housekeeping phase.
            onException(excep,userName);
            dbSyncProps.setUpdateRunning(Boolean.FALSE);
        }
        
        try {
            
            // Cleared unconditionally, so the stale-task cleanup further down, which runs only
            // when this value reads false, sees the update as finished. The patch scan queue is
            // resumed right after.
            DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "false"); //No i18N
            patchUtil.checkToShowSyncNowMsg();
            patchUtil.resumePatchScanQueue();
            // Any non-null value from getIsLocalDBUpdate resets the download manager's proxy to
            // the configured proxy.
            if(dbSyncProps.getIsLocalDBUpdate() != null){
                DownloadManager dwnManager = DownloadManager.getInstance();
                Properties proxyDetails = patchUtil.getProxyConfiguration();
                dwnManager.setProxyConfiguration(proxyDetails);
            }
            patchUtil.updateTuesdayParamsAndRoadmaps();

            // Patch Tuesday scheduling. When the feature is active, a one-time scheduler is
            // created if no scheduler is active yet, or if this run came from the Tuesday
            // scheduler, unless DISABLE_PATCH_TUESDAY_SCHEDULER is true. A null or empty
            // scheduler-active flag is treated as false. When the feature is inactive, the
            // scheduler-active flag is reset to false.
            String patchTuesdayactive = PatchUtil.getTuesdayParameter("PATCH_TUESDAY_ACTIVE"); //No i18N
            if(patchTuesdayactive != null && patchTuesdayactive.equalsIgnoreCase("true"))   //No i18N
            {
                 String schedulerActive=PatchUtil.getTuesdayParameter("PATCH_TUESDAY_SCHEDULER_ACTIVE"); //No i18N
                 if(schedulerActive == null || schedulerActive.equals(""))
                     schedulerActive="false";
                 String isTuesdayScheduler = dbSyncProps.getIsTuesdayScheduler();
                 
                 // Example: with the scheduler-active flag true and isTuesdayScheduler null, no
                 // new scheduler is made; with the flag false, one is created regardless of the
                 // bean.
                 if (schedulerActive.equals("false") || (schedulerActive.equals("true") && (isTuesdayScheduler!=null && isTuesdayScheduler.equalsIgnoreCase("true"))))    //No I18N
                 {
                    String disableTuesdaySched = PatchUtil.getTuesdayParameter("DISABLE_PATCH_TUESDAY_SCHEDULER");
                    
                    if(disableTuesdaySched == null || !disableTuesdaySched.equals("true"))  //No i18N
                    {
                        logger.log(Level.INFO, "Creating Patch Tuesday Update DB Scheduler");
                        logger.log(Level.INFO, "---------------------------------------------------");
                    logger.log(Level.INFO, "Deleting entry for Patch Tuesday in Scheduller");
                    
                    //delete the schedule entry if exists
                        Criteria crt = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "PatchTuesdayScheduler", QueryConstants.EQUAL,false); //No i18N
                    // Any existing Schedule row named PatchTuesdayScheduler is deleted first, so
                    // createScheduler below does not meet a schedule of the same name.
                    SyMUtil.getPersistence().delete(crt);
                    
                    logger.log(Level.INFO, "Successfully deleted the entry for Patch Tuesday in Scheduller");
                    logger.log(Level.INFO, "---------------------------------------------------");
                       // The date and time of the single run come from getDateAndTime, and
                       // operation type 5 is passed as a string in the scheduler properties.
                       Hashtable dateAndTimeHash    =  UpdateDBTaskUtil.getInstance().getDateAndTime(); 
                       String time = (String)dateAndTimeHash.get("TIME");//No i18N
                       String date = (String)dateAndTimeHash.get("DATE");//No i18N
                       String workflowName  = "PatchTuesdayTask";
                       String workEngineId  = "PatchManagement";
                       String email                 = "";
                      int operationType                 = 5;
                      String operationTypeStr      = String.valueOf(operationType);
                      new SchedulerUtil();
                      HashMap schedulerProps            = new HashMap();
                      schedulerProps.put("workEngineId", workEngineId);//No i18N
                      schedulerProps.put("operationType", operationTypeStr);//No i18N
                      schedulerProps.put("workflowName", workflowName);//No i18N
                      schedulerProps.put("schedulerName", "PatchTuesdayScheduler");//No i18N
                      schedulerProps.put("taskName", "UpdateDB");//No i18N
                       schedulerProps.put("className", "com.adventnet.sym.server.patch.task.PatchDeployScheduleTask");//No i18N
                       schedulerProps.put("description", "Patch Tuesday Scheduler");//No i18N
                       schedulerProps.put("email", email);//No i18N
                       schedulerProps.put("schType", "Once");//No i18N
                       schedulerProps.put("time", time);//No i18N
                       schedulerProps.put("date", date);//No i18N
                      
                    ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                        // Marking the scheduler active makes later syncs skip recreation unless
                        // they are the Tuesday-scheduler run.
                        PatchUtil.updateTuesdayParameter("PATCH_TUESDAY_SCHEDULER_ACTIVE","true");   //No i18N
                    }
                }
            }
            else
            {
                PatchUtil.updateTuesdayParameter("PATCH_TUESDAY_SCHEDULER_ACTIVE","false");   //No i18N
            }
        
        Properties taskStatusProps = new Properties();
                // Task remarks drive completion: a null or empty result marks the task COMPLETED
                // with a default message, but the details are written only outside SAS mode. The
                // stale-task cleanup below is nested in the same branch, so it runs only when the
                // remarks were empty.
                String taskRemarks = patchUtil.generateTaskRemarks(taskId);
                if(taskRemarks == null || taskRemarks.equals("")){
                    taskRemarks = "Task is successfully completed";
                    taskStatusProps.put("STATUS", "COMPLETED");
                    taskStatusProps.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
                    taskStatusProps.put("REMARKS", taskRemarks);
                    if(!CustomerInfoUtil.isSAS){
                        TaskUtil.getInstance().updateTaskDetails(taskId, taskStatusProps);
                    }
                
                // Deletes UpdateDB task rows of type 5 other than the one belonging to the
                // AutoUpdateDBScheduler schedule. A delete failure is only logged.
                String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
                if (dbupdate_inprogress!=null && dbupdate_inprogress.equalsIgnoreCase("false")) {
                     Long TaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("AutoUpdateDBScheduler");
                
                     Criteria deleteCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),
                        TaskId, QueryConstants.NOT_EQUAL);
                deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), "UpdateDB", QueryConstants.EQUAL));
                deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), 5, QueryConstants.EQUAL));
                try {
                        DataAccess.delete(deleteCriteria);
                } catch (DataAccessException ex) {
                      Logger.getLogger(DCTaskExecutor.class.getName()).log(Level.SEVERE, null, ex);
                }
                }
                }
            
             // Mail properties are fetched only for a known task, and in this method they are only
             // logged further down.
             Properties mailProps=null; 
             if(taskId!=null){
                 mailProps = patchUtil.getMailContentProperties(taskId, 5);    
             }
            
            String email = EMailAddressHandler.getInstance().getEMailAddress("AutoUpdateDBTask");
            
                // The update alert is mailed when an address is configured and either the run is
                // in schedule mode or the bean's remarks differ from the in-sync key. These
                // remarks come from the bean, not from the outcome branch above. Old alert folders
                // are deleted before sending.
                String isSchModeStr = dbSyncProps.getIsSchModeStr();
                String remarks = dbSyncProps.getRemarks();
                if(email!=null && !email.isEmpty() && (((isSchModeStr !=null) && (isSchModeStr.equalsIgnoreCase("true"))) || !remarks.equals("dc.patch.PATCH_DB_IN_SYNC"))){ // No I18N
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("TaskID",taskId);
                    jsonObj.put("Email",email);
                    deleteOldAlertData();
                    DCEMailAlertsHandler.getInstance().sendEMailAlerts("update-db-alert","AutoUpdateDBTask",jsonObj);
                }
            
           //SWTEMPLATE  starts
            String swTemplateEmail = EMailAddressHandler.getInstance().getEMailAddress("LatestSWTemplateNotifyTask");
            // The software template alert ignores schedule mode: it is sent whenever an address is
            // configured and the bean's remarks are not the in-sync key. Its own old alert folders
            // are cleared first.
            if(swTemplateEmail!=null && !swTemplateEmail.isEmpty() && !remarks.equals("dc.patch.PATCH_DB_IN_SYNC")){ // No I18N
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("TaskID",taskId);
                    jsonObj.put("Email",swTemplateEmail);
                    deleteOldSWAlertData();
                    DCEMailAlertsHandler.getInstance().sendEMailAlerts("update-sw-template-alert","LatestSWTemplateNotifyTask",jsonObj); // No I18N
            }
           //SWTEMPLATE  ends
            
            Properties patchReportDetails = patchUtil.getPatchReportDetails();
            String updateStatus=(String)patchReportDetails.get("LAST_UPDATE_STATUS");
            // This accepts the SUCCESS key stored earlier in this method as well as the
            // localized SUCCESS text.
            if(updateStatus!=null && (updateStatus.equalsIgnoreCase("dc.common.SUCCESS") || updateStatus.equalsIgnoreCase(I18N.getMsg("dc.common.SUCCESS"))))
            {
                 Long lastPatchSupportedTime = null;
                 Long lastAppSupportedTime = null;
                 // On success, the maximum SUPPORTEDTIME across all patch rows and all application
                 // rows is saved, since no criteria is given. A pending SWUpdateRequiredData flag
                 // also triggers a software data migration, after which the flag is deleted so the
                 // migration runs once.
                 lastPatchSupportedTime = (Long) DBUtil.getMaxOfValue("PatchDetails", "SUPPORTEDTIME", (Criteria) null);//No i18N
                 if (lastPatchSupportedTime != null) {
                     SyMUtil.updateSyMParameter("LAST_PATCH_SUPPORT_TIME", lastPatchSupportedTime.toString());//No i18N
                 }
                 lastAppSupportedTime = (Long) DBUtil.getMaxOfValue("DCSupportedApplications", "SUPPORTEDTIME", (Criteria) null);//No i18N
                 if (lastAppSupportedTime != null) {
                     SyMUtil.updateSyMParameter("LAST_APPLICATION_SUPPORT_TIME", lastAppSupportedTime.toString());//No i18N
                 }
                 String swUpdateRequiredData = DBSyncHandler.getCrawlerParam("SWUpdateRequiredData"); //NO I18N
                if(swUpdateRequiredData != null && swUpdateRequiredData.equalsIgnoreCase("true")){
                    SWPackageUtil.getInstance().migrateSWDataDuringPPM();
                    DBSyncHandler.deleteCrawlerParameter("SWUpdateRequiredData");
                }
                
            }
            PatchUtil.getInstance().generateServerAppsXMLPostDBSync();
            logger.log(Level.INFO, "Successfully sent mail with mail properties : "+mailProps);
            
            // The SUSE token scheduler frequency is synced from crawler params. When both values
            // exist and differ, the scheduler is recreated with the crawler value and that value
            // is stored. A non-numeric crawler value throws from parseInt, and the outer catch
            // then skips the quick scheduler update.
            boolean isSuseScheduleActive = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SuseAuthtokenTask");//No i18N
            if (isSuseScheduleActive) {
                String freqStr = patchUtil.getPatchDBParameter("SUSE_TASK_FREQUENCY");//No i18N
                String crawlerFreqStr = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("SUSE_TASK_FREQUENCY");//No i18N
                if(freqStr!= null && crawlerFreqStr!=null && !crawlerFreqStr.equals(freqStr)){
                    int frequency=Integer.parseInt(crawlerFreqStr);
                    LinuxPatchUtil.getInstance().createSuseTokenScheduler(frequency);
                    patchUtil.setPatchDBParam("SUSE_TASK_FREQUENCY", crawlerFreqStr);//No i18N
                    logger.log(Level.INFO, "SUSE Schedule freq changed to "+crawlerFreqStr);
                }
                logger.log(Level.INFO, "SUSE Schedule active");
            } else {
                logger.log(Level.INFO, "SUSE Schedule inactive");
            }
            // The quick scheduler update has its own catch, so a failure there is printed without
            // reaching the outer handler.
            try{
                logger.log(Level.INFO, "Updating Quick scheduler time initiated");
                checkAndUpdateQuickScheduler ();
            }catch(Exception e){
               e.printStackTrace(); 
            }
        
        }catch(Exception ee){
            ee.printStackTrace();
        }
        
        // Runs after both phases regardless of their outcome, refreshing static variables with a
        // null argument.
        try{
            PatchDBHandler patchdbhandler = new PatchDBHandler();
            patchdbhandler.updateStaticVariables(null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dbSyncProps;
    }
    /**
     * Rebuilds install-status data through a staging table in four SQL steps. Rows are copied into
     * SupercededInstallPatchStatus, deleted from InstallPatchStatus with provider query 15013, and
     * reinserted into InstallPatchStatus from the insert-select; then the staging table is cleared
     * with query 15015. The copy must come before the delete. If any step throws, the remaining
     * steps are skipped and the error is logged.
     */
    private void invokePatchInstallDataCleanup(){
        try{
            logger.info("inserting into supercededIPS");
            // getInsertIntoSelectQuery combines the target table with the select SQL from
            // PatchDBUtil into one insert-select statement, which RelationalAPI executes directly.
            String supercededIPSInsert = DBUtil.getInsertIntoSelectQuery("SupercededInstallPatchStatus", PatchDBUtil.getInstance().getPatchInsertSupercededInstallPatchStatusDataSQL());
            RelationalAPI.getInstance().execute(supercededIPSInsert);
            
            logger.info("deleting from IPS");
            String ipsDelete = SQLProvider.getInstance().getSQLString(15013, null);
            RelationalAPI.getInstance().execute(ipsDelete);
            
            logger.info("inserting into IPS");
            String ipsInsert = DBUtil.getInsertIntoSelectQuery("InstallPatchStatus", PatchDBUtil.getInstance().getPatchInsertInstallPatchStatusDataSQL());
            RelationalAPI.getInstance().execute(ipsInsert);
            
            logger.info("deleting from supercededIPS");
            String supercededIPSDelete = SQLProvider.getInstance().getSQLString(15015, null);
            RelationalAPI.getInstance().execute(supercededIPSDelete);
        }catch(Exception e){
            e.printStackTrace();
            logger.info(e.getMessage());
        }
    }
    /**
     * Runs the per-platform report for each entry of the sync list; each entry is a Properties
     * with string values for platform and flavorId. The try wraps the whole loop, so an entry
     * whose values don't parse as int stops the remaining entries.
     */
    private void generateSummaryReports(String userName, List syncList){
        try{
            for(int i=0; i<syncList.size(); i++){
                Properties props = (Properties)syncList.get(i);
                int platform = Integer.parseInt(props.getProperty("platform"));
                int flavorId = Integer.parseInt(props.getProperty("flavorId"));
                generateSummaryReports(userName, platform, flavorId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Handles one platform and flavor. It removes approved superseded patches and reads patches
     * updated since the platform's stored last release time. For each customer it auto-declines
     * them, auto-approves them when manual approval is off, and regenerates the customer's CPS
     * XML. Finally it stores the newest UPDATED value as the new last release time.
     */
    private void generateSummaryReports(String userName, int platform, int flavorId){
        PatchDeclineHandler patchHandler = new PatchDeclineHandler();
        try {
            String lastReleaseTime = null;
            // Windows is the default, so any platform other than Mac or Linux reads and writes
            // WINDOWS_LAST_RELEASE_TIME.
            String paramName = "WINDOWS_LAST_RELEASE_TIME";
            if(platform == PatchConstants.MAC_PLATFORM){
                lastReleaseTime =  DBSyncHandler.getInstance().getStaticCrawlerParam("MAC_LAST_RELEASE_TIME");
                paramName="MAC_LAST_RELEASE_TIME";
            }else if(platform == PatchConstants.LINUX_PLATFORM){
                lastReleaseTime = DBSyncHandler.getInstance().getStaticCrawlerParam("LINUX_LAST_RELEASE_TIME");
                paramName="LINUX_LAST_RELEASE_TIME";
            }else{
                lastReleaseTime = DBSyncHandler.getInstance().getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME");
            }
                // Approved superseded patches are removed on every call, so with several sync-list
                // entries this runs once per entry.
                ArrayList supersededPatches = PatchUtil.getInstance().getApprSupersededPatches();
                if(!supersededPatches.isEmpty()){
                    Long supersedePatchList[] = (Long[])supersededPatches.toArray(new Long[supersededPatches.size()]);
                    PatchUtil.getInstance().removeSupersededPatches(supersedePatchList);
                }
                
                // A missing release-time parameter means 0, so on a first sync every patch of the
                // platform counts as new.
                Long lastTime = 0L;
                if(lastReleaseTime!=null){
                    lastTime = Long.parseLong(lastReleaseTime);    
                }
                
             // The trailing true is passed only on this call; updateCollectionVersion uses the
             // three-argument form.
             DataObject newPatchesDO = EPMDataProvider.getInstance().getLatestPatchDO(lastTime, platform, flavorId,true);
             
             
                 ArrayList newPatchList = new ArrayList();
                 Iterator it = newPatchesDO.getRows("PatchDetails");
                 while (it.hasNext())
                 {
                     Row newPatchRow = (Row) it.next();
                     Long patchId = (Long) newPatchRow.get("PATCHID");//No i18N
                     newPatchList.add(patchId);
                 }
                 // Customer work happens only when at least one new patch was found. Otherwise
                 // only the release time is advanced below.
                 if( newPatchList.size()>0)
                 {
                         String loginUserName = "DC-SYSTEM-USER";
                         // Declines and approvals are recorded under the system user's ID. The
                         // approval event uses the caller's userName, while the decline event uses
                         // DC-SYSTEM-USER.
                         Long userID = DCCoreUserHandler.getUserID(loginUserName);
                         ArrayList custList = (ArrayList) CustomerInfoUtil.getInstance().getCustomerInfoList();
                         Iterator itr = custList.iterator();
                         while (itr.hasNext())
                         {
                            Properties custProp = (Properties) itr.next();
                            Long custId = (Long) custProp.get("CUSTOMER_ID");//No i18N
                            boolean isManualPatchApprovalEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId,"PATCH_APPROVAL");//No i18N
                                             
                            // Each handler call gets its own clone, which leaves newPatchList
                            // intact for the approval step and for the next customer.
                            ArrayList cloneList1=(ArrayList)newPatchList.clone();
                                 //Getting declined version of new updated patches//No i18N
                            Long[] decNewPatches=patchHandler.getDeclinedNewPatches(custId,cloneList1);
                            if(decNewPatches!=null)
                            {
                                patchHandler.addToDeclinedPatchList(decNewPatches,custId,userID);
                                 //logging the details for the patches added automatically
                                String i18n="dc.patch.declinepatch.declined_patch_success";//No i18N
                                DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_DECLINE,"DC-SYSTEM-USER",null,i18n,Arrays.asList(decNewPatches),false,custId);//No i18N
                                actionLogger.log(Level.INFO,decNewPatches.length+" patches got declined and declined patch list is ::"+Arrays.asList(decNewPatches)+" for customer ::"+custId+" as applications got declined");
                            }
                            // Auto-approval runs only when the PATCH_APPROVAL general setting is
                            // off for this customer; declines happen either way.
                            if(!isManualPatchApprovalEnabled)
                            {
                                 ArrayList cloneList2=(ArrayList)newPatchList.clone();
                                 // Approve only latest version of updated patches
                                Long[] unApprovedNewPatches= patchHandler.getUnApprovedLatestPatches(custId,cloneList2);
                                if(unApprovedNewPatches!=null)
                                {
                                    // Approved patches are recorded in the event log with the
                                    // caller's user name and in the action log together with the
                                    // customer ID.
                                    patchHandler.approvePatches(unApprovedNewPatches,custId,userID);
                                    //logging the details for the patches added automatically
                                    String i18n="dc.patch.approvePatch.approve_patch_success";//No i18N
                                    DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_APPROVE,userName,null,i18n,Arrays.asList(unApprovedNewPatches),false,custId);
                                    actionLogger.log(Level.INFO,"Approve Patch List is ::"+Arrays.asList(unApprovedNewPatches)+"for customer ::"+custId);
                                }
                            }
                            // CPS XML is regenerated for every customer once new patches exist,
                            // whether or not anything was declined or approved.
                            PatchUtil.getInstance().generateCpsXml(custId);
                        }
                        
                 }
                 // Stores the maximum PatchDetails.UPDATED for this platform, and for the flavor
                 // too when the platform is Linux and the flavor is non-zero, as the new last
                 // release time. Example: if the newest Mac patch has UPDATED 1700000500,
                 // MAC_LAST_RELEASE_TIME becomes 1700000500, and the next sync only considers
                 // later patches. Failures here are caught separately, so they don't undo or skip
                 // the customer work done above.
                 Long lastReleasedTime = null;
                 try{
                     Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
                     if(platform == PatchConstants.LINUX_PLATFORM && flavorId!=0){
                         Criteria flavorCrit = new Criteria(new Column("PatchToFlavor", "FLAVORID"), flavorId, QueryConstants.EQUAL);
                         cri1 = cri1.and(flavorCrit);
                     }
                 
                    // getPatchDetailsMaxQuery supplies the base query, and the maximum is taken on
                    // PatchDetails.UPDATED filtered by cri1.
                    lastReleasedTime = PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
                             DBSyncHandler.getInstance().updateStaticCrawlerParam(paramName, lastReleasedTime.toString());
                 }catch(Exception ex){
                    ex.printStackTrace();
                 }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Removes each subdirectory under the AutoUpdateDBTask alert folder in the installation's
     * webapps tree. Plain files are left in place, and a missing folder is skipped.
     */
    private void deleteOldAlertData(){
        String sourceMethod = "deleteOldAlertData"; // No I18N
        try
        {
            String folderName = "webapps"+File.separator+"DesktopCentral"+File.separator+"patchmgmt"+File.separator+"AutoUpdateDBTask"; // No I18N
            String destinationFolder = SyMUtil.getInstallationDir()+File.separator+folderName;
            
            File directory = new File(destinationFolder);
            if(directory.exists() && directory.isDirectory())
            {
                String [] files=directory.list();
                // directory.list returns entry names only, so each name is joined back onto the
                // folder path before testing whether it is a directory.
                if(files.length ==0)
                    logger.log(Level.INFO,"No files available to delete under "+destinationFolder); // No I18N
                else
                {
                    for(String aFile:files)
                    {
                        String fulFile = destinationFolder +File.separator+aFile;
                        File delFile=new File(fulFile);
                        if(delFile.exists() && delFile.isDirectory())
                        {
                        ApiFactory.getFileAccessAPI().deleteDirectory(fulFile);
                        }
                    }
                    
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same cleanup as deleteOldAlertData, but for the software template alert folder under
     * swdeployment.
     */
    private void deleteOldSWAlertData(){
        String sourceMethod = "deleteOldSWAlertData"; // No I18N
        try
        {
            String folderName = "webapps"+File.separator+"DesktopCentral"+File.separator+"swdeployment"+File.separator+"LatestSWTemplateNotifyTask"; // No I18N
            String destinationFolder = SyMUtil.getInstallationDir()+File.separator+folderName;
            
            File directory = new File(destinationFolder);
            if(directory.exists() && directory.isDirectory())
            {
                String [] files=directory.list();
                if(files.length ==0)
                    logger.log(Level.INFO,"No files available to delete under "+destinationFolder); // No I18N
                else
                {
                    for(String aFile:files)
                    {
                        String fulFile = destinationFolder +File.separator+aFile;
                        File delFile=new File(fulFile);
                        if(delFile.exists() && delFile.isDirectory())
                        {
                        ApiFactory.getFileAccessAPI().deleteDirectory(fulFile);
                        }
                    }
                    
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    
    
    /**
     * For each customer, collects patches updated since the release times in the bean's map and
     * queues AV downloads for them. When manual approval is on, it updates test-group collection
     * versions for unapproved latest patches. It always updates APD collection versions for
     * approved latest patches. Any exception stops processing of the remaining customers.
     */
    private void updateCollectionVersion(HashMap lastReleaseTimeMap){
        try{
                ArrayList custList = (ArrayList) CustomerInfoUtil.getInstance().getCustomerInfoList();
                for(int i=0;i<custList.size();i++){
                    Properties custProp = (Properties) custList.get(i);
                    Long custId = (Long) custProp.get("CUSTOMER_ID");//No i18N
                    // Manual approval is read per customer and decides whether test-group
                    // collection versions are also updated.
                    boolean isManualPatchApprovalEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId,"PATCH_APPROVAL");//No i18N
                    
                    Object time = null;
                    String windowslastReleaseTime = null;
                    String maclastReleaseTime = null;
                    String linuxlastReleaseTime=null;
                    // Map values must be Strings. A missing key leaves that platform's time null
                    // and skips its query.
                    time=lastReleaseTimeMap.get("WINDOWS_LAST_RELEASE_TIME");
                    if(time!=null){
                        windowslastReleaseTime = (String)time;
                    }
                    
                    time=lastReleaseTimeMap.get("MAC_LAST_RELEASE_TIME");
                    if(time!=null){
                        maclastReleaseTime =(String)time;   
                    }
                    
                    time=lastReleaseTimeMap.get("LINUX_LAST_RELEASE_TIME");
                    if(time!=null)
                    {
                        linuxlastReleaseTime =(String)time;   
                    }
                        
                    
                    DataObject newPatchesDO = null;
                    Long lastTime = 0L;
                    int platform;
                    
                    // Windows results seed newPatchesDO, and Mac and Linux results are merged in
                    // only when the Windows result exists. With no Windows time, nothing is
                    // processed for this customer. The queries are repeated for every customer.
                    if(windowslastReleaseTime!=null){
                            lastTime = Long.parseLong(windowslastReleaseTime);
                            platform = 1;
                            DataObject newWinPatchesDO =  EPMDataProvider.getInstance().getLatestPatchDO(lastTime, platform, 0);
                            newPatchesDO = newWinPatchesDO;
                            
                    }
                    
                    if (maclastReleaseTime != null) {
                        lastTime = Long.parseLong(maclastReleaseTime);
                        platform = 2;
                        DataObject newMacPatchesDO = EPMDataProvider.getInstance().getLatestPatchDO(lastTime, platform, 0);
                        
                        if(newPatchesDO !=null && newMacPatchesDO != null){//check for null
                                newPatchesDO.merge(newMacPatchesDO);
                        }
                    }
                    if (linuxlastReleaseTime != null) {
                        lastTime = Long.parseLong(linuxlastReleaseTime);
                        platform = 3;
                        DataObject newLinuxPatchesDO = EPMDataProvider.getInstance().getLatestPatchDO(lastTime, platform, 0);
                        if(newPatchesDO !=null && newLinuxPatchesDO != null){//check for null
                                newPatchesDO.merge(newLinuxPatchesDO);
                        }
                    }
                        
                    if(newPatchesDO!=null)
                    {
                        ArrayList newPatchList = new ArrayList();
                        Iterator it = newPatchesDO.getRows("PatchDetails");
                        while (it.hasNext())
                        {
                            Row newPatchRow = (Row) it.next();
                            Long patchId = (Long) newPatchRow.get("PATCHID");//No i18N
                            newPatchList.add(patchId);
                        }
                            // A copy is passed because downloadAVUpdates replaces the contents of
                            // the list it receives, and newPatchList is still needed below.
                            downloadAVUpdates(new ArrayList(newPatchList));
                        if(isManualPatchApprovalEnabled )
                        {
                            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
                            Long[] unApprovedNewPatches= patchHandler.getUnApprovedLatestPatches(custId,newPatchList);
                            if(unApprovedNewPatches!=null)
                            {
                                logger.log(Level.INFO, "Modifying test group collection version after DB Sync");        
                                new PatchConfigUtil().updateTestGroupCollnVersion(unApprovedNewPatches,custId);
                            }
                        }
                        
                        // APD collection versions are updated with the approved latest patches for
                        // every customer, using arguments 0 and false.
                        Long[] ApprovedNewPatches= PatchConfigUtil.getApprovedLatestPatches(custId,newPatchList);
                        logger.log(Level.INFO, "Modifying apd collection version after DB Sync");        
                        new PatchConfigUtil().updateAPDCollnVersion(ApprovedNewPatches,custId,0,false);
                    }
                }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * For each platform, gathers the collections holding superseded patches updated after that
     * platform's release time, which is 0 when missing, and logs them. It then regenerates
     * configuration versions and XML for the combined collection list. A collection holding
     * superseded patches of several platforms appears once per platform in that list.
     */
    private void updateCollectionVersionForSupercededPatches(HashMap lastReleaseTimeMap){
        try{
                    Object time = null;
                    String windowslastReleaseTime = null;
                    String maclastReleaseTime = null;
                    String linuxlastReleaseTime=null;

                    time=lastReleaseTimeMap.get("WINDOWS_LAST_RELEASE_TIME");
                    if(time!=null){
                        windowslastReleaseTime = (String)time;
                    }
                    
                    time=lastReleaseTimeMap.get("MAC_LAST_RELEASE_TIME");
                    if(time!=null){
                        maclastReleaseTime =(String)time;   
                    }
                    
                    time=lastReleaseTimeMap.get("LINUX_LAST_RELEASE_TIME");
                    if(time!=null)
                    {
                        linuxlastReleaseTime =(String)time;   
                    }
                        
                    Long lastWindowsTime = 0L;
                    Long lastMacTime = 0L;
                    Long lastLinuxTime = 0L;
                    
                    if(windowslastReleaseTime!=null){
                        lastWindowsTime = Long.parseLong(windowslastReleaseTime);   
                    }
                    
                    if(maclastReleaseTime!=null){
                        lastMacTime = Long.parseLong(maclastReleaseTime);   
                    }
                    
                    if(linuxlastReleaseTime!=null)
                    {
                        lastLinuxTime = Long.parseLong(linuxlastReleaseTime);
                    }
                    ArrayList<Long> collectionIdList = new ArrayList<Long>();
                    Hashtable<String, ArrayList<Long>> windowsHash = getCollectionIDList(lastWindowsTime, 1);
                    ArrayList WindowscollectionIdList = windowsHash.get("collectionIdList"); //No i18N
                    ArrayList WindowsPatchIdList = windowsHash.get("patchIdList"); //No i18N
                    
                    autopatchlogger.log(Level.INFO, "Superseded windows Patches {0}", WindowsPatchIdList);
                    autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  windows patches {0}  ", WindowscollectionIdList);
                    
                    Hashtable<String, ArrayList<Long>> macHash = getCollectionIDList(lastMacTime, 2);
                    ArrayList maccollectionIdList = macHash.get("collectionIdList"); //No i18N
                    ArrayList MacPatchIdList = macHash.get("patchIdList"); //No i18N
                    
                    autopatchlogger.log(Level.INFO, "Superseded mac Patches {0}", MacPatchIdList);
                    autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  mac patches {0}  ", maccollectionIdList);
                    
                    Hashtable<String, ArrayList<Long>> linuxHash = getCollectionIDList(lastLinuxTime, 3);
                    ArrayList LinuxcollectionIdList = linuxHash.get("collectionIdList"); //No i18N
                    ArrayList linuxPatchIdList = linuxHash.get("patchIdList"); //No i18N
                    
                    autopatchlogger.log(Level.INFO, "Superseded linux Patches {0}", linuxPatchIdList);
                    autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  linux patches {0}  ", LinuxcollectionIdList);
                    
                    // The combined list concatenates Windows, Mac and Linux IDs in that order
                    // before a single call regenerates versions and XML.
                    collectionIdList.addAll(WindowscollectionIdList);
                    collectionIdList.addAll(maccollectionIdList);
                    collectionIdList.addAll(LinuxcollectionIdList);
                    
                    
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(collectionIdList);
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
        
   /**
    * Builds a table with two entries, collectionIdList and patchIdList, each deduplicated in row
    * order. The rows come from CollectionToPatch where the patch is superseded, updated after
    * lastReleaseTime and of the given platform. On a query exception, the table is returned
    * without these keys.
    */
   private Hashtable<String, ArrayList<Long>> getCollectionIDList(Long lastReleaseTime, int platFormID) {
        Hashtable<String, ArrayList<Long>> collnPatchHash = new Hashtable<String, ArrayList<Long>>();
        
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch")); //No i18N
            query.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));//No I18N
            query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));//No I18N
            query.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));//No I18N
            Criteria crit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),1, QueryConstants.EQUAL); //No i18N
            // UPDATED must be strictly greater than the release time, so a patch updated exactly
            // at that time is excluded.
            crit = crit.and(new Criteria(Column.getColumn("PatchDetails", "UPDATED"),lastReleaseTime, QueryConstants.GREATER_THAN));
            crit = crit.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"),platFormID, QueryConstants.EQUAL));
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID")); //No i18N
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID")); //No i18N

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            ArrayList<Long> collectionIdList = new ArrayList<Long>();
            ArrayList<Long> patchIdList = new ArrayList<Long>();
            // With no rows, both lists are still put, empty.
            if(!dataObject.isEmpty()){
                Iterator itr = dataObject.getRows("CollectionToPatch");//No i18N
                while(itr.hasNext()){
                    Row r = (Row)itr.next();
                    Long collectionId = (Long)r.get("COLLECTION_ID");//No i18N
                    Long patchId = (Long)r.get("PATCHID");//No i18N
                    
                    // contains keeps first-seen order and drops repeats, because one collection
                    // can hold many superseded patches and one patch can sit in many collections.
                    if(!collectionIdList.contains(collectionId)){
                        collectionIdList.add(collectionId);
                    }
                    
                    if(!patchIdList.contains(patchId)){
                        patchIdList.add(patchId);
                    }
                }
            }
            collnPatchHash.put("collectionIdList", collectionIdList); //No i18N
            collnPatchHash.put("patchIdList", patchIdList); //No i18N

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return collnPatchHash;
    }

    
    /**
     * Mirrors the VMWARE-NAMES-LIST crawler value into vmware-names.conf in the client data
     * directory, rewriting the file only when it is missing or its stored value differs. If the
     * file already holds the same string, nothing is written. A null crawler value leaves any
     * existing file as it is. Any exception is logged as a warning instead of being thrown.
     */
    public void writeVmwareDetailsFile() throws IOException {
        try{
            String vmwareData = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("VMWARE-NAMES-LIST"); //NO i18N
            
            if(vmwareData != null ){
                String filePath= DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vmware-names.conf";  //No i18N
                Boolean fileGenReq = Boolean.FALSE;
                File file = new File(filePath);
                if(file.exists()){
                    Properties properties = FileAccessUtil.readProperties(filePath);
                    String existingValue = properties.getProperty("VMWARE-NAMES-LIST");
                    if(!vmwareData.equals(existingValue)){
                        fileGenReq = Boolean.TRUE;
                    }
                }
                else{
                    fileGenReq = Boolean.TRUE;
                }
                
                if(fileGenReq){
                    Properties properties = new Properties();
                    properties.setProperty("VMWARE-NAMES-LIST",vmwareData);
                    FileAccessUtil.storeProperties(properties, filePath, false);
                    logger.log(Level.INFO,"vmware-names.conf file successfully writed");
                }
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Unable to write a vmware file. Exception : ",ex);
        }
    }
    
    /**
     * Schedules a WOL config task for each collection whose deployment template has WOL enabled
     * and an execution window covering every week (1-5), every day (1-7) and the full day from
     * 00:00:00 to 23:59:59. The data set and connection are closed in finally, while query errors
     * propagate to the caller.
     */
    private void scheduleWOLForAPDTask() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection")); //No i18N
        query.addJoin(new Join("TaskToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));//No i18N
        query.addJoin(new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));//No i18N
        query.addJoin(new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));//No i18N
        query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));//No i18N
        query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
        Criteria crit1 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_WEEK_OF_MONTH"), "1,2,3,4,5", QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_DAY_OF_WEEK"), "1,2,3,4,5,6,7", QueryConstants.EQUAL);
        Criteria crit3 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_START_TIME"), "00:00:00", QueryConstants.EQUAL);
        Criteria crit4 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_END_TIME"), "23:59:59", QueryConstants.EQUAL);
        Criteria crit5 = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"), true, QueryConstants.EQUAL);
        query.setCriteria(crit1.and(crit2).and(crit3).and(crit4).and(crit5));
        java.sql.Connection conn = RelationalAPI.getInstance().getConnection();
        DataSet ds = null;
        try {
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                // Column 2 of the selected TaskToCollection columns is read as the collection ID.
                long collectionId = ds.getLong(2);
                WolTaskExecutor.scheduleWindowWOLConfigTask(collectionId);
            }
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries PatchStoreLocation for the given IDs, then empties the list and refills it with each
     * PATCHID row that has a store location. The same list object is returned, holding only those
     * IDs. If the query throws after the clear, the list comes back empty.
     */
    private static List filterAVAlreadyDownloadedPatches(List patches) {
        try {
           logger.log(Level.INFO,"Filtering AV patches which already in patch store from "+ patches.toArray());
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
    selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
    selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
    selectQuery.setDistinct(true);

    // The IN criterion is built from an array taken before the list is cleared, so clearing does
    // not change the query.
    Criteria downloadPatchCrit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"),
        patches.toArray(), QueryConstants.IN);

    patches.clear();	
    selectQuery.setCriteria(downloadPatchCrit);
    DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
    if (!dObj.isEmpty()) {
        Iterator rows = dObj.getRows("PatchStoreLocation");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            long patchId = (long)row.get("PATCHID");
            patches.add(patchId);
        }
    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    logger.log(Level.INFO,"Filtered AV patches which already in patch store from "+ patches.toArray());
    return patches;

}   
/**
 * Schedules download of AV patches among the given IDs. The list is first narrowed to IDs with
 * store locations, then to AV patches through getAVPatchesList. If any remain, a download task
 * with operation type 3 is scheduled for the system user. An empty input does nothing, and
 * exceptions are logged.
 */
public static void downloadAVUpdates(List patches) 
    {   
        try 
            {
           Long [] newPatches=null;         
        if(patches.size()>0)
            {
                patches = filterAVAlreadyDownloadedPatches(patches);
                newPatches=(Long[]) patches.toArray(new Long[patches.size()]);
                
                ArrayList avPatches = getAVPatchesList(newPatches);                
                String opType =new String(Integer.toString(3));
                if(avPatches.size()>0)
                {
                    Long taskId = null;
                    taskId = UpdateDBTaskUtil.scheduleNow(avPatches,opType , "DC-SYSTEM-USER");
                }
            }
        }
        catch (Exception e)
            {
            logger.warning("Exception occurred in downloadAVUpdates : "+e);
            e.printStackTrace();
        }
    }
    /**
     * Returns the IDs from newPatches that are non-superseded, have PMPatchType TYPE 4 and have a
     * supported status. It does so only when at least one APD task exists with TaskDetails TYPE 18
     * and an APDTaskToUpdates UPDATE_ID of 4. Otherwise, or on any exception, the list is empty.
     */
    public static ArrayList getAVPatchesList(Long [] newPatches)
    {   
        logger.log(Level.INFO,"gettings AV patches list from "+ newPatches.toString());
        ArrayList avPatchesList=new ArrayList();
        try 
        {                        
            SelectQuery taskQuery   = new SelectQueryImpl(Table.getTable("APDTasks"));
            taskQuery.addJoin(new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            taskQuery.addJoin(new Join("APDTasks", "APDTaskToUpdates", new String[]{"TASK_ID"},new String[]{"TASK_ID"}, Join.INNER_JOIN));
            Criteria taskcrit       = new Criteria(Column.getColumn("TaskDetails","TYPE"), 18, QueryConstants.EQUAL);
            Criteria updatesCrit    = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), 4, QueryConstants.EQUAL);
            taskQuery.setCriteria(taskcrit.and(updatesCrit));
            taskQuery.addSelectColumn(Column.getColumn("APDTasks","TASK_ID"));
            DataObject taskObj=SyMUtil.getPersistence().get(taskQuery);
            if(!taskObj.isEmpty())
            {
                SelectQuery query       = new SelectQueryImpl(Table.getTable("Patch"));
                query.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("Patch","PATCHID"));
                Criteria patchesCrit    = new Criteria(Column.getColumn("Patch", "PATCHID"), newPatches, QueryConstants.IN);
                Criteria avCriteria     = new Criteria(Column.getColumn("PMPatchType", "TYPE"), 4, QueryConstants.EQUAL);
                Criteria supercedCrit   = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),0, QueryConstants.EQUAL);
                Criteria supportedCrit  = new Criteria(Column.getColumn("PMPatchType", "STATUS"),
                                                         PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                query.setCriteria(patchesCrit.and(avCriteria).and(supercedCrit).and(supportedCrit));
            
                DataObject dobj = SyMUtil.getPersistence().get(query);
                if(!dobj.isEmpty())
                {
                    Iterator itr = dobj.getRows("Patch");
                    while(itr.hasNext()){
                        Row r=(Row)itr.next();
                        Long PatchId =(Long)r.get("PATCHID");                        
                        avPatchesList.add(PatchId);
                    }    
                }
            }
        }
        catch (Exception e)
        {
            logger.warning("Exception occurred in getAVPatchesList : "+e);
            e.printStackTrace();
        }
        logger.log(Level.INFO,"AV patches list "+ avPatchesList.toString());
        return avPatchesList;
    }
    
    /**
     * Copies the crawler's ENABLE_ONE_TIME_FULL_SCAN value into the static crawler params and
     * turns on both diff settings when the local copy is missing or numerically smaller. Example:
     * crawler 5 and local 3 enable the full scan and store 5; a later sync with the crawler still
     * at 5 does nothing. Non-numeric values throw from parseLong and are logged without changes.
     */
    public void enableOneTimeFullScan() throws Exception{
       try{ 
           logger.log(java.util.logging.Level.INFO, "Entered into enableOneTimeFullScan after sync");
           String getValueFromCrawler = PatchUtil.getPatchCrawlerParameter("ENABLE_ONE_TIME_FULL_SCAN");
           String getValueFromStaticParam = DBSyncHandler.getInstance().getStaticCrawlerParam("ENABLE_ONE_TIME_FULL_SCAN");
           if(getValueFromCrawler != null) {
               if(getValueFromStaticParam == null) {
                    DBSyncHandler.getInstance().updateStaticCrawlerParam("ENABLE_ONE_TIME_FULL_SCAN", getValueFromCrawler);
                    PatchSummaryUtil.getInstance().updateDiffSettings("1", "1");
                    logger.log(java.util.logging.Level.INFO, "full scan enabled when there is no entry in staticcrawlerparams");
               } else {
                    Long getValueFromCrawlerInLong = Long.parseLong(getValueFromCrawler);
                    Long getValueFromStaticParamInLong = Long.parseLong(getValueFromStaticParam);
                    if(getValueFromCrawlerInLong > getValueFromStaticParamInLong) {
                        DBSyncHandler.getInstance().updateStaticCrawlerParam("ENABLE_ONE_TIME_FULL_SCAN", getValueFromCrawler);
                        PatchSummaryUtil.getInstance().updateDiffSettings("1", "1");
                        logger.log(java.util.logging.Level.INFO, "full scan enabled after value got from crawler and also local param has entry");
                    }
               }
           }
        }catch(Exception e){
        logger.warning("Exception occurred while enabling one time full scan through crawler params : ");
        e.printStackTrace();
        }
    }
    
    /**
     * For each customer, adds a BranchToPlatformRel row for every distinct pair of branch office
     * and OS platform among the branch's member computers, skipping pairs already present. It then
     * persists the data object and regenerates the customer's branch-platform XML, master
     * repository entry and master metadata. The write and regeneration happen whenever the data
     * object has rows, even if no new pair was added.
     */
    private void generateBranchToPlatformXml(){
        try{
            Long customerIds[] = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            
             // A null or empty customer ID array skips all work.
             if(customerIds!=null && customerIds.length > 0){
                    for(Long customerId : customerIds) {
                        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));//No i18N
                        query.addJoin(new Join("BranchOfficeDetails","BranchMemberResourceRel",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));//No i18N
                        query.addJoin(new Join("BranchMemberResourceRel","Computer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));//No i18N
                        query.addJoin(new Join("Computer","OSPlatformType",new String[]{"OS_PLATFORM"},new String[]{"OS_PLATFORM_ID"},Join.INNER_JOIN));//No i18N
                        
                        List colList= new ArrayList();
                        Column col1 = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                        Column col2 = Column.getColumn("OSPlatformType", "OS_PLATFORM_ID");
                        colList.add(col1);
                        colList.add(col2);
                        query.addSelectColumns(colList);
                        Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
                        query.setCriteria(crit);
                        query.setDistinct(true);
                        
                        // query1 reuses the same customer criterion to load the existing
                        // BranchToPlatformRel rows for this customer's branches.
                        SelectQuery query1 = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                        query1.addJoin(new Join("BranchOfficeDetails","BranchToPlatformRel",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));//No i18N
                        Column brToPfCol = Column.getColumn("BranchToPlatformRel", "*");
                        query1.addSelectColumn(brToPfCol);
                        query1.setCriteria(crit);
                        
                        DataObject existingBranchPfDO = SyMUtil.getPersistence().get(query1);
                        
                         // The connection and data set are opened per customer and closed in
                         // finally, with close errors ignored. An error while reading still lets
                         // the update below run with whatever rows were added.
                         RelationalAPI relapi = RelationalAPI.getInstance();
                            java.sql.Connection conn = null;
                            DataSet ds   = null;
                        try{
                            
                            conn=relapi.getConnection();
                            ds = relapi.executeQuery(query, conn);
                            while(ds.next()){
                                 Object branchId = ds.getValue("BRANCH_OFFICE_ID");//No i18N
                                 Object osPlatform = ds.getValue("OS_PLATFORM_ID");//No i18N
                                 Row brToPfRow = new Row("BranchToPlatformRel");
                                 brToPfRow.set("BRANCH_OFFICE_ID", branchId);
                                 brToPfRow.set("OS_PLATFORM", osPlatform);
                                  // Looking up by a template row finds an existing pair; an empty
                                  // data object skips the lookup and adds the row directly.
                                  if(!existingBranchPfDO.isEmpty()){
                                    Row existingRow = existingBranchPfDO.getRow("BranchToPlatformRel",brToPfRow);
                                    if(existingRow == null){
                                        existingBranchPfDO.addRow(brToPfRow);
                                    }
                                 }else{
                                     existingBranchPfDO.addRow(brToPfRow);
                                 }
                            }
                        }catch(Exception ex){
                            logger.warning("Exception occurred while processing BranchToPlatform table entries : "+ex);
                            ex.printStackTrace();
                        }finally{
                            try{
                                if(ds!=null)
                                    ds.close();
                                if(conn!=null)
                                    conn.close();
                            }catch(Exception e){
                            }
                        }
                        
                        if(!existingBranchPfDO.isEmpty()){ 
                            DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
                            SyMUtil.getPersistence().update(existingBranchPfDO);
                            dcMetaDataUtil.generateBranchToPlatformRelXML(customerId);
                            String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                            dcMetaDataUtil.addOrUpdateMasterRepository("branch-platform", domainsDir, "branch-platform.xml", new Integer(100), customerId);//No i18N
                            dcMetaDataUtil.generateMasterMetaData(customerId);
                        }
                    }
            }
        }catch(Exception e){
            logger.warning("Exception occurred in generateBranchToPlatformXml : "+e);
            e.printStackTrace();
        }
    }
    
    /**
     * Records a failure event carrying the exception message and sets LAST_UPDATE_STATUS to the
     * failure key. It sends a sync-failed message containing the full stack trace with
     * PATCH_DB_SYNC_NOW, and stores a report text that appends the raw message after the i18n key.
     */
    private void onException(Exception excep,String userName) {
        DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_FAILURE, userName, null,
                         "dc.patch.common.VUL_DB_UPDATE_FAILED", excep.getMessage(), false);//No i18N
                 PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");//No i18N
                 UpdateDBTaskUtil.getInstance().sendPatchDbSyncFailMsg(SyMUtil.getExceptionTrace(excep).
                            toString(),"PATCH_DB_SYNC_NOW");
                 PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_REPORT",
                                                                     "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + excep.getMessage());//No i18N
                excep.printStackTrace();
    }
    
    /**
     * Removes unneeded patches only when the bean's vulnerability-changed flag is set, and returns
     * the same bean unchanged.
     */
    public PatchDBSyncBean ValNotRequiredPatchesHandling(PatchDBSyncBean dbSyncProps){
       Boolean isVulnerabilityDBChanged = dbSyncProps.isVulnerabilityDBChanged();
            if(isVulnerabilityDBChanged){
                EPMPatchUtil.getInstance().removeValNotRequiredPatches();
            }
        return dbSyncProps;
    }
    
    /**
     * Professional edition returns at once. Otherwise, when QuickUpdatesScheduler exists and a
     * stored time is available, its period is set to that time parsed as an int. Errors, including
     * a non-numeric time, are printed and ignored.
     */
    private void checkAndUpdateQuickScheduler () {
         try{
             DCLicenseImpl licenseimpl = new DCLicenseImpl();
                boolean isProfessional =licenseimpl.isProfessionalEdition();
             if(isProfessional){
                 return;
             }
            boolean isScheduleCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("QuickUpdatesScheduler");
            if(isScheduleCreated){
                String schedulerTime = QuickUpdatesUtil.getQuickSchedulerTime();
                if(schedulerTime == null){
                    return;
                }
                HashMap schedulerProps = new HashMap();
                schedulerProps.put("SCHEDULE_NAME","QuickUpdatesScheduler");
                schedulerProps.put("TIME_PERIOD",Integer.parseInt(schedulerTime));
                logger.log(Level.INFO,"quick scheduler time updating Schedule Time= "+schedulerTime);
                ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(schedulerProps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
	/**
	 * One-shot regeneration guarded by REGENERATE_PRODUCTS_XML. VERSION of the product versions
	 * linked to flavor IDs 16, 32 and 128 is set to the current time in seconds cast to int.
	 * Product XML is then generated for changes since five minutes earlier, in milliseconds:
	 * currentTime 1700000000 gives updateTime (1700000000 - 300) * 1000 = 1699999700000. The
	 * parameter is deleted only after both steps succeed, so a failure leaves it for the next
	 * successful sync.
	 */
	private void reGenerateProductXmlForLinux() {
        String regenerateProductsXml = PatchUtil.getInstance().getPatchDBParameter("REGENERATE_PRODUCTS_XML");
        if("true".equals(regenerateProductsXml)) {
            UpdateQuery updateQuery = new UpdateQueryImpl("PMProductVersion");
            updateQuery.addJoin(new Join("PMProductVersion", "ProductToFlavor", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN));
            updateQuery.setCriteria(new Criteria(Column.getColumn("ProductToFlavor", "FLAVORID"), new int[]{16, 32, 128}, QueryConstants.IN));
            long currentTime = System.currentTimeMillis() / 1000;
            updateQuery.setUpdateColumn("VERSION", (int) currentTime);
			long updateTime = (currentTime - (5 * 60)) * 1000;
            try {
                SyMUtil.getPersistence().update(updateQuery);
				PatchHandler.getInstance().generateProductXML(updateTime);
                PatchUtil.getInstance().deletePatchDBDetailsParam("REGENERATE_PRODUCTS_XML");
            } catch (Exception ex) {
                logger.warning("Exception occurred while reGenerateProductXmlForLinux to update checksum type : ");
                ex.printStackTrace();
            }
        }
    }
    
     /**
      * One-shot regeneration guarded by REGENERATE_OFFLINE_META. LAST_MODIFIED_TIME of every
      * LocalOfflineMeta row is set to -1, since no criteria is set, and the Linux offline meta
      * task is started asynchronously. The parameter is deleted last, so if the update or the task
      * launch throws, it stays set and the work is tried again on a later successful sync.
      */
     private void reGenerateOfflineMeta() {
        String regenerateOfflineMeta = PatchUtil.getInstance().getPatchDBParameter("REGENERATE_OFFLINE_META");
        if("true".equals(regenerateOfflineMeta)) {
            UpdateQuery updateQuery = new UpdateQueryImpl("LocalOfflineMeta");
            updateQuery.setUpdateColumn("LAST_MODIFIED_TIME", -1);
             try {
                DataAccess.update(updateQuery);
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName","LinusOfflineMetaTask");//No I18N
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());//No I18N
                Properties userProps = new Properties();
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.LinuxOfflineMetaTask", taskInfoMap, userProps);
                PatchUtil.getInstance().deletePatchDBDetailsParam("REGENERATE_OFFLINE_META");
            } catch (Exception ex) {
                logger.warning("Exception occurred while reGenerateOfflineMeta to update offline meta : ");
                ex.printStackTrace();
            }
         }
     }    

    
    
}
