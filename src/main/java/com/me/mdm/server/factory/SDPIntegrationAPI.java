/*
 * Posts queued MDM data to SDP for an int operation code. It also handles SDP alerts given as
 * Properties together with an alert type.
 */
package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.Properties;

public interface SDPIntegrationAPI
{
    public void postMDMDataToSDP(DCQueueData dcqueuedata,int operation);
    
    public void handleSDPAlerts(Properties alertProps, String alertType);

}
