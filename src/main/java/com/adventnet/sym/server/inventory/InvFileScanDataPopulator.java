/*
 * Stores one computer's file scan result in three tables: per-rule drive summaries, per-file-type
 * drive summaries and the last successful scan time. populateFileTypeData reads the resource ID,
 * scan time and both summary arrays first, then calls the rules summary, file type summary and
 * status writers in that order. Each summary writer builds all its new rows in one DataObject,
 * then deletes the computer's stored rows and adds the new ones, so stored rows are replaced, not
 * merged, and an empty array just clears them. Within one rule or file type, a drive listed more
 * than once keeps only its first counts.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes the Collection result sent by agent.
 */
public class InvFileScanDataPopulator {
    private static final String SOURCE_CLASS = "InvFileScanDataPopulator";
    private static Logger logger = Logger.getLogger("InvFileScanLog");

    private static InvFileScanDataPopulator fileScanDataPopulator = null;

    private InvFileScanDataPopulator() {
    }

    /**
     * The instance is created on the first call and returned on every later call; it has no
     * instance fields, so callers share no state through it.
     */
    public static InvFileScanDataPopulator getInstance() {
        if (fileScanDataPopulator == null) {
            fileScanDataPopulator = new InvFileScanDataPopulator();
        }
        return fileScanDataPopulator;
    }

    /**
     * Each summary is read in full before its rows are replaced, so a malformed entry throws
     * JSONException with that summary and the status left as they were (the rules summary is
     * already stored when only the file types are malformed). A DataAccessException from the
     * writes is logged and not thrown on, so the summaries may be partly written when the status
     * step fails.
     */
    public void populateFileTypeData(JSONObject fileTypeJsonObj) throws JSONException, DataAccessException {
        final String sourceMethod = "populateFileTypeData";
        // getLong and getJSONArray throw JSONException when a key is missing or has the wrong
        // type, so a payload lacking any of these four values reaches none of the writes below.
        final long resourceID = fileTypeJsonObj.getLong("RESOURCE_ID");
    	
    	CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
        final long lastFileScanTime = fileTypeJsonObj.getLong("LAST_SUCCESSFUL_FILE_SCAN");
        
        final JSONArray rulesSummaryArray = fileTypeJsonObj.getJSONArray("FILE_SCAN_RULES_SUMMARY");
        
        final JSONArray fileTypeSummaryArray = fileTypeJsonObj.getJSONArray("FILE_TYPES_SUMMARY");
        // A DataAccessException in an earlier step skips the later ones, so the scan time is
        // stored only after both summaries have been written.
        try {
            populateRulesSummary(resourceID, rulesSummaryArray);
            populateFileTypeSummary(resourceID, fileTypeSummaryArray);
            populateFileScanStatus(resourceID, lastFileScanTime);
        } catch (final DataAccessException e) {
        	SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "DataAccessExecption occured while populating File Type Data", e);
        }
    }
    
    /**
     * Keeps one status row per computer by deleting any existing row before adding. The delete and
     * add are separate calls, so if the add throws, the computer is left with no status row.
     */
    private void populateFileScanStatus(long resourceID, long lastSuccessfulScan) throws DataAccessException {
    	DataAccess.delete("InvComputerFileScanStatus", new Criteria(Column.getColumn("InvComputerFileScanStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
    	final DataObject dObj = DataAccess.constructDataObject();
    	final Row fileScanStatusRow = new Row("InvComputerFileScanStatus");
    	fileScanStatusRow.set("COMPUTER_ID", resourceID);
    	fileScanStatusRow.set("LAST_SUCCESSFUL_SCAN", lastSuccessfulScan);
    	dObj.addRow(fileScanStatusRow);
    	DataAccess.add(dObj);
    }
    
    public void populateRulesSummary(final long resourceID, JSONArray rulesSummaryArray) throws JSONException, DataAccessException {
        String logicalDrive = "";
        final DataObject dObj = DataAccess.constructDataObject();
        if (rulesSummaryArray.length() > 0) {
            for (int i = 0; i < rulesSummaryArray.length(); i++) {
                final JSONObject rulesSummaryObj = rulesSummaryArray.getJSONObject(i);
                final long ruleID = rulesSummaryObj.getLong("RULE_ID");
                final JSONArray driveSummaryArray = rulesSummaryObj.getJSONArray("DRIVE_SUMMARY");
                // This list is reset for each rule, so the same drive under two rules yields two
                // rows, while a repeated drive within one rule is dropped. Example: drives C:, D:,
                // C: give rows for C: and D: with the first C: entry's counts; the second C:
                // entry's NO_OF_FILES and TOTAL_SIZE are never read, so bad values there cannot
                // throw.
                final List<String> logicalDrivesProcessed = new ArrayList<String>();
                if (driveSummaryArray != null) {
                    for (int j = 0; j < driveSummaryArray.length(); j++) {
                        final JSONObject driveSummaryObj = driveSummaryArray.getJSONObject(j);
                        logicalDrive = driveSummaryObj.getString("LOGICAL_DRIVE");
                        if (!logicalDrivesProcessed.contains(logicalDrive)) {
                            logicalDrivesProcessed.add(logicalDrive);
                            // getInt and getLong throw JSONException on a missing or non-numeric
                            // count, which ends the method before the delete.
                            final int noOfFiles = driveSummaryObj.getInt("NO_OF_FILES");
                            final long totalSize = driveSummaryObj.getLong("TOTAL_SIZE");
                            final Row rulesSummaryRow = new Row("InvComputerFileScanSummary");
                            rulesSummaryRow.set("RULE_ID", ruleID);
                            rulesSummaryRow.set("COMPUTER_ID", resourceID);
                            rulesSummaryRow.set("LOGICAL_DRIVE", logicalDrive);
                            rulesSummaryRow.set("NO_OF_FILES", noOfFiles);
                            rulesSummaryRow.set("TOTAL_SIZE", totalSize);
                            dObj.addRow(rulesSummaryRow);
                        }
                    }
                }
            }
            // The stored rows are deleted only once every rule has been read, so a malformed
            // payload leaves them as they were. Rows from every rule go in with one add call.
            DataAccess.delete("InvComputerFileScanSummary", new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataAccess.add(dObj);
        } else {
        	// An empty rules array removes every stored rule summary row for the computer and adds
        	// none.
        	DataAccess.delete("InvComputerFileScanSummary", new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        }
    }

    /**
     * Follows the same parse-then-replace steps as populateRulesSummary, keyed by FILE_TYPE_ID and
     * written to InvComputerFileTypesSummary. The whole array is parsed before the delete, so a
     * JSONException leaves the stored type rows as they were.
     */
    public void populateFileTypeSummary(final long resourceID, final JSONArray fileTypeSummaryArray) throws DataAccessException, JSONException {
        String logicalDrive = "";
        if (fileTypeSummaryArray.length() > 0) {
            final DataObject dObj = DataAccess.constructDataObject();
            for (int i = 0; i < fileTypeSummaryArray.length(); i++) {
                final JSONObject fileTypeSummaryObj = fileTypeSummaryArray.getJSONObject(i);
                final long typeID = fileTypeSummaryObj.getLong("FILE_TYPE_ID");
                final JSONArray driveSummaryArray = fileTypeSummaryObj.getJSONArray("DRIVE_SUMMARY");
                // Drops repeats of a drive within one file type only; each file type starts with
                // an empty list.
                final List<String> logicalDrivesProcessed = new ArrayList<String>();
                if (driveSummaryArray != null) {
                    for (int j = 0; j < driveSummaryArray.length(); j++) {
                        final JSONObject driveSummaryObj = driveSummaryArray.getJSONObject(j);
                        logicalDrive = driveSummaryObj.getString("LOGICAL_DRIVE");
                        if (!logicalDrivesProcessed.contains(logicalDrive)) {
                            logicalDrivesProcessed.add(logicalDrive);
                            final int noOfFiles = driveSummaryObj.getInt("NO_OF_FILES");
                            final long totalSize = driveSummaryObj.getLong("TOTAL_SIZE");
                            final Row typeSummaryRow = new Row("InvComputerFileTypesSummary");
                            typeSummaryRow.set("FILE_TYPE_ID", typeID);
                            typeSummaryRow.set("COMPUTER_ID", resourceID);
                            typeSummaryRow.set("LOGICAL_DRIVE", logicalDrive);
                            typeSummaryRow.set("NO_OF_FILES", noOfFiles);
                            typeSummaryRow.set("TOTAL_SIZE", totalSize);
                            dObj.addRow(typeSummaryRow);
                        }
                    }
                }
            }
            // If the add below throws, the type rows are already deleted, and the
            // DataAccessException goes back to populateFileTypeData, which then skips the status
            // step.
            DataAccess.delete("InvComputerFileTypesSummary", new Criteria(Column.getColumn("InvComputerFileTypesSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataAccess.add(dObj);
        } else {
        	// An empty file types array clears the computer's stored type rows and writes none.
        	DataAccess.delete("InvComputerFileTypesSummary", new Criteria(Column.getColumn("InvComputerFileTypesSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        }
    }
}
