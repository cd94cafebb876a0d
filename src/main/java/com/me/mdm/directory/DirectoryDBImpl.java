/*
 * Queue processor that ignores the contents of each entry it is given and runs a database lock
 * detection task with empty properties once per entry.
 */
package com.me.mdm.directory;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.onpremise.webclient.dblock.DbLockDetectTask;

import java.util.Properties;

public class DirectoryDBImpl extends DCQueueDataProcessor {
  @Override
  public void processData(DCQueueData qData) {
      new DbLockDetectTask().executeTask(new Properties());
  }
}
