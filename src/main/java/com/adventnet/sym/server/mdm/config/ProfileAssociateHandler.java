/*
 * Distributing a profile to devices has three steps, in order. First the assignment rows are
 * written (markProfiles). Then each collection gets its status and its command. Then the devices
 * are woken once, grouped by platform. Removal follows the same path, with the rows marked for
 * deletion, a "removal in progress" status and a RemoveProfile command. A group request marks the
 * group's rows, then reruns the device path on the group's member devices. Each public entry point
 * logs its own failure and returns nothing, so steps done before a failure stay written.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distributes profiles to devices and groups and takes them back. The properties of a request:
 * profileCollectionMap (profile id to collection id), resourceList, customerId,
 * profileProperties (profile id to associatedByUser / associatedByUserName). A device gets the
 * profile in RecentProfileForResource, a "yet to apply" CollnToResources status and an
 * InstallProfile (or RemoveProfile) command; a group gets it in RecentProfileForGroup and passes
 * it on to its member devices.
 */
public class ProfileAssociateHandler {

    protected static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    /**
     * CollnToResources STATUS written for devices that still have to install a profile.
     * ProfileUtil counts it to report a group as in progress.
     */
    public static final int YET_TO_APPLY = 12;
    /**
     * CollnToResources STATUS written while a profile is being taken back.
     */
    public static final int REMOVAL_IN_PROGRESS = 15;
    private static ProfileAssociateHandler instance;

    public static synchronized ProfileAssociateHandler getInstance() {
        if (instance == null) {
            instance = new ProfileAssociateHandler();
        }
        return instance;
    }

    /** True when none of the profiles is still distributed to a device or a group. */
    public boolean isProfileDeleteSafe(List<String> profileIDs) {
        try {
            return isDeleteSafe(profileIDs);
        } catch (Exception ex) {
            // A failed check counts as not safe, so a database error blocks deletion.
            LOGGER.log(Level.SEVERE, "Cannot check the profiles' distribution", ex);
            return false;
        }
    }

    private boolean isDeleteSafe(List<String> profileIDs) throws Exception {
        // A non-numeric id throws NumberFormatException here, which makes isProfileDeleteSafe
        // return false.
        Object[] ids = profileIDs.stream().map(Long::valueOf).toArray();
        // Only rows not marked for deletion count, so a profile that is being taken back from
        // every resource is treated as deletable.
        Criteria resource = new Criteria(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), ids, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
        Criteria group = new Criteria(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), ids, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
        return DBUtil.getRecordCount("RecentProfileForResource", "RESOURCE_ID", resource) == 0
                && DBUtil.getRecordCount("RecentProfileForGroup", "GROUP_ID", group) == 0;
    }

    public void associateCollectionForResource(Properties props) {
        try {
            List resources = (List) props.get("resourceList");
            markProfiles("RecentProfileForResource", "RESOURCE_ID", resources, props, false);
            Map<Object, Object> map = (Map) props.get("profileCollectionMap");
            // One status update and one command per collection in the map. For example, {100: 200,
            // 101: 201} queues "InstallProfile;Collection=200" and
            // "InstallProfile;Collection=201".
            for (Object collectionID : map.values()) {
                MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resources, (Long) collectionID, YET_TO_APPLY, "mdm.profile.yet_to_apply");
                DeviceCommandRepository.getInstance().addCommand(resources, "InstallProfile;Collection=" + collectionID);
            }
            // Called once after all the commands are queued, so each device is woken a single
            // time.
            notifyDevices(resources);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in associateCollectionForResource", ex);
        }
    }

    public void disAssociateCollectionForResource(Properties props) {
        try {
            List resources = (List) props.get("resourceList");
            markProfiles("RecentProfileForResource", "RESOURCE_ID", resources, props, true);
            Map<Object, Object> map = (Map) props.get("profileCollectionMap");
            for (Object collectionID : map.values()) {
                MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resources, (Long) collectionID, REMOVAL_IN_PROGRESS, "mdm.profile.removal_in_progress");
                DeviceCommandRepository.getInstance().addCommand(resources, "RemoveProfile;Collection=" + collectionID);
            }
            notifyDevices(resources);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in disAssociateCollectionForResource", ex);
        }
    }

    public void associateCollectionForGroup(Properties props) {
        try {
            List groups = (List) props.get("resourceList");
            markProfiles("RecentProfileForGroup", "GROUP_ID", groups, props, false);
            // The clone is a separate Properties, so replacing resourceList does not change the
            // caller's list. The values inside are shared.
            Properties memberProps = (Properties) props.clone();
            memberProps.put("resourceList", groupDevices(groups));
            // This call catches and logs its own failures, so they never reach the catch block
            // below.
            associateCollectionForResource(memberProps);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in associateCollectionForGroup", ex);
        }
    }

    public void disAssociateCollectionForGroup(Properties props) {
        try {
            List groups = (List) props.get("resourceList");
            markProfiles("RecentProfileForGroup", "GROUP_ID", groups, props, true);
            Properties memberProps = (Properties) props.clone();
            memberProps.put("resourceList", groupDevices(groups));
            disAssociateCollectionForResource(memberProps);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in disAssociateCollectionForGroup", ex);
        }
    }

    /** The managed devices that are members of the groups. */
    protected List groupDevices(List groups) throws Exception {
        // Returns an empty list without querying, so no IN criterion is built from an empty array.
        if (groups == null || groups.isEmpty()) {
            return new ArrayList();
        }
        List members = DBUtil.getDistinctColumnValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID",
                new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groups.toArray(), QueryConstants.IN));
        // The group members are narrowed to ids that have a ManagedDevice row. When no member is
        // found, that empty list is returned without a second query.
        return members.isEmpty() ? members : DBUtil.getDistinctLongColumnValue("ManagedDevice", "RESOURCE_ID",
                new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), members.toArray(), QueryConstants.IN));
    }

    /** Adds or refreshes the profile rows of each resource, or marks them for deletion. */
    protected void markProfiles(String table, String idColumn, List resources, Properties props, boolean delete) throws Exception {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        Map<Object, Object> map = (Map) props.get("profileCollectionMap");
        Map profileProps = props.get("profileProperties") == null ? new HashMap() : (Map) props.get("profileProperties");
        // One query fetches the rows for every resource and profile pair in the request. The loops
        // below then match each pair in memory.
        DataObject dobj = MDMUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, idColumn), resources.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn(table, "PROFILE_ID"), map.keySet().toArray(), QueryConstants.IN)));
        for (Object resource : resources) {
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Criteria match = new Criteria(Column.getColumn(table, idColumn), resource, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn(table, "PROFILE_ID"), entry.getKey(), QueryConstants.EQUAL));
                Row row = dobj.getRow(table, match);
                // When removing, a pair with no row has nothing to mark, so no row is created for
                // it.
                if (row == null && delete) {
                    continue;
                }
                boolean isNew = row == null;
                if (isNew) {
                    row = new Row(table);
                    row.set(idColumn, resource);
                    row.set("PROFILE_ID", entry.getKey());
                }
                // Always set, so re-associating moves the row to the collection in the map, and
                // MARKED_FOR_DELETE = false clears an earlier removal mark. For example, resources
                // [5, 6] and map {100: 200} give rows (5, 100) and (6, 100), both with collection
                // 200.
                row.set("COLLECTION_ID", entry.getValue());
                row.set("MARKED_FOR_DELETE", delete);
                // profileProperties is looked up with the same key object as profileCollectionMap.
                // With no entry, ASSOCIATED_BY keeps its old value (or stays unset on a new row).
                Map by = (Map) profileProps.get(entry.getKey());
                if (by != null) {
                    row.set("ASSOCIATED_BY", by.get("associatedByUser"));
                }
                row.set("ASSOCIATED_TIME", System.currentTimeMillis());
                if (isNew) {
                    dobj.addRow(row);
                } else {
                    dobj.updateRow(row);
                }
            }
        }
        MDMUtil.getPersistence().update(dobj);
    }

    /** Wakes the devices, by platform. */
    protected void notifyDevices(List resources) throws Exception {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        // Platforms 1 to 4 are queried one at a time. Devices with any other PLATFORM_TYPE, or
        // with no ManagedDevice row, are not woken.
        for (int platform = 1; platform <= 4; platform++) {
            List ids = DBUtil.getDistinctColumnValue("ManagedDevice", "RESOURCE_ID",
                    new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resources.toArray(), QueryConstants.IN)
                            .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platform, QueryConstants.EQUAL)));
            if (!ids.isEmpty()) {
                NotificationHandler.getInstance().SendNotification(ids, platform);
            }
        }
        LOGGER.log(Level.FINE, "Notified devices {0}", resources);
    }
}
