package com.me.devicemanagement.framework.server.config;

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

    /** The CONFIG_DATA_IDs of the collection's configurations, in their order of execution. */
    public static List getConfigurationIds(Long collectionID) throws Exception {
        List ids = new ArrayList();
        Iterator it = DataAccess.get("CfgDataToCollection",
                new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)).getRows("CfgDataToCollection");
        List<Object[]> rows = new ArrayList<>();
        while (it.hasNext()) {
            com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) it.next();
            rows.add(new Object[]{row.get("ORDER_OF_EXECUTION"), row.get("CONFIG_DATA_ID")});
        }
        rows.sort((a, b) -> Integer.compare(a[0] == null ? 0 : ((Number) a[0]).intValue(), b[0] == null ? 0 : ((Number) b[0]).intValue()));
        for (Object[] r : rows) {
            ids.add(r[1]);
        }
        return ids;
    }

    /** Deletes the configuration (its ConfigData row and what refers to it). */
    public static void deleteConfiguration(Long configDataID) throws Exception {
        DataAccess.delete(new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
        DataAccess.delete(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
    }
}
