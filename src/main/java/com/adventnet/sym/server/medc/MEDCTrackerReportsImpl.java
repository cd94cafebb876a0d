/*
 * Collects report-usage statistics into one Properties object whose keys are category names and
 * whose values are JSONObjects of counts or stored parameter values. getTrackerProperties starts
 * the run: it replaces the result map and the logon object, records the logon-time entry, then
 * runs the AD, custom, query and schedule trackers in that order. AD tracking scans ReportParams
 * for all-digit parameter names and files each one into a per-category JSONObject held in a field.
 * Custom and query counts come from CRSaveViewDetails, and schedule counts from ScheduleRepTask
 * and ScheduleRepToReportRel. Each step catches and logs its own exceptions, so one failed query
 * drops its key or leaves a "0" count while the other steps still run.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The JSONObject fields are stored in reportTrackingProperties by reference, so entries added to a
 * category object after it has been put still appear in the returned map.
 */
public class MEDCTrackerReportsImpl implements MEDCTracker {

	/**
	 * Result of the current run. getReportTrackerProperties swaps in a new instance when this one
	 * holds entries, so a map returned by an earlier call is not changed by the next run.
	 */
	private Properties reportTrackingProperties = new Properties();

	/**
	 * Shared by trackUserLogonReportDetails and the User_Logon_Details branch of
	 * updateReportUsageDetails. Unlike the other category objects, it is reset only in
	 * getReportTrackerProperties and never in trackADReportsUsage.
	 */
	JSONObject userLogonReportDetails = new JSONObject();
	/**
	 * One object per AD report category, keyed by report constant as a string. trackADReportsUsage
	 * replaces each non-empty one before scanning, so values from a previous run are not carried
	 * over.
	 */
	JSONObject userReportDetails = new JSONObject();
	JSONObject computerReportDetails = new JSONObject();
	JSONObject groupReportDetails = new JSONObject();
	JSONObject ouReportDetails = new JSONObject();
	JSONObject domainReportDetails = new JSONObject();
	JSONObject gpoReportDetails = new JSONObject();
	JSONObject siteReportDetails = new JSONObject();
	private Logger logger = Logger.getLogger("METrackLog");

	@Override
	public Properties getTrackerProperties() {
		logger.log(Level.INFO, "Reports params implementation starts...");
		return getReportTrackerProperties();
	}

	private Properties getReportTrackerProperties() {

		// A new instance is created rather than clearing the old one, so a caller still holding
		// the previous result keeps its contents.
		if (!reportTrackingProperties.isEmpty()) {
			reportTrackingProperties = new Properties();
		}
		// Reset here because trackADReportsUsage leaves this object alone. Without this step,
		// logon constants from the previous run would survive into this one.
		if (userLogonReportDetails.length() > 0) {
			userLogonReportDetails = new JSONObject();
		}

		// Must run before trackReportUsageDetails. The logon object reaches the Properties here,
		// even when no logon report constant matches later.
		trackUserLogonReportDetails();

		trackReportUsageDetails();

		logger.log(Level.INFO, "Report Summary : " + reportTrackingProperties);
		logger.log(Level.INFO, "Reports params implementation ends...");
		return reportTrackingProperties;

	}

	/**
	 * Every tracker below catches its own exceptions, so a failure in one still lets the rest run;
	 * the outer catch is only a fallback.
	 */
	private void trackReportUsageDetails() {
		try {

			trackADReportsUsage();

			trackCustomReportUsage();

			trackQueryReportUsage();

			trackScheduleReportUsage();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting Report usage Details...", e);
		}
	}

	private void trackADReportsUsage() {
		try {

			// Initializing the report Objects
			if (userReportDetails.length() > 0) {
				userReportDetails = new JSONObject();
			}
			if (computerReportDetails.length() > 0) {
				computerReportDetails = new JSONObject();
			}
			if (groupReportDetails.length() > 0) {
				groupReportDetails = new JSONObject();
			}
			if (ouReportDetails.length() > 0) {
				ouReportDetails = new JSONObject();
			}
			if (gpoReportDetails.length() > 0) {
				gpoReportDetails = new JSONObject();
			}
			if (domainReportDetails.length() > 0) {
				domainReportDetails = new JSONObject();
			}
			if (siteReportDetails.length() > 0) {
				siteReportDetails = new JSONObject();
			}

			// Null criteria fetches every ReportParams row; the loop below decides which rows are
			// report constants.
			DataObject dataObject = SyMUtil.getPersistence().get("ReportParams", (Criteria) null);
			if (!dataObject.isEmpty() && dataObject != null) {
				Iterator iterator = dataObject.getRows("ReportParams");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					String paramName = (String) row.get("PARAM_NAME");
					// checking whether it is a report parameter
					if (paramName.matches("[0-9]+")) {
						// Only names made entirely of digits are taken, so "1024" becomes constant
						// 1024, while names with any other character, including a sign, are
						// skipped. A digit string too large for an int throws here, and the catch
						// below then ends the scan of the remaining rows.
						int reportConstant = Integer.parseInt(paramName);
						// Updatig the report usage details
						updateReportUsageDetails(reportConstant);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting AD Report Details...", e);
		}
	}

	/**
	 * Query reports are CRSaveViewDetails rows whose QR_QUERY is not null. QRCreateCount is the
	 * stored QueryReportUsageCount parameter. The other two values come from
	 * getCustomReportsCount: 0 counts all rows, and 6 counts rows modified in the last six months.
	 */
	private void trackQueryReportUsage() {
		try {

			JSONObject customReport = new JSONObject();
			customReport.put("QRCreateCount", SYMReportUtil.getReportParamter("QueryReportUsageCount"));
			// Total count of query reports
			customReport.put("QRTCount", getCustomReportsCount("QueryReport", 0));
			// To get count of query reports modified at last six months
			customReport.put("LstQR6MCount", getCustomReportsCount("QueryReport", 6));

			// Reached only if all three puts succeed; otherwise the key is absent from the result.
			reportTrackingProperties.put("Query_Reports_Details", customReport);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting custom Report Details...", e);
		}
	}

	/**
	 * Builds the Schedule_Reports_Details entry: task counts per export format and per delivery
	 * format, custom and query schedule counts, predefined schedule details, and task counts for
	 * the last six months and overall.
	 */
	private void trackScheduleReportUsage() {
		try {

			JSONObject scheduledReports = new JSONObject();
			scheduledReports.put("exportFormat", getScheduleReportFormat());
			scheduledReports.put("deliveryFormat", getScheduleReportDeliveryFormat());
			scheduledReports.put("CQRScheduleedCount", getScheduleReportTypes());
			scheduledReports.put("SRDetails", getScheduleReportDetails());
			scheduledReports.put("LstSRSixMonthCount", getScheduleReportUsage(6));
			scheduledReports.put("SRTotCount", getScheduleReportUsage(0));
			reportTrackingProperties.put("Schedule_Reports_Details", scheduledReports);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting schedule Report Details...", e);
		}
	}

	/**
	 * Returns true when DBUtil.getRecordCount reports at least one SRToCriteriaRel row over
	 * CRITERIA_COLUMN_ID. A zero count, a negative count or any exception gives false.
	 */
	private boolean isScheduleCriteriaUsed() {

		try {
			int recordCount = DBUtil.getRecordCount("SRToCriteriaRel", "CRITERIA_COLUMN_ID", (Criteria) null);
			if (recordCount <= 0) {
				return false;
			}
			return true;
		} catch (final Exception e) {
			logger.log(Level.INFO, "Exception occurred while executing isScheduleCriteriaUsed..", e);
			return false;
		}
	}

	/**
	 * Counts ScheduleRepTask rows that have a matching TaskDetails row through the inner join on
	 * TASK_ID, and returns the count as a string. A noOfMonths of 0 or less counts all of them; a
	 * positive value keeps only tasks created after the cutoff.
	 */
	private String getScheduleReportUsage(int noOfMonths) {
		String count = "0";
		try {

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
			selectQuery.addJoin(
					new Join("ScheduleRepTask", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));

			// To ignore report scheduled before x month
			if (noOfMonths > 0) {
				// With noOfMonths 6, Calendar.add subtracts 6 from the MONTH field of the current
				// UTC time. This gives the same day and time six months back, with the day clamped
				// when that month is shorter.
				java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				int n = -noOfMonths; // x months ago.
				calendar.add(Calendar.MONTH, n);
				long result = calendar.getTimeInMillis();
				// The cutoff is in epoch milliseconds and GREATER_THAN is strict, so a task
				// created exactly at the cutoff is not counted.
				selectQuery.setCriteria(new Criteria(new Column("TaskDetails", "CREATIONTIME"), result, QueryConstants.GREATER_THAN));
			}

			// On failure, count keeps its initial "0", so callers cannot tell an error from an
			// empty table.
			count = String.valueOf(DBUtil.getRecordCount(selectQuery, "ScheduleRepTask", "TASK_ID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting schedule report count...", e);
		}
		return count;
	}

	/**
	 * Wraps the predefined schedule details under "PREDEFINED". On any exception, the object is
	 * returned without that key.
	 */
	private JSONObject getScheduleReportDetails() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("PREDEFINED", getPredefinedReportNames());

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting scheduler Names...", e);
		}
		return jsonObject;
	}

	/**
	 * Maps each saved view's DISPLAY_CRVIEWNAME to its number of ScheduleRepToReportRel rows. The
	 * subquery groups that table by REPORT_ID with a COUNT aliased REPORT_COUNT. The inner join on
	 * CRSAVEVIEW_ID = REPORT_ID drops views that have no schedule link.
	 */
	private JSONObject getQueryReportNames() {
		StringBuilder queryBuilder = new StringBuilder();
		JSONObject queryReport = new JSONObject();
		Connection conn = null;

		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));

			SelectQuery subQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
			subQuery.addSelectColumn(new Column("ScheduleRepToReportRel", "REPORT_ID"));
			Column columnCount = (new Column("ScheduleRepToReportRel", "REPORT_ID")).count();
			columnCount.setColumnAlias("REPORT_COUNT");
			subQuery.addSelectColumn(columnCount);
			List groupByColList = new ArrayList();
			groupByColList.add(new Column("ScheduleRepToReportRel", "REPORT_ID"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			subQuery.setGroupByClause(groupByClause);

			DerivedTable scheduleQuery = new DerivedTable("ScheduleRepToReportRel", subQuery);
			
			selectQuery.addJoin(
					new Join(Table.getTable("CRSaveViewDetails"), scheduleQuery, new String[] { "CRSAVEVIEW_ID" }, new String[] { "REPORT_ID" }, Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column(null, "*"));
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			// The connection is closed in the finally block. If getConnection throws, conn stays
			// null and the close is skipped.
			conn = relationalAPI.getConnection();
			DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn);
			while (dataSet.next()) {
				// JSONObject.put replaces an existing key, so two views with the same display name
				// keep only the last row's count.
				queryReport.put(dataSet.getAsString("DISPLAY_CRVIEWNAME"), dataSet.getAsString("REPORT_COUNT"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting Query reports..", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return queryReport;

	}

	/**
	 * Counts schedule links joined to ViewConfiguration on SCHEDULE_REP_ID = VIEWNAME_NO. Any
	 * exception is logged and the object built so far is returned; the connection is always
	 * released in the finally block.
	 */
	private JSONObject getCustomReportNames() {

		JSONObject customReportDetails = new JSONObject();
		Connection conn = null;

		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
			selectQuery.addJoin(new Join("ScheduleRepToReportRel", "ViewConfiguration", new String[] { "SCHEDULE_REP_ID" },
					new String[] { "VIEWNAME_NO" }, Join.INNER_JOIN));

			Column columnCount = (new Column("ScheduleRepToReportRel", "REPORT_ID")).count();
			columnCount.setColumnAlias("REPORT_COUNT");
			selectQuery.addSelectColumn(columnCount);

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn);
			while (dataSet.next()) {
				customReportDetails.put(dataSet.getAsString("REPORT_NAME"), dataSet.getAsString("REPORT_COUNT"));
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred whle getting predefined reports..", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "Exception occurred while closing the connection..", e);
				}
			}
		}
		return customReportDetails;
	}

	/**
	 * Handles REPORT_TYPE 1 schedules, grouped by REPORT_ID. The LEFT JOIN keeps schedules without
	 * criteria, and COUNT skips the nulls this produces, so CRITERIA_COUNT counts only matched
	 * criteria rows. Example: a report with two schedules, one with two criteria rows and one with
	 * none, yields three joined rows, so REPORT_COUNT is 3 and CRITERIA_COUNT is 2.
	 */
	private JSONObject getPredefinedReportNames() {

		JSONObject preDefinedReportDetails = new JSONObject();
		JSONObject withCriteria = new JSONObject();
		JSONObject totalCount = new JSONObject();

		Connection conn = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
			selectQuery.addJoin(new Join("ScheduleRepToReportRel", "SRToCriteriaRel", new String[] { "SCHEDULE_REP_ID" },
					new String[] { "SCHEDULE_REP_ID" }, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(new Column("ScheduleRepToReportRel", "REPORT_ID"));

			Column columnCount = (new Column("ScheduleRepToReportRel", "REPORT_ID")).count();
			columnCount.setColumnAlias("REPORT_COUNT");
			selectQuery.addSelectColumn(columnCount);

			Column cririaColumnCount = (new Column("SRToCriteriaRel", "SCHEDULE_REP_ID")).count();
			cririaColumnCount.setColumnAlias("CRITERIA_COUNT");
			selectQuery.addSelectColumn(cririaColumnCount);

			selectQuery.setCriteria(new Criteria(new Column("ScheduleRepToReportRel", "REPORT_TYPE"), 1, QueryConstants.EQUAL));

			List groupByColList = new ArrayList();
			groupByColList.add(new Column("ScheduleRepToReportRel", "REPORT_ID"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			selectQuery.setGroupByClause(groupByClause);

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn);

			while (dataSet.next()) {
				String reportID = dataSet.getAsString("REPORT_ID");
				totalCount.put(reportID, dataSet.getAsString("REPORT_COUNT"));
				// A CRITERIA_COUNT that does not parse as an integer throws here, and the catch
				// then skips both puts after the loop.
				if (new Integer(dataSet.getAsString("CRITERIA_COUNT")) > 0) {
					withCriteria.put(reportID, dataSet.getAsString("CRITERIA_COUNT"));
				}
			}

			// Both maps are attached only after the whole DataSet is read, so any failure returns
			// an empty object instead of partial maps.
			preDefinedReportDetails.put("withCrit", withCriteria);
			preDefinedReportDetails.put("totCount", totalCount);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred whle getting predefined reports..", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "Exception occurred while getting predefined report schedule details...", e);
				}
			}
		}
		return preDefinedReportDetails;
	}

	/**
	 * Fetches details of schedule report types
	 * @return types of schedule reports
	 */
	private JSONObject getScheduleReportTypes() {
		
		// Counts ScheduleRepToReportRel rows by REPORT_TYPE: "2" is reported as custom and "3" as
		// query, while type 1 is covered by getPredefinedReportNames. The object is created before
		// any put, so a later failure returns it partly filled rather than null.
		JSONObject reportType = null;
		try {
			reportType = new JSONObject();

			reportType.put("custom", getScheduleReportTypeDetails("REPORT_TYPE", "2"));
			reportType.put("query", getScheduleReportTypeDetails("REPORT_TYPE", "3"));

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the scheduled report format count..", e);
		}
		return reportType;
	}

	/**
	 * Returns DBUtil.getRecordCount over SCHEDULE_REP_ID for rows where the given column equals
	 * value, as a string, or "0" if the count throws.
	 */
	private String getScheduleReportTypeDetails(String columnName, String value) {
		String count = "0";
		try {
			Criteria criteria = new Criteria(new Column("ScheduleRepToReportRel", columnName), value, QueryConstants.EQUAL, false);
			count = String.valueOf(DBUtil.getRecordCount("ScheduleRepToReportRel", "SCHEDULE_REP_ID", criteria));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the count of Schedule report count..", e);
		}
		return count;
	}

	/**
	 * Fetches delivery format details
	 * @return delivery format details of schedule reports
	 */
	private JSONObject getScheduleReportDeliveryFormat() {

		JSONObject scheduleReportDeliveryFormat = null;
		try {
			scheduleReportDeliveryFormat = new JSONObject();
			
			// Each delivery name is turned into its stored code by getReportDeliveryFormatCode
			// (attachment 1, zip 2, url 3) and counted against the DELIVERY_FORMAT column of
			// ScheduleRepTask.
			scheduleReportDeliveryFormat.put("zip", getScheduleReportForamtingDetails("DELIVERY_FORMAT", getReportDeliveryFormatCode("zip")));
			scheduleReportDeliveryFormat.put("attachment", getScheduleReportForamtingDetails("DELIVERY_FORMAT", getReportDeliveryFormatCode("attachment")));
			scheduleReportDeliveryFormat.put("url", getScheduleReportForamtingDetails("DELIVERY_FORMAT", getReportDeliveryFormatCode("url")));
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the scheduled report format count..", e);
		}
		return scheduleReportDeliveryFormat;
	}

	/**
	 * Names other than zip, attachment and url fall through to 0, so they would count tasks whose
	 * column holds 0. A null argument makes the string switch throw NullPointerException.
	 */
	private int getReportDeliveryFormatCode(String deliveryFormat) {
		int format = 0;
		switch (deliveryFormat) {
			case "zip":
				format = 2;
				break;
			case "attachment":
				format = 1;
				break;
			case "url":
				format = 3;
				break;
			default:
				break;

		}
		return format;
	}

	/**
	 * Fetches format details of schedule reports
	 * @return report formats of schedule reports
	 */
	private JSONObject getScheduleReportFormat() {

		JSONObject scheduleReportFormat = null;
		try {
			scheduleReportFormat = new JSONObject();

			// Uses the REPORT_FORMAT codes from getReportFormatCode: pdf 1, xlsx 2, csv 3. Keys
			// are named by format, so the order of these puts does not matter.
			scheduleReportFormat.put("csv", getScheduleReportForamtingDetails("REPORT_FORMAT", getReportFormatCode("csv")));
			scheduleReportFormat.put("pdf", getScheduleReportForamtingDetails("REPORT_FORMAT", getReportFormatCode("pdf")));
			scheduleReportFormat.put("xlsx", getScheduleReportForamtingDetails("REPORT_FORMAT", getReportFormatCode("xlsx")));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the scheduled report format count..", e);
		}
		return scheduleReportFormat;
	}

	/**
	 * Shared by both format methods; columnName picks which ScheduleRepTask column is compared
	 * with the code. For example, ("REPORT_FORMAT", 1) counts tasks exported as pdf. Returns "0"
	 * if the count throws.
	 */
	private String getScheduleReportForamtingDetails(String columnName, int value) {
		String count = "0";
		try {
			Criteria criteria = new Criteria(new Column("ScheduleRepTask", columnName), value, QueryConstants.EQUAL, false);
			count = String.valueOf(DBUtil.getRecordCount("ScheduleRepTask", "TASK_ID", criteria));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the count of Schedule report count..", e);
		}
		return count;
	}


	/**
	 * Unknown names map to 0, which matches none of the three listed codes. A null argument throws
	 * NullPointerException in the switch.
	 */
	private int getReportFormatCode(String repFormat) {
		int format = 0;

		switch (repFormat) {
			case "pdf":
				format = 1;
				break;
			case "xlsx":
				format = 2;
				break;
			case "csv":
				format = 3;
				break;
			default:
				break;

		}
		return format;
	}


	/**
	 * Custom reports are CRSaveViewDetails rows with a null QR_QUERY. The entry holds the stored
	 * CustomReportCreateCount parameter, the total, and the count modified in the last six months.
	 */
	private void trackCustomReportUsage() {
		try {

			JSONObject customReport = new JSONObject();
			// Current Usage 
			customReport.put("CRCreateCount", SYMReportUtil.getReportParamter("CustomReportCreateCount"));
			customReport.put("CRTCount", getCustomReportsCount("CustomReport", 0));
			// Count of custom report modified less than six months
			customReport.put("LstCR6MCount", getCustomReportsCount("CustomReport", 6));

			reportTrackingProperties.put("Custom_Reports_Details", customReport);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting custom Report Details...", e);
		}
	}

	/**
	 * Splits CRSaveViewDetails by QR_QUERY: null means a custom report and non-null means a query
	 * report. A positive noOfMonths ANDs in LAST_MODIFIED_TIME after a UTC cutoff that many months
	 * back. Any other reportType leaves criteria null: with 0 months the count runs unfiltered,
	 * and with a positive value the and call throws and the catch returns "0".
	 */
	private String getCustomReportsCount(String reportType, int noOfMonths) {
		String count = "0";
		try {
			Criteria criteria = null;
			switch (reportType) {
				case "CustomReport":
					criteria = new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.EQUAL);
					break;
				case "QueryReport":
					criteria = new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.NOT_EQUAL);
					break;

				default:
					break;

			}

			if (noOfMonths > 0 && noOfMonths > 0) {
				java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				int n = -noOfMonths; // x months ago.
				calendar.add(Calendar.MONTH, n);
				long result = calendar.getTimeInMillis();
				criteria = criteria.and(
						new Criteria(Column.getColumn("CRSaveViewDetails", "LAST_MODIFIED_TIME"), result, QueryConstants.GREATER_THAN));
			}

			count = String.valueOf(DBUtil.getRecordCount("CRSaveViewDetails", "CRSAVEVIEW_ID", criteria));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting the count of Schedule report count..", e);
		}
		return count;
	}

	/**
	 * Finds the category of one report constant and stores its parameter value under the
	 * constant's string key in that category's object, then puts the object into the result under
	 * the category name. Repeated puts store the same object again, so a category key appears once
	 * any constant from it is found. Constants in no list are ignored.
	 */
	private void updateReportUsageDetails(int reportConstant) {
		try {
			String reportCategory = getReportCategory(reportConstant);
			if (reportCategory != null) {
				switch (reportCategory) {
					case "User_Reports_Details":

						// Example: constant 1024 found in the user list stores
						// getReportParamter("1024") under key "1024" of User_Reports_Details.
						userReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("User_Reports_Details", userReportDetails);
						break;
					case "Computer_Details":
						computerReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("Computer_Details", computerReportDetails);
						break;
					case "Group_Reports_Details":
						groupReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("Group_Reports_Details", groupReportDetails);
						break;
					case "OU_Reports_Details":
						ouReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("OU_Reports_Details", ouReportDetails);
						break;
					case "GPO_Reports_Details":
						gpoReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("GPO_Reports_Details", gpoReportDetails);
						break;
					case "Domain_Reports_Details":
						domainReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("Domain_Reports_Details", domainReportDetails);
						break;
					case "Sites_Reports_Details":
						siteReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("Sites_Reports_Details", siteReportDetails);
						break;
					case "User_Logon_Details":
						// Logon constants land in the same object that already holds
						// UserLogonTimeUsageDetails, so both sit under one key.
						userLogonReportDetails.put(String.valueOf(reportConstant), SYMReportUtil.getReportParamter(String.valueOf(reportConstant)));
						reportTrackingProperties.put("User_Logon_Details", userLogonReportDetails);
						break;
					default:
						break;

				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while updating the report usage details...", e);
		}
	}

	/**
	 * The first list that contains the constant wins, checked in the order user, computer, domain,
	 * GPO, OU, sites, group, logon. A constant listed in two categories is counted only under the
	 * earlier one. Null means no category.
	 */
	private String getReportCategory(int reportConstant) {
		if (ADReportsUtil.getUserReportList().contains(reportConstant)) {
			return "User_Reports_Details";
		} else if (ADReportsUtil.getComputerReportList().contains(reportConstant)) {
			return "Computer_Details";
		} else if (ADReportsUtil.getDomainReportList().contains(reportConstant)) {
			return "Domain_Reports_Details";
		} else if (ADReportsUtil.getGPOReportList().contains(reportConstant)) {
			return "GPO_Reports_Details";
		} else if (ADReportsUtil.getOUReportList().contains(reportConstant)) {
			return "OU_Reports_Details";
		} else if (ADReportsUtil.getSitesReportList().contains(reportConstant)) {
			return "Sites_Reports_Details";
		} else if (ADReportsUtil.getGroupReportList().contains(reportConstant)) {
			return "Group_Reports_Details";
		} else if (ADReportsUtil.getUserLogonReportList().contains(reportConstant)) {
			return "User_Logon_Details";
		}

		return null;
	}

	/**
	 * Adds the UserLogonTimeUsageDetails entry to the logon object, which
	 * getReportTrackerProperties has just reset, and publishes the object under
	 * User_Logon_Details. If the parameter lookup throws, neither step happens.
	 */
	private void trackUserLogonReportDetails() {

		try {

			userLogonReportDetails.put("UserLogonTimeUsageDetails", SYMReportUtil.getReportParamter("UserLogonTimeSpecificationUsage"));
			reportTrackingProperties.put("User_Logon_Details", userLogonReportDetails);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while getting UserLogon Report Details...", e);
		}
	}

}
