/*
 * Renders inventory data about one computer, one software title, one hardware item, a blocking
 * policy, a metering rule or a local group into an iText Document the caller has already opened.
 * Each writer fetches its own data from report, security and inventory helpers or from direct
 * queries, builds PdfPTable objects cell by cell and adds them to the document, so the caller's
 * call order decides the section order. All writers share the static fonts and colours declared
 * here, and setFonts, run by the constructor and therefore by getInstance, replaces those fonts
 * and four PDFUtil fonts with a locale font. Most writers catch and log their own failures, but
 * the LinkedHashMap builders, getPurchasedLicenseValues, getDate and the two request-based section
 * methods let exceptions reach the caller.
 */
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
import com.lowagie.text.Element;
import java.util.HashMap;
import java.util.Iterator;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.Enumeration;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import org.json.JSONObject;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.lowagie.text.pdf.BaseFont;
import java.util.LinkedHashMap;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.webclient.reports.DCPdfDocument;
import com.adventnet.sym.webclient.reports.DCPdfHorizontalSection;
import com.adventnet.sym.webclient.reports.DCPdfVerticalSection;
import com.lowagie.text.Chunk;
import com.lowagie.text.Phrase;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the inventory sections of a computer-details PDF. Every section is written to the
 * document as iText tables. Each section logs and swallows its own errors, so one failing section
 * leaves the others intact.
 *
 * Builds the inventory sections of a computer-details PDF export. Each public method appends
 * tables to an already open iText Document and logs failures instead of throwing, so one broken
 * section does not stop the rest of the export.
 *
 * Builds the inventory sections of the computer details PDF export. Each method appends iText
 * tables straight onto the given Document, logs any failure and never rethrows it, so tables added
 * before an error stay in the output.
 *
 * Builds iText PDF sections for inventory exports. Each method logs and swallows its own failures,
 * so the caller's document keeps whatever was added before the failure.
 *
 * PDF writers for a computer's system user and system share sections.
 */
public class InvPDFUtil {

    /**
     * Lazily created shared instance handed out by getInstance. Creating it is what runs setFonts,
     * so the first getInstance call is also the moment every static font below is swapped for the
     * locale font.
     */
    private static InvPDFUtil invPDFUtil = null;
    /**
     * Fully qualified class name, used only to name the logger on the next line.
     */
    static String className = InvPDFUtil.class.getName();
    /**
     * Shared logger for the whole class. Every catch block writes to it at SEVERE; the summary and
     * hardware paths also log the fetched maps at FINE and the history path logs its data object
     * at INFO.
     */
    static Logger out = Logger.getLogger(className);

    // Theme colors
    public static final Color BLUE_BACKGROUND = new java.awt.Color(7833746);
    /**
     * Packed-RGB colour passed to the dark-blue fonts. BLUE_BACKGROUND, declared just above, fills
     * the heading bands built by addHeading, setBitlockerData, setMacSIPStatus and
     * setSoftwareMeteringDetails.
     */
    public static final Color DARK_BLUE = new java.awt.Color(2313353);
    /**
     * Despite its name this value is 0xFFFFFF, which java.awt.Color reads as white, so every cell
     * that uses it as a border colour draws white borders around white or shaded rows.
     */
    public static final Color BLUE_BORDER = new java.awt.Color(0xFFFFFF);

    // Fonts
    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);
    /**
     * These fonts start out built by FontFactory from the named family; setFonts later replaces
     * each of these static fields with a font of the same size, style and colour built on the
     * locale base font, so these initial values only hold until an instance has been created.
     */
    public static Font dark_blue_text_big = FontFactory.getFont("Lato", 10, Font.BOLD, DARK_BLUE);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);
    /**
     * black_text_bold is the font for hardware titles, section count lines and the history count
     * lines, while dark_blue_text_small is used for the small titles of the security and history
     * subsections.
     */
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
    public static Font black_text_medium = FontFactory.getFont("Lato", 9, Font.NORMAL, Color.BLACK);
    /**
     * white_text_small is the font for every column-header cell, since those cells are filled with
     * PDFUtil.rowheadercolor; tab_title, also white, is used only on the BLUE_BACKGROUND heading
     * bands.
     */
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);

    /**
     * The constructor only calls setFonts. Because nearly every writer here is static, the visible
     * effect of creating an instance is on shared state used by all later exports in the process,
     * not on the new object itself.
     */
    public InvPDFUtil() {
        setFonts();
    }

    /**
     * Returns the cached instance, creating it on the first call. Callers that need the locale
     * fonts, or need setMissingPatchesData, which is an instance method, go through this before
     * writing sections.
     */
    public static InvPDFUtil getInstance() {
        if (invPDFUtil == null) {
            invPDFUtil = new InvPDFUtil();
        }
        return invPDFUtil;
    }

    /**
     * Maps a tab key to its localized heading by exact, case-sensitive comparison against
     * "summary", "system", "hardware", "Software" with a capital S, "history", "Microsoft Store
     * Apps" and "missingpatches". Any other value, null included, returns the empty string. If the
     * message lookup throws, the empty string is also returned, because tabName is only assigned
     * after getMsg has returned.
     */
    public static String getSelectedTabName(String selectedTab) {
        String tabName = "";
        try {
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

    /**
     * Writes one full-width borderless strip under the heading showing the last successful scan
     * time and the user currently logged on, plus, for OS type 1, the last logon user as a third
     * cell. Any exception from the lookups or from adding the table is caught below, logged, and
     * the strip is simply left out.
     */
    public static void setScanTime(Long resourceID, Document document) {
        try {
            InvReportsUtil reportsUtil = InvReportsUtil.getInstance();
            Hashtable invScanInfoHash = reportsUtil.getScanStatusInfo(resourceID);
            // The label and the formatted time are concatenated with no separator in between, so
            // the message text has to carry its own spacing; the last-logon cell further down adds
            // ": " itself instead.
            String scanInfoStr = I18N.getMsg("dc.wc.inv.common.Last_Scan", new Object[0]) + Utils.getEventTime((Long) invScanInfoHash.get("LAST_SUCCESSFUL_SCAN"));
            String userName = InvReportsUtil.getInstance().getUserName(resourceID);
            String userInfoStr = I18N.getMsg("dc.wc.inv.common.User_Currently_Logged_on", new Object[0]) + userName;

            // The OS type is read once and tested twice, first to choose two or three columns and
            // again to add the third cell, so both tests must stay in step or the row would be
            // left short or would spill into a second row.
            int osType = InvDBUtil.getInstance().getOSType(resourceID);

            // OS type 1 gets an extra column for the last logon user
            PdfPTable pTable;
            if (osType == 1) {
                pTable = new PdfPTable(3);
            } else {
                pTable = new PdfPTable(2);
            }
            // Every cell in this strip gets colspan 1, no border and the shared odd-row shade, so
            // the two or three cells read as one banded line rather than a grid.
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

            if (osType == 1) {
                // The last logon user is only looked up inside the OS-type branch, so other
                // systems skip that extra query entirely.
                String lastLogonUser = InvUtil.getInstance().getLastLogonUserForComputer(resourceID);
                String lastLogonInfoStr = I18N.getMsg("dc.inv.views.common.Last_Logon_User", new Object[0]) + ": " + lastLogonUser;
                cell = new PdfPCell(new Paragraph(lastLogonInfoStr, black_text_medium));
                cell.setColspan(1);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
            }

            // Width 100 percent spans the page's text area; the 5-point gap after keeps the strip
            // from touching the section that follows.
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
        // Builds a one-cell, full-width band with white text on BLUE_BACKGROUND. The text is
        // getSelectedTabName(selectedTab), so the argument must be one of the keys that method
        // recognises; any other string yields a band with no text. Spacing of 10 points before and
        // 5 after separates the band from the previous section.
        try {
            PdfPTable pTable = new PdfPTable(1);
            String tabName = getSelectedTabName(selectedTab);
            PdfPCell cell = new PdfPCell(new Paragraph(tabName, tab_title));
            cell.setBackgroundColor(BLUE_BACKGROUND);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            // The 5-point bottom padding gives the white heading text room under it inside the
            // coloured band.
            cell.setPaddingBottom(5);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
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
        // Adds the summary heading, gathers every summary value into one Hashtable and then writes
        // three blocks in order: general info, the asset and OS summaries side by side, and the
        // hardware summary. Each block writer catches its own errors, so one failing block leaves
        // the others; an exception while gathering data instead skips all three blocks, leaving
        // only the heading.
        try {
            addHeading(document, I18N.getMsg("dc.wc.inv.common.summary", new Object[0]));
            Hashtable detailHash = new Hashtable();
            InvReportsUtil reportsUtil = InvReportsUtil.getInstance();

            //Get the details for the corresponding id

            detailHash = reportsUtil.getComputerInfo(resourceID, detailHash);
            // Each reportsUtil call receives the hash and returns it with its own keys added, so
            // these calls chain onto one map; the block writers then read keys such as
            // GENERAL_Resource__NAME, TOTAL_SW_COUNT and MISSING_PATCH_COUNT from it.
            detailHash = reportsUtil.getSoftwareInfo(resourceID, detailHash);
            detailHash = reportsUtil.getHardwareCount(resourceID.longValue(), detailHash);
            detailHash = reportsUtil.getMissingPatchInfo(resourceID, detailHash);
            // Disk figures and the processor list are kept out of detailHash and passed separately
            // to setHardwareSummary, which reads totalSize, freeSpace and usedSpace from the disk
            // hash and HW_NAME from each processor entry.
            Hashtable diskHash = reportsUtil.getDiskInfo(resourceID);
            List processorList = new ArrayList();
            processorList = reportsUtil.getProcessorInfo(resourceID);
            detailHash = reportsUtil.getHardwareCount(resourceID.longValue(), detailHash);

            out.log(Level.FINE, "Inventory Management : Computer Details Export PDF : detailhash for summary info" + detailHash);
            out.log(Level.FINE, "diskhash for summary info" + diskHash);
            out.log(Level.FINE, "Finished Executing InventoryComputerDetails.getSummaryDetails()");
            // The three writers are called in display order; moving a call moves that block in the
            // PDF, since each adds its table to the document immediately.
            setGeneralInfo(detailHash, document);
            setOSAndAssetSummary(detailHash, document);
            setHardwareSummary(detailHash, diskHash, processorList, document);
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting summary data", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting summary details ", ex);
        }
    }

    /**
     * Writes a borderless two-column label/value list of computer name, domain, IP address and
     * primary owner, with the labels in the narrower part of a 35:65 split. Every value is
     * prefixed with a colon and spaces by string concatenation, so a missing key prints the word
     * null, for example ":   null" for an unknown domain.
     */
    private static void setGeneralInfo(Hashtable detailHash, Document document) {
        try {
            // Two columns with relative widths 35 and 65; the label cells must be added before
            // their value cells because iText fills cells left to right, row by row.
            PdfPTable pTable = new PdfPTable(2);
            float[] widths = {35f, 65f};
            pTable.setWidths(widths);
            // Computer Name
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME", new Object[0]), PDFUtil.black_text_small));
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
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

            // This is the only summary block at 90 percent width; with iText's default centred
            // alignment the table sits with an equal margin on each side.
            pTable.setWidthPercentage(90);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting general info", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting general info ", ex);
        }
    }

    /**
     * ADD ASSET SUMMARY DETAILS AND OS SUMMARY
*/
    private static void setOSAndAssetSummary(Hashtable detailHash, Document document){

        // Places two inner tables side by side in a three-column outer table weighted 49:2:49:
        // asset counts on the left, an empty spacer in the narrow middle column and OS details on
        // the right. Within each inner table every second label/value pair is shaded with
        // PDFUtil.oddrowcolor by hand.
        try{
            float columnWidths[]     = {49f, 2f, 49f};
            PdfPTable pTable         = new PdfPTable(3);
            PdfPCell cell;
            pTable.setWidths(columnWidths);
            //ADD ASSET DETAILS
            PdfPTable innerTable_asset = new PdfPTable(2);
            // The header cell spans both inner columns and uses the header colour for its border
            // as well, so it reads as one solid bar above the rows.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ASSET_SUMMARY"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            innerTable_asset.addCell(cell);
            // Widths are set after the header cell was added; relative widths apply to the whole
            // table, so this ordering does not change the layout.
            float innerColumnWidths[]= {70f, 30f};
            innerTable_asset.setWidths(innerColumnWidths);
            cell                     = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TOTAL_HARDWARE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            // Counts are joined with an empty string, so a number prints as its digits and a
            // missing key prints as null instead of failing the whole block.
            cell = new PdfPCell(new Paragraph(detailHash.get("HARDWARE_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TOTAL_SOFTWARE"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("TOTAL_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.sw.COMMERCIAL_SW"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("COMM_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Non_CommercialSoftware"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("NONCOMM_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PROHIBITED_SOFTWARE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("PROHIBITEDSW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("MISSING_PATCH_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            innerTable_asset.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Wrapping the inner table in a borderless PdfPCell places it as the content of the
            // outer table's first column.
            cell = new PdfPCell(innerTable_asset);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            // Empty spacer for the 2-unit middle column; without it the OS table would land in the
            // spacer column and the three-column row would be left one cell short.
            cell = new PdfPCell(new Paragraph("", tab_title));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            PdfPTable innerTable_hw = new PdfPTable(2);
            float innerColumnWidths_hw[] = {35, 65};
            innerTable_hw.setWidths(innerColumnWidths_hw);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_SUMMARY"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            // OS values are cast to String; a non-String value under one of these keys throws
            // ClassCastException, which is caught below, and then neither the asset nor the OS
            // summary is written.
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSW__SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_VERSION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__OS_VERSION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REGISTERED_TO"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__REGISTERED_USER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERIAL_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSWInstalledCDKey__PRODUCT_ID"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_CD_KEY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSWInstalledCDKey__CD_KEY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__LICENSE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LICENSE_STATUS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvOSLicenseStatus__LICENSE_STATUS"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LANGUAGE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvOSLanguage__DESCRIPTION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.dyna_var.System_Drive"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__SYSTEM_DRIVE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            innerTable_hw.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell = new PdfPCell(innerTable_hw);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }
        catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting asset and os info", ex);
        }
        catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting os and asset info", ex);
        }
    }

    /**
     * ADD HARDWARE SUMMARY
*/
    private static void setHardwareSummary(Hashtable detailHash, Hashtable diskHash, List processorList, Document document){

        // Writes a two-column 35:65 hardware summary with manufacturer, model, device type, disk
        // space, processors, memory, service tag, product number, shipping date and warranty
        // expiry, shading every second pair. Text values come from detailHash, the disk text from
        // diskHash and the processor names from processorList.
        try{
            float columnWidths[]     = {35f, 65f};
            PdfPTable pTable         = new PdfPTable(2);
            PdfPCell cell;
            pTable.setWidths(columnWidths);
            //ADD HARDWARE SUMMARY
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_SUMMARY"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvManufacturer__MANUFACTURER_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_MODEL"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputer__MODEL"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_ComputerType__DISPLAY_LABEL"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Disk_Space"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // The disk message receives three arguments in the order total size, free space and
            // used space; the message pattern decides how they are laid out, and a missing entry
            // is passed on as null.
            String diskSpaceStr = I18N.getMsg("dc.wc.inv.common.Total__0GB__Free", new Object[]{diskHash.get("totalSize"),diskHash.get("freeSpace"),diskHash.get("usedSpace")});
            cell = new PdfPCell(new Paragraph(diskSpaceStr, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // The processor label takes the list size as its argument, so a machine with two
            // processors gets the label formatted with 2.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Processor_0", new Object[]{processorList.size()}), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            // Joins the HW_NAME of every processor with ", " and adds no trailing separator:
            // processors named A and B give "A, B", one processor gives just its name, and an
            // empty list gives an empty cell.
            String processorStr="";
            for(int i=0;i < processorList.size();i++){
                Hashtable processorHash = (Hashtable) processorList.get(i);
                processorStr += processorHash.get("HW_NAME");
                if(i != processorList.size()-1){
                    processorStr += ", ";
                }
            }
            cell = new PdfPCell(new Paragraph(processorStr,PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MEMORY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // Total RAM is concatenated straight with the MB label, so a value of 8192 shows as
            // 8192 followed by that label's text, and a missing value shows null followed by it.
            cell = new PdfPCell((new Paragraph((detailHash.get("GENERAL_InvComputer__TOTAL_RAM_MEMORY"))+I18N.getMsg("dc.common.MB_OF_RAM"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_TAG"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputer__SERVICETAG"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__PRODUCT_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHIPPING_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__SHIPPING_DATE"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.EXPIRY_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }
        catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
        catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
    }

    
    /*
    * Computer Network Related Fields
    */
    private static void setNetworkInfo(List networksList, Document document){
        // Writes one six-column row per adapter hash from networksList, reading HW_NAME, MAC_ADDR,
        // IP_ADDR, GATEWAY, DHCP_STATUS and DHCP_SERVER, after a title bar spanning all six
        // columns and a shaded row of column labels. Each value is cast to String, so entries must
        // hold strings or nothing under those keys.
        try{
            // Relative widths 25:15:15:15:15:15 give the adapter name column the most room; the
            // array length must match the six columns passed to the table.
            float columnWidths1[] = {25,15,15,15,15,15};
            PdfPTable pTable = new PdfPTable(6);
            pTable.setWidths(columnWidths1);

            // The title cell spans all six columns, so it fills exactly one row before the label
            // row starts.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NETWORK_ADAPTERS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(6);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.nw.ADAPTER_NAME"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MAC_ADDRESS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GATEWAY"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCP_STATUS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCP_SERVER"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // The counter is raised before the shade test, so row 1 is white, row 2 shaded, row 3
            // white and so on; an empty list leaves only the title and label rows.
            Iterator iter = networksList.iterator();
            int i =0;
            while(iter.hasNext()){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable detailHash = (Hashtable)iter.next();
                cell = new PdfPCell(new Paragraph((String)detailHash.get("HW_NAME"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("MAC_ADDR"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("IP_ADDR"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("GATEWAY"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("DHCP_STATUS"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("DHCP_SERVER"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }catch(DocumentException ex){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting network info",ex);
        } catch (Exception ex){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting network info",ex);
        }
    }


    /*
    * Computer Software Related Fields
    */

    public static void setSoftwareData(Document document, Long resourceID){
        // Adds a heading and a seven-column table of installed software weighted
        // 25:15:15:15:10:10:10 with the name widest. Rows come from getSoftwareDetails called with
        // type 1, one row per hash, reading swName, swVersion, manufacturer, installDate, usage,
        // compliantStatus and access.
        try{
            addHeading(document, I18N.getMsg("dc.common.SOFTWARE"));
            PdfPTable pTable = new PdfPTable(7);
            float columnWidths[] = {25,15,15,15,10,10,10};
            pTable.setWidths(columnWidths);

            // Header cells use white text on the header colour with white borders; the 5-point
            // bottom padding gives the labels room under the text.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALL_DATE"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Frequency_ofUse"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.COMPLIANT_STATUS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACCESS_TYPE"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // The list is fetched after the header row is built, but the table is only added at
            // the end, so a failing fetch drops the whole table, header row included.
            List swDetailList = InvReportsUtil.getInstance().getSoftwareDetails(resourceID,1);
            Iterator iterator = swDetailList.iterator();
            // Row counter starts at 0 and is raised before the shade test, so the first software
            // row is white and the second shaded.
            int i=0;
            while(iterator.hasNext()){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                // Each element is cast to Hashtable and every field to String, so a value of
                // another type under one of the seven keys stops the loop and the table is never
                // added.
                Hashtable swDetailHash = (Hashtable)iterator.next();

                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swVersion"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("manufacturer"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("installDate"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("usage"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("compliantStatus"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("access"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            // An empty list still produces the header row but, unlike the store-apps,
            // logon-history and missing-patch tables, no placeholder note follows it.
            document.add(pTable);
        }catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        }
    }
    
    
    
    /*
    * Computer Microsoft Store App Related Fields
    */

    public static void setMetroAppsData(Document document, Long resourceID){
        // Adds a heading keyed "Microsoft Store Apps", which getSelectedTabName maps to its
        // localized title, then a six-column table of store apps listing name, version,
        // manufacturer, install location, the installing user and that user's domain.
        try{
            addHeading(document, "Microsoft Store Apps");
            // Relative widths 25:15:15:15:15:15 match the six header cells that follow.
            PdfPTable pTable = new PdfPTable(6);
            float columnWidths[] = {25,15,15,15,15,15};
            pTable.setWidths(columnWidths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.Installed_Location"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.swSummary.INSTALLED_USER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.swSummary.INSTALLED_USER_DOMAIN"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            List swDetailList = InvReportsUtil.getInstance().getSoftwareDetails(resourceID,3);		//Software type 3 - Microsoft Store app
            Iterator iterator = swDetailList.iterator();
            int i=0;
            while(iterator.hasNext()){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable)iterator.next();

                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swVersion"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("manufacturer"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                // Store-app rows read location, userName and userDomain where the
                // installed-software table reads install date, usage, compliance and access.
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("location"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("userName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("userDomain"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
            
            // With no apps the header-only table has already been added; this then appends a
            // shaded one-cell note with the no-data message and 15 points of space after it.
            if(swDetailList.size() == 0)
            {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                cell = new PdfPCell(new Paragraph(title,
                    PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
                pTableNew.setSpacingAfter(15);
                document.add(pTableNew);
            }
        }catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        }
    }

    /*
    * User Logon History related fields
    */
    
    public static void setUserLogonHistoryData(Document document, Long resourceID){
        // Writes a small dark-blue title, then a three-column table of user name, logon time and
        // logoff time weighted 15:20:20, one row per map from getUserLogonHistoryDetails. This
        // method adds no heading band of its own.
        try 
        {
            List<List> userLogonHistoryList = InvReportsUtil.getInstance().getUserLogonHistoryDetails(resourceID);
            PdfPTable titleTable = new PdfPTable(1);
            PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.rep.viewparams.logon_histroy"), dark_blue_text_small));
            titleCell.setColspan(1);
            titleCell.setBorder(Rectangle.NO_BORDER);
            titleTable.addCell(titleCell);
            titleTable.setWidthPercentage(100);
            titleTable.setSpacingAfter(5);
            titleTable.setSpacingBefore(5);
            document.add(titleTable);
            // Three columns weighted 15:20:20, so the two time columns get more width than the
            // user name.
            PdfPTable pTable = new PdfPTable(3);
            float columnWidths[] = {15,20,20};
            pTable.setWidths(columnWidths);
            // The headers array and the columns array below are parallel: the n-th header labels
            // the n-th key read from every map, so adding a column means extending both arrays and
            // the width array.
            String[] headers = new String[]{"dc.common.USER_NAME", "dc.common.LOGON_TIME", "dc.common.LOGOFF_TIME"};
            for(String header : headers)
            {
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg(header),white_text_small));
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            String[] columns = new String[]{"USER_NAME", "LOG_ON_TIME", "LOG_OFF_TIME"};
            int i=0;
            for(Iterator iterator = userLogonHistoryList.iterator(); iterator.hasNext();)                
            {
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0)
                {
                    colour = PDFUtil.oddrowcolor;
                }
                // Each element is cast to HashMap; the values may be of any type because they are
                // turned into text with String.valueOf.
                HashMap logonHash = (HashMap)iterator.next();
                for(String column : columns)
                {
                    // String.valueOf turns a missing value into the text null rather than
                    // throwing, so a session with no logoff time shows null in that cell.
                    PdfPCell cell = new PdfPCell(new Paragraph(String.valueOf(logonHash.get(column)),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
            
            // An empty history keeps the header-only table already added and follows it with a
            // shaded no-data note and a 15-point gap.
            if(userLogonHistoryList.size() == 0)
            {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                PdfPCell cell = new PdfPCell(new Paragraph(title,
                    PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
                pTableNew.setSpacingAfter(15);
                document.add(pTableNew);
            }
        }
        catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex2);
        }
    }
	
	
	/**
	 * Always adds a Security heading band, then, only if BitLocker data exists, a dark-blue
	 * BitLocker title and one two-column table per drive. The data is a list of lists of maps, and
	 * every map in every inner list gets its own table headed by its LOGICAL_DRIVE value across
	 * both columns.
	 */
	public static void setBitlockerData(Document document, Long resourceID){
		//ADD data
		try{
			// The band is added before the data is fetched, so a failing lookup still leaves the
			// Security heading in the document.
			PdfPTable headingTable = new PdfPTable(1);
			PdfPCell headerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SECURITY"),tab_title));
			headerCell.setBackgroundColor(BLUE_BACKGROUND);
			headerCell.setColspan(1);
			headerCell.setBorder(PdfPCell.NO_BORDER);
			headingTable.addCell(headerCell);
			headingTable.setWidthPercentage(100f);
			headingTable.setSpacingBefore(10f);
			headingTable.setSpacingAfter(5f);
			document.add(headingTable);
			List<List> parentBitlockerDetailsList = InvSecurityUtil.getParentBitlockerDetailsList(resourceID);
			// The BitLocker title is written only when the outer list has entries; an outer list
			// holding only empty inner lists still gets the title but no drive tables.
			if(parentBitlockerDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.BITLOCKER"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			// The nested loops flatten the groups: the outer list does not appear as a level in
			// the PDF, only the drive maps inside it, in list order.
			for(List<HashMap<String,String>> bitlockerDetailsList :parentBitlockerDetailsList){
				for(HashMap<String,String> bitlockerDetails:bitlockerDetailsList){
					// colour is reset to white for each drive and never changed, so all value rows
					// are white and only the drive-name header is filled.
					Color colour = PDFUtil.WHITE;
					PdfPTable pTable = new PdfPTable(2);
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(5f);
					pTable.setSpacingBefore(10f);
					// The drive name is drawn in black bold on the header colour, unlike the white
					// header text used in the tabular sections.
					PdfPCell cell = new PdfPCell(new Paragraph(bitlockerDetails.get("LOGICAL_DRIVE"), black_text_bold));
					cell.setBackgroundColor(PDFUtil.rowheadercolor);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(2);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.DRIVE_ENCRYPTION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ENCRYPTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("ENCRYPTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ENCRYPTION_METHOD"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("ENCRYPTION_METHOD"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LOCK_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("LOCK_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.inventory.computerDetails.hardware.DRIVE_TYPE"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("VOLUME_TYPE"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.RECOVERY_KEY_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("RECOVERY_KEY_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					// Width and spacing are set again just before adding; the second
					// setSpacingAfter replaces the 5-point value set when the table was created,
					// so 10 points after is what takes effect, while the 10 points before still
					// stand.
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(10f);
					document.add(pTable);  
				}
			}
		}
		catch(SyMException e){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}
	
	/**
	 * Writes an Antivirus title only when data exists, then one two-column table per antivirus
	 * map, headed by ANTIVIRUS_NAME and listing protection status, license status, version,
	 * manufacturer and installation path. Unlike setBitlockerData it adds no Security band of its
	 * own.
	 */
	public static void setAntivirusData(Document document, Long resourceID){
		//ADD data
		try{
			List<List> parentAntivirusDetailsList = InvSecurityUtil.getParentAntivirusDetailsList(resourceID);
			// The title depends only on the outer list being non-empty, the same rule as in the
			// BitLocker section.
			if(parentAntivirusDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ANTIVIRUS"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			// Inner maps are flattened across the outer list exactly as in the BitLocker section,
			// one table per map.
			for(List<HashMap<String,String>> antivirusDetailsList :parentAntivirusDetailsList){
				for(HashMap<String,String> antivirusDetails:antivirusDetailsList){
					Color colour = PDFUtil.WHITE;
					PdfPTable pTable = new PdfPTable(2);
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(5f);
					pTable.setSpacingBefore(10f);
					// The product name fills a header cell spanning both columns, so each
					// antivirus block begins with its own title bar.
					PdfPCell cell = new PdfPCell(new Paragraph(antivirusDetails.get("ANTIVIRUS_NAME"), black_text_bold));
					cell.setBackgroundColor(PDFUtil.rowheadercolor);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(2);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LICENSE_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("LICENSE_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("VERSION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("MANUFACTURER"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.INSTALLATION_PATH"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("INSTALLATION_PATH"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					// As in the BitLocker tables, the later setSpacingAfter overrides the 5 points
					// set at creation, leaving 10 points after each product table.
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(10f);
					document.add(pTable);  
				}
			}
		}
		catch(SyMException e){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}
	
	/**
	 * Writes a Windows Firewall title when the list is non-empty, then one three-row table per map
	 * with the standard, domain and public profile status. This list is flat, one map per entry,
	 * unlike the nested lists of the BitLocker, antivirus and firewall product sections, and its
	 * tables have no name header row.
	 */
	public static void setWindowsFirewallData(Document document, Long resourceID){
		//ADD data
		try{
			List<HashMap<String,String>> windowsFirewallDetailsList = InvSecurityUtil.getWindowsFirewallDetailsList(resourceID);
			if(windowsFirewallDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.WINDOWS_FIREWALL"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			// Each map yields its own table, so several entries produce several stacked three-row
			// tables with 10 points after each.
			for(HashMap<String,String> windowsFirewallDetails:windowsFirewallDetailsList){
				Color colour = PDFUtil.WHITE;
				PdfPTable pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100f);
				pTable.setSpacingAfter(5f);
				pTable.setSpacingBefore(10f);
				// Profile labels here use the bold font, while the product sections use the small
				// font for their labels.
				PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.STANDARD_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("STANDARD_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.DOMAIN_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("DOMAIN_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PUBLIC_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("PUBLIC_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				pTable.setWidthPercentage(100f);
				pTable.setSpacingAfter(10f);
				document.add(pTable);  
			}
		}
		catch(SyMException e){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}
    
    /**
     * Writes a firewall title when data exists, then one two-column table per firewall map, headed
     * by FIREWALL_NAME and listing protection status, license status, version, manufacturer,
     * installation path and last access time.
     */
    public static void setFirewallData(Document document, Long resourceID) {
        try {
            List<List> parentFirewallDetailsList = InvSecurityUtil.getParentFirewallDetailsList(resourceID);
            // The title is written only when the outer list has entries; the tables follow one per
            // inner map.
            if (parentFirewallDetailsList.size() > 0) {
                PdfPTable titleTable = new PdfPTable(1);
                PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FIREWALL"), dark_blue_text_small));
                titleCell.setColspan(1);
                titleCell.setBorder(Rectangle.NO_BORDER);
                titleTable.addCell(titleCell);
                titleTable.setWidthPercentage(100f);
                titleTable.setSpacingAfter(5);
                titleTable.setSpacingBefore(5);
                document.add(titleTable);
            }
            for (List<HashMap<String, String>> firewallDetailsList : parentFirewallDetailsList) {  ///// ParentFirewallList
                for(HashMap<String, String> firewallDetails : firewallDetailsList) {             ///// FirewallList
                    Color colour = PDFUtil.WHITE;
                    PdfPTable pTable = new PdfPTable(2);
                    pTable.setWidthPercentage(100F);
                    pTable.setSpacingAfter(5f);
                    pTable.setSpacingBefore(10f);
                    
                    // The firewall name fills a header cell spanning both columns, so each
                    // firewall block starts with its own title bar.
                    PdfPCell cell = new PdfPCell(new Paragraph(firewallDetails.get("FIREWALL_NAME"), black_text_bold));
                    cell.setBackgroundColor(PDFUtil.rowheadercolor);   	
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(2);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PROTECTION_STATUS"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("PROTECTION_STATUS"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LICENSE_STATUS"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("LICENSE_STATUS"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("VERSION"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("MANUFACTURER"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.INSTALLATION_PATH"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("INSTALLATION_PATH"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.windowslivetools.LAST_ACCESS_TIME"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("LAST_ACCESS_TIME"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    // The later width and spacing calls override the creation values, leaving 10
                    // points after each firewall table.
                    pTable.setWidthPercentage(100F);
                    pTable.setSpacingAfter(10f);
                    document.add(pTable);
                }
            }
        }
        catch (SyMException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
        }
        catch (DocumentException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
        }
        catch (Exception ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
        }
    }
    
    /**
     * Adds the hardware heading, then handles each hardware type of the computer in turn: runs
     * that type's query, writes a title with a row count, collects the component and hardware ids
     * of every InvHWComponent row, turns the data object into a list of value maps and passes it
     * to setHardwareDetails. One InvHardwareDetails object is reused for every type.
     */
    public static void setHardwareData(Document document, Long resourceID) {
        try {
            InvPDFUtil.addHeading(document, I18N.getMsg("dc.wc.inv.common.hardware"));
            // Each entry is a Hashtable holding hwName, the internal type key used for queries and
            // dispatch, and realHWName, the text shown in the title.
            List hwTypeList = InvReportsUtil.getInstance().getHardwareTypes(resourceID);
            Iterator iterator = hwTypeList.iterator();
            InvHardwareDetails hwDetail = new InvHardwareDetails();
            
            while (iterator.hasNext()) {
                Hashtable hwTypeHash = (Hashtable) iterator.next();
                String hwName = (String) hwTypeHash.get("hwName");
                String realHWName = (String) hwTypeHash.get("realHWName");
                // constructPrimaryTNHash is called on the shared object before each type's query
                // and before getPrimaryTableName is read for that type.
                hwDetail.constructPrimaryTNHash();
                SelectQuery query = hwDetail.getHardwareDetailsQuery(resourceID, hwName);
                // One persistence query per hardware type; the whole data object is logged at
                // FINE, and the string is built before the log call whatever the level.
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                out.log(Level.FINE,"Inventory Management : Computer Details Export PDF : Data Object : "+dataObject);
                String tableName = hwDetail.getPrimaryTableName(hwName);
                // The title count is the number of rows in the type's primary table; zero is
                // raised to 1, so a type with no rows still shows, for example, "Monitor (1)".
                int rowcount = dataObject.size(tableName);
                if (rowcount < 1) {
                    rowcount = 1;
                }
                setHardwareTitle(realHWName,rowcount,document);
                // Each InvHWComponent row contributes a map holding its COMPONENT_ID and HW_ID,
                // unboxed from Long; this ordered list tells getHashFromDoMultipleRows which
                // components to turn into value maps, so a null id here ends all remaining types
                // through the catch below.
                Iterator iter = (dataObject.getRows("InvHWComponent"));
                ArrayList inventoryID = new ArrayList();
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    long componentID = (Long) row.get("COMPONENT_ID");
                    long hwID = (Long) row.get("HW_ID");
                    Hashtable hwIDHash = new Hashtable();
                    hwIDHash.put("COMPONENT_ID", componentID);
                    hwIDHash.put("HW_ID", hwID);
                    inventoryID.add(hwIDHash);
                }
                out.log(Level.FINE,"Inventory Management : Computer Details Export PDF : inventoryID : "+inventoryID);
                List detailHash = hwDetail.getHashFromDoMultipleRows(dataObject, inventoryID);
                out.log(Level.FINE,"Inventory Management : Computer Details Export PDF : Detail Hash List : "+detailHash);
                List hdHash = new ArrayList();
                // Logical disk data is fetched only for the harddisk type; every other type passes
                // an empty list, which setHardwareDetails does not use for them.
                if (hwName.equals("harddisk")) {
                    hdHash = hwDetail.getLogicalDiskHash(resourceID);
                    out.log(Level.FINE,"Logical Partion : "+hdHash);
                }
                // The try wraps the whole loop, so an exception in any step for one type stops the
                // loop and the remaining hardware types are not written.
                setHardwareDetails(hwName, detailHash, hdHash, document, resourceID);
            }
        }
        catch (DataAccessException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
        catch (SyMException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
        catch (Exception ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
    }
    
    /**
     * Adds the system heading, then each system subsection gated by the OS type and the excluded
     * class list of the current customer. With osType 2 only the users table is written; services
     * need class 31 not excluded and osType other than 2, shares need class 30, drivers need class
     * 42 and osType exactly 1, and groups depend on the OS type alone.
     */
    public static void setSystemData(Document document, Long resourceID, int osType) {
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // The excluded class list is looked up for the customer id returned by
            // CustomerInfoUtil, so the same computer can export with different subsections
            // depending on that id.
            ArrayList<Integer> excludedClassList = InvScanSettingsUtil.getExcludedClassList(customerID); 
            InvPDFUtil.addHeading(document , I18N.getMsg("dc.wc.inv.common.system"));
            if(!excludedClassList.contains(31) && osType != 2 ){
                setSystemServicesData(document,resourceID);
            }
            if(osType != 2 ){    
                setSystemGroupsData(document,resourceID);
            }
            // Users are written for every OS type and are not gated by the excluded class list.
            setSystemUsersData(document, resourceID);
            if(!excludedClassList.contains(30) && osType != 2){
                // Shares are requested without extra conditions, so getSystemSharesDetails
                // receives null for them.
                setSystemSharesData(document, resourceID, null);
            }
            if(!excludedClassList.contains(42) && osType == 1){
                setSystemDriversData(document,resourceID);
            }
        }
        catch (Exception ex) {
            // Each subsection catches its own errors; this handler only sees failures from the
            // customer lookup, the class list or the heading.
            out.log(Level.SEVERE, "Inventory Management : Exception occured :",ex);
        }
    }
    
    /**
     * Writes a bold, borderless one-cell line of the form "title (count)", for example "Processor
     * (2)", with 5 points of space above and below.
     */
    private static void setHardwareTitle(String title, int count, Document document) {
        try {
            PdfPTable pTable = new PdfPTable(1);
            String tabName = title + " (" + count + ")";
            PdfPCell cell = new PdfPCell(new Paragraph(tabName, black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100F);
            pTable.setSpacingAfter(5f);
            pTable.setSpacingBefore(5f);
            document.add(pTable);
        }
        catch (DocumentException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware title",ex);
        }
        catch (Exception ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware title",ex);
        }
    }
    
    /**
     * Dispatches one hardware type to its writer. The nine listed types go through getHwDetailList
     * and one shared grid; physicalmemory gets a memory summary with a slot table; every other
     * type, harddisk included, gets one label/value table per device. A harddisk then also gets
     * its logical partitions table after the per-disk tables.
     */
    private static void setHardwareDetails(String hwType, List detailHash, List hdHash, Document document,Long resourceID) {
        
        if ("modem".equals(hwType) || "monitor".equals(hwType) || "pointingdevice".equals(hwType) || "printer".equals(hwType) || "serialport".equals(hwType) || "parallelport".equals(hwType) || "usb".equals(hwType) || "usbcontroller".equals(hwType) || "tpm".equals(hwType)) {
            List hwDetailList = getHwDetailList(hwType, detailHash);
            iterateAndAddHWDetail(hwDetailList, document);
        }
        else if ("physicalmemory".equals(hwType)) {
            try {
                // Only SyMException is handled here; any other exception from the memory lookup or
                // from the first-entry read in setPhysicalMemoryInfo reaches the handler in
                // setHardwareData, which stops the remaining types.
                ArrayList memoryInfo = new InvHardwareDetails().getMemoryInfoHash(resourceID, detailHash);
                setPhysicalMemoryInfo(memoryInfo, detailHash, document);
            }
            catch (SyMException ex) {
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting physical memory details",ex);
            }
        }
        else {
            // Types not named above, such as bios, network, pcmcia, processor, video and harddisk,
            // are rendered by addHardwareDetail, which adds type-specific rows for some of them.
            addHardwareDetail(hwType, detailHash, document);
        }
        // Checked after the dispatch chain rather than inside it, so a hard disk gets both its
        // per-disk tables and the partitions table, in that order.
        if("harddisk".equals(hwType)) {
            addLogicalDriveDetails(hdHash, document);
        }
    }
    
    /**
     * Writes a two-column memory summary whose last value cell holds a five-column slot table.
     * memoryInfo must hold at least one map, since its first entry supplies total RAM, location
     * and slot count and is read before the try; detailHash supplies one slot row per map with
     * device locator, memory type, capacity, speed and bank label.
     */
    private static void setPhysicalMemoryInfo(ArrayList memoryInfo, List detailHash, Document document) {
        Hashtable memoryInfoHash = (Hashtable)memoryInfo.get(0);
        try {
            float[] widths = new float[]{35f, 65f};
            // Two columns with relative widths 35 and 65, the same label/value split used by the
            // other summary tables.
            PdfPTable pTable = new PdfPTable(2);
            pTable.setWidths(widths);
            
            //////////************************************** Physical Memory Details *************************************************//////////
    	    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PHYSICAL_MEMORY"), white_text_small));
    		cell.setBackgroundColor(PDFUtil.rowheadercolor);
    		cell.setBorderColor(PDFUtil.rowheadercolor);
    		cell.setPaddingBottom(5);
    		cell.setColspan(2);
    		pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TOTAL_AVAILABLE_RAM"),PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor); 
                pTable.addCell(cell);
                // Values are joined with an empty string, so numbers print as digits and a missing
                // key prints as null.
                cell = new PdfPCell(new Paragraph(memoryInfoHash.get("TOTAL_RAM_MEMORY")+"",PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor); 
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LOCATION"),PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(memoryInfoHash.get("LOCATION")+"",PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.No_ofSlotsAvailable"),PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor); 
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(memoryInfoHash.get("NO_OF_SLOTS")+"",PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor); 
                pTable.addCell(cell);
                
                // This label sits in the left column; the matching right-hand cell is the nested
                // slot table added after the loop.
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SLOTS_USED"),PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                
                // Five equal 20-unit columns for the slot grid; it is placed into the outer table
                // as a single cell after the loop, beside the Slots Used label.
                PdfPTable innerTable = new PdfPTable(5);
                float[] innerWidths  = new float[]{20f,20f,20f,20f,20f};	
                innerTable.setWidths(innerWidths);
                
                PdfPCell innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SLOT"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MEMORY_TYPE"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.hw.AVAILABLE_MEM"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SPEED"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.hw.BANK_LABEL"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                
                // Counter starts at 0 and is raised before the shade test, so the first slot row
                // is white and the second shaded.
                int i = 0;
                Iterator iterator = detailHash.iterator();
                while (iterator.hasNext()) {
                    i++;
                    Color colour = PDFUtil.WHITE;
                    if (i%2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable memoryDetailHash = (Hashtable) iterator.next();
                    
                    // Slot values are prefixed with an empty string so any value type, and a
                    // missing value as null, becomes text without a cast.
                    innerCell = new PdfPCell(new Paragraph(""+memoryDetailHash.get("InvPhysicalMemory__DEVICE_LOCATOR"),PDFUtil.black_text_small));
                    innerCell.setBackgroundColor(colour);
                    innerCell.setBorderColor(BLUE_BORDER);
                    innerCell.setColspan(1);
                    innerTable.addCell(innerCell);
                    
                    innerCell = new PdfPCell(new Paragraph(""+memoryDetailHash.get("InvPhysicalMemory__MEMORY_TYPE"),PDFUtil.black_text_small));
                    innerCell.setBackgroundColor(colour);
                    innerCell.setBorderColor(BLUE_BORDER);
                    innerCell.setColspan(1);
                    innerTable.addCell(innerCell);
                    
                    innerCell = new PdfPCell(new Paragraph(""+memoryDetailHash.get("InvPhysicalMemory__CAPACITY"),PDFUtil.black_text_small));
                    innerCell.setBackgroundColor(colour);
                    innerCell.setBorderColor(BLUE_BORDER);
                    innerCell.setColspan(1);
                    innerTable.addCell(innerCell);
                    
                    innerCell = new PdfPCell(new Paragraph(""+memoryDetailHash.get("InvPhysicalMemory__SPEED"),PDFUtil.black_text_small));
                    innerCell.setBackgroundColor(colour);
                    innerCell.setBorderColor(BLUE_BORDER);
                    innerCell.setColspan(1);
                    innerTable.addCell(innerCell);
                    
                    innerCell = new PdfPCell(new Paragraph(""+memoryDetailHash.get("InvPhysicalMemory__BANK_LABEL"),PDFUtil.black_text_small));
                    innerCell.setBackgroundColor(colour);
                    innerCell.setBorderColor(BLUE_BORDER);
                    innerCell.setColspan(1);
                    innerTable.addCell(innerCell);
                }
                // These width and spacing values are overwritten before the table is added, so the
                // table ends up at 100 percent width with 10 points after.
                pTable.setWidthPercentage(95F);
                pTable.setSpacingAfter(10f);
                cell = new PdfPCell(innerTable);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
    		pTable.setWidthPercentage(100F);
    		pTable.setSpacingAfter(10f);
    		document.add(pTable);
        }
        catch (DocumentException ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
        catch (Exception ex) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
    }


    /**
     * Renders a list of label-to-value maps as one grid, with one column per non-empty label of
     * the first map. The header row starts with the localized hardware name and manufacturer
     * labels, then the other labels of the first map in its key enumeration order; each data row
     * starts with the values under "Hardware Name" and "Manufacturer" and then the other values in
     * its own map's key order.
     */
    private static void iterateAndAddHWDetail(List hwDetailList,Document document){
        try{
				String hwName ="";

				String manufacturer="";
        
				// Column count and header labels come only from the first map, so the list must
				// not be empty; an empty list throws inside the try, is logged, and no table is
				// written.
				Hashtable detailHash = (Hashtable) hwDetailList.get(0);
        
				Enumeration keys = detailHash.keys();
				PdfPCell cell = null;	
				int count =0;	
				// Counts every key except the empty string, which getHwDetailList uses for fields
				// it does not label, so that entry never becomes a column.
				while(keys.hasMoreElements()){	
					String header   = (String) keys.nextElement();	
					if(!"".equals(header)){
						count++;	
					}
				}

				// The first enumeration was used up by counting, so a fresh one is taken for the
				// header pass.
				keys = detailHash.keys();
				// The table has exactly as many columns as the first map has non-empty labels, so
				// each row must supply that many cells to line up with the headers.
				PdfPTable pTable = new PdfPTable(count);
				// Hardware Name always comes first
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setPaddingBottom(5.0f);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				// Manufacturer always comes second
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setPaddingBottom(5.0f);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				while(keys.hasMoreElements()){
					String header   = (String) keys.nextElement();
					// Only labels other than the literal strings "Hardware Name", "Manufacturer"
					// and the empty key become extra headers here, because the first two header
					// cells were added above.
					if(!"Hardware Name".equals(header) && !"Manufacturer".equals(header) && !"".equals(header)){
						cell = new PdfPCell(new Paragraph(header, white_text_small));
						cell.setBackgroundColor(PDFUtil.rowheadercolor);
						cell.setPaddingBottom(5.0f);
						cell.setBorderColor(BLUE_BORDER);
						cell.setColspan(1);					
						pTable.addCell(cell);
					}					
				}
				count =0;
				Iterator hwListItr = hwDetailList.iterator();
				//Now iterating through the detail List 
				while(hwListItr.hasNext()){
					// count is reused as a row counter and raised before the test, so the first
					// data row is white and the second shaded.
					count++;
					// alternate row colours
					Color colour = PDFUtil.WHITE;
					if (count % 2 == 0) 
						colour = PDFUtil.oddrowcolor;
					detailHash = (Hashtable) hwListItr.next();		
					// The first two cells of each row are the values under the literal keys
					// "Hardware Name" and "Manufacturer"; a map without them gives null for those
					// cells.
					hwName = (String) detailHash.get("Hardware Name");
					cell = new PdfPCell(new Paragraph(hwName, PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);					
					pTable.addCell(cell);

					manufacturer = (String) detailHash.get("Manufacturer");
					cell = new PdfPCell(new Paragraph(manufacturer, PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);				
					pTable.addCell(cell);	
					// Each row enumerates its own map's keys and skips the same three keys that
					// were left out of the header row.
					keys = detailHash.keys();	
					while(keys.hasMoreElements()){	
						String key   = (String) keys.nextElement();	
                        String value = (String) detailHash.get(key);
				        if(!"Hardware Name".equals(key) && !"Manufacturer".equals(key) && !"".equals(key)){
							cell = new PdfPCell(new Paragraph(value, PDFUtil.black_text_small));
							cell.setBackgroundColor(colour);
							cell.setBorderColor(BLUE_BORDER);
							cell.setColspan(1);					
							pTable.addCell(cell);
                        }	
                    }				
				}
            // No spacing after is set here, so the next table follows this grid directly.
            pTable.setWidthPercentage(100);
            document.add(pTable);
		} catch(DocumentException ex) {
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
		} catch(Exception ex) {
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
		}
    }
  

 
/**
 * Converts each raw value map into a map keyed by localized labels, appending one converted map
 * per input map. Every value is turned into text by concatenation with the empty string, so null
 * becomes "null"; known keys get a label from the mapping chain and some values get a unit suffix
 * or a yes/no or printer-type text.
 */
private static List getHwDetailList(String hwType,List detailHash){
			List hwDetailList = new ArrayList();
			try{
				Iterator iterator = detailHash.iterator();
		        while(iterator.hasNext()){
		        	Hashtable hwHash = (Hashtable)iterator.next();
					Hashtable hwDetailHash = new Hashtable();
		            Enumeration keys = hwHash.keys();
		            while(keys.hasMoreElements()){
		                // Keys that match no branch keep this empty label, and since each of them
		                // is written under "", only the last one enumerated survives;
		                // iterateAndAddHWDetail then leaves it out of the grid.
		                String newKey = "";
		                String key   = (String) keys.nextElement();
				       	Object valueObj = hwHash.get(key);
					    // Converted before the branch tests so the printer branches below can
					    // compare the value's text with "false" and "true".
					    String newValue = ""+valueObj;
						if("InvHW__HW_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.HARDWARE_NAME");
						} else if("InvManufacturer__MANUFACTURER_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.MANUFACTURER");
						} else if("InvHWComponent__COMPONENT_STATUS".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_STATUS");
						} else if("InvHWComponent__COMPONENT_DESC".equals(key)) {
							newKey = I18N.getMsg("dc.common.DESCRIPTION");
						} else if("InvBios__VERSION".equals(key) || "InvProcessor__VERSION".equals(key)) {
							newKey = I18N.getMsg("dc.common.VERSION");
						} else if("InvBios__RELEASE_DATE".equals(key)) {
							newKey = I18N.getMsg("dc.common.RELEASE_DATE");
						} else if("InvBios__YEAR_OF_INSTALLATION".equals(key)) {
							newKey = I18N.getMsg("dc.common.YEAR_OF_INSTALLATION");
						} else if("InvHWComponent__DEVICE_ID".equals(key) && "serialport".equals(hwType)) {
							newKey = I18N.getMsg("dc.common.DEVICE_ID");
						} else if("InvHWComponent__DEVICE_ID".equals(key) && "network".equals(hwType)) {
							newKey = I18N.getMsg("dc.common.MAC_ADDRESS");
						} else if("InvPOTSModem__ATTACHED_TO_PORT".equals(key)) {
							newKey = I18N.getMsg("dc.inv.common.ATTACHED_TO");
						} else if("InvPOTSModem__TYPE".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_TYPE");
						} else if("InvPOTSModem__MAX_BAUD_RATE_TO_PHONE".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Maximum_Baud_Rate_to_Phone");
						} else if("InvPOTSModem__MAX_BAUD_RATE_TO_PORT".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Maximum_Baud_Rate_to_Port");
						} else if("InvPOTSModem__MODEL".equals(key)) {
							newKey = I18N.getMsg("dc.common.MODEL");
						} else if("InvMonitor__SERIAL_NUMBER".equals(key)) {
							newKey = I18N.getMsg("dc.common.SERIAL_NUMBER");
						} else if("InvMonitor__SCREEN_HEIGHT".equals(key)) {
							newKey = I18N.getMsg("dc.common.SCREEN_HEIGHT");
						} else if("InvMonitor__SCREEN_WIDTH".equals(key)) {
							newKey = I18N.getMsg("dc.common.SCREEN_WIDTH");
						} else if("InvMonitor__MONITOR_TYPE".equals(key)) {
							newKey = I18N.getMsg("dc.common.MONITOR_TYPE");
						} else if("InvMonitor__PIXELS_PER_INCH_HORIZONTAL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Horizontal_PixelsInch");
						} else if("InvMonitor__PIXELS_PER_INCH_VERTICAL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Vertical_PixelsInch");
						} else if("InvNetworkAdapter__IP_ADDR".equals(key)) {
							newKey = I18N.getMsg("dc.common.IP_ADDRESS");
						} else if("InvNetworkAdapter__DNS_DOMAIN".equals(key)) {
							newKey = I18N.getMsg("dc.common.DNSDOMAIN");
						} else if("InvNetworkAdapter__DNS_HOST_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.DNSHOSTNAME");
						} else if("InvNetworkAdapter__IS_DHCP_ENABLED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPENABLED");
						} else if("InvNetworkAdapter__DHCP_LEASE_OBTAINED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPLEASEOBTAINED");
						} else if("InvNetworkAdapter__DHCP_EXPIRED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPLEASEEXPIRES");
						} else if("InvNetworkAdapter__DHCP_SERVER".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPSERVER");
						} else if("InvNetworkAdapter__DEFAULT_IP_GATEWAY".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEFAULTIPGATEWAY");
						} else if("InvNetworkAdapter__IP_SUBNET".equals(key)) {
							newKey = I18N.getMsg("dc.common.IPSUBNET");
						} else if("PCMCIAErrorCode__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.config.common.CONFIG_MGR_ERR_CODE");
						} else if("InvPCMCIAController__IS_USER_CONFIG".equals(key)) {
							newKey = I18N.getMsg("dc.config.common.CONFIG_MGR_USER_CONFIG");
						} else if("InvMouse__NUMBER_OF_BUTTONS".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.No_ofButtons");
						} else if("PointingDevHandedness__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Handeness");
						} else if("PointingDevInterface__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_INTERFACE");
						} else if("PointingDevType__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Pointing_Type");
						} else if("InvPrinter__PORT_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.PORT_NAME");
						} else if("InvPrinter__DEFAULT".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEFAULT_PRINTER");
							if("false".equalsIgnoreCase(newValue)) {
								newValue = I18N.getMsg("dc.common.NO");	
							} else {
								newValue =I18N.getMsg("dc.common.YES");	
							}
						} else if("InvPrinter__NETWORK".equals(key)) {
							// The printer type looks at two columns: only when both
							// InvPrinter__LOCAL and InvPrinter__NETWORK are true does the cell
							// read network printer; every other combination reads local printer.
							newKey = I18N.getMsg("dc.common.PRINTER_TYPE");
							String printerType = ""+ hwHash.get("InvPrinter__LOCAL");
							if(printerType.equalsIgnoreCase("true") && newValue.equalsIgnoreCase("true")) {
								newValue = I18N.getMsg("dc.common.NETWORK_PRINTER");
							} else {
								newValue = I18N.getMsg("dc.common.LOCAL_PRINTER");
							}
						} else if ("InvProcessor__VERSION".equals(key)){
							newKey = I18N.getMsg("dc.common.VERSION");
						} else if ("InvProcessor__CLOCK_SPEED".equals(key)){
							// The MHz unit text is appended straight after the number, so a clock
							// speed of 2400 becomes 2400 followed by that unit text.
							newValue= newValue+I18N.getMsg("dc.wc.inv.common._MHz");
							newKey  = I18N.getMsg("dc.wc.inv.common.Processor_Speed");
						} else if ("InvProcessor__STEPPING".equals(key)){
							newKey = I18N.getMsg("dc.common.STEPPING");
						} else if ("InvProcessor__FAMILY".equals(key)){
							newKey = I18N.getMsg("dc.common.FAMILY");
						} else if ("InvProcessor__CHIP_SOCKET_TYPE".equals(key)){
							newKey = I18N.getMsg("dc.common.SOCKET_DESIGNATION");
						} else if ("InvProcessor__VOLTAGE_CAPABILITY".equals(key)){
							newKey = I18N.getMsg("dc.common.VOLTAGE");
						} else if ("InvSerialPort__IS_BINARY_DATA_TRANSFERED".equals(key)){
							newKey = I18N.getMsg("dc.wc.inv.common.Binary_DataTransfered");
						} else if ("InvSerialPort__MAX_BAUD_RATE".equals(key)){
							// The baud rate gets the bits-per-second unit text appended directly
							// after the number.
							newValue = newValue+ I18N.getMsg("dc.wc.inv.common._Bitsseccond");
							newKey = I18N.getMsg("dc.common.MAX_BAUD_RATE");
						} else if ("InvVideoController__COMPATIBILITY".equals(key)){
							newKey = I18N.getMsg("dc.inv.nw.ADAPTER_CAPABILITY");
						} else if ("InvVideoController__ADAPTER_RAM".equals(key)){
							// The adapter RAM value gets the bytes label appended directly after
							// the number.
							newValue = newValue + I18N.getMsg("dc.inv.hw.BYTES");
							newKey = I18N.getMsg("dc.inv.nw.ADAPTER_RAM");
						} else if ("InvVideoController__HORIZONTAL_RESOLUTION".equals(key)){
							newKey = I18N.getMsg("dc.common.HORIZONTAL_RESOLUTION");
						} else if ("InvVideoController__VERTICAL_RESOLUTION".equals(key)){
							newKey = I18N.getMsg("dc.common.VERTICAL_RESOLUTION");
						} else if ("InvVideoController__DRIVER_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.common.DRIVER_VERSION");
						} else if ("InvVideoController__INSTALL_DATE".equals(key)){
							newKey = I18N.getMsg("dc.common.INSTALL_DATE");
						} else if ("InvParallelPort__DEVICE_ID".equals(key)){
							newKey = I18N.getMsg("dc.wc.inv.common.Parallel_PortDeviceID");
						} else if ("InvTPM__SPEC_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.inv.common.SPEC_VERSION");
						} else if ("InvTPM__IS_ACTIVATED".equals(key)){
							newKey = I18N.getMsg("dc.mdm.android.knox.activated");
						} else if ("InvTPM__MANUFACTURER_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.inv.common.MANUFACTURER_VERSION");
						} else if ("InvTPM__IS_ENABLED".equals(key)){
								newKey = I18N.getMsg("dc.common.ENABLED");
						} else if ("InvTPM__IS_OWNED".equals(key)){
								newKey = I18N.getMsg("dc.common.OWNED");
						} 
						
		            	hwDetailHash.put(newKey,newValue);	
					}
					// One converted map is appended per input map in input order, so the grid rows
					// keep the order of detailHash.
					hwDetailList.add(hwDetailHash);	
				}
			}catch(Exception ex){
                // A failure part way keeps the maps converted so far; the partial list is returned
                // and no exception reaches the caller.
                out.log(Level.SEVERE,"Inventory Management : Exception occured :",ex);
			}
			return hwDetailList;
	}
      
    
    /**
     * Writes one two-column 35:65 table per device map: the device name across both columns, then
     * manufacturer, device status and description, plus type-specific rows for harddisk, bios,
     * network, pcmcia, processor and video. Each device has its own try, so a bad value in one
     * device, such as a missing BIOS year, skips only that device's table.
     */
    private static void addHardwareDetail(String hwType, List detailHash, Document document) {
        Iterator detailItr = detailHash.iterator();
        Hashtable hardware = null;
        while(detailItr.hasNext()) {
            try {
                hardware = (Hashtable) detailItr.next();
                PdfPTable pTable = new PdfPTable(2);
                float[] values = {35f,65f};
                pTable.setWidths(values);
                // The device name from InvHW__HW_NAME is the header bar of each device table, in
                // white on the header colour.
                PdfPCell cell = new PdfPCell(new Paragraph((String) hardware.get("InvHW__HW_NAME"), InvPDFUtil.white_text_small));
                cell.setColspan(2);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                pTable.addCell(cell);
                
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), PDFUtil.black_text_small));                
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);                
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) hardware.get("InvManufacturer__MANUFACTURER_NAME"), PDFUtil.black_text_small));                                
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                pTable.addCell(cell);

                // Label/value pairs are shaded by hand with PDFUtil.oddrowcolor, mostly
                // alternating with unshaded pairs.
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_STATUS"), PDFUtil.black_text_small));                               
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) hardware.get("InvHWComponent__COMPONENT_STATUS"), PDFUtil.black_text_small));                              
                cell.setColspan(1);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                pTable.addCell(cell);                

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), PDFUtil.black_text_small));                
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) hardware.get("InvHWComponent__COMPONENT_DESC"), PDFUtil.black_text_small));             
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                pTable.addCell(cell);                
                                
                // The harddisk test ignores case while the others compare exactly; a hard disk
                // gets only the serial number row here, as the chain below has no harddisk branch.
                if("harddisk".equalsIgnoreCase(hwType)) {
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERIAL_NUMBER"), PDFUtil.black_text_small));                   
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvDiskDrive__SERIAL_NUMBER"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);                    
                }
                
                // BIOS tables add version, SMBIOS version, release date, year of installation and
                // firmware type.
                if ("bios".equals(hwType)) {

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvBios__VERSION"), PDFUtil.black_text_small));                                        
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    // This label is a fixed English string, not a localized message.
                    cell = new PdfPCell(new Paragraph("SMBios Version", PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvBios__SMBIOS_VERSION"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.RELEASE_DATE"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvBios__RELEASE_DATE"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.YEAR_OF_INSTALLATION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    // The year is stored as an Integer and printed with toString, so a missing
                    // year throws and this device's table is skipped.
                    cell = new PdfPCell(new Paragraph(((Integer) hardware.get("InvBios__YEAR_OF_INSTALLATION")).toString(), PDFUtil.black_text_small));                   
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.FIRMWARE_TYPE"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvBios__FIRMWARE_TYPE"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                } else if ("network".equals(hwType)) {

                    // Network tables add MAC address, IP address, DNS domain and host name, DNS
                    // server search order, DHCP fields, default gateway and subnet.
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MAC_ADDRESS"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvHWComponent__DEVICE_ID"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__IP_ADDR"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DNSDOMAIN"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DNS_DOMAIN"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DNSHOSTNAME"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DNS_HOST_NAME"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.DNSServer_SearchOrder"), PDFUtil.black_text_small));                                 
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DNS_SERVER_SEARCH_ORDER"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCPENABLED"), PDFUtil.black_text_small));                   
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    // IS_DHCP_ENABLED must be a Boolean; it prints as true or false, not as a
                    // localized yes or no.
                    cell = new PdfPCell(new Paragraph(((Boolean) hardware.get("InvNetworkAdapter__IS_DHCP_ENABLED")).toString(), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCPLEASEOBTAINED"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DHCP_LEASE_OBTAINED"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCPLEASEEXPIRES"), PDFUtil.black_text_small));                 
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DHCP_EXPIRED"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCPSERVER"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DHCP_SERVER"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEFAULTIPGATEWAY"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__DEFAULT_IP_GATEWAY"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IPSUBNET"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvNetworkAdapter__IP_SUBNET"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                } else if ("pcmcia".equals(hwType)) {

                    // PCMCIA tables add the configuration manager error code and whether the
                    // configuration was set by the user.
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.config.common.CONFIG_MGR_ERR_CODE"), PDFUtil.black_text_small));                                        
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("PCMCIAErrorCode__DISPLAY_LABEL"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.config.common.CONFIG_MGR_USER_CONFIG"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    // IS_USER_CONFIG must be a Boolean and present; a missing value throws on
                    // toString and this device's table is skipped.
                    cell = new PdfPCell(new Paragraph(((Boolean) hardware.get("InvPCMCIAController__IS_USER_CONFIG")).toString(), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                } else if ("processor".equals(hwType)) {

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Processor_Speed"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    // The clock speed is concatenated with a literal " MHz", so 2400 prints as
                    // "2400 MHz" and a missing value prints "null MHz".
                    cell = new PdfPCell(new Paragraph(((Integer) hardware.get("InvProcessor__CLOCK_SPEED")) + " MHz", PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STEPPING"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(((String) hardware.get("InvProcessor__STEPPING")), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FAMILY"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);                   
                    pTable.addCell(cell);

                    // A missing family falls back to the localized unknown text, the only null
                    // fallback in this method.
                    String family = (String) hardware.get("InvProcessor__FAMILY");
                    if (family == null) {
                        family = I18N.getMsg("dc.common.UNKNOWN");
                    }
                    
                    cell = new PdfPCell(new Paragraph(family, PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);                   
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOCKET_DESIGNATION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(((String) hardware.get("InvProcessor__CHIP_SOCKET_TYPE")), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VOLTAGE"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvProcessor__VOLTAGE_CAPABILITY"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvProcessor__VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                } else if ("video".equals(hwType)) {

                    // Video tables add adapter capability, adapter RAM, both resolutions, driver
                    // version and install date.
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.nw.ADAPTER_CAPABILITY"), PDFUtil.black_text_small));                                       
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvVideoController__COMPATIBILITY"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.nw.ADAPTER_RAM"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    // Adapter RAM is concatenated with the bytes label without a cast, so any
                    // value type prints; 1048576 shows as 1048576 followed by that label.
                    cell = new PdfPCell(new Paragraph((hardware.get("InvVideoController__ADAPTER_RAM") + I18N.getMsg("dc.inv.hw.BYTES")), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);                    

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HORIZONTAL_RESOLUTION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    // Resolutions are printed with toString, so they must be present; a missing
                    // one throws and drops this device's table.
                    cell = new PdfPCell(new Paragraph(hardware.get("InvVideoController__HORIZONTAL_RESOLUTION").toString(), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);                    

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERTICAL_RESOLUTION"), PDFUtil.black_text_small));                   
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(hardware.get("InvVideoController__VERTICAL_RESOLUTION").toString(), PDFUtil.black_text_small));                                      
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);                    

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DRIVER_VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvVideoController__DRIVER_VERSION"), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);                    

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALL_DATE"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvVideoController__INSTALL_DATE"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);                    
               }
                // Each device table is full width with 5 points after, so consecutive devices
                // stack with a small gap.
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5);
                document.add(pTable);
            } catch (DocumentException de) {
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info : " + hwType, de);
            } catch (Exception e) {
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info : " + hwType, e);                
            }
        }
    }
	   
    

    /**
     * Writes a hard disk's logical partitions as a five-column table weighted 10:15:15:10:50: a
     * bold title with the partition count across all columns, a header row, then one row per
     * partition map with volume serial number, name, file system, media type and a usage text.
     */
    private static void addLogicalDriveDetails(List hdHash, Document document) {
		try {
			int partitions = hdHash.size();
			// The partition count is appended to the message text, so three partitions give the
			// label followed directly by 3.
			String partitionStr = I18N.getMsg("dc.wc.inv.common.Logical_Disk_Partitions_")+partitions;
			PdfPTable pTable = new PdfPTable(5);
			float widths[] = { 10, 15, 15 , 10, 50 };
		    pTable.setWidths(widths);
		    // The title spans all five columns and keeps the default white background, so it reads
		    // as a plain caption above the header row.
		    PdfPCell cell = new PdfPCell(new Paragraph(partitionStr, black_text_bold));
		    cell.setColspan(5);
		    cell.setBorderColor(BLUE_BORDER);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Volume_SerialNumber"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FILE_SYSTEM"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Media_Type"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.Disk_Usage"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    // count starts at 1 and is raised after each row, so the first partition is white and
		    // the second shaded, the same pattern as the pre-increment counters elsewhere.
		    int count = 1;
			// The brace after the iterator declaration only opens a plain block; the while loop
			// inside runs once per partition.
			Iterator iterator = hdHash.iterator(); {
				while(iterator.hasNext()) {
					// alternate row shading
					Color colour = Color.WHITE;
					if(count%2 == 0) {
						colour = PDFUtil.oddrowcolor;
					}
					// Each partition is a Hashtable whose text fields are cast to String; the
					// space figures are passed to the message untouched.
					Hashtable hdDetail = (Hashtable)iterator.next();
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("VOLUME_SERIAL_NUMBER"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("NAME"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("FILE_SYSTEM"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("MEDIA_TYPE"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					// The usage message gets six arguments in this order: total and its unit, used
					// space and its unit, free space and its unit.
					String hdSpace = I18N.getMsg("dc.wc.inv.common.Total__01_Used",
							new Object[]{hdDetail.get("TOTAL"),hdDetail.get("UNITS"),hdDetail.get("USED_SPACE"),
							hdDetail.get("USED_UNITS"),hdDetail.get("FREE_SPACE"),hdDetail.get("FREE_UNITS")});
					cell = new PdfPCell(new Paragraph(hdSpace,PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					count ++;
				}
		    }
			pTable.setWidthPercentage(100);
		    pTable.setSpacingAfter(5);
		    document.add(pTable);
		} catch (DocumentException e) {
			out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info", e);
		} catch (Exception e) {
			out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info", e);
		}
	}
    /**
     * Writes a Firewall title when the list is non-empty, then one three-row table per map with
     * the global state, stealth mode and whether downloaded signed software is allowed. The table,
     * cell and colour variables are reused across passes, but each pass creates fresh objects, so
     * nothing carries over between entries.
     */
    public static void setMacFirewallData(Document document, Long resourceID) {
        
        try {
            
            List<HashMap<String, String>> macFirewallDetailsList =  InvSecurityUtil.getMacFirewallDetailsList(resourceID);
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            
            // The title is added only when at least one entry exists, so a machine with no data
            // gets no firewall lines at all.
            if (macFirewallDetailsList.size() > 0) {
                pTable = new PdfPTable(1);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FIREWALL"),dark_blue_text_small));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(5f);

                document.add(pTable);

            }
            // One table per map; labels and values use the small font and every row stays white.
            for (HashMap<String, String> macFirewallDetails : macFirewallDetailsList) {
                colour = PDFUtil.WHITE;

                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.GLOBAL_STATE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("GLOBAL_STATE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.STEALTH"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("STEALTH_ENABLED"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.ALLOW_DOWNLOADED_SIGNED_SOFTWARE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("ALLOW_DOWNLOAD_SIGNED"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                // The 10-point value replaces the 5 points set when the table was created.
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }
            
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (DocumentException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        }
    }
    
    
    /**
     * Writes a FileVault title when the list is non-empty, then one table per map with its status,
     * whether a personal and an institutional recovery key exist, the authenticated users and
     * support for authorized restart.
     */
    public static void setMacFileVaultData(Document document, Long resourceID) {
        
        try {
            
            List<HashMap<String, String>> macFileVaultDetailsList =  InvSecurityUtil.getMacFileVaultDetailsList(resourceID);
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            
            // Same rule as the firewall section: no entries means no title and no tables.
            if (macFileVaultDetailsList.size() > 0) {
 
                pTable = new PdfPTable(1);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.FILEVAULT"),dark_blue_text_small));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(5f);

                document.add(pTable);

            }
            // Each map becomes one five-row, two-column table, stacked with 10 points after each.
            for (HashMap<String, String> macFileVaultDetails : macFileVaultDetailsList) {
                colour = PDFUtil.WHITE;

                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("FILEVAULT_STATUS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.HAS_PRIVATE_RECOVERY_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("HAS_PRIVATE_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.HAS_INSTITUTIONAL_RECOVERY_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("HAS_INSTITUTIONAL_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.AUTHENTICATED_USERS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("AUTHENTICATED_USERS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.SUPPORT_FOR_AUTHORIZED_RESTART"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("SUPPORT_AUTH_RESTART"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }
          
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (DocumentException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        }
    }
    
    /**
     * Always adds a Security heading band, then, if the SIP map has any entry, a one-row table
     * with the SIP label and the MAC_SIP_ENABLED value. A non-empty map without that key shows
     * "Unknown"; an empty map leaves the band with nothing under it.
     */
    public static void setMacSIPStatus(Document document, Long resourceID)
    {
        try {
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            PdfPTable pTable2 = new PdfPTable(1);
            PdfPCell cell2 = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SECURITY"), tab_title));
            cell2.setBackgroundColor(BLUE_BACKGROUND);
            cell2.setColspan(1);
            cell2.setBorder(Rectangle.NO_BORDER);
            pTable2.addCell(cell2);
            pTable2.setWidthPercentage(100);
            pTable2.setSpacingBefore(10f);
            pTable2.setSpacingAfter(5f);

            // The band is added before the lookup, so it remains even when getMacSIPDetail throws.
            document.add(pTable2);
          
            HashMap<String, String> sipMap =  InvSecurityUtil.getMacSIPDetail(resourceID);
            
            if(!sipMap.isEmpty()){
                colour = PDFUtil.WHITE;
                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);
                
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.SIP"), PDFUtil.black_text_small));
                
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                
                String sipStatus = sipMap.get("MAC_SIP_ENABLED");
                // Only a missing key triggers the fallback; an empty string would be printed as an
                // empty cell.
                if(sipStatus == null){
                    sipStatus = "Unknown";
                }
                
                cell = new PdfPCell(new Paragraph(sipStatus, PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }       
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : SyMException occured while setting Mac SIP info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting Mac SIP info", e);
        }
    }

    /**
     * Instance method, unlike the other writers here, so it is called on an object such as the one
     * returned by getInstance. Adds the missing patches heading and a ten-column table of patch
     * id, bulletin id, name, description, severity, vendor, type, approval status, download status
     * and release date, with name and description the widest in the 7:8:15:15:8:7:10:10:10:10
     * split.
     */
    public void setMissingPatchesData(Document document , Long resourceID){
        try{
        	// The literal key "missingpatches" is one getSelectedTabName recognises, so the band
        	// shows the localized missing patches title.
        	addHeading(document , "missingpatches");
        	PdfPTable pTable = new PdfPTable(10);
			float widths[] = { 7 , 8 , 15 , 15 , 8 , 7 , 10 , 10 , 10 , 10};
		    pTable.setWidths(widths);

		    // The headers array here and the columns array below are parallel, one entry per table
		    // column; both must stay ten long and in the same order as the widths.
		    String[] headers = {"dc.common.PATCH_ID", "dc.patch.common.BULLETIN_ID", "dc.common.PATCH_NAME", "dc.common.PATCH_DESCRIPTION",
		    		"dc.common.SEVERITY", "dc.common.VENDOR", "dc.common.PATCH_TYPE", "dc.common.APPROVE_STATUS",
		    		"dc.common.DOWNLOAD_STATUS", "dc.common.RELEASE_DATE"};

		    for(String header : headers){
			    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg(header),white_text_small)); 
			    cell.setBackgroundColor(PDFUtil.rowheadercolor);
			    cell.setPaddingBottom(5f);
			    cell.setBorderColor(BLUE_BORDER);
			    cell.setColspan(1);
			    pTable.addCell(cell);
            }
            
            // The list is fetched after the header row is built; a failure here drops the whole
            // table, since it is only added after the loop.
            List missingPatchesDetails = InvReportsUtil.getInstance().getMissingPatchDetails(resourceID);
            int i = 0;
            String[] columns = {"patchId", "bulletinId", "patchName", "patchDescription" , "severityName", "vendorName" , "patchType", "approvalStatus",
            		"downloadStatus", "releaseDate"};

            for(Object obj : missingPatchesDetails){
            	i++;
            	Color colour = PDFUtil.WHITE;
                if(i%2 == 0){
                	colour = PDFUtil.oddrowcolor;
                }

                // Each element is cast to Hashtable; values may be of any type because
                // String.valueOf turns them into text.
                Hashtable patchDetailsHash = (Hashtable)obj;

                for(String column : columns){
                	// String.valueOf prints a missing value as the text null rather than throwing.
                	PdfPCell cell = new PdfPCell(new Paragraph(String.valueOf(patchDetailsHash.get(column)), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
            }

            pTable.setWidthPercentage(100);
		    pTable.setSpacingAfter(10f);
		    document.add(pTable);

            // An empty list keeps the header-only table already added and follows it with a shaded
            // no-data note and a 15-point gap.
            if (missingPatchesDetails.size() == 0) {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                PdfPCell cell = new PdfPCell(new Paragraph(title, PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
			    pTableNew.setSpacingAfter(15f);
			    document.add(pTableNew);
            }
        } catch(SyMException e) { 
        	out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : SyMException occured while setting missing patches info", e);
        } catch (Exception e) {
        	out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting missing patches info", e);
        }
    }

    /**
     * Adds the history heading and an audit history title, then queries InvAuditEntry joined to
     * InvAuditHistory on AUDIT_ID for this computer, sorted on AUDIT_END_TIME with the ascending
     * flag false. For each audit it writes either a change-history block or one no-changes line,
     * and when there are no audits at all it writes a single no-changes table.
     */
    public static void setHistoryData(Document document, Long resourceID) {
        try {
            InvPDFUtil.addHeading(document, I18N.getMsg("dc.wc.inv.common.history"));
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.inventory.prohibitedSW.AUDIT_HISTORY"), dark_blue_text_small));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(5);
            pTable.setSpacingBefore(5);
            document.add(pTable);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            // Inner join, so only audit entries with a matching history row for this computer are
            // returned.
            Join join = new Join("InvAuditEntry", "InvAuditHistory", new String[]{"AUDIT_ID"}, new String[]{"AUDIT_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvAuditEntry", "AUDIT_END_TIME"), false);
            selectQuery.addSortColumn(sortColumn);
            // The column name "*" selects every column, so each InvAuditEntry row exposes
            // AUDIT_END_TIME and AUDIT_ID to the column loop below.
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria cri = new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
            if (cri != null) {
                selectQuery.setCriteria(cri);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.INFO, "Dataobject for Audit History: " + dataObject);
            int count = 0;
            Iterator iter_audit = dataObject.getRows("InvAuditEntry");
            // count tracks how many audits were seen; it only decides whether the final no-changes
            // table is added.
            while (iter_audit.hasNext()) {
                String auditTime = "--";
                Hashtable hwHistory = null;
                Hashtable swHistory = null;
                boolean historyAvailable = true;
                count++;
                Row auditRow = (Row) iter_audit.next();
                List columnList = auditRow.getColumns();
                // Scans the row's columns by name and picks out the end time and the audit id
                // wherever they appear in the list.
                for (int i = 0; i < columnList.size(); i++) {
                    String columnName = (String) columnList.get(i);

                    if (columnName.equals("AUDIT_END_TIME")) {
                        Object obj = auditRow.get(columnName);
                        if (obj != null) {
                            // A present end time is formatted with Utils.getEventTime; a null
                            // keeps the "--" placeholder in the heading text.
                            long dateInLong = 0;
                            dateInLong = (Long) obj;
                            auditTime = Utils.getEventTime(Long.valueOf(dateInLong));
                        }
                    }
                    if (columnName.equals("AUDIT_ID")) {
                        Object obj = auditRow.get(columnName);
                        if (obj != null) {
                            Long auditID = (Long) obj;
                            // 1 counts added items, 3 counts removed items
                            int hwAddedCount = InvReportsUtil.getInstance().getHWHistoryCounts(auditID, resourceID, 1);
                            int hwRemovedCount = InvReportsUtil.getInstance().getHWHistoryCounts(auditID, resourceID, 3);
                            int swAddedCount = InvReportsUtil.getInstance().getSWHistoryCounts(auditID, resourceID, 1);
                            int swRemovedCount = InvReportsUtil.getInstance().getSWHistoryCounts(auditID, resourceID, 3);
                            // All four counts zero marks the audit as unchanged and the history
                            // maps are not fetched; any non-zero count loads both the hardware and
                            // the software history for setHistoryDetails.
                            if (hwAddedCount == 0 && hwRemovedCount == 0 && swAddedCount == 0 && swRemovedCount == 0) {
                                historyAvailable = false;
                            } else {
                                historyAvailable = true;
                                InventoryHistoryDetails invHistory = new InventoryHistoryDetails();
                                hwHistory = invHistory.getHardwareHistory(auditID, resourceID);
                                swHistory = invHistory.getSoftwareHistory(auditID, resourceID);
                            }
                        }
                    }
                }
                // historyAvailable starts true for each row and only the all-zero count check
                // turns it false.
                if (historyAvailable) {
                    setHistoryDetails(auditTime, hwHistory, swHistory, document);
                } else {
                    // The no-changes text is the message followed directly by the audit time, for
                    // example the message then "--" when no time was stored.
                    auditTime = I18N.getMsg("dc.wc.inv.common.No_changes_detected_on") + auditTime;
                    pTable = new PdfPTable(1);
                    cell = new PdfPCell(new Paragraph(auditTime, PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    pTable.setWidthPercentage(100);
                    pTable.setSpacingAfter(5);
                    pTable.setSpacingBefore(10);
                    document.add(pTable);
                }
            }
            // No audit rows at all gives one unshaded no-changes table with a 15-point gap after
            // it.
            if (count == 0) {
                pTable = new PdfPTable(1);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NO_CHANGES_DETECTED"), PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(15);
                document.add(pTable);
            }
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting history details", ex);
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting history details", ex);
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting history details", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception while setting history details", ex);
        }
    }

    /**
     * Writes a shaded line with the change-history message and the audit time, then the hardware
     * changes and the software changes for that audit. hwHistory and swHistory must be non-null
     * maps carrying the count and list keys; anything thrown from the two helpers is caught here
     * and ends this audit's block.
     */
    private static void setHistoryDetails(String auditTime, Hashtable hwHistory, Hashtable swHistory, Document document) {
        try {
            String auditTimeStmt = I18N.getMsg("dc.wc.inv.common.Change_Historyon") + auditTime;
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(auditTimeStmt, PDFUtil.black_text_small));
            cell.setColspan(1);
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(5);
            pTable.setSpacingBefore(10);
            document.add(pTable);
            // Hardware changes are always written before software changes for the same audit.
            addHardwareHistory(hwHistory, document);
            addSoftwareHistory(swHistory, document);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
        }
    }

    /**
     * Writes the added and removed hardware of one audit. Each part appears only when its count is
     * above zero and consists of a bold count line and a four-column table of hardware name,
     * manufacturer, type and message. The counts are unboxed from Integer outside any try, so a
     * missing count throws to setHistoryDetails.
     */
    private static void addHardwareHistory(Hashtable hwHistory, Document document) {

        int hwAddedCount = (Integer) hwHistory.get("hwAddedCount");
        if (hwAddedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                // The count is passed as the message argument, so three added items produce the
                // added-hardware message formatted with 3.
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Added0", new Object[]{hwAddedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(3);
                document.add(pTable);
                pTable = new PdfPTable(4);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MESSAGE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                // hwAddedList must be a List of Hashtables; each entry becomes one four-cell row.
                List hwAdded = (List) hwHistory.get("hwAddedList");
                Iterator iter = hwAdded.iterator();
                while (iter.hasNext()) {
                    Hashtable hwTable = (Hashtable) iter.next();
                    // Row shading comes from the data: a STYLE of "zebra" picks the shaded colour,
                    // and anything else, a missing STYLE included, leaves the row white.
                    String color = (String) hwTable.get("STYLE");
                    Color backgroundColor = PDFUtil.WHITE;
                    if ("zebra".equals(color)) {
                        backgroundColor = PDFUtil.oddrowcolor;
                    }
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("HARDWARE_NAME"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("MANUFACTURER"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("HARDWARE_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("MESSAGE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5);
                document.add(pTable);
            } catch (DocumentException ex) {
                out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
            } catch (Exception e) {
                out.log(Level.SEVERE, "Inventory Management : Exception occured :", e);
            }
        }
        // The removed part does not depend on the added part; an error while writing the added
        // table is logged and the removed table is still attempted.
        int hwRemovedCount = (Integer) hwHistory.get("hwRemovedCount");
        if (hwRemovedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Removed0", new Object[]{hwRemovedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(3);
                document.add(pTable);
                pTable = new PdfPTable(4);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MESSAGE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                List hwRemoved = (List) hwHistory.get("hwRemovedList");
                Iterator iter = hwRemoved.iterator();
                while (iter.hasNext()) {
                    Hashtable hwTable = (Hashtable) iter.next();
                    String color = (String) hwTable.get("STYLE");
                    Color backgroundColor = PDFUtil.WHITE;
                    if ("zebra".equals(color)) {
                        backgroundColor = PDFUtil.oddrowcolor;
                    }
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("HARDWARE_NAME"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("MANUFACTURER"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("HARDWARE_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) hwTable.get("MESSAGE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(backgroundColor);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5);
                document.add(pTable);
            } catch (DocumentException ex) {
                out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
            }catch (Exception e) {
                out.log(Level.SEVERE, "Inventory Management : Exception occured :", e);
            }
        }
    }

    /**
     * Writes the added and removed software of one audit on the same pattern: a seven-column added
     * table of name, version, manufacturer, access type, license type, usage and installed date,
     * and a five-column removed table of name, version, manufacturer, access type and license
     * type, each shown only when its count is positive.
     */
    private static void addSoftwareHistory(Hashtable swHistory, Document document) {
        int swAddedCount = (Integer) swHistory.get("swAddedCount");
        if (swAddedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Software_Added0", new Object[]{swAddedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(3f);
                document.add(pTable);

                // Seven cells per row must match the seven header cells; adding a field means
                // adding both a header cell and a row cell.
                pTable = new PdfPTable(7);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACCESS_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.USAGE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_DATE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                List swAddedList = (List) swHistory.get("swAddedList");
                for (Iterator iterator = swAddedList.iterator(); iterator.hasNext();) {
                    Hashtable htVal = (Hashtable)iterator.next(); 
                    String style = (String) htVal.get("STYLE");
                    Color rowColour = PDFUtil.WHITE;
                    // As in the hardware history, shading comes from the STYLE value in the data,
                    // not from a row counter.
                    if ("zebra".equals(style)){
                        rowColour = PDFUtil.oddrowcolor;  
                    }
                    cell = new PdfPCell(new Paragraph((String) htVal.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("VERSION"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("MANUFACTURER"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("ACCESS_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("LICENSE_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("USAGE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("INSTALLED_DATE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(5f);
                document.add(pTable);
            } catch (DocumentException ex) {
                out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
            }catch (Exception ex) {
                out.log(Level.SEVERE, "Inventory Management : Exception occured :", ex);
            }
        }
        // Read outside the try for the added part, so the removed part is reached even when
        // writing the added table failed.
        int swRemovedCount = (Integer) swHistory.get("swRemovedCount");
        if (swRemovedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Software_Removed0", new Object[]{swRemovedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(5f);
                document.add(pTable);

                pTable = new PdfPTable(5);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                // The removed table labels its second column with the software version message but
                // fills it from the VERSION key, the same key the added table uses.
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_VERSION"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACCESS_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_TYPE"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);

                List swRemovedList = (List) swHistory.get("swRemovedList");
                for (Iterator iterator = swRemovedList.iterator(); iterator.hasNext();) {
                    Hashtable htVal = (Hashtable)iterator.next(); 
                    String style = (String) htVal.get("STYLE");
                    Color rowColour = PDFUtil.WHITE;
                    if ("zebra".equals(style)){
                        rowColour = PDFUtil.oddrowcolor;  
                    }
                    cell = new PdfPCell(new Paragraph((String) htVal.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("VERSION"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("MANUFACTURER"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("ACCESS_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph((String) htVal.get("LICENSE_TYPE"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(rowColour);
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(3f);
                document.add(pTable);
            } catch (DocumentException ex) {
                out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
            }catch (Exception ex) {
                out.log(Level.SEVERE, "Inventory Management : Exception occured :", ex);
            }
        }
    }
    /*
     * Software PDF Report start
     * 
     */
    
    //Software Details
    public static void setSoftwareSummary(Long softwareID,Document doc)
    {
        // Writes one software title's summary into a single outer table: an inner software summary
        // table, and for software whose SOFTWARE_TYPE is exactly "Commercial" and that has license
        // details, an inner license table beside it. The outer table has two columns only for that
        // commercial type and one otherwise.
        try {
            InvSWLicenseHandler swLicenseHandler=new InvSWLicenseHandler();
            HashMap swDetailHash = null;
            // License id 0 is passed to getSWLicenseDetails; the LICENSE_DETAILS list in the
            // returned map, when present, decides whether the license block is built.
            Long lic = 0l;
            // The current login id is passed on to getSoftwareDetailHash together with the license
            // map and the software id.
            Long technicianID = DCCoreUserHandler.getLoginId();
            swDetailHash = swLicenseHandler.getSWLicenseDetails(softwareID,lic);
            // swDetails supplies every displayed value, including the license owner, purchased
            // copies and compliance fields shown in the commercial block.
            Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash,softwareID,technicianID);
            PdfPTable pTable = new PdfPTable(1);
            String swType=(String)swDetails.get("SOFTWARE_TYPE");
            if(("Commercial").equals(swType))
            {
                 pTable = new PdfPTable(2);
            }
            PdfPTable innerTable1 = new PdfPTable(2);            
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_SUMMARY"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);
            float[] innerWidths = {40, 60};
            innerTable1.setWidths(innerWidths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            // Values are joined with an empty string, so a missing key prints null instead of
            // failing.
            cell = new PdfPCell(new Paragraph("" +swDetails.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("SOFTWARE_VERSION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.NETWORK_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.MANAGED_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("MANAGED_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor); 
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("SOFTWARE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor); 
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACCESS_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph("" +swDetails.get("ACCESS_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER); 
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.EDITION_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor); 
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" +swDetails.get("EDITION_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor); 
            innerTable1.addCell(cell);
            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Adding a PdfPTable directly to the outer table places it in the next free cell, here
            // the first column.
            pTable.addCell(innerTable1);                        
            
            
            // Three checks guard the license block: the LICENSE_DETAILS entry exists, its list is
            // non-empty, and its first element is non-null. Only the first license is considered,
            // and the values shown come from swDetails, not from that element.
            if(("Commercial").equals(swType))
            {  
                Object obj=swDetailHash.get("LICENSE_DETAILS");
                if(obj!=null){
                    List licDetailsList=(List)obj;
                    if(licDetailsList!=null && !licDetailsList.isEmpty()){
                        Object licDetailsHashObj=licDetailsList.get(0);                    
                        if(licDetailsHashObj!=null){
                            HashMap licDetailsHash=(HashMap)licDetailsHashObj;
                            InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                            PdfPTable innerTable2 = new PdfPTable(2);   
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_INFORMATION"), white_text_small));
                            cell.setBackgroundColor(PDFUtil.rowheadercolor);
                            cell.setBorderColor(PDFUtil.rowheadercolor);
                            cell.setColspan(2);
                            innerTable2.addCell(cell);
                            // The license table reuses the 40:60 widths of the summary table so
                            // the two blocks line up.
                            innerTable2.setWidths(innerWidths);
                            
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_OWNER"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                           
                            cell = new PdfPCell(new Paragraph("" +swDetails.get("LICENSE_OWNER"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                            
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PURCHASED_COPIES"), PDFUtil.black_text_small));
                            cell.setBackgroundColor(PDFUtil.oddrowcolor);
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                            cell = new PdfPCell(new Paragraph("" +swDetails.get("PURCHASED_COPIES"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            cell.setBackgroundColor(PDFUtil.oddrowcolor);
                            innerTable2.addCell(cell);     
                            
                            
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.No_ofInstallation"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                            cell = new PdfPCell(new Paragraph("" +swDetails.get("INSTALLATIONS"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);                            
                            innerTable2.addCell(cell);
                            
                            
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.COMPLIANCE_STATUS"), PDFUtil.black_text_small));
                            cell.setBackgroundColor(PDFUtil.oddrowcolor);
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                            cell = new PdfPCell(new Paragraph("" +swDetails.get("COMPLIANCE_STATUS"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);    
                            cell.setBackgroundColor(PDFUtil.oddrowcolor);
                            innerTable2.addCell(cell);

                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                            
                            cell = new PdfPCell(new Paragraph("" +swDetails.get("MAPPED_COMPUTER"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER); 
                            innerTable2.addCell(cell);
                            innerTable2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            // Right alignment and placement in the second outer column put the
                            // license block beside the summary.
                            pTable.addCell(innerTable2);                                                    
                       } 
                    }
                }
            }
            
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        }
        
    }

    /**
     * Writes one hardware item's details as an inner two-column table wrapped in a one-column
     * outer table: name, type, manufacturer, network installations and managed installations. hwID
     * is passed as given, with the current login id, to getHardwareDetails.
     */
    public static void setHWDetails(String hwID, Document doc){
       try{
            Long technicianID = DCCoreUserHandler.getLoginId();
            Hashtable hwDetails = InvUtil.getInstance().getHardwareDetails(hwID,technicianID);

            PdfPTable pTable = new PdfPTable(1);
            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Details"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);
            // Relative widths 40:60 keep the labels narrower than the values.
            float[] innerWidths = {40f,60f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            // + "" turns each value into text, so a missing key prints null instead of failing.
            cell = new PdfPCell(new Paragraph(hwDetails.get("hardwareName")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_TYPE"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("componentType")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("manufacturer")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.NETWORK_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("nwInstallations")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.MANAGED_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("managedInstallations")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            pTable.addCell(innerTable1);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }
    }

    /**
     * This method is used export the policy details into the pdf
     * @param policyID
     * @param doc
     */
    public static void setPolicyDetails(String policyID, Document doc){
        // Writes a policy table with group name, description, created time and modified time.
        // policyID is parsed once per lookup, three times in all, so a non-numeric id fails at the
        // first parse and nothing is added; that NumberFormatException lands in the general
        // handler.
        try{
            HashMap<String, String> policyDetails = BlockExecUtil.getPolicyDetails(Long.parseLong(policyID));

            JSONObject json = BlockExecUtil.getCustomGroupDetails(Long.parseLong(policyID));
            // JSONObject.getString throws when the key is missing, so a policy without a group
            // name ends the method before any table is built.
            String customGroup = json.getString("cgName");
            JSONObject descObj = BlockExecUtil.getPolicyDescription(Long.parseLong(policyID));
            String description = descObj.getString("description");
            // An empty description is replaced by "--" so the cell never renders blank.
            if(description.equals("")){
                description = "--";
            }

            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.policy_details"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);
            float[] innerWidths = {30f,70f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GROUP_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(customGroup, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(description, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.CREATED_TIME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            // Created and modified times are printed as stored in the map; a missing entry prints
            // null.
            cell = new PdfPCell(new Paragraph(policyDetails.get("addedTime")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MODIFIED_TIME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(policyDetails.get("modifiedTime")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            // This table is added directly at full width, with no outer wrapper table.
            innerTable1.setWidthPercentage(100f);
            innerTable1.setSpacingAfter(10f);
            doc.add(innerTable1);
        }catch(DataAccessException e){
            out.log(Level.SEVERE, "Inventory Management : policy Details Export PDF",e);
        }catch(DocumentException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } 
    }

    /**
     * This method is used to set the System Services data into the document
     * @param document
     * @param resourceID
     */
    public static void setSystemServicesData(Document document, Long resourceID){
        // Writes a bold count line and a seven-column services table of name, display name,
        // description, path, service type, startup mode and logon name, fetched with the table
        // name InvServices.
        try{
            List sysServiceList = InvReportsUtil.getInstance().getSystemServicesDetails(resourceID, "InvServices");

            PdfPTable pTable = new PdfPTable(1);
            // The count message takes the list size, so the line states how many services follow,
            // 0 for none.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Services0",new Object[]{sysServiceList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);

            pTable = new PdfPTable(7);
            // Relative widths 15:15:20:20:15:10:15 give description and path the most room; the
            // array must stay seven long to match the columns.
            float[] widths = {15f,15f,20f,20f,15f,10f,15f};
            pTable.setWidths(widths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DISPLAY_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATH_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_TYPE"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Startup_Mode"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LOGON_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            Color colour;
            int i = 0;
            // Counter raised before the shade test, so the first service is white and the second
            // shaded.
            for(Iterator iterator = sysServiceList.iterator();iterator.hasNext();){
                colour = PDFUtil.WHITE;
                i++;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable)iterator.next();

                // Each field is cast to String; a value of another type throws and the services
                // table is lost, though the count line was already added.
                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceDispName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceDesc")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("servicePath")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceSerType")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);    

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceStartMode")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceLogName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);

        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }
    }

    /**
     * This method is used to set System Groups data into the PDF document
     * @param document
     * @param resourceID
     */
    public static void setSystemGroupsData(Document document, Long resourceID){
        // Writes a count line and a five-column groups table weighted 20:20:20:5:40 with the
        // members column widest; rows read groupName, groupDesc, groupSID, groupStatus and
        // groupMembers, fetched with the table name InvGroups.
        try{
            List sysGroupList = InvReportsUtil.getInstance().getSystemGroupsDetails(resourceID, "InvGroups");

            PdfPTable pTable = new PdfPTable(1);
            // The count line is added on its own before the table, so it survives a later failure
            // while building the rows.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Groups0",new Object[]{sysGroupList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);
            
            pTable = new PdfPTable(5);
            float[] widths = {20f,20f,20f,5f,40f};
            pTable.setWidths(widths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MEMBERS"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            Color colour;
            int i = 0;
            // Counter raised before the shade test, so the first group is white and the second
            // shaded.
            for(Iterator iterator = sysGroupList.iterator();iterator.hasNext();){
                colour = PDFUtil.WHITE;
                i++;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable)iterator.next();

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupDesc")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupSID")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupStatus")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);     

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupMembers")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }  
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }
    }

    /**
     * Writes a count line and a fifteen-column table of system users: name, account type, caption,
     * description, domain, full name, SID, SID type and status, then flag columns for disabled,
     * local account, locked out, password changeable, password expires and password required.
     */
    public static void setSystemUsersData(Document document,Long resourceID) {
        try {
            List sysUserList=InvReportsUtil.getInstance().getSystemUsersDetails(resourceID,"InvSystemUsers");
            PdfPTable pTable=new PdfPTable(1);
            PdfPCell cell;
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Users0",new Object[]{sysUserList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);
            pTable=new PdfPTable(15);        	        	
            // Fifteen relative widths for fifteen columns; most flag columns get 5 units so the
            // text columns keep most of the width.
            float[] widths = {9f, 8f, 9f,12f,10f,10f,12f,5f,8f,5f,5f,5f,5f,5f,5f};
            pTable.setWidths(widths);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACC_TYPE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.CAPTION", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FULL_NAME", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID_TYPE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_DISABLED", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Is_LocalAcc", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_LOCKED_OUT", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_PWD_CHANGEABLE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Does_PwdExpire", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.compDetails.IS_PWD_REQ", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            Iterator iterator = sysUserList.iterator();
            int i =0;
            // Counter raised before the shade test, so the first user row is white and the second
            // shaded.
            while(iterator.hasNext()) {
                i++;
                Color colour = PDFUtil.WHITE;
                if (i%2 == 0 ){
                colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable) iterator.next();
                // Every field is cast to String, so the report helper must supply text for all
                // fifteen keys or leave them empty.
                cell=new PdfPCell(new Paragraph(((String)swDetailHash.get("userName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String) swDetailHash.get("userAccType"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userCaption"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userDesc"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userDomain"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String) swDetailHash.get("userFullName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userSID"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userSIDType"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsDis"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsLocAcc"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsLO"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdChan"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdExp"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdReq"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
            }
            catch(SyMException ex1) {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex1);
            }
            catch(DocumentException ex2) {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex2);
        }catch(Exception ex2) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex2);
	}
    }

    /**
     * Writes a count line, then one two-column 35:65 table per share with the share name as a
     * header bar, then share name, type, path, user limit, description and a permissions cell.
     * conditions is passed through unchanged to getSystemSharesDetails.
     */
    public static void setSystemSharesData(Document document,Long resourceID,List conditions) {
        try{
            List shares=InvReportsUtil.getInstance().getSystemSharesDetails(resourceID,"InvShares",conditions);
            PdfPTable pTable=new PdfPTable(1);
      
            PdfPCell cell1;
            // The count line uses the list size and is added before any share table.
            cell1=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Shares0",new Object[]{shares.size()}), black_text_bold));
            cell1.setColspan(1);
            cell1.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell1);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);
            // One two-column table per share
            for (int sl=0;sl<shares.size(); sl++){
            float[] widths ={35,65};
            pTable = new PdfPTable(2);
            pTable.setWidths(widths);
            // Each share is a Hashtable whose sharePermissions entry must be a List; a missing
            // entry throws and the catch ends the whole shares section, leaving earlier share
            // tables in place.
            Hashtable sharesList = (Hashtable)shares.get(sl);
            PdfPCell cell;
            // The share name appears twice: as the white header bar and again as the first value
            // row.
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareName"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_NAME", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_TYPE", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareType"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATH", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("sharePath"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.User_Limit", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareUserLimit"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareDesc"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_PERMISSIONS", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);

            List permissionList=(ArrayList)sharesList.get("sharePermissions");
            int listSize = permissionList.size();
            // With at least one permission the value cell is a nested four-column table of user,
            // read, change and full access; with none it is a single "--" cell.
            if(listSize!=0){
                 PdfPTable innerTable = new PdfPTable(4);
                 float[] innerWidths ={40,20,30,20};
                 innerTable.setWidths(innerWidths);
                 PdfPCell innerCell;
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.USER_NAME", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.READ_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.CHANGE_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FULL_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);

                 // j counts permission rows and is raised before the shade test, so the first
                 // permission is white and the second shaded.
                 int j = 0;
                 for(int hs =0; hs < listSize; hs++) {
                j++;
                Color colour = PDFUtil.WHITE;
                if (j%2 == 0 ){
                colour = PDFUtil.oddrowcolor;
                }
                Hashtable  permissionHash = (Hashtable)permissionList.get(hs);
                // The read, write and fullControl keys fill the read, change and full access
                // columns in that order.
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("shareUserName"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("read"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("write"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("fullControl"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
            }

                // These width and spacing settings are repeated after the permissions cell is
                // added and again before the table is added, so the final values are 100 percent
                // and 10 points.
                pTable.setWidthPercentage(95f);
                pTable.setSpacingAfter(10f);
                cell=new PdfPCell(innerTable);
			cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(10f);
        }
        else { 
         cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell); 
       }
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);           
            document.add(pTable);			
          }
            }
            catch(DocumentException ex)  {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting shares info", ex);
            }catch(Exception ex){
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting shares info", ex);
        }
    }

    /**
     * Writes a count line and a nine-column drivers table of device name, device type,
     * manufacturer, driver version, digital signer, driver date, installed date, provider and
     * remarks.
     */
    public static void setSystemDriversData(Document document, Long resourceID) {
        try {
            List sysDriverList = InvReportsUtil.getInstance().getSystemDriversDetails(resourceID);
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Drivers0", new Object[]{sysDriverList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);

            pTable = new PdfPTable(9);

            // Nine relative widths for nine columns; manufacturer and driver version get the most
            // room.
            float[] widths = {15.0f, 15.0f, 20.0f, 20.0f, 15.0f, 15.0f, 10.0f, 15.0f, 10.0f};
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.driver.DEVICE_NAME", new Object[]{}), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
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


            // Counter raised before the shade test, so the first driver is white and the second
            // shaded.
            int i = 0;
            Iterator iterator = sysDriverList.iterator();
            while (iterator.hasNext()) {
                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable) iterator.next();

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

                cell = new PdfPCell(new Paragraph((String) swDetailHash.get("remarks"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

            }

            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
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
     * Writes a heading band naming the metering rule and a six-column table with one white row for
     * that rule: name, file name, original file name, product name, run count and run time in
     * hours. The details come from getRulesDetails called with "reports".
     */
    public static void setSoftwareMeteringDetails(Long appDefID, Document document) {
        try {
            Hashtable appDetails = InvSWMeteringUtil.getInstance().getRulesDetails(appDefID, "reports");
            PdfPTable pTable = new PdfPTable(1);
            // The rule name is appended to the message text, so the band reads that message
            // followed directly by the name.
            String tabName = I18N.getMsg("dc.wc.inv.common.Details_of_Rule_", new Object[]{}) + appDetails.get("DEFINITION_NAME");
            PdfPCell cell = new PdfPCell(new Paragraph(tabName, tab_title));
            cell.setBackgroundColor(BLUE_BACKGROUND);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingBefore(10f);
            pTable.setSpacingAfter(5f);
            document.add(pTable);

            pTable = new PdfPTable(6);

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

            // Run count and run time use toString, so both must be present; a missing one throws
            // and the data table is lost, though the heading band was already added.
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
     * Builds every font here from the locale base font returned by PDFUtil, keeping each field's
     * size, style and colour, and also replaces four PDFUtil fonts. Because all of these fields
     * are static, the change applies to every later export in the process, including code that
     * only uses PDFUtil's fonts.
     */
    public static void setFonts() {

        BaseFont bf = PDFUtil.getBaseFontForLocale();

        tab_title = new Font(bf, 10, Font.NORMAL, Color.WHITE);
        dark_blue_text_big = new Font(bf, 10, Font.BOLD, DARK_BLUE);
        dark_blue_text_small = new Font(bf, 8, Font.BOLD, DARK_BLUE);
        black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        black_text_medium = new Font(bf, 9, Font.NORMAL, Color.BLACK);
        white_text_small = new Font(bf, 8, Font.NORMAL, Color.WHITE);

        // These PDFUtil fonts are the ones most table cells in this class use for values and
        // labels, so they are switched together with this class's own fonts.
        PDFUtil.black_text_small = new Font(bf, 8, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_medium = new Font(bf, 9, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        PDFUtil.white_text_small = new Font(bf, 8, Font.NORMAL, Color.WHITE);
    }

    /**
     * Despite its name, returns the license fields: an insertion-ordered map from localized labels
     * to license owner, purchased copies, installations, compliance status and mapped computers.
     * The order of the puts is the display order of the license section built in
     * setLicenseDetails(HttpServletRequest, ...).
     */
    public static LinkedHashMap setSoftwareDetails(Hashtable swDetails) throws Exception {
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put(I18N.getMsg("dc.common.LICENSE_OWNER",new Object[]{}), swDetails.get("LICENSE_OWNER"));
        hashMap.put(I18N.getMsg("dc.common.PURCHASED_COPIES",new Object[]{}), swDetails.get("PURCHASED_COPIES"));
        hashMap.put(I18N.getMsg("dc.inv.common.No_ofInstallation",new Object[]{}), swDetails.get("INSTALLATIONS"));
        hashMap.put(I18N.getMsg("dc.inv.common.COMPLIANCE_STATUS",new Object[]{}), swDetails.get("COMPLIANCE_STATUS"));
        hashMap.put(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP",new Object[]{}), swDetails.get("MAPPED_COMPUTER"));
        return hashMap;
    }
    /**
     * Returns the software fields: localized labels mapped to name, version, manufacturer, access
     * type, software type and edition type, in display order, for the software section of the
     * license page.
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
     * Maps each column label to itself. Its order matches, position by position, the nine values
     * that getPurchasedLicenseValues adds for each license, so the two must be kept in step.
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

    /**
     * Runs a raw query for every license linked to the managed software id and returns one list of
     * nine strings per license, sorted by license name: name, licensed to, copies, purchase date,
     * expiry date, mapped resource count, key, license file and invoice file. The two dates are
     * turned into text by getDate.
     */
    public static ArrayList getPurchasedLicenseValues(long softwareID) throws DataAccessException {
        ArrayList purchasedLicense = new ArrayList();
        ArrayList innerList = null;
        Connection c = null;
        DataSet ds = null;
        try {
            SelectQuery licenseSQ = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
            ArrayList selectColumns = new ArrayList();
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "LICENSE_NAME"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "LICENSED_TO"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "NO_OF_COPIES"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "PURCHASE_DATE"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"));
            selectColumns.add(Column.getColumn("InvSWLicToResourceSummary", "MAPPED_RESOURCE_COUNT"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "LICENSE_KEY"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "LICENSE_FILE_NAME"));
            selectColumns.add(Column.getColumn("InvSWLicenseDetails", "INVOICE_FILE_NAME"));
            licenseSQ.addSelectColumns(selectColumns);
            // The sort flag true orders the licenses by name; this is the row order of the
            // purchased-license table.
            licenseSQ.addSortColumn(new SortColumn(Column.getColumn("InvSWLicenseDetails", "LICENSE_NAME"), true));
            
            Join invSwJoin = new Join("InvLicenseToSWRel", "InvSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, 2);
            Join invSWLicenseJoin = new Join("InvLicenseToSWRel", "InvSWLicense", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, 2);
            Join invSWLicenseDetailsJoin = new Join("InvSWLicense", "InvSWLicenseDetails", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, 2);
            // The resource summary join uses a different join type from the other three joins.
            Join invSwLicToResourceSummaryJoin = new Join("InvSWLicenseDetails", "InvSWLicToResourceSummary", new String[]{"LICENSE_DETAILS_ID"}, new String[]{"LICENSE_DETAILS_ID"}, 1);
            
            licenseSQ.addJoin(invSwJoin);
            licenseSQ.addJoin(invSWLicenseJoin);
            licenseSQ.addJoin(invSWLicenseDetailsJoin);
            licenseSQ.addJoin(invSwLicToResourceSummaryJoin);
            
            // The id is passed as a string and compared against MANAGED_SW_ID with the given
            // comparator code.
            Criteria softwareIDCri = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), Long.toString(softwareID), 0);
            licenseSQ.setCriteria(softwareIDCri);
            // The connection and data set are opened by hand, so the finally block closes both,
            // each in its own try so one failing close does not skip the other.
            c = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(licenseSQ, c);
            if (ds != null) {
                while (ds.next()) {
                    innerList = new ArrayList();
                    // Columns are read by position 1 to 9 in the order they were added to
                    // selectColumns; reordering the select list changes which value lands in which
                    // table column.
                    innerList.add(ds.getString(1));
                    innerList.add(ds.getString(2));
                    innerList.add(ds.getString(3));
                    // getDate parses the string as a long, so a null or non-numeric date throws
                    // NumberFormatException, which the catches here do not handle; it leaves the
                    // method after the finally has closed the resources.
                    innerList.add(getDate(ds.getString(4)));
                    innerList.add(getDate(ds.getString(5)));
                    innerList.add(ds.getString(6));
                    innerList.add(ds.getString(7));
                    innerList.add(ds.getString(8));
                    innerList.add(ds.getString(9));
                    purchasedLicense.add(innerList);
                }
            }
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception while generating values list for purchased license", ex);
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception while generating values list for purchased license", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException ex) {
                out.log(Level.SEVERE, "Inventory Management : Exception while closing the dataset while generating purchased license", ex);
            }

            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                out.log(Level.SEVERE, "Inventory Management : Exception while closing the connection while generating purchased license", ex);
            }
        }
        return purchasedLicense;
    }

    /**
     * Turns a millisecond timestamp string into display text. "0" gives "-"; any other value is
     * read in the default time zone, its hour set to 12 and formatted with the pattern EEE, MMM dd
     * yyyy, hh:mm:ss, so the time part always starts with 12 while minutes and seconds stay as
     * stored.
     */
    public static String getDate(String longDate) {
        String date = "-";
        // A null or non-numeric argument throws NumberFormatException to the caller.
        long dateAsLong = Long.parseLong(longDate);
        if (dateAsLong == 0) {
            return date;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateAsLong);
        Date date1 = cal.getTime();
        date1.setHours(12);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy, hh:mm:ss");
        date = sdf.format(date1);
        return date;
    }
    
     /**
      * Builds a license page with the DCPdfDocument helpers: two vertical sections side by side,
      * the software fields from setLicenseDetails(Hashtable) first and the license fields from
      * setSoftwareDetails second, then a horizontal purchased-license table and an associated
      * computers label line. Exceptions are not caught and go to the caller.
      */
     public static void setLicenseDetails(HttpServletRequest request, long softwareID, Hashtable swDetails, Document document) throws Exception {
         
        LinkedHashMap hashedMap = setSoftwareDetails(swDetails);       
        DCPdfVerticalSection licenseVerticalSection = new DCPdfVerticalSection();
        licenseVerticalSection.title = I18N.getMsg("dc.common.LICENSE_DETAILS", new Object[0]);
        // Both vertical sections use one column of label/value pairs, a section width of 25 and
        // column widths 10 and 15.
        licenseVerticalSection.verticalColumnCount = 1;
        licenseVerticalSection.sectionDetails = hashedMap;
        licenseVerticalSection.sectionWidth = 25;
        licenseVerticalSection.columnWidths = new float[]{10, 15};
        DCPdfDocument pdfDocument = new DCPdfDocument(document);
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        // The theme colour is set from the request and the current user id before any section is
        // added.
        pdfDocument.setThemeColorValue(request, userID);
        hashedMap = setLicenseDetails(swDetails);
        DCPdfVerticalSection softwareVerticalSection = new DCPdfVerticalSection();
        softwareVerticalSection.title = I18N.getMsg("dc.common.SOFTWARE_DETAILS", new Object[0]);
        softwareVerticalSection.verticalColumnCount = 1;
        softwareVerticalSection.sectionDetails = hashedMap;
        softwareVerticalSection.sectionWidth = 25;
        softwareVerticalSection.columnWidths = new float[]{10, 15};
        // Array order is display order: the software section comes before the license section.
        DCPdfVerticalSection[] licenseSections = new DCPdfVerticalSection[]{softwareVerticalSection,licenseVerticalSection};
        pdfDocument.addMultipleVerticalPdfSection(licenseSections);
        
        hashedMap = setPurchasedLicense();
        DCPdfHorizontalSection purchasedLicenseSection = new DCPdfHorizontalSection();
        purchasedLicenseSection.title = I18N.getMsg("dc.inv.common.Purchased_License", new Object[0]);
        purchasedLicenseSection.columnDetails = hashedMap;
        // The purchase and expiry labels are named as date columns; they must equal keys of
        // setPurchasedLicense exactly, which holds because both use the same messages.
        ArrayList dateCols = new ArrayList();
        dateCols.add(I18N.getMsg("dc.common.PURCHASE_DATE", new Object[0]));
        dateCols.add(I18N.getMsg("dc.common.EXPIRY_DATE", new Object[0]));
        purchasedLicenseSection.dateColumns = dateCols;
        // Values come from the raw license query, one nine-value list per license.
        purchasedLicenseSection.valuesList = getPurchasedLicenseValues(softwareID);
        pdfDocument.addHorizontalPdfSection(purchasedLicenseSection);
        PdfPTable table_associatedComputers = new PdfPTable(1);
        table_associatedComputers.setWidthPercentage(100f);
        Phrase ph_associatedComputers = new Phrase();
        // Only the label and a colon are written, in PDFUtil's heading font, as a borderless
        // left-aligned line.
        ph_associatedComputers.add(new Chunk(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP", new Object[0]) + " : ", PDFUtil.black_text_heading));
        PdfPCell associatedComputersCell = new PdfPCell(ph_associatedComputers);
        associatedComputersCell.setBorder(Rectangle.NO_BORDER);
        table_associatedComputers.addCell(associatedComputersCell);
        table_associatedComputers.setHorizontalAlignment(Element.ALIGN_LEFT);
        document.add(table_associatedComputers);
    }
     
    /**
     * Adds a horizontal section titled with the group details message, with the four group column
     * labels and no date columns, after setting the theme colour from the request and the current
     * user. Exceptions reach the caller.
     */
    public static void setGroupDetails(HttpServletRequest request, String groupID, Document document) throws Exception{
        LinkedHashMap hashedMap = setGroupColumnDetails();
        DCPdfHorizontalSection groupHorizontalSection = new DCPdfHorizontalSection();
        groupHorizontalSection.title = I18N.getMsg("dc.rep.viewparams.group_details", new Object[0]);
        groupHorizontalSection.columnDetails = hashedMap;
        ArrayList dateCols = new ArrayList();
        groupHorizontalSection.dateColumns = dateCols;
        DCPdfDocument pdfDocument = new DCPdfDocument(document);
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        pdfDocument.setThemeColorValue(request, userID);
        pdfDocument.addHorizontalPdfSection(groupHorizontalSection);
    }
    
    
    
    /**
     * Writes one local group's name, description, SID and status as an inner table in a one-column
     * outer table. Values are read by message key from setGroupDescription's map and joined with
     * an empty string, so an id of null, empty or "0", which yields an empty map, prints null in
     * every value cell.
     */
    public static void groupDetails(String groupID, Document doc) {
        try {
            // A non-numeric id throws from setGroupDescription and is caught by the general
            // handler here, so no table is added.
            LinkedHashMap groupDetails = setGroupDescription(groupID);
            PdfPTable pTable = new PdfPTable(1);

            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.rep.viewparams.group_details", new Object[0]), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);

            float[] innerWidths = {30f, 70f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GROUP_NAME", new Object[0]), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" + groupDetails.get("dc.common.GROUP_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" + groupDetails.get("dc.common.DESCRIPTION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GROUP_SID", new Object[0]), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" + groupDetails.get("dc.common.GROUP_SID"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.grp.GROUP_STATUS", new Object[0]), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);
            cell = new PdfPCell(new Paragraph("" + groupDetails.get("dc.inv.grp.GROUP_STATUS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);


            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            pTable.addCell(innerTable1);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Software Details Export PDF : Exception occured while adding software details", ex);
        }
    }
    
    /**
     * Returns an insertion-ordered map from message keys to the fields of the InvGroups row whose
     * COMPONENT_ID equals groupID. Null, empty and "0" ids skip the query and return an empty map;
     * a non-numeric id throws NumberFormatException to the caller.
     */
    private static LinkedHashMap setGroupDescription(String groupID) throws Exception{
        LinkedHashMap hashMap = new LinkedHashMap();
        if (groupID != null && !groupID.equals("") && !groupID.equals("0")) {
            SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("InvGroups"));
            Criteria criteria= new Criteria(new Column("InvGroups", "COMPONENT_ID"), Long.valueOf(Long.parseLong(groupID)), QueryConstants.EQUAL);
            groupQuery.setCriteria(criteria);
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "COMPONENT_ID"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "NAME"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "DESCRIPTION"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "SID"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "STATUS"));
            // An empty or null data object leaves the map empty, with the same null output in
            // groupDetails as a skipped id.
            DataObject dataObject = DataAccess.get(groupQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                // Only the first matching row is used; the keys are message keys, not localized
                // text.
                Row groupRow = dataObject.getFirstRow("InvGroups");
                if (groupRow != null) {
                   hashMap.put("dc.common.GROUP_NAME", groupRow.get("NAME"));
                   hashMap.put("dc.common.DESCRIPTION", groupRow.get("DESCRIPTION"));
                   hashMap.put("dc.common.GROUP_SID", groupRow.get("SID"));
                   hashMap.put("dc.inv.grp.GROUP_STATUS", groupRow.get("STATUS"));
                }
            }
        }
        return hashMap;
    }
    
    /**
     * Column labels for the group section, each mapped to itself in display order: name,
     * description, SID and status.
     */
    private static LinkedHashMap setGroupColumnDetails() throws Exception{
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put(I18N.getMsg("dc.common.GROUP_NAME", new Object[0]), I18N.getMsg("dc.common.GROUP_NAME", new Object[0]));
        hashMap.put(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), I18N.getMsg("dc.common.DESCRIPTION", new Object[0]));
        hashMap.put(I18N.getMsg("dc.common.GROUP_SID", new Object[0]), I18N.getMsg("dc.common.GROUP_SID", new Object[0]));
        hashMap.put(I18N.getMsg("dc.inv.grp.GROUP_STATUS", new Object[0]), I18N.getMsg("dc.inv.grp.GROUP_STATUS", new Object[0]));
        return hashMap;
    }
}
