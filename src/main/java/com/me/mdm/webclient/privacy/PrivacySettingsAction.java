/*
 * Struts dispatch action for the admin privacy pages. The show methods put a customer's privacy
 * settings or a named custom message into request attributes and forward to a named view. The save
 * methods parse JSON from a request parameter, hand it to the privacy handlers and return no
 * forward. showPrivacyDetails, showPrivacySettings and showDetails first call setSelectedTabParams
 * so the admin navigation is marked. The customer ID is read from the request on every call, and
 * no state is kept between requests.
 */
package com.me.mdm.webclient.privacy;

import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.privacy.PrivacyCustomMessageHandler;
import com.me.mdm.server.privacy.PrivacySettingsHandler;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrivacySettingsAction extends DispatchAction
{
	private Logger logger = Logger.getLogger(PrivacySettingsAction.class.getName());
	private static final String SELECTED_TREE = "privacySettings";
	private static final String DEVICE_NAME_PATTERN = "DeviceNamePattern";

	/**
	 * Tolerates a request with no customer. If getCustomerID throws, customerId stays null and the
	 * settings attribute is not set. The null ID is still passed to the Chrome integration check.
	 */
	public ActionForward showPrivacyDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		setSelectedTabParams(request);
		Long customerId = null;
		try
		{
			customerId = MSPWebClientUtil.getCustomerID(request);
		}
		catch (Exception e)
		{
			logger.log(Level.FINE, "No Customer has been added");
		}
		if(customerId != null)
		{
			JSONObject settingsJson 		 = new PrivacySettingsHandler().getPrivacyDetails(customerId);
			// Round-trips the org.json result through its text form so the attribute holds a
			// json-simple object instead.
			org.json.simple.JSONObject simpleSettingsJson = (org.json.simple.JSONObject)new JSONParser().parse(settingsJson.toString());
			request.setAttribute("privacySettings", simpleSettingsJson);
		}
		request.setAttribute("isChromeIntegrated",GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerId, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT));
		return mapping.findForward("showPrivacyDetails");
	}
	
	/**
	 * Unlike showPrivacyDetails, a failure to get the customer ID propagates here. The org.json
	 * object is stored as is, without conversion.
	 */
	public ActionForward showPrivacySettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		setSelectedTabParams(request);
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		JSONObject settingsJson 		 = new PrivacySettingsHandler().getPrivacyDetails(customerId);
		request.setAttribute("privacySettings", settingsJson);
		request.setAttribute("isChromeIntegrated",GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerId, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT));
		return mapping.findForward("showPrivacySettings");
	}

	
	public ActionForward showDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		setSelectedTabParams(request);
		return mapping.findForward("showPrivacyEmber");
	}
	
	public ActionForward savePrivacySettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String settingsJSONStr = request.getParameter("privacySettingsJson");
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		JSONObject settingsJSON = new JSONObject(settingsJSONStr);
		// The server-side customer ID overwrites any customer_id field the client sent in the
		// JSON.
		settingsJSON.put("customer_id", customerId);
		// The device name pattern comes from the stored customer parameter, not from the request.
		// When none is stored, "%username%-%model%" is saved with the settings.
		String pattern = CustomerParamsHandler.getInstance().getParameterValue(DEVICE_NAME_PATTERN,customerId);
		if(pattern == null){
			pattern = "%username%-%model%";
		}
		settingsJSON.put("device_name_pattern", pattern);
		new PrivacySettingsHandler().savePrivacySettingsDetails(settingsJSON);
		HashMap hash = MDMUtil.getInstance().getCurrentlyLoggenOnUserInfo();
		String sUserName = (String)hash.get("UserName");
		// Records event 2070 under the logged-on user's name with the settings_modified message
		// key, only after the save call returned without throwing.
		MDMEventLogHandler.getInstance().MDMEventLogEntry(2070, null, sUserName, "mdm.privacy.actionlog.settings_modified", null, customerId);
		// Returning null means Struts forwards to no view, so the client receives no page from
		// this call.
		return null;
	}
	/**
	 * Sets the four attributes the admin layout reads to highlight the Admin tab and the
	 * privacySettings tree element.
	 */
	private void setSelectedTabParams(HttpServletRequest request)
	{
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
		request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
		request.setAttribute("selectedTreeElem", SELECTED_TREE);
	}
	public ActionForward showPrivacyMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String msgName = request.getParameter("privacyMsgName");
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		String msg = new PrivacyCustomMessageHandler().getCustomMessage(msgName, customerId);
		request.setAttribute("privacyMessage", msg);
		request.setAttribute("privacyMessageName", msgName);
		return mapping.findForward("showPrivacyCustomMessage");
	}
	
	public ActionForward savePrivacyMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String messageJSONStr = request.getParameter("privacyMessageJson");
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		JSONObject messageJSON = new JSONObject(messageJSONStr);
		// org.json get throws if message_name or message is absent. The casts throw if either
		// value is not a string, so nothing is saved in those cases.
		new PrivacyCustomMessageHandler().addOrUpdateCustomMessage((String)messageJSON.get("message_name"), (String)messageJSON.get("message"), customerId);
		return null;
	}
	
}
