package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ConfigurationUtil {
    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Computed once when the class loads and stored as "true" or "false"; a later change to demo
     * mode is not seen until the class is reloaded.
     */
    private static String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());

    /**
     * Sets the highlighted tree node; "AddConfig" stays unless the config id has its own entry.
     */
    public void setSelectedTreeElem(HttpServletRequest request, int configID, String configType) {
        request.setAttribute("selectedTreeElem", "AddConfig");
        if (configID == 151) { // Install Patch
            request.setAttribute("selectedTreeElem", "installPatch");
        } else if (configID == 401) { // Install Patch for Mac
            request.setAttribute("selectedTreeElem", "installMacPatch");
        } else if (configID == 800) { // Install Patch for Linux
            request.setAttribute("selectedTreeElem", "installLinuxPatchConfig");
        } else if (configID == 152) { // Install Service Pack
            request.setAttribute("selectedTreeElem", "installServicePack");
        } else if (configID == 124) { //Windows MSI installer Single Config
            // For the installer ids a null type leaves "AddConfig"; any type other than "User"
            // counts as computer.
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "WinInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "WinInstComputer");
                }
            }
        } else if (configID == 451) { // Mac Installer Single Config
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "MacInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "MacInstComputer");
                }
            }
        } else if (configID == 803) { // Linux Installer Single Config
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "LinuxInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "LinuxInstComputer");
                }
            }
        }
    }

    /**
     * Builds the session form for a single configuration from the request parameters and forwards
     * to its page, or saves it directly for the Windows installer.
     */
    public ActionForward persistAndDeployConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
            request.setAttribute("isDemoMode", isDemoMode);
            request.getSession().setAttribute("action", "add");
            String configName = request.getParameter("configName");
            String configType = request.getParameter("configType");
            out.log(Level.INFO, "## --- In persistAndDeployConfig method.., CONFIGURATION NAME : " + configName + " , TYPE : " + configType);

            int configID = SYMConfigUtil.getConfigID(configName);
            Properties cfgParams = ConfigUtil.getConfigurationParams(configID);
            request.setAttribute("configParams", cfgParams);

            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_SINGLE_CONFIG", true);
            multipleConfigForm.set("CONFIG_TYPE", configType);

            DynaActionForm[] singleConfigForm = null;
            singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
            FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
            // initializeBean returns the form to use, so the result replaces the array slot rather
            // than the bean being filled in place.
            singleConfigForm[0] = formClass.initializeBean();
            SWPackageHandler swPackHandl = new SWPackageHandler();
            String packageIds = request.getParameter("packageIds");
            if (packageIds != null && !packageIds.equals("")) {
                // packageIds holds a single id here; a list such as "5,6" fails to parse and ends
                // in configFailure.
                Long packageId = Long.parseLong(packageIds);
                singleConfigForm[0].set("PACKAGE_ID", packageId);
                Properties swProperty = swPackHandl.getPackageProperty(packageId);
                Integer type = (Integer) swProperty.get("PACKAGE_TYPE");
                String installCmd = (String) swProperty.get("INSTALL_CMD_PARAMS");
                singleConfigForm[0].set("FILE_TYPE", type);

                //To set the Packagename
                singleConfigForm[0].set("PKG_NAME", (String) swProperty.get("PACKAGE_NAME"));
                //to set the Operation type
                singleConfigForm[0].set("PKG_OPERATION", Integer.parseInt(request.getParameter("OPERATION").toString()));

            }
            if (request.getParameter("USER_NAME") != null) {
                singleConfigForm[0].set("USER_NAME", (String) request.getParameter("USER_NAME"));
            }
            if (request.getParameter("PASSWORD") != null) {
                singleConfigForm[0].set("PASSWORD", (String) request.getParameter("PASSWORD"));
            }
            if (request.getParameter("CONFORM_PASSWORD") != null) {
                singleConfigForm[0].set("CONFORM_PASSWORD", (String) request.getParameter("CONFORM_PASSWORD"));
            }

            if (request.getParameter("scheduleTime") != null) {
                String scheduleTime = (String) request.getParameter("scheduleTime");

                // The text after the first comma is kept, trimmed, as the install-after time; with
                // no comma the time stays unset while the date below is still filled in.
                int index = scheduleTime.indexOf(",");
                if (index != -1) {
                    multipleConfigForm.set("INS_AFTER_TIME", scheduleTime.substring(index + 1, scheduleTime.length()).trim());
                }

                // Parsed with the deprecated Date(String) constructor, which throws
                // IllegalArgumentException on text it cannot read; the outer catch turns that into
                // the configFailure forward.
                Date scheduleDate = new Date(scheduleTime);
                // Only the calendar date survives, e.g. "Jan 5, 2021 10:30 AM" gives
                // INS_AFTER_DATE "2021-01-05" and INS_AFTER_TIME "2021 10:30 AM".
                String scheduleDt = new SimpleDateFormat("yyyy-MM-dd").format(scheduleDate);
                multipleConfigForm.set("INS_AFTER_DATE", scheduleDt);
            }
            // The single form is stored under the configuration name itself, and CURRENT_CONFIG
            // records that name so later steps can find it.
            multipleConfigForm.set(configName, singleConfigForm);
            multipleConfigForm.set("CURRENT_CONFIG", configName);
            DynaActionForm[] targetForm = new DynaActionForm[1];
            targetForm[0] = (DynaActionForm) SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
            setTargetForm(request, targetForm[0], configName, configType);
            if (request.getParameter("envType") != null) {
                String targetInfo = (String) request.getParameter("envType");
                // format: <environment value>;<environment type>
                int index = targetInfo.indexOf(";");
                if (index != -1) {
                    String environmentValue = targetInfo.substring(0, index);
                    String environmentType = targetInfo.substring(index + 1, targetInfo.length());
                    // An unrecognised environment type keeps the default 1, the same as "domain".
                    int envType = 1;
                    if (environmentType.equals("domain")) {
                        envType = 1;
                    } else if (environmentType.equals("workgroup")) {
                        envType = 2;
                    }else if(environmentType.equals("branch-domain")){
                        envType = 3;
                    }else if(environmentType.equals("branch-workgroup")){
                        envType = 4;
                    } 
                    targetForm[0].set("environmentValue", environmentValue);
                    targetForm[0].set("environmentType", envType);
                }
            }

            if (request.getParameter("ApplyTo") != null) {
                String ApplyToOption = (String) request.getParameter("ApplyTo");
                // e.g. ComputerGroup or ComputerOU, ComputerUserGroup or ComputerUserOU, UserGroup or UserOU, CustomGroup, user, Computer
                targetForm[0].set("includeType", ApplyToOption);
            }
            if (request.getParameter("includeValue") != null) {
                targetForm[0].set("includeValue", (String) request.getParameter("includeValue"));
            }

            multipleConfigForm.set("VALIDATION_LOGIC", targetForm);
            String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
            // Each call reads the stored counter, adds one and writes it back, so a stored "7"
            // yields the label "MyConfiguration8" and leaves "8" behind. A non-numeric value
            // throws NumberFormatException before anything is saved.
            int suffixInt = Integer.parseInt(configurationSuffix) + 1;
            SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffixInt));
            multipleConfigForm.set("LABEL", "MyConfiguration" + suffixInt);
            // The form goes into the session so the page reached through the forward, and later
            // requests, edit the same object.
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            // Load popup details.
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType + "_" + configName));
            setSelectedTreeElem(request, configID, configType);
            if (request.getParameter("template") != null) {
                String dcTemplate = (String) request.getParameter("template");
                if (dcTemplate.equals("true") && request.getParameter("collectionID") != null) {
                    long collectionID = Long.parseLong((String) request.getParameter("collectionID"));
                    // -1 stands for no template when templateID is absent or empty.
                    Long templateID = -1L;
                    if (request.getParameter("templateID") != null && !request.getParameter("templateID").equalsIgnoreCase("")) {
                        templateID = Long.parseLong((String) request.getParameter("templateID"));
                    }
                    TemplateAction.setConfigValues(collectionID, request, mapping, templateID);
                }
            }
            // The forward name is built from the configuration name plus optional tab suffixes; a
            // matching forward must exist in the Struts mapping.
            String forwardToURL = "SINGLE_" + configName;

            //part of software deployment 
            String swDepTab = (String) request.getParameter("SW_TAB");
            if (swDepTab != null && !swDepTab.equals("")) {
                forwardToURL += "_SW_TAB";
                request.setAttribute("SW_TAB", "true");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
            }
            String patchTab = (String) request.getParameter("PATCH_TAB");
            if (patchTab != null && !patchTab.equals("")) {
                forwardToURL += "_PATCH_TAB";
                request.setAttribute("PATCH_TAB", "true");
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
            }

            // The Windows installer path saves the configuration at once and redirects instead of
            // showing the form.
            if (configName.equals("WINDOWS_INSTALLER")) {
                request.setAttribute("isDemoMode", isDemoMode);
                boolean modify = false;
                out.log(Level.INFO, "In persistSingleConfig method.., CONFIGURATION NAME : " 
                        + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : " 
                        + multipleConfigForm.get("CONFIG_TYPE"));

                Properties addCollProps = constructConfigProps(request, multipleConfigForm, modify);
                ConfigRequestHandler crh = new ConfigRequestHandler();
                // The cast unboxes below, so a missing actionToPerform throws NullPointerException
                // and ends in configFailure.
                Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
                out.log(Level.INFO, "In persistSingleConfig method.., actionToPerform: " + actionToPerform);

                Properties collProps = null;
                // Only action 2 goes to handleRequest with 2; every other value, including 1, is
                // sent as 1.
                if (actionToPerform.intValue() == 2) {
                    collProps = crh.handleRequest(2, addCollProps);
                } else {
                    collProps = crh.handleRequest(1, addCollProps);
                }
                Long collectionID = (Long) collProps.get("collectionId");
                request.getSession().setAttribute("collectionID", collectionID);
                int status = (Integer) collProps.get("actionToPerform");
                SYMConfigUtil.setInfoMessage((String) multipleConfigForm.get("LABEL"), null, status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
                // The session form is dropped only after its label and type have been read for the
                // info message and the session attributes.
                request.getSession().removeAttribute("MULTIPLE_CONFIG");

                request.setAttribute("selectedTreeElem", "All");
                request.getSession().setAttribute("collectionName", ((String) multipleConfigForm.get("LABEL")));
                request.getSession().setAttribute("collectionType", ((String) multipleConfigForm.get("CONFIG_TYPE")));

                // generate the success response and redirect to the running application
                DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
                genealUtil.generateResponse(request, response);
                String urlStr = "/workorder/InstallSWConfig.jsp?response=success";
                String APPNAME = "HelpDesk";
                URL url = DCGeneralUtil.getInstance().getURLForRunningAppln(APPNAME, urlStr);
                QuickLoadUtil.redirectURL(url.toString(), request, response);
                // Returning null tells Struts the response is already written by the redirect, so
                // no forward follows.
                return null;
            }

            return mapping.findForward(forwardToURL);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while updating single configuration...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while updating single configuration...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * Each step runs in order inside one try, so a failure in one leaves the later attributes
     * unset and is only logged.
     */
    public void setSyncStat(HttpServletRequest request){
        try {
            setLastDownloadStat(request);
            setProxyStatus(request);
            setUpdateInprogress(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in setting sw sync stat", e);
        }
    }

    public void setLastDownloadStat(HttpServletRequest request) {
        String crawlerStat = DBSyncHandler.getCrawlerParam("packageUpdateStat");
        String crawlerMsg = "";
        try {
            // With no stored status, the page shows "noupdate" and the not-updated message instead
            // of a null.
            if (crawlerStat == null) {
                crawlerMsg = I18N.getMsg("dc.sd.settings.package_db_not_updated", new Object[0]);
                crawlerStat = "noupdate";
            } else {
                crawlerMsg = DBSyncHandler.getCrawlerParam("packageStatMsg");
            }
            request.setAttribute("packageUpdateStat", crawlerStat);
            request.setAttribute("packageStatMsg", crawlerMsg);

            String lastUpdateTime = DBSyncHandler.getCrawlerParam("PACK_LAST_UPDATE_TIME");
            String lastUpdateTimeFormat = "Unknown";
            if (lastUpdateTime != null && !lastUpdateTime.equals("")) {
                // The stored value is a number of milliseconds; a non-numeric value lands in the
                // catch and leaves lastUpdateTime and isClosedNetwork unset.
                Long time = Long.valueOf(lastUpdateTime);
                lastUpdateTimeFormat = Utils.getEventTime(time);
            }

            request.setAttribute("lastUpdateTime", lastUpdateTimeFormat);

            // getInstance is called before reading the static flag so the manager has been created
            // first.
            DownloadManager.getInstance();
            boolean is_closed_network = DownloadManager.isClosedNetwork;
            request.setAttribute("isClosedNetwork", is_closed_network);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while setLastDownloadStat...", ex);
        }
    }

    public void setProxyStatus(HttpServletRequest request) {
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        request.setAttribute("proxyDefined", proxyDefined);
    }

    public void setUpdateInprogress(HttpServletRequest request) {
        // The attribute is only set while an update runs; the page must treat a missing value as
        // not in progress.
        if (SoftwareCRSSyncTask.isUpdateRunning()) {
            request.setAttribute("updateInprogress", "true");
        }
    }

    /**
     * Copies count and isFirewallConfig to the request only when they are non-empty.
     */
    public void checkScript(HttpServletRequest request) {
        String count = (String) request.getParameter("count");
        if (count != null && !count.equals("")) {
            request.setAttribute("count", count);
        }
        String isFirewallConfig = (String) request.getParameter("isFirewallConfig");
        if (isFirewallConfig != null && !isFirewallConfig.equals("")) {
            request.setAttribute("isFirewallConfig", isFirewallConfig);
        }
    }

    /**
     * Returns the translated label for a status id, or an empty string when the id is unknown or
     * the lookup fails.
     */
    public String getConfigurationStatus(int status) {
        String currState = "";

        try {
            Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
            // Criteria comparator 0 is an equality match.
            Criteria cri = new Criteria(resCol, Integer.valueOf(status), 0);
            DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);

            if (!resDO.isEmpty()) {
                currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                currState = I18N.getMsg(currState, new Object[0]);
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Exception while deleting configuration status...", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while deleting configuration status...", ex);
        }
        return currState;
    }

    /**
     * False when the collection has no CollectionExtn row or the lookup fails.
     */
    public boolean isCollectionOnDemand(long collectionID) {
        Boolean isOnDemand = false;
        try {
            out.log(Level.INFO, "Inside isCollectionOnDemand() method...");
            Criteria criteria1 = new Criteria(Column.getColumn("CollectionExtn", "COLLECTION_ID"), Long.valueOf(collectionID), 0);
            DataObject collnDO = SyMUtil.getPersistence().get("CollectionExtn", criteria1);
            if (!collnDO.isEmpty()) {
                // A null stored value unboxes in the return and throws NullPointerException there,
                // outside the try.
                isOnDemand = (Boolean) collnDO.getFirstValue("CollectionExtn", "IS_DEPLOY_IMMEDIATELY");
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Data Access Exception while accessing CollectionExtn...", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while accessing CollectionExtn...", ex);
        }
        return isOnDemand;
    }

    /**
     * Returns the id as text, or null when no package has exactly this name; with several matches
     * the first row is used.
     */
    public String getPackageId(String collectionName) throws SyMException {
        try {
            Table baseTable = Table.getTable("SWPackage");
            SelectQuery query = new SelectQueryImpl(baseTable);
            // Selects every column of SWPackage.
            query.addSelectColumn(Column.getColumn(null, "*"));

            Column col = Column.getColumn("SWPackage", "PACKAGE_NAME");
            Criteria criteria = new Criteria(col, collectionName, 0);
            query.setCriteria(criteria);

            DataObject packageDO = SyMUtil.getPersistence().get(query);
            String packageID = null;
            if (!packageDO.isEmpty()) {
                Row packRow = packageDO.getRow("SWPackage", criteria);
                if (packRow != null) {
                    packageID = packRow.get("PACKAGE_ID") + "";
                }
            }
            return packageID;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting collection details.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Keys are the browser types; values are the numbers that getValueList switches on.
     */
    public Hashtable getBrowserConstants() {
        Hashtable browserConstants = new Hashtable();
        browserConstants.put("AdminUser", "1");
        browserConstants.put("Exchange Server", "2");
        browserConstants.put("InActiveUser", "3");
        browserConstants.put("Computer", "4");
        browserConstants.put("User", "5");
        browserConstants.put("Group", "6");
        browserConstants.put("Organizational Unit", "7");
        browserConstants.put("Domain", "8");
        browserConstants.put("Site", "9");
        browserConstants.put("WorkGroup", "10");
        browserConstants.put("wgComputer", "11");
        browserConstants.put("RDSComputer", "12");
        browserConstants.put("CustomGroup", "13");
        browserConstants.put("AllComputers", "14");
        browserConstants.put("Branch", "15");
        return browserConstants;
    }

    /**
     * Attributes requested for each AD object listed by getValueList.
     */
    public ArrayList getAttributesList() {
        ArrayList attributeList = new ArrayList();
        attributeList.add("name");
        attributeList.add("objectGUID");
        attributeList.add("distinguishedName");
        return attributeList;
    }

    /**
     * Returns the objects for the browser number from getBrowserConstants; case 3 and unknown
     * numbers return an empty list, as does any failure.
     */
    public List getValueList(int browser, String envValue, Long customerId, Long branchId, String selectedConfigType, int platFormID, ArrayList cgidList, Long loginId) {
        List valueList = new ArrayList();
        try {
            //envValue -- DomainName or Wgname or CGName or servername
            //browser values are the ones listed in getBrowserConstants
            boolean isADDomain = SoMHandler.getInstance().isADDomain(envValue,customerId);
            switch (browser) {
                case 1:
                    //admin users in the domain
                    valueList = WinAccessProvider.getInstance().getAdminUsers();
                    break;
                case 2:
                    //all Exchange servers in the domain
                    valueList = WinAccessProvider.getInstance().getExchangeServers();
                    break;
                case 4:
                    //computers in the domain
                    valueList = BrowserUtil.getSOMComputersList(envValue, customerId,branchId, platFormID, loginId, cgidList);
                    break;
                case 5:
                    //users in the domain or workgroup
                    if (isADDomain) {
                        valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 2, null, getInstance().getAttributesList(), false);
                    } else {
                        valueList = BrowserUtil.getWGUsersList(envValue);
                    }
                    break;
                case 6:
                    //groups in the domain
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 7, null, getInstance().getAttributesList(), false);
                    break;
                case 7:
                    //OUs in the domain
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 6, null, getInstance().getAttributesList(), 1);
                    break;
                case 8:
                    //domains list
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 5, null, getInstance().getAttributesList(), false);
                    break;
                case 9:
                    //site list in site view
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 4, null, getInstance().getAttributesList(), false);
                    break;
                case 10:
                    //workgroup list
                    valueList = BrowserUtil.getThisWorkGroupList(envValue);
                    break;
                case 11:
                    //workgroup computers
                    valueList = BrowserUtil.getSOMComputersList(envValue, customerId,branchId, platFormID, loginId, cgidList);
                    break;
                case 12:
                    //used to show the RDS servers list
                    if(!envValue.equals("")) {
                        valueList = BrowserUtil.getSOMComputersList(envValue, customerId, platFormID, loginId);
                    } else {
                        // An empty environment name asks for computers with no environment or
                        // customer filter.
                        valueList = BrowserUtil.getSOMComputersList(null, null, platFormID, loginId);
                    }
                    break;
                case 13:
                    //custom groups, including criteria based groups
                    valueList = CustomGroupingHandler.getGroupsInList(envValue, selectedConfigType);
                    List criteriaGroupList = CriteriaCustomGroupUtil.getInstance().getCriteriaGroupsInList(selectedConfigType);
                    // Criteria-based groups are appended after the custom groups, so both kinds
                    // appear in one list.
                    valueList.addAll(criteriaGroupList);
                    break;
                case 14:
                    //all computers
                    if (isADDomain) {
                        valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 1, null, getInstance().getAttributesList(), false);
                    } else {
                        valueList = BrowserUtil.getSOMComputersList(envValue, customerId, platFormID, loginId);
                    }

                    break;
                    
               case 15:
                        //branch offices
                        valueList = BrowserUtil.getBranchOfficeList(envValue);
                    break;
               default:
                    break;
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while getting valueList.", ex);

        }
        return valueList;
    }
}
