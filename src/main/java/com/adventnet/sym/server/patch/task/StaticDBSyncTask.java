/*
 * Runs the patch vulnerability database update for the Windows, Mac and Linux patch modules,
 * passing results between steps in a PatchDBSyncBean. updateTaskDetailsPreDownload builds that
 * bean from the task properties, records who started the run and, for scheduled runs, marks the
 * task row RUNNING. performStaticSync then guards against an overlapping run and calls
 * downloadSQLData before downloadOSVersionXML. downloadSQLData downloads the CRS bundle and
 * synchronizes modules in a chain where each later stage runs only while the running status is 0
 * or 1. The instance fields isUpdateRunning, remarks, taskId and syncHandler are shared between
 * these methods, so performStaticSync must assign syncHandler and taskId before the helpers use
 * them. DownloadWUFile separately fetches a Windows update cab file with a conditional request and
 * registers it in the global metadata.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance fields carry state from one method call to the next, so the pre-download step,
 * performStaticSync and the private helpers are meant to run on the same object.
 */
public class StaticDBSyncTask {

    /**
     * Every method in this class logs through this one named logger.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Set true before the downloads in performStaticSync and set back to false in that method's
     * finally block, in onException and in the catch of downloadSQLData. A call that finds it true
     * only records the "some other process" remark.
     */
    private boolean isUpdateRunning = Boolean.FALSE;
    /**
     * Holds the i18n key or text of the latest busy or failure message. Later paths overwrite it,
     * so it only reflects the most recent one.
     */
    private String remarks = "";
    /**
     * Assigned from the bean at the start of performStaticSync and used afterwards when writing
     * TaskDetails and when removing the message board listener. That removal checks it for null.
     */
    private Long taskId = null;
    /**
     * Assigned from DBSyncHandler.getInstance() in performStaticSync. downloadSQLData and
     * syncForProductionServer dereference it, so they can only run after that assignment.
     */
    private DBSyncHandler syncHandler=null;


    /**
     * Turns the loose task properties into a PatchDBSyncBean, records the start time, the user and
     * whether the run is scheduled or manual, and clears earlier download-failure markers. The
     * returned bean is the input that performStaticSync expects.
     */
    public PatchDBSyncBean updateTaskDetailsPreDownload(Properties taskProps) {
        PatchDBSyncBean dbSyncProps = new PatchDBSyncBean();
        dbSyncProps.setTime(System.currentTimeMillis());
        // "taskID" is read as a String and parsed with Long.valueOf. A non-numeric value throws
        // NumberFormatException out of this method before anything is recorded.
        if (taskProps.get("taskID") != null) {
            dbSyncProps.setTaskID(Long.valueOf((String) taskProps.get("taskID")));

        }

        // "taskId" holds a Long and is applied only while this instance's taskId field is still
        // null. If both keys are present it overrides the parsed value. For example, on a fresh
        // instance, taskID "5" together with taskId 7L leaves 7 in the bean.
        if (taskProps.get("taskId") != null && taskId == null) {
            dbSyncProps.setTaskID((Long) taskProps.get("taskId"));

        }
        // The value is cast to Boolean. Only true sets the string "true"; an absent or false value
        // leaves it unset, and the run is then handled as manual below.
        if (taskProps.get("isScheduledMode") != null && (Boolean) taskProps.get("isScheduledMode")) {
            dbSyncProps.setIsSchModeStr("true");
        }
        // Runs started without a user are credited to the fixed system user name, both in the bean
        // and in recent_db_sync_done_by.
        if (taskProps.get("userName") != null) {
            dbSyncProps.setUserName((String)taskProps.get("userName"));
        } else {
            dbSyncProps.setUserName("DC-SYSTEM-USER");
        }
        // The name match ignores case, so "patchtuesdayscheduler" also sets the flag.
        if (taskProps.get("scheduleName") != null && ((String) taskProps.get("scheduleName")).equalsIgnoreCase("PatchTuesdayScheduler")) {
            dbSyncProps.setIsTuesdayScheduler("true");
            logger.log(Level.INFO, "This is PatchTuesdayScheduled Update DB");
        }
        // Only the presence of the key matters, not its value, and downloadSQLData likewise tests
        // only for non-null. Even a stored false marks the run as a local update.
        if (taskProps.get("isLocalDBUpdate") != null) {
            dbSyncProps.setIsLocalDBUpdate("true");
        }
        if (taskProps.get("msgListner") != null) {
            dbSyncProps.setMsgListner((PackageCRSStatusListenerImp) taskProps.get("msgListner"));
        }
        // Written before the mode branch, so both scheduled and manual runs record who ran last.
        SyMUtil.updateSyMParameter("recent_db_sync_done_by", dbSyncProps.getUserName());
        String isSchModeStr = dbSyncProps.getIsSchModeStr();

        // Scheduled runs load the TaskDetails row for the task id and mark it RUNNING. If the
        // lookup or update fails, the catch only logs it, and the schedule type and start time
        // parameters in this branch are not written.
        if (isSchModeStr != null && isSchModeStr.equalsIgnoreCase("true")) {
            try {
                Persistence persistenceAPI = SyMUtil.getPersistence();
                Row theRow = new Row("TaskDetails");
                theRow.set("TASK_ID", dbSyncProps.getTaskID());
                DataObject pmTaskDetailsDO = persistenceAPI.get("TaskDetails", theRow);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("TaskDetails");
                String status = "RUNNING";
                // This start time is taken fresh for the task row. recent_db_sync_start_time
                // instead uses the bean time set at the top of the method, so the two can differ
                // by a few milliseconds.
                Long startTime = new Long(System.currentTimeMillis());
                pmTaskDetailsRow.set("STATUS", status);
                pmTaskDetailsRow.set("STARTTIME", startTime);
                // Clears the previous run's remark so that the task row does not show an old
                // message while this run is in progress.
                pmTaskDetailsRow.set("REMARKS", "");


                // The changed row must be put back into the DataObject before persistence.update
                // writes it; changing the Row alone is not enough.
                pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
                persistenceAPI.update(pmTaskDetailsDO);
                SyMUtil.updateSyMParameter("recent_db_sync_type", "dc.common.SCHEDULE");
                SyMUtil.updateSyMParameter("recent_db_sync_start_time", dbSyncProps.getTime().toString());
                logger.log(Level.INFO, "This is Scheduled DB Update with taskid ::" + (dbSyncProps.getTaskID()));

            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception : ", ex);
            }
        } else {
            // Manual runs record the same parameter names as scheduled ones, so readers only need
            // to check recent_db_sync_type.
            SyMUtil.updateSyMParameter("recent_db_sync_type", "dc.common.MANUAL");
            SyMUtil.updateSyMParameter("recent_db_sync_start_time", dbSyncProps.getTime().toString());
            logger.log(Level.INFO, "This is Manual DB Update.");
        }
        String isScanStr = null;
        // "isScan" must be a String, because the cast below fails on any other type.
        if (taskProps.get("isScan") != null) {
            isScanStr = (String) taskProps.get("isScan");
        }
        // Boolean.valueOf(String) is true only for "true" in any case. A missing key gives null,
        // which maps to false. For example, "TRUE" gives true and "yes" gives false.
        dbSyncProps.setScan(Boolean.valueOf(isScanStr));
        // Clears the failure markers left by an earlier run before the new download starts.
        deleteSyncFailedDBParams();
        return dbSyncProps;
    }


    /**
     * Deletes the three static crawler parameters that mark a failed zip download, a failed SQL
     * download and a failed SQL dump.
     */
    private void deleteSyncFailedDBParams() {
        DBSyncHandler.deleteStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
        DBSyncHandler.deleteStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
        DBSyncHandler.deleteStaticCrawlerParam("SQL_DUMB_FAILED");
    }

    /**
     * Downloads the Windows update cab file only when the windows-udpate-enable parameter is
     * exactly "true". It sends the Last-Modified value stored by the previous run so that an
     * unchanged file is not fetched again. Any exception is only printed.
     */
    public void DownloadWUFile() {

        try {
            logger.log(Level.INFO, "DownloadWUFile");

            PatchUtil patchutil = PatchUtil.getInstance();
            DownloadManager downloadMgr = DownloadManager.getInstance();
            patchutil.getProxyConfiguration();
            // The parameter key is looked up exactly as spelled here. A null or any value other
            // than "true" skips the whole download.
            String IsWUEnabled = patchutil.getPatchDBParameter("windows-udpate-enable");

            if (IsWUEnabled !=null && IsWUEnabled.equals("true")) {
                String downloadURL = patchutil.getPatchDBParameter("windows-update-url");
                String updatePath = patchutil.getPatchDBParameter("windows-update-path");
                // The destination is the client data directory joined with the configured relative
                // path.
                String cabLocation = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + updatePath;

                Properties headers = new Properties();
                // update-scan-cab holds the Last-Modified header from the last download. It is
                // sent as If-Modified-Since so that the server can answer NOT_MODIFIED.
                String time = SyMUtil.getSyMParameter("update-scan-cab");
                if (time != null) {
                    headers.put("If-Modified-Since", time);
                }

                DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadURL, cabLocation, null, headers);
                // Every status except NOT_MODIFIED goes on to record the time and register the
                // file in the metadata.
                if (downloadStatus.getStatus() != DownloadStatus.NOT_MODIFIED) {
                    //Cab file downloaded successfuly

                    String ifModifiedSince = downloadStatus.getLastModifiedTime();
                    // The stored time is replaced only when the server returns Last-Modified.
                    // Otherwise the next run sends the older value again, or no header if none was
                    // ever stored.
                    if (ifModifiedSince != null) {
                        //System parameter updation to fetch the cab file from CRS server only if Last modified date is differ from the previous one
                        SyMUtil.updateSyMParameter("update-scan-cab", ifModifiedSince);
                    }

                    //Entry for wsusscn2.cab file in GlobalMetaData.xml to replicate to fos
                    Properties metaDataProps = new Properties();
                    metaDataProps.put("DATA_KEY", "windowsupdate");
                    metaDataProps.put("DATA_FILE_NAME", "wsusscn2.cab");
                    // The replication order and status are written as the fixed values shown here.
                    metaDataProps.put("ORDER_OF_REPLICATION", new Integer(4));
                    metaDataProps.put("DATA_STATUS", new Integer(0));
                    metaDataProps.put("DATA_FILE_PATH", "client-data/patch-resources");

                    DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
                    // The entry is added or updated before the global metadata is regenerated, so
                    // the regenerated file includes the cab entry.
                    dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
                    dcmetautil.generateGlobalMetaData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs one full sync. It sets up the shared handler and task id, resets all module tables when
     * no earlier sync time exists, and then calls the SQL data download followed by the OS version
     * download unless a run is already active. Afterwards it either shows scan status or removes
     * the task's message board listener. The returned bean always reports not running.
     */
    public PatchDBSyncBean performStaticSync(PatchDBSyncBean dbSyncProps) {
        syncHandler = DBSyncHandler.getInstance();
        String userName = dbSyncProps.getUserName();
        // The helpers called below read this field when they write task details, so it must be set
        // before they run.
        taskId=dbSyncProps.getTaskID();
        try
        {
        	PatchUtil.getInstance();
			// The remarks table is initialised first and then CHECK_FOR_UPDATES is marked
			// Completed, so later steps add their own keys to a fresh table.
			PatchUtil.initiateVulDBRemarks();
			PatchUtil.getInstance();
			PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Completed");
        	
            // Stored on the bean before any download so that callers can see the previous sync
            // time even if the download fails.
            Long lastSyncTime = PatchSummaryUtil.getInstance().getPrevSyncTime();
            dbSyncProps.setLastSyncTime(lastSyncTime);

            // A previous sync time of -1 updates the module versions and then deletes every table
            // in the EnterprisePatchManager module, so the sync that follows rebuilds them. If the
            // value were null, unboxing would throw here and the outer catch would skip the whole
            // download.
            if(lastSyncTime==-1) {
				DBSyncHandler.getInstance().updateDBVersionForModules();
            	logger.log(Level.SEVERE, "Last sync time is -1. Hence going to delete all table");
				PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
            }
            try {
                // The flag is tested and then set on this instance. The bean gets the same value
                // so that callers can see it.
                if (!isUpdateRunning) {
                    isUpdateRunning = true;
                    dbSyncProps.setUpdateRunning(Boolean.TRUE);

                    //	Lets call the sql downloader first (download preceded by sync)
                    dbSyncProps = downloadSQLData(dbSyncProps);

                    //Download OSVersion-build.xml for getting OS versions from CRS server
                    dbSyncProps = downloadOSVersionXML(dbSyncProps);

                } else {
                    // The busy path does not download anything. It marks the task COMPLETED with
                    // the localized "some other process" message.
                    remarks = "dc.patch.updatedb.Currently_some_other_process_is";
                    Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks), userName);
                    UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                }
            } catch (Exception excep) {
                // Records the failure event and report parameters through onException, which also
                // clears isUpdateRunning; the bean flag is cleared here.
                onException(excep,userName);
                dbSyncProps.setUpdateRunning(Boolean.FALSE);
            }

            //unset the inprogress flag in the sys param
            syncHandler.updateStaticCrawlerParam("sql_sync_inprogress", "false");
            Boolean isScan = dbSyncProps.isScan();
          

            // When a scan follows, the message board is told to show scan status and the listener
            // stays registered. Otherwise the listener for the task is removed, but only when a
            // task id exists.
            if (isScan != null && isScan) //If update viamessageboard is true scan option will be auto triggered and will listen to scan completion
            {
                UpdateDBTaskUtil.getInstance().sendToMessageBoard(taskId, "showScanStatus()");

            } else {
                logger.log(Level.INFO, "Removing the MessageBoard Listener ");
                if (taskId != null) {
                    MessageBoard.getInstance().removeListener(taskId);
                }
            }
        }catch (Exception ex){
            logger.log(Level.WARNING, "Caught exception from UpdateDBTask:", ex);

        } finally{
            // Always runs, so both the field and the returned bean end up with false, even after
            // the busy path or an exception.
            isUpdateRunning=false;
            dbSyncProps.setUpdateRunning(isUpdateRunning);
        }

        return dbSyncProps;
    }

    /**
     * Downloads OSVersion-build.xml from the CRS server only when the Windows execution status on
     * the bean is 0. It stores the file in the database and sets osVersionSyncStatus only when the
     * server returns a Last-Modified time. Exceptions are logged and the bean is returned
     * unchanged.
     */
    private PatchDBSyncBean downloadOSVersionXML(PatchDBSyncBean dbSyncProps) {
        try
        {
            int executionStatus=dbSyncProps.getWindowsexecutionStatus();
            /**
             * Downloading OSVersion-build.xml file for getting latest OS versions from CRS
             */
            if(executionStatus == 0)
            {
                String crsbaseUrl = DCApiFactoryProvider.getPatchDBSyncApi().getCRSBaseUrl();
                String downloadURL = crsbaseUrl + "/crs/patches/OSVersion-build.xml";
                String destFilePath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"OSVersion-build.xml";
                String lastModifiedTime = DBSyncHandler.getStaticCrawlerParam("OSversion_xml_time");
                Properties headers = new Properties();
                // A null or empty stored time sends no conditional header, so the full file is
                // requested.
                if(lastModifiedTime != null && !lastModifiedTime.equals(""))
                {
                    headers.put("If-Modified-Since", lastModifiedTime);
                }
                DownloadManager downloadMgr = DownloadManager.getInstance();
                DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadURL, destFilePath, null, headers);
                // Only SUCCESS proceeds. NOT_MODIFIED or any failure leaves the stored time and
                // osVersionSyncStatus untouched.
                if(downloadStatus.getStatus() == DownloadStatus.SUCCESS)
                {
                    String lastModified = downloadStatus.getLastModifiedTime();
                    // Without a Last-Modified header the file stays on disk but is not added to
                    // the database, and the flag is not set.
                    if(lastModified != null)
                    {
                        DBSyncHandler.updateStaticCrawlerParam("OSversion_xml_time",lastModified);
                        String osVersionFilePath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"OSVersion-build.xml";
                        DCApiFactoryProvider.getPatchDBSyncApi().addStaticFileToDB(osVersionFilePath);
                        dbSyncProps.setOsVersionSyncStatus(Boolean.TRUE);
                    }
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING, "Caught exception from downloadOSVersionXML:UpdateDBTask:", e);
        }
        return dbSyncProps;
    }

    /**
     * Does the main work of a sync. It seeds the per-platform release times and the supported-time
     * parameters, shifts the last update time into the previous one and clears the report counts.
     * It then downloads the CRS bundle and synchronizes the module chain, scan modules, download
     * modules and helper modules. Task status, events and report parameters are written on every
     * outcome, and the finally block always clears the in-progress markers and releases the
     * listener.
     */
    private PatchDBSyncBean downloadSQLData(PatchDBSyncBean dbSyncProps) {
        HashMap lastReleaseTimeMap = new HashMap();
        Properties prop = new Properties();
        PatchUtil patchUtil = PatchUtil.getInstance();
        DataInputStream in = null;
        PackageCRSStatusListenerImp msgListner = dbSyncProps.getMsgListner();
        String isLocalDBUpdate = dbSyncProps.getIsLocalDBUpdate();

        // Starts at -1 and is only written to the bean on the connected path. A failed download
        // leaves the bean's execution status unset by this method.
        int completeExecutionStatus = -1;
        // Collects one Properties entry with a platform and a flavorId for each main module whose
        // sync returned exactly 0.
        List syncList = new ArrayList();

        syncHandler.getInstance();
        // Release times are read from static crawler parameters first. The database is queried
        // only for a platform whose parameter is missing.
        String windowslastReleaseTime=syncHandler.getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME");
        syncHandler.getInstance();
        String maclastReleaseTime=syncHandler.getStaticCrawlerParam("MAC_LAST_RELEASE_TIME");
        syncHandler.getInstance();
        String linuxlastReleaseTime=syncHandler.getStaticCrawlerParam("LINUX_LAST_RELEASE_TIME");

        try {
            // A missing parameter is seeded from the largest UPDATED value in PatchDetails for
            // that platform id, then saved both to the parameter and to the map. If the query
            // returns null because no rows exist, neither is written and the map has no key for
            // that platform.
            if (windowslastReleaseTime==null) {
                Long windowslastReleasedTime = null;
                Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), Integer.valueOf(PatchConstants.WINDOWS_PLATFORM), QueryConstants.EQUAL);
                PatchUtil.getInstance();
                windowslastReleasedTime = PatchUtil.getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
                if(windowslastReleasedTime!=null){
                    syncHandler.getInstance();
                    syncHandler.updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME", windowslastReleasedTime.toString());
                    lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleasedTime.toString());
                }
            } else{
                // A stored value goes into the map unchanged. For example, a stored "12345" gives
                // WINDOWS_LAST_RELEASE_TIME -> "12345".
                lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleaseTime);
            }

            if (maclastReleaseTime==null) {
                Long maclastReleasedTime = null;
                Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), Integer.valueOf(PatchConstants.MAC_PLATFORM), QueryConstants.EQUAL);
                PatchUtil.getInstance();
                maclastReleasedTime = PatchUtil.getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
                if(maclastReleasedTime!=null){
                    syncHandler.getInstance();
                    syncHandler.updateStaticCrawlerParam("MAC_LAST_RELEASE_TIME", maclastReleasedTime.toString());
                    lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME", maclastReleasedTime.toString());
                }
            } else{
                lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME", maclastReleaseTime);
            }

            if (linuxlastReleaseTime==null) {
                Long linuxlastReleasedTime = null;
                Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), Integer.valueOf(PatchConstants.LINUX_PLATFORM), QueryConstants.EQUAL);
                PatchUtil.getInstance();
                linuxlastReleasedTime = PatchUtil.getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
                if(linuxlastReleasedTime!=null){
                    syncHandler.getInstance();
                    syncHandler.updateStaticCrawlerParam("LINUX_LAST_RELEASE_TIME", linuxlastReleasedTime.toString());
                    lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME", linuxlastReleasedTime.toString());
                }
            } else{
                lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME", linuxlastReleaseTime);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        dbSyncProps.setLastReleaseTimeMap(lastReleaseTimeMap);

        // The patch support time is seeded once, from the largest SUPPORTEDTIME in PatchDetails
        // with a null Criteria. Later runs keep the stored value.
        String lastPatchSupportTime = SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME");
        if (lastPatchSupportTime == null) {
            Long lastPatchSupportedTime = null;
            try {
                lastPatchSupportedTime = (Long) DBUtil.getMaxOfValue("PatchDetails", "SUPPORTEDTIME", (Criteria) null);
                if (lastPatchSupportedTime != null) {
                    SyMUtil.updateSyMParameter("LAST_PATCH_SUPPORT_TIME", lastPatchSupportedTime.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Same one-time seeding as above, using DCSupportedApplications.
        String lastApplicationSupportTime = SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME");
        if (lastApplicationSupportTime == null) {
            Long lastApplicationSupportedTime = null;
            try {
                lastApplicationSupportedTime = (Long) DBUtil.getMaxOfValue("DCSupportedApplications", "SUPPORTEDTIME", (Criteria) null);

                if (lastApplicationSupportedTime != null) {

                    SyMUtil.updateSyMParameter("LAST_APPLICATION_SUPPORT_TIME", lastApplicationSupportedTime.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The last update time becomes the previous one before this run replaces it. When no last
        // time exists, "--" is stored.
        String lastSyncTime = patchUtil.getPatchReportParameter("LATEST_DB_UPDATED_TIME");
        if (lastSyncTime != null && !lastSyncTime.equals("")) {
            patchUtil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", lastSyncTime);
        } else {
            patchUtil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", "--");
        }

        try {
            //Delete all patch report parameters for re-generation
            patchUtil.deletePatchReportParam("LAST_UPDATE_ERROR_CODE");
            patchUtil.deletePatchReportParam("PATCH_COUNT");
            patchUtil.deletePatchReportParam("APPLICATIONS_COUNT");
            patchUtil.deleteSeverityCount();
            patchUtil.deleteTypeCount();
            patchUtil.deletePlatformCount();


            // A local update clears the proxy settings with empty properties and passes TRUE to
            // initSynchHnd. Each later initSynchHnd call in this method makes the same choice,
            // except the direct-download group, which always uses the one-argument form.
            if (isLocalDBUpdate != null) {
                DownloadManager dwnManager = DownloadManager.getInstance();
                Properties emptyprops = new Properties();

                dwnManager.setProxyConfiguration(emptyprops);
                syncHandler.initSynchHnd("PatchDBUpdate", Boolean.TRUE);
            } else {
                syncHandler.initSynchHnd("PatchDBUpdate");
            }
            
            String baseFolder = "";

            // The proxy type is read from the DownloadManager singleton. Type 3 uses the updatedb
            // folder and resets module versions and tables; every other type uses patch_temp_data
            // and clears it before and after the run.
            int proxyType = DownloadManager.getInstance().proxyType;
            baseFolder = "patch_temp_data";

            if (proxyType != 3) {
                syncHandler.deleteTempFolder(baseFolder);
            } else {
                // Proxy type 3 uses the updatedb folder and rebuilds the module tables
                baseFolder = "updatedb";
				syncHandler.updateDBVersionForModules();
				PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
            }
            
            // The patch data folder is deleted before downloading, whatever the proxy type.
            syncHandler.deletePatchDataFolder();
            // A listener created here is used the same way as one passed in the bean. It is
            // registered, named for the module, and then completed and removed in the finally
            // block.
            if (msgListner == null) {
                msgListner = new PackageCRSStatusListenerImp();
            }

            syncHandler.addListner(msgListner);
            msgListner.setModuleName("patchdetails");

            PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "In progress");
            // Only 0 counts as connected. Any other download status takes the failure branch,
            // which marks the task FAILED.
            int downloadStatus = syncHandler.downloadCRSFile(baseFolder);

            if (downloadStatus == 0) {
            	PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Completed");
                int executionStatus = 0;

                // All six flags are local constants set to true, so every platform guard below
                // passes.
                Boolean enable_win_os_updates = true;
                Boolean enable_win_tp_updates = true;
                Boolean enable_mac_os_updates = true;
                Boolean enable_mac_tp_updates = true;
                Boolean enable_linux_os_updates = true;
                Boolean enable_linux_tp_updates = true;

                if (enable_win_os_updates || enable_win_tp_updates) {
                    // The Windows module result seeds executionStatus. A result of 0 adds the
                    // platform 1 entry to the sync list.
                    executionStatus = syncHandler.synchorinizeModule("windows-details",baseFolder);
                    if (executionStatus == 0) {
                        Properties props = new Properties();
                        props.setProperty("platform", String.valueOf(1));
                        props.setProperty("flavorId", String.valueOf(0));
                        syncList.add(props);
                    }
                }

                // Mac runs only if the status is 0 or 1. A Mac result of 1 keeps the earlier
                // status and any other value replaces it. For example, Windows 0 and Mac 1 leaves
                // 0 with only the Windows entry listed, while Windows 1 and Mac 0 gives 0.
                if ((executionStatus == 0 || executionStatus == 1) && (enable_mac_os_updates || enable_mac_tp_updates)) {
                    if (isLocalDBUpdate != null) {
                        syncHandler.initSynchHnd("MacPatchDBUpdate", Boolean.TRUE);
                    } else {
                        syncHandler.initSynchHnd("MacPatchDBUpdate");
                    }

                    int macExecutionstatus = syncHandler.synchorinizeModule("mac-details", baseFolder);
                    if (macExecutionstatus == 0) {
                        Properties props = new Properties();
                        props.setProperty("platform", String.valueOf(2));
                        props.setProperty("flavorId", String.valueOf(0));
                        syncList.add(props);
                    }
                    if (macExecutionstatus != 1) {
                        executionStatus = macExecutionstatus;
                    }
                }

                // Linux follows the same rule. For example, Windows 0, Mac 0 and Linux 2 leaves
                // executionStatus at 2, so software management and every stage guarded below are
                // skipped and the bean gets 2.
                if ((executionStatus == 0 || executionStatus == 1) && (enable_linux_os_updates || enable_linux_tp_updates)) {
                    if (isLocalDBUpdate != null) {
                        syncHandler.initSynchHnd("LinuxPatchDBUpdate", Boolean.TRUE);
                    } else {
                        syncHandler.initSynchHnd("LinuxPatchDBUpdate");
                    }

                    int linuxExecutionStatus = syncHandler.synchorinizeModule("linux-details", baseFolder);
                    if (linuxExecutionStatus == 0) {
                        Properties props = new Properties();
                        props.setProperty("platform", String.valueOf(3));
                        props.setProperty("flavorId", String.valueOf(0));
                        syncList.add(props);
                    }
                    if (linuxExecutionStatus != 1) {
                        executionStatus = linuxExecutionStatus;
                    }
                }

                // Software management also needs 0 or 1. On success it adds an entry with the same
                // platform value as the Windows entry.
                if (executionStatus == 0 || executionStatus == 1) {
                    if (isLocalDBUpdate != null) {
                        syncHandler.initSynchHnd("SoftwareMgmtDBUpdate", Boolean.TRUE);
                    } else {
                        syncHandler.initSynchHnd("SoftwareMgmtDBUpdate");
                    }

                    int softmgmtExecutionstatus = syncHandler.synchorinizeModule("softwaremgmt-details", baseFolder);
                    if (softmgmtExecutionstatus == 0) {
                        Properties props = new Properties();
                        props.setProperty("platform", String.valueOf(1));
                        props.setProperty("flavorId", String.valueOf(0));
                        syncList.add(props);

                        //Sync complete, so re-populate the software package table once if not yet done.
                        String isPopulated = SyMUtil.getSyMParameter("is_swupdates_for_pkgs");
                        // The package-to-software relation is populated only when the parameter
                        // equals "false" in any case. A missing parameter skips it, and setting
                        // "true" afterwards keeps it from running again.
                        if (isPopulated != null && isPopulated.equalsIgnoreCase("false")) {
                            SWPackageUtil.getInstance().populatePackagetoSoftwarerel();
                            SyMUtil.updateSyMParameter("is_swupdates_for_pkgs", String.valueOf(true));
                        }
                    }
                    if (softmgmtExecutionstatus != 1) {
                        executionStatus = softmgmtExecutionstatus;
                    }
                }
                // The sync list is stored even when later stages are skipped, so it lists every
                // main module that returned 0.
                dbSyncProps.setSyncList(syncList);

                if (executionStatus == 0 || executionStatus == 1) {

                    // The production sync runs before the scan modules. Any Windows execution
                    // status it sets is overwritten by the patch scan result below.
                    syncForProductionServer(baseFolder, dbSyncProps);

                    if (enable_win_os_updates || enable_win_tp_updates) {
                        if (isLocalDBUpdate != null) {
                            syncHandler.initSynchHnd("PatchScan", Boolean.TRUE);
                        } else {
                            syncHandler.initSynchHnd("PatchScan");
                        }
                        // This scan result is what downloadOSVersionXML later tests for 0. The
                        // Windows and Mac scan results do not change executionStatus.
                        dbSyncProps.setWindowsexecutionStatus(syncHandler.synchorinizeModule("patch-scan-details-gunzip", baseFolder));
                    }

                    if (enable_mac_os_updates || enable_mac_tp_updates) {
                        if (isLocalDBUpdate != null) {
                            syncHandler.initSynchHnd("MacPatchScan", Boolean.TRUE);
                        } else {
                            syncHandler.initSynchHnd("MacPatchScan");
                        }
                        dbSyncProps.setMacexecutionStatus(syncHandler.synchorinizeModule("mac-patch-scan-details", baseFolder));
                    }

                    if (enable_linux_os_updates || enable_linux_tp_updates) {
                        if (isLocalDBUpdate != null) {
                            syncHandler.initSynchHnd("LinuxPatchScan", Boolean.TRUE);
                        } else {
                            syncHandler.initSynchHnd("LinuxPatchScan");
                        }
                        int linuxexecutionStatus= syncHandler.synchorinizeModule("linux-patch-scan-details", baseFolder);
                        Boolean isOfflineMetaGenReq = Boolean.FALSE;

                        // A Linux scan result other than 1 requests offline metadata generation
                        // and replaces executionStatus. A result of 1 leaves the flag false.
                        if (linuxexecutionStatus != 1) {
                            isOfflineMetaGenReq = Boolean.TRUE;
                            executionStatus = linuxexecutionStatus;
                        }
                        dbSyncProps.setOfflineMetaGenReq(isOfflineMetaGenReq);
                    }
                    // With direct download enabled, five modules run in turn and each one
                    // overwrites executionStatus. Only the DS-crawler-details result survives, and
                    // an earlier failure does not stop the later modules.
                    if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                        logger.log(Level.INFO, "Going to sync downloads zip");
                        syncHandler.initSynchHnd("patch-download-details");
                        executionStatus = syncHandler.synchorinizeModule("patch-download-details",baseFolder);

                        syncHandler.initSynchHnd("mac-patch-download-details");
                        executionStatus = syncHandler.synchorinizeModule("mac-patch-download-details",baseFolder);

                        syncHandler.initSynchHnd("ubuntu-patch-download-details");
                        executionStatus = syncHandler.synchorinizeModule("ubuntu-patch-download-details",baseFolder);

                        syncHandler.initSynchHnd("debian-patch-download-details");
                        executionStatus = syncHandler.synchorinizeModule("debian-patch-download-details",baseFolder);

                        syncHandler.initSynchHnd("DS-crawler-details");
                        executionStatus = syncHandler.synchorinizeModule("DS-crawler-details", baseFolder);
                    }
                    
                    if (isLocalDBUpdate != null) {
                    	syncHandler.initSynchHnd("ExternalDownloader", Boolean.TRUE);
                    }
                    else {
                    	syncHandler.initSynchHnd("ExternalDownloader");
                    }
                    // The external downloader result sets only the report's tool status, success
                    // for 0 or 1 and failure otherwise; it does not change executionStatus.
                    int external_downloader_status = syncHandler.synchorinizeModule("external-downloader", baseFolder);
                    if(external_downloader_status == 0 || external_downloader_status == 1) {
                    	patchUtil.updatePatchReportParameter("EXTERNAL_TOOL_STATUS", "success");
                    }
                    else {
                    	patchUtil.updatePatchReportParameter("EXTERNAL_TOOL_STATUS", "failure");
                    }
                    
                    if(isLocalDBUpdate != null) {
                    	syncHandler.initSynchHnd("RHYumCache", Boolean.TRUE);
                    }
                    else {
                    	syncHandler.initSynchHnd("RHYumCache");
                    }
                    // The yum cache sync result is not checked.
                    syncHandler.synchorinizeModule("rhyumcache", baseFolder);

                    try {
                        // The AV update status is set only for exactly 0, and any error it raises
                        // is only printed.
                        if (executionStatus == 0) {
                            dbSyncProps.setAvUpdateExecutionStatus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Domain validation is scheduled asynchronously with the DBUpdateValidation
                    // flag, and only when the guarded stages ran.
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", "DomainValidationTask");
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    Properties userProps = new Properties();
                    userProps.put("DBUpdateValidation", "true");
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.onpremise.server.util.DomainValidator", taskInfoMap, userProps);
                }
                // The bean receives the last status reached in the chain, for example 2 when the
                // Linux module failed.
                completeExecutionStatus = executionStatus;
                dbSyncProps.setExecutionStatus(completeExecutionStatus);
                // The hidden product id cache is cleared only after a fully successful run.
                if(completeExecutionStatus==0){
                	ApiFactory.getCacheAccessAPI().removeCache("HIDDEN_PRODUCT_ID_LIST", 2);  // No I18N

                }
                // The package upgrade task is scheduled after every connected run, whatever the
                // status, and always as the system user.
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "AutoPackageUpgradeTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties userProps = new Properties();
                Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                userProps.put("userName", "DC-SYSTEM-USER");
                userProps.put("userId", userID);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.AutoPackageUpgradeTask", taskInfoMap, userProps);

            } else {

                // The failure path sets sync status false and records an event with the key. It
                // then stores a FAILURE status and a localized fail message, marks the task FAILED
                // and marks the remarks entries failed.
                dbSyncProps.setSyncStatus(Boolean.FALSE);
                remarks = "dc.patch.updatedb.Failed_to_Connect_to_central";
                String userName=dbSyncProps.getUserName();

                DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_FAILURE, userName, null, remarks, null,false);

                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");

                UpdateDBTaskUtil.getInstance().sendPatchDbSyncFailMsg(I18N.getMsg(remarks), null);

                // The report stores the key inside [i18n] tags for later lookup, while the event
                // and the message use the key or its localized text.
                patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");

                prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks), userName);
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Failed");
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "failed");
            }

            // Proxy type 3 keeps the updatedb folder. Other types delete the temp folder that was
            // cleared before the download.
            if (proxyType != 3) {
                syncHandler.deleteTempFolder(baseFolder);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.INFO, "Error occured ", ex);
            String msg = "";
            if (ex.getMessage() != null) {
                msg = ex.getMessage();
                msg = msg.replaceAll("\"", "\\\\\"");
            }
            // Unexpected errors clear the running flag and mark the task COMPLETED, not FAILED.
            // The remark is the localized prefix followed by the exception message.
            isUpdateRunning = false;
            dbSyncProps.setUpdateRunning(Boolean.FALSE);
            try {
                remarks = I18N.getMsg("dc.patch.updatedb.The_update_of_latest_patch") + ex.getMessage();
                String userName=dbSyncProps.getUserName();
                
                prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, remarks, userName);
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);

                DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_FAILURE, userName, null, "dc.patch.common.VUL_DB_UPDATE_FAILED", ex.getMessage(), false);
                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
                
                // The fail message carries the full exception trace together with
                // PATCH_DB_SYNC_NOW.
                UpdateDBTaskUtil.getInstance().sendPatchDbSyncFailMsg(SyMUtil.getExceptionTrace(ex).toString(), "PATCH_DB_SYNC_NOW");

                patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + ex.getMessage());
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        } finally {
            // Runs on every path. It clears the in-progress marker, checks whether to show the
            // sync-now message, resumes the patch scan queue, and completes and unregisters the
            // listener.
            DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "false");
            //set the inprogress flag to false in db
            //notify the client the result

            patchUtil.checkToShowSyncNowMsg();
            patchUtil.resumePatchScanQueue();
            if (msgListner != null) {
                msgListner.completed();
                syncHandler.removeListner(msgListner);
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Runs after the finally block on both normal and handled-error paths; a failure here
            // is only printed.
            DCApiFactoryProvider.getPatchDBSyncApi().resetDailyLogonCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbSyncProps;
    }

    /**
     * Records a failed update from an exception thrown inside performStaticSync's download block.
     * It clears the running flag, logs the failure event and writes a FAILURE status, a fail
     * message with the trace, and a report line with the exception message. Unlike the catch in
     * downloadSQLData, it does not write TaskDetails.
     */
    private void onException(Exception excep, String userName) {
        isUpdateRunning = false;
        DCEventLogUtil.getInstance().addEvent(EventConstant.VULNERABILITY_UPDATE_FAILURE, userName, null, "dc.patch.common.VUL_DB_UPDATE_FAILED", excep.getMessage(), false);
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
        UpdateDBTaskUtil.getInstance().sendPatchDbSyncFailMsg(SyMUtil.getExceptionTrace(excep).toString(), "PATCH_DB_SYNC_NOW");
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + excep.getMessage());
        excep.printStackTrace();

    }
    
    /**
     * When syncOldData returns true, re-syncs each scan and download module from its stored
     * "production-" version. For each module that syncs with 0, it caches the resulting
     * DefinitionMetaData difference under the module name in ProductionDefDO and resets that
     * module's local version. Otherwise it removes that cache. Exceptions from persistence or the
     * handler propagate to downloadSQLData.
     */
    private void syncForProductionServer(String baseFolder, PatchDBSyncBean dbSyncProps) throws Exception {
        if(DCApiFactoryProvider.getPatchDBSyncApi().syncOldData()) {
            logger.log(Level.INFO, "Going to sync production scan/download zip!");
            // HashMap iteration order is unspecified, so modules are not processed in the order
            // they are put here.
            HashMap<String, String> moduleNames = new HashMap();
            moduleNames.put("patch-scan-details", "PatchScan");
            moduleNames.put("mac-patch-scan-details", "MacPatchScan");
            moduleNames.put("ubuntu-patch-scan-details", "LinuxPatchScan");
            moduleNames.put("debian-patch-scan-details", "DebianPatchScan");
            moduleNames.put("patch-download-details", "patch-download-details");
            moduleNames.put("mac-patch-download-details", "mac-patch-download-details");
            moduleNames.put("ubuntu-patch-download-details", "ubuntu-patch-download-details");
            moduleNames.put("debian-patch-download-details", "debian-patch-download-details");
            moduleNames.put("DS-crawler-details", "DS-crawler-details");

            for (String moduleName : moduleNames.keySet()) {
                // The old version is looked up under the production- prefixed name. A module
                // without such a row is skipped.
                String oldModuleName = "production-" + moduleName; // to get the old version from the DB

                Criteria crit = new Criteria(Column.getColumn("CRSModuleVersions", "MODULE_NAME"), oldModuleName,
                        QueryConstants.EQUAL);
                DataObject dobj = SyMUtil.getPersistence().get("CRSModuleVersions", crit);

                if (!dobj.isEmpty()) {
                    Row r = dobj.getFirstRow("CRSModuleVersions");
                    if (r != null) {
                        String schemaVersion = (String) r.get("SCHEMA_VERSION");

                        syncHandler.initSynchHnd(moduleNames.get(moduleName));

                        // A snapshot of the metadata is taken before the sync so that the diff
                        // after it shows only what this module added or changed.
                        DataObject oldDefDO = SyMUtil.getPersistence().get("DefinitionMetaData", (Criteria) null);

                        // The result is stored as the Windows execution status on the bean, so
                        // each module overwrites the previous module's result.
                        dbSyncProps.setWindowsexecutionStatus(
                                syncHandler.synchorinizeModule(moduleName, oldModuleName, schemaVersion, baseFolder));

                        if (dbSyncProps.getWindowsexecutionStatus() == 0) {
                            DataObject newDefDO = SyMUtil.getPersistence().get("DefinitionMetaData", (Criteria) null);

                            DataObject defDO = oldDefDO.diff(newDefDO);

                            // The cache is created if absent and rewritten after each module, so
                            // entries from earlier modules in this loop are kept.
                            HashMap productionData = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("ProductionDefDO", // No I18N
                                    1);

                            if (productionData == null) {
                                productionData = new HashMap();
                            }

                            // An empty difference is not stored, which leaves any earlier entry
                            // for the module in place.
                            if (!defDO.isEmpty()) {
                                productionData.put(moduleName, defDO); // put the difference
                            }

                            logger.log(Level.INFO, "ProductionDefDO: " + productionData); // No I18N
                            ApiFactoryProvider.getCacheAccessAPI().putCache("ProductionDefDO", productionData, // No I18N
                                    1);

                            resetSyncTimeForNewData(moduleName);
                        }
                    }
                }
                // This is logged once for each module in the loop, not once at the end.
                logger.log(Level.INFO, "Completed sync of production scan/download zip!");
            }
        }
        else {
            logger.log(Level.INFO, "Going to skip production scan/download zip!");
            // Removing the cache keeps diffs from an earlier run from being read when this run
            // skips the production sync.
            ApiFactoryProvider.getCacheAccessAPI().removeCache("ProductionDefDO", 1);
        }
    }
        /**
         * Sets CRS_MODULE_VERSION to 0 in every LocalCRSModuleData row that carries the module's
         * CRS_MODULE_ID. A module with no CRSModuleVersions row changes nothing, and errors are
         * logged without the exception.
         */
        private void resetSyncTimeForNewData(String moduleName) {
		try {
			// Change the module version for new module as 0 (zero)
			DataObject dobj = SyMUtil.getPersistence().get("CRSModuleVersions", new Criteria(Column.getColumn("CRSModuleVersions", "MODULE_NAME"), moduleName, QueryConstants.EQUAL));
			if (!dobj.isEmpty()) {
				Long moduleID = (Long) dobj.getFirstValue("CRSModuleVersions", "CRS_MODULE_ID");
				UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
				Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), moduleID, QueryConstants.EQUAL);
				upQr.setCriteria(crsCrt);
				upQr.setUpdateColumn("CRS_MODULE_VERSION", 0L);
				SyMUtil.getPersistence().update(upQr);
				logger.log(Level.INFO, "Updated sync time for new module after production module sync as 0: " + moduleName);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception when resetting sync time for new module after production module sync: " + moduleName);
		}
	}
}
