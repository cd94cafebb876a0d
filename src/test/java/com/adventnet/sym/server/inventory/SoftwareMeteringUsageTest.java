/*
 * Calls the metering utility's populateSummary directly with hand-built DataObjects, twice for the
 * same resource, application and user. It then reads the usage table to check that the second
 * call's run count replaced the first.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.junit.Test;

import testsupport.TestServer;

/** Software metering data (what InvSWMDataProcessor hands to populateSummary) reported again for the same user and application updates the stored usage row. */
public class SoftwareMeteringUsageTest {

    /**
     * Builds one InvAppDefinitionUsage row. LAST_USED is the current time in seconds as a string,
     * and TOTAL_RUN_TIME is 60 times the run count, so 1 run gives 60 and 2 runs give 120.
     */
    private static DataObject usage(long appDefinitionID, String sid, int runCount) throws Exception {
        DataObject agentData = new WritableDataObject();
        Row row = new Row("InvAppDefinitionUsage");
        row.set("APP_DEFINITION_ID", appDefinitionID);
        row.set("USER_SID", sid);
        row.set("LAST_USED", String.valueOf(System.currentTimeMillis() / 1000));
        row.set("TOTAL_RUN_COUNT", runCount);
        row.set("TOTAL_RUN_TIME", 60L * runCount);
        agentData.addRow(row);
        return agentData;
    }

    @Test
    public void secondReportUpdatesTheStoredUsage() throws Exception {
        TestServer.start();
        // Multiplying by 10 makes each resource id a multiple of 10. That leaves resourceID + 1
        // free as the application id without reaching another run's resource id.
        long resourceID = 860000000L + System.nanoTime() % 1000000L * 10, appDefinitionID = resourceID + 1;
        String sid = "S-1-5-21-" + resourceID;
        TestServer.update("INSERT INTO \"InvSoftwareMeteringUsers\" (\"RESOURCE_ID\", \"SID\", \"USER_NAME\") VALUES (?, ?, 'bob')", resourceID, sid);
        InvSWMeteringUtil.getInstance().populateSummary(usage(appDefinitionID, sid, 1), resourceID);
        InvSWMeteringUtil.getInstance().populateSummary(usage(appDefinitionID, sid, 2), resourceID);
        // Expecting 2, not 1 or 3, shows the second report replaced the stored count instead of
        // being ignored or added to it.
        assertEquals("2", String.valueOf(TestServer.value("SELECT \"TOTAL_RUN_COUNT\" FROM \"InvSoftwareMeteringUsage\" WHERE \"RESOURCE_ID\" = ? AND \"APP_DEFINITION_ID\" = ?",
                resourceID, appDefinitionID)));
    }
}
