/*
 * Declares the contract an integration implementation offers: whether ServiceNow is enabled,
 * recording a notification's status, creating a notification task, the two base URLs, and opening
 * a URL connection with a given method and input, output and cache flags.
 */
package com.adventnet.sym.server.integration;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public interface IntegrationAPI {
    abstract int isServiceNowEnabled() throws Exception;
    public void updateNotificationStatusInDB(Long notificationId, int status) throws SyMException;
    public void createNotificationTask();
    abstract String getServiceDeskBaseURL() throws Exception;
    abstract String getAssetExplorerBaseURL() throws Exception;
    public abstract URLConnection createSDPURLConnection(URL url, String method, boolean doInput, boolean doOutput, boolean useCaches) throws IOException;
}
