package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {

    /**
     * Logs under InvPDFUtil.className; both export methods write their failures here at SEVERE
     * instead of throwing.
     */
    static Logger out = Logger.getLogger(InvPDFUtil.className);

    public static final Color BLUE_BACKGROUND = new Color(119, 136, 146);
    public static final Color DARK_BLUE = new Color(35, 76, 137);
    public static final Color BLUE_BORDER = new Color(255, 255, 255);

    /**
     * These defaults come from FontFactory by family name and are reassigned by setFonts, so they
     * are not final; code that caches one of them before setFonts runs keeps the old face.
     */
    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);
    public static Font dark_blue_text_big = FontFactory.getFont("Lato", 10, Font.BOLD, DARK_BLUE);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
    public static Font black_text_medium = FontFactory.getFont("Lato", 9, Font.NORMAL, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);

    /**
     * Writes the drivers section for one resource: a one-cell caption carrying the driver count,
     * then a nine-column table with one row per driver. Any failure, including a null list, is
     * logged and ends the method; whatever was already added to the document stays there, so the
     * caption can appear without its table.
     */
    public static void setSystemDriversData(Document document, Long resourceID) {
        try {
            List sysDriverList = InvReportsUtil.getInstance().getSystemDriversDetails(resourceID);
            PdfPTable pTable = new PdfPTable(1);
            // The caption's count comes from the list size, so an empty list gives a caption with
            // zero and a header-only table.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Drivers0", new Object[]{sysDriverList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(0);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);

            pTable = new PdfPTable(9);

            // Relative widths, one per column; there must be exactly nine to match PdfPTable(9),
            // otherwise setWidths throws and the section is dropped. They sum to 135, so the
            // device name column gets 15/135, about 11% of the full page width.
            float[] widths = {15.0f, 15.0f, 20.0f, 20.0f, 15.0f, 15.0f, 10.0f, 15.0f, 10.0f};
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DEVICE_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            // Calling setWidths again with the same array changes nothing; the widths set before
            // the first header cell already apply.
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DEVICE_TYPE", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DRIVER_VERSION", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DIGITAL_SIGNER", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DRIVER_DATE", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.Installed_At", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DRIVER_PROVIDER", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            // The row counter starts at 0 and is raised before the test, so the first row is white
            // and the second, fourth and so on get oddrowcolor.
            int i = 0;
            Iterator iterator = sysDriverList.iterator();
            while (iterator.hasNext()) {
                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                // Each element is cast to Hashtable; an element of any other type throws
                // ClassCastException, which the generic catch logs, leaving the table unadded.
                Hashtable swDetailHash = (Hashtable) iterator.next();

                // Cells are added in the same order as the headers. A PdfPTable fills row by row
                // from its column count, so leaving out or reordering one of these nine cells
                // shifts every later value under the wrong header.
                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("deviceName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("deviceType"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("manufacturer"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("driverVersion"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("digitalSigner"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("driverDate"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("installedDate"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("driverProvider"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                // A missing key gives a null string in the Paragraph; these values are not
                // defaulted to empty text.
                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("remarks"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

            }

            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            // The table is added to the document only after all rows are built, so an exception in
            // the middle of a row adds no driver table at all.
            document.add(pTable);

            
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems drivers info", ex);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems drivers info", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems drivers info", ex);
        }
    }

    /**
     * Writes the metering summary for one rule definition: a coloured title bar, then a six-column
     * table with a header row and a single data row. Failures are logged, not thrown.
     */
    public static void setSoftwareMeteringDetails(Long appDefID, Document document) {
        try {
            Hashtable appDetails = InvSWMeteringUtil.getInstance().getRulesDetails(appDefID, "reports");
            PdfPTable pTable = new PdfPTable(1);
            // The rule name is appended straight after the localized label; a missing
            // DEFINITION_NAME prints as the text null.
            String tabName = I18N.getMsg("dc.wc.inv.common.Details_of_Rule_", new Object[]{}) + appDetails.get("DEFINITION_NAME");
            PdfPCell cell = new PdfPCell(new Paragraph(tabName, tab_title));
            cell.setBackgroundColor(BLUE_BACKGROUND);
            cell.setColspan(1);
            cell.setBorder(0);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingBefore(10f);
            pTable.setSpacingAfter(5f);
            document.add(pTable);

            pTable = new PdfPTable(6);

            // Six widths for six columns, summing to 100, so each value is a direct percentage of
            // the table width.
            float[] widths = {20.0f, 17.0f, 18.0f, 15.0f, 15.0f, 15.0f};
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.RULE_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FILE_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.ORIGINAL_FILE_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.USAGE_COUNT", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.swm.USAGE_TIME_HRS", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            Color colour = PDFUtil.WHITE;

            cell = new PdfPCell(new Paragraph((String) appDetails.get("DEFINITION_NAME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph((String) appDetails.get("FILE_NAME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph((String) appDetails.get("ORIGINAL_FILE_NAME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph((String) appDetails.get("PRODUCT_NAME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // The run count and run time are rendered with toString rather than cast to String
            // because they may not be strings; if either key is absent this throws
            // NullPointerException, the catch logs it, and only the title bar has been added.
            cell = new PdfPCell(new Paragraph(appDetails.get("TOTAL_RUN_COUNT").toString(), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(appDetails.get("TOTAL_RUN_TIME").toString(), PDFUtil.black_text_small));
            cell.setBackgroundColor(colour);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            document.add(pTable);

            
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception while generating software metering report for Inventory Reports > Application metering rules summary > Software Details for Software Metering report", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception while generating software metering report for Inventory Reports > Application metering rules summary > Software Details for Software Metering report", ex);
        }
    }

    /**
     * Replaces every font in this class and the shared small, medium and bold black and small
     * white fonts in PDFUtil with ones built on the locale's base font, so non-Latin text renders;
     * call it before building any table, since cells take the font that is current when they are
     * made.
     */
    public static void setFonts() {

        BaseFont bf = PDFUtil.getBaseFontForLocale();

        tab_title = new Font(bf, 10, Font.NORMAL, Color.WHITE);
        dark_blue_text_big = new Font(bf, 10, Font.BOLD, DARK_BLUE);
        dark_blue_text_small = new Font(bf, 8, Font.BOLD, DARK_BLUE);
        black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        black_text_medium = new Font(bf, 9, Font.NORMAL, Color.BLACK);
        white_text_small = new Font(bf, 8, Font.NORMAL, Color.WHITE);

        // PDFUtil's fonts are changed here too because the data rows in this class use
        // PDFUtil.black_text_small; skipping these lines would leave row text in the old font
        // while headers switch.
        PDFUtil.black_text_small = new Font(bf, 8, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_medium = new Font(bf, 9, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        PDFUtil.white_text_small = new Font(bf, 8, Font.NORMAL, Color.WHITE);
    }

    /**
     * Builds label-to-value pairs for a software summary. LinkedHashMap keeps insertion order so
     * the labels print in the order given here. Two keys that localize to the same text would
     * collapse into one entry, the later value winning while keeping the earlier position.
     */
    public static LinkedHashMap setSoftwareDetails(Hashtable swDetails) throws Exception {
        LinkedHashMap hashMap = new LinkedHashMap();
        // Values come from the Hashtable unchanged, so an absent field maps to null.
        hashMap.put(I18N.getMsg("dc.common.LICENSE_OWNER",new Object[]{}), swDetails.get("LICENSE_OWNER"));
        hashMap.put(I18N.getMsg("dc.common.PURCHASED_COPIES",new Object[]{}), swDetails.get("PURCHASED_COPIES"));
        hashMap.put(I18N.getMsg("dc.inv.common.No_ofInstallation",new Object[]{}), swDetails.get("INSTALLATIONS"));
        hashMap.put(I18N.getMsg("dc.inv.common.COMPLIANCE_STATUS",new Object[]{}), swDetails.get("COMPLIANCE_STATUS"));
        hashMap.put(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP",new Object[]{}), swDetails.get("MAPPED_COMPUTER"));
        return hashMap;
    }
    /**
     * Same ordered label-to-value shape as setSoftwareDetails, holding the identifying fields of
     * the software.
     */
    public static LinkedHashMap setLicenseDetails(Hashtable swDetails) throws Exception {
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put(I18N.getMsg("dc.common.SOFTWARE_NAME",new Object[]{}), swDetails.get("SOFTWARE_NAME"));
        hashMap.put(I18N.getMsg("dc.common.VERSION",new Object[]{}), swDetails.get("SOFTWARE_VERSION"));
        hashMap.put(I18N.getMsg("dc.common.MANUFACTURER",new Object[]{}), swDetails.get("MANUFACTURER"));
        hashMap.put(I18N.getMsg("dc.inv.common.ACCESS_TYPE",new Object[]{}), swDetails.get("ACCESS_TYPE"));
        hashMap.put(I18N.getMsg("dc.common.SOFTWARE_TYPE",new Object[]{}), swDetails.get("SOFTWARE_TYPE"));
        hashMap.put(I18N.getMsg("dc.inv.views.EDITION_TYPE",new Object[]{}), swDetails.get("EDITION_TYPE"));
        return hashMap;
    }
    /**
     * Every entry maps a label to itself, so this map supplies ordered column headings for the
     * purchased licence listing and carries no data values.
     */
    public static LinkedHashMap setPurchasedLicense() throws Exception {
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put(I18N.getMsg("dc.common.LICENSE_NAME",new Object[]{}), I18N.getMsg("dc.common.LICENSE_NAME",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.LICENSED_TO",new Object[]{}), I18N.getMsg("dc.common.LICENSED_TO",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.inv.views.common.Purchased",new Object[]{}), I18N.getMsg("dc.inv.views.common.Purchased",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.PURCHASE_DATE",new Object[]{}), I18N.getMsg("dc.common.PURCHASE_DATE",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.EXPIRY_DATE",new Object[]{}), I18N.getMsg("dc.common.EXPIRY_DATE",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP",new Object[]{}), I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.LICENSE_KEY",new Object[]{}), I18N.getMsg("dc.common.LICENSE_KEY",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.LICENSE_FILE",new Object[]{}), I18N.getMsg("dc.common.LICENSE_FILE",new Object[]{}));
        hashMap.put(I18N.getMsg("dc.common.INVOICE_FILE",new Object[]{}), I18N.getMsg("dc.common.INVOICE_FILE",new Object[]{}));
       return hashMap;
    }
}
