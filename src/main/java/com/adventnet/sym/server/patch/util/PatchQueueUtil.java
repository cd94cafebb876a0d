/*
 * Manages the patch data file queue. Scan XML for a computer is written to a per-computer file in
 * a patch-data folder under the client data parent directory, and its path is recorded as a
 * PMQueueInfo row. Later the file can be read back, parsed into a DataObject, marked in the table,
 * and removed from both table and disk. The path returned by getPatchXMLFilePath is the key that
 * populatePatchFilePath, changeFileStateInDB, deleteFilePathInDB and deleteFile match on, so
 * callers pass the same string to each. A single lazily created instance is shared through
 * getInstance.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Utility class for the Patch Management data file queue
 */
public class PatchQueueUtil {

    /**
     * Named logger shared with the other patch classes, so these messages land in the same log
     * output.
     */
    Logger logger = Logger.getLogger("PatchManagementLogger");
    private static String sourceClass = "PatchQueueUtil";
    // Singleton Instance
    private static PatchQueueUtil patchQueueUtil = null;
    /**
     * Subfolder under the client data parent directory; getPatchXMLFilePath both creates it and
     * refuses to write outside it.
     */
    private static final String PATCH_DATA_DIR = "patch-data";

    /**
     * The common Constructor
     */
    private PatchQueueUtil() {
    }

    /**
     * Gets the singleton instance of the class
     *
     * @return PatchQueueUtil
     */
    public static PatchQueueUtil getInstance() {
        
        // Created on the first call; later calls return the same object.
        if (patchQueueUtil == null) {
            patchQueueUtil = new PatchQueueUtil();
        }
        return patchQueueUtil;
    }

    /**
     * Returns the DataObject of the XML data
     * @param strXML
     * @return com.adventnet.persistence.DataObject
     * @throws Exception
     */
    public DataObject getPatchDataObject(String strXML) throws Exception {

        String sourceMethod = "getPatchDataObject";

        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
            // The XML is parsed from the string in memory, so nothing is read from disk here.
            InputSource ipSource = new InputSource(new StringReader(strXML));
            DataObject doXML;
            try {
                doXML = Xml2DoConverter.transform(ipSource);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
                return doXML;
            } catch (SAXParseException exp) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while converting InputSource to DataObject. ", exp);
                // A parse failure is logged here, rethrown, then caught and logged again by the
                // outer handler before it reaches the caller.
                throw(exp);
            }
        } catch (Exception exp) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while converting StringReader to InputSource. ", exp);
            throw(exp);
        }
    }

    /**
     * Reads the content of the file and returns it as a String
     * @param strPath
     * @return java.lang.String
     * @throws Exception
     */
    public String getPatchDataFromFile(String strPath) throws Exception {

        String sourceMethod = "getPatchDataFromFile";

        try {
            // A missing path raises FileNotFoundException; it and any read error pass unchanged to
            // the caller.
            FileReader fr = new FileReader(strPath);
            BufferedReader br = new BufferedReader(fr);
            String record = "";
            StringBuffer buffer = new StringBuffer();
            try {
                // readLine strips line terminators, so lines are joined with no separator: lines
                // "<a>" and "</a>" give "<a></a>". An empty file gives an empty string.
                while ((record = br.readLine()) != null) {
                    buffer.append(record);
                }

                br.close();
            } catch (IOException e) {
                throw e;
            }
            return buffer.toString();

        } catch(FileNotFoundException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Writes the patch XML data of a computer to a file in the patch-data directory
     * @param domain
     * @param computer
     * @param strXMLData
     * @return path of the written file
     * @throws Exception
     */
    public String getPatchXMLFilePath(String domain, String computer, StringBuilder strXMLData) throws Exception {

        String sourceMethod = "getPatchXMLFilePath";
        
        String strDirPath = null;
        String strFilePath = null;
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "---------#############PATCH FILE CREATION STARTS############---------");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Domain : " + domain);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Computer : " + computer);
            // Getting the directory path
            strDirPath = DCMetaDataUtil.getInstance().getClientDataParentDir();
            // For domain "CORP" and computer "PC01" the result is
            // <parent>/patch-data/CORP_PC01.xml.
            strDirPath = strDirPath + File.separator + PATCH_DATA_DIR;
            strFilePath = strDirPath + File.separator;
            strFilePath = strFilePath + domain + "_" + computer + ".xml";
            File patchDataDir = new File(strDirPath);
            if (!patchDataDir.exists()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Creating patch-data dir : " + strDirPath);
                // A failed mkdirs is only logged; if the folder is still absent, the FileWriter
                // below throws and the error is rethrown.
                boolean result = patchDataDir.mkdirs();
                if (!result) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Problem while creating dir : " + strDirPath);
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "XML File Path : " + strFilePath);
            // Both paths are resolved to canonical form, so ".." segments in the domain or
            // computer name are followed before comparing. For example, computer "../x" resolves
            // beside patch-data rather than inside it and is rejected. The appended separator
            // stops a sibling folder such as patch-data2 from passing the prefix test.
            String canonicalDir = patchDataDir.getCanonicalPath();
            String canonicalFile = new File(strFilePath).getCanonicalPath();
            if (!canonicalFile.startsWith(canonicalDir + File.separator)) {
                throw new IOException("Patch XML file path is outside the patch-data directory : " + strFilePath);
            }
            // FileWriter replaces any existing file for the same domain and computer, so a newer
            // scan overwrites the older one.
            BufferedWriter out = new BufferedWriter(new FileWriter(strFilePath));
            out.write(strXMLData.toString());
            out.close();
            SyMLogger.info(logger, sourceClass, sourceMethod, "---------########PATCH FILE CREATION ENDS#############---------");
            return strFilePath;
        } catch (Exception ex) {
            // Every failure, including the containment check, is logged and rethrown, so a path is
            // returned only after the file is written.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating Patch XML data file.", ex);
            throw ex;
        }
    }

    /**
     * Replaces the queue entry for the given data file path with a new one
     * @param strFilePath
     */
    public void populatePatchFilePath(String strFilePath) {

        String sourceMethod = "populatePatchFilePath";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Received filepat = " + strFilePath);
            // Delete-then-add leaves a single row for this path with a fresh POST_TIME, instead of
            // adding a duplicate when the same file is posted again.
            Criteria crit =  new Criteria(new Column("PMQueueInfo", "DATA_FILE_PATH"), strFilePath, QueryConstants.EQUAL, false);

            DataAccess.delete(crit);
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            Row row = new Row("PMQueueInfo");
            row.set("POST_TIME", System.currentTimeMillis());
            row.set("DATA_FILE_PATH", strFilePath);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        }  catch (Exception ex) {
            // Errors are logged and not thrown, so the caller cannot tell whether the row was
            // queued. If the delete succeeds but the add fails, the path is left with no row.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * Deletes the queue entry for the given data file path
     * @param strPath
     */
    public void deleteFilePathInDB(String strPath) {

        String sourceMethod = "deleteFilePathInDB";
        try {
            Column col1 = new Column("PMQueueInfo", "DATA_FILE_PATH");
            // Removes every row whose DATA_FILE_PATH matches; the file on disk is left alone (see
            // deleteFile).
            Criteria crit1 = new Criteria(col1, strPath, QueryConstants.EQUAL, false);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Deleting file using criteria : " + crit1);
            DataAccess.delete(crit1);
        }  catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting file in DB : " + strPath, ex);
        }
    }

    /**
     * Sets the file state of the queue entry for the given data file path to 2
     * @param strPath
     */
    public void changeFileStateInDB(String strPath) {

        String sourceMethod = "changeFileStateInDB";
        try {
            Criteria crit =  new Criteria(new Column("PMQueueInfo", "DATA_FILE_PATH"), strPath, QueryConstants.EQUAL, false);
            DataObject dobj = SyMUtil.getPersistence().get("PMQueueInfo", crit);
            // Nothing is written when no row matches the path.
            if (dobj != null && !dobj.isEmpty()) {
                // getRow returns the first matching row, so only that row gets FILE_STATE 2.
                Row row = dobj.getRow("PMQueueInfo", crit);
                row.set("FILE_STATE", 2);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        }  catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * Deletes the file at the given path if it exists
     * @param filePath
     */
    public void deleteFile(String filePath){

        String sourceMethod = "deleteFile";
        try {
            File file = new File(filePath);
            // Neither a missing file nor a failed delete throws; both are only logged.
            if (file.exists()) {
                if (!file.delete()) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Deletion of file at : " + filePath + " failed!!");
                } else {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Deletion of file at : " + filePath + " SUCCESSFUL!!");
                }
            } else {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "File with the path: " + filePath + " doesn't exist !!!");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

}// END OF CLASS
