/*
 * Serves the chat tool's web pages and the AJAX calls behind them as a Struts dispatch action.
 * Page methods put values into request attributes and forward to a named mapping, while AJAX
 * methods write XML through SYMClientUtil.createXMLObject or plain text to the response and return
 * null, so Struts forwards nowhere. InitiateChats packs request values into a map for
 * ChatConnectionHandler. disconnectChat and updateRemarks look up a cached chat status under the
 * user id joined to the session id and, only if one exists, clear it, update status info and add
 * an action-log entry. The per-technician flags SHOW_VVC_MESSAGE and SHOW_TOOLS_FEATURE_BANNER are
 * read in showChatIntro and switched to "false" by performChatTechActions. Most methods catch
 * every exception and log it to the one static logger.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.adventnet.sym.server.toolsgateway.call.RemoteCallSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.winaccess.WinAccessProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls the public method whose name arrives in the request parameter set on the
 * action mapping, so renaming any public ActionForward method here breaks the URLs that name it.
 */
public class ChatAction extends DispatchAction {

    /**
     * Static and shared by every request and every method; all chat diagnostics go to the
     * "ChatClientLogger" logger.
     */
    private static Logger chatlog = Logger.getLogger("ChatClientLogger");

    public ChatAction() {
    }

    /**
     * Builds the chat home page model. The trial click count is recorded before the try, so it
     * counts even when later steps fail. If any step throws, the attributes set so far remain and
     * the method still forwards. The target depends only on whether actionFor is present: null
     * gives "chatIntro", and any value, even empty, gives "chatComputersPage".
     * globalViewTrim("ChatComputersView") runs on both paths.
     */
    public ActionForward showChatIntro(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "ChatHomePage");
        String sourceMethod = "ChatAction::showChatIntro";
        String actionFor = request.getParameter("actionFor");
        Properties msgProperty = new Properties();
        try {
            request.setAttribute("selectedTab", "Tools");
            request.getSession().setAttribute("selectedTab", "Tools");
            request.setAttribute("selectedTreeElem", "chat");
            MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);

            MessageProvider msgPro = MessageProvider.getInstance();
            Long customerID = MSPWebClientUtil.getCustomerID(request);

            // Message properties are fetched for the customer id resolved just above, so they
            // follow the customer chosen by the cookie set before it.
            msgProperty = msgPro.getPropertiesList("CHAT_MSG", null, customerID, request);

            request.setAttribute("messageProperties", msgProperty);
            DCChatUtil chatUtil = DCChatUtil.getInstance();
            // The result is exposed as "UserMsg" so the page can tell when no user to computer
            // relation details exist yet.
            boolean isUserRelatedTableEmpty = chatUtil.checkForUserComputerRelDetails();
            request.setAttribute("UserMsg", isUserRelatedTableEmpty);

            // Adding domain name for RBD LC page
            Long loginId = SYMClientUtil.getLoginId(request);
            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginId);
            // A null mapping list becomes an empty list, so the page always gets a list and a
            // size, with 0 in place of a missing value; the same rule holds for the remote office
            // and custom group lists below.
            allDomainList = allDomainList == null ? new ArrayList() : allDomainList;
            request.setAttribute("DOMAIN", allDomainList);
            request.setAttribute("domainListCount", allDomainList.size());

            // Adding remote office name for RBD LC Page
            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginId);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
            request.setAttribute("remoteOfficeList", remoteOfficeList);
            request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

            //Group
            List customGpList = DCCoreUserHandler.getUserMappingCG(loginId);
            customGpList = customGpList == null ? new ArrayList() : customGpList;
            request.setAttribute("customGroupList", customGpList);
            request.setAttribute("customGroupListSize", customGpList.size());

            // Stored as the string "true" or "false", not a Boolean; the page compares text.
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            RDSUtil rdsUtil = RDSUtil.getInstance();
            String isServerRestarted = String.valueOf(rdsUtil.isServerRestarted());
            request.setAttribute("isServerRestarted", isServerRestarted);

            String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
            // The notification service port is exposed only together with an alert message; with
            // no alert, neither attribute is set.
            if (nsMessageAlert != null) {
                request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
                request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
            }

            boolean isNioGatewayEnabled = DCChatUtil.getInstance().isNioGatewayEnabled();
            request.setAttribute("isNioGatewayEnabled", String.valueOf(isNioGatewayEnabled));

            // The same properties object is published to the page and also supplies the turn port
            // below. If getSettingsProp failed before it set gwSecurePort, turnPort is null.
            Properties settingsProp = getSettingsProp();
            request.setAttribute("settingsProp", settingsProp);

            boolean isShowCallHelp = false;
            boolean isRtcEnabled = RDSUtil.getInstance().isRtcEnabled();
            boolean isUserHasCallAccess = DCCoreUserHandler.isUserInRole(loginId, "ToolsCall_Epr");
            String turnPort = settingsProp.getProperty("gwSecurePort");
            String callHelpBody = "";
            String callHelpParamVal = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginId, "SHOW_VVC_MESSAGE");
            // A technician with no stored value defaults to "true", so the call help shows until
            // they dismiss it through performChatTechActions with closeVvcHelp.
            if (callHelpParamVal == null) {
                callHelpParamVal = "true";
            }
            // Four cases. Call role with RTC enabled gives the RDS-call body, shown if the flag is
            // "true". Call role alone gives the call body, shown the same way. RTC alone sets the
            // RDS body but never shows it. Neither leaves isShowCallHelp false and the body empty.
            // For example, a call-role technician on a server with RTC disabled and no stored flag
            // gets isShowCallMsg "true" with the call body.
            if (isUserHasCallAccess && isRtcEnabled) {
                isShowCallHelp = "true".equals(callHelpParamVal);
                callHelpBody = I18N.getMsg("dc.tools.homepage.helpRdsCall.body", new Object[]{turnPort});
            } else if (isUserHasCallAccess) { //No I18N
                isShowCallHelp = "true".equals(callHelpParamVal);
                callHelpBody = I18N.getMsg("dc.tools.homepage.helpCall.body", new Object[]{turnPort});
            } else if (isRtcEnabled) {
                isShowCallHelp = false;
                callHelpBody = I18N.getMsg("dc.tools.homepage.helpRds.body", new Object[]{turnPort});
            }
            request.setAttribute("isShowCallMsg", String.valueOf(isShowCallHelp));
            request.setAttribute("callHelpBody", callHelpBody);
            request.setAttribute("turnPort", turnPort);

            boolean isShowFeatureBanner = false;
            String featureBannerParamVal = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginId, "SHOW_TOOLS_FEATURE_BANNER");
            // As with the call help, a missing value means "true" until the technician closes the
            // banner.
            if (featureBannerParamVal == null) {
                featureBannerParamVal = "true";
            }
            // The banner needs both the call role and a stored value of exactly "true"; any other
            // stored text hides it.
            if (isUserHasCallAccess && "true".equals(featureBannerParamVal)) {
                isShowFeatureBanner = true;
            }
            request.setAttribute("showFeatureBanner", String.valueOf(isShowFeatureBanner));
        } catch (Exception e) {
            chatlog.log(Level.WARNING, sourceMethod + " => Exception in showChatIntro : ", e); //No I18N
        }
        String fwdPage = "chatIntro";
        if (actionFor != null) {
            fwdPage = "chatComputersPage";
        }
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ChatComputersView");
        return mapping.findForward(fwdPage);
    }

    /**
     * Collects the gateway secure and non-secure ports, their status strings and the SSL flag into
     * one Properties object. An exception keeps whatever keys were set before it, so callers must
     * allow for missing keys.
     */
    private Properties getSettingsProp() {
        Properties settingsProp = new Properties();
        try {
            int gwSSLPort = DCChatUtil.getInstance().getGatewaySecurePort();
            int gwNonSSLPort = DCChatUtil.getInstance().getGatewayNonSecurePort();
            settingsProp.setProperty("gwSecurePort", String.valueOf(gwSSLPort));
            settingsProp.setProperty("gwNonSecurePort", String.valueOf(gwNonSSLPort));
            int gwSSLPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            settingsProp.setProperty("gwSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwSSLPortStatus));
            int gwNonSSLPortStatus = Integer.valueOf(RDSUtil.getInstance().getGatewayNonSecurePortStatus());
            settingsProp.setProperty("gwNonSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwNonSSLPortStatus));
            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            // The value must be an Integer; any other type makes the cast throw, the catch below
            // swallows it, and useSsl is never set.
            Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
            String useSsl = "false";
            // Missing USE_SSL gives "false", 0 gives "false", and any other number, such as 1,
            // gives "true".
            if (useSSLInt != null) {
                if (useSSLInt == 0) {
                    useSsl = "false";
                } else {
                    useSsl = "true";
                }
            }
            settingsProp.setProperty("useSsl", useSsl);
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, "ChatAction::getSettingsProp -> Exception while getting setting properties", ex);
        }
        return settingsProp;
    }

    /**
     * Always forwards to "mediaCaller"; the catch only logs, so the forward does not depend on the
     * map being stored under "cred".
     */
    public ActionForward showMediaCall(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::ActionToCall";
        try {
            Map<String, String> credMap = new HashMap<>();
            credMap.put("userName", "admin"); //No I18N
            credMap.put("password", "admin"); //No I18N
            request.setAttribute("cred", credMap);
        } catch (Exception ex) {
            chatlog.log(Level.INFO, "{0} - Exception while setting caller attributes - {1}", new Object[]{sourceMethod, ex});
        }
        String fwdPage = "mediaCaller";
        return mapping.findForward(fwdPage);
    }

    /**
     * Forwards straight to "textChat" with no request attributes.
     */
    public ActionForward showTextChat(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String fwdPage = "textChat";
        return mapping.findForward(fwdPage);
    }

    /**
     * Starts a chat and answers with the "chatPropsDetails" XML that establishChatConnection fills
     * into chatProps. A missing or non-numeric resourceID or chatType throws NumberFormatException
     * before anything is written, so the client gets an empty response body. A null user principal
     * also throws and is caught the same way.
     */
    public ActionForward InitiateChats(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::InitiateChats";
        Properties chatProps = new Properties();

        try {

            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Long resourceId = Long.parseLong(request.getParameter("resourceID"));
            String computerName = request.getParameter("computerName");
            String domainName = request.getParameter("domainName");
            String loggedOnUserName = request.getParameter("loggedOnUserName");
            String loggedOnUserIdStr = request.getParameter("loggedOnUserId");
            Integer chatType = Integer.parseInt(request.getParameter("chatType"));
            String chatInitiatedFrom = request.getParameter("chatInitiatedFromRDS");
            // String.valueOf turns a missing session attribute into the text "null", not a null
            // reference.
            String selectedSkin = String.valueOf(request.getSession().getAttribute("selectedskin"));
            boolean isHttpsMode = request.isSecure();
            String userName = request.getUserPrincipal().getName();
            String resourceTechId = request.getParameter("resLoginId");
            String requestId = request.getParameter("requestID");
            // The forwarded-for header, if any, wins over the socket address, so behind a proxy
            // the client address is taken from it.
            String clientIp = request.getHeader("X-FORWARDED-FOR");
            String sessionId = request.getParameter("sessionId");
            boolean initAgentFlag = Boolean.valueOf(request.getParameter("initAgentFlag"));

            if (clientIp == null) {
                clientIp = request.getRemoteAddr();
            }
            // Setting computer name
            if (computerName == null) {
                // Computer and domain names come from the resource id only when the request omits
                // them. Domain must be resolved before the user id lookup below, which uses it.
                computerName = SoMUtil.getInstance().getComputerName(resourceId);
            }

            // Setting domain name
            if (domainName == null) {
                domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
            }

            // Setting logged on user id
            Long loggedOnUserId;
            if (loggedOnUserIdStr == null) {
                // With no id in the request, the user is found by name, domain and customer, so a
                // wrong or missing domain can yield a different or null id.
                loggedOnUserId = AgentStatusUpdator.getInstance().getUserIdForUserName(loggedOnUserName,
                        domainName, customerId);
            } else {
                loggedOnUserId = Long.parseLong(loggedOnUserIdStr);
            }

            // Setting resource name on technician side
            if (resourceTechId == null) {
                // Builds the id as resourceId + ":DC:" + technician login id; for resource 501 and
                // technician 7 this gives "501:DC:7", and a null technician id gives
                // "501:DC:null".
                Long techId = DCChatUtil.getInstance().getLoginUserIdFromDB(userName);
                resourceTechId = String.valueOf(resourceId) + ":DC:" + String.valueOf(techId); //No I18N
            }

            // Chat types other than 1 always use HTTPS mode
            if (chatType != 1) {
                isHttpsMode = true;
            }

            // These keys are what ChatConnectionHandler reads; renaming one here means changing it
            // there too.
            Map<String, Object> chatParams = new HashMap<>();
            chatParams.put("customerId", customerId); //No I18N
            chatParams.put("resourceId", resourceId); //No I18N
            chatParams.put("computerName", computerName); //No I18N
            chatParams.put("domainName", domainName); //No I18N
            chatParams.put("loggedOnUserName", loggedOnUserName); //No I18N
            chatParams.put("loggedOnUserId", loggedOnUserId); //No I18N
            chatParams.put("chatType", chatType); //No I18N
            chatParams.put("chatInitiatedFrom", chatInitiatedFrom); //No I18N
            chatParams.put("selectedSkin", selectedSkin); //No I18N
            chatParams.put("isHttpsMode", isHttpsMode); //No I18N
            chatParams.put("userName", userName); //No I18N
            chatParams.put("resourceTechId", resourceTechId); //No I18N
            chatParams.put("requestId", requestId); //No I18N
            chatParams.put("clientIp", clientIp); //No I18N
            chatParams.put("sessionId", sessionId); //No I18N
            chatParams.put("initAgentFlag", initAgentFlag); //No I18N

            ChatConnectionHandler.getInstance().establishChatConnection(chatParams, chatProps);

            SYMClientUtil.createXMLObject("chatPropsDetails", chatProps, response);
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, "{0} - Exception while initiating chat - {1}", new Object[]{sourceMethod, ex});
        }
        return null;
    }

    /**
     * Fills the same role-based domain, remote office and custom group lists as showChatIntro,
     * then picks the report view or the plain history page. Any exception returns null, so no
     * forward happens and the response is left empty.
     */
    public ActionForward showChatHistory(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatHistoryAction::showChatHistory";
        try {

            // Adding domain name for RBD LC page
            Long loginId = SYMClientUtil.getLoginId(request);
            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginId);
            allDomainList = allDomainList == null ? new ArrayList() : allDomainList;
            request.setAttribute("DOMAIN", allDomainList);
            request.setAttribute("domainListCount", allDomainList.size());

            // Adding remote office name for RBD LC Page
            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginId);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
            request.setAttribute("remoteOfficeList", remoteOfficeList);
            request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

			//Group
            List customGpList = DCCoreUserHandler.getUserMappingCG(loginId);
            customGpList = customGpList == null ? new ArrayList() : customGpList;
            request.setAttribute("customGroupList", customGpList);
            request.setAttribute("customGroupListSize", customGpList.size());

            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            String forwardPage;
            String selectedTab = request.getParameter("selectedTab");
            // "Reports" matches case-insensitively; any other or missing tab value takes the Tools
            // history page path.
            if ((selectedTab != null) && (selectedTab.equalsIgnoreCase("Reports"))) {
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                // The query report link is offered to every user on a non-MSP setup, but on MSP
                // only to admins.
                if (!isMSP || SYMClientUtil.isUserInAdminRole(request)) {
                    request.setAttribute("SHOW_QUERY_REPORT", "true");
                }
                // Both numbers are passed to the report page as strings, to select the report
                // category and tree element.
                request.setAttribute("reportCategory", String.valueOf(4000));
                request.setAttribute("selectedTreeElem", String.valueOf(50021));
                request.setAttribute("selectedTab", selectedTab);
                forwardPage = "chatHistoryReport";
            } else {
                setSelectedTab(request);
                forwardPage = "chatHistoryPage";
            }
            return mapping.findForward(forwardPage);
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, sourceMethod + "Exception : ", ex);
            return null;

        }
    }

    /**
     * Null or empty noOfDays leaves the stored maintain_chat_history value unchanged; any other
     * text is stored as given. The log line runs in both cases, so it can show null.
     */
    public ActionForward updateChatHistorySettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            String noOfDays = request.getParameter("noOfDays");
            if (noOfDays != null && !noOfDays.equals("")) {
                SyMUtil.updateSyMParameter("maintain_chat_history", noOfDays);
            }
            chatlog.log(Level.INFO, "Updating ChatHistorySettings, No Of Days : " + noOfDays);
        } catch (Exception e) {
            chatlog.log(Level.SEVERE, " Exception : ", e);
        }

        return null;
    }

    /**
     * Always forwards to "chatHistorySettings"; if the read fails, the noOfDays attribute is
     * simply absent.
     */
    public ActionForward showChatHistorySettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            String noOfDays = SyMUtil.getSyMParameter("maintain_chat_history");
            request.setAttribute("noOfDays", noOfDays);
            chatlog.log(Level.INFO, "Showing ChatHistorySettings, No of Days : " + noOfDays);
        } catch (Exception e) {
            chatlog.log(Level.SEVERE, " Exception : ", e);
        }
        return mapping.findForward("chatHistorySettings");
    }

    /**
     * Used by showChatHistory for the non-report path. The restricted-mode message is set only
     * when demo mode is the string "true".
     */
    private void setSelectedTab(HttpServletRequest request) {
        request.setAttribute("selectedTab", "Tools");
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if (isDemoMode.equals("true")) {
            request.setAttribute("demoModeMessage", "Running in restricted Mode");
        }
    }

    /**
     * Answers with "chatLoggedInComputers" XML. The XML is written outside the try, so a bad
     * userResID still produces a response, just with no LoggedInComputers entry.
     */
    public ActionForward getComputerNamesForUserID(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        Properties resIdProps = new Properties();
        try {
            Long userResourceID = Long.parseLong(request.getParameter("userResID"));
            chatlog.log(Level.INFO, "[getResIdforUserId] User Resource ID is " + userResourceID);
            DCChatUtil chatUtil = DCChatUtil.getInstance();
            String compNameAndID = chatUtil.getComputerNames(userResourceID, request);

            resIdProps.put("LoggedInComputers", compNameAndID);
            chatlog.log(Level.INFO, "Resource ID Props for the given UserId " + userResourceID + " is : " + resIdProps);
        } catch (Exception e) {
            chatlog.log(Level.SEVERE, " Exception while getting residforuserId : ", e);
        }

        SYMClientUtil.createXMLObject("chatLoggedInComputers", resIdProps, response);
        return null;

    }

    /**
     * A compResourceID in the request takes precedence and also replaces the computer name with
     * the stored one. Otherwise the resource is found from the user id and the computer name
     * given. With no resource found, no keys are added and the "chatResIdDetails" XML is empty.
     * Contact time and branch office default to "--" when unknown.
     */
    public ActionForward getResIdforUserId(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        Properties resIdProps = new Properties();
        String agentContactDateFormat = "--";
        String branchOfficeName = "--";
        try {
            String userResourceID = request.getParameter("userResID");
            String computerName = request.getParameter("computerName");
            String compResourceID = request.getParameter("compResourceID");
            Long resID = null;
            chatlog.log(Level.INFO, "[getResIdforUserId] User Resource ID is " + userResourceID + " & computerName " + computerName + " is : " + computerName);
            if (compResourceID != null) {
                resID = Long.parseLong(compResourceID);
                computerName = SoMUtil.getInstance().getComputerName(resID);
            } else {
                resID = DCChatUtil.getInstance().getResIdForUserIdAndName(Long.parseLong(userResourceID), computerName);
            }
            if (resID != null) {
                Long agentContactTime = DCChatUtil.getInstance().getLastContactTime(resID);
                if (agentContactTime != null) {
                    // Only a non-null contact time is formatted; otherwise the "--" placeholder
                    // stays.
                    agentContactDateFormat = getLastContactTimeinDateFormat(agentContactTime);
                }
                DCChatUtil.getInstance();
                branchOfficeName = DCChatUtil.getBranchOfficeName(resID);
                chatlog.log(Level.INFO, "Resource ID for the given UserId " + userResourceID + " & computerName " + computerName + " is : " + resID);
                resIdProps.put("Comp_ResId", resID.toString());
                resIdProps.put("Comp_Name", computerName);
                resIdProps.put("agent_contact_time", agentContactDateFormat);
                resIdProps.put("branchOffice_name", branchOfficeName);
                chatlog.log(Level.INFO, "Resource ID Props for the given UserId " + userResourceID + " is : " + resIdProps);
            }
        } catch (Exception e) {
            chatlog.log(Level.SEVERE, " Exception while getting residforuserId : ", e);
        }

        SYMClientUtil.createXMLObject("chatResIdDetails", resIdProps, response);
        return null;

    }

    /**
     * Formats epoch milliseconds as month abbreviation, day, year, then 12-hour hour and minute
     * with an AM/PM marker, using the JVM's default locale and time zone. A new SimpleDateFormat
     * is built on each call, so no formatter is shared between threads.
     */
    private String getLastContactTimeinDateFormat(Long agentContactTime) {
        chatlog.log(Level.INFO, "AgentContactTime : " + agentContactTime);
        String DATE_FORMAT = "MMM d, yyyy hh:mm aaa";  // No I18N

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date specificDate1 = new Date(agentContactTime);
        String dateFormate = sdf.format(specificDate1);
        return dateFormate;
    }

    /**
     * Ends a chat. Every field starts with a default, so the log line at the end still works after
     * a partial parse. A missing or non-numeric resourceID, loggedOnUserId or custId throws before
     * the map is built, and then nothing is updated.
     */
    public ActionForward disconnectChat(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HashMap chatMap = new HashMap();
        Long resourceID = 0L;
        Long loggedOnUserID = 0L;
        Long customerId = 0L;
        String userName = "";
        String initiator = "";
        String compName = "";
        String domainName = "";
        String chatStatus = "";
        String sessionId = "";
        String sessionLoginId = "";
        String chatJoinedUser = "";
        String chatInitiatedFromRDS = "";
        String resourceTechIDParam = "";
        int chatType = 1;

        try {
            chatlog.log(Level.INFO, "######################## CHAT DISCONNECTION ######################");
            resourceID = Long.parseLong(request.getParameter("resourceID"));
            loggedOnUserID = Long.parseLong(request.getParameter("loggedOnUserId"));
            initiator = request.getParameter("initiator");
            customerId = Long.parseLong(request.getParameter("custId"));
            compName = request.getParameter("compName");
            domainName = request.getParameter("domain");
            sessionId = request.getParameter("sessionId");
            // The cache key is the user id text followed by the session id; for user 42 and
            // session "abc" it is "42abc". updateRemarks builds the same key, so both reach one
            // cache entry.
            sessionLoginId = loggedOnUserID.toString() + sessionId;
            chatStatus = DCChatUtil.getInstance().getChatStatusfromCache(sessionLoginId);
            chatJoinedUser = request.getParameter("chatJoinedUser");
            chatInitiatedFromRDS = request.getParameter("chatInitiatedFromRDS");
            Integer chatStatusRemarksCode = 10;
            chatMap.put("RESOURCE_ID", resourceID.toString()); //NO I18N
            chatMap.put("CUSTOMER_ID", customerId.toString()); //NO I18N
            chatMap.put("USER_RESOURCE_ID", loggedOnUserID.toString()); //NO I18N
            chatMap.put("INITIATOR_NAME", initiator); //NO I18N
            chatMap.put("NAME", compName); //NO I18N
            chatMap.put("STATUS_CODE", chatStatusRemarksCode); //NO I18N
            chatMap.put("ACTIVE_LOGGED_ON_USERS", "--"); //NO I18N
            chatMap.put("REMARKS", "--"); //NO I18N

            // For chats started from RDS, the RDS viewer is stopped and the marker text
            // "chatInitiatedFromRDS" is written as the response body.
            if ("RDS".equals(chatInitiatedFromRDS)) {
                resourceTechIDParam = request.getParameter("resourceTechIDParam");
                RDSChatHandler.getInstance().rdsChatViewerStop(resourceTechIDParam);
                response.getWriter().print("chatInitiatedFromRDS");
                chatStatusRemarksCode = 13;
            }

            // Status, log and cache are touched only while a cached status exists. Since the entry
            // is cleared first, a repeated disconnect for the same session skips these steps.
            if (chatStatus != null) {
                DCChatUtil.getInstance().clearChatStatusFromCache(sessionLoginId);
                DCChatUtil.getInstance().updateChatStatusInfo(chatMap);

                // This log entry always uses chat type 1, remarks "--" and event code 10, whatever
                // the request asked for.
                DCChatUtil.getInstance().addChatActionLogViewerEntry(chatType, resourceID,
                        initiator, chatJoinedUser, compName, domainName, "--", 10, customerId);
            }

            chatlog.log(Level.INFO, "Chat Disconnection method Ends here .. with Property Details : " + chatMap);
        } catch (Exception exp) {
            chatlog.log(Level.WARNING, "Disconnect Chats : Exception : ", exp);
        }
        return null;
    }

    public ActionForward getResourceUsers(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        try {
            long resourceID = Long.parseLong(request.getParameter("resourceID"));
            List resourceUserList = DCChatUtil.getInstance().getUsersListForResource(resourceID);
            String returnString = "";
            for (int i = 0; i < resourceUserList.size(); i++) {
                Properties userDetails = (Properties) resourceUserList.get(i);
                String resID = userDetails.getProperty("resourceID");
                String name = userDetails.getProperty("name");
                // The comma is left off after the last entry, so the client can split on commas
                // without an empty trailing item.
                if (i != resourceUserList.size() - 1) {
                    returnString = returnString + resID + "@@_@@" + DMIAMEncoder.encodeHTML(name) + ",";
                } else {
                    returnString = returnString + resID + "@@_@@" + DMIAMEncoder.encodeHTML(name);
                }
            }
            response.getWriter().write(returnString);
        } catch (Exception exp) {
            chatlog.log(Level.WARNING, "Disconnect Chats : Exception : ", exp);
        }
        return null;
    }

    /**
     * Opens the gateway secure port for UDP in the firewall and reports the result as
     * "portDetails" XML. openPort starts as "true" and becomes "false" if the call returns false
     * or throws SyMException. The turn port status is set to 3 only after a successful open, and
     * only after the XML is written. Other exceptions go to handleException with code 1002.
     */
    public ActionForward openTurnPortInFirewall(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::openTurnPortInFirewall";
        chatlog.log(Level.FINE, sourceMethod + " - Method starts here");
        boolean portOpenStatus = false;
        try {
            Properties gwProps = new Properties();
            gwProps.put("openPort", "true");
            int turnPort = DCChatUtil.getInstance().getGatewaySecurePort();
            try {
                chatlog.log(Level.INFO, sourceMethod + " - Opening Turn port " + turnPort);
                portOpenStatus = WinAccessProvider.getInstance().openFirewallPort(turnPort, "UDP");
                if (!portOpenStatus) {
                    gwProps.put("openPort", "false");
                    chatlog.log(Level.WARNING, sourceMethod + " - Opening Turn port " + turnPort + " failed");
                }
            } catch (SyMException se) {
                gwProps.put("openPort", "false");
                chatlog.log(Level.SEVERE, sourceMethod + " - SyMException while opening turn port in firewall", se);
            }
            chatlog.log(Level.INFO, sourceMethod + " - Configuration props : " + gwProps);
            SYMClientUtil.createXMLObject("portDetails", gwProps, response);
            if (portOpenStatus) {
                RTCTurnServerManager.getInstance().setTurnPortStatus(3);
            }
            chatlog.log(Level.FINE, sourceMethod + " - Method ends here");
            return null;
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, sourceMethod + " - Exception while opening turn port in firewall and sending response", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "Turn port check failure");  //No I18N
        }
    }

    /**
     * Records how a chat or call ended. isError false gives event code 10 with remarks "--"; true
     * gives event code 1 with a localized message looked up for remarksCode. As in disconnectChat,
     * the status update and log entry happen only while the cached status for userResId +
     * sessionId exists, and that entry is cleared first.
     */
    public ActionForward updateRemarks(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::sendRemarks";
        HashMap chatMap = new HashMap();
        try {
            Long resourceId = Long.valueOf(request.getParameter("resourceId"));
            Long customerId = Long.valueOf(request.getParameter("customerId"));
            Long userResId = Long.valueOf(request.getParameter("userResId"));
            String initiatorName = request.getParameter("initiatorName");
            String computerName = SoMUtil.getInstance().getComputerName(resourceId);
            // Integer.valueOf throws on a missing or non-numeric remarksCode or chatType, so the
            // whole update is skipped and only logged.
            int remarksCode = Integer.valueOf(request.getParameter("remarksCode"));
            String sessionId = request.getParameter("sessionId");
            String sessionLoginId = String.valueOf(userResId) + sessionId;
            String chatStatus = DCChatUtil.getInstance().getChatStatusfromCache(sessionLoginId);

            int chatType = Integer.valueOf(request.getParameter("chatType"));
            String joinedUser = request.getParameter("joinedUser");
            String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
            boolean isError = Boolean.parseBoolean(request.getParameter("isError"));
            int eventCode = 10;
            String remarks = "--";
            if (isError) {
                eventCode = 1;
                remarks = I18N.getMsg(DCChatUtil.getInstance().getRemarksForStatus(remarksCode), new Object[0]);
            }

            chatMap.put("RESOURCE_ID", resourceId.toString()); //NO I18N
            chatMap.put("CUSTOMER_ID", customerId.toString()); //NO I18N
            chatMap.put("USER_RESOURCE_ID", userResId.toString()); //NO I18N
            chatMap.put("INITIATOR_NAME", initiatorName); //NO I18N
            chatMap.put("NAME", computerName); //NO I18N
            chatMap.put("STATUS_CODE", remarksCode); //NO I18N
            chatMap.put("ACTIVE_LOGGED_ON_USERS", "--"); //NO I18N
            chatMap.put("REMARKS", "--"); //NO I18N

            if (chatStatus != null) {
                DCChatUtil.getInstance().clearChatStatusFromCache(sessionLoginId);
                DCChatUtil.getInstance().updateChatStatusInfo(chatMap);

                // Chat types 2 and 3 also mark the gateway call session. If no session object is
                // found under the CHAT tool id, the next call throws, the catch logs it, and the
                // action-log entry below is skipped.
                if (chatType == 2 || chatType == 3) {
                    RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, sessionId);
                    rcSession.setIsRemarksUpdated(true);
                    if (isError) {
                        // Code 105 sets the track parameter "CallerPortBlocked" and 106 sets
                        // "CallerContactError". Any other error code only marks the call failed.
                        if (remarksCode == 105) {
                            rcSession.setMETrackParam("CallerPortBlocked");
                        } else if (remarksCode == 106) {
                            rcSession.setMETrackParam("CallerContactError");
                        }
                        rcSession.setIsCallFailed(true);
                    }
                }

                DCChatUtil.getInstance().addChatActionLogViewerEntry(chatType, resourceId,
                        initiatorName, joinedUser, computerName, domainName, remarks, eventCode, customerId);
            }
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, sourceMethod + " - Exception while updating chat remarks", ex);
        }
        return null;
    }

    /**
     * Polling check: the client sends the version it knows, and the reply holds whether remarks
     * changed plus the latest version to compare with next time. Errors go through handleException
     * with code 1002 and no XML is written.
     */
    public ActionForward isRemarksUpdated(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::isRemarksUpdated";
        try {
            String updateVersion = request.getParameter("updateVersion");  //No I18N
            Properties showProps = new Properties();
            showProps.put("isRemarksUpdated", "false");  //No I18N
            boolean isRemarksUpdated = DCChatUtil.getInstance().isChangeInRemarks(updateVersion);
            int latestVersion = DCChatUtil.getInstance().getUpdatedRemarksVersion();
            if (isRemarksUpdated) {
                showProps.put("isRemarksUpdated", "true");  //No I18N
            }
            showProps.put("updatedVersion", String.valueOf(latestVersion));
            chatlog.log(Level.FINEST, sourceMethod + " --> showProps : " + showProps);
            SYMClientUtil.createXMLObject("statusDetails", showProps, response); //NO I18N
        } catch (Exception exp) {
            chatlog.log(Level.SEVERE, sourceMethod + " -> Exception while checking updated remarks version", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "Checking for updated remarks-UpdateFailure"); //No I18N
        }
        return null;
    }

    /**
     * Dismisses a banner for the logged-in technician, whose id comes from the auth API and not
     * from the request. Each known action stores "false", which showChatIntro then reads to hide
     * the message. An unknown or missing action writes nothing.
     */
    public ActionForward performChatTechActions(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::performChatTechActions - ";
        try {
            String actionName = request.getParameter("actionToDo");
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if ("closeVvcHelp".equals(actionName)) {
                String paramName = "SHOW_VVC_MESSAGE";
                String paramVal = "false";
                ToolsCommonUtil.getInstance().setToolsTechParam(techId, paramName, paramVal);
                response.getWriter().write("Success");  //No I18N
            } else if ("closeNewFeatureBanner".equals(actionName)) {
                String paramName = "SHOW_TOOLS_FEATURE_BANNER";
                String paramVal = "false";
                ToolsCommonUtil.getInstance().setToolsTechParam(techId, paramName, paramVal);
                response.getWriter().write("Success");  //No I18N
            }
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, sourceMethod + "Exception while performing chat tech actions", ex);
        }
        return null;

    }

    /**
     * Streams a stored chat history file to the response, or writes "File not found." when it is
     * absent. The stored path's first two characters are replaced by the canonical server.home;
     * stored "ab/chat/1.txt" with home "/srv" gives "/srv/chat/1.txt". An empty path from the
     * lookup makes substring throw, which the outer catch logs, leaving the response empty.
     */
    public ActionForward readChatMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "ChatAction::getIsAlreadySharedStatus";
        chatlog.log(Level.FINEST, "{0} --> Method starts  here..", new Object[]{sourceMethod});
        FileInputStream fin = null;
        try {
            String chatHistorySessionID = request.getParameter("chatHistSessionID");
            String sessionHistoryPath = getChatHistoryFilePathFromDB(chatHistorySessionID);
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath(); //No I18N
            String compFilePath = serverHome + sessionHistoryPath.substring(2, sessionHistoryPath.length());
            chatlog.log(Level.FINEST, " --> sessionHistoryPath .. {0}", new Object[]{sessionHistoryPath});
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(compFilePath)) {
                File file = new File(sessionHistoryPath);
                fin = new FileInputStream(file);
                // Try-with-resources closes the response output stream after the copy; the input
                // stream is closed separately in the finally block.
                try (OutputStream stream = response.getOutputStream()) {
                    Path path = file.toPath();
                    Files.copy(path, stream);
                    stream.flush();
                } catch (IOException ex) {
                    chatlog.log(Level.SEVERE, "{0} --> Exception occurred on writing file to Stream ..{1}", new Object[]{sourceMethod, ex});
                }
            } else {
                chatlog.log(Level.INFO, "File is not available at the path!");
                response.getWriter().write("File not found.");
            }
        } catch (Exception e) {
            chatlog.log(Level.SEVERE, "{0} --> Exception occurred in ..{1}", new Object[]{sourceMethod, e});
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                chatlog.log(Level.SEVERE, "{0} --> Exception occurred on closing the FileInputStream - {1}", new Object[]{sourceMethod, e});
            }
        }
        return null;
    }

    /**
     * Returns SESSION_PATH of the GatewaySession row whose SESSION_ID matches, or "" when no row
     * exists. A null or non-numeric id makes Long.valueOf throw NumberFormatException, which is
     * caught, logged and also gives "".
     */
    private String getChatHistoryFilePathFromDB(String chatHistSessionID) {
        String historyFilePath = "";
        try {
            Criteria crit = new Criteria(Column.getColumn("GatewaySession", "SESSION_ID"), Long.valueOf(chatHistSessionID), QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("GatewaySession", crit);
            if (dobj != null && !dobj.isEmpty()) {
                Row chatHistoryRow = dobj.getRow("GatewaySession", crit);
                historyFilePath = (String) chatHistoryRow.get("SESSION_PATH");
            }
        } catch (Exception ex) {
            chatlog.log(Level.SEVERE, "Exception in getChatHistoryFilePathFromDB - ", ex);
        }
        return historyFilePath;
    }
}
