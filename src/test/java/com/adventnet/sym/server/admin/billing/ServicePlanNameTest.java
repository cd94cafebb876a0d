/*
 * Adds a plan through ServicePlanManagementHandler and checks that its name is reported as taken.
 * It then deletes the plan through the handler and checks that the name is free again. The finally
 * block also deletes the row directly, so a failed assertion leaves no plan behind.
 */
package com.adventnet.sym.server.admin.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * A service plan is active from its creation (the schema's default), so its name is taken until the
 * plan is deleted.
 */
public class ServicePlanNameTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void aNewPlanHoldsItsNameUntilDeleted() throws Exception {
        // nanoTime makes the name unused before the first assertion, so a true result can only
        // come from this plan.
        String name = "plan-" + System.nanoTime();
        ServicePlanManagementHandler handler = new ServicePlanManagementHandler();
        Properties plan = new Properties();
        plan.setProperty("planName", name);
        plan.setProperty("planId", "-1");
        plan.setProperty("currency", "USD");
        plan.setProperty("description", "--");
        plan.setProperty("costPerDevice", "2.5");
        // The returned ID drives both the handler's delete and the direct cleanup.
        Long id = handler.addOrUpdateServicePlan(plan);
        try {
            assertTrue(handler.isServicePlanAlreadyExists(name));
            handler.deleteServicePlan(String.valueOf(id));
            // Deletion must free the name at once.
            assertFalse(handler.isServicePlanAlreadyExists(name));
        } finally {
            TestServer.update("DELETE FROM \"ServicePlan\" WHERE \"PLAN_ID\" = ?", id);
        }
    }
}
