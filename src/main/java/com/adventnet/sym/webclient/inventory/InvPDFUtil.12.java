package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PDF writers for a computer's system user and system share sections.
 */
public class InvPDFUtil {
	
    static Logger out=Logger.getLogger(className);
    public static final  Color BLUE_BORDER = new Color(0xFFFFFF);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, Font.BOLD, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);
    /**
     * Adds a one-cell title showing the user count, then one 15-column table with a header row and
     * one row per user. If the list is empty, the title shows 0 and the table holds only the
     * header row. Any failure is logged and not rethrown, so the caller cannot tell whether the
     * section was written.
     */
    public static void setSystemUsersData(Document document,Long resourceID) {
        try {
            List sysUserList=InvReportsUtil.getInstance().getSystemUsersDetails(resourceID,"InvSystemUsers");
            PdfPTable pTable=new PdfPTable(1);
            PdfPCell cell;
            // The count comes from the list size, so a null list throws here. The generic catch
            // below handles that, and nothing of this section gets written.
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Users0",new Object[]{sysUserList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            // The title is added as its own table before the data table is built. A failure after
            // this point leaves the title in the document without its table.
            document.add(pTable);
            // The column count must match both the widths array length and the number of cells
            // added per row. setWidths throws DocumentException if the array length differs from
            // 15.
            pTable=new PdfPTable(15);        	        	
            // These are relative weights that sum to 113, not percentages. For example, the Name
            // column gets 9/113 of the table width, about 8%.
            float[] widths = {9f, 8f, 9f,12f,10f,10f,12f,5f,8f,5f,5f,5f,5f,5f,5f};
            pTable.setWidths(widths);
            // The header cells below must stay in the same order as the per-row cells in the loop.
            // Reordering one list without the other puts values under the wrong headings.
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACC_TYPE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.CAPTION", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FULL_NAME", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID_TYPE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_DISABLED", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Is_LocalAcc", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_LOCKED_OUT", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IS_PWD_CHANGEABLE", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Does_PwdExpire", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.compDetails.IS_PWD_REQ", new Object[0]), white_text_small));
         	cell.setBackgroundColor(PDFUtil.rowheadercolor);
         	cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            Iterator iterator = sysUserList.iterator();
            // The counter starts at 0 and is bumped before the parity test. So the first data row
            // is white, the second uses oddrowcolor, and they alternate from there.
            int i =0;
            while(iterator.hasNext()) {
                i++;
                Color colour = PDFUtil.WHITE;
                if (i%2 == 0 ){
                colour = PDFUtil.oddrowcolor;
                }
                // Each element must be a Hashtable whose values are Strings. Any other type throws
                // ClassCastException, which the generic catch logs, and the whole user table is
                // then dropped.
                Hashtable swDetailHash = (Hashtable) iterator.next();
                // A missing key yields null, which is passed to Paragraph as the cell text.
                cell=new PdfPCell(new Paragraph(((String)swDetailHash.get("userName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String) swDetailHash.get("userAccType"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userCaption"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userDesc"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userDomain"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String) swDetailHash.get("userFullName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userSID"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userSIDType"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsDis"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsLocAcc"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsLO"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdChan"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdExp"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell=new PdfPCell(new Paragraph((String)swDetailHash.get("userIsPwdReq"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                // Every row adds exactly 15 cells. Adding a different number of cells would shift
                // all later cells into the wrong columns.
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            // The table is added only after every row is built. An exception inside the loop
            // therefore drops the whole data table, while the title above stays in the document.
            document.add(pTable);
            }
            catch(SyMException ex1) {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex1);
            }
            catch(DocumentException ex2) {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex2);
        }catch(Exception ex2) {
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting system user info", ex2);
	}
    }

    /**
     * Adds a title showing the share count, then one separate two-column label/value table per
     * share. The conditions are passed unchanged to the query. Tables are added one at a time, so
     * an exception partway through keeps the shares already written and drops the rest.
     */
    public static void setSystemSharesData(Document document,Long resourceID,List conditions) {
        try{
            List shares=InvReportsUtil.getInstance().getSystemSharesDetails(resourceID,"InvShares",conditions);
            PdfPTable pTable=new PdfPTable(1);
      
            PdfPCell cell1;
            // A null shares list throws here and is logged by the generic catch. An empty list
            // writes only the title, with a count of 0.
            cell1=new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Shares0",new Object[]{shares.size()}), black_text_bold));
            cell1.setColspan(1);
            cell1.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell1);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            document.add(pTable);
            // One two-column table per share
            for (int sl=0;sl<shares.size(); sl++){
            // The two columns split the table width 35:65 between labels and values.
            float[] widths ={35,65};
            pTable = new PdfPTable(2);
            pTable.setWidths(widths);
            // Each entry must be a Hashtable. Its "sharePermissions" value must be a List of
            // Hashtables.
            Hashtable sharesList = (Hashtable)shares.get(sl);
            PdfPCell cell;
            // The share name spans both columns as a heading bar, because colspan is 2. Its border
            // uses the same color as its background.
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareName"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setColspan(2);
            pTable.addCell(cell);
            // Label/value rows alternate between oddrowcolor and the default background. The
            // pattern is fixed by position, not computed from a counter.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_NAME", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_TYPE", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareType"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATH", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("sharePath"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.User_Limit", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareUserLimit"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)sharesList.get("shareDesc"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell);
            
            // This adds the label for the last row. The branch below must add exactly one cell
            // after it, either the nested table or "--", to complete the row.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SHARE_PERMISSIONS", new Object[0]),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            pTable.addCell(cell);

            // The cast is to ArrayList, so a List of any other class throws ClassCastException. A
            // null value throws NullPointerException when size() is called.
            List permissionList=(ArrayList)sharesList.get("sharePermissions");
            int listSize = permissionList.size();
            if(listSize!=0){
                 // The permissions table has four columns: user name, read, change and full
                 // access. Its header row is always written first.
                 PdfPTable innerTable = new PdfPTable(4);
                 // These are relative weights summing to 110. For example, the user name column
                 // gets 40/110 of the nested cell's width, about 36%.
                 float[] innerWidths ={40,20,30,20};
                 innerTable.setWidths(innerWidths);
                 PdfPCell innerCell;
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.USER_NAME", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.READ_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.CHANGE_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);
                 innerCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FULL_ACCESS", new Object[0]), white_text_small));
                 innerCell.setBackgroundColor(PDFUtil.rowheadercolor);
                 innerCell.setPaddingBottom(5);
                 innerCell.setBorderColor(BLUE_BORDER);
                 innerCell.setColspan(1);
                 innerTable.addCell(innerCell);

                 // Striping works as in the users table: the first permission row is white, the
                 // second uses oddrowcolor, and so on.
                 int j = 0;
                 for(int hs =0; hs < listSize; hs++) {
                j++;
                Color colour = PDFUtil.WHITE;
                if (j%2 == 0 ){
                colour = PDFUtil.oddrowcolor;
                }
                Hashtable  permissionHash = (Hashtable)permissionList.get(hs);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("shareUserName"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                // The "write" value fills the change-access column.
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("read"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("write"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
                innerCell=new PdfPCell(new Paragraph((String)permissionHash.get("fullControl"), PDFUtil.black_text_small));
                innerCell.setBackgroundColor(colour);
                innerCell.setBorderColor(BLUE_BORDER);
                innerCell.setColspan(1);
                innerTable.addCell(innerCell);
            }

                pTable.setWidthPercentage(95f);
                pTable.setSpacingAfter(10f);
                // Wrapping the nested table in a cell places it in the value column, next to the
                // permissions label.
                cell=new PdfPCell(innerTable);
			cell.setBorderColor(BLUE_BORDER);
                pTable.addCell(cell);
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(10f);
        }
        else { 
         // "--" marks a share with no permission entries.
         cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            pTable.addCell(cell); 
       }
            // These settings apply to this share's table. For each share, the width and spacing
            // set last before document.add are the ones in effect.
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);           
            document.add(pTable);			
          }
            }
            catch(DocumentException ex)  {
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting shares info", ex);
            }catch(Exception ex){
                 out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting shares info", ex);
        }
    }

}
