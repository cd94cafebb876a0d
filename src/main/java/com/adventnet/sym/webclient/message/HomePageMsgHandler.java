/*
 * Fills in the text of home-page alert messages before they are shown. The message name in
 * MSG_NAME picks one branch. Each branch rebuilds MSG_CONTENT, and sometimes MSG_TITLE, from
 * license state, edition (SAS or not, MSP or not), scheduler times and agent or
 * distribution-server upgrade counts. The names are distinct, so at most one branch matches. The
 * result is written back into the same Properties object and handed to the DC util API's
 * handleHomePageMsgs, whose return value is what the caller gets.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class HomePageMsgHandler implements MsgHandler {
  private Logger logger = Logger.getLogger(HomePageMsgHandler.class.getName());

  @Override
  public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, final HttpServletRequest request)
      throws Exception {
    String msgName = (String) msgProperties.get("MSG_NAME");
    String msgContent = (String) msgProperties.get("MSG_CONTENT");
    String msgTitle = (String) msgProperties.get("MSG_TITLE");
    boolean serverPropertyPresent = DCLicenseHandler.getInstance().isServerPropertyPresent();
    // Free-edition notice. The {0} placeholders in title and content are first set to the
    // 25-computer limit. An on-premises install with the server property present replaces the
    // content with the enhanced text, built from the computer and server limits, plus an
    // add-computers link.
    if (msgName.equalsIgnoreCase("DC_FREE_EDITION_MSG")) {
      msgTitle = msgTitle.replace("{0}", "25");
      msgContent = msgContent.replace("{0}", "25");
      if (!CustomerInfoUtil.isSAS) {
        if (serverPropertyPresent) {
          int computer = FreeEditionHandler.getFreeEditionComputersServerBased();
          int server = FreeEditionHandler.getInstance().getFreeEditionServers();
          msgContent = I18N.getMsg("dc.home.alerts.free_edition_server_limit_enhanced", computer, server)+ " "+I18N.getMsg("dc.home.alerts.add_more_comps_server", "/som.do?actionToCall=addComputers");
        } else {
          msgContent = msgContent.replace("{0}", "25");
        }
      } else {
        msgContent = msgContent.replace("{0}", String.valueOf(SoMUtil.getInstance().getManagedComputersCount(null)));
      }
      // For MSP the content is overwritten with the MSP wording no matter which edition branch ran
      // above.
      final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
      if (isMSP) {
        msgContent = I18N.getMsg("dc.home.alerts.free_edition_limit_enhanced", 25);
      }
    }
    // Limit-reached notice gets Buy Now and Get Quote links appended to its content. Outside SAS
    // both links go to the product store and quote pages with the tracking code and the did cache
    // value as query parameters, and they open in a new tab. In SAS both links point to the
    // server's own subscription page.
    if (msgName.equalsIgnoreCase("DC_FREE_EDITION_LIMIT_REACHED")) {
      ProductUrlLoader productUrlLoaderInstance = ProductUrlLoader.getInstance();
      final String trackingCode = productUrlLoaderInstance.getValue("trackingcode");
      String did = (String) ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING");
      String buyNowURL = null;
      String getQuoteURL = null;
      String links = "";
      if (!CustomerInfoUtil.isSAS) {
        buyNowURL = I18N.getMsg(productUrlLoaderInstance.getValue("store_url")) + "?p=" + trackingCode + "&did=" + did;
        getQuoteURL = I18N.getMsg(productUrlLoaderInstance.getValue("get_quote")) + "?p=" + trackingCode + "&did=" + did;
        links = "<a href=\"" + buyNowURL + "\" target=\"_blank\">" + I18N.getMsg("desktopcentral.common.buy_now") + "</a>" + " | " + "<a target=\"_blank\" href=\"" + getQuoteURL + "\">" + I18N.getMsg("desktopcentral.common.get_qoute") + "</a>";
      } else {
        buyNowURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/store.do?actionToCall=showSubscription";
        links = " <a href=\"" + buyNowURL + "\">" + I18N.getMsg("desktopcentral.common.buy_now") + "</a>" + " | " + "<a href=\"" + buyNowURL + "\">" + I18N.getMsg("desktopcentral.common.get_qoute") + "</a>";
      }
      msgContent += links;
    }
    
    // HTTPS reminder, skipped for MSP. It counts down to the next run of
    // EnableSecureCommunicationTask and words the reminder by which of LAN and WAN HTTPS is still
    // off and whether the current user holds Common_Write.
    if (msgName.equalsIgnoreCase("HTTPS_ENABLE_ALERT_MESSAGE_HOME") && !CustomerInfoUtil.getInstance().isMSP()) {
        Map securitySettings = DCApiFactoryProvider.getDCUtilAccessAPI().getSecureSettings(com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId());
        Boolean isEnabledHTTPSLAN = (Boolean)securitySettings.get("ENABLE_HTTPS");
        Boolean isEnabledHTTPSWAN = (Boolean)securitySettings.get("ENABLE_HTTPS_WAN");
        Boolean isAdminUser = SYMClientUtil.isUserInRole(request, "Common_Write");
        Long executionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("EnableSecureCommunicationTask");
        Date executionDateObj = new Date(executionTime);
        Date todayDateObj = new Date();
        Long diffDate = executionDateObj.getTime() - todayDateObj.getTime();
        // The days count is truncated, so a remaining part-day is bumped up to 1. For example, 30
        // hours left gives 1 day, while 5 hours left gives 0 days and 5 hours, which becomes 1.
        Long diffHours = TimeUnit.HOURS.convert(diffDate, TimeUnit.MILLISECONDS);
        diffDate = TimeUnit.DAYS.convert(diffDate, TimeUnit.MILLISECONDS);
        if (diffDate == 0 && diffHours > 0) {
            diffDate = 1l;
        }
        // Both instants are formatted to the same day pattern, and the strings are compared to
        // detect whether the task runs today.
        String executionDay = new SimpleDateFormat("dd/MM/YYYY").format(executionDateObj);
        String today = new SimpleDateFormat("dd/MM/YYYY").format(todayDateObj);
        String secondMsg = I18N.getMsg("dc.gdpr.enable.https.msg.secondary", diffDate.toString());
        if (isAdminUser) {
            secondMsg = I18N.getMsg("dc.gdpr.enable.https.msg.secondary.home", diffDate.toString());
        }
        String executionTimeStr = "";
        // When the task runs today the secondary line shows its clock time (h:mm a) instead of a
        // day count. The admin (.home) variant again wins for write users.
        if (executionDay.equalsIgnoreCase(today)) {
            executionTimeStr = new SimpleDateFormat("h:mm a").format(new Date(executionTime));
            secondMsg = I18N.getMsg("dc.gdpr.enable.https.msg.secondary.today", executionTimeStr);
            if (isAdminUser) {
                secondMsg = I18N.getMsg("dc.gdpr.enable.https.msg.secondary.today.home", executionTimeStr);
            }
        }
        // The first check that holds picks the main text. If both LAN and WAN are off, the LAN/WAN
        // text is used; otherwise the text for whichever one is off. If both are on, the choice is
        // between the today text and the day-count text, depending on whether executionTimeStr was
        // set.
        if (!isEnabledHTTPSLAN && !isEnabledHTTPSWAN) {
            msgContent = I18N.getMsg("dc.gdpr.enable.https.msg.content.lan.wan", secondMsg);
        } else if (!isEnabledHTTPSLAN) {
            msgContent = I18N.getMsg("dc.gdpr.enable.https.msg.content.lan", secondMsg);
        } else if (!isEnabledHTTPSWAN) {
            msgContent = I18N.getMsg("dc.gdpr.enable.https.msg.content.wan", secondMsg);
        } else if (!executionTimeStr.equalsIgnoreCase("")) {
            msgContent = I18N.getMsg("dc.gdpr.enable.https.msg.content.today", diffDate.toString());
        } else {
            msgContent = I18N.getMsg("dc.gdpr.enable.https.msg.content", diffDate.toString());
        }
    }
    // No-revert notice for non-MSP. It uses the same countdown to EnableSecureCommunicationTask as
    // the HTTPS reminder, but only chooses between the today title and content and the day-count
    // title and content.
    if (msgName.equalsIgnoreCase("HTTP_NO_REVERT_ALERT_MESSAGE_HOME") && !CustomerInfoUtil.getInstance().isMSP()) {
        Long executionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("EnableSecureCommunicationTask");
        Date executionDateObj = new Date(executionTime);
        Date todayDateObj = new Date();
        Long diffDate = executionDateObj.getTime() - todayDateObj.getTime();
        Long diffHours = TimeUnit.HOURS.convert(diffDate, TimeUnit.MILLISECONDS);
        diffDate = TimeUnit.DAYS.convert(diffDate, TimeUnit.MILLISECONDS);
        if (diffDate == 0 && diffHours > 0) {
        diffDate = 1l;
        }
        String executionDay = new SimpleDateFormat("dd/MM/YYYY").format(executionDateObj);
        String today = new SimpleDateFormat("dd/MM/YYYY").format(todayDateObj);
        String executionTimeStr = "";
        if (executionDay.equalsIgnoreCase(today)) {
        executionTimeStr = new SimpleDateFormat("h:mm a").format(new Date(executionTime));
        }
        if (!executionTimeStr.equalsIgnoreCase("")) {
            msgContent = I18N.getMsg("dc.gdpr.enabled.https.no.revert.msg.content.today");
            msgTitle = I18N.getMsg("dc.gdpr.enabled.https.no.revert.msg.title.today");
        } else {
            msgContent = I18N.getMsg("dc.gdpr.enabled.https.no.revert.msg.content", diffDate.toString());
            msgTitle = I18N.getMsg("dc.gdpr.enabled.https.no.revert.msg.title");
        }
    }
    // Upgrade notices. When the count is exactly one, a singular template replaces the content
    // before substitution. Then {0} gets the count, {1} the version text and, where present, {2}
    // the days left.
    if (msgName.equalsIgnoreCase("DS_AUTH_NOT_UPGRADED")) {
      String nonUpgradedDSCount=Integer.toString(DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedDSCount());
      if( nonUpgradedDSCount.equals("1")){
        msgContent = I18N.getMsg("dc.common.DS_AUTH_NOT_UPGRADED_CONTENT_1");
      }
      msgContent = msgContent.replace("{0}", nonUpgradedDSCount);
      msgContent = msgContent.replace("{1}",SyMUtil.getServerParameter("ds_version"));
      msgContent = msgContent.replace("{2}", DCApiFactoryProvider.getDCUtilAccessAPI().getDaysToGoAuthenticated());
    } 
    else if (msgName.equalsIgnoreCase("AGENT_AUTH_NOT_UPGRADED")) {
      String nonUpgradedAgentsCount=Integer.toString(DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedAgentsCount());
      if( nonUpgradedAgentsCount.equals("1")){
        msgContent = I18N.getMsg("dc.common.AGENT_AUTH_NOT_UPGRADED_CONTENT_1");
      }
      msgContent = msgContent.replace("{0}", nonUpgradedAgentsCount);
      msgContent = msgContent.replace("{1}", DCApiFactoryProvider.getDCUtilAccessAPI().getAgentVersionsToDisplay());
      msgContent = msgContent.replace("{2}", DCApiFactoryProvider.getDCUtilAccessAPI().getDaysToGoAuthenticated());
    } 
    else if (msgName.equalsIgnoreCase("AGENT_UPGRADE_BELOW_VERSION")) {
      String nonUpgradedAgentsCount=Integer.toString(DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedAgentsCount());
      if( nonUpgradedAgentsCount.equals("1")){
        msgContent = I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT_1");
      }
      msgContent = msgContent.replace("{0}", nonUpgradedAgentsCount);
      msgContent = msgContent.replace("{1}", DCApiFactoryProvider.getDCUtilAccessAPI().getAgentVersionsToDisplay());
      // The agent upgrade notice has no {2} and instead gets a fixed link text appended.
      msgContent += I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT_LINK");
    }else if (msgName.equalsIgnoreCase("DS_UPGRADE_BELOW_VERSION")) {
      String nonUpgradedDSCount=Integer.toString(DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedDSCount());
      if( nonUpgradedDSCount.equals("1")){
        msgContent = I18N.getMsg("dc.common.DS_UPGRADE_BELOW_VERSION_CONTENT_1");
      }
      msgContent = msgContent.replace("{0}", nonUpgradedDSCount);
      msgContent = msgContent.replace("{1}", SyMUtil.getServerParameter("ds_version"));
    }
    
    // Title is written back even when no branch changed it, so the original value is kept.
    msgProperties.put("MSG_TITLE", msgTitle);
    msgProperties.put("MSG_CONTENT", msgContent);
    msgProperties = DCApiFactoryProvider.getDCUtilAccessAPI().handleHomePageMsgs(msgProperties);
    return msgProperties;
  }
}
