/*
 * Handles a customer's profiles. It builds console detail maps from Profile, ProfileToCollection
 * and the recent-assignment tables. It checks that requested profile ids belong to the customer
 * before any change. It trashes profiles by first taking them back through ProfileAssociateHandler
 * and then setting IS_MOVED_TO_TRASH. It restores them, and deletes trashed ones that are no
 * longer distributed. The private helpers eq, ids and customerProfiles are shared by these paths.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.profiles.ProfileException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profiles of a customer (Profile rows; ProfileToCollection holds each version's collection,
 * the latest in Profile.LATEST_COLLECTION_ID): details for the console, trash, restore and
 * delete, and lookups by configuration.
 */
public class ProfileUtil {

    /** Configurations the Standard edition does not offer (710: FileVault encryption). */
    public static final List<Integer> STANDARDLICENSE_NOTAPPLICABLE_CONFIG = Arrays.asList(710);
    /**
     * Indexed by PLATFORM_TYPE: 1 gives "iOS", 5 gives "macOS". Index 0 is empty text.
     */
    private static final String[] PLATFORMS = {"", "iOS", "Android", "Windows", "Chrome", "macOS"};
    private static ProfileUtil instance;

    public static synchronized ProfileUtil getInstance() {
        if (instance == null) {
            instance = new ProfileUtil();
        }
        return instance;
    }

    private static Criteria eq(String table, String column, Object value) {
        // An array value gives an IN criterion; anything else gives EQUAL. For example,
        // eq("Profile", "PROFILE_ID", new Long[]{1L, 2L}) matches both ids.
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    private static Long[] ids(String commaList) {
        // Splits a comma list and skips blank pieces: "1, 2,,3" gives [1, 2, 3]. A non-numeric
        // piece throws NumberFormatException.
        return Arrays.stream(commaList.split(",")).filter(s -> !s.trim().isEmpty()).map(s -> Long.valueOf(s.trim())).toArray(Long[]::new);
    }

    private static String userName(Object userID) {
        try {
            // A null id and a failed lookup both show as "--".
            return userID == null ? "--" : DMUserHandler.getUserNameFromUserID((Long) userID);
        } catch (Exception ex) {
            return "--";
        }
    }

    private HashMap profileMap(Long profileID) throws Exception {
        Row profile = DBUtil.getRowFromDB("Profile", "PROFILE_ID", profileID);
        if (profile == null) {
            throw new ProfileException("mdm.profile.not_found");
        }
        HashMap map = new HashMap();
        Integer platform = (Integer) profile.get("PLATFORM_TYPE");
        map.put("profileId", profileID);
        map.put("profileName", profile.get("PROFILE_NAME"));
        map.put("profileType", profile.get("PROFILE_TYPE"));
        map.put("platform", platform);
        // For example, platform 2 gives "Android", and a null platform or 6 gives "--".
        map.put("platformName", platform == null || platform >= PLATFORMS.length ? "--" : PLATFORMS[platform]);
        map.put("description", profile.get("PROFILE_DESCRIPTION"));
        map.put("scope", profile.get("SCOPE"));
        map.put("modifiedBy", userName(profile.get("LAST_MODIFIED_BY")));
        map.put("modifiedTime", profile.get("LAST_MODIFIED_TIME"));
        map.put("profileCollnId", profile.get("LATEST_COLLECTION_ID"));
        // The version number of the profile's latest collection.
        map.put("latestVer", DBUtil.getValueFromDB("ProfileToCollection", "COLLECTION_ID", profile.get("LATEST_COLLECTION_ID"), "PROFILE_VERSION"));
        return map;
    }

    private void addAssignment(HashMap map, Row assigned) throws Exception {
        if (assigned != null) {
            map.put("assignedBy", userName(assigned.get("ASSOCIATED_BY")));
            map.put("assignedAt", assigned.get("ASSOCIATED_TIME"));
            // The last-assigned keys copy the assigned ones, since only the most recent assignment
            // row is kept.
            map.put("lastAssignedBy", map.get("assignedBy"));
            map.put("lastAssignedAt", map.get("assignedAt"));
            map.put("updatedCollectionId", assigned.get("COLLECTION_ID"));
            // The version of the collection assigned to this resource. It differs from latestVer
            // when the resource still has an older version.
            map.put("executionVer", DBUtil.getValueFromDB("ProfileToCollection", "COLLECTION_ID", assigned.get("COLLECTION_ID"), "PROFILE_VERSION"));
        }
    }

    /** The profile's details with its assignment to the device. */
    public HashMap getDeviceProfileDetailsMap(Long profileID, Long resourceID) throws Exception {
        HashMap map = profileMap(profileID);
        // With no assignment row, the map holds only the profile's own details.
        Row assigned = MDMUtil.getPersistence().get("RecentProfileForResource", eq("RecentProfileForResource", "PROFILE_ID", profileID)
                .and(eq("RecentProfileForResource", "RESOURCE_ID", resourceID))).getRow("RecentProfileForResource");
        addAssignment(map, assigned);
        return map;
    }

    /** The profile's details with its assignment to the group and how far its devices got (status key and image). */
    public HashMap getGroupProfileDetailsMap(Long profileID, Long groupID) throws Exception {
        HashMap map = profileMap(profileID);
        Row assigned = MDMUtil.getPersistence().get("RecentProfileForGroup", eq("RecentProfileForGroup", "PROFILE_ID", profileID)
                .and(eq("RecentProfileForGroup", "GROUP_ID", groupID))).getRow("RecentProfileForGroup");
        addAssignment(map, assigned);
        Object collectionID = assigned == null ? null : assigned.get("COLLECTION_ID");
        // The count is filtered only by the collection and the YET_TO_APPLY status. With no
        // assignment there is no collection, so pending is 0.
        int pending = collectionID == null ? 0 : DBUtil.getRecordCount("CollnToResources", "RESOURCE_ID",
                eq("CollnToResources", "COLLECTION_ID", collectionID).and(eq("CollnToResources", "STATUS", ProfileAssociateHandler.YET_TO_APPLY)));
        // Any pending row shows "in progress"; none, including the case of no assignment, shows
        // "succeeded".
        map.put("status", pending > 0 ? "dc.common.status.in_progress" : "dc.common.status.succeeded");
        map.put("statusImg", pending > 0 ? "/images/status_inprogress.gif" : "/images/status_success.gif");
        return map;
    }

    /** The resources (devices and groups) any of the profiles is distributed to. */
    public List getResourcesWithAssociatedProfileIds(List<Long> profileIDs) throws Exception {
        // Each id is converted through its text form, so Integer or String elements also give Long
        // values.
        Object[] ids = profileIDs.stream().map(id -> Long.valueOf(String.valueOf(id))).toArray();
        // Device ids come first, then group ids. Rows marked for deletion are left out of both.
        List resources = new ArrayList(DBUtil.getDistinctLongColumnValue("RecentProfileForResource", "RESOURCE_ID",
                eq("RecentProfileForResource", "PROFILE_ID", ids).and(eq("RecentProfileForResource", "MARKED_FOR_DELETE", false))));
        resources.addAll(DBUtil.getDistinctLongColumnValue("RecentProfileForGroup", "GROUP_ID",
                eq("RecentProfileForGroup", "PROFILE_ID", ids).and(eq("RecentProfileForGroup", "MARKED_FOR_DELETE", false))));
        return resources;
    }

    /** {customer id: {profile id: collection id}} of the profiles whose latest version has one of the configurations. */
    public JSONObject getProfileIdsFromConfig(List<Integer> configIDs, Criteria profileCriteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
        // The join goes through LATEST_COLLECTION_ID, so only a profile's latest version is
        // matched against the configurations.
        query.addJoin(new Join("Profile", "CfgDataToCollection", new String[]{"LATEST_COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Profile", "*"));
        Criteria criteria = eq("ConfigData", "CONFIG_ID", configIDs.toArray());
        query.setCriteria(profileCriteria == null ? criteria : criteria.and(profileCriteria));
        JSONObject json = new JSONObject();
        Iterator rows = MDMUtil.getPersistence().get(query).getRows("Profile");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            String customer = String.valueOf(row.get("CUSTOMER_ID"));
            if (!json.has(customer)) {
                json.put(customer, new JSONObject());
            }
            // Profiles are grouped under their customer id. For example, profile 10 of customer 1
            // with latest collection 55 gives {"1": {"10": 55}}. A profile matching several
            // configurations is written again with the same value.
            json.getJSONObject(customer).put(String.valueOf(row.get("PROFILE_ID")), row.get("LATEST_COLLECTION_ID"));
        }
        return json;
    }

    /** The customer's profiles among the ids; ProfileException when one is not the customer's. */
    private DataObject customerProfiles(Long[] profileIDs, Long customerID) throws Exception {
        DataObject dobj = MDMUtil.getPersistence().get("Profile", eq("Profile", "PROFILE_ID", profileIDs).and(eq("Profile", "CUSTOMER_ID", customerID)));
        // Fewer rows than ids means some id is missing or belongs to another customer. A repeated
        // id in the input also makes the counts differ.
        if (dobj.size("Profile") != profileIDs.length) {
            throw new ProfileException("mdm.profile.not_found");
        }
        return dobj;
    }

    private void setTrashed(Long[] profileIDs, Long customerID, boolean trashed, Long loginID) throws Exception {
        DataObject dobj = customerProfiles(profileIDs, customerID);
        Iterator rows = dobj.getRows("Profile");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            row.set("IS_MOVED_TO_TRASH", trashed);
            row.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
            // Without a login id, LAST_MODIFIED_BY keeps its current value.
            if (loginID != null) {
                row.set("LAST_MODIFIED_BY", DMUserHandler.getUserIdForLoginId(loginID));
            }
            dobj.updateRow(row);
        }
        MDMUtil.getPersistence().update(dobj);
    }

    /** Moves the profiles to the trash, taking them back from the devices and groups they are on. */
    public void moveProfilesToTrash(List<Long> profileIDs, Long customerID) throws Exception {
        Long[] ids = profileIDs.toArray(new Long[0]);
        // Ownership is checked before any profile is taken back, so a foreign id stops the call
        // before anything changes.
        customerProfiles(ids, customerID);
        for (Long profileID : ids) {
            HashMap collection = new HashMap();
            collection.put(profileID, DBUtil.getValueFromDB("Profile", "PROFILE_ID", profileID, "LATEST_COLLECTION_ID"));
            java.util.Properties props = new java.util.Properties();
            props.put("profileCollectionMap", collection);
            props.put("customerId", customerID);
            // Only devices whose assignment is not already marked for deletion get a RemoveProfile
            // command.
            props.put("resourceList", DBUtil.getDistinctLongColumnValue("RecentProfileForResource", "RESOURCE_ID",
                    eq("RecentProfileForResource", "PROFILE_ID", profileID).and(eq("RecentProfileForResource", "MARKED_FOR_DELETE", false))));
            ProfileAssociateHandler.getInstance().disAssociateCollectionForResource(props);
            props.put("resourceList", DBUtil.getDistinctLongColumnValue("RecentProfileForGroup", "GROUP_ID",
                    eq("RecentProfileForGroup", "PROFILE_ID", profileID).and(eq("RecentProfileForGroup", "MARKED_FOR_DELETE", false))));
            // The group path also sends the removal to the groups' member devices.
            ProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(props);
        }
        setTrashed(ids, customerID, true, null);
    }

    public void moveProfilesToTrash(String profileIDs, long customerID, Long loginID) throws ProfileException, Exception {
        moveProfilesToTrash(Arrays.asList(ids(profileIDs)), customerID);
        // The second setTrashed call records the user behind loginID as the one who made the
        // change.
        setTrashed(ids(profileIDs), customerID, true, loginID);
    }

    /** Takes the profiles (CUSTOMER_ID, PROFILE_ID array) out of the trash. */
    public void restoreProfile(JSONObject json) throws ProfileException {
        JSONArray array = json.getJSONArray("PROFILE_ID");
        Long[] ids = new Long[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // Each element is read through its text form, so numbers and numeric strings are both
            // accepted.
            ids[i] = Long.valueOf(String.valueOf(array.get(i)));
        }
        try {
            setTrashed(ids, json.getLong("CUSTOMER_ID"), false, null);
        } catch (ProfileException ex) {
            // The ProfileException from the ownership check passes through unchanged. Any other
            // failure is logged and replaced by the restore_failed key.
            throw ex;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMConfigLogger").log(java.util.logging.Level.SEVERE, "Cannot restore profiles", ex);
            throw new ProfileException("mdm.profile.restore_failed");
        }
    }

    /**
     * Deletes trashed profiles (profileIDs: comma list) that are no longer distributed:
     * {"Status": "Success"}. ProfileException when one is still distributed or not trashed.
     */
    public JSONObject deleteProfile(JSONObject json) throws ProfileException, Exception {
        Long[] ids = ids(json.getString("profileIDs"));
        Long customerID = json.getLong("CUSTOMER_ID");
        DataObject dobj = customerProfiles(ids, customerID);
        Iterator rows = dobj.getRows("Profile");
        while (rows.hasNext()) {
            // Every requested profile must already be in the trash; the first one that is not
            // stops the call before anything is deleted.
            if (!Boolean.TRUE.equals(((Row) rows.next()).get("IS_MOVED_TO_TRASH"))) {
                throw new ProfileException("mdm.profile.delete_not_trashed");
            }
        }
        List<String> idList = new ArrayList<>();
        for (Long id : ids) {
            idList.add(String.valueOf(id));
        }
        // Profiles still distributed to a device or a group, or a failed check, stop the call
        // before any row is deleted.
        if (!new ProfileAssociateHandler().isProfileDeleteSafe(idList)) {
            throw new ProfileException("mdm.profile.delete_still_distributed");
        }
        // The assignment rows and version rows are deleted before the Profile rows they refer to.
        MDMUtil.getPersistence().delete(eq("RecentProfileForResource", "PROFILE_ID", ids));
        MDMUtil.getPersistence().delete(eq("RecentProfileForGroup", "PROFILE_ID", ids));
        MDMUtil.getPersistence().delete(eq("ProfileToCollection", "PROFILE_ID", ids));
        MDMUtil.getPersistence().delete(eq("Profile", "PROFILE_ID", ids));
        Long loginID = json.has("LOGIN_ID") ? json.getLong("LOGIN_ID") : null;
        // The event entry records how many profiles were deleted. The user is given only when
        // LOGIN_ID is present.
        MDMEventLogHandler.getInstance().MDMEventLogEntry(2020, null, loginID == null ? null : DMUserHandler.getDCUser(loginID),
                "mdm.profile.deleted", String.valueOf(ids.length), customerID);
        return new JSONObject().put("Status", "Success");
    }
}
