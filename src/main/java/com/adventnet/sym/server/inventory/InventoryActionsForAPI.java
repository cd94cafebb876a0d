/*
 * Carries out inventory actions requested through the API: setting license type, category and
 * access type of software, uninstalling, prohibiting and whitelisting software, removing block
 * policies, warranty scans and lookups, removing and toggling metering rules, adding licenses and
 * deleting software groups. Each public handler reads its inputs from the request's parameter map
 * and turns comma-separated id lists into Long lists through castSoftwareIDSToLong. It then
 * delegates the change to the inventory utility singletons or to DataAccess directly, and builds a
 * JSONObject reply. Handlers that change access type also rebuild the prohibited-software XML
 * through generatePSWRequiredXMLs, and several state-changing handlers finish with
 * resetInventorySummary so the stored summary is flagged as not up to date. Each handler catches
 * Exception, logs it, and replaces the reply with an error object carrying a numeric code.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no state apart from the logger. A missing required parameter usually yields an empty
 * JSONObject rather than an error; only the handlers with an explicit else branch return codes
 * 1000, 1032 or 1035 for that case.
 */
public class InventoryActionsForAPI {
	
	/**
	 * Every catch block writes its failure here at SEVERE level with the exception attached, and
	 * addMoreLicense also logs each license request here at INFO level.
	 */
	private Logger logger = Logger.getLogger("InventoryAPILogger");
	
	/**
	 * Assign license type to software
	 */
	public JSONObject assignLicenseTypeForSoftwares(APIRequest apiRequest) {
		// Needs both swid, a comma-separated id list, and licensetype, an integer; if either is
		// absent nothing is changed and an empty object is returned. A non-numeric value in either
		// throws NumberFormatException, which the catch turns into error 1010.
		JSONObject responseObject = new JSONObject();
		try {
			Object swID = apiRequest.getParameterList().get("swid");
			Object licensetype = apiRequest.getParameterList().get("licensetype");
			if(swID != null && licensetype != null) {
				List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
				int type = Integer.parseInt(licensetype.toString());
				InvSWUtils.getInstance().changeSWType(listOfSW, type, true);
				responseObject.put("status", "Successfully assigned license type for the for the given softwares.");
				// Runs after changeSWType and after the status has been set, so an exception here,
				// for instance a missing ismsp or customerid, still replaces the reply with error
				// 1010 even though the license type change has already been applied.
				resetInventorySummary(apiRequest);
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while assigning licensetype to software. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1010", "Problem in assigning license type for the for the given softwares.");
		}
		return responseObject;
	}
	
	/**
	 * Parses the given software id strings into a list of Long values.
	 */
	private List castSoftwareIDSToLong(String[] swids) {
		// Each entry is parsed as it stands, with no trimming or skipping: "101,102" gives [101,
		// 102], while "101, 102" or an empty string, which split turns into one empty entry,
		// throws NumberFormatException out to the calling handler's catch.
		List<Long> softwareids = new ArrayList<Long>();
		for(String softwareid : swids) {
			softwareids.add(Long.parseLong(softwareid));
		}
		return softwareids;
	}
	
	/**
	 * Marks the inventory summary as outdated, per customer in MSP setups.
	 */
	private void resetInventorySummary(APIRequest apiRequest) {
	    // ismsp must be present as a Boolean; otherwise the cast or the unboxing throws and the
	    // exception reaches the caller's catch. For MSP requests the flag is set for the customer
	    // given by customerid, otherwise as a single global parameter.
	    boolean isMSP = (Boolean) apiRequest.getParameterList().get("ismsp");
		if(isMSP) {
			Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
			InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "false");
		} else {
			InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
		}
	}
	
	/**
	 * Move to category
	 */
	public JSONObject moveSoftwaresToCategory(APIRequest apiRequest){
		// Requires swid and softwarecategory; without either, an empty object is returned. The
		// category is given by name rather than by id and is resolved through getCategoryID.
		JSONObject responseObject = new JSONObject();
		try{
			Object swID = apiRequest.getParameterList().get("swid");
			Object softwarecategory = apiRequest.getParameterList().get("softwarecategory");
			if(swID != null && softwarecategory != null) {
				List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
				Long categoryId = getCategoryID(softwarecategory.toString());
				// getCategoryID returns 0 when no category row matches, so 0 here means the name
				// is unknown; error 1033 is then returned and the softwares are left unchanged.
				if(categoryId != 0) {
					InvSWUtils.getInstance().assignSWToCategory(listOfSW, categoryId);
					responseObject.put("status", "Successfully moved softwares to given category.");
				} else {
					responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1033", "Given software category is not found in database. PLease provide correct software category name.");
				}
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while moving softwares to given category. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1011", "Problem in moving softwares to given category.");
		}
		return responseObject;
	}
	
	/**
	 * Change access type of the software
	 */
	public JSONObject changeAccessTypeOfSoftwares(APIRequest apiRequest){
		// accesstype is passed through as given. addSoftwaresToProhibitState and
		// removeSoftwaresFromProhibitState make this same call with the fixed values 2 and 1.
		JSONObject responseObject = new JSONObject();
		try{
			Object swID = apiRequest.getParameterList().get("swid");
			Object accesstype = apiRequest.getParameterList().get("accesstype");
			if(swID != null && accesstype != null) {
				List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
				Integer accesstypeID = Integer.parseInt(accesstype.toString());
				InvSWUtils.getInstance().changeSWAccessType(listOfSW, accesstypeID);
				// customerid is required here even for non-MSP requests. The prohibited-software
				// XML is rebuilt before the summary reset, and a failure in either step yields
				// error 1012 after the access type has already been stored.
				generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
				resetInventorySummary(apiRequest);
				responseObject.put("status", "Successfully assigned access type for the given softwares.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while changing access type of the software ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1012", "Problem in assigning access type for the given software.");
		}
		return responseObject;
	}
	
	/**
	 * Regenerates the prohibited software XML and schedules the related asynchronous task.
	 * @param customerID
	 * @throws SyMException
	 */
	private void generatePSWRequiredXMLs(Long customerID) throws SyMException {
		// populateXML runs synchronously for the customer, then a follow-up task is queued through
		// InvUtil with operation type 6101. The props values are Long and Integer objects, not
		// strings, so they are readable with Properties.get, since getProperty returns null for
		// non-String values.
		InvProhibitedSWReqUtil.populateXML(customerID);
		Properties props = new Properties();
		props.put("customerID", customerID);
		props.put("operationType", 6101);
		new InvUtil().executeAsAsynTask(props);
	}
	
	/**
	 * Uninstall software
	 */
	public JSONObject uninstallSoftware(APIRequest apiRequest){
		// Takes a single software id in swid, not a list, and the target resources in resids,
		// which is passed on as the raw string. If either is missing, an empty object is returned.
		JSONObject responseObject = new JSONObject();
		try{
			Object swID = apiRequest.getParameterList().get("swid");
			Object resids = apiRequest.getParameterList().get("resids");
			if(swID != null && resids != null) {
				Long softwareID = Long.parseLong(swID.toString());
				String installedFormat = InvDBUtil.getInstance().getInstalledFormat(softwareID);
				// Only software whose stored installed format is msi, compared ignoring case, is
				// uninstalled; any other format returns error 1031 and nothing is started.
				if(installedFormat.equalsIgnoreCase("msi")) {
					InvDBUtil.getInstance();
					InvDBUtil.uninstallSoftware(swID.toString(), resids.toString(), "0");
					responseObject.put("status", "Successfully initiated unistallation for the given software.");
				} else {
					responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1031", "Uninstallation supported only for software that can be uninstalled with msi extension.");
				}
			}
		} catch(Exception e){
			logger.log(Level.SEVERE, "Exception while uninstalling the software. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1013", "Problem in initiating unistallation for the given software.");
		}
		return responseObject;
	}
	
	/**
	 * Add softwares to prohibit state
	 */
	public JSONObject addSoftwaresToProhibitState(APIRequest apiRequest){
		// Sets access type 2 on every listed id, then rebuilds the prohibited-software XML for
		// customerid and resets the summary; any failure along the way yields error 1014.
		JSONObject responseObject = new JSONObject();
		try{
			Object swid = apiRequest.getParameterList().get("swid").toString();
			if(swid != null) {
				List listOfSWToProhibit = castSoftwareIDSToLong(swid.toString().split(","));
				InvSWUtils.getInstance().changeSWAccessType(listOfSWToProhibit,2);
				generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
				resetInventorySummary(apiRequest);
				responseObject.put("status", "Successfully moved the given softwares to prohibited state.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while moving softwares to prohibited state. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1014", "Problem in prohibiting the given softwares.");
		}
		return responseObject;
	}
	
	/**
	 * Remove software from prohibit state
	 */
	public JSONObject removeSoftwaresFromProhibitState(APIRequest apiRequest){
		// Mirrors addSoftwaresToProhibitState but with access type 1, which this handler reports
		// as whitelisting. The same XML rebuild and summary reset follow, and failures give error
		// 1015.
		JSONObject responseObject = new JSONObject();
		try{
			Object swid = apiRequest.getParameterList().get("swid").toString();
			if(swid != null) {
				List listOfSWToProhibit = castSoftwareIDSToLong(swid.toString().split(","));
				InvSWUtils.getInstance().changeSWAccessType(listOfSWToProhibit,1);
				generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
				resetInventorySummary(apiRequest);
				responseObject.put("status", "Successfully whitelisted the given softwares.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while removing softwares from prohibited state. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1015", "Problem in whitelisting the given softwares.");
		}
		return responseObject;
	}
	
	/**
	 * removes applied blocking policy
	 */
	public JSONObject removeBlockedPolicy(APIRequest apiRequest){
		// policyid may list several ids separated by commas; each is deleted in turn under the
		// requesting username, which must be present.
		JSONObject responseObject = new JSONObject();
		try{
			Object policyids = apiRequest.getParameterList().get("policyid");
			if(policyids != null) {
				String[] policyIDS = policyids.toString().split(",");
				// The deletions are not grouped: if the third id fails to parse or delete, the
				// first two stay removed while the reply becomes error 1016.
				for(String policyid : policyIDS) {
					BlockExecUtil.deletePolicy(Long.valueOf(Long.parseLong(policyid)),apiRequest.getParameterList().get("username").toString());
				}
				responseObject.put("status", "Successfully unblocked the executables.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while removing applied block policy. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1016", "Unable to remove the give policy from blocking.");
		}
		return responseObject;
	}
	
	/**
	 * Initiate Warranty scan
	 */
	public JSONObject initiateWarrantyScanForMachines(APIRequest apiRequest){
		// Without resid, error 1000 is returned. The proxy configuration is read before the
		// proxy-type check and is handed on to the scan.
		JSONObject responseObject = new JSONObject();
		try{
			Object resID = apiRequest.getParameterList().get("resid");
			if(resID != null) {
				Long resourceID = Long.parseLong(resID.toString());
				Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
				// When the download manager's proxyType equals 3, the scan is not attempted and
				// error 1034 is returned instead.
				if(DownloadManager.getInstance().proxyType != 3){
					DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
					// The service tag comes from the InvComputer row of the warranty data object
					// and is passed to the scan together with that same object.
					Row computerRow = dataObject.getRow("InvComputer");
					InvWarrantyScanUtil.startWarrantyScan(resourceID, computerRow.get("SERVICETAG").toString(), dataObject, proxyProps, false);
					responseObject.put("status", "Successfully initiated warranty scan for the given devices.");
				}else{
					responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1034", "Proxy has not been configured for the network. Please configure proxy.");
				}
			} else {
				responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1000", "Resource ID is not provided or null.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while performing warranty scan for given machines ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1017", "Could not fetch warranty for the given devices from their manufacturers website.");
		}
		return responseObject;
	}
	
	/**
	 * get warranty information of the machine from database
	 */
	public JSONObject getWarrantyInfoForMachines(APIRequest apiRequest){
		// Read-only lookup that returns expiry_date as the stored WARRANTY_EXPIRY_DATE number
		// rendered with String.valueOf, so a stored 12345 becomes "12345". It returns "--" when
		// the extension row is absent.
		JSONObject responseObject = new JSONObject();
		try{
			Object resID = apiRequest.getParameterList().get("resid");
			if(resID != null) {
				Long resourceID = Long.parseLong(resID.toString());
				DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
				Row computerExtnRow = dataObject.getRow("InvComputerExtn");
				String expiryDate = "--";
				// A stored value of 0 means no expiry date is known, so "--" is returned.
				if(computerExtnRow != null && (Long) computerExtnRow.get("WARRANTY_EXPIRY_DATE") != 0) {
					expiryDate = String.valueOf(computerExtnRow.get("WARRANTY_EXPIRY_DATE"));
				}
				responseObject.put("expiry_date", expiryDate);
			} else {
				responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1000", "Resource ID is not provided or null.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while getting warranty information for the given computer from database. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1018", "Could not fetch warranty for the given machine from the database.");
		}
		return responseObject;
	}
	
	/**
	 * removes the given software metering rule
	 */
	public JSONObject removeSoftwareMeteringRule(APIRequest apiRequest){
		// The rule is looked up by name. If rulename is absent or getMeteringRuleID yields 0,
		// nothing is deleted and an empty object is returned.
		JSONObject responseObject = new JSONObject();
		try{
			Object ruleName = apiRequest.getParameterList().get("rulename");
			if(ruleName != null) {
				Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
				if(appdefid != 0) {
					Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
					// Deletion is limited to the rule's link for this customer, since both
					// APP_DEFINITION_ID and CUSTOMER_ID must match; links of the same rule to
					// other customers stay. The customer's metering XML is then rebuilt.
					Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
					DataAccess.delete("AppDefDetailsToCustomerRel", criteria);
					InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
					responseObject.put("status", "Successfully removed the given metering rules.");
				}
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while removing given software metering rule. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1023", "Unable to remove the given metering rules.");
		}
		return responseObject;
	}
	
	/**
	 * enables the metering rule status
	 */
	public JSONObject enableSoftwareMeteringRule(APIRequest apiRequest){
		// Uses the same name lookup and customer-scoped criteria as removeSoftwareMeteringRule,
		// but fetches the link and changes its status flag instead of deleting it.
		JSONObject responseObject = new JSONObject();
		try{
			Object ruleName = apiRequest.getParameterList().get("rulename");
			if(ruleName != null) {
				Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
				if(appdefid != 0) {
					Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
					Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
					DataObject dataObject = DataAccess.get("AppDefDetailsToCustomerRel", criteria);
					if(!dataObject.isEmpty()) {
						Row row = dataObject.getRow("AppDefDetailsToCustomerRel");
						// Writes only when the rule is currently disabled: a false status becomes
						// true, is saved, and the customer's metering XML is regenerated. An
						// already enabled rule still gets the success status, with no update and
						// no XML rebuild.
						if(!(Boolean) row.get("APP_DEFINITION_STATUS")) {
							row.set("APP_DEFINITION_STATUS", true);
							dataObject.updateRow(row);
							DataAccess.update(dataObject);
							InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
						}
						responseObject.put("status", "Successfully enabled the given metering rules.");
					} else {
						// An empty result means the rule exists but is not linked to this
						// customer.
						responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
					}
				}
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while enabling the given software metering rule. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
		}
		return responseObject;
	}
	
	/**
	 * disables the metering rule status
	 */
	public JSONObject disableSoftwareMeteringRule(APIRequest apiRequest){
		// Works as the inverse of enableSoftwareMeteringRule: the flag is cleared and the XML
		// rebuilt only when the flag is currently true, and an already disabled rule still reports
		// success.
		JSONObject responseObject = new JSONObject();
		try{
			Object ruleName = apiRequest.getParameterList().get("rulename");
			if(ruleName != null) {
				Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
				if(appdefid != 0) {
					Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
					Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
					DataObject dataObject = DataAccess.get("AppDefDetailsToCustomerRel", criteria);
					if(!dataObject.isEmpty()) {
						Row row = dataObject.getRow("AppDefDetailsToCustomerRel");
						if((Boolean) row.get("APP_DEFINITION_STATUS")) {
							row.set("APP_DEFINITION_STATUS", false);
							dataObject.updateRow(row);
							DataAccess.update(dataObject);
							InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
						}
						responseObject.put("status", "Successfully disabled the given metering rules.");
					} else {
						responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
					}
				}
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while disabling the given software metering rule. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1025", "Could not disable the given metering rules.");
		}
		return responseObject;
	}
	
	/**
	 * Add license with details
	 */
	public JSONObject addMoreLicense(APIRequest apiRequest){
		// Adds one license entry with nooflicense copies for a single software id. Every other
		// field in the map is a placeholder ("--", 0L, null or false), and the list of mapped
		// computers is empty.
		JSONObject responseObject = new JSONObject();
		try{
			Object swid = apiRequest.getParameterList().get("swid");
			if(swid != null) {
				Long softwareID = Long.parseLong(swid.toString());
				Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
				// Existing license links for this software decide addMoreLicStatus: "true" only
				// when none exist yet, "false" otherwise.
				DataObject dataObject = DataAccess.get("InvLicenseToSWRel", new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swid, 0));
				String addMoreLicense = dataObject.isEmpty() ? "true" : "false";
				logger.log(Level.INFO,"Inventory Management : Request to save license informations for Software : "+softwareID);
				HashMap licenseInfoHash = new HashMap();
				// nooflicense and customerid are required; a missing or non-numeric value throws
				// and produces error 1026.
				licenseInfoHash.put("NO_OF_COPIES",Integer.parseInt(apiRequest.getParameterList().get("nooflicense").toString()));
				licenseInfoHash.put("CUSTOMER_ID",customerID);
				// The generated name is LicenseName_ followed by a random number from 0 to 14999,
				// for example LicenseName_4821.
				licenseInfoHash.put("LICENSENAME", "LicenseName_"+new Random().nextInt(15000));
				licenseInfoHash.put("addMoreLicStatus",addMoreLicense);
				licenseInfoHash.put("LICENSED_TO", "--");
				licenseInfoHash.put("PURCHASE_DATE", 0L);
				licenseInfoHash.put("EXPIRY_DATE", 0L);
				licenseInfoHash.put("REMARKS", "--");
				licenseInfoHash.put("INVOICE_FILE", null);
				licenseInfoHash.put("LICENSE_FILE", null);
				licenseInfoHash.put("LICENSE_KEY", "--");
				licenseInfoHash.put("LICENSE_DETAILS_ID", null);
				licenseInfoHash.put("DELETE_LICENSE_FILE", false);
				licenseInfoHash.put("DELETE_INVOICE_FILE", false);
				licenseInfoHash.put("LICENSEOWNER", "--");
				licenseInfoHash.put("MAPPEDCOMPUTER", new ArrayList<Long>());
				List licenseInfoList = new ArrayList();
				licenseInfoList.add(licenseInfoHash);
				new InvSWLicenseHandler().addOrUpdateLicenseInfo(licenseInfoList, softwareID, customerID);
				resetInventorySummary(apiRequest);
				responseObject.put("status", "Successfully associated the given license information.");
			} else {
				responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1035", "Given software is not found in database. PLease provide correct software name.");
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while adding license with given details. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1026", "Problem in associating the given license information.");
		}
		return responseObject;
	}
	
	/**
	 * removes the given software group
	 */
	public JSONObject removeSoftwareGroup(APIRequest apiRequest) {
		// The group is chosen by swgroupid when it is given, otherwise by swgroupname; for
		// example, swgroupid=42 deletes group 42 whatever name is also sent. With neither, or with
		// a name that resolves to 0, error 1032 is returned.
		JSONObject responseObject = new JSONObject();
		try {
			Object swGroupID = apiRequest.getParameterList().get("swgroupid");
			Object swGroupName = apiRequest.getParameterList().get("swgroupname");
			Long groupID = 0L;
			if(swGroupID != null) {
				groupID = Long.parseLong(swGroupID.toString());
			} else if(swGroupName != null) {
				groupID = InvDBUtil.getInstance().getSoftwareGroupID(swGroupName.toString());
			}
			if(groupID != 0) {
				// The child software ids and the prohibited flag are captured before
				// deleteSWGroup, so the computer-relation, summary and license updates and the
				// prohibited check all use the group as it was before removal.
				List childSWList = InvSWUtils.getInstance().getChildSWIDs(groupID);
				boolean isProhibited = InvSWUtils.getInstance().getProhibitedStatus(groupID);
				InvSWUtils.getInstance().deleteSWGroup(groupID);
				InvSWUtils.getInstance().setInvComputerToManagedSWRel(childSWList);
				InvSWUtils.getInstance().updateInvSWSummary(childSWList);
				InvSWUtils.getInstance().updateTechSummary(childSWList);
				InvSWUtils.getInstance().checkAndUpdateLicenseDetailsForGroups(groupID, groupID);
				// Only a prohibited group needs its customer's prohibited-software XML
				// regenerated, and only in that case is customerid read.
				if(isProhibited) {
					Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
					InvProhibitedSWReqUtil.regenerateXML(customerID);
				}
				resetInventorySummary(apiRequest);
				responseObject.put("status", "Successfully removed the given software group.");
			} else {
				responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1032", "Given software group is not found in database. PLease provide correct group name.");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while removing the given software group. ", e);
			responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1029", "Could not remove the given software group.");
		}
		return responseObject;
	}
	
	/**
	 * get software category id for the given softwarecategory name
	 */
	private Long getCategoryID(String categoryName) throws DataAccessException {
		// Matches the given name against SW_CATEGORY_NAME and, for nine known names compared
		// ignoring case, also against that category's stored key. For example, "graphics" matches
		// a row named "graphics" or the key dc.inventory.sfw_category.db.Graphics, while an
		// unlisted name such as "Utilities" matches only its own text.
		Column column = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
		Criteria criteria = new Criteria(column, categoryName, QueryConstants.EQUAL, false);
		if(categoryName.equalsIgnoreCase("Accounting")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Accounting", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Database")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Database", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Development")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Development", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Driver")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Driver", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Game")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Game", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Graphics")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Graphics", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Internet")) {
			criteria = criteria.or(new Criteria(column, "dc.image.nat.internet", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Multimedia")) {
			criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Multimedia", QueryConstants.EQUAL, false));
		} else if(categoryName.equalsIgnoreCase("Others")) {
			criteria = criteria.or(new Criteria(column, "dc.common.OTHERS", QueryConstants.EQUAL, false));
		}
		DataObject dataObject = DataAccess.get("InvSWCategory", criteria);
		// If several rows match, the first row's id is returned. If none match, 0L is returned,
		// which moveSoftwaresToCategory treats as an unknown category.
		if(!dataObject.isEmpty()) {
			return (Long) dataObject.getRow("InvSWCategory").get("SW_CATEGORY_ID");
		}
		return 0L;
	}
}
