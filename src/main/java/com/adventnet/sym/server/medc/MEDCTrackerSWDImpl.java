/*
 * Gathers usage statistics about software deployment from the database and returns them as a
 * Properties map whose values are mostly JSON text. getTrackerProperties drives the work: it
 * resets the shared swdTrackerProperties field, then calls a fixed series of populate methods.
 * Each of those runs count queries through DBUtil, the persistence layer or hand-written SQL, puts
 * the results into its own JSONObject and stores that object's text under one property key. Helper
 * methods either build select queries (getQuery for pre and post deployment activity rows) or run
 * a query and reduce its rows to a single number. Failures are caught and logged inside the
 * populate methods and helpers, so a failing query leaves only that method's key missing or the
 * affected count at 0, and the rest of the map is still built.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.admin.CustomGroupingHandler;

/**
 * Implementation class for MEDC Tracker Data storing required
 * only for Software Deployment
 */
public class MEDCTrackerSWDImpl implements MEDCTracker
{

    /**
     * Collects every key written by the populate methods during one getTrackerProperties call, and
     * is the object that call returns. Values are the JSON text of each method's JSONObject,
     * except SWTemplateNotifyEnabled, which holds the plain string "true" or "false".
     */
    private Properties swdTrackerProperties = new Properties();
    /**
     * All log output of this class goes to the logger named METrackLog.
     */
    private Logger logger = Logger.getLogger("METrackLog");
    /**
     * Passed as the class label in every SyMLogger call below.
     */
    private String sourceClass = "MEDCTrackerSWDImpl";
    /**
     * OS_PLATFORM values of SWPackage, used by the clone and created-from-page counts; the
     * publisher methods pass the same 1 and 2 as literals.
     */
    public static final int WINDOWS = 1;
    public static final int MAC = 2;


    /**
     * Returns the live field, not a copy, so the caller and this instance share the map until the
     * next getTrackerProperties call replaces it.
     */
    private Properties getSWDTrackerProperties()
    {
        return swdTrackerProperties;
    }

    /**
     * Rebuilds the whole summary on each call. The populate calls do not depend on each other's
     * results. populatePackageTypeDeails also calls nwShareDetails, httpRepositoryDetails and
     * populatePackageCreatedFromDetails, so their results sit inside the PKG_Type_Details value
     * rather than under keys of their own.
     */
    @Override
    public Properties getTrackerProperties()
    {
        SyMLogger.info(logger,sourceClass,"getProperties","Software Deployment implementation starts...");

        // A non-empty map from an earlier call is replaced rather than cleared, so a Properties
        // object already handed out keeps its contents and no key from the earlier run can carry
        // over into the new result.
        if(!swdTrackerProperties.isEmpty()){
            swdTrackerProperties = new Properties();
        }
        populatePackageTypeDeails();
        populatePackagePropDetails();
        populateWindowsConfigDetails();
        populateMacConfigDetails();
        populateLinuxConfigDetails();
        populateDeploymentActivity();
        populateWindowsPublisherDetails();
        populateMacPublisherDetails();
        populatePkgCloneForTemplatePkg();
        // getSWTemplateNotifyEnableStatus falls back to "false" on error, so setProperty always
        // receives a non-null value here.
        swdTrackerProperties.setProperty("SWTemplateNotifyEnabled", getSWTemplateNotifyEnableStatus());
        populatePkgAutoUpdate();
        SyMLogger.info(logger,sourceClass,"MEDCTrackerSWDImpl:getTrackerProperties","Software Deployment Summary : "+this.swdTrackerProperties);
        SyMLogger.info(logger,sourceClass,"getProperties","Software Deployment implementation ends...");

        return getSWDTrackerProperties();
    }

    /**
     * Method is used to track the NW share details
     *
     * @return
     */
    private String nwShareDetails()
    {
        // The result is "NA" unless SWPackageRepository has a row. If it does,
        // IS_SWREPOSITORY_CREATE chooses between New and Existing, and IS_SWREPOSITORY_LOCKED adds
        // WithCredential. For example, false and true give "ExistingWithCredential".
        String nwShareDetails = "NA";
        try{
            Criteria criteria = null;
            Boolean isNwShareConfigured = false;
            Boolean isLocalShare = false;
            Boolean isCredentialUsed = false;
            // A null criteria fetches every row of SWPackageRepository; only the first one is read
            // below, so any further rows do not change the result.
            DataObject nwShareDO = DataAccess.get("SWPackageRepository", criteria);
            if(!nwShareDO.isEmpty()){
                isNwShareConfigured = true;
                Row row = nwShareDO.getFirstRow("SWPackageRepository");
                isLocalShare = (Boolean)row.get("IS_SWREPOSITORY_CREATE");
                isCredentialUsed = (Boolean)row.get("IS_SWREPOSITORY_LOCKED");
                if(isLocalShare){
                    if(isCredentialUsed){
                        nwShareDetails = "NewWithCredential";
                    }
                    else{
                        nwShareDetails = "New";
                    }
                }
                else{
                    if(isCredentialUsed){
                        nwShareDetails = "ExistingWithCredential";
                    }
                    else{
                        nwShareDetails = "Existing";
                    }
                }
            }
        }catch(DataAccessException e){
            // Only DataAccessException is caught here, and in that case the result stays "NA".
            SyMLogger.error(logger,sourceClass,"isNWShareConfigured","DataAccessException : ",e);
        }
        return nwShareDetails;
    }

    /**
     * To track the http repository details we use the repository path;
     * a network repository has a path starting with "//"
     * @return
     */
    private String httpRepositoryDetails()
    {
        // There are three outcomes. The result is "NA" when the base directory does not contain
        // DCSWHttpRepository, "NetworkShare" when it contains it and starts with //, and
        // "LocalShare" otherwise. For example, //server/share/DCSWHttpRepository gives
        // NetworkShare.
        String repositoryDetails = "NA";
        try{
            Boolean isHttpRepConfigured = false;
            String repositoryLoc = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
            String storeName = "DCSWHttpRepository";
            if(repositoryLoc.contains(storeName)){
                isHttpRepConfigured = true;
                if(repositoryLoc.startsWith("//")){
                    repositoryDetails = "NetworkShare";
                }
                else{
                    repositoryDetails = "LocalShare";
                }
            }
        }catch (Exception e){
            // Any exception, including one thrown by SWPackageUtil, leaves the result at "NA".
            SyMLogger.error(logger, sourceClass, "isHttpRepositoryConfigured", "Exception : ", e);
        }
        return repositoryDetails;
    }

    /**
     * To track the no of manual packages, no of packages in each platform,configuration details
     */
    private void populatePackageTypeDeails()
    {
        try
        {
            // All counts go into one JSONObject that becomes the PKG_Type_Details property.
            // Because the puts come after every count, a failing count query skips the whole key
            // rather than storing a partial object.
            JSONObject mainObj = new JSONObject();
            // PACKAGE_TYPE values 1, 2, 3, 4 and 8 feed the MSI, EXE, Mac, Ubuntu and Debian keys
            // below. Template counts are taken for all five types, manual counts only for the
            // first three.
            Criteria msiCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 1, QueryConstants.EQUAL);
            Criteria exeCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 2, QueryConstants.EQUAL);
            Criteria macCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 3, QueryConstants.EQUAL);
            Criteria ubuntuCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 4, QueryConstants.EQUAL);
            Criteria debianCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 8, QueryConstants.EQUAL);

            // IS_CREATED_FROM_TEMPLATE splits packages into template-made (true) and manual
            // (false) sets, and each per-type count is combined with one of the two.
            Criteria manualPackageCrit = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), false, QueryConstants.EQUAL);
            Criteria templatePackageCrit = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), true, QueryConstants.EQUAL);

            // HTTP_URL_OPTION 1 and 0 are counted only among manual packages, giving the
            // HTTP_Manual_PKG and NW_Manual_PKG values.
            Criteria httpCriteria = new Criteria(Column.getColumn("SWPackage", "HTTP_URL_OPTION"), 1, QueryConstants.EQUAL);
            Criteria nwCriteria = new Criteria(Column.getColumn("SWPackage", "HTTP_URL_OPTION"), 0, QueryConstants.EQUAL);

            // Each count is of SWPackage rows by PACKAGE_ID that match both the type criteria and
            // the origin criteria.
            int msiTemplateCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", msiCriteria.and(templatePackageCrit));
            int exeTemplateCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", exeCriteria.and(templatePackageCrit));
            int macTemplateCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", macCriteria.and(templatePackageCrit));
            int ubuntuTemplateCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", ubuntuCriteria.and(templatePackageCrit));
            int debianTemplateCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", debianCriteria.and(templatePackageCrit));

            int msiManualCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", msiCriteria.and(manualPackageCrit));
            int exeManualCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", exeCriteria.and(manualPackageCrit));
            int macManualCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", macCriteria.and(manualPackageCrit));

            int httpManualPackages = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", httpCriteria.and(manualPackageCrit));
            int nwManualPackages = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", nwCriteria.and(manualPackageCrit));



            // Counts are stored here as strings, while the config detail methods put raw ints, so
            // the JSON value types differ between property keys.
            mainObj.put("HTTP_Manual_PKG", String.valueOf(httpManualPackages));
            mainObj.put("NW_Manual_PKG", String.valueOf(nwManualPackages));
            mainObj.put("MSI_Template_PKG_Count", String.valueOf(msiTemplateCount));
            mainObj.put("EXE_Template_PKG_Count", String.valueOf(exeTemplateCount));
            mainObj.put("Mac_Template_PKG_Count", String.valueOf(macTemplateCount));
            mainObj.put("Ubuntu_Template_PKG_Count", String.valueOf(ubuntuTemplateCount));
            mainObj.put("Debian_Template_PKG_Count", String.valueOf(debianTemplateCount));
            mainObj.put("MSI_Manual_PKG_Count", String.valueOf(msiManualCount));
            mainObj.put("EXE_Manual_PKG_Count", String.valueOf(exeManualCount));
            mainObj.put("Mac_Manual_PKG_Count", String.valueOf(macManualCount));
            // These two entries hold status strings such as "NA", "New" or "LocalShare" rather
            // than counts.
            mainObj.put("Nw_Share_Detail", nwShareDetails());
            mainObj.put("Http_Repository_Details", httpRepositoryDetails());
            // populatePackageCreatedFromDetails adds its four keys to this same object and returns
            // it. If it fails, the object comes back unchanged and PKG_Type_Details is still
            // written without those four entries.
            mainObj = populatePackageCreatedFromDetails(mainObj);

            swdTrackerProperties.setProperty("PKG_Type_Details", mainObj.toString());
        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"populatePackageTypeDeails","Exception : ",e);
        }
    }

    /**
     * To track the Windows package properties
     */
    private void populatePackagePropDetails()
    {
        try{
            // Stores four independent counts under Windows_PKG_Prop_Details. Only the architecture
            // count is limited to manual packages; the other three cover all packages.
            JSONObject mainObj = new JSONObject();
            Criteria manualPackageCrit = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), false, QueryConstants.EQUAL);
            // Counts rows with DISABLE_ADDREMOVE_UNINST set to true, stored under
            // MSI_Enabled_AddRemove_Program. The count covers every SWPackageSettings row, with no
            // filter on package type.
            Criteria disableUninstallOptionCriteria = new Criteria(Column.getColumn("SWPackageSettings", "DISABLE_ADDREMOVE_UNINST"), true, QueryConstants.EQUAL);
            Criteria x64Criteria = new Criteria(Column.getColumn("SWPackage", "ARCHITECTURE"), 2, QueryConstants.EQUAL);
            // The threshold is the long 2 * 60 * 60 * 1000 = 7,200,000. Only a TIMEOUTVALUE
            // strictly greater than that is counted, so a value of exactly 7,200,000 is left out.
            Criteria timelimitCriteria = new Criteria(Column.getColumn("SWPackage", "TIMEOUTVALUE"), (long)(2 * 60 * 60 * 1000), QueryConstants.GREATER_THAN);
            // Any INSTALL_EXIT_CODE above 0 counts as configured; 0 and negative values do not.
            Criteria exitCodeConfiguredCriteria = new Criteria(Column.getColumn("SWPackageSettings","INSTALL_EXIT_CODE"), 0, QueryConstants.GREATER_THAN);

            int disableUninstallOptionCount = DBUtil.getRecordCount("SWPackageSettings", "PACKAGE_ID", disableUninstallOptionCriteria);
            int x64Count = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", x64Criteria.and(manualPackageCrit));
            int timieLimitChangedCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", timelimitCriteria);
            int exitCodeConfiguredCount = DBUtil.getRecordCount("SWPackageSettings", "PACKAGE_ID", exitCodeConfiguredCriteria);

            mainObj.put("MSI_Enabled_AddRemove_Program", String.valueOf(disableUninstallOptionCount));
            mainObj.put("PKG_Arch64_Count", String.valueOf(x64Count));
            mainObj.put("PKG_TimeLimt_Changed_Count", String.valueOf(timieLimitChangedCount));
            mainObj.put("EXE_Configured_Exitcode_Count", String.valueOf(exitCodeConfiguredCount));

            swdTrackerProperties.setProperty("Windows_PKG_Prop_Details", mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, "populatePackagePropDetails", "Exception : ", e);
        }
    }


    /**
     * Windows Configuration tracking
     */


    private void populateWindowsConfigDetails()
    {
        try{
            // Builds Windows_Config_Details from SWPackageConfig rows of PACKAGE_TYPE 1 and 2,
            // with every key prefixed by config id 124. Counts are put as ints, except the
            // TotalConfig entries, which are strings.
            JSONObject mainObj = new JSONObject();
            Criteria msiCriteria = new Criteria(Column.getColumn("SWPackageConfig", "PACKAGE_TYPE"), 1, QueryConstants.EQUAL);
            Criteria exeCriteria = new Criteria(Column.getColumn("SWPackageConfig", "PACKAGE_TYPE"), 2, QueryConstants.EQUAL);

            // For type 1 packages, OPERATION 1, 2 and 4 are counted (install, advertise and remove
            // keys). For type 2 packages, OPERATION 1 and 5 are counted (install and uninstall
            // keys). No other pairings are queried.
            Criteria installCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 1, QueryConstants.EQUAL);
            Criteria removeCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 4, QueryConstants.EQUAL);
            Criteria AdvertiesCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 2, QueryConstants.EQUAL);
            Criteria uninstallCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 5, QueryConstants.EQUAL);

            int msiInstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", msiCriteria.and(installCri));
            int msiRemoveCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", msiCriteria.and(removeCri));
            int msiAdvertiesCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", msiCriteria.and(AdvertiesCri));

            int exeInstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", exeCriteria.and(installCri));
            int exeUninstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", exeCriteria.and(uninstallCri));

            mainObj.put("124_MSIInstall", msiInstallCount);
            mainObj.put("124_MSIAdvertise", msiAdvertiesCount);
            mainObj.put("124_MSIRemove", msiRemoveCount);
            mainObj.put("124_EXEInstall",exeInstallCount);
            mainObj.put("124_EXEUninstall",exeUninstallCount);
            // The multiple and maximum values both look at collections holding config id 124. The
            // Mac and Linux methods do the same with 451 and 803.
            mainObj.put("124_MultiplePKG", getNoOfMultipleConfigCount(124));
            mainObj.put("124_MaxPKG", getMaximumConfigCount(124));
            // The _1_ and _2_ keys split on the second argument: METrackerUtil.getConfigCount(124,
            // n) and the CONFIG_TYPE passed to getConfigCountForGivenDetails use the same n.
            mainObj.put("124_1_TotalConfig", String.valueOf(METrackerUtil.getConfigCount(124, 1)));
            // In both halves, PRIVILEGE_OPTION 2 goes to SystemUser and 1 goes to RunAs. Only the
            // _2_ half also counts option 3, as TargetUser.
            mainObj.put("124_1_SystemUser",
                    getConfigCountForGivenDetails(new Object[]{1, 2}, 1, 2, null));
            mainObj.put("124_1_RunAs",
                    getConfigCountForGivenDetails(new Object[]{1, 2}, 1, 1, null));
            // Allow_User_Intract runs the SystemUser query with an extra EXECUTE_SILENT_OPTION 1
            // condition, so it can never exceed 124_1_SystemUser.
            mainObj.put("124_1_Allow_User_Intract", getConfigCountForGivenDetails(new Object[]{1, 2}, 1, 2, true));
            mainObj.put("124_2_TotalConfig", String.valueOf(METrackerUtil.getConfigCount(124, 2)));
            mainObj.put("124_2_SystemUser",
                    getConfigCountForGivenDetails(new Object[]{1, 2}, 2, 2, null));
            mainObj.put("124_2_Runas",
                    getConfigCountForGivenDetails(new Object[]{1, 2}, 2, 1, null));
            mainObj.put("124_2_TargetUser",
                    getConfigCountForGivenDetails(new Object[]{1, 2}, 2, 3, null));

            swdTrackerProperties.setProperty("Windows_Config_Details",mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, "populateWindowsConfigDetails", "Exception : ", e);
        }
    }

    /**
     * Mac  Configuration tracking
     */
    private void populateMacConfigDetails()
    {
        try{
            // Follows the Windows method's pattern for PACKAGE_TYPE 3 and config id 451, with only
            // install (OPERATION 1) and uninstall (OPERATION 5) counts.
            JSONObject mainObj = new JSONObject();
            Criteria macCriteria = new Criteria(Column.getColumn("SWPackageConfig", "PACKAGE_TYPE"), 3, QueryConstants.EQUAL);
            Criteria installCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 1, QueryConstants.EQUAL);
            Criteria uninstallCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 5, QueryConstants.EQUAL);

            int macInstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", macCriteria.and(installCri));
            int macUninstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", macCriteria.and(uninstallCri));

            mainObj.put("451_Install", macInstallCount);
            mainObj.put("451_Uninstall", macUninstallCount);
            mainObj.put("451_MultiplePKG", getNoOfMultipleConfigCount(451));
            mainObj.put("451_MaxPKG", getMaximumConfigCount(451));
            mainObj.put("451_1_TotalConfig",String.valueOf(METrackerUtil.getConfigCount(451, 1)));

            swdTrackerProperties.setProperty("Mac_Config_Details",mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, "populateMacConfigDetails", "Exception : ", e);
        }
    }

    private void populateLinuxConfigDetails()
    {
        try {
            // Counts PACKAGE_TYPE 4 and 8 together through an IN criteria, so each 803 key holds
            // one combined figure for both types rather than one per type.
            JSONObject mainObj = new JSONObject();
            Criteria linuxCriteria = new Criteria(Column.getColumn("SWPackageConfig", "PACKAGE_TYPE"),  new Integer[]{4, 8}, QueryConstants.IN);
            Criteria installCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 1, QueryConstants.EQUAL);
            Criteria uninstallCri = new Criteria(Column.getColumn("SWPackageConfig", "OPERATION"), 5, QueryConstants.EQUAL);

            int linuxInstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", linuxCriteria.and(installCri));
            int linuxUninstallCount = DBUtil.getRecordCount("SWPackageConfig", "CONFIG_DATA_ID", linuxCriteria.and(uninstallCri));

            mainObj.put("803_Install", linuxInstallCount);
            mainObj.put("803_Uninstall", linuxUninstallCount);
            mainObj.put("803_MultiplePKG", getNoOfMultipleConfigCount(803));
            mainObj.put("803_MaxPKG", getMaximumConfigCount(803));
            mainObj.put("803_1_TotalConfig",String.valueOf(METrackerUtil.getConfigCount(803, 1)));

            swdTrackerProperties.setProperty("Linux_Config_Details",mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, "populateLinuxConfigDetails", "Exception : ", e);
        }
    }

    /**
     * Runs getDAProperty for DEPLOYMENT_TYPE 1 to 4 and stores each result under its own key, with
     * a matching key prefix such as Win_3_. getDAProperty returns an object even when its queries
     * fail, so the toString calls get a value to convert.
     */
    private void populateDeploymentActivity(){
        swdTrackerProperties.setProperty("Windows_Pre_Install_DA", getDAProperty(1,"Win_1_").toString());
        swdTrackerProperties.setProperty("Windows_Post_Install_DA", getDAProperty(2,"Win_2_").toString());
        swdTrackerProperties.setProperty("Windows_Pre_UnInstall_DA", getDAProperty(3,"Win_3_").toString());
        swdTrackerProperties.setProperty("Windows_Post_UnInstall_DA", getDAProperty(4,"Win_4_").toString());
    }

    private JSONObject getDAProperty(int installationType,String appendStr)
    {
        // Collects counts of pre and post deployment activity rows for one DEPLOYMENT_TYPE, each
        // under appendStr plus a suffix; type 1 with "Win_1_" yields keys such as Win_1_PKG and
        // Win_1_104. Every query comes from getQuery. A failure stops the remaining counts, but
        // the keys already put are still returned.
        JSONObject mainObj = null;
        try{
            mainObj = new JSONObject();
            // Grouping by SWPackage.PACKAGE_ID makes the first two queries return one group per
            // package. The config-level counts further down are instead taken over
            // SWPkgPrePostConfigRel.CONFIG_DATA_ID.
            Column groupByColForpacakge = Column.getColumn("SWPackage","PACKAGE_ID");
            SelectQuery query = getQuery(installationType,null,null,null,groupByColForpacakge,null);
            // This total covers template and manual packages alike; the next query narrows it to
            // manual ones.
            int totalCount = DBUtil.getRecordCount(query, "SWPackage", "PACKAGE_ID");
            mainObj.put(appendStr + "PKG", totalCount);

            // The final false restricts the count to packages whose IS_CREATED_FROM_TEMPLATE is
            // false, and every later query in this method keeps that restriction.
            query = getQuery(installationType,null,null,null,groupByColForpacakge,false);
            int configuredManualPkgs = DBUtil.getRecordCount(query, "SWPackage", "PACKAGE_ID");
            mainObj.put(appendStr + "ManualPKG", configuredManualPkgs);

            Column groupByColForFilterClass = Column.getColumn("FilterComponentExpr","FILTER_CLASS_ID");

            // In this block each key suffix equals the config id passed to getQuery, and the
            // queries run without grouping.
            query = getQuery(installationType,104,null,null,null,false); //104-Folder Criteria
            int pathCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "104", pathCriteriaCount);

            query = getQuery(installationType,105,null,null, null, false); //105-Environmental Variable Criteria
            int envCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "105", envCriteriaCount);

            query = getQuery(installationType,114,null,null, null, false); //ShortCut Criteria
            int shortcutCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "114", shortcutCriteriaCount);

            query = getQuery(installationType,110,null,null,null,false); //Registry Criteria
            int regCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "110", regCriteriaCount);

            query = getQuery(installationType,123,null,null,null,false); //Services criteria
            int servicesCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "123", servicesCriteriaCount);

            query = getQuery(installationType,130,null,null,null,false); //File Criteria
            int fileCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "130", fileCriteriaCount);

            query = getQuery(installationType,121,null,null,null,false); //Script Criteria
            int scriptCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
            mainObj.put(appendStr + "121", scriptCriteriaCount);

            // Action-config counts are gathered only for DEPLOYMENT_TYPE 1 and 3; for types 2 and
            // 4 the object ends after the script count.
            if(installationType == 1 || installationType == 3 ) {
                // These queries pass config id 501 together with a FILTER_CLASS_ID, group by that
                // filter class column and count FilterComponentExpr rows by FILTER_EXPRESSION_ID.
                // Key suffixes here differ from the class ids: class 23 is stored under 107, 42
                // under 110 and 43 under 112.
                query = getQuery(installationType, 501, 23, null, groupByColForFilterClass, false);//software Criteria
                int swCriteriaCount = DBUtil.getRecordCount(query, "FilterComponentExpr", "FILTER_EXPRESSION_ID");
                mainObj.put(appendStr + "107", swCriteriaCount);

                query = getQuery(installationType, 501, 40, null, groupByColForFilterClass, false);//register exist Criteria
                int registerExistCriteria = DBUtil.getRecordCount(query, "FilterComponentExpr", "FILTER_EXPRESSION_ID");
                mainObj.put(appendStr + "40", registerExistCriteria);

                query = getQuery(installationType, 501, 41, null, groupByColForFilterClass, false);//register value Criteria
                int registerValueCriteria = DBUtil.getRecordCount(query, "FilterComponentExpr", "FILTER_EXPRESSION_ID");
                mainObj.put(appendStr + "41", registerValueCriteria);

                query = getQuery(installationType, 501, 42, null, groupByColForFilterClass, false);//file / foldert exist Criteria
                int ffExistsCriteria = DBUtil.getRecordCount(query, "FilterComponentExpr", "FILTER_EXPRESSION_ID");
                mainObj.put(appendStr + "110", ffExistsCriteria);

                query = getQuery(installationType, 501, 43, null, groupByColForFilterClass, false);
                int spaceCheckCount = DBUtil.getRecordCount(query, "FilterComponentExpr", "FILTER_EXPRESSION_ID");
                mainObj.put(appendStr + "112", spaceCheckCount);

                // ActionConfig.ACTION_TYPE 1 and 2 are stored as ActionConfig_1 and
                // ActionConfig_2. The ActionConfig column resolves only through the joins that
                // getQuery adds when configId equals ConfigConstants.ACTION_CONFIG.
                Criteria uninstall = new Criteria(Column.getColumn("ActionConfig","ACTION_TYPE"), 1, QueryConstants.EQUAL);
                query = getQuery(installationType,501,null,uninstall,null, false);
                int uninstallCount =  DBUtil.getRecordCount(query , "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
                mainObj.put(appendStr + "ActionConfig_1", uninstallCount);

                Criteria process = new Criteria(Column.getColumn("ActionConfig","ACTION_TYPE"), 2, QueryConstants.EQUAL);
                query = getQuery(installationType,501,null,process, null, false);
                int processCriteriaCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
                mainObj.put(appendStr + "ActionConfig_2", processCriteriaCount);

                // Within config id 501, DEPLOYMENT_ACTION 1 goes to ActionConfig_Skip and 0 goes
                // to ActionConfig_Proceed.
                Criteria custom = new Criteria(Column.getColumn("SWPkgPrePostConfigRel","DEPLOYMENT_ACTION"),1, QueryConstants.EQUAL);
                query = getQuery(installationType,501,null,custom, null, false);
                int skippedCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
                mainObj.put(appendStr + "ActionConfig_Skip", skippedCount);

                // custom is reassigned to the DEPLOYMENT_ACTION 0 criteria here, and that same
                // object is used again in the Config_Proceed step below.
                custom = new Criteria(Column.getColumn("SWPkgPrePostConfigRel","DEPLOYMENT_ACTION"),0, QueryConstants.EQUAL);
                query = getQuery(installationType,501,null,custom, null, false);
                int proceedCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
                mainObj.put(appendStr + "ActionConfig_Proceed", proceedCount);

                // Config_Proceed is derived rather than queried: proceed rows across all config
                // ids minus proceed rows for 501. For example, 10 in total with 4 for 501 gives 6.
                Criteria proceed = new Criteria(Column.getColumn("SWPkgPrePostConfigRel","DEPLOYMENT_ACTION"),0, QueryConstants.EQUAL);
                query = getQuery(installationType,null,null,proceed, null, false);
                int totalproceedCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");

                query = getQuery(installationType,501,null,custom, null, false);
                int actionProceedCount = DBUtil.getRecordCount(query, "SWPkgPrePostConfigRel", "CONFIG_DATA_ID");
                int configProceedCount = totalproceedCount - actionProceedCount;
                mainObj.put(appendStr + "Config_Proceed", configProceedCount);

            }
        }catch (Exception ex){
            SyMLogger.error(logger, sourceClass, "getDAProperty", "Exception : ", ex);
        }
        return mainObj;
    }

    /**
     * Starts from SWPkgPrePostConfigRel with inner joins to SWPackage and ConfigData, so only
     * relation rows that have both a package and a config data row are counted. Each non-null
     * argument adds one equality condition, ANDed in the order deployment type, config id, filter
     * class, template flag, then the extra criteria; if all are null, no criteria is set. For
     * example, (1, 104, null, null, null, false) gives DEPLOYMENT_TYPE = 1 AND CONFIG_ID = 104 AND
     * IS_CREATED_FROM_TEMPLATE = false.
     */
    private SelectQuery getQuery(Integer deploymentType, Integer configId, Integer filterClassId,Criteria criteria,Column groupByCol,Boolean templatePkg)
            throws QueryConstructionException
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SWPkgPrePostConfigRel"));
        query.addJoin(new Join("SWPkgPrePostConfigRel", "SWPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SWPkgPrePostConfigRel", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
        // The ActionConfig, filter and FilterComponentExpr tables are joined only in this case, so
        // a filterClassId, or a criteria on those tables, also needs configId equal to
        // ConfigConstants.ACTION_CONFIG. Left joins keep action configs that have no filter or no
        // action detail row.
        if(configId != null && configId == ConfigConstants.ACTION_CONFIG){
            query.addJoin(new Join("ConfigData", "ActionConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("ActionConfig", "ActionConfigToFilterRel", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("ActionConfig", "UninstallSoftwareAction", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("ActionConfig", "KillProcessAction", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("ActionConfigToFilterRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"},Join.LEFT_JOIN));

        }
        Criteria mainCri = null;
        if(deploymentType != null){
            mainCri = new Criteria(Column.getColumn("SWPkgPrePostConfigRel","DEPLOYMENT_TYPE"),deploymentType,QueryConstants.EQUAL);
        }
        if(configId != null){
            if(mainCri == null){
                mainCri = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),configId,QueryConstants.EQUAL);
            }
            else{
                mainCri = mainCri.and(new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),configId,QueryConstants.EQUAL));
            }
        }
        if(filterClassId != null){
            if(mainCri == null){
                mainCri = new Criteria(Column.getColumn("FilterComponentExpr","FILTER_CLASS_ID"),filterClassId,QueryConstants.EQUAL);
            }
            else{
                mainCri = mainCri.and(new Criteria(Column.getColumn("FilterComponentExpr","FILTER_CLASS_ID"),filterClassId,QueryConstants.EQUAL));
            }
        }
        if(templatePkg != null){
            if(mainCri == null){
                mainCri = new Criteria(Column.getColumn("SWPackage","IS_CREATED_FROM_TEMPLATE"),templatePkg,QueryConstants.EQUAL);
            }
            else{
                mainCri = mainCri.and(new Criteria(Column.getColumn("SWPackage","IS_CREATED_FROM_TEMPLATE"),templatePkg,QueryConstants.EQUAL));
            }
        }
        if(criteria != null){
            if(mainCri == null){
                mainCri = criteria;
            }
            else{
                mainCri = mainCri.and(criteria);
            }
        }
        if(mainCri != null){
            query.setCriteria(mainCri);
        }

        // With groupByCol null no group by is set, which is the case for all the per-config counts
        // in getDAProperty.
        if(groupByCol != null){
            List list = new ArrayList();
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            query.setGroupByClause(groupBy);
        }

        return query;
    }

    /**
     * To track the config count for the given filter details
     * @param pkgType
     * @param configType
     * @param privilegeType
     * @param allowUserToIntract
     * @return
     */
    private int getConfigCountForGivenDetails(Object[] pkgType, Integer configType, Integer privilegeType, Boolean allowUserToIntract)
    {
        // Joins SWPackageConfig to ConfigData so CONFIG_TYPE can be filtered, then ANDs package
        // type IN pkgType, the config type and PRIVILEGE_OPTION. For example, the
        // Allow_User_Intract call passes {1, 2}, 1, 2, true and counts type 1 or 2 configs with
        // CONFIG_TYPE 1, PRIVILEGE_OPTION 2 and EXECUTE_SILENT_OPTION 1.
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageConfig"));
            query.addJoin(new Join("SWPackageConfig", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

            Criteria configTypeCri = new Criteria(Column.getColumn("ConfigData", "CONFIG_TYPE"), configType, QueryConstants.EQUAL);
            Criteria pkgTypeCri = new Criteria(Column.getColumn("SWPackageConfig", "PACKAGE_TYPE"), pkgType, QueryConstants.IN);
            Criteria privilegeTypeCri = new Criteria(Column.getColumn("SWPackageConfig", "PRIVILEGE_OPTION"), privilegeType, QueryConstants.EQUAL);

            Criteria cri = pkgTypeCri.and(configTypeCri).and(privilegeTypeCri);

            // A null flag leaves EXECUTE_SILENT_OPTION unfiltered; true maps to 1 and false maps
            // to 0.
            if(allowUserToIntract != null){
                cri =  cri.and(new Criteria(Column.getColumn("SWPackageConfig","EXECUTE_SILENT_OPTION"),(allowUserToIntract ? 1:0),QueryConstants.EQUAL));
            }

            query.setCriteria(cri);
            return DBUtil.getRecordCount(query, "SWPackageConfig", "CONFIG_DATA_ID");
        }catch (Exception ex){
            SyMLogger.error(logger,sourceClass,"getConfigCountForGivenDetails","Exception : ",ex);
        }
        // Errors return 0, which cannot be told apart from a real empty count.
        return 0;
    }

    /**
     * To get the maximum config data count
     * @param configId
     * @return
     */
    private int getMaximumConfigCount(int configId)
    {
        // Sorts the CfgDataToCollection rows for the config id by ORDER_OF_EXECUTION in descending
        // order and keeps one row through Range(0, 1). The result is the highest order plus 1, so
        // a highest order of 3 returns 4. With no rows, or on error, it stays 0.
        int count = 0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
            query.addJoin(new Join("ConfigData","CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.EQUAL));
            query.setRange(new Range(0, 1));
            query.addSortColumn(new SortColumn(Column.getColumn("CfgDataToCollection", "ORDER_OF_EXECUTION"), false));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));

            DataObject resultDobj = SyMUtil.getPersistence().get(query);
            if(resultDobj != null && !resultDobj.isEmpty()){
                Row firstRow = resultDobj.getFirstRow("CfgDataToCollection");
                // The cast expects ORDER_OF_EXECUTION to be an Integer; any exception here is
                // caught below and leaves count at 0.
                int orderOfExecution = (Integer) firstRow.get("ORDER_OF_EXECUTION");
                count = orderOfExecution;
                count++;
            }
        }
        catch (Exception ex){
            SyMLogger.error(logger,sourceClass,"getMaximumConfigCount","Exception : ",ex);
        }
        return count;
    }

    private int getNoOfMultipleConfigCount(int configId)
    {
        // Counts Collection rows that hold a config of the given id at an ORDER_OF_EXECUTION above
        // 0, using inner joins through CfgDataToCollection to ConfigData. A collection whose only
        // such config is at order 0 is not counted.
        int count = 0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            Criteria configCri = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.EQUAL);
            query.setCriteria(configCri.and(new Criteria(Column.getColumn("CfgDataToCollection", "ORDER_OF_EXECUTION"), 0, QueryConstants.GREATER_THAN)));
            count = DBUtil.getRecordCount(query, "Collection", "COLLECTION_ID");
        }catch (Exception ex){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",ex);
        }
        return count;
    }




    /**
     * Left joins from SWPackageCollection through FilterToCollection and FilterToCustomGroupRel to
     * CustomGroup, so the caller's criteria can filter on CustomGroup columns. tableName and
     * columnName choose what DBUtil.getRecordActualCount counts. A null crit leaves the query
     * unfiltered, and errors give 0.
     */
    private int getSWPublishCGDetailsQuery(Criteria crit,String tableName,String columnName)
    {
        int count = 0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageCollection"));
            query.addJoin(new Join("SWPackageCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            if (crit != null){
                query.setCriteria(crit);
            }
            count = DBUtil.getRecordActualCount(query, tableName, columnName);
        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }
        return count;
    }

    /**
     * Walks from SWPackageCollection through Collection and CfgDataToCollection to
     * SWPublishPkgConfig and the published SWPackage, then ANDs the caller's criteria with
     * OS_PLATFORM equal to platform. The callers pass COLLECTION_TYPE 1 or 2 criteria with
     * platform 1 or 2.
     */
    private int getSWPublishPkgDetailsQuery(Criteria crit,String tableName,String columnName, int platform)
    {
        int count = 0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageCollection"));
            query.addJoin(new Join("SWPackageCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "SWPublishPkgConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("SWPublishPkgConfig", "SWPackage", new String[]{"PUBLISH_PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN));
            Criteria platformCri = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"), platform,QueryConstants.EQUAL);
            if (crit != null)
            {
                query.setCriteria(crit.and(platformCri));
            }
            count = DBUtil.getRecordActualCount(query,tableName,columnName);
        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }
        return count;
    }

    /**
     * Method used to get the total published package details
     * @param platform
     * @return
     */
    private int getTotalPublishedCount(int platform){
        // Counts SWPublishPkgConfig rows by PUBLISH_PACKAGE_ID whose joined SWPackage has the
        // given OS_PLATFORM. Because the condition is on the right-hand table of the left join,
        // publish rows with no matching package drop out.
        int count =0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPublishPkgConfig"));
            query.addJoin(new Join("SWPublishPkgConfig", "SWPackage", new String[]{"PUBLISH_PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN));
            Criteria platformCri = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"), platform,QueryConstants.EQUAL);
            query.setCriteria(platformCri);
            count = DBUtil.getRecordCount(query,"SWPublishPkgConfig","PUBLISH_PACKAGE_ID");
        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }
        return count;
    }

    /**
     * Builds Publish_Pkg_Details from three kinds of counts: queries built through the helper
     * methods, hand-written SQL strings run by getMaxCountDetails, and two direct DBUtil counts.
     * The collection-type counts use platform 1, while the custom group counts have no platform
     * filter.
     */
    private void populateWindowsPublisherDetails()
    {
        try{
            JSONObject mainObj = new JSONObject();
            Criteria compCri = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), 1, QueryConstants.EQUAL);
            Criteria userCri = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), 2, QueryConstants.EQUAL);

            // GROUP_CATEGORY 1 and 2 feed the static and dynamic counts. The
            // CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE count is added into the static
            // figure at the summing step below.
            Criteria staticCri = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"), 1, QueryConstants.EQUAL);
            Criteria dynamicCri = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"), 2, QueryConstants.EQUAL);
            Criteria staticUniqueCri = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"), CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE, QueryConstants.EQUAL);
            Criteria approvalReqCri = new Criteria(Column.getColumn("SWPublishPkgConfig", "IS_APPROVAL_REQUIRED"), 1, QueryConstants.EQUAL);
            // Each SQL string is an aggregate over a derived table x. The first takes the largest
            // per-collection published package count where group_category is 10. The next two
            // count grouped rows whose package count or member count is at most 2. The last counts
            // resourcetodotnetinfo rows whose major_version is below '4.0'.
            String maxCountPackagesinAllCompGroup = "select max(x.counts) from (select count(fc.publish_package_id) as counts from swpackagecollection a left join cfgdatatocollection f on a.collection_id = f.collection_id left join swpublishpkgconfig fc on f.config_data_id = fc.config_data_id left join filtertocollection fcol on f.collection_id = fcol.collection_id left join filtertocustomgrouprel cg on fcol.filter_id = cg.filter_id left join customgroup c on cg.group_resource_id = c.resource_id where c.group_category= 10 group by a.collection_id)x";
            String groupsCountWithMaxTwoPkgs = "select count(x.groups) from (select count(fc.publish_package_id) as counts,max(cg.group_resource_id) as groups from swpackagecollection a left join cfgdatatocollection f on a.collection_id = f.collection_id left join swpublishpkgconfig fc on f.config_data_id = fc.config_data_id left join filtertocollection fcol on f.collection_id = fcol.collection_id left join filtertocustomgrouprel cg on fcol.filter_id = cg.filter_id left join customgroup c on cg.group_resource_id = c.resource_id group by a.collection_id)x where x.counts<=2";
            String groupsCountWithMaxTwoMembers = "select count(x.groups) from (select Count(r.MEMBER_RESOURCE_ID) as resources,max(fc.group_resource_id) as groups from SWPackageCollection a LEFT JOIN FilterToCollection f on a.collection_id = f.collection_id LEFT JOIN FilterToCustomGroupRel fc on f.filter_id = fc.filter_id  LEFT JOIN CustomGroup c  on fc.group_resource_id = c.resource_id INNER JOIN CustomGroupMemberRel r on c.resource_id= r.group_resource_id group by a.collection_id)x where x.resources <= 2" ;
            String resourceCountWithDotNetLessThan4 = "select count(a.resource_id) from  resourcetodotnetinfo a left join agentcontact b on a.resource_id = b.resource_id where a.major_version < '4.0' ";

            // The automation flags are read for the default customer only. A stored value of 1
            // gives "Y"; any other value, or a missing row, leaves "N".
            Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            String is_AutomationEnabled_For_FreeSWStr = "N";
            Integer is_AutomationEnabled_For_FreeSW = (Integer)DBUtil.getValueFromDB("SWSSPSettings","CUSTOMER_ID",customerId,"AUTOMATE_FREE_SW");
            Integer is_AutomationEnabled_For_CommSW = (Integer)DBUtil.getValueFromDB("SWSSPSettings","CUSTOMER_ID",customerId,"AUTOMATE_COMMERCIAL_SW");
            String is_AutomationEnabled_For_CommSWStr = "N";
            if(is_AutomationEnabled_For_FreeSW != null && is_AutomationEnabled_For_FreeSW.equals(1)){
                is_AutomationEnabled_For_FreeSWStr = "Y";
            }
            if(is_AutomationEnabled_For_CommSW != null && is_AutomationEnabled_For_CommSW.equals(1)){
                is_AutomationEnabled_For_CommSWStr = "Y";
            }
            // Both collection-type counts pass platform 1, the same OS_PLATFORM value as WINDOWS.
            int compPublishPkgCount = getSWPublishPkgDetailsQuery(compCri,"Collection","COLLECTION_TYPE",1);
            int userPublishPkgCount = getSWPublishPkgDetailsQuery(userCri,"Collection","COLLECTION_TYPE",1);
            int totalPublishedGroupsCount = getTotalPublishedCount(1);
            int publishedStaticCGTypeCount = getSWPublishCGDetailsQuery(staticCri,"CustomGroup","GROUP_CATEGORY");
            int publishedStaticUniqueCGTypeCount = getSWPublishCGDetailsQuery(staticUniqueCri, "CustomGroup", "GROUP_CATEGORY");
            int publisheddynamicCGTypeCount = getSWPublishCGDetailsQuery(dynamicCri,"CustomGroup","GROUP_CATEGORY");
            int maxPackagesInAllCompGroup = getMaxCountDetails(maxCountPackagesinAllCompGroup);
            int groupsCountWithMaxTwoPackages = getMaxCountDetails(groupsCountWithMaxTwoPkgs);
            int groupsCountWithMaxTwoResources = getMaxCountDetails(groupsCountWithMaxTwoMembers);
            // Static groups are reported as one sum, so 3 static and 2 static unique groups make
            // StaticCGCountPublishPkg 5.
            publishedStaticCGTypeCount = publishedStaticCGTypeCount + publishedStaticUniqueCGTypeCount;
            int resourceCountWithDotNetVersionLessThan4 = getMaxCountDetails(resourceCountWithDotNetLessThan4);
            int publishedpkgwithApprovalCount = DBUtil.getRecordCount("SWPublishPkgConfig", "PUBLISH_PACKAGE_ID", approvalReqCri);
            int publishedpkgRequestedForApprovalCount = DBUtil.getRecordCount("SWPkgResourceReqMap", "RESOURCE_REQUEST_ID", null);

            mainObj.put("WinCompPublishPkg",String.valueOf(compPublishPkgCount));
            mainObj.put("WinUserPublishPkg",String.valueOf(userPublishPkgCount));
            mainObj.put("TotalPkgPublishedCount",String.valueOf(totalPublishedGroupsCount));
            mainObj.put("StaticCGCountPublishPkg",String.valueOf(publishedStaticCGTypeCount));
            mainObj.put("DynamicCGCountPublishPkg", String.valueOf(publisheddynamicCGTypeCount));
            // The two MIN2 keys hold the at-most-two row counts from the second and third SQL
            // strings, and AllCompUserCountPublishPkg holds the maximum from the first.
            mainObj.put("GroupCountWithMIN2PublishPkg",String.valueOf(groupsCountWithMaxTwoPackages));
            mainObj.put("GroupCountWithMIN2Members",String.valueOf(groupsCountWithMaxTwoResources));
            mainObj.put("AllCompUserCountPublishPkg",String.valueOf(maxPackagesInAllCompGroup));
            mainObj.put("ResCountWithDotNetLessThan4",String.valueOf(resourceCountWithDotNetVersionLessThan4));
            mainObj.put("PkgPublishedWithApproval",String.valueOf(publishedpkgwithApprovalCount));
            mainObj.put("PkgRequestedForApproval",String.valueOf(publishedpkgRequestedForApprovalCount));
            mainObj.put("AutomationSettingForFree", String.valueOf(is_AutomationEnabled_For_FreeSWStr));
            mainObj.put("AutomationSettingForCommercial", String.valueOf(is_AutomationEnabled_For_CommSWStr));

            swdTrackerProperties.setProperty("Publish_Pkg_Details", mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }
    }

    /**
     * Stores five Mac values under Mac_Publish_Pkg_Details. Two select queries share the same six
     * joins and the same group by clause: the first also filters by
     * CustomGroupingHandler.ALL_COMPUTER_GROUP, while the second filters only by OS_PLATFORM 2.
     */
    private void populateMacPublisherDetails()
    {
        try{
            JSONObject mainObj = new JSONObject();
            Criteria compCri = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), 1, QueryConstants.EQUAL);
            Criteria userCri = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), 2, QueryConstants.EQUAL);

            SelectQuery sq = new SelectQueryImpl(Table.getTable("SWPackageCollection"));
            Join join1=new Join("SWPackageCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            Join join2 = new Join("CfgDataToCollection", "SWPublishPkgConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN);
            // The inner join to SWPackage keeps only rows that have a published package, so the
            // OS_PLATFORM filter applies to every row that is counted.
            Join join3 = new Join("SWPublishPkgConfig", "SWPackage", new String[]{"PUBLISH_PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
            Join join4=new Join("CfgDataToCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN);
            Join join5=new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN);
            Join join6= new Join("FilterToCustomGroupRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);

            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.addJoin(join5);
            sq.addJoin(join6);

            Criteria custGroupCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), CustomGroupingHandler.ALL_COMPUTER_GROUP, QueryConstants.EQUAL);
            Criteria platFormCri = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"), 2, QueryConstants.EQUAL);
            sq.setCriteria(custGroupCri.and(platFormCri));
            // Counts published packages per collection for category 10 groups and Mac packages.
            // getMaxCountDetailsUsingSelectQuery then returns the largest of these counts.
            sq.addSelectColumn(Column.getColumn("SWPublishPkgConfig", "PUBLISH_PACKAGE_ID").count());

            List list = new ArrayList();
            Column groupByCol = Column.getColumn("SWPackageCollection", "COLLECTION_ID");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sq.setGroupByClause(groupBy);



            int maxMacPackagesInAllCompGroup = getMaxCountDetailsUsingSelectQuery(sq);

            // sq2 reuses the same Join objects and GroupByClause as sq, so a change to one of
            // those objects affects both queries.
            SelectQuery sq2 = new SelectQueryImpl(Table.getTable("SWPackageCollection"));
            sq2.addJoin(join1);
            sq2.addJoin(join2);
            sq2.addJoin(join3);
            sq2.addJoin(join4);
            sq2.addJoin(join5);
            sq2.addJoin(join6);

            sq2.setCriteria(platFormCri);
            sq2.addSelectColumn(Column.getColumn("SWPublishPkgConfig", "PUBLISH_PACKAGE_ID").count());
            sq2.setGroupByClause(groupBy);

            // Counts the per-collection grouped rows whose published package count is at most 2.
            int groupsCountWithMaxTwoPackages = getGroupCountWithMaxTwoPkg(sq2);

            int macCompPublishPkgCount = getSWPublishPkgDetailsQuery(compCri,"Collection","COLLECTION_TYPE",2);
            int macUserPublishPkgCount = getSWPublishPkgDetailsQuery(userCri, "Collection", "COLLECTION_TYPE", 2);
            // Platform 2 matches the MAC constant, mirroring the Windows method's use of platform
            // 1.
            int totalMacPublishedGroupsCount = getTotalPublishedCount(2);

            mainObj.put("MacCompPublishPkg",String.valueOf(macCompPublishPkgCount));
            mainObj.put("MacUserPublishPkg", String.valueOf(macUserPublishPkgCount));
            mainObj.put("MacTotalPkgPublishedCount",String.valueOf(totalMacPublishedGroupsCount));
            mainObj.put("MacAllCompUserCountPublishPkg",String.valueOf(maxMacPackagesInAllCompGroup));
            mainObj.put("MacGroupCountWithMIN2PublishPkg",String.valueOf(groupsCountWithMaxTwoPackages));

            swdTrackerProperties.setProperty("Mac_Publish_Pkg_Details", mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"populateMacPublisherDetails","Exception : ",e);
        }
    }

    /**
     * Runs the given SQL directly and returns the first column of the last row
     * @param sql
     * @return
     * @throws Exception
     */
    private int getMaxCountDetails(String sql)
            throws Exception
    {
        // Takes hand-written SQL as a string, so it runs through a plain JDBC Statement on a
        // connection from RelationalAPI instead of the SelectQuery helpers.
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn =  null;
        int maxCount = 0;
        try{
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn =   relapi.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // The loop overwrites maxCount on each row, so with several rows the last one wins.
            // The aggregate strings passed in each yield a single row, and no rows leaves 0.
            while(rs.next()){
                maxCount = rs.getInt(1);
            }
        }
        catch (Exception e){
            // Query errors are logged and return 0 or the value read so far; only the close calls
            // in finally can throw to the caller.
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }finally {
            if(conn != null && !conn.isClosed()){
                conn.close();
                stmt.close();
            }
            if(rs != null){
                rs.close();
            }
        }
        return maxCount;
    }
    /**
     * Returns the largest first-column value across the rows, or 0 when there are no rows.
     * Failures of the query are logged, not thrown.
     */
    private int getMaxCountDetailsUsingSelectQuery(SelectQuery query)
            throws  Exception
    {
        int maxCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn =  null;
        DataSet ds=null;
        try{
            conn =   relapi.getConnection();
            // The DataSet is read over the connection opened just before. Both are closed in
            // finally, each in its own try, so one failing close does not skip the other.
            ds=relapi.executeQuery(query, conn);
            while(ds.next()){
                // Math.max keeps the running largest value, so group counts of 2, 5 and 3 give 5,
                // whereas getMaxCountDetails takes the last row instead.
                maxCount = Math.max(maxCount, (Integer)ds.getValue(1));
            }
        }
        catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getMultipleConfigCount","Exception : ",e);
        }finally {
            if(conn != null){
                try{
                conn.close();
                }
                catch(Exception ex){
                    SyMLogger.error(logger,sourceClass,"getMaxCountDetailsUsingSelectQuery","Exception : ",ex);
                }
            }
            if(ds!=null){
                try{
                ds.close();
                }
                catch(Exception ex){
                    SyMLogger.error(logger,sourceClass,"getGroupCountWithMaxTwoPkg","Exception : ",ex);
                }
            }
        }
        return maxCount;
    }

    private int getGroupCountWithMaxTwoPkg(SelectQuery query)
            throws  Exception
    {
        // Counts rows of the grouped query whose first column is non-null and at most 2; values 1,
        // 3, 2 and null give 2. Errors are logged, and the count reached so far is returned.
        int groupCountwith2pkgs = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn =  null;
        DataSet ds=null;
        try{
            conn =   relapi.getConnection();
            ds=relapi.executeQuery(query, conn);
        while(ds.next()){
            Object value = ds.getValue(1);
            if(value != null && ((Integer)value) <= 2){
                groupCountwith2pkgs++;
            }
        }
        }
        catch (Exception e){
            SyMLogger.error(logger,sourceClass,"getGroupCountWithMaxTwoPkg","Exception : ",e);
        }finally {
            if(conn != null){
                try{conn.close();}
                catch(Exception ex){
                    SyMLogger.error(logger,sourceClass,"getGroupCountWithMaxTwoPkg","Exception : ",ex);

                }
            }
            if(ds!=null){
                try{ds.close();}
                catch(Exception ex){
                    SyMLogger.error(logger,sourceClass,"getGroupCountWithMaxTwoPkg","Exception : ",ex);
                }
            }
        }
        return groupCountwith2pkgs;
    }

    /**
     * Stores two AutoUpdateEnabledSW counts under SWAutoUpdateEnabled: one by SOFTWARE_ID with a
     * Criteria built from null, and one by CURRENT_STATUS equal to 1. The counts are put as ints.
     */
    private void populatePkgAutoUpdate()
    {
        try{
            JSONObject mainObj = new JSONObject();
            Criteria statusCrit = new Criteria(Column.getColumn("AutoUpdateEnabledSW", "CURRENT_STATUS"), 1, QueryConstants.EQUAL);
            int AutoUpdateEnabledSWCount = DBUtil.getRecordCount("AutoUpdateEnabledSW", "SOFTWARE_ID", new Criteria(null));
            int AutoUpdateEnabledSWFailedCount = DBUtil.getRecordCount("AutoUpdateEnabledSW", "CURRENT_STATUS", statusCrit);

            mainObj.put("Auto_Update_Enabled_SW_Count",AutoUpdateEnabledSWCount);
            mainObj.put("Auto_Update_FailedSw_Count", AutoUpdateEnabledSWFailedCount);

            swdTrackerProperties.setProperty("SWAutoUpdateEnabled", mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"populatePkgAutoUpdate","Exception : ",e);
        }
    }

    /**
     * Method used to track the win and mac package created from template and Manual as well as clone details
     */
    private void populatePkgCloneForTemplatePkg()
    {
        // Sums PackageCloneCount.CLONE_COUNT for four groups, Windows or Mac by template or manual
        // origin. The inner join means a package without a clone count row adds nothing. The same
        // query object goes to all four getTotalClonedPkgCount calls, and each call sets its own
        // criteria before running it.
        try{
            JSONObject mainObj = new JSONObject();
            Criteria winCriteria = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"), WINDOWS, QueryConstants.EQUAL);
            Criteria macCriteria = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"), MAC, QueryConstants.EQUAL);
            Criteria isFromTemplatecri = new Criteria(Column.getColumn("SWPackage","IS_CREATED_FROM_TEMPLATE"), true, QueryConstants.EQUAL);
            Criteria isFromManualcri = new Criteria(Column.getColumn("SWPackage","IS_CREATED_FROM_TEMPLATE"), false, QueryConstants.EQUAL);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
            Join pkgToCloneCount = new Join("SWPackage", "PackageCloneCount", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(pkgToCloneCount);

            long winCloneTemplatePkgCount = getTotalClonedPkgCount(selectQuery, isFromTemplatecri.and(winCriteria));
            long winCloneManualPkgCount = getTotalClonedPkgCount(selectQuery, isFromManualcri.and(winCriteria));
            long macCloneTemplatePkgCount = getTotalClonedPkgCount(selectQuery, isFromTemplatecri.and(macCriteria));
            long macCloneManualPkgCount = getTotalClonedPkgCount(selectQuery, isFromManualcri.and(macCriteria));

            mainObj.put("Win_Clone_Template_Pkg",winCloneTemplatePkgCount);
            mainObj.put("Win_Clone_Manual_Pkg",winCloneManualPkgCount);
            mainObj.put("Mac_Clone_Template_Pkg",macCloneTemplatePkgCount);
            mainObj.put("Mac_Clone_Manual_Pkg", macCloneManualPkgCount);


            swdTrackerProperties.setProperty("Clone_Pkg_Details", mainObj.toString());

        }catch (Exception e){
            SyMLogger.error(logger,sourceClass,"populateLinuxConfigDetails","Exception : ",e);
        }
    }

    /**
     * Get the total clone count of the packages matching the given criteria
     * @param selectQuery
     * @param cri
     * @return
     */
    private long getTotalClonedPkgCount(SelectQuery selectQuery, Criteria cri){
        // Sets the criteria on the caller's query, fetches the matching rows and adds up
        // CLONE_COUNT, so two packages with counts 2 and 5 give 7. On error the sum reached so far
        // is returned, which is 0 if the fetch itself failed.
        long totalCount = 0;
        selectQuery.setCriteria(cri);

        selectQuery.addSelectColumn(Column.getColumn("PackageCloneCount", "*"));
        selectQuery.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));

        DataObject packageObj = null;
        try{
            packageObj = SyMUtil.getPersistence().get(selectQuery);
            Iterator itr = packageObj.getRows("PackageCloneCount");
            while(itr.hasNext()){
                Row row = (Row)itr.next();
                totalCount = totalCount + (Long)row.get("CLONE_COUNT");
            }
        }catch (Exception ex){
            SyMLogger.error(logger,sourceClass,"getTotalClonedPkgCount","Exception : ",ex);
        }
        return totalCount;
    }
    /**
     * Method get the packages count created from template and manual page
     */
    private JSONObject  populatePackageCreatedFromDetails(JSONObject mainObj)
    {
       // Counts packages per platform by SWPackageExtn.PKG_CREATED_SOURCE_PAGE, with 1 feeding the
       // manual keys and 2 the template keys. This source-page split is separate from the
       // IS_CREATED_FROM_TEMPLATE flag used by the other counts. The four queries share one inner
       // join object.
       try{
           Join swpkgExtn = new Join("SWPackage","SWPackageExtn", new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.INNER_JOIN);
           Criteria winPkgCri = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"),WINDOWS,QueryConstants.EQUAL);
           Criteria macPkgCri = new Criteria(Column.getColumn("SWPackage","OS_PLATFORM"),MAC,QueryConstants.EQUAL);
           Criteria isCreatedFromManualPage = new Criteria(Column.getColumn("SWPackageExtn","PKG_CREATED_SOURCE_PAGE"),1,QueryConstants.EQUAL);
           Criteria isCreatedFromTemplatePage = new Criteria(Column.getColumn("SWPackageExtn","PKG_CREATED_SOURCE_PAGE"),2,QueryConstants.EQUAL);

           SelectQuery winTemplCountQry = new SelectQueryImpl(Table.getTable("SWPackage"));
           winTemplCountQry.addJoin(swpkgExtn);
           winTemplCountQry.setCriteria(winPkgCri.and(isCreatedFromTemplatePage));
           winTemplCountQry.addSelectColumn(Column.getColumn("SWPackageExtn", "PACKAGE_ID").count());
           // Here DBUtil.getRecordCount receives a query carrying its own count() select column,
           // unlike the table-and-column form used elsewhere in this class.
           int winTemplCount = DBUtil.getRecordCount(winTemplCountQry);

           SelectQuery macTemplCountQry = new SelectQueryImpl(Table.getTable("SWPackage"));
           macTemplCountQry.addJoin(swpkgExtn);
           macTemplCountQry.setCriteria(macPkgCri.and(isCreatedFromTemplatePage));
           macTemplCountQry.addSelectColumn(Column.getColumn("SWPackageExtn", "PACKAGE_ID").count());
           int macTemplCount = DBUtil.getRecordCount(macTemplCountQry);

           SelectQuery winManualCountQry = new SelectQueryImpl(Table.getTable("SWPackage"));
           winManualCountQry.addJoin(swpkgExtn);
           winManualCountQry.setCriteria(winPkgCri.and(isCreatedFromManualPage));
           winManualCountQry.addSelectColumn(Column.getColumn("SWPackageExtn", "PACKAGE_ID").count());
           int winManualCount = DBUtil.getRecordCount(winManualCountQry);

           SelectQuery macManualCountQry = new SelectQueryImpl(Table.getTable("SWPackage"));
           macManualCountQry.addJoin(swpkgExtn);
           macManualCountQry.setCriteria(macPkgCri.and(isCreatedFromManualPage));
           macManualCountQry.addSelectColumn(Column.getColumn("SWPackageExtn", "PACKAGE_ID").count());
           int macManualCount = DBUtil.getRecordCount(macManualCountQry);

           // The four puts come after every count, so a failure adds none of them and the object
           // is returned as it came in.
           mainObj.put("WinPkgCreatedFromTempPage",String.valueOf(winTemplCount));
           mainObj.put("MacPkgCreatedFromTempPage",String.valueOf(macTemplCount));
           mainObj.put("WinPkgCreatedFromManualPage",String.valueOf(winManualCount));
           mainObj.put("MacPkgCreatedFromManualPage",String.valueOf(macManualCount));
       }catch(Exception e){
         SyMLogger.error(logger,sourceClass,"populatePackageCreatedFromDetails","Exception : ",e);
       }
        return mainObj;
    }

    private String getSWTemplateNotifyEnableStatus()
    {
        // Returns "true" when any EMailAddr row has MODULE equal to LatestSWTemplateNotifyTask,
        // and "false" otherwise or on error. The result is a string because it goes straight into
        // the Properties map.
        String enabledStatus = "false";
        try{
            Criteria cri = new Criteria(Column.getColumn("EMailAddr","MODULE"), "LatestSWTemplateNotifyTask",QueryConstants.EQUAL);
            DataObject mailDO = SyMUtil.getPersistence().get("EMailAddr",cri);
            if(!mailDO.isEmpty()){
                enabledStatus = "true";
            }
        }catch(Exception e){
            SyMLogger.error(logger,sourceClass,"getSWTemplateNotifyEnableStatus","Exception : ",e);
        }
        return enabledStatus;
    }

    private String getSWAutoUpdateEnableCount(){
        String enabledStatus = "false";
        try{
            Criteria cri = new Criteria(Column.getColumn("EMailAddr","MODULE"), "LatestSWTemplateNotifyTask",QueryConstants.EQUAL);
            DataObject mailDO = SyMUtil.getPersistence().get("EMailAddr",cri);
            if(!mailDO.isEmpty()){
                enabledStatus = "true";
            }
        }catch(Exception e){
            SyMLogger.error(logger,sourceClass,"getSWAutoUpdateEnableStatus","Exception : ",e);
        }
        return enabledStatus;
    }
}
