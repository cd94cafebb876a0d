/*
 * Imports a user assignment CSV one row at a time. The first row is the header, and each later row
 * becomes a JSON object keyed by the header names. That object is passed alone to
 * AdminEnrollmentHandler.assignUser, together with its enrollment template and that template's
 * platform. A failing row is logged and counted without stopping the import. The totals are stored
 * as the import status under the processor's operation label and are also returned.
 */
package com.me.mdm.server.enrollment.adminenroll;

import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;
import com.me.mdm.core.enrollment.AdminEnrollmentHandler;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;

import au.com.bytecode.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Imports a user assignment CSV: a header row naming the columns (UserName, EmailAddr,
 * DomainName, PHONE_NUMBER, DeviceName, SerialNumber, IMEI, UDID and, for the multi-template
 * import, EnrollmentTemplate), then one device per row.
 */
public class UserAssignmentStatusHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static UserAssignmentStatusHandler instance;

    public static synchronized UserAssignmentStatusHandler getInstance() {
        if (instance == null) {
            instance = new UserAssignmentStatusHandler();
        }
        return instance;
    }

    /** Assigns each row; {Status, TotalCount, SuccessCount, FailedCount, FailedRows}, kept as the import's status. */
    public JSONObject processCSVFile(InputStream in, JSONObject input, Long customerID, String operation) throws Exception {
        AssignUserCSVProcessor processor = AssignUserCSVProcessor.forOperation(operation);
        // The template comes from the input's EnrollmentTemplate when given, otherwise from the
        // processor. The multi-template processor's -1 is used only for rows that name no template
        // of their own.
        int defaultTemplate = input.get("EnrollmentTemplate") == null ? processor.templateType : ((Number) input.get("EnrollmentTemplate")).intValue();
        int total = 0;
        int success = 0;
        List<Integer> failedRows = new ArrayList<>();
        try (CSVReader reader = new CSVReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = reader.readNext();
            String[] line;
            // An empty file gives a null header, so the loop never runs: TotalCount is 0 and
            // Status is Success.
            while (header != null && (line = reader.readNext()) != null) {
                total++;
                try {
                    org.json.JSONObject row = new org.json.JSONObject();
                    // The loop stops at the shorter of the header and the row, so extra cells are
                    // ignored and missing cells are left out. Blank cells are also left out, so
                    // their keys are absent rather than empty.
                    for (int i = 0; i < header.length && i < line.length; i++) {
                        if (!line[i].trim().isEmpty()) {
                            row.put(header[i].trim(), line[i].trim());
                        }
                    }
                    row.put("CUSTOMER_ID", customerID);
                    // A row's own EnrollmentTemplate overrides the default. A non-numeric value
                    // throws here, and the row is counted as failed.
                    int template = row.has("EnrollmentTemplate") ? Integer.parseInt(row.getString("EnrollmentTemplate")) : defaultTemplate;
                    List<org.json.JSONObject> users = new ArrayList<>();
                    users.add(row);
                    AdminEnrollmentHandler.assignUser(users, null, template, "device_identity", new EnrollmentTemplateHandler().getPlatformForTemplate(template));
                    success++;
                } catch (Exception ex) {
                    // total was incremented before the attempt, so it is the 1-based data row
                    // number, not counting the header. For example, with a header and three rows
                    // where the second fails, FailedRows becomes "[2]".
                    LOGGER.log(Level.WARNING, "Row " + total + " of the CSV could not be assigned", ex);
                    failedRows.add(total);
                }
            }
        }
        JSONObject result = new JSONObject();
        // Any failed row gives PartialSuccess, even when every row failed.
        result.put("Status", failedRows.isEmpty() ? "Success" : "PartialSuccess");
        result.put("Operation", processor.operationLabel);
        result.put("TotalCount", total);
        result.put("SuccessCount", success);
        result.put("FailedCount", failedRows.size());
        result.put("FailedRows", failedRows.toString());
        CSVImportStatusHandler.getInstance().setImportStatus(customerID, processor.operationLabel, result);
        return result;
    }
}
