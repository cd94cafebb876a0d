/*
 * Consumes chunks of AD records on its own thread and writes each record to the database in its
 * own transaction. Producers call addToQueue while the instance is active. run polls every 200 ms,
 * takes the head chunk under a lock, and passes it to processQList. The first chunk of a resource
 * type sets that type in progress, a failing record sets it to error, and the last chunk sets it
 * to completed unless the type failed earlier. The thread ends once isADRetrievalCompleted is set
 * and the queue is empty, and later adds then throw.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ADQueueProcessor extends Thread {

	final static int TIME_DELAY_BETWEEN_UPDATES = 200; //200 ms
	/**
	 * Chunks are kept in arrival order. Adds and removals lock adObjectsQueueInAccess, but size
	 * and emptiness checks read the list without the lock.
	 */
	private List adObjectsQueue =  new ArrayList(); //Queue - Synchronized;
	/**
	 * Serves only as the monitor for queue adds and removals; its value is never read.
	 */
	private Integer adObjectsQueueInAccess = new Integer(1); //Used as a flag of queue accessor
	private Long customerID = null;
	private String domainName = null;
	private Long domainResId = null;
	private Long updateStartTime = null;
	/**
	 * Set by the producer once every chunk is queued. run exits only when this is true and the
	 * queue is empty, so chunks still pending are drained first.
	 */
	boolean isADRetrievalCompleted = false;
	private Logger logger =  SyMLogger.getADLogger();
	private String sourceClass = "ADQueueProcessor";
	private int updateType = -1;
	/**
	 * Cleared in run's finally block, after which addToQueue throws instead of queueing a chunk no
	 * thread would consume.
	 */
	private boolean isActive = true;
	/**
	 * Holds each resource type that had a failing record. Such a type never reaches completed
	 * status for the rest of this instance's life.
	 */
	private Set failedResourceTypes = new HashSet();

	public ADQueueProcessor(String domainName, Long domainResId, Long updateStartTime, int updateType, Long customerID) {
		this.domainName = domainName;
		this.domainResId = domainResId;
		this.updateStartTime = updateStartTime;
		this.updateType = updateType;
		this.customerID = customerID;
		SyMLogger.info (this.logger, this.sourceClass, "ADQueueProcessor", "Creating an instance of ADQueueProcessor with hashcode: "+this.hashCode());
	}

	/**
	 * The returned size is read after the lock is released, so it may already reflect later adds
	 * or removals by run.
	 */
	public int addToQueue(ADQueueList qList) {
		String sourceMethod = "addToQueue";
		SyMLogger.debug (logger, sourceClass, sourceMethod, "addToQueue() invoked with List: {0} from instance: " + this.hashCode(), new Object[] {qList});
		if(! isActive) {
			SyMLogger.info (logger, sourceClass, sourceMethod, "WARNING!!! addToQueue() invoked with List: " + qList + " from inactive instance: " + this.hashCode());
			throw new RuntimeException("ADQueueProcessor: Queue is not active: "+this);
		}
		synchronized(adObjectsQueueInAccess) {
			adObjectsQueue.add(qList);
		}
		return adObjectsQueue.size();
	}

	@Override
	public void run() {
		String sourceMethod = "run";
		SyMLogger.info (logger, sourceClass, sourceMethod, "Starting run() at: "+ SyMUtil.getDate(System.currentTimeMillis())+ " from instance: "+this.hashCode());
		try {
			while(true) {
				Thread.currentThread().sleep(TIME_DELAY_BETWEEN_UPDATES);
				// Both conditions must hold: with the flag set but chunks still pending, the loop
				// keeps draining.
				if(isADRetrievalCompleted && isQEmpty()) {
					break;
				}
				ADQueueList nextQList = null;
				try {
					if(adObjectsQueue.size()<=0) {
						continue;
					}
					synchronized(adObjectsQueueInAccess) {
						nextQList = (ADQueueList) adObjectsQueue.remove(0);
					}
					SyMLogger.debug (logger, sourceClass, sourceMethod, "Invoking processQList() with QList: {0} from instance: "+this.hashCode(), new Object[]{nextQList});
					processQList(nextQList);
				}
				catch(Exception ex) {
					// A failing chunk is logged and dropped, and the loop carries on with the next
					// chunk instead of ending the thread.
					SyMLogger.error (logger, sourceClass, sourceMethod,"Caught exception while processing QList: "  + nextQList + " for domain: " + domainName, ex);
				}
			}
		}
		catch(Exception ex1) {
			SyMLogger.error (logger, sourceClass, sourceMethod,"Caught exception fron run() of ADQueueProcessor for domain: "  + domainName, ex1);
			// Reached when something outside the per-chunk try fails, such as an interrupted
			// sleep; any pending chunks are discarded.
			adObjectsQueue.clear();
			throw new UnsupportedOperationException("Not supported yet.");
		}
		finally {
			SyMLogger.info (logger, sourceClass, sourceMethod, "Ending run() at: "+SyMUtil.getDate(System.currentTimeMillis())+ " from instance: "+this.hashCode());
			// Runs on both normal and exceptional exits, so producers learn the consumer is gone
			// through addToQueue's exception.
			this.isActive=false;
		}
	}

	private void processQList(ADQueueList qList) throws Exception {
		String sourceMethod = "processQList";
		// Null or empty chunks return before any status update, even when flagged first or last.
		if((qList==null) || (qList.isEmpty()) ) {
			SyMLogger.info (logger, sourceClass, sourceMethod, "invoked processQList() with empty List: " +qList+" from instance: "+this.hashCode());
			return;
		}
		int resourceType = qList.containedResourceType;
		int startIndex = qList.startIndex;
		int endIndex = qList.endIndex;
		int totalSize = qList.totalSize;
		int resSize = qList.size();
		SyMLogger.info (logger, sourceClass, sourceMethod, "invoked processQList() with QList: ListSize: "+resSize+" resourceType: "+resourceType+ " startIndex: "+startIndex+" endIndex: "+endIndex+" total: "+totalSize+" from instance: "+this.hashCode());

		if(qList.isFirstList) { //To update the progress status only at first chunk from AD
			SyMLogger.info (logger, sourceClass, sourceMethod, "First QList for resource type: "+resourceType+" with domainName: "+ domainName+ " from instance: "+this.hashCode());

			ADDataUpdator.getInstance().updateADUpdateStatus(domainResId, resourceType, ADDataUpdator.INPROGRESS, updateStartTime);
		}
		// Each element is the row list of one resource. Each record commits on its own, so records
		// written before a failure stay committed.
		for(int s=0; s<resSize; s++)
		{
			List rList = (List) qList.get(s);
			SyMLogger.debug (logger, sourceClass, sourceMethod, "Going to add/update the List : {0} from instance: {1}", new Object[] {rList,hashCode()});
			updateResourceWithCurrentTime(rList, updateStartTime);
			try {
				SyMUtil.getUserTransaction().begin();
				// A type-2 record containing an ADDCUser row goes to the DC user update. Every
				// other record gets the customer ID and goes through the general add-or-update.
				if(resourceType == 2 && DBUtil.getRowForTable(rList, "ADDCUser")!=null) { //For DC User details
					ADDataUpdator.getInstance().updateLastestDCUserInfo(domainName, rList);
				}
				else {
					updateCustIDForRes(rList, this.customerID);
					ResourceDataPopulator.addOrUpdateResource(rList, resourceType);
				}
				SyMUtil.getUserTransaction().commit();
			}
			catch(Exception ex) {
				SyMLogger.error (logger, sourceClass, sourceMethod, "Caught exception while populating ADResource details in DB: " + rList + "\t resourceType: "+resourceType, ex);
				ADDataUpdator.getInstance().updateADUpdateStatus(domainResId, resourceType, ADDataUpdator.ERROR, updateStartTime);
				failedResourceTypes.add(Integer.valueOf(resourceType));
				try {
					SyMUtil.getUserTransaction().rollback();
				}
				catch(Exception ex2) {
					SyMLogger.error (logger, sourceClass, sourceMethod, "Caught exception while rollback the ADResource details population in DB: " + rList+ "\t resourceType: "+resourceType, ex2);
				}
				// Rethrowing skips the rest of this chunk. run logs the exception and moves on to
				// the next chunk.
				throw new SyMException(1001, ex);
				//TODO : STILL we have to see whether to go to next record or stop in the middle
			}
		}

		// Completion status (5002) and cleanup happen only for the chunk flagged last. If any
		// earlier chunk failed, the status stays at 5003 and no cleanup is done.
		if(qList.isLastList && !failedResourceTypes.contains(Integer.valueOf(resourceType))) { // Updating the last update time and status only at the ends of updates
			SyMLogger.info (logger, sourceClass, sourceMethod, "Last QList for resource type: "+resourceType+" with domainName: "+ domainName+ " from instance: "+this.hashCode());

			ADDataUpdator.getInstance().updateADUpdateStatus(domainResId, resourceType, ADDataUpdator.COMPLETED, updateStartTime);
			// Old entries are deleted only for updateType 5000, the value ADToDBUpdator labels
			// COMPLETE_UPDATE, using updateStartTime as the cutoff.
			if(updateType == 5000) {
				ADDataUpdator.getInstance().checkAndDeleteOldEntriesFromDB(domainName, resourceType, updateStartTime);
			}
		}
	}

	public boolean isQEmpty() {
		return adObjectsQueue.isEmpty();
	}

	public int getQSize() {
		return adObjectsQueue.size();
	}

	private void updateResourceWithCurrentTime(List rList, Long currUpdateTime) throws Exception {
		String sourceMethod = "updateResourceWithCurrentTime";
		// Stamps the Resource row in place; a record without a Resource row is left unchanged.
		Row resRow = DBUtil.getRowForTable(rList, "Resource");
		if(resRow!=null) {
			resRow.set("DB_UPDATED_TIME", currUpdateTime);
		}
	}

        private void updateCustIDForRes(List rList, Long customerID) throws Exception {
		String sourceMethod = "updateCustIDForRes";
		// Sets CUSTOMER_ID on the Resource row, then appends that row to the list
		// DBUtil.RemoveRowFromList returns.
		Row resRow = DBUtil.getRowForTable(rList, "Resource");
		if(resRow!=null) {
			resRow.set("CUSTOMER_ID", customerID);
		}
		rList = DBUtil.RemoveRowFromList(rList, "Resource");
		rList.add(resRow);
	}
}
