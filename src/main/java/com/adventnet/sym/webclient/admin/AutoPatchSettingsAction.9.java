package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AutoPatchSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    
    public ActionForward showDownloadDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In showDownloadDetails method.., historyId :" + request.getParameter("historyId"));
            
            String viewName = "";
            // A missing or non-numeric historyId or taskId throws NumberFormatException. The catch
            // block handles it, so bad links get the error page rather than an unhandled
            // exception.
            Long historyId  = new Long(request.getParameter("historyId"));
            Long taskID  = new Long(request.getParameter("taskId"));
            request.setAttribute("selectedTreeElem", "apd");
            request.setAttribute("disablecustomerfilter", "true");
            // The current time is stored in the session under currentRefreshTime each time this
            // view is shown.
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());           
            
            String dloadStatus = request.getParameter("dloadStatus");
            if(dloadStatus != null) {
                request.setAttribute("dloadStatus", dloadStatus);
            }
            
            if(historyId != null) {
                request.setAttribute("historyId", historyId);
            }

            if(request.getParameter("isDownLoadFailed") != null){
                request.setAttribute("isDownLoadFailed",request.getParameter("isDownLoadFailed"));
            }
            
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");

            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
             
            // A taskId with no TaskDetails data goes to the emptyPage forward instead of an error.
            if(taskDO.isEmpty()){
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }

            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String)taskRow.get("TASKNAME");
            // The task name is cut at its last "__", and only the part before it is shown as the
            // label. A name without "__" gives -1, and substring then throws. The catch below
            // turns that into the configFailure forward.
            int position = tname.lastIndexOf("__");
            String label = tname.substring(0, position);
            // taskName and taskId are kept in the session, not just the request, so they remain
            // available to later requests in the same session.
            request.getSession().setAttribute("taskName", label);
            request.getSession().setAttribute("taskId", taskID);
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("downloadDetailsTable");
            logger.log(Level.INFO, "Leaving showDownloadDetails....");
            
            String hideDownloadButton = "true";
            int taskCollStatus = this.patchConfigUtil.gettaskCollectionStatus(taskID);
            
            // The download button stays hidden unless the task collection status is exactly 1 or
            // 15.
            if(taskCollStatus == 1 || taskCollStatus == 15){
                hideDownloadButton = "false";
            }
            request.getSession().setAttribute("hideDownloadButton", hideDownloadButton);
            // selectedTab is required. If it is absent, the equals call throws and the request
            // goes to configFailure. Only the exact value "PatchMgmt" picks the patch-management
            // page; any other value falls back to the Admin page.
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward("viewDownloadDetailsPage1");
            } else{
                request.getSession().setAttribute("selectedTab", "Admin");
                return actionmapping.findForward("viewDownloadDetailsPage");
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing download details... ", exp);
            // Every failure in this view is reported with code 1002 and the configFailure forward.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }
    
    public ActionForward showPatchDeploymentDetails(ActionMapping actionmapping, ActionForm actionform, 
                                              HttpServletRequest request, 
                                              HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In showPatchDeploymentDetails method.......");            
            String viewName = "";
            Long taskID  = new Long(request.getParameter("taskId"));
            String depStatusId = request.getParameter("depStatusId");
             
            String isFailedView = "false";
            String pageTitle = I18N.getMsg("dc.common.MISSING_PATCHES");
            String pageDesc = I18N.getMsg("dc.patch.xml.description13");
            
            // A depStatusId parameter of any value, even empty, switches the page to the
            // failed-patches title and description.
            if(depStatusId != null) {
                isFailedView = "true";
                pageTitle = I18N.getMsg("dc.patch.xml.Failed_Patches");
                pageDesc = I18N.getMsg("dc.patch.xml.description12");
            }
            
            request.setAttribute("isFailedView", isFailedView);
            request.setAttribute("pageTitle", pageTitle);
            request.setAttribute("pageDesc", pageDesc);
            
            request.getSession().setAttribute("taskId", taskID);
            request.setAttribute("selectedTreeElem", "apd");

            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
             
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            
            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String)taskRow.get("TASKNAME");
            int position = tname.lastIndexOf("__");
            // The label is cut at the last "__" the same way as in showDownloadDetails. A TASKNAME
            // without "__" ends in the configFailure forward, not a page.
            String label = tname.substring(0, position);
            request.getSession().setAttribute("taskName", label);
            
            Long resourceId  = new Long(request.getParameter("resourceId"));
            String resName = SYMClientUtil.getNameOfResource(resourceId);
            request.setAttribute("resName", resName);
            
            PatchUtil patchutil = PatchUtil.getInstance();
            Long lastScanTime = patchutil.getLastSuccessfulScanTime(resourceId);
            
            // Both 0 and -1 mean no usable scan time, and the page shows "NA" instead of a
            // formatted time.
            if (lastScanTime != 0 && lastScanTime != -1) 
            {
                Utils ut = new Utils();
                request.setAttribute("reportGeneratedTime",Utils.getTime(lastScanTime));
            } else {
                request.setAttribute("reportGeneratedTime","NA");
            }
            
            // The optional values below are added to resourceDetails only when non-null, so the
            // page must handle any of them being absent.
            Hashtable resourceDetails = patchutil.getOSDetails(resourceId);
            String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceId);
            
            if (remoteOffcieName != null) {
                resourceDetails.put("remoteOffcieName", remoteOffcieName);
            }
            
            // The name of the last logged-in user is added only when a value is found.
            String lastLoggedUserName = InvReportsUtil.getInstance().getUserName(resourceId);
            
            if (lastLoggedUserName != null) {
                resourceDetails.put("lastLoggedUserName", lastLoggedUserName);
            }
            
            String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceId);
            
            if (nameSpace != null) {
                resourceDetails.put("nameSpace",nameSpace);
            }
            
            String health = patchutil.getResourceHealthStatus(resourceId);
            
            if (health != null) {
                resourceDetails.put("health",health);
            }
            
            String resIP = SoMUtil.getInstance().getResourceIP(resourceId);
            
            if (resIP != null) {
                resourceDetails.put("resIP",resIP);
            }
            request.setAttribute("resourceDetails", resourceDetails);
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");
            logger.log(Level.INFO, "Leaving showDownloadDetails....");
            // selectedTab is required here as in showDownloadDetails. Only "PatchMgmt" selects the
            // patch-management forward and loads the applicable patch count.
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward("viewPatchDeploymentDetailsPage1");
            } else{
                request.getSession().setAttribute("selectedTab", "Admin");
                return actionmapping.findForward("viewPatchDeploymentDetailsPage");
            }
            
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }
    
    /**
     * Each supported update type whose form flag is true is written to APDTaskToUpdates. Only
     * SECURITY_UPDATE and THIRD_PARTY_UPDATE also get severity rows. Any failure is printed and
     * swallowed, so the caller cannot tell a partial save from a full one.
     */
    private void populateTaskToUpdates(Long taskId, DynaActionForm multipleConfigForm)
    {
        try{
            
            JSONObject supportedUpdatesJson  =  getSupportedUpdateTypeJson();
            Iterator keys = supportedUpdatesJson.keys();
            
            while(keys.hasNext()){
                String updateIdStr = (String)keys.next();
                Integer updateId = Integer.parseInt(updateIdStr);
                String updateType = supportedUpdatesJson.getString(updateIdStr);
                // A null form value counts as not selected, the same as false.
                Boolean updateValue = (Boolean) multipleConfigForm.get(updateType);
                if(updateValue != null && updateValue ){
                    patchConfigUtil.addToTaskToUpdates(taskId, updateId);
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") ){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId);
                    }
                    else if(updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") ){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId);
                    }
                }
                
            }
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * This map links update ids to form property names. It is used both to save the form
     * (populateTaskToUpdates) and to reload it (initialiseFormWithUpdates). An id stored in
     * APDTaskToUpdates must stay in this map, and the names must match the form's property names.
     * A new JSONObject is built on every call, so callers never share it.
     */
    private JSONObject getSupportedUpdateTypeJson(){
        
        JSONObject supportedUpdatesJson = new JSONObject();
        try{
             supportedUpdatesJson.put("0","SECURITY_UPDATE");
             supportedUpdatesJson.put("1","CRITICAL_UPDATE");
             supportedUpdatesJson.put("2","THIRD_PARTY_UPDATE");
             supportedUpdatesJson.put("3","UPDATES");
             supportedUpdatesJson.put("4","DEFINITION_UPDATES");
             supportedUpdatesJson.put("5","SERVICE_PACKS");
             supportedUpdatesJson.put("6","FEATURE_PACKS");
             supportedUpdatesJson.put("7","ROLLUPS");
             supportedUpdatesJson.put("8","TOOLS");
             supportedUpdatesJson.put("9","DRIVER");
             supportedUpdatesJson.put("10","OPTIONAL_UPDATES");
             supportedUpdatesJson.put("11","PREVIEW_ROLLUPS");
        }catch(Exception ee){
            ee.printStackTrace();
        }
        
        return supportedUpdatesJson;
    }
    
    /**
     * A severity row is written only when its form flag is non-null, and the stored STATUS may be
     * true or false. A null flag leaves that severity without a row. On reload, that property is
     * then left unset in the form.
     */
    private void populateTaskToSeverities(Long taskId, DynaActionForm multipleConfigForm, Integer updateId){
        try{
            String updateType = "SECURITY";
            // Id 2 is THIRD_PARTY_UPDATE in getSupportedUpdateTypeJson, so it uses the THIRDPARTY
            // form prefix. Every other id uses SECURITY. For example, id 2 reads
            // THIRDPARTY_CRITICAL and id 0 reads SECURITY_CRITICAL.
            if(updateId == 2){
                updateType = "THIRDPARTY";
            }
            
            // Severity ids: 4 critical, 3 important, 2 moderate, 1 low, 0 unrated
            Boolean severityStatus = (Boolean) multipleConfigForm.get(updateType+"_CRITICAL");
            Integer severityId = new Integer(4);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_IMPORTANT");
            severityId = new Integer(3);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_MODERATE");
            severityId = new Integer(2);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_LOW");
            severityId = new Integer(1);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_UNRATED");
            severityId = new Integer(0);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * Category 0 holds the Microsoft application selection and category 1 holds the third-party
     * one. Both rows are always written, even when the form values are null.
     */
    private void populateTaskToApplications(Long taskId, DynaActionForm multipleConfigForm){
        try{
            Integer msAppTYpe = (Integer) multipleConfigForm.get("includeMsAppType");
            Integer tpAppTYpe = (Integer) multipleConfigForm.get("includeTPAppType");
            String msApplications = (String) multipleConfigForm.get("selectedMSApplications");
            String tpApplications = (String) multipleConfigForm.get("selectedTPApplications");
            patchConfigUtil.addToTaskApplications(taskId, new Integer(0), msAppTYpe, msApplications);
            patchConfigUtil.addToTaskApplications(taskId, new Integer(1), tpAppTYpe, tpApplications);            
            
        }catch(Exception ee){
            ee.printStackTrace();
        }      
    }
    
    /**
     * The task keeps at most one APDTaskToDays row. An existing row is updated in place; otherwise
     * a new one is added. If several rows somehow exist, only the first one returned is changed.
     */
    private void populateTaskToDays(Long taskId, int days, int type) {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, 0);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if (dataObject.isEmpty()) 
            {
                Row r = new Row("APDTaskToDays");
                r.set("TASK_ID", taskId);
                r.set("DAYS", days);
                r.set("DATE_TYPE", type);
                dataObject.addRow(r);
                SyMUtil.getPersistence().add(dataObject);
            }
            else
            {
                Row r = (Row) dataObject.getRows("APDTaskToDays").next();
                r.set("DAYS", days);
                r.set("DATE_TYPE", type);
                dataObject.updateRow(r);
                SyMUtil.getPersistence().update(dataObject);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * The delete helpers remove every row for the task in their table. Errors are printed and not
     * rethrown, so a failed delete leaves older rows in place without any signal to the caller.
     */
    private void deleteTaskToUpdate(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, 0);
            DataAccess.delete(criteria);            
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
    }
    private void deleteTaskToSeverity(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToSeverity", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, 0);
            DataAccess.delete(criteria);
            
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    private void deleteTaskToApplications(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, 0);
            DataAccess.delete(criteria);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    } 
    
    private void deleteTaskToDays(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToDays", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, 0);
            DataAccess.delete(criteria);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    } 
    
    private DynaActionForm initialiseFormWithUpdates(Long taskId, DynaActionForm multipleConfigForm)
    {
        try
        {
            DataObject updatesDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            Join join = new Join("APDTaskToUpdates", "UpdateDefinition", new String[] {"UPDATE_ID"}, new String[] {"UPDATEID"}, 2);
            Column taskColumns = Column.getColumn("APDTaskToUpdates", "*");
            selectQuery.addSelectColumn(taskColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn, taskId, 0);
            selectQuery.setCriteria(criteria);            
            updatesDo = SyMUtil.getPersistence().get(selectQuery);
            if (!updatesDo.isEmpty()) {
                JSONObject supportedUpdatedJson = getSupportedUpdateTypeJson();
                Iterator it = updatesDo.getRows("APDTaskToUpdates");
                // Any row in APDTaskToUpdates means the type was selected, so the form flag is
                // always set to true. Types without a row keep whatever value the form already
                // had.
                Boolean isSelected = Boolean.TRUE;
                while (it.hasNext()) {
                    Row resRow = (Row) it.next();
                    int updateId = (Integer) resRow.get("UPDATE_ID");
                    // An UPDATE_ID missing from the map makes getString throw. The catch below
                    // then stops processing, so the remaining rows are not loaded into the form.
                    String updateType = supportedUpdatedJson.getString(updateId +"");
                    multipleConfigForm.set(updateType, isSelected);
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") ||
                       updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") )
                    {
                        initialiseFormWithSeverities(taskId, updateId, multipleConfigForm);
                    }
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        
        return multipleConfigForm;
    }
    
    /**
     * When a task has no APDTaskToDays row, the form gets PATCHES_APPROVED_BEFORE -1 and DATE_TYPE
     * 0 as its defaults.
     */
    private DynaActionForm initialiseFormWithApprovalDate(Long taskId, DynaActionForm multipleConfigForm)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, 0);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if (dataObject.isEmpty()) 
            {
                multipleConfigForm.set("PATCHES_APPROVED_BEFORE", -1);
                multipleConfigForm.set("DATE_TYPE", 0);
                
            }
            else{
                Row r = (Row) dataObject.getRows("APDTaskToDays").next();
                Integer days = (Integer)r.get("DAYS");
                Integer type = (Integer)r.get("DATE_TYPE");
                multipleConfigForm.set("PATCHES_APPROVED_BEFORE", days);
                multipleConfigForm.set("DATE_TYPE", type);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return multipleConfigForm;
    }
    
    /**
     * This reverses populateTaskToSeverities. Each stored SEVERITY_ID (0 to 4) is turned back into
     * the matching _CRITICAL/_IMPORTANT/_MODERATE/_LOW/_UNRATED property. The prefix rule for id 2
     * must stay the same in both methods.
     */
    private DynaActionForm initialiseFormWithSeverities(Long taskId, Integer updateId, DynaActionForm multipleConfigForm){
        try{
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, 0);
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, 0);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            if(!severityDO.isEmpty()){ 
                String updateType = "SECURITY"; 
                if(updateId == 2){
                    updateType = "THIRDPARTY";
                }
                
                Iterator it = severityDO.getRows("APDTaskToSeverity");
                while(it.hasNext()){
                    Row severityRow = (Row)it.next();
                    Integer severityId = (Integer)severityRow.get("SEVERITY_ID");
                    Boolean status = (Boolean) severityRow.get("STATUS");
                    if(severityId == 4){
                        multipleConfigForm.set(updateType+"_CRITICAL", status);
                    }
                    else if(severityId == 3){
                        multipleConfigForm.set(updateType+"_IMPORTANT", status);
                    }
                    // Only one branch can match for a given id, so the mix of else-if and plain if
                    // gives the same result.
                    if(severityId == 2){
                        multipleConfigForm.set(updateType+"_MODERATE", status);
                    }
                    if(severityId == 1){
                        multipleConfigForm.set(updateType+"_LOW", status);
                    }
                    if(severityId == 0){
                        multipleConfigForm.set(updateType+"_UNRATED", status);
                    }
                }
            }
                        
        }catch(Exception ee){
                ee.printStackTrace();
        }
        return multipleConfigForm;
    }
}
