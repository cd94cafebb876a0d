/*
 * Calls SDPInvDataPopulator.ContentForSDPXMLforJSON directly with a hand-built queue item and its
 * parsed JSON, then reads the fields it put into the post map. The server is started once for the
 * whole class.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import testsupport.TestServer;

/**
 * The service-desk post of a full JSON inventory names the computer by its first network adapter; the
 * post of a diff scan carries the computer's BIOS changes.
 */
public class SDPInvDataPopulatorTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void fullInventoryPostCarriesTheAdaptersAddresses() throws Exception {
        // The inventory is keyed by class id with arrays of instances. The adapter's MAC and IP in
        // class 22 are the values the post must carry.
        JSONObject inventory = new JSONObject("{\"20\":[{\"2002\":\"PC-SDP\",\"2004\":\"INVTEST\"}],\"22\":[{\"2202\":\"00:11:22:33:44:55\",\"2209\":\"10.0.0.5\"}]}");
        DCQueueData queueData = new DCQueueData();
        queueData.queueDataType = 171;
        queueData.customerID = 1L;
        // queueData holds the same JSON as text, alongside the parsed object passed in the call.
        queueData.queueData = inventory.toString();
        HashMap post = new HashMap();
        SDPInvDataPopulator.getInstance().ContentForSDPXMLforJSON(queueData, inventory, post);
        assertEquals("00:11:22:33:44:55 10.0.0.5", post.get("macaddress") + " " + post.get("ipaddress"));
    }

    @Test
    public void diffPostCarriesTheComputersBiosChange() throws Exception {
        // In the diff, each class maps to an object keyed "2" whose array holds the changed
        // values, here the BIOS value BIOS-7.1.
        JSONObject diff = new JSONObject("{\"AgentParams\":{\"COMPUTER_NAME\":\"PC-DIFF\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\"},"
                + "\"20\":{\"2\":[{\"2002\":\"PC-DIFF\"}]},\"2\":{\"2\":[{\"203\":\"BIOS-7.1\"}]}}");
        DCQueueData queueData = new DCQueueData();
        queueData.queueDataType = 3;
        queueData.customerID = 1L;
        queueData.queueData = diff.toString();
        HashMap post = new HashMap();
        SDPInvDataPopulator.getInstance().ContentForSDPXMLforJSON(queueData, diff, post);
        // The XML content doubles as the failure message, so a mismatch shows what was produced.
        assertTrue((String) post.get("xmlcontent"), ((String) post.get("xmlcontent")).contains("BiosVersion=\"BIOS-7.1\""));
    }
}
