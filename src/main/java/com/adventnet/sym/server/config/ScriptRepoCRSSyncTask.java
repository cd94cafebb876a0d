/*
 * Scheduled job that first retries failed script-share uploads and applies a one-time Script
 * Repository reset when the crawler flag asks for it. It then downloads the CRS data into a temp
 * folder and synchronizes the "script-repository" module into the database. While the download and
 * sync run, a static isUpdating flag is set, and isUpdateRunning exposes it to other code. The
 * outcome is recorded in the SCRIPT_REPO_LAST_SYNC and SCRIPT_REPO_UPDATE_TIME crawler params and
 * as a success or failure event.
 */
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptRepoCRSSyncTask implements SchedulerExecutionInterface {

	public static final String TASK_NAME = "ScriptRepoCRSSyncTemplate";
	
	Logger out = Logger.getLogger("CRSLogger");
	/**
	 * The flag is static, so every instance and isUpdateRunning share it. It is set before
	 * initSynchHnd and cleared in the inner finally.
	 */
	private static boolean isUpdating = false;
	/**
	 * This temp folder name is passed to download, sync and cleanup, so all three use the same
	 * location.
	 */
	private String baseFolder = "scriptRepo";
	
	public static boolean isUpdateRunning() 
	{
		return isUpdating;
	}

	@Override
	public void executeTask(Properties taskProps) {

	    try {
	        // This runs before isUpdating is set; if it throws, the outer catch skips the whole
	        // sync.
	        ScriptRepoUtil.uploadShareFailedScripts();
                //This is to identify if only the crawler record corresponding to Script Repo needs to be deleted
                String isSRCleanupReq=DBSyncHandler.getCrawlerParam("isSRCleanupReq");
                // The param holds the string "true". It is reset to "false" afterwards, so the
                // cleanup runs once per request.
                if(isSRCleanupReq!=null && isSRCleanupReq.equals(Boolean.TRUE.toString())){
                    DBSyncHandler.getInstance().resetScriptRepoData();
                    DBSyncHandler.updateCrawlerParam("isSRCleanupReq", Boolean.FALSE.toString());
                }     
                isUpdating = true;
                Long startTime = System.currentTimeMillis(); 
                out.log(Level.INFO,"ScriptRepoCRSSyncTask Task is invoked at {0}",startTime);
				
                DBSyncHandler syncHandler = DBSyncHandler.getInstance();
                syncHandler.initSynchHnd("ScriptRepoDBUpdate"); //No I18N

                // Leftovers from an earlier run are removed before downloading.
                syncHandler.deleteTempFolder(baseFolder);
                try{
                    int downloadStatus = syncHandler.downloadCRSFile(baseFolder);
                    // Only status 0 counts as a successful download; any other value records
                    // failure and a failure event.
                    if(downloadStatus == 0)
                    {
                        int executionStatus = syncHandler.synchorinizeModule("script-repository",baseFolder);
                        // Status 0 means data changed and 1 means already current, and both
                        // refresh SCRIPT_REPO_UPDATE_TIME. Any other sync status only logs a
                        // warning, yet the code below still records success because the download
                        // succeeded.
                        if(executionStatus == 0 || executionStatus == 1)
                        {
                            if(executionStatus == 0)
                            {
                                out.log(Level.INFO,"DB update success...");
                                updateTaskTime();
                            }
                            else
                            {
                                out.log(Level.INFO,"DB already uptodate...");
                                updateTaskTime();
                            }
                        }
                        else
                        {
                            out.log(Level.WARNING,"Failed to update software details...");	
                        }
                        syncHandler.deleteTempFolder(baseFolder);
                        DBSyncHandler.updateCrawlerParam("SCRIPT_REPO_LAST_SYNC", "success");
                        // LOGIN_NAME is read from the task properties and may be null when the
                        // scheduler does not supply it.
                        DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_SYNC_SUCCESS, (String)taskProps.get("LOGIN_NAME"), null, "dc.admin.ScriptRep.sync_success", "", true);
						
                    }else{
                        DBSyncHandler.updateCrawlerParam("SCRIPT_REPO_LAST_SYNC", "failure");
                        DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_SYNC_FAILED, (String)taskProps.get("LOGIN_NAME"), null, "dc.admin.ScriptRep.sync_failure", "", true);
                        out.log(Level.WARNING,"Failed to download crs-meta-data.xml");
                    }
                }catch(Exception ex){
                    out.log(Level.WARNING,"Caught exception while executing ScriptRepoCRSSyncTask task.",ex);
                } finally {
                    // Clearing the flag in finally keeps isUpdateRunning from staying true after a
                    // download or sync exception.
                    isUpdating = false;
                }
                Long endTime = System.currentTimeMillis(); 
                out.log(Level.INFO,"ScriptRepoCRSSyncTask Task is completed at "+endTime);
                // This runs after the inner catch has consumed any failure, so the temp folder is
                // cleared on both paths.
                syncHandler.deleteTempFolder(baseFolder);
                
            }catch(Exception e){
                out.log(Level.WARNING,"Exception while initiating software sync ",e);
            }
	}

	/**
	 * Stores the current epoch milliseconds as a decimal string.
	 */
	private void updateTaskTime() 
	{
		long updateTime = System.currentTimeMillis();
		String strTime = Long.toString(updateTime);
		DBSyncHandler.updateCrawlerParam("SCRIPT_REPO_UPDATE_TIME", strTime);
	}
	
	/**
	 * This only clears the flag; it does not interrupt a download or sync already running.
	 */
	public void stopTask() {
		isUpdating = false;
	}
	
	public String toString() 
	{
		return "ScriptRepoCRSSyncTask";
	}


}
