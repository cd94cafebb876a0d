/*
 * Consumes queued distribution server messages and routes each to a handler chosen by the queue
 * data type. The payload is read as a string, XML or JSON depending on the handler. Service status
 * goes to DSStatusUpdator with the post time, while LDAP responses and domain diff responses go to
 * their handlers with the customer id.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.agent.DSStatusUpdator;
import com.adventnet.sym.server.ldap.DiffDataResponseHandler;
import com.adventnet.sym.server.ldap.LDAPResponseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

public class DSServiceDataProcessor extends DCQueueDataProcessor
{
    private Logger logger = Logger.getLogger("DSServiceProcessorLog");
    private static String sourceClass = "DSServiceDataProcessor";

    public void processData(DCQueueData qData)
    {
        String sourceMethod = "processData";
        int statusType = qData.queueDataType;
        // The payload is cast to String for every type, before the type is checked.
        String strXml = (String) qData.queueData;
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Received Data: {0}", new Object[] { strXml });

        // Only three status types are handled; any other type, such as DSAGENTSTATUS, is logged on
        // receipt and otherwise ignored.
        switch (statusType) {
            case DSStatusUpdateConstants.DSSERVICESTATUS:
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to call updateInstallServiceStatus of DSStatusUpdator");
            DSStatusUpdator.getInstance().updateROServiceStatus(strXml, qData.postTime, statusType);
            break;

            case DSStatusUpdateConstants.DSLDAPSERVICESTATUS:
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to call handle LDAP Response Data of DSStatusUpdator");
            LDAPResponseHandler.handleResponseData(strXml, qData.customerID);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Response JSON -> "+strXml);
            break;

            case DSStatusUpdateConstants.DSDOMAINDIFFSTATUS:
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to call handle Diff Data Response Data");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Response JSON -> "+strXml);
            DiffDataResponseHandler.handleResponseData(strXml, qData.customerID);
            break;
        }
    }
}
