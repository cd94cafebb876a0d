package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dconpremise.server.service.DCServiceHandler;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A replication policy whose only remote office is deleted is no longer in use: the office's rows
 * (its policy, proxy, remote control and communication rows) go with it, and the policy is deleted.
 */
public class ReplicationPolicyOfDeletedOfficeTest {

    @Test
    public void policyOfADeletedOfficeIsDeleted() throws Exception {
        // A single nanoTime tag names both the policy and the office, so reruns on the same
        // database do not clash on names.
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        SoMUtil.getInstance().updateDCServerAgentInfo(); // what the start records for the office's agent files:
        new DCServiceHandler().handleAgentAuthentication(); // the agent version and the agents' auth token
        // The POLICY_ID from the answer ties the office to the policy and names it for the final
        // delete.
        String policy = new JSONObject(admin.post("/replicationPolicy.do", "actionToCall=addPolicyDetails&policyDetails=" + urlEncode("{\"policyName\":\"Pol"
                + tag + "\",\"description\":\"d\",\"dataTransferRate\":\"256\",\"pollingInterval\":\"3\",\"windowStartTime\":\"0:00\","
                + "\"windowEndTime\":\"0:00\",\"daysOfWeek\":\"1,2,3,4,5,6,7\",\"customerId\":\"-1\"}")).body()).getString("POLICY_ID");
        String office = "RO" + tag;
        // Created with branchId -1 and the new policy, so this office is the policy's only user.
        assertEquals(true, new JSONObject(admin.post("/branchOfficeConf.do", "actionToCall=createModifyMSI&branchId=-1&branchOfficeName=" + office
                + "&branchOfficeDesc=x&enableProxy=false&communicationType=false&installWANAgent=false&installDS=false&https=false"
                + "&compression=1&colorQuality=1&serverIP=127.0.0.1&secondaryIP=&replicationPolicyId=" + policy).body()).getBoolean("isSuccess"));
        Object branchId = TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = ?", office);

        assertEquals("success", admin.post("/branchOfficeConf.do", "actionToCall=deleteBranch&branchId=" + branchId + "&branchName=" + office).body());
        // The office's proxy rows must be gone once the delete has answered "success".
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"BranchOffProxyDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", branchId));
        // Deleted last: with its only office gone, the policy is no longer in use and its delete
        // must answer SUCCESS.
        assertEquals("SUCCESS", new JSONObject(admin.post("/replicationPolicy.do", "actionToCall=deletePolicyDetails&policyId=" + policy).body()).getString("STATUS"));
    }
}
