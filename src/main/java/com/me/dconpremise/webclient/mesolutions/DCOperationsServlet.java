/*
 * Serves an HTTP endpoint that carries out administrative operations and answers with small XML
 * status documents. Each request enters doPost. On an MSP installation doPost first logs in the
 * supplied dcusername and dcpassword through PAM, then branches on the operation parameter:
 * applyLicense saves the request body as a license file and upgrades with it, getCustomerID is
 * handed to DCPluginUtil, and any other value goes to generateXMLOutput. The user, customer,
 * branch office, mail and helpdesk helpers each return a Properties holding retOpStatusResult and
 * retMessageStr, the two keys generateXMLOutput reads and escapes into an operation element.
 * Besides the static logger the servlet keeps no fields, so requests share no state here.
 */
package com.me.dconpremise.webclient.mesolutions;

import com.adventnet.authentication.PAM;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dconpremise.webclient.admin.LicenseUpgradeAction;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.onpremise.server.sdp.DCCredentialHandler;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Apart from addServerConfig, which fills a Properties passed in, every operation helper below
 * reports its outcome only through the retOpStatusResult and retMessageStr keys. Most of them
 * catch their own exceptions, so a failure turns into a Failure reply rather than an HTTP error.
 */
public class DCOperationsServlet extends HttpServlet {
	private static Logger logger = Logger.getLogger(DCOperationsServlet.class.getName());

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.log(Level.INFO, "In DCOperationsServlet init created ....");
	}

	/**
	 * GET is treated exactly like POST. Any exception from doPost is logged and swallowed here, so
	 * the container never sees it and no error status is set from this method.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			logger.log(Level.INFO, "In DCOperationsServlet doGet()");
			doPost(request, response);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred.", e);
		}
	}

	/**
	 * The credentials are read before the MSP check but are only verified on an MSP installation;
	 * otherwise the operation runs without a login through this servlet.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String dcUserName = request.getParameter("dcusername");
		String dcPassword = request.getParameter("dcpassword");
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(isMSP) {
			// When validation fails, doUserPassValidation has already written the Failure XML and
			// closed the writer, so returning at once keeps a second reply from being written.
			if (!doUserPassValidation(dcUserName, dcPassword, request, response)) {
				return;
			}
		}

		String operation = request.getParameter("operation");
		// A request without an operation parameter falls through every branch and gets an empty
		// response body.
		if (operation != null) {
			Properties resultProps = null;
			try {
				// This match is case-sensitive, while getCustomerID below is matched ignoring
				// case. For example, "GETCUSTOMERID" reaches DCPluginUtil, but "APPLYLICENSE" does
				// not reach applyLicense.
				if (operation.equals("applyLicense")){
					applyLicense(request,response);
					return;
				} else {
					// The negated test sends every operation value other than getCustomerID to the
					// XML reply, using resultProps as it stands at this point. Only getCustomerID
					// falls through to the DCPluginUtil call.
					if(!operation.equalsIgnoreCase("getCustomerID"))	{
						generateXMLOutput(request, response, resultProps);
						return;
					}
					DCPluginUtil.getInstance().getCustomerID(request,response);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					resultProps = new Properties();
					resultProps.setProperty("retOpStatusResult", "Failure");
					resultProps.setProperty("retMessageStr", "Problem while executing in doPost in DCOperationsServlet.");
					generateXMLOutput(request, response, resultProps);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when PAM.login completes without throwing. On any exception it logs the
	 * user name (never the password), writes a Failure reply itself and returns false, so the
	 * caller must stop and write nothing further.
	 */
	private boolean doUserPassValidation(String dcUserName, String dcPassword, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			PAM.login(dcUserName, dcPassword, "System", request);
			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
			logger.log(Level.WARNING,
					"Exception while authenticating login details. dcUserName:" + dcUserName);
			Properties tempProps = new Properties();
			tempProps.setProperty("retOpStatusResult", "Failure");
			tempProps.setProperty("retMessageStr", "Problem while authenticating the login details.");
			try {
				generateXMLOutput(request, response, tempProps);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Creates a user from the userName, password, roleId and customerNames parameters. Note that
	 * the roleId parameter carries a role name, which getRoleID turns into an id. Always returns a
	 * Properties; any exception becomes a Failure message naming the user.
	 */
	private Properties addUser(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String userName = request.getParameter("userName");
		String password = request.getParameter("password");
		String roleName = request.getParameter("roleId");
		String customerNames = request.getParameter("customerNames");

		try {
			String roleId = DCCoreUserHandler.getRoleID(roleName);
			String[] custArr = null;
			// A null value, or "All Customers" in any letter case, leaves custArr null. Otherwise
			// the names are split on commas without trimming, so "Acme,Beta" gives two names while
			// "Acme, Beta" gives "Acme" and " Beta".
			if (customerNames != null && !customerNames.equalsIgnoreCase("All Customers")) {
				custArr = customerNames.split(",");
			}

	        String assocCustNamesStr = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(custArr);
	        //If UserRoleMapping table already contains a mapping for a role and customer, avoid mapping again.
	        assocCustNamesStr = DCCoreUserHandler.getCustomerIdListForRole(roleId, assocCustNamesStr);

			JSONObject obj = new JSONObject();
			obj.put("userName", userName);
			obj.put("loginName", userName);
			obj.put("password", password);
			obj.put("role_ID", roleId);
			obj.put("isDCUser", true);
			obj.put("sCustomerIDs", assocCustNamesStr);
			// Both scope values are fixed at 0 whatever the request says.
			obj.put("mdmScope", 0);
			obj.put("scope", 0);

			//Common role for all verticals
			List roleNameList = new ArrayList();
			roleNameList.add("All_Managed_Computer");
			roleNameList.add("All_Managed_Mobile_Devices");
			String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
				// RESTRICT_USER_TASKS is added only when the setting exists and is not "true". A
				// null setting leaves it out, just as "true" does.
				if(enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true"))
				{
					roleNameList.add("RESTRICT_USER_TASKS");
				}
			List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
			roleNameList.addAll(editionAndEnterpriseRoles);

			//Get role based portal access roles
			List<Long> list = DCCoreUserHandler.getRoleList(roleId);
			List<Long> roleIdsList = DCCoreUserHandler.getRoleIdsFromRoleName(roleNameList);
			// The final list holds the ids of the fixed and edition role names, followed by the
			// ids that getRoleList returns for the chosen role.
			roleIdsList.addAll(list);

			obj.put("roleIdsList", roleIdsList);


			DCUserHandler.getInstance().addUser(obj);

			opStatusResult = "Success";
			messageStr = "User " + userName + " added successfully in DC.";
			// The credential handler is re-initialised only after addUser returns normally. A
			// failed add skips it, because the exception jumps straight to the catch.
			DCCredentialHandler.init();
		} catch (Exception e) {
			e.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while adding user " + userName + " in DC.";
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Updates an existing user found by userName. The oldpassword parameter is read but its value
	 * is not used, and newpassword is sent as the password. Unlike addUser, this method does not
	 * filter the customer ids through getCustomerIdListForRole, and it sends role names rather
	 * than role ids.
	 */
	private Properties modifyUser(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String userName = request.getParameter("userName");
		request.getParameter("oldpassword");
		String newPassword = request.getParameter("newpassword");
		String roleName = request.getParameter("roleId");
		String customerNames = request.getParameter("customerNames");

		try {
			Properties userInfoProps = DCCoreUserHandler.getUserInfo(userName, null);

			Long loginId = DCCoreUserHandler.getLoginIdForUser(userName);
			String roleID = DCCoreUserHandler.getRoleID(roleName);

			String[] custArr = null;
			// Same customer-name rule as in addUser: null or "All Customers" gives a null array,
			// and anything else is split on commas without trimming.
			if (customerNames != null && !customerNames.equalsIgnoreCase("All Customers")) {
				custArr = customerNames.split(",");
			}

	        String assocCustNamesStr = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(custArr);

			JSONObject obj = new JSONObject();
			obj.put("loginID", loginId);
			obj.put("role_ID", roleID);
			// CONTACTINFO_ID is taken from the stored user info and sent as a string. If the key
			// is missing, String.valueOf yields the text "null".
			obj.put("contactinfoID", String.valueOf(userInfoProps.get("CONTACTINFO_ID")));
			obj.put("isAdmin", false);
			obj.put("sCustomerIDs", assocCustNamesStr);
			obj.put("userName", userName);
			obj.put("password", newPassword);

			obj.put("mdmScope", 0);
			obj.put("scope", 0);

			//Common role for all verticals
			List roleNameList = new ArrayList();
			roleNameList.add("All_Managed_Computer");
			roleNameList.add("All_Managed_Mobile_Devices");
			String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
				if(enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true"))
				{
					roleNameList.add("RESTRICT_USER_TASKS");
				}
			List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
			roleNameList.addAll(editionAndEnterpriseRoles);
			obj.put("roleNameList", roleNameList);
			// Both branches make the same call, so the role name does not change what is sent. A
			// null roleId parameter makes equals throw inside the try, which turns into a Failure
			// reply.
			if (roleName.equals("Administrator")) {
				DCUserHandler.getInstance().modifyUser(obj);
			} else {
				DCUserHandler.getInstance().modifyUser(obj);
			}

			// As in addUser, the credential handler is re-initialised only after modifyUser
			// returns normally.
			DCCredentialHandler.init();

			opStatusResult = "Success";
			messageStr = "User " + userName + " modified successfully in DC.";
		} catch (Exception e) {
			e.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while modifying user " + userName + " in DC.";
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Adds the user when no account with this name exists and modifies it otherwise, using the
	 * password parameter in both cases. The lookups before the branch sit outside any try and can
	 * propagate to the caller; only the add or modify step itself is turned into a Failure reply.
	 * Unlike addUser and modifyUser, it never adds RESTRICT_USER_TASKS and does not re-initialise
	 * DCCredentialHandler.
	 */
	private Properties addOrModifyUser(HttpServletRequest request)
			throws Exception {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String userName = request.getParameter("userName");
		String password = request.getParameter("password");
		String newPassword = password;
		String roleName = request.getParameter("roleId");
		String customerNames = request.getParameter("customerNames");

		String roleId = DCCoreUserHandler.getRoleID(roleName);

		String[] custArr = null;
		if (customerNames != null && !customerNames.equalsIgnoreCase("All Customers")) {
			custArr = customerNames.split(",");
		}

        String assocCustNamesStr = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(custArr);
        //If UserRoleMapping table already contains a mapping for a role and customer, avoid mapping again.
        assocCustNamesStr = DCCoreUserHandler.getCustomerIdListForRole(roleId, assocCustNamesStr);

		// The branch is chosen by this existence check. For example, a name with no account takes
		// the add path with roleIdsList, while an existing name takes the modify path with
		// roleNameList.
		boolean userAccountAvailable = DCCoreUserHandler.isUserAccountAvailable(userName, null);
		if (!userAccountAvailable) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("userName", userName);
				obj.put("loginName", userName);
				obj.put("password", password);
				obj.put("role_ID", roleId);
				obj.put("isDCUser", true);
				obj.put("sCustomerIDs", assocCustNamesStr);
				obj.put("mdmScope", 0);
				obj.put("scope", 0);

				//Common role for all verticals
				List roleNameList = new ArrayList();
				roleNameList.add("All_Managed_Computer");
				roleNameList.add("All_Managed_Mobile_Devices");
				List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
				roleNameList.addAll(editionAndEnterpriseRoles);

				//Get role based portal access roles
				List<Long> list = DCCoreUserHandler.getRoleList(roleId);
				List<Long> roleIdsList = DCCoreUserHandler.getRoleIdsFromRoleName(roleNameList);
				roleIdsList.addAll(list);
				obj.put("roleIdsList", roleIdsList);

				DCUserHandler.getInstance().addUser(obj);

				opStatusResult = "Success";
				messageStr = "User " + userName + " added successfully in DC.";
			} catch (Exception e) {
				e.printStackTrace();
				opStatusResult = "Failure";
				messageStr = "Problem while adding user " + userName + " in DC.";
			}
		} else {
			try {
				Properties userInfoProps = DCCoreUserHandler
						.getUserInfo(userName, null);

				Long loginId = DCCoreUserHandler.getLoginIdForUser(userName);

				JSONObject obj = new JSONObject();
				obj.put("loginID", loginId);
				obj.put("role_ID", roleId);
				obj.put("contactinfoID",
						String.valueOf(userInfoProps.get("CONTACTINFO_ID")));
				obj.put("isAdmin", false);
				obj.put("sCustomerIDs", assocCustNamesStr);
				obj.put("userName", userName);
				obj.put("password", newPassword);

				obj.put("mdmScope", 0);
				obj.put("scope", 0);

				//Common role for all verticals
				List roleNameList = new ArrayList();
				roleNameList.add("All_Managed_Computer");
				roleNameList.add("All_Managed_Mobile_Devices");
				List<String> editionAndEnterpriseRoles = DCCoreUserHandler.getEditionAndEnterpriseRoles();
				roleNameList.addAll(editionAndEnterpriseRoles);
				obj.put("roleNameList", roleNameList);

				// Both branches make the same modifyUser call.
				if (roleName.equals("Administrator")) {
					DCUserHandler.getInstance().modifyUser(obj);
				} else {
					DCUserHandler.getInstance().modifyUser(obj);
				}

				opStatusResult = "Success";
				messageStr = "User " + userName + " modified successfully in DC.";
			} catch (Exception e) {
				e.printStackTrace();
				opStatusResult = "Failure";
				messageStr = "Problem while modifying user " + userName + " in DC.";
			}
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Deletes a user only when isOtherAdministrotorAvailable reports another administrator. When
	 * it does not, nothing is deleted and both result strings stay empty. The reply then carries
	 * empty operationstatus and message elements, because generateXMLOutput's defaults apply only
	 * to missing keys, not to empty ones.
	 */
	private Properties deleteUser(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String userName = request.getParameter("userName");

		try {
			Long loginId = DCCoreUserHandler.getLoginIdForUser(userName);

			boolean isOtherAdministrotorAvailable = DCCoreUserHandler
					.isOtherAdministrotorAvailable(userName, null);
			if(isOtherAdministrotorAvailable) {
				JSONObject deleteUserJObj = new JSONObject();
				deleteUserJObj.put("loginID", loginId);
				// isPluginUser is always false for deletions made through this servlet.
				deleteUserJObj.put("isPluginUser", false);
				DCUserHandler.getInstance().deleteUser(deleteUserJObj);

				opStatusResult = "Success";
				messageStr = "User " + userName + " deleted successfully in DC.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while deleting user " + userName + " in DC.";
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Adds a customer by name, with an optional e-mail address. addCustomer returning -1 or -2 is
	 * reported as Failure; any other id counts as Success.
	 */
	private Properties addCustomer(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String customerName = request.getParameter("customerName");
		String emailID = request.getParameter("emailID");
		Properties customerInfo = new Properties();
		try {
			// The e-mail is stored only when present, because a Properties, being a Hashtable,
			// throws on a null value.
			if (emailID != null) {
				customerInfo.put("CUSTOMER_EMAIL", emailID);
			}
			Long custID = CustomerInfoUtil.getInstance().addCustomer(customerName, customerInfo);
			if (custID == -1L || custID == -2L) {
				opStatusResult = "Failure";
				messageStr = "Customer " + customerName + " already exists Or some other problem occured whill adding this customer. ";
			} else {
				opStatusResult = "Success";
				messageStr = "Customer " + customerName + " added successfully.";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while adding customer " + customerName;
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Deletes one customer identified by customerID, customerName or both. A non-numeric
	 * customerID makes parseLong throw, which becomes a Failure reply that echoes both parameters.
	 */
	private Properties deleteCustomer(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String customerName = request.getParameter("customerName");
		String custID = request.getParameter("customerID");
		Locale locale = null;
		Long userID = null;
		try {
			Long customerId = null;
			if (custID != null) {
				customerId = Long.parseLong(custID);
			}

			// A non-empty name takes precedence over the id. For example, customerID=5 with
			// customerName=Acme deletes whatever id the name lookup returns for Acme, while
			// customerID=5 with no name deletes customer 5.
			if (customerId == null || (customerName != null && !customerName.equals(""))) {
				customerId = Long.valueOf(CustomerInfoUtil.getInstance().getCustomerIdListFromNames(new String[] { customerName }));
			}

			CustomerInfoUtil.getInstance().deleteCustomer(customerId, null);

			opStatusResult = "Success";
			messageStr = "Customer with id " + customerId + " and name " + customerName + " deleted successfully.";
		} catch (Exception ex) {
			logger.log(Level.WARNING, "--> Exception while trying to delete customer.. ", ex);
			opStatusResult = "Failure";
			messageStr = "Problem while deleting customer " + customerName + " or customerID " + custID;
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Adds or modifies a branch office by filling the Struts BranchOfficeForm and handing its map
	 * to BranchOfficeWebclientUtil.createModifyMSIFiles. Success is judged only by substrings of
	 * the displayMessage the utility returns.
	 */
	private Properties addBranchOffice(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String branchOfficeName = request.getParameter("branchOfficeName");
		String customerName = request.getParameter("customerName");

		try {
			ModuleConfig moduleConfig = (ModuleConfig) request
					.getAttribute("org.apache.struts.action.MODULE");
			// The Struts module config is looked for on the request first and then on the servlet
			// context. It is also stored under moduleConfig on the request.
			if (moduleConfig == null) {
				moduleConfig = (ModuleConfig) getServletContext()
						.getAttribute("org.apache.struts.action.MODULE");
			}
			request.setAttribute("moduleConfig", moduleConfig);

			DynaActionForm branchOfficeForm = SYMConfigUtil
					.getDynaActionForm(moduleConfig, "BranchOfficeForm");
			// A customerId parameter is used as given. Without it, the customerName is converted
			// into ids through createAndGetCustomerIDS.
			if (request.getParameter("customerId") != null) {
				branchOfficeForm.set("customerList", request.getParameter("customerId"));
			} else {
				String customerId = CustomerInfoUtil.getInstance().createAndGetCustomerIDS(new String[] { customerName });
				branchOfficeForm.set("customerList", customerId);
			}
			branchOfficeForm.set("branchOfficeName", branchOfficeName);
			branchOfficeForm.set("pollingInt", request.getParameter("pollingInt"));
			// dataTransferRate is required: a missing or non-numeric value makes Long.valueOf
			// throw, which turns into the Failure reply below.
			branchOfficeForm.set("dataTransferRate", Long.valueOf(request.getParameter("dataTransferRate")));
			branchOfficeForm.set("communicationType", request.getParameter("communicationType"));
			branchOfficeForm.set("https", Boolean.valueOf(request.getParameter("enableHttps")));
			if (request.getParameter("branchId") != null) {
				branchOfficeForm.set("branchId", Long.valueOf(request.getParameter("branchId")));
			}
			if (request.getParameter("computerNameList") != null) {
				branchOfficeForm.set("computerNameList", request.getParameter("computerNameList"));
			} else {
				branchOfficeForm.set("computerNameList", "");
			}
			branchOfficeForm.set("enableProxy", Boolean.valueOf(request.getParameter("enableProxy")));
			// enableProxy is required as well: without it, equalsIgnoreCase is called on null and
			// throws, although Boolean.valueOf on the line above quietly gives false. Proxy fields
			// are copied only when it equals "true" in any letter case.
			if (request.getParameter("enableProxy").equalsIgnoreCase("true")) {
				branchOfficeForm.set("proxyServerName", request.getParameter("proxyServerName"));
				branchOfficeForm.set("portNumber", request.getParameter("portNumber"));
				branchOfficeForm.set("proxyUserName", request.getParameter("proxyUserName"));
				branchOfficeForm.set("proxyPassword", request.getParameter("proxyPassword"));
			}

			// The domain and distribution server fields are copied only when communicationType is
			// the text "true"; any other value, or none, leaves them unset.
			if ((request.getParameter("communicationType") != null) && (request.getParameter("communicationType").equalsIgnoreCase("true"))) {
				branchOfficeForm.set("domainName", request.getParameter("domainName"));
				branchOfficeForm.set("dsName", request.getParameter("dsName"));
				branchOfficeForm.set("dsIP", request.getParameter("dsIP"));
				branchOfficeForm.set("dsHttpPort", request.getParameter("dsHttpPort"));
				branchOfficeForm.set("dsHttpsPort", request.getParameter("dsHttpsPort"));
			}
			Map msiMap = branchOfficeForm.getMap();
			logger.log(Level.FINE, "msiMap... " + msiMap);
			JSONObject resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request,request.getLocale());

			String resultStr = (String) resultJSON.get("displayMessage");
			// The two success phrases tell an add from a modify. Any other displayMessage,
			// including one the utility marks as failed, becomes a Failure that quotes the raw
			// result.
			if (resultStr.contains("true:Successfully Added Branch Office")) {
				opStatusResult = "Success";
				messageStr = "BranchOffice " + branchOfficeName + " added successfully.";
			} else if (resultStr.contains("true:Successfully modified Branch Office")) {
				opStatusResult = "Success";
				messageStr = "BranchOffice " + branchOfficeName + " modified successfully.";
			} else {
				opStatusResult = "Failure";
				messageStr = "Some Problem while add/upadte of agent and branchOffice. " + branchOfficeName  + " ResultStr is " + resultStr;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while add/update of branchName : " + branchOfficeName, ex);
			opStatusResult = "Failure";
			messageStr = "Problem while add/update branchOffice " + branchOfficeName;
		}
		// This line runs after every attempt, including successful ones, so it is logged at
		// WARNING level whatever the outcome.
		logger.log(Level.WARNING, "add/update of branchName : {0} Error Message {1} ", new Object[]{branchOfficeName, messageStr});
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Deletes a branch office by branchId and branchOfficeName. Trimming both parameters and
	 * parsing the id happen before the try, so a missing parameter or a non-numeric id throws out
	 * of this method instead of producing a Failure reply.
	 */
	private Properties deleteBranchOffice(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		String branchIdString = request.getParameter("branchId").trim();

		String branchName = request.getParameter("branchOfficeName").trim();
		Long branchId = new Long(branchIdString);
		logger.log(Level.INFO, "Deleting branch : " + branchIdString);

		try {
			Long customerID = null;
			Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
			DataObject branchDO = SyMUtil.getPersistence().get("BranchOfficeDetails", crit);
			// When no BranchOfficeDetails row matches the id, customerID stays null and is passed
			// to deleteBranchOffice as null. A false return from deleteBranchOffice is reported as
			// Failure.
			if (!branchDO.isEmpty()) {
				customerID = (Long) branchDO.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
			}

			if (BranchOfficeUtil.deleteBranchOffice(branchId,  branchName, customerID,  null)) {
				opStatusResult = "Success";
				messageStr = "BranchOffice " + branchName + " deleted successfully.";
			} else {
				opStatusResult = "Failure";
				messageStr = "Problem while deleting agent and branchOffice " + branchName;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while deleting branch ID : " + branchId, e);
			opStatusResult = "Failure";
			messageStr = "Problem while deleting branchOffice " + branchName + " or branchOfficeID " + branchId;
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Saves SMTP settings built from the request. Errors while converting the parameters, such as
	 * a missing port, are caught here like save errors and reported as Failure.
	 */
	private Properties addOrUpdateMailSettings(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();
		try {
			Properties props = convertReqParmsToMailProps(request);
			SettingsUtil.saveSmtpConfig(props);

			opStatusResult = "Success";
			messageStr = "Mail Server Settings saved successfully.";
		} catch (Exception ex) {
			ex.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while doing the Update MailServerSettings operation.";
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);

		return retProps;
	}

	/**
	 * Stores ServiceDesk Plus server settings under the fixed application name HelpDesk. When any
	 * of helpdeskHost, helpdeskPort or helpdeskProtocol is missing, nothing is saved, but the
	 * reply still reports Success.
	 */
	private Properties addOrUpdateHelpdeskSetting(HttpServletRequest request) {
		String opStatusResult = "";
		String messageStr = "";
		Properties retProps = new Properties();

		try {
			String serviceDeskPlusEnabledStr = request.getParameter("ENABLE_SERVICEDESK_PLUS");

			logger.log(Level.INFO, "MSPCL : serviceDeskPlusEnabled  "
					+ serviceDeskPlusEnabledStr);

			boolean serviceDeskPlusEnabled = Boolean.valueOf(serviceDeskPlusEnabledStr);
			String appName = "HelpDesk";
			String helpdeskHost = request.getParameter("helpdeskHost");
			String helpdeskPort = request.getParameter("helpdeskPort");
			String helpdeskProtocol = request.getParameter("helpdeskProtocol");
			request.getParameter("action");
			String isEnabled = request.getParameter("isEnabled");
			String sdpAuthKey = request.getParameter("sdpAuthKey");

			Properties serverProps = new Properties();
			if ((appName != null) && (helpdeskHost != null)
					&& (helpdeskPort != null) && (helpdeskProtocol != null)) {

				// sdpEnabled defaults to "true" when isEnabled is not sent.
				if (isEnabled != null) {
					serverProps.put("sdpEnabled", isEnabled);
				} else {
					serverProps.put("sdpEnabled", "true");
				}

				if (sdpAuthKey != null) {
					// The auth key is stored only in its Encoder.convertToNewBase form, never as
					// received.
					sdpAuthKey = Encoder.convertToNewBase(sdpAuthKey);
					serverProps.put("sdpAuthKey", sdpAuthKey);
				}

				serverProps.put("serverName", helpdeskHost);
				serverProps.put("serverPort", helpdeskPort);
				serverProps.put("serverProtocol", helpdeskProtocol);

				// The previous settings are read before the update so the integration mode can
				// depend on them. For example, a stored IS_ENABLED of Boolean.FALSE forces
				// SDP_INV_INTEGRATION off even when ENABLE_SERVICEDESK_PLUS is "true". Any other
				// stored value, or no stored settings, makes the parsed flag decide, and a missing
				// flag parses as false.
				Properties props = SolutionUtil.getInstance().getServerSettings(appName);

				SolutionUtil.getInstance().addOrUpdateServerSettings(appName, serverProps);

				if ((props != null) && (Boolean.FALSE.equals(props.get("IS_ENABLED")))) {
					SolutionUtil.getInstance().setIntegrationMode(Boolean.valueOf(false), "SDP_INV_INTEGRATION");
				} else {
					SolutionUtil.getInstance().setIntegrationMode(Boolean.valueOf(serviceDeskPlusEnabled), "SDP_INV_INTEGRATION");
				}

				// Re-initialising SolutionUtil follows the writes, so they are done before it
				// rebuilds its object.
				SolutionUtil.reInitializeObject();
			}

			opStatusResult = "Success";
			messageStr = "ServiceDesk Plus Server Settings updated Successfully in DC.";
		} catch (Exception e) {
			e.printStackTrace();
			opStatusResult = "Failure";
			messageStr = "Problem while add/updating Helpdesk Details in DC.";
		}
		retProps.setProperty("retOpStatusResult", opStatusResult);
		retProps.setProperty("retMessageStr", messageStr);
		return retProps;
	}

	/**
	 * Builds the SMTP Properties that saveSmtpConfig receives. The port must parse as an integer
	 * or parseInt throws. The port and the three flags are stored as Integer and Boolean objects
	 * rather than strings.
	 */
	private Properties convertReqParmsToMailProps(HttpServletRequest request) {
		Properties props = new Properties();

		String serverName = request.getParameter("serverName");
		Integer port = Integer.parseInt(request.getParameter("port"));
		String userName = request.getParameter("userName");
		String password = request.getParameter("password");
		Boolean needAuthentication = Boolean.valueOf(request
				.getParameter("needAuthentication"));
		String senderName = request.getParameter("senderName");
		String senderAddress = request.getParameter("senderAddress");
		String tlsEnabled = request.getParameter("tlsEnabled");
		String smtpsEnabled = request.getParameter("smtpsEnabled");

		if (props != null) {
			// Properties rejects null values, so a missing serverName or senderAddress throws
			// here. With needAuthentication true, a missing userName or password throws as well;
			// the caller turns any of these into a Failure reply.
			props.put("smtpHost", serverName);
			props.put("smtpPort", port);
			props.put("needAuthentication", needAuthentication);
			if (senderName != null) {
				props.put("senderName", senderName);
			}
			props.put("senderAddress", senderAddress);
			if (needAuthentication) {
				props.put("smtpUserName", userName);
				props.put("smtpPassword", password);
			}
			// TLS and SMTPS default to Boolean.FALSE when their parameters are absent. A present
			// value that is not "true" also gives false.
			if (tlsEnabled != null) {
				props.put("tlsEnabled", Boolean.valueOf(tlsEnabled));
			} else {
				props.put("tlsEnabled", Boolean.FALSE);
			}
			if (smtpsEnabled != null) {
				props.put("smtpsEnabled", Boolean.valueOf(smtpsEnabled));
			} else {
				props.put("smtpsEnabled", Boolean.FALSE);
			}
		}
		return props;
	}

	/**
	 * Writes the reply and closes the writer, so it can be called only once per response. Keys
	 * that are absent fall back to "NA" and "No Message Available". For example, Success with
	 * "Saved" gives
	 * <operation><operationstatus>Success</operationstatus><message>Saved</message></operation>.
	 * Exceptions are logged and rethrown to the caller.
	 */
	public void generateXMLOutput(HttpServletRequest request, HttpServletResponse response, Properties outProps) throws Exception {
		try {

			String opStatusResult = outProps.getProperty("retOpStatusResult", "NA");
			String messageStr = outProps.getProperty("retMessageStr", "No Message Available");

			response.setHeader("Content-Type", "text/xml;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter pout = response.getWriter();
			pout.print("<operation>");
			logger.log(Level.FINE, " Output Mesg from DC :: " + messageStr);
			pout.print("<" + "OPERATIONSTATUS".toLowerCase() + ">" + replaceSPLChar(opStatusResult) + "</" + "OPERATIONSTATUS".toLowerCase() + ">");
			pout.print("<" + "MESSAGE".toLowerCase() + ">" + replaceSPLChar(messageStr) + "</" + "MESSAGE".toLowerCase() + ">");
			pout.print("</operation>");
			pout.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, " Exception while trying to generate xml.", e);
			throw e;
		}
	}

	private String replaceSPLChar(String replaceStr) throws Exception {
		if ((replaceStr != null) && (!"".equals(replaceStr))) {
			// The ampersand is escaped first so the entities added by the later replacements are
			// not escaped again. For example, "a<b" becomes "a&lt;b"; the other order would turn
			// it into "a&amp;lt;b". Null and empty strings are returned unchanged, and a null is
			// then printed as "null" by the concatenation in generateXMLOutput.
			replaceStr = replaceStr.replaceAll("&", "&amp;");
			replaceStr = replaceStr.replaceAll("<", "&lt;");
			replaceStr = replaceStr.replaceAll(">", "&gt;");
			replaceStr = replaceStr.replaceAll("\"", "&quot;");
		}
		return replaceStr;
	}

	/**
	 * Writes a DCVersionDetails document with one VersionInfo element. Its attributes carry the
	 * product title, version and build number from ProductUrlLoader, the MSP flag as "true" or
	 * "false", and the installation directory. Exceptions are printed only, so a failure can leave
	 * the response empty.
	 */
	public static void getDCServerVersionDetails(HttpServletRequest request, HttpServletResponse response) {
		try {
			ServletOutputStream out = response.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCVersionDetails");

			Element e = responseDoc.createElement("VersionInfo");
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			e.setAttribute("productname", ProductUrlLoader.getInstance().getValue("title"));
			e.setAttribute("productversion", ProductUrlLoader.getInstance().getValue("productversion"));
			e.setAttribute("buildnumber", ProductUrlLoader.getInstance().getValue("buildnumber"));
			e.setAttribute("isMSP", String.valueOf(isMSP));
			e.setAttribute("dcServerLocation", SyMUtil.getInstallationDir());

			root.appendChild(e);

			responseDoc.appendChild(root);
			// The content type is set after the output stream is obtained but before anything is
			// written to it.
			response.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Serialises the customer DataObject, fetched with a null Criteria, into an in-memory buffer
	 * first. This lets the exact Content-Length be set before the bytes are copied to the
	 * response.
	 */
	private void getAllCustomerID(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			DataObject data = CustomerInfoUtil.getInstance().getCustomerInfoDOForAPI((Criteria) null);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			Do2XmlConverter.transform(data, bytestream, "DCOperationsServlet", true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves plugin server settings for the application that getProductAppName derives from pname,
	 * and writes the outcome into the caller's resultProps. Success is set only after every
	 * SolutionUtil call returns. On an exception, the stack trace is printed and resultProps keeps
	 * whatever was already set.
	 */
	private void addServerConfig(HttpServletRequest request, HttpServletResponse response, Properties resultProps) {
		try {
			Properties serverProps = new Properties();
			String serverName = request.getParameter("serverName");
			String serverPort = request.getParameter("serverPort");
			String serverProtocol = request.getParameter("serverProtocol");
			String isPlugInMode = request.getParameter("isPlugInMode");
			String isShowLeftTree = request.getParameter("isShowLeftTree");
			String pname = request.getParameter("pname");
			if (serverName == null || serverName.trim().length() == 0) {
				resultProps.setProperty("retOpStatusResult", "Failure");
				resultProps.setProperty("retMessageStr", "Server Name is Empty");
			}
			if (serverPort == null || serverPort.trim().length() == 0) {
				resultProps.setProperty("retOpStatusResult", "Failure");
				resultProps.setProperty("retMessageStr", "Server Port is Empty");
			}
			if (serverProtocol == null || serverProtocol.trim().length() == 0) {
				resultProps.setProperty("retOpStatusResult", "Failure");
				resultProps.setProperty("retMessageStr", "Server Protocol is Empty");
			}
			if (pname == null || pname.trim().length() == 0) {
				resultProps.setProperty("retOpStatusResult", "Failure");
				resultProps.setProperty("retMessageStr", "Product Name is Empty");
			}
			// A missing or blank isPlugInMode is treated as the string "false", both in the stored
			// settings and in the plugin and column-trim updates below.
			if (isPlugInMode == null || isPlugInMode.trim().length() == 0) {
				isPlugInMode = "false";
			}
			serverProps.put("serverName", serverName);
			serverProps.put("serverPort", serverPort);
			serverProps.put("serverProtocol", serverProtocol);
			serverProps.put("isPlugInMode", isPlugInMode);
			if (isShowLeftTree != null) {
				serverProps.put("isShowLeftTree", isShowLeftTree);
			}
			String appname = SolutionUtil.getInstance().getProductAppName(pname);
			SolutionUtil.getInstance().addOrUpdateServerSettings(appname, serverProps);
			SolutionUtil.getInstance().addOrUpdatePluginParams(pname, isPlugInMode);

			SolutionUtil.getInstance().updateColumnTrimStatusForPulgin(isPlugInMode);

			// The session flag is refreshed only when isShowLeftTree was sent. It takes the value
			// getLeftTreeOption returns after the save, not the raw parameter.
			if (isShowLeftTree != null) {
				boolean isEnabled = SolutionUtil.getInstance().getLeftTreeOption(appname, true);
				if (request.getSession() != null) {
					request.getSession().setAttribute("isLeftTreeEnable", Boolean.valueOf(isEnabled));
				}
			}

			resultProps.setProperty("retOpStatusResult", "Success");
			resultProps.setProperty("retMessageStr", "Sucessfully saved server details");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the raw request body as the license file and returns its path. It does this only when
	 * SaveLicenseFile is "true" in any letter case; otherwise it returns null. On that path the
	 * fileName parameter is replaced by a fixed LicenseFromMSPLite.xml under the lib folder of the
	 * server.dir system property.
	 */
	private String downloadLicenseFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String filePath = null;
		try {
			String licFileName = request.getParameter("fileName");
			String saveCheck = request.getParameter("SaveLicenseFile");
			if(saveCheck != null && saveCheck.equalsIgnoreCase("true")) {
				licFileName = System.getProperty("server.dir") + File.separator + "lib" + File.separator + "LicenseFromMSPLite.xml";
				BufferedInputStream rd = null;
				BufferedOutputStream bos = null;
				OutputStream outStream = null;
				try {
					new File(licFileName);
					// Any existing file is deleted first, so the new file holds only this
					// request's body.
					if(ApiFactory.getFileAccessAPI().isFileExists(licFileName)) {
						ApiFactory.getFileAccessAPI().deleteFile(licFileName);
					}
					outStream = ApiFactory.getFileAccessAPI().writeFile(licFileName);
					bos = new BufferedOutputStream(outStream);
					rd = new BufferedInputStream(request.getInputStream());
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// The body is copied in 1024-byte chunks until read returns -1. filePath is
					// set only after the whole copy succeeds.
					while (-1 != (bytesRead = rd.read(buffer, 0, buffer.length))) {
						bos.write(buffer, 0, bytesRead);
						bos.flush();
					}
					outStream.flush();
					filePath = licFileName;
				} catch (Exception e1) {
					e1.printStackTrace();
					Properties resultProps = new Properties();
					resultProps.put("retOpStatusResult", "Success");
					resultProps.put("retMessageStr", "Failed to save the license file.");
					generateXMLOutput(request, response, resultProps);
					throw new RuntimeException(e1);
				}

				finally {
					try {
						if (rd != null) {
							rd.close();
						}
						if (outStream != null) {
							outStream.close();
						}
						if (bos != null) {
							bos.close();
						}
					} catch (Exception exx) {
						exx.printStackTrace();
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Applies the uploaded license and always answers through generateXMLOutput. The message is
	 * wrapped in ul and li tags, which replaceSPLChar then escapes; for example, a single mismatch
	 * text X is sent as &lt;ul&gt;&lt;li&gt;X&lt;/li&gt;&lt;/ul&gt;.
	 */
	private void applyLicense(HttpServletRequest request,HttpServletResponse response)throws Exception{
		Properties hashOutput = new Properties();
		boolean isSuccess = false;
		String retMessageStr = "";
		try{
			String licFileName = downloadLicenseFile(request, response);
			logger.log(Level.INFO, "licFileNameeee : " + licFileName);
			if(licFileName != null) {
				try{
					// An exception from upgradeLicense is only logged and leaves isSuccess false,
					// so it is handled like a rejected license.
					isSuccess=new LicenseUpgradeAction().upgradeLicense(request,response,licFileName);
				}catch(Exception ex) {
					logger.log(Level.INFO, "License validation Failure. License file does not exist.");
				}

				if(isSuccess){
					retMessageStr = "ManageEngine Desktop and MDM Plugin has been upgraded";
					logger.log(Level.INFO, "License successfully upgraded");
				}

				else{
					logger.log(Level.INFO, "License validation Failure.");
					// Each mismatch or limit message found among the request attributes is
					// appended as its own list item. upgradestatus is used only when none of the
					// three was present.
					if(request.getAttribute("computerLicenseMismatchStatus")!= null ){
						retMessageStr+="<li>"+(String)request.getAttribute("computerLicenseMismatchStatus")+"</li>";
					}
					if(request.getAttribute("deviceLicenseMismatchStatus")!= null ){
						retMessageStr+="<li>"+(String)request.getAttribute("deviceLicenseMismatchStatus")+"</li>";
					}
					if(request.getAttribute("TechLicenseLimitExceedStatus")!= null ){
						retMessageStr+="<li>"+(String)request.getAttribute("TechLicenseLimitExceedStatus")+"</li>";
					}
					if((retMessageStr.equalsIgnoreCase("")) && request.getAttribute("upgradestatus")!= null){
						retMessageStr = "<li>"+(String)request.getAttribute("upgradestatus")+"</li>";
					}
				}
			}else{
				logger.log(Level.INFO, "License validation Failure. License file does not exist.");
				retMessageStr = "Failed applying license file.License file does not exist.";
			}
		}catch(Exception ex){
			isSuccess = false;
			logger.log(Level.SEVERE, "Exception while applying license file ",ex);
			retMessageStr = "Failed applying license file";
		}
		// The status is Success only when upgradeLicense returned true. A missing file, a
		// rejection or any exception gives Failure.
		if(isSuccess) {
			hashOutput.put("retOpStatusResult", "Success");
		} else {
			hashOutput.put("retOpStatusResult", "Failure");
		}
		hashOutput.put("retMessageStr", "<ul>"+retMessageStr+"</ul>");
		generateXMLOutput(request, response, hashOutput);
	}
}
