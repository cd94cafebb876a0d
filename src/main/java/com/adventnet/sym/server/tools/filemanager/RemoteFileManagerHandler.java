/*
 * Stores and reads rows of the RemoteFileDetails table for remote file manager sessions, where
 * rows are matched by resource ID, session ID and file ID. addFileList turns a JSON directory
 * listing into one row per entry under the joined drive and sub path. The rename, delete and add
 * methods act on rows matched by all three IDs, and getFileDetails reads them back as JSON for one
 * ID or a semicolon-separated list. The other methods post the resource and session IDs to the
 * server's /remotefilemanager endpoint, bump usage counters by request code, and record events for
 * some request codes. The database methods catch exceptions, log them and return false, while
 * getFileDetails returns whatever it had collected before the failure.
 */
package com.adventnet.sym.server.tools.filemanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteFileManagerHandler {
    /**
     * Holds the shared instance that getInstance creates on first use.
     */
    private static RemoteFileManagerHandler remEventLogsHandler;
    Logger logger = Logger.getLogger(RemoteFileManagerConstants.FM_GATEWAY_LOGGER);
    final Object lockObject = new Object();

    /**
     * Synchronized, so two threads making the first call at the same time still get one instance
     * between them.
     */
    public static synchronized RemoteFileManagerHandler getInstance() {
        if(remEventLogsHandler == null) {
            remEventLogsHandler = new RemoteFileManagerHandler();
        }
        return remEventLogsHandler;
    }

    /**
     * Expects DRIVE_NAME, SUB_PATH, a numeric SESSION_ID string, a Long RESOURCE_ID and FILES. It
     * returns true when there is nothing to store and false on any exception. An exception in any
     * entry is thrown before DataAccess.add runs, so that call writes no rows.
     */
    public boolean addFileList(JSONObject jsonObject) {
        try {
            DataObject fileListDO = SyMUtil.getPersistence().constructDataObject();
            String driveName =(String) jsonObject.get("DRIVE_NAME");
            String subPath = (String) jsonObject.get("SUB_PATH");
            String sessionID = (String) jsonObject.get("SESSION_ID");
            Long resourceID = (Long) jsonObject.get("RESOURCE_ID");;
            // Joins with the server platform's separator; for example, "C:" and "Users" give
            // "C:\Users" on Windows. Every row from this call gets this same path.
            String dirPath = driveName + File.separator + subPath;
            JSONArray logsList;
            int logsListLength;
            Object objInstance = jsonObject.get("FILES");
            // Any string value for FILES, not only "no_files_found", returns true and writes no
            // rows.
            if (objInstance instanceof String) {
                String files = objInstance.toString();
                if(files.equals("no_files_found")) {
                    return true;
                }
                return true;
            } else {
                logsList = (JSONArray) jsonObject.get("FILES");
                logsListLength = (logsList == null) ? 0 : logsList.length();

            }
            if(logsList == null || logsListLength == 0) {
                //If no files are present
                return true;
            }
            for (int i = 0; i < logsListLength; i++) {
                JSONObject remFileJSON = logsList.getJSONObject(i);
                // Null or empty entries are skipped rather than stored as blank rows.
                if (remFileJSON == null || remFileJSON.length() == 0) {
                    continue;
                }                   
                Row remoteFileDetRow = new Row("RemoteFileDetails");
                String fileSize = (String) remFileJSON.get("FILE_SIZE");  
                String lastWriteTime = (String) remFileJSON.get("FILE_LAST_WRITE_TIME");        
                String creationTime = (String) remFileJSON.get("FILE_CREATION_TIME");   
                String fileName = (String) remFileJSON.get("FILE_NAME"); 
                String lastAccessTime = (String) remFileJSON.get("FILE_LAST_ACCESS_TIME");
                Boolean isHidden = (Boolean) remFileJSON.get("IS_HIDDEN");
                
                // hasChild stays false for plain files, and HASCHILD is read only for directories.
                // A missing IS_DIRECTORY throws, and the call returns false.
                Boolean hasChild = false;
                Boolean isDirectory = (Boolean) remFileJSON.get("IS_DIRECTORY"); 
                if(isDirectory) {
                    hasChild = (Boolean) remFileJSON.get("HASCHILD");   
                }
                // The first space-separated token of FILE_SIZE is taken as a byte count and
                // rounded up to whole KB. For example, "1500 bytes" gives 1500 / 1024.0 = 1.46,
                // ceil gives 2, and the stored value is "2 KB". An empty first token is stored
                // as "" unchanged. A non-numeric token throws, which makes the whole call return
                // false.
                String fileSizeInKB = fileSize.split(" ")[0];
                if(!fileSizeInKB.equals("")) {
                    Long fileSizeCon = Long.valueOf(fileSizeInKB);
                    Double fileSizeConDbl = fileSizeCon / 1024.0;
                    fileSizeInKB = String.valueOf((long) Math.ceil(fileSizeConDbl)) + " KB";
                }
                
                remoteFileDetRow.set("RESOURCE_ID",resourceID);
                remoteFileDetRow.set("FILE_SIZE",fileSizeInKB);
                // The session ID is parsed here; a non-numeric value throws and the call returns
                // false.
                remoteFileDetRow.set("SESSION_ID",Long.valueOf(sessionID));
                remoteFileDetRow.set("FILE_NAME",fileName);
                remoteFileDetRow.set("IS_DIRECTORY",isDirectory);
                remoteFileDetRow.set("HAS_CHILD",hasChild);
                remoteFileDetRow.set("LAST_WRITE_TIME",lastWriteTime);
                remoteFileDetRow.set("CREATION_TIME",creationTime);
                remoteFileDetRow.set("LAST_ACCESS_TIME",lastAccessTime);
                remoteFileDetRow.set("DIRECTORY_PATH",dirPath);
                remoteFileDetRow.set("IS_HIDDEN",isHidden);
                
                // ACTUAL_FILE_SIZE keeps the raw first token, for example "1500", next to the
                // rounded display value "2 KB" in FILE_SIZE.
                fileSize = fileSize.split(" ")[0];                                    
                remoteFileDetRow.set("ACTUAL_FILE_SIZE",fileSize);
                fileListDO.addRow(remoteFileDetRow);
            }
            // All collected rows are written in one DataAccess.add call after the loop.
            DataAccess.add(fileListDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to update the data to table", ex);
            return false;
        }
        return true;

    }

    /**
     * Parses the three string IDs as Long and selects the rows matching all of them. It sets
     * FILE_NAME on the row getRow returns for the same criteria, then saves the data object. It
     * returns true once update finishes without an exception and false if parsing or persistence
     * throws.
     */
    public Boolean renameFileInDB(String resID, String sessID, String fileID, Long customerID, String newFileName) {
        Boolean isUpdated;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL));
            DataObject renameFileDO = SyMUtil.getPersistence().get("RemoteFileDetails", criteria);
            if(renameFileDO != null && !renameFileDO.isEmpty()) {
                Row renameFileRow = renameFileDO.getRow("RemoteFileDetails",criteria);
                renameFileRow.set("FILE_NAME",newFileName);
                renameFileDO.updateRow(renameFileRow);
            }
            SyMUtil.getPersistence().update(renameFileDO);
            logger.log(Level.INFO, " Successfully renamed in Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to renameFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Deletes every row matching the resource, session and file IDs. It returns true if no
     * exception occurs and false if an ID is not numeric or the delete throws.
     */
    public Boolean deleteFileInDB(String resID, String sessID, String fileID, Long customerID) {
        Boolean isUpdated;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL));
            DataAccess.delete("RemoteFileDetails", criteria);
            logger.log(Level.INFO, " Successfully removed from Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to renameFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;    
    }

    /**
     * Inserts a row holding only the three parsed IDs, with every other column left unset. It
     * returns false if an ID is not numeric or the insert throws.
     */
    public Boolean addFileInDB(String resID, String sessID, String fileID, Long customerID) {
        Boolean isUpdated;
        try {
            Row fileRow = new Row("RemoteFileDetails");
            fileRow.set("RESOURCE_ID", Long.valueOf(resID));
            fileRow.set("SESSION_ID", Long.valueOf(sessID));
            fileRow.set("FILE_ID", Long.valueOf(fileID));
            DataObject addFileDO = SyMUtil.getPersistence().constructDataObject();
            addFileDO.addRow(fileRow);
            DataAccess.add(addFileDO);
            logger.log(Level.INFO, " Successfully added to Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to renameFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;    
    }

    /**
     * fileID is either one ID or a semicolon-separated list. "11;12" matches FILE_ID IN (11, 12),
     * and "11;" splits to just 11 because split drops trailing empty pieces. Each match becomes a
     * JSON object with six columns. On an exception, such as "11;;12" giving an empty piece that
     * fails to parse, the array returns as filled so far.
     */
    public JSONArray getFileDetails(String resID, String sessID, String fileID, Long customerID) {
        JSONArray fileDetJSONArray = new JSONArray();
        Long[] fileListLong = null;
        try {
            Criteria criteria= null; 
            if(fileID.contains(";")) {
                String[] fileIDStrArray = fileID.split(";");
                fileListLong = convertStringArrayToLongArray(fileIDStrArray);
                criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileListLong, QueryConstants.IN);
            } else {
               criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL);
            }
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            DataObject renameFileDO = SyMUtil.getPersistence().get("RemoteFileDetails", criteria);
            if(renameFileDO != null && !renameFileDO.isEmpty()) {
                // Iterates over the rows in the fetched data object, using the same criteria that
                // was used for the query.
                Iterator fileDetailsItr = renameFileDO.getRows("RemoteFileDetails",criteria);
                while(fileDetailsItr.hasNext()) {
                    Row renameFileRow = (Row) fileDetailsItr.next();
                    String fileName = (String) renameFileRow.get("FILE_NAME");
                    String fileNameDir = (String) renameFileRow.get("DIRECTORY_PATH");                 
                    Boolean isDirectory = (Boolean)renameFileRow.get("IS_DIRECTORY");
                    Long fileIDVal = (Long) renameFileRow.get("FILE_ID");
                    String actualFileSizeInBytes = (String) renameFileRow.get("ACTUAL_FILE_SIZE");
                    Boolean isHidden = (Boolean) renameFileRow.get("IS_HIDDEN");
                    JSONObject fileDetailsJSON = new JSONObject();
                    fileDetailsJSON.put("FILE_NAME",fileName);
                    fileDetailsJSON.put("DIRECTORY_PATH",fileNameDir);
                    fileDetailsJSON.put("IS_DIRECTORY",isDirectory);
                    fileDetailsJSON.put("FILE_ID",fileIDVal);
                    fileDetailsJSON.put("ACTUAL_FILE_SIZE",actualFileSizeInBytes);
                    fileDetailsJSON.put("IS_HIDDEN",isHidden);
                    fileDetJSONArray.put(fileDetailsJSON);

                }
            }            

        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while getFileDetails - ", ex);
        }
        return fileDetJSONArray;
    }

    /**
     * Converts each element with Long.valueOf, keeping the same order and length. Any non-numeric
     * element throws NumberFormatException to the caller, and an empty input gives an empty array.
     */
    public Long[] convertStringArrayToLongArray(String[] fileArray) {
        Long[] fileListLong = new Long[fileArray.length];
        for (int i = 0; i < fileArray.length; i++) {
            fileListLong[i] = Long.valueOf(fileArray[i]);
        }
        return fileListLong;                    
    }

    /**
     * Posts the IDs as a plain-text body to the server URL plus "/remotefilemanager". For
     * resourceID "5" and sessionID "9", the body is "resourceID=5sessionID=9". It returns true
     * whatever the outcome, and failures appear only in the log.
     */
    public boolean createServletRequest(String resourceID, String sessionID) {
        try {
            String dcServerURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            String param = "resourceID="+resourceID+"sessionID="+sessionID;
            String request =  dcServerURL+ "/remotefilemanager";
            URL url = new URL(request);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Redirects are not followed, so a 3xx reply is just a non-200 code here.
            connection.setInstanceFollowRedirects(false); 
            connection.setRequestMethod("POST"); 
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);

            // try-with-resources closes the body stream before the response code is read.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.writeBytes(param);
                out.flush();
            }   

            // Only a 200 response is logged; other codes pass silently.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                logger.log(Level.FINE, " Successfully Connected and Posted data to Servlet ");
            }
            connection.disconnect();
        } catch(Exception ex) {
            logger.log(Level.SEVERE, " Exception while createServletRequest - ", ex);
        }
        return true;    
    }

    /**
     * Maps request codes to usage counter names, with 12005 and 12006 both counting as a paste.
     * Any other code changes nothing. A null requestCode throws on unboxing in the switch, which
     * is caught and logged.
     */
    public void incrementMETrackValues(Integer requestCode) {
        try {
            switch(requestCode) {
                case 12002:
                    METrackParamManager.incrementMETrackParams("FileRenameCount");
                    break;
                case 12003:
                    METrackParamManager.incrementMETrackParams("FileDelCount");
                    break;
                case 12004:
                    METrackParamManager.incrementMETrackParams("FileRecCount");
                    break;
                case 12005:
                case 12006:
                    METrackParamManager.incrementMETrackParams("FilePasteCount");
                    break;
                case 12007:
                    METrackParamManager.incrementMETrackParams("FileSentCount");
                    break;
                case 12008:
                    METrackParamManager.incrementMETrackParams("FolderCreateCount");
                    break;
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception while incrementMETrackValues - ", ex);
        }
    }

    /**
     * Reads the initiator, resource ID, customer ID and file name from dataHash, using the casts
     * shown. It records an event only for codes 12002, 12003, 12004 and 12007, passing the file
     * name as remarks. There is no try block, so a wrong value type or a null requestCode throws
     * to the caller.
     */
    public void addOperationEvents(Integer requestCode, HashMap dataHash) {
        String initName = (String) dataHash.get("INITIATOR_NAME");
        Long resourceID = (Long) dataHash.get("RESOURCE_ID");
        Long cusID = (Long) dataHash.get("CUSTOMER_ID");
        String remarksArgs = (String) dataHash.get("FILE_NAME");
        switch(requestCode) {
            case 12002:
               RemoteFileManagerUtil.getInstance().addFileManagerEvents(resourceID,initName,null,null, remarksArgs, requestCode, cusID);
                break;
            case 12004:
            case 12003:
            case 12007:                
                RemoteFileManagerUtil.getInstance().addFileManagerEvents(resourceID,initName,null,null, remarksArgs, requestCode, cusID);
                break;
           
        }
        
    }
}
