/*
 * Schedules inventory scans and keeps the shared task list, a Hashtable from resource id to the
 * owning task object. The table is stored in the cache under "InvScanTaskList" with type 2.
 * executeTaskNow picks the clients, skips those already in the task list through getClientsToScan,
 * and hands the rest to the scheduler as an asynchronous InvScanTask. The synchronized static
 * methods read the table from the cache, change it and write it back, letting callers see whether
 * a resource is already being scanned.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvScanTaskExecutor {
	
	private static Logger logger = Logger.getLogger("InventoryLog");
	
	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private InvScanTaskExecutor() {
		logger.log(Level.INFO, "InvScanTaskExecutor constructor called");
		
	}
	
	/**
	 * Collects the clients to scan, either from the given hashtable or all computers of the
	 * technician, skips those already in the task list and schedules InvScanTask for the rest.
	 */
	public static void executeTaskNow(final Hashtable hashClients, final Long customerId, final Long technicianId) throws SyMException {
		HashMap lisClients = null;
		HashMap lisClientsToScan = null;
		List domainsToScan = new ArrayList();
		int scanType = 0;
		try {
			// A null table, or a missing or empty CLIENTS map, selects every computer of the
			// technician. The customer id for that lookup comes from CustomerInfoUtil; the
			// customerId parameter is only passed on in the task properties.
			if (hashClients != null) {
				logger.log(Level.FINE, "Hashtable of clients is not null. Values are : " + hashClients);
				logger.log(Level.FINE, "List of clients present in the hashtable are : " + hashClients.get("CLIENTS"));
				lisClients = (HashMap) hashClients.get("CLIENTS");
				logger.log(Level.FINE, "List of clients after type cast are : " + lisClients);
				domainsToScan = (List) hashClients.get("DOMAINS");
				logger.log(Level.FINE, "List of clients after type cast are : " + domainsToScan);
				scanType = ((Integer)(hashClients.get("SCAN_TYPE") != null ? hashClients.get("SCAN_TYPE") : Integer.valueOf(0)));
				if (lisClients == null || lisClients.isEmpty()) {
					final List clients = SoMUtil.getInstance().getManagedComputerResourceIDsByTech(technicianId, CustomerInfoUtil.getInstance().getCustomerId());
					lisClients = InvDBUtil.getInstance().getScanStatus((ArrayList)clients);
					logger.log(Level.FINE, "List of clients are : " + lisClients);
					lisClientsToScan = getClientsToScan(lisClients);
					logger.log(Level.FINE, "List of clients to be scanned are : " + lisClientsToScan);
				}
				else {
					logger.log(Level.FINE, "List of clients are : " + lisClients);
					lisClientsToScan = getClientsToScan(lisClients);
					logger.log(Level.FINE, "List of clients to be scanned are : " + lisClientsToScan);
				}
			}
			else {
				logger.log(Level.INFO, "Hashtable of clients is null. So getting all clients in SoM for performing Inventory Scan.");
				final List clients = SoMUtil.getInstance().getManagedComputerResourceIDsByTech(technicianId, CustomerInfoUtil.getInstance().getCustomerId());
				lisClients = InvDBUtil.getInstance().getScanStatus((ArrayList)clients);
				logger.log(Level.FINE, "List of clients are : " + lisClients);
				lisClientsToScan = getClientsToScan(lisClients);
				logger.log(Level.FINE, "List of clients to be scanned are : " + lisClientsToScan);
			}
			// When every chosen client is already in the task list, nothing is scheduled and only
			// a warning is logged; InvScanTask checks the list again when it runs.
			if (lisClientsToScan != null && lisClientsToScan.size() != 0) {
				logger.log(Level.FINE, "Set of computers to scan are : " + lisClientsToScan);
				// Keys match those InvScanTask.executeTask reads. No AUDIT_ID is set, so the task
				// creates its own audit entry, and DOMAINS may be null when the table lacks it.
				final Properties hashClientsToScan = new Properties();
				hashClientsToScan.put("CLIENTS", lisClientsToScan);
				hashClientsToScan.put("DOMAINS", domainsToScan);
				hashClientsToScan.put("CUSTOMER_ID", customerId);
				hashClientsToScan.put("TECHNICIAN_ID", technicianId);
				hashClientsToScan.put("SCAN_TYPE", scanType);
				final HashMap taskInfoMap = new HashMap();
				taskInfoMap.put("taskName", "InvScanTaskTemplate");
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				logger.log(Level.FINE, "Task Info  which is passed to Scheduler.executeAsynchronously(): " + hashClientsToScan);
				// Returns once the task is queued; errors raised while the task runs are logged by
				// the task, not thrown from here.
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.inventory.InvScanTask", taskInfoMap, hashClientsToScan);
			}
			else {
				logger.log(Level.WARNING, "The given set of computers are already in scanning list");
			}
		}
		catch (SyMException ex) {
		    throw ex;
		}
		catch (Exception ex2) {
		    throw new SyMException(1001, ex2);
		}
	}
	
	/**
	 * Returns the entries of the given clients map whose resource ids are not already
	 * present in the InvScanTask task list.
	 *  
	 * @param lisClients - map of resource id to client values
	 * @return the clients that are not being scanned yet
	 */
	private static HashMap getClientsToScan(final HashMap lisClients) {
		logger.log(Level.FINE, "getClientsToScan is called!!");
		final HashMap lisClientsToScan = new HashMap();
		final InvDataUpdateHandler invDataUpdateHandler = new InvDataUpdateHandler();
		logger.log(Level.FINE, "getClientsToScan(). List of clients in arguments is : " + lisClients);
		final Set keys = lisClients.keySet();
		final Iterator keyIte = keys.iterator();
		if (keyIte != null) {
			while (keyIte.hasNext()) {
				final Long resid = (Long) keyIte.next();
				try {
					// Builds a new map and leaves the argument unchanged, unlike
					// InvScanTask.filterResourceToScan, which removes entries in place; an
					// exception for one resource skips only that resource.
					final Object taskObj = getTaskFromList(resid);
					if (taskObj != null) {
						logger.log(Level.WARNING, "InvScanTask is already started for the computer: " + resid);
					} else {
						logger.log(Level.FINE, "getClientsToScan(...) ------> Going to add element : " + resid + " to taskList");
						lisClientsToScan.put(resid, lisClients.get(resid));
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Exception occured : " + ex);
				}
			}
		}
		logger.log(Level.FINE, "List of clients to scan are : " + lisClientsToScan);
		return lisClientsToScan;
	}
	
	/**
	 * Read-modify-write of the cached table, synchronized on the class so concurrent calls in this
	 * JVM do not drop entries. A second add for the same resource replaces its owner.
	 */
	public static synchronized void addToTaskList(final Long resid, final Object updateTask) {
		Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("InvScanTaskList", 2);
		if (taskList == null) {
			taskList = new Hashtable();
		}
		taskList.put(resid, updateTask);
		ApiFactoryProvider.getCacheAccessAPI().putCache("InvScanTaskList", taskList, 2);
	}
	
	/**
	 * Returns the removed task object, or null when no table is cached or the resource has no
	 * entry; the table is written back after removal.
	 */
	public static synchronized Object removeFromTaskList(final Long resid) {
		final Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("InvScanTaskList", 2);
		if (taskList == null) {
			return null;
		}
		final Object removed = taskList.remove(resid);
		ApiFactoryProvider.getCacheAccessAPI().putCache("InvScanTaskList", taskList, 2);
		logger.log(Level.FINE, "Removing from InvScanTask List: Resource ID : " + resid + "   TaskObject: " + removed);
		return removed;
	}
	
	/**
	 * Returns null when no table has been cached yet.
	 */
	public static synchronized Object getTaskFromList(final Long resid) {
		logger.log(Level.INFO, "Getting the task from the the List for the Resource ID : " + resid);
		final Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("InvScanTaskList", 2);
		if (taskList == null) {
			return null;
		}
		return taskList.get(resid);
	}
	
	/**
	 * True when any task object is registered for the resource.
	 */
	public static synchronized boolean isUpdateInProgress(final Long resid) {
		final Object taskObj = getTaskFromList(resid);
		return taskObj != null;
	}
}
