/*
 * Struts dispatch action behind the admin privacy settings pages: it renders the settings, breach
 * notification, right-to-be-forgotten and data protection tabs, and saves the consent list.
 * showPrivacySettings issues a random salt that it stores in both the session and the request.
 * saveConsentList only accepts a post that echoes that exact salt back. The data protection tab is
 * summarised as request attributes holding one of three levels (none, partial, full). These levels
 * are computed from the secure settings percentage and from the protocols of the integrated apps.
 */
package com.adventnet.sym.webclient.privacy;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrivacySettingsAction extends DispatchAction {

	private String className = PrivacySettingsAction.class.getName();
    private Logger logger = Logger.getLogger(className);
    /**
     * Status levels placed in request attributes: 0 means not configured, 1 partially configured,
     * 2 fully configured.
     */
    private static final int APP_CONFIG_NONE = 0;
    private static final int APP_CONFIG_PARTIAL = 1;
    private static final int APP_CONFIG_FULL = 2;
    /**
     * Used both as the session attribute and as the request parameter name, so the page must post
     * the salt back under this same key.
     */
    private static final String CSRF_SALT_KEY_NAME = "privacySettingPageCsrfPreventionSalt";
    private static final String CUSTOMER_CONFIG_FILE_PATH = "conf" + File.separator + "customer-config.xml";

	public ActionForward showPrivacySettings(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTreeElem", "privacySettings");
		request.setAttribute("customersegmentation", "false");// NO i18N
		// Only users holding the Settings_Write role receive a salt; everyone else gets a 401.
		boolean isAdminUser = request.isUserInRole("Settings_Write");

		if (!isAdminUser) {
			logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
			try {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,I18N.getMsg("desktopcentral.common.access_denied", new Object[0]));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
			}
			// A null forward tells Struts that the response has already been written.
			return null;
		}
		// Builds 20 characters, letters and digits only, from a SecureRandom; start and end of 0
		// mean the whole character range is filtered to alphanumerics.
		String salt = RandomStringUtils.random(20, 0, 0, true, true, null,new SecureRandom());
		// Each page load overwrites the session salt, so only the most recently rendered page can
		// save.
		request.getSession().setAttribute(CSRF_SALT_KEY_NAME, salt);
		request.setAttribute(CSRF_SALT_KEY_NAME, salt);

		return mapping.findForward("showPrivacySettings");
	}

	public ActionForward showBreachNotification(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String breachLink = ProductUrlLoader.getInstance().getValue("breach_notification_url");
	    request.setAttribute("breachLink", breachLink);
		return mapping.findForward("showBreachNotification");
	}

	public ActionForward showRightToForgotten(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		return mapping.findForward("showRightToForgotten");
	}

	public ActionForward showDataProtection(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		//get data and set to request for DataProtection tab
		try {
		    // getCustomerID is inside the same try, so if it throws, neither tab data setter runs;
		    // the forward still happens.
		    Long customerId = MSPWebClientUtil.getCustomerID(request);
			setSecuritySettingsData(request, customerId);
			setIntegrationSettingsData(request);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Error while showing DataProtection tab",e);
		}
		return mapping.findForward("showDataProtection");
	}
	
	private void setDataEncryptionSettingsData(HttpServletRequest request) {
		// Reports full encryption when customer-config.xml under the server home holds a
		// configuration element named ECTag with a non-empty value. The name match ignores case. A
		// missing file, a null API, a parse error or an absent tag all fall through to the final
		// APP_CONFIG_NONE attribute.
		UtilAccessAPI utilAccessAPI = ApiFactoryProvider.getUtilAccessAPI();
		if(utilAccessAPI!=null){
			String serverHome = utilAccessAPI.getServerHome();
			String customerConfigFilePath = serverHome + File.separator + CUSTOMER_CONFIG_FILE_PATH;
			File customerConfigFile = new File(customerConfigFilePath);
			if (customerConfigFile.exists()){
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				Document doc = null;
				try{
					// Turns off external general and parameter entity resolution, so parsing reads
					// only the file's own content.
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					doc = dBuilder.parse(customerConfigFile);
					doc.getDocumentElement().normalize();
					NodeList nList = doc.getElementsByTagName("configuration");
					for (int temp = 0; temp < nList.getLength(); temp++) {
				        Node nNode = nList.item(temp);
				        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				            Element eElement = (Element) nNode;
				            String confiName = eElement.getAttribute("name");
				            if(confiName.equalsIgnoreCase("ECTag")){
				            	String value = eElement.getAttribute("value");
				            	// DOM getAttribute returns an empty string for a missing
				            	// attribute, so the isEmpty check is what rejects an ECTag without
				            	// a value.
				            	if(value != null && !value.isEmpty()){
				            		logger.info("EcTag found, data encryption configured");
				            		request.setAttribute("dataEncryptionSettings",APP_CONFIG_FULL);
				            		// Returning here skips the not-configured attribute at the end
				            		// of the method.
				            		return;
				            	}
				            }
				        }
				    }
					logger.info("EcTag not found, data encryption configured");
				} catch(Exception e) {
					logger.log(Level.SEVERE, "Error while reading customer-config.xml file for data encryption check ",e);
				}
			}else{
				logger.log(Level.WARNING, "Unable to find the /Server_Home/" + CUSTOMER_CONFIG_FILE_PATH);
			}
		}else{
			logger.log(Level.SEVERE, "ApiFactoryProvider.getUtilAccessAPI returns null");
		}
		//no encryption tag could be read, mark as not configured
		request.setAttribute("dataProtectionSettings", APP_CONFIG_NONE);
	}
	
	/**
	 * Counts the integrated apps whose PROTOCOL is HTTPS, ignoring case, and maps the count to a
	 * level. For example, with 3 apps, 0 HTTPS gives 0, 3 gives 2 and 2 gives 1. A missing
	 * PROTOCOL key makes getString throw, which is caught below and leaves no IntegrationSettings
	 * attribute.
	 */
	private void setIntegrationSettingsData(HttpServletRequest request) {
		SolutionUtilAPI integrationSettingObj = SolutionUtil.getInstance();
		if (integrationSettingObj != null) {
			JSONArray integratedAppsList = integrationSettingObj.getIntegratedAppsProtocol();
			int size = integratedAppsList.length();
			try {
				if (size > 0) {
					int httpsCount = 0;
					for (int i = 0; i < size; i++) {
						JSONObject app = integratedAppsList.getJSONObject(i);
						String protocol = app.getString("PROTOCOL");
						if (protocol != null && protocol.equalsIgnoreCase("HTTPS")) {
							httpsCount++;
						}
						// Rewrites each entry in place, using the display name and an upper-cased
						// protocol, so the list stored as IntegrationSettingsData is already in
						// display form.
						app.put("APPNAME", getProperName((String)app.get("APPNAME")));
						app.put("PROTOCOL", protocol.toUpperCase());
					}
					if (httpsCount == 0) {
						request.setAttribute("IntegrationSettings", APP_CONFIG_NONE);
					} else if (httpsCount == size) {
						request.setAttribute("IntegrationSettings", APP_CONFIG_FULL);
					} else {
						request.setAttribute("IntegrationSettings", APP_CONFIG_PARTIAL);
					}
					request.setAttribute("IntegrationSettingsData", integratedAppsList);
				} else {
					request.setAttribute("IntegrationSettings", APP_CONFIG_NONE);
					logger.info("Integration app list empty");
				}
			} catch (JSONException e) {
				logger.log(Level.SEVERE, "Error while getting Integration app list", e);
			}
		}
	}
	
	/**
	 * Maps two internal app keys to their display names; any other name is returned unchanged, and
	 * equals is case-sensitive.
	 */
	private String getProperName(String name) {
		if(name.equals("HelpDesk")){
			return "ServiceDesk Plus";
		}else if(name.equals("HelpDeskOD")){
			return "ServiceDesk Plus On Demand";
		}else{
			return name;
		}
	}

	private void setSecuritySettingsData(HttpServletRequest request,Long customerId) {
		Map data = null;
		try {
			data = DCApiFactoryProvider.getDCUtilAccessAPI().getSecureSettings(customerId);
			// The unboxing cast throws if SECURE_PERCENTAGE is absent; the catch logs it and no
			// SecuritySetting attribute is set.
			long securePerc = (Long) data.get("SECURE_PERCENTAGE");
			int securitySettingsStatus = APP_CONFIG_NONE;
			// 100 gives full, 1 to 99 partial, and 0 or below stays none; for example, 60 yields
			// APP_CONFIG_PARTIAL.
			if(securePerc == 100) {
				securitySettingsStatus = APP_CONFIG_FULL;
			} else if(securePerc > 0) {
				securitySettingsStatus = APP_CONFIG_PARTIAL;
			}
			request.setAttribute("SecuritySetting", securitySettingsStatus);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Error while setting secutiySettingsData as request attribute",e);
		}
	}

	public ActionForward saveConsentList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		boolean isAdminUser = request.isUserInRole("Settings_Write");
		if (!isAdminUser) {
			logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
			try {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,I18N.getMsg("desktopcentral.common.access_denied", new Object[0]));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
			}
			return null;
		}

		// getSession(false) does not create a session, so a request without one has no stored salt
		// and is refused with 403.
		HttpSession csrfSession = request.getSession(false);
		String csrfPreventionSaltFromSession = csrfSession != null ? (String) csrfSession.getAttribute(CSRF_SALT_KEY_NAME) : null;
		String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
		// Both salts must be present and equal; any mismatch falls through to the 403 below.
		if (csrfPreventionSaltFromSession != null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
			JSONObject result = new JSONObject();
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			// MSP installs save the consents with a null customer id instead of the request's
			// customer.
			if(isMSP) {
				customerId = null;
			}

			Long userId = 0L;
			try {
				userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				String userName = SYMClientUtil.getUserNameforUserID(userId);
				String data = request.getParameter("consent");
				boolean saved = false;
				// An absent or empty consent parameter skips saving and still answers with success
				// false.
				if(data != null && !data.isEmpty()){ 
					JSONArray consentList = new JSONArray(data);
					saved = PrivacySettingsUtil.saveConsentList(consentList,userName,userId,customerId);
				}
				HttpSession session = request.getSession();
				// Refreshes the product info held in the session after the save.
				DCApiFactoryProvider.getDCUtilAccessAPI().setProductInfo(session);
				result.put("success",saved);
				response.setContentType("application/json");
				PrintWriter out = response.getWriter();
				out.print(result);
				out.flush();
			} catch (SyMException e) {
				logger.log(Level.SEVERE, "Error While getting customer details",e);
			}
			catch (Exception e) {
				// On any exception nothing is written to the response, so the client gets an empty
				// body instead of the JSON result.
				logger.log(Level.SEVERE, "Error While saving consentList",e);
			}
			return null;
		}
		logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
		try {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error rejecting request ", e);
		}
		return null;
	}
	private boolean getMETrackSettings(){
		// Reads ME_TRACK_SETTINGS. When the parameter is absent, it stores "true" and treats
		// tracking as enabled. Boolean.valueOf yields false for any value other than "true" in any
		// case, such as "yes".
		boolean isTrackingEnabled = true;
		String setting = SyMUtil.getSyMParameter("ME_TRACK_SETTINGS");
		if(setting == null){
			SyMUtil.updateSyMParameter("ME_TRACK_SETTINGS", "true");
			setting = "true";
		}
		isTrackingEnabled = Boolean.valueOf(setting);
		return isTrackingEnabled;
	}
}
