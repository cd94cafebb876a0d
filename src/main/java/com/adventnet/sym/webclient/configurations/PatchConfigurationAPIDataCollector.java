/*
 * Creates and saves one deployment configuration from an API request, then reports its collection
 * name and ID as JSON. initSingleConfig validates the request parameters and derives a label from
 * a stored counter. It fills a Struts DynaActionForm with defaults, retry settings, template,
 * reboot message and optional per-patch sub-forms, and stores that form in the HTTP session along
 * with request attributes. persistSingleConfig then reads the form and those attributes back to
 * create or modify the collection through ConfigRequestHandler, set up optional email alerts, and
 * either start an immediate deployment or record extension details. Because the session form and
 * request attributes carry the shared state, initSingleConfig must finish its setup before it
 * calls persistSingleConfig.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchConfigurationAPIDataCollector {

    /**
     * initSingleConfig writes to actionLogger, and persistSingleConfig writes to both out and
     * configActionlog.
     */
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Logger out = Logger.getLogger("ConfigLogger");
    private static Logger configActionlog = Logger.getLogger("ConfigActionLogger");


    /**
     * Returns JSON holding collName and collID on success, or error_code and error_description
     * when validation fails, persistence fails or any exception occurs. Exceptions are caught
     * inside, so JSONException can only come from a put call in the catch block. configType is
     * compared later against "Computer" to decide immediate deployment.
     */
    public JSONObject initSingleConfig(APIRequest apiRequest, String configName, int platformID, String configType, Boolean isPatchTab, Boolean isSWTab) throws JSONException {
        JSONObject configSummary = new JSONObject();
        try {
            // Parameter values are cast directly, so a value of another type throws
            // ClassCastException, which the outer catch reports as error 3012.
            String configLabel = (String) apiRequest.getParameterList().get("configname");
            String configDescription = (String) apiRequest.getParameterList().get("configdescription");
            Integer deploymentPolicyTemplateID = (Integer) apiRequest.getParameterList().get("deploymentpolicytemplateid");
            String actionToPerform = (String) apiRequest.getParameterList().get("actiontoperform");
            HttpServletRequest request = apiRequest.getHttpServletRequest();
            // persistSingleConfig reads this attribute to deploy the configuration immediately.
            request.setAttribute("state", "ApplyNow");
            /*
               This parameter is for edit configuration
             */
            if (apiRequest.getParameterList().containsKey("modify")) {
                // The value is unboxed, so a missing "modify" value gives error 3012. When modify
                // is true, collid is parsed from its toString form, so a number and a numeric
                // string both work.
                boolean mod_value = (boolean) apiRequest.getParameterList().get("modify");
                request.setAttribute("toModify", mod_value);
                if (mod_value == true) {
                    if (apiRequest.getParameterList().containsKey("collid")) {
                        request.setAttribute("collId", Long.valueOf(apiRequest.getParameterList().get("collid").toString()));
                    } else {
                        configSummary.put("error_code", "3011");
                        configSummary.put("error", "5004");
                        configSummary.put("error_description", "Collection Id is empty.It is mandatory to edit Patch Configuration");
                        return configSummary;
                    }
                }
            } else {
                // "toModify" must always be set, because persistSingleConfig unboxes it to
                // boolean, which would otherwise throw NullPointerException and return false.
                request.setAttribute("toModify", false);
            }
            // Only descriptions longer than 2000 characters are rejected. A null or empty
            // description becomes "", so the form never receives null here.
            if (configDescription != null && !configDescription.equals("") && configDescription.length() > 2000) {
                configSummary.put("error_code", "3011");
                configSummary.put("error", "Description exceeds 2000 characters");
                configSummary.put("error_description", "Description exceeds 2000 characters");
                return configSummary;
            }
            if (configDescription == null || configDescription.equals("")) {
                configDescription = "";
            }
            // Only "Deploy", in any letter case, is accepted. This check runs before the suffix
            // counter is touched, so a rejected request leaves the stored counter unchanged.
            if (actionToPerform == null || "".equals(actionToPerform) || !actionToPerform.equalsIgnoreCase("Deploy")) {
                configSummary.put("error_code", "3011");
                configSummary.put("error", "Description exceeds 2000 characters");
                configSummary.put("error_description", "Action To Perform Missing/Not Specified Correctly");
                return configSummary;
            }
            // Both branches read and increment the stored counter. For example, with a stored "41"
            // and the label "Weekly", the result is "Weekly42" and "42" is saved. A non-numeric
            // stored value throws NumberFormatException, which becomes error 3012.
            if (configLabel != null && !configLabel.equals("")) {
                //If name is given, then append a suffix at the end
                String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
                int suffixInt = new Integer(configurationSuffix).intValue() + 1;
                SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffixInt));
                configLabel += suffixInt;
            } else {
                //If no name is given, then a default one is created with the configuration suffix appended
                String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
                int suffixInt = Integer.parseInt(configurationSuffix) + 1;
                SyMUtil.updateSyMParameter("configuration-suffix", suffixInt + "");
                // Default labels depend on configName, ignoring case. For example,
                // LINUX_PATCH_INSTALL with suffix 42 gives "InstallLinuxPatch42", and unlisted
                // kinds get "MyConfiguration42".
                if (configName.equalsIgnoreCase("PATCH_INSTALL")) {
                    configLabel = "InstallWindowsPatch" + suffixInt;
                } else if (configName.equalsIgnoreCase("PATCH_UNINSTALL")) {
                    configLabel = "UninstallWindowsPatch" + suffixInt;
                } else if (configName.equalsIgnoreCase("MAC_PATCH_INSTALL")) {
                    configLabel = "InstallMACPatch" + suffixInt;
                } else if (configName.equalsIgnoreCase("LINUX_PATCH_INSTALL")) {
                    configLabel = "InstallLinuxPatch" + suffixInt;
                } else {
                    configLabel = "MyConfiguration" + suffixInt;
                }
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            actionLogger.log(Level.INFO, "## --- In initSingleConfig method.., CONFIGURATION NAME : " + configName + " , TYPE : " + configType + ", customerId : " + customerId);
            int applyType = 2;

            // The Struts module config is needed to build every form below. It is republished
            // under "moduleConfig" for later readers of the request.
            ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
            request.setAttribute("moduleConfig", moduleConfig);

            ConfigurationUtil.getInstance();
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
            multipleConfigForm.set("APPLY_ALWAYS", applyType);
            multipleConfigForm.set("DESCRIPTION", configDescription);
            multipleConfigForm.set("EXECUTION_OPTION", 3);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.TRUE);
            multipleConfigForm.set("CONFIG_TYPE", configType);
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            // configID selects the default parameters read next, and it also gates the per-patch
            // form branch further down.
            int configID = SYMConfigUtil.getConfigID(configName);
            Properties cfgParams = ConfigUtil.getConfigurationParams(configID);
            // loginid must be a Long. The role and mapping checks for it set request and form
            // flags, and it also scopes the patch system counts.
            Long loginID = (Long) apiRequest.getParameterList().get("loginid");
            boolean isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            // Both technician flags are set only when true; otherwise the form keeps its initial
            // value.
            if (isTechMapWithCG) {
                multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
            }
            if (isTechMapWithRO) {
                multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
            }

            // Retry defaults are copied from the configuration parameters unchanged, so a missing
            // key puts null into the form.
            Boolean enableRetry = (Boolean) cfgParams.get("DEFAULT_RETRY_ENABLE");
            Integer noOfRetries = (Integer) cfgParams.get("DEFAULT_RETRY_COUNT");
            Boolean enableRefreshMinRetry = (Boolean) cfgParams.get("ENABLE_REFRESH_MIN_RETRY");
            Integer minRefreshRetry = (Integer) cfgParams.get("REFRESH_MIN_RETRY");
            Boolean enableLogonStartupMinRetry = (Boolean) cfgParams.get("ENABLE_LOGON_STARTUP_MIN_RETRY");
            Integer minLogonStartupRetry = (Integer) cfgParams.get("LOGON_STARTUP_MIN_RETRY");

            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRefreshMinRetry);
            multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableLogonStartupMinRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
            // The flag is stored as the string "true" or "false", not as a Boolean.
            if (configName.equals("FIREWALL")) {
                request.setAttribute("isFirewallConfig", "true");
            } else {
                request.setAttribute("isFirewallConfig", "false");
            }

            // The check is null-safe, so a null isSWTab is treated as false.
            if (isSWTab != null && isSWTab == true) {
                ConfigurationUtil.getInstance();
                ConfigurationUtil.getInstance().setSyncStat(request);
            }

            // Only these software and patch kinds get a deployment template and a reboot message;
            // every other kind skips both.
            if (configName.equals("WINDOWS_INSTALLER") || configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL")
                    || configName.equals("SERVICEPACK_INSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")) {
                // The customer must be non-null and non-zero. Otherwise "customerAdded" is set to
                // "false" and TEMPLATE_ID and USER_ID stay unset.
                if (customerId != null && !customerId.equals(0L)) {
                    Long userID = (Long) apiRequest.getParameterList().get("userid");

                    //Checking whether individual template is selected or not.
                    if (deploymentPolicyTemplateID == null || deploymentPolicyTemplateID == -1) {
                        List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                        if (templatesList != null) {
                            Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, request);
                            if (defaultTemplateId == -1) {
                                Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                                defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
                            }
                            multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);
                            Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                            multipleConfigForm.set("USER_ID", userId);
                        }
                    } else {

                        // An explicit template ID is widened to long, and USER_ID becomes that
                        // template's owner as reported by getTemplateUser.
                        multipleConfigForm.set("TEMPLATE_ID", deploymentPolicyTemplateID.longValue());
                        Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(deploymentPolicyTemplateID.longValue());
                        multipleConfigForm.set("USER_ID", userId);
                    }
                } else {
                    request.setAttribute("customerAdded", "false");
                }

                // For PATCH_INSTALL and MAC_PATCH_INSTALL, "required software(s)" becomes
                // "required patch(s)". For SERVICEPACK_INSTALL it becomes "required
                // servicepack(s)". PATCH_UNINSTALL uses the separate uninstall message instead.
                String rebootMsg = "Desktop Central has installed the required software(s) and the computer will be rebooted";
                String unpatchrebootmsg = "Desktop Central has uninstalled the patch and the will be rebooted";
                if ((configName.equals("PATCH_INSTALL")) || (configName.equals("MAC_PATCH_INSTALL")) || (configName.equals("SERVICEPACK_INSTALL"))) {
                    if (configName.equals("PATCH_INSTALL") || configName.equals("MAC_PATCH_INSTALL")) {
                        rebootMsg = rebootMsg.replaceFirst("software", "patch");
                    } else if (configName.equals("SERVICEPACK_INSTALL")) {
                        rebootMsg = rebootMsg.replaceFirst("software", "servicepack");
                    }
                }
                if ((configName.equals("PATCH_UNINSTALL"))) {
                    multipleConfigForm.set("REBOOT_MESSAGE", unpatchrebootmsg);
                } else {
                    multipleConfigForm.set("REBOOT_MESSAGE", rebootMsg);
                }
            }// for software installation

            // The array stays null unless the exported-patch branch below runs.
            DynaActionForm[] singleConfigForm = null;


            int count = 0;

            // Per-patch sub-forms are built only for these four configuration IDs, and only when
            // the request carries an ExportPatchData DataObject.
            if (((configID == 151) || (configID == 401) || (configID == 153) || (configID == 800)) && (request.getAttribute("ExportPatchData") != null)) {

                DataObject dataObject = (DataObject) request.getAttribute("ExportPatchData");

                // A size of -1 skips the loop, so the array is later created with only the
                // template slot.
                int tablesize = dataObject.size("Patch");
                Integer reboot = 0;
                if (tablesize != -1) {
                    singleConfigForm = new DynaActionForm[tablesize + 1];
                    Row patchrow;
                    Iterator iterate = dataObject.getRows("Patch");

                    while (iterate.hasNext()) {
                        patchrow = (Row) iterate.next();
                        singleConfigForm[count + 1] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
                        singleConfigForm[count + 1].set("PATCH_ID", (Long) patchrow.get("PATCHID"));
                        singleConfigForm[count + 1].set("PATCH_NAME", patchrow.get("PATCHNAME"));
                        singleConfigForm[count + 1].set("PATCH_APPROVE", PatchUtil.getInstance().getPatchApproveStatus((Long) patchrow.get("PATCHID"), customerId));
                        singleConfigForm[count + 1].set("UPDATE_NAME", EPMPatchUtil.getInstance().getUpdateName((Long) patchrow.get("PATCHID")));
                        singleConfigForm[count + 1].set("AFFECTED_SYSTEM", PatchUtil.getInstance().getCustomerMissingSystemCount((Long) patchrow.get("PATCHID"), customerId, loginID));

                        // For a declined patch, INSTALLED_SYSTEM is taken from the
                        // declined-installed count instead of the plain installed count.
                        int affectedCount = PatchUtil.getInstance().getCustomerInstalledSystemCount((Long) patchrow.get("PATCHID"), customerId, loginID);
                        Long[] patches = new Long[1];
                        patches[0] = (Long) patchrow.get("PATCHID");
                        if (PatchUtil.getInstance().isDeclinedPatches(patches, customerId)) {
                            singleConfigForm[count + 1].set("INSTALLED_SYSTEM", PatchUtil.getInstance().getCustDeclinedInstSysCount((Long) patchrow.get("PATCHID"), customerId, loginID));

                            affectedCount = PatchUtil.getInstance().getCustDeclinedInstSysCount((Long) patchrow.get("PATCHID"), customerId, loginID);
                        } else {
                            singleConfigForm[count + 1].set("INSTALLED_SYSTEM", affectedCount);
                        }

                        // NOREBOOT equal to 0 marks that patch as needing a reboot, and one such
                        // patch sets the whole configuration's REBOOT_REQUIRED to 1. A null
                        // NOREBOOT fails on unboxing and gives error 3012.
                        if (((Integer) patchrow.get("NOREBOOT")).intValue() == 0) {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.Required", new Object[0]));
                            reboot = 1;
                        } else {
                            singleConfigForm[count + 1].set("REBOOT", I18N.getMsg("dc.patch.patchinfo.NotRequired", new Object[0]));
                        }

                        count++;
                    }
                }

                String patchStr = (String) request.getAttribute("patchStr");
                multipleConfigForm.set("patchStr", patchStr);
                // With no patch rows the array has length 1 and holds only the template form.
                if (singleConfigForm == null) {
                    singleConfigForm = new DynaActionForm[1];
                }
                // Slot 0 is replaced by the bean returned from initializeBean. The form class must
                // implement FormBeanIfc, or the cast throws.
                singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
                FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                singleConfigForm[0] = formClass.initializeBean();
                multipleConfigForm.set(configName, singleConfigForm);
                // The _COUNT value counts only the patch forms, not the template in slot 0.
                multipleConfigForm.set(configName + "_COUNT", count);
                multipleConfigForm.set("REBOOT_REQUIRED", reboot);

                // For configuration 401, a reboot-requiring patch overrides the message with the
                // "patch" wording.
                if ((reboot.intValue() == 1) && (configID == 401)) {
                    String rebootMsg = "Desktop Central has installed the required software(s) and the computer will be rebooted";
                    rebootMsg = rebootMsg.replaceFirst("software", "patch");
                    multipleConfigForm.set("REBOOT_MESSAGE", rebootMsg);
                }
            }

            multipleConfigForm.set("CURRENT_CONFIG", configName);
            multipleConfigForm.set("PLATFORM_ID", platformID);
            multipleConfigForm.set("LABEL", configLabel);
            // persistSingleConfig reads the form from the session under this key and removes it
            // there.
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType + "_" + configName));
            // The user's email is stored, but ENABLE_EMAIL_NOTIFY is false, so persistSingleConfig
            // skips alert setup for configurations built here.
            Long user_id = (Long) apiRequest.getParameterList().get("userid");
            Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
            String email = contactInfoProp.getProperty("EMAIL_ID");
            multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
            multipleConfigForm.set("EMAIL", email);

            // The resIdList request attribute becomes computer-target JSON stored in "targetData".
            // The request is later passed whole to constructConfigProps.
            List resIdList = (List) apiRequest.getHttpServletRequest().getAttribute("resIdList");
            JSONObject alltargetJSON = TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList("computer", resIdList, loginID);
            String targetData = alltargetJSON.toString();
            request.setAttribute("targetData", targetData);
            request.setAttribute("patchOperation", apiRequest.getParameterList().get("patchOperation"));
            // On success, the collection ID is read from the "collectionID" request attribute that
            // persistSingleConfig sets.
            boolean result = persistSingleConfig(request);
            if (result) {
                configSummary.put("collName", configLabel);
                configSummary.put("collID", request.getAttribute("collectionID"));
            } else {
                configSummary.put("error_code", "3012");
                configSummary.put("error_description", "Configuration Deployment Failed");
            }
        } catch (Exception ex) {
            configSummary.put("error_code", "3012");
            configSummary.put("error_description", "Configuration Deployment Failed");
            ex.printStackTrace();
        }
        return configSummary;
    }

    /**
     * Returns true once the collection is saved and either deployed immediately or recorded with
     * extension details. It returns false on any exception or when immediate deployment targets
     * more than 50 resources. It requires the session form MULTIPLE_CONFIG and the request
     * attributes toModify, state, and collId when modifying.
     */
    private boolean persistSingleConfig(HttpServletRequest request) {
        try {
            boolean modify = (Boolean) request.getAttribute("toModify");
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            out.log(Level.INFO, "In persistSingleConfig method.., CONFIGURATION NAME : " + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : " + multipleConfigForm.get("CONFIG_TYPE") + " from ip :: " + request.getRemoteHost() + " by :: " + request.getSession().getAttribute("username"));
            configActionlog.log(Level.INFO, "Configuration Details :: Config Name : " + multipleConfigForm.get("LABEL"));
            configActionlog.log(Level.INFO, "Configuration Details :: Config Category : " + multipleConfigForm.get("CURRENT_CONFIG"));
            // Collection properties are built from the request and form, and CONFIG_TYPE is then
            // set explicitly from the form.
            Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, modify);

            addCollProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
            // A modification also carries the existing collection ID, a target-changed flag and
            // the current time.
            if (modify) {
                addCollProps.put("collectionId", request.getAttribute("collId"));
                addCollProps.put("targetChanged", true);
                addCollProps.put("time", SyMUtil.getCurrentTime());
            }

            ConfigRequestHandler crh = new ConfigRequestHandler();
            // The handler request code comes from actionToPerform: 4 for a modification with value
            // 2, 2 for value 2 otherwise, and 1 for anything else. For example, a new
            // configuration with value 1 calls handleRequest(1). A null value fails on unboxing
            // and returns false.
            Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
            out.log(Level.INFO, "In persistSingleConfig method.., actionToPerform: " + actionToPerform);
            Properties collProps = null;
            if (modify && actionToPerform == 2) {
                collProps = crh.handleRequest(4, addCollProps);
            } else if (actionToPerform == 2) {
                collProps = crh.handleRequest(2, addCollProps);
            } else {
                collProps = crh.handleRequest(1, addCollProps);
            }

            // These fixed -1 values are passed unchanged to addConfigExtnDetails in both exit
            // paths.
            long templateID = -1;
            int cloneType = -1;

            // The ID is published on the request so that initSingleConfig can return it as collID.
            Long collectionID = (Long) collProps.get("collectionId");
            request.setAttribute("collectionID", collectionID);
            configActionlog.log(Level.INFO, "Configuration Details :: Collection ID : " + collectionID);

            out.log(Level.INFO, "************ Starting to add the config alert for collectionID " + collectionID + " *************");

            // These casts unbox form values, so a null EMAIL_DURATION or EMAIL_ENABLED_DAYS throws
            // and returns false.
            boolean isNotifyEnable = (boolean) multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
            String emailAddr = (String) multipleConfigForm.get("EMAIL");
            int periodicTime = (int) multipleConfigForm.get("EMAIL_DURATION");
            int emailEnableDays = (int) multipleConfigForm.get("EMAIL_ENABLED_DAYS");
            // Alert settings need notification enabled and a non-empty address. The scheduler is
            // also added only for action 2 with both numbers positive. For example, 6 and 3 log as
            // every 6 hours for 3 days.
            if (isNotifyEnable && (emailAddr != null && !emailAddr.isEmpty())) {
                out.log(Level.INFO, "Starting to add the config alert settings for collectionID " + collectionID + " with  isNotifyEnable " + isNotifyEnable + ", periodicTime " + periodicTime + ", emailEnableDays " + emailEnableDays + ", emailAddr " + emailAddr + " during persistSingleConfig");
                String alertName = "config-alert";
                AlertsUtil alertUtil = new AlertsUtil();
                alertUtil.addOrUpdateAlertSettings(collectionID, alertName, periodicTime, emailEnableDays, emailAddr);
                out.log(Level.INFO, "Config alert settings has been added successfully for collectionID " + collectionID);
                if (actionToPerform == 2 && periodicTime > 0 && emailEnableDays > 0) {
                    Long userId = (Long) collProps.get("userID");
                    String userName = (String) collProps.get("userName");
                    Long customerID = null;
                    // A null CUSTOMER_ID in the form falls back to the customer ID derived from
                    // the request.
                    if (multipleConfigForm.get("CUSTOMER_ID") == null) {
                        customerID = MSPWebClientUtil.getCustomerID(request);
                    } else {
                        customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
                    }
                    out.log(Level.INFO, "Starting to add the config alert scheduler for collectionID " + collectionID);
                    SchedulerUtil.getInstance().addNotificationScheduler(alertName, collectionID, periodicTime, emailEnableDays, emailAddr, customerID, userId, userName);
                    out.log(Level.INFO, "Alert scheduler has been created for collection id " + collectionID + " to execute every " + periodicTime + " hrs for " + emailEnableDays + " days.");
                }
            }
            out.log(Level.INFO, "************ Ended the config alert for collectionID : " + collectionID + " *************");

            int status = (int) collProps.get("actionToPerform");

            SYMConfigUtil.setInfoMessage((String) multipleConfigForm.get("LABEL"), null, status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
            // The session form is removed before the resource-count check, so it is gone even when
            // this method later returns false.
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            request.setAttribute("selectedTreeElem", "All");

            String confType = (String) multipleConfigForm.get("CONFIG_TYPE");
            configActionlog.log(Level.INFO, "Configuration Details :: Config Type : " + confType);
            // Immediate deployment needs state "ApplyNow" and the Computer type, both ignoring
            // case. Other requests record extension details with false and a resource count of 0.
            if ("ApplyNow".equalsIgnoreCase((String) request.getAttribute("state")) && "Computer".equalsIgnoreCase(confType)) {
                configActionlog.log(Level.INFO, "Configuration Details :: Deploy Immediately : true");
                // ResourceCount must be present in the session, or unboxing throws and returns
                // false. The collection already exists at this point. For example, 51 targets
                // return false, and initSingleConfig then reports error 3012.
                int resCount = (Integer) request.getSession().getAttribute("ResourceCount");
                if (resCount > 50) {
                    configActionlog.log(Level.SEVERE, "Deploy Immediately : failed: Selected target Count Exceeds 50!");
                    return false;
                }
                ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, cloneType, true, (Integer) request.getSession().getAttribute("ResourceCount"));
                // Targets are read back from the stored collection before the on-demand task
                // starts for them.
                List resList = CollectionUtil.getTargetResourceIds(collectionID);
                ConfigHandler confHandler = new ConfigHandler();
                confHandler.initiateOnDemandTask(collectionID, resList);
                return true;
            }
            configActionlog.log(Level.INFO, "Configuration Details :: Deploy Immediately : false");
            ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, cloneType, false, 0);
            return true;
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while adding single configuration to DB...", exp);
            return false;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while adding single configuration to DB...", exp);
            return false;
        }
    }
}
