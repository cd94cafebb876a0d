package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPrePostPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;

public class SWPackageAction extends DispatchAction implements SDConstants
{
    Logger out = Logger.getLogger("SWDeploymentLogger");

    private void addRequestParams(HttpServletRequest request)  {
        String swRepoAccessStatus = "swrepository_access_status";
        String swRepoLocation = "swrepository.loc";
        // Every attribute is best effort: a failure in any lookup logs a warning and leaves the
        // attributes that follow unset, without failing the page.
        try {
            request.setAttribute("proxy_defined", SyMUtil.getSyMParameter("proxy_defined"));
            String showDownloadAlert = SyMUtil.getUserParameter(SYMConfigUtil.getUserID(request), "show_download_alert");//NO I18N
            // A user with no stored preference sees the download alert, since null defaults to
            // "true".
            request.setAttribute("show_download_alert", (showDownloadAlert == null ? "true" : showDownloadAlert));
            String swRepositoryTemp = SyMUtil.getSyMParameter("swrepository_temp");
            // Only the presence of "swrepository_temp" matters, not its value; when it is absent,
            // isHTTPChanged is never set rather than set to false.
            if(swRepositoryTemp!=null){
                request.setAttribute("isHTTPChanged", true);
            }
            java.util.Properties shareAccess = WebServerUtil.getRepositoriesAccessStatus();
            Boolean swStatus = Boolean.valueOf(shareAccess.getProperty(swRepoAccessStatus));
            request.setAttribute("isShareReachable",swStatus);
            java.util.Properties wsProps = WebServerUtil.getWebServerSettings();
            String swPathVal = ""; // NO I18N
            // The repository path is only sent when the share is unreachable; otherwise ShareLoc
            // is the encoded empty string. Forward slashes become backslashes so the path reads as
            // a Windows share path.
            if(!swStatus){
                // A missing "swrepository.loc" property throws here, and the catch below skips
                // setting ShareLoc entirely.
                swPathVal = wsProps.getProperty(swRepoLocation).replace("/", "\\"); //NO I18N
            }
            request.setAttribute("ShareLoc", URLEncoder.encode(swPathVal,"UTF-8"));//NO I18N
        }catch(Exception e){
            out.log(Level.WARNING,"Exception in adding request params ",e);
        }
    }

    public ActionForward getPackageCreationStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        ActionForward forward = null;
        try
        {
            Properties props = new Properties();
            String packageID = request.getParameter("packageID");//NO I18N
            String pkgSource = request.getParameter("pkgSource");//No I18N
            String isMulti = request.getParameter("isMultiple");//NO I18N
            boolean isMultiple = isMulti!=null ?Boolean.parseBoolean(isMulti):false;

            if(packageID!=null){
                if(!isMultiple) {
                    DataObject statusDO = getPackageCreationStatusDO(packageID);
                    // An unknown packageID yields an empty DataObject, and the response then
                    // carries no status or package_name at all.
                    if (!statusDO.isEmpty()) {
                        String packageName = statusDO.getFirstRow("PackageExtn").get("PACKAGE_NAME").toString();//NO I18N
                        Integer creationStatus = (Integer) statusDO.getFirstRow("PatchPkgCreationSummary").get("CREATION_STATUS");
                        String status = "in_progress";//NO I18N
                        // Status 0 counts as success only once no creation task is running; while
                        // a task is still active the status stays "in_progress".
                        if (creationStatus.intValue() == 0 && !PackageCreationTask.isInProgress()) {
                            Column prePkgCol;
                            Criteria pkgCrit;
                            SelectQuery swPackageSelectQuery = new SelectQueryImpl(Table.getTable("SWPackageToPatchRel")); //NO I18n
                            swPackageSelectQuery.addSelectColumn(Column.getColumn(null, "*")); // NO I18n
                            Join relationalJoin = new Join("SWPackageToPatchRel", "SWPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 2); //NO I18N
                            swPackageSelectQuery.addJoin(relationalJoin);
                            prePkgCol = Column.getColumn("SWPackageToPatchRel", "PATCHID"); // No I18N
                            pkgCrit = new Criteria(prePkgCol, packageID, 0);
                            swPackageSelectQuery.setCriteria(pkgCrit);
                            // getFirstValue is dereferenced directly, so a patch with no linked
                            // SWPackage row throws here and the whole response is skipped.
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
                    // In multiple mode each poll is held for five seconds before checking
                    // progress, so the client's polling rate is bounded by the server.
                    Thread.sleep(5000);
                    if(!SWPackageUtil.getInstance().getInProgressStatus(packageID))
                    {
                        // packageID here is a comma separated list of patch IDs, for example
                        // "11,12,13", matched as a set against PATCHID.
                        Criteria criteria = new Criteria(Column.getColumn("SWPackageToPatchRel", "PATCHID"), packageID.split(","), 8);
                        // success_count is the number of package rows linked to any of the listed
                        // patches, so patches whose package was not created are not counted.
                        int successCount = DBUtil.getRecordCount("SWPackageToPatchRel", "PACKAGE_ID", criteria);//No i18n
                        props.setProperty("status", "completed");//No I18N
                        props.setProperty("success_count", ""+successCount);//No I18N
                    }else {
                        // While a batch containing a Linux package is running, the literal string
                        // "null" is sent as the package name instead of the current task's name.
                        if(SWPackageUtil.getInstance().isIncludeLinuxPackage(packageID)){
                            props.setProperty("package_name", "null");//NO I18N
                        }else {
                            props.setProperty("package_name", PackageCreationTask.getPackageName());//NO I18N
                        }
                    }
                }
                SYMClientUtil.createXMLObject("PackageParams", props, response); // No I18N
                // The encoding is set after createXMLObject has written, so it only takes effect
                // if the response was not yet committed.
                response.setCharacterEncoding("UTF-8"); // No I18N
            }else{
                // With no packageID the caller gets the ID of the package currently being created,
                // as plain text rather than XML.
                response.getWriter().write(PackageCreationTask.getPackageID());
            }
        }
        catch(Exception e)
        {
            out.log(Level.WARNING, "Exception in get package creation status :",e); //No i18n
        }
        // Always null: the reply is written straight to the response, so Struts performs no
        // forward.
        return forward;
    }

    private DataObject getPackageCreationStatusDO(final String packageID) throws Exception
     {
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
         selectQuery.addSelectColumn(Column.getColumn(null, "*"));
         // Join type 1 is used here while the success branch above uses 2, so the two queries can
         // differ in how a missing summary row is treated.
         Join join = new Join("PackageExtn", "PatchPkgCreationSummary", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1);
         selectQuery.addJoin(join);
         Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
         Criteria criteria = new Criteria(packageIDColumn, packageID, 0);
         selectQuery.setCriteria(criteria);
         // This reads through the cached persistence layer, so the status seen by a poll may lag
         // behind the database.
         DataObject statusDO = SyMUtil.getCachedPersistence().get(selectQuery);
         return statusDO;
     }

    private void getFileFolderInShare(HttpServletRequest request) throws Exception {
        String packageIDStr = request.getParameter("PACKAGE_ID");
        // A missing or non-numeric PACKAGE_ID throws NumberFormatException to the caller.
        Long packageID = Long.valueOf(packageIDStr);
        List pathList = SWPackageHandler.getInstance().getFileFolderList(packageID);
        request.setAttribute("fileFolderPathList",pathList);
    }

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
            // The view check runs after the customer attributes are set but before any package
            // detail is exposed; an unauthorised user only reaches the notAuthorized page with the
            // footer hidden.
            if (!handler.isUserHavingPermissionToViewPkg((Long) requestAttributes.get("USER_ID"), packageID) ) {

                request.setAttribute("setFooter", "false");

                return mapping.findForward("notAuthorized");
            }
            request.setAttribute("isColumnsTrimmed",
                    ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("AssociatedConfigurationView"));
            // The trim status is read before globalViewTrim is called, so the page reflects
            // whether the columns were trimmed before this request.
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
            // Any architecture other than 2 is shown as 32-bit. A null ARCHITECTURE throws and the
            // page is not shown.
            if(arch.intValue() == 2){
                archStr = I18N.getMsg("dc.common.SOFTWARE_ARCHITECTURE_64", new Object[0]);
            }
            request.setAttribute("arch",archStr);

            // TIMEOUTVALUE is stored in milliseconds and integer division truncates to whole
            // hours, for example 9000000 ms gives 2 hours, not 2.5.
            Long timeoutValueinHours=(Long)packageProps.get("TIMEOUTVALUE")/(3600*1000);
            request.setAttribute("timeout", timeoutValueinHours);
            String exitCode=packageProps.get("INSTALL_MUL_EXIT_CODES").toString();
                request.setAttribute("exitcode", exitCode);

            //Fetching the filter conditions
            Column column = Column.getColumn("SWPackage", "PACKAGE_ID");//NO I18N
            Criteria criteria= new Criteria(column,packageID,0);

            DataObject filterDO = this.createSWDataObject(criteria);
            JSONArray preInsConfigs;
            SWPrePostPackageHandler prePosthandler = SWPrePostPackageHandler.getInstance();

            // Packages that still hold old filter rows are converted from filters; others are
            // built from the stored action configs. The same test chooses the path for all four
            // phases below.
            if (filterDO.containsTable("SWPkgToFilterExpRel")) {
                out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release."
                        + "So construct ActionConfig from the filters."); //No I18N
                // Phase codes passed to the handler: 1 pre-install, 3 pre-uninstall, 2
                // post-install, 4 post-uninstall.
                preInsConfigs = prePosthandler.constructFilterJsonFromDO(1, filterDO);
            } else {
                out.log(Level.FINE, "Going to construct PRE_INSTALL_FILTERS from DO");//No I18N
                preInsConfigs = prePosthandler.constructConfigJsonFromDO(1, filterDO);
            }
            String preInstallStr = SWPackageUtil.getInstance().convertJSONArrayToString(preInsConfigs);
            // URLEncoder turns spaces into "+", and those are turned back into spaces. A literal
            // "+" is encoded as "%2B", so it is not affected.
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
            // The modify and delete permission is checked separately from the view permission
            // above, so a user may view a package they cannot change.
            boolean isUserCandeleteorModify = handler.isUserHavingPermission((Long) requestAttributes.get("USER_ID"), packageID);
            request.setAttribute("isUserCandeleteorModify", isUserCandeleteorModify);

            String swDepTab = request.getParameter("SW_TAB"); //NO I18N
            // A non-empty SW_TAB also stores "SWDeploy" as the selected tab in the session, which
            // carries over to later pages.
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
        // Any exception returns null, so Struts renders no forward and the user gets an empty
        // response instead of an error page.
        return null;
    }

}
