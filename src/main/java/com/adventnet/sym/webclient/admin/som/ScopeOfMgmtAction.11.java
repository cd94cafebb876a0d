package com.adventnet.sym.webclient.admin.som;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.discovery.NWDiscoveryTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ScopeOfMgmtAction extends DispatchAction
{   
    	
    Logger out = Logger.getLogger( className );
    private Logger somLogger = Logger.getLogger("SoMLogger");
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    public ActionForward checkAndShowSoMSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try{
            
            boolean showDashboard = false;
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String)null);
            if(managedCompCount>0 || CustomerInfoUtil.getInstance().isSAS()){
                showDashboard = true;
            }
            if(!request.isUserInRole("SOM_Write")){
                if(showDashboard){
                    return showSoMDashBoardRead(mapping, form, request, response);
                }
                return showManagedComputersRead(mapping, form, request, response);
            }else{
                if(showDashboard){
                    return showSoMDashBoard(mapping,form,request,response);
                }
                return showManagedComputers(mapping,form,request,response);
            }
            
        }catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception in showManagedCompOrSummary...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping, "configFailure");
        }
    }
    
    public ActionForward setCustomerFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String sourceMethod = "ScopeOfMgmtAction::setCustomerFilter";
        try {
            String customerId = (String)request.getParameter("customerId");
            Cookie custCookie = new Cookie("901_customerid",""+customerId);
            response.addCookie(custCookie);
        } catch (Exception ex) {
            somLogger.log(Level.WARNING,sourceMethod+"--> Exception while setting customer id in cookie",ex);
        }
        return null;
    }
    
    
    public ActionForward getPostUpgradeStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        somLogger.log(Level.FINE," Inside getPostUpgradeStatus Call ");
        JSONObject jsonObj  = new JSONObject();
        Object resourceId = request.getParameter("agentProps");
        boolean isResourceLive = false;
        if(resourceId!=null){
            somLogger.log(Level.FINE," Resource id obtained for agent progress info props is "+resourceId);
            resourceId = Long.parseLong(String.valueOf(resourceId));
            int waitTime = 60;
            for(int i=0;i<waitTime;i++){
                try {
                    isResourceLive = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS((Long)resourceId);
                    somLogger.log(Level.INFO,"Machine Resource ID "+resourceId+" Live Status "+isResourceLive+" Itr "+i);
                    if(isResourceLive) {
                        break;
                    }
                    Thread.sleep(10000);
                } catch (IOException e) {
                    somLogger.log(Level.SEVERE,"IO Exception in getting live status from NS "+resourceId,e);
                } catch (InterruptedException e) {
                    somLogger.log(Level.SEVERE,"InterruptedException Exception in getting getPostUpgradeStatus "+resourceId,e);
                }
            }
        }
        jsonObj.put("resourceLive",isResourceLive);
        response.addHeader("Content-Type","application/json");
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    public ActionForward synchronizeDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        return new SoMAddComputersAction().synchronizeDomain(mapping, form, request, response);
    }
    public ActionForward trackDomainSynchProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new SoMAddComputersAction().trackDomainSynchProgress(mapping, form, request, response);
    }

    private boolean isAllAgentsUpgraded() {
        String baseTblName = "ManagedComputer" ;
        Table baseTable = Table.getTable(baseTblName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        Column statusCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
        Criteria criteria = new Criteria(statusCol,new Integer(22),0);
        criteria = criteria.or(new Criteria(statusCol,new Integer(31),0));
        criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
        List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
        String[] excludeVersionString = new String[excludeVersionList.size()];
        excludeVersionString = excludeVersionList.toArray(excludeVersionString);
        Criteria agentNotUpgradedCri = new Criteria(new Column("ManagedComputer","AGENT_VERSION"),excludeVersionString,9);
        criteria = criteria.and(agentNotUpgradedCri);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("ManagedComputer","RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedComputer","AGENT_VERSION"));
        try{
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if(dataObject==null || dataObject.isEmpty()){
               return true;
            }
            return false;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE,"Exception while checking upgrade status of agents",ex);
            return true;
        }
    }

    public ActionForward showDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {   
            boolean isAuthorised = Boolean.FALSE; 
            
            if(CustomerInfoUtil.getInstance().isMSP() ||CustomerInfoUtil.getInstance().isSAS() ){
                isAuthorised = request.isUserInRole("CA_Write");                
            }else{
                isAuthorised = request.isUserInRole("SOM_Admin") && request.isUserInRole("All_Managed_Computer");                
            }
            
            if(!isAuthorised){
                request.setAttribute("setFooter", Boolean.FALSE);
                return mapping.findForward("notAuthorized");
            }    
            
            somLogger.log(Level.INFO,"Entered in show domains ...");                        
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);            
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            setSelectTabParam(request);
            
            if(CustomerInfoUtil.getInstance().isPMPProduct()){
                request.setAttribute("tab","");
            }            
            request.setAttribute("selectedTreeElem","Domain");
            SYMClientUtil.getFirewallAndDCOMStatus(request);
            String serverIP = RemoteResourceUtil.getInstance().getServerIP();
            request.setAttribute("SERVER_IP_ADDRESS", serverIP);
            
            request.setAttribute("customerAttributes", CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID));
            request.setAttribute("disablecustomerfilter",true);
            request.setAttribute("selectCustomerID",customerID);
            
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();            

            if(customerIds.length==0)
            {
                request.setAttribute("noCustomerAdded",Boolean.TRUE);
            }else{
                DCLicenseHandler.getInstance().checkLicense(request);
                SettingsUtil.getAgentPostInstallSettings(request);  
                Integer resourceType = new Integer(5);
                Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, 0);       
                int allDomainsCount = DBUtil.getRecordCount("Resource", "RESOURCE_ID",criteria);
                if(allDomainsCount == 0)
                {
                    MessageProvider.getInstance().unhideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
                    Hashtable attributes = new Hashtable();
                    attributes.put("RESOURCE_TYPE",resourceType);
                    attributes.put("CUSTOMER_ID",customerID);
                    boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);                
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :"+isUpdateInProgress);
                    if (!isUpdateInProgress)
                    {
                        somLogger.log(Level.FINEST,"executeTaskNow called with attributes :"+attributes);
                        try
                        {
                            NWDiscoveryTaskExecutor.executeTaskNow(attributes);
                        }
                        catch (Exception ex)
                        {
                            somLogger.log(Level.WARNING, "Exception while calling executeTaskNow method of NWDiscoveryTaskExecutor :",ex);
                        }
                    }
                    isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);                
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :"+isUpdateInProgress);
                    request.setAttribute("DOMAIN_REFRESH_IN_PROGRESS",String.valueOf(isUpdateInProgress));
                    new SoMAddComputersAction().writeSoMPropsInFile(isUpdateInProgress);
                }
                else
                {
                    MessageProvider.getInstance().hideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
                }        
                MessageProvider msgPro = MessageProvider.getInstance();                
                msgPro.isAutoCloseCountFromBackEnd=false;                
                Properties msgProperty = msgPro.getPropertiesList("SOM_ADD_COMP_MSG",null,customerID, request);
                msgPro.isAutoCloseCountFromBackEnd=true;
                request.setAttribute("messageProperties",msgProperty);
            }        
            return mapping.findForward("showDomainPage");
        }
        catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping, "configFailure");
        }
    }
    
        
    public ActionForward viewDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        Boolean isSomPolicyConfigured = false;
        try
        {
            somLogger.log(Level.INFO,"Entered in view domain details ...");            
            Long resourceID = Long.valueOf((String)request.getParameter("resource_id"));
            String domainName = (String)request.getParameter("domainName");
            request.setAttribute("domainName", domainName);
            if (resourceID   == null)  
            {
                return null;
            }
            
            Properties props =new SoMAddComputersAction().constructDomainProps(resourceID);
            if (props == null)
            {
                return null;
            }
            Boolean isADDomain = Boolean.parseBoolean(props.getProperty("IS_AD_DOMAIN"));
            request.setAttribute("isADDomain", isADDomain);
            request.setAttribute("adDomainName", props.getProperty("AD_DOMAIN_NAME"));
            request.setAttribute("dcName", props.getProperty("DC_NAME"));            
            request.setAttribute("managedComputerCount", SoMUtil.getInstance().getManagedComputersCount(props.getProperty("NAME")));
            
            Criteria domainCriteria = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"),domainName,0);
            DataObject dataObject = SyMUtil.getPersistence().get("SoMADSelectedOu", domainCriteria);
            if(dataObject!=null && !dataObject.isEmpty()){
                isSomPolicyConfigured = true;                
                dataObject = SyMUtil.getPersistence().get("SoMAdSyncDetails", (Criteria) null);
                if(dataObject!=null && !dataObject.isEmpty()){
                    Row row = dataObject.getFirstRow("SoMAdSyncDetails");
                    String formattedDate = Utils.getTime(Long.valueOf(Long.parseLong(row.get("LAST_SYNC_TIME").toString())));
                    request.setAttribute("lastSyncTime", formattedDate);                    
                    Boolean isAddEnabled = Boolean.parseBoolean(row.get("ADD_ENABLED").toString());
                    if(isAddEnabled){
                        domainCriteria = new Criteria(new Column("SomAdCompAdded", "DOMAIN_NAME"),domainName,0);
                        dataObject = SyMUtil.getPersistence().get("SomAdCompAdded", domainCriteria);
                        int discoveredComputerCount = 0;
                        if(dataObject!=null && !dataObject.isEmpty()){
                            discoveredComputerCount = dataObject.size("SomAdCompAdded");
                        }
                        request.setAttribute("discoveredComputerCount", discoveredComputerCount);
                    }
                }
            }
            if (isADDomain)
            {
                //computer count                
                int computerCount =ADAccessProvider.getInstance().getADObjectCount(domainName ,1,null);
                out.log(Level.FINEST, "computerCount of ou :" + domainName  + " :is : " +computerCount);                     
                request.setAttribute("computerCount", String.valueOf(computerCount));
                
                //user count
                int userCount =ADAccessProvider.getInstance().getADObjectCount(domainName ,2,null);
                out.log(Level.FINEST, "userCount of ou :" + domainName  + " :is : " +userCount);              
                request.setAttribute("userCount", String.valueOf(userCount));
            }
            request.setAttribute("isSomPolicyConfigured", isSomPolicyConfigured);
            return mapping.findForward("showDomainDetailsPage");
        }
        catch(Exception e)
        {
            somLogger.log(Level.WARNING, "Exception while getting domain details : " ,e);
            return null;
        }
    }


    public ActionForward getSelectedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response){
                
        JSONObject selectedComputers = new JSONObject();
        String distName = null;
        try
        {
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            DataObject dataObject = SoMUtil.getInstance().getSelectedComputer(userID, customerID);
            if(dataObject!=null && !dataObject.isEmpty()){
                Iterator iterator = dataObject.getRows("DCSelectedComputer");
                while(iterator.hasNext()){
                    Row row = (Row) iterator.next();
                    distName = row.get("CONTAINER_NAME").toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("NAME", (String) row.get("COMPUTER_NAME"));
                    jsonObject.put("ID", row.get("SELECTED_COMPUTER_ID"));
                    String parentName  = row.get("PARENT_NAME")!=null ? (String) row.get("PARENT_NAME") : (String) row.get("CONTAINER_NAME");
                    jsonObject.put("PARENT_NAME", parentName);

                    JSONArray jsonArray = new JSONArray();
                    if(selectedComputers.size()>0 && selectedComputers.containsKey(distName)){
                        jsonArray = (JSONArray) selectedComputers.get(distName);
                    }
                    jsonArray.add(jsonObject);
                    selectedComputers.put(distName,jsonArray);
                }
            }
            PrintWriter output = response.getWriter();
            output.println(selectedComputers);
        }
        catch(Exception e)
        {
            somLogger.log(Level.WARNING, "Exception while getting selected computers : " ,e);
        }
        return null;
    }

    public ActionForward checkAndReturnAddComputersUrl(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request,HttpServletResponse response){
        try {
            String returnURL = "addComputers";

            Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
            Criteria domainCriteria = criteria.and(new Criteria(Column.getColumn("ManagedDomain", "HAS_CREDENTIALS"), true, 0));
            List domainPropList = SoMHandler.getInstance().getManagedDomains(domainCriteria);
            if ((CustomerInfoUtil.getInstance().isMSP() ||CustomerInfoUtil.getInstance().isSAS())
                && (customerIds.length==0 || ADConnectorUtil.getConfigurableADConnectors(customerID).isEmpty())) {
                returnURL = "addDomain";
            }
            else if(customerIds.length>0 && domainPropList.isEmpty()) {
                returnURL = "addDomain";
            }
            String domainName = request.getParameter("domainName");
            String fromPage = request.getParameter("fromPage");
            if (domainName != null && !SoMADUtil.getInstance().hasCredential(domainName)) {
                if (!domainName.equalsIgnoreCase("linuxosgroup") && !domainName.equalsIgnoreCase("macosgroup") && !"remoteOffice".equalsIgnoreCase(fromPage)) {
                    returnURL = "editDomain";
                }
            }
            PrintWriter output = response.getWriter();
            output.println(returnURL);
        } catch (Exception e) {
            SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in check And Return Add Computers Url", e);
        }
        return null;
    }
    
    public static Boolean isWinXPMachinesManaged() {
        Boolean isXPManaged = Boolean.FALSE;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

            Criteria windowOsCriteria = new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(1), 0);
            Criteria winXPOr2003Criteria = new Criteria(new Column("Computer", "OS_NAME"), "*xp*", 2, false);
            winXPOr2003Criteria = winXPOr2003Criteria.or(new Criteria(new Column("Computer", "OS_NAME"), "*2003*", 2, false));

            Criteria win2003AndXPCompCriteria = windowOsCriteria.and(winXPOr2003Criteria);

            selectQuery.setCriteria(win2003AndXPCompCriteria.and(SoMUtil.getInstance().getScopeCriteria()));
            DataObject result = SyMUtil.getPersistence().get(selectQuery);
            if(result != null && !result.isEmpty()){
                isXPManaged = Boolean.TRUE;
            }
        }
        catch (DataAccessException e) {
            mstCreationLogger.log(Level.SEVERE, "Exception while checking if XP /  Legacy machines are being managed to display message",e);
        }
        return isXPManaged;
    }
    
    
}
