/*
 * Processes queued agent refresh messages. The XML payload is parsed into a DataObject, and each
 * of its AgentParams rows becomes one name/value property. The queue post time is added as
 * LAST_CONTACT_TIME, and non-MSP installs get the default customer id. updateAgentLastContact then
 * resolves the resource id, writes a line to the contact log, and calls AgentStatusUpdator for
 * either a last-contact update or, on Logoff, a logged-on user update, followed by user-computer
 * mapping. Any exception ends in processData's catch block, which logs the raw XML.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentRefreshDataProcessor extends DCQueueDataProcessor
{

    /**
     * Uses the same logger name as AgentStatusDataProcessor, so both processors write to one log;
     * agentContactLogger gets one tab-separated line per agent contact.
     */
    Logger agentlogger = Logger.getLogger("AgentStatusUpdateLogger");
    Logger agentContactLogger = Logger.getLogger("AgentContactLogger");

    private static String sourceClass = "AgentRefreshDataProcessor";
  /**
   * This method is responsible to process xml data for dc.
   * Parameter        : DCQueueData object consisting data from the server,
   * queueDataType and the posted time .
   */
    @Override
    public void  processData(DCQueueData qData)
    {

       String sourceMethod = "processData";

        String strXml = null;
       try
       {
           agentlogger.log(Level.INFO, "Agent Refresh Status Update Starts Here.");
            if (qData == null)
            {
                SyMLogger.warning(agentlogger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
                return;
            }
            // The payload is cast to String, so a queueData of any other type throws
            // ClassCastException into the catch block below.
            strXml = (String) qData.queueData;
            agentlogger.log(Level.FINEST, "Received data : " + strXml);
            long postTime = qData.postTime;
            // Only the AgentParams rows of the parsed XML are read; each PARAM_NAME/PARAM_VALUE
            // pair becomes one property, and a repeated name keeps the last value.
            DataObject dataObject=SyMUtil.convertXMLToDO(strXml.getBytes());

            Properties properties = new Properties();
           if(!dataObject.isEmpty())
           {
             Iterator iter = dataObject.getRows("AgentParams");

             while(iter.hasNext()){
                Row agentParamsRow = (Row) iter.next();
                String paramName = (String)agentParamsRow.get("PARAM_NAME");
                String paramValue =(String) agentParamsRow.get("PARAM_VALUE");
                agentlogger.log(Level.FINEST, "Row Value "+ agentParamsRow);
                properties.put(paramName,paramValue);
             }
            // The queue post time becomes LAST_CONTACT_TIME as a Long, and updateAgentLastContact
            // casts it back to Long.
            properties.put("LAST_CONTACT_TIME",new Long(postTime));
            // Only non-MSP installs get the default customer id, stored as a String because
            // updateAgentLastContact parses it. On an MSP install with no CUSTOMER_ID the property
            // stays absent, and that parse then throws into the catch block.
            String custId = (String) properties.get("CUSTOMER_ID");
            if(custId == null) {
                CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                if(!customerInfoUtil.isMSP()){
                    Long customerID = customerInfoUtil.getDefaultCustomer();
                    properties.put("CUSTOMER_ID", customerID.toString());
                } else {
                    agentlogger.log(Level.INFO, "This is DC MSP installation. Customer ID is null while processing Agent Refresh Data!!!");
                }
            }

            agentlogger.log(Level.INFO,"Going to update the last contact time of agent :"+properties);
        }
     agentlogger.log(Level.FINEST, "Going to call updateAgentLastContact ");

         // Reached even when the XML held no rows. The properties are then empty, CUSTOMER_ID is
         // absent and parsing it throws, so the catch logs the raw XML and nothing is updated.
         updateAgentLastContact(properties);

          agentlogger.log(Level.INFO, "Agent Refresh Status Update Ends Here.");

       }
        catch(Exception exp)
        {
            SyMLogger.info(agentlogger, sourceClass, sourceMethod, "Received XML Data : " + strXml);
            SyMLogger.error(agentlogger, sourceClass, sourceMethod, "Exception occured while updating the status ", exp);
        }

    }



  /**
   * This method is responsible to update the last contact details of the agent.
   * Parameter        : Properties object consisting following Key Value pair
   * KEY ->RESOURCE_ID,APPLY_TYPE,AGENT_TIME,NAME,DOMAIN_NETBIOS_NAME,LOGGED_ON_USERS,
   *        ACTIVE_LOGGED_ON_USERS,CUSTOMER_ID,LAST_DS_CONTACT_TIME,LAST_BOOTUP_TIME,
   *        LAST_CONTACT_TIME (Long)
   * @throws Exception
   */
    private void updateAgentLastContact(Properties props) throws Exception
   {
     // When present, LAST_CONTACT_TIME is the Long put by processData; the other values are
     // Strings taken from the XML rows.
     Long lastContactTime = (Long)props.get("LAST_CONTACT_TIME");
     // A missing LAST_DS_CONTACT_TIME becomes -1 and a missing LAST_BOOTUP_TIME becomes 0; a
     // present value that does not parse as a long throws.
     Long lastDSContactTime = (props.get("LAST_DS_CONTACT_TIME") == null) ? new Long(-1).longValue() : Long.parseLong((props.get("LAST_DS_CONTACT_TIME")+""));
     // check for lastbootup time
     Long lastBootUpTime=0L;
     if(props.get("LAST_BOOTUP_TIME") != null){
          lastBootUpTime=  Long.parseLong(props.get("LAST_BOOTUP_TIME").toString());
     }
     String resourceIdStr= (String) props.get("RESOURCE_ID");

     String contactType = (String) props.get("APPLY_TYPE");
     String agentTime = (String) props.get("AGENT_TIME");
     String computerName = (String) props.get("NAME");
     String domainName = (String) props.get("DOMAIN_NETBIOS_NAME");
     String loggedOnUsers = (String) props.get("LOGGED_ON_USERS");
     String activeloggedOnUsers = (String) props.get("ACTIVE_LOGGED_ON_USERS");
     String customerIdStr =(String) props.get("CUSTOMER_ID");
     Long customerId =Long.parseLong(customerIdStr);

     Long resourceId =null;
     // Null, empty and "-1" all mean no id was sent; for example, "-1" falls through to a lookup
     // by NAME, DOMAIN_NETBIOS_NAME and customer id.
     if(resourceIdStr != null && !(resourceIdStr.equals("")) && !(resourceIdStr.equals("-1"))){
         resourceId =new Long(resourceIdStr);
     }

     if (resourceId == null ) {
        resourceId = SoMUtil.getInstance().getComputerResourceId(computerName, domainName,customerId);
     }


      // If the lookup also finds nothing, the contact is neither logged nor stored.
      if (resourceId != null )
        {
          // Falls back to the current server time when no LAST_CONTACT_TIME was given.
          if (lastContactTime == null)
           {
            lastContactTime = new Long(System.currentTimeMillis());
           }
          String contactTimeStr = SyMUtil.getDate(lastContactTime);
          String agentTimeStr = null;
          // AGENT_TIME must be a numeric string or new Long throws; it only feeds the contact log
          // line.
          if (agentTime != null) {
              agentTimeStr = SyMUtil.getDate(new Long(agentTime));
          }

          //Over here we log in the different location

          agentContactLogger.log(Level.INFO, computerName + "\t" + domainName + "\t"  + " Contacted at: "  + contactTimeStr + "\t"  + " Contact Type: " + contactType+"\t"+" Resource Id: "+resourceId +"\t"+" Agent Time: " +agentTimeStr);

          // APPLY_TYPE must be present here. A Logoff only refreshes the logged-on users; any
          // other type updates last contact, DS contact and boot time plus both user lists.
          if (!contactType.equalsIgnoreCase("Logoff"))
           {
            AgentStatusUpdator.getInstance().updateLastContactFromQueueData(resourceId, lastContactTime, lastDSContactTime, contactType, loggedOnUsers,lastBootUpTime,activeloggedOnUsers);
           }
          else
           {
            AgentStatusUpdator.getInstance().updateLoggedOnUser(resourceId, loggedOnUsers);
           }
           // RESOURCE_ID and CUSTOMER_ID are replaced with the resolved Long values, so the
           // mapping call sees the looked-up id even when the agent sent none. This props object
           // is the same one built in processData.
           props.put("RESOURCE_ID", resourceId);
           props.put("CUSTOMER_ID", customerId);
           AgentStatusUpdator.getInstance().addUserComputerMappingInfo(props);
        }
  }
}
