/*
 * Counts Knox containers for a customer or a group and reads the customer's licence seats. Every
 * count goes through knoxQuery, which joins ManagedKNOXContainer to Resource so that criteria can
 * filter on Resource columns such as CUSTOMER_ID, and counts by RESOURCE_ID. The group list runs
 * one count query per group.
 */
package com.me.mdm.server.android.knox;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Samsung Knox containers on managed Android devices (ManagedKNOXContainer: RESOURCE_ID,
 * CONTAINER_STATE, KNOX_LICENSE_USED) and the customer's Knox licence seats (KnoxLicenseDetail).
 */
public class KnoxUtil {

    private static KnoxUtil instance;

    /**
     * The shared instance is created lazily; synchronized makes concurrent first calls get the
     * same object.
     */
    public static synchronized KnoxUtil getInstance() {
        if (instance == null) {
            instance = new KnoxUtil();
        }
        return instance;
    }

    private SelectQuery knoxQuery(Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedKNOXContainer"));
        // The inner join drops containers whose RESOURCE_ID has no Resource row.
        query.addJoin(new Join("ManagedKNOXContainer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // The criteria may name tables that the caller joins afterwards, as getKnoxCountInGroup
        // does.
        query.setCriteria(criteria);
        return query;
    }

    /** Devices of the customer with a Knox container. */
    public Integer getTotalKnoxEnabledDevice(Long customerID) throws Exception {
        return DBUtil.getRecordCount(knoxQuery(MDMUtil.eq("Resource", "CUSTOMER_ID", customerID)), "ManagedKNOXContainer", "RESOURCE_ID");
    }

    /** Devices of the customer holding a Knox licence seat. */
    public int getUsedLicenseCount(Long customerID) throws Exception {
        return DBUtil.getRecordCount(knoxQuery(MDMUtil.eq("Resource", "CUSTOMER_ID", customerID)
                .and(MDMUtil.eq("ManagedKNOXContainer", "KNOX_LICENSE_USED", true))), "ManagedKNOXContainer", "RESOURCE_ID");
    }

    /** The seats of the customer's Knox licence; 0 without one. */
    public Integer getTotalLicenseCount(Long customerID) throws Exception {
        Object count = DBUtil.getValueFromDB("KnoxLicenseDetail", "CUSTOMER_ID", customerID, "MAX_COUNT");
        // An absent row gives 0, and any numeric column type is narrowed to int.
        return count == null ? 0 : ((Number) count).intValue();
    }

    /** Member devices of the group with a Knox container. */
    public int getKnoxCountInGroup(Long groupID) throws Exception {
        // There is no customer filter here; the group ID alone selects the members.
        SelectQuery query = knoxQuery(MDMUtil.eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupID));
        // This inner join drops members without a Knox container. Example: a group of 5 devices, 3
        // of them with containers, counts 3.
        query.addJoin(new Join("ManagedKNOXContainer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
        return DBUtil.getRecordCount(query, "ManagedKNOXContainer", "RESOURCE_ID");
    }

    /** The Android groups, each {groupId, groupName, knoxCount}. */
    public JSONArray getGroupListWithKnoxCount() throws Exception {
        JSONArray array = new JSONArray();
        // Each entry is read as a Hashtable holding CUSTOM_GP_ID and CUSTOM_GP_NAME.
        for (Object o : MDMGroupHandler.getCustomGroups(4)) {
            Hashtable group = (Hashtable) o;
            JSONObject json = new JSONObject();
            json.put("groupId", group.get("CUSTOM_GP_ID"));
            json.put("groupName", group.get("CUSTOM_GP_NAME"));
            // CUSTOM_GP_ID must be a Long here, or the cast throws; this line runs one count query
            // for each group.
            json.put("knoxCount", getKnoxCountInGroup((Long) group.get("CUSTOM_GP_ID")));
            array.add(json);
        }
        return array;
    }
}
