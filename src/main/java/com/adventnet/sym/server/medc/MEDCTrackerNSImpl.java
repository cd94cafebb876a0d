/*
 * Gathers notification-server crash statistics and enablement state for tracking.
 * getTrackerProperties resets its Properties field. It stores per-build crash counts as JSON under
 * NS_BulidWiseDetails, then a JSON of total crash count, latest crash time, the two enabled flags
 * and the status under NS_Details. Most helpers read NSCrashInfo or NSUtil, log their own failures
 * and return defaults such as 0, an empty JSON or "Disabled". As a result, a single failed lookup
 * usually does not stop the report.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCTrackerNSImpl implements MEDCTracker{

	private Properties nsTrackerProperties = new Properties();
	private Logger logger =	Logger.getLogger("METrackLog");
	private String sourceClass = "MEDCTrackerNSImpl";


	@Override
	public Properties getTrackerProperties() {
		try{
        

			SyMLogger.info(logger, sourceClass, "getProperties", "Notification Server implementation starts...");
			// Replacing rather than clearing keeps earlier returned objects unchanged.
			if (!nsTrackerProperties.isEmpty()) {
				nsTrackerProperties = new Properties();
			}

			// Stored first, so if a later step throws, the catch returns properties holding only
			// this entry.
			nsTrackerProperties.setProperty("NS_BulidWiseDetails", getBuildWiseCrashCount().toString());
			JSONObject nsDetails = new JSONObject();
			nsDetails.put("TotalCrashCount", getTotalCrashCount());
			nsDetails.put("LastCrashTime", getRecentCrashTime());
			nsDetails.put("IsNSEnabled",isNSEnabled());
			nsDetails.put("IsNSComponentEnabled",isNSComponentEnabled());
			// getNSStatus has no catch of its own; an exception from NSUtil lands in the outer
			// catch and NS_Details is not stored.
			nsDetails.put("NSStatus",getNSStatus());
			nsTrackerProperties.setProperty("NS_Details",nsDetails.toString());

			SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : "+nsTrackerProperties);
			SyMLogger.info(logger, sourceClass, "getProperties", "Notification Server implementation ends...");
			return nsTrackerProperties;
		} catch (Exception e) 
        {
			SyMLogger.error(logger, sourceClass, "getProperties", "Exception", e);
		}
		return nsTrackerProperties;
	}


	/**
	 * Returns the largest CRASH_TIME in NSCrashInfo, or 0 when the maximum is null (for an empty
	 * table) or the lookup or the Long cast fails.
	 */
	private long getRecentCrashTime() 
    {
		Long recentCrashTime = new Long(0);
        try 
			{
				Object obj = DBUtil.getMaxOfValue("NSCrashInfo", "CRASH_TIME", null);
				if(obj!=null)
					{
						recentCrashTime = (Long)obj ;
					}

			}
		catch(Exception e)
			{
				SyMLogger.error(logger, sourceClass, "getRecentCrashTime", "Exception", e);
			}
		return recentCrashTime;
	}
	/**
	 * Counts NSCrashInfo records using the BUILD_NUMBER column with no criteria; yields 0 when the
	 * lookup fails.
	 */
	private int getTotalCrashCount() 
    {
    	int totalCrashCount = 0 ;
    	try 
        {
    		totalCrashCount = DBUtil.getRecordActualCount("NSCrashInfo", "BUILD_NUMBER", null);

    	}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getTotalCrashCount", "Exception", e);
		}
		return totalCrashCount;
		}
	/**
	 * Groups NSCrashInfo by BUILD_NUMBER and maps each build number, as a string, to its row
	 * count, e.g. three rows for build 100 and one for 101 give {"100":3,"101":1}; on failure the
	 * rows read so far are kept.
	 */
	private JSONObject getBuildWiseCrashCount() 
    {
       JSONObject crashCount = new JSONObject();
       DataSet ds = null;
       Connection conn =null;
       try
            {
                SelectQuery sQuery = new SelectQueryImpl(Table.getTable("NSCrashInfo"));
                sQuery.addSelectColumn(new Column("NSCrashInfo", "BUILD_NUMBER"));
                sQuery.addSelectColumn(new Column("NSCrashInfo", "BUILD_NUMBER").count());
                List list = new ArrayList();
                Column groupByColumn = Column.getColumn("NSCrashInfo", "BUILD_NUMBER");
                list.add(groupByColumn);
                GroupByClause groupByClause = new GroupByClause(list);
                sQuery.setGroupByClause(groupByClause);
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);

                while ( ds.next() ) {
                    // Column 1 is BUILD_NUMBER and column 2 its count, matching the order the
                    // select columns were added.
                    Object key_buildno = ds.getValue(1);
                    Object value_crashCount = ds.getValue(2);
                    // Rows with a null build number or count are skipped rather than stored under
                    // a "null" key.
                    if(key_buildno !=null && value_crashCount !=null){
                        crashCount.put(key_buildno.toString(), value_crashCount);
                    }
                }
            }catch(Exception e){
                    SyMLogger.error(logger, sourceClass, "getBuildWiseCrashCount", "Exception", e);
                }
            finally
            {
                // Closes the dataset before the connection; close errors are only printed.
                try 
                    {
                        if(ds!=null)
                        {
                            ds.close();
                        }
                        if(conn != null)
                        conn.close();
                    }
                catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
            }
            return crashCount;
        }
	private int getNSStatus()
        {
            int NSStatus = 0 ;
            NSStatus = NSUtil.getInstance().getNSStatus();
            return NSStatus;
        }

    /**
     * Returns the text "Enabled" or "Disabled" rather than a boolean; a failed lookup reads as
     * "Disabled".
     */
    private String isNSEnabled() 
        {
            String status ="Disabled";

            try {
                boolean isEnabled = NSUtil.getInstance().getNSEnabledStatusFromDB();
                if(isEnabled) {
                    status="Enabled";
                }
            }catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "isNSEnabled", "Exception", e);
            }
            return status;
        }
    private String isNSComponentEnabled() 
        {
            String status ="Disabled";

            try {
                boolean isEnabled = NSUtil.getInstance().getNSCompStatusFromDB();
                if(isEnabled) {
                    status="Enabled";
                }
            }catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "isNSComponentEnabled", "Exception", e);
            }
            return status;
        }

}
