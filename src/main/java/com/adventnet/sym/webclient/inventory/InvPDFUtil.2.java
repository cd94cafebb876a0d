package com.adventnet.sym.webclient.inventory;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvPDFUtil {

    static Logger out = Logger.getLogger(InvPDFUtil.className);

    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font tab_title = FontFactory.getFont("Lato", 10, Font.NORMAL, Color.white);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.white);

    /**
     * ADD ASSET SUMMARY DETAILS AND OS SUMMARY
*/
    private static void setOSAndAssetSummary(Hashtable detailHash, Document document){

        try{
            // Relative widths 49/2/49: the asset table and the OS table each take 49% of the row,
            // and the 2% middle column is a gap. Exactly three cells must be added to pTable below
            // so that they fill this one row.
            float columnWidths[]     = {49f, 2f, 49f};
            PdfPTable pTable         = new PdfPTable(3);
            PdfPCell cell;
            pTable.setWidths(columnWidths);
            //ADD ASSET DETAILS
            PdfPTable innerTable_asset = new PdfPTable(2);
            // The header cell spans both inner columns, and its border matches its background so
            // it reads as a solid bar. Every row after it is one label cell followed by one value
            // cell.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ASSET_SUMMARY"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            innerTable_asset.addCell(cell);
            // Inner widths 70/30 give the long labels most of the space and the numeric counts the
            // rest.
            float innerColumnWidths[]= {70f, 30f};
            innerTable_asset.setWidths(innerColumnWidths);
            cell                     = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TOTAL_HARDWARE"), PDFUtil.black_text_small));
            // BLUE_BORDER is white (0xffffff), so the cell borders blend into the page rather than
            // drawing visible lines.
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            // Appending "" turns any value into text. A count that is missing from detailHash is
            // null, and by Java string concatenation it is printed as the word "null".
            cell = new PdfPCell(new Paragraph(detailHash.get("HARDWARE_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TOTAL_SOFTWARE"), PDFUtil.black_text_small));
            // Every second row sets oddrowcolor on both its label and its value cell to stripe the
            // table. A new row must set it on both cells, or on neither, to keep the striping
            // aligned.
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("TOTAL_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.sw.COMMERCIAL_SW"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("COMM_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Non_CommercialSoftware"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("NONCOMM_SW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PROHIBITED_SOFTWARE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("PROHIBITEDSW_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            cell = new PdfPCell(new Paragraph(detailHash.get("MISSING_PATCH_COUNT")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_asset.addCell(cell);
            // Alignment only takes effect if this table is smaller than its cell. Here it sits in
            // the left-hand 49% column of pTable.
            innerTable_asset.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell = new PdfPCell(innerTable_asset);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            // This is the empty spacer cell for the 2% middle column. Without it the OS table
            // would shift into the middle column and the row would stay incomplete.
            cell = new PdfPCell(new Paragraph("", tab_title));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            PdfPTable innerTable_hw = new PdfPTable(2);
            float innerColumnWidths_hw[] = {35, 65};
            innerTable_hw.setWidths(innerColumnWidths_hw);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_SUMMARY"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            // Unlike the counts above, these values are cast to String. A value of any other type
            // throws ClassCastException, which the generic catch logs, and then this whole section
            // is left out of the PDF.
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSW__SOFTWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_VERSION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__OS_VERSION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REGISTERED_TO"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__REGISTERED_USER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERIAL_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSWInstalledCDKey__PRODUCT_ID"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OS_CD_KEY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvSWInstalledCDKey__CD_KEY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LICENSE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__LICENSE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.LICENSE_STATUS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvOSLicenseStatus__LICENSE_STATUS"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LANGUAGE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvOSLanguage__DESCRIPTION"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.dyna_var.System_Drive"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerOSRel__SYSTEM_DRIVE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable_hw.addCell(cell);
            // Right alignment places the OS table against the right edge of its column, mirroring
            // the left-aligned asset table.
            innerTable_hw.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell = new PdfPCell(innerTable_hw);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            // The widths set earlier are relative, so pTable spans the full page width. The
            // spacing of 10 separates this section from the next one.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            // The table is added only after every cell has been built. Any exception before this
            // point means no part of this section appears in the document.
            document.add(pTable);
        }
        catch(DocumentException ex){
            // Errors are logged and not rethrown, so the caller goes on writing later sections of
            // the same document.
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting asset and os info", ex);
        }
        catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting os and asset info", ex);
        }
    }

    /**
     * ADD HARDWARE SUMMARY
*/
    private static void setHardwareSummary(Hashtable detailHash, Hashtable diskHash, List processorList, Document document){

        try{
            // Relative widths 35/65 give the label column 35% and the value column 65% of the full
            // page width.
            float columnWidths[]     = {35f, 65f};
            PdfPTable pTable         = new PdfPTable(2);
            PdfPCell cell;
            pTable.setWidths(columnWidths);
            //ADD HARDWARE SUMMARY
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_SUMMARY"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvManufacturer__MANUFACTURER_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_MODEL"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputer__MODEL"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEVICE_TYPE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_ComputerType__DISPLAY_LABEL"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Disk_Space"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // The message arguments are passed in the order total, free, used. The placeholders in
            // the resource text must follow the same index order, or the values will be printed in
            // the wrong positions.
            String diskSpaceStr = I18N.getMsg("dc.wc.inv.common.Total__0GB__Free", new Object[]{diskHash.get("totalSize"),diskHash.get("freeSpace"),diskHash.get("usedSpace")});
            cell = new PdfPCell(new Paragraph(diskSpaceStr, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // The label shows the number of processors. For an empty list it shows 0, and the
            // value cell next to it is empty.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Processor_0", new Object[]{processorList.size()}), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            String processorStr="";
            // The processor names are joined with ", " and no separator is added after the last
            // one. For example, the names A and B give "A, B". Each list element must be a
            // Hashtable, or the cast throws and the section is dropped. A missing HW_NAME is
            // printed as "null".
            for(int i=0;i < processorList.size();i++){
                Hashtable processorHash = (Hashtable) processorList.get(i);
                processorStr += processorHash.get("HW_NAME");
                if(i != processorList.size()-1){
                    processorStr += ", ";
                }
            }
            cell = new PdfPCell(new Paragraph(processorStr,PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MEMORY"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            // The RAM value is concatenated directly with the localized unit text. For example,
            // 4096 becomes "4096" followed by the MB_OF_RAM text, and a missing value prints as
            // "null".
            cell = new PdfPCell((new Paragraph((detailHash.get("GENERAL_InvComputer__TOTAL_RAM_MEMORY"))+I18N.getMsg("dc.common.MB_OF_RAM"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_TAG"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputer__SERVICETAG"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__PRODUCT_NUMBER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHIPPING_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell((new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__SHIPPING_DATE"), PDFUtil.black_text_small)));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.EXPIRY_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }
        catch(DocumentException ex){
            // The message is the same in both catches, so the log cannot tell a DocumentException
            // apart from other failures in this section.
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
        catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting hardware info",ex);
        }
    }

}
