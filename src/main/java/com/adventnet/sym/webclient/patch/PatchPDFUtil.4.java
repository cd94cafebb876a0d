package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.data.ExportDataObjectService;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains Utility Methods for Patch Management PDF Export Functionalities
 */

public class PatchPDFUtil {

    static Logger out = Logger.getLogger(PatchPDFUtil.className);
    public final static Color BLUE_BORDER = new Color(0xffffff);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8f, 1, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8f, Font.NORMAL, Color.WHITE);

    /**
     * Writes the application summary table: an "All Products" totals row, then one row for the OS,
     * then Microsoft products (type 0) followed by non-Microsoft products (type 1). All values
     * come from PatchUtil for the given resource, task and tab. Any failure is logged and the
     * table is left out of the document.
     */
    public static void setApplicationData(Document document, Long resourceID, Long taskId, String tabSelection) {

        PatchUtil patchutil = null;
        try {
            patchutil = PatchUtil.getInstance();
            Hashtable osDetails = patchutil.getOSPatches(resourceID, taskId, tabSelection);

            // The app type passed to getProductSummaryList selects the product group: 0 for
            // Microsoft products and 1 for the rest.
            int appType = 0;
            List microsoftProList = patchutil.getProductSummaryList(resourceID, appType, taskId, tabSelection);
            appType = 1;
            List nonmicrosoftProList = patchutil.getProductSummaryList(resourceID, appType, taskId, tabSelection);
            Color colour;

            int appColumnCount = 4;
            // The declined column is shown only when the total declined count is above zero; the
            // same count then decides every row below, so the header and data rows always have the
            // same number of cells.
            if (Integer.parseInt(osDetails.get("TotalDeclined").toString()) > 0) {
                appColumnCount = 5;
            }

            // Widths are relative weights and must have one entry per column; both sets add up to
            // 100, giving the name column 40 percent.
            float widths[];
            if (appColumnCount == 4) {
                widths = new float[]{40, 20, 20, 20};
            } else {
                widths = new float[]{40, 15, 15, 15, 15};
            }
            PdfPTable pTable = new PdfPTable(appColumnCount);
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.applicationlist.Application_Summary"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(5);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VENDOR_NAME"), black_text_bold));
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
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.declined_patches"), black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }

            // The totals row has an empty vendor cell so the counts line up under the Missing,
            // Installed and Declined headers.
            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.applicationlist.All_Products"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph("", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("TotalMissing").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("TotalAvailable").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(osDetails.get("TotalDeclined").toString(), PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }

            // The OS row always uses the shaded colour, so the first product row after it, with i
            // equal to 1, is white and the striping continues without two shaded rows in a row.
            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph((String) osDetails.get("productName") +  " " + (String) osDetails.get("SPNAME") +"(OS)" , PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph((String) osDetails.get("vendorName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("Missing").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("Available").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(osDetails.get("Declined").toString(), PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }

            // The row counter is shared across both product lists so the alternating colours carry
            // on from the Microsoft rows into the non-Microsoft rows; odd rows are white and even
            // rows shaded.
            int i = 0;
            // A null or empty list simply adds no rows; the table still holds the header, totals
            // and OS rows.
            if (microsoftProList != null && microsoftProList.size() > 0) {
                Iterator iter = microsoftProList.iterator();
                while (iter.hasNext()) {
                    i++;
                    colour = PDFUtil.WHITE;
                    if (i % 2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable detailHash = (Hashtable) iter.next();
                    // Product name and service pack name are joined with a space; a missing
                    // service pack shows as the text null.
                    cell = new PdfPCell(new Paragraph((String) detailHash.get("productName") + " " + (String) detailHash.get("SpName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) detailHash.get("vendorName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Missing").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Available").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                    if (appColumnCount == 5) {
                        cell = new PdfPCell(new Paragraph(detailHash.get("Declined").toString(), PDFUtil.black_text_small));
                        cell.setBorderColor(BLUE_BORDER);
                        cell.setBackgroundColor(colour);
                        pTable.addCell(cell);
                    }
                }
            }


            if (nonmicrosoftProList != null && nonmicrosoftProList.size() > 0) {
                Iterator iter1 = nonmicrosoftProList.iterator();
                while (iter1.hasNext()) {
                    i++;
                    colour = PDFUtil.WHITE;
                    if (i % 2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable detailHash = (Hashtable) iter1.next();
                    cell = new PdfPCell(new Paragraph((String) detailHash.get("productName") + " " + (String) detailHash.get("SpName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) detailHash.get("vendorName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Missing").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Available").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                    if (appColumnCount == 5) {
                        cell = new PdfPCell(new Paragraph(detailHash.get("Declined").toString(), PDFUtil.black_text_small));
                        cell.setBorderColor(BLUE_BORDER);
                        cell.setBackgroundColor(colour);
                        pTable.addCell(cell);
                    }
                }
            }
            // Width is set only after all cells are added, and the table is added to the document
            // last, so a failure while building rows leaves the document without a partial table.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Application and Patch Summary Export PDF : Exception occured while setting application data", ex);
        }
    }

    /**
     * Builds one Hashtable per affected patch of the resource, with id, bulletin, localized
     * severity, status, description and type. Missing patches are listed before installed ones.
     * forDeclined is passed through to the service that chooses which affected patches are read.
     */
    private static List getPatchInfo(long resourceID, long taskId, String tabSelection, Boolean forDeclined) {
        out.log(Level.FINE, "Patch Management : Entered into getPatchInfo()");
        List patchDetailsList = new ArrayList();
        List installPatchDetailsList = new ArrayList();
        try {
            ExportDataObjectService exportDOService = new ExportDataObjectService();
            HashMap affPatchIdStatusHash = exportDOService.getAffPatchIdStatusHashForRes(resourceID, forDeclined);

            //Getting PatchInfo by passing AffectedPatchs Ids
            Object[] patchIds = new Object[affPatchIdStatusHash.size()];
            Set keyset = affPatchIdStatusHash.keySet();
            Iterator iter = keyset.iterator();
            int count = 0;
            while (iter.hasNext()) {
                patchIds[count] = iter.next();
                count++;
            }

            // A taskId of -1 means no task filter, so every affected patch of the resource is
            // kept; any other value narrows the ids to those the task covers, and the array is
            // replaced by the task's list.
            if (taskId != -1) {
                List affectedPatchList = PatchUtil.getInstance().getAPDPatchesForTask(taskId, patchIds, tabSelection);
                patchIds = affectedPatchList.toArray();
            }
            DataObject patchInfoDO = EPMDataProvider.getInstance().getPatchesInfo(patchIds);
            if (!patchInfoDO.isEmpty()) {
                Iterator itr = patchInfoDO.getRows("Patch");
                while (itr.hasNext()) {
                    Row patchRow = (Row) itr.next();
                    Hashtable patchHash = new Hashtable();
                    Long patchId = (Long) patchRow.get("PATCHID");
                    patchHash.put("PATCH_ID", patchRow.get("PATCHID"));
                    patchHash.put("BULLETINID", patchRow.get("BULLETINID"));
                    patchHash.put("SEVERITY", I18N.getMsg(patchRow.get("I18N").toString()));

                    // status 202 marks a missing patch
                    int statusId = (Integer) affPatchIdStatusHash.get(patchId);
                    if (statusId == 202) {
                        patchHash.put("PATCH_STATUS", I18N.getMsg("dc.common.MISSING"));
                    } else {
                        patchHash.put("PATCH_STATUS", I18N.getMsg("dc.common.INSTALLED"));
                    }

                    //Getting PatchDetailsRow for the patchId 
                    String desc = "";
                    // The criteria's last argument 0 is the equality comparator, so this picks the
                    // details row whose PATCHID matches the current patch.
                    Criteria patchDetailCrit = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), patchId, 0);
                    Row patchDetailsRow = patchInfoDO.getRow("PatchDetails", patchDetailCrit);
                    // A patch without a details row gets an empty description, not null, so the
                    // table cell always has text.
                    if (patchDetailsRow != null) {
                        desc = (String) patchDetailsRow.get("DESCRIPTION");
                    }
                    patchHash.put("DESCRIPTION", desc);

                    Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchId, 0);
                    Row patchTypeRow = patchInfoDO.getRow("PMPatchType", patchTypeCrit);
                    int type = Integer.parseInt(patchTypeRow.get("TYPE").toString());
                    // type 2 is a third party patch
                    if (type != 2) {
                        patchHash.put("PATCH_TYPE", I18N.getMsg("desktopcentral.patch.deviceInventory.os_Apps"));
                    } else {
                        patchHash.put("PATCH_TYPE", I18N.getMsg("dc.patch.configutil.Third_Party"));
                    }
                    // Missing and installed patches are gathered into separate lists so that
                    // missing ones always come first in the result, with installed ones appended
                    // after the loop; order within each group follows the row order of the data
                    // object.
                    if (statusId == 202) {
                        patchDetailsList.add(patchHash);
                    } else {
                        installPatchDetailsList.add(patchHash);
                    }
                }
                // The append happens only when patch rows were found; with an empty data object
                // both lists stay empty and an empty list is returned.
                patchDetailsList.addAll(installPatchDetailsList);
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Patch Management : SQLException while getting patch Info", ex);
        }
        return patchDetailsList;
    }

    /**
     * Writes a heading followed by a single full-width cell holding the message, used when a task
     * section has text instead of a table.
     */
    public static void setTaskMsg(Document doc, String title, String message) {
        try {
            addHeading(doc, title);
            PdfPTable pTable = new PdfPTable(1);
            float widths[] = new float[]{100};
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(message, black_text_bold));
            cell.setBackgroundColor(PDFUtil.WHITE);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);

        } catch (DocumentException e2) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting Message Info", e2);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting Message Info", ex);
        }
    }

    /**
     * Writes the task scan summary: a heading, a seven-column header row and one row per computer
     * returned by getScanDetails for the task. Errors from the lookup, the document or anything
     * else are logged and the table is not added.
     */
    public static void setTaskScanData(Document doc, Long taskId) {
        try {
            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.TASK_SCAN_SUMMARY"));
            PdfPTable pTable = new PdfPTable(7);
            // Seven weights for the seven columns; scan time gets the narrowest share, 10 out of
            // 100.
            float widths[] = new float[]{15, 15, 15, 15, 10, 15, 15};
            pTable.setWidths(widths);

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

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Scan_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_CONTACT_TIME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Scan_Remarks"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            List scanDetailList = new PatchConfigUtil().getScanDetails(taskId);

            // Rows alternate starting with white for the first computer and shaded for the second,
            // matching the header's shaded colour only on even rows.
            int i = 0;
            for (Iterator iterator = scanDetailList.iterator(); iterator.hasNext();) {
                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                // Each entry is read as a Hashtable of string values; every field is cast to
                // String, so the scan details must supply text for all seven keys.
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
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        } catch (SyMException e1) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", e1);
        } catch (DocumentException e2) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", e2);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", ex);
        }
    }

}
