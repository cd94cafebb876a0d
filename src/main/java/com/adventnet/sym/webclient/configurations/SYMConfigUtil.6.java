package com.adventnet.sym.webclient.configurations;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil{

    private static Logger out = Logger.getLogger("ConfigLogger");
    
    private static Hashtable configID = new Hashtable();

    /**
     * This method adds the targets to be applied for the configuration.
     * @throws java.lang.Exception 
     */
    public static List addTargetData(DynaActionForm multipleConfigForm, HttpServletRequest request) throws SyMException, Exception {
        boolean isOldTask = false;
        if(request.getAttribute("ismigrateTask")!=null){
        // The attribute must be a Boolean; the cast fails for any other type.
        isOldTask =        (Boolean) request.getAttribute("ismigrateTask");
        }        
        String targetString = "";
        if(!isOldTask){
        // A request parameter takes priority over a request attribute of the same name.
        targetString = request.getParameter("targetData");
        if(targetString == null){
            targetString = (String) request.getAttribute("targetData");
        }
        }
        else{
           // Migrated tasks must carry the targets as a JSONObject attribute. They are serialised
           // here and then go through the same decode and parse as string input.
           JSONObject jobj = (JSONObject) request.getAttribute("targetData");
            targetString   = jobj.toString();
        }
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        Long loginID = SYMClientUtil.getLoginId(request);
        // When no login ID can be resolved from the request, the LOGINID request attribute is used
        // instead.
        loginID = loginID ==null?(Long)request.getAttribute("LOGINID"):loginID;
        List filterDOList;
        // A null or empty target string falls back to the form's validation-logic entries and
        // their count.
        if(targetString != null && !targetString.equals("")){
            // The string is URL-decoded before JSON parsing, so encoded input such as "%7B"
            // becomes "{".
            targetString = URLDecoder.decode(targetString,"UTF-8");
            JSONObject targets =  new JSONObject(targetString);
            out.log(Level.INFO, "Target data for collection is "+targetString.toString());
            filterDOList = PersistFilter.getInstance().getNewTargetDOList(targets,loginID,configType);
        }
        else {
            DynaActionForm[] validationLogicForm = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");
            int targetCount = (Integer)multipleConfigForm.get("VALIDATION_LOGIC_COUNT");
             filterDOList  = getTargetDOList(validationLogicForm, targetCount, request);
        }        
        out.log(Level.INFO, "Target Data Added...");
        return filterDOList;
    }
    
    
        /**
     * This method adds the collection-related configurations to be applied.
     * @throws com.adventnet.persistence.DataAccessException 
     */
    public static DataObject addCollectionData(DynaActionForm multipleConfigForm, int status) throws DataAccessException, SyMException {
        DataObject collectionDO = ConfigurationUtil.getInstance().createCollectionDO(multipleConfigForm, status);
        out.log(Level.INFO, "Collection DO constructed ");
        return collectionDO;
    }

    public static Properties constructCollectionProps(HttpServletRequest request, int status, boolean modify) throws DataAccessException, SyMException, Exception {
        Properties collProps = new Properties();
        Properties configProps = new Properties();
        List configDOList = new ArrayList();
        DataObject collectionDO = null;
        ArrayList configOrderList = (ArrayList) request.getSession().getAttribute("configList");
        int order = 0;
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        // Validation runs only for status 1: a target that fails validation, or any configuration
        // form that fails, switches status to 9, and the loop stops at the first failing form.
        // Other statuses skip validation and pass through unchanged.
        if (status == 1) {
            ConfigDetailsAction.getInstance().setTarget(request, multipleConfigForm);
            if (validateTarget(request)) {
                for (int i = 0; i < configOrderList.size(); i++) {
                    Properties cfgParams = (Properties) configOrderList.get(i);
                    String formName = cfgParams.getProperty("NAME");
                    if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler"))) {
                        boolean valid = validateConfiguration(multipleConfigForm, formName);
                        if (!valid) {
                            status = 9;
                            break;
                        }
                    }
                }
            } else {
                status = 9;
            }
        }
        configProps.put("status", status);
        configProps.put("MULTIPLE_CONFIG", multipleConfigForm);

        // patch configuration details, when the form carries them
        String patchStr = (String) multipleConfigForm.get("patchStr");
        if (patchStr != null) {
            configProps.put("patchStr", patchStr);
        }
        // CUSTOMER_ID is filled in only when the form lacks one. For MSP API calls the customer
        // comes from the thread-local value, parsed as a long, which fails if it is not numeric.
        // All other calls take it from the request.
        if (multipleConfigForm.get("CUSTOMER_ID") == null) {
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && request.getAttribute("fromAPI") != null && request.getAttribute("fromAPI").equals("true")) {
                Long customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
                multipleConfigForm.set("CUSTOMER_ID", customerID);
            } else {
                Long customerId = MSPWebClientUtil.getCustomerID(request);
                multipleConfigForm.set("CUSTOMER_ID", customerId);
            }
        }
        collectionDO = addCollectionData(multipleConfigForm, status);
        collProps.put("isFileFolderConfig", false);
        collProps.put("containsCustomScriptConfig", false);
        collProps.put("isSWConfig", false);
        collProps.put("isUSBConfig", false);
        collProps.put("isOSXConfig", false);
        collProps.put("isTargetBasedConfig", false);

        for (int i = 0; i < configOrderList.size(); i++) {
            Properties cfgParams = (Properties) configOrderList.get(i);
            String formName = cfgParams.getProperty("NAME");
            if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler"))) {
                // Non-configuration pages in the wizard list are skipped, so order counts only
                // real configurations, starting at 0.
                int configid = getConfigID(formName);
                configProps.put("CONFIG_ID", configid);
                configProps.put("CONFIG_NAME", formName);
                DataObject configDO = constructConfigurationDO(configProps);
                Object[] configObj = new Object[2];
                configObj[0] = configDO;
                // Each entry pairs a configuration DataObject with its position. When IS_TOOLS is
                // set, the scheduler entry is appended last with the next order value.
                configObj[1] = order;
                configDOList.add(configObj);
                order++;

                // Flag the collection by the kind of configuration it contains
                int currentConfigID = getConfigID(formName);
                if (currentConfigID == 124) {
                    collProps.put("isSWConfig", true);
                } else if (currentConfigID == 121 || currentConfigID == 415 || currentConfigID == 815) {
                    collProps.put("containsCustomScriptConfig", true);
                } else if (currentConfigID == 171) {
                    collProps.put("isUSBConfig", true);
                } else if (currentConfigID == 130) {
                    collProps.put("isFileFolderConfig", true);
                } else if (currentConfigID == 114) {
                    collProps.put("isShortcutConfig", true);
                } else if (currentConfigID == 102) {
                    collProps.put("isDisplayConfig", true);
                } else if (currentConfigID == 132) {
                    collProps.put("isAppearanceAndPersonalizationConfig", true);
                } else if (currentConfigID == 137) {
                    collProps.put("isFontConfig", true);
                } else if (currentConfigID == 110) {
                    collProps.put("isCustomRegistryConfig", true);
                } else if (currentConfigID == 406) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 405) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 410) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 409) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 408) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 411) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 407) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 413) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 414) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 133) {
                    collProps.put("isWirelessConfig", true);
                } else if (currentConfigID == 135) {
                    collProps.put("isCertificateConfig", true);
                } else if (currentConfigID == 120) {
                    collProps.put("isIPPrinter", true);
                }
                out.log(Level.FINEST, "Configuration Data Added in DO... for property :" + formName);
            }
        }
        boolean isTools = (Boolean) multipleConfigForm.get("IS_TOOLS");
        collProps.put("isTools", isTools);

        if (isTools) {
            Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_CLIENT_COMPUTERS");
            collProps.put("rebootClientComputers", rebootValue);
            String property = "SCHEDULER";
            DynaActionForm[] schedulerFormArr = (DynaActionForm[]) multipleConfigForm.get(property);
            // A scheduler form must exist at index 0 whenever IS_TOOLS is true, or this throws.
            DynaActionForm schedulerForm = (DynaActionForm) schedulerFormArr[0];
            String label = (String) multipleConfigForm.get("LABEL");
            schedulerForm.set("NAME_OF_TASK",label);
            schedulerForm.set("ACTION", 1);
            schedulerForm.set("OVERWRITE",Boolean.TRUE);
            schedulerForm.set("APPLN_NAME", "wscript.exe");
            int configid = getConfigID(property);
            configProps.put("CONFIG_ID", configid);
            configProps.put("CONFIG_NAME", property);
            DataObject configDO = constructConfigurationDO(configProps);
            Object[] configObj = new Object[2];
            configObj[0] = configDO;
            configObj[1] = order;
            configDOList.add(configObj);
            order++;
            out.log(Level.FINEST, "Configuration Data Added in DO... for property :" + property);
        }
        out.log(Level.INFO, "Configuration Data Added in DO...");
        // Target data is built only after all configuration entries. A decode or JSON parse
        // failure there propagates, so no properties are returned.
        List filterDOList = addTargetData(multipleConfigForm, request);
        collProps.put("isModified", modify);
        collProps.put("actionToPerform", status);
        collProps.put("isPatchConfig", Boolean.FALSE);
        collProps.put("isSPConfig", Boolean.FALSE);
        // This replaces the flag set in the loop above. Only config IDs 121 and 415 count here, so
        // a collection whose only script-type entry is 815 ends up with false.
        collProps.put("containsCustomScriptConfig", containsCustomScriptConfig(configDOList));
        collProps.put("collectionDO", collectionDO);
        collProps.put("configDOList", configDOList);
        collProps.put("filterDOList", filterDOList);
        HttpSession session = request.getSession();
        Long userID = (Long) session.getAttribute("USER_ID");
        // The user ID is cached in the session after the first lookup, so later calls reuse it.
        if (userID == null) {
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            session.setAttribute("USER_ID", userID);
        }
        collProps.put("userID", userID);
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        if (loginName != null) {
            collProps.put("userName", loginName);
        }
        // Requests flagged fromSDP always override the user ID and name with the SDP system user.
        // This happens after the login name is set, so the override wins.
        if (request.getAttribute("fromSDP") != null && request.getAttribute("fromSDP").equals("true")) {
            collProps.put("userID", DCCoreUserHandler.getUserID("SDP-SYSTEM-USER"));
            collProps.put("userName", "SDP-SYSTEM-USER");
        }
        return collProps;
    }
    
    /**
     * This method persists a new collection built from the configuration form in the session.
     * @throws com.adventnet.persistence.DataAccessException 
     * @throws java.lang.Exception 
     */
    public static void persistCollection(HttpServletRequest request, int status) throws DataAccessException, SyMException, Exception {
        out.log(Level.INFO, "Beginning collection addition in persistCollection...");
        boolean modify = false;
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        // Only the values "Computer" or "User" are copied, in canonical case and
        // case-insensitively. Any other value leaves CONFIG_TYPE unset in the properties.
        Properties addCollProps = constructCollectionProps(request, status, modify);
        if("Computer".equalsIgnoreCase(configType)){
            addCollProps.put("CONFIG_TYPE", "Computer");
        } else if("User".equalsIgnoreCase(configType)){
            addCollProps.put("CONFIG_TYPE", "User");
        }
        Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Properties collProps = null;
        // When actionToPerform is 2 the handler is called with 2; any other value uses 1.
        if (actionToPerform.intValue() == 2) {
            collProps = crh.handleRequest(2, addCollProps);
        } else {
            collProps = crh.handleRequest(1, addCollProps);
        }
        // The new collection ID is kept in the session, where persistModifiedCollection reads it
        // later.
        Long collectionID = (Long) collProps.get("collectionId");
        request.getSession().setAttribute("collectionID", collectionID);
        // The template ID stays -1 when the form has no TEMPLATE_TYPE; any other value must parse
        // as a long.
        long templateID = -1;
        if (multipleConfigForm.get("TEMPLATE_TYPE") != null) {
            templateID = Long.parseLong(multipleConfigForm.get("TEMPLATE_TYPE").toString());
        }

        // Clone type: 1 for all computers, 2 for failed ones, 3 otherwise
        int cloneType = -1;
        // A missing CLONE_TYPE and the value "--" both leave cloneType at -1.
        if (multipleConfigForm.get("CLONE_TYPE") != null) {
            String cloneTypeStr = multipleConfigForm.get("CLONE_TYPE").toString();
            if (!cloneTypeStr.equalsIgnoreCase("--")) {
                if (cloneTypeStr.equalsIgnoreCase("All")) {
                    cloneType = 1;
                } else if (cloneTypeStr.equalsIgnoreCase("Failed")) {
                    cloneType = 2;
                } else {
                    cloneType = 3;
                }
            }
        }
        ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, cloneType, false, 0);
        // The status shown to the user comes from the handler result, not from the value passed
        // in.
        status = ((Integer) collProps.get("actionToPerform"));
        setInfoMessage((String) multipleConfigForm.get("LABEL"), null, status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
    }
    
    /**
     * This method modifies the collection-related configurations to be applied.
     * @throws com.adventnet.persistence.DataAccessException 
     * @throws java.lang.Exception
     */
    public static void persistModifiedCollection(HttpServletRequest request, int status) throws DataAccessException, SyMException, Exception {
        out.log(Level.INFO, "Begining collection modification in persistModifiedCollection...");
        // This relies on a collection ID already stored in the session; it may be null if none was
        // set.
        Long collectionID = (Long) request.getSession().getAttribute("collectionID");
        out.log(Level.INFO, "Modifying configuration with collection ID {0}...", new Object[]{collectionID});
        boolean modify = true;

        Properties modifyCollProps = constructCollectionProps(request, status, modify);
        Long time = System.currentTimeMillis();
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        // This is always false here; a target change is not detected in this method.
        boolean targetChanged = Boolean.FALSE;

        Vector currentConfig = new Vector();
        List configList = (List) request.getSession().getAttribute("configList");
        for (int i = 0; i < configList.size(); i++) {
            Properties formProperty = (Properties) configList.get(i);
            String formName = formProperty.getProperty("NAME");
            // Unlike constructCollectionProps, "scheduler" is not excluded, so it appears in
            // currentConfigList when present in the session list.
            if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary"))) {
                currentConfig.add(formName.trim());
            }
        }
        modifyCollProps.put("currentConfigList", currentConfig);

        modifyCollProps.put("collectionId", collectionID);
        modifyCollProps.put("targetChanged", targetChanged);
        modifyCollProps.put("time", time);
        Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Properties collProps = null;
        // When actionToPerform is 2 the handler is called with 4; any other value uses 3.
        if (actionToPerform.intValue() == 2) {
            collProps = crh.handleRequest(4, modifyCollProps);
        } else {
            collProps = crh.handleRequest(3, modifyCollProps);
        }
        status = (Integer) collProps.get("actionToPerform");
        setInfoMessage((String) multipleConfigForm.get("LABEL"), "dc.conf.collist.modified", status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
    }

    public static boolean containsCustomScriptConfig(List configDOList) throws SyMException {
        boolean containsScriptConfig = false;
        try {
            for (int i = 0; i < configDOList.size(); i++) {
                Object[] configObj = (Object[]) configDOList.get(i);
                DataObject configDO = (DataObject) configObj[0];
                // Each list element must be an Object[] holding a DataObject with a ConfigData row
                // first.
                Integer configID = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                if (configID.intValue() == 121 || configID.intValue() == 415) {
                    containsScriptConfig = true;
                    break;
                }
            }
            return containsScriptConfig;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Exception while checking whether the configuration contains Custom Script Config.", ex);
            throw new SyMException(1001, "Exception while checking whether the configuration contains Custom Script Config.", ex);
        }
    }
    public static List getTemplateCollectionIDs() throws DataAccessException, SyMException{
         // With a null criteria, every CollectionTemplate row is read.
         DataObject dataObject = SyMUtil.getPersistence().get("CollectionTemplate", (Criteria) null);
        Iterator it = dataObject.getRows("CollectionTemplate");
        List collectionIDList = new ArrayList();
        while (it.hasNext()) {
                Row row = (Row) it.next();
                Long collectionID = (Long)row.get("COLLECTION_ID");                
                collectionIDList.add(collectionID);
        }
        System.out.println("template collectionIDList :"+collectionIDList);
        return collectionIDList;
    }
    
    public static Properties getConfigCountByStatus(Long userID, String domainName, Long remoteOfficeID, Integer configType, boolean isSWConfig, boolean isPatchConfig,Integer category,String configName,Integer platFormID,
            String viewType,Properties userProps) throws Exception {
        Properties props = new Properties();
        Long startTime = null;
        Long endTime = null;
        Integer configID = null;
        // Precedence is SW, then patch, then a non-empty configName, so a later match overrides an
        // earlier one. With none of these set, configID stays null.
        if (isSWConfig) {
            configID = 124;
        }
        if (isPatchConfig) {
            configID = 151;
        }
        if(configName!= null && !configName.equals("")){
        configID = ConfigUtil.getConfigID(configName);
        }
        Properties configProperties = getConfigProperties(startTime, endTime, userID, domainName, remoteOfficeID, configType, category, configID, platFormID, viewType);
        // draftCount is the sum of six status counts: 1, 9, 25, 15, 13 and 14.
        int count = ViewDataProvider.getCollectionCount(1, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(9, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(25, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(15, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(13, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(14, configProperties,userProps);
        props.setProperty("draftCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(2, configProperties,userProps);
        props.setProperty("readyToExecuteCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(3, configProperties,userProps);
        // inProgressCount adds statuses 3 and 10, and executedCount below adds 4 and 11.
        count = ViewDataProvider.getCollectionCount(10, configProperties,userProps)+count;
        props.setProperty("inProgressCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(4, configProperties,userProps);
        count = ViewDataProvider.getCollectionCount(11, configProperties,userProps)+count;
        props.setProperty("executedCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(5, configProperties,userProps);
        props.setProperty("suspendedCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(75, configProperties,userProps);
        props.setProperty("expiredCount", String.valueOf(count));
        // Status 25 is also summed into draftCount above, so these collections appear in both
        // draftCount and errorOccuredCount.
        count = ViewDataProvider.getCollectionCount(25, configProperties,userProps);
        props.setProperty("errorOccuredCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(16, configProperties,userProps);
        props.setProperty("retryInProgressCount", String.valueOf(count));
        // A null status is passed here, and the result is stored as totalConfigCount.
        count = ViewDataProvider.getCollectionCount(null, configProperties,userProps);
        props.setProperty("totalConfigCount", String.valueOf(count));
        return props;
    }

    public static void setGlobalAndMyConfigCount(HttpServletRequest request, boolean config,String type,Properties userProps) throws Exception {
        Integer configID = null;
        if (config) {
            // type must not be null here or at the PATCH_TAB check below, even when config is
            // false.
            if (type.equals("PATCH_TAB")) {
                configID = 151;
            }else if(type.equals("SW_TAB")){
                configID = 124;
                   }

        }
        Properties configProps = new Properties();
        if (configID != null) {
            configProps.put("configID", configID);
        }
        // Counted before userID is added to configProps, so this covers all users. The same
        // Properties object is then narrowed for myConfigCount.
        int globalConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
        request.setAttribute("currentusername", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        Long userID = null;
                userID = (Long) request.getSession().getAttribute("USER_ID");
                // If the user ID lookup fails, the error is only logged. myConfigCount is then
                // computed without a user filter and equals the global count.
                try {
                    if (userID == null) {
                        userID = SyMUtil.getInstance().getLoggedInUserID();
                        request.getSession().setAttribute("USER_ID", userID);
                    }
                } catch (Exception exp) {
                    out.log(Level.WARNING, "Exception while getting user ID...", exp);
                }
            
            if (userID != null) {
                configProps.put("userID", userID);
            }
       int myConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
       // With no patch configurations, count the patch scan configurations instead
       if(type.equals("PATCH_TAB") && globalConfigCount == 0){
           configID = 153;
           configProps.put("configID", configID);
           // configProps still holds userID at this point, so this replacement global count covers
           // only the current user's patch scan configurations.
           globalConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
       }
        request.setAttribute("GLOBAL_CONFIG_TOTAL_COUNT", globalConfigCount);
        request.setAttribute("MY_CONFIG_TOTAL_COUNT", myConfigCount);
    }
}
