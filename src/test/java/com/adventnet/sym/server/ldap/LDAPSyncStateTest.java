/*
 * Exercises ADTreeLDAPProcessor and LDAPErrorHandler against the test database, reaching the
 * processor's private task counters through reflection. The tree tests store a pending service
 * request, hand the processor a response for it with per-domain computer pages, and run execute.
 * They then poll DATA_STATE until it reads 2 or 20 seconds pass. One test overrides processData to
 * check the state between two pages.
 */
package com.adventnet.sym.server.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.TestServer;

/**
 * What the AD sync keeps of its runs: a domain's error code, the count of its finished tasks, and the
 * service request marked answered once the tasks of its tree response are done.
 */
public class LDAPSyncStateTest {

    @Test
    public void aDomainWithoutSyncErrorHasNoErrorCode() throws Exception {
        TestServer.start();
        // Removing any stored error for resource 97001 first makes the null result independent of
        // earlier runs.
        TestServer.update("DELETE FROM \"LdapSyncError\" WHERE \"RESOURCE_ID\" = 97001");
        assertNull(new LDAPErrorHandler().getErrorCodeForDomain(97001L));
    }

    @Test
    public void everyTaskFinishingAtOnceIsCounted() throws Exception {
        ADTreeLDAPProcessor processor = new ADTreeLDAPProcessor();
        int threads = 8, perThread = 20000;
        Field init = ADTreeLDAPProcessor.class.getDeclaredField("adTaskInitCount");
        init.setAccessible(true);
        // The initial count is 160001, one more than the 8 × 20000 completions the threads make,
        // so the completed count never reaches it during the test.
        init.setInt(processor, threads * perThread + 1);
        List<Thread> pool = new ArrayList<>();
        for (int t = 0; t < threads; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < perThread; i++) {
                    processor.taskCompleted(new Properties());
                }
            });
            pool.add(thread);
            thread.start();
        }
        // Joining every thread before reading the counter ensures all 160000 calls have returned.
        for (Thread thread : pool) {
            thread.join();
        }
        Field done = ADTreeLDAPProcessor.class.getDeclaredField("adTaskCompCount");
        done.setAccessible(true);
        // Any completion lost to concurrent updates would leave the count below 160000.
        assertEquals(threads * perThread, done.getInt(processor));
    }

    @Test
    public void aTreeResponseWithAddedObjectsMarksTheServiceAnswered() throws Exception {
        long serviceId = treeServiceRequest();
        ADTreeLDAPProcessor processor = new ADTreeLDAPProcessor();
        // Query key 104 holds one domain page, which has no objects but is both first and last.
        processor.ldapResponseData = treeResponse(serviceId, new JSONObject().put("104", new JSONArray().put(computerPage(97011, "LDAPTESTA"))));
        processor.execute();
        assertTrue(answeredWithin(serviceId, 20000));
    }

    @Test
    public void theServiceStaysUnansweredWhileTasksAreStillBeingQueued() throws Exception {
        long serviceId = treeServiceRequest();
        final JSONObject first = computerPage(97011, "LDAPTESTA");
        final JSONObject second = computerPage(97012, "LDAPTESTB");
        final Field done = ADTreeLDAPProcessor.class.getDeclaredField("adTaskCompCount");
        done.setAccessible(true);
        ADTreeLDAPProcessor processor = new ADTreeLDAPProcessor() {
            @Override
            protected void processData() {
                // the first domain's page is done before the second domain's page is queued
                populateResourceData(first);
                try {
                    // Waits up to 200 × 100 ms, 20 s, for the first page's task to be counted.
                    for (int i = 0; i < 200 && done.getInt(this) == 0; i++) {
                        Thread.sleep(100);
                    }
                    assertEquals(1, done.getInt(this));
                    // With one task done and the second page not yet queued, the service must
                    // still be in state 0, not answered.
                    assertEquals(0, state(serviceId));
                } catch (Exception ex) {
                    // processData declares no checked exceptions, so failures from reflection and
                    // sleep are wrapped.
                    throw new RuntimeException(ex);
                }
                populateResourceData(second);
            }
        };
        // The response has no queries of its own; the overridden processData supplies both pages.
        processor.ldapResponseData = treeResponse(serviceId, new JSONObject());
        processor.execute();
        assertTrue(answeredWithin(serviceId, 20000));
    }

    /** A stored tree sync request (100) that no response has answered yet; answers its service id. */
    private static long treeServiceRequest() throws Exception {
        TestServer.start();
        return ((Number) TestServer.value("INSERT INTO \"DCLDAPServiceInfo\" (\"CUSTOMER_ID\", \"DATA_STATE\", \"REQUEST_ID\", \"REQUEST_TIME\")"
                + " VALUES (1, 0, 100, 0) RETURNING \"LQSERVICE_ID\"")).longValue();
    }

    private static LDAPResponseData treeResponse(long serviceId, JSONObject queries) {
        LDAPResponseData response = new LDAPResponseData();
        response.ldapReqId = LDAPRequestConstants.ADTREE_SYNCH_REQUEST_ID;
        response.customerId = 1L;
        response.serviceId = serviceId;
        response.serviceState = 2;
        response.responseJSON = queries;
        return response;
    }

    /** One managed domain's entry with the last (and only) page of its computers, none of them new. */
    private static JSONObject computerPage(long domainId, String domainName) throws Exception {
        // ON CONFLICT DO NOTHING lets several tests reuse domains 97011 and 97012 without failing
        // on existing rows.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, ?, ?, 5, 1) ON CONFLICT DO NOTHING", domainId, domainName, domainName);
        TestServer.update("INSERT INTO \"ManagedDomain\" (\"RESOURCE_ID\", \"AD_DOMAIN_NAME\", \"IS_AD_DOMAIN\") VALUES (?, ?, true)"
                + " ON CONFLICT DO NOTHING", domainId, domainName.toLowerCase() + ".local");
        JSONObject page = new JSONObject().put("isFirstList", true).put("isLastList", true).put("objectCount", 0)
                .put("startIndex", 0).put("endIndex", 0).put("data", new JSONArray()).put("lastSynchTime", 1000L);
        return new JSONObject().put("DomainName", domainName).put("GUID", "{" + domainId + "}")
                .put("ResponseData", new JSONObject().put("1", new JSONObject().put("BindErrCode", 0).put("AddedObjects", page)));
    }

    private static int state(long serviceId) throws Exception {
        return ((Number) TestServer.value("SELECT \"DATA_STATE\" FROM \"DCLDAPServiceInfo\" WHERE \"LQSERVICE_ID\" = ?", serviceId)).intValue();
    }

    private static boolean answeredWithin(long serviceId, long millis) throws Exception {
        // The state is checked before each 100 ms sleep, so an already answered service returns
        // true at once; past the deadline the method returns false.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (state(serviceId) == 2) {
                return true;
            }
        }
        return false;
    }
}
