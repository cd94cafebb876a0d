package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchPDFUtil
{
    static Logger out = Logger.getLogger(className);

    public static final Color BLUE_BORDER = new Color(0x00FFFFFF);

    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);

    /**
     * Writes the deployment sections of the task report into the given document in a fixed order:
     * download, failed deployment files, per-system deployment, then patch deployment. Moving a
     * call moves its section in the PDF.
     */
    public static void setAPDTaskDeploymentDetails(Document document, Long taskId, Hashtable taskDetails){

        try {
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

            // Each section method catches its own exceptions, so a failed section is only logged
            // and the next section is still written. This outer catch only sees errors raised
            // outside those methods.
            setAPDTaskDownloadData(document,taskId);
            setAPDTaskDepFileFailedData(document,taskId);
            setAPDTaskDeployData(document,taskId);
            setAPDTaskPatchDeployData(document,taskId);

        }
        catch(Exception ee){
            out.log(Level.SEVERE,"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",ee);
        }

    }

    /**
     * Adds a seven-column table with one row per computer from the task's scan details. The
     * heading is added before the table is built, so if a later step fails, the document keeps the
     * heading without a table under it.
     */
    public static void setAPDTaskScanData(Document doc, Long taskId){

        try {

            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.TASK_SCAN_SUMMARY"));

            // The column count must match the seven widths below and the seven cells added per
            // row. PdfPTable fills cells left to right and wraps after seven, so one extra or
            // missing cell shifts every following row.
            PdfPTable pTable = new PdfPTable(7);

            // Widths are relative and sum to 100, so each value is a percentage of the table
            // width. Here the scan-time column gets 10% and the others 15%. setWidths throws
            // DocumentException if the array length differs from the column count.
            float[] widths = new float[] {15f, 15f, 15f, 15f, 10f,15f,15f};
            pTable.setWidths(widths);

            // Header cells use the same background as even data rows, so the header and the second
            // row share a colour.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SCAN_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.Last_Scan_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_CONTACT_TIME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // An empty list still produces a table with only the header row.
            List scanDetailList = patchConfigUtil.getAPDScanDetails(taskId);
            int i = 0;
            for(Iterator iterator = scanDetailList.iterator(); iterator.hasNext();) {

                // i is incremented before the parity test, so the first data row (i = 1) is white
                // and the second (i = 2) takes oddrowcolor, which alternates the rows.
                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }

                // Every entry must be a Hashtable. Each value read below is cast to String, so a
                // value of another type raises ClassCastException and the whole table is dropped
                // by the catch below.
                Hashtable scanDetailHash = (Hashtable) iterator.next();

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               
                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("osName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
              

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("lastContactTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanRemarks"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                

            }

            // The table spans the full page width, and 10 points of space separate it from the
            // next section.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            // The table reaches the document only here, after every row has been built. Any
            // exception before this point leaves out the entire table, not just a partial one.
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
    }

    /**
     * Adds the patch download table with one row per patch for the task, using the same layout and
     * row colouring as the scan table.
     */
    public static void setAPDTaskDownloadData(Document doc, Long taskId){

        try {
            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.PATCH_DOWNLOAD_SUMMARY"));



            PdfPTable pTable = new PdfPTable(7);

            // 15 + 10 + 15 × 5 = 100, so the bulletin column gets 10% and each of the other six
            // columns gets 15%.
            float[] widths = new float[] {15f, 10f, 15f, 15f, 15f, 15f, 15f};
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Download_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // Row counter for alternating colours. The first data row is white.
            int i = 0;


                PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
                List downloadDetailList = patchConfigUtil.getAPDDownloadDetails(taskId);

                for (Iterator iterator = downloadDetailList.iterator(); iterator.hasNext();) {

                    i++;
                    Color colour = PDFUtil.WHITE;
                    if(i%2==0){
                        colour = PDFUtil.oddrowcolor;
                    }

                    Hashtable downloadDetailHash = (Hashtable) iterator.next();

                    // patchId is read with toString() rather than a cast, so it may be a
                    // non-String value such as a number. A null value throws NullPointerException,
                    // which drops the whole table through the generic catch.
                    cell = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    // The remaining values must be Strings, or null.
                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("description"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadStatus"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    // Size is cast to String, so it must already be formatted text and not a
                    // number.
                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                }
            pTable.setWidthPercentage(100);
            // Uses 20 points of space after this table, where the other tables use 10.
            pTable.setSpacingAfter(20f);
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
    }

    /**
     * Adds the per-system deployment table with columns for name, domain, remote office, missing,
     * installed and failed patch counts, and deploy status, one row per computer.
     */
    public static void setAPDTaskDeployData(Document doc, Long taskId){
        try {
            PdfPCell cell = null;

            addHeading(doc, I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE"));

            PdfPTable pTable = new PdfPTable(7);

            // 15 + 13 + 15 + 14 + 14 + 14 + 15 = 100, so each width is a percentage of the table
            // width.
            float[] widths = new float[] {15f, 13f, 15f, 14f, 14f, 14F, 15F};
            pTable.setWidths(widths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Failed_Patches"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOY_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // The list holds deployment rows even though the variable names refer to scan details.
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            List scanDetailList = patchConfigUtil.getAPDDeployDetails(taskId);

            int i = 0;
            for(Iterator iterator = scanDetailList.iterator(); iterator.hasNext();){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }

                Hashtable scanDetailHash = (Hashtable) iterator.next();

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("branchOffice"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                // The three count values are printed with toString(), so they can be numeric
                // objects. If any count is missing, toString() on null throws, and this whole
                // table is left out of the document.
                cell = new PdfPCell(new Paragraph(scanDetailHash.get("missingCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("installedCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("failedCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                // Deploy status is cast to String, unlike the counts above.
                cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("deployStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            // The table is added only after every row is built, so a failed row removes the entire
            // table while the heading added earlier stays in the document.
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }

    }

}
