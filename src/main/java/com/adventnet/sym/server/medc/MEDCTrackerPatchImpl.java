/*
 * Collects patch-management usage figures from the database, the scheduler, crawler parameters and
 * scan log files, and returns them as one java.util.Properties object whose values are mostly
 * plain numbers or JSON text. getTrackerProperties drives everything: it resets the shared
 * patchTrackerProperties field, writes simple counts straight into it, packs related counts into
 * JSONObjects stored as strings, and then calls the set* helpers, which each write their own keys
 * into that same field. Most counts are built as SelectQuery objects and read through the private
 * getRecordCount, which returns the first column of the last row; others go through
 * DBUtil.getRecordCount or a raw connection. Helpers mostly catch their own failures and fall back
 * to 0, "--" or a default label, so one failing count does not usually stop the rest.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Instances carry state between calls through patchTrackerProperties, so two overlapping
 * getTrackerProperties calls on one instance would both write into whatever object that field
 * holds at the time.
 */
public class MEDCTrackerPatchImpl implements com.adventnet.sym.server.medc.MEDCTracker
{
    /**
     * Accumulator shared by getTrackerProperties and every set* helper; the helpers write into it
     * directly instead of returning values, so they only produce output once getTrackerProperties
     * has prepared it. Values are mostly Strings, but setDownloadDetailsJson stores a JSONObject
     * itself.
     */
    private Properties patchTrackerProperties = new Properties();
    /**
     * Every SyMLogger call here goes through this logger, while several helpers print stack traces
     * to standard error instead.
     */
    private Logger logger = Logger.getLogger("METrackLog");
    /**
     * Passed as the source-class argument of the SyMLogger calls; getFailedPatchesList declares a
     * local of the same name that hides it.
     */
    private String sourceClass = "MEDCTrackerPatchImpl";
    /**
     * The first four codes are compared by equality with InstallPatchStatus.ERROR_CODE in
     * getLinuxErrorPatchesCount and getLinuxErrorPatchesStr; the last two are compared with
     * PatchClientScanError.ERROR_CODE in getLinuxErrorSystemssCount. They are unboxed to int when
     * passed, so a null here would throw before any query runs.
     */
    private Integer fatalErrorCode = 50001;
    private Integer aptCorruptErrCode = 5019;
    private Integer missingDepErrCode = 5020;
    private Integer missingMainErrCode = 5021;
    private Integer aptCorruptSysErrCode = 5108;
    private Integer improperMetaErrCode = 5109;
    
    /**
     * Builds the full tracker property set in a fixed order and returns the shared field itself.
     * The whole body sits in one try block, so any exception that escapes a step (several helpers
     * declare throws Exception) stops every later step; keys already written stay in the returned
     * object, and only the log shows that the set is partial.
     */
    @Override
    public Properties getTrackerProperties()
    {
        try {
            SyMLogger.info(logger, sourceClass, "getProperties", "Patch implementation starts...");
            // Replacing the object rather than clearing it leaves a Properties returned by an
            // earlier call untouched, so a caller still holding it keeps the previous run's
            // values. On the first call the field is empty and the initial object is reused.
            if (!this.patchTrackerProperties.isEmpty()) {
                this.patchTrackerProperties = new Properties();
            }
            
            // Stored as the label "Enabled" or "Disabled", not as a boolean.
            this.patchTrackerProperties.setProperty("Approve_Feature", this.isApproveFeatureEnabled());
            // Top-level keys hold plain decimal strings produced by String.valueOf, e.g. 12
            // templates become "12".
            this.patchTrackerProperties.setProperty("Deployment_Template_Count", String.valueOf(getDeploymentTemplatesCount()));
            this.patchTrackerProperties.setProperty("Non_English_Languages", String.valueOf(getNonEnglishLanguagesCount()));
            // getMultiWindowConfiguredTemplateCount catches query failures itself, but its finally
            // block closes JDBC resources without its own try, so a close failure would end the
            // whole sequence here.
            this.patchTrackerProperties.setProperty("Multi_Deploy_Window_Policy_Count", String.valueOf(getMultiWindowConfiguredTemplateCount()));
            this.patchTrackerProperties.setProperty("Patch_Tuesday_Based_Policy", String.valueOf(patchTuesDayBasedPolicy()));
            this.patchTrackerProperties.setProperty("Non_English_Computers", String.valueOf(getNonEnglishComputersCount()));
            // getOSComputersCount matches OS_NAME by prefix, so each argument counts managed
            // computers whose OS name begins with exactly that text.
            this.patchTrackerProperties.setProperty("Windows_2000_Computers", String.valueOf(getOSComputersCount("2000")));
            this.patchTrackerProperties.setProperty("Windows_XP_Computers", String.valueOf(getOSComputersCount("Windows XP")));
            // Either "Disabled" or the repeat-frequency text that the scheduler API reports for
            // the database auto-update schedule.
            this.patchTrackerProperties.setProperty("Patch_DB_Scheduler", String.valueOf(getPatchDBSyncSchedulerType()));
            // Uses the same failed-and-still-missing join as getFailedPatchesCountByDC, but the
            // counting is done by DBUtil.getRecordCount on PATCH_ID rather than by a COUNT column.
            this.patchTrackerProperties.setProperty("Failed_Patches_Count", String.valueOf(getUniqueFailedPatchesCount()));
            
            // getAdvancedSystemHealthSettings returns its own object, so the JSONObject created
            // here is discarded at once; the stored text carries the three flags, each false when
            // the settings table has no row.
            JSONObject healthSettingsObject = new JSONObject();
            healthSettingsObject = getAdvancedSystemHealthSettings();
            String healthSettings = healthSettingsObject.toString();
            patchTrackerProperties.setProperty("System_Health_Settings", healthSettings);
            
            JSONObject rebootDetailsObj = new JSONObject();
            // Each reboot-policy count is wrapped in String.valueOf before put, so the JSON values
            // are strings such as "3" rather than numbers, and a consumer must read them as
            // strings.
            rebootDetailsObj.put("Specify_Force_Reboot_Time_Count", String.valueOf(getSpecifyForceRebootTimeCount()));
            rebootDetailsObj.put("Specify_Force_Shutdown_Time_Count", String.valueOf(getSpecifyShutDownRebootTimeCount()));
            rebootDetailsObj.put("Restart_And_Shutdown", String.valueOf(countOfRestartAndShutDown()));
            rebootDetailsObj.put("User_Defined_Postpone_Interval", String.valueOf(countOfUserDefinedPostponeInterval()));
            rebootDetailsObj.put("PostponeRebootPromptConfiguredCount", String.valueOf(countOfPostponeRebootPromptConfigured()));
           	patchTrackerProperties.setProperty("Reboot_Policy_Details", rebootDetailsObj.toString());
                    	
            JSONObject configCountjsonObject = new JSONObject();
            // METrackerUtil.getConfigCount is called with 1 as its second argument in every use in
            // this method.
            configCountjsonObject.put("Patch_Config_Count",String.valueOf( METrackerUtil.getConfigCount(151, 1)));
            // getDeployedPatchesCount(appType, configIds, flavor): appType 1 keeps patch types
            // listed in EPMConstants.TP_UPDATE_ARRAY, 0 keeps every other type, and flavor 0
            // applies no flavor filter; each pair of keys therefore splits one config-id set into
            // the two type groups, optionally for one flavor id.
            configCountjsonObject.put("DeployedMacOSPatch",String.valueOf(getDeployedPatchesCount(0,new Integer [] { 401, 403 },0)));
            configCountjsonObject.put("DeployedMacTPPatch",String.valueOf(getDeployedPatchesCount(1,new Integer [] { 401, 403 },0)));
            configCountjsonObject.put("DeployedLuxOSPatch",String.valueOf(getDeployedPatchesCount(0,new Integer [] { 800, 802 },4)));
            configCountjsonObject.put("DeployedLuxTPPatch",String.valueOf(getDeployedPatchesCount(1,new Integer [] { 800, 802 },4)));
            configCountjsonObject.put("DeployedDebianOSPatch",String.valueOf(getDeployedPatchesCount(0,new Integer [] { 800, 802 },8)));
            configCountjsonObject.put("DeployedDebianTPPatch",String.valueOf(getDeployedPatchesCount(1,new Integer [] { 800, 802 },8)));
            configCountjsonObject.put("SP_Config_Count",String.valueOf(METrackerUtil.getConfigCount(152, 1)));
            configCountjsonObject.put("Mac_Patch_Config_Count",String.valueOf(METrackerUtil.getConfigCount(401, 1)));
            configCountjsonObject.put("Uninstall_Patch_Config_Count",String.valueOf(METrackerUtil.getConfigCount(153, 1)));
            configCountjsonObject.put("LuxPatchConfigCount",String.valueOf(METrackerUtil.getConfigCount(800, 1)));
            // This two-argument overload filters on deploy status, platform and flavor only; the
            // three-argument private overload used just below also requires the given CONFIG_ID
            // through the collection and config-data joins.
            configCountjsonObject.put("DeployedLuxUniqPatch",String.valueOf(getDeployedLinuxPatchCount(new Integer [] { 209, 207 },4)));
            configCountjsonObject.put("DeployedDebianUniqPatch",String.valueOf(getDeployedLinuxPatchCount(new Integer [] { 209, 207 },8)));
            // One array is shared by the nine calls that follow. Those calls put the raw int
            // result instead of String.valueOf, so unlike the neighbouring keys these values
            // serialize as JSON numbers, e.g. 5 rather than "5".
            Integer[] deployStatus = new Integer[] { 209, 207 };
            configCountjsonObject.put("RHConfigInstallPatchCount", getDeployedLinuxPatchCount(800, deployStatus,32));
            configCountjsonObject.put("RHAPDInstallPatchCount", getDeployedLinuxPatchCount(804, deployStatus,32));
            configCountjsonObject.put("RHTGInstallPatchCount", getDeployedLinuxPatchCount(854, deployStatus,32));
            configCountjsonObject.put("CentConfigInstallPatchCount", getDeployedLinuxPatchCount(800, deployStatus,16));
            configCountjsonObject.put("CentAPDInstallPatchCount", getDeployedLinuxPatchCount(804, deployStatus,16));
            configCountjsonObject.put("CentTGInstallPatchCount", getDeployedLinuxPatchCount(854, deployStatus,16));
            configCountjsonObject.put("SuseConfigInstallPatchCount", getDeployedLinuxPatchCount(800, deployStatus,128));
            configCountjsonObject.put("SuseAPDInstallPatchCount", getDeployedLinuxPatchCount(804, deployStatus,128));
            configCountjsonObject.put("SuseTGInstallPatchCount", getDeployedLinuxPatchCount(854, deployStatus,128));
            // getPatchErrorConfigCounts filters collections by status only, so collections of any
            // config type are included.
            configCountjsonObject.put("Error_Config_Count",String.valueOf( getPatchErrorConfigCounts()));
            // Installed_Patch_DC and Failed_Patch_DC count joined patch-computer rows, not
            // distinct patches, so one patch on four computers contributes 4.
            configCountjsonObject.put("Installed_Patch_DC",String.valueOf( getInstalledPatchesCountByDC()));
            configCountjsonObject.put("Failed_Patch_DC",String.valueOf( getFailedPatchesCountByDC()));
            // Dependency-file rows multiply this join; see getInsPatchesCountForDepFiles.
            configCountjsonObject.put("InsPatchesCountForDepFiles",String.valueOf( getInsPatchesCountForDepFiles()));
            
            
            // The three test-group counts are read once and reused, so TotalTestGroupCount is
            // always their exact sum, e.g. 2 + 5 + 1 gives "8", even if the data changes while the
            // method runs.
            int macTestGroupCount = METrackerUtil.getConfigCount(454, 1);
            int winTestGroupCount = METrackerUtil.getConfigCount(154, 1);
            int LinuxTestGroupCount = METrackerUtil.getConfigCount(854, 1);
            int totalTestGroupCount = macTestGroupCount + winTestGroupCount + LinuxTestGroupCount;
            
            configCountjsonObject.put("WinTestGroupCount", String.valueOf(winTestGroupCount));
            configCountjsonObject.put("MacTestGroupCount", String.valueOf(macTestGroupCount));
            configCountjsonObject.put("LinuxTestGroupCount", String.valueOf(LinuxTestGroupCount));
            configCountjsonObject.put("TotalTestGroupCount", String.valueOf(totalTestGroupCount));
            // A fresh PatchConfigUtil instance serves this single call and is not kept.
            configCountjsonObject.put("ApproveEnabledTestGroupCount", String.valueOf(new PatchConfigUtil().getAutoApproveEnableCount()));
            // Update-type codes 7, 10 and 6 are also passed to getAPDCountForType for the matching
            // APD*ConfiguredCount keys below, so installed and configured figures for one code
            // line up; the APD count compares the code with UPDATE_ID, not with a TYPE column.
            configCountjsonObject.put("RollupUpdatesInstalledCount", String.valueOf(getPatchInstalledCountForType(7)));
            configCountjsonObject.put("OptionalUpdatesInstalledCount", String.valueOf(getPatchInstalledCountForType(10)));
            configCountjsonObject.put("FeaturePacksInstalledCount", String.valueOf(getPatchInstalledCountForType(6)));
            String configCountJsonString = configCountjsonObject.toString();
           	this.patchTrackerProperties.setProperty("Patch_Config_Details", configCountJsonString);
           	
           	JSONObject apdCountjsonObject = new JSONObject();
            // getApdCount(types, platform) counts distinct APD task ids whose TaskDetails.TYPE is
            // in the array and whose PLATFORM_ID matches; type 16 is in both the deploy array and
            // the AV-task array, so one task can be counted under both keys.
            apdCountjsonObject.put("APD_Deploy_Count",String.valueOf( getApdCount(new Integer[]{10,16}, 1)));
            apdCountjsonObject.put("APD_Draft_Count",String.valueOf( getApdCount(new Integer[]{9}, 1)));
            // Platform ids 1, 2 and 3 split the same task types into separate keys, and type 18 is
            // counted once per platform in the APD*Tasks keys.
            apdCountjsonObject.put("APD_Mac_Deploy_Count",String.valueOf( getApdCount(new Integer[]{10}, 2)));
            apdCountjsonObject.put("APD_Mac_Draft_Count",String.valueOf( getApdCount(new Integer[]{9}, 2)));
            apdCountjsonObject.put("LuxDeployedAPDTask",String.valueOf( getApdCount(new Integer[]{10}, 3)));
            apdCountjsonObject.put("LuxDraftAPDTask",String.valueOf( getApdCount(new Integer[]{9}, 3)));
            apdCountjsonObject.put("APDRollupConfiguredCount", String.valueOf(getAPDCountForType(7)));
            apdCountjsonObject.put("APDOptionalUpdatesConfiguredCount", String.valueOf(getAPDCountForType(10)));
            apdCountjsonObject.put("APDFeaturePacksConfiguredCount", String.valueOf(getAPDCountForType(6)));
            apdCountjsonObject.put("APD_AV_Task_Count", String.valueOf(getApdCount(new Integer[]{15,16}, 1)));
            apdCountjsonObject.put("APDWindowsTasks", String.valueOf(getApdCount(new Integer[]{18}, 1)));
            apdCountjsonObject.put("APDMacTasks", String.valueOf(getApdCount(new Integer[]{18}, 2)));
            apdCountjsonObject.put("APDLinuxTasks", String.valueOf(getApdCount(new Integer[]{18}, 3)));
            
            // The raw HashMap is read by key; a missing key leaves the JSON key out entirely
            // rather than writing zero, and a non-String value would fail the cast and end the
            // remaining steps through the outer catch.
            HashMap timeCritCount = new PatchConfigUtil().getAPDTimeCritConfiguredCount();
            
            if (timeCritCount.containsKey("releasedTime")) {
                apdCountjsonObject.put("APDReleasedTimeCount", (String)timeCritCount.get("releasedTime"));
            }
            
            if (timeCritCount.containsKey("approvedTime")) {
                apdCountjsonObject.put("APDApprovedTimeCount", (String)timeCritCount.get("approvedTime"));
            }
            String apdCountJsonString = apdCountjsonObject.toString();
           	this.patchTrackerProperties.setProperty("APD_Details", apdCountJsonString);
           	
           	JSONObject patchCountjsonObject = new JSONObject();
        	// getLinuxPatchCount counts CustAffPatchStatus patches with PMPatchType platform
        	// PatchConstants.LINUX_PLATFORM and the listed STATUS_ID values, per flavor id;
        	// statuses 202 and 203 feed the Missing keys and 201 the Installed keys.
        	patchCountjsonObject.put("LuxMissingPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{202,203}, 4)));
        	patchCountjsonObject.put("LuxInstalledPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{201}, 4)));
        	patchCountjsonObject.put("DebianMissingPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{202,203}, 8)));
        	patchCountjsonObject.put("DebianInstalledPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{201}, 8)));
        	patchCountjsonObject.put("CentMissingPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{202,203}, 16)));
        	patchCountjsonObject.put("CentInstalledPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{201}, 16)));
        	patchCountjsonObject.put("RedhatMissingPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{202,203}, 32)));
        	patchCountjsonObject.put("RedhatInstalledPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{201}, 32)));
        	patchCountjsonObject.put("SuseMissingPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{202,203}, 128)));
        	patchCountjsonObject.put("SuseInstalledPatchCount",String.valueOf( getLinuxPatchCount(new Integer[]{201}, 128)));
            String patchCountJsonString = patchCountjsonObject.toString();
            this.patchTrackerProperties.setProperty("Patch_Details", patchCountJsonString);
            
            JSONObject patchErrCountjsonObject = new JSONObject();
            // Error counts are only split for flavor ids 4 and 8; the boxed error-code fields are
            // unboxed into the int parameter.
            patchErrCountjsonObject.put("LuxFatalErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(fatalErrorCode,4)));
            patchErrCountjsonObject.put("LuxAPTCorruptErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(aptCorruptErrCode,4)));
            patchErrCountjsonObject.put("LuxMissingDepErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(missingDepErrCode,4)));
            patchErrCountjsonObject.put("LuxMissingMainErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(missingMainErrCode,4)));
            patchErrCountjsonObject.put("DebianFatalErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(fatalErrorCode,8)));
            patchErrCountjsonObject.put("DebianAPTCorruptErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(aptCorruptErrCode,8)));
            patchErrCountjsonObject.put("DebianMissingDepErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(missingDepErrCode,8)));
            patchErrCountjsonObject.put("DebianMissingMainErrPatchCount",String.valueOf( getLinuxErrorPatchesCount(missingMainErrCode,8)));
            // Each list is "--" when no matching rows exist, otherwise List.toString of up to ten
            // distinct patch ids, such as "[1021, 987]".
            patchErrCountjsonObject.put("LuxFatalErrPatchList",String.valueOf( getLinuxErrorPatchesStr(fatalErrorCode,4)));
            patchErrCountjsonObject.put("LuxMissingMainErrPatchList",String.valueOf( getLinuxErrorPatchesStr(missingMainErrCode,4)));
            patchErrCountjsonObject.put("DebianFatalErrPatchList",String.valueOf( getLinuxErrorPatchesStr(fatalErrorCode,8)));
            patchErrCountjsonObject.put("DebianMissingMainErrPatchList",String.valueOf( getLinuxErrorPatchesStr(missingMainErrCode,8)));
            // The system-level error counts are not split by flavor; they cover every computer
            // whose OS_PLATFORM is 3.
            patchErrCountjsonObject.put("LuxAPTCorruptSysCount",String.valueOf( getLinuxErrorSystemssCount(aptCorruptSysErrCode)));
            patchErrCountjsonObject.put("LuxImprMetaSysCount",String.valueOf( getLinuxErrorSystemssCount(improperMetaErrCode)));
            // Lists ids of patches that failed on more than ten computers; see
            // getFailedPatchesList.
            patchErrCountjsonObject.put("FailedPatchList",String.valueOf( getFailedPatchesList()));
            // The archive label defaults to "7zip" and switches to "zip" only when PatchUtil
            // reports that a zip file is required.
            String patchProductsArchiveType = "7zip";
            // isPatchProductsZipFileReq is called statically, so the instance returned here is not
            // used; a null Boolean from it would throw NullPointerException when unboxed in the if
            // below.
            PatchUtil.getInstance();
            Boolean zipReq = PatchUtil.isPatchProductsZipFileReq();
            if(zipReq) {
            	patchProductsArchiveType = "zip";
            }
            patchErrCountjsonObject.put("PatchProductsArchiveType",patchProductsArchiveType);
            String patchErrCountJsonString = patchErrCountjsonObject.toString();
            this.patchTrackerProperties.setProperty("Patch_Error_Details", patchErrCountJsonString);
            
            // setTechnicainReportDetails writes three top-level counts and Patch_Scan_Details; it
            // runs before the summary log so those keys appear in it.
            setTechnicainReportDetails();
            // The report details are fetched once and shared by the DB-status and download
            // setters, so both read the same snapshot.
            Properties patchReportDetails = PatchUtil.getInstance().getPatchReportDetails();
            setPatchDBDetails(patchReportDetails);
            setDownloadDetailsJson(patchReportDetails);
            setGenericDetailsJson();
            // Each remaining setter catches its own exceptions, so a failure in one does not stop
            // the next one from running.
            setDeclinedDetailsJson();
            //call for patch application details
            setPatchApplicationDetails();
            
            // The summary log prints the whole Properties through toString, JSON strings included,
            // so the entry can be long.
            SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + getPatchTrackerProperties());
            SyMLogger.info(logger, sourceClass, "getProperties", "Patch implementation ends...");
        }
        catch (final Exception e) {
            // On failure the method still falls through and returns the partly filled field.
            SyMLogger.error(logger, sourceClass, "getDeploymentTemplatesCount", "Exception : ", e);
        }
        
        // Returned by reference, not copied; the object stays the live field until the next call
        // replaces it.
        return getPatchTrackerProperties();
    }
    
    /**
     * Per-config, per-flavor variant of the count above. It counts PATCH_ID through DBUtil, the
     * same way as the flavor-only variant.
     */
    private int getDeployedLinuxPatchCount(final int configID, final Integer[] statusID,final int flavorID) { 
        int count = 0;
        try {
            // InstallPatchStatus reaches CONFIG_ID through Collection, CfgDataToCollection and
            // ConfigData, and reaches the flavor through PatchToFlavor; all joins are inner, so
            // status rows without a collection link or flavor mapping are dropped.
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            selectQuery.addJoin(new Join("InstallPatchStatus", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InstallPatchStatus", "PatchToFlavor", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
            // Unlike the two-argument overload, the flavor criterion is always added here, so
            // passing 0 would match only rows whose FLAVORID is 0 instead of skipping the filter.
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)statusID, QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object)configID, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            count = DBUtil.getRecordCount(selectQuery, "InstallPatchStatus", "PATCH_ID");
        }
        catch (final Exception ex) {
            // Failures are only printed to standard error, and the method then returns 0, which
            // looks the same as a real zero count.
            ex.printStackTrace();
        }
        return count;
    }
    
    /**
     * Reads SW_COUNT from InvSWSummary for software whose name starts with a fixed prefix.
     * getRecordCount keeps the value of the last row, so when several software entries match, the
     * result is the SW_COUNT of whichever row comes last, not a sum; no match gives 0.
     */
    public int getSCCMCount() throws Exception {
        int Count = 0;
        try {
        	SelectQuery sq = new SelectQueryImpl(Table.getTable("InvSW"));
        	sq.addSelectColumn(Column.getColumn("InvSWSummary", "SW_COUNT"));
        	sq.addJoin(new Join("InvSW", "InvSWSummary", new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
        	// STARTS_WITH makes this a prefix match, so any text after the fixed name still
        	// matches.
        	Criteria crit =  new Criteria(Column.getColumn("InvSW","SOFTWARE_NAME"), "Configuration Manager Client",QueryConstants.STARTS_WITH);
        	sq.setCriteria(crit);
        	Count = this.getRecordCount(sq);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return Count;
     }
    
    /**
     * Counts distinct patches that have at least one InstallPatchStatus row and whose
     * PMPatchType.TYPE equals updateType, whatever the deploy status; a patch installed on 50
     * computers counts once because the select column is COUNT(DISTINCT PATCH_ID).
     */
    public int getPatchInstalledCountForType(final int updateType) { 
        int count = 0;
        try {
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            selectQuery.addJoin(new Join("InstallPatchStatus", "PMPatchType", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("PMPatchType", "TYPE"), (Object)updateType, QueryConstants.EQUAL));
            Column col = new Column("InstallPatchStatus", "PATCH_ID");
            col = col.distinct();
            col = col.count();
            selectQuery.addSelectColumn(col);
            count = this.getRecordCount(selectQuery);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    
    /**
     * Returns the three health-setting flags as a JSONObject; the defaults are put first so the
     * keys exist when the AdvSysHealthSettings table is empty or the query fails.
     */
    public JSONObject getAdvancedSystemHealthSettings()
    {
        JSONObject healthSettings = new JSONObject();
        
        try
        {
            healthSettings.put("isExcludeTP", false);
            healthSettings.put("isIncludeTP", false);
            healthSettings.put("isIncludeApprovedPatch", false);
            SelectQuery query = new SelectQueryImpl(Table.getTable("AdvSysHealthSettings"));
            query.addSelectColumn(new Column("AdvSysHealthSettings", "*"));
            DataObject dbObject = SyMUtil.getPersistence().get(query);
            if(!dbObject.isEmpty())
            {
                Iterator rows = dbObject.getRows("AdvSysHealthSettings");
                // Only the first row is read; any further rows are ignored.
                Row row = (Row)rows.next();
            	// Raw column values are put as read; org.json removes a key when put is given
            	// null, so a null column drops that key instead of keeping false.
            	healthSettings.put("isExcludeTP", row.get("IS_EXCLUDE_TP"));
            	healthSettings.put("isIncludeTP", row.get("IS_INCLUDE_TP_CONFIGURED"));
            	healthSettings.put("isIncludeApprovedPatch", row.get("IS_INCL_ONLY_APPROVED_PATCH"));
            }
            
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return healthSettings;
    }
    
    /**
     * Counts distinct APD tasks linked to the given UPDATE_ID; the inner join to APDTasks drops
     * mappings whose task row does not exist.
     */
    public int getAPDCountForType(final int updateType) { 
        int count = 0;
        try {
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            selectQuery.addJoin(new Join("APDTaskToUpdates", "APDTasks", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), (Object)updateType, QueryConstants.EQUAL));
            Column col = new Column("APDTaskToUpdates", "TASK_ID");
            col = col.distinct();
            col = col.count();
            selectQuery.addSelectColumn(col);
            count = this.getRecordCount(selectQuery);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    
    /**
     * Works like getSCCMCount but with an exact name match (EQUAL), so only software named exactly
     * the fixed string is read; the result is the SW_COUNT of the last matching row.
     */
    public int getSpiceworksCount() throws Exception {
    	int Count = 0;
    	try {
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("InvSW"));
    		sq.addSelectColumn(Column.getColumn("InvSWSummary", "SW_COUNT"));
    		sq.addJoin(new Join("InvSW", "InvSWSummary", new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            Criteria crit =  new Criteria(Column.getColumn("InvSW","SOFTWARE_NAME"), "Spiceworks",QueryConstants.EQUAL);
            sq.setCriteria(crit);
    		Count = this.getRecordCount(sq);
    	} catch(final Exception e) {
    		e.printStackTrace();
    	}
    	return Count;
    }
    
    /**
     * Counts distinct managed computers that have an InstallPatchStatus row, in any deploy status,
     * for a patch whose PATCHNAME starts with patchName; patches with ISSUPERCEDED other than 0
     * are left out.
     */
    public int getProductDCDetails(final String patchName) throws Exception{
    	 int Count = 0;
         try {
          
              SelectQuery sq = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
              sq.addJoin(new Join("InstallPatchStatus","Patch",new String[]{"PATCH_ID"},new String[]{"PATCHID"},Join.INNER_JOIN));
              sq.addJoin(new Join("InstallPatchStatus","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
              Criteria crit =  new Criteria(Column.getColumn("Patch","PATCHNAME"), patchName,QueryConstants.STARTS_WITH);
              crit = crit.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED,QueryConstants.EQUAL));
              crit = crit.and(new Criteria(Column.getColumn("Patch","ISSUPERCEDED"), 0,QueryConstants.EQUAL));
              sq.setCriteria(crit);
              Column col = new Column("InstallPatchStatus","RESOURCE_ID");
              col = col.distinct();
              col = col.count();
              sq.addSelectColumn(col);
              Count = this.getRecordCount(sq);
         } catch (final Exception e) {
             e.printStackTrace();
         }
         return Count;
    }
    
    /**
     * Counts distinct managed computers with a deployment row for an affected patch
     * (AFFECTEDSTATUS 1) of a product whose name starts with a fixed prefix. Only the exact string
     * "Installed" selects deploy statuses 209 and 207; every other value, "Failed" included,
     * selects PATCH_DEPLOY_FAIL. A null status throws inside the try and yields 0.
     */
    public int getMcafeeProductDCDetails(String status) throws Exception{
    	 int Count = 0;
    	 int affectedStatus = 1;
         try {
        	  
              SelectQuery sq = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
              sq.addJoin(new Join("InstallPatchStatus","Patch",new String[]{"PATCH_ID"},new String[]{"PATCHID"},Join.INNER_JOIN));
              sq.addJoin(new Join("Patch","PatchApplicableDetails",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN));
              sq.addJoin(new Join("PatchApplicableDetails","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN));
              sq.addJoin(new Join("InstallPatchStatus","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
              Criteria crit =  new Criteria(Column.getColumn("Product","NAME"), "Mcafee",QueryConstants.STARTS_WITH);
              crit = crit.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED,QueryConstants.EQUAL));
              crit = crit.and(new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS"),affectedStatus,QueryConstants.EQUAL));
              if(status.equals("Installed")) {
              	crit = crit.and(new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"), new Integer[]{209,207},QueryConstants.IN));
              } else {
              	 crit = crit.and(new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_FAIL,QueryConstants.EQUAL));
              }
              sq.setCriteria(crit);
              Column col = new Column("InstallPatchStatus","RESOURCE_ID");
              col = col.distinct();
              col = col.count();
              sq.addSelectColumn(col);
              Count = this.getRecordCount(sq);
         } catch (final Exception e) {
             e.printStackTrace();
         }
         return Count;
    }
    
    /**
     * Counts distinct managed computers with a ResourceToMSSoftware entry for a product whose NAME
     * starts with productName; unlike getProductDCDetails it reads ResourceToMSSoftware rather
     * than patch deployment rows.
     */
    public int getProductDetails(final String productName) throws Exception{
   	 int Count = 0;
        try {
         
             SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
             sq.addJoin(new Join("ResourceToMSSoftware","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN));
             sq.addJoin(new Join("ResourceToMSSoftware","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
             Criteria crit =  new Criteria(Column.getColumn("Product","NAME"), productName,QueryConstants.STARTS_WITH);
             crit = crit.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), SoMUtil.MANAGED,QueryConstants.EQUAL));
             sq.setCriteria(crit);
            
             Column col = new Column("ResourceToMSSoftware","RESOURCE_ID");
             col = col.distinct();
             col = col.count();
             sq.addSelectColumn(col);
             Count = this.getRecordCount(sq);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return Count;
   }
    
    /**
     * Classifies the "storedir" parameter as "Default", "Shared" or "Local". The default check
     * runs first, so it wins when a path matches both tests; a null parameter throws inside the
     * try and leaves "Local".
     */
    public String getPatchStoreLocation() throws Exception {
    	String locValue = "Local";
    	try{
    		String storeDir = SyMUtil.getSyMParameter("storedir");
    		// The default segment is written with single backslash separators, so a path written
    		// with forward slashes does not match it.
    		if(storeDir.contains("webapps\\DesktopCentral\\store")){
    			locValue = "Default";
    		}else if(storeDir.contains("\\\\")) {
    			locValue = "Shared";
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return locValue;
    }
    
    /**
     * Gathers software and product counts into Patch_Applications_Details. The put at the end is
     * outside the try, so if a getter throws, the keys gathered so far are still stored.
     */
    public void setPatchApplicationDetails() {
    	JSONObject patchAppDetails = new JSONObject();
    	try {
    		 patchAppDetails.put("SysCCManagerCount",String.valueOf(getSCCMCount()));
    		 patchAppDetails.put("SWSCount",String.valueOf(getSpiceworksCount()));
    		 patchAppDetails.put("MSSQLInstalledCount",String.valueOf(getProductDetails("Microsoft SQL Server")));
    		 patchAppDetails.put("MSSQLInstalledDCCount",String.valueOf(getProductDCDetails("SQLServer")));
    		 patchAppDetails.put("ExchangeServerInstalledCount",String.valueOf(getProductDetails("Exchange")));
    		 patchAppDetails.put("ExchangeServerInstalledDCCount",String.valueOf(getProductDCDetails("Exchange")));
    		 patchAppDetails.put("Mcafee_Installed_Resource_Count",String.valueOf(getMcafeeProductDCDetails("Installed")));
    		 patchAppDetails.put("Mcafee_Failed_Resource_Count",String.valueOf(getMcafeeProductDCDetails("Failed")));
    	} catch(Exception ee) {
    		ee.printStackTrace();
    	}
    	// String.valueOf on the JSONObject stores its JSON text.
    	patchTrackerProperties.put("Patch_Applications_Details", String.valueOf(patchAppDetails));
    }
    
    /**
     * Patch_DB_Status is Not_Done unless the crawler param db_update is exactly "true". In that
     * case it is Success when LAST_UPDATE_STATUS matches the success key or its localized message (ignoring
     * case), and Failed otherwise, including when the status is null.
     */
    private void setPatchDBDetails(Properties patchReportDetails){
    	try{
    		String updateDB = DBSyncHandler.getStaticCrawlerParam("db_update");
    		String patch_db_status = "Not_Done";
        	if( updateDB != null && updateDB.equals("true")) {
        		String updateStatus = (String) patchReportDetails.get("LAST_UPDATE_STATUS");
    			if(updateStatus != null && (updateStatus.equalsIgnoreCase("dc.common.SUCCESS") || updateStatus.equalsIgnoreCase(I18N.getMsg("dc.common.SUCCESS",new Object[0])))){  
    				patch_db_status = "Success";
    			}
    			else{
    				patch_db_status = "Failed";
    			}
        	}
        	// The settings JSON from PatchDBHandler is extended with the status, the store
        	// location and the last sync versions; if this call throws, no Patch_DB_Details key is
        	// written at all.
        	JSONObject dbsettingsJson = PatchDBHandler.getInstance().getPatchDataBaseSettingString();
        	dbsettingsJson.put("Patch_DB_Status",patch_db_status);
        	dbsettingsJson.put("PatchStoreLocation",getPatchStoreLocation());
        	
        	// If a crawler parameter is null, org.json's put removes the key, so an absent version
        	// or module name simply does not appear in the JSON.
        	String failed_version = DBSyncHandler.getStaticCrawlerParam("DB_SYNC_LAST_FAILED_VERSION");
        	String last_Success_version = DBSyncHandler.getStaticCrawlerParam("DB_SYNC_LAST_SUCCESS_VERSION");
        	String dbSyncModuleName = DBSyncHandler.getStaticCrawlerParam("DB_SYNC_MODULE_NAME");
        	
        	dbsettingsJson.put("DBSyncLastFailedVersion",failed_version);
        	dbsettingsJson.put("DBSyncLastSuccessVersion",last_Success_version);
        	dbsettingsJson.put("DBSyncModuleName",dbSyncModuleName);
        	patchTrackerProperties.put("Patch_DB_Details",String.valueOf(dbsettingsJson) );
    	} catch(Exception ee) {
    		ee.printStackTrace();
    	}
    }
      
    /**
     * Decline figures fall into two groups: the NW* counts cover only declines recorded on the
     * default customer's all-managed group, while the MaxDecline*ForCG counts take the largest
     * per-group count among all other groups. The put after the catch stores whatever was
     * gathered, even after a failure.
     */
    private void setDeclinedDetailsJson(){ 	
    	JSONObject declineJson = new JSONObject();
    	try {
    		declineJson.put("NWDeclinePatch", String.valueOf(getDeclinePatchCount()));
    		declineJson.put("NWDeclineApp",String.valueOf(getDeclineAppCount()));
    		declineJson.put("NWDeclineFamily", String.valueOf(getDeclineFamilyCount()));
    		declineJson.put("DeclineStaticCG", String.valueOf(getStaticGroupDeclinedCount()));
    		declineJson.put("DeclineDynamicCG", String.valueOf(getDynamicGroupDeclinedCount()));
    		declineJson.put("MaxDeclinePatchForCG",String.valueOf( getMaxPatchesDeclinedForaGroup()));
    		declineJson.put("MaxDeclineAppForCG", String.valueOf(getMaxAppsDeclinedForaGroup()));
    		declineJson.put("MaxDeclineFamilyForCG",String.valueOf( getMaxFamiliesDeclinedForaGroup()));
    	}catch(Exception ee) {
    		ee.printStackTrace();
    	}
    	patchTrackerProperties.put("Decline_Details",String.valueOf(declineJson) );
    }
    
    private void setDownloadDetailsJson(Properties patchReportDetails){
    	try{
    		JSONObject downloadJSON = new JSONObject();
    			// Success is attempted minus failed, e.g. DOWNLOADED_PATCHES "40" with 3 failures
    			// gives 37; when DOWNLOADED_PATCHES is absent both counts stay 0 even if failures
    			// exist.
    			int dloadSuccessCount=0,dloadFailedCount =0;
    			int Count_5008 = 0,Count_5009= 0,Count_5010=0,Count_5011=0,Count_5012=0;
    			if(patchReportDetails.get("DOWNLOADED_PATCHES") != null) {
    				String dloadAttemptPatches = (String)patchReportDetails.get("DOWNLOADED_PATCHES");
    				// A non-numeric DOWNLOADED_PATCHES throws NumberFormatException, caught below,
    				// and then no Download_Details key is written because the put is inside the
    				// try.
    				int dloadCount = new Integer(dloadAttemptPatches);
    				dloadFailedCount = EPMPatchUtil.getInstance().getDownloadFailedPatchesCount();
    				dloadSuccessCount = dloadCount -dloadFailedCount;
    			}
    			// Only five error codes are read from the map; absent codes stay 0 and any other
    			// codes in the JSON are ignored.
    			JSONObject errorCodeToPatchJson = EPMPatchUtil.getInstance().getDownloadErrorCodesJson();
    	
    			if(errorCodeToPatchJson.has("5008")) {
    				Count_5008 = errorCodeToPatchJson.getInt("5008");
    			}
    			if (errorCodeToPatchJson.has("5009")) {
    				Count_5009 = errorCodeToPatchJson.getInt("5009");
    			}
    			if (errorCodeToPatchJson.has("5010")) {
    				Count_5010 = errorCodeToPatchJson.getInt("5010");
    			}
    			if (errorCodeToPatchJson.has("5011")) {
    				Count_5011 = errorCodeToPatchJson.getInt("5011");
    			}
    			if (errorCodeToPatchJson.has("5012")) {
    				Count_5012 = errorCodeToPatchJson.getInt("5012");
    			}
    			
    			downloadJSON.put("Dload_Success_Count", dloadSuccessCount);	
    			downloadJSON.put("Dload_Failed_Count", dloadFailedCount);
    			downloadJSON.put("5008_Error_Code_Count", Count_5008);
    			downloadJSON.put("5009_Error_Code_Count", Count_5009);
    			downloadJSON.put("5010_Error_Code_Count", Count_5010);
    			downloadJSON.put("5011_Error_Code_Count", Count_5011);
    			downloadJSON.put("5012_Error_Code_Count", Count_5012);
    			// The JSONObject itself is stored, not its text; Properties.getProperty returns
    			// null for a non-String value, so readers of this key must use get or toString.
    			patchTrackerProperties.put("Download_Details",downloadJSON ); 
    	}catch(Exception ee) {
    		ee.printStackTrace();
    	}
    }
    
    private void setGenericDetailsJson(){
    	try{
    		JSONObject patchGenericJson = new JSONObject();
			// METrackParams values are copied as stored, with "0" when the parameter row or value
			// is missing.
			String allPatchFilterCount = (String)DBUtil.getValueFromDB("METrackParams", "PARAM_NAME", "AllPatchesFilterAppliedCount", "PARAM_VALUE");
			patchGenericJson.put("AllPatchesFilterAppliedCount", allPatchFilterCount == null ? "0" : allPatchFilterCount);
			String allSystemFilterCount = (String)DBUtil.getValueFromDB("METrackParams", "PARAM_NAME", "AllSystemFilterAppliedCount", "PARAM_VALUE");
			patchGenericJson.put("AllSystemFilterAppliedCount", allSystemFilterCount == null ? "0" : allSystemFilterCount);
			// A null Criteria counts every RedhatCredentials row.
			int count = DBUtil.getRecordCount("RedhatCredentials", "CRED_ID", (Criteria) null);
			patchGenericJson.put("RHConfigured", count);
			// OS_EDITION values are lower-cased into a HashSet, so duplicates across rows, case
			// variants included, appear once; the set's iteration order is unspecified, so the
			// joined text may list editions in any order.
			DataObject dataObject = SyMUtil.getPersistence().get("NominatedAgents", (Criteria) null);
			String editions = "";
			HashSet<String> editionSet = new HashSet<String>();
			if(dataObject != null && !dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("NominatedAgents");
				while(iterator.hasNext()) {
					Row row = (Row)iterator.next();
					// A null OS_EDITION throws NullPointerException, which ends the method before
					// Patch_Generic_Details is written.
					editionSet.add( ((String)row.get("OS_EDITION")).toLowerCase());
				}
				
				for(String edition : editionSet) {
					// The first edition is added bare and later ones with a leading "-", so no
					// separator appears at either end, e.g. "server-workstation".
					editions = editions+(editions.equals("") ? edition : "-"+edition) ;
				}
				
			}
			patchGenericJson.put("RHNominated", editions);
			DataObject suseDO = SyMUtil.getPersistence().get("SuseProductKeys", (Criteria) null);
			String suseEditions = "";
			if(suseDO != null && !suseDO.isEmpty()) {
				Iterator iterator = suseDO.getRows("SuseProductKeys");
				// Unlike the nominated-agent editions, these are not deduplicated, so two rows
				// with the same edition give "x-x", and the order follows the row iterator.
				while(iterator.hasNext()) {
					Row row = (Row)iterator.next();
					String edition = ((String)row.get("OS_EDITION")).toLowerCase();
					suseEditions = suseEditions +  (suseEditions.equals("") ? edition : "-"+edition) ;
				}
					
			}
			patchGenericJson.put("SuseConfig", suseEditions);
			patchTrackerProperties.put("Patch_Generic_Details",String.valueOf(patchGenericJson) );
	
    	}catch(Exception ee) {
    		ee.printStackTrace();
    	}
    }
    
    /**
     * Counts distinct collections whose CollectionStatus STATUS is 2 and whose config data has
     * CONFIG_ID PATCH_INSTALL. The status test sits in the inner-join condition, which filters the
     * same rows a WHERE clause would.
     */
    private int getReadyToExecutePatchConfigs() {  
        int configCounts = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("Collection"));
            Criteria joinCrit = new Criteria(Column.getColumn("CollectionStatus", "STATUS"), (Object)2, QueryConstants.EQUAL);
            joinCrit = joinCrit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), Column.getColumn("CollectionStatus", "COLLECTION_ID"), QueryConstants.EQUAL));
            query.addJoin(new Join("Collection", "CollectionStatus", joinCrit, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            final Criteria crit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object)ConfigConstants.PATCH_INSTALL, QueryConstants.EQUAL);
            query.setCriteria(crit);
            Column col = new Column("Collection", "COLLECTION_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            configCounts = this.getRecordCount(query);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return configCounts;
    }
    
    /**
     * Counts distinct collections whose status is 25 or 15, with no config-type filter.
     */
    private int getPatchErrorConfigCounts() {  
        int count = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("CollectionStatus"));
            final Criteria crit = new Criteria(Column.getColumn("CollectionStatus", "STATUS"), (Object)new Integer[] { 25, 15 }, QueryConstants.IN);
            query.setCriteria(crit);
            Column col = new Column("CollectionStatus", "COLLECTION_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            count = this.getRecordCount(query);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return count;
    }
    
    /**
     * The LEFT_JOIN to TaskToCustomerRel adds no filter and may repeat a task once per customer
     * row, but the COUNT(DISTINCT TASK_ID) select column still counts each task once.
     */
    private int getApdCount(final Integer[] opTypes, final int platFormID) { 
        int apdCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTasks"));
            final Join join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
            final Join join2 = new Join("TaskDetails", "TaskToCustomerRel", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.LEFT_JOIN);
            query.addJoin(join1);
            query.addJoin(join2);
           
            final Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), (Object)opTypes, QueryConstants.IN);
            final Criteria platFormCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), (Object)platFormID, QueryConstants.EQUAL);
            query.setCriteria(crit.and(platFormCrit));
            Column col = new Column("APDTasks", "TASK_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            apdCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getApdCount", "Exception : ", (Throwable)e);
        }
        return apdCount;
    }
    
    /**
     * Counts distinct patches declined on the default customer's all-managed group only; with no
     * default customer the query never runs and 0 is returned.
     */
    private int getDeclinePatchCount() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DeclinedPatches"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DeclinedPatches", "PATCH_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                declineCount = this.getRecordCount(query);
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeclinePatchCount", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Counts distinct declined groups whose CustomGroup category is 1 or 5; the inner join ignores
     * declined-group rows with no matching CustomGroup.
     */
    private int getStaticGroupDeclinedCount() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DeclinedPatchGroups"));
            final Join join1 = new Join("DeclinedPatchGroups", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            query.addJoin(join1);
            final Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), (Object)new Integer[] { 1, 5 }, QueryConstants.IN);
            query.setCriteria(crit);
            Column col = new Column("DeclinedPatchGroups", "GROUP_RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            declineCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getStaticGroupDeclinedCount", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Same as the static-group count, but for GROUP_CATEGORY 2.
     */
    private int getDynamicGroupDeclinedCount() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DeclinedPatchGroups"));
            final Join join1 = new Join("DeclinedPatchGroups", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            query.addJoin(join1);
            final Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), (Object)2, QueryConstants.EQUAL);
            query.setCriteria(crit);
            Column col = new Column("DeclinedPatchGroups", "GROUP_RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            declineCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDynamicGroupDeclinedCount", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Finds the largest number of distinct patches declined on any single group other than the
     * all-managed group. The query groups DeclinedPatches by GROUP_RESOURCE_ID and returns one
     * count per group, and the loop keeps the maximum, e.g. groups with 3, 7 and 2 patches give 7;
     * no groups give 0.
     */
    private int getMaxPatchesDeclinedForaGroup() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DeclinedPatches"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.NOT_EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DeclinedPatches", "GROUP_RESOURCE_ID");
                final List gbcolList = new ArrayList();
                gbcolList.add(col);
                final GroupByClause gbc = new GroupByClause(gbcolList);
                query.setGroupByClause(gbc);
                col = new Column("DeclinedPatches", "PATCH_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                final RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                try {
                    conn = relapi.getConnection();
                    final DataSet ds = relapi.executeQuery(query, conn);
                    while (ds.next()) {
                        // The value is cast to Integer, so this relies on the count column coming
                        // back as Integer; a failure inside the loop is only printed, and the
                        // maximum found so far is returned.
                        final int value = (Integer)ds.getValue(1);
                        if (declineCount < value) {
                            declineCount = value;
                        }
                    }
                    ds.close();
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    // The connection is closed in finally whether the query succeeds or fails.
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    }
                    catch (final Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getMaxPatchesDeclinedForaGroup", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Same maximum-per-group logic as getMaxPatchesDeclinedForaGroup, counting distinct PRODUCT_ID
     * values in DCDeclinedApplications.
     */
    private int getMaxAppsDeclinedForaGroup() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.NOT_EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DCDeclinedApplications", "GROUP_RESOURCE_ID");
                final List gbcolList = new ArrayList();
                gbcolList.add(col);
                final GroupByClause gbc = new GroupByClause(gbcolList);
                query.setGroupByClause(gbc);
                col = new Column("DCDeclinedApplications", "PRODUCT_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                final RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                try {
                    conn = relapi.getConnection();
                    final DataSet ds = relapi.executeQuery(query, conn);
                    while (ds.next()) {
                        final int value = (Integer)ds.getValue(1);
                        if (declineCount < value) {
                            declineCount = value;
                        }
                    }
                    ds.close();
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    }
                    catch (final Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getMaxAppsDeclinedForaGroup", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Same maximum-per-group logic, counting distinct FAMILY_ID values in DCDeclinedFamily.
     */
    private int getMaxFamiliesDeclinedForaGroup() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DCDeclinedFamily"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.NOT_EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DCDeclinedFamily", "GROUP_RESOURCE_ID");
                final List gbcolList = new ArrayList();
                gbcolList.add(col);
                final GroupByClause gbc = new GroupByClause(gbcolList);
                query.setGroupByClause(gbc);
                col = new Column("DCDeclinedFamily", "FAMILY_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                final RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                try {
                    conn = relapi.getConnection();
                    final DataSet ds = relapi.executeQuery(query, conn);
                    while (ds.next()) {
                        final int value = (Integer)ds.getValue(1);
                        if (declineCount < value) {
                            declineCount = value;
                        }
                    }
                    ds.close();
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    }
                    catch (final Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getMaxFamiliesDeclinedForaGroup", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    
    /**
     * Counts distinct products declined on the default customer's all-managed group; returns 0
     * without querying when there is no default customer.
     */
    private int getDeclineAppCount() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DCDeclinedApplications", "PRODUCT_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                declineCount = this.getRecordCount(query);
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeclineAppCount", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
    
    /**
     * Same as getDeclineAppCount, but for FAMILY_ID in DCDeclinedFamily.
     */
    private int getDeclineFamilyCount() { 
        int declineCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DCDeclinedFamily"));
            final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (customerID != null) {
                final long allManagedGroupID = CustomGroupingHandler.getAllManagedGroupResourceId((long)customerID, 1);
                final Criteria crit = new Criteria(Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"), (Object)allManagedGroupID, QueryConstants.EQUAL);
                query.setCriteria(crit);
                Column col = new Column("DCDeclinedFamily", "FAMILY_ID");
                col = col.distinct();
                col = col.count();
                query.addSelectColumn(col);
                declineCount = this.getRecordCount(query);
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeclineFamilyCount", "Exception : ", (Throwable)e);
        }
        return declineCount;
    }
      
    /**
     * Returns "Enabled" as soon as any GeneralPatchSettings row has PATCH_APPROVAL true, otherwise
     * "Disabled"; an empty table, or a failure before a true row is seen, also gives "Disabled".
     */
    public String isApproveFeatureEnabled() { 
    	String status = "Disabled";
    	try {
    		Criteria criteria = null;
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("GeneralPatchSettings", criteria);
            if(!dataObject.isEmpty()) {
            	for (Iterator it = dataObject.getRows("GeneralPatchSettings"); it.hasNext();) {
            		final Row patchSettingsRow = (Row)it.next();
                    // The cast unboxes the column value, so a null PATCH_APPROVAL throws and is
                    // logged, leaving the result "Disabled".
                    final boolean isEnabled = (boolean)patchSettingsRow.get("PATCH_APPROVAL");
                    if (isEnabled) {
                        status = "Enabled";
                        break;
                    }
                }
            }
    	} catch(Exception e) {
    		SyMLogger.error(this.logger, this.sourceClass, "isApproveFeatureEnabled", "Exception : ", (Throwable)e);
    	}
    	return status;
    }
    
    /**
     * Counts distinct deployment templates that have at least one UserToDeployTemplateRel row for
     * a user other than the system user; a template linked to both the system user and another
     * user still counts, because any one non-system row meets the criteria.
     */
    private int getDeploymentTemplatesCount() { 
    	int templateCount = 0;
    	try {
    		final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
    		Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
    		// The system user's id is looked up by login name on every call.
    		final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
    		final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            query.addJoin(join);
            final Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            query.setCriteria(mainCriteria);
    		col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
    	}catch(final Exception e) {
    		SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
    	}
    	return templateCount;
    }
    
    
    /**
     * Copies the technician patch report of the first default-administrator login id into a JSON
     * map, lifts five counts out of it, and writes three top-level counts plus Patch_Scan_Details.
     * Everything is in one try, so an exception before the final setProperty leaves some or all of
     * these keys unset.
     */
    private void setTechnicainReportDetails() { 
        try {
        	ArrayList allManagedUsers = DCCoreUserHandler.getDefaultAdministratorRoleLoginID();
        	// Only the first id of the list is used; an empty list throws
        	// IndexOutOfBoundsException and none of the keys are written.
        	Long allManagedLoginID =(Long)allManagedUsers.get(0);
            
            JSONObject techinicainDetails = new JSONObject();    	
            Column col = Column.getColumn("TechnicianPatchReports", "TECH_ID");
            Criteria criteria = new Criteria(col,allManagedLoginID, QueryConstants.EQUAL);        
            
            DataObject dataObj = SyMUtil.getPersistence().get("TechnicianPatchReports", criteria);        
            if(!dataObj.isEmpty()) {
                // Only the first report row is used, and every column except the three id columns
                // is copied as-is.
                Row techRow = dataObj.getFirstRow("TechnicianPatchReports");
                List resourceRowNameList = techRow.getColumns();
                Iterator rowIter = resourceRowNameList.iterator();
                while (rowIter.hasNext()) {
                    final String colName = (String)rowIter.next();
                    if (!colName.equals("PATCH_REPORT_ID") && !colName.equals("TECH_ID") && !colName.equals("CUSTOMER_ID")) {
                        techinicainDetails.put(colName, techRow.get(colName));
                    }
                }
            }
            // Each count stays 0 when its column is missing, so an absent report gives zeros
            // rather than missing keys.
            int installedPatchCount=0,missingPatchCount=0,applicablePatchCount=0,scanSuccessCount =0,scanFailureCount=0;
            
            if(techinicainDetails.has("INSTALLED_PATCHES")){
                installedPatchCount = techinicainDetails.getInt("INSTALLED_PATCHES");
            }
            if(techinicainDetails.has("MISSING_PATCHES")){
                missingPatchCount = techinicainDetails.getInt("MISSING_PATCHES");
            }
            if(techinicainDetails.has("APPLICABLE_PATCHES")){
                applicablePatchCount = techinicainDetails.getInt("APPLICABLE_PATCHES");
            }
            if(techinicainDetails.has("SCAN_SUCCESS_COUNT")){
                scanSuccessCount = techinicainDetails.getInt("SCAN_SUCCESS_COUNT");
            }
            if(techinicainDetails.has("SCAN_FAILURE_COUNT")){
                scanFailureCount = techinicainDetails.getInt("SCAN_FAILURE_COUNT");
            }

            // These three counts are stored as top-level properties, while the two scan counts go
            // into the JSON below.
            this.patchTrackerProperties.setProperty("Installed_Patches_Count", String.valueOf(installedPatchCount));
            this.patchTrackerProperties.setProperty("Missing_Patches_Count",String.valueOf(missingPatchCount));
            this.patchTrackerProperties.setProperty("Applicable_Patches_Count", String.valueOf(applicablePatchCount));
            JSONObject scanJson = new JSONObject();
            // Scan_Success and Scan_Failed are put as numbers, while the per-flavor counts are
            // strings from String.valueOf.
            scanJson.put("Scan_Success", scanSuccessCount);
            scanJson.put("Scan_Failed", scanFailureCount);
            // Scan-status ids 228, 226 and 229 are queried for each flavor id passed; each call
            // counts computers with OS_PLATFORM 3 in that state.
            scanJson.put("ScannedLuxCompCount",String.valueOf( getLinuxPatchScanCount(228, 4)));
            scanJson.put("ScanFailedLuxCompCount",String.valueOf( getLinuxPatchScanCount(226, 4)));
            scanJson.put("ScanNotDoneLuxCompCount",String.valueOf( getLinuxPatchScanCount(229, 4)));
            scanJson.put("RHScanCount",String.valueOf( getLinuxPatchScanCount(228, 32)));
            scanJson.put("RHScanFailCount",String.valueOf( getLinuxPatchScanCount(226, 32)));
            scanJson.put("RHScanNotDoneCount",String.valueOf( getLinuxPatchScanCount(229, 32)));
            scanJson.put("CentScanCount",String.valueOf( getLinuxPatchScanCount(228, 16)));
            scanJson.put("CentScanFailCount",String.valueOf( getLinuxPatchScanCount(226, 16)));
            scanJson.put("CentScanNotDoneCount",String.valueOf( getLinuxPatchScanCount(229, 16)));
            scanJson.put("SuseScanCount",String.valueOf( getLinuxPatchScanCount(228, 128)));
            scanJson.put("SuseScanFailCount",String.valueOf( getLinuxPatchScanCount(226, 128)));
            scanJson.put("SuseScanNotDoneCount",String.valueOf( getLinuxPatchScanCount(229, 128)));
            // getScanTimeMismatchCount declares throws Exception; if it throws here,
            // Patch_Scan_Details is not written, but the three counts above already are.
            scanJson.put("ScanTimeMismatch30Days",String.valueOf( getScanTimeMismatchCount()));
            this.patchTrackerProperties.setProperty("Patch_Scan_Details", String.valueOf(scanJson));
            
            
        }
        catch (final Exception ee) {
             ee.printStackTrace();
        }
    }
    
    /**
     * Counts lines containing "TimeMismatch FullScan initiated" that are dated within the last 30
     * days, across patchscanlog0.txt to patchscanlog8.txt under server.home/logs, read in that
     * order. It stops at the first missing file, and reads no further files after one whose first
     * line is older than 30 days. Parse or read errors are printed and the count so far is
     * returned.
     */
    private int getScanTimeMismatchCount() throws Exception { 
    	int failureCount = 0;
    	FileReader fileReader = null;
    	BufferedReader bufferedReader = null;
    	try {
    		long currentTime = System.currentTimeMillis();
    		for(int i =0; i<9;i++) {
    		  // The path is built from the server.home system property; if that property is unset,
    		  // the path starts with "null".
    		  String fileName = System.getProperty("server.home") + File.separator + "logs" + File.separator+File.separator + "patchscanlog" + i + ".txt";
    		  File file = new File(fileName);
    		  if(!file.exists()) {
    			  // A missing file ends the scan and returns the count so far, e.g. with only
    			  // patchscanlog0 and patchscanlog1 present, the third pass returns.
    			  return failureCount;
    		  }
    		  // A new reader pair is opened for each file and closed at the end of that file's
    		  // pass.
    		  fileReader = new FileReader(file);
    		  bufferedReader = new BufferedReader(fileReader);
    		  String line ;
    		  boolean firstLine = true;
    		  boolean stopProcessing = false;
    		  while((line = bufferedReader.readLine()) != null) {
    		  	boolean dateInRange = false;
    		  	// The date is parsed only for the first line, which decides whether later files
    		  	// are read, and for marker lines; other lines keep dateInRange false.
    		  	if(firstLine || line.contains("TimeMismatch FullScan initiated")) {
    		    	// Characters 16 to 25 of the line must hold a date in MM-dd-yyyy form; a
    		    	// shorter line throws StringIndexOutOfBoundsException and an unparsable date
    		    	// throws ParseException, and both end the scan with the count so far.
    		    	String dateStr = line.substring(16,26);
    		    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
    		    	Date date = sdf.parse(dateStr);
    		   	    long dateMilliSec = date.getTime();
    		    	// The window is 30*24*3600*1000L = 2,592,000,000 ms; 30*24*3600 = 2,592,000 is
    		    	// computed as int, which fits, and the long literal makes the last product
    		    	// long, so nothing overflows. Parsed dates fall at midnight, so a line dated
    		    	// exactly 30 days ago is usually outside the window.
    		    	dateInRange = dateMilliSec > (currentTime - 30*24*3600*1000l);
    		    }
    		   if(firstLine) {
    		    	// An old first line still lets the rest of this file be read; only the
    		    	// following files are skipped.
    		    	if(!dateInRange) {
    		      		stopProcessing  = true;
    		    	}
    		    	firstLine = false;
    		    }
    		    // A marker on the first line is counted too, since the first-line handling above
    		    // does not skip it.
    		    if(line.contains("TimeMismatch FullScan initiated") && dateInRange) {
    		      failureCount++;
    		    }
    		  }
    		  fileReader.close();
    		  bufferedReader.close();
    		  if(stopProcessing) {
    			  break;
    		  }
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		if(fileReader != null) {
    	      fileReader.close();
    	    }
    		 if(bufferedReader != null) {
    	      bufferedReader.close();
    	    }
    	}
    	return failureCount;	
    }
     
    /**
     * Counts distinct LANGUAGEID values other than 1 among managed computers, e.g. computers with
     * languages 1, 3, 3 and 7 give 2.
     */
    private int getNonEnglishLanguagesCount() { 
        int langCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("PatchMgmtOSInfo"));
            query.addJoin(new Join("PatchMgmtOSInfo", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            final Criteria crit = new Criteria(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"), (Object)new Integer(1), QueryConstants.NOT_EQUAL);
            final Criteria managedCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
            query.setCriteria(crit.and(managedCrit));
            Column col = new Column("PatchMgmtOSInfo", "LANGUAGEID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            langCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getNonEnglishLanguagesCount", "Exception : ", (Throwable)e);
        }
        return langCount;
    }
    
    /**
     * Same filter as getNonEnglishLanguagesCount, but counts distinct computers, so the same
     * example gives 3.
     */
    private int getNonEnglishComputersCount() { 
        int compCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("PatchMgmtOSInfo"));
            query.addJoin(new Join("PatchMgmtOSInfo", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            final Criteria crit = new Criteria(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"), (Object)new Integer(1), QueryConstants.NOT_EQUAL);
            final Criteria managedCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
            query.setCriteria(crit.and(managedCrit));
            Column col = new Column("PatchMgmtOSInfo", "RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            compCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getNonEnglishComputersCount", "Exception : ", (Throwable)e);
        }
        return compCount;
    }
    
    /**
     * Counts distinct managed computers whose OS_NAME starts with osName; the match is a prefix
     * test, not equality.
     */
    private int getOSComputersCount(final String osName) { 
    	int compCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("PatchMgmtOSInfo"));
            query.addJoin(new Join("PatchMgmtOSInfo", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            final Criteria crit = new Criteria(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"), (Object)osName, QueryConstants.STARTS_WITH);
            final Criteria managedCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
            query.setCriteria(crit.and(managedCrit));
            Column col = new Column("PatchMgmtOSInfo", "RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            compCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getOSComputersCount", "Exception : ", (Throwable)e);
        }
        return compCount;
    }
        
    /**
     * Checks the disabled flag first, so the repeat frequency is only read for an enabled
     * schedule; a failure in either call is logged and "Disabled" is returned.
     */
    private String getPatchDBSyncSchedulerType() { 
        String scheduler = "Disabled";
        try {
            final boolean isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
            if (!isDisabled) {
                scheduler = ApiFactoryProvider.getSchedulerAPI().getRepeatFrequency("AutoUpdateDBScheduler");
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getPatchDBSyncSchedulerStatus ", "Exception : ", (Throwable)e);
        }
        return scheduler;
    }
    
    /**
     * Runs a query and returns its first column as an int, reading every row and keeping the last
     * non-null value; no rows, or only nulls, give 0. Query-construction and SQL errors are
     * printed and rethrown so the caller's catch decides the fallback, and the connection is
     * closed in finally in every case.
     */
    private int getRecordCount(final SelectQuery selectQuery) throws Exception {  
        int recordCount = 0;
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(selectQuery, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    // Casting an Object to int unboxes only an Integer, so a Long or BigDecimal
                    // from the driver throws ClassCastException, which is not caught here and
                    // reaches the caller.
                    recordCount = (int)value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            ex.printStackTrace();
            throw ex;
        }
        catch (final SQLException ex2) {
            ex2.printStackTrace();
            throw ex2;
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return recordCount;
    }
    
    /**
     * Returns the live field, not a copy.
     */
    private Properties getPatchTrackerProperties() {
        return this.patchTrackerProperties;
    }
    
    /**
     * Counts InstallPatchStatus rows with deploy status PATCH_DEPLOY_FAIL whose patch and computer
     * still have AffectedPatchStatus STATUS_ID PATCH_MISSING. All conditions sit in the inner-join
     * criteria and no WHERE is set; the plain COUNT(PATCH_ID) counts patch-computer pairs, so one
     * patch failed on four computers adds 4.
     */
    public int getFailedPatchesCountByDC() { 
        int patchcount = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria joinCrt = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), (Object)StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
            final Join join = new Join("InstallPatchStatus", "AffectedPatchStatus", joinCrt, Join.INNER_JOIN);
            query.addJoin(join);
            final Column patchIdCol = Column.getColumn("InstallPatchStatus", "PATCH_ID");
            final Column patchCount = patchIdCol.count();
            patchCount.setColumnAlias("Count");
            query.addSelectColumn(patchCount);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            // The connection is opened only after the query object is fully built, and both the
            // data set and the connection are closed in finally.
            dataSet = relapi.executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    // The count query yields one row; the loop keeps the last value read, and 0 if
                    // nothing comes back.
                    patchcount = dataSet.getInt(1);
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getFailedPatchesCountByDC for deployStatusId ::" + 206, "Exception : ", (Throwable)e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ee) {
                ee.printStackTrace();
            }
        }
        return patchcount;
    }
    
    /**
     * Uses the same failed-and-still-missing join as getFailedPatchesCountByDC, but hands the
     * counting of PATCH_ID to DBUtil.getRecordCount.
     */
    public int getUniqueFailedPatchesCount() { 
        int patchesCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria joinCrt = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), (Object)StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
            final Join join = new Join("InstallPatchStatus", "AffectedPatchStatus", joinCrt, Join.INNER_JOIN);
            query.addJoin(join);
            patchesCount = DBUtil.getRecordCount(query, "InstallPatchStatus", "PATCH_ID");
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getFailedPatchesCount for deployStatusId ::" + 206, "Exception : ", (Throwable)e);
        }
        return patchesCount;
    }
    
    /**
     * Mirror of getFailedPatchesCountByDC for installs: deploy status 209 paired with
     * AffectedPatchStatus PATCH_INSTALLED, again counting patch-computer pairs.
     */
    public int getInstalledPatchesCountByDC() { 
        int patchcount = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria joinCrt = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)209, QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), (Object)StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL));
            final Join join = new Join("InstallPatchStatus", "AffectedPatchStatus", joinCrt, Join.INNER_JOIN);
            query.addJoin(join);
            final Column patchIdCol = Column.getColumn("InstallPatchStatus", "PATCH_ID");
            final Column patchCount = patchIdCol.count();
            patchCount.setColumnAlias("Count");
            query.addSelectColumn(patchCount);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    patchcount = dataSet.getInt(1);
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getFailedPatchesCountByDC for deployStatusId ::" + 206, "Exception : ", (Throwable)e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ee) {
                ee.printStackTrace();
            }
        }
        return patchcount;
    }

    
    /**
     * Counts patches configured in InstallPatchConfig, not deployment results, whose config data
     * has a CONFIG_ID in configId. appType 1 keeps PMPatchType TYPE values listed in
     * TP_UPDATE_ARRAY and any other value keeps the rest; flavorid 0 skips the flavor join.
     */
    public int getDeployedPatchesCount(final int appType,final Integer[] configId,final int flavorid) { 
        int patchesCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchConfig"));
            Criteria configDataCrt = new Criteria(Column.getColumn("InstallPatchConfig", "CONFIG_DATA_ID"), Column.getColumn("ConfigData", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
            configDataCrt = configDataCrt.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object)configId, QueryConstants.IN));
            Criteria patchTypeCrt = new Criteria(Column.getColumn("InstallPatchConfig", "PATCH_ID"), Column.getColumn("PMPatchType", "PATCHID"), QueryConstants.EQUAL);
            // Every filter here is placed in join conditions and no WHERE clause is set; with
            // inner joins the rows kept are the same.
            if (appType == 1) {
                patchTypeCrt = patchTypeCrt.and(new Criteria(Column.getColumn("PMPatchType", "TYPE"), (Object)EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN));
            }
            else {
                patchTypeCrt = patchTypeCrt.and(new Criteria(Column.getColumn("PMPatchType", "TYPE"), (Object)EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN));
            }
           
            final Join configJoin = new Join("InstallPatchConfig", "ConfigData", configDataCrt, Join.INNER_JOIN);
            final Join patchTypeJoin = new Join("InstallPatchConfig", "PMPatchType", patchTypeCrt, Join.INNER_JOIN);
            query.addJoin(configJoin);
            query.addJoin(patchTypeJoin);
            // The flavor join hangs off PMPatchType, so it matches on the patch id already tied to
            // InstallPatchConfig.
            if (flavorid != 0) {
                Criteria flavorCrt = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), Column.getColumn("PatchToFlavor", "PATCHID"), QueryConstants.EQUAL);
                flavorCrt = flavorCrt.and(new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorid, QueryConstants.EQUAL));
                final Join flavorJoin = new Join("PMPatchType", "PatchToFlavor", flavorCrt, Join.INNER_JOIN);
                query.addJoin(flavorJoin);
            }
            // DBUtil.getRecordCount is handed the base table and PATCH_ID; the joins added above
            // decide which InstallPatchConfig rows it sees.
            patchesCount = DBUtil.getRecordCount(query, "InstallPatchConfig", "PATCH_ID");
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeployedPatches for appType :: " + appType, "Exception : ", (Throwable)e);
        }
        return patchesCount;
    }
    
    /**
     * Counts InstallPatchStatus patches whose deploy status is in deployType and whose PMPatchType
     * PLATFORM_ID is PatchConstants.LINUX_PLATFORM; flavorID 0 skips the PatchToFlavor join and
     * filter, any other value requires that flavor.
     */
    public int getDeployedLinuxPatchCount(final Integer[] deployType,final int flavorID) { 
        int patchesCount = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            query.addJoin(new Join("InstallPatchStatus", "PMPatchType", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
            Criteria configDataCrt = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)deployType, QueryConstants.IN);
            final Criteria linuxCrt = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), (Object)PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL);
            if (flavorID != 0) {
                query.addJoin(new Join("PMPatchType", "PatchToFlavor", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
                final Criteria flavorCrt = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorID, QueryConstants.EQUAL);
                configDataCrt = configDataCrt.and(flavorCrt);
            }
            query.setCriteria(configDataCrt.and(linuxCrt));
            patchesCount = DBUtil.getRecordCount(query, "InstallPatchStatus", "PATCH_ID");
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeployedLinuxPatchCount for deployStatusId ::" + deployType, "Exception : ", (Throwable)e);
        }
        return patchesCount;
    }
    
    /**
     * Counts computers with OS_PLATFORM 3 whose patch scan status is scanStatus and whose OS
     * family has the given flavor id. OSFamily is joined with a LEFT_JOIN, but the OSFLAVOR_ID
     * equality in the criteria drops computers with no OSFamily row, so they are never counted.
     */
    public int getLinuxPatchScanCount(int scanStatus,final int flavorID) { 
    	 int computersCount = 0;
         try {
             final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("PatchClientScanStatus"));
             query.addJoin(new Join("PatchClientScanStatus", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
             query.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN));
             final Criteria scanCrt = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), (Object)scanStatus, QueryConstants.EQUAL);
             final Criteria linuxCrt = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object)3, QueryConstants.EQUAL);
             final Criteria flavorCrt = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), (Object)flavorID, QueryConstants.EQUAL);
             query.setCriteria(scanCrt.and(linuxCrt).and(flavorCrt));
             computersCount = DBUtil.getRecordCount(query, "PatchClientScanStatus", "RESOURCE_ID");
         }
         catch (final Exception e) {
             SyMLogger.error(this.logger, this.sourceClass, "getLinuxPatchScanCount for scanStatus ::" + scanStatus, "Exception : ", (Throwable)e);
         }
         return computersCount;
    }
    
    /**
     * Counts CustAffPatchStatus patches with any of the given STATUS_ID values whose PMPatchType
     * platform is LINUX_PLATFORM; flavorID 0 drops the flavor join and filter.
     */
    private int getLinuxPatchCount(final Integer [] statusId,final int flavorID) { 
        int count = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("CustAffPatchStatus"));
            Join join1 = new Join("CustAffPatchStatus", "PMPatchType", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            query.addJoin(join1);
            Criteria crit = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"), (Object)statusId, QueryConstants.IN);
            final Criteria linuxCrt = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), (Object)PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL);
            if (flavorID != 0) {
            	 Join join2 = new Join("PMPatchType", "PatchToFlavor", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
                 query.addJoin(join2);
                 final Criteria flavorCrt = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorID, QueryConstants.EQUAL);
                 crit = crit.and(flavorCrt);
            }
            query.setCriteria(crit.and(linuxCrt));
            count = DBUtil.getRecordCount(query, "CustAffPatchStatus", "PATCH_ID");
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getLinuxPatchCount", "Exception : ", (Throwable)e);
        }
        return count;
    }
    
    /**
     * Counts InstallPatchStatus patches with the given ERROR_CODE among LINUX_PLATFORM patches,
     * optionally for one flavor; the flavor join and its criterion are added together, so neither
     * appears when flavorID is 0.
     */
    private int getLinuxErrorPatchesCount(final int errorCode,final int flavorID) {
    	 int count = 0;
         try {
             final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
             Join join1 = new Join("InstallPatchStatus", "PMPatchType", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
             query.addJoin(join1);
             final Criteria linuxCrt = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), (Object)PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL);
             final Criteria errorCodeCrt = new Criteria(Column.getColumn("InstallPatchStatus", "ERROR_CODE"), (Object)errorCode, QueryConstants.EQUAL);
             Criteria crit  = linuxCrt;
             if (flavorID != 0) {
                 Join join2 = new Join("PMPatchType", "PatchToFlavor", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
                 query.addJoin(join2);
                 final Criteria flavorCrt = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorID, QueryConstants.EQUAL);
                 crit = crit.and(flavorCrt);
             }
             query.setCriteria(crit.and(errorCodeCrt));
             count = DBUtil.getRecordCount(query, "InstallPatchStatus", "PATCH_ID");
         }
         catch (final Exception e) {
             SyMLogger.error(this.logger, this.sourceClass, "getLinuxFatalErrPatchesCount", "Exception : ", (Throwable)e);
         }
         return count;
    }
    
    /**
     * Counts computers with OS_PLATFORM 3 that have a PatchClientScanError row with the given
     * code; no flavor filter is applied.
     */
    private int getLinuxErrorSystemssCount(final int errorCode) { 
        int count = 0;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("Computer"));
            Join join1 = new Join("Computer", "PatchClientScanError", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            query.addJoin(join1);
            final Criteria linuxCrt = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object)3, QueryConstants.EQUAL);
            final Criteria errorCodeCrt = new Criteria(Column.getColumn("PatchClientScanError", "ERROR_CODE"), (Object)errorCode, QueryConstants.EQUAL);
            query.setCriteria(linuxCrt.and(errorCodeCrt));
            count = DBUtil.getRecordCount(query, "Computer", "RESOURCE_ID");
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getLinuxErrorSystemssCount", "Exception : ", (Throwable)e);
        }
        return count;
    }
    
    /**
     * Returns up to ten distinct ids of LINUX_PLATFORM patches that hit the given error code, or
     * "--" when none are found or the query fails.
     */
    private String getLinuxErrorPatchesStr(final int errorCode,final int flavorID) { 
    	String patchStr = "--";
    	ArrayList patchList = new ArrayList();
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Join join1 = new Join("InstallPatchStatus", "PMPatchType", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            query.addJoin(join1);
            final Criteria linuxCrt = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), (Object)PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL);
            final Criteria errorCodeCrt = new Criteria(Column.getColumn("InstallPatchStatus", "ERROR_CODE"), (Object)errorCode, QueryConstants.EQUAL);
            Criteria crit = linuxCrt;
            if (flavorID != 0) {
            	 Join join2 = new Join("PMPatchType", "PatchToFlavor", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
                 query.addJoin(join2);
                 final Criteria flavorCrt = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), (Object)flavorID, QueryConstants.EQUAL);
                 crit = crit.and(flavorCrt);
            }
            query.setCriteria(crit.and(errorCodeCrt));
            // RESOURCE_ID is selected next to PATCH_ID, so each result row is one computer-patch
            // pair rather than one patch.
            query.addSelectColumn(new Column("InstallPatchStatus","RESOURCE_ID"));
            query.addSelectColumn(new Column("InstallPatchStatus","PATCH_ID"));
            // Rows are sorted on INSTALLED_TIME with the ascending flag false and limited to the
            // first ten. Because the rows are computer-patch pairs, the distinct list can be
            // shorter, e.g. one patch failing on ten computers gives a single id.
            SortColumn sc = new SortColumn(new Column("InstallPatchStatus","INSTALLED_TIME"), false);
            query.addSortColumn(sc);
            int startIndex = 1;
            int size = 10;
            query.setRange(new Range(startIndex, size));
            // The query runs through Persistence.get, so rows come back as InstallPatchStatus Row
            // objects rather than a DataSet.
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()){
           		 Iterator it = dataObject.getRows("InstallPatchStatus");
                 while (it.hasNext()) {
                 	Row patchRow =  (Row)it.next();
                 	// The cast unboxes PATCH_ID, so it relies on the column coming back as Long;
                 	// the contains check keeps first-seen order while skipping repeats.
                 	long patchId = (long)patchRow.get("PATCH_ID");
                 	if(!patchList.contains(patchId))
                 		patchList.add(patchId);
              	}
           	} 
        }  catch (final Exception e) {
        	SyMLogger.error(this.logger, this.sourceClass, "getLinuxErrorPatchesStr", "Exception : ", (Throwable)e);
        }
        if(!patchList.isEmpty()) {
        	patchStr = patchList.toString();
 		}
        return patchStr;
    }
    
    /**
     * Returns ids of patches that failed and are still missing on more than ten computers, as
     * List.toString text, or "--" when none qualify or the query fails.
     */
    public String getFailedPatchesList() { 
    	// This local hides the field, so the error log below names "getFailedPatchesList()" as its
    	// source.
    	final String sourceClass = "getFailedPatchesList()";
    	List patchList = new ArrayList();
        String patchStr = "--";
        Connection conn = null;
        DataSet dataSet = null;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria joinCrt = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), (Object)StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
            final Join join = new Join("InstallPatchStatus", "AffectedPatchStatus", joinCrt, Join.INNER_JOIN);
            query.addJoin(join);
            final Column patchIdCol = Column.getColumn("InstallPatchStatus", "PATCH_ID");
            final Column resIdCol = Column.getColumn("InstallPatchStatus", "RESOURCE_ID");
            // COUNT(RESOURCE_ID) per PATCH_ID group gives the number of failed-and-missing
            // computers for each patch.
            final Column patchCount = resIdCol.count();
            patchCount.setColumnAlias("Count");
            // PATCH_ID is both selected and the only grouping column, which lets the count column
            // be read per patch.
            query.addSelectColumn(patchIdCol);
            query.addSelectColumn(patchCount);
            SortColumn col = new SortColumn("InstallPatchStatus", "PATCH_ID",false);  
            query.addSortColumn(col);
            int startIndex = 1;
            int size = 20;
            // The range is set on the grouped query, so at most 20 patch groups, taken in PATCH_ID
            // order with the ascending flag false, are examined; a qualifying patch outside those
            // 20 is never listed.
            query.setRange(new Range(startIndex, size));
            final List gbcolList = new ArrayList();
            gbcolList.add(patchIdCol);
            final GroupByClause gbc = new GroupByClause(gbcolList);
            query.setGroupByClause(gbc);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            // The generated SQL text is not used; execution below uses the query object.
            relapi.getSelectSQL(query);
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                	int patchcount = dataSet.getInt(2);
                	// Only patches with at least 11 computers pass, e.g. groups counted 12, 10 and
                	// 15 yield two ids.
                	if(patchcount > 10) {
                		Long patchid = (Long)dataSet.getValue(1);
                		if(!patchList.contains(patchid))
                			patchList.add(patchid);
                	}
                }
            }
        }catch (final Exception e) {
            SyMLogger.error(this.logger, sourceClass, "getLinuxErrorPatchesStr", "Exception : ", (Throwable)e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ee) {
                ee.printStackTrace();
            }
        }
        if(!patchList.isEmpty()) {
        	patchStr = patchList.toString();
 		}
        return patchStr;
    }
    
    /**
     * Counts install rows for patches that have dependency files: DeploymentFileDetails joins
     * PatchToDepFiles and then InstallPatchStatus, restricted to deploy status 209 where the same
     * computer and patch have AffectedPatchStatus PATCH_INSTALLED. The plain COUNT multiplies by
     * files, so a patch with two dependency files installed on three computers adds 6.
     */
    public int getInsPatchesCountForDepFiles() { 
        int patchcount = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("DeploymentFileDetails"));
            query.addJoin(new Join("DeploymentFileDetails", "PatchToDepFiles", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("PatchToDepFiles", "InstallPatchStatus", new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN));
            Criteria joinCrt = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), (Object)209, QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), (Object)StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL));
            final Join join = new Join("InstallPatchStatus", "AffectedPatchStatus", joinCrt, Join.INNER_JOIN);
            query.addJoin(join);
            final Column patchIdCol = Column.getColumn("InstallPatchStatus", "PATCH_ID");
            final Column patchCount = patchIdCol.count();
            patchCount.setColumnAlias("Count");
            query.addSelectColumn(patchCount);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    patchcount = dataSet.getInt(1);
                }
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getInsPatchesCountForDepFiles for dependency files deployment ::", "Exception : ", (Throwable)e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ee) {
                ee.printStackTrace();
            }
        }
        return patchcount;
    }
    
    /**
     * Counts deployment templates with more than one execution window. The inner query groups
     * DepTemplateToExecWindow by TEMPLATE_ID and keeps groups whose count exceeds 1, is wrapped as
     * derived table "a", and is joined to DeploymentTemplates aliased "b" so only existing
     * templates are counted; a template with three windows counts once.
     */
    private int getMultiWindowConfiguredTemplateCount() throws Exception { 
        int templateCount = 0;
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            final SelectQuery selQuery = (SelectQuery)new SelectQueryImpl(new Table("DepTemplateToExecWindow"));
            final Column templateId = new Column("DepTemplateToExecWindow", "TEMPLATE_ID");
            final Column templateIdCount = new Column("DepTemplateToExecWindow", "TEMPLATE_ID").count();
            // The criterion compares the COUNT column, not TEMPLATE_ID itself.
            final Criteria criteria = new Criteria(templateIdCount, (Object)1, QueryConstants.GREATER_THAN);
            final ArrayList colList = new ArrayList();
            colList.add(templateId);
            colList.add(templateIdCount);
            final ArrayList groupList = new ArrayList();
            groupList.add(templateId);
            // The criterion is attached to the GroupByClause, so it filters whole groups by their
            // count rather than single rows.
            final GroupByClause groupBy = new GroupByClause((List)groupList, criteria);
            selQuery.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"));
            selQuery.setGroupByClause(groupBy);
            selQuery.setDistinct(true);
            final DerivedTable dtab = new DerivedTable("a", selQuery);
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("DeploymentTemplates", "b"));
            selectQuery.addSelectColumn(Column.getColumn("a", "TEMPLATE_ID").count());
            // The join compares b.TEMPLATE_ID with the derived table's TEMPLATE_ID, and the outer
            // select counts a.TEMPLATE_ID over the joined rows.
            selectQuery.addJoin(new Join(Table.getTable("DeploymentTemplates", "b"), (Table)dtab, new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN));
            // The query is rendered to SQL text and run through a plain JDBC Statement, so the
            // single count row is read with ResultSet.getInt.
            final String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                templateCount = rs.getInt(1);
            }
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        finally {
            // The cleanup in finally has no try of its own, so a close failure reaches the caller
            // as the declared Exception.
            if (conn != null && !conn.isClosed()) {
                conn.close();
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
        return templateCount;
    }
    
    /**
     * Counts templates linked to some non-system user with WEEK_TYPE 0, using the same
     * non-system-user join as getDeploymentTemplatesCount.
     */
    private int patchTuesDayBasedPolicy() { 
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            // Any one non-system relation row meets the user criterion, so a template linked to
            // both the system user and another user is still counted, once, through
            // COUNT(DISTINCT).
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "WEEK_TYPE"), (Object)0, QueryConstants.EQUAL));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
    /**
     * Same non-system-user template count, restricted to REBOOT_OPTION 5.
     */
    private int getSpecifyForceRebootTimeCount() { 
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "REBOOT_OPTION"), (Object)5, QueryConstants.EQUAL));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
    /**
     * Same non-system-user template count, restricted to REBOOT_OPTION 6.
     */
    private int getSpecifyShutDownRebootTimeCount() {  
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "REBOOT_OPTION"), (Object)6, QueryConstants.EQUAL));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
    /**
     * Same non-system-user template count, restricted to templates with RESTART_AND_SHUTDOWN true.
     */
    private int countOfRestartAndShutDown() {  
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "RESTART_AND_SHUTDOWN"), (Object)true, QueryConstants.EQUAL));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
    /**
     * Same template count, with an inner join to PostponeRebootOptions, so templates without a
     * postpone-options row are excluded.
     */
    private int countOfUserDefinedPostponeInterval() {  
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            final Join join1 = new Join("DeploymentTemplates", "PostponeRebootOptions", new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN);
            query.addJoin(join);
            query.addJoin(join1);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            // STARTS_WITH keeps any ALLOWED_POSTPONE_INTERVALS text that begins with "ST".
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("PostponeRebootOptions", "ALLOWED_POSTPONE_INTERVALS"), (Object)"ST", QueryConstants.STARTS_WITH));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
    /**
     * Same joined count, keeping templates whose REBOOT_PROMPT_DAY is anything other than the
     * literal "--".
     */
    private int countOfPostponeRebootPromptConfigured() {  
        int templateCount = 0;
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Column col = new Column("DeploymentTemplates", "TEMPLATE_ID");
            final Long userID = DCUserHandler.getUserID("DC-SYSTEM-USER");
            final Criteria joinCriteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), QueryConstants.EQUAL);
            final Join join = new Join("DeploymentTemplates", "UserToDeployTemplateRel", joinCriteria, Join.INNER_JOIN);
            final Join join1 = new Join("DeploymentTemplates", "PostponeRebootOptions", new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN);
            query.addJoin(join);
            query.addJoin(join1);
            Criteria mainCriteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userID, QueryConstants.NOT_EQUAL);
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("PostponeRebootOptions", "REBOOT_PROMPT_DAY"), (Object)"--", QueryConstants.NOT_EQUAL));
            query.setCriteria(mainCriteria);
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            templateCount = this.getRecordCount(query);
        }
        catch (final Exception e) {
            SyMLogger.error(this.logger, this.sourceClass, "getDeploymentTemplatesCount", "Exception : ", (Throwable)e);
        }
        return templateCount;
    }
    
}
