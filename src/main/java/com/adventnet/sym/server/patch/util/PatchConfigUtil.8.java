package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;

public class PatchConfigUtil {

    /**
     * Builds the display map for one automated patch deployment task. The map holds its template,
     * schedule, update filters, deployment settings, reboot policy and approval-age rule. Any
     * exception is printed, and the map is returned with whatever was filled before the failure.
     */
    public Hashtable getTaskDetails(Long taskID){
        Hashtable taskDetails = new Hashtable();
        try {
            Long templateId = -1L;
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            DataObject taskToTemplateDO =  DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
            // templateId stays -1 when the task has no template mapping. In that case the map is a
            // fresh one and does not hold the template's details.
            if(!taskToTemplateDO.isEmpty()){
                Row r = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                templateId =  (Long)r.get("TEMPLATE_ID");
                taskDetails = tempHandler.getTemplateDetailsHash(templateId);
            }
            // TEMPLATE_ID is put after the template details are loaded, so it overwrites any value
            // those details carry under the same key.
            taskDetails.put("TEMPLATE_ID", templateId);
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            Row hr = taskDO.getRow("TaskDetails");
            String tname=(String)hr.get("TASKNAME");
            // Task names carry a "__" suffix, and only the text before the last "__" is shown as
            // the label. For example, "Weekly__123" becomes "Weekly".
            int position=tname.lastIndexOf("__");
            String label=tname.substring(0,position);
            taskDetails.put("taskName", label);
            Integer opType =  (Integer)hr.get("TYPE");
            boolean needDepData = false;
            boolean needupdatesData = false;
            String depOption = "";
            String isScanTask = "false";
            String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
            String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
            String msApplications = I18N.getMsg("desktopcentral.common.not_applicable");
            String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable");
            int msAppType = 0;
            int tpAppType = 0;
            // The operation type decides which sections are filled. Types 4 and 15 are scan only.
            // Types 8 and 9 add update data, and 9 also adds deployment data. Types 10 and 16 add
            // both. Any other type leaves every section "not applicable".
            if(opType == 4 || opType == 15 ) { // scan only / antivirus scan only
                if(opType == 4) {
                    depOption = I18N.getMsg("dc.common.SCAN");
                    isScanTask = "true";
                }else {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.AV_Scan");
                    isScanTask = "true";
                }
            }  else if (opType == 8 || opType == 9){ // scan and download / scan, download and draft
                needupdatesData = true;
                if (opType == 8){
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_anddownload");
                }
                else {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddraft");
                    needDepData = true;
                }
            }
            else if(opType == 10 || opType == 16){ // scan, download and deploy (patches / antivirus)
                needDepData = true;
                needupdatesData = true;
                if(opType == 10) {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddeploy");
                }else{
                    depOption = I18N.getMsg("dc.patch.configutil.Scan_download_and_deploy_antivirus");
                    // For antivirus deployment, the Microsoft updates field starts as "Definition"
                    // and not as "not applicable". Any Microsoft update types found are then
                    // appended after it, and the application lookup below runs.
                    msUpdatesandSeverities = I18N.getMsg("dc.common.DEFINITION");
                }
            }
            String currentStatuskey = getCurrentTaskStatus(taskID);
            String currentStatus = I18N.getMsg(currentStatuskey);
            int platFormID = getTaskPlatForm(taskID);
            taskDetails.put("platFormID", platFormID);
            taskDetails.put("opType", opType);
            taskDetails.put("CurrentStatus", currentStatus);
            Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
            // The scheduler may return null or -1 when no next run exists. Both cases show "--"
            // instead of a formatted time.
            if(nextExecTime!=null && nextExecTime!=-1L) {
                taskDetails.put("nextRunTime", Utils.getEventTime(nextExecTime));
            }else {
                taskDetails.put("nextRunTime", "--"); //No I18N
            }
            Long lastRunTime = PatchUtil.getInstance().getLastRunTime(taskID);
            // A last run time of 0 means the task has never run, so "--" is shown.
            if(lastRunTime != 0l) {
                taskDetails.put("lastRunTime", Utils.getEventTime(lastRunTime));
            }else {
                taskDetails.put("lastRunTime", "--"); //No I18N
            }
            taskDetails.put("depOption", depOption);
            taskDetails.put("isScanTask", isScanTask);
            Long creationTime =  (Long)hr.get("CREATIONTIME");
            taskDetails.put("creationTime", Utils.getEventTime(creationTime));
            Long modifiedTime= (Long)hr.get("MODIFIEDTIME");
            // A modified time of 0 means the task was never edited, so the creation time is shown
            // in its place.
            if(modifiedTime !=0) {
                taskDetails.put("modifiedTime", Utils.getEventTime(modifiedTime));
            } else{
                taskDetails.put("modifiedTime", Utils.getEventTime(creationTime));
            }
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToUserRel"));
            Join j = new Join("TaskToUserRel","AaaUser",new String[]{"LAST_MODIFIED_BY"},new String[]{"USER_ID"},Join.INNER_JOIN); //No I18N
            sq.addJoin(j);
            sq.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"),taskID, QueryConstants.EQUAL)); //No I18N
            sq.addSelectColumn(Column.getColumn("TaskToUserRel", "TASK_ID")); //No I18N
            sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID")); //No I18N
            sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME")); //No I18N
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            // "modifiedBy" is set to "--" only when no user row joins. If a row exists but
            // FIRST_NAME is null or empty, the key is left out of the map entirely.
            if(!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("AaaUser");
                String lastModifiedBy = (String)r.get("FIRST_NAME");
                if((lastModifiedBy != null) && !lastModifiedBy.equals("")) {  //No I18N                                                
                    taskDetails.put("modifiedBy", lastModifiedBy);
                }
            } 
            else {
                taskDetails.put("modifiedBy", "--");                                                  //No I18N
            }
            Long startTime=(Long)hr.get("STARTTIME");
            String repeatFrequency = getrepeatFreqForTaskId(taskID);
            String scheduleType = I18N.getMsg("dc.patch.configutil.repeatFrequency_from_UtilsgetEventTimestartTime",new Object[]{repeatFrequency,Utils.getEventTime(startTime)});
            taskDetails.put("scheduleType", scheduleType);
            if(needupdatesData){
                Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
                if(patchType != null)
                {
                    for(int i=0; i<patchType.length;i++)
                    {
                        int updateId = patchType[i];
                        String updateStr = "";                                          //No I18N
                        Boolean isMsUpdate = true;
                        // Type 0 (Security) adds its severity list in parentheses. Type 2 (third
                        // party) uses only its severity list and goes to the third-party field
                        // instead of the Microsoft one.
                        if(updateId == 0)
                        {
                            updateStr = I18N.getMsg("dc.common.SECURITY");
                            Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 0);
                            String severityStr = getSeverityString(severity);
                            updateStr=updateStr+" ("+severityStr + ") ";                //No I18N
                        }
                        else if(updateId == 1) // Non-security updates
                            updateStr = I18N.getMsg("dc.patch.configutil.Non_Security");
                        else if(updateId == 2) // TP Updates
                        {
                            Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 2);
                            updateStr = getSeverityString(severity);
                            isMsUpdate = false;
                        }   
                        else if(updateId == 5) // Service Packs
                            updateStr = I18N.getMsg("dc.common.SERVICE_PACK");
                        else if(updateId == 6) // Feature Packs
                            updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs");
                        else if(updateId == 7) // Roll Ups
                            updateStr = I18N.getMsg("dc.admin.patch.Rollups");
                        else if(updateId == 10) // Optional Updates
                            updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates");
                        else if(updateId == 11) // Preview Roll Ups
                            updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups");


                        // Update type codes not matched above give an empty string and are
                        // skipped.
                        if(!(updateStr.equals( "") ) )
                        {
                            if(isMsUpdate) //MS Updates
                            {
                                // The "not applicable" text doubles as the empty marker. The first
                                // update string replaces it, and later ones are appended with ",
                                // ". For example, Security then Service Packs gives "Security
                                // (...) , Service Pack".
                                if(msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                                    msUpdatesandSeverities = updateStr;
                                }else {
                                    msUpdatesandSeverities=msUpdatesandSeverities + ", " + updateStr; //No I18N
                                }
                            }
                            else 
                            {
                                if(tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                                    tpSeverities = updateStr;
                                }
                                else {
                                    tpSeverities=tpSeverities + ", " + updateStr; //No I18N
                                }
                            }
                        }
                    }
                }
                // Applications are looked up only when at least one Microsoft update type was
                // added above. An empty filter result means no application filter, which is shown
                // as "All".
                if(!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))){
                    DataObject applicationDO = getAPDApplicationDO(taskID,0);
                    if(!applicationDO.isEmpty()){
                        Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                        msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                        // A filter type of 0 leaves msApplications at "not applicable" even though
                        // a filter row exists. Any other type lists the product names, skipping
                        // null or empty names.
                        if(msAppType != 0){
                            String selectedMSAppNames = "";                       //No I18N
                            Iterator it= applicationDO.getRows("APDTaskToApplications");
                            while (it.hasNext()) {
                                Row r = (Row)it.next();
                                Integer proID = (Integer)r.get("PRODUCT_ID");
                                String proName = EPMPatchUtil.getInstance().getProductName(proID);
                                if(proName != null && !proName.equalsIgnoreCase("") )//No I18N
                                {
                                    if(selectedMSAppNames.equalsIgnoreCase("")) //No I18N                                
                                    {
                                        selectedMSAppNames = proName;
                                    }
                                    else
                                    {
                                        selectedMSAppNames = selectedMSAppNames + ", " +proName; //No I18N
                                    }
                                }
                            }
                            msApplications = selectedMSAppNames;
                        }
                    }
                    else{
                        msApplications = I18N.getMsg("dc.common.ALL");
                    }
                }
                // This is the same lookup as the Microsoft branch, but getAPDApplicationDO is
                // called with 1 for third-party applications instead of 0.
                if(!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))){
                    DataObject applicationDO = getAPDApplicationDO(taskID,1);
                    if(!applicationDO.isEmpty()){
                        Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                        tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                        if(tpAppType != 0){
                            String selectedTPAppNames = "";                       //No I18N
                            Iterator it= applicationDO.getRows("APDTaskToApplications");
                            while (it.hasNext()) {
                                Row r = (Row)it.next();
                                Integer proID = (Integer)r.get("PRODUCT_ID");
                                String proName = EPMPatchUtil.getInstance().getProductName(proID);
                                if(proName != null && !proName.equalsIgnoreCase("") )//No I18N
                                {
                                    if(selectedTPAppNames.equalsIgnoreCase("")) //No I18N                                
                                    {
                                        selectedTPAppNames = proName;
                                    }
                                    else
                                    {
                                        selectedTPAppNames = selectedTPAppNames + ", " +proName; //No I18N
                                    }
                                }
                            }
                            tpApplications = selectedTPAppNames;
                        }
                    }
                    else{
                        tpApplications = I18N.getMsg("dc.common.ALL");
                    }
                }
            }
            taskDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
            taskDetails.put("tpSeverities", tpSeverities);
            String msApplicationsShown = msApplications;
            // Lists longer than 140 characters are cut to their first 120 characters for display.
            // The full text is kept under a separate key, which is present only when the cut
            // happens.
            if (msApplications.length()>140){
                taskDetails.put("msApplications",  msApplications);
                msApplicationsShown = msApplications.substring(0,120);
            }
            taskDetails.put("msApplicationsShown", msApplicationsShown);
            String tpApplicationsShown = tpApplications;
            if (tpApplications.length()>140){
                taskDetails.put("tpApplications",  tpApplications);
                tpApplicationsShown = tpApplications.substring(0,120);
            }
            taskDetails.put("tpApplicationsShown", tpApplicationsShown);
            taskDetails.put("msAppType", msAppType);
            taskDetails.put("tpAppType", tpAppType);
            String installOption = I18N.getMsg("desktopcentral.common.not_applicable");
            String depProgress = I18N.getMsg("desktopcentral.common.not_applicable");
            String contDeploy = I18N.getMsg("desktopcentral.common.not_applicable");
            String installationTime = I18N.getMsg("desktopcentral.common.not_applicable");
            String skipCollMsg = I18N.getMsg("desktopcentral.common.not_applicable");
            if(needDepData){
                DataObject deploymentDo = getDeploymentSettingsDO(taskID);
                if(deploymentDo != null && !deploymentDo.isEmpty()){
                    Row deploymentRow = (Row)deploymentDo.getRow("DeploymentSettings");
                    if(deploymentRow != null){
                        int installOpt = (Integer)deploymentRow.get("INSTALL_OPTION"); 
                        int depProgressVal = (Integer)deploymentRow.get("DEPLOYMENT_PROGRESS"); 
                        int contDeplpoyValue = (Integer)deploymentRow.get("CONTINUE_DEPLOYMENT");
                        int skipColl = (Integer)deploymentRow.get("SKIP_COLLECTION");
                        if(skipColl==1){
                            Long skip_time = (Long)deploymentRow.get("SKIP_TILL_TIME");
                            // SKIP_TILL_TIME is held in seconds, and -1 means there is no
                            // deadline. It is multiplied by 1000 before formatting as
                            // milliseconds. For example, 1700000000 becomes 1700000000000.
                            if(skip_time!=-1){
                                long datetime =  skip_time;
                                datetime*=1000;
                                String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss"); //No I18N
                                date_time.split(" "); //No I18N
                                skipCollMsg = I18N.getMsg("dc.patch.configutil.Allow_user_to_skip_installation",new Object[]{DateTime.longdateToString(datetime,"MMM d, yyyy hh:mm aaa")});                    
                            }else{
                                skipCollMsg = I18N.getMsg("dc.patch.configutil.Allow_user_to_skip_installation_0");                    
                            }
                        }else{
                            skipCollMsg = I18N.getMsg("dc.patch.configutil.Do_not_allow_user_to");
                        }
                        if(installOpt==1){
                            installOption = I18N.getMsg("desktopcentral.configurations.config.Install_During_Computer_Startup");
                        }else if(installOpt==2){
                            installOption = I18N.getMsg("desktopcentral.configurations.config.Install_During_Refresh_Interval");
                        } else if(installOpt==3){
                            installOption = I18N.getMsg("dc.patch.configutil.Install_during_computer_startup_or");                 
                        }
                        if(depProgressVal==1){
                            depProgress = I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Show_Deployment_Progress");
                        }else{
                            depProgress = I18N.getMsg("dc.patch.configutil.Donot_show_deployment_progress_in");
                        }
                        if(contDeplpoyValue==1){
                            contDeploy = I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.depPolicyMsg");
                        }else{
                            contDeploy = I18N.getMsg("dc.patch.configutil.Deploy_patches_only_when_all");
                        }
                        installationTime = I18N.getMsg("dc.common.ASAP");
                    }
                }
            }
            taskDetails.put("installationTime", installationTime);            
            taskDetails.put("installOption", installOption);
            taskDetails.put("depProgress", depProgress);
            taskDetails.put("contDeploy", contDeploy);
            taskDetails.put("skipCollMsg", skipCollMsg);
            String rebootPolicy = I18N.getMsg("desktopcentral.common.not_applicable");
            String deployBetweenMsg = I18N.getMsg("desktopcentral.common.not_applicable");
            if(needDepData){
                DataObject apdWindowDo = getAPDWindowDO(taskID);

                String windowStartTime = "00:00:00"; //No I18N
                String windowStopTime = "23:59:59"; //No I18N
                // With no window row, the deployment window defaults to the whole day, 00:00:00 to
                // 23:59:59.
                if(apdWindowDo.size("APDTaskToDeployWindow")>0){
                    Row windowRow = apdWindowDo.getRow("APDTaskToDeployWindow");
                    windowStartTime = (String)windowRow.get("WINDOW_START_TIME");
                    windowStopTime = (String)windowRow.get("WINDOW_END_TIME");
                }
                deployBetweenMsg = windowStartTime+ " " +  I18N.getMsg("dc.common.AND")+ " " + windowStopTime;
                DataObject DCRebootDo = getDCRebootPolicyDO(taskID);
                if(DCRebootDo != null && !DCRebootDo.isEmpty()){
                    Row rebootRow = (Row)DCRebootDo.getRow("DCRebootPolicy");
                    if(rebootRow != null){        
                        int rebootType = (Integer)rebootRow.get("REBOOT");
                        int rebootTime = (Integer)rebootRow.get("REBOOTTIME");
                        int excludeServer = (Integer)rebootRow.get("EXCLUDE_SERVER");
                        String excludeStr = " ["+I18N.getMsg("dc.common.deploymenttemplate.include_servers")+"]";
                        if(excludeServer == 1) {
                            excludeStr = " ["+I18N.getMsg("dc.common.deploymenttemplate.exclude_servers")+"]";
                        }
                        // The include or exclude servers suffix is kept only for platform 1 and is
                        // cleared for every other platform.
                        if(platFormID != 1) {
                            excludeStr = "";
                        }
                        // Reboot types 0 to 4 map to no reboot, reboot, shutdown, reboot after
                        // confirmation and shutdown after confirmation. Any other value leaves the
                        // policy as "not applicable".
                        if(rebootType == 0){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_not_be_rebooted");
                        }
                        else if(rebootType == 1){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_rebooted",new Object[]{rebootTime});
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 2){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_shutdown",new Object[]{rebootTime});
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 3){
                            rebootPolicy = I18N.getMsg("dc.config.common.SYS_REBOOT_AFTER_USER_CONFIRMATION");
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 4){
                            rebootPolicy = I18N.getMsg("dc.config.common.SYS_SHUT_USER_CONFIRMATION");
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                    }
                }
            }
            taskDetails.put("deployBetweenMsg", deployBetweenMsg);
            taskDetails.put("rebootPolicy", rebootPolicy);
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if(!dataObject.isEmpty()){
                Row r = (Row)dataObject.getRows("APDTaskToDays").next();
                Integer days = (Integer)r.get("DAYS");
                Integer dateType = (Integer)r.get("DATE_TYPE");
                taskDetails.put("PATCHES_APPROVED_BEFORE", days);
                taskDetails.put("DATE_TYPE", dateType);
            }else{  
                // -1 marks a task with no approval-age rule. DATE_TYPE is put only when a row
                // exists.
                taskDetails.put("PATCHES_APPROVED_BEFORE", -1);
            }
        } catch(Exception ee) {
            ee.printStackTrace();
        }
        return taskDetails;
    }
    
    /**
     * Returns the CONFIG_ID linked to a collection through its config data. Returns 0 when no row
     * matches or the query fails. When several rows join, only the row getRow gives back is used.
     */
    public int getConfigIdFromColl(Long collectionId){
        int configId = 0;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Join Join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);//No I18N
            Join Join2 = new Join("CfgDataToCollection","ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);//No I18N
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addSelectColumn(Column.getColumn("ConfigData","CONFIG_DATA_ID"));//No I18N
            selectQuery.addSelectColumn(Column.getColumn("ConfigData","CONFIG_ID"));//No I18N
            Column criteriaColumn = Column.getColumn("Collection","COLLECTION_ID");//No I18N
            Criteria criteria = new Criteria(criteriaColumn,collectionId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject collDO = SyMUtil.getPersistence().get(selectQuery);
            if( !collDO.isEmpty() ){
                Row configRow = collDO.getRow("ConfigData");
                if(configRow != null){
                    configId = (Integer)configRow.get("CONFIG_ID");
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return configId;
    }
    
    /**
     * Deletes the download history rows of the listed patches for one task history only. Errors
     * are printed and not thrown.
     */
    public void removePatchesForHistory(Long historyId, Long[] patchArray){
        try
        {
            Criteria crt = new Criteria(Column.getColumn("PatchDownloadHistory","PATCH_ID"),patchArray,QueryConstants.IN);
            crt = crt.and(new Criteria(Column.getColumn("PatchDownloadHistory","TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL));
            DataAccess.delete(crt);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * Returns the deployment window rows of a task. Returns null if the query throws, so callers
     * that read it directly depend on the query succeeding.
     */
    public DataObject getAPDWindowDO(Long taskId){
        DataObject apdWindowDO = null;
        try{
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployWindow", "TASK_ID"),taskId, QueryConstants.EQUAL);
            apdWindowDO = SyMUtil.getPersistence().get("APDTaskToDeployWindow", crit);
        } catch(Exception ee){
            ee.printStackTrace();
        }
        return apdWindowDO;
    }
}
