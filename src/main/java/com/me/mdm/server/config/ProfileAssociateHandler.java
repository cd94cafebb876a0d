/*
 * Extends the parent profile handler so that a profile given to or taken from users is recorded
 * for each user and then applied to the devices mapped to those users. Both public methods follow
 * the same order: they mark RecentProfileForMDMResource for the user IDs in resourceList, look up
 * those users' devices through ManagedUserToDevice, and hand a copy of the request, with
 * resourceList swapped for the device IDs, to the parent's per-resource association or
 * disassociation. Any exception is logged under MDMLogger and not thrown, so callers get no
 * failure signal.
 */
package com.me.mdm.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Profile distribution to users (resourceType 2): the profile is kept for the user in
 * RecentProfileForMDMResource and passed on to each device the user has
 * (ManagedUserToDevice); devices and groups are handled as in the parent class.
 */
public class ProfileAssociateHandler extends com.adventnet.sym.server.mdm.config.ProfileAssociateHandler {

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * only one instance.
     */
    private static ProfileAssociateHandler mdmInstance;

    public static synchronized ProfileAssociateHandler getInstance() {
        if (mdmInstance == null) {
            mdmInstance = new ProfileAssociateHandler();
        }
        return mdmInstance;
    }

    /**
     * A null or empty user list returns an empty list without querying the database. Otherwise it
     * returns the distinct MANAGED_DEVICE_ID values whose MANAGED_USER_ID is in the list, so a
     * device appears once.
     */
    private List userDevices(List users) throws Exception {
        if (users == null || users.isEmpty()) {
            return new ArrayList();
        }
        return DBUtil.getDistinctLongColumnValue("ManagedUserToDevice", "MANAGED_DEVICE_ID",
                new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"), users.toArray(), QueryConstants.IN));
    }

    public void associateCollectionToMDMResource(Properties props) {
        try {
            List users = (List) props.get("resourceList");
            markProfiles("RecentProfileForMDMResource", "RESOURCE_ID", users, props, false);
            // The clone keeps the caller's props holding the user list. Properties.clone is
            // shallow, so only resourceList is replaced, and only in the copy.
            Properties deviceProps = (Properties) props.clone();
            deviceProps.put("resourceList", userDevices(users));
            associateCollectionForResource(deviceProps);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in associateCollectionToMDMResource", ex);
        }
    }

    public void disassociateCollectionFromMDMResource(Properties props) {
        try {
            List users = (List) props.get("resourceList");
            // The final true marks removal, where association passes false. Everything else
            // matches the associate path.
            markProfiles("RecentProfileForMDMResource", "RESOURCE_ID", users, props, true);
            Properties deviceProps = (Properties) props.clone();
            deviceProps.put("resourceList", userDevices(users));
            disAssociateCollectionForResource(deviceProps);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in disassociateCollectionFromMDMResource", ex);
        }
    }
}
