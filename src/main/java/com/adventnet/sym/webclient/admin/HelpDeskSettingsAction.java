/*
 * Serves the admin help desk settings page and saves its changes, as two Struts dispatch methods
 * that share a CSRF salt through the cache. showSettingsPage creates a random salt, caches it
 * under CSRF_SALT_KEY_NAME and puts it on the request. It then loads agent settings, help desk
 * properties, mail server and integration state, consent data and message properties into request
 * attributes and forwards to the settings page. updateSettings first requires the Settings_Write
 * or CA_Write role and a request salt equal to the cached one. It then saves consent details, the
 * help desk address and properties and the agent settings, and writes a text result straight into
 * the response. Without a salt cached by showSettingsPage, every update is refused.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;

public class HelpDeskSettingsAction extends DispatchAction {

	private Logger logger = Logger.getLogger(HelpDeskSettingsAction.class.getName());
	/**
	 * Module name under which SettingsUtil.getEmailAddress looks up the help desk email address
	 * shown on the page.
	 */
	static final String HELP_DESK_MODULE_NAME = "HELP_DESK";
	
	// constant to hold the name of the CSRF prevention salt
	static final String CSRF_SALT_KEY_NAME = "helpDeskSettingsPageCsrfPreventionSalt";
	
	/**
	 * Any exception while loading the settings is logged and passed to
	 * SYMClientUtil.handleException with code 1002 and configFailure instead of the page forward;
	 * the salt is cached before the try block, so it is set even when loading fails.
	 */
	public  ActionForward showSettingsPage (ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response) {
		request.setAttribute("selectedTreeElem", "helpDeskSettings");
		request.setAttribute("selectedTab", "Admin");
		
		// Get a new salt string
		String salt =  RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
		
		// Store the salt in the cache
		ApiFactoryProvider.getCacheAccessAPI().putCache(CSRF_SALT_KEY_NAME, salt, 4);
		
		// Send the salt as a request attribute
		request.setAttribute(CSRF_SALT_KEY_NAME, salt);
		// The salt is 20 letters and digits drawn with SecureRandom; each load of this page puts a
		// new salt under the same key and the same 4 argument, which updateSettings reads back
		// with getCache to compare.
		try {
			MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			
			boolean isToolsAddon = false;
			// The product type is compared ignoring case, so TOOLSADDON in any case sets
			// isToolsAddon.
			if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase("TOOLSADDON")) {
				isToolsAddon = true;
			}
			request.setAttribute("isToolsAddon", isToolsAddon);
			
			// Settings are loaded only for a real customer: a null id or 0 skips them all and sets
			// customerAdded to false.
			if ((customerId != null) && (!(customerId.equals(new Long(0))))) {
				Properties props=AgentSettingsUtil.getAgentSettings(customerId);
				if(props!=null){
					Boolean showAgentTrayIcon = (Boolean)props.get("SHOW_AGENT_TRAYICON");
					Boolean showSendReqMenu = (Boolean)props.get("SHOW_SEND_REQ_MENU");
					// The error flag is raised only when the send-request menu is on while the
					// tray icon is off, e.g. icon false and menu true.
					if((!showAgentTrayIcon) && showSendReqMenu){
						request.setAttribute("SHOW_HELP_DESK_ERR_MSG","true");
					}
					request.setAttribute("SHOW_HELP_DESK_IN_AGENT_TRAY",showSendReqMenu);
				}
				
				// Pass mail server status to page
				boolean isMailServerNotConfigured = !ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
				// The page receives the text "true" or "false", the negation of
				// isMailServerConfigured.
				request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", String.valueOf(isMailServerNotConfigured));
				String emailAddr = SettingsUtil.getEmailAddress(HELP_DESK_MODULE_NAME,customerId);
				request.setAttribute("TO_ADDRESS", emailAddr);
				
				Properties helpDeskProps = SettingsUtil.getHelpDeskSettings(customerId);
				// Non-empty stored properties mean help desk was set up before, so stored values
				// are shown and firstTimeEnable is false; an empty set falls back to fixed
				// defaults with firstTimeEnable true.
				if(!(helpDeskProps.isEmpty())) {
					request.setAttribute("EMAIL_SUFFIX", helpDeskProps.get("EMAIL_SUFFIX"));
					// Each double quote in the prefix gets a backslash put before it, so a"b
					// becomes a\"b.
					request.setAttribute("SUBJECT_PREFIX",String.valueOf(helpDeskProps.get("SUBJECT_PREFIX")).replaceAll("\"", "\\\\\""));
					request.setAttribute("IMAGE_TYPE", helpDeskProps.get("IMAGE_TYPE"));
					request.setAttribute("ENABLE_FROM_ADDR",helpDeskProps.get("ENABLE_FROM_ADDR"));
					request.setAttribute("VIDEO_TYPE", helpDeskProps.get("VIDEO_TYPE"));
					request.setAttribute("VIDEO_MAX_AGE", helpDeskProps.get("MAX_LIMIT"));
					request.setAttribute("ATTACH_LIMIT", helpDeskProps.get("ATTACH_LIMIT"));
					request.setAttribute("firstTimeEnable", "false");
					
					// DISCLAIMER_INFO is stored as a message key
					String disclaimerinfo = (String) helpDeskProps.get("DISCLAIMER_INFO");
					if(disclaimerinfo != null) {
						// The stored message key is resolved to text here; updateSettings saves
						// the key instead of the text when the submitted disclaimer matches the
						// default message.
						disclaimerinfo = I18N.getMsg(disclaimerinfo);
						request.setAttribute("DISCLAIMER_INFO", disclaimerinfo);
					}
				} else {
					request.setAttribute("SUBJECT_PREFIX","[MEDC]");
					request.setAttribute("IMAGE_TYPE", "png");
					request.setAttribute("VIDEO_TYPE", "2");
					request.setAttribute("VIDEO_MAX_AGE", "2");
					request.setAttribute("ATTACH_LIMIT", "10");
					request.setAttribute("firstTimeEnable", "true");
					String disclaimerinfo = (String) helpDeskProps.get("DISCLAIMER_INFO");
					if(disclaimerinfo != null) {
						disclaimerinfo = I18N.getMsg(disclaimerinfo);
						request.setAttribute("DISCLAIMER_INFO", disclaimerinfo);
					}
				}
				
				request.setAttribute("customerAdded", "true");
			} else {
				request.setAttribute("customerAdded", "false");
			}
			
			if(SolutionUtil.getInstance().isIntegrationMode()){
				request.setAttribute("sdpIntegration", "success");
			}
			
			if(SolutionUtil.getInstance().isHTRIntegrationMode()){
				request.setAttribute("ticketsasRequest", "success");
			}
			
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			request.setAttribute("isMSP", isMSP);
			
			//get consent details
			String[] groupList = new String[]{"ServiceDeskPlus","ServiceDeskPlusOD","AssetExplorer","HelpDesk"};
			// Consent records for these four groups are passed to the page as a JSONArray.
			JSONArray consentList = PrivacySettingsUtil.getConsentByGroup(groupList);
			request.setAttribute("consentList", consentList);
			
			MessageProvider msgPro = MessageProvider.getInstance();
			boolean isHTREnabled = SolutionUtil.getInstance().isHTRIntegrationMode();
			// Exactly one of the two ticket messages is left visible for this customer, chosen by
			// whether HTR integration mode is on.
			if(isHTREnabled){
				MessageProvider.getInstance().hideMessage("SDP_HELP_DESK_TICKETS_DISABLE", customerId);
				MessageProvider.getInstance().unhideMessage("SDP_HELP_DESK_TICKETS_ENABLE", customerId);
			}else{
				MessageProvider.getInstance().hideMessage("SDP_HELP_DESK_TICKETS_ENABLE", customerId);
				MessageProvider.getInstance().unhideMessage("SDP_HELP_DESK_TICKETS_DISABLE", customerId);
			}
			
			// Identify current state of mail server and determine required message properties from form
			msgPro.unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
			// The mail server message is unhidden first and hidden again only when a mail server
			// is configured, so its state follows the current setting on each load.
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if(ismailServerConfigured)
			{
				msgPro.hideMessage("MAIL_SERVER_NOT_CONFIGURED");
			}
			
			boolean isSoMDefined = SoMUtil.getInstance().isSoMDefined();
			if(isSoMDefined){
				MessageProvider.getInstance().hideMessage("SOM_NOT_DEFINED");
			}
			else{
				MessageProvider.getInstance().unhideMessage("SOM_NOT_DEFINED");
			}
			
			// The flag is turned off only around this getPropertiesList call and set back to true
			// right after it.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("HELP_DESK_MSG", null, customerId, request);
			request.setAttribute("messageProperties", msgProperty);
			msgPro.isAutoCloseCountFromBackEnd = true;
			
			// If no collection named Help Desk Request joins to a CollectionTemplate row,
			// template_id keeps its default of 4; otherwise the first matching TEMPLATE_ID is
			// used.
			DataObject templateDO = getTemplateDO("Help Desk Request");
			Long template_id = 4L;
			if(!templateDO.isEmpty()) {
				 template_id = (Long)templateDO.getFirstValue("CollectionTemplate", "TEMPLATE_ID");
			}
			request.setAttribute("template_id", template_id);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Problem while showing help desk settings page", e);
			return SYMClientUtil.handleException(new SyMException(1002,e), request, mapping,"configFailure");
		}
		return mapping.findForward("helpDeskSettingsPage");
	}

	/**
	 * Returns null in every path, so Struts forwards nowhere and the reply is whatever was written
	 * or sent on the response.
	 */
	public  ActionForward updateSettings (ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response) {
		request.setAttribute("selectedTreeElem", "helpDeskSettings");
		request.setAttribute("selectedTab", "Admin");
		
		// Check if the user is one of Settings_Write or CA_Write roles
		boolean isAdminUser = (request.isUserInRole("Settings_Write") || request.isUserInRole("CA_Write"));
		
		// Users with neither role get 401 with the localized access-denied text; a failure while
		// sending that error is only logged.
		if(!isAdminUser) {
			logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
			
			try {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, I18N.getMsg("desktopcentral.common.access_denied"));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
			}
			
			return null;
		}
		
		// CSRF PREVENTION
		// Check if the CSRF preventable salt is present in the request
		// It means that the logged in session has access to page 
		
		String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
		
		String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
		
		// Both salts must be present and equal; a missing cached salt, a missing parameter or any
		// difference leads to 403 Request Refused.
		if( (csrfPreventionSaltFromSession != null) && (csrfPreventionSaltFromRequest != null) && (csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) ) {
			// Carry on with requested processing			
		}
		else {
			logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
			try {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error rejecting request ", e);
			}
			
			return null;			
		}
		
		try {
		String consentDetails = request.getParameter("consentDetails");
		Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
		String userName = SYMClientUtil.getUserNameforUserID(userID);
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		// Consent details are saved before the help desk flag is read, so they are stored whether
		// help desk is being turned on or off.
		PrivacySettingsUtil.saveConsentDetails(consentDetails,userName,userID,customerId);
		String showHelpDeskStr = request.getParameter("SHOW_HELP_DESK_IN_AGENT_TRAY");
		// new Boolean gives true only for the text true in any case; a missing parameter or any
		// other value turns help desk off.
		boolean showHelpDesk = new Boolean(showHelpDeskStr);
		
		if(showHelpDesk){			
			//Get Help Desk Properties.
			String subjectPrefix = request.getParameter("SUBJECT_PREFIX");
			String emailSuffix = request.getParameter("EMAIL_SUFFIX");
			String imageType = request.getParameter("IMAGE_TYPE");
			String videoType = request.getParameter("VIDEO_TYPE");
			String maxAge = request.getParameter("MAX_AGE");
			String attachLimit = request.getParameter("ATTACH_LIMIT");
			String enableFromAddr = request.getParameter("ENABLE_FROM_ADDR");
			String gdprMsg = request.getParameter("GDPR_TEXT");
			
			// When the submitted disclaimer is exactly the localized default, the message key is
			// saved instead of the text, so showSettingsPage can resolve it again through
			// I18N.getMsg.
			if (I18N.getMsg("desktopcentral.admin.helpdeskserver.disclaimerinfo").equals(gdprMsg)) {
				gdprMsg = "desktopcentral.admin.helpdeskserver.disclaimerinfo";
			}
			
			String toAddress = request.getParameter("TO_ADDRESS");
			logger.log(Level.INFO, "TO_ADDRESS :"+toAddress);
			
			//Save To Address
			SettingsUtil.saveHelpDeskEmailAddrToCust(toAddress, showHelpDesk, customerId);
			logger.log(Level.INFO,"Successfully saved the email address in HelpDeskSettingsAction");
			
			//Save the Properties
			SettingsUtil.setHelpDeskProps(emailSuffix, subjectPrefix, imageType, 
					customerId, enableFromAddr, videoType, maxAge, attachLimit, gdprMsg);
		}
		else{
			// Turning help desk off saves a null address; this branch does not call
			// setHelpDeskProps, so stored properties are left as they were.
			SettingsUtil.saveHelpDeskEmailAddrToCust(null, showHelpDesk, customerId);
			logger.log(Level.INFO,"Successfully saved the email address in HelpDeskSettingsAction");
		}
		
		// Agent settings are updated in both branches and the returned text becomes the response
		// body; any exception in the block writes a fixed failure message instead.
		String helpDeskMsg = SettingsUtil.updateAgentSettings(customerId, showHelpDesk);
		response.getWriter().write(helpDeskMsg);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Problem in updateSettings of HelpDeskSettingsAction :",e);
			try {
				response.getWriter().write("Failed to update Help Desk Settings.");
			} catch (IOException ex) {
				logger.log(Level.WARNING,"Exception while writing in the response in updateSettings",ex);
			}
		}
		return null;	
	}
	
	 /**
	  * Inner-joins Collection to CollectionTemplate on COLLECTION_ID and selects all columns of
	  * rows whose COLLECTION_NAME equals coll_name; it returns null when the query throws, since
	  * both catches only log.
	  */
	 private DataObject getTemplateDO(String coll_name) {
		 DataObject resultDO = null;
	    	try {
	    		String baseTableName = "Collection";
	    		Table baseTable = Table.getTable(baseTableName);
	    		SelectQuery query = new SelectQueryImpl(baseTable);
	    		query.addJoin(new Join(baseTableName, "CollectionTemplate",  new String[]{"COLLECTION_ID"},  new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
	    		Column resCol=Column.getColumn("Collection", "COLLECTION_NAME");
	    		Criteria cri = new Criteria(resCol,coll_name,QueryConstants.EQUAL);
	    		query.setCriteria(cri);
	    		query.addSelectColumn(new Column(null, "*"));

	    		resultDO = SyMUtil.getPersistence().get(query);

	    	}catch(DataAccessException exp){
	    		logger.log(Level.WARNING,"DataAccessException while viewing collection...", exp);
	    	}catch (Exception exp) {
	    		logger.log(Level.WARNING,"Exception while viewing collection...", exp);
	    	}
	    	return resultDO;
	  }
}
