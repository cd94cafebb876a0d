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
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the inventory sections of a computer-details PDF. Every section is written to the
 * document as iText tables. Each section logs and swallows its own errors, so one failing section
 * leaves the others intact.
 */
public class InvPDFUtil {

    static Logger out = Logger.getLogger(className);


    /**
     * The border colour is 0xffffff, which is the same as Color.WHITE. Borders therefore blend
     * into white rows and do not blend into striped rows.
     */
    public static final Color BLUE_BORDER   = new Color(0xffffff);

    public static Font dark_blue_text_small = FontFactory.getFont("Lato",8,Font.BOLD, DARK_BLUE);
    public static Font white_text_small = FontFactory.getFont("Lato",8,Font.NORMAL, Color.WHITE);

    
    /*
    * Computer Network Related Fields
    */
    private static void setNetworkInfo(List networksList, Document document){
        // Any exception is logged and swallowed. Because document.add is the last step, a failure
        // part way through leaves this table out of the document entirely.
        try{
            // These are relative widths for the 6 columns and they sum to 100. The adapter name
            // column gets 25% of the page width and each other column gets 15%. The array length
            // must equal the column count, or setWidths throws DocumentException.
            float columnWidths1[] = {25,15,15,15,15,15};
            PdfPTable pTable = new PdfPTable(6);
            pTable.setWidths(columnWidths1);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NETWORK_ADAPTERS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            // A colspan of 6 makes this title fill the whole first row by itself. The six column
            // headers after it start the second row.
            cell.setColspan(6);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.nw.ADAPTER_NAME"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MAC_ADDRESS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GATEWAY"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCP_STATUS"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DHCP_SERVER"),
                    PDFUtil.black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // Each element must be a Hashtable, or the cast below throws and the section is
            // skipped. An empty list still adds the title and header rows, with no "no data" note.
            Iterator iter = networksList.iterator();
            int i =0;
            while(iter.hasNext()){
                // i is incremented before the parity check. Row 1 is therefore white, row 2 is
                // oddrowcolor, row 3 is white, and so on.
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable detailHash = (Hashtable)iter.next();
                // Each row adds exactly six cells, in the same order as the headers. Adding fewer
                // cells leaves an incomplete row, and any cells after it shift into the wrong
                // columns.
                cell = new PdfPCell(new Paragraph((String)detailHash.get("HW_NAME"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("MAC_ADDR"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("IP_ADDR"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("GATEWAY"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("DHCP_STATUS"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)detailHash.get("DHCP_SERVER"),
                        PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }
            // Width and spacing are set only after every row is added. They must be set before
            // document.add, because the table is laid out at that point.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }catch(DocumentException ex){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting network info",ex);
        } catch (Exception ex){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting network info",ex);
        }
    }


    /*
    * Computer Software Related Fields
    */

    public static void setSoftwareData(Document document, Long resourceID){
        // The heading is added before the table is built. If the lookup or table building fails,
        // the heading stays in the document with no table under it.
        try{
            addHeading(document, I18N.getMsg("dc.common.SOFTWARE"));
            PdfPTable pTable = new PdfPTable(7);
            // There are 7 relative widths for 7 columns, summing to 100. The name column gets 25%,
            // and the usage, compliance and access columns get 10% each. The array length must
            // match the new PdfPTable(7) count.
            float columnWidths[] = {25,15,15,15,10,10,10};
            pTable.setWidths(columnWidths);

            // The header cells use rowheadercolor with white text. Unlike the network table, there
            // is no spanning title row, because addHeading supplies the title.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALL_DATE"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Frequency_ofUse"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.COMPLIANT_STATUS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.common.ACCESS_TYPE"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // The second argument selects the software type. The Store apps section passes 3, and
            // this section passes 1.
            List swDetailList = InvReportsUtil.getInstance().getSoftwareDetails(resourceID,1);
            Iterator iterator = swDetailList.iterator();
            int i=0;
            while(iterator.hasNext()){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                // Values are cast to String. A non-String value throws ClassCastException, and the
                // generic catch then drops the whole table.
                Hashtable swDetailHash = (Hashtable)iterator.next();

                // Seven cells are added per row, matching the seven headers. Keys and header order
                // must stay aligned.
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swVersion"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("manufacturer"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("installDate"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("usage"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("compliantStatus"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("access"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        }catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        }
    }
    
    
    
    /*
    * Computer Microsoft Store App Related Fields
    */

    public static void setMetroAppsData(Document document, Long resourceID){
        try{
            // This heading is a literal string rather than an I18N key. It is not localised like
            // the other headings.
            addHeading(document, "Microsoft Store Apps");
            PdfPTable pTable = new PdfPTable(6);
            // There are 6 relative widths summing to 100, with 25% for the name column and 15% for
            // each of the rest.
            float columnWidths[] = {25,15,15,15,15,15};
            pTable.setWidths(columnWidths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SOFTWARE_NAME"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VERSION"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.Installed_Location"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.swSummary.INSTALLED_USER"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.swSummary.INSTALLED_USER_DOMAIN"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            List swDetailList = InvReportsUtil.getInstance().getSoftwareDetails(resourceID,3);		//Software type 3 - Microsoft Store app
            Iterator iterator = swDetailList.iterator();
            int i=0;
            while(iterator.hasNext()){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable swDetailHash = (Hashtable)iterator.next();

                // Six cells are added per row, in header order: name, version, manufacturer,
                // location, user, domain.
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("swVersion"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("manufacturer"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("location"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("userName"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph((String)swDetailHash.get("userDomain"),
                        PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            // The table is added even when the list is empty, so the column headers always appear.
            // The note below then follows them.
            document.add(pTable);
            
            // This runs only when the lookup returned no rows. It adds a single full-width "no
            // data" cell under the bare headers.
            if(swDetailList.size() == 0)
            {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                cell = new PdfPCell(new Paragraph(title,
                    PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
                // Spacing of 15 after the note, against 10 after data tables, leaves slightly more
                // room before the next section.
                pTableNew.setSpacingAfter(15);
                document.add(pTableNew);
            }
        }catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting software info",ex2);
        }
    }

    /*
    * User Logon History related fields
    */
    
    public static void setUserLogonHistoryData(Document document, Long resourceID){
        try 
        {
            // The data is fetched before anything is added to the document. If the lookup throws,
            // neither the title nor the table appears.
            List<List> userLogonHistoryList = InvReportsUtil.getInstance().getUserLogonHistoryDetails(resourceID);
            PdfPTable titleTable = new PdfPTable(1);
            PdfPCell titleCell = new PdfPCell(new Paragraph(I18N.getMsg("dc.rep.viewparams.logon_histroy"), dark_blue_text_small));
            titleCell.setColspan(1);
            // Border 0 hides the cell border, so the title reads as plain text rather than a table
            // cell.
            titleCell.setBorder(0);
            titleTable.addCell(titleCell);
            titleTable.setWidthPercentage(100);
            titleTable.setSpacingAfter(5);
            titleTable.setSpacingBefore(5);
            document.add(titleTable);
            PdfPTable pTable = new PdfPTable(3);
            // These are relative widths summing to 55. The user column gets 15/55, about 27%, and
            // each time column gets 20/55, about 36%.
            float columnWidths[] = {15,20,20};
            pTable.setWidths(columnWidths);
            // The header keys must stay in the same order as the column keys below. Each header
            // sits above the value read with the key at the same index.
            String[] headers = new String[]{"dc.common.USER_NAME", "dc.common.LOGON_TIME", "dc.common.LOGOFF_TIME"};
            for(String header : headers)
            {
                PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg(header),white_text_small));
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setPaddingBottom(5);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            String[] columns = new String[]{"USER_NAME", "LOG_ON_TIME", "LOG_OFF_TIME"};
            int i=0;
            for(Iterator iterator = userLogonHistoryList.iterator(); iterator.hasNext();)                
            {
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0)
                {
                    colour = PDFUtil.oddrowcolor;
                }
                // Elements are cast to HashMap here. The network and software sections cast to
                // Hashtable instead.
                HashMap logonHash = (HashMap)iterator.next();
                for(String column : columns)
                {
                    // String.valueOf turns a missing or null value into the text "null".
                    // Non-String values such as timestamps are printed with their toString form.
                    PdfPCell cell = new PdfPCell(new Paragraph(String.valueOf(logonHash.get(column)),PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
            
            // An empty history still shows the header row, followed by the single "no data" cell.
            if(userLogonHistoryList.size() == 0)
            {
                PdfPTable pTableNew = new PdfPTable(1);
                String title = I18N.getMsg("dc.conf.resbrowser.no_data_avil");
                PdfPCell cell = new PdfPCell(new Paragraph(title,
                    PDFUtil.black_text_small));
                cell.setColspan(1);
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                pTableNew.addCell(cell);
                pTableNew.setWidthPercentage(100);
                pTableNew.setSpacingAfter(15);
                document.add(pTableNew);
            }
        }
        catch ( SyMException ex1 ) {
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex1);
        }catch(DocumentException ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex2);
        } catch (Exception ex2){
            out.log(Level.SEVERE,"Inventory Management : Computer Details Export PDF : Exception occured while setting user logon history info",ex2);
        }
    }
}
