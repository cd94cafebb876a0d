/*
 * Implements the notification-service API mostly by delegation: status and configuration queries
 * go to NSUtil, live-resource lookups and removals go to NSLiveResourceUtil, and live-status
 * updates go to a new LiveStatusUpdator. sendRequest builds a new NSClient for each call.
 * syncLiveStatus starts a status update, then polls a cache flag until it reads false. It then
 * resets a periodic schedule to start now. Exceptions from syncLiveStatus are logged and not
 * rethrown.
 */
package com.me.dconpremise.server.nsserver;

import com.adventnet.sym.server.admin.LiveStatusUpdator;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.nsclient.NSClient;
import com.adventnet.sym.server.nsclient.NSRequest;
import com.adventnet.sym.server.nsclient.NSResponse;
import com.me.dc.server.factory.NotificationServiceAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationAPIImpl implements NotificationServiceAPI{

    @Override
    public NSResponse sendRequest(Long resourceID, String softwareUpdateOrMDMInstall, String resourceType) throws Exception {
        NSRequest nsrequest = new NSRequest();
        // Builds the request payload from the resource ID and the update or install kind before a
        // client exists to send it.
        nsrequest.createNSRequestData(resourceID, softwareUpdateOrMDMInstall);
        NSClient nsclient = new NSClient();
        // The port comes from AgentRequestHandler, not from this class's own getNSPort, and must
        // be set before sendRequest.
        nsclient.setPort(AgentRequestHandler.getInstance().getNSPort());
        NSResponse nsresponse = nsclient.sendRequest(nsrequest);
        return nsresponse;
    }

    @Override
    public boolean isNSEnabled() {
        return NSUtil.getInstance().isNSEnabled();
    }

    @Override
    public int getNSPort() {
        return NSUtil.getInstance().getNSPort();
    }

    @Override
    public String getNSMessageAlerts() {
        return NSUtil.getInstance().getNSMessageAlerts();
    }

    @Override
    public boolean isNSComponentEnabled() {
        return NSUtil.getInstance().isNSComponentEnabled();
    }

    @Override
    public HashMap getLiveResourceMap() {
        return NSLiveResourceUtil.getInstance().getLiveResourceMap();
    }

    @Override
    public ArrayList<Long> getLiveResourceList() {
        return NSLiveResourceUtil.getInstance().getLiveResourceList();
    }

    @Override
    public HashMap getLiveListFromNS() throws IOException {
        return NSLiveResourceUtil.getInstance().getLiveListFromNS();
    }

    @Override
    public boolean getLiveStatusFromNS(long resourceId) throws IOException {
        return NSLiveResourceUtil.getInstance().getLiveStatusFromNS(resourceId);
    }

    @Override
    public void initiatePatchScan(long deviceId, Properties userProps, HashMap taskInfoMap) throws Exception {
        // The scan task class is named by string and queued asynchronously with taskInfoMap and
        // userProps, so this returns before any scan runs.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.ScanTask", taskInfoMap, userProps);
    }

    @Override
    public void removeResFromLiveList(Long resourceId) {
        NSLiveResourceUtil.getInstance().removeResFromLiveList(resourceId);
    }

    @Override
    public void syncLiveStatus() {
        String sourceMethod = "syncLiveStatus : ";
        String sourceClass = "NotificationAPIImpl";
        try {
            LiveStatusUpdator updatorObj = new LiveStatusUpdator();
            // Starts the update that the loop below waits on through the IS_LIVESYNC_IN_PROGRESS
            // cache entry.
            updatorObj.updateResourceStatus();
            // Poll the cache flag until the live sync has finished
            boolean liveSyncInProgress = true;
            while (liveSyncInProgress) {
                // Each check comes after a 100 ms sleep, so the method waits at least 100 ms even
                // when the flag is already false.
                Thread.sleep(100);
                liveSyncInProgress = (Boolean) ApiFactoryProvider.getCacheAccessAPI().getCache("IS_LIVESYNC_IN_PROGRESS", 2);
            }
            // The start time is taken only after the sync is finished, so the next periodic run is
            // counted from this moment.
            java.sql.Timestamp time = new java.sql.Timestamp(System.currentTimeMillis());
            java.util.HashMap props = new java.util.HashMap();
            props.put("SCHEDULE_NAME", "syncLiveStatus");
            props.put("START_DATE", time);
            ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(props);
            Logger.getLogger("SoMLogger").log(Level.INFO, sourceClass + sourceMethod + "Schedule time modified successfully...");
        } catch (Exception e) {
            // Failures in the update, the polling or the rescheduling are all logged at INFO and
            // swallowed, so callers get no error.
            Logger.getLogger("SoMLogger").log(Level.INFO, sourceClass + sourceMethod + "Exception in syncLiveStatus :", e);
        }

    }

    @Override
    public void updateLiveStatusForResource(long resID, int status) {
        // A new updator is built for each call, and the status value is passed through unchanged.
        new LiveStatusUpdator().updateLiveStatusForResource(resID, status);
    }
}
