package com.adventnet.sym.webclient.admin.som;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentUpgradeManager;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.common.ErrorCodeHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class ScopeOfMgmtAction extends DispatchAction {

    private Logger somLogger = Logger.getLogger("SoMLogger");
    private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");

    public ActionForward showManagedComputersRead(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        try{
            request.getSession().setAttribute("selectedTab", "Home");
            request.setAttribute("setInnerTab", "computers");
            request.setAttribute("selectedTab", "Home");
            // PMP overrides the Home tab set just above, but only on the request attribute. The
            // session keeps "Home".
            if(CustomerInfoUtil.isPMP()){
                request.setAttribute("selectedTab","Admin");
            } 
            
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Settings_Write");
            // A user holding Settings_Write gets a null login id, so the counts below are not
            // limited to that user's computers.
            Long loginId = isAdmin ? null :ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            
            // Both branches use page 1800. MSP differs only in tool, report and view, and it does
            // not get defaultCustomerId.
            if(isMSP){
                request.setAttribute("toolID", String.valueOf(410));
                request.setAttribute("reportId", "42");
                request.setAttribute("viewName","MSPManagedComputers");//NO I18N
                request.setAttribute("pageId", "1800");
            }
            else {
                request.setAttribute("toolID", String.valueOf(41));
                request.setAttribute("defaultCustomerId",CustomerInfoUtil.getInstance().getDefaultCustomer());
                request.setAttribute("reportId", "41");
                request.setAttribute("viewName","SoMManagedComputers");//NO I18N
                request.setAttribute("pageId", "1800");
            }
            
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            Properties viewProps = new Properties();
            viewProps.put("TITLE", "Agent Installation");
            viewProps.put("DESCRIPTION", "The computers that are managed using Desktop Central");
            viewProps.put("VIEW_ID",  String.valueOf(41));
            viewProps.put("VIEW_NAME","SoMManagedComputers");//No I18N
            viewProps.put("IMAGE_NAME", "/images/scopeofmgmt.gif");//No I18N
            // The help link adds the tracking code and the cached DID value as query parameters.
            viewProps.put("HELP_URL", ProductUrlLoader.getInstance().getValue("dcUrl")+"/help"+"/configuring_desktop_central/defining_scope_of_management.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));//NO I18N
            request.setAttribute("viewProps", viewProps);
            //Caption -- Install status details
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null, (String)null, (Long)null, customerId,null,loginId,(Long)null);
            // The failed-install caption is set only when the count is positive, so the page must
            // handle the attribute being absent.
            if(installFailed > 0){
                request.setAttribute("installFailedComputersCountinSoM",String.valueOf(installFailed));
            }
            Long branchId = null;      
            String branchOffice = request.getParameter("branchOffice");
            if(branchOffice !=null && !branchOffice.equals("")){
                // A non-numeric branchOffice throws here and the whole page falls through to the
                // configFailure forward.
                branchId = new Long(branchOffice);
                request.setAttribute("branchId", branchOffice);
            }
            request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
            request.setAttribute("agentInstallStatusSummary", SoMUtil.getInstance().getInstallStatusSummary(null,(String)null,branchId,null,loginId,null));
            TreeMap somEnvObjects = new TreeMap();
            somEnvObjects = BrowserUtil.getSOMEnvObject(somEnvObjects);
            request.setAttribute("SOMObject",somEnvObjects);


            // This id is fetched even for admins, because the domain and custom-group lookups
            // below always need a user.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List allDomainList=null; 
            
            if(!DCCoreUserHandler.isUserManagingAllComputers(loginID)){
                allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            }else{ 
                allDomainList = SoMHandler.getInstance().getDomainsHavingComputersInSoM();
           }
            // A null list is replaced with an empty one so that the size attribute can always be
            // set.
            allDomainList  = allDomainList == null ? new ArrayList(): allDomainList;
            request.setAttribute("domainList",allDomainList );
            request.setAttribute("domainListSize",allDomainList.size()); 
            updateBranchOfficesToRequest(request);
            request.setAttribute("summarypage", "true");
            
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            // The flag is a field on the shared MessageProvider instance, so it stays false for
            // every caller until line 125 sets it back to true. If getPropertiesList throws, line
            // 125 is skipped and the flag is left false.
            msgPro.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = msgPro.getPropertiesList("SOM_MSG",null,customerID, request);
            msgPro.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties", msgProperty);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            // OS platform details are loaded only when Mac or Linux support is enabled for the
            // customer.
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
            	SoMUtil.getInstance().updateOsPlatformDetails(request);
            } 
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
            List customGpList  = DCCoreUserHandler.getUserMappingCG(loginID);
            // A null list is replaced with an empty one so that customGroupSize is always set.
            customGpList  = customGpList == null ? new ArrayList(): customGpList;
            request.setAttribute("customGpList",customGpList ); 
            request.setAttribute("customGroupSize",customGpList.size()); 
            return actionMapping.findForward("somListPageRead");
        }
        catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            // Any failure while building the page maps to error 1002 and the configFailure
            // forward.
            return SYMClientUtil.handleException(new SyMException(1002, exp),request,actionMapping, "configFailure");
        }
    
    }
    

    public ActionForward requireAgentUpgrade(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException {
        somLogger.log(Level.FINE," Inside Require Agent Upgrade Call ");        
        JSONObject jsonObj = new JSONObject();
        // The default is false, so an absent resourceId or any exception outside the inner try
        // still returns a valid JSON answer saying no upgrade.
        jsonObj.put("isUpgradeRequired",Boolean.FALSE.booleanValue());
        
        try{
            
        Object resourceId = request.getParameter("resourceId");
        
            
        if(resourceId!=null){  
                resourceId = Long.parseLong(String.valueOf(resourceId));
                DataObject platformDO = SoMUtil.getInstance().getComputerInfoFromDB1((Long)resourceId);
                Row platformRow  = platformDO.getRow("Computer");
                // A computer with no Computer row is handled as Windows and gets the version
                // check.
                boolean isWinMachine = Boolean.TRUE;
                
                if(platformRow != null){
                    int osType = (Integer)platformRow.get("OS_PLATFORM");//NO I18N
                    // 2 is Mac, 3 is Linux
                    isWinMachine = (osType!=2 && osType!=3) ;
                }
                
                if(isWinMachine){
                    try {
                        boolean agentVerCompatible = AgentRequestHandler.getInstance().checkAgentVersionCompatible((Long)resourceId);
                        if(!agentVerCompatible){                    
                            jsonObj.put("isUpgradeRequired",Boolean.TRUE.booleanValue());
                        }   
                    }catch (Exception ex) {
                        somLogger.log(Level.SEVERE, "Agent version not compatible - resource id "+resourceId, ex);
                        jsonObj.put("isUpgradeRequired",Boolean.TRUE.booleanValue());
                    }   
                    
                    // The response stays true even when the precheck fails and no upgrade is
                    // requested. The flag reports the need for an upgrade, not that one was
                    // started.
                    if(((Boolean)jsonObj.get("isUpgradeRequired")).booleanValue()){
                        boolean preUpgradeSuccess = AgentUpgradeManager.getInstance().precheckAgentUpgrade((Long)resourceId);
                        if(preUpgradeSuccess){
                            AgentUpgradeManager.getInstance().requestAgentUpgrade((Long)resourceId);
                        }
                    }
                }
        }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, " Require Agent Upgrade throws Exception ", ex);
        }
        // This runs after the try block, so a JSON body is written even when the lookup failed.
        response.addHeader("Content-Type", "application/json");//NO I18N
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    public ActionForward getAgentProgressInfoProps(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException {
        somLogger.log(Level.FINE," Inside getAgentProgressInfoProps Call ");        
        JSONObject jsonObj = new JSONObject();
        // The default is "in progress" because the client keeps polling while this is true. A
        // missing agentProps parameter or any exception therefore reports the upgrade as still
        // running.
        jsonObj.put("inProgress",Boolean.TRUE.booleanValue());
        try{
            
        Object resourceId = request.getParameter("agentProps");
        
        if(resourceId!=null){
            somLogger.log(Level.FINE, " Resource id obtained for agent progress info props is "+resourceId);
            resourceId = Long.parseLong(String.valueOf(resourceId));
            boolean upgradeInProgress = AgentUpgradeManager.getInstance().isUpgradeInProgress((Long)resourceId);
            jsonObj.put("inProgress",upgradeInProgress);
            if(!upgradeInProgress){
                DataObject managedDO = SoMUtil.getInstance().getManagedComputer((Long)resourceId);
                boolean upgradeSuccess = Boolean.FALSE;
                if(!managedDO.isEmpty()){
                    Long agentUpgradedOn = (Long)managedDO.getFirstValue("ManagedComputer","AGENT_UPGRADED_ON");
                    // An AGENT_UPGRADED_ON of -1 means no upgrade time is recorded. In that case
                    // the stored status is not used and the live version check decides success
                    // instead.
                    if(!agentUpgradedOn.equals(-1L)){
                        int upgradeStatus = (Integer)managedDO.getFirstValue("ManagedComputer","AGENT_STATUS");
                        upgradeSuccess = (upgradeStatus == 32);
                        jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        // agentYetToUpgrade is sent only on a failed recorded upgrade, so clients
                        // must treat the key as optional.
                        if(!upgradeSuccess)
                          jsonObj.put("agentYetToUpgrade",(upgradeStatus == 34));
                    }
                    else{
                        try {
                            upgradeSuccess = AgentRequestHandler.getInstance().checkAgentVersionCompatible((Long)resourceId);
                            jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        } 
                        catch (Exception ex) {
                            // A failed version check reports false here rather than leaving the
                            // key out, so agentUpgradeSuccess is always present on this branch.
                            jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        }
                    }
                            
                    if(!upgradeSuccess){
                        String remarks = (String)managedDO.getFirstValue("ManagedComputer","REMARKS");
                        String val = I18NUtil.transformRemarks(remarks,null);
                        // The client always gets a remarks string; a null transform result becomes
                        // the empty string.
                        val = (val==null)?"":val;
                        jsonObj.put("remarks",val);
                        Integer errCode = (Integer)DBUtil.getValueFromDB("ManagedComputerToErrCode","RESOURCE_ID",resourceId,"ERROR_CODE");//No I18N
                        String kbUrl="--";
                        if(errCode!=null){
                            kbUrl = ErrorCodeHandler.getInstance().getKBURL(errCode.longValue());
                        }
                        // "--" is the no-link value. KBUrl is added only when an error code row
                        // exists and yields a real URL.
                        if(!kbUrl.equals("--"))
                            jsonObj.put("KBUrl",kbUrl);
                    }
                }                
            }
        }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, " getAgentProgressInfoProps throws Exception ", ex);
        }
        response.addHeader("Content-Type", "application/json");//NO I18N
        response.getWriter().write(jsonObj.toString());
        return null;
    }
   
    public ActionForward preInstallAgent(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        boolean checkMacSettings =false;
        boolean checkLinuxSettings =false;
        agentInstallLogger.log(Level.INFO, "preInstallAgent start...");//No I18N
        try{
              String resID = request.getParameter("selectedComputer");
              // selectedComputer is a comma-separated list of resource ids; for example "101,102"
              // gives two entries. A missing parameter or a non-numeric id throws, the exception
              // is only logged, and no JSON body is written.
              String[] resIDs = resID.split(",");
              SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer")); 
              query.addJoin(new Join("ManagedComputer","Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2)); 
              Criteria criteria1=new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),  resIDs, 8);
              Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(22), 0));
              query.setCriteria(criteria);
              // This counts only the selected computers that match both criteria. It is returned
              // as preInstallRespText, separately from the total selection size.
              int installedComps = DBUtil.getRecordCount(query,"ManagedComputer","RESOURCE_ID"); 
              List resourceList=new ArrayList();
              Long customerId= CustomerInfoUtil.getInstance().getCustomerId();
              new AgentSettingsUtil();
              for(int i=0;i<resIDs.length;i++){
                  Long resourceID=new Long(resIDs[i]);
                 resourceList.add(resourceID);
              }
              // platform 2 is Mac
              ArrayList macResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{2});
              if(macResourceList.size() > 0){
                  if(SoMWebClientUtil.checkMacAgentSettings(customerId)){
                      checkMacSettings = true;
                  }
              }
              
              // platform 3 is Linux
              ArrayList linuxResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{3});
              if(linuxResourceList.size() > 0){
                  if(SoMWebClientUtil.checkLinuxAgentSettings(customerId)){
                      checkLinuxSettings = true;
                  }
              }
              
              int wanComps=0;
              // For MSP and SAS setups every selected computer counts as WAN. Otherwise only
              // Windows computers are passed to the WAN count, so Mac and Linux ones never add to
              // it.
              if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS() ){  
                 wanComps = resourceList.size();
              }
              else{
                  // platform 1 is Windows
                  ArrayList winResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{1});
                 wanComps = SoMUtil.getInstance().getWANComputerCount(winResourceList);
              }            
              JSONObject jsonObj = new JSONObject();
              jsonObj.put("preInstallRespText",installedComps);//No I18N
              // The total is the raw id count, so a duplicate id in the list is counted twice.
              jsonObj.put("totalComputerCount",resIDs.length);//No I18N
              jsonObj.put("wanComputerCount",wanComps);//No I18N
              jsonObj.put("checkMacAgentSettings",checkMacSettings);//No I18N
              jsonObj.put("macComputerCount",macResourceList.size());//No I18N
              jsonObj.put("checkLinuxAgentSettings",checkLinuxSettings);//No I18N
              jsonObj.put("linuxComputerCount",linuxResourceList.size());//No I18N
              response.addHeader("Content-Type", "application/json");//NO I18N
              // The body is written as UTF-8 bytes through the output stream. Other handlers here
              // use the writer instead, so the two must not be mixed within one response.
              response.getOutputStream().write(jsonObj.toString().getBytes("UTF-8"));//NO I18N
              response.getOutputStream().flush();
        }
        catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in preInstallAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "install agent end...");//No I18N
        return null;
    }
    
    public ActionForward installAgent(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        agentInstallLogger.log(Level.INFO, "install agent start...");//No I18N
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Push_Install");
        try{
            String firewallAndDCOMStatus = request.getParameter("firewallAndDCOMStatus");
            // Firewall and DCOM configuration is skipped entirely for SAS. A configuration failure
            // stops the install only when an error message exists for the status code. In that
            // case the message is returned as plain text, not JSON.
            if(!CustomerInfoUtil.getInstance().isSAS()){
                if((firewallAndDCOMStatus != null) && (!firewallAndDCOMStatus.equals(""))){
                     boolean configureStatus = configureFirewallAndDCOMSettings(firewallAndDCOMStatus);
                     if(!configureStatus){
                       // The status parameter must be numeric here; otherwise parseInt throws and
                       // the install does not start.
                       String errormsg =  SYMClientUtil.getErrorMsg(Integer.parseInt(firewallAndDCOMStatus));                                      
                       if(errormsg != null){
                            response.getWriter().write(errormsg);
                            return null;
                       }
                  }
               }
            }
            Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String resID = request.getParameter("selectedComputer");
            String[] resIDs = resID.split(",");
            int installComputersCount = resIDs.length;
            agentInstallLogger.log(Level.FINEST,"installComputersCount from array :"+installComputersCount);//No I18N
            List resourceList=new ArrayList();
            for(int i=0;i<installComputersCount;i++){
                  Long resourceID=new Long(resIDs[i]);
                 resourceList.add(resourceID);
              }
            agentInstallLogger.log(Level.INFO, "agents List :"+resourceList);
            agentInstallLogger.log(Level.FINEST,"installComputersCount from array :"+resourceList.size());//No I18N
            // This is always equal to the number of ids in the list, since each id adds one entry.
            installComputersCount = resourceList.size();
            SoMUtil.getInstance().startAgentInstallation(resourceList,userID,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            agentInstallLogger.log(Level.INFO, "started the agent installation in installAgent");//No I18N
            // Wait 3 seconds before reporting the install status.
            Thread.sleep(3000);
            // The first report starts with zero completed. getInstallResult then carries the
            // counts supplied by the client on each poll.
            writeInstallProps(userID,response,"install",installComputersCount,0);//No I18N
        }catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "install agent end...");//No I18N
        return null;
    }
    
       
    public ActionForward getInstallResult(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        try{
            int totalCount = 0;
            int completedCount = 0;
            String completedCountStr = request.getParameter("completedCount");//No I18N
            String totalCountStr = request.getParameter("totalCount");//No I18N
            // A missing or empty count parameter stays 0. A non-numeric one throws and nothing is
            // written to the response.
            if(totalCountStr !=null && !totalCountStr.equals("")){
                 totalCount = Integer.parseInt(totalCountStr);
            }
            if(completedCountStr!=null && !completedCountStr.equals("")){
                completedCount = Integer.parseInt(completedCountStr);  
            }
            Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);  
            writeInstallProps(userID,response,"install",totalCount,completedCount);//No I18N
        }
        catch(Exception ex){
            agentInstallLogger.log(Level.WARNING, "Exception in getInstallResult of SoM", ex);
        }
        return null;
    }

}
