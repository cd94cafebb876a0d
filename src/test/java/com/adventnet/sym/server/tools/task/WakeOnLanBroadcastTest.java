/*
 * Runs RemoteWakeOnLan.initiateWOL on a daemon thread against seeded WakeOnResource and
 * WakeOnNowResource rows for one resource. The settings map names the status table and carries the
 * waiting time, plus the UDP port in the first test. The resource's WakeOnResource rows are read
 * as a DataObject before the call. The first test points the broadcast address at loopback and
 * receives the datagram on its own socket. The second stores an IPv6-only IP address, waits for
 * the run, and reads the saved status.
 */
package com.adventnet.sym.server.tools.task;

import static org.junit.Assert.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.tools.RemoteWakeOnLan;
import com.adventnet.sym.server.util.SyMUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

import org.junit.Test;

import testsupport.TestServer;

/**
 * Wake up now sends the magic packet to the computer's subnet: the broadcast address of its WakeOnResource row
 * (SUBNET_ADDRESS holds the mask the agent reported), here a loopback address the test listens on.
 */
public class WakeOnLanBroadcastTest {

    @Test
    public void magicPacketGoesToTheBroadcastAddress() throws Exception {
        TestServer.start();
        long res = 730_000_000L + System.nanoTime() % 10_000_000L;
        // Port 0 binds any free loopback port. That port is passed to initiateWOL through
        // settings, so the packet reaches this socket.
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // receive throws SocketTimeoutException after 10 s, which fails the test instead of
            // blocking forever.
            listener.setSoTimeout(10_000);
            TestServer.update("INSERT INTO \"WakeOnResource\" (\"RESOURCE_ID\", \"BROADCAST_ADDRESS\", \"IP_ADDRESS\", \"MAC_ADDRESS\") VALUES (?,?,?,?)",
                    res, "127.0.0.1", "127.0.0.1", "00:11:22:33:44:55");
            TestServer.update("INSERT INTO \"WakeOnNowResource\" (\"RESOURCE_ID\", \"WOL_STATUS\", \"USED_OR_NOT\", \"STATUS_UPDATE_TIME\") VALUES (?,8,0,?)",
                    res, System.currentTimeMillis());
            DataObject addresses = SyMUtil.getPersistence().get("WakeOnResource", new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), res, QueryConstants.EQUAL));
            HashMap settings = new HashMap();
            settings.put("tableName", "WakeOnNowResource");
            settings.put("port", listener.getLocalPort());
            // Uses a long waiting time, unlike the 0 in the second test. Because the thread is a
            // daemon, a run still waiting does not keep the JVM alive after the test.
            settings.put("waitingTime", 600_000L);
            Thread run = new Thread(() -> new RemoteWakeOnLan(1L).initiateWOL(addresses, new Long[]{res}, settings));
            run.setDaemon(true);
            run.start();
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            listener.receive(packet);
            // A wake-on-LAN magic packet is 6 bytes of 0xFF followed by the 6-byte MAC 16 times,
            // so 6 + 16 × 6 = 102 bytes.
            assertEquals(102, packet.getLength());
        } finally {
            TestServer.update("DELETE FROM \"WakeOnNowResource\" WHERE \"RESOURCE_ID\"=?", res);
            TestServer.update("DELETE FROM \"WakeOnResource\" WHERE \"RESOURCE_ID\"=?", res);
        }
    }

    /**
     * A computer whose stored addresses hold no IPv4 one (an IPv6-only computer) is marked address not found when the
     * ping after its broadcast is due, and the run ends with that status saved.
     */
    @Test
    public void computerWithoutIPv4AddressIsMarkedAddressNotFound() throws Exception {
        TestServer.start();
        long res = 735_000_000L + System.nanoTime() % 10_000_000L;
        try {
            TestServer.update("INSERT INTO \"WakeOnResource\" (\"RESOURCE_ID\", \"BROADCAST_ADDRESS\", \"IP_ADDRESS\", \"MAC_ADDRESS\") VALUES (?,?,?,?)",
                    res, "127.0.0.1", "fe80::1", "00:11:22:33:44:56");
            TestServer.update("INSERT INTO \"WakeOnNowResource\" (\"RESOURCE_ID\", \"WOL_STATUS\", \"USED_OR_NOT\", \"STATUS_UPDATE_TIME\") VALUES (?,9,0,?)",
                    res, System.currentTimeMillis() - 1000L);
            DataObject addresses = SyMUtil.getPersistence().get("WakeOnResource", new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), res, QueryConstants.EQUAL));
            HashMap settings = new HashMap();
            settings.put("tableName", "WakeOnNowResource");
            settings.put("waitingTime", 0L);
            Thread run = new Thread(() -> new RemoteWakeOnLan(1L).initiateWOL(addresses, new Long[]{res}, settings));
            run.setDaemon(true);
            run.start();
            // join waits at most 20 s, and the status is read whether or not the run has ended by
            // then.
            run.join(20_000);
            // The saved WOL_STATUS must be 3, replacing the seeded 9.
            assertEquals(3, ((Number) TestServer.value("SELECT \"WOL_STATUS\" FROM \"WakeOnNowResource\" WHERE \"RESOURCE_ID\"=?", res)).intValue());
        } finally {
            TestServer.update("DELETE FROM \"WakeOnNowResource\" WHERE \"RESOURCE_ID\"=?", res);
            TestServer.update("DELETE FROM \"WakeOnResource\" WHERE \"RESOURCE_ID\"=?", res);
        }
    }
}
