package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The computers the resource browser offers (ConfigurationUtil.getValueList): a user who does not
 * manage all computers is offered only the computers mapped to the user.
 */
public class ResourceBrowserComputersTest {

    /** The remote desktop servers' list (browser 12) without a domain offers the user's own computers only. */
    @Test
    public void serverListWithoutDomainOffersTheUsersComputers() throws Exception {
        TestServer.start();
        // The tag keeps the names from this run apart from rows left by earlier runs, so the
        // contains checks below only match this run's computers.
        String tag = String.valueOf(System.nanoTime() % 100000);
        Long login = (Long) TestServer.value("INSERT INTO \"AaaLogin\" (\"NAME\", \"DOMAINNAME\") VALUES (?, '-') RETURNING \"LOGIN_ID\"", "rb-tech" + tag);
        Object mine = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, 'RBLAB', 1, 1) RETURNING \"RESOURCE_ID\"", "rb-mine" + tag);
        Object other = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, 'RBLAB', 1, 1) RETURNING \"RESOURCE_ID\"", "rb-other" + tag);
        // Both computers get the same MANAGED_STATUS, so the only thing that separates them is the
        // user mapping on the next line.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61)", mine, other);
        TestServer.update("INSERT INTO \"UserResourceMapping\" (\"RESOURCE_ID\", \"LOGIN_ID\") VALUES (?, ?)", mine, login);

        // Browser 12 with an empty domain. The last argument is the login whose mapped computers
        // limit the list.
        List offered = ConfigurationUtil.getInstance().getValueList(12, "", null, null, null, -1, new ArrayList(), login);

        assertTrue(offered.toString(), offered.toString().contains("rb-mine" + tag));
        // This negative check is the one that proves the filter. The first assert alone would also
        // pass on an unfiltered list.
        assertTrue(offered.toString(), !offered.toString().contains("rb-other" + tag));
    }
}
