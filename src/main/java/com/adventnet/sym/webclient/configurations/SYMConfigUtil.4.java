package com.adventnet.sym.webclient.configurations;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONObject;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");
    private static String sourceClass = "SYMConfigUtil";
    private static Hashtable configID = new Hashtable<>();

    public static void populateConfigTemplateinForm(Long collectionID, boolean isSingleConfig,
            DynaActionForm multipleConfigForm, HttpServletRequest request, ModuleConfig moduleconfig) throws Exception {
        String sourceMethod = "populateConfigTemplateinForm";
        Boolean isConfigCollection = true;
        Boolean enableRetry = false;
        int noOfRetries = -1, refreshMinRetry = -1, logonStartupMinRetry = -1;
        Integer applyAlways = null;
        String selectedTab = "Configurations";
        List configDOs = ConfigUtil.getConfigurations(collectionID);
        Properties configProps = null;
        List configList = new ArrayList();
        configProps = new Properties();
        if (!isSingleConfig) {
            configProps.setProperty("NAME", "addConfigList");
            configList.add(configProps);
        }
        //populate configurationform
        org.apache.struts.action.DynaActionForm collectionDynaForm = getDynaActionForm(moduleconfig, "CONFIGURATION_LIST");
        setToolsRebootValinForm(collectionID, multipleConfigForm);
        setscheduleExecSettingsinForm(collectionID, multipleConfigForm);
        populateActivePeriodSettings(multipleConfigForm, collectionID);
        boolean isTools = CollectionUtil.isToolsCollection(collectionID);
        if (isTools) {
            multipleConfigForm.set("IS_TOOLS", isTools);

        }
        Integer platformID = null;
        try {
            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            Row collectionRow = collectionDO.getRow("Collection");
            platformID = (Integer) collectionRow.get("PLATFORM_ID");
            multipleConfigForm.set("LABEL", collectionRow.get("COLLECTION_NAME").toString());
            String description = (String) collectionRow.get("DESCRIPTION");
            isConfigCollection = (Boolean) collectionRow.get("IS_CONFIG_COLLECTION");
            applyAlways = (Integer) collectionRow.get("APPLY_TYPE");
            // The description "--" is treated as absent and left out of the form.
            if (!description.equals("--")) {
                multipleConfigForm.set("DESCRIPTION", description);
            }
            multipleConfigForm.set("IS_SINGLE_CONFIG", collectionRow.get("IS_SINGLE_CONFIG"));
            multipleConfigForm.set("PLATFORM_ID", (Integer) collectionRow.get("PLATFORM_ID"));
            multipleConfigForm.set("IS_CONFIG_COLLECTION", isConfigCollection);
            multipleConfigForm.set("IS_TOOLS", isTools);
            multipleConfigForm.set("APPLY_ALWAYS", applyAlways);
            multipleConfigForm.set("CONTINUE_DEPLOYMENT", (new PatchConfigUtil().isContDeploymentEnabled(collectionID) ? 1 : 0));
            Long loginID = SYMClientUtil.getLoginId(request);
            boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            if (isTechMappedWithCG) {
                multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
            }
            if (collectionDO.containsTable("CollectionRetry")) {
                Row collectionRetryRow = collectionDO.getRow("CollectionRetry");
                if (collectionRetryRow != null) {
                    enableRetry = (Boolean) collectionRetryRow.get("ENABLE_RETRY");
                    noOfRetries = (Integer) collectionRetryRow.get("NO_OF_RETRIES");
                    refreshMinRetry = (Integer) collectionRetryRow.get("REFRESH_MIN_RETRY");
                    logonStartupMinRetry = (Integer) collectionRetryRow.get("LOGON_STARTUP_MIN_RETRY");
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while populating formbean during configuration modification...", ex);
            throw new SyMException(1001, ex);
        }
        // One slot more than the number of configurations, because slot 0 of the patch array
        // always holds an empty template bean.
        DynaActionForm[] patchForm = new DynaActionForm[configDOs.size() + 1];
        DynaActionForm[] swPackForm = null;
        int configDOSize = configDOs.size();
        // The extra leading slot is only reserved when there is more than one configuration; with
        // a single installer configuration the forms are stored without a blank lead bean.
        if (configDOSize > 1) {
            swPackForm = new DynaActionForm[configDOSize + 1];
        } else {
            swPackForm = new DynaActionForm[configDOSize];
        }
        int patchSize = 0;
        String configName = "";
        String config_Type = "User";
        for (int i = 0; i < configDOs.size(); i++) {
            DataObject configDO = (DataObject) configDOs.get(i);
            try {
                Row configDataRow = configDO.getRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                Long configDataID = (Long) configDataRow.get("CONFIG_DATA_ID");
                int configType = (Integer) configDataRow.get("CONFIG_TYPE");
                multipleConfigForm.set("CONFIG_TYPE", "User");
                // CONFIG_TYPE is reset to "User" on every configuration and changes to "Computer"
                // only for type 1, so the form ends up holding the last configuration's type.
                // config_Type, by contrast, stays "Computer" once any configuration has type 1.
                if (configType == 1) {
                    config_Type = "Computer";
                    multipleConfigForm.set("CONFIG_TYPE", "Computer");
                }
                configName = getConfigName(configID);
                configProps = ConfigUtil.getConfigurationParams(configID);
                if (isSingleConfig) {
                    ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration", configName);
                }
                request.setAttribute("configName", configName);
                boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
                multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable);
                // Patch configurations set the session tab to PatchMgmt; the tab stays there for
                // later requests in the same session.
                if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
                    selectedTab = "PatchMgmt";
                    request.getSession().setAttribute("selectedTab", selectedTab);
                }
                if (configName.equals("FIREWALL")) {
                    request.setAttribute("isFirewallConfig", "true");
                }
                if (configName.equals("SECURITY_POLICIES")) {
                    if (configType == 1) {
                        request.setAttribute("policyCategory", getSecPolicyCategory("Computer"));
                    } else if (configType == 2) {
                        request.setAttribute("policyCategory", getSecPolicyCategory("User"));
                    }
                }
                if (configName.equals("SERVICE")) {
                    request.setAttribute("serviceDetailsJSON", getServiceDetailsJSON());
                }
                if (configName.equals("WINDOWS_INSTALLER")) {
                    if (configType == 1) {
                        request.setAttribute("selectedTreeElem", "WinInstComputer");
                    } else {
                        request.setAttribute("selectedTreeElem", "WinInstUser");
                    }
                } else if (configName.equals("MAC_INSTALLER")) {
                    request.setAttribute("selectedTreeElem", "MacInstComputer");
                } else if (configName.equals("LINUX_INSTALLER")) {
                    request.setAttribute("selectedTreeElem", "LinuxInstComputer");
                } else if (configName.equals("PATCH_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installPatch");
                } else if (configName.equals("PATCH_UNINSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "uninstallPatch");
                } else if (configName.equals("MAC_PATCH_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installMacPatch");
                } else if (configName.equals("LINUX_PATCH_INSTALL")) {
                    request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installLinuxPatch");
                } else if (configName.equals("SERVICEPACK_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installServicePack");

                } else if (configName.equals("SECURE_USB")) {
                    USBConfigUtil.getInstance().recreateDraftTable(configDataID);
                } else if (configName.equals("FILE_FOLDER")) {
                    ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO, request);
                }

                setCredentialsInRequestConfig(request);
            } catch (DataAccessException ex) {
                out.log(Level.WARNING, "Caught exception while populating formbean during configuration modification...", ex);
                throw new SyMException(1001, ex);
            }

            if (!isSingleConfig) {
                // A SCHEDULER entry in a collection that is not a config collection is kept off
                // the wizard step list and out of the configuration checkboxes.
                if (!(isConfigCollection == false && configName.equals("SCHEDULER"))) {
                    collectionDynaForm.set(configName, true);
                    configProps.setProperty("NAME", configName);
                    configList.add(configProps);
                    // When no CollectionRetry row was found for a multi-config collection, the
                    // defaults are 2 retries with refresh and logon/startup retry both set to 1.
                    if (noOfRetries == -1) {
                        noOfRetries = 2;
                        refreshMinRetry = 1;
                        logonStartupMinRetry = 1;
                    }
                }
            } else {
                multipleConfigForm.set("CURRENT_CONFIG", configName);
                request.setAttribute("configParams", configProps);
                request.setAttribute("QUICK_NOTE", getQuickNote(multipleConfigForm.get("CONFIG_TYPE") + "_" + configName));
                // A single configuration with no CollectionRetry row takes its retry defaults from
                // the configuration's own parameters instead of the fixed 2/1/1 used for
                // multi-config collections.
                if (noOfRetries == -1) {
                    noOfRetries = (Integer) configProps.get("DEFAULT_RETRY_COUNT");
                    refreshMinRetry = (Integer) configProps.get("REFRESH_MIN_RETRY");
                    logonStartupMinRetry = (Integer) configProps.get("LOGON_STARTUP_MIN_RETRY");
                }
            }
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
            if (!enableRetry) {
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", false);
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
            } else if (applyAlways != null && applyAlways == 2) {
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", false);
            } else {
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", true);
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", true);
            }
            multipleConfigForm.set("REFRESH_MIN_RETRY", refreshMinRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", logonStartupMinRetry);
            DynaActionForm dynaForm = getDynaActionForm(moduleconfig, configName);
            FormBeanIfc formClass = (FormBeanIfc) dynaForm;
            DynaActionForm[] multiFormBean = null;
            String email = "";
            AlertsUtil alertUtil = null;
            alertUtil = new AlertsUtil();
            DataObject alertDO = alertUtil.getAlertSettingDO("config-alert", collectionID);
            if (alertDO != null && !alertDO.isEmpty()) {
                Row alertRow = alertDO.getRow("AlertSettings");
                email = (String) alertRow.get("EMAIL_ADDR");
                // An alert row with an empty address falls back to the current user's contact
                // email. A null address is left as null.
                if (email != null && email.equals("")) {
                    Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
                    email = contactInfoProp.getProperty("EMAIL_ID");
                }
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
                multipleConfigForm.set("EMAIL_DURATION", (Integer) alertRow.get("PERIODIC_TIME"));
                multipleConfigForm.set("EMAIL_ENABLED_DAYS", (Integer) alertRow.get("ENABLED_DAYS"));
                multipleConfigForm.set("EMAIL", email);
            } else {
                Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
                email = contactInfoProp.getProperty("EMAIL_ID");
                multipleConfigForm.set("EMAIL", email);
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
            }
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            if (!configName.equals("NETWORKSHARES_OSX") && !configName.equals("LOGINITEMS_OSX") && !configName.equals("FONTS_OSX") && !configName.equals("WEBCLIPS_OSX")) {
                multiFormBean = formClass.populateDynaForm(configDO, multipleConfigForm);
            } else {
                // Sized by the number of collection DataObjects, since every one of them gets its
                // own form here and only the first form of each result is kept.
                multiFormBean = new DynaActionForm[configDOs.size()];
                for (int l = 0; l < configDOs.size(); l++) {
                    DynaActionForm[] formBean = formClass.populateDynaForm((DataObject) configDOs.get(l), multipleConfigForm);
                    multiFormBean[l] = formBean[0];
                    // The four OSX configuration names populate every DataObject of the collection
                    // in one pass, and the outer index is moved to the last of them. After this
                    // iteration ends the outer loop finds i past the end, so each collection
                    // DataObject is populated only once.
                    i = l;
                }
            }
            // Clones and user-defined templates have item ids stripped from the populated beans,
            // so saving creates new rows instead of updating the source rows.
            if (request.getAttribute("clone") != null) {
                removeConfigDataItemIDForCloneConfig(multiFormBean, request, configName);
                if (configName.equals("FILE_BACKUP")) {
                    removepairIDForCloneFileBackupConfig(multiFormBean);
                }
            }
            Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
            if (isUserDefTemplate) {
                removeConfigDataItemIDForCloneConfig(multiFormBean, request, configName);
                if (configName.equals("FILE_BACKUP")) {
                    removepairIDForCloneFileBackupConfig(multiFormBean);
                }
            }
            // When the form class yields no beans, the form gets a single blank bean and a count
            // of 0, so the page always has a template to render.
            if (multiFormBean == null) {
                DynaActionForm[] configForm = new DynaActionForm[1];
                multipleConfigForm.set(configName + "_COUNT", 0);
                configForm[0] = getDynaActionForm(moduleconfig, configName);
                configForm[0] = formClass.initializeBean();
                multipleConfigForm.set(configName, configForm);
            } else {
                int size = multiFormBean.length;

                ArrayList<String> singleConfigNamesList = new ArrayList<>();
                singleConfigNamesList.add("SECURITY_POLICIES");
                singleConfigNamesList.add("NETWORKSHARES_OSX");
                singleConfigNamesList.add("LOGINITEMS_OSX");
                singleConfigNamesList.add("FONTS_OSX");
                singleConfigNamesList.add("WEBCLIPS_OSX");
                singleConfigNamesList.add("FIREWALL");
                singleConfigNamesList.add("WIRELESS");
                singleConfigNamesList.add("FONT");

                DynaActionForm[] configForm;
                // Zero or one bean is handled case by case. Two or more beans always get a blank
                // bean at slot 0, followed by the populated beans.
                if (size == 0 || size == 1) {
                    if (size != 0
                            && (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") 
                            || configName.equals("LINUX_INSTALLER") || configName.equals("PATCH_INSTALL")
                            || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") 
                            || configName.equals("SERVICEPACK_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))) {
                        // Deployment policy details come from the linked deployment template when
                        // there is one. Otherwise reboot, progress, skip and execution-window
                        // settings are read from the collection's own tables.
                        DataObject collToTemplateDO = getCollToTemplateDO(collectionID);
                        if (!collToTemplateDO.isEmpty()) {
                            Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
                            Long templateId = (Long) r.get("TEMPLATE_ID");
                            multipleConfigForm.set("TEMPLATE_ID", templateId);
                            String tempName = new DeploymentTemplateHandler().getTemplateName(templateId);
                            multipleConfigForm.set("TEMPLATE_NAME", tempName);
                            Long userId = new DeploymentTemplateHandler().getTemplateUser(templateId);
                            multipleConfigForm.set("USER_ID", userId);
                        } else {
                            DataObject rebootDO = getRebootDO(collectionID);
                            if (!rebootDO.isEmpty()) {
                                Row r = rebootDO.getRow("RebootPolicy");
                                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                                Integer tempTime = (Integer) r.get("REBOOTTIME");
                                multipleConfigForm.set("REBOOT_TIME", tempTime);
                                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
                            }

                            DataObject configProgressDO = getConfigProgressDO(collectionID);
                            if (configProgressDO.size("CollectionSettings") > 0) {
                                Row r = configProgressDO.getRow("CollectionSettings");
                                multipleConfigForm.set("SHOW_PROGRESS", r.get("SHOW_PROGRESS"));
                                multipleConfigForm.set("SKIP_COLLECTION", r.get("SKIP_COLLECTION"));
                                // SKIP_TILL_TIME is stored in seconds, with -1 meaning no skip.
                                // For example, 1700000000 becomes 1700000000000 ms before
                                // formatting, and the "yyyy-MM-dd HH:mm:ss" result is split at the
                                // space into date and time fields.
                                long datetime = (long) r.get("SKIP_TILL_TIME");
                                if (datetime != -1) {
                                    datetime = datetime * 1000;
                                    String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss");
                                    String[] result = date_time.split(" ");
                                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                                }
                            }

                            DataObject configWindowDO = getConfigWindowDO(collectionID);
                            // When no execution window is stored, the window defaults to the whole
                            // day.
                            String windowStartTime = "00:00:00";
                            String windowStopTime = "23:59:59";
                            if (configWindowDO.size("CollectionExecWindow") > 0) {
                                Row r = configWindowDO.getRow("CollectionExecWindow");
                                windowStartTime = (String) r.get("WINDOW_START_TIME");
                                windowStopTime = (String) r.get("WINDOW_END_TIME");
                            }
                            multipleConfigForm.set("WINDOW_START_TIME", windowStartTime);
                            multipleConfigForm.set("WINDOW_STOP_TIME", windowStopTime);

                        }
                    }

                    if ((configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER")
                            || configName.equals("LINUX_INSTALLER"))
                            && size != 0) {
                        configForm = new DynaActionForm[2];
                        if (configDOSize > 1) {
                            swPackForm[0] = getDynaActionForm(moduleconfig, configName);
                            swPackForm[0] = formClass.initializeBean();
                            // Multi-package installer collections keep slot 0 of swPackForm for a
                            // blank template bean, so copied forms start one position later;
                            // swPackForm was sized configDOSize + 1 for exactly this case.
                            System.arraycopy(multiFormBean, 0, swPackForm, i + 1, size);
                            multipleConfigForm.set(configName + "_COUNT", configDOs.size());
                        } else {
                            // With a single installer configuration swPackForm has exactly
                            // configDOSize slots and no blank lead bean, so the forms go in at
                            // position i with no offset and the count stays 0.
                            System.arraycopy(multiFormBean, 0, swPackForm, i, size);
                            multipleConfigForm.set(configName + "_COUNT", 0);
                        }
                        String swStoreChange = SyMUtil.getSyMParameter("swrepository_temp");
                        if (swStoreChange != null) {
                            request.setAttribute("isHTTPChanged", "true");
                        }
                    } else if ((configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL")
                            || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))
                            && size != 0) {
                        configForm = new DynaActionForm[2];
                        patchForm[0] = getDynaActionForm(moduleconfig, configName);
                        patchForm[0] = formClass.initializeBean();
                        // patchForm always has configDOs.size() + 1 slots and slot 0 always holds
                        // a blank template bean, so patch forms are copied starting one position
                        // after the loop index.
                        System.arraycopy(multiFormBean, 0, patchForm, i + 1, size);
                        multipleConfigForm.set(configName + "_COUNT", configDOs.size());
                    } else if (configName.equals("SERVICEPACK_INSTALL") && size != 0) {
                        // Service pack forms are held in swPackForm/patch-independent configForm
                        // but only one slot is made, so with one bean the populated bean replaces
                        // the blank one at slot 0.
                        configForm = new DynaActionForm[1];
                        multipleConfigForm.set(configName + "_COUNT", 0);
                    } else if (singleConfigNamesList.contains(configName) && size != 0) {
                        // Configurations in this list keep a blank template at slot 0 even when
                        // there is exactly one populated bean, and that bean is placed at slot 1.
                        configForm = new DynaActionForm[size + 1];
                        multipleConfigForm.set(configName + "_COUNT", size);
                    } else {
                        configForm = new DynaActionForm[1];
                        multipleConfigForm.set(configName + "_COUNT", 0);
                    }
                } else {
                    configForm = new DynaActionForm[size + 1];
                    multipleConfigForm.set(configName + "_COUNT", size);
                }
                // For sizes 0 and 2 or more, slot 0 is a fresh blank bean and the populated beans
                // follow it. For size 1, outside the listed single-config names, the one populated
                // bean takes slot 0.
                if (size != 1) {
                    configForm[0] = getDynaActionForm(moduleconfig, configName);
                    configForm[0] = formClass.initializeBean();
                    if (size != 0) {
                        System.arraycopy(multiFormBean, 0, configForm, 1, size);
                    }
                } else {
                    if (singleConfigNamesList.contains(configName) && size != 0) {
                        configForm[1] = multiFormBean[0];
                        configForm[0] = getDynaActionForm(moduleconfig, configName);
                        configForm[0] = formClass.initializeBean();
                    } else {
                        configForm[0] = multiFormBean[0];
                    }
                }

                // Installer and patch configurations are published from the shared
                // swPackForm/patchForm arrays, which are filled across iterations, rather than
                // from the per-iteration configForm.
                if (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER")
                        || configName.equals("LINUX_INSTALLER")) {
                    multipleConfigForm.set(configName, swPackForm);
                } else if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL")
                        || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
                    multipleConfigForm.set(configName, patchForm);
                } else {
                    multipleConfigForm.set(configName, configForm);
                }
            }
        }
        // These counts read configName as left by the last loop iteration, so package and patch
        // ids are only loaded when the last configuration is an installer or patch type with a
        // positive count.
        int pkgs_count = 0;
        int patch_count = 0;
        if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") 
                || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
            patch_count = (int) multipleConfigForm.get(configName + "_COUNT");
        }
        if (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")) {
            pkgs_count = (int) multipleConfigForm.get(configName + "_COUNT");
        }
        //Populate the package ids of the installer configuration into swPackStr.
        if (pkgs_count > 0) {
            String pkgIds = getPackageIds(collectionID);
            multipleConfigForm.set("swPackStr", pkgIds);
        }
        if (patch_count > 0) {
            //Populate the patch ids of the patch installation into patchStr.
            String patchIds = getPatchIds(collectionID);
            multipleConfigForm.set("patchStr", patchIds);
        }
        // Wizard steps for a multi-config collection run in this order: add list, each
        // configuration, target, scheduler (tools collections only), and summary.
        if (!isSingleConfig) {
            DynaActionForm[] configurationList = new DynaActionForm[1];
            configurationList[0] = collectionDynaForm;
            multipleConfigForm.set("CONFIGURATION_LIST", configurationList);

            configProps = new Properties();
            configProps.setProperty("NAME", "target");
            configList.add(configProps);
            //add Scheduler screen only for tools collections
            if (isTools) {
                configProps = new Properties();
                configProps.setProperty("NAME", "scheduler");
                configList.add(configProps);
            }
            configProps = new Properties();
            configProps.setProperty("NAME", "summary");
            configList.add(configProps);
        }
        /*For populating the targets,Target Tree information are to be set in the request scope*/
        int configType = CollectionUtil.getCollectionType(collectionID);
        String configTypeStr = null;
        // Collection type 2 is treated as a user collection; any other value is treated as a
        // computer collection.
        if (configType == 2) {
            configTypeStr = "User";
        } else {
            configTypeStr = "Computer";
        }

        Long loginID = SYMClientUtil.getLoginId(request);
        // The login id comes from the request attribute when the session lookup returns null.
        if (loginID == null) {
            loginID = (Long) request.getAttribute("login_id");
        }
        if (request.getAttribute("clone") != null) { // Configuration cloned

            SyMLogger.info(out, sourceClass, sourceMethod, "Populating target for clone collection..");

            request.getSession().setAttribute("action", "add");
            request.setAttribute("isClone", "true");
            String cloneName = multipleConfigForm.get("LABEL") + "_" + I18N.getMsg("dc.conf.ffconfig.cpy", new Object[0]);
            multipleConfigForm.set("LABEL", cloneName);
            String cloneType = (String) request.getAttribute("cloneType");

            SyMLogger.info(out, sourceClass, sourceMethod, "Clone Target\t::\t" + cloneType);

            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, config_Type, platformID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, config_Type, platformID));
            // A missing clone type or "All" copies the original collection's filter-based targets.
            // "Failed" and "YetToApply" rebuild targets from resources with matching
            // CollnToResources statuses, and any other type starts with empty targets.
            if ((cloneType == null) || (cloneType.equalsIgnoreCase("All"))) {
                FilterUtil.getFilters(collectionID);
                DCUserAuditUtil distechUserAuditUtil = DCUserAuditUtil.getInstance();
                distechUserAuditUtil.getOwnerLoginIDForCollection(collectionID);
                request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
            } else if (cloneType.equalsIgnoreCase("Failed") || cloneType.equalsIgnoreCase("YetToApply")) {
                Column collnStatusCol = Column.getColumn("CollnToResources", "STATUS");
                Criteria failedCriteria = null, retryCriteria = null, yetToApplyCriteria = null;
                List resList = new ArrayList();
                if (cloneType.equalsIgnoreCase("Failed")) {
                    // Failed clones take resources with status 7 or 16; yet-to-apply clones take
                    // status 12.
                    failedCriteria = new Criteria(collnStatusCol, Integer.valueOf(7), 0);
                    retryCriteria = new Criteria(collnStatusCol, Integer.valueOf(16), 0);
                    resList = CollectionUtil.getTargetResourceIds(collectionID, (failedCriteria.or(retryCriteria)));
                } else {
                    yetToApplyCriteria = new Criteria(collnStatusCol, Integer.valueOf(12), 0);
                    resList = CollectionUtil.getTargetResourceIds(collectionID, (yetToApplyCriteria));
                }

                if (!resList.isEmpty()) {
                    request.setAttribute("targetData", TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList(config_Type, resList, loginID));
                } else {
                    request.setAttribute("targetData", new JSONObject());
                }

            } else {
                request.setAttribute("targetData", new JSONObject());
            }
            if (cloneType != null) {
                multipleConfigForm.set("CLONE_TYPE", cloneType);
            }
        } else {
            request.getSession().setAttribute("collectionID", collectionID);
            request.getSession().setAttribute("action", "modify");
            DCUserAuditUtil distechUserAuditUtil = DCUserAuditUtil.getInstance();
            Long confOwnerTechLoginID = distechUserAuditUtil.getOwnerLoginIDForCollection(collectionID);
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, configTypeStr, confOwnerTechLoginID, platformID));
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
        }
        request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
        // This overwrites any targetTypes set in the clone branch, which used the last
        // configuration's type rather than the collection type.
        request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, configTypeStr, platformID));
        request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
        if (!isSingleConfig) {
            request.getSession().setAttribute("configList", configList);
            request.getSession().setAttribute("currentStepNo", 0);
        }
    }

}
