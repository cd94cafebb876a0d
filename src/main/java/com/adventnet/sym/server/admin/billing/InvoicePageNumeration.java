package com.adventnet.sym.server.admin.billing;

import com.adventnet.i18n.I18N;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvoicePageNumeration extends PdfPageEventHelper {

    private static Logger logger = Logger.getLogger(InvoicePageNumeration.class.getName());
    /**
     * Font shared by the footer text and the page count written into the template.
     */
    public Font              copyright_text                 = FontFactory.getFont("Lato",10,Font.NORMAL,new Color(10790052));
    private String copyrightText;

    // Placeholder for the total page count, filled in when the document closes
    private PdfTemplate      total;

    InvoicePageNumeration() {
        try {
            this.copyrightText = SyMUtil.getSyMParameter("COPYRIGHT_TEXT");
            if(this.copyrightText == null || this.copyrightText.isEmpty()) {
                this.copyrightText = I18N.getMsg("dc.msp.billing.powered_by_me");
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "InvoicePageNumeration - I18N Exception on initializing...", e);
        }

    }

    @Override
    public void onOpenDocument(final PdfWriter writer, final Document document) {
        this.total = writer.getDirectContent().createTemplate(30.0f, 12.0f);
    }

    @Override
    public void onEndPage(final PdfWriter writer, final Document document) {
        // Three columns in the ratio 24:24:2, so on a 500-point text area the two text cells get
        // 240 points each and the page-count cell gets 20.
        final PdfPTable table = new PdfPTable(3);
        try {
            table.setWidths(new int[] { 24, 24, 2 });
            table.getDefaultCell().setFixedHeight(10.0f);
            table.getDefaultCell().setBorder(1);
            PdfPCell cell=new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setBorderWidthTop(1);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setPhrase(new Phrase(copyrightText,copyright_text));
            table.addCell(cell);
            cell=new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setBorderWidthTop(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setPhrase(new Phrase(I18N.getMsg("dc.msp.billing.invoice_page_of",writer.getPageNumber()),copyright_text));
            table.addCell(cell);
            // One template is shared by all pages; its content stays empty until onCloseDocument
            // writes into it, and every footer then shows that same text.
            cell=new PdfPCell(Image.getInstance(this.total));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setBorderWidthTop(1);
            table.addCell(cell);
            table.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
            // The row is drawn from the left margin at 12 points below the bottom margin, with its
            // width set just above to the space between the margins.
            table.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin() - 12.0f, writer.getDirectContent());
        }
        catch (final DocumentException de) {
            logger.log(Level.WARNING, "InvoicePageNumeration - DocumentException : ", de);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "InvoicePageNumeration - Exception : ", ex);
        }
    }

    @Override
    public void onCloseDocument(final PdfWriter writer, final Document document) {
        // At close the page number is one past the last page, hence the minus one: after 3 pages
        // it reports 4, and 3 is written.
        ColumnText.showTextAligned(this.total, 0, new Phrase(String.valueOf(writer.getPageNumber() - 1), copyright_text), 2.0f, 0.0f, 0.0f);
    }
}
