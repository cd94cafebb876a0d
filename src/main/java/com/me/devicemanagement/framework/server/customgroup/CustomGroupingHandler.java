/*
 * Keeps custom groups in the database through DataAccess: a group is looked up or created by name
 * as a Resource row of type 101, and that id then feeds addorUpdateGroup, which writes the
 * CustomGroup row and then the CustomGroupExtn row stamped with the requesting user. Membership
 * lives in CustomGroupMemberRel rows. addMembertoGroup and removeMemberfromGroup change those rows
 * and then refresh the group Resource row's DB_UPDATED_TIME through updateDBTime. Each method
 * catches any exception and logs it, and methods with a result then return null, false or an empty
 * list instead of throwing.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom groups: a Resource of type 101 with its CustomGroup row (GROUP_TYPE, GROUP_CATEGORY,
 * IS_EDITABLE), its description (CustomGroupExtn) and its members (CustomGroupMemberRel:
 * GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID).
 */
public class CustomGroupingHandler {

    private static final Logger LOGGER = Logger.getLogger(CustomGroupingHandler.class.getName());
    /**
     * Refers to the same logger object as LOGGER and is reachable from subclasses and the package.
     */
    protected static Logger out = LOGGER;
    public static final int CUSTOM_GROUP_ADDED = 1;
    public static final int CUSTOM_GROUP_MODIFIED = 2;
    public static final int CUSTOM_GROUP_DELETED = 3;

    /** The resource id of the custom group with this name; null when there is none. */
    public static Long getCustomGroupID(String groupName) {
        try {
            // Only NAME and RESOURCE_TYPE are matched, not domain or customer; when several
            // Resource rows match, getRow yields the first one of them.
            Row row = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL))).getRow("Resource");
            // A missing group and a failed lookup both give null, so callers cannot tell them
            // apart.
            return row == null ? null : (Long) row.get("RESOURCE_ID");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "getCustomGroupID failed", ex);
            return null;
        }
    }

    /** The id of the customer's group with this name in the domain, adding its Resource row when there is none. */
    public Long getGroupResourceId(String groupName, Long customerId, String domainName) {
        try {
            // Name, domain and type 101 are always matched; the customer condition is added only
            // when customerId is given, so a null customerId matches a same-named group of any
            // customer.
            Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL));
            if (customerId != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            DataObject dobj = DataAccess.get("Resource", crit);
            Row row = dobj.getRow("Resource");
            // When nothing matches, the new Resource row goes into the same data object that was
            // fetched, so the single read at the end covers both the found and the newly added
            // case; CUSTOMER_ID is stored even when it is null.
            if (row == null) {
                row = new Row("Resource");
                row.set("NAME", groupName);
                row.set("DOMAIN_NETBIOS_NAME", domainName);
                row.set("RESOURCE_TYPE", 101);
                row.set("CUSTOMER_ID", customerId);
                row.set("DB_ADDED_TIME", System.currentTimeMillis());
                row.set("DB_UPDATED_TIME", System.currentTimeMillis());
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
            // Reads the id back from dobj after the add rather than from the local row variable.
            return (Long) dobj.getRow("Resource").get("RESOURCE_ID");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "getGroupResourceId failed", ex);
            return null;
        }
    }

    /** Stores the group's CustomGroup and CustomGroupExtn rows. */
    public void addorUpdateGroup(Long resourceID, int groupType, int groupCategory, boolean isEditable, String description) {
        try {
            // The CustomGroup row is keyed on RESOURCE_ID; isNew decides below whether it is added
            // or updated.
            Criteria crit = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("CustomGroup", crit);
            Row row = dobj.getRow("CustomGroup");
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("CustomGroup");
                row.set("RESOURCE_ID", resourceID);
            }
            // Type, category and editability are written on both paths, so an update replaces all
            // three values.
            row.set("GROUP_TYPE", groupType);
            row.set("GROUP_CATEGORY", groupCategory);
            row.set("IS_EDITABLE", isEditable);
            if (isNew) {
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
            // Runs only after the CustomGroup write has returned normally; an exception there
            // jumps to the catch, so the description is then not stored either.
            addOrUpdateCustomGroupExtn(resourceID, description);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "addorUpdateGroup failed", ex);
                }
    }

    /** The custom groups of the group types and category (see getCustomGroupsList(Criteria)). */
    public static List getCustomGroupsList(List groupTypes, Integer groupCategory) {
        try {
            // The type list is passed as an array for IN; for example, types [1, 2] with category
            // 3 select GROUP_TYPE IN (1, 2) AND GROUP_CATEGORY = 3. A null list throws here and
            // yields an empty list.
            return getCustomGroupsList(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupTypes.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), groupCategory, QueryConstants.EQUAL)));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "getCustomGroupsList failed", ex);
            return new java.util.ArrayList();
        }
    }

    /**
     * The custom groups (Resource joined with CustomGroup) that match the criteria, by name: one
     * Hashtable per group with CUSTOM_GP_ID, CUSTOM_GP_NAME, CUSTOM_GP_DOMAIN, CUSTOM_GP_TYPE and
     * CUSTOM_GP_CATEGORY.
     */
    public static List getCustomGroupsList(Criteria criteria) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // Inner join: a Resource row without a CustomGroup row never appears in the result.
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            // Rows are sorted by Resource NAME in ascending order.
            query.addSortColumn(new com.adventnet.ds.query.SortColumn(Column.getColumn("Resource", "NAME"), true));
            DataObject dobj = DataAccess.get(query);
            List list = new ArrayList();
            for (Iterator it = dobj.getRows("Resource"); it.hasNext(); ) {
                Row resource = (Row) it.next();
                // Picks this resource's CustomGroup row out of the data object already fetched,
                // matched on RESOURCE_ID.
                Row group = dobj.getRow("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL));
                java.util.Hashtable details = new java.util.Hashtable();
                details.put("CUSTOM_GP_ID", resource.get("RESOURCE_ID"));
                details.put("CUSTOM_GP_NAME", resource.get("NAME"));
                // Hashtable rejects null values, so the domain key is set only when a domain is
                // present.
                if (resource.get("DOMAIN_NETBIOS_NAME") != null) {
                    details.put("CUSTOM_GP_DOMAIN", resource.get("DOMAIN_NETBIOS_NAME"));
                }
                // The type and category keys are present only when the matching CustomGroup row
                // was found.
                if (group != null) {
                    details.put("CUSTOM_GP_TYPE", group.get("GROUP_TYPE"));
                    details.put("CUSTOM_GP_CATEGORY", group.get("GROUP_CATEGORY"));
                }
                list.add(details);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "getCustomGroupsList failed", ex);
            return new java.util.ArrayList();
        }
    }

    /**
     * Stores the group's description, and the user of the request as its creator (on the first save)
     * and its last modifier, by user id as the directory sync writes them.
     */
    public void addOrUpdateCustomGroupExtn(Long resourceID, String description) {
        try {
            Criteria extnCrit = new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject extnDO = DataAccess.get("CustomGroupExtn", extnCrit);
            Row extn = extnDO.getRow("CustomGroupExtn");
            // Fetched once before the branch, so on a first save CREATED_BY and LAST_MODIFIED_BY
            // hold the same user id.
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            if (extn == null) {
                extn = new Row("CustomGroupExtn");
                extn.set("RESOURCE_ID", resourceID);
                extn.set("GROUP_DESCRIPTION", description);
                extn.set("CREATED_BY", userID);
                extn.set("LAST_MODIFIED_BY", userID);
                extnDO.addRow(extn);
                DataAccess.add(extnDO);
            } else {
                extn.set("GROUP_DESCRIPTION", description);
                extn.set("LAST_MODIFIED_BY", userID);
                extnDO.updateRow(extn);
                DataAccess.update(extnDO);
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "addOrUpdateCustomGroupExtn failed", ex);
                }
    }

    /** Deletes the group: its members, its CustomGroup and CustomGroupExtn rows and its Resource row. */
    public void deleteGroup(Long resourceId, Long customerId) {
        try {
            // Rows are removed in order: member relations, then the extension and CustomGroup
            // rows, then the Resource row they refer to by id. Each delete is a separate call, so
            // an exception stops the remaining ones.
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot delete custom group " + resourceId, ex);
        }
    }

    /** Adds a member row for each member to the data object and writes the data object. */
    public DataObject addGroupMemberRel(DataObject dataObject, Long groupResourceID, Long[] memberIDs) {
        try {
            // A null array throws and gives null; an empty array adds no rows, but update is still
            // called on the data object.
            for (Long member : memberIDs) {
                Row rel = new Row("CustomGroupMemberRel");
                rel.set("GROUP_RESOURCE_ID", groupResourceID);
                rel.set("MEMBER_RESOURCE_ID", member);
                dataObject.addRow(rel);
            }
            // The caller can tell a failed write by a null result, because null comes only from
            // the catch below.
            return DataAccess.update(dataObject);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "addGroupMemberRel failed", ex);
            return null;
        }
    }

    /**
     * Adds only the ids not already in the group and then refreshes the group's update time; it
     * returns false when the write fails. Example: with existing members [5, 7] and memberIDs [7,
     * 9], only 9 is added.
     */
    public boolean addMembertoGroup(Long groupResourceID, Long[] memberIDs) {
        try {
            // getGroupMemberIdList returns an empty list on failure, in which case every given id
            // is treated as new.
            List existing = getGroupMemberIdList(groupResourceID);
            List<Long> added = new ArrayList<>();
            for (Long member : memberIDs) {
                if (!existing.contains(member)) {
                    added.add(member);
                }
            }
            // Uses a fresh data object so that only the new relation rows are written.
            if (addGroupMemberRel(DataAccess.constructDataObject(), groupResourceID, added.toArray(new Long[0])) == null) {
                return false;
            }
            // Reached only after the relation rows were written without a null result.
            updateDBTime(groupResourceID);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot add members to group " + groupResourceID, ex);
            return false;
        }
    }

    /**
     * Deletes this group's relation rows for the given members and then refreshes the update time.
     * Ids that are not members match nothing, and the method still returns true.
     */
    public boolean removeMemberfromGroup(Long groupResourceID, Long[] memberIDs) {
        try {
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupResourceID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), memberIDs, QueryConstants.IN)));
            updateDBTime(groupResourceID);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot remove members from group " + groupResourceID, ex);
            return false;
        }
    }

    /** The resource ids of the group's members. */
    public ArrayList getGroupMemberIdList(Long groupResourceID) {
        try {
            ArrayList ids = new ArrayList();
            Iterator it = DataAccess.get("CustomGroupMemberRel",
                    new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupResourceID, QueryConstants.EQUAL)).getRows("CustomGroupMemberRel");
            while (it.hasNext()) {
                ids.add(((Row) it.next()).get("MEMBER_RESOURCE_ID"));
            }
            return ids;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "getGroupMemberIdList failed", ex);
            return new java.util.ArrayList();
        }
    }

    /** Whether the group may be deleted: it exists and is editable. */
    public static boolean isDeleteAllowed(Long groupResourceID) {
        try {
            Row row = DataAccess.get("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupResourceID, QueryConstants.EQUAL))
                    .getRow("CustomGroup");
            // Only an explicit false in IS_EDITABLE blocks deletion: no row gives false, a null
            // IS_EDITABLE gives true, and false gives false.
            return row != null && !Boolean.FALSE.equals(row.get("IS_EDITABLE"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "isDeleteAllowed failed", ex);
            return false;
        }
    }

    /** Takes the resources out of every group they are members of. */
    public void removeResourcesFromAllGrp(Long[] resourceIDs) {
        try {
            // Removes the memberships in every group with one delete; unlike
            // removeMemberfromGroup, it does not change any group's DB_UPDATED_TIME.
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceIDs, QueryConstants.IN));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "removeResourcesFromAllGrp failed", ex);
                }
    }

    /** Marks the group as changed now. */
    public void updateDBTime(Long groupResourceID) {
        try {
            DataObject dobj = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupResourceID, QueryConstants.EQUAL));
            Row row = dobj.getRow("Resource");
            // When no Resource row has this id, nothing is written and nothing is logged.
            if (row != null) {
                row.set("DB_UPDATED_TIME", System.currentTimeMillis());
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("CustomGroupingHandler").log(java.util.logging.Level.SEVERE, "updateDBTime failed", ex);
                }
    }

    /**
     * Accepts null; a failure while closing is logged at WARNING and is not passed to the caller.
     */
    public void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot close the connection", ex);
        }
    }
}
