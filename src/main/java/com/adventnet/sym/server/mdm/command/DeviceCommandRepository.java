/*
 * Queues commands for devices. A command UUID is looked up in MdCommands, or added there on first
 * use, to get its id. Then one MdCommandsToDevice row per device is written, with status "yet to
 * deliver". The helper methods at the end each pass a fixed UUID string to addCommand.
 */
package com.adventnet.sym.server.mdm.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The commands waiting for devices: MdCommands names each command (COMMAND_UUID, COMMAND_TYPE),
 * MdCommandsToDevice queues it for a device until the device fetches it.
 */
public class DeviceCommandRepository {

    private static final Logger LOGGER = Logger.getLogger("MDMCommandsLogger");
    /**
     * Written to COMMAND_STATUS on every newly queued row.
     */
    public static final int COMMAND_YET_TO_DELIVER = 1;
    private static DeviceCommandRepository instance;

    public static synchronized DeviceCommandRepository getInstance() {
        if (instance == null) {
            instance = new DeviceCommandRepository();
        }
        return instance;
    }

    /** The id of the command with this UUID, added when it is new. */
    public Long getCommandID(String commandUUID) throws Exception {
        // The lookup and the insert are two separate steps.
        DataObject dobj = MDMUtil.getPersistence().get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, QueryConstants.EQUAL));
        if (dobj.isEmpty()) {
            Row row = new Row("MdCommands");
            row.set("COMMAND_UUID", commandUUID);
            // The command type is the text before the first ';': "InstallProfile;Collection=42"
            // gives "InstallProfile", and "Restrictions" gives the whole string.
            row.set("COMMAND_TYPE", commandUUID.split(";")[0]);
            dobj.addRow(row);
            dobj = MDMUtil.getPersistence().add(dobj);
        }
        // For a new command, the id is read from the data object that add returned.
        return (Long) dobj.getFirstValue("MdCommands", "COMMAND_ID");
    }

    /** Queues the command for each device that does not already wait for it. */
    public void addCommand(List resourceIDs, String commandUUID) throws Exception {
        // Returns before getCommandID, so an empty list adds no MdCommands row either.
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            return;
        }
        Long commandID = getCommandID(commandUUID);
        // One query fetches the existing queue rows for every device. Each device is then checked
        // in memory instead of with one query per device.
        Criteria queued = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
        DataObject dobj = MDMUtil.getPersistence().get("MdCommandsToDevice", queued);
        for (Object resourceID : resourceIDs) {
            // A device that already waits for this command keeps its row and its original
            // ADDED_AT.
            if (dobj.getRow("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)) == null) {
                Row row = new Row("MdCommandsToDevice");
                row.set("RESOURCE_ID", resourceID);
                row.set("COMMAND_ID", commandID);
                row.set("ADDED_AT", System.currentTimeMillis());
                row.set("COMMAND_STATUS", COMMAND_YET_TO_DELIVER);
                dobj.addRow(row);
            }
        }
        // All new rows are written in this single update call.
        MDMUtil.getPersistence().update(dobj);
        LOGGER.log(Level.INFO, "Command {0} queued for {1}", new Object[]{commandUUID, resourceIDs});
    }

    public void addRestrictionCommandToDevice(DeviceDetails device) throws Exception {
        addCommand(Collections.singletonList(device.resourceId), "Restrictions");
    }

    /** Queues the privacy settings sync; platform 1 is Android, 2 iOS. */
    public void addSyncPrivacySettingsCommand(List resourceIDs, int platform) throws Exception {
        // Platform 1 gets the "SyncPrivacySettings;Android" UUID; any other value gets the plain
        // one. Both have the same COMMAND_TYPE, "SyncPrivacySettings".
        addCommand(resourceIDs, platform == 1 ? "SyncPrivacySettings;Android" : "SyncPrivacySettings");
    }

    public void addMDMDefaultAppConfiguration(List resourceIDs) throws Exception {
        addCommand(resourceIDs, "DefaultAppConfiguration");
    }

    public void addSyncAgentSettingsCommandForAndroid(List resourceIDs) throws Exception {
        addCommand(resourceIDs, "SyncAgentSettings");
    }
}
