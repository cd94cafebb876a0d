/*
 * Consumes queued agent power messages and routes each one by its numeric queue data type. Types 3
 * and 6 hand the payload to PowerHistoryHandler, type 39 records whether a resource needs a
 * reboot, and other types are dropped without logging. For type 39 the XML payload is turned into
 * a DataObject and its AgentParams rows are flattened into name/value Properties. RESOURCE_ID and
 * REBOOT_REQUIRED_STATUS then become one ResourceToRebootDetails row, which is updated if found
 * and inserted otherwise. Failures are logged to the PowerReportLogger channel and are not
 * rethrown to the queue.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.report.PowerHistoryHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class PowerDataProcessor extends DCQueueDataProcessor {

    private static String sourceClass = "PowerDataProcessor";
    /**
     * Instance logger used by all three methods; every message goes to the PowerReportLogger
     * channel.
     */
    Logger powerreportlogger = Logger.getLogger("PowerReportLogger");

    @Override
	public void processData(DCQueueData qData) {
        String sourceMethod = "processData";
        try {
            int statusType = qData.queueDataType;
            // The cast assumes the payload is a String for every type. Any other payload type
            // throws ClassCastException, which is caught below.
            String powerData = (String) qData.queueData;
            // Type 3 parses the payload into properties first, then updates the event list from
            // them. The order matters because the second call consumes the first call's result.
            if (statusType == 3) {
                SyMLogger.debug(powerreportlogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{powerData});
                SyMLogger.debug(powerreportlogger, sourceClass, sourceMethod, "================Power Event Starts===============");
                Properties powerSystemProperty = PowerHistoryHandler.getInstance().getPowerProperties(powerData);
                PowerHistoryHandler.getInstance().updateEventList(powerSystemProperty);
                SyMLogger.info(powerreportlogger, sourceClass, sourceMethod, "Power Report Status Update Ends Here.");
            } else if (statusType == 6) {
                SyMLogger.debug(powerreportlogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{powerData});
                SyMLogger.debug(powerreportlogger, sourceClass, sourceMethod, "================Power Event Starts===============");
                PowerHistoryHandler.getInstance().updatePowerEvent(powerData);
                SyMLogger.info(powerreportlogger, sourceClass, sourceMethod, "Power Report Refresh Status Update Ends Here.");
            } else if (statusType == 39) {
                updateRebootData(powerData);
            }

        } catch (final Exception ex) {
            SyMLogger.error(powerreportlogger, sourceClass, sourceMethod, "Caught exception while processing agent power data: " + qData, ex);
        }

    }

    // Stores the agent-reported reboot-required status of a resource
    private void updateRebootData(String strXml) {
        String sourceMethod = "updateRebootData";
        try {
            // getBytes uses the platform default charset, so how non-ASCII text in the XML is read
            // depends on the server's encoding.
            final DataObject agentParamsDO = SyMUtil.convertXMLToDO(strXml.getBytes());
            // An empty DataObject means no rows were parsed. It is logged and skipped rather than
            // treated as an error.
            if (agentParamsDO.isEmpty() == false) {

                final Properties props = convertDOToProps(agentParamsDO);
                SyMLogger.info(powerreportlogger, sourceClass, sourceMethod, "AgentParams received : " + props);
                String resourceIdStr = (String) props.get("RESOURCE_ID");
                // A missing or empty id is logged and skipped. A non-numeric id makes parseLong
                // throw NumberFormatException, which is caught and logged below.
                if (resourceIdStr != null && !(resourceIdStr.equalsIgnoreCase(""))) {
                    Long resourceId = Long.parseLong(resourceIdStr);
                    String rebootStatusStr = (String) props.get("REBOOT_REQUIRED_STATUS");
                    // A missing or empty status is skipped with no log entry.
                    if (rebootStatusStr != null && !(rebootStatusStr.equalsIgnoreCase(""))) {
                        int rebootStatusStrInt = Integer.parseInt(rebootStatusStr);
                        // Only 1 means reboot required, so "1" gives true, while "0", "2" or any
                        // other integer gives false. Non-numeric text throws in parseInt above.
                        Boolean rebootStatus = (rebootStatusStrInt == 1) ? true : false;
                        Row rrsRow = new Row("ResourceToRebootDetails");
                        rrsRow.set("RESOURCE_ID", resourceId);
                        rrsRow.set("REBOOT_REQ_STATUS", rebootStatus);
                        // Upsert: a non-empty result is updated with this row and saved. A null or
                        // empty result leads to a freshly constructed DataObject with the row
                        // added as a new record.
                        DataObject rrsDO = SyMUtil.getPersistence().get("ResourceToRebootDetails", rrsRow);
                        if (rrsDO != null && (!rrsDO.isEmpty())) {
                            rrsDO.updateRow(rrsRow);
                            SyMUtil.getPersistence().update(rrsDO);
                        } else {
                            rrsDO = SyMUtil.getPersistence().constructDataObject();
                            rrsDO.addRow(rrsRow);
                            SyMUtil.getPersistence().add(rrsDO);
                        }
                    }
                } else {
                    SyMLogger.info(powerreportlogger, sourceClass, sourceMethod, "Resource ID not posted from Agent. Ignoring Status");
                }
            } else {
                SyMLogger.info(powerreportlogger, sourceClass, sourceMethod, "Empty data is posted to agent-params-data queue");
            }
        } catch (final Exception ex) {
            SyMLogger.error(powerreportlogger, sourceClass, sourceMethod, "Caught exception while processing agent power data: " + strXml, ex);
        }
    }

    /**
     * Each AgentParams row becomes one property, and a later row with the same PARAM_NAME
     * overwrites an earlier one. A null name or value makes Properties.put throw
     * NullPointerException, which this catch does not handle, so it reaches updateRebootData's
     * catch. If getRows fails, the Properties collected so far are returned.
     */
    private Properties convertDOToProps(final DataObject dataObject) {
        String sourceMethod = "convertDOToProps";
        final Properties props = new Properties();
        try {
            final Iterator iter = dataObject.getRows("AgentParams");
            while (iter.hasNext()) {
                final Row paramsRow = (Row) iter.next();
                final String key = (String) paramsRow.get("PARAM_NAME");
                final String value = (String) paramsRow.get("PARAM_VALUE");
                props.put(key, value);
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(powerreportlogger, sourceClass, sourceMethod, "Exception while converting agent-params-data to props", ex);
        }
        return props;
    }

}
