/*
 * Checks that deleting a user whose address differs only in letter case from an entry of a
 * comma-separated notification list removes just that entry.
 */
package com.adventnet.sym.server.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import com.me.devicemanagement.framework.server.authentication.UserEvent;

import testsupport.TestServer;

/**
 * The server's user listener (registered as DCCoreHandler registers it) takes a deleted user's
 * addresses off the server notifications.
 */
public class ServerUserListenerTest {

    @Test
    public void deletedUsersMixedCaseAddressLeavesNotifications() throws Exception {
        TestServer.start();
        long tag = System.nanoTime() % 100000;
        // Seeds one DBBackup row listing two addresses and keeps its generated id; the tag keeps
        // the second address distinct between runs.
        Object mailId = TestServer.value("INSERT INTO \"EMailAddr\" (\"EMAIL_ADDR\", \"MODULE\", \"SEND_MAIL\") VALUES (?, 'DBBackup', true)"
                + " RETURNING \"EMAIL_ADDR_ID\"", "backup@example.com,mailer" + tag + "@example.com");
        UserEvent event = new UserEvent();
        event.userContactInfo = new HashMap();
        event.userContactInfo.put("EMAILID", "Mailer" + tag + "@Example.com");

        new ServerUserListenerImpl().userDeleted(event);
        assertEquals("backup@example.com", TestServer.value("SELECT \"EMAIL_ADDR\" FROM \"EMailAddr\" WHERE \"EMAIL_ADDR_ID\" = ?", mailId));
    }
}
