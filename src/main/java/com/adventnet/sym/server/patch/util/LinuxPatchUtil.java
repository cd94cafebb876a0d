/*
 * Supports Linux patching on the server: it builds status JSON for the UI, stores subscription
 * credentials and per-customer computer nominations, sends sync and validation requests to agents
 * and records their replies, writes offline meta XML per OS flavour, and manages product keys and
 * repository tokens fetched over HTTPS. Lasting state sits in database tables such as
 * NominatedAgents, RedhatCredentials, SuseProductKeys and SuseAuthTokens, reached through
 * SyMUtil.getPersistence(). Short-lived validation results live in the shared cache under
 * REHDAT_VALIDATION_STATUS as a list of RedhatValidationStatus entries. saveRedhatNominatedAgents
 * writes nominations and calls initiateOndemandSync for new ones, updateRedhatPluginStatus applies
 * sync reports, and handleRedhatSyncStatus fails syncs left in status 3.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.common.ErrorCodeHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stateless singleton: the methods keep no instance fields, so they share data only through the
 * database and the validation cache.
 */
public class LinuxPatchUtil {
	
	/**
	 * Error codes from RedHatCredentialHelper that validateRedhatAccount turns into a specific
	 * message and knowledge-base link; any other code gets the generic message with no link.
	 */
	public static final int UNABLE_TO_REACH = 10500;
	public static final int MISSING_REDHAT_SUBSCRIPTION = 10501;
	public static final int DOWNLOAD_PERMISSION_REQUIRED = 10502;
	/**
	 * Created eagerly when the class loads, and the constructor is private, so getInstance always
	 * returns this one object.
	 */
	private static LinuxPatchUtil thisInstance = new LinuxPatchUtil();
	public static LinuxPatchUtil getInstance() {
		return thisInstance;
	}
	
	private LinuxPatchUtil() {
		
	}
	private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");	
	/**
	 * Used only when product keys are saved; every other log line goes to PM_LOGGER.
	 */
	private static final Logger PA_LOGGER = Logger.getLogger("PatchActionLogger");
	/**
	 * for getting overall status of red hat validation 
	 * @param String statusType - status type for which status info is needed
	 * @nullreturns JSONObject
	 * @throws Exception
	 */
	public JSONObject getRedhatIntroJSON(String statusType) throws Exception{
		// The statusType argument picks the keys: "all" fills all four status entries plus a fixed
		// redhatSubscription info entry, while one key name such as "proxyConfigStatus" fills only
		// that entry. Any other value gives an empty object, matching ignores case, and a null
		// statusType throws NullPointerException. Each entry holds a "status" of success, warning
		// or info and an HTML "text".
		JSONObject inputJSON = new JSONObject();
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("externalToolStatus")){
			inputJSON.put("externalToolStatus",getExternalDownloadToolStatus());
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("redhatAgentStatus")){
			inputJSON.put("redhatAgentStatus", getRedhatAgentStatus());
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("proxyConfigStatus")){
			inputJSON.put("proxyConfigStatus", getProxyConfigStatus());
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("downloadAccessStatus")){
			inputJSON.put("downloadAccessStatus", getDownloadAccessStatus());
		}
		if(statusType.equalsIgnoreCase("all")){
			JSONObject subscriptionJSON = new JSONObject();
			subscriptionJSON.put("status", "info");
			subscriptionJSON.put("text", I18N.getMsg("dc.patch.redhat.ensure_redhat_subscription"));
			inputJSON.put("redhatSubscription", subscriptionJSON);
		}
		return inputJSON;
	}
	
	/**
	 * Gives success only when the proxy_defined parameter is "true" and the EXTERNAL_TOOL_STATUS
	 * report parameter is "success". With a proxy but no successful tool status it warns with an
	 * update-now link; with no proxy it warns with a proxy configuration link. The text is the
	 * shared message plus that link, and on success the link is empty.
	 */
	private JSONObject getExternalDownloadToolStatus() throws Exception{
		JSONObject statusJSON = new JSONObject();
		String isProxyEnabled = SyMUtil.getSyMParameter("proxy_defined");
		String redirectLink = "";
		// A missing parameter (null) counts the same as a proxy that is not set.
		if(isProxyEnabled != null && isProxyEnabled.equalsIgnoreCase("true")){
			String externalToolStatus = PatchUtil.getInstance().getPatchReportParameter("EXTERNAL_TOOL_STATUS");
			if(externalToolStatus != null && externalToolStatus.equalsIgnoreCase("success")){
				statusJSON.put("status", "success");
			}else{
				statusJSON.put("status", "warning");
				redirectLink = " <a href=\"/patchinfopatchdetails.do?actionToCall=updateDBNow&from=patch\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.common.UPDATE_NOW")+"</a>";
			}
		}else{
			statusJSON.put("status", "warning");
			redirectLink = " <a href=\"/proxyConfig.do?actionToCall=loadProxy\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.patch.redhat.config_now")+"</a>";
		}
		statusJSON.put("text", I18N.getMsg("dc.patch.redhat.download_tool_avail")+ redirectLink);
		return statusJSON;
	}
	
	/**
	 * With the Linux agent enabled, this counts managed computers whose OS family has OSFLAVOR_ID
	 * 32: zero gives a warning and an install link, and one or more gives info. With the agent
	 * disabled it warns and links to the agent settings. Exceptions are only logged, so the caller
	 * may get an object with a status but no text.
	 */
	private JSONObject getRedhatAgentStatus() throws Exception{
		JSONObject statusJSON = new JSONObject();
		String status = "success";
		String redhatAgentText = "";
		try{
		if(PatchUtil.getInstance().isLinuxAgentEnabled()){
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selectQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
			Criteria managedComputerStatusCri = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL);
			Criteria redhatCri = new Criteria(Column.getColumn("OSFamily","OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
			selectQuery.setCriteria(managedComputerStatusCri.and(redhatCri));
			
			// Rows are counted on ManagedComputer.RESOURCE_ID through both inner joins, so a
			// computer with no Computer or OSFamily row is not counted.
			int agentCount = DBUtil.getRecordCount(selectQuery,"ManagedComputer","RESOURCE_ID");
			if(agentCount < 1){
				statusJSON.put("status","warning");
				redhatAgentText = " <a href='/som.do?actionToCall=showManagedComputers' target='_blank' class='bluetxt'>"+I18N.getMsg("dc.patch.redhat.install_agent")+"<a>";
			}else{
				statusJSON.put("status","info");
			}
		}else{
			statusJSON.put("status","warning");
			redhatAgentText = " <a href='/agentSettings.do?actionToCall=showSettingsPage&setTab=LinuxAgentSettings&fromRedhat=true' target='_blank' class='bluetxt'>"+I18N.getMsg("dc.patch.redhat.config_install_agent")+"<a>";
		}
		statusJSON.put("text",I18N.getMsg("dc.patch.redhat.ensure_agent_installed")+ redhatAgentText);	
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in getRedhatAgentStatus ",ex);
		}
		return statusJSON;
	}
	
	/**
	 * Reads the same proxy_defined flag as getExternalDownloadToolStatus; both outcomes share the
	 * message, and only the warning adds the configuration link.
	 */
	private JSONObject getProxyConfigStatus() throws Exception{
		JSONObject statusJSON = new JSONObject();
		String isProxyEnabled = SyMUtil.getSyMParameter("proxy_defined");
		if(isProxyEnabled != null && isProxyEnabled.equalsIgnoreCase("true")){
			statusJSON.put("status", "success");
			statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_access_redhat"));
		}else{
			statusJSON.put("status", "warning");
			statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_access_redhat")+ " <a href=\"/proxyConfig.do?actionToCall=loadProxy\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.patch.redhat.config_now")+"</a>");
		}
		return statusJSON;
	}
	/**
	 * Fixed info entry; it reads no settings.
	 */
	private JSONObject getDownloadAccessStatus() throws Exception{
		JSONObject statusJSON = new JSONObject();
		statusJSON.put("status", "info");
		statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_download_rpm"));
		return statusJSON;
	}
	
	/**
	 * for getting the red hat computers
	 * @paramlong customerId -  computers belong to the corresponding customer
	 * @nullreturns JSONObject
	 */
	public JSONObject getRedhatComputersList(Long customerId){
		// Returns three arrays, serverList, clientList and workstationList, each element being a
		// one-key object that maps a resource id to its FULL_NAME. All three keys are always
		// present, so a failed query or no matching computers yields empty arrays rather than an
		// error.
		JSONObject finalJSON = new JSONObject();
		JSONArray clientList = new JSONArray();
		JSONArray serverList = new JSONArray();
		JSONArray clientWorkstation = new JSONArray();
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"},
				new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"},
				new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"},
				new String[]{"OSFAMILY_ID"}, Join.INNER_JOIN));
		Criteria managedComputerStatusCri = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL);
		Criteria redhatCri = new Criteria(Column.getColumn("OSFamily","OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
		 query.setCriteria(managedComputerStatusCri.and(redhatCri));
		
		query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
		query.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
		
		try{
			// A single query fetches both ManagedComputer and Computer rows; the loop below
			// matches them in memory instead of querying once per computer.
			DataObject merObj = SyMUtil.getPersistence().get(query);

			if(!merObj.isEmpty()){
				Iterator iter = merObj.getRows("ManagedComputer");
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					Long resource_id = (Long)row.get("RESOURCE_ID");
					String name = (String)row.get("FULL_NAME");
					
					// The inner joins ensure a Computer row with the same RESOURCE_ID exists in
					// this DataObject, so the lookup needs no extra database call.
					Row compRow = merObj.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL));	
					String os_name = (String)compRow.get("OS_NAME");
					
					JSONObject obj = new JSONObject();
					// The id is turned into a string because it is used as the JSON key, for
					// example {"1201":"build-01"}.
					obj.put(String.valueOf(resource_id), name);
					// OS_NAME is checked for "workstation" before "server", so a name holding both
					// words lands in workstationList. A name holding neither, such as "Enterprise
					// Linux 8", falls through to clientList.
					if(os_name.toLowerCase().contains("workstation")){
						clientWorkstation.put(obj);
					}else if(os_name.toLowerCase().contains("server")){
						serverList.put(obj);
					}else{
						clientList.put(obj);
					}

				}
			}
			
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in getRedhatComputersList ",ex);
		}
		finalJSON.put("serverList", serverList);
		finalJSON.put("clientList", clientList);
		finalJSON.put("workstationList", clientWorkstation);
		return finalJSON;
	}
	
	/**
	 * This will validate the user given red hat login credentials
	 * @param String username
	 * @param String password
	 * @paramlong customerID
	 * @nullreturns JSONObject
	 */
	public JSONObject validateRedhatAccount(String username, String password, Long customerID) throws Exception{
		// The defaults mean any exception still returns status "invalid" with the generic
		// unable_to_validate message.
		String jsonStatus = "invalid";
		String msg = I18N.getMsg("dc.patch.redhat.unable_to_validate");
		Integer errorcode = 0;
		JSONObject resultJSON = new JSONObject();
		String prodUrl = ProductUrlLoader.getInstance().getValue("prodUrl");
		try {
			
			RedHatCredentialHelper obj = new RedHatCredentialHelper();
			boolean isValid = false;
			// The helper returns isValid, remarks and errorCode. A null result leaves isValid
			// false and errorcode 0, which leads to the generic message.
			Properties props = obj.verifyRedHatCredentials(username, password);
			
			if(props != null){
				// Each value is cast to its expected type. A missing isValid makes the unboxing
				// throw; the catch below handles it and the default message is kept.
				isValid = (Boolean)props.get("isValid");
				msg = (String)props.get("remarks");
				errorcode = (Integer)props.get("errorCode");
			}
			
			// The helper's remarks text never reaches the result, because both the valid branch
			// and every invalid branch overwrite msg.
			if(isValid){
				jsonStatus = "valid";
				msg = "";
			}else{
				jsonStatus = "invalid";
				String kbLink = "";
				// errorcode is unboxed and compared with the constants. For example, 10501 gives
				// the acc_no_subs message followed by its KB link. Only UNABLE_TO_REACH places the
				// link inside the formatted message, and codes with no matching branch keep kbLink
				// empty, so nothing is appended.
				if(errorcode == UNABLE_TO_REACH){
					kbLink = "<a href='"+prodUrl+"/knowledge-base/redhat_login_page_error.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					msg = I18N.getMsg("dc.patch.redhat.redhat_not_reachable", new Object[] {kbLink});
				} else if(errorcode == MISSING_REDHAT_SUBSCRIPTION) {
					kbLink = "<a href='"+prodUrl+"/knowledge-base/inactive_redhat_subscription.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					msg = I18N.getMsg("dc.patch.redhat.acc_no_subs");
				}else if(errorcode == DOWNLOAD_PERMISSION_REQUIRED) {
					kbLink = "<a href='"+prodUrl+"/knowledge-base/redhat_download_permission_required.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					msg = I18N.getMsg("dc.patch.redhat.permission_req");
				}else{
					msg = I18N.getMsg("dc.patch.redhat.unable_to_validate");
				}
				msg += kbLink;
			}
			
			
			// Only credentials that pass validation are saved. addOrUpdateRedhatAccount logs its
			// own failures, so a failed save still reports "valid".
			if(isValid){
				addOrUpdateRedhatAccount(username, password,customerID);
			}
			
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in validateRedhatAccount ",e);
		} 
		resultJSON.put("status",jsonStatus);
		resultJSON.put("error_msg",msg);
		return resultJSON;
	}
	
	/**
	 * This will check if redhat login credentials are added earlier
	 * @paramlong customerID
	 * @nullreturns boolean
	 */
	public boolean isRedhatCredentialAdded(Long customerID) {
		// Counts RedhatCredentials rows for the customer. A database error is logged and returns
		// false, the same answer as having no rows.
		boolean isRedhatCredentialAdded = false;
		try {
			int count = DBUtil.getRecordCount("RedhatCredentials", "CRED_ID",new Criteria(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			if(count > 0)
				isRedhatCredentialAdded = true;
			
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in isRedhatCredentialAdded ",e);
		}
		return isRedhatCredentialAdded;
	}
	
	/**
	 * This will check is any computers are nominated for redhat 
	 * @paramlong customerID
	 * @nullreturns boolean
	 */
	public boolean isRedhatComputersNominated(Long customerID){
		// True when at least one NominatedAgents row belongs to a managed computer of this
		// customer. The inner joins drop nominations whose resource has no ManagedComputer row,
		// and any error returns false.
		boolean isRedhatComputersNominated = false;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			selectQuery.addJoin(new Join("NominatedAgents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			Criteria managedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),SoMUtil.MANAGED,QueryConstants.EQUAL);
			Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
			Criteria criteria = managedStatus.and(customerCri);//No I18N
			selectQuery.setCriteria(criteria);
			
			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			if(!dobj.isEmpty()){
				isRedhatComputersNominated = true;
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception in isRedhatComputersNominated ",ex);
		}
		return isRedhatComputersNominated;
	}
	
	/**
	 * This will add or update user account details
	 * @param String username
	 * @param String password
	 * @paramlong customerID
	 */
	private void addOrUpdateRedhatAccount(String username, String password, Long customerID) {
		// Keeps one credential row per customer: it updates the first existing row or inserts a
		// new one, and ACCOUNT_STATUS is 1 either way. After the database write, it passes the new
		// credentials, with isLoginOnly and isReloginRequired set to true, to the downloadPackage
		// method of the external download class loaded through DynamicClassLoaderUtil. A failure
		// in either step is only logged.
		try {
			SelectQuery query =new SelectQueryImpl(Table.getTable("RedhatCredentials"));
			query.addSelectColumn(Column.getColumn("RedhatCredentials", "CRED_ID"));
			query.setCriteria(new Criteria(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));			
			query.addSelectColumn(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"));
			DataObject credObj =SyMUtil.getPersistence().get(query);
			
			if(!credObj.isEmpty()){//row already exists update it.
				// If several rows exist for the customer, only the first is updated.
				Row r = credObj.getFirstRow("RedhatCredentials");
				r.set("CUSTOMER_ID", customerID);
				r.set("RH_USERNAME", username);
				r.set("RH_PASSWORD", password);
				r.set("ACCOUNT_STATUS",1);
				credObj.updateRow(r);
				SyMUtil.getPersistence().update(credObj);
			}else{//new row
				Row r = new Row("RedhatCredentials");
				r.set("CUSTOMER_ID", customerID);
				r.set("RH_USERNAME", username);
				r.set("RH_PASSWORD", password);
				r.set("ACCOUNT_STATUS",1);
				credObj.addRow(r);
				SyMUtil.getPersistence().add(credObj);
			}
			Properties props = new Properties();
			props.put("redHatUser",username);
			props.put("redHatPass",password);
			props.put("isLoginOnly",true);
			props.put("isReloginRequired",true);
			props.put("customerID",customerID);
			DynamicClassLoaderUtil.getInstance().invokeRemoteClass("com.adventnet.downloadtool.redhat.ExternalDownloadRedHatUpdates", "downloadPackage", props);
			
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in addOrUpdateRedhatAccount ",e);
		}
		
	}
	
	/**
	 * This will get list of redhat computers nominated by user
	 * @paramlong customerID
	 * @nullreturns JSONObject
	 */
	public JSONObject getRedhatNominatedList(Long customerID){
		// Returns an object keyed by OS_EDITION, where each value holds resource_id, full_name and
		// sub_status. Because the edition is the key, a later row with the same edition replaces
		// an earlier one, so the result has at most one entry per edition.
		JSONObject nominationJSON = new JSONObject();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			selectQuery.addJoin(new Join("NominatedAgents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("NominatedAgents", "OS_EDITION"));
			selectQuery.addSelectColumn(Column.getColumn("NominatedAgents", "SUBSCRIPTION_STATUS"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
			Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL); 
			selectQuery.setCriteria(criteria);
			
			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			if(!dobj.isEmpty()){
				Iterator iter = dobj.getRows("NominatedAgents");
				while(iter.hasNext()){
					JSONObject jsonObj = new JSONObject();
					Row row = (Row)iter.next();
					Long resource_id = (Long) row.get("RESOURCE_ID");
					// Unboxed to int, so a null SUBSCRIPTION_STATUS throws; the catch then returns
					// the entries built so far.
					int subs_status = (Integer)row.get("SUBSCRIPTION_STATUS");
					// The computer name comes from the ManagedComputer row already fetched by the
					// join, matched on RESOURCE_ID.
					Row res_row = dobj.getRow("ManagedComputer",new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),resource_id,QueryConstants.EQUAL));
					
					jsonObj.put("resource_id",resource_id);
					jsonObj.put("full_name",(String)res_row.get("FULL_NAME"));
					jsonObj.put("sub_status",subs_status);
					nominationJSON.put(row.get("OS_EDITION"),jsonObj);
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception in getRedhatNominatedList ",ex);
		}
		return nominationJSON;
	}

	/**
	 * This will get sync status of user nominated redhat computers
	 * @paramlong resourceID
	 * @nullreturns JSONObject
	 */				
	public JSONObject getRedhatSyncStatus(Long resourceID){
		// Reads the single NominatedAgents row for the resource and formats its three times with
		// Utils.getEventTime. Remarks are rebuilt from their key and arguments, shown in red for
		// sync status 7, and followed by a knowledge-base link for any non-zero error code. If no
		// row exists, the lookup fails into the catch block and the caller gets an empty or partly
		// filled object.
		JSONObject jsonObject = new JSONObject();
		try{
			DataObject dobj = SyMUtil.getPersistence().get("NominatedAgents", new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
			Row r = dobj.getFirstRow("NominatedAgents");
			Integer sync_status = (Integer)r.get("SYNC_STATUS");
			jsonObject.put("lastsuccesssynctime",Utils.getEventTime((Long)r.get("LAST_SUCCESSFUL_SYNC_TIME")));
			jsonObject.put("lastsynctime",Utils.getEventTime((Long)r.get("LAST_SYNC_TIME")));
			jsonObject.put("nextsynctime",Utils.getEventTime((Long)r.get("NEXT_SYNC_TIME")));
			jsonObject.put("subscriptionstatus",r.get("SUBSCRIPTION_STATUS"));
			jsonObject.put("syncstatus",sync_status);
			String remarks = "";
			remarks = (String)r.get("REMARKS");
			
			String remarks_args = (String) r.get("REMARK_ARGS");	
			remarks = I18NUtil.transformRemarks(remarks, remarks_args);
			// Status 7 is the value initiateOndemandSync and handleRedhatSyncStatus record on
			// failure, so failed syncs show their remarks in bold red.
			if(sync_status == 7){
				remarks = "<span class='bodyboldred'>"+remarks+"</span>";///No I18N
			}

			Integer errorCode = (Integer) r.get("ERROR_CODE");	
			remarks += getSyncErrorKB(errorCode);
							
			jsonObject.put("syncremarks",remarks);
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception in getRedhatSyncStatus ",ex);
		}
		return jsonObject;
	}
	
	/**
	 * Returns one map per nominated computer of the customer, with the stored columns plus REMARKS
	 * as HTML, COMPUTER_NAME, LIVEINFO properties and formatted time strings. It also writes a
	 * rolled-forward NEXT_SYNC_TIME back to the database. Unlike most methods here, it passes
	 * exceptions to the caller.
	 */
	public List getRedhatNominationDetails(Long customerID) throws Exception{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
		selectQuery.addJoin(new Join("NominatedAgents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
		// Selecting "*" brings in every column of the joined tables, so both the full
		// NominatedAgents rows and ManagedComputer.FULL_NAME are available below.
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
		List valuesList = DBUtil.getTableAsListOfMaps(dobj,"NominatedAgents");		
		Iterator iter = valuesList.iterator();
		while(iter.hasNext()){
			HashMap hashMap = (HashMap)iter.next();
			Long resource_id = (Long)hashMap.get("RESOURCE_ID");
			
			String remarks = (String)hashMap.get("REMARKS");
			String remarks_args = (String) hashMap.get("REMARK_ARGS");	
			remarks = I18NUtil.transformRemarks(remarks, remarks_args);
			// equals(7) compares against a boxed Integer, so only an Integer 7 matches, and a null
			// SYNC_STATUS throws NullPointerException.
			if(hashMap.get("SYNC_STATUS").equals(7)){
				remarks = "<span class='bodyboldred'>"+remarks+"</span>";///No I18N
			}
			Integer errorCode = (Integer) hashMap.get("ERROR_CODE");
			remarks += getSyncErrorKB(errorCode);
			hashMap.put("REMARKS", remarks);
			
			// The name is read from the DataObject fetched above rather than from a new query.
			String computer_name = (String) dobj.getValue("ManagedComputer","FULL_NAME",new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),resource_id,QueryConstants.EQUAL));
			hashMap.put("COMPUTER_NAME", computer_name);
			
			Properties properties = getLiveStatusAttributes(resource_id);
			hashMap.put("LIVEINFO",properties);
			// The time values are replaced in place, so after this point these map entries hold
			// formatted text instead of Long millisecond values.
			hashMap.put("LAST_SYNC_TIME",Utils.getEventTime((Long)hashMap.get("LAST_SYNC_TIME")));
			hashMap.put("LAST_SUCCESSFUL_SYNC_TIME",Utils.getEventTime((Long)hashMap.get("LAST_SUCCESSFUL_SYNC_TIME")));
			
			// Unboxing means a null NEXT_SYNC_TIME throws here and aborts the whole list.
			long nextSyncTime = (Long)hashMap.get("NEXT_SYNC_TIME");
			long currentTime = System.currentTimeMillis();
			boolean updateNextSyncTime = false;
			
			// Steps forward in 90-minute blocks (5,400,000 ms) until the time is no longer in the
			// past, keeping the original schedule phase. For example, with the next sync at 10:00
			// and the time now 13:10, it moves through 11:30 and 13:00 to 14:30. A time exactly
			// equal to now is kept.
			while(nextSyncTime < currentTime) {
				nextSyncTime = nextSyncTime + 90*60*1000L;
				updateNextSyncTime = true;
			}
			// Written back only when the time moved, keyed by RESOURCE_ID, so the next read starts
			// from the rolled value.
			if(updateNextSyncTime){
				UpdateQuery updQuery = new UpdateQueryImpl("NominatedAgents");
				updQuery.setUpdateColumn("NEXT_SYNC_TIME",nextSyncTime);
				updQuery.setCriteria(new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"),resource_id,QueryConstants.EQUAL));
				SyMUtil.getPersistence().update(updQuery);
			}			
			hashMap.put("NEXT_SYNC_TIME",Utils.getEventTime(nextSyncTime));
		}
		return valuesList;
	}


	/**
	 * LOGIN_ID is stored first. LIVE_STATUS, STATUS_TIME and DOMAIN_NAME are added only when the
	 * Resource row is found. The left joins return the Resource row even when no live-status rows
	 * exist. Properties rejects null values, so a null login id or domain name throws, and the
	 * exception is logged.
	 */
	private Properties getLiveStatusAttributes(Long resource_id) {
		Properties 		properties			= new Properties();
		try{
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			properties.put("LOGIN_ID", loginID);
			SelectQuery 	selQuery 	= new SelectQueryImpl(Table.getTable("Resource"));
			selQuery.addJoin(new Join("Resource","ResourceLiveStatus", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
			selQuery.addJoin(new Join("Resource","LiveStatusSettings", new String[] {"RESOURCE_ID"}, new String[] {"CUSTOMER_ID"},Join.LEFT_JOIN));
			
			selQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			
			selQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "RESOURCE_ID"));
			selQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS"));
			selQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS_UPDATE_TIME"));
			selQuery.addSelectColumn(Column.getColumn("LiveStatusSettings", "CUSTOMER_ID"));
			selQuery.addSelectColumn(Column.getColumn("LiveStatusSettings", "LAST_SYNC_TIME"));	
			selQuery.setCriteria(new Criteria(Column.getColumn("Resource","RESOURCE_ID"),resource_id,QueryConstants.EQUAL));
			DataObject dObj				= SyMUtil.getPersistence().get(selQuery);
			
			if(dObj.isEmpty()){
				PM_LOGGER.log(Level.WARNING, "No data found for Redhat Live status");
			}
			else {
				
				Row						statusRow			= dObj.getFirstRow("Resource");
				String 					domainName			= (String) statusRow.get("DOMAIN_NETBIOS_NAME");
				
				//reset the time to 0 for resource unknown state
				long liveStatusTime = 0l;
				
				// These defaults (unknown status, time 0) stay in place when the resource has no
				// ResourceLiveStatus row.
				int live_status = LiveStatusConstants.resourceUnknown;
				
				if(dObj.containsTable("ResourceLiveStatus")){
					liveStatusTime 		= (Long)dObj.getFirstValue("ResourceLiveStatus","STATUS_UPDATE_TIME");
					live_status			= (Integer)dObj.getFirstValue("ResourceLiveStatus", "STATUS"); 
				}
				
				if (dObj.containsTable("LiveStatusSettings")) {
					long statusTime = (Long) dObj.getFirstValue("ResourceLiveStatus",
							"STATUS_UPDATE_TIME");
					if (statusTime > liveStatusTime) {
						liveStatusTime = statusTime;
					}
				}
				properties.put("LIVE_STATUS", live_status);
				properties.put("STATUS_TIME", Utils.getEventTime(liveStatusTime));
				properties.put("DOMAIN_NAME",domainName);
				
				
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in getLiveStatusAttributes ",ex);
		}
		return properties;
	}
	
	
	/**
	 * Returns an empty string for a null or zero code, otherwise an anchor to the code's KB URL.
	 * The anchor starts with a space so callers can append it straight after the remarks text.
	 * Lookup errors also return an empty string.
	 */
	private String getSyncErrorKB(Integer errorCode) {
		String readKB = "";
		try {
			if (errorCode != null && !errorCode.equals(0)) {
				String url = ErrorCodeHandler.getInstance().getKBURL(errorCode);
				readKB = " <a href='" + url + "' target='_blank'>"+ I18N.getMsg("dc.common.READ_KB") + "</a>";// No I18N
			}
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in getSyncErrorKB ", e);
		}
		return readKB;
	}
	
	/**
	 * Replaces the customer's nomination set with the given map from OS edition to resource id.
	 * New resources are inserted with subscription status 1, sync status 2 and error code 0, while
	 * existing ones only get their edition and subscription status refreshed. Nominations missing
	 * from the map are deleted, an event lists the saved names, the XML is regenerated, new
	 * nominations are synced, and the validation cache for the customer is cleared, in that order.
	 * Because keys are editions, the map can hold at most one computer per edition.
	 */
	public void saveRedhatNominatedAgents(Long customer_id, HashMap<String,Long> redhat_agents){
		try{
			String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			ArrayList<Long> newNominations = new ArrayList<Long>();
			
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			sQuery.addJoin(new Join("NominatedAgents","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
			sQuery.setCriteria(customerCri);
			sQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			DataObject dObj = SyMUtil.getPersistence().get(sQuery);
			// Collects the customer's currently nominated ids. Each id still present in the map is
			// removed from this list, so what is left is the set to delete.
			Iterator iter = dObj.getRows("NominatedAgents");
			ArrayList resList = new ArrayList<Long>();
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				Long resource_id = (Long) row.get("RESOURCE_ID");
				resList.add(resource_id);
			}
			
			
			Set<Map.Entry<String,Long>> redhatList = redhat_agents.entrySet();
			for (Map.Entry<String,Long> entry : redhatList) {
				String osEdition = entry.getKey();
				Long resourceID = entry.getValue();
				
				// The existing row is looked up by RESOURCE_ID alone, without the customer filter
				// used above.
				DataObject redhat_dobj = DBUtil.getDataObjectFromDB("NominatedAgents", "RESOURCE_ID", resourceID);
				if(redhat_dobj == null || redhat_dobj.isEmpty()){
					Row r = new Row("NominatedAgents");
					r.set("RESOURCE_ID",resourceID);
					r.set("SUBSCRIPTION_STATUS",1);
					r.set("OS_EDITION",osEdition);
					r.set("SYNC_STATUS",2);
					r.set("REMARKS","");
					r.set("ERROR_CODE", 0);
					
					redhat_dobj = SyMUtil.getPersistence().constructDataObject();
					redhat_dobj.addRow(r);
					SyMUtil.getPersistence().add(redhat_dobj);
					newNominations.add(resourceID);
				}else{
					Row r = redhat_dobj.getFirstRow("NominatedAgents");
					r.set("RESOURCE_ID",resourceID);
					r.set("SUBSCRIPTION_STATUS",1);
					r.set("OS_EDITION",osEdition);
					redhat_dobj.updateRow(r);
					SyMUtil.getPersistence().update(redhat_dobj);
				}
				
				// resourceID is a Long, so this calls remove(Object) and deletes by value; an int
				// argument would have removed by index instead.
				resList.remove(resourceID);
			}
			
			/*Delete remained unselected resources*/
			if(!resList.isEmpty()) {
				// Deletes in one statement every nominated id of this customer that was not in the
				// map.
				SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resList.toArray(), QueryConstants.IN));
			}
			
			// Runs the same customer query again, now also selecting Resource.NAME, so the event
			// lists the set as it is after the inserts and deletes, for example "[host-a,
			// host-b]".
			sQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
			sQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
			dObj = SyMUtil.getPersistence().get(sQuery);
			
			Iterator resIter= dObj.getRows("Resource"); 
			Object[] res_name_array = DBUtil.getColumnValues(resIter,"NAME");
			String nominationsName = Arrays.toString(res_name_array);
				
			DCEventLogUtil.getInstance().addEvent(EventConstant.REDHAT_NOMINATION_SAVED, userName, null,"dc.patch.redhat.nomination_event",nominationsName,true,customer_id); //No I18N
			DCMetaDataUtil.getInstance().generateRedhatNominationXML(customer_id);
			
			// Only newly inserted computers get an immediate sync. An exception other than
			// SyMException from one sync ends the method in the catch, skipping later syncs and
			// the cache clear.
			for(Long res_id : newNominations){
				initiateOndemandSync(res_id);
			}
			
			//Clear validation status 
			clearRedhatValidationCache(customer_id);
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in saveRedhatNominatedAgents ", e);
		}
	}
	
	
	/**
	 * Uses only the first RHEditionInNw row of the given DataObject. It inserts a lowercased
	 * edition, version and architecture row for the customer when no matching row exists, and
	 * regenerates the nomination XML only in that case. A null or empty DataObject, or one without
	 * that table, logs a warning and returns.
	 */
	public void addRedhatVersion(DataObject dataObj){
		
		try {
			if(dataObj == null || dataObj.isEmpty() || !dataObj.containsTable("RHEditionInNw")){
				PM_LOGGER.log(Level.WARNING,"Invalid DO sent for addRedhatVersion ");
				return;
			}
			Row r = dataObj.getFirstRow("RHEditionInNw");
			String relEdition	 = (String) r.get("OS_EDITION");
			String version 		 = (String) r.get("OS_VERSION");
			String arch 		 = (String) r.get("ARCHITECTURE");
			Long custID			 = (Long)r.get("CUSTOMER_ID");
			
			// Edition, version and architecture are matched with LIKE and the false flag, so
			// stored lowercase values match input in any case.
			Criteria editionCri		= new Criteria(Column.getColumn("RHEditionInNw", "OS_EDITION"),relEdition, QueryConstants.LIKE, false);
			Criteria verCri			= new Criteria(Column.getColumn("RHEditionInNw", "OS_VERSION"),version, QueryConstants.LIKE, false);
			Criteria archCri		= new Criteria(Column.getColumn("RHEditionInNw", "ARCHITECTURE"),arch, QueryConstants.LIKE, false);
			Criteria custCri		= new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"),custID, QueryConstants.EQUAL);
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("RHEditionInNw"));
			selQuery.addSelectColumn(Column.getColumn("RHEditionInNw","RH_EDITION_ID"));
			selQuery.setCriteria(editionCri.and(verCri).and(archCri).and(custCri));
			
			DataObject versionDO =  SyMUtil.getPersistence().get(selQuery); 
			if(versionDO == null || versionDO.isEmpty()){
				
				versionDO =  SyMUtil.getPersistence().constructDataObject();
				
				Row versionRow 	= new Row("RHEditionInNw");
				versionRow.set("CUSTOMER_ID",custID);
				// Values are saved in lowercase, so repeated reports that differ only in case find
				// this row instead of adding another; a null field throws here and is logged.
				versionRow.set("OS_EDITION",relEdition.toLowerCase());
				versionRow.set("OS_VERSION",version.toLowerCase());
				versionRow.set("ARCHITECTURE",arch.toLowerCase());
				
				versionDO.addRow(versionRow);
				SyMUtil.getPersistence().add(versionDO);
				
				//To generate the Red hat XML file in client data.
				DCMetaDataUtil.getInstance().generateRedhatNominationXML(custID);
			}
		} catch (Exception e) {
			PM_LOGGER.log(Level.SEVERE, "Exception in addRedhatVersion ", e);
		}
	}
	
/**
 * Applies a sync report to the resource's NominatedAgents row. RESOURCE_ID and STATUS are
 * required, while SUBSCRIPTION_STATUS, ERROR_CODE and REMARKS_EN are optional. Every update sets
 * LAST_SYNC_TIME to now and NEXT_SYNC_TIME to now plus 90 minutes, and status 6 also stamps
 * LAST_SUCCESSFUL_SYNC_TIME. The nomination XML is regenerated only when the subscription status
 * changed. A resource that is not nominated is logged and ignored.
 */
public void updateRedhatPluginStatus(Properties properties){
		try{
			// Long.parseLong throws NumberFormatException for a missing or non-numeric id; the
			// catch logs it and nothing is written.
			Long resourceID = Long.parseLong(properties.getProperty("RESOURCE_ID"));
			DataObject dobj = DBUtil.getDataObjectFromDB("NominatedAgents", "RESOURCE_ID", resourceID);
			if(dobj != null && !dobj.isEmpty()){
				int status = Integer.parseInt(properties.getProperty("STATUS"));
				
				boolean updateRedhatXML = false;
				Row r = dobj.getFirstRow("NominatedAgents");
				//Update subscription status only if required
				if(properties.containsKey("SUBSCRIPTION_STATUS")){
					// The old value is compared before being overwritten, so sending the same
					// subscription status again does not regenerate the XML.
					int old_subs_status = (Integer)r.get("SUBSCRIPTION_STATUS");
					int new_subs_status = Integer.parseInt(properties.getProperty("SUBSCRIPTION_STATUS"));
					if(old_subs_status != new_subs_status){
						updateRedhatXML = true;
					}
					r.set("SUBSCRIPTION_STATUS",new_subs_status);
				}
				
				r.set("SYNC_STATUS",status);
				//priority to Error Code
				if(properties.containsKey("ERROR_CODE")){
					r.set("ERROR_CODE", Integer.parseInt(properties.getProperty("ERROR_CODE")));
				}else{
					// Resetting to 0 when no code is sent means getSyncErrorKB no longer adds a
					// link for an earlier error.
					r.set("ERROR_CODE", 0);
				}
				String remarkStr = properties.getProperty("REMARKS");
				// REMARKS such as "[i18n]dc.common.AGENT_NOT_REACHABLE[/i18n]" are split into a
				// message part and an argument part. Those two parts are what
				// I18NUtil.transformRemarks recombines when the row is displayed.
				String [] remarks_array = I18NUtil.parseI18NString(remarkStr);
				r.set("REMARKS",remarks_array[0]);
				r.set("REMARK_ARGS", remarks_array[1]);
				r.set("REMARKS_EN", properties.getProperty("REMARKS_EN"));
				if(status == 6){
					r.set("LAST_SUCCESSFUL_SYNC_TIME",System.currentTimeMillis());
				}
				long currentTime = System.currentTimeMillis();
				r.set("LAST_SYNC_TIME",currentTime);
				// 90*60*1000L is 5,400,000 ms, the same step getRedhatNominationDetails uses to
				// roll overdue times forward.
				r.set("NEXT_SYNC_TIME", currentTime+90*60*1000L);
				dobj.updateRow(r);
				PM_LOGGER.log(Level.SEVERE,"updateRedhatPluginStatus row {0}",r);
				SyMUtil.getPersistence().update(dobj);
				
				if(updateRedhatXML){
					// The resource id matches a single Resource row, so the maximum is simply that
					// row's CUSTOMER_ID.
					Long customerID = (Long) DBUtil.getMaxOfValue("Resource", "CUSTOMER_ID", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
					DCMetaDataUtil.getInstance().generateRedhatNominationXML(customerID);
				}
			}else{
				PM_LOGGER.log(Level.INFO,"Redhat Plugin Status received for resource_id "+resourceID+" which is not in NominatedAgents");
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception in updateRedhatPluginStatus ",ex);
		}
	}
	
	/**
	 * Returns "workstation", "server" or "client" based on OS_NAME. It returns null for a null id,
	 * for a computer that is not managed or not of flavour 32, or for a name with none of the
	 * words. "client" needs "client" or "desktop" in the name, unlike getRedhatComputersList,
	 * which treats every other name as a client. A query error is logged and returns null.
	 */
	private String getRedhatOSEdition(Long computerID){
		String osEdition = null;
		if(computerID == null){
			return null;
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
		Criteria managedComputerStatusCri = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL);
		Criteria redhatCri = new Criteria(Column.getColumn("OSFamily","OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
		Criteria resourceID = new Criteria(Column.getColumn("Resource","RESOURCE_ID"), computerID, QueryConstants.EQUAL);
		 selectQuery.setCriteria(managedComputerStatusCri.and(redhatCri).and(resourceID));
		
		selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
		
		try{
			DataObject merObj = SyMUtil.getPersistence().get(selectQuery);

			if(!merObj.isEmpty()){
				Iterator iter = merObj.getRows("Computer");
				while(iter.hasNext()){
					Row compRow = (Row) iter.next();
					String os_name = (String)compRow.get("OS_NAME");
					
					// Checked in the order workstation, server, client. If several Computer rows
					// came back, the last one would decide.
					if(os_name.toLowerCase().contains("workstation")){
						osEdition = "workstation";
					}else if(os_name.toLowerCase().contains("server")){
						osEdition = "server";
					}else if(os_name.toLowerCase().contains("client") || os_name.toLowerCase().contains("desktop")){
						osEdition = "client";
					}
				}
			}
			
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in getRedhatOSEdition for resource_id "+computerID,ex);
		}
		return osEdition;
	}

	/**
	 * This function will return subscription status 
	 * @param computerID
	 * @return
	 */
	public JSONObject getRedhatNominationStatus(Long computerID,String osEdition,Long custID){
		// Reads the cached validation result for the computer and returns 0 when there is none. A
		// status 5 entry older than 10 minutes is changed to 6 and written back with its original
		// start_time, so the timeout is not restarted.
		JSONObject obj = new JSONObject();
		int status = 0; 		//not required
		RedhatValidationStatus redhatStatus = getRedhatValidationFromCache(computerID);
		if(redhatStatus != null) {
			//Timeout case
			if(redhatStatus.isStatusTimeout() && redhatStatus.subscription_status == 5){
				//Time out 
				redhatStatus.subscription_status = 6;
				addOrUpdateRedhatValidationCache(computerID, custID, osEdition, 6, redhatStatus.start_time);
			}
			status = redhatStatus.subscription_status;	
		}else{
			status = 0; //not required
		}
		obj.put("status", status);
		return obj; 
	}
	
	/**
	 * Sends subscription validation commands to agent for the given resource_id
	 * @param resourceID
	 */
	public void validateRedhatNomination(Long resourceID,String edition,Long customerID){
		// A computer already nominated with subscription status 1 only gets status 1 cached, and
		// the agent is not contacted. Otherwise it caches status 5 and sends agent request 22,
		// unless an entry newer than 10 seconds already exists. SyMException codes 70001 and 70002
		// turn the cached status into 7 and 8. Other codes leave 5, which
		// getRedhatNominationStatus turns into 6 after 10 minutes.
		try{
			Row r = DBUtil.getRowFromDB("NominatedAgents", "RESOURCE_ID", resourceID);
			boolean validationInitiated = false;
			long currentTime = System.currentTimeMillis();
			if(r != null){
				int subsStatus = (Integer) r.get("SUBSCRIPTION_STATUS");
				if(subsStatus == 1){
					//Sending unknown case only, Subscription is active only
					validationInitiated = true;
					addOrUpdateRedhatValidationCache(resourceID, customerID, edition,subsStatus,currentTime);
				}	
			}
			
			if(!validationInitiated){
				//send subscription validation command to agent here
			
				RedhatValidationStatus validationStatus = getRedhatValidationFromCache(resourceID);
				// isOldStatus stops repeated calls within 10 seconds from resending. For example,
				// a call at 0 s sends, a call at 4 s does nothing, and a call at 12 s sends again.
				if(validationStatus == null || validationStatus.isOldStatus()) {
					
					
				DataObject dataObject = new WritableDataObject();
					ArrayList resList = new ArrayList<Long>();
					resList.add(resourceID);
				
					// Status 5 is cached before the request goes out, so a reply handled by
					// updateRedhatValidationStatus finds this entry and keeps its edition and
					// start time.
					addOrUpdateRedhatValidationCache(resourceID, customerID, edition, 5, currentTime);
				
					try{
						Properties props = new Properties();
						AgentRequestHandler.getInstance().sendRequest(resourceID, 22, props);
					}catch(SyMException ex){
						if(ex.getErrorCode() == 70001){
							//Comm break
							addOrUpdateRedhatValidationCache(resourceID, customerID, edition, 7, currentTime);	
						}else if(ex.getErrorCode() == 70002){
							//Agent old
							addOrUpdateRedhatValidationCache(resourceID, customerID, edition, 8, currentTime);
						}
					}
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception in validateRedhatNomination ",ex);
		}
	}
	
	/**
	 * Sends agent request 23 and passes the result to updateRedhatPluginStatus. On success the row
	 * gets STATUS 3 with remarks "-". On a SyMException it gets STATUS 7, with an error code and
	 * remarks only for codes 70001 and 70002. That update also resets LAST_SYNC_TIME, which
	 * handleRedhatSyncStatus measures its timeout from. Exceptions other than SyMException reach
	 * the caller before any status is written.
	 */
	public void initiateOndemandSync(long resourceID) throws Exception {
		Properties properties = new Properties();
		properties.put("RESOURCE_ID", String.valueOf(resourceID));

		try {
			Properties agentProps = new Properties();
			AgentRequestHandler.getInstance().sendRequest(resourceID, 23,
					agentProps);
			properties.put("STATUS", String.valueOf(3));
			properties.put("REMARKS", "-");
		} catch (SyMException ex) {
			properties.put("STATUS", String.valueOf(7));
			if (ex.getErrorCode() == 70001) {
				properties.put("ERROR_CODE", String.valueOf(70001));
				properties.put("REMARKS", "[i18n]dc.common.AGENT_NOT_REACHABLE[/i18n]");
			} else if (ex.getErrorCode() == 70002) {
				properties.put("ERROR_CODE", String.valueOf(70002));
				properties.put("REMARKS", "[i18n]dc.common.AGENT_VER_INCOMPATIBLE[/i18n]");
			}
			PM_LOGGER.log(Level.SEVERE, "Exception in initiateOndemandSync ",ex);
		}
		updateRedhatPluginStatus(properties);
	}
	

	/**
	 * Checks which agents are still in sync during server startup
	 * @param checkStartUp
	 * @throws Exception
	 */
	public void handleRedhatSyncStatus(boolean checkStartUp) throws Exception{
		// Handles every row still in sync status 3. At startup (checkStartUp true) each one is
		// marked 7 as interrupted. Otherwise only rows whose LAST_SYNC_TIME is more than 30
		// minutes old are marked 7 as timed out, for example a sync started at 10:00 fails when
		// checked at 10:31 but not at 10:29. The info line is logged for every row found, whether
		// or not it was updated.
		Iterator iter = DBUtil.getRowsFromDB("NominatedAgents", "SYNC_STATUS", 3);	
		long currentTime = System.currentTimeMillis();
		while(iter != null && iter.hasNext()){
			boolean updateStatus = false;
			Row r = (Row)iter.next();
			Long resource_id = (Long)r.get("RESOURCE_ID");
			Properties props = new Properties();
			props.put("RESOURCE_ID", String.valueOf(resource_id));
			if(checkStartUp){
				updateStatus = true;
				props.put("STATUS", String.valueOf(7));
				props.put("REMARKS", "[i18n]dc.patch.redhat.sync_interupt[/i18n]");
			}else{
				long syncTime = (Long) r.get("LAST_SYNC_TIME");
				// 30*60*1000 is 1,800,000, which fits in an int before it is added to the long
				// time.
				if(currentTime > syncTime + 30*60*1000){
					updateStatus = true;
					//syncTimeout
					props.put("STATUS", String.valueOf(7));
					props.put("REMARKS", "[i18n]dc.patch.redhat.sync_timeout[/i18n]");
				}
			}
			
			if(updateStatus) {
				updateRedhatPluginStatus(props);
			}
			PM_LOGGER.log(Level.INFO, "Redhat sync inprogress during server startup for Resource : {0}",resource_id);
		}
	}
	
	/**
	 * Weather to remaind user for red hat nomination
	 * @return
	 */
	public boolean isRedhatMessageBoxRequired(Long resource_id){
		
		// True only when the resource is a managed flavour-32 computer and the current customer
		// has no managed nominated computer with subscription status 1 for the same edition. The
		// edition checks "server" before "workstation" and defaults to "client", which is a
		// different order from getRedhatOSEdition. The customer comes from CustomerInfoUtil, while
		// the first query filters on the resource id alone.
		boolean isReq = false;
		
		long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria customerCritera = new Criteria(new Column("Resource", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
		
		try{
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			sQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			sQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
			
			Criteria notNominatedCri = new Criteria(new Column("OSFamily","OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
			notNominatedCri = notNominatedCri.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
			notNominatedCri = notNominatedCri.and(new Criteria(new Column("ManagedComputer","RESOURCE_ID"), resource_id, QueryConstants.EQUAL));
			
			sQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
			sQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
			
			sQuery.setCriteria(notNominatedCri);
			
			DataObject computerDO = SyMUtil.getPersistence().get(sQuery);
			if(!computerDO.isEmpty()){
				String osName = (String) computerDO.getFirstValue("Computer", "OS_NAME");
				String relEd = "client";
				if(osName.toLowerCase().contains("server")){
					relEd = "server";
				}else if(osName.toLowerCase().contains("workstation")){
					relEd = "workstation";
				}
				
				SelectQuery nominatedQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
				nominatedQuery.addJoin(new Join("NominatedAgents","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
				nominatedQuery.addJoin(new Join("ManagedComputer","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
				Criteria nominatedCriteria = new Criteria(new Column("NominatedAgents", "SUBSCRIPTION_STATUS"),1,QueryConstants.EQUAL);
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("NominatedAgents", "OS_EDITION"),relEd,QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(customerCritera);
				nominatedQuery.addSelectColumn(Column.getColumn(null, "*"));
				nominatedQuery.setCriteria(nominatedCriteria);
				// A count of zero or less means no usable nomination covers this edition, so the
				// reminder is needed.
				if(DBUtil.getRecordCount(nominatedQuery) <= 0){
					isReq = true;
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception at isRedhatMessageBoxRequired : ",ex);
		}
		return isReq;
	}
	
	
	
	
	/**
	 * Weather to remaind user for red hat nomination
	 * @return
	 */
	public boolean isRedhatMessageBoxRequired(){
		
		// True when the current customer has at least one managed flavour-32 computer but no
		// managed nominated computer with subscription status 1, whatever its edition. The second
		// query runs only when the first finds computers, so customers without such computers
		// always get false.
		boolean isReq = false;
		
		long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria customerCritera = new Criteria(new Column("Resource", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
		
		try{
			SelectQuery originalQuery = new SelectQueryImpl(Table.getTable("Resource"));
			originalQuery.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			originalQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			originalQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
			
			Criteria notNominatedCri = new Criteria(new Column("OSFamily","OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
			notNominatedCri = notNominatedCri.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
			notNominatedCri = notNominatedCri.and(customerCritera);
			
			originalQuery.setCriteria(notNominatedCri);
			originalQuery.addSelectColumn(Column.getColumn(null, "*"));
			
			if(DBUtil.getRecordCount(originalQuery) > 0){
			
				SelectQuery nominatedQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
				nominatedQuery.addJoin(new Join("NominatedAgents","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
				nominatedQuery.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
				Criteria nominatedCriteria = new Criteria(new Column("NominatedAgents", "SUBSCRIPTION_STATUS"),1,QueryConstants.EQUAL);
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(customerCritera);
				nominatedQuery.addSelectColumn(Column.getColumn(null, "*"));
				nominatedQuery.setCriteria(nominatedCriteria);
				
				
				if(DBUtil.getRecordCount(nominatedQuery) <= 0){
					isReq = true;
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception at isRedhatMessageBoxRequired : ",ex);
		}
		return isReq;
	}
	
	
	
	
	/**
	 * Cache entry for one validation request. It is a non-static inner class, so each instance
	 * also holds a reference to the singleton. The outer class reads and writes its private fields
	 * directly.
	 */
	class RedhatValidationStatus{
		private long resource_id;
		private long customer_id;
		private int subscription_status;
		private String os_edition;
		private long start_time;
		
		/**
		 * The Long arguments are unboxed, so a null id throws NullPointerException. Callers
		 * overwrite the starting status 5 and start time when they need other values.
		 */
		RedhatValidationStatus(Long resource_id,Long cust_id,String edition){
			this.resource_id = resource_id;
			this.customer_id = cust_id;
			this.os_edition = edition;
			this.subscription_status = 5;
			this.start_time = System.currentTimeMillis();
		}
		
		public boolean isOldStatus(){
			// Strict comparison: an entry started at 12:00:00 counts as old only after 12:00:10,
			// and isStatusTimeout below turns true only after 12:10:00.
			return this.start_time < System.currentTimeMillis() - 10*1000L; //10 seconds old status should be overwritten
		}
		public boolean isStatusTimeout(){
			return this.start_time < System.currentTimeMillis() - 10*60*1000L; //10 mins timeout
		}
	}
	
	/**
	 * Records a reported subscription status in the cache. Missing or non-numeric RESOURCE_ID,
	 * CUSTOMER_ID or SUBSCRIPTION_STATUS throws NumberFormatException to the caller, since nothing
	 * here catches it. An existing entry keeps its edition and start_time, so the 10-minute
	 * timeout still runs from the original request. Without an entry the edition comes from
	 * getRedhatOSEdition and the clock starts now, and a null edition means nothing is stored.
	 */
	public void updateRedhatValidationStatus(Properties properties){
		Long resource_id = Long.parseLong(properties.getProperty("RESOURCE_ID"));
		Long cust_id = Long.parseLong(properties.getProperty("CUSTOMER_ID"));
		Integer subscriptionStatus = Integer.parseInt(properties.getProperty("SUBSCRIPTION_STATUS"));
	
		RedhatValidationStatus valuationStatusObj = getRedhatValidationFromCache(resource_id);
		String os_edition;
		Long starttime;
		if(valuationStatusObj == null){
			os_edition = getRedhatOSEdition(resource_id);
			if(os_edition == null){
				return;
			}
			starttime = System.currentTimeMillis();
		}else{
			os_edition = valuationStatusObj.os_edition;
			starttime = valuationStatusObj.start_time;
		}
		addOrUpdateRedhatValidationCache(resource_id, cust_id,os_edition,subscriptionStatus,starttime);
	}

	/**
	 * Linear search of the cached list that returns the first entry for the resource, or null when
	 * the list or the entry is missing. It uses the same cache key and the same second argument 2
	 * as the other cache methods.
	 */
	private RedhatValidationStatus getRedhatValidationFromCache(
			Long resource_id) {
		RedhatValidationStatus result = null;
		ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList<RedhatValidationStatus>) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUS",2);
		if(redhatStatusArray != null){
			for(RedhatValidationStatus rhStatus : redhatStatusArray){
				// The long field is compared with the Long argument after unboxing, so ids are
				// compared by value; a null argument throws NullPointerException.
				if(rhStatus.resource_id == resource_id){
					result = rhStatus;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Replace-or-append: builds a fresh entry, removes the first existing entry with the same
	 * resource id, appends the new one at the end, and stores the whole list back under the same
	 * key.
	 */
	private void addOrUpdateRedhatValidationCache(Long res_id,Long cust_id,String edition,int subsscriptionStatus,long statustime){
		ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList<RedhatValidationStatus>) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUS",2);
		if(redhatStatusArray == null){
			redhatStatusArray = new ArrayList<LinuxPatchUtil.RedhatValidationStatus>();
		}
		
		
		
		RedhatValidationStatus redhatStatus = new RedhatValidationStatus(res_id, cust_id, edition);
		redhatStatus.start_time = statustime;
		redhatStatus.subscription_status = subsscriptionStatus;
		
		for(int i=0;i < redhatStatusArray.size(); i++){
			RedhatValidationStatus status = redhatStatusArray.get(i);
			if(status.resource_id == res_id){
				redhatStatusArray.remove(i);
				break;
			}
		}
		redhatStatusArray.add(redhatStatus);
		ApiFactoryProvider.getCacheAccessAPI().putCache("REHDAT_VALIDATION_STATUS", redhatStatusArray,2);
	}
	
	
	/**
	 * Removes, in place, every cached entry of the customer. After each removal, i is stepped back
	 * so the element that shifted into slot i is checked too. For example, clearing c1 from
	 * [A(c1), B(c1), C(c2)] removes A, checks B again at index 0, removes it, and leaves [C].
	 */
	private void clearRedhatValidationCache(Long customer_id){
		ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList<RedhatValidationStatus>) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUS",2);
		if(redhatStatusArray != null){
			for(int i=0; i < redhatStatusArray.size(); i++){
				RedhatValidationStatus status = redhatStatusArray.get(i);
				if(status.customer_id == customer_id){
					redhatStatusArray.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * Each of the flavour ids 8, 4, 16, 32 and 128 gets its own file name and data key, and any
	 * other id returns before touching the database. The method reads the flavour's
	 * LocalOfflineMeta rows, converts their times to seconds, and writes them as XML under the
	 * client data patch-resources directory. It then registers that file in the global meta data
	 * with order 1 and status 0. The global meta data is regenerated only when notify is true.
	 */
	public void genernateLinuxOfflineMeta(int flavour_id,boolean notify) {

		String filename = null;
		String xmlFilePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator;
		String dataKey = null;
		
		if(flavour_id == 8){
			filename = "debian-offline-meta.xml";
			xmlFilePath += File.separator + filename;
			dataKey = "debianofflinedetail";
			
		}else if(flavour_id == 4){
			filename = "ubuntu-offline-meta.xml";
			xmlFilePath += File.separator + filename;
			dataKey = "ubuntuofflinedetail";
			
		}else if(flavour_id == 16){
			filename = "centos-offline-meta.xml";
			xmlFilePath += File.separator + filename;
			dataKey = "centosofflinedetail";
		}else if(flavour_id == 32){
			filename = "redhat-offline-meta.xml";
			xmlFilePath += File.separator + filename;
			dataKey = "redhatofflinedetail";
		}else if(flavour_id == 128) {
			filename = "suse-offline-meta.xml";
			xmlFilePath += File.separator + filename;
			dataKey = "suseofflinedetail";
		}else{
			return;
		}

		try {	

			DataObject metaDataDO = SyMUtil.getPersistence().get("LocalOfflineMeta", new Criteria(
					Column.getColumn("LocalOfflineMeta",
							"FLAVORID"), flavour_id,
					QueryConstants.EQUAL));

			// The seconds conversion changes only the fetched rows in memory before the XML is
			// written; nothing is saved back to LocalOfflineMeta.
			metaDataDO = updateOfflineModifiedTimeToSeconds(metaDataDO);

			DCMetaDataUtil.getInstance().generateXMLFile(metaDataDO, xmlFilePath,"linux-offline-meta");
			PM_LOGGER.log(Level.INFO,"genernateLinuxOfflineMeta File generated : "+xmlFilePath);
			Properties dataFileProps = new Properties();
			dataFileProps.put("DATA_KEY", dataKey);
			dataFileProps.put("DATA_FILE_NAME", filename);
			dataFileProps.put("ORDER_OF_REPLICATION", 1);
			dataFileProps.put("DATA_STATUS", 0);
			dataFileProps.put("DATA_FILE_PATH", "client-data/patch-resources");
			dataFileProps.put("PLATFORM", PatchConstants.LINUX_PLATFORM);
			DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData(dataFileProps);
			if(notify){
				DCMetaDataUtil.getInstance().generateGlobalMetaData();
			}
		} catch (Exception ex) {
			PM_LOGGER.log(Level.SEVERE,"Exception in genernateLinuxOfflineMeta ",ex);
		}
	
	}
	
	/**
	 * Divides each LAST_MODIFIED_TIME by 1000 with integer division, so 1234567 becomes 1234. The
	 * same DataObject is returned, so running this twice on it would divide twice. A null time
	 * throws, the stack trace is printed, and the remaining rows stay unconverted.
	 */
	private static DataObject updateOfflineModifiedTimeToSeconds(DataObject actualDO) {
		try{
			Iterator iter = actualDO.getRows("LocalOfflineMeta");//No i18N
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				Long time = (Long)row.get("LAST_MODIFIED_TIME");//No i18N
				row.set("LAST_MODIFIED_TIME", time / 1000);//No i18N
				actualDO.updateRow(row);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return actualDO;
	}	
	
	/**
	 * Replaces all product keys of the customer: the existing rows are deleted first, then one row
	 * is added per map entry with a lowercased edition and IS_VALID 1. An empty map therefore only
	 * clears the keys, with no token XML regeneration and no event. Database errors reach the
	 * caller.
	 */
	public void addOrUpdateSuseProductKeys(HashMap<String,String> keyDetails, Long customerId) throws Exception{
		DeleteQuery deleteQuery = new DeleteQueryImpl("SuseProductKeys"); //No I18N
		deleteQuery.setCriteria(new Criteria(Column.getColumn("SuseProductKeys","CUSTOMER_ID"), customerId, QueryConstants.EQUAL)); //No I18N
		SyMUtil.getPersistence().delete(deleteQuery);
		if(keyDetails.size() > 0){
			DataObject dObj = SyMUtil.getPersistence().constructDataObject();
			ArrayList<String> editions = new ArrayList<String>();
			for(Map.Entry<String, String> entry : keyDetails.entrySet()){
				String os_edition = entry.getKey().toLowerCase();
				Row keyRow = new Row("SuseProductKeys"); //No I18N
				keyRow.set("CUSTOMER_ID", customerId);
				keyRow.set("OS_EDITION",os_edition);
				keyRow.set("PRODUCT_KEY", entry.getValue());
				keyRow.set("IS_VALID", 1);
				dObj.addRow(keyRow);
				editions.add(os_edition);
			}
			SyMUtil.getPersistence().add(dObj);
			DCMetaDataUtil.getInstance().generateSUSETokenCheckXML(customerId);
			// The saved editions are joined for the log and event, for example "server, desktop".
			String savedKeys = StringUtils.join(editions.toArray(), ", ");
			PA_LOGGER.log(Level.INFO,"SUSE Product Keys saved : "+savedKeys);
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			DCEventLogUtil.getInstance().addEvent(EventConstant.SUSE_KEY_SAVED, loginName, null,"dc.patch.suse.keys_saved", savedKeys, true, customerId);
		}
	}
	
	/**
	 * When the SuseAuthtokenTask schedule exists, it is re-enabled if disabled and its period is
	 * updated to the given hours, starting now. Otherwise a new hourly schedule is created; the
	 * two paths pass different property key sets to updatePeriodicSchedule and createScheduler.
	 * Either way the task then runs once right away, asynchronously, with onKeySave set to "true".
	 */
	public void createSuseTokenScheduler(int hours){
			String taskName = "SuseAuthtokenTask";// NO I18N
			String className = "com.adventnet.sym.server.patch.task.SuseAuthtokenTask";// NO I18N
			boolean schedulerExists = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(taskName);
			if(schedulerExists){
				boolean isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(taskName);
				if(isDisabled){
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true, taskName);
				}
				HashMap scheProps = new HashMap();
				scheProps.put("SCHEDULE_NAME",taskName); //No I18N
				scheProps.put("TIME_PERIOD",hours); //No I18N
				scheProps.put("UNIT_OF_TIME","hours"); //No I18N
				scheProps.put("START_DATE",new Timestamp(System.currentTimeMillis())); //No I18N
				ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(scheProps);
		    }else{
				HashMap scheProps = new HashMap();
				scheProps.put("workEngineId", "PatchManagement"); //No I18N
				scheProps.put("workflowName", "SuseAuthtokenTask"); //No I18N
				scheProps.put("schedulerName",taskName); //No I18N
				scheProps.put("operationType", String.valueOf(2001)); //No I18N
				scheProps.put("taskName", "SuseAuthtokenTask"); //No I18N
				scheProps.put("className", className); //No I18N
				scheProps.put("description", "Suse Authtoken Task");// NO I18N
				scheProps.put("schType", "Hourly");// NO I18N
				scheProps.put("timePeriod", String.valueOf(hours)); //No I18N
				scheProps.put("unitOfTime", "hours");//NO I18N
				ApiFactoryProvider.getSchedulerAPI().createScheduler(scheProps);
		    }
			PM_LOGGER.log(Level.INFO,"SUSE Authtoken task STARTS "+hours);
		   	HashMap arr = new HashMap();
			arr.put("taskName",taskName);
			arr.put("schedulerTime",System.currentTimeMillis());			
			Properties props = new Properties();
			props.put("onKeySave","true");
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, arr, props);
	  }
	 
	/**
	 * Succeeds only when the download returns HTTP 200 and some product "name" contains the phrase
	 * the code pairs with the given edition. Only "server" and "desktop", in any case, can match;
	 * any other edition falls to the desktop failure message. A non-200 answer reports the
	 * download's error_message, and an exception reports its own message.
	 */
	public JSONObject validateSUSEProductKey(String key, String edition) {
		JSONObject object = new JSONObject();
		Properties properties = downloadSUSEJSON(key);
		String status = "error";
		String errorReason="";
		try {
			// If downloadSUSEJSON failed before storing status_code, unboxing null throws, and the
			// catch reports that exception's message instead.
			int statusCode = (Integer) properties.get("status_code");
			if(statusCode == HttpURLConnection.HTTP_OK) { 
				String jsonstring = (String) properties.get("response_json");
				JSONArray jsonArray =new JSONArray(jsonstring);
				boolean isMatchExt = false;
				// The first product whose name matches ends the search; names are lowercased
				// before the substring test.
				for(int i=0;i<jsonArray.length(); i++) {
					org.json.JSONObject json = jsonArray.getJSONObject(i);
					if(json.has("name")) {
						String productName = json.getString("name");//No I18N
						if(edition.equalsIgnoreCase("server") && productName.toLowerCase().contains("suse linux enterprise server")) { //No I18N
							isMatchExt = true;
							break;
						}else if(edition.equalsIgnoreCase("desktop") && productName.toLowerCase().contains("suse linux enterprise desktop")) { //No I18N
							isMatchExt = true;
							break;
						}
					}
				}
				if(!isMatchExt) {
					if(edition.equalsIgnoreCase("server")){
						errorReason = I18N.getMsg("dc.patch.suse.auth_fail_server");
					}else{
						errorReason = I18N.getMsg("dc.patch.suse.auth_fail_desktop");
					}
				}else{
					status = "success";
				}
			}else{
				errorReason = (String) properties.get("error_message");
			}
		}catch(Exception ex) {
			errorReason = ex.getMessage();
			ex.printStackTrace();
		}
		object.put("status", status);
		object.put("remarks",errorReason);
		return object;
	}
	
	
	/**
	 * Fetches the product list for a key and returns a Properties holding status_code and then
	 * either response_json (on HTTP 200) or error_message. status_code is 0 when connect() failed
	 * and is absent when an earlier step threw. The URL comes from the SUSE_AUTH_URL patch
	 * parameter, with a built-in default. The input stream is closed in finally.
	 */
	public Properties downloadSUSEJSON(String key) {
		Properties properties = new Properties();
		InputStream in = null;
		
		String url = PatchUtil.getInstance().getPatchDBParameter("SUSE_AUTH_URL");
		if(url == null){
			url = "https://scc.suse.com/connect/subscriptions/products"; // No I18N
		}
		try {
			String jsonStr = "";
			URL file = new URL(url);
			Properties props = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			String isProxyEnabled = SyMUtil.getSyMParameter("proxy_defined"); // No I18N
			HttpsURLConnection httpconnection = null;
			// The returned instance is discarded; proxyType is then read as a static field.
			DownloadManager.getInstance();
			int proxyType = DownloadManager.proxyType;
			// For proxyType 4 the proxy properties are resolved for this specific URL before
			// connecting; every other type uses the general proxy configuration. The connection is
			// opened with a 30000 argument.
			if(proxyType == 4){
				Properties pacProxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, props);
				httpconnection = ApiFactoryProvider.getUtilAccessAPI().getCreatorConnection(file,null,true,true,30000, isProxyEnabled,pacProxyProps);
			}else{
				httpconnection = ApiFactoryProvider.getUtilAccessAPI().getCreatorConnection(file,null,true,true,30000, isProxyEnabled,props);
			}
			// Must come before connect(); HttpURLConnection rejects new request properties once it
			// is connected.
			httpconnection.addRequestProperty("Authorization","Token token="+key); //No I18N
			
			boolean isException = false;
			try{
				httpconnection.connect();
			}catch(Exception e){
				isException = true;
				String exceptionMsg = e.getMessage();
				properties.put("error_message",I18N.getMsg("dc.patch.suse.unable_to_connect",new Object[]{url,exceptionMsg}));
				PM_LOGGER.log(Level.SEVERE, "Exception in SUSE fetchSUSEAuthtoken ",e);
			}
			// Stays 0 when connect() threw, so callers see status_code 0 along with the
			// unable_to_connect message.
			int responseCode = 0;
			if(!isException){
				responseCode = httpconnection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK){
					in = httpconnection.getInputStream();
					jsonStr = IOUtils.toString(in, "UTF-8");
					properties.put("response_json",jsonStr);
				}else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
					// A 401 is reported as a wrong key; any other non-200 code is reported with
					// the URL and the code.
					properties.put("error_message",I18N.getMsg("dc.patch.suse.auth_fail_key"));
				}else {
					properties.put("error_message",I18N.getMsg("dc.patch.suse.http_status_error",new Object[]{url,responseCode}));
				}
			}
			properties.put("status_code", responseCode);
		}catch(Exception ex) {
			PM_LOGGER.log(Level.SEVERE, "Exception in SUSE downloadSUSEJSON ", ex);
			String msg = ex.getMessage();
			properties.put("error_message", msg);
		}finally {
			try {
				if(in != null){
					in.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
	
	/**
	 * Returns a map from repository base URL to its token, or an empty map on any non-200 answer
	 * or error. Each URL is split at the first '?', and the token keeps the '?', so "repo/a?t=1"
	 * gives "repo/a" → "?t=1", ready for appendSUSEToken to append. A URL without '?' maps to an
	 * empty token. Two URLs with the same base overwrite each other in HashSet order, which is
	 * unspecified.
	 */
	public HashMap<String, String> fetchSUSEAuthtoken(String key) {	
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Properties properties = downloadSUSEJSON(key);
			int statusCode = (Integer) properties.get("status_code");
			if(statusCode == HttpURLConnection.HTTP_OK){
				String jsonstring = (String) properties.get("response_json");
				JSONArray jsonArray =new JSONArray(jsonstring);
				HashSet<String> urlSet = getUrlSet(jsonArray);
				for(String str :urlSet){
					int index = str.indexOf('?');
					if(index != -1){
						String repoUrl = str.substring(0,index);
						String token = str.substring(index);
						map.put(repoUrl, token);
					}else{
						String repoUrl = str;
						String token = "";
						map.put(repoUrl, token);
					}
				}
			}	
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in SUSE fetchSUSEAuthtoken ", ex);
		}
		return map;
	}
	
	/**
	 * Recursively collects every repositories[].url of each product and of its nested extensions,
	 * at any depth; the HashSet removes duplicates. A repository without "url" makes getString
	 * throw, so fetchSUSEAuthtoken returns an empty map.
	 */
	private static HashSet<String> getUrlSet(JSONArray jsonArray) throws Exception{
		HashSet<String> urlList = new HashSet<String>();
		for(int i=0;i<jsonArray.length(); i++) {
			org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
			if(jsonObject.has("repositories")) { //No I18N
				JSONArray repoArray = jsonObject.getJSONArray("repositories"); //No I18N
				for(int j=0;j<repoArray.length(); j++) {
					org.json.JSONObject repoObj = repoArray.getJSONObject(j);
					String url = repoObj.getString("url");
					urlList.add(url);
				}
			}
			if(jsonObject.has("extensions")) { //No I18N
				JSONArray extnArray = jsonObject.getJSONArray("extensions");
				urlList.addAll(getUrlSet(extnArray));
			}
		}
		return urlList;
	}
	
	/**
	 * Sets IS_VALID on rows matching both the customer and the exact key, then regenerates the
	 * token-check XML even when no row matched. Database errors reach the caller.
	 */
	public void setSUSEKeyValidity(String key, Long customerId, int valid) throws DataAccessException{
		UpdateQuery query = new UpdateQueryImpl("SuseProductKeys"); //No I18N
		Criteria criteria = new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("SuseProductKeys", "PRODUCT_KEY"),key,QueryConstants.EQUAL));
		query.setCriteria(criteria);
		query.setUpdateColumn("IS_VALID", valid); //No I18N
		SyMUtil.getPersistence().update(query);
		DCMetaDataUtil.getInstance().generateSUSETokenCheckXML(customerId);
	}
	
	/**
	 * Looks up the customers of the package or patch id, depending on isPackage, and delegates;
	 * any error returns the URL unchanged.
	 */
	public String appendSUSEToken(Long resId, String url, boolean isPackage) {
		try{
			HashSet<Long> customers = null;
			if(isPackage){
				customers = PatchUtil.getInstance().getCustForPackage(resId);
			}else{
				customers = PatchUtil.getInstance().getCustForPatch(resId);
			}
			return appendSUSEToken(url, customers);
		}catch(Exception ex){
			PM_LOGGER.log(Level.INFO,"Exception at appendSUSEToken",ex);
		}
		return url;
	}
	
	/**
	 * An empty customer set means no filter, so tokens of all customers are searched.
	 */
	public String appendSUSEToken( String path) {
		HashSet<Long> set = new HashSet<Long>();
		return appendSUSEToken(path, set);
	}
	
	/**
	 * Goes through SuseAuthTokens rows, filtered by customer when the set is not empty, and
	 * appends the AUTH_TOKEN of the first row whose REPO_NAME occurs in the path. For example,
	 * "repo/a/pkg.rpm" with REPO_NAME "repo/a" and token "?t=1" becomes "repo/a/pkg.rpm?t=1". The
	 * path comes back unchanged when no row exists or none matches, and row order decides between
	 * several matches.
	 */
	public String appendSUSEToken( String path, HashSet<Long> customers) {
		try{
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("SuseAuthTokens")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(null, "*")); //No I18N
			if(!customers.isEmpty()){
				Criteria custCri = new Criteria(Column.getColumn("SuseAuthTokens", "CUSTOMER_ID"),customers.toArray(),QueryConstants.IN); //No I18N
				sQuery.setCriteria(custCri);
			}
			DataObject authDO = SyMUtil.getPersistence().get(sQuery);  
			if(authDO != null && !authDO.isEmpty()) {
				Iterator iterator = authDO.getRows("SuseAuthTokens"); //No I18N
				boolean found = false;
				while(iterator.hasNext()){
					Row row = (Row) iterator.next();
					String url = (String) row.get("REPO_NAME"); //No I18N
					String token = (String) row.get("AUTH_TOKEN"); //No I18N
					// A substring test, not a prefix test, so REPO_NAME may appear anywhere in the
					// path.
					if(path.contains(url)){
						path = path+token;
						found = true;
						break;
					}
				}
				if(!found){
					PM_LOGGER.log(Level.INFO,"Tokens NOT available for path "+path);
				}
				return path;
			}else{
				PM_LOGGER.log(Level.INFO,"Tokens NOT available for customers "+customers);
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.INFO,"Exception at appendSUSEToken",ex);
		}
		return path;
	}
	
	/**
	 * True when the current customer has at least one managed flavour-128 computer but no product
	 * key with IS_VALID 1. The key count runs only when such computers exist.
	 */
	public boolean isSuseMessageBoxRequired(){
		boolean isReq = false;
		long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria customerCritera = new Criteria(new Column("Resource", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
		try{
			SelectQuery originalQuery = new SelectQueryImpl(Table.getTable("Resource"));
			originalQuery.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			originalQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			originalQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
			
			Criteria nominatedCri = new Criteria(new Column("OSFamily","OSFLAVOR_ID"), 128, QueryConstants.EQUAL);
			nominatedCri = nominatedCri.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
			nominatedCri = nominatedCri.and(customerCritera);
			
			originalQuery.setCriteria(nominatedCri);
			originalQuery.addSelectColumn(Column.getColumn(null, "*"));
			if(DBUtil.getRecordCount(originalQuery) > 0){
				Criteria custCri = new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
				Criteria isValidCri = new Criteria(Column.getColumn("SuseProductKeys", "IS_VALID"),1,QueryConstants.EQUAL);//No I18N
				int count = DBUtil.getRecordCount("SuseProductKeys", "KEY_ID", custCri.and(isValidCri));
				if(count <= 0){
					isReq = true;
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception at isSuseMessageBoxRequired : ",ex);
		}
		return isReq;
	}
	
	/**
	 * The edition is "server" when OS_NAME contains it and "desktop" otherwise. The result is true
	 * when the current customer has no valid key for that edition, matched without regard to case,
	 * though keys are saved lowercased anyway. A resource that is not a managed flavour-128
	 * computer returns false.
	 */
	public boolean isSuseMessageBoxRequired(Long resource_id){
		
		boolean isReq = false;
		
		long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria customerCritera = new Criteria(new Column("Resource", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
		
		try{
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			sQuery.addJoin(new Join("ManagedComputer","Computer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
			sQuery.addJoin(new Join("Computer","OSFamily",new String[] {"OSFAMILY_ID"},new String[] {"OSFAMILY_ID"},Join.INNER_JOIN));
			Criteria notNominatedCri = new Criteria(new Column("OSFamily","OSFLAVOR_ID"), 128, QueryConstants.EQUAL);
			notNominatedCri = notNominatedCri.and(new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL));
			notNominatedCri = notNominatedCri.and(new Criteria(new Column("ManagedComputer","RESOURCE_ID"), resource_id, QueryConstants.EQUAL));
			
			sQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
			sQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
			
			sQuery.setCriteria(notNominatedCri);
			
			DataObject computerDO = SyMUtil.getPersistence().get(sQuery);
			if(!computerDO.isEmpty()){
				String osName = (String) computerDO.getFirstValue("Computer", "OS_NAME");
				String osEdition = "desktop";
				if(osName.toLowerCase().contains("server")){
					osEdition = "server";
				}
				
				Criteria custCri = new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"),customer_id,QueryConstants.EQUAL);
				Criteria editionCri = new Criteria(Column.getColumn("SuseProductKeys", "OS_EDITION"),osEdition,QueryConstants.EQUAL,false);
				Criteria isValidCri = new Criteria(Column.getColumn("SuseProductKeys", "IS_VALID"),1,QueryConstants.EQUAL);//No I18N
				int count = DBUtil.getRecordCount("SuseProductKeys", "KEY_ID", custCri.and(editionCri).and(isValidCri));
				if(count <= 0){
					isReq = true;
				}
			}
		}catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE,"Exception at isSuseMessageBoxRequired : ",ex);
		}
		return isReq;
	}
}
