package com.adventnet.sym.webclient.patch;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the PDF sections of the patch summary export. Both methods log failures at SEVERE and
 * return, so a failed section is left out of the document rather than ending the export.
 */
public class PatchPDFUtil
{
    static Logger out = Logger.getLogger(PatchPDFUtil.className);
    /**
     * Despite the name, 0xffffff is white, so cell borders blend into white rows and show as thin
     * white lines on the shaded rows.
     */
    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font black_text_bold = FontFactory.getFont("Lato",8, Font.BOLD, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato",8, Font.NORMAL, Color.WHITE);
    /**
     * Adds a two-column label/value table for one resource. Any exception, including a null from a
     * lookup that is unboxed or read, drops the whole table, because document.add only runs after
     * every row is built.
     */
    public static void setSystemDetails(Document document,Long resourceID)
    {
        PatchUtil patchutil =null;
        try
        {
            patchutil = PatchUtil.getInstance();
            // OperatingSystem, ServicePack and OSLanguage are read from this table by key below,
            // so a null return here ends the method through the catch block.
            Hashtable resourceDetails = patchutil.getOSDetails(resourceID);
            // Two equal columns; the array length must match the column count passed to PdfPTable,
            // or setWidths rejects it.
            float[] widths ={50f,50f};
            PdfPTable pTable = new PdfPTable(2);
            pTable.setWidths(widths);
            PdfPCell cell = null;
            Color colour = null;

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SYSTEM_DETAILS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            // The header spans both columns so that later cells fill whole rows in label, value
            // pairs.
            cell.setColspan(2);
            pTable.addCell(cell);

            // Row colours alternate between white and oddrowcolor by hand. Adding or removing a
            // row means flipping the colours of every row after it to keep the striping.
            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            String nameOfRes = SYMClientUtil.getNameOfResource(resourceID);
            cell = new PdfPCell(new Paragraph(nameOfRes,PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("OperatingSystem"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_PACK"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("ServicePack"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LANGUAGE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("OSLanguage"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HEALTH_STATUS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // A null health status is shown as the localized not-applicable text, not as a dash.
            String health = patchutil.getResourceHealthStatus(resourceID);
            if(health !=null)
                cell = new PdfPCell(new Paragraph(health, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph (I18N.getMsg("desktopcentral.common.not_applicable"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String resIP = SoMUtil.getInstance().getResourceIP(resourceID);
            // The IP is the only field where an empty string is also replaced by "--". The other
            // fields test only for null.
            if(resIP != null && !resIP.equals(""))
                cell = new PdfPCell(new Paragraph(resIP, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.common.netBiosName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
            if(nameSpace !=null)
                cell = new PdfPCell(new Paragraph(nameSpace, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
            if(remoteOffcieName !=null)
                cell = new PdfPCell(new Paragraph(remoteOffcieName, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.common.loggedOnUser"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String lastLoggedUserName =  InvReportsUtil.getInstance().getUserName(resourceID);
            if(lastLoggedUserName !=null)
                cell = new PdfPCell(new Paragraph(lastLoggedUserName, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.common.not_applicable"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // Zero stands for no successful scan and prints "--". A null return would throw on
            // longValue and lose the whole table.
            Long lastScanTime = patchutil.getLastSuccessfulScanTime(resourceID);
            if(lastScanTime.longValue()!= 0L)
            {
                // This instance is never used; getEventTime is called statically.
                Utils utils = new Utils();
                cell = new PdfPCell(new Paragraph(Utils.getEventTime(lastScanTime), PDFUtil.black_text_small));
            }
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // The width percentage and spacing are set after the rows are built, but before the
            // table is added to the document, which is when they take effect.
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        }
        catch(Exception ex)
        {
            out.log(Level.SEVERE,"Patch Management : Application and Patch Summary Export PDF : Exception occured while setting System data",ex);
        }
    }

    /**
     * Adds a six-column patch table for the given resource and task. When getPatchInfo returns an
     * empty list, nothing is added, not even the title row. A null list throws and is logged.
     */
    public static void setPatchData(Document document,Long resourceID,long taskId, String tabSelection, Boolean forDeclined)
    {
        try
        {
            List patchList = getPatchInfo(resourceID, taskId, tabSelection, forDeclined);
            if(!patchList.isEmpty())
            {
                // Relative widths sum to 100, so each is a percentage. The description takes half
                // the page, and the remaining columns split the other half 8/10/12/8/12.
                float[] widths ={8f,10f,50f,12f,8f,12f};
                PdfPTable pTable = new PdfPTable(6);
                pTable.setWidths(widths);

                PdfPCell cell = null;
                Color colour   = null;

                String title = I18N.getMsg("dc.patch.patchsummary.Patch_Summary");
                // forDeclined is unboxed here, so a null Boolean throws before any table is added.
                if(forDeclined)
                    title = I18N.getMsg("dc.patch.patchsummary.Declined_Patch_Summary");
                // The title spans all six columns, so the column-header row below starts on a
                // fresh line.
                cell = new PdfPCell(new Paragraph(title,white_text_small));
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setBorderColor(PDFUtil.rowheadercolor);
                cell.setColspan(6);
                pTable.addCell(cell);

                // The column-header row is bold on oddrowcolor. The order of the six header cells
                // must match the order of the value cells in the loop.
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_STATUS"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_TYPE"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                Iterator iter = patchList.iterator();
                int i=0;
                while(iter.hasNext())
                {
                    // i counts from 1, so the first data row is white and even rows are shaded.
                    // For example, rows 1, 3 and 5 are white and rows 2 and 4 are oddrowcolor.
                    i++;
                    colour = PDFUtil.WHITE;
                    if(i%2 ==0 )
                    {
                        colour = PDFUtil.oddrowcolor;
                    }
                    // Each element must be a Hashtable keyed by column name. Any other element
                    // type throws and drops the whole table.
                    Hashtable detailHash = (Hashtable)iter.next();

                    // PATCH_ID is converted with toString, so it may be non-string but must not be
                    // null. The other columns are cast to String.
                    cell = new PdfPCell(new Paragraph(detailHash.get("PATCH_ID").toString(),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("BULLETINID"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("DESCRIPTION"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("PATCH_STATUS"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("SEVERITY"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("PATCH_TYPE"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(10f);
                document.add(pTable);
            }
        }
        catch(Exception ex)
        {
            out.log(Level.SEVERE,"Patch Management : Application and Patch Summary Export PDF : Exception occured while setting patch data",ex);
        }
    }
}
