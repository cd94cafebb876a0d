// Stand-in for the platform client framework's PDF export of views (com.adventnet.client.util.pdf).
package com.adventnet.client.util.pdf;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Writes a table view, fetched and transformed as on the page, as a PDF document. */
public class PDFUtil {

    private PDFUtil() {
    }

    /** Renders the named view for the request (export parameters included) into {@code out}. */
    public static void generatePDF(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
        ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
        JSONObject table = TableRetrieverAction.renderView(viewCtx, TableRetrieverAction.getController(viewCtx, null));
        JSONArray columns = table.getJSONArray("columns");
        JSONArray rows = table.getJSONArray("rows");
        Document document = new Document(PageSize.A4.rotate());
        PdfWriter.getInstance(document, out);
        document.open();
        Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
        Font plain = FontFactory.getFont(FontFactory.HELVETICA, 8);
        document.add(new Paragraph(viewName, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));
        if (columns.length() > 0) {
            PdfPTable pdfTable = new PdfPTable(columns.length());
            pdfTable.setWidthPercentage(100);
            pdfTable.setSpacingBefore(8);
            for (int c = 0; c < columns.length(); c++) {
                pdfTable.addCell(new PdfPCell(new Paragraph(text(columns.getJSONObject(c).opt("header")), bold)));
            }
            pdfTable.setHeaderRows(1);
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                for (int c = 0; c < row.length(); c++) {
                    pdfTable.addCell(new PdfPCell(new Paragraph(text(row.opt(c)), plain)));
                }
            }
            document.add(pdfTable);
        }
        document.close();
    }

    /** A cell's rendered value as plain text (markup removed). */
    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? "--" : value.toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }
}
