/*
 * Parses queued agent XML into a DataObject and builds one Properties set per distinct
 * AGENT_PARAM_ID, mapping PARAM_NAME to PARAM_VALUE. Each set also gets the queue post time and,
 * when the agent sent no CUSTOMER_ID on a non-MSP install, the default customer. Only sets with a
 * LOGONSERVER entry go on to the updater. A failed update is logged and the other sets still run;
 * an error anywhere else ends the run and logs the received XML.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * The user logon data from the agent is grouped per AgentParams id
 * and passed on to UserLogonInfoUpdator
 */
public class UserLogonDataProcessor extends DCQueueDataProcessor {

    Logger userLogonlogger = Logger.getLogger("UserLogonTrackerLogger");

    private static String sourceClass = "UserLogonDataProcessor";

    public void processData(DCQueueData qData) {
        String sourceMethod = "processData";
        String strXml = null;
        try {
            userLogonlogger.log(Level.INFO,"UserLogon Status Update Starts Here.");
            // A null queue item returns early, before the XML string is read.
            if (qData == null) {
                SyMLogger.warning(userLogonlogger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
                return;
            }
            strXml = (String) qData.queueData;
            long postTime = qData.postTime;
            userLogonlogger.log(Level.FINEST, "Received data : " + strXml);
            // getBytes uses the platform default charset to encode the XML before it is parsed.
            DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes());
            Properties properties = new Properties();
            // An empty DataObject skips all processing, and only the end-of-update line is logged.
            if (!dataObject.isEmpty()) {
                List paramIDlist = new ArrayList();
                Iterator iter = dataObject.getRows("AgentParams");
                while (iter.hasNext()) {
                    Row agentParamRow = (Row)iter.next();
                    Integer paramID = (Integer)agentParamRow.get("AGENT_PARAM_ID");
                    // Distinct IDs are kept in first-seen order; for example, rows with IDs 1, 1,
                    // 2 give the list [1, 2], so each group is built only once.
                    if (!paramIDlist.contains(paramID)) {
                        paramIDlist.add(paramID);
                    }
                }
                int len = paramIDlist.size();
                List proplist = new ArrayList();
                for (int listcount = 0; listcount < paramIDlist.size(); listcount++) {
                    Column paramIDCol = Column.getColumn("AgentParams", "AGENT_PARAM_ID");
                    // Each ID queries the DataObject again for just its own rows. If a group
                    // repeats a PARAM_NAME, the value put last replaces the earlier ones in prop.
                    Criteria criteria = new Criteria(paramIDCol, paramIDlist.get(listcount), QueryConstants.EQUAL);
                    Iterator it = dataObject.getRows("AgentParams", criteria);
                    Properties prop = new Properties();
                    while (it.hasNext()) {

                        Row agentParamsRow = (Row)it.next();
                        String paramName = (String)agentParamsRow.get("PARAM_NAME");
                        String paramValue = (String)agentParamsRow.get("PARAM_VALUE");
                        userLogonlogger.log(Level.FINEST, "Row Value " + agentParamsRow);
                        prop.put(paramName, paramValue);
                    }
                    // The post time is stored as a Long, while the agent-sent values are Strings.
                    prop.put("LAST_CONTACT_TIME", new Long(postTime));

                    // CUSTOMER_ID is read as a String here. On an MSP install with no ID, the set
                    // is still added, just without a CUSTOMER_ID entry.
                    String custId = (String)prop.get("CUSTOMER_ID");
                    if (custId == null) {
                        CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                        if (!customerInfoUtil.isMSP()) {
                            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                            // The default customer ID is stored as a String to match the values
                            // sent by the agent.
                            prop.put("CUSTOMER_ID", customerID.toString());
                        } else {
                            userLogonlogger.log(Level.INFO,"This is DC MSP installation. Customer ID is null while processing Power Data!!!");
                        }
                    }
                    proplist.add(prop);
                }
                userLogonlogger.log(Level.INFO, "Going to process properties of AgentParams");
                for (int j = 0; j < proplist.size(); j++) {
                    properties = (Properties)proplist.get(j);
                    // Sets without a LOGONSERVER entry are skipped and never reach
                    // UserLogonInfoUpdator.
                    if (properties.get("LOGONSERVER") != null) {
                        userLogonlogger.log(Level.INFO, "Received URD : " + properties);
                        userLogonlogger.log(Level.INFO, "Going to call updateUserLogonInfo of UserLogonInfoUpdator");
                        // This inner try lets the remaining sets be updated after one of them
                        // fails.
                        try {
                            UserLogonInfoUpdator.getInstance().updateUserLogonInfo(properties);
                        } catch (Exception ex) {
                            userLogonlogger.log(Level.SEVERE, "Exception while updating user logon info", ex);
                        }
                    }
                }
            }
            userLogonlogger.log(Level.INFO,"UserLogon Status Update Ends Here.");
        } catch (Exception exp) {
            // The raw XML is logged at INFO only on failure, so the failing input can be seen next
            // to the error.
            SyMLogger.info(userLogonlogger, sourceClass, sourceMethod, "Received XML Data : " + strXml);
            SyMLogger.error(userLogonlogger, sourceClass, sourceMethod, "Exception occured while updating the status ", exp);
        }
    }
}
