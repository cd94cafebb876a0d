/*
 * Stores one computer's inventory scan, sent by an agent as JSON, into the inventory tables.
 * populateInventoryDetails first reads the agent header and resolves the resource and audit IDs.
 * It then either requests a full rescan when a diff is out of step with the stored scan, records
 * an empty scan, or runs populateInventoryData. populateInventoryData fills shared data objects
 * section by section, commits them in one transaction and updates the InvComputerScan bookkeeping.
 * The per-scan values live in static fields that these methods share, so they are set at the start
 * of a scan and cleared by resetStaticData at its end.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keeps one scan's state in static fields read by the static helpers below, while
 * populateInventoryDetails holds InvDataPopulator.POPULATION_SUMMARY_LOCK during the whole scan.
 */
@SuppressWarnings("rawtypes")
public class InventoryDataPopulator {

	/**
	 * Scan type codes, passed as LAST_SCAN_TYPE to updateScanParams and as SCAN_TYPE to
	 * initiateOnDemandScan.
	 */
	public static final int FULL_SCAN = 1;
	private static final int DIFF_SCAN = 0;
	/**
	 * Lazily created singleton returned by getInstance; it also carries loggedOnUsers for the
	 * notifications sent in populateInventoryData.
	 */
	private static InventoryDataPopulator dataPopulator = null;
	private static String sourceClass = "InventoryDataPopulator";
	/**
	 * Pending rows collected by the section populators and written together by commitDataObject;
	 * each call of the constructor replaces all four with empty objects.
	 */
	public static DataObject inventoryAddDO = null;
	public static DataObject inventoryNWAddDO = null;
	public static DataObject inventoryUpdateDO = null;
	public static DataObject inventoryCompAddDO = null;

	public static final String OBJECTS_ADDED = "0";
	public static final String OBJECTS_REMOVED = "1";
	public static final String OBJECTS_UPDATED = "2";
	public static final String OBJECTS_UNCHANGED = "3";
	/**
	 * Per-scan values set from the agent header in populateInventoryDetails and restored to these
	 * defaults by resetStaticData.
	 */
	public static Long resourceID = 0L;
	public static Long customerID = 1L;
	public static Long previousScanTime = 0L;
	public static Long currentScanTime = 0L;
	public static Long auditID = 0L;
	public static String computerName = "";
	public static String domainName = "";
	public static JSONObject inventoryData = null;
	/**
	 * Cached once by getTrimValue and not cleared by resetStaticData, so it keeps its first loaded
	 * value for the life of the class.
	 */
	public static String trimColumnValues = null;
	public static boolean isDiffScan = false;
	public static boolean isFirstScan = false;
	public static boolean isUserScan = false;
	public static Long computerOffsetTime = 0L;

	/**
	 * Instance field, unlike the other scan state; it defaults to "--" when the agent header has
	 * no LOGGED_ON_USER.
	 */
	public String loggedOnUsers = "";
	
	private static Logger logger = Logger.getLogger("InventoryLog"); // NO I18N
	private static Logger log = Logger.getLogger("InvSummaryLog"); // NO I18N
	

	/**
	 * Besides building an instance, the constructor resets the four static data objects, so
	 * calling new InventoryDataPopulator() clears rows left by an earlier scan.
	 */
	public InventoryDataPopulator() {
		super();
		inventoryAddDO = new WritableDataObject();
		inventoryNWAddDO = new WritableDataObject();
		inventoryUpdateDO = new WritableDataObject();
		inventoryCompAddDO = new WritableDataObject();
	}

	/**
	 * Not synchronized, so two first callers at once could each build an instance.
	 */
	public static InventoryDataPopulator getInstance() {
		if (dataPopulator == null) {
			dataPopulator = new InventoryDataPopulator();
		}
		return dataPopulator;
	}

	/**
	 * Stores the inventory data sent by the agent for one computer.
	 * 
	 * @param agentData
	 * @param isDiffData
	 * @param queueData
	 * @param isSWNotification
	 * @param isUserData
	 * @throws SyMException
	 */
	public void populateInventoryDetails(JSONObject agentData,
			boolean isDiffData, DCQueueData queueData,
			boolean isSWNotification,boolean isUserData) throws SyMException {
		
		// Every later step reads and writes the static scan fields, so scans are serialized on
		// this shared lock for their whole run.
		synchronized (InvDataPopulator.POPULATION_SUMMARY_LOCK) {
		
		String sourceMethod = "populateInventoryDetails";
		// Holds the agent-supplied resource ID; the finally block sends the scan-complete event
		// only when this was assigned, that is once the header parsed.
		Long resId = null;
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called."); // NO I18N
		try {
			// Published to the static fields so the static helpers and section populators can read
			// them without parameters.
			isDiffScan = isDiffData;
			inventoryData = agentData; // Store JSONObject to be passed while adding scan data
			isUserScan  = isUserData;
			List swAuditList = new ArrayList();
			List hwAuditList = new ArrayList();
			List deviceAuditList = new ArrayList();
			// Starts from the caller's notification flag; populateInventoryData forces it to true
			// when any hardware or software audit entries are produced.
			InvDataPopulator.isAlertGenNeeded = isSWNotification;
			// Resets the shared data objects
			new InventoryDataPopulator();
			// Throws SyMException when AgentParams, the computer name or the domain name is
			// missing, before any state except the fields above has changed.
			HashMap retStr = getComputerAndDomainName(agentData);
			computerName = retStr.get("COMPUTER_NAME").toString(); // NO I18N
			domainName = retStr.get("DOMAIN_NETBIOS_NAME").toString(); // NO I18N
			customerID = Long.parseLong(retStr.get("CUSTOMER_ID").toString()); // NO I18N
			previousScanTime = Long.parseLong(retStr.get("prevScanTime").toString()); // NO I18N
			currentScanTime = Long.parseLong(retStr.get("currScanTime").toString()); // NO I18N
			resourceID = Long.parseLong(retStr.get("RESOURCE_ID").toString()); // NO I18N
			
			computerOffsetTime=InvDBUtil.getInstance().getComputerOffsetTime(resourceID);
			
			resId = resourceID;
			// A resource ID of 0 from the agent means it is not known, so the managed computer is
			// looked up by name, domain and customer; a null result sends control to the "not
			// managed" log branch.
			if (resourceID.compareTo(0L) == 0) {
				resourceID = SoMUtil.getInstance().getManagedCompResourceId(
						computerName, domainName, customerID);
			}

			if (resourceID != null) {
				auditID = getAuditID(resourceID, agentData);
				getTrimValue();
				
				// The sync check compares the stored scan times with previousScanTime, so it must
				// run after the header fields are assigned.
				boolean isDataSync = isScanDataInSync();
				// Taken only for diff data when the stored scan is not in sync with the agent,
				// since applying a diff to the wrong baseline would corrupt the stored inventory;
				// the data itself is not stored in this branch.
				if (isDiffScan && (!isDiffScan || !isDataSync)) {
					boolean isLastScanFailed = InvDBUtil.getInstance().isPreScanFailed(resourceID);
					// When the previous scan failed and this audit is a scheduled one, the
					// computer-to-audit relation is updated even though the data is discarded.
					if (isLastScanFailed && InvDataPopulator.isScheduledScan(auditID)){
						InventoryDataPopulatorUtil.updateComputerAudit(resourceID, auditID);
						SyMLogger.info(logger, sourceClass, sourceMethod, computerName + " : Successfully updated computer audit relation table...");
					}
					
					// IS_FULL_SCAN_INITIATED prevents a second full scan from being requested for
					// each further out-of-sync diff until a successful scan clears it.
					if (!isFullScanInitiated()) {
						Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
						if(technicianID != null) {
							initiateOnDemandScan(FULL_SCAN, auditID, technicianID);
							// Records the scan as failed and the full scan as initiated; both
							// flags are cleared by the successful path in populateInventoryData.
							updateScanParams(computerName, domainName, resourceID, DIFF_SCAN, false, previousScanTime, currentScanTime, false, true, true); 
						}
					}
					
				} else if (!checkIfDataEmpty(agentData)) {

					// Kept in the instance field so populateInventoryData can pass it on with
					// prohibited-software notifications.
					loggedOnUsers = retStr.get("LOGGED_ON_USER") != null?retStr.get("LOGGED_ON_USER").toString():"--";
					// The OS type is worked out before the computer row is added or updated, and
					// the same value is handed to the computer and OS populators.
					Object osType = InvDBUtil.getInstance().getOSTypeForComputerTable(agentData, resourceID);
					InventoryDataPopulatorUtil.addOrUpdateComputerInfo(
							resourceID, osType);
					populateInventoryData(auditID, agentData, isDiffData,
							queueData, osType, isUserData,swAuditList,
							hwAuditList, deviceAuditList,customerID);

					InvDataPopulator.setClientScanStatus(computerName,
							resourceID, true);
					ArrayList auditIDs = new ArrayList();
					auditIDs.add(auditID);
			
					// Post-population work such as alerts is handed to the
					// "inv-post-population-data" queue instead of being done while the lock is
					// held.
					if (InvDataPopulator.isAlertGenNeeded) {
						new InvUtil();
						Properties props = new Properties();
						props.put("strComputer", computerName);
						props.put("resID", resourceID);
						props.put("isSWNotification", isSWNotification);
						props.put("auditID", auditIDs);
						props.put("strDomain", domainName);
						props.put("custID", customerID);
						props.put("swAuditList",swAuditList);
						props.put("hwAuditList",hwAuditList);
						props.put("loggedOnUser",loggedOnUsers);
						SyMLogger.debug(logger, sourceClass, sourceMethod,
								"props : " + props);
						SyMLogger.debug(logger, sourceClass, sourceMethod,
								"Adding post population data to queue for computer : "
										+ computerName);
						DCQueueData postPopupationQData = new DCQueueData();
						postPopupationQData.postTime = System
								.currentTimeMillis();
						// Name joins computer, domain, customer and the current time in
						// milliseconds, so entries from different scans or customers get distinct
						// names.
						postPopupationQData.fileName = computerName + "-"
								+ domainName + "-" + customerID + "-"
								+ System.currentTimeMillis() + ".txt";
						postPopupationQData.customerID = customerID;
						postPopupationQData.queueData = props;
						postPopupationQData.queueDataType = 2;
						DCQueueHandler.addToQueue(
								"inv-post-population-data",
								postPopupationQData, props.toString());
					}
					
				} else {
					// Empty data stores nothing but increments EMPTY_SCAN_DATA_COUNT through
					// isEmptyData = true.
					updateScanParams(computerName, domainName, resourceID,
							DIFF_SCAN, true, previousScanTime,
							currentScanTime, false, false, false);
				}
				// Runs after every branch inside the managed-computer case, so the next scan never
				// sees this computer's values.
				resetStaticData();
				
			} else {
				SyMLogger
						.info(log,
								sourceClass,
								sourceMethod,
								"Computer with following properties is not managed by DC:"
										+ "\t" + "Computer Name : " + " "
										+ computerName + "\t"
										+ "Domain Name:  " + domainName + "\t"
										+ "Customer Id : " + " " + customerID);
			}
		} catch (SyMException ex) {
			SyMLogger
					.info(logger,
							sourceClass,
							sourceMethod,
							computerName
									+ " : Data storage error occured while populating asset data. Scanning failed.");
			// SyMException is rethrown unchanged; any other exception is wrapped with code 1001
			// below, so callers see only SyMException.
			throw ex;
		} catch (Exception ex) {
			SyMLogger
					.info(logger,
							sourceClass,
							sourceMethod,
							computerName
									+ " : Data storage error occured while populating asset data. Scanning failed.");
			throw new SyMException(1001, ex);
		} finally {
			// Runs on success and failure alike, notifying with the agent-supplied ID, which may
			// be 0 when the ID was resolved by lookup.
			if (resId != null) {
				updateScanCompleteDetails(resId);
			}
		}
	}
}
	
	
	/**
	 * Notifies the group event listeners that the on-demand scan of the resource is completed.
	 * 
	 * @param resourceID
	 */
	public static void updateScanCompleteDetails(long resourceID) {
		// Tells group-event listeners the on-demand inventory scan action finished for this
		// resource.
		GroupEventNotifier.getInstance().actionCompleted(resourceID,
				GroupEventNotifierConstants.INV_SCAN_ONDEMAND);
	}
	
	/**
	 * 
	 * @param auditID
	 * @param inventoryData
	 * @param isDiffData
	 * @throws SyMException
	 */
	private static void populateInventoryData(Long auditID,
			JSONObject inventoryData, boolean isDiffData,
			DCQueueData queueData, Object osType, boolean isUserData,
			List swAuditList, List hwAuditList, List deviceAuditList,
			Long customerID) throws SyMException {
		String sourceMethod = "populateInventoryDetails";

		Long invStartTime = System.currentTimeMillis();
		// Section class numbers the customer has excluded; the device driver, certificate,
		// services and shares sections are skipped when 42, 47, 31 or 30 respectively is listed.
		ArrayList<Integer> excludedClassList = InvScanSettingsUtil
				.getExcludedClassList(customerID);
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called."); // NO I18N
		try {

			SyMLogger.info(logger, sourceClass, sourceMethod, "======================================"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "Client Name : " + computerName); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "Domain Name : " + domainName); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "Data Population started"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------"); // NO I18N
			
			String line1 = "COMPUTER               SCANTYPE               START_TIME                            END_TIME                               TIME_TAKEN";
			String line2 = "--------               --------               ----------                            --------                               ----------";
			// Writes the header lines of the processing log file, then a start entry for this
			// computer.
			InventoryDataPopulatorUtil.dataPopulationFileHandling("invprocessinglog0.txt", line1, line2,"InvProcessingLog");
			InventoryDataPopulatorUtil.dataPopulationEntries(computerName, "Diff", Calendar.getInstance().getTime().toString(), "0", "0");
			 
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Computer Data..........."); // NO I18N
			Long startTime = System.currentTimeMillis();
			// The returned first-scan flag decides below whether audit history marks changes; a
			// first scan has nothing to compare against.
			isFirstScan = InventoryDataPopulatorUtil.populateComputerData(inventoryData,osType);
			Long endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating computer data is : "+ (endTime - startTime) + " ms");
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating System Users Data...");	

			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateSysUsersData(inventoryData,isDiffData,isUserData);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating system users data is : "+ (endTime - startTime) + " ms");
			
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Hardware Data..........."); // NO I18N
			startTime = System.currentTimeMillis();
			// The hardware and software populators return change entries that are appended to the
			// caller's lists, so populateInventoryDetails can send them in its post-population
			// queue message.
			hwAuditList.addAll(InventoryDataPopulatorUtil.populateHardwareData(inventoryData,isDiffData,isUserData));
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating hw data is : "+ (endTime - startTime) + " ms");
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Software Data..........."); // NO I18N
			startTime = System.currentTimeMillis();
			swAuditList.addAll(InventoryDataPopulatorUtil.populateSoftwareData(inventoryData, isDiffData, isUserData));
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating sw data is : "+ (endTime - startTime) + " ms");

			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating OS Data..."); // NO I18N
			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateOSData(inventoryData,  osType);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating OS data is : "+ (endTime - startTime) + " ms");
			if(!excludedClassList.contains(42)){
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Device Driver Data..........."); // NO I18N
			startTime = System.currentTimeMillis();
			deviceAuditList.addAll(InventoryDataPopulatorUtil.populateDeviceDriverData(inventoryData,isDiffData));
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating device driver data is : "+ (endTime - startTime) + " ms");
			}
			if(!excludedClassList.contains(47)){
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Certificate Data..........."); // NO I18N
			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateCertificateData(inventoryData,isDiffData);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating certificate data is : "+ (endTime - startTime) + " ms");
			}
			
			if(!excludedClassList.contains(31)) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Services Data..."); // NO I18N
				startTime = System.currentTimeMillis();
				InventoryDataPopulatorUtil.populateServicesData(inventoryData,isDiffData);
				endTime = System.currentTimeMillis();
				SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating services data is : "+ (endTime - startTime) + " ms");
			}
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Groups Data..."); // NO I18N
			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateGroupsData(inventoryData,isDiffData);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating groups data is : "+ (endTime - startTime) + " ms");
			
			if(!excludedClassList.contains(30)){
				SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Shares Data..."); // NO I18N
				startTime = System.currentTimeMillis();
				InventoryDataPopulatorUtil.populateSharesData(inventoryData,isDiffData);
				endTime = System.currentTimeMillis();
				SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating shares data is : "+ (endTime - startTime) + " ms");
				}
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating InvComputerExtn Data..."); // NO I18N
			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateComputerExtnData(inventoryData);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating InvComputerExtn data is : "+ (endTime - startTime) + " ms");
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Populating Security Compliance Data..."); // NO I18N
			startTime = System.currentTimeMillis();
			// The security compliance populators read only the agent JSON and run regardless of
			// the excluded class list.
			InvBitlockerDataPopulator.populateBitlockerStatus(inventoryData);
			InvAntiVirusDataPopulator.populateAntivirusStatus(inventoryData);
			InvWinFirewallStatusPopulator.populateWinFirewallsStatus(inventoryData);
			InvFirewallStatusPopulator.populateFirewallsStatus(inventoryData);
			InvMacSecurityStatusPopulator.populateMacFirewallStatus(inventoryData);
			InvMacSecurityStatusPopulator.populateMacFileVaultStatus(inventoryData);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for Populating Security Compliance Data is : "+ (endTime - startTime) + " ms");

			SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "Data Population ended."); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------"); // NO I18N
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "     Adding warranty details to queue"); // NO I18N
			startTime = System.currentTimeMillis();
			InvDataPopulator.addWarrantyDOToQueue(resourceID, computerName,domainName, customerID, queueData,
					3);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for processing warranty data is : "+ (endTime - startTime) + " ms");
			SyMLogger.info(logger, sourceClass, sourceMethod, "  Done Adding warranty details to queue"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------"); // NO I18N
			
			// ServiceNow data is queued only when the integration is enabled (value 1) and its
			// last data sync has not failed.
			if(ServiceNowUtil.getInstance().getIsServiceNowEnabled() == 1){
				if(!ServiceNowDataSyncHandler.getInstance().getIsDatasyncFailed()){
					SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------"); // NO I18N
					SyMLogger.info(logger, sourceClass, sourceMethod, "     Adding to servicenow queue"); // NO I18N
					InvDataPopulator.addToServiceNowQueue(resourceID, computerName, domainName, customerID, queueData);
					SyMLogger.info(logger, sourceClass, sourceMethod, "  Done Adding to servicenow queue"); // NO I18N
					SyMLogger.info(logger, sourceClass, sourceMethod, "--------------------------------------------"); // NO I18N	
				}else{
					SyMLogger.info(logger, sourceClass, sourceMethod,"Not adding to servicenow queue since the servicenow database sync is failed");
				}
			}
			InvDataPopulator.addDatatoSDPQueue(resourceID, computerName,domainName, customerID, queueData,
					3);
			SyMLogger.info(logger, sourceClass, sourceMethod, "History Data handling started"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------"); // NO I18N

			// Status update is requested only for a scan that is not the first and has at least
			// one hardware or software change; for example a first scan with five software changes
			// gives false.
			boolean bUpdateStatus = false;
			if (!isFirstScan
					&& ((hwAuditList != null && hwAuditList.size() > 0) || (swAuditList != null && swAuditList
							.size() > 0))) {
				bUpdateStatus = true;
			}
			if ((swAuditList != null && swAuditList.size() > 0)
					|| (hwAuditList != null && hwAuditList.size() > 0)) {
				InvDataPopulator.isAlertGenNeeded = Boolean.TRUE;
			}
			startTime = System.currentTimeMillis();
			InventoryDataPopulatorUtil.populateAuditData(computerName,
					resourceID, auditID, bUpdateStatus, hwAuditList,
					swAuditList, deviceAuditList);
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for populating audit data is : "+ (endTime - startTime) + " ms");

			SyMLogger.info(logger, sourceClass, sourceMethod, "-----------------------------------"); // NO I18N
			SyMLogger.info(logger, sourceClass, sourceMethod, "History Data handling ended."); // NO I18N

			startTime = System.currentTimeMillis();
			// All four data objects are written here in one transaction; any failure is raised as
			// SyMException and goes to the failure handling below.
			commitDataObject();
			endTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for committing data to database is : "+ (endTime - startTime) + " ms");

			// The software populator collects software needing application definitions during the
			// scan; they are created only after the commit.
			if(InvSoftwareDataPopulator.getInstance().swListForAppDef.size() > 0)
			{
				InvSWDataPopulator.createAppDefDetails(InvSoftwareDataPopulator.getInstance().swListForAppDef, customerID);
			}
			// Disk drive change checking runs only for diff data.
			if(isDiffData)
			{
				InventoryDataPopulatorUtil.getInstance().checkDiskDriveChanges(inventoryData,resourceID);
			}
			InventoryDataPopulatorUtil.getInstance().updateAdditionalComputerData();
			
			InventoryDataPopulatorUtil.getInstance().updateMetroAppScanStatus(inventoryData);
			// Prohibited software rows found during the scan are read from the cache, one
			// notification is sent per row, and the cache entry is then removed so the same rows
			// are not notified again by a later scan.
			HashMap prohibitedSoftwares = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("prohibitedSoftwares",2);
			if (prohibitedSoftwares != null && prohibitedSoftwares.size() > 0) {
				Set keySet = prohibitedSoftwares.keySet();
				Iterator iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					Row swInstalledRow = (Row) prohibitedSoftwares.get(key);
					InvSWDataPopulator.sendProhibitedSWInstalledNotification(
							swInstalledRow, resourceID, 0L,
							getInstance().loggedOnUsers, computerName);
				}
				ApiFactoryProvider.getCacheAccessAPI().removeCache("prohibitedSoftwares",2);
			}
			// Success: IS_LAST_SCAN_FAILED and IS_FULL_SCAN_INITIATED are written as false, which
			// clears the state set by a failed or out-of-sync scan.
			updateScanParams(computerName, domainName, resourceID, DIFF_SCAN, false, previousScanTime, currentScanTime, false, false, false); 
			SyMLogger.info(logger, sourceClass, sourceMethod, computerName + " : Asset data storage ended.");
			SyMLogger.info(logger, sourceClass, sourceMethod, "======================================"); // NO I18N
			Long invEndTime = System.currentTimeMillis();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Total Time for Inventory data Population for the computer "+computerName+" is : "+ (invEndTime - invStartTime));
			// The duration is logged in seconds with a fraction, for example 2500 ms gives "2.5
			// s".
			InventoryDataPopulatorUtil.dataPopulationEntries(computerName, "Diff", "", Calendar.getInstance().getTime().toString(), ((((invEndTime - invStartTime)/1000.0) )+ " s"));
		} catch (SyMException ex) {
			try {
				SyMLogger
						.info(log,
								sourceClass,
								sourceMethod,
								computerName
										+ " : Data storage error occured while populating asset data. Scanning failed.");
				// Failure handling: marks the client scan as failed and the summary as not up to
				// date, records a failed scan with a full scan initiated, and for diff data
				// requests a full scan when a technician is found for the audit.
				InvDataPopulator.setClientScanStatus(computerName, resourceID,
						false);
				InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(
						resourceID, customerID);
				
				if (resourceID != null) {
					updateScanParams(computerName, domainName, resourceID, DIFF_SCAN, false, previousScanTime, currentScanTime, false, true, true); 
					// Sets the audit-to-computer relation for this audit with status 0.
					InvAuditPopulator.updateAuditToComputerRel(auditID, resourceID, 0);
					
					Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
					if(technicianID != null && isDiffScan) {
						initiateOnDemandScan(FULL_SCAN, auditID, technicianID);
					}
					
				}
				// Static state is cleared here because populateInventoryDetails skips its own
				// reset when this method throws.
				resetStaticData();
			} catch (Exception ex1) {
				// Errors during the failure handling are only logged, so the original exception is
				// still rethrown below.
				SyMLogger.error(
						logger,
						sourceClass,
						sourceMethod,
						"Exception during DB rollback for : " + computerName, ex1); // NO
																					// I18N
			}
			throw ex;
		} catch (Exception ex) {
			try {
				SyMLogger
						.info(log,
								sourceClass,
								sourceMethod,
								computerName
										+ " : Data storage error occured while populating asset data. Scanning failed.");
				InvDataPopulator.setClientScanStatus(computerName, resourceID,
						false);
				InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(
						resourceID, customerID);
				
				if (resourceID != null) {
					updateScanParams(computerName, domainName, resourceID, DIFF_SCAN, false, previousScanTime, currentScanTime, false, true, true); 
					InvAuditPopulator.updateAuditToComputerRel(auditID, resourceID, 0);
					
					Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
					if(technicianID != null && isDiffScan) {
						initiateOnDemandScan(FULL_SCAN, auditID, technicianID);
					}
					
				}
				resetStaticData();
			} catch (Exception ex1) {
				SyMLogger.error(
						logger,
						sourceClass,
						sourceMethod,
						"Exception during DB rollback for : " + computerName, ex1); // NO
																					// I18N
			}
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Commits the collected inventory data objects in one transaction.
	 * 
	 * @throws SyMException
	 */
	private static void commitDataObject() throws SyMException {
		String sourceMethod = "commitDataObject";

		try {
			
			SyMUtil.getUserTransaction().begin();
			
			SyMUtil.getPersistenceLite().add(inventoryNWAddDO);

			SyMUtil.getPersistenceLite().add(inventoryAddDO);

			SyMUtil.getPersistenceLite().update(inventoryUpdateDO);
			
			SyMUtil.getPersistenceLite().add(inventoryCompAddDO);
			
			
			
			SyMUtil.getUserTransaction().commit();
		} catch (Exception ex) {
			
			try{
				// A failing rollback is only logged; the original failure is still raised as
				// SyMException with code 1001.
				SyMUtil.getUserTransaction().rollback();
				
			}catch (Exception ex1) {
				
				SyMLogger.error(
						logger,
						sourceClass,
						sourceMethod,
						"Exception during DB rollback for : " + computerName, ex1); // NO
																					// I18N
			}
			
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * 
	 * @param computerName
	 * @param domainName
	 * @param resourceID
	 * @param lastScan
	 * @param isEmptyData
	 * @param previousScan
	 * @param currentScan
	 * @param isFullScan
	 * @param lastScanStatus
	 * @param isFullScanInitiated
	 */
	public static void updateScanParams(String computerName,
			String domainName, Long resourceID, int lastScan,
			boolean isEmptyData, long previousScan, long currentScan,
			boolean isFullScan,boolean lastScanStatus,boolean isFullScanInitiated) {
		String sourceMethod = "updateScanParams";
		try {	
			Criteria resCri = new Criteria(new Column("InvComputer", "COMPUTER_ID"),resourceID, QueryConstants.EQUAL);
			DataObject dataObject = DataAccess.get("InvComputer",resCri);
			if(dataObject != null && !dataObject.isEmpty()) {
				// Missing names are filled from the Resource table; they are used only for the
				// scan log line below.
				if(computerName == null || domainName == null) {
					Criteria criteria = new Criteria(new Column("Resource","RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
					dataObject = DataAccess.get("Resource", criteria);
					if (dataObject != null && !dataObject.isEmpty()) {
						Row row = dataObject.getRow("Resource");
						computerName = row.get("NAME").toString();
						domainName = row.get("DOMAIN_NETBIOS_NAME").toString();
					}
				}
				
				// New values start with zero counters and IS_FIRST_SCAN false, and the stored
				// counts replace the zeros when a row exists.
				Row scanRow = new Row("InvComputerScan");
				scanRow.set("COMPUTER_ID", resourceID);
				scanRow.set("LAST_SCAN_TYPE", lastScan);
				scanRow.set("EMPTY_SCAN_DATA_COUNT", 0);
				scanRow.set("FULL_SCAN_DATA_COUNT", 0);
				scanRow.set("PREVIOUS_SCAN_TIME", previousScan);
				scanRow.set("CURRENT_SCAN_TIME", currentScan);
				scanRow.set("IS_FIRST_SCAN", false);
				scanRow.set("IS_LAST_SCAN_FAILED", lastScanStatus);
				scanRow.set("IS_FULL_SCAN_INITIATED", isFullScanInitiated);
				
				resCri = new Criteria(new Column("InvComputerScan", "COMPUTER_ID"),resourceID, QueryConstants.EQUAL);
				DataObject scanObject = DataAccess.get("InvComputerScan",resCri);
				if (scanObject != null && !scanObject.isEmpty()) {
					Row row = scanObject.getRow("InvComputerScan");
					if (row != null) {
						// Existing counts are carried forward and incremented by one for an empty
						// or full scan, for example a stored empty count of 2 with isEmptyData
						// true becomes 3.
						int emptyCount = (Integer) row.get("EMPTY_SCAN_DATA_COUNT");
						if (isEmptyData) {
							emptyCount = emptyCount + 1;
						}
						scanRow.set("EMPTY_SCAN_DATA_COUNT", emptyCount);

						int fullCount = (Integer) row.get("FULL_SCAN_DATA_COUNT");
						if (isFullScan) {
							fullCount = fullCount + 1;
						}
						scanRow.set("FULL_SCAN_DATA_COUNT", fullCount);
						// Copies all new values into the stored row so the update changes that row
						// in place instead of adding a second one.
						row.setAll(scanRow.getValues());
						InventoryDataPopulatorUtil.dataPopulationFileHandling("invscanaccesslog0.txt", "COMPUTER_NAME             DOMAIN               SCAN_TYPE     FULL_SCAN_COUNT  EMPTY_SCAN_COUNT PREVIOUS_TIME                            CURRENT_TIME                     IS_LAST_SCAN_FAILED         IS_FULL_SCAN_INITIATED", "-------------             ------               ---------     ---------------  ---------------- -------------                            ------------                     -------------------         ----------------------", "InvScanAccessLogger");
						// A time of 0 is logged as the current time rather than as a date at 0
						// milliseconds.
						String previousTime = previousScanTime.compareTo(0l)==0?SyMUtil.getDate(System.currentTimeMillis()):SyMUtil.getDate(previousScanTime);
						String currentTime = Long.parseLong(scanRow.get("CURRENT_SCAN_TIME").toString())==0?SyMUtil.getDate(System.currentTimeMillis()):SyMUtil.getDate(Long.parseLong(scanRow.get("CURRENT_SCAN_TIME").toString()));
						InventoryDataPopulatorUtil.scanDataEntries(computerName, domainName, isDiffScan?"Diff":"Full", scanRow.get("FULL_SCAN_DATA_COUNT").toString(), scanRow.get("EMPTY_SCAN_DATA_COUNT").toString(), currentTime, previousTime, row.get("IS_LAST_SCAN_FAILED").toString(), row.get("IS_FULL_SCAN_INITIATED").toString());
						scanObject.updateRow(row);
						SyMUtil.getPersistenceLite().update(scanObject);
					}
				} else {
					// First scan row for this computer: the counters start at 1 when the matching
					// flag is set, otherwise they stay 0.
					if (isEmptyData) {
						scanRow.set("EMPTY_SCAN_DATA_COUNT", 1);
					}
					if (isFullScan) {
						scanRow.set("FULL_SCAN_DATA_COUNT", 1);
					}
					scanObject.addRow(scanRow);
					SyMUtil.getPersistenceLite().add(scanObject);
				}
			} else {
				SyMLogger
						.info(logger,
								sourceClass,
								sourceMethod,
								"computer is not present in invcomputer table "
										+ computerName);
			}
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass,sourceMethod, "DataAccessException while updating scan parameters for : "
									+ computerName, ex);
		}
	}
	
	/**
	 * 
	 * @param scanType
	 * @param auditId
	 * @param technicianID
	 */
	public static void initiateOnDemandScan(int scanType, Long auditId, Long technicianID) {
		String sourceMethod = "initiateOnDemandScan";
		try {
			InvScanTaskExecutor.removeFromTaskList(resourceID);
			Hashtable clientsHash = new Hashtable();
			ArrayList domainsList = new ArrayList();
			domainsList.add(domainName);
			HashMap resourceMap = new HashMap();
			// The task executor reads CLIENTS as a map of resource ID to a value, DOMAINS as a
			// list, plus SCAN_TYPE and AUDIT_ID.
			resourceMap.put(resourceID, 1);
			clientsHash.put("CLIENTS", resourceMap);
			clientsHash.put("DOMAINS", domainsList);
			clientsHash.put("SCAN_TYPE", scanType);
			clientsHash.put("AUDIT_ID", auditId);
			RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.FALSE);
			logger.log(Level.INFO,"Inventory Management : going to initiate scan for clients " + resourceMap + " under domains " + domainsList);
			InvScanTaskExecutor.executeTaskNow(clientsHash, customerID, technicianID);
			logger.log(Level.INFO, "Inventory Management : Inventory Data Fetching for" + resourceMap + " successfully initiated!!!");
		} catch (Exception ex) {
			SyMLogger.error(logger,sourceClass, sourceMethod,"Exception during initiating on demand scan : " + computerName,
					ex);
			try {
				// On failure any user transaction in progress is rolled back, and the error is
				// raised unchecked, so catch blocks for Exception in the callers still see it.
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception ex1) {
				SyMLogger.error(logger,sourceClass, sourceMethod,"Exception during initiating on demand scan : " + computerName,
						ex1); 
			}
			throw new RuntimeException(ex);
		}
	}
	

	// Delete File
	public static boolean deleteFile(String filePath) throws Exception {
		String sourceMethod = "deleteFile";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete file: " + filePath); // NO I18N
		boolean result = false;
		try {
			File dataFile = new File(filePath);
			result = dataFile.delete();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Deleted file: " + filePath + " Result: " + result); // NO I18N
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while deleting file: " + filePath, ex); // NO
																													// I18N
		}
		return result;
	}

	/**
	 * Gets the computerName and domainName from inventory data
	 * 
	 * @param inventoryData
	 * @return Hashmap containing computer and domain name details
	 */
	public static HashMap getComputerAndDomainName(JSONObject inventoryData)
			throws SyMException {

		String sourceMethod = "getComputerAndDomainName";
		try {
			HashMap retStr = new HashMap();

			if (!inventoryData.has("AgentParams")) {
				throw new SyMException(1001,
						new Exception(
								"AgentParams data absent in file sent from client!!"));
			}
			JSONObject agentParams = inventoryData.optJSONObject("AgentParams");

			String computer = "";
			if (agentParams != null && agentParams.has("COMPUTER_NAME")
					&& agentParams.optString("COMPUTER_NAME", null)!=null) {
				computer = agentParams.optString("COMPUTER_NAME", "");
			}
			if (agentParams != null && agentParams.has("LOGGED_ON_USER")
					&& agentParams.optString("LOGGED_ON_USER", null)!=null) {
				// LOGGED_ON_USER is added only when the agent sent it, so callers must check it
				// for null.
				retStr.put("LOGGED_ON_USER", agentParams.optString("LOGGED_ON_USER", ""));
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Computer Name : "+ computer);
			if (computer == null || computer.length() == 0) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Problem in getting computer name : " + inventoryData);
				throw new SyMException(1001,
						new Exception("Problem while getting computer name"));
			}
			retStr.put("COMPUTER_NAME", computer);

			String domain = "";
			if (agentParams != null && agentParams.has("DOMAIN_NETBIOS_NAME")
					&& agentParams.optString("DOMAIN_NETBIOS_NAME", null)!= null) {
				domain = agentParams.optString("DOMAIN_NETBIOS_NAME", "");
			}
			SyMLogger
					.debug(logger, sourceClass, sourceMethod, "Domain Name : "
							+ domain);
			if (domain == null || domain.length() == 0) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Problem in getting domain name : " + inventoryData);
				throw new SyMException(1001,
						new Exception("Problem while getting domain name"));
			}
			retStr.put("DOMAIN_NETBIOS_NAME", domain);

			Long previousScanTime = 0l;
			if (agentParams != null && agentParams.has("prevScanTime")
					&& agentParams.optString("prevScanTime", null)!=null) {
				// The agent time is in seconds and is turned into milliseconds by appending three
				// zeros, for example 12345 becomes 12345000; 0 is kept as 0 to mean no time. A
				// non-numeric value throws NumberFormatException.
				previousScanTime = Long.parseLong(agentParams.optString("prevScanTime", "0"));
				if (previousScanTime.compareTo(0L) != 0) {
					previousScanTime = Long.parseLong(Long.toString(
							previousScanTime).concat("000")); // NO I18N
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"prevScanTime : " + previousScanTime);
			retStr.put("prevScanTime", previousScanTime);

			Long currentScanTime = 0l;
			if (agentParams != null && agentParams.has("currScanTime")
					&& agentParams.optString("currScanTime", null)!=null) {
				currentScanTime = Long.parseLong(agentParams.optString("currScanTime", "0"));
				if (currentScanTime.compareTo(0L) != 0) {
					currentScanTime = Long.parseLong(Long.toString(
							currentScanTime).concat("000")); // NO I18N
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"currScanTime : " + currentScanTime);
			retStr.put("currScanTime", currentScanTime);

			// RESOURCE_ID stays a string, defaulting to "0", and the caller parses it; 0 leads to
			// the name-based lookup.
			String resourceId = "0";
			if (agentParams != null && agentParams.has("RESOURCE_ID")) {
				resourceId = agentParams.optString("RESOURCE_ID", "0");
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"RESOURCE_ID : " + resourceId);
			retStr.put("RESOURCE_ID", resourceId);

			// Defaults to customer 1 when the agent sends no CUSTOMER_ID.
			Long custid = 1L;
			if (agentParams != null && agentParams.has("CUSTOMER_ID")
					&& agentParams.optString("CUSTOMER_ID", null)!= null) {
				custid = Long.parseLong(agentParams.optString("CUSTOMER_ID", "1"));
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"Customer Id : " + custid);

			if (custid == null) {
				CustomerInfoUtil customerInfoUtil = CustomerInfoUtil
						.getInstance();
				if (!customerInfoUtil.isMSP()) {
					custid = customerInfoUtil.getDefaultCustomer();
					SyMLogger.info(logger, sourceClass, sourceMethod,
							"After setting default Customer Id : " + custid);
				} else {
					SyMLogger
							.info(logger,
									sourceClass,
									sourceMethod,
									" This is DC MSP installation. Customer ID is null while processing Inventory Scan Data!!!");
				}
			}

			if (custid == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Problem in getting customer id : " + inventoryData);
				throw new SyMException(1001,
						new Exception("Problem while getting customer id"));
			}
			retStr.put("CUSTOMER_ID", custid);
			return retStr;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Problem in getting computer / domain name.", ex); // NO
																		// I18N
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Get the Audit ID, creating a new audit entry when the agent data has none.
	 * 
	 * @param resID
	 * @param inventoryData
	 * @return the audit ID
	 */
	public static Long getAuditID(Long resID, JSONObject inventoryData)
			throws Exception {
		String sourceMethod = "getAuditID";
		try {

			Long val = null;
			boolean isAuditIDAbsent = false;
			if (inventoryData.has("AgentParams")) {
				JSONObject agentParams = inventoryData
						.optJSONObject("AgentParams");
				if (agentParams != null && agentParams.has("AUDIT_ID")
						&& agentParams.optString("AUDIT_ID", null)!= null) {
					val = Long.parseLong(agentParams.optString("AUDIT_ID", "0"));
				}
				if (val == null || val == 0L) {
					isAuditIDAbsent = true;
				} else {
					if (!InvDataPopulator.isAuditIDPresentInDB(val)) {
						isAuditIDAbsent = true;
					}
				}
			} else {
				isAuditIDAbsent = true;
			}

			if (val == null) {
				isAuditIDAbsent = true;
			}
			if (isAuditIDAbsent) {
				List arrList = new ArrayList();
				arrList.add(resID);
				// Creates the audit entry for a one-element list holding this resource.
				val = InvAuditPopulator.populateInvAuditEntry(arrList,1); // Creating
																				// Audit
																				// ID
				if (val == null) {
					throw new Exception(
							"Audit ID absent in WMI data. Create AUDIT_ID is null. WMI data : "
									+ inventoryData);
				}
			}
			SyMLogger.info(logger, sourceClass, sourceMethod,
					"Audit ID returned : " + val);
			return val;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Tells whether the stored scan state matches the agent's baseline, using the static
	 * resourceID and previousScanTime. It returns false when the InvComputer or InvComputerScan
	 * row is missing, when the last scan failed, or when the stored CURRENT_SCAN_TIME is non-zero
	 * and differs from the agent's previous time. For example, stored 5000 and agent previous 5000
	 * is in sync, while stored 5000 and agent previous 4000 is not. A query error also returns
	 * false.
	 */
	private static boolean isScanDataInSync() {
		String sourceMethod = "isScanDataInSync";
		try {
			Criteria criteria = new Criteria(new Column("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			DataObject compObj = DataAccess.get("InvComputer", criteria);
			
			if (compObj == null || compObj.isEmpty()) {
				return false;
			}
			criteria = new Criteria(new Column("InvComputerScan", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			DataObject scanObj = DataAccess.get("InvComputerScan", criteria);
			if (scanObj == null || scanObj.isEmpty()) {
				return false;
			}
			
			Row scanRow = scanObj.getRow("InvComputerScan");
			if(scanRow == null){
				return true;
			}
			Long currentScan = (Long) scanRow.get("CURRENT_SCAN_TIME");
			boolean isLastScanFailed = Boolean.parseBoolean(scanRow.get("IS_LAST_SCAN_FAILED").toString());
			if(isLastScanFailed || currentScan != null && currentScan.compareTo(0L) != 0 && currentScan.compareTo(previousScanTime) != 0) {
				return false;
			}
			return true;
		} catch(DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting computer's scan data : " + computerName, ex);
		} catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting computer's scan data : " + computerName, ex);
		}
		return false;
	}
	
	/**
	 * Reads IS_FULL_SCAN_INITIATED from the computer's InvComputerScan row; a missing row or a
	 * query error counts as not initiated.
	 */
	private static boolean isFullScanInitiated() {
		String sourceMethod = "isFullScanInitiated";
		try {
			Criteria criteria = new Criteria(new Column("InvComputerScan", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			DataObject scanObj = DataAccess.get("InvComputerScan", criteria);
			if (scanObj == null || scanObj.isEmpty()) {
				return false;
			}
			
			Row scanRow = scanObj.getRow("InvComputerScan");
			if(scanRow == null){
				return false;
			}
			boolean isFullScanInitiated = Boolean.parseBoolean(scanRow.get("IS_FULL_SCAN_INITIATED").toString());
			if(!isFullScanInitiated) {
				return false;
			}
			return true;
		}catch(DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting computer's scan data : " + computerName, ex);
		}catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting computer's scan data : " + computerName, ex);
		}
		return false;
	}
	
	/**
	 * True when the JSON has at most one top-level key, such as only AgentParams, meaning the
	 * agent sent no inventory sections.
	 */
	private static boolean checkIfDataEmpty(JSONObject agentData) {
		return agentData.length()<=1;
	}
	
	/**
	 * Loads TRIM_COLUMN_VALUES once and defaults to "false" when the parameter is not set.
	 */
	private static void getTrimValue(){
		if(trimColumnValues == null) {
			trimColumnValues = InvDBUtil.getInstance().getInvParameter("TRIM_COLUMN_VALUES");
			trimColumnValues = (trimColumnValues == null ? "false" : trimColumnValues);
		}
	}
	
	/**
	 * Restores the per-scan static fields to their declared defaults; trimColumnValues, the data
	 * objects and the call flags are not touched here.
	 */
	public static void resetStaticData(){
		resourceID = 0L;
		customerID = 1L;
		previousScanTime = 0L;
		currentScanTime = 0L;
		auditID = 0L;
		computerName = "";
		domainName = "";
		isFirstScan = false;
		isUserScan  = false;
		computerOffsetTime = 0L;
	}
}
