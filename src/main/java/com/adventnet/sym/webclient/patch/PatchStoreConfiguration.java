/*
 * Serves the stored-patches page and saves the patch store cleanup settings, as a Struts dispatch
 * action. showPatchStoreDetails fills request attributes with patch counts, store location and
 * size, platform, language, customer and branch-office lists, then picks a forward from the sync
 * state, the direct-download setting and the tab parameters. While doing so it fills a
 * CLEANUP_FORM from the stored cleanup settings through setPatchCleanupSettings and keeps it in
 * the session. addORUpdatePatchStoreCleanupSettings later reads that session form, turns it into
 * Properties with getCleanupProps, updates the mail recipients and persists through
 * addOrUpdateCleanupSettings. The save therefore needs the display handler to have run earlier in
 * the same session.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.struts.actions.DispatchAction;

/**
 * As a DispatchAction, Struts routes each request to the public method named by the request
 * parameter that the action mapping configures, so each public handler here is a separate entry
 * point.
 */
public class PatchStoreConfiguration extends DispatchAction {

    /**
     * Per-instance logger for failures, while actionLogger records settings changes in a shared
     * action log.
     */
    protected Logger logger = Logger.getLogger(PatchStoreConfiguration.class.getName());
    protected static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    /**
     * Read once when the class loads, so every request sees the demo-mode value that held at
     * startup.
     */
    protected static boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();

    /**
     * Builds the whole page model as request attributes and returns a forward; any exception
     * inside the main try block is logged and rethrown as SyMException 1001, while the counting
     * code before it runs outside that block.
     */
    public ActionForward showPatchStoreDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {

        Long loginID = SYMClientUtil.getLoginId(request);
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        int missingCount = 0, installedCount = 0, applicableCount = 0;
        // Once the map is non-empty, all three keys must be present, because each value is cast
        // and unboxed straight into an int.
        HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
        if (countHash != null && !countHash.isEmpty()) {
            missingCount = (Integer) countHash.get("missingCount");
            installedCount = (Integer) countHash.get("installedCount");
            applicableCount = (Integer) countHash.get("applicableCount");
        }
        request.setAttribute("missingCount", missingCount);
        request.setAttribute("installedCount", installedCount);
        request.setAttribute("applicableCount", applicableCount);

        int latestCount = 0, supportedCount = 0;
        HashMap patchCountHash = PatchUtil.getInstance().getSuppPatchCountHash();
        if (patchCountHash != null && !patchCountHash.isEmpty()) {
            // "NA" means the count is unavailable and leaves it at 0; any other string is parsed,
            // so "42" becomes 42, and a non-numeric value throws outside the try block.
            if (!"NA".equals((String) patchCountHash.get("NEW_PATCHES_COUNT"))) {
                latestCount = Integer.valueOf((String) patchCountHash.get("NEW_PATCHES_COUNT"));
            }
            if (!"NA".equals((String) patchCountHash.get("ALL_PATCHES_COUNT"))) {
                supportedCount = Integer.valueOf((String) patchCountHash.get("ALL_PATCHES_COUNT"));
            }
        }
        request.setAttribute("latestCount", latestCount);
        request.setAttribute("supportedCount", supportedCount);
        request.setAttribute("uploadEnabled", PatchUtil.getInstance().isUploadEnabled());

        // The default tab depends on the product edition, and the selectedTab request parameter
        // overrides it further down.
        String selectedTab = ((CustomerInfoUtil.isPMP()) ? "PatchMgmt_Patch" : "PatchMgmt");
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            request.setAttribute("isDemoMode", isDemoMode);

            String selectedTreeElem = "storedPatches";
            if (request.getParameter("tabselect") != null && request.getParameter("tabselect").equals("settings")) {
                selectedTreeElem = "storedPatchesSettings";
            }
            request.setAttribute("selectedTreeElem", selectedTreeElem);

            if (request.getParameter("selectedTab") != null) {
                selectedTab = request.getParameter("selectedTab");
            }
            request.setAttribute("selectedTab", selectedTab);

            String helpURL = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/viewing_downloaded_patches.html" + "?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2);
            request.setAttribute("helpURL", helpURL);

            boolean isSuperAdmin = false;
            if (SYMClientUtil.isUserInAdminRole(request)) {
                isSuperAdmin = true;
            }
            request.setAttribute("isSuperAdmin", isSuperAdmin);

            // While a database sync is running, only the update-DB page is prepared and returned,
            // so none of the store details below are computed.
            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if (CustomerInfoUtil.isPMP()) {
                    return mapping.findForward("updateDBNowPatch");
                }
                if (request.getParameter("tabselect") != null && request.getParameter("tabselect").equals("settings")) {
                    request.setAttribute("selectedMainTree", "settings");
                    return mapping.findForward("updateDBNowSettingsTab");
                }
                request.setAttribute("selectedMainTree", "patches");
                return mapping.findForward("updateDBNowPatchTab");
            }
            // Adds the last scan time to the request before the store details are gathered.
            PatchDeploymentAction pda = new PatchDeploymentAction();
            pda.setLastScanTime(request);
            
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            DataObject platFormListDO = null;
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerId));
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerId));
            // The cached settings are strings, and the platform list is loaded only when Mac or
            // Linux support is "true" for this customer.
            if (agentSettingsUtil.getMacSettingsfromCache(customerId).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerId).equals("true")) {
                platFormListDO = EPMDataProvider.getInstance().getPlatFormList();
                List platFormList = EPMDataProvider.getInstance().getPlatFormListFromDO(platFormListDO);
                request.setAttribute("platFormList", platFormList);
            }
           
            String langId = request.getParameter("languageId");
            // An empty value or "-1" counts as no language chosen, so no languageId attribute is
            // set.
            if (langId != null && !langId.equals("") && !langId.equals("-1")) {
                request.setAttribute("languageId", langId);
            }
            List languages = null;
            languages = patchUtil.getLanguagesList("true");
            if (languages != null) {
                if (languages.size() != 0) {
                    request.setAttribute("languages", languages);
                    request.setAttribute("languagesCount", languages.size());
                }
            }
            // The downloaded-patch count is written into the report parameters first, so the
            // report details read on the next lines already include the current count.
            PatchUtil.getInstance().updatePatchReportParameter("DOWNLOADED_PATCHES", EPMPatchUtil.getInstance().getDownloadPatchesCount().toString());

            Properties patchReportDetails = patchUtil.getPatchReportDetails();
            request.setAttribute("applicablePatchesCount", patchReportDetails);

            String afterReload = request.getParameter("afterReload");
            // A recent update status is worked out only when the page reloads after an update;
            // otherwise it is reported as "notDone".
            if (afterReload != null && afterReload.equalsIgnoreCase("true")) {
                String recentUpdateStatus = patchUtil.getrecentUpdateStatus(patchReportDetails);
                request.setAttribute("recentUpdateStatus", recentUpdateStatus);
            } else {
                request.setAttribute("recentUpdateStatus", "notDone");
            }

            // A tempstoredir parameter marks a pending move of the store, and the page shows its
            // target.
            String tempLocation = SyMUtil.getSyMParameter("tempstoredir");
            if (tempLocation != null) {
                request.setAttribute("StoreChange", "true");
                request.setAttribute("newStore", tempLocation);
            }

            String storeLocation = SyMUtil.getSyMParameter("storedir");
            // A relative store path is resolved against the parent of the working directory. For
            // example, with a canonical working directory of /opt/app/bin and storedir "../Store",
            // the parent is /opt/app; replaceFirst takes a regex, but its first match is the
            // leading ".." at index 0, leaving "/Store", so the result is /opt/app/Store.
            if (storeLocation.startsWith("..")) {
                String path = "";
                try {
                    File f = new File(".");
                    path = f.getCanonicalPath();
                    f = new File(path);
                    path = f.getParent();

                    storeLocation = storeLocation.replaceFirst("..", "");
                    path += storeLocation;

                } catch (Exception e) {
                    // A failure to resolve the path ends the request on the configFailure handling
                    // with error 1002 instead of showing an unresolved path.
                    logger.log(Level.WARNING, "Exception while finding working directory", e);
                    SyMException syme = new SyMException(1002, e);
                    return SYMClientUtil.handleException(syme, request, mapping, "configFailure");
                }
                request.setAttribute("storeLocation", path);
            } else {
                request.setAttribute("storeLocation", storeLocation);
            }

            boolean isManualPatchApproveEnabled = patchUtil.isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            } else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
            DownloadManager.getInstance();
            int proxyType = DownloadManager.proxyType;
            // proxy type 3 marks a closed network
            if (proxyType == 3) {

                request.setAttribute("is_closed_network", "true");
            }
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("patchDownloadViewTable");

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            int custList = customerList.size();
            // The customer list is exposed only to users who can see more than one customer, and
            // the manual-approval list only when more than one of those customers use it.
            if (custList > 1) {
                request.setAttribute("customerList", customerList);

                List manualApproveCustList = patchUtil.getManualApproveCustomers(customerList);
                if (manualApproveCustList.size() > 1) {
                    request.setAttribute("manualApproveCustList", manualApproveCustList);
                }
            }

            String storeSize = SyMUtil.getSyMParameter("PATCH_STORE_DIR_SIZE");
            // Both a missing parameter and the literal string "null" are shown as "NA".
            if (storeSize == null || storeSize.equals("null")) {
                storeSize = "NA";
            }
            request.setAttribute("storeSize", storeSize);
            // The form is kept in the session because addORUpdatePatchStoreCleanupSettings reads
            // it from there on save, instead of from the ActionForm passed to it.
            DynaActionForm cleanupForm = SYMConfigUtil.getDynaActionForm(mapping, "CLEANUP_FORM");
            Properties cleanupSettings = PatchUtil.getInstance().getPatchCleanupSettings();
            setPatchCleanupSettings(cleanupForm, cleanupSettings);
            request.getSession().setAttribute("CLEANUP_FORM", cleanupForm);
            String tabselect = request.getParameter("tabselect");
            request.getSession().setAttribute("tabselect", tabselect);
            DataObject depFileDO = patchUtil.getDloadedDepFiles();
            if (depFileDO != null && !depFileDO.isEmpty()) {
                request.setAttribute("hasDloadedFiles", "true");
            } else {
                request.setAttribute("hasDloadedFiles", "false");
            }
            // Branch offices with distribution servers are listed for the logged-in user, using
            // the custom-group query when the user is mapped to a custom group, and a null result
            // becomes an empty list so the page always gets a list.
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                List branchNameList = null;
                if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                    branchNameList = DCCoreUserHandler.getBranchOfficesWithDSForCGTech(loginID);
                } else {
                    branchNameList = DCCoreUserHandler.getBranchOfficesWithDSForTech(loginID);
                }
                branchNameList = branchNameList == null ? new ArrayList() : branchNameList;
                request.setAttribute("branchNameList", branchNameList);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception caught while getting details from store:" + e.getMessage());
            e.printStackTrace();
            throw new SyMException(1001, e);
        }
        // The forward is chosen after the try block: direct download selects the ds* views,
        // otherwise the tabselect parameter chooses between the settings and the patches views,
        // and any tab other than the two patch tabs falls through to the "1" variants.
        Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
        request.setAttribute("isDirectDownloadEnabled", isDirectDownloadEnabled);
        if (isDirectDownloadEnabled) {
            String roID = request.getParameter("remoteOfficeID");
            if (roID != null && !roID.equals("-1")) {
                request.setAttribute("remoteOfficeID", roID);
            }
            if (selectedTab.equals("PatchMgmt") || selectedTab.equals("PatchMgmt_Patch")) {
                return mapping.findForward(CustomerInfoUtil.isPMP() ? "dsStoredPatches_PMP" : "dsStoredPatches");

            } else {
                return mapping.findForward("dsStoredPatches1");
            }
        } else {
            if (selectedTab.equals("PatchMgmt") || selectedTab.equals("PatchMgmt_Patch")) {

                if (request.getParameter("tabselect") != null && request.getParameter("tabselect").equals("settings")) {
                    request.setAttribute("selectedMainTree", "settings");
                    return mapping.findForward("storedPatchesSettings");
                } else {
                    request.setAttribute("selectedMainTree", "patches");

                    return mapping.findForward(CustomerInfoUtil.isPMP() ? "storedPatches_PMP" : "storedPatches");
                }
            } else {
                return mapping.findForward("storedPatches1");
            }
        }

    }

    /**
     * Copies the stored settings into the form and returns that same form instance. With no stored
     * settings, it sets only the defaults of 30 for the space limit and an empty e-mail address.
     */
    public DynaActionForm setPatchCleanupSettings(DynaActionForm cleanupForm, Properties cleanupSettings) {
        try {
            if (!cleanupSettings.isEmpty()) {
                // Every value is parsed before the first set call, so a malformed number throws
                // here and leaves the form unchanged; the exception is only logged.
                Boolean NOTIFY_SPACE = Boolean.valueOf(cleanupSettings.getProperty("NOTIFY_IF_SPACE_EXCEED"));
                Integer MAX_SPACE_LIMIT = Integer.parseInt(cleanupSettings.getProperty("MAX_SPACE_LIMIT"));
                String EMAIL_ADDR = cleanupSettings.getProperty("EMAIL_ADDR");
                Boolean SUPERSEDE_CLEANUP = Boolean.valueOf(cleanupSettings.getProperty("SUPERSEDE_CLEANUP"));
                Boolean IS_OLD_PATCH_CLEANUP = Boolean.valueOf(cleanupSettings.getProperty("DELETE_NOT_REQUIRED_PATCHES"));
                Integer DELETE_PATCHES_BY_PERIOD = Integer.parseInt(cleanupSettings.getProperty("DELETE_PATCHES_BY_PERIOD"));
                cleanupForm.set("CLEANUP_ID", Long.valueOf(cleanupSettings.getProperty("CLEANUP_ID")));
                cleanupForm.set("NOTIFY_IF_SPACE_EXCEED", NOTIFY_SPACE);
                // A stored limit of -1 means no limit was saved, and the form shows 30 in its
                // place.
                if (MAX_SPACE_LIMIT == -1) {
                    cleanupForm.set("MAX_SPACE_LIMIT", 30);
                } else {
                    cleanupForm.set("MAX_SPACE_LIMIT", MAX_SPACE_LIMIT);
                }
                // "--" is the stored placeholder for no address and becomes an empty field. A null
                // address throws after CLEANUP_ID, the notify flag and the limit are already set,
                // leaving the form partly filled.
                if (EMAIL_ADDR.equals("--")) {
                    cleanupForm.set("EMAIL_ADDR", "");
                } else {
                    cleanupForm.set("EMAIL_ADDR", EMAIL_ADDR);
                }
                cleanupForm.set("SUPERSEDE_CLEANUP", SUPERSEDE_CLEANUP);
                cleanupForm.set("DELETE_NOT_REQUIRED_PATCHES", IS_OLD_PATCH_CLEANUP);
                cleanupForm.set("DELETE_PATCHES_BY_PERIOD", DELETE_PATCHES_BY_PERIOD);
            } else {
                cleanupForm.set("MAX_SPACE_LIMIT", 30);
                cleanupForm.set("EMAIL_ADDR", "");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception : " + ex);
        }
        return cleanupForm;
    }

    /**
     * Returns null, so Struts forwards nowhere; the reply is the localized success or failure text
     * written straight to the response body.
     */
    public ActionForward addORUpdatePatchStoreCleanupSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            DynaActionForm cleanupForm = (DynaActionForm) request.getSession().getAttribute("CLEANUP_FORM");
            // The Properties are built before the mail step, so the values saved below come from
            // the same form snapshot.
            Properties cleanupProps = getCleanupProps(cleanupForm, request);
            boolean storeCleanupSettings = false;
            String infoMessage = null;
            Boolean notifySpace = (Boolean) cleanupForm.get("NOTIFY_IF_SPACE_EXCEED");
            // Turning notification on registers the form's address under the PatchStoreCleanup
            // module; turning it off keeps the addresses and only stops mails to them. A null flag
            // throws when unboxed, which the catch below only logs.
            if (notifySpace == true) {
                String emailAddr = (String) cleanupForm.get("EMAIL_ADDR");
                EMailAddressHandler.getInstance().addOrUpdateEMailAddress(emailAddr, "PatchStoreCleanup");
            } else {
                stopSendingCleanupMails();
            }
            // Only this result chooses the message, so a failure in the mail step above skips the
            // reply entirely instead of reporting failure.
            storeCleanupSettings = addOrUpdateCleanupSettings(cleanupProps);
            if (storeCleanupSettings) {
                infoMessage = I18N.getMsg("desktopcentral.patch.storedPatches.STORED_SETTINGS_SUCCESS", new Object[0]);
            } else {
                infoMessage = I18N.getMsg("desktopcentral.patch.storedPatches.STORED_SETTINGS_FAILURE", new Object[0]);
            }
            response.getWriter().write(infoMessage);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception caught while storeing the cleanup settings values :" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Persists the settings in PatchStoreCleanupSettings and returns false if any step throws,
     * including the XML regeneration after the row is saved. The cleanupId entry is never read;
     * whether the row exists is decided by a query instead.
     */
    public boolean addOrUpdateCleanupSettings(Properties prop) {
        try {
            // Every row whose CLEANUP_ID is not 0 counts as existing settings; getRow then picks
            // one of them to update.
            Criteria criteria = new Criteria(Column.getColumn("PatchStoreCleanupSettings", "CLEANUP_ID"), 0L, QueryConstants.NOT_EQUAL);
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("PatchStoreCleanupSettings", criteria);
            String owner = (String) prop.get("owner");
            // A period of 6 is the default used whenever the form sends -1.
            int cleanupCri = 6;

            if (!dataObject.isEmpty()) {
                Row cleanupRow = dataObject.getRow("PatchStoreCleanupSettings");
                cleanupRow.set("NOTIFY_IF_SPACE_EXCEED", prop.get("notifySpace"));
                cleanupRow.set("MAX_SPACE_LIMIT", prop.get("maxSpaceLimit"));
                cleanupRow.set("SUPERSEDE_CLEANUP", prop.get("supersedeCleanup"));
                cleanupRow.set("DELETE_NOT_REQUIRED_PATCHES", prop.get("oldPatchCleanup"));
                // The cast needs an Integer under "cleanupCri"; if getCleanupProps stopped before
                // adding it, the null unboxes into an exception and the method returns false.
                cleanupCri = (Integer) prop.get("cleanupCri");
                if (cleanupCri == -1) {
                    cleanupCri = 6;
                }
                cleanupRow.set("DELETE_PATCHES_BY_PERIOD", cleanupCri);
                dataObject.updateRow(cleanupRow);
                persistence.update(dataObject);
                actionLogger.log(Level.INFO, "PatchStoreCleanupSettings values are Updated :: ");
                DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,
                        owner, null,
                        "dc.patch.common.PATCH_CLEANUP_UPDATED",
                        "--",
                        false, CustomerInfoUtil.getInstance().getCustomerId());
            } else {

                // Insert path for the first save: the new row is added to the empty DataObject
                // from the query and stored with add instead of update.
                Row cleanupRow = new Row("PatchStoreCleanupSettings");
                cleanupRow.set("NOTIFY_IF_SPACE_EXCEED", prop.get("notifySpace"));
                cleanupRow.set("MAX_SPACE_LIMIT", prop.get("maxSpaceLimit"));
                cleanupRow.set("SUPERSEDE_CLEANUP", prop.get("supersedeCleanup"));
                cleanupRow.set("DELETE_NOT_REQUIRED_PATCHES", prop.get("oldPatchCleanup"));
                cleanupCri = (Integer) prop.get("cleanupCri");
                if (cleanupCri == -1) {
                    cleanupCri = 6;
                }
                cleanupRow.set("DELETE_PATCHES_BY_PERIOD", cleanupCri);
                dataObject.addRow(cleanupRow);
                SyMUtil.getPersistence().add(dataObject);
                actionLogger.log(Level.INFO, "PatchStoreCleanupSettings values are Added :: ");
                DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,
                        owner, null,
                        "dc.patch.common.PATCH_CLEANUP_CONFIGURED",
                        "--",
                        false, CustomerInfoUtil.getInstance().getCustomerId());
            }
            // The log shows the resolved period, so a submitted -1 appears as 6.
            String logPrintDetails = "NOTIFY_IF_SPACE_EXCEED :: " + prop.get("notifySpace") + ", MAX_SPACE_LIMIT :: " + prop.get("maxSpaceLimit") + ", SUPERSEDE_CLEANUP :: " + prop.get("supersedeCleanup") + ", DELETE_NOT_REQUIRED_PATCHES :: " + prop.get("oldPatchCleanup") + ", DELETE_PATCHES_BY_PERIOD :: " + cleanupCri;
            actionLogger.log(Level.INFO, logPrintDetails);
            // The cleanup XML is regenerated only after the database write, so it reflects the
            // saved values.
            PatchStoreCleanupXmlGenerator xmlGen = new PatchStoreCleanupXmlGenerator();
            xmlGen.generateXML();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception : " + ex);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Turns off SEND_MAIL for each EMailAddr row registered under PatchStoreCleanup and writes
     * them back in one update. The rows stay, so a later save with notification on can enable
     * mailing again through EMailAddressHandler. Every exception is logged and swallowed despite
     * the throws clause.
     */
    public void stopSendingCleanupMails() throws Exception {
        try {
            Column col = Column.getColumn("EMailAddr", "MODULE");
            Criteria crit = new Criteria(col, (Object) "PatchStoreCleanup", QueryConstants.EQUAL, false);
            SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
            query.addSelectColumn(Column.getColumn("EMailAddr", "EMAIL_ADDR_ID"));
            query.addSelectColumn(Column.getColumn("EMailAddr", "SEND_MAIL"));
            query.setCriteria(crit);
            DataObject mailDObj = SyMUtil.getPersistence().get(query);
            Iterator iter = mailDObj.getRows("EMailAddr");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                row.set("SEND_MAIL", false);
            }
            SyMUtil.getPersistence().update(mailDObj);
        } catch (Exception ex) {
            logger.log(Level.INFO, "stopSendingCleanupMails method throws Exception ::" + ex);
        }
    }

    /**
     * Maps the session form fields to the keys that addOrUpdateCleanupSettings reads, and adds the
     * login name as owner for the event log. Properties is a Hashtable and rejects null values, so
     * a null field ends the filling there; the keys after it stay missing, and the error is only
     * logged.
     */
    private Properties getCleanupProps(DynaActionForm cleanupForm, HttpServletRequest request) {
        Properties cleanupProps = new Properties();
        try {
            Long cleanupId = (Long) cleanupForm.get("CLEANUP_ID");
            Boolean notifySpace = (Boolean) cleanupForm.get("NOTIFY_IF_SPACE_EXCEED");
            Integer maxSpaceLimit = (Integer) cleanupForm.get("MAX_SPACE_LIMIT");
            Boolean supersedeCleanup = (Boolean) cleanupForm.get("SUPERSEDE_CLEANUP");
            Boolean oldPatchCleanup = (Boolean) cleanupForm.get("DELETE_NOT_REQUIRED_PATCHES");
            Integer cleanupCri = (Integer) cleanupForm.get("DELETE_PATCHES_BY_PERIOD");
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

            cleanupProps.put("cleanupId", cleanupId);
            cleanupProps.put("notifySpace", notifySpace);
            cleanupProps.put("maxSpaceLimit", maxSpaceLimit);
            cleanupProps.put("supersedeCleanup", supersedeCleanup);
            cleanupProps.put("oldPatchCleanup", oldPatchCleanup);
            cleanupProps.put("cleanupCri", cleanupCri);
            cleanupProps.put("owner", owner);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception populating the Cleanup Properties :" + e.getMessage());
            e.printStackTrace();
        }
        return cleanupProps;
    }
}
