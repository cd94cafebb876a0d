/*
 * Coordinates worker threads that share one DataObject of per-computer rows, by default
 * WakeOnTaskResourceRel and otherwise the table passed in. A thread claims a free row by calling
 * checkResource with get true, which sets USED_OR_NOT to 1 while holding the DataObject's lock. It
 * releases the row by calling checkResource with get false, which stores the status, counts a
 * success, wakes one waiter and persists a copy. resourceLeft, waitForPing and waitForResource let
 * a caller decide whether work remains and how long to wait. The progress counters, computer list
 * and flags are static, so every instance shares them, and each new container or clearStatusData
 * resets them.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SharedResourceContainer  {

	
	/**
	 * This object is the monitor for row claims and for the wait/notify between threads.
	 */
	private DataObject sharedDO = null;
    private Logger logger = Logger.getLogger(SharedResourceContainer.class.getName());
    /**
     * Looked up during initialization; its monitor lets only one thread write to the database at a
     * time.
     */
    Persistence pers = null;
    /**
     * The second constructor replaces this before initialization reads it, which is how a
     * different table switches isWakeUpNow on.
     */
    String tableName = "WakeOnTaskResourceRel";
    /**
     * Static state: the most recently built container overwrites these values for all instances.
     * breakAllUpdates, set by clearStatusData, stops any further database writes.
     */
    private static boolean breakAllUpdates = false;
    private static int computersInProgress = 0;    
    private static List computerIds = null;
    private static boolean isWakeUpNow = false;
    private static int successCount = 0;
    private static boolean continueThread = true;
    private static int totalComputers = 0;
    
    /**
     * Sets isWakeUpNow to true for any table other than the default one. Both counters start at
     * the table's row count. An exception is only logged, so the fields set before it keep their
     * new values.
     */
    private void initSharedResourceContainer(final DataObject dO) { 
    	      	
    	try {
    		sharedDO = dO;
    		pers = (Persistence)BeanUtil.lookup("Persistence");
    		if(tableName.equals("WakeOnTaskResourceRel")){
    			isWakeUpNow = false;	    		
    		}
    		else {
    			isWakeUpNow = true;
    		}
    		addComputersToList(dO);
    		successCount = 0;
    		breakAllUpdates = false;
    		continueThread = true;
    		// For example, a DataObject with 5 rows in the table sets both computersInProgress and
    		// totalComputers to 5.
    		computersInProgress = dO.size(tableName);
    		totalComputers = computersInProgress;
    	}
    	catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured in constructor..........");
    	}
    } 
    
    public SharedResourceContainer(DataObject dO ) { 
    	this.initSharedResourceContainer(dO);
    }
    
    public SharedResourceContainer(DataObject dO,String table) { 
    	tableName = table;
    	this.initSharedResourceContainer(dO);
    }
    
    /**
     * Builds a new static list on each call, replacing the list from any earlier container.
     */
    private void addComputersToList(final DataObject dataObj) {
    	try {
    		computerIds = new ArrayList();
    		Iterator iter = dataObj.get(tableName,"RESOURCE_ID");    		
    		while(iter.hasNext()){
    			Long resId = (Long)iter.next();
    			computerIds.add(resId);
    		}
    	} catch(Exception e){
    		logger.log(Level.WARNING, "Exception while creating computer list",e);
    	}    	
    }
    
    public static List getComputerIds(){
    	return computerIds;
    }
    
    public static int noComputersInProgress() {
    	return computersInProgress;
    }
    
    public static boolean isWakeUpNowSet() {
    	return isWakeUpNow;
    }
    
    public static int getSuccessCount() {
    	return successCount;
    }
    
    /**
     * Signals worker threads to stop and blocks further persistence; totalComputers and
     * computerIds keep their values.
     */
    public static void clearStatusData() {
    	continueThread = false;
    	computersInProgress = 0;
    	isWakeUpNow = false;
    	successCount = 0;
    	breakAllUpdates = true;
    }
    
    public static boolean continueThread() {
    	return continueThread;
    }
    
    public static int getTotalComputers() {
    	return totalComputers;
    }
    
    /**
     * In get mode it returns the claimed row, or null when no unclaimed row matches. In set mode
     * it releases setRow and returns it. Any exception gives null.
     */
    public Row checkResource(Criteria getCriteria,final Row setRow,boolean get) {
    	Row row = null;
    	try {
    	if(get) {
    		logger.log(Level.FINE,"getting row from shared resource..........");
    		// getting the row which is not used to update
            Criteria cr = new Criteria(Column.getColumn(tableName, "USED_OR_NOT"), new Integer(0),
                        QueryConstants.EQUAL);
            // The lookup and the claim happen in one synchronized block, so two threads can never
            // claim the same row.
            Criteria protectedCriteria = getCriteria.and(cr);
    		synchronized(sharedDO) {
    			row = sharedDO.getRow(tableName, protectedCriteria);
    			if(row != null) {
    				row.set("USED_OR_NOT", new Integer(1));
    				sharedDO.updateRow(row);
    				logger.log(Level.FINE,"Obtained row : "+row.toString());
    			} else {
    				logger.log(Level.FINE,"No rows obtained....");
    			}
    		}
    	}    	
    	else {
    		logger.log(Level.FINE,"setting row in shared resource..........");
    		// setting  values into the row and setting the row is not used to update
    		setRow.set("USED_OR_NOT", new Integer(0));
    		setRow.set("STATUS_UPDATE_TIME", Long.valueOf(System.currentTimeMillis()));
    		synchronized(sharedDO) {
    			sharedDO.updateRow(setRow);
    			Integer stat = (Integer)setRow.get("WOL_STATUS");
    			updateSuccessCount(stat);
    			// Wakes one thread blocked in waitForResource; notify must be called while holding
    			// the sharedDO monitor, which is why it sits inside this block.
    			sharedDO.notify();
    		}    	    		
   			// The copy is written under the persistence lock, and the in-progress count is
   			// recomputed from that same copy; both are skipped once clearStatusData has run.
   			DataObject obj = (DataObject)sharedDO.clone();
   			synchronized(pers) { 
   				if(!breakAllUpdates) {
   					pers.update(obj);
   					setInprogressComputers(obj);
   				}
   			}
			logger.log(Level.FINE,"updated row : "+setRow.toString());
			row = setRow;
    	}    	
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured in wake on lans SharedResource checkResource() ",e);
    		row = null;
    	}
    	return row;
    }
    
    private void updateSuccessCount(Integer statusInteger) {
    	try {
    	int stat = statusInteger.intValue();
    	// Statuses 7 and 4 count as successes; both are also among the final states in
    	// setInprogressComputers.
    	if (stat == 7 || stat == 4) {
    		successCount += 1;
    	}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception while updating success count...",e);
    	}
    }
    
    private void setInprogressComputers(DataObject dataObj) {
    	int count = 0;
    	try {
    		// Rows whose WOL_STATUS is not one of these five final states count as in progress;
    		// for example, statuses 7, 4, 2, 2 and 3 give a count of 2.
    		Integer[] finalStates = {7,4,3,6,10};
    		Criteria crt = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),finalStates,QueryConstants.NOT_IN);
    		Iterator iter = dataObj.getRows(tableName,crt);
    		while(iter.hasNext()){
    			iter.next();
    			count++;
    		}
    		computersInProgress = count;
    	} catch(Exception e) {
    		logger.log(Level.WARNING,"Exception while getting count...",e);
    	}
    }
    
        
    /**
     * Needs at least five statuses. Returns true if any row has one of the first four statuses, or
     * has the fifth status and is unclaimed.
     */
    public boolean resourceLeft(Integer[] statusList) { 
    	boolean ret = false;
    	Row rows = null;
    	try {
			// a resource is left if it has one of the first four statuses, or the fifth status and is not in use
    		Criteria c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[0],QueryConstants.EQUAL);
    		Criteria c2 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[1],QueryConstants.EQUAL);    	
    		Criteria c3 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[2],QueryConstants.EQUAL);
    		Criteria c4 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[3],QueryConstants.EQUAL);
    		Criteria c5 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[4],QueryConstants.EQUAL);
    		Criteria c6 = new Criteria(Column.getColumn(tableName, "USED_OR_NOT"), new Integer(0), QueryConstants.EQUAL );
    		
    		Criteria c = c5.and(c6);
    		// The combined test reads as (status[4] and unclaimed) or status[3] or status[0] or
    		// status[1] or status[2].
    		c = c.or(c4.or(c1.or(c2.or(c3))));
    		synchronized(sharedDO) {
    			rows = sharedDO.getRow(tableName,c);
    		}
    		logger.log(Level.FINE," resourceLeft criteria : "+c+" rows : "+rows+" dataobject : "+sharedDO.toString());
    		if(rows != null) {
    			ret = true;
    		}
    		else {
    			ret = false;
    		}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured in wake on lans SharedResource checkResourceLeft() ",e);
    		ret = false;
    	}
    	return ret;
    }
    
    
    /**
     * Returns 0 if any row has status[0], status[1] or status[3]. Otherwise it returns the
     * earliest STATUS_UPDATE_TIME, a millisecond timestamp, among unclaimed rows with status[2] or
     * status[4]. For example, candidate times 1000 and 800 give 800.
     */
    public long waitForPing(Integer[] statusList){
    	long temp  = 0;
    	Row row = null;
    	long time = 0;
    	try {
    		 //checking if any of the resources are assigned threads and are pinging    	  
    		Criteria c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[0],QueryConstants.EQUAL);
    		Criteria c2 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[1],QueryConstants.EQUAL);
    		
    		Criteria c3 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[3],QueryConstants.EQUAL);
    		Criteria c = c1.or(c2.or(c3));
    		synchronized(sharedDO) {
    			row = sharedDO.getRow(tableName,c);
    		}
			if(row != null) {
				time = 0;
			}
			// if no resource is pinging , selecting the resource which is waiting the longest time
			else {
				c3 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[4],QueryConstants.EQUAL);
				c2 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),statusList[2],QueryConstants.EQUAL);
				c1 = new Criteria(Column.getColumn(tableName,"USED_OR_NOT"),new Integer(0),QueryConstants.EQUAL);
				c = c1.and(c2.or(c3));
				Iterator itr = null;
				boolean init = true;
                synchronized (sharedDO) {
                    // The iterator is obtained under the lock but walked after the lock is
                    // released.
                    itr = sharedDO.getRows(tableName, c);
                    init = true;
                }
				while(itr.hasNext()){
					Row contentRow = (Row)itr.next();
					if (init ) {
						time = (Long)contentRow.get("STATUS_UPDATE_TIME");
						init = false;
					}
					temp = (Long)contentRow.get("STATUS_UPDATE_TIME");
					if(temp<time){
						time = temp;
					}
				}
				// With no candidate rows, time is still 0 here and is returned as 0.
				if(time<1){
					time = 0;
				}
			}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured in wake on lans SharedResource waitForPing() ",e);
    		time = 0;
    	}
    	return time;
    }
    
    /**
     * Object.wait releases the sharedDO monitor until a notify from checkResource, the timeout, or
     * a spurious wakeup; a time of 0 waits with no timeout. Exceptions, including
     * InterruptedException, are logged and swallowed.
     */
    public void waitForResource(long time) {
    	try { 
    		logger.log(Level.FINE,"waiting for other threads to free resource.............");
    		synchronized(sharedDO) {
    			sharedDO.wait(time);
    		}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured while watingForResource ",e);
    	}
    }
    
    /**
     * Persists a copy of the shared rows unless clearStatusData has run, and resets
     * computersInProgress to 0 in either case.
     */
    public void updateDb() {
    	try { 
    		logger.log(Level.FINE,"updating the db............................");
    		DataObject obj = (DataObject)sharedDO.clone();
    		synchronized(pers) {
    			if(!breakAllUpdates){
    				pers.update(obj);
    			}
    			computersInProgress = 0;
    		}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception occoured during status updation",e);
    	}
    }
}
