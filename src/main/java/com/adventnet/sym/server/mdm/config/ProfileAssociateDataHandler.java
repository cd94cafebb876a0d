package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * Answers questions about the profiles that are applied to devices.
 */
public class ProfileAssociateDataHandler {

    /**
     * True when a configuration row of the policy table that matches the criteria belongs to a
     * profile now distributed to some device (CfgDataToCollection to RecentProfileForResource).
     */
    public boolean isRestrictionAppliedForAnyResource(String policyTable, Criteria criteria) {
        try {
            return isApplied(policyTable, criteria);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMConfigLogger").log(java.util.logging.Level.SEVERE, "Cannot check " + policyTable, ex);
            // A failed check answers false, the same as "not applied".
            return false;
        }
    }

    private boolean isApplied(String policyTable, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(policyTable));
        // Inner joins drop config rows with no collection and collections not recorded for any
        // device.
        query.addJoin(new Join(policyTable, "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "RecentProfileForResource", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // Rows marked for deletion do not count, so a profile being removed already counts as not
        // applied.
        query.setCriteria(criteria.and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL)));
        return DBUtil.getRecordCount(query, "RecentProfileForResource", "RESOURCE_ID") > 0;
    }
}
