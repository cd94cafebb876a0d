package com.adventnet.sym.webclient.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.data.PatchDataProcessor;
import com.adventnet.sym.server.patch.epm.EPMScanUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.task.PatchDeployScheduleTask;
import com.adventnet.sym.server.patch.task.PatchDownloadTask;
import com.adventnet.sym.server.patch.task.PatchTaskExecutor;
import com.adventnet.sym.server.patch.task.SummaryGenerationTask;
import com.adventnet.sym.server.patch.util.BOSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The patch jobs as the console runs them (struts-config, web.xml, the views of conf/views) on made
 * rows: two computers, three patches; then the rules those jobs rest on.
 */
public class PatchManagementTest {

    private static ConsoleClient console;

    private static final String[] ROWS = {
        "INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (96001,'pt-one','PTLAB',1,1),(96002,'pt-two','PTLAB',1,1),(96901,'pt-group','PTLAB',101,1)",
        "INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\") VALUES (96001,61,22),(96002,61,22)",
        "INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_NAME\",\"OS_PLATFORM\") VALUES (96001,'Windows 10',1),(96002,'Windows 11',1)",
        "INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\",\"BRANCH_OFFICE_ID\") SELECT r, \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\", (VALUES (96001),(96002)) v(r) WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'",
        "INSERT INTO \"CustomGroup\" (\"RESOURCE_ID\",\"GROUP_CATEGORY\",\"GROUP_TYPE\",\"IS_EDITABLE\") VALUES (96901,1,1,true)",
        "INSERT INTO \"CustomGroupMemberRel\" (\"GROUP_RESOURCE_ID\",\"MEMBER_RESOURCE_ID\") VALUES (96901,96001),(96901,96002)",
        "INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\",\"SUPERCEDEDBY\") VALUES (96101,'pt-kb1.msu','PT-001',4,0,1,'NA'),(96102,'pt-kb2.msu','PT-002',3,0,1,'NA'),(96103,'pt-kb3.msu','PT-003',2,0,1,'NA')",
        "INSERT INTO \"PatchDetails\" (\"PATCHID\",\"DESCRIPTION\",\"SIZE\") VALUES (96101,'one','2048'),(96102,'two','4096'),(96103,'three','8')",
        "INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"TYPE\",\"PATCHNAME\",\"LOCATION\") VALUES (96101,96101,0,0,'pt-kb1.msu','http://127.0.0.1:1/pt-kb1.msu'),(96102,96102,0,0,'pt-kb2.msu','http://127.0.0.1:1/pt-kb2.msu')",
        "INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (96101,1,0,0),(96102,1,0,0),(96103,1,0,0)",
        "INSERT INTO \"AffectedPatchStatus\" (\"RESOURCE_ID\",\"PATCH_ID\",\"STATUS_ID\",\"STATUS\") VALUES (96001,96101,202,202),(96001,96102,202,202),(96002,96101,201,201)",
    };

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        for (String table : new String[] {"AffectedPatchStatus", "PMPatchType", "PMPatchLocation", "PatchDetails", "Patch"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"" + (table.equals("AffectedPatchStatus") ? "PATCH_ID" : "PATCHID") + "\" BETWEEN 96000 AND 96999");
        }
        for (String table : new String[] {"CustomGroupMemberRel", "CustomGroup", "BranchMemberResourceRel", "Computer", "ManagedComputer", "Resource", "PatchClientScanStatus",
                "ResourceDeploymentStatus", "InstallPatchStatus"}) {
            String col = table.equals("CustomGroupMemberRel") ? "GROUP_RESOURCE_ID" : "RESOURCE_ID";
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"" + col + "\" BETWEEN 96000 AND 96999");
        }
        TestServer.update("DELETE FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"DeclinedAffPatchStatus\" WHERE \"PATCH_ID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"CustomerPatchStatus\" WHERE \"PATCH_ID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"PatchStoreLocation\" WHERE \"PATCHID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"PatchUploadDetails\" WHERE \"PATCHID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"BODownloadStatus\" WHERE \"PATCHID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"BOFileDownloadStatus\" WHERE \"FILE_ID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"PackageDownloadStatus\" WHERE \"PACKAGE_ID\" BETWEEN 96000 AND 96999");
        TestServer.update("DELETE FROM \"InvComputer\" WHERE \"COMPUTER_ID\" BETWEEN 96000 AND 96999");
        for (String sql : ROWS) {
            TestServer.update(sql);
        }
    }

    @Test
    public void missingPatchesPerComputerView() throws Exception {
        HttpResponse<String> view = console.get("/tableRetriever.do?viewName=missingDetailView");
        assertEquals(200, view.statusCode());
        assertTrue(view.body().contains("pt-kb1.msu"));
        assertTrue(view.body().contains("pt-kb2.msu"));
    }

    @Test
    public void readKBLinkWithoutAnErrorCodeAnswersEmpty() throws Exception {
        HttpResponse<String> kb = console.get("/patchDetails.do?actionToCall=getReadKBURL");
        assertEquals(200, kb.statusCode());
        assertEquals("", kb.body().trim());
    }

    @Test
    public void approveAndDeclinePatches() throws Exception {
        console.get("/patchDetails.do?actionToCall=approvePatch&excludedPatchList=96101_0,96102_0&excludedPatchCount=2&isApprove=true&selectedCustomerList=1");
        assertEquals(2L, TestServer.value("SELECT count(*) FROM \"CustomerPatchStatus\" WHERE \"PATCH_ID\" IN (96101,96102) AND \"STATUS_ID\" = 211"));
        console.get("/patchDetails.do?actionToCall=excludePatches&excludedPatchList=96103_0&excludedPatchCount=1&groupResourceId=96901&selectedCustomerList=1");
        assertEquals(96901L, TestServer.value("SELECT \"GROUP_RESOURCE_ID\" FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" = 96103"));
        // a group that is not a number declines nothing
        console.get("/patchDetails.do?actionToCall=excludePatches&excludedPatchList=96101_0&excludedPatchCount=1&groupResourceId=abc&selectedCustomerList=1");
        assertNull(TestServer.value("SELECT \"GROUP_RESOURCE_ID\" FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" = 96101"));
    }

    @Test
    public void patchDeclinedForAGroupLeavesItsComputersMissingList() throws Exception {
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (96902,'pt-decline',101,1)");
        TestServer.update("INSERT INTO \"CustomGroup\" (\"RESOURCE_ID\",\"GROUP_CATEGORY\",\"GROUP_TYPE\") VALUES (96902,1,1)");
        TestServer.update("INSERT INTO \"CustomGroupMemberRel\" (\"GROUP_RESOURCE_ID\",\"MEMBER_RESOURCE_ID\") VALUES (96902,96001),(96902,96002)");
        TestServer.update("INSERT INTO \"AffectedPatchStatus\" (\"RESOURCE_ID\",\"PATCH_ID\",\"STATUS_ID\") VALUES (96001,96103,202),(96002,96103,202)"
                + " ON CONFLICT (\"RESOURCE_ID\",\"PATCH_ID\") DO UPDATE SET \"STATUS_ID\" = 202");
        try {
            console.get("/patchDetails.do?actionToCall=excludePatches&excludedPatchList=96103_0&excludedPatchCount=1&groupResourceId=96902&selectedCustomerList=1");
            assertEquals(0L, TestServer.value("SELECT count(*) FROM \"AffectedPatchStatus\" WHERE \"PATCH_ID\" = 96103"));
            assertEquals(2L, TestServer.value("SELECT count(*) FROM \"DeclinedAffPatchStatus\" WHERE \"PATCH_ID\" = 96103 AND \"RESOURCE_ID\" IN (96001, 96002)"));
        } finally {
            TestServer.update("DELETE FROM \"DeclinedPatches\" WHERE \"GROUP_RESOURCE_ID\" = 96902");
        }
    }

    @Test
    public void patchDatabaseSettingsAndSchedule() throws Exception {
        TestServer.update("DELETE FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = 'ALL_PATCHES_COUNT'");
        HttpResponse<String> saved = console.post("/autoPatch.do?actionToCall=setPatchSettings",
                "selectedTab=PatchMgmt&scheduleJsonObj=" + urlEncode("{\"scheduleType\":\"Daily\",\"dailyTime\":\"12/20/2030, 02:00\"}")
                + "&ENABLE_WIN_OS_UPDATES=true&ENABLE_WIN_TP_UPDATES=false&ENABLE_MAC_OS_UPDATES=false&ENABLE_MAC_TP_UPDATES=false"
                + "&ENABLE_LINUX_OS_UPDATES=false&ENABLE_LINUX_TP_UPDATES=false&WINDOWS_OS_SELECTED_UPDATE_IDS=0,1");
        assertEquals(302, saved.statusCode());
        assertEquals(Boolean.FALSE, TestServer.value("SELECT \"ENABLE_WIN_TP_UPDATES\" FROM \"PatchDBSettings\""));
        assertEquals("0,1", TestServer.value("SELECT \"WINDOWS_OS_SELECTED_UPDATE_IDS\" FROM \"PatchDBSettings\""));
        // the settings' follow-up (clean-up and full summary, AsynPatchTask) ends with the counts it writes last
        for (int i = 0; i < 100 && TestServer.value("SELECT \"PARAM_VALUE\" FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = 'ALL_PATCHES_COUNT'") == null; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void savedSettingsRunTheirFollowUp() throws Exception {
        // a changed selection of Windows updates (0 stays selected, so the made patches stay managed)
        String ids = "0,2".equals(TestServer.value("SELECT \"WINDOWS_OS_SELECTED_UPDATE_IDS\" FROM \"PatchDBSettings\"")) ? "0,1" : "0,2";
        TestServer.update("DELETE FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = 'ALL_PATCHES_COUNT'");
        console.post("/autoPatch.do?actionToCall=setPatchSettings", "selectedTab=PatchMgmt&scheduleJsonObj=" + urlEncode("{\"scheduleType\":\"Daily\",\"dailyTime\":\"12/20/2030, 02:00\"}")
                + "&ENABLE_WIN_OS_UPDATES=true&WINDOWS_OS_SELECTED_UPDATE_IDS=" + ids);
        String count = "SELECT \"PARAM_VALUE\" FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = 'ALL_PATCHES_COUNT'";
        for (int i = 0; i < 100 && TestServer.value(count) == null; i++) {
            Thread.sleep(100);
        }
        String patches = String.valueOf(TestServer.value("SELECT count(*) FROM \"Patch\""));
        assertEquals(patches, TestServer.value(count));
        String page = console.get("/patch/patchStoreConfiguration.do?actionToCall=showPatchStoreDetails&selectedTab=PatchMgmt").body();
        assertEquals(patches, ConsoleClient.shown(page, "supportedCount"));
    }

    @Test
    public void cleanupSettingsSavedFromTheirShowStep() throws Exception {
        new PatchStoreCleanupXmlGenerator().generateXML();
        console.get("/patch/patchStoreConfiguration.do?actionToCall=showPatchStoreDetails&selectedTab=PatchMgmt&tabselect=settings");
        String saved = console.post("/patch/patchStoreConfiguration.do", "actionToCall=addORUpdatePatchStoreCleanupSettings&NOTIFY_IF_SPACE_EXCEED=false"
                + "&MAX_SPACE_LIMIT=41&SUPERSEDE_CLEANUP=true&DELETE_NOT_REQUIRED_PATCHES=true&DELETE_PATCHES_BY_PERIOD=5").body();
        assertTrue(saved, saved.contains("STORED_SETTINGS_SUCCESS"));
        assertEquals("41", TestServer.value("SELECT \"MAX_SPACE_LIMIT\" FROM \"PatchStoreCleanupSettings\""));
    }

    @Test
    public void uploadedPatchLandsInTheStore() throws Exception {
        java.io.File store = java.nio.file.Files.createTempDirectory("pt-upload").toFile();
        byte[] file = "pt-kb3 binary".getBytes(StandardCharsets.UTF_8);
        String sum = PatchUtil.getInstance().getCheckSumByType(java.nio.file.Files.write(new java.io.File(store, "src").toPath(), file).toString(), "SHA-256");
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"PATCHNAME\",\"LOCATION\",\"CHECKSUM\") VALUES (96103,96103,0,'pt-kb3.msu','http://127.0.0.1:1/pt-kb3.msu',?)", sum);
        Object storedir = TestServer.value("SELECT \"PARAM_VALUE\" FROM \"SystemParams\" WHERE \"PARAM_NAME\" = 'storedir'");
        TestServer.update("UPDATE \"SystemParams\" SET \"PARAM_VALUE\" = ? WHERE \"PARAM_NAME\" = 'storedir'", store.getPath());
        try {
            String boundary = "pt" + System.nanoTime();
            StringBuilder body = new StringBuilder();
            for (String[] field : new String[][] {{"actionToCall", "processUploadData"}, {"PATCH_ID", "96103"}, {"NAME", "pt-kb3.msu"}, {"LANGUAGE_ID", "0"}}) {
                body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n").append(field[1]).append("\r\n");
            }
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"PATCH_FILE\"; filename=\"pt-kb3.msu\"\r\n\r\n")
                    .append(new String(file, StandardCharsets.UTF_8)).append("\r\n--").append(boundary).append("--\r\n");
            HttpResponse<String> uploaded = console.send(console.request("/uploadPatch.do").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body.toString())));
            assertEquals(uploaded.body(), 200, uploaded.statusCode());
        } finally {
            TestServer.update("UPDATE \"SystemParams\" SET \"PARAM_VALUE\" = ? WHERE \"PARAM_NAME\" = 'storedir'", storedir);
        }
        assertEquals(221, TestServer.value("SELECT \"STATUS_ID\" FROM \"PatchStoreLocation\" WHERE \"PATCHID\" = 96103 AND \"BRANCH_OFFICE_ID\" = 0"));
        assertEquals(new java.io.File(store, "96103-pt-kb3.msu").getPath(), TestServer.value("SELECT \"STORE_PATH\" FROM \"PatchStoreLocation\" WHERE \"PATCHID\" = 96103"));
    }

    @Test
    public void distributionServerDownloadsAreRecorded() throws Exception {
        Object office = TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'");
        // the DS download status servlet's queue items: patches per language, and dependency files
        for (String item : new String[] {"\"patch_download\",\"dsDownloadData\":{\"96102\":{\"0\":{\"status\":223,\"errorCode\":12007}}}",
                "\"dep_file_download\",\"dsDownloadData\":{\"96401\":{\"status\":221}}"}) {
            DCQueueData data = new DCQueueData();
            data.queueDataType = 201;
            data.queueData = "{\"remoteOfficeID\":\"" + office + "\",\"action\":" + item + "}";
            new PatchDataProcessor().processData(data);
        }
        assertEquals(223, TestServer.value("SELECT \"STATUS_ID\" FROM \"BODownloadStatus\" WHERE \"PATCHID\" = 96102 AND \"BRANCH_OFFICE_ID\" = ?", office));
        assertEquals(12007, TestServer.value("SELECT \"ERROR_CODE\" FROM \"BODownloadStatus\" WHERE \"PATCHID\" = 96102"));
        assertEquals(221, TestServer.value("SELECT \"STATUS_ID\" FROM \"BOFileDownloadStatus\" WHERE \"FILE_ID\" = 96401 AND \"BRANCH_OFFICE_ID\" = ?", office));
    }

    @Test
    public void dependencyPackagesAreDownloadedAgain() throws Exception {
        TestServer.update("INSERT INTO \"PackageDownloadStatus\" (\"PACKAGE_ID\",\"STATUS_ID\") VALUES (96301,223)");
        assertEquals("Success", console.get("/patchStoreConfiguration.do?actionToCall=downloadDependencies&depList=96301").body());
        assertEquals(225, TestServer.value("SELECT \"STATUS_ID\" FROM \"PackageDownloadStatus\" WHERE \"PACKAGE_ID\" = 96301"));
    }

    @Test
    public void fullSummaryWorksOutTheDeploymentStatusAgain() throws Exception {
        // a computer once failed, with no failed install left
        TestServer.update("INSERT INTO \"ResourceDeploymentStatus\" (\"RESOURCE_ID\",\"DEPLOY_STATUS\",\"DEPLOY_STATUS_ID\") VALUES (96002,0,206)");
        Properties prop = new Properties();
        prop.put("userName", "admin");
        prop.put("IS_FULL_SUMMARY", "true");
        new PatchReportHandler().updatePatchStatus(prop);
        assertEquals(208, TestServer.value("SELECT \"DEPLOY_STATUS_ID\" FROM \"ResourceDeploymentStatus\" WHERE \"RESOURCE_ID\" = 96002"));
    }

    @Test
    public void dbSyncSummaryWorksOutTheDeploymentStatusAgain() throws Exception {
        // a computer once failed, with no failed install left
        TestServer.update("DELETE FROM \"ResourceDeploymentStatus\" WHERE \"RESOURCE_ID\" = 96002");
        TestServer.update("INSERT INTO \"ResourceDeploymentStatus\" (\"RESOURCE_ID\",\"DEPLOY_STATUS\",\"DEPLOY_STATUS_ID\") VALUES (96002,0,206)");
        Properties prop = new Properties();
        prop.put("IS_DB_SYNC_SUMMARY", "true");
        prop.put("LAST_SYNC_TIME", String.valueOf(System.currentTimeMillis()));
        try {
            new PatchReportHandler().updatePatchStatus(prop);
            assertEquals(208, TestServer.value("SELECT \"DEPLOY_STATUS_ID\" FROM \"ResourceDeploymentStatus\" WHERE \"RESOURCE_ID\" = 96002"));
        } finally {
            TestServer.update("DELETE FROM \"ResourceDeploymentStatus\" WHERE \"RESOURCE_ID\" = 96002");
        }
    }

    @Test
    public void failedRunOfAOneTimeDeploymentIsRecordedAsFailed() throws Exception {
        TestServer.update("DELETE FROM \"TaskExecutionDetails\" WHERE \"TASK_ID\" = 96530");
        TestServer.update("DELETE FROM \"ScheduledTaskDetails\" WHERE \"TASK_ID\" = 96531");
        TestServer.update("DELETE FROM \"SchedulerClasses\" WHERE \"SCHEDULER_NAME\" = 'pt-once-child'");
        TestServer.update("DELETE FROM \"ChildTaskDetails\" WHERE \"CHILD_TASK_ID\" = 96531");
        TestServer.update("DELETE FROM \"TaskToUserRel\" WHERE \"TASK_ID\" = 96530");
        TestServer.update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" IN (96530,96531)");
        // a one-time deployment whose schedule is gone (no further run), so its child task's run fails
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96530,'pt-once','RUNNING',4),(96531,'pt-once-child','RUNNING',4)");
        TestServer.update("INSERT INTO \"ChildTaskDetails\" (\"CHILD_TASK_ID\",\"PARENT_TASK_ID\") VALUES (96531,96530)");
        TestServer.update("INSERT INTO \"TaskToUserRel\" (\"USER_ID\",\"TASK_ID\") SELECT \"USER_ID\", 96530 FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'");
        Object schedulerClass = TestServer.value("INSERT INTO \"SchedulerClasses\" (\"SCHEDULER_NAME\",\"CLASS_NAME\") VALUES ('pt-once-child',"
                + "'com.adventnet.sym.server.patch.task.PatchDeployScheduleTask') RETURNING \"SCHEDULER_CLASS_ID\"");
        TestServer.update("INSERT INTO \"ScheduledTaskDetails\" (\"TASK_ID\",\"SCHEDULER_CLASS_ID\",\"SCHEDULE_ID\") VALUES (96531,?,96531)", schedulerClass);
        Properties taskProps = new Properties();
        taskProps.put("schedulerClassID", String.valueOf(schedulerClass));
        new PatchDeployScheduleTask().executeTask(taskProps);
        assertEquals(233, TestServer.value("SELECT \"LAST_RESULT_ID\" FROM \"TaskExecutionDetails\" WHERE \"TASK_ID\" = 96530"));
    }

    @Test
    public void patchAgentReportsItsComputerWithoutInventory() throws Exception {
        DCQueueData data = new DCQueueData();
        data.queueData = "<DataObject>" + param("RESOURCE_ID", "96002") + param("NAME", "pt-two") + param("OS_NAME", "Windows 11") + param("OS_VERSION", "10.0.22631")
                + param("SERVICE_PACK", "--") + param("SYSTEM_TYPE", "x64-based PC") + param("COMPUTER_TYPE", "3") + param("CUSTOMER_ID", "1") + "</DataObject>";
        Boolean pmp = CustomerInfoUtil.isPMP;
        CustomerInfoUtil.isPMP = true;
        try {
            new PatchDataProcessor().processData(data);
        } finally {
            CustomerInfoUtil.isPMP = pmp;
        }
        assertEquals("10.0.22631", TestServer.value("SELECT \"OS_VERSION\" FROM \"Computer\" WHERE \"RESOURCE_ID\" = 96002"));
        assertEquals("x64-based PC", TestServer.value("SELECT \"SYSTEM_TYPE\" FROM \"InvComputer\" WHERE \"COMPUTER_ID\" = 96002"));
        assertEquals(3, TestServer.value("SELECT \"COMPUTER_TYPE\" FROM \"InvComputer\" WHERE \"COMPUTER_ID\" = 96002"));
    }

    private static String param(String name, String value) {
        return "<AgentParams PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void storeSettingsPageCounts() throws Exception {
        HttpResponse<String> page = console.get("/patch/patchStoreConfiguration.do?actionToCall=showPatchStoreDetails&selectedTab=PatchMgmt");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("missingCount"));
        assertTrue(page.body().contains("MAX_SPACE_LIMIT"));
    }

    @Test
    public void vulnerabilityAndRemoteOfficeReports() throws Exception {
        assertTrue(console.get("/patchReport.do?actionToCall=patchReports&reportType=1").body().contains("patchReports"));
        // the summary counts the office's patches on its scanned computers, also one missing on every one of them
        PatchUtil.updateClientScanStatus(96001L, 2, 228, "dc.patch.scan.full");
        assertEquals("updated", console.get("/patchDetails.do?actionToCall=startReportUpdation").body().trim());
        Object office = TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'");
        assertTrue(console.get("/tableRetriever.do?viewName=ROPatchReport&branchId=" + office).body().contains("pt-kb2.msu"));
    }

    @Test
    public void scanCountsAndScanData() throws Exception {
        PatchUtil.updateClientScanStatus(96001L, 1, 227, "dc.common.SCANNING_IN_PROGRESS");
        PatchUtil.updateClientScanStatus(96002L, 0, 226, "failed");
        PatchUtil.updatePatchScanFailedErrorCode(96002L, 5105);
        Hashtable counts = PatchUtil.getScanResult(List.of(96001L, 96002L), 1L);
        assertEquals(1, counts.get("INPROGRESS_COUNT"));
        assertEquals(1, counts.get("FAILURE_COUNT"));
        assertEquals(0, counts.get("NOTDONE_COUNT"));
        assertEquals("failed", TestServer.value("SELECT \"REMARKS\" FROM \"PatchClientScanStatus\" WHERE \"RESOURCE_ID\" = 96002"));
        assertEquals(5105, TestServer.value("SELECT \"ERROR_CODE\" FROM \"PatchClientScanStatus\" WHERE \"RESOURCE_ID\" = 96002"));

        // the scan data an agent posts is plain queue data (-1): its patch statuses replace the computer's
        DCQueueData data = new DCQueueData();
        data.queueData = "<DataObject><AffectedPatchStatus RESOURCE_ID=\"96002\" PATCH_ID=\"96103\" STATUS_ID=\"202\" STATUS=\"202\"/></DataObject>";
        new PatchDataProcessor().processData(data);
        assertEquals(96103L, TestServer.value("SELECT \"PATCH_ID\" FROM \"AffectedPatchStatus\" WHERE \"RESOURCE_ID\" = 96002"));
        assertEquals(228, TestServer.value("SELECT \"SCAN_STATUS_ID\" FROM \"PatchClientScanStatus\" WHERE \"RESOURCE_ID\" = 96002"));
    }

    @Test
    public void scanTurningAPatchInstalledIsRecounted() throws Exception {
        // an agent's scan: pt-two has kb2 installed and kb1 missing; the summary asked from the console counts both
        DCQueueData data = new DCQueueData();
        data.queueData = "<DataObject><AffectedPatchStatus RESOURCE_ID=\"96002\" PATCH_ID=\"96102\" STATUS_ID=\"201\" STATUS=\"201\"/>"
                + "<AffectedPatchStatus RESOURCE_ID=\"96002\" PATCH_ID=\"96101\" STATUS_ID=\"202\" STATUS=\"202\"/></DataObject>";
        new PatchDataProcessor().processData(data);
        console.get("/patchDetails.do?actionToCall=startReportUpdation");
        String installed = console.get("/tableRetriever.do?viewName=installedPatchFilterView").body();
        assertTrue(installed, installed.contains("pt-kb2.msu") && !installed.contains("pt-kb1.msu"));
        // the next scan has kb1 installed; the daily summary counts what changed since its last run
        data.queueData = ((String) data.queueData).replace("STATUS_ID=\"202\" STATUS=\"202\"", "STATUS_ID=\"201\" STATUS=\"201\"");
        new PatchDataProcessor().processData(data);
        new SummaryGenerationTask().executeTask(new Properties());
        assertTrue(console.get("/tableRetriever.do?viewName=installedPatchFilterView").body().contains("pt-kb1.msu"));
    }

    @Test
    public void storeDownloadRecordsTheServersStore() throws Exception {
        HttpServer vendor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vendor.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        vendor.start();
        try {
            TestServer.update("UPDATE \"PMPatchLocation\" SET \"LOCATION\" = ? WHERE \"PATCHID\" = 96101",
                    "http://127.0.0.1:" + vendor.getAddress().getPort() + "/pt-kb1.msu");
            Properties conf = new Properties();
            conf.setProperty("PATCH_STORE_LOCATION", System.getProperty("java.io.tmpdir") + "/pt-store");
            conf.put("downloadAgain", Boolean.TRUE);
            PatchDownloadHelper helper = new PatchDownloadHelper(conf);
            assertEquals("downloaded", helper.externalDownloadOfPatch(96101L, null, 1L).get("remarks"));
            assertFalse("downloaded".equals(helper.externalDownloadOfPatch(96102L, null, 1L).get("remarks")));
        } finally {
            vendor.stop(0);
        }
        assertEquals(221, TestServer.value("SELECT \"STATUS_ID\" FROM \"PatchStoreLocation\" WHERE \"PATCHID\" = 96101 AND \"BRANCH_OFFICE_ID\" = 0"));
        assertEquals(223, TestServer.value("SELECT \"STATUS_ID\" FROM \"PatchStoreLocation\" WHERE \"PATCHID\" = 96102 AND \"BRANCH_OFFICE_ID\" = 0"));
        assertEquals(2048L, PatchUtil.getPatchSize(96101L).longValue());
    }

    @Test
    public void patchCountsUnderTheNamesTheStorePageReads() throws Exception {
        HashMap counts = PatchUtil.getInstance().getPatchCountHash(1L, 1L);
        for (String key : new String[] {"missingCount", "installedCount", "applicableCount"}) {
            assertTrue(key, counts.get(key) instanceof Integer);
        }
    }

    @Test
    public void suspendedTaskIsMarkedOnItsStatus() throws Exception {
        for (String table : new String[] {"APDTasks", "TaskToCollection", "TaskDetails"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"TASK_ID\" = 96501");
        }
        TestServer.update("DELETE FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\" = 96801");
        TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96801");
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96501,'pt-task','RUNNING',18)");
        TestServer.update("INSERT INTO \"APDTasks\" (\"TASK_ID\",\"PLATFORM_ID\",\"STATUS\") VALUES (96501,1,234)");
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\",\"COLLECTION_NAME\",\"APPLY_TYPE\",\"PLATFORM_ID\") VALUES (96801,'pt-apd',1,1)");
        TestServer.update("INSERT INTO \"CollectionStatus\" (\"COLLECTION_ID\",\"STATUS\") VALUES (96801,2)");
        TestServer.update("INSERT INTO \"TaskToCollection\" (\"COLLECTION_ID\",\"TASK_ID\") VALUES (96801,96501)");
        // the task list suspends and resumes the task with its collection (suspended: 5)
        console.get("/autopatchSettings.do?actionToCall=suspendMultiTask&taskIds=96501");
        assertEquals("SUSPENDED", TestServer.value("SELECT \"STATUS\" FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96501"));
        assertEquals(5, TestServer.value("SELECT \"STATUS\" FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\" = 96801"));
        assertEquals(234, TestServer.value("SELECT \"STATUS\" FROM \"APDTasks\" WHERE \"TASK_ID\" = 96501"));
        console.get("/autopatchSettings.do?actionToCall=resumeMultiTask&taskIds=96501");
        assertEquals("RUNNING", TestServer.value("SELECT \"STATUS\" FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96501"));
        assertEquals(2, TestServer.value("SELECT \"STATUS\" FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\" = 96801"));
        assertFalse(new PatchAPIUtil().suspendAPDTask(96599L));
    }

    @Test
    public void eachOldTaskOfABulkSuspendIsLogged() throws Exception {
        TestServer.update("DELETE FROM \"EventLog\" WHERE \"EVENT_REMARKS_ARGS\" IN ('pt-old-a','pt-old-b')");
        TestServer.update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" IN (96511,96512)");
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96511,'pt-old-a','RUNNING',1),(96512,'pt-old-b','RUNNING',1)");
        console.get("/autopatchSettings.do?actionToCall=suspendMultiTask&taskIds=96511,96512");
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"EventLog\" WHERE \"EVENT_ID\" = 123 AND \"EVENT_REMARKS_ARGS\" IN ('pt-old-a','pt-old-b')"));
    }

    @Test
    public void apiCollectorSummary() throws Exception {
        console.get("/patchDetails.do?actionToCall=startReportUpdation");
        APIRequestMapper.createRequestMapper();
        RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("patch", "summary", "summary");
        APIRequest apiRequest = new APIRequest();
        HashMap params = new HashMap();
        params.put("loginid", TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'"));
        TestServer.update("DELETE FROM \"TechSeverityPatchCnt\" WHERE \"TECH_ID\" = ?", params.get("loginid"));
        apiRequest.setParameterList(params);
        apiRequest.setRequest(request);
        apiRequest.setHttpServletRequest(TestServer.request(new HashMap<>(), null));
        APIUtil util = new APIUtil();
        AuthUtil.setUserCredential(new Credential("admin", null, null, (Long) params.get("loginid"), 1L));
        try {
            util.handleMethodInvocation(apiRequest);
        } finally {
            AuthUtil.flushCredentials();
        }
        JSONObject summary = (JSONObject) util.getOutput();
        // the administrator's: the customer's summary counts, as the summary wrote them
        assertEquals(TestServer.value("SELECT \"APPLICABLE_PATCHES\" FROM \"CustomerPatchReports\" WHERE \"CUSTOMER_ID\" = 1"),
                summary.getJSONObject("patch_summary").get("applicable_patches"));
        // the missing patches by severity, made from that summary; no patch has fewer than no computers not scanned
        assertTrue(summary.getJSONObject("missing_patch_severity_summary").get("total_count") instanceof Integer);
        assertEquals(0L, TestServer.value("SELECT count(*) FROM \"CustAffSystemCount\" WHERE \"NOTSCANNED_SYSTEM\" < 0 AND \"PATCH_ID\" BETWEEN 96000 AND 96999"));
    }

    @Test
    public void patchConfigurationIsReadWithItsPatches() throws Exception {
        TestServer.update("DELETE FROM \"InstallPatchConfig\" WHERE \"CONFIG_DATA_ID\" = 96601");
        TestServer.update("DELETE FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = 96601");
        TestServer.update("INSERT INTO \"ConfigData\" (\"CONFIG_DATA_ID\",\"CONFIG_ID\",\"LABEL\") VALUES (96601,151,'pt-install')");
        TestServer.update("INSERT INTO \"InstallPatchConfig\" (\"CONFIG_DATA_ID\",\"PATCH_ID\") VALUES (96601,96101)");
        DataObject config = ConfigUtil.getConfigurationDO(96601L);
        assertEquals(96101L, config.getFirstValue("InstallPatchConfig", "PATCH_ID"));
    }

    @Test
    public void testGroupOnACustomGroupTargetsItsComputers() throws Exception {
        String label = "pt-tg" + System.nanoTime();
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + label
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        console.get("/testGroupDeploy.do?actionToCall=showSettings&selectedTab=PatchMgmt");
        // the page names the group as its main target, by its resource id
        String target = console.get("/testGroupDeploy.do?actionToCall=buildTargetString&groupName=pt-group&groupID=96901").body();
        assertEquals(302, console.post("/testGroupDeploy.do", "actionToCall=addTestGroup&state=Deploy&selectedTab=PatchMgmt&PLATFORM_ID=1"
                + "&TESTGROUP_DEPLOY_WINDOWS[0].GROUP_NAME=" + label + "&TESTGROUP_DEPLOY_WINDOWS[0].GROUP_RESOURCE_ID=96901"
                + "&TESTGROUP_DEPLOY_WINDOWS[0].APPROVE_ENABLED=true&TESTGROUP_DEPLOY_WINDOWS[0].APPROVE_DAYS=2&ENABLE_EMAIL_NOTIFY=false"
                + "&includeMsAppType=0&includeTPAppType=0&SECURITY_UPDATE=true&SKIP_COLLECTION=0&SHOW_PROGRESS=0&REBOOT_REQUIRED=0"
                + "&EXCLUDE_SERVER=0&REBOOT_TIME=5&REBOOT_MESSAGE=m&WINDOW_START_TIME=10:00&WINDOW_STOP_TIME=12:00&TEMPLATE_ID=" + policy
                + "&targetData=" + urlEncode(target)).statusCode());
        String targets = "SELECT count(*) FROM \"CollnToResources\" r JOIN \"Collection\" c ON c.\"COLLECTION_ID\" = r.\"COLLECTION_ID\""
                + " WHERE c.\"COLLECTION_NAME\" = ? AND r.\"RESOURCE_ID\" IN (96001, 96002)";
        for (int i = 0; i < 50 && !Long.valueOf(2).equals(TestServer.value(targets, label)); i++) {
            Thread.sleep(200);
        }
        assertEquals(2L, TestServer.value(targets, label));
    }

    @Test
    public void testGroupWithManualApprovalIsAddedAndModified() throws Exception {
        String label = "pt-tgm" + System.nanoTime();
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + label
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        console.get("/testGroupDeploy.do?actionToCall=showSettings&selectedTab=PatchMgmt");
        String target = urlEncode(console.get("/testGroupDeploy.do?actionToCall=buildTargetString&groupName=pt-group&groupID=96901").body());
        // manual approval: the page posts no approval days
        console.post("/testGroupDeploy.do", "actionToCall=addTestGroup&state=Deploy&selectedTab=PatchMgmt&PLATFORM_ID=1"
                + "&TESTGROUP_DEPLOY_WINDOWS[0].GROUP_NAME=" + label + "&TESTGROUP_DEPLOY_WINDOWS[0].GROUP_RESOURCE_ID=96901"
                + "&TESTGROUP_DEPLOY_WINDOWS[0].APPROVE_ENABLED=false&ENABLE_EMAIL_NOTIFY=false&SECURITY_UPDATE=true&REBOOT_TIME=5"
                + "&WINDOW_START_TIME=10:00&WINDOW_STOP_TIME=12:00&TEMPLATE_ID=" + policy + "&targetData=" + target);
        Object coll = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
        console.get("/testGroupDeploy.do?actionToCall=showSettings&selectedTab=PatchMgmt&collId=" + coll);
        console.post("/testGroupDeploy.do", "actionToCall=modifyTestGroup&selectedTab=PatchMgmt&ENABLE_EMAIL_NOTIFY=false&collId=" + coll + "&targetData=" + target);
        assertEquals(-1, TestServer.value("SELECT \"APPROVE_AFTER\" FROM \"CollectionToApprovalSettings\" WHERE \"COLLECTION_ID\" = ? AND NOT \"IS_AUTOMATIC\"", coll));
        assertEquals("dc.patch.testgroupdeploy.test_group_modify_success", TestServer.value("SELECT \"EVENT_REMARKS\" FROM \"EventLog\""
                + " WHERE \"EVENT_REMARKS_ARGS\" = ? AND \"EVENT_REMARKS\" LIKE 'dc.patch.testgroupdeploy.%' ORDER BY \"EVENT_LOG_ID\" DESC LIMIT 1", label));
    }

    @Test
    public void scheduledTaskDeploysThePatchesMissingOnItsScannedComputers() throws Exception {
        for (String sql : new String[] {"DELETE FROM \"APDScanCollHistory\" WHERE \"SCAN_COLL_ID\" = 96702",
                "DELETE FROM \"UpdatedTaskHistory\" WHERE \"TASK_ID\" = 96502", "DELETE FROM \"TaskHistory\" WHERE \"TASK_ID\" = 96502",
                "DELETE FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = 96702", "DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96702",
                "DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96502"}) {
            TestServer.update(sql);
        }
        // the last run's scan collection, written without a type as the scan task writes it
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96502,'pt-scheduled','RUNNING',10)");
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\",\"COLLECTION_NAME\") VALUES (96702,'pt-scheduled_Scan')");
        TestServer.update("INSERT INTO \"CollnToResources\" (\"COLLECTION_ID\",\"RESOURCE_ID\",\"STATUS\") VALUES (96702,96001,12)");
        TestServer.update("INSERT INTO \"TaskHistory\" (\"TASK_HISTORY_ID\",\"TASK_ID\") VALUES (96751,96502)");
        TestServer.update("INSERT INTO \"UpdatedTaskHistory\" (\"TASK_HISTORY_ID\",\"TASK_ID\") VALUES (96751,96502)");
        TestServer.update("INSERT INTO \"APDScanCollHistory\" (\"SCAN_COLL_ID\",\"TASK_HISTORY_ID\") VALUES (96702,96751)");
        assertEquals(1, TestServer.value("SELECT \"COLLECTION_TYPE\" FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96702"));
        List missing = PatchUtil.getInstance().getMissingPatchList(202, 96502L, 1L);
        assertTrue(String.valueOf(missing), missing.size() == 2 && missing.contains(96101L) && missing.contains(96102L));
        assertTrue(PatchUtil.getInstance().getMissingPatchList(202, 96599L, 1L).isEmpty());
    }

    @Test
    public void testGroupTakesThePatchesItsComputersMiss() throws Exception {
        TestServer.update("DELETE FROM \"CollectionToPatch\" WHERE \"COLLECTION_ID\" = 96701");
        TestServer.update("DELETE FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = 96701");
        TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96701");
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\",\"COLLECTION_NAME\",\"APPLY_TYPE\") VALUES (96701,'pt-group',0)");
        TestServer.update("INSERT INTO \"CollnToResources\" (\"COLLECTION_ID\",\"RESOURCE_ID\",\"STATUS\") VALUES (96701,96001,12)");
        ArrayList patches = ConfigurationUtil.getInstance().addTestGroupPatchData(96701L, 0);
        assertTrue(String.valueOf(patches), patches.contains(96101L) && patches.contains(96102L));
        assertEquals(2L, TestServer.value("SELECT count(*) FROM \"CollectionToPatch\" WHERE \"COLLECTION_ID\" = 96701"));
    }

    @Test
    public void patchSystemCountsAreTheCustomersComputers() throws Exception {
        // patch 96104: missing on 96001, installed on 96002 (customer 1), and missing on 96003 of customer 2
        TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = 96003");
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (96003,'pt-three','PTLAB',1,2)");
        TestServer.update("INSERT INTO \"AffectedPatchStatus\" (\"RESOURCE_ID\",\"PATCH_ID\",\"STATUS_ID\",\"STATUS\") VALUES (96001,96104,202,202),(96002,96104,201,201),(96003,96104,202,202)");
        try {
            // as the patch lists call them: patch, customer, user
            assertEquals(1, PatchUtil.getInstance().getCustomerMissingSystemCount(96104L, 1L, null).intValue());
            assertEquals(1, PatchUtil.getInstance().getCustomerInstalledSystemCount(96104L, 1L, null));
        } finally {
            TestServer.update("DELETE FROM \"AffectedPatchStatus\" WHERE \"PATCH_ID\" = 96104");
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = 96003");
        }
    }

    @Test
    public void officeCountsAPatchInstalledNowhereAndItsFailedComputer() throws Exception {
        // patch 96105: missing on both office computers, installed on none, its deployment failed on 96001
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\",\"SUPERCEDEDBY\") VALUES (96105,'pt-kb5.msu','PT-005',3,0,1,'NA')");
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (96105,1,0,0)");
        TestServer.update("INSERT INTO \"AffectedPatchStatus\" (\"RESOURCE_ID\",\"PATCH_ID\",\"STATUS_ID\",\"STATUS\") VALUES (96001,96105,202,202),(96002,96105,202,202)");
        TestServer.update("INSERT INTO \"InstallPatchStatus\" (\"COLLECTION_ID\",\"PATCH_ID\",\"RESOURCE_ID\",\"DEPLOY_STATUS_ID\") VALUES (96802,96105,96001,206)");
        Long office = (Long) TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'");
        String count = "SELECT \"%s\" FROM \"BOAffSystemCount\" WHERE \"PATCH_ID\" = 96105 AND \"BRANCH_OFFICE_ID\" = ?";
        try {
            new BOSummaryUtil().updateAffectedSystemCount(new Long[] {office}, new Long[] {96105L});
            assertEquals(2, TestServer.value(String.format(count, "MISSING_SYSTEM"), office));
            assertEquals(0, TestServer.value(String.format(count, "INSTALLED_SYSTEM"), office));
            assertEquals(1, TestServer.value(String.format(count, "FAILED_SYSTEM"), office));
        } finally {
            TestServer.update("DELETE FROM \"BOAffSystemCount\" WHERE \"PATCH_ID\" = 96105");
            TestServer.update("DELETE FROM \"InstallPatchStatus\" WHERE \"PATCH_ID\" = 96105");
            TestServer.update("DELETE FROM \"AffectedPatchStatus\" WHERE \"PATCH_ID\" = 96105");
            TestServer.update("DELETE FROM \"PMPatchType\" WHERE \"PATCHID\" = 96105");
            TestServer.update("DELETE FROM \"Patch\" WHERE \"PATCHID\" = 96105");
        }
    }

    @Test
    public void requestedDownloadWithDirectDownloadEndsInProgress() throws Exception {
        String direct = PatchUtil.getPatchDBParameter("DirectDownloadEnabled");
        PatchUtil.setPatchDBParam("DirectDownloadEnabled", "true");
        try {
            Properties props = new Properties();
            props.put("patchList", new ArrayList(java.util.Arrays.asList(96101L)));
            new PatchDownloadTask().executeTask(props);
            // else the next requested download (DataHandler, PatchConfigUtil) is never started
            assertEquals("false", PatchUtil.getPatchDBParameter("patch_download_inprogress"));
        } finally {
            if (direct == null) {
                PatchUtil.deletePatchDBDetailsParam("DirectDownloadEnabled");
            } else {
                PatchUtil.setPatchDBParam("DirectDownloadEnabled", direct);
            }
        }
    }

    /** The product rows the all-patches view of a computer joins its patches through (none with false). */
    private static void patchesOfTheComputersProduct(boolean add) throws Exception {
        TestServer.update("DELETE FROM \"PatchApplicableDetails\" WHERE \"PRODUCTID\" = 96901");
        TestServer.update("DELETE FROM \"ResourceToMSSoftware\" WHERE \"PRODUCTID\" = 96901");
        TestServer.update("DELETE FROM \"Product\" WHERE \"PRODUCTID\" = 96901");
        if (!add) {
            return;
        }
        TestServer.update("INSERT INTO \"Product\" (\"PRODUCTID\",\"NAME\") VALUES (96901,'pt-product')");
        TestServer.update("INSERT INTO \"PatchApplicableDetails\" (\"PATCHID\",\"PRODUCTID\",\"SERVICEPACKID\",\"AFFECTEDSTATUS\") VALUES (96101,96901,0,1),(96102,96901,0,1)");
        TestServer.update("INSERT INTO \"ResourceToMSSoftware\" (\"PRODUCTID\",\"RESOURCE_ID\",\"SERVICEPACKID\") VALUES (96901,96001,0)");
    }

    @Test
    public void allPatchesOfAComputerCanBeSelected() throws Exception {
        patchesOfTheComputersProduct(true);
        try {
            // no patch status chosen: each missing patch of the computer gets its checkbox
            String page = console.get("/tableRetriever.do?viewName=allPatchesViewTable&resourceId=96001").body();
            assertTrue(page, page.contains("<input type=\\\"checkbox\\\" value=\\\"96101\\\" name=\\\"object_list\\\""));
        } finally {
            patchesOfTheComputersProduct(false);
        }
    }

    @Test
    public void failedPatchesOfATaskAreListed() throws Exception {
        patchesOfTheComputersProduct(true);
        TestServer.update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96503");
        TestServer.update("DELETE FROM \"InstallPatchStatus\" WHERE \"COLLECTION_ID\" = 96803");
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96503,'pt-failed','RUNNING',1)");
        TestServer.update("INSERT INTO \"InstallPatchStatus\" (\"COLLECTION_ID\",\"PATCH_ID\",\"RESOURCE_ID\",\"DEPLOY_STATUS_ID\") VALUES (96803,96101,96001,206)");
        try {
            // the task's failed patches of the computer: missing (202) with a failed deployment (206)
            String page = console.get("/tableRetriever.do?viewName=allPatchesViewTable&resourceId=96001&taskId=96503&patchStatus=Failed").body();
            assertTrue(page.contains("pt-kb1.msu"));
            assertFalse(page.contains("pt-kb2.msu"));
        } finally {
            TestServer.update("DELETE FROM \"InstallPatchStatus\" WHERE \"COLLECTION_ID\" = 96803");
            TestServer.update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96503");
            patchesOfTheComputersProduct(false);
        }
    }

    @Test
    public void missingPatchesOfARunNeedItsHistoryId() throws Exception {
        TestServer.update("DELETE FROM \"PatchDownloadHistory\" WHERE \"TASK_HISTORY_ID\" IN (96761, 96762)");
        TestServer.update("INSERT INTO \"PatchDownloadHistory\" (\"TASK_HISTORY_ID\",\"PATCH_ID\",\"STATUS_ID\") VALUES (96761,96101,221),(96762,96102,221)");
        try {
            String run = console.get("/tableRetriever.do?viewName=apdMissingPatchDetailsView&historyId=96761").body();
            assertTrue(run, run.contains("pt-kb1.msu") && !run.contains("pt-kb2.msu"));
            // an empty or malformed run id lists no patches, not those of every run
            for (String id : new String[] {"", "96761x"}) {
                for (String view : new String[] {"apdMissingPatchDetailsView", "downloadDetailsTable"}) {
                    String page = console.get("/tableRetriever.do?viewName=" + view + "&historyId=" + id).body();
                    assertFalse(view + page, page.contains("pt-kb1.msu") || page.contains("pt-kb2.msu"));
                }
            }
        } finally {
            TestServer.update("DELETE FROM \"PatchDownloadHistory\" WHERE \"TASK_HISTORY_ID\" IN (96761, 96762)");
        }
    }

    @Test
    public void taskPatchesReleasedInAPeriod() throws Exception {
        for (String table : new String[] {"TaskToCollection", "TaskDetails"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"TASK_ID\" = 96504");
        }
        TestServer.update("DELETE FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = 96804");
        TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96804");
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\",\"COLLECTION_NAME\") VALUES (96804,'pt-period')");
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\",\"TASKNAME\",\"STATUS\",\"TYPE\") VALUES (96504,'pt-period','RUNNING',1)");
        TestServer.update("INSERT INTO \"TaskToCollection\" (\"COLLECTION_ID\",\"TASK_ID\") VALUES (96804,96504)");
        TestServer.update("INSERT INTO \"CollnToResources\" (\"COLLECTION_ID\",\"RESOURCE_ID\",\"STATUS\") VALUES (96804,96001,12)");
        TestServer.update("UPDATE \"PatchDetails\" SET \"RELEASEDTIME\" = (SELECT EXTRACT(EPOCH FROM TIMESTAMP '2020-06-15') * 1000) WHERE \"PATCHID\" = 96101");
        try {
            // the task's missing patches released in 2020
            HttpResponse<String> view = console.get("/tableRetriever.do?viewName=apdPatchView&taskId=96504&startDate=01/01/2020&endDate=12/31/2020");
            assertEquals(200, view.statusCode());
            assertTrue(view.body().contains("pt-kb1.msu"));
            assertFalse(view.body().contains("pt-kb2.msu"));
        } finally {
            TestServer.update("UPDATE \"PatchDetails\" SET \"RELEASEDTIME\" = NULL WHERE \"PATCHID\" = 96101");
            TestServer.update("DELETE FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = 96804");
            TestServer.update("DELETE FROM \"TaskToCollection\" WHERE \"TASK_ID\" = 96504");
            TestServer.update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\" = 96504");
            TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = 96804");
        }
    }

    @Test
    public void fileChangesWithAnUninstallOrNoCommandAreLeftOut() throws Exception {
        TestServer.update("DELETE FROM \"MSFileChange\" WHERE \"FILEID\" = 96171");
        TestServer.update("DELETE FROM \"MSFileChg\" WHERE \"PATCHID\" = 96101");
        TestServer.update("DELETE FROM \"MSFile\" WHERE \"FILEID\" = 96171");
        TestServer.update("DELETE FROM \"Location\" WHERE \"LOCATIONID\" = 96181");
        TestServer.update("DELETE FROM \"MSPatch\" WHERE \"PATCHID\" = 96101");
        TestServer.update("INSERT INTO \"MSPatch\" (\"PATCHID\") VALUES (96101)");
        TestServer.update("INSERT INTO \"Location\" (\"LOCATIONID\",\"PATH\") VALUES (96181,'C:\\pt')");
        TestServer.update("INSERT INTO \"MSFile\" (\"FILEID\",\"LOCATIONID\",\"NAME\") VALUES (96171,96181,'pt.dll')");
        TestServer.update("INSERT INTO \"MSFileChg\" (\"FILECHANGEID\",\"PATCHID\") VALUES (96161,96101),(96162,96101),(96163,96101)");
        TestServer.update("INSERT INTO \"MSFileChange\" (\"FILEID\",\"FILECHANGEID\",\"COMMANDID\",\"VERSION\") VALUES (96171,96161,'u','1'),(96171,96162,'','2'),(96171,96163,'c','3')");
        assertEquals(1L, new EPMScanUtil().getFileChangeDetailTableModel(null, null, Arrays.asList(96101L), 0, false).getTotalRecordsCount());
    }

    @Test
    public void collectionThatFailsToDeployIsNotReportedDeployed() throws Exception {
        Properties prop = new Properties();
        prop.put("collectionId", 96899L);
        prop.put("isModified", Boolean.FALSE);
        assertFalse(new PatchTaskExecutor(prop).deployConfig(prop));
    }
}
