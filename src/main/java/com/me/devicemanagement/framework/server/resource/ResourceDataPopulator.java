package com.me.devicemanagement.framework.server.resource;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Properties;

/**
 * Writes Resource rows: builds one from properties and renames resources.
 */
public class ResourceDataPopulator {

    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("ResourceLogger");
    protected static String sourceClass = "ResourceDataPopulator";
    /** Held while writing the resource tables, so that writes of the same resource do not interleave. */
    protected static final Object RESOURCE_TABLE_LOCK = new Object();

    private static final String[] COLUMNS = {"RESOURCE_ID", "NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_TYPE", "CUSTOMER_ID", "IS_INACTIVE"};

    /** A Resource row of the properties (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID...); null without NAME or RESOURCE_TYPE. */
    public static Row constructResourceRow(Properties props) {
        // Both are needed to find the resource again by name, domain and type.
        if (props.get("NAME") == null || props.get("RESOURCE_TYPE") == null) {
            return null;
        }
        Row row = new Row("Resource");
        // Only these columns are copied, and null ones are skipped.
        for (String col : COLUMNS) {
            if (props.get(col) != null) {
                row.set(col, props.get(col));
            }
        }
        long now = System.currentTimeMillis();
        // A given DB_ADDED_TIME is kept; DB_UPDATED_TIME is always now.
        row.set("DB_ADDED_TIME", props.get("DB_ADDED_TIME") != null ? props.get("DB_ADDED_TIME") : now);
        row.set("DB_UPDATED_TIME", now);
        return row;
    }

    /** Adds the Resource row (with the time it is added when it has none), or updates the stored row with the same name, domain and type; returns the stored rows. */
    public static DataObject addOrUpdateResourceRow(Row resourceRow) throws SyMException {
        try {
            // Lookup and add happen under one lock, so two callers in this JVM cannot both add the
            // same resource.
            synchronized (RESOURCE_TABLE_LOCK) {
                DataObject dobj = ResourceDataProvider.getResourceDOFromDB(resourceRow);
                Row stored = dobj.getRow("Resource");
                if (stored == null) {
                    if (resourceRow.get("DB_ADDED_TIME") == null) {
                        resourceRow.set("DB_ADDED_TIME", System.currentTimeMillis());
                    }
                    dobj.addRow(resourceRow);
                    DataAccess.add(dobj);
                } else {
                    for (String col : resourceRow.getColumns()) {
                        // The stored id and added time are kept. Nulls in the new row leave the
                        // stored values as they were.
                        if (!"RESOURCE_ID".equals(col) && !"DB_ADDED_TIME".equals(col) && resourceRow.get(col) != null) {
                            stored.set(col, resourceRow.get(col));
                        }
                    }
                    stored.set("DB_UPDATED_TIME", System.currentTimeMillis());
                    dobj.updateRow(stored);
                    DataAccess.update(dobj);
                }
                return dobj;
            }
        } catch (SyMException ex) {
            // SyMException passes through unchanged; anything else is wrapped as 1002.
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** Gives the resource a new name; returns its row, or null when there is no such resource. */
    public static Row renameResource(Long resourceID, String newName) throws SyMException {
        try {
            DataObject dobj = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            Row row = dobj.getRow("Resource");
            // For an unknown id nothing is written.
            if (row != null) {
                row.set("NAME", newName);
                row.set("DB_UPDATED_TIME", System.currentTimeMillis());
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
            return row;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }
}
