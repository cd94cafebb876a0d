/*
 * Implements normalizeDB by posting an entry with empty data and the current time to the
 * "dirDB-task" queue, so the work runs later on that queue's processor instead of in the caller; a
 * failure to enqueue is logged to the directory error log and not rethrown.
 */
package com.me.mdm.directory;

import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.directory.util.db.DirectoryDbAPI;

import java.util.logging.Level;

public class DirectoryDBApiImpl implements DirectoryDbAPI {

  @Override
  public void normalizeDB() {
      try {
          DCQueueData qData = new DCQueueData();
          qData.queueData = "";
          qData.postTime = System.currentTimeMillis();
          DCQueueHandler.getQueue("dirDB-task").addToQueue(qData);
      } catch (Exception ex) {
          SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
      }
  }
    
}
