package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The automatic patch deployment's deployment-time check (/patchSettings validateDeploymentTime) for a
 * chosen deployment policy: a policy that allows any time needs no warning, and a policy's window is
 * checked as the same window given without a policy.
 */
public class DeploymentTimeCheckTest {

    @Test
    public void policyAllowingAnyTimeIsNotRequiredAndPolicyWindowIsCheckedAsTheWindow() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String check = "/patchSettings.do?actionToCall=validateDeploymentTime&scheduleType=Daily&startTime=" + ConsoleClient.urlEncode("12/17/2026, 10:30");
        Object anyTime = TestServer.value("INSERT INTO \"DeploymentTemplates\" (\"TEMPLATE_NAME\") VALUES (?) RETURNING \"TEMPLATE_ID\"", "AnyTime" + System.nanoTime());
        Object window = TestServer.value("INSERT INTO \"DeploymentTemplates\" (\"TEMPLATE_NAME\") VALUES (?) RETURNING \"TEMPLATE_ID\"", "Window" + System.nanoTime());
        TestServer.update("INSERT INTO \"DepTemplateToExecWindow\" (\"TEMPLATE_ID\", \"IS_REBOOT_WINDOW\", \"WINDOW_DAY_OF_WEEK\", \"WINDOW_END_TIME\","
                + " \"WINDOW_START_TIME\", \"WINDOW_WEEK_OF_MONTH\") VALUES (?, 0, '1,2,3,4,5,6,7', '12:00', '10:00', '1,2,3,4,5')", window);

        assertEquals("NotRequert", console.get(check + "&templateId=" + anyTime).body());
        String direct = console.get(check + "&windowStartTime=10:00:00&windowStopTime=12:00:00").body();
        assertTrue(direct, !direct.isEmpty() && !direct.equals("NotRequert"));
        assertEquals(direct, console.get(check + "&templateId=" + window).body());
    }
}
