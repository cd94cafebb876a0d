package com.me.dc.inventory.api.v1.controller;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The inventory computers REST resource answers a request that names no customer, as its other
 * endpoints do.
 */
public class InvComputerControllerTest {

    /**
     * Without the X-Customer header the modern management details come from the service: a computer
     * with no linked device is answered 412, not a server error.
     */
    @Test
    public void modernManagementDetailsWithoutCustomerHeader() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The offset and clock keep this resource id apart from other rows and runs.
        long res = 900_000_000L + System.nanoTime() % 90_000_000L;
        // The computer gets no linked device.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)",
                res, "pc" + res, "MMTEST", 1, 1L);
        // The request carries no X-Customer header, and Accept names the endpoint's versioned
        // type.
        HttpResponse<String> details = console.send(console.request("/api/inventory/computers/" + res + "/modernManagementDetails")
                .header("Accept", "application/modernManagementDetails.v1+json"));
        // The body is the message, so an unexpected status shows what the server sent.
        assertEquals(details.body(), 412, details.statusCode());
    }
}
