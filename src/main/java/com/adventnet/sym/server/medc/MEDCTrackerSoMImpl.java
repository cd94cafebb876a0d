/*
 * Gathers counts and settings about managed computers, agents, remote offices and domain setup
 * into one Properties object, mostly as JSON strings keyed by section name. getTrackerProperties
 * resets the shared somTrackerProperties field and then runs a fixed sequence of private add
 * helpers, each of which writes its own keys into that field; the same field object is then
 * returned. Most helpers catch their own exceptions, log them and leave their key unset or partly
 * filled, so one failing section does not stop the others. Two helpers delegate to other tracker
 * classes, and one may create a weekly scheduler as a side effect of a tracking run.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMMETrackerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * <p>
 * This implementation class collects SoM and agent related tracking
 * details of the product installed.
 * </p>
 */

public class MEDCTrackerSoMImpl implements MEDCTracker {

	/**
	 * Accumulator filled by every add helper during one getTrackerProperties call; the caller
	 * receives this same object, not a copy.
	 */
	private Properties somTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	/**
	 * Class label passed to every SyMLogger call so log lines from this tracker can be told apart;
	 * the method labels passed alongside it are plain strings.
	 */
	private String sourceClass = "MEDCTrackerSoMImpl";
	/**
	 * Single helper instance reused by most sections for their database counts.
	 */
	private SoMMETrackerUtil somMETrackerUtil = new SoMMETrackerUtil();

	/**
	 * Calls every helper in a fixed order and returns the filled field, so keys set later win. Any
	 * exception not caught inside a helper propagates out of this method, and the helpers after it
	 * do not run.
	 */
	public Properties getTrackerProperties() {
		SyMLogger.info(logger, sourceClass, "getProperties",
				"SoM and Admin implementation starts...");
		
		// A fresh object is made only after a previous run has filled the field. Keys that are set
		// only conditionally, such as Agent_Details or HTTPS_ENFORCE_EXISTING, therefore cannot
		// survive from an earlier run. An object already handed to an earlier caller is also left
		// untouched.
		if(!somTrackerProperties.isEmpty()){
			somTrackerProperties = new Properties();
		}
		
		addNetworkDomainProperties();
		addLinuxOsDetails();
		addMacOsDetails();
		addWindowsOSDetails();
		addComputerMgmtProperties();
		addRemoteOfficeMgmtProperties();
		addSoMPolicyProperties();
		addIPScopeProperties();
		addAgentSettingsDetails();
		addAgentImageDetails();
		addAgentActionsSummary();
		addAgentLocaleDetails();
		addTroubleshootingStatus();
		// Not a data section: it writes no property and only makes sure the weekly scheduler
		// exists.
		addRemoteAgentMETrackSchedule();
		addServiceTagDupCount();
		// Merges every key of another tracker's result with putAll, so any of its keys that share
		// a name with an earlier section replace that section's value.
		addAgentMeTrackingDetails();		
        addAgentUpgradeErrorTracking();
		addMspADErrorStatus();
		addDomainLdapSettingsDetails();
	addUEMProperties();
	addHTTPSEnforceDetails();
		// The whole accumulated Properties is logged through its toString, which includes every
		// JSON string gathered above.
		SyMLogger.info(logger, sourceClass, "getProperties",
				"Details Summary : " + getSoMTrackerProperties());
		
		return getSoMTrackerProperties();
	}

	/**
	 * Creates the SoM weekly task scheduler if it is not created yet
	 */
	private void addRemoteAgentMETrackSchedule(){
		
		// The schedule is looked up by this fixed name, so repeated tracking runs create it at
		// most once. Once it exists, nothing here is rebuilt or updated.
		String scheduleName = "SoMTaskWeeklyScheduler";
		if(!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(scheduleName)) {
			// The operation type is passed to the scheduler API as a decimal string, not as an
			// int.
			String operationTypeStr = String.valueOf(6005);
			String workflowName = "SoMWeeklyTask";
			String workEngineId = "DesktopCentral";
			
			// Today's date in MM/dd/yyyy form is used as the schedule's start date.
			String date = getDate();
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", workEngineId);					
			schedulerProps.put("operationType", operationTypeStr);
			schedulerProps.put("workflowName", workflowName);
			
			// adding props related to scheduler
			schedulerProps.put("schedulerName", scheduleName);
			// Scheduler refers to the taskname scheduled
			schedulerProps.put("taskName", workflowName);
			// The class implemented for task
			schedulerProps.put("className", "com.adventnet.sym.server.admin.task.SoMWeeklyTask");
			// Additional Properties
			schedulerProps.put("description", "SoM Weekly Task");
			// Weekly schedule firing at 15:00:00 on the day given by daysOfWeek, which is also
			// passed as a string.
			schedulerProps.put("schType", "Weekly");
			schedulerProps.put("daysOfWeek", String.valueOf(2));
			schedulerProps.put("time", "15:00:00");
			schedulerProps.put("date", date);
	
			Long.valueOf(ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps));
		}
		
	}
	/**
	 * Builds the current date as month/day/year, each of month and day padded to two digits.
	 * Calendar.MONTH is zero-based, hence the +1: month index 2 and day 5 give "03/05/" followed
	 * by the four-digit year.
	 */
	private String getDate(){
			Calendar c = Calendar.getInstance();
			String dd = getNumber(c.get(Calendar.DATE));
			String mn = getNumber(c.get(Calendar.MONTH) + 1);
			int yyyy = c.get(Calendar.YEAR);
			String date = mn + "/" + dd + "/" + yyyy;
			logger.log(Level.FINE, "Date for task "+date);	
			return date;
	}

	/**
	 * Left-pads values below ten with a zero, e.g. 7 becomes "07" while 12 stays "12". Callers
	 * pass only calendar day and month values, which are always at least 1.
	 */
	private String getNumber(int num) {
			String number = "00";
			if (num < 10) {
				number = "0" + num;
			} else {
				number = String.valueOf(num);
			}
			return number;
	}

	/**
	 * Returns the live field itself, so later setProperty calls remain visible to anyone holding
	 * the result.
	 */
	private Properties getSoMTrackerProperties() {
		return somTrackerProperties;
	}	
	
	/**
	 * Writes Linux_OS_Summary from managed computers whose Computer.OS_PLATFORM is 3 within the
	 * SoM scope criteria. It also writes two separate summaries taken from the first two maps
	 * returned by the grouped-by-OS query.
	 */
	private void addLinuxOsDetails() {
		int linuxCount = 0;
		JSONObject jsonObj = new JSONObject();
		try {
			Criteria linuxCrit = new Criteria(Column.getColumn("Computer",
					"OS_PLATFORM"), Integer.valueOf(3), QueryConstants.EQUAL);

			DataObject DO = SoMUtil.getInstance().getManagedComputerDO(
					new Join("ManagedComputer", "Computer", new String[] {
							"RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
							Join.INNER_JOIN),
					linuxCrit.and(SoMUtil.getInstance().getScopeCriteria()));
			// A size of -1 from the DataObject is reported as 0 so the JSON never holds a negative
			// count.
			linuxCount = DO.size("ManagedComputer");
			linuxCount = linuxCount == -1 ? 0 : linuxCount;
			
			String isADDomain = "WorkGroup";
			 // The nested try keeps a failure while reading the domain setting from aborting the
			 // counts below; in that case the value stays "WorkGroup".
			 try{
				 Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				 String domainName = (String)DBUtil.getValueFromDB("LinuxAgentSettings", "CUSTOMER_ID", customerId, "LINUX_DOMAIN");
				 // A null setting gives "Not Enabled", and the name "linuxosgroup" (any case)
				 // keeps "WorkGroup". Any other name becomes "AD Domain" only if SoMHandler
				 // confirms it is an AD domain for the default customer, and otherwise stays
				 // "WorkGroup".
				 if(domainName != null && !domainName.equalsIgnoreCase("linuxosgroup")){ 
					 isADDomain =  SoMHandler.getInstance().isADDomain(domainName, customerId) ? "AD Domain" : isADDomain;
				 } else if(domainName == null){
					 isADDomain = "Not Enabled";
				 }
			 } catch(Exception e){
				  SyMLogger.error(logger, sourceClass, "addLinuxOSDetails",
							"Exception while getting linux agent setings", e);
			 }
			jsonObj.put("LinuxDomain", isADDomain );
			jsonObj.put("MC", String.valueOf(linuxCount));
			// Counts managed computers of platform 3 for the domain type selected by true.
			jsonObj.put("MADC", String.valueOf(somMETrackerUtil
					.getManagedComputersCountForDomainType(true,
							Integer.valueOf(3))));
			jsonObj.put("NonEng", somMETrackerUtil
					.getNonEnglishComputersCountForOSType(3));

			// The code relies on the list holding at least three maps: index 0 and 1 become
			// standalone properties and index 2 is merged into the JSON below. A shorter list
			// throws, and the outer catch logs it.
			List<Map<String, Integer>> linuxOsType = somMETrackerUtil
					.getLinuxComputerCountGroupedByOS(3);
			StringWriter out = new StringWriter();
			// JSONValue.writeJSONString serialises the map's entries as a JSON object into the
			// writer.
			JSONValue.writeJSONString((Map) linuxOsType.get(0), out);
			somTrackerProperties.setProperty("RedHat_OS_Summary",
					out.toString());

			out = new StringWriter();
			JSONValue.writeJSONString((Map) linuxOsType.get(1), out);
			somTrackerProperties.setProperty("SuSE_OS_Summary", out.toString());
						
			// Entries of the third map are added after the fixed keys, so a key named MC, MADC,
			// NonEng or LinuxDomain here would replace the value set above. Counts are stored as
			// strings.
			Map<String, Integer> otherLinuxOS = linuxOsType.get(2);
			for (Map.Entry<String, Integer> entry : otherLinuxOS.entrySet()) {
				jsonObj.put(entry.getKey(), String.valueOf(entry.getValue()));
			}

		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addLinuxOSDetails",
					"Exception while getting Linux OS Details ", e);
		}
		// Written outside the try, so the property is set even after an exception and holds
		// whatever keys were added before it.
		somTrackerProperties.setProperty("Linux_OS_Summary", jsonObj.toString());
	}

	/**
	 * Same pattern as the platform 3 section but for OS_PLATFORM 2, reading pack-type counts and
	 * the MacAgentSettings domain value. Here the domain lookup shares the outer try, so a failure
	 * there leaves MacDomain out while the counts stay in.
	 */
	private void addMacOsDetails() {
		JSONObject jsonObj = new JSONObject();
		try {
			Criteria macCrit = new Criteria(Column.getColumn("Computer",
					"OS_PLATFORM"), Integer.valueOf(2), QueryConstants.EQUAL);

			DataObject DO = SoMUtil.getInstance().getManagedComputerDO(
					new Join("ManagedComputer", "Computer", new String[] {
							"RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
							Join.INNER_JOIN),
					macCrit.and(SoMUtil.getInstance().getScopeCriteria()));
			int macCount = DO.size("ManagedComputer");
			macCount = (macCount == -1) ? 0 : macCount;

			Map<String, Integer> macOSPack = somMETrackerUtil
					.getMACComputerCountGroupedByPackType();

			// Pack-type entries go in first and the fixed keys after them, so MC, MADC and NonEng
			// override any same-named pack entry. This is the reverse of the platform 3 section,
			// where the grouped entries come last.
			for (Map.Entry<String, Integer> entry : macOSPack.entrySet()) {
				jsonObj.put(entry.getKey(), String.valueOf(entry.getValue()));
			}

			jsonObj.put("MC", String.valueOf(macCount));

			jsonObj.put("MADC", String.valueOf(somMETrackerUtil
					.getManagedComputersCountForDomainType(true,
							Integer.valueOf(2))));

			jsonObj.put("NonEng", somMETrackerUtil
					.getNonEnglishComputersCountForOSType(2));
			
			String adDomain = "WorkGroup";
			Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
			String domainName = (String)DBUtil.getValueFromDB("MacAgentSettings", "CUSTOMER_ID", customerId, "MAC_DOMAIN");
			// Same three-way rule as above, with "macosgroup" as the name that keeps "WorkGroup".
			if(domainName != null && !domainName.equalsIgnoreCase("macosgroup")){ 
				 adDomain =  SoMHandler.getInstance().isADDomain(domainName, customerId) ? "AD Domain" : adDomain;
			 } else if(domainName == null){
				 adDomain = "Not Enabled";
			 }
			jsonObj.put("MacDomain", adDomain);

		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addIPScopeCount",
					"Exception while getting ip scope count ", e);
		}

		somTrackerProperties.setProperty("Mac_OS_Summary", jsonObj.toString());
	}
	
	/**
	 * Builds Computer_Details from agent install status counts, version mismatch counts, remote
	 * office computer counts, last-contact age buckets and stored tracking counters. The property
	 * is set only at the end of the try, so any exception leaves the key out entirely rather than
	 * partly filled.
	 */
	private void addComputerMgmtProperties() {
		JSONObject computerMgmtJson = new JSONObject();
		try {
			SoMUtil somUtil = SoMUtil.getInstance();
			// The (String) null cast selects a particular overload of getSOMTargetStatusCount.
			// Both filter arguments are null, so only the status constant restricts the count.
			computerMgmtJson.put("AgtInstFailed", somUtil.getSOMTargetStatusCount(
					new Integer(SoMUtil.INSTALL_FAILED), null,(String)null));
			computerMgmtJson.put("AgtInstSuccess", somUtil.getSOMTargetStatusCount(
					new Integer(SoMUtil.INSTALLED), null,(String)null));
			computerMgmtJson.put("AgtYetToInst", somUtil.getSOMTargetStatusCount(
					new Integer(SoMUtil.YET_TO_INSTALL), null,(String)null));
			computerMgmtJson.put("AgtUnInstFailed", somUtil.getSOMTargetStatusCount(
					new Integer(SoMUtil.UNINSTALL_FAILED), null,(String)null));
			computerMgmtJson.put("AgtUnInstSuccess", somUtil.getSOMTargetStatusCount(
					new Integer(SoMUtil.UNINSTALLED), null,(String)null));
			// The boolean selects between the two mismatch variants stored under
			// AgtVersionMismatch (false) and AgtDSCompVerMismatch (true).
			computerMgmtJson.put("AgtVersionMismatch", somMETrackerUtil.getAgentNotUpgradedComputers(false));
			computerMgmtJson.put("AgtDSCompVerMismatch", somMETrackerUtil.getAgentNotUpgradedComputers(true));
			computerMgmtJson.put("MC", String.valueOf(SoMUtil.getInstance().getManagedComputersCount(null)));
			computerMgmtJson.put("TC", String.valueOf(SoMUtil.getInstance().getAllSoMComputersCount(null)));
			computerMgmtJson.put("MADC", somMETrackerUtil.getManagedComputersCountForDomainType(true, null));
			computerMgmtJson.put("NonEng", somMETrackerUtil.getNonEnglishComputersCountForOSType(null));
			computerMgmtJson.put("AgtLOCompCount", somMETrackerUtil.getLocalOfficeComputersCount());
			computerMgmtJson.put("AgtDirectCompCount", somMETrackerUtil.getComputersCountForROType(false));
			computerMgmtJson.put("AgtDirectADCompCount", somMETrackerUtil.getADComputersCountForROType(false));
			computerMgmtJson.put("AgtDSCompCount", somMETrackerUtil.getComputersCountForROType(true));
			computerMgmtJson.put("AgtDSADCompCount", somMETrackerUtil.getADComputersCountForROType(true));
			computerMgmtJson.put("CompAgtAndDSCount", somMETrackerUtil.getComputersWithDSAndAgent());
			// Three last-contact buckets are passed as (7, 14), (15, 29) and (30, 0). The last
			// call passes 0 as the second argument, stored under the key for more than 30 days.
			computerMgmtJson.put("LstContTimeG7L15Days", somMETrackerUtil.getComputersNotContactedWithinRange(7, 14));
			computerMgmtJson.put("LstContTimeG15L30Days", somMETrackerUtil.getComputersNotContactedWithinRange(15, 29));
			computerMgmtJson.put("LstContTimeG30Days", somMETrackerUtil.getComputersNotContactedWithinRange(30, 0));
			
			//Fetching Metrack Params for computer mgmt summary
			computerMgmtJson.put("PushAgentInstall",somMETrackerUtil.getSoMMETrackParams("PushAgentInstall"));
			computerMgmtJson.put("PushAgentInstSuccess",somMETrackerUtil.getSoMMETrackParams("PushAgentInstSuccess"));
			computerMgmtJson.put("PushDSInstall",somMETrackerUtil.getSoMMETrackParams("PushDSInstall"));
			computerMgmtJson.put("PushDSInstSuccess",somMETrackerUtil.getSoMMETrackParams("PushDSInstSuccess"));
			computerMgmtJson.put("WANPushInitiated",somMETrackerUtil.getSoMMETrackParams("WANPushInitiated"));
			computerMgmtJson.put("WANPushInstall",somMETrackerUtil.getSoMMETrackParams("WANPushInstall"));
			computerMgmtJson.put("WANPushFailed",somMETrackerUtil.getSoMMETrackParams("WANPushFailed"));
			computerMgmtJson.put("WANPushRetry",somMETrackerUtil.getSoMMETrackParams("WANPushRetry"));
			somTrackerProperties.setProperty("Computer_Details", computerMgmtJson.toString());

		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "addComputerMgmtProperties",
					"Exception while adding computer mgmt properties to ME Tracking data",
					ex);
		}
	}
	
	/**
	 * Builds RO_Details from remote office and distribution server counts and flags. It is set
	 * only if every call succeeds, so one exception drops the whole key.
	 */
	private void addRemoteOfficeMgmtProperties() {
		JSONObject remoteOfficeJson = new JSONObject();
		try {
			SoMUtil.getInstance();
			// A null criteria makes this count every BranchOfficeDetails row.
			remoteOfficeJson.put("TotalRO", DBUtil.getRecordCount(
					"BranchOfficeDetails", "BRANCH_OFFICE_ID", null));
			remoteOfficeJson.put("ROwithDS", somMETrackerUtil
					.getRemoteOfficeCountForType(true));
			remoteOfficeJson.put("NonManagedRO", somMETrackerUtil
					.getNonManagedRemoteOffices(false));
			remoteOfficeJson.put("NonMgdROwithDS", somMETrackerUtil
					.getNonManagedRemoteOffices(true));
			remoteOfficeJson.put("DSVerMismatch", somMETrackerUtil
					.getDSVersionMismatch());
			remoteOfficeJson.put("SerSecAddIsExtFQDN", somMETrackerUtil
					.isPublicIPConfigured());
			remoteOfficeJson.put("RepInterChanged", somMETrackerUtil
					.getNoOfReplicationChangedRO());
			remoteOfficeJson.put("DataTransChanged", somMETrackerUtil
					.getNoOfDataTransferChangedRO());
			remoteOfficeJson.put("HTTPSEnabled", somMETrackerUtil
					.getNoOfSecuredRO());
			remoteOfficeJson.put("ProxyConfigured", somMETrackerUtil
					.getNoOfProxyConfiguredRO());
			remoteOfficeJson.put("DSDNSConfigured", somMETrackerUtil
					.getNoOfDNSConfiguredDis());
			remoteOfficeJson.put("DSPortChanged", somMETrackerUtil
					.getNoOfPortChangedDis());
			remoteOfficeJson.put("DSApacheUpgradeFailCount", somMETrackerUtil
					.getNoOfApacheUpgradeFailedDis());
			somTrackerProperties.setProperty("RO_Details", remoteOfficeJson.toString());

		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "addComputerMgmtProperties",
					"Exception while adding computer mgmt properties to ME Tracking data",
					ex);
		}
	}

	/**
	 * Reads the first row of the policy and AD sync tables, two AD selection counts, a stored
	 * retry count and the retry agent configuration into SoM_Settings_Details. A missing row
	 * leaves the defaults of false and 0. A null in any cast column fails the unboxing, lands in
	 * the generic catch and leaves the key unset.
	 */
	private void addSoMPolicyProperties() {
		JSONObject somPolicyJSON = new JSONObject();
		try {
			Row somPolicyRow = null, adSyncRow = null;
			DataObject somPolicyDO = SyMUtil.getPersistence().get(
					"SoMPolicyDetails", (Criteria) null);
			somPolicyRow = somPolicyDO.getRow("SoMPolicyDetails");

			boolean deleteInactiveComps = false;
			boolean alertInactiveComps = false;
			long alertInactiveInterval = 0;
			long deleteInactiveInterval = 0;
			if (somPolicyRow != null) {
				deleteInactiveComps = (Boolean) somPolicyRow
						.get("DELETE_INACTIVE_COMP");
				deleteInactiveInterval = (Long) somPolicyRow
						.get("DELETE_INTERVAL");
				alertInactiveComps = (Boolean) somPolicyRow
						.get("ALERT_INACTIVE_COMP");
				alertInactiveInterval = (Long) somPolicyRow
						.get("ALERT_INTERVAL");
			}
			somPolicyJSON.put("DelInactiveComp", deleteInactiveComps);
			somPolicyJSON.put("DelInactiveInterval", deleteInactiveInterval);
			somPolicyJSON.put("NotifyInactiveComp", alertInactiveComps);
			somPolicyJSON.put("NotifyInactiveInterval", alertInactiveInterval);

			somPolicyDO = SyMUtil.getPersistence().get("SoMAdSyncDetails",
					(Criteria) null);
			adSyncRow = somPolicyDO.getRow("SoMAdSyncDetails");
			boolean addADComps = false;
			boolean deleteADComps = false;
			if (adSyncRow != null) {
				addADComps = (Boolean) adSyncRow.get("ADD_ENABLED");
				deleteADComps = (Boolean) adSyncRow.get("DELETE_ENABLED");
			}
			somPolicyJSON.put("CompAddEnable", addADComps);
			somPolicyJSON.put("CompDelEnable", deleteADComps);
			
			int ouCount = 0;
			int domainCount = 0;
			// Counts SoMADSelectedOu rows with TARGET_TYPE 6, stored as the OU count; the next
			// block does the same for value 5 as the domain count.
			Criteria ou = new Criteria(new Column("SoMADSelectedOu",
					"TARGET_TYPE"), Integer.valueOf(6), QueryConstants.EQUAL);
			ouCount = DBUtil.getRecordCount("SoMADSelectedOu",
					"SOM_AD_OU_ID", ou);
			somPolicyJSON.put("SoMPolicyOUCount", ouCount);
			
			Criteria domain = new Criteria(new Column("SoMADSelectedOu",
					"TARGET_TYPE"), Integer.valueOf(5), QueryConstants.EQUAL);
			domainCount = DBUtil.getRecordCount("SoMADSelectedOu",
					"SOM_AD_OU_ID", domain);
			somPolicyJSON.put("SoMPolicyDomainCount", domainCount);
			Properties retryCompProps = new Properties();
			// getMETrackParam returns the Properties it was given with the named value filled in
			// if stored. An absent value is reported as the string "0".
			retryCompProps = METrackerUtil.getMETrackParam(retryCompProps, "RetryInstallCompCount", null);
			
			Object retryInstalledCompCount = retryCompProps.get("RetryInstallCompCount");
			somPolicyJSON.put("RetryInstallCompCount", retryInstalledCompCount == null ? "0" : String.valueOf(retryInstalledCompCount));
			
			DataObject retryAgentConfigDO = new AgentUtil().getRetryAgentConfigDO();
			int retryDelayInterval = 0;
			int daysToExpire = 0;
			// The retry delay and expiry days stay 0 when the config DataObject is empty or has no
			// RetryAgentConfig row.
			if(!retryAgentConfigDO.isEmpty()){
				Row retryAgentConfigRow = retryAgentConfigDO.getRow("RetryAgentConfig");
				if(retryAgentConfigRow != null){
					retryDelayInterval = (Integer) retryAgentConfigRow.get("INTERVAL_DELAY");				
					daysToExpire = (Integer) retryAgentConfigRow.get("DAYS_TO_EXPIRE_AGENT"); 
				} 
			}
			somPolicyJSON.put("RetryInstallDelay", retryDelayInterval);
			somPolicyJSON.put("NoOfDaysToRetry", daysToExpire);
			// Set only when every read above succeeded. Both catch blocks log at SEVERE with the
			// exception and no message.
			somTrackerProperties.setProperty("SoM_Settings_Details", somPolicyJSON.toString());
			
		} catch (DataAccessException ex) {
			Logger.getLogger(MEDCTrackerSoMImpl.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (Exception ex) {
			Logger.getLogger(MEDCTrackerSoMImpl.class.getName()).log(
					Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Starts Domain_Details with zero and "Empty" defaults, then overrides them from a
	 * pipe-separated summary string of name-value segments. It also stores the raw string as
	 * SoM_String.
	 */
	private void addNetworkDomainProperties() {
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("MAD", String.valueOf(SoMUtil
					.getInstance().getADManagedDomainsCount()));
			jsonObj.put("MWG", String.valueOf(SoMUtil
					.getInstance().getWGManagedDomainsCount()));
			jsonObj.put("NWDomain", 0);
			jsonObj.put("NWADC", 0);
			jsonObj.put("NWWGC", 0);
			jsonObj.put("NWDomainError", 0);
			jsonObj.put("NWDomainType", "Empty");

			String somSummary = SoMUtil.getInstance()
					.getSoMTrackingSummary();

			// The tracking summary is preferred and the tracking property is only a fallback when
			// the first is null.
			if (somSummary == null) {
				somSummary = SoMUtil.getInstance().getSoMPropertyForTracking();
			}
			if (somSummary != null && somSummary.trim().length() > 0) {
				String[] summaryArray = somSummary.split("\\|");

				// Segments are parsed only when there are more than three, so a summary with three
				// or fewer segments keeps all the defaults.
				if (summaryArray != null && summaryArray.length > 3) {
					for (int i = 0; i < summaryArray.length; i++) {

						// Splitting with limit 2 keeps any further hyphens in the value: "env-a-b"
						// yields name "env" and value "a-b".
						String[] summaryParam = summaryArray[i].split("-", 2);
						if (summaryParam.length > 1) {
							// Names are matched by contains in this order and the first match
							// wins. For example, "env-AD|adc-12|wgc-3|dd-2" sets NWDomainType
							// "AD", NWADC "12", NWWGC "3" and NWDomain "2". Parsed values are
							// strings, while untouched defaults stay the integer 0.
							if (summaryParam[0].contains("env")) {
								jsonObj.put("NWDomainType", summaryParam[1]);
							} else if (summaryParam[0].contains("adc")) {
								jsonObj.put("NWADC", summaryParam[1]);
							} else if (summaryParam[0].contains("wgc")) {
								jsonObj.put("NWWGC", summaryParam[1]);
							} else if (summaryParam[0].contains("dd")) {
								jsonObj.put("NWDomain", summaryParam[1]);
							} else if (summaryParam[0].contains("sErr")) {
								jsonObj.put("NWDomainError", summaryParam[1]);
							}
						}
					}

				}
			}

			// An absent summary is stored as an empty string because Properties does not accept
			// null values.
			somTrackerProperties.setProperty("SoM_String",
					somSummary == null ? "" : somSummary);
			somTrackerProperties.setProperty("Domain_Details", jsonObj.toString());

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in addNetwork Domain properties "
					+ ex);
		}
	}
	
	/**
	 * Builds Windows_OS_Summary from service-pack grouped counts plus MC, MADC and NonEng for
	 * platform 1. The fixed keys are put after the grouped entries and so override any of the same
	 * name.
	 */
	private void addWindowsOSDetails() {
		try {
			JSONObject windowsOSDetails = new JSONObject();
			Map<String, Integer> otherLinuxOS = somMETrackerUtil
					.getWindowsComputerCountGroupedBySP();

			for (Map.Entry<String, Integer> entry : otherLinuxOS.entrySet()) {
				windowsOSDetails.put(entry.getKey(), String.valueOf(entry
						.getValue()));
			}
			// MC counts only computers in SoMUtil.MANAGED status for platform 1, with no other
			// filter.
			windowsOSDetails.put("MC", somMETrackerUtil.getSOMManagedComputerCountOfOS(null, new Integer(SoMUtil.MANAGED), 1));
			windowsOSDetails.put("MADC", somMETrackerUtil
					.getManagedComputersCountForDomainType(true, 1));
			windowsOSDetails.put("NonEng", somMETrackerUtil
					.getNonEnglishComputersCountForOSType(1));
			somTrackerProperties.setProperty("Windows_OS_Summary", windowsOSDetails.toString());
		} catch (Exception ex) {
			Logger.getLogger(MEDCTrackerSoMImpl.class.getName()).log(
					Level.SEVERE, null, ex);
		}
	}

	/**
	 * Writes IP_Scope_Details with the default remote office flag and the configured IP scope
	 * count, only if both calls succeed.
	 */
	private void addIPScopeProperties() {
		try {
			JSONObject ipScopeDetails = new JSONObject();
			ipScopeDetails.put("DefaultROEnabled",somMETrackerUtil.isDefaultRemoteOfficeEnabled());
			ipScopeDetails.put("IPScopeCount",somMETrackerUtil.getNoOfIPScopesConfigured());
			somTrackerProperties.setProperty("IP_Scope_Details", ipScopeDetails.toString());

		} catch (Exception ex) {
			Logger.getLogger(MEDCTrackerSoMImpl.class.getName()).log(
					Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Runs the agent image tracker in full but copies only its Agent_Image_Details value. The
	 * property is always written and falls back to "--" when that value is missing or the tracker
	 * throws.
	 */
	private void addAgentImageDetails(){
		String agentImgJSON = "--";
		try {
				MEDCTrackerAgentImgImpl agentImplObj = new MEDCTrackerAgentImgImpl();
				Properties agentImgProps = agentImplObj.getTrackerProperties();
				if(agentImgProps.get("Agent_Image_Details")!=null){
					agentImgJSON = (String) agentImgProps.get("Agent_Image_Details");
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, "addAgentImageDetails",
					"Exception while getting agent image details ", e);
		}
		
		somTrackerProperties.setProperty("Agent_Image_Details", agentImgJSON);
	}
	
	private void addAgentSettingsDetails(){
		try{
			// Only the settings row whose CUSTOMER_ID equals 1 is read.
			Criteria criteria = new Criteria(new Column("AgentPostInstSettings","CUSTOMER_ID"), (Object)1, QueryConstants.EQUAL,false);
			DataObject agentSettingsDO = DataAccess.get("AgentPostInstSettings", criteria);
			// Agent_Details is written only when such a row exists. Each column goes through
			// toString, so a null column throws, is logged, and leaves the key unset.
			if(!agentSettingsDO.isEmpty()){
				Row row = agentSettingsDO.getFirstRow("AgentPostInstSettings");
				JSONObject jo = new JSONObject();
				jo.put("Https_LO_Enable", row.get("ENABLE_HTTPS").toString());
				jo.put("Hide_Uninstall", row.get("HIDE_UNINSTALL").toString());
				jo.put("Enable_CheckSum", row.get("ENABLE_CHECKSUM").toString());
				jo.put("Disable_Service_Stop", row.get("SERVICE_PROTECT").toString());
				jo.put("Auto_IP_Detect", row.get("AUTO_SAVE_IP_CHANGE").toString());
				somTrackerProperties.setProperty("Agent_Details", jo.toString());				
				}
		}
		catch(Exception e) {
			SyMLogger.error(logger, sourceClass, "addAgentSettingsDetails",
						"Exception while getting agent settings", e);
		}
	}

	/**
	 * Counts install-failed managed computers per error code into InstallFailSummary, then
	 * separately writes the on-demand upgrade counters. The left join keeps failed computers that
	 * have no error code row; their group has a null code.
	 */
	private void addAgentActionsSummary() {
		JSONObject installFailedSummary = new JSONObject();

		RelationalAPI relationalAPI = null;
		Connection connection = null;
		DataSet dataSet = null;

		SelectQuery selectQuery = new SelectQueryImpl(
				Table.getTable("ManagedComputer"));
		Join errorCodeTableJoin = new Join("ManagedComputer",
				"ManagedComputerToErrCode", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
		selectQuery.addJoin(errorCodeTableJoin);

		selectQuery.addSelectColumn(new Column("ManagedComputerToErrCode",
				"ERROR_CODE"));
		selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID")
				.count());

		selectQuery
				.setCriteria(SoMUtil.getInstance().getInstallationStatusCriteria(
						SoMUtil.INSTALL_FAILED));

		Column groupByCol = Column.getColumn("ManagedComputerToErrCode",
				"ERROR_CODE");
		List list = new ArrayList();
		list.add(groupByCol);

		GroupByClause groupBy = new GroupByClause(list);
		selectQuery.setGroupByClause(groupBy);
		try {
			relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery, connection);

			// getValue uses 1-based positions in select order: the error code, then the count. For
			// example, two failed computers with code 5 and one with none give
			// {"5":2,"UnKnown":1}.
			while (dataSet.next()) {
				Integer errorCode = (Integer) dataSet.getValue(1);
				Integer count = (Integer) dataSet.getValue(2);

				installFailedSummary.put((errorCode == null) ? "UnKnown" : String.valueOf(errorCode), count);

			}

			somTrackerProperties.setProperty("InstallFailSummary",
					installFailedSummary.toString());
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addAgentActionsSummary",
					"Exception while getting agent Install Fail Summary", e);
		} finally {
			// The DataSet is closed before its connection. A close failure is only logged and does
			// not hide an earlier exception's log.
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, "addAgentActionsSummary",
						"Exception while closing connection in agent Install Fail Summary", e);
			}
		}
		// This part sits outside the try, so it runs even when the grouped query fails, and any
		// exception here is not caught by this method.
		JSONObject ondemandUpgradeSummary = new JSONObject();
		ondemandUpgradeSummary.put("ODAgtUpgdSuccess", somMETrackerUtil.getSoMMETrackParams("ODAgtUpgdSuccess"));
		ondemandUpgradeSummary.put("ODAgtUpgdFailed", somMETrackerUtil.getSoMMETrackParams("ODAgtUpgdFailed"));
		somTrackerProperties.setProperty("OnDemandAgentUpgradeSummary", ondemandUpgradeSummary.toString());
	}

	/**
	 * Counts PatchMgmtOSInfo rows per OSLanguage description into AgentLocaleSummary. The inner
	 * join leaves out rows whose LANGUAGEID has no matching language.
	 */
	private void addAgentLocaleDetails() {
		JSONObject localeBasedAgentDetails = new JSONObject();

		RelationalAPI relationalAPI = null;
		Connection connection = null;
		DataSet dataSet = null;

		SelectQuery selectQuery = new SelectQueryImpl(
				Table.getTable("PatchMgmtOSInfo"));
		Join errorCodeTableJoin = new Join("PatchMgmtOSInfo", "OSLanguage",
				new String[] { "LANGUAGEID" }, new String[] { "LANGUAGEID" },
				Join.INNER_JOIN);
		selectQuery.addJoin(errorCodeTableJoin);

		selectQuery.addSelectColumn(new Column("OSLanguage", "DESCRIPTION"));
		selectQuery.addSelectColumn(new Column("PatchMgmtOSInfo", "RESOURCE_ID")
				.count());

		Column groupByCol = Column.getColumn("OSLanguage", "DESCRIPTION");
		List list = new ArrayList();
		list.add(groupByCol);

		GroupByClause groupBy = new GroupByClause(list);
		selectQuery.setGroupByClause(groupBy);
		try {
			relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery, connection);

			while (dataSet.next()) {
				String language = (String) dataSet.getValue(1);
				Integer count = (Integer) dataSet.getValue(2);

				// Description strings become the JSON keys, so the map has one entry per distinct
				// description returned by the grouping.
				localeBasedAgentDetails.put(language, count);

			}

			somTrackerProperties.setProperty("AgentLocaleSummary",
					localeBasedAgentDetails.toString());
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addAgentLocaleDetails",
					"Exception while getting agent Install Fail Summary", e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, "addAgentLocaleDetails",
						"Exception while closing connection in agent Install Fail Summary", e);
			}
		}
	}

	/**
	 * Has no try block: an exception from the delegate tracker stops getTrackerProperties, and the
	 * later sections are not filled.
	 */
	private void addAgentMeTrackingDetails() {
		MEDCTrackerAgentMEDataImpl medcTrackerAMTD = new MEDCTrackerAgentMEDataImpl();
		somTrackerProperties.putAll(medcTrackerAMTD.getTrackerProperties());
	}

	/**
	 * Counts ManagedDomainConfig rows with USE_SSL true and stores the number as a string under
	 * LdapsCount.
	 */
	private void addDomainLdapSettingsDetails() {
		try {
			Criteria sslCriteria = new Criteria(Column.getColumn("ManagedDomainConfig", "USE_SSL"), Boolean.valueOf(true), QueryConstants.EQUAL);
			int totalCount = DBUtil.getRecordCount("ManagedDomainConfig", "USE_SSL", sslCriteria);
			somTrackerProperties.setProperty("LdapsCount",String.valueOf(totalCount));
		}
		catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addDomainLdapSettingsDetails", "Exception : ", e);
		}
	}

	/**
	 * Copies four stored SoM parameters as they are into TROUBLESHOOT_SUMMARY, which is written
	 * only if all four reads succeed.
	 */
	private void addTroubleshootingStatus() {
		JSONObject troubleshootStatus = new JSONObject();
		try {
			troubleshootStatus.put("INIT_COUNT", SoMUtil.getSoMParameter("TROUBLESHOOT_SOM_COUNT"));
			troubleshootStatus.put("AD_CLEANUP", SoMUtil.getSoMParameter("TROUBLESHOOT_AD_CLEANUP"));
			troubleshootStatus.put("SOM_POLICY", SoMUtil.getSoMParameter("TROUBLESHOOT_SOM_POLICY"));
			troubleshootStatus.put("UPGRADE_COUNT", SoMUtil.getSoMParameter("TROUBLESHOOT_UPGRADE_COUNT"));
			somTrackerProperties.setProperty("TROUBLESHOOT_SUMMARY", troubleshootStatus.toString());
		}
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "addTroubleshootingStatus",
					"Exception in fetching troubleshooting Summary", ex);
		}
	}

	/**
	 * Copies every SoMParams name and value whose PARAM_NAME matches the LIKE pattern into
	 * SOM_AD_ERROR_SUMMARY. The property is always written, as {} when nothing matches or the read
	 * fails. Only DataAccessException is caught, so other exceptions propagate to
	 * getTrackerProperties.
	 */
	private void addMspADErrorStatus() {

		JSONObject somErrorStatus = new JSONObject();
		SelectQuery somErrorSq = new SelectQueryImpl(Table.getTable("SoMParams"));
		somErrorSq.addSelectColumn(Column.getColumn(null, "*"));
		somErrorSq.setCriteria(new Criteria(new Column("SoMParams", "PARAM_NAME"), "AD_SYNC_ERROR*", QueryConstants.LIKE));
		DataObject somErrorDO = null;
		try {
			somErrorDO = SyMUtil.getPersistence().get(somErrorSq);
			if (somErrorDO != null && !somErrorDO.isEmpty()) {
				Iterator somItr = somErrorDO.getRows("SoMParams");
				while (somItr.hasNext()) {
					Row somErrRow = (Row) somItr.next();
					String paramName = (String) somErrRow.get("PARAM_NAME");
					String paramVal = (String) somErrRow.get("PARAM_VALUE");
					somErrorStatus.put(paramName, paramVal);
				}
			}
		}
		catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, "addMspADErrorStatus",
					"Exception while getting SoM AD Error details from SoMParams", ex);
		}
		somTrackerProperties.setProperty("SOM_AD_ERROR_SUMMARY", somErrorStatus.toString());
	}
	
	/**
	 * Counts service tags shared by more than one managed computer and writes
	 * SERVICETAG_DUPLICATIONS. The result is the number of tags, not of computers: tag A on three
	 * computers, B on two and C on one gives 2.
	 */
	private void addServiceTagDupCount() {
		JSONObject serviceTagDuplicates = new JSONObject();
		RelationalAPI relationalAPI = null;
		Connection connection = null;
		DataSet dataSet = null;
		SelectQuery selectQuery = new SelectQueryImpl(
				Table.getTable("InvComputer"));
		Join serviceTagTableJoin = new Join("InvComputer","ManagedComputer", new String[] { "COMPUTER_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(serviceTagTableJoin);
		selectQuery.addSelectColumn(new Column("InvComputer", "SERVICETAG"));

		Column compIdCol = new Column("InvComputer", "COMPUTER_ID", "COMPUTER_COUNT");
		compIdCol = compIdCol.count();
		selectQuery.addSelectColumn(compIdCol);
		// The criteria on the counted column is attached to the group-by clause, so it filters
		// groups after counting rather than individual rows. Under SQL grouping, rows with a null
		// SERVICETAG fall into one group of their own.
		Criteria duplicationCrit = new Criteria(compIdCol, Integer.valueOf(1),
				QueryConstants.GREATER_THAN);
		
		Column groupByCol = Column.getColumn("InvComputer", "SERVICETAG");
		List list = new ArrayList();
		list.add(groupByCol);

		GroupByClause groupBy = new GroupByClause(list,duplicationCrit);
		selectQuery.setGroupByClause(groupBy);
		try {
			relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery, connection);
			int duplicateCount = 0;
			// Only the number of returned groups matters; the grouped values themselves are never
			// read.
			while (dataSet.next()) {
				duplicateCount++;
			}
			serviceTagDuplicates.put("ServiceTagDuplicateCount",duplicateCount);
			somTrackerProperties.setProperty("SERVICETAG_DUPLICATIONS", serviceTagDuplicates.toString());
		} 
		catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addServiceTagDupCount",
					"Exception while getting service Tag duplicates", e);
		} 
		finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, "addServiceTagDupCount","Exception while closing connection in service Tag duplicates", e);
			}
		}		
	}
	
	/**
	 * Sums ERROR_COUNT per error code from SoMErrorCodeHistory, for each code in the fixed list,
	 * into AGENT_UPGRADE_ERROR_TRACKING. A code with no rows is left out of the JSON rather than
	 * reported as 0.
	 */
	private void addAgentUpgradeErrorTracking() {
		int[] errCodes = {80000,80001,80002,80003,80004,80005,80006,10201,10047,1618,1602,1601,1603,1620,1624};
		JSONObject errJson = new JSONObject();
		SelectQuery sq = new SelectQueryImpl(Table.getTable("SoMErrorCodeHistory"));
		sq.addSelectColumn(Column.getColumn("SoMErrorCodeHistory", "ERROR_CODE"));
		sq.addSelectColumn(Column.getColumn("SoMErrorCodeHistory", "ERROR_COUNT"));
		sq.addSelectColumn(Column.getColumn("SoMErrorCodeHistory", "DB_UPDATE_TIME"));
		sq.addSelectColumn(Column.getColumn("SoMErrorCodeHistory", "CUSTOMER_ID"));
		
		// One query object is reused and its criteria replaced on each pass. The try sits inside
		// the loop, so a failed read skips only that code.
		for(int i=0; i < errCodes.length; i++) {
		try {
			Criteria crit = new Criteria(new Column("SoMErrorCodeHistory", "ERROR_CODE"), errCodes[i], QueryConstants.EQUAL);
			sq.setCriteria(crit);
			DataObject errDO = SyMUtil.getPersistence().get(sq);
			
			JSONObject innerObj = new JSONObject();
			if(errDO != null && !errDO.isEmpty()){
				Iterator errRowItr = errDO.getRows("SoMErrorCodeHistory");
				int errCount = 0;
				while(errRowItr.hasNext()){
					Row errRow = (Row) errRowItr.next();
					// Rows for the same code are summed across all customers and update times: two
					// rows with 4 and 6 give 10. A null ERROR_COUNT would throw a
					// NullPointerException, which this catch does not handle.
					errCount += ((Integer)errRow.get("ERROR_COUNT")).intValue();
				}
				errJson.put(Integer.toString(errCodes[i]), errCount);
			}
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, "addAgentUpgradeErrorTracking","Exception while getting SoM Agent Upgrade ErrorCodes", ex);
		}
	}
		// Written after the loop, so the key is present even when every code failed or had no
		// rows.
		somTrackerProperties.setProperty("AGENT_UPGRADE_ERROR_TRACKING", errJson.toString());
	}

	/**
	 * Stores five device counts as strings in UEM_Details, only if all five calls succeed. A
	 * failure is logged with the exception's text but no stack trace.
	 */
	private void addUEMProperties() {
		try {
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("UEM_ALL", String.valueOf(somMETrackerUtil.getUEMCommonDeviceCount()));
			jsonObj.put("DC_OSD", String.valueOf(somMETrackerUtil.getUEMDCOSDDeviceCount()));
			jsonObj.put("DC_MDM", String.valueOf(somMETrackerUtil.getUEMDCMDMDeviceCount()));
			jsonObj.put("DC_ONLY", String.valueOf(somMETrackerUtil.getUEMDCDeviceCount()));
			jsonObj.put("OSD_ONLY", String.valueOf(somMETrackerUtil.getUEMOSDDeploymentCount()));
			
			somTrackerProperties.setProperty("UEM_Details", jsonObj.toString());

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in addUEMProperties  " + ex);
		}
	}

	/**
	 * HTTPS_ENFORCE_EXISTING is copied only when the stored parameter is non-null and non-empty;
	 * otherwise the key stays absent from the result.
	 */
	private void addHTTPSEnforceDetails() 	{
   		try 	{
   			String ex = SoMUtil.getSoMParameter("HTTPS_ENFORCE_EXISTING");
   			if(ex != null && !ex.isEmpty()){
				somTrackerProperties.setProperty("HTTPS_ENFORCE_EXISTING",ex);
		   	}
   		}	
		catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "addHTTPSEnforceDetails",
						"Exception while getting HTTPS Enable status", e);
		}
	}
}
