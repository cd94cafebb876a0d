/*
 * Serves the block-executables pages and the AJAX calls behind them as a Struts DispatchAction.
 * The page actions fill request attributes through setRequestParams and setNavigationProps and
 * then forward to a named view. The JSON actions read a policy id or a JSON parameter, ask
 * BlockExecUtil for the data and write one JSON object, writing an empty object when a data or
 * JSON error occurs. They return null, so Struts does not forward. saveBlockPolicy and
 * updatePolicy store policy applications, push the configuration through ConfigRequestHandler and
 * ConfigurationUtil, reset policy status and record an event. Per-technician flags kept by
 * InvDBUtil link the pages: a save sets newPolicyMsg, and the home page shows it once and then
 * clears it.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.util.EventConstant;

public class BlockExecAction extends DispatchAction{

	/**
	 * Shared by every action in this class; each failure path logs here and does not rethrow.
	 */
	static Logger logger = Logger.getLogger("InvBlockExeLogger");
	/**
	 * Built once, when the class loads, from two ProductUrlLoader values; setNavigationProps
	 * attaches it to the last breadcrumb entry of every page.
	 */
	static final String HELP_LINK = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/block_executables.html?"+ProductUrlLoader.getInstance().getValue("trackingcode");

	/**
	 * Prepares the home view and always forwards to blockExecHome, even after an exception, so the
	 * page can render with only the attributes set before the failure.
	 */
	public ActionForward showBlockExecHome(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		try{
			SyMLogger.debug(logger, "BlockExecAction", "showBlockExecHome", "actionToCall = showBlockExecHome");
			Long techID = SYMClientUtil.getLoginId(request);
			// newPolicyMsg acts as a one-shot flag: saveBlockPolicy sets it to "true", and here it
			// is copied to the request and reset to "false", so the notice appears only on the
			// first home visit after a save.
			String newPolicyMsg = InvDBUtil.getInstance().getInvParameter(techID, "newPolicyMsg");
			if(newPolicyMsg != null && newPolicyMsg.equals("true")){
				request.setAttribute("newPolicyMsg", newPolicyMsg);
				InvDBUtil.getInstance().updateInvTechnicianParameter(techID, "newPolicyMsg", "false");
			}
			String platformSupportMsg = InvDBUtil.getInstance().getInvParameter(techID, "platformSupportMsg");
			// The default is on: a parameter never stored (null) counts as "true", so the message
			// shows until some other value is stored, for example through updateInvParams.
			if(platformSupportMsg == null || platformSupportMsg.equals("true")){
				request.setAttribute("platformSupportMsg", "true");
			}
			setRequestParams(request);
			ArrayList<Properties> navigLinkList = new ArrayList<Properties>();
			Properties navigationLink1 = new Properties();
			navigationLink1.setProperty("pathName", I18N.getMsg("dc.inv.BLOCK_EXECUTABLE"));
			navigationLink1.setProperty("pathURL", "");
			navigationLink1.setProperty("pathParameter", "");
			navigLinkList.add(navigationLink1);
			Properties pageProp = new Properties();
			pageProp.setProperty("title", I18N.getMsg("dc.inv.BLOCK_EXECUTABLE"));
			pageProp.setProperty("description", "");
			// The view id is passed to SYMReportUtil.getViewParams; removeBlockPolicy uses the
			// same id because it forwards to the same home view.
			setNavigationProps(2197, navigLinkList, pageProp, request);

			request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
			MessageProvider msgPro = MessageProvider.getInstance();
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			// The flag is a field on the MessageProvider singleton; it is turned off only for this
			// lookup and set back to true on the next line.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null,customerID, request);
			msgPro.isAutoCloseCountFromBackEnd = true;
			request.setAttribute("messageProperties", msgProperty);
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while trying to display block executable home", e);
		}
		return mapping.findForward("blockExecHome");
	}

	/**
	 * The parameter lookups before the try run unguarded, so a failure there reaches Struts
	 * instead of being logged here.
	 */
	public ActionForward showAddBlockPolicy(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		request.setAttribute("showTopExportLink", "true");
		Long techID = SYMClientUtil.getLoginId(request);
		// firstPolicyCreated is written only by saveBlockPolicy and nothing here resets it, so
		// once a technician has saved a policy the attribute is set on every visit.
		String firstPolicyCreated = InvDBUtil.getInstance().getInvParameter(techID, "firstPolicyCreated");
		request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
		if(firstPolicyCreated != null && firstPolicyCreated.equals("true")){
			request.setAttribute("firstPolicyCreated", firstPolicyCreated);
		}
		try{
			SyMLogger.debug(logger, "BlockExecAction", "showAddBlockPolicy", "actionToCall = showAddBlockPolicy");
			String userAppMsg = InvDBUtil.getInstance().getInvParameter(techID, "userAppMsg");
			// Same default-on rule as platformSupportMsg: a missing value shows the
			// user-application message.
			if(userAppMsg == null || userAppMsg.equals("true")){
				request.setAttribute("userAppMsg", "true");
			}
			setRequestParams(request);

			ArrayList<Properties> navigLinkList = new ArrayList<Properties>();
			Properties navigLink1 = new Properties();
			navigLink1.setProperty("pathName", I18N.getMsg("dc.inv.BLOCK_EXECUTABLE"));
			// The first breadcrumb links back to the home action with the tree element and tool id
			// that page expects.
			navigLink1.setProperty("pathURL", "/blockExec.do?actionToCall=showBlockExecHome&selectedTreeElem=blockExecutable&toolID=2197");
			navigLink1.setProperty("pathParameter", "");
			Properties navigLink2 = new Properties();
			navigLink2.setProperty("pathName", I18N.getMsg("dc.inv.ADD_POLICY"));
			navigLink2.setProperty("pathURL", "");
			navigLink2.setProperty("pathParameter", "");
			navigLinkList.add(navigLink1);
			navigLinkList.add(navigLink2);
			
			Properties pageProp = new Properties();
			pageProp.setProperty("title", I18N.getMsg("dc.inv.ADD_POLICY"));
			pageProp.setProperty("description", "");
			setNavigationProps(2198, navigLinkList, pageProp, request);
			request.setAttribute("disablecustomerfilter", "true");
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while trying to display add block policy page", e);
		}
		return mapping.findForward("addBlockPolicy");
	}
	
	/**
	 * A missing or empty policyID becomes -1 for the page. A non-numeric value throws
	 * NumberFormatException, which the generic catch logs, and the edit view is still forwarded
	 * but without a policyID attribute.
	 */
	public ActionForward showEditBlockPolicy(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		request.setAttribute("showTopExportLink", "true");
		try{
			SyMLogger.debug(logger, "BlockExecAction", "showEditBlockPolicy", "actionToCall = showEditBlockPolicy");
			Long techID = SYMClientUtil.getLoginId(request);
			String userAppMsg = InvDBUtil.getInstance().getInvParameter(techID, "userAppMsg");
			if(userAppMsg == null || userAppMsg.equals("true")){
				request.setAttribute("userAppMsg", "true");
			}
			setRequestParams(request);
			String policyIDStr = request.getParameter("policyID");
			Long policyID = -1L;
			if(policyIDStr != null && !policyIDStr.equals("")){
				policyID = Long.parseLong(policyIDStr);
			}
			request.setAttribute("policyID", policyID);
			ArrayList<Properties> navigLinkList = new ArrayList<Properties>();
			Properties navigLink1 = new Properties();
			navigLink1.setProperty("pathName", I18N.getMsg("dc.inv.BLOCK_EXECUTABLE"));
			navigLink1.setProperty("pathURL", "/blockExec.do?actionToCall=showBlockExecHome&selectedTreeElem=blockExecutable&toolID=2197");
			navigLink1.setProperty("pathParameter", "");
			Properties navigLink2 = new Properties();
			navigLink2.setProperty("pathName", I18N.getMsg("dc.inv.EDIT_POLICY"));
			navigLink2.setProperty("pathURL", "");
			navigLink2.setProperty("pathParameter", "");
			navigLinkList.add(navigLink1);
			navigLinkList.add(navigLink2);
			
			Properties pageProp = new Properties();
			pageProp.setProperty("title", I18N.getMsg("dc.inv.EDIT_POLICY"));
			pageProp.setProperty("description", "");
			setNavigationProps(2199, navigLinkList, pageProp, request);
			request.setAttribute("disablecustomerfilter", "true");
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while trying to display edit block policy page", e);
		}
		return mapping.findForward("editBlockPolicy");
	}

	/**
	 * Writes the custom group details of one policy as JSON. A missing policyID is sent on as -1.
	 * A non-numeric one throws before the try and reaches Struts.
	 */
	public ActionForward getPolicyGroupName(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String policyIDStr = request.getParameter("policyID");
		Long policyID = -1L;
		if(policyIDStr != null && !policyIDStr.equals("")){
			policyID = Long.parseLong(policyIDStr);
		}
		JSONObject resultJson = null;
		try {
			resultJson = BlockExecUtil.getCustomGroupDetails(policyID);
			SyMLogger.debug(logger, "BlockExecAction", "getPolicyGroupName", resultJson.toString());
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred while fetching the Group Name for the policy..", e);
			// On failure the client still receives parseable JSON ("{}"), so the page script can
			// tell a failed lookup from a broken response.
			resultJson = new JSONObject(); 
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred while fetching the Group Name for the policy..", e);
			resultJson = new JSONObject();
		}
		PrintWriter writer;
		try {
			writer = response.getWriter();
			response.setContentType("application/json");
	    	writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getPolicyGroupName() while writing the response",e);
		}
		
		// Returning null tells Struts the response is already written and no forward follows;
		// every JSON endpoint here ends this way.
		return null;
	}
	
	/**
	 * Same pattern as getPolicyGroupName, but returns the policy description object from
	 * BlockExecUtil.getPolicyDescription.
	 */
	public ActionForward getPolicyDescription(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String policyIDStr = request.getParameter("policyID");
		Long policyID = -1L;
		if(policyIDStr != null && !policyIDStr.equals("")){
			policyID = Long.parseLong(policyIDStr);
		}
		JSONObject resultJson = null;
		try {
			resultJson = BlockExecUtil.getPolicyDescription(policyID);
			SyMLogger.debug(logger, "BlockExecAction", "getPolicyDescription", resultJson.toString());
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in getPolicyDescription()",e);
			resultJson = new JSONObject();
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in getPolicyDescription()",e);
			resultJson = new JSONObject();
		}
		PrintWriter writer;
		try {
			writer = response.getWriter();
			response.setContentType("application/json");
	    	writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getPolicyDescription()",e);
		}
		
		return null;
	}
	
	/**
	 * Same pattern again, returning the application list attached to the policy.
	 */
	public ActionForward getPolicyAps(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String policyIDStr = request.getParameter("policyID");
		Long policyID = -1L;
		if(policyIDStr != null && !policyIDStr.equals("")){
			policyID = Long.parseLong(policyIDStr);
		}
		JSONObject resultJson = null;
		try {
			resultJson = BlockExecUtil.getPolicyApps(policyID);
			SyMLogger.debug(logger, "BlockExecAction", "getPolicyAps", resultJson.toString());
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in the getPolicyAps()",e);
			resultJson = new JSONObject();
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in the getPolicyAps()",e);
			resultJson = new JSONObject();
		}
		PrintWriter writer;
		try {
			writer = response.getWriter();
			response.setContentType("application/json");
	    	writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in the getPolicyAps()",e);
		}
		
		return null;
	}

	/**
	 * Takes no parameters; returns the custom groups BlockExecUtil.getUsedCG reports, or "{}" on
	 * error.
	 */
	public ActionForward getCustomGroups(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		JSONObject resultJSON = null;
		try {
			resultJSON = BlockExecUtil.getUsedCG();
			SyMLogger.debug(logger, "BlockExecAction", "getCustomGroups", resultJSON.toString());
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in getCustomGroups()",e);
			resultJSON = new JSONObject();
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in getCustomGroups()",e);
			resultJSON = new JSONObject();
		}
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			response.setContentType("application/json");
	    	writer.print(resultJSON.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getCustomGroups()",e);
		}
		return null;
	}
	
	/**
	 * Maps a custom group id (cgID) to its policy id, answering {"policyID": n}. A missing cgID is
	 * looked up as -1.
	 */
	public ActionForward getPolicyID(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String custIDStr = request.getParameter("cgID");
		Long custID = -1L;
		if(custIDStr != null && !custIDStr.equalsIgnoreCase("")){
			custID = Long.parseLong(custIDStr);
		}
		JSONObject resultJSON;
		try {
			Long policyID = BlockExecUtil.getPolicyID(custID);
			resultJSON = new JSONObject();
			// With org.json, putting a null value removes the key, so a null policy id yields
			// "{}", the same as the error path.
			resultJSON.put("policyID", policyID);
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in getPolicyID()",e);
			resultJSON = new JSONObject();
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in getPolicyID()",e);
			resultJSON = new JSONObject();
		}
		PrintWriter writer;
		try {
			writer = response.getWriter();
			response.setContentType("application/json");
	    	writer.print(resultJSON.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getPolicyID()",e);
		}
	    return null;
	}

	
	/**
	 * Formats an epoch-milliseconds value (timeinms) with Utils.getEventTime and writes it as
	 * plain text. A missing or non-numeric value makes Long.parseLong throw; the error is logged
	 * as a warning and the body stays empty.
	 */
	public ActionForward getPersonalizedTime(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		try{
			long dateinms = Long.parseLong(request.getParameter("timeinms"));
			String dates = Utils.getEventTime(Long.valueOf(dateinms));
			response.getWriter().write(String.valueOf(dates));
		}
		catch(Exception exp) {
			logger.log(Level.WARNING,"Inventory Management : Exception ...",exp);
		}
		return null;
	}
	
	/**
	 * Builds the status page for one policy. policyID is required: Long.parseLong(null) throws,
	 * the generic catch logs it, and blockPolicyStatus is forwarded without the policy attributes.
	 */
	public ActionForward showPolicyStatus(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		request.setAttribute("showTopExportLink", "true");
		try{
			SyMLogger.debug(logger, "BlockExecAction", "showPolicyStatus", "Inside showPolicyStatus()");
			String policyIDStr = request.getParameter("policyID");
			Long policyID = Long.parseLong(policyIDStr);
			// cgName is taken from the request as given and used for the page title and the last
			// breadcrumb; it is not looked up from the policy.
			String groupName = request.getParameter("cgName");
			HashMap<String, String> policyDetails = BlockExecUtil.getPolicyDetails(policyID);
			JSONObject descJson = BlockExecUtil.getPolicyDescription(policyID);
			String description = descJson.getString("description");
			// An empty description is shown as "--" so the field is never blank. The key must
			// exist, because getString throws JSONException for a missing key.
			if(description.equals("")){
				description = "--";
			}
			request.setAttribute("description", description);
			request.setAttribute("addedTime", policyDetails.get("addedTime"));
			request.setAttribute("modifiedTime", policyDetails.get("modifiedTime"));
			request.setAttribute("cgName", groupName);
			request.setAttribute("policyID",policyID);
			setRequestParams(request);
			ArrayList<Properties> navigLinkList = new ArrayList<Properties>();
			Properties navigLink1 = new Properties();
			navigLink1.setProperty("pathName", I18N.getMsg("dc.inv.BLOCK_EXECUTABLE"));
			navigLink1.setProperty("pathURL", "/blockExec.do?actionToCall=showBlockExecHome&selectedTreeElem=blockExecutable&toolID=2197");
			navigLink1.setProperty("pathParameter", "");
			Properties navigLink2 = new Properties();
			navigLink2.setProperty("pathName", groupName);
			navigLink2.setProperty("pathURL", "");
			navigLink2.setProperty("pathParameter", "");
			navigLinkList.add(navigLink1);
			navigLinkList.add(navigLink2);
			Properties pageProp = new Properties();
			pageProp.setProperty("title", groupName);
			pageProp.setProperty("description", "");
			setNavigationProps(2200, navigLinkList, pageProp, request);
			request.setAttribute("disablecustomerfilter", "true");
		}catch(DataAccessException e){
			logger.log(Level.SEVERE,"DataAccessException occurred in getShowPolicyStatus()",e);
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred in getShowPolicyStatus()",e);
		}
		return mapping.findForward("blockPolicyStatus");
	}
	
	/**
	 * Expects existing_apps as JSON such as {"existing_app_ids":[5,9]}, plus block_method and
	 * alphabet parameters, and returns the application list from
	 * BlockExecUtil.getApplicationListInDB. A non-numeric block_method throws
	 * NumberFormatException, which neither catch handles.
	 */
	public ActionForward getApplicationNames(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String jsonString = request.getParameter("existing_apps");
		JSONObject resultJson;
		try {
			JSONObject inputJSON = new JSONObject(jsonString);
			JSONArray existing_apps = inputJSON.getJSONArray("existing_app_ids");
			Long[] existingAppsLong = new Long[existing_apps.length()];
			for(int i=0;i<existing_apps.length();i++){
				// optLong turns an entry that is not a number into 0 and does not fail: [5,"x"]
				// becomes {5,0}.
				existingAppsLong[i] = existing_apps.optLong(i);
			}			
			int blockMethod = Integer.parseInt(request.getParameter("block_method"));
			String alphabet = request.getParameter("alphabet");
			resultJson = BlockExecUtil.getApplicationListInDB(existingAppsLong, blockMethod, alphabet);
			SyMLogger.debug(logger, "BlockExecAction", "getAppliationNames", resultJson.toString());
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in getApplicationNames()",e);
			resultJson = new JSONObject();
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in getApplicationNames()",e);
			resultJson = new JSONObject();
		}
		response.setContentType("application/json");
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getApplicationNames()",e);
		}
		return null;
	}
	
	/**
	 * Expects selectedApps as {"selected_apps":[ids]} and returns their stored details.
	 */
	public ActionForward getApplicationDetails(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String jsonString = request.getParameter("selectedApps");
		JSONObject resultJson;
		try {
			JSONObject inputJson = new JSONObject(jsonString);
			JSONArray selectedApps = inputJson.getJSONArray("selected_apps");
			Long[] selectedAppsLong = new Long[selectedApps.length()];
			for(int i=0;i<selectedApps.length();i++){
				// Unlike optLong above, getLong throws JSONException on an entry that is not a
				// number, so one bad id turns the whole response into "{}".
				selectedAppsLong[i] = selectedApps.getLong(i);
			}
			resultJson = BlockExecUtil.getApplicationDetailsInDB(selectedAppsLong);
			SyMLogger.debug(logger, "BlockExecAction", "getAppliationDetails", resultJson.toString());
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in getApplicationDetails()",e);
			resultJson = new JSONObject();
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in getApplicationDetails()",e);
			resultJson = new JSONObject();
		}
		PrintWriter writer = null;
		try {
			response.setContentType("application/json");
			writer = response.getWriter();
			writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in getApplicationNames()",e);
		}
		return null;
	}
	
	/**
	 * Checks whether a block rule matching the submitted app already exists. The answer is
	 * {"isPresent":true,"app":{...}} when a stored rule is found, {"isPresent":false} when none
	 * is, and "{}" on error, which has no isPresent key.
	 */
	public ActionForward isRulePresentInDB(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String jsonInput = request.getParameter("app");
		JSONObject resultJson;
		try {
			JSONObject app = new JSONObject(jsonInput);
			String blockMethod = app.getString("block_method");
			int block_method;
			String path, md5_hash, sha256_hash;
			JSONObject path_rule_data, hash_rule_data;
			HashMap<String, String> ruleData = new HashMap<String, String>();
			// block_method is compared as a string. Only "1" selects the path rule, for example
			// {"block_method":"1","path_rule_data":{"path":"C:\\a.exe"}}. Any other value,
			// including a missing key's JSONException aside, is treated as a hash rule and needs
			// hash_rule_data.
			if(blockMethod.equals("1")){
				path_rule_data = app.getJSONObject("path_rule_data");
				path = path_rule_data.getString("path");
				ruleData.put("path", path);
				// path based rule
				block_method = 1;
			}else{
				// Both hashes must be present, since getString throws for a missing key. They are
				// passed together, so the lookup receives md5 and sha256 side by side.
				hash_rule_data = app.getJSONObject("hash_rule_data");
				md5_hash = hash_rule_data.getString("md5_hash");
				sha256_hash = hash_rule_data.getString("sha256_hash");
				ruleData.put("md5_hash", md5_hash);
				ruleData.put("sha256_hash", sha256_hash);
				// hash based rule
				block_method = 2;
			}
			// A null result means no rule matched. Otherwise the returned map is turned into the
			// same app JSON shape the client uses.
			HashMap<String, String> ruleDataInDB = BlockExecUtil.getRuleInDB(block_method, ruleData);
			resultJson = new JSONObject();
			if(ruleDataInDB != null){
				resultJson.put("isPresent", true);
				resultJson.put("app", BlockExecUtil.constructAppDetailsJson(ruleDataInDB));
			}else{
				resultJson.put("isPresent", false);
			}
			SyMLogger.debug(logger, "BlockExecAction", "getAppliationDetails", resultJson.toString());
		} catch (JSONException e) {
			logger.log(Level.SEVERE,"JSONException occurred in isRulePresentInDB()",e);
			resultJson = new JSONObject();
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in isRulePresentInDB()",e);
			resultJson = new JSONObject();
		}
		PrintWriter writer = null;
		try {
			response.setContentType("json");
			writer = response.getWriter();
			writer.print(resultJson.toString());
		} catch (IOException e) {
			logger.log(Level.SEVERE,"IOException occurred in isRulePresentInDB()",e);
		}
		return null;
	}
	
	/**
	 * Creates a block policy for a custom group. It writes no response body and returns null;
	 * failures are only logged. The policy parameter must be present, because calling toString on
	 * a null value fails before the try.
	 */
	public ActionForward saveBlockPolicy(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String jsonString = request.getParameter("policy");
		SyMLogger.debug(logger, "BlockExecAction", "Input JSON to saveBlockPolicy()", jsonString.toString());
		try{
			JSONObject policy = new JSONObject(jsonString);
			Long customGroupID = policy.getLong("cg_id");
			String description = policy.getString("description");
			JSONArray existingAppIds = policy.getJSONArray("existing_app_ids");
			JSONArray newApps = policy.getJSONArray("new_apps");
			JSONArray editedApps = policy.getJSONArray("edited_apps");
			
			// The mapping is handed to SYMConfigUtil before any of the configuration calls below
			// run in this request.
			SYMConfigUtil.setActionMapping(mapping);
			
			// Edited applications can already belong to other policies. Each updated app's
			// collections are re-persisted so those policies pick up the new values before this
			// policy is created.
			if(editedApps.length()>0){
				logger.log(Level.INFO,"updating the existing policy configurations");
				ArrayList<Long> updatedAppIDs = BlockExecUtil.updateApplications(editedApps, request);
				// One multiple-config form is fetched once and reused for every collection
				// persisted in the loop.
				DynaActionForm multipleActionForm = BlockExecUtil.getMultipleConfigForm();
				for(int i=0; i<updatedAppIDs.size(); i++){
					Long appId = updatedAppIDs.get(i);
					// An app can sit in several collections, and each collection is validated with
					// the forms of its own custom group. For example, app 7 in collections 100
					// (group A) and 200 (group B) is persisted twice: once with A's forms and once
					// with B's.
					ArrayList<Long> affectedCollections = BlockExecUtil.getAffectedCollectionIds(appId);
					for(int j=0; j<affectedCollections.size(); j++){
						Long collectionID = affectedCollections.get(j);
						Long affectedCustomGroupID = BlockExecUtil.getCustomGroupId(collectionID);
						DynaActionForm[] validationLogicForm = BlockExecUtil.getValidationLogicForm(affectedCustomGroupID);
						logger.log(Level.INFO,"updating the existing policy configurations");
						ConfigurationUtil.getInstance().persistModifiedConfigWithoutFormBean(collectionID, multipleActionForm, validationLogicForm, request);
					}
				}
				// The group name comes from the Resource row whose RESOURCE_ID equals cg_id.
				// String.valueOf turns a null NAME into the text "null" in the event remark.
				String customGroupName = String.valueOf( 
						DataAccess.get(
								"Resource", 
								new Criteria(
										Column.getColumn("Resource", "RESOURCE_ID"), 
										customGroupID, 
										QueryConstants.EQUAL)
								).getRow("Resource").get("NAME"));
				String remarksArgs = "Block policy for the custom group: "+customGroupName+" edited and updated with new values.";
				// The event type depends only on whether edited_apps is non-empty: MODIFIED when
				// it is, ADDED otherwise, even though a new policy is created in both cases.
				InvUtil.addEventLog(EventConstant.BLOCK_POLICY_MODIFIED, MSPWebClientUtil.getCustomerID(request),
						remarksArgs,remarksArgs);
				
				logger.log(Level.INFO,"Successfully updated the configurations for the updated applications.");
			}else{
				String customGroupName = String.valueOf( 
						DataAccess.get(
								"Resource", 
								new Criteria(
										Column.getColumn("Resource", "RESOURCE_ID"), 
										customGroupID, 
										QueryConstants.EQUAL)
								).getRow("Resource").get("NAME"));
				String remarksArgs = "Block policy for the custom group: "+customGroupName+" is newly created.";
				InvUtil.addEventLog(EventConstant.BLOCK_POLICY_ADDED, MSPWebClientUtil.getCustomerID(request),
						remarksArgs,remarksArgs);
			}
			

			// The config data id is taken from the properties before handleRequest(1) replaces
			// configProps with its result. That result is what the later handleRequest(5)
			// receives, so the two calls must share this handler and run in this order.
			Properties configProps = BlockExecUtil.getCofigProps(request, customGroupID);
			UniqueValueHolder configDataId = BlockExecUtil.getConfigDataId(configProps);
			ConfigRequestHandler configRequestHandler = new ConfigRequestHandler();
			configProps = configRequestHandler.handleRequest(1, configProps);
			// The new policy row is tied to the config data id obtained above, and its id is used
			// to attach the applications.
			Long policyId = BlockExecUtil.createPolicy(configDataId, description, request);
			logger.log(Level.INFO,"Successfully created the policy :"+policyId+" for the custom group : "+customGroupID);
			BlockExecUtil.addApplicationsToPolicy(policyId, existingAppIds, newApps, request);
			logger.log(Level.INFO,"Successfully added the applications to the policy.");

			// Runs only after the applications are attached, using the properties returned by the
			// first handler call; the log records it as the deployment step.
			configRequestHandler.handleRequest(5, configProps);
			logger.log(Level.INFO,"Successfully deployed the policy");
			// Resets the status for this policy and group once deployment has been requested.
			BlockExecUtil.resetStatus(policyId, customGroupID);
			logger.log(Level.INFO,"Successfully updated the status for the policy :"+policyId+" for the custom group : "+customGroupID);
			Long techID = SYMClientUtil.getLoginId(request);
			// newPolicyMsg is set on every save and cleared by the next showBlockExecHome.
			// firstPolicyCreated is written only when it has never been stored, so it is set once
			// per technician.
			InvDBUtil.getInstance().updateInvTechnicianParameter(techID, "newPolicyMsg", "true");
			if(InvDBUtil.getInstance().getInvParameter(techID, "firstPolicyCreated") == null){
				InvDBUtil.getInstance().updateInvTechnicianParameter(techID, "firstPolicyCreated", "true");
			}
		}catch(JSONException e){
			logger.log(Level.SEVERE,"JSONException occurred in saveBlockPolicy()",e);
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred in saveBlockPolicy()",e);
		}
		return null;
	}

	/**
	 * Applies the changes in a submitted policy: a description, deleted_apps, new_apps,
	 * new_existing_apps and edited_apps. The description is saved first, then deletions, then
	 * additions. After that the configuration is re-persisted and status reset, and finally an
	 * event is logged. No response body is written.
	 */
	public ActionForward updatePolicy(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String jsonString = request.getParameter("policy");
		SyMLogger.debug(logger, "BlockExecAction", "Input JSON to updatePolicy()", jsonString.toString());
		try{
			JSONObject policy = new JSONObject(jsonString);
			Long policyID = policy.getLong("policy_id");
			Long customGroupID = policy.getLong("cg_id");
			String description = policy.getString("description");
			BlockExecUtil.updatePolicyDetails(policyID, description, request);
			String remarksArgs;
			JSONArray newApps = policy.getJSONArray("new_apps");
			JSONArray deletedApps = policy.getJSONArray("deleted_apps");
			JSONArray editedApps = policy.getJSONArray("edited_apps");
			JSONArray newExistingApps = policy.getJSONArray("new_existing_apps");
			SYMConfigUtil.setActionMapping(mapping);
			// Deletions run before additions, so an app listed in both ends up attached to the
			// policy.
			if(deletedApps.length()>0){
				BlockExecUtil.deleteApplicationsFromPolicy(policyID, deletedApps);
			}
			// Both new apps and apps already in the database that are newly added to this policy
			// go through one call.
			if(newApps.length()>0 || newExistingApps.length()>0){
				BlockExecUtil.addApplicationsToPolicy(policyID, newExistingApps, newApps, request);
			}
			// The form is fetched even when neither branch below uses it.
			DynaActionForm multipleActionForm = BlockExecUtil.getMultipleConfigForm();
			// When edited apps exist, this branch replaces the simpler one below. This policy's
			// own collection is then re-persisted only if it contains one of the edited apps, even
			// if apps were also added or removed.
			if(editedApps.length()>0){
				logger.log(Level.INFO,"updating the existing policy configurations");
				ArrayList<Long> updatedAppIDs = BlockExecUtil.updateApplications(editedApps, request);
				for(int i=0; i<updatedAppIDs.size(); i++){
					Long appId = updatedAppIDs.get(i);
					ArrayList<Long> affectedCollections = BlockExecUtil.getAffectedCollectionIds(appId);
					for(int j=0; j<affectedCollections.size(); j++){
						Long collectionID = affectedCollections.get(j);
						Long affectedCustomGroupID = BlockExecUtil.getCustomGroupId(collectionID);
						DynaActionForm[] validationLogicForm = BlockExecUtil.getValidationLogicForm(affectedCustomGroupID);
						ConfigurationUtil.getInstance().persistModifiedConfigWithoutFormBean(collectionID, multipleActionForm, validationLogicForm, request);
						// The affected collection may belong to another group's policy, so that
						// group's policy id is looked up and reset, not the policy being edited.
						Long policyId = BlockExecUtil.getPolicyID(affectedCustomGroupID);
						BlockExecUtil.resetStatus(policyId, affectedCustomGroupID);
						logger.log(Level.INFO,"Successfully updated the status for the policy :"+policyId+" for the custom group : "+affectedCustomGroupID);
					}
				}
				logger.log(Level.INFO,"Successfully updated the configurations for the updated applications.");
			}else if(deletedApps.length()>0 || newApps.length()>0 || newExistingApps.length()>0){
				logger.log(Level.INFO,"updating the existing policy configurations for policy : "+policyID);
				Long collectionID = BlockExecUtil.getCollectionId(policyID);
				DynaActionForm[] validationLogicForm = BlockExecUtil.getValidationLogicForm(customGroupID);
				ConfigurationUtil.getInstance().persistModifiedConfigWithoutFormBean(collectionID, multipleActionForm, validationLogicForm, request);
				logger.log(Level.INFO,"Successfully updated the configurations for the policy :"+policyID);
				BlockExecUtil.resetStatus(policyID, customGroupID);
				logger.log(Level.INFO,"Successfully updated the status for the policy :"+policyID+" for the custom group : "+customGroupID);
			}
			// The group name and MODIFIED event are recorded on every update that gets this far,
			// including description-only changes.
			String customGroupName = String.valueOf( 
					DataAccess.get(
							"Resource", 
							new Criteria(
									Column.getColumn("Resource", "RESOURCE_ID"), 
									customGroupID, 
									QueryConstants.EQUAL)
							).getRow("Resource").get("NAME"));
			remarksArgs = "Block policy for the custom group: "+customGroupName+" is updated.";
			InvUtil.addEventLog(EventConstant.BLOCK_POLICY_MODIFIED, MSPWebClientUtil.getCustomerID(request),
					remarksArgs,remarksArgs);
		}catch(JSONException e){
			logger.log(Level.SEVERE,"JSONException occurred in saveBlockPolicy()",e);
		}catch(DataAccessException e){
			logger.log(Level.SEVERE,"",e);
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"",e);
		} catch (InstantiationException e) {
			logger.log(Level.SEVERE,"",e);
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE,"",e);
		}catch(Exception e){
			logger.log(Level.SEVERE,"",e);
		}
		return null;
	}

	/**
	 * Accepts either policyIDs as {"policy_ids":[3,4]} for bulk removal or a single policyID.
	 * policyIDs wins when it is non-empty. Whatever happens, the home page attributes are rebuilt
	 * and blockExecHome is forwarded.
	 */
	public ActionForward removeBlockPolicy(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		Long policyID = -1L;
		String inputStr = request.getParameter("policyIDs");

		try {
			if(inputStr != null && !inputStr.equals("")){
				JSONObject inputJson = new JSONObject(inputStr);
				JSONArray policyIDs = inputJson.getJSONArray("policy_ids");
				// The bulk delete returns the custom group ids whose policies were removed, and
				// their rule names form one event remark.
				ArrayList customGroupIDs = BlockExecUtil.deletePolicy(policyIDs);
				String remarksArgs = "Block executable policies for custom groups:"+InvDBUtil.getInstance().getBlockExeRuleNames(customGroupIDs)+" are removed.";
				InvUtil.addEventLog(EventConstant.BLOCK_POLICY_REMOVED, MSPWebClientUtil.getCustomerID(request),
						remarksArgs,remarksArgs);
			}else{
				String policyIDStr = request.getParameter("policyID");
				if(policyIDStr != null && !policyIDStr.equals("")){
					policyID = Long.parseLong(policyIDStr);
					// The single delete passes the current login name and returns the group id, or
					// -1. An event is logged only when a real group id comes back.
					Long customGroupId = BlockExecUtil.deletePolicy(policyID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
					if(customGroupId.longValue() != -1L){
						String remarksArgs = "Block executable policy for the custom group "+InvDBUtil.getInstance().getBlockExeRuleName(customGroupId)+" is removed.";
						InvUtil.addEventLog(EventConstant.BLOCK_POLICY_REMOVED, MSPWebClientUtil.getCustomerID(request),
								remarksArgs,remarksArgs);
					}
				}
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"JSONException occurred in removeBlockPolicy()",e);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"DataAccessException occurred in removeBlockPolicy()",e);
		}
		// This runs outside the try, so a failure while building the page here reaches Struts. The
		// breadcrumb uses literal English text rather than the I18N keys that showBlockExecHome
		// uses.
		setRequestParams(request);
		ArrayList<Properties> navigLinkList = new ArrayList<Properties>();
		Properties navigationLink1 = new Properties();
		navigationLink1.setProperty("pathName", "Block Executable");
		navigationLink1.setProperty("pathURL", "");
		navigationLink1.setProperty("pathParameter", "");
		navigLinkList.add(navigationLink1);
		Properties pageProp = new Properties();
		pageProp.setProperty("title", "Block Executable");
		pageProp.setProperty("description", "Block the execution of windows executables");
		setNavigationProps(2197, navigLinkList, pageProp, request);
		return mapping.findForward("blockExecHome");
	}

	/**
	 * Builds the breadcrumb: an Inventory root entry, then one entry per given link. For two links
	 * the result has three entries, and the third carries the page title, description and help
	 * link. Failures are logged as warnings and the calling page still forwards.
	 */
	private void setNavigationProps(int view, ArrayList<Properties> navigLinkList, Properties pageProps, HttpServletRequest request){

		try{
			Vector navigationPath = new Vector();
			Properties prop = new Properties();
			prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY"));
			prop.setProperty("pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage");
			prop.setProperty("pathParameter", "");
			navigationPath.add(prop);
			for(int i=0;i<navigLinkList.size();i++){
				Properties navigProps = navigLinkList.get(i);
				prop = new Properties();
				prop.setProperty("pathName", navigProps.getProperty("pathName"));
				prop.setProperty("pathURL", navigProps.getProperty("pathURL"));
				prop.setProperty("pathParameter", navigProps.getProperty("pathParameter"));
				// Only the last link is treated as the current page and gets the title fields;
				// earlier entries carry just name, URL and parameter.
				if(i == navigLinkList.size()-1){
					prop.setProperty("title", pageProps.getProperty("title"));
					prop.setProperty("description", pageProps.getProperty("description"));
					prop.setProperty("helpLink", HELP_LINK);
				}
				navigationPath.add(prop);
			}
			Hashtable titleparams = SYMReportUtil.getViewParams(view);
			request.setAttribute("viewProps", titleparams);
			// The path is stored on the ServletContext, which is shared by all sessions, so each
			// call replaces whatever path another request stored. viewProps, by contrast, goes on
			// this request only.
			getServlet().getServletContext().setAttribute("invNavigationPath", navigationPath);
		}catch(SyMException ex){
			logger.log(Level.WARNING,"Inventory Management : SyMException while setting navigation path for inventory summary reports",ex);
		}catch(Exception ex){
			logger.log(Level.WARNING,"Inventory Management : Exception while setting navigation path for inventory summary reports",ex);
		}
	}
	
	/**
	 * Stores any technician parameter by name, such as the message flags the page actions read. It
	 * does nothing unless both paramName and paramValue are present, and it writes no response.
	 */
	public ActionForward updateInvParams(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response){
		Long techID = SYMClientUtil.getLoginId(request);
		String paramName = request.getParameter("paramName");
		String paramValue = request.getParameter("paramValue");
		if(paramName != null && paramValue != null){
			InvDBUtil.getInstance().updateInvTechnicianParameter(techID, paramName, paramValue);
		}
		return null;
	}
	/**
	 * Sets the tab, tree element, role flags and scan state that every block-executable page
	 * expects. isAdmin needs either management of all computers together with Inventory_Admin, or
	 * CA_Write. For example, Inventory_Admin without all-computer management and without CA_Write
	 * gives false. isDCAdmin needs super admin or CA_Write.
	 */
	private void setRequestParams(HttpServletRequest req){

		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		Long technicianID = SYMClientUtil.getLoginId(req);
		Boolean isAdmin = (DCCoreUserHandler.isUserManagingAllComputers(technicianID) && (DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Admin"))) || (DCCoreUserHandler.isUserInRole(technicianID, "CA_Write"));
		Boolean isDCAdmin = DCCoreUserHandler.isSuperAdminLoginID(technicianID) || DCCoreUserHandler.isUserInRole(technicianID, "CA_Write");
		req.setAttribute("selectedTab","Inventory");
		req.setAttribute("selectedTreeElem","blockExecutable");
		// The session copy of selectedTab is "inventory" in lowercase, while the request copy
		// above is "Inventory".
		req.getSession().setAttribute("selectedTab","inventory");
		req.setAttribute("isAdmin", isAdmin);
		req.setAttribute("isDCAdmin", isDCAdmin);
		// The scan state is looked up for the customer id from CustomerInfoUtil, not for the
		// technician.
		boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
		req.setAttribute("invScanDone",invScanDone);
	}
}
