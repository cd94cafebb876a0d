/*
 * Seeds a group resource, a device resource, a collection and the group's recent-profile row. It
 * then passes one member event to the listener twice, first as added and then as removed. After
 * each call it reads the device's recent-profile flag and its collection status. After the add it
 * also counts the device's queued install command, whose UUID embeds the collection id.
 */
package com.adventnet.sym.server.mdm.config;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.mdm.group.MDMGroupMemberEvent;

import org.junit.Test;

import testsupport.TestServer;

/**
 * A device that joins a mobile-device group gets the group's profiles (yet to apply, an install
 * command queued); when it leaves, they are marked for removal and a remove command is queued.
 */
public class ProfileDistributionCGMemberListenerTest {

    @Test
    public void groupProfilesFollowItsMembers() throws Exception {
        TestServer.start();
        // One random base gives four consecutive ids; for example, base 612345 yields group
        // 612345, device 612346, profile 612347 and collection 612348.
        long id = 600000 + System.nanoTime() % 90000;
        long group = id, device = id + 1, profile = id + 2, collection = id + 3;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'group', 101, 1), (?, 'phone', 120, 1)", group, device);
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\", \"COLLECTION_NAME\") VALUES (?, 'profile')", collection);
        TestServer.update("INSERT INTO \"CustomGroup\" (\"RESOURCE_ID\", \"GROUP_TYPE\") VALUES (?, 3)", group);
        TestServer.update("INSERT INTO \"ManagedDevice\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"PLATFORM_TYPE\") VALUES (?, 2, 2)", device);
        // The group's profile row starts unmarked; the listener is expected to copy it to the
        // device on add.
        TestServer.update("INSERT INTO \"RecentProfileForGroup\" (\"GROUP_ID\", \"PROFILE_ID\", \"COLLECTION_ID\", \"ASSOCIATED_BY\", \"MARKED_FOR_DELETE\") VALUES (?, ?, ?, 1, false)",
                group, profile, collection);
        // The event carries the group, a one-element device array and three further values passed
        // as given; the same object is reused for removal, so both calls concern the same pair.
        MDMGroupMemberEvent event = new MDMGroupMemberEvent(group, new Long[]{device}, 1L, 3, 1L);

        new ProfileDistributionCGMemberListener().groupMemberAdded(event);
        assertEquals(false, TestServer.value("SELECT \"MARKED_FOR_DELETE\" FROM \"RecentProfileForResource\" WHERE \"RESOURCE_ID\" = ? AND \"PROFILE_ID\" = ?", device, profile));
        // 12 is the status expected after the add; the removal below expects 15 for the same row.
        assertEquals(12, TestServer.value("SELECT \"STATUS\" FROM \"CollnToResources\" WHERE \"RESOURCE_ID\" = ? AND \"COLLECTION_ID\" = ?", device, collection));
        // COUNT(*) comes back as a numeric object of driver-chosen type, so it is cast to Number
        // and compared as a long.
        assertEquals(1L, ((Number) TestServer.value("SELECT COUNT(*) FROM \"MdCommandsToDevice\" d JOIN \"MdCommands\" c ON c.\"COMMAND_ID\" = d.\"COMMAND_ID\""
                + " WHERE d.\"RESOURCE_ID\" = ? AND c.\"COMMAND_UUID\" = ?", device, "InstallProfile;Collection=" + collection)).longValue());

        new ProfileDistributionCGMemberListener().groupMemberRemoved(event);
        assertEquals(true, TestServer.value("SELECT \"MARKED_FOR_DELETE\" FROM \"RecentProfileForResource\" WHERE \"RESOURCE_ID\" = ? AND \"PROFILE_ID\" = ?", device, profile));
        assertEquals(15, TestServer.value("SELECT \"STATUS\" FROM \"CollnToResources\" WHERE \"RESOURCE_ID\" = ? AND \"COLLECTION_ID\" = ?", device, collection));
    }
}
