/*
 * Turns a software-deployment API request into a saved configuration and, where the target count
 * allows, starts it at once. deploySW checks the caller's role and the OS, builds one per-package
 * form plus a MULTIPLE_CONFIG form, and has populateSWForm fill them from the "packages" array. It
 * then resolves the targets to resource ids and checks that the customer owns them. It sends the
 * forms through ConfigRequestHandler and calls addOndemandTask on the result. Every failure
 * returns a JSONObject built by setErrorDetails, and callers detect it by checking for
 * "error_code".
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class has API methods for software deployment.
 */
public class SDApiDataCollector
{
    /**
     * Shared by every method here to log the exceptions they catch before they return an error
     * code or carry on.
     */
    private static Logger logger = Logger.getLogger("DCAPILogger");
    private final static String DM_API_UTIL = "DM_API_UTIL";

    /**
     * Install configuration method
     * 
     * @param request APIRequest
     * @return JSONObject with success or failure details.
     */
    public JSONObject installSDConfig(APIRequest request)
    {
        // Only delegates, so install requests get exactly the checks and error codes of deploySW.
        JSONObject responseJSON = new JSONObject();
        responseJSON = deploySW(request);
        return responseJSON;
    }

    /**
     * Core add Software Deployment operation is done here.
     * 
     * @param request APIRequest
     * @return JSONObject with success or failure details.
     */
    public JSONObject deploySW(APIRequest request)
    {
        // Each early return sends back a setErrorDetails object, and success sends back collID and
        // collName. Any exception in the try block becomes the generic 5003 response, so a missing
        // "targets" entry or a non-numeric id also ends there.
        JSONObject responseJSON = new JSONObject();
        HttpServletRequest servletRequest = request.getHttpServletRequest();
        HashMap parameterList = request.getParameterList();

        try {
            // Check Authentication
            Long loginID = (Long) parameterList.get("loginid");
            // A caller without the SWDeploy_Write role gets 5005 before any request attribute or
            // form is touched.
            Boolean isauthenticatedUser = DMUserHandler.isUserInRole(loginID, "SWDeploy_Write");
            if (!isauthenticatedUser) {
                responseJSON = setErrorDetails("5005", "User is not authenticated to add/Edit Software Deployment");
                return responseJSON;
            }

            // Check if OS is empty or not.
            if(parameterList.get("os") == null || parameterList.get("os").equals("")){
                responseJSON = setErrorDetails("5001", "OS Name is Empty or invalid");
                return responseJSON;
            }
            String osType = (String) parameterList.get("os");

            Long customerId = null;
            int platform_id = 1;

            // These attributes are stored on servletRequest and the session, and that same request
            // is later handed to constructConfigProps.
            ModuleConfig moduleConfig = (ModuleConfig) servletRequest.getAttribute("org.apache.struts.action.MODULE");
            servletRequest.setAttribute("moduleConfig", moduleConfig);
            servletRequest.setAttribute("includeType", "computer");

            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            servletRequest.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
            servletRequest.setAttribute("isDemoMode", isDemoMode);
            servletRequest.getSession().setAttribute("action", "add");

            // Any os value other than "mac" or "linux", matched case-insensitively, keeps the
            // Windows config and platform 1. Mac maps to platform 2 and Linux to platform 3.
            String configName = "WINDOWS_INSTALLER";
            
            if(osType.equalsIgnoreCase("mac")){
                configName = "MAC_INSTALLER";
                platform_id = 2;
            }
            else if(osType.equalsIgnoreCase("linux")){
                configName = "LINUX_INSTALLER";
                platform_id = 3;
            }
                
            servletRequest.setAttribute("configName", configName);
                
            Integer confID = SYMConfigUtil.getConfigID(configName);
            Properties cfgParams = ConfigUtil.getConfigurationParams(confID);
            servletRequest.setAttribute("configParams", cfgParams);
                
            //Get the Forms
            DynaActionForm MultipleconfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
            DynaActionForm[] configForm = null;
            // One per-config form is allocated for each entry of "packages", since populateSWForm
            // writes configForm[i] for each package.
            Object packagesObj = parameterList.get("packages");
            // If "packages" is missing, not a JSONArray or empty, one form is still made so the
            // array is never empty. For example, a three-element array gives three forms, and an
            // empty array gives one.
            int formCount = (packagesObj instanceof JSONArray && ((JSONArray) packagesObj).length() > 0) ? ((JSONArray) packagesObj).length() : 1;
            configForm = new DynaActionForm[formCount];
            for (int k = 0; k < formCount; k++) {
                configForm[k] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
                FormBeanIfc formClass = (FormBeanIfc) configForm[k];
                configForm[k] = formClass.initializeBean();
            }

            MultipleconfigForm.set("IS_SINGLE_CONFIG", true);
            MultipleconfigForm.set("CONFIG_TYPE", "computer");
            MultipleconfigForm.set("PLATFORM_ID", platform_id);
            if(parameterList.get("templateid") != null){
                // The template id must arrive as a string because it is cast before parsing. A
                // numeric JSON value throws here and becomes 5003.
                MultipleconfigForm.set("TEMPLATE_ID", Long.valueOf((String) parameterList.get("templateid")));
            }
            
            //Add Package Properties in the Form
            responseJSON = populateSWForm(parameterList, servletRequest, configForm, MultipleconfigForm);
            if(responseJSON.has("error_code")){
                return responseJSON;
            }
            if (configForm.length > 1) {
                // As the console posts several packages: the forms from index 1 on, their count,
                // and the package ids, so the save makes one configuration entry per package.
                DynaActionForm[] packageForms = new DynaActionForm[configForm.length + 1];
                packageForms[0] = configForm[0];
                System.arraycopy(configForm, 0, packageForms, 1, configForm.length);
                String swPackStr = "" + configForm[0].get("PACKAGE_ID");
                for (int k = 1; k < configForm.length; k++) {
                    swPackStr = swPackStr + "," + configForm[k].get("PACKAGE_ID");
                }
                MultipleconfigForm.set("swPackStr", swPackStr);
                MultipleconfigForm.set(configName + "_COUNT", configForm.length);
                configForm = packageForms;
            }
            MultipleconfigForm.set(configName, configForm);
            MultipleconfigForm.set("CURRENT_CONFIG", configName);

            //Get targets from the request Object
            JSONArray targets = (JSONArray) parameterList.get("targets");
            String collName = (String) parameterList.get("config_name");
            customerId = CustomerInfoUtil.getInstance().getCustomerId();
            List resourceIDList = new ArrayList();
            MultipleconfigForm.set("CUSTOMER_ID", customerId);

            // Each filter value is looked up by its own "value" and "domain", and the matches are
            // appended to the same resourceIDList. A name that matches nothing adds no id, and a
            // repeated name adds its ids again.
            for(int i=0; i< targets.length(); i++){
                JSONObject target = (JSONObject)targets.get(i);
                JSONArray domains_arr = (JSONArray) target.get("domains");
                String domain_name = "";
                for(int l=0; l< domains_arr.length(); l++){
                    domain_name = (String) domains_arr.get(l);
                }
                JSONObject filter = (JSONObject) target.get("filter");
                String filterType = (String) filter.get("type");
                JSONArray filter_values = (JSONArray) filter.get("values");

                for(int j=0; j< filter_values.length(); j++){
                    JSONObject filter_value = (JSONObject) filter_values.get(j);
                    String name = (String) filter_value.get("value");
                    String domain = (String) filter_value.get("domain");
                    resourceIDList = getResourceIDList(resourceIDList, name, domain);
                }
            }
           // Resources associated to the customer is checked
            if(!APIUtil.getInstance().isResourcesManagedByCustomer(String.valueOf(customerId), resourceIDList)){
                responseJSON = setErrorDetails("1007", "Resource ID value is not associated to this customer.");
                return responseJSON;
            }


            JSONObject allTargetJSON = TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList("computer", resourceIDList, (Long)parameterList.get("loginid"));
            String targetData = allTargetJSON.toString();
            servletRequest.setAttribute("targetData", targetData);

            // The stored configuration-suffix parameter is incremented and written back in both
            // branches. If it holds "41", then 42 is stored and the label becomes
            // "Configuration-42", or "Nightly42" when config_name is "Nightly".
            if(collName == null){
                String suffix = SyMUtil.getSyMParameter("configuration-suffix");
                int suffix_int = (new Integer(suffix)).intValue() + 1;
                SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffix_int));
                collName = "Configuration-"+suffix_int;
            }
            else{
                String suffix = SyMUtil.getSyMParameter("configuration-suffix");
                int suffix_int = (new Integer(suffix)).intValue() + 1;
                SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffix_int));
                collName = collName + suffix_int;
            }

            MultipleconfigForm.set("LABEL", collName);
            // The filled MULTIPLE_CONFIG form is placed in the session just before
            // constructConfigProps is called.
            servletRequest.getSession().setAttribute("MULTIPLE_CONFIG", MultipleconfigForm);

            // Only a "modify" value equal to "true", ignoring case, turns on modify mode. Any
            // other value, or no key at all, keeps the add path.
            boolean isModify = Boolean.FALSE;
            if (parameterList.containsKey("modify")) {
                String mod_value = (String) parameterList.get("modify");
                if (mod_value.equalsIgnoreCase("true")) {
                    isModify = Boolean.TRUE;
                }
            }

            servletRequest.setAttribute("state", "Deploy");
            Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(servletRequest, MultipleconfigForm, isModify);

            ConfigRequestHandler crh = new ConfigRequestHandler();
            Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
            Properties collProps = null;
            addCollProps.setProperty("CONFIG_TYPE", "computer");

            // ConfigRequestHandler is called with 4 when modifying and actionToPerform is 2, with
            // 2 when only actionToPerform is 2, and with 1 otherwise. Only the first path needs
            // config_id, which must be a numeric string.
            if (isModify && actionToPerform == 2) {
                if(parameterList.get("config_id") == null || parameterList.get("config_id").equals("")){
                    responseJSON = setErrorDetails("5004", "Config_id is empty.It is mandatory to edit Software Deployment");
                    return responseJSON;
                }

                long collectionId = Long.valueOf((String) parameterList.get("config_id"));
                addCollProps.put("collectionId", collectionId);
                addCollProps.put("targetChanged", true);
                addCollProps.put("time", SyMUtil.getCurrentTime());

                collProps = crh.handleRequest(4, addCollProps);

            } else if (actionToPerform == 2) {
                collProps = crh.handleRequest(2, addCollProps);
            } else {
                collProps = crh.handleRequest(1, addCollProps);
            }

            // addOndemandTask catches and logs its own exceptions, so the response still carries
            // collID and collName when immediate start fails.
            addOndemandTask(collProps);

            responseJSON.put("collID", collProps.get("collectionId"));
            responseJSON.put("collName", collName);

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception caused while deploying package....", exp);
            responseJSON = setErrorDetails("5003", "Unknown error while deploying software.");
            return responseJSON;
        }

        return responseJSON;
    }

    /**
     * populates package details in the form
     * 
     * @param parameterList Package details.
     * @param servletRequest servlet request Object
     * @exception DCAPIException Exception if any error occured in API
     * @return JSONObject.
     */
     private JSONObject populateSWForm(HashMap parameterList, HttpServletRequest servletRequest, DynaActionForm[] configForm, DynaActionForm MultipleconfigForm) throws DCAPIException, Exception
     {
         // Fills configForm[i] from packages[i] and relies on deploySW having sized configForm to
         // the array length. It returns an empty object on success and an error object on the
         // first bad package, so forms already filled for earlier packages stay filled.
         String sourceMethod = "populateSWForm";
         JSONObject responseJSON = new JSONObject();

         try{
             // Check if package id is Empty or not
             if(parameterList.get("packages") == null || parameterList.get("packages").equals("")){
                 responseJSON = setErrorDetails("5001", "Packages Array is Missing or Empty");
                 return responseJSON;
             }
             //Populate the package details in the form
             JSONArray packages_details = (JSONArray) parameterList.get("packages");
             for (int i=0; i< packages_details.length(); i++){                     
                 JSONObject package_details = (JSONObject) packages_details.get(i);
                 Object packageidObj = package_details.get("package_id");
                 Long packageid = null;

                 if(packageidObj == null || packageidObj.equals("")){
                    responseJSON = setErrorDetails("5001", "package_id is Missing or Empty");
                    return responseJSON;
                 }

                 // getLong accepts a number or a numeric string, and a non-numeric value throws
                 // into the catch as 5003. The request-level PACKAGE_ID attribute is overwritten
                 // on each pass, so the last package's id remains.
                 packageid = package_details.getLong("package_id");
                 configForm[i].set("PACKAGE_ID", packageid);
                 servletRequest.setAttribute("PACKAGE_ID", packageid);
                 String install_option = (String) package_details.get("install_as");
                 // INSTALL_OPTION stays 2 unless install_as is "run_as" and both the user name and
                 // password are non-empty and pass the checks. In that case it becomes 1 and the
                 // credentials are copied into the form. An install_as key that is absent throws
                 // and yields 5003.
                 int installat = 2;
                 if(install_option.equalsIgnoreCase("run_as")){
                     JSONObject run_as = (JSONObject) package_details.get("run_as");
                     String userName = (String) run_as.get("user_name");
                     String password = (String) run_as.get("password");

                     if(userName != null && !userName.equals("") && password != null && !password.equals("")){

                         String[] xmlfiles = new String[2];
                         xmlfiles[0] = "../webapps/Desktopcentral/WEB-INF/security-common.xml";
                         xmlfiles[1] = "../webapps/Desktopcentral/WEB-INF/security-properties.xml";
                         SecurityUtil.createXSSUtil("htmlfilter", xmlfiles);

                         // Both the raw and the URL-decoded forms of each credential are tested.
                         // Any hit returns 3015, and a malformed percent sequence makes URLDecoder
                         // throw, which becomes 5003.
                         boolean isParamValueDetect = XSSUtil.detectXSS(userName);
                         boolean isParamNameDetect = XSSUtil.detectXSS(password);
                         boolean isParamValueDecodedDetect = XSSUtil.detectXSS(URLDecoder.decode(userName, "UTF-8"));
                         boolean isParamNameDecodedDetect = XSSUtil.detectXSS(URLDecoder.decode(password, "UTF-8"));

                         if (isParamValueDetect || isParamNameDetect || isParamNameDecodedDetect || isParamValueDecodedDetect ) {
                             responseJSON = setErrorDetails("3015", "XSS attempted either deliberately or by mistake.");
                             return responseJSON;
                         }

                         installat = 1;
                         configForm[i].set("ISPASSWORDMODIFIED", true);
                         configForm[i].set("USER_NAME", userName);
                         configForm[i].set("PASSWORD", password);
                         configForm[i].set("CONFORM_PASSWORD", password);
                     }
                 }

                 // A package id with no stored properties, or with empty ones, is rejected with
                 // 5002 before any operation fields are set.
                 Properties swPackageProperty = SWPackageHandler.getInstance().getPackageProperty(packageid);
                 if(swPackageProperty == null || swPackageProperty.isEmpty()){
                    responseJSON = setErrorDetails("5002", "Invalid package_id.");
                    return responseJSON;
                 }
                 String installCommand = (String) swPackageProperty.get("INSTALL_CMD_PARAMS");
                 int fileType = (Integer) swPackageProperty.get("PACKAGE_TYPE");
                 String swPackageName = (String) swPackageProperty.get("PACKAGE_NAME");
                 String actionValue = (String) package_details.get("operation_type");
                 // An operation_type other than "Install" or "Uninstall" leaves the operation at
                 // 1, the same value as Install. A missing operation_type throws and becomes 5003.
                 int oprType = new Integer(1);
                 if(actionValue.equalsIgnoreCase("Install")){
                     oprType = new Integer(1);
                 }
                 else if(actionValue.equalsIgnoreCase("Uninstall")){
                     oprType = new Integer(5);
                 }

                 String os_type = (String) parameterList.get("os");
                 // For Windows packages with file type 1, uninstall sets PKG_OPERATION to 4 and
                 // skips the command checks. Other Windows file types keep 1 or 5 but must have a
                 // stored install or uninstall command, and otherwise return 1008 or 1007. OS
                 // values other than windows, mac or linux fill no name or operation fields.
                 if(os_type.equalsIgnoreCase("windows")){
                     if(fileType == 1){
                         configForm[i].set("PKG_NAME", swPackageName);
                         configForm[i].set("PKG_OPERATION", oprType);
                         if(actionValue.equalsIgnoreCase("Uninstall")){
                             configForm[i].set("PKG_OPERATION", new Integer(4));
                         }
                     }
                     else{
                         configForm[i].set("PKG_OPERATION", oprType);
                         configForm[i].set("PKG_NAME", swPackageName);

                         if(actionValue.equalsIgnoreCase("Uninstall")){
                             if(validateUninstallString(packageid) == false){
                                 responseJSON = setErrorDetails("1007", "Uninstall Command is not configured for the selected package!");
                                 return responseJSON;
                             }
                         }
                         if(actionValue.equalsIgnoreCase("Install")){
                             if(validateInstallString(packageid) == false){
                                 responseJSON = setErrorDetails("1008", "Install Command is not configured for the selected package!");
                                 return responseJSON;
                             }
                         }
                     }
                     configForm[i].set("FILE_TYPE", fileType);
                     configForm[i].set("INSTALL_OPTION", installat);
                     configForm[i].set("COPY_OPTION", new Integer(0));
                     MultipleconfigForm.set("INS_AFTER_ENABLED", false);
                 }
                 else if(os_type.equalsIgnoreCase("mac")){
                     configForm[i].set("MAC_NAME", swPackageName);
                     configForm[i].set("OPERATION", oprType);
                 }
                 else if(os_type.equalsIgnoreCase("linux")){
                     configForm[i].set("LINUX_NAME", swPackageName);
                     configForm[i].set("OPERATION", oprType);
                 }
             }

             
         }catch(Exception ex){
             logger.log(Level.WARNING, "Exception caused while setting package details in Form....", ex);
             responseJSON = setErrorDetails("5003", "Unknown error while deploying software.");
             return responseJSON;
         }

         return responseJSON;
     }

    /**
     * Initiate ondemand deployment task.
     * 
     * @param properties Deployment collection details
     */
    private void addOndemandTask(Properties properties) throws Exception
    {
        try {
            // Reads the collectionId and CONFIG_TYPE that deploySW's handler returned. Only
            // "computer" configurations are considered for immediate start.
            Long collID = (Long) properties.get("collectionId");
            String configType = (String) properties.get("CONFIG_TYPE");

            if (configType.equalsIgnoreCase("computer")) {
                List targetResID = CollectionUtil.getTargetResourceIds(collID);

                Hashtable ht = ConfigurationUtil.getInstance().getApplyNowParams(9);
                // The deployment is started now only when the target count fits in one lot. With a
                // lot size of 50, 30 targets start here and 80 do not. Every exception is logged
                // and swallowed, so the caller never sees a failure from this step.
                int no_Of_Lots = (Integer) ht.get("NO_OF_COMPUTER_PER_LOT");

                if (targetResID.size() <= no_Of_Lots) {
                    ConfigHandler confHandler = new ConfigHandler();
                    confHandler.initiateOnDemandTask(collID, targetResID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception caused while initiating On demand  task...", ex);
        }
    }

    /**
     * Resource IDList is generated from resource name(s)
     * 
     * @param resIdList list of resource IDs
     * @param resourceName compuer name
     * @param domainName domain name
     * @return resIdList list of resource IDs.
     */
    private List getResourceIDList(List resIdList, String resourceName, String domainName)
    {
        Criteria criteria = null;

        try {
            // All three conditions must hold: the resource name, the NetBIOS domain name and a
            // resource type of 1. Every matching Resource row adds its RESOURCE_ID.
            criteria = new Criteria(Column.getColumn("Resource", "NAME"), resourceName, QueryConstants.EQUAL, Boolean.FALSE);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL));
            DataObject resDO = ResourceDataProvider.getResourceDO(criteria);
            if (!resDO.isEmpty()) {
                for (Iterator rows = resDO.getRows("Resource"); rows.hasNext();) {
                    Row row = (Row) rows.next();
                    resIdList.add((Long) row.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exceptionoccured while getting resource ID list for target...", ex);
        }

        // The same list the caller passed in is appended to and returned. On an exception the ids
        // added before the failure stay in it, and the error is only logged.
        return resIdList;
    }

    /**
     * Error details are inserted in the JSONObject and returned to the message response.
     * 
     * @param errorCode Error code
     * @param errorMessage error message
    */
    public JSONObject setErrorDetails(String errorCode, String errorMessage)
    {
        // The result always has error_code and error_description together, and deploySW and
        // populateSWForm test for the first key to detect failure.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", errorMessage);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting error details in message response ", e);
        }

        return jsonObject;
    }

    /**
     * Validate is install command available ot not.
     * 
     * @param packageId package id
     * @return success or failure true/false
    */
    public boolean validateInstallString(Long packageId) throws Exception
    {
         Column col = new Column("SWPackageInstall", "PACKAGE_ID");
         Criteria crit = new Criteria(col, packageId, QueryConstants.EQUAL);
         // Reads the SWPackageInstall row for the package. The method returns true only if
         // INSTALL_CMD_PARAMS_EX holds non-blank text, so a missing row, a null value or a value
         // of spaces all give false.
         DataObject data = SyMUtil.getPersistence().get("SWPackageInstall", crit);
         if (!data.isEmpty()) {
             Row swUninstallRow = data.getRow("SWPackageInstall");
                 String swUninstallStr = (String) swUninstallRow.get("INSTALL_CMD_PARAMS_EX");
                 if (swUninstallStr != null && swUninstallStr.trim().length() > 0) {
                  return true;
             }
         }

         return false;
    }

    /**
     * Validate is Uninstall command available ot not.
     * 
     * @param packageId package id
     * @return success or failure true/false
    */
    public boolean validateUninstallString(Long packageId) throws Exception
    {
         Column col = new Column("SWPackageUninstall", "PACKAGE_ID");
         Criteria crit = new Criteria(col, packageId, QueryConstants.EQUAL);
         // Same test as validateInstallString, but on the UNINSTALL_CMD column of
         // SWPackageUninstall. A missing row or a blank command gives false, which populateSWForm
         // turns into error 1007.
         DataObject data = SyMUtil.getPersistence().get("SWPackageUninstall", crit);
         if (!data.isEmpty()) {
             Row swUninstallRow = data.getRow("SWPackageUninstall");
                 String swUninstallStr = (String) swUninstallRow.get("UNINSTALL_CMD");
                 if (swUninstallStr != null && swUninstallStr.trim().length() > 0) {
                  return true;
             }
         }

         return false;
    }
    
}
