/*
 * Collects configuration usage figures from the database and returns them as a Properties object
 * whose values are JSON strings. getTrackerProperties resets the shared configTrackerProperties,
 * seeds eight platform keys with empty JSON objects, then calls a fixed list of add methods that
 * each build SelectQuery objects for one group of figures. Most pass their query to one of three
 * helpers: updateProperty and updateMaxConfigCountProperty merge one sub-key into an already
 * seeded JSON value, while updateConfigProperty writes a whole new object mapping the first result
 * column to the second. Most add methods catch and log their own failures, so one failed query
 * leaves the other figures in place.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.config.ConfigConstants;

public class MEDCTrackerConfigImpl implements MEDCTracker {

	/**
	 * Shared result being built: every add method and helper reads or writes it, so concurrent
	 * calls on one instance would interleave their writes. getTrackerProperties swaps in a fresh
	 * object when this one already holds data, which leaves a Properties returned by an earlier
	 * call unchanged.
	 */
	private Properties configTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "MEDCTrackerConfigImpl";
	/**
	 * CONFIG_ID values that many of the counts leave out through NOT_IN criteria; the boxed
	 * Integers reach each query as the Object array returned by toArray.
	 */
	private static final ArrayList OTHER_COLLN_LIST = new ArrayList();
	static {
		// Entries are autoboxed Integer values; adding or removing one changes every query that
		// uses the list, including the per-config maps and the technician count.
		OTHER_COLLN_LIST.add(124);
		OTHER_COLLN_LIST.add(151);
		OTHER_COLLN_LIST.add(153);
		OTHER_COLLN_LIST.add(451);
		OTHER_COLLN_LIST.add(401);
		OTHER_COLLN_LIST.add(162);
		OTHER_COLLN_LIST.add(403);

		OTHER_COLLN_LIST.add(800);
		OTHER_COLLN_LIST.add(802);
		OTHER_COLLN_LIST.add(803);
	}

	/**
	 * Rebuilds and returns the full set of figures on each call. A key whose add method fails
	 * keeps its seeded empty JSON object, lacks that sub-key, or is missing entirely if it is not
	 * one of the seeded keys.
	 */
	@Override
	public Properties getTrackerProperties() {
		SyMLogger.info(logger, sourceClass, "getProperties", "Configuation implementation starts...");
		// On the first call the field is still empty and is reused as is; on later calls a new
		// instance replaces it, so no key from the last run survives and the object handed out
		// last time is not modified.
		if(!configTrackerProperties.isEmpty()){
			configTrackerProperties = new Properties();
		}
		// Seeding is required: updateProperty and updateMaxConfigCountProperty remove and reparse
		// these values, so every *_Config_Details key must already hold a JSON object. The User
		// and Comp keys are seeded too, so they read as {} if their own query fails. Linux gets no
		// user keys because no user figure is gathered for Linux.
		configTrackerProperties.setProperty("Win_Config_Details", new JSONObject().toString());
		configTrackerProperties.setProperty("Win_User_Config", new JSONObject().toString());
		configTrackerProperties.setProperty("Win_Comp_Config", new JSONObject().toString());
		configTrackerProperties.setProperty("Mac_Config_Details", new JSONObject().toString());
		configTrackerProperties.setProperty("Mac_User_Config", new JSONObject().toString());
		configTrackerProperties.setProperty("Mac_Comp_Config", new JSONObject().toString());
		configTrackerProperties.setProperty("Linux_Config_Details", new JSONObject().toString());
		configTrackerProperties.setProperty("Linux_Comp_Config", new JSONObject().toString());
		
		// The add calls write separate top-level keys or separate sub-keys of the *_Config_Details
		// objects, so their order among themselves does not change the output; they only need to
		// come after the seeding above.
		addUserCollnCount();
		addCompCollnCount();
		addCompConfigCount();
		addUserConfigCount();
		addUserConfigAACount();
		addCompConfigAACount();
		addMaxConfigCountInUserColln();
		addMaxConfigCountInCompColln();
		addCollnCountFromTemplate();
		addClonedConfigCount();
		addTechnicianCountFromConfig();
		addDeployImmediatelyCount();
		addIPPrinterConfigTypeCount();
		addBrowserConfigBrowserCount();
		// These five replace the seeded Win, Mac and Linux User/Comp keys with whole new maps
		// through updateConfigProperty rather than merging into them.
		addWindowsUserConfigurations();
		addWindowsCompConfigurations();
		addMacCompConfigurations();
		addMacUserConfigurations();
		addLinuxCompConfigurations();
		addConfigAlertCount();
		addScriptRepoDetails();
		addGenericDetails();
		addSecPoliciesCount();
		addUserDefTemplateCount();
		SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + configTrackerProperties);
		SyMLogger.info(logger, sourceClass, "getProperties", "Configuation implementation ends...");
		return configTrackerProperties;
	}

	/**
	 * Builds UserDefConfigTemplates from two database counts and two stored tracking counters.
	 * Templates count when DCTemplate.TEMPLATE_SOURCE is 1; the published figure keeps only those
	 * with a row in SDPMappedDCTemplate through the inner join. All four values are put on one
	 * object and written together at the end, so any exception before that point drops the whole
	 * key.
	 */
	private void addUserDefTemplateCount() {
		JSONObject mainObj = new JSONObject();
		try {
			Criteria userDefCriteria = new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_SOURCE"), 1, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("SDPMappedDCTemplate"));
			query.addJoin(new Join("SDPMappedDCTemplate", "DCTemplate", new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN));
			query.setCriteria(userDefCriteria);
			SelectQuery query1 = new SelectQueryImpl(Table.getTable("CollectionExtn"));
			query1.addJoin(new Join("CollectionExtn", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query1.addJoin(new Join("CollectionTemplate", "DCTemplate", new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN));
			query1.setCriteria(userDefCriteria);
			// Counts matching DCTemplate rows directly, with no join, so unpublished templates are
			// included here.
			int userDefTemplateCount = DBUtil.getRecordCount("DCTemplate", "TEMPLATE_ID", userDefCriteria);
			int userDefTemplatePublishedCount = DBUtil.getRecordCount(query, "SDPMappedDCTemplate", "TEMPLATE_ID");
			mainObj.put("User_Def_Template_Count", userDefTemplateCount);
			mainObj.put("User_Def_Published_Template_Count", userDefTemplatePublishedCount);
			Properties userDefConfigTemplateCount = METrackerUtil.getMETrackParams("UD_ConfigTemplate_Count");
			int configFromuserDefTemplateCount = 0;
			// An empty result from getMETrackParams counts as 0, but a non-empty result whose
			// value is missing or not numeric makes parseInt throw, and the key is then skipped.
			if (!userDefConfigTemplateCount.isEmpty()) {
				configFromuserDefTemplateCount = Integer.parseInt(userDefConfigTemplateCount.getProperty("UD_ConfigTemplate_Count"));
			}
			mainObj.put("Config_Count_By_UserDef_Template", configFromuserDefTemplateCount);
			// Same pattern for the SDP counter; both counters are read before the property is
			// written, so a parse failure in either one discards all four values.
			Properties sdpConfigTemplateCount = METrackerUtil.getMETrackParams("SDP_ConfigTemplate_Count");
			int sdpTempCount = 0;
			if (!sdpConfigTemplateCount.isEmpty()) {
				sdpTempCount = Integer.parseInt(sdpConfigTemplateCount.getProperty("SDP_ConfigTemplate_Count"));	
			}
			mainObj.put("Sdp_Config_Count_By_UserDef_Template", sdpTempCount);
			configTrackerProperties.setProperty("UserDefConfigTemplates", mainObj.toString());
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addGenericDetails", "Exception : ", e);
		}
	}

	/**
	 * Fills two keys. Script_Repo_Details maps each ScriptRepo.OS_PLATFORM value to its number of
	 * distinct scripts through updateConfigProperty. Script_Details counts template links per
	 * ScriptTemplate.OS_PLATFORM and is read directly here because the platform values are renamed
	 * to Win_Temp, Mac_Temp or Linux_Temp instead of being used as keys.
	 */
	private void addScriptRepoDetails() {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptRepo"));
			Column osPlatform = new Column("ScriptRepo", "OS_PLATFORM");
			// distinct() before count() makes each SCRIPT_ID count once within its platform group.
			Column scriptCount = new Column("ScriptRepo", "SCRIPT_ID").distinct().count();
			query.addGroupByColumn(new Column("ScriptRepo", "OS_PLATFORM"));
			query.addSelectColumn(osPlatform);
			query.addSelectColumn(scriptCount);
			// The first figure is written before the second query runs, so it stays in place even
			// if the second one fails.
			updateConfigProperty(query, "Script_Repo_Details");
			// Reuses the variable for a new query; the inner joins keep only links whose script
			// and template rows both exist, and each link row adds one to its template platform's
			// count.
			query = new SelectQueryImpl(Table.getTable("ScriptRepoToTemplateRel"));
			query.addJoin(new Join("ScriptRepoToTemplateRel", "ScriptRepo", new String[] { "SCRIPT_ID" }, new String[] { "SCRIPT_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("ScriptRepoToTemplateRel", "ScriptTemplate", new String[] { "SCRIPT_TEMPLATE_ID" }, new String[] { "SCRIPT_TEMPLATE_ID" }, Join.INNER_JOIN));
			query.addGroupByColumn(new Column("ScriptTemplate", "OS_PLATFORM"));
			query.addSelectColumn(new Column("ScriptTemplate", "OS_PLATFORM"));
			query.addSelectColumn(new Column("ScriptTemplate", "SCRIPT_TEMPLATE_ID").count());
			JSONObject mainObj = new JSONObject();
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while (ds.next()) {
				Integer osplatform = (Integer) ds.getValue(1);
				Integer scriptcount = (Integer) ds.getValue(2);
				// Rows with a null platform or count are skipped rather than stored.
				if (osplatform != null && scriptcount != null) {
					// Any platform other than 1 or 2 lands in Linux_Temp, and with several such
					// values each later row overwrites the earlier one. Example: rows (1, 4), (2,
					// 1), (3, 2) give Win_Temp 4, Mac_Temp 1 and Linux_Temp 2.
					if (osplatform == 1) {
						mainObj.put("Win_Temp", scriptcount);
					} else if (osplatform == 2) {
						mainObj.put("Mac_Temp", scriptcount);
					} else {
						mainObj.put("Linux_Temp", scriptcount);
					}
				}
			}
			configTrackerProperties.setProperty("Script_Details", mainObj.toString());
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addScriptCount", "Exception : ", e);
		} finally {
			// Cleanup runs whether or not the queries succeeded; a failure while closing is only
			// logged.
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
			}
		}
	}

	/**
	 * Writes Config_Details with five values, each stored as a string. Trash_Count counts
	 * collections whose COLLECTION_STATE is 3. The two day limits take the largest value in
	 * ConfigurationSettings and fall back to "0" when no maximum comes back.
	 */
	private void addGenericDetails() {
		try {
			JSONObject mainObj = new JSONObject();
			String trashCount = String.valueOf(DBUtil.getRecordCount("Collection", "COLLECTION_ID", new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 3, QueryConstants.EQUAL)));
			Object maxIdleDaysObj = DBUtil.getMaxOfValue("ConfigurationSettings", "MAX_IDLE_DAYS", null);
			Object maxTrashCleanupDaysObj = DBUtil.getMaxOfValue("ConfigurationSettings", "TRASH_CLEANUP_DAYS", null);
			String maxIdleDays = "0";
			String trashCleanupDays = "0";
			if (maxIdleDaysObj != null) {
				maxIdleDays = maxIdleDaysObj.toString();
			}
			if (maxTrashCleanupDaysObj != null) {
				trashCleanupDays = maxTrashCleanupDaysObj.toString();
			}
			// Rows whose START_TIME or END_TIME equals -1 are left out of the matching count; the
			// two counts run independently, so a row with both times different from -1 appears in
			// both.
			String startTimeConfiguredCount = String.valueOf(DBUtil.getRecordCount("CollnActivePeriod", "COLLECTION_ID", new Criteria(Column.getColumn("CollnActivePeriod", "START_TIME"),-1L,QueryConstants.NOT_EQUAL)));
			String endTimeConfiguredCount = String.valueOf(DBUtil.getRecordCount("CollnActivePeriod", "COLLECTION_ID", new Criteria(Column.getColumn("CollnActivePeriod", "END_TIME"),-1L,QueryConstants.NOT_EQUAL)));
			mainObj.put("Install_After_Configured_Count", startTimeConfiguredCount);
			mainObj.put("Expiry_Configured_Count", endTimeConfiguredCount);
			mainObj.put("Max_Config_Idle_Days", maxIdleDays);
			mainObj.put("Trash_Count", trashCount);
			mainObj.put("Max_Trash_Cleanup_Days", trashCleanupDays);
			configTrackerProperties.setProperty("Config_Details", mainObj.toString());
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addGenericDetails", "Exception : ", e);
		}
	}

	/**
	 * Fills five alert keys from queries built by METrackerUtil. In each pair of arguments, a
	 * first value of 1 goes with a Comp key and 2 with a User key; a second value of 1, 2 or 3
	 * goes with a Win, Mac or Linux key. updateConfigProperty logs its own failures, so only an
	 * exception while building a query stops the remaining keys.
	 */
	private void addConfigAlertCount() {
		try {
			SelectQuery query = METrackerUtil.getConfigAlertCount(1, 1);
			updateConfigProperty(query, "Win_Comp_Config_Alert");
			query = METrackerUtil.getConfigAlertCount(2, 1);
			updateConfigProperty(query, "Win_User_Config_Alert");
			query = METrackerUtil.getConfigAlertCount(1, 2);
			updateConfigProperty(query, "Mac_Comp_Config_Alert");
			query = METrackerUtil.getConfigAlertCount(2, 2);
			updateConfigProperty(query, "Mac_User_Config_Alert");
			query = METrackerUtil.getConfigAlertCount(1, 3);
			updateConfigProperty(query, "Linux_Comp_Config_Alert");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addConfigAlertCount", "Exception : ", e);
		}
	}

	/**
	 * Writes Security_Policies_Details as a map from ConfigData.CONFIG_TYPE to a count of distinct
	 * registry keys, for security policy configurations in collections that have no template.
	 */
	private void addSecPoliciesCount() {
		try {
			Criteria criteria = null;
			Criteria configIDCriteria = null;
			Criteria templateConfigCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("ConfigData", "RegistryConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			// Only rows whose CONFIG_ID is the security policy id from ConfigConstants are
			// counted.
			configIDCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), new Integer(ConfigConstants.SECURITY_POLICIES), QueryConstants.EQUAL);
			// With the left join to CollectionTemplate above, matching its COLLECTION_ID against
			// null keeps only collections that have no CollectionTemplate row; the same pairing is
			// used by most methods below.
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = configIDCriteria.and(templateConfigCriteria);
			Column configType = new Column("ConfigData", "CONFIG_TYPE");
			// Distinct count, so a registry key shared by several ConfigData rows of one type
			// counts once in that type.
			Column countColumn = new Column("RegistryConfig", "CONFIG_KEY_ID").distinct().count();
			query.addGroupByColumn(configType);
			query.addSelectColumn(configType);
			query.addSelectColumn(countColumn);
			query.setCriteria(criteria);
			updateConfigProperty(query, "Security_Policies_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addSecPoliciesCount", "Exception : ", e);
		}
	}

	/**
	 * Counts collections with COLLECTION_TYPE 2 that are config collections, have IS_SINGLE_CONFIG
	 * false and have no template, once for Windows and once for Mac, into UColl_Count.
	 */
	private void addUserCollnCount() {
		try {
			Criteria collnTypecriteria = null;
			Criteria toolCollncriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria templateCollncriteria = null;
			Criteria platformCriteria = null;
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			// A plain count suffices because the only join is the left join to CollectionTemplate,
			// and rows that pass the null filter matched no template row, so each collection
			// appears once.
			Column userCollnCount = new Column("Collection", "COLLECTION_ID").count();
			query.addSelectColumn(userCollnCount);
			collnTypecriteria = new Criteria(new Column("Collection", "COLLECTION_TYPE"), new Integer(2), QueryConstants.EQUAL);
			toolCollncriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.FALSE, QueryConstants.EQUAL);
			templateCollncriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = collnTypecriteria.and(toolCollncriteria).and(singleConfigcriteria).and(templateCollncriteria);
			// The same query object runs once per platform; each setCriteria call swaps in the
			// base criteria plus the next platform before the run.
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			// The result lands as Win_Config_Details.UColl_Count, stored as a string such as "5".
			updateProperty(query, "UColl_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "UColl_Count", "Mac_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addUserCollnCount", "Exception : ", e);
		}
	}

	/**
	 * Counterpart of addUserCollnCount for COLLECTION_TYPE 1, run for Windows, Mac and Linux into
	 * CColl_Count.
	 */
	private void addCompCollnCount() {
		try {
			Criteria collnTypecriteria = null;
			Criteria toolCollncriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria templateCollncriteria = null;
			Criteria platformCriteria = null;
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column compCollnCount = new Column("Collection", "COLLECTION_ID").count();
			query.addSelectColumn(compCollnCount);
			collnTypecriteria = new Criteria(new Column("Collection", "COLLECTION_TYPE"), new Integer(1), QueryConstants.EQUAL);
			toolCollncriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.FALSE, QueryConstants.EQUAL);
			templateCollncriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = collnTypecriteria.and(toolCollncriteria).and(singleConfigcriteria).and(templateCollncriteria);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CColl_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CColl_Count", "Mac_Config_Details");
			// Linux is counted here but not in the COLLECTION_TYPE 2 count, matching the Linux
			// keys seeded in getTrackerProperties.
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CColl_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompCollnCount", "Exception : ", e);
		}
	}

	/**
	 * Counts collections with IS_SINGLE_CONFIG true, the opposite flag from the collection counts,
	 * which take only IS_SINGLE_CONFIG false. A collection qualifies through a ConfigData row with
	 * CONFIG_TYPE 2 and a CONFIG_ID outside OTHER_COLLN_LIST, and must be a config collection
	 * without a template.
	 */
	private void addUserConfigCount() {
		try {
			Criteria criteria = null;
			Criteria configTypeCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			// distinct() is needed because the inner joins give one row per linked ConfigData
			// entry, so a collection with several qualifying rows would otherwise count more than
			// once.
			Column column = new Column("Collection", "COLLECTION_ID").distinct().count();
			query.addSelectColumn(column);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(2), QueryConstants.EQUAL);
			// A collection whose only linked configs are in OTHER_COLLN_LIST drops out of this
			// count.
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.TRUE, QueryConstants.EQUAL);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(otherConfigCriteria).and(toolsConfigCriteria).and(templateConfigCriteria).and(singleConfigcriteria);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "UConf_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "UConf_Count", "Mac_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addUserConfigCount", "Exception : ", e);
		}
	}

	/**
	 * Same as addUserConfigCount with CONFIG_TYPE 1, and it also runs for Linux, writing
	 * CConf_Count.
	 */
	private void addCompConfigCount() {
		try {
			Criteria criteria = null;
			Criteria configTypeCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("Collection", "COLLECTION_ID").distinct().count();
			query.addSelectColumn(column);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(1), QueryConstants.EQUAL);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.TRUE, QueryConstants.EQUAL);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(otherConfigCriteria).and(toolsConfigCriteria).and(templateConfigCriteria).and(singleConfigcriteria);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompConfigCount", "Exception : ", e);
		}
	}

	/**
	 * Narrows addUserConfigCount by also requiring Collection.APPLY_TYPE 2; with the same data its
	 * UConf_AA_Count can never exceed UConf_Count, since every other filter is identical.
	 */
	private void addUserConfigAACount() {
		try {
			Criteria criteria = null;
			Criteria configTypeCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria applyAlwaysCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("Collection", "COLLECTION_ID").distinct().count();
			query.addSelectColumn(column);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(2), QueryConstants.EQUAL);
			// APPLY_TYPE is read from Collection while CONFIG_TYPE is read from ConfigData; both
			// conditions must hold on the same joined row.
			applyAlwaysCriteria = new Criteria(new Column("Collection", "APPLY_TYPE"), new Integer(2), QueryConstants.EQUAL);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.TRUE, QueryConstants.EQUAL);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(applyAlwaysCriteria).and(otherConfigCriteria).and(toolsConfigCriteria).and(templateConfigCriteria).and(singleConfigcriteria);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "UConf_AA_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "UConf_AA_Count", "Mac_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addUserConfigAACount", "Exception : ", e);
		}
	}

	/**
	 * Computer-side counterpart of addUserConfigAACount: CONFIG_TYPE 1 with APPLY_TYPE 2, run for
	 * all three platforms into CConf_AA_Count.
	 */
	private void addCompConfigAACount() {
		try {
			Criteria criteria = null;
			Criteria configTypeCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria applyAlwaysCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("Collection", "COLLECTION_ID").distinct().count();
			query.addSelectColumn(column);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(1), QueryConstants.EQUAL);
			applyAlwaysCriteria = new Criteria(new Column("Collection", "APPLY_TYPE"), new Integer(2), QueryConstants.EQUAL);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.TRUE, QueryConstants.EQUAL);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(applyAlwaysCriteria).and(otherConfigCriteria).and(toolsConfigCriteria).and(templateConfigCriteria).and(singleConfigcriteria);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_AA_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_AA_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "CConf_AA_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompConfigAACount", "Exception : ", e);
		}
	}

	/**
	 * Finds the largest number of CfgDataToCollection rows held by any one qualifying collection.
	 * The query yields one (COLLECTION_ID, count) row per collection and
	 * updateMaxConfigCountProperty keeps the highest count. Rows with an excluded CONFIG_ID are
	 * filtered out before grouping, so they do not add to a collection's count.
	 */
	private void addMaxConfigCountInUserColln() {
		try {
			Criteria criteria = null;
			Criteria templateConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column collnColumn = new Column("CfgDataToCollection", "COLLECTION_ID");
			Column countColumn = new Column("CfgDataToCollection", "CONFIG_DATA_ID").count();
			query.addSelectColumn(collnColumn);
			query.addSelectColumn(countColumn);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.FALSE, QueryConstants.EQUAL);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			// Here the value 2 applies to Collection.COLLECTION_TYPE, not to
			// ConfigData.CONFIG_TYPE as in the single-config counts.
			configTypeCriteria = new Criteria(new Column("Collection", "COLLECTION_TYPE"), new Integer(2), QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(templateConfigCriteria).and(singleConfigcriteria).and(toolsConfigCriteria).and(otherConfigCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
			list.add(groupByCol);
			// Grouping by COLLECTION_ID gives one count per collection. Example: three collections
			// with 3, 7 and 2 qualifying rows give rows with counts 3, 7 and 2, and the stored
			// value is "7".
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			// The grouping stays on the query across runs; only the filter changes, adding each
			// platform in turn.
			query.setCriteria(criteria.and(platformCriteria));
			updateMaxConfigCountProperty(query, "UColl_Max_Conf_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateMaxConfigCountProperty(query, "UColl_Max_Conf_Count", "Mac_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addMaxConfigCountInUserColln", "Exception : ", e);
		}
	}

	/**
	 * Same as addMaxConfigCountInUserColln for COLLECTION_TYPE 1, run for Windows, Mac and Linux
	 * into CColl_Max_Conf_Count.
	 */
	private void addMaxConfigCountInCompColln() {
		try {
			Criteria criteria = null;
			Criteria templateConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria singleConfigcriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria otherConfigCriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column collnColumn = new Column("CfgDataToCollection", "COLLECTION_ID");
			Column countColumn = new Column("CfgDataToCollection", "CONFIG_DATA_ID").count();
			query.addSelectColumn(collnColumn);
			query.addSelectColumn(countColumn);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			singleConfigcriteria = new Criteria(new Column("Collection", "IS_SINGLE_CONFIG"), Boolean.FALSE, QueryConstants.EQUAL);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			configTypeCriteria = new Criteria(new Column("Collection", "COLLECTION_TYPE"), new Integer(1), QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(templateConfigCriteria).and(singleConfigcriteria).and(toolsConfigCriteria).and(otherConfigCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateMaxConfigCountProperty(query, "CColl_Max_Conf_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateMaxConfigCountProperty(query, "CColl_Max_Conf_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateMaxConfigCountProperty(query, "CColl_Max_Conf_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addMaxConfigCountInCompColln", "Exception : ", e);
		}
	}

	/**
	 * Counts CollectionExtn rows whose TEMPLATE_TYPE is not 0, per platform, into
	 * Conf_From_Templates_Count. Although Collection is left joined, a missing Collection row
	 * leaves PLATFORM_ID null, which the platform equality cannot match, so such extension rows
	 * are not counted.
	 */
	private void addCollnCountFromTemplate() {
		try {
			Criteria platformCriteria = null;
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionExtn"));
			query.addJoin(new Join("CollectionExtn", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("CollectionExtn", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			criteria = new Criteria(new Column("CollectionExtn", "TEMPLATE_TYPE"), 0, QueryConstants.NOT_EQUAL);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Conf_From_Templates_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Conf_From_Templates_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Conf_From_Templates_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCollnCountFromTemplate", "Exception : ", e);
		}
	}

	/**
	 * Same shape as addCollnCountFromTemplate, but counts CollectionExtn rows whose
	 * CLONED_CONFIG_TYPE is not 0 into Cloned_Conf_Count.
	 */
	private void addClonedConfigCount() {
		try {
			Criteria criteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionExtn"));
			query.addJoin(new Join("CollectionExtn", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("CollectionExtn", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			criteria = new Criteria(new Column("CollectionExtn", "CLONED_CONFIG_TYPE"), 0, QueryConstants.NOT_EQUAL);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Cloned_Conf_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Cloned_Conf_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "Cloned_Conf_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addClonedConfigCount", "Exception : ", e);
		}
	}

	private void addDeployImmediatelyCount() {
		try {
			Criteria criteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionExtn"));
			query.addJoin(new Join("CollectionExtn", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("CollectionExtn", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			// The comparison is greater-or-equal: a collection with exactly 200 immediate-deploy
			// targets is counted, one with 199 is not.
			criteria = new Criteria(new Column("CollectionExtn", "DEPLOY_IMMEDIATE_TARGET_COUNT"), new Integer(200), QueryConstants.GREATER_EQUAL);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "DI_Target_GT200_Count", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "DI_Target_GT200_Count", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(criteria.and(platformCriteria));
			updateProperty(query, "DI_Target_GT200_Count", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addDeployImmediatelyCount", "Exception : ", e);
		}
	}

	/**
	 * Counts distinct DC_USER_ID values mapped to collections of each platform that hold at least
	 * one ConfigData row outside OTHER_COLLN_LIST. Unlike the collection counts, it applies no
	 * template, config-collection, single-config or type filter.
	 */
	private void addTechnicianCountFromConfig() {
		try {
			Criteria otherConfigCriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("DCUsersCollectionMapping"));
			query.addJoin(new Join("DCUsersCollectionMapping", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("DCUsersCollectionMapping", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			// distinct() makes a user mapped to several such collections, or to one collection
			// with several configs, count once per platform; the same user can still count for
			// both Windows and Mac.
			Column column = new Column("DCUsersCollectionMapping", "DC_USER_ID").distinct().count();
			query.addSelectColumn(column);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			query.setCriteria(otherConfigCriteria.and(platformCriteria));
			updateProperty(query, "Tech_Count_By_Conf", "Win_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			query.setCriteria(otherConfigCriteria.and(platformCriteria));
			updateProperty(query, "Tech_Count_By_Conf", "Mac_Config_Details");
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			query.setCriteria(otherConfigCriteria.and(platformCriteria));
			updateProperty(query, "Tech_Count_By_Conf", "Linux_Config_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addTechnicianCountFromConfig", "Exception : ", e);
		}
	}

	/**
	 * Builds Win_User_Config as a map from CONFIG_ID to the number of ConfigData rows with that
	 * id, for CONFIG_TYPE 2 configs in Windows config collections without a template, leaving out
	 * OTHER_COLLN_LIST ids. Single- and multi-config collections both count, since
	 * IS_SINGLE_CONFIG is not filtered. Example: rows (12, 4) and (30, 1) give keys "12" and "30"
	 * with counts 4 and 1.
	 */
	private void addWindowsUserConfigurations() {
		try {
			Criteria criteria = null;
			Criteria otherConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			// The template join starts from CfgDataToCollection rather than Collection; both carry
			// the same COLLECTION_ID, so the no-template filter works the same way.
			query.addJoin(new Join("CfgDataToCollection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("ConfigData", "CONFIG_ID");
			Column column1 = new Column("ConfigData", "CONFIG_DATA_ID").count();
			query.addSelectColumn(column);
			query.addSelectColumn(column1);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(2), QueryConstants.EQUAL);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(platformCriteria).and(otherConfigCriteria).and(templateConfigCriteria).and(toolsConfigCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("ConfigData", "CONFIG_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			updateConfigProperty(query, "Win_User_Config");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addUserConfigurations", "Exception : ", e);
		}
	}

	/**
	 * Same as addWindowsUserConfigurations with CONFIG_TYPE 1, written to Win_Comp_Config.
	 */
	private void addWindowsCompConfigurations() {
		try {
			Criteria criteria = null;
			Criteria otherConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria platformCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("ConfigData", "CONFIG_ID");
			Column column1 = new Column("ConfigData", "CONFIG_DATA_ID").count();
			query.addSelectColumn(column);
			query.addSelectColumn(column1);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(1), QueryConstants.EQUAL);
			platformCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.WINDOWS_PF, QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(platformCriteria).and(otherConfigCriteria).and(templateConfigCriteria).and(toolsConfigCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("ConfigData", "CONFIG_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			updateConfigProperty(query, "Win_Comp_Config");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompConfigurations", "Exception : ", e);
		}
	}

	/**
	 * Maps CONFIG_ID to a count of Collection.COLLECTION_ID for CONFIG_TYPE 1 configs in Mac
	 * config collections without a template, written to Mac_Comp_Config. The count is not
	 * distinct, so each qualifying link row adds one.
	 */
	private void addMacCompConfigurations() {
		try {
			Criteria criteria = null;
			Criteria otherConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria macConfigCriteria = null;
			Criteria execOrderCriteria = null;

			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("ConfigData", "CONFIG_ID");
			Column column1 = new Column("Collection", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			query.addSelectColumn(column1);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			macConfigCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			// Only links with ORDER_OF_EXECUTION 0 are counted, a filter the Windows and Linux
			// maps do not apply.
			execOrderCriteria = new Criteria(new Column("CfgDataToCollection", "ORDER_OF_EXECUTION"), new Integer(0), QueryConstants.EQUAL);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(1), QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(otherConfigCriteria).and(templateConfigCriteria).and(toolsConfigCriteria).and(macConfigCriteria).and(execOrderCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("ConfigData", "CONFIG_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			updateConfigProperty(query, "Mac_Comp_Config");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompConfigurations", "Exception : ", e);
		}
	}

	/**
	 * Same as addMacCompConfigurations with CONFIG_TYPE 2, written to Mac_User_Config.
	 */
	private void addMacUserConfigurations() {
		try {
			Criteria criteria = null;
			Criteria otherConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria macConfigCriteria = null;
			Criteria execOrderCriteria = null;

			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("ConfigData", "CONFIG_ID");
			Column column1 = new Column("Collection", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			query.addSelectColumn(column1);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			macConfigCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.MAC_PF, QueryConstants.EQUAL);
			execOrderCriteria = new Criteria(new Column("CfgDataToCollection", "ORDER_OF_EXECUTION"), new Integer(0), QueryConstants.EQUAL);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(2), QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(otherConfigCriteria).and(templateConfigCriteria).and(toolsConfigCriteria).and(macConfigCriteria).and(execOrderCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("ConfigData", "CONFIG_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			updateConfigProperty(query, "Mac_User_Config");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addUserConfigurations", "Exception : ", e);
		}
	}

	/**
	 * Writes IPPrinterConfig_Details, mapping each PRINTER_OPERATION value to its number of
	 * distinct CONFIG_DATA_ITEM_ID values. It reads IPPrinterConfig with no join to collections,
	 * so unlike the config maps it takes no platform, template or OTHER_COLLN_LIST filter.
	 */
	private void addIPPrinterConfigTypeCount() {
		try {
			Criteria criteria = null;
			Criteria configIDCriteria = null;
			Criteria templateConfigCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("IPPrinterConfig"));
			Column ipprinterType = new Column("IPPrinterConfig", "PRINTER_OPERATION");
			Column countColumn = new Column("IPPrinterConfig", "CONFIG_DATA_ITEM_ID").distinct().count();
			query.addGroupByColumn(ipprinterType);
			query.addSelectColumn(ipprinterType);
			query.addSelectColumn(countColumn);
			query.setCriteria(criteria);
			updateConfigProperty(query, "IPPrinterConfig_Details");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addIPPrinterConfigTypeCount", "Exception : ", e);
		}
	}

	/**
	 * Counts, for each of four browser flag columns in BrowserConfig, how many rows hold TRUE, and
	 * writes the non-zero counts to BrowserTypeCount. Rows are read here rather than through a
	 * helper because each row adds to four counters at once. Only SQL, query construction and JSON
	 * exceptions are caught; a runtime exception, such as a value that is not a Boolean, leaves
	 * this method and getTrackerProperties.
	 */
	private void addBrowserConfigBrowserCount() {
		Criteria criteria = null;
		Criteria configIDCriteria = null;
		Criteria templateConfigCriteria = null;
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("BrowserConfig"));
			Column internetExplorer = new Column("BrowserConfig", "INTERNET_EXPLORER");
			Column chrome = new Column("BrowserConfig", "GOOGLE_CHROME");
			Column firefox = new Column("BrowserConfig", "FIREFOX");
			Column edge = new Column("BrowserConfig", "EDGE");
			query.addSelectColumn(internetExplorer);
			query.addSelectColumn(chrome);
			query.addSelectColumn(firefox);
			query.addSelectColumn(edge);
			JSONObject mainObj = new JSONObject();
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			int columnCount = ds.getColumnCount();
			// Both arrays get one extra slot so index i matches the 1-based DataSet column i; slot
			// 0 stays unused.
			int[] browserCount = new int[columnCount + 1];
			Boolean[] isBrowserEnabled = new Boolean[columnCount + 1];
			while (ds.next()) {
				for (int i = 1; i <= columnCount; i++) {
					// Boolean.TRUE.equals treats a null flag as not enabled instead of throwing.
					isBrowserEnabled[i] = (Boolean) ds.getValue(i);
					if (Boolean.TRUE.equals(isBrowserEnabled[i])) {
						browserCount[i]++;
					}
				}
			}
			for (int i = 1; i <= columnCount; i++) {
				if(browserCount[i] != 0) {
					// The key comes from the DataSet column name through
					// WordUtils.capitalizeFully, which lowercases the name and capitalizes only
					// after whitespace, so a name GOOGLE_CHROME would become Google_chrome.
					// Browsers with a zero count get no key, so an empty table yields {}.
					mainObj.put(WordUtils.capitalizeFully(ds.getColumnName(i)), browserCount[i]);
				}
			}
			configTrackerProperties.setProperty("BrowserTypeCount", mainObj.toString());
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, "browserCount", "SQLException : ", e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass, "browserCount", "QueryConstructionException : ", e);
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, "browserCount", "JSONException : ", e);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "browserCount", "Exception when closing streams : ", e);
			}
		}
	}

	/**
	 * Linux counterpart of addMacCompConfigurations, written to Linux_Comp_Config, but without the
	 * ORDER_OF_EXECUTION filter, so every qualifying link row counts.
	 */
	private void addLinuxCompConfigurations() {
		try {
			Criteria criteria = null;
			Criteria otherConfigCriteria = null;
			Criteria configTypeCriteria = null;
			Criteria templateConfigCriteria = null;
			Criteria toolsConfigCriteria = null;
			Criteria linuxConfigCriteria = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
			Column column = new Column("ConfigData", "CONFIG_ID");
			Column column1 = new Column("Collection", "COLLECTION_ID").count();
			query.addSelectColumn(column);
			query.addSelectColumn(column1);
			otherConfigCriteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), OTHER_COLLN_LIST.toArray(), QueryConstants.NOT_IN);
			templateConfigCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null, QueryConstants.EQUAL);
			toolsConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
			linuxConfigCriteria = new Criteria(new Column("Collection", "PLATFORM_ID"), ConfigConstants.LINUX_PF, QueryConstants.EQUAL);
			configTypeCriteria = new Criteria(new Column("ConfigData", "CONFIG_TYPE"), new Integer(1), QueryConstants.EQUAL);
			criteria = configTypeCriteria.and(otherConfigCriteria).and(templateConfigCriteria).and(toolsConfigCriteria).and(linuxConfigCriteria);
			query.setCriteria(criteria);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("ConfigData", "CONFIG_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			updateConfigProperty(query, "Linux_Comp_Config");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addCompConfigurations", "Exception : ", e);
		}
	}

	/**
	 * Stores the first column of the query result as subKey inside the JSON object held under
	 * jsonKey. If several rows come back the last non-null value wins; with no rows or only nulls
	 * the stored value is "0". Example: Win_Config_Details holding {} with subKey UColl_Count and
	 * a count of 5 becomes {"UColl_Count":"5"}.
	 */
	private void updateProperty(SelectQuery query, String subKey, String jsonKey) {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		// Kept as text, so every figure this helper writes is a JSON string rather than a number.
		String count = "0";
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					count = value.toString();
				}
			}
			// The value under jsonKey must already be a JSON object string, as seeded by
			// getTrackerProperties, because it is removed and parsed before the sub-key is added.
			// If the query failed earlier, this step is never reached and the object keeps its
			// earlier sub-keys.
			JSONObject jsonObj = new JSONObject((String) configTrackerProperties.remove(jsonKey));
			jsonObj.put(subKey, count);
			configTrackerProperties.setProperty(jsonKey, jsonObj.toString());
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "JSONException : ", e);
		} finally {
			// Each helper call opens and closes its own connection, so one run of
			// getTrackerProperties opens a connection per query; a failure while closing is only
			// logged.
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
			}
		}
	}

	/**
	 * Scans the second column of a grouped result and stores the largest value, as a string, under
	 * subKey in the JSON object at jsonKey. The maximum starts at 0, so an empty result stores
	 * "0".
	 */
	private void updateMaxConfigCountProperty(SelectQuery query, String subKey, String jsonKey) {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		Integer maxConfigCount = 0;
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			Object value = null;
			while (ds.next()) {
				value = ds.getValue(2);
				// Each value is parsed from its text form, so it must be a plain integer. Example:
				// counts 3, 7 and 2 move the maximum from 0 to 3 to 7 and leave it at 7.
				if (maxConfigCount < Integer.parseInt(value.toString())) {
					maxConfigCount = Integer.parseInt(value.toString());
				}
			}
			// Same remove, parse and rewrite step as updateProperty, so jsonKey must already hold
			// a JSON object.
			JSONObject jsonObj = new JSONObject((String) configTrackerProperties.remove(jsonKey));
			jsonObj.put(subKey, maxConfigCount.toString());
			configTrackerProperties.setProperty(jsonKey, jsonObj.toString());
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "JSONException : ", e);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
			}
		}
	}

	/**
	 * Turns a two-column result into one JSON object, with the first column's text as key and the
	 * second column as value, and stores it under propertyName, replacing any earlier value. Rows
	 * with a null in either column are skipped, and a repeated key keeps the last row's value.
	 * Unlike the other two helpers it needs no seeded value; if the query fails nothing is
	 * written, so a seeded key keeps {} and an unseeded key stays absent.
	 */
	private void updateConfigProperty(SelectQuery query, String propertyName) {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		JSONObject mainObj = new JSONObject();
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while (ds.next()) {
				Object configType = ds.getValue(1);
				Object configCount = ds.getValue(2);
				if (configType != null && configCount != null) {
					// The count is stored as the object the DataSet returned, not converted to
					// text as updateProperty does.
					mainObj.put(configType.toString(), configCount);
				}
			}
			configTrackerProperties.setProperty(propertyName, mainObj.toString());
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty", "JSONException : ", e);
		} finally {
			// Cleanup runs on success and failure alike; errors while closing the result or
			// connection are only logged.
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
			}
		}
	}

}
