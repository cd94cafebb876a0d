package com.adventnet.sym.server.agent.task;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * A distribution server retry counts down each installation it started, so that the summary mail
 * goes out once they are all over, also when a device asked for has no distribution server any
 * more.
 */
public class RetryDSInstallationTest {

    @Test
    public void retryIsOverWhenItsInstallationsAreOver() throws Exception {
        TestServer.start();
        long base = 970_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_ID\", \"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\", \"HAS_MASTERAGENT\") VALUES (?, ?, 1, true)",
                base, "DSRETRY" + base);
        TestServer.update("INSERT INTO \"DisServerDetails\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\", \"DS_STATUS\") VALUES (?, ?, 29)", base, base);
        String timeout = SyMUtil.getSyMParameter("som_operation_timeout");
        SyMUtil.updateSyMParameter("som_operation_timeout", "0");
        try {
            Properties props = new Properties(); // as the retry task gives them
            props.put("userName", "DC-SYSTEM-USER");
            props.put("operationType", 17);
            props.put("is_source_retry", true);
            props.put("taskId", TaskUtil.getInstance().createTaskDetailsDO(props).getFirstValue("TaskDetails", "TASK_ID"));
            ArrayList<Long> devices = new ArrayList<>();
            devices.add(base);
            devices.add(base + 1); // its distribution server was removed
            props.put("devices", devices);
            RetryDSInstallation retry = new RetryDSInstallation();
            retry.retryDSInstall(props);
            for (int i = 0; i < 200 && retry.noOfBranchesCompleted() != 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, retry.noOfBranchesCompleted());
        } finally {
            if (timeout == null) {
                SyMUtil.deleteSyMParameter("som_operation_timeout");
            } else {
                SyMUtil.updateSyMParameter("som_operation_timeout", timeout);
            }
            TestServer.update("DELETE FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", base);
        }
    }
}
