/*
 * Servlet that takes integration requests from a help desk server and carries them out locally.
 * Each request reaches doPost, because doGet forwards to it. doPost logs the parameters, checks
 * the API key unless a stored setting says to skip it, tags the request with a fixed system login
 * name, and calls one handler chosen by the "action" parameter. User sync turns incoming role
 * names into local ones through the static role table filled in init, so init must run before any
 * user request. Branch office work fills a Struts DynaActionForm and passes it to the branch
 * office utility, whose display message decides success. Every reply is built by DCPluginUtil
 * using the numeric codes defined here.
 */
package com.me.dconpremise.webclient.sdp;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.sdp.DCCredentialHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DCRequestHandler extends HttpServlet{
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	/**
	 * Maps incoming role names to local role names. It is static, so all servlet instances share
	 * it, and it is filled in init. A role that is not in the table looks up as null.
	 */
	private static Map sdpDCRole = new Hashtable();

	/**
	 * Codes passed to the reply builder: -1 when the operation succeeded, 2000 for a general
	 * failure, and 2001 only when user sync hits the license user limit.
	 */
	public static final int SUCCESS_ERROR_CODE = -1;
	public static final int FAILURE_ERROR_CODE = 2000;
	public static final int USER_LIMIT_REACHED_ERROR_CODE = 2001;

	public void init(ServletConfig config) throws ServletException
	{
		// The superclass stores the config first, so getServletContext works later, for example in
		// getBranchOfficeDynaForm.
		super.init(config);
		initializeRole();
	}
	/**
	 * Holds three fixed entries. Calling it again only overwrites the same keys with the same
	 * values.
	 */
	private void initializeRole(){
		sdpDCRole.put("DCAdmin", "Administrator");
		sdpDCRole.put("DCGuest", "Guest");
		sdpDCRole.put("DCTechnician", "Customer Administrator");
	}
	public void doGet(HttpServletRequest request, HttpServletResponse res) throws ServletException, IOException
	{
		// Both verbs go through the same authentication and dispatch.
		doPost(request, res);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String api_key = request.getParameter("apiKey");
		String action = request.getParameter("action");
		logParamsName(request);
		try {
			// Settings are read under the "HelpDesk" key. SKIP_AUTHENTICATION is read only when
			// that set exists and is not empty, and it is cast to a Boolean object.
			Properties sdpProps = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			Boolean skipAuthentication = false;
			if(sdpProps != null && !sdpProps.isEmpty() && sdpProps.get("SKIP_AUTHENTICATION") != null){
				skipAuthentication = (Boolean) sdpProps.get("SKIP_AUTHENTICATION");
				logger.log(Level.INFO, "Value of SKIP_AUTHENTICATION is" + skipAuthentication);
			}
			// A request carrying an API key turns the skip setting off
			if(api_key != null && !api_key.equals("") && skipAuthentication){
				// Besides clearing the local flag, the change is written back through SolutionUtil
				// rather than kept for this request only.
				SolutionUtil.getInstance().updateSkipAuthentiationValue(false);
				skipAuthentication = false;
			}
			if(!skipAuthentication){
				logger.log(Level.INFO, "Going to validate API key for action - "+action);
				// A null DataObject means the key, which may itself be null or empty, matched no
				// user. A Failed reply is then sent and nothing is dispatched.
				DataObject authDO = AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey(api_key, 101);
				if(authDO==null){
					logger.log(Level.INFO, "------------------------------------------------------");
					logger.log(Level.INFO, "Invalid API Key.API Key is not associated to any user.");
					logger.log(Level.INFO, "------------------------------------------------------");
					DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, action, "Failed","API key is not Associated to any users");
					return;
				}
			} 
		} catch (Exception ex) {
			// Any exception while reading settings or authenticating ends the request here. It is
			// logged, and no handler runs.
			logger.log(Level.SEVERE,"Error while sending API key error response for Action "+action, ex);
			return;
		}
		// Set once before dispatch. The event log entries written for user add and modify use the
		// same fixed name.
		request.setAttribute("loginName", "SDP-SYSTEM-USER");
		// Matching ignores case. addAccount and updateAccount reach the same method. An action
		// that matches none of the branches writes no reply at all.
		if (action.equalsIgnoreCase("updateMailSettings"))
		{
			DCPluginUtil.getInstance().updateMailserverDetailsFromBaseserver(request, response);
		}
		else if(action.equalsIgnoreCase("addPlugInUser")){
			synchronizePluginUser(request, response);
		}else if(action.equalsIgnoreCase("setCustomerID")){
			updateCustomerID(request,response);
		}else if(action.equalsIgnoreCase("getCustomerID")){
			DCPluginUtil.getInstance().getCustomerID(request,response);
		}else if(action.equalsIgnoreCase("addRemoteOffice")){
			addBranchOffice(request,response);
		}else if(action.equalsIgnoreCase("addAccount")){
			DCPluginUtil.getInstance().addOrUpdateCustomer(request,response);
		}else if(action.equalsIgnoreCase("updateAccount")){
			DCPluginUtil.getInstance().addOrUpdateCustomer(request, response);
		}
	}

	/**
	 * Returns the id for a customer name and creates the customer when the lookup gives -1. For
	 * example, an unknown name "Sales" returns -1, so a customer "Sales" is added with empty
	 * properties and the new id is returned.
	 */
	private Long getCustomerID(String customerName) throws Exception{
		Long customerIDLong = CustomerInfoUtil.getInstance().getCustomerId(customerName);
		if(customerIDLong.equals(new Long(-1L))){
			customerIDLong = CustomerInfoUtil.getInstance().addCustomer(customerName,new Properties());
		}
		return customerIDLong;
	}
	private DynaActionForm getBranchOfficeDynaForm(HttpServletRequest request,Long branchId) throws Exception{
		// The Struts module config is taken from the request attribute, or from the servlet
		// context when the request has none. It is also stored under "moduleConfig" on the
		// request.
		ModuleConfig moduleConfig = (ModuleConfig)request.getAttribute("org.apache.struts.action.MODULE");
		if (moduleConfig == null) {
			moduleConfig = (ModuleConfig)getServletContext().getAttribute("org.apache.struts.action.MODULE");
		}
		request.setAttribute("moduleConfig", moduleConfig);
		DynaActionForm branchOfficeForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "BranchOfficeForm");
		// -1 means there is no existing branch, so the form stays empty. For any other id, the
		// form is filled from the stored branch before the caller overwrites fields.
		if(branchId != -1){ 
			branchOfficeForm = BranchOfficeWebclientUtil.getBranchOfficeForm(branchOfficeForm, request, (branchId));
		}
		return branchOfficeForm;
	}
	private void addBranchOffice(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		// String.valueOf turns a missing parameter into the text "null", so only an explicit
		// "json" takes the JSON path. Any other value, or none, uses the single-office parameters
		// below.
		String format = String.valueOf(request.getParameter("format"));
		if(format.equals("json")){
			addBranchOfficeJson(request,response);
		}else{
			String opStatusResult = "";
			String messageStr = "";
			Properties retProps = new Properties();

			String branchOfficeName = DCPluginUtil.getInstance().getDecodeValue(request, "remoteOfficeName");
			String customerName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
			String oldRemoteOfficeName = DCPluginUtil.getInstance().getDecodeValue(request, "oldRemoteOfficeName");
			try {
				// With no old name given, the lookup uses the current name, and the rename check
				// below always finds the two names equal.
				if(oldRemoteOfficeName == null){
					oldRemoteOfficeName = branchOfficeName;
				}
				Long customerIDLong = getCustomerID(customerName);
				// A -1 id from this lookup leads to an add. Any other id leads to a modify of that
				// branch.
				Long branchId = BranchOfficeUtil.getBranchOfficeID(oldRemoteOfficeName, customerIDLong);
				DynaActionForm branchOfficeForm = getBranchOfficeDynaForm(request,branchId);
				// Only a name that differs apart from case counts as a rename. For example, "Pune"
				// to "pune" sets no oldBranchOfficeName.
				if(!oldRemoteOfficeName.equalsIgnoreCase(branchOfficeName)){
					branchOfficeForm.set("oldBranchOfficeName", oldRemoteOfficeName);
				}
				String customerId = request.getParameter("customerId");
				// An explicit customerId parameter takes precedence over the id worked out from
				// the account name.
				if(customerId != null){
					branchOfficeForm.set("customerList", customerId);
				}else{
					customerId = customerIDLong.toString();
					branchOfficeForm.set("customerList", customerIDLong.toString());
				}
				branchOfficeForm.set("branchId", branchId);
				branchOfficeForm.set("branchOfficeName", branchOfficeName);
				// A new branch starts with communicationType "false" and https off. Unlike
				// addEachBranchOffice, this path sets no replication policy.
				if(branchId == -1){
					branchOfficeForm.set("communicationType", "false");
					branchOfficeForm.set("https", false);
				}
				// A branch with no description gets the placeholder "--". The JSON path does not
				// do this.
				if(branchOfficeForm.get("branchOfficeDesc") == null){
					branchOfficeForm.set("branchOfficeDesc", "--");
				}
				Map msiMap = branchOfficeForm.getMap();
				logger.log(Level.FINE,"msiMap... "+msiMap);
				JSONObject resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request, request.getLocale());
				String resultStr = (String)resultJSON.get("displayMessage");
				// The outcome is read from substrings of the display message. The "Added" text
				// counts as an add, the "modified" text as a modify, and anything else is a
				// Failure that quotes the whole result string.
				if(resultStr.contains("true:Successfully Added Branch Office")){
					opStatusResult = "Success";
					messageStr = "BranchOffice "+branchOfficeName+" added successfully.";
				}else if (resultStr.contains("true:Successfully modified Branch Office")){
					opStatusResult = "Success";
					messageStr = "BranchOffice "+branchOfficeName+" modified successfully.";
				}else{
					opStatusResult = "Failure";
					messageStr = "Some Problem while add/upadte of agent and branchOffice. "+branchOfficeName+" ResultStr is "+resultStr;
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception while add/update of branchName : "+branchOfficeName, ex);
				opStatusResult = "Failure";
				messageStr = "Problem while add/update branchOffice "+branchOfficeName;
			}
			// Logged at WARNING for success and failure alike, so both appear under the same
			// level.
			logger.log(Level.WARNING, "add/update of branchName : {0} Error Message {1} ", new Object[]{branchOfficeName, messageStr});
			retProps.setProperty("retOpStatusResult",opStatusResult);
			retProps.setProperty("retMessageStr",messageStr);
			try {
				boolean isSuccess = "Success".equals(opStatusResult);
				// The reply always names the action "setCustomerID", whatever action arrived.
				// Success sends a lower-case "success" with code -1, and failure sends "Failure"
				// with code 2000.
				DCPluginUtil.getInstance().gerateResponseToBaseSserver(request,response,"setCustomerID",isSuccess ? "success" : "Failure", messageStr,isSuccess ? SUCCESS_ERROR_CODE : FAILURE_ERROR_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a batch of offices given as a JSON array. Each element has remoteOfficeName and
	 * accountName, and may have oldRemoteOfficeName. Each element goes through
	 * addEachBranchOffice, and one reply covers the whole batch.
	 */
	private void addBranchOfficeJson(HttpServletRequest request,HttpServletResponse response) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();
		String sitesAndAccounts = DCPluginUtil.getInstance().getDecodeValue(request, "remoteOfficeDetail");
		DataInputStream dis = null;
		try{
			// The array comes from the "remoteOfficeDetail" parameter when present. Otherwise it
			// is read from the request body, using the request's character encoding or UTF-8 when
			// none is set.
			if(sitesAndAccounts==null){
				dis = new DataInputStream(request.getInputStream()); 
				sitesAndAccounts = IOUtils.toString(dis, request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8");
			}
			try{
				JSONArray sitesJson = new JSONArray(sitesAndAccounts);
				boolean isSuccess = true;
				for(int i=0;i<sitesJson.length();i++){
					JSONObject sites = sitesJson.getJSONObject(i);
					String remoteOfficeName = sites.optString("remoteOfficeName",null);
					String customerName = sites.optString("accountName",null);
					// When the old name is absent it defaults to the new name, so the element is
					// treated as add-or-modify under that name rather than as a rename.
					String oldRemoteOfficeName = sites.optString("oldRemoteOfficeName",remoteOfficeName);
					retProps = addEachBranchOffice (customerName,oldRemoteOfficeName,remoteOfficeName,request);
					opStatusResult = retProps.getProperty("opStatusResult");
					// The message follows each entry until the first failure and then stays fixed.
					// For example, entries A ok, B failed, C ok give status Failure with B's
					// message. If all entries succeed, the last entry's message is sent. An empty
					// array sends success with an empty message.
					if(isSuccess){
						messageStr = retProps.getProperty("messageStr");
					}
					isSuccess = isSuccess && "Success".equals(opStatusResult);
				}
				DCPluginUtil.getInstance().gerateResponseToBaseSserver(request,response,"setCustomerID",isSuccess ? "success" : "Failure", messageStr,isSuccess ? SUCCESS_ERROR_CODE : FAILURE_ERROR_CODE);
			}catch(Exception ex){
				// A JSON parse error, or a failure while sending the batch reply, leads to a
				// Failure reply carrying whatever message was gathered before the error.
				ex.printStackTrace();
				logger.log(Level.WARNING, "Exception : "+ex);
				try {
					DCPluginUtil.getInstance().gerateResponseToBaseSserver(request,response,"setCustomerID","Failure", messageStr,FAILURE_ERROR_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			// Reached when reading the body fails. Only a warning is logged, and no reply is
			// written.
			logger.log(Level.WARNING, "Exception while getting remoteoffice names");            
		}finally{
			try {
				// The stream exists only when the body was read, so a request that used the
				// parameter has nothing to close.
				if(dis!=null){
					dis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replies success only when accountName is present and the customer info lookup does not
	 * throw. A missing name writes no reply, and a lookup exception is only printed.
	 */
	private void updateCustomerID(HttpServletRequest request,HttpServletResponse response){
		String accountName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
		if(accountName != null){
			String customerName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
			// CustomerID operation starts Here
			try {
				Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerName);
				Long customerID = (Long)customerInfo.get("CUSTOMER_ID");
				request.getParameter("dcserverName");
				DCPluginUtil.getInstance().gerateResponseToBaseSserver(request,response,"setCustomerID","true", "sucess",SUCCESS_ERROR_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Synchronizes an SDP user with DC: looks up the DC user first; if the user is available it is updated or deleted, else it is created.
	 * @param request
	 * @param res
	 */
	private void synchronizePluginUser(HttpServletRequest request,HttpServletResponse res)
	{
		// These defaults are sent unless a branch below sets a failure. The add and update
		// branches change only the message text.
		String statusValue = "sucess";
		String message ="Sucessfully updated";
		int errorCode = -1;

		String userName = DCPluginUtil.getInstance().getDecodeValue(request, "userName");
		// The name is trimmed and lower-cased before lookup, so " Admin " and "admin" find the
		// same user.
		userName = userName.trim().toLowerCase();
		String sdp_role = request.getParameter("role");
		String domainName = DCPluginUtil.getInstance().getDecodeValue(request, "userDomain");
		// The values "none" and "-" both mean no domain.
		if (domainName!=null && ( domainName.equalsIgnoreCase("none") || domainName.equalsIgnoreCase("-"))){
			domainName=null;
		}
		String oldDomainName = DCPluginUtil.getInstance().getDecodeValue(request, "oldDomainName");
		if (oldDomainName != null && oldDomainName.trim().equalsIgnoreCase("-")) {
			oldDomainName = null;
		}
		String customerNames = DCPluginUtil.getInstance().getDecodeValue(request, "customerNames");
		String[] custArr = new String[0];
		DataInputStream dis = null;
		// A parameter value is split on commas, so "A,B" gives two names. "All Customer" leaves
		// the array empty. Without the parameter, the body must be a JSON array of strings; if it
		// cannot be read, the array stays empty and sync still goes on.
		if(customerNames != null){
			if (customerNames != null && !customerNames.equalsIgnoreCase("All Customer")) {
				custArr = customerNames.split(",");
			}
		}else{
			try{
				dis = new DataInputStream(request.getInputStream()); 
				customerNames=IOUtils.toString(dis, "UTF-8");
				JSONArray custNameArray = new JSONArray(customerNames);
				custArr = new String[custNameArray.length()];
				for(int i=0;i<custNameArray.length();i++){
					custArr[i]=custNameArray.getString(i);
				}
				dis.close();
			}catch(Exception e){
				logger.log(Level.WARNING, "Exception while getting customerNames");
			}finally{
				try {
					if(dis!=null){
						dis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try
		{
			request.getLocale();
			Long loginUserID = null;
			String operation = request.getParameter("operation");
			// The domain is resolved through the managed domain lookup before the checks below and
			// before it is stored on the user.
			domainName = SoMADUtil.getInstance().getManagedDomain(domainName);
			// For operations starting with delete, and for disableLogin and
			// move_tech_to_requester, when a real domain is present the user is looked up under
			// the current domain instead of the old one.
			if (operation != null
					&& ((operation.startsWith("delete") 
							|| operation.equalsIgnoreCase("disableLogin") 
							|| operation.equalsIgnoreCase("move_tech_to_requester")) &&
							(domainName != null && !domainName.equalsIgnoreCase("none") && !domainName.trim().equalsIgnoreCase("-")))) {
				oldDomainName = domainName;
			} 
			// Whether a local user exists and whether a role was sent decide the branch: add,
			// update, delete, or nothing. When there is no user and no role, nothing changes but
			// the success defaults are still sent.
			Properties userInfoProps = DCCoreUserHandler.getUserInfo(userName, oldDomainName); 
			if(userInfoProps == null && sdp_role != null )
			{

				// The license limit is checked only when a new user would be created. When it is
				// reached, the reply carries code 2001 and a message with the product name and
				// store link.
				boolean isDCUserLicenseReached = LicenseProvider.getInstance().isUserLimitReached();
				if(isDCUserLicenseReached){
					statusValue = "Failure";
					String url  = I18N.getMsg((ProductUrlLoader.getInstance().getValue("store_url")),new Object[0]);
					String displayName = ProductUrlLoader.getInstance().getValue("displayname");
					message = I18N.getMsg("dc.admin.iframe.sdp.license_user_limit_reached", new Object[]{displayName,url});
					errorCode = USER_LIMIT_REACHED_ERROR_CODE;
					logger.log(Level.WARNING,"---------------------------------------------------------------------------------");
					logger.log(Level.WARNING,"SDP  operation {0} and USER License Reached : {1}",new Object[]{operation,message});
					logger.log(Level.WARNING,"---------------------------------------------------------------------------------");
				}else{
					// Turns the customer names into the id string that is stored on the user.
					String assocCustNamesStr = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(custArr);
					addPluginUserToDC(request,sdp_role,userName,domainName,assocCustNamesStr);
					message = "Sucessfully added";
				}
			}
			else if (userInfoProps != null && sdp_role != null)
			{
				String assocCustNamesStr = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(custArr);
				updatePluginUserToDC(request,userInfoProps,sdp_role,userName,domainName,assocCustNamesStr);
				message = "Updated added";
			}
			else if(userInfoProps != null && sdp_role ==null)
			{
				boolean status = false;
				Long userID = (Long)userInfoProps.get("LOGIN_ID");      
				// Deletion is tried only when another administrator remains. Otherwise status
				// stays false, and the reply is a Failure whose message ends with "deleted status
				// : false".
				boolean isOtherAdministrotorAvailable = DCCoreUserHandler.isOtherAdministrotorAvailable(userName, domainName);
				StringBuffer tempMsgsb = new StringBuffer();
				tempMsgsb.append("ServiceDesk Plus user '");

				if(isOtherAdministrotorAvailable){
					JSONObject deleteUserJObj = new JSONObject();
					deleteUserJObj.put("loginID", userID);
					deleteUserJObj.put("isPluginUser", true);
					status = DCUserHandler.getInstance().deleteUser(deleteUserJObj);
				}
				if (!status) {
					tempMsgsb.append(userName + "' deleted status : "+status);
					statusValue = "Failure";
					message = tempMsgsb.toString();
					errorCode = FAILURE_ERROR_CODE;
				}              
			}
			// Runs after every branch, just before the reply is built.
			DCCredentialHandler.init();
			DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, statusValue, message,errorCode);
		}
		catch (Exception e)
		{
			// An exception in any branch only prints the stack trace. No reply is written in that
			// case.
			e.printStackTrace();
		}
	}

	/**
	 * Adds the SDP user to DC as a plug-in user with the DC role mapped from the SDP role.
	 * @param request
	 * @param sdp_role
	 * @param userName
	 * @param domainName
	 * @throws Exception
	 */
	private void addPluginUserToDC(HttpServletRequest request,String sdp_role,String userName, String domainName,String customerIDS) throws Exception
	{
		boolean isDCUser = true;
		String email = request.getParameter("email");
		String phNum = request.getParameter("phNumber");
		// The incoming role is mapped through the table filled in init. An unmapped role gives a
		// null local role name.
		String dcRole = (String)sdpDCRole.get(sdp_role);
		String role_ID = DCCoreUserHandler.getRoleID(dcRole);
		String algorithm = request.getParameter("algorithm");
		String password =null;
		String salt =null;
		// A missing algorithm, or the value "1", uses the password and salt parameters and records
		// "MD5". Any other value, for example "2", uses bpassword and bsalt and records "bcrypt".
		if(algorithm != null && !algorithm.equalsIgnoreCase("1")){
			password = request.getParameter("bpassword");
			salt = request.getParameter("bsalt");
			algorithm = "bcrypt";
		}else{
			password = request.getParameter("password");
			salt = request.getParameter("salt");
			algorithm = "MD5";
		}
		String createdtime = request.getParameter("createdtime");
		// The customer ids are adjusted for the chosen role before they are stored.
		customerIDS =   DCCoreUserHandler.getCustomerIdListForRole(role_ID,customerIDS);
		JSONObject addUserObj = new JSONObject();
		addUserObj.put("userName", userName);
		addUserObj.put("loginName", userName);
		addUserObj.put("password", password);
		addUserObj.put("role_ID", role_ID);
		addUserObj.put("domainName", domainName);
		addUserObj.put("USER_EMAIL_ID", email);
		addUserObj.put("USER_PH_NO", phNum);
		addUserObj.put("USER_LOCALE", "en_US");
		addUserObj.put("sCustomerIDs", customerIDS);
		addUserObj.put("mdmScope", 0);
		addUserObj.put("scope", 0);
		Object summaryGroupID = DCCoreUserHandler.getSummaryGroupID(role_ID);
		addUserObj.put("summaryGroupID", summaryGroupID);
		addUserObj.put("isPluginUser", true);
		// Every new user gets the two "All_Managed" scopes and the edition roles.
		// RESTRICT_USER_TASKS is added only when the task sharing setting exists and is not
		// "true", so a missing setting leaves tasks unrestricted. Role ids from these names are
		// joined with the role's own list.
		List roleNameList = new ArrayList();
		roleNameList.add("All_Managed_Computer");
		roleNameList.add("All_Managed_Mobile_Devices");
		String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
		if (enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true")) {
			roleNameList.add("RESTRICT_USER_TASKS");
		}
		List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
		roleNameList.addAll(editionAndEnterpriseRoles);
		List<Long> list = DCCoreUserHandler.getRoleList(role_ID);
		List<Long> roleIdsList = DCCoreUserHandler.getRoleIdsFromRoleName(roleNameList);
		roleIdsList.addAll(list);
		addUserObj.put("roleIdsList", roleIdsList);
		// addUser returns the login id that the next two calls need. The login is then linked to
		// "HelpDesk", and the password hash is stored with its salt, created time and algorithm
		// label.
		Long login_id = DCUserHandler.getInstance().addUser(addUserObj);
		DCUserHandler.addOrUpdateDCAaaLogin(login_id,"HelpDesk",true);
		DCUserHandler.updateLoginPswd(login_id,password,salt,createdtime,algorithm);
		DCEventLogUtil.getInstance().addEvent(701, "SDP-SYSTEM-USER", null, "dc.sdp.SDP_USER_ADDED", userName, true);    
	}

	/**
	 * Updates an existing local user from the incoming details. The role id is taken from the
	 * user's current role, not from sdp_role. The password is replaced only for users that were
	 * not created locally.
	 */
	private void updatePluginUserToDC(HttpServletRequest request,Properties userInfoProps,String sdp_role,String userName, String domainName,String customerIDS) throws Exception
	{
		String email = request.getParameter("email");
		String phNum = request.getParameter("phNumber");
		String algorithm = request.getParameter("algorithm");
		String password =null;
		String salt =null;
		// Same choice as in addPluginUserToDC: a missing algorithm or "1" means MD5 fields, and
		// anything else means bcrypt fields.
		if(algorithm != null && !algorithm.equalsIgnoreCase("1")){
			password = request.getParameter("bpassword");
			salt = request.getParameter("bsalt");
			algorithm = "bcrypt";
		}else{
			password = request.getParameter("password");
			salt = request.getParameter("salt");
			algorithm = "MD5";
		}	
		String createdtime = request.getParameter("createdtime");
		String dcRole = (String)sdpDCRole.get(sdp_role);
		Long login_id =  (Long)userInfoProps.get("LOGIN_ID");
		String role_ID =  String.valueOf(DCCoreUserHandler.getRoleIdForUser(login_id));
		// The isAdmin flag comes from the role of the requesting login, not from the user being
		// modified.
		boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
		boolean isUserCreatedByDC =  DMOnPremiseUserUtil.isUserCreatedByDC(login_id);
		JSONObject modUserObj = new JSONObject();
		modUserObj.put("loginID", login_id);        
		modUserObj.put("IS_PLUGIN_USER", "true");
		modUserObj.put("USER_EMAIL_ID", email);
		modUserObj.put("USER_PH_NO", phNum);
		modUserObj.put("USER_LOCALE", "en_US");
		modUserObj.put("role_ID", role_ID);
		modUserObj.put("contactinfoID", String.valueOf(userInfoProps.get("CONTACTINFO_ID")));
		modUserObj.put("isAdmin", isAdmin);
		modUserObj.put("sCustomerIDs", customerIDS);
		modUserObj.put("domainName", domainName);
		modUserObj.put("userName", userName);
		modUserObj.put("mdmScope", 0);
		modUserObj.put("scope", 0);
		List roleNameList = new ArrayList();
		roleNameList.add("All_Managed_Computer");
		roleNameList.add("All_Managed_Mobile_Devices");
		List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
		roleNameList.addAll(editionAndEnterpriseRoles);
		String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
		if (enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true")) {
			roleNameList.add("RESTRICT_USER_TASKS");
		}
		List<Long> list = DCCoreUserHandler.getRoleList(role_ID);
		List<Long> roleIdsList = DCCoreUserHandler.getRoleIdsFromRoleName(roleNameList);
		roleIdsList.addAll(list);
		modUserObj.put("roleIdsList", roleIdsList);
		Object summaryGroupID = DCCoreUserHandler.getSummaryGroupID(role_ID);
		modUserObj.put("summaryGroupID", summaryGroupID);
		// A user created locally keeps its own password. For any other user, the incoming password
		// goes into the modify call, and the login link and stored hash are refreshed afterwards.
		if(isUserCreatedByDC){
			DCUserHandler.getInstance().modifyUser(modUserObj);
		}else{
			modUserObj.put("password", password);
			DCUserHandler.getInstance().modifyUser(modUserObj);
		}
		if(!isUserCreatedByDC){
			DCUserHandler.addOrUpdateDCAaaLogin(login_id,"HelpDesk",true);
			DCUserHandler.updateLoginPswd(login_id,password,salt,createdtime,algorithm);
		}
		DCEventLogUtil.getInstance().addEvent(703, "SDP-SYSTEM-USER", null, "dc.sdp.SDP_USER_MODIFIED", userName, true);
	}

	/**
	 * Builds a name-to-value map of the request parameters for one log line. The API key, password
	 * and salt parameters are left out.
	 */
	private void logParamsName(HttpServletRequest request){
		String action = request.getParameter("action");    
		Map paramMap = new Hashtable();
		Enumeration paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements())
		{
			String paramName = (String)paramNames.nextElement();
			// Keys and password data are never logged
			if(paramName.equalsIgnoreCase("apiKey") || paramName.equalsIgnoreCase("password") || paramName.equalsIgnoreCase("bpassword")
					|| paramName.equalsIgnoreCase("salt") || paramName.equalsIgnoreCase("bsalt")){
				continue;
			}
			String[] paramValues = request.getParameterValues(paramName);
			String paramValue = "";
			// A single value is kept as is. Repeated values are joined with commas, so ids=1,
			// ids=2, ids=3 becomes "1,2,3".
			if (paramValues.length == 1)
			{
				paramValue = paramValues[0];
			}
			else
			{
				for (int i=0; i < paramValues.length; i++) {
					paramValue += paramValues[i];
					if (i < paramValues.length - 1) {
						paramValue += ",";
					}
				}
			}
			paramMap.put(paramName, paramValue);
		}
		// The comparison ignores case, so it matches the addPlugInUser action that dispatch
		// accepts.
		if(action.equalsIgnoreCase("addPluginUser")){
			logger.log(Level.INFO, " User parameters are successfully passed from SDP to DC");
			logger.log(Level.INFO, "Creating the account for Helpdesk user : " + paramMap.get("userName"));
		}
		// Logged at SEVERE for every request, so the parameters show up even when lower levels are
		// filtered out.
		logger.log(Level.SEVERE,"SDP Requested action {0} and Params : {1}",new Object[]{action, paramMap});  
	}

	/**
	 * Adds or modifies one branch office and reports the outcome as opStatusResult and messageStr
	 * properties. Any exception inside becomes a Failure result instead of reaching the batch
	 * loop. A new branch also gets the customer's default replication policy.
	 */
	private Properties addEachBranchOffice(String customerName,String oldRemoteOfficeName,String branchOfficeName,HttpServletRequest request) throws Exception {
		Properties statusMessage = new Properties();
		String opStatusResult = "";
		String messageStr = "";
		try {
			Long customerIDLong = getCustomerID(customerName);
			Long branchId = BranchOfficeUtil.getBranchOfficeID(oldRemoteOfficeName, customerIDLong);
			DynaActionForm branchOfficeForm = getBranchOfficeDynaForm(request,branchId);
			if(!oldRemoteOfficeName.equalsIgnoreCase(branchOfficeName)){
				branchOfficeForm.set("oldBranchOfficeName", oldRemoteOfficeName);
			}
			String customerId = request.getParameter("customerId");
			if(customerId != null){
				branchOfficeForm.set("customerList", customerId);
			}else{
				customerId = customerIDLong.toString();
				branchOfficeForm.set("customerList", customerIDLong.toString());
			}
			branchOfficeForm.set("branchId", branchId);
			branchOfficeForm.set("branchOfficeName", branchOfficeName);
			if(branchId == -1){
				branchOfficeForm.set("communicationType", "false");
				branchOfficeForm.set("https", false);
				branchOfficeForm.set("replicationPolicyId", ReplicationPolicyUtil.getDefaultRepPolicyId(customerIDLong));
			}
			Map msiMap = branchOfficeForm.getMap();
			logger.log(Level.FINE,"msiMap... "+msiMap);
			JSONObject resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request, request.getLocale());
			String resultStr = (String)resultJSON.get("displayMessage");
			if(resultStr.contains("true:Successfully Added Branch Office")){
				opStatusResult = "Success";
				messageStr = "BranchOffice "+branchOfficeName+" added successfully.";
			}else if (resultStr.contains("true:Successfully modified Branch Office")){
				opStatusResult = "Success";
				messageStr = "BranchOffice "+branchOfficeName+" modified successfully.";
			}else{
				opStatusResult = "Failure";
				messageStr = "Some Problem while add/upadte of agent and branchOffice. "+branchOfficeName+" ResultStr is "+resultStr;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while Adding/Modifying '"+branchOfficeName+"'", ex);
			opStatusResult = "Failure";
			messageStr = "Problem while add/update branchOffice "+branchOfficeName;
		}
		statusMessage.put("opStatusResult",opStatusResult);
		statusMessage.put("messageStr",messageStr);
		return statusMessage;
	}
}
