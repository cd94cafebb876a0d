/*
 * Covers custom columns. addColumn creates one through /customColumn.do, then resolves the
 * physical column name the server assigned by joining ColumnDetails to TableDetails on the display
 * name. The tests write values either through the form endpoint or through multipart REST requests
 * built by hand, and read them back from the custom-field tables by that physical name. Fixed ids
 * in the 990000 range are inserted with ON CONFLICT DO NOTHING, so reruns reuse the rows instead
 * of failing.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

public class CustomColumnActionTest {

    private static String addColumn(ConsoleClient admin, String table, String name) throws Exception {
        // Every column is CHAR of size 40 with an empty default; only the table and the display
        // name vary.
        String details = "{\"tableName\":\"" + table + "\",\"columnName\":\"" + name + "\",\"dataType\":\"CHAR\",\"size\":\"40\",\"defaultValue\":\"\"}";
        String answer = admin.post("/customColumn.do", "actionToCall=addCustomColumn&columnDetails=" + URLEncoder.encode(details, StandardCharsets.UTF_8)).body();
        // The raw answer is the failure message, so a refused add shows the server's JSON.
        assertEquals(answer, "SUCCESS", new JSONObject(answer).getString("STATUS"));
        // The display name maps to a generated physical name, which all later SQL and the form
        // value request must use. The cast expects the query to return a String.
        return (String) TestServer.value("SELECT c.\"COLUMN_NAME\" FROM \"ColumnDetails\" c JOIN \"TableDetails\" t ON t.\"TABLE_ID\" = c.\"TABLE_ID\""
                + " WHERE t.\"TABLE_NAME\" = ? AND c.\"DISPLAY_NAME\" = ?", table, name);
    }

    /**
     * A computer custom column is added, listed by CustomColumnView and given a value; a software
     * custom column takes the values of an imported CSV through the REST API, by its display name.
     */
    @Test
    public void customColumnsAreAddedListedAndFilled() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String tag = "Tag" + System.nanoTime() % 100000;
        String column = addColumn(admin, "ManagedComputerCustomFields", tag);
        // Only the presence of the tag text anywhere in the view output is checked.
        assertTrue(admin.get("/customColumnTableRetriever.do?viewName=CustomColumnView").body().contains(tag));
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (990001, 'CC-PC', 1, 1) ON CONFLICT DO NOTHING");
        // The form endpoint takes the physical column name returned by addColumn, not the display
        // tag.
        admin.post("/customColumn.do", "actionToCall=modifyCustomColumnValue&tableName=ManagedComputerCustomFields&selectedResources=990001"
                + "&columnName=" + column + "&customColumnValue=A-1");
        assertEquals("A-1", TestServer.value("SELECT \"" + column + "\" FROM \"ManagedComputerCustomFields\" WHERE \"RESOURCE_ID\" = 990001"));

        String owner = "Owner" + System.nanoTime() % 100000;
        String swColumn = addColumn(admin, "InvSWCustomFields", owner);
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"DISPLAY_NAME\", \"SOFTWARE_VERSION\", \"CUSTOMER_ID\")"
                + " VALUES (990002, 'CC App', 'CC App', '1.0', 1) ON CONFLICT DO NOTHING");
        String boundary = "cc" + System.nanoTime();
        // The CSV header names the custom column by its display name. The row matches the inserted
        // InvSW entry by name and version.
        String csv = "Software Name,Version," + owner + "\nCC App,1.0,IT\n";
        // The multipart body is built by hand. Each part starts with -- and the boundary, the
        // closing boundary ends with --, and lines end in CRLF.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"softwareCSVFile\"; filename=\"sw.csv\"\r\nContent-Type: text/csv\r\n\r\n"
                + csv + "\r\n--" + boundary + "--\r\n";
        // X-Customer selects customer 1, the customer the inserted software and computers belong
        // to.
        HttpResponse<String> imported = admin.send(admin.request("/api/customFields/software/values/import")
                .header("X-Customer", "1").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)));
        // The body is the assertion message so a failing import shows the server's answer.
        assertEquals(imported.body(), 200, imported.statusCode());
        assertEquals("IT", TestServer.value("SELECT \"" + swColumn + "\" FROM \"InvSWCustomFields\" WHERE \"SOFTWARE_ID\" = 990002"));
    }

    /** A file uploaded through the REST API for two computers becomes the column value of both. */
    @Test
    public void customColumnFileIsUploadedForSeveralComputers() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String doc = "Doc" + System.nanoTime() % 100000;
        String column = addColumn(admin, "ManagedComputerCustomFields", doc);
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (990011, 'CC-PC1', 1, 1), (990012, 'CC-PC2', 1, 1) ON CONFLICT DO NOTHING");
        String boundary = "cf" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        // Plain form fields become parts of their own. columnName here is the display name, unlike
        // the form request in the test above.
        for (String[] field : new String[][] {{"tableName", "ManagedComputerCustomFields"}, {"columnName", doc}, {"selectedResources", "990011,990012"}}) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n").append(field[1]).append("\r\n");
        }
        // The file part comes last, and the value checked below is its file name, not its content.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"uploadedFile\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nnotes\r\n--").append(boundary).append("--\r\n");
        HttpResponse<String> uploaded = admin.send(admin.request("/api/customFields/values/file")
                .header("X-Customer", "1").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .PUT(HttpRequest.BodyPublishers.ofString(body.toString())));
        assertEquals(uploaded.body(), 200, uploaded.statusCode());
        // The count is compared with 2L, so COUNT(*) must come back as a Long. Both computers must
        // hold notes.txt for the match.
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"ManagedComputerCustomFields\" WHERE \"RESOURCE_ID\" IN (990011, 990012) AND \"" + column + "\" = 'notes.txt'"));
    }
}
