package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import com.adventnet.sym.server.inventory.InvUtil;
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

import org.json.JSONObject;

/**
 * Builds iText PDF sections for inventory exports. Each method logs and swallows its own failures,
 * so the caller's document keeps whatever was added before the failure.
 */
public class InvPDFUtil {
    static Logger out = Logger.getLogger(InvPDFUtil.className);
    /**
     * Despite its name, this is white (0xffffff), so cell borders blend into white rows.
     */
    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font black_text_bold = FontFactory.getFont("Lato",8f,Font.BOLD, Color.BLACK);

    public static Font white_text_small = FontFactory.getFont( "Lato", 8f, Font.NORMAL, Color.WHITE);

    /**
     * Adds a two-column label/value table for one hardware entry, using the logged-in technician's
     * ID for the lookup.
     */
    public static void setHWDetails(String hwID, Document doc){
       try{
            Long technicianID = DCCoreUserHandler.getLoginId();
            Hashtable hwDetails = InvUtil.getInstance().getHardwareDetails(hwID,technicianID);

            // The one-column outer table wraps the inner table, so the 100% width and 10pt spacing
            // below apply to the outer table.
            PdfPTable pTable = new PdfPTable(1);
            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Hardware_Details"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            // The header spans both columns so the label/value pairs that follow start on a fresh
            // row.
            cell.setColspan(2);
            innerTable1.addCell(cell);
            // These are relative widths, 40:60 of the table width. The array length must equal the
            // column count (2), or setWidths throws DocumentException.
            float[] innerWidths = {40f,60f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            // A missing key becomes the text "null" through string concatenation, not an empty
            // cell.
            cell = new PdfPCell(new Paragraph(hwDetails.get("hardwareName")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HARDWARE_TYPE"), PDFUtil.black_text_small));
            // Only the second and fourth label/value pairs are shaded, which gives alternating row
            // colours.
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("componentType")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MANUFACTURER"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("manufacturer")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.NETWORK_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("nwInstallations")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.MANAGED_INSTALLATIONS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(hwDetails.get("managedInstallations")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            pTable.addCell(innerTable1);
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            // Nothing reaches the document unless the whole table was built. An exception before
            // this line adds no section at all.
            doc.add(pTable);
        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Hardware Details Export PDF : Exception occured while adding hardware details", ex);
        }
    }

    /**
     * This method is used export the policy details into the pdf
     * @param policyID
     * @param doc
     */
    public static void setPolicyDetails(String policyID, Document doc){
        try{
            // The ID is parsed here and on the next two lookups. A non-numeric or null policyID
            // throws NumberFormatException, which the last catch below handles.
            HashMap<String, String> policyDetails = BlockExecUtil.getPolicyDetails(Long.parseLong(policyID));

            JSONObject json = BlockExecUtil.getCustomGroupDetails(Long.parseLong(policyID));
            // getString throws JSONException if the key is absent, so the whole section is
            // skipped.
            String customGroup = json.getString("cgName");
            JSONObject descObj = BlockExecUtil.getPolicyDescription(Long.parseLong(policyID));
            String description = descObj.getString("description");
            // An empty description is shown as "--" so the cell is not blank.
            if(description.equals("")){
                description = "--";
            }

            PdfPTable innerTable1 = new PdfPTable(2);
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.policy_details"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            innerTable1.addCell(cell);
            // Relative widths of 30:70 for the label and value columns.
            float[] innerWidths = {30f,70f};
            innerTable1.setWidths(innerWidths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.GROUP_NAME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(customGroup, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(description, PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.CREATED_TIME"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            // A missing time key is rendered as the text "null".
            cell = new PdfPCell(new Paragraph(policyDetails.get("addedTime")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MODIFIED_TIME"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            innerTable1.addCell(cell);

            cell = new PdfPCell(new Paragraph(policyDetails.get("modifiedTime")+"", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            innerTable1.addCell(cell);

            innerTable1.setHorizontalAlignment(Element.ALIGN_LEFT);
            innerTable1.setWidthPercentage(100f);
            innerTable1.setSpacingAfter(10f);
            doc.add(innerTable1);
        }catch(DataAccessException e){
            out.log(Level.SEVERE, "Inventory Management : policy Details Export PDF",e);
        }catch(DocumentException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } 
    }

    /**
     * This method is used to set the System Services data into the document
     * @param document
     * @param resourceID
     */
    public static void setSystemServicesData(Document document, Long resourceID){
        try{
            List sysServiceList = InvReportsUtil.getInstance().getSystemServicesDetails(resourceID, "InvServices");

            PdfPTable pTable = new PdfPTable(1);
            // The count comes from the list size. For example, 12 services puts 12 into the
            // message. A null list throws before anything is added.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Services0",new Object[]{sysServiceList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(0);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            // The heading is added to the document before the data table is built. A failure later
            // in this method leaves the heading without its table.
            document.add(pTable);

            pTable = new PdfPTable(7);
            // Seven relative widths, one per column. They sum to 110, which is fine because iText
            // scales them proportionally.
            float[] widths = {15f,15f,20f,20f,15f,10f,15f};
            pTable.setWidths(widths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // This repeats the same widths and has no further effect on the layout.
            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DISPLAY_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidths(widths);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATH_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_TYPE"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.Startup_Mode"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LOGON_NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            Color colour;
            // i is incremented before the parity test, so the first data row is white, the second
            // shaded, and so on.
            int i = 0;
            for(Iterator iterator = sysServiceList.iterator();iterator.hasNext();){
                colour = PDFUtil.WHITE;
                i++;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                // Each list entry must be a Hashtable, or the cast throws ClassCastException. That
                // exception is caught below and the table is dropped.
                Hashtable swDetailHash = (Hashtable)iterator.next();

                // Each value is cast to String. A non-String value throws ClassCastException and
                // aborts the section.
                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                // Exactly seven cells are added per entry, one per column, so rows stay aligned.
                // Adding or removing a cell here shifts every following row.
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceDispName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceDesc")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("servicePath")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceSerType")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);    

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceStartMode")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("serviceLogName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            // With an empty list, the table still shows its header row and the heading shows a
            // count of 0.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);

        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems services info", ex);
        }
    }

    /**
     * This method is used to set System Groups data into the PDF document
     * @param document
     * @param resourceID
     */
    public static void setSystemGroupsData(Document document, Long resourceID){
        try{
            List sysGroupList = InvReportsUtil.getInstance().getSystemGroupsDetails(resourceID, "InvGroups");

            PdfPTable pTable = new PdfPTable(1);
            // The count in the heading is the list size, for example 3 groups.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.wc.inv.common.System_Groups0",new Object[]{sysGroupList.size()}), black_text_bold));
            cell.setColspan(1);
            cell.setBorder(0);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(3f);
            // As with services, the heading is committed before the table. A later failure leaves
            // only the heading.
            document.add(pTable);
            
            pTable = new PdfPTable(5);
            // Relative widths for five columns. The narrow fourth column holds status and the wide
            // fifth holds members.
            float[] widths = {20f,20f,20f,5f,40f};
            pTable.setWidths(widths);
            
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SID"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // Unlike the other headers, this one has no extra bottom padding.
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.STATUS"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MEMBERS"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setPaddingBottom(5f);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            Color colour;
            // Same striping as services: odd rows are white and even rows take oddrowcolor.
            int i = 0;
            for(Iterator iterator = sysGroupList.iterator();iterator.hasNext();){
                colour = PDFUtil.WHITE;
                i++;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }
                // List entries must be Hashtables keyed by the group field names used below.
                Hashtable swDetailHash = (Hashtable)iterator.next();

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupName")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupDesc")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupSID")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupStatus")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);     

                // Exactly five cells per entry keep each group on its own row of the five-column
                // table.
                cell = new PdfPCell(new Paragraph(((String) swDetailHash.get("groupMembers")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }  
            // With an empty list, only the header row is written under a count of 0.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        }catch(SyMException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }catch(DocumentException ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }catch(Exception ex){
            out.log(Level.SEVERE, "Inventory Management : Computer Details Export PDF : Exception occured while setting systems info", ex);
        }
    }

}
