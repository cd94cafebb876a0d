package com.me.dconpremise.webclient.admin;

import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.get;
import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.login;
import static com.me.dconpremise.webclient.admin.DCRoleManagementActionTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.TestServer;

public class DCCustomerInfoActionTest {

    /**
     * A customer is added with its address details (CustomerAddress), a second one of the same
     * name is refused (-1), the customer summary view lists it, and it is removed.
     */
    @Test
    public void customerIsAddedListedAndRemoved() throws Exception {
        String web = TestServer.startWeb();
        HttpClient admin = login(web, "admin", "admin");
        String name = "Cust" + System.nanoTime() % 100000;
        String add = "actionToCall=addCustomerOnly&fromPage=addCustPopUp&timezone=UTC&emailID=it%40example.com&companyName=Acme+Ltd&customerName=" + name;
        long id = Long.parseLong(post(admin, web + "/cmInfo.do", add).body().trim());
        assertTrue(id > 0);
        assertEquals("-1", post(admin, web + "/cmInfo.do", add).body().trim());
        assertEquals("Acme Ltd", TestServer.value("SELECT \"COMPANY_NAME\" FROM \"CustomerAddress\" WHERE \"CUSTOMER_ID\" = ?", id));

        assertTrue(listed(admin, web, name));
        assertEquals("success", post(admin, web + "/cmInfo.do", "actionToCall=removeCustomer&customerID=" + id + "&customerName=" + name).body().trim());
        assertTrue(!listed(admin, web, name));
    }

    private static boolean listed(HttpClient admin, String web, String name) throws Exception {
        JSONArray rows = new JSONObject(get(admin, web + "/customerSummarySqlViewController.do?viewName=CustomerSummary").body()).getJSONArray("rows");
        boolean listed = false;
        for (int i = 0; i < rows.length(); i++) {
            listed |= name.equals(rows.getJSONArray(i).get(0));
        }
        return listed;
    }
}
