package com.adventnet.sym.webclient.patch;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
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

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchPDFUtil {

    static Logger out = Logger.getLogger(PatchPDFUtil.className);
    /**
     * 0xFFFFFF is white, so every cell border drawn with this colour is white despite the name.
     */
    public static final Color BLUE_BORDER = new Color(0xFFFFFF);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD,Color.BLACK);
    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);

    /**
     * Adds a one-column, full-width bar with white text on the row-header colour above a section.
     * Failures are only logged, so the caller keeps writing the document without the heading.
     */
    public static void addHeading(Document doc, String heading){
        try {
            PdfPTable t =  new PdfPTable(1);
        
            PdfPCell c = new PdfPCell(new Paragraph(heading,tab_title));
            c.setBackgroundColor(PDFUtil.rowheadercolor);
            c.setColspan(1);
            c.setBorder(Rectangle.NO_BORDER);
            t.addCell(c);
            t.setWidthPercentage(100);
            // Spacing of 10 before the bar keeps it apart from the table of the previous section.
            t.setSpacingBefore(10);
            doc.add(t); 
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while adding heading", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception while adding heading for ", ex);
        }
    }

    /**
     * Writes the download section for a task: a heading, one header row and one row per entry from
     * getDownloadDetails. No exception leaves this method. Any failure is logged, and the heading
     * may already be in the document without its table.
     */
    public static void setTaskDownloadData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            // The heading is added on its own before the table is built. If anything below fails,
            // the document keeps the heading with no table under it.
            addHeading(doc,I18N.getMsg("dc.patch.apd.graph.PATCH_DOWNLOAD_SUMMARY"));

            // Seven columns. Each data row below must add exactly seven cells. With fewer, cells
            // shift into the next row, and iText leaves out an incomplete last row.
            t = new PdfPTable(7);
            // Widths are relative and must match the column count, or setWidths throws
            // DocumentException. They sum to 100, so the ID column gets 15% and the bulletin
            // column 10%.
            float[] widths = new float[] { 15f, 10f, 15f, 15f, 15f, 15f, 15f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            // Header cells use the same shade as the even data rows below.
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Download_Time"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve download data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // An empty list still yields a table with only the header row.
            List downloadDetailList = patchConfigUtil.getDownloadDetails(taskId);
            Iterator it = downloadDetailList.iterator();
            int count = 0;
            Hashtable downloadDetailHash;
            while(it.hasNext()){
                // The count starts at 1, so the first data row is white and rows then alternate
                // with oddrowcolor.
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                downloadDetailHash = (Hashtable) it.next();

                // toString() throws NullPointerException if the entry has no patchId. The catch
                // below logs it, and the table is not added.
                c = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                // The other values are cast to String, so a non-String value throws
                // ClassCastException and the whole table is dropped.
                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("description"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("dloadStatus"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("size"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            // Spacing of 20 after this table, against 10 in the other sections, leaves a wider gap
            // before the next heading.
            t.setWidthPercentage(100);
            t.setSpacingAfter(20);
            // The table reaches the document only here, after every row is built, so the section
            // is added whole or not at all.
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
    }

    /**
     * Writes the missing-patch section for a task, built the same way as the download section. A
     * failure is logged and leaves the heading without a table.
     */
    public static void setTaskMissingPatchData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            addHeading(doc,I18N.getMsg("dc.patch.apd.graph.MISSING_PATCH_DETAILS"));

            // Six columns, so each data row below adds exactly six cells.
            t = new PdfPTable(6);
            // The weights sum to 90, not 100. They are relative, so the description column gets
            // 43/90, about 48% of the width, and ID and severity about 8% each.
            float[] widths = new float[] { 7f, 8f, 43f, 15f, 7f, 10f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_TYPE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.RELEASE_DATE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve missing patch data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // This list comes from getMissingPatchDetails, although the variables keep the
            // download names.
            List downloadDetailList = patchConfigUtil.getMissingPatchDetails(taskId);
            Iterator it = downloadDetailList.iterator();
            int count = 0;
            Hashtable downloadDetailHash;
            while(it.hasNext()){
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                downloadDetailHash = (Hashtable) it.next();

                // patchId and releasetime are converted with toString(), so they may be non-String
                // values but must not be null. A null throws NullPointerException, which drops the
                // table.
                c = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("description"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                // The keys are lowercase here ("patchtype", "releasetime") and must match those
                // returned by getMissingPatchDetails exactly. A missing key gives null.
                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("patchtype"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("severity"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(downloadDetailHash.get("releasetime").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            // Full width to line up with the heading bar added by addHeading.
            t.setWidthPercentage(100);
            t.setSpacingAfter(10);
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
    }

    /**
     * Writes the per-computer deployment section for a task: one row per entry from
     * getDeployDetails. A failure is logged and leaves the heading without a table.
     */
    public static void setTaskDeployData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            addHeading(doc,I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE"));

            // Seven columns, so each data row below adds exactly seven cells.
            t = new PdfPTable(7);
            // The weights sum to 100, so each value is the column's percentage of the table width.
            float[] widths = new float[] { 15f, 13f, 15f, 14f, 14f, 14f, 15f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_PATCHES"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Failed_Patches"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOY_STATUS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve deploy data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // Entries are read as Hashtables. A list element of another type throws
            // ClassCastException, and the table is dropped.
            List scanDetailList = patchConfigUtil.getDeployDetails(taskId);
            Iterator it = scanDetailList.iterator();
            int count = 0;
            Hashtable scanDetailHash;
            while(it.hasNext()){
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                scanDetailHash = (Hashtable) it.next();

                // Names are cast to String, while the three counts below use toString(). So the
                // counts may be numbers but must be present, since a null count throws
                // NullPointerException.
                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("branchOffice"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("missingCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("installedCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("failedCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("deployStatus"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            // Width and spacing are set after the rows are filled. They only need to be set before
            // doc.add, so the order among them does not matter.
            t.setWidthPercentage(100);
            t.setSpacingAfter(10);
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }
    }
}
