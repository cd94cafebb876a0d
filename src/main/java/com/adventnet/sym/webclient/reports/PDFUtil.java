package com.adventnet.sym.webclient.reports;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.inventory.InvPDFUtil;
import com.adventnet.sym.webclient.patch.PatchPDFUtil;
import com.adventnet.sym.webclient.reports.action.TablePDFRendererExt;
import com.adventnet.sym.webclient.tools.liveconnect.LiveToolsPdfUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared look and building of the PDF reports: colours, fonts for the user's locale, the
 * copyright line, the customer name, and the documents of the report views (inventory of a
 * computer, patch status of a computer, automatic deployment tasks, live tools).
 */
public class PDFUtil
{
    private static Logger logger = Logger.getLogger("PDFLogger");

    public static final Color WHITE = Color.WHITE;
    public static final Color BLUE_BACKGROUND = new Color(0x778899);
    public static final Color BLUE_BORDER = new Color(0xC9D7E7);
    public static final Color BLUE_STRIP = new Color(0x2C6EB5);
    public static final Color DARK_BLUE = new Color(0x234C89);
    public static final Color ROW_HEADER_BLUE = new Color(0x5B7FA6);
    public static final Color ODD_ROW_BLUE = new Color(0xEEF3F9);
    public static final Color EVEN_ROW_BLUE = WHITE;
    public static Color oddrowcolor = ODD_ROW_BLUE;
    public static Color rowheadercolor = ROW_HEADER_BLUE;

    public static Font black_text_small = new Font(Font.HELVETICA, 8, Font.NORMAL, Color.BLACK);
    public static Font black_text_medium = new Font(Font.HELVETICA, 9, Font.NORMAL, Color.BLACK);
    public static Font black_text_bold = new Font(Font.HELVETICA, 8, Font.BOLD, Color.BLACK);
    public static Font black_text_heading = new Font(Font.HELVETICA, 11, Font.BOLD, Color.BLACK);
    public static Font white_text_small = new Font(Font.HELVETICA, 8, Font.NORMAL, Color.WHITE);

    /** The colour of the next row: rows alternate between white and light blue. */
    public static Color getNextColor(Color current)
    {
        // Any colour other than WHITE, including null, is followed by WHITE, so a white, blue,
        // white sequence comes from feeding each result back in.
        return WHITE.equals(current) ? ODD_ROW_BLUE : WHITE;
    }

    /** Helvetica; for Chinese, Japanese and Korean the Asian font of the locale when it is on the class path. */
    public static BaseFont getBaseFontForLocale()
    {
        // The language comes from the JVM's default locale, not from the request.
        String lang = Locale.getDefault().getLanguage();
        try {
            if ("zh".equals(lang)) {
                return BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            } else if ("ja".equals(lang)) {
                return BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H", BaseFont.NOT_EMBEDDED);
            } else if ("ko".equals(lang)) {
                return BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", BaseFont.NOT_EMBEDDED);
            }
        } catch (Exception ex) {
            // A failed Asian font is logged only at FINE, and the code falls through to Helvetica.
            logger.log(Level.FINE, "No Asian font for " + lang, ex);
        }
        try {
            return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        } catch (Exception ex) {
            // When even Helvetica cannot be created, the failure surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }

    /** Builds the shared fonts on the locale's base font. */
    public static void setFonts()
    {
        BaseFont bf = getBaseFontForLocale();
        // Fonts built before setFonts runs stay on plain Helvetica, so fonts taken earlier keep
        // the old face.
        black_text_small = new Font(bf, 8, Font.NORMAL, Color.BLACK);
        black_text_medium = new Font(bf, 9, Font.NORMAL, Color.BLACK);
        black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        black_text_heading = new Font(bf, 11, Font.BOLD, Color.BLACK);
        white_text_small = new Font(bf, 8, Font.NORMAL, Color.WHITE);
    }

    public static String getCopyrightString()
    {
        // The year is taken from the current calendar each time the string is built.
        return "Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR) + ". All rights reserved.";
    }

    /** Adds the current customer's name (right aligned) as the table's next cell. */
    public static PdfPTable addCustomerNameToPDFReport(PdfPTable table)
    {
        String name = "";
        // Any failure while reading the name leaves it empty. A cell is still added, so the table
        // keeps the cell count its layout expects.
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            name = customerId == null ? "" : CustomerInfoUtil.getInstance().getCustomerName(customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the customer name", ex);
        }
        PdfPCell cell = new PdfPCell(new Phrase(new Chunk(name == null ? "" : name, black_text_bold)));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }

    private interface Content
    {
        void write(Document document) throws Exception;
    }

    private static ByteArrayOutputStream build(Content content) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4, 20, 20, 20, 20);
        PdfWriter.getInstance(document, out);
        document.open();
        content.write(document);
        document.add(new Phrase(new Chunk(getCopyrightString(), black_text_small)));
        document.close();
        return out;
    }

    /** Inventory of a computer, for the tab selected (summary, system, hardware, Software, history, ...). */
    public static ByteArrayOutputStream generateDocument(String toolId, Long resourceId, String selectedTab, Long userId, List conditions, HttpServletRequest request) throws Exception
    {
        return build(doc -> {
            InvPDFUtil.addHeading(doc, selectedTab);
            InvPDFUtil.setScanTime(resourceId, doc);
            // A null tab means the summary. The switch is case-sensitive, so "software" or any
            // unknown tab also falls to the summary.
            String tab = selectedTab == null ? "summary" : selectedTab;
            switch (tab) {
                case "system":
                    // The system tab also needs the computer's OS type, looked up from the
                    // resource ID.
                    InvPDFUtil.setSystemData(doc, resourceId, com.adventnet.sym.server.inventory.InvDBUtil.getOSType(resourceId));
                    break;
                case "hardware":
                    InvPDFUtil.setHardwareData(doc, resourceId);
                    break;
                case "Software":
                    InvPDFUtil.setSoftwareData(doc, resourceId);
                    break;
                case "history":
                    InvPDFUtil.setHistoryData(doc, resourceId);
                    break;
                case "Microsoft Store Apps":
                    InvPDFUtil.setMetroAppsData(doc, resourceId);
                    break;
                case "missingpatches":
                    InvPDFUtil.getInstance().setMissingPatchesData(doc, resourceId);
                    break;
                case "shares":
                    InvPDFUtil.setSystemSharesData(doc, resourceId, conditions);
                    break;
                default:
                    InvPDFUtil.setSummaryData(doc, resourceId);
            }
        });
    }

    /** An automatic patch deployment task: its scan, download and deployment status. */
    public static ByteArrayOutputStream generateDocument(String toolId, Long taskId, Long userId, HttpServletRequest request, String taskName) throws Exception
    {
        return build(doc -> {
            PatchPDFUtil.addHeading(doc, taskName);
            PatchPDFUtil.setAPDTaskTargetDetails(doc, taskId);
            PatchPDFUtil.setAPDTaskScanData(doc, taskId);
            PatchPDFUtil.setAPDTaskDownloadData(doc, taskId);
            PatchPDFUtil.setAPDTaskDeployData(doc, taskId);
            PatchPDFUtil.setAPDTaskPatchDeployData(doc, taskId);
        });
    }

    /** The processes of a computer (live tools) when a computer is given, else the rows of the report view of the tool id. */
    public static ByteArrayOutputStream generateDocument(String toolId, Long resourceId, Long userId, HttpServletRequest request) throws Exception
    {
        if (resourceId == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new TablePDFRendererExt().generatePDF((String) SYMReportUtil.getViewParams(Integer.valueOf(toolId)).get("VIEW_NAME"), request, out);
            return out;
        }
        // A computer ID selects the live-tools process list, written through build like the other
        // documents.
        return build(doc -> LiveToolsPdfUtil.setProcessDetails(request, resourceId, doc));
    }

    /** Patch status of a computer: its details and its missing patches. */
    public static ByteArrayOutputStream createDocument(String toolId, Long resourceId, Long userId, HttpServletRequest request) throws Exception
    {
        return build(doc -> {
            PatchPDFUtil.setSystemDetails(doc, resourceId);
            PatchPDFUtil.setPatchData(doc, resourceId, -1L, "missing", Boolean.FALSE);
        });
    }
}
