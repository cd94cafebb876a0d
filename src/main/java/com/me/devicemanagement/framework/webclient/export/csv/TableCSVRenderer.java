/*
 * Exports a table view as CSV. It asks the table retriever to render the view as the page does,
 * then writes one line of column headers and one line per row, as UTF-8 text with tags stripped.
 */
package com.me.devicemanagement.framework.webclient.export.csv;

import au.com.bytecode.opencsv.CSVWriter;
import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a table view, fetched and rendered as on the page, as CSV: a header line of the shown
 * columns, then one line per row with markup removed.
 */
public class TableCSVRenderer {

    public void generateCSVInOutputStream(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
        ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
        JSONObject table = TableRetrieverAction.renderView(viewCtx, TableRetrieverAction.getController(viewCtx, null));
        JSONArray columns = table.getJSONArray("columns");
        JSONArray rows = table.getJSONArray("rows");
        // The writer wraps the caller's stream and is flushed but not closed, so closing out is
        // left to the caller.
        CSVWriter writer = new CSVWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        String[] line = new String[columns.length()];
        for (int c = 0; c < line.length; c++) {
            line[c] = text(columns.getJSONObject(c).opt("header"));
        }
        writer.writeNext(line);
        for (int r = 0; r < rows.length(); r++) {
            JSONArray row = rows.getJSONArray(r);
            // Each row gets an array of its own length, so a row shorter or longer than the header
            // is written as it is.
            line = new String[row.length()];
            for (int c = 0; c < line.length; c++) {
                line[c] = text(row.opt(c));
            }
            writer.writeNext(line);
        }
        writer.flush();
    }

    static String text(Object value) {
        // Null and JSON null become empty. For example, "<b>5&nbsp;GB</b>" becomes "5 GB".
        return value == null || value == JSONObject.NULL ? "" : value.toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }
}
