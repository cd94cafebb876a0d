/*
 * Uploads an inventory zip file from the SDPOD save directory to the SDPOD asset import API as a
 * multipart POST, then records the outcome. processData takes the zip name from a queue item and
 * builds the request URL from SDPODIntegrationUtil. With a PAC proxy it sets JVM proxy properties,
 * then hands the multipart body to writeFile and parses the JSON reply. A success message stores
 * the returned zip id through addorupdateZipDetails; a failure message or any exception flags a
 * full scan through SDPODZipProcessingTask. When the zip is missing on disk, deleteInfoInDB
 * removes the zip, its mapped XML files and their SDPODAssetProcessedDetails rows instead of
 * sending.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Queue processor run once per queued zip. It holds no per-request state, and every value lives in
 * local variables of processData.
 */
public class SDPODInvDataSend extends DCQueueDataProcessor {
    private static Logger logger = Logger.getLogger("SDPODIntegrationLog");
    /**
     * Class label passed to SyMLogger; processData reads this static field through
     * this.sourceClass.
     */
    private static String sourceClass = "SDPODInvDataSend";
    private static Logger sdplogger = Logger.getLogger("SDPIntegrationLog");

    public SDPODInvDataSend() {
    }

    /**
     * Expects qData.queueData to be a zip file name relative to getSaveZipDir. A null qData is
     * logged and ignored. No exception leaves this method: failures are caught, counted with
     * tracking code 4005 and turned into a full-scan flag.
     */
    @Override
    public void processData(DCQueueData qData) {
        String sourceMethod = "processData";
        // Starts empty so the catch block can still pass a name to enableFullScanNeeded when the
        // failure happens before the queue data is read.
        String zipFileName = "";
        String zipFilePath = "";
        String saveDirZip = SDPODIntegrationUtil.getInstance().getSaveZipDir();
        StringBuffer strbuff = new StringBuffer();
        // Stays empty on the missing-file path, and deleteInfoInDB logs an empty status as "Not
        // Sent to SDPOD".
        String responseStatus = "";
        String dataInput = "";

        DataOutputStream dataOutStream = null;
        BufferedReader bufferRead = null;
        Boolean sendingStatus = false;
        String baseURL = "";
        String urlParams = "";
        // Request type handed to getSDPODURLParams together with the asset API path to build the
        // query string.
        String typeofRequest = "IMPORT_DATA";
        Boolean sendStatus = false;
        try {
            if (qData == null) {
                logger.log(Level.WARNING, "Data is empty or null: {0}  ", qData);
                return;
            }
            SyMLogger.info(logger, this.sourceClass, sourceMethod, "Processing started for : " + qData.fileName);

            // Reading the ZipFile Details
            int queDataType = qData.queueDataType;

            // A queueData value that is not a String throws ClassCastException here, which the
            // outer catch turns into the full-scan failure path.
            zipFileName = (String) qData.queueData;
            zipFilePath = saveDirZip+File.separator+zipFileName;
            File zipFile =new File(zipFilePath);
            // isFile is false both for a missing path and for a directory. Either way nothing is
            // uploaded: the local zip, its XML files and their rows are cleaned up, and the method
            // returns.
            if(!zipFile.isFile()){
                SyMLogger.info(logger, this.sourceClass, sourceMethod, "ZipFileName is: "+zipFileName+"  is Not a File");
                sendStatus = false;
                deleteInfoInDB(responseStatus,zipFileName,sendStatus);
                return;
            }
            SyMLogger.info(logger, this.sourceClass, sourceMethod, "ZipFileName is: "+zipFileName+"  is a File");

            SyMLogger.info(logger, this.sourceClass, sourceMethod, "queDataType "+queDataType);

            // Result is used only as the Proxy-Authorization header value below, and only when it
            // is non-empty.
            String encodedUserPwd = SDPODIntegrationUtil.getInstance().getProxySettingsSDPOD();

            //Reading the URL Parameters to call the Post Method
            String apiUrl = "/api/json/asset?";
            //Getting SDPOD Sever Details
            baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();

            urlParams = SDPODIntegrationUtil.getInstance().getSDPODURLParams(typeofRequest, apiUrl);
            URL servlet = new URL(baseURL + urlParams);
            Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            // The returned instance is discarded; proxyType is then read as a static field of
            // DownloadManager.
            DownloadManager.getInstance();
            // If Proxy Type is PAC Based, we have to find the Proxy Host & Proxy Port based on the URL for which Call is about to made
            if (DownloadManager.proxyType == 4) {
                Properties pacProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(servlet.toString(), proxyProps);

                // These are JVM-wide system properties, so the proxy host and port set here apply
                // to later HTTP connections made anywhere in the process and stay set after this
                // method returns. A missing proxyHost or proxyPort in pacProps makes setProperty
                // throw NullPointerException, which lands in the outer catch.
                Properties systemProperties = System.getProperties();

                if (systemProperties.containsKey("http.proxyHost")) {
                    systemProperties.remove("http.proxyHost");
                }

                if (systemProperties.containsKey("http.proxyPort")) {
                    systemProperties.remove("http.proxyPort");
                }

                systemProperties.setProperty("http.proxyHost", (String) pacProps.get("proxyHost"));
                systemProperties.setProperty("http.proxyPort", (String) pacProps.get("proxyPort"));
            }

            // Builds a log-only URL that keeps urlParams up to its first '&'. Example:
            // "/api/json/asset?a=1&b=2" gives suffix "&b=2", leaving "/api/json/asset?a=1", and
            // the log shows baseURL + that + "&scope=sdpodapi". With no '&', indexOf returns -1
            // and substring throws, so the upload fails before connecting.
            String params = urlParams.substring(urlParams.indexOf("&"));
            params = urlParams.replace(params, "");
            params = baseURL + params + "&" + "scope=sdpodapi";
            SyMLogger.info(logger, this.sourceClass, sourceMethod, "URL (With Parameters) is: " + params);

            // openConnection does not contact the server yet. For an HTTP URL, setDoOutput(true)
            // makes the request a POST.
            URLConnection conn = servlet.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            //Setting the Headers for the Post Call

            String boundary = "---------------------------7d226f700d0";
            //Setting the Header Values
            conn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);
            // The Content-type set above carries the boundary that the body written below and in
            // writeFile must repeat exactly.
            conn.setRequestProperty("Cache-Control", "no-cache");

            if (encodedUserPwd != null && !encodedUserPwd.isEmpty()) {
                //Encoded User Name & Password need to be set if Proxy is Enabled for SDP Server
                conn.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
            }
            // input_data travels as a request header, not as a multipart form field.
            conn.setRequestProperty("input_data", "{source:DesktopCentral}");

            // Writing Data to the Connection before Calling ServiceDeskOD
            dataOutStream = new DataOutputStream(conn.getOutputStream());
            SyMLogger.info(logger, this.sourceClass, sourceMethod, "Writing Paramater Related information");
            // Opening boundary of the single form part. writeFile must follow directly with the
            // part headers, file bytes and closing boundary, or the multipart body is malformed.
            dataOutStream.writeBytes("--" + boundary + "\r\n");
            // Writing Data Completed & Sending the File to SDPOD
            SyMLogger.info(logger, this.sourceClass, sourceMethod, "Finished writing Parameters, Now Uploading File Starts");
            String param = "filename";
            // A false result is only logged. The response is still read below, so the server's
            // reply decides success or failure.
            sendingStatus = writeFile(param, zipFilePath, dataOutStream, boundary);
            if (sendingStatus == true) {
                SyMLogger.info(logger, this.sourceClass, sourceMethod, "############# Successfully Uploaded the File ##############");
            } else {
                SyMLogger.info(logger, this.sourceClass, sourceMethod, "############# Failure in Uploading the Zip File ##############");
            }  
        //  write content to buffer from any InputStream as passed by the SDPOD Server   
            bufferRead = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            
            // getInputStream sends the request and, for an HTTP error status, throws into the
            // catch block. readLine drops line breaks, so a multi-line JSON reply is joined into
            // one string, which the parser still accepts.
            while ((dataInput = bufferRead.readLine()) != null) {
                strbuff.append(dataInput);
            }
            // Closed here and again in finally; the second close of a BufferedReader has no
            // effect.
            bufferRead.close();

            SyMLogger.info(logger, this.sourceClass, sourceMethod, "################## The Response From SDPOD Server is: " + strbuff.toString() + "##################");
            String responseSDPOD = strbuff.toString();

            // Expects {"operation":{"result":{"message":...},"Details":{"zip_id":...}}}. A missing
            // key or a non-JSON reply throws JSONException and takes the exception path.
            JSONObject responseJSON = new JSONObject(responseSDPOD);
            JSONObject propJSON = (JSONObject) responseJSON.get("operation");

            JSONObject statusJSON = (JSONObject) propJSON.get("result");
            String responsefromSDPOD = statusJSON.getString("message");
            
            // Success is detected by a substring of the message text, not by a status code.
            // Details is read only in this branch, so a failure reply needs no zip_id.
            if (responsefromSDPOD.contains("File for import saved successfully")) {
            	
                JSONObject detailsJSON = (JSONObject) propJSON.get("Details");
                String zipId = detailsJSON.getString("zip_id");
                
                responseStatus = "Successful";
                // Records the server's zip id with ZIPFILE_STATUS false against the local file
                // name. The local zip is not deleted on this path.
                addorupdateZipDetails(zipId,false,zipFileName);
            } else {
                // A reply without the success text flags a full scan. The local zip and its rows
                // are left in place.
                responseStatus = "Failure";
                sendStatus = false;
                SDPODZipProcessingTask.enableFullScanNeeded( zipFileName, sendStatus ,  responseStatus);
            }

        } catch (Exception e) {
            // Covers URL, proxy, I/O and JSON failures alike; each records tracking code 4005 and
            // flags a full scan with status "Failure".
            SyMLogger.error(logger, this.sourceClass, sourceMethod, "########## Exception in SDPODInvDataSend ###############", e);
            sendStatus = false;
            SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
            SDPODZipProcessingTask.enableFullScanNeeded( zipFileName, sendStatus,"Failure" );
        } finally {
            // Close failures are only logged, so they never replace the outcome already recorded
            // above.
            try{
                if (dataOutStream != null) {
                    dataOutStream.close();            
                }
                if (bufferRead != null) {
                    bufferRead.close();
                }
            }catch(Exception e){
                SyMLogger.error(logger, this.sourceClass, sourceMethod, "######### Error occurred in Closing the Output Stream opened for sending Zip File to SDPOD Server ######### ",e);    
            }
        }
    }
    
    /**
     * Upserts one SDPODZipProcessedDetails row keyed by zipId. It first creates the zip processing
     * scheduler through a fresh SDPODZipProcessingTask instance; that step shares the try block,
     * so if creating the task or its scheduler throws, no row is written. All errors are logged
     * and not rethrown.
     */
    public static void addorupdateZipDetails(String zipId,boolean processCompleted, String zipFileName) {
        String sourceMethod = "addorUpdateZipDetails";
        SDPODZipProcessingTask zipObj = null;
        try {
        	zipObj = SDPODZipProcessingTask.class.newInstance();
        	zipObj.createZipProcessingScheduler();
            Persistence per = SyMUtil.getPersistence();
            Criteria zipCrit = new Criteria(new Column("SDPODZipProcessedDetails", "SDPOD_ZIP_ID"), zipId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SDPODZipProcessedDetails", zipCrit);
            // No row for this zip id yet, so a new row holding the id, status and file name is
            // inserted.
            if (dataObject == null || dataObject.isEmpty()) {
                DataObject postStatusObject = new WritableDataObject();
                Row zipDetails = new Row("SDPODZipProcessedDetails");
                zipDetails.set("SDPOD_ZIP_ID", zipId);
                zipDetails.set("ZIPFILE_STATUS", processCompleted);
                zipDetails.set("ZIPFILE_NAME", zipFileName);
                postStatusObject.addRow(zipDetails);
                per.add(postStatusObject);
                logger.log(Level.INFO, "Row added successfully in SDPODZipProcessedDetails Table");

            } else {
                // Only the first matching row is updated even if several share the zip id. Setting
                // SDPOD_ZIP_ID again writes the same value it was looked up by.
                Iterator zipdetails = dataObject.getRows("SDPODZipProcessedDetails");
                if (zipdetails.hasNext()) {
                    Row zipDetails = dataObject.getFirstRow("SDPODZipProcessedDetails");
                    zipDetails.set("SDPOD_ZIP_ID", zipId);
                    zipDetails.set("ZIPFILE_STATUS", processCompleted);
                    zipDetails.set("ZIPFILE_NAME", zipFileName);
                    dataObject.updateRow(zipDetails);
                    // updateRow only changes the in-memory data object; per.update writes it to
                    // the database.
                    per.update(dataObject);
                    logger.log(Level.INFO, "Row updated successfully SDPODZipProcessedDetails in  Table");
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "######### Error occurred while adding or update sdpod zip details ######### ",e);    
        }
    }  
    
    /**
     * Cleanup for a zip that will not be sent, in three stages: delete the zip file, delete its
     * mapped XML files, and delete its SDPODAssetProcessedDetails rows. Each stage has its own
     * try, so a failure in one still lets the later stages run. responseStatus appears only in log
     * text, and sendStatus goes to the access-log entries. A null responseStatus throws at
     * equalsIgnoreCase, outside any try, and reaches the caller.
     */
    public static void deleteInfoInDB(String responseStatus,String zipFileName,Boolean sendStatus) {
        String sourceMethod = "deleteInfoInDB";
        String saveDirZip = SDPODIntegrationUtil.getInstance().getSaveZipDir();
        String zipFilePath = "";
        // One map is reused for every XML row, so each iteration overwrites the zipFileName and
        // xmlFileName keys before the access-log call.
        HashMap hsContentAfterPost = new HashMap<>();
        if (responseStatus.equalsIgnoreCase("")) {
            responseStatus = "Not Sent to SDPOD";
        }
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "##################  Going to Delete the Zip File: " + zipFileName + "   ##################");
            zipFilePath = saveDirZip+File.separator+zipFileName;
            File zipFile =new File(zipFilePath);
            // A failed delete is only logged; the method continues with the XML files either way.
            if(zipFile.exists()){
                try {
                    Boolean delzipFile = zipFile.delete();
                    if (delzipFile == true) {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "##################  Deleted the Zip File: " + zipFileName + "   & Posting to SDPOD Status:"+responseStatus+"##################");
                    } else {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "##################  Zip File:  " + zipFileName + "  is not deleted  & Posting to SDPOD Status: "+responseStatus+"##################");
                    }
                } catch (Exception e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Deleting ZIP File:   "+zipFileName+"  in SDPODInvDataSend  ",e);
                }
            }else{
                SyMLogger.info(logger, sourceClass, sourceMethod, "##################  Zip File:  " + zipFileName + "  does not exist    with Posting to SDPOD Status:"+responseStatus+"##################");
            }
            
            // Removes the XML files mapped to this zip; exceptions are handled independently
            try{
                // XML files are resolved against getSaveDir, a separate directory from the zip's
                // getSaveZipDir.
                String saveDir = SDPODIntegrationUtil.getInstance().getSaveDir();
                Table baseTable = Table.getTable("SDPODAssetProcessedDetails");
                SelectQuery query = new SelectQueryImpl(baseTable);
                Criteria criteriaFirst = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "ZIPFILE_NAME"),zipFileName, QueryConstants.EQUAL);
                query.setCriteria(criteriaFirst);
                query.addSelectColumn(Column.getColumn("SDPODAssetProcessedDetails", "SDPOD_ASSET_ID"));
                query.addSelectColumn(Column.getColumn("SDPODAssetProcessedDetails", "FILE_NAME"));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "#### Select Query is:  " + RelationalAPI.getInstance().getSelectSQL(query)+"  ######");    
                DataObject xmlFileDO = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "DO: {0} " + xmlFileDO);
                // Rows are matched on ZIPFILE_NAME only. XML files are deleted for every matched
                // row, including rows the database delete below keeps.
                if (!xmlFileDO.isEmpty()) {
                     Iterator rows = xmlFileDO.getRows("SDPODAssetProcessedDetails");
                      while (rows.hasNext()) {
                          Row row = (Row) rows.next();
                          String xmlFileName= (String) row.get("FILE_NAME");
                          String xmlFilePath = saveDir+File.separator+xmlFileName;
                          File delFile = new File(xmlFilePath);
                          if(delFile.exists()){
                              try{
                                  hsContentAfterPost.put("zipFileName", zipFileName);
                                  hsContentAfterPost.put("xmlFileName", xmlFileName);
                                  // The access-log entry is written before the delete attempt, so
                                  // it is recorded even when the file cannot be deleted. No entry
                                  // is made for files that are already missing.
                                  SDPODIntegrationUtil.getInstance().doSDPODAccessLogEntries(hsContentAfterPost, sendStatus);
                                  Boolean deleteXMLFile = delFile.delete();
                                    if (deleteXMLFile == true) {
                                        SyMLogger.info(logger, sourceClass, sourceMethod,"############# XML File :  " + xmlFilePath + " is Deleted Successfully ################");
                                    } else {
                                        SyMLogger.info(logger, sourceClass, sourceMethod,"############# XML File :  " + xmlFilePath + " Cannot be Deleted  ################");
                                    }
                                }catch (Exception e) {
                                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Deleting XML File: "+xmlFilePath+"   in SDPODInvDataSend  ",e);
                                }
                              }else{
                                  SyMLogger.info(logger, sourceClass, sourceMethod, "##################  XML File:  " + xmlFilePath + "  does not exist ##################");
                              }
                     }
                 }else {
                      SyMLogger.info(logger, sourceClass, sourceMethod,"############# No XML File's are mapped with :  " + zipFileName + " for deletion ################");
                 }
            }catch(Exception ex){
                SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while Deleting XML File's in SDPODInvDataSend : ",ex);
            }
            try{
                Criteria criteria = null;
                Column zipName = Column.getColumn("SDPODAssetProcessedDetails", "ZIPFILE_NAME");
                // Rows whose NEXT_SCAN_STATUS is 1 survive. Example: three rows for this zip, one
                // with status 1, leaves that one row and removes two.
                Criteria diffCriteria = new Criteria( Column.getColumn("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"), 1, QueryConstants.NOT_EQUAL );
                criteria = new Criteria( zipName, zipFileName, QueryConstants.EQUAL );
                criteria = criteria.and( diffCriteria );
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleting file using criteria {0}: ",new Object[]{criteria});
                // DataAccess.delete removes rows from the table named by the criteria's columns,
                // SDPODAssetProcessedDetails here.
                DataAccess.delete( criteria );
                SyMLogger.info(logger, sourceClass, sourceMethod, "Deleted DB Entries for file: "+zipFileName);
                }catch(Exception ex){
                    SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while deleting XML Entries from DB with the Zip FileName: "+zipFileName,ex);
                }
        
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "######### Exception occurred in Deleting XML Entries & ZipFile sent to SDPOD Server in SDPODInvDataSend ######### ",e);    
        }
    }
        
    /**
     * Writes the part headers, the file bytes and the closing boundary to a stream the caller
     * owns; it neither flushes nor closes dataOutStream. Returns true only after everything is
     * written and false on any exception. The file stream is closed in finally.
     */
    public static Boolean writeFile(String parameterName, String zipfilePath, DataOutputStream dataOutStream, String boundary) {
        String sourceMethod = "writeFile";
        byte[] buffer = new byte[1024];
        FileInputStream fileInStream = null;
        try {
            // The filename attribute carries the full local path passed in, not just the zip's
            // base name.
            dataOutStream.writeBytes("content-disposition: form-data; name=\"" + parameterName + "\"; filename=\"" + zipfilePath + "\"\r\n");
            dataOutStream.writeBytes("content-type: application/octet-stream\r\n\r\n");

            fileInStream = new FileInputStream(zipfilePath);
            synchronized (buffer) {
                int amountRead = fileInStream.read(buffer);

                // read returns -1 at end of file and may fill less than the buffer, so only
                // amountRead bytes are written. Example: a 2500-byte file is sent as 1024, 1024
                // and 452 bytes.
                while(amountRead != -1) {
                    dataOutStream.write(buffer, 0, amountRead);
                    amountRead = fileInStream.read(buffer);
                }
            }
            // Closing delimiter: a CRLF, the boundary, then "--" to end the multipart body, with
            // no trailing CRLF.
            dataOutStream.writeBytes("\r\n--" + boundary + "--");
            SyMLogger.info(logger, sourceClass, sourceMethod,"##########  Finished writing Zip file content to SDPOD Server ##########" );
            return true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"########## Exception in Uploading the Zip File to SDPOD Sever in SDPODInvDataSend ###############", e);
            return false;
        } finally {
            try{
                if (fileInStream != null) {
                    fileInStream.close();        
                }
            }catch(Exception e){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "######### Error occurred in Closing the Input Stream opened for Uploading Zip File to SDPOD Server ######### ",e);    
            }
        }
    }
    
}
