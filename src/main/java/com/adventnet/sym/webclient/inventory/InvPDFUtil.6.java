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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil
{
    /**
     * The logger is named after this class.
     */
    static Logger out= Logger.getLogger(InvPDFUtil.className);
    /**
     * The named colour is pure white, so cell borders blend into a white page.
     */
    public final static Color BLUE_BORDER    = new Color(0xFFFFFF);
    public static Font white_text_small    = FontFactory.getFont("Lato", 8.0f, 0, Color.WHITE);


    /**
     * Writes one PDF table of hardware rows. Columns are sized from the first row's non-empty
     * keys, so every row must carry the same key set or the cells shift across rows. An empty list
     * throws on get(0), which is caught and logged, and nothing is added to the document.
     */
    private static void iterateAndAddHWDetail(List hwDetailList,Document document){
        try{
				String hwName ="";

				String manufacturer="";
        
				// Hardware Name and Manufacturer are counted here among the columns but printed
				// first below, then skipped in the key loops, so the total still equals count.
				Hashtable detailHash = (Hashtable) hwDetailList.get(0);
        
				Enumeration keys = detailHash.keys();
				PdfPCell cell = null;	
				int count =0;	
				while(keys.hasMoreElements()){	
					String header   = (String) keys.nextElement();	
					if(!"".equals(header)){
						count++;	
					}
				}

				// The enumeration was used up by the counting loop, so a new one is needed to emit
				// the headers.
				keys = detailHash.keys();
				PdfPTable pTable = new PdfPTable(count);
				// Hardware Name always comes first
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setPaddingBottom(5.0f);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				// Manufacturer always comes second
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setPaddingBottom(5.0f);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				// Header order and value order both come from Hashtable enumeration, which lines
				// up only because every row's table holds the same keys.
				while(keys.hasMoreElements()){
					String header   = (String) keys.nextElement();
					// These literals must equal the localized labels used as keys by
					// getHwDetailList; in a locale where those messages differ, the two columns
					// are printed twice and each row then has more cells than the table has
					// columns.
					if(!"Hardware Name".equals(header) && !"Manufacturer".equals(header) && !"".equals(header)){
						cell = new PdfPCell(new Paragraph(header, white_text_small));
						cell.setBackgroundColor(PDFUtil.rowheadercolor);
						cell.setPaddingBottom(5.0f);
						cell.setBorderColor(BLUE_BORDER);
						cell.setColspan(1);					
						pTable.addCell(cell);
					}					
				}
				count =0;
				Iterator hwListItr = hwDetailList.iterator();
				//Now iterating through the detail List 
				while(hwListItr.hasNext()){
					count++;
					// alternate row colours
					Color colour = PDFUtil.WHITE;
					// The first row (count 1) is white and even rows take oddrowcolor, so colours
					// alternate starting with white.
					if (count % 2 == 0) 
						colour = PDFUtil.oddrowcolor;
					detailHash = (Hashtable) hwListItr.next();		
					// A row without these keys gives null here; the cell is still added, keeping
					// the column alignment.
					hwName = (String) detailHash.get("Hardware Name");
					cell = new PdfPCell(new Paragraph(hwName, PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);					
					pTable.addCell(cell);

					manufacturer = (String) detailHash.get("Manufacturer");
					cell = new PdfPCell(new Paragraph(manufacturer, PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);				
					pTable.addCell(cell);	
					keys = detailHash.keys();	
					while(keys.hasMoreElements()){	
						// Each value is read by key inside the same enumeration, so value and
						// header stay paired within a row.
						String key   = (String) keys.nextElement();	
                        String value = (String) detailHash.get(key);
				        if(!"Hardware Name".equals(key) && !"Manufacturer".equals(key) && !"".equals(key)){
							cell = new PdfPCell(new Paragraph(value, PDFUtil.black_text_small));
							cell.setBackgroundColor(colour);
							cell.setBorderColor(BLUE_BORDER);
							cell.setColspan(1);					
							pTable.addCell(cell);
                        }	
                    }				
				}
            // Width is set just before adding so the table spans the full page width.
            pTable.setWidthPercentage(100);
            document.add(pTable);
		} catch(DocumentException ex) {
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
		} catch(Exception ex) {
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
		}
    }
  

 
/**
 * Turns raw inventory rows (column-name keys such as "InvHW__HW_NAME") into rows keyed by
 * localized header text, with every value stringified. Columns with no mapping get the key "", so
 * several unmapped columns collapse into one "" entry per row, holding whichever value was put
 * last. Rows already converted stay in the list if a later row throws, because the list is
 * returned anyway.
 */
private static List getHwDetailList(String hwType,List detailHash){
			List hwDetailList = new ArrayList();
			try{
				Iterator iterator = detailHash.iterator();
		        while(iterator.hasNext()){
		        	Hashtable hwHash = (Hashtable)iterator.next();
					Hashtable hwDetailHash = new Hashtable();
		            Enumeration keys = hwHash.keys();
		            while(keys.hasMoreElements()){
		                String newKey = "";
		                String key   = (String) keys.nextElement();
				       	Object valueObj = hwHash.get(key);
					    // String concatenation turns a null value into the text "null" rather than
					    // failing; the printer checks below compare against this text.
					    String newValue = ""+valueObj;
						if("InvHW__HW_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.HARDWARE_NAME");
						} else if("InvManufacturer__MANUFACTURER_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.MANUFACTURER");
						} else if("InvHWComponent__COMPONENT_STATUS".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_STATUS");
						} else if("InvHWComponent__COMPONENT_DESC".equals(key)) {
							newKey = I18N.getMsg("dc.common.DESCRIPTION");
						} else if("InvBios__VERSION".equals(key) || "InvProcessor__VERSION".equals(key)) {
							newKey = I18N.getMsg("dc.common.VERSION");
						} else if("InvBios__RELEASE_DATE".equals(key)) {
							newKey = I18N.getMsg("dc.common.RELEASE_DATE");
						} else if("InvBios__YEAR_OF_INSTALLATION".equals(key)) {
							newKey = I18N.getMsg("dc.common.YEAR_OF_INSTALLATION");
						} else if("InvHWComponent__DEVICE_ID".equals(key) && "serialport".equals(hwType)) {
							newKey = I18N.getMsg("dc.common.DEVICE_ID");
						} else if("InvHWComponent__DEVICE_ID".equals(key) && "network".equals(hwType)) {
							newKey = I18N.getMsg("dc.common.MAC_ADDRESS");
						} else if("InvPOTSModem__ATTACHED_TO_PORT".equals(key)) {
							newKey = I18N.getMsg("dc.inv.common.ATTACHED_TO");
						} else if("InvPOTSModem__TYPE".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_TYPE");
						} else if("InvPOTSModem__MAX_BAUD_RATE_TO_PHONE".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Maximum_Baud_Rate_to_Phone");
						} else if("InvPOTSModem__MAX_BAUD_RATE_TO_PORT".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Maximum_Baud_Rate_to_Port");
						} else if("InvPOTSModem__MODEL".equals(key)) {
							newKey = I18N.getMsg("dc.common.MODEL");
						} else if("InvMonitor__SERIAL_NUMBER".equals(key)) {
							newKey = I18N.getMsg("dc.common.SERIAL_NUMBER");
						} else if("InvMonitor__SCREEN_HEIGHT".equals(key)) {
							newKey = I18N.getMsg("dc.common.SCREEN_HEIGHT");
						} else if("InvMonitor__SCREEN_WIDTH".equals(key)) {
							newKey = I18N.getMsg("dc.common.SCREEN_WIDTH");
						} else if("InvMonitor__MONITOR_TYPE".equals(key)) {
							newKey = I18N.getMsg("dc.common.MONITOR_TYPE");
						} else if("InvMonitor__PIXELS_PER_INCH_HORIZONTAL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Horizontal_PixelsInch");
						} else if("InvMonitor__PIXELS_PER_INCH_VERTICAL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Vertical_PixelsInch");
						} else if("InvNetworkAdapter__IP_ADDR".equals(key)) {
							newKey = I18N.getMsg("dc.common.IP_ADDRESS");
						} else if("InvNetworkAdapter__DNS_DOMAIN".equals(key)) {
							newKey = I18N.getMsg("dc.common.DNSDOMAIN");
						} else if("InvNetworkAdapter__DNS_HOST_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.DNSHOSTNAME");
						} else if("InvNetworkAdapter__IS_DHCP_ENABLED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPENABLED");
						} else if("InvNetworkAdapter__DHCP_LEASE_OBTAINED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPLEASEOBTAINED");
						} else if("InvNetworkAdapter__DHCP_EXPIRED".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPLEASEEXPIRES");
						} else if("InvNetworkAdapter__DHCP_SERVER".equals(key)) {
							newKey = I18N.getMsg("dc.common.DHCPSERVER");
						} else if("InvNetworkAdapter__DEFAULT_IP_GATEWAY".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEFAULTIPGATEWAY");
						} else if("InvNetworkAdapter__IP_SUBNET".equals(key)) {
							newKey = I18N.getMsg("dc.common.IPSUBNET");
						} else if("PCMCIAErrorCode__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.config.common.CONFIG_MGR_ERR_CODE");
						} else if("InvPCMCIAController__IS_USER_CONFIG".equals(key)) {
							newKey = I18N.getMsg("dc.config.common.CONFIG_MGR_USER_CONFIG");
						} else if("InvMouse__NUMBER_OF_BUTTONS".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.No_ofButtons");
						} else if("PointingDevHandedness__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Handeness");
						} else if("PointingDevInterface__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEVICE_INTERFACE");
						} else if("PointingDevType__DISPLAY_LABEL".equals(key)) {
							newKey = I18N.getMsg("dc.wc.inv.common.Pointing_Type");
						} else if("InvPrinter__PORT_NAME".equals(key)) {
							newKey = I18N.getMsg("dc.common.PORT_NAME");
						} else if("InvPrinter__DEFAULT".equals(key)) {
							newKey = I18N.getMsg("dc.common.DEFAULT_PRINTER");
							if("false".equalsIgnoreCase(newValue)) {
								newValue = I18N.getMsg("dc.common.NO");	
							} else {
								newValue =I18N.getMsg("dc.common.YES");	
							}
						} else if("InvPrinter__NETWORK".equals(key)) {
							newKey = I18N.getMsg("dc.common.PRINTER_TYPE");
							String printerType = ""+ hwHash.get("InvPrinter__LOCAL");
							// A printer counts as a network printer only when both NETWORK and
							// LOCAL are "true"; any other combination, including a missing LOCAL
							// ("null"), is labelled local.
							if(printerType.equalsIgnoreCase("true") && newValue.equalsIgnoreCase("true")) {
								newValue = I18N.getMsg("dc.common.NETWORK_PRINTER");
							} else {
								newValue = I18N.getMsg("dc.common.LOCAL_PRINTER");
							}
						} else if ("InvProcessor__VERSION".equals(key)){
							newKey = I18N.getMsg("dc.common.VERSION");
						} else if ("InvProcessor__CLOCK_SPEED".equals(key)){
							// The unit text is appended to the value, so a CLOCK_SPEED of 2400
							// shows as 2400 followed by the localized MHz suffix.
							newValue= newValue+I18N.getMsg("dc.wc.inv.common._MHz");
							newKey  = I18N.getMsg("dc.wc.inv.common.Processor_Speed");
						} else if ("InvProcessor__STEPPING".equals(key)){
							newKey = I18N.getMsg("dc.common.STEPPING");
						} else if ("InvProcessor__FAMILY".equals(key)){
							newKey = I18N.getMsg("dc.common.FAMILY");
						} else if ("InvProcessor__CHIP_SOCKET_TYPE".equals(key)){
							newKey = I18N.getMsg("dc.common.SOCKET_DESIGNATION");
						} else if ("InvProcessor__VOLTAGE_CAPABILITY".equals(key)){
							newKey = I18N.getMsg("dc.common.VOLTAGE");
						} else if ("InvSerialPort__IS_BINARY_DATA_TRANSFERED".equals(key)){
							newKey = I18N.getMsg("dc.wc.inv.common.Binary_DataTransfered");
						} else if ("InvSerialPort__MAX_BAUD_RATE".equals(key)){
							newValue = newValue+ I18N.getMsg("dc.wc.inv.common._Bitsseccond");
							newKey = I18N.getMsg("dc.common.MAX_BAUD_RATE");
						} else if ("InvVideoController__COMPATIBILITY".equals(key)){
							newKey = I18N.getMsg("dc.inv.nw.ADAPTER_CAPABILITY");
						} else if ("InvVideoController__ADAPTER_RAM".equals(key)){
							newValue = newValue + I18N.getMsg("dc.inv.hw.BYTES");
							newKey = I18N.getMsg("dc.inv.nw.ADAPTER_RAM");
						} else if ("InvVideoController__HORIZONTAL_RESOLUTION".equals(key)){
							newKey = I18N.getMsg("dc.common.HORIZONTAL_RESOLUTION");
						} else if ("InvVideoController__VERTICAL_RESOLUTION".equals(key)){
							newKey = I18N.getMsg("dc.common.VERTICAL_RESOLUTION");
						} else if ("InvVideoController__DRIVER_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.common.DRIVER_VERSION");
						} else if ("InvVideoController__INSTALL_DATE".equals(key)){
							newKey = I18N.getMsg("dc.common.INSTALL_DATE");
						} else if ("InvParallelPort__DEVICE_ID".equals(key)){
							newKey = I18N.getMsg("dc.wc.inv.common.Parallel_PortDeviceID");
						} else if ("InvTPM__SPEC_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.inv.common.SPEC_VERSION");
						} else if ("InvTPM__IS_ACTIVATED".equals(key)){
							newKey = I18N.getMsg("dc.mdm.android.knox.activated");
						} else if ("InvTPM__MANUFACTURER_VERSION".equals(key)){
							newKey = I18N.getMsg("dc.inv.common.MANUFACTURER_VERSION");
						} else if ("InvTPM__IS_ENABLED".equals(key)){
								newKey = I18N.getMsg("dc.common.ENABLED");
						} else if ("InvTPM__IS_OWNED".equals(key)){
								newKey = I18N.getMsg("dc.common.OWNED");
						} 
						
		            	// Two source columns mapping to the same label overwrite each other within
		            	// a row; which one survives depends on Hashtable enumeration order.
		            	hwDetailHash.put(newKey,newValue);	
					}
					hwDetailList.add(hwDetailHash);	
				}
			}catch(Exception ex){
                out.log(Level.SEVERE,"Inventory Management : Exception occured :",ex);
			}
			return hwDetailList;
	}
}
