package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The script repository through the console (struts-config's /inventoryScript with its form): a
 * script is uploaded, listed for the custom script configuration, shared, edited and deleted with
 * what belongs to it.
 */
public class ScriptRepositoryTest {

    private static HttpClient client;
    private static String web;

    private static String send(String path, String body) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(web + path));
        if (body != null) {
            r.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return client.send(r.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the fields and the script file as the repository's upload form does. */
    private static void upload(String fileName, String content, String... fields) throws Exception {
        String b = "----script" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                    .append(fields[i + 1]).append("\r\n");
        }
        body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"SCRIPT_FILE\"; filename=\"").append(fileName)
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
        client.send(HttpRequest.newBuilder(URI.create(web + "/inventoryScript.do")).header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void scriptIsUploadedListedSharedEditedAndDeleted() throws Exception {
        web = TestServer.startWeb();
        client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        send("/j_security_check", "j_username=admin&j_password=admin");
        String name = "s" + System.nanoTime() + ".bat";
        upload(name, "@echo off\r\necho hello\r\n", "actionToCall", "addInventory", "OS_PLATFORM", "1", "DESCRIPTION", "greets",
                "SCRIPT_ARGS", "-x", "ALL_CUSTOMERS", "false", "SHARE_SCRIPT", "false");
        Long id = (Long) TestServer.value("SELECT \"SCRIPT_ID\" FROM \"ScriptRepo\" WHERE \"SCRIPT_NAME\" = ?", name);
        assertTrue(send("/inventoryScript.do?actionToCall=updateScriptList&formbean=CUSTOM_SCRIPT", null).contains(name));
        assertTrue(send("/inventoryScript.do?actionToCall=downloadScriptFromRepo&SCRIPT_ID=" + id, null).contains("echo hello"));

        send("/inventoryScript.do?actionToCall=shareScript&scriptID=" + id, null);
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"SharedScripts\" WHERE \"SCRIPT_ID\" = ?", id));
        assertEquals("true", send("/inventoryScript.do", "actionToCall=saveModifiedFile&SCRIPT_ID=" + id + "&SCRIPT_TEXT=echo%20again").trim());
        assertTrue(send("/inventoryScript.do?actionToCall=downloadScriptFromRepo&SCRIPT_ID=" + id, null).contains("echo again"));

        send("/inventoryScript.do?actionToCall=deleteInventory&SCRIPT_ID=" + id, null);
        assertNull(TestServer.value("SELECT 1 FROM \"ScriptRepo\" WHERE \"SCRIPT_ID\" = ?", id));
        assertNull(TestServer.value("SELECT 1 FROM \"SharedScripts\" WHERE \"SCRIPT_ID\" = ?", id));
    }
}
