package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Struts dispatch action that loads an automated patch deployment task's stored settings into a
 * DynaActionForm (and some request attributes) so the settings page can be shown prefilled. Each
 * loader catches and prints its own exceptions and still returns the form, so a failure leaves
 * whatever fields were set before it.
 */
public class APDSettingsAction extends DispatchAction {

    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

    /**
     * Fills template, reboot and deployment fields for taskID. The form must already hold
     * PATCH_PROCESS, because that value picks which way the template is resolved. platFormID is
     * not read here.
     */
    public DynaActionForm updateDeploymentSettingsInForm(DynaActionForm multipleConfigForm, HttpServletRequest request, Long taskID, Long customerId, Integer platFormID) {
        
        try {
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            Long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            long templateid = -1;
            Integer opType = (Integer)multipleConfigForm.get("PATCH_PROCESS");
            // PATCH_PROCESS 9, 10 and 16 read the template straight from the task mapping. Every
            // other value, null included, takes it from the deployment policy details of the
            // task's collection.
            if(opType != null && (opType == 10 || opType == 16 || opType == 9))
            {
                DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
                
                // With no task-to-template row, fall back to the current user's default template.
                // TEMPLATE_NAME is left unset on this path.
                if(!taskToTemplateDO.isEmpty()) {

                    Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                    templateid = (Long)taskToTemplateRow.get("TEMPLATE_ID");
                    multipleConfigForm.set("TEMPLATE_ID", templateid);

                    String tempName = tempHandler.getTemplateName(templateid);
                    multipleConfigForm.set("TEMPLATE_NAME", tempName);

                    Long userId = tempHandler.getTemplateUser(templateid);
                    multipleConfigForm.set("USER_ID", userId);
                } else {

                    Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, SYMClientUtil.getCurrentlyLoggedInUserID(request), request);

                    // -1 means the logged-in user has no default, so retry as DC-SYSTEM-USER. That
                    // result is used as-is even if it is still -1.
                    if(defaultTemplateId == -1) {
                        Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
                    }

                    multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);

                    Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                    multipleConfigForm.set("USER_ID", userId);
                }
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);

                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId",userID);
                if( templatesList != null )
                {
                    request.setAttribute( "templatesList", templatesList );
                }
            }
            else
            {
                // This path needs the JSON to hold TEMPLATE_ID, TEMPLATE_NAME, USER_ID and
                // currentUserId. A missing key throws, which skips the reboot and deployment
                // sections below.
                JSONObject policyDetails = patchConfigUtil.deploymentPolicyDetailsForAPD(collectionId, request, customerId);

                multipleConfigForm.set("TEMPLATE_ID", policyDetails.getLong("TEMPLATE_ID"));
                multipleConfigForm.set("TEMPLATE_NAME", policyDetails.getString("TEMPLATE_NAME"));
                multipleConfigForm.set("USER_ID", policyDetails.getLong("USER_ID"));
                request.setAttribute("currentUserId",policyDetails.getLong("currentUserId"));

                List templatesList =  DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                if(templatesList != null) {
                    request.setAttribute("templatesList", templatesList);
                }
            }
            
            
            
            //Reboot Settings
            DataObject dcrebootdo = getDO(taskID, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
            // getDO returns null when its query fails, and this line would then throw into the
            // outer catch.
            Row r = dcrebootdo.getRow("DCRebootPolicy");
            // No stored reboot policy, so show defaults: no reboot, servers not excluded, timeout
            // 5 and the localized reboot message.
            if(r !=null) {
                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                int tempTime = ((Integer)r.get("REBOOTTIME")).intValue();
                multipleConfigForm.set("REBOOT_TIME", new Integer(tempTime));
                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
            }
            else {
                Integer rebootValue = new Integer(0);
                Integer rebootTimeOut = new Integer(5);
                Integer excludeServer = new Integer(0);
                String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
                multipleConfigForm.set("REBOOT_REQUIRED", rebootValue);
                multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
                multipleConfigForm.set("REBOOT_TIME", rebootTimeOut);
                multipleConfigForm.set("REBOOT_MESSAGE", rebootMessage);
            }

            //Deployment settings
            DataObject deploydo = getDO(taskID,"DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
            Row r1 = deploydo.getRow("DeploymentSettings");
            if(r1 !=null) {
                multipleConfigForm.set("EXECUTION_OPTION", r1.get("INSTALL_OPTION"));
                multipleConfigForm.set("SHOW_PROGRESS", r1.get("DEPLOYMENT_PROGRESS"));
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", r1.get("CONTINUE_DEPLOYMENT"));
                multipleConfigForm.set("SKIP_COLLECTION", r1.get("SKIP_COLLECTION"));
                
                // SKIP_TILL_TIME is stored in seconds, with -1 meaning unset. Multiplying by 1000
                // gives milliseconds for formatting, e.g. 1700000000 becomes 1700000000000.
                long datetime1 = ((Long) r1.get("SKIP_TILL_TIME")).longValue();
                // With -1 the SKIP_COLL_TIME field is not set at all, unlike the no-row branch,
                // which sets it to "0".
                if(datetime1 != -1) {
                    datetime1 = datetime1*1000;
                    String date_time = DateTime.longdateToString(datetime1,"yyyy-MM-dd HH:mm:ss");
                    // The pattern has exactly one space, so result[0] is the date and result[1] is
                    // the time.
                    String[] result = date_time.split(" ");
                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                }
            }
            else
            {
                Integer installOpt = new Integer(2);
                Integer showProgress = new Integer(0);
                Integer skipCollection = new Integer(0);
                multipleConfigForm.set("EXECUTION_OPTION", installOpt);
                multipleConfigForm.set("SHOW_PROGRESS", showProgress);
                // CONTINUE_DEPLOYMENT takes the same default of 0 as SHOW_PROGRESS.
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
                multipleConfigForm.set("SKIP_COLLECTION", skipCollection);
                multipleConfigForm.set("SKIP_COLL_TIME", "0");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        
        return multipleConfigForm;
    }
    
    /**
     * Marks a form boolean true for each update type saved on the task. For severity-rated types
     * it also loads their severity checkboxes. Types that are not saved keep whatever the form
     * already held.
     */
    public DynaActionForm initialiseFormWithUpdates(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            
            DataObject updatesDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            // This join is built but never added to the query, so rows come from APDTaskToUpdates
            // alone.
            Join updateDefJoin = new Join("APDTaskToUpdates", "UpdateDefinition", new String[]{"UPDATE_ID"}, new String[]{"UPDATEID"}, Join.INNER_JOIN);
            Column taskColumns = Column.getColumn("APDTaskToUpdates", "*");
            selectQuery.addSelectColumn(taskColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            
            updatesDo = SyMUtil.getPersistence().get(selectQuery);
            
            if(!updatesDo.isEmpty()) {
                
                JSONObject supportedUpdatedJson = getSupportedUpdateTypeJson();
                
                Iterator it = updatesDo.getRows("APDTaskToUpdates");

                Boolean isSelected = true;
                while(it.hasNext()) {
                    Row resRow = (Row)it.next();
                    int updateId = (int)resRow.get("UPDATE_ID");
                    // getString throws for an UPDATE_ID not in the supported-type JSON, and that
                    // ends the whole loop, not just the one row.
                    String updateType = supportedUpdatedJson.getString(updateId+"");
                    
                    multipleConfigForm.set(updateType, isSelected);
                        
                    // Only these types have per-severity settings. initialiseFormWithSeverities
                    // reads PLATFORM_ID from the form, so it must be set before this runs.
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") || updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") 
                            || updateType.equalsIgnoreCase("CRITICAL_UPDATE") || updateType.equalsIgnoreCase("UPDATES")
                            || updateType.equalsIgnoreCase("SERVICE_PACKS") || updateType.equalsIgnoreCase("OPTIONAL_UPDATES")) {
                        initialiseFormWithSeverities(taskId, updateId, multipleConfigForm);
                    }
                }

            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Loads email alert settings. With no stored row the form gets defaults: notifications off,
     * empty email, attachment formats 1, and both intervals 3 hours.
     */
    public DynaActionForm updateAlertSettingsInForm(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            //Alert settings
                String email = "";
                int reportTime = 3;
                int attachmentFormatForFailure = 1;
                int attachmentFormatForReport = 1;
                int emailDuration = 3;
                boolean emailEnabled = false;
                boolean failedNotifyEnable = false;
                boolean reportNotify = false;
                boolean failedAttachment = false;
                boolean scanAttachment = false;
                boolean downloadAttachment = false;
                boolean deploymentAttachment = false;

                DataObject alertsDo = null;
                alertsDo = patchConfigUtil.getTaskNotifyDo(taskId);

                if(!alertsDo.isEmpty()) {
                    Row alertRow = alertsDo.getRow("AlertSettingsForAPD");
                    
                    // Email is considered enabled whenever an alert row exists, whatever its flags
                    // say.
                    emailEnabled = true;
                    
                    email = (String)alertRow.get("EMAIL_ADDR");
                    failedAttachment = ((Boolean)alertRow.get("NEED_ATTACHMENT_FOR_FAILURE")).booleanValue();
                    scanAttachment = ((Boolean)alertRow.get("NEED_SCAN_ATTACHMENT")).booleanValue();
                    downloadAttachment = ((Boolean)alertRow.get("NEED_DOWNLOAD_ATTACHMENT")).booleanValue();
                    deploymentAttachment = ((Boolean)alertRow.get("NEED_DEPLOYMENT_ATTACHMENT")).booleanValue();
                    attachmentFormatForFailure = ((Integer)alertRow.get("ATTACHMENT_FORMAT")).intValue();
                    attachmentFormatForReport = ((Integer)alertRow.get("DEPLOY_STATUS_ATTACHMENT_FORMAT")).intValue();
                    reportNotify = ((Boolean)alertRow.get("REPORT_NOTIFY_ENABLE")).booleanValue();
                    failedNotifyEnable = ((Boolean)alertRow.get("FAILED_NOTIFY_ENABLE")).booleanValue();
                    if(failedNotifyEnable){
                       Long failedNotifyTaskId = (Long)alertRow.get("FAILURE_NOTIFY_TASK_ID");
                       if(failedNotifyTaskId != null){
                            Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(failedNotifyTaskId);
                            if(periodicTimePeriod != null){
                                // The scheduler period is divided by 3600, so it is taken as
                                // seconds and shown in whole hours; 7200 becomes 2. A period under
                                // an hour becomes 0.
                                emailDuration = periodicTimePeriod.intValue()/3600;
                            }
                       }
                    }
                    if(reportNotify){
                       Long reportNotifyTaskId = (Long)alertRow.get("REPORT_NOTIFY_TASK_ID");
                       if(reportNotifyTaskId != null){
                            Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(reportNotifyTaskId);
                            if(periodicTimePeriod != null){
                                reportTime = periodicTimePeriod.intValue()/3600;
                            }
                       }
                    }
                }
                
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", emailEnabled);
                multipleConfigForm.set("ENABLE_FAILED_NOTIFY", failedNotifyEnable);
                multipleConfigForm.set("ENABLE_REPORT_NOTIFY", reportNotify);
                multipleConfigForm.set("EMAIL", email);
                multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE", failedAttachment);
                multipleConfigForm.set("NEED_SCAN_ATTACHMENT", scanAttachment);
                multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT", downloadAttachment);
                multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT", deploymentAttachment);
                multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE", attachmentFormatForFailure);
                multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT", attachmentFormatForReport);
                multipleConfigForm.set("EMAIL_DURATION", emailDuration);
                multipleConfigForm.set("REPORT_TIME", reportTime);
                
        } catch(Exception ee){
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Exposes the task's expiry settings as the request attribute expiryHash. The same request is
     * returned to allow chaining.
     */
    public HttpServletRequest initialiseFormWithExpirySettings(Long taskId, HttpServletRequest request) {
        
        try {
            
            //Expiry Settings
            Hashtable expiryHash = patchConfigUtil.getAPDExpirySettings(taskId);
            request.setAttribute("expiryHash", expiryHash);
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return request;
    }
    
    /**
     * Loads the approved-before-N-days filter. With a row, a stored -1 is shown as 0. With no row,
     * -1 is put in the form, so -1 on the form means no filter, not 0 days.
     */
    public DynaActionForm initialiseFormWithApprovalDate(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            //Approved days
                Criteria crit = new Criteria(Column.getColumn("APDTaskToDays","TASK_ID"), taskId, QueryConstants.EQUAL);

                DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays",crit);
                if(!dataObject.isEmpty())
                {
                    // Only the first matching row is used; any others are ignored.
                    Row r = (Row)dataObject.getRows("APDTaskToDays").next();
                    Integer days = (Integer)r.get("DAYS");
                    Integer type = (Integer)r.get("DATE_TYPE");
                    if(days == -1)
                    {
                        days = 0;
                    }
                    multipleConfigForm.set("PATCHES_APPROVED_BEFORE", days);
                    multipleConfigForm.set("DATE_TYPE", type);
                }
                else {
                    multipleConfigForm.set("PATCHES_APPROVED_BEFORE", -1);
                    multipleConfigForm.set("DATE_TYPE", 0);
                }
        
         }catch(Exception e) {
             e.printStackTrace();
         }

        return multipleConfigForm;
    }
    
    /**
     * Sets <TYPE>_<SEVERITY> booleans for one update id. The prefix depends on updateId and on the
     * form's PLATFORM_ID, which must be an Integer because it is unboxed to int.
     */
    public DynaActionForm initialiseFormWithSeverities(Long taskId, Integer updateId, DynaActionForm multipleConfigForm) {
        
        try {
            
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, QueryConstants.EQUAL);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            int platformId = (int)multipleConfigForm.get("PLATFORM_ID");

            if(!severityDO.isEmpty()) {

                String updateType = "SECURITY";

                // The checks run in this order and later matches override earlier ones. Ids 1 and
                // 3 on platform 1 give MS_NON_SECURITY, 5 gives SP, 10 (or 11 on platform 1) gives
                // OPTIONAL_UPDATES, 2 gives THIRDPARTY, and everything else stays SECURITY.
                if(updateId == 2) {
                        updateType = "THIRDPARTY";
                }
                
                if((updateId == 1 || updateId == 3) && platformId == 1) {
                        updateType = "MS_NON_SECURITY";
                }
                
                if(updateId == 5){
                    updateType = "SP";
                }
                else if(updateId == 10 || (updateId == 11 && platformId == 1)){
                    updateType = "OPTIONAL_UPDATES";
                }
                
                Iterator it = severityDO.getRows("APDTaskToSeverity");

                while(it.hasNext()) {
                    Row severityRow = (Row)it.next();
                    Integer severityId = (Integer)severityRow.get("SEVERITY_ID");
                    Boolean status = (Boolean)severityRow.get("STATUS");
                    // Severity ids map as 4 critical, 3 important, 2 moderate, 1 low and 0
                    // unrated. Other ids are ignored.
                    if(severityId == 4) {
                        multipleConfigForm.set(updateType+"_CRITICAL", status);
                    }
                    else if(severityId == 3) {
                        multipleConfigForm.set(updateType+"_IMPORTANT", status);
                    }
                    else if(severityId == 2 && !updateType.equalsIgnoreCase("SP")) {
                        multipleConfigForm.set(updateType+"_MODERATE", status);
                    }
                    else if(severityId == 1) {
                        multipleConfigForm.set(updateType+"_LOW", status);
                    }
                    else if(severityId == 0) {
                        multipleConfigForm.set(updateType+"_UNRATED", status);
                    }
                }
                
            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Loads the application filters: type 0 is Microsoft and type 1 is third party. A FILTER_TYPE
     * of 0 stores no list. Otherwise the product ids are joined with commas, e.g. "12,45".
     */
    public DynaActionForm initialiseFormWithApplications(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            
            //Get Microsoft Applications
            DataObject applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 0);

            if(!applicationDO.isEmpty()) {
                // The filter-type row is assumed to be there whenever the DataObject is not empty.
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeMsAppType", msAppType);
                if(msAppType != 0)
                {
                    String selectedMSApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while(it.hasNext())
                    {
                        Row r = (Row)it.next();
                        Integer proID = (Integer)r.get("PRODUCT_ID");
                        if(selectedMSApplications.equalsIgnoreCase(""))
                        {
                                selectedMSApplications = proID+"";
                        }
                        else
                        {
                                selectedMSApplications = selectedMSApplications+","+proID+"";
                        }
                    }
                    multipleConfigForm.set("selectedMSApplications", selectedMSApplications);
                }
            }

            //Get Third Party Applications
            applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 1);

            if(!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeTPAppType", tpAppType);

                if(tpAppType != 0)
                {
                    String selectedTPApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while(it.hasNext())
                    {
                        Row r = (Row)it.next();
                        Integer proID = (Integer)r.get("PRODUCT_ID");
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        // Third-party products with no name are left out of the list. Microsoft
                        // ids are all kept.
                        if(proName != null && !proName.equalsIgnoreCase(""))
                        {
                            if(selectedTPApplications.equalsIgnoreCase(""))
                            {
                                    selectedTPApplications = proID+"";
                            }
                            else
                            {
                                    selectedTPApplications = selectedTPApplications+","+proID+"";
                            }
                        }
                    }
                    multipleConfigForm.set("selectedTPApplications", selectedTPApplications);
                }
            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    //----------Supporting methods-----------
    
    public DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable)
    {
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable(fromTable));
            Join join = new Join(fromTable, linkTable, new String[]{commonCol} , new String[]{commonCol}, Join.INNER_JOIN);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addJoin(join);
            Criteria crit = new Criteria(Column.getColumn(linkTable, compareCol), compareID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            DataObject instanceDO = SyMUtil.getPersistence().get(sq);
            return instanceDO;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
}
