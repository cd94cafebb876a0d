package com.adventnet.sym.webclient.patch;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchPDFUtil {

    static Logger out = Logger.getLogger(PatchPDFUtil.className);
    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static Font black_text_bold = FontFactory.getFont("Lato", 8, com.lowagie.text.Font.BOLD, Color.BLACK);
     /*
     Adds the patch deployment details of the given task as a table to the document.
     @param doc
     @param taskId
     */
    public static void setTaskPatchDeployData(final Document doc, final Long taskId){
        // If the heading cannot be fetched nothing is written, but any failure after it leaves the
        // heading in the document with no table under it. Every exception is logged and swallowed,
        // so the caller always carries on with the rest of the export.
        try{
            addHeading(doc,I18N.getMsg("dc.patch.apd.PATCH_DETAILS_TITLE"));
            // The table has seven columns and cells fill it left to right, row by row. Each record
            // must add exactly seven cells, or every later cell shifts into the wrong column.
            final PdfPTable pTable = new PdfPTable(7);
            // The widths are relative weights that add up to 100, so each one reads as a share of
            // the table width.
            final float[] widths = {15,15,15,10,15,15,15};//Percentage
            pTable.setWidths(widths);

            PdfPCell cell = null;

            // The header row uses the shaded row colour, so data rows start white to stand apart
            // from it.
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.patch.common.BULLETIN_ID"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FAILED_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            final PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // Each element is cast to Hashtable below. A list holding anything else ends the table
            // with a ClassCastException, which is caught by the generic handler.
            final List scanDetailList = patchConfigUtil.getPatchDeployDetails(taskId);
            
            Hashtable scanDetailHash = null;
            int i = 0;
            for (Object scanDetailList1 : scanDetailList) {
                // The counter is raised before the check, so the first record (i = 1) is white,
                // the second shaded, and so on.
                ++i;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                scanDetailHash = (Hashtable) scanDetailList1;

                // The id and the three system counts are read with toString(). If any of these
                // keys is missing, the NullPointerException drops the whole table, and rows built
                // so far are lost as well.
                cell = new PdfPCell(new Paragraph(scanDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                // These three values are cast to String, so they must be stored as strings in the
                // detail map.
                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("description"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("severity"), PDFUtil.black_text_small));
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
            // The table fills the full page width, and the 10 units of spacing keep the next
            // element from touching it.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            doc.add(pTable);

        }catch(SyMException ex){
            // The three handlers log the same message at SEVERE, so the log does not show which
            // kind of failure happened.
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }catch(DocumentException ex){
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }catch(Exception ex){
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }

    }
   
   /**
     * This method is used to get the target definition details related to patch definition
     * and set it into the output stream
     * @param document
     * @param taskId
     */
    public static void setTaskTargetDetails(final Document document, final Long taskId) {
        // Writes one row per target of the task: main scope, refine ("apply to") and exclusions.
        // If the target data has no "allTargets" entry, nothing is written, not even the heading.
        try {
            final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            // Targets are looked up by task id through the "FilterToTask" mapping, scoped to the
            // login of the "PatchMgmt" user.
            final JSONObject targetData = TargetGenerationUtil.getTargetData(taskId, "FilterToTask", "TASK_ID", loginID);
            final Integer platFormID = new PatchConfigUtil().getTaskPlatForm(taskId);
            // This list of target types turns each numeric targetType into a display name. Types
            // that are not in the list are shown with an empty name.
            final JSONObject targetTypes = TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID);
            if (targetData.has("allTargets")) {
                JSONArray allTargets = (JSONArray) targetData.get("allTargets");
                final int noOfTargets = allTargets.length();
                /* newLineStr is the string, which will be added before the target,
                   to make it as a sublevel of target type*/
                String newLineStr ="";
                // Builds a run of 100 spaces. It is placed between entries instead of a newline
                // character, so entries are separated by spacing inside the cell.
                for (int i=0; i < 100; i++)
                {
                    newLineStr = newLineStr+" ";
                }
                // This is the tilde followed by the same 100 spaces. It is appended after a second
                // newLineStr between two exclusion entries, to add a spacer between them.
                final String emptyLineStr = "~"+newLineStr;
                addHeading(document, I18N.getMsg("dc.common.TARGET")+" "+I18N.getMsg("dc.common.DEFINITION"));

                //Single Target Table Properties
                PdfPTable pTable = new PdfPTable(3);
                // Relative weights: the scope column gets 30 and the two target columns get 35
                // each.
                final float[] widths = {30, 35, 35};//Percentage
                pTable.setWidths(widths);

                PdfPCell cell = null;

                cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.config.definetarget.target_scope"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.config.definetarget.apply_to"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.conf.tar_det.exc_itm"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                Color colour = PDFUtil.WHITE;
                
                // Each target adds exactly three cells, which keeps the three-column layout
                // aligned. A target with no components still produces a row of three "-" cells.
                for (int i = 0; i < noOfTargets; i++) {
                    String mainTargetValues = "-";
                    String refineTargetValues = "-";
                    String excludeTargetValues = "-";
                    // A missing "singleTargetComponent" throws JSONException. That aborts the
                    // whole table, and only the heading stays in the document.
                    final JSONArray singleTargetComponent = allTargets.getJSONObject(i).getJSONArray("singleTargetComponent");
                    // The index starts at zero here, so even indexes are white and odd indexes
                    // shaded. This matches the first-white order of the deploy table.
                    if (i % 2 != 0) {
                        colour = PDFUtil.oddrowcolor;
                    } else {
                        colour = PDFUtil.WHITE;
                    }
                    for (int j = 0; j < singleTargetComponent.length(); j++) {
                        final JSONObject singleTargetRow = singleTargetComponent.getJSONObject(j).getJSONObject("singleTargetRow");
                        final JSONObject rowProperties = (JSONObject) singleTargetRow.get("rowProperties");
                        final JSONArray rowValues = (JSONArray) singleTargetRow.get("rowValues");
                        // getBoolean throws if the flag is missing or not boolean-like, so both
                        // flags are required on every row.
                        final Boolean isMainTarget = rowProperties.getBoolean("isMainTarget");
                        final Boolean isExclude = rowProperties.getBoolean("isExclude");
                        // This cast needs the JSON value to be an Integer. A Long or a String ends
                        // in ClassCastException and is caught by the generic handler.
                        final Integer targetType = (Integer) rowProperties.get("targetType");
                        /* domain Targets are used when the target type is one of the domain based types;
                          their values are grouped by domain */
                        boolean isDomainTargets = false;
                        // Types 5 through 9 have their values grouped under the domain they belong
                        // to instead of listed flat.
                        if (targetType== 5||targetType== 6||targetType== 7||targetType== 8||targetType== 9) {
                            isDomainTargets = true;
                        }
                        String targetTypeName = "";
                        String targetValues = "";
                        final JSONArray targetsList = targetTypes.getJSONArray("targetsList");
                        for (int l = 0; l < targetsList.length(); l++) {
                            final int targetID = targetsList.getJSONObject(l).getInt("targetID");
                            // targetType is unboxed for this comparison. If it is null, the result
                            // is a NullPointerException.
                            if (targetID == targetType) {
                                targetTypeName = I18N.getMsg(targetsList.getJSONObject(l).getString("dispNameI18n"));
                                break;
                            }
                        }
                        // A HashMap gives no defined order, so domains may appear in any order
                        // from one export to the next. The values inside each domain keep their
                        // input order.
                        final HashMap<String, ArrayList> domainTargets = new HashMap<String, ArrayList>();
                        for (int k = 0; k < rowValues.length(); k++) {
                            final JSONObject rowValue = rowValues.getJSONObject(k);
                            // Every value needs "targetDisplayText", and domain-type values also
                            // need "domain", or getString throws.
                            final String targetDisplayText = rowValue.getString("targetDisplayText");
                            if (isDomainTargets) {
                                // put the values based on the domain
                                final String domainName = rowValue.getString("domain");
                                if (domainTargets.containsKey(domainName)) {
                                    final ArrayList<String> domainTargetsList = domainTargets.get(domainName);
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                } else {
                                    final ArrayList<String> domainTargetsList = new ArrayList<String>();
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                }
                            } else {
                                // Flat values are joined with a comma and space, for example "PC1"
                                // and "PC2" become "PC1, PC2".
                                targetValues += ((targetValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                            }
                        }
                        if (isDomainTargets) {
                            // get the values from hashmap, and change the targetValues
                            for (Map.Entry<String, ArrayList> entry : domainTargets.entrySet()) {
                                String domainValues = "";
                                final String domainName = entry.getKey();
                                final ArrayList<String> domainTargetsList = entry.getValue();
                                for (final String targetDisplayText : domainTargetsList) {
                                    // Joins one domain's values, for example "PC1" and "PC2" in
                                    // domain "D1" become "D1 : PC1, PC2".
                                    domainValues += ((domainValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                                }
                                domainValues = domainName + " : " + domainValues;
                                // Domains are separated by the 100-space run, for example "D1 :
                                // PC1" + spaces + "D2 : PC3".
                                targetValues += ((targetValues.equals("")) ? domainValues : newLineStr + domainValues);
                            }
                        }
                        if (isDomainTargets) {
                            // Domain types put the 100-space run after the name so the domain
                            // groups begin separately from it. Flat types use " : " instead. If no
                            // type name was found, the text starts with the separator alone.
                            targetTypeName = targetTypeName + ":" + newLineStr;
                        } else {
                            targetTypeName = targetTypeName + " : ";
                        }
                        // The main flag is checked first, so a row marked both main and exclude
                        // counts as main. Main and refine keep only the last such row of a target,
                        // while exclusions add up.
                        if (isMainTarget) {
                            mainTargetValues = targetTypeName + targetValues;
                        } else if (isExclude) {
                            // "-" marks an exclusion cell that is still empty. A target's
                            // exclusions that start with "-" are joined to the earlier ones with a
                            // separator rather than replacing them.
                            if (excludeTargetValues.equals("-")) {
                                excludeTargetValues = targetTypeName + targetValues;
                            } else {
                                // Example for two exclusion rows: "A : x" + 100 spaces + "~" + 100
                                // spaces + "B : y".
                                excludeTargetValues += newLineStr + emptyLineStr;
                                excludeTargetValues += targetTypeName + targetValues;
                            }
                        } else {
                            refineTargetValues = targetTypeName + targetValues;
                        }
                    }
                    cell = new PdfPCell(new Paragraph(mainTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(refineTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(excludeTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10);
                document.add(pTable);
            }
        } catch (JSONException jsonExp) {
            // The exception is passed as a format parameter, so the message gets its toString()
            // and the log does not record a stack trace.
            out.log(Level.WARNING, "JSONException occurred while setting configuration data for reports : {0}", jsonExp);
        } catch (DataAccessException dataAccessExp) {
            out.log(Level.WARNING, "DataAccessException occurred while setting configuration data for reports : {0}", dataAccessExp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occurred while setting configuration data for reports : {0}", exp);
        }
    }

    /**
     * This method is used to get the target definition details related to APD definition
     * and set it into the output stream
     * @param document
     * @param taskId
     */
    public static void setAPDTaskTargetDetails(final Document document, final Long taskId) {
        // Same layout and rules as the task target table, but the targets come from the collection
        // linked to the task. The platform used for the target type names is still read from the
        // task.
        try {
            final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            // The collection id drives the target lookup below, through the "FilterToCollection"
            // mapping.
            final long collectionId = new PatchConfigUtil().getCollectionIdFromTask(taskId);
            final JSONObject targetData = TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID);
            final Integer platFormID = new PatchConfigUtil().getTaskPlatForm(taskId);
            final JSONObject targetTypes = TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID);
            if (targetData.has("allTargets")) {
                JSONArray allTargets = (JSONArray) targetData.get("allTargets");
                final int noOfTargets = allTargets.length();
                /* newLineStr is the string, which will be added before the target,
                   to make it as a sublevel of target type*/
                String newLineStr ="";
                // Builds the same 100-space separator that the task target table uses.
                for (int i=0; i < 100; i++)
                {
                    newLineStr = newLineStr+" ";
                }
                // This is the tilde followed by the same 100 spaces. It is placed between
                // exclusion entries, after a second newLineStr.
                final String emptyLineStr = "~"+newLineStr;
                addHeading(document, I18N.getMsg("dc.common.TARGET")+" "+I18N.getMsg("dc.common.DEFINITION"));

                //Single Target Table Properties
                PdfPTable pTable = new PdfPTable(3);
                final float[] widths = {30, 35, 35};//Percentage
                pTable.setWidths(widths);

                PdfPCell cell = null;

                cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.config.definetarget.target_scope"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.config.definetarget.apply_to"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.conf.tar_det.exc_itm"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                Color colour = PDFUtil.WHITE;
                
                // Three cells per target keep the three-column rows aligned. Each row starts as
                // "-" for main, refine and exclude.
                for (int i = 0; i < noOfTargets; i++) {
                    String mainTargetValues = "-";
                    String refineTargetValues = "-";
                    String excludeTargetValues = "-";
                    final JSONArray singleTargetComponent = allTargets.getJSONObject(i).getJSONArray("singleTargetComponent");
                    // Even indexes are white and odd ones shaded, so the first data row stands
                    // apart from the shaded header.
                    if (i % 2 != 0) {
                        colour = PDFUtil.oddrowcolor;
                    } else {
                        colour = PDFUtil.WHITE;
                    }
                    for (int j = 0; j < singleTargetComponent.length(); j++) {
                        final JSONObject singleTargetRow = singleTargetComponent.getJSONObject(j).getJSONObject("singleTargetRow");
                        final JSONObject rowProperties = (JSONObject) singleTargetRow.get("rowProperties");
                        final JSONArray rowValues = (JSONArray) singleTargetRow.get("rowValues");
                        final Boolean isMainTarget = rowProperties.getBoolean("isMainTarget");
                        final Boolean isExclude = rowProperties.getBoolean("isExclude");
                        // This cast needs the value to be an Integer, or ClassCastException ends
                        // the table and is caught by the generic handler.
                        final Integer targetType = (Integer) rowProperties.get("targetType");
                        /* domain Targets are used when the target type is one of the domain based types;
                          their values are grouped by domain */
                        boolean isDomainTargets = false;
                        // Types 5 through 9 have their values grouped by domain.
                        if (targetType== 5||targetType== 6||targetType== 7||targetType== 8||targetType== 9) {
                            isDomainTargets = true;
                        }
                        String targetTypeName = "";
                        String targetValues = "";
                        final JSONArray targetsList = targetTypes.getJSONArray("targetsList");
                        for (int l = 0; l < targetsList.length(); l++) {
                            final int targetID = targetsList.getJSONObject(l).getInt("targetID");
                            if (targetID == targetType) {
                                targetTypeName = I18N.getMsg(targetsList.getJSONObject(l).getString("dispNameI18n"));
                                break;
                            }
                        }
                        // A HashMap gives no defined domain order in the output.
                        final HashMap<String, ArrayList> domainTargets = new HashMap<String, ArrayList>();
                        for (int k = 0; k < rowValues.length(); k++) {
                            final JSONObject rowValue = rowValues.getJSONObject(k);
                            final String targetDisplayText = rowValue.getString("targetDisplayText");
                            if (isDomainTargets) {
                                // put the values based on the domain
                                final String domainName = rowValue.getString("domain");
                                if (domainTargets.containsKey(domainName)) {
                                    final ArrayList<String> domainTargetsList = domainTargets.get(domainName);
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                } else {
                                    final ArrayList<String> domainTargetsList = new ArrayList<String>();
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                }
                            } else {
                                targetValues += ((targetValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                            }
                        }
                        if (isDomainTargets) {
                            // get the values from hashmap, and change the targetValues
                            for (Map.Entry<String, ArrayList> entry : domainTargets.entrySet()) {
                                String domainValues = "";
                                final String domainName = entry.getKey();
                                final ArrayList<String> domainTargetsList = entry.getValue();
                                for (final String targetDisplayText : domainTargetsList) {
                                    domainValues += ((domainValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                                }
                                domainValues = domainName + " : " + domainValues;
                                // Domain groups are separated by the 100-space run.
                                targetValues += ((targetValues.equals("")) ? domainValues : newLineStr + domainValues);
                            }
                        }
                        if (isDomainTargets) {
                            targetTypeName = targetTypeName + ":" + newLineStr;
                        } else {
                            targetTypeName = targetTypeName + " : ";
                        }
                        // The main flag takes priority over exclude. Main and refine keep only the
                        // last matching row, and exclusions are appended.
                        if (isMainTarget) {
                            mainTargetValues = targetTypeName + targetValues;
                        } else if (isExclude) {
                            if (excludeTargetValues.equals("-")) {
                                excludeTargetValues = targetTypeName + targetValues;
                            } else {
                                // Joins a further exclusion onto the earlier ones: the space run,
                                // then the tilde and a second space run.
                                excludeTargetValues += newLineStr + emptyLineStr;
                                excludeTargetValues += targetTypeName + targetValues;
                            }
                        } else {
                            refineTargetValues = targetTypeName + targetValues;
                        }
                    }
                    cell = new PdfPCell(new Paragraph(mainTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(refineTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(excludeTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10);
                document.add(pTable);
            }
        } catch (JSONException jsonExp) {
            // The exception is passed as a format parameter, so only its toString() is logged, not
            // the stack trace.
            out.log(Level.WARNING, "JSONException occurred while setting configuration data for reports : {0}", jsonExp);
        } catch (DataAccessException dataAccessExp) {
            out.log(Level.WARNING, "DataAccessException occurred while setting configuration data for reports : {0}", dataAccessExp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occurred while setting configuration data for reports : {0}", exp);
        }
    }
}
