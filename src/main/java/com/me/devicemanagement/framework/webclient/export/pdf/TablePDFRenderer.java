/*
 * Exports a table view as a landscape A4 PDF. The view is rendered by the table retriever as for
 * the page, its name is written as a bold heading, and a table with one column per rendered column
 * gets its header rows and then each row's cells. generatePDF stores the columns in a field before
 * calling generateHeaders, which reads that field, so generateHeaders depends on generatePDF
 * having set it first.
 */
package com.me.devicemanagement.framework.webclient.export.pdf;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a table view, fetched and rendered as on the page, as a PDF table. Subclasses may
 * restyle the table once its header rows are made ({@link #generateHeaders}).
 */
public class TablePDFRenderer {

    /**
     * Columns of the last rendered view; empty until generatePDF assigns them.
     */
    private JSONArray columns = new JSONArray();

    public void generatePDF(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
        ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
        JSONObject table = TableRetrieverAction.renderView(viewCtx, TableRetrieverAction.getController(viewCtx, null));
        columns = table.getJSONArray("columns");
        JSONArray rows = table.getJSONArray("rows");
        Document document = new Document(PageSize.A4.rotate());
        // The writer is attached before open, so everything added afterwards goes to out.
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(viewName, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));
        // With no columns, no table is added and the PDF holds only the view name.
        if (columns.length() > 0) {
            PdfPTable dataTable = new PdfPTable(columns.length());
            generateHeaders(dataTable);
            Font plain = FontFactory.getFont(FontFactory.HELVETICA, 8);
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                // Cells fill the table in order and wrap after columns.length cells, so a row
                // stays aligned only when it has exactly that many cells.
                for (int c = 0; c < row.length(); c++) {
                    dataTable.addCell(new PdfPCell(new Paragraph(text(row.opt(c)), plain)));
                }
            }
            document.add(dataTable);
        }
        document.close();
    }

    /** Adds the title row and the column header row to the table and marks them as repeated headers. */
    public void generateHeaders(PdfPTable dataTable) throws Exception {
        PdfPCell title = new PdfPCell(new Paragraph(" "));
        // The blank title cell spans every column and forms a row of its own; Math.max keeps the
        // span at least 1.
        title.setColspan(Math.max(1, columns.length()));
        title.setBorder(Rectangle.NO_BORDER);
        dataTable.addCell(title);
        Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
        for (int c = 0; c < columns.length(); c++) {
            dataTable.addCell(new PdfPCell(new Paragraph(text(columns.getJSONObject(c).opt("header")), bold)));
        }
        // The two header rows, the blank title and the column names, are repeated on each page.
        dataTable.setHeaderRows(2);
    }

    private static String text(Object value) {
        // Unlike the CSV export, null cells show "--" and the text is not trimmed.
        return value == null || value == JSONObject.NULL ? "--" : value.toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }
}
