/*
 * Uploads a one-row user CSV to the enrollment page's bulk assignment action with no template
 * chosen, and checks that the row is counted as assigned while the device's template type stays as
 * seeded. The test seeds the device by SQL, builds the multipart body itself and posts it in the
 * logged-in admin's session.
 */
package com.me.mdm.core.enrollment;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The enrollment page's user assignment CSV (bulkAssignUsers without a template, the
 * multiple-template processor) assigns the user and leaves each device in its own template.
 */
public class AnyTemplateBulkAssignTest {

    @Test
    public void deviceKeepsItsTemplate() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String serial = "MAC" + System.nanoTime();
        // The device is seeded for customer 1 with template type 12; the last assertion expects
        // that same value back.
        TestServer.update("INSERT INTO \"DeviceForEnrollment\" (\"CUSTOMER_ID\", \"TEMPLATE_TYPE\", \"SERIAL_NUMBER\") VALUES (1, 12, ?)", serial);
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A single multipart part named CSV_FILE: a header row and one row for the seeded serial,
        // ended by the closing boundary.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"CSV_FILE\"; filename=\"users.csv\"\r\nContent-Type: text/csv\r\n\r\n"
                + "SerialNumber,UserName,EmailAddr\n" + serial + ",mac-user,mac@example.org\n\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String answer = console.send(console.request("/mdmAdminEnroll.do?actionToCall=bulkAssignUsers").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body();
        // The raw answer is the assertion's message, so a failure shows what the action replied.
        assertEquals(answer, 1, new JSONObject(answer).getInt("SuccessCount"));
        assertEquals(12, TestServer.value("SELECT \"TEMPLATE_TYPE\" FROM \"DeviceForEnrollment\" WHERE \"SERIAL_NUMBER\" = ?", serial));
    }
}
