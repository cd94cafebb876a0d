/*
 * Static helpers that switch a server to a patch-management-only setup. They turn schedulers on or
 * off from two property files under the server's conf folder, keep only Framework plus the patch,
 * SoM and settings user modules, hide advanced search parameters for roles outside the kept
 * modules, create fixed promotion and AD update schedules, and push agent tray and post-install
 * settings. getIncludeRoleList reads DCUserModuleExtn, which retainOnlyPMPUserModules rebuilds, so
 * the roles hidden by hideAdvSearchParams follow whatever that table holds when it runs. Most
 * public methods log or print failures instead of throwing, so callers get no error signal.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.service.PatchManagerPlusService;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class PMPServiceUtil {

    private static Logger logger = Logger.getLogger(PMPServiceUtil.class.getName());

    private static PMPServiceUtil pmpServiceUtil = null;

    /**
     * To change scheduler state for the schedulers listed in the DC schedule properties files
     * @param dcStatus the scheduler state to set
     */
    public static void changeSchedulerStatusForPMP(boolean dcStatus) {

        // One Properties object is reused for both files; it is cleared before the second load.
        Properties tasksList = new Properties();
        File f;

        try {

            //Get file path.
            String taskFilePath = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome()).getCanonicalPath();
            // Resolves to <server home>/conf/dcscheduletasks.properties, using the canonical form
            // of the server home.
            taskFilePath += File.separator + "conf" + File.separator + "dcscheduletasks.properties";
            f = new File(taskFilePath);

            // A missing first file returns before the second file is read, so no scheduler state
            // changes at all.
            if (!f.exists()) {
                logger.log(Level.INFO, "File does not exist at path : {0}\n SCHEDULER STATUS NOT CHANGED", taskFilePath);
                return;
            }

            tasksList.load(new FileInputStream(taskFilePath));

            // Keys here are task names and the property values are ignored; changeSchedulerState
            // expands each task into its schedulers.
            for (String key : tasksList.stringPropertyNames()) {
                changeSchedulerState(key, dcStatus);
            }

            taskFilePath = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome()).getCanonicalPath();
            taskFilePath += File.separator + "conf" + File.separator + "dcschedules.properties";
            f = new File(taskFilePath);

            // If only the second file is missing, the task-based changes made above stay applied.
            if (!f.exists()) {
                logger.log(Level.INFO, "File does not exist at path : {0}\n SCHEDULER STATUS NOT CHANGED", taskFilePath);
                return ;
            }

            // Clearing keeps task names from the first file from being treated as scheduler names
            // below.
            tasksList.clear();
            tasksList.load(new FileInputStream(taskFilePath));

            for (String key : tasksList.stringPropertyNames()) {
                // In this file each key is itself a scheduler name, so its state is set directly.
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, key);
            }

        } catch (Exception ex) {
            // A failure partway through leaves the schedulers already changed in their new state.
            ex.printStackTrace();
        }
    }

    public static void modifyAgentSettings() {
        // Tray settings are stored first; postAgentSettings then stores post-install settings and
        // regenerates the agent settings XML, so the XML reflects both.
        agentSettings();
        postAgentSettings();
    }

    /**
     * Marks IS_VISIBLE false on every SearchParams row whose role is not in getIncludeRoleList,
     * hiding search options tied to roles of modules that were not kept.
     */
    public static void hideAdvSearchParams(){
        SelectQuery paramQuery = null;
        try {
            paramQuery = new SelectQueryImpl(Table.getTable("SearchParams"));
            Join aaaRoleJoin = new Join("SearchParams","AaaRole",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},Join.INNER_JOIN);
            // The role IDs come from UMModule rows whose module is listed in DCUserModuleExtn.
            Criteria roleCrit = new Criteria(new Column("AaaRole","ROLE_ID"),getIncludeRoleList().toArray(),QueryConstants.NOT_IN);
            paramQuery.addJoin(aaaRoleJoin);
            paramQuery.setCriteria(roleCrit);
            paramQuery.addSelectColumn(new Column("SearchParams", "*"));
            paramQuery.addSelectColumn((Column.getColumn("AaaRole", "*")));
            Persistence persistenceAPI = SyMUtil.getPersistence();
            DataObject searchParamDO    = persistenceAPI.get(paramQuery);
            String sQuery = RelationalAPI.getInstance().getSelectSQL(paramQuery);
            // The generated SQL is logged so the selected roles can be checked after the fact.
            logger.log(Level.INFO, null ,sQuery);
            if (!searchParamDO.isEmpty()) {
              Iterator itr = searchParamDO.getRows("SearchParams");
              while(itr.hasNext()){
                  Row row = (Row) itr.next();
                  row.set("IS_VISIBLE", false);
                  searchParamDO.updateRow(row);
                  persistenceAPI.update(searchParamDO);
              }
            }
        } catch (Exception ex) {
            // Failures are logged under the PatchManagerPlusService logger name, not this class's
            // logger.
            Logger.getLogger(PatchManagerPlusService.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds the three module names matched against DCUserModule.MODULE_NAME in
     * retainOnlyPMPUserModules.
     */
    private static List<String> getPMPModules() {
        List<String> pmpModules = new ArrayList<>();

        pmpModules.add(PMPRoleConstants.PATCH_MODULE);
        pmpModules.add(PMPRoleConstants.SOM_MODULE);
        pmpModules.add(PMPRoleConstants.SETTING_MODULE);

        return pmpModules;
    }

    /**
     * Sets DMAPPLICATION_STATUS on the DMApplication row named "MDM" with a single update query,
     * without loading the row.
     */
    private static void setMDMDMApplication(Boolean state) throws DataAccessException {
        UpdateQuery dmApplicationUpdateQuery = new UpdateQueryImpl("DMApplication");

        Criteria mobileStateCrit = new Criteria(new Column("DMApplication", "DMAPPLICATION_NAME"), "MDM", QueryConstants.EQUAL, false);

        dmApplicationUpdateQuery.setCriteria(mobileStateCrit);
        dmApplicationUpdateQuery.setUpdateColumn("DMAPPLICATION_STATUS", state);

        SyMUtil.getPersistence().update(dmApplicationUpdateQuery);
    }

    /**
     * Rebuilds DCUserModuleExtn so it lists only modules of the Framework application plus the
     * patch, SoM and settings modules, after setting the MDM application status to false.
     */
    public static void retainOnlyPMPUserModules(){
        try{
            logger.log(Level.INFO, "Inside retainOnlyPMPUserModules(). The DMApplicationStatus for MDM is set to false. Then, only patch,som,settings from dcmodule is retained in extn table");
            setMDMDMApplication(false);

            // Removes every DCUserModuleExtn row with a non-null MODULE_ID, so the table is filled
            // from scratch below.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), null, QueryConstants.NOT_EQUAL));
            //get framework and pmp modules (patch,som,settings)
            SelectQuery sq = new SelectQueryImpl(Table.getTable("DMApplication"));

            // Join path is DMApplication to DMApplnToDCUserModRel by DMAPPLICATION_ID, then to
            // DCUserModule where DC_MODULE_ID equals MODULE_ID.
            sq.addJoin(new Join("DMApplication", "DMApplnToDCUserModRel", new String[]{"DMAPPLICATION_ID"}, new String[]{"DMAPPLICATION_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("DMApplnToDCUserModRel", "DCUserModule", new String[]{"DC_MODULE_ID"}, new String[]{"MODULE_ID"}, Join.INNER_JOIN));

            sq.addSelectColumn(Column.getColumn("DCUserModule", "MODULE_ID"));

            Criteria crit = new Criteria(Column.getColumn("DMApplication", "DMAPPLICATION_NAME"), "Framework", QueryConstants.EQUAL);
            Criteria pmpModcrit = new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), getPMPModules().toArray(), QueryConstants.IN);

            // OR keeps a module if its application is Framework or its name is one of the three
            // PMP names; a module named "Settings" under any application is kept, and so is any
            // Framework module.
            crit = crit.or(pmpModcrit);

            sq.setCriteria(crit);

            DataObject dObj = SyMUtil.getPersistence().get(sq);

            logger.log(Level.INFO, "PMP User modules query: " + RelationalAPI.getInstance().getSelectSQL(sq));

            // An empty data object collects the new extension rows so they are written in one
            // persistence call.
            DataObject extObj = SyMUtil.getPersistence().constructDataObject();

            // When nothing matches, the extension table stays empty after the delete above.
            if (!dObj.isEmpty()) {
                Iterator rows = dObj.getRows("DCUserModule");
                while(rows.hasNext()){
                    Row dcRow = (Row) rows.next();
                    Row extRow = new Row("DCUserModuleExtn");
                    extRow.set("MODULE_ID", dcRow.get("MODULE_ID"));
                    extObj.addRow(extRow);
                    logger.log(Level.INFO, dcRow.get("MODULE_ID").toString());

                }
                SyMUtil.getPersistence().update(extObj);
                logger.log(Level.INFO, "Modules added successfully..");
            }


        }catch(Exception ex){
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates the daily promotion schedule only when license type is "T" and no schedule named
     * PCPPromotionScheduler exists yet; otherwise it does nothing. Exceptions are not caught here.
     */
    public static void createPCPPromotionScheduler(){
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        Boolean schedule = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("PCPPromotionScheduler");
        if(!schedule && licenseType.equals("T")){
            String operationType = String.valueOf(302);
            String workflowName = "PCPPromotionTask";
            String workEngineId = "DesktopCentral";
            String schedulerName = "PCPPromotionScheduler";
            String email = null;
            // Schedule values come from getPCPPromotionSchedulerValues: daily, every day, at
            // 22:00.
            JSONObject scheduleValues = getPCPPromotionSchedulerValues();
            ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(scheduleValues, operationType, workflowName, schedulerName, workEngineId, workflowName, "com.me.pmponpremise.server.admin.PCPPromotionScheduler", null, email, null, null, null);
        }
    }

    /**
     * Replaces the AD update schedule: it disables the existing ADUpdateScheduler, creates the
     * schedule from the fixed JSON values, hides the ADSYNC_NOT_SCHEDULE message and stores
     * IS_SCHEDULER_ENABLE as false. Exceptions are not caught here.
     */
    public static void createADUpdateScheduler(){
        String operationType = String.valueOf(50);
        String workflowName = "ADUpdateTask";
        String workEngineId = "DesktopCentral";
        String schedulerName = "ADUpdateScheduler";
        String email = null;
        // Disabling happens before creation, so the old schedule is off while the new one is
        // built.
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
        JSONObject adScheduleUpdateValue = getADUpdateSchedulerValues();
        ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(adScheduleUpdateValue, operationType, "ADUpdateTask", "ADUpdateScheduler", workEngineId, workflowName, "com.adventnet.sym.server.activedir.task.ADUpdateTask", null, email, null, null, null);
        MessageProvider.getInstance().hideMessage("ADSYNC_NOT_SCHEDULE");
        SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE", false);

    }

    /**
     * Builds the JSON passed to createScheduleFromJson for the promotion task; every value is
     * fixed except the current date.
     */
    private static JSONObject getPCPPromotionSchedulerValues(){
        Boolean isOnceScheduleReq = false;
        Boolean emailReqInSched = false;
        String scheduleType = "Daily";
        String startTimeExtraText = "";
        String startTimeText = "22:00";
        Boolean schedulerDisabled = false;
        String time = "22:00";
        String dailyIntervalType = "everyDay";
        String currentTimeStr = DateTimeUtil.longdateToString(System.currentTimeMillis(), "MM/dd/yyyy");
        JSONObject schedulerProps = new JSONObject();
        try {
            schedulerProps.put("isOnceScheduleReq", isOnceScheduleReq);
            schedulerProps.put("emailReqInSched", emailReqInSched);
            schedulerProps.put("scheduleType", scheduleType);
            schedulerProps.put("startTimeExtraText", startTimeExtraText);
            schedulerProps.put("startTimeText", startTimeText);
            schedulerProps.put("schedulerDisabled", schedulerDisabled);
            // dailyTime joins today's date in MM/dd/yyyy form with the fixed time, giving
            // "MM/dd/yyyy, 22:00".
            schedulerProps.put("dailyTime", currentTimeStr+", "+time);
            schedulerProps.put("dailyIntervalType", dailyIntervalType);
        } catch (JSONException ex) {
            // A JSONException is only logged, and the possibly partial object is still returned.
            Logger.getLogger(PatchManagerPlusService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return schedulerProps;
    }

    /**
     * Builds the fixed JSON for the AD update schedule passed to createScheduleFromJson in
     * createADUpdateScheduler; nothing depends on the current time.
     */
    private static JSONObject getADUpdateSchedulerValues(){
        Boolean isOnceScheduleReq = false;
        String scheduleTypeExtraText = "Tue, Fri";
        String nextRunTime = "Disabled";
        Boolean emailReqInSched = false;
        String scheduleType = "Daily";
        String startTimeExtraText = "";
        Boolean isEndTimeReq = false;
        String startTimeText = "21:00";
        Boolean schedulerDisabled = false;
        String weeklyTime = "21:00";
        JSONObject schedulerProps = new JSONObject();
        try {
            schedulerProps.put("isOnceScheduleReq", isOnceScheduleReq);
            schedulerProps.put("scheduleTypeExtraText", scheduleTypeExtraText);
            schedulerProps.put("nextRunTime", nextRunTime);
            schedulerProps.put("emailReqInSched", emailReqInSched);
            schedulerProps.put("scheduleType", scheduleType);
            schedulerProps.put("startTimeExtraText", startTimeExtraText);
            schedulerProps.put("startTimeText", startTimeText);
            schedulerProps.put("schedulerDisabled", schedulerDisabled);
            schedulerProps.put("weeklyTime", weeklyTime);

        } catch (JSONException ex) {
            Logger.getLogger(PatchManagerPlusService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return schedulerProps;
    }

    /**
     * Returns the raw ROLE_ID values of UMModule rows that join both DCUserModuleExtn and AaaRole;
     * any failure is logged and an empty or partial list is returned.
     */
    private static List getIncludeRoleList(){
        List list  = new ArrayList();
            try {
        SelectQuery query = new SelectQueryImpl(Table.getTable("UMModule"));
        Join dcUserModuleExtn = new Join("UMModule", "DCUserModuleExtn", new String[]{"DC_MODULE_ID"},new String[]{"MODULE_ID"},Join.INNER_JOIN);
        Join aaaRole = new Join("UMModule", "AaaRole", new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},Join.INNER_JOIN);
        query.addJoin(dcUserModuleExtn);
        query.addJoin(aaaRole);
        // A null table with "*" selects columns from all joined tables, so the UMModule rows and
        // their ROLE_ID are present in the result.
        query.addSelectColumn(new Column(null, "*"));

        DataObject dataObj = SyMUtil.getPersistence().get(query);
        String sQuery = RelationalAPI.getInstance().getSelectSQL(query);
        logger.log(Level.INFO,"Include Role List Query: "+sQuery);
        if (!dataObj.isEmpty()) {
            Iterator itr = dataObj.getRows("UMModule");
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                list.add(row.get("ROLE_ID"));
            }
        }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        return list;
    }

    /**
     * Stores agent tray settings for the current customer: the patch menu, tray icon, welcome
     * message, config menu and balloon are on, and the SDP launch, inventory, user logon,
     * prohibited software and SSP entries are off.
     */
    private static void agentSettings(){
       try {
        Properties agentProps = new Properties();
        agentProps.setProperty("SHOW_AGENT_TRAYICON", "true");
        agentProps.setProperty("SHOW_WELCOME_MESSAGE", "true");
        agentProps.setProperty("SHOW_CONFIG_MENU", "true");
            agentProps.setProperty("LAUNCH_SDP", "false");
        agentProps.setProperty("SHOW_PATCH_MENU", "true");
        agentProps.setProperty("SHOW_INV_MENU", "false");
            agentProps.setProperty("SHOW_USER_LOGON_MENU", "false");
            agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", "false");
        agentProps.setProperty("SHOW_BALLOON", "true");
        agentProps.setProperty("SHOW_SSP_MENU", "false");
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // put is used instead of setProperty because setProperty accepts only String values and
        // the customer ID is a Long.
        agentProps.put("CUSTOMER_ID", customerId);
        AgentSettingsUtil.addOrUpdateAgentSettings(agentProps);

       } catch (SyMException ex) {
           // SyMException is logged at INFO without the exception; any other exception is logged
           // at SEVERE with its trace.
           logger.log(Level.INFO,"Exception while modifying the AgentSettings from PatchManagerService");
       } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores INVENTORY_SCAN as false in the post-install settings and then regenerates the agent
     * settings XML for the customer. Only SyMException is caught, so unchecked exceptions reach
     * the caller.
     */
    private static void postAgentSettings(){
        try {
        Properties postInstallProps = new Properties();
        postInstallProps.setProperty("INVENTORY_SCAN", "false");
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        postInstallProps.put("CUSTOMER_ID", customerId);
        AgentSettingsUtil.addOrUpdateAgentPostInstSettings(postInstallProps);
        // Regeneration runs after the settings are stored, so the XML includes them.
        DCMetaDataUtil.getInstance().generateAgentSettingsXML(customerId);
        } catch (SyMException ex) {
           logger.log(Level.INFO,"Exception while modifying the PostAgentSettings from PatchManagerService");
       }
    }

    /**
     * To change scheduler state
     * @param taskName the task whose schedulers are changed
     * @param dcStatus the scheduler state to set
     * @throws DataAccessException
     */
    private static void changeSchedulerState(String taskName, boolean dcStatus) throws DataAccessException {
       // DCLicenseHandler maps the task name to its scheduler names; each entry is turned into a
       // string with String.valueOf before its state is set.
       List schedulerList = DCLicenseHandler.getSchedulerList(taskName);
        logger.log(Level.SEVERE, "SuspendScheduler invoked.. taskName->{0}, scheduler list-{1} ", new Object[]{taskName, schedulerList});
       Iterator list = schedulerList.iterator();
       while(list.hasNext()){
           String schedulerName = String.valueOf(list.next());
           ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, schedulerName);
       }
    }

    /**
     * Ensures resume download is on: the settings file is <client data dir>/<customer
     * ID>/agent/AgentComponentSettings.json. If that file is missing, or isResumeDownloadDisabled
     * reports it as off, the component settings are written with "1", "1"; otherwise the file is
     * left as it is.
     */
    public static void enableResumeDownload() {
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String directory = File.separator + "agent";
            String fileName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + directory + File.separator + "AgentComponentSettings.json";
            boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(fileName);
            if (!fileExists) {
                //default settings
                new AgentUtil().updateComponentSettings("1", "1");
            } else if (isResumeDownloadDisabled(fileName)) {
                //update the same
                new AgentUtil().updateComponentSettings("1", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the file's JSON holds a String under key "1" whose trimmed value is
     * "0". It returns false when the file content is null, the key is absent, or parsing or the
     * cast to String fails, because those exceptions are caught.
     */
    public static boolean isResumeDownloadDisabled(String fileName){
	    try {
            byte[] jsonFileAsByte = null;
            jsonFileAsByte =  ApiFactory.getFileAccessAPI().readFileContentAsArray(fileName);
            String filecontent = null;
            if (jsonFileAsByte == null) {
                return false;
            }
            // Bytes are decoded with the platform default charset.
            filecontent = new String(jsonFileAsByte);
            if (filecontent == null) {
			    return false;
            }
            JSONParser jsonParser = new JSONParser();
            org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) jsonParser.parse(filecontent);
            String enableDownload = (String) jsonObject.get("1");
            if (enableDownload !=null && enableDownload.trim().equals("0")) {
			    return true;
		    }
		} catch(Exception e) {
            e.printStackTrace();
        }
        return false;
   }
    /**
     * Switches off the SDP launch, inventory and SSP tray entries for the current customer and
     * pushes them through postAgentSettings, which also regenerates the agent XML. It then deletes
     * the MODIFY_AGENT_SETTINGS_FOR_PMP parameter; any failure is printed and swallowed.
     */
    public static void disableAgentSettings() {
    	 try {
         Properties agentProps = new Properties();
         agentProps.setProperty("LAUNCH_SDP", "false");
         agentProps.setProperty("SHOW_INV_MENU", "false");
         agentProps.setProperty("SHOW_SSP_MENU", "false");
         Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
         agentProps.put("CUSTOMER_ID", customerId);
         AgentSettingsUtil.addOrUpdateAgentSettings(agentProps);
         //to post new agent settings to agent
         postAgentSettings();
         //delete MODIFY_AGENT_SETTINGS_FOR_PMP, now if settings is changed in pmp individually notification should be shown to
         //agent tray icon
         PatchUtil.getInstance().deletePatchDBDetailsParam("MODIFY_AGENT_SETTINGS_FOR_PMP");
         logger.log(Level.INFO,"disabled inventory ssp and sdp settings in agent tray icon,so deleted MODIFY_AGENT_SETTINGS_FOR_PMP in table");
         }catch (Exception e) {
			e.printStackTrace();
		}
    }
}
