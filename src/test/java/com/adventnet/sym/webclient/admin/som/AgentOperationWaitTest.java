package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentDistributor;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.http.HttpRequest;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Install and uninstall runs each leave a wait (AsynSoMTask, the SoM timeout after the distribution)
 * with the scheduler; a computer import started meanwhile (som.do importComputers) still runs at once.
 */
public class AgentOperationWaitTest {

    /**
     * The import has to finish inside a 4 s poll while four 8 s waits sit with the scheduler, so
     * an import held behind those waits fails this test.
     */
    @Test
    public void importRunsWhileAgentOperationsWait() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // Writes the server's agent details, as its start does, before any distribution run is
        // built.
        SoMUtil.getInstance().updateDCServerAgentInfo();
        for (int i = 0; i < 4; i++) {
            // what AgentTaskListener does when a run's last computer is done; the wait is 8 s here
            AgentDistributor run = new AgentDistributor(new Properties());
            run.setTimeout(8000);
            run.setTask_complete(true);
            Properties done = new Properties();
            done.put("userName", "admin");
            run.handleAllTasksCompletion(done);
        }
        String b = "----csv" + System.nanoTime();
        // The domain name ends in nanoTime % 100000 (0 to 99999), which keeps it apart from the
        // rows of earlier runs.
        String csv = "COMPUTER_NAME,DOMAIN_NAME\nAW-1,AW" + System.nanoTime() % 100000 + "\n";
        console.send(console.request("/som.do?actionToCall=importComputers").header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofString("--" + b + "\r\nContent-Disposition: form-data; name=\"IMPORT_COMPUTER_CSV_FILE\";"
                        + " filename=\"c.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--" + b + "--\r\n")));
        Long admin = (Long) TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'");
        // At most 20 polls of 200 ms, 4 s in all, which is shorter than a single 8 s wait.
        for (int i = 0; i < 20 && !"FINISHED".equals(SyMUtil.getUserParameter(admin, "COMP_IMPORT_STATUS")); i++) {
            Thread.sleep(200);
        }
        assertEquals("FINISHED", SyMUtil.getUserParameter(admin, "COMP_IMPORT_STATUS"));
    }
}
