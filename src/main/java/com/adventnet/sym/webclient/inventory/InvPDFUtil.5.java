package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the inventory sections of a computer-details PDF export. Each public method appends
 * tables to an already open iText Document and logs failures instead of throwing, so one broken
 * section does not stop the rest of the export.
 */
public class InvPDFUtil {
    static Logger out = Logger.getLogger(InvPDFUtil.className);
    /**
     * 16777215 is 0xFFFFFF, so this "blue" border is actually white and cell borders blend into
     * white backgrounds.
     */
    public static final Color BLUE_BORDER = new Color(16777215);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8.0F, 1, InvPDFUtil.DARK_BLUE);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8.0F, 1, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8.0F, 0, Color.WHITE);
    
    /**
     * Writes one two-column table per firewall entry. The entries sit in a list of lists, and all
     * inner lists are flattened into the same section.
     */
    public static void setFirewallData(Document document, Long resourceID) {
        try {
            List<List> parentFirewallDetailsList = InvSecurityUtil.getParentFirewallDetailsList(resourceID);
            // The section title is added only when at least one outer list exists. An outer list
            // that holds no entries still produces a title with no tables under it.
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
                    // Every firewall row uses a white background; no alternate row colour is used
                    // here.
                    Color colour = PDFUtil.WHITE;
                    PdfPTable pTable = new PdfPTable(2);
                    pTable.setWidthPercentage(100F);
                    pTable.setSpacingAfter(5f);
                    pTable.setSpacingBefore(10f);
                    
                    // A missing key gives a null paragraph text. What the cell then shows depends
                    // on iText.
                    PdfPCell cell = new PdfPCell(new Paragraph(firewallDetails.get("FIREWALL_NAME"), black_text_bold));
                    cell.setBackgroundColor(PDFUtil.rowheadercolor);   	
                    cell.setBorderColor(BLUE_BORDER);
                    // The name cell spans both columns and acts as the header for the label/value
                    // pairs below it.
                    cell.setColspan(2);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PROTECTION_STATUS"),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    pTable.addCell(cell);
                    cell = new PdfPCell(new Paragraph(firewallDetails.get("PROTECTION_STATUS"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    // Cells default to a colspan of 1, so this call and the matching ones below do
                    // not change the layout.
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
                    // This repeats the width set above. The spacing after the table becomes 10,
                    // replacing the earlier 5.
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
     * Writes the hardware section. Each hardware type gets a title showing its row count, then its
     * details.
     */
    public static void setHardwareData(Document document, Long resourceID) {
        try {
            InvPDFUtil.addHeading(document, I18N.getMsg("dc.wc.inv.common.hardware"));
            List hwTypeList = InvReportsUtil.getInstance().getHardwareTypes(resourceID);
            Iterator iterator = hwTypeList.iterator();
            // One InvHardwareDetails instance is reused for every hardware type.
            // constructPrimaryTNHash is called again on each pass before the query is built.
            InvHardwareDetails hwDetail = new InvHardwareDetails();
            
            while (iterator.hasNext()) {
                Hashtable hwTypeHash = (Hashtable) iterator.next();
                String hwName = (String) hwTypeHash.get("hwName");
                String realHWName = (String) hwTypeHash.get("realHWName");
                hwDetail.constructPrimaryTNHash();
                SelectQuery query = hwDetail.getHardwareDetailsQuery(resourceID, hwName);
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                out.log(Level.FINE,"Inventory Management : Computer Details Export PDF : Data Object : "+dataObject);
                String tableName = hwDetail.getPrimaryTableName(hwName);
                // The count is taken from the type's primary table. It is raised to 1 when no rows
                // exist, so an empty type shows "(1)" and never "(0)".
                int rowcount = dataObject.size(tableName);
                if (rowcount < 1) {
                    rowcount = 1;
                }
                setHardwareTitle(realHWName,rowcount,document);
                // The component/hardware id pairs always come from InvHWComponent, whichever type
                // is being processed. Each pair is a Hashtable with COMPONENT_ID and HW_ID.
                Iterator iter = (dataObject.getRows("InvHWComponent"));
                ArrayList inventoryID = new ArrayList();
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    // Unboxing to long throws if either column is null. The outer catch then logs
                    // it, and any remaining hardware types are skipped.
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
                // Logical disk data is fetched only for hard disks. All other types pass an empty
                // list.
                if (hwName.equals("harddisk")) {
                    hdHash = hwDetail.getLogicalDiskHash(resourceID);
                    out.log(Level.FINE,"Logical Partion : "+hdHash);
                }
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
     * osType 2 skips services, groups and shares. Drivers are shown only for osType 1. Users are
     * always written.
     */
    public static void setSystemData(Document document, Long resourceID, int osType) {
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            ArrayList<Integer> excludedClassList = InvScanSettingsUtil.getExcludedClassList(customerID); 
            InvPDFUtil.addHeading(document , I18N.getMsg("dc.wc.inv.common.system"));
            // Excluded class ids 31, 30 and 42 control the services, shares and drivers sections.
            // The exclusion list belongs to the current customer id, which is looked up and not
            // passed in.
            if(!excludedClassList.contains(31) && osType != 2 ){
                setSystemServicesData(document,resourceID);
            }
            if(osType != 2 ){    
                setSystemGroupsData(document,resourceID);
            }
            setSystemUsersData(document, resourceID);
            if(!excludedClassList.contains(30) && osType != 2){
                setSystemSharesData(document, resourceID, null);
            }
            if(!excludedClassList.contains(42) && osType == 1){
                setSystemDriversData(document,resourceID);
            }
        }
        catch (Exception ex) {
            out.log(Level.SEVERE, "Inventory Management : Exception occured :",ex);
        }
    }
    
    private static void setHardwareTitle(String title, int count, Document document) {
        try {
            PdfPTable pTable = new PdfPTable(1);
            // For example, a title of "Monitor" with a count of 2 becomes "Monitor (2)".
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
     * Each hardware type is sent to one of three renderers. Simple device types use a generic list
     * layout, physical memory has its own table, and everything else goes to addHardwareDetail.
     */
    private static void setHardwareDetails(String hwType, List detailHash, List hdHash, Document document,Long resourceID) {
        
        if ("modem".equals(hwType) || "monitor".equals(hwType) || "pointingdevice".equals(hwType) || "printer".equals(hwType) || "serialport".equals(hwType) || "parallelport".equals(hwType) || "usb".equals(hwType) || "usbcontroller".equals(hwType) || "tpm".equals(hwType)) {
            List hwDetailList = getHwDetailList(hwType, detailHash);
            iterateAndAddHWDetail(hwDetailList, document);
        }
        else if ("physicalmemory".equals(hwType)) {
            try {
                ArrayList memoryInfo = new InvHardwareDetails().getMemoryInfoHash(resourceID, detailHash);
                setPhysicalMemoryInfo(memoryInfo, detailHash, document);
            }
            catch (SyMException ex) {
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting physical memory details",ex);
            }
        }
        else {
            addHardwareDetail(hwType, detailHash, document);
        }
        // This check is separate from the chain above, so hard disks get both their generic
        // details and a logical drive table after them.
        if("harddisk".equals(hwType)) {
            addLogicalDriveDetails(hdHash, document);
        }
    }
    
    /**
     * Builds a 35/65 two-column table of memory totals. The "slots used" value cell holds a nested
     * five-column table with one row per memory module.
     */
    private static void setPhysicalMemoryInfo(ArrayList memoryInfo, List detailHash, Document document) {
        // Only the first entry of memoryInfo is used. An empty list throws
        // IndexOutOfBoundsException before the try block, so that exception reaches the caller.
        Hashtable memoryInfoHash = (Hashtable)memoryInfo.get(0);
        try {
            float[] widths = new float[]{35f, 65f};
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
                // Concatenating with "" turns a missing value into the text "null" instead of
                // failing.
                cell = new PdfPCell(new Paragraph(memoryInfoHash.get("TOTAL_RAM_MEMORY")+"",PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor); 
                pTable.addCell(cell);
                // The location row does not set a background, so the alternating look comes only
                // from the odd-row colour on the rows around it.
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
                
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SLOTS_USED"),PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                
                // Five equal widths of 20 give each of slot, type, capacity, speed and bank label
                // one fifth of the nested table.
                PdfPTable innerTable = new PdfPTable(5);
                float[] innerWidths  = new float[]{20f,20f,20f,20f,20f};	
                innerTable.setWidths(innerWidths);
                
                PdfPCell innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SLOT"), white_text_small));
                innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                // This padding call and the four like it change the "slots used" label cell, not
                // the inner header cell just created.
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
                
                // The counter starts at 1 for the first module, so odd modules are white and even
                // ones use oddrowcolor.
                int i = 0;
                Iterator iterator = detailHash.iterator();
                while (iterator.hasNext()) {
                    i++;
                    Color colour = PDFUtil.WHITE;
                    if (i%2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable memoryDetailHash = (Hashtable) iterator.next();
                    
                    // Keys are named as table, two underscores, then column, matching what
                    // getHashFromDoMultipleRows returns for InvPhysicalMemory rows.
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
                // The 95 percent width and spacing set here are replaced at 381 before the table
                // is added, so only 100 percent takes effect.
                pTable.setWidthPercentage(95F);
                pTable.setSpacingAfter(10f);
                // Wrapping the inner table in a cell puts the module grid in the value column
                // beside the "slots used" label.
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
}
