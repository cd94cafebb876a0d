/*
 * Writes report sections into an iText Document that the caller has already opened and will close.
 * Each section method adds an optional one-cell title table in the header colour, then its own
 * table, then a blank paragraph as spacing. Rows alternate between white and light blue through
 * PDFUtil.getNextColor. setThemeColorValue changes the header colour for the title and header
 * cells written after it is called.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.sym.start.util.DateTime;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes report sections into an open PDF document: label/value sections laid out in columns,
 * tables, and images, in the colours of PDFUtil (or the user's theme).
 */
public class DCPdfDocument
{
    private final Document document;
    private Color headerColor = PDFUtil.ROW_HEADER_BLUE;
    private Color borderColor = PDFUtil.BLUE_BORDER;

    public DCPdfDocument(Document document)
    {
        this.document = document;
    }

    /** Uses the colours of the user's theme (the "themeColor" request parameter, #rrggbb) when given. */
    public void setThemeColorValue(HttpServletRequest request, Long userId)
    {
        String theme = request == null ? null : request.getParameter("themeColor");
        // Only six hex digits, with or without '#', are accepted. For example "#336699" parses to
        // 0x336699; any other value keeps the default header colour.
        if (theme != null && theme.matches("#?[0-9A-Fa-f]{6}")) {
            headerColor = new Color(Integer.parseInt(theme.replace("#", ""), 16));
        }
    }

    private PdfPCell cell(String text, com.lowagie.text.Font font, Color background)
    {
        // A null text is shown as "--", the same placeholder used for missing values in horizontal
        // sections.
        PdfPCell cell = new PdfPCell(new Phrase(new Chunk(text == null ? "--" : text, font)));
        cell.setBorderColor(borderColor);
        cell.setBackgroundColor(background);
        cell.setPadding(4f);
        return cell;
    }

    private PdfPTable titleTable(String title) throws Exception
    {
        PdfPTable t = new PdfPTable(1);
        t.setWidthPercentage(100f);
        PdfPCell c = cell(title, PDFUtil.white_text_small, headerColor);
        t.addCell(c);
        return t;
    }

    /** A section of label/value pairs, verticalColumnCount pairs to a line. */
    public void addVerticalPdfSection(DCPdfVerticalSection section) throws Exception
    {
        if (section.title != null && !section.title.isEmpty()) {
            document.add(titleTable(section.title));
        }
        // Each pair takes a label cell and a value cell, so verticalColumnCount 3 gives 6 columns;
        // a count of 0 or less still gives one pair per line.
        int columns = 2 * Math.max(1, section.verticalColumnCount);
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(section.sectionWidth);
        // Widths that do not have exactly one entry per column are ignored, and iText's equal
        // widths are kept.
        if (section.columnWidths != null && section.columnWidths.length == columns) {
            table.setWidths(section.columnWidths);
        }
        int cells = 0;
        Color background = PDFUtil.WHITE;
        if (section.sectionDetails != null) {
            for (Map.Entry<String, String> e : section.sectionDetails.entrySet()) {
                table.addCell(cell(e.getKey(), PDFUtil.black_text_bold, background));
                table.addCell(cell(e.getValue(), PDFUtil.black_text_small, background));
                cells += 2;
                // The background changes only after a full line. With 4 columns, the first two
                // pairs are white and the next two light blue.
                if (cells % columns == 0) {
                    background = PDFUtil.getNextColor(background);
                }
            }
        }
        // Blank cells fill the last line, because iText does not draw an incomplete row of a
        // PdfPTable. For example, 3 pairs in 4 columns make 6 cells, and two blanks bring it to 8.
        while (cells % columns != 0) {
            table.addCell(cell("", PDFUtil.black_text_small, background));
            cells++;
        }
        document.add(table);
        document.add(new Paragraph(" "));
    }

    public void addMultipleVerticalPdfSection(DCPdfVerticalSection[] sections) throws Exception
    {
        for (DCPdfVerticalSection section : sections) {
            addVerticalPdfSection(section);
        }
    }

    /** A table: the headers of columnDetails, then one line per value map; date columns shown as dates. */
    public void addHorizontalPdfSection(DCPdfHorizontalSection section) throws Exception
    {
        if (section.title != null && !section.title.isEmpty()) {
            document.add(titleTable(section.title));
        }
        // Without column details only the title is written, and the rows are ignored.
        if (section.columnDetails == null || section.columnDetails.isEmpty()) {
            return;
        }
        PdfPTable table = new PdfPTable(section.columnDetails.size());
        table.setWidthPercentage(100f);
        for (Object header : section.columnDetails.keySet()) {
            table.addCell(cell(String.valueOf(header), PDFUtil.white_text_small, headerColor));
        }
        Color background = PDFUtil.WHITE;
        for (Object o : section.valuesList) {
            Map values = (Map) o;
            for (Iterator it = section.columnDetails.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Each columnDetails entry maps a header to the key under which every row map
                // holds that column's value.
                Object v = values.get(e.getValue());
                String text = v == null ? "--" : String.valueOf(v);
                // Only Long values are formatted as dates, and dateColumns is matched against the
                // header, not the row key.
                if (v instanceof Long && section.dateColumns.contains(e.getKey())) {
                    text = DateTime.longdateToString((Long) v, "MMM dd, yyyy");
                }
                table.addCell(cell(text, PDFUtil.black_text_small, background));
            }
            background = PDFUtil.getNextColor(background);
        }
        document.add(table);
        document.add(new Paragraph(" "));
    }

    public void addImage(DCPdfImageSection section) throws Exception
    {
        // A section without image bytes adds nothing.
        if (section.imageByteArrayStream == null) {
            return;
        }
        Image image = Image.getInstance(section.imageByteArrayStream.toByteArray());
        image.scalePercent(section.imageScalePercentage);
        image.setAlignment(section.horizontalAlignment);
        document.add(image);
    }
}
