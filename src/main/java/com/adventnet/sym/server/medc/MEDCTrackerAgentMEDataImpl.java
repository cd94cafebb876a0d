/*
 * Gathers per-agent-version telemetry counts from the AgentMETrackingDetails table and packs them
 * into one Properties entry for tracking. getTrackerProperties calls ten gatherers in a fixed
 * order. Each gatherer returns a JSONObject keyed by AGENT_VERSION, except the parameter-count
 * section, which is keyed by constant. The string form of each JSONObject is stored under its own
 * key, and the whole set is nested under "AgentMETrackingData" in the instance field that is
 * returned. Most gatherers run one grouped query and then, for each version, run extra
 * single-value queries through getUniqueCount and getSumValue, each on its own connection. Every
 * method catches and logs its own exceptions, so a failing section gives an empty or partial JSON
 * instead of aborting the rest.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCTrackerAgentMEDataImpl implements MEDCTracker {
	
    /**
     * Holds the returned result between calls. When it already has content, a new Properties is
     * built before filling it, so a Properties handed out by an earlier call is not changed by
     * later ones.
     */
    private Properties agentMEDataFinalTrackerProperties=new Properties();
    /**
     * Uses the named "METrackLog" logger, so all output from this class goes to that log rather
     * than to a class-named one.
     */
    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass="MEDCTrackerAgentMEDataImpl";           
    /**
     * Fallback value that getMETrackParamCount turns into the string "0" when no tracking
     * parameters are found.
     */
    private int noValue=0;
    
    /**
     * These seven constants are the JSON keys in the getIntelvProStatistics output. The upper-case
     * names that getMETrackParamCount looks up are passed separately as literals, so changing a
     * constant renames only the output key.
     */
    public static final String VPRO_EXIST_FALSE = "vProExistFalse";
    public static final String VPRO_EXIST_TRUE = "vProExistTrue";
    public static final String STATE_NOT_SUPPORTED = "StateNotSupported";
    public static final String STATE_UNCONFIGURED = "StateUnConfigured";
    public static final String STATE_CONFIGURED = "StateConfigured";
    public static final String MANAGED_TRUE = "ManagedTrue";
    public static final String MANAGED_FALSE = "ManagedFalse";
	
	/**
	 * Builds the inner Properties one section at a time, then wraps its string form in the field.
	 * If an exception escapes before the field is reset, the previous call's contents are returned
	 * unchanged.
	 */
	@Override
    public Properties getTrackerProperties() {
        Properties agentMEDataTrackerProperties =new Properties();
        try {
            SyMLogger.info(logger, sourceClass, "getProperties", "Agent MEtracking implementation starts...");
            if(!agentMEDataTrackerProperties.isEmpty()) {
                agentMEDataTrackerProperties=new Properties(); 
            }
            // Each value is JSONObject.toString() text, so the inner Properties maps section names
            // to JSON strings rather than to nested objects. The sections run one after another,
            // and each opens and closes its own connections.
            agentMEDataTrackerProperties.setProperty("LogSwitchingDetails", getBuildWiseLogSwitchDetails().toString());
            agentMEDataTrackerProperties.setProperty("ResumeDownloadDetails", getBuildWiseResumeDownloadDetails().toString());
            agentMEDataTrackerProperties.setProperty("Posting5MBDataDetails", getBuildWise5MBDataPostedDetails().toString());
            agentMEDataTrackerProperties.setProperty("DumpDetails", getBuildWiseDumpDetails().toString());
            agentMEDataTrackerProperties.setProperty("GzipDecompressionDetails", getBuildWiseGzipDecompDetails().toString());
            agentMEDataTrackerProperties.setProperty("UpgradeTaskFailure",getBuildWiseAgentUpgradeTaskDetails().toString());
            agentMEDataTrackerProperties.setProperty("IntelvProDetails", getIntelvProStatistics().toString());
            agentMEDataTrackerProperties.setProperty("QfixFailureDetails", getBuildWiseQFixFaiureDetails().toString());
            agentMEDataTrackerProperties.setProperty("TSUsageDetails", getBuildWiseTSUsageDetails().toString());
            agentMEDataTrackerProperties.setProperty("SecureCommFailureDetails", getBuildWiseSecureCommFailureDetails().toString());
            if(!agentMEDataFinalTrackerProperties.isEmpty()) {
                agentMEDataFinalTrackerProperties=new Properties();
            }
            // The stored value is Properties.toString() of the inner set, a "{key=value, ...}"
            // string whose entry order comes from the hash table, not from the order of the
            // setProperty calls above.
            agentMEDataFinalTrackerProperties.setProperty("AgentMETrackingData",agentMEDataTrackerProperties.toString());
            SyMLogger.info(logger, sourceClass, "getProperties","Details Summary : "+agentMEDataFinalTrackerProperties);
            SyMLogger.info(logger, sourceClass, "getProperties", "Agent MEtracking implementation ends...");
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getProperties", "Exception", e);
        }
        return agentMEDataFinalTrackerProperties;
    }

    
    /**
     * Reports log-switch failures per agent version. Only rows with a nonzero
     * LOG_SWITCH_FAILED_COUNT are grouped. For example, for rows (A,3), (A,2), (B,0) in one
     * version, keyed as resource and count, AgentCount is 2, MaxFailure is 3, UniqAgentCount is
     * "1" and TotalFailures is "5".
     */
    private JSONObject getBuildWiseLogSwitchDetails() {
        JSONObject buildwiseDetails = new JSONObject();
        JSONObject crashCount=new JSONObject();
        DataSet ds = null;
    	Connection conn = null;
    	try {
    		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));                  
    		sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            // Counting the group column gives the number of matching rows per version, not the
            // number of distinct agents. The distinct figure comes from getUniqueCount below.
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION").count());
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "LOG_SWITCH_FAILED_COUNT").maximum());
            // The nonzero filter keeps versions whose agents never reported a failure out of the
            // result. The same Criteria object is reused for the distinct-agent count so both
            // figures cover the same rows.
            Criteria criteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "LOG_SWITCH_FAILED_COUNT"), 0, QueryConstants.NOT_EQUAL);
            sQuery.setCriteria(criteria);
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AgentMETrackingDetails", "AGENT_VERSION");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sQuery.setGroupByClause(groupBy);
            // Groups are ordered on AGENT_VERSION with the ascending flag false, and the
            // Range(1,5) below bounds which grouped rows are returned.
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			Object value_crashCount = null;
            Object key_buildno = null;
            String count = null;
            String sum = null;
            Object max_value = null;
            while (ds.next()) {
                // DataSet positions are 1-based and follow the order of addSelectColumn: version,
                // row count, maximum.
                key_buildno = ds.getValue(1);
                value_crashCount = ds.getValue(2);
                max_value = ds.getValue(3);
                // All three aggregates must be present before the per-version figures are filled
                // in. Otherwise the version still gets an entry, but its object is empty.
                if (key_buildno != null && value_crashCount != null && max_value != null) {
                    crashCount.put("AgentCount", value_crashCount);
                    crashCount.put("MaxFailure",max_value);
                        count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(),  criteria);
                        crashCount.put("UniqAgentCount", count);
                        // The sum is filtered only by version, not by the nonzero criteria. Zero
                        // rows add nothing, so the total matches the filtered rows.
                        sum = getSumValue("AgentMETrackingDetails", "LOG_SWITCH_FAILED_COUNT", "AGENT_VERSION", key_buildno.toString());
                        crashCount.put("TotalFailures", sum);
                }
                // JSONObject.put keeps the reference it is given, so a new object is started on
                // the next line. Reusing the same one would make every version point to the last
                // version's figures.
                buildwiseDetails.put(key_buildno.toString(), crashCount);
                crashCount=new JSONObject();
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseLogSwitchDetails", "Exception", e);
        } finally {
        	// The DataSet is closed before the connection it was read from. Close failures are
        	// only printed, so they never replace the returned JSON.
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return buildwiseDetails;
    }
    
    /**
     * Same shape as the log-switch section, applied to RESUME_DOWNLOAD_FAILURE_COUNT: rows with a
     * nonzero count are grouped by version, with a row count, the maximum, the distinct agents and
     * the total.
     */
    private JSONObject getBuildWiseResumeDownloadDetails() {
        JSONObject buildwiseDetails = new JSONObject();
        JSONObject crashCount=new JSONObject();
        DataSet ds = null;
    	Connection conn = null;
    	try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION").count());
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "RESUME_DOWNLOAD_FAILURE_COUNT").maximum());
            Criteria criteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "RESUME_DOWNLOAD_FAILURE_COUNT"), 0, QueryConstants.NOT_EQUAL);
            sQuery.setCriteria(criteria);
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AgentMETrackingDetails", "AGENT_VERSION");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sQuery.setGroupByClause(groupBy);
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			Object value_crashCount = null;
            Object key_buildno = null;
            String count = null;
            String sum = null;
            Object max_value = null;
            while (ds.next()) {
                key_buildno = ds.getValue(1);
                value_crashCount =  ds.getValue(2);
                max_value = ds.getValue(3);
                if (key_buildno != null && value_crashCount != null && max_value != null) {
                    crashCount.put("AgentCount", value_crashCount);
                    crashCount.put("MaxFailure", max_value);
                    count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(),criteria);
                    crashCount.put("UniqAgentCount", count);
                    // The total sums the resume-download column over every row of this version.
                    // Rows removed by the nonzero filter hold 0, so the total matches the filtered
                    // rows.
                    sum = getSumValue("AgentMETrackingDetails", "RESUME_DOWNLOAD_FAILURE_COUNT", "AGENT_VERSION",  key_buildno.toString());
                    crashCount.put("TotalFailures",sum);
                }
                buildwiseDetails.put(key_buildno.toString(),crashCount);
                crashCount=new JSONObject();
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseResumeDownloadDetails", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return buildwiseDetails;
    }
    
    /**
     * Same per-version shape applied to DATA_5MB_POSTED_COUNT. The output keys stay "MaxFailure"
     * and "TotalFailures" even though this column counts postings.
     */
    private JSONObject getBuildWise5MBDataPostedDetails() {
        JSONObject buildwiseDetails = new JSONObject();
        JSONObject crashCount=new JSONObject();
        DataSet ds = null;
    	Connection conn = null;
    	try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION").count());
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "DATA_5MB_POSTED_COUNT").maximum());
            Criteria criteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "DATA_5MB_POSTED_COUNT"), 0, QueryConstants.NOT_EQUAL);
            sQuery.setCriteria(criteria);
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sQuery.setGroupByClause(groupBy);
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object value_crashCount = null;
            Object key_buildno = null;
            String count = null;
            String sum = null;
            Object max_value = null;
            
            while (ds.next()) {
                key_buildno = ds.getValue(1);
                value_crashCount = ds.getValue(2);
                max_value = ds.getValue(3);
                if (key_buildno != null && value_crashCount != null && max_value != null) { 
                     crashCount.put("AgentCount", value_crashCount);
                     crashCount.put("MaxFailure", max_value);
                     count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION",key_buildno.toString(),criteria);
                     crashCount.put("UniqAgentCount", count); 
                     sum = getSumValue("AgentMETrackingDetails", "DATA_5MB_POSTED_COUNT", "AGENT_VERSION", key_buildno.toString());
                     crashCount.put("TotalFailures", sum); 
                }
                buildwiseDetails.put(key_buildno.toString(), crashCount);
                crashCount=new JSONObject();
            } 
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWise5MBDataPostedDetails", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return buildwiseDetails;
    }
    
   
    /**
     * Reports three separate dump counters per version. The grouping query has no filter, so every
     * returned version gets an entry. A version with no dumps of any kind carries only
     * UniqAgentCount.
     */
    private JSONObject getBuildWiseDumpDetails() {
        JSONObject buildwiseDetails = new JSONObject();
        JSONObject crashCount=new JSONObject();
        // One counter is reused for the three dump lookups, and each result is checked before the
        // next call overwrites it.
        int dump_count=0;
        DataSet ds = null;
    	Connection conn = null;
    	try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sQuery.setGroupByClause(groupBy);
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            // Only the version list is bounded by Range(1,5). The dump counts for each listed
            // version come from separate unbounded count calls.
            Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object key_buildno = null;
            Criteria buildNoCriteria = null;
            Criteria criteria1 = null;
            Criteria criteria2 = null;
            Criteria criteria3 = null;
            String count = null;
            
            while (ds.next()) {
                key_buildno = ds.getValue(1);
                if (key_buildno != null) {
                    // This version filter is combined with each dump column's nonzero filter, so
                    // each count covers only this version's rows.
                    buildNoCriteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "AGENT_VERSION"), key_buildno, QueryConstants.EQUAL);
                    criteria1 = new Criteria(Column.getColumn("AgentMETrackingDetails", "DCCONFIG_DUMP_COUNT"), 0, QueryConstants.NOT_EQUAL);
                    criteria2 = new Criteria(Column.getColumn("AgentMETrackingDetails", "DCAGENTTRAYICON_DUMP_COUNT"), 0, QueryConstants.NOT_EQUAL);
                    criteria3 = new Criteria(Column.getColumn("AgentMETrackingDetails", "DCMSGHANDLER_DUMP_COUNT"), 0, QueryConstants.NOT_EQUAL);
                    //Config Dump
                    dump_count = DBUtil.getRecordActualCount("AgentMETrackingDetails", "DCCONFIG_DUMP_COUNT", criteria1.and(buildNoCriteria));
                    // A dump key is added only when its count is positive, so a missing key means
                    // zero records for that dump kind in this version.
                    if (dump_count > 0) {                      
                        crashCount.put("configDump", dump_count);
                    }
                    //Agent TrayIcon Dump
                    dump_count = DBUtil.getRecordActualCount("AgentMETrackingDetails","DCAGENTTRAYICON_DUMP_COUNT", criteria2.and(buildNoCriteria));
                    if (dump_count > 0) {                        
                        crashCount.put("agenttrayiconDump", dump_count);
                    }
                    //MsgHandler Dump
                    dump_count = DBUtil.getRecordActualCount("AgentMETrackingDetails", "DCMSGHANDLER_DUMP_COUNT", criteria3.and(buildNoCriteria));
                    if (dump_count > 0) {                        
                        crashCount.put("msghandlerDump", dump_count);
                    }
                    // The OR of the three nonzero filters makes UniqAgentCount the number of
                    // distinct resources with at least one dump of any kind. It is not a per-kind
                    // figure.
                    count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(), criteria1.or(criteria2).or(criteria3));
                    crashCount.put("UniqAgentCount", count);  
                }
                buildwiseDetails.put(key_buildno.toString(), crashCount);
                crashCount=new JSONObject();
            } 
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseDumpDetails", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return buildwiseDetails;
    }
    
  
    /**
     * Returns one object holding both an optional "OneDayCount" total and per-version objects.
     * Each version object is keyed by OS_NAME, with UniqAgentCount and TotalFailures alongside.
     * Unlike the other sections, the five-version limit is applied by hand in the loop instead of
     * by a Range.
     */
    private JSONObject getBuildWiseGzipDecompDetails() {
        
        JSONObject commonDetails = new JSONObject();
        JSONObject buildwisedetails = new JSONObject();
        DataSet ds = null;
    	Connection conn = null;
    	try {
    		long currTime = System.currentTimeMillis();
    		// 1*24*60*60*1000 is 86,400,000, which fits in int before being widened to long.
    		// ADDED_TIME is compared against the current epoch milliseconds minus one day.
    		long day1 = 1 * 24 * 60 * 60 * 1000;
    		long last1Day = currTime - day1;
    		Criteria cri1=new Criteria(Column.getColumn("AgentMETrackingDetails","ADDED_TIME"),last1Day, QueryConstants.GREATER_EQUAL);
    		Criteria cri2 = new Criteria(Column.getColumn("AgentMETrackingDetails", "GZIP_DECOM_FAILURE_COUNT"), 0,QueryConstants.NOT_EQUAL);
            // Counts records from the last day that have a nonzero decompression failure count,
            // across all versions and OS names.
            int agent_count_for_lastday = DBUtil.getRecordActualCount("AgentMETrackingDetails",  "GZIP_DECOM_FAILURE_COUNT", cri1.and(cri2));
            // "OneDayCount" is added only when positive, and it sits at the same level as the
            // version keys in the returned object.
            if (agent_count_for_lastday > 0) {
            	commonDetails.put("OneDayCount", agent_count_for_lastday);
            }
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "GZIP_DECOM_FAILURE_COUNT").count());
    		sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "OS_NAME"));
    		Criteria criteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "GZIP_DECOM_FAILURE_COUNT"), 0, QueryConstants.NOT_EQUAL);
            sQuery.setCriteria(criteria);
            List list1 = new ArrayList();
    		Column groupByOSVersion = Column.getColumn("AgentMETrackingDetails", "OS_NAME");
            list1.add(groupByOSVersion);
            // Grouping by OS and version gives one row per (OS, version) pair, and the count
            // column gives that pair's number of failing rows.
            Column groupByBuildNo = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
            list1.add(groupByBuildNo);
            GroupByClause groupBy1 = new GroupByClause(list1);
            sQuery.setGroupByClause(groupBy1);
            // The sort is on version only, so all OS rows for one version arrive together. The
            // loop depends on this to detect where a version's rows end.
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object value_Count = null;
    		Object key_buildno = null;
    		Object os_type = null;
    		int i = 0;
    		String prev_av = null;
    		String count = null;
    		String sum = null;
    		
    		while (ds.next()) {
    			key_buildno = ds.getValue(1);
    			// A change of version means the previous version's rows are finished. Its object
    			// is stored, a new one is started, and i counts the finished versions.
    			if (prev_av != null && !(prev_av.equals(key_buildno.toString()))) {
        			commonDetails.put(prev_av, buildwisedetails);
        			buildwisedetails = new JSONObject();
        			i++;
        		}
                // Once five versions are finished the loop stops before reading the sixth
                // version's data. Example: with rows v3/winA, v3/winB, v2/winA, the third row
                // stores v3 and sets i to 1, and v2 is stored after the loop.
                if (i == 5) {
                	break;
                }
                else {
                	value_Count = ds.getValue(2);
                	os_type = ds.getValue(3);
                	if (key_buildno != null && value_Count != null && os_type != null) {
                		buildwisedetails.put(os_type.toString(), value_Count);
            			// UniqAgentCount and TotalFailures depend only on the version, so they are
            			// recomputed and overwritten with the same values for each OS row of that
            			// version.
            			count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(),  criteria);
            			buildwisedetails.put("UniqAgentCount", count);
            			sum = getSumValue("AgentMETrackingDetails", "GZIP_DECOM_FAILURE_COUNT", "AGENT_VERSION", key_buildno.toString());
            			buildwisedetails.put("TotalFailures", sum);
                	}
        			prev_av = key_buildno.toString();   
                }
    		}
    		// The last version is stored here because no later row triggers its flush. When i is
    		// 5, the object being built is empty and is not added.
    		if (i != 5 && prev_av != null) {
    			commonDetails.put(prev_av, buildwisedetails);
    		}
    		SyMLogger.debug(logger, sourceClass, "getBuildWiseGzipDecompDetails",
    				"GZip Decompression Failure properties " + commonDetails.toString());
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseGzipDecompDetails", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return commonDetails;
    }

    /**
     * Reports upgrade task results per version. The grouped query keeps only rows whose
     * AGENT_TASK_FAIL_COUNT is 1, so a version appears only if it has at least one such row.
     */
    private JSONObject getBuildWiseAgentUpgradeTaskDetails() {
        JSONObject buildwiseDetails = new JSONObject();
        JSONObject crashCount=new JSONObject();
        DataSet ds = null;
    	Connection conn = null;
    	try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
            sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION").count());
      	  	// Value 1 feeds "UniqAgentCountFailure" and value 2 feeds "UniqAgentCountSuccess".
      	  	// Rows with any other value are counted in neither.
      	  	Criteria criteria = new Criteria(Column.getColumn("AgentMETrackingDetails", "AGENT_TASK_FAIL_COUNT"), 1, QueryConstants.EQUAL);
      	 	Criteria criteria2 = new Criteria(Column.getColumn("AgentMETrackingDetails", "AGENT_TASK_FAIL_COUNT"), 2, QueryConstants.EQUAL);
    	  	sQuery.setCriteria(criteria);      	  	
      	  	List list = new ArrayList();
            Column groupByCol = Column.getColumn("AgentMETrackingDetails", "AGENT_VERSION");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sQuery.setGroupByClause(groupBy);
            sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
            Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
            conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			Object value_crashCount = null;
            Object key_buildno = null;
            String count = null;
            String countSuccess = null;
            
            while (ds.next()) {
                key_buildno = ds.getValue(1);
                value_crashCount = ds.getValue(2);
                // AgentCount is the number of rows with value 1 for this version. The two unique
                // counts are distinct RESOURCE_IDs under each value separately.
                if (key_buildno != null && value_crashCount != null) {
                	crashCount.put("AgentCount", value_crashCount);
                    count = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(),criteria);
                    crashCount.put("UniqAgentCountFailure", count);
                    countSuccess = getUniqueCount("AgentMETrackingDetails", "RESOURCE_ID", "AGENT_VERSION", key_buildno.toString(),criteria2);
                    crashCount.put("UniqAgentCountSuccess", countSuccess);
                }
                buildwiseDetails.put(key_buildno.toString(), crashCount);
                crashCount=new JSONObject();
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseAgentUpgradeTaskDetails", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return buildwiseDetails;
    }
    
    /**
     * Sums QFIX_FAILURE_COUNT over every row of each version, with no filter and with the
     * Range(1,5) bound, and stores the raw aggregate object as the value.
     */
    private JSONObject getBuildWiseQFixFaiureDetails(){
    	
    	JSONObject buildwiseDetails = new JSONObject();
		DataSet ds = null;
		Connection conn = null;
		try {
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails",
					"QFIX_FAILURE_COUNT").summation());
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			sQuery.setGroupByClause(groupBy);
			sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
			Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object value_failureCount = null;
    		Object key_buildno = null;
    		
    		while (ds.next()) {
    			key_buildno = ds.getValue(1);
    			value_failureCount = ds.getValue(2);
    			// org.json's put drops the key when given null, so a version whose sum comes back
    			// null has no entry in the result.
    			buildwiseDetails.put(key_buildno.toString(), value_failureCount);
    		}
    	}
    	catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseQFixFaiureDetails", "Exception", e);
    	}
    	finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
    	}
		return buildwiseDetails;
   	}
    
     /**
      * Same per-version summation as the QFix section, applied to TS_USAGE_COUNT.
      */
     private JSONObject getBuildWiseTSUsageDetails(){
     	
     	JSONObject buildwiseDetails = new JSONObject();
		DataSet ds = null;
		Connection conn = null;
		try {
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AgentMETrackingDetails"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails",
					"TS_USAGE_COUNT").summation());
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			sQuery.setGroupByClause(groupBy);
			sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
			Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object value_usageCount = null;
    		Object key_buildno = null;
    		
    		while (ds.next()) {
    			key_buildno = ds.getValue(1);
    			value_usageCount = ds.getValue(2);
    			buildwiseDetails.put(key_buildno.toString(), value_usageCount);
    		}
    	}
    	catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseTSUsageDetails", "Exception", e);
    	}
    	finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
    	}
		return buildwiseDetails;
   	}
    
    /**
     * Same per-version summation again, this time over SECURE_COMM_FAILURE_COUNT.
     */
    private JSONObject getBuildWiseSecureCommFailureDetails() {
		JSONObject buildwiseDetails = new JSONObject();
		DataSet ds = null;
		Connection conn = null;
		try {
			SelectQuery sQuery = new SelectQueryImpl(Table
					.getTable("AgentMETrackingDetails"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails", "AGENT_VERSION"));
			sQuery.addSelectColumn(new Column("AgentMETrackingDetails",
					"SECURE_COMM_FAILURE_COUNT").summation());
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("AgentMETrackingDetails","AGENT_VERSION");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			sQuery.setGroupByClause(groupBy);
			sQuery.addSortColumn(new SortColumn("AgentMETrackingDetails", "AGENT_VERSION", false));
			Range rangeLimit = new Range(1,5);
            sQuery.setRange(rangeLimit);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
			
			Object value_failureCount = null;
    		Object key_buildno = null;
    		while (ds.next()) {
    			key_buildno = ds.getValue(1);
    			value_failureCount = ds.getValue(2);
    			buildwiseDetails.put(key_buildno.toString(), value_failureCount);
    		}
    	}
    	catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getBuildWiseSecureCommFailureDetails", "Exception", e);
    	}
    	finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
    	}
		return buildwiseDetails;
   	}

    // Counts distinct values of countColumnName among rows matching whereColumnName = whereColumnValue (and criteria, if given)
    private String getUniqueCount(String tableName, String countColumnName, String whereColumnName, String whereColumnValue, Criteria criteria) {
        String countValue = null;
        DataSet ds = null;
        Connection conn = null;
        try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable(tableName));
            // Builds COUNT(DISTINCT countColumnName), so repeated rows from one resource count
            // once.
            sQuery.addSelectColumn(new Column(tableName, countColumnName).distinct().count());
            if (criteria != null) {
                // The caller's criteria is ANDed with the equality filter. Passing null counts
                // over every row with the given column value.
                sQuery.setCriteria(new Criteria(new Column(tableName, whereColumnName), whereColumnValue, QueryConstants.EQUAL).and(criteria));
            } else {
                sQuery.setCriteria(new Criteria(new Column(tableName, whereColumnName), whereColumnValue, QueryConstants.EQUAL));
            }
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
            // The aggregate yields at most one row, and the loop keeps its value. The result stays
            // null when no row comes back or the query fails, and the caller's JSONObject.put then
            // leaves the key out.
            while (ds.next()) {
                Object uniqueCount = ds.getValue(1);
                countValue = uniqueCount.toString();
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "GetUniqueCount", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return countValue;
    }

    // Sums countColumnName over rows matching whereColumnName = whereColumnValue
    private String getSumValue(String tableName, String countColumnName, String whereColumnName, String whereColumnValue) {
        String sumValue = null;
        DataSet ds = null;
        Connection conn = null;
        try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable(tableName));
            sQuery.addSelectColumn(new Column(tableName, countColumnName).summation());
            sQuery.setCriteria(new Criteria(new Column(tableName, whereColumnName), whereColumnValue, QueryConstants.EQUAL));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
            // As in getUniqueCount, the single aggregate row gives the result as a string. Null is
            // returned when no row is read or an exception is logged.
            while (ds.next()) {
                Object uniqueCount = ds.getValue(1);
                sumValue = uniqueCount.toString();
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "GetSumValue", "Exception", e);
        } finally {
        	try{
        		if(ds != null){
        			ds.close();
        		}
        		if(conn != null){
        			conn.close();
        		}
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return sumValue;
    }
    
    /**
     * Collects seven counts through getMETrackParamCount. Each value is a string: "0" when no
     * tracking parameters are found, otherwise the stored value. A failure is logged, and the
     * counts already added are kept.
     */
    private JSONObject getIntelvProStatistics() {
        JSONObject intelvProJSON = new JSONObject();
        try {
            intelvProJSON.put(VPRO_EXIST_TRUE, getMETrackParamCount("VPRO_EXIST_TRUE"));
            intelvProJSON.put(VPRO_EXIST_FALSE, getMETrackParamCount("VPRO_EXIST_FALSE"));
            intelvProJSON.put(STATE_NOT_SUPPORTED, getMETrackParamCount("STATE_NOT_SUPPORTED"));
            intelvProJSON.put(STATE_UNCONFIGURED, getMETrackParamCount("STATE_UNCONFIGURED"));
            intelvProJSON.put(STATE_CONFIGURED, getMETrackParamCount("STATE_CONFIGURED"));
            intelvProJSON.put(MANAGED_TRUE, getMETrackParamCount("MANAGED_TRUE"));
            intelvProJSON.put(MANAGED_FALSE, getMETrackParamCount("MANAGED_FALSE"));
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "getIntelvProStatistics", "Exception", ex); 
        }
        return intelvProJSON;
    }

     /**
      * Looks up one named parameter set through METrackerUtil.getMETrackParams. An empty set gives
      * "0". Otherwise the property under the same name is returned, which is null if that set
      * lacks the key, and the caller's put then omits it.
      */
     private String getMETrackParamCount(String paramValue) {
        String totalCountValue=String.valueOf(noValue);
        final Properties agentMachTypeProp = METrackerUtil.getMETrackParams(paramValue);
        if(!agentMachTypeProp.isEmpty()) {
            totalCountValue=agentMachTypeProp.getProperty(paramValue);
        }
        return totalCountValue;
    }
    
}
