/*
 * Runs a background configuration job picked by the OPERATION_TYPE property. Only type 1 is
 * handled: it passes the collectionIds list to ConfigHandler to regenerate XML for a trash action.
 * Any exception is printed and swallowed, so the scheduler always sees a normal return.
 */
package com.adventnet.sym.server.config.task;

import com.adventnet.sym.server.config.ConfigHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynConfigTask implements SchedulerExecutionInterface{

	private Logger logger = Logger.getLogger("ConfigLogger");

	public AsynConfigTask(){
		
	}
	
	@Override
	public void executeTask(Properties taskProps) {
		logger.log(Level.INFO, "**********************Executing AsynConfigTask **************************");
		try {
			// A missing OPERATION_TYPE leaves 0, which matches no branch, so the task only logs
			// start and finish.
			int operationType = 0;
			if(taskProps.get("OPERATION_TYPE")!= null){
				operationType = (Integer)taskProps.get("OPERATION_TYPE");
			}

			if(operationType == 1){
				// Trash Action
				List collList = (ArrayList)taskProps.get("collectionIds");
				ConfigHandler configHandler = new ConfigHandler();
				(configHandler).reGenerateXMLForTrashAction(collList);
			}
			
			logger.log(Level.FINEST, "Finished task execution");
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.log(Level.INFO, "**********************Finished Executing AsynConfigTask **************************");
	}
}
