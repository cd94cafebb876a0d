package com.me.dc.server.factory;

import com.adventnet.sym.server.nsclient.NSResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The notification server (NS) as the core code reaches it: requests pushed to agents and
 * distribution servers, the NS settings, and the live status of resources it reports.
 * Resolved under DC_NS_CLASS and cached once by DCApiFactoryProvider.getNotificationServiceAPI.
 */
public interface NotificationServiceAPI
{
    /**
     * Requests go to one resource, named by ID and type; the NSResponse carries the outcome.
     */
    NSResponse sendRequest(Long resourceID, String requestData, String resourceType) throws Exception;

    boolean isNSEnabled();

    int getNSPort();

    String getNSMessageAlerts();

    boolean isNSComponentEnabled();

    HashMap getLiveResourceMap();

    ArrayList<Long> getLiveResourceList();

    /**
     * Unlike the cached live map and list above, these two ask the NS directly and declare
     * IOException, so callers must handle a failed exchange.
     */
    HashMap getLiveListFromNS() throws IOException;

    boolean getLiveStatusFromNS(long resourceId) throws IOException;

    void initiatePatchScan(long deviceId, Properties userProps, HashMap taskInfoMap) throws Exception;

    void removeResFromLiveList(Long resourceId);

    void syncLiveStatus();

    void updateLiveStatusForResource(long resID, int status);
}
