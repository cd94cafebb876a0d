/*
 * Implements the integration API by forwarding each call to a shared helper. ServiceNow enablement
 * comes from the ServiceNow utility. Notification status, notification scheduling, base URLs and
 * connection creation all go to the SDP notification utility. The class keeps no state beyond a
 * logger, so its methods can be called in any order.
 */
package com.me.dconpremise.server.integration;

import com.adventnet.sym.server.integration.IntegrationAPI;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.dconpremise.server.mesolutions.notification.SDPNotificationUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class IntegrationImpl implements IntegrationAPI {
    private static Logger logger = Logger.getLogger(IntegrationImpl.class.getName());

    @Override
    public int isServiceNowEnabled() throws Exception {
        return ServiceNowUtil.getInstance().getIsServiceNowEnabled();
    }

    @Override
    public void updateNotificationStatusInDB(Long collectionID, int collectionStatus) throws SyMException {
        // The helper ignores collections with no callback URL row; for the rest it stores the
        // status and then triggers sending.
        SDPNotificationUtil.updateNotificationStatusInDB(collectionID, collectionStatus);
    }

    @Override
    public void createNotificationTask() {
        SDPNotificationUtil.getInstance().createNotificationTask();
    }

    @Override
    public String getServiceDeskBaseURL() throws Exception {
        SDPNotificationUtil.getInstance();
        return SDPNotificationUtil.getServiceDeskBaseURL();
    }

    @Override
    public String getAssetExplorerBaseURL() throws Exception {
        return SDPNotificationUtil.getAssetExplorerBaseURL();
    }

    @Override
    public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost) throws IOException {
        return SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, true, true, true);
    }
}
