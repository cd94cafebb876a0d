/*
 * Lists and removes mobile-device groups, stored as Resource rows joined to CustomGroup rows, with
 * their memberships in CustomGroupMemberRel. Every static listing method goes through groups(),
 * which always limits GROUP_TYPE to MDM_GROUP_TYPES and ANDs in any caller filter or technician
 * mapping. It returns Hashtables sorted by name. The instance methods narrow resource IDs down to
 * groups, walk group nesting to find cycles, read the self-enroll default group and delete groups.
 * The singleton's listener list is shared state, and deleteGroup tells the listeners about
 * removals before it deletes any row.
 */
package com.adventnet.sym.server.mdm.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The mobile-device groups: CustomGroup rows whose GROUP_TYPE is one of the mobile types
 * (3 devices of any platform, 4 Android, 5 iOS, 6 Windows, 7 users), members in
 * CustomGroupMemberRel. Lists them for the console and removes them.
 */
public class MDMGroupHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMGroupLogger");
    public static final Integer[] MDM_GROUP_TYPES = {3, 4, 5, 6, 7};
    public static final int USER_GROUP = 7;
    public static final int STATIC_UNIQUE_CATEGORY = 5;
    private static MDMGroupHandler instance;
    private final List<MDMGroupMemberListener> listeners = new ArrayList<>();

    public static synchronized MDMGroupHandler getInstance() {
        if (instance == null) {
            instance = new MDMGroupHandler();
        }
        return instance;
    }

    public void addGroupMemberListener(MDMGroupMemberListener listener) {
        // There is no duplicate check, so a listener registered twice hears each event twice.
        listeners.add(listener);
    }

    /** Tells the listeners that the event's members joined (added) or left the group. */
    public void invokeGroupMemberListeners(MDMGroupMemberEvent event, boolean added) {
        for (MDMGroupMemberListener listener : listeners) {
            if (added) {
                listener.groupMemberAdded(event);
            } else {
                listener.groupMemberRemoved(event);
            }
        }
    }

    /**
     * Picks the operator from the argument. An array such as MDM_GROUP_TYPES gives GROUP_TYPE IN
     * (3, 4, 5, 6, 7), and a single value such as 4 gives GROUP_TYPE = 4.
     */
    private static Criteria type(Object types) {
        return new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), types, types instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    /** Groups matching the criteria, as CUSTOM_GP_ID / CUSTOM_GP_NAME / CUSTOM_GP_TYPE tables sorted by name. */
    private static List groups(Criteria criteria, Long loginID) {
        List list = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join keeps only resources that have a CustomGroup row, so devices and
            // users never appear.
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria mdm = type(MDM_GROUP_TYPES);
            if (loginID != null) {
                // Joining on the mapping drops every group not assigned to this login.
                query.addJoin(new Join("Resource", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                mdm = mdm.and(new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            }
            // Caller criteria can only narrow the mobile-type filter. For example,
            // getCustomGroups(2) becomes GROUP_TYPE IN (3..7) AND GROUP_TYPE = 2, which returns an
            // empty list.
            query.setCriteria(criteria == null ? mdm : mdm.and(criteria));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
            DataObject dobj = MDMUtil.getPersistence().get(query);
            Iterator rows = dobj.getRows("Resource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Hashtable group = new Hashtable();
                group.put("CUSTOM_GP_ID", row.get("RESOURCE_ID"));
                group.put("CUSTOM_GP_NAME", row.get("NAME"));
                // The type is matched by RESOURCE_ID among the joined CustomGroup rows in the same
                // DataObject. When none matches, the entry has no CUSTOM_GP_TYPE.
                Object groupType = dobj.getValue("CustomGroup", "GROUP_TYPE", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                if (groupType != null) {
                    group.put("CUSTOM_GP_TYPE", groupType);
                }
                list.add(group);
            }
        } catch (Exception ex) {
            // Failures are logged, not thrown: callers get what was collected before the error, or
            // an empty list if the query itself failed.
            LOGGER.log(Level.WARNING, "Cannot list the mobile-device groups", ex);
        }
        return list;
    }

    public static List getCustomGroups() {
        return groups(null, null);
    }

    public static List getCustomGroups(Integer groupType) {
        return groups(type(groupType), null);
    }

    public static List getCustomGroupsList(Criteria criteria) {
        return groups(criteria, null);
    }

    public static List getStaticUniqueMDMCustomGroups() {
        return groups(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), STATIC_UNIQUE_CATEGORY, QueryConstants.EQUAL), null);
    }

    /** The groups the technician is scoped to. */
    public static List getAssignedCustomGroupsForUser(Long loginID) {
        return groups(null, loginID);
    }

    /** Device groups (not user groups), the name URL-encoded for use in the page's scripts. */
    public static List getMDMNonUserGroupsWithEncodedGroupName() {
        List list = groups(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), USER_GROUP, QueryConstants.NOT_EQUAL), null);
        for (Object o : list) {
            Hashtable group = (Hashtable) o;
            try {
                // URL encoding turns spaces into '+' and escapes other characters, so "Sales Team"
                // becomes "Sales+Team". A null name becomes "null" first through String.valueOf.
                group.put("CUSTOM_GP_NAME", URLEncoder.encode(String.valueOf(group.get("CUSTOM_GP_NAME")), "UTF-8"));
            } catch (Exception ex) {
                // If encoding fails, the entry keeps its raw name and the loop goes on.
                LOGGER.log(Level.FINE, "Cannot encode group name", ex);
            }
        }
        return list;
    }

    /** The groups among the given resources. */
    public List getGroupList(List resourceIDs) {
        try {
            // Returns before querying, so no empty IN list is built. Null and empty input both
            // give an empty list.
            if (resourceIDs == null || resourceIDs.isEmpty()) {
                return new ArrayList();
            }
            // Keeps only the IDs that have a CustomGroup row, without duplicates, so device or
            // user IDs in the input are dropped.
            return DBUtil.getDistinctLongColumnValue("CustomGroup", "RESOURCE_ID",
                    new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getGroupList", ex);
            return new ArrayList();
        }
    }

    /** True when the group, through the groups it holds, holds itself. */
    public boolean isInCycle(Long groupID) {
        try {
            Set<Long> seen = new HashSet<>();
            // Walks breadth-first from the groups directly nested in groupID, and reaching groupID
            // again means a cycle. For example, if A holds B, B holds C and C holds A, pending
            // goes [B], then [C], then [A], and the method returns true.
            List<Long> pending = new ArrayList<>(memberGroups(groupID));
            while (!pending.isEmpty()) {
                Long group = pending.remove(0);
                if (group.equals(groupID)) {
                    return true;
                }
                // The seen set stops the walk from looping on a cycle that does not pass through
                // groupID, such as B and C holding each other under A.
                if (seen.add(group)) {
                    pending.addAll(memberGroups(group));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot check group nesting of " + groupID, ex);
        }
        return false;
    }

    private List<Long> memberGroups(Long groupID) throws Exception {
        // Members can be devices, users or groups. Passing them through getGroupList keeps only
        // the nested groups, and that method returns an empty list on its own failures.
        List members = DBUtil.getDistinctColumnValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID",
                new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL));
        return getGroupList(members);
    }

    /** The group new devices self-enrolled on the platform join: the customer's setting, null when none. */
    public Long getDefaultMDMSelfEnrollGroupId(Long customerID, int platformType, int enrollType) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("SelfEnrollDefaultGroup", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SelfEnrollDefaultGroup", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("SelfEnrollDefaultGroup", "ENROLL_TYPE"), enrollType, QueryConstants.EQUAL));
        // When several rows match, only the first is used. No row gives null, not a fallback
        // group.
        Row row = MDMUtil.getPersistence().get("SelfEnrollDefaultGroup", criteria).getRow("SelfEnrollDefaultGroup");
        return row == null ? null : (Long) row.get("GROUP_ID");
    }

    /** Deletes the groups (memberships, group and resource rows), telling the listeners their members left. */
    public void deleteGroup(Long[] groupIDs, Long userID) throws Exception {
        // Resolved once and used only for the event log entry.
        String userName = userID == null ? null : DMUserHandler.getUserNameFromUserID(userID);
        for (Long groupID : groupIDs) {
            Row group = DBUtil.getRowFromDB("CustomGroup", "RESOURCE_ID", groupID);
            Row resource = DBUtil.getRowFromDB("Resource", "RESOURCE_ID", groupID);
            // An ID missing either its CustomGroup or its Resource row is skipped without error.
            if (group == null || resource == null) {
                continue;
            }
            List members = DBUtil.getDistinctLongColumnValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID",
                    new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            Long customerID = (Long) resource.get("CUSTOMER_ID");
            MDMGroupMemberEvent event = new MDMGroupMemberEvent(groupID, (Long[]) members.toArray(new Long[0]), customerID,
                    (Integer) group.get("GROUP_TYPE"), userID);
            // Listeners run before any delete, so while they run the group and its memberships are
            // still stored.
            for (MDMGroupMemberListener listener : listeners) {
                listener.groupMemberRemoved(event);
            }
            // Memberships are deleted first, then the CustomGroup row, then the Resource row.
            MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            // An exception from a listener, a delete or this log call stops the loop. Groups
            // earlier in the array stay deleted and later ones are left untouched.
            MDMEventLogHandler.getInstance().MDMEventLogEntry(2010, null, userName, "mdm.group.deleted", resource.get("NAME"), customerID);
        }
    }
}
