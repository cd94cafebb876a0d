/*
 * Serves the page and the AJAX calls that link a customer's remote-assist account to the server,
 * with the customer taken from the request in every method. showIntegration fills request
 * attributes and forwards to a view chosen by the tab. The other methods write JSON or nothing to
 * the response and return null, so Struts forwards nowhere. The stored account details live behind
 * AssistAuthTokenHandler, keyed by customer ID: loginToAssist saves them, logoutAssistAccount
 * resets them, and the integrated check in the first two methods reads them to show the linked
 * email.
 */
package com.me.mdm.onpremise.webclient.remotesession;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.onpremise.remotesession.AssistAuthTokenAPIManager;
import com.me.mdm.onpremise.remotesession.AssistAuthTokenHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.metracker.MEMDMTrackerUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AssistIntegrateAction extends DispatchAction {

	private final static Logger LOGGER = Logger.getLogger("MDMLogger");

	public ActionForward showIntegration(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		String selectedTab = request.getParameter("selectedTab");
		// A missing parameter becomes "Admin"; any other value, such as "Manage", takes the
		// non-admin branches here and at the forward choice.
		selectedTab = selectedTab == null ? "Admin" : selectedTab;

		// Outside the MDM product the tab attributes are fixed to MDM, but the forward name below
		// still follows selectedTab, so a request with no tab gets "showLoginPageAdmin".
		if(DMApplicationHandler.isMdmProduct()) {
			request.setAttribute("selectedTab", selectedTab);

			if(selectedTab.equals("Admin")) {
				request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
				request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
			} else {
				request.setAttribute("selectedTabKey", "dc.mdm.manage");
				request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
			}
		} else {
			request.setAttribute("selectedTab", "MDM");
			request.setAttribute("selectedTabKey", "dc.mdm.MDM");
			request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
		}

		MessageProvider msgPro = MessageProvider.getInstance();
		// Both property sets are resolved per customer and request, for the proxy and assist
		// message banners on the page.
		Properties proxyMsgProperty = msgPro.getPropertiesList("MDM_LOCATION_SETTING", null, customerID, request);
		Properties assitMsgProperty = msgPro.getPropertiesList("MDMP_ASSIST_INTEGRATION", null, customerID, request);
		request.setAttribute("proxyMessageProperties", proxyMsgProperty);
		request.setAttribute("assistMessageProperties", assitMsgProperty);
		request.setAttribute("selectedTreeElem", "RemoteControl");
		request.setAttribute("isProxyConfigured", MEMDMTrackerUtil.getProxySettings());

		// isAssistIntegrated is set as the string "true" or "false", not a Boolean, so the view
		// must compare strings.
		if(MDMApiFactoryProvider.getAssistAuthTokenHandler().isAssistIntegrated(customerID)) {   //User logged in
			JSONObject assistAccDetails = new AssistAuthTokenHandler().getAssistAccountDetails(customerID);
			request.setAttribute("username", assistAccDetails.getString("EMAIL_ADDRESS"));
			request.setAttribute("isAssistIntegrated", "true");
		} else {    //User not logged in
			// The evaluator API can be null, so the trial click count is only recorded when it
			// exists.
			EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
			if(evaluatorApi!= null){
				evaluatorApi.addOrIncrementClickCountForTrialUsers("Inv_Module", "Assist_Integration_Page");
			}

			request.setAttribute("isAssistIntegrated", "false");
		}

		String forwardTo = selectedTab.equals("Admin") ? "showLoginPageAdmin" : "showLoginPage";

		return mapping.findForward(forwardTo);
	}

	public ActionForward accountDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		JSONObject resJSON = new JSONObject();
		if(MDMApiFactoryProvider.getAssistAuthTokenHandler().isAssistIntegrated(customerID)) {
			JSONObject assistAccDetails = new AssistAuthTokenHandler().getAssistAccountDetails(customerID);
			resJSON.put("username", assistAccDetails.getString("EMAIL_ADDRESS"));
		} else {
			// A single space, not an empty or absent key, marks an unlinked account, so clients
			// always find "username".
			resJSON.put("username", " ");
		}
		// Writing directly and returning null tells Struts the response is complete and no forward
		// is needed.
		response.getWriter().write(resJSON.toString());

		return null;
	}

	public ActionForward loginToAssist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject resultJSON = new JSONObject();
		// Starting at "Failure" means the finally block reports failure if anything throws before
		// the token call sets a real status.
		String status = "Failure";
		// Declared outside the try so the finally block can log it; it stays null if the customer
		// lookup itself throws.
		Long customerID = null;
		try {
			String emailId = request.getParameter("username");
			String password = request.getParameter("password");
			customerID = MSPWebClientUtil.getCustomerID(request);

			JSONObject respJSON = new AssistAuthTokenAPIManager().generateAuthtoken(emailId, password, customerID);
			status = respJSON.getString("Status");
			// The status is matched case-insensitively; on success the token, the domain (stored
			// as the country code) and the acting user's ID are saved for this customer.
			if (status.equalsIgnoreCase("Success")) {

				String authToken = respJSON.getString("Authtoken");
				String domain = respJSON.getString("domain");

				JSONObject assistIntegDetails = new JSONObject();
				assistIntegDetails.put("CUSTOMER_ID" , customerID);
				assistIntegDetails.put("EMAIL_ADDRESS" , emailId);
				assistIntegDetails.put("AUTH_TOKEN" , authToken);
				assistIntegDetails.put("ADDED_BY" , ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
				assistIntegDetails.put("CUSTOMER_COUNTRY_CODE" , domain);

				new AssistAuthTokenHandler().addOrUpdateAssistAuthTokenDetails(assistIntegDetails);
			} else {
				EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
				if(evaluatorApi!= null){
					evaluatorApi.addOrIncrementClickCountForTrialUsers("Inv_Module", "Assist_Login_Failed_Attempt");
				}
				// The remote service's own remark is passed through as the error text shown to the
				// user.
				resultJSON.put("errorMsg", respJSON.getString("Remarks"));
			}
		} catch (IOException e){
			status = "Failure";
			resultJSON.put("errorMsg", "Unable to reach :: "+e.getMessage());
		} catch (Exception e) {
			resultJSON.put("errorMsg",I18N.getMsg("mdm.agent.payload.webcontentfilter.error.unknown"));
			status = "Failure";
		}finally {
			// On success resultJSON holds only "Status"; on failure it also carries "errorMsg".
			resultJSON.put("Status", status);
			response.getWriter().write(resultJSON.toString());
			LOGGER.log(Level.INFO, "Assist login action for customer {0}", customerID);
		}
		return null;
	}

	public ActionForward logoutAssistAccount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject resultJSON = new JSONObject();
		Long customerID = MSPWebClientUtil.getCustomerID(request);

		// The reset runs before anything is written, and the reply is "Success" whatever the
		// stored state was.
		new AssistAuthTokenHandler().resetAssistIntegDetails(customerID);

		LOGGER.log(Level.INFO, "logged out Assist Account for customer Id {0}", customerID);

		resultJSON.put("Status", "Success");
		response.setContentType("text/plain");
		response.getWriter().write(resultJSON.toString());

		// Clears any auth-failed banner for the customer and sets skipRemoteAccSettings to "true"
		// for the current user.
		MessageProvider.getInstance().hideMessage("ASSIST_AUTH_FAILED", customerID);
		MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipRemoteAccSettings", "true");
		return null;
	}

	public ActionForward assistSignupClicked(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
		if(evaluatorApi!= null){
			evaluatorApi.addOrIncrementClickCountForTrialUsers("Inv_Module", "Assist_Signup_Page");
		}
		// Writes no body; the call exists only to count the signup click for trial users.
		return null;
	}
}
