/*
 * Drives demo behaviour by reading tuning values from demo.conf and then, on each call, moving
 * aged collections to a later status, writing applied-history rows, pruning the oldest collections
 * and marking pending agent installs as installed. getInstance builds the single instance and
 * loads the properties once, and refreshDemoProps can reload them later. Both move methods select
 * collections older than a cutoff and hand each one to updateStatusForTargets. That method inserts
 * AppliedConfigHistory and ToolStatusHistory rows and then passes the stored rows to
 * updateConfigHistory, which keeps UpdatedConfigHistory pointing at the newest history id. The
 * four task methods catch and log their own exceptions, so one failing pass does not reach the
 * caller.
 */
package com.adventnet.sym.server.demo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.admin.SoMUtil;

/**
 * Singleton: the constructor is private and the one instance is created lazily in getInstance.
 */
public class DemoHandler {

	/**
	 * Lazily created sole instance, guarded by the synchronized getInstance.
	 */
	private static DemoHandler demoHandler = null;

	/**
	 * Properties read from demo.conf; it stays null when the file is missing or unreadable, and
	 * then assignDemoParams keeps the field defaults.
	 */
	private Properties demoProps = null;

	private Logger logger = null;

	// time till a collection will be in DEPLOYED state
	private int move_to_inprogress_after_n_sec = 60;
	// time till a collection will be in IN_PROGRESS state
	private int move_to_executed_after_n_sec = 120;
	// if the collections count crosses this no., old collections will be
	// deleted
	private int delete_old_config_if_count_exceeds = -1;
	// performing operations at this interval
	private int perform_demo_tasks_every_n_sec = 60;
	// starting the demo thread after this sec
	private int start_delay = 30;

	/**
	 * Only sets up the logger; parameters are loaded by getInstance after construction.
	 */
	private DemoHandler() {
		logger = Logger.getLogger(getClass().getName());
		logger.log(Level.INFO, "Creating an instance of DemoHandler");
	}

	/**
	 * Synchronized so that concurrent first callers cannot create two instances; the first call
	 * also loads demo.conf and applies its values.
	 */
	public static synchronized DemoHandler getInstance() {
		if (demoHandler == null) {
			demoHandler = new DemoHandler();
			demoHandler.refreshDemoProps();
		}

		return demoHandler;
	}

	/**
	 * The path is relative to the process working directory, so which demo.conf is found depends
	 * on where the server was started. When the file is missing, demoProps keeps its previous
	 * value, so a reload after the file is removed keeps the earlier properties.
	 */
	private void loadDemoParams() {
		try {
			String demoConfFile = ".." + File.separator + "conf" + File.separator + "demo.conf";
			File file = new File(demoConfFile);
			if (file.exists()) {
				demoProps = FileAccessUtil.readProperties(demoConfFile);
				logger.log(Level.INFO, "Demo paramters loaded: " + demoProps);
			} else {
				logger.log(Level.WARNING, "Demo configuration file does not exists: " + file);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while loading demo related parameters.", ex);
		}
	}

	/**
	 * Each key overrides its field only when present. Parsing stops at the first non-integer
	 * value: keys handled before it keep their new values, later keys keep their old ones, and the
	 * error is logged. start_delay has no key here.
	 */
	private void assignDemoParams() {
		if (demoProps == null) {
			return;
		}
		try {
			String value = demoProps.getProperty("move_to_inprogress_after_n_sec");
			if (value != null) {
				move_to_inprogress_after_n_sec = Integer.parseInt(value);
			}
			value = demoProps.getProperty("move_to_executed_after_n_sec");
			if (value != null) {
				move_to_executed_after_n_sec = Integer.parseInt(value);
			}
			value = demoProps.getProperty("delete_old_config_if_count_exceeds");
			if (value != null) {
				delete_old_config_if_count_exceeds = Integer.parseInt(value);
			}
			value = demoProps.getProperty("perform_demo_tasks_every_n_sec");
			if (value != null) {
				perform_demo_tasks_every_n_sec = Integer.parseInt(value);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while setting demo parameters.", ex);
		}
	}

	/**
	 * Load must run before assign because assignDemoParams reads demoProps.
	 */
	void refreshDemoProps() {
		loadDemoParams();
		assignDemoParams();
	}

	int getStartDelay() {
		return start_delay;
	}

	/**
	 * Seconds between demo passes, taken from perform_demo_tasks_every_n_sec (default 60).
	 */
	int getInterval() {
		return perform_demo_tasks_every_n_sec;
	}

	/**
	 * n sec after the collection went IN_PROGRESS, its status will be automatically
	 * changed to EXECUTED.(demo purpose)
	 */
	void moveCollectionsFromInProgressToExecuted() {
		// The cutoff is now minus the configured age: with the default of 120 s and now =
		// 1,000,000 ms, tmsec becomes 880,000 ms and is passed as the third argument of
		// getCollectionByCriteria.
		try {
			// updating collections deployed more than n sec ago
			long tmsec = move_to_executed_after_n_sec * 1000L;
			long currentMSec = System.currentTimeMillis();
			tmsec = currentMSec - tmsec;

			Column col = Column.getColumn("CollectionStatus", "STATUS");
			// Selects collections whose CollectionStatus.STATUS equals 3.
			Criteria criteria = new Criteria(col, Integer.valueOf(3), QueryConstants.EQUAL);

			DataObject resultDO = ViewDataProvider.getCollectionByCriteria(criteria, null, Long.valueOf(tmsec));
			logger.log(Level.FINEST, "Collections retrieved to move from IN_PROGRESS to EXECUTED: " + resultDO);

			if (!resultDO.isEmpty()) {
				Iterator rows = resultDO.getRows("Collection");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long collnId = (Long) row.get("COLLECTION_ID");
					// Collections are handled one by one; a failure inside updateStatusForTargets
					// is logged there and does not stop this loop.
					updateStatusForTargets(collnId, "EXECUTED");
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while moving collections from InProgress to Executed.", ex);
		}
	}

	/**
	 * n sec after the collection deployment time, it status will be automatically
	 * changed to IN_PROGRESS.(demo purpose)
	 */
	void moveCollectionsFromDeployedToInProgress() {
		// Same flow as the IN_PROGRESS-to-EXECUTED pass, but it uses status value 2 and a default
		// age of 60 s.
		try {
			// updating collections deployed more than n sec ago
			long tmsec = move_to_inprogress_after_n_sec * 1000L;
			long currentMSec = System.currentTimeMillis();
			tmsec = currentMSec - tmsec;

			Column col = Column.getColumn("CollectionStatus", "STATUS");
			Criteria criteria = new Criteria(col, Integer.valueOf(2), QueryConstants.EQUAL);

			DataObject resultDO = ViewDataProvider.getCollectionByCriteria(criteria, null, Long.valueOf(tmsec));
			logger.log(Level.FINEST, "Collections retrieved to move from DEPLOYED to IN_PROGRESS: " + resultDO);

			if (!resultDO.isEmpty()) {
				Iterator rows = resultDO.getRows("Collection");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long collnId = (Long) row.get("COLLECTION_ID");
					// Passing IN_PROGRESS makes updateStatusForTargets write history for only half
					// of the targets.
					updateStatusForTargets(collnId, "IN_PROGRESS");
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while moving collections from Deployed to InProgress.", ex);
		}
	}

	/**
	 * Builds one DataObject of history rows covering the collection's targets and configurations,
	 * and stores it with a single add call. If anything throws, the exception is logged and
	 * updateConfigHistory is not reached.
	 */
	private void updateStatusForTargets(Long collectionId, String updateType) {
		try {
			boolean patchConfig = isPatchConfiguration(collectionId);
			List targetIds = CollectionUtil.getTargetResourceIds(collectionId);
			logger.log(Level.FINEST, "Target Ids retrieved for collection id: " + collectionId + " is: " + targetIds);

			List configIds = ConfigUtil.getConfigurationIds(collectionId);
			logger.log(Level.FINEST, "ConfigData Ids retrieved for collection id: " + collectionId + " is: " + configIds);

			DataObject updateDO = SyMUtil.getPersistence().constructDataObject();

			int targetSize = targetIds.size();
			int configSize = configIds.size();

			// For IN_PROGRESS only the first half of the target list gets rows, by integer
			// division: 5 targets give 2, while 1 target stays 1 because of the >= 2 guard.
			if (updateType.equalsIgnoreCase("IN_PROGRESS") && targetSize >= 2) {
				targetSize = targetSize / 2;
				logger.log(Level.FINEST,
						"Reduced target size to make IN_PROGRESS for collection id: " + collectionId + "is: " + targetSize);
			}

			boolean isToolsCollection = CollectionUtil.isToolsCollection(collectionId);

			// Rows are created for each (target, configuration) pair, so 3 targets and 2
			// configurations give 6 iterations.
			for (int s = 0; s < targetSize; s++) {
				Long resourceId = (Long) targetIds.get(s);

				// One execution date per target is shared by every tool row of that target, while
				// start and end times are read for each row.
				Long executionDate = System.currentTimeMillis();

				for (int k = 0; k < configSize; k++) {
					Long configId = (Long) configIds.get(k);

					Row historyRow = new Row("AppliedConfigHistory");
					historyRow.set("RESOURCE_ID", resourceId);
					historyRow.set("CONFIG_DATA_ID", configId);
					historyRow.set("APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));

					String remarkArgs = null;
					// Patch collections get no AppliedConfigHistory row; history status 6 is
					// written only for other configurations.
					if (!patchConfig) {
						historyRow.set("STATUS", 6);
						historyRow.set("REMARKS", "dc.server.demohandler.applied_successfully");
						historyRow.set("REMARKS_ARGS", remarkArgs);
						historyRow.set("REMARKS_EN", "--");
						logger.log(Level.FINEST, "Adding AppliedConfigHistory row in DB: " + historyRow);
						updateDO.addRow(historyRow);
					}
					
					// Tool collections also get a ToolStatusHistory row linked by the history
					// row's HISTORY_ID, with start and end times both set to now and a fixed log
					// path.
					if (isToolsCollection) {
						Row toolStatusHistoryRow = new Row("ToolStatusHistory");
						toolStatusHistoryRow.set("HISTORY_ID", historyRow.get("HISTORY_ID"));
						toolStatusHistoryRow.set("EXECUTION_DATE", executionDate);
						toolStatusHistoryRow.set("EXECUTION_START_TIME", Long.valueOf(System.currentTimeMillis()));
						toolStatusHistoryRow.set("EXECUTION_END_TIME", Long.valueOf(System.currentTimeMillis()));
						toolStatusHistoryRow.set("LOG_FILE_PATH", getLogFilePathForToolConfig());
						updateDO.addRow(toolStatusHistoryRow);
					}
				}
			}

			// get history ids
			updateDO = SyMUtil.getPersistence().add(updateDO);

			// also update UpdatedConfigHistory table
			updateConfigHistory(updateDO);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while updating status for demo purpose.", ex);
		}
	}

	/**
	 * Returns the first AppliedConfigHistory row that matches both resource and configuration, or
	 * null when none matches or the query throws.
	 */
	private Row getAppliedHistoryRow(Long resourceId, Long configDataId) {
		Row historyRow = null;
		String tableName = "AppliedConfigHistory";
		try {
			Column resCol = Column.getColumn(tableName, "RESOURCE_ID");
			Criteria criteria = new Criteria(resCol, resourceId, QueryConstants.EQUAL);

			Column cfgCol = Column.getColumn(tableName, "CONFIG_DATA_ID");
			Criteria cfgCri = new Criteria(cfgCol, configDataId, QueryConstants.EQUAL);
			criteria = criteria.and(cfgCri);

			DataObject resultDO = SyMUtil.getPersistence().get(tableName, criteria);

			if (!resultDO.isEmpty()) {
				historyRow = resultDO.getRow(tableName);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while retrieving AppliedConfigHistory data from DB.", ex);
		}

		return historyRow;
	}

	/**
	 * if the history already exists, update or else insert
	 */
	private void updateConfigHistory(DataObject historyDO) {
		// For each AppliedConfigHistory row, looks up UpdatedConfigHistory by the same resource
		// and configuration pair and either repoints its HISTORY_ID or inserts a new row, so the
		// table holds the latest history per pair. Each pair uses its own query and write, and an
		// exception ends the loop for the remaining rows.
		try {
			String appliedTableName = "AppliedConfigHistory";
			String updatedTableName = "UpdatedConfigHistory";

			// historyDO must be the object returned by add, because HISTORY_ID is read from the
			// rows it carries.
			Iterator appliedRows = historyDO.getRows(appliedTableName);
			while (appliedRows.hasNext()) {
				Row appRow = (Row) appliedRows.next();

				Column resCol = Column.getColumn(updatedTableName, "RESOURCE_ID");
				Criteria criteria = new Criteria(resCol, appRow.get("RESOURCE_ID"), QueryConstants.EQUAL);

				Column cfgCol = Column.getColumn(updatedTableName, "CONFIG_DATA_ID");
				Criteria cfgCri = new Criteria(cfgCol, appRow.get("CONFIG_DATA_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(cfgCri);

				DataObject resultDO = SyMUtil.getPersistence().get(updatedTableName, criteria);

				if (!resultDO.isEmpty()) {
					Row updatedRow = resultDO.getRow(updatedTableName);
					updatedRow.set("HISTORY_ID", appRow.get("HISTORY_ID"));

					resultDO.updateRow(updatedRow);
					logger.log(Level.FINEST, "Updating UpdateConfigHistory row: " + updatedRow);

					resultDO = SyMUtil.getPersistence().update(resultDO);
				} else {
					// inserting
					Row updatedRow = new Row(updatedTableName);
					updatedRow.set("RESOURCE_ID", appRow.get("RESOURCE_ID"));
					updatedRow.set("CONFIG_DATA_ID", appRow.get("CONFIG_DATA_ID"));
					updatedRow.set("HISTORY_ID", appRow.get("HISTORY_ID"));

					logger.log(Level.FINEST, "Adding UpdatedConfigHistory row: " + updatedRow);
					resultDO.addRow(updatedRow);

					resultDO = SyMUtil.getPersistence().add(resultDO);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while updating UpdatedConfigHistory for demo purpose.", ex);
		}
	}

	/**
	 * deleting the oldest collections if the collection count exceeds 'n'
	 * (demo purpose)
	 */
	void deleteOldCollections() {
		// -1 or any lower value turns pruning off, while 0 prunes every collection.
		if (delete_old_config_if_count_exceeds <= -1) {
			logger.log(Level.FINEST, "Negative value set for delete_old_config_if_count_exceeds = " + delete_old_config_if_count_exceeds
					+ ". So no deletion will be performed.");
			return;
		}

		try {
			// checking the current count
			int maxCnt = delete_old_config_if_count_exceeds;

			Properties configProps = null;

			Properties userProps = SYMConfigUtil.getUserProperties(null);

			int currentCnt = ViewDataProvider.getCollectionCount(null, configProps, userProps);
			logger.log(Level.FINEST, "Current collection count: " + currentCnt + " and the max allowed count: " + maxCnt);

			// Example: with a maximum of 50 and 53 collections, cntToDelete is 3, so the three
			// collections with the oldest MODIFIED_TIME are removed.
			if (currentCnt > maxCnt) {
				// counting the no. of collections to be deleted
				int cntToDelete = currentCnt - maxCnt;
				// getting the top 'n' collections with oldest 'modified time'
				DataObject collDO = getOldCollections(cntToDelete);
				logger.log(Level.FINEST, "Old collections retrieved to delete: " + collDO);

				if (!collDO.isEmpty()) {
					Iterator rows = collDO.getRows("Collection");
					while (rows.hasNext()) {
						Row row = (Row) rows.next();
						logger.log(Level.INFO, "Deleting collection: " + row);
						// Collections are deleted one at a time; an exception here stops further
						// deletions in this pass.
						CollectionUtil.deleteCollection((Long) row.get("COLLECTION_ID"));
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while deleting old collections.", ex);
		}
	}

	/**
	 * Sorts by MODIFIED_TIME so that the range from 1 to count takes the oldest collections; count
	 * -1 sets no range and returns every collection. Returns null when the query fails.
	 */
	private DataObject getOldCollections(int count) throws SyMException {
		DataObject collDO = null;
		try {
			String baseTableName = "Collection";
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addSelectColumn(Column.getColumn(null, "*"));

			Column timeCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
			SortColumn sortCol = new SortColumn(timeCol, true);
			query.addSortColumn(sortCol);

			if (count != -1) {
				Range range = new Range(1, count);
				query.setRange(range);
			}

			collDO = SyMUtil.getPersistence().get(query);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while retrieving old Collections.", ex);
		}
		return collDO;
	}

	/**
	 * Updating the status of the computer who has the agent install status as
	 * 'In-Progress'
	 * 
	 * As well as updates the agent version details
	 */
	void updateAgentInstallationStatus() {
		// Moves every ManagedComputer whose INSTALLATION_STATUS is 21 to SoMUtil.INSTALLED, with a
		// fixed install directory, the current agent version and a timestamp, then saves all
		// changes in one update call.
		try {
			String tblName = "ManagedComputer";

			Column col = Column.getColumn(tblName, "INSTALLATION_STATUS");
			Criteria criteria = new Criteria(col, Integer.valueOf(21), QueryConstants.EQUAL);

			DataObject resultDO = SyMUtil.getPersistence().get(tblName, criteria);

			if (!resultDO.isEmpty()) {
				Iterator rows = resultDO.getRows(tblName);

				// Read once outside the loop, so every updated computer gets the same version.
				String agentVersion = AgentUtil.getAgentVersion();
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					row.set("INSTALLATION_STATUS", Integer.valueOf(SoMUtil.INSTALLED));
					row.set("AGENT_INSTALLED_ON", Long.valueOf(System.currentTimeMillis()));
					row.set("AGENT_INSTALLED_DIR", "C:\\Program Files\\DesktopCentral_Agent\\");
					row.set("AGENT_VERSION", agentVersion);
					row.set("REMARKS", "dc.db.agent.install.success");
					row.set("REMARKS_ARGS", "");

					resultDO.updateRow(row);
				}
				SyMUtil.getPersistence().update(resultDO);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while updating agent installation status.", ex);
		}
	}

	/**
	 * returns true if the configuration used in the collection is a patch
	 * configuration, else return false.
	 */
	boolean isPatchConfiguration(Long collectionID) throws DataAccessException {

		// Inner joins Collection to CfgDataToCollection to InstallPatchConfig, so the result is
		// non-empty only when at least one configuration of the collection has an
		// InstallPatchConfig row. Query exceptions propagate to the caller.
		String baseTableName = "Collection";
		Table baseTable = Table.getTable(baseTableName);
		SelectQuery selectQuery = new SelectQueryImpl(baseTable);

		Join configDataJoin = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
				new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
		Join patchConfigData = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" },
				new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);

		selectQuery.addJoin(configDataJoin);
		selectQuery.addJoin(patchConfigData);

		selectQuery.setCriteria(new Criteria(Column.getColumn(baseTableName, "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));

		selectQuery.addSelectColumn(Column.getColumn("InstallPatchConfig", "*"));

		DataObject patchConfigDO = SyMUtil.getPersistence().get(selectQuery);

		if (patchConfigDO.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 7 when the configuration has no InstallPatchConfig row with a PATCH_ID, and 8 when
	 * the resource has no AffectedPatchStatus row for that patch. Otherwise it sets that row's
	 * STATUS_ID to 201, saves it and returns 6.
	 */
	private int getPatchStatusForTarget(Long resourceID, Long configDataID) throws DataAccessException {
		String tableName = "InstallPatchConfig";
		Criteria criteria = null;
		Column cfgCol = Column.getColumn(tableName, "CONFIG_DATA_ID");
		Criteria cfgCri = new Criteria(cfgCol, configDataID, QueryConstants.EQUAL);

		DataObject resultDO = SyMUtil.getPersistence().get(tableName, cfgCri);

		if (!resultDO.isEmpty()) {
			Long patchID = null;
			Iterator rows = resultDO.getRows("InstallPatchConfig");
			// Only the PATCH_ID of the last row iterated is kept.
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				patchID = (Long) row.get("PATCH_ID");

			}
			if (patchID != null) {
				cfgCri = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchID, QueryConstants.EQUAL);
				criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
				criteria = criteria.and(cfgCri);
				resultDO = SyMUtil.getPersistence().get("AffectedPatchStatus", criteria);
				if (resultDO.isEmpty()) {
					return 8;
				}
				// Only the first matching AffectedPatchStatus row is updated.
				Row patchstatusrow = resultDO.getRow("AffectedPatchStatus");
				patchstatusrow.set("STATUS_ID", Integer.valueOf(201));
				resultDO.updateRow(patchstatusrow);
				SyMUtil.getPersistence().update(resultDO);
				return 6;
			}
		}
		return 7;
	}

	/**
	 * Returns the fixed relative log path written into each ToolStatusHistory row.
	 */
	private String getLogFilePathForToolConfig() {
		String filePath = "";
		try {
			filePath = "..\\logs\\access_log.txt";
		} catch (Exception e) {
		}
		return filePath;
	}
}
