/*
 * Runs directory-sync work pulled from a queue. Each payload is parsed as JSON, and its TASK_TYPE
 * chooses a handler. The tempInject and coreSyncEngine steps chain the pipeline by posting new
 * task details to the "adProc-task" and "adAsync-task" queues; coreSyncEngine also posts a
 * postSyncEngine task. Any exception is caught and logged, and it is passed to the sync error
 * handler only when a domain ID was parsed first.
 */
package com.me.mdm.directory.sync.asynch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.directory.util.DMDomainSyncDetailsDataHandler;
import com.me.mdm.directory.util.DirectoryResetHandler;
import com.me.mdm.directory.util.DirectorySyncErrorHandler;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.TransactionExecutionImpl;

import java.util.Properties;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The queue processor keeps no instance fields, so each call to processData depends only on the
 * item passed to it.
 */
public class DirectoryAsyncProcessor extends DCQueueDataProcessor
{

    @Override
    public void processData(DCQueueData qData)
    {
        // These are declared outside the try so the catch block can report the domain. Each stays
        // null when its key is absent from the payload.
        Long dmDomainID=null;
        Long customerID=null;
        String domainName=null;
        try {
            JSONParser parser = new JSONParser();
            JSONObject dataObject = (JSONObject)parser.parse(String.valueOf(qData.queueData));
            // String.valueOf turns a missing TASK_TYPE into the text "null". So taskType is never
            // null, and the switch below can fall to default instead of throwing.
            String taskType = String.valueOf(dataObject.get("TASK_TYPE"));
            
            // RESET returns before the IDs are parsed and before transactions are cleared, so no
            // per-domain log line is written for it.
            if(!SyMUtil.isStringEmpty(taskType) && taskType.equals("RESET")) {
                DirectoryResetHandler.getInstance().reset();
                return;
            }
            
            if(dataObject.containsKey("NAME")) {
                domainName = String.valueOf(dataObject.get("NAME"));
            }
            
            if(dataObject.containsKey("DOMAIN_ID")) {
                // Passing the value through String.valueOf lets both numeric and string JSON
                // values parse, so either 42 or "42" gives 42L. A non-numeric value throws
                // NumberFormatException, which is caught below, possibly before dmDomainID is set.
                dmDomainID = Long.valueOf(String.valueOf(dataObject.get("DOMAIN_ID")));
            }
            
            if(dataObject.containsKey("CUSTOMER_ID")) {
                customerID = Long.valueOf(String.valueOf(dataObject.get("CUSTOMER_ID")));
            }
            
            TransactionExecutionImpl.getInstance().clearActiveTransactionsIfAny();
            // The log fields are, in order, domain name, customer ID, domain ID, task type and
            // queue file name.
            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "{0};{1};{2};{3};{4}", new String[]{domainName,String.valueOf(customerID),String.valueOf(dmDomainID),taskType,qData.fileName });

            switch(taskType){
                case "preSyncEngine":
                    DirectoryPreSyncHandler.getInstance().preSync(dataObject,qData.fileName);
                    break;

                case "tempInject":
                                
                    Long batchEndedAt = DirectoryTempDataHandler.getInstance().addDirectorydataIntoTemp(dataObject) ;                    
                    JSONArray timeStamps=(JSONArray) dataObject.get("PREVIOUS_BATCH_COMPLETED_AT");
                              
                    // PREVIOUS_BATCH_COMPLETED_AT holds two timestamps in either order, and min
                    // and max give the bounds of the allocated range. For [500, 200] the range is
                    // 200 to 500. If the batch ended at 450, the log reports 50 wasted; if it
                    // ended at 520, the check below throws.
                    Long previousBatchCompletedAt=Math.min(((long)timeStamps.get(0)),((long)timeStamps.get(1)));
                    SyMLogger.log("DirectoryAsyncLogger",Level.INFO,"allocated ranges : "+previousBatchCompletedAt+" to "+Math.max(((long)timeStamps.get(0)),((long)timeStamps.get(1)))+"; utilized until :"+batchEndedAt+" wasted:"+(Math.max(((long)timeStamps.get(0)),((long)timeStamps.get(1)))-batchEndedAt));

                    // the batch must not run past the upper end of its allocated range
                    if(batchEndedAt > Math.max(((long)timeStamps.get(0)),((long)timeStamps.get(1)))){
                        // Throwing here skips posting the tempInjected task, so this batch goes no
                        // further and the catch block reports the error.
                        throw new Exception("allocated range exceeded");
                    }

                    // The follow-up payload is built from the current one, then relabelled
                    // tempInjected.
                    JSONObject taskDetails = DirectoryUtil.getInstance().getNewTaskDetails(dataObject);
                    taskDetails.put("TASK_TYPE", "tempInjected");
	                    
                    DirectoryUtil.getInstance().addTaskToQueue("adProc-task", null, taskDetails);
                                
                    break;
                                
                case "coreSyncEngine":
                                
                    taskDetails = DirectoryUtil.getInstance().getNewTaskDetails(dataObject);
                    // The two timestamps bracket performCoreSyncOps, so the completion report
                    // carries how long the core sync took.
                    taskDetails.put("coreSyncEngineStartedAt",System.currentTimeMillis());
                                
                    Properties events = DirectoryDataPersistor.getInstance().performCoreSyncOps(dataObject);
                            
                    taskDetails.put("coreSyncEngineCompletedAt",System.currentTimeMillis());
                    taskDetails.put("ADDED_AT",dataObject.get("ADDED_AT"));
                    taskDetails.put("SYNC_TYPE",dataObject.get("SYNC_TYPE"));
                    taskDetails.put("TASK_TYPE", "coreSyncEngineCompleted");
                    taskDetails.put("POSTED_COUNT", dataObject.get("POSTED_COUNT"));
                    taskDetails.put("CURRENT_BATCH_POSTED_AT", dataObject.get("CURRENT_BATCH_POSTED_AT"));
                    // Two follow-ups are posted in order: the completion report to adProc-task,
                    // then a postSyncEngine task to adAsync-task.
                    DirectoryUtil.getInstance().addTaskToQueue("adProc-task", null, taskDetails);
                
                    taskDetails = DirectoryUtil.getInstance().getNewTaskDetails(dataObject);
                    taskDetails.put("TASK_TYPE", "postSyncEngine");
                    // The completion report carries SYNC_TYPE as received, while the
                    // postSyncEngine task gets it converted to an Integer.
                    taskDetails.put("SYNC_TYPE", Integer.valueOf(String.valueOf(dataObject.get("SYNC_TYPE"))));
                    DirectoryUtil.getInstance().addTaskToQueue("adAsync-task", null, taskDetails);
                                
                    // When performCoreSyncOps returns events, the payload is given the sync
                    // initiator's user ID and name plus the events as FILE_PATHS, and the listener
                    // is invoked with false. When it returns null, no listener runs.
                    if(events != null){
                        Long syncInitiatedBy = DMDomainSyncDetailsDataHandler.getInstance().getSyncIntiatedByUserID(dmDomainID);
                        String syncInitiatedByUserName = DMDomainSyncDetailsDataHandler.getInstance().getSyncIntiatedByUsername(dmDomainID);
                        dataObject.put("USER_ID", syncInitiatedBy);
                        dataObject.put("FILE_PATHS",events);
                        dataObject.put("FIRST_NAME", syncInitiatedByUserName);
                        DirectoryUtil.getInstance().invokeListener(dataObject, false);
                                
                    }	                    	
                    break;
                                
                case "postSyncEngine":
                    DirectoryPostSyncHandler.getInstance().handlePostSyncOps(dataObject);
                    break;
                                
                case "invokeListener":
                    DirectoryUtil.getInstance().invokeListener(dataObject);
                    break;
                                
                                
                case "deleteDomainAsyncTask":
                    // CUSTOMER_ID is read here without a containsKey check. The criteria select
                    // Resource rows that belong to this customer and whose DOMAIN_NETBIOS_NAME
                    // equals dmDomainName.
                    customerID = Long.valueOf(String.valueOf(dataObject.get("CUSTOMER_ID"))); 
                    String dmDomainName = String.valueOf(dataObject.get("DOMAIN_NETBIOS_NAME")); 
                    Criteria cri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dmDomainName, QueryConstants.EQUAL, false));                    
                    // The sync initiator is looked up by the domain ID parsed above, which is null
                    // if DOMAIN_ID was absent.
                    dataObject.put("USER_ID", DMDomainSyncDetailsDataHandler.getInstance().getSyncIntiatedByUserID(dmDomainID));
                    dataObject.put("FIRST_NAME", DMDomainSyncDetailsDataHandler.getInstance().getSyncIntiatedByUsername(dmDomainID));
                    DirectoryObjDeleter.getInstance().handleDirectoryObjectsDeletionDetect(dataObject,cri);	                    	                    	
                    break;
                                        
                case "DELETE_OBJ":
                    DirectoryObjDeleter.getInstance().deleteObj(dataObject);
                    break;
                    
                case "CLEAR_TOKEN":
                    // The name and customer ID parsed above are written back under their keys, as
                    // null when they were missing.
                    dataObject.put("NAME", domainName);
                    dataObject.put("CUSTOMER_ID", customerID);
                    DirectoryObjDeleter.getInstance().clearToken(dataObject);
                    break;
                                                                                                                                                                                        
                // Unknown task types, including the "null" from a missing TASK_TYPE, are ignored
                // without logging.
                default:
                    break;
            }
            
        }    
        catch (Exception e) {
            SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, "exception in doing async task",e);
            // Failures in tasks that carry no DOMAIN_ID are only logged, because the error handler
            // needs the domain ID.
            if(dmDomainID != null) {
                DirectorySyncErrorHandler.getInstance().handleError(dmDomainID, customerID, domainName, e);
            }
        }
    }
}
