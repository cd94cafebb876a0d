package com.adventnet.sym.server.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/** What the AD sync keeps of its runs: a domain's error code, and the count of its finished tasks. */
public class LDAPSyncStateTest {

    @Test
    public void aDomainWithoutSyncErrorHasNoErrorCode() throws Exception {
        TestServer.start();
        TestServer.update("DELETE FROM \"LdapSyncError\" WHERE \"RESOURCE_ID\" = 97001");
        assertNull(new LDAPErrorHandler().getErrorCodeForDomain(97001L));
    }

    @Test
    public void everyTaskFinishingAtOnceIsCounted() throws Exception {
        ADTreeLDAPProcessor processor = new ADTreeLDAPProcessor();
        int threads = 8, perThread = 20000;
        Field init = ADTreeLDAPProcessor.class.getDeclaredField("adTaskInitCount");
        init.setAccessible(true);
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
        for (Thread thread : pool) {
            thread.join();
        }
        Field done = ADTreeLDAPProcessor.class.getDeclaredField("adTaskCompCount");
        done.setAccessible(true);
        assertEquals(threads * perThread, done.getInt(processor));
    }
}
