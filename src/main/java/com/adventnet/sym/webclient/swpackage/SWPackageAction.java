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

/**
 * Struts dispatch action for the software deployment pages; each public method fills request and
 * session attributes for a forward, or redirects and returns null.
 */
public class SWPackageAction extends DispatchAction implements SDConstants {

  Logger out = Logger.getLogger("SWDeploymentLogger");
  public static final int WINDOWS = 1;
  public static final int MAC = 2;
  public static final int LINUX = 3;
  /**
   * Default cap on how many times the deploy highlight animation is shown; written to the SyM
   * parameter only when that parameter is absent.
   */
  public static final int PKGDEPLOY_ANIMATION_MSG_MAXCOUNT = 5;

  public ActionForward updateAlertSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      String showAlert = request.getParameter("showAlert");
      SyMUtil.updateUserParameter(SYMConfigUtil.getUserID(request), "show_download_alert", showAlert);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null tells Struts the response is already handled, so no page is forwarded for this call.
    return null;
  }

  public ActionForward showTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDTemplatePage");
      boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
      Long customerID = MSPWebClientUtil.getCustomerID(request);
      MessageProvider msgPro = MessageProvider.getInstance();
        request.setAttribute("customersegmentation", "false");

      // Automated templates (equal, 0) or templates shown manually (in, 8)
      Criteria templatesCriteria = new Criteria(Column.getColumn("PackageExtn", "IS_AUTOMATED"), Boolean.valueOf(true), 0);
      templatesCriteria = templatesCriteria.or(new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"), new Integer[]{Integer.valueOf(1), Integer.valueOf(2)}, 8));
      int count = DBUtil.getRecordCount("PackageExtn", "PATCHID", templatesCriteria);
      // No automated or manually shown template rows means the sync has not filled templates yet,
      // so the sync message is shown.
      if (count == 0) {
      request.setAttribute("templates_empty", true);
      msgPro.unhideMessage("SWD_SYNC");
      } else {
      msgPro.hideMessage("SWD_SYNC");
      }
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
     boolean creationInProgress = PackageCreationTask.isInProgress();
      if (creationInProgress) {
      request.setAttribute("creating_package", PackageCreationTask.getPackageID());
      request.setAttribute("packageName", PackageCreationTask.getPackageName());
      }
      //Linux Package Creation In Progress Check:
      Properties creationInProgressLinux = SWPackageUtil.getInstance().getLinuxPackageCreationStatus();
        // Checked after the Windows task, so a Linux creation in progress overwrites the
        // creating_package and packageName values set just above.
        if (!creationInProgressLinux.isEmpty()) {
            request.setAttribute("creating_package", creationInProgressLinux.get("patchid"));
            request.setAttribute("packageName", creationInProgressLinux.get("pkgName"));
        }

      ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AutomatedPackagesView");
      addRequestParams(request);
      String  swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
      // Any value for the temporary repository parameter means the store location changed, and the
      // page is given the current base directory.
      if(swStoreChanged !=null) {
	  
	  String newLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
	  request.setAttribute("SWStoreChange",newLocation);  
      }
       AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        // Platform details are loaded only when the cached Mac setting is exactly the string
        // "true".
        if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")) {
            SWPackageAction.getOsPlatFormDetails(request);
        }
        SWPackageUtil.getInstance().setSDSyncParameters(request);
        SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        request.setAttribute("selectedTreeElem", "swTemplates");
        request.setAttribute("currentTime", Utils.getTime(System.currentTimeMillis()));

        // The page expects the inverse flag, so it defaults to "true" and flips when a mail server
        // is configured.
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
        Properties emailEnabledProb = SWPackageUtil.getInstance().isEmailNotificationEnabled();
        // An empty result means no notification settings, so the page gets "false" and no address.
        if (!emailEnabledProb.isEmpty()) {
            request.setAttribute("isNotificationEnabled", emailEnabledProb.get("ENABLED_STATUS").toString());
            request.setAttribute("SW_EMAIL_ADDR", emailEnabledProb.get("SW_EMAIL_ADDR").toString());
        } else {
            request.setAttribute("isNotificationEnabled", "false");
        }
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        String roleName = DCCoreUserHandler.getRoleForUser(loginId);
        request.getSession()
            .setAttribute("currentRoleName", roleName);
        swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
        // The flag on the shared MessageProvider instance is switched off just for this lookup and
        // switched back on right after, so other pages keep the back-end auto-close count.
        msgPro.isAutoCloseCountFromBackEnd = false;
      Properties msgProperty= msgPro.getPropertiesList("SWD_TEMPLATES_PAGE_MSG",null, customerID,request);
      msgPro.isAutoCloseCountFromBackEnd = true;
  		out.log(Level.FINE,"=======================-------------++++++++"+msgProperty);
      request.setAttribute("messageProperties", msgProperty);
       // Tab-specific loading
        String swDepTab = request.getParameter("SW_TAB");

        // A non-empty SW_TAB means the page is opened inside the software deployment tab, and the
        // session tab selection follows it.
        if (swDepTab != null && !swDepTab.equals("")) {
            request.getSession()
                .setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("SW_TAB", swDepTab);
        }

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
            if (!SWPackageUtil.getInstance()
                .isValidPkgName(templatePkgNameMail)) {
                // Names that pass the package-name check are kept as is; any other value is
                // HTML-encoded before it reaches the page.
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
        
        String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
        request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);

  return mapping.findForward("showTemplates");

    } catch (Exception exp) {
      // Any failure is wrapped with code 1002 and routed to the configFailure handling instead of
      // the template page.
      out.log(Level.WARNING, "Exception while getting MSI inventory list...", exp);
      SyMException dmex = new SyMException(1002, exp);
      return SYMClientUtil.handleException(dmex, request, mapping, "configFailure");
    }
  }

  public ActionForward showInventory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      CustomerInfoUtil.getInstance().isMSP();
       request.setAttribute("isSuperAdminUser", SYMClientUtil.isUserInAdminRole(request));
        Long customerID = MSPWebClientUtil.getCustomerID(request);

       MessageProvider msgPro = MessageProvider.getInstance();

        Boolean isSSPUsed = SWPackageUtil.getInstance() .checkSSPisUsed();
        String newFeatureHomepageMsg = SyMUtil.getSyMParameter("NewFeatureSDHomepageMsg");
        // An absent parameter counts as "true", so the new-feature message shows by default until
        // SSP is used or the flag is set otherwise.
        if (!isSSPUsed && (newFeatureHomepageMsg == null || newFeatureHomepageMsg.equals("true"))) {
            request.setAttribute("NewFeatureSDHomepageMsg", "true");
            msgPro.unhideMessage("SWD_NEW_FEATURE");
        } else {
            msgPro.hideMessage("SWD_NEW_FEATURE");
        }

      //check linux template is created or not
        Long userId = SYMConfigUtil.getUserID(request);
        Boolean isLinuxTempCreated = SWPackageUtil.getInstance().checkLinuxTemplateisused(userId);
        String newFeatureHomepageLinuxMsg = SyMUtil.getUserParameter(userId, "NewFeatureSDHomepageLinuxMsg");
        // Per-user flag; an absent value shows the Linux message until a Linux template exists for
        // this user.
        if (!isLinuxTempCreated && (newFeatureHomepageLinuxMsg == null || newFeatureHomepageLinuxMsg.equals("true"))) {
            request.setAttribute("NewFeatureSDHomepageLinuxMsg", "true");
        }

        String animationHandlingMaxCount = SyMUtil.getSyMParameter("PKGDEPLOY_ANIMATION_MSG_MAXCOUNT");
        // Seeds the global cap once so setDeployAnimationReqParams can parse it.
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
            // Linux status wins over the Windows task here too, because it is written last.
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
            // A path starting with ".." is not checked on disk and counts as present, so the copy
            // message stays hidden.
            if (swRepository.startsWith("..") || new File(swRepository).exists()) {
                MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PACKAGES");
            } else {
                MessageProvider.getInstance().unhideMessage("COPY_OLD_SERVER_PACKAGES");
            }
        } else {
            MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PACKAGES");
        }
        addRequestParams(request);
        String value = SyMUtil.getSyMParameter("SoftwareDeploymentGuideLink");
        request.setAttribute("showHideLink", value);
        String  swStoreChanged = SyMUtil.getSyMParameter("swrepository_temp");
        // On the inventory page the same condition also toggles the repository-changed message.
        if(swStoreChanged !=null) {
	  
	  String newLocation = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
	  request.setAttribute("SWStoreChange",newLocation);
          msgPro.unhideMessage("SWD_REPO_CHANGED");
		  
      }
		else{
            msgPro.hideMessage("SWD_REPO_CHANGED");
        }
      // Same switch around the lookup as on the templates page; the order of the three lines
      // matters.
      msgPro.isAutoCloseCountFromBackEnd = false;     
        Properties msgProperty= msgPro.getPropertiesList("SWD_HOMEPAGE_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;     
        out.log(Level.FINE,"=======================-------------++++++++"+msgProperty);
      request.setAttribute("messageProperties", msgProperty);
     
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        // Same Mac condition as on the templates page.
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
        // A null criteria counts every row, i.e. all packages across users.
        int totalPackageCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", null);
        boolean close = false;
        close = GettingStartedUtil.isGettingStartedClosed(request, "SW_GETTING_STARTED_CLOSE");
        String selectedtreeElem = request.getParameter("SelectedTreeElem");
        if (swDepTab != null && !swDepTab.equals("")) {
            request.getSession()
                .setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("SW_TAB", swDepTab);
            // Getting started shows only when there are no packages and the user has not closed
            // it.
            if (totalPackageCount == 0 && !close) {
                request.setAttribute("loadGettingStarted", true);
                request.setAttribute("SHOW_TREE_NAVIGATION", false);
            }
            /*status message left in the session by deployment*/
            Object statusMsg = request.getSession()
                .getAttribute("statusMsg");
            JSONObject statusJsonObj = null;
            if (statusMsg != null) {
                // Deployment leaves a JSON string in the session; it is read once and removed
                // below, so the status shows only on the next visit.
                statusJsonObj = new JSONObject(statusMsg.toString());

            }

            if (statusJsonObj != null) {
                request.setAttribute("statusMsg", statusJsonObj.get("statusMsgObj"));
                // The animation is considered only when the status names a package.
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
                // Same rule: an invalid template name is HTML-encoded before being put on the
                // request.
                if (!SWPackageUtil.getInstance().isValidPkgName(templatePkgName)) {
                    templatePkgName = IAMEncoder.encodeHTML(templatePkgName);
                }
                request.setAttribute("templatePkgName", templatePkgName);
                setDeployAnimationReqParams(userId, null, request);
            }
            // With no packages at all, the user is redirected to the templates page unless the
            // tree explicitly asked for PACKAGES; null returns because the response is already
            // redirected.
            if ((totalPackageCount == 0 && selectedtreeElem == null) || (totalPackageCount == 0 && !selectedtreeElem.equals("PACKAGES"))) {
                QuickLoadUtil.redirectURL("/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true", request, response);
                return null;
            }
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDpackagePage");

            return mapping.findForward("showMSIInventoryInSWTab");
        } else {
            request.getSession()
                .setAttribute("selectedTab", "Admin");
            // Same redirect rule for the Admin tab entry point.
            if ((totalPackageCount == 0 && selectedtreeElem == null) || (totalPackageCount == 0 && !selectedtreeElem.equals("PACKAGES"))) {
                QuickLoadUtil.redirectURL("/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true", request, response);
                return null;
            }
        }
        return mapping.findForward("showMSIInventory");
       
    } catch (Exception exp) {
      // Same wrapping as the templates page, routed to configFailure.
      out.log(Level.WARNING, "Exception while getting MSI inventory list...", exp);
      SyMException dmex = new SyMException(1002, exp);
      return SYMClientUtil.handleException(dmex, request, mapping, "configFailure");
    }
  }

    /**
     * Decides whether the deploy highlight animation is shown and counts how often it was shown
     * per user; props, when given, receives the same flag as the request.
     */
    private void setDeployAnimationReqParams(Long userId, Properties props, HttpServletRequest request) {
        try {
            String pkgSource="";
            Integer count=0;
            int pkgCreatedByUser = SWPackageUtil.getInstance().checkPkgCreatedByUserID(userId);
            String deployAnimationMsgShownCount = SyMUtil.getUserParameter(userId, "SWPkg_Animation_Msg_Count");
            // Throws NumberFormatException if the parameter is missing; showInventory seeds it
            // before calling here, and the catch below logs it without failing the page.
            int animationHandlingMaxCount = Integer.parseInt(SyMUtil.getSyMParameter("PKGDEPLOY_ANIMATION_MSG_MAXCOUNT"));
            // With no props the source is always "manual", so the template branch below only runs
            // for callers passing props.
            pkgSource = "manual";
            if(props!=null){
            pkgSource = (String)props.getProperty("pkgSource");
            }
            if(pkgSource.equalsIgnoreCase("template")){
               count = 0; 
               // Only users with fewer than two packages who have no stored count start counting
               // here.
               if(pkgCreatedByUser < 2 && deployAnimationMsgShownCount == null){
                SyMUtil.updateUserParameter(userId, "SWPkg_Animation_Msg_Count", count.toString());
               }
               
            }
             // The test uses the count read at the start, so for a template source with nothing
             // stored the "0" just written is overwritten with "1" in the same call.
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
   * Only trims the view columns and forwards; no data is loaded here.
   */
  public ActionForward showApplicationDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    addRequestParams(request);
    ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ApplicationDetailsView");
    return mapping.findForward("applicationDetails");
  }
}
