/*
 * Starts Directory Sync work for the scheduler in one of two ways. A "collate" task is placed on
 * the "adProc-task" queue. Any other task walks every customer and each of its managed domains,
 * and passes each domain's details to the asynch sync sequence through clearSyncTokens. Failures
 * for a single domain go to the error handler and do not stop the loop.
 */
package com.me.mdm.directory.sync.schedule;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.directory.sync.asynch.DirectorySequenceAsynchImpl;
import com.me.mdm.directory.util.DirectorySyncErrorHandler;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.TransactionExecutionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public class DirectoryTask implements SchedulerExecutionInterface
{
    @Override
    public void executeTask(Properties taskProps) {
        try {
        	// Runs first, so neither branch begins with a transaction still open.
        	TransactionExecutionImpl.getInstance().clearActiveTransactionsIfAny();
        	
        	
            // If TASK_TYPE is missing or null, the task runs the daily sync branch. The match
            // ignores case, so "COLLATE" also counts as a collate task.
            if ( (taskProps.containsKey("TASK_TYPE")) && (taskProps.getProperty("TASK_TYPE") != null) && (taskProps.getProperty("TASK_TYPE").equalsIgnoreCase("collate")) ) {
                JSONObject qData = new JSONObject();
                qData.put("TASK_TYPE", taskProps.getProperty("TASK_TYPE"));
                // Copied as the raw object, so the request id is null when the property is absent.
                qData.put("COLLATE_REQUEST_ID", taskProps.get("COLLATE_REQUEST_ID"));
                DirectoryUtil.getInstance().addTaskToQueue("adProc-task", taskProps, qData);
            }
            else {
                SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "daily scheduler for Directory Sync");
                final ArrayList<Long> custIDlist = CustomerInfoUtil.getInstance().getCustomerIdList();
                final Iterator itr = custIDlist.iterator();
                Long customerID = null;
                while (itr.hasNext()) {
                    customerID = (Long) itr.next();
                    List<Properties> domainPropsList = DMDomainDataHandler.getInstance().getAllDMManagedProps(customerID);
                    for (Properties dmDomainProps : domainPropsList) {
                        boolean doFullSync = false;
                        // These reads sit outside the inner try, so a cast failure here reaches
                        // the outer catch and ends the run for the domains and customers still
                        // left.
                        Long dmDomainID = (Long) dmDomainProps.get("DOMAIN_ID");
                        String dmDomainName = dmDomainProps.getProperty("NAME");
                        Long dmDomainCustID = (Long) dmDomainProps.get("CUSTOMER_ID");
                        Integer dmDomainClientID ;
                        try{
                        	// A missing CLIENT_ID becomes the text "null" and throws
                        	// NumberFormatException. A value of 2 stored as either Integer or "2"
                        	// yields 2.
                        	dmDomainClientID = Integer.valueOf(String.valueOf(dmDomainProps.get("CLIENT_ID")));
	                        // client type 2 always gets a full sync
	                        if(dmDomainClientID == 2 ){
	                            doFullSync = true;
	                        }
                            // For any client other than 2, doFullSync stays false.
                            JSONObject taskDetails = new JSONObject();
                            taskDetails.put("NAME", dmDomainName);
                            taskDetails.put("DM_DOMAIN_ID", dmDomainID);
                            taskDetails.put("CUSTOMER_ID", dmDomainCustID);
                            taskDetails.put("doFullSync", doFullSync);
                            taskDetails.put("ADD_SYNC_TASK", Boolean.TRUE);
                            DirectorySequenceAsynchImpl.getInstance().clearSyncTokens(taskDetails);
                        }
                        catch(Exception ex){
                        	// Logs and reports only this domain, then the loop goes on. The
                        	// customer passed is the one being iterated, not the domain's
                        	// CUSTOMER_ID.
                        	SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
    			            DirectorySyncErrorHandler.getInstance().handleError(dmDomainID, customerID, dmDomainName, ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Only logs the error, so the scheduler sees a normal return.
            SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
        }
    }
}
