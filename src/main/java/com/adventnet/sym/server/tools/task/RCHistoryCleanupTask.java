/*
 * Scheduled cleanup of remote-control connection history older than the event-log retention
 * period. executeTask computes a cutoff from the retention setting and finds the
 * RCHistoryConnection IDs whose joined viewer START_TIME is before it. It backs up those rows
 * through BackUpUtil, using the column list built by getSelectQuery, and then deletes the
 * connection rows. If the delete fails, the backup file just written is removed, provided a
 * non-empty filename came back.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.BackUpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RCHistoryCleanupTask implements SchedulerExecutionInterface {
	public static final String TASK_NAME = "RCHistoryCleanup";
	private Logger logger = Logger.getLogger("RDSLogger");

	public RCHistoryCleanupTask()
	{
	}

	public void executeTask(Properties taskProps)
	{
		Long startTime = System.currentTimeMillis();
		logger.log(Level.INFO,"********** RCHistory Cleanup Task is invoked at "+startTime+" **********");
		try
		{
			// Retention comes from the event-log setting; a null, empty or "-1" value skips the
			// cleanup entirely.
			String noOfDays = SyMUtil.getSyMParameter("maintain_event_log");
			String tableName="RCHistoryConnection";
			if(noOfDays != null && !"".equals(noOfDays) && !"-1".equals(noOfDays))
			{
				int days = Integer.parseInt(noOfDays);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(startTime);
				// Example: with days=7, a run on the 10th at 09:00 deletes history whose viewer
				// session started before 09:00 on the 3rd.
				cal.add(Calendar.DATE, -1*days);
				long deletionTime = cal.getTime().getTime();
		            SelectQuery query = new SelectQueryImpl(Table.getTable("RCHistoryConnection"));
		            // The left joins from connection to resource to viewer make the viewer
		            // START_TIME available as a filter for connections.
		            query.addJoin(new Join("RCHistoryConnection","RCHistoryResource",new String[]{"CONNECTION_ID"},new String[]{"CONNECTION_ID"},Join.LEFT_JOIN));
		            query.addJoin(new Join("RCHistoryResource","RCHistoryViewer",new String[]{"HISTORY_ID"},new String[]{"HISTORY_ID"},Join.LEFT_JOIN));
				Criteria criteria = new Criteria(Column.getColumn("RCHistoryViewer","START_TIME"), Long.valueOf(deletionTime), QueryConstants.LESS_THAN);
				query.addSelectColumn(Column.getColumn("RCHistoryConnection","CONNECTION_ID"));
	                query.setCriteria(criteria);
		            DataObject dataObject=SyMUtil.getPersistence().get(query);
				ArrayList tempList = new ArrayList();
				logger.log(Level.FINE,"The dataObject of the RCHistory is "+dataObject);
				// Only the CONNECTION_ID values of the RCHistoryConnection rows are gathered into
				// the ID list.
				Iterator ite = dataObject.getRows(tableName);
				while(ite.hasNext())
				{
					Row r = (Row)ite.next();
					tempList.add((Long)r.get("CONNECTION_ID"));
				}
				// The same ID criteria drives both the backup and the delete, so the backup covers
				// the rows about to be removed.
				Criteria delCrit=new Criteria(Column.getColumn("RCHistoryConnection","CONNECTION_ID"),tempList.toArray(),QueryConstants.IN);
				logger.log(Level.FINE,"The criteria of the RCHistory to be deleted is "+delCrit);
				SelectQuery querybackUp      = getSelectQuery();
		            querybackUp.setCriteria(delCrit);
				logger.log(Level.INFO,"EventLog BackUp selectQuery:"+querybackUp);
		            BackUpUtil dcCleanBackUp = ApiFactoryProvider.getBackUpUtil();
		            // The backup is taken before the delete; the returned filename decides later
		            // whether a failed delete discards it.
		            String filename = dcCleanBackUp.executeBackUp("RCHistory",tableName,querybackUp,delCrit, false);
				try
				{
					DataAccess.delete(tableName,delCrit);
					logger.log(Level.INFO,"RCHistory entries beyond "+days+" days has been deleted");
					
				}
				catch (DataAccessException e )
					{
						logger.log(Level.WARNING,"Error while Deleting RCHistory Clean Up.." + e );
						// Only a non-empty filename leads to deleteRecentFile; an empty one leaves
						// nothing to remove.
						if(!filename.equals("")){
							dcCleanBackUp.deleteRecentFile();
						}
					}
			}
		}
		catch(DataAccessException | NumberFormatException ex)
		{
			// Only DataAccessException and NumberFormatException are caught here; other runtime
			// exceptions pass up to the scheduler.
			logger.log(Level.WARNING,"Caught exception while executing RCHistory Cleanup Task.",ex);
		}
		Long endTime = System.currentTimeMillis();
		logger.log(Level.INFO,"********** RCHistory Cleanup Task is completed at "+endTime+" **********");
	}
    
    /**
     * Builds the select query over the RCHistory tables used for the backup.
     * @return query  
     */
    public SelectQuery getSelectQuery(){
    		// The backup query uses the same joins as the selection and adds readable columns such
    		// as computer, user, viewer IP and timings. Rows are sorted by CONNECTION_ID with the
    		// ascending flag false, that is, descending. The caller supplies the criteria.
    		SelectQuery querybackUp = new SelectQueryImpl(Table.getTable("RCHistoryConnection"));
    		querybackUp.addJoin(new Join("RCHistoryConnection","RCHistoryResource",new String[]{"CONNECTION_ID"},new String[]{"CONNECTION_ID"},Join.LEFT_JOIN));
    		querybackUp.addJoin(new Join("RCHistoryResource","RCHistoryViewer",new String[]{"HISTORY_ID"},new String[]{"HISTORY_ID"},Join.LEFT_JOIN));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryResource", "COMPUTER_NAME", "COMPUTER_NAME"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryResource", "LOGON_USER_NAME", "LOGON_USER_NAME"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryViewer", "VIEWER_IP", "VIEWER_IP"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryViewer", "START_TIME", "START_TIME"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryViewer", "END_TIME", "END_TIME"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryViewer", "TIME_DURATION", "TIME_DURATION"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryResource", "DOMAIN_NETBIOS_NAME", "DOMAIN_NETBIOS_NAME"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryResource", "USER_CONFIRMATION_STATUS", "USER_CONFIRMATION_STATUS"));
            	querybackUp.addSelectColumn(Column.getColumn("RCHistoryConnection", "CONNECTION_ID", "CONNECTION_ID"));
            	SortColumn sortColumn = new SortColumn(Column.getColumn("RCHistoryConnection", "CONNECTION_ID"), false);
            	querybackUp.addSortColumn(sortColumn);
            	return querybackUp;
}

	public String toString()
	{
		return "RCHistoryCleanupTask";
	}


}
