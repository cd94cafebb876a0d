package com.adventnet.sym.webclient.configurations;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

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
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONObject;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil
{
    private static Logger out = Logger.getLogger("ConfigLogger");

    private static boolean fetchConfig = true;
    private static Hashtable configID = new Hashtable();
    private static Hashtable configName = new Hashtable();

    public static ActionForward populate(Long collectionID, boolean isSingleConfig, HttpServletRequest request, ActionMapping mapping)
            throws DataAccessException, SyMException, Exception {
        String sourceMethod = "populate";

        String selectedTab = "Configurations";
        out.log(Level.INFO, "In populate method,  collectionID :" + collectionID + "\t isSingleConfig: " + isSingleConfig);

        DynaActionForm multipleConfigForm = getDynaActionForm(mapping, "MULTIPLE_CONFIG");
        populateConfigTemplateinForm(collectionID, isSingleConfig, multipleConfigForm, request, mapping);
        if (!isSingleConfig) {
            // Multi-config views forward by the current wizard step. Single-config views forward
            // to "SINGLE_" plus the current config name, with tab suffixes added below.
            ActionForward fwd = mapping.findForward(getCurrentStep(request));
            return fwd;
        }

        String forwardToURL = "SINGLE_" + multipleConfigForm.get("CURRENT_CONFIG");
        String swDepTab = request.getParameter("SW_TAB");
        if (swDepTab != null && !swDepTab.equals("")) {
            forwardToURL = forwardToURL + "_SW_TAB";
            request.setAttribute("SW_TAB", "true");
            selectedTab = "SWDeploy";
        }
        String patchTab = request.getParameter("PATCH_TAB");
        // The "PatchMgmt" test cannot be true here, because selectedTab is only ever
        // "Configurations" or "SWDeploy" at this point. Both tab parameters together give the
        // suffix "_SW_TAB_PATCH_TAB", with "_PMP" appended on that edition.
        if ((patchTab != null && !patchTab.equals("")) || "PatchMgmt".equalsIgnoreCase(selectedTab)) {
            forwardToURL = forwardToURL + "_PATCH_TAB";
            request.setAttribute("PATCH_TAB", "true");
            request.setAttribute("selectedMainTree", "deployment");
            request.setAttribute("selectedTreeElem", "viewConfig");
            selectedTab = "PatchMgmt";
            forwardToURL = (CustomerInfoUtil.isPMP()) ? forwardToURL.concat("_PMP") : forwardToURL;
        }

        // The session keeps the last selected tab, so it carries across requests.
        request.getSession().setAttribute("selectedTab", selectedTab);
        ActionForward forward = mapping.findForward(forwardToURL);
        return forward;
    }

    /*
     * This method os used to remove the config data id for clone config modifications
     */
    public static void removeConfigDataItemIDForCloneConfig(DynaActionForm[] multiFormBean, HttpServletRequest request,
            String configName) {
        Integer configID = getConfigID(configName);
        boolean isCofigDataItemExt = ConfigUtil.isConfigDataItemExtented(configID);
        if (isCofigDataItemExt && multiFormBean != null) {
            out.log(Level.INFO, "Removing eixst config data item id for configName {0} ",
                                   configName);
            for (int k = 0; k < multiFormBean.length; k++) {

                DynaActionForm dynaForm1 = multiFormBean[k];
                // This unboxing throws if CONFIG_DATA_ITEM_ID is null. The same holds for PAIR_ID
                // below.
                long configDataItemID = (Long) dynaForm1.get("CONFIG_DATA_ITEM_ID");
                // Only forms that already point at a stored item are changed. The old ID is kept
                // in OLD_CONFIG_DATA_ITEM_ID, and IS_CLONE_CONFIG marks the form, so later code
                // can link the clone to its source while -1 forces an insert.
                if (configDataItemID > -1) {
                    dynaForm1.set("OLD_CONFIG_DATA_ITEM_ID", configDataItemID);
                    dynaForm1.set("IS_CLONE_CONFIG", true);
                    dynaForm1.set("CONFIG_DATA_ITEM_ID", -1L);
                }
            }
        }
    }

    public static void removepairIDForCloneFileBackupConfig(DynaActionForm[] multiFormBean) {
        if (multiFormBean != null) {
            out.log(Level.INFO, "Removing eixst pair id for FILE_BACKUP CONFIG");
            for (int k = 0; k < multiFormBean.length; k++) {

                DynaActionForm dynaForm1 = multiFormBean[k];
                long configDataItemID = (Long) dynaForm1.get("PAIR_ID");
                if (configDataItemID > -1) {
                    dynaForm1.set("PAIR_ID", -1L);
                }
            }
        }

    }

    public static int getConfigID(String configName) {
        // Both lookups return a miss (-1 or null) when fetchConfig() is false, as well as when the
        // name or ID is unknown. The whole cached table is logged to help diagnose the miss.
        if (fetchConfig()) {
            Integer confID = (Integer) configID.get(configName);
            if (confID == null) {
                out.log(Level.WARNING, "Config ID  is null for given config name: " + configName + "\t" +
                        " configID Hashtable present in the memory: " + configID);
                return -1;
            }

            return confID.intValue();
        }
        return -1;
    }

    public static String getConfigName(Integer configID) {
        String cfgName = null;

        if (fetchConfig()) {
            cfgName = (String) configName.get(configID);
        }
        if (cfgName == null) {
            out.log(Level.WARNING, "Config Name is null for given configID: " + configID + "\t" +
                    " configHash present in the memory: " + configName);
        }
        return cfgName;
    }

    public static DataObject constructConfigurationDO(Properties configProps)
            throws DataAccessException, SyMException {
        DynaActionForm multipleConfigForm = (DynaActionForm) configProps.get("MULTIPLE_CONFIG");
        String configName = (String) configProps.get("CONFIG_NAME");
        DynaActionForm[] singleConfigForm = (DynaActionForm[]) (DynaActionForm[]) multipleConfigForm.get(configName);
        FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
        int configCount = (Integer) multipleConfigForm.get(configName + "_COUNT");
        // The form array is trimmed to the submitted count before any clone reset, so the reset
        // and getDataObject only see the forms actually in use.
        singleConfigForm = configFormArray(singleConfigForm, configCount);

        // Construct ConfigData and ConfigDataStatus DO
        Object configDataID = null;
        int configid = getConfigID(configName);
        DataObject configDO = null;
        List configList = null;
        Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("IS_USERDEF_TEMPLATE");
        // For a user-defined template, existing item IDs are reset to -1 before the DataObject is
        // built, so the save inserts new rows instead of updating the template's rows. FILE_BACKUP
        // also clears PAIR_ID for the same reason.
        if (isUserDefTemplate) {
            removeConfigDataItemIDForCloneConfig(singleConfigForm, null, configName);
            if (configName.equals("FILE_BACKUP")) {
                removepairIDForCloneFileBackupConfig(singleConfigForm);
            }
        }

        // These config IDs choose the builder. Patch IDs and software package IDs get one
        // ConfigData row set per listed ID, the next group gets one per form count, and all others
        // get a single row set. The form bean then fills the chosen DataObject.
        if ((configid == 151) || (configid == 401) || (configid == 153) || (configid == 800)) {
            configDO = createPatchDO(configProps);
        } else if ((configid == 124) || (configid == 451) || (configid == 803) || (configid == 452)) {
            configDO = createSWPackageDO(configProps);
        } else if ((configid == 409) || (configid == 408) || (configid == 411) || (configid == 413)) {
            configDO = createMultipleConfigDataDO(configProps, configCount);
        } else {
            configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
        }

        configDO = formClass.getDataObject(multipleConfigForm, singleConfigForm, configDO);
        return configDO;
    }

    private static List getTargetDOList(DynaActionForm[] validationLogicForm, int targetCount,
            HttpServletRequest request)
            throws SyMException, Exception {

        //get filter DO list
        List filterDOList = new ArrayList();

        if (targetCount != 0) {
            // If there are more than one filters to be saved.
            for (int filterIndex = 1; filterIndex <= targetCount; filterIndex++) {
                Object[] filterObj = new Object[2];

                // Skip indices that lie beyond the submitted forms
                if (filterIndex < validationLogicForm.length) {
                    filterObj[0] = createTargetDO(validationLogicForm, filterIndex, request);
                    filterObj[1] = filterIndex;
                    filterDOList.add(filterObj);
                }
            }
        } else {
            // There is only one filter to be saved
            DataObject filterDO = createTargetDO(validationLogicForm, 0, request);
            if (filterDO != null) {
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                filterObj[1] = 0;
                filterDOList.add(filterObj);
            }
        }
        out.log(Level.FINEST, "Constructed Filter DO list.");
        return filterDOList;
    }
    private static Vector addAddtionalComputerCGCriteria(DynaActionForm[] vlArray, int filterIndex, Vector typeVec) {
        DynaActionForm validationLogic = vlArray[filterIndex];
        String nameSpace = (String) validationLogic.get("environmentValue");			
        String includeType = (String) validationLogic.get("includeType");
        String includeValue = (String) validationLogic.get("includeValue");
        String includeValueDN = (String) validationLogic.get("includeValueDN");
        String techSelectedCGs = (String) validationLogic.get("techSelectedCG");
        // techSelectedCG is a comma-separated list of group names. Each trimmed name becomes its
        // own ScopeFilter, and it takes the next index in typeVec so indices stay contiguous after
        // the existing criteria. A null techSelectedCG throws here.
        String[] valueSTTemp = techSelectedCGs.split(",");
        for (int i = 0; i < valueSTTemp.length; i++) {
            includeValue = valueSTTemp[i].trim();
            String includeValueNS = nameSpace;
            out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[]{includeType,includeValue,includeValueDN,includeValueNS});


            // The group ID is turned into a string by concatenation, so a null return becomes the
            // text "null".
            String custGrpID = CustomGroupingHandler.getCustomGroupID(includeValue)+"";

            FilterComponent fct = FilterUtil.createFilterComponent("ScopeFilter", includeValue, custGrpID, includeValueNS);


            fct.setFilterIndex(typeVec.size());
            typeVec.add(fct);
        }
        return typeVec;
    }


    private static DataObject createTargetDO(DynaActionForm[] validationLogicForm, int filterIndex,
            HttpServletRequest request)
            throws SyMException, Exception {
        Hashtable filters = new Hashtable();
        String configType = null;
        Boolean isTargetBasedConfig = false;
        // Without a request, the config type stays null and target-based mode stays false, so no
        // technician group criteria or RBCA flags are applied.
        if(request!=null){
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            configType = (String) multipleConfigForm.get("CONFIG_TYPE");
            isTargetBasedConfig	= (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
        }

        Vector typeVec = ConfigurationUtil.getInstance().getValLogicType(validationLogicForm, filterIndex);
        filters.put("isTechMappedwithCG",Boolean.FALSE);
        filters.put("isTechMappedwithRO",Boolean.FALSE);
        if(request!=null){
            ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
            filters.put("isTechMappedwithCG",request.getAttribute("isTechMappedWithCG"));
            filters.put("isTechMappedwithRO",request.getAttribute("isTechMappedWithRO"));
            // The extra computer group criteria are added only for User configs when the
            // technician is mapped to custom groups. The request attribute is unboxed here, so it
            // must have been set by setRBCASettingsForTechnician above.
            if ((Boolean) request.getAttribute("isTechMappedWithCG") && (configType!= null && configType.equalsIgnoreCase("User"))) {
                typeVec = addAddtionalComputerCGCriteria(validationLogicForm, filterIndex, typeVec);
            }
        }
        // The criteria vector goes under the integer key 100, alongside the string keys that
        // constructFilterDO reads.
        filters.put(100, typeVec);
        filters.put("isTargetBasedConfig", isTargetBasedConfig);
        DynaActionForm validationLogic = validationLogicForm[filterIndex];
        if (isTargetBasedConfig) {
            String includeValueDN = (String) validationLogic.get("includeValueDN");
            filters.put("Target_CustomGroup_Id", includeValueDN);
        }
        int env = ((Integer) validationLogic.get("environmentType")).intValue();

        filters.put("ENVIRONMENT_TYPE", env);
        String envName = (String)validationLogic.get("environmentValue");

        filters.put("DOMAIN_NETBIOS_NAME", envName);
        String branchLabel = (String)validationLogic.get("branchLabel");
    
        filters.put("BRANCH_LABEL",branchLabel);
    filters.put("TECH_SELECTED_CG", (String) validationLogic.get("techSelectedCG"));
        // A filter DataObject is built only when at least one criterion exists. Otherwise null
        // tells the caller there is nothing to save.
        if (typeVec.size() > 0) {

            DataObject filterDO = FilterHandler.getInstance().constructFilterDO(filters);
            out.log(Level.INFO, "Filter DO created..." + filterDO);
            return filterDO;
        }

        return null;
    }
    public static DataObject createSWPackageDO(Properties configProps) {
        DataObject configDO = null;
        try {
            String swPackStr = (String) configProps.get("swPackStr");
            if (swPackStr != null && !swPackStr.equals("")) {
                // One ConfigData and ConfigDataStatus pair is made per ID in the list. The first
                // pass creates the DataObject, and later passes copy only those two rows into it.
                // For "5, 9, 12" that gives three row pairs in one DataObject.
                ArrayList packArray = convertAsLongList(swPackStr, ", ");
                for (int i = 0; i < packArray.size(); i++) {
                    if (configDO != null) {
                        DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                        Row configrow = configNewDo.getRow("ConfigData");
                        Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                        configDO.addRow(configrow);
                        configDO.addRow(configdataStatus);

                    }
                    else {
                        configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);

                    }
                }
            }
            else {
                configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
            }
        }
        catch (Exception e) {
            out.log(Level.FINEST, "createSWPackageDO - Multiple package addition.........");

        }
        return configDO;
    }

    private static DataObject createPatchDO(Properties configProps) {
        DataObject configDO = null;
        try {
            String patchId = (String) configProps.get("patchStr");
            if (patchId != null && !patchId.equals("")) {
                ArrayList PatchArray = convertAsLongList(patchId, ", ");
                for (int i = 0; i < PatchArray.size(); i++) {
                    if (configDO != null) {
                        DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                        Row configrow = configNewDo.getRow("ConfigData");
                        Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                        configDO.addRow(configrow);
                        configDO.addRow(configdataStatus);

                    }
                    else {
                        configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                    }
                }
            }
            else {
                configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
            }
        }
        catch (Exception e) {
            out.log(Level.FINEST, "As Defined Configuration is patch, Merge the MSPatch and PatchStoreLocation Table Datas");

        }
        return configDO;
    }

    private static DataObject createMultipleConfigDataDO(Properties configProps, Integer configCount) {
        DataObject configDO = null;
        try {
            // The loop condition runs the body once even when configCount is zero or negative, so
            // at least one ConfigData row is always built. For a count of 3 the result holds one
            // base DataObject plus two more ConfigData and ConfigDataStatus row pairs.
            for (int i = 0; i < configCount || i == 0; i++) { //Atleast one data object need to be created
                if (configDO != null) {
                    DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                    Row configrow = configNewDo.getRow("ConfigData");
                    Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                    configDO.addRow(configrow);
                    configDO.addRow(configdataStatus);

                } else {
                    configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);

                }
            }
        } catch (Exception e) {
            out.log(Level.FINEST, "Error adding multiple rows");

        }

        return configDO;
    }

    /**
     * Fetches service details from Database and returns consolidated JSONArray
     *
     * @return JSONArray
     **/
    public static JSONArray getServiceDetailsJSON() {

        JSONArray servJSONArray = new JSONArray();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ServiceEntry"));
            sq.addSelectColumn(new Column(null, "*"));

            DataObject servDO = (DataObject) com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(sq);
            Iterator iter = servDO.getRows("ServiceEntry");

            while (iter.hasNext()) {
                Row servRow = (Row) iter.next();

                // Each service becomes a three-item array in this order: name, display name,
                // description.
                ArrayList serviceObj = new ArrayList();
                serviceObj.add(servRow.get("SERVICE_NAME"));

                String display_name = (String) servRow.get("DISPLAY_NAME");
                String description = (String) servRow.get("DESCRIPTION");

                // An INPUT_TYPE of 2 means the stored name and description are I18N keys that are
                // resolved here. Other rows are used as stored.
                if (((Integer) servRow.get("INPUT_TYPE")).intValue() == 2) {
                    display_name = I18N.getMsg(display_name, new Object[0]);
                    description = I18N.getMsg(description, new Object[0]);
                }

                serviceObj.add(display_name);
                serviceObj.add(description);
                servJSONArray.put(serviceObj);

            }
        } catch (Exception ex) {
        }

        return servJSONArray;
    }

    public static boolean validateCollection(HttpServletRequest request) {
        List configList = (List) request.getSession().getAttribute("configList");
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        boolean valid = false;

        // The target is checked first, and if it fails, no configuration is validated.
        valid = validateTarget(request);

        if (valid) {
            valid = true;
            // Wizard pages that are not configurations (add list, target, summary, scheduler) are
            // skipped. Every remaining form must pass validation, and once one fails, the && skips
            // validating the rest.
            for (int i = 0; i < configList.size();)
            {
                Properties cfgParams = (Properties) configList.get(i);

                String formName = cfgParams.getProperty("NAME");
                if (formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler")) {
                    i++;
                    continue;
                }

                valid = valid && validateConfiguration(multipleConfigForm, formName);
                i++;
            }

            if (valid) {
                out.log(Level.FINEST, "Collection Validation Success...");
            } else {
                out.log(Level.FINEST, "Collection Validation Failed...");
            }
        }

        return valid;
    }

    public static Vector validateFirewallConfiguration(DynaActionForm multipleConfigForm) {
        try {
            Vector errorCodes = new Vector();
            // When the WFAS or XP rules are defined, the profile check is skipped. An error is
            // returned only when the domain, private and public profiles all have state, inbound
            // and outbound set to 2 and FIREWALL_ACTION is also 2. A null return means valid,
            // including when an exception occurs.
            if (((Integer) multipleConfigForm.get("IS_WFAS_DEFINED")).intValue() == 1) {
                return null;
            }

            if (((Integer) multipleConfigForm.get("IS_XP_DEFINED")).intValue() == 1) {
                return null;
            }

            Integer state = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_STATE");
            Integer inbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_INBOUND");
            Integer outbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_OUTBOUND");
            if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                state = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_STATE");
                inbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_INBOUND");
                outbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_OUTBOUND");
                if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                    state = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_STATE");
                    inbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_INBOUND");
                    outbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_OUTBOUND");
                    if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                        Integer firewallAction = (Integer) multipleConfigForm.get("FIREWALL_ACTION");
                        if (firewallAction.intValue() == 2) {
                            errorCodes.add(I18N.getMsg("dc.conf.firewall.config_any_settings", new Object[0]));
                            return errorCodes;
                        }
                    }
                }
            }

            return null;
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while validating Firewall Configuration...", exp);
            return null;
        }
    }



    private static boolean validateConfiguration(DynaActionForm multipleConfigForm, String formName) {
        int count = (Integer) multipleConfigForm.get(formName + "_COUNT");
        // A positive _COUNT means several items are defined, and they are accepted without
        // validating the bean.
        if (count > 0) {
            out.log(Level.FINEST, "Multiple Configuration. Configuration Validation Success...");
            return true;
        }

        DynaActionForm[] singleConfigForm = (DynaActionForm[]) (DynaActionForm[]) multipleConfigForm.get(formName);
        FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
        if (formClass.validateBean(singleConfigForm[0]) == null) {
            if (formName.equals("FIREWALL")) {
                if (validateFirewallConfiguration(multipleConfigForm) != null) {
                    return false;
                }
            }

            out.log(Level.FINEST, "Configuration Validation Success for " + formName + "...");
            return true;
        }
        // WIRELESS is accepted even when bean validation returns errors.
        if (formName.equals("WIRELESS")) {
            return true;
        }
        out.log(Level.FINEST, "Configuration Validation Failed for " + formName + "...");
        return false;

    }

    private static boolean validateTarget(HttpServletRequest request) {
        try {
            if (request.getSession().getAttribute("targetData") == null) {
                return false;
            }
            String targetString = (String) request.getSession().getAttribute("targetData");
            // The target data is URL-encoded JSON. It is valid only if it decodes, parses, and has
            // a non-empty allTargets array. Any parse failure counts as invalid.
            if (targetString.equalsIgnoreCase("{}")) {
                return false;
            }
            targetString = URLDecoder.decode(targetString, "UTF-8");
            JSONObject targets = new JSONObject(targetString);
            JSONArray allTargets = targets.getJSONArray("allTargets");
            int noOfTargetComponents = allTargets.length();
            if (noOfTargetComponents <= 0) {
                return false;
            }
            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    public static boolean validateSingleConfiguration(DynaActionForm multipleConfigForm, HttpServletRequest request, int status) {

        String formName = (String) multipleConfigForm.get("CURRENT_CONFIG");
        boolean valid = validateConfiguration(multipleConfigForm, formName);

        // The target is refreshed from the request and checked only when status is 1 and the
        // config itself passed validation.
        if (valid && status == 1) {
            ConfigDetailsAction.getInstance().setTarget(request, multipleConfigForm);
            valid = validateTarget(request);
        }

        return valid;
    }

}
