package com.me.devicemanagement.framework.server.csv;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The status of a customer's CSV import of an operation, kept as a JSON customer parameter
 * "CSV_IMPORT_STATUS_&lt;operation&gt;" by the import.
 */
public class CSVImportStatusHandler {

    private static CSVImportStatusHandler handler;

    public static synchronized CSVImportStatusHandler getInstance() {
        if (handler == null) {
            handler = new CSVImportStatusHandler();
        }
        return handler;
    }

    /** The status the import left; empty when there is none. */
    public JSONObject getImportStatus(Long customerID, String operation) throws Exception {
        String value = CustomerParamsHandler.getInstance().getParameterValue(paramName(operation), customerID);
        // Empty object when nothing is stored. A stored value that is not a JSON object fails to
        // parse or to cast, and is thrown to the caller.
        return value == null ? new JSONObject() : (JSONObject) new JSONParser().parse(value);
    }

    /** Keeps the status an import ended with, for getImportStatus. */
    public void setImportStatus(Long customerID, String operation, JSONObject status) {
        // status must not be null; the value replaces any earlier status of this operation.
        CustomerParamsHandler.getInstance().addOrUpdateParameter(paramName(operation), status.toJSONString(), customerID);
    }

    public void clearImportStatus(Long customerID, String operation) throws Exception {
        CustomerParamsHandler.getInstance().deleteParameter(paramName(operation), customerID);
    }

    private static String paramName(String operation) {
        // The operation is appended as is; a null operation gives "CSV_IMPORT_STATUS_null".
        return "CSV_IMPORT_STATUS_" + operation;
    }
}
