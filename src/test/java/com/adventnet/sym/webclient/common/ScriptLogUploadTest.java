package com.adventnet.sym.webclient.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import testsupport.TestServer;

/** An agent's script log upload (FileUploadServlet, action scriptLog) records the log's status for the computer. */
public class ScriptLogUploadTest {

    /** An upload naming its computer by resource ID, without a resource type, records the status it reports. */
    @Test
    public void uploadWithoutResourceTypeRecordsItsStatus() throws Exception {
        // The server has to be up before the servlet is called directly.
        TestServer.start();
        long configData = 96101, computer = 96102;
        // The ids are fixed, so a row left by an earlier run is removed and the assertion reads
        // only this upload's row.
        TestServer.update("DELETE FROM \"ScriptConfigLogs\" WHERE \"CONFIG_DATA_ID\" = ?", configData);
        Map<String, String> params = new HashMap<>();
        params.put("action", "scriptLog");
        params.put("customerId", "1");
        params.put("configDataID", String.valueOf(configData));
        // The computer is named by resource ID alone, and no resourceType parameter is sent. That
        // missing parameter is the case under test.
        params.put("resourceId", String.valueOf(computer));
        params.put("appliedTime", "1700000000000");
        params.put("name", "sl-pc1");
        params.put("domainName", "SLLAB");
        params.put("statusFlag", "fileSizeZero");

        new FileUploadServlet().doPost(TestServer.request(params, null), new TestServer.Response().proxy);

        // The reported status flag is what this upload stores in SCRIPT_LOG_PATH.
        assertEquals("fileSizeZero", TestServer.value("SELECT \"SCRIPT_LOG_PATH\" FROM \"ScriptConfigLogs\" WHERE \"CONFIG_DATA_ID\" = ? AND \"RESOURCE_ID\" = ?",
                configData, computer));
    }
}
