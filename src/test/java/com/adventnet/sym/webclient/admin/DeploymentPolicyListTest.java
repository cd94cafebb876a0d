/*
 * Saves a uniquely named policy, reads the policy list view as JSON, and takes the second cell of
 * the row whose first cell contains that name as its action links.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;

/** The deployment policy list (templatesListView): each policy's action menu links to that policy. */
public class DeploymentPolicyListTest {

    @Test
    public void actionLinksCarryThePolicyId() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "ListPol" + System.nanoTime();
        // The id is the body after the "Success_" prefix.
        String id = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        JSONArray rows = new JSONObject(console.get("/deploymentTemplateTR.do?viewName=templatesListView").body()).getJSONArray("rows");
        String action = null;
        for (int i = 0; i < rows.length(); i++) {
            // When several rows match, the last one wins. When none matches, action stays null and
            // the assertion below throws a NullPointerException instead of failing with a message.
            if (rows.getJSONArray(i).getString(0).contains(name)) {
                action = rows.getJSONArray(i).getString(1);
            }
        }
        // The trailing ampersand stops a longer id from matching, so id 12 cannot pass on a link
        // for 123.
        assertTrue(action, action.contains("actionToCall=deleteTemplateDetails&tempId=" + id + "&"));
    }
}
