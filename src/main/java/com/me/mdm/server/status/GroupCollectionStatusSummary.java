/*
 * Computes and stores, per group and collection, how many group members are yet to apply,
 * succeeded or failed. addOrUpdateGroupCollectionStatusSummary first checks that the resource is a
 * custom group and reads its members once. It then calls count three times with different statuses
 * and writes all counts into one row keyed by GROUP_ID and COLLECTION_ID.
 */
package com.me.mdm.server.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.List;

/**
 * How far a collection got on the devices of a group (GroupCollectionStatusSummary: counts of
 * devices yet to apply, succeeded, failed).
 */
public class GroupCollectionStatusSummary {

    private static GroupCollectionStatusSummary instance;

    public static synchronized GroupCollectionStatusSummary getInstance() {
        if (instance == null) {
            instance = new GroupCollectionStatusSummary();
        }
        return instance;
    }

    /** Counts the group's members by their status for the collection; a resource that is no group has no summary. */
    public void addOrUpdateGroupCollectionStatusSummary(Long groupID, Long collectionID) throws Exception {
        // A resource with no CustomGroup row gets no summary written and raises no error.
        if (DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", groupID, "RESOURCE_ID") == null) {
            return;
        }
        List members = DBUtil.getDistinctColumnValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID", MDMUtil.eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupID));
        HashMap<String, Object> values = new HashMap<>();
        values.put("GROUP_ID", groupID);
        values.put("COLLECTION_ID", collectionID);
        values.put("YET_TO_APPLY_COUNT", count(members, collectionID, ProfileAssociateHandler.YET_TO_APPLY, QueryConstants.EQUAL));
        // The succeeded and failed columns are counted with the fixed status values 6 and 7.
        values.put("SUCCEEDED_COUNT", count(members, collectionID, 6, QueryConstants.EQUAL));
        values.put("FAILED_COUNT", count(members, collectionID, 7, QueryConstants.EQUAL));
        values.put("UPDATED_TIME", System.currentTimeMillis());
        MDMUtil.addOrUpdateRow("GroupCollectionStatusSummary", MDMUtil.eq("GroupCollectionStatusSummary", "GROUP_ID", groupID)
                .and(MDMUtil.eq("GroupCollectionStatusSummary", "COLLECTION_ID", collectionID)), values);
    }

    private int count(List members, Long collectionID, int status, int comparator) throws Exception {
        // An empty group gives 0 for each count without running a query.
        if (members.isEmpty()) {
            return 0;
        }
        // Counts this collection's CollnToResources rows for the members whose STATUS compares to
        // the given status; the callers here always pass EQUAL.
        Criteria criteria = MDMUtil.eq("CollnToResources", "COLLECTION_ID", collectionID)
                .and(MDMUtil.eq("CollnToResources", "RESOURCE_ID", members.toArray()))
                .and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), status, comparator));
        return DBUtil.getRecordCount("CollnToResources", "RESOURCE_ID", criteria);
    }
}
