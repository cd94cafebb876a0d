package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Custom Group Listener for Remote Shutdown Task
 */

public class RemoteShutdownCustomGPListnerImpl implements CustomGroupListener {

	private static Logger logger = Logger.getLogger("RemoteShutdownLogger");
	
	@Override
	public void customGroupAdded(CustomGroupEvent cevent) {
		// no handling for this event in RemoteShutdown
	} 

	/**
	* Update the Remote Shutdown tasks and delete the computers in the task,
	* if there is a Custom Group deleted event, based on the reflect changes
	* option in task.
	* @param cevent -- CustomGroupEvent instance which has the properties
	*/
	@Override
	public void customGroupDeleted(CustomGroupEvent cevent) {
		try{
		// The lookup is by the deleted group's ID, so the group's tasks must still be findable
		// after the delete event.
		List taskIDList=RemoteShutdownUtil.getInstance().getListOfTaskIDs(cevent.customGroupID);
		if(taskIDList==null || taskIDList.isEmpty()){
			logger.log(Level.INFO," No Shutdown task has been created with this group id : "
					+cevent.customGroupID+".  So Method returning...");
			return;
		}
		Iterator iterator=taskIDList.iterator();
		while(iterator.hasNext()){
			Long taskID=(Long)iterator.next();
			boolean reflectChanges=RemoteShutdownUtil.getInstance().isCustomGroupChangesToBeReflected(taskID);
			// Only tasks that opted to reflect group changes lose the group's computers. The other
			// tasks keep them.
			if(reflectChanges){
				//deleting the computers of the custom group from the task
				RemoteShutdownUtil.getInstance().deleteComputersFromTask(taskID,cevent.customGroupID);
			}
		}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception occured while executing the event customGroupDeleted("+cevent.customGroupID+") for remote shutdown", ex);
		}
	} 

	/**
	* Update the Remote Shutdown tasks and add/remove the computers in the task,
	* if there is a Custom Group modified event, based on the reflect changes
	* option in task.
	* @param cevent -- CustomGroupEvent instance which has the properties
	*/
	@Override
	public void customGroupModified(CustomGroupEvent cevent) {
		logger.log(Level.INFO,"Entering customGroupModified method for Custom Group Id - {0}",cevent.customGroupID);
		try{
			List taskIDList=RemoteShutdownUtil.getInstance().getListOfTaskIDs(cevent.customGroupID);
			if(taskIDList==null || taskIDList.isEmpty()){
				logger.log(Level.INFO,"No Shutdown task has been created with this group id : "
						+cevent.customGroupID+".  So Method returning...");
				return;
			}
			Iterator iterator=taskIDList.iterator();
			while(iterator.hasNext()){
				Long taskID=(Long)iterator.next();
				boolean reflectChanges=RemoteShutdownUtil.getInstance().isCustomGroupChangesToBeReflected(taskID);
				if(reflectChanges){
					// Both lists are computed before either change is applied, so the add step
					// cannot affect which computers are chosen for removal.
					List computersToAdd=RemoteShutdownUtil.getInstance().getComputersToBeAddedToTask(cevent.customGroupID, taskID);
					// Null lists from the util are logged as null and skipped by the add and remove calls.
					logger.log(Level.INFO, "List of computers to be added to the TaskID - {0} is {1}", new Object[]{taskID, computersToAdd});
					List computersToRemove=RemoteShutdownUtil.getInstance().getComputersToBeRemovedFromTask(cevent.customGroupID, taskID);
					logger.log(Level.INFO, "List of computers to be removed to the TaskID - {0} is {1}", new Object[]{taskID, computersToRemove});
					RemoteShutdownUtil.getInstance().addComputersToTask(taskID, cevent.customGroupID, computersToAdd);
					RemoteShutdownUtil.getInstance().removeComputersFromTask(taskID, computersToRemove);
				} else {
						logger.log(Level.INFO,"Custom Group changes need not be reflected in this task : "+taskID);
						continue;
				}
				}
			}catch(Exception ex){
				logger.log(Level.SEVERE, "Exception occured while executing the event customGroupModified("+cevent.customGroupID+") for remote shutdown", ex);
			}
	} 
}
