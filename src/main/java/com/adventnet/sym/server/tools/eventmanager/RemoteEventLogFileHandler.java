/*
 * Manages the per-customer, per-session scratch directories used to view remote event logs, and
 * reads single event messages out of extracted page files. Paths sit under getEventLogsDirectory
 * as resourceID_sessionID_startTime folders, each holding FILTER and VIEWDATA subfolders per log
 * type. One delete method removes one log type and the other removes the whole session folder.
 * extractLogs unpacks an archive with the bundled 7za tool; getLogContents then maps an entry
 * index to one of four page files, and getEventLogMesFromJSON streams that file to find the
 * entry's message. extractLogs and getLogContents share lockObject, so they do not run at the same
 * time on the same instance.
 */
package com.adventnet.sym.server.tools.eventmanager;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles file operation while extracting,deleting and creating file in directory
 */
public class RemoteEventLogFileHandler {

    private static RemoteEventLogFileHandler remEventLogFileHandler;
    Logger logger = Logger.getLogger("RemoteEventViewerLogger");
    /**
     * Serializes extraction and page reads for callers that go through getInstance.
     */
    final Object lockObject = new Object();

    public static synchronized RemoteEventLogFileHandler getInstance() {
        if (remEventLogFileHandler == null) {
            remEventLogFileHandler = new RemoteEventLogFileHandler();
        }
        return remEventLogFileHandler;
    }

    /**
     * Deletes the filtered and viewed log files of the chosen log type from temp location
     *
     * @param resourceID    Long
     * @param sessionID     Long
     * @param logTypeChosen String
     * @param startTime     String
     * @param customerID    Long
     *
     * @return boolean
     */
    public boolean deleteLogFiles(Long resourceID, Long sessionID, String logTypeChosen, String startTime, Long customerID) {
        // True if either directory was removed, so a true result does not mean both existed.
        boolean isFilesDeleted = false;
        try {
            String fs = File.separator;
            // getEventLogsDirectory creates the root when it is missing, so a delete call can
            // leave an empty event-logs folder behind.
            String rootPath1 = getEventLogsDirectory(customerID);
            // Session folder name, e.g. resource 101, session 7 and start time 1650 give
            // 101_7_1650.
            String resourceSessionIDPath2 = resourceID.toString() + "_" + sessionID.toString() + "_" + startTime;
            String pathStored3 = "FILTER" + fs + logTypeChosen;
            String delDirectory = rootPath1 + fs + resourceSessionIDPath2 + fs + pathStored3;
            if (ApiFactory.getFileAccessAPI().isDirectory(delDirectory)) {
                ApiFactory.getFileAccessAPI().deleteDirectory(delDirectory);
                isFilesDeleted = true;
            } else {
                // A missing FILTER directory is only logged, and the VIEWDATA folder is still
                // tried.
                logger.log(Level.SEVERE, "No Directory Found as - " + delDirectory);
            }
            pathStored3 = "VIEWDATA" + fs + logTypeChosen;
            delDirectory = rootPath1 + fs + resourceSessionIDPath2 + fs + pathStored3;
            if (ApiFactory.getFileAccessAPI().isDirectory(delDirectory)) {
                ApiFactory.getFileAccessAPI().deleteDirectory(delDirectory);
                isFilesDeleted = true;
            } else {
                logger.log(Level.SEVERE, "No Directory Found as - " + delDirectory);
            }
        } catch (Exception ex) {
            // Any exception reports false, even if one folder was already deleted.
            logger.log(Level.SEVERE, "Exception occured while deleteLogFiles - " + ex);
            isFilesDeleted = false;
        }
        return isFilesDeleted;
    }

    /**
     * Deletes the entire log files of the session from the temp location
     *
     * @param resourceID Long
     * @param sessionID  Long
     * @param startTime  Long
     * @param customerID Long
     *
     * @return boolean
     */
    public boolean deleteLogFilesAfterSession(Long resourceID, Long sessionID, Long startTime, Long customerID) {
        // Removes the whole session folder with all its FILTER and VIEWDATA subfolders. startTime
        // is a Long here, so its text must match the string passed to deleteLogFiles to reach the
        // same folder.
        boolean isFilesDeleted = false;
        try {
            String fs = File.separator;
            String rootPath1 = getEventLogsDirectory(customerID);
            String resourceSessionIDPath2 = resourceID.toString() + "_" + sessionID.toString() + "_" + startTime;
            String delDirectory = rootPath1 + fs + resourceSessionIDPath2 + fs;
            if (ApiFactory.getFileAccessAPI().isDirectory(delDirectory)) {
                ApiFactory.getFileAccessAPI().deleteDirectory(delDirectory);
                isFilesDeleted = true;
            } else {
                logger.log(Level.SEVERE, "No Directory Found as - {0}", delDirectory);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while deleteLogFilesAfterSession - {0}", ex);
            isFilesDeleted = false;
        }
        return isFilesDeleted;
    }

    /**
     * Retrieves event log full directory
     * and creates it if it doesn't exist
     *
     * @param custId Long
     *
     * @return String
     */
    public String getEventLogsDirectory(Long custId) {
        // On failure the path built so far is returned. That is an empty string if the parent
        // lookup failed, or the full event-logs path if only directory creation failed.
        String baseDir = "";
        try {
            baseDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            String fs = File.separator;
            // E.g. customer 5 gives <parent>/tools-data/5/event-logs.
            baseDir = baseDir + fs + "tools-data" + fs + custId  + fs + "event-logs";
            if (!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) {
                ApiFactory.getFileAccessAPI().createDirectory(baseDir);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteEventLogsHandler::getEventLogsDirectory -> Exception occured getting/creating event log directory :", ex);
            return baseDir;
        }
        return baseDir;
    }

    /**
     * Extracts log files from zipped file
     * by using 7zip in bin
     *
     * @param absFileName     String
     * @param destDirectory   String
     * @param pageNumber      String
     *
     * @return String
     */
    public String extractLogs(String absFileName, String destDirectory, String pageNumber) {
        // Null signals failure: a missing archive, a non-zero exit from the tool, or any
        // exception.
        String destFile = null;
        try {
            synchronized (lockObject) {
                if (ApiFactoryProvider.getFileAccessAPI().isFileExists(absFileName)) {
                    // The extractor is expected at server.home/bin/7za.exe.
                    String zipLocation = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
                    // x extracts with full paths, -o sets the output folder with no space after
                    // it, and -y answers yes to every prompt, so existing files are overwritten
                    // without blocking.
                    ProcessBuilder pbuilder = new ProcessBuilder(zipLocation, "x", absFileName, "-o" + destDirectory, "-y");
                    // Output is merged and discarded so the child never stalls on a full pipe
                    // while this thread waits.
                    pbuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
                    Process process = pbuilder.start();
                    // Blocks while holding lockObject, so concurrent getLogContents calls wait for
                    // the extraction to finish.
                    process.waitFor();
                    int exitValue = process.exitValue();
                    if(exitValue == 0) {
                        // The trailing separator lets getLogContents append the page file name
                        // directly.
                        destFile = destDirectory + File.separator;
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in extractLogs - " + ex);
        }
        return destFile;
    }

    /**
     * Picks the page file that holds an entry and returns its message, or null when the entry is
     * not found. The part of pageIndex after its first underscore is the entry index. Each group
     * of 100 entries is split across four files of 25, so index 137 gives 137 % 100 = 37, which
     * selects 2.json; with pageNumber 3 the file read is <dir>3_2.json. A missing underscore or a
     * non-numeric index throws to the caller.
     */
    public String getLogContents(String destinationFileDirec, String pageIndex, String pageNumber, Long resourceId) throws Exception {
        synchronized (lockObject) {
            String fileName = "";
            String[] indexVal = pageIndex.split("_");
            Long index = Long.valueOf(indexVal[1]);
            // each page is split into four files of 25 entries
            Long tempIndexCheck = index % 100L;
            if (tempIndexCheck >= 0 && tempIndexCheck < 25) {
                fileName = "1.json";
            } else if (tempIndexCheck >= 25 && tempIndexCheck < 50) {
                fileName = "2.json";
            } else if (tempIndexCheck >= 50 && tempIndexCheck < 75) {
                fileName = "3.json";
            } else if (tempIndexCheck >= 75 && tempIndexCheck < 100) {
                fileName = "4.json";
            }
            destinationFileDirec = destinationFileDirec + pageNumber + "_" + fileName;
            String fileContent = null;
            if ( !destinationFileDirec.equalsIgnoreCase("fileSizeExceeded") && !destinationFileDirec.equalsIgnoreCase("fileSizeEmpty")) {
                fileContent = getEventLogMesFromJSON(index.toString(), destinationFileDirec);
            }
            return fileContent;
        }
    }


    /**
     * createJsonParser is deprecated in Jackson, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public String getEventLogMesFromJSON(String indexID,String destinationFileDirec) throws Exception {
        JsonFactory jsonFac = new MappingJsonFactory();
        // The file is opened before the try, so a missing file throws to the caller instead of
        // returning null.
        JsonParser jp = jsonFac.createJsonParser(new File(destinationFileDirec));
        String eventMessage = null;

        try {
            // Streams the file token by token instead of loading it whole; the root must be an
            // object.
            JsonToken tokenVal = jp.nextToken();

            if(tokenVal != JsonToken.START_OBJECT){
                logger.log(Level.SEVERE, "Error Occurs in taking Root Object.");
                return null;
            }

            // Walks the top-level fields, skipping each unwanted value with skipChildren so nested
            // content is not read as top-level fields.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                tokenVal = jp.nextToken();
                if (fieldName == null) {
                    jp.skipChildren();
                    break;
                }
                // The Message field name is matched case-insensitively and must hold an array of
                // entry objects.
                if ((fieldName.equalsIgnoreCase("Message"))) {

                    if (tokenVal == JsonToken.START_ARRAY) {
                        while (jp.nextToken() != JsonToken.END_ARRAY) {

                            // Each element is read as a tree, and its INDEX text is compared
                            // case-insensitively with indexID; the first match's EVENT_MESSAGE is
                            // kept. An element without INDEX throws, which ends the search with a
                            // logged error.
                            JsonNode node = jp.readValueAsTree();
                            if (indexID.equalsIgnoreCase(node.get("INDEX").asText())) {
                                eventMessage = node.get("EVENT_MESSAGE").asText();
                                jp.skipChildren();
                                break;
                            }
                        }
                    } else {
                        jp.skipChildren();
                    }
                } else {
                    jp.skipChildren();
                }
            }
        } catch (Exception ex) {
            // Parse errors are logged, and the message found so far, usually null, is returned.
            logger.log(Level.SEVERE, "Exception while getting getEventLogFileContent - {0}", ex);
        } finally {
            // Closing in finally releases the file handle on every path, including the early
            // return.
            jp.close();
        }
        return eventMessage;
    }

}
