/*
 * Serves inventory views and actions for one managed computer, turning stored inventory rows and
 * helper-utility results into Hashtable or Map payloads with camel-case keys. The section readers
 * first call isComputerScanned. When no InvComputer row exists, they return the nested
 * generalSummary map from getCommonComputerProps instead of their own fields.
 * getGeneralComputerInfo, getOSSummary and getHardwareSummary share the computerInfoFromDB cache,
 * which the first of them to run fills through getComputerInfo. getComputerSummary calls the
 * section readers in turn and nests their results, while write actions report their outcome
 * through a "status" entry and getModernManagementDetails turns every failure into a
 * DCAPIException.
 */
package com.me.dc.inventory.api.v1.service;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentUpgradeManager;
import com.adventnet.sym.server.inventory.InvCertificateUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvScanTaskExecutor;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvWarrantyScanUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.api.MdmInvDataProcessor;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAgentSettingsHandler;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAppHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.EditResourceDetailUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.server.settings.MDMAgentSettingsHandler;
import com.me.mdm.server.settings.location.LocationErrorFactors;
import com.me.mdm.server.settings.location.LocationSettingsDataHandler;
import com.me.mdm.server.settings.location.MDMGeoLocationHandler;
import com.me.mdm.server.windows.apps.WpCompanyHubAppHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class InvComputerDetailsService {
	/**
	 * Class name passed as the source-class argument to the log calls, so entries from every
	 * method share one source.
	 */
	private static String sourceClass = InvComputerDetailsService.class.getName();
	Logger logger = Logger.getLogger("InvComputerDetailsService");
	/**
	 * Per-instance cache of GENERAL_* columns for a computer. It starts null, is filled once by
	 * getComputerInfo and is never cleared, so it holds the data of the first resourceID loaded on
	 * this instance.
	 */
	private Hashtable computerInfoFromDB = null;
	
	/**
	 * Method to get warranty summary for the given customerID.
	 */
	public Hashtable fetchWarantyStatus(Long loginID, Long customerID, boolean isAdmin){
		String sourceMethod = "fetchWarantyStatus";
		Hashtable warrantyCount = new Hashtable();
		try {
			// The unidentified count is fetched first but stored last. If the in-compliance or
			// expired lookup throws, the returned map lacks it as well as the failed entries, and
			// a failure in this first call leaves the map empty.
			int unidentified = InvWarrantyScanUtil.getInstance().checkForUnidentifiedWarranty(customerID, null, loginID, isAdmin);
			warrantyCount.put("inCompliance", InvWarrantyScanUtil.getInstance().checkForInComplianceWarranty(customerID, null, loginID, isAdmin));
			warrantyCount.put("expired", InvWarrantyScanUtil.getInstance().checkForExpiredWarranty(customerID, null, loginID, isAdmin));
			warrantyCount.put("unIdentified", unidentified);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while generating warranty counts ", ex);
		}
		// On failure the caller gets an empty or partial map instead of an exception; the error is
		// only logged.
		return warrantyCount;
	}
	
	/**
	 * Method to get general computer information for the given resourceID.
	 */
	public Hashtable getGeneralComputerInfo(Long resourceID) {
		// An unscanned computer gets the fallback from getCommonComputerProps, so its fields sit
		// one level down under generalSummary rather than at the top level.
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable computerInfo = new Hashtable();
		try {
			// Must run before the GENERAL_* lookups below. Without it computerInfoFromDB is still
			// null on first use, and the lookups throw into the generic catch.
			getComputerInfo(resourceID);
			Hashtable scanStatus = InvReportsUtil.getInstance().getScanStatusInfo(resourceID);
			int osType=InvDBUtil.getInstance().getOperatingSystemType(resourceID);
			// Hashtable rejects null values, so a GENERAL_* key absent from the cache makes put
			// throw. The generic catch then returns the map filled up to that point.
			computerInfo.put("resourceID", computerInfoFromDB.get("GENERAL_Resource__RESOURCE_ID"));
			computerInfo.put("resourceType", computerInfoFromDB.get("GENERAL_Resource__RESOURCE_TYPE"));
			computerInfo.put("resourceName",computerInfoFromDB.get("GENERAL_Resource__NAME"));
			computerInfo.put("customerID", computerInfoFromDB.get("GENERAL_Resource__CUSTOMER_ID"));
			computerInfo.put("domainName", computerInfoFromDB.get("GENERAL_Resource__DOMAIN_NETBIOS_NAME"));
			computerInfo.put("ipAddress", computerInfoFromDB.get("GENERAL_ResourceMACIP__IP_ADDRESS"));
			computerInfo.put("macAddress", computerInfoFromDB.get("GENERAL_ResourceMACIP__MAC_ADDRESS"));
			computerInfo.put("primaryOwnerName", computerInfoFromDB.get("GENERAL_InvComputer__PRIMARY_OWNER_NAME"));
			computerInfo.put("licenseStatus", computerInfoFromDB.get("GENERAL_InvOSLicenseStatus__LICENSE_STATUS"));
			computerInfo.put("osLanguage",computerInfoFromDB.get("GENERAL_InvOSLanguage__DESCRIPTION"));
			computerInfo.put("lastScanInitiatedTime",Utils.getEventTime((Long) scanStatus.get("PROCESS_START_TIME")));
			computerInfo.put("lastSuccessfulScanTime",Utils.getEventTime((Long) scanStatus.get("LAST_SUCCESSFUL_SCAN")));
			computerInfo.put("lastLoggedUser",InvUtil.getInstance().getLastLogonUserForComputer(resourceID));
			computerInfo.put("currentLoggedUser",InvReportsUtil.getInstance().getUserName(resourceID));
			computerInfo.put("operatingSystemID", osType);
			// Derived from the last successful scan time: 0 or less gives "No" and any positive
			// time gives "Yes", so a computer with an InvComputer row can still report "No".
			computerInfo.put("isScanned", (((Long)scanStatus.get("LAST_SUCCESSFUL_SCAN")).longValue() > 0) ? "Yes" : "No");
			computerInfo.put("isServerOS", InvDBUtil.getInstance().checkOSType(resourceID) ? "Yes" : "No");
			computerInfo.put("showModernManagementInfo", showModernManagementInfo(resourceID) ? "Yes" : "No");
			
			Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
			// Starts as "Yes" and drops to "No" either when nothing is configured or when proxy
			// type 3 is active. For example, proxy_defined null with empty proxy properties gives
			// "No", and proxy_defined "true" with proxyType 3 also gives "No".
			String proxyDefinedStatus = "Yes";
			// By Java precedence this reads as (parameter set and not "false") OR (proxy
			// properties non-empty), so a non-empty proxy configuration counts even when
			// proxy_defined is "false".
			if ((proxyDefined != null) && (!proxyDefined.equalsIgnoreCase("false")) || (!proxyProps.isEmpty())) {
				// proxy type 3 is a closed network
				if (DownloadManager.getInstance().proxyType == 3) {
					proxyDefinedStatus = "No";
				}
			}
			else {
				proxyDefinedStatus = "No";
			}

			// Reported apart from isProxyDefined: on a closed network this gives "Yes" while
			// isProxyDefined is "No".
			computerInfo.put("isClosedNetwork", DownloadManager.getInstance().proxyType == 3 ? "Yes" : "No");
			computerInfo.put("isWarrantyExpired", getWarrantyExpiryStatus(resourceID));
			computerInfo.put("isProxyDefined", proxyDefinedStatus);
			// Only a manufacturer name equal to "hp", ignoring case, counts here.
			// "Hewlett-Packard" gives "No" even though getManufacturerShortName maps it to HP, and
			// a missing name throws on toString, ending in the generic catch.
			computerInfo.put("isHPMachine", InvReportsUtil.getInstance().getComputerDetailHash(resourceID.longValue()).get("MANUFACTURER_NAME").toString().equalsIgnoreCase("hp")?"Yes":"No");
			computerInfo.put("metroAppScanStatus", InvDBUtil.getInstance().getMetroAppScanStatus(resourceID));

			// Only operating system type 2 adds the SIP flag. For every other type the
			// macSystemIntegrityProtection key is absent rather than false.
			boolean macos = osType == 2;
			if (macos) {
				computerInfo.put("macSystemIntegrityProtection", computerInfoFromDB.get("GENERAL_InvComputerExtn__MAC_SIP_ENABLED"));
			}
		} catch (com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getGeneralComputerInfo", "Exception occurred while getting General Computer Summary for the resource " + resourceID, e);
		}catch(Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getGeneralComputerInfo", "Exception occurred while getting General Computer Summary for the resource " + resourceID, e);
		}
		return computerInfo;
	}
	
	/**
	 * True only when the computer maps to a device ID and the edition check passes. This is the
	 * same pair of conditions getModernManagementDetails tests before building its map.
	 */
	private boolean showModernManagementInfo(Long resourceID) throws DataAccessException{
		boolean showModernMgmtInfo = false;
		Long deviceID = InvUtil.getInstance().getDeviceID(resourceID);
		if(deviceID != null && InvUtil.getInstance().isUEMEdition()){
			showModernMgmtInfo = true;
		}
		return showModernMgmtInfo;
	}
	
 	/**
 	 * Returns "Not Available" when there is no InvComputerExtn row or the expiry date is 0 or
 	 * less. Otherwise it returns "No" while the expiry is still in the future and "Yes" once it
 	 * has passed. For example, an expiry one day after now gives "No". A null WARRANTY_EXPIRY_DATE
 	 * also gives "Not Available".
 	 */
 	private String getWarrantyExpiryStatus(Long resourceID) throws DataAccessException {
		Long expiryDate;
		String status = "Not Available";
		DataObject dataObject=DataAccess.get("InvComputerExtn", new Criteria(Column.getColumn("InvComputerExtn","COMPUTER_ID"),resourceID, QueryConstants.EQUAL));
		if(!dataObject.isEmpty()){
			Row computerExtnRow = dataObject.getRow("InvComputerExtn");
			expiryDate = (Long)computerExtnRow.get("WARRANTY_EXPIRY_DATE");
			if(expiryDate != null && expiryDate > 0){
				// The stored expiry is compared with System.currentTimeMillis, so it is treated as
				// epoch milliseconds; an expiry equal to the current millisecond counts as expired
				// and gives "Yes".
				status = (expiryDate.longValue() > System.currentTimeMillis()) ? "No" : "Yes";
			}
		}
		return status;
	}
	
	/**
	 * Loads the cache only when it is null. A later call with a different resourceID on the same
	 * instance reuses the first computer's data instead of querying again.
	 */
	private void getComputerInfo(Long resourceID) throws com.me.devicemanagement.framework.server.exception.SyMException {
		if(computerInfoFromDB == null ){
			computerInfoFromDB = new Hashtable();
			InvReportsUtil.getInstance().getComputerInfo(resourceID, computerInfoFromDB);
		}
	}

	/**
	 * Method to get asset information of the given computer for the given resourceID.
	 */
	public Hashtable getAssetInfo(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable assetInfo = new Hashtable();
		Hashtable detailHash = new Hashtable();
		try {
			// The three utility calls fill detailHash with upper-case keys, which are renamed
			// below. Any key they leave unset makes the Hashtable put throw NullPointerException,
			// which the SyMException handler does not catch.
			InvReportsUtil.getInstance().getSoftwareInfo(resourceID, detailHash);
			InvReportsUtil.getInstance().getHardwareCount(resourceID.longValue(), detailHash);
			InvReportsUtil.getInstance().getMissingPatchInfo(resourceID, detailHash);
			assetInfo.put("totalHardwaresCount", detailHash.get("HARDWARE_COUNT"));
			assetInfo.put("totalSoftwaresCount", detailHash.get("TOTAL_SW_COUNT"));
			assetInfo.put("windowsStoreAppsCount", detailHash.get("METRO_APPS_COUNT"));
			assetInfo.put("desktopAppsCount", detailHash.get("DESKTOP_APPS_COUNT"));
			assetInfo.put("commercialSoftwaresCount", detailHash.get("COMM_SW_COUNT"));
			assetInfo.put("noncommercialSoftwaresCount", detailHash.get("NONCOMM_SW_COUNT"));
			assetInfo.put("prohibitedSoftwaresCount", detailHash.get("PROHIBITEDSW_COUNT"));
			assetInfo.put("missingPatchesCount", detailHash.get("MISSING_PATCH_COUNT"));
		} catch (com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getAssetInfo", "Exception occurred while getting General Asset Summary Information for the resource " + resourceID, e);
			assetInfo = new Hashtable();
		}
		return assetInfo;
	}

	/**
	 * Method to get operating system information of the given computer for the given resourceID.
	 */
	public Hashtable getOSSummary(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable osSummary = new Hashtable();
		try {
			// If another section reader already ran on this instance, this call does no query and
			// reads the cached values.
			getComputerInfo(resourceID);
			osSummary.put("operatingSystem", computerInfoFromDB.get("GENERAL_InvSW__SOFTWARE_NAME"));
			osSummary.put("osVersion", computerInfoFromDB.get("GENERAL_InvComputerOSRel__OS_VERSION"));
			osSummary.put("registeredTO", computerInfoFromDB.get("GENERAL_InvComputerOSRel__REGISTERED_USER"));
			osSummary.put("productID", computerInfoFromDB.get("GENERAL_InvSWInstalledCDKey__PRODUCT_ID"));
			osSummary.put("licenseType", computerInfoFromDB.get("GENERAL_InvComputerOSRel__LICENSE_TYPE"));
			osSummary.put("installedSystemDrive", computerInfoFromDB.get("GENERAL_InvComputerOSRel__SYSTEM_DRIVE"));
			osSummary.put("osCDKey", computerInfoFromDB.get("GENERAL_InvSWInstalledCDKey__CD_KEY"));
		} catch (com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getOSSummary", "Exception occurred while getting General OS Information for the resource " + resourceID, e);
			osSummary = new Hashtable();
		}
		return osSummary;
	}
	
	/**
	 * Method to get general hardware summary of the given computer for the given resourceID.
	 */
	public Hashtable getHardwareSummary(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable hardwareSummary = new Hashtable();
		try {
			getComputerInfo(resourceID);
			hardwareSummary.put("computerManufacturer", computerInfoFromDB.get("GENERAL_InvManufacturer__MANUFACTURER_NAME"));
			// A missing manufacturer is passed on as null, which maps to "others".
			hardwareSummary.put("manufacturerShortName", getManufacturerShortName(Objects.toString(computerInfoFromDB.get("GENERAL_InvManufacturer__MANUFACTURER_NAME"), null)));
			hardwareSummary.put("computerModel", computerInfoFromDB.get("GENERAL_InvComputer__MODEL"));
			hardwareSummary.put("computerType", computerInfoFromDB.get("GENERAL_ComputerType__DISPLAY_LABEL"));
			hardwareSummary.put("ramMemory", computerInfoFromDB.get("GENERAL_InvComputer__TOTAL_RAM_MEMORY"));
			hardwareSummary.put("productNumber", computerInfoFromDB.get("GENERAL_InvComputerExtn__PRODUCT_NUMBER"));
			hardwareSummary.put("shippingDate", computerInfoFromDB.get("GENERAL_InvComputerExtn__SHIPPING_DATE"));
			hardwareSummary.put("warrantyExpiryDate", computerInfoFromDB.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE"));
			hardwareSummary.put("serviceTag", computerInfoFromDB.get("GENERAL_InvComputer__SERVICETAG"));
			// The processor names are appended with no separator. Entries "A" and "B" give "AB",
			// and an empty list gives an empty string.
			List processorList = InvReportsUtil.getInstance().getProcessorInfo(resourceID);
			StringBuilder processorName = new StringBuilder();
			for(int index=0;index < processorList.size();index++){
				Hashtable processorInfo = (Hashtable) processorList.get(index);
				processorName.append(processorInfo.get("HW_NAME"));
			}
			hardwareSummary.put("processorNames", processorName.toString());
		} catch (com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getHardwareSummary", "Exception occurred while getting General Hardware Information for the resource " + resourceID, e);
			hardwareSummary = new Hashtable();
		}
		return hardwareSummary;
	}
	
	/**
	 * Checks run in this order and the first match wins. "Dell Inc." gives "Dell",
	 * "Hewlett-Packard" or "hp" gives "HP", and "HP Inc." matches neither HP test and ends as
	 * "others". Only the HP test is an exact match; the others match on a substring, and null
	 * always gives "others".
	 */
	private String getManufacturerShortName(String manufacturerName){
		if(manufacturerName!=null && manufacturerName.toLowerCase().contains("dell")){
			manufacturerName="Dell";
		}else if((manufacturerName!=null && "HP".equalsIgnoreCase(manufacturerName)) || "Hewlett-Packard".equalsIgnoreCase(manufacturerName)){
			manufacturerName="HP";
		}else if(manufacturerName!=null && manufacturerName.toLowerCase().contains("toshiba")){
			manufacturerName="Toshiba";
		}else if(manufacturerName!=null && manufacturerName.toLowerCase().contains("lenovo")){
			manufacturerName="Lenovo";
		}else if(manufacturerName!=null && manufacturerName.toLowerCase().contains("apple")){
			manufacturerName="Apple";
		}else{
			manufacturerName="others";
		}
		return manufacturerName;
	}
	
	/**
	 * Method to get general disk summary of the given computer for the given resourceID.
	 */
	public Hashtable getDiskSummary(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable diskUsageSummary = new Hashtable();
		try {
			// getDiskInfo returns totalSize, freeSpace, usedSpace, percentUsed and percentFree,
			// copied unchanged under disk-prefixed names. A null value among them makes put throw
			// outside the SyMException handler.
			Hashtable diskHash = InvReportsUtil.getInstance().getDiskInfo(resourceID);
			diskUsageSummary.put("diskSize", diskHash.get("totalSize"));
			diskUsageSummary.put("diskFreeSize", diskHash.get("freeSpace"));
			diskUsageSummary.put("diskUsedSize", diskHash.get("usedSpace"));
			diskUsageSummary.put("diskUsedPercentage", diskHash.get("percentUsed"));
			diskUsageSummary.put("diskFreePercentage", diskHash.get("percentFree"));

		} catch (com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getDiskSummary", "Exception occurred while getting Disk Usage Information for the resource " + resourceID, e);
			diskUsageSummary = new Hashtable();
		}
		return diskUsageSummary;
	}

	/**
	 * Method to update product number for the given resource.
	 */
	public Hashtable updateProductNumber(Long resourceID, String productNumber) {
		Hashtable status = new Hashtable();
		try {
			Hashtable criteriaMap = new Hashtable();
			Hashtable valueMap = new Hashtable();
			criteriaMap.put("COMPUTER_ID", resourceID);
			valueMap.put("PRODUCT_NUMBER", productNumber);
			// A fixed update type of 1 is written alongside every product number set through this
			// method.
			valueMap.put("PRODUCT_NUMBER_UPDATE_TYPE", 1);
			boolean updated = InvDBUtil.getInstance().updateDBEntry("InvComputerExtn", valueMap, criteriaMap);
			// When updateDBEntry reports that nothing was updated, the number is handed to the
			// warranty utility instead. "success" is returned on both paths, so it only means no
			// exception was thrown.
			if(!updated){
				InvWarrantyScanUtil.getInstance().updateProductNumber("InvComputerExtn", productNumber, resourceID);
			}
			status.put("status", "success");
		} catch (Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "updateProductNumber", "Exception occurred while updating product number for the resource " + resourceID, e);
			status.put("status","failure");
		}
		return status;
	}
	
	/**
	 * Method to get warranty information of the given computer for the given resourceID.
	 */
	public Hashtable initiateWarrantyScan(Long resourceID) {
		Hashtable warrantyInfo = new Hashtable();
		com.me.devicemanagement.framework.server.logger.SyMLogger.info(logger, sourceClass, "initiateWarrantyScan", "Inventory Management : Going to fetch warranty details for res id :" + resourceID);
		try{
			Properties proxyProps= ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
			// Only a proxy_defined value equal to "true", ignoring case, passes; null, "false" or
			// any other text gives "Proxy Not Configured". Unlike getGeneralComputerInfo, the
			// proxy properties alone are not enough.
			if((proxyDefined == null) || ((proxyDefined != null) && (!proxyDefined.equalsIgnoreCase("true")))){
				warrantyInfo.put("status", "Proxy Not Configured");
			} else {
				int proxyType = DownloadManager.getInstance().proxyType;
				// proxy type 3 is a closed network
				if (!(proxyType == 3)) {
					DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
					Row computerRow = dataObject.getRow("InvComputer");
					// The InvComputer row and its SERVICETAG must be present. A null row or tag
					// throws here and the catch returns the still-empty map.
					Hashtable table = InvWarrantyScanUtil.getInstance().startWarrantyScan(resourceID, computerRow.get("SERVICETAG").toString(), dataObject, proxyProps, false);
					// An empty result table is reported as "Not Supported" and an "error" entry as
					// "Error During Scan".
					if(!table.isEmpty()){
						if(table.get("error") != null){
							warrantyInfo.put("status", "Error During Scan");
						}else{
							// A successful scan returns no status key. Both dates default to "--"
							// and are replaced by formatted dates when the scan table supplied
							// them.
							warrantyInfo.put("expiryDate", "--");
							warrantyInfo.put("shippingDate", "--");
							Long expDate = (Long)table.get("expiryDate");
							Long shipDate = (Long)table.get("shippingDate");
							if(expDate != null && !expDate.equals("--")){
								warrantyInfo.put("expiryDate", Utils.getEventDate(expDate));
							}
							if(shipDate != null && !shipDate.equals("--")){
								warrantyInfo.put("shippingDate", Utils.getEventDate(shipDate));
							}
						}
					}else{
						warrantyInfo.put("status", "Not Supported");
					}
				}else{
					warrantyInfo.put("status", "Closed Network");
				}
			}
		}catch(Exception exp){
			// After a failure the map is returned as filled so far, normally empty and without a
			// status.
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "initiateWarrantyScan","Inventory Management : Exception while fetching warranty details", exp);
		}
		return warrantyInfo;
	}
	
	/**
	 * Method to turn off alert messages of the given type for the given technician.
	 */
	public Hashtable updateAlertMessageStatus(Long technicianID, String alertType) {
		Hashtable status = new Hashtable();
		// The parameter is always set to "false" and the response is always success, whatever the
		// utility call does.
		InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,alertType,"false");
		status.put("status", "success");
		return status;
	}
	
	/**
	 * Method to initiate inventory scan for the given resourceID.
	 */
	public Hashtable initiateInventoryScan(Long resourceID, Long customerID,
			Long technicianID) {
		Hashtable hashtable = new Hashtable();
		try {
			// A pending task for this resource blocks a second one, so repeated calls return the
			// already-initiated message instead of queuing another scan.
			if(InvScanTaskExecutor.getTaskFromList(resourceID) == null) {
				DataObject dataObject = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
				// If the Resource row is absent, getRow gives no row, and the not-found status
				// is returned instead of starting a scan.
				Row resourceRow = dataObject.getRow("Resource");
				if (resourceRow != null) {
					ArrayList domainsList = new ArrayList();
					Hashtable clientsHash = new Hashtable();
					// DOMAIN_NETBIOS_NAME must be non-null because toString is called on it; a
					// null value throws an unchecked exception that neither handler catches.
					domainsList.add(resourceRow.get("DOMAIN_NETBIOS_NAME").toString());
					HashMap resourceMap = new HashMap();
					int scanType = getScanType(resourceID);
					resourceMap.put(resourceID,scanType);
					// The task payload maps each client resourceID to its scan type, lists the
					// domain, repeats the scan type and uses 0 as the audit ID. For resource 101
					// whose last scan failed, CLIENTS is {101=1} and SCAN_TYPE is 1.
					clientsHash.put("CLIENTS",resourceMap);
					clientsHash.put("DOMAINS",domainsList);
					clientsHash.put("SCAN_TYPE",scanType);
					clientsHash.put("AUDIT_ID",0);
					RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.FALSE);
					InvScanTaskExecutor.executeTaskNow(clientsHash,customerID,technicianID);
					hashtable.put("status","success");
				}else{
					hashtable.put("status","Given resource not found in database to initiate scan. Please check the given resourceID");
				}
			}else{
				// Scan already initiated for the given resourceID
				hashtable.put("status","Scan already initiated for the given resource.");
			}
		}catch(DataAccessException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "initiateInventoryScan", "Inventory Management : Exception while initiating inventory scan for the given resource.", e);
			hashtable.put("status","failure");
		}catch(com.me.devicemanagement.framework.server.exception.SyMException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "initiateInventoryScan", "Inventory Management : Exception while initiating inventory scan for the given resource.", e);
			hashtable.put("status","failure");
		}
		return hashtable;
	}
	
	/**
	 * Returns 1 when no InvComputerScan row exists or the last scan failed, and otherwise repeats
	 * the stored LAST_SCAN_TYPE. For example, a row with IS_LAST_SCAN_FAILED false and
	 * LAST_SCAN_TYPE 2 gives 2.
	 */
	private int getScanType(Long resourceID) throws DataAccessException{
		int scanType = 1; //FULL SCAN
		DataObject dataObject = DataAccess.get("InvComputerScan",new Criteria(Column.getColumn("InvComputerScan", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
		if(!dataObject.isEmpty()){
			Row computerScanRow = dataObject.getRow("InvComputerScan");
			boolean isLastScanFailed = (Boolean)computerScanRow.get("IS_LAST_SCAN_FAILED");
			scanType = isLastScanFailed ? 1 : (Integer) computerScanRow.get("LAST_SCAN_TYPE");
		}
		return scanType;
	}
	
	/**
	 * Method to get Inventory Scan status for the given resourceID.
	 */
	public Hashtable getInventoryScanStatus(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		try{
			DataObject dataObject = DataAccess.get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			// With no status row, or a SCAN_STATUS matching none of the three constants, the map
			// comes back empty. Callers must treat a missing status key as unknown.
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("InvClientScanStatus");
				int scanStatus = (Integer) row.get("SCAN_STATUS");
				switch (scanStatus) {
				case InvStatusConstants.SCAN_SUCCESS:
					hashtable.put("status", "success");
					break;
				case InvStatusConstants.SCAN_FAILED:
					hashtable.put("status","failure");
					// REMARKS must be non-null, since Hashtable rejects null values and only
					// DataAccessException is caught here.
					hashtable.put("failureMessage", row.get("REMARKS"));
					break;
				case InvStatusConstants.SCAN_IN_PROGRESS:
					hashtable.put("status", "inprogress");
					break;
				default:
					break;
				}
			}
		}catch(DataAccessException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getInventoryScanStatus", "Inventory Management : Exception while getting inventory scan status for the given resource.", e);
			hashtable.put("status","failure");
		}
		return hashtable;
	}

	/**
	 * Method to get scan status for the given resourceID.
	 */
	public Hashtable scanInProgress(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		// "No" is the default, so a missing status row also reads as not in progress. Only a
		// data-access error replaces it with "failure".
		hashtable.put("status","No");
		try{
			DataObject dataObject = DataAccess.get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("InvClientScanStatus");
				int scanStatus = (Integer) row.get("SCAN_STATUS");
				if(scanStatus == InvStatusConstants.SCAN_IN_PROGRESS){
					hashtable.put("status", "Yes");
				}
			}
		}catch(DataAccessException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "scanInProgress", "Inventory Management : Exception while getting inventory scan status for the given resource.", e);
			hashtable.put("status","failure");
		}
		return hashtable;
	}
	
	/**
	 * Method to get agent upgrade information for the given resourceID.
	 */
	public Hashtable agentUpgradeInProgress(Long resourceID) {
		Hashtable hashtable=new Hashtable();
		hashtable.put("status","No");
		// Answers "Yes" or "No" from the upgrade manager alone, with no database query in this
		// method.
		if(AgentUpgradeManager.getInstance().isUpgradeInProgress(resourceID)){
			hashtable.put("status","Yes");
		}
		return hashtable;
	}
	
	/**
	 * Method to get file summary details for the given computer for the given resourceID.
	 */
	public Hashtable getFileSummaryDetails(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable hashtable = new Hashtable();
		try{
			// If a lookup throws DataAccessException, "status" is set to "failure" next to any
			// entries already put.
			hashtable.put("isFileSummaryAvailable", InvFileScanUtil.getInstance().isFileScanSummaryPresentForComputer(resourceID.longValue()) ? "Yes" : "No");
			hashtable.put("lastSuccessFullScanTime", InvFileScanUtil.getLastFileScanTime(resourceID));
			hashtable.put("logicalDrives", InvFileScanUtil.getInstance().getLogicalDrivesList(resourceID));
		} catch(DataAccessException e) {
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getFileSummaryDetails", "Inventory Management : Exception while getting file scan summary for the given resource.", e);
			hashtable.put("status","failure");
		}
		return hashtable;
	}

	/**
	 * Method to save resource details imported from CSV file for the given customerID.
	 */
	public Hashtable saveResourceDetails(File csvFile, Long customerID, Long technicianID) throws DCAPIException {
		Hashtable hashtable = new Hashtable();
		try {
			String message = "Successfully imported data for all the given records.";
			String status = "success";
			FileReader fileReader = new FileReader(csvFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			CSVReader csvReader = new CSVReader(bufferedReader);
			// readAll loads every line of the file, the first line included, as String arrays and
			// passes them to the utility unchanged.
			List listOfValues = csvReader.readAll();
			Hashtable props = EditResourceDetailUtil.getInstance().saveResourceDetails(listOfValues, customerID, technicianID);
			// A null result from the utility leaves the returned map empty, without status or
			// message.
			if(props != null){
				// The three counts must be present as Integer values. A missing key throws on
				// unboxing, is logged, and leaves the map empty.
				int successCount = (int)props.get("SUCCESS_COUNT");
				int failureCount = (int)props.get("FAILURE_COUNT");
				int dbInsertionFailureCount = (int)props.get("DB_INSERTION_FAILURE");
				// For example, 3 successes and 2 failures join the partial-success and failure
				// messages with ",\n" and keep "success". 0 successes and 2 failures give only the
				// failure message and "failure".
				if(failureCount > 0){
					if(successCount > 0){
						String messageSeperator = ",\n"; 
						message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_PARTIAL_SUCCESS",new Object[]{successCount})+messageSeperator+I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_UNMANAGED_COMP_FAILURE",new Object[]{failureCount});
					}else{
						message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_UNMANAGED_COMP_FAILURE",new Object[]{failureCount});
						status = "failure";
					}
				}
				// Any database insertion failure appends its message and forces "failure", even
				// when every record otherwise succeeded.
				if(dbInsertionFailureCount > 0){
					message = message+" "+I18N.getMsg("dc.inv.compDetails.DB_INSERTION_FAILURE",new Object[]{dbInsertionFailureCount});
					status = "failure";
				}
				hashtable.put("status",status);
				hashtable.put("statusMessage",message);
			}
		}catch(Exception e){
			// A DCAPIException is passed through to the caller; every other exception is logged
			// and yields an empty map.
			if(e instanceof DCAPIException){
				throw  (DCAPIException)e;
			}
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "saveResourceDetailsSoftware", "Inventory Management : Exception while importing the custom fields for computer.", e);
		}
		return hashtable;
	}
	
	/**
	 * Method to get resource details for the given resourceID.
	 */
	public Hashtable getResourceDetails(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		try{
			Hashtable resDetailHash = EditResourceDetailUtil.getInstance().getResourceDetails(resourceID);
			// Each absent detail is shown as "--". If the utility call throws, the map holds only
			// the fields copied before the failure.
			hashtable.put("owner", resDetailHash.get("OWNER") == null ? "--" : resDetailHash.get("OWNER"));
			hashtable.put("location", resDetailHash.get("LOCATION") == null ? "--" : resDetailHash.get("LOCATION"));
			hashtable.put("searchTag", resDetailHash.get("SEARCH_TAG") == null ? "--" : resDetailHash.get("SEARCH_TAG"));
			hashtable.put("notes", resDetailHash.get("DESCRIPTION") == null ? "--" : resDetailHash.get("DESCRIPTION"));
			hashtable.put("ownerEmail", resDetailHash.get("OWNER_EMAIL_ID") == null ? "--" : resDetailHash.get("OWNER_EMAIL_ID"));
			hashtable.put("productNumber", resDetailHash.get("PRODUCT_NUMBER") == null ? "--" : resDetailHash.get("PRODUCT_NUMBER"));
			hashtable.put("shippingDate", resDetailHash.get("SHIPPING_DATE") == null ? "--" : resDetailHash.get("SHIPPING_DATE"));
			hashtable.put("expiryDate", resDetailHash.get("WARRANTY_EXPIRY_DATE") == null ? "--" : resDetailHash.get("WARRANTY_EXPIRY_DATE"));
		}catch(Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getResourceDetails", "Inventory Management : Exception while getting custom fields for the given resource.", e);
		}
		return hashtable;
	}
	
	/**
	 * Method to update resource details for the given resourceID or for the given list of resourceIDs.
	 */
	public Hashtable updateCustomFields(Map customFieldsMap){
		Hashtable hashtable = new Hashtable();
		try{
			Hashtable resDetails = new Hashtable();
			// Text fields left out of the request are stored as "--", while the product number and
			// dates use the fallbacks noted below.
			resDetails.put("OWNER", customFieldsMap.get("owner") == null ? "--" : customFieldsMap.get("owner"));
			resDetails.put("LOCATION", customFieldsMap.get("location") == null ? "--" : customFieldsMap.get("location"));
			resDetails.put("SEARCH_TAG", customFieldsMap.get("searchTag") == null ? "--" : customFieldsMap.get("searchTag"));
			resDetails.put("DESCRIPTION", customFieldsMap.get("notes") == null ? "--" : customFieldsMap.get("notes"));
			resDetails.put("OWNER_EMAIL_ID", customFieldsMap.get("ownerEmail") == null ? "--" : customFieldsMap.get("ownerEmail"));
			resDetails.put("PRODUCT_NUMBER", customFieldsMap.get("productNumber") == null ? "" : customFieldsMap.get("productNumber"));	//Do not assign "--", it will update the product number to "--".
			resDetails.put("SHIPPING_DATE", customFieldsMap.get("shippingDate") == null ? "0" : customFieldsMap.get("shippingDate"));	//Do not assign "--", it will update the date to "--".
			resDetails.put("WARRANTY_EXPIRY_DATE", customFieldsMap.get("expiryDate") == null ? "0" : customFieldsMap.get("expiryDate"));	//Do not assign "--", it will update the date to "--".
			// resourceIDs must be a comma-separated list of whole numbers. "101,102" gives {101,
			// 102}, but "101, 102" fails on the leading space, and a missing key throws; either
			// error is logged and yields an empty map.
			String[] selectedSystems = customFieldsMap.get("resourceIDs").toString().split(",");
			int length = selectedSystems.length;
			long[] resources = new long[length];
			Long resID = null;
			for (int i = 0; i < length; i++) {
				resID = new Long(selectedSystems[i]);
				resources[i] = resID.longValue();
			}
			// One save covers every listed resource with the same details. Its boolean result
			// alone chooses between the success and failed messages.
			boolean saved = EditResourceDetailUtil.getInstance().saveResourceDetails(resources, resDetails);
			String statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_SUCCESS",new Object[]{});
			String status = "success";
			if(!saved){
				statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED",new Object[]{});
				status = "failure";
			}
			hashtable.put("statusMessage", statusMessage);
			hashtable.put("status", status);
		}catch(Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "updateCustomFields", "Inventory Management : Exception while updating custom fields for the given resource.", e);
		}
		return hashtable;
	}

	/**
	 * Method to get available groups for the given computer.
	 */
	public Hashtable getAvailableGroups(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable hashtable = new Hashtable();
		try{
			DataObject dataObject = DataAccess.get("InvGroups", new Criteria(Column.getColumn("InvGroups", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
			if(!dataObject.isEmpty()){
				Iterator<Row> iterator = dataObject.getRows("InvGroups");
				while(iterator.hasNext()){
					Row groupRow = iterator.next();
					// Groups are keyed by NAME, so a later row with the same name replaces the
					// earlier one. A null name or COMPONENT_ID throws, is logged, and leaves only
					// the groups added so far.
					hashtable.put(groupRow.get("NAME"), groupRow.get("COMPONENT_ID"));
				}
			}
		}catch(Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getAvailableGroups", "Inventory Management : Exception while getting groups available for the given resource.", e);
		}
		return hashtable;
	}

	/**
	 * Method to get USB events info.
	 */
	public Hashtable getUsbAuditDataAvailability(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		// A "true" answer from getEventsDO, ignoring case, maps to "false", and any other string
		// maps to "true".
		hashtable.put("isDataAvailableForResource", (USBDataUtil.getInstance().getEventsDO(resourceID).equalsIgnoreCase("true")) ? "false" : "true");
		return hashtable;
	}

	/**
	 * Method to get certificate store status for the given resourceID.
	 */
	public Hashtable getCertificateStoreScanStatus(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		try{
			long lastSuccessfulScan = 0L;
			HashMap<Integer, String> storeMap = InvCertificateUtils.getInstance().getCertificateStoreMap();
			DataObject dataObject = SyMUtil.getPersistence().get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("InvClientScanStatus");
				// Stays 0 when no status row exists, so every store then reports scanCompleted
				// false.
				lastSuccessfulScan = (Long) row.get("LAST_SUCCESSFUL_SCAN");
			}
			Long customerID = InvDBUtil.getCustomerIDFromResource(resourceID);
			dataObject = InvCertificateUtils.getInstance().getCustomerStoreSettingDO(customerID, Boolean.valueOf(true));
			Iterator settingRows = dataObject.getRows("InvCertStoreSetting");
			List<Hashtable> storeScanStatus = new ArrayList<Hashtable>();
			while(settingRows.hasNext()){
				Hashtable storeDetail = new Hashtable();
				Row settingRow = (Row) settingRows.next();
				Long lastSettingTime = (Long) settingRow.get("LAST_UPDATED_TIME");
				Integer storeID = (Integer) settingRow.get("STORE_ID");
				storeDetail.put("storeID", storeID);
				// The store ID is turned into an I18N key through the certificate store map, and
				// the key is resolved to a display name.
				String storeI18NKey = storeMap.get(storeID);
				storeDetail.put("storeName", I18N.getMsg(storeI18NKey,new Object[]{}));
				// A store counts as scanned only when its setting was last changed before the last
				// successful scan. A setting updated at 1000 with a scan at 2000 gives true, and
				// equal times give false.
				storeDetail.put("scanCompleted", lastSettingTime < lastSuccessfulScan);
				storeScanStatus.add(storeDetail);
			}
			hashtable.put("scannedStores", storeScanStatus);
			hashtable.put("resourceID", resourceID);
		}catch(Exception e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getCertificateStoreScanStatus", "Inventory Management : Exception while getting certificate store status for the given resource.", e);
		}
		return hashtable;
	}

	/**
	 * Returns false only when the InvComputer lookup succeeds and finds no row. A
	 * DataAccessException is logged and the computer is treated as scanned.
	 */
	public boolean isComputerScanned(Long resourceID) {
		try{
			DataObject dataObject = DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
			if(dataObject.isEmpty()){
				return Boolean.FALSE;
			}
		}catch(DataAccessException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "isComputerScanned", "Inventory Management : Exception while checking computer scan status.", e);
		}
		return Boolean.TRUE;
	}

	/**
	 * The fields are nested under generalSummary so that the fallback has the same outer shape as
	 * getComputerSummary. A missing Resource row leaves only isScanned "No" inside.
	 */
	public Hashtable getCommonComputerProps(Long resourceID) {
		Hashtable hashtable = new Hashtable();
		Hashtable hashtable1 = new Hashtable();
		try{
			DataObject dataObject = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			if(!dataObject.isEmpty()){
				Row resourceRow = dataObject.getRow("Resource");
				hashtable1.put("resourceID", resourceID);
				hashtable1.put("resourceName", resourceRow.get("NAME"));
				hashtable1.put("domainName", resourceRow.get("DOMAIN_NETBIOS_NAME"));
			}
			hashtable1.put("isScanned", "No");
		}catch(DataAccessException e){
			com.me.devicemanagement.framework.server.logger.SyMLogger.error(logger, sourceClass, "getCommonComputerProps", "Inventory Management : Exception while constructing common computer properties.", e);
		}
		hashtable.put("generalSummary", hashtable1);
		return hashtable;
	}

	/**
	 * General info runs first and fills the shared cache, which the OS and hardware sections then
	 * reuse. Each section checks isComputerScanned again, costing one extra query per section.
	 */
	public Hashtable getComputerSummary(Long resourceID) {
		if (!isComputerScanned(resourceID)) {
			return getCommonComputerProps(resourceID);
		}
		Hashtable computerSummary = new Hashtable();
		computerSummary.put("generalSummary", getGeneralComputerInfo(resourceID));
		computerSummary.put("assetSummary", getAssetInfo(resourceID));
		computerSummary.put("osSummary", getOSSummary(resourceID));
		computerSummary.put("hardwareSummary", getHardwareSummary(resourceID));
		computerSummary.put("diskUsageSummary", getDiskSummary(resourceID));
		return computerSummary;
	}

	public Map getModernManagementDetails(Long resourceID, Long customerID) throws DCAPIException {
		try {
			Long deviceID = InvUtil.getInstance().getDeviceID(resourceID);
			// The license check comes before the device check in the else branch, so when both
			// fail the caller sees the incompatible-license error.
			boolean isUEMEdition = InvUtil.isUEMEdition();
			Map modernManagementDetails = new HashMap();
			if(deviceID != null && isUEMEdition){
				modernManagementDetails.put("showModernMgmtInfo",true+"");
				modernManagementDetails.put("deviceID",deviceID);
				DeviceDetails deviceDetails = new DeviceDetails(deviceID);
				HashMap locationErrorMap = MDMGeoLocationHandler.getInstance().getLocationErrorMap(deviceID);
				LocationSettingsDataHandler locationSettingsDataHandler = LocationSettingsDataHandler.getInstance();
				String googleMapAPIKey = locationSettingsDataHandler.getGoogleMapAPIKey(customerID);
				HashMap geoLocMap = MDMGeoLocationHandler.getInstance().getRecentDeviceLocationDetails(deviceID);
				boolean isLocationTrackingEnable = locationSettingsDataHandler.isLocationTrackingEnabled(customerID);
				boolean isResourceIncluded = locationSettingsDataHandler.isResourceIncluded(customerID);
				boolean isLocationTrackingDeviceEnable = locationSettingsDataHandler.isLocationTrackingEnabledforDevice(deviceID);
				boolean isIOSNativeAppRegistered = IosNativeAppHandler.getInstance().isIOSNativeAgentInstalled(deviceID);

				modernManagementDetails.put("locationErrorMap",locationErrorMap);
				// A null location map is replaced by an empty one before the map key and the cloud
				// flag are added, so geoLocMap is never null in the response.
				geoLocMap = geoLocMap == null ? new HashMap() : geoLocMap;
				geoLocMap.put("googleMapAPIKey",googleMapAPIKey);
				modernManagementDetails.put("geoRenderProps",new LocationErrorFactors(deviceID,customerID).getDeviceGeoTrackingErrorRenderingProperties());
				geoLocMap.put("isCloud",CustomerInfoUtil.isSAS);
				modernManagementDetails.put("geoLocMap", geoLocMap);
				modernManagementDetails.put("isLocationTrackingEnable", isLocationTrackingEnable);//To check if location tracking is enabled at the customer level
				modernManagementDetails.put("trackingStatus", locationSettingsDataHandler.getLocationTrackingStatus(customerID));//Location Tracking Status
				modernManagementDetails.put("resourceCriteria", isResourceIncluded);
				modernManagementDetails.put("isLocationTrackingDeviceEnable", isLocationTrackingDeviceEnable);
				modernManagementDetails.put("hasLocationTrackingEnabledAgent", WpCompanyHubAppHandler.getInstance().hasLocationSupportCompatibleAgent(deviceID));
				modernManagementDetails.put("isAppBasedEnrollmentForWindowsPhone", MDMUtil.getSyMParameter("IsAppBasedEnrollmentForWindowsPhone"));
				modernManagementDetails.put("isAgentVersionNotNull", ManagedDeviceHandler.getInstance().isAgentVersionNotNull(deviceID));
				modernManagementDetails.put("isIOSNativeAgentEnable", IosNativeAgentSettingsHandler.getInstance().isIOSNativeAgentEnable(customerID));
				modernManagementDetails.put("deviceName", deviceDetails.name);
				// platform 3 is Windows, platform 1 is iOS
				if(deviceDetails.platform == 3){
					modernManagementDetails.put("isWindows10OrAbove", ManagedDeviceHandler.getInstance().isOsVersionGreaterThanForResource(deviceDetails.resourceId, 10.0f));
            	}else{
                    modernManagementDetails.put("isWindows10OrAbove", Boolean.FALSE);
            	}
				if(deviceDetails.platform == 1){
                	modernManagementDetails.put("isIOS10x3AndAbove", ManagedDeviceHandler.getInstance().isOsVersionGreaterThanForResource(deviceDetails.resourceId, 10.3f));
            	}
            	else{
            		modernManagementDetails.put("isIOS10x3AndAbove", Boolean.FALSE);
            	}
				
				// Install status 2 is treated as installed; null or any other status leaves
				// isIOSNativeInstalled false.
				Integer appInstallStatus = AppsUtil.getInstance().getInstalledAppStatusFromIdentifier(deviceID, "com.manageengine.mdm.iosagent");
            	boolean isIOSNativeInstalled = false;
            	if(appInstallStatus != null && appInstallStatus == 2){
            		isIOSNativeInstalled = true;
            	}
            	modernManagementDetails.put("isSupervised", InventoryUtil.getInstance().isSupervisedDevice(deviceID));
            	// lostModeCmptSupervised is only present for platform 1, and isWindows81Above
            	// further below only for platform 3. Other platforms omit these keys rather than
            	// setting them false.
            	if(deviceDetails.platform == 1){
            		modernManagementDetails.put("lostModeCmptSupervised", ManagedDeviceHandler.getInstance().isSupervisedAnd9_3Above(deviceID));
            	}
            	modernManagementDetails.put("isIOSNativeInstalled", isIOSNativeInstalled);
            	modernManagementDetails.put("isIOSNativeAppRegistered",isIOSNativeAppRegistered);
            	modernManagementDetails.put("batteryStatus",MdmInvDataProcessor.getInstance().getBatteryStatus(deviceID));
            	boolean isUnmanaged = Boolean.FALSE;
            	// A null managed status counts as managed; any non-null status other than 2 marks
            	// the device unmanaged.
            	Integer managedStatus = ManagedDeviceHandler.getInstance().getManagedDeviceStatus(deviceID);
            	if(managedStatus != null && ManagedDeviceHandler.getInstance().getManagedDeviceStatus(deviceID) != 2){
            		isUnmanaged = Boolean.TRUE;
            	}
            	modernManagementDetails.put("isUnmanaged",isUnmanaged);
            	modernManagementDetails.put("platformType", deviceDetails.platform);
            	modernManagementDetails.put("agentType", deviceDetails.agentType);
            	// deviceID and deviceName are put again with the same values, so the earlier
            	// entries are simply overwritten.
            	modernManagementDetails.put("deviceID", deviceID);
            	modernManagementDetails.put("deviceName", deviceDetails.name);
            	modernManagementDetails.put("adminEnrollmentTemplateType", new EnrollmentTemplateHandler().getEnrollmentTemplateTypeForErid(MDMEnrollmentUtil.getInstance().getEnrollRequestIDFromManagedDeviceID(deviceID)));
            	// The MdDeviceInfo row must exist, since its OS_VERSION is read directly. A
            	// missing row throws and becomes the internal-error DCAPIException.
            	Row deviceRow = DBUtil.getRowFromDB("MdDeviceInfo", "RESOURCE_ID" ,deviceID);
            	modernManagementDetails.put("isWin10Redstone4Above", ManagedDeviceHandler.getInstance().isWin10Redstone4OrAboveOSVersion((String) deviceRow.get("OS_VERSION")));
				if(deviceDetails.platform == 3){
					modernManagementDetails.put("isWindows81Above", ManagedDeviceHandler.getInstance().isWindows81OrAboveDevice(deviceID));
            	}
				boolean windowspolling=false;
				int windowsNotificationService=MDMAgentSettingsHandler.getInstance().getNotificaitonServiceType(3,customerID);
				// A Windows notification service type of 2 sets windowsPoll true; every other type
				// leaves it false.
				if(windowsNotificationService==2){
					windowspolling=true;
				}
				modernManagementDetails.put("windowsPoll", windowspolling);
				
				
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdDeviceInfo"));
				selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"));
				selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "IS_ACTIVATION_LOCK_ENABLED"));
				selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "EXTERNAL_CAPACITY"));
				// This query and the security query below filter on deviceID, like the lookups
				// above.
				Criteria resourceIDCriteria = new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), deviceID, QueryConstants.EQUAL);
				selectQuery.setCriteria(resourceIDCriteria);
				DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
				// -1 marks that no row was found. It is clamped to 0 below and then rounded, so a
				// capacity of 31.6 gives 32 and no row gives 0.
				float externalTotalSize = -1;
				Object isActivationLockEnabled ="";
				if(dataObject!=null && !dataObject.isEmpty()){
					Row deviceInfo = dataObject.getFirstRow("MdDeviceInfo");
					externalTotalSize= ((Float)(deviceInfo.get("EXTERNAL_CAPACITY")));
					isActivationLockEnabled=deviceInfo.get("IS_ACTIVATION_LOCK_ENABLED");
				}
				externalTotalSize=externalTotalSize>-1?externalTotalSize:0;
				// A null or empty activation-lock value is shown as "--", and the passcode flag
				// below follows the same rule.
				isActivationLockEnabled = isActivationLockEnabled == null || isActivationLockEnabled.toString().equalsIgnoreCase("")? "--":isActivationLockEnabled;
				modernManagementDetails.put("externalTotalSize",Math.round((double) externalTotalSize));
				modernManagementDetails.put("isActivationLockEnabled",isActivationLockEnabled);
				
				SelectQuery securityQuery = new SelectQueryImpl(Table.getTable("MdSecurityInfo"));
				securityQuery.addSelectColumn(Column.getColumn("MdSecurityInfo", "RESOURCE_ID"));
				securityQuery.addSelectColumn(Column.getColumn("MdSecurityInfo", "PASSCODE_PRESENT"));
				Criteria resourceSecurityCriteria = new Criteria(Column.getColumn("MdSecurityInfo", "RESOURCE_ID"), deviceID, QueryConstants.EQUAL);
				securityQuery.setCriteria(resourceSecurityCriteria);
				DataObject securityDO = SyMUtil.getPersistenceLite().get(securityQuery);
				Object passcodePresent="";
				if(securityDO!=null && !securityDO.isEmpty()){
					Row securityInfo = securityDO.getFirstRow("MdSecurityInfo");
					passcodePresent=securityInfo.get("PASSCODE_PRESENT");
				}
				passcodePresent= (passcodePresent==null || passcodePresent.toString().equals(""))?"--":passcodePresent;
				modernManagementDetails.put("passcodePresent",passcodePresent);
			}else{
				if(!isUEMEdition) {
					throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INCOMPATIBLE_LICENSE, "dc.rest.api_incompatible_license");
				}
				if(deviceID == null){
					throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.patch.util.no_resource_found");
				}
			}
			return modernManagementDetails;
		} catch(Exception ex){
			if(ex instanceof DCAPIException) {
				throw (DCAPIException) ex;
			}
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR,"dc.patch.util.no_resource_found");
		}
	}
}
