/*
 * Handles group-event callbacks for on-demand inventory scans. On completion, it updates the scan
 * task named by the taskId property. It then reconciles the scan status of the event's clients
 * against clients still marked in progress, and removes those clients from the task list. On
 * timeout, it runs the same reconciliation and then calls the completion handler, so
 * reconciliation runs twice on that path. Cleanup removes task-list clients for each cleaned
 * event, and every handler logs exceptions instead of rethrowing them.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.groupevent.GroupEventListener;
import com.adventnet.sym.server.groupevent.GroupEventProperties;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvOnDemandScanListener implements GroupEventListener {
    private static final Logger LOGGER = Logger.getLogger("InvOnDemandScanListener");

    @Override
    public void onGroupEventCompleted(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Inv scan ondemand completed:"+groupEventProperties);
        try {
            InvUtil invUtil = new InvUtil();
            // The cast unboxes the stored Long. A missing taskId throws NullPointerException,
            // which also skips the client reconciliation below.
            long taskID = (long) groupEventProperties.getProperties().get("taskId");
            invUtil.updateInvScanTask(taskID);

            InvScanTask invScanTask = new InvScanTask();
            InvDataUpdateHandler invDataUpdateHandler = new InvDataUpdateHandler();
            DataObject inProgressClients = invDataUpdateHandler.getScanInProgressClients();
            HashMap clients= (HashMap) groupEventProperties.getProperties().get("clients");
            invScanTask.updateClientsScanStatus(clients,inProgressClients);
            invScanTask.removeAllTasklistClients(clients);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,null,e);
        }
    }

    @Override
    public void onGroupEventTimeOut(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Inv scan timeout:"+groupEventProperties);
        InvDataUpdateHandler invDataUpdateHandler = new InvDataUpdateHandler();
        InvScanTask invScanTask = new InvScanTask();
        try{
            DataObject inProgressClients = invDataUpdateHandler.getScanInProgressClients();
            HashMap clients= (HashMap) groupEventProperties.getProperties().get("clients");
            invScanTask.updateClientsScanStatus(clients,inProgressClients);
            invScanTask.removeAllTasklistClients(clients);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,null,e);
        }
        // Called outside the try, so the task update still runs when the reconciliation above
        // failed.
        onGroupEventCompleted(groupEventProperties);
    }

    @Override
    public void onActionCompleted(GroupEventProperties groupEventProperties) {

    }

    @Override
    public void onActionCleaned(List<GroupEventProperties> groupEventPropertiesList) {
        InvScanTask invScanTask = new InvScanTask();
        try{
            // The try wraps the whole loop, so an exception on one event stops processing of the
            // remaining events.
            for( GroupEventProperties props : groupEventPropertiesList ){
                HashMap clients= (HashMap) props.getProperties().get("clients");
                invScanTask.removeAllTasklistClients(clients);
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,null,e);
        }
    }
}
