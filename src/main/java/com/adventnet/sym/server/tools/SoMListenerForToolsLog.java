/*
 * Removes stored tool log files when computers or domains leave scope of management. Computers are
 * removed one resource ID at a time; domains need both the customer ID and the domain name from
 * each event's properties. An empty batch is logged as a warning. Any exception ends the rest of
 * the batch and is logged, not thrown.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMListenerForToolsLog extends AbstractSoMListenerImpl {

	private static Logger logger = Logger.getLogger(SoMListenerForToolsLog.class.getName());

	@Override
	public void computersDeleted(SoMEvent[] somEventArr) {
		try {
			// A null array throws here and is logged by the catch below.
			int arraySize = somEventArr.length;
			if(arraySize>0){
				for (int i = 0; i < arraySize; i++) {
					SoMEvent somEvt = somEventArr[i];
					Long resourceId = somEvt.resourceID;
					SystemToolsLogUtil.deleteLogFilesForResource(resourceId);
				}
			}else{
				logger.log(Level.WARNING,"SoMEvent is empty ...");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception while deleting Tools_Log files for computers Deleted", e);
		}
	}
	
	
	@Override
	public void domainsDeleted(SoMEvent [] somEventArr ){
		try{
		int arraySize = somEventArr.length;
		if(arraySize>0){
			for (int i = 0; i < arraySize; i++) {
				SoMEvent somEvt = somEventArr[i];
				Long resourceId = somEvt.resourceID;
				Properties prop = somEvt.resourceProperties;
				// The cast throws if the value is not a Long, which stops deletion for the
				// remaining events in the batch.
				Long customerId = (Long) prop.get("customerId");
				String domainName = (String) prop.get("domainName");
				// Events that lack either property are skipped without a log entry.
				if(customerId != null && domainName != null){
					SystemToolsLogUtil.deleteLogFilesForDomain(customerId,domainName);
				}
			}
			
		}else{
			logger.log(Level.WARNING,"SoMEvent is empty...");
		}
		}catch (Exception e) {
			logger.log(Level.WARNING,"Exception in CGSoMListner - on domainsDeleted",e);
		}
	}
	}
