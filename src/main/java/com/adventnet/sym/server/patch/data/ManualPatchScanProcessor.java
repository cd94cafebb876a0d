/*
 * Queue handler for on-demand patch scan results. It takes the XML text carried by a queue entry,
 * parses it into a patch DataObject, stores the patch details, and marks the scan complete for the
 * resource those details belong to. Every exception is caught and logged, so a bad entry never
 * propagates to the queue framework.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

import org.xml.sax.SAXParseException;

public class ManualPatchScanProcessor extends DCQueueDataProcessor{
    
	Logger logger = Logger.getLogger("PatchQueueLogger");
	private String sourceClass = "ManualPatchScanProcessor";
		
    @Override
    public void processData(DCQueueData qData) {
    	
    	String sourceMethod = "processData";
    	String strXml = null;
    	PatchUtil patchUtil = PatchUtil.getInstance();
    	
    	try{
    		
    		if(qData == null){
    			SyMLogger.warning(logger,sourceClass,sourceMethod, "qData is null");
    			return;
    		}
    		
    		SyMLogger.info(logger,sourceClass,sourceMethod,"Processing started" + " for : " + qData.fileName);
    		// The payload must be a String; any other type fails the cast and lands in the outer
    		// catch.
    		strXml = (String)qData.queueData;		
			DataObject patchDataDO;
			try{
				patchDataDO = patchUtil.getPatchDataObject(strXml,sourceClass);	
			}catch(SAXParseException ex){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occured. So gonna remove non-printable chars.");				
				String strTemp = patchUtil.removeNonPrintableChar(strXml,sourceClass);
				patchDataDO = patchUtil.getPatchDataObject(strTemp,sourceClass);
			}
		
			// The resource id comes from the stored details, and the completion mark is reached
			// only if storing succeeded.
			long resId = patchUtil.populatePatchDetails(patchDataDO);
			// Mark the patch scan as complete for the resource
			PatchUtil.getInstance().updatePatchScanComplete(resId);
			
    	}catch(Exception ex){
    		SyMLogger.info(logger,sourceClass,sourceMethod, "Received DCQueue data : " + qData);
    		SyMLogger.error(logger,sourceClass,sourceMethod, "Exception occured while populating Ondemand scan data ", ex);
    	}
    }  
    
}
