/*
 * Collects statistics on the AgentImageDetails table: counts of images with each identifier column
 * differing from "--", plus virtual images and total images. It also counts how many image IDs are
 * shared by more than one resource, and the largest such share. getTrackerProperties runs these
 * queries in a fixed order, each writing into agentImgTrackerProperties, then packs them into one
 * JSON string under Agent_Image_Details in agentInputTrackerProperties, which is what callers
 * receive. Each count method catches its own exceptions, so a failing query only leaves its key
 * out while the rest still run. updateProperty and updateMaxDuplicateCount open and close a
 * connection per query.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MEDCTrackerAgentImgImpl implements MEDCTracker {

	/**
	 * Raw per-query results keyed by metric name, rebuilt for each getTrackerProperties call.
	 */
	private Properties agentImgTrackerProperties = new Properties();
	/**
	 * Returned to callers and never replaced, so each call hands back the same object with
	 * Agent_Image_Details overwritten.
	 */
	private Properties agentInputTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "MEDCAgentImgImpl";

	@Override
	public Properties getTrackerProperties() {
		SyMLogger.info(logger, sourceClass, "getProperties",
				"Agent Image implementation starts...");
		// A fresh object keeps metrics from an earlier run from carrying over, such as Dup_ImgAgt,
		// which is only written when non-zero.
		if (!agentImgTrackerProperties.isEmpty()) {
			agentImgTrackerProperties = new Properties();
		}
		addImageCountByValidInfo("UUID", "Valid_UUID");
		addImageCountByValidInfo("SERVICE_TAG", "Valid_ServiceTag");
		addImageCountByValidInfo("MAC_ADDRESS", "Valid_MAC");
		addImageCountByValidInfo("HDD_SNO", "Valid_HDD_SNO");
		addImageCountByValidInfo("RAM_SNO", "Valid_RAM_SNO");
		addImageCountByValidInfo("MOTHER_BOARD_SNO", "Valid_MB_SNO");
		addImageCountByValidInfo("PROCESSOR_ID", "Valid_ProcessorID");
		addImageCountByValidInfo("VIDEO_CTRL", "Valid_VideoCtrlID");
		addImageCountByValidInfo("KEYBOARD_PNPID", "Valid_Keyboard_PNPID");
		addImageCountByVirtualMachine();
		addTotalImageCount();
		addDuplicateImageCount();
		addMaxDuplicateImageCount();

		// Must come after all the queries, since it snapshots whichever keys they managed to set.
		convertPropertiesIntoJSON();
		
		SyMLogger.info(logger, sourceClass, "getProperties",
				"Details Summary : " + agentInputTrackerProperties);
		SyMLogger.info(logger, sourceClass, "getProperties",
				"Agent Image implementation ends...");
		return agentInputTrackerProperties;
	}

	/**
	 * Copies every raw metric into one org.json object, so values stay strings such as "12", and
	 * stores its text as a single property. On a JSONException the previous Agent_Image_Details,
	 * if any, is kept.
	 */
	private void convertPropertiesIntoJSON() {
		Set keySet = agentImgTrackerProperties.keySet();
		Iterator it = keySet.iterator();
		
		try {
			JSONObject mainObj = new JSONObject();
			while(it.hasNext()){
				String keyValue = (String)it.next();
				mainObj.put(keyValue, agentImgTrackerProperties.get(keyValue));
			}
			agentInputTrackerProperties.setProperty("Agent_Image_Details", mainObj.toString());
			
		} catch (JSONException ex) {
			java.util.logging.Logger.getLogger(MEDCTrackerAgentImgImpl.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}	

	/**
	 * Counts images whose criteriaColumn differs from "--" and stores the count under propertyName
	 * through updateProperty.
	 */
	private void addImageCountByValidInfo(String criteriaColumn,
			String propertyName) {
		try {
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("AgentImageDetails"));
			Column column = new Column("AgentImageDetails", "AGENT_IMAGE_ID")
					.count();
			query.addSelectColumn(column);
			// 1: not equal
			criteria = new Criteria(new Column("AgentImageDetails",
					criteriaColumn), "--", QueryConstants.NOT_EQUAL);
			query.setCriteria(criteria);
			updateProperty(query, propertyName);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addImageCountByValidInfo",
					"Exception : ", e);
		}
	}

	/**
	 * Counts images with IS_VIRTUAL equal to true, stored under the key VitualMachines.
	 */
	private void addImageCountByVirtualMachine() {
		try {
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("AgentImageDetails"));
			Column column = new Column("AgentImageDetails", "AGENT_IMAGE_ID")
					.count();
			query.addSelectColumn(column);
			// 0: equal
			criteria = new Criteria(
					new Column("AgentImageDetails", "IS_VIRTUAL"),
					Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			updateProperty(query, "VitualMachines");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass,
					"addImageCountByVirtualMachine", "Exception : ", e);
		}
	}

	/**
	 * Counts every row with no criteria, giving Tot_ImgAgt.
	 */
	private void addTotalImageCount() {
		try {
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("AgentImageDetails"));
			Column column = new Column("AgentImageDetails", "AGENT_IMAGE_ID")
					.count();
			query.addSelectColumn(column);
			updateProperty(query, "Tot_ImgAgt");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addTotalImageCount",
					"Exception : ", e);
		}
	}

	/**
	 * Groups rows by AGENT_IMAGE_ID and keeps only groups with more than one distinct RESOURCE_ID,
	 * passing the criteria as the group-by filter. Example: image A on resources 1 and 2 and image
	 * B on resource 3 leave only A, so Dup_ImgAgt is "1". When no image is shared the key is not
	 * written at all, unlike Max_Duplicate, which records 0.
	 */
	private void addDuplicateImageCount() {
		try {
			Criteria criteria = null;
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("AgentImageDetails"));
			Column countColumn = new Column("AgentImageDetails",
					"AGENT_IMAGE_ID").distinct().count();
			Column havingColumn = new Column("AgentImageDetails",
					"RESOURCE_ID").distinct().count();
			query.addSelectColumn(countColumn);
			// 5: greater than
			criteria = new Criteria(havingColumn, new Integer(1), QueryConstants.GREATER_THAN);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("AgentImageDetails",
					"AGENT_IMAGE_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list, criteria);
			query.setGroupByClause(groupBy);
			// Each returned row is one qualifying group, so the number of rows is the number of
			// duplicated images.
			int rows = DBUtil.getRowCount(query);
			if (rows > 0) {
				agentImgTrackerProperties.setProperty("Dup_ImgAgt", String.valueOf(rows));
			}
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass,
					"addImageCountByVirtualMachine", "Exception : ", e);
		}
	}

	/**
	 * Groups by AGENT_IMAGE_ID with no filter, selecting the per-group image count (1 within each
	 * group) and the number of distinct resources, sorted descending on the latter so the first
	 * row holds the largest share. With the example above the rows are (1,2) then (1,1), so
	 * Max_Duplicate becomes "2"; a table where every image has one resource gives "1".
	 */
	private void addMaxDuplicateImageCount() {
		try {
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("AgentImageDetails"));
			Column countColumn = new Column("AgentImageDetails",
					"AGENT_IMAGE_ID").distinct().count();
			Column havingColumn = new Column("AgentImageDetails",
					"RESOURCE_ID").distinct().count();
			query.addSelectColumn(countColumn);
			query.addSelectColumn(havingColumn);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("AgentImageDetails",
					"AGENT_IMAGE_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			query.setGroupByClause(groupBy);
			query.addSortColumn(new SortColumn(havingColumn, false));
			updateMaxDuplicateCount(query, "Max_Duplicate");

		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass,
					"addImageCountByVirtualMachine", "Exception : ", e);
		}
	}

	/**
	 * Runs the query and writes column 1 of each row under propertyName; the ungrouped count
	 * queries above return a single row. A null value or no rows leaves the key unset, and with
	 * several rows the last non-null one wins. SQL and query-building errors are logged here
	 * rather than passed up.
	 */
	private void updateProperty(SelectQuery query, String propertyName) {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					agentImgTrackerProperties.setProperty(propertyName,
							value.toString());
				}
			}
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty",
					"SQLException : ", e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass, "updateProperty",
					"QueryConstructionException : ", e);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "updateProperty",
						"Exception when closing streams : ", e);
			}
		}

	}

	/**
	 * Reads column 2 of the first row only, which is the highest resource count given the caller's
	 * sort. The count starts at 0, so an empty table or a null value still writes "0". A
	 * non-numeric value makes parseInt throw NumberFormatException, which these catches do not
	 * handle; the finally block still closes resources, and the caller's catch logs it, leaving
	 * the key unset.
	 */
	private void updateMaxDuplicateCount(SelectQuery query, String propertyName) {
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		Integer maxCount = 0;
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			Object value = null;
			if (ds.next()) {
				value = ds.getValue(2);
				if (value != null) {
					maxCount = Integer.parseInt(value.toString());
				}
			}
			agentImgTrackerProperties.setProperty(propertyName,
					maxCount.toString());
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass,
					"updateMaxDomainsOrROCountInCollection", "SQLException : ",
					e);
		} catch (QueryConstructionException e) {
			SyMLogger.error(logger, sourceClass,
					"updateMaxDomainsOrROCountInCollection",
					"QueryConstructionException : ", e);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass,
						"updateMaxDomainsOrROCountInCollection",
						"Exception when closing streams : ", e);
			}
		}
	}
}
