/*
 * Provides helpers for the software-deployment module. They read and write package,
 * self-service-portal and template-package tables through the persistence layer, fill servlet
 * request attributes for settings pages, and write event-log and usage-tracker entries. Most
 * lookups build a Criteria or a joined SelectQuery, fetch a DataObject and read Rows from it; many
 * catch their own exceptions, log them and return a default such as null, "", -1, 0 or false.
 * Template upkeep chains these methods: getCreatedTemplatePkg feeds getUpgradeTemplatePkgList,
 * which asks isHasLatest and getLatestPkgCreationStatus for each patch. migrateSWDataDuringPPM
 * hands each query result to updatePatchPkgCreationSummary. One lazily created instance is shared
 * through getInstance.
 */
package com.adventnet.sym.server.swpackage.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton helper. The constructor is private, so getInstance is the only way to obtain an
 * instance, and the static field is set before any instance method can run.
 */
public class SWPackageUtil {

    /**
     * Logger.getLogger returns the same Logger for the same name, so this output goes to the same
     * logger as any other code that uses the "SWDeploymentLogger" name.
     */
    Logger logger = Logger.getLogger("SWDeploymentLogger");
    /**
     * Shared instance, set on the first getInstance call and never reset. Because no other code
     * path can create an instance, this field is non-null inside every instance method, and
     * addOrUpdateSWPacakgeDetails relies on that when it calls util directly.
     */
    private static SWPackageUtil util;
    /**
     * Request parameter name read by getRequestAttributes. Boolean.parseBoolean treats "true" in
     * any letter case as true; a missing or other value counts as false and keeps the per-customer
     * lookup.
     */
    public static final String IS_ALL_CUSTMR_PKG = "isAllCustomerPkg";
    /**
     * Zero is the same value getTemplateUpdateQuery matches against Patch.ISSUPERCEDED.
     */
    public static final int ISSUPERSEDED = 0;
    /**
     * SHOW_IN_TEMPLATE (2) and SHOW_IN_MANUAL (0) are the two PackageExtn.SHOW_IN_TEMPLATE_MANUAL
     * values that getTemplateUpdateQuery accepts in its IN list.
     */
    public static final int SHOW_IN_TEMPLATE = 2;
    public static final int SHOW_IN_MANUAL = 0;
	/**
	 * ONLY_FOR_SD (2) and COMMON_FOR_SD_PATCH (3) equal the numbers that getCreatedTemplatePkg,
	 * getTemplateUpdateQuery and setPatchDBCriteriaForSD write as literals in their
	 * Patch.PackageStatus IN lists.
	 */
	public static final int ONLY_FOR_SD =2;
    public static final int COMMON_FOR_SD_PATCH =3;
    /**
     * Platform ids compared with PMPatchType.PLATFORM_ID and SWPackage.OS_PLATFORM.
     * getPlatformInStr turns them into display names and treats every id other than MAC or LINUX
     * as Windows.
     */
    public static final int WINDOWS = 1;
    public static final int MAC = 2;
	public static final int LINUX = 3;

    private SWPackageUtil() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. The null
     * check and the assignment run without any locking.
     */
    public static SWPackageUtil getInstance() {
        if (util == null) {
            util = new SWPackageUtil();
        }
        return util;
    }

    /**
     * Writes one event-log entry for the message key. Only args[0] is passed as the remarks
     * argument; any further elements are ignored. LOGIN_NAME and CUSTOMER_ID are read from props,
     * the keys that getRequestAttributes fills, and a missing key passes null. Every failure is
     * logged and swallowed, including an empty args array that makes args[0] throw, so the caller
     * carries on either way.
     */
    public void addSWEventEntry(String key, Object[] args, int eventlogcode, Properties props) {
        try {
            Object remarksArgs = null;
            if (args != null) {
                remarksArgs = args[0];
            }
            DCEventLogUtil.getInstance().addEvent(eventlogcode,(String) props.get("LOGIN_NAME"), null, key, remarksArgs, false, (Long) props.get("CUSTOMER_ID"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding entry for " + key, e);
        }
    }

    /**
     * Same entry with no remarks argument: it delegates with a null args array, so the remarks
     * value stays null.
     */
    public void addSWEventEntry(String key, int eventlogcode, Properties props) {
        addSWEventEntry(key, null, eventlogcode, props);
    }

    /**
     * Recomputes package counts and stores them as the "pkg" installation property. Every
     * exception is logged and dropped, so the tracker may keep an older value.
     */
    public void updatePackageTracker() {
        try {
            int totalcount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", null);
            int autocount = DBUtil.getRecordCount("SWPackageToPatchRel", "PACKAGE_ID", null);
            // Manual packages are derived as all packages minus the relation rows that tie
            // packages to patches.
            int manualCount = totalcount - autocount;
            Criteria cr = new Criteria(Column.getColumn("SWPackage", "HTTP_URL_OPTION"), 1, QueryConstants.EQUAL);
            int httpPackages = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", cr);
            // Every package not counted with HTTP_URL_OPTION equal to 1 is counted as a
            // network-share package.
            int nETSHARE = totalcount - httpPackages;
            // For example, 10 packages, 4 relation rows and 3 HTTP packages give
            // "tp-10|mp-6|ap-4|nws-7|http-3".
            String attributeString = "tp-" + totalcount + "|mp-" + manualCount + "|ap-" + autocount + "|nws-" + nETSHARE + "|http-" + httpPackages;
            logger.log(Level.INFO, "Package count ::  pkg = {0}", attributeString);
            METrackParamManager.updateInstallationProperty("pkg", attributeString);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating package tracker", e);
        }
    }

    /**
     * Collects USER_ID, LOCALE, CUSTOMER_ID and LOGIN_NAME from the request into Properties that
     * addSWEventEntry and other callers read. On any failure it returns whatever keys had been
     * added up to that point.
     */
    public Properties getRequestAttributes(HttpServletRequest request) {
        Properties reqAttrProp = new Properties();
        try {
            Object userId = null;
            // Takes the user id from the logged-in-user helper first; if that throws, it falls
            // back to the USER_ID session attribute.
            try {
                userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            } catch (Exception ex) {
                HttpSession session = request.getSession();
                userId = session.getAttribute("USER_ID");
            }
            Locale locale = request.getLocale();
            // -1 stands for "all customers". It stays -1 only when the isAllCustomerPkg parameter
            // parses as true; otherwise the customer id comes from the request.
            Long customerId = -1l;
            Boolean isAllCustomersPkg = Boolean.parseBoolean(request.getParameter(IS_ALL_CUSTMR_PKG));
            if (!isAllCustomersPkg) {
                customerId = MSPWebClientUtil.getCustomerID(request);
            }
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Properties is a Hashtable, so putting a null value throws NullPointerException. That
            // is why CUSTOMER_ID is added only when it is non-null. A null user id or login name
            // instead goes to the catch, and the later keys are never added.
            reqAttrProp.put("USER_ID", userId);
            reqAttrProp.put("LOCALE", locale);
            if (customerId != null) {
                reqAttrProp.put("CUSTOMER_ID", customerId);
            }
            reqAttrProp.put("LOGIN_NAME", loginName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating package tracker", e);
        }
        return reqAttrProp;
    }

    public String getContextPath() {
        return "swrepository";
    }

    public String getSWUploadDirRelative(String pkgFileName) {
        // Uses -1, so the path has no customer folder.
        return getSWUploadDirRelative(-1l, pkgFileName);
    }

    /**
     * Builds the upload path relative to the repository base. For example, customer 5 and
     * "setup.exe" give 5, separator, swuploads, separator, setup.exe; customer -1 gives swuploads,
     * separator, setup.exe.
     */
    public String getSWUploadDirRelative(long customerId, String pkgFileName) {
        String custIdPathString = customerId != -1 ? customerId + File.separator : "";
        String swuploadFile = custIdPathString + "swuploads" + File.separator + pkgFileName;
        return swuploadFile;
    }

    /**
     * Reads the swrepository.loc web-server setting and turns every forward slash into a
     * backslash, so "C:/store" becomes "C:\store". If the settings can't be read or the key is
     * absent, the exception is logged and "" is returned.
     */
    public String getSWRepositoryBaseDir() {
        String swRepositoryLoc="";
        try {
            Properties props = WebServerUtil.getWebServerSettings();
            swRepositoryLoc = props.getProperty("swrepository.loc").replace("/", "\\");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting webserver properties.. ", ex);
        }
        return swRepositoryLoc;
    }

    /**
     * Removes the swuploads folders under the old repository location: first the shared one, then
     * one per customer id found in the database. Failures are logged, and any folders not yet
     * handled are left in place.
     */
    public void deleteOldHTTPStore(String oldLoc, String newLoc) {
        try {
            logger.log(Level.INFO, "Deleting old HTTPStore Location in {0}", oldLoc.replace("\\", "\\\\"));
            File oldSWUploadDir = new File(oldLoc, "swuploads");
            // The shared folder is removed only if it exists, so a location that was never used is
            // skipped quietly.
            if (oldSWUploadDir.exists()) {
                rmdir(oldSWUploadDir);
            }
            // Per-customer folders have the form customerId/swuploads under oldLoc, the same
            // layout that getSWUploadDirRelative builds for customer-specific packages.
            Long customerIds[] = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for (Long customerId : customerIds) {
                String oldCustomerStore = customerId + File.separator + "swuploads";
                File oldCustSWUploadDir = new File(oldLoc, oldCustomerStore);
                if (oldCustSWUploadDir.exists()) {
                    rmdir(oldCustSWUploadDir);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting old HTTPStore :: ", ex);
        }
    }

    /**
     * Deletes a folder tree by running the Windows rmdir command through cmd.exe. /S removes every
     * subfolder and /Q suppresses the confirmation prompt. Runtime.exec starts the process and
     * returns without waiting for it or checking its exit code, so the folder may still exist when
     * this method returns.
     */
    private void rmdir(File dir) {
        try {
            String dirPath = dir.getAbsolutePath();
            String cmdpath = "cmd.exe";
            String commandLine[] = {cmdpath, "/C", "rmdir", "/S", "/Q", dirPath};
            Runtime r = Runtime.getRuntime();
            r.exec(commandLine);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while deleting folder :: " + dir, ex);
        }
    }

    /**
     * Returns true only when DCCoreUserHandler reports the current login id as a super admin.
     * Exceptions from the auth API are passed on to the caller.
     */
    public boolean isSuperAdmin() throws Exception{
        boolean isAdminUser = false;
        Long adminLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if (DCCoreUserHandler.isSuperAdminLoginID(adminLoginId)) {
            isAdminUser=true;
        }
        return isAdminUser;
    }
    
    /**
     * Fills the attributes for the software-database sync page in a fixed order. If
     * setLastDownloadStat throws, the admin flag and the update-in-progress flag are never set,
     * because one catch covers all three steps.
     */
    public void setSDSyncParameters(HttpServletRequest request){
        try {
            setLastDownloadStat(request);
            // The attribute named isSuperAdmin is filled from the admin-role check on the request,
            // not from isSuperAdmin() in this class.
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
            setUpdateInprogress(request);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while setting SD Sync Parameters :: ", ex);
        }
    }
    
    /**
     * Sets IS_ENTERPRISE_EDITION to "false" for editions without enterprise features. It never
     * sets "true", so the attribute is either "false" or absent.
     */
    public void setEnterpriseEditionParameters(HttpServletRequest request)
    {
        try {
            String licenseversion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // The attribute is set when a license version exists and any of these holds: the
            // product type is Standard or TOOLSADDON; the product type is none of Enterprise, UEM,
            // Patch or Tools_Professional and the license type is not T; or the license type is F.
            // For example, Professional with license R sets it, Enterprise with license F sets it,
            // and Enterprise with license R does not. A null product type throws, and the catch
            // logs it.
            if((licenseversion != null) && (productType.equalsIgnoreCase("Standard") || productType.equalsIgnoreCase("TOOLSADDON")  || 
                                   ((!productType.equalsIgnoreCase("Enterprise")) &&  (!productType.equalsIgnoreCase("UEM")) && (!productType.equalsIgnoreCase("Patch")) && 
                                    (!productType.equalsIgnoreCase("Tools_Professional")) && (!licenseType.equalsIgnoreCase("T"))) || licenseType.equalsIgnoreCase("F")))
            {
                request.setAttribute("IS_ENTERPRISE_EDITION", "false");
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while setting SD Enterprise edition Parameters :: ", ex);
        }
    }

    /**
     * Copies the crawler status, the last package-update time, the closed-network flag, the
     * database-update flags and two PatchReportDetails values into request attributes.
     */
    private void setLastDownloadStat(HttpServletRequest request) throws Exception {
        String crawlerStat, crawlerMsg;
        crawlerStat = DBSyncHandler.getCrawlerParam("packageUpdateStat");
        crawlerMsg = "";
        // When no update status was ever recorded, the status becomes "noupdate" and the message
        // is a localized "not updated" text, not the stored message.
        if (crawlerStat == null) {
            crawlerMsg = I18N.getMsg("dc.sd.settings.package_db_not_updated");
            crawlerStat = "noupdate";
        } else {
            crawlerMsg = DBSyncHandler.getCrawlerParam("packageStatMsg");
        }
        request.setAttribute("packageUpdateStat", crawlerStat);
        request.setAttribute("packageStatMsg", crawlerMsg);
        String lastUpdatedTime = DBSyncHandler.getCrawlerParam("PACK_LAST_UPDATE_TIME");
        String lastUpdTimeFormat = I18N.getMsg("dc.common.UNKNOWN");
        // The stored time defaults to the localized "unknown" text. A non-numeric value makes
        // Long.parseLong throw, and the exception is passed on to setSDSyncParameters.
        if ((lastUpdatedTime != null) && !(lastUpdatedTime.equals(""))) {
            Long lastUpdatedTimeInLong = Long.parseLong(lastUpdatedTime);
            lastUpdTimeFormat = Utils.getEventTime(lastUpdatedTimeInLong);
        }
        request.setAttribute("lastUpdateTime", lastUpdTimeFormat);
        // Read from a field on the DownloadManager instance, not through a method call.
        boolean is_closed_network = DownloadManager.getInstance().isClosedNetwork;
        request.setAttribute("isClosedNetwork", is_closed_network);
        // These two values come from the static crawler parameters and are copied to the request
        // unchanged, even when null.
        String dbUpdated = DBSyncHandler.getStaticCrawlerParam("db_update");
        String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
        request.setAttribute("DB_UPDATE", dbUpdated);
        request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);
        // Fetches both report parameters in one IN query. If a name occurs in several rows, the
        // last row read sets the attribute.
        Criteria reportcri = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), new String[]{"LATEST_DB_UPDATED_TIME", "LAST_UPDATE_STATUS"}, QueryConstants.IN);
        DataObject reportDetailsDO = SyMUtil.getPersistence().get("PatchReportDetails", reportcri);
        Iterator iterator = reportDetailsDO.getRows("PatchReportDetails");
        while (iterator.hasNext()) {
            Row reportRow = (Row) iterator.next();
            String paramName = (String) reportRow.get("PARAM_NAME");
            String paramValue = (String) reportRow.get("PARAM_VALUE");
            if (paramName.equals("LATEST_DB_UPDATED_TIME")) {
                // The stored time is parsed as a Long before formatting. The status value is used
                // as an i18n key and shown as its localized text.
                request.setAttribute("LATEST_DB_UPDATED_TIME", Utils.getEventTime(Long.valueOf(paramValue)));
            } else if (paramName.equals("LAST_UPDATE_STATUS")) {
                request.setAttribute("LAST_UPDATE_STATUS", I18N.getMsg(paramValue));
            }
        }
    }
    
    private void setProxyStatus(HttpServletRequest request)
    {
        // Copies the proxy_defined system parameter into the request as-is.
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        request.setAttribute("proxyDefined", proxyDefined);
    }

    private void setUpdateInprogress(HttpServletRequest request) {
        // The attribute is set only while a sync is running, so its absence means no update is in
        // progress.
        if (SoftwareCRSSyncTask.isUpdateRunning()) {
            request.setAttribute("updateInprogress", "true");
        }
    }
    
    /**
     * Joins the elements' string forms with commas inside brackets. For example, [1,"a",true]
     * gives "[1,a,true]": strings lose their quotes, so the result is not a JSON text.
     */
    public String convertJSONArrayToString(JSONArray jsonArr) throws JSONException{
        StringBuilder caseStr = new StringBuilder();
        for(int i=0;i<jsonArr.length();i++){
            caseStr.append(jsonArr.get(i)).append(",");
        }
        // Any non-empty array leaves a trailing comma, and lastIndexOf removes exactly that last
        // one. An empty array has no comma, so "[]" is returned.
        if(caseStr.indexOf(",") != -1){
            return "["+caseStr.substring(0, caseStr.lastIndexOf(","))+"]";
        }
        return "[]";
    }
    
    public void executeAsAsyncTask(){
        try{
            // The task class is named by a string and passed to the scheduler, which runs it
            // asynchronously.
            String taskClz = "com.adventnet.sym.server.swpackage.task.AsynDotNetDownloadTask";
            Properties prop = new Properties();
            Boolean ismsp = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP();
            // A customerID property is passed only in non-MSP setups, where a single customer id
            // exists. MSP runs leave it out.
            if(!ismsp){
                Long custID = CustomerInfoUtil.getInstance().getCustomerId();
                prop.put("customerID", custID);
            }
            HashMap map = new HashMap();
            long systime = System.currentTimeMillis();
            // The current time in milliseconds is passed to the task as schedulerTime.
            map.put("schedulerTime", systime);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClz, map, prop);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Check whether SSP is used or not
     * 
     * @return true if any SWPackageCollection entry exists.
     * 
     * **/
    
    public Boolean checkSSPisUsed() {
        Boolean sspused = false;
     	int count = 0;
     	try {
                // Any row in SWPackageCollection counts as the portal being used; a failed count
                // leaves the result false.
                count = Integer.valueOf(DBUtil.getRecordCount("SWPackageCollection", "COLLECTION_ID", null));
    		if (count != 0) {
    		    sspused = true;
    		}
    	    } 
    		catch (Exception e) {
    		logger.log(Level.WARNING, "Exception occured in checkSSPisUsed....", e);
    	    }
            return sspused;
    }

    public void checkSSPAgentOptionsParameters(HttpServletRequest request){
        try {
            // Sets allAgentOptionsDisabled when the desktop shortcut, the start-menu shortcut and
            // the agent tray menu are all turned off for the request's customer.
            Long customerId=MSPWebClientUtil.getCustomerID(request);
            Row ssprow=SWPublishPkgHandler.getInstance().getSelfServicePortalSettingsRow(customerId);
            Properties props = AgentSettingsUtil.getAgentSettings(customerId); 
            // All three options start as enabled, so a missing settings row or missing agent
            // settings count as enabled.
            Boolean enable_desktop_shortcut=true;
            Boolean enable_startmenu_shortcut=true;
            Boolean agent_tray_menu=true;
            if(props!=null){
            	
                agent_tray_menu=(Boolean)props.get("SHOW_SSP_MENU");
            }
            if(ssprow!=null){
                enable_desktop_shortcut=(Boolean)ssprow.get("ENABLE_DESKTOP_SHORTCUT");
                enable_startmenu_shortcut=(Boolean)ssprow.get("ENABLE_STARTMENU_SHORTCUT");
                }
            // The attribute is set only when all three values are false; otherwise it is left
            // unset.
            if(!enable_startmenu_shortcut && !enable_desktop_shortcut && !agent_tray_menu ){
                request.setAttribute("allAgentOptionsDisabled","true");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking SSPAgent Options Parameters :: ", ex);
        }
    }

    /**
     * Returns the SWPackage row for the id. A DataAccessException from the lookup is caught and
     * logged here, so the throws clause does not come into play for it, and the result is null.
     */
    public Row getPackageRow(Long packageId) throws DataAccessException {
        Row pkgRow = null;
        try {
            Criteria crit = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get("SWPackage", crit);
            pkgRow = resultDO.getRow("SWPackage");

        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "--> Exception while getting packageRow", ex);
        }
        return pkgRow;
    }

    /**
     * Returns the PACKAGE_NAME column, or null when getPackageRow gives no row.
     */
    public String getPackageName(Long packageId) throws DataAccessException {
        String packageName = null;
        try {
            Row pkgRow = getPackageRow(packageId);
            if (pkgRow != null) {
                packageName = (String) pkgRow.get("PACKAGE_NAME");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "--> Exception while getting packageName", ex);
        }
        return packageName;

    }

    /**
     * Returns the owning customer from SWPkgToCustomerRel. If there is no relation row, it returns
     * -1, the same value used for all-customer packages in getRequestAttributes and
     * getSWUploadDirRelative.
     */
    public Long getCustomerIdOfPackage(Long packageId) throws DataAccessException {
        Long customerId = -1l;
        try {
            Criteria crit = new Criteria(new Column("SWPkgToCustomerRel", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get("SWPkgToCustomerRel", crit);
            if (!resultDO.isEmpty()) {
                Row pkgCustRow = resultDO.getRow("SWPkgToCustomerRel");
                customerId = (Long) pkgCustRow.get("CUSTOMER_ID");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "--> Exception while getting packageName", ex);
        }
        return customerId;

    }

    /**
     * Returns "" when no settings row exists or any error occurs. A row whose column is null gives
     * null.
     */
    public String getSDPRequestTemplate(Long customerId) throws DataAccessException {
        String reqTemplate = "";
        try {

            Row pkgRow = getSWSSPSettingsRow(customerId);
            if (pkgRow != null) {
                reqTemplate = (String) pkgRow.get("SDP_REQUEST_TEMPLATE");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "--> Exception while getting SDPRequestTemplate", ex);
        }
        return reqTemplate;
    }
	 
	/**
	 * Returns the first SWSSPSettings row for the customer, or null after a logged failure.
	 */
	public Row getSWSSPSettingsRow(Long customerId) {
        Row row = null;
        try {            
		    String tableName="SWSSPSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting SWSSPSettings Row ", ex);
        }
        return row;
    }

    /**
     * Returns the ping interval in minutes as text. For example, a stored 15 gives "15"; a missing
     * row gives the default "1".
     */
    public String getPollTimeInterval(Long customerId) {
        String timeInterval = "1";
        try {
            Row row = getSWSSPSettingsRow(customerId);
            logger.log(Level.FINE, "SWSSPSettings Row  for the customer id : " + row);
            if (row != null) {
                Integer time = (Integer) row.get("SDP_PING_INTERVAL_MINS");
                timeInterval = time.toString();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception got while getting SWSSPSettings Row ", e);
        }
        return timeInterval;
    }

    /**
     * Copies thirteen SWPackage columns into Properties under their column names. An unknown
     * package id gives empty Properties.
     */
    public Properties getSWPacakgeProperty(Long packageId) {
        Properties packProperty = new Properties();
        try {
            Criteria criteria = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
            DataObject packageDO = SyMUtil.getPersistence().get("SWPackage", criteria);
            if (!packageDO.isEmpty()) {
                Row packRow = packageDO.getRow("SWPackage");
                packProperty.put("PACKAGE_TYPE", packRow.get("PACKAGE_TYPE"));
                packProperty.put("PACKAGE_NAME", packRow.get("PACKAGE_NAME"));
                packProperty.put("OS_PLATFORM", packRow.get("OS_PLATFORM"));
                packProperty.put("ARCHITECTURE", packRow.get("ARCHITECTURE"));
                packProperty.put("TIMEOUTVALUE", packRow.get("TIMEOUTVALUE"));
                packProperty.put("ROOT_PATH", packRow.get("ROOT_PATH"));
                packProperty.put("PACKAGE_PATH", packRow.get("PACKAGE_PATH"));
                packProperty.put("PACKAGE_DESC", packRow.get("PACKAGE_DESC"));
                packProperty.put("PACKAGE_LANGUAGE", packRow.get("PACKAGE_LANGUAGE"));
                packProperty.put("PACKAGE_VERSION", packRow.get("PACKAGE_VERSION"));
                packProperty.put("HTTP_URL_OPTION", packRow.get("HTTP_URL_OPTION"));
                packProperty.put("PACKAGE_MANUFACTURER", packRow.get("PACKAGE_MANUFACTURER"));
                packProperty.put("IS_FOR_ALL_CUSTOMERS", packRow.get("IS_FOR_ALL_CUSTOMERS"));
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception got while getting SWpackage properties ", ex);
        }
        return packProperty;
    }
    
    public Boolean checkIsSSPPkgPublishedWithApproval() {
    		Boolean isSSPAppUsed =false;
    	    	int count = 0;
    	    	try {
    	    	    // Counts publish configurations where IS_APPROVAL_REQUIRED is 1; any match
    	    	    // makes the result true.
    	    	    Criteria approvalReqCri =new Criteria(Column.getColumn( "SWPublishPkgConfig", "IS_APPROVAL_REQUIRED"), 1, QueryConstants.EQUAL);
    	    	    count = DBUtil.getRecordCount("SWPublishPkgConfig", "PUBLISH_PACKAGE_ID", approvalReqCri);
    	    		if (count != 0) {
    	    		    isSSPAppUsed = true;
    	    		}
    	    	    } 
    	    		catch (Exception e) {
    	    		logger.log(Level.WARNING, "Exception occured in checkIsSSPPkgPublishedWithApproval....", e);
    	    	    }
    	            return isSSPAppUsed;
    }
    /**
     * Delete the DeletedSWPkgDetails table data which is older than 6 months
     * 
     */
    public void cleanupDeletedPackagesDetails(){        
        // The start and end times are logged only to time the run.
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "cleanupDeletedPackagesDetails Task is invoked at " + startTime);
        try{  
            Long deletedTime = null;
            Calendar now = Calendar.getInstance();
            // The cutoff is six calendar months before the current time, as computed by Calendar.
            now.add(Calendar.MONTH, -6); // Reducing 6 months            
            deletedTime = now.getTimeInMillis();            
            logger.log(Level.INFO, "Time to compare with deleted time is "+deletedTime); 
            // The cutoff is converted to whole seconds before the compare, so 1,234,567,890,123 ms
            // becomes 1,234,567,890. This assumes DELETED_TIME holds seconds.
            deletedTime = deletedTime/1000;                      
            Criteria delCrit = new Criteria(Column.getColumn("DeletedSWPkgDetails", "DELETED_TIME"), deletedTime, QueryConstants.LESS_THAN);
            // Deletes every row of the criteria column's table with DELETED_TIME earlier than the
            // cutoff.
            SyMUtil.getPersistence().delete(delCrit);
        }catch(Exception ex){
            logger.log(Level.WARNING, "Error in deleting 3 month older deleted packages", ex);
        }
        Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "cleanupDeletedPackagesDetails Task is completed at " + endTime);
    }
    
    public void clearSSPSettings(){
        try {
            Criteria crit = null;
            // A null criteria fetches the whole SSPSettings table, and deleteRows with null
            // removes every fetched row. The update then writes those deletions.
            DataObject sspDo = SyMUtil.getPersistence().get("SSPSettings", crit);
            // When the table is already empty, the update call is skipped.
            if(!sspDo.isEmpty()){
                sspDo.deleteRows("SSPSettings", crit);
                DataAccess.update(sspDo);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception got while clearing SSP Settings table ", ex);
        }
    }
    
    public void clearSWSSPSettings(){
        try {
            Criteria crit = null;
            // Same whole-table clear as clearSSPSettings, for SWSSPSettings.
            DataObject sspDo = SyMUtil.getPersistence().get("SWSSPSettings", crit);
            if(!sspDo.isEmpty()){
                sspDo.deleteRows("SWSSPSettings", crit);
                DataAccess.update(sspDo);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception got while clearing SSP Settings table ", ex);
        }
    }

    /**
     * Returns the patch ids of successfully created template packages, when any package
     * was created after the given time.
     * 
     * @param lastPostedTime creation time to compare with
     * @return list of patch ids, or null when there are none
     * 
     */
    
    public ArrayList getTemplateUsedCreatedPackages(Long lastPostedTime) {
        ArrayList packageList = new ArrayList();
        try{
            // Gate check: the join below runs only if at least one SWPackage was created strictly
            // after lastPostedTime.
            Criteria diffCrt = new Criteria(Column.getColumn("SWPackage", "CREATION_TIME"),lastPostedTime,QueryConstants.GREATER_THAN);
            DataObject dobj = DataAccess.get("SWPackage",diffCrt);
            if(!dobj.isEmpty()){
                // Once the gate passes, the query returns every patch whose summary has
                // CREATION_STATUS 0 and that is linked to a package, not only the newly created
                // packages.
                SelectQuery query = new SelectQueryImpl(Table.getTable("PatchPkgCreationSummary"));
                Join join1 = new Join("PatchPkgCreationSummary", "SWPackageToPatchRel", new String[] { "PATCHID" }, new String[] { "PATCHID" },Join.INNER_JOIN);
                Join join2 = new Join("SWPackageToPatchRel", "SWPackage", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },Join.INNER_JOIN);
                query.addJoin(join1);
                query.addJoin(join2);
                Criteria packageCrt = new Criteria(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"), Integer.valueOf(0), QueryConstants.EQUAL);
                query.setCriteria(packageCrt);
                query.addSelectColumn(Column.getColumn("PatchPkgCreationSummary", "PATCHID"));
                query.setDistinct(true) ;
                DataObject dataObject =SyMUtil.getPersistence().get(query);
                if(!dataObject.isEmpty()){
                    Iterator it = dataObject.getRows("PatchPkgCreationSummary");
                    while(it.hasNext()){
                        Row pacRow = (Row)it.next();
                        long pacId = (Long)pacRow.get("PATCHID");
                        // The result is already DISTINCT; the contains check also keeps the list
                        // free of repeats. The long is boxed to Long both here and when added.
                        if(!packageList.contains(pacId)){
                            packageList.add(pacId);
                        }
                    }
                }
            }
        }catch(Exception e){
            logger.log(Level.WARNING, "Caught exception while executing getTemplateUsedCreatedPackages method .",e);
            }
        // An empty result gives null, not an empty list, so callers must check for null.
        if(!packageList.isEmpty()){
            return packageList;
        }
        
        return null;
    }
    
     /**
     * This method will be used to get the Software package data from the SWPackage tables and migrate the data to the 
     * PatchPkgCreationSummary and SWPackageToPatchRel tables.
     * 
     * 
     */
    
    public void migrateSWDataDuringPPM() throws Exception {
        // Migrates each template-created package: it fetches the package's predefined-package rows
        // and hands them to updatePatchPkgCreationSummary. Exceptions are passed on, so a failure
        // stops the loop after the packages already migrated.
        logger.log(Level.INFO, "MigrateSWDataDuringPPM Started.... ");
        DataObject dataObj =SyMUtil.getPersistence().get("SWPackage",new Criteria(new Column("SWPackage","IS_CREATED_FROM_TEMPLATE"),true, QueryConstants.EQUAL));
        Iterator swPackageRows = dataObj.getRows("SWPackage");
        while (swPackageRows.hasNext()) {
            Row swRow = (Row)swPackageRows.next();
            Long swpackId = (Long) swRow.get("PACKAGE_ID");
            // Joins predefined packages to their package relation, their creation summary and
            // their PackageExtn row by name. The PackageExtn row supplies the PATCHID.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PreDefPackages"));
            Join preDefPackage = new Join("PreDefPackages", "PkgToPreDefPkgRel", new String[] { "PACKAGE_ID" },
                    new String[] { "PRE_DEF_PACKAGE_ID" }, Join.LEFT_JOIN);
            Join createSumry = new Join("PkgToPreDefPkgRel", "PkgCreationSummary", new String[] { "PRE_DEF_PACKAGE_ID" },
                    new String[] { "PRE_DEF_PACKAGE_ID" }, Join.LEFT_JOIN);
            Join packageExtnJoin = new Join("PreDefPackages", "PackageExtn", new String[] { "PACKAGE_NAME" },
                    new String[] { "PACKAGE_NAME" }, Join.LEFT_JOIN);
            sq.addJoin(preDefPackage);
            sq.addJoin(createSumry);
            sq.addJoin(packageExtnJoin);
            sq.addSelectColumn(Column.getColumn("PkgCreationSummary", "*"));
            sq.addSelectColumn(Column.getColumn("PkgToPreDefPkgRel", "*"));
            sq.addSelectColumn(Column.getColumn("PackageExtn", "PATCHID"));
            sq.addSelectColumn(Column.getColumn("PackageExtn", "PACKAGE_NAME"));
            sq.addSelectColumn(Column.getColumn("PreDefPackages", "PACKAGE_ID"));
            sq.addSelectColumn(Column.getColumn("PreDefPackages", "PACKAGE_NAME"));
            // The filter on PkgToPreDefPkgRel.PACKAGE_ID keeps only the predefined packages linked
            // to this software package.
            Criteria swPackCri =new Criteria(new Column("PkgToPreDefPkgRel", "PACKAGE_ID"),swpackId, QueryConstants.EQUAL);
            sq.setCriteria(swPackCri);
            DataObject dataObject =SyMUtil.getPersistence().get(sq);
  
            updatePatchPkgCreationSummary(dataObject,swpackId);
        }
        logger.log(Level.INFO, "MigrateSWDataDuringPPM Ended..... ");
    }
    
    /**
     * This method will be used to update the data in the PatchPkgCreationSummary and SWPackageToPatchRel tables.
     * 
     * @param DataObject dataObj  which contains the data needed for the table 
     * 
     */
    
    private void updatePatchPkgCreationSummary(DataObject dataObj,Long swpackId) throws Exception {
  
        // Each summary row is paired with the PATCHID of the PackageExtn row named as its
        // predefined package. A summary row whose package has no PackageExtn row would fail at
        // patchRow.get.
        DataObject summaryObj =SyMUtil.getPersistence().constructDataObject();
        // Holds the SWPackageToPatchRel rows built in the loop.
        DataObject pkgToRel =SyMUtil.getPersistence().constructDataObject();
        Iterator summaryRow = dataObj.getRows("PkgCreationSummary");
        while (summaryRow.hasNext()) {
            Row row = (Row)summaryRow.next();
            Row patchRow  = dataObj.getRow("PackageExtn", new Criteria(Column.getColumn("PreDefPackages", "PACKAGE_ID"), row.get("PRE_DEF_PACKAGE_ID"), QueryConstants.EQUAL),
                    new Join("PreDefPackages", "PackageExtn", new String[] { "PACKAGE_NAME" }, new String[] { "PACKAGE_NAME" }, Join.LEFT_JOIN));
            Long patchid = (Long) patchRow.get("PATCHID");
            // The new summary row takes the patch id found above, plus DOWNLOAD_STATUS,
            // CREATION_STATUS and REMARKS copied from the old summary row.
            Row patchPkgSumm = new Row("PatchPkgCreationSummary");
            patchPkgSumm.set("PATCHID", patchid);
            patchPkgSumm.set("DOWNLOAD_STATUS", row.get("DOWNLOAD_STATUS"));
            patchPkgSumm.set("CREATION_STATUS", row.get("CREATION_STATUS"));
            patchPkgSumm.set("REMARKS", row.get("REMARKS"));
            summaryObj.addRow(patchPkgSumm);
            SyMUtil.getPersistence().add(summaryObj);
            
            // Links the software package to the patch, so that lookups such as
            // getPackageIDFromPatchID can find it.
            Row pkgToPatchRel = new Row("SWPackageToPatchRel");
            pkgToPatchRel.set("PACKAGE_ID", swpackId);
            pkgToPatchRel.set("PATCHID", patchid);
            pkgToRel.addRow(pkgToPatchRel);
            SyMUtil.getPersistence().add(pkgToRel);
        }
    }
    
    
    /**
     * Builds a package from a predefined template and adds it to the repository. It then marks the
     * patch's creation as successful, writes an event-log entry under the user's login name and
     * refreshes the package tracker. All exceptions are logged and swallowed, so the caller is not
     * told about a failure.
     */
    public void addOrUpdateSWPacakgeDetails(Long patchid, Long userId, String storeFilePath, Long customerId) throws Exception{
        PackageCreationTask pkgCreationTask = new PackageCreationTask();
        try{
            DataObject preDefinedPackage = pkgCreationTask.getPreDefinedPackageDO(patchid);
            // Install type 0 lists the main files and type 1 the dependency files; every entry
            // points at the same storeFilePath.
            ArrayList<UploadedFile> fileList = getFileList(patchid, 0, storeFilePath);
            ArrayList<UploadedFile> depFileList = getFileList(patchid, 1, storeFilePath);
            com.adventnet.sym.server.swpackage.Package automatedPackage = pkgCreationTask.getAutomatedPackage(preDefinedPackage);
            automatedPackage.getArguments().setUploadList(fileList);
            automatedPackage.getArguments().setUploadDebList(depFileList);
            logger.log(Level.FINE, "Automated package :: Install Type :: "+automatedPackage.toString());
            logger.log(Level.INFO, "Adding package to repository..");
            // The returned DataObject holds the new SWPackage row, which gives the package id,
            // name and platform used below.
            DataObject packageDO = SWPackageHandler.getInstance().addPackageToRepository(automatedPackage, userId,patchid);
            Row swPackageRow = packageDO.getRow("SWPackage");
            long pktID = (Long) swPackageRow.get("PACKAGE_ID");
            // The status is set to success only after the repository add succeeds; a failure
            // before this line leaves the creation status as it was.
            pkgCreationTask.updateCreationStatus(patchid, PackageCreationTask.SUCCESS, PackageCreationTask.SUCCESS, "Success");
            
            String packageName= swPackageRow.get("PACKAGE_NAME").toString();
            // Reads the login name from AaaLogin by user id, because the event log takes a login
            // name, not an id.
            DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin",
                        new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL));
            Row userRow = dataObject.getRow("AaaLogin");
            String loginName =   (String) userRow.get("NAME");
            Properties prop = new Properties();
            prop.put("LOGIN_NAME", loginName);
            prop.put("CUSTOMER_ID", customerId);
            
            String platform = swPackageRow.get("OS_PLATFORM").toString();
            // The remarks combine the platform name and the package name with "@@@". For example,
            // OS_PLATFORM 3 and "Foo" give "Linux@@@Foo".
            String remarksArgs = util.getPlatformInStr(Integer.parseInt(platform)) + "@@@" + packageName;//converting OS_PLATFORM number to string before adding
            DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS,(String) prop.get("LOGIN_NAME"), null, "dc.sd.swpackage.new_package_added_from_templates", remarksArgs, true,(Long) prop.get("CUSTOMER_ID")); 
            // Refreshes the tracker counts so they include the package just added.
            SWPackageUtil.getInstance().updatePackageTracker();
            logger.log(Level.INFO, "+++++++++++++++++++++++++++++ Package added ++++++++++++++++++++++++++++++++++++++");
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught an Exception while Add or Update SW Package Details "+ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds the upload list for a template. Install type 0 reads PMPatchLocation rows and takes
     * each checksum and validation flag from the matching PMPatchLocationExtn row. Install type 1
     * reads DeploymentFileDetails rows and always keeps the checksum. Any exception, such as an
     * install type other than 0 or 1 leaving the iterator null, is logged, and the entries built
     * so far are returned.
     */
    private ArrayList<UploadedFile> getFileList(long packageID, int installType, String storeFilePath) {
        PackageCreationTask pkgCreationTask = new PackageCreationTask();
        ArrayList<UploadedFile> uploadedList = new ArrayList<UploadedFile>();
        try {
            DataObject location_DO = pkgCreationTask.getAppLocationDO(packageID + "", installType);
            if (!location_DO.isEmpty()) {
                Iterator locationsIter = null;
                Row appLocationExtnRow = null;
                if (installType == 0) {
                    locationsIter = location_DO.getRows("PMPatchLocation");
                } else if (installType == 1) {
                    locationsIter = location_DO.getRows("DeploymentFileDetails");
                }
                // The do-while calls next() before any hasNext(), so it depends on the chosen
                // table having at least one row whenever the DataObject is not empty.
                do {
                    Row appLocationRow = (Row) locationsIter.next();
                    String checkSum;
                    int isValReqd;
                    if (installType == 0) {
                        Long appLocationID = (Long) appLocationRow.get("PMLOCATIONID");
                        String appName = appLocationRow.get("PATCHNAME").toString();
                        Criteria cri = new Criteria(
                                Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"),
                                appLocationID, QueryConstants.EQUAL);
                        // Takes only the first extension row whose PMLOCATIONID matches the
                        // location row.
                        Iterator locationsExtnIter = location_DO.getRows("PMPatchLocationExtn", cri);
                        appLocationExtnRow = (Row) locationsExtnIter.next();
                        checkSum = appLocationExtnRow.get("CHECKSUM").toString();
                        isValReqd = (Integer) appLocationExtnRow.get("ISVALREQUIRED");
                    } else {
                        String appName = appLocationRow.get("FILE_NAME").toString();
                        checkSum = appLocationRow.get("CHECKSUM").toString();
                        long size = (Long) appLocationRow.get("FILE_SIZE");
                        // Dependency files are always treated as needing validation, so their
                        // checksum is kept.
                        isValReqd = 1;
                    }
                    // When validation is not required, the checksum passed to UploadedFile is
                    // null.
                    if (isValReqd == 0) {
                        checkSum = null;
                    }
                    UploadedFile uploadedFile = new UploadedFile(storeFilePath, checkSum);
                    uploadedList.add(uploadedFile);
                    logger.log(Level.INFO, "\t-----------------------------------------------------------------");
                } while (locationsIter.hasNext());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in downloading packages for packageID :: " + packageID, e);
        }
        return uploadedList;
    }

        /**
         * Returns true when any of the comma-separated patch ids has a summary row with
         * CREATION_STATUS 1. For example, "11,12" becomes an IN list of "11" and "12". An id with
         * no summary row is skipped, and failures while reading rows give false.
         */
        public boolean getInProgressStatus(String packageid) throws Exception {
            Criteria criteria = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), packageid.split(","), QueryConstants.IN);
            DataObject dObj = SyMUtil.getPersistence().get("PatchPkgCreationSummary", criteria);
            try {
                int creation_status;
                Iterator iter = dObj.getRows("PatchPkgCreationSummary");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    creation_status = (Integer) row.get("CREATION_STATUS");
                    if (creation_status == 1) {
                        return true;
                    }
                }
              } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in get getInProgressStatus :", ex.getMessage());
            }
            return false;
        }
    
    public Properties getLinuxPackageCreationStatus() throws Exception {
        Properties prob = new Properties();
          // Finds Linux patches whose package creation has status 1, joining PMPatchType for the
          // platform and PackageExtn for the name.
          SelectQuery selectQuery = new SelectQueryImpl(new Table("PatchPkgCreationSummary"));
          Join platformJoin = new Join("PatchPkgCreationSummary", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
          Join pkgJoin = new Join("PatchPkgCreationSummary", "PackageExtn", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
          selectQuery.addJoin(platformJoin);
          selectQuery.addJoin(pkgJoin);
          selectQuery.addSelectColumn(new Column(null, "*"));
          Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), SWPackageUtil.LINUX, QueryConstants.EQUAL);
          Criteria statusCriteria = new Criteria(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"), 1, QueryConstants.EQUAL);
          selectQuery.setCriteria(criteria.and(statusCriteria));

        DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
            try {
                 Iterator iter = dObj.getRows("PatchPkgCreationSummary");
                  while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    int creation_status = (Integer) row.get("CREATION_STATUS");
                    Long patchid = (Long) row.get("PATCHID");
                    // Each row overwrites the same three keys, so the result describes the last
                    // row read, or is empty when no row matches. A null pkgName would make put
                    // throw inside the try.
                    String pkgName = getTemplatePkgName(patchid);
                    prob.put("creation_status", creation_status);
                    prob.put("patchid", patchid);
                    prob.put("pkgName", pkgName);
                }
              } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in get getLinuxPackageCreationStatus :", ex.getMessage());
                ex.printStackTrace();
            }
            return prob;
        }
    
    public boolean isIncludeLinuxPackage(String packageid) throws Exception {
        // Returns true when any of the comma-separated patch ids has platform 3, the LINUX value.
        DataObject dObj = SyMUtil.getPersistence().get("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), packageid.split(","), QueryConstants.IN));
        try {
            int platform;
            Iterator iter = dObj.getRows("PMPatchType");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                platform = (Integer) row.get("PLATFORM_ID");
                if (platform == 3) {
                    return true;
                }
            }
          } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in Check isIncludeLinuxPackage :", ex.getMessage());
        }
        return false;
    }
    
    /**
     * Returns the PackageExtn name for the patch. If the row can't be read, the exception is
     * logged and "" is returned.
     */
    public String getTemplatePkgName(Long patchid) throws Exception {
            String packageName = "";
            DataObject dObj = SyMUtil.getPersistence().get("PackageExtn", new Criteria(Column.getColumn("PackageExtn", "PATCHID"), patchid, QueryConstants.EQUAL));
            try {
                Row row = dObj.getRow("PackageExtn");
                packageName = (String) row.get("PACKAGE_NAME");
              } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in Check isIncludeLinuxPackage :", ex.getMessage());
            }
            return packageName;
        }

    /**
     * Returns PMPatchType.PLATFORM_ID for a patch that has a PackageExtn row. The default 0
     * matches none of WINDOWS, MAC or LINUX, so callers can tell that no platform was found.
     */
    public int getTemplatePkgPlatform(Long patchid) throws Exception {
        int platform = 0;
        SelectQuery query = new SelectQueryImpl(Table.getTable("PackageExtn"));
        query.addJoin(new Join("PackageExtn", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("PackageExtn", "PATCHID"), patchid, QueryConstants.EQUAL);
        query.addSelectColumn(new Column("PackageExtn", "PATCHID"));
        query.addSelectColumn(new Column("PMPatchType", "PATCHID"));
        query.addSelectColumn(new Column("PMPatchType", "PLATFORM_ID"));
        query.setCriteria(criteria);
        DataObject dObj = SyMUtil.getPersistence().get(query);
            try {
                Row row = dObj.getRow("PMPatchType");
                platform = (Integer) row.get("PLATFORM_ID");
              } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in getTemplatePkgPlatform :", ex.getMessage());
            }
            return platform;
        }
    
    /**
     * Returns the package linked to the patch in SWPackageToPatchRel, using the first row if
     * several exist, or null when none exists or the lookup fails.
     */
    public Long getPackageIDFromPatchID(Long patchid) throws Exception {
           Long pkgId = null;
            try {
                Criteria cri = new Criteria(Column.getColumn("SWPackageToPatchRel", "PATCHID"), patchid, QueryConstants.EQUAL);
                DataObject patchDO = SyMUtil.getPersistence().get("SWPackageToPatchRel", cri);
                if (!patchDO.isEmpty()) {
                    Row patchRow = patchDO.getRow("SWPackageToPatchRel");
                    pkgId = (Long)patchRow.get("PACKAGE_ID");
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in isHasLatest....", ex);
            }
            return pkgId;
        }
    
    /**
     * True when the user has at least one template-created Linux package, found by joining
     * SWPackage to SWPackageToDCUserRel on PACKAGE_ID.
     */
    public Boolean checkLinuxTemplateisused(Long userId) {
        Boolean iscreated = false;
        int count = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackage"));
            query.addJoin(new Join("SWPackage", "SWPackageToDCUserRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("SWPackageToDCUserRel", "DC_USER_ID"), userId, QueryConstants.EQUAL);
            Criteria templateCri = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), Boolean.TRUE, QueryConstants.EQUAL);
            Criteria platformCri = new Criteria(Column.getColumn("SWPackage", "OS_PLATFORM"), SWPackageUtil.LINUX, QueryConstants.EQUAL);
            criteria = criteria.and(templateCri.and(platformCri));
            query.setCriteria(criteria);
            count = Integer.valueOf(DBUtil.getRecordCount(query, "SWPackage", "PACKAGE_ID"));
            if (count != 0) {
                iscreated = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured in checkLinuxTemplateisused....", e);
        }
        return iscreated;
    }

    /**
     * Counts the packages linked to the user in SWPackageToDCUserRel. It returns 0 on failure as
     * well, so 0 does not prove the user has none.
     */
    public int checkPkgCreatedByUserID(Long userID) {
        int count = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackage"));
            query.addJoin(new Join("SWPackage", "SWPackageToDCUserRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("SWPackageToDCUserRel", "DC_USER_ID"), userID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            count = Integer.valueOf(DBUtil.getRecordCount(query, "SWPackage", "PACKAGE_ID"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured in checkLinuxTemplateisused....", e);
        }
        return count;
    }
    
    /**
     * Turns semicolon-separated source ids into the file names at the end of their URLs. For
     * example, "4;9" looks up ids 4 and 9, and a URL ending in /dir/setup.exe gives "setup.exe".
     * An empty string returns an empty list at once; a null string throws before the try.
     */
    public ArrayList getRemovedFileList(String fileIds) throws DataAccessException {
        ArrayList fileList = new ArrayList();
        if(fileIds.equals("")){
            return fileList;
        }
        String[] fileIDList = fileIds.split(";");
        try{
            Criteria cri = new Criteria(Column.getColumn("SWPackageSourceURL", "SWPACKAGE_SOURCE_ID"), fileIDList, QueryConstants.IN);
            DataObject remFileDO =  SyMUtil.getPersistence().get("SWPackageSourceURL",cri);
            if(!remFileDO.isEmpty()){
                Iterator itr = remFileDO.getRows("SWPackageSourceURL");
                while(itr.hasNext()){
                  Row urlRow = (Row)itr.next();
                  // FilenameUtils.getName treats both slash and backslash as separators and keeps
                  // only the final segment.
                  String fileName = FilenameUtils.getName(urlRow.get("URL").toString());
                  fileList.add(fileName);
                }
            }
         }catch(Exception ex){
          logger.log(Level.WARNING, "Exception occured in getRemovedFileList....", ex);
      } 
         return fileList;
    }
    
    public Properties isEmailNotificationEnabled() throws Exception{
        Properties prob = new Properties();
        try{
            // Reads the notification address row for the module LatestSWTemplateNotifyTask. The
            // first row's address and send flag are returned as strings; when no row exists, the
            // Properties are empty.
            Criteria cri = new Criteria(Column.getColumn("EMailAddr","MODULE"),"LatestSWTemplateNotifyTask",QueryConstants.EQUAL);
            DataObject mailDO = SyMUtil.getPersistence().get("EMailAddr", cri);
            if(!mailDO.isEmpty()){
            prob.put("SW_EMAIL_ADDR", mailDO.getFirstValue("EMailAddr","EMAIL_ADDR").toString());
            prob.put("ENABLED_STATUS", mailDO.getFirstValue("EMailAddr","SEND_MAIL").toString());
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, "Exception occured in isEmailNotificationEnabled....", ex);
        }
        return prob;
    } 
    
    /**
     * Counts template patches whose SUPPORTEDTIME is at or after midnight seven days ago, on top
     * of the filters from getTemplateUpdateQuery. Failures are logged and give 0.
     */
    public int getLastWeekTemplateCount() throws Exception{
       int templateCount =0;
       try{
        SelectQuery selectQuery = getTemplateUpdateQuery();
        Calendar cal = Calendar.getInstance();
        int noOfDays = -7;
        Date today = new Date();
        cal.setTime(today);
        cal.add(Calendar.DATE, noOfDays);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Dividing by 1000 and multiplying back drops the millisecond part. For example,
        // 1,234,567,890,123 becomes 1,234,567,890,000.
        long filter = (cal.getTime().getTime()/1000 * 1000);
        Criteria startDateCri = new Criteria(Column.getColumn("PatchDetails","SUPPORTEDTIME"),new Long(filter) , QueryConstants.GREATER_EQUAL);
        Criteria selQryCri = selectQuery.getCriteria();
        selQryCri=selQryCri.and(startDateCri);
        // The select columns are removed before counting, so the query handed to getRecordCount
        // carries only the joins and criteria.
        List selectCols = selectQuery.getSelectColumns();
        int colSize = selectCols.size();
        for(int s=0; s < colSize; s++)
        {
            selectQuery.removeSelectColumn((Column) selectCols.get(s));
        }
        selectQuery.setCriteria(selQryCri);
        templateCount = DBUtil.getRecordCount(selectQuery, "PackageExtn", "PATCHID");                           
       }catch(Exception ex){
           logger.log(Level.WARNING, "Exception occured in getLastWeekTemplateCount....", ex);
       }
       return templateCount;
    }
    
    /**
     * For each patch of a template-created package, asks isHasLatest for the patch that supersedes
     * it and keeps that patch id when it exists and no package has been created from it yet. For
     * example, patch 100 superseded by template patch 200 with no successful creation summary adds
     * 200.
     */
    public ArrayList getUpgradeTemplatePkgList() {
        ArrayList lastestPatchList = new ArrayList();
        try{
         DataObject createdTemplateDO = getCreatedTemplatePkg();
         if(!createdTemplateDO.isEmpty()){
            Iterator itr = createdTemplateDO.getRows("Patch");
            while(itr.hasNext()){
             Row patchRow = (Row)itr.next();
             Long patchid = (Long)patchRow.get("PATCHID");
             // isHasLatest gives 0 when there is no superseding patch or it has no PackageExtn
             // row, which the check below excludes.
             Long latestPatch = isHasLatest(patchid);
             int latestPatchcreationStatus = getLatestPkgCreationStatus(latestPatch);
             // getLatestPkgCreationStatus returns 1 when a successful creation already exists, so
             // only 0 marks an upgrade that is still open.
             if(latestPatch!=0 && latestPatchcreationStatus==0 ){
                 lastestPatchList.add(latestPatch);
             }
           }
         }
        }catch(Exception ex){
          logger.log(Level.WARNING, "Exception occured in getUpgradeTemplatePkgList....", ex);
       }
       return lastestPatchList;
    }
  
    /**
     * Returns the number of upgrade candidates from getUpgradeTemplatePkgList, or 0 when there are
     * none or the lookup fails.
     */
    public int getUpgradeTemplateCount() {
        int upgradeCount = 0;
        try{
         ArrayList lastestPatchList = getUpgradeTemplatePkgList();
         if(!lastestPatchList.isEmpty()){
            upgradeCount = lastestPatchList.size();
         }
        }catch(Exception ex){
         logger.log(Level.WARNING, "Exception occured in getUpgradeTemplateCount....", ex);
       }
       return upgradeCount;
    }
   
    /**
     * Returns 1 when the first summary row for the patch has CREATION_STATUS 0, the value
     * getTemplateUsedCreatedPackages treats as created. Otherwise, including when no row exists,
     * it returns 0.
     */
    public int getLatestPkgCreationStatus(Long latestPatchid) throws Exception {
        int created = 0;
        try {
            Criteria pkgCreationCri = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), latestPatchid, QueryConstants.EQUAL);
            DataObject creationStatusDO = SyMUtil.getPersistence().get("PatchPkgCreationSummary", pkgCreationCri);
            if (!creationStatusDO.isEmpty()) {
               int creationStatus = (Integer)creationStatusDO.getFirstValue("PatchPkgCreationSummary","CREATION_STATUS");
               if(creationStatus == 0){
                   created =1;
               }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getLatestPkgCreationStatus....", ex);
            ex.printStackTrace();
            }
        return created;
        }
    
    /**
     * Follows SupersededByLatestPatch from PATCHID to SUPERSEDEDPATCHID and keeps the result only
     * when that patch has a PackageExtn row. Otherwise it returns 0, which callers read as "no
     * newer template".
     */
    public Long isHasLatest(Long patchid) throws Exception {
        Long latestPatchid = 0l;
        try {
            Criteria cri = new Criteria(Column.getColumn("SupersededByLatestPatch", "PATCHID"), patchid, QueryConstants.EQUAL);
            DataObject latestPatchDO = SyMUtil.getPersistence().get("SupersededByLatestPatch", cri);
            if (!latestPatchDO.isEmpty()) {
                Row patchRow = latestPatchDO.getRow("SupersededByLatestPatch");
                latestPatchid = (Long)patchRow.get("SUPERSEDEDPATCHID");
                Criteria cri1 = new Criteria(Column.getColumn("PackageExtn", "PATCHID"), latestPatchid, QueryConstants.EQUAL);
                DataObject patchExtnDO = SyMUtil.getPersistence().get("PackageExtn", cri1);
                if(patchExtnDO.isEmpty()){
                    latestPatchid = 0l;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in isHasLatest....", ex);
        }
        return latestPatchid;
    }
    
    /**
     * Returns every column for template-created packages whose patch has PackageStatus 2 or 3. The
     * inner join to Patch drops packages with no patch. A failed query gives null.
     */
    public DataObject getCreatedTemplatePkg() throws Exception{
            DataObject patchDO = null;
            try {
                SelectQuery selQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
                Join swPkgToPatchRel = new Join("SWPackage", "SWPackageToPatchRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
                Join pkgToPatchRel = new Join("SWPackageToPatchRel", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                Join pkgCreationSum = new Join("Patch", "PatchPkgCreationSummary", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
                selQuery.addJoin(swPkgToPatchRel);
                selQuery.addJoin(pkgToPatchRel);
                selQuery.addJoin(pkgCreationSum);
                selQuery.addSelectColumn(new Column(null, "*"));
                Criteria createdFromTemplate = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), Boolean.TRUE, QueryConstants.EQUAL);
                // The values 2 and 3 equal ONLY_FOR_SD and COMMON_FOR_SD_PATCH.
                Criteria sdCriteria = new Criteria(Column.getColumn("Patch", "PackageStatus"), new Long[]{2l, 3l}, QueryConstants.IN);
                createdFromTemplate = createdFromTemplate.and(sdCriteria);
                selQuery.setCriteria(createdFromTemplate);
                patchDO = SyMUtil.getPersistence().get(selQuery);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getCreatedTemplatePkg....", ex);
            }
        return patchDO;
    }
    
    /**
     * Builds the base query for current templates: PackageExtn joined through PMPatchType and
     * PatchDetails to Patch. It keeps templates shown in templates or manual packages, with
     * PMPatchType STATUS 0, not superseded, and PackageStatus 2 or 3. getLastWeekTemplateCount
     * adds a date filter to the criteria returned here.
     */
    public SelectQuery getTemplateUpdateQuery(){
        SelectQuery selQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
        Join pmPatchTypeJoin = new Join("PackageExtn", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join patchDetailsJoin = new Join("PMPatchType", "PatchDetails", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join patchJoin = new Join("PatchDetails", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
        selQuery.addJoin(pmPatchTypeJoin);
        selQuery.addJoin(patchDetailsJoin);
        selQuery.addJoin(patchJoin);
        selQuery.addSelectColumn(new Column("PackageExtn", "*"));
        selQuery.addSelectColumn(new Column("PMPatchType", "*"));
        selQuery.addSelectColumn(new Column("PatchDetails", "*"));
        selQuery.addSelectColumn(new Column("Patch", "*"));
        Criteria packageExtnCri = new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"),new Integer[]{SHOW_IN_MANUAL,SHOW_IN_TEMPLATE}, QueryConstants.IN);
        Criteria statusCri = new Criteria(Column.getColumn("PMPatchType", "STATUS"), Integer.valueOf(0), QueryConstants.EQUAL);
        Criteria sbidCri = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
        Criteria pkgStatusCri = new Criteria(Column.getColumn("Patch", "PackageStatus"), new Integer[]{2, 3}, QueryConstants.IN);
        packageExtnCri = packageExtnCri.and(statusCri.and(sbidCri.and(pkgStatusCri)));
        selQuery.setCriteria(packageExtnCri);
        return selQuery;
    }
	
	/**
	 * Narrows patch criteria to the platforms and update kinds enabled in the patch-database
	 * settings, then always requires PackageStatus 2 or 3. On an exception, it returns the
	 * criteria built up to that point.
	 */
	public Criteria setPatchDBCriteriaForSD(Criteria existingCrit){//No I18N
        try {
    			// A platform gets a filter only when its OS updates or its third-party updates are
    			// disabled. Each platform block follows the same steps.
    			if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES") || !PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")) {
    				Criteria pfCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), WINDOWS, QueryConstants.NOT_EQUAL);
    				Criteria TypeCrit = null;
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")) {
    					TypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
    				}
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")) {
    					// OS off and third-party on gives TYPE IN the third-party list, so rows
    					// are kept that are either not this platform or third-party. OS on and
    					// third-party off gives TYPE NOT IN that list. Both off turns TypeCrit
    					// back to null, so only the platform exclusion applies.
    					TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN) : null;
    				}
    				// The new condition is ANDed onto the incoming criteria, or used alone when
    				// the incoming criteria is null.
    				if (TypeCrit != null) {
    					Criteria newCrit = pfCrit.or(TypeCrit);
    					existingCrit = (existingCrit == null) ? newCrit : existingCrit.and(newCrit);
    				} else {
    					existingCrit = (existingCrit == null) ? pfCrit : existingCrit.and(pfCrit);
    				}
    			}
    			if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES") || !PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) {
    				Criteria pfCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), MAC, QueryConstants.NOT_EQUAL);
    				Criteria TypeCrit = null;
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) {
    					TypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
    				}
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) {
    					TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN) : null;
    				}
    				if (TypeCrit != null) {
    					Criteria newCrit = pfCrit.or(TypeCrit);
    					existingCrit = (existingCrit == null) ? newCrit : existingCrit.and(newCrit);
    				} else {
    					existingCrit = (existingCrit == null) ? pfCrit : existingCrit.and(pfCrit);
    				}

    			}
				if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES") || !PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
    				Criteria pfCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), LINUX, QueryConstants.NOT_EQUAL);
    				Criteria TypeCrit = null;
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")) {
    					TypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
    				}
    				if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
    					TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN) : null;
    				}
    				if (TypeCrit != null) {
    					Criteria newCrit = pfCrit.or(TypeCrit);
    					existingCrit = (existingCrit == null) ? newCrit : existingCrit.and(newCrit);
    				} else {
    					existingCrit = (existingCrit == null) ? pfCrit : existingCrit.and(pfCrit);
    				}
                    }
                    // Added after all platform checks, so the result is never null.
                    Criteria sdCriteria = new Criteria(Column.getColumn("Patch", "PackageStatus"), new Long[]{2l, 3l}, QueryConstants.IN);
                    existingCrit = (existingCrit == null) ? sdCriteria : existingCrit.and(sdCriteria);
        } catch (Exception ee) {
                ee.printStackTrace();
        }
        return existingCrit;
    }
	
	 /**
	  * Fetches template patches supported after the given time, with vendor, platform and patch
	  * details joined in. A value that is not a number makes Long.valueOf throw; the catch logs it
	  * and null is returned.
	  */
	 public DataObject getLatestSWTemplateData(String lastpatchsupportedtime) {//No I18N
	        String sourceMethod = "getLatestDBData";//No I18N
	        DataObject dataObject = null;
	        try {
	            SelectQuery query = new SelectQueryImpl(Table.getTable("PackageExtn"));

	            query.addJoin(new Join("PackageExtn", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN)); // No I18N
	            query.addJoin(new Join("Patch", "Vendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.INNER_JOIN)); // No I18N
	            query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN)); // No I18N
	            query.addJoin(new Join("PatchDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN)); // No I18N
	            query.addJoin(new Join("PMPatchType", "Platform", new String[]{"PLATFORM_ID"}, new String[]{"PLATFORM_ID"}, Join.INNER_JOIN)); // No I18N

	            query.addSelectColumn(Column.getColumn("PackageExtn", "*")); // No I18N
	            query.addSelectColumn(Column.getColumn("Patch", "*")); // No I18N
	            query.addSelectColumn(Column.getColumn("PMPatchType", "*")); // No I18N
	            query.addSelectColumn(Column.getColumn("Platform", "*")); // No I18N
	            query.addSelectColumn(Column.getColumn("Vendor", "*")); // No I18N

	            // The compare is strictly greater than, so a patch supported exactly at the given
	            // time is left out.
	            Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "SUPPORTEDTIME"), Long.valueOf(lastpatchsupportedtime), QueryConstants.GREATER_THAN);//No I18N
	            query.setCriteria(criteria);

	            dataObject = SyMUtil.getPersistence().get(query);

	        } catch (Exception ex) {
	            logger.log(Level.WARNING, "Exception while creating latestDB data Object....", ex);
	            ex.printStackTrace();
	        }
	        return dataObject;
	    }
		
		/**
		 * Returns the Software table name for the id, or "" when the row can't be read.
		 */
		public String getTemplateSWName(Long softwareId) throws Exception {
            String softwareName = "";
			DataObject dObj = SyMUtil.getPersistence().get("Software", new Criteria(Column.getColumn("Software", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
			try {
            Row row = dObj.getRow("Software");
            softwareName = (String) row.get("SOFTWARE_NAME");
             } catch (Exception ex) {
             logger.log(Level.WARNING, "Exception in Check isIncludeLinuxPackage :", ex.getMessage());
            }
          return softwareName;
        }
    
        /**
	 *Get Platform based on Platform id
	 *@param Integer
	 * @return String
	 */
    public String getPlatformInStr(int platformid) {
        // Every id other than MAC (2) and LINUX (3) maps to "Windows", including 0 and unknown
        // values.
        String platformStr = "Windows";
        if (platformid == SWPackageUtil.MAC) {
            platformStr = "Mac";
        } else if (platformid == SWPackageUtil.LINUX) {
            platformStr = "Linux";
        }
        return platformStr;
    }
    
        /**
	 *Get Platform TypeId From PatchTpe Based on patchid
	 *@param Long
	 * @return Int
	 */
    public int getPlatformType(Long patchId) {
        // Defaults to WINDOWS when no PMPatchType row exists or the query throws.
        int platformType = WINDOWS;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchType"));
            Column col2 = Column.getColumn("PMPatchType", "PATCHID");
            Column col3 = Column.getColumn("PMPatchType", "PLATFORM_ID");
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);
            Criteria patchIdCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchId, QueryConstants.EQUAL);
            selectQuery.setCriteria(patchIdCrit);
            // This read goes through the EPM persistence from ApiFactory, not SyMUtil's
            // persistence.
            DataObject platFormDO = ApiFactory.getEPMPersistence().get(selectQuery);
            if (!platFormDO.isEmpty()) {
                Row platFormRow = platFormDO.getRow("PMPatchType");
                platformType = (Integer) platFormRow.get("PLATFORM_ID");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return platformType;
    }
    
     public boolean isValidPkgName(String packageName) throws Exception {
            // Returns true when a PackageExtn row has exactly this name. A failed lookup also
            // leaves true, because the default is never changed.
            boolean isvalid = true;
            try {
                Criteria pkgNameCri  = new Criteria(Column.getColumn("PackageExtn", "PACKAGE_NAME"), packageName, QueryConstants.EQUAL);
                DataObject pkgDo  = SyMUtil.getPersistence().get("PackageExtn",pkgNameCri);
                if(pkgDo.isEmpty()){
                isvalid =  false;
                }   
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while checking isValidPkgName ....", ex);
                ex.printStackTrace();
            }
            return isvalid;
        }
     
     public boolean isPrePostCollection(long collectionId ) throws Exception {
            // True when the collection has a row in SWPkgPrePostCollnRel; false when there is none
            // or on failure.
            boolean isPrePostColln = false;
            try {
                Criteria collnCri  = new Criteria(Column.getColumn("SWPkgPrePostCollnRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                DataObject pkgDo  = SyMUtil.getPersistence().get("SWPkgPrePostCollnRel",collnCri);
                if(!pkgDo.isEmpty()){
                	isPrePostColln = true;
                }   
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while checking isPrePostCollection ....", ex);
                ex.printStackTrace();
            }
            return isPrePostColln;
        }
     /**
      * Populates the PackageToSoftwareRel table from the patch to software mapping of the template packages.
      */
     public void populatePackagetoSoftwarerel(){
         try{
             // Reads each package-to-patch link joined to the patch's software mapping and adds
             // one PackageToSoftwareRel row per link that has a software id.
             logger.log(Level.INFO,"Into populating PackagetoSoftwarerel table");
             SelectQuery selectQuery =new SelectQueryImpl(new Table("SWPackage"));
                                          
             Join pkgSwRel = new Join("SWPackage","SWPackageToPatchRel",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.INNER_JOIN);
             Join patchSWRel = new Join("SWPackageToPatchRel","PatchToSoftwareRel",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
                                          
             selectQuery.addJoin(pkgSwRel);
             selectQuery.addJoin(patchSWRel);
                                          
             selectQuery.addSelectColumn(Column.getColumn("SWPackage","PACKAGE_ID"));
             selectQuery.addSelectColumn(Column.getColumn("SWPackageToPatchRel","PACKAGE_ID"));
             selectQuery.addSelectColumn(Column.getColumn("SWPackageToPatchRel","PATCHID"));
             selectQuery.addSelectColumn(Column.getColumn("PatchToSoftwareRel","PATCHID"));
             selectQuery.addSelectColumn(Column.getColumn("PatchToSoftwareRel","SOFTWARE_ID"));
                                               
             // Inner joins drop packages with no patch link and patches with no software mapping.
             DataObject dObj = DataAccess.get(selectQuery);
             DataObject updateDO = DataAccess.constructDataObject();
                                           
             if(!dObj.isEmpty()){
                 Iterator iter = dObj.getRows("SWPackageToPatchRel");
                 while(iter.hasNext()){
                     Row row = (Row)iter.next();
                     Long pkgID = (Long) row.get("PACKAGE_ID");
                     Long patchID = (Long) row.get("PATCHID");
                                                    
                     Criteria patchIDCriteria = new Criteria(Column.getColumn("PatchToSoftwareRel","PATCHID"),patchID,QueryConstants.EQUAL);
                     // Uses the first PatchToSoftwareRel row for the patch, so only one software
                     // id is linked per patch.
                     Row patchSwRow = dObj.getRow("PatchToSoftwareRel",patchIDCriteria);
                                                    
                     Long softwareID = null;
                                                    
                     if(patchSwRow !=null){
                      softwareID =(Long) patchSwRow.get("SOFTWARE_ID");                                     
                     }
                     // A link whose mapping has no SOFTWARE_ID gets no relation row.
                     if(softwareID !=null){
                      Row updateRow = new Row("PackageToSoftwareRel");
                      updateRow.set("PACKAGE_ID",pkgID);
                      updateRow.set("SOFTWARE_ID",softwareID);
                      updateDO.addRow(updateRow);
                     }
                     DataAccess.update(updateDO);
                 }
             }
          }catch(Exception e){
              logger.log(Level.SEVERE,"Exception thrown while populating populatePackagetoSoftwarerel",e);
          }
     }
}
