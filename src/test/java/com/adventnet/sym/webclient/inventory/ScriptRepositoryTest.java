package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The script repository through the console (struts-config's /inventoryScript with its form): a
 * script is uploaded, listed for the custom script configuration, shared, edited and deleted with
 * what belongs to it.
 */
public class ScriptRepositoryTest {

    private static ConsoleClient console;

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
        console.send(console.request("/inventoryScript.do").header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    @Test
    public void scriptIsUploadedListedSharedEditedAndDeleted() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        String name = "s" + System.nanoTime() + ".bat";
        upload(name, "@echo off\r\necho hello\r\n", "actionToCall", "addInventory", "OS_PLATFORM", "1", "DESCRIPTION", "greets",
                "SCRIPT_ARGS", "-x", "ALL_CUSTOMERS", "false", "SHARE_SCRIPT", "false");
        Long id = (Long) TestServer.value("SELECT \"SCRIPT_ID\" FROM \"ScriptRepo\" WHERE \"SCRIPT_NAME\" = ?", name);
        assertTrue(console.get("/inventoryScript.do?actionToCall=updateScriptList&formbean=CUSTOM_SCRIPT").body().contains(name));
        assertTrue(console.get("/inventoryScript.do?actionToCall=downloadScriptFromRepo&SCRIPT_ID=" + id).body().contains("echo hello"));

        console.get("/inventoryScript.do?actionToCall=shareScript&scriptID=" + id);
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"SharedScripts\" WHERE \"SCRIPT_ID\" = ?", id));
        assertEquals("true", console.post("/inventoryScript.do", "actionToCall=saveModifiedFile&SCRIPT_ID=" + id + "&SCRIPT_TEXT=echo%20again").body().trim());
        assertTrue(console.get("/inventoryScript.do?actionToCall=downloadScriptFromRepo&SCRIPT_ID=" + id).body().contains("echo again"));

        console.get("/inventoryScript.do?actionToCall=deleteInventory&SCRIPT_ID=" + id);
        assertNull(TestServer.value("SELECT 1 FROM \"ScriptRepo\" WHERE \"SCRIPT_ID\" = ?", id));
        assertNull(TestServer.value("SELECT 1 FROM \"SharedScripts\" WHERE \"SCRIPT_ID\" = ?", id));
    }

    @Test
    public void anEditedScriptIsNotSavedOverAnotherScript() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        String first = "f" + System.nanoTime() + ".bat", second = "g" + System.nanoTime() + ".bat";
        for (String name : new String[] {first, second}) {
            upload(name, "echo " + name + "\r\n", "actionToCall", "addInventory", "OS_PLATFORM", "1", "DESCRIPTION", "d", "SCRIPT_ARGS", "",
                    "ALL_CUSTOMERS", "false", "SHARE_SCRIPT", "false");
        }
        String id = "SELECT \"SCRIPT_ID\" FROM \"ScriptRepo\" WHERE \"SCRIPT_NAME\" = ?";
        assertEquals("false", console.post("/inventoryScript.do", "actionToCall=saveModifiedFile&SCRIPT_ID=" + TestServer.value(id, second)
                + "&SCRIPT_NAME=" + first + "&SCRIPT_TEXT=echo%20over").body().trim());
        assertTrue(console.get("/inventoryScript.do?actionToCall=downloadScriptFromRepo&SCRIPT_ID=" + TestServer.value(id, first)).body().contains("echo " + first));
    }

    /** A template whose download answers with a redirect the connection does not follow is not added. */
    @Test
    public void templateDownloadAnsweredWithARedirectIsNotAdded() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/moved.bat");
            exchange.sendResponseHeaders(302, 5);
            exchange.getResponseBody().write("moved".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        site.start();
        try {
            String name = "r" + System.nanoTime() + ".bat";
            TestServer.update("INSERT INTO \"ScriptTemplate\" (\"SCRIPT_NAME\", \"SCRIPT_DOWNLOAD_URL\", \"SCRIPT_TYPE\", \"OS_PLATFORM\", \"EXIT_CODE\") VALUES (?, ?, 'bat', 1, 0)",
                    name, "http://127.0.0.1:" + site.getAddress().getPort() + "/" + name);
            Object id = TestServer.value("SELECT \"SCRIPT_TEMPLATE_ID\" FROM \"ScriptTemplate\" WHERE \"SCRIPT_NAME\" = ?", name);
            assertEquals(4, new JSONObject(console.get("/inventoryScript.do?actionToCall=addScriptToRepository&scriptTemplateID=" + id).body().trim()).getInt("status"));
            assertNull(TestServer.value("SELECT 1 FROM \"ScriptRepo\" WHERE \"SCRIPT_NAME\" = ?", name));
        } finally {
            site.stop(0);
        }
    }
}
