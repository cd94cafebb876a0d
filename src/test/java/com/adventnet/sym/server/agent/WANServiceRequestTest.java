/*
 * Checks, against the running test server, that handing one branch-member computer to the WAN
 * agent installer writes exactly one request file in that branch's folder. That file's resources
 * entry must carry the domain's AD name and the linked credential's id. The test seeds a domain
 * and a computer resource, the domain's credential link, a branch office with a distribution
 * server and a replication policy, and the computer's branch membership, then calls
 * distributeAgentToDSRO and reads the folder. Its finally block removes the files, the folder, the
 * task links the call adds and every seeded row, link rows before the rows they name.
 */
package com.adventnet.sym.server.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import testsupport.TestServer;

/**
 * An agent install for computers of a remote office with a distribution server: the service request
 * that the office's distribution server reads names each computer with the DNS name and credential of
 * its domain, which the code finds by reading the domain's rows under the alias it joins them by
 * ("ResourceDomain", a second Resource of the same query).
 */
public class WANServiceRequestTest {

    /**
     * Runs once before the test; every TestServer.update and the installer call below need the
     * server up.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void serviceRequestNamesEachComputerWithItsDomain() throws Exception {
        // Picks a base id from 710,000,000 to 719,999,999 so reruns are unlikely to meet leftover
        // rows; e.g. a remainder of 3,456,789 gives 713,456,789.
        long id = 710_000_000L + System.nanoTime() % 10_000_000L;
        // Five consecutive ids from that base; branch serves as the branch office id, the
        // distribution server's resource id and the request folder's name.
        long domain = id, pc = id + 1, branch = id + 2, credential = id + 3, policy = id + 4;
        // Computed before the try so the finally block can empty and remove the folder even when
        // setup fails.
        File dir = new File(DCMetaDataUtil.getInstance().getClientDataParentDir(), "client-data/1/ds-data/" + branch);
        try {
            // The domain is named D<id> and the computer's domain column is d<id> in lower case,
            // so the dns_name assertion holds only if the installer matches the two without regard
            // to case.
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, ?, ?, 5, 1), (?, 'wan-pc', ?, 1, 1)",
                    domain, "D" + id, "D" + id, pc, "d" + id);
            // 'corp.example' is the value the request must report as dns_name.
            TestServer.update("INSERT INTO \"ManagedDomain\" (\"RESOURCE_ID\", \"AD_DOMAIN_NAME\", \"DNS_SUFFIX\", \"IS_AD_DOMAIN\") VALUES (?, 'corp.example', '--', true)", domain);
            TestServer.update("INSERT INTO \"Credential\" (\"CREDENTIAL_ID\", \"CREDENTIAL_NAME\", \"CUSTOMER_ID\") VALUES (?, 'wan-admin', 1)", credential);
            // Links the credential to the domain with IS_ROOT 1; its id is what credential_id must
            // carry.
            TestServer.update("INSERT INTO \"ManagedDomainCredentialRel\" (\"CREDENTIAL_ID\", \"DOMAINRESOURCE_ID\", \"IS_ROOT\") VALUES (?, ?, 1)", credential, domain);
            TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_ID\", \"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\", \"HAS_MASTERAGENT\") VALUES (?, 'wan-office', 1, true)", branch);
            TestServer.update("INSERT INTO \"DisServerDetails\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\", \"DS_STATUS\") VALUES (?, ?, 22)", branch, branch);
            TestServer.update("INSERT INTO \"ReplicationPolicyDetails\" (\"POLICY_ID\", \"POLICY_NAME\", \"POLLING_INTERVAL\") VALUES (?, 'wan-policy', 10)", policy);
            TestServer.update("INSERT INTO \"PolicyToBranchOfficeRel\" (\"BRANCH_OFFICE_ID\", \"POLICY_ID\") VALUES (?, ?)", branch, policy);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?, 61, 29)", pc);
            // Membership in the branch is what ties the computer to that branch's distribution
            // server and its folder.
            TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?, ?)", pc, branch);

            // The assertions follow with no wait, so the request file must exist once this call
            // returns.
            WANAgentInstallerUtil.getInstance().distributeAgentToDSRO(new ArrayList<>(Arrays.asList(pc)), 11);

            // Only files named from 'sreq' count; listFiles answers null if the folder was never
            // made, which assertNotNull then reports.
            File[] requests = dir.listFiles((d, name) -> name.startsWith("sreq"));
            assertNotNull(requests);
            assertEquals(1, requests.length);
            // Reads the request as UTF-8 JSON; resources is keyed by computer id in string form
            // and must hold this computer alone.
            JSONObject resources = new JSONObject(new String(Files.readAllBytes(requests[0].toPath()), "UTF-8")).getJSONObject("resources");
            assertEquals(1, resources.length());
            JSONObject computer = resources.getJSONObject(String.valueOf(pc));
            assertEquals("corp.example", computer.getString("dns_name"));
            assertEquals(String.valueOf(credential), computer.getString("credential_id"));
        } finally {
            // listFiles is guarded because it answers null when the folder doesn't exist; the
            // folder can be deleted only once empty.
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            // These task link rows come from the install call, not from the setup, and must go
            // before the computer's rows.
            TestServer.update("DELETE FROM \"SoMTaskToResourceRel\" WHERE \"RESOURCE_ID\" = ?", pc);
            TestServer.update("DELETE FROM \"BranchMemberResourceRel\" WHERE \"RESOURCE_ID\" = ?", pc);
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", pc);
            TestServer.update("DELETE FROM \"PolicyToBranchOfficeRel\" WHERE \"BRANCH_OFFICE_ID\" = ?", branch);
            TestServer.update("DELETE FROM \"ReplicationPolicyDetails\" WHERE \"POLICY_ID\" = ?", policy);
            TestServer.update("DELETE FROM \"DisServerDetails\" WHERE \"RESOURCE_ID\" = ?", branch);
            TestServer.update("DELETE FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", branch);
            TestServer.update("DELETE FROM \"ManagedDomainCredentialRel\" WHERE \"CREDENTIAL_ID\" = ?", credential);
            TestServer.update("DELETE FROM \"Credential\" WHERE \"CREDENTIAL_ID\" = ?", credential);
            TestServer.update("DELETE FROM \"ManagedDomain\" WHERE \"RESOURCE_ID\" = ?", domain);
            // Both Resource rows go last, after every row that refers to them.
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (?, ?)", domain, pc);
        }
    }
}
