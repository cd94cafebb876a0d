/*
 * Queue consumer that runs post-population handling for inventory scan data. Each DCQueueData item
 * carries a Properties payload, and its queueDataType selects the full-scan or the
 * differential-scan handler; other types are ignored. Null items are skipped with a warning, and
 * exceptions are logged rather than rethrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Properties;
import java.util.logging.Logger;

public class InvPostPopulationDataProcessor extends DCQueueDataProcessor {

  Logger logger = Logger.getLogger("InventoryLog");
  private String sourceClass = "InvPostPopulationDataProcessor";

  @Override
  public void processData(DCQueueData qData) {
    String sourceMethod = "processData";
    try {
      if (qData == null) {
          SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
          return;
        }
      SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : "+qData.fileName);

      Properties props = null;
      // A payload that is not a Properties throws ClassCastException here, which the catch logs.
      props = (Properties)qData.queueData;
      // A new handler is built for each queue item.
      InvPostPopulationHandler invPostPopulationHandler = new InvPostPopulationHandler();
      // 1 = full scan, 2 = differential scan
      if(qData.queueDataType == 1){
          invPostPopulationHandler.doPostPopulationHandlingFullScan(props);
      }
      else if(qData.queueDataType == 2){
          invPostPopulationHandler.doPostPopulationHandlingDiffScan(props);
      }

    } catch (Exception e) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while processing post population data.", e);
    }
  }
}
