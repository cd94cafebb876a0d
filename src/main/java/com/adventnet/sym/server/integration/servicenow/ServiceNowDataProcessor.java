/*
 * Handles one queued inventory item. When the SERVICENOW_ASSET_DATA integration parameter reads
 * true in any letter case, it parses the item's payload as JSON, converts it to a DataObject and
 * passes it to the inventory handler for posting. Posting is skipped when the sync handler reports
 * a failed sync. Any exception is caught and logged along with the queued item, so nothing reaches
 * the queue.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Json2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceNowDataProcessor extends DCQueueDataProcessor
{
		Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
		private String sourceClass = "ServiceNowDataProcessor";
         @Override
       public void processData(DCQueueData qData) 
        {
                String sourceMethod ="processData";
		 try
                {
			
				//data sync param has enabled or disabled
				String assetDataEnabled= SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_ASSET_DATA");
				
				// A missing parameter counts as disabled, and the item is then dropped without any
				// log entry.
				if(assetDataEnabled != null && assetDataEnabled.equalsIgnoreCase("true"))
				{
					SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : "+qData.fileName);
					if (qData != null) 
					{
						// The payload's string form is parsed as JSON again; malformed text throws
						// and ends in the catch below.
						DataObject dataObject = Json2DoConverter.transform(new JSONObject(qData.queueData.toString()), true);
						// A null or empty conversion result is skipped without logging.
						if (dataObject != null && !dataObject.isEmpty()) 
						{
							//If sync failed no data should be posted to servicenow
							if(!ServiceNowDataSyncHandler.getInstance().getIsDatasyncFailed()){
								ServiceNowInvDataHandler.getInstance().postInventoryDataForResource(dataObject);
							}else{
								SyMLogger.info(logger, sourceClass, sourceMethod, "Since service database sync has been failed, data is not posted to service now.");
							}
						}
					} 
					else 
					{
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
					}
				}
		}
                catch(Exception ex)
                {
			// The raw queued item is logged before the error so the failing payload can be traced.
			SyMLogger.info(logger, sourceClass, sourceMethod, "Received DCQueue data : "+qData);
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating ServiceNow data ", ex);
                }
        }
}
