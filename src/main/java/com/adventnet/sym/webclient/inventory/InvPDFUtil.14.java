package com.adventnet.sym.webclient.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.reports.DCPdfDocument;
import com.adventnet.sym.webclient.reports.DCPdfHorizontalSection;
import com.adventnet.sym.webclient.reports.DCPdfVerticalSection;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvPDFUtil {

    static Logger out = Logger.getLogger(InvPDFUtil.className);

    /**
     * Despite the name, this is white (all three components 0xff). Cells that use it get borders
     * invisible on a white page.
     */
    public static final Color BLUE_BORDER = new Color(0xff, 0xff, 0xff);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);

    /**
     * Returns one inner list of nine values per license mapped to the software, sorted by license
     * name ascending.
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
            licenseSQ.addSortColumn(new SortColumn(Column.getColumn("InvSWLicenseDetails", "LICENSE_NAME"), true));
            
            Join invSwJoin = new Join("InvLicenseToSWRel", "InvSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, 2);
            Join invSWLicenseJoin = new Join("InvLicenseToSWRel", "InvSWLicense", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, 2);
            Join invSWLicenseDetailsJoin = new Join("InvSWLicense", "InvSWLicenseDetails", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, 2);
            // This is the only join built with type 1; the other three use type 2. The
            // resource-count column can therefore be null for a license that has no summary row,
            // and getString(6) then adds null.
            Join invSwLicToResourceSummaryJoin = new Join("InvSWLicenseDetails", "InvSWLicToResourceSummary", new String[]{"LICENSE_DETAILS_ID"}, new String[]{"LICENSE_DETAILS_ID"}, 1);
            
            licenseSQ.addJoin(invSwJoin);
            licenseSQ.addJoin(invSWLicenseJoin);
            licenseSQ.addJoin(invSWLicenseDetailsJoin);
            licenseSQ.addJoin(invSwLicToResourceSummaryJoin);
            
            // The software ID is passed as a string and compared with operator 0 against
            // MANAGED_SW_ID.
            Criteria softwareIDCri = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), Long.toString(softwareID), 0);
            licenseSQ.setCriteria(softwareIDCri);
            c = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(licenseSQ, c);
            if (ds != null) {
                while (ds.next()) {
                    innerList = new ArrayList();
                    // The order of each row list follows the select columns exactly: name,
                    // licensed to, copies, purchase date, expiry date, mapped count, key, license
                    // file, invoice file. Readers of valuesList rely on this position-for-position
                    // match.
                    innerList.add(ds.getString(1));
                    innerList.add(ds.getString(2));
                    innerList.add(ds.getString(3));
                    // Both date columns pass through getDate, so a zero timestamp becomes "-"
                    // rather than an epoch date.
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

    public static String getDate(String longDate) {
        String date = "-";
        // The column value must be a numeric string. A null or non-numeric value throws
        // NumberFormatException, which nothing in this class catches. Zero is treated as "no
        // date".
        long dateAsLong = Long.parseLong(longDate);
        if (dateAsLong == 0) {
            return date;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateAsLong);
        Date date1 = cal.getTime();
        // Only the hour is forced to 12, so the printed time reads 12 plus the original minutes
        // and seconds. The day shown comes from the default time zone.
        date1.setHours(12);
        // The pattern uses a 12-hour clock with no AM/PM marker and the default locale for day and
        // month names. For example, noon on 5 March 2021 prints as "Fri, Mar 05 2021, 12:..:..".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy, hh:mm:ss");
        date = sdf.format(date1);
        return date;
    }
    
     public static void setLicenseDetails(HttpServletRequest request, long softwareID, Hashtable swDetails, Document document) throws Exception {
         
        // The section titled LICENSE_DETAILS takes its data from setSoftwareDetails, and the
        // SOFTWARE_DETAILS section below takes it from setLicenseDetails(swDetails). Keep each
        // title and its map paired as they are here.
        LinkedHashMap hashedMap = setSoftwareDetails(swDetails);       
        DCPdfVerticalSection licenseVerticalSection = new DCPdfVerticalSection();
        licenseVerticalSection.title = I18N.getMsg("dc.common.LICENSE_DETAILS", new Object[0]);
        licenseVerticalSection.verticalColumnCount = 1;
        licenseVerticalSection.sectionDetails = hashedMap;
        licenseVerticalSection.sectionWidth = 25;
        licenseVerticalSection.columnWidths = new float[]{10, 15};
        DCPdfDocument pdfDocument = new DCPdfDocument(document);
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        // The theme must be set on pdfDocument before any section is added, so that the added
        // sections use it.
        pdfDocument.setThemeColorValue(request, userID);
        hashedMap = setLicenseDetails(swDetails);
        DCPdfVerticalSection softwareVerticalSection = new DCPdfVerticalSection();
        softwareVerticalSection.title = I18N.getMsg("dc.common.SOFTWARE_DETAILS", new Object[0]);
        softwareVerticalSection.verticalColumnCount = 1;
        softwareVerticalSection.sectionDetails = hashedMap;
        softwareVerticalSection.sectionWidth = 25;
        softwareVerticalSection.columnWidths = new float[]{10, 15};
        // Array order decides left-to-right placement: the software section comes first, then the
        // license section.
        DCPdfVerticalSection[] licenseSections = new DCPdfVerticalSection[]{softwareVerticalSection,licenseVerticalSection};
        pdfDocument.addMultipleVerticalPdfSection(licenseSections);
        
        hashedMap = setPurchasedLicense();
        DCPdfHorizontalSection purchasedLicenseSection = new DCPdfHorizontalSection();
        purchasedLicenseSection.title = I18N.getMsg("dc.inv.common.Purchased_License", new Object[0]);
        purchasedLicenseSection.columnDetails = hashedMap;
        // These labels must equal the localized column headers in the purchased-license map, so
        // the fourth and fifth values get the date handling.
        ArrayList dateCols = new ArrayList();
        dateCols.add(I18N.getMsg("dc.common.PURCHASE_DATE", new Object[0]));
        dateCols.add(I18N.getMsg("dc.common.EXPIRY_DATE", new Object[0]));
        purchasedLicenseSection.dateColumns = dateCols;
        purchasedLicenseSection.valuesList = getPurchasedLicenseValues(softwareID);
        pdfDocument.addHorizontalPdfSection(purchasedLicenseSection);
        // This table adds only the "Associated computers :" heading. No rows follow it here.
        PdfPTable table_associatedComputers = new PdfPTable(1);
        table_associatedComputers.setWidthPercentage(100f);
        Phrase ph_associatedComputers = new Phrase();
        ph_associatedComputers.add(new Chunk(I18N.getMsg("dc.inv.lic.ASSOCIATED_COMP", new Object[0]) + " : ", PDFUtil.black_text_heading));
        PdfPCell associatedComputersCell = new PdfPCell(ph_associatedComputers);
        associatedComputersCell.setBorder(0);
        table_associatedComputers.addCell(associatedComputersCell);
        table_associatedComputers.setHorizontalAlignment(0);
        document.add(table_associatedComputers);
    }
     
    /**
     * groupID is never read. The section is given column headers and an empty date list but no
     * valuesList.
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
     * All failures are logged and swallowed, so a group that cannot be read leaves the document
     * without this table and no exception reaches the caller.
     */
    public static void groupDetails(String groupID, Document doc) {
        try {
            LinkedHashMap groupDetails = setGroupDescription(groupID);
            PdfPTable pTable = new PdfPTable(1);

            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.rep.viewparams.group_details", new Object[0]), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);

            // The widths are set after the header cell is added. The header spans both columns, so
            // it is unaffected by the 30/70 split.
            float[] innerWidths = {30f, 70f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GROUP_NAME", new Object[0]), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            // When the group is not found, the map has no entry and this concatenation prints the
            // text "null" instead of failing.
            cell = new PdfPCell(new Paragraph("" + groupDetails.get("dc.common.GROUP_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), PDFUtil.black_text_small));
            // Rows two and four get oddrowcolor on both label and value, which gives alternating
            // shading. Keep that pairing if rows are added or reordered.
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


            innerTable1.setHorizontalAlignment(0);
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
     * Returns an empty map for null, "" or "0", and when no row matches. Any other non-numeric ID
     * throws NumberFormatException from parseLong.
     */
    private static LinkedHashMap setGroupDescription(String groupID) throws Exception{
        LinkedHashMap hashMap = new LinkedHashMap();
        if (groupID != null && !groupID.equals("") && !groupID.equals("0")) {
            SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("InvGroups"));
            Criteria criteria= new Criteria(new Column("InvGroups", "COMPONENT_ID"), Long.valueOf(Long.parseLong(groupID)), 0);
            groupQuery.setCriteria(criteria);
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "COMPONENT_ID"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "NAME"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "DESCRIPTION"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "SID"));
            groupQuery.addSelectColumn(Column.getColumn("InvGroups", "STATUS"));
            DataObject dataObject = DataAccess.get(groupQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row groupRow = dataObject.getFirstRow("InvGroups");
                if (groupRow != null) {
                   // The keys are raw message keys, not localized text. groupDetails reads them
                   // back with the same literal keys.
                   hashMap.put("dc.common.GROUP_NAME", groupRow.get("NAME"));
                   hashMap.put("dc.common.DESCRIPTION", groupRow.get("DESCRIPTION"));
                   hashMap.put("dc.common.GROUP_SID", groupRow.get("SID"));
                   hashMap.put("dc.inv.grp.GROUP_STATUS", groupRow.get("STATUS"));
                }
            }
        }
        return hashMap;
    }
    
    private static LinkedHashMap setGroupColumnDetails() throws Exception{
        LinkedHashMap hashMap = new LinkedHashMap();
        // Each localized label serves as both key and value. If two messages localize to the same
        // text, the later put overwrites the earlier one and the column count shrinks.
        hashMap.put(I18N.getMsg("dc.common.GROUP_NAME", new Object[0]), I18N.getMsg("dc.common.GROUP_NAME", new Object[0]));
        hashMap.put(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), I18N.getMsg("dc.common.DESCRIPTION", new Object[0]));
        hashMap.put(I18N.getMsg("dc.common.GROUP_SID", new Object[0]), I18N.getMsg("dc.common.GROUP_SID", new Object[0]));
        hashMap.put(I18N.getMsg("dc.inv.grp.GROUP_STATUS", new Object[0]), I18N.getMsg("dc.inv.grp.GROUP_STATUS", new Object[0]));
        return hashMap;
    }
}
