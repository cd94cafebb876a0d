package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import testsupport.TestServer;

/**
 * The service-desk post of a full JSON inventory names the computer by its first network adapter.
 */
public class SDPInvDataPopulatorTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void fullInventoryPostCarriesTheAdaptersAddresses() throws Exception {
        // Class 20 names the computer and the domain. Class 22 holds a single adapter whose 2202
        // and 2209 values should come back as the MAC and IP address.
        JSONObject inventory = new JSONObject("{\"20\":[{\"2002\":\"PC-SDP\",\"2004\":\"INVTEST\"}],\"22\":[{\"2202\":\"00:11:22:33:44:55\",\"2209\":\"10.0.0.5\"}]}");
        DCQueueData queueData = new DCQueueData();
        queueData.queueDataType = 171;
        queueData.customerID = 1L;
        queueData.queueData = inventory.toString();
        HashMap post = new HashMap();
        // The method fills the post map in place, and only its two address entries are checked.
        SDPInvDataPopulator.getInstance().ContentForSDPXMLforJSON(queueData, inventory, post);
        assertEquals("00:11:22:33:44:55 10.0.0.5", post.get("macaddress") + " " + post.get("ipaddress"));
    }
}
