package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {

    static Logger out = Logger.getLogger(InvPDFUtil.className);
    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);

    /**
     * Writes the audit-history section for one computer: a heading, then one block per audit
     * entry, newest first. If there are no entries, a single "no changes" note is written instead.
     * Every exception is logged and swallowed, so callers get no signal and the document may hold
     * a partial section.
     */
    public static void setHistoryData(Document document, Long resourceID) {
        try {
            InvPDFUtil.addHeading(document, I18N.getMsg("dc.wc.inv.common.history"));
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.inventory.prohibitedSW.AUDIT_HISTORY"), dark_blue_text_small));
            cell.setColspan(1);
            cell.setBorder(0);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(5);
            pTable.setSpacingBefore(5);
            document.add(pTable);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            Join join = new Join("InvAuditEntry", "InvAuditHistory", new String[]{"AUDIT_ID"}, new String[]{"AUDIT_ID"}, 2);
            selectQuery.addJoin(join);
            // false sorts descending, so the latest audit end time comes first.
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvAuditEntry", "AUDIT_END_TIME"), false);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria cri = new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"), resourceID, 0);
            if (cri != null) {
                selectQuery.setCriteria(cri);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.INFO, "Dataobject for Audit History: " + dataObject);
            // Counts every audit row, including those with no changes, so the closing "no changes"
            // note appears only when the query returned no rows at all.
            int count = 0;
            Iterator iter_audit = dataObject.getRows("InvAuditEntry");
            while (iter_audit.hasNext()) {
                String auditTime = "--";
                Hashtable hwHistory = null;
                Hashtable swHistory = null;
                // Reset for each audit row so values from the previous audit never carry over.
                boolean historyAvailable = true;
                count++;
                Row auditRow = (Row) iter_audit.next();
                List columnList = auditRow.getColumns();
                // Columns are scanned in whatever order the row gives. Time and ID are collected
                // first and the block is rendered only after the loop, so column order does not
                // matter.
                for (int i = 0; i < columnList.size(); i++) {
                    String columnName = (String) columnList.get(i);

                    if (columnName.equals("AUDIT_END_TIME")) {
                        Object obj = auditRow.get(columnName);
                        if (obj != null) {
                            long dateInLong = 0;
                            // The stored end time must be a Long; any other type fails this cast
                            // and the whole section stops via the catch below.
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
                            // The detailed hardware and software lookups run only when at least
                            // one of the four counts is nonzero. Otherwise the audit gets a
                            // one-line note.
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
                if (historyAvailable) {
                    setHistoryDetails(auditTime, hwHistory, swHistory, document);
                } else {
                    // The localized text is followed directly by the time, e.g. "<message>" + "--"
                    // when the audit had no end time.
                    auditTime = I18N.getMsg("dc.wc.inv.common.No_changes_detected_on") + auditTime;
                    pTable = new PdfPTable(1);
                    cell = new PdfPCell(new Paragraph(auditTime, PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(BLUE_BORDER);
                    // The shaded background matches the banner in setHistoryDetails, so "no
                    // change" and "changed" audits line up visually.
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    pTable.setWidthPercentage(100);
                    pTable.setSpacingAfter(5);
                    pTable.setSpacingBefore(10);
                    document.add(pTable);
                }
            }
            // Reached only when the audit query returned no rows.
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
     * Writes one audit's block: a shaded "change history on <time>" banner, then the hardware
     * section, then the software section. Any exception is logged here, so a failure partway
     * leaves only the parts already added to the document.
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
            addHardwareHistory(hwHistory, document);
            addSoftwareHistory(swHistory, document);
        } catch (DocumentException ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
        }
    }

    /**
     * Expects hwHistory to hold "hwAddedCount" and "hwRemovedCount" as Integer, plus "hwAddedList"
     * and "hwRemovedList" as lists of Hashtables. The counts are unboxed outside the try blocks,
     * so a missing count throws to setHistoryDetails and the software section is skipped.
     */
    private static void addHardwareHistory(Hashtable hwHistory, Document document) {

        // A count of 0 or less skips the whole added section, including its heading, whatever the
        // list holds.
        int hwAddedCount = (Integer) hwHistory.get("hwAddedCount");
        if (hwAddedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                // The count is passed as the message argument, e.g. 3 added items gives the
                // localized "Hardware Added" text filled with 3.
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Added0", new Object[]{hwAddedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(0);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(3);
                document.add(pTable);
                // Four-column table: cells fill rows left to right, so the header and every item
                // must add exactly four cells each to keep columns aligned.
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
                List hwAdded = (List) hwHistory.get("hwAddedList");
                Iterator iter = hwAdded.iterator();
                while (iter.hasNext()) {
                    Hashtable hwTable = (Hashtable) iter.next();
                    // Only the style value "zebra" gives the shaded row colour. Any other value,
                    // or none, leaves the row white, so striping depends on the caller setting
                    // STYLE.
                    String color = (String) hwTable.get("STYLE");
                    Color backgroundColor = PDFUtil.WHITE;
                    if ("zebra".equals(color)) {
                        backgroundColor = PDFUtil.oddrowcolor;
                    }
                    // Cell text comes straight from the item map, and each of the four cells gets
                    // the same background, so a row is striped as a unit.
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
                // The table is added only after every row is built. An exception inside the loop
                // drops the whole table, while the heading added above stays in the document.
                document.add(pTable);
            } catch (DocumentException ex) {
                out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting history info", ex);
            } catch (Exception e) {
                out.log(Level.SEVERE, "Inventory Management : Exception occured :", e);
            }
        }
        // Handled apart from the added section, so a failure while writing added items still lets
        // the removed items print.
        int hwRemovedCount = (Integer) hwHistory.get("hwRemovedCount");
        if (hwRemovedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Removed0", new Object[]{hwRemovedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(0);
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
}
