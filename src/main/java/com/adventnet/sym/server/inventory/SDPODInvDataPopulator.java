/*
 * Turns per-computer inventory XML content into files in a save directory and records each one as
 * a row of SDPODAssetProcessedDetails. A background thread then packs the pending files into zip
 * archives in a zip directory, marks their rows as zipped and queued, and posts each zip name to
 * the "sdpod-inv-data" queue. The path runs createXMLFile, then writeXMLFileInDB, then
 * initateSDPODThread; the thread repeatedly runs createZipFile, which uses loadXMLFromDB,
 * changeZipStatusDB, addZipToQueue and createNewZipFile. The static lastDateModified is a cursor
 * shared by createZipFile and loadXMLFromDB, so files already placed in a zip are not fetched
 * again.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SDPODInvDataPopulator
{
    /**
     * One static logger serves every method and the zip thread.
     */
    private static Logger logger = Logger.getLogger("SDPODIntegrationLog");
    private String sourceClass = "SDPODInvDataPopulator";
    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static SDPODInvDataPopulator sdpodInvDataPopulator = null;
    /**
     * Limit on the summed compressed sizes of the entries in one zip. createNewZipFile also
     * compares one entry's compressed size with it.
     */
    private static final Long MAX_ZIP_SIZE  = 98000L;  //98KB
    /**
     * Limit on the summed uncompressed sizes, taken from the FILE_SIZE column, of the XML files in
     * one zip.
     */
    private static final Long XML_FILE_SIZE = 230000L; //230KB
    /**
     * Used as seconds: the wait in createZipFile when the table has no eligible rows but the queue
     * still holds data.
     */
    private static final Integer THREAD_SLEEP_MIN = 5;
    /**
     * Used as minutes: the pause between passes of the zip thread.
     */
    private static final Integer THREAD_SLEEP_MAX = 1;
    /**
     * Copy buffer size for reading XML files into a zip. createNewZipFile copies entries with half
     * of it, 512 bytes.
     */
    private static final Integer BUFFER_SIZE = 1024;
    /**
     * Static cursor, set to the DATE_MODIFIED of each file appended to a zip. While it is set,
     * loadXMLFromDB returns only rows modified later. It is reset to null when a zip pass fails.
     */
    private static Long lastDateModified = null;
    
    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static SDPODInvDataPopulator getInstance()
    {
        if (sdpodInvDataPopulator == null)
        {
            sdpodInvDataPopulator = new SDPODInvDataPopulator();
        }
        return sdpodInvDataPopulator;
    }
    /**
     * Body of the zip thread. Each pass starts createZipFile with zero totals, no open zip,
     * createNewZip set to true and an empty file list, then pauses for one minute. createZipFile
     * returns only when both the table and the in-memory queue are empty. An interrupt raised
     * during the pause throws InterruptedException, which is logged and ends the thread.
     */
    Runnable createZipThread = new Runnable()
    {
        public void run()
        {
            String sourceMethod = "createXMLFile";
            ZipOutputStream zipOutStream = null;
            FileOutputStream fileOutStream = null;
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# Intiating Thread to Call createZipFile Method  ################");
            try
            {
                // createZipTh names whichever thread initateSDPODThread last stored, so this
                // checks the interrupt flag of the running thread.
                while (!createZipTh.isInterrupted())
                {
                    ArrayList xmlFileList1 = new ArrayList();
                    createZipFile(0L, 0L, null, 0L, true, zipOutStream, fileOutStream, null, xmlFileList1); 
                    TimeUnit.MINUTES.sleep(THREAD_SLEEP_MAX); // make the thread sleep for 1 minute
                } 
            }
            catch (Exception e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Initiating ZipCreation Thread ",e);
            }
            finally
            {
                try {
                    if (zipOutStream != null)
                    {
                        zipOutStream.close();
                    }
                    if (fileOutStream != null)
                    {
                        fileOutStream.close();
                    }

                }
                catch (Exception e1)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "######### Error occurred in Closing the ZipFileOutputStream and FileOutputStream of the CreateZip Thread Method ######### ",e1);
                }
            }
        }
    };
    
    /**
     * Interrupts the zip thread when either integration mode reported by SolutionUtil is off. The
     * thread stops at its next interrupt check or its next one-minute pause.
     */
    public void stopSDPODThread() 
    {
    	boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	boolean bServiceDeskODAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
        if(bserviceDeskODEnabled == false || bServiceDeskODAssetEnabled == false){
        	createZipTh.interrupt();
        }        
    }
    /**
     * Created unstarted when the instance is built. initateSDPODThread starts a fresh replacement
     * whenever this thread is not alive, because a Thread object cannot be started a second time.
     */
    Thread createZipTh = new Thread(createZipThread);

    /**
     * Starts the zip thread unless it is already running. createXMLFile calls it after each
     * recorded file, so new data wakes a thread that has ended.
     */
    public void initateSDPODThread()
    {
        String sourceMethod = "initateSDPODThread";
        try {
            // isAlive is false both for the thread that was never started and for one that has
            // finished, so either case gets a new thread.
            if (!createZipTh.isAlive())
            {
                createZipTh = new Thread(createZipThread);
                createZipTh.start();
                SyMLogger.info(logger, sourceClass, sourceMethod, "############# CreatingZipFile Thread Started (For DC-SDPOD Integration) ################");
            }
            else
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "############# CreatingZipFile Thread is Running ,No need to Start Again ################");
            }
        }
        catch (Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# Exception while Initating SDPOD Thread to Create Zip File ################");
        }
    }
    /**
     * Writes one computer's XML to the save directory, records or replaces its row, and then makes
     * sure the zip thread is running. Failures are logged and not thrown, so the caller gets no
     * signal.
     */
    public void createXMLFile(String sxmlContent, String sComputerName, Long resourceID, Long auditID,int isDiff)
    {
        String saveDirXml = SDPODIntegrationUtil.getInstance().getSaveDir();
        String sourceMethod = "createXMLFile";
        BufferedWriter bufferwriter = null;
        FileOutputStream fileOut = null;
        String operation = "InsertDB";

        try
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File Creation Started for " + sComputerName + "   ################");
            // The name is the computer name joined to the current time in milliseconds. For
            // example, "PC1" at 12345 gives "PC1_12345.xml".
            String xmlFileName = sComputerName + "_" + System.currentTimeMillis() + ".xml";
            // File.getName keeps only the last path component. A computer name such as "a/b"
            // yields "b_12345.xml", which differs from the full name, so nothing is written and
            // nothing goes outside the save directory.
            if (!new File(xmlFileName).getName().equals(xmlFileName))
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File Name:  " + xmlFileName + "  is not a plain File Name, So XML File is not Created ################");
                return;
            }
            String xmlFilePath = saveDirXml + File.separator + xmlFileName;
            File file = new File(xmlFilePath);
            fileOut = new FileOutputStream(file);
            // OutputStreamWriter without a charset argument encodes with the platform default
            // charset.
            bufferwriter = new BufferedWriter(new OutputStreamWriter(fileOut));
            bufferwriter.write(sxmlContent);
            bufferwriter.flush();
            // The streams are closed here before the size is read from disk in writeXMLFileInDB.
            // The finally block closes them again, and closing an already closed stream of these
            // classes has no effect.
            if (bufferwriter != null)
            {
                bufferwriter.close();
            }
            if (fileOut != null)
            {
                fileOut.close();
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File:  " + xmlFileName + "  is Created Successfully ################");
            // The answer chooses between replacing the resource's existing row (UpdateExistDB) and
            // inserting a new row (InsertDB).
            boolean resourceAvailable = SDPODZipProcessingTask.class.newInstance().isResourceAlreadyAvailale(resourceID, "createXML");
           
            if (resourceAvailable)
            {
                // UpdateExistDB changes only a row for this resource whose NEXT_SCAN_STATUS is 1.
                // If there is no such row, nothing is written for this file.
                writeXMLFileInDB(xmlFileName, "UpdateExistDB", null, false, false, resourceID, auditID, isDiff);
            }
            else
            {
                writeXMLFileInDB(xmlFileName, operation, null, false, false, resourceID, auditID, isDiff);
            }
            SDPODZipProcessingTask.addorupdatePostStatusdata(resourceID, isDiff);
            // Runs after the row is written, so a newly started thread can find the file in the
            // table.
            initateSDPODThread();
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File:  " + xmlFileName + "   Written in DB Successfully ################");
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Creating XML File in SDPODInvDataPopulator  ",e);
        }
        finally
        {
            try
            {
                if (bufferwriter != null)
                {
                    bufferwriter.close();
                }
                if (fileOut != null)
                {
                    fileOut.close();
                }
                SyMLogger
                        .debug(logger, sourceClass, sourceMethod, "############# CreatingZipFile Thread Finally Reached ################");
            }
            catch (Exception e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "######### Error occurred in Closing the Buffered Writer Opened for Saving XML File to be Zipped and Sent to SDPOD Server ######### ",e);
            }

        }
    }
    /**
     * The running totals, the open streams, the current zip name and xmlFileList are carried
     * through each pass of the loop. Together they carry the state of the zip being built from one
     * batch to the next.
     */
    public void createZipFile(Long totalBytes, Long totalFileSize, String lastXMLEntry, Long lastXMLEntrySize, Boolean createNewZip, ZipOutputStream zipOutStream, FileOutputStream fileOutStream, String zipFileName, ArrayList xmlFileList)
    {
        
        // The running totals and the open streams are parameters, and the loop below reassigns
        // them. The caller passes zeros, null streams and createNewZip true, so each call starts
        // without an open zip.
        String sourceMethod = "createZipFile";
        // Prefix for the zips built here. The name has the form "SDPODAssest_<millis>.zip".
        String zipName = "SDPODAssest";
        String saveDirXml = SDPODIntegrationUtil.getInstance().getSaveDir();
        String saveDirZip = SDPODIntegrationUtil.getInstance().getSaveZipDir();
        // Number of table rows fetched per batch.
        Integer numOfRecords = 40;
        String xmlfilePath = "";
        String zipFilePath = "";
        String xmlFileName = "";
        Long xmlFileSize = null;
        FileInputStream fileInput = null;
        // Buffer reused for every file copied into the zip.
        byte[] fileData = new byte[BUFFER_SIZE];
        // Number of items of the "sdpod-inv-data" queue held in memory. The count is read again at
        // the start of each batch and decides when a zip is closed.
        long queueDataInMemory = new DCQueueHandler().getMemoryCount("sdpod-inv-data");
        SyMLogger.debug(logger, sourceClass, sourceMethod, "#############--------------------------------------------------------#############");
        SyMLogger.debug(logger, sourceClass, sourceMethod, "############# Initiating Zip File Creation Process ################");
        SyMLogger.info(logger, sourceClass, sourceMethod, "############# Queue Data In Memory is:" + queueDataInMemory + "   ################");

        try
        {
            // The loop ends only through the return when the table and the queue are both empty,
            // or through an exception handled by the outer catch. Each break only leaves the row
            // loop and starts a new batch.
            while (true)
            {
            queueDataInMemory = new DCQueueHandler().getMemoryCount("sdpod-inv-data");
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# Zip FileName is:  " + zipFileName + "################");
            // Gets up to 40 rows that are not yet queued, oldest DATE_MODIFIED first, limited by
            // the lastDateModified cursor when it is set.
            DataObject xmlFileDO = loadXMLFromDB(numOfRecords);
            if (xmlFileDO.isEmpty())
            {
                if (queueDataInMemory == 0L) //if both queue and database is empty
                {

                    SyMLogger
                            .info(logger, sourceClass, sourceMethod,
                                    "############# No Files To Process & No Data In Queue, SO Closing the Zip and Initiating Thread Sleep for 1 Minute ################");
                    if (zipOutStream != null)
                    {
                        // A zip that is still open holds every file added since it was created.
                        // Closing it finishes the archive, and the rows are marked and queued only
                        // if at least one file was added.
                        zipOutStream.close();
                        fileOutStream.close();
                        if (xmlFileList.size() > 0)
                        {
                            changeZipStatusDB(xmlFileList, zipFileName, true, false);
                            addZipToQueue(zipFileName, xmlFileList);
                            xmlFileList = new ArrayList();
                        }
                    }    
                    totalBytes = 0L; 
                    totalFileSize = 0L;
                    createNewZip = true;
                    for(StackTraceElement ste: Thread.currentThread().getStackTrace()){
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "############# Stack Trace 1 is:  "+ste+"################");
                    }
                    return;
                }
                else  //databse is empty, queue is filled
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# No Files To Process But re-fetching the DB ################");
                    TimeUnit.SECONDS.sleep(THREAD_SLEEP_MIN);  //make the ethread sleep for 5 seconds
                    // The database has no eligible rows but the queue still holds data. The method
                    // waits 5 seconds and checks again with the current state, so an open
                    // zip stays open and keeps gathering entries across the wait.
                    for(StackTraceElement ste: Thread.currentThread().getStackTrace()){
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "############# Stack Trace 2 is:  "+ste+"################");
                    }
                    continue;
                }

            }
            // A zip is opened only when the batch has rows, so no empty archive is created while
            // the thread waits.
            if (!xmlFileDO.isEmpty() && createNewZip)
            {
                zipFileName = zipName + "_" + System.currentTimeMillis() + ".zip";
                zipFilePath = saveDirZip + File.separator + zipFileName;
                fileOutStream = new FileOutputStream(zipFilePath);
                zipOutStream = new ZipOutputStream(fileOutStream);
                // DEFLATED makes closeEntry compress each entry and fill in its compressed size,
                // which is read after closeEntry below.
                zipOutStream.setMethod(ZipOutputStream.DEFLATED);
                createNewZip = false;
                SyMLogger.info(logger, sourceClass, sourceMethod, "############# Created New ZipFile: " + zipFilePath + "  ################");
            }

            // Rows come back sorted by DATE_MODIFIED ascending, so the cursor moves forward with
            // each file added.
            Iterator rows = xmlFileDO.getRows("SDPODAssetProcessedDetails");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                xmlFileName = (String) row.get("FILE_NAME");
                xmlfilePath = saveDirXml + File.separator + xmlFileName;
                xmlFileSize = (Long) row.get("FILE_SIZE");
                File xmlFile = new File(xmlfilePath);
                if (xmlFile.isFile())
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# Processing XML File :  " + xmlFileName + "################");
                }
                else
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "#############  " + xmlFile + "  is Not Added to Zip as it is not a File ################");
                    // The row of a file missing from disk is deleted so later batches do not fetch
                    // it again.
                    Criteria missingCriteria = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "FILE_NAME"), xmlFileName, QueryConstants.EQUAL);
                    DataAccess.delete(missingCriteria);
                    continue;
                }
                try
                {
                    // FILE_SIZE is the uncompressed size recorded when the file was written. For
                    // example, 200000 already in the zip plus a 40000-byte file gives 240000,
                    // which is at least 230000, so this file is not added.
                    if (totalFileSize + xmlFileSize >= XML_FILE_SIZE)  //size of current zip + nxt xml >= limit
                    {
                        //i.e. current xml file size is greater than zip size, then zipfile will be empty
                        if (totalFileSize == 0L )  
                          {
                            //skip this xml , so delete it.
                            SyMLogger.info(logger, sourceClass, sourceMethod, "############# xml File size is greater than default zip size so skip that file :  " + xmlFileName + "################");
                            SyMLogger.info(logger, sourceClass, sourceMethod, "############# xml File size is (" + xmlFileSize + ") greater than default zip size so skip that file :  " + xmlFileName + "################");
                            // Reached when nothing has been added to the open zip yet, meaning
                            // this one file is 230000 bytes or more by itself. Its file and its
                            // row are deleted, and the empty zip is closed and deleted.
                            String saveDir = SDPODIntegrationUtil.getInstance().getSaveDir();
                            String xmlFilePath = saveDir + File.separator + xmlFileName;
                            File delFile = new File(xmlFilePath);
                            Boolean deleteXMLFile = delFile.delete();
                            //Delete Zip
                            zipOutStream.close();
                            fileOutStream.close();
                            File delteFile = new File(zipFilePath);
                            Boolean deleteZIPFile = delteFile.delete();
                            if (deleteZIPFile)
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# ZIP File :  " + zipFilePath + " is Deleted Successfully ################");
                            }
                            else
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# ZIP File :  " + zipFilePath + " Cannot be Deleted  ################");
                            }
                            if (deleteXMLFile)
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File :  " + xmlFilePath + " is Deleted Successfully ################");
                            }
                            else
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File :  " + xmlFilePath + " Cannot be Deleted  ################");
                            }
                            //Delete XML Details from DB
                            Criteria deleteCriteria = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "FILE_NAME"), xmlFileName, QueryConstants.EQUAL);
                            DataAccess.delete(deleteCriteria);
                            // The next batch opens a new zip. The deleted row is no longer
                            // fetched.
                            createNewZip = true;
                            break;
                        }
                        else
                        {
                            // The zip that reached the limit is closed and queued. The file that
                            // did not fit keeps its unqueued row, and its DATE_MODIFIED is later
                            // than the cursor, so the next batch fetches it first for a new zip.
                            if (zipOutStream != null)
                            {
                                zipOutStream.close();
                                fileOutStream.close();
                                if (xmlFileList.size() > 0)
                                {
                                    changeZipStatusDB(xmlFileList, zipFileName, true, false);
                                    addZipToQueue(zipFileName, xmlFileList);
                                    xmlFileList = new ArrayList();
                                }
                            }
                            totalBytes = 0L;
                            totalFileSize = 0L;
                            createNewZip = true;
                            break;
                        }
                    }
                    /*instantiate ZipEntry*/
                    ZipEntry assetZipEntry = new ZipEntry(xmlFileName);
                    // In DEFLATED mode, closeEntry checks this size against the bytes actually
                    // written. If the file on disk no longer matches its FILE_SIZE column,
                    // closeEntry throws a ZipException, which is rethrown to the outer catch.
                    assetZipEntry.setSize(xmlFileSize);
                    assetZipEntry.setTime(xmlFile.lastModified());
                    zipOutStream.putNextEntry(assetZipEntry);
                    fileInput = new FileInputStream(xmlFile);
                    Integer length;
                    CRC32 crc32 = new CRC32();
                    while ((length = fileInput.read(fileData)) > -1)
                    {
                        zipOutStream.write(fileData, 0, length);
                        crc32.update(fileData, 0, length);
                        zipOutStream.flush();
                    }
                    // The checksum comes from the same bytes the stream wrote, so closeEntry
                    // accepts it.
                    assetZipEntry.setCrc(crc32.getValue());

                    zipOutStream.closeEntry();

                    /*Determine the last xml file getting added to zip*/
                    lastXMLEntry = assetZipEntry.getName();
                    // The compressed size is only known after closeEntry. It is passed to
                    // createNewZipFile if this entry pushes the zip over the limit.
                    lastXMLEntrySize = assetZipEntry.getCompressedSize();
                    totalFileSize = totalFileSize + xmlFileSize;
                    // totalBytes sums compressed entry data only, not zip headers. The zip on disk
                    // is somewhat larger.
                    totalBytes = totalBytes + assetZipEntry.getCompressedSize();
                }
                catch (Exception e)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Adding File To ZipStream in SDPODInvDataPopulator  ",e);
                    throw e;
                }
                // Closed here after a successful copy. If the copy fails, the finally block closes
                // it.
                if (fileInput != null)
                {
                    fileInput.close();
                }

                // For example, 90000 compressed bytes already in the zip plus a 10000-byte entry
                // gives 100000, which is more than 98000. The zip is then rebuilt without this
                // last entry.
                if (totalBytes > MAX_ZIP_SIZE)
                {

                    SyMLogger.info(logger, sourceClass, sourceMethod, "################    Zip File Size Excceed 100 KB , So Creating New ZipFile and Discarding the Old Zip File:  "
                            + zipFileName + "################");
                    if (zipOutStream != null)
                    {
                        zipOutStream.close();
                        fileOutStream.close();
                    }

                    // The list does not yet contain the last entry, because files are added to it
                    // only in the else branch. The new zip and the queue therefore cover only the
                    // earlier files, and the last file stays unqueued for the next batch.
                    createNewZipFile(zipFileName, lastXMLEntry, lastXMLEntrySize, xmlFileList);
                    createNewZip = true;
                    totalBytes = 0L;
                    totalFileSize = 0L;
                    xmlFileList = new ArrayList();
                    break;
                }
                else
                {
                    // A file is listed, and the cursor moves past it, only after it has passed
                    // both size checks.
                    xmlFileList.add(xmlFileName);
                    lastDateModified = (Long) row.get("DATE_MODIFIED");
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# Zip File Size (In Bytes):  " + totalBytes + "  After Processing XML File :  " + lastXMLEntry
                            + "################");
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# The Last Zip Entry Added is :  " + lastXMLEntry + "  with Last Modified time:  " + lastDateModified
                            + "   ################");
                    lastXMLEntry = null;
                    lastXMLEntrySize = 0L;
                    createNewZip = false;
                    // With two or more items in memory, the loop keeps adding rows from this batch
                    // to the same zip. With fewer, the zip is closed and queued right after this
                    // file, so under low load each zip ends after one more file.
                    if (queueDataInMemory >= 2L)
                    {
                        continue;   
                    }
                    else
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "############# Queue Data In Memory is:" + queueDataInMemory + " So Adding the Zipfile: " + zipFileName + "  to Queue ################");
                        if (zipOutStream != null)
                        {
                            zipOutStream.close();
                            fileOutStream.close();
                            if (xmlFileList.size() > 0)
                            {
                                changeZipStatusDB(xmlFileList, zipFileName, true, false);
                                addZipToQueue(zipFileName, xmlFileList);
                                xmlFileList = new ArrayList();
                            }
                        } 
                        createNewZip = true;
                        totalBytes = 0L;
                        totalFileSize = 0L;
                        // Leaving the loop leads to the next pass below instead of the
                        // thread's one-minute sleep.
                        break;  //break while loop and call the method once more from here as we don't have to make the thread to sleep
                    }
                }

            }
            // Reached after a batch ends without returning early: the loop goes round again with
            // the running totals, the open zip streams and the file list. Nothing returns until
            // the database and the in-memory queue are both empty.
            for(StackTraceElement ste: Thread.currentThread().getStackTrace()){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "############# Stack Trace 3 is:  "+ste+"################");
            }
            }
        }

        catch (Exception e)
        {
            // Any failure in the pass, including a rethrown zip entry error, ends up here. The
            // open zip is closed but its rows are neither marked nor queued.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Creating Zip File in SDPODInvDataPopulator  ", e);
            try
            {
                if (zipOutStream != null)
                {
                    zipOutStream.close();
                }
            }
            catch (Exception e1)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Closing Zip Stream in SDPODInvDataPopulator  ", e1);
            }
            try
            {
                if (fileOutStream != null)
                {
                    fileOutStream.close();
                }
            }
            catch (Exception e1)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Closing Zip File Stream in SDPODInvDataPopulator  ", e1);
            }
            // Files listed for the unfinished zip were never queued, so they are loaded again.
            lastDateModified = null;
        }
        finally
        {
            try
            {
                if (fileInput != null)
                {
                    fileInput.close();
                }
                // This only rebinds the local parameter. The caller's list is not affected.
                xmlFileList = new ArrayList();
            }
            catch (Exception e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Closing InputStream Created for Zipping Files in SDPODInvDataPopulator  ", e);
            }
        }
    }

    /**
     * Rewrites the rows of the listed XML files with the zip name and the two flags through
     * UpdateDB. If the zip name is null or empty, no row is changed. An exception is logged and
     * stops the remaining files.
     */
    public void changeZipStatusDB(ArrayList xmlFileList, String zipFileName, Boolean zipStatus, Boolean queueStatus)
    {
        String operation = "UpdateDB";
        String sourceMethod = "changeZipStatusDB";
        try
        {
            Iterator<String> xmlIterator = xmlFileList.iterator();
            while (xmlIterator.hasNext())
            {
                String xmlFileName = xmlIterator.next();
                if (zipFileName != null && !zipFileName.isEmpty())
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Updating DB for: XMLFilename:  " + xmlFileName + "  ZipFileName:  " + zipFileName + " Zipping Status as: " + zipStatus + "  Queuing Status as: " + queueStatus + "  ################");
                    // Null resource and audit IDs leave RESOURCE_ID, NEXT_SCAN_STATUS and AUDIT_ID
                    // unchanged under UpdateDB.
                    writeXMLFileInDB(xmlFileName, operation, zipFileName, zipStatus, queueStatus, null, null, 0);
                }
            }
        }
        catch (Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# Error while processing in changeZipStatusDB ################ " + e);
        }

    }

    /**
     * Does nothing unless the XML file exists in the save directory. FILE_SIZE is taken from the
     * file's length on disk and DATE_MODIFIED from the current time. Operation names are matched
     * without regard to case, and an unknown name writes nothing. Errors are logged without the
     * exception.
     */
    public void writeXMLFileInDB(String xmlFileName, String operation , String zipFileName, Boolean zipStatus, Boolean isQueued, Long resourceID, Long auditId,int isDiff)
    {
        String sourceMethod = "writeXMLFileInDB";
        String saveDir = SDPODIntegrationUtil.getInstance().getSaveDir();
        DataObject dobj = null;
        try
        {
            String xmlFilePath = saveDir + File.separator + xmlFileName;
            File xmlFile = new File(xmlFilePath);
            if (!xmlFile.exists())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File :  " + xmlFile + " Does not exist, So not Added/Updated in DB################");
            }
            else
            {
                Long xmlFileSize = xmlFile.length();
                Long dateModified = System.currentTimeMillis();
                // The freshly constructed DataObject is empty, so the InsertDB branch adds a row
                // every time it runs.
                dobj = SyMUtil.getPersistence().constructDataObject();

                if (operation.equalsIgnoreCase("InsertDB"))
                {
                    if (dobj.isEmpty())
                    {
                        Row row = new Row("SDPODAssetProcessedDetails");
                        row.set("FILE_NAME", xmlFileName);
                        row.set("FILE_SIZE", xmlFileSize);
                        row.set("DATE_MODIFIED", dateModified);
                        row.set("RESOURCE_ID", resourceID);
                        row.set("AUDIT_ID", auditId);
                        row.set("NEXT_SCAN_STATUS", isDiff);
                        dobj.addRow(row);
                        SyMUtil.getPersistence().add(dobj);
                    }

                }
                else if (operation.equalsIgnoreCase("UpdateDB"))
                {
                    Criteria cri = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "FILE_NAME"), xmlFileName, QueryConstants.EQUAL);
                    // Looks the row up by FILE_NAME. getRow returns the first match.
                    dobj = SyMUtil.getPersistence().get("SDPODAssetProcessedDetails", cri);
                    if (!dobj.isEmpty())
                    {
                        Row row = dobj.getRow("SDPODAssetProcessedDetails");
                        if (zipFileName != null && !zipFileName.isEmpty())
                        {
                            row.set("ZIPFILE_NAME", zipFileName);
                        }
                        if(resourceID != null)
                        {
                        	row.set("RESOURCE_ID", resourceID);
                        	row.set("NEXT_SCAN_STATUS", isDiff);
                        }
                        if(auditId != null)
                        {
                        	row.set("AUDIT_ID", auditId);
                        }
                        // Both flags are written on every update. Rows with IS_QUEUED false stay
                        // eligible for loadXMLFromDB.
                        row.set("ZIPFILE_STATUS", zipStatus);                        
                        row.set("IS_QUEUED", isQueued);
                        dobj.updateRow(row);
                        SyMUtil.getPersistence().update(dobj);
                    }
                    else
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "############# No Row found for XML File : " + xmlFileName + "  in DB, Aborting Update Operation ################");
                    }

                }
                else if(operation.equalsIgnoreCase("UpdateExistDB"))
                {
                	// Finds the row for this resource whose NEXT_SCAN_STATUS is 1 and points it at
                	// the new file. Its size, its date and both flags are replaced, and the fresh
                	// DATE_MODIFIED puts it after the cursor, so it is zipped again.
                	Criteria cri = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                	Criteria postCrit = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"), 1, QueryConstants.EQUAL);
                	cri=cri.and(postCrit);
                    dobj = SyMUtil.getPersistence().get("SDPODAssetProcessedDetails", cri);
                    if (!dobj.isEmpty())
                    {
                        Row row = dobj.getRow("SDPODAssetProcessedDetails");
                        row.set("FILE_NAME", xmlFileName);
                        row.set("FILE_SIZE", xmlFileSize);
                        row.set("DATE_MODIFIED", dateModified);
                        if(resourceID != null)
                        {
                        	row.set("RESOURCE_ID", resourceID);
                        }
                        if(auditId != null)
                        {
                        	row.set("AUDIT_ID", auditId);
                        }
                        row.set("IS_QUEUED", isQueued);                    	
                    	row.set("ZIPFILE_STATUS", zipStatus);
                    	row.set("NEXT_SCAN_STATUS", isDiff);
                        dobj.updateRow(row);
                        SyMUtil.getPersistence().update(dobj);
                    }
                }

            }
        }
        catch (Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# Error While Inserting/Updating XML File : " + xmlFileName + "  to DB ################");
        }
    }

    /**
     * Returns the rows not yet queued, oldest first, at most numOfRecords of them. Returns null if
     * the query throws.
     */
    public DataObject loadXMLFromDB(long numOfRecords)
    {
        String sourceMethod = "loadXMLFromDB";
        Boolean zipFileStatus = false;
        Boolean isQueued = false;
        Integer rowCount = 0;

        SyMLogger.debug(logger, sourceClass, sourceMethod, "loadXMLFromDB invoked with Requested numOfRecords= " + numOfRecords);
        try
        {
            Table baseTable = Table.getTable("SDPODAssetProcessedDetails");
            SelectQuery query = (SelectQuery) new SelectQueryImpl(baseTable);
            Criteria criteriaSecond = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "IS_QUEUED"), isQueued, QueryConstants.EQUAL);

            Criteria criteriaThird = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "ZIPFILE_STATUS"), zipFileStatus, QueryConstants.EQUAL);
            // Together with criteriaThird, this accepts ZIPFILE_STATUS true or false, so the
            // filter matches any row with IS_QUEUED false whose ZIPFILE_STATUS is one of the two.
            Criteria criteriaFourth = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "ZIPFILE_STATUS"), !zipFileStatus, QueryConstants.EQUAL);

            if (lastDateModified != null)
            {
                // With the cursor set, only rows modified strictly after the last file added to a
                // zip are returned.
                Criteria criteriaFirst = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "DATE_MODIFIED"), lastDateModified, QueryConstants.GREATER_THAN);
                Criteria finalCriteria = criteriaFirst.and(criteriaSecond.and(criteriaFourth).or(criteriaSecond.and(criteriaThird)));
                query.setCriteria(finalCriteria);
            }
            else
            {
                Criteria finalCriteria = criteriaSecond.and(criteriaFourth).or(criteriaSecond.and(criteriaThird));
                query.setCriteria(finalCriteria);
            }

            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("SDPODAssetProcessedDetails", "DATE_MODIFIED"), true));
            // Starts at the first sorted row and caps the result at numOfRecords rows.
            Range range = new Range(0, (int) numOfRecords);
            query.setRange(range);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "#### Select Query is:  " + RelationalAPI.getInstance().getSelectSQL(query) + "  ######");

            DataObject xmlFileDO = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DO: {0}" + xmlFileDO);
            rowCount = xmlFileDO.size("SDPODAssetProcessedDetails");
            SyMLogger.info(logger, sourceClass, sourceMethod, "## End of loadXMLFromDB() with Fetched numofRecords= " + rowCount + " ##");
            return xmlFileDO;

        }
        catch (final Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while Fetching XML file's Information from DB :  ", ex);
        }
        return null;
    }

    /**
     * Rebuilds an oversized zip without the entry that pushed it past MAX_ZIP_SIZE. The rebuilt
     * zip is marked and queued for the listed files, and the old zip is deleted. The caller must
     * close the old zip first so it can be read back here.
     */
    public void createNewZipFile(String zipFilename, String lastXMLEntry, Long lastXMLEntrySize, ArrayList xmlFileList)
    {
        String sourceMethod = "createNewZipFile";
        String zipName = "SDPODAsset";
        String saveDirZip = SDPODIntegrationUtil.getInstance().getSaveZipDir();
        String saveDirXML = SDPODIntegrationUtil.getInstance().getSaveDir();
        // The rebuilt zip has the form "SDPODAsset<millis>.zip", with no underscore.
        String newzipFileName = zipName + System.currentTimeMillis() + ".zip";
        String newzipFilePath = saveDirZip + File.separator + newzipFileName;
        String zipFilePath = saveDirZip + File.separator + zipFilename;
        FileOutputStream fileOutStream = null;
        ZipOutputStream zipOutStream = null;
        FileInputStream fileInStream = null;
        ZipInputStream zipInStream = null;
        SyMLogger.info(logger, sourceClass, sourceMethod, "############# OLD Zip File is:  " + zipFilename + " & The Last ZipEntry Which Caused the Zip Size to be > 100kB is    " + lastXMLEntry + "################");
        SyMLogger.info(logger, sourceClass, sourceMethod, "############# New Zip File is:  " + newzipFileName + "################");
        try
        {
            fileOutStream = new FileOutputStream(newzipFilePath);
            zipOutStream = new ZipOutputStream(fileOutStream);
            fileInStream = new FileInputStream(zipFilePath);
            zipInStream = new ZipInputStream(fileInStream);
            ZipEntry newZipEntry = null;
            while ((newZipEntry = zipInStream.getNextEntry()) != null)
            {
                // Every entry except the last one added is copied. The entry metadata read from
                // the old zip is reused for the new one.
                if (!(newZipEntry.getName().equals(lastXMLEntry)))
                {
                    zipOutStream.putNextEntry(newZipEntry);
                    byte[] b = new byte[BUFFER_SIZE / 2];
                    int len = 0;
                    while ((len = zipInStream.read(b)) != -1)
                    {
                        zipOutStream.write(b, 0, len);
                    }
                    zipOutStream.closeEntry();
                }
            }
            if (fileInStream != null)
            {
                fileInStream.close();
            }
            if (zipInStream != null)
            {
                zipInStream.close();
            }
            if (zipOutStream != null)
            {
                zipOutStream.close();
            }
            if (fileOutStream != null)
            {
                fileOutStream.close();
            }
            // Rows are marked only after the new zip is fully written and closed. If the copy
            // fails, the catch below logs the error and no row is marked.
            changeZipStatusDB(xmlFileList, newzipFileName, true, false);
            addZipToQueue(newzipFileName, xmlFileList);
            try
            {
                File oldZipFile = new File(zipFilePath);
                if (oldZipFile.delete())
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# Old Zip File :  " + zipFilename + " is Deleted Successfully ################");
                }
                else
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "############# Old Zip File :  " + zipFilename + " Cannot be Deleted ################");
                }
            }
            catch (Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while deleting Old ZipFile:  " + zipFilename, ex);
            }
            try
            {
                // The removed entry's compressed size decides its fate. For example, 99000 is more
                // than 98000, so its row and file are deleted because it could never fit. At 20000
                // it is left as it is and goes into the next zip.
                if (lastXMLEntrySize > MAX_ZIP_SIZE)
                {
                    Column xmlFileName =null;
                    Criteria criteria = null;
                     xmlFileName = Column.getColumn("SDPODAssetProcessedDetails", "FILE_NAME");
                    criteria = new Criteria(xmlFileName, lastXMLEntry, QueryConstants.EQUAL);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleting file using criteria {0}: ", new Object[]{criteria});
                    DataAccess.delete(criteria);

                    SyMLogger.info(logger, sourceClass, sourceMethod, "Deleted DB Entry for file: " + lastXMLEntry);
                    String xmlFilePath = saveDirXML + File.separator + lastXMLEntry;
                    File delXMLFile = new File(xmlFilePath);
                    if (delXMLFile.exists())
                    {
                        try
                        {
                            Boolean deleteXML = delXMLFile.delete();
                            if (deleteXML)
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File :  " + xmlFilePath + " is Deleted Successfully (As its Compressed Size is > 98 KB )################");
                            }
                            else
                            {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "############# XML File :  " + xmlFilePath + " Cannot be Deleted  ################");
                            }
                        }
                        catch (Exception e)
                        {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Deleting XML File: " + xmlFilePath + "   in SDPODInvDataPopulator  ", e);

                        }

                    }
                    else
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "##################  XML File:  " + xmlFilePath + "  does not exist ##################");
                    }

                }
            }
            catch (Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while deleting XML Entry from DB: " + lastXMLEntry, ex);
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "############# The New ZIP FILE IS CREATED SUCCESFULLY at :  " + newzipFileName + "  ################");

        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Creating New Zip File in SDPODInvDataPopulator  ", e);
        }
        finally
        {
            try
            {
                if (fileInStream != null)
                {
                    fileInStream.close();
                }
                if (zipInStream != null)
                {
                    zipInStream.close();
                }
                if (zipOutStream != null)
                {
                    zipOutStream.close();
                }
                if (fileOutStream != null)
                {
                	fileOutStream.close();
                }

            }
            catch (Exception e1)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "######### Error occurred in Closing the Input Stream opened for Creating New Zip File to be sent to SDPOD Server ######### ",e1);
            }
        }

    }

    /**
     * Marks the listed rows as zipped and queued, then adds one queue item of type 166 carrying
     * the zip file name to "sdpod-inv-data". The rows are marked before the add. If addToQueue
     * throws, the error is logged and the rows stay marked as queued.
     */
    public void addZipToQueue(String zipFileName, ArrayList xmlFileList)
    {
        String sourceMethod = "addZipToQueue";
        String zipName = "SDPODAssest";
        try
        {
            DCQueueData qData = new DCQueueData();
            qData.queueDataType = 166;
            qData.postTime = System.currentTimeMillis();
            qData.queueData = zipFileName;
            // The queue item's own file name has the form "SDPODAssest<millis>.txt" and differs
            // from the zip name it carries.
            qData.fileName = zipName + System.currentTimeMillis() + ".txt";
            changeZipStatusDB(xmlFileList, zipFileName, true, true);
            DCQueueHandler.addToQueue("sdpod-inv-data", qData);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Added Zip File Entry to DCQueueSDPODInvInfo....");

        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Adding DB Queue Entry for the Created Zip File in SDPODInvDataPopulator  ", ex);
        }
    }

}
