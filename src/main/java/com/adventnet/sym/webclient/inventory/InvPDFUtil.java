package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {

    private static InvPDFUtil invPDFUtil = null;
    static String className = InvPDFUtil.class.getName();
    static Logger out = Logger.getLogger(className);

    // Theme colors
    public static final Color BLUE_BACKGROUND = new java.awt.Color(7833746);
    public static final Color DARK_BLUE = new java.awt.Color(2313353);
    public static final Color BLUE_BORDER = new java.awt.Color(0xFFFFFF);

    // Fonts
    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);
    public static Font dark_blue_text_big = FontFactory.getFont("Lato", 10, Font.BOLD, DARK_BLUE);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
    public static Font black_text_medium = FontFactory.getFont("Lato", 9, Font.NORMAL, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);

    /**
     * Fonts are already set in the static field initializers; the constructor additionally calls
     * setFonts each time an instance is built.
     */
    public InvPDFUtil() {
        setFonts();
    }

    /**
     * Lazy initialization without synchronization. Two threads entering at once may each build an
     * instance, and each one reruns setFonts.
     */
    public static InvPDFUtil getInstance() {
        if (invPDFUtil == null) {
            invPDFUtil = new InvPDFUtil();
        }
        return invPDFUtil;
    }

    public static String getSelectedTabName(String selectedTab) {
        // The empty string is returned both for unmatched tab keys and when the message lookup
        // throws, so callers always get a non-null heading text.
        String tabName = "";
        try {
            // Keys are matched case-sensitively and exactly: "Software" and "Microsoft Store Apps"
            // must keep their capitals and spaces, while the rest are lowercase.
            if ("summary".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.wc.inv.common.Summary_Details", new Object[0]);
            } else if ("system".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.common.SYSTEM_DETAILS", new Object[0]);
            } else if ("hardware".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.wc.inv.common.Hardware_Details", new Object[0]);
            } else if ("Software".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.common.SOFTWARE_INSTALLED", new Object[0]);
            } else if ("history".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.common.HISTORY_DETAILS", new Object[0]);
            } else if ("Microsoft Store Apps".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.inv.common.Metro_Apps", new Object[0]);
            } else if ("missingpatches".equals(selectedTab)) {
                tabName = I18N.getMsg("dc.common.MISSING_PATCHES", new Object[0]);
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception occured :", ex);
        }
        return tabName;
    }

    public static void setScanTime(Long resourceID, Document document) {
        try {
            InvReportsUtil reportsUtil = InvReportsUtil.getInstance();
            Hashtable invScanInfoHash = reportsUtil.getScanStatusInfo(resourceID);
            // Throws if the scan info has no LAST_SUCCESSFUL_SCAN value or it isn't a Long; the
            // catch-all below then logs it, and the whole scan-time table is skipped.
            String scanInfoStr = I18N.getMsg("dc.wc.inv.common.Last_Scan", new Object[0]) + Utils.getEventTime((Long) invScanInfoHash.get("LAST_SUCCESSFUL_SCAN"));
            String userName = InvReportsUtil.getInstance().getUserName(resourceID);
            String userInfoStr = I18N.getMsg("dc.wc.inv.common.User_Currently_Logged_on", new Object[0]) + userName;

            // The OS type decides the column count, and must be known before any cell is added.
            int osType = InvDBUtil.getInstance().getOSType(resourceID);

            // OS type 1 gets an extra column for the last logon user
            PdfPTable pTable;
            if (osType == 1) {
                pTable = new PdfPTable(3);
            } else {
                pTable = new PdfPTable(2);
            }
            PdfPCell cell = new PdfPCell(new Paragraph(scanInfoStr, black_text_medium));
            cell.setColspan(1);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(userInfoStr, black_text_medium));
            cell.setColspan(1);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);

            // Must check the same osType condition as the constructor above, because a table of 3
            // columns with only 2 cells added never completes its row, and the last row is dropped
            // when the table is added.
            if (osType == 1) {
                String lastLogonUser = InvUtil.getInstance().getLastLogonUserForComputer(resourceID);
                // If no last logon user is found, the string ends in "null"; the cell is still
                // added so the row stays complete.
                String lastLogonInfoStr = I18N.getMsg("dc.inv.views.common.Last_Logon_User", new Object[0]) + ": " + lastLogonUser;
                cell = new PdfPCell(new Paragraph(lastLogonInfoStr, black_text_medium));
                cell.setColspan(1);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
            }

            // Full page width, matching the heading table, so the scan row lines up with the tab
            // heading above it.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(5);
            document.add(pTable);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting scan time", ex);
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting scan time", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting scan time", ex);
        }
    }

    //Used to add heading like software_installed for each tab
    public static void addHeading(Document document, String selectedTab) {
        try {
            PdfPTable pTable = new PdfPTable(1);
            String tabName = getSelectedTabName(selectedTab);
            PdfPCell cell = new PdfPCell(new Paragraph(tabName, tab_title));
            cell.setBackgroundColor(BLUE_BACKGROUND);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            // The extra bottom padding keeps the heading text off the bottom edge of the colored
            // band.
            cell.setPaddingBottom(5);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            // The space before separates each tab heading from the previous tab's content when
            // several tabs go into one document.
            pTable.setSpacingBefore(10);
            pTable.setSpacingAfter(5);
            document.add(pTable);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while adding heading", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while adding heading for " + selectedTab, ex);
        }
    }

    //Method used to set summary details to the document
    public static void setSummaryData(Document document, Long resourceID) {
        try {
            // Passes the already localized "summary" text as the tab key, while getSelectedTabName
            // matches the fixed lowercase key "summary". So the heading text depends on that
            // message resolving to exactly "summary", and otherwise the heading cell is empty.
            addHeading(document, I18N.getMsg("dc.wc.inv.common.summary", new Object[0]));
            Hashtable detailHash = new Hashtable();
            InvReportsUtil reportsUtil = InvReportsUtil.getInstance();

            //Get the details for the corresponding id

            detailHash = reportsUtil.getComputerInfo(resourceID, detailHash);
            detailHash = reportsUtil.getSoftwareInfo(resourceID, detailHash);
            detailHash = reportsUtil.getHardwareCount(resourceID.longValue(), detailHash);
            detailHash = reportsUtil.getMissingPatchInfo(resourceID, detailHash);
            // Disk and processor data are kept apart from detailHash and passed separately, only
            // to the hardware summary.
            Hashtable diskHash = reportsUtil.getDiskInfo(resourceID);
            List processorList = new ArrayList();
            processorList = reportsUtil.getProcessorInfo(resourceID);
            // The hardware count is fetched a second time into the same hash, so later values for
            // the same keys overwrite the earlier call's results.
            detailHash = reportsUtil.getHardwareCount(resourceID.longValue(), detailHash);

            out.log(Level.FINE, "Inventory Management : Computer Details Export PDF : detailhash for summary info" + detailHash);
            out.log(Level.FINE, "diskhash for summary info" + diskHash);
            out.log(Level.FINE, "Finished Executing InventoryComputerDetails.getSummaryDetails()");
            // The order here is the order of sections in the PDF: general info first, then
            // OS/asset, then hardware. Each section catches its own exceptions, so one failing
            // does not stop the next.
            setGeneralInfo(detailHash, document);
            setOSAndAssetSummary(detailHash, document);
            setHardwareSummary(detailHash, diskHash, processorList, document);
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting summary data", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting summary details ", ex);
        }
    }

    private static void setGeneralInfo(Hashtable detailHash, Document document) {
        try {
            PdfPTable pTable = new PdfPTable(2);
            // Relative widths: the label column takes 35% and the value column 65% of the table
            // width, which is 90% of the page set below.
            float[] widths = {35f, 65f};
            pTable.setWidths(widths);
            // Computer Name
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME", new Object[0]), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            // A missing key is concatenated as the text "null" rather than throwing, so absent
            // fields print as ":   null". The same holds for the other value cells in this table.
            cell = new PdfPCell(new Paragraph(":   " + (String) detailHash.get("GENERAL_Resource__NAME"), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            // Domain 
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN", new Object[0]), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(":   " + (String) detailHash.get("GENERAL_Resource__DOMAIN_NETBIOS_NAME"), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            // IP Address
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS", new Object[0]), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(":   " + (String) detailHash.get("GENERAL_ResourceMACIP__IP_ADDRESS"), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            // Primary_owner Name
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRIMARY_OWNER", new Object[0]), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(":   " + (String) detailHash.get("GENERAL_InvComputer__PRIMARY_OWNER_NAME"), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);

            pTable.setWidthPercentage(90);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting general info", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting general info ", ex);
        }
    }
}
