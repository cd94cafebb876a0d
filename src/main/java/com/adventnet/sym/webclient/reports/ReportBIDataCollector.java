/*
 * Serves a reporting API for business intelligence tools. It reports or changes the BI consent,
 * lists the report modules and tables a user can reach, and returns pages of rows from one table
 * as JSON. Each public entry point reads its inputs from the APIRequest parameter map and rejects
 * MSP setups with 15005; the data calls also reject a disabled consent with 15004. Query building
 * and module access checks are left to ReportBIUtil. Errors come back as JSON objects holding
 * error_code and error_description. The private helpers log exceptions and return null, empty or
 * partial results instead of throwing.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.consents.ConsentStatusUtil;
import com.me.devicemanagement.framework.server.consents.ConsentsUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportBIDataCollector {
	
	/**
	 * Shared instance, created lazily by getInstance on first call. The class has no instance
	 * fields, so every caller sees the same behaviour through it.
	 */
	public static ReportBIDataCollector reportBIDataCollector = null;
	protected static String className = ReportBIDataCollector.class.getName();
	protected static Logger out = Logger.getLogger(className);
	/**
	 * Consent group name that getReportBIConsent reads when deciding whether the data endpoints
	 * are open.
	 */
	private static final String BUSINESS_INTEL = "BusinessIntel";
	
	public static ReportBIDataCollector getInstance() {
		if (reportBIDataCollector == null) {
			reportBIDataCollector = new ReportBIDataCollector();
		}
		return reportBIDataCollector;
	}

	/**
	 * Returns the current consent state, or applies a new one when a "status" parameter is
	 * present. Returns null instead of an error object if anything throws.
	 */
	public JSONObject checkReportBIConsent(APIRequest apiRequest) {
		JSONObject consentJSON = new JSONObject();
		try {
			HashMap parameterList = apiRequest.getParameterList();

			String status = (String) parameterList.get("status");
			Long loginID = (Long) parameterList.get("loginid");
			Long userID = (Long) parameterList.get("userid");
			Long customerID = (Long) parameterList.get("customerid");
			String userName = DMUserHandler.getUserName(loginID);

			// The MSP check runs only after the parameters are read and the user name is looked
			// up, so a failure in those steps yields null rather than 15005.
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

			if (isMSP) {
				return setErrorDetails("15005", "Report API not available for MSP yet..!");
			}

			/* if status is present - update else return current status */
			if (status != null && updateReportAPIConsent(Boolean.valueOf(status), userID, customerID, userName)) {
				consentJSON.put("MESSAGE", "Report BI Consent Status has been Successfully Updated");
			}
			else {
				consentJSON.put("consentStatus", getReportBIConsent());
			}

			return consentJSON;
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while checkOrChangeReportBIConsent" + e);
			return null;
		}
	}

	/**
	 * Lists, for the calling user, each accessible module with a tableDetails array describing its
	 * tables for the requested apiVersion. Errors are wrapped in a one-element array so the return
	 * type stays a JSONArray.
	 */
	public JSONArray getAvailableReportsDetails(APIRequest apiRequest) {

		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if (isMSP) {
			return new JSONArray().put(setErrorDetails("15005", "Report API not available for MSP yet..!"));
		}

		if (!getReportBIConsent()) {
			return new JSONArray().put(setErrorDetails("15004", "Report API Consent not enabled. Please enable and continue"));
		}

		HashMap parameterList = apiRequest.getParameterList();
		Long userID = (Long) parameterList.get("userid");
		String apiVersion = (String) parameterList.get("apiVersion");

		JSONArray moduleDetails = ReportBIUtil.getModuleDetailsForUser(userID);
		return getAvailableModulesAndTables(moduleDetails, apiVersion);
	}

	/**
	 * Returns one page of a report table's rows. Checks run in a fixed order: MSP 15005, consent
	 * 15004, missing tableid 15000, unknown tableid 15001, no module access 15002, then
	 * unavailable in this version 15003.
	 */
	public JSONObject getTableDataForTableID(APIRequest apiRequest) {
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

		if (isMSP) {
			return setErrorDetails("15005", "Report API not available for MSP yet..!");
		}

		if (!getReportBIConsent()) {
			return setErrorDetails("15004", "Report API Consent not enabled. Please enable and continue");
		}

		HashMap parameterList = apiRequest.getParameterList();
		Long userID = (Long) parameterList.get("userid");
		String tableID = (String) parameterList.get("tableid");
		String modifiedTimeString = (String) parameterList.get("modifiedtime");
		String offset = (String) parameterList.get("offset");
		String apiVersion = (String) parameterList.get("apiVersion");
		String rowCount = (String) parameterList.get("rowcount");
		// Row count defaults to 1000. Offset defaults to "0", and the modified-time filter is left
		// null when the parameter is absent.
		Integer rowCountNumber = rowCount == null ? 1000 : Integer.parseInt(rowCount);
		offset = offset == null ? "0" : offset;

		Long modifiedTime = modifiedTimeString == null ? null : Long.valueOf(modifiedTimeString);

		SelectQuery tableSelectQuery = null;
		String query = null;
		Boolean isTableAvailable = false;
		JSONArray metaDataForTableData = new JSONArray();
		JSONObject dataForTable = new JSONObject();

		if (tableID == null) {
			return setErrorDetails("15000", "TableID is not present in the request");
		}

		// The table's module comes from its ReportBIQuery row; a null here means no such table row
		// exists.
		Long moduleID = getModuleIDForTableID(Long.valueOf(tableID));
		if (moduleID == null) {
			return setErrorDetails("15001", "TableID is invalid");
		}

		Boolean isUserModule = ReportBIUtil.moduleApplicableForUser(moduleID, userID);
		if (isUserModule) {
			Long loginID = DCCoreUserHandler.getLoginIDForUserID(userID);
			try {
				// Holding the Common_Write role is passed to the query builder as the admin flag.
				// The customer IDs the user can see are passed along with it.
				Boolean isUserAdmin = DMUserHandler.isUserInRole(loginID, "Common_Write");
				ArrayList customersInfo = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
				Long[] customerIDS = getCustomerIDSfromCustomersInfo(customersInfo);
				// one extra row is fetched to detect whether more rows are available
				tableSelectQuery = ReportBIUtil.getSelectQueryForModuleTable(Long.valueOf(tableID), isUserAdmin, customerIDS, userID, modifiedTime, Integer.parseInt(offset), apiVersion,
						rowCountNumber + 1);
				// Column metadata comes from the query's select columns, so a null query gives an
				// empty array. Either a null query or empty metadata ends in error 15003.
				metaDataForTableData = getMetaDataForSelectQueryModuleTable(tableSelectQuery);
				if (tableSelectQuery != null && metaDataForTableData.length() != 0) {
					dataForTable = getJSONDataFromSelectQuery(Long.valueOf(tableID), tableSelectQuery, metaDataForTableData, rowCountNumber);
					isTableAvailable = true;
				}
				if (isTableAvailable) {
					return dataForTable;
				}
				else {
					return setErrorDetails("15003", "Table is not available in this version");
				}
			}
			catch (Exception e) {
				out.log(Level.WARNING, " Exception while getting Table Data for Table ID" + e);
				// On an exception, the result is whatever dataForTable holds at that point. That
				// is an empty object unless getJSONDataFromSelectQuery had already returned.
				return dataForTable;
			}
		}
		else {
			return setErrorDetails("15002", "User does not have privileges over this table");
		}
	}

	/**
	 * Builds one entry per ReportBIQuery row with tableName, tableID and lookUpDetails.
	 * lookUpDetails lists the associations in which this table is the child. When no association
	 * DataObject is returned, putting null makes org.json drop the lookUpDetails key.
	 */
	private static JSONArray convertReportTableDetailsDOToJSON(DataObject reportQueryDO) {
		JSONArray tableDetails = new JSONArray();
		try {
			Iterator iterator = reportQueryDO.getRows("ReportBIQuery");

			while (iterator.hasNext()) {
				JSONObject reportQueryDetails = new JSONObject();
				Row reportQueryRow = (Row) iterator.next();

				Long tableID = (Long) reportQueryRow.get("TABLE_ID");
				String tableName = (String) reportQueryRow.get("TABLE_NAME");
				JSONArray tableAssociation = null;
				reportQueryDetails.put("tableName", tableName);
				reportQueryDetails.put("tableID", tableID);

				Criteria tableAssociationCriteria = new Criteria(new Column("ReportBITableAssociation", "CHILD_TABLE_ID"), tableID, QueryConstants.EQUAL);
				DataObject tableAssociationDO = ReportBIUtil.getReportBITableDetails("ReportBITableAssociation", tableAssociationCriteria);

				if (tableAssociationDO != null) {
					tableAssociation = getTableAssociationJSONFromDO(tableAssociationDO);
				}
				reportQueryDetails.put("lookUpDetails", tableAssociation);
				tableDetails.put(reportQueryDetails);
			}
			return tableDetails;
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while converting DataObject to HashMap" + e);
			return null;
		}
	}

	/**
	 * Copies each CUSTOMER_ID into an array sized to the list. If a cast fails part-way, the
	 * remaining slots stay null and the array is still returned.
	 */
	private static Long[] getCustomerIDSfromCustomersInfo(ArrayList customersInfo) {
		Long[] customerIDS = new Long[customersInfo.size()];

		try {
			for (int i = 0; i < customersInfo.size(); i++) {
				HashMap customerDetails = (HashMap) customersInfo.get(i);
				Long customerID = (Long) customerDetails.get("CUSTOMER_ID");
				customerIDS[i] = customerID;
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while converting CustomersInfo to Array" + e);
		}
		return customerIDS;
	}

	/**
	 * Produces one {COLUMN_NAME, COLUMN_DATA_TYPE} entry per select column, in select order. The
	 * name is the column alias, and that alias is also the key used later to read dataset values.
	 */
	private static JSONArray getMetaDataForSelectQueryModuleTable(SelectQuery tableSelect) {
		JSONArray metaDataJSON = new JSONArray();

		try {
			if (tableSelect != null) {
				List listOfColumns = tableSelect.getSelectColumns();
				for (int i = 0; i < listOfColumns.size(); i++) {
					JSONObject columnDetails = new JSONObject();
					Column singleColumn = (Column) listOfColumns.get(i);
					String columnName = singleColumn.getColumnAlias();
					String columnDataType = singleColumn.getDataType();
					columnDetails.put("COLUMN_NAME", columnName);
					columnDetails.put("COLUMN_DATA_TYPE", columnDataType);
					metaDataJSON.put(columnDetails);
				}
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while constructing meta data For Select Query" + e);
		}
		return metaDataJSON;
	}

	/**
	 * Reads rows until the dataset ends or rowCountNumber rows are collected. The result holds
	 * nextSyncRowsAvailable, dataCount, metaData and data. Example: rowcount "50" makes the query
	 * ask for 51 rows. The loop stops once count reaches 50 and sets the flag to true, so the 51st
	 * row is never added to data.
	 */
	private static JSONObject getJSONDataFromSelectQuery(Long tableID, SelectQuery tableSelect, JSONArray metaData, Integer rowCountNumber) {
		JSONObject tableDataWithMeta = new JSONObject();
		JSONArray tableData = new JSONArray();
		int count = 0;
		try {
			DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(tableSelect);
			// Set false up front so the key exists even when the dataset is empty or the limit is
			// never reached.
			tableDataWithMeta.put("nextSyncRowsAvailable", false);
			while (dataSet.next()) {
				JSONObject tableRowData = new JSONObject();
				for (int i = 0; i < metaData.length(); i++) {
					JSONObject columnObject = (JSONObject) metaData.get(i);
					String columnName = (String) columnObject.get("COLUMN_NAME");
					Object dataValue = dataSet.getValue(columnName);
					// Each value passes through the per-table transform before placeholder checks,
					// so a transformed value of "--" is also blanked.
					dataValue = ReportBIUtil.getTransformedDataValue(tableID, columnName, dataValue);
					// Null and the placeholder strings "--NA--", "--" and "-" are all sent as an
					// empty string.
					if (dataValue == null || dataValue.equals("--NA--") || dataValue.equals("--") || dataValue.equals("-")) {
						dataValue = "";
					}
					// Looked up for every column of every row. When the table's SET_DISTINCT flag
					// is true, underscores in output keys become spaces, so "OS_NAME" becomes "OS
					// NAME". The metaData array keeps the original alias.
					Row tableRow = DBUtil.getRowFromDB("ReportBIQuery", "TABLE_ID", tableID);
					if(tableRow != null){
						Boolean hasDistinct = (Boolean)tableRow.get("SET_DISTINCT");
						if(hasDistinct) {
							columnName = columnName.replace('_', ' ');
						}
					}
					tableRowData.put(columnName, dataValue);
				}
				count++;
				tableData.put(tableRowData);
				if (count == rowCountNumber) {
					tableDataWithMeta.put("nextSyncRowsAvailable", true);
					break;
				}
			}
			// Also reached with partial data when no exception occurs. After an exception, only
			// the keys already put are returned: nextSyncRowsAvailable, or nothing.
			tableDataWithMeta.put("dataCount", count);
			tableDataWithMeta.put("metaData", metaData);
			tableDataWithMeta.put("data", tableData);
			return tableDataWithMeta;
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while constructing JSON data For Select Query" + e);
		}
		return tableDataWithMeta;
	}

	/**
	 * Turns each association row into child and parent table IDs plus the aliases of the two
	 * linked columns. The aliases default to "" when no CRColumns row is found.
	 */
	private static JSONArray getTableAssociationJSONFromDO(DataObject tableAssociationDO) {
		JSONArray tableAssociation = new JSONArray();
		try {
			Iterator tableAssociationIterator = tableAssociationDO.getRows("ReportBITableAssociation");
			while (tableAssociationIterator.hasNext()) {
				JSONObject lookUpDetails = new JSONObject();
				Row tableAssociationRow = (Row) tableAssociationIterator.next();
				Long lookUpTableID = (Long) tableAssociationRow.get("CHILD_TABLE_ID");
				Long lookUpColumnID = (Long) tableAssociationRow.get("CHILD_COLUMN_ID");
				Long lookedUpTableID = (Long) tableAssociationRow.get("PARENT_TABLE_ID");
				Long lookedUpColumnID = (Long) tableAssociationRow.get("PARENT_COLUMN_ID");
				String lookUpColumnName = "";
				String lookedUpColumnName = "";
				// Fetches both column aliases with one IN query rather than two lookups. Rows are
				// matched back by COLUMN_ID to tell the child column from the parent column.
				Criteria columnDetailsCrit = new Criteria(new Column("CRColumns", "COLUMN_ID"), new Long[] { lookUpColumnID, lookedUpColumnID }, QueryConstants.IN);
				DataObject columnDetailsDO = ReportBIUtil.getColumnDetailsForCriteria(columnDetailsCrit);
				if (columnDetailsDO != null) {
					Iterator columnDetailsIterator = columnDetailsDO.getRows("CRColumns");
					while (columnDetailsIterator.hasNext()) {
						Row columnDetailsRow = (Row) columnDetailsIterator.next();
						Long columnID = (Long) columnDetailsRow.get("COLUMN_ID");
						if (columnID.equals(lookUpColumnID)) {
							lookUpColumnName = (String) columnDetailsRow.get("COLUMN_NAME_ALIAS");
						}
						else if (columnID.equals(lookedUpColumnID)) {
							lookedUpColumnName = (String) columnDetailsRow.get("COLUMN_NAME_ALIAS");
						}
					}
				}
				lookUpDetails.put("lookUpColumnName", lookUpColumnName);
				lookUpDetails.put("lookUpTableID", lookUpTableID);
				lookUpDetails.put("lookedUpTableID", lookedUpTableID);
				lookUpDetails.put("lookedUpColumnName", lookedUpColumnName);
				tableAssociation.put(lookUpDetails);
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING, " Exception while constructing JSONArray for tableAssociation" + e);
		}
		return tableAssociation;
	}

	/**
	 * Adds a tableDetails array to each module object in place and returns the same array. If an
	 * exception stops the loop, modules after that point have no tableDetails. A null result from
	 * convertReportTableDetailsDOToJSON also leaves the key absent.
	 */
	private static JSONArray getAvailableModulesAndTables(JSONArray moduleDetails, String apiVersion) {
		try {
			for (int i = 0; i < moduleDetails.length(); i++) {
				JSONObject currentModule = (JSONObject) moduleDetails.get(i);
				Long moduleID = currentModule.getLong("moduleID");
				DataObject tableDetailsDO = ReportBIUtil.getTableDetailsForModule(moduleID, apiVersion);
				JSONArray availableTables = convertReportTableDetailsDOToJSON(tableDetailsDO);
				currentModule.put("tableDetails", availableTables);
				moduleDetails.put(i, currentModule);
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING, "Exception in getting Available Report Modules and Tables for the user" + e);
		}
		return moduleDetails;
	}

	/**
	 * Returns the MODULE_ID of the first ReportBIQuery row matching the table ID. Returns null
	 * when nothing matches or the lookup throws.
	 */
	private static Long getModuleIDForTableID(Long tableID) {
		Long moduleID = null;
		try {
			Criteria tableIDCriteria = new Criteria(new Column("ReportBIQuery", "TABLE_ID"), tableID, QueryConstants.EQUAL);
			DataObject reportTableIDDO = ReportBIUtil.getReportBITableDetails("ReportBIQuery", tableIDCriteria);
			if (reportTableIDDO != null && !reportTableIDDO.isEmpty()) {
				Row reportTableRow = reportTableIDDO.getFirstRow("ReportBIQuery");
				moduleID = (Long) reportTableRow.get("MODULE_ID");
			}
		}
		catch (Exception e) {
			out.log(Level.WARNING, "Exception while fetching module ID for Table ID" + e);
		}
		return moduleID;
	}

	/**
	 * Builds the error body shared by all endpoints.
	 */
	private JSONObject setErrorDetails(String errorCode, String errorMessage) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("error_code", errorCode);
			jsonObject.put("error_description", errorMessage);
		}
		catch (Exception e) {
			out.log(Level.SEVERE, "Exception while setting error details in message response ", e);
		}
		return jsonObject;
	}
	
	/**
	 * Consent counts as enabled only when the status of the first consent in the BusinessIntel
	 * group equals 1. Any failure, such as an empty group, leaves it false.
	 */
	public Boolean getReportBIConsent() {
		Boolean consentStatus = false;
		try {
			JSONArray consentGroup = ConsentsUtil.getConsentDetails(BUSINESS_INTEL);
			JSONObject consent = (JSONObject) consentGroup.get(0);
			// The ID is read as an int and widened to long for the status lookup.
			Long consentId = (long) consent.getInt("CONSENT_ID");
			int status = ConsentStatusUtil.getConsentStatus(consentId);
			consentStatus = status == 1;
		}
		catch (Exception e) {
			out.log(Level.SEVERE, "Exception while getting Report BI Consent", e);
		}
		return consentStatus;
	}
	
	/**
	 * Saves the consent whose CONSENT_NAME is "BIIntegerationRequire" with the given status. The
	 * record is sent as a single-entry list in the id/status/desc/isDelete form that
	 * saveConsentList takes. Returns false without saving when that Consent row is missing.
	 */
	public Boolean updateReportAPIConsent(Boolean status, Long userID, Long customerID, String userName) {
		Boolean consentUpdated = false;
		try {
			Row biIntegerationRow = DBUtil.getRowFromDB("Consent", "CONSENT_NAME", "BIIntegerationRequire");
			if (biIntegerationRow != null) {
				Long biIntegID = (Long)biIntegerationRow.get("CONSENT_ID");
				JSONArray consentArray = new JSONArray();
				JSONObject consentJSON = new JSONObject();
				consentJSON.put("id", biIntegID);
				consentJSON.put("status", status);
				consentJSON.put("desc", "");
				consentJSON.put("isDelete", false);
				consentArray.put(consentJSON);
				// The user name, user ID and customer ID are passed along with the list to the
				// privacy settings save.
				consentUpdated = PrivacySettingsUtil.saveConsentList(consentArray, userName, userID, customerID);
			}
		}
		catch (Exception e) {
			out.log(Level.SEVERE, "Exception while updating Report BI Consent", e);
		}
		return consentUpdated;
	}
}
