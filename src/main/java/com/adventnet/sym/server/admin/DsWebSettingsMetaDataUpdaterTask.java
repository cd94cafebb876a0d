/*
 * Scheduler task that refreshes the DS web settings metadata by delegating to DCMetaDataUtil; the
 * properties passed in are ignored.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DsWebSettingsMetaDataUpdaterTask implements SchedulerExecutionInterface{	
	private static Logger logger = Logger.getLogger(DsWebSettingsMetaDataUpdaterTask.class.getName());
	@Override
	public void executeTask(Properties props) {
		logger.log(Level.INFO, "Inside executeTask method of MetaDataUpdaterTask {0}");
		DCMetaDataUtil.getInstance().updateDsWebSettingsMetaData();		
	}

}
