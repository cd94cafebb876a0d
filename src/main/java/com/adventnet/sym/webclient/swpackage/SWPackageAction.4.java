package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Struts DispatchAction: the request parameter named in the mapping picks which public method
 * below runs. Implementing SDConstants only brings its constants into scope.
 */
public class SWPackageAction extends DispatchAction implements SDConstants
{
    Logger out = Logger.getLogger("SWDeploymentLogger");

    public ActionForward populateMacPackage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        // A customer id of 0 or null counts as no customer added.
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
            // Type 3 is preset for a new package. In edit mode it is replaced by the stored
            // PACKAGE_TYPE.
            dynaForm.set("PACKAGE_TYPE", (Object)3);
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
                // A non-numeric PACKAGE_ID throws NumberFormatException here. The outer catch
                // turns it into the same config failure page as a data error.
                final Long productID = Long.valueOf(packageID);
                final Boolean setTrue = Boolean.TRUE;
                final Boolean setFalse = Boolean.FALSE;
                try {
                    final Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
                    final Criteria criteria = new Criteria(column, (Object)productID, 0);
                    final DataObject savedDO = this.createSWDataObject(criteria);
                    this.out.log(Level.FINE, "populateBean : Data Object\t:\t" + savedDO);
                    if (savedDO.isEmpty()) {
                        this.out.log(Level.WARNING, "No Such SWPackage data in DB...");
                        return SYMClientUtil.handleException(new SyMException(1004, (Throwable)new Exception()), request, mapping, "configFailure");
                    }
                    // Edit mode: every field is loaded into packageForm[2], the third of three
                    // blank forms. The view is expected to read the package details from that
                    // slot.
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
                    // Only packages marked for the HTTP URL option (value 1) get the installer
                    // name and the uploaded install and uninstall lists. Key 0 holds install
                    // files, and any other key holds uninstall files. Empty lists set no
                    // attributes.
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
                                request.setAttribute("UploadFileList", (Object)fileList.get(type));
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
            final boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (isMsp) {
                // parseBoolean never returns null and treats a missing parameter as false. Only
                // the literal "true", in any case, marks an all-customer package.
                final Boolean isSplPkg = Boolean.parseBoolean(request.getParameter("isAllCustomerPkg"));
                if (isSplPkg != null && isSplPkg) {
                    request.setAttribute("isAllCustomerPkg", (Object)true);
                    request.setAttribute("customersegmentation", (Object)"false");
                }
            }
            request.setAttribute("selectedTreeElem", (Object)"MsiInv");
            final String swDepTab = request.getParameter("SW_TAB");
            final String isNotInPopup = request.getParameter("isNotInPopup");
            // Any non-empty isNotInPopup value selects the popup view, and that check runs before
            // the SW_TAB check. The attribute is set to "false" whatever value was sent.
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
        // Reached only when neither the popup nor the SW tab applies. The session tab, set to
        // SWDeploy at the start, is switched to Admin.
        request.getSession().setAttribute("selectedTab", (Object)"Admin");
        return mapping.findForward("macPackageCreation");
    }

    public ActionForward chkPackNameAvailInTemplates(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            Boolean isPkgAvail = true;
            final String packName = request.getParameter("PACKAGE_NAME");
            // The platform type and customer id are read, but their values do not feed the query.
            // A non-numeric platformType still makes this throw NumberFormatException, which
            // leaves the method.
            Integer.parseInt(request.getParameter("platformType"));
            MSPWebClientUtil.getCustomerID(request);
            // A name counts as taken only for template entries that match the shown filters and
            // have extension 0 or 1. Output is "true" when at least one row matches, else "false".
            Criteria packageNameCriteria = new Criteria(new Column("PackageExtn", "PACKAGE_NAME"), (Object)packName, 12, false);
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"), (Object)2, 0));
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), (Object)3, 1));
            packageNameCriteria = packageNameCriteria.and(new Criteria(Column.getColumn("PackageExtn", "EXTENSION"), (Object)new Integer[] { 0, 1 }, 8));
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

    public ActionForward chkPackNameandShare(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            int bDuplicate = 0;
            final String packName = request.getParameter("PACKAGE_NAME");
            final String oldPackName = request.getParameter("OLDPACKNAME");
            final String isSaveAs = request.getParameter("isSaveAs");
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The name match ignores case in the database. The loop still compares again in Java
            // because the row set may include joined rows for other names.
            final Criteria packageNameCriteria = new Criteria(new Column("SWPackage", "PACKAGE_NAME"), (Object)packName, 0, false);
            Criteria customerIDCriteria = new Criteria(new Column("SWPkgToCustomerRel", "CUSTOMER_ID"), (Object)customerID, 0);
            // A package is visible to this customer if it is linked to it or shared with all
            // customers. A name used by either kind is therefore taken.
            customerIDCriteria = customerIDCriteria.or(new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), (Object)true, 0));
            final DataObject dataObject = SWPackageHandler.getInstance().createSWPackageDataObject(packageNameCriteria.and(customerIDCriteria));
            final Iterator iterator = dataObject.getRows("SWPackage");
            while (iterator.hasNext()) {
                final Row row = (Row)iterator.next();
                final String packageNames = (String)row.get("PACKAGE_NAME");
                if (packageNames.equalsIgnoreCase(packName)) {
                    if (!packageNames.equals(oldPackName)) {
                        bDuplicate = 1;
                    }
                    // Two ways a name can count as a duplicate. Any case-insensitive match other
                    // than the exact old name always does. The unchanged old name also does when
                    // saving as a copy, since the copy would clash with its source. When editing
                    // in place, keeping one's own name is allowed.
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
            // Response format is "<code>:<path>". 0 means free, 1 means duplicate name and 2 means
            // the repository share cannot be reached. Code 2 overrides an earlier 1 and adds the
            // repository location with backslashes, for example "2:\\host\\swrepo". A missing
            // isHttp or isSaveAs parameter throws a NullPointerException, which neither catch
            // below handles.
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

    public ActionForward chkPackageName(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            int bDuplicate = 0;
            final String packName = request.getParameter("PACKAGE_NAME");
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final Criteria packageNameCriteria = new Criteria(new Column("SWPackage", "PACKAGE_NAME"), (Object)packName, 0, false);
            Criteria customerIDCriteria = new Criteria(new Column("SWPkgToCustomerRel", "CUSTOMER_ID"), (Object)customerID, 0);
            customerIDCriteria = customerIDCriteria.or(new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), (Object)true, 0));
            final DataObject dataObject = SWPackageHandler.getInstance().createSWPackageDataObject(packageNameCriteria.and(customerIDCriteria));
            final Iterator iterator = dataObject.getRows("SWPackage");
            while (iterator.hasNext()) {
                final Row row = (Row)iterator.next();
                final String packageNames = (String)row.get("PACKAGE_NAME");
                // Prints 1 if any visible package, whether customer-linked or shared with all, has
                // this name ignoring case, and 0 otherwise. No old name is excluded, so this fits
                // only creation, not renaming.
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
            // A Linux creation found in progress overrides the id and name set above, so only one
            // package is reported even if both kinds run. On any exception an empty JSON object
            // "{}" is still written.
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
     * Synchronized so that two requests cannot both see no creation in progress and both schedule
     * a task. The lock covers only this instance, and only this method checks and sets the flag
     * while holding it.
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
            // The customer id defaults to 0 when no default customer exists. It is not read again
            // in this method.
            Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerId == null) {
                customerId = 0L;
            }
            final Boolean is_AsynTask = true;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            // While a creation runs, new package ids are neither queued nor merged in. The user is
            // still redirected as if the request was accepted, and only a log line records that it
            // was dropped.
            if (!PackageCreationTask.isInProgress()) {
                this.out.log(Level.INFO, "PackageCreation from templates invoked for package-ids :: {0}", packageID);
                final HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "CreatePackage");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                requestAttributes.put("USERNAME", username);
                // The live request and mapping go to the asynchronous task. The task runs after
                // this method returns, once the container may already have recycled the request.
                requestAttributes.put("servletRequest", request);
                requestAttributes.put("mapping", mapping);
                // The flag is raised before the task is queued, so a check arriving at once
                // already reports creation in progress. The scheduled task is expected to clear it
                // again when it ends.
                PackageCreationTask.setInProgress(true);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.PackageCreationTask", taskInfoMap, requestAttributes);
            }
            else {
                this.out.log(Level.INFO, "Package download in progress");
            }
            String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true&SelectedTreeElem=PACKAGES";
            // A missing isFromTemplates parameter throws here. The exception is only logged, so no
            // redirect is sent.
            if (isFromTemplates.equalsIgnoreCase("true")) {
                forwardToURL = "/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true";
            }
            final String isMultiple = request.getParameter("isMultiple");
            if (isMultiple != null && isMultiple.equalsIgnoreCase("true")) {
                // Cancel is hidden when exactly one id is given, as in "12" giving 1 part. "12,15"
                // gives 2 parts, so cancel is shown. A null packageID throws here and ends in the
                // catch below, which only logs.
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

    public ActionForward cancelPackageCreation(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            this.out.log(Level.INFO, "Package creation has been cancelled by user.. Cancelling packages that are Yet to Start");
            // Per the log text, only packages that have not started yet are cancelled. A package
            // already being created runs on to completion.
            PackageCreationTask.cancel();
        }
        catch (Exception e) {
            this.out.log(Level.WARNING, "Exception in canceling package creation", e);
        }
        return null;
    }

}
