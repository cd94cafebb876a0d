/*
 * Scheduled cleanup of remote-control screen-recording videos, run once per customer row in
 * RCScrRecSettings. For each customer it first deletes the temporary recording files not last
 * modified today. It then measures the customer's rds/scr-rec folder and, if the folder exceeds
 * REC_HIST_MAINTAIN_SIZE gigabytes, deletes eligible recordings in HISTORY_ID order until the
 * excess is covered. The history rows of those recordings are marked FILE_STATUS 2. deletefiles is
 * the shared deleter, and its flag decides whether database rows are updated afterwards.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RCScrRecCleanupTask implements SchedulerExecutionInterface
{
    public static final String TASK_NAME = "RCScrRecCleanup";
    private Logger logger = Logger.getLogger(RCScrRecCleanupTask.class.getName());
    
    /**
     * Executes the task to clear RDS screen recording files
     * based on the screen recording settings set by the user
     * @param taskProps this parameter is not used in this method 
     */
    public void executeTask(Properties taskProps)
    {
        final String sourceMethod = "RCScrRecCleanupTask::executeTask";
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"********** RCHistory Screen Recording Videos Cleanup Task is invoked at " + startTime + " **********");
        try
        {
            String tableName = "RCScrRecSettings";
            Criteria custCrit = null;
            // No criteria is applied, so every settings row, one per customer, is read.
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            if(!resultDO.isEmpty())
            {
                Iterator rcScrRecRows = resultDO.getRows("RCScrRecSettings"); 
                while(rcScrRecRows.hasNext())
                {
                    Row rcScrRecSetngsRow = (Row)rcScrRecRows.next();
                    logger.log(Level.FINE, sourceMethod +" -> RcScreenRecording Settings row : "+rcScrRecSetngsRow);
                    Long customerId=(Long)rcScrRecSetngsRow.get("CUSTOMER_ID");
                    Integer recMaintainsSize=(Integer)rcScrRecSetngsRow.get("REC_HIST_MAINTAIN_SIZE");
                    // Both helpers catch their own exceptions, so a failure for one customer does
                    // not stop the next customer's cleanup.
                    clearVideosinTempFile(customerId);
                    deleteFilesOnSize(customerId,recMaintainsSize);
                }
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, sourceMethod + " Caught exception while executing RCScrRec Cleanup Task." + ex);
        }
        Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "********** RCScrRec Cleanup Task is completed at " + endTime + " **********");
    }

    public String toString()
    {
        return "RCScrRecCleanupTask";
    }
    
    /**
     * Deletes each listed path that exists, taking the path from the element's toString, so both
     * File and String elements work. A per-file failure is logged and the loop continues. When
     * check is true, the given connection IDs are marked afterwards, and an update failure is
     * logged rather than thrown.
     */
    private void deletefiles(ArrayList fileListToDelete,ArrayList connIdList,boolean check) throws Exception {
        final String sourceMethod = "RCScrRecCleanupTask::deletefiles";
        try {
            Iterator itr = fileListToDelete.iterator();
            while (itr.hasNext()) {
                String filePath = itr.next().toString();
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                        logger.log(Level.INFO, sourceMethod + "Video file deleted sucessfully and the filePath is : " + filePath);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, sourceMethod + "Exception occured While deleting Video files" + e);
                }
            }
            if(check){
              // The rows are marked for the whole ID list, whatever the outcome of each individual
              // file deletion.
              updateRcConnRows(connIdList); 
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " -> Exception while deleting file : ", e);
        }
    }

    private void updateRcConnRows(ArrayList connIdList) throws DataAccessException
    {
        logger.log(Level.INFO, "The Connection id List to be updated "+connIdList);      
        Criteria delCrit=new Criteria(Column.getColumn("RCHistoryConnection","CONNECTION_ID"),connIdList.toArray(),QueryConstants.IN);        
        UpdateQuery query = new UpdateQueryImpl("RCHistoryConnection");
        query.setCriteria(delCrit);
        // Status 2 is one of the values deleteVideoFiles skips, so marked recordings are not
        // picked again on later runs.
        query.setUpdateColumn("FILE_STATUS", 2);
        logger.log(Level.FINE, "The UpdateQuery is "+query);
        SyMUtil.getPersistence().update(query);
        logger.log(Level.FINE, "The rows are updated");
    }

    private void deleteFilesOnSize(Long custId,Integer recMaintaingSize)
    {
        final String sourceMethod = "RCScrRecCleanupTask::deletefiles";
        try
        {
            String server_home  = DCMetaDataUtil.getInstance().getServerDataDir(custId);
            // The measured folder is the customer's server data directory followed by rds and
            // scr-rec.
            server_home = server_home+File.separator+"rds"+File.separator+"scr-rec";
            long folderSize = getFolderSize(new File(server_home));
            logger.log(Level.FINE, sourceMethod + "The total size of the folder" + folderSize);
            deleteVideoFiles(folderSize,recMaintaingSize, custId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logger.log(Level.WARNING, sourceMethod + "Exception Occured while Deleting video files based on size"+e);
        }
    }
    
    /**
     * Recursively sums file lengths in bytes. A missing or unreadable folder counts as 0, so the
     * size limit is never exceeded for it and nothing is deleted.
     */
    private long getFolderSize(File folder) {
        long totalSize = 0;
        File[] fileList = folder.listFiles();
        // folder missing or unreadable
        if (fileList == null) {
            return totalSize;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                totalSize = totalSize + getFolderSize(fileList[i]);
            } else {
                totalSize = totalSize + fileList[i].length();
            }
        }
        return totalSize;
    }

    private void deleteVideoFiles(Long totalFileSize, Integer storageLimit, Long customerID) throws Exception {
        final String sourceMethod = "RCScrRecCleanupTask::deleteVideoFiles";
        try
        {
            // The limit is in gigabytes: a limit of 5 gives 5*1024*1024*1024 = 5,368,709,120
            // bytes. The long literals keep the product from overflowing int, and a null limit
            // throws here and is logged.
            Long recSizeinBytes = (Long) (storageLimit.longValue() * 1024L * 1024L * 1024L);
            if (totalFileSize > recSizeinBytes)
            {            
                // Example: a 6 GiB folder with a 5 GiB limit leaves 1,073,741,824 bytes to remove.
                Long sizeToDelete= (Long) (totalFileSize - recSizeinBytes);            
                SelectQuery query = new SelectQueryImpl(Table.getTable("RCHistoryConnection"));
                query.addJoin(new Join("RCHistoryConnection","RCHistoryResource",new String[]{"CONNECTION_ID"},new String[]{"CONNECTION_ID"},Join.LEFT_JOIN));
                Criteria criteria = new Criteria(Column.getColumn("RCHistoryResource","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                query.addSelectColumn(Column.getColumn(null, "*"));
                // Rows are requested with the lowest HISTORY_ID first and filtered to this
                // customer through the joined resource table.
                query.addSortColumn(new SortColumn("RCHistoryResource", "HISTORY_ID", true));
                query.setCriteria(criteria);
                DataObject dataObject= SyMUtil.getPersistence().get(query);
                logger.log(Level.FINE, sourceMethod + " -> DataObejct "+dataObject);
                Iterator ite = dataObject.getRows("RCHistoryConnection");
                ArrayList filesDelList=new ArrayList();
                ArrayList connIdList=new ArrayList();
                while(ite.hasNext())
                {
                    Row r = (Row)ite.next();
                    logger.log(Level.FINE, sourceMethod + " -> Row of RCHistoryConnection" + r);
                    Long fileSize=(Long)r.get("FILE_SIZE");
                    Long connId=(Long)r.get("CONNECTION_ID");
                    String filePath=(String)r.get("FILE_PATH");
                    Integer fileStatus=(Integer)r.get("FILE_STATUS");
                    // The selection is greedy: a recording is taken only if it fits in the
                    // remaining excess, and larger ones are skipped without ending the loop.
                    // Example: with 100 MB needed and files of 80, 50 and 20 MB, it takes 80 (20
                    // left), skips 50, then takes 20 (0 left). The amount removed never exceeds
                    // the excess.
                    if(sizeToDelete>=fileSize)
                    {
                        // Rows with FILE_STATUS 1 or 2 are never deleted here.
                        if(fileStatus!=1 && fileStatus!=2){
                            filesDelList.add(filePath);
                            connIdList.add(connId);           

                            sizeToDelete=sizeToDelete-fileSize;
                            logger.log(Level.FINE, sourceMethod + " -> Remaining size to be deleted "+sizeToDelete);
                        }                      
                    } 
                }
                boolean check=true;
                // This runs even when nothing was selected, in which case the row update is
                // attempted with an empty ID list.
                deletefiles(filesDelList,connIdList,check);
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, sourceMethod + "Exception while deleting VideoFiles : "+e);
        }
    }
    
    /**
     * Deletes entries in the customer's temporary recording folder whose last-modified calendar
     * day differs from today. Days are compared as yyyy/MMM/dd strings in the default time zone.
     * So a file from 23:59 yesterday is deleted, while one from 00:01 today is kept.
     */
    private void clearVideosinTempFile(Long custId)
    {
        try
        {
            ArrayList fileToDeleteArray = new ArrayList();
            String server_home = DCMetaDataUtil.getInstance().getServerDataDir(custId);
            String dir = server_home + File.separator+RDSUtil.RDS_SCRREC_TEMP_FOLDER;
            boolean doesExists = ApiFactory.getFileAccessAPI().isFileExists(dir);
            if(doesExists)
            {
                File fileName = new File(dir);
                File[] fileLists = fileName.listFiles();
                Calendar currentDate = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MMM/dd");
                String currentdate = formatter.format(currentDate.getTime());
                for(File f : fileLists)
                {
                    logger.log(Level.FINE, "FileList to be deleted : "+f);
                    Long lastModified = f.lastModified();
                    Date date = new Date(lastModified);
                    String fileDate = formatter.format(date);
                    logger.log(Level.FINE, "Date of the File : "+fileDate+ " and Current Date : "+currentdate);
                    if(!fileDate.equals(currentdate))
                    {
                        fileToDeleteArray.add(f);
                    }
                }
            }
            logger.log(Level.FINE, "FileList to be deleted : "+fileToDeleteArray);
            // The same list is passed for both lists, and the false flag means no database rows
            // are touched.
            deletefiles(fileToDeleteArray, fileToDeleteArray, false);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, " -> Exception while deleting file in Temp folder : ", e);
        }
    }
}
