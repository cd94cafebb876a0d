/*
 * Keeps an in-memory progress record per user for a batch of agent operations over a set of
 * resources. addOrUpdateTrakerEntry registers or extends a user's pending resource id list and a
 * five-slot summary holding total, completed, operation, success and failed.
 * updateAgentStatusEntry removes a reporting resource from every list that holds it and advances
 * those summaries using INSTALLATION_STATUS. Callers read the summary or list back and call
 * removeTrackerEntry to drop the user. Writes run under dataAccessLock on the single lazily
 * created instance.
 */
package com.adventnet.sym.server.agent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentStatusTracker {

/**
 * Guards both maps together so that a user's resource list and summary change in one step.
 */
private final Integer dataAccessLock = new Integer(1);	
/**
 * Maps a Long userId to a mutable List of resource ids still awaiting a status;
 * userVsStatusSummary maps the same key to its Object[5] summary.
 */
private Hashtable userVsResourceIds = new Hashtable(5);
private Hashtable userVsStatusSummary = new Hashtable(5);
private static AgentStatusTracker statusTracker = null;
private Logger logger = Logger.getLogger("AgentInstallerLogger");

	private AgentStatusTracker() 
	{
	
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AgentStatusTracker getInstance() 
	{
		if(statusTracker == null)
			statusTracker = new AgentStatusTracker();
		return statusTracker;
	}
	
	
	public void addOrUpdateTrakerEntry(Long userId, List resIds, int operation)
	{
		try
		{
			logger.log(Level.INFO,"AgentStatusTracker added with with userId: "+userId+" operation: "+operation+" with resource count: "+resIds.size());
			Object[] statusData = null;
			synchronized (dataAccessLock) {
				// For a known user the new ids are appended to the stored list, which is the list
				// object the caller passed on the first call; otherwise the passed list itself is
				// stored.
				if(userVsResourceIds.containsKey(userId))
				{
					List resourceIds = (List)userVsResourceIds.get(userId);
					resourceIds.addAll(resIds);
				}
				else
					userVsResourceIds.put(userId, resIds);
				
				// total is the pending list size after merging. For example, 5 ids with 2
				// completed leaves 3 pending; adding 4 new ids gives total 7 while completed stays
				// 2.
				resIds = (List) userVsResourceIds.get(userId);
				int total = resIds.size();

				// Summary layout: total, completed, operation, success count, failed count
				if(userVsStatusSummary.containsKey(userId))
				{

					// An existing summary keeps its completed, operation, success and failed
					// values, so the new operation argument has no effect and only total changes.
					statusData = (Object[]) userVsStatusSummary.get(userId);
					Integer completed = (Integer)statusData[1];
					Integer operVal = (Integer)statusData[2];
					Integer successCount = (Integer) statusData[3];
					Integer failedCount = (Integer) statusData[4];
					statusData = new Object[]{new Integer(total), completed, operVal , successCount , failedCount};
				}
				else
				{
					statusData = new Object[]{new Integer(total), new Integer(0), new Integer(operation),new Integer(0), new Integer(0)};
				}

				userVsStatusSummary.put(userId, statusData);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING,"Caught exception while adding agent status tracker entry with userId: "+userId+" operation: "+operation+" resourceIds: "+resIds,ex);
		}
	}
	
	public void removeTrackerEntry(long userId)
	{
		logger.log(Level.INFO,"Going to remove agent status tracker entry for userId: "+userId);
		logger.log(Level.INFO,"Before removing data present in userVsResourceIds: "+userVsResourceIds);
		logger.log(Level.INFO,"Before removing data present in userVsStatusSummary: "+userVsStatusSummary);
		try
		{
			synchronized (dataAccessLock) {
				// The primitive is boxed so the key matches the Long stored by
				// addOrUpdateTrakerEntry.
				userVsResourceIds.remove(new Long(userId));
				userVsStatusSummary.remove(new Long(userId));
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"Caught exception while removing tracker entry for userId: "+userId,ex);
		}
	}
	
	public void updateAgentStatusEntry(Long resourceId, Properties resourceProperties)
	{
		logger.log(Level.INFO,"Update Agent Status Entry is invoked for resourceId: "+resourceId);
		synchronized (dataAccessLock) {
			userVsResourceIds.size();
			for(Enumeration e=userVsResourceIds.keys(); e.hasMoreElements();)
			{
				Long userId = (Long)e.nextElement();
				try 
				{
					List resIdList = (List) userVsResourceIds.get(userId);
					// A resource id listed under several users advances each of those summaries.
					if(resIdList.contains(resourceId))
					{
						// Passing a Long selects List.remove(Object), which removes by value, not
						// by index; removal keeps a repeated report for the same resource from
						// being counted again.
						resIdList.remove(resourceId);
						Object[] sData = (Object[]) userVsStatusSummary.get(userId);
						Integer completed = (Integer)sData[1];
						// completed rises for every report, and success or failed rise only for
						// status 22 or 29. For example, status 22 on {5,1,op,1,0} gives
						// {5,2,op,2,0}, while status 30 gives {5,2,op,1,0}.
						sData[1] = new Integer(completed.intValue()+1);

						if(resourceProperties != null)
						{
							String instlnStatus = (String) resourceProperties.get("INSTALLATION_STATUS");
							if(instlnStatus != null)
							{
								Integer success = (Integer) sData[3];
								Integer failed = (Integer) sData[4];
								// A non-numeric status throws here after the resource was removed
								// and completed was raised on the stored array; the catch logs it
								// and those changes stay.
								int status = Integer.parseInt(instlnStatus);
								// 22 counts as success, 29 as failure
								if(status == 22)
								{
									sData[3] = new Integer(success.intValue()+1);
								}
								else if(status == 29)
								{
									sData[4] = new Integer(failed.intValue()+1);
								}
							}
							
						}
						userVsStatusSummary.put(userId, sData);
						logger.log(Level.INFO,"-------------------------------------------------------------------------");
						logger.log(Level.INFO,"Status summary after received agent status for resourceId: "+resourceId);
						logger.log(Level.INFO,"Total count: "+sData[0]);
						logger.log(Level.INFO,"Completed count: "+sData[1]);
						logger.log(Level.INFO,"Operation Initiated: "+sData[2]);
						logger.log(Level.INFO,"Success count: "+sData[3]);
						logger.log(Level.INFO,"Failed count: "+sData[4]);
						logger.log(Level.INFO,"-------------------------------------------------------------------------");
					}
				} 
				catch (Exception ex)
				{
					logger.log(Level.WARNING,"Caught exception from AgentStatusTracker while handling agent status update for userId: "+userId+" resourceId: "+resourceId,ex);
				}
            }
		}
	}
	
	public Object[] getAgentActionStatus(Long userId)
	{
		// Returns the stored summary array itself, or null for an unknown user.
		return (Object[]) userVsStatusSummary.get(userId);
	}
	
	public List getResourceIdsForUserId(Long userId)
	{
		if( userVsResourceIds.containsKey(userId) )
		{
			// Returns the stored list, which updateAgentStatusEntry keeps shrinking as statuses
			// arrive; returns null for an unknown user.
			return (List)userVsResourceIds.get(userId);
		}
		return null;
	}
    /**
     * True when any user's pending list still holds the id; a null id returns false.
     */
    public boolean isResourceIdExist(Object resourceId)
    {
        boolean isExist = false;
        if(resourceId == null)
            return isExist;

        for(Enumeration e=userVsResourceIds.keys(); e.hasMoreElements();)
        {
            Long userId = (Long)e.nextElement();
            try
            {
                List resIdList = (List) userVsResourceIds.get(userId);
                if(resIdList.contains(resourceId))
                {
                    isExist = true;
                    break;
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING,"Exception in checking resource id existence for resource id"+resourceId,ex);
            }
        }
        return isExist;
    }
}
