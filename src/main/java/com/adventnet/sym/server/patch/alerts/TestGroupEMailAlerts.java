/*
 * Builds the data for a test-group patch email alert. createEmailAlertDO clears the inherited
 * pdfFile list and calls getLatestDBData. That method loads the collection row, turns its times
 * into text, adds PatchReportDetails name/value rows through updatePatchReportDO, links the
 * collection name and sets the inherited mailSubject. It then calls generatePDFFile two or three
 * times, and each call prepends its PDF path to pdfFile. generateXMLDataFile serialises the
 * finished data object. The pdfFile and mAlertMetaData fields are shared across these calls, so
 * one instance should build one alert at a time.
 */
package com.adventnet.sym.server.patch.alerts;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Its instance fields hold per-alert state: generatePDFFile rewrites mAlertMetaData.folderName and
 * extends pdfFile on each call.
 */
public class TestGroupEMailAlerts extends DCEMailAlertData {
    /**
     * Only folderName is set here, once per PDF, to the collection's folder relative to the
     * installation directory.
     */
    DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
    private static Logger logger = Logger.getLogger("emailalerts");
    private static String sourceClass = "TestGroupEMailAlerts";
    String[] attachFile = null;

    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) {
        String methodName = "createEmailAlertDO";
        try {
            // This must come first: generatePDFFile prepends to pdfFile, so without the reset,
            // paths left from an earlier alert on this instance would stay attached.
            pdfFile = "";
            dataObject = getLatestDBData(jsonObj, dataObject);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for JSONObject "+jsonObj, e);
        }
        return dataObject;
    }

    /**
     * Expects these JSON keys: collectionID (long), approvedList and deployFailedList (Object
     * arrays of Long patch IDs), lastApprovedTime (Long, -1 when none) and autoApprove (Boolean).
     * Any missing key or wrong type throws into the catch, which returns null.
     */
    public DataObject getLatestDBData(JSONObject jsonObj, DataObject dataObject) {
        String methodName = "getLatestDBData";
        Long collectionID = null;
        try {
            // The later persistence get replaces this object, so the returned object holds only
            // the query rows plus the rows added below.
            dataObject = SyMUtil.getPersistence().constructDataObject();
            collectionID = jsonObj.getLong("collectionID");
            // These casts need the JSON values to be the stored Object arrays. A JSONArray or
            // other type throws ClassCastException, and the method then returns null.
            Object[] approvedPatchesList = (Object[]) jsonObj.get("approvedList");
            Object[] deployFailedPatchesList = (Object[]) jsonObj.get("deployFailedList");
            Long lastApprovedTime = (Long) jsonObj.get("lastApprovedTime");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            
            	// All three joins are inner joins. A collection without config data or
            	// configuration params yields no Collection row, so reading the first row below
            	// fails and the method returns null.
            	Join cfgDataJoin = new Join("Collection", "CfgDataToCollection",
                        new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
                        Join.INNER_JOIN);
                sq.addJoin(cfgDataJoin);
                Join configDataJoin = new Join("CfgDataToCollection", "ConfigData",
                        new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
                        Join.INNER_JOIN);
                sq.addJoin(configDataJoin);
                Join confParamsJoin = new Join("ConfigData", "ConfigurationParams",
                        new String[] { "CONFIG_ID" }, new String[] { "CONFIG_ID" }, Join.INNER_JOIN);
                sq.addJoin(confParamsJoin);
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            sq.addSelectColumn(Column.getColumn("Collection", "CREATION_TIME"));
            sq.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
                
                Criteria collCrit = null;

               
                        collCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),
                                (Object) collectionID, QueryConstants.EQUAL);
            

                sq.setCriteria(collCrit);

            dataObject = SyMUtil.getPersistence().get(sq);
            // Converts both times to Date text before the object is serialised. A stored value of
            // 0 stays numeric; see changeLongToDate.
            dataObject = changeLongToDate(dataObject, "Collection", "CREATION_TIME");
            dataObject = changeLongToDate(dataObject, "Collection", "MODIFIED_TIME");
            Row collRow = dataObject.getFirstRow("Collection");
            String collName = (String) collRow.get("COLLECTION_NAME");
            int platformID = ((Integer) collRow.get("PLATFORM_ID")).intValue();
            // Any platform ID other than the Mac or Linux constants is reported as Windows.
            String platform = "Windows";
            if (platformID == PatchConstants.MAC_PLATFORM) {
                platform = "Mac";
            } else if (platformID == PatchConstants.LINUX_PLATFORM) {
                platform = "Linux";
            }
            updatePatchReportDO("TEST_GROUP", collName, dataObject);
            updatePatchReportDO("PLATFORM", platform, dataObject);

            Integer approvedCount = approvedPatchesList.length;
            Boolean isAutoApprove = (Boolean) jsonObj.get("autoApprove");
            // A null autoApprove throws on unboxing. Without auto-approval, APPROVED_COUNT carries
            // a localized message instead of a number, so the template must accept text there.
            if (!isAutoApprove) {
                updatePatchReportDO("APPROVED_COUNT", I18N.getMsg("dc.admin.testgrp.patches_ready_to_approve", new Object[0]), dataObject);
            } else {
                updatePatchReportDO("APPROVED_COUNT", approvedCount.toString(), dataObject);
            }
            Integer deployFailedCount = deployFailedPatchesList.length;
            updatePatchReportDO("DEPLOY_FAILED_COUNT", deployFailedCount.toString(), dataObject);
            Integer unapprovedCount = new PatchConfigUtil().getUnApprovedPatchCountForColln(collectionID);
            updatePatchReportDO("UNAPPROVED_COUNT", unapprovedCount.toString(), dataObject);
            // -1 marks "never approved" and is stored as "0". Any other value, even 0, is
            // formatted by Date.toString in the JVM default time zone.
            if (lastApprovedTime.longValue() != -1l) {
                String lastAppTime = new Date(lastApprovedTime.longValue()).toString();
                updatePatchReportDO("LAST_APPROVED_TIME", lastAppTime, dataObject);
            } else {
                updatePatchReportDO("LAST_APPROVED_TIME", "0", dataObject);
            }
            int serverPort = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
            String serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            // The footer is HTML built from the server base URL and a localized name; the mail
            // template receives it as the FOOTERTAG parameter.
            final String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='"+baseURLStr+"'> "+I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL",new Object[0])+"</a>.</span></br>";
           
            updatePatchReportDO("FOOTERTAG", footerTag, dataObject);
            
            Long curTime = Long.valueOf(System.currentTimeMillis());
            String reportedTime = new Date(curTime.longValue()).toString();
            updatePatchReportDO("COMPLETIONTIME", reportedTime, dataObject);

            // SERVER_NAME and SERVER_PORT are added only when a server name exists, so the
            // template must cope with both being absent.
            if (serverName != null) {
                updatePatchReportDO("SERVER_NAME", serverName, dataObject);
                updatePatchReportDO("SERVER_PORT", Integer.toString(serverPort), dataObject);
            }
            
            //Test group details link
            Long userId = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
            // The subject uses this lookup, not the Collection row, because
            // setTestGroupDetailsLink may rewrite the row's COLLECTION_NAME into HTML.
            String configName = ConfigUtil.getCollectionName(collectionID);
            // This runs after TEST_GROUP was taken from the row, so that parameter stays plain
            // text while the Collection row gets the link.
            if(userId != null){
                setTestGroupDetailsLink(dataObject, collectionID, userId);
            }
            else{
                SyMLogger.warning(logger, sourceClass,"TestGroupEMailAlerts", "User is null for this action :: "+userId+"and collectionID :: "+collectionID);
            }
            
            mailSubject = I18N.getMsg("dc.alerts.config_report_sub", new Object[0])+" - "+configName;

            // One filter object drives all the PDF calls and is changed between them. Failed uses
            // deploy-failed IDs plus isFailedView. Recently approved, only with auto-approval,
            // uses approved IDs. Unapproved has no patchList.
            JSONObject filter = new JSONObject();
            filter.put("collId", collectionID);
            String patchList = "";
            // Joins the IDs with commas: [11, 12, 15] gives "11,12,15", and an empty array leaves
            // "". A non-Long element throws and the whole method returns null.
            for (int i = 0; i < deployFailedPatchesList.length; i++) {
                if (patchList.equalsIgnoreCase("")) {
                    patchList = ((Long) deployFailedPatchesList[i]).toString();
                } else {
                    patchList = patchList + "," + ((Long) deployFailedPatchesList[i]).toString();
                }
            }
            filter.put("patchList", patchList);
            filter.put("isFailedView", true);
            // The direct-download setting picks the view for both the failed and the unapproved
            // report. generatePDFFile tells those two apart only by isFailedView.
            Long viewID = new Long(81002l);
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                viewID = new Long(81010l);
            }
            generatePDFFile(collectionID, viewID, filter); //failed
            // Without this removal, the last call would also be treated as failed and would
            // overwrite _FailedPatches.pdf instead of writing _UnapprovedPatches.pdf.
            filter.remove("isFailedView");

            if (isAutoApprove) {
                patchList = "";
                for (int i = 0; i < approvedPatchesList.length; i++) {
                    if (patchList.equalsIgnoreCase("")) {
                        patchList = ((Long) approvedPatchesList[i]).toString();
                    } else {
                        patchList = patchList + "," + ((Long) approvedPatchesList[i]).toString();
                    }
                }
                filter.put("patchList", patchList);
                // generatePDFFile recognises view 81005 and names this file
                // _RecentlyApprovedPatches.pdf.
                generatePDFFile(collectionID, new Long(81005l), filter); //recently approved
            }
            // The unapproved request then carries no patchList parameter, so no patch ID filter is
            // passed to that export.
            filter.remove("patchList");
            generatePDFFile(collectionID, viewID, filter); //unapproved

        } catch (Exception e) {
            // A null result makes generateXMLDataFile return false. Any PDFs written before the
            // failure stay listed in pdfFile.
            dataObject = null;
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for JSONObject "+jsonObj+ " and collection Id  " +collectionID , e);
        }
        return dataObject;
    }

    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject) {
        boolean generated = false;
        try {
            if (dataObject != null) {
                Do2XmlConverter.transform(dataObject, fileName, true);
                generated = true;
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return generated;
    }

    /**
     * Reads the collection's name and the view's name and ID, and fills a request wrapper with
     * export parameters. It renders the view to a PDF in the collection's folder, then prepends
     * that file's path to pdfFile. Exceptions are logged, not thrown.
     */
    public boolean generatePDFFile(Long collectionID, Long viewID, JSONObject filters) {
        String methodName = "generatePDFFile";
        boolean generated = false;
        FileOutputStream fos = null;
        ByteArrayOutputStream streamToWritePdf = null;
        try {
            SelectQuery queryTask = new SelectQueryImpl(Table.getTable("Collection"));
            Column clmCollId = Column.getColumn("Collection", "COLLECTION_ID");
            queryTask.addSelectColumn(clmCollId);
            queryTask.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            queryTask.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
            Criteria crtConfig = new Criteria(clmCollId, collectionID, QueryConstants.EQUAL);
            queryTask.setCriteria(crtConfig);
            DataObject dataObjectConfig = SyMUtil.getPersistence().get(queryTask);
            // The query is by primary key, so at most one row is expected. The loop below keeps
            // the last row's name and type.
            Iterator iterConfig = dataObjectConfig.getRows("Collection");
            SelectQuery queryView = new SelectQueryImpl(Table.getTable("ViewParams"));
            Column c1 = Column.getColumn("ViewParams", "TITLE");
            Column c2 = Column.getColumn("ViewParams", "VIEW_NAME");
            Column c3 = Column.getColumn("ViewParams", "VIEW_ID");
            queryView.addSelectColumn(c1);
            queryView.addSelectColumn(c2);
            queryView.addSelectColumn(c3);
            Criteria cri1 = new Criteria(c3, viewID, QueryConstants.EQUAL);
            queryView.setCriteria(cri1);
            DataObject dataObject = SyMUtil.getPersistence().get(queryView);
            Iterator iter = dataObject.getRows("ViewParams");
            String viewName = "";
            String title = "";
            Object viewid = new Integer(0);
            // With no matching ViewParams row, viewName and title stay "" and the view ID falls
            // back to Integer 0, so toolID becomes "0".
            while (iter.hasNext()) {
                Row tableRows = (Row) iter.next();
                viewName = (String) tableRows.get("VIEW_NAME");
                title = (String) tableRows.get("TITLE");
                viewid = tableRows.get("VIEW_ID");
            }
            title = I18N.getMsg(title, new Object[0]);
            String configName = "";
            int configType = 1;
            while (iterConfig.hasNext()) {
                Row tableRows = (Row) iterConfig.next();
                configName = (String) tableRows.get("COLLECTION_NAME");
                configType = ((Integer) tableRows.get("COLLECTION_TYPE")).intValue();
            }
            // Keeps the text before the first underscore: "Pilot_2" gives "Pilot", and "" or "_x"
            // gives "". This becomes the file-name prefix.
            configName = configName.split("_")[0];

            // The destination is the installation directory plus this folder. Nothing here creates
            // it, so if it is missing, opening the output stream throws and no PDF is recorded.
            mAlertMetaData.folderName = "webapps/DesktopCentral/TestGroup/" + collectionID.toString() + "/";
            String destinationFolder = SyMUtil.getInstallationDir() + File.separator + mAlertMetaData.folderName;
            
            String toolID = viewid.toString();

            new PatchConfigUtil();
           
            Long user_id = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);

            // The wrapper stands in for a web request rooted at the context path held in the
            // contextDIR system property. The PDF export reads its parameters from it.
            HttpReqWrapper requestWrapper = new HttpReqWrapper(
                    "/" + System.getProperty("contextDIR"));

            // The theme comes from the user's settings when a user, login details and a THEME
            // value all exist, and otherwise from the server default. With login details present
            // but no settings row, no theme parameter is set.
            if (user_id != null) {
                String[] loginDetails = ScheduleReportUtil.getInstance().getLoginName(user_id);
                if (loginDetails != null) {
                    // Sets the user credential from the two login-detail entries and the user ID,
                    // so the export runs for that user rather than anonymously.
                    ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginDetails[0], "system", loginDetails[1], user_id);
                    // Set User Theme
                    Row userSettings = SyMUtil.getUserAccountSettings(user_id);
                    if(userSettings != null){
                        String theme = (String) userSettings.get("THEME");
                        if(theme!=null){
                            requestWrapper.setParameter("scheduleReportTheme", theme);
                        } else {
                            requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
                        }
                    }
                }else{
                    requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
                }
            } else{
                requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
            }

            // toolID and selectedTreeElem both carry the view ID read above.
            requestWrapper.setParameter("toolID", toolID);
            requestWrapper.setParameter("collectionID", collectionID.toString());
            requestWrapper.setParameter("statusVal", "All");
            requestWrapper.setParameter("exportType", "pdf");
            requestWrapper.setParameter("selectedTreeElem", toolID);
            requestWrapper.setParameter("accessType", "2");
            requestWrapper.setParameter("isExport", "true");
            requestWrapper.setParameter("selectedskin", "sdp-blue");
            requestWrapper.setParameter("selectedTab", "PatchMgmt");

            String approveStatus = "";
            Boolean isFailedPatch = false;
            // When filters are given, collId is required and must be a Long, otherwise the call
            // throws into the catch. patchList and isFailedView are optional.
            if (filters != null) {
                Long collId = (Long) filters.get("collId");
                requestWrapper.setParameter("collId", collId.toString());

                if (filters.has("patchList")) {
                    String patchList = (String) filters.get("patchList");
                    if (patchList != null) {
                        requestWrapper.setParameter("patchList", patchList);
                    }
                }
                if (filters.has("isFailedView")) {
                    isFailedPatch = (Boolean) filters.get("isFailedView");
                }
            }
            // File name choice: view 81005 gives _RecentlyApprovedPatches and wins over
            // isFailedView. Otherwise isFailedView gives _FailedPatches and adds patchDepStatus=1.
            // Anything else gives _UnapprovedPatches. Example: collection 5, name "Pilot_2",
            // failed view gives <install>/<folder>/Pilot_FailedPatches.pdf.
            String pdfFileName = destinationFolder + configName+"_UnapprovedPatches.pdf";
            if (viewID.longValue() == 81005l) {
                pdfFileName = destinationFolder + configName+"_RecentlyApprovedPatches.pdf";
            }else if (isFailedPatch) {
                requestWrapper.setParameter("patchDepStatus", "1");
                pdfFileName = destinationFolder + configName+"_FailedPatches.pdf";
            }
            // An existing file of the same name is overwritten, so each run replaces the previous
            // run's PDFs for this collection.
            File pf = new File(pdfFileName);
            fos = new FileOutputStream(pf);

            PDFUtil.generatePDF(viewName, requestWrapper, fos);
            // Prepending gives the reverse of call order: after failed, approved and unapproved,
            // pdfFile reads "Unapproved,Approved,Failed".
            if(!pdfFile.equals("")){
                pdfFile = pdfFileName+","+pdfFile;
            }else{
                pdfFile = pdfFileName;
            }
            generated = true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for collectionID "+collectionID, e);
        } finally {
            try {
                // Closing also sets generated, so a call whose stream was opened returns true once
                // the close succeeds.
                if (fos != null) {
                    fos.close();
                    generated = true;
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for collectionID "+collectionID, e);
            }
        }
    return generated;
    }

    /**
     * Each call appends a new PatchReportDetails row. Repeating a parameter name adds a second row
     * rather than replacing the first. A null data object is ignored, and row errors are only
     * printed.
     */
    public void updatePatchReportDO(String param, String value, DataObject dataObject) {
        Row symParamRow = new Row("PatchReportDetails");
        try {
            if (dataObject != null) {
                symParamRow = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", param);
                symParamRow.set("PARAM_VALUE", value);
                dataObject.addRow(symParamRow);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }
    /**
     * Rewrites one column of every row of the table in place, from epoch milliseconds to
     * Date.toString text. A value of 0 keeps its numeric form. A null or already-converted value
     * throws, which stops the remaining rows and is logged.
     */
    private DataObject changeLongToDate(DataObject dataObject, String tableName, String convcolumnName) {
        String methodName = "changeLongToDate";
        try {
            Iterator rowIterator = dataObject.getRows(tableName);
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                List columnNames = row.getColumns();
                Iterator columnIterator = columnNames.iterator();
                String dloadTime = "--";
                while (columnIterator.hasNext()) {
                    String columnName = (String) columnIterator.next();
                    if (columnName.equals(convcolumnName)) {
                        // The cast needs a Long. Running this twice on the same column fails,
                        // because the first pass stored a String.
                        Long columnContent = (Long) row.get(columnName);
                        dloadTime = new Date(columnContent.longValue()).toString();
                        if (columnContent.longValue() != 0l) {
                            row.set(columnName, dloadTime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for tableName "+tableName+" convcolumnName "+convcolumnName, e);
        }
        return dataObject;
    }
    
    /**
     * Replaces one column of every row with the I18N message for its stored key, when that message
     * is non-empty. A lookup failure is printed and leaves that value unchanged without stopping
     * the other rows.
     */
    private DataObject getI18NString(DataObject dataObject, String tableName, String convcolumnName) {
        String methodName = "getI18NString";
        try {
            Iterator rowIterator = dataObject.getRows(tableName);
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                List columnNames = row.getColumns();
                Iterator columnIterator = columnNames.iterator();
                String columnContent = "--";
                while (columnIterator.hasNext()) {
                    String columnName = (String) columnIterator.next();
                    if (columnName.equals(convcolumnName)) {
                        try{
                            columnContent = I18N.getMsg((String)row.get(columnName), new Object[0]);
                            if ((columnContent != null)&&(!columnContent.isEmpty())) {
                                row.set(columnName, columnContent);
                            }
                        }
                        catch(Exception exp)
                        {
                            exp.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for tableName "+tableName+" convcolumnName "+convcolumnName, e);
        }
        return dataObject;
    }

    /**
     * Wraps each non-empty COLLECTION_NAME in an anchor to the server's test group details page.
     * Example: collection 5, user 3, name "Pilot" gives <a
     * href=BASE/testGroupDeploy.do?actionToCall=viewTestGroupDetails&collId=5&dc_user_id=3
     * target="_blank">Pilot</a>.
     */
    private DataObject setTestGroupDetailsLink(DataObject dataObject, Long collectionId, Long userId)
    {
        String methodName = "setTestGroupDetailsLink";
        try {
            Iterator rowIterator = dataObject.getRows("Collection");
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                String configName = (String) row.get("COLLECTION_NAME");
                // Null or empty names are left unchanged, so the template then shows no link.
                if ((configName!=null)&&(!configName.isEmpty())) {
                    String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                    String taskUrl = baseURLStr+"/testGroupDeploy.do?actionToCall=viewTestGroupDetails&collId="+collectionId+"&dc_user_id="+userId;
                    configName = "<a href="+taskUrl+" target=\"_blank\">"+configName+"</a>";
                    row.set("COLLECTION_NAME", configName);
                }
            }    
        }
        catch(Exception e)
        {
            // On failure the data object is returned with whatever rows were already rewritten.
            SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for collectionId "+collectionId+" userId "+userId, e);
        }
        return dataObject;
    }
    
}
