/*
 * Handles queued status reports by their data type. Type 1 carries configuration status XML, type
 * 5 carries semicolon-separated key=value pairs for system tools, and type 20 carries announcement
 * status XML. processData turns each payload into a DataObject or Properties and hands it to the
 * matching method of the ConfigStatusUpdator singleton; any other type is ignored. Exceptions from
 * parsing or updating are logged together with the queue item and are not rethrown.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Properties;
import java.util.logging.Logger;

public class ConfigStatusProcessor extends DCQueueDataProcessor
{
		Logger cfgstatuslogger = Logger.getLogger("AgentCfgStatusLogger");
		private static String sourceClass="ConfigStatusProcessor";
    public void processData(DCQueueData qData)
    {
    	String sourceMethod="processData";
        try
        {
            // queueData is cast to String before the type is checked, so every handled type
            // expects its payload as text.
            int statusType = qData.queueDataType;
            
            String strXml = (String) qData.queueData;
            DataObject dataObject;
            if (statusType == 1) 
            {
            	SyMLogger.debug(cfgstatuslogger,sourceClass,sourceMethod,"Received Data: {0}",new Object[]{strXml});
                // The XML is converted from its UTF-8 bytes; an empty DataObject means there is
                // nothing to apply, and the update is skipped.
                dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                if (!dataObject.isEmpty())
                {
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"Going to call updateConfigStatus of ConfigStatusUpdator");
                    ConfigStatusUpdator.getInstance().updateConfigStatus(dataObject);
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"Configuration Status Update Ends Here.");
                }
            }else if (statusType == 5) 
            {
            	SyMLogger.debug(cfgstatuslogger,sourceClass,sourceMethod,"Received Data: {0}",new Object[]{strXml});
            	Properties props = constructToolsProps(strXml);
                if(props != null)
                {
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"Going to call updateSystemToolsStatus of ConfigStatusUpdator");
                	ConfigStatusUpdator.getInstance().updateSystemToolsStatus(props);
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"System Tools Status Update Ends Here.");
                }
            }
            else if (statusType == 20) //announcement type
            {
            	SyMLogger.debug(cfgstatuslogger,sourceClass,sourceMethod,"Received Data: {0}",new Object[]{strXml});
                dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                if (!dataObject.isEmpty())
                {
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"Going to call updateAnnouncementStatus of ConfigStatusUpdator");
                	ConfigStatusUpdator.getInstance().updateAnnouncementStatus(dataObject);
                	SyMLogger.info(cfgstatuslogger,sourceClass,sourceMethod,"Announcement Status Update Ends Here.");
                }
            }
        }catch (Exception ex)
        {
            SyMLogger.error(cfgstatuslogger,sourceClass,sourceMethod,"Caught exception while processing config status data: " + qData,ex);
        }
    }
    
    /**
     * Splits the text on ';' into entries and splits each entry on '=' into key and value, so
     * "customerId=3;status=1" gives customerId=3 and status=1. An entry without '=' makes value[1]
     * throw, and processData logs it; for "a=b=c" only "b" is kept as the value of a. A null
     * argument gives empty properties.
     */
    private Properties constructToolsProps(String toolsParams) throws Exception{
		
		Properties props = new Properties();
		if(toolsParams != null)
		{
			String[] params = toolsParams.split(";");
			for(int i=0;i<params.length;i++)
			{
				String [] value = params[i].split("=");
				props.put(value[0],value[1]);
			}
		}
		 // When no customerId was sent, a non-MSP installation falls back to the default customer
		 // id, stored as a string. On MSP the key stays absent and only a log line records this.
		 String custId = (String) props.get("customerId");
	        if(custId == null){
	        	CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
	        	if(!customerInfoUtil.isMSP()){
	                Long customerID = customerInfoUtil.getDefaultCustomer();
	        		props.put("customerId",customerID.toString());
	        	}else{
	        		SyMLogger.info(cfgstatuslogger,sourceClass,"constructToolsProps","This is DC MSP installation. Customer ID is null while processing System Tools status update Data!!!");
	        	}
	        }
		SyMLogger.info(cfgstatuslogger,sourceClass,"constructToolsProps","System Tools Props after splitting :" + props);
		return props;
	}
    
}
