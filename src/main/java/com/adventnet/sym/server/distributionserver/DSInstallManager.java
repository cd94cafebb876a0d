/*
 * Starts a distribution server install or uninstall for one branch office as an asynchronous
 * scheduler task. It keeps an in-progress entry per branch in DSStatusTracker, so a second request
 * for the same branch is turned away until that entry is cleared. The manager registers itself as
 * a branch listener, marks the task RUNNING, and gives the scheduled task a listener whose
 * taskCompleted arms a shared Timer. When the timer fires after the SoM timeout, it writes a
 * time-out status if the entry still exists, or counts success metrics otherwise, then unregisters
 * the manager and clears the entry. processInstallationResult maps a task's outcome to a status
 * written through DSStatusUpdator, and dsInstalled or dsUnInstalled clear the entry early when
 * events arrive.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.DSStatusUpdator;
import com.adventnet.sym.server.agent.WANAgentInstallerUtil;
import com.adventnet.sym.server.agent.task.RetryDSInstallation;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <P>Initiates and manages the installation and un-installation of Distribution Server.
 * </P>
 */
public class DSInstallManager implements BranchDSListener{
    
  private static Logger logger = Logger.getLogger("AgentInstallerLogger");
  private Properties props = null;
  private Long branchId = null;
  private int operType = -1;
  private Long userId = null;
  /**
   * Default timeout of 10 minutes in milliseconds; assignSoMTimeoutValue replaces it before the
   * listener captures it.
   */
  private int timeout = 10 * 60 * 1000;
  /**
   * One static Timer, so a single timer thread runs the time-out checks of every manager instance.
   */
  private static Timer timer = new Timer();
  public static boolean isMailToBeSent = false;
  
  /**
   * Instantiates the class with the given properties.
   */
  public DSInstallManager(Properties props)
  {
      this.props = props;  
  }
  
  /**
   * Issues the DS installation
   */
  public void startDSInstallation() 
  {
      logger.log(Level.INFO,"Inside startDSInstallation Method"+props.get("branchId"));
      try {
          // A failed lookup is only logged, so the 10-minute default stays in effect.
          assignSoMTimeoutValue();
      }
      catch(Exception ex){
          logger.log(Level.WARNING,"Caught exception while retrieving SoM operation timeout from DB.",ex);
      }
      try {
          
          // A missing operationType fails on unboxing here and lands in the catch at the end of
          // this method.
          this.operType = (Integer)props.get("operationType");
          this.userId=(Long)props.get("userID");
          // True whenever the key is present at all, whatever value it holds.
          Boolean isSourceAgentRetry = props.get("is_source_retry") != null ;
          int operationType = operType;
          Long taskID = (Long)props.get("taskId");
          branchId = (Long) props.get("branchId");
          String userName =  (String) props.get("userName");
          RetryDSInstallation retryDSInstallation = (RetryDSInstallation)props.get("retrydsinstallation");
          // The timer is put into props because the listener below reads it back from its captured
          // properties, not from the field.
          props.put("timerObj", timer);
          if(branchId == null)
          {
              logger.severe("No branch id obtained to initiate DS Installation..");
              return;
          }   
          // Only one operation per branch may be tracked at a time; a duplicate request returns
          // without touching the task.
          if( DSStatusTracker.getInstance().isDSInstallInProgress(branchId))
          {
              logger.severe("Already Retry Distribution server is running");
              return;
          }
          // The tracker entry must exist before the task is scheduled, because the timer task
          // treats a still-present entry as a time-out.
          DSStatusTracker.getInstance().addOrUpdateTrackerEntry(branchId, operationType);

          // Registering lets dsInstalled and dsUnInstalled clear the entry; putting this instance
          // in props lets the timer task unregister the same object.
          BranchDSListenerHandler.getInstance().addBranchDSListener(this);
          props.put("DSInstallMgr", this);
          Properties taskProperties = new Properties();
          taskProperties.put("STATUS", "RUNNING");
          taskProperties.put("STARTTIME", new Long(System.currentTimeMillis()));
          TaskUtil.getInstance().updateTaskDetails(taskID, taskProperties);
          
          //Creating and setting the DC Task Listener
          DCTaskListener listener = new DCTaskListener()
          {    
             private Properties dsProps = props;
             // Captured when the listener is built, after assignSoMTimeoutValue ran; for example,
             // som_operation_timeout "15" gives 900000 ms.
             private Long actualTimeOut = new Long(timeout);
             private boolean taskStopped = false;
             // Each call schedules a fresh DSTrackerTask; DSInstallerTask calls this from its
             // finally block and again from stopTask.
             public void taskCompleted()
             {  
                 Timer timer = (Timer)dsProps.get("timerObj");
                 timer.schedule(new DSTrackerTask(dsProps),actualTimeOut.longValue());
                 
             }
             
             // Read by DSInstallerTask before it starts work, so a stopped listener makes the task
             // return early.
             public boolean getTaskStopped()
             {
                 return taskStopped;
             }
             public void setTaskStopped( boolean stopped)
             {
                 this.taskStopped = stopped;
             }           
             //Actual TimerTask that when expires cut off the operation.
             class DSTrackerTask extends TimerTask 
             {
                 private Properties props;
                 
                 public DSTrackerTask(Properties props)
                 {
                     this.props=props;
                 }

                /**
                 * Runs once, on the shared timer thread, after the timeout has elapsed since the
                 * task signalled completion.
                 */
                public void run() {
                       logger.log(Level.INFO,"Enter after timeout");
                    int operType = (Integer)props.get("operationType");
                     try {
                     // If no install or uninstall event cleared the entry within the timeout, the
                     // operation is recorded as timed out.
                     if (DSStatusTracker.getInstance().isDSInstallInProgress(branchId)) {
                         Properties dsProps = new Properties();
                         // Type 21 maps to status 29 and type 22 to status 31; any other type
                         // writes remarks without an INSTALLATION_STATUS.
                         if (operType == 21) {
                             dsProps.put("INSTALLATION_STATUS",
                                     String.valueOf(29));
                                                
                         } else if(operType == 22) {
                             dsProps.put("INSTALLATION_STATUS",
                                     String.valueOf(31));
                         }
                         dsProps.put("REMARKS",
                                 "dc.som.db.remarks.DS_Operation_time_out");
                                   // RESOURCE_ID is passed on only for source-retry runs, matching
                                   // what was put into props.
                                   if (isSourceAgentRetry)
                                  dsProps.put("RESOURCE_ID",props.get("RESOURCE_ID"));
                         DSStatusUpdator.getInstance().updateInstStatusFromServer(branchId,dsProps);  
                         
                     } else {
                                   
                                   // Reached when an event already cleared the entry; the success
                                   // counter rises only if the stored DS_STATUS is 22.
                                   METrackParamManager.incrementMETrackParams("PushDSInstall");
                                   DataObject dsDO = DSStatusUpdator.getInstance().getDSDataObject(new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
                                   if(!dsDO.isEmpty() && ((Integer)dsDO.getFirstValue( "DisServerDetails","DS_STATUS")).intValue()
                                                   == 22 ){
                                           METrackParamManager.incrementMETrackParams("PushDSInstSuccess");
                                   }
                                 }
                     // Unregistering and clearing happen on both branches, so the branch becomes
                     // free for a new request either way.
                     BranchDSListenerHandler.getInstance().removeBranchDSListener((BranchDSListener)props.get("DSInstallMgr"));
                     DSStatusTracker.getInstance().removeTrackerEntry(branchId);
                        // Retry bookkeeping and the mail are done only for source-retry runs.
                        if(isSourceAgentRetry){
                            retryDSInstallation.completionStatus();
                          retryDSInstallation.sendMailForDS(props);
                         }
                                  
                     }catch(Exception ex) {

                             logger.log(Level.SEVERE,"Exception in updating the installation status in timer obj..",ex);
                     }
                   }
                }
           };
           // Only these values reach the scheduled task, including the listener that later arms
           // the timer.
           Properties prop = new Properties();
           HashMap taskInfoMap = new HashMap();
           prop.put("branchId", branchId);
           prop.put("taskId", taskID);
           if(isSourceAgentRetry)
                   prop.put("RESOURCE_ID",props.get("RESOURCE_ID"));
           prop.put("is_source_retry", isSourceAgentRetry);
           if (userName != null) {
               prop.put("userName", userName);
           } else {
               // A default user name is used when the request gave none.
               prop.put("userName", "DC-SYSTEM-USER");
           }
           String className = null;
           // Only type 22 runs the uninstaller; every other value, including 21, runs the
           // installer.
           if(operationType == 22)
           {
               taskInfoMap.put("taskName", "DSUninstallerTask");
               className="com.adventnet.sym.server.distributionserver.DSUninstallerTask";
           }
           else
           {
               taskInfoMap.put("taskName", "DSInstallerTask");
               className="com.adventnet.sym.server.distributionserver.DSInstallerTask";
           }
           taskInfoMap.put("schedulerTime", System.currentTimeMillis() );
          // Retry runs use their own pool, separate from ordinary SoM operations.
          if (isSourceAgentRetry) 
               taskInfoMap.put("poolName", "retrySomPool");
          else
              taskInfoMap.put("poolName", "somPool");
           prop.put("listener", listener);
           logger.log(Level.FINEST, "Task info  which is passed to Scheduler.executeAsynchronously(): "
                   + taskInfoMap + " and with userProps :: " + prop);
           // Returns at once; the task runs later on the chosen pool.
           ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);
       } catch (Exception e) {
           logger.log(Level.WARNING,
                          "Exception occured while executing the agent install/uninstall workflow ",
                          e);
            // On a setup failure the entry is removed so the branch is not left looking busy.
            DSStatusTracker.getInstance().removeTrackerEntry(branchId);
            }
    }
  /**
   * The parameter is in minutes; a non-numeric value throws NumberFormatException, which the
   * caller logs.
   */
  private void assignSoMTimeoutValue() {
          String tValStr =  SyMUtil.getSyMParameter("som_operation_timeout");
          if(tValStr != null ){
                  int tval = Integer.parseInt(tValStr);
                  this.timeout = tval * 60 *1000;
          }    
  }
 
  /**
   * Process the DS installation result and updates the result with the DS resource. 
   */
  public static void processInstallationResult(Hashtable installResult, boolean installOrUninstall, Properties branchProps)
  {
      // The "installResult" flag is read as failed: true sends the outcome down the failure path.
      // installOrUninstall is true for install and false for uninstall.
      try
      {
    	  boolean failed = (Boolean)installResult.get("installResult");
    	  String statusRemarks = (String)installResult.get("statusRemarks");
    	  int status = 21;
          int dsInstallCode =(Integer) installResult.get("dsInstallCode");
          Long branchId = (Long)branchProps.get("branchId");
          Criteria cri = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
          DataObject dsDO = DSStatusUpdator.getInstance().getDSDataObject(cri);
          Row masterRow = dsDO.getRow("DisServerDetails");
          if(masterRow == null)
          {
              // A missing row is only logged; the dereference below then throws, the outer catch
              // logs it, and no status is written.
              logger.log(Level.WARNING,branchId+" Distribution server doesn't exist..");
          }  
          String disServerVersion = AgentUtil.getMasterAgentVersion();
          // Status before this operation, used to restore it when an uninstall fails or a code
          // keeps the current state.
          int instStatus = (Integer) masterRow.get("DS_STATUS");//original state before installing
          String branchDSVersion=(String)masterRow.get("DS_VERSION");
          if(failed)
          {
              // A failed install always gives 29. A failed uninstall gives 31 only if the DS was
              // at 22; for example, a prior status of 21 stays 21.
              if(installOrUninstall)
                  status = 29;
              else{
                  status = 31;
                  if(instStatus != 22)
                      status = instStatus;
              }
              logger.log(Level.INFO,"status -> "+status);
              logger.log(Level.INFO,"statusRemarks -> "+statusRemarks);
              // Empty remarks get a placeholder; otherwise the code-specific text is used, falling
              // back to the raw remarks when there is none.
              if(statusRemarks.isEmpty())
              {
            	 statusRemarks = "[i18n]dc.som.db.remarks.not_available[/i18n]";
              }
              else{
                    String errRemarks = AgentUtil.getAgentInstallRemarksArgs(dsInstallCode, statusRemarks);
                    statusRemarks=errRemarks != null ? errRemarks :  statusRemarks ;
              }
              Properties dsProp = new Properties();
              dsProp.put("BRANCH_ID",branchId);
              if(branchProps.get("RESOURCE_ID") != null){
                      dsProp.put("RESOURCE_ID",branchProps.get("RESOURCE_ID"));
              }
              dsProp.put("INSTALLATION_STATUS", String.valueOf(status));
              // On failure the master agent version is written as DS_VERSION.
              dsProp.put("DS_VERSION", disServerVersion);
              dsProp.put("REMARKS", statusRemarks);
              dsProp.put("ERROR_CODE", String.valueOf(dsInstallCode));  
              DSStatusUpdator.getInstance().updateInstStatusFromServer(branchId,dsProp);
          }
          else if(dsInstallCode !=-1 && dsInstallCode!=0)
          {
        	  String installRemarks=getDSInstallRemarks(dsInstallCode);
        	  if(installRemarks==null)
        		  installRemarks="dc.som.db.remarks.not_available";
        	  logger.log(Level.INFO,"**************installRemarks***************:"+installRemarks);
        	  Properties dsProps=new Properties();
        	  dsProps.put("BRANCH_ID",branchId);
        	  
        	  // Codes 60002 and 60003 set status 22 with the master version, and 60001 sets 21
        	  // with version "--". Other codes keep the previous status and version, except 60004,
        	  // which forces 22; for example, 60010 keeps both and records the upgrade remark.
        	  if( dsInstallCode == 60003 || dsInstallCode == 60002){
        		  dsProps.put("INSTALLATION_STATUS",String.valueOf(22));
        		  dsProps.put("DS_VERSION", disServerVersion);
                }
                else 
                if(dsInstallCode == 60001)
                {
              	  dsProps.put("INSTALLATION_STATUS", String.valueOf(21));
              	  dsProps.put("DS_VERSION", "--");
                }
                else{
              	  dsProps.put("DS_VERSION", branchDSVersion);
              	  dsProps.put("INSTALLATION_STATUS",String.valueOf(instStatus));
              	  if(dsInstallCode == 60004){
              		  dsProps.put("INSTALLATION_STATUS",String.valueOf(22));
              	  }
                  }
        	  
        	  dsProps.put("REMARKS",installRemarks);
        	  dsProps.put("ERROR_CODE", String.valueOf(dsInstallCode));
        	  logger.log(Level.INFO,"dsProp -> "+dsProps);
              DSStatusUpdator.getInstance().updateInstStatusFromServer(branchId,dsProps);
          }           
      }
      catch(Exception ex)
      {
          logger.log(Level.WARNING,"Exception occured while updating the ds installation status with props "+branchProps+" Install Result "+installResult,ex);
      }
  }
  
  /**
   * Codes 60004 and 60010 share one remark; any code not listed returns null.
   */
  private static String getDSInstallRemarks(int dsInstallCode) {
		String statusRemarks=null;
		switch(dsInstallCode){
		case  60001:
			statusRemarks = "[i18n]dc.som.db.remarks.DC_DS_not_installed[/i18n]";
			break;
		case  60002:
			statusRemarks = "[i18n]dc.som.db.remarks.Server_name_n_port_updated[/i18n]";
			break;
		case  60003:
			statusRemarks = "[i18n]dc.som.db.remarks.DS_upto_date[/i18n]";
			break;
		case  60004:
			statusRemarks = "[i18n]dc.som.db.remarks.DS_need_to_upgrade[/i18n]";
			break;
		case  60010:
			statusRemarks = "[i18n]dc.som.db.remarks.DS_need_to_upgrade[/i18n]";
			break;
		}
		return statusRemarks;
	}

@Override
     public void dsInstalled(List<SoMEvent> soMEvents) {
       for (SoMEvent soMEvent : soMEvents) {
               try {
                       DataObject branchDO = BranchOfficeUtil.getBranchOfficeDO(new Criteria(Column.getColumn("DisServerResource", "RESOURCE_ID"), soMEvent.resourceID, QueryConstants.EQUAL));
                       Long branchId = (Long)branchDO.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                       DSStatusTracker.getInstance().removeTrackerEntry(branchId);
                       // After a successful install, the WAN service tracker task for the branch
                       // is rescheduled.
                       WANAgentInstallerUtil.getInstance().rescheduleWANServiceTrackerTask(branchId);
               } catch (DataAccessException ex) {
                       logger.log(Level.SEVERE,"Exception in dsInstalled listener of ds install manager.",ex);
               }
       }
     }

     @Override
     public void dsUnInstalled(List<SoMEvent> soMEvents) {
       for (SoMEvent soMEvent : soMEvents) {
               try {
                       DataObject branchDO = BranchOfficeUtil.getBranchOfficeDO(new Criteria(Column.getColumn("DisServerResource", "RESOURCE_ID"), soMEvent.resourceID, QueryConstants.EQUAL));
                       Long branchId = (Long)branchDO.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                       DSStatusTracker.getInstance().removeTrackerEntry(branchId);
               } catch (DataAccessException ex) {
                       logger.log(Level.SEVERE,"Exception in dsUninstalled listener of ds install manager.",ex);
               }
       }
     }
}
