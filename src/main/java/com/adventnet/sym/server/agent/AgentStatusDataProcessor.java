/*
 * Decodes queued agent status messages and dispatches them by queue data type to
 * AgentStatusUpdator or to the modern management handler. For type 18 the payload is JSON whose
 * top-level keys become properties. For type 39 the JSON is converted by AgentStatusUpdator and
 * stamped with the post time. Every other type is XML whose AgentParams rows become properties.
 * Non-empty properties then select one handler in the switch; an unmatched type or empty
 * properties does nothing, and any exception is logged with the raw payload rather than rethrown.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.mdm.ModernMgmtStatusUpdateHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentStatusDataProcessor extends DCQueueDataProcessor
{
    /**
     * Uses the same logger name as AgentRefreshDataProcessor, so both processors write to one log.
     */
    Logger agentlogger = Logger.getLogger("AgentStatusUpdateLogger");
    Logger agentInstallerLogger = Logger.getLogger("AgentInstallerLogger");

    private static String sourceClass="AgentStatusDataProcessor";

    /**
     * This method is responsible to process xml data for dc.
     * Parameter        : DCQueueData object consisting data from the server,
     *                      queueDataType and the posted time .
     */
    @Override
    public void  processData(DCQueueData qData)
    {
        String sourceMethod = "processData";
        String strXml = null;
        try
        {
            // A null item is logged and dropped before any of its fields are read.
            if (qData == null)
            {
                agentlogger.log(Level.WARNING, "Queue Data is empty or null: " + qData);
                return;
            }
            strXml = (String) qData.queueData;
            // queueDataType decides both how the payload is parsed and which handler runs in the
            // switch below.
            int statusType = qData.queueDataType;
            agentlogger.log(Level.FINEST, "Received data : " + strXml);
            long postTime = qData.postTime;
            Properties prop = new Properties();
            // Starts as an empty DataObject so the JSON branches skip the AgentParams loop; only
            // the XML branch replaces it.
            DataObject dataObject = DataAccess.constructDataObject();
            if( statusType == 18 ){
                // Each top-level key is copied as is, so values keep their JSON types rather than
                // becoming Strings, and no LAST_CONTACT_TIME is added for type 18. A null parse
                // result leaves prop empty, so nothing is dispatched.
                JSONObject json = SyMUtil.convertStringToJSONObject(strXml);
                if(json!=null){
                    Iterator itr = json.keys();
                        while (itr.hasNext()) {
                            String key = (String) itr.next();
                            prop.put(key, json.get(key));
                       }
                }
            }
            else if(statusType == 39){
                JSONObject json = SyMUtil.convertStringToJSONObject(strXml);
                // The converter's Properties replace prop entirely, and the post time is then
                // added as LAST_CONTACT_TIME.
                prop = AgentStatusUpdator.getInstance().convertAgentMEDataJSONToProperties(json);
                prop.put("LAST_CONTACT_TIME",new Long(postTime));
            }
            else{
                // Every other type, including types with no case in the switch, is parsed as XML.
                dataObject = SyMUtil.convertXMLToDO(strXml.getBytes());
            }
            // For types 18 and 39 dataObject is still the empty object built above, so this block
            // only runs for XML payloads.
            if(dataObject != null && !dataObject.isEmpty())
            {
                Iterator it = dataObject.getRows("AgentParams");

                // Each AgentParams row adds one PARAM_NAME/PARAM_VALUE String pair; a repeated
                // name keeps the last value.
                while(it.hasNext()){
                    Row agentParamsRow = (Row) it.next();
                    String paramName = (String)agentParamsRow.get("PARAM_NAME");
                    String paramValue =(String) agentParamsRow.get("PARAM_VALUE");
                    agentlogger.log(Level.FINEST, "Row Value "+ agentParamsRow);
                    prop.put(paramName,paramValue);
                }
                // As in the refresh processor, the post time becomes LAST_CONTACT_TIME and non-MSP
                // installs get the default customer id as a String. An MSP install without
                // CUSTOMER_ID goes on with no customer id.
                prop.put("LAST_CONTACT_TIME",new Long(postTime));
                String custId = (String) prop.get("CUSTOMER_ID");
                if(custId == null) {
                    CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                    if(!customerInfoUtil.isMSP()){
                        Long customerID = customerInfoUtil.getDefaultCustomer();
                        prop.put("CUSTOMER_ID", customerID.toString());
                    } else {
                        agentlogger.log(Level.INFO, "This is DC MSP installation. Customer ID is null while processing Agent Status Data!!!");
                    }
                }

            }
            // Empty properties, from an XML with no rows or a null JSON parse, skip dispatch
            // without a log line.
            if(!prop.isEmpty())
            {
                agentlogger.log(Level.INFO, "Queue Data Type :" + statusType);
                // Every handler here that takes a user name receives this fixed system user name.
                String userName = "DC-SYSTEM-USER";
                /* TODO: Need to remove the hardcoded value for queue data type, and use the common variables from agent code */
                switch (statusType) {
                    // Types 2, 7, 12 and 13 all call updateAgentStatus with the same arguments;
                    // only their log text differs.
                    case 2:
                        agentlogger.log(Level.INFO, "Agent Status Update received from previous agent");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentStatus(prop, userName);  //TODO Need to set userName from the agent installer tracker
                        agentlogger.log(Level.INFO, "Agent Status Update received from previous agent Ends Here.");
                        break;

                    case 7:
                        agentlogger.log(Level.INFO, "Agent Installation Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentStatus(prop, userName);  //TODO Need to set userName from the agent installer tracker
                        agentlogger.log(Level.INFO, "Agent Installation Status Update Ends Here.");
                        break;

                    // Uninstall, IP, rename and OS sync updates each go to their own
                    // AgentStatusUpdator method with the same properties and user name.
                    case 8:
                        agentlogger.log(Level.INFO, "Agent Uninstallation Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentUninstallStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentUninstallStatus(prop, userName);  //TODO Need to set userName from the agent installer tracker
                        agentlogger.log(Level.INFO, "Agent Uninstallation Status Update Ends Here.");
                        break;

                    case 9:
                        agentlogger.log(Level.INFO, "Agent IP Synch Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentIPSynchStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentIPSynchStatus(prop, userName);
                        agentlogger.log(Level.INFO, "Agent IP Synch Status Update Ends Here.");
                        break;

                    case 10:
                        agentlogger.log(Level.INFO, "Agent Rename Synch Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentRenameSynchStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentRenameSynchStatus(prop, userName);
                        agentlogger.log(Level.INFO, "Agent Rename Synch Status Update Ends Here.");
                        break;

                    case 11:
                        agentlogger.log(Level.INFO, "Agent OS Synch Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentOSSynchStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentOSSynchStatus(prop, userName);
                        agentlogger.log(Level.INFO, "Agent OS Synch Status Update Ends Here.");
                        break;

                    case 12:
                        agentlogger.log(Level.INFO, "Agent On Demand Synch Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentStatus(prop, userName);
                        agentlogger.log(Level.INFO, "Agent On Demand Synch Status Update Ends Here.");
                        break;

                    case 13:
                        agentlogger.log(Level.INFO, "Agent Scheduled Synch Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentStatus(prop, userName);
                        agentlogger.log(Level.INFO, "Agent Scheduled Synch Status Update Ends Here.");
                        break;

                    // Only this case receives properties copied straight from JSON, and
                    // updateAgentUpgradeStatus takes no user name.
                    case 18:
                        agentlogger.log(Level.INFO, "Agent Upgradation Status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentUpgradeStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentUpgradeStatus(prop);
                        agentlogger.log(Level.INFO, "Agent Upgradation Status Update Ends Here.");
                        break;

                    case 22:
                        agentlogger.log(Level.INFO, "Agent Move status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().updateAgentMove(prop, userName);
                        agentlogger.log(Level.INFO, "Agent Move status Update Ends Here.");
                        break;
                        
                    // Type 23 calls addAgentImageDetails and type 24 calls
                    // removeAgentImageDetails, both with the XML-derived properties.
                    case 23:
                        agentlogger.log(Level.INFO, "Agent image status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentImageStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().addAgentImageDetails(prop);
                        agentlogger.log(Level.INFO, "Agent Image status Update Ends Here.");
                        break;

                    case 24:
                        agentlogger.log(Level.INFO, "Agent image valid status Update");
                        agentlogger.log(Level.FINEST, "Going to call updateAgentImageValidStatus of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().removeAgentImageDetails(prop);
                        agentlogger.log(Level.INFO, "Agent Image valid status Update Ends Here.");
                        break;
                        
                    // Type 39 properties come from convertAgentMEDataJSONToProperties rather than
                    // from XML rows.
                    case 39:
                        agentlogger.log(Level.INFO, "Agent ME Tracking Data Status Update");
                        agentlogger.log(Level.FINEST, "Going to call addAgentMETrackingDataDetails of AgentStatusUpdator");
                        AgentStatusUpdator.getInstance().addAgentMETrackingDataDetails(prop);
                        agentlogger.log(Level.INFO, "Agent ME Tracking Data Status Update Ends Here.");
                        break;
                        
                    // Type 301 is routed to the ModernMgmtStatusUpdateHandler instance obtained
                    // for 301 instead of to AgentStatusUpdator.
                    case 301:
                    	agentlogger.log(Level.INFO, "Win modern mgmt status update");
                    	agentlogger.log(Level.FINEST, "Going to call ModernMgmt agent status updator");
                    	ModernMgmtStatusUpdateHandler.getInstance(301).handleStatusUpdate(prop);
                    	agentlogger.log(Level.INFO, "Win modern mgmt status Update Ends Here.");
                    	break;
                        
                    // A type with no case is dropped after the type log line, even when its XML
                    // yielded properties.
                    default:
                        break;
                }
            }
        }
        catch(Exception exp)
        {
            // The raw payload is logged at INFO and then the exception; nothing is rethrown to the
            // queue caller.
            agentlogger.log(Level.INFO, "Received XML Data : " + strXml);
            agentlogger.log(Level.WARNING, "Exception occured while updating the status ", exp);
        }
    }

}
