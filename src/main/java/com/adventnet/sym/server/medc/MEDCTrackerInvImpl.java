/*
 * Collects inventory usage statistics from the database into one Properties object, keyed by fixed
 * names, with several values stored as JSON text. getTrackerProperties starts from an empty object
 * and then calls a fixed sequence of private collectors; each one builds queries, runs them
 * through RelationalAPI or DataAccess, and writes its keys into the shared
 * inventoryTrackerProperties field. Scalar counts mostly go through getValue, which returns a
 * string, or updateProperty, which writes a key directly, while JSON collectors fill a local
 * JSONObject and store its text even when part of the gathering fails. Most collectors log and
 * swallow their errors, so a failed query usually yields "0", a default, or a missing key rather
 * than an exception.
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
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanRulesUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its results in instance state, so one instance should not be asked for properties from two
 * threads at once: each collector writes into the same Properties field.
 */
public class MEDCTrackerInvImpl implements MEDCTracker {

    /**
     * Property keys and JSON keys used in the output; some are instance constants and some static,
     * but all are plain fixed strings.
     */
    public final String FILE_SCAN_DETAILS = "File_Scan_Details";
    public static final String METRO_APP_DETAILS = "Metro_App_Details";
    public final String IS_FILE_SCAN_SCHEDULED = "Is_File_Scan_Scheduled";
    public final String FILE_SCAN_SCHEDULE_FREQUENCY = "File_Scan_Schedule_Frequency";
    public final String SUCCESSFULLY_SCANNED_COMPUTERS_COUNT = "Successfully_Scanned_Computers_Count";
    public static final String BITLOCKER_RECOVERY_KEY_DETAILS = "Bitlocker_Recovery_Key_Details";
    public static final String INV_SCAN_SETTINGS = "Inv_Scan_Settings";

    /**
     * Shared result map that every collector writes into; replaced with a fresh object at the
     * start of each getTrackerProperties call when it already holds entries.
     */
    private Properties inventoryTrackerProperties = new Properties();
    private Logger logger = Logger.getLogger("METrackLog");
    /**
     * Label passed to SyMLogger as the class name in log entries; it is not the actual class name.
     */
    private String sourceClass = "MEDCInvImpl";

    /**
     * Builds the full property set by running every collector in turn and returns the live field,
     * not a copy. A later call assigns a new Properties object rather than clearing the old one,
     * so a map returned earlier keeps its values.
     */
    @Override
    public Properties getTrackerProperties() {

        SyMLogger.info(logger, sourceClass, "getProperties", "Inventory implementation starts...");

        // Starting from an empty map stops keys from an earlier run surviving when a collector
        // this time writes nothing, for example when updateProperty finds no row.
        if (!inventoryTrackerProperties.isEmpty()) {
            inventoryTrackerProperties = new Properties();
        }

        // Order matters only where keys overlap: addSummaryCount writes the top-level
        // "ProhibitedSW", while getPSWDetails later writes a separate "ProhibitedSW" inside the
        // PSW_Details JSON, so both exist side by side.
        addSummaryCount();
        addSWMCount();
        addLicenseCount();
        addGroupedSWCount();
        addSilentSwitchesCount();
        addCategoriesCount();
        addHardwareCount();
        addWarrantyCount();
        addManualEntryCount();
        addSWTypeCount();
        // addScanFrequency first writes "empty" and only overwrites it when its query returns a
        // non-null value, so this key is present after every run that gets past the query
        // construction.
        addScanFrequency();
        addDiffEnabled();
        addFailureCases();
        // The next collectors each write one JSON-valued property; their internal failures leave a
        // partial or empty JSON object rather than skipping the key.
        getPSWDetails();
        getBlockExeDetails();
        addFileScanDetails();
        addCommunitySharingDetails();
        addMetroAppScanFailure();
        FileScanRulesDetails();
        addModernMgmtTracking();
        addBitlockerRecoveryKeyDetails();
        getInvScanSettings();

        // Logs the whole map, including every JSON string, once all collectors have run.
        SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : "+getInventoryTrackerProperties());
        SyMLogger.info(logger, sourceClass, "getProperties", "Inventory implementation ends...");

        // Returns the same object held in the field, so a caller that mutates it also changes what
        // a later log line or getter would see until the next reset.
        return getInventoryTrackerProperties();
    }

    /**
     * Counts PolicyDetails rows by POLICY_ID; getValue turns a missing row, null result or query
     * failure into "0".
     */
    private String addPolicyCount() {
        SelectQuery query = new SelectQueryImpl(new Table("PolicyDetails"));
        Column policyID = Column.getColumn("PolicyDetails", "POLICY_ID").count();
        query.addSelectColumn(policyID);
        return getValue(query);
    }


    /**
     * Takes the largest APP_COUNT in PolicyDetails; with no policies the aggregate is null, which
     * getValue reports as "0".
     */
    private String addMaxAppsPerPolicyCount() {
        SelectQuery query = new SelectQueryImpl(new Table("PolicyDetails"));
        Column appCount = Column.getColumn("PolicyDetails", "APP_COUNT").maximum();
        query.addSelectColumn(appCount);
        return getValue(query);
    }

    /**
     * Counts every ApplicationDetails row, regardless of BLOCK_METHOD.
     */
    private String addNoOfApps() {
        SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
        Column appID = Column.getColumn("ApplicationDetails", "APP_ID").count();
        query.addSelectColumn(appID);
        return getValue(query);
    }

    /**
     * Counts ApplicationDetails rows whose BLOCK_METHOD equals 1; reported in the block details as
     * the path-rule count.
     */
    private String addNoOfPathRules() {
        SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
        Column appID = Column.getColumn("ApplicationDetails", "APP_ID").count();
        query.addSelectColumn(appID);
        query.setCriteria(new Criteria(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"), 1, QueryConstants.EQUAL));
        return getValue(query);
    }

    /**
     * Same count as the path-rule query but for BLOCK_METHOD 2; together with the value-1 query it
     * need not add up to addNoOfApps, since other method values are not counted here.
     */
    private String addNoOfHashRules() {
        SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
        Column appID = Column.getColumn("ApplicationDetails", "APP_ID").count();
        query.addSelectColumn(appID);
        query.setCriteria(new Criteria(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"), 2, QueryConstants.EQUAL));
        return getValue(query);
    }

    /**
     * Counts AppliedConfigHistory rows with STATUS 11; reported in the block details as the
     * restart-status count.
     */
    private String addRestartStatusCount() {
        SelectQuery query = new SelectQueryImpl(new Table("AppliedConfigHistory"));
        Column historyID = Column.getColumn("AppliedConfigHistory", "HISTORY_ID").count();
        query.addSelectColumn(historyID);
        query.setCriteria(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), 11, QueryConstants.EQUAL));
        return getValue(query);
    }


    /**
     * Writes two keys into the given JSON object: whether a file scan schedule exists and its
     * repeat frequency. Only the first matching schedule row is read, and on any failure the keys
     * may be absent.
     */
    private void addFileScanFrequencyDetails(JSONObject fileScanJSONObj) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            // Schedule is inner-joined to Calendar, Scheduled_Task and Task_Input on SCHEDULE_ID,
            // so a schedule missing any of those rows cannot match.
            SelectQuery query = new SelectQueryImpl(Table.getTable("Schedule"));
            query.addJoin(new Join("Schedule", "Calendar", new String[]
                    {"SCHEDULE_ID"}, new String[]
                    {"SCHEDULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Schedule", "Scheduled_Task", new String[]
                    {"SCHEDULE_ID"}, new String[]
                    {"SCHEDULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Schedule", "Task_Input", new String[]
                    {"SCHEDULE_ID"}, new String[]
                    {"SCHEDULE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("Calendar", "REPEAT_FREQUENCY"));
            // Matches schedule names against the pattern with LIKE and keeps only tasks whose
            // ADMIN_STATUS is 3.
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "InvFileScanTaskScheduler_*", QueryConstants.LIKE)
                    .and(new Criteria(Column.getColumn("Task_Input", "ADMIN_STATUS"), 3, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            // Defaults used when no schedule row is found: not scheduled, frequency "--".
            Boolean isFileScanSchduled = false;
            String fileScanScheduleFreq = "--";
            // Any row at all marks the scan as scheduled; a null REPEAT_FREQUENCY still counts as
            // scheduled but keeps the "--" frequency.
            if (ds.next()) {
                isFileScanSchduled = true;
                Object value = ds.getValue(1);
                if (value != null) {
                    fileScanScheduleFreq = value.toString();
                }
            }
            // Both keys are written only after the query succeeds; an exception before this point
            // leaves the caller's JSON without them.
            fileScanJSONObj.put(IS_FILE_SCAN_SCHEDULED, isFileScanSchduled);
            fileScanJSONObj.put(FILE_SCAN_SCHEDULE_FREQUENCY, fileScanScheduleFreq);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addFileScanFrequencyDetails", "exception while adding file scan frequency details", e);
        } finally {
            // Closes the data set before the connection; the connection is closed only when still
            // open, and close errors are logged, not thrown.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    if (!conn.isClosed()) {
                        conn.close();
                    }
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "addFileScanFrequencyDetails", "Exception when closing streams : ", e);
            }
        }
    }


    /**
     * Puts the count of InvComputerFileScanStatus rows with a non-null COMPUTER_ID, with no filter
     * on scan status, under SUCCESSFULLY_SCANNED_COMPUTERS_COUNT.
     */
    private void addSuccessfullyScannedComputersCount(JSONObject fileScanJSONObj) {
        SelectQuery query = new SelectQueryImpl(new Table("InvComputerFileScanStatus"));
        Column computersScannedCount = Column.getColumn("InvComputerFileScanStatus", "COMPUTER_ID").count();
        query.addSelectColumn(computersScannedCount);
        try {
            // getValue already maps query failures to "0"; only the JSON put can raise the
            // JSONException caught below.
            fileScanJSONObj.put(SUCCESSFULLY_SCANNED_COMPUTERS_COUNT, getValue(query));
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, "addSuccessfullyScannedComputersCount", "Exception while add data to the json object : ", e);
        }
    }
    /**
     * Reads COMMERCIAL_SW_ALERT from the first row getValue sees in InvCommercialSWParams; an
     * empty table or null value gives "0".
     */
    private String addCSWSharingDetails() {
        SelectQuery query = new SelectQueryImpl(new Table("InvCommercialSWParams"));
        query.addSelectColumn(new Column("InvCommercialSWParams", "COMMERCIAL_SW_ALERT"));
        return getValue(query);
    }

    /**
     * Stores the commercial software sharing settings as JSON under "CSW_Settings": two inventory
     * parameters and one table value.
     */
    private void addCommunitySharingDetails(){
        JSONObject cswObject = new JSONObject();
    	try {
            // String.valueOf turns a null parameter into the text "null" instead of throwing, so a
            // missing parameter is still reported.
            String invParamValue = String.valueOf(InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN"));
            cswObject.put("CSWAutoAssign", invParamValue);
            // Entries are put in order, so an exception on a later one leaves the earlier entries
            // in the stored JSON.
            cswObject.put("CSWSharing",addCSWSharingDetails());
            invParamValue = String.valueOf(InvDBUtil.getInstance().getInvParameter("PSW_BLOCKEXE_ALERT"));
            cswObject.put("PSWBlockExeSharing", invParamValue);
    	} catch (Exception e) {
    		SyMLogger.error(logger, sourceClass, "Exception while adding community sharing details details", "Exception : ", e);
    	}
        // Written outside the try so the key is always set, as "{}" at worst.
        inventoryTrackerProperties.setProperty("CSW_Settings", cswObject.toString());
    }
    
    /**
     * Stores two arrays under "FILESCANRULES_OBJECT": rules not added by the system user, and
     * rules whose MODIFIED_BY is not "--". A rule can appear in both arrays.
     */
    private void FileScanRulesDetails(){
    	JSONObject FileScanRulesJSON = new JSONObject();
    	try {
    		FileScanRulesJSON.put("NEW_FILESCANRULES",addNewFileScanRulesandExtensions());
        	FileScanRulesJSON.put("MODIFIED_FILESCANRULES",addModifiedFileScanRulesandExtensions());
    	} catch (Exception e) {
    		SyMLogger.error(logger, sourceClass, "Exception while adding File Scan Rules Details(FileScanRulesDetails)", "Exception : ", e);
    	}
        // Set even after a failure, so the stored JSON can be empty or hold only the first array.
        inventoryTrackerProperties.setProperty("FILESCANRULES_OBJECT", FileScanRulesJSON.toString());
    }
    
    /**
     * Stores, as JSON under INV_SCAN_SETTINGS, one entry per enabled scan class name with its
     * count of enabled setting rows, plus per-store counts of enabled certificate stores when
     * class ID 47 is enabled.
     */
    private void getInvScanSettings(){
        JSONObject selectedClassData=new JSONObject();
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvScanSetting"));
        Column colClassName = Column.getColumn("WMIClass", "CLASS_NAME");
        Column classIDCol = Column.getColumn("InvScanSetting", "CLASS_ID");
        selectQuery.addJoin(new Join("InvScanSetting","WMIClass",new String[]{"CLASS_ID"},new String[]{"CLASS_ID"},Join.INNER_JOIN));
        selectQuery.addSelectColumn(colClassName);
        // The count is taken per group of class name and class ID, so it is the number of enabled
        // InvScanSetting rows for that class.
        selectQuery.addSelectColumn(colClassName.count());
        selectQuery.addSelectColumn(classIDCol);
        ArrayList arrayList = new ArrayList();
        arrayList.add(colClassName);
        arrayList.add(classIDCol);
        // Grouping by both name and ID means two classes sharing a name form two groups; the later
        // one then overwrites the earlier in the JSON because keys must be unique.
        selectQuery.setGroupByClause(new GroupByClause(arrayList));
        // IS_SCAN_ENABLED is compared with the string "true", not a boolean.
        Criteria scanStatusCri = new Criteria(Column.getColumn("InvScanSetting","IS_SCAN_ENABLED"),"true",QueryConstants.EQUAL);
        selectQuery.setCriteria(scanStatusCri);
        try{
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(selectQuery, conn);
            // Class IDs of the enabled groups, kept only to decide whether the certificate store
            // query below runs.
            List<Integer> enabledClassID = new ArrayList<>();
            while(ds.next()){
                // Key is the class name and value the raw count object from the result set; the ID
                // goes to enabledClassID.
                selectedClassData.put((String) ds.getValue(1),ds.getValue(2));
                enabledClassID.add((Integer) ds.getValue(3));
            }
            // The certificate store breakdown is added only when class ID 47 is among the enabled
            // classes.
            if (enabledClassID.contains(47)) {
                SelectQuery certStoreQuery = new SelectQueryImpl(Table.getTable("InvCertificateStores"));
                Column storeNameCol = Column.getColumn("InvCertificateStores", "STORE_SHORT_NAME");
                certStoreQuery.addSelectColumn(storeNameCol);
                Column storeCount = storeNameCol.count();
                storeCount.setColumnAlias("ENABLED_COUNT");
                certStoreQuery.addSelectColumn(storeCount);
                // Joins each store to its setting rows by store ID, so stores with no setting row
                // are left out.
                certStoreQuery.addJoin(new Join("InvCertificateStores", "InvCertStoreSetting", new String[]{"CERTIFICATE_STORE_ID"}, new String[]{"STORE_ID"}, Join.INNER_JOIN));
                List<Column> certStoreGroupBy = new ArrayList<>();
                certStoreGroupBy.add(storeNameCol);
                certStoreQuery.setGroupByClause(new GroupByClause(certStoreGroupBy));
                JSONObject enabledStores = new JSONObject();
                // Keeps only setting rows with IS_ENABLED true; the count per store short name is
                // read back by its alias ENABLED_COUNT.
                certStoreQuery.setCriteria(new Criteria(Column.getColumn("InvCertStoreSetting", "IS_ENABLED"), true, QueryConstants.EQUAL));
                ds = relationalAPI.executeQuery(certStoreQuery, conn);
                while (ds.next()) {
                    // One entry per store short name, for example {"MY": 1, "ROOT": 2} if the
                    // query returns those groups.
                    enabledStores.put(ds.getAsString("STORE_SHORT_NAME"), ds.getValue("ENABLED_COUNT"));
                }
                // An empty store map is not added, so "enabledCertStores" appears only when at
                // least one enabled store exists.
                if (enabledStores.length() > 0) {
                    selectedClassData.put("enabledCertStores", enabledStores);
                }
            }

        }catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "getInvScanSettings", "SQLException : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "getInvScanSettings", "QueryConstructionException : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getInvScanSettings", "Exception when getting invScanSettings : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
        // Written after the finally block, so the key is stored even when a query fails, holding
        // whatever entries were read before the failure.
        inventoryTrackerProperties.setProperty(INV_SCAN_SETTINGS, selectedClassData.toString());
    }
    
    /**
     * Builds one JSON object per file scan rule not added by "DC-SYSTEM-USER", holding the rule
     * name and its file extensions text.
     */
    private JSONArray addNewFileScanRulesandExtensions(){
    	JSONArray newFileScanRulesJSONArray= new JSONArray();
    	JSONObject newFileScanRules = new JSONObject();
    	try{
    		SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("InvFileScanRules"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","RULE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","RULE_NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","IS_RULE_ENABLED"));
    		// IS_RULE_ENABLED is selected but never copied into the output objects.
    		selectQuery.setCriteria(new Criteria(new Column("InvFileScanRules", "ADDED_BY"),"DC-SYSTEM-USER", QueryConstants.NOT_EQUAL));
    		DataObject newRulesObject= SyMUtil.getPersistence().get(selectQuery);
    		if(!newRulesObject.isEmpty()){
    			Iterator iterator = newRulesObject.getRows("InvFileScanRules");
    			while (iterator.hasNext()) {
    				Row ruleRow = (Row) iterator.next();
    				// RULE_ID is read as Long and used only to look up the rule's file extensions.
    				Long RuleID= (Long) ruleRow.get("RULE_ID");
    				String RuleName= (String) ruleRow.get("RULE_NAME");
    				// The extension text comes from InvFileScanRulesUtil for this rule ID and is
    				// stored as returned.
    				String FileExtensions= InvFileScanRulesUtil.invFileExtentionExtractorForPopulator(RuleID);
    				newFileScanRules.put("Rule Name",RuleName);
    				newFileScanRules.put("File extension",FileExtensions);
    				newFileScanRulesJSONArray.put(newFileScanRules);
    				// A fresh object is needed for each row because the array holds a reference to
    				// the one just added; reusing it would make every element show the last rule.
    				newFileScanRules = new JSONObject();
    			}
    		}
    	} catch (Exception e) {
    		SyMLogger.error(logger, sourceClass, "Exception while adding File Scan Rules Details(addNewFileScanRulesandExtensions)", "Exception : ", e);
    	}
    	// On an exception the array holds the rules read before it, possibly none.
    	return newFileScanRulesJSONArray;
    }
    
    /**
     * Same row shape as the new-rules array, but selects rules whose MODIFIED_BY differs from
     * "--", whoever added them.
     */
    private JSONArray addModifiedFileScanRulesandExtensions(){
    	JSONArray modifiedFileScanRulesJSONArray= new JSONArray();
    	JSONObject modifiedFileScanRules = new JSONObject();
    	try{
    		SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("InvFileScanRules"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","RULE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","RULE_NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules","IS_RULE_ENABLED"));
    		// "--" is the value compared against here; only rules with a different MODIFIED_BY are
    		// listed.
    		selectQuery.setCriteria(new Criteria(new Column("InvFileScanRules", "MODIFIED_BY"),"--", QueryConstants.NOT_EQUAL));
    		DataObject newRulesObject= SyMUtil.getPersistence().get(selectQuery);
    		if(!newRulesObject.isEmpty()){
    			Iterator iterator = newRulesObject.getRows("InvFileScanRules");
    			while (iterator.hasNext()) {
    				Row ruleRow = (Row) iterator.next();
    				Long RuleID= (Long) ruleRow.get("RULE_ID");
    				String RuleName= (String) ruleRow.get("RULE_NAME");
    				String FileExtensions= InvFileScanRulesUtil.invFileExtentionExtractorForPopulator(RuleID);
    				modifiedFileScanRules.put("Rule Name",RuleName);
    				modifiedFileScanRules.put("File extension",FileExtensions);
    				modifiedFileScanRulesJSONArray.put(modifiedFileScanRules);
    				modifiedFileScanRules = new JSONObject();
    			}
    		}
    	} catch (Exception e) {
    		SyMLogger.error(logger, sourceClass, "Exception while adding File Scan Rules Details(addModifiedFileScanRulesandExtensions)", "Exception : ", e);
    	}
    	return modifiedFileScanRulesJSONArray;
    }

    /**
     * Combines the schedule details and the scanned-computer count into one JSON object stored
     * under FILE_SCAN_DETAILS.
     */
    private void addFileScanDetails() {
        JSONObject fileScanObject = new JSONObject();
        try {
            addFileScanFrequencyDetails(fileScanObject);
            addSuccessfullyScannedComputersCount(fileScanObject);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while adding File Scan Details", "Exception : ", e);
        }
        // Stored outside the try, so the key exists even if both helpers failed and the object is
        // "{}".
        inventoryTrackerProperties.setProperty(FILE_SCAN_DETAILS, fileScanObject.toString());
    }

    /**
     * Stores the BitLocker lock status count and the recovery key count as JSON under
     * BITLOCKER_RECOVERY_KEY_DETAILS.
     */
    private void addBitlockerRecoveryKeyDetails() {
            JSONObject recoveryKeyObject = new JSONObject();
            try {
                addBitlockerStatusDetails(recoveryKeyObject);
                // The count is the string from getValue, so it is "0" when the query fails or
                // finds nothing.
                recoveryKeyObject.put("Recovery_Key_Count", addBitlockerRecoveryKeyCount());
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "Exception while adding File Scan Details", "Exception : ", e);
            }
            // Set regardless of failures above, possibly as "{}".
            inventoryTrackerProperties.setProperty(BITLOCKER_RECOVERY_KEY_DETAILS, recoveryKeyObject.toString());
        }

    /**
     * Stores, as JSON under METRO_APP_DETAILS, the number of computers per ERROR_CODE in
     * InvMetroAppScanStatus.
     */
    private void addMetroAppScanFailure(){
        JSONObject metroAppObject = new JSONObject();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvMetroAppScanStatus"));
            Column errorCode = new Column("InvMetroAppScanStatus", "ERROR_CODE");
            Column resID = new Column("InvMetroAppScanStatus", "COMPUTER_ID");
            selectQuery.addSelectColumn(errorCode);
            // The count of COMPUTER_ID is taken per ERROR_CODE group because of the group-by
            // clause below.
            selectQuery.addSelectColumn(resID.count());
            List columns = new ArrayList();
            columns.add(errorCode);
            selectQuery.setGroupByClause(new GroupByClause(columns));
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
            while(dataSet.next()){
                // Each error code becomes a key with its count as value; an exception here,
                // including one from a null group key, ends reading and keeps the entries already
                // put.
                metroAppObject.put(dataSet.getValue(1).toString(),dataSet.getValue(2));
            }
        } catch (Exception e){
            SyMLogger.error(logger, sourceClass, "Exception while adding Metro app failure Details", "Exception : ", e);
        } finally {
            try{
                if(dataSet != null){
                    dataSet.close();
                }
                if(connection != null){
                    connection.close();
                }
            } catch (Exception e){
                SyMLogger.error(logger, sourceClass, "Exception while closing connection and dataset", "Exception : ", e);
            }
        }
        // Written after the finally block, so an empty table or a failure still stores "{}".
        inventoryTrackerProperties.setProperty(METRO_APP_DETAILS, metroAppObject.toString());
    }
    

    /**
     * Stores the six application-blocking counts as JSON under "Block_Details"; each helper
     * returns "0" on query failure instead of throwing.
     */
    private void getBlockExeDetails() {
        JSONObject blockObject = new JSONObject();
        try{
            // Each value is a string, since every helper returns getValue's string result.
            blockObject.put("BlockPolicyCount", addPolicyCount());
            blockObject.put("MaxAppsPerBlockPolicy", addMaxAppsPerPolicyCount());
            blockObject.put("NoOfRulesAdded", addNoOfApps());
            blockObject.put("NoOfPathRules", addNoOfPathRules());
            blockObject.put("NoOfHashRules", addNoOfHashRules());
            blockObject.put("NoOfRestartStatus", addRestartStatusCount());
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while adding block exe details", "Exception : ", e);
        }
        inventoryTrackerProperties.setProperty("Block_Details", blockObject.toString());
    }

    /**
     * Copies every InvUEMTracking row into a JSON array under "UEMTracking", then stores that
     * object under "UEM_Tracking_Details".
     */
    private void addModernMgmtTracking() {
        final String UEM_TRACKING_PROPERTIES = "UEM_Tracking_Details";
        JSONObject uemTrackingObj = new JSONObject();
        try{
            // A null criteria fetches all rows of the table.
            DataObject dataObject = DataAccess.get("InvUEMTracking", (Criteria) null);
            Iterator<Row> iterator = dataObject.getRows("InvUEMTracking");
            JSONArray jsonArray = new JSONArray();
            while(iterator.hasNext()){
                Row row = iterator.next();
                JSONObject jsonObject = new JSONObject();
                // A null column value leaves that key out of the row object, since org.json's put
                // with a null value removes the key.
                jsonObject.put("license",row.get("LICENSE"));
                jsonObject.put("os_name",row.get("OS_NAME"));
                jsonObject.put("locate_device_count",row.get("LOCATE_DEVICE_COUNT"));
                jsonObject.put("corporate_wipe_count",row.get("CORPORATE_WIPE_COUNT"));
                jsonObject.put("complete_wipe_count",row.get("COMPLETE_WIPE_COUNT"));
                jsonArray.put(jsonObject);
            }
            uemTrackingObj.put("UEMTracking",jsonArray);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while adding uem tracking details", "Exception : ", e);
        }
        // Stored even on failure; then the JSON is "{}" with no "UEMTracking" array.
        inventoryTrackerProperties.setProperty(UEM_TRACKING_PROPERTIES, uemTrackingObj.toString());
    }
    /**
     * Stores prohibited software details as JSON under "PSW_Details"; entries are added in order,
     * so an exception from one helper drops it and every entry after it.
     */
    private void getPSWDetails() {
        JSONObject pswObject = new JSONObject();
        try {
            pswObject.put("ProhibitedSW", getPSWCount());
            pswObject.put("PSWExeCount", getPSWExeCount());
            pswObject.put("PSWExeSwitchesNotEnabled", getSwitchesNotEnabledCount());
            // getPSWEXclusions catches nothing itself, so an exception from InvDBUtil stops the
            // remaining entries here.
            pswObject.put("PSWExclusions", getPSWEXclusions());
            pswObject.put("PSWUninstallPolicy", getAutoUninstall("ENABLE_SW_UNINSTALLATION"));
            pswObject.put("PSWUserNotification", getAutoUninstall("ENABLE_NATIVE_ALERT"));
            // The same count query is run for approval status 0, 1 and 2, one connection per call.
            pswObject.put("PSWUserRequests", getRequests(0));
            pswObject.put("PSWApprovedRequests", getRequests(1));
            pswObject.put("PSWDeniedRequests", getRequests(2));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while adding psw details", "Exception : ", e);
        }
        inventoryTrackerProperties.setProperty("PSW_Details", pswObject.toString());
    }

    /**
     * Counts InvSWProhibitedExcReq rows with a non-null RESOURCE_ID and the given approval status,
     * returning "0" if the query fails.
     */
    private String getRequests(int approvalStatus) {
        // Default kept when the query fails or returns no row.
        String count = "0";
        Criteria criteria = new Criteria(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), approvalStatus, QueryConstants.EQUAL);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWProhibitedExcReq"));
        Column column = new Column("InvSWProhibitedExcReq", "RESOURCE_ID");
        selectQuery.addSelectColumn(column.count());
        selectQuery.setCriteria(criteria);
        Connection connection = null;
        DataSet dataSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
            if(dataSet != null) {
                // An aggregate with no group-by returns one row, so the loop runs once and keeps
                // that count.
                while(dataSet.next()) {
                    count = dataSet.getValue(1).toString();
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while getting total requests", "Exception : ", e);
        } finally {
            try {
                if(dataSet != null) {
                    dataSet.close();
                }
                if(connection != null) {
                    connection.close();
                }


            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "Exception while closing connection", "Exception : ", e);
            }
        }
        return count;
    }

    /**
     * Reads the named column from the InvProhibitedSWParams row and returns its text; an empty
     * table, a null value or any exception gives "false".
     */
    private String getAutoUninstall(String columnName) {
        try {
            DataObject dataObject = DataAccess.get("InvProhibitedSWParams", (Criteria) null);
            // An empty table means the setting was never stored, reported as "false".
            if(dataObject.isEmpty()) {
                return "false";
            }
            Row row = dataObject.getRow("InvProhibitedSWParams");
            // A null column value throws here and is caught below, giving the "false" default.
            return row.get(columnName).toString();
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "Exception while adding psw details", "Exception : ", e);
        }
        // Reached only after an exception was logged.
        return "false";
    }

    /**
     * Sums the sizes of the globally excluded computers and of the list from
     * getExcludedComputers(null), so a computer in both lists counts twice.
     */
    private String getPSWEXclusions() {
        int excludeCount = InvDBUtil.getInstance().getGloballyExcludedComputers().size();
        // getExcludedComputers is called with null as its argument, as the shown code requires.
        excludeCount += InvDBUtil.getInstance().getExcludedComputers(null).size();
        return Integer.toString(excludeCount);
    }

    /**
     * Collects scan failures, uninstall failures and metering rule failures into one JSON object
     * stored under "Inventory_Failed_Scenarios".
     */
    private void addFailureCases(){
        try {
            JSONObject failureObject = new JSONObject();
            // Each helper adds its key to the same object and returns it, so the order only
            // decides key insertion order.
            failureObject = getScanFailedCount(failureObject);
            failureObject = getUninstallFailedCount(failureObject);
            failureObject = getSWMFailedCount(failureObject);
            // Set inside the try; each helper catches its own exceptions, so this normally runs
            // even when some keys are missing.
            inventoryTrackerProperties.setProperty("Inventory_Failed_Scenarios", String.valueOf(failureObject));
        } catch(Exception exception){
            SyMLogger.error(logger, sourceClass, "Exception while adding the failure object to me tracker properties", "Exception : ", exception);
        }
    }

    /**
     * Counts software with IS_USAGE_PROHIBITED 2 and INSTALLED_FORMAT "EXE" that has no row in
     * InvSWSwitches, returning "0" on failure.
     */
    private String getSwitchesNotEnabledCount() {
        try {
            Connection conn = RelationalAPI.getInstance().getConnection();
            DataSet ds = null;
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
                // The left join keeps software that has no switches row, with the joined columns
                // null for it.
                query.addJoin(new Join("InvSW", "InvSWSwitches", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
                Column column = new Column("InvSW", "SOFTWARE_ID").count();
                Criteria criteria = new Criteria(new Column("InvSW", "IS_USAGE_PROHIBITED"), 2, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("InvSW", "INSTALLED_FORMAT"), "EXE", QueryConstants.EQUAL));
                // Requiring the joined SOFTWARE_ID to be null keeps only software without
                // switches; for example, 5 matching EXEs with 2 having switches give 3.
                criteria = criteria.and(new Criteria(new Column("InvSWSwitches", "SOFTWARE_ID"), null, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                query.addSelectColumn(column);
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds.next()) {
                    // Returning here still runs the finally block, which closes the data set and
                    // connection.
                    return ds.getValue(1).toString();
                }
                ds.close();
            } catch (SQLException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting softwares where switches are not enabled count");
            } catch (QueryConstructionException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting where switches are not enabled count");
            } finally {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SQLException occurred while getting where switches are not enabled count", "Exception : ", e);
        }
        // Reached when the query failed or returned no row.
        return "0";
    }

    /**
     * Counts all software with IS_USAGE_PROHIBITED 2 and INSTALLED_FORMAT "EXE"; the switches
     * count above is a subset of this one.
     */
    private String getPSWExeCount() {
        try {
            Connection conn = RelationalAPI.getInstance().getConnection();
            DataSet ds = null;
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
                Column column = new Column("InvSW", "SOFTWARE_ID").count();
                // Same two filters as the switches query but without the join.
                Criteria criteria = new Criteria(new Column("InvSW", "IS_USAGE_PROHIBITED"), 2, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("InvSW", "INSTALLED_FORMAT"), "EXE", QueryConstants.EQUAL));
                query.setCriteria(criteria);
                query.addSelectColumn(column);
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds.next()) {
                    return ds.getValue(1).toString();
                }
                ds.close();
            } catch (SQLException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting psw exes count");
            } catch (QueryConstructionException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting psw exes count");
            } finally {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SQLException occurred while getting psw exes enabled count", "Exception : ", e);
        }
        return "0";
    }

    /**
     * Adds under "SWM_Failed_Rules" an array describing every app definition that has no row in
     * InvSWMeteringRulesSummary.
     */
    private JSONObject getSWMFailedCount(JSONObject failureObject) {
        JSONArray appArray = new JSONArray();
        try {
            SelectQuery failedQuery = new SelectQueryImpl(Table.getTable("AppDefinitionDetails"));
            // The left join keeps definitions with no summary row, whose joined ID is then null.
            failedQuery.addJoin(new Join("AppDefinitionDetails", "InvSWMeteringRulesSummary", new String[]{"APP_DEFINITION_ID"}, new String[]{"APP_DEFINITION_ID"}, Join.LEFT_JOIN));

            // The null check on the joined ID keeps only definitions without a summary row.
            failedQuery.setCriteria(new Criteria(new Column("InvSWMeteringRulesSummary", "APP_DEFINITION_ID"), null, QueryConstants.EQUAL));
            // APP_DEFINITION_ID is selected but not copied into the output objects.
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "APP_DEFINITION_ID"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "DEFINITION_NAME"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "FILE_NAME"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "ORIGINAL_FILE_NAME"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "FILE_VERSION"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "PRODUCT_NAME"));
            failedQuery.addSelectColumn(new Column("AppDefinitionDetails", "ADDED_TIME"));
            DataObject dataObject = DataAccess.get(failedQuery);
            // An empty result leaves the array empty, and the key is still added with "[]".
            if(dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("AppDefinitionDetails");
                while(iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    if(row != null) {
                            JSONObject appDefObj =new JSONObject();
                            appDefObj.put("DEFINITION_NAME", row.get("DEFINITION_NAME"));
                            appDefObj.put("FILE_NAME", row.get("FILE_NAME"));
                            appDefObj.put("ORIGINAL_FILE_NAME", row.get("ORIGINAL_FILE_NAME"));
                            appDefObj.put("FILE_VERSION", row.get("FILE_VERSION"));
                            appDefObj.put("PRODUCT_NAME", row.get("PRODUCT_NAME"));
                            appDefObj.put("ADDED_TIME", row.get("ADDED_TIME"));
                            appArray.put(appDefObj);
                    }
                }
            }
            if(appArray != null) {
                // On an exception before this point the key is missing from the failure object.
                failureObject.put("SWM_Failed_Rules", appArray);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting scan failed computers count");
        }
        return failureObject;
    }

    /**
     * Adds under "PSW_Uninstall_Failed_Count" a map from uninstall REMARKS to the number of
     * computers with UNINSTALLATION_STATUS 0 and that remark.
     */
    private JSONObject getUninstallFailedCount(JSONObject failureObject) {
        // Starts as an empty object, so when the query fails an empty "{}" is still added under
        // the key.
        JSONObject jsonObject = new JSONObject();
        try{
            Connection conn = RelationalAPI.getInstance().getConnection();
            try{
                SelectQuery failedQuery = new SelectQueryImpl(Table.getTable("UninstallSWRemarks"));
                // The inner join keeps only remarks whose software still has an InvSW row.
                failedQuery.addJoin(new Join("UninstallSWRemarks", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));

                Column resId =  new Column("UninstallSWRemarks", "COMPUTER_ID");
                Column resIdCoun = resId.count();
                // Only rows with UNINSTALLATION_STATUS 0 are grouped and counted.
                Criteria criteria = new Criteria(new Column("UninstallSWRemarks",
                        "UNINSTALLATION_STATUS"), 0, QueryConstants.EQUAL);
                Column remarks = new Column("UninstallSWRemarks", "REMARKS");
                ArrayList groupBycols = new ArrayList();
                groupBycols.add(remarks);
                GroupByClause groupByClause = new GroupByClause(groupBycols);
                failedQuery.setGroupByClause(groupByClause);
                failedQuery.setCriteria(criteria);
                failedQuery.addSelectColumn(remarks);
                failedQuery.addSelectColumn(resIdCoun);
                DataSet ds = RelationalAPI.getInstance().executeQuery(failedQuery, conn);
                jsonObject = new JSONObject();
                while (ds.next()) {
                    // Both the remark key and the count are stored as strings, for example
                    // {"Access denied": "4"} for four matching rows.
                    jsonObject.put(ds.getValue(1).toString(),ds.getValue(2).toString());
                }
                ds.close();
            } catch (SQLException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting software uninstall failed count");
            } catch (QueryConstructionException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting software uninstall failed count");
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
            // jsonObject is never null here, so this key is always added unless the put itself
            // throws.
            if(jsonObject != null) {
                failureObject.put("PSW_Uninstall_Failed_Count",jsonObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting software uninstall failed count");
        }
        return failureObject;
    }

    /**
     * Adds under "Inv_Scanning_Failed" a map from scan REMARKS to the number of
     * InvClientScanStatus rows with SCAN_STATUS 0 and that remark.
     */
    private JSONObject getScanFailedCount(JSONObject failureObject) {
        // Starts as null, unlike the uninstall helper, so when the query fails the key is left out
        // rather than added as "{}".
        JSONObject jsonObject = null;
        try{
            Connection conn = RelationalAPI.getInstance().getConnection();
            try{
                SelectQuery failedQuery = new SelectQueryImpl(Table.getTable("InvClientScanStatus"));
                Column resId =  new Column("InvClientScanStatus", "RESOURCE_ID");
                Column resIdCoun = resId.count();
                Criteria criteria = new Criteria(new Column("InvClientScanStatus",
                        "SCAN_STATUS"), 0, QueryConstants.EQUAL);
                Column remarks = new Column("InvClientScanStatus", "REMARKS");
                ArrayList groupBycols = new ArrayList();
                groupBycols.add(remarks);
                GroupByClause groupByClause = new GroupByClause(groupBycols);
                failedQuery.setGroupByClause(groupByClause);
                failedQuery.setCriteria(criteria);
                failedQuery.addSelectColumn(remarks);
                failedQuery.addSelectColumn(resIdCoun);
                DataSet ds = RelationalAPI.getInstance().executeQuery(failedQuery, conn);
                jsonObject = new JSONObject();
                while (ds.next()) {
                    jsonObject.put(ds.getValue(1).toString(),ds.getValue(2).toString());
                }
                ds.close();
            } catch (SQLException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting scan failed computers count");
            } catch (QueryConstructionException exception) {
                logger.log(Level.SEVERE, "SQLException occurred while getting scan failed computers count");
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
            // Non-null only if the query ran far enough to create the map; it may then be empty
            // when no scans failed.
            if(jsonObject != null) {
                failureObject.put("Inv_Scanning_Failed",jsonObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting scan failed computers count");
        }
        return failureObject;
    }

    /**
     * Reports "Diff_Enabled" as "true" only when the ENABLE_DIFF_SCAN parameter is exactly "1";
     * null or any other text gives "false". No try is present, so anything thrown by
     * getInvParameter reaches getTrackerProperties.
     */
    private void addDiffEnabled() {
        String diffEnabled = InvDBUtil.getInstance().getInvParameter("ENABLE_DIFF_SCAN");
        // The null check comes first so that a missing parameter falls through to "false" without
        // throwing.
        if (diffEnabled != null && diffEnabled.equals("1")) {
            inventoryTrackerProperties.setProperty("Diff_Enabled", "true");
        } else {
            inventoryTrackerProperties.setProperty("Diff_Enabled", "false");
        }
    }

    /**
     * Copies four totals from the first InvCompleteSummary row into top-level properties.
     */
    private void addSummaryCount() {
        try {
            Criteria criteria = null;
            DataObject summaryDO = DataAccess.get("InvCompleteSummary", criteria);
            // With no summary row the four keys are not written at all, rather than set to "0".
            if(summaryDO.isEmpty()) {
                return;
            }
            // Only the first row is used, if the table holds several.
            Row row = summaryDO.getFirstRow("InvCompleteSummary");
            inventoryTrackerProperties.setProperty("Total_SW", row.get("TOTAL_SW").toString());
            inventoryTrackerProperties.setProperty("Commercial_SW", row.get("COMMERCIAL_SW").toString());
            inventoryTrackerProperties.setProperty("Non_Commercial_SW", row.get("NON_COMMERCIAL_SW").toString());
            // Same PROHIBITED_SW value that getPSWCount later puts inside the PSW_Details JSON.
            inventoryTrackerProperties.setProperty("ProhibitedSW", row.get("PROHIBITED_SW").toString());
        } catch (DataAccessException exception) {
            SyMLogger.error(logger, sourceClass, "addSummaryCount", "DataAccessException : ", exception);
        }
    }

    /**
     * Returns PROHIBITED_SW from the InvCompleteSummary row as text, or "0" when the table is
     * empty or the read fails.
     */
    private String getPSWCount() {
        String count = "0";
        try {
            DataObject summaryDO = DataAccess.get("InvCompleteSummary", (Criteria) null);
            if (!summaryDO.isEmpty()) {
                // Uses getRow here where addSummaryCount uses getFirstRow on the same table.
                Row row = summaryDO.getRow("InvCompleteSummary");
                count = row.get("PROHIBITED_SW").toString();
            }
        } catch (DataAccessException exception) {
            SyMLogger.error(logger, sourceClass, "addSummaryCount", "DataAccessException : ", exception);
        }
        return count;
    }

    private void addSWMCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("AppDefinitionDetails"));
            // counts rules not added by the system user, i.e. manual rules
            query.addJoin(new Join("AppDefinitionDetails", "AppDefDetailsToCustomerRel", new String[]{"APP_DEFINITION_ID"}, new String[]{"APP_DEFINITION_ID"}, Join.INNER_JOIN));
            // Counts joined rows, so a definition with two AppDefDetailsToCustomerRel rows adds 2
            // to the total.
            Column column = new Column("AppDefinitionDetails", "APP_DEFINITION_ID").count();
            query.addSelectColumn(column);
            criteria = new Criteria(new Column("AppDefinitionDetails", "ADDED_BY"), "DC-SYSTEM-USER", QueryConstants.NOT_EQUAL);
            query.setCriteria(criteria);
            updateProperty(query, "SWM_Manual_Rules");
            // Default used when InvSWMeteringSettings has no row.
            String value = "true";
            DataObject dobj = DataAccess.get("InvSWMeteringSettings", (Criteria) null);
            // Any other value comes from IS_METERING_ENABLED of the first settings row, as text.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("InvSWMeteringSettings");
                value = row.get("IS_METERING_ENABLED").toString();
            }
            inventoryTrackerProperties.setProperty("SWM_Settings", value);
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addSWMCount", "Exception : ", exception);
        }
    }

    /**
     * Writes the total license count and the count of licenses marked IS_MULTIPLE, reusing one
     * query object for both.
     */
    private void addLicenseCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicense"));
            Column column = new Column("InvSWLicense", "LICENSE_ID").count();
            query.addSelectColumn(column);
            // Runs before any criteria is set, so it counts every InvSWLicense row.
            updateProperty(query, "Configured_Licenses");
            // The same query gains an IS_MULTIPLE criterion after the first count, so the order of
            // these steps decides which count each key gets.
            criteria = new Criteria(new Column("InvSWLicense", "IS_MULTIPLE"), true, 0);
            query.setCriteria(criteria);
            // updateProperty handles its own query failures, so a failure on the first count does
            // not stop this one.
            updateProperty(query, "Multiple_Licenses");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addLicenseCount", "Exception : ", exception);
        }
    }

    /**
     * Counts grouped software rows that still have a matching InvSW row, written under
     * "Grouped_Software".
     */
    private void addGroupedSWCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvGroupedSW"));
            // The inner join drops InvGroupedSW rows whose software has no InvSW row.
            query.addJoin(new Join("InvGroupedSW", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Column column = new Column("InvGroupedSW", "SOFTWARE_ID").count();
            query.setCriteria(criteria);
            query.addSelectColumn(column);
            updateProperty(query, "Grouped_Software");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addGroupedSWCount", "Exception : ", exception);
        }
    }

    /**
     * Counts InvSWSwitches rows with a matching InvSW row, written under "Silent_Switches".
     */
    private void addSilentSwitchesCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWSwitches"));
            query.addJoin(new Join("InvSWSwitches", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Column column = new Column("InvSWSwitches", "SOFTWARE_ID").count();
            query.setCriteria(criteria);
            query.addSelectColumn(column);
            updateProperty(query, "Silent_Switches");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addSilentSwitchesCount", "Exception : ", exception);
        }
    }

    /**
     * Counts distinct category IDs used in InvSWCategoryRel, written under "SW_Category"; each
     * category counts once however many software rows use it.
     */
    private void addCategoriesCount() {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategoryRel"));
            // Distinct is applied before counting, so three rows for category 7 add 1.
            Column column = new Column("InvSWCategoryRel", "SW_CATEGORY_ID").distinct().count();
            query.setCriteria(null);
            query.addSelectColumn(column);
            updateProperty(query, "SW_Category");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addCategoriesCount", "Exception : ", exception);
        }
    }

    /**
     * Counts every InvHW row, written under "Total_Hardware".
     */
    private void addHardwareCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHW"));
            Column column = new Column("InvHW", "HW_ID").count();
            query.setCriteria(criteria);
            query.addSelectColumn(column);
            updateProperty(query, "Total_Hardware");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addHardwareCount", "Exception : ", exception);
        }
    }

    /**
     * Counts warranty rows whose computer has SHIPPING_DATE_UPDATE_TYPE 1, written under
     * "Manual_Warranty".
     */
    private void addWarrantyCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvWarrantyInfo"));
            query.addJoin(new Join("InvWarrantyInfo", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Both inner joins must match, so warranty rows without a Resource row or an
            // InvComputerExtn row are not counted.
            query.addJoin(new Join("InvWarrantyInfo", "InvComputerExtn", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            Column column = new Column("InvWarrantyInfo", "RESOURCE_ID").count();
            query.addSelectColumn(column);
            // The filter is on the computer extension table, not on the warranty table itself.
            criteria = new Criteria(new Column("InvComputerExtn", "SHIPPING_DATE_UPDATE_TYPE"), 1, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            updateProperty(query, "Manual_Warranty");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addWarrantyCount", "Exception : ", exception);
        }
    }

    /**
     * Counts computers with PRODUCT_NUMBER_UPDATE_TYPE 1 that also have a Resource row, written
     * under "Manual_Data".
     */
    private void addManualEntryCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerExtn"));
            // InvComputerExtn's COMPUTER_ID is joined to Resource's RESOURCE_ID.
            query.addJoin(new Join("InvComputerExtn", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Column column = new Column("InvComputerExtn", "COMPUTER_ID").count();
            criteria = new Criteria(new Column("InvComputerExtn", "PRODUCT_NUMBER_UPDATE_TYPE"), 1, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            query.addSelectColumn(column);
            updateProperty(query, "Manual_Data");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addManualEntryCount", "Exception : ", exception);
        }
    }

    /**
     * Counts software by install format with one reused query, writing "Installed_EXE" and then
     * "Installed_MSI".
     */
    private void addSWTypeCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            Column column = new Column("InvSW", "SOFTWARE_ID").count();
            query.addSelectColumn(column);
            criteria = new Criteria(new Column("InvSW", "INSTALLED_FORMAT"), "EXE", QueryConstants.EQUAL);
            query.setCriteria(criteria);
            // Each setCriteria call replaces the previous filter, so the second count is for MSI
            // alone and not EXE and MSI together.
            updateProperty(query, "Installed_EXE");
            // Software with any other install format is in neither count.
            criteria = new Criteria(new Column("InvSW", "INSTALLED_FORMAT"), "MSI", QueryConstants.EQUAL);
            query.setCriteria(criteria);
            updateProperty(query, "Installed_MSI");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addManualEntryCount", "Exception : ", exception);
        }
    }

    private void addExeUninstalledCount() {
        try {
            Criteria criteria = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("UninstallSWRemarks"));
            query.addJoin(new Join("UninstallSWRemarks", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Column column = new Column("UninstallSWRemarks", "SOFTWARE_ID").count();
            query.addSelectColumn(column);
            criteria = new Criteria(new Column("UninstallSWRemarks", "UNINSTALLATION_STATUS"), true, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("InvSW", "INSTALLED_FORMAT"), "EXE", QueryConstants.EQUAL));
            query.setCriteria(criteria);
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addManualEntryCount", "Exception : ", exception);
        }
    }

    /**
     * Writes the repeat frequency of the inventory scan schedule under "Scan_Frequency", or
     * "empty" when none matches.
     */
    private void addScanFrequency() {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Schedule"));
            query.addJoin(new Join("Schedule", "Calendar", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Schedule", "Scheduled_Task", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
            Column column = new Column("Calendar", "REPEAT_FREQUENCY");
            query.addSelectColumn(column);
            // Name patterns for the two scheduler kinds are or-combined, then that result is
            // and-ed with ADMIN_STATUS 3.
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "InvScanTaskScheduler*", QueryConstants.LIKE);
            criteria = criteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "InvTechScanTaskScheduler*", QueryConstants.LIKE));
            criteria = criteria.and(new Criteria(Column.getColumn("Task_Input", "ADMIN_STATUS"), 3, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            // Placeholder written before the query, since updateProperty leaves the key untouched
            // when no row or only null values come back.
            inventoryTrackerProperties.setProperty("Scan_Frequency", "empty");
            updateProperty(query, "Scan_Frequency");
        } catch (Exception exception) {
            SyMLogger.error(logger, sourceClass, "addManualEntryCount", "Exception : ", exception);
        }
    }
    /**
     * Adds to the given JSON object one lock status and the number of BitLocker rows with that
     * status whose PROTECTION_STATUS is "Enabled".
     */
    private void addBitlockerStatusDetails(JSONObject bitlockerJSONObj) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvBitlockerStatus"));
            Column lockStatusCol = new Column("InvBitlockerStatus", "LOCK_STATUS");

            query.addSelectColumn(lockStatusCol);
            // The count is per LOCK_STATUS group because of the group-by below.
            query.addSelectColumn(lockStatusCol.count());
            List columns = new ArrayList();
            columns.add(lockStatusCol);
            query.setGroupByClause(new GroupByClause(columns));
            // Only rows whose PROTECTION_STATUS is exactly "Enabled" are grouped.
            Criteria criteria = new Criteria(new Column("InvBitlockerStatus", "PROTECTION_STATUS"), "Enabled", QueryConstants.EQUAL);
            query.setCriteria(criteria);
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            // Only the first grouped row is read, so at most one lock status key is added even
            // when several groups exist.
            if (ds.next()) {
                bitlockerJSONObj.put(ds.getValue(1).toString(), ds.getValue(2));
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addBitlockerStatusDetails", "exception while adding bitlocker status", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    if (!conn.isClosed()) {
                        conn.close();
                    }
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "addBitlockerStatusDetails", "Exception when closing streams : ", e);
            }
        }
    }

    /**
     * Returns, as text, the number of rows in a derived table built from InvBitlockerRecoveryKey's
     * COMPUTER_ID and LOGICAL_DRIVE, using getValue's "0" fallback.
     */
    private String addBitlockerRecoveryKeyCount() {
        SelectQuery query = new SelectQueryImpl(new Table("InvBitlockerRecoveryKey"));
        // The inner query selects COMPUTER_ID marked distinct together with LOGICAL_DRIVE; its
        // rows, not distinct computers, are what the outer query counts.
        query.addSelectColumn(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID").distinct());
        query.addSelectColumn(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"));
        // The inner query is wrapped as the derived table RECOVERYKEY so the outer query can count
        // its result rows.
        DerivedTable dTable = new DerivedTable("RECOVERYKEY", query);
        SelectQuery countDuery = new SelectQueryImpl(dTable);
        // Counts the non-null COMPUTER_ID values of the derived table's rows.
        countDuery.addSelectColumn(Column.getColumn("RECOVERYKEY", "COMPUTER_ID").count());
        return getValue(countDuery);
    }

    /**
     * Runs a query expected to return one value and gives back its first column of the first row
     * as text; no row, a null value, an SQLException or a QueryConstructionException all give "0",
     * while other runtime exceptions still propagate to the caller.
     */
    private String getValue(SelectQuery query) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        // Default returned when no row comes back or the query fails.
        Object value = "0";

        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            // Only the first row is read; later rows are ignored.
            if(ds.next()) {
                value = ds.getValue(1);
                // Returning here still runs the finally block, so the data set and connection are
                // closed first.
                return value == null ? "0" : value.toString();
            }
        } catch(SQLException exp) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", exp);
        } catch(QueryConstructionException exp) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", exp);
        } finally {
            try {
                if(ds != null) {
                    ds.close();
                }
                if(conn != null) {
                    conn.close();
                }
            } catch(Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
        // Reached only when no row was read, so the value is still the "0" default.
        return value.toString();
    }

    /**
     * Runs the query and writes the first column of each returned row into the named property; the
     * last non-null value wins, and no rows or only nulls leave any earlier value in place.
     */
    private void updateProperty(SelectQuery query, String Propertyname) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            // All rows are walked; the count queries that use this helper return a single row, so
            // that row decides the value.
            while (ds.next()) {
                Object value = ds.getValue(1);
                // Skipping nulls is what keeps a pre-set default, such as "empty" for the scan
                // frequency, when the result is null.
                if (value != null) {
                    inventoryTrackerProperties.setProperty(Propertyname, value.toString());
                }
            }
        } catch (SQLException exp) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", exp);
        } catch (QueryConstructionException exp) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", exp);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                // The connection is closed only if still open; close errors are logged and not
                // rethrown.
                if (conn != null) {
                    if (!conn.isClosed()) {
                        conn.close();
                    }
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
    }

    /**
     * Returns the live field, not a copy.
     */
    private Properties getInventoryTrackerProperties() {
        return inventoryTrackerProperties;
    }
}
