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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil
{
	static Logger out = Logger.getLogger(className);
	public static final Color BLUE_BACKGROUND = new Color(Integer.parseInt("7833746"));
	public static final Color BLUE_BORDER = new Color(Integer.parseInt("16777215"));
	public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.WHITE);
	public static Font dark_blue_text_small = FontFactory.getFont("Lato", 8, Font.BOLD, DARK_BLUE);
	public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
	
	
	/**
	 * Writes the "Security" heading, then one two-column table per BitLocker drive. Every failure
	 * is logged and swallowed, so the caller's PDF goes on without this section and may end up
	 * holding only the part added before the error.
	 */
	public static void setBitlockerData(Document document, Long resourceID){
		//ADD data
		try{
			PdfPTable headingTable = new PdfPTable(1);
			// The heading is added before the data is fetched, so it appears even when the
			// resource has no BitLocker entries.
			PdfPCell headerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SECURITY"),tab_title));
			headerCell.setBackgroundColor(BLUE_BACKGROUND);
			headerCell.setColspan(1);
			headerCell.setBorder(PdfPCell.NO_BORDER);
			headingTable.addCell(headerCell);
			headingTable.setWidthPercentage(100f);
			headingTable.setSpacingBefore(10f);
			headingTable.setSpacingAfter(5f);
			document.add(headingTable);
			// Data comes as a list of lists of maps, each map being one drive keyed by column
			// names such as LOGICAL_DRIVE. Both levels are walked in order, so drives print in the
			// order the lists give them.
			List<List> parentBitlockerDetailsList = InvSecurityUtil.getParentBitlockerDetailsList(resourceID);
			// The BitLocker subtitle is printed only when the outer list has at least one entry.
			// An outer list of only empty inner lists still gets the subtitle with no tables under
			// it.
			if(parentBitlockerDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.BITLOCKER"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			for(List<HashMap<String,String>> bitlockerDetailsList :parentBitlockerDetailsList){
				for(HashMap<String,String> bitlockerDetails:bitlockerDetailsList){
					// Every value row uses the same white background, so rows do not alternate
					// colours.
					Color colour = PDFUtil.WHITE;
					PdfPTable pTable = new PdfPTable(2);
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(5f);
					pTable.setSpacingBefore(10f);
					// The drive name spans both columns as the table's header row. A key missing
					// from the map gives a null cell text.
					PdfPCell cell = new PdfPCell(new Paragraph(bitlockerDetails.get("LOGICAL_DRIVE"), black_text_bold));
					cell.setBackgroundColor(PDFUtil.rowheadercolor);
					cell.setBorderColor(BLUE_BORDER);
					// A colspan of 2 fills the whole row of this two-column table. Every label
					// cell after it must be paired with exactly one value cell, or the rows shift.
					cell.setColspan(2);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.DRIVE_ENCRYPTION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ENCRYPTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("ENCRYPTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ENCRYPTION_METHOD"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("ENCRYPTION_METHOD"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LOCK_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("LOCK_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.inventory.computerDetails.hardware.DRIVE_TYPE"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("VOLUME_TYPE"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.security.RECOVERY_KEY_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(bitlockerDetails.get("RECOVERY_KEY_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					// These calls overwrite the width and spacing-after values set when the table
					// was created. The later spacing-after of 10 is the one in effect when the
					// table is added.
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(10f);
					document.add(pTable);  
				}
			}
		}
		catch(SyMException e){
			// The same message is logged in all three handlers, and it names software info even
			// though this section is security data.
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}
	
	/**
	 * Writes the antivirus subsection: a subtitle when data exists, then one two-column table per
	 * antivirus product. It adds no heading of its own, so it relies on an earlier call to have
	 * written the "Security" heading.
	 */
	public static void setAntivirusData(Document document, Long resourceID){
		//ADD data
		try{
			// The shape matches the BitLocker data: an outer list of lists, each inner map being
			// one product keyed by names such as ANTIVIRUS_NAME.
			List<List> parentAntivirusDetailsList = InvSecurityUtil.getParentAntivirusDetailsList(resourceID);
			// The subtitle is shown only for a non-empty outer list. Empty inner lists still yield
			// a subtitle with no tables.
			if(parentAntivirusDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.ANTIVIRUS"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			for(List<HashMap<String,String>> antivirusDetailsList :parentAntivirusDetailsList){
				for(HashMap<String,String> antivirusDetails:antivirusDetailsList){
					Color colour = PDFUtil.WHITE;
					PdfPTable pTable = new PdfPTable(2);
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(5f);
					pTable.setSpacingBefore(10f);
					// The product name forms the full-width header row. The label/value pairs that
					// follow must stay in twos to keep the grid aligned.
					PdfPCell cell = new PdfPCell(new Paragraph(antivirusDetails.get("ANTIVIRUS_NAME"), black_text_bold));
					cell.setBackgroundColor(PDFUtil.rowheadercolor);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(2);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("PROTECTION_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LICENSE_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("LICENSE_STATUS"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("VERSION"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("MANUFACTURER"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.INSTALLATION_PATH"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(antivirusDetails.get("INSTALLATION_PATH"),PDFUtil.black_text_small));
					cell.setBackgroundColor(colour);
					cell.setBorderColor(BLUE_BORDER);
					cell.setColspan(1);
					pTable.addCell(cell);
					// These calls replace the earlier settings; a spacing-after of 10 is what
					// takes effect.
					pTable.setWidthPercentage(100f);
					pTable.setSpacingAfter(10f);
					document.add(pTable);  
				}
			}
		}
		catch(SyMException e){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}
	
	/**
	 * Writes the Windows Firewall subsection. The data is a flat list of maps, with one table per
	 * map and no header row, so each table is three label/value rows for the standard, domain and
	 * public profiles.
	 */
	public static void setWindowsFirewallData(Document document, Long resourceID){
		//ADD data
		try{
			List<HashMap<String,String>> windowsFirewallDetailsList = InvSecurityUtil.getWindowsFirewallDetailsList(resourceID);
			// The subtitle appears only when at least one map is returned.
			if(windowsFirewallDetailsList.size() >0 ){
				PdfPTable titleTable = new PdfPTable(1);
				PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.WINDOWS_FIREWALL"),dark_blue_text_small));
				titleCell.setColspan(1);
				titleCell.setBorder(PdfPCell.NO_BORDER);
				titleTable.addCell(titleCell);
				titleTable.setWidthPercentage(100f);
				titleTable.setSpacingAfter(5f);
				titleTable.setSpacingBefore(5f);
				document.add(titleTable);
			}
			for(HashMap<String,String> windowsFirewallDetails:windowsFirewallDetailsList){
				Color colour = PDFUtil.WHITE;
				PdfPTable pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100f);
				pTable.setSpacingAfter(5f);
				pTable.setSpacingBefore(10f);
				// Unlike the other sections, the labels here use the bold font and the value cells
				// the small font. There is no full-width first row.
				PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.STANDARD_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("STANDARD_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.DOMAIN_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("DOMAIN_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.PUBLIC_PROFILE_STATUS"),black_text_bold));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(windowsFirewallDetails.get("PUBLIC_PROFILE_STATUS"),PDFUtil.black_text_small));
				cell.setBackgroundColor(colour);
				cell.setBorderColor(BLUE_BORDER);
				cell.setColspan(1);
				pTable.addCell(cell);
				// These calls overwrite the spacing-after of 5 set above with 10 before the table
				// is added.
				pTable.setWidthPercentage(100f);
				pTable.setSpacingAfter(10f);
				document.add(pTable);  
			}
		}
		catch(SyMException e){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",e);
		}
		catch(DocumentException ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}catch(Exception ex){
			out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex);
		}
	}

}
