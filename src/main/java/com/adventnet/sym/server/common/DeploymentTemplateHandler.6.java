package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeploymentTemplateHandler {

    private Logger logger = Logger.getLogger(DeploymentTemplateHandler.class.getName());
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Integer rebootWindow = 1;

    /**
     * Returns null when the query throws, and an empty DataObject when the template has no linked
     * collection with approval settings.
     */
    private static DataObject getTestGroupForTemplate(Long templateID) {
        DataObject testgroupDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j1);
            Join j2 = new Join("Collection", "CollectionToApprovalSettings", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j2);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, 0);
            sq.setCriteria(crit);
            sq.addSelectColumn(new Column("Collection", "*"));
            testgroupDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return testgroupDO;
    }

    private static DataObject getCollectionsForTemplate(Long templateID) {
        DataObject collectionDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j1);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, 0);
            // Collections are filtered on IS_CONFIG_COLLECTION and on COLLECTION_STATE compared
            // with 2. The collection join alone does not narrow the result this way.
            crit = crit.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), true, 0));
            crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 2, 1));
            sq.addSelectColumn(new Column("Collection", "*"));
            sq.setCriteria(crit);
            collectionDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return collectionDO;
    }

    /**
     * Reaches tasks through the template's collections via TaskToCollection, unlike
     * getTasksForTemplate, which goes through APDTaskToDeployTemplate.
     */
    private static DataObject getAPDTasksForTemplate(Long templateID) {
        DataObject taskDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "TaskToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            Join j2 = new Join("TaskToCollection", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
            sq.addJoin(j1);
            sq.addJoin(j2);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, 0);
            sq.addSelectColumn(new Column("TaskDetails", "*"));
            sq.setCriteria(crit);
            taskDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return taskDO;
    }

    private static DataObject getTasksForTemplate(Long templateID) {
        DataObject taskDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("APDTaskToDeployTemplate"));
            Join j1 = new Join("APDTaskToDeployTemplate", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
            sq.addJoin(j1);
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployTemplate", "TEMPLATE_ID"), templateID, 0);
            // Only tasks whose TYPE is compared against 9, 10 and 16 are returned. Other task
            // types linked to the template are left out.
            Criteria deployCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[]{9, 10, 16}, 8);
            sq.addSelectColumn(new Column("TaskDetails", "*"));
            sq.setCriteria(crit.and(deployCrit));
            taskDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return taskDO;
    }

	/**
	 * Each result is a Properties object holding TASK_ID and COLLECTION_ID as strings, one per
	 * matching CollnToWOLTaskRel row.
	 */
	public static ArrayList getWOLConfigDetails(Long id) {
        ArrayList wolDetails = new ArrayList();
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j1);
            Join j2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j2);
            Join j3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2);
            sq.addJoin(j3);
            Join j5 = new Join("CollnToDeployTemplate", "CollnToWOLTaskRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            Criteria joinCrt = new Criteria(Column.getColumn("CollnToWOLTaskRel", "TASK_ID"), Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), 0);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{1,8,9}, 8)); // only WOL task entries with status 1, 8 or 9
            Join j4 = new Join("CollnToWOLTaskRel", "WakeOnTaskResourceRel", joinCrt, 2);   
            Criteria joinCrt1 = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), Column.getColumn("CollectionStatus", "COLLECTION_ID"), 0);
            joinCrt1 = joinCrt1.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new Integer(2), 0)); // only collection status entries with status 2
            Join j6 = new Join("CollnToWOLTaskRel", "CollectionStatus", joinCrt1, 2);
            sq.addJoin(j5);
            sq.addJoin(j4);
            sq.addJoin(j6);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), id, 0);
            // The template's collections are further restricted by their ConfigData CONFIG_ID
            // against this fixed list of ids.
            crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer[]{163,461,804}, 9));
            sq.addSelectColumn(new Column("CollnToWOLTaskRel", "*"));
            sq.setCriteria(crit);
            DataObject collectionDO = per.get(sq);
            if (!collectionDO.isEmpty()) {
                Iterator iterator = collectionDO.getRows("CollnToWOLTaskRel");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // Casting the column value to long unboxes it, so a null TASK_ID or
                    // COLLECTION_ID throws and ends the loop. The rows already added are still
                    // returned.
                    long wolTaskId = (long) row.get("TASK_ID");
                    long collectionId = (long) row.get("COLLECTION_ID");
                    Properties prop = new Properties();
                    prop.setProperty("TASK_ID", String.valueOf(wolTaskId));
                    prop.setProperty("COLLECTION_ID", String.valueOf(collectionId));
                    wolDetails.add(prop);
                }
            }
        } catch (Exception ee) {
            // Errors are only logged, and the method returns the list built so far, which is empty
            // if the query itself failed.
            actionLogger.log(Level.INFO, "getWOLConfigDetails method throws error: " + ee + ", template id ::" + id + " and name ::");
        }
        return wolDetails;
    }
	
	
	
	
	
	/**
	 * Returns null when the query throws, so callers must guard against null as well as against an
	 * empty result.
	 */
	private DataObject getTemplateDetailsDOWithoutWindow(Long tempId){
            DataObject templateDetailsDO = null;
            try {
                Persistence persistence = SyMUtil.getPersistence();
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                Join joindeptempToPostponeoptions = new Join("DeploymentTemplates", "PostponeRebootOptions", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 1);
                query.addJoin(joindeptempToPostponeoptions);

                Column templatescols = Column.getColumn("DeploymentTemplates", "*");
                Column postponecols = Column.getColumn("PostponeRebootOptions", "*");

                query.addSelectColumn(templatescols);
                query.addSelectColumn(postponecols);

                Column criteriaColumn = Column.getColumn("DeploymentTemplates", "TEMPLATE_ID");
                Criteria criteria = new Criteria(criteriaColumn, tempId, 0);

                query.setCriteria(criteria);
                templateDetailsDO = persistence.get(query);
                            
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return templateDetailsDO;
            }
	
	
	/**
	 * Builds a display-ready map of a template's settings. Booleans are flattened to 0 or 1, and
	 * postpone and scheduled-reboot text is added only for the reboot options that use it.
	 */
	public Hashtable getTemplateDetailsHashWithoutWindow(Long tempId,Long created_time){
		
		Hashtable templateHash = new Hashtable();
		try {
                    DataObject templateDetailsDO = getTemplateDetailsDOWithoutWindow(tempId);
                    // If the query failed, the helper returned null and this call throws. The
                    // catch below then yields an empty hashtable, the same result as an unknown
                    // template id.
                    if (!templateDetailsDO.isEmpty()) {
                        Row templateRow = templateDetailsDO.getRow("DeploymentTemplates");
                        Row postPoneRow = templateDetailsDO.getRow("PostponeRebootOptions");
                        templateHash.put("TEMPLATE_NAME", templateRow.get("TEMPLATE_NAME"));
                        templateHash.put("TEMPLATE_DESCRIPTION", templateRow.get("TEMPLATE_DESCRIPTION"));
                        Integer installOption =(Integer)  templateRow.get("INSTALL_OPTION");
                        templateHash.put("INSTALL_OPTION", installOption);
                        Boolean enablePreNotify = (Boolean) templateRow.get("ENABLE_PRE_NOTIFY");
                        Integer enablePreNotify_int = 0;
                        // Unboxing a null ENABLE_PRE_NOTIFY throws here. The outer catch then
                        // returns the hashtable with only the keys put so far, so callers cannot
                        // assume every key is present.
                        if(enablePreNotify){
                            enablePreNotify_int = 1;
                        }
                        templateHash.put("ENABLE_PRE_NOTIFY", enablePreNotify_int);
                        templateHash.put("SKIP_DEPLOYMENT", (Integer)templateRow.get("SKIP_DEPLOYMENT"));
                        templateHash.put("INSTALL_TITLE", templateRow.get("INSTALL_TITLE"));
                        templateHash.put("INSTALL_MESSAGE", templateRow.get("INSTALL_MESSAGE"));
                        templateHash.put("DEPLOY_SKIP_TIMEOUT", (Integer)templateRow.get("DEPLOY_SKIP_TIMEOUT"));
                        templateHash.put("IDLE_TIMEOUT", (Integer)templateRow.get("IDLE_TIMEOUT"));
                        templateHash.put("SHOW_PROGRESS", (Integer)templateRow.get("SHOW_PROGRESS"));
                        templateHash.put("REBOOT_OPTION", (Integer)templateRow.get("REBOOT_OPTION"));
                        templateHash.put("EXCLUDE_SERVER",(Integer) templateRow.get("EXCLUDE_SERVER"));
                        templateHash.put("REBOOT_TIME", (Integer)templateRow.get("REBOOT_TIMEOUT"));
                        templateHash.put("REBOOT_TITLE", templateRow.get("REBOOT_TITLE"));
                        templateHash.put("REBOOT_MSG", templateRow.get("REBOOT_MESSAGE"));
                        templateHash.put("REBOOT_OPTION", templateRow.get("REBOOT_OPTION"));
                        templateHash.put("SKIP_REBOOT", templateRow.get("SKIP_REBOOT"));
                        templateHash.put("RESTART_AND_SHUTDOWN",templateRow.get("RESTART_AND_SHUTDOWN"));
                        templateHash.put("REBOOT_DURING_AWAKE",templateRow.get("REBOOT_DURING_AWAKE"));
                        templateHash.put("WEEK_TYPE",templateRow.get("WEEK_TYPE"));
                        /*Postpone options*/
                        Integer rebootOption = (Integer) templateRow.get("REBOOT_OPTION");
                        // A null REBOOT_OPTION fails on unboxing here, and every key from this
                        // point on is missing from the result.
                        if (rebootOption == 3 || rebootOption == 4) {
                            String postPoneMsg = "";
                            // Without a PostponeRebootOptions row, none of the postpone keys are
                            // set, including POSTPONE_msg and ALLOWED_POSTPONE_INTERVALS.
                            if(postPoneRow != null){
                                templateHash.put("FORCE_REBOOT_AFTER", postPoneRow.get("FORCE_REBOOT_AFTER"));
                                templateHash.put("ALERT_FORCE_REBOOT", postPoneRow.get("ALERT_FORCE_REBOOT"));
                                String postPoneTime = (String)postPoneRow.get("REBOOT_PROMPT_TIME");
                                String postPoneDay = (String)postPoneRow.get("REBOOT_PROMPT_DAY");
                                // The all-seven-days string must match exactly to get the "every
                                // day" wording. "--" leaves the message empty, and any other day
                                // list is spelled out by SchedulerUtil.
                                if (postPoneDay.equals("1,2,3,4,5,6,7")) {
                                    postPoneMsg = I18N.getMsg("dc.common.postpone_reboot_details", new Object[]{I18N.getMsg("desktopcentral.common.every_day"), postPoneTime});
                                } else if(!postPoneDay.equals("--")){
                                    postPoneDay = I18N.getMsg("dc.conf.schdule.evry") + " " + SchedulerUtil.getInstance().getDaysString(postPoneDay);
                                    postPoneMsg = I18N.getMsg("dc.common.postpone_reboot_details", new Object[]{postPoneDay, postPoneTime});
                                }
                                templateHash.put("POSTPONE_msg", postPoneMsg);
                                // The stored intervals string is rewritten by
                                // allowedPostPoneIntervalsString before it is exposed, so callers
                                // see the converted form, not the column value.
                                String allowedPostPoneIntervals = (String) postPoneRow.get("ALLOWED_POSTPONE_INTERVALS");
                                allowedPostPoneIntervals = allowedPostPoneIntervalsString(allowedPostPoneIntervals);
                                templateHash.put("ALLOWED_POSTPONE_INTERVALS", allowedPostPoneIntervals);
                            }
                            
                        }
                        /*Postpone options ends here*/
                        /*scheduler reboot options starts here*/
                        if (rebootOption == 5 || rebootOption == 6) {
                            ArrayList<String> scheduleRebootDetails = new ArrayList<String>();
                            JSONArray jsonArray = getRebootWindowDetails(tempId);
                            // A null or empty array still stores an empty list, so
                            // SCHEDULER_REBOOT_MSG_SIZE is 0 rather than absent for options 5 and
                            // 6.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String msg = "";
                                    JSONObject rebootObj = jsonArray.getJSONObject(i);
                                    String windowDays = rebootObj.getString("WINDOW_DAYS");
                                    String startTime = rebootObj.getString("WINDOW_START_TIME");
                                    String stopTime = rebootObj.getString("WINDOW_END_TIME");
                                    // The same day-string rule as the postpone text applies here,
                                    // but there is no "--" case, so every other value goes through
                                    // getDaysString.
                                    if (windowDays.equals("1,2,3,4,5,6,7")) {
                                        msg = I18N.getMsg("dc.common.schedule_reboot_details", new Object[]{I18N.getMsg("desktopcentral.common.every_day"), startTime, stopTime});
                                    } else {
                                        String dayMsg = I18N.getMsg("dc.conf.schdule.evry") + " " + SchedulerUtil.getInstance().getDaysString(windowDays);
                                        msg = I18N.getMsg("dc.common.schedule_reboot_details", new Object[]{dayMsg, startTime, stopTime});
                                    }

                                    scheduleRebootDetails.add(msg);
                                }
                            }
                            templateHash.put("SCHEDULER_REBOOT_MSG", scheduleRebootDetails);
                            templateHash.put("SCHEDULER_REBOOT_MSG_SIZE", scheduleRebootDetails.size());

                        }

                        /*scheduler reboot option ends here*/
                        Integer force_deploy_after = (Integer)templateRow.get("FORCE_DEPLOY_AFTER");
                        SimpleDateFormat sdf = new SimpleDateFormat( "MMM dd,yyyy hh:mm:ss a" );
                        // Both branches store the raw day count unchanged, so a FORCE_DEPLOY_AFTER
                        // of -1 reaches the caller as -1, and a created_time of -1 changes nothing
                        // in the result.
                        if(created_time != -1 && force_deploy_after != -1){
                            // The multiplier turns days into milliseconds: 3 days gives 3 *
                            // 86,400,000 = 259,200,000 ms added to created_time.
                            Long deploy_after = created_time + new Long( force_deploy_after * 24 * 60 * 60 * 1000);
                            Date deployafterDate = new Date( deploy_after );
                            templateHash.put("FORCE_DEPLOY_AFTER", force_deploy_after);
                        }
                        else{
                            templateHash.put("FORCE_DEPLOY_AFTER", force_deploy_after);
                        }
                        Boolean enableStaging = (Boolean) templateRow.get("ENABLE_STAGING");
                        Integer enableStaging_int = 0;
                        if(enableStaging){
                            enableStaging_int = 1;
                        }
                        templateHash.put("ENABLE_STAGING", enableStaging_int);

                        //WOL option
                        Boolean enableWOL = (Boolean) templateRow.get("ENABLE_WOL");
                        Integer enableWOL_int = 0;
                        if(enableWOL){
                            enableWOL_int = 1;
                        }
                        templateHash.put("ENABLE_WOL", enableWOL_int);
                        
                        // This variant always reports no reboot window, whatever the template
                        // holds.
                        templateHash.put("HAS_REB_WIN", false);
                    
                    }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return templateHash;
	
	}

        /**
         * True only when the template row exists and WEEK_TYPE is 0. A missing template or any
         * query error gives false.
         */
        public boolean isPatchTuesDayReferenceTemplate(Long templateId) {
            boolean isPatchTuesDayRef = false;
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                query.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, 0));
                query.addSelectColumn(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"));
                query.addSelectColumn(Column.getColumn("DeploymentTemplates", "WEEK_TYPE"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                if (!dataObject.isEmpty()) {
                    // The cast unboxes the stored value, so a null WEEK_TYPE throws and is
                    // reported as false by the catch.
                    int weekType = (int) dataObject.getFirstValue("DeploymentTemplates", "WEEK_TYPE");
                    if (weekType == 0) {
                        isPatchTuesDayRef = true;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception occured while checking window reference");
                e.printStackTrace();
            }
            return isPatchTuesDayRef;
        }
        
        /**
         * Each entry is a Hashtable of start time, end time, days of week and weeks of month. On
         * an exception the list holds whatever was added before the failure.
         */
        public ArrayList getDepWindowProps(Long templateId){
            ArrayList windowDetails = new ArrayList();
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
                Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, 0);
                // The reboot-window flag is compared against the shared static rebootWindow value,
                // so changing that field changes which windows this method returns.
                criteria = criteria.and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, 1));
                query.setCriteria(criteria);
                query.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                if(!dataObject.isEmpty()){
                    Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
                    while(itr.hasNext()){
                        Row r = (Row) itr.next();
                        Hashtable table = new Hashtable();
                        table.put("WINDOW_START_TIME", (String)r.get("WINDOW_START_TIME"));
                        table.put("WINDOW_END_TIME", (String)r.get("WINDOW_END_TIME"));
                        table.put("WINDOW_DAY_OF_WEEK", (String)r.get("WINDOW_DAY_OF_WEEK"));
                        table.put("WINDOW_WEEK_OF_MONTH", (String)r.get("WINDOW_WEEK_OF_MONTH"));
                        windowDetails.add(table);
                    }
                }
                else{
                    Hashtable table = new Hashtable();
                    table.put("WINDOW_START_TIME", "00:00");
                    table.put("WINDOW_END_TIME", "23:59");
                    table.put("WINDOW_DAY_OF_WEEK", "1,2,3,4,5,6,7");
                    table.put("WINDOW_WEEK_OF_MONTH", "1,2,3,4,5");
                    windowDetails.add(table);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occured while getting window props");
                e.printStackTrace();
            }
            return windowDetails;
        }
        
        
        
        
}
