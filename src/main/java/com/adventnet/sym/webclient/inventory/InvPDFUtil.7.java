package com.adventnet.sym.webclient.inventory;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {
    
    static Logger out = Logger.getLogger(className);
    
    public static final Color BLUE_BORDER =new Color(0xFFFFFF);
    
    public static Font white_text_small=FontFactory.getFont("Lato",8,Font.NORMAL,Color.WHITE);
      
    
    /**
     * Writes one two-column table per entry of detailHash, so a list of three hardware items gives
     * three tables, each with 5 pt spacing after it. Each entry must be a Hashtable keyed by the
     * "Table__COLUMN" names read below. An empty list adds nothing to the document. Any failure on
     * one entry is logged and only that entry's table is dropped; the loop goes on with the next
     * entry.
     */
    private static void addHardwareDetail(String hwType, List detailHash, Document document) {
        Iterator detailItr = detailHash.iterator();
        Hashtable hardware = null;
        while(detailItr.hasNext()) {
            try {
                // A non-Hashtable element throws ClassCastException here. The generic catch below
                // logs it, and the loop continues with the next entry.
                hardware = (Hashtable) detailItr.next();
                PdfPTable pTable = new PdfPTable(2);
                // Relative widths: the label column gets 35% and the value column 65% of the table
                // width. With the table set to 100% of the page width further down, a 500 pt wide
                // area splits into 175 pt and 325 pt.
                float[] values = {35f,65f};
                pTable.setWidths(values);
                // The header row spans both columns and shows the component name in small white
                // text. The rowheadercolor background is what keeps the white text readable. Every
                // other cell in the table uses black_text_small.
                PdfPCell cell = new PdfPCell(new Paragraph((String) hardware.get("InvHW__HW_NAME"), InvPDFUtil.white_text_small));
                cell.setColspan(2);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                // From here on, rows are added as label/value pairs. PdfPTable fills cells left to
                // right, so each label must be followed by its value. Adding an odd number of
                // cells would shift every later pair into the wrong column. Rows alternate between
                // oddrowcolor and no background. Both cells of a pair must get the same background
                // so the whole row is shaded.
                pTable.addCell(cell);
                
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), PDFUtil.black_text_small));                
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);                
                pTable.addCell(cell);

                // A null from the Hashtable, for a missing key, only passes through the String
                // cast. Whether the cell then shows anything depends on how Paragraph handles a
                // null string.
                cell = new PdfPCell(new Paragraph((String) hardware.get("InvManufacturer__MANUFACTURER_NAME"), PDFUtil.black_text_small));                                
                cell.setColspan(1);
                cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                pTable.addCell(cell);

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
                                
                // This is an independent if, not part of the chain below. It is the only type test
                // that ignores case: "HardDisk" matches here, but the later tests need the exact
                // lower-case value, such as "bios" or "network". A harddisk entry gets this one
                // serial-number row and none of the branches below.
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
                
                // At most one of these else-if branches runs for a given hwType. A type that
                // matches none of them gets only the three common rows: manufacturer, status and
                // description.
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

                    // Unlike the other labels, this one is a literal string and is not looked up
                    // through I18N, so it prints the same in every locale.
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

                    // The value must be an Integer. If the key is missing, calling toString() on
                    // null throws NullPointerException. The catch then drops this whole BIOS
                    // table, not just this row, because document.add is never reached.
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

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MAC_ADDRESS"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);
                    
                    // The MAC address row reads the generic component DEVICE_ID column, not a
                    // column of the network adapter table.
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

                    // The value must be a Boolean, and it prints as "true" or "false", not as a
                    // localized word. A missing key throws NullPointerException, which drops the
                    // whole table for this adapter.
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

                    // The same Boolean rule applies here: the raw "true"/"false" text is printed,
                    // and a null value makes the table for this controller be skipped.
                    cell = new PdfPCell(new Paragraph(((Boolean) hardware.get("InvPCMCIAController__IS_USER_CONFIG")).toString(), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                } else if ("processor".equals(hwType)) {

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Processor_Speed"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    // String concatenation calls no method on the Integer, so a missing speed
                    // prints "null MHz" instead of failing. For example, 2400 prints as "2400
                    // MHz".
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

                    // This is the only field with a fallback. A missing family shows the localized
                    // "unknown" text instead of a null value.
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

                    // This reuses the same VERSION label key as the BIOS branch. Only one branch
                    // runs per type, so the label never appears twice in one table.
                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) hardware.get("InvProcessor__VERSION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);
                } else if ("video".equals(hwType)) {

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

                    // The RAM value is concatenated with the localized bytes suffix, so any type
                    // works, and null prints as "null". For example, 268435456 followed by the
                    // suffix gives "268435456" plus the suffix text. The value is shown as raw
                    // bytes, not converted to MB.
                    cell = new PdfPCell(new Paragraph((hardware.get("InvVideoController__ADAPTER_RAM") + I18N.getMsg("dc.inv.hw.BYTES")), PDFUtil.black_text_small));
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    pTable.addCell(cell);                    

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HORIZONTAL_RESOLUTION"), PDFUtil.black_text_small));                    
                    cell.setColspan(1);
                    cell.setBorderColor(InvPDFUtil.BLUE_BORDER);
                    cell.setBackgroundColor(PDFUtil.oddrowcolor);
                    pTable.addCell(cell);

                    // Here toString() is called directly, so each resolution value may be any
                    // non-null object, such as an Integer. A null value throws
                    // NullPointerException and skips this controller's table.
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
                // Width and spacing are set after all cells are added. They only need to be in
                // place before document.add, which is the step that lays the table out.
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5);
                // Each entry's table is added on its own. A failure in a later entry cannot remove
                // tables already written to the document.
                document.add(pTable);
            } catch (DocumentException de) {
                // The hwType is included in the log message so the failing component category can
                // be seen. The exception is logged at SEVERE and then swallowed, so the caller
                // gets no sign that a table was left out.
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info : " + hwType, de);
            } catch (Exception e) {
                // This catch handles ClassCastException and NullPointerException thrown by the
                // casts and toString() calls above. It ends only this entry's iteration and does
                // not stop the whole export.
                out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info : " + hwType, e);                
            }
        }
    }
}
