/*
 * Posts two mail templates in turn and reads the template list that the second post answers;
 * order() pulls a template's display-order number out of that list by its subject. The second test
 * scrapes the CSRF salt from the help desk settings page. It then posts the settings form with
 * that salt, so the server needs the page to show the salt in a table cell.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * The help desk mail templates of the console's customer (struts-config's /ticketSettings): each
 * added template is kept under its own id, after the others in display order.
 */
public class TicketSettingsTest {

    @Test
    public void templatesAreAddedInOrder() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String first = "First" + System.nanoTime();
        String second = "Second" + System.nanoTime();
        console.post("/ticketSettings.do?actionToCall=addHelpDeskMailProps", "subject=" + first + "&content=a");
        String list = console.post("/ticketSettings.do?actionToCall=addHelpDeskMailProps", "subject=" + second + "&content=b").body();
        assertTrue(list, list.contains(first) && list.contains(second));
        // The orders must be consecutive: if the first template has order 4, the second must have
        // 5.
        assertEquals(order(list, first) + 1, order(list, second));
    }

    private static int order(String list, String subject) {
        // The subject goes into the regex unquoted; it is a word plus nanoTime digits, so it holds
        // no regex metacharacter.
        Matcher m = Pattern.compile("order=\"(\\d+)\" subject=\"" + subject + "\"").matcher(list);
        assertTrue(list, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void helpDeskSettingsWithANonNumericLimitAreReportedAsFailed() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The salt is the text of the table cell after its header, up to the next tag; an empty
        // cell still matches and yields an empty salt.
        Matcher salt = Pattern.compile("helpDeskSettingsPageCsrfPreventionSalt</th><td>([^<]*)")
                .matcher(console.get("/helpDeskSettings.do?actionToCall=showSettingsPage").body());
        assertTrue(salt.find());
        // MAX_AGE=abc is the bad value, while the other fields are filled as a valid form would
        // send them, so the failure message is tied to that one field.
        String answer = console.post("/helpDeskSettings.do?actionToCall=updateSettings", "helpDeskSettingsPageCsrfPreventionSalt=" + salt.group(1)
                + "&consentDetails=&SHOW_HELP_DESK_IN_AGENT_TRAY=true&SUBJECT_PREFIX=HD&VIDEO_TYPE=1&MAX_AGE=abc&ATTACH_LIMIT=10&ENABLE_FROM_ADDR=false&GDPR_TEXT=x&TO_ADDRESS=help@lab.local").body();
        assertEquals("Failed to update Help Desk Settings.", answer);
    }
}
