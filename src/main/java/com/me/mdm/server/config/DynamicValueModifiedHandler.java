/*
 * Reacts to a group membership event by resending, to the affected devices, each of their current
 * profiles that holds dynamic variables. Member ids are turned into device ids, or, for group type
 * 7, into the devices of those managed users. For each live profile row of those devices whose
 * collection has CollnDynamicVariables entries, an InstallProfile command is queued and a
 * notification is sent with the device's platform type. Failures are logged and not passed on.
 */
package com.me.mdm.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.group.MDMGroupMemberEvent;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Profiles whose payloads use dynamic values (%username%, %email% ...) depend on the device's
 * user. When group membership changes, the profiles of those kinds already on the member
 * devices are sent again so the values are filled in anew.
 */
public class DynamicValueModifiedHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");

    public void redistributeProfileToDevice(MDMGroupMemberEvent groupEvent) {
        try {
            // Copied into a mutable list because it may be replaced by the device query below.
            List<Long> devices = new ArrayList<>(Arrays.asList(groupEvent.memberIds));
            // For group type 7 the members are managed users, mapped to their devices through
            // ManagedUserToDevice.
            if (groupEvent.groupType == 7 && !devices.isEmpty()) {
                devices = DBUtil.getDistinctColumnValue("ManagedUserToDevice", "MANAGED_DEVICE_ID",
                        new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"), devices.toArray(), QueryConstants.IN));
            }
            // No devices, or users without devices, end the call without any query.
            if (devices.isEmpty()) {
                return;
            }
            // Only profiles not marked for deletion are resent.
            Criteria criteria = new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), devices.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
            Iterator rows = MDMUtil.getPersistence().get("RecentProfileForResource", criteria).getRows("RecentProfileForResource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long collectionID = (Long) row.get("COLLECTION_ID");
                // Profiles without rows in CollnDynamicVariables are skipped, since resending them
                // would change nothing.
                if (DBUtil.getRecordCount("CollnDynamicVariables", "COLLECTION_ID",
                        new Criteria(Column.getColumn("CollnDynamicVariables", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)) > 0) {
                    List<Object> device = Arrays.asList(row.get("RESOURCE_ID"));
                    // The command and notification go to that single device only, one profile at a
                    // time.
                    DeviceCommandRepository.getInstance().addCommand(device, "InstallProfile;Collection=" + collectionID);
                    NotificationHandler.getInstance().SendNotification(device, (Integer) DBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", row.get("RESOURCE_ID"), "PLATFORM_TYPE"));
                }
            }
        } catch (Exception ex) {
            // An exception stops the remaining profiles and is only logged, so the group event
            // itself still completes.
            LOGGER.log(Level.SEVERE, "Cannot redistribute dynamic-value profiles", ex);
        }
    }
}
