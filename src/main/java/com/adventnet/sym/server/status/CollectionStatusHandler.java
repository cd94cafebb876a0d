package com.adventnet.sym.server.status;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectionStatusHandler implements SchedulerExecutionInterface
{
	private static Logger logger = Logger.getLogger("CollectionStatusLogger");
	private static final String COLLN_STATUS_UPDATE = "STATUS_UPDATE";
	private static final String COLLN_STATUS_UPDATE_START_DELAY = "status-update-startdelay";
	private static final String COLLN_STATUS_UPDATE_INTERVAL = "status-update-interval";
	/**
	 * Subtracted from the last run time so that history written shortly before the previous run
	 * finished is picked up again on the next run.
	 */
	private static final long LATENCY_VAL = 60000l; //1 min latency is given
	private static CollectionStatusHandler collnStatusHandler = null;

	private static String className = "CollectionStatusHandler";
	
    /**
     * Constructor
     */
    public CollectionStatusHandler()
    {
		String methodName = "CollectionStatusHandler";
		String logmsg = "\n\n\n";
		logmsg = logmsg+"\n=================================================";
		logmsg = logmsg+"\nCreating an instance of CollectionStatusHandler";
		logmsg = logmsg+"\n=================================================\n";
		SyMLogger.info(logger, className, methodName, logmsg);
    }

    /**
     * This method is used to get an instance of this class.
     * @return
     */
    public static synchronized CollectionStatusHandler getInstance()
    {
		if(collnStatusHandler == null)
		{
			collnStatusHandler = new CollectionStatusHandler();
		}
		return collnStatusHandler;
    }

    @Override
    public void executeTask(Properties props)
    {
    	logger.log(Level.INFO, "Starting Collection Status Update Task.....");
    	computeLatestCollectionStatus();
    	logger.log(Level.INFO, "End of Collection Status Update Task.....");
    }
   
    /**
     * Computes collection status from the status history updated
     * since the last run and stores the time of this run
     */
    public void computeLatestCollectionStatus()
    {
		String methodName = "computeLatestCollectionStatus";
		try
		{			
	    	long lastUpdateTime = getLastCollnStatusComputationTime();
	    	// The start time, not the end time, is stored as the last run time, so updates made
	    	// while this run is going on are covered by the next run.
	    	long startingTime = System.currentTimeMillis();

	    	// The status computation runs before the summary, and both use the same window start.
	    	SyMLogger.debug(logger, className, methodName, "\nStarting collection status computation at: "+startingTime+" = "+ SyMUtil.getDate(startingTime));
			//calls the method to calculate the collection status data from status history table
	    	CollectionStatusCalculator.getInstance().computeCollectionStatusFromStatusHistory(lastUpdateTime);
	    	
	    	//update collection status summary
	    	CollectionStatusSummaryCalculator.getInstance().updateCollectionStatusSummary(lastUpdateTime);
			//update the last updated time in the DB, when the collection status updates are done
	    	SyMLogger.debug(logger, className, methodName, "Going to update last update time for StatusUpdate task with time: "+startingTime+" = "+SyMUtil.getDate(startingTime));
			// Runs only if both calculations finish without an exception; after a failure the old
			// time is kept and the same window is processed again.
			SyMUtil.updateLastUpdatedTime(startingTime, COLLN_STATUS_UPDATE);
			long endTime = System.currentTimeMillis();
	    	SyMLogger.debug(logger, className, methodName, "Ending collection status computation at: "+endTime+" = "+ SyMUtil.getDate(endTime)+"\n");
		}
		catch (Exception ex)
		{
	    	SyMLogger.error(logger, className, methodName, "Caught exception while computing latest collection status updates... ", ex);
		}
    }

    /**
     * Refreshes the status of a collection from the status history
     * @param collectionId
     * @throws SyMException
     */
    public void refreshCollectionStatus(Long collectionId) throws SyMException
    {
    	CollectionStatusCalculator.getInstance().refreshCollectionStatusFromStatusHistory(collectionId);
    }

    /**
     * This method will return the "last updated time"
     * for "STATUS_UPDATE", less the latency
     * @return
     */
	private long getLastCollnStatusComputationTime()
	{
		Long lastCollnStatusComputationTime = SyMUtil.getLastUpdatedTime(COLLN_STATUS_UPDATE);
		// The install stores 0 for STATUS_UPDATE, so the first run covers the whole history.
		lastCollnStatusComputationTime = lastCollnStatusComputationTime - LATENCY_VAL;
		return lastCollnStatusComputationTime;
	}

	/**
	 * Returns Collection status Update start delay
	 * @return
	 */
	public int getCollnStatusUpdateStartDelay()
	{
		String methodName = "getCollnStatusUpdateStartDelay";
		// Defaults to 180 when the parameter is missing or does not parse.
		int startDelay = 180;
		String delayStr =  SyMUtil.getSyMParameter(COLLN_STATUS_UPDATE_START_DELAY);
		if(delayStr != null)
		{
			try
			{
				startDelay =Integer.parseInt(delayStr);
			}
			catch (Exception ex)
			{
				SyMLogger.error(logger, className, methodName, "Caught exception while parse the parameter: "+COLLN_STATUS_UPDATE_START_DELAY+" with value: "+delayStr, ex);
			}
		}
		return startDelay;
	}

	/**
	 * Returns Collection status Update Interval
	 * @return
	 */
	public int getCollnStatusUpdateInterval()
	{
		String methodName = "getCollnStatusUpdateInterval";
		// Defaults to 300 when the parameter is missing or does not parse.
		int interval = 300;
		String intervalStr =  SyMUtil.getSyMParameter(COLLN_STATUS_UPDATE_INTERVAL);
		if(intervalStr != null)
		{
			try
			{
				interval =Integer.parseInt(intervalStr);
			}
			catch (Exception ex)
			{
				SyMLogger.error(logger, className, methodName, "Caught exception while parse the parameter: "+COLLN_STATUS_UPDATE_INTERVAL+" with value: "+intervalStr, ex);
			}
		}
		return interval;
	}

	/**
	 * Adds a listener to get notified with configData's on the status changes
	 * @param listener
	 */
	public synchronized void addConfigStatusListener(ConfigStatusListener listener)
	{
		CollectionStatusCalculator.configStatusListenerList.add(listener);
	}

	/**
	 * Removes the listener 
	 * @param listener
	 */
	public synchronized void removeConfigStatusListener(ConfigStatusListener listener)
	{
		CollectionStatusCalculator.configStatusListenerList.remove(listener);
	}
}
