/*
 * Brings user roles, console messages, patch settings, scheduler state, MSP computer allocations
 * and branch office distribution servers in line with the product and license type after a license
 * change. licenseChanged reads the product and license type once from DCLicenseHandler and runs a
 * fixed sequence of steps. Several steps have their own try/catch, so a failure there is logged
 * and later steps still run. From the server-applications step onward, one outer try covers
 * everything, so one exception skips the rest of that block. removeDefUpdateIdFromJson edits the
 * patch database settings JSON in place. updateProfLicPatchDBSettings saves those edits only when
 * they change something. removeROForProfEdition relies on isProfEditionAllowed to decide whether
 * distribution servers must be stripped before agent installers are regenerated.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.scheduler.SchedulerConstants;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.search.AdvSearchUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DCLicenseListenerImpl implements LicenseListener {
	private static final Logger logger = Logger.getLogger(DCLicenseListenerImpl.class.getName());

    @Override
    public void licenseChanged(LicenseEvent licenseEvent) {
    	DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
    	String productType = dcLicenseHandler.getProductType();
    	String licenseType = dcLicenseHandler.getLicenseType();
    	dcLicenseHandler.rolehandleForLicenseChage(productType);
    	dcLicenseHandler.summaryGroupHandleForLicenseChange(productType);
    	
    	String addFeatureRoleByDefaultStr = UserMgmtUtil.getUserMgmtParameter("EPR_FEATURE_VERSION");
    	boolean eprRoleMapped = false;
    	// && binds tighter than ||, so this holds for Enterprise, UEM or Tools_Professional with
    	// license type R, for product Patch, for product TOOLSADDON, or for license type F with
    	// any product; for example Enterprise with T is false while Patch with T is true.
    	if ((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Tools_Professional")) && licenseType.equals("R") || productType.equalsIgnoreCase("Patch") || licenseType.equals("F") || productType.equalsIgnoreCase("TOOLSADDON")) {
    		logger.log(Level.INFO,"Applied license is "+productType+","+licenseType+" hence mapping existing users with feature roles..");
    		DCCoreUserHandler.mapEnterpriseRoleForExistingUsers();
    		eprRoleMapped = true;
    	}
    	boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
    	
    	// For non-trial licenses whose roles were not just mapped: without an EPR_FEATURE_VERSION
    	// parameter every enterprise role is removed from existing users; with it, only roles
    	// whose edition VERSION is below that number (the negated >= criteria) are removed.
    	if(addFeatureRoleByDefaultStr == null){
      		if (!licenseType.equals("T") && !eprRoleMapped) {
        		DCCoreUserHandler.deleteEnterpriseRoleForExistingUsers();
      		}
    	}else{
    		if (!licenseType.equals("T") && !eprRoleMapped) {
    			// parseInt runs before the try, so a non-numeric parameter throws
    			// NumberFormatException out of licenseChanged and none of the later steps run.
    			Criteria cri = new Criteria(Column.getColumn("AaaRoleEdition", "VERSION"), Integer.parseInt(addFeatureRoleByDefaultStr), QueryConstants.GREATER_EQUAL);
	    		cri = cri.negate();
	    		try {
					List<Long> featureRoleIds = DCCoreUserHandler.getEnterpriseRoleIds(cri);
					DCCoreUserHandler.deleteEnterpriseRoleForExistingUsers(featureRoleIds);
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Exception in delete the enterprise role ids for existing users of criteria "+cri,e);
				}
	    	}
    	}
    	
    	// Screen recording settings are turned off when no user holds the RDSScrRec_Epr role.
    	List rdsScrListRecRoleUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("RDSScrRec_Epr");
    	if(rdsScrListRecRoleUsers.isEmpty()){
    		RDSUtil.getInstance().disableRDSScrRecSettings();
    	}
    	try {
    		Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
    		if (customerIds != null && customerIds.length > 0) {
				// Non-professional editions show the prohibited-software message to each customer
				// that has no InvSW row with IS_USAGE_PROHIBITED = 2; professional editions hide
				// it for every customer.
				if (!isProfEdition) {
					for (Long customerId : customerIds) {
						Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL, false);
						criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), 2, QueryConstants.EQUAL, false));
						DataObject prohSWDo = DataAccess.get("InvSW", criteria);
						if (prohSWDo.isEmpty()) {
							MessageProvider.getInstance().unhideMessage("CONFIGURE_PROHIBITED_SOFTWARE", customerId);
						}
					}
				} else {
					for (Long customerId : customerIds) {
						MessageProvider.getInstance().hideMessage("CONFIGURE_PROHIBITED_SOFTWARE", customerId);
					}

				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in hide / unhide configure prohibited software message, apply license",
					ex);
		}
    	
    	// Patch or PMP edition roles win; remote access roles are mapped only when that check
    	// fails and the install is RAP.
    	if(CustomerInfoUtil.isPMPOrPatchEdition()){
    		DCCoreUserHandler.mapPatchEditionRoleForExistingUsers();
		} else if(CustomerInfoUtil.getInstance().isRAP()){
			DCCoreUserHandler.mapRemoteAccessRolesForExistingUsers();
    	}
    	
    	// For Patch the AD sync message is hidden outright; otherwise it is shown only while
    	// ADDomainToSync has no rows.
    	if (productType.equalsIgnoreCase("Patch")) {
			MessageProvider.getInstance().hideMessage("ADSYNC_NOT_SCHEDULE", null);
		} else {
			try {
				DataObject dataObject = SyMUtil.getPersistence().get("ADDomainToSync", (Criteria) null);
				if (!dataObject.isEmpty()) {
					MessageProvider.getInstance().hideMessage("ADSYNC_NOT_SCHEDULE", null);
				} else {
					MessageProvider.getInstance().unhideMessage("ADSYNC_NOT_SCHEDULE", null);
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception occurred while checking ADDomainToSync has values...", ex);
			}
    	}
		String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
		//Remove existing test groups
		if ((licenseVersion != null)
				&& (!(productType.equalsIgnoreCase("Enterprise") || (productType.equalsIgnoreCase("UEM")) || productType.equalsIgnoreCase("Tools_Professional")
						|| productType.equalsIgnoreCase("Patch") || (licenseType.equalsIgnoreCase("T"))) || licenseType.equalsIgnoreCase("F"))) {
			new PatchConfigUtil().deleteAllTestGroups(null);
		}
    	ArrayList loginIDs = DCCoreUserHandler.getLoginIDsForAAARoleName("ServerApps_Epr");
    	// Any exception from here on prints a stack trace and skips the remaining steps, including
    	// the scheduler changes and the advanced search call.
    	try {
    		// When users hold ServerApps_Epr, the DCServerApplications table is emptied before the
    		// XML is regenerated; otherwise the applications are added or updated in place.
    		if(loginIDs != null && !loginIDs.isEmpty()){
    			DataAccess.delete("DCServerApplications",(Criteria) null);
    			EPMPatchUtil.getInstance().generateServerApplicationsXML();
    		}else{
    			EPMPatchUtil.getInstance().addOrUpdateServerApplications();
    		}
		if (!licenseType.equals("T")) {
			if (CustomerInfoUtil.getInstance().isMSP()) {
				Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
				int noOfAllocatedComp = new DCLicenseImplMSP().getTotalComputersAllocated();
				String noOfComputer = LicenseProvider.getInstance().getNoOfComutersManaged();
				// "unlimited" or an empty count skips the MSP adjustments; any other non-numeric
				// value makes Integer.valueOf throw, which the outer catch handles.
				if (noOfComputer != null && !noOfComputer.equalsIgnoreCase("unlimited") && !noOfComputer.equalsIgnoreCase("")) {
					int noOfCom = Integer.valueOf(noOfComputer);
					// When a registered license has more computers allocated to customers than it
					// allows, or the license is free, each customer's NO_OF_COMPUTERS is reset to
					// 0; for example a limit of 100 with 120 allocated resets every customer.
					if ((licenseType.equals("R") && noOfAllocatedComp > noOfCom) || licenseType.equals("F")) {
						if (customerIds != null && customerIds.length > 0) {
							for (Long customerID : customerIds) {
								Criteria criteria = new Criteria(Column.getColumn("ComputerLimitToCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
								UpdateQuery updateQuery = new UpdateQueryImpl("ComputerLimitToCustomerMapping");
								updateQuery.setUpdateColumn("NO_OF_COMPUTERS", 0);
								updateQuery.setCriteria(criteria);
								SyMUtil.getPersistence().update(updateQuery);
								MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE",
										customerID);
							}
						}
					} else if (licenseType.equals("R") && noOfAllocatedComp < noOfCom) {
						if (customerIds != null && customerIds.length > 0) {
							for (Long customerID : customerIds) {
								// The cast unboxes the stored value, so a customer with no
								// ComputerLimitToCustomerMapping value throws here and ends the
								// block.
								int allocatedComp = (Integer) DBUtil.getValueFromDB("ComputerLimitToCustomerMapping",
										"CUSTOMER_ID", customerID, "NO_OF_COMPUTERS");
								if (allocatedComp == 0) {
									MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE",
											customerID);
								}
							}
						}
					}
				}
			}
		}
		Long scheduleTaskId = ApiFactoryProvider.getSchedulerAPI()
				.getSchedulerClassID("QuickUpdatesScheduler");
		boolean disableDBScheduler = ApiFactoryProvider.getSchedulerAPI()
				.isSchedulerDisabled("QuickUpdatesScheduler");
		// Professional editions remove distribution servers, delete AV tasks, disable
		// QuickUpdatesScheduler if it is still enabled, and save the trimmed patch settings. Other
		// editions re-enable the scheduler only when update ID 4 is selected in the settings read
		// for ID 1 and the scheduler is disabled.
		if (isProfEdition){
			removeROForProfEdition();
			new PatchConfigUtil().deleteAVTasks();
			if (!disableDBScheduler) {
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, scheduleTaskId);
			}
			updateProfLicPatchDBSettings();
		} else {
			boolean patchDBSettingsAVSelected = new PatchDBUtil().getSelectedUpdateIds(1)
					.contains(4);
			if (patchDBSettingsAVSelected && disableDBScheduler) {
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, scheduleTaskId);
			}
		}

		AdvSearchUtil.getInstance().getSearchProductSpecificHandler().disableAdvSearchForCertainEdition();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    }
    
    /**
     * Runs only when ENABLE_WIN_OS_UPDATES is true. The selected IDs come from
     * WINDOWS_OS_SELECTED_UPDATE_IDS, or from the supported OS update IDs when that key is absent
     * or holds "--". ID 4 is removed, and 3 is appended when 1 is present without it. The list is
     * written back comma-joined and IS_WIN_OS_ALL_SEL is cleared. For example "1,2,4" becomes
     * "1,2,3". The same object is changed and returned.
     */
    public static JSONObject removeDefUpdateIdFromJson(JSONObject patchDataBaseSetting) throws JSONException {
    	PatchDBHandler patchDBHandler = PatchDBHandler.getInstance();
    		if (patchDataBaseSetting.has("ENABLE_WIN_OS_UPDATES") && patchDataBaseSetting.optBoolean("ENABLE_WIN_OS_UPDATES")) {
    			String selectedUpdateIdsStr = null;
    			if (patchDataBaseSetting.has("WINDOWS_OS_SELECTED_UPDATE_IDS")) {
    				selectedUpdateIdsStr = patchDataBaseSetting.optString("WINDOWS_OS_SELECTED_UPDATE_IDS");
    				if (selectedUpdateIdsStr.equals("--")) {
    					selectedUpdateIdsStr = ((String) patchDBHandler.getSupportedOSUpdateIds(1, false));
    				}
    			} else {
    				selectedUpdateIdsStr = (String) patchDBHandler.getSupportedOSUpdateIds(1, false);
    			}
    			List<Integer> selectedUpdateIdsList =  PatchDBHandler.convertStrToIntegerList(selectedUpdateIdsStr);
    			if(selectedUpdateIdsList.contains(4)){
    				// Integer.valueOf makes remove work by value; remove(4) with an int would drop
    				// the element at index 4 instead.
    				selectedUpdateIdsList.remove(Integer.valueOf(4));
    			}
    			if (selectedUpdateIdsList.contains(1) && !selectedUpdateIdsList.contains(3)) {
    				selectedUpdateIdsList.add(3);
    			}
    			selectedUpdateIdsStr = StringUtils.join(selectedUpdateIdsList.iterator(),",");
    			patchDataBaseSetting.put("WINDOWS_OS_SELECTED_UPDATE_IDS", selectedUpdateIdsStr);
    			if(patchDataBaseSetting.has("IS_WIN_OS_ALL_SEL") && patchDataBaseSetting.optBoolean("IS_WIN_OS_ALL_SEL")){
    				patchDataBaseSetting.put("IS_WIN_OS_ALL_SEL", false);
    			}
    		} 
    	return patchDataBaseSetting;
    }
	private static void updateProfLicPatchDBSettings() throws Exception {
		PatchDBHandler patchDBHandler = PatchDBHandler.getInstance();
		JSONObject patchDataBaseSetting = patchDBHandler.getPatchDataBaseSetting();
		// The copy is taken before removeDefUpdateIdFromJson edits the original, so
		// getChangedUpdatesJson can compare the edited settings with the old ones.
		JSONObject patchDataBaseSetting1 = new JSONObject(patchDataBaseSetting, JSONObject.getNames(patchDataBaseSetting));
		if (patchDataBaseSetting.has("ENABLE_WIN_OS_UPDATES") && patchDataBaseSetting.optBoolean("ENABLE_WIN_OS_UPDATES")) {
			removeDefUpdateIdFromJson(patchDataBaseSetting);
			JSONObject changedUpdatesJson = patchDBHandler.getChangedUpdatesJson(patchDataBaseSetting, patchDataBaseSetting1);
			// The settings are saved and the static values refreshed only when the edit changed at
			// least one update.
			if(changedUpdatesJson.length() > 0) {
				DataObject patchDBDO = patchDBHandler.addOrUpdatePatchDataBaseSettings(patchDataBaseSetting);
				patchDBHandler.updateStaticVariables(patchDataBaseSetting);
				if (!patchDBDO.isEmpty()) {
					patchDBHandler.generatePatchDataBaseSettings(patchDBDO);
				}
			}
		}
		
	}

    /**
     * When distribution servers exist, the branch data gets HAS_MASTERAGENT set to false and loses
     * its DisServerDetails rows for every loaded branch ID. The result is saved in one update, and
     * then the asynchronous MSI creation task is queued with operationType 6002 and the current
     * time. Exceptions are printed, not thrown.
     */
    public void removeROForProfEdition(){
		
		DataObject branchDO = WANHandler.getInstance().getBranchDataObject(null);
		
		try {
			if (isProfEditionAllowed()) {
				Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
				Object[] branchIDs = DBUtil.getColumnValues(branchDO.getRows("BranchOfficeDetails"), "BRANCH_OFFICE_ID");
				branchDO.set("BranchOfficeDetails", "HAS_MASTERAGENT", Boolean.FALSE);
				branchDO.deleteRows("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"),branchIDs, QueryConstants.IN));
				SyMUtil.getPersistence().update(branchDO);
				mstCreationLogger.log(Level.INFO, " ====================== Professional Edition applied, Regenerate all MST's start ====================== ");
				MSTLogHandler.getInstance().setSource("Migrating to Professional Edition");
				Properties taskProps = new Properties();
				taskProps.put("operationType", 6002);
				String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
				mstCreationLogger.log(Level.INFO, "----------------AgentUtil regenerateAgents() Task Properties : {0} -----------------", new Object[] { taskProps });
				HashMap taskInfoMap = new HashMap();
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
				mstCreationLogger.info(" Asynchronous msi creation task called.. ");
			} 
		} catch (DataAccessException dataExp) {
			dataExp.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * True only when branch data exists and has at least one DisServerDetails row.
     */
    public boolean isProfEditionAllowed() {
		// have to check for configured remote offices in db
		DataObject branchDO = WANHandler.getInstance().getBranchDataObject(null);
		return (!branchDO.isEmpty() && branchDO.size("DisServerDetails") > 0);
	}
}
