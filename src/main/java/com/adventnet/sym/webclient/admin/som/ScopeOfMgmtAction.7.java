package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.license.DCCoreLicenseUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ScopeOfMgmtAction extends DispatchAction 
{
    private Logger somLogger = Logger.getLogger("SoMLogger");
    DCEventLogUtil eventUtil = null;
    //viewSyncData() - shows the AD sync page
    
    public ActionForward viewSyncData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        request.setAttribute("defaultCustomerId", customerId);
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties  msgProperty = msgPro.getPropertiesList("SOM_POLICY_MSG",null,customerId, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess",mstCreationStatus);
        String mst_creation_inprogress=(String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
        String date=I18N.getMsg("dc.som.som_policy.Sync_not_performed_yet", new Object[0]);
        request.setAttribute("selectedTreeElem", "SoMPolicy");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "AdSoMSync");
        request.setAttribute("syncInprogress", SyMUtil.getSyMParameter("som_ad_sync_inprogress"));
        Long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        String  isAgentInstallInProgress = SyMUtil.getUserParameter(userId, "agent_installation_inprogress");
        if(isAgentInstallInProgress!=null && isAgentInstallInProgress.equals("true")){
            request.setAttribute("agentInstallInProgress", isAgentInstallInProgress);
        }
        new BranchOfficeConf().getAllBranches(request);
        try {
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                SoMUtil.getInstance().updateOsPlatformDetails(request);
            }
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        }catch(Exception ex){
            somLogger.log(Level.WARNING, "Exception while gettind mac enable details "+ex);
        }
        try {
            Long custId = MSPWebClientUtil.getCustomerID(request);
            Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
            if(syncRow!=null){
                Long syncTime =  (Long)syncRow.get("LAST_SYNC_TIME");
                if((syncTime)!=0){
                    date = SyMUtil.getDate(syncTime);
                }
                Long nextRunTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("ADSoMSynchScheduler");
                if(nextRunTime!=0){
                    request.setAttribute("nextRunTime", SyMUtil.getDate(nextRunTime));
                }
            }
            List adDomainList = SoMUtil.getInstance().getADManagedDomainNames();
            request.setAttribute("AdDomainList", adDomainList);
            Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
            String isConfigured = "true";
            if(policyRow==null){
                isConfigured = "false";
            }
            request.setAttribute("isConfigured",isConfigured);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE , " Exception in viewSyncData ",e);
        }
        request.setAttribute("lastSyncTime", date);
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AdSoMCompAddedCV");
		if(!request.isUserInRole("Common_Write")) {
			request.setAttribute("setFooter",false);
			return mapping.findForward("notAuthorized");
		}
        return mapping.findForward("soMAdSyncPage");
    }
    
    //getSyncProgress() it is used while sync is in progress-asynchronous call
    
    public ActionForward getSyncProgress(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        String progress = SyMUtil.getSyMParameter("som_ad_sync_inprogress");
        if(progress.equals("false")) {
            Long custId = MSPWebClientUtil.getCustomerID(request);
            Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
            if(syncRow!=null){
                Long syncTime =  (Long)syncRow.get("LAST_SYNC_TIME");
                if((syncTime)!=0){
                    progress = SyMUtil.getDate(syncTime);
                }
            }
        }else{
           Thread.sleep(20000);
        }
        PrintWriter out = response.getWriter();
        out.write(progress);
        return null;
    }
    
    //syncSoMADNow() - to Refresh the AD-list
    
    public ActionForward syncSoMADNow(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        String isComplete = request.getParameter("updateType");
        Properties attributes = new Properties();
        attributes.put("UPDATE_TYPE",isComplete);
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        String i18n = isComplete.equals("true") ? "dc.admin.som.event_logs.som_policy_manual_sync_all" : "dc.admin.som.event_logs.som_policy_manual_sync_only_modified";
        DCEventLogUtil.getInstance().addEvent(216, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false, customerID);
        SyMUtil.updateSyMParameter("som_ad_sync_inprogress","true");
        try{
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "ADUpdateTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            somLogger.log(Level.INFO,"Task info which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap+" and with " + "attributes" + " :: " + attributes);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.SoMAdSynchTask", taskInfoMap, attributes);
        }catch(Exception ex){
            somLogger.log(Level.SEVERE, "Exception in sync now of som ad sync ",ex);
        }
        return null;
    }
    
    //addOrRemoveSomAdSelectedComputer() - it is used for additionally selected computer-Add or Remove
    
    public ActionForward addOrRemoveSomAdSelectedComputer(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException  
    {
        String addComputer = request.getParameter("addComp");
        String deleComputer = request.getParameter("deleComp");
        Boolean installAgent = Boolean.parseBoolean(request.getParameter("startInstallAgent"));
        String[] addComp = null;
        try{
            if(addComputer != null && !addComputer.equals("")) {
               addComp = addComputer.split(",");
               int selectedCompCount = addComp.length;
               if(selectedCompCount>0){
                    FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
                    int  somCompCount = SoMUtil.getInstance().getAllSoMComputersCount((String) null);
                    somLogger.log(Level.INFO, "SoM computers count :"+somCompCount);
                    int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
                    somLogger.log(Level.INFO, "Managed computers count :"+managedCompCount);
                    somLogger.log(Level.INFO, "Selected computers count :"+selectedCompCount);
                    int totalCount  = managedCompCount + selectedCompCount;
                    if(freeEditionHandler.isFreeEdition()){
                        somLogger.log(Level.FINEST, "FREE EDITION");
                        totalCount = somCompCount + selectedCompCount;
                        somLogger.log(Level.INFO, "Free Edition: Total [SoM + Selected]computers count :"+totalCount);
                        int freeEdnComputers = freeEditionHandler.getFreeEditionComputers();
                        if(totalCount > freeEdnComputers){
                            response.getWriter().write(I18N.getMsg("dc.common.FREE_EDITION_COMP_CNT", new Object[]{freeEdnComputers}));
                            return null;
                        } 
                    }
                    Long userID = null;
                    userID =SYMClientUtil.getCurrentlyLoggedInUserID(request);
                    List resource =  SoMUtil.getInstance().addSomADSycnToSoM(addComp, userID);
                    eventUtil = DCEventLogUtil.getInstance();
                    Long customerId = MSPWebClientUtil.getCustomerID(request);
                    request.getLocale();
                    String i18n = "desktopcentral.webclient.admin.som.som_defined_success";
                    Object remarksArgs = ""+resource.size();                
                    eventUtil.addEvent(201, request.getUserPrincipal().getName(), null, i18n, remarksArgs, false, customerId);
                    if(installAgent) { 
                        somLogger.log(Level.INFO, "Reg Edition: Total [Managed + Selected]computers count :"+totalCount);
                        if(DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(totalCount) && !LicenseProvider.getInstance().isEndpointServiceEnabled()) {
                           String noOfComputer = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                           int noOfCom = Integer.valueOf( noOfComputer);
                           int remCom = noOfCom - managedCompCount;
                           String msg = null;
                           String storeUrl = DCCoreLicenseUtil.getStoreUrl();
                           if(remCom != 0) {
                                msg = I18N.getMsg("dc.webclient.som.addcomputer.purchase_license_mgs", new Object[]{noOfCom, managedCompCount, remCom, storeUrl});
                           }
                           else {
                               msg = I18N.getMsg("dc.som.somListPage.purchase_license_msg", new Object[]{noOfCom, storeUrl});
                           } 
                           response.getWriter().write(msg);
                           return null;
                        }
                        else {
                           somLogger.log(Level.INFO, "Agent installation started");
                           SoMUtil.getInstance().startAgentInstallation(resource,userID,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()); 
                        }
                    }  
               }
           }
        }catch(Exception ex){
            somLogger.log(Level.SEVERE, "Exception while adding comp to som",ex);
            try {
                response.getWriter().write(I18N.getMsg("dc.som.addcomputer.pbm_while_adding_comp", new Object[0]));
            } catch (Exception ex1) {
                somLogger.log(Level.SEVERE, null, ex1);
            }
            return null;
        }
        try{
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            if(deleComputer != null && !deleComputer.equals("")) {
                String[] deleComp = deleComputer.split(",");
                List res = new ArrayList();
                for(int i=0;i<deleComp.length;i++) {
                    res.add(Long.parseLong(deleComp[i]));
                }
                Object resourceIDs[] = res.toArray();
                SoMUtil.getInstance().removeComputers(resourceIDs, userId);
                ResourceDataPopulator.deleteComputer(resourceIDs); 
            }
        }catch(Exception e){
            somLogger.log(Level.SEVERE , " Exception while removing computer from AD to som",e);
            try {
                response.getWriter().write(I18N.getMsg("dc.som.deleteComp.pbm_while_deleting_comp", new Object[0]));
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, null, ex);
            }
            return null;
        }
        response.getWriter().write("true");
        return null;
    }
    
    //disableSoMPolicy() -Scheduler disabling
    
    public ActionForward disableSoMPolicy(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        Long custId = MSPWebClientUtil.getCustomerID(request);
        try{
            Criteria cCust = new Criteria(new Column("SoMAdSyncDetails", "CUSTOMER_ID"), custId, 0);
            DataObject adSyncDo = SyMUtil.getPersistence().get("SoMAdSyncDetails", cCust);
            Row syncRow;
            if(adSyncDo.isEmpty()) {
                syncRow = new Row("SoMAdSyncDetails");                
            } else {
                syncRow = adSyncDo.getFirstRow("SoMAdSyncDetails");
            }
            syncRow.set("CUSTOMER_ID", custId);
            syncRow.set("ADD_ENABLED", false);
            syncRow.set("DELETE_ENABLED",false);
            if(adSyncDo.isEmpty()) {
                adSyncDo.addRow(syncRow);         
                SyMUtil.getPersistence().add(adSyncDo);
            } else {
                adSyncDo.updateRow(syncRow);
                SyMUtil.getPersistence().update(adSyncDo);
            }
            MessageProvider.getInstance().unhideMessage("SOM_POLICY_NOT_CONFIGURED");
            Properties disProp = new Properties();
            disProp.setProperty("workEngineId", "DesktopCentral");
            disProp.setProperty("workflowName", "ADSoMSynchTask");
            disProp.setProperty("schedulerName", "ADSoMSynchScheduler");
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "ADSoMSynchScheduler");
        }catch(Exception e){
            somLogger.log(Level.SEVERE , "Exception while disabling som policy ",e);
        }
        return null;
    }
}
