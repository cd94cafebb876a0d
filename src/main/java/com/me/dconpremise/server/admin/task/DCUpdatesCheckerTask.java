/*
 * Runs the scheduled product updates check for DC, PMP and RAP installs. The flash message
 * metadata is downloaded first, and its extra properties are applied before the shared updates
 * checker runs. Those properties are the hotfix build number and the commercial software API
 * ticket. After the base task, a "started" UpdatesCheckerTask parameter is set to "success", and a
 * thread waiting on the TASKCHECKER lock is woken. The class also records download success or
 * failure in the SyM and inventory parameters, and logs counts of customers, remote offices and
 * distribution servers.
 */
package com.me.dconpremise.server.admin.task;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.common.DCFlashMessage;
import com.me.dconpremise.server.common.DCFlashMessageConstants;
import com.me.devicemanagement.framework.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.server.common.ProductUpdatesCheckerTask;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class DCUpdatesCheckerTask extends ProductUpdatesCheckerTask{
    
    private Logger logger = Logger.getLogger(DCUpdatesCheckerTask.class.getName());
    private static Logger remoteLogger = Logger.getLogger("RemoteOfficeMgmtLogger");
    
    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "DCUpdatesCheckerTask : executeTask ");
        
        // For any other product the whole task does nothing, including the flash message download
        // and the remote office logging.
        if (CustomerInfoUtil.isDC() || CustomerInfoUtil.isPMP() || CustomerInfoUtil.getInstance().isRAP()) {
            DCFlashMessage flashMessage = new DCFlashMessage();
            flashMessage.downloadAndInitialise();
            // This call runs before super.executeTask, so the ticket and hotfix build number are
            // stored before the base check proceeds.
            updateProductSpecificDetails(flashMessage.getOtherProps());
            logger.log(Level.INFO, "DCUpdatesCheckerTask : executeTask : calls Super UpdatesCheckerTask Because installed product is DC  ");
            super.executeTask(taskProps);
            
            String updates_checker_task = UpdatesParamUtil.getUpdParameter("UpdatesCheckerTask");

            // Only the "started" state is moved to "success". Calling notify needs TASKCHECKER's
            // monitor, which the synchronized block holds, and it wakes at most one waiting
            // thread.
            if (updates_checker_task != null && updates_checker_task.equalsIgnoreCase("started")) {
                
                UpdatesParamUtil.updateUpdParams("UpdatesCheckerTask", "success");
                synchronized (DCFlashMessageConstants.TASKCHECKER) {
                    try {
                        DCFlashMessageConstants.TASKCHECKER.notify();
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occurred inside synchronized block: ", e);
                    }
                }
            }
        }
    }
    
    @Override
    public boolean isFileDownloadedSuccessfully(String outFileName, String updChkURL) {
        File uFile = new File(outFileName);
        if ( ! uFile.exists() ) {
            logger.log(Level.WARNING, "DCUpdatesCheckerTask: Copying "+updChkURL+" to local file system is failed.");
            SyMUtil.updateSyMParameter("UPDATES_CHECK_STATUS","failed");
            InvDBUtil.getInstance().updateInvParameter("INV_COMM_SW_UPDATE", "failed");
            return false;
        }
        logger.log(Level.WARNING, "DCUpdatesCheckerTask: Copying "+updChkURL+" to local file system is success.");
        SyMUtil.updateSyMParameter("UPDATES_CHECK_STATUS","success");
        return true;
    }
    
    @Override
    public void updateProductSpecificDetails(JSONObject otherProps ){
        // A null property set skips the ticket and build number updates, but the remote details
        // are still logged.
        if(otherProps != null) {
            String ticket  = (String)otherProps.get("comm_sw_ticket");
            String remoteHFBuildnumber  = (String)otherProps.get("BuildNumber");
            logger.log(Level.INFO, "DCUpdatesCheckerTask: Ticket is : "+ticket);
            SyMUtil.updateSyMParameter("REMOTE_DC_HOTFIX_BUILD_NUMBER", remoteHFBuildnumber);
            updateInvCommSWParams(ticket);  
        }
        logRemoteDetails();
    }
    
    private void updateInvCommSWParams(String ticket) {
        logger.log(Level.INFO, "updateInvCommSWParams : Starting to update ticket for Commercial software");
        // If no API_TICKET is stored yet, the received ticket is treated as a new one.
        String oldTicket = InvDBUtil.getInstance().getCommSWParameter("API_TICKET");
        Long currTime = new Long(System.currentTimeMillis());
        Long nextSchedule;
        Hashtable ht = new Hashtable();
        // A new or changed ticket is stored with a fresh deadline, and the status is marked
        // success.
        if(oldTicket == null || !oldTicket.equalsIgnoreCase(ticket))
        {
            // The deadline is six days ahead: 6*24*60*60*1000 = 518,400,000 ms after the current
            // time, computed as a long.
            nextSchedule = currTime + 6*24*60*60*1000L;
            logger.log(Level.INFO, "updateInvCommSWParams : Replacing old ticket since we have a new ticket");
            ht.put("API_TICKET",ticket);
            ht.put("UPDATES_CHECK_STATUS","success");
            ht.put("TICKET_LAST_UPDATED",currTime.toString());
            ht.put("TICKET_NEXT_UPDATE_BEFORE",nextSchedule.toString());
            InvDBUtil.getInstance().updateCommSWParameter(ht);      
        }
        else
        {
            String nextUpdateStr = InvDBUtil.getInstance().getCommSWParameter("TICKET_NEXT_UPDATE_BEFORE");
            // If no deadline is stored, it stays 0, so any current time exceeds it and an
            // unchanged ticket is reported as failure.
            Long nextUpdate = 0L;
             if (nextUpdateStr != null) {
                nextUpdate = Long.valueOf(nextUpdateStr);
             }
            // An unchanged ticket past its deadline is marked failure so that a new ticket is
            // requested; before the deadline it stays success and the deadline is not extended.
            if(currTime > nextUpdate)
            {
                ht.put("UPDATES_CHECK_STATUS","failure");
                InvDBUtil.getInstance().updateCommSWParameter(ht);
                logger.log(Level.INFO, "updateInvCommSWParams : old ticket and new ticket are same.. Request to generate a new ticket..");
            } 
            else
            {
                ht.put("UPDATES_CHECK_STATUS","success");
                InvDBUtil.getInstance().updateCommSWParameter(ht);
                logger.log(Level.INFO, "updateInvCommSWParams : old ticket is still valid.. Continuing with Old Ticket");
            }
        }
    }
     
    public static  void logRemoteDetails() {
        try {
            // A null criteria is passed, so the data object is built without a filter.
            DataObject RemoteDO = BranchOfficeUtil.createBODataObject((Criteria) null);
            int CustomerCount = RemoteDO.size("CustomerInfo");
            int remoteOfficeCount = RemoteDO.size("BranchOfficeDetails");
            int distibutionServerCount= RemoteDO.size("DisServerDetails");
			
            // A size of -1 is shown as 0 for remote offices and distribution servers; the customer
            // count is printed as returned.
            if (remoteOfficeCount == -1) {
                remoteOfficeCount = 0;
            }
            if (distibutionServerCount == -1) {
                distibutionServerCount = 0;
            }
            remoteLogger.log(Level.INFO, "+------------------------------------------------------------------+");
            remoteLogger.log(Level.INFO, "|                      Remote Office Details                       |");
            remoteLogger.log(Level.INFO, "+------------------------------------------------------------------+");
            remoteLogger.log(Level.INFO, "|Customer Count                |   " + CustomerCount + "                   |");
            remoteLogger.log(Level.INFO, "|Remote Office Count           |   " + remoteOfficeCount + "               |");
            remoteLogger.log(Level.INFO, "|Distribution server Count     |   " + distibutionServerCount + "          |");
            remoteLogger.log(Level.INFO, "+-------------------------------------------------------------------+");
        } catch (Exception ex) {
            // Any failure is logged at SEVERE with no message text and does not stop the calling
            // task.
            Logger.getLogger(DCUpdatesCheckerTask.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
	
	
}
