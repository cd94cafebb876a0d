/*
 * Handles one queued inventory item by choosing a parser and populator from qData.queueDataType.
 * Types 3, 6, 4 and 5 are parsed as JSON and passed to InventoryDataPopulator with different flag
 * combinations. All other types are parsed from XML into a DataObject and then go to the USS
 * populator for type 2, or to InvDataPopulator with true for type 1 and false otherwise.
 * Exceptions are logged and not rethrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

public class InvDataProcessor extends DCQueueDataProcessor{
	Logger logger = Logger.getLogger("InventoryLog");
	Logger sdplogger = Logger.getLogger("SDPIntegrationLog");
	private String sourceClass = "InvDataProcessor";
	
	@Override
	public void processData(DCQueueData qData) {
		String sourceMethod = "processData";
		String strXml=null;
		try{
			// A null item is logged and skipped before any field is read.
			if(qData==null){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
				return;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " + qData.fileName);
			
			strXml = (String)qData.queueData;
			InvUtil utilObj =new InvUtil();
			
			// Types 3 and 6 differ only in the second flag; types 4 and 5 differ only in the last
			// flag.
			if(qData.queueDataType == 3) {
				JSONObject inventoryData = utilObj.convertInventoryStringToJSONObject(strXml);
				InventoryDataPopulator.getInstance().populateInventoryDetails(inventoryData, true, qData, false,false);
			}
			else if(qData.queueDataType == 6) {
				JSONObject inventoryData = utilObj.convertInventoryStringToJSONObject(strXml);
				InventoryDataPopulator.getInstance().populateInventoryDetails(inventoryData, false, qData, false, false);
			}
			else if(qData.queueDataType == 4) {
				JSONObject inventoryData = utilObj.convertInventoryStringToJSONObject(strXml);
				InventoryDataPopulator.getInstance().populateInventoryDetails(inventoryData, true, qData, true,false);
			}
			else if(qData.queueDataType == 5) {
				JSONObject inventoryData = utilObj.convertInventoryStringToJSONObject(strXml);
				InventoryDataPopulator.getInstance().populateInventoryDetails(inventoryData, true, qData, true,true);
			}
			else {
				DataObject invDataDO;
				try {
					invDataDO = utilObj.convertInventoryXMLtoDataObject(strXml);
				}
				catch (SAXParseException ex) {
					SyMLogger.warning(logger, sourceClass	,sourceMethod,
						"SAX Parse Exception occured. So gonna remove non-printable chars.Parse strXml : "+strXml);
					String strTemp = utilObj.removeNonPrintableChar(strXml);
					SyMLogger.warning(logger, sourceClass	,sourceMethod,
						"After parsing non-printable chars strXml : "+strTemp);
					invDataDO = utilObj.convertInventoryXMLtoDataObject(strTemp);
				}
				if(qData.queueDataType == 2) {
					InvUSSDataPopulator.populateUSSData(invDataDO, qData);
				}	
				else if(qData.queueDataType == 1) {
					InvDataPopulator.populateInventoryDetails(invDataDO, true,qData);
				}
				else {
					InvDataPopulator.populateInventoryDetails(invDataDO, false, qData);
				}
				
			}
		}catch (Exception ex) {
			// The item is logged at debug level so the failing data can be seen next to the error.
			SyMLogger.debug(logger, sourceClass	,sourceMethod,"Received DCQueue data : "+qData);
			SyMLogger.error(logger, sourceClass	,sourceMethod,"Exception occured while populating INVENTORY data ",ex);
		}
		
	}
	
	
}
