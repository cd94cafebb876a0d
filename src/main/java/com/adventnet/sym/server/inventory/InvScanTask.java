/*
 * Starts an inventory scan for a map of clients keyed by resource id and tracks the clients' scan
 * status. executeTask takes the map from the task properties, or builds it from the scan status of
 * every managed computer. It then drops clients already held in the shared InvScanTaskExecutor
 * task list and registers the rest with this instance. Next it creates an audit entry if none was
 * passed, writes a TaskDetails row, registers group-event notification and starts the scan.
 * updateClientsScanStatus and removeAllTasklistClients take a task-list client map and return a
 * copy without the resources they removed from that shared list.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.groupevent.GroupEventProperties;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Scheduler task that starts inventory scanning for a set of clients and tracks
 * the scan status of the clients in its task list.
 */

public class InvScanTask implements SchedulerExecutionInterface
{
    public static final String TASK_NAME = "InvScanTask";
    private Logger logger = Logger.getLogger("InventoryLog");
    private String sourceClass = "InvScanTask";
    /**
     * Map from Long resource id to client value; after filterResourceToScan it holds only the
     * clients this instance registered or kept, and it is handed to initiateInventoryScan.
     */
    private HashMap lisClientsToScan = null;
    private List lisDomains = null;
    /**
     * Resource ids this instance added to the shared task list; used as the client set of a newly
     * created audit entry.
     */
    private List clientstoScan = new ArrayList();
    /**
     * TaskDetails row written once per instance; taskID holds the id returned when it is added.
     */
    private Row scanTaskRow = null;
    /**
     * Stays true only when the properties carry no CLIENTS map; it picks the TASKNAME when every
     * managed computer is scanned.
     */
    private boolean isScheduledScan = true;
    Long taskID = null;
    Long customerID = null;
    Long technicianID = null;
    Long auditID = null;
    /**
     * Value 1 makes removal of a resource whose pre-scan failed also reset its scan parameters
     * through InventoryDataPopulator.
     */
    int scanType = 0;
    
    /**
     * Invoked by the scheduler. Uses the clients passed in the task properties, or all
     * managed computers when none are given, and starts the inventory scan for them.
     * @param taskProps
     */
    @Override
    public void executeTask(final Properties taskProps) {
    	final String sourceMethod = "executeTask";
    	final Long startTime = new Long(System.currentTimeMillis());
    	List lisReceivedClients = null;
        final InvDataUpdateHandler invDataUpdateHandler = new InvDataUpdateHandler();
        SyMLogger.info(logger, sourceClass, sourceMethod, "InvScanTask is invoked at " + startTime);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Executing InvScanTask");
        // A CLIENTS entry marks an on-demand run: SCAN_TYPE defaults to 0, and a missing AUDIT_ID
        // leaves auditID null so a new audit entry is made below.
        if (taskProps != null && taskProps.get("CLIENTS") != null) {
            lisClientsToScan = (HashMap) taskProps.get("CLIENTS");
            lisDomains = (List) taskProps.get("DOMAINS");
            customerID = (Long) taskProps.get("CUSTOMER_ID");
            technicianID = (Long) taskProps.get("TECHNICIAN_ID");
            scanType = ((Integer)(taskProps.get("SCAN_TYPE") != null ? taskProps.get("SCAN_TYPE") : Integer.valueOf(0)));
            auditID = (Long)(taskProps.get("AUDIT_ID") != null ? taskProps.get("AUDIT_ID") : null);
            isScheduledScan = false;
        }
        else {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Clients list is empty. InvScanTask is exiting");
            // Falls back to all managed computers; if this lookup throws, the map is not
            // reassigned and the filter call below can fail into the outer catch, which logs and
            // returns.
            try {
                final List lisClients = SoMUtil.getInstance().getManagedComputerResourceIDs(null);
                lisClientsToScan = InvDBUtil.getInstance().getScanStatus((ArrayList)lisClients);
            }
            catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting resids", e);
            }
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "ObjectStore - clients at InvScanTask " + taskProps);
        try {
            lisClientsToScan = this.filterResourceToScan(lisClientsToScan);
            // Filtering happens before the audit entry is made, so an empty result returns with no
            // audit entry and no TaskDetails row.
            if (lisClientsToScan.size() <= 0) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "No clients are sent to perform inventory scan task");
                return;
            }
            try {
                // An AUDIT_ID passed in the properties is reused; otherwise one is created for the
                // clients registered by filterResourceToScan.
                if (auditID == null) {
                    auditID = InvAuditPopulator.populateInvAuditEntry(clientstoScan, 1);
                }
            }
            catch (SyMException e) {
            	SyMLogger.error(logger, sourceClass, sourceMethod, "InvAuditEntry population failed with exception.", e);
                return;
            }
            this.initiateInventoryScan(lisClientsToScan);
        }
        catch (Exception e2) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing InvScanTask.", e2);
            return;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Completed execution of InvScanTask.");
    }
    
    /**
     * Edits the given map in place and returns the same map. A resource already in the task list
     * is removed from it; any other is registered with this instance as owner and added to
     * clientstoScan. If registration throws, the resource stays in the map and is still scanned,
     * but is left out of clientstoScan.
     */
    private HashMap filterResourceToScan(final HashMap lisClients) throws Exception {
		final String sourceMethod = "addToTaslList";
		final HashMap lisClientsToScan = lisClients;
		final Set keys = lisClients.keySet();
		final Iterator keyIte = keys.iterator();
		if (keyIte != null) {
			while (keyIte.hasNext()) {
				final Long resid = (Long) keyIte.next();
				Object taskObj = InvScanTaskExecutor.getTaskFromList(resid);
				if (taskObj != null) {
					SyMLogger.warning(logger, sourceClass, sourceMethod, "InvScanTask is already started for client : " + resid);
					// Removing through the iterator keeps the keySet iteration valid while the map
					// shrinks.
					keyIte.remove();
				} else {
					try {
						InvScanTaskExecutor.addToTaskList(resid, this);
						clientstoScan.add(resid);
					} catch (final Exception ex) {
						SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding resid : " + resid + " to tasklist\n", ex);
					}
				}
			}
		}
		return lisClientsToScan;
	}
    
    private void initiateInventoryScan(final HashMap lisClientsToScan2) throws Exception {
		final String sourceMethod = "initiateInventoryScan";
		final InvDataUpdateHandler obj = new InvDataUpdateHandler();
		final List tempList = SoMUtil.getInstance().getManagedComputerResourceIDs((Criteria) null);
		// The TaskDetails row is built only on the first call for this instance; later calls reuse
		// taskID.
		if (this.scanTaskRow == null) {
			this.scanTaskRow = new Row("TaskDetails");
			this.scanTaskRow.set("TYPE", new Integer(99));
			this.scanTaskRow.set("CREATIONTIME", System.currentTimeMillis());
			this.scanTaskRow.set("STARTTIME", System.currentTimeMillis());
			this.scanTaskRow.set("STATUS", "RUNNING");
			// Compares counts only, not identities: with 50 managed computers and 50 clients the
			// name is the complete or scheduled scan, while with 12 clients it is inventory_scan
			// and the description reads 12 clients.
			if (tempList.size() == lisClientsToScan2.size()) {
				if (this.isScheduledScan) {
					this.scanTaskRow.set("TASKNAME", "inventory_scheduled_scan");
				} else {
					this.scanTaskRow.set("TASKNAME", "inventory_complete_scan");
				}
				this.scanTaskRow.set("DESCRIPTION", "Inventory Scan Task is initiated for all client");
			} else {
				this.scanTaskRow.set("TASKNAME", "inventory_scan");
				this.scanTaskRow.set("DESCRIPTION", "Inventory Scan Task is initiated for : " + lisClientsToScan2.size() + " clients");
			}
			final InvUtil utilobj = new InvUtil();
			this.taskID = utilobj.addInvScanTask(this.scanTaskRow);
		}
		SyMLogger.info(logger, sourceClass, sourceMethod, "Going to Initiate the scanning for AUDIT ID : " + this.auditID);
		final ArrayList scanResIds = new ArrayList(lisClientsToScan2.keySet());
		final GroupEventProperties groupEventProperties = new GroupEventProperties();
        // 360000 ms is six minutes, the same limit updateClientsScanStatus uses to time out a
        // client with no queued data.
        groupEventProperties.setTimeOut(360000L);
        final Properties properties = new Properties();
        properties.put("taskId", this.taskID);
        properties.put("clients", lisClientsToScan2);
        groupEventProperties.setCustomProperties(properties);
        // Group ids are the client map keys, and the custom properties carry the task id and the
        // whole client map; the INV_SCAN_ONDEMAND type is used for scheduled runs too.
        GroupEventNotifier.getInstance().addGroupIdsForNotification(scanResIds, GroupEventNotifierConstants.INV_SCAN_ONDEMAND, groupEventProperties);
		obj.initiateClientsScan(this.auditID, lisClientsToScan2);
	}
    
    
    /**
     * Iterates the original map but removes from a clone, which is what is returned. Each resource
     * is matched to its InvClientScanStatus row in dobj. Row changes are persisted once, after the
     * loop, and only if some row was updated.
     */
    public HashMap updateClientsScanStatus(final HashMap taskListClients, final DataObject dobj) throws Exception {
		final String sourceMethod = "updateClientsScanStatus";
		final HashMap templist = (HashMap) taskListClients.clone();
		final List timedOutList = new ArrayList();
		boolean bUpdateNeeded = false;
		final Set keys = taskListClients.keySet();
		final Iterator keyIte = keys.iterator();
		if (keyIte != null) {
			while (keyIte.hasNext()) {
				final Long resourceid = (Long) keyIte.next();
				SyMLogger.info(logger, sourceClass, sourceMethod, " Resid: " + resourceid);
				final Column col = Column.getColumn("InvClientScanStatus", "RESOURCE_ID");
				Criteria crit = new Criteria(col, resourceid, QueryConstants.EQUAL);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed : " + crit);
				Row row = dobj.getRow("InvClientScanStatus", crit);
				if (row != null) {
					try {
						final Long resid = (Long) row.get("RESOURCE_ID");
						final Long startTime = (Long) row.get("PROCESS_START_TIME");
						final Long currTime = System.currentTimeMillis();
						// The interval is read from configuration with "60000" as its default and
						// is compared with a millisecond difference. For example, start 100000 and
						// now 250000 give 150000, which is at least 60000, so the queue is
						// checked.
						final int compareInterval = InvDBUtil.getInstance().getTimeInterval("DATA_IN_Q_CHECK_INTERVAL", "60000");
						final long timeInterval = currTime - startTime;
						if (timeInterval >= compareInterval) {
							final boolean retVal = InvDBUtil.getInstance().isCompDataPresentInQueue(this.auditID, resid);
							final String strVal = (String) row.get("REMARKS");
							// When data is queued, the remark is set once and the loop moves on.
							// If the remark is already set, nothing changes, and because the
							// timeout branch is an else-if such a client is never timed out here.
							if (retVal) {
								if (strVal.compareTo("dc.inventory.remark.db.Inv_data_in_Queue") != 0) {
									row.set("REMARKS", "dc.inventory.remark.db.Inv_data_in_Queue");
									row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.Inv_data_in_Queue", null));
									dobj.updateRow(row);
									if (!bUpdateNeeded) {
										bUpdateNeeded = true;
									}
									continue;
								}
							} else if (timeInterval >= 360000L) {
								row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
								row.set("PROCESS_END_TIME", System.currentTimeMillis());
								row.set("REMARKS", "dc.inventory.remark.db.scannin_time_out");
								row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.scannin_time_out", null));
								dobj.updateRow(row);

								if (!bUpdateNeeded) {
									bUpdateNeeded = true;
								}
								InvDBUtil.updateScanFailedErrorCode(resid, new Integer(InvObject.TIMEOUT_ERROR));
								SyMLogger.info(logger, sourceClass, sourceMethod, "Data colln time exceeded 10 min. So, removing resid : " + resid);
								InvScanTaskExecutor.removeFromTaskList(resid);
								if (scanType == 1 && InvDBUtil.getInstance().isPreScanFailed(resid)) {
									InventoryDataPopulator.updateScanParams(null, null, resid, 1, false, 0L, 0L, true, true, false);
								}
								// Timed-out resources are gathered for the WAN cleanup after the
								// loop.
								timedOutList.add(resid);
								templist.remove(resid);
							}
						}
					} catch (final Exception ex) {
						SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing client scan status and removing its resid from list", ex);
					}
				} else {
					try {
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Removing resource id : " + resourceid + " from tasklist");
						InvScanTaskExecutor.removeFromTaskList(resourceid);
						if (scanType == 1 && InvDBUtil.getInstance().isPreScanFailed(resourceid)) {
							InventoryDataPopulator.updateScanParams(null, null, resourceid, 1, false, 0L, 0L, true, true, false);
						}
						templist.remove(resourceid);
					} catch (final Exception ex) {
						SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while removing client from tasklist", ex);
					}
				}
			}
		}
		// One persistence update writes every row changed by the remark and timeout branches.
		if (bUpdateNeeded) {
			SyMUtil.getPersistence().update(dobj);
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Data colln time exceeded 10 min. timedOutList : " + timedOutList);
		if (timedOutList.size() > 0) {
			final WANHandler wanHandler = WANHandler.getInstance();
			// WAN memory is cleared, with operation code 2, only when a timed-out resource is a
			// WAN resource.
			if (wanHandler.containsWANResource(timedOutList)) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "going to clear memory  for WAN inventory scanning");
				wanHandler.clearResourceOperations(2, timedOutList);
				SyMLogger.info(logger, sourceClass, sourceMethod, "cleared the memory for WAN inventory scanning");
			}
		}
		return templist;
	}
    
    /**
     * Removes every key from the shared task list. A key whose removal throws stays in the
     * returned clone, so the result is empty only when all removals succeed.
     */
    public HashMap removeAllTasklistClients(final HashMap taskListClients) throws Exception {
		final String sourceMethod = "removeAllTasklistClients";
		final HashMap templist = (HashMap) taskListClients.clone();
		final Set keys = taskListClients.keySet();
		final Iterator keyIte = keys.iterator();
		if (keyIte != null) {
			while (keyIte.hasNext()) {
				try {
					final Long resid = (Long) keyIte.next();
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Removing resource id : " + resid + " from tasklist");
					InvScanTaskExecutor.removeFromTaskList(resid);
					templist.remove(resid);
				} catch (final Exception ex) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while removing all clients from tasklist", ex);
				}
			}
		}
		return templist;
	}
    
    /**
     * Only logs: it neither removes task-list entries nor stops scans already started.
     */
    public void stopTask() throws Exception {
        String sourceMethod = "stopTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Invoked stopTask() of  InvScanTask.");
    }
}
