/*
 * Stores and reads one string value per parameter name and customer, each call selecting the row
 * by both name and customer through one criteria helper. A single lazily created instance is
 * shared; writes fetch the row first and then add or update it. Reads and writes log failures and
 * do not throw, while deletion passes its exception on.
 */
package com.me.devicemanagement.framework.server.csv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named settings kept per customer (CustomerParams: CUSTOMER_ID, PARAM_NAME, PARAM_VALUE).
 */
public class CustomerParamsHandler {

    private static final Logger LOGGER = Logger.getLogger(CustomerParamsHandler.class.getName());
    private static CustomerParamsHandler handler;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CustomerParamsHandler getInstance() {
        if (handler == null) {
            handler = new CustomerParamsHandler();
        }
        return handler;
    }

    /** The customer's value of the parameter, or null when it is not set. */
    public String getParameterValue(String paramName, Long customerID) {
        try {
            Row row = DataAccess.get("CustomerParams", criteria(paramName, customerID)).getRow("CustomerParams");
            return row == null ? null : (String) row.get("PARAM_VALUE");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read parameter " + paramName + " of customer " + customerID, ex);
            // A read failure also gives null, the same as an unset parameter.
            return null;
        }
    }

    public void addOrUpdateParameter(String paramName, String paramValue, Long customerID) {
        try {
            DataObject dobj = DataAccess.get("CustomerParams", criteria(paramName, customerID));
            Row row = dobj.getRow("CustomerParams");
            if (row == null) {
                row = new Row("CustomerParams");
                row.set("CUSTOMER_ID", customerID);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                // Only the value changes on update; name and customer are the row's lookup key.
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            // Failures are only logged, so callers such as CSVImportStatusHandler.setImportStatus
            // get no sign that the value was not stored.
            LOGGER.log(Level.SEVERE, "Cannot store parameter " + paramName + " of customer " + customerID, ex);
        }
    }

    /** Removes the customer's parameter. */
    void deleteParameter(String paramName, Long customerID) throws Exception {
        DataAccess.delete(criteria(paramName, customerID));
    }

    private static Criteria criteria(String paramName, Long customerID) {
        // Both conditions must hold, so the same name for two customers means two separate rows.
        return new Criteria(Column.getColumn("CustomerParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomerParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
    }
}
