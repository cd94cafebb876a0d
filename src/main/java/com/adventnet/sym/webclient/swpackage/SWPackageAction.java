/*
 * Serves the software deployment web screens for packages and templates through Struts dispatch,
 * where a request parameter picks which public method runs. Page loaders such as showTemplate,
 * showInventory, showPackageDetails, populateBean and populateMacPackage fill request and session
 * attributes and return a forward, while the small check methods write plain text, JSON or XML
 * straight to the response and return null. The add, modify and delete flows build a Package from
 * the nested DynaActionForm (the SWPACKAGE array indexed by PACKAGE_TYPE minus one), hand it to
 * SWPackageHandler, then leave a JSON status message in the session attribute statusMsg that
 * showInventory reads once and removes. Creating packages from templates runs as a scheduled
 * background task guarded by the static in-progress flag of PackageCreationTask, which
 * getPackageCreationStatus and chkPkgCreationInProgress poll; Linux creation status comes from
 * SWPackageUtil and is checked after it, so it wins when both report work.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.io.File;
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
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPrePostPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SWPredefPackageQry;
import java.util.Iterator;
import java.util.Map;
import org.apache.struts.action.DynaActionForm;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import com.adventnet.sym.server.swpackage.MSIProperties;
import com.adventnet.sym.server.swpackage.PackageScripts;
import com.adventnet.sym.server.swpackage.SoftwareArguments;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import org.apache.struts.upload.FormFile;
import org.json.JSONException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.swpackage.ScriptObject;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import java.io.PrintWriter;
import com.adventnet.persistence.xml.Do2XmlConverter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import org.apache.commons.io.FileUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.winaccess.WinAccessProvider;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Struts dispatch action for the software deployment pages; each public method fills request and
 * session attributes for a forward, or redirects and returns null.
 *
 * Struts DispatchAction: the request parameter named in the mapping picks which public method
 * below runs. Implementing SDConstants only brings its constants into scope.
 *
 * Struts dispatch action that saves edits to an existing software package and then regenerates the
 * package data, the XML files and the published collections that depend on it.
 *
 * Struts dispatch actions for software packages. Most handlers write their answer straight to the
 * response and return null, so no forward is followed; exceptions are logged and swallowed,
 * leaving the body empty or partly written.
 *
 * Struts dispatch action for software package screens; each public action method writes its result
 * straight to the response and returns null, so no forward is followed unless a method returns
 * one.
 */
public class SWPackageAction extends DispatchAction implements SDConstants {

  /**
   * One logger shared by every method of this action; Struts keeps a single instance of the
   * action, so all requests write through this field.
   */
  Logger out = Logger.getLogger("SWDeploymentLogger");
  public static final int WINDOWS = 1;
  public static final int MAC = 2;
  public static final int LINUX = 3;
  /**
   * Default stored into the PKGDEPLOY_ANIMATION_MSG_MAXCOUNT server parameter by showInventory
   * when that parameter is absent; setDeployAnimationReqParams later parses the stored value
   * rather than reading this constant.
   */
  public static final int PKGDEPLOY_ANIMATION_MSG_MAXCOUNT = 5;

  /**
   * Stores the user's choice about the download alert under the user parameter
   * show_download_alert; addRequestParams reads it back and treats a never-stored value as "true".
   * No body is written and failures are only printed, so the caller gets an empty response either
   * way.
   */
  public ActionForward updateAlertSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      String showAlert = request.getParameter("showAlert");
      SyMUtil.updateUserParameter(SYMConfigUtil.getUserID(request), "show_download_alert", showAlert);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Loads the template list page: decides whether the template table is empty, whether a package
   * is being created, which messages to show and which entry point opened the page, then forwards
   * to showTemplates. Any exception becomes a SyMException 1002 handled through the configFailure
   * forward.
   */
  public ActionForward showTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDTemplatePage");
      boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
      Long customerID = MSPWebClientUtil.getCustomerID(request);
      MessageProvider msgPro = MessageProvider.getInstance();
        request.setAttribute("customersegmentation", "false");

      // Automated templates (equal, 0) or templates shown manually (in, 8)
      Criteria templatesCriteria = new Criteria(Column.getColumn("PackageExtn", "IS_AUTOMATED"), Boolean.valueOf(true), QueryConstants.EQUAL);
      templatesCriteria = templatesCriteria.or(new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"), new Integer[]{Integer.valueOf(1), Integer.valueOf(2)}, QueryConstants.IN));
      // Counts PackageExtn rows that are automated or have SHOW_IN_TEMPLATE_MANUAL of 1 or 2; a
      // count of zero means no templates are synced yet, so the page gets templates_empty and the
      // SWD_SYNC message is unhidden, otherwise that message is hidden.
      int count = DBUtil.getRecordCount("PackageExtn", "PATCHID", templatesCriteria);
      if (count == 0) {
      request.setAttribute("templates_empty", true);
      msgPro.unhideMessage("SWD_SYNC");
      } else {
      msgPro.hideMessage("SWD_SYNC");
      }
      // The getting started panel is shown until the user closes it, and while shown the tree
      // navigation is turned off so the panel takes the page.
      boolean close = GettingStartedUtil.isGettingStartedClosed(request, "SW_GETTING_STARTED_CLOSE");
      if (!close) {
        request.setAttribute("loadGettingStarted", true);
        request.setAttribute("SHOW_TREE_NAVIGATION", false);
      }

      if (isMsp) {
        request.setAttribute("isMsp", true);
      } else {
        request.setAttribute("isMsp", false);
      }
     // The Windows creation task is checked first and the Linux status second, so when both report
     // work the Linux package ID and name overwrite the attributes set here.
     boolean creationInProgress = PackageCreationTask.isInProgress();
      if (creationInProgress) {
      request.setAttribute("creating_package", PackageCreationTask.getPackageID());
      request.setAttribute("packageName", PackageCreationTask.getPackageName());
      }
      //Linux Package Creation In Progress Check:
      Properties creationInProgressLinux = SWPackageUtil.getInstance().getLinuxPackageCreationStatus();
        if (!creationInProgressLinux.isEmpty()) {
            request.setAttribute("creating_package", creationInProgressLinux.get("patchid"));
            request.setAttribute("packageName", creationInProgressLinux.get("pkgName"));
        }

      // Trims the column layout of the automated packages view before the page renders it.
      ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AutomatedPackagesView");
      addRequestParams(request);
      // A non-null swrepository_temp parameter means the repository location was changed; the page
      // then receives the current repository base directory to display as the new location.
      String  swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
      if(swStoreChanged !=null) {
	  
	  String newLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
	  request.setAttribute("SWStoreChange",newLocation);  
      }
       // The Mac setting comes back from the cache as a string, so it is compared with "true";
       // only when Mac is enabled are the OS platform lists added by getOsPlatFormDetails.
       AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")) {
            SWPackageAction.getOsPlatFormDetails(request);
        }
        SWPackageUtil.getInstance().setSDSyncParameters(request);
        SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        request.setAttribute("selectedTreeElem", "swTemplates");
        request.setAttribute("currentTime", Utils.getTime(System.currentTimeMillis()));

        // The JSP expects the inverse flag as a string, so "true" here means mail is not
        // configured.
        String mailServerNotConfigured = "true";
        boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
        if (ismailServerConfigured) {
            mailServerNotConfigured = "false";
        }
        request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
        int latestTemplateCount = SWPackageUtil.getInstance().getLastWeekTemplateCount();
        request.setAttribute("latestTemplateCount", latestTemplateCount);
        int upgradeTemplateCount = SWPackageUtil.getInstance().getUpgradeTemplateCount();
        request.setAttribute("upgradeTemplateCount", upgradeTemplateCount);
        // When email notification settings exist both ENABLED_STATUS and SW_EMAIL_ADDR are
        // converted with toString; a missing key throws and lands in the outer catch, turning the
        // page into the configFailure forward.
        Properties emailEnabledProb = SWPackageUtil.getInstance().isEmailNotificationEnabled();
        if (!emailEnabledProb.isEmpty()) {
            request.setAttribute("isNotificationEnabled", emailEnabledProb.get("ENABLED_STATUS").toString());
            request.setAttribute("SW_EMAIL_ADDR", emailEnabledProb.get("SW_EMAIL_ADDR").toString());
        } else {
            request.setAttribute("isNotificationEnabled", "false");
        }
        // The role name of the logged-in user is kept in the session so later pages can read it
        // without another lookup.
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        String roleName = DCCoreUserHandler.getRoleForUser(loginId);
        request.getSession()
            .setAttribute("currentRoleName", roleName);
        swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
        // The shared MessageProvider's auto-close flag is turned off only around this lookup of
        // the templates page messages and set back to true right after it.
        msgPro.isAutoCloseCountFromBackEnd = false;
      Properties msgProperty= msgPro.getPropertiesList("SWD_TEMPLATES_PAGE_MSG",null, customerID,request);
      msgPro.isAutoCloseCountFromBackEnd = true;
  		out.log(Level.FINE,"=======================-------------++++++++"+msgProperty);
      request.setAttribute("messageProperties", msgProperty);
       // Tab-specific loading
        String swDepTab = request.getParameter("SW_TAB");

        // A non-empty SW_TAB marks the software deployment tab as selected in the session and is
        // echoed back to the page.
        if (swDepTab != null && !swDepTab.equals("")) {
            request.getSession()
                .setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("SW_TAB", swDepTab);
        }

        // Each of the following entry points (auto update, mail alert, config page, home page) is
        // recognised only together with SW_TAB equal to "true" and passes the requested platform
        // type on to the page.
        String isfromAutoUpdate = request.getParameter("fromAutoUpdate");
        if (isfromAutoUpdate != null && swDepTab.equals("true")) {
            String templatePkgName=request.getParameter("templatePkgName");
            request.setAttribute("fromAutoUpdate", true);
            request.setAttribute("templatePkgName", templatePkgName);
            request.setAttribute("platformType",request.getParameter("platformtype"));
        }
         String isFromMailAlert = request.getParameter("fromMailAlert");
        if (isFromMailAlert != null && swDepTab.equals("true")) {
            String templatePkgNameMail=request.getParameter("templatePkgNameMail");
            request.setAttribute("isFromMailAlert", isFromMailAlert);
            // The mail alert package name is HTML-encoded only when isValidPkgName rejects it, so
            // names that pass the check reach the page unchanged.
            if (!SWPackageUtil.getInstance()
                .isValidPkgName(templatePkgNameMail)) {
                templatePkgNameMail = IAMEncoder.encodeHTML(templatePkgNameMail);
            }
            request.setAttribute("templatePkgNameMail", templatePkgNameMail);
            request.setAttribute("platformType",request.getParameter("platformtype"));
        }
         String fromConfigPage = request.getParameter("fromConfigPage");
        if (fromConfigPage != null && swDepTab.equals("true")) {
            request.setAttribute("isFromConfigPage", true);
            request.setAttribute("platformType",request.getParameter("platformtype"));
        }
          String fromHomePage = request.getParameter("fromHomePage");
        if (fromHomePage != null && swDepTab.equals("true")) {
            request.setAttribute("isHomePage", true);
            request.setAttribute("platformType",request.getParameter("platformtype"));
        }
        
        // Passes on whether a crawler database update is running so the page can reflect it.
        String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
        request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);

  return mapping.findForward("showTemplates");

    } catch (Exception exp) {
      out.log(Level.WARNING, "Exception while getting MSI inventory list...", exp);
      SyMException dmex = new SyMException(1002, exp);
      return SYMClientUtil.handleException(dmex, request, mapping, "configFailure");
    }
  }

  /**
   * Loads the package list page: sets feature and repository messages, creation progress, status
   * left by an earlier add or delete, and either forwards to the package view or redirects to the
   * templates page when no package exists yet.
   */
  public ActionForward showInventory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      // The MSP result is not kept; the call only runs the lookup.
      CustomerInfoUtil.getInstance().isMSP();
       request.setAttribute("isSuperAdminUser", SYMClientUtil.isUserInAdminRole(request));
        Long customerID = MSPWebClientUtil.getCustomerID(request);

       MessageProvider msgPro = MessageProvider.getInstance();

        // The new-feature message is shown when checkSSPisUsed reports false and the
        // NewFeatureSDHomepageMsg parameter is missing or "true"; otherwise it is hidden.
        Boolean isSSPUsed = SWPackageUtil.getInstance() .checkSSPisUsed();
        String newFeatureHomepageMsg = SyMUtil.getSyMParameter("NewFeatureSDHomepageMsg");
        if (!isSSPUsed && (newFeatureHomepageMsg == null || newFeatureHomepageMsg.equals("true"))) {
            request.setAttribute("NewFeatureSDHomepageMsg", "true");
            msgPro.unhideMessage("SWD_NEW_FEATURE");
        } else {
            msgPro.hideMessage("SWD_NEW_FEATURE");
        }

      //check linux template is created or not
        Long userId = SYMConfigUtil.getUserID(request);
        // The Linux new-feature flag is per user: it is set when this user has not used a Linux
        // template and their parameter is missing or "true".
        Boolean isLinuxTempCreated = SWPackageUtil.getInstance().checkLinuxTemplateisused(userId);
        String newFeatureHomepageLinuxMsg = SyMUtil.getUserParameter(userId, "NewFeatureSDHomepageLinuxMsg");
        if (!isLinuxTempCreated && (newFeatureHomepageLinuxMsg == null || newFeatureHomepageLinuxMsg.equals("true"))) {
            request.setAttribute("NewFeatureSDHomepageLinuxMsg", "true");
        }

        // Seeds the animation limit with the default of 5 the first time, because
        // setDeployAnimationReqParams parses this parameter and would fail on a missing value.
        String animationHandlingMaxCount = SyMUtil.getSyMParameter("PKGDEPLOY_ANIMATION_MSG_MAXCOUNT");
        if (animationHandlingMaxCount == null) {
            SyMUtil.updateSyMParameter("PKGDEPLOY_ANIMATION_MSG_MAXCOUNT", String.valueOf(PKGDEPLOY_ANIMATION_MSG_MAXCOUNT));
        }

        boolean creationInProgress = PackageCreationTask.isInProgress();
            if (creationInProgress) {
                request.setAttribute("creating_package", PackageCreationTask.getPackageID());
                request.setAttribute("packageName", PackageCreationTask.getPackageName());
            }
        
       
        //Linux Package Creation In Progress Check:
            Properties creationInProgressLinux = SWPackageUtil.getInstance().getLinuxPackageCreationStatus();
            if (!creationInProgressLinux.isEmpty()) {
                request.setAttribute("creating_package", creationInProgressLinux.get("patchid"));
                request.setAttribute("packageName", creationInProgressLinux.get("pkgName"));
            }
       
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("MSIRepositoryView");
        // On a migrated setup whose local swrepository folder is missing,
        // show the message to copy packages from the old server
        Boolean isMigratedSetup = Boolean.valueOf(SyMUtil.getServerParameter("isMigratedSetup"));
        if (isMigratedSetup) {
            String swRepository = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
            if (swRepository.startsWith("..") || new File(swRepository).exists()) {
                MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PACKAGES");
            } else {
                MessageProvider.getInstance().unhideMessage("COPY_OLD_SERVER_PACKAGES");
            }
        } else {
            MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PACKAGES");
        }
        addRequestParams(request);
        // The guide link value is whatever closeLink stored, which is "Hide" once the user closes
        // it.
        String value = SyMUtil.getSyMParameter("SoftwareDeploymentGuideLink");
        request.setAttribute("showHideLink", value);
        String  swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
        // When the repository location was changed the page shows the new base directory with the
        // SWD_REPO_CHANGED message; otherwise that message is hidden.
        if(swStoreChanged !=null) {
	  
	  String newLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
	  request.setAttribute("SWStoreChange",newLocation);
          msgPro.unhideMessage("SWD_REPO_CHANGED");
		  
      }
		else{
            msgPro.hideMessage("SWD_REPO_CHANGED");
        }
      // The auto-close flag on the shared MessageProvider is off only for the home page message
      // lookup and restored to true right after.
      msgPro.isAutoCloseCountFromBackEnd = false;     
        Properties msgProperty= msgPro.getPropertiesList("SWD_HOMEPAGE_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;     
        out.log(Level.FINE,"=======================-------------++++++++"+msgProperty);
      request.setAttribute("messageProperties", msgProperty);
     
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")) {
            SWPackageAction.getOsPlatFormDetails(request);
        }

       SWPackageUtil.getInstance().setSDSyncParameters(request);
       SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        request.setAttribute("selectedTreeElem", "MsiInv");
  Long loginId =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
  String roleName = DCCoreUserHandler.getRoleForUser(loginId);
  request.getSession().setAttribute("currentRoleName", roleName);
         // Tab-specific loading
        String swDepTab = request.getParameter("SW_TAB");
        // Counts every SWPackage row (no criteria), which decides below whether the getting
        // started panel or a redirect to templates applies.
        int totalPackageCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", null);
        boolean close = false;
        close = GettingStartedUtil.isGettingStartedClosed(request, "SW_GETTING_STARTED_CLOSE");
        String selectedtreeElem = request.getParameter("SelectedTreeElem");
        // The SW_TAB branch forwards to the tab view; the other branch marks the Admin tab and
        // forwards to the plain inventory view. Both redirect to templates when no package exists.
        if (swDepTab != null && !swDepTab.equals("")) {
            request.getSession()
                .setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("SW_TAB", swDepTab);
            if (totalPackageCount == 0 && !close) {
                request.setAttribute("loadGettingStarted", true);
                request.setAttribute("SHOW_TREE_NAVIGATION", false);
            }
            /*status message left in the session by deployment*/
            Object statusMsg = request.getSession()
                .getAttribute("statusMsg");
            JSONObject statusJsonObj = null;
            if (statusMsg != null) {
                statusJsonObj = new JSONObject(statusMsg.toString());

            }

            if (statusJsonObj != null) {
                request.setAttribute("statusMsg", statusJsonObj.get("statusMsgObj"));
                // packageName is present only after an add or modify, so only those trigger the
                // deploy highlight logic; delete messages carry no package name.
                if (!statusJsonObj.isNull("packageName")) {
                    request.setAttribute("package_Name", statusJsonObj.get("packageName"));
                    setDeployAnimationReqParams(userId, null, request);

                }
                request.getSession()
                    .removeAttribute("statusMsg");

            }
            String isFromTemplatesGotoPkg = request.getParameter("fromTemplatesGotoPkg");
            if (isFromTemplatesGotoPkg != null && swDepTab.equals("true")) {
                String templatePkgName = request.getParameter("templatePkgName");
                request.setAttribute("fromGoToPkgTemplates", true);
                // As on the templates page, the template name is HTML-encoded only when it fails
                // isValidPkgName.
                if (!SWPackageUtil.getInstance().isValidPkgName(templatePkgName)) {
                    templatePkgName = IAMEncoder.encodeHTML(templatePkgName);
                }
                request.setAttribute("templatePkgName", templatePkgName);
                setDeployAnimationReqParams(userId, null, request);
            }
            // With zero packages the page redirects to templates unless SelectedTreeElem is
            // PACKAGES; for example SelectedTreeElem=PACKAGES still shows the empty package list,
            // while a missing value redirects. The method returns null because the redirect has
            // already been written.
            if ((totalPackageCount == 0 && selectedtreeElem == null) || (totalPackageCount == 0 && !selectedtreeElem.equals("PACKAGES"))) {
                QuickLoadUtil.redirectURL("/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true", request, response);
                return null;
            }
            // The trial click counter is incremented only when the package page is actually shown
            // in the software deployment tab.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDpackagePage");

            return mapping.findForward("showMSIInventoryInSWTab");
        } else {
            request.getSession()
                .setAttribute("selectedTab", "Admin");
            if ((totalPackageCount == 0 && selectedtreeElem == null) || (totalPackageCount == 0 && !selectedtreeElem.equals("PACKAGES"))) {
                QuickLoadUtil.redirectURL("/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true", request, response);
                return null;
            }
        }
        return mapping.findForward("showMSIInventory");
       
    } catch (Exception exp) {
      out.log(Level.WARNING, "Exception while getting MSI inventory list...", exp);
      SyMException dmex = new SyMException(1002, exp);
      return SYMClientUtil.handleException(dmex, request, mapping, "configFailure");
    }
  }

    /**
     * Decides whether the page highlights the deploy hint after a package is created, keeping a
     * per-user shown count in SWPkg_Animation_Msg_Count. When props is given (the creation status
     * poll) the flag is also written into props so it reaches the XML response; otherwise only the
     * request attribute is set.
     */
    private void setDeployAnimationReqParams(Long userId, Properties props, HttpServletRequest request) {
        try {
            String pkgSource="";
            Integer count=0;
            int pkgCreatedByUser = SWPackageUtil.getInstance().checkPkgCreatedByUserID(userId);
            String deployAnimationMsgShownCount = SyMUtil.getUserParameter(userId, "SWPkg_Animation_Msg_Count");
            // Parses the server-wide limit; a missing or non-numeric value throws, the catch logs
            // it, and no highlight is set.
            int animationHandlingMaxCount = Integer.parseInt(SyMUtil.getSyMParameter("PKGDEPLOY_ANIMATION_MSG_MAXCOUNT"));
            // Without props the source is treated as "manual"; with props the pkgSource value from
            // the status request is used.
            pkgSource = "manual";
            if(props!=null){
            pkgSource = props.getProperty("pkgSource");
            }
            // For a template source with fewer than two packages by this user and no stored count,
            // "0" is stored first; the check below still sees the count read earlier as null, so
            // it highlights and stores "1" over it.
            if(pkgSource.equalsIgnoreCase("template")){
               count = 0; 
               if(pkgCreatedByUser < 2 && deployAnimationMsgShownCount == null){
                SyMUtil.updateUserParameter(userId, "SWPkg_Animation_Msg_Count", count.toString());
               }
               
            }
             // First-time case: the user has fewer than two packages and no stored count, so the
             // hint is highlighted and the count starts at 1.
             if(pkgCreatedByUser < 2 && deployAnimationMsgShownCount == null){
                request.setAttribute("highlight_msg", true);
                if(props!=null){
                props.setProperty("highlight_msg", "true");
                }
                SyMUtil.updateUserParameter(userId, "SWPkg_Animation_Msg_Count", "1");
             }
            else if(deployAnimationMsgShownCount != null && Integer.parseInt(deployAnimationMsgShownCount) <= animationHandlingMaxCount && !pkgSource.equalsIgnoreCase("template")) {
                
                    request.setAttribute("highlight_msg", true);
                    if(props!=null){
                    props.setProperty("highlight_msg", "true");
                    }
                    count = Integer.parseInt(deployAnimationMsgShownCount);
                    count = count + 1;
                    SyMUtil.updateUserParameter(userId, "SWPkg_Animation_Msg_Count", count.toString());
                }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in adding request params ", e);
        }
    }

  /**
   * Trims the application details view and forwards to it after the shared repository attributes
   * are set.
   */
  public ActionForward showApplicationDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    addRequestParams(request);
    ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ApplicationDetailsView");
    return mapping.findForward("applicationDetails");
  }

    /**
     * Sets the repository attributes shared by the page loaders: proxy flag, download alert
     * preference, whether the repository location changed, whether the repository share is
     * reachable, and the share location to show when it is not. An exception is logged and the
     * attributes set before it stay on the request.
     */
    private void addRequestParams(HttpServletRequest request)  {
        String swRepoAccessStatus = "swrepository_access_status";
        String swRepoLocation = "swrepository.loc";
        try {
            request.setAttribute("proxy_defined", SyMUtil.getSyMParameter("proxy_defined"));
            String showDownloadAlert = SyMUtil.getUserParameter(SYMConfigUtil.getUserID(request), "show_download_alert");//NO I18N
            // A user who never answered the download alert gets "true", so the alert shows by
            // default.
            request.setAttribute("show_download_alert", (showDownloadAlert == null ? "true" : showDownloadAlert));
            String swRepositoryTemp = SyMUtil.getSyMParameter("swrepository_temp");
            if(swRepositoryTemp!=null){
                request.setAttribute("isHTTPChanged", true);
            }
            java.util.Properties shareAccess = WebServerUtil.getRepositoriesAccessStatus();
            Boolean swStatus = Boolean.valueOf(shareAccess.getProperty(swRepoAccessStatus));
            request.setAttribute("isShareReachable",swStatus);
            java.util.Properties wsProps = WebServerUtil.getWebServerSettings();
            String swPathVal = ""; // NO I18N
            // The share location is only filled when the share is unreachable: forward slashes
            // become backslashes and the result is URL-encoded in UTF-8, so "//srv/share" becomes
            // "%5C%5Csrv%5Cshare"; a reachable share yields an empty ShareLoc.
            if(!swStatus){
                swPathVal = wsProps.getProperty(swRepoLocation).replace("/", "\\"); //NO I18N
            }
            request.setAttribute("ShareLoc", URLEncoder.encode(swPathVal,"UTF-8"));//NO I18N
        }catch(Exception e){
            out.log(Level.WARNING,"Exception in adding request params ",e);
        }
    }

    /**
     * Polled while packages are created from templates. With a packageID it writes an XML
     * PackageParams document built from props; without one it writes the raw ID of the package the
     * creation task is working on. Errors are logged and nothing more is written.
     */
    public ActionForward getPackageCreationStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        ActionForward forward = null;
        try
        {
            Properties props = new Properties();
            String packageID = request.getParameter("packageID");//NO I18N
            String pkgSource = request.getParameter("pkgSource");//No I18N
            String isMulti = request.getParameter("isMultiple");//NO I18N
            // isMultiple is false unless the parameter parses as true, so a single ID is the
            // default mode.
            boolean isMultiple = isMulti!=null ?Boolean.parseBoolean(isMulti):false;

            if(packageID!=null){
                if(!isMultiple) {
                    DataObject statusDO = getPackageCreationStatusDO(packageID);
                    if (!statusDO.isEmpty()) {
                        String packageName = statusDO.getFirstRow("PackageExtn").get("PACKAGE_NAME").toString();//NO I18N
                        Integer creationStatus = (Integer) statusDO.getFirstRow("PatchPkgCreationSummary").get("CREATION_STATUS");
                        String status = "in_progress";//NO I18N
                        // Status 0 counts as success only once the creation task has stopped;
                        // while the task still runs the status stays "in_progress". On success the
                        // name of the SWPackage created from this template is looked up through
                        // SWPackageToPatchRel so the page can link to it, and the deploy highlight
                        // logic runs with the request's pkgSource.
                        if (creationStatus.intValue() == 0 && !PackageCreationTask.isInProgress()) {
                            Column prePkgCol;
                            Criteria pkgCrit;
                            SelectQuery swPackageSelectQuery = new SelectQueryImpl(Table.getTable("SWPackageToPatchRel")); //NO I18n
                            swPackageSelectQuery.addSelectColumn(Column.getColumn(null, "*")); // NO I18n
                            Join relationalJoin = new Join("SWPackageToPatchRel", "SWPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN); //NO I18N
                            swPackageSelectQuery.addJoin(relationalJoin);
                            prePkgCol = Column.getColumn("SWPackageToPatchRel", "PATCHID"); // No I18N
                            pkgCrit = new Criteria(prePkgCol, packageID, QueryConstants.EQUAL);
                            swPackageSelectQuery.setCriteria(pkgCrit);
                            String goToPkgName = SyMUtil.getPersistence().get(swPackageSelectQuery).getFirstValue("SWPackage", "PACKAGE_NAME").toString();
                            props.setProperty("go_to_package", goToPkgName);// No I18N
                            props.setProperty("pkgSource", pkgSource);
                            Long userId = SYMConfigUtil.getUserID(request);
                            setDeployAnimationReqParams(userId, props, request);
                            status = "success";//NO I18N
                        } else if (creationStatus.intValue() == 1) {
                            status = "in_progress";
                        } else {
                            status = "failed";
                        }
                        props.setProperty("package_name", packageName);
                        props.setProperty("status", status);// No I18N
                    }
                }else{
                    // In multiple mode the request thread waits five seconds before checking,
                    // which spaces out the client's polls.
                    Thread.sleep(5000);
                    if(!SWPackageUtil.getInstance().getInProgressStatus(packageID))
                    {
                        // Once nothing for these IDs is in progress, the comma-separated IDs are
                        // matched against SWPackageToPatchRel and the number of packages created
                        // is reported; for "11,12,13" with two created the response carries status
                        // completed and success_count 2.
                        Criteria criteria = new Criteria(Column.getColumn("SWPackageToPatchRel", "PATCHID"), packageID.split(","), QueryConstants.IN);
                        int successCount = DBUtil.getRecordCount("SWPackageToPatchRel", "PACKAGE_ID", criteria);//No i18n
                        props.setProperty("status", "completed");//No I18N
                        props.setProperty("success_count", ""+successCount);//No I18N
                    }else {
                        // While still running, a batch that includes a Linux package reports the
                        // literal text "null" as package name, otherwise the name the creation
                        // task is working on.
                        if(SWPackageUtil.getInstance().isIncludeLinuxPackage(packageID)){
                            props.setProperty("package_name", "null");//NO I18N
                        }else {
                            props.setProperty("package_name", PackageCreationTask.getPackageName());//NO I18N
                        }
                    }
                }
                SYMClientUtil.createXMLObject("PackageParams", props, response); // No I18N
                response.setCharacterEncoding("UTF-8"); // No I18N
            }else{
                response.getWriter().write(PackageCreationTask.getPackageID());
            }
        }
        catch(Exception e)
        {
            out.log(Level.WARNING, "Exception in get package creation status :",e); //No i18n
        }
        return forward;
    }

    /**
     * Reads a template's PackageExtn row with its creation summary through a left join, so the
     * template row comes back even before a summary row exists; the caller then finds no
     * PatchPkgCreationSummary row. It reads through the cached persistence, unlike most queries
     * here.
     */
    private DataObject getPackageCreationStatusDO(final String packageID) throws Exception
     {
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
         selectQuery.addSelectColumn(Column.getColumn(null, "*"));
         Join join = new Join("PackageExtn", "PatchPkgCreationSummary", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
         selectQuery.addJoin(join);
         Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
         Criteria criteria = new Criteria(packageIDColumn, packageID, QueryConstants.EQUAL);
         selectQuery.setCriteria(criteria);
         DataObject statusDO = SyMUtil.getCachedPersistence().get(selectQuery);
         return statusDO;
     }

    /**
     * Puts the file and folder list of the package named by the PACKAGE_ID parameter on the
     * request; a missing or non-numeric parameter throws to the caller's catch.
     */
    private void getFileFolderInShare(HttpServletRequest request) throws Exception {
        String packageIDStr = request.getParameter("PACKAGE_ID");
        Long packageID = Long.valueOf(packageIDStr);
        List pathList = SWPackageHandler.getInstance().getFileFolderList(packageID);
        request.setAttribute("fileFolderPathList",pathList);
    }

    /**
     * Builds the package summary page: permission check, basic properties, MSI, EXE, Mac and Linux
     * property maps, the four pre/post action lists, configuration and publish state. On any
     * exception it logs and returns null, so no forward is followed and nothing is written.
     */
    public ActionForward showPackageDetails(ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request,
                                            HttpServletResponse response)
    {
        try
        {
            Long packageID = Long.valueOf(request.getParameter("packageID")); // No I18N
            SWPackageUtil util = SWPackageUtil.getInstance();
            java.util.Properties requestAttributes = util.getRequestAttributes(request);
            SWPackageHandler handler = SWPackageHandler.getInstance();
            Properties packageProps = handler.getPackageProperty(packageID);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String customerName = ApiFactoryProvider.getAuthUtilAccessAPI().getCustomerNameFromID(customerID);
            request.setAttribute("customerName", customerName);
            request.setAttribute("disablecustomerfilter",  "true");
            // associateConfig and landingTab are passed on only when present and, for
            // associateConfig, only when equal to "true" ignoring case.
            if(request.getParameter("associateConfig")!= null){
                String associateConfig = request.getParameter("associateConfig");
                if(associateConfig!=null && associateConfig.equalsIgnoreCase("true")){
                    request.setAttribute("associateConfig",  "true");
                }
            }
            if(request.getParameter("landingTab")!= null){
                String landing_tab = request.getParameter("landingTab");
                if(landing_tab!=null && !landing_tab.isEmpty()) {
                    request.setAttribute("landingTab", landing_tab);
                }
            }
            // The permission check runs before any package details reach the request, so an
            // unauthorised user gets only the notAuthorized forward without a footer.
            if (!handler.isUserHavingPermissionToViewPkg((Long) requestAttributes.get("USER_ID"), packageID) ) {

                request.setAttribute("setFooter", "false");

                return mapping.findForward("notAuthorized");
            }
            // The trim status is read before the trim is applied, so the page learns whether the
            // columns were already trimmed.
            request.setAttribute("isColumnsTrimmed",
                    ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("AssociatedConfigurationView"));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AssociatedConfigurationView");
            SWPackageUtil.getInstance().setSDSyncParameters(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            LinkedHashMap packInfoMap = handler.getPackageInfoMap(packageProps);
            request.setAttribute("packageName",(String)packageProps.get("PACKAGE_NAME"));
            request.setAttribute("packageId",packageID);
            Integer type =(Integer) packageProps.get("PACKAGE_TYPE");
            request.setAttribute("packageType",type);
            Integer os_type =(Integer) packageProps.get("OS_PLATFORM");
            request.setAttribute("platform",os_type);
            request.setAttribute("packInfoMap", packInfoMap);
            request.setAttribute("packInfoMapSize", packInfoMap.size());
            request.setAttribute("is_for_all_customers",packageProps.get("IS_FOR_ALL_CUSTOMERS"));//NO I18N
            request.setAttribute("isSuperAdminUser", SYMClientUtil.isUserInAdminRole(request));
            boolean isAppx = SWPublishPkgHandler.getInstance().isAppxPkg(packageID);
            request.setAttribute("isAppxPackage",isAppx);

            LinkedHashMap msiPropsMap = handler.getMSIPropertiesMap(packageProps);
            request.setAttribute("msiPropsInfo", msiPropsMap);
            request.setAttribute("msiPropsInfoSize", msiPropsMap.size());
            out.log(Level.FINEST, "Package Details - MSI Props...",  msiPropsMap);

            LinkedHashMap exePropsMap = handler.getEXEPropertiesMap(packageProps);
            request.setAttribute("exePropsInfo", exePropsMap);
            request.setAttribute("exePropsInfoSize", exePropsMap.size());
            out.log(Level.FINEST, "Package Details - EXE Props...",  exePropsMap);

            Integer arch = (Integer) packageProps.get("ARCHITECTURE");
            String archStr = I18N.getMsg("dc.common.SOFTWARE_ARCHITECTURE_32", new Object[0]);
            // Architecture value 2 selects the 64-bit label; every other value shows the 32-bit
            // label.
            if(arch.intValue() == 2){
                archStr = I18N.getMsg("dc.common.SOFTWARE_ARCHITECTURE_64", new Object[0]);
            }
            request.setAttribute("arch",archStr);

            // Timeout is stored in milliseconds and divided by 3,600,000 with integer division, so
            // 5,400,000 ms shows as 1 hour.
            Long timeoutValueinHours=(Long)packageProps.get("TIMEOUTVALUE")/(3600*1000);
            request.setAttribute("timeout", timeoutValueinHours);
            String exitCode=packageProps.get("INSTALL_MUL_EXIT_CODES").toString();
                request.setAttribute("exitcode", exitCode);

            //Fetching the filter conditions
            Column column = Column.getColumn("SWPackage", "PACKAGE_ID");//NO I18N
            Criteria criteria= new Criteria(column,packageID,QueryConstants.EQUAL);

            DataObject filterDO = this.createSWDataObject(criteria);
            JSONArray preInsConfigs;
            SWPrePostPackageHandler prePosthandler = SWPrePostPackageHandler.getInstance();

            // A package still holding rows in SWPkgToFilterExpRel has old-style filters, which are
            // converted into action configs; otherwise the configs are read directly. The same
            // choice repeats below for codes 3, 2 and 4, which feed the pre-uninstall,
            // post-install and post-uninstall attributes.
            if (filterDO.containsTable("SWPkgToFilterExpRel")) {
                out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release."
                        + "So construct ActionConfig from the filters."); //No I18N
                preInsConfigs = prePosthandler.constructFilterJsonFromDO(1, filterDO);
            } else {
                out.log(Level.FINE, "Going to construct PRE_INSTALL_FILTERS from DO");//No I18N
                preInsConfigs = prePosthandler.constructConfigJsonFromDO(1, filterDO);
            }
            String preInstallStr = SWPackageUtil.getInstance().convertJSONArrayToString(preInsConfigs);
            // URLEncoder writes spaces as "+" and a literal plus as "%2B", so replacing "+" with a
            // space restores only the spaces; "a b+c" becomes "a+b%2Bc" and then "a b%2Bc".
            request.setAttribute("PRE_INSTALL_CONFIGS", URLEncoder.encode(preInstallStr, "UTF-8").replace("+", " "));

            JSONArray preUnInsConfigs;
            if (filterDO.containsTable("SWPkgToFilterExpRel")) {
                out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release."
                        + "So construct ActionConfig from the filters."); //No I18N
                preUnInsConfigs = prePosthandler.constructFilterJsonFromDO(3, filterDO);
            } else {
                out.log(Level.FINE, "Going to construct PRE_UNINSTALL_FILTERS from DO");//No I18N
                preUnInsConfigs = prePosthandler.constructConfigJsonFromDO(3, filterDO);
            }
            String preunInstallStr = SWPackageUtil.getInstance().convertJSONArrayToString(preUnInsConfigs);
            request.setAttribute("PRE_UNINSTALL_CONFIGS", URLEncoder.encode(preunInstallStr, "UTF-8").replace("+", " "));

            JSONArray postInsConfigs;
            if (filterDO.containsTable("SWPkgToFilterExpRel")) {
                out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release."
                        + "So construct ActionConfig from the filters."); //No I18N
                postInsConfigs = prePosthandler.constructFilterJsonFromDO(2, filterDO);
            } else {
                out.log(Level.FINE, "Going to construct PRE_INSTALL_FILTERS from DO");//No I18N
                postInsConfigs = prePosthandler.constructConfigJsonFromDO(2, filterDO);
            }
            String postInstallStr = SWPackageUtil.getInstance().convertJSONArrayToString(postInsConfigs);
            request.setAttribute("POST_INSTALL_CONFIGS", URLEncoder.encode(postInstallStr, "UTF-8").replace("+", " "));

            JSONArray postUnInsConfigs;
            if (filterDO.containsTable("SWPkgToFilterExpRel")) {
                out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release."
                        + "So construct ActionConfig from the filters."); //No I18N
                postUnInsConfigs = prePosthandler.constructFilterJsonFromDO(4, filterDO);
            } else {
                out.log(Level.FINE, "Going to construct PRE_UNINSTALL_FILTERS from DO");//No I18N
                postUnInsConfigs = prePosthandler.constructConfigJsonFromDO(4, filterDO);
            }
            String postUnInstallStr = SWPackageUtil.getInstance().convertJSONArrayToString(postUnInsConfigs);
            request.setAttribute("POST_UNINSTALL_CONFIGS", URLEncoder.encode(postUnInstallStr,"UTF-8").replace("+", " "));

            LinkedHashMap macPropsMap = handler.getMACPropertiesMap(packageProps);
            request.setAttribute("macPropsInfo", macPropsMap);
            out.log(Level.FINEST, "Package Details - MAC Props...",  macPropsMap);

            LinkedHashMap linuxPropsMap = handler.getLinuxPropertiesMap(packageProps);
            request.setAttribute("linuxPropsMap", linuxPropsMap);
            out.log(Level.FINEST, "Package Details - LINUX Props...",  linuxPropsMap);

            // isConfigDefined and isPublished are sent as the strings "true" or "false" depending
            // on whether the handler returned rows.
            DataObject resultDO = handler.isConfigDefinedDO(packageID,false);
            String isConfigDefined = "true";
            boolean empty = resultDO.isEmpty();
            if(empty){
                isConfigDefined = "false";
            }
            request.setAttribute("isConfigDefined", isConfigDefined);
            DataObject sspresultDO = SWPublishPkgHandler.getInstance().isPackagePublished(packageID, false);
            String isPublished = "true";
            boolean isEmptyDO = sspresultDO.isEmpty();
            if(isEmptyDO){
                isPublished = "false";
            }
            request.setAttribute("isPublished", isPublished);
            boolean isUserCandeleteorModify = handler.isUserHavingPermission((Long) requestAttributes.get("USER_ID"), packageID);
            request.setAttribute("isUserCandeleteorModify", isUserCandeleteorModify);

            // With SW_TAB the software deployment tab and the package tree element are selected;
            // the value itself is not echoed, "true" is set instead.
            String swDepTab = request.getParameter("SW_TAB"); //NO I18N
            if (swDepTab != null && !swDepTab.equals("")) {
                request.getSession().setAttribute("selectedTab", "SWDeploy"); //NO I18N
                request.setAttribute("SW_TAB", "true"); //NO I18N
                request.setAttribute("selectedTreeElem", "MsiInv"); //NO I18N
            }
            addRequestParams(request);
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
            String forwardToURL = "packageSummary"; // No I18N
            return mapping.findForward(forwardToURL);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing package summary ...",  exp);
        }
        return null;
    }
	
	/**
	 * Method for getting the SWPackage details.
	 */
	public ActionForward populateBean(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		SWPackageHandler handler = SWPackageHandler.getInstance();
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		// customerAdded is "true" for any customer ID other than null or 0.
		if(customerID != null && !customerID.equals(0L)){
			request.setAttribute("customerAdded", "true");
		}
		else{
			request.setAttribute("customerAdded", "false");
		}
		String isSaveAs  = request.getParameter("isSaveAs");
    	if(isSaveAs != null && isSaveAs.equals("true")){
    		request.setAttribute("isSaveAs", "true");
    	}
		SWPackageUtil.getInstance().setSDSyncParameters(request);
		SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
		Long userId = SYMConfigUtil.getUserID(request);
		// The config arrow hint defaults to "true" until updateConfigArrowSettings stores the
		// user's choice.
		String showArrow = SyMUtil.getUserParameter(userId, "sd_show_config_arrow");
		request.setAttribute("showConfigArrow", (showArrow == null) ? "true" : showArrow);
		addRequestParams(request);
		String isExe=request.getParameter("IS_EXE_PACKAGE");
		request.getSession().setAttribute("selectedTab","SWDeploy");
		request.setAttribute("selectedTreeElem","MsiInv");
		if(isExe!=null && isExe.equals("true")){
			request.setAttribute("IS_EXE_PACKAGE", isExe);
		}
		String sw_tab= request.getParameter("SW_TAB");
		if(sw_tab!=null && sw_tab.equals("true")) {
			request.setAttribute("SW_TAB", sw_tab);
		}
		String isFromPackList = request.getParameter("isFromPackList");
		if(isFromPackList!=null && !isFromPackList.equals("")){
			request.setAttribute("isFromPackList",isFromPackList);
		}
		request.getParameter("sharedpathlink");
		String searchPkgName=request.getParameter("searched_pkgName");
		String isPkgwithDoc= request.getParameter("isPkgwithDoc");
		if(isPkgwithDoc!=null && isPkgwithDoc.equals("true")){
			String pkgId=request.getParameter("pkgId");
			String urlLink=handler.getHowToUrlforPkgId(pkgId);
			request.setAttribute("urlLink",urlLink);
		}
		if(searchPkgName !=null && !searchPkgName.equals("")){
			request.setAttribute("searchPkgName",searchPkgName);
		}
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		boolean isSWAdminUser = request.isUserInRole("SWDeploy_Admin");
		// In MSP mode or for users outside the SWDeploy_Admin role, an isAllCustomerPkg request
		// parameter of true marks the form as an all-customers package and turns off customer
		// segmentation.
		if(isMSP || (!isSWAdminUser))
		{
			Boolean isSplPkg = Boolean.parseBoolean(request.getParameter("isAllCustomerPkg"));
			if(isSplPkg!=null && isSplPkg)
			{
				request.setAttribute("isAllCustomerPkg",true);
				request.setAttribute("customersegmentation","false");
			} 
		}

		// The add package page messages are fetched with the shared auto-close flag turned off and
		// then restored.
		MessageProvider msgPro = MessageProvider.getInstance();
		msgPro.isAutoCloseCountFromBackEnd = false;
		Properties msgProperty = msgPro.getPropertiesList("SWD_ADDPKG_MSG", null, customerID, request);
		msgPro.isAutoCloseCountFromBackEnd = true;
    	request.setAttribute("messageProperties", msgProperty);
		// When opened from the package list the method stops here and forwards to the package
		// list, before any form filling.
		if(isFromPackList!=null && !isFromPackList.equals(""))
			 return new ActionForward("/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true");
		else
			if(isFromPackList!=null && !isFromPackList.equals(""))
				 return new ActionForward("/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true");
		out.log(Level.FINE,"In populateBean function ActionForm \t:\t"+form);
		String packageID = null;
		request.setAttribute("action","addInventory");

		try{
			DynaActionForm dynaForm = (DynaActionForm)form;
			//Take the respective dyna form based on the Package Type
			DynaActionForm packageForm[] = new DynaActionForm[2];
			DynaActionForm swPackForm = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE"); 
			packageForm[0] = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE");
			packageForm[1] = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE");
			// PACKAGE_TYPE defaults to 1; IS_EXE_PACKAGE switches it to 2, and in edit mode the
			// stored type overrides both.
			dynaForm.set("PACKAGE_TYPE",1);

			// IS_EXE_PACKAGE explicitly sets the package type to be EXE
			if(isExe!=null && isExe.equals("true")){
				dynaForm.set("PACKAGE_TYPE",2);
			}
			//set the list of predefined pre/post configs
			SWPrePostPackageHandler.getInstance().getPrePostConfigurationList(request);
			dynaForm.set("SWPACKAGE",packageForm);
			// sharePresent tells the page whether this customer has a share path; the same value
			// later fills the shared path in template arguments.
			String pathNW = handler.getSharePathValue(customerID);
			if(pathNW != null && !pathNW.equals("")){
				request.setAttribute("sharePresent", "true");
			}else{
				request.setAttribute("sharePresent", "false");
			}
			
			packageID = request.getParameter("PACKAGE_ID");
			out.log(Level.FINE,"packageID is "+packageID);
			// A non-empty PACKAGE_ID means edit mode: the action becomes modifyInventory, the
			// customer filter is disabled, and the form is filled from the stored package.
			if(packageID != null && !packageID.equals("")){
				getFileFolderInShare(request);
				request.setAttribute("disablecustomerfilter","true");
				request.setAttribute("action","modifyInventory");
				request.setAttribute("PACKAGE_ID",packageID);
				Long productID = Long.valueOf(packageID);
				
				//querying details from all the required tables to form the bean
				Column column = Column.getColumn("SWPackage","PACKAGE_ID");
				Criteria criteria = new Criteria(column,productID, QueryConstants.EQUAL);
				Boolean setTrue=true;
				Boolean setFalse=false;
				try{
					DataObject savedDO = createSWDataObject(criteria);
					out.log(Level.FINE,"populateBean : Data Object\t:\t"+savedDO);

					// A package ID with no SWPackage data ends with a SyMException 1004 through
					// the configFailure forward.
					if(savedDO.isEmpty()){
						out.log(Level.WARNING,"No Such SWPackage data in DB...");
						return SYMClientUtil.handleException(new SyMException(1004,new Exception()),request,mapping,"configFailure");
					}else{
					dynaForm.set("PACKAGE_TYPE",savedDO.getFirstValue("SWPackage", "PACKAGE_TYPE"));
					int packType = (Integer)savedDO.getFirstValue("SWPackage","PACKAGE_TYPE");
					out.log(Level.FINE,"packType\t:\t"+packType);
					if(packType == 1){
						swPackForm = packageForm[0];
					}else{
						swPackForm = packageForm[1];
					}
					out.log(Level.FINE,"swPackForm\t:\t"+swPackForm);
					out.log(Level.FINE,"savedDO\t:\t"+savedDO);
					// Adding the row Package Name, Manufacturer, Vendor to the form
					String packageName=savedDO.getFirstValue("SWPackage", "PACKAGE_NAME").toString();
					String osPlatform = savedDO.getFirstValue("SWPackage", "OS_PLATFORM").toString();
					request.setAttribute("PACKAGE_NAME",packageName);
					request.setAttribute("PACKAGE_OS",osPlatform);
					boolean isAllcustPkg = (Boolean)savedDO.getFirstValue("SWPackage", "IS_FOR_ALL_CUSTOMERS");
					Long sourceCustId = -1L;
					// Save As of a package owned by one customer passes that customer's ID to the
					// page so the copy can keep its source files.
					if(isSaveAs != null && isSaveAs.equals("true") && !isAllcustPkg){
						sourceCustId = Long.valueOf(savedDO.getFirstValue("SWPkgToCustomerRel","CUSTOMER_ID").toString());
						request.setAttribute("sourceCustId", sourceCustId);
					}
					if(!isMSP) {
						request.setAttribute("isAllCustomerPkg",savedDO.getFirstValue("SWPackage", "IS_FOR_ALL_CUSTOMERS"));
							}
					swPackForm.set("PACKAGE_NAME",packageName);
					swPackForm.set("PACKAGE_MANUFACTURER",savedDO.getFirstValue("SWPackage", "PACKAGE_MANUFACTURER"));
					swPackForm.set("PACKAGE_VERSION",savedDO.getFirstValue("SWPackage", "PACKAGE_VERSION"));
					swPackForm.set("PACKAGE_LANGUAGE",savedDO.getFirstValue("SWPackage", "PACKAGE_LANGUAGE"));
					swPackForm.set("PACKAGE_DESCRIPTION",savedDO.getFirstValue("SWPackage", "PACKAGE_DESC"));
					// Milliseconds to whole hours with integer division: 7,200,000 is shown as
					// "2".
					Long timeoutValueinHours = ((Long)savedDO.getFirstValue("SWPackage", "TIMEOUTVALUE"))/(3600000L);
					swPackForm.set("TIME_OUT",timeoutValueinHours.toString());
					swPackForm.set("ARCHITECTURE",savedDO.getFirstValue("SWPackage", "ARCHITECTURE").toString());
					swPackForm.set("PACKAGE_LICENSE_TYPE", (Integer)savedDO.getFirstValue("SWPkgLicenseDetails","PACKAGE_LICENSE_TYPE"));

					/** Adding the row compare install arguments, compare uninstall arguments incase of predefined packages.
					*/
					if(packType != 1 && !((Long)savedDO.getFirstValue("SWPackage", "SEARCH_ID")).equals(-1L)){
						DataObject dataObj = new SWPredefPackageQry().searchPredefinedSWPack((Long)savedDO.getFirstValue("SWPackage", "SEARCH_ID")); 
						request.setAttribute("pk_srh_id", (savedDO.getFirstValue("SWPackage", "SEARCH_ID")).toString());
						String path = pathNW;
						//override the shared path incase of loaded from internet
						if(((Integer)savedDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")) == 1){
							path="";
						}else
						if(path == null || path.equals("")){
							path="[Enter shared path]";
						}
						if(dataObj.size("ISwitch") > 0){
							replaceSharedPath(dataObj, "ISwitch", path, customerID);
							// replaceSharedPath substitutes the path only in
							// PMPatchLocation.PATCHNAME; the switch value is appended as stored,
							// giving "<patch name> <switch>".
							swPackForm.set("COMPARE_INST_ARG",dataObj.getFirstValue("PMPatchLocation", "PATCHNAME")+" "+dataObj.getFirstValue("ISwitch", "VALUE"));
						}
						if(dataObj.size("PatchUninstallDetails") > 0){
							replaceSharedPath(dataObj, "PatchUninstallDetails", path, customerID);
							swPackForm.set("COMPARE_UNINST_ARG",dataObj.getFirstValue("PatchUninstallDetails", "PATH")+" "+dataObj.getFirstValue("PatchUninstallDetails", "SWITCH"));
						}
					}
					if(((Integer)savedDO.getFirstValue("SWPackage","REBOOT_OPTION")).intValue()==1){
						swPackForm.set("REBOOT_OPTION",setTrue);
					}else {
						swPackForm.set("REBOOT_OPTION",setFalse);
					}

					//padding common elements
					swPackForm.set("ROOT_PATH",savedDO.getFirstValue("SWPackage", "ROOT_PATH"));
					// HTTP_URL_OPTION 1 means files were uploaded to the server: the installer
					// name is taken from the stored path under the client data folder, and the
					// install-type file list (key 0) is put on the request.
					if(((Integer) savedDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")).intValue() ==  1){
						swPackForm.set("USE_HTTPURL", setTrue);
						String filePth = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + savedDO.getFirstValue("SWPackage","PACKAGE_PATH");
						swPackForm.set("PACKAGE_INSTALLER", ApiFactory.getFileAccessAPI().getFileName(filePth));
						Map fileList = getUploadedFileList(productID);
						Iterator iter = fileList.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							Integer type = (Integer) entry.getKey();
							// getUploadedFileList puts both keys 0 and 1 when its query succeeds,
							// so UploadFileExist is set even when the install list is empty; after
							// a failed query the map is empty and nothing is set.
							if (type.intValue() == 0) {
								request.setAttribute("UploadFileList", entry.getValue());
								request.setAttribute("UploadFileExist", true);
							}
						}
					}else{
						swPackForm.set("USE_HTTPURL", setFalse);
						swPackForm.set("PACKAGE_PATH",savedDO.getFirstValue("SWPackage", "PACKAGE_PATH"));
					}
					swPackForm.set("INSTALL_CMD",savedDO.getFirstValue("SWPackageInstall","INSTALL_CMD"));
					swPackForm.set("INSTALL_CMD_PARAMS",savedDO.getFirstValue("SWPackageInstall","INSTALL_CMD_PARAMS_EX"));

					JSONArray preInsConfigs = new JSONArray();
					SWPrePostPackageHandler prePosthandler = SWPrePostPackageHandler.getInstance();
					out.log(Level.INFO, "+++++++++++++++++++++++ Populating the Package : "+packageName+" ++++++++++++++++++");

					// As on the summary page, old filter rows are converted into configs,
					// otherwise the stored configs are read; codes 1, 2, 3 and 4 fill the
					// pre-install, post-install, pre-uninstall and post-uninstall fields. Each
					// list is stored in the form as a string.
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						preInsConfigs = prePosthandler.constructFilterJsonFromDO(1, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						preInsConfigs = prePosthandler.constructConfigJsonFromDO(1, savedDO);
					}
					swPackForm.set("PRE_INSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(preInsConfigs));
					out.log(Level.INFO,"modify pkg - PRE_INSTALL_CONFIGS:"+preInsConfigs);

					JSONArray postInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						postInsConfigs = prePosthandler.constructFilterJsonFromDO(2, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						postInsConfigs = prePosthandler.constructConfigJsonFromDO(2, savedDO);
					}
					swPackForm.set("POST_INSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(postInsConfigs));
					out.log(Level.INFO,"modify pkg - POST_INSTALL_CONFIGS:"+postInsConfigs);
					swPackForm.set("UNINSTALL_CMD",savedDO.getFirstValue("SWPackageUninstall","UNINSTALL_CMD"));
					JSONArray preunInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						preunInsConfigs = prePosthandler.constructFilterJsonFromDO(3, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						preunInsConfigs = prePosthandler.constructConfigJsonFromDO(3, savedDO);
					}
					swPackForm.set("PRE_UNINSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(preunInsConfigs));
					out.log(Level.INFO,"modify pkg - PRE_UNINSTALL_CONFIGS:"+preunInsConfigs);

					JSONArray postunInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						postunInsConfigs = prePosthandler.constructFilterJsonFromDO(4, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						postunInsConfigs = prePosthandler.constructConfigJsonFromDO(4, savedDO);	
					}
					swPackForm.set("POST_UNINSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(postunInsConfigs));
					out.log(Level.INFO,"modify pkg - POST_UNINSTALL_CONFIGS:"+postunInsConfigs);

					// Only MSI packages (type 1) carry a transform file path.
					if(packType == 1){
						swPackForm.set("MST_PATH",savedDO.getFirstValue("SWPackageTransforms","TRANSFORMS_FILE"));
					}

					Row settingsRow = savedDO.getRow("SWPackageSettings");
					// Logging, add/remove and exit code settings are copied only when a
					// SWPackageSettings row exists; otherwise the form keeps its defaults.
					if((savedDO.size("SWPackageSettings") > 0 ) && settingsRow != null){
						swPackForm.set("ENABLE_LOGGING",(Boolean)settingsRow.get("ENABLE_LOGGING"));
						swPackForm.set("DISABLE_ADDREMOVE",(Boolean)settingsRow.get("DISABLE_ADDREMOVE_UNINST"));
						swPackForm.set("INSTALL_MUL_EXIT_CODES",(String)settingsRow.get("INSTALL_MUL_EXIT_CODES"));
					}
					out.log(Level.FINE,"populateBean function End with form \t:\t"+swPackForm);
				}		
				}catch(DataAccessException e){
					out.log(Level.WARNING,"Exception while populating Software repository", e);
					return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
				}		
			}

			// The column IDs of the software version and name inventory columns are passed to the
			// page when those CRColumns rows exist.
			Row row = DBUtil.getRowFromDB("CRColumns", "DISPLAY_NAME", "dc.common.SOFTWARE_VERSION");
			if(row != null){
				request.setAttribute("sw_version_id", row.get("COLUMN_ID"));
			}
			row = DBUtil.getRowFromDB("CRColumns", "DISPLAY_NAME", "dc.common.SOFTWARE_NAME");
			if(row != null){
				request.setAttribute("sw_name_id", row.get("COLUMN_ID"));
			}
			request.setAttribute("treeDisabled",Boolean.TRUE);
			request.setAttribute("selectedTreeElem","MsiInv");
			request.setAttribute("serviceDetailsJSON",SYMConfigUtil.getServiceDetailsJSON());
			String swDepTab=request.getParameter("SW_TAB");


			String isNotInPopup = request.getParameter("isNotInPopup");
			String openConfigList = request.getParameter("showConfigList");
			request.setAttribute("showConfigList", openConfigList);
			// To check whether add pkg page has been opened from (Add/Details)window
			if(isNotInPopup!=null && !isNotInPopup.equals("")){
				request.setAttribute("isNotInPopup","false");
				return mapping.findForward("winPackagePopup");
			}

			// Opened from the software deployment tab
			else if(swDepTab!=null && !swDepTab.equals("")){
				request.getSession().setAttribute("selectedTab","SWDeploy");
				request.setAttribute("SW_TAB", swDepTab);
				return mapping.findForward("winPackagePopup");
			}

		}catch(Exception e){
			e.printStackTrace();
			out.log(Level.WARNING,"Exception while populating bean in SOftware repository", e);			
			return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
		}	
		request.getSession().setAttribute("selectedTab","Admin");
		return mapping.findForward("populateBean");	
	}

    /**
     * Mac counterpart of populateBean: fills a third SWPACKAGE subform (index 2, type 3) from the
     * stored package and forwards to the Mac creation page.
     */
    public ActionForward populateMacPackage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        if (customerID != null && !customerID.equals(new Long(0L))) {
            request.setAttribute("customerAdded", "true");
        }
        else {
            request.setAttribute("customerAdded", "false");
        }
        SWPackageUtil.getInstance().setSDSyncParameters(request);
        SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        addRequestParams(request);
        request.getSession().setAttribute("selectedTab", "SWDeploy");
        request.setAttribute("selectedTreeElem", "MsiInv");
        final String sw_tab = request.getParameter("SW_TAB");
        if (sw_tab != null && sw_tab.equals("true")) {
            request.setAttribute("SW_TAB", (Object)sw_tab);
        }
        final String isSaveAs = request.getParameter("isSaveAs");
        if (isSaveAs != null && isSaveAs.equals("true")) {
            request.setAttribute("isSaveAs", (Object)"true");
        }
        this.out.log(Level.FINE, "In populateBean function ActionForm \t:\t" + form);
        request.setAttribute("action", (Object)"addInventory");
        String packageID = null;
        try {
            final DynaActionForm dynaForm = (DynaActionForm)form;
            dynaForm.set("PACKAGE_TYPE", (Object)3);
            // Three subforms are created so the Mac form sits at index 2, which
            // getAddPackageObject reaches with PACKAGE_TYPE 3 minus one.
            final DynaActionForm[] packageForm = new DynaActionForm[3];
            DynaActionForm swPackForm = SYMConfigUtil.getDynaActionForm(mapping, "SWPACKAGE");
            packageForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "SWPACKAGE");
            packageForm[1] = SYMConfigUtil.getDynaActionForm(mapping, "SWPACKAGE");
            packageForm[2] = SYMConfigUtil.getDynaActionForm(mapping, "SWPACKAGE");
            dynaForm.set("SWPACKAGE", (Object)packageForm);
            packageID = request.getParameter("PACKAGE_ID");
            final String searchPkgName = request.getParameter("searched_pkgName");
            request.setAttribute("searchPkgName", (Object)searchPkgName);
            this.out.log(Level.FINE, "packageID is " + packageID);
            if (packageID != null && !packageID.equals("")) {
                request.setAttribute("disablecustomerfilter", (Object)"true");
                request.setAttribute("action", (Object)"modifyInventory");
                request.setAttribute("PACKAGE_ID", (Object)packageID);
                final Long productID = Long.valueOf(packageID);
                final Boolean setTrue = Boolean.TRUE;
                final Boolean setFalse = Boolean.FALSE;
                try {
                    final Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
                    final Criteria criteria = new Criteria(column, (Object)productID, QueryConstants.EQUAL);
                    final DataObject savedDO = this.createSWDataObject(criteria);
                    this.out.log(Level.FINE, "populateBean : Data Object\t:\t" + savedDO);
                    if (savedDO.isEmpty()) {
                        this.out.log(Level.WARNING, "No Such SWPackage data in DB...");
                        return SYMClientUtil.handleException(new SyMException(1004, (Throwable)new Exception()), request, mapping, "configFailure");
                    }
                    final int packType = (Integer)savedDO.getFirstValue("SWPackage", "PACKAGE_TYPE");
                    dynaForm.set("PACKAGE_TYPE", (Object)packType);
                    this.out.log(Level.FINE, "packType\t:\t" + packType);
                    swPackForm = packageForm[2];
                    this.out.log(Level.FINE, "swPackForm\t:\t" + swPackForm);
                    this.out.log(Level.FINE, "savedDO\t:\t" + savedDO);
                    final String packageName = savedDO.getFirstValue("SWPackage", "PACKAGE_NAME").toString();
                    final String osPlatform = savedDO.getFirstValue("SWPackage", "OS_PLATFORM").toString();
                    request.setAttribute("PACKAGE_NAME", (Object)packageName);
                    request.setAttribute("PACKAGE_OS", (Object)osPlatform);
                    swPackForm.set("PACKAGE_NAME", (Object)packageName);
                    swPackForm.set("PACKAGE_MANUFACTURER", savedDO.getFirstValue("SWPackage", "PACKAGE_MANUFACTURER"));
                    swPackForm.set("PACKAGE_VERSION", savedDO.getFirstValue("SWPackage", "PACKAGE_VERSION"));
                    swPackForm.set("PACKAGE_LANGUAGE", savedDO.getFirstValue("SWPackage", "PACKAGE_LANGUAGE"));
                    swPackForm.set("PACKAGE_DESCRIPTION", savedDO.getFirstValue("SWPackage", "PACKAGE_DESC"));
                    swPackForm.set("OS_PLATFORM", savedDO.getFirstValue("SWPackage", "OS_PLATFORM"));
                    swPackForm.set("PACKAGE_LICENSE_TYPE", (Integer)savedDO.getFirstValue("SWPkgLicenseDetails", "PACKAGE_LICENSE_TYPE"));
                    // For uploaded Mac packages, map key 0 holds install files and every other key
                    // holds uninstall files; empty lists are skipped, so the Exist flags are set
                    // only when files are present.
                    if (((Integer)savedDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")).intValue() == 1) {
                        swPackForm.set("USE_HTTPURL", (Object)setTrue);
                        final String filePth = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + savedDO.getFirstValue("SWPackage", "PACKAGE_PATH");
                        swPackForm.set("PACKAGE_INSTALLER", (Object)ApiFactory.getFileAccessAPI().getFileName(filePth));
                        final Map fileList = this.getUploadedFileList(productID);
                        final Iterator iter = fileList.entrySet().iterator();
                        while (iter.hasNext()) {
                            final Map.Entry entry = (Map.Entry)iter.next();
                            final Integer type = (Integer)entry.getKey();
                            final ArrayList fileArrayList = (ArrayList)entry.getValue();
                            if (type == 0) {
                                final ArrayList installList = fileArrayList;
                                if (installList.isEmpty()) {
                                    continue;
                                }
                                request.setAttribute("UploadFileList", fileList.get(type));
                                request.setAttribute("UploadFileExist", (Object)true);
                            }
                            else {
                                final ArrayList uninstallList = fileArrayList;
                                if (uninstallList.isEmpty()) {
                                    continue;
                                }
                                request.setAttribute("UninstallUploadFileList", (Object)uninstallList);
                                request.setAttribute("UninstallUploadFileExist", (Object)true);
                            }
                        }
                    }
                    swPackForm.set("INSTALL_CMD", savedDO.getFirstValue("SWPackageInstall", "INSTALL_CMD"));
                    swPackForm.set("INSTALL_CMD_PARAMS", savedDO.getFirstValue("SWPackageInstall", "INSTALL_CMD_PARAMS_EX"));
                    swPackForm.set("UNINSTALL_CMD", savedDO.getFirstValue("SWPackageUninstall", "UNINSTALL_CMD"));
                    // Uninstall file paths come from SWUninstallFiles; the list and its length are
                    // passed only when at least one path exists.
                    final ArrayList fileList2 = this.getUploadedFilePathList(productID);
                    if (fileList2.size() > 0) {
                        request.setAttribute("UploadFilePathList", (Object)fileList2);
                        request.setAttribute("UploadFilePathListLength", (Object)fileList2.size());
                        request.setAttribute("UploadFilePathExist", (Object)true);
                    }
                    this.out.log(Level.FINE, "populateBean function End with form \t:\t" + swPackForm);
                }
                catch (DataAccessException e) {
                    this.out.log(Level.WARNING, "Exception while populating Software repository", (Throwable)e);
                    return SYMClientUtil.handleException(new SyMException(1002, (Throwable)e), request, mapping, "configFailure");
                }
            }
            // Unlike populateBean, the all-customers flag here is taken from the request only in
            // MSP mode.
            final boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (isMsp) {
                final Boolean isSplPkg = Boolean.parseBoolean(request.getParameter("isAllCustomerPkg"));
                if (isSplPkg != null && isSplPkg) {
                    request.setAttribute("isAllCustomerPkg", (Object)true);
                    request.setAttribute("customersegmentation", (Object)"false");
                }
            }
            request.setAttribute("selectedTreeElem", (Object)"MsiInv");
            final String swDepTab = request.getParameter("SW_TAB");
            final String isNotInPopup = request.getParameter("isNotInPopup");
            // A non-empty isNotInPopup goes to macPackagePopup; SW_TAB or neither goes to
            // macPackageCreation, the latter after selecting the Admin tab.
            if (isNotInPopup != null && !isNotInPopup.equals("")) {
                request.setAttribute("isNotInPopup", (Object)"false");
                return mapping.findForward("macPackagePopup");
            }
            if (swDepTab != null && !swDepTab.equals("")) {
                request.getSession().setAttribute("selectedTab", (Object)"SWDeploy");
                request.setAttribute("SW_TAB", (Object)swDepTab);
                return mapping.findForward("macPackageCreation");
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
            this.out.log(Level.WARNING, "Exception while populating bean in SOftware repository", e2);
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)e2), request, mapping, "configFailure");
        }
        request.getSession().setAttribute("selectedTab", (Object)"Admin");
        return mapping.findForward("macPackageCreation");
    }

    /**
     * Writes "true" when a template with a name starting with PACKAGE_NAME exists under the listed
     * SHOW_IN_TEMPLATE_MANUAL, AUTOMATED_STATUS and EXTENSION conditions, otherwise "false".
     */
    public ActionForward chkPackNameAvailInTemplates(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            Boolean isPkgAvail = true;
            final String packName = request.getParameter("PACKAGE_NAME");
            // The parsed platform type is not kept; a non-numeric value throws
            // NumberFormatException, which is not caught here and leaves the method.
            Integer.parseInt(request.getParameter("platformType"));
            MSPWebClientUtil.getCustomerID(request);
            Criteria packageNameCriteria = new Criteria(new Column("PackageExtn", "PACKAGE_NAME"), (Object)packName, QueryConstants.STARTS_WITH, false);
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"), (Object)2, QueryConstants.EQUAL));
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), (Object)3, QueryConstants.NOT_EQUAL));
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "EXTENSION"), (Object)new Integer[] { 0, 1 }, QueryConstants.IN));
            final int count = DBUtil.getRecordCount("PackageExtn", "PATCHID", packageNameCriteria);
            if (count == 0) {
                isPkgAvail = false;
            }
            response.getWriter().write(String.valueOf(isPkgAvail));
        }
        catch (IOException exp) {
            this.out.log(Level.WARNING, "Caught IOException while getting package name details.", (Throwable)exp);
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Writes "code:path" for the package name check. Code 0 means the name is free, 1 a duplicate,
     * 2 an unreachable repository share for an HTTP package, in which case the share path follows
     * the colon, for example "2:\\srv\share".
     */
    public ActionForward chkPackNameandShare(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            int bDuplicate = 0;
            final String packName = request.getParameter("PACKAGE_NAME");
            final String oldPackName = request.getParameter("OLDPACKNAME");
            final String isSaveAs = request.getParameter("isSaveAs");
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final Criteria packageNameCriteria = new Criteria(new Column("SWPackage", "PACKAGE_NAME"), (Object)packName, QueryConstants.EQUAL, false);
            Criteria customerIDCriteria = new Criteria(new Column("SWPkgToCustomerRel", "CUSTOMER_ID"), (Object)customerID, QueryConstants.EQUAL);
            customerIDCriteria = customerIDCriteria.or(new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), (Object)true, QueryConstants.EQUAL));
            // Candidates are packages with this name that belong to the current customer or to all
            // customers.
            final DataObject dataObject = SWPackageHandler.getInstance().createSWPackageDataObject(packageNameCriteria.and(customerIDCriteria));
            final Iterator iterator = dataObject.getRows("SWPackage");
            while (iterator.hasNext()) {
                final Row row = (Row)iterator.next();
                final String packageNames = (String)row.get("PACKAGE_NAME");
                // A case-insensitive match with a name other than OLDPACKNAME is a duplicate; a
                // match equal to OLDPACKNAME is allowed when modifying but counts as a duplicate
                // on Save As, since the copy cannot keep the source name.
                if (packageNames.equalsIgnoreCase(packName)) {
                    if (!packageNames.equals(oldPackName)) {
                        bDuplicate = 1;
                    }
                    if (!isSaveAs.equalsIgnoreCase("true") || !packageNames.equals(oldPackName)) {
                        continue;
                    }
                    bDuplicate = 1;
                }
            }
            final String isHttp = request.getParameter("isHttp");
            String swPathVal = "";
            final String swRepoAccessStatus = "swrepository_access_status";
            final String swRepoLocation = "swrepository.loc";
            // For HTTP packages an unreachable repository share replaces any duplicate code with
            // 2, so the share problem is reported first.
            if (isHttp.equalsIgnoreCase("true")) {
                final Properties shareAccess = WebServerUtil.getRepositoriesAccessStatus();
                final Boolean swStatus = Boolean.valueOf(shareAccess.getProperty(swRepoAccessStatus));
                final Properties wsProps = WebServerUtil.getWebServerSettings();
                if (swStatus) {
                    this.out.log(Level.INFO, "Share Access of SW Repository is Reachable");
                }
                else {
                    bDuplicate = 2;
                    swPathVal = wsProps.getProperty(swRepoLocation).replace("/", "\\");
                }
            }
            response.getWriter().write(String.valueOf(bDuplicate + ":" + swPathVal));
            return null;
        }
        catch (DataAccessException exp) {
            this.out.log(Level.WARNING, "Caught DataAccessException while getting package name details.", (Throwable)exp);
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)exp), request, mapping, "configFailure");
        }
        catch (IOException exp2) {
            this.out.log(Level.WARNING, "Caught IOException while getting package name details.", (Throwable)exp2);
            exp2.printStackTrace();
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)exp2), request, mapping, "configFailure");
        }
    }

    /**
     * Writes 1 when a package with the same name, compared ignoring case, exists for the current
     * customer or for all customers, otherwise 0.
     */
    public ActionForward chkPackageName(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            int bDuplicate = 0;
            final String packName = request.getParameter("PACKAGE_NAME");
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final Criteria packageNameCriteria = new Criteria(new Column("SWPackage", "PACKAGE_NAME"), (Object)packName, QueryConstants.EQUAL, false);
            Criteria customerIDCriteria = new Criteria(new Column("SWPkgToCustomerRel", "CUSTOMER_ID"), (Object)customerID, QueryConstants.EQUAL);
            customerIDCriteria = customerIDCriteria.or(new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), (Object)true, QueryConstants.EQUAL));
            final DataObject dataObject = SWPackageHandler.getInstance().createSWPackageDataObject(packageNameCriteria.and(customerIDCriteria));
            final Iterator iterator = dataObject.getRows("SWPackage");
            while (iterator.hasNext()) {
                final Row row = (Row)iterator.next();
                final String packageNames = (String)row.get("PACKAGE_NAME");
                if (packageNames.equalsIgnoreCase(packName)) {
                    bDuplicate = 1;
                }
            }
            response.getWriter().write(String.valueOf(bDuplicate));
            return null;
        }
        catch (DataAccessException exp) {
            this.out.log(Level.WARNING, "Caught DataAccessException while getting Package Name details.", (Throwable)exp);
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)exp), request, mapping, "configFailure");
        }
        catch (IOException exp2) {
            this.out.log(Level.WARNING, "Caught IOException while getting package name details.", (Throwable)exp2);
            exp2.printStackTrace();
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)exp2), request, mapping, "configFailure");
        }
    }

    /**
     * Writes JSON of the form
     * {"pkgCreationInProgress":{"inProgress":"true","creating_package":...,"packageName":...}}; a
     * running Linux creation overrides the Windows details. If a step throws, whatever was built
     * is still written, which may be just "{}".
     */
    public ActionForward chkPkgCreationInProgress(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final JSONObject jsArray = new JSONObject();
        try {
            String swinProgress = "false";
            final JSONObject pkgDetails = new JSONObject();
            if (!PackageCreationTask.isInProgress()) {
                this.out.log(Level.INFO, "chkPkgCreationInProgress : Package download is not in progress");
                swinProgress = "false";
            }
            else {
                this.out.log(Level.INFO, "chkPkgCreationInProgress : Package download is in progress");
                swinProgress = "true";
                pkgDetails.put("creating_package", (Object)PackageCreationTask.getPackageID());
                pkgDetails.put("packageName", (Object)PackageCreationTask.getPackageName());
            }
            final Properties creationInProgressLinux = SWPackageUtil.getInstance().getLinuxPackageCreationStatus();
            if (!creationInProgressLinux.isEmpty()) {
                swinProgress = "true";
                pkgDetails.put("creating_package", creationInProgressLinux.get("patchid"));
                pkgDetails.put("packageName", creationInProgressLinux.get("pkgName"));
            }
            pkgDetails.put("inProgress", (Object)swinProgress);
            jsArray.put("pkgCreationInProgress", (Object)pkgDetails);
        }
        catch (Exception e) {
            this.out.log(Level.SEVERE, "Failure while checking any Pkg Creation is in Progress ", e);
        }
        response.setContentType("application/json");
        response.getWriter().write(jsArray.toString());
        return null;
    }

    /**
     * Starts creating packages from templates in the background and redirects the browser. Struts
     * keeps one action instance, so synchronized makes the in-progress check and
     * setInProgress(true) happen under one lock, and two requests through this method cannot both
     * schedule a task.
     */
    public synchronized ActionForward addPackage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final SWPackageUtil util = SWPackageUtil.getInstance();
            Properties requestAttributes = util.getRequestAttributes(request);
            final String packageID = request.getParameter("packageID");
            final String username = request.getUserPrincipal().getName();
            requestAttributes.put("PATCHID", packageID);
            final String isFromTemplates = request.getParameter("isFromTemplates");
            requestAttributes.put("isFromTemplates", isFromTemplates);
            Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerId == null) {
                customerId = 0L;
            }
            // Is_AsynTask, the user name, the request and the mapping travel to
            // PackageCreationTask inside requestAttributes.
            final Boolean is_AsynTask = true;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            if (!PackageCreationTask.isInProgress()) {
                this.out.log(Level.INFO, "PackageCreation from templates invoked for package-ids :: {0}", packageID);
                final HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "CreatePackage");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                requestAttributes.put("USERNAME", username);
                requestAttributes.put("servletRequest", request);
                requestAttributes.put("mapping", mapping);
                // The flag is set before scheduling so status polls that arrive before the task
                // starts already see creation in progress.
                PackageCreationTask.setInProgress(true);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.PackageCreationTask", taskInfoMap, requestAttributes);
            }
            else {
                this.out.log(Level.INFO, "Package download in progress");
            }
            // The redirect happens even when a creation was already running; the isFromTemplates
            // parameter must be present, since a missing value throws here and the catch only
            // logs, leaving no redirect.
            String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true&SelectedTreeElem=PACKAGES";
            if (isFromTemplates.equalsIgnoreCase("true")) {
                forwardToURL = "/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true";
            }
            final String isMultiple = request.getParameter("isMultiple");
            if (isMultiple != null && isMultiple.equalsIgnoreCase("true")) {
                // A batch opens the status page with hideCancel true only for a single ID; "11,12"
                // gives hideCancel=false.
                final boolean hideCancel = packageID.split(",").length == 1;
                forwardToURL = "/jsp/softwareDeploy/packCreationStatus.jsp?packageID=" + packageID + "&hideCancel=" + hideCancel;
            }
            QuickLoadUtil.redirectURL(forwardToURL, request, response);
        }
        catch (Exception e) {
            this.out.log(Level.SEVERE, "Failure while adding package from templates ", e);
        }
        return null;
    }

    /**
     * Asks PackageCreationTask to cancel packages not yet started; nothing is written to the
     * response.
     */
    public ActionForward cancelPackageCreation(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            this.out.log(Level.INFO, "Package creation has been cancelled by user.. Cancelling packages that are Yet to Start");
            PackageCreationTask.cancel();
        }
        catch (Exception e) {
            this.out.log(Level.WARNING, "Exception in canceling package creation", e);
        }
        return null;
    }
	

	/**
	 * Copies one SWPACKAGE subform into a new Package: basic properties, install and uninstall
	 * commands, the four scripts, MSI options, and the filter and config JSON lists. Type, times
	 * and paths are set by the callers.
	 */
	private com.adventnet.sym.server.swpackage.Package getPackageObject(DynaActionForm swpackForm) throws Exception {
		com.adventnet.sym.server.swpackage.Package swPackage = 
			new com.adventnet.sym.server.swpackage.Package();
		SoftwareArguments swArguments = swPackage.getArguments();

		//basic properties
		swPackage.setName((String)swpackForm.get("PACKAGE_NAME"));
		swPackage.setManufacturer((String)swpackForm.get("PACKAGE_MANUFACTURER"));
		swPackage.setVersion((String)swpackForm.get("PACKAGE_VERSION"));
		swPackage.setLanguage((String)swpackForm.get("PACKAGE_LANGUAGE"));
		swPackage.setDescription((String)swpackForm.get("PACKAGE_DESCRIPTION"));
		swPackage.setSearchID((Long)swpackForm.get("PACKAGE_SEARCH_ID"));
		swPackage.setPlatform((Integer)swpackForm.get("OS_PLATFORM"));
		swPackage.setLicenseType((Integer)swpackForm.get("PACKAGE_LICENSE_TYPE"));
		swPackage.setInstallExitcode((String)swpackForm.get("INSTALL_MUL_EXIT_CODES"));
		swPackage.setArchitecture(Integer.parseInt(swpackForm.get("ARCHITECTURE").toString()));
		// Hours become milliseconds in int arithmetic: "3" gives 10,800,000; values above 596
		// hours exceed the int range and wrap around.
		swPackage.setTimeout(Integer.parseInt(swpackForm.get("TIME_OUT").toString()) * 60 * 60 * 1000);//hours to milliseconds
		
		//software arguments
		boolean isHTTPUpload = (Boolean)swpackForm.get("USE_HTTPURL");
		swArguments.setIsHTTPUpload(isHTTPUpload);
		swArguments.setSourceURL((String)swpackForm.get("WEB_DIR"));
		swArguments.setInstallCommand(((String)swpackForm.get("INSTALL_CMD")).trim());
		swArguments.setInstallCommandParams(((String)swpackForm.get("INSTALL_CMD_PARAMS")).trim());
		//a blank uninstall command is stored as empty
		String tempUnInstCmd = swpackForm.get("UNINSTALL_CMD").toString();
		// An uninstall command made only of whitespace matches the regex and is stored as an empty
		// string.
		String unInstallCommand = tempUnInstCmd.matches("^\\s*$") ? "" : tempUnInstCmd ;
		swArguments.setUninstallCommand(unInstallCommand.trim());
		
		//package scripts
		PackageScripts pkgScripts = swPackage.getScripts();
		pkgScripts.setPreInstallScript(	getScriptObject("PRE_INSTALL", swpackForm));
		pkgScripts.setPostInstallScript(getScriptObject("POST_INSTALL", swpackForm));
		pkgScripts.setPreUninstallScript(getScriptObject("PRE_UNINSTALL", swpackForm));
		pkgScripts.setPostUninstallScript(getScriptObject("POST_UNINSTALL", swpackForm));
		
		//msi properties
		MSIProperties msiProperties = swPackage.getMsiProperties();
		msiProperties.setEnableLogging((Boolean) swpackForm.get("ENABLE_LOGGING"));
		msiProperties.setDisableUninstall((Boolean) swpackForm.get("DISABLE_ADDREMOVE"));
		msiProperties.setMstPath((String) swpackForm.get("MST_PATH"));
		
		//============================== Package Filter js starts ==================================//
		//Pre-Install Filter
		String preInstallFilters = (String)swpackForm.get("PRE_INSTALL_FILTERS");
		if(!preInstallFilters.trim().equals("")){
			out.log(Level.INFO, "PRE_INSTALL_FILTERS :: " + preInstallFilters);//No I18N
			swPackage.setPreInstallFilters( new JSONArray(preInstallFilters));
		}
		
		//Post-Install Filter
		String postInstallFilters = (String)swpackForm.get("POST_INSTALL_FILTERS");
		if(!postInstallFilters.trim().equals("")){
			out.log(Level.INFO, "POST_INSTALL_FILTERS :: " + postInstallFilters);//No I18N
			swPackage.setPostInstallFilters(new JSONArray(postInstallFilters));
		}
		
		//Pre-UnInstall Filter
		String preUnInstallFilters = (String)swpackForm.get("PRE_UNINSTALL_FILTERS");
		if(!preUnInstallFilters.trim().equals("")){
			out.log(Level.INFO, "PRE_UNINSTALL_FILTERS :: " + preUnInstallFilters);//No I18N
			swPackage.setPreUnInstallFilters(new JSONArray(preUnInstallFilters));
		}
		
		//Post-UnInstall Filter
		String postUnInstallFilters = (String)swpackForm.get("POST_UNINSTALL_FILTERS");
		if(!postUnInstallFilters.trim().equals("")){
			out.log(Level.INFO, "POST_UNINSTALL_FILTERS :: " + postUnInstallFilters);//No I18N
			swPackage.setPostUnInstallFilters(new JSONArray(postUnInstallFilters));
		}
		//============================== Package Filter ends ===============================//
		
		//============================== Package Config js starts==================================//
		
		//Pre-Install Config
		String preInstallConfigs = (String)swpackForm.get("PRE_INSTALL_CONFIGS");
		if(!preInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "PRE_INSTALL_CONFIGS :: " + preInstallConfigs);//No I18N
			swPackage.setPreInstallConfigs(new JSONArray(preInstallConfigs));
		}
		
		//Post-Install Config
		String postInstallConfigs = (String)swpackForm.get("POST_INSTALL_CONFIGS");
		if(!postInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "POST_INSTALL_CONFIGS :: " + postInstallConfigs);//No I18N
			swPackage.setPostInstallConfigs(new JSONArray(postInstallConfigs));
		}
		
		//Pre-UnInstall Config
		String preUnInstallConfigs = (String)swpackForm.get("PRE_UNINSTALL_CONFIGS");
		if(!preUnInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "PRE_UNINSTALL_CONFIGS :: " + preUnInstallConfigs);//No I18N
			swPackage.setPreUnInstallConfigs(new JSONArray(preUnInstallConfigs));
		}
		
		//Post-UnInstall Config
		String postUnInstallConfigs = (String)swpackForm.get("POST_UNINSTALL_CONFIGS");
		if(!postUnInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "POST_UNINSTALL_CONFIGS :: " + postUnInstallConfigs);//No I18N
			swPackage.setPostUnInstallConfigs(new JSONArray(postUnInstallConfigs));
		}
		
		//============================== Package Config ends==================================//
		
		return swPackage;
	}
	
	/**
	 * 
	 * @param form actionform with the list of packages, type of package to construct
	 * @param request the HttpServletRequest
	 * @param customerID customerID
	 * @return Package
	 * @throws Exception
	 */
	private com.adventnet.sym.server.swpackage.Package getAddPackageObject(ActionForm form, HttpServletRequest request,
																			long customerID)	throws Exception {
		//get the form corresponding to the package type
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm packageForm[] = (DynaActionForm[])dynaForm.get("SWPACKAGE");
		int packageType = (Integer)dynaForm.get("PACKAGE_TYPE");
		
		SWPackageUtil util = SWPackageUtil.getInstance();
		
		DynaActionForm swpackForm = packageForm[packageType-1];
		com.adventnet.sym.server.swpackage.Package swPackage = getPackageObject(swpackForm);
		
		//set the other properties
		swPackage.setType(packageType);

		// The created and modified times start equal for a new package.
		long currentTime = Long.valueOf(SyMUtil.getCurrentTime());
		swPackage.setCreatedTime(currentTime);
		swPackage.setModifiedTime(currentTime);

		SoftwareArguments 	swArguments 		= swPackage.getArguments();
		
		String packagePath = "";		//this is the absolute path at the client and for http upload
		String rootPath = "";
		//set the upload list
		if (swArguments.isHTTPUpload()) {
			String swuploadsDir = "";
			String isSaveAs = request.getParameter("isSaveAs");
			// Save As outside MSP with customer -1 stores the copy under customer 1; an
			// isAllCustomerPkg request goes to the shared upload folder (-1); other packages use
			// the current customer's folder. The reassignment of customerID stays inside this
			// method.
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")&&!CustomerInfoUtil.getInstance().isMSP() && customerID == -1) {//For On-Premise cloned package need to be shown to real(default)-customer. 
					customerID = 1;
					swuploadsDir = util.getSWUploadDirRelative(customerID, swPackage.getName());
			}
			else{
				String isAllCust = request.getParameter("isAllCustomerPkg");
				if (isAllCust != null && isAllCust.equalsIgnoreCase("true")) {
					swuploadsDir = util.getSWUploadDirRelative(-1, swPackage.getName());
				}
				else{
					swuploadsDir = util.getSWUploadDirRelative(customerID, swPackage.getName());
				}
			}
			String contextPath = util.getContextPath();
			// rootPath is the URL-style location of the upload folder; MSI packages point
			// packagePath at the installer file, other types at the folder itself.
			rootPath = contextPath + File.separator + swuploadsDir;
			packagePath = (swPackage.getType() == 1) ? (String)swpackForm.get("PACKAGE_INSTALLER"):rootPath; 

			ArrayList<UploadedFile> uploadedList = 
				getUploadedFileList(request,(DynaActionForm[])swpackForm.get("UPLOAD_LIST"),contextPath,swuploadsDir,packageType-1);


			/***
			 * Add the file list from the cloned package
			 */
			String fileIds = (String)swpackForm.get("REMOVE_FILES");
			ArrayList removedFiles = new ArrayList();
			// REMOVE_FILES lists files the user dropped from the cloned package, so they are
			// neither listed nor copied.
			if(!fileIds.isEmpty())
			{
				removedFiles = util.getRemovedFileList(fileIds);
			}
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")) {
				long PACKAGE_ID = Long.parseLong(request.getParameter("PACKAGE_ID").toString());
				SWPackageHandler handler = SWPackageHandler.getInstance();
				String destLocation = handler.getDownloadDestination(customerID,swPackage.getName());
				if(!ApiFactory.getFileAccessAPI().isFileExists(destLocation))
				{
					ApiFactory.getFileAccessAPI().createDirectory(destLocation);
				}
				// On Save As every source URL of the original package becomes an uploaded file of
				// the copy: its checksum comes from the mapped ChecksumValues row, or from the
				// first checksum row when no mapping exists, and the file is copied from the
				// source package's upload folder into the copy's download destination.
				DataObject swPkgSourceDO = handler.getSWPackageResourceURL(PACKAGE_ID);
				Iterator iter = swPkgSourceDO.getRows("SWPackageSourceURL");
				String baseDir = util.getSWRepositoryBaseDir();
				String srcPkgName = util.getPackageName(PACKAGE_ID);
				String srcPkgSwUploadsDir = util.getSWUploadDirRelative(util.getCustomerIdOfPackage(PACKAGE_ID), srcPkgName);
				while(iter.hasNext()){
					Row row = (Row)iter.next();
					String fileUrl = row.get("URL").toString();
					Row checkSumRow = swPkgSourceDO.getRow("ChecksumValues");
					Criteria csMapCrit = new Criteria(Column.getColumn("CSToSWPackageSourceURL","SWPACKAGE_SOURCE_ID"), row.get("SWPACKAGE_SOURCE_ID"), QueryConstants.EQUAL);
					Row csMapRow = swPkgSourceDO.getRow("CSToSWPackageSourceURL", csMapCrit);
					if(csMapRow != null){
						Criteria csCrit = new Criteria(Column.getColumn("ChecksumValues","CHECKSUM_ID"), csMapRow.get("CHECKSUM_ID"), QueryConstants.EQUAL);
						checkSumRow = swPkgSourceDO.getRow("ChecksumValues", csCrit);
					}
					String checkSum = checkSumRow.get("CHECKSUM_VAL").toString();
					String fileName = ApiFactory.getFileAccessAPI().getFileName(fileUrl);
					String destnFile = rootPath+ File.separator +fileName;
					destnFile = destnFile.replace("\\", "/");
					if(!removedFiles.contains(fileName)){
						UploadedFile uploadedFile = new UploadedFile(destnFile, checkSum);

						uploadedList.add(uploadedFile);
						
						//copy the file from the source package's upload directory
						fileUrl = fileUrl.replace("/", "\\");
						String fullSrcPath = baseDir + File.separator + srcPkgSwUploadsDir+File.separator+fileName;
						destnFile = destLocation + File.separator+fileName;
						ApiFactory.getFileAccessAPI().copyFile(fullSrcPath, destnFile);
					}
				}
			}	
			swArguments.setUploadList(uploadedList);

			// Mac packages (type 3) may also carry one uploaded uninstall script and a list of
			// other uninstall files; failures here are logged and the package is still built
			// without them.
			if(packageType==3)
			{	try
				{
					//for adding Uninstall Script file
					FormFile fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(swpackForm, request,"SWPACKAGE["+(packageType-1)+"].UPLOAD_UNINSTALL_LIST");
					if(fileUploaded!= null && !fileUploaded.getFileName().equals("")) {
					UploadedFile file = getUploadedFile(fileUploaded, contextPath, swuploadsDir);
					out.log(Level.INFO, "Uploaded file {0}", file);
					ArrayList<UploadedFile> uninstalluploadedList = new ArrayList<UploadedFile>();
					uninstalluploadedList.add(file);
					swArguments.setUninstallUploadList(uninstalluploadedList);
				}
				//for adding other Uninstall files
				String[] uploadFileList = (String[])swpackForm.get("UNINSTALL_FILE_LIST");
				swArguments.setUninstallFileList(uploadFileList);
				}
				catch (Exception e)
				{
					out.log(Level.SEVERE, "Exception occurred : "+ e);
				}
			}
		}
		else {
			//basic info for packages loaded from a path
			rootPath = (String)swpackForm.get("ROOT_PATH");
			packagePath = (String)swpackForm.get("PACKAGE_PATH");
			if(swPackage.getType()!=1)
			{
				rootPath = packagePath;
			}
			else
			{
				packagePath = (String)swpackForm.get("PACKAGE_PATH");
			}
		}
		
		// Both paths are trimmed when present; a null path stays null.
		swArguments.setPath(packagePath != null ? packagePath.trim() : packagePath);
		swArguments.setRootPath(rootPath != null ? rootPath.trim() : rootPath);
		return swPackage;
	}
	
	/**
	 * Logs the package name and type label; types 1, 3, 4 and 8 map to MSI, MAC, UBUNTU and
	 * DEBIAN, and any other type is labelled EXE. The full package is also written to
	 * PackageDetailsLogger with the action name.
	 */
	private void printPackageProperties(com.adventnet.sym.server.swpackage.Package swPackage, String action){
		out.log(Level.INFO, "\tPackage Name\t : {0}", swPackage.getName());
		int packageType = swPackage.getType();
		String packValue = "EXE";
		if(packageType == 1) {
			packValue = "MSI";
		}else if(packageType == 3) {
			packValue = "MAC";
		}else if(packageType == 4) {
			packValue = "UBUNTU";
		}else if(packageType == 8) {
			packValue = "DEBIAN";
		}
		out.log(Level.INFO, "\tPackage Type\t : {0}", packValue);
		Logger logger = Logger.getLogger("PackageDetailsLogger");//No I18N
		logger.log(Level.INFO,"ACTION IS {0} {1} ", new Object[]{action,swPackage}); //No I18N
	}	
	
	/**
	 * Stores each uploaded file of the UPLOAD_LIST subforms; the packageType argument is the
	 * subform index, used in the field name SWPACKAGE[index].UPLOAD_LIST[i].FILE_UPLOAD. A file
	 * that throws is logged and skipped, and a null returned by getUploadedFile when storing fails
	 * is still added.
	 */
	private ArrayList<UploadedFile> getUploadedFileList(HttpServletRequest request, DynaActionForm fileDynaForms[], 
														String contextPath, String swuploadDir, int packageType){
		ArrayList<UploadedFile> uploadedList = new ArrayList<UploadedFile>();

		for(int i=0; i < fileDynaForms.length; i++){
			try
			{
				FormFile fileUploaded = 
					WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(fileDynaForms[i], request, "SWPACKAGE["+packageType+"].UPLOAD_LIST["+i+"].FILE_UPLOAD");
				UploadedFile file = getUploadedFile(fileUploaded, contextPath, swuploadDir);
				out.log(Level.INFO, "Uploaded file {0}", file);
				uploadedList.add(file);
			}
			catch (Exception ex)
			{
				Logger.getLogger(SWPackageAction.class.getName()).log(Level.SEVERE, "Exception while getting uploaded files list", ex);
			}
		}
		return uploadedList;
	}
	
	
	/**
	 * Called to add package to repo from the package browser
	 * @param mapping the actionMapping
	 * @param form the actionForm that has the Software Package group
	 * @param request the HttpRequest
	 * @param response the HttpResponse
	 * @return null after writing the response, or the failure forward on error
	 * @throws java.io.IOException
	 * @throws org.json.JSONException 
	 */
	public ActionForward addInventory(	ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws IOException, JSONException
	{
		
		SWPackageUtil util = SWPackageUtil.getInstance();
		Properties requestAttributes = util.getRequestAttributes(request);
		// Customer and user IDs come from the request attributes assembled by SWPackageUtil, not
		// from form fields.
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
		try{
			
			out.log(Level.INFO, "++++++++++++++++++++++++++++++ In Add Package ++++++++++++++++++++++++++++++++");
			com.adventnet.sym.server.swpackage.Package swPackage = 
					getAddPackageObject(form, request,customerID);
			String sourceCustId = request.getParameter("sourceCustomerID");
			String isSaveAs = request.getParameter("isSaveAs");
			Long sourceCustomerId = null;
			// Save As passes a source customer: the given sourceCustomerID, or -1 when it is
			// empty; outside Save As the source customer stays null.
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")) {
				sourceCustomerId = -1L;
				if(sourceCustId != null && !sourceCustId.equals("")){
					sourceCustomerId = Long.valueOf(sourceCustId);
				}
			}
			//Software Config Param
			String showArrow = request.getParameter("showConfigArrow");
			updateConfigArrowSettings(userID,showArrow);
			
			
			printPackageProperties(swPackage, "ADD");
		
			out.log(Level.INFO, "Adding package to repository..");
			
			if(isSaveAs != null && isSaveAs.equalsIgnoreCase("true") && !CustomerInfoUtil.getInstance().isMSP() && customerID == -1) {
				//outside MSP, a cloned package goes to the default customer 1
				customerID = 1L;
			}
			DataObject packageDO = 
				SWPackageHandler.getInstance().addPackageToRepository(swPackage, userID, customerID, false, 1l, sourceCustomerId, mapping);
			
			//Added for activity Events
			if(isSaveAs != null && isSaveAs.equalsIgnoreCase("true")){
				long OldPackageId = Long.parseLong(request.getParameter("PACKAGE_ID").toString());
				String oldPackageName = util.getPackageName(OldPackageId);
				SWPackageHandler.getInstance().addClonePackageCount(OldPackageId);
				String remarksArgs = oldPackageName + "@@@" + swPackage.getName();
				DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null,
						"dc.sd.swpackage.new_package_cloned", remarksArgs, true); //No I18N
				request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.new_package_cloned",new Object[] {oldPackageName,swPackage.getName()}));
			}else
			{
				int platform = swPackage.getPlatform();
				String remarksArgs = util.getPlatformInStr(platform) + "@@@" + swPackage.getName();
				DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null,
						"dc.sd.swpackage.new_manual_package_added", remarksArgs, true); //No I18N
				request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.new_package_added",new Object[] {swPackage.getName()}));
			}
			request.setAttribute("packageName", swPackage.getName());
			if (!packageDO.isEmpty()) {
				Row swPackageRow = packageDO.getRow("SWPackage");
				Long packId = (Long) swPackageRow.get("PACKAGE_ID");
				Integer osPlatform = (Integer) swPackageRow.get("OS_PLATFORM");
				// After adding, packages on OS_PLATFORM 1 or 2 that are not appx packages go
				// through the automatic publish settings with their license type.
				if ((osPlatform == 1 || osPlatform == 2)
						&& !SWPublishPkgHandler.getInstance().isAppxPkg(packId)) {

					Row swPkgLicRow = packageDO.getRow("SWPkgLicenseDetails");
					Integer packLic = (Integer) swPkgLicRow.get("PACKAGE_LICENSE_TYPE");
					SYMConfigUtil.setActionMapping(mapping);
					SWPublishPkgHandler.getInstance().checkAutoSettingsAndPublish(packId, packLic, requestAttributes, request);
				}
			}
			out.log(Level.INFO, "++++++++++++++++++++++++++++++++++  Added  ++++++++++++++++++++++++++++++++++++++");
			/**
			 * This is to updates the modified time into <table> PackageTracker in order to avoid unnecessary queries fired for fetching
			 * the software package details frequently.
			 * This needs to be invoked so that the details gets modified in both screen and the data stored in db are same.
			 */
			util.updatePackageTracker();

		}
		catch(DataAccessException swe){
			// Both failure paths record a failure event with the form's package name and return
			// the configFailure forward; no status message is left in the session.
			out.log(Level.WARNING, "Exception while adding software package", swe);
			util.addSWEventEntry("dc.sd.swpackage.add_package_error", new Object[] {getPackageName(form)}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);//No I18N
			return SYMClientUtil.handleException(new SyMException(1002, swe), request, mapping, "configFailure");//No I18N
		}
 		catch(Exception sle){
			out.log(Level.WARNING, "Exception while adding software package", sle);
			util.addSWEventEntry("dc.sd.swpackage.add_package_error", new Object[] {getPackageName(form)}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);//No I18N
			return SYMClientUtil.handleException(new SyMException(1002, sle), request, mapping, "configFailure");//No I18N
		}

		// On success the browser is sent back to the package list through a script that sets
		// location.href.
		constructResponseString(request, response);
		return null;
	}
	
	/**
	 * This method determines if we are in popup window or not.
	 * @param request the HttpServletRequest
	 * @return true when isNotInPopup is given and is not "true"
	 */
	private boolean isInPopupWindow(HttpServletRequest request) {
		
		String isNotInPopup = request.getParameter("isNotInPopup");
		if(isNotInPopup == null || isNotInPopup.equals("") || isNotInPopup.equalsIgnoreCase("true")){
			return false;
		}
		
		return true;
	}

	/**
	 * Leaves the status message and package name as JSON in the session attribute statusMsg, which
	 * showInventory reads and removes, and writes a script that navigates to the package list.
	 * With SW_TAB=true the target is
	 * /inventoryMSI.do?actionToCall=showInventory&SW_TAB=true&SelectedTreeElem=PACKAGES; the tab
	 * value is HTML-encoded because it is placed inside the script.
	 */
	private void constructResponseString(HttpServletRequest request,
			HttpServletResponse response) throws IOException, JSONException {
		
		String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory";
		
		JSONObject statusMsg = new JSONObject();
		
		Object statusMsgObj = request.getAttribute("statusMsg");
		if(statusMsgObj != null)
		{
			statusMsg.put("statusMsgObj", statusMsgObj);
		}
		Object packageName = request.getAttribute("packageName");
		if(packageName != null)
		{
			statusMsg.put("packageName", packageName);
		}
		
		String swDepTab = request.getParameter("SW_TAB");
		if(swDepTab != null && !swDepTab.equals("")){
			forwardToURL += "&SW_TAB="+ DMIAMEncoder.encodeHTML(swDepTab)+ "&SelectedTreeElem=PACKAGES";
		}
		request.getSession().setAttribute("statusMsg", statusMsg.toString());
		String responseString = "<script>location.href='" + forwardToURL + "'</script>";
		response.getWriter().print(responseString);
	}

	/**
	 * Reads the package name from the subform selected by PACKAGE_TYPE minus one, the same choice
	 * the add and modify paths make; used for event texts.
	 */
	String getPackageName(ActionForm form) {
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm [] packageForm = (DynaActionForm [])dynaForm.get("SWPACKAGE");
		int packageType = (Integer) dynaForm.get("PACKAGE_TYPE");
		DynaActionForm swpackForm = packageForm[packageType-1];
		String packageName = (String) swpackForm.get("PACKAGE_NAME");
		return packageName;
	}

	/**
	 * Reads one script's fields by tag: for "PRE_INSTALL" the fields are ENABLE_PRE_INSTALL_CMD,
	 * PRE_INSTALL_CMD, PRE_INSTALL_CMD_PARAMS, PRE_INSTALL_SUCCESS_EC and PRE_INSTALL_IGNORE_EC.
	 * Only the command is trimmed.
	 */
	private ScriptObject getScriptObject(String tag, DynaActionForm form) {
		ScriptObject script = new ScriptObject();
		Boolean enabled = (Boolean)form.get("ENABLE_"+tag+"_CMD");
		script.setEnabled(enabled);
		script.setCommand(((String)form.get(tag+"_CMD")).trim());
		script.setParams((String)form.get(tag+"_CMD_PARAMS"));
		script.setExitCode((Integer)form.get(tag+"_SUCCESS_EC"));
		Boolean ignoreExitCode =(Boolean)form.get(tag+"_IGNORE_EC");
		script.setIgnoreExitCode(ignoreExitCode);
		return script;
	}
	
	/**
	 * Builds the modified Package and updates existingDO and the repository folder to match it. It
	 * keeps the original creation time, handles a switch between uploaded files and a network
	 * share, renames the upload folder when an uploaded package is renamed, and sets the final
	 * paths.
	 */
	private com.adventnet.sym.server.swpackage.Package getModifiedPackageObject(HttpServletRequest request, ActionForm form, DataObject existingDO, Long customerID, Long userID) throws Exception {
		SWPackageUtil util = SWPackageUtil.getInstance();
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm [] packageForm = (DynaActionForm [])dynaForm.get("SWPACKAGE");
		int packageType = (Integer) dynaForm.get("PACKAGE_TYPE");
		DynaActionForm swpackForm = packageForm[packageType-1];
		com.adventnet.sym.server.swpackage.Package modifiedPackage = getPackageObject(swpackForm);
		modifiedPackage.setType(packageType);
		Row existingSWPkgRow = existingDO.getRow("SWPackage");
		modifiedPackage.setCreatedTime((Long)existingSWPkgRow.get("CREATION_TIME"));
		modifiedPackage.setModifiedTime(SyMUtil.getCurrentTime());
		modifiedPackage.setModifiedBy(userID);
		
		String existingRootPath = (String) existingSWPkgRow.get("ROOT_PATH");
		String modifiedRootPath = (String) swpackForm.get("ROOT_PATH");
		String modifiedPackagePath = (String) swpackForm.get("PACKAGE_PATH");
		boolean isForAllCustomers = (Boolean) existingSWPkgRow.get("IS_FOR_ALL_CUSTOMERS");
		String existingName = (String) existingSWPkgRow.get("PACKAGE_NAME");
		
		SoftwareArguments swArguments = modifiedPackage.getArguments();
		boolean isExistingHTTP = ((Integer)existingSWPkgRow.get("HTTP_URL_OPTION")).intValue() == 1;
		// pathChanged is true when the package moves between HTTP upload and network share in
		// either direction.
		boolean pathChanged = swArguments.isHTTPUpload() != isExistingHTTP;
		
		if(swArguments.isHTTPUpload()) {
			int install_type=0;
			int unInstall_type=1;
			//1. to remove the files which this user has selected to delete.
			removeFiles((String)swpackForm.get("REMOVE_FILES"),install_type);
			
			if(packageType==3)
			{
				removeFiles((String)swpackForm.get("UNINSTALL_REMOVE_FILE"),unInstall_type);
				removeFilePath((String)swpackForm.get("UNINSTALL_REMOVE_FILE_PATH"));	
			}
			
			//3. removing the SWPkgToRepositoryRel entry for the selected application.
			if(pathChanged) {
				// path is changed from Network Share to HTTP Upload so removing SWPkgToRepositoryRel row.
				out.log(Level.INFO, "Path type is changed from Network share to HTTP Upload");
				// When switching to HTTP upload, the package's repository relation row is removed
				// from existingDO.
				Row repositoryRow = existingDO.getRow("SWPkgToRepositoryRel");
				if(repositoryRow != null) {
					//row exists and to be removed from DO
					existingDO.deleteRow(repositoryRow);
				}
			} else {
				// path is not changed, check if the name is changed or not.
				Criteria crit = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"),QueryConstants.EQUAL);
				DataObject pkgSourceDO = SyMUtil.getPersistence().get("SWPackageSourceURL", crit);
				// Renaming an uploaded package renames its folder beside the old one and rewrites
				// the stored URLs from the old root to the new root; a failed rename throws, which
				// aborts the whole modify.
				if(!modifiedPackage.getName().equals(existingName)) {
					// name is changed from existing one. local folder and the url has to be changed
					out.log(Level.INFO, "Package Name is changed from {0} to {1} ", new Object[]{existingName,modifiedPackage.getName()});
					// modify name in the local folder
					String existingFolder = util.getSWRepositoryBaseDir() + File.separator + existingRootPath.replaceFirst(util.getContextPath(),"");
					if(ApiFactory.getFileAccessAPI().isFileExists(existingFolder)) {
						String modifiedFolder = new File(existingFolder).getParent() + File.separator + modifiedPackage.getName();
						boolean renamed = ApiFactory.getFileAccessAPI().renameFolder(existingFolder, modifiedFolder);
						out.log(Level.INFO, "Renaming {0} to {1} ; Status :: {2}", new Object[]{existingFolder.replace("\\","\\\\"),modifiedFolder.replace("\\","\\\\"),renamed});
						if(!renamed) {
							throw new Exception("Cannot rename " + existingFolder + " to " + modifiedFolder);	//No I18N
						}
						
						String rootPathURL = existingRootPath.replace(File.separatorChar, '/');
						modifiedRootPath = util.getContextPath() + File.separator + (isForAllCustomers == true ? util.getSWUploadDirRelative(modifiedPackage.getName()) : util.getSWUploadDirRelative(customerID.longValue(), modifiedPackage.getName()));
						String modifiedRootPathURL = modifiedRootPath.replace(File.separatorChar, '/');
						// modify name in the package source url table to regenerate the url again
						Iterator urlIter = pkgSourceDO.getRows("SWPackageSourceURL");
						while(urlIter.hasNext()) {
							Row urlRow = (Row) urlIter.next();
							String url = (String)urlRow.get("URL");
							urlRow.set("URL", url.replace(rootPathURL, modifiedRootPathURL));
							pkgSourceDO.updateRow(urlRow);
						}
					}
				}
				// The source URL rows, rewritten or not, are merged into existingDO so they are
				// saved with the rest of the package.
				existingDO.merge(pkgSourceDO);
				
			}
			
			// get the root path and the upload required.
			String swuploadDir = isForAllCustomers == true ? util.getSWUploadDirRelative(modifiedPackage.getName()) : util.getSWUploadDirRelative(customerID.longValue(), modifiedPackage.getName());
			modifiedRootPath = util.getContextPath() + File.separator + swuploadDir;
			modifiedPackagePath =  modifiedPackage.getType() == 1 ? (String) swpackForm.get("PACKAGE_INSTALLER") : modifiedRootPath;
			
			// 2. upload new files chosen by this user.
			ArrayList<UploadedFile> uploadedList = getUploadedFileList(request, (DynaActionForm [])swpackForm.get("UPLOAD_LIST"), util.getContextPath(), swuploadDir, packageType-1);
			swArguments.setUploadList(uploadedList);
			
            if(packageType==3)
            {
             // A Mac uninstall script is replaced only when a new file was chosen; the list of
             // other uninstall files is always taken from the form. Failures are logged and the
             // modify continues.
             try{
                FormFile fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form,request,"SWPACKAGE["+(packageType-1)+"].UPLOAD_UNINSTALL_LIST");
                if(!fileUploaded.getFileName().equals("")) { // only when a new uninstall file is uploaded
                     UploadedFile file = getUploadedFile(fileUploaded, util.getContextPath(), swuploadDir);
                     out.log(Level.INFO, "Uploaded file {0}", file);
                     // a single file is kept in a list
                     ArrayList <UploadedFile> uninstalluploadedList =new ArrayList();
                     uninstalluploadedList.add(file);
                     swArguments.setUninstallUploadList(uninstalluploadedList);
                }
                String [] uploadFileList = (String []) swpackForm.get("UNINSTALL_FILE_LIST");
                swArguments.setUninstallFileList(uploadFileList);
             }catch(Exception e){
                     out.log(Level.SEVERE, "Exception occurred : "+e);
             }	
            }
			// Checksums of the source URLs in existingDO are removed here; modifyInventory
			// computes fresh ones with getSWPackageCheckSum after the data object is updated.
			deleteChecksumRow(existingDO);
		} else {
			// Switching to a network share deletes the uploaded folder and the package's source
			// URL rows. Automated packages also lose their template link, the download status rows
			// of the template's application locations and the template's creation summary, and
			// their folder is found with the shared upload folder name.
			if(pathChanged) { // path changed from HTTP upload to Network Share so delete the files from server location
				// and also remove the SWPackageSourceURL table entry
				out.log(Level.INFO, "Path type is changed from HTTP Upload to Network Share");
				boolean isAutomated = SWPackageHandler.getInstance().isAutomated((Long)existingSWPkgRow.get("PACKAGE_ID"));
				String swuploadDir = isAutomated ? util.getSWUploadDirRelative(existingName) : util.getSWUploadDirRelative(customerID.longValue(), existingName);
				String folderPath = util.getSWRepositoryBaseDir() + File.separator + swuploadDir;
				boolean deleted = ApiFactory.getFileAccessAPI().deleteDirectory(folderPath);
				out.log(Level.INFO, "{0} path is deleted ? {1} ", new Object[]{folderPath.replace("\\","\\\\"),deleted});
				Criteria crit = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"),QueryConstants.EQUAL);	
				SyMUtil.getPersistence().delete(crit);
				if(isAutomated){
					Criteria pkgCrit = new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"), QueryConstants.EQUAL);
					DataObject pkgStatusDO = SyMUtil.getPersistence().get("SWPackageToPatchRel", pkgCrit);
					Row pkgRow = pkgStatusDO.getRow("SWPackageToPatchRel");
					Long pre_def_pkgId = (Long)pkgRow.get("PATCHID");
					SyMUtil.getPersistence().delete(pkgCrit);
						   DataObject applicationDO= SWPackageHandler.getInstance().getAppLocationDO(pre_def_pkgId+"");
				      Iterator iter=applicationDO.get("PMPatchLocation", "PMLOCATIONID");
				      ArrayList  appLocationList =new ArrayList();
				      while(iter.hasNext())
				      {
				      appLocationList.add(iter.next());
				      }
				      Criteria pkgAppCrit = new Criteria(Column.getColumn("PkgAppDownloadStatus", "APP_LOCATION_ID"), appLocationList.toArray(), QueryConstants.IN);
					   DataAccess.delete(pkgAppCrit);
					   
				      Criteria pkgSummaryCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), pre_def_pkgId, QueryConstants.EQUAL);
					   SyMUtil.getPersistence().delete(pkgSummaryCrit);
				}	   
			}  
			// now the modified path is directly given by the user, so get the path from the user.
			if(modifiedPackage.getType() != 1) {
				modifiedRootPath = modifiedPackagePath;
			} else {
				modifiedPackagePath = (String)swpackForm.get("PACKAGE_PATH");
			}
			out.log(Level.INFO, "Modified Package Path {0}",modifiedPackagePath);
		}
		swArguments.setPath(modifiedPackagePath != null ? modifiedPackagePath.trim() : modifiedPackagePath);
		swArguments.setRootPath(modifiedRootPath != null ? modifiedRootPath.trim() : modifiedRootPath);
		return modifiedPackage;
	}
	
	/**
	 * Saves edits to an existing package and regenerates everything built from it: pre/post data,
	 * checksums, version, package data and XML files, publish settings, and the collections using
	 * a published package. Any failure records a failure event and returns configFailure; success
	 * redirects through constructResponseString.
	 */
	public ActionForward modifyInventory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			JSONException {
           SWPackageUtil util = SWPackageUtil.getInstance();
           Properties requestAttributes = util.getRequestAttributes(request);
		try {
			out.log(Level.INFO, "****************************** In Modify Package *******************************");
			SWPackageHandler handler = SWPackageHandler.getInstance();
			String Pack_Id = request.getParameter("PACKAGE_ID");
			// A missing PACKAGE_ID leaves packageID at 0.
			Long packageID = 0L;
			if(Pack_Id != null && !Pack_Id.isEmpty()) {
				packageID = Long.parseLong(Pack_Id);
			}
			Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
			Long userID = (Long)requestAttributes.get("USER_ID");
			String showArrow = request.getParameter("showConfigArrow");
			updateConfigArrowSettings(userID,showArrow);
			Column packageIDColumn = Column.getColumn("SWPackage", "PACKAGE_ID");
			Criteria criteria = new Criteria(packageIDColumn, packageID,QueryConstants.EQUAL);
			
			DataObject existingDO = createSWDataObject(criteria);
			
			// The filter, action and uninstall detail rows are cleared from existingDO so
			// modifySWPrePostDataObject rebuilds them from the form rather than merging with old
			// ones.
			existingDO.deleteRows("SWPkgToFilterExpRel",(Criteria) null);
			existingDO.deleteRows("SWUninstallDetails",(Criteria) null);
			existingDO.deleteRows("Filter",(Criteria) null);
			existingDO.deleteRows("FilterExpression",(Criteria) null);
			existingDO.deleteRows("FilterComponentExpr",(Criteria) null);
			existingDO.deleteRows("FilterComponentParams",(Criteria) null);
			existingDO.deleteRows("SWPkgPrePostConfigRel", (Criteria) null);
			existingDO.deleteRows("KillProcessAction", (Criteria) null);
			existingDO.deleteRows("UninstallSoftwareAction", (Criteria) null);
			// A Row carrying only PACKAGE_ID marks the version row for removal;
			// addOrUpdateSWPackageVersion below supplies the new version row.
			Row versionRowToBeDeleted = new Row("SWPackageVersion");
			versionRowToBeDeleted.set("PACKAGE_ID", packageID);
			
			existingDO.deleteRow(versionRowToBeDeleted);
			com.adventnet.sym.server.swpackage.Package modifiedPackage = getModifiedPackageObject(request, form, existingDO, customerID, userID);
			
			printPackageProperties(modifiedPackage,"MODIFY");
			
			out.log(Level.INFO, "\tPackage ID\t : {0}",packageID);
			out.log(Level.INFO, "\tCustomer ID\t : {0}",customerID);
			
			boolean isForAllCustomers = (Boolean) existingDO.getRow("SWPackage").get("IS_FOR_ALL_CUSTOMERS");
			handler.modifySWDataObject(existingDO, modifiedPackage);						
			handler.modifySWPrePostDataObject(mapping, userID, customerID, existingDO, modifiedPackage, isForAllCustomers);
			
			// Fresh checksums for the package's source URLs are appended when any were computed.
			DataObject csDataObj = getSWPackageCheckSum(existingDO);
			if(!csDataObj.isEmpty()) {
				existingDO.append(csDataObj);
			}
			
		    DataObject versionDO = handler.addOrUpdateSWPackageVersion(packageID);
		    existingDO.append(versionDO);
			
			out.log(Level.INFO, "\tAll customers ?\t : {0} ",isForAllCustomers);
			
			// Packages for all customers are regenerated with the customer filter skipped; the
			// finally block turns the filter back on so the thread-local setting does not carry
			// over to later work on this thread.
			if(isForAllCustomers == true) {
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				try {
					//customer id is set as -1, as there is nothing like site level object for swpackage
					handler.createXmlFile(existingDO, (String)existingDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), null);
					handler.updateDataForAllCustomers();
					handler.generateSWPackageData(-1L);
				} catch (Exception e) {
					throw e;
				} finally {
					CustomerInfoThreadLocal.setSkipCustomerFilter("false");
				}
			} else {
				// Customer packages regenerate that customer's package data, master repository
				// entry and metadata before the package XML file is written.
				handler.generateSWPackageData(customerID);
				DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml",
						100, customerID);
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
				handler.createXmlFile(existingDO, (String)existingDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), customerID);
			}
			int platform = modifiedPackage.getPlatform();
			String remarksArgs = util.getPlatformInStr(platform)+ "@@@"+ getPackageName(form);
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, loginName, null,"dc.sd.swpackage.modify_package", remarksArgs, true);
			request.setAttribute("statusMsg",I18N.getMsg("dc.sd.swpackage.modify_package", new Object[]{util.getPlatformInStr(platform),getPackageName(form)}));
			out.log(Level.INFO, "********************************** Modified **************************************");
			SWPublishPkgHandler publishhandler = SWPublishPkgHandler.getInstance();
			Properties swprop =util.getSWPacakgeProperty(packageID);
			
			Integer osPlatform=(Integer)swprop.get("OS_PLATFORM");
			// As in addInventory, packages on OS_PLATFORM 1 or 2 go through the automatic publish
			// settings with their current license type.
			if(osPlatform.intValue()==1 || osPlatform.intValue()==2)
			{
			Integer packLic=publishhandler.getPackageLicenseType(packageID);
			SYMConfigUtil.setActionMapping(mapping);
			publishhandler.checkAutoSettingsAndPublish(packageID,packLic,requestAttributes,request);
			}
			DataObject pkgPublishedDO = publishhandler.isPackagePublished(packageID, true);
			boolean isPackagePublished = !(pkgPublishedDO.isEmpty());
			// A published package changes the content of its collections, so each associated
			// collection gets new target versions and regenerated XML.
			if(isPackagePublished){
				ArrayList affectedCollnList=publishhandler.getAssociatedCollectionIdsList(packageID);
				if(affectedCollnList!=null){
					for(int i=0;i<affectedCollnList.size();i++){
						 Long collectionId = (Long)affectedCollnList.get(i);
						 if(collectionId!=null){
						    TargetBasedConfigHandler.getInstance().updateTargetCollnVersionsAndGenerateXml(collectionId);
					     }
					}
				}
			}					
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception in modifying swpackage  :", e);
			
			util.addSWEventEntry("dc.sd.swpackage.modify_package_error", new Object[]{getPackageName(form)},EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
			return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
		}
		constructResponseString(request,response);
		return null;
	}
	
	/**
	 * Deletes SWUninstallFiles rows for semicolon-separated IDs, for example "12;15"; an empty
	 * string does nothing, and the delete runs only when the lookup finds rows.
	 */
	public void removeFilePath(String filePathIDs) throws Exception{
		if(!filePathIDs.equals("")) {
			String [] filePathIDList = filePathIDs.split(";");
			out.log(Level.INFO, "\tRemove file Path IDs\t: {0}",filePathIDs);
			Criteria criteria = new Criteria(Column.getColumn("SWUninstallFiles", "UNINSTALL_FILE_ID"), filePathIDList,QueryConstants.IN);
			DataObject swPackageFilesDO = SyMUtil.getPersistence().get("SWUninstallFiles", criteria);
			if(!swPackageFilesDO.isEmpty()) {
				SyMUtil.getPersistence().delete(criteria);
			}
		}
	}
	
	/*
	 * deletes the left over Uploaded Files from db and disk
	 */
	private void removeFiles(String fileIDs,int type) throws Exception
	{
        if (!fileIDs.equals("")) {                        
		String fileIDList[] = fileIDs.split(";");
            out.log(Level.INFO,"\tRemove file IDs\t: {0}",fileIDs);
            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL", "SWPACKAGE_SOURCE_ID"), fileIDList, QueryConstants.IN);
            Criteria type_crit = criteria.and(new Criteria(Column.getColumn("SWPackageSourceURL", "PACKAGE_INSTALL_TYPE"), Integer.valueOf(type), QueryConstants.EQUAL));
            DataObject swPackageURLDO = SyMUtil.getPersistence().get("SWPackageSourceURL", type_crit);
            if (!swPackageURLDO.isEmpty()) {
                Iterator iter = swPackageURLDO.getRows("SWPackageSourceURL");
                SWPackageUtil util = SWPackageUtil.getInstance();
                String contextPath = util.getContextPath();
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String relPath = (String)row.get("URL");
                    // The stored URL minus the context path, with slashes turned into the platform
                    // separator, is resolved under the repository base directory;
                    // "<context>/a/b.msi" becomes "<base>\a\b.msi" on Windows.
                    relPath = relPath.replaceFirst(contextPath, "");
                    relPath = relPath.replace('/', File.separatorChar);
                    String completePath = util.getSWRepositoryBaseDir() + File.separator + relPath;
                    ApiFactory.getFileAccessAPI().deleteFile(completePath);
                    out.log(Level.INFO,"{0} removed.", completePath.replace("\\", "\\\\"));
                }
                deleteChecksumRow(swPackageURLDO);
            }
            SyMUtil.getPersistence().delete(criteria);
        }
	}
	
	/**
	 * Get the Root path of the specified package from the DB
	 *
	 * @return String - the root path
	 * @param packageID - the ID of the package
	 */
	public String getRootPathFromDB(long packageID){
		String rootPath = "";
		try {
			Criteria crit = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), Long.valueOf(packageID), QueryConstants.EQUAL);
			rootPath = SyMUtil.getPersistence().get("SWPackage", crit).getFirstRow("SWPackage").get("ROOT_PATH").toString();
		} catch (final Exception e) {
			out.log(Level.WARNING, "Exception in getting rootPath for SWPACKAGE_ID :: " + packageID, e);
		}
		return rootPath;
	}
	
	/*
	 * Delete the Software Package
	 */
	public ActionForward deleteInventory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws IOException, JSONException{
		Long packageID= null;
		SWPackageUtil util = SWPackageUtil.getInstance();
		SWPackageHandler handler = SWPackageHandler.getInstance();
		String packID = "";
        Properties requestAttributes = util.getRequestAttributes(request);
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
		try{
			out.log(Level.INFO,"-------------------------- In Delete Inventory -------------------------------");
		    packID = request.getParameter("PACKAGE_ID");
			if (packID == null )
			{
				out.log(Level.WARNING, "Package packID is NULL");
				util.addSWEventEntry("dc.sd.swpackage.delete_package_error",  EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
			}
			else{
				String packageName = handler.deletePackage(packID, customerID, userID);
				long packageId = Long.parseLong(packID);
				// Collections still referring to the deleted package are deleted one by one
				// through ConfigHandler.
				DataObject trashedDO = handler.isHasTrashedConfigDO(packageId);
				if(!trashedDO.isEmpty()){
					Iterator iter = trashedDO.getRows("Collection");
		                	while(iter.hasNext()) {
			                   Row collnRow = (Row)iter.next();
			                   long collectionId = (Long)collnRow.get("COLLECTION_ID");
            				   ConfigHandler.getInstance().deleteCollection(collectionId);
			                }
				}
				util.addSWEventEntry("dc.sd.swpackage.package_deleted",  new Object [] {packageName},EventConstant.SWPACKAGE_ACTION_SUCCESS, requestAttributes);
				request.setAttribute("statusMsg",
						I18N.getMsg("dc.sd.swpackage.package_deleted", new Object [] {packageName}));
				out.log(Level.INFO,"-------------------------------- Deleted ------------------------------------");
				// The package tracker is updated so screens reading package details see the
				// change.
				util.updatePackageTracker();
			}
		}
		catch(Exception ex){
			out.log(Level.WARNING, "Exception while deleting Package with id "+ packageID +" :", ex);
			util.addSWEventEntry("dc.sd.swpackage.delete_package_error", EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
		}
		constructResponseMsgString(request, response);
		return null;
	}

	/**
	 * Deletes the comma-separated packageIdsToDelete one by one with the same collection cleanup
	 * as deleteInventory. pkgIdToRetain only counts toward the total shown in the message.
	 */
	public ActionForward deleteMulPackages(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws IOException, JSONException{
		Long packageID= null;
		SWPackageUtil util = SWPackageUtil.getInstance();
		SWPackageHandler handler = SWPackageHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
        String packageId = request.getParameter("packageIdsToDelete");
        String pkgIdToRetain=request.getParameter("pkgIdToRetain");
	try{
            out.log(Level.INFO," In Delete Multiple Packages");
            if (packageId == null )
            {
                out.log(Level.WARNING, "Package packID is NULL");
                util.addSWEventEntry("dc.sd.swpackage.delete_package_error",  EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
            }
            else{
            	String packgeName="";
                String[] packageIdArray=packageId.split(",");
                    for(int pkgId=0;pkgId<packageIdArray.length;pkgId++)
                    {
						Long packID=Long.parseLong(packageIdArray[pkgId]);
						// Names are collected with a leading comma that is cut off afterwards: IDs
						// for packages A and B give ",A,B" and then "A,B" for the event.
						packgeName += "," + util.getPackageName(packID);
                        handler.deletePackage(packID.toString(), customerID, userID);
                        long deletedPkgId=Long.parseLong(packID.toString());
                        DataObject trashedDO = handler.isHasTrashedConfigDO(deletedPkgId);
                       if(!trashedDO.isEmpty()){
				   Iterator iter = trashedDO.getRows("Collection");
					 while(iter.hasNext()) {
					   Row collnRow = (Row)iter.next();
					   long collectionId = (Long)collnRow.get("COLLECTION_ID");
					   ConfigHandler.getInstance().deleteCollection(collectionId);
					}
				}
					}
				packgeName = packgeName.substring(1);
                out.log(Level.INFO,"Multiple Packages Deleted");
                int pkgToretainCount=0;
                if(pkgIdToRetain != null && !pkgIdToRetain.equals("")){
                String[] pkgIdToRetainArray=pkgIdToRetain.split(",");
                 pkgToretainCount = pkgIdToRetainArray.length;
                }
                // The message reports deleted out of total: two deleted with pkgIdToRetain "7,8,9"
                // gives 2 of 5. The second statusMsg replaces the first, so the pkg_del_success
                // text is the one shown.
                int totalPkgToDel=packageIdArray.length+pkgToretainCount;
                util.addSWEventEntry("dc.sd.swpackage.package_deleted",  new Object[] {packgeName}, EventConstant.SWPACKAGE_ACTION_SUCCESS,requestAttributes);
                request.setAttribute("statusMsg",
                       I18N.getMsg("dc.sd.swpackage.package_deleted", new Object [] {packageIdArray.length}));
                out.log(Level.INFO,"-------------------------------- Deleted ------------------------------------");
                request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.pkg_del_success", new Object [] {packageIdArray.length,totalPkgToDel}));
                util.updatePackageTracker();
            }
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Exception while deleting Package with id "+ packageID +" :", ex);
            util.addSWEventEntry("dc.sd.swpackage.delete_package_error", EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        constructResponseMsgString(request, response);
        return null;
    }

	
	/**
	 * Like constructResponseString but without a package name and with a server redirect through
	 * QuickLoadUtil instead of a script; SW_TAB is appended as received.
	 */
	private void constructResponseMsgString(HttpServletRequest req, HttpServletResponse response) throws IOException, JSONException {
		String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory";
		JSONObject statusMsgJson = new JSONObject();
		Object statusMsgObj = req.getAttribute("statusMsg");
		if(statusMsgObj != null) {
			statusMsgJson.put("statusMsgObj", statusMsgObj);
		}
		String swDepTab = req.getParameter("SW_TAB");
		if(swDepTab != null && !swDepTab.equals("")) {
			forwardToURL += "&SW_TAB="+swDepTab+"&SelectedTreeElem=PACKAGES"; //NO I18N
		}
		String statusMsg = statusMsgJson.toString();
		req.getSession().setAttribute("statusMsg", statusMsg); //NO I18N
        QuickLoadUtil.redirectURL(forwardToURL, req, response);
	}
	
	
	/**
	 * Hides the software deployment guide link by updating the SyM parameter.
	 *
	 */
    public ActionForward closeLink(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        out.log(Level.INFO,"closeLink function called");
        String message = "Success";
        SyMUtil.updateSyMParameter("SoftwareDeploymentGuideLink", "Hide");
        response.getWriter().write(message);
        return null;
    }

	
	/**
	 * All package reads in this action go through SWPackageHandler.createSWData with the given
	 * criteria.
	 */
	private DataObject createSWDataObject(Criteria swPakCriteria) throws DataAccessException {
        return SWPackageHandler.getInstance().createSWData(swPakCriteria);
    }
	
    /**
     * Lists files of a folder relative to the client data parent directory; dirPath is passed on
     * as the relative prefix.
     */
    public ArrayList getFilesInClientDatDir(String dirPath) throws Exception {
		out.log(Level.INFO,"going to get files from directory "+dirPath);
		String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
		String finalDir = clientDataParentDir + File.separator + dirPath;
		return ApiFactory.getFileAccessAPI().getAllFilesList(finalDir, dirPath,null);	
	}


    /**
     * Groups a package's uploaded files by install type: key 0 holds types 0 and 2, key 1 holds
     * every other type, each entry a map with fileName and fileId. Both keys are put only after
     * the loop, so a failure leaves the map empty.
     */
    private Map getUploadedFileList(Long packId) {
        Map fileList = new HashMap();
        ArrayList installfileList=new ArrayList();
        ArrayList uninstallfileList=new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),packId,QueryConstants.EQUAL);
            DataObject datObj = SyMUtil.getPersistence().get("SWPackageSourceURL",criteria);
            Iterator iter=datObj.getRows("SWPackageSourceURL",criteria);
            while(iter.hasNext()){
                Row row=(Row)iter.next();
                String relativFilePath=(String) row.get("URL");
                Long fileId=(Long)row.get("SWPACKAGE_SOURCE_ID");
                Integer install_type=(Integer)row.get("PACKAGE_INSTALL_TYPE");
                HashMap fileHash=new HashMap();
                relativFilePath = relativFilePath.replace('/',File.separatorChar);
                String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+relativFilePath;
                String fileName=ApiFactory.getFileAccessAPI().getFileName(completePath);
                fileHash.put("fileName",fileName);
                fileHash.put("fileId",fileId);
		if(install_type==0 || install_type==2) {
		installfileList.add(fileHash);
                }
		else {
		uninstallfileList.add(fileHash);
		}

		}
	     fileList.put(0,installfileList);
	     fileList.put(1,uninstallfileList);

	    } catch (Exception e) {
            out.log(Level.WARNING,"Exception occurred getting uploaded file list",e);
        }
        return fileList;
    }

	 /**
	  * Lists the uninstall file paths stored for a package, JavaScript-encoded for the page, with
	  * their IDs; failures return what was collected so far.
	  */
	 private ArrayList getUploadedFilePathList(Long packId) {
        ArrayList fileList =new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("SWUninstallFiles","PACKAGE_ID"),packId,QueryConstants.EQUAL);
            DataObject datObj = SyMUtil.getPersistence().get("SWUninstallFiles",criteria);
            Iterator iter=datObj.getRows("SWUninstallFiles",criteria);
            while(iter.hasNext()){
                Row row=(Row)iter.next();
                String relativFilePath=(String) row.get("UNINSTALL_FILE_PATH");
                Long fileId=(Long)row.get("UNINSTALL_FILE_ID");
                HashMap fileHash=new HashMap();
                
                fileHash.put("uninstallFilePath",IAMEncoder.encodeJavaScript(relativFilePath));
                fileHash.put("fileId",fileId);
                
		fileList.add(fileHash);
		}

	    } catch (Exception e) {
            out.log(Level.WARNING,"Exception occurred getting uploaded file list",e);
        }
        return fileList;
    }
	
	/**
	 * For each source URL row, finds its checksum mapping and deletes the first mapped
	 * ChecksumValues row; the mapping row is not touched here. Missing mappings are only logged.
	 */
	private void deleteChecksumRow(DataObject swpacksrcurlDO) {
	    
	    try{
	        out.log(Level.FINE, "deleteChecksumRow:: SWPackageSourceURL DO => "+swpacksrcurlDO);
	        Iterator iter = swpacksrcurlDO.getRows("SWPackageSourceURL",(Criteria) null);
	        while(iter.hasNext()){
	            Row row = (Row)iter.next();
	            Long swpackageId = (Long)row.get("SWPACKAGE_SOURCE_ID");
	            Criteria criteria1 = new Criteria(Column.getColumn("CSToSWPackageSourceURL","SWPACKAGE_SOURCE_ID"),swpackageId,QueryConstants.EQUAL);
	            DataObject dataobject1 = SyMUtil.getPersistence().get("CSToSWPackageSourceURL",criteria1);
	            if(!dataobject1.isEmpty()){
	                Row row1 = dataobject1.getRow("CSToSWPackageSourceURL",(Criteria) null);
	                Long checksum_id = (Long)row1.get("CHECKSUM_ID");
	                Criteria criteria2 = new Criteria(Column.getColumn("ChecksumValues","CHECKSUM_ID"),checksum_id,QueryConstants.EQUAL);
	                DataObject dataobject2 = SyMUtil.getPersistence().get("ChecksumValues",criteria2);
	                dataobject2.deleteRows("ChecksumValues",criteria2);
	                SyMUtil.getPersistence().update(dataobject2);
	            }
	            else{
	                out.log(Level.WARNING, "deleteChecksumRow:: CSToSWPackageSourceURL DO empty....");
	            }
	        }
	    }catch(Exception ex)
	    {
	        out.log(Level.WARNING, "Got exception in deleteChecksumRow() =>", ex);
	    }
	    
	}
	
	/**
	 * Computes a checksum for each source URL's file on disk and stores a new
	 * CSToSWPackageSourceURL mapping right away, while the ChecksumValues rows are collected and
	 * returned for the caller to append. The disk path is the base directory plus the URL with
	 * slashes turned into backslashes and the context path removed.
	 */
	private DataObject getSWPackageCheckSum(DataObject swpacksrcurlDO) {
	    DataObject csDataobj = null;
	    try{
	        Iterator iter = swpacksrcurlDO.getRows("SWPackageSourceURL",(Criteria) null);
	        csDataobj = SyMUtil.getPersistence().constructDataObject();
	        SWPackageUtil util = SWPackageUtil.getInstance();
	        String baseDir = util.getSWRepositoryBaseDir();
	        String contextPath = util.getContextPath();
	        while(iter.hasNext()){
	            Row swpacksrcurlrow = (Row)iter.next();
	            String downloadURL=(String)swpacksrcurlrow.get("URL");
	            String fullPath = baseDir+File.separator+(downloadURL.replace('/','\\').replaceFirst(contextPath,""));
	            DataObject dataobj =  ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, downloadURL, fullPath);
	            out.log(Level.FINE, "CHECKSUMVALUE DO return from addOrUpdateCheckSumValues() =>"+dataobj);
	            csDataobj.append(dataobj);
	            Row csRow1 = dataobj.getRow("ChecksumValues",(Criteria) null);
	            DataObject mapTbledataobj = SyMUtil.getPersistence().constructDataObject();
	            Row csMapRow = new Row("CSToSWPackageSourceURL");
	            csMapRow.set("SWPACKAGE_SOURCE_ID",(Long)swpacksrcurlrow.get("SWPACKAGE_SOURCE_ID"));
	            csMapRow.set("CHECKSUM_ID",(Long)csRow1.get("CHECKSUM_ID"));
	            mapTbledataobj.addRow(csMapRow);
	            SyMUtil.getPersistence().add(mapTbledataobj);
	        }
	    }catch(Exception ex)
	    {
	        out.log(Level.SEVERE,"Got Exception in getSWPackageCheckSum().... ", ex);
	    }
	    return csDataobj;
	}
	
    /**
     * Replaces the UPLOAD_LIST of subform type with arrayLength new FileForm entries, so the next
     * submit has indexed beans to fill for every file field; earlier entries of that list are
     * dropped. Writes "added" on success.
     */
    public ActionForward addFileForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            out.log(Level.FINE,"Form obtained : "+dynaForm.toString());
            String packtype = request.getParameter("type");
            String arrayLength = request.getParameter("arrayLength");
            DynaActionForm[] packageForm = (DynaActionForm[])dynaForm.get("SWPACKAGE");
            // Integer.decode also accepts hex forms such as "0x2" or "#2".
            int pk = Integer.decode(packtype).intValue();
            int al = Integer.decode(arrayLength).intValue();
            //Add new DynaActionForm
            DynaActionForm[] uploadForm = new DynaActionForm[al];
            for (int i=0; i<al; i++){
                uploadForm[i] = SYMConfigUtil.getDynaActionForm(mapping,"FileForm");
            }
            packageForm[pk].set("UPLOAD_LIST", uploadForm);
            dynaForm.set("SWPACKAGE", packageForm);
            PrintWriter outBuff = response.getWriter();
            outBuff.print("added");
            out.log(Level.INFO,"Added new file element to form");
            out.log(Level.FINE,"Changed form : "+dynaForm.toString());
        } catch (Exception e) {
            out.log(
                Level.WARNING,
                "Exception occurred while adding new file element in sw form.............",e);
        }
        return null;
    }
	
	/**
	 * Mac variant of addFileForm: sizes UPLOAD_LIST of subform type to install_arrayLength new
	 * FileForm entries and writes "added".
	 */
	public ActionForward addMacFileForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            out.log(Level.FINE,"Form obtained : "+dynaForm.toString());
            String packtype = request.getParameter("type");
            String install_arrayLength = request.getParameter("install_arrayLength");
            DynaActionForm[] packageForm = (DynaActionForm[])dynaForm.get("SWPACKAGE");
            int pk = Integer.decode(packtype).intValue();
			int al = Integer.decode(install_arrayLength).intValue();

            //Add new DynaActionForm
            DynaActionForm[] install_uploadForm = new DynaActionForm[al];
            for (int i=0; i<al; i++){
                install_uploadForm[i] = SYMConfigUtil.getDynaActionForm(mapping,"FileForm");
            }
            packageForm[pk].set("UPLOAD_LIST", install_uploadForm);
            dynaForm.set("SWPACKAGE", packageForm);
            PrintWriter outBuff = response.getWriter();
            outBuff.print("added");
            out.log(Level.INFO,"Added new file element to form");
            out.log(Level.FINE,"Changed form : "+dynaForm.toString());
        } catch (Exception e) {
            out.log(
                Level.WARNING,
                "Exception occurred while adding new file element in sw form.............",e);
        }
        return null;
    }
	
    /**
     * Builds "<client data dir>/swuploads/" with a trailing separator; the overload below uses the
     * customer's client data folder.
     */
    private String getApplicationDir() {
        String swDir = (DCMetaDataUtil.getInstance().getClientDataDirRelative()) + File.separator + "swuploads" + File.separator;
        return swDir;
    }

    private String getApplicationDir(Long customerID){
        String swDir = (DCMetaDataUtil.getInstance().getClientDataDirRelative(customerID)) + File.separator + "swuploads" + File.separator;
        return swDir;
    }


    /**
     * Stores an uploaded form file under the repository base directory in swuploadsDir and returns
     * its URL-style path with an MD5 checksum of the stored copy. Returns null when storing fails;
     * "setup.msi" stored in "swuploads/App" gives "<context>/swuploads/App/setup.msi" after
     * separators become slashes.
     */
    private UploadedFile getUploadedFile(FormFile formFile, String contextPath, String swuploadsDir) throws Exception
    {
		String returnURL = null;
		UploadedFile file = null;
		String parentDir = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
		String completePath = parentDir + File.separator + swuploadsDir;
		if(new FileUploadUtil().storeFormFile(formFile, completePath)) {
			returnURL = contextPath + File.separator + swuploadsDir + File.separator + formFile.getFileName();
			String filePath = returnURL.replace(File.separatorChar, '/');
			String localPath = completePath+File.separator+formFile.getFileName();
			String checkSum = ChecksumProvider.getInstance().GetMD5HashFromFile(localPath);
			file = new UploadedFile(filePath, checkSum);
		}
		return file;
    }
	
	/**
	 * Tells the page which copy options to disable for the package named packageName. Uploaded
	 * packages disable all options; an MSI with any pre/post script command disables copying a
	 * file; an empty ROOT_PATH disables copying a folder. A share MSI with a pre-install script
	 * and empty root writes ";disableCopyFile;;disableCopyFolder;".
	 */
	public ActionForward checkCopyEnable(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String packageName = request.getParameter("packageName");
			String packageType = request.getParameter("packageType");
			out.log(Level.INFO,"Check to enable/disable copy file/folder option in package - "+packageName);
			try{
				DataObject dataObject;
				String responseString = "";
				String testContent = "";
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_NAME"), packageName, QueryConstants.EQUAL);
				dataObject = createSWDataObject(criteria);
				PrintWriter outBuff = response.getWriter();
				Row packageRow = dataObject.getRow("SWPackage");
				Integer enableHTTP = (Integer)packageRow.get("HTTP_URL_OPTION");
				if(enableHTTP.equals(1)){
					responseString= ";disableCopyFile;;disableCopyFolder;;disableAll;";
				}else{
						if(packageType != null && packageType.equals("MSI")){
							boolean scriptConfigured = false;
							Row packageInstallRow = dataObject.getRow("SWPackageInstall");
							Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
							
							testContent = (String)packageInstallRow.get("PRE_INSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageInstallRow.get("POST_INSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageUninstallRow.get("PRE_UNINSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageUninstallRow.get("POST_UNINSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							if(scriptConfigured){
								responseString = ";disableCopyFile;";
							}

						}
						//for checking whether root path is empty
						testContent = (String)packageRow.get("ROOT_PATH");
						if(testContent.equals("")){
							responseString = responseString + ";disableCopyFolder;";
						}
				}
				outBuff.print(responseString);
			}catch(Exception e){
				out.log(Level.WARNING,"Exception in checkCopyEnable...",e);
			}

		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkCopyEnable...",e);
		}
		return null;
	}

	
	/**
	 * Writes "requiresRunAs" or "notrequired" for the packageId; on error nothing is written.
	 */
	public ActionForward checkPkgRequiresRunAs(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response){
		String responseString="";
		try{
			PrintWriter outBuff = response.getWriter();
			Long packageId = Long.valueOf(request.getParameter("packageId"));
			boolean isRunAsRequired = SWPackageHandler.getInstance().checkPkgRequiresRunAs(packageId);
			
			if(isRunAsRequired){
				responseString="requiresRunAs";
			}
			else{
				responseString="notrequired";
			}
			
			outBuff.print(responseString);

		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkPkgRequiresRunAs....",e);
		}
		return null;
	}
	
	/**
	 * Reports whether any of the comma-separated package_ids has an appx file. The loop stops at
	 * the first appx package with hasAppx true; IDs checked before it are replaced by their
	 * JavaScript-encoded form, while that ID and later ones stay as received, and the whole array
	 * is echoed with the encoded platform and configType.
	 */
	public ActionForward checkPkgHasAppx(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response){
		String responseString="";
		try{
		    String[] packageIds = request.getParameter("package_ids").split(",");
		    Long platform = Long.valueOf(request.getParameter("platform"));
		    Long packageId;
		    String configType = request.getParameter("configType");
		    JSONObject pkgIdResponseJSON= new JSONObject();
			JSONArray  associatedpkgsArray	= new JSONArray();
			JSONObject jsonPerPkgObj  	= new JSONObject();
			for(int i=0; i<packageIds.length; i++){
			    packageId = Long.parseLong(packageIds[i]);
			    if(SWPackageHandler.getInstance().checkPkgHasAppxFile(packageId)){
					jsonPerPkgObj.put("hasAppx",true);
					break;
				} else {
					jsonPerPkgObj.put("hasAppx",false);
					packageIds[i] = DMIAMEncoder.encodeJavaScript(packageId.toString());
				}
			}
			jsonPerPkgObj.put("pkgIdsToDeploy",packageIds);
			jsonPerPkgObj.put("platform",DMIAMEncoder.encodeJavaScript(platform.toString()));
			jsonPerPkgObj.put("configType",DMIAMEncoder.encodeJavaScript(configType));
			associatedpkgsArray.put(jsonPerPkgObj);
			pkgIdResponseJSON.put("associatedpkgsArray",associatedpkgsArray);
			response.getWriter().write(pkgIdResponseJSON.toString());
			return null;
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkPkgHasAppx....",e);
		}
		return null;
	}
	
	/**
	 * Echoes the request flags JavaScript-encoded, or null when absent, together with the server's
	 * all-customers answer for the package, as one JSON object.
	 */
	public ActionForward chkIsAllCustomerPkg(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		String responseString="";
		try{
			 Long packageId = Long.valueOf(request.getParameter("PACKAGE_ID"));
			
			 String isSaveAs = request.getParameter("isSaveAs");
			 String isAllCustomerPkg = request.getParameter("isAllCustomerPkg");
			 String packageOS = request.getParameter("packageOS");
			 
			
			 String isAllCustPkg = SWPackageHandler.getInstance().checkIsAllCustPkg(packageId);
			 
			
			 JSONObject pkgIdResponseJSON= new JSONObject();
			 
			 pkgIdResponseJSON.put("packageId", packageId);
			 pkgIdResponseJSON.put("isSaveAs", isSaveAs != null ? DMIAMEncoder.encodeJavaScript(isSaveAs) : null);
			 pkgIdResponseJSON.put("isAllCustomerPkg", isAllCustomerPkg != null ? DMIAMEncoder.encodeJavaScript(isAllCustomerPkg) : null);
			 pkgIdResponseJSON.put("isAllCustPkg", isAllCustPkg);
			 pkgIdResponseJSON.put("packageOS", packageOS != null ? DMIAMEncoder.encodeJavaScript(packageOS) : null);
			 response.getWriter().write(pkgIdResponseJSON.toString());
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in chkIsAllCustomerPkg....",e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes tokens describing which copy, install and uninstall options fit a package. Uploaded
	 * packages give ";hideAllCopyOptions,true;"; share packages get a file token, false when a
	 * FilterComponentExpr row of category 113 exists, and a folder token from ROOT_PATH, or
	 * PACKAGE_PATH for type 2. EXE packages add install and uninstall tokens. An unknown or
	 * missing ID writes "error".
	 */
	public ActionForward getPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();
			
			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);
				DataObject dataObject;
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
				dataObject = createSWDataObject(criteria);
				out.log(Level.FINE,"DataObject for swPackage..."+dataObject);
				
				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageInstall");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					String testContent;
				
					//check for package copy options
					Integer testContentInteger = (Integer)packageRow.get("HTTP_URL_OPTION");
					if(testContentInteger.equals(1)){
						responseString = ";hideAllCopyOptions,true;";
					}else{
						Criteria scriptEnabledCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID"), Integer.valueOf(113), QueryConstants.EQUAL);
						Iterator rows = dataObject.getRows("FilterComponentExpr", scriptEnabledCriteria);
						if(rows.hasNext()){
							responseString = ";file,false;";
						}else{
							responseString = ";file,true;";
						}
						
						Integer packType = (Integer)packageRow.get("PACKAGE_TYPE");
						String RootPathColumn="ROOT_PATH";
						if(packType != null && packType.equals(2)) {
							RootPathColumn="PACKAGE_PATH";
						}
						
						testContent = (String)packageRow.get(RootPathColumn);
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";folder,true;";
						}else{
							responseString = responseString + ";folder,false;";
						}

					}
					
				
					//install and uninstall options
					testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					// For an EXE with install parameters and no uninstall command the tokens end
					// with ";install,true;;unstall,false;"; the uninstall token is spelled
					// "unstall".
					if(testContentInteger.equals(2)){
						testContent = (String)packageInstallRow.get("INSTALL_CMD_PARAMS_EX");
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";install,true;";
						}else{
							responseString = responseString + ";install,false;";
						}
						
						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,false;";
						}
					}
					
				}
				out.log(Level.FINE,"ResponseString in getPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getPackageConfDetails...",e);
		}
		return null;
	}
	
	/**
	 * Mac version: install is true only when the first joined source URL row has
	 * PACKAGE_INSTALL_TYPE 0, and uninstall is true when an uninstall command or any uninstall
	 * file row exists. The left joins keep the package row even when those tables have no rows;
	 * non-Mac packages leave "error".
	 */
	public ActionForward getMacPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();
			
			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);
				
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
				Join packageInstallJoin = new Join("SWPackage", "SWPackageSourceURL", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				selectQuery.addJoin(packageInstallJoin);
				selectQuery.addJoin(packageUninstallJoin);
				selectQuery.addJoin(swPackageUninstallFilePath);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(null, "*"));
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				
				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageSourceURL");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					Row packageUninstallFilesRow = dataObject.getRow("SWUninstallFiles");
					String testContent;
					
					Integer testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					if(testContentInteger.equals(3)){
						if(packageInstallRow != null){
							Integer testContentinstall = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
							if(testContentinstall.equals(0)){
								responseString = ";install,true;";
							}else{
								responseString = ";install,false;";
							}
						}else{
								responseString = ";install,false;";
						}
						
						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						if((testContent != null && !testContent.equals("")) || (packageUninstallFilesRow != null)){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,false;";
						}						
					}									
				}
				out.log(Level.FINE,"ResponseString in getMacPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getMacPackageConfDetails...",e);
		}
		return null;
	}
	
	/**
	 * Linux version for types 4 and 8: every branch yields the same tokens, so a matching package
	 * writes ";install,true;;unstall,true;" and other packages leave "error".
	 */
	public ActionForward getLinuxPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();

			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);

				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
				Join packageInstallJoin = new Join("SWPackage", "SWPackageSourceURL", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
				selectQuery.addJoin(packageInstallJoin);
				selectQuery.addJoin(packageUninstallJoin);
				selectQuery.addJoin(swPackageUninstallFilePath);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(null, "*"));
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageSourceURL");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					Row packageUninstallFilesRow = dataObject.getRow("SWUninstallFiles");
					String testContent;

					Integer testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					if(testContentInteger.equals(4)||testContentInteger.equals(8)){
						if(packageInstallRow != null){
							Integer testContentinstall = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
							if(testContentinstall.equals(0)){
								responseString = ";install,true;";
							}else{
								responseString = ";install,true;";
							}
						}else{
							responseString = ";install,true;";
						}

						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						if((testContent != null && !testContent.equals("")) || (packageUninstallFilesRow != null)){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,true;";
						}						
					}									
				}
				out.log(Level.FINE,"ResponseString in getLinuxPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getLinuxPackageConfDetails...",e);
		}
		return null;
	}
	
	//Returns the arguments of a predefined package template
	public ActionForward getSelectedPackArg(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{		
		// The customer ID is looked up but not used.
		String searchId = request.getParameter("searchId");
		MSPWebClientUtil.getCustomerID(request);		
		try{
			SWPredefPackageQry qry = new SWPredefPackageQry();			
			DataObject dataObj = qry.searchPredefinedSWPack(Long.valueOf(searchId));	
			org.json.simple.JSONObject pkgArgs = new org.json.simple.JSONObject();
			JSONObject jsonPro =  new JSONObject();
			JSONArray jsonArray =  new JSONArray();		
			
			// Reads the first template, location and, when present, executable and switch rows.
			// installSwitch stays "--" for EXTENSION 1 and 2 and is "<executable> <switch>"
			// otherwise; the size is formatted by FileUtils, so 5,242,880 bytes reads "5 MB".
			// isPackageAlreadyCreated is true when a SWPackage row came back.
			Row pkgrow = (Row) dataObj.getRows("PackageExtn").next();
			String packageName = pkgrow.get("PACKAGE_NAME").toString();
			int packageType = (Integer)pkgrow.get("EXTENSION");
			String packageSize = FileUtils.byteCountToDisplaySize((Long)pkgrow.get("PACKAGE_SIZE"));
			
			Row pmrow = (Row) dataObj.getRows("PMPatchLocation").next();
			String patchLocationname = pmrow.get("PATCHNAME").toString();
			String patchLocationPath = pmrow.get("PATH").toString();	
			boolean isPackageAlreadyCreated = false;
			Row swPkgrow = dataObj.getRow("SWPackage");
			if(swPkgrow != null)
				isPackageAlreadyCreated = true;
			String installSwitch = "--";
			if(packageType != 2){
				String executablefile = "";
				if(dataObj.containsTable("PatchExecutableFile")){
					Row filerow = (Row) dataObj.getRows("PatchExecutableFile").next();
					executablefile = filerow.get("EXECUTABLEFILENAME").toString();
				}
				String switch_val = "";
				if(dataObj.containsTable("ISwitch")){
					Row switchrow = (Row) dataObj.getRows("ISwitch").next();
					switch_val = switchrow.get("VALUE").toString();
				}
				
			if(packageType != 1)
				installSwitch =  executablefile + " " + switch_val;					
			}
			
			jsonPro.put("packageName", packageName);
			jsonPro.put("installSwitch", installSwitch);
			jsonPro.put("patchLocationname", patchLocationname);
			jsonPro.put("patchLocationPath", patchLocationPath);
			jsonPro.put("isPackageAlreadyCreated", isPackageAlreadyCreated);
			jsonPro.put("packageSize", packageSize);
			jsonArray.put(jsonPro);
			pkgArgs.put("templatePkgArgs",jsonArray);
			response.getWriter().write(pkgArgs.toJSONString());
		}catch(Exception e){
			out.log(Level.WARNING,"getSelectedPackArg -> " +searchId, e);
		}
		return null;
	}
		
	/**
	 * Builds the tree array of predefined packages and forwards to the predefined packages view.
	 */
	public ActionForward getSWPackageList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Each template becomes "['<id>:sw_pack','treeRoot','<name>']", joined by commas, for the
		// tree script; on error the part built so far is still set on the request only if the
		// failure came after the loop.
		String arrayStr="";
		try{
			SWPredefPackageQry qry = new SWPredefPackageQry();			
			DataObject dataObj = qry.getPredefPks(null, 0);
			Row preDefRow;
			Iterator<?> iter = dataObj.getRows("PackageExtn");
			String pkName;
			Long pkId;
			while(iter.hasNext()){
				preDefRow = (Row)iter.next();
				pkId = (Long)preDefRow.get("PATCHID");
				pkName = (String)preDefRow.get("PACKAGE_NAME");
				
				//first entry gets no leading comma
				if(arrayStr.equalsIgnoreCase(""))
					arrayStr = "['"+pkId+":sw_pack','treeRoot','"+pkName+"']";
				else
					arrayStr = arrayStr + ",['"+pkId+":sw_pack','treeRoot','"+pkName+"']";
			}
			//set this in the request.
			request.setAttribute("packArray", arrayStr);
		}catch(Exception e){
			out.log(Level.WARNING,"While creating array for tree rendering -> " + arrayStr, e);
		}
		return mapping.findForward("preDefPacks");
	}
	
	
	/**
	 * Writes the arguments of the selected package as XML.
	 */
	public ActionForward getArgForPkg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		String packageId = request.getParameter("packageId");
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		out.log(Level.INFO,"getArgForPkg -> customerID : "+customerID);
		try{
			if(packageId!=null){
				SWPredefPackageQry dataObj = new SWPredefPackageQry();
				DataObject dataObject = dataObj.getPackageArgs(Long.valueOf(packageId));
				// Share path choice: clearSharePath=true gives an empty path, a missing share path
				// gives the placeholder "[Enter shared path]", otherwise the customer's share path
				// is used. The arguments are then written as XML under the root element "datas".
				String clearSharePath = request.getParameter("clearSharePath");
				String path = SWPackageHandler.getInstance().getSharePathValue(customerID);
				if(clearSharePath != null && clearSharePath.equals("true")){
					path = "";
				}else if(path == null || path.equals("")){
					path = "[Enter shared path]";
				}
				//Replacing DBpath with share path				
				replaceSharedPath(dataObject, "ISwitch",path,customerID);
				replaceSharedPath(dataObject, "PatchUninstallDetails",path,customerID);
				ByteArrayOutputStream outNode = null;
				response.setContentType("text/xml");
				OutputStream outBuff = response.getOutputStream();
				Do2XmlConverter.transform(dataObject, outBuff, "datas");
			}
		}catch(Exception e){
			out.log(Level.WARNING,"Exception while getting aruments for : packageId -> " + packageId,e);
		}
		return null;
	}
	
	
	/**
	 * This function is used to get initial settings details for SW Deployment.
	 */
	public ActionForward initialSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Marks the initial settings tree element and forwards to that page.
		request.setAttribute("selectedTreeElem", "swInitSettings");
		return mapping.findForward("initialSettings");
	}

    /**
     * Puts the share path into PMPatchLocation.PATCHNAME of every location row through
     * replaceSharePath. For the ISwitch VALUE and PatchUninstallDetails SWITCH columns the value
     * is read, logged and written back unchanged; a row that fails is logged and the rest
     * continue.
     */
    private DataObject replaceSharedPath(DataObject dataObj, String tableName,
            String replacePath, Long customerID) {
        String columnAlias = "";
        try {
            // add shared path to the executable name
            Iterator iter = dataObj.getRows("PMPatchLocation");
            while (iter.hasNext()) {
                Row replaceRow = (Row) iter.next();
                try {
                    String executable = (String) replaceRow.get("PATCHNAME");
                    executable = replaceSharePath(executable, replacePath,
                            customerID);
                    out.log(Level.INFO,
                            "getSelectedPackArg executable..." + executable);
                    replaceRow.set("PATCHNAME", executable);
                    dataObj.updateRow(replaceRow);
                } catch (Exception e) {
                    out.log(Level.WARNING,
                            "Exception while adding shared path to row -> "
                                    + replaceRow, e);
                }
            }
            Iterator iterTable = dataObj.getRows(tableName);
            while (iterTable.hasNext()) {
                Row replaceRow = (Row) iterTable.next();
                try {
                    if (tableName.equals("ISwitch")) {
                        columnAlias = "VALUE";
                    } else if (tableName.equals("PatchUninstallDetails")) {
                        columnAlias = "SWITCH";
                    }
                    String arg = (String) replaceRow.get(columnAlias);
                    out.log(Level.INFO, "getSelectedPackArg arg..." + arg);
                    replaceRow.set(columnAlias, arg);
                    dataObj.updateRow(replaceRow);
                } catch (Exception e) {
                    out.log(Level.WARNING,
                            "Exception while adding shared path to row -> "
                                    + replaceRow, e);
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while adding sharedpath....", e);
        }
        return dataObj;
    }

    /**
     * Writes an XML tree of template switches: one leaf per PatchToSwitchRel row of each template,
     * with id "<templateId>:<switchId>" and parent treeRoot. A searchValue of "null" as text is
     * treated as no filter.
     */
    public ActionForward getTreeXML(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            String searchFilterValue = "";

            String searchValue = request.getParameter("searchValue");

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            Element tree = document.createElement("tree");

            document.appendChild(tree);

            if (searchValue != null && !searchValue.equalsIgnoreCase("null")) {
                searchFilterValue = searchValue;
            }
            DataObject dataObj = (new SWPredefPackageQry())
                    .getTreeDataObj(searchFilterValue);
            Iterator packNameIter = dataObj.getRows("PackageExtn");
            while (packNameIter.hasNext()) {
                Row parentRow = (Row) packNameIter.next();
                long pack_id = ((Long) parentRow.get("PATCHID")).longValue();
                Criteria patchinstallCriteria = new Criteria(Column.getColumn(
                        "PatchToSwitchRel", "PATCHID"), Long.valueOf(pack_id),
                        QueryConstants.EQUAL);
                Iterator installParamsIter = dataObj.getRows(
                        "PatchToSwitchRel", patchinstallCriteria);
                String packName = (String) parentRow.get("PACKAGE_NAME");
                while (installParamsIter.hasNext()) {
                    Row instRow = (Row) installParamsIter.next();
                    int switchId = ((Integer) instRow.get("SWITCHID"))
                            .intValue();

                    Element leaf = document.createElement("leaf");
                    leaf.setAttribute("id", pack_id + ":" + switchId);
                    leaf.setAttribute("desc", packName);
                    leaf.setAttribute("img", "../msi_small.png");
                    leaf.setAttribute("parent", "treeRoot");
                    tree.appendChild(leaf);
                }
            }
            DOMSource source = new DOMSource(tree);

            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();

            ByteArrayOutputStream outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);

            transformer.transform(source, result);
            response.setContentType("text/xml");
            PrintWriter outBuff = response.getWriter();
            outBuff.print(outNode.toString());

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while creating complete tree xml....",
                    e);
        }
        return null;
    }

    /**
     * Synchronizes the software-details and software-package modules from the temp_data folder and
     * writes a finish text; errors are only logged.
     */
    public ActionForward testcrs(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            out.log(Level.INFO,
                    "------------------------------------------Synchronizing db---------------------------------------");
            DBSyncHandler snc = DBSyncHandler.getInstance();
            String baseFolder = "temp_data";
            snc.synchorinizeModule("software-details", baseFolder);
            snc.synchorinizeModule("software-package", baseFolder);
            out.log(Level.INFO,
                    "------------------------------------------Finished Synchronizing db--------------------------------------");
            PrintWriter outBuff = response.getWriter();
            outBuff.print("Finished crs action...");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while creating complete tree xml....",
                    e);
        }
        return null;
    }

    /**
     * Writes "<Description label> : <description>" for the template packageId. The getPredefPks
     * result is not used.
     */
    public ActionForward getTreeToolTip(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            String packageId = request.getParameter("packageId");
            (new SWPredefPackageQry()).getPredefPks(Long
                    .valueOf(packageId), (Integer) null);
            Criteria criteria = null;
            DataObject dataObj = null;
            if (packageId != null) {
                Column criteriaCol = Column.getColumn("PatchDetails", "PATCHID");
                criteria = new Criteria(criteriaCol, packageId, QueryConstants.EQUAL);

            }
            dataObj = SyMUtil.getPersistence().get("PatchDetails", criteria);
            Row pakRow = dataObj.getRow("PatchDetails");
            String desc = (String) pakRow.get("DESCRIPTION");
            String descStr = I18N.getMsg("dc.common.DESCRIPTION", new Object[0]);
            String returnStr = descStr + " : " + desc;
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnStr);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getTreeToolTip....", e);
        }
        return null;
    }

    /**
     * Checks whether the share path can be reached and writes "true" or a translated message. A
     * path containing a double quote has its first and last characters stripped, so
     * "\"\\srv\share\"" becomes \\srv\share. Codes other than 0, 1 and 2 keep the generic error
     * message; an exception writes nothing.
     */
    public ActionForward validateShare(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String returnVal = I18N.getMsg("dc.sd.swpackage.error_validating_share",
                new Object[0]);
        try {
            String domainName = request.getParameter("domainName");
            String pathVal = request.getParameter("pathVal");
            if (pathVal.indexOf("\"") != -1) {
                pathVal = pathVal.substring(1, pathVal.length() - 1);
            }
            int validInt = WinAccessProvider.getInstance()
                    .checkShareAccessibility(domainName, pathVal, false);
            out.log(Level.FINE, "-------" + validInt);
            // 1: accessible, 0: not accessible, 2: network path
            if (1 == validInt) {
                returnVal = "true";
            }
            if (0 == validInt) {
                returnVal = I18N.getMsg("dc.sd.swpackage.share_donot_access",
                        new Object[0]);
            }

            if (2 == validInt) {
                returnVal = I18N.getMsg("dc.sd.swpackage.share_network_path",
                        new Object[0]);
            }
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnVal);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in validateShare....", e);
        }
        return null;
    }

    /**
     * Writes "running" while the software sync task is updating, otherwise "completed".
     */
    public ActionForward checkForUpdateStatus(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String returnVal = "completed";
            if (SoftwareCRSSyncTask.isUpdateRunning()) {
                returnVal = "running";
            }
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnVal);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkForUpdateStatus....", e);
        }
        return null;
    }

    /**
     * Replaces the ${sharedPath} token: "${sharedPath}\setup.exe" with "\\srv\share" gives
     * "\\srv\share\setup.exe", and a null path gives the placeholder text instead.
     */
    private String replaceSharePath(String completeString, String replacePath,
            Long customerID) {
        String replaceValue = "${sharedPath}";
        if (replacePath != null) {
            completeString = completeString.replace(replaceValue, replacePath);
        } else {
            completeString = completeString.replace(replaceValue,
                    "[Enter shared path]");
        }
        return completeString;
    }

    /**
     * Lists OS platforms used by packages: the inner join drops platforms without packages, and
     * the names, IDs and count of the OSPlatformType rows go to the request. Errors are printed
     * and leave the attributes unset.
     */
    public static void getOsPlatFormDetails(final HttpServletRequest request) {
        try {
            final List osList = new ArrayList();
            final List osIds = new ArrayList();
            final SelectQuery query = new SelectQueryImpl(
                    Table.getTable("SWPackage"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addJoin(new Join("SWPackage", "OSPlatformType",
                    new String[] { "OS_PLATFORM" },
                    new String[] { "OS_PLATFORM_ID" }, Join.INNER_JOIN));
            final DataObject apdDO = SyMUtil.getPersistence().get(query);
            if (!apdDO.isEmpty()) {
                Iterator itr = apdDO.getRows("OSPlatformType");
                while (itr.hasNext()) {
                    final Row osplatRow = (Row) itr.next();
                    String os_platform = (String) osplatRow
                            .get("OS_PLATFORM_NAME");
                    int os_platform_id = (Integer) osplatRow
                            .get("OS_PLATFORM_ID");
                    osList.add(os_platform);
                    osIds.add(os_platform_id);
                }
            }
            int osListSize = 0;
            if (osList != null) {
                osListSize = osList.size();
            }
            request.setAttribute("OS_PLATFORM_LIST_SIZE", osListSize);
            request.setAttribute("OS_ID_LIST", osIds);
            request.setAttribute("OS_PLATFORM_LIST", osList);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a script filter JSON object with filter_type "script_filter" and the script name,
     * arguments, exit code flag and exit code.
     */
    public JSONObject constructScriptFilter(String scriptName,
            String arguments, Boolean isExitCodeEnabled, String exitCode)
            throws JSONException {
        JSONObject scriptFilter = new JSONObject();
        scriptFilter.put("filter_type", "script_filter");
        scriptFilter.put("script_name", scriptName);
        scriptFilter.put("script_arguments", arguments);
        scriptFilter.put("enabled_exit_code", isExitCodeEnabled);
        scriptFilter.put("exit_code", exitCode);
        return scriptFilter;
    }

    /**
     * Writes the INSTALLED_FORMAT of the first inventory software matching swName and swVer,
     * compared with the false flag passed to the criteria; nothing is written for a blank name or
     * no match.
     */
    public ActionForward checkForTypeOfSortware(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String softwareName = request.getParameter("swName");
            String version = request.getParameter("swVer");
            if (softwareName != null && !softwareName.trim().equals("")) {
                List columns = new ArrayList(3);
                columns.add(Column.getColumn("InvSW", "INSTALLED_FORMAT"));
                columns.add(Column.getColumn("InvSW", "SOFTWARE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("InvSW",
                        "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL,
                        false);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW",
                        "SOFTWARE_VERSION"), version, QueryConstants.EQUAL,
                        false));
                Iterator rows = InvDBUtil.getInstance().getInvSWRows(criteria,
                        columns);
                while (rows.hasNext()) {
                    String swType = (String) ((Row) rows.next())
                            .get("INSTALLED_FORMAT");
                    PrintWriter outBuff = response.getWriter();
                    outBuff.print(swType);
                    break;
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkForTypeOfSortware....", e);
        }
        return null;
    }

    /**
     * Opens the package form inside a frame: sharedpathlink is "true" only when no share path
     * exists and the user is a SWDeploy_Admin outside MSP. The forward itself is chosen by
     * populateBean, which this method returns.
     */
    public ActionForward showInIframe(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        request.setAttribute("isSuperAdmin", SYMClientUtil
                .isUserInAdminRole(request));
        request.setAttribute("selectedTreeElem", "MsiInv");
        request.getServletPath().toString();
        String params = request.getQueryString().replaceFirst("showInIframe",
                "populateBean");
        String isSaveAs = request.getParameter("isSaveAs");
        if (isSaveAs != null && isSaveAs.equals("true")) {
            params = params + "&isSaveAs=true";
        }
        SWPackageHandler handler = SWPackageHandler.getInstance();
        String skip = "false";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        boolean isSWAdminUser = request
                .isUserInRole("SWDeploy_Admin");
        if (isMSP || !isSWAdminUser) {
            skip = "true";
        }
        SWPackageUtil.getInstance().setSDSyncParameters(request);
        SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        if (!handler.isSharePathPresent()
                && (skip == null || !skip.equals("true"))) {
            request.setAttribute("sharedpathlink", "true");
        } else {
            request.setAttribute("sharedpathlink", "false");
        }
        String mappingForward = "showInIframeWithLayout";
        request.setAttribute("treeDisabled", Boolean.TRUE);
        if (isInPopupWindow(request)) {
            mappingForward = "showInIframe";
        }
        request.setAttribute("selectedTab", "SWDeploy");
        return populateBean(mapping, form, request, response);
    }

    /**
     * True when the package has a filter component of class 40 or 41 whose header_key parameter is
     * HKEY_CURRENT_USER.
     */
    public boolean is_HKEY_CURRENT_USER_UsedInRegistry(long packageId) {
        boolean is_HKEY_CURRENT_USER_UsedInRegistry = false;
        Criteria cri = new Criteria(new Column("FilterComponentExpr",
                "FILTER_CLASS_ID"), Integer.valueOf(40),
                QueryConstants.EQUAL);
        cri = cri.or(new Criteria(new Column("FilterComponentExpr",
                "FILTER_CLASS_ID"), Integer.valueOf(41),
                QueryConstants.EQUAL));
        Criteria registryCri = new Criteria(new Column("FilterComponentParams",
                "FC_PARAM_NAME"),
                "header_key",
                QueryConstants.EQUAL);
        registryCri = registryCri.and(new Criteria(new Column(
                "FilterComponentParams", "FC_PARAM_VALUE"), "HKEY_CURRENT_USER",
                QueryConstants.EQUAL));
        DataObject filterExpressionDO = SWPrePostPackageHandler.getInstance()
                .getFilterExpressionDO(packageId, cri.and(registryCri));
        if (filterExpressionDO != null && !filterExpressionDO.isEmpty()) {
            is_HKEY_CURRENT_USER_UsedInRegistry = true;
        }

        return is_HKEY_CURRENT_USER_UsedInRegistry;
    }

    /**
     * Stores the new license type for each comma-separated package ID right away, then schedules
     * AutomatePublishTask with the whole ID list to apply publish settings, and redirects to the
     * package list with a status message. A markAs of "2" shows the non-commercial label, any
     * other value the commercial one.
     */
    public ActionForward markMulPackageLicense(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, JSONException {
        try {
            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            Properties requestAttributes = SWPackageUtil.getInstance()
                    .getRequestAttributes(request);
            String packageId = request.getParameter("package_ids");
            String markLicTypeAs = request.getParameter("markAs");

            Integer packLic = Integer.parseInt(markLicTypeAs);
            String[] packageIdArray = packageId.split(",");
            for (int pkgId = 0; pkgId < packageIdArray.length; pkgId++) {
                Long packageIdToupdate = Long
                        .parseLong(packageIdArray[pkgId]);
                handler.addOrUpdateSWPkgLicenseDetails(packageIdToupdate,
                        packLic);

            }

            String licenseType = I18N.getMsg("dc.inv.sw.COMMERCIAL", new Object[0]);
            if (markLicTypeAs.equals("2")) {
                licenseType = I18N.getMsg("dc.common.NON_COMMERCIAL", new Object[0]);
            }

            Boolean is_AsynTask = true;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            requestAttributes.put("PACKAGE_ID", packageId);
            requestAttributes.put("packLic", packLic);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AutomatePublish");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            requestAttributes.put("servletRequest", request);
            requestAttributes.put("mapping", mapping);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(
                    "com.adventnet.sym.server.swpackage.task.AutomatePublishTask",
                    taskInfoMap, requestAttributes);
            request.setAttribute("statusMsg",
                    "Selected Package(s) has been marked as \"" + licenseType
                            + "\"");
            SWPackageUtil util = SWPackageUtil.getInstance();
            int count = packageIdArray.length;
            // Records one event with the number of packages changed, using event type 602.
            util
                    .addSWEventEntry(
                            "dc.sd.addpackage.modify.lic_withcount",
                            new Object[] { Integer.valueOf(count) },
                            602,
                            requestAttributes);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting MSI package details ...",
                    exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),
                    request, mapping, "configFailure");
        }
        constructResponseMsgString(request, response);
        return null;
    }

    /**
     * Single-package form of markMulPackageLicense: stores the license, schedules
     * AutomatePublishTask with is_bulkEdit false, records the event and writes "<encoded
     * id>,<license label>" for the page. Errors return the configFailure forward.
     */
    public ActionForward markPackageLicense(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        try {

            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            Properties requestAttributes = SWPackageUtil.getInstance()
                    .getRequestAttributes(request);
            String packageId = request.getParameter("package_id");
            String markLicTypeAs = request.getParameter("markAs");

            Integer packLic = Integer.parseInt(markLicTypeAs);
            Long packageIdToupdate = Long.parseLong(packageId);
            handler.addOrUpdateSWPkgLicenseDetails(packageIdToupdate, packLic);
            Boolean is_AsynTask = true;
            Boolean is_bulkEdit = false;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            requestAttributes.put("is_bulkEdit", is_bulkEdit);
            requestAttributes.put("PACKAGE_ID", packageId);
            requestAttributes.put("packLic", packLic);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AutomatePublish");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            requestAttributes.put("servletRequest", request);
            requestAttributes.put("mapping", mapping);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(
                    "com.adventnet.sym.server.swpackage.task.AutomatePublishTask",
                    taskInfoMap, requestAttributes);

            String licenseType = I18N.getMsg("dc.inv.sw.COMMERCIAL", new Object[0]);
            if (markLicTypeAs.equals("2")) {
                licenseType = I18N.getMsg("dc.common.NON_COMMERCIAL", new Object[0]);
            }

            SWPackageUtil util = SWPackageUtil.getInstance();
            Properties pkgProps = util
                    .getSWPacakgeProperty(packageIdToupdate);
            String pkgName = (String) pkgProps.get("PACKAGE_NAME");
            util
                    .addSWEventEntry("dc.sd.addpackage.modify.lic",
                            new Object[] { pkgName },
                            602,
                            requestAttributes);
            response.getWriter().write(
                    DMIAMEncoder.encodeJavaScript(packageId) + ","
                            + licenseType);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting MSI package details ...",
                    exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),
                    request, mapping, "configFailure");
        }
        return null;
    }

    /**
     * Stores the user's choice for the config arrow hint under sd_show_config_arrow, which
     * populateBean reads with "true" as default. Always returns null; failures are only printed.
     */
    public ActionForward updateConfigArrowSettings(long userId,
            String showArrow) {
        try {
            SyMUtil.updateUserParameter(userId, "sd_show_config_arrow",
                    showArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
