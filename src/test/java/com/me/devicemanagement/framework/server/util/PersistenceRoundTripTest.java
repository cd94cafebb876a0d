/*
 * Exercises the product's persistence calls against the test database and checks their effect with
 * plain SQL through TestServer. One test adds, replaces and deletes a server parameter by name;
 * the other writes an event with its child rows, updates it in place, and checks that each child
 * row carries the event's generated key. Each test makes its names unique with System.nanoTime and
 * removes its rows in finally, so a failed assertion leaves nothing that a later run would match.
 * TestServer.start must run first to open the database.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The product's own reads and writes through persistence: server parameters kept by name, and an
 * event written with its child rows, which all take the key the database gives the event.
 */
public class PersistenceRoundTripTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void symParameterIsAddedUpdatedAndDeleted() throws Exception {
        // The nanoTime suffix keeps a row left by an earlier run from matching this name.
        String name = "TEST_PARAM_" + System.nanoTime();
        try {
            assertNull(SyMUtil.getSyMParameter(name));
            SyMUtil.updateSyMParameter(name, "first");
            assertEquals("first", SyMUtil.getSyMParameter(name));
            SyMUtil.updateSyMParameter(name, "second");
            assertEquals("second", SyMUtil.getSyMParameter(name));
            // The second update replaced the value rather than adding a row: exactly one row has
            // the name.
            assertEquals(1, TestServer.query("SELECT 1 FROM \"SystemParams\" WHERE \"PARAM_NAME\"=?", name).size());
            SyMUtil.deleteSyMParameter(name);
            assertNull(SyMUtil.getSyMParameter(name));
        } finally {
            // Removes the row by SQL in case an assertion failed before deleteSyMParameter ran.
            TestServer.update("DELETE FROM \"SystemParams\" WHERE \"PARAM_NAME\"=?", name);
        }
    }

    @Test
    public void eventAndItsChildRowsShareTheGeneratedKey() throws Exception {
        String user = "test-user-" + System.nanoTime();
        // The resource id is 700,000,000 plus the last eight digits of nanoTime; nanoTime
        // 5123456789 gives 723456789.
        long resourceId = 700_000_000L + System.nanoTime() % 100_000_000L;
        Map<String, Object> res = new HashMap<>();
        res.put("resourceID", resourceId);
        res.put("computerName", "pc-" + resourceId);
        res.put("domainName", "TESTDOM");
        res.put("viewerIP", "127.0.0.1");
        // The later queries show how the arguments land: 1L becomes the event's CUSTOMER_ID row
        // and 5000L its EVENT_START_TIME, and the returned id is the key the database generated
        // for the EventLog row.
        Long id = DCEventLogUtil.getInstance().addEvent(121, user, res, "dc.test.remarks", "a@@@b", true, 1L, 5000L);
        try {
            assertNotNull(id);
            assertEquals(user, TestServer.value("SELECT \"LOGON_USER_NAME\" FROM \"EventLog\" WHERE \"EVENT_LOG_ID\"=?", id));
            assertEquals(5000L, ((Number) TestServer.value("SELECT \"EVENT_START_TIME\" FROM \"EventTimeDuration\" WHERE \"EVENT_LOG_ID\"=?", id)).longValue());
            // The resource row is keyed by both the event id and the map's resourceID and takes
            // its COMPUTER_NAME from the map.
            assertEquals("pc-" + resourceId, TestServer.value("SELECT \"COMPUTER_NAME\" FROM \"ResourceEventLogRel\" WHERE \"EVENT_LOG_ID\"=? AND \"RESOURCE_ID\"=?", id, resourceId));
            assertEquals(1L, ((Number) TestServer.value("SELECT \"CUSTOMER_ID\" FROM \"CustomerEventLog\" WHERE \"EVENT_LOG_ID\"=?", id)).longValue());

            // Given an existing id, addorUpdateEvent answers that same id and rewrites the
            // remarks, and it adds no second EventLog row for the user.
            assertEquals(id, DCEventLogUtil.getInstance().addorUpdateEvent(id, 122, user, res, "dc.test.updated", null, true, 1L));
            assertEquals("dc.test.updated", TestServer.value("SELECT \"EVENT_REMARKS\" FROM \"EventLog\" WHERE \"EVENT_LOG_ID\"=?", id));
            assertEquals(1, TestServer.query("SELECT 1 FROM \"EventLog\" WHERE \"LOGON_USER_NAME\"=?", user).size());
        } finally {
            // Child rows go first, selected through the user's events, so cleanup works even when
            // id is null or an assertion failed.
            for (String t : new String[] {"EventTimeDuration", "ResourceEventLogRel", "CustomerEventLog"}) {
                TestServer.update("DELETE FROM \"" + t + "\" WHERE \"EVENT_LOG_ID\" IN (SELECT \"EVENT_LOG_ID\" FROM \"EventLog\" WHERE \"LOGON_USER_NAME\"=?)", user);
            }
            TestServer.update("DELETE FROM \"EventLog\" WHERE \"LOGON_USER_NAME\"=?", user);
        }
    }
}
