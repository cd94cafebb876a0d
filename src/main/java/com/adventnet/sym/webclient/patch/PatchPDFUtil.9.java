package com.adventnet.sym.webclient.patch;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that each add a heading, then a full-width bordered table to an iText Document
 * for one task; every table uses the same header and alternating-row styling.
 */
public class PatchPDFUtil {
	/**
	 * The logger name comes from PatchPDFUtil.className, a field not declared in this class.
	 */
	static Logger out = Logger.getLogger(PatchPDFUtil.className);
	/**
	 * Despite the name, 0xFFFFFF is white, so cell borders blend into white rows.
	 */
	public static final Color BLUE_BORDER = new Color(0xFFFFFF);
	public static Font black_text_bold = FontFactory.getFont("Lato", 8,Font.BOLD, Color.BLACK);
	
	
	/**
	 * Adds the patch deploy table for taskId. Any failure, including a null or missing value in a
	 * row, is logged and swallowed, so the caller cannot tell whether the table was added.
	 */
	public static void setAPDTaskPatchDeployData(Document doc,Long taskId){
		try{
	       	PdfPCell cell;
	       	// The heading goes into the document before the table is built, so if building the
	       	// table fails, the heading stays in the PDF without a table under it.
	       	addHeading(doc,I18N.getMsg("dc.patch.apd.PATCH_DETAILS_TITLE"));        						
			PdfPTable pTable = new PdfPTable(7);
			// There are seven relative widths, one per column of the seven-column table; they sum
			// to 100, so each number is a percentage of the table width.
			float[] widths = new float[]{15f, 15f, 15f, 10f, 15f, 15f, 15f};
			pTable.setWidths(widths);
			// Header cells must be added in the same order as the row cells below, because
			// PdfPTable fills cells left to right and wraps after seven.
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
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FAILED_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
	       
			// i is the 1-based row number used only for striping: rows 1, 3, 5 are white and rows
			// 2, 4, 6 use oddrowcolor, the same colour as the header.
			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// Each element is cast to Hashtable below; any other element type throws
			// ClassCastException, which is logged and ends the table.
			List scanDetailList = patchConfigUtil.getAPDPatchDeployDetails(taskId);
							Iterator iterator = scanDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable scanDetailHash = (Hashtable) iterator.next();
								// patchId, missingSys, installedSys and failedSys are read with
								// toString(), so a missing key throws NullPointerException and
								// aborts the whole table. The String-cast fields are passed as-is
								// instead.
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("bulletinId"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("description"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("severity"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("missingSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("installedSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("failedSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
	           
	       	}
							// The width is set after all rows are added; it only has to be set
							// before doc.add renders the table.
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			// If the list is empty, the table still holds its header row and is added.
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
		}
	}
	
	/**
	 * Adds the dependent-file download failure table for taskId using getDepFileDetailsforOldAPD.
	 * It is identical to setAPDTaskDepFileFailedData except for the data source.
	 */
	public static void setTaskDependentFilesFailedData(Document doc,Long taskId){
		try{
			PdfPCell cell;
			addHeading(doc,I18N.getMsg("dc.patch.apd.graph.DEP_FILE_DOWN_FAIL_SUMMARY"));
			PdfPTable pTable = new PdfPTable(6);
			// There are six widths for the six columns; they sum to 100.
			float[] widths = new float[]{10f, 20f, 20f, 10f, 20f, 20f};
			pTable.setWidths(widths);
			// The header order must match the six row cells added in the loop below.
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.windowslivetools.shares.File_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Dep_File_Name"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Last_Download_Attempt"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);

			// Same striping as the deploy table: even-numbered rows get oddrowcolor.
			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			List downloadDetailList = patchConfigUtil.getDepFileDetailsforOldAPD(taskId);
							Iterator iterator = downloadDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable downloadDetailHash = (Hashtable) iterator.next();
								// fileId uses toString(), so a missing fileId aborts the table.
								// The other fields are cast to String, so a non-String value
								// throws ClassCastException.
								cell = new PdfPCell(new Paragraph(downloadDetailHash.get("fileId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("fileName"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("downloadStatus"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								// dloadTime and size must already be formatted as Strings in the
								// map; no formatting happens here.
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
							}
							// The table is added even when the list is empty, leaving only the
							// header row.
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
	}
	/**
	 * Same table as setTaskDependentFilesFailedData, but rows come from
	 * getDepFileDetailsforNewAPD. The heading and column keys are shared, so changes to one should
	 * be mirrored in the other.
	 */
	public static void setAPDTaskDepFileFailedData(Document doc,Long taskId){
		try{
			PdfPCell cell;
			addHeading(doc,I18N.getMsg("dc.patch.apd.graph.DEP_FILE_DOWN_FAIL_SUMMARY"));
			PdfPTable pTable = new PdfPTable(6);
			float[] widths = new float[]{10f, 20f, 20f, 10f, 20f, 20f};
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.windowslivetools.shares.File_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Dep_File_Name"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Last_Download_Attempt"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);

			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// The row maps are expected to use the same keys as the older variant: fileId,
			// fileName, downloadStatus, dloadTime, size and remarks.
			List downloadDetailList = patchConfigUtil.getDepFileDetailsforNewAPD(taskId);
							Iterator iterator = downloadDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable downloadDetailHash = (Hashtable) iterator.next();
								// A null fileId throws NullPointerException, which is logged and
								// stops the table from being added.
								cell = new PdfPCell(new Paragraph(downloadDetailHash.get("fileId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("fileName"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("downloadStatus"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
							}
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			// If any row fails, this line is never reached, so only the heading from above stays
			// in the document.
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
	}
}
