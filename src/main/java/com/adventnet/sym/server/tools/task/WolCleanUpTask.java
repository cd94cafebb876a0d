/*
 * Deletes old wake-on-LAN XML files and their WolXmlFileCleanUp records on a schedule. The
 * retention period in days comes from the XML_CLEANUP_PERIOD entry in WolParams, and nothing is
 * done when that entry is missing. getWOLXMLDeleteList collects the paths and WOL_IDs of records
 * created on or before now minus that period. executeTask deletes each file under the client data
 * directory through deleteFile, then removes all collected records with one delete query.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WolCleanUpTask implements SchedulerExecutionInterface {

    public static final String TASK_NAME = "WolCleanUp";
    public String sourceClass="WolCleanUpTask";
    private Logger logger = Logger.getLogger("WakeonLanLogger");
 
    @Override
    public void executeTask(Properties taskProps) {
        Long startTime = System.currentTimeMillis();
        logger.log(Level.INFO,"**********WakeOnLan Cleanup Task is invoked at "+startTime+" **********");
        try {
            // Null means the parameter is missing or could not be read; in both cases the run ends
            // without deleting anything.
            String cleanUpInterval = getWolParameter("XML_CLEANUP_PERIOD");
            if(cleanUpInterval != null){
                // A non-numeric value throws NumberFormatException, which is logged by the catch
                // below.
                Integer interval = new Integer(cleanUpInterval);
                int value = interval.intValue();
                // If the lookup failed, the map has neither key, so the size call below throws
                // into the catch and no records are deleted.
                HashMap deleteContentHash = getWOLXMLDeleteList(value);
                List deleteFilesList = (ArrayList)deleteContentHash.get("FILE_PATHS");
                logger.log(Level.INFO,"{0} List of file to be deleted is : {1}",new Object[]{sourceClass,deleteFilesList.size()});
                for(int q=0;q<deleteFilesList.size();q++){
                    String fileName =(String)deleteFilesList.get(q);
                    deleteFile(fileName);
                    logger.log(Level.INFO,"{0} Deleted file : {1}",new Object[]{sourceClass,fileName});
                }
                List deleteWOLIDList = (ArrayList)deleteContentHash.get("WOL_IDS");
                // Records are removed whether or not their file existed or was deleted, because
                // deleteFile neither reports nor throws on either case.
                DeleteQuery dquery = new DeleteQueryImpl("WolXmlFileCleanUp");
                Criteria crit = new Criteria(Column.getColumn("WolXmlFileCleanUp","WOL_ID"),deleteWOLIDList.toArray(),QueryConstants.IN);
                dquery.setCriteria(crit);
                DataAccess.delete(dquery);
            }
        }catch(Exception ex){
            logger.log(Level.WARNING, sourceClass + "Caught exception while executing Wake on Lan cleanup Task.", ex);
        }
        Long endTime = System.currentTimeMillis();
        logger.log(Level.INFO,"********** Wake on Lan Cleanup Task is completed at "+endTime+" **********");
    }
    
     @Override
     public String toString() {
         return "WolCleanUpTask";
     }
    
    /**
     * Returns PARAM_VALUE of the first WolParams row matching paramKey, or null when no row
     * matches or the read throws.
     */
    public String getWolParameter(String paramKey){
        String sourceMethod ="getWolParameter";
        try{
            Column col = Column.getColumn("WolParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, (Object) paramKey, QueryConstants.EQUAL, false);
            DataObject dobj = SyMUtil.getPersistence().get("WolParams", criteria);
            if (dobj.isEmpty()) {
                return null;
            }
            Row wolrow = dobj.getFirstRow("WolParams");
            String paramValue= (String)wolrow.get("PARAM_VALUE");
            logger.log(Level.INFO,"{0} : Value returned from getWolParameter for {1} : {2}",new Object[]{sourceMethod,paramKey,paramValue});
            return paramValue;
        }catch(Exception ex){
            logger.log(Level.SEVERE, sourceMethod + " : Exception while retrieving wol Parameter :"+paramKey+" from DB.", ex);
            return null;
        }
    }
    
    /**
     * Returns a map with "FILE_PATHS" and "WOL_IDS" as parallel lists, empty when no record is old
     * enough; on a database error the map is returned without either key.
     */
    public HashMap getWOLXMLDeleteList(int days){
        String sourceMethod = "getWOLXMLDeleteList";
        HashMap deleteContentHash = new HashMap();
        ArrayList deleteXMLFilePathList = new ArrayList();
        ArrayList wolIDList = new ArrayList();
        try{
           // The long literal makes the final multiply long; for example, 7 days gives 604800000
           // ms.
           Long daysInMillis = days*24*60*60*1000L;
           Long time= System.currentTimeMillis();
           time = time - daysInMillis;
           // Entries created on or before the cutoff time
           Criteria criteria = new Criteria(Column.getColumn("WolXmlFileCleanUp", "CREATION_TIME"), time, QueryConstants.LESS_EQUAL,false);
           DataObject dobj = DataAccess.get("WolXmlFileCleanUp", criteria);
           if(!dobj.isEmpty()){
               Iterator iter = dobj.getRows("WolXmlFileCleanUp");
               while(iter.hasNext()){
                   Row r = (Row)iter.next();
                   logger.log(Level.FINE,"{0} : xml path to be added is  : {1}",new Object[]{sourceMethod,r.get("XML_PATH")});
                   deleteXMLFilePathList.add(r.get("XML_PATH"));
                   wolIDList.add(r.get("WOL_ID"));
               }
           }
           deleteContentHash.put("FILE_PATHS",deleteXMLFilePathList);
           deleteContentHash.put("WOL_IDS",wolIDList);
       }catch(Exception ex){
           logger.log(Level.INFO, sourceMethod + " : Exception while fetching wake on lan xml list from db ", ex);
       }
       return deleteContentHash;
   }
    
    public void deleteFile(String fileName){
        // fileName is taken as relative to the client data parent directory.
        String filePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+fileName;
        File fileToDelete = new File(filePath);
        // A file that does not exist is skipped silently, and the result of delete is not checked.
        if(fileToDelete.exists()){
            fileToDelete.delete();
        }
        
    }
}
