/*
 * Exercises customer management on /cmInfo.do. An add returns the new id as plain text, or -1 when
 * the name is taken, and a rename to an existing name is refused. Results are confirmed in the
 * database through TestServer and in the CustomerSummary view through listed, which scans the
 * first cell of each JSON row.
 */
package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

public class DCCustomerInfoActionTest {

    /**
     * A customer is added with its address details (CustomerAddress), a second one of the same
     * name is refused (-1), the customer summary view lists it, and it is removed.
     */
    @Test
    public void customerIsAddedListedAndRemoved() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String name = "Cust" + System.nanoTime() % 100000;
        String add = "actionToCall=addCustomerOnly&fromPage=addCustPopUp&timezone=UTC&emailID=it%40example.com&companyName=Acme+Ltd&customerName=" + name;
        // The body is the new customer's id. Parsing fails the test if it is anything but a
        // number.
        long id = Long.parseLong(admin.post("/cmInfo.do", add).body().trim());
        assertTrue(id > 0);
        // Posting the identical form again reuses the name, so -1 comes back instead of an id.
        assertEquals("-1", admin.post("/cmInfo.do", add).body().trim());
        assertEquals("Acme Ltd", TestServer.value("SELECT \"COMPANY_NAME\" FROM \"CustomerAddress\" WHERE \"CUSTOMER_ID\" = ?", id));

        assertTrue(listed(admin, name));
        assertEquals("success", admin.post("/cmInfo.do", "actionToCall=removeCustomer&customerID=" + id + "&customerName=" + name).body().trim());
        assertTrue(!listed(admin, name));
    }

    /** A customer renamed to another customer's name is refused with the modify failure and keeps its name. */
    @Test
    public void renameToATakenNameFails() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String name = "Cust" + System.nanoTime() % 100000;
        String add = "actionToCall=addCustomerOnly&fromPage=addCustPopUp&timezone=UTC&emailID=it%40example.com&customerName=";
        admin.post("/cmInfo.do", add + name);
        // The second customer's name is the first one's plus b, so renaming it to name collides
        // with an existing customer.
        long id = Long.parseLong(admin.post("/cmInfo.do", add + name + "b").body().trim());
        String page = admin.post("/cmInfo.do", "actionToCall=modifyCustomer&timezone=UTC&customerID=" + id + "&customerName=" + name).body();
        assertEquals("Failed", shown(page, "RESULT"));
        // The name still ending in b shows the refused rename left the row unchanged.
        assertEquals(name + "b", TestServer.value("SELECT \"CUSTOMER_NAME\" FROM \"CustomerInfo\" WHERE \"CUSTOMER_ID\" = ?", id));
    }

    /**
     * Returns true when any row's first cell equals the name. The |= keeps the result true once a
     * match is found, while the loop still visits every row.
     */
    private static boolean listed(ConsoleClient admin, String name) throws Exception {
        JSONArray rows = new JSONObject(admin.get("/customerSummarySqlViewController.do?viewName=CustomerSummary").body()).getJSONArray("rows");
        boolean listed = false;
        for (int i = 0; i < rows.length(); i++) {
            // Calling equals on the name returns false for a cell that is not a matching String,
            // including a null cell.
            listed |= name.equals(rows.getJSONArray(i).get(0));
        }
        return listed;
    }
}
