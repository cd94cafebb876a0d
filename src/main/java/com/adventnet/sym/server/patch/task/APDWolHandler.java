/*
 * A one-shot scheduled job that starts a Wake-on-LAN configuration task for the collection behind
 * a schedule. It resolves the schedule's task, then the collection, its status, the owner's user
 * name and the customer. It removes the schedule so it does not fire again, then calls
 * WolTaskExecutor unless the collection status is 75 or 5. Any exception is printed and swallowed.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.Properties;
import java.util.logging.Logger;

public class APDWolHandler implements SchedulerExecutionInterface
{
    private Logger logger =Logger.getLogger("WakeonLanLogger");
    
	@Override
	public void executeTask(Properties taskProps)
	{
		String sourceMethod="executeTask";
		try
		{
		    // schedulerClassID must be a numeric string; a missing value makes Long.valueOf throw
		    // NumberFormatException, which the catch prints.
		    Long schedulerClassId = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
		    if(schedulerClassId != null)
		    {
		        long taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassId );
		        long collectionId = new PatchConfigUtil().getCollectionIdFromScheduleTask(taskId);
		        int collectionStatus=CollectionUtil.getCollectionStatus(collectionId);
		        Long userId=SYMConfigUtil.getUserIDForCollection(collectionId);
		        String userName = new PatchConfigUtil().getUserNameForUserId(userId);
		        // Removal comes before the status test, so the schedule is cleared even when no
		        // Wake-on-LAN task is started.
		        SchedulerInfo.getInstance().removeScheduleForTask(taskId);
		        Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
		        if(!(collectionStatus == 75 || collectionStatus == 5)){
		            WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerId, userName);
		        }
		    }    
		}
		catch (Exception e)
        {
            e.printStackTrace();
        }
	}
}
