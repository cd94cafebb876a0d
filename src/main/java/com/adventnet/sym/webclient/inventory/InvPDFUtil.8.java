package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the inventory sections of the computer details PDF export. Each method appends iText
 * tables straight onto the given Document, logs any failure and never rethrows it, so tables added
 * before an error stay in the output.
 */
public class InvPDFUtil {
    static Logger out = Logger.getLogger(className);

    public static final Color BLUE_BACKGROUND = new Color(0x778892);

    /**
     * Despite the name this is white (0xFFFFFF), so borders using it blend into white cell
     * backgrounds rather than drawing visible lines.
     */
    public static final Color BLUE_BORDER = new Color(0xFFFFFF);

    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);
    public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);

    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);

    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);
	   
    

    /**
     * Adds one table with a title row spanning all five columns, a header row, then one row per
     * partition. Each element of hdHash must be a Hashtable keyed by the column names read below.
     */
    private static void addLogicalDriveDetails(List hdHash, Document document) {
		try {
			int partitions = hdHash.size();
			// The partition count appended to the title is simply the list size, so an empty list
			// yields a title ending in 0 and a table with only the title and header rows.
			String partitionStr = I18N.getMsg("dc.wc.inv.common.Logical_Disk_Partitions_")+partitions;
			PdfPTable pTable = new PdfPTable(5);
			// These are relative widths summing to 100, so the disk usage column gets half the row
			// and media type a tenth.
			float widths[] = { 10, 15, 15 , 10, 50 };
		    pTable.setWidths(widths);
		    PdfPCell cell = new PdfPCell(new Paragraph(partitionStr, black_text_bold));
		    // The colspan must equal the column count so the title occupies a full row and the
		    // header cells that follow start on a fresh row.
		    cell.setColspan(5);
		    cell.setBorderColor(BLUE_BORDER);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Volume_SerialNumber"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FILE_SYSTEM"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Media_Type"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.Disk_Usage"),white_text_small));
		    cell.setColspan(1);
		    cell.setBorderColor(PDFUtil.rowheadercolor);
		    cell.setBackgroundColor(PDFUtil.rowheadercolor);
		    cell.setPaddingBottom(5f);
		    pTable.addCell(cell);
		    // The counter starts at 1 so the first data row is white and rows 2, 4, 6 get the
		    // shaded colour.
		    int count = 1;
			Iterator iterator = hdHash.iterator(); {
				while(iterator.hasNext()) {
					// alternate row shading
					Color colour = Color.WHITE;
					if(count%2 == 0) {
						colour = PDFUtil.oddrowcolor;
					}
					Hashtable hdDetail = (Hashtable)iterator.next();
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("VOLUME_SERIAL_NUMBER"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("NAME"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("FILE_SYSTEM"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)hdDetail.get("MEDIA_TYPE"),PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					// The six arguments fill the message placeholders in this fixed order: total,
					// units, used space, used units, free space, free units. Reordering them
					// mislabels the values.
					String hdSpace = I18N.getMsg("dc.wc.inv.common.Total__01_Used",
							new Object[]{hdDetail.get("TOTAL"),hdDetail.get("UNITS"),hdDetail.get("USED_SPACE"),
							hdDetail.get("USED_UNITS"),hdDetail.get("FREE_SPACE"),hdDetail.get("FREE_UNITS")});
					cell = new PdfPCell(new Paragraph(hdSpace,PDFUtil.black_text_small));
					cell.setColspan(1);
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					count ++;
				}
		    }
			// Width and spacing are set after the rows are filled; they only need to be in place
			// before document.add.
			pTable.setWidthPercentage(100);
		    pTable.setSpacingAfter(5);
		    document.add(pTable);
		} catch (DocumentException e) {
			out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info", e);
		} catch (Exception e) {
			out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info", e);
		}
	}
    /**
     * The heading is emitted only when at least one firewall entry exists. Each entry then gets
     * its own two-column table of label/value pairs, so there is no row shading between entries.
     */
    public static void setMacFirewallData(Document document, Long resourceID) {
        
        try {
            
            List<HashMap<String, String>> macFirewallDetailsList =  InvSecurityUtil.getMacFirewallDetailsList(resourceID);
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            
            if (macFirewallDetailsList.size() > 0) {
                pTable = new PdfPTable(1);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FIREWALL"),dark_blue_text_small));
                cell.setColspan(1);
                cell.setBorder(0);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(5f);

                document.add(pTable);

            }
            for (HashMap<String, String> macFirewallDetails : macFirewallDetailsList) {
                colour = PDFUtil.WHITE;

                // Cells go in label, value order; with two columns each pair forms one row, so an
                // odd number of cells would leave a trailing incomplete row.
                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.GLOBAL_STATE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("GLOBAL_STATE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.STEALTH"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("STEALTH_ENABLED"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.ALLOW_DOWNLOADED_SIGNED_SOFTWARE"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFirewallDetails.get("ALLOW_DOWNLOAD_SIGNED"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                // This repeats the width set above and raises spacing-after from 5 to 10, so the
                // final gap after each entry is 10.
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }
            
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (DocumentException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        }
    }
    
    
    /**
     * Same layout as the firewall section: the heading appears only for a non-empty list, then one
     * two-column label/value table per FileVault entry.
     */
    public static void setMacFileVaultData(Document document, Long resourceID) {
        
        try {
            
            List<HashMap<String, String>> macFileVaultDetailsList =  InvSecurityUtil.getMacFileVaultDetailsList(resourceID);
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            
            if (macFileVaultDetailsList.size() > 0) {
 
                pTable = new PdfPTable(1);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.FILEVAULT"),dark_blue_text_small));
                cell.setColspan(1);
                cell.setBorder(0);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(5f);

                document.add(pTable);

            }
            for (HashMap<String, String> macFileVaultDetails : macFileVaultDetailsList) {
                colour = PDFUtil.WHITE;

                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("FILEVAULT_STATUS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.HAS_PRIVATE_RECOVERY_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("HAS_PRIVATE_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.HAS_INSTITUTIONAL_RECOVERY_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("HAS_INSTITUTIONAL_KEY"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.AUTHENTICATED_USERS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("AUTHENTICATED_USERS"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.SUPPORT_FOR_AUTHORIZED_RESTART"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(macFileVaultDetails.get("SUPPORT_AUTH_RESTART"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }
          
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (DocumentException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting software info", e);
        }
    }
    
    /**
     * Writes the Security section heading and then the SIP row. The heading is added before the
     * lookup, so it appears even when the map is empty or the lookup throws.
     */
    public static void setMacSIPStatus(Document document, Long resourceID)
    {
        try {
            
            PdfPTable pTable;
            PdfPCell cell;
            Color colour;
            PdfPTable pTable2 = new PdfPTable(1);
            PdfPCell cell2 = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SECURITY"), tab_title));
            cell2.setBackgroundColor(BLUE_BACKGROUND);
            cell2.setColspan(1);
            cell2.setBorder(0);
            pTable2.addCell(cell2);
            pTable2.setWidthPercentage(100);
            pTable2.setSpacingBefore(10f);
            pTable2.setSpacingAfter(5f);

            document.add(pTable2);
          
            HashMap<String, String> sipMap =  InvSecurityUtil.getMacSIPDetail(resourceID);
            
            // An empty map produces no SIP table, leaving the heading with nothing beneath it.
            if(!sipMap.isEmpty()){
                colour = PDFUtil.WHITE;
                pTable = new PdfPTable(2);
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(5f);
                pTable.setSpacingBefore(10f);
                
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.SIP"), PDFUtil.black_text_small));
                
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                
                String sipStatus = sipMap.get("MAC_SIP_ENABLED");
                // A map that has data but lacks this key still gets a row, showing the literal
                // text Unknown instead of a blank value.
                if(sipStatus == null){
                    sipStatus = "Unknown";
                }
                
                cell = new PdfPCell(new Paragraph(sipStatus, PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10f);
                
                document.add(pTable);
            }       
        } catch (SyMException e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : SyMException occured while setting Mac SIP info", e);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting Mac SIP info", e);
        }
    }

    /**
     * Writes the missing patches heading, a ten-column table and, when there are no patches, a
     * separate no-data table. Unlike the other methods this one is an instance method.
     */
    public void setMissingPatchesData(Document document , Long resourceID){
        try{
        	addHeading(document , "missingpatches");
        	PdfPTable pTable = new PdfPTable(10);
			// These are relative widths summing to 100; the name and description columns take the
			// widest share, 15 each.
			float widths[] = { 7 , 8 , 15 , 15 , 8 , 7 , 10 , 10 , 10 , 10};
		    pTable.setWidths(widths);

		    // The header keys and the data keys in columns must stay in the same order and count,
		    // both ten to match the table.
		    String[] headers = {"dc.common.PATCH_ID", "dc.patch.common.BULLETIN_ID", "dc.common.PATCH_NAME", "dc.common.PATCH_DESCRIPTION",
		    		"dc.common.SEVERITY", "dc.common.VENDOR", "dc.common.PATCH_TYPE", "dc.common.APPROVE_STATUS",
		    		"dc.common.DOWNLOAD_STATUS", "dc.common.RELEASE_DATE"};

		    for(String header : headers){
			    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg(header),white_text_small)); 
			    cell.setBackgroundColor(PDFUtil.rowheadercolor);
			    cell.setPaddingBottom(5f);
			    cell.setBorderColor(BLUE_BORDER);
			    cell.setColspan(1);
			    pTable.addCell(cell);
            }
            
            List missingPatchesDetails = InvReportsUtil.getInstance().getMissingPatchDetails(resourceID);
            int i = 0;
            String[] columns = {"patchId", "bulletinId", "patchName", "patchDescription" , "severityName", "vendorName" , "patchType", "approvalStatus",
            		"downloadStatus", "releaseDate"};

            // The counter is incremented before the parity check, so the first patch row is white
            // and even-numbered rows are shaded.
            for(Object obj : missingPatchesDetails){
            	i++;
            	Color colour = PDFUtil.WHITE;
                if(i%2 == 0){
                	colour = PDFUtil.oddrowcolor;
                }

                Hashtable patchDetailsHash = (Hashtable)obj;

                for(String column : columns){
                	// String.valueOf turns a missing key into the text "null" rather than failing.
                	PdfPCell cell = new PdfPCell(new Paragraph(String.valueOf(patchDetailsHash.get(column)), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
            }

            pTable.setWidthPercentage(100);
		    pTable.setSpacingAfter(10f);
		    // The table is added even when there are no patches, so the header row is always
		    // printed and the no-data notice follows beneath it.
		    document.add(pTable);

            if (missingPatchesDetails.size() == 0) {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                PdfPCell cell = new PdfPCell(new Paragraph(title, PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
			    pTableNew.setSpacingAfter(15f);
			    document.add(pTableNew);
            }
        } catch(SyMException e) { 
        	out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : SyMException occured while setting missing patches info", e);
        } catch (Exception e) {
        	out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting missing patches info", e);
        }
    }
}
