package com.adventnet.sym.webclient.inventory;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {
    static Logger out = Logger.getLogger(InvPDFUtil.className);
    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, 1, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, 0, Color.WHITE);

    /**
     * Writes the "added" and "removed" software sections of a history into the document, each as a
     * one-cell title table followed by a grid. swHistory must hold Integer values under
     * "swAddedCount" and "swRemovedCount". Those unboxings sit outside the try blocks, so a
     * missing count throws a NullPointerException to the caller instead of being logged.
     */
    private static void addSoftwareHistory(Hashtable swHistory, Document document) {
        // A count of zero or less skips the whole section, title included, so no empty grid is
        // ever written.
        int swAddedCount = (Integer) swHistory.get("swAddedCount");
        if (swAddedCount > 0) {
            try {
                // The title goes in its own borderless one-column table so it spans the full width
                // above the grid.
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Software_Added0", new Object[]{swAddedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(0);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(3f);
                // The title is added to the document before the list is read. If the list then
                // fails, the title stays in the output with no grid under it.
                document.add(pTable);

                // PdfPTable fills cells left to right and wraps every 7 cells. The header below
                // and each data row must therefore add exactly 7 cells, or every later row shifts
                // by a column.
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
                // A null list fails here with a NullPointerException. The generic catch below logs
                // it, and the removed section still runs because it has its own try.
                List swAddedList = (List) swHistory.get("swAddedList");
                for (Iterator iterator = swAddedList.iterator(); iterator.hasNext();) {
                    Hashtable htVal = (Hashtable)iterator.next(); 
                    // Only the exact value "zebra" shades a row. A null or any other STYLE leaves
                    // it white, so the caller decides the banding pattern.
                    String style = (String) ((Hashtable) htVal).get("STYLE");
                    Color rowColour = PDFUtil.WHITE;
                    if ("zebra".equals(style)){
                        rowColour = PDFUtil.oddrowcolor;  
                    }
                    // The values are cast to String, so each entry must hold strings or null under
                    // these keys. Any other type fails the cast and ends the section through the
                    // generic catch.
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
        // This is read even when the added section failed, because the earlier try only covers
        // that section.
        int swRemovedCount = (Integer) swHistory.get("swRemovedCount");
        if (swRemovedCount > 0) {
            try {
                PdfPTable pTable = new PdfPTable(1);
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Software_Removed0", new Object[]{swRemovedCount}), black_text_bold));
                cell.setColspan(1);
                cell.setBorder(0);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(5f);
                document.add(pTable);

                // This grid has only 5 columns: usage and installed date are not shown for removed
                // software. Each row below must add exactly 5 cells to match.
                pTable = new PdfPTable(5);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"), white_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                pTable.addCell(cell);
                // The header uses the SOFTWARE_VERSION label, but the row cells read the "VERSION"
                // key of each entry.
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
                    String style = (String) ((Hashtable) htVal).get("STYLE");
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
        try {
            InvSWLicenseHandler swLicenseHandler=new InvSWLicenseHandler();
            HashMap swDetailHash = null;
            // A license id of 0 is passed to the license lookup.
            Long lic = 0l;
            // The login id of the current technician is passed on when building the detail hash.
            Long technicianID = DCCoreUserHandler.getLoginId();
            swDetailHash = swLicenseHandler.getSWLicenseDetails(softwareID,lic);
            Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash,softwareID,technicianID);
            PdfPTable pTable = new PdfPTable(1);
            // The outer table has one column by default. It gets two only when SOFTWARE_TYPE is
            // exactly "Commercial", so the license panel can sit to the right of the summary.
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
            // These are relative widths, so the label column takes 40% of each inner table and the
            // value column 60%. innerTable2 reuses the same array so both panels line up.
            float[] innerWidths = {40, 60};
            innerTable1.setWidths(innerWidths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            // String concatenation turns a missing or null value into the text "null" instead of
            // failing.
            cell = new PdfPCell(new Paragraph("" +swDetails.get("SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), PDFUtil.black_text_small));
            // Rows are shaded by hand on every second pair (version, network installations, type,
            // edition). Inserting or removing a row means moving the shading so the bands still
            // alternate.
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
            // A nested table takes one cell of the outer table, so this fills the first column.
            pTable.addCell(innerTable1);                        
            
            
            // The same exact-match test as above, so the license panel is only attempted when the
            // outer table was built with two columns.
            if(("Commercial").equals(swType))
            {  
                // Each step below is null- or empty-checked. With no license details, nothing is
                // added to the second column.
                Object obj=swDetailHash.get("LICENSE_DETAILS");
                if(obj!=null){
                    List licDetailsList=(List)obj;
                    if(licDetailsList!=null && !licDetailsList.isEmpty()){
                        // Only the first license entry is passed to getLicenseDetailHash. Any
                        // further entries are not shown.
                        Object licDetailsHashObj=licDetailsList.get(0);                    
                        if(licDetailsHashObj!=null){
                            HashMap licDetailsHash=(HashMap)licDetailsHashObj;
                            // The return value is not used. The license rows below read their
                            // values from swDetails.
                            InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                            PdfPTable innerTable2 = new PdfPTable(2);   
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_INFORMATION"), white_text_small));
                            cell.setBackgroundColor(PDFUtil.rowheadercolor);
                            cell.setBorderColor(PDFUtil.rowheadercolor);
                            cell.setColspan(2);
                            innerTable2.addCell(cell);
                            innerTable2.setWidths(innerWidths);
                            
                            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_OWNER"), PDFUtil.black_text_small));
                            cell.setBorderColor(BLUE_BORDER);
                            innerTable2.addCell(cell);
                           
                            // The values come from swDetails, so they must be present there under
                            // these keys. Otherwise they print as "null".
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
                            // The installation count shown here uses the same INSTALLATIONS value
                            // as the summary's network installations row.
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
                            pTable.addCell(innerTable2);                                                    
                       } 
                    }
                }
            }
            
            // The full-width setting applies to the outer table. The inner tables share its width
            // by column.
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
}
