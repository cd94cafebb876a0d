package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.devicemanagement.framework.webclient.admin.DMRebrandAction;

import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * The provider's address posted with the console's rebranding (saveWebConsoleMSP) is stored as the
 * invoices read it (DMRebrandAction.getRebrandCommDetails, InvoiceUtil), also when the link changes with it; an empty field as "--".
 */
public class RebrandProviderAddressTest {

    @Test
    public void providersAddressIsStored() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // nanoTime in the home URL and street makes each run store a new link and address, so the
        // assertions cannot pass on an earlier run's values.
        long tag = System.nanoTime();
        String salt = ConsoleClient.shown(admin.get("/DCRebrand.do?actionToCall=showRebrandPage").body(), "rebrandPageCsrfPreventionSalt");
        assertTrue(admin.post("/DCRebrand.do", "actionToCall=saveWebConsoleMSP&rebrandPageCsrfPreventionSalt=" + salt + "&HOME_URL=https://p" + tag + ".example&COPYRIGHT_TEXT=&COMPANY_NAME=Provider"
                + "&DOOR_NO=1&STREET=Street+" + tag + "&LANDMARK=&CITY=Town&STATE=ST&COUNTRY=Land&POSTALCODE=123&EMAIL=p%40example.com&LANDLINE=555").body().startsWith("success"));
        // Read back through the same call the invoices use, not through the page.
        Properties details = DMRebrandAction.getRebrandCommDetails();
        assertEquals("Street " + tag, details.getProperty("STREET"));
        assertEquals("555", details.getProperty("LANDLINE"));
        // LANDMARK was posted empty and comes back as "--".
        assertEquals("--", details.getProperty("LANDMARK"));
    }
}
