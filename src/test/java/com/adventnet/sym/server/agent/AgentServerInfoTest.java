/*
 * Drives the admin console and the agent handlers against a running test server, then reads the
 * files, zip entries or database rows the action leaves behind. The first two tests switch Linux
 * and Mac agent support on through agentSettings.do, and switch it off again in a finally block so
 * later tests start with both agents disabled. The office test goes through replicationPolicy.do
 * and branchOfficeConf.do, so the server writes the office's files itself. The zip test calls the
 * handlers directly after reinitialising persistence with isMSP set. The version test runs
 * modifyMSIProperties twice around an edit of product.conf.
 */
package com.adventnet.sym.server.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.service.DCServiceHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * With Linux and Mac agents enabled, adding a remote office writes the office's Linux server info file
 * (LinuxAgentHandler.generateLinuxJSON) and Mac server info plist (MacAgentHandler.generateMacProperty) with
 * the build's Linux and Mac agent versions (product.conf). The local office's Mac agent download of a
 * multi-customer setup packs the plist written for it. A build with another master agent version
 * regenerates the agent packages, also when nothing else of the server changed.
 */
public class AgentServerInfoTest {

    @Test
    public void officeAddWritesTheLinuxAndMacServerInfo() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        SoMUtil.getInstance().updateDCServerAgentInfo(); // what the start records for the office's agent files
        new DCServiceHandler().handleAgentAuthentication();
        admin.post("/agentSettings.do", "actionToCall=updateLinuxAgentSettings&ENABLE_LINUX=true&LINUX_DOMAIN_NAME=lin.example");
        admin.post("/agentSettings.do", "actionToCall=updateMacAgentSettings&ENABLE_MAC=true&MAC_DOMAIN=mac.example");
        try {
            // The office name is made unique per run from the clock, e.g. LX12345, so repeated
            // runs do not meet an office of an earlier run; the name is then the key for finding
            // the office's id.
            String office = "LX" + System.nanoTime() % 100000;
            // The policy travels as one URL-encoded form field of JSON, and the reply's JSON
            // carries the POLICY_ID that the office below refers to.
            String policy = new JSONObject(admin.post("/replicationPolicy.do", "actionToCall=addPolicyDetails&policyDetails=" + urlEncode("{\"policyName\":\"P" + office
                    + "\",\"description\":\"d\",\"dataTransferRate\":\"256\",\"pollingInterval\":\"3\",\"windowStartTime\":\"0:00\","
                    + "\"windowEndTime\":\"0:00\",\"daysOfWeek\":\"1,2,3,4,5,6,7\",\"customerId\":\"-1\"}")).body()).getString("POLICY_ID");
            // Adds the office under the generated name with the new policy, with WAN agent and
            // distribution server installation left off.
            admin.post("/branchOfficeConf.do", "actionToCall=createModifyMSI&branchId=-1&branchOfficeName=" + office + "&branchOfficeDesc=x&enableProxy=false"
                    + "&communicationType=false&installWANAgent=false&installDS=false&https=false&compression=1&colorQuality=1&serverIP=127.0.0.1&secondaryIP=&replicationPolicyId=" + policy);
            // The console reply is not read, so the office's id is looked up by its name; the id
            // names both the folder and the files under client-data/1/agent.
            Object id = TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = ?", office);
            // For an office id 42 this is <client data>/1/agent/42/42_serverinfo.json.
            File info = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "1/agent/" + id + "/" + id + "_serverinfo.json");
            // A missing file reads as empty text, so the assertion below fails with the file's
            // content as its message instead of throwing.
            String json = info.isFile() ? new String(Files.readAllBytes(info.toPath())) : "";
            // The match includes the written spacing, one space after the colon, and takes the
            // expected version from product.conf's linuxagentversion.
            assertTrue(json, json.contains("\"remoteofficename\": \"" + office + "\"")
                    && json.contains("\"linuxagentversion\": \"" + SyMUtil.getProductProperty("linuxagentversion") + "\""));
            // The plist sits beside the JSON in the same office folder.
            info = new File(info.getParentFile(), id + "_serverinfo.plist");
            String plist = info.isFile() ? new String(Files.readAllBytes(info.toPath())) : "";
            // The version string must be the element right after the AGENTVERSION key, on a new
            // line indented by one tab.
            assertTrue(plist, plist.contains("<string>" + office + "</string>")
                    && plist.contains("<key>AGENTVERSION</key>\n\t<string>" + SyMUtil.getProductProperty("macagentversion") + "</string>"));
        } finally {
            // Runs even when an assertion fails, with the same domain names as were set above.
            admin.post("/agentSettings.do", "actionToCall=updateLinuxAgentSettings&ENABLE_LINUX=false&LINUX_DOMAIN_NAME=lin.example");
            admin.post("/agentSettings.do", "actionToCall=updateMacAgentSettings&ENABLE_MAC=false&MAC_DOMAIN=mac.example");
        }
    }

    @Test
    public void localOfficeAgentZipsOfAMultiCustomerSetupHoldTheirServerInfo() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        admin.post("/agentSettings.do", "actionToCall=updateMacAgentSettings&ENABLE_MAC=true&MAC_DOMAIN=mac.example");
        admin.post("/agentSettings.do", "actionToCall=updateLinuxAgentSettings&ENABLE_LINUX=true&LINUX_DOMAIN_NAME=lin.example");
        // A temporary conf folder for a copy of the server settings with isMSP set; persistence is
        // reinitialised from it below.
        File conf = Files.createTempDirectory("msp").toFile();
        File pkg = new File(WANHandler.getInstance().getAgentDir(), AgentConstants.MACAGENTPKG); // the agent binaries are not in the tree
        File bin = new File(WANHandler.getInstance().getAgentDir(), AgentConstants.LINUXAGENTBIN);
        // The agent folder must exist before createNewFile, which throws when the parent directory
        // is missing.
        pkg.getParentFile().mkdirs();
        // createNewFile answers true only when it made the file, so the cleanup deletes only files
        // this test created and leaves an existing file in place.
        boolean standIn = pkg.createNewFile();
        boolean binStandIn = bin.createNewFile();
        try {
            File settings = new File(conf, "server.properties");
            // The current database parameters file is copied with isMSP=true appended; the leading
            // newline keeps the flag off a last line that has no line ending.
            Files.write(settings.toPath(), (new String(Files.readAllBytes(new File(PersistenceInitializer.getDBParamsFilePath()).toPath())) + "\nisMSP=true\n").getBytes());
            // Until the finally block, persistence reads its settings from the temporary folder.
            PersistenceInitializer.initialize(conf.getPath());
            // A server name unique to the run, the text both packed files are searched for.
            String server = "msp" + System.nanoTime();
            Properties lanProps = new Properties();
            lanProps.setProperty("CUSTOMERID", "1");
            lanProps.setProperty("REMOTEOFFICEID", "1"); // the local office, as regenerateLANAgent gives it
            lanProps.setProperty("SERVERNAME", server);
            // The plist is written for customer 1's local office first, as the zip for customer 1
            // packs the file written for it.
            new MacAgentHandler().generateMacProperty(lanProps);
            String plist = "";
            // The zip is built in memory and walked entry by entry; only an entry named
            // serverinfo.plist at its root is read, and with several such entries the last wins.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(new MacAgentHandler().createMacAgentZip("1")))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    if (entry.getName().equals("serverinfo.plist")) {
                        plist = new String(zip.readAllBytes());
                    }
                }
            }
            assertTrue(plist, plist.contains("<string>" + server + "</string>"));
            // The Linux side repeats the same steps, with the server info as JSON.
            new LinuxAgentHandler().generateLinuxJSON(lanProps);
            String json = "";
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(new LinuxAgentHandler().createLinuxAgentZip("1")))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    if (entry.getName().equals("serverinfo.json")) {
                        json = new String(zip.readAllBytes());
                    }
                }
            }
            // The JSON is searched only for the server name, not for its key.
            assertTrue(json, json.contains(server));
        } finally {
            // Default persistence settings are restored first, so the rest of the cleanup and
            // later tests use them.
            PersistenceInitializer.initialize();
            if (standIn) {
                pkg.delete();
            }
            if (binStandIn) {
                bin.delete();
            }
            // The settings file goes before its folder, as File.delete does not remove a directory
            // that still has files.
            new File(conf, "server.properties").delete();
            conf.delete();
            admin.post("/agentSettings.do", "actionToCall=updateMacAgentSettings&ENABLE_MAC=false&MAC_DOMAIN=mac.example");
            admin.post("/agentSettings.do", "actionToCall=updateLinuxAgentSettings&ENABLE_LINUX=false&LINUX_DOMAIN_NAME=lin.example");
        }
    }

    @Test
    public void newMasterAgentVersionRegeneratesTheAgentPackages() throws Exception {
        TestServer.start();
        SoMUtil.getInstance().updateDCServerAgentInfo();
        MSTLogHandler.getInstance().setSource("Agent version changed"); // what the callers of a regeneration name
        AgentUtil agentUtil = new AgentUtil();
        modifyMSIProperties(agentUtil); // the packages of the server as it is
        // product.conf under server.home holds the build's versions; its bytes are kept so the
        // finally block can write them back unchanged.
        File conf = new File(System.getProperty("server.home"), "conf/product.conf");
        byte[] product = Files.readAllBytes(conf.toPath());
        TestServer.update("INSERT INTO \"MasterAgentVersionInfo\" (\"VERSION\") VALUES ('1')");
        // The local office's agent status is set to 0, so a regeneration shows as the status
        // turning to 1.
        TestServer.update("UPDATE \"BranchAgentDetails\" SET \"AGENT_STATUS\" = 0 WHERE \"BRANCH_OFFICE_ID\" = 1");
        try {
            Files.write(conf.toPath(), (new String(product) + "distributionserversion=2\n").getBytes()); // the next build's
            modifyMSIProperties(agentUtil);
            // Status 1 for office 1 after the second run is how the test sees that the packages
            // were made again.
            assertEquals(1, TestServer.value("SELECT \"AGENT_STATUS\" FROM \"BranchAgentDetails\" WHERE \"BRANCH_OFFICE_ID\" = 1"));
        } finally {
            // product.conf is restored byte for byte, and the MasterAgentVersionInfo rows and the
            // dsapacheversion component row are removed.
            Files.write(conf.toPath(), product);
            TestServer.update("DELETE FROM \"MasterAgentVersionInfo\"");
            TestServer.update("DELETE FROM \"DSComponentDetails\" WHERE \"COMPONENT_NAME\" = 'dsapacheversion'");
        }
    }

    /** The packages are made before the job reads the server's locale, which only Windows gives (SyMNative). */
    private static void modifyMSIProperties(AgentUtil agentUtil) {
        try {
            // Only LinkageError is caught; any exception or other error still fails the test.
            agentUtil.modifyMSIProperties();
        } catch (LinkageError noWindows) {
        }
    }
}
