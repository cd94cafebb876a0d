/*
 * A scheduled task that recomputes the days left before each user's password expires and stores
 * the result in the ADUserPWDInfo table. The scheduler calls executeTask; if no AD managed domains
 * are returned, nothing is written. Otherwise every row is loaded in one query, each row's
 * RESOURCE_ID is passed to ADDataProvider.getDaysToPWDExpiry, the result goes into
 * DAYS_TO_PWD_EXPIRE, and all changed rows are saved in one update.
 */
package com.adventnet.sym.server.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class DaysToPWDExpTask  implements SchedulerExecutionInterface{

	public static final String TASK_NAME = "DaysToPWDExp";
    private Logger logger = Logger.getLogger(DaysToPWDExpTask.class.getName()); 
    private String sourceClass = "DaysToPWDExpTask";
    /**
     * Sets the days to password expiry in the ADUserPWDInfo table.
     */
    @Override
    public void executeTask(Properties taskProps)
	{
    	String sourceMethod = "executeTask";
    	Long startTime = new Long(System.currentTimeMillis());
 		SyMLogger.info(logger,sourceClass,sourceMethod, "DaysToPWDExp Task is invoked at "+startTime);
		try {
			// A null list would throw here and end up in the catch below.
			List adList = SoMUtil.getInstance().getADManagedDomainNames();
			if(!adList.isEmpty())
			{
				SyMLogger.info(logger,sourceClass,sourceMethod, "Contains AD domains.Going to update ADUSERPWDINFO table with DAYS_TO_PWD_EXPIRE column");
				int days = 0;
				SelectQuery query = new SelectQueryImpl(Table.getTable("ADUserPWDInfo"));
				// No criteria are added, so every user row in the table is loaded and recomputed
				// on each run.
				query.addSelectColumn(new Column(null, "*"));
				DataObject containerDataObject =  SyMUtil.getPersistence().get(query);
				Iterator itr = containerDataObject.getRows("ADUserPWDInfo");
				while(itr.hasNext()){
					Row row = (Row)itr.next();
					Long res_id = (Long)row.get("RESOURCE_ID");
					days = ADDataProvider.getDaysToPWDExpiry(res_id);
					row.set("DAYS_TO_PWD_EXPIRE", days);
					// Only records the change in the DataObject; nothing is saved until the update
					// call after the loop, so an exception mid-loop leaves the table as it was.
					containerDataObject.updateRow(row);
				}
				SyMUtil.getPersistence().update(containerDataObject);
				
			}

		}catch(Exception ex)
		{
			// The exception is logged and not rethrown, so the method returns normally and the
			// end-time logging below still runs.
			SyMLogger.error(logger, sourceClass , sourceMethod  ,"Caught exception while executing DaysToPWDExp Task." , ex);
		}
		Long endTime = new Long(System.currentTimeMillis());
 		SyMLogger.info(logger,sourceClass,sourceMethod, "DaysToPWDEx pTask is completed at "+endTime);
 		SyMLogger.info(logger,sourceClass,sourceMethod, "Completed execution of DaysToPWDExp Task");
	}
 
    
    @Override
    public String toString() {
        return "DaysToPWDExpTask";
    }
}
