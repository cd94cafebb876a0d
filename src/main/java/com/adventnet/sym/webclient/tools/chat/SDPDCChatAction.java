/*
 * Handles the chat screens tied to a help desk request as a Struts dispatch action, and each
 * public method is picked by the dispatch parameter. showChatIntro works out the customer, login
 * name and domain of the requester, loads that user's chat properties and fills request attributes
 * for the "sdpdcchatIntro" page, or fills error headings in their place. addNotes, addResolution
 * and addRequest share one flow: they preset a success reply, fetch the chat history for the
 * session, check the authentication key through isAuthKeyConfigured, push the history to the help
 * desk and write a "chatPropsDetails" XML reply. These three return null, so Struts forwards
 * nowhere and the XML written to the response is the whole answer.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SDPDCChatAction extends DispatchAction implements
		SdpRequestConstants {
	/**
	 * Shared by every method of the action; failures and domain lookups are written to the
	 * "SDPIntegrationLog" logger.
	 */
	private static Logger chatlog = Logger.getLogger("SDPIntegrationLog");

	/**
	 * Builds the intro page for chatting with a requester; every path ends at the "sdpdcchatIntro"
	 * forward, and errors are shown through the ERROR_MESSAGE, HEADING and DESC_MESSAGE
	 * attributes.
	 */
	public ActionForward showChatIntro(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)  {
		String requesterName = request.getParameter("requesterName");
		String requestId = request.getParameter("requestID");
		String loginName = request.getParameter("loginName");
		String domainName = request.getParameter("requesterDomainName");

		String windowsLoginName = requesterName;
		Long customerID;
		// In MSP mode the customer comes from the customerName parameter; otherwise the single
		// customer ID is used.
		if (CustomerInfoUtil.getInstance().isMSP()) {
			String customerName = request.getParameter("customerName");
			customerID = CustomerInfoUtil.getInstance().getCustomerId(
					customerName);
			// A customer ID of -1 means the name was not found, so the page is returned at once
			// with only the error attributes set.
			if (customerID == -1) {
				request.setAttribute("ERROR_MESSAGE", "ERROR");
				try {
					request.setAttribute("DESC_MESSAGE", customerName
						+ "- is not available in DesktopCentral");
					return mapping.findForward("sdpdcchatIntro");
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			// Sets the thread-local customer and the summary cookie before the user lookups below,
			// so those lookups and later pages run for this customer.
			CustomerInfoThreadLocal
					.setCustomerId(String.valueOf(customerID));
			MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response,
					String.valueOf(customerID));
		} else {
			customerID = CustomerInfoUtil.getInstance().getCustomerId();
		}
			
		// The login name replaces the requester name unless it is absent, the literal text "null"
		// or "-"; for example requesterName "jsmith" with loginName "-" keeps "jsmith".
		if (loginName != null && !loginName.equalsIgnoreCase("null") && !loginName.equalsIgnoreCase("-")) {
			windowsLoginName = loginName;
		}
		
		// A domain of "-" or no domain becomes null; any other value is swapped for the managed
		// domain found by SoMADUtil, and the name is logged before and after.
		if(domainName!=null && !domainName.equalsIgnoreCase("-")) {
			chatlog.log(Level.WARNING,
					"showChatIntro() The validation windowsLoginName : {0} domainName {1} ", new Object[] { windowsLoginName,domainName });
			domainName = SoMADUtil.getInstance().getManagedDomain(domainName);
			chatlog.log(Level.WARNING,
					"showChatIntro() The validation After Getting from DB userName : {0} domainName {1} ", new Object[] { windowsLoginName,domainName });
		}else{
			domainName = null;
		}
		// The properties are loaded and stored on the request before the availability check, so
		// the page gets them even on the error paths.
		Properties props = DCChatUtil.getInstance().getResPorpertyForUser(windowsLoginName,domainName, customerID);

		request.setAttribute("props", props);
		request.setAttribute("requesterName", requesterName);
		// Picks one of three outcomes: user unknown, user known but with no chat properties, or
		// user found with properties.
		if (!DCChatUtil.getInstance().isUserAvailable(windowsLoginName,domainName, customerID)) {
			request.setAttribute("ERROR_MESSAGE", "ERROR");
			try {
				// The wording depends on whether a usable login name was sent, using the same test
				// as above to tell "user not available" apart from "login not available".
				if (loginName != null && !loginName.equalsIgnoreCase("null") && !loginName.equalsIgnoreCase("-")) {
					request
							.setAttribute(
									"HEADING",
									I18N
											.getMsg("dc.tools.chat.sdp.user_not_available",
													new Object[] { requesterName }));
					request
							.setAttribute(
									"DESC_MESSAGE",
									I18N
											.getMsg("dc.tools.chat.sdp.user_not_available.message",
													new Object[] { requesterName }));
				} else {
					request
							.setAttribute(
									"HEADING",
									I18N
											.getMsg("dc.tools.chat.sdp.user_login_not_available",
													new Object[] { requesterName }));
					request
							.setAttribute(
									"DESC_MESSAGE",
									I18N
											.getMsg("dc.tools.chat.sdp.user_login_not_available.message",
													new Object[] { requesterName }));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (props.isEmpty()) {
			request.setAttribute("ERROR_MESSAGE", "ERROR");
			try {
				request
						.setAttribute(
								"HEADING",
								I18N
										.getMsg("dc.chat.sdp.user_notlogin_heading",
												new Object[] { requesterName }));
				request
						.setAttribute(
								"DESC_MESSAGE",
								I18N
										.getMsg("dc.chat.sdp.user_notlogin_desc",
												new Object[] { requesterName }));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// LOGGED_IN_COMPUTERS is a comma-separated list; "PC1,PC2" becomes the list [PC1, PC2]
			// under "domain" with a count of 2.
			String computerName = (String) props.get("LOGGED_IN_COMPUTERS");
			if (computerName != null && computerName.length() > 0) {
				String[] loggedInComputers = computerName.split(",");
				ArrayList arrayList = new ArrayList();
				for (int i = 0; i < loggedInComputers.length; i++) {
					arrayList.add(loggedInComputers[i]);					
				}
				request.setAttribute("domain", arrayList);
				int length = loggedInComputers.length;
				request.setAttribute("LOGGED_IN_COMPUTERS_COUNT", length);
				// requestID is only passed on to the page when at least one logged-in computer was
				// found.
				request.setAttribute("requestID", requestId);
			} else {
				// An empty or absent computer list is treated like empty properties and shows the
				// same not-logged-in messages.
				request.setAttribute("ERROR_MESSAGE", "ERROR");
				try {
					request
							.setAttribute(
									"HEADING",
									I18N
											.getMsg("dc.chat.sdp.user_notlogin_heading",
													new Object[] { requesterName }));
					request
							.setAttribute(
									"DESC_MESSAGE",
									I18N
											.getMsg("dc.chat.sdp.user_notlogin_desc",
													new Object[] { requesterName }));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// IS_SDP_ENABLED is set only in this branch, so the error branches leave it off the
			// request.
			boolean isSDPIntegrationMode = SolutionUtil.getInstance().getSDPIntegrationMode();
			request.setAttribute("IS_SDP_ENABLED", isSDPIntegrationMode);
		}
		
		
		String fwdPage = "sdpdcchatIntro";
		// The selected tab is stored on the session as well as the request so the "Tools" tab
		// stays selected on later pages.
		request.setAttribute("selectedTab", "Tools");
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem", "chat");
		return mapping.findForward(fwdPage);
	}
	
	/**
	 * Adds the chat history of a session as a note on the help desk request given by requestID and
	 * writes the outcome as XML.
	 */
	public ActionForward addNotes(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		Long customerId = 0L;
		String sessionId = "";
		String requestID = "";
		String computerName = "";
		String domainName = "";
		String userName = "";
		Properties chatProps = new Properties();
		try {
			// Success is preset here; the steps below only overwrite status and message when
			// something fails.
			chatProps.put("status", "Success");
			chatProps.put("message", I18N
					.getMsg("dc.tools.chat.addas.success", new Object[] { I18N
							.getMsg("dc.common.NOTE") }));
			chatProps.put("OKValue", I18N.getMsg("dc.common.OK"));
			// A missing or non-numeric customerID throws here; the catch below only logs it, so no
			// XML reply is written.
			customerId = Long.parseLong(request.getParameter("customerID"));
			sessionId = request.getParameter("sessionID");
			requestID = request.getParameter("requestID");
			userName = request.getParameter("userName");
			String chatHistoryText = DCChatUtil.getInstance()
					.getChatHistoryForSession(sessionId, customerId, requestID);
			// With no history nothing is sent to the help desk and the auth key is not checked;
			// the failure reply is still written below.
			if (chatHistoryText == null) {
				chatProps.put("status", "Failed");
				chatProps
						.put(
								"message",
								I18N
										.getMsg(
												"dc.tools.chat.sdp.addas.chat_history_na",
												new Object[] { I18N
														.getMsg("dc.common.NOTE") }));
			} else {
				// isAuthKeyConfigured has already written its own failure XML, so returning now
				// keeps a second document out of the response.
				if(!isAuthKeyConfigured(response)){
					return null;
				}
				computerName = request.getParameter("computerName");
				domainName = request.getParameter("domainName");
				// asset, DOMAIN_NAME and site are stored encoded in chatProps, which later feeds
				// the access log entry.
				String encodedParam = SolutionUtil.getInstance().encodeParameter(computerName);
				chatProps.setProperty("asset",encodedParam);

				encodedParam = SolutionUtil.getInstance().encodeParameter(domainName);
				chatProps.setProperty("DOMAIN_NAME",encodedParam);
				Long resourceID = null;
				resourceID = SoMUtil.getResourceID(computerName, domainName, new Long(customerId), 1);
				String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
				encodedParam = SolutionUtil.getInstance().encodeParameter(remoteOffcieName);
				chatProps.setProperty("site", encodedParam);
				
				// getStatusProps parses the help desk reply into chatProps, which can replace the
				// preset status read on the next line.
				String responseText = SDPAPIIntegrationUtil.getInstance().addNotesToSDp(requestID, chatHistoryText);
				SolutionUtil.getInstance().getStatusProps(responseText, chatProps);
				String sdpStatus = chatProps.getProperty("status");
         		// asset is replaced by the raw "user\computer" form, for example "jsmith\PC1",
         		// before the access log entry is written.
         		chatProps.put("asset", userName+"\\"+computerName);
         		chatProps.put("feature", "ADD_NOTE");
         		// A null status counts as success; anything other than "Success", in any case,
         		// marks the reply Failed and logs the entry as unsuccessful.
         		if(sdpStatus!=null && !sdpStatus.equalsIgnoreCase("Success"))
         		{
         			chatProps.put("status", "Failed");
         			chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.failed_message", new Object[] { I18N.getMsg("dc.common.NOTE")}));
         			SolutionUtil.getInstance().doAccessLogTicketEntries(chatProps, false);
         		}else{
    				chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.success", new Object[] { I18N.getMsg("dc.common.NOTE") }));
    				SolutionUtil.getInstance().doAccessLogTicketEntries(chatProps, true);
                }
         		
			}
			// Reached by the missing-history path and by both outcomes of the help desk call, so
			// the client always gets one XML reply unless an exception occurred.
			SYMClientUtil.createXMLObject("chatPropsDetails", chatProps,
					response);
		} catch (Exception exp) {
			chatlog.log(Level.WARNING, "Disconnect Chats : Exception : ",
					exp);
		}
		return null;
	}
	
	/**
	 * Returns whether an authentication key is available; when it is not, it writes a Failed XML
	 * reply with a help link into the response, so callers must stop on false and write nothing
	 * more.
	 */
	private boolean isAuthKeyConfigured(HttpServletResponse response) throws Exception{
		boolean isKeyConfigured = SolutionUtil.getInstance().isAuthuKeyAvailable();
		if(!isKeyConfigured){
			Properties chatProps = new Properties();
			chatProps.put("status", "Failed");
       		chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.auth_key_notconfig", new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/configuring_desktop_central/generating_an_authentication_key.html#Steps-to-Create-an-Authentication-Key-in-ServiceDesk-Plus-Console" }));
			chatProps.put("OKValue", I18N.getMsg("dc.common.OK"));
			SYMClientUtil.createXMLObject("chatPropsDetails", chatProps,response);
		}
		return isKeyConfigured;
	}
	
	/**
	 * Works like addNotes, but posts the chat history as a resolution and logs the feature as
	 * ADD_RESOLUTION.
	 */
	public ActionForward addResolution(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		Long customerId = 0L;
		String sessionId = "";
		String requestID = "";
		String computerName = "";
		String domainName = "";
		String userName = "";
		Properties chatProps = new Properties();
		try {
			chatProps.put("status", "Success");
			chatProps.put("message", I18N
					.getMsg("dc.tools.chat.addas.success",
							new Object[] { I18N
									.getMsg("dc.tools.chat.sdp.addas.resolution") }));
			chatProps.put("OKValue", I18N.getMsg("dc.common.OK"));
			// As in addNotes, a bad customerID throws, is only logged, and leaves the response
			// empty.
			customerId = Long.parseLong(request.getParameter("customerID"));
			sessionId = request.getParameter("sessionID");
			requestID = request.getParameter("requestID");
			userName = request.getParameter("userName");
			String chatHistoryText = DCChatUtil.getInstance().getChatHistoryForSession(sessionId, customerId, requestID);
			if(chatHistoryText == null) {
				chatProps.put("status", "Failed");
				chatProps.put(
						"message",
						I18N.getMsg(
								"dc.tools.chat.sdp.addas.chat_history_na",
								new Object[] { I18N
										.getMsg("dc.tools.chat.sdp.addas.resolution") }));
			}else {
				// Stops here when no auth key is set, because the failure XML has already been
				// written.
				if(!isAuthKeyConfigured(response)){
					return null;
				}
				computerName = request.getParameter("computerName");
				domainName = request.getParameter("domainName");
				String encodedParam = SolutionUtil.getInstance().encodeParameter(computerName);
				chatProps.setProperty("asset",encodedParam);
				
				encodedParam = SolutionUtil.getInstance().encodeParameter(domainName);
				chatProps.setProperty("DOMAIN_NAME",encodedParam);
				Long resourceID = null;
				resourceID = SoMUtil.getResourceID(computerName, domainName, new Long(customerId), 1);
				String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
				encodedParam = SolutionUtil.getInstance().encodeParameter(remoteOffcieName);
				chatProps.setProperty("site", encodedParam);
				// The help desk reply is parsed into chatProps, and its status decides the message
				// and the access log outcome below.
				String responseText = SDPAPIIntegrationUtil.getInstance().addResolutionToSDp(requestID, chatHistoryText);
				SolutionUtil.getInstance().getStatusProps(responseText, chatProps);
				String sdpStatus = chatProps.getProperty("status");
         		chatProps.put("asset", userName+"\\"+computerName);
         		chatProps.put("feature", "ADD_RESOLUTION");
         		if(sdpStatus!=null && !sdpStatus.equalsIgnoreCase("Success"))
         		{
         			chatProps.put("status", "Failed");
         			chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.failed_message", new Object[] { I18N
    									.getMsg("dc.tools.chat.sdp.addas.resolution")}));
         			SolutionUtil.getInstance().doAccessLogTicketEntries(chatProps, false);
         		}else{
    				chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.success", new Object[] { I18N
    						.getMsg("dc.tools.chat.sdp.addas.resolution") }));
    				SolutionUtil.getInstance().doAccessLogTicketEntries(chatProps, true);
                }
			}
			SYMClientUtil.createXMLObject("chatPropsDetails", chatProps, response);
		} catch (Exception exp) {
			chatlog.log(Level.WARNING, "Disconnect Chats : Exception : ", exp);
		}

		return null;
	}

	/**
	 * Creates a new help desk request from the chat history instead of changing an existing one;
	 * it uses raw, unencoded values and writes no access log entry.
	 */
	public ActionForward addRequest(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		Long customerId = 0L;
		String sessionId = "";
		String requestID = "";
		String userName = "";
		String computerName = "";
		String domainName = "";
		Properties chatProps = new Properties();
		try {
			chatProps.put("status", "Success");
			chatProps.put("message", I18N
					.getMsg("dc.tools.chat.addas.success",
							new Object[] { I18N
									.getMsg("dc.tools.chat.sdp.addas.request") }));
			chatProps.put("OKValue", I18N.getMsg("dc.common.OK"));
			customerId = Long.parseLong(request.getParameter("customerID"));
			sessionId = request.getParameter("sessionID");
			requestID = request.getParameter("requestID");
			userName = request.getParameter("userName");
			// Computer and domain are read before the history lookup here, unlike the other two
			// actions, but they are only used once history exists.
			computerName = request.getParameter("computerName");
			domainName = request.getParameter("domainName");
			String chatHistoryText = DCChatUtil.getInstance()
					.getChatHistoryForSession(sessionId, customerId, requestID);
			if (chatHistoryText == null) {
				chatProps.put("status", "Failed");
				chatProps.put(
						"message",
						I18N.getMsg(
								"dc.tools.chat.sdp.addas.chat_history_na",
								new Object[] { I18N
										.getMsg("dc.tools.chat.sdp.addas.request") }));
			}else{
				if(!isAuthKeyConfigured(response)){
					return null;
				}
				Properties propRequest = new Properties();
				// The requester is the full name looked up from the chat user's login and domain.
				String loginFullName = SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName(userName, domainName);
				propRequest.setProperty("requester", loginFullName);
				// The subject names the logged-in technician, mapped to their help desk user name
				// through the login domain, together with the chat user.
				String loggedInUser = SYMClientUtil.getCurrentlyLoggedInUserName(request);
				String loginUserDomainName = ApiFactoryProvider.getAuthUtilAccessAPI().getDomainName(); 
				loggedInUser = SDPAPIIntegrationUtil.getInstance().getSDPMappedUserName(loggedInUser, loginUserDomainName);
				propRequest.setProperty("subject", I18N.getMsg("dc.tools.chat.addas.request.subject", 
						new Object[] { loggedInUser, userName}));
				propRequest.setProperty("DESCRIPTION", chatHistoryText.toString());
				propRequest.setProperty("asset", computerName);
				propRequest.setProperty("DOMAIN_NAME", domainName);
				Long resourceID = null;
				resourceID = SoMUtil.getResourceID(computerName, domainName, new Long(customerId), 1);
				String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
				propRequest.setProperty("site", remoteOffcieName);
				// The customer name fills the "account" field so the new request belongs to the
				// right customer.
				String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
				propRequest.setProperty("account", customerName);
				
				// Starts empty; when both integration modes are on, the second call's reply
				// replaces the first, and when neither is on, the empty string goes to the status
				// parser.
				String responsefromSdp = new String();
				boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
				boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
				if (bServiceDeskEnabled) {
					responsefromSdp = HelpDeskFactory.getRequestObject().addRequest(propRequest, "ADD_CHAT_REQUEST", true, false);
				}
				if (bserviceDeskODEnabled) {
					responsefromSdp = HelpDeskFactory.getSDPODRequestObject().addRequest(propRequest, "ADD_CHAT_REQUEST", true, false);    				
				}
				// These operation fields are set after the addRequest calls and are read by
				// retrieveStatusFromJSONResponse along with the reply.
				propRequest.setProperty("OPERATION_NAME", "ADD_CHAT_REQUEST");
				propRequest.setProperty("TYPE_OF_OPERATION", "ADD_REQUEST");
				propRequest.setProperty("IS_NOT_TRAIL", "true");
				propRequest.setProperty("IS_WORKLOG_ENABLED", "false");
				String sdpStatus = SDPODIntegrationUtil.getInstance()
						.retrieveStatusFromJSONResponse(responsefromSdp, propRequest);
         		// Only a non-null status other than "Success" changes the reply; otherwise the
         		// preset success message is kept.
         		if(sdpStatus!=null && !sdpStatus.equalsIgnoreCase("Success"))
         		{
         			chatProps.put("status", "Failed");
         			chatProps.put("message", I18N.getMsg("dc.tools.chat.addas.failed_message", new Object[] { I18N
									.getMsg("dc.tools.chat.sdp.addas.request")}));
         		}
			}
			// Writes the XML reply for both the missing-history path and the help desk outcome.
			SYMClientUtil.createXMLObject("chatPropsDetails", chatProps,
					response);
		} catch (Exception exp) {
			chatlog.log(Level.WARNING, "Disconnect Chats : Exception : ",
					exp);
		}
		return null;		
	}
}
