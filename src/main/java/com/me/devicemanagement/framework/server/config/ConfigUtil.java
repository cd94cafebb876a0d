/*
 * Reads the configurations linked to a collection or of one kind, resolves a kind's name to its
 * CONFIG_ID, and deletes a configuration, all through DataAccess calls on CfgDataToCollection,
 * ConfigData and ConfigurationParams. Each method builds one equality Criteria per call and keeps
 * no state between calls. Any failure, including a bad cast of a column value, is wrapped in a
 * SyMException with code 1002 that carries the cause's message.
 */
package com.me.devicemanagement.framework.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The configurations (ConfigData) of collections (CfgDataToCollection).
 */
public class ConfigUtil {

    /**
     * Same logger name as SYMConfigUtil's, so both classes write to one java.util.logging logger.
     */
    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("ConfigLogger");

    /** The CONFIG_DATA_IDs of the collection's configurations, in their order of execution. */
    public static ArrayList getConfigurationIds(Long collectionID) throws SyMException {
        try {
            ArrayList ids = new ArrayList();
            Iterator it = DataAccess.get("CfgDataToCollection",
                    new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)).getRows("CfgDataToCollection");
            List<Object[]> rows = new ArrayList<>();
            while (it.hasNext()) {
                com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) it.next();
                rows.add(new Object[]{row.get("ORDER_OF_EXECUTION"), row.get("CONFIG_DATA_ID")});
            }
            // A null ORDER_OF_EXECUTION counts as 0, and List.sort is stable, so equal orders keep
            // the row order DataAccess gave; orders 3, null, 1 give the IDs in the order null, 1,
            // 3.
            rows.sort((a, b) -> Integer.compare(a[0] == null ? 0 : ((Number) a[0]).intValue(), b[0] == null ? 0 : ((Number) b[0]).intValue()));
            for (Object[] r : rows) {
                ids.add(r[1]);
            }
            return ids;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The CONFIG_DATA_IDs of the configurations of this kind (CONFIG_ID). */
    public static ArrayList getConfigurationIds(Integer configID) throws SyMException {
        // An int argument boxes to Integer and lands in this overload, so collection IDs must be
        // passed as Long (for example 5L) to reach the other one.
        try {
            ArrayList ids = new ArrayList();
            Iterator it = DataAccess.get("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configID, QueryConstants.EQUAL)).getRows("ConfigData");
            while (it.hasNext()) {
                ids.add(((com.adventnet.persistence.Row) it.next()).get("CONFIG_DATA_ID"));
            }
            return ids;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The CONFIG_ID of the configuration kind with this name (ConfigurationParams.CONFIG_NAME); null when unknown. */
    public static Integer getConfigID(String configName) throws SyMException {
        try {
            com.adventnet.persistence.Row row = DataAccess.get("ConfigurationParams",
                    new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_NAME"), configName, QueryConstants.EQUAL)).getRow("ConfigurationParams");
            // A CONFIG_ID that is not an Integer fails the cast and surfaces as the 1002
            // SyMException.
            return row == null ? null : (Integer) row.get("CONFIG_ID");
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** Deletes the configuration (its ConfigData row and what refers to it). */
    public static void deleteConfiguration(Long configDataID) throws SyMException {
        try {
            // Links from collections are removed before the ConfigData row, and each delete
            // matches only this CONFIG_DATA_ID.
            DataAccess.delete(new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }
}
