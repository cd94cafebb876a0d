/*
 * Exercises the wake-on-LAN task REST call with real rows. Each test adds a non-AD domain through
 * the console's domain form, seeds one managed computer in it, and posts a JSON body naming that
 * domain as the target with a daily schedule. The first test checks the task's resource and
 * customer rows. The second deletes the computer's ManagedComputer row, runs WakeOnLanTask
 * directly with the scheduler class id looked up for the task, and checks that the task got a
 * completion time. Task rows are found with TASKNAME LIKE on the name followed by an underscore.
 */
package com.adventnet.sym.server.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.sym.server.tools.task.WakeOnLanTask;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.http.HttpRequest;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A scheduled wake-on-LAN task made through the REST API (wakeonlan/tasks/createtask) for a domain: saved under its
 * own name with the domain's computers, for the customer its scheduled run reads them by.
 */
public class WakeOnLanApiTaskTest {

    @Test
    public void taskIsMadeForTheDomainsComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // res is both the computer's resource id and the source of the names; for example, res
        // 761234567 gives domain WOLAPI34567 and task apiwol-761234567.
        long res = 760_000_000L + System.nanoTime() % 10_000_000L;
        String domain = "WOLAPI" + res % 100_000, name = "apiwol-" + res;
        // Creates the domain through the console form before the computer rows name it in
        // DOMAIN_NETBIOS_NAME.
        console.post("/addDomain.do", "actionToCall=addOrUpdateDomainDetails&DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=1&actionToPerform=add");
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", res, "wol-" + res, domain);
        // Both status values are written in the insert rather than posted as an agent status, so
        // this test has no wait.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", res);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?,1,1)", res);
        // schedule_json is serialised to a string first, so the body carries it as an escaped
        // string value rather than a nested object.
        String body = new JSONObject().put("task_name", name).put("target_type_val", "DOMAIN").put("target_list_val", domain)
                .put("schedule_json", new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString()).toString();
        JSONObject answer = new JSONObject(console.send(console.request("/api/1.1/wakeonlan/tasks/createtask").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))).body());
        // In this API the status sits inside message_response rather than at the top level.
        assertEquals(answer.toString(), "success", answer.getJSONObject("message_response").getString("status"));
        // The backslash makes LIKE match a literal underscore after the name; a bare underscore
        // would match any one character. The task's only resource row must be the seeded computer.
        assertEquals(res, ((Number) TestServer.value("SELECT r.\"RESOURCE_ID\" FROM \"WakeOnTaskResourceRel\" r JOIN \"TaskDetails\" t ON t.\"TASK_ID\" = r.\"TASK_ID\""
                + " WHERE t.\"TASKNAME\" LIKE ?", name + "\\_%")).longValue());
        // The task must be tied to customer 1, the CUSTOMER_ID of the seeded Resource row.
        assertEquals(1L, ((Number) TestServer.value("SELECT c.\"CUSTOMER_ID\" FROM \"TaskToCustomerRel\" c JOIN \"TaskDetails\" t ON t.\"TASK_ID\" = c.\"TASK_ID\""
                + " WHERE t.\"TASKNAME\" LIKE ?", name + "\\_%")).longValue());
    }

    /**
     * A scheduled run of such a task after its domain's computer left management finds no computer to wake and
     * closes the task (its completion time is set) instead of leaving it running.
     */
    @Test
    public void runWithNoComputerLeftClosesTheTask() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long res = 765_000_000L + System.nanoTime() % 10_000_000L;
        String domain = "WOLRUN" + res % 100_000, name = "runwol-" + res;
        console.post("/addDomain.do", "actionToCall=addOrUpdateDomainDetails&DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=1&actionToPerform=add");
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", res, "wol-" + res, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", res);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?,1,1)", res);
        String body = new JSONObject().put("task_name", name).put("target_type_val", "DOMAIN").put("target_list_val", domain)
                .put("schedule_json", new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString()).toString();
        console.send(console.request("/api/1.1/wakeonlan/tasks/createtask").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
        // The task id feeds both the scheduler lookup and the final completion-time check.
        long taskId = ((Number) TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\" LIKE ?", name + "\\_%")).longValue();
        // Only the ManagedComputer row is removed. The Resource and Computer rows stay, so the
        // domain still lists the computer but not as managed.
        TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\"=?", res);
        Properties props = new Properties();
        // Properties holds the scheduler class id as a String converted from the scheduler API's
        // answer for this task.
        props.put("schedulerClassID", String.valueOf(ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId)));
        // Runs the task on the test thread, so it has finished before the assertion reads the row.
        new WakeOnLanTask().executeTask(props);
        // A non-null COMPLETIONTIME means the run closed the task.
        assertNotNull(TestServer.value("SELECT \"COMPLETIONTIME\" FROM \"TaskDetails\" WHERE \"TASK_ID\"=?", taskId));
    }
}
