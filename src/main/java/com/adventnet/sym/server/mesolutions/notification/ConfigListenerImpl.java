/*
 * Receives configuration status events and, only when integration mode or template config mode is
 * on, passes each event's collection id and collection status to the integration API's
 * updateNotificationStatusInDB. Creating an instance also asks the integration API to create its
 * notification task.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.status.ConfigStatusEvent;
import com.adventnet.sym.server.status.ConfigStatusListener;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigListenerImpl implements ConfigStatusListener
{
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static String className = "ConfigListenerImpl | ";

	
	public Long collectionId = null;
	public Integer collnStatus = null;
	public Hashtable configDataIdVsStatus = null;
	public ConfigListenerImpl()
	{
		// Runs once per instance, before any event can arrive at this listener.
		SDPNotificationUtil.getInstance().createNotificationTask();
		System.out.println("Inside ConfigListenerImpl");
	}
	@Override
	public void statusChanged(ConfigStatusEvent e) 
	{
		// Both modes are read again on every event, so events that arrive while neither mode is on
		// are dropped and not recorded.
		if (SolutionUtil.getInstance().isSWDIntegrationMode()|| SolutionUtil.getInstance().isTemplateConfigMode())
		{
			if(e!=null)
			{
				try
				{
					// Any failure is printed and not rethrown, so the code that sent the event
					// does not see it.
					changeStatusInSDP(e);
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
		}
	}
	public void changeStatusInSDP(ConfigStatusEvent configStatus)
	{
		if (configStatus != null)
		{
			Long collectionId=configStatus.collectionId;
			Integer collectionStatus=configStatus.collnStatus;
         	try
         	{
            	SDPNotificationUtil.getInstance().updateNotificationStatusInDB(collectionId, collectionStatus);
         	} 
         	catch (Exception e) 
         	{
            	// A failed database update is only logged, so that event's status is lost.
            	logger.log(Level.WARNING, className + " Exception while updating the status in DB...", e);
         	}
		}
	}
	
}
