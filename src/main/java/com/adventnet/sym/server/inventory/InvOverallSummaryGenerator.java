/*
 * Scheduled task that regenerates the inventory overall summary while holding InvDataPopulator's
 * POPULATION_SUMMARY_LOCK. It builds the home-page schedule summary and then the modified summary
 * counts, and records the start time in the OVERALL_SUMMARY_GENERATION_TIME parameter.
 */
package com.adventnet.sym.server.inventory;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvOverallSummaryGenerator implements SchedulerExecutionInterface
{
	private static Logger logger = Logger.getLogger("InvOverallSummaryGenerationLogger");
	
	public void executeTask(Properties props)
	{
		logger.log(Level.INFO, "Inventory Overall Summary Generation task has been started");
		try
		{
			synchronized (InvDataPopulator.POPULATION_SUMMARY_LOCK) {
				logger.log(Level.INFO, "Going to generate Inventory Overall Summary for all technicians");
				long startTime = System.currentTimeMillis();
				InvSummaryGenerator.getInstance().generateScheduleSummaryForHomePage();
				InvSummaryGenerator.getInstance().generateModifiedROSummaryCounts();
				long endTime = System.currentTimeMillis();
				// The start time, not the end time, is stored as the generation time.
				InvDBUtil.getInstance().updateInvParameter("OVERALL_SUMMARY_GENERATION_TIME", Long.toString(startTime));
				logger.log(Level.INFO, "Total Time Taken to generate the overall inventory summary: "+(endTime-startTime));
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception occured while executing the inventory overall summary generation task", e);
		}
		// Logged even when the catch above ran, so this line alone does not prove success.
		logger.log(Level.INFO, "Successfully executed the overall inventory summary generation scheduled task");
	}
}
