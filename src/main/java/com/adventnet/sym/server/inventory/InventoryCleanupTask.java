/*
 * Scheduled job that deletes stale XML files and their database links, then cleans up task
 * details. When a cleanup-interval parameter is configured, InvDBUtil supplies the files due for
 * deletion, and each one is removed through the file-access API followed by its
 * ResourceToProhibitedXMLRel rows. One try block covers every step, so any failure is logged as a
 * warning and ends the run.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InventoryCleanupTask implements SchedulerExecutionInterface {
    
	public static final String TASK_NAME = "InventoryCleanup";
    private Logger logger = Logger.getLogger(InventoryCleanupTask.class.getName());
    /**
     * <p> This method executes the cleanup task and calls the utitility methods from InvDBUtil class to perform cleanup tasks.</p>
     * @param taskDetails - Properties as taskDetails
     */
    @Override
	public void executeTask(Properties taskDetails) {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"**********Inventory Cleanup Task is invoked at "+startTime+" **********");
        try{
            // With no value configured the file loop is skipped, but the task-details cleanup
            // below still runs.
            String cleanUpInterval = InvDBUtil.getInstance().getInvParameter("PSW_XML_CLEANUP_INTERVAL");
            if(cleanUpInterval != null )
            {
                // A non-numeric value throws NumberFormatException here, which jumps to the catch
                // and also skips the task-details cleanup.
                Integer interval = new Integer(cleanUpInterval);
                int value = interval.intValue() ;
                List deleteList = InvDBUtil.getInstance().getPSWXMLDeleteList(value);
                logger.log(Level.INFO,"List of file to be deleted is : "+deleteList);
                for( int q = 0; q< deleteList.size() ; q++)
                {
                    String fileName = (String)deleteList.get(q);
                    // The file is removed before its database rows, and an exception on any file
                    // stops the loop, so later files and rows are left in place for this run.
                    ApiFactory.getFileAccessAPI().deleteFile(fileName);
                    logger.log(Level.INFO,"Deleted file : "+fileName);
                    Properties props = new Properties();
                    // Each row-delete request is a Properties map with a CRITERIA (XML_PATH equal
                    // to the deleted file name) and a CONDITION of "and", passed in a one-element
                    // list.
                    Criteria crit = new Criteria( Column.getColumn("ResourceToProhibitedXMLRel", "XML_PATH"),fileName,QueryConstants.EQUAL,false);
                    props.put("CRITERIA",crit);
                    props.put("CONDITION","and");
                    ArrayList ht = new ArrayList();
                    ht.add(props);
                    InvDBUtil.getInstance().deleteDBEntry("ResourceToProhibitedXMLRel",ht);
                }
            }
            // Reached only if every step above finished without an exception.
            InvDBUtil.getInstance().cleanUpTaskDetails();
            
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING,"Caught exception while executing Inventory cleanup Task.",ex);
        }
        Long endTime = new Long( System.currentTimeMillis());
        logger.log(Level.INFO,"********** Inventory Cleanup Task is completed at "+endTime+" **********");
    }
    @Override
	public String toString()
    {
        return "InventoryCleanupTask";
    }
}
