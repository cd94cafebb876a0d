package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.DynaActionForm;

/**
 * Builds the target and collection settings for configuration screens from request parameters,
 * request attributes and the form. The methods log and swallow their own failures, except
 * constructConfigProps.
 */
public class ConfigurationUtil {
  private static Logger out = Logger.getLogger("ConfigLogger");
  private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
  private static Logger configActionLog = Logger
      .getLogger("ConfigActionLogger");

  /**
   * Fills the target part of the form for the first environment from setServerEnvObjects, or for
   * the first entry of includeDomain when setTargetValues is given. If there are no environments,
   * the form still gets set with serverType 2 and an empty name. Any exception is only logged, so
   * the form may be left half filled.
   */
  public void setTargetForm(HttpServletRequest request,
      DynaActionForm targetForm, String configName, String configType) {
    String serverName = "";
    int serverType = 2;
    boolean isBranch = false;
    String branchLabel = "";
    String includeValue = (String) request.getAttribute("includeValue");
    String includeDomain = (String) request.getAttribute("includeDomain");
    String setTargetValues = request.getParameter("setTargetValues");
    if (setTargetValues == null) {
      setTargetValues = (String) request.getAttribute("setTargetValues");
    }

    try {
      LinkedHashMap somEnvObjects = setServerEnvObjects(request);
      Set set = somEnvObjects.keySet();
      Iterator itr = set.iterator();
      String envName = "";
      String customGrpName = "";
      // The environment key is read only when the map has at least one entry. With includeDomain
      // set, the key comes from includeDomain rather than from the map, so its type lookup can
      // return null.
      if (itr.hasNext()) {
        if (setTargetValues != null && !setTargetValues.equals("")
            && includeDomain != null) {
          String[] doms = includeDomain.split(",");
          envName = doms[0];
        } else {
          envName = (String) itr.next();
        }
        String envType = (String) somEnvObjects.get(envName);
        String environmentName = envName;
        boolean isTechmapCG = false;
        boolean isAllManagedCmpUser = true;
        String systemUser = SYMClientUtil.getCurrentlyLoggedInUserName(request);
        // The SDP system user skips the role checks and keeps the defaults, so it is treated like
        // a user with All_Managed_Computer.
        if (systemUser != null && (!systemUser.equalsIgnoreCase("SDP-SYSTEM-USER"))) {
          // if technician is mapped to custom group
          Long loginID = SYMClientUtil.getLoginId(request);
          isAllManagedCmpUser = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
          isTechmapCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        }
        // For a technician limited to custom groups, the key looks like "Group (env)". For example
        // "Sales (CORP)" gives customGrpName "Sales" and envName "CORP". A key without " (" makes
        // substring throw, and the method then ends in the catch block.
        if (!isAllManagedCmpUser && isTechmapCG) {
          request.setAttribute("server_env_cg", environmentName);
          customGrpName = environmentName.substring(0,
              environmentName.indexOf(" ("));
          int intex = envName.indexOf("(");
          int lastintex = envName.indexOf(")");
          envName = envName.substring(intex + 1, lastintex);
        }
        // setServerEnvProp splits this string back on ';', so the name must not contain ';'.
        String server_env = envName + ";" + envType;
        Properties prop = new Properties();
        prop = setServerEnvProp(prop, server_env);
        serverName = (String) prop.get("serverEnvName");
        serverType = (Integer) prop.get("serverEnvType");
        isBranch = (Boolean) prop.get("isBranch");
        branchLabel = (String) prop.get("branchLabel");
        out.log(Level.FINEST, "In setTargetForm method.., server_env : "
            + server_env);
        request.setAttribute("server_env", server_env);
      }
      out.log(Level.FINEST, "In setTargetForm method..,serverType : "
          + serverType + ", serverName : " + serverName);
      // This must run before the form is filled, because setTargetFormForInitValue reads the same
      // serverType and isBranch values.
      getTargetObject(request, configName, configType, serverType, isBranch);
      setTargetFormForInitValue(targetForm, serverType, serverName,
          branchLabel, customGrpName, request);

      // Values given by the caller override the includeValue and includeType set from the
      // environment, so this step has to come last.
      if (setTargetValues != null && !setTargetValues.equals("")
          && includeValue != null) {
        targetForm.set("includeValue", includeValue);
        targetForm.set("includeType", configType);
      }
    } catch (Exception e) {
      out.log(Level.INFO, "Exception in setTargetForm: " + e);
    }
  }

  /**
   * Looks up the DOMAIN_NETBIOS_NAME of the Resource whose NAME matches and whose RESOURCE_TYPE is
   * 101. It returns the input unchanged when there is no match or an error occurs.
   */
  private String getDomainName(String custGrpName) {
    Column col = Column.getColumn("Resource", "NAME");
    String domainName = custGrpName;
    try {
      Criteria criteria = new Criteria(col, custGrpName,
          0, false);
      Column column = Column.getColumn("Resource", "RESOURCE_TYPE");
      Criteria cirt = new Criteria(column, Integer.valueOf(101),
          0);
      criteria = criteria.and(cirt);
      DataObject resDObj = SyMUtil.getPersistence().get("Resource", criteria);
      if (!resDObj.isEmpty()) {
        domainName = (String) resDObj.getFirstValue("Resource",
            "DOMAIN_NETBIOS_NAME");
      }
    } catch (Exception e) {
      out.log(Level.WARNING, "Exception in getDomainName: " + e);
    }
    return domainName;
  }

  /**
   * A branch label wins over the environment type. Otherwise type 1 uses the domain fields and
   * type 2 uses the workgroup fields. Users without All_Managed_Computer get "CustomGroup" and
   * their custom group name as includeValue, although the i18n label stays the domain or workgroup
   * one.
   */
  public void setTargetFormForInitValue(DynaActionForm targetForm,
      int serverEnvType, String serverEnvValue, String branchLabel,
      String custGrpName, HttpServletRequest req) {
    boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(req,
        "All_Managed_Computer");
    try {
      if (branchLabel != null && !branchLabel.equals("")) {
        Properties branchProp = WANUtil.getInstance().getBranchProp(branchLabel);
        String branchName = (String) (branchProp
            .get("BRANCH_OFFICE_NAME"));
        targetForm.set("branchLabel", branchLabel);
        targetForm.set("includeValue", branchName);
        targetForm.set("includeType", "Branch");
        targetForm.set("includeType_i18n", I18N.getMsg(
            "dc.conf.moretar.branch", new Object[] {}));
      } else {
        if (serverEnvType == 1) {
          if (isAllManagedCmpUser) {
        	  targetForm.set("includeType", "Domain");
        	  targetForm.set("includeType_i18n", I18N.getMsg("dc.common.DOMAIN", new Object[] {}));
          } else {
        	  targetForm.set("includeType", "CustomGroup");
        	  targetForm.set("includeType_i18n", I18N.getMsg("dc.common.DOMAIN", new Object[] {}));
          }
        } else if (serverEnvType == 2) {
          if (isAllManagedCmpUser) {
            targetForm.set("includeType", "WorkGroup");
            targetForm.set("includeType_i18n", I18N.getMsg("desktopcentral.common.Workgroup", new Object[] {}));
        } else {
          targetForm.set("includeType", "CustomGroup");
          targetForm.set("includeType_i18n", I18N.getMsg("desktopcentral.common.Workgroup", new Object[] {}));
          targetForm.set("techSelectedCG", custGrpName);
          }
        }

        // A workgroup value of "0" is shown as an empty includeValue. The remote-office check and
        // environmentValue then also use the empty string.
        if (!serverEnvValue.equals("") && serverEnvType == 2) {
          if (serverEnvValue.equals("0")) {
            serverEnvValue = "";
          }
          targetForm.set("includeValue", serverEnvValue);
          if (!isAllManagedCmpUser) {
            targetForm.set("includeValue", custGrpName);
          }
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        } else if (!serverEnvValue.equals("")
            && serverEnvType == 1) {
          // For domains, includeValue holds the resolved domain name, while environmentValue keeps
          // the raw value that was passed in.
          String domainName = ResourceBrowserAction.getDomainName(serverEnvValue);
          targetForm.set("includeValue", domainName);
          if (!isAllManagedCmpUser) {
            targetForm.set("includeValue", custGrpName);
            targetForm.set("techSelectedCG", custGrpName);
          }
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        }
      }
      targetForm.set("environmentType", serverEnvType);
      targetForm.set("environmentValue", serverEnvValue);
    } catch (Exception ex) {
      out.log(Level.WARNING, "Exception in setTargetFormForInitValue: " + ex);
    }
  }

  /**
   * This is the variant without a user context. Type 1 is always labelled "CustomGroup" here, and
   * environmentValue goes through getDomainName, unlike the other overload.
   */
  public void setTargetFormForInitValue(DynaActionForm targetForm,
      int serverEnvType, String serverEnvValue, String branchLabel) {
    try {

      if (branchLabel != null && !branchLabel.equals("")) {
        Properties branchProp = WANUtil.getInstance().getBranchProp(branchLabel);
        String branchName = (String) (branchProp
            .get("BRANCH_OFFICE_NAME"));
        targetForm.set("branchLabel", branchLabel);
        targetForm.set("includeValue", branchName);
        targetForm.set("includeType", "Branch");
        targetForm.set("includeType_i18n", I18N.getMsg(
            "dc.conf.moretar.branch", new Object[] {}));
      } else {
        if (serverEnvType == 1) {
          targetForm.set("includeType", "CustomGroup");
          targetForm.set("includeType_i18n", I18N.getMsg(
              "dc.common.DOMAIN", new Object[] {}));
        } else if (serverEnvType == 2) {
          targetForm.set("includeType", "WorkGroup");
          targetForm.set("includeType_i18n", I18N.getMsg(
              "desktopcentral.common.Workgroup", new Object[] {}));
        }

        if (!serverEnvValue.equals("") && serverEnvType == 2) {
          if (serverEnvValue.equals("0")) {
            serverEnvValue = "";
          }
          targetForm.set("includeValue", serverEnvValue);
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        } else if (!serverEnvValue.equals("")
            && serverEnvType == 1) {
          // The result of this call is discarded, so includeValue keeps the raw serverEnvValue.
          ResourceBrowserAction
              .getDomainName(serverEnvValue);
          targetForm.set("includeValue", serverEnvValue);
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        }
      }
      targetForm.set("environmentType", serverEnvType);
      targetForm.set("environmentValue", getDomainName(serverEnvValue));
    } catch (Exception ex) {
      out.log(Level.WARNING, "Exception in setTargetFormForInitValue: " + ex);
    }
  }

  /**
   * Expects "name;type" and throws ArrayIndexOutOfBoundsException when there is no ';'. A type
   * containing "workgroup" gives 2, "domain" gives 1, and anything else defaults to 2. A type
   * containing "branch" also turns the name into a branch label. For example, "BR1;domain branch"
   * gives type 1, branchLabel "BR1", and the name looked up from that label.
   */
  public Properties setServerEnvProp(Properties serverEnvProp, String serverEnv) {
    out.log(Level.FINEST, "In setServerEnvProp method starts.. , server_env : "
        + serverEnv + " serverEnvProp : " + serverEnvProp);
    String[] env = serverEnv.split(";"); // {envName , envType};
    String envName = env[0];
    String envType = env[1];
    int serverType = 2;
    boolean isBranch = false;
    String branchLabel = "";
    if (envType.contains("workgroup")) {
      serverType = 2;
    } else if (envType.contains("domain")) {
      serverType = 1;
    }
    if (envType.contains("branch")) {
      branchLabel = envName;
      envName = WANUtil.getInstance().getDomainNBNameFromBranchLabel(
          branchLabel);
      isBranch = true;
    }
    serverEnvProp.put("serverEnvName", envName);
    serverEnvProp.put("serverEnvType", serverType);
    serverEnvProp.put("isBranch", isBranch);
    serverEnvProp.put("branchLabel", branchLabel);
    out.log(Level.FINEST, "In setServerEnvProp method ends.., serverEnvProp : "
        + serverEnvProp);
    return serverEnvProp;
  }

  /**
   * Builds the property set that describes a collection: its status, config and target data
   * objects, type flags, patch deployment settings and acting user. It throws on data errors
   * instead of logging them.
   */
  public Properties constructConfigProps(HttpServletRequest request,
      DynaActionForm multipleConfigForm, boolean modify)
      throws DataAccessException, SyMException, Exception {
    String state = request.getParameter("state");
    if (state == null) {
      state = (String) request.getAttribute("state");
    }
    int status = SYMConfigUtil.getStatusFromAction(state);

    // Status 9 marks the collection as incomplete when form validation fails.
    if (!SYMConfigUtil.validateSingleConfiguration(multipleConfigForm, request, status)) {
      status = 9;
    }

    configActionLog.log(Level.INFO,
        "Configuration Details :: IS Modified Collection :: " + modify);

    String currentConfigName = (String) multipleConfigForm
        .get("CURRENT_CONFIG");
    String patchOperationType = request.getParameter("patchOperation");
    if (patchOperationType == null) {
      patchOperationType = (String) request.getAttribute("patchOperation");
    }
    // The patchOperation value, when present and different from CURRENT_CONFIG, decides the config
    // ID. CONFIG_NAME still records CURRENT_CONFIG.
    int currentConfigID;
    if (patchOperationType == null
        || patchOperationType.equals(currentConfigName)) {
      currentConfigID = SYMConfigUtil.getConfigID(currentConfigName);
    } else {
      currentConfigID = SYMConfigUtil.getConfigID(patchOperationType);
    }

    String configType = (String) multipleConfigForm.get("CONFIG_TYPE");

    String patchStr = (String) multipleConfigForm.get("patchStr");
    String swPackStr = (String) multipleConfigForm.get("swPackStr");
    Boolean isUserDefTemplate = Boolean.valueOf(
        request.getParameter("IS_USERDEF_TEMPLATE"));
    if(isUserDefTemplate) {
    	multipleConfigForm.set("IS_USERDEF_TEMPLATE", isUserDefTemplate);
    }
   	
    out.log(Level.INFO,
        "patchStr in ConfigurationAction before adding data : " + patchStr);

    // Patch install and uninstall configs with no patches selected are forced to status 9. This
    // happens before addCollectionData, so the stored collection carries that status.
    if ((currentConfigID == 151
        || currentConfigID == 153
        || currentConfigID == 401
        || currentConfigID == 800)
        && (patchStr == null || patchStr.equals(""))) {
      status = 9;
      actionLogger.log(Level.INFO, patchOperationType
          + " Deployment Started for Below Patches :: " + patchStr);
      out.log(Level.INFO, "Status is set to incomplete for patch config: "
          + patchStr);
    }
    
    // The customer is filled in only when the form has none. MSP API calls take it from the
    // thread-local customer ID, and parseLong throws if that ID is missing or not numeric.
    if (multipleConfigForm.get("CUSTOMER_ID") == null) {
      Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
      if(isMSP && request.getAttribute("fromAPI") != null && request.getAttribute("fromAPI").equals("true")){
    	  Long customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
    	  multipleConfigForm.set("CUSTOMER_ID", customerID);
      }else {
    	  Long customerId = MSPWebClientUtil.getCustomerID(request);
          multipleConfigForm.set("CUSTOMER_ID", customerId);
      }
    }
    DataObject collectionDO = SYMConfigUtil.addCollectionData(
        multipleConfigForm, status);
    Properties configProps = new Properties();
    configProps.put("status", status);
    configProps.put("CONFIG_TYPE", configType);
    configProps.put("MULTIPLE_CONFIG", multipleConfigForm);
    configProps.put("CONFIG_ID", currentConfigID);
    configProps.put("CONFIG_NAME", currentConfigName);
    if (patchStr != null) {
      configProps.put("patchStr", patchStr);
      configActionLog.log(Level.INFO,
          "Configuration Details :: Patchces List : " + patchStr);
    }
    if (swPackStr != null) {
      configProps.put("swPackStr", swPackStr);
      configActionLog.log(Level.INFO,
          "Configuration Details :: Software Packages List : " + swPackStr);
    }
    List configDOList = new ArrayList();
    DataObject configDO = SYMConfigUtil.constructConfigurationDO(configProps);
    // Each entry pairs a configuration DO with its index. There is only one configuration here, so
    // the index is 0.
    Object[] configObj = { configDO, 0 };
    configDOList.add(configObj);

    List filterDOList = SYMConfigUtil.addTargetData(multipleConfigForm, request);

    Properties collProps = new Properties();
    collProps.put("isModified", modify);
    collProps.put("actionToPerform", status);
    // Every flag starts as false so that later steps can always read them. Only the branch that
    // matches the config ID sets one to true, and some flags, such as isDisplayConfig, are put
    // only when they apply.
    collProps.put("containsCustomScriptConfig", false);
    collProps.put("isPatchConfig", false);
    collProps.put("isPatchUninstallConfig", false);
    collProps.put("isSPConfig", false);
    collProps.put("isSWConfig", false);
    collProps.put("isUSBConfig", false);
    collProps.put("isTargetBasedConfig", false);
    collProps.put("isFileFolderConfig", false);
    collProps.put("isOSXConfig", false);
    collProps.put("isWirelessConfig", false);
    collProps.put("CONFIG_TYPE", configType);
    collProps.put("CONFIG_ID", currentConfigID);
    // This reads the form value rather than the request parameter, so a template flag kept from an
    // earlier submit is still used.
    isUserDefTemplate = (Boolean) multipleConfigForm.get("IS_USERDEF_TEMPLATE");
    collProps.put("isUserDefTemplate", isUserDefTemplate);
    
    Boolean isTargetBasedConfig = (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
    collProps.put("isTargetBasedConfig", isTargetBasedConfig);

    // This list covers the deployment-style configs (patch, SP, software and test group) that
    // carry template, window, reboot and skip-collection settings.
    if (currentConfigID == 151
        || currentConfigID == 401
        || currentConfigID == 152
        || currentConfigID == 124
        || currentConfigID == 451
        || currentConfigID == 803
        || currentConfigID == 153
        || currentConfigID == 800
        || currentConfigID == 154
        || currentConfigID == 454
        || currentConfigID == 854) {
      Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
      String windowStartTime = (String) multipleConfigForm
          .get("WINDOW_START_TIME");
      String windowStopTime = (String) multipleConfigForm
          .get("WINDOW_STOP_TIME");
      Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
      Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
      Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
      String rebootMessage = (String) multipleConfigForm.get("REBOOT_MESSAGE");
      Integer showProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
      Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
      Long skipTillTime = -1l;
      // Unboxing throws NullPointerException if SKIP_COLLECTION is null. skipTillTime stays -1
      // unless a skip date is given. The date is stored in seconds, for example 1700000000000 ms
      // becomes 1700000000.
      if (skipCollection == 1) {
        String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
        if (skipCollTime != null && skipCollTime.equals("1")) {
          String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")
              + " "
              + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
          long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
          skipTillTime = dattim / 1000;
        }
      }

      collProps.put("templateId", templateId);
      collProps.put("windowStartTime", windowStartTime);
      collProps.put("windowStopTime", windowStopTime);
      collProps.put("rebootMessage", rebootMessage);
      collProps.put("rebootTimeOut", rebootTimeOut);
      collProps.put("excludeServer", excludeServer);
      collProps.put("rebootValue", rebootValue);
      collProps.put("showProgress", showProgress);
      collProps.put("skipCollection", skipCollection);
      collProps.put("skipTillTime", skipTillTime);
    }

    if (currentConfigID == 151
        || currentConfigID == 401
        || currentConfigID == 152
        || currentConfigID == 153
        || currentConfigID == 800) {
      if (currentConfigID == 151 || currentConfigID == 401 || currentConfigID == 800) {
        collProps.put("isPatchConfig", true);
        collProps.put("operationType", 6);
      } else if (currentConfigID == 153) {
        collProps.put("isPatchUninstallConfig", true);
        collProps.put("operationType", 800);
      } else if (currentConfigID == 152) {
        collProps.put("isSPConfig", true);
        collProps.put("operationType", 14);
      }
      // For patch and SP configs, the collection status is overwritten with 13 after the DO has
      // been built. This changes the stored row, not configProps' status.
      Row collStatusRow = collectionDO.getFirstRow("CollectionStatus");
      collStatusRow.set("STATUS", Integer.valueOf(13));
      collectionDO.updateRow(collStatusRow);
    } else if (currentConfigID == 121
        || currentConfigID == 415
        || currentConfigID == 815) {
      collProps.put("containsCustomScriptConfig", true);
    } else if (currentConfigID == 124
        || currentConfigID == 451
        || currentConfigID == 803) {
      collProps.put("isSWConfig", true);
    } else if (currentConfigID == 171) {
      collProps.put("isUSBConfig", true);
    } else if (currentConfigID == 130) {
      collProps.put("isFileFolderConfig", true);
    } else if (currentConfigID == 102) { // display
      collProps.put("isDisplayConfig", true);
    } else if (currentConfigID == 114) {
      collProps.put("isShortcutConfig", true);
    } else if (currentConfigID == 135) { // certificate
      collProps.put("isCertificateConfig", true);
    } else if (currentConfigID == 132) { // appearance
      collProps.put("isAppearanceAndPersonalizationConfig", true);
    } else if (currentConfigID == 137) { // font
      collProps.put("isFontConfig", true);
    } else if (currentConfigID == 110) { // custom registry
      collProps.put("isCustomRegistryConfig", true);
    } else if (currentConfigID == 406
        || currentConfigID == 405
        || currentConfigID == 408
        || currentConfigID == 409
        || currentConfigID == 410
        || currentConfigID == 411
        || currentConfigID == 413
        || currentConfigID == 407
        || currentConfigID == 414) {
      collProps.put("isOSXConfig", true);
    } else if (currentConfigID == 133) {
      collProps.put("isWirelessConfig", true);
    } else if (currentConfigID == 154
        || currentConfigID == 454
        || currentConfigID == 854) {
      collProps.put("isTestGroupDeployment", true);
    } else if (currentConfigID == 120) {
      collProps.put("isIPPrinter", true);
    }

    collProps.put("collectionDO", collectionDO);
    collProps.put("configDOList", configDOList);
    collProps.put("filterDOList", filterDOList);
    
    HttpSession session = request.getSession();
    Long userID = null;
    String loginUserName;
    // API sessions keep the user under "userid" and "username". Web sessions use "USER_ID" and the
    // principal, falling back to the "loginName" request attribute when there is no principal.
    if (session != null && session.getAttribute("isAPI") != null && session.getAttribute("isAPI").equals("true")) {
    	userID = (Long) session.getAttribute("userid");
    	loginUserName = (String) session.getAttribute("username");
    } else {
    	  if (session != null) {
    	      userID = (Long) session.getAttribute("USER_ID");
    	  }
    	  
    	  Principal principal = request.getUserPrincipal();
    	  loginUserName="DC-SYSTEM-USER";
    	  if(principal != null){
    		  loginUserName = principal.getName();
      	    } else {
      	    	loginUserName = (String)request.getAttribute("loginName");
      	    }
    }
    
    // The resolved ID is cached on the session. getSession() creates a session if none exists, so
    // the session here is not null.
    if (userID == null) {
    	userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    	session.setAttribute("USER_ID", userID);
    }
    collProps.put("userID", userID);
    collProps.put("userName", loginUserName);
    // SDP-originated requests are always recorded as the SDP system user, overriding the user
    // resolved above.
    if(request.getAttribute("fromSDP") != null && request.getAttribute("fromSDP").equals("true")) {
    	collProps.put("userID", DCCoreUserHandler.getUserID("SDP-SYSTEM-USER"));
    	collProps.put("userName", "SDP-SYSTEM-USER");
    }
    
    Boolean isTools = (Boolean) multipleConfigForm.get("IS_TOOLS");
    collProps.put("isTools", isTools);
    

    return collProps;
  }
  
  
}
