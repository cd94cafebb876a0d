/*
 * Queue consumer that routes distribution-server status payloads by queue data type.
 * Service-status and LDAP-service-status XML strings go straight to DSStatusUpdator. Any other
 * type is first parsed into a DataObject and passed to updateConfigStatus. Each handler receives
 * the queue post time and the type. Any exception is caught inside processData and does not reach
 * the queue.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;
import com.adventnet.sym.server.distributionserver.DSStatusUpdateConstants;

public class DSStatusProcessor extends DCQueueDataProcessor {
    Logger cfgstatuslogger = Logger.getLogger("DSAgentStatusLogger");
    
    private static String sourceClass = "DSStatusProcessor";
      
    @Override
    public void processData(DCQueueData qData) {
        String sourceMethod = "processData";
        try{
            int statusType = qData.queueDataType;
            // The payload is cast to String, so a non-String payload throws ClassCastException,
            // which the catch below takes.
            String strXml = (String)(qData.queueData);    
            SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{strXml});
            if(statusType == DSStatusUpdateConstants.DSSERVICESTATUS){
                SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateInstallServiceStatus of DSStatusUpdator");
                DSStatusUpdator.getInstance().updateROServiceStatus(strXml, qData.postTime, statusType);
            } else if(statusType == DSStatusUpdateConstants.DSLDAPSERVICESTATUS){
                SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateDSCollectionReplicationStatus of DSStatusUpdator");
                DSStatusUpdator.getInstance().updateDSCollectionReplicationStatus(strXml, qData.postTime, statusType);
            }else{
                // Parsing happens only on this branch; the two service-status types pass the raw
                // XML string through.
                DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes());
                SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateConfigStatus of ConfigStatusUpdator");
                // A null or empty DataObject ends processing with only a log line, so
                // updateConfigStatus is never called with nothing to apply.
                if(dataObject == null || dataObject.isEmpty()){
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "XML Obtained is empty.."+strXml);
                    return;
                }
                DSStatusUpdator.getInstance().updateConfigStatus(dataObject, qData.postTime, statusType);
                SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Configuration Status Update Ends Here.");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void main(String args[]){
        
    }
    
}
