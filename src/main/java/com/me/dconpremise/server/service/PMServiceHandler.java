/*
 * Runs the patch-management startup work when the desktop module is enabled. After the inherited
 * system and organization setup, handleOrg starts a background thread that performs a fixed
 * sequence of recovery and housekeeping steps. These steps reset flags and statuses left "in
 * progress" by an earlier run, make sure the DB-update and quick-update schedulers exist, and
 * regenerate patch scan data, product XMLs and metadata when stored parameters show they are
 * stale. They also restart stalled APD deployment tasks and merge duplicate APD alert schedulers.
 * The steps share state through SyM parameters, static crawler parameters and patch DB parameters,
 * so their order matters. Most steps catch and log their own failures, so one failing step does
 * not stop the ones after it.
 */
package com.me.dconpremise.server.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.task.CustomerDBSyncTask;
import com.adventnet.sym.server.patch.task.PatchScanScheduleTask;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.service.PMService;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFilter;
import org.json.JSONObject;

public class PMServiceHandler extends PMService implements ServiceHandlerAPI{

    private Logger logger = Logger.getLogger(PMServiceHandler.class.getName());
	
	public void initialize() {
		
	}

	/**
	 * Entry point for the service. When the desktop module state is false nothing runs. An
	 * exception thrown from handleSystem skips handleOrg, so none of the background startup steps
	 * are started.
	 */
	public void initiate(){
		if (DMApplicationHandler.getInstance().getDesktopModuleState()) {
			try {
				handleSystem();

				handleOrg();
			} catch (Exception e) {
				this.logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
			}
		} else {
			this.logger.log(Level.INFO, "Not needed for mdm_product hence, bypassed");
		}
	}
	
	public void destroy() {
		
	}
	
	public void handleSystem() {
		super.handleSystem();
	}
	
	/**
	 * The parent's organization handling runs first, on the calling thread. The long sequence then
	 * runs on a new thread, so this method returns before any step has finished, and callers must
	 * not rely on those results.
	 */
	public void handleOrg() {
		super.handleOrg();
		
		Thread taskExecThread = new Thread(new Runnable() {
			public void run() {
				try {
					
					// The schedulers are created first so they exist even if a later step throws
					// out of this block. hideMessages must run before initialSetup, because
					// initialSetup hides VUL_DB_NOT_UPTODATE again after hideMessages may have
					// unhidden it.
					checkAndCreateDBSyncScheduler();
					checkAndCreateQuickUpdateScheduler();
					hideMessages();
					initialSetup();
					handleCollectionStatus();
					handlePatchStoreChanges();
					handleSWStoreChanges();
					handleSWStoreChanges();
					PatchStoreCleanupUtil.getInstance().updatePatchStoreDirSize();
					updateDBVersionForFullSync(); //checks whether a full sync is needed for missing metadata
					// Runs after updateDBVersionForFullSync. If that step flagged a full sync,
					// dbupdate_inprogress is now "true" and generatePatchScanZip skips the XML and
					// metadata generation.
					generatePatchScanZip();
					// Must follow generatePatchScanZip. When dbupdate_inprogress is "true" it
					// relaunches the DB update task, and the zip generation above has already
					// chosen its path from that same flag.
					resetInProgressParameters();
					handlePatchScanStatus();
					handlePackageDloadStatus();
					regenerateProductXMLs();
					autoPatchScan();
					clearDomainValidationStatus();
					downloadRequestedPatch();
					removeTempDownloadFiles();
					generateVMWareDetailsFile();
					handleRedhatSyncStatus();
					regenerateAPDTaskForPreviewRollUps();
					// This is the last step, and the only one whose parameter read is outside a
					// try block. If that read fails, the exception reaches the catch below, after
					// every other step has already run.
					cleanAndUpdateDailyAPDSchedulers();
				} 
				catch (Exception e) {
					logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
				}
				finally
				{
					try
					{
						// Sits in finally, so the full-summary refresh is attempted even when a
						// step aborts the sequence. That includes the case where
						// updateDBVersionForFullSync set IS_FULL_SUMMARY_REQUIRED.
						PatchSummaryUtil.getInstance().updateFullSummaryIfRequired();
					}
					catch(Exception e)
					{
						
						e.printStackTrace();
					}
				}
			}
		});
		taskExecThread.start();
	}
	
	/**
	 * Decides whether the patch database is incomplete and, if so, forces a full resync. The check
	 * runs only when the download manager's proxyType is non-zero.
	 */
	private void updateDBVersionForFullSync() {
		try
		{
			DownloadManager manager=DownloadManager.getInstance();
	  		if (manager.proxyType != 0)
			{
	  			boolean isFullSyncInprogress=false;
				String countStr = EPMPatchUtil.getInstance().getAllPatchesCount();
	  			// A count of "NA" skips this test. Any other non-numeric count makes
	  			// Integer.valueOf throw, and the outer catch then ends the method without flagging
	  			// anything.
	  			if(!countStr.equalsIgnoreCase("NA") && Integer.valueOf(countStr)<100)//fewer than 100 patches in the database means the full sync has not completed
				{
					isFullSyncInprogress=true;
				}
				else
				{
					// Reached when the count is "NA" or at least 100. The definition metadata for
					// the three platforms then decides the outcome.
					String[] defNames = {"windows-details","mac-details","linux-details"};
					Criteria definitionnames = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"),defNames, QueryConstants.IN);
					DataObject dataObject = DataAccess.get("DefinitionMetaData", definitionnames);
					if(dataObject!=null && !dataObject.isEmpty())
					{
						// A DEFINITION_VERSION of -1 in any of the fetched rows marks the sync as
						// incomplete. If only some of the three names have rows and none is -1, no
						// full sync is flagged.
						Criteria defVersionCriteria = new Criteria(new Column("DefinitionMetaData", "DEFINITION_VERSION"), -1, QueryConstants.EQUAL);
		 	    	    Iterator iter = dataObject.getRows("DefinitionMetaData", defVersionCriteria);
		 	    	    if(iter.hasNext()){
		 	    	    	isFullSyncInprogress=true;
		 	    	    }	
					}
					else
					{
						// A missing or empty result for all three definition names also means the
						// definitions were never loaded.
						isFullSyncInprogress=true;
					}
				}
	  			
				if (isFullSyncInprogress)
				{
					// The in-progress flag is set before the module tables are deleted. Later
					// steps in this run (generatePatchScanZip, resetInProgressParameters) read
					// this flag, so the order matters.
					DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "true");
					DBSyncHandler.getInstance().updateDBVersionForModules();
					PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
					PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");	
				}
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates AutoUpdateDBScheduler as a daily weekday schedule if the scheduler API reports it is
	 * missing. Its first run is the next day at the current clock time. Failures are logged at
	 * INFO without the exception.
	 */
	private void checkAndCreateDBSyncScheduler() {
		try{
			Boolean isSchCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("AutoUpdateDBScheduler");

			if(!isSchCreated)
			{
				logger.log(Level.INFO , "DB Update Scheduler is not Scheduled. Hence initiated to schedule the same.");
				
				Date date = new Date();

				// Hour and minute are read from now, before the date is moved ahead 24 hours. The
				// schedule therefore keeps today's clock time but starts tomorrow.
				int hours = date.getHours();
		        int mins = date.getMinutes();
		        long existingtime = date.getTime();
		        long extendtime = existingtime + 24*60*60*1000L; 
		        date.setTime(extendtime);

		        String dateFormat = "MM/dd/yyyy";
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		        String formattedCurrentDate = simpleDateFormat.format(date);

				HashMap schedulerProps = new HashMap();
				// Parts are not zero-padded. For example, 09:05 becomes "9:5:0".
				String scheduleTime = String.valueOf(hours)+":"+String.valueOf(mins)+":"+String.valueOf(0);

				schedulerProps.put("workEngineId", "PatchManagement");
				// Operation type 5 is the same value that resetInProgressParameters passes to
				// DCTaskExecutor to relaunch a pending DB update.
				schedulerProps.put("operationType", String.valueOf(5));
				schedulerProps.put("workflowName", "AutoUpdateDBTask");
				schedulerProps.put("schedulerName", "AutoUpdateDBScheduler");
				schedulerProps.put("taskName", "UpdateDB");
				schedulerProps.put("className", "com.adventnet.sym.server.patch.task.PatchDeployScheduleTask");
				schedulerProps.put("description", "scheduled to execute daily on week days");
				schedulerProps.put("schType", "Daily");
				schedulerProps.put("time", scheduleTime);
				schedulerProps.put("date", formattedCurrentDate);
				schedulerProps.put("dailyIntervalType", "weekDays");
				schedulerProps.put("skip_missed_schedule","true");
				ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
	            
				// The VUL_DB_NOT_SCHEDULE message is hidden only after a scheduler has been
				// created here. When the scheduler already exists, the message is left as it is.
				MessageProvider.getInstance().hideMessage("VUL_DB_NOT_SCHEDULE");
			}
		}catch (Exception e){
			logger.log(Level.INFO , "Error while creating Patch DB sync schedule");
		}		
	}
	/**
	 * Creates the hourly QuickUpdatesScheduler if it is missing. Whether it was just created or
	 * already existed, it then enables or disables it to match the patch DB settings and the
	 * license edition.
	 */
	private void checkAndCreateQuickUpdateScheduler() {
		try{
			Boolean isSchCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("QuickUpdatesScheduler");

			if(!isSchCreated)
			{
				logger.log(Level.INFO , "Quick Update Scheduler is not Scheduled. Hence initiated to schedule the same.");


				HashMap schedulerProps = new HashMap();

				schedulerProps.put("workEngineId", "PatchManagement");
				schedulerProps.put("workflowName", "QuickUpdatesTask");
				schedulerProps.put("schedulerName", "QuickUpdatesScheduler");
				schedulerProps.put("taskName", "QuickUpdatesTask");
				schedulerProps.put("className", "com.adventnet.sym.server.patch.task.QuickUpdatesTask");
				schedulerProps.put("description", "scheduled to execute every 1 hour");
				schedulerProps.put("schType", "Hourly");
				schedulerProps.put("timePeriod", "60");
				schedulerProps.put("unitOfTime", "minutes");
				schedulerProps.put("skip_missed_schedule","false");
				ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);


			}
			// The scheduler stays enabled only when update ID 4 is among the IDs returned for
			// argument 1 and the license is not the professional edition. Every other combination
			// disables it.
			boolean patchDBSettingsAVSelected = new PatchDBUtil().getSelectedUpdateIds(1).contains(4);
			boolean disableDBScheduler = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("QuickUpdatesScheduler");
			Long scheduleTaskId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID("QuickUpdatesScheduler");
			boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
			if(patchDBSettingsAVSelected && !isProfEdition) {
				// A state change is sent only when the current state differs, so repeated startups
				// do not rewrite the scheduler state.
				if(disableDBScheduler) {
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, scheduleTaskId);
				}
			}
			else {
				if(!disableDBScheduler) {
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, scheduleTaskId);
				}
			}

		}catch (Exception e){
			logger.log(Level.INFO , "Error while creating Patch DB sync schedule");
		}
	}
	
	/**
	 * PROXY_NOT_CONFIGURED is only ever hidden here, never unhidden. VUL_DB_NOT_UPTODATE follows
	 * db_update both ways: it is shown whenever db_update is null or anything other than "true".
	 */
	private void hideMessages()
	{
		try
		{
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
			if (proxyDefined != null && proxyDefined.equals("true"))
			{
				MessageProvider.getInstance().hideMessage("PROXY_NOT_CONFIGURED");
			}
			
			String dbUpdated = DBSyncHandler.getStaticCrawlerParam ("db_update");
			if (dbUpdated != null && dbUpdated.equals("true"))
			{
				MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
			}
			else
			{
				MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE");
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO , "Error while hiding home page messages");
		}
	}
	
	/**
	 * Runs only when db_update is exactly "false"; a null value skips everything. It refreshes the
	 * patch counts and hides VUL_DB_NOT_UPTODATE. For a non-MSP setup it also handles approvals
	 * for the single customer ID.
	 */
	public void initialSetup(){
		try{
			String dbUpdate = DBSyncHandler.getStaticCrawlerParam("db_update");
			if (dbUpdate !=null && dbUpdate.equals("false"))
			{
				PatchUtil.getInstance().updatePatchReportParameter("NEW_PATCHES_COUNT",EPMPatchUtil.getInstance().getNewPatchesCount()); 
				PatchUtil.getInstance().updatePatchReportParameter("ALL_PATCHES_COUNT",EPMPatchUtil.getInstance().getAllPatchesCount());   
				MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
				boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

				if(!isMSP)
				{
					Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
					boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
					// When the PATCH_APPROVAL general setting is off, every patch is approved on
					// behalf of DC-SYSTEM-USER. The CPS XML below is generated whether or not that
					// approval happened.
					if (!isManualPatchApprovalEnabled) {
						Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
						PatchDeclineHandler patchHandler = new PatchDeclineHandler(); 
						logger.log(Level.INFO , "Approving all the patches for customer :"+customerId+" during first start up");
						patchHandler.approveAllPatches(customerId, userID);
					}
					PatchUtil.getInstance().generateCpsXml(customerId);
				}
			}			
		}catch (Exception exp){
			logger.log(Level.SEVERE, "Exception occured while calling the initialSetup ", exp);
		}		
	}
	
	/**
	 * Executes SQL text built by PatchDBUtil directly through RelationalAPI. A failure is logged
	 * at WARNING and does not stop the remaining steps.
	 */
	private void handleCollectionStatus()
	{
		 RelationalAPI relapi= RelationalAPI.getInstance();
		 try
		 {
			 logger.log(Level.INFO, "Changing collection  status to failed if status is download-in-progress");
			 String sql = PatchDBUtil.getInstance().getUpdateCollectionStatusSQL();
			 relapi.execute(sql);
		 }
		 catch(Exception ee)
		 {
			 logger.log(Level.WARNING, "Caught exception while changing collection  status to failed if status is download in progress",ee);
		 }  	
	}
	
	/**
	 * Removes tempstoredir, then makes the storedir parameter match store.loc from the web server
	 * settings. A null storedir or a missing store.loc throws, and the method logs that at WARNING
	 * without updating anything.
	 */
	private void handlePatchStoreChanges()
	{
		try
		{
			SyMUtil.deleteSyMParameter("tempstoredir");
			Properties wsProps = DCWebServerUtil.getWebServerSettings();
			String storeLocation = "";
			storeLocation = SyMUtil.getSyMParameter("storedir");
			logger.log(Level.INFO, "Store Location from DB : "+storeLocation);
			String storeLocationInWebSettingsProps = wsProps.getProperty("store.loc");
			logger.log(Level.INFO, "Store Location from websttings.conf : "+storeLocationInWebSettingsProps);
			// Forward slashes become backslashes before the case-insensitive comparison. For
			// example, "C:/Store" becomes "C:\Store", which equals a stored "c:\store", so no
			// update is made.
			storeLocationInWebSettingsProps = storeLocationInWebSettingsProps.replace("/","\\");
			logger.log(Level.INFO, "Store Location from websttings.conf for comapre : "+storeLocationInWebSettingsProps);
			if (!storeLocation.equalsIgnoreCase(storeLocationInWebSettingsProps))
			{
				SyMUtil.updateSyMParameter("storedir", storeLocationInWebSettingsProps);
				logger.log(Level.INFO, "Patch Store Location (store.dir) changed to " + storeLocationInWebSettingsProps);
			}
			else
			{
				logger.log(Level.INFO, "No changes in Websettings.conf");
			}
		
		  }
		 catch(Exception ee)
		  {
			logger.log(Level.WARNING, "Caught exception while changing patch  store location.",ee);
		   }  
	}
	
	/**
	 * Completes a pending software repository move, then refreshes the package summary if any
	 * package is in progress.
	 */
	private void handleSWStoreChanges() {
		try {

			String oldLocation = SyMUtil.getSyMParameter("swrepository_temp");

			// The temp parameter marks a move in progress. The old HTTP store is deleted only when
			// the copy-done flag is also present, but the temp marker is removed in both cases so
			// the cleanup is not retried.
			if (oldLocation != null) {
				String swStoreCopyStatus = SyMUtil.getSyMParameter("swrepository_copy_done");
				if (swStoreCopyStatus != null) {
					String newLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
					SWPackageUtil.getInstance().deleteOldHTTPStore(oldLocation, newLocation);
					SyMUtil.deleteSyMParameter("swrepository_copy_done");
				}
				SyMUtil.deleteSyMParameter("swrepository_temp");
			}

			/*
			 * Updates the package summary if any package is in progress
			 */

			Boolean isAnyPackageInProgress = SWPackageHandler.getInstance().isPackageInProgress();

			// A null result from isPackageInProgress fails on unboxing and is caught below as a
			// WARNING.
			if (isAnyPackageInProgress) {
				SWPackageHandler.getInstance().updatePkgSummeryRow();
			}
		} 
		catch (Exception ee) {
			logger.log(Level.WARNING, "Caught exception while changing Software Repository store location.", ee);
		}
	}
	
	/**
	 * Regenerates the OS build XML, the patch scan XMLs and the patch metadata when the DB update
	 * has not completed or the gunzip archive is missing. It skips that generation while a DB
	 * update is in progress.
	 */
	private void generatePatchScanZip()
	{
		try
		{

			boolean patchScanAlterStatus = Boolean.parseBoolean(PatchUtil.getInstance().getPatchDBParameter("PATCH_SCAN_ZIPNAME_ALETERED"));
			String  patchResFolder = DCMetaDataUtil.getInstance().getClientDataDir() +  File.separator + "patch-resources";
			String patchScanGzipFileName = patchResFolder + File.separator + "patch-scan-data-gunzip.7z";
			// generateGZIP starts out true only when patch-scan-data-gunzip.7z does not exist
			// under patch-resources.
			boolean generateGZIP = !ApiFactory.getFileAccessAPI().isFileExists(patchScanGzipFileName);




			DCMetaDataUtil dcmetautil = null;
			dcmetautil = DCMetaDataUtil.getInstance();
			String mdParamName = null,mdParamValue = null;
			
            JSONObject patchDBJson = PatchDBHandler.getInstance().getPatchDataBaseSetting();
            Boolean.valueOf(patchDBJson.optBoolean("ENABLE_WIN_TP_UPDATES"));
          
			String patchScanzipFileName = patchResFolder + File.separator + "patch-scan-data.7z";  //No i18n
			boolean patchScanZipExists = ApiFactory.getFileAccessAPI().isFileExists(patchScanzipFileName);
			
			/* If the zip name has been altered and patch-scan-data.7z exists, the gzip is not required to be generated. */
			
			
			if(patchScanAlterStatus && patchScanZipExists)
			{
				generateGZIP =false;
			}

			
			String dbUpdated = DBSyncHandler.getStaticCrawlerParam ("db_update");
			// For example, with db_update "true", the gunzip file missing,
			// PATCH_SCAN_ZIPNAME_ALETERED "true" and patch-scan-data.7z present, generateGZIP is
			// false and the whole block is skipped.
			if ((dbUpdated == null || !dbUpdated.equals("true")) || generateGZIP )
			{
				String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
				// Generation is skipped when dbupdate_inprogress is anything other than null or
				// "false". The diff-settings reset and the server-applications check below still
				// run in that case.
				if (dbupdate_inprogress == null || dbupdate_inprogress.equalsIgnoreCase("false"))
				{
					
					String filePath = DCMetaDataUtil.getInstance().getClientDataDir() +  File.separator + "OSVersion-build.xml";
					SelectQuery sq = new SelectQueryImpl(Table.getTable("OSBuildtoVersionMapping"));
					sq.addSelectColumn(Column.getColumn("OSBuildtoVersionMapping", "*"));

					DataObject dataObject = SyMUtil.getPersistence().get(sq);
					DCMetaDataUtil.getInstance().generateXML(dataObject, filePath, "OSversion");
					
					generateAllPatchXMLs(1);

					// The PatchResources parameter holds the current time in seconds. It is stored
					// before generateMetaData and the master-repository calls run.
					Long startTime = new Long(System.currentTimeMillis()/1000);
					mdParamName = "PatchResources";
					mdParamValue = startTime.toString();
					dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
					dcmetautil.generateMetaData();
					dcmetautil.addOrUpdateMasterRepositoryForAllCustomers("globalmetadata" , null , "global-meta-data.xml"
							, DCMetaDataUtil.DS_PREGLOBAL_DATA);
					dcmetautil.generateMasterMetaDataForAllCustomers();
				}
				PatchSummaryUtil.getInstance();
				PatchSummaryUtil.updateDiffSettings("0", "0");
				
				ArrayList loginIDs = DCCoreUserHandler.getLoginIDsForAAARoleName("ServerApps_Epr");
				// Server applications are added only when no login holds the ServerApps_Epr role.
				// A failure there is printed and does not reach the WARNING handler below.
				if(loginIDs == null || loginIDs.isEmpty()){
					try
		   			{
						EPMPatchUtil.getInstance().addOrUpdateServerApplications();
		   			}
		   			catch(Exception e)
		   			{
		   				e.printStackTrace();
		   			}
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Caught exception while generating patch scan zip",e);
		}
	}
	
	/**
	 * Generates scan data for one platform code; this class calls it only with 1. The log text
	 * labels codes 1, 2 and 3 as windows, mac and linux. Any other code generates nothing but
	 * still deletes the patch-data folder.
	 */
	private void generateAllPatchXMLs(Integer platform)
	{
		try
		{
			logger.log(Level.INFO, "*******************Started Generating Patch Scan Data XMLs*****************************");
			if (platform.intValue() == 1){
				boolean status = false;

				logger.log(Level.INFO, "*******************Started Generating Patch Resources,windows applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(1, -1);
				// Only the windows path checks the result of generateAllPatchScanXML. When it
				// returns false, the hardware JSON, dependency files and zip are not built, but
				// the patch-data folder is still deleted below.
				status = ScanXmlGenerator.generateAllPatchScanXML(1, -1);	
				/*** The zip is created only when the scan XMLs were generated completely; ***/
				/*** an interrupted patch sync would otherwise leave the zip without download paths. ***/
				if(status)
				{
					logger.log(Level.INFO, "*******************Completed Generating windows Patch Scan Data XMLs*****************************");
					ScanXmlGenerator.generateHardwareScanJson(1, -1);
					ScanXmlGenerator.generateDependencyXML(1);
					ScanXmlGenerator.generateDepFileXML(1);
					ScanXmlGenerator.createPatchScanDataZip(1, -1);
					logger.log(Level.INFO, "*******************Completed Generating windows Patch Scan Data ZIP*****************************");
				}
				else
				{
					logger.log(Level.INFO, "Generating windows Patch Scan Data ZIP Interrupted by Sync");
				}
			}else if(platform.intValue() == 2){
				logger.log(Level.INFO, "*******************Started Generating Patch Resources,mac applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(2, -1);
				ScanXmlGenerator.generateAllPatchScanXML(2, -1);
				logger.log(Level.INFO, "*******************Completed Generating mac Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.generateDependencyXML(2);
				ScanXmlGenerator.createPatchScanDataZip(2, -1);
				logger.log(Level.INFO, "*******************Completed Generating mac Patch Scan Data ZIP*****************************");
			}else if(platform.intValue() == 3){

				logger.log(Level.INFO, "*******************Started Generating Patch Resources,linux applications XMLs*****************************");
				// The linux path builds resources, scan XMLs and a zip for each second argument,
				// 4, 8, 16, 32 and 128, labelled in the logs as linux, debian, centos, redhat and
				// suse. An exception in any of them skips the rest, including the folder deletion.
				ScanXmlGenerator.generatePatchResources(3, 4);
				ScanXmlGenerator.generateAllPatchScanXML(3, 4);
				logger.log(Level.INFO, "*******************Completed Generating linux Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.createPatchScanDataZip(3, 4);
				logger.log(Level.INFO, "*******************Completed Generating linux Patch Scan Data ZIP*****************************");
				
				logger.log(Level.INFO, "*******************Started Generating Patch Resources,linux debian applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(3, 8);
				ScanXmlGenerator.generateAllPatchScanXML(3, 8);
				logger.log(Level.INFO, "*******************Completed Generating linux  debian Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.createPatchScanDataZip(3, 8);
				logger.log(Level.INFO, "*******************Completed Generating linux debian Patch Scan Data ZIP*****************************");
				
				logger.log(Level.INFO, "*******************Started Generating Patch Resources,linux centos applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(3, 16);
				ScanXmlGenerator.generateAllPatchScanXML(3, 16);
				logger.log(Level.INFO, "*******************Completed Generating linux  centos Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.createPatchScanDataZip(3, 16);
				logger.log(Level.INFO, "*******************Completed Generating linux centos Patch Scan Data ZIP*****************************");
				
				logger.log(Level.INFO, "*******************Started Generating Patch Resources,linux redhat applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(3, 32);
				ScanXmlGenerator.generateAllPatchScanXML(3, 32);
				logger.log(Level.INFO, "*******************Completed Generating linux  redhat Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.createPatchScanDataZip(3, 32);
				logger.log(Level.INFO, "*******************Completed Generating linux redhat Patch Scan Data ZIP*****************************");
			
				logger.log(Level.INFO, "*******************Started Generating Patch Resources,linux suse applications XMLs*****************************");
				ScanXmlGenerator.generatePatchResources(3, 128);
				ScanXmlGenerator.generateAllPatchScanXML(3, 128);
				logger.log(Level.INFO, "*******************Completed Generating linux  suse Patch Scan Data XMLs*****************************");
				ScanXmlGenerator.createPatchScanDataZip(3, 128);
				logger.log(Level.INFO, "*******************Completed Generating linux suse Patch Scan Data ZIP*****************************");
			}
			
			logger.log(Level.INFO, "*******************Started Deleting patch-data folder*****************************");
			EPMPatchUtil.getInstance().deletePatchDataFolder();
			logger.log(Level.INFO, "*******************Completed Deleting patch-data folder*****************************");
		}
		catch (Exception ee)
		{
			logger.log(Level.WARNING, "Caught exception while generating patch scan zip",ee);
		}  	
	}
	
	/**
	 * Clears the in-progress flags a previous run may have left set. dbupdate_inprogress itself is
	 * not reset; instead, a pending DB update is relaunched.
	 */
	private void resetInProgressParameters()
	{
		try
		{
			SyMUtil.updateSyMParameter("decline_patch_inprogress", "false");
			SyMUtil.updateSyMParameter("patch_report_inprogress","false");
			DBSyncHandler.updateStaticCrawlerParam("sql_sync_inprogress", "false");
			String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
			// The update is relaunched immediately with operation type 5. A failure there is only
			// printed, so the remaining resets below still happen.
			if(("true").equalsIgnoreCase(dbupdate_inprogress)){
				String opType = new String(Integer.toString(5));
				Properties prop = new Properties();
				prop.put("operationType", opType);
				DCTaskExecutor scheduler = new DCTaskExecutor();
				try {
					scheduler.executeNow(prop);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			PatchUtil.getInstance();
			PatchUtil.updateCrawlerParam("offline_task_inprogress","false");
			MessageProvider.getInstance().hideMessage("VUL_DB_UPDATE_PROGRESS");
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Caught exception while resetting inprogress parameters",e);
		}
		
	}

	/**
	 * Runs the statement built from the scan-interrupted remark key with "(NULL)" as the remark
	 * arguments. It is executed directly through RelationalAPI.
	 */
	private void handlePatchScanStatus()
	{
		 RelationalAPI relapi= RelationalAPI.getInstance();
		 try
		 {
			 String remarks = "dc.patch.util.scanning_failed_interupted_server_down";
			 String remarksArgs = "(NULL)";
			 String sql = PatchDBUtil.getInstance().getUpdatePatchClientScanStatusSQL(remarks, remarksArgs);
			 relapi.execute(sql);
			
		 }
		 catch(Exception ee)
		  {
			 logger.log(Level.WARNING, "Caught exception while changing scan status to failed.",ee);
		   }
	}
	
	/*
	 * If any packages were in downloading state, mark the download status as failed when the service starts
	 * 
	 */
	
	private void handlePackageDloadStatus()
	{
		try
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("PackageDownloadStatus");
			// A single update changes every row with STATUS_ID 220 to 224. When there are no such
			// rows, nothing changes.
			Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"),220,QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("STATUS_ID", 224);
			SyMUtil.getPersistence().update(updateQuery);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Caught exception while updating package download status", e);
		}
	}
	
	/*
	 * Regenerates the APD task XMLs for preview roll-ups when the GENERATE_APD_XML flag is set.
	 */
	private void regenerateAPDTaskForPreviewRollUps()
	{
		try
		{
			// Finds the collections of tasks linked to update ID 11 in APDTaskToUpdates and
			// regenerates each one's versions and XML.
			String generateAPDXML = PatchUtil.getInstance().getPatchDBParameter("GENERATE_APD_XML");
			if(generateAPDXML != null && generateAPDXML.equalsIgnoreCase("true"))
			{
				SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
				Join collToPatchJoin = new Join("TaskToCollection", "APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
				sq.addJoin(collToPatchJoin);
				Criteria criteria=new Criteria(Column.getColumn("APDTaskToUpdates","UPDATE_ID"),11,QueryConstants.EQUAL);
				sq.setCriteria(criteria);
				sq.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
				DataObject collDO = SyMUtil.getPersistence().get(sq);
				ArrayList collList = EPMPatchUtil.getInstance().getColumnValuesAsList(collDO, "TaskToCollection", "COLLECTION_ID");
				for(int i=0;i<collList.size();i++)
				{
					Long collId = (Long)collList.get(i);
					ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId.longValue());
				}
				// The flag is deleted only after every collection is processed. If an exception
				// occurs, it stays set, so the next startup retries.
				PatchUtil.getInstance().deletePatchDBDetailsParam("GENERATE_APD_XML");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Regenerates the patch product XML and global metadata when the earliest recorded download
	 * start time is later than the last product zip creation time, or when no creation time is
	 * stored.
	 */
	private void regenerateProductXMLs()
	{
		try
		{

			String value = SyMUtil.getSyMParameter("PACTH_DOWNLOAD_STARTTIME");
			String linuxTime = PatchUtil.getInstance().getPatchDBParameter("LINUX_DEP_DOWNLOAD_STARTTIME");
			String redhatTime = PatchUtil.getInstance().getPatchDBParameter("REDHAT_DEP_DOWNLOAD_STARTTIME");
			Boolean isZipCreReq = Boolean.FALSE;
			String patchProductEndTimeStr = PatchUtil.getInstance().getPatchDBParameter("PATCH_PRODUCT_ZIP_CREATED_TIME");

			Long patchProductEndTime = new Long(0L);
			if(patchProductEndTimeStr != null)
				patchProductEndTime = new Long(patchProductEndTimeStr);
			if(value != null){
				Long calculatedTime = new Long(value);
				if(linuxTime != null){		
					Long linuxTimeLong = new Long(linuxTime);
					// The redhat time is considered only when a linux time exists, and it falls
					// back to the linux time when absent. The smaller of the two is used.
					Long redhatTimeLong = redhatTime != null ? new Long(redhatTime) : linuxTimeLong;
					if(redhatTimeLong < linuxTimeLong)
					{
						linuxTimeLong = redhatTimeLong;
					}

					// For example, PACTH_DOWNLOAD_STARTTIME 500, linux 300 and redhat 400 give
					// 300. A stored zip time of 250 is earlier, so the XML is regenerated with
					// 300.
					calculatedTime = calculatedTime < linuxTimeLong ? calculatedTime : linuxTimeLong;
				}
				// A missing or zero PATCH_PRODUCT_ZIP_CREATED_TIME always forces regeneration.
				// Non-numeric stored values throw NumberFormatException, which is logged by the
				// outer catch.
				if(calculatedTime > patchProductEndTime || patchProductEndTime == 0L){
					isZipCreReq = Boolean.TRUE;
				}
				if(isZipCreReq){
					try {

						PatchHandler patchhandler = PatchHandler.getInstance();
						patchhandler.generateProductXML(calculatedTime);
						DCMetaDataUtil.getInstance().generateGlobalMetaData();
						
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Caught exception while generating patchmeta data", ex);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Caught exception while regenerating patch products XMLs",e);
		} 	
	
	}
	
	
	/* 
	 * check for running APD tasks where the child scheduler has not started in specific time,
	 * and delete schedule and create new schedule of 2 minutes
	 */
	private void autoPatchScan()
	{
		try
		{
			// getAPDTaskDO returns null when its query fails. The isEmpty call then throws, and
			// the outer catch logs it.
			DataObject apdDO = getAPDTaskDO();
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			TaskUtil taskUtil = TaskUtil.getInstance();
			PatchUtil.getInstance();
			
			String alertRemarks="";

			Long st, ct;
			String status = null;
			Integer opType ;
			PatchScanScheduleTask patchScanTask = new PatchScanScheduleTask();
			if(!apdDO.isEmpty())
			{

				Iterator rows = apdDO.getRows("APDTasks");

				Row row;
				
				while(rows.hasNext())
				{
					row = (Row)rows.next();
					Long taskId = (Long)row.get("TASK_ID");
					Properties prop = taskUtil.getTaskProperties(taskId);
					status = (String)prop.get("STATUS");
					opType = (Integer)prop.get("TYPE");
					logger.log(Level.INFO,"Task id  "+taskId+", status : "+status+", prop = "+prop.toString());
					// Only tasks whose status is RUNNING, compared ignoring case, are examined.
					// Every other status is skipped.
					if(status != null && (status.equalsIgnoreCase("RUNNING")))
					{
						
						//check the child task creation time against the current time
						Long childTaskId = patchConfigUtil.getChildTaskId(taskId);
						Properties childProp = taskUtil.getTaskProperties(childTaskId);

						if(childProp != null){
							st = (Long)childProp.get("CREATIONTIME");

							if(st != null){
								ct = System.currentTimeMillis();
								// The default threshold is 2 hours in milliseconds. A non-empty
								// APD_SCAN_TIME gives minutes; for example, "90" becomes 5,400,000
								// ms. The product is computed in int, so values above 35791
								// minutes overflow.
								int scanscheduleTime = 2*60*60*1000;
								String scanTime = SyMUtil.getSyMParameter("APD_SCAN_TIME");
								if(scanTime != null && !scanTime.equalsIgnoreCase(""))
								{
									scanscheduleTime = new Integer(scanTime).intValue()*60*1000;
								}


								// CREATIONTIME is compared against currentTimeMillis, so it is
								// treated as epoch milliseconds. A child created less than the
								// threshold ago is left alone.
								if(st + scanscheduleTime <= ct)
								{

									String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
									
									//if deployment task not started,create schedule
									if(currentStatuskey.equals("dc.patch.apd.download_initiated"))
									{
										logger.log(Level.INFO,taskId+" task id is in Dwonload initiated state");								
										
										// Everything needed for the new schedule is read before
										// the old child schedule is removed and the deploy
										// collection is deleted.
										Long hisId = patchConfigUtil.getRecentHistoryId(taskId);
										String operationTypeStr = String.valueOf(opType);
										String workflowName = "AutoPatchDeployTask";
										String workEngineId = "PatchManagement";
										String email = TaskUtil.getInstance().getEmailId(taskId);
										Hashtable dateAndTimeHash = getDateAndTime();
										String time = (String)dateAndTimeHash.get("TIME");
										String date = (String)dateAndTimeHash.get("DATE");
										String childTaskName = (String)childProp.get("TASKNAME");
										// The current time string is appended to the name. For
										// example, task name T and time "14:07:30" give
										// "AutoPatchDeployScheduler_T14:07:30".
										String childScheduleName = "AutoPatchDeployScheduler_" + childTaskName + time;											
										Long userId = taskUtil.getUserIDFromTaskID(taskId);
										String userName = patchConfigUtil.getUserNameForUserId(userId);
										Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);

										// The stalled child schedule is removed before the
										// replacement is created, so the task does not keep two
										// child schedules.
										SchedulerInfo.getInstance().removeScheduleForTask(childTaskId);


										//removing Deploy Coll ID				

										Long deployId = patchConfigUtil.getDeployCollIdFromHistoryId(hisId);
										if(deployId != null)
										{					
											// The APDDeployCollHistory row for the deploy
											// collection is deleted before the Collection row
											// itself.
											Column col = new Column("APDDeployCollHistory","DEPLOY_COLL_ID");
											Criteria criteria = new Criteria(col, deployId, QueryConstants.EQUAL);
											DataAccess.delete(criteria);
											
											
											col = new Column("Collection","COLLECTION_ID");
											criteria = new Criteria(col, deployId, QueryConstants.EQUAL);
											DataAccess.delete(criteria);
										}										

										//create APD child task scheduler: runs once at 2 minutes from the current time

										HashMap schedulerProps = new HashMap();
										schedulerProps.put("workEngineId", workEngineId);
										schedulerProps.put("operationType", operationTypeStr);
										schedulerProps.put("workflowName", workflowName);
										schedulerProps.put("schedulerName", childScheduleName);									
										schedulerProps.put("taskName", childTaskName);
										schedulerProps.put("className", "com.adventnet.sym.server.patch.task.PatchDeployScheduleTask");
										schedulerProps.put("description", "scheduled to execute once");									
										schedulerProps.put("customerID", customerID);
										schedulerProps.put("userID", userId);
										schedulerProps.put("email", email);
										schedulerProps.put("owner", userName);
										schedulerProps.put("schType", "Once");
										schedulerProps.put("time", time);
										schedulerProps.put("date", date);
	
										Long childtaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
		
										logger.log(Level.INFO," APD deployment schedule created for task id :"+taskId);
										// The new child ID is recorded against the APD task only
										// when the scheduler API returned an ID.
										if(childtaskId != null){
											patchScanTask.addOrUpdateChildTaskDetails(taskId, childtaskId);
										}									
									}
								}
							}							
						}
					}
				}
			}
		}
		catch(Exception ee)
		{
			logger.log(Level.INFO,"Caught exception while changing apd running status"+ee);
		}
	}
	
	/**
	 * Reads every APDTasks row with no filter. It returns null, not an empty DataObject, when the
	 * query throws.
	 */
	private DataObject getAPDTaskDO()
	{
		DataObject apdDO = null;
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));

			Column col = Column.getColumn("APDTasks","*");
			query.addSelectColumn(col);
			Criteria criteria = null;	
			query.setCriteria(criteria);
			apdDO = SyMUtil.getPersistence().get(query);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return apdDO;
	}
	
	/**
	 * Builds the "HH:mm:ss" time and "MM/dd/yyyy" date two minutes from now. For example, 23:59:10
	 * becomes "00:01:10" on the next day, because Calendar rolls the date and month.
	 */
	private Hashtable getDateAndTime()
	{
		Calendar c = Calendar.getInstance();									
		int scanscheduleTime = 2;
		SyMUtil.getSyMParameter("APD_SCAN_TIME");
		c.add(Calendar.MINUTE, scanscheduleTime);
		String hh = getNumber(c.get(Calendar.HOUR_OF_DAY));
		String mm = getNumber(c.get(Calendar.MINUTE));
		String ss = getNumber(c.get(Calendar.SECOND));
		String time = hh+":"+mm+":"+ss;
		logger.log(Level.FINE,"Time for patch deploy task "+time);
		String dd = getNumber(c.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at 0, so 1 is added. The year is not padded.
		String mn = getNumber(c.get(Calendar.MONTH)+1);
		int yyyy = c.get(Calendar.YEAR);
		String date = mn+"/"+dd+"/"+yyyy;
		logger.log(Level.FINE,"Date for patch deploy task "+date);
		Hashtable dateHash = new Hashtable();
		dateHash.put("TIME",time);
		dateHash.put("DATE",date);
		return dateHash;
	}
	
	/**
	 * Pads values below 10 with a leading zero. For example, 7 gives "07" and 12 gives "12".
	 */
	private String getNumber(int num)
	{
		String number = "00";
		if(num < 10)
		  number = "0"+num;
		else
			number = String.valueOf(num);
		return number;
	}
	
	/**
	 * Any of the three domain validation parameters still at "in_progress" becomes "failed", and a
	 * running flag of "true" becomes "false". Other values are left untouched.
	 */
	private void clearDomainValidationStatus () 
	{
		try {
			if ("in_progress".equals (SyMUtil.getSyMParameter ("patch_domain_validation")))
			{
				logger.log(Level.INFO,"Domain validation is in progress, progress domain type :  patch_domain_validation : we marking as failed");
				SyMUtil.updateSyMParameter("patch_domain_validation", "failed");
			}
			if ("in_progress".equals (SyMUtil.getSyMParameter ("inv_domain_validation")))
			{
				logger.log(Level.INFO,"Domain validation is in progress, progress domain type :  inv_domain_validation : we marking as failed");
				SyMUtil.updateSyMParameter("inv_domain_validation", "failed");
			}
			if ("in_progress".equals (SyMUtil.getSyMParameter ("mdm_domain_validation")))
			{
				logger.log(Level.INFO,"Domain validation is in progress, progress domain type :  mdm_domain_validation : we marking as failed");
				SyMUtil.updateSyMParameter("mdm_domain_validation", "failed");
			}
			if("true".equals(SyMUtil.getSyMParameter("isDomainValidationRunning"))){
				SyMUtil.updateSyMParameter("isDomainValidationRunning", "false");
			}
		} catch (Exception ee)
		{
			logger.log(Level.INFO,"Caught exception while updating Domain validation status : "+ee);	
		}
	}
	
	
	/*
	 * Deletes temp files from the patch download folders upon restart.
	 */
	private void removeTempDownloadFiles(){
		try
		{
			String dir = "";
			String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
			// The three platform download folders are cleaned first, and then the whole
			// patch-resources tree.
			dir =  clientdatadir + File.separator + "patch-resources" +File.separator+ "windows" +File.separator+ "download";
			removeDownloadFolderTempFiles(dir, "*.tmp*");
			dir =  clientdatadir + File.separator + "patch-resources" +File.separator+ "linux" +File.separator+ "ubuntu" +File.separator+ "download";
			removeDownloadFolderTempFiles(dir, "*.tmp*");
			dir =  clientdatadir + File.separator + "patch-resources" +File.separator+ "mac" +File.separator+ "download";
			removeDownloadFolderTempFiles(dir, "*.tmp*");
			dir =  clientdatadir + File.separator + "patch-resources";
	        removeDownloadFolderTempFiles(dir, "*.tmp*");
		}
		catch (Exception e)
		{
			logger.log(Level.INFO,"Caught exception while removing tem files from download folder : "+e);	
		}
	}
	
	/*
	 * Removes all temp  files from download folder upon restart.
	 */
	public void removeDownloadFolderTempFiles(String directory,String fileExtensions){
		try
		{
			File dir = new File(directory);
	        if (dir.isDirectory()) 
	        { 
	            // The directory filter "*" makes iterateFiles descend into every subdirectory, so
	            // nested matches are deleted too.
	            Iterator files = FileUtils.iterateFiles(dir, new WildcardFilter(fileExtensions), new WildcardFilter("*"));
	            while (files.hasNext()) 
	            {
	            	String filepath = ((File)files.next()).getCanonicalPath();
	            	ApiFactory.getFileAccessAPI().deleteFile(filepath);
	            }
	        }
		}
		catch(Exception ex){
			// An exception stops the remaining deletions in this directory only. The caller goes
			// on to the next folder.
			logger.log(Level.INFO,"Caught exception while removing tem files from download folder : "+ex);
		}
	}
	
	/*
	 * Schedules the download of all requested patches upon restart.
	 */
	private void downloadRequestedPatch()
	{
		try 
        {  
			// When DS direct download is enabled the method returns early, and
			// patch_download_inprogress is left unchanged.
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
        		return;
        	}
            logger.log(Level.INFO, "initiating download for requested patches");
            
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PatchDownloadRequest"));
            sq.addSelectColumn(Column.getColumn("PatchDownloadRequest", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
      		   
            if(!dataObject.isEmpty()){
            	// Every PATCHID in PatchDownloadRequest is handed to one asynchronous
            	// PatchDownloadTask, stamped with the current time.
            	ArrayList patchList = EPMPatchUtil.getInstance().getColumnValuesAsList(dataObject,"PatchDownloadRequest","PATCHID");
            	String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
                Properties taskProps = new Properties();
        		taskProps.put("patchList", patchList);
        		HashMap taskInfoMap = new HashMap();        		
        		taskInfoMap.put("schedulerTime", System.currentTimeMillis());        		
        		ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName,taskInfoMap,taskProps);
            }
            else
            {
            	// With no pending requests, the in-progress flag is cleared so the download state
            	// does not stay stuck.
            	PatchUtil.getInstance().setPatchDBParam("patch_download_inprogress", "false");
            }
        }
	        catch (Exception e) 
	        {
	            logger.log(Level.SEVERE, "Exception occurred while initiating download for requested patches",e);  
	        }
	}
	/*
	 * Generates the VMware details file upon restart if it does not exist.
	 */
	private void generateVMWareDetailsFile()
	{
		try
		{
			String filePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "vmware-names.conf";//No I18N
			File file=new File(filePath);
            // The VMware details file is written only when vmware-names.conf is absent. An
            // existing file is never rewritten here.
            if(!file.exists())
            {
				CustomerDBSyncTask task = new CustomerDBSyncTask();
		        task.writeVmwareDetailsFile();
            }
	 	 }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * check for redhat Sync task status
	 */
	private void handleRedhatSyncStatus()
	{
		try
		{
			LinuxPatchUtil.getInstance().handleRedhatSyncStatus(true);
		} catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception occurred in handleRedhatSyncStatus");
			e.printStackTrace();
		}
	}

	/**
	 * When the APD_SCHEDULERS_CLEANUP flag is set, merges duplicate APD alert schedulers into one
	 * and updates the FailureAlerts and DailyAlerts scheduler/schedule names.
	 */
	private void cleanAndUpdateDailyAPDSchedulers(){
		// This parameter read is outside any try block, so a failure propagates to handleOrg's
		// catch. The flag is deleted only after both clean-up calls return.
		String cleanupRequired = PatchUtil.getInstance().getPatchDBParameter("APD_SCHEDULERS_CLEANUP");
		if(cleanupRequired != null && cleanupRequired.equalsIgnoreCase("true")) {
			// Daily alert schedulers are keyed by APD_TASK_ID and failure alert schedulers by
			// TASK_ID.
			cleanAndUpdateAPDSchedulers("_DailyAlertScheduler","APD_TASK_ID");
			cleanAndUpdateAPDSchedulers("_FailureAlertScheduler","TASK_ID");
			PatchUtil.getInstance().deletePatchDBDetailsParam("APD_SCHEDULERS_CLEANUP");
		}
	}
	/**
	 * Keeps one alert scheduler per APD task and removes all other schedulers for it.
	 * The schedule name and the scheduler name are updated to the task name followed by the given suffix.
	 */
	private void cleanAndUpdateAPDSchedulers(String scheduleSuffix, String keyName) {

		SelectQuery query = new SelectQueryImpl(Table.getTable("SchedulerClasses"));
		// SchedulerClasses is joined to SchedulerInputs by matching SCHEDULER_CLASS_ID to
		// SCHEDULER_INPUT_ID.
		query.addJoin(new Join("SchedulerClasses", "SchedulerInputs", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_INPUT_ID"}, Join.INNER_JOIN));
		Criteria crit = new Criteria(Column.getColumn("SchedulerInputs", "KEY"),keyName, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"),scheduleSuffix,QueryConstants.NOT_CONTAINS,false));
		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("SchedulerInputs","KEY"));
		query.addSelectColumn(Column.getColumn("SchedulerInputs","VALUE"));
		Column totalre = new Column(null, "*").count();
		// The HAVING count above 1 keeps only key/value pairs shared by more than one scheduler
		// whose name lacks the suffix. For example, three such schedulers with APD_TASK_ID 42
		// yield one pair ("APD_TASK_ID", "42").
		Criteria criteria = new Criteria(totalre,1,QueryConstants.GREATER_THAN);
		ArrayList groupList = new ArrayList();
		groupList.add(Column.getColumn("SchedulerInputs", "KEY"));
		groupList.add(Column.getColumn("SchedulerInputs", "VALUE"));
		GroupByClause groupBy = new GroupByClause(groupList, criteria);
		query.setGroupByClause(groupBy);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		ArrayList<Hashtable> schedulers = new ArrayList<>();
		DataSet ds = null;
		try{
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Hashtable entry = new Hashtable();
				// The value indexes follow the select column order, KEY then VALUE.
				String key = (String) ds.getValue(1);
				String value = (String) ds.getValue(2);
				entry.put("key", key);
				entry.put("value", value);
				schedulers.add(entry);
			}
			// The data set is closed before the per-pair queries. The finally block closes it
			// again together with the connection.
			ds.close();

			for (int i = 0; i < schedulers.size(); i++) {
				Hashtable entry = schedulers.get(i);
				String key = (String) entry.get("key");
				String value = (String) entry.get("value");

				// This query has no name filter, so schedulers already carrying the suffix are
				// included when choosing which one to keep.
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SchedulerClasses"));
				selectQuery.addJoin(new Join("SchedulerClasses", "SchedulerInputs", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_INPUT_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("SchedulerClasses", "ScheduledTaskDetails", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_CLASS_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("ScheduledTaskDetails", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
				Criteria crite = new Criteria(Column.getColumn("SchedulerInputs", "KEY"), key, QueryConstants.EQUAL);
				crite = crite.and(new Criteria(Column.getColumn("SchedulerInputs", "VALUE"), value, QueryConstants.EQUAL));
				selectQuery.setCriteria(crite);
				selectQuery.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "*"));
				SortColumn  sortColumn = new SortColumn(Column.getColumn("ScheduledTaskDetails","SCHEDULER_CLASS_ID"),false);
				selectQuery.addSortColumn(sortColumn);
				DataObject dataObject = DataAccess.get(selectQuery);
				if (!dataObject.isEmpty()) {
					// The first row after the sort is kept, and every other scheduler class for
					// this pair is removed.
					Long firstSchedulerClassId = (Long) dataObject.getFirstValue("ScheduledTaskDetails", "SCHEDULER_CLASS_ID");
					Long firstScheduleId = (Long) dataObject.getFirstValue("ScheduledTaskDetails", "SCHEDULE_ID");
					Iterator itr = dataObject.getRows("ScheduledTaskDetails");
					while(itr.hasNext()) {
						Row r = (Row) itr.next();
						Long schedulerclassId = (Long) r.get("SCHEDULER_CLASS_ID");
						if(!Objects.equals(firstSchedulerClassId, schedulerclassId)) {
							ApiFactoryProvider.getSchedulerAPI().removeScheduler(schedulerclassId);
							logger.log( Level.INFO ,"removing scheduler with schedulerClassId "+schedulerclassId);
						}
					}

					// The input value must be a numeric task ID. A non-numeric value throws and
					// ends processing of all remaining pairs.
					String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(Long.valueOf(value));
					if(taskName != null) {
						String scheduleName = taskName + scheduleSuffix;
						int scheduleClassesCount = DBUtil.getRecordCount("SchedulerClasses", "SCHEDULER_NAME", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), scheduleName, QueryConstants.EQUAL));
						// The kept scheduler is renamed only when no SchedulerClasses row already
						// has the target name. The schedule rename below follows the same rule
						// separately.
						if(scheduleClassesCount <= 0) {
							UpdateQuery updateQuery = new UpdateQueryImpl("SchedulerClasses");
							Criteria cr = new Criteria(new Column("SchedulerClasses", "SCHEDULER_CLASS_ID"), firstSchedulerClassId, QueryConstants.EQUAL);
							updateQuery.setCriteria(cr);
							updateQuery.setUpdateColumn("SCHEDULER_NAME", scheduleName);
							SyMUtil.getPersistence().update(updateQuery);
							logger.log( Level.INFO ,"SCHEDULERCLASSES.SCHEDULER_NAME updated to  "+scheduleName);
						}else{
							logger.log( Level.INFO ,"SCHEDULERCLASSES.SCHEDULE_NAME not updated as entry already exists  "+scheduleName);
						}

						int scheduleCount = DBUtil.getRecordCount("Schedule", "SCHEDULE_NAME", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL));
						if(scheduleCount <= 0) {
							UpdateQuery updateQuery = new UpdateQueryImpl("Schedule");
							Criteria cr = new Criteria(new Column("Schedule", "SCHEDULE_ID"), firstScheduleId, QueryConstants.EQUAL);
							updateQuery.setCriteria(cr);
							updateQuery.setUpdateColumn("SCHEDULE_NAME", scheduleName);
							SyMUtil.getPersistence().update(updateQuery);
							logger.log( Level.INFO ,"SCHEDULE.SCHEDULE_NAME updated to  "+scheduleName);
						}else{
							logger.log( Level.INFO ,"SCHEDULE.SCHEDULE_NAME not updated as entry already exists  "+scheduleName);
						}
					}else {
						// When the task name cannot be found, the kept scheduler is removed too,
						// so no scheduler remains for that pair.
						ApiFactoryProvider.getSchedulerAPI().removeScheduler(firstSchedulerClassId);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ds != null)
					ds.close();

				if (conn != null)
					conn.close();

			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}	
}
