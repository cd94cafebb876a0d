/*
 * Checks whether a request's user may run query reports, and renders a query's result as a
 * landscape A4 PDF table. getReportAsPDF sets the download headers and hands the servlet output
 * stream to writeReportAsPDF. writeReportAsPDF runs the query on a connection from RelationalAPI
 * and writes a header row of column labels, then one row per result row.
 */
package com.adventnet.sym.webclient.reports.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Query reports: who may run them (report writers and administrators), and a read-only SELECT
 * query's result as a PDF table.
 */
public class QueryReportUtil
{
    public static boolean isUserAllowed(HttpServletRequest request)
    {
        // True when the user holds any one of the three roles; holding none of them gives false.
        return request.isUserInRole("Report_Write") || request.isUserInRole("Settings_Admin") || request.isUserInRole("Common_Write");
    }

    /** Runs the query (SELECT only, in a read-only transaction) and sends the rows as a PDF. */
    public void getReportAsPDF(String query, HttpServletResponse response, HttpServletRequest request) throws Exception
    {
        // Trimming and lowercasing first means "  SELECT ..." passes and "update ..." is rejected;
        // because the check comes before the headers are set, a rejected query leaves the response
        // untouched.
        if (!query.trim().toLowerCase().startsWith("select")) {
            throw new IllegalArgumentException("Only SELECT queries are allowed");
        }
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "attachment; filename=\"QueryReport.pdf\"");
        writeReportAsPDF(query, response.getOutputStream());
    }

    /** Runs the query (SELECT only, in a read-only transaction) and writes the rows as a PDF to out. */
    public void writeReportAsPDF(String query, OutputStream out) throws Exception
    {
        // The scheduled report task calls this method directly, not through getReportAsPDF, so the
        // check is repeated here.
        if (!query.trim().toLowerCase().startsWith("select")) {
            throw new IllegalArgumentException("Only SELECT queries are allowed");
        }
        Document document = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
        // The writer must be bound to the document before open so that content added later is
        // written to out.
        PdfWriter.getInstance(document, out);
        document.open();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // The connection is marked read-only before the statement runs; try-with-resources
            // closes the statement, result set and connection even when the query fails.
            conn.setReadOnly(true);
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
                ResultSetMetaData md = rs.getMetaData();
                // The table has one column per result column and cells fill rows left to right, so
                // the labels added next form the first row; for example, 3 columns and 2 result
                // rows give 9 cells in 3 table rows.
                PdfPTable table = new PdfPTable(md.getColumnCount());
                table.setWidthPercentage(100f);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(new Chunk(md.getColumnLabel(i), PDFUtil.white_text_small)));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    table.addCell(cell);
                }
                // The first data row is white; after each row, PDFUtil.getNextColor derives the
                // next row's color from the current one.
                Color background = PDFUtil.WHITE;
                while (rs.next()) {
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        // A SQL NULL is printed as "--"; any other value is printed through
                        // String.valueOf.
                        PdfPCell cell = new PdfPCell(new Phrase(new Chunk(v == null ? "--" : String.valueOf(v), PDFUtil.black_text_small)));
                        cell.setBackgroundColor(background);
                        table.addCell(cell);
                    }
                    background = PDFUtil.getNextColor(background);
                }
                document.add(table);
            }
        }
        // Closing finishes the PDF and writes it to out; if the query or the table fails, the
        // exception leaves before this line.
        document.close();
    }
}
