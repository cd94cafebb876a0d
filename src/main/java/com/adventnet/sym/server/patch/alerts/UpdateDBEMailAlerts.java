/*
 * Builds the data and the PDF attachment for the email alert sent after a scheduled vulnerability
 * database update. createEmailAlertDO calls getLatestDBData, which gathers one DataObject from
 * several sources: the task row, every stored report parameter, extra parameter rows computed
 * here, and the new patches and applications when the update brought new content. Time values in
 * it are turned into readable text before it is returned. generateXMLDataFile writes that same
 * DataObject to XML and, when the last update succeeded with new content, passes it to
 * generatePDFFile, which renders it section by section through the private set* helpers. The
 * inherited mailSubject and pdfFile fields are written along the way as side effects of these
 * calls.
 */
package com.adventnet.sym.server.patch.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Subclass of the shared email-alert data class; its two overrides return their results and also
 * fill the inherited mailSubject and pdfFile fields.
 */
public class UpdateDBEMailAlerts extends DCEMailAlertData {

    /**
     * Per-instance metadata; only folderName is set here, to the report folder relative to the
     * installation directory, just before the PDF path is built from it.
     */
    DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
    /**
     * Logger shared under the emailalerts name; sourceClass tags every SyMLogger entry written
     * from this class.
     */
    private static Logger logger = Logger.getLogger("emailalerts");
    private static String sourceClass = "UpdateDBEMailAlerts";
    /**
     * Shared PDF fonts: tab_title is the white bold text on the blue section bars drawn by
     * setTitle, and dark_blue_text_small is the subheading font used by setSubTitle.
     */
    public static Font tab_title                   = FontFactory.getFont("Helvetica",      7, Font.BOLD,   Color.WHITE);
    public static Font dark_blue_text_big          = FontFactory.getFont("Helvetica",      10, Font.BOLD, PDFUtil.DARK_BLUE);
    public static Font dark_blue_text_small        = FontFactory.getFont("Helvetica",      8, Font.BOLD,    PDFUtil.DARK_BLUE);

    /**
     * Returns the caller's DataObject unchanged unless both support-time parameters are present,
     * in which case it is replaced by the object getLatestDBData builds. Any exception only prints
     * its stack trace, so the caller still gets a DataObject back, possibly the original one.
     */
    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) {
        try {
               // Default subject; getLatestDBData may overwrite it with the critical subject when
               // the last update failed, so this assignment has to come first.
               mailSubject = I18N.getMsg("dc.patch.util.updatedbsubject");
               String lastpatchsupportedtime =  SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME");
               String lastappsupportedtime =  SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME");
               // TaskID must be stored in the JSON as a Long; any other type makes this cast
               // throw, which lands in the catch and leaves the incoming DataObject as the result.
               Long taskID = (Long) jsonObj.get("TaskID");
               // Name of the schedule whose next run time getLatestDBData looks up and stores as
               // the SCHEDULE_TIME row.
               String schedulerName = "AutoUpdateDBScheduler";
               if (lastpatchsupportedtime != null && lastappsupportedtime != null) {
                   dataObject  = getLatestDBData(lastpatchsupportedtime , lastappsupportedtime,taskID ,schedulerName);
               }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Returns true once the XML is written and the PDF checks run without throwing, whether or not
     * a PDF was made; a failed generatePDFFile does not change the result because it reports
     * through its own return value. A null DataObject produces no file and returns false.
     */
    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject) {
        boolean generated = false;
        try {
            if (dataObject != null) {
                // The XML is written before any PDF decision, so it exists even when no PDF
                // follows.
                Do2XmlConverter.transform(dataObject, fileName, true);
                PatchUtil patchUtil  = PatchUtil.getInstance();
                // Status, remarks and counts are read from PatchUtil's properties, not from the
                // DataObject; a missing count becomes "0" so Integer.parseInt below has a number
                // to read.
                Properties patchReportDetails = patchUtil.getPatchReportDetails();
                String syncStatus = (String) patchReportDetails.get("LAST_UPDATE_STATUS");
                String remarks = (String) patchReportDetails.get("LAST_UPDATE_REPORT");
                String patch_count = (String) patchReportDetails.get("PATCH_COUNT");
                if (patch_count == null) {
                    patch_count = "0";
                }
               String apps_count = (String) patchReportDetails.get("APPLICATIONS_COUNT");
               if (apps_count ==null) {
                   apps_count = "0";
               }
                // The status may be stored either as the message key or as its translated text, so
                // both are accepted. A PDF needs success, remarks other than the in-sync message,
                // and at least one nonzero count. Example: status SUCCESS, PATCH_COUNT "0" and
                // APPLICATIONS_COUNT "3" still produce a PDF.
                if ((syncStatus.equals("dc.common.SUCCESS") || syncStatus.equals(I18N.getMsg("dc.common.SUCCESS"))) && (!remarks.equals(I18N.getMsg("dc.patch.PATCH_DB_IN_SYNC"))) && ((Integer.parseInt(patch_count) !=0) || (Integer.parseInt(apps_count)!=0))) {
                    mAlertMetaData.folderName = "webapps/DesktopCentral/patchmgmt/AutoUpdateDBTask";
                    String destinationFolder = SyMUtil.getInstallationDir() + File.separator + mAlertMetaData.folderName;
                    // The PDF path is fixed and is also kept in the inherited pdfFile field;
                    // generatePDFFile deletes any earlier report at this path before writing.
                    pdfFile = destinationFolder + File.separator + "Patch Vulnerability Database Report" + ".pdf";
                    generatePDFFile(pdfFile, dataObject);
                }
                generated = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return generated;
    }

    /**
     * Writes the report sections in a fixed top-to-bottom order into a new file at fileName. Most
     * section helpers log their own errors and return, so one failing table leaves the rest of the
     * PDF intact. Exceptions from setMainTitle, setTitle or the document setup reach the catch
     * below and end the method. A null DataObject writes nothing and returns false.
     */
    public boolean generatePDFFile(String fileName, DataObject dataObject) {
        boolean generated = false;
        String sourceMethod = "generatePDFFile";
        OutputStream os = null;
        try {
            if (dataObject != null) {
                // Any earlier report at this path is removed before writing starts, so a failed
                // write does not leave the old report in place.
                ApiFactory.getFileAccessAPI().deleteFile(fileName);
                Document document = new Document();
                os = ApiFactory.getFileAccessAPI().writeFile(fileName);

                // The writer has to be bound to the document before open(), otherwise content
                // added later has no output stream.
                PdfWriter.getInstance(document, os);

                document.open();

                setLogo(document);
                setMainTitle(document);
                setTitle(document, I18N.getMsg("dc.patch.homepage.Vulnerability_DBUpdateDetails"));
                setSummaryDetails(document, dataObject);
                setPlatformCounts(document, dataObject);
                setSeverityCounts(document, dataObject);
                setPatchTypeCounts(document, dataObject);
                setNewApplicationsDetails(document, dataObject);
                setNewPatchesDetails(document, dataObject);
                setEndOfDocument(document);
                // close() finishes the PDF content; the underlying stream is closed separately in
                // the finally block.
                document.close();

                generated = true;
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating file : " + fileName, ex);
            // the value is taken before the stream is closed, so a failure still reports false
            return generated;
        } finally {
            // Closing in finally releases the file on both the normal and the error path.
            try {
                if (os != null) {
                    os.close();
                    generated = true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return generated;
    }
    /**
     * Assembles the alert DataObject in this order: TaskDetails rows for taskID, all
     * PatchReportDetails rows, then added PatchReportDetails rows for SCHEDULE_TIME and
     * LAST_RELEASE_TIME, then time conversion, then REMARKS and FOOTERTAG. On failure the status
     * sets the critical subject and remark text. Otherwise, unless the database was already in
     * sync, the patches and applications since the given support times are merged in. Any
     * exception is logged and whatever was built so far is returned, which is null if the first
     * query failed.
     */
    public DataObject getLatestDBData(String lastpatchsupportedtime,String lastappsupportedtime,Long taskID,String schedularName) {
        String sourceMethod = "getLatestDBData";
        DataObject dataObject = null;

        try {
            SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            taskQuery.addSelectColumn(Column.getColumn("TaskDetails", "*"));

            // Only rows whose TASK_ID equals taskID are loaded; they supply the STARTTIME and
            // COMPLETIONTIME converted below.
            Criteria taskCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            taskQuery.setCriteria(taskCriteria);

            // The object returned by this query becomes the result; every later merge and addRow
            // call extends it.
            dataObject = SyMUtil.getPersistence().get(taskQuery);

            SelectQuery reportQry = new SelectQueryImpl(Table.getTable("PatchReportDetails"));
            reportQry.addSelectColumn(Column.getColumn("PatchReportDetails", "*"));

            // The report query has no criteria, so every stored report parameter ends up in the
            // alert; a null result is skipped rather than merged.
            DataObject dataReportObject = SyMUtil.getPersistence().get(reportQry);
            if(dataReportObject!=null) {
            	dataObject.merge(dataReportObject);
            }
            
            // A null or -1 value means no next run is known, and then no SCHEDULE_TIME row is
            // added. Otherwise the value is stored as a decimal string so that changeStringToDate
            // can parse it back to a long and format it.
            Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schedularName);
            if (nextExecTime != null && nextExecTime != -1) {
                Row symParamRow = new Row("PatchReportDetails");
                symParamRow = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", "SCHEDULE_TIME");
                symParamRow.set("PARAM_VALUE", nextExecTime.toString());
                dataObject.addRow(symParamRow);
            }

            // Matches the per-platform last release time parameters; the greatest of their
            // PARAM_VALUE entries is taken as the overall last release time.
            Criteria lastRelTimeCrit = new Criteria(Column.getColumn("StaticCrawlerParams", "PARAM_NAME"), new String[]{
                "WINDOWS_LAST_RELEASE_TIME", "MAC_LAST_RELEASE_TIME", "LINUX_LAST_RELEASE_TIME"
            }, QueryConstants.IN);

            String lastReleaseTime = "";
            // The maximum is queried once to test for null and once to read it. When there is
            // none, or it is empty, "--" is stored instead, and changeStringToDate skips "--"
            // values, so the placeholder survives into the report.
            if (DBUtil.getMaxOfValue("StaticCrawlerParams", "PARAM_VALUE", lastRelTimeCrit) != null) {
                lastReleaseTime = (String) DBUtil.getMaxOfValue("StaticCrawlerParams", "PARAM_VALUE", lastRelTimeCrit);
            }
            if (lastReleaseTime == null || lastReleaseTime.equals("")) {
                lastReleaseTime = "--";
            }

            // The LAST_RELEASE_TIME row is added even when its value is "--", so the row is there
            // for setSummaryDetails to read.
            Row symParamRow = new Row("PatchReportDetails");
            symParamRow = new Row("PatchReportDetails");
            symParamRow.set("PARAM_NAME", "LAST_RELEASE_TIME");
            symParamRow.set("PARAM_VALUE", lastReleaseTime);
            dataObject.addRow(symParamRow);
            PatchUtil patchUtil =PatchUtil.getInstance();

            // The conversions run after SCHEDULE_TIME and LAST_RELEASE_TIME are added, so those
            // two rows are formatted along with the stored report parameters.
            if (!(dataObject.isEmpty())) {
                // STARTTIME and COMPLETIONTIME hold epoch milliseconds and become Date.toString()
                // text in the server's default time zone.
                dataObject = changeLongToDate(dataObject, "TaskDetails", "STARTTIME");
                dataObject = changeLongToDate(dataObject, "TaskDetails", "COMPLETIONTIME");
                dataObject = changeStringToDate(dataObject, "PatchReportDetails");
                // The status and remarks used for the subject and the remark text come from
                // PatchUtil's properties, not from the rows merged above.
                Properties patchReportDetails = patchUtil.getPatchReportDetails();
                String syncStatus = (String) patchReportDetails.get("LAST_UPDATE_STATUS");
                String remarks = (String) patchReportDetails.get("LAST_UPDATE_REPORT");

                // As in generateXMLDataFile, the key and its translation both count as failure. A
                // failure switches the subject to the critical one and turns the remarks into HTML
                // for the mail body.
                if (syncStatus.equals("dc.common.FAILURE") || syncStatus.equals(I18N.getMsg("dc.common.FAILURE"))) {
                    mailSubject = I18N.getMsg("dc.patch.util.updatedbsubject_critical");
                    String erroKBUrl = (String) patchReportDetails.get("ERROR_KB_URL");
                    // When a knowledge-base URL is present, a link is appended to the stored
                    // remark. Its target is that URL with a fixed suffix added, and its text is
                    // the translated read-KB label.
                    if (erroKBUrl != null && !erroKBUrl.equals("")) {
                        String i18n = I18N.getMsg("dc.common.READ_KB");
                        remarks = remarks + "&nbsp;<a href=\"" + erroKBUrl + "dcimail" + "\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >" + i18n + "</a>";
                    } else {
                        // Without a knowledge-base URL, the stored remark is replaced by a generic
                        // failure text plus a link to this server's support page.
                        String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/supportPage.do?actionToCall=supportFile&selectedTreeElem=supportFileLayout";
                        remarks = I18N.getMsg("dc.patch.util.updatedbfailremarks") + I18N.getMsg("dc.patch.util.contact_support_with_server_logs", new Object[]{
                            baseURLStr
                        });
                    }
                } else {
                    // Remarks equal to the in-sync message mean nothing new arrived, so no patch
                    // or application rows are merged in that case.
                    if (!(remarks.equals(I18N.getMsg("dc.patch.PATCH_DB_IN_SYNC")))) {
                        if (lastpatchsupportedtime != null) {
                            // Each support time is passed to EPMPatchUtil to fetch what was added
                            // after it; a null result is skipped instead of merged.
                            DataObject dataPatchObject = EPMPatchUtil.getInstance().getLatestUpdates(lastpatchsupportedtime);
                            if (dataPatchObject != null) {
                                dataObject.merge(dataPatchObject);
                            }
                        }
                        if (lastappsupportedtime != null) {
                            DataObject dataAppObject = EPMPatchUtil.getInstance().getLatestApplications(lastappsupportedtime);
                            if (dataAppObject != null) {
                                dataObject.merge(dataAppObject);
                            }
                        }
                        // RELEASEDTIME is converted here, after the patch rows have been merged
                        // in, because those rows are not in the object before the merge.
                        dataObject = changeLongToDate(dataObject, "PatchDetails", "RELEASEDTIME");
                    }
                }

                // The REMARKS row carries the remarks text built above.
                symParamRow = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", "REMARKS");
                symParamRow.set("PARAM_VALUE", remarks);
                dataObject.addRow(symParamRow);

                String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                // HTML footer for the mail body, linking back to this server's URL; it is stored
                // as the FOOTERTAG row.
                String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='" + serverURL + "'> " + I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL") + "</a>.</span></br>";
                symParamRow = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", "FOOTERTAG");
                symParamRow.set("PARAM_VALUE", footerTag);
                dataObject.addRow(symParamRow);
            }
        } catch (Exception ex) {
            // Errors are only logged, so callers may receive an object without its later rows,
            // such as REMARKS or FOOTERTAG.
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while creating latestDB data Object : " , ex);
        }
        return dataObject;
    }

    /**
     * For each row of tableName, parses convcolumnName as yyyy-MM-dd HH:mm:ss text and writes it
     * back in Date.toString() form on the Row itself. Text that cannot be parsed prints a stack
     * trace and keeps its old value.
     */
    private DataObject changeDateFormat(DataObject dataObject, String tableName, String convcolumnName) throws DataAccessException {
        Iterator rowIterator = dataObject.getRows(tableName);
        boolean rowChanged = false;
        Row row;
        String columnName, columnContent;
        List columnNames;
        Iterator columnIterator;

        while (rowIterator.hasNext()) {
            rowChanged = false;
            row = (Row) rowIterator.next();
            columnNames = row.getColumns();
            columnIterator = columnNames.iterator();
            String dloadTime = "--";
            while (columnIterator.hasNext()) {
                columnName = (String) columnIterator.next();
                if (columnName.equals(convcolumnName)) {
                    columnContent = row.get(columnName).toString();
                    try {
                        // A formatter is built for each value; both the parse here and
                        // Date.toString() use the default time zone, so the displayed time matches
                        // the parsed one.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = formatter.parse(columnContent);
                        long mills = date.getTime();
                        dloadTime = new Date(mills).toString();
                        if (!(columnContent.equals(""))) {
                            row.set(columnName, dloadTime);
                            rowChanged = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        return dataObject;
    }

    /**
     * Rewrites one column of every row in tableName from epoch milliseconds to Date.toString()
     * text, changing the Row objects in place. The column must hold a Long, so running this twice
     * on the same column fails: the first run leaves a String where the cast expects a Long.
     */
    private DataObject changeLongToDate(DataObject dataObject, String tableName, String convcolumnName) throws DataAccessException {
        Iterator rowIterator = dataObject.getRows(tableName);
        boolean rowChanged = false;
        Row row;
        String columnName;
        Long columnContent;
        List columnNames;
        Iterator columnIterator;

        while (rowIterator.hasNext()) {
            rowChanged = false;
            row = (Row) rowIterator.next();
            columnNames = row.getColumns();
            columnIterator = columnNames.iterator();
            String dloadTime = "--";
            while (columnIterator.hasNext()) {

                columnName = (String) columnIterator.next();
                // Columns are matched by name while scanning, so rows without this column are left
                // unchanged.
                if (columnName.equals(convcolumnName)) {
                    columnContent = (Long) row.get(columnName);
                    dloadTime = new Date(columnContent.longValue()).toString();
                    // A zero value is kept as the number 0 rather than being shown as the epoch
                    // start.
                    if (!(columnContent == 0)) {
                        row.set(columnName, dloadTime);
                        rowChanged = true;
                    }
                }
            }
        }
        return dataObject;
    }

    /**
     * Reads PatchReportDetails rows as name/value pairs in column order. When a string column
     * holds one of five time parameter names, con is set and the next string column is parsed as
     * epoch milliseconds and replaced by Date.toString() text. Example: PARAM_NAME "SCHEDULE_TIME"
     * sets con, then a PARAM_VALUE of "0" is parsed and kept, while a nonzero value becomes date
     * text. This relies on the name column coming before the value column; a non-numeric value
     * throws NumberFormatException out of this method.
     */
    private DataObject changeStringToDate(DataObject dataObject, String tableName) throws DataAccessException {
        Iterator rowIterator = dataObject.getRows(tableName);
        boolean rowChanged = false;
        Row row;
        String columnName;
        Object columnContent;
        List columnNames;
        Iterator columnIterator;
        boolean con = false;
        String dloadTime = "--";

        while (rowIterator.hasNext()) {
            rowChanged = false;
            row = (Row) rowIterator.next();
            columnNames = row.getColumns();
            columnIterator = columnNames.iterator();
            while (columnIterator.hasNext()) {
                columnName = (String) columnIterator.next();

                columnContent = row.get(columnName);
                // Non-string columns and "--" placeholders clear con, so a "--" value after a time
                // name stays as it is.
                if (columnContent instanceof String && !(columnContent.equals("--"))) {
                    if (con) {
                        Long content = Long.parseLong((String) columnContent);
                        dloadTime = new Date(content.longValue()).toString();
                        // A zero value is left as it is. con is cleared either way, so the next
                        // string column is read as a name again.
                        if (!(content == 0)) {
                            row.set(columnName, dloadTime);
                            rowChanged = true;
                        }
                        con = false;
                    } else {
                        String content = (String) columnContent;

                        if (content.equals("REPORT_GENERATED_ON")) {
                            con = true;
                        } else if (content.equals("LATEST_DB_UPDATED_TIME")) {
                            con = true;
                        } else if (content.equals("LAST_RELEASE_TIME")) {
                            con = true;
                        } else if (content.equals("PREVIOUS_DB_UPDATED_TIME")) {
                            con = true;
                        } else if (content.equals("SCHEDULE_TIME")) {
                            con = true;
                        } else {
                            con = false;
                        }
                    }

                } else {
                    con = false;
                }

                // rowChanged is reset only when a new row starts, so after the first change
                // updateRow is called after each remaining column of that row as well.
                if (rowChanged) {
                    dataObject.updateRow(row);
                }
            }
        }

        return dataObject;
    }

    private void setEndOfDocument(Document document) {
            try {
                    PdfPTable dummy = new PdfPTable(1);
                    dummy.setWidthPercentage(100);
                    dummy.getDefaultCell().setPadding(5f);
                            PdfPCell dcell =    new PdfPCell(new Phrase(""));
                            dcell.setPadding(1f);
                            dcell.setBackgroundColor(PDFUtil.WHITE);
                            dcell.setBorder(PdfPCell.TOP);
                    dummy.addCell(dcell);
                    document.add(dummy);

        String conf = PDFUtil.getCopyrightString();
                    PdfPTable table = new PdfPTable(1);
                    table.setWidthPercentage(100);
                    table.getDefaultCell().setPadding(0f);
                    PdfPCell dataCell = new PdfPCell(new Phrase(conf, PDFUtil.black_text_small));
                            dataCell.setPadding(0f);
                            dataCell.setBackgroundColor(PDFUtil.WHITE);
                            dataCell.setBorder(PdfPCell.NO_BORDER);
                            dataCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
                            dataCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    table.addCell(dataCell);
                    document.add(table);
            } catch (DocumentException ex) {
                    logger.log(Level.WARNING, "documentException while setting End of Document for PDF : " + ex);
            }
    }

    /**
     * Adds the header as a two-column table and then a blue strip. The left cell holds the
     * customer's logo scaled to 60 percent, and the second cell is left to the PDFUtil helper. Any
     * failure, such as a logo path that cannot be read, is logged as a warning and the report
     * continues without the rest of the header.
     */
    private void setLogo(Document document) {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            String logoPath = CustomerInfoUtil.getInstance().getLogoPath(customerId);
            Image logoImage = Image.getInstance(logoPath);
            logoImage.scalePercent(60f);

            Chunk chunk = new Chunk(logoImage, 0, 0);

            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);

            PdfPCell logo = new PdfPCell(new Phrase(chunk));
            logo.setBorder(Rectangle.NO_BORDER);
            logo.setVerticalAlignment(PdfPCell.ALIGN_TOP);
            logo.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(logo);

            // The helper receives the table with only the logo cell filled and returns the table
            // to add, so the header row is complete only if the helper supplies the second cell.
            table = PDFUtil.addCustomerNameToPDFReport(table);

            document.add(table);

            Color stripColor = PDFUtil.BLUE_STRIP;
            // A full-width empty cell in the strip colour draws the blue line under the header.
            PdfPTable topline_img = new PdfPTable(1);
            topline_img.setWidthPercentage(100);
            PdfPCell emptyRow = new PdfPCell(new Phrase(""));
            emptyRow.setBackgroundColor(stripColor);
            emptyRow.setBorder(Rectangle.NO_BORDER);
            emptyRow.setPaddingRight(1f);
            emptyRow.setPaddingLeft(1f);
            topline_img.addCell(emptyRow);
            document.add(topline_img);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding Logo : " + ex);
        }
    }

    /**
     * Adds the report's main heading as a borderless, full-width cell in small black text with
     * spacing before and after. It rethrows after logging, so a failure here ends generatePDFFile
     * through its catch.
     */
    private void setMainTitle(Document document) throws Exception {
        String sourceMethod = "setMainTitle";
        String title = I18N.getMsg("dc.xsl.patch.sync_title");
        try {
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(title, PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.WHITE);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingBefore(10);
            pTable.setSpacingAfter(5);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding title : " + title, ex);
            throw ex;
        }
    }

     /**
      * Section heading bar with white bold text on a blue background. It rethrows after logging:
      * called directly from generatePDFFile, that ends the PDF, but the table helpers that call it
      * catch the exception themselves and lose only their own section.
      */
     private void setTitle(Document document, String title) throws Exception {
        String sourceMethod = "setTitle";
        try {
            PdfPTable pTable = new PdfPTable(1);
            PdfPCell cell = new PdfPCell(new Paragraph(title, tab_title));
            cell.setBackgroundColor(PDFUtil.BLUE_BACKGROUND);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingBefore(10);
            pTable.setSpacingAfter(5);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding title : " + title, ex);
            throw ex;
        }
    }

    /**
     * Scans every PatchReportDetails row and lists, with its value, each one whose PARAM_NAME is
     * one of the five severity names, in a two-column table. The section title, subtitle and
     * header row are written only when the first matching row appears, so with no matches only the
     * empty table is passed to document.add.
     */
    private void setSeverityCounts(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setSeverityCounts";
        boolean columnShow = false;
        int i = 0;
        try {
            PdfPTable pTable = new PdfPTable(2);
            // The widths are relative, so the two columns are equal halves of the full page width
            // set below.
            float[] widths = {
                10, 10
            };
            pTable.setWidths(widths);
            Iterator iteratorPRD = mailContentsDobj.getRows("PatchReportDetails", (Criteria) null);
            while (iteratorPRD.hasNext()) {
                Row newPRDRow = (Row) iteratorPRD.next();
                String param = (String) newPRDRow.get("PARAM_NAME");
                String value = (String) newPRDRow.get("PARAM_VALUE");
                if (param.equals("Unrated")) {
                    columnShow = true;
                } else if (param.equals("Low")) {
                    columnShow = true;
                } else if (param.equals("Moderate")) {
                    columnShow = true;
                } else if (param.equals("Important")) {
                    columnShow = true;
                } else if (param.equals("Critical")) {
                    columnShow = true;
                }
                // i only records whether the header has been written; it goes from 0 to 1 once and
                // then stays at 1.
                if (i == 0 && columnShow) {
                    setTitle(document, I18N.getMsg("dc.xsl.patch.new_patch_summary"));
                    setSubTitle(document, I18N.getMsg("dc.xsl.patch.severity_wise_patch"));
                    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.no_of_patch"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    i++;
                }

                // columnShow is reset after each row is written, so the next parameter is tested
                // from scratch and rows without a severity name add nothing.
                if (columnShow && i != 0) {
                    PdfPCell cell = new PdfPCell(new Paragraph(param, PDFUtil.black_text_small));
                    cell.setBackgroundColor(PDFUtil.WHITE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(value, PDFUtil.black_text_small));
                    cell.setBackgroundColor(PDFUtil.WHITE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    columnShow = false;
                }
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Update DB Summary Details", ex);
    }
    }

    /**
     * Lists update types whose display name has a count in the patch report properties. For each
     * UpdateDefinition row, UPDATENAME is used as a property key; names with no value are left
     * out. The subtitle and header row are written together with the first listed type, and all
     * this appears under the title added by setSeverityCounts, which generatePDFFile calls just
     * before.
     */
    private void setPatchTypeCounts(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setPatchTypeCounts";
        boolean columnShow = false;
        PatchUtil patchUtil = PatchUtil.getInstance();
        try {
            PdfPTable pTable = new PdfPTable(2);
            float[] widths = {
                10, 10
            };
            pTable.setWidths(widths);
            Iterator iteratorUD = mailContentsDobj.getRows("UpdateDefinition", (Criteria) null);
            while (iteratorUD.hasNext()) {
                Row newPRDRow = (Row) iteratorUD.next();
                String updatename = (String) newPRDRow.get("UPDATENAME");
                Properties patchReportDetails = patchUtil.getPatchReportDetails();
                // Counts are keyed by the type's display name, so a type stored under any other
                // key never reaches the table.
                String count = (String) patchReportDetails.get(updatename);
                if (count != null) {
                    if (!columnShow) {
                        setSubTitle(document, I18N.getMsg("dc.xsl.patch.type_wise_patch"));
                        PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TYPE"), PDFUtil.black_text_bold));
                        cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.no_of_patch"), PDFUtil.black_text_bold));
                        cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(updatename, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(count, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);
                        columnShow = true;
                    } else {
                        PdfPCell cell = new PdfPCell(new Paragraph(updatename, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(count, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);
                    }

                }
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Update DB Summary Details", ex);
        }
    }

    /**
     * Lists platforms whose PLATFORM_NAME has a count in the patch report properties. The first
     * platform with a count also brings the new-applications summary title, the subtitle and the
     * header row. With no counted platform, none of these headings appear.
     */
    private void setPlatformCounts(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setPlatformCounts";
        boolean columnShow = false;
        PatchUtil patchUtil = PatchUtil.getInstance();
        try {
            PdfPTable pTable = new PdfPTable(2);
            float[] widths = {
                10, 10
            };
            pTable.setWidths(widths);
            Iterator iteratorUD = mailContentsDobj.getRows("Platform", (Criteria) null);
            while (iteratorUD.hasNext()) {
                Row newPRDRow = (Row) iteratorUD.next();
                String platform = (String) newPRDRow.get("PLATFORM_NAME");
                Properties patchReportDetails = patchUtil.getPatchReportDetails();
                String count = (String) patchReportDetails.get(platform);
                if (count != null) {
                    if (!columnShow) {
                        setTitle(document, I18N.getMsg("dc.xsl.patch.new_app_summary"));
                        setSubTitle(document, I18N.getMsg("dc.xsl.patch.platform_wise_apps"));
                        PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.mdm.device_mgmt.platform"), PDFUtil.black_text_bold));
                        cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.no_of_apps"), PDFUtil.black_text_bold));
                        cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(platform, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(count, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);
                        columnShow = true;
                    } else {
                        PdfPCell cell = new PdfPCell(new Paragraph(platform, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);

                        cell = new PdfPCell(new Paragraph(count, PDFUtil.black_text_small));
                        cell.setBackgroundColor(PDFUtil.WHITE);
                        cell.setBorderColor(PDFUtil.BLUE_BORDER);
                        cell.setColspan(1);
                        pTable.addCell(cell);
                    }

                }
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Update DB Summary Details", ex);
        }
    }

    /**
     * Picks four values from the PatchReportDetails rows and lays them out as four label/value
     * rows with fixed background colours. Names that are never found keep the defaults "--" for
     * the times and "0" for the counts. Time values arrive already turned into text by
     * changeStringToDate, so they are printed as they are.
     */
    private void setSummaryDetails(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setNewPatchesCount";
        try {
            PdfPTable pTable = new PdfPTable(2);
            float[] widths = {
                10, 10
            };
            pTable.setWidths(widths);

            
            Iterator iteratorPRD = mailContentsDobj.getRows("PatchReportDetails", (Criteria) null);
            String lastdbsync = "--";
            String latestdbsync = "--";
            String patchcount = "0";
           String appscount = "0";
            while (iteratorPRD.hasNext()) {
                Row newPRDRow = (Row) iteratorPRD.next();
                String param = (String) newPRDRow.get("PARAM_NAME");
                String value = (String) newPRDRow.get("PARAM_VALUE");
                // If the same parameter name appears in more than one row, the last row read
                // decides the value.
                if (param.equals("LAST_RELEASE_TIME")) {
                    lastdbsync = value;
                } else if (param.equals("LATEST_DB_UPDATED_TIME")) {
                    latestdbsync = value;
                } else if (param.equals("PATCH_COUNT")) {
                    patchcount = value;
               } else if (param.equals("APPLICATIONS_COUNT")) {
                    appscount = value;
               }
            }

            // The first label/value pair shows LATEST_DB_UPDATED_TIME; the second, under the
            // previous-sync label, shows the LAST_RELEASE_TIME value computed in getLatestDBData.
            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.som.som_policy.Sync_Time"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.ODD_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(latestdbsync, PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.ODD_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.pre_sync"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.EVEN_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(lastdbsync, PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.EVEN_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.new_product_rev"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.EVEN_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(appscount, PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.EVEN_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.xsl.patch.new_patch_rev"), PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.ODD_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(patchcount, PDFUtil.black_text_small));
            cell.setBackgroundColor(PDFUtil.ODD_ROW_BLUE);
            cell.setBorderColor(PDFUtil.BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Update DB Summary Details", ex);
        }
    }

    /**
     * Builds a seven-column table with one line per Patch row, linking rows inside
     * mailContentsDobj: PatchDetails and PMPatchType by PATCHID, then UpdateDefinition and
     * Platform by the ids on the PMPatchType row. Each lookup must find a row; a missing one
     * throws NullPointerException, which the catch logs, and the table built so far is never
     * added. The subtitle and header are written with the first patch only.
     */
    private void setNewPatchesDetails(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setNewPatchesDetails";
        try {

            PdfPTable pTable = new PdfPTable(7);
            // The relative widths sum to 76, so the description column with 22 of them gets about
            // 29 percent of the row.
            float[] widths = {
                8, 8, 22, 7, 10, 7, 14
            };
            pTable.setWidths(widths);

            Iterator iterator = mailContentsDobj.getRows("Patch", (Criteria) null);
            int i = 0;
            while (iterator.hasNext()) {
                Row newPRow = (Row) iterator.next();
                // These criteria are matched against the rows already held in mailContentsDobj for
                // the current PATCHID.
                Criteria patchDetailsCriteria = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), newPRow.get("PATCHID"), QueryConstants.EQUAL);
                Criteria pmpatchTypeCriteria = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), newPRow.get("PATCHID"), QueryConstants.EQUAL);
                Row newPDRow = mailContentsDobj.getRow("PatchDetails", patchDetailsCriteria);
                Row newPPTRow = mailContentsDobj.getRow("PMPatchType", pmpatchTypeCriteria);
                // The TYPE value on PMPatchType is matched against UPDATEID, and its PLATFORM_ID
                // selects the Platform row.
                Criteria updatedefCriteria = new Criteria(Column.getColumn("UpdateDefinition", "UPDATEID"), newPPTRow.get("TYPE"), QueryConstants.EQUAL);
                Criteria platFormCriteria = new Criteria(Column.getColumn("Platform", "PLATFORM_ID"), newPPTRow.get("PLATFORM_ID"), QueryConstants.EQUAL);
                Row newUDRow = mailContentsDobj.getRow("UpdateDefinition", updatedefCriteria);
                Row newPFRow = mailContentsDobj.getRow("Platform", platFormCriteria);
                if (i == 0) {
                    setSubTitle(document, I18N.getMsg("dc.xsl.patch.new_patch"));
                    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DESCRIPTION"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_TYPE"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.mdm.device_mgmt.platform"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.rep.patchreport.release_time"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                i++;
                // Row colours alternate: the first data row (i = 1) gets EVEN_ROW_BLUE, the second
                // (i = 2) ODD_ROW_BLUE, and so on.
                Color colour = PDFUtil.EVEN_ROW_BLUE;
                if (i % 2 == 0) {
                    colour = PDFUtil.ODD_ROW_BLUE;
                }
                PdfPCell cell = new PdfPCell(new Paragraph(newPRow.get("PATCHID").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newPRow.get("BULLETINID"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newPDRow.get("DESCRIPTION"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                // SEVERITYID has to be an Integer; EPMPatchUtil maps it to the severity's display
                // name.
                cell = new PdfPCell(new Paragraph(EPMPatchUtil.getInstance().getSeverityName((Integer) newPRow.get("SEVERITYID")), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newUDRow.get("UPDATENAME"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newPFRow.get("PLATFORM_NAME"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                String dateFormat = "MMM d yyyy";
                String string = new Date(((Long) newPDRow.get("SUPPORTEDTIME")).longValue()).toString();
                // The release-time column is filled from SUPPORTEDTIME, which is still a Long here
                // because only RELEASEDTIME was converted, and is formatted with the MMM d yyyy
                // pattern.
                cell = new PdfPCell(new Paragraph(DateTime.longdateToString(((Long) newPDRow.get("SUPPORTEDTIME")).longValue(), dateFormat), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Hardware Details", ex);
        }
    }

    /**
     * Builds a three-column table with one line per Product row: name, platform and vendor.
     * Platform and Vendor are reached through the ProductDetails row with the same PRODUCTID.
     * Every lookup must find a row, otherwise the exception is logged and this table is not added.
     * The subtitle, header and alternating colours follow the same scheme as the patch table.
     */
    private void setNewApplicationsDetails(Document document, DataObject mailContentsDobj) {
        String sourceMethod = "setNewApplicationsDetails";
        try {

            PdfPTable pTable = new PdfPTable(3);
            // With relative widths of 25, 10 and 10, the product name takes about 56 percent of
            // the row.
            float[] widths = {
                25, 10, 10
            };
            pTable.setWidths(widths);

            Iterator iterator = mailContentsDobj.getRows("Product", (Criteria) null);
            int i = 0;
            while (iterator.hasNext()) {
                Row newProRow = (Row) iterator.next();
                Criteria prdCriteria = new Criteria(Column.getColumn("ProductDetails", "PRODUCTID"), newProRow.get("PRODUCTID"), QueryConstants.EQUAL);
                // The ProductDetails row supplies the PLATFORMID and VENDORID used for the next
                // two lookups.
                Row newPRDRow = mailContentsDobj.getRow("ProductDetails", prdCriteria);
                Criteria platFormCriteria = new Criteria(Column.getColumn("Platform", "PLATFORM_ID"), newPRDRow.get("PLATFORMID"), QueryConstants.EQUAL);
                Row newPFRow = mailContentsDobj.getRow("Platform", platFormCriteria);
                Criteria vendorCriteria = new Criteria(Column.getColumn("Vendor", "VENDORID"), newPRDRow.get("VENDORID"), QueryConstants.EQUAL);
                Row newVendorRow = mailContentsDobj.getRow("Vendor", vendorCriteria);
                if (i == 0) {
                    setSubTitle(document, I18N.getMsg("dc.xsl.patch.new_apps"));
                    PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NAME"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.mdm.device_mgmt.platform"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VENDOR"), PDFUtil.black_text_bold));
                    cell.setBackgroundColor(PDFUtil.ROW_HEADER_BLUE);
                    cell.setBorderColor(PDFUtil.BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                i++;
                Color colour = PDFUtil.EVEN_ROW_BLUE;
                if (i % 2 == 0) {
                    colour = PDFUtil.ODD_ROW_BLUE;
                }
                PdfPCell cell = new PdfPCell(new Paragraph((String) newProRow.get("NAME"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newPFRow.get("PLATFORM_NAME"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) newVendorRow.get("NAME"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(PDFUtil.BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

            }

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting new Hardware Details", ex);
    }
    }

    /**
     * Adds a borderless, full-width subheading in small dark-blue bold text with the same spacing
     * as setTitle. Unlike setTitle it only logs a failure, so the table that follows is still
     * added.
     */
    private void setSubTitle(Document document, String subTitle) {
    String sourceMethod = "setSubTitle";
        try {
            PdfPTable pTable = new PdfPTable(1);

            PdfPCell cell = new PdfPCell(new Paragraph(subTitle, dark_blue_text_small));
            cell.setBackgroundColor(PDFUtil.WHITE);
            cell.setColspan(1);
            cell.setBorder(Rectangle.NO_BORDER);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100);
            pTable.setSpacingBefore(10);
            pTable.setSpacingAfter(5);
            document.add(pTable);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception; while adding sub title : " + subTitle, ex);
        }
    }
}
