/*
 * Collects counts of deployment-template settings from the database and returns them as a
 * Properties object. getTrackerProperties is the only public method. It resets the shared
 * properties field and then calls one private counter per setting. Each counter builds a
 * SelectQuery that selects COUNT(DISTINCT id), with its own joins and criteria, and passes it to
 * getRecordCount. getRecordCount runs the query on a RelationalAPI connection and reads back the
 * single number. A failing counter logs the error and yields 0, so one broken query leaves the
 * other keys intact. The wake-on-LAN and staging counts are packed into two JSON strings, each
 * stored under a single key.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;
import com.adventnet.sym.server.config.ConfigConstants;

public class MEDCTrackerDepSettingsImpl implements MEDCTracker {

	/**
	 * Reused across calls. When it already holds values, getTrackerProperties swaps in a fresh
	 * instance, so keys from an earlier run never carry over.
	 */
	private Properties depSettingsTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
    /**
     * Class label passed to every SyMLogger call in this class.
     */
    private String sourceClass = "MEDCTrackerDepSettingsImpl";
    
	
    
	@Override
	public Properties getTrackerProperties() {
		try{
			SyMLogger.info(logger, sourceClass, "getProperties", "Deploy Settings implementation starts...");
			
			// Replacing the object instead of clearing it leaves the Properties returned by the
			// previous call unchanged. An empty map, as on the first call, is reused as is.
			if(!depSettingsTrackerProperties.isEmpty()){
				depSettingsTrackerProperties = new Properties();
			}
			
			// All three window counts run the same query with a different filter. The argument
			// picks the branch in getDepWindowEnabledPolicyCount, and "WINDOW_START_TIME" reaches
			// the start/end-time branch because it matches neither of the other two names.
			depSettingsTrackerProperties.setProperty("Deployment_Window_Time_Count", 
					String.valueOf(getDepWindowEnabledPolicyCount("WINDOW_START_TIME")));
			depSettingsTrackerProperties.setProperty("Deployment_Window_Day_Count", 
					String.valueOf(getDepWindowEnabledPolicyCount("WINDOW_DAY_OF_WEEK")));
			depSettingsTrackerProperties.setProperty("DeploymentWinWeekCount", 
					String.valueOf(getDepWindowEnabledPolicyCount("WINDOW_WEEK_OF_MONTH")));
			depSettingsTrackerProperties.setProperty("Deployment_Progress_Count", 
					String.valueOf(getDepProgressEnabledPolicyCount()));
			depSettingsTrackerProperties.setProperty("Deployment_User_Skip_Count",
					String.valueOf(getUserSkipDepEnabledPolicyCount()));
			depSettingsTrackerProperties.setProperty("Deployment_Shutdown_Policy_Count",
					String.valueOf(getDepAfterShutdownPolicyCount()));
			
			// Properties values are plain strings, so the three wake-on-LAN counts go into one
			// JSON object. Each count is put as a string, not a number, e.g.
			// "wol_ena_sw_config_count":"2".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wol_ena_sw_config_count", String.valueOf(getWOLEnabledSWCollcCount()));
			jsonObject.put("Wol_Ena_Patch_Config_Count", String.valueOf(getWOLEnabledPatchConfigCount()));
			jsonObject.put("Wol_Ena_Apd_Task_Count", String.valueOf(getWOLEnabledApdCount()));
			
			String jsonString = jsonObject.toString();
			depSettingsTrackerProperties.setProperty("Wol_Ena_Dp_Count_Details", jsonString);
			
			// Same packing for the staging counts, stored under Staging_Details.
			JSONObject jObject = new JSONObject();
			jObject.put("Staging_Ena_SW_Config_Count", String.valueOf(getStagingEnabledSWCollcCount()));
			jObject.put("Staging_Ena_Patch_Config_Count", String.valueOf(getStagingEnabledPatchConfigCount()));
			jObject.put("Staging_Ena_Apd_Task_Count", String.valueOf(getStagingEnabledApdCount()));
			
			String jString = jObject.toString();
			depSettingsTrackerProperties.setProperty("Staging_Details", jString);
			
			// Logs the whole map, including both JSON strings, before returning it.
			SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + getDepSettingsTrackerProperties());
			
			SyMLogger.info(logger, sourceClass, "getProperties", "Dep Settings implementation ends...");
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getDeploymentTemplatesCount", "Exception : ", e);
		}
		// Returned on both success and failure paths, so after a failure part-way through, the map
		// may hold only some of the keys.
		return getDepSettingsTrackerProperties();
	}
	
	/**
	 * Counts distinct TEMPLATE_ID values in DeploymentTemplates with no filter, and returns 0 if
	 * the query fails.
	 */
	private int getDeploymentTemplatesCount()
	{
		int templateCount =0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			Column col = new Column("DeploymentTemplates","TEMPLATE_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			templateCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getDeploymentTemplatesCount", "Exception : ", e);
		}

		return templateCount;
		
	}
	
	/**
	 * Counts distinct TEMP_WINDOW_ID rows whose window differs from the full-range value for the
	 * chosen column. For WINDOW_WEEK_OF_MONTH that means not "1,2,3,4,5". For WINDOW_DAY_OF_WEEK
	 * it means not "1,2,3,4,5,6,7". For any other argument it means a start other than 00:00:00 or
	 * an end other than 23:59:59. Only one branch sets criteria, so each call applies exactly one
	 * filter. Returns 0 on error.
	 */
	private int getDepWindowEnabledPolicyCount(String columnName)
	{
		int windowCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("DepTemplateToExecWindow"));
			String windowStartTime = "00:00:00";
			String windowStopTime = "23:59:59";
			String widowDayWeek = "1,2,3,4,5,6,7";
			String windowWeekMonth = "1,2,3,4,5";
			Criteria weekCri = null;
			Criteria startTimeCri = null;
			Criteria endTimeCri = null;
			// The whole stored string is compared, so the same days in another order, e.g.
			// "2,1,3,4,5", differ from the literal and are counted.
			if(columnName.equals("WINDOW_WEEK_OF_MONTH"))
			{
			 weekCri = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_WEEK_OF_MONTH"), windowWeekMonth, QueryConstants.NOT_EQUAL);
			 query.setCriteria(weekCri);
			}
			else if(columnName.equals("WINDOW_DAY_OF_WEEK"))
			{
				weekCri = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_DAY_OF_WEEK"), widowDayWeek, QueryConstants.NOT_EQUAL);
			    query.setCriteria(weekCri);
			}
			else
			{
			 startTimeCri = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_START_TIME"), windowStartTime, QueryConstants.NOT_EQUAL);
			 endTimeCri = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_END_TIME"), windowStopTime, QueryConstants.NOT_EQUAL);
			 // OR counts a window if either bound is narrowed. For example, 08:00:00 to 23:59:59
			 // matches through the start-time test alone.
			 query.setCriteria(startTimeCri.or(endTimeCri));
			}
			// DISTINCT keeps each window ID to one count even if several rows share it.
			Column col = new Column("DepTemplateToExecWindow","TEMP_WINDOW_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			windowCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getDepWindowEnabledPolicyCount", "Exception : ", e);
		}

		return windowCount;
	}
	
	/**
	 * Both conditions must hold: SHOW_PROGRESS equals 1 and ENABLE_PRE_NOTIFY is true. A template
	 * that shows progress without pre-notification is not counted.
	 */
	private int getDepProgressEnabledPolicyCount() 
	{
		int policyCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			Criteria enableCri = new Criteria(Column.getColumn("DeploymentTemplates", "SHOW_PROGRESS"), new Integer(1), QueryConstants.EQUAL);
			Criteria enableNotifyCri = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_PRE_NOTIFY"), 
					Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(enableCri.and(enableNotifyCri));
			Column col = new Column("DeploymentTemplates","TEMPLATE_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			policyCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getDepProgressEnabledPolicyCount", "Exception : ", e);
		}

		return policyCount;
	}
	
	/**
	 * Like getDepProgressEnabledPolicyCount, but tests SKIP_DEPLOYMENT equal to 1, still requiring
	 * ENABLE_PRE_NOTIFY to be true.
	 */
	private int getUserSkipDepEnabledPolicyCount() 
	{
		int policyCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			Criteria skipEnableCri = new Criteria(Column.getColumn("DeploymentTemplates", "SKIP_DEPLOYMENT"), new Integer(1), QueryConstants.EQUAL);
			Criteria enableNotifyCri = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_PRE_NOTIFY"), 
					Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(skipEnableCri.and(enableNotifyCri));
			Column col = new Column("DeploymentTemplates","TEMPLATE_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			policyCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getUserSkipDepEnabledPolicyCount", "Exception : ", e);
		}

		return policyCount;
	}
	
	/**
	 * Counts templates whose REBOOT_OPTION is 2 or 4. Any other value, including null, fails both
	 * equality tests and is left out.
	 */
	private int getDepAfterShutdownPolicyCount(){
		
		int policyCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			Criteria forceShutdownCri = new Criteria(Column.getColumn("DeploymentTemplates", "REBOOT_OPTION"),new Integer(2), QueryConstants.EQUAL);
			Criteria forceShutdownSkipCri = new Criteria(Column.getColumn("DeploymentTemplates", "REBOOT_OPTION"),new Integer(4), QueryConstants.EQUAL);
			query.setCriteria(forceShutdownCri.or(forceShutdownSkipCri));
			Column col = new Column("DeploymentTemplates","TEMPLATE_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			policyCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getDepAfterShutdownPolicyCount", "Exception : ", e);
		}

		return policyCount;
		
	}
	
	/**
	 * Follows each APD task to its deployment template and to TaskDetails through inner joins, so
	 * a task missing either link drops out. It then counts distinct task IDs whose template has
	 * ENABLE_WOL true and whose TYPE is 9, 10 or 16.
	 */
	private int getWOLEnabledApdCount() 
	{
		int apdCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
			Join join1 = new Join("APDTasks", "APDTaskToDeployTemplate", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
			Join join2 = new Join("APDTaskToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, 
					new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);
			Join join3 = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, 
					new String[]{"TASK_ID"}, Join.INNER_JOIN);
			query.addJoin(join1);
			query.addJoin(join2);
			query.addJoin(join3);
			Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"), Boolean.TRUE, QueryConstants.EQUAL);
			Criteria deployCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[]{9,10,16}, QueryConstants.IN);
			query.setCriteria(wolCrit.and(deployCrit));
			// A task linked to several matching templates appears in several joined rows. Counting
			// distinct TASK_ID keeps it at one.
			Column col = new Column("APDTasks","TASK_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			apdCount=getRecordCount(query);
			
		}
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getWOLEnabledApdCount", "Exception : ", e);
		}

		return apdCount;
	}
	
	
	/**
	 * Counts distinct collections whose config data has CONFIG_ID 151 or 153 and whose linked
	 * template has ENABLE_WOL true. The four inner joins require each collection to have both a
	 * template link and config data.
	 */
	private int getWOLEnabledPatchConfigCount() 
	{
		int configCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			Join join1 = new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
					Join.INNER_JOIN);
			Join join2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
					Join.INNER_JOIN);
			Join join3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
					Join.INNER_JOIN);
			Join join4 = new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 
					Join.INNER_JOIN);
			query.addJoin(join1);
			query.addJoin(join2);
			query.addJoin(join3);
			query.addJoin(join4);
			Criteria patchCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer[]{151,153}, QueryConstants.IN);
			Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"), Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(patchCrit.and(wolCrit));
			// A collection with several matching config rows or templates appears in many joined
			// rows. Counting distinct COLLECTION_ID counts it once.
			Column col = new Column("Collection","COLLECTION_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			configCount=getRecordCount(query);
			
		}
		
		
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getWOLEnabledPatchConfigCount", "Exception : ", e);
		}

		return configCount;
	}
	
	
	
	/**
	 * Same join shape as getWOLEnabledPatchConfigCount, but matches the single CONFIG_ID
	 * ConfigConstants.WINDOWS_INSTALLER instead of the 151/153 pair.
	 */
	private int getWOLEnabledSWCollcCount() 
	{
		int configCount = 0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			Join join1 = new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
					Join.INNER_JOIN);
			Join join2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
					Join.INNER_JOIN);
			Join join3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
					Join.INNER_JOIN);
			Join join4 = new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 
					Join.INNER_JOIN);
			query.addJoin(join1);
			query.addJoin(join2);
			query.addJoin(join3);
			query.addJoin(join4);
			Criteria patchCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), ConfigConstants.WINDOWS_INSTALLER, QueryConstants.EQUAL);
			Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"), Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(patchCrit.and(wolCrit));
			Column col = new Column("Collection","COLLECTION_ID");
			col = col.distinct();
			col = col.count();
			query.addSelectColumn(col);
			configCount=getRecordCount(query);
			
		}
		
		
		catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getWOLEnabledSWCollcCount", "Exception : ", e);
		}

		return configCount;
	}
	
	
	
	/**
	 * Runs a query that selects one aggregate column and returns its value as an int. The loop
	 * keeps the last non-null value of column 1, so a COUNT query returning one row yields that
	 * count. With no rows or a null value the result stays 0. Query-construction and SQL errors
	 * are printed and rethrown, and the calling counter's catch logs them and returns 0.
	 */
	private int getRecordCount(SelectQuery selectQuery) throws Exception{
		int recordCount=0;
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try {
			conn = relapi.getConnection();
			// The query runs on the connection taken just above. The finally block below closes
			// that connection on every path.
			DataSet ds = relapi.executeQuery(selectQuery, conn);
			
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount= (Integer) value;
				}
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Close failures are only printed, so they never replace the returned count or an
			// exception already being thrown.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return recordCount;
	}
	
	
	/**
	 * Returns the field itself, not a copy.
	 */
	private Properties getDepSettingsTrackerProperties()
	{
		return depSettingsTrackerProperties;
	}
	
	
	
/**
 * Mirrors getWOLEnabledSWCollcCount but filters on ENABLE_STAGING. Despite its name, wolCrit here
 * tests the staging flag, not wake-on-LAN.
 */
private int getStagingEnabledSWCollcCount()
{
	int configCount = 0;
	try{
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		Join join1 = new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
				Join.INNER_JOIN);
		Join join2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
				Join.INNER_JOIN);
		Join join3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
				Join.INNER_JOIN);
		Join join4 = new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 
				Join.INNER_JOIN);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addJoin(join3);
		query.addJoin(join4);
		Criteria patchCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), ConfigConstants.WINDOWS_INSTALLER, QueryConstants.EQUAL);
		Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_STAGING"), Boolean.TRUE, QueryConstants.EQUAL);
		query.setCriteria(patchCrit.and(wolCrit));
		Column col = new Column("Collection","COLLECTION_ID");
		col = col.distinct();
		col = col.count();
		query.addSelectColumn(col);
		configCount=getRecordCount(query);
		
	}
	catch(Exception e){
		SyMLogger.error(logger, sourceClass, "getStagingEnabledSWCollcCount ", "Exception : ", e);
	}
	return configCount;
}
	

/**
 * Mirrors getWOLEnabledPatchConfigCount, with CONFIG_ID 151 or 153, but requires ENABLE_STAGING
 * true instead of ENABLE_WOL.
 */
private int getStagingEnabledPatchConfigCount()
{
	int configCount = 0;
	try{
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		Join join1 = new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
				Join.INNER_JOIN);
		Join join2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
				Join.INNER_JOIN);
		Join join3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
				Join.INNER_JOIN);
		Join join4 = new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 
				Join.INNER_JOIN);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addJoin(join3);
		query.addJoin(join4);
		Criteria patchCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer[]{151,153}, QueryConstants.IN);
		Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_STAGING"), Boolean.TRUE, QueryConstants.EQUAL);
		query.setCriteria(patchCrit.and(wolCrit));
		Column col = new Column("Collection","COLLECTION_ID");
		col = col.distinct();
		col = col.count();
		query.addSelectColumn(col);
		configCount=getRecordCount(query);
		
	}
	
	catch(Exception e){
		SyMLogger.error(logger, sourceClass, "getStagingEnabledPatchConfigCount ", "Exception : ", e);
	}
	return configCount;
	
}
	
	

/**
 * Mirrors getWOLEnabledApdCount with ENABLE_STAGING in place of ENABLE_WOL. The same task types 9,
 * 10 and 16 and the same joins apply.
 */
private int getStagingEnabledApdCount()
{
	int apdCount = 0;
	try{
		SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
		Join join1 = new Join("APDTasks", "APDTaskToDeployTemplate", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
		Join join2 = new Join("APDTaskToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, 
				new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);
		Join join3 = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, 
				new String[]{"TASK_ID"}, Join.INNER_JOIN);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addJoin(join3);
		Criteria wolCrit = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_STAGING"), Boolean.TRUE, QueryConstants.EQUAL);
		Criteria deployCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[]{9,10,16}, QueryConstants.IN);
		query.setCriteria(wolCrit.and(deployCrit));
		Column col = new Column("APDTasks","TASK_ID");
		col = col.distinct();
		col = col.count();
		query.addSelectColumn(col);
		apdCount=getRecordCount(query);
		
	}
	catch(Exception e){
		SyMLogger.error(logger, sourceClass, "getStagingEnabledApdCount ", "Exception : ", e);
	}
	return apdCount;
	
}
	
}
