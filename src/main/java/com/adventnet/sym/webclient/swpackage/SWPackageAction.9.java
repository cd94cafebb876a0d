package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPrePostPackageHandler;
import com.adventnet.sym.server.swpackage.SWPredefPackageQry;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Struts dispatch action for software package screens; each public action method writes its result
 * straight to the response and returns null, so no forward is followed unless a method returns
 * one.
 */
public class SWPackageAction extends DispatchAction implements SDConstants {

    Logger out = Logger.getLogger("SWDeploymentLogger");

    /**
     * Every PMPatchLocation row gets the ${sharedPath} placeholder in PATCHNAME replaced; a
     * failure on one row is logged and the loop moves on to the next. The second loop reads and
     * writes back the same argument value unchanged, so only PATCHNAME is altered. The same
     * dataObj is returned, updated in place.
     */
    private DataObject replaceSharedPath(DataObject dataObj, String tableName,
            String replacePath, Long customerID) {
        String columnAlias = "";
        try {
            // add shared path to the executable name
            Iterator iter = dataObj.getRows("PMPatchLocation");
            while (iter.hasNext()) {
                Row replaceRow = (Row) iter.next();
                try {
                    String executable = (String) replaceRow.get("PATCHNAME");
                    executable = replaceSharePath(executable, replacePath,
                            customerID);
                    out.log(Level.INFO,
                            "getSelectedPackArg executable..." + executable);
                    replaceRow.set("PATCHNAME", executable);
                    dataObj.updateRow(replaceRow);
                } catch (Exception e) {
                    out.log(Level.WARNING,
                            "Exception while adding shared path to row -> "
                                    + replaceRow, e);
                }
            }
            Iterator iterTable = dataObj.getRows(tableName);
            while (iterTable.hasNext()) {
                Row replaceRow = (Row) iterTable.next();
                try {
                    // Only ISwitch and PatchUninstallDetails set a column; for any other table
                    // columnAlias keeps its value from an earlier row, or stays empty, and the get
                    // fails and is logged per row.
                    if (tableName.equals("ISwitch")) {
                        columnAlias = "VALUE";
                    } else if (tableName.equals("PatchUninstallDetails")) {
                        columnAlias = "SWITCH";
                    }
                    String arg = (String) replaceRow.get(columnAlias);
                    out.log(Level.INFO, "getSelectedPackArg arg..." + arg);
                    replaceRow.set(columnAlias, arg);
                    dataObj.updateRow(replaceRow);
                } catch (Exception e) {
                    out.log(Level.WARNING,
                            "Exception while adding shared path to row -> "
                                    + replaceRow, e);
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while adding sharedpath....", e);
        }
        return dataObj;
    }

    public ActionForward getTreeXML(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            String searchFilterValue = "";

            String searchValue = request.getParameter("searchValue");

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            Element tree = document.createElement("tree");

            document.appendChild(tree);

            // The client may send the literal text "null" for an empty search box; it is treated
            // like a missing parameter, so the unfiltered tree is built.
            if (searchValue != null && !searchValue.equalsIgnoreCase("null")) {
                searchFilterValue = searchValue;
            }
            DataObject dataObj = (new SWPredefPackageQry())
                    .getTreeDataObj(searchFilterValue);
            Iterator packNameIter = dataObj.getRows("PackageExtn");
            while (packNameIter.hasNext()) {
                Row parentRow = (Row) packNameIter.next();
                long pack_id = ((Long) parentRow.get("PATCHID")).longValue();
                // Only the switch rows of this package are taken from the already loaded data
                // object; no further query runs per package.
                Criteria patchinstallCriteria = new Criteria(Column.getColumn(
                        "PatchToSwitchRel", "PATCHID"), Long.valueOf(pack_id),
                        0);
                Iterator installParamsIter = dataObj.getRows(
                        "PatchToSwitchRel", patchinstallCriteria);
                String packName = (String) parentRow.get("PACKAGE_NAME");
                while (installParamsIter.hasNext()) {
                    Row instRow = (Row) installParamsIter.next();
                    int switchId = ((Integer) instRow.get("SWITCHID"))
                            .intValue();

                    // One leaf per package and switch pair; the id "packageId:switchId" (e.g.
                    // "12:3") identifies the pair, so a package with several switches shows
                    // several leaves with the same name.
                    Element leaf = document.createElement("leaf");
                    leaf.setAttribute("id", pack_id + ":" + switchId);
                    leaf.setAttribute("desc", packName);
                    leaf.setAttribute("img", "../msi_small.png");
                    leaf.setAttribute("parent", "treeRoot");
                    tree.appendChild(leaf);
                }
            }
            // Only the tree element is serialized, not the whole document node.
            DOMSource source = new DOMSource(tree);

            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();

            ByteArrayOutputStream outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);

            transformer.transform(source, result);
            response.setContentType("text/xml");
            PrintWriter outBuff = response.getWriter();
            outBuff.print(outNode.toString());

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while creating complete tree xml....",
                    e);
        }
        return null;
    }

    public ActionForward testcrs(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            out.log(Level.INFO,
                    "------------------------------------------Synchronizing db---------------------------------------");
            DBSyncHandler snc = DBSyncHandler.getInstance();
            String baseFolder = "temp_data";
            snc.synchorinizeModule("software-details", baseFolder);
            snc.synchorinizeModule("software-package", baseFolder);
            out.log(Level.INFO,
                    "------------------------------------------Finished Synchronizing db--------------------------------------");
            PrintWriter outBuff = response.getWriter();
            outBuff.print("Finished crs action...");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while creating complete tree xml....",
                    e);
        }
        return null;
    }

    public ActionForward getTreeToolTip(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            String packageId = request.getParameter("packageId");
            (new SWPredefPackageQry()).getPredefPks(Long
                    .valueOf(packageId), (Integer) null);
            Criteria criteria = null;
            DataObject dataObj = null;
            if (packageId != null) {
                Column criteriaCol = Column.getColumn("PatchDetails", "PATCHID");
                criteria = new Criteria(criteriaCol, packageId, 0);

            }
            // getRow returns the first PatchDetails row; if no row matches, pakRow is null and the
            // exception is only logged, leaving the response empty.
            dataObj = SyMUtil.getPersistence().get("PatchDetails", criteria);
            Row pakRow = dataObj.getRow("PatchDetails");
            String desc = (String) pakRow.get("DESCRIPTION");
            String descStr = I18N.getMsg("dc.common.DESCRIPTION", new Object[0]);
            String returnStr = descStr + " : " + desc;
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnStr);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getTreeToolTip....", e);
        }
        return null;
    }

    public ActionForward validateShare(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String returnVal = I18N.getMsg("dc.sd.swpackage.error_validating_share",
                new Object[0]);
        try {
            String domainName = request.getParameter("domainName");
            String pathVal = request.getParameter("pathVal");
            // A path wrapped in double quotes is stripped of its first and last character; this
            // assumes the quotes sit at both ends, since any quote anywhere triggers it. A missing
            // pathVal throws and only the log records it.
            if (pathVal.indexOf("\"") != -1) {
                pathVal = pathVal.substring(1, pathVal.length() - 1);
            }
            int validInt = WinAccessProvider.getInstance()
                    .checkShareAccessibility(domainName, pathVal, false);
            out.log(Level.FINE, "-------" + validInt);
            // 1: accessible, 0: not accessible, 2: network path
            if (1 == validInt) {
                returnVal = "true";
            }
            if (0 == validInt) {
                returnVal = I18N.getMsg("dc.sd.swpackage.share_donot_access",
                        new Object[0]);
            }

            if (2 == validInt) {
                returnVal = I18N.getMsg("dc.sd.swpackage.share_network_path",
                        new Object[0]);
            }
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnVal);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in validateShare....", e);
        }
        return null;
    }

    public ActionForward checkForUpdateStatus(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String returnVal = "completed";
            // The client polls this; it answers "running" while the software sync task is active
            // and "completed" otherwise.
            if (SoftwareCRSSyncTask.isUpdateRunning()) {
                returnVal = "running";
            }
            PrintWriter outBuff = response.getWriter();
            outBuff.print(returnVal);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkForUpdateStatus....", e);
        }
        return null;
    }

    /**
     * Replaces every literal occurrence of ${sharedPath}; when no share is configured the
     * placeholder becomes the visible text "[Enter shared path]" so the gap shows in the UI.
     * customerID is not read. A null completeString throws.
     */
    private String replaceSharePath(String completeString, String replacePath,
            Long customerID) {
        String replaceValue = "${sharedPath}";
        if (replacePath != null) {
            completeString = completeString.replace(replaceValue, replacePath);
        } else {
            completeString = completeString.replace(replaceValue,
                    "[Enter shared path]");
        }
        return completeString;
    }

    public static void getOsPlatFormDetails(final HttpServletRequest request) {
        try {
            final List osList = new ArrayList();
            final List osIds = new ArrayList();
            final SelectQuery query = new SelectQueryImpl(
                    Table.getTable("SWPackage"));
            // Selecting "*" over the join gives both SWPackage and OSPlatformType rows in the data
            // object.
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addJoin(new Join("SWPackage", "OSPlatformType",
                    new String[] { "OS_PLATFORM" },
                    new String[] { "OS_PLATFORM_ID" }, 2));
            final DataObject apdDO = SyMUtil.getPersistence().get(query);
            if (!apdDO.isEmpty()) {
                // One entry per OSPlatformType row; osList and osIds stay index aligned, so
                // position i of one matches position i of the other.
                Iterator itr = apdDO.getRows("OSPlatformType");
                while (itr.hasNext()) {
                    final Row osplatRow = (Row) itr.next();
                    String os_platform = (String) osplatRow
                            .get("OS_PLATFORM_NAME");
                    int os_platform_id = (Integer) osplatRow
                            .get("OS_PLATFORM_ID");
                    osList.add(os_platform);
                    osIds.add(os_platform_id);
                }
            }
            int osListSize = 0;
            // osList is never null here; this check always passes.
            if (osList != null) {
                osListSize = osList.size();
            }
            request.setAttribute("OS_PLATFORM_LIST_SIZE", osListSize);
            request.setAttribute("OS_ID_LIST", osIds);
            request.setAttribute("OS_PLATFORM_LIST", osList);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject constructScriptFilter(String scriptName,
            String arguments, Boolean isExitCodeEnabled, String exitCode)
            throws JSONException {
        JSONObject scriptFilter = new JSONObject();
        scriptFilter.put("filter_type", "script_filter");
        scriptFilter.put("script_name", scriptName);
        scriptFilter.put("script_arguments", arguments);
        scriptFilter.put("enabled_exit_code", isExitCodeEnabled);
        scriptFilter.put("exit_code", exitCode);
        return scriptFilter;
    }

    public ActionForward checkForTypeOfSortware(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String softwareName = request.getParameter("swName");
            String version = request.getParameter("swVer");
            // A blank or missing name writes nothing at all. The name and version match ignores
            // case (last argument false); only the first matching row's install format is written,
            // and a missing version still goes into the criteria.
            if (softwareName != null && !softwareName.trim().equals("")) {
                List columns = new ArrayList(3);
                columns.add(Column.getColumn("InvSW", "INSTALLED_FORMAT"));
                columns.add(Column.getColumn("InvSW", "SOFTWARE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("InvSW",
                        "SOFTWARE_NAME"), softwareName, 0,
                        false);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW",
                        "SOFTWARE_VERSION"), version, 0,
                        false));
                Iterator rows = InvDBUtil.getInstance().getInvSWRows(criteria,
                        columns);
                while (rows.hasNext()) {
                    String swType = (String) ((Row) rows.next())
                            .get("INSTALLED_FORMAT");
                    PrintWriter outBuff = response.getWriter();
                    outBuff.print(swType);
                    break;
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkForTypeOfSortware....", e);
        }
        return null;
    }

    public ActionForward showInIframe(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // The query string is rewritten so that method=showInIframe becomes populateBean. params,
        // skip-derived flags and mappingForward are built but the method always ends in
        // populateBean, so mappingForward and params do not change the forward.
        request.setAttribute("isSuperAdmin", SYMClientUtil
                .isUserInAdminRole(request));
        request.setAttribute("selectedTreeElem", "MsiInv");
        request.getServletPath().toString();
        // getQueryString returns null when there is no query string, and replaceFirst on it then
        // throws.
        String params = request.getQueryString().replaceFirst("showInIframe",
                "populateBean");
        String isSaveAs = (String) request.getParameter("isSaveAs");
        if (isSaveAs != null && isSaveAs.equals("true")) {
            params = params + "&isSaveAs=true";
        }
        SWPackageHandler handler = SWPackageHandler.getInstance();
        String skip = "false";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        boolean isSWAdminUser = request
                .isUserInRole("SWDeploy_Admin");
        // MSP installs and users without the SWDeploy_Admin role never get the prompt to set a
        // shared path.
        if (isMSP || !isSWAdminUser) {
            skip = "true";
        }
        SWPackageUtil.getInstance().setSDSyncParameters(request);
        SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        if (!handler.isSharePathPresent()
                && (skip == null || !skip.equals("true"))) {
            request.setAttribute("sharedpathlink", "true");
        } else {
            request.setAttribute("sharedpathlink", "false");
        }
        String mappingForward = "showInIframeWithLayout";
        request.setAttribute("treeDisabled", Boolean.TRUE);
        if (isInPopupWindow(request)) {
            mappingForward = "showInIframe";
        }
        request.setAttribute("selectedTab", "SWDeploy");
        return populateBean(mapping, form, request, response);
    }

    /**
     * True when the package has a registry filter of class 40 or 41 whose header_key parameter is
     * HKEY_CURRENT_USER. The two classes are combined with or, then and-ed with the parameter
     * match.
     */
    public boolean is_HKEY_CURRENT_USER_UsedInRegistry(long packageId) {
        boolean is_HKEY_CURRENT_USER_UsedInRegistry = false;
        Criteria cri = new Criteria(new Column("FilterComponentExpr",
                "FILTER_CLASS_ID"), Integer.valueOf(40),
                0);
        cri = cri.or(new Criteria(new Column("FilterComponentExpr",
                "FILTER_CLASS_ID"), Integer.valueOf(41),
                0));
        Criteria registryCri = new Criteria(new Column("FilterComponentParams",
                "FC_PARAM_NAME"),
                "header_key",
                0);
        registryCri = registryCri.and(new Criteria(new Column(
                "FilterComponentParams", "FC_PARAM_VALUE"), "HKEY_CURRENT_USER",
                0));
        DataObject filterExpressionDO = SWPrePostPackageHandler.getInstance()
                .getFilterExpressionDO(packageId, cri.and(registryCri));
        if (filterExpressionDO != null && !filterExpressionDO.isEmpty()) {
            is_HKEY_CURRENT_USER_UsedInRegistry = true;
        }

        return is_HKEY_CURRENT_USER_UsedInRegistry;
    }

    public ActionForward markMulPackageLicense(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, JSONException {
        try {
            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            Properties requestAttributes = SWPackageUtil.getInstance()
                    .getRequestAttributes(request);
            String packageId = request.getParameter("package_ids");
            String markLicTypeAs = request.getParameter("markAs");

            // markAs must be numeric or parseInt throws; "2" shows the non-commercial label and
            // any other value the commercial one.
            Integer packLic = Integer.parseInt(markLicTypeAs);
            // package_ids is a comma-separated list such as "4,7,9"; each id is updated one by
            // one, so a bad id part way leaves the earlier ids already changed before the failure
            // response.
            String[] packageIdArray = packageId.split(",");
            for (int pkgId = 0; pkgId < packageIdArray.length; pkgId++) {
                Long packageIdToupdate = Long
                        .parseLong(packageIdArray[pkgId]);
                handler.addOrUpdateSWPkgLicenseDetails(packageIdToupdate,
                        packLic);

            }

            String licenseType = I18N.getMsg("dc.inv.sw.COMMERCIAL", new Object[0]);
            if (markLicTypeAs.equals("2")) {
                licenseType = I18N.getMsg("dc.common.NON_COMMERCIAL", new Object[0]);
            }

            Boolean is_AsynTask = true;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            requestAttributes.put("PACKAGE_ID", packageId);
            requestAttributes.put("packLic", packLic);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AutomatePublish");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            requestAttributes.put("servletRequest", request);
            requestAttributes.put("mapping", mapping);
            // Publishing runs in the background; the request and mapping are passed along inside
            // the attributes, so the task receives the live request object.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(
                    "com.adventnet.sym.server.swpackage.task.AutomatePublishTask",
                    taskInfoMap, requestAttributes);
            request.setAttribute("statusMsg",
                    "Selected Package(s) has been marked as \"" + licenseType
                            + "\"");
            SWPackageUtil util = SWPackageUtil.getInstance();
            // The event text carries the number of ids in the list, e.g. 3 for "4,7,9".
            int count = packageIdArray.length;
            util
                    .addSWEventEntry(
                            "dc.sd.addpackage.modify.lic_withcount",
                            new Object[] { Integer.valueOf(count) },
                            602,
                            requestAttributes);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting MSI package details ...",
                    exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),
                    request, mapping, "configFailure");
        }
        constructResponseMsgString(request, response);
        return null;
    }

    public ActionForward markPackageLicense(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        try {

            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            Properties requestAttributes = SWPackageUtil.getInstance()
                    .getRequestAttributes(request);
            String packageId = request.getParameter("package_id");
            String markLicTypeAs = request.getParameter("markAs");

            Integer packLic = Integer.parseInt(markLicTypeAs);
            // A single id; its license is stored before the background publish is queued, so the
            // task sees the new value.
            Long packageIdToupdate = Long.parseLong(packageId);
            handler.addOrUpdateSWPkgLicenseDetails(packageIdToupdate, packLic);
            Boolean is_AsynTask = true;
            Boolean is_bulkEdit = false;
            requestAttributes.put("Is_AsynTask", is_AsynTask);
            requestAttributes.put("is_bulkEdit", is_bulkEdit);
            requestAttributes.put("PACKAGE_ID", packageId);
            requestAttributes.put("packLic", packLic);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AutomatePublish");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            requestAttributes.put("servletRequest", request);
            requestAttributes.put("mapping", mapping);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(
                    "com.adventnet.sym.server.swpackage.task.AutomatePublishTask",
                    taskInfoMap, requestAttributes);

            String licenseType = I18N.getMsg("dc.inv.sw.COMMERCIAL", new Object[0]);
            if (markLicTypeAs.equals("2")) {
                licenseType = I18N.getMsg("dc.common.NON_COMMERCIAL", new Object[0]);
            }

            SWPackageUtil util = SWPackageUtil.getInstance();
            Properties pkgProps = util
                    .getSWPacakgeProperty(packageIdToupdate);
            String pkgName = (String) pkgProps.get("PACKAGE_NAME");
            util
                    .addSWEventEntry("dc.sd.addpackage.modify.lic",
                            new Object[] { pkgName },
                            602,
                            requestAttributes);
            // The id is encoded for JavaScript before being written back; the reply has the form
            // "id,label".
            response.getWriter().write(
                    DMIAMEncoder.encodeJavaScript(packageId) + ","
                            + licenseType);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting MSI package details ...",
                    exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),
                    request, mapping, "configFailure");
        }
        return null;
    }

    /**
     * Stores the user's choice for showing the configuration arrow; failures are only printed and
     * null is always returned.
     */
    public ActionForward updateConfigArrowSettings(long userId,
            String showArrow) {
        try {
            SyMUtil.updateUserParameter(userId, "sd_show_config_arrow",
                    showArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
