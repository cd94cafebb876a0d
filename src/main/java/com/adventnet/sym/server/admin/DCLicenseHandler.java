/*
 * Applies the side effects of the installed product license (Standard, Professional, Enterprise,
 * UEM, Patch, TOOLSADDON) to stored settings, schedulers and configuration collections, as a
 * singleton on top of LicenseProvider. licenseOrientedChanges is the main entry: it disables and
 * re-enables schedulers by product type, then suspends, hides, shows, trashes or reworks
 * configuration collections, and last sets agent download settings from the managed-computer
 * count. licenseChanges handles report schedules and software notification settings, and
 * summaryGroupHandleForLicenseChange adds or removes home page summaries from role summary groups.
 * Most steps catch and log their own exceptions, so one failing step does not stop the steps after
 * it.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class DCLicenseHandler extends LicenseProvider {
    private static Logger logger = Logger.getLogger(DCLicenseHandler.class.getName());

    private static DCLicenseHandler dcLicenseHandler = null;

    public static final String PRODUCT_TYPE_RESGISTERED = "R";

    public DCLicenseHandler() {
    }

    /**
     * Creates the shared instance lazily on first call; later calls return that same object until
     * reGenerateDcLicenseHandler replaces it.
     */
    public static DCLicenseHandler getInstance() {
        if (dcLicenseHandler == null) {
            dcLicenseHandler = new DCLicenseHandler();
        }
        return dcLicenseHandler;
    }

    /**
     * Refreshes the base license handler first, then swaps in a new instance, so callers of
     * getInstance afterwards read the refreshed license data.
     */
    public static DCLicenseHandler reGenerateDcLicenseHandler() {
        LicenseProvider.reGenerateLicenseHandler();
        dcLicenseHandler = new DCLicenseHandler();
        return dcLicenseHandler;
    }

    /**
     * Loads the SUMMARY_ID of the two listed views, then for each summary group linked to the
     * Administrator, Technician or Guest roles, adds or deletes one SummaryGroup row per summary
     * ID in memory before a single persistence update. Any exception is only logged, and nothing
     * is saved then.
     */
    public void summaryGroupHandleForLicenseChange(String productType) {
        String method = "summaryGroupHandleForLicenseChange";
        try {
            logger.log(Level.FINEST, "Entered into {0} method", method);
            ArrayList summaryIds = new ArrayList();

            String[] list = new String[]{
                "ResourceShutdownSummary","wolLastTask"// VIEW NAMES
            };
            SelectQuery selectQuery = new SelectQueryImpl(new Table("HomePageSummary"));
            selectQuery.addSelectColumn(new Column("HomePageSummary", "SUMMARY_ID"));
            selectQuery.addSelectColumn(new Column("HomePageSummary", "VIEW_NAME"));
            selectQuery.setCriteria(new Criteria(new Column("HomePageSummary", "VIEW_NAME"), list, 8));
            // Collects the IDs that the per-group loop below pairs with every matched summary
            // group.
            DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);

            Iterator rows = dataObj.getRows("HomePageSummary");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                summaryIds.add(row.get("SUMMARY_ID"));
            }
            logger.log(Level.FINEST,"Add this ids to Corresponding roles", summaryIds);

            // ADD AND REMOVE GROUPS IN SUMMARY GROUP BASED ON LICENSE TYPE Standard - ADD, Professional, Enterprise - REMOVE
            String[] users = new String[]{"Administrator", "Technician", "Guest"};
            selectQuery = new SelectQueryImpl(new Table("UMRole"));
            Join join = new Join("UMRole", "RoleSummaryGroupMapping", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, 2);
            Join join1 = new Join("RoleSummaryGroupMapping", "SummaryGroup", new String[]{"SUMMARYGROUP_ID"}, new String[]{"SUMMARYGROUP_ID"}, 2);

            Criteria cri = new Criteria(new Column("UMRole", "UM_ROLE_NAME"), users, 8);
            selectQuery.addSelectColumn(new Column("UMRole", "UM_ROLE_ID"));
            selectQuery.addSelectColumn(new Column("UMRole", "UM_ROLE_NAME"));
            selectQuery.addSelectColumn(new Column("RoleSummaryGroupMapping", "*"));
            selectQuery.addSelectColumn(new Column("SummaryGroup", "*"));
            selectQuery.setCriteria(cri);
            selectQuery.addJoin(join);
            selectQuery.addJoin(join1);
            dataObj=SyMUtil.getPersistence().get(selectQuery);

            // The joins yield one SummaryGroup row for each role mapping, so several roles can
            // share the same group ID.
            Iterator sgRows = dataObj.getRows("SummaryGroup");
            ArrayList temp = new ArrayList();
            while (sgRows.hasNext()) {
                Row row = (Row) sgRows.next();
                Object sgId = row.get("SUMMARYGROUP_ID");
                // temp keeps group IDs already handled, so a group shared by, say, three roles
                // gets its two summary rows once, not three times.
                if (!temp.contains(sgId)) {
                    temp.add(sgId);
                    for (int i = 0; i < summaryIds.size(); i++) {
                        Row newRow = new Row("SummaryGroup");
                        newRow.set("SUMMARYGROUP_ID", sgId);
                        newRow.set("SUMMARY_ID", summaryIds.get(i));
                        // Standard always adds the pairing; TOOLSADDON adds it only when the same
                        // row is not already in the data object. Professional, Enterprise, UEM
                        // (case-insensitive) and "Patch" (exact case) delete it, and any other
                        // type leaves the group unchanged.
                        if (productType.equalsIgnoreCase("Standard") || (productType.equalsIgnoreCase("TOOLSADDON") && dataObj.getRow("SummaryGroup",newRow) == null)) {
                            dataObj.addRow(newRow);
                        } else if (productType.equalsIgnoreCase("Professional") || productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equals("Patch")) {
                            dataObj.deleteRow(newRow);
                        }
                    }
                }
            }
            logger.log(Level.FINEST, " {0} method.. Final DO::{1}", new Object[]{method, dataObj});
            // All adds and deletes made above are written in this one call.
            SyMUtil.getPersistence().update(dataObj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in {0} method ", new Object[]{method, ex});
        }
    }
    
    /**
     * Expects a non-null product type, since equalsIgnoreCase is called on it. Scheduler changes
     * run first, then the type-specific collection work, and agent component settings are updated
     * last for every type.
     */
    public void licenseOrientedChanges() {
        String productType = getInstance().getProductType();
        logger.log(Level.SEVERE, "licenseOrientedChanges method invoked..DC license type->"+productType);
        disableSchedulersUnderLicense();
        enableSchedulersUnderLicense();
        if(productType.equalsIgnoreCase("TOOLSADDON")) {
        	resetConfigureAlertInINV();
        	// For TOOLSADDON, email alerts are switched off before the configurations are stopped
        	// and moved to trash.
        	deleteConfigurations();
        }
        if(productType.equalsIgnoreCase("Professional")) {
        	// Professional suspends the active backup collections first, then hides them from the
        	// view.
        	suspendBackupConfigs();
        	showBackupConfigsInView(Boolean.FALSE);
        }
        if(productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM")
        ) {
        	showBackupConfigsInView(Boolean.TRUE);
        }
        updateAgentComponentSettings();
    }
    /**
     * Reads the managed-computer count when it is a numeric string and picks the second argument
     * of updateComponentSettings. License type "F" or a count up to 750 gives "1"; for example,
     * "500" gives "1", while "1000" with any other license type gives "0".
     */
    private void updateAgentComponentSettings()
    {
    	Long compCount = null;
        String compCountStr=getInstance().getNoOfComutersManaged();
        if(compCountStr != null && StringUtils.isNumeric(compCountStr))
        {
        	compCount=Long.valueOf(compCountStr);
        }
        String licenseType = getInstance().getLicenseType();
        AgentUtil agentutil=new AgentUtil();
        if ((licenseType != null && licenseType.equals("F")) || (compCount != null && compCount <=750l) ) {
			logger.log(Level.INFO, "Since free license, Enabling resume download");
			agentutil.updateComponentSettings("1", "1");
		} else {
			agentutil.updateComponentSettings("1", "0");
		} 
        
    }

    /**
     * For Patch, deletes the scheduled reports with the listed report IDs. Notification settings
     * are updated only when the setup is not MSP.
     */
    public void licenseChanges(HttpServletRequest request) {
        String productType = getInstance().getProductType();
        logger.log(Level.SEVERE, "licenseChanges method invoked..DC license type->" + productType);
        if (productType.equalsIgnoreCase("Patch")) {
            Integer[] reportList = new Integer[]{1, 2, 3, 6, 10, 78, 179};
            ScheduleReportUtil.getInstance().deleteADAndUserLogonReportScheduledReports(reportList);
        }
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (!isMSP) {
            updateSoftwareNotificationSettings();
        }
    }
    
    /**
     * Sets the software notification settings with third argument "0" for Patch and "1" otherwise.
     * It then regenerates the notification XML for the current customer ID only.
     */
    private void updateSoftwareNotificationSettings() {
    	String productType = getInstance().getProductType();
    	logger.log(Level.SEVERE, "updateSoftwareNotificationSettings method invoked..");
    	if(productType.equalsIgnoreCase("Patch")) {
    		InvSWUtils.getInstance().updateSWNotification("5","3600","0","false",null);
    	}
    	else {
    		InvSWUtils.getInstance().updateSWNotification("5","3600","1","false",null);
    	}
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        InvSWUtils.getInstance().populateSWNotificationXML(new Long[]{customerId});
    }
    
    /**
     * Reads the product type from this object, not from getInstance. Each branch disables every
     * schedule of the listed workflows. Patch also stops the user logon cleanup schedule and turns
     * off user logon tracking, and a type matching no branch disables nothing.
     */
    private void disableSchedulersUnderLicense(){
        String productType = getProductType();
        logger.log(Level.SEVERE, "deleteOrDisableSchedulersUnderLicense method invoked..");
        if(productType.equalsIgnoreCase("Standard")){
            suspendScheduler("PatchManagement", "AutoPatchScanTask");
            suspendScheduler("PatchManagement", "AutoUpdateDBTask");
            suspendScheduler("SWDeployment", "SoftwareCRSSyncTemplate");
            suspendScheduler("Inventory", "InvScanTaskCallerTemplate");
        }
        else if(productType.equalsIgnoreCase("TOOLSADDON")){
            suspendScheduler("PatchManagement", "AutoPatchScanTask");
            suspendScheduler("PatchManagement", "AutoUpdateDBTask");
            suspendScheduler("SWDeployment", "SoftwareCRSSyncTemplate");
            suspendScheduler("ScheduleReport", "DCScheduleReport");
            suspendADScheduler();
        }
        else if(productType.equalsIgnoreCase("Patch")){
            suspendScheduler("Inventory", "InvScanTaskCallerTemplate");
            suspendADScheduler();
            suspendScheduler("DesktopCentral", "ULHCleanTemplate");
            UserLogonUtil.getInstance().disableUserLogonTracking();
        }
    }
    
    /**
     * Re-enables the software sync schedules for every type except Standard and TOOLSADDON, which
     * are the types whose disable branch above suspends them.
     */
    public void enableSchedulersUnderLicense(){
        String productType = getInstance().getProductType();
        logger.log(Level.SEVERE, "enableSchedulersUnderLicense method invoked..DC license type->"+productType);
        if (!productType.equalsIgnoreCase("Standard") && !productType.equalsIgnoreCase("TOOLSADDON")) {
            resumeScheduler("SWDeployment", "SoftwareCRSSyncTemplate");
        } 
    }
    
    /**
     * The update query has no criteria, so EMAIL_ALERT is set to false on every
     * CustomerTechAlertTypeRel row.
     */
    private void resetConfigureAlertInINV() {
    	try {
            UpdateQuery updateQuery = new UpdateQueryImpl("CustomerTechAlertTypeRel"); 
            updateQuery.setUpdateColumn("EMAIL_ALERT", false);
            SyMUtil.getPersistence().update(updateQuery);
    	}catch(Exception e) {
    		logger.log(Level.SEVERE,"Exception in resetConfigureAlertInINV method ",e);
    	}
    }
    
    /**
     * Disables the AD update schedules and also records the AD scheduler as not enabled in the AD
     * scheduler settings.
     */
    private void suspendADScheduler() {
    	suspendScheduler("ADReports", "ADUpdateTask");
    	SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE", false);
    }
    
    /**
     * Disables each schedule name returned for the workflow; when the lookup fails, the list is
     * empty and nothing is disabled. The module name goes only into the log and the property set.
     */
    private void suspendScheduler(String module, String taskName) {
        List schedulerList = getSchedulerList(taskName);
        logger.log(Level.SEVERE, "SuspendScheduler invoked..module->{0}, taskName->{1}, scheduler list-{2} ", new Object[]{module, taskName, schedulerList});
        Iterator list = schedulerList.iterator();
        while(list.hasNext()){
            Properties disProp = new Properties();
            disProp.setProperty("workEngineId", module);
            disProp.setProperty("workflowName", taskName);
            String scheduleName = String.valueOf(list.next());
            disProp.setProperty("schedulerName", scheduleName);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, scheduleName);
        }
    }
    
    /**
     * Mirrors suspendScheduler, but sets each schedule of the workflow to enabled.
     */
    private void resumeScheduler(String module, String taskName) {
        List schedulerList = getSchedulerList(taskName);
        logger.log(Level.SEVERE, "resumeScheduler invoked..module->{0}, taskName->{1}, scheduler list-{2} ", new Object[]{module, taskName, schedulerList});
        Iterator list = schedulerList.iterator();
        while(list.hasNext()){
            Properties enableSchedulerProp = new Properties();
            enableSchedulerProp.setProperty("workEngineId", module);
            enableSchedulerProp.setProperty("workflowName", taskName);
            String scheduleName = String.valueOf(list.next());
            enableSchedulerProp.setProperty("schedulerName", scheduleName);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, scheduleName);
        }
    }
    
    /**
     * Returns an empty list when the scheduler API throws, so callers can iterate without a
     * failure check.
     */
    public static List getSchedulerList(String taskName){
        List schedulerList = new ArrayList();
        try{
            schedulerList = ApiFactoryProvider.getSchedulerAPI().getScheduleNamesForWorkflow(taskName);
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occured while getting scheduler names for corresponding task name.taskName->{0} ,schedulerList->{1}", new Object[]{taskName, schedulerList});
            logger.log(Level.SEVERE, "", e);
        }
        return schedulerList;
    }
    
    // Suspends the backup config collections (config id 136) that are in state 0 and whose status is neither 9 nor 5.
    private void suspendBackupConfigs(){
    	logger.log(Level.INFO, "suspendBackupConfigs invoked. ");
    	try{
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
    		sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2));
			sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, 2));
			sq.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2));
			// Builds the collection selection on backup collections (config id 136) with
			// COLLECTION_STATE 0.
			Criteria crit=new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),Integer.valueOf(136),0);
			crit=crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0),0));
			crit=crit.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"),new Integer[] {Integer.valueOf(9), Integer.valueOf(5)},9));
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn(null, "*"));
			DataObject collectionDO=SyMUtil.getPersistence().get(sq);
			List suspendIDs = getColumnValues(collectionDO.getRows("Collection"),"COLLECTION_ID");
			// Suspends as DC-SYSTEM-USER, because no logged-in user is assumed here.
			Long userID=DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			suspendCollections(suspendIDs,userID);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception while handling suspendBackupConfigs.", e);
		}
    }
    
    /**
     * Selects backup collections (config id 136) whose CollectionTemplate COLLECTION_ID is null
     * and sets SHOW_IN_VIEW on each to showInView. When TRUE is passed, only collections currently
     * hidden are picked, so already visible ones are left untouched.
     */
    private void showBackupConfigsInView(Boolean showInView){
    	logger.log(Level.INFO, "Backup config restricting /revoking from UI. ");
    	try{
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
    		sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2));
			sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, 2));
			sq.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2));
			sq.addJoin(new Join("Collection", "CollectionTemplate", new String[] {"COLLECTION_ID"},new String[] { "COLLECTION_ID" }, 1));
			Criteria crit=new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),Integer.valueOf(136),0);
			crit=crit.and(new Criteria(Column.getColumn("CollectionTemplate", "COLLECTION_ID"),null,0));
			if(showInView == Boolean.TRUE) {
				crit=crit.and(new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"),Boolean.FALSE,0));
			}
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn(null, "*"));
			DataObject collectionDO=SyMUtil.getPersistence().get(sq);
			Row row = new Row("Collection");
			// Sets the column on every Collection row loaded by the query, then saves them all
			// with one update.
			collectionDO.set("Collection", "SHOW_IN_VIEW", showInView);
			SyMUtil.getPersistence().update(collectionDO);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception while handling restricting /revoking BackupConfigs from UI.", e);
		}
    }
    
    /**
     * Selects non-deleted collections whose config id is compared against 251 and whose IDs are
     * outside the system tools list. It then stops every message box and custom script, reworks
     * the single-config essentials and suspends the others. Last, it moves every selected
     * collection to trash.
     */
    private void deleteConfigurations(){
    	logger.log(Level.INFO, "deleteConfigurations invoked. ");
    	try{
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
    		Join join=new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2);
    		Join join1=new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, 2);
    		Join join2=new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2);
			Criteria crit=new Criteria(Column.getColumn("Collection", "IS_DELETED"),Boolean.FALSE,0);
			crit=crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),Integer.valueOf(251),1));
			List systemToolsIds = CollectionUtil.getToolsCollectionIDs();
			crit=crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),systemToolsIds.toArray(),9));
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addJoin(join);
			sq.addJoin(join1);
			sq.addJoin(join2);
			// collectionDO is loaded before crit is extended below, so it keeps the full selection
			// that is moved to trash at the end.
			DataObject collectionDO=SyMUtil.getPersistence().get(sq);
			stopAllMsgBoxes();
			stopAllCustomScript();
			// Single config essentials
			crit=crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),new Integer[] {Integer.valueOf(117),Integer.valueOf(121)},8));
			crit=crit.and(new Criteria(Column.getColumn("Collection", "IS_SINGLE_CONFIG"),Boolean.valueOf(true),0));
			sq.setCriteria(crit);
			DataObject splDO=SyMUtil.getPersistence().get(sq);
			List splIds = getColumnValues(splDO.getRows("Collection"),"COLLECTION_ID");
			logger.log(Level.INFO, "update colln version and target version for collIDs:{0}", splIds);
			for(int i=0; i<splIds.size(); i++)
			{
				// Each essential collection gets its versions updated and its XML regenerated
				// instead of being suspended.
				ConfigHandler.getInstance().updateVersionsAndGenerateXml(((Long)splIds.get(i)).longValue());
			}
			// Filters the already-loaded rows against the essential IDs, in memory, to pick the
			// collections to suspend.
			crit=new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),splIds.toArray(),13);
			List collnIds = getColumnValues(collectionDO.getRows("Collection",crit),"COLLECTION_ID");
			// Here the acting user comes from the auth API, unlike suspendBackupConfigs, which
			// uses the system user.
			Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			suspendCollections(collnIds,userID);
			// Reads IDs from all rows of the first query, so the essential collections are moved
			// to trash as well.
			List deleteIDs = getColumnValues(collectionDO.getRows("Collection"),"COLLECTION_ID");
			ConfigHandler.getInstance().moveCollectionsToTrash(deleteIDs, userID);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception while handling deleteConfigurations.", e);
		}
    }
    /**
     * Returns an empty list when DBUtil throws, so callers never receive a failure from reading
     * the rows.
     */
    public static List getColumnValues(Iterator itr,String columnName){
    	List temp=new ArrayList();
    	try{
    		temp=DBUtil.getColumnValuesAsList(itr, columnName);
    	}catch(Exception e)
    	{
    		logger.log(Level.SEVERE, "Exception while getColumnValuesAsList.", e);
    	}
    	return temp;
    }
    
    /**
     * The update has no criteria and sets MSG_OPERATION to 2 on every MessageBoxConfig row.
     * Failures are logged inside, although the method declares DataAccessException.
     */
    private void stopAllMsgBoxes() throws DataAccessException{
    	logger.log(Level.INFO, "stopAllMsgBoxes invoked ..");
    	try{
    		UpdateQuery updateQuery = new UpdateQueryImpl("MessageBoxConfig"); 
			updateQuery.setUpdateColumn("MSG_OPERATION", Integer.valueOf(2));
			SyMUtil.getPersistence().update(updateQuery);
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE, "Exception occured while updating MessageBoxConfig table..",e);
    	}
    }
    
    /**
     * Same pattern as stopAllMsgBoxes: SCRIPT_OPERATION is set to 2 on every ScriptConfig row.
     */
    private void stopAllCustomScript() throws DataAccessException{
    	logger.log(Level.INFO, "stopAllCustomScript invoked ..");
    	try{
    		UpdateQuery updateQuery = new UpdateQueryImpl("ScriptConfig"); 
			updateQuery.setUpdateColumn("SCRIPT_OPERATION", Integer.valueOf(2));
			SyMUtil.getPersistence().update(updateQuery);
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE, "Exception occured while updating SCRIPTCONFIG table..",e);
    	}
    }
    
    /**
     * Each element must be a Long. Each suspension has its own try, so one failing collection is
     * logged and the rest are still suspended.
     */
    private void suspendCollections(List collnIDs, Long userID) throws DataAccessException{
    	logger.log(Level.INFO, "suspendCollections invoked for collection ids..{0}",collnIDs);
    	for(int i=0;i<collnIDs.size();i++)
    	{
    	try{
    		ConfigHandler.getInstance().suspendCollection((Long)collnIDs.get(i), userID);
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE, "Exception occured while suspendCollections..",e);
    	}
    	}
    }
}
