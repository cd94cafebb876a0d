/*
 * Drives the console over HTTP as a logged-in admin. It posts the rebrand form as multipart with a
 * generated PNG, creates a customer and a service plan, and associates them so that a bill is
 * made. It then downloads that bill as a PDF, checks it for an image and the address, and resets
 * the rebrand. Names carry a clock-derived tag so that rows of earlier runs are not picked up. An
 * SMTP row is added only when the table is empty, and is removed only in that case.
 */
package com.adventnet.sym.server.admin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest.BodyPublishers;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The logo of the console's rebranding (DCRebrand.do saveWebConsoleMSP with DC_LOGO) heads a
 * customer's invoice (servicePlanManagement.do downloadBill), beside the provider's address, until the reset deletes it.
 */
public class InvoiceRebrandLogoTest {

    @Test
    public void invoiceCarriesTheRebrandedLogoAndAddress() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // b is the boundary line as written in the body; the Content-Type header carries it
        // without its two leading dashes.
        String tag = "L" + System.nanoTime() % 100000, b = "--b" + tag;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The rebrand save needs the CSRF salt shown on the rebrand page.
        String salt = ConsoleClient.shown(admin.get("/DCRebrand.do?actionToCall=showRebrandPage").body(), "rebrandPageCsrfPreventionSalt");
        // Each name=value pair becomes a form-data part. Replacing '=' closes the quoted name and
        // starts the value after a blank line, so no value here may hold '=' or '&'.
        for (String f : ("actionToCall=saveWebConsoleMSP&rebrandPageCsrfPreventionSalt=" + salt + "&HOME_URL=https://p.example&COPYRIGHT_TEXT=&COMPANY_NAME=P&DOOR_NO=1&STREET=" + tag
                + "&LANDMARK=Park&CITY=Town&STATE=ST&COUNTRY=Land&POSTALCODE=123&EMAIL=p@example.com&LANDLINE=555").split("&")) {
            body.write((b + "\r\nContent-Disposition: form-data; name=\"" + f.replace("=", "\"\r\n\r\n") + "\r\n").getBytes());
        }
        body.write((b + "\r\nContent-Disposition: form-data; name=\"DC_LOGO\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes());
        // A black 60x20 PNG is written straight into the body as the logo file's content.
        ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", body);
        body.write(("\r\n" + b + "--\r\n").getBytes());
        // The save succeeds when the response body starts with "success".
        assertTrue(admin.send(admin.request("/DCRebrand.do").header("Content-Type", "multipart/form-data; boundary=" + b.substring(2))
                .POST(BodyPublishers.ofByteArray(body.toByteArray()))).body().startsWith("success"));

        // addCustomerOnly answers with the new customer's ID as its whole body.
        long customer = Long.parseLong(admin.post("/cmInfo.do", "actionToCall=addCustomerOnly&fromPage=addCustPopUp&timezone=UTC&emailID=c%40example.com&customerName=" + tag).body().trim());
        admin.post("/servicePlanManagement.do?actionToCall=addServicePlan", "isAdd=true&servicePlanName=" + tag + "&costPerDevice=4&currency=USD");
        Object plan = TestServer.value("SELECT \"PLAN_ID\" FROM \"ServicePlan\" WHERE \"NAME\" = ?", tag);
        // update returns the number of rows inserted: 1 when the table was empty, else 0. That
        // number decides the cleanup below.
        int mail = TestServer.update("INSERT INTO \"SmtpConfiguration\" (\"SERVERNAME\", \"PORT\") SELECT '127.0.0.1', 25 WHERE NOT EXISTS (SELECT 1 FROM \"SmtpConfiguration\")");
        try {
            SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Customer and plan are sent as ID=name, with '%3D' standing for '='. Billing starts
            // today in UTC, in MM/dd/yyyy format.
            admin.post("/servicePlanManagement.do", "actionToCall=associateServicePlan&customerName=" + customer + "%3D" + tag + "&servicePlan=" + plan + "%3D" + tag
                    + "&billingMailAddress=c%40example.com&billingCycle=1&dueDays=10&billingStartDate=" + ConsoleClient.urlEncode(day.format(new Date())));
        } finally {
            if (mail > 0) {
                TestServer.update("DELETE FROM \"SmtpConfiguration\"");
            }
        }
        // The bill is found through the customer's plan mapping, which the association above
        // created.
        Object bill = TestServer.value("SELECT \"CUSTOMER_BILLING_ID\" FROM \"CustomerBillingDetails\" b JOIN \"CustomerPlanMapping\" m"
                + " ON b.\"CUSTOMER_PLAN_ID\" = m.\"CUSTOMER_PLAN_ID\" WHERE m.\"CUSTOMER_ID\" = ?", customer);
        byte[] pdf = admin.bytes("/servicePlanManagement.do?actionToCall=downloadBill&billingIds=" + bill + "&customerId=" + customer);
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        // The raw PDF must contain an image object, and page 1 must show the address as "door,
        // street, landmark". The tag sits in STREET, so only this run's address matches.
        assertTrue(text, new String(pdf, "ISO-8859-1").contains("/Subtype/Image") && text.contains("1, " + tag + ", Park"));
        admin.post("/DCRebrand.do", "actionToCall=resetRebrand");
        // After the reset the console logo path is the default /images/logo.png again.
        assertEquals("/images/logo.png", CustomerInfoUtil.getInstance().getRebrandLogoPathForWebConsole());
    }
}
