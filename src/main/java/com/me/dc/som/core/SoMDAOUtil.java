/*
 * Loads one computer's resource, computer and live-status columns in a single query and returns
 * the resulting DataObject. It returns null instead of throwing when the query fails.
 */
package com.me.dc.som.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMDAOUtil {
    private static Logger somLogger = Logger.getLogger("SoMLogger");

    public static DataObject getResourceInfoDO(Long resourceID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceLiveStatus"));
        // Both joins are inner joins on RESOURCE_ID from ResourceLiveStatus. A resource missing
        // either a Computer row or a live-status row therefore yields an empty DataObject, not a
        // partial one.
        Join computerJoin = new Join("ResourceLiveStatus", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        Join resourceJoin = new Join("ResourceLiveStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        // The filter is on Resource.RESOURCE_ID; because the joins match on equal IDs, this also
        // limits the other two tables to the same resource.
        Criteria resourceIDCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        // Only these columns are fetched; getResourceInfo in SoMService reads NAME,
        // DOMAIN_NETBIOS_NAME, OS_PLATFORM and OSFAMILY_ID from them.
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
        selectQuery.addSelectColumn(Column.getColumn("Computer", "OSFAMILY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS"));
        selectQuery.addJoin(computerJoin);
        selectQuery.addJoin(resourceJoin);
        selectQuery.setCriteria(resourceIDCrit);

        try {
            DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
            return dataObject;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception while fetching resourceInfoDO for resourceID: " + resourceID, ex);
        }
        return null;
    }

}
