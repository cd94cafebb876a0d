/*
 * Scheduled task that reads the user id from its properties and asks SWPkgAutoUpdateHandler to
 * auto-create template packages for that user, logging any failure.
 */
package com.adventnet.sym.server.swpackage.task;

import com.adventnet.sym.server.swpackage.SWPkgAutoUpdateHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoPackageUpgradeTask implements SchedulerExecutionInterface{
	
private static Logger swlog = Logger.getLogger("SWAutoUpdateLogger");
	


	@Override
	public void executeTask(Properties taskProps) {
	
	try {
 swlog.log(Level.INFO,
                    "********************  Executing AutoUpdate of Package Task  ********************");
 			 	String userName=(String) taskProps.get("userName"); 		
 			 	// userId must be stored as a Long or be absent; another type makes the cast throw,
 			 	// which the catch below logs.
 			 	Long userID=(Long) taskProps.get("userId");
 			 	
 			 	SWPkgAutoUpdateHandler.getInstance().autoCreateTemplatePkg(userID);
			
		} catch (Exception e) {
			 swlog.log(Level.WARNING, "Caught exception while executing AutoPackageUpgradeTask .", e);
			e.printStackTrace();
		}

		
	}	
}
