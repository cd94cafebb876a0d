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
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BranchOfficeConf extends DispatchAction {

        String className = BranchOfficeConf.class.getName();
    
        private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");


    private Element convertToXMLForDownloadAgent(ArrayList branchNameList) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element data = document.createElement("RemoteOffices");
        document.appendChild(data);
        HashMap branchHash;
        Iterator availableAgents = branchNameList.iterator();
        while (availableAgents.hasNext()) {
            branchHash = (HashMap) availableAgents.next();
            Element remoteOfficeElement = document.createElement("RemoteOffice");
            remoteOfficeElement.setAttribute("name", (String) branchHash.get("name"));
            remoteOfficeElement.setAttribute("branchId", String.valueOf(branchHash.get("id")));
            remoteOfficeElement.setAttribute("location", (String) branchHash.get("agentLoc"));
            remoteOfficeElement.setAttribute("hasmasteragent", String.valueOf(branchHash.get("hasDS")));
            data.appendChild(remoteOfficeElement);
        }
        return data;
    }

    private void writeXMLContentToResponse(HttpServletResponse response, Element data) throws TransformerConfigurationException, TransformerException, IOException {
        ByteArrayOutputStream outNode = null;
        PrintWriter writer = null;
        response.setContentType("text/xml");
        DOMSource source = new DOMSource(data);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        outNode = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(outNode);
        transformer.transform(source, result);
        writer = response.getWriter();
        writer.print(outNode);
    }

    public DataObject getMasterAgentResDO(String dServerDomainName, String dServerName, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria resNameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), dServerName, 0, false);
        Criteria resDomaiNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dServerDomainName, 0, false);
        Criteria customerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);
        query.setCriteria(resNameCriteria.and(resDomaiNameCriteria).and(customerIdCriteria));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("Resource", "DisServerDetails", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        query.addJoin(new Join("DisServerDetails", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        return resultDO;
    }

   
    public boolean isManagedRomoteOffices() {
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), 0));
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.valueOf(true), 0));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            selectQuery.addJoin(masterAgentJoin);
            DataObject data = SyMUtil.getPersistence().get(selectQuery);
            if (data.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation ", exp);
        }
        return false;
    }
    
    public ActionForward showRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        out.logp(Level.INFO, className, "showRemoteOfficeBoundary", "Start of Remote Office show");
        setSelectTabParam(request);
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        request.setAttribute("selectedTreeElem", "IPScope");
        request.setAttribute("setInnerTab", "branchOfficeboundary");
        request.setAttribute("computersPage", "false");
        request.setAttribute("summarypage", "true");
        request.setAttribute("isSummary", CustomerInfoThreadLocal.getSummaryPage());
        request.setAttribute("toolID", String.valueOf(46));
       
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        getIPScopeImportDetails(request);
        String mst_creation_inprogress =(String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
      
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
       if(!isMSP){
               request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
	    }else  {
	            setAttributeForRemoteOffice(request);
	            
	    }
       Map branchList = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion(); 
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();      	
            request.setAttribute("BranchListSize", branchList.size());
            request.setAttribute("BranchList", branchList);
            request.setAttribute("containsBranches", "true");
            getAllBranches(request);
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("summarypage", "true");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")){
            SoMUtil.getInstance().updateOsPlatformDetails(request);            
            }  
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID)); 
            if(licenseVersion != null && (productType.equalsIgnoreCase("Standard")|| productType.equalsIgnoreCase("TOOLSADDON") || licenseType.equalsIgnoreCase("F")))
            {               
               request.setAttribute("ENTERPRISE_ENABLE", "false");               
            } 
        } catch (Exception e) {
            request.setAttribute("BranchListSize", 0);
            out.logp(Level.SEVERE, className, "showRemoteOfficeBoundary", "Exception ", e);
        }

	out.logp(Level.INFO, className, "showRemoteOfficeBoundary", "End of Remote Office show");
	request.setAttribute("isBOCreated", isBOCreated());
       return mapping.findForward("remoteOfficeBoundary");
   }
    
    public ActionForward showRemoteOfficeBoundaryRead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        out.logp(Level.INFO, className, "showRemoteOfficeBoundaryRead", "Start of Remote Office show");
        request.setAttribute("setInnerTab", "branchOfficeboundary");
        request.setAttribute("selectedTab", "Home");
        if (CustomerInfoUtil.isPMP()) {
            request.setAttribute("selectedTab", "Admin");
        }
        request.setAttribute("summarypage", "true");
        request.setAttribute("viewName", "BranchOfficeBoundaryInfoView");   
        getAllBranches(request);
        request.setAttribute("viewName", "BranchOfficeBoundaryInfoView");
        request.setAttribute("selectedTreeElem", "IPScope");
        return mapping.findForward("remoteOfficeBoundaryRead");
    }
    
     public ActionForward showAddorEditRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String boundaryid = request.getParameter("boundaryid");
        if (boundaryid != null && !boundaryid.equals("")) {
            request.setAttribute("BranchListSize", new Integer(0));
            request.setAttribute("boundaryid", boundaryid);
            Long branchId = Long.parseLong(request.getParameter("branchid"));
            String branchname = null;
            try{
                branchname = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
            }catch (Exception ex) {
                Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, null, ex);
            }
            request.setAttribute("branchname", branchname);
            request.setAttribute("branchid", branchId);
            String boundaryType = request.getParameter("boundarytype");
            request.setAttribute("boundarytype", boundaryType);
            if (boundaryType.equals("2")) {
                request.setAttribute("netwokaddress", request.getParameter("netwokaddress"));
                request.setAttribute("subnetmask", request.getParameter("subnetmask"));
            } else {
                request.setAttribute("startip", request.getParameter("startip"));
                request.setAttribute("endip", request.getParameter("endip"));
            }
            try{
                DataObject roBoundaryDO = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo", new Criteria(new Column("BranchOfficeBoundaryInfo", "BOUNDARY_ID"), boundaryid, 0));
                if(roBoundaryDO != null && !roBoundaryDO.isEmpty() ){
                    Row ipScopeRow = roBoundaryDO.getRow("BranchOfficeBoundaryInfo");
                    Object ipScopeDesc = ipScopeRow == null ? "" : (ipScopeRow.get("IP_SCOPE_DESC"));
                    request.setAttribute("ipscopedesc", String.valueOf(ipScopeDesc).equals("--") ? "" : ipScopeDesc );
                }
            }
            catch(DataAccessException ex){
                Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, "Exception in getting ip scope description", ex);
            }
        } 	
        else {
            Map branchList = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
            request.setAttribute("BranchListSize", branchList.size());
            request.setAttribute("BranchList", branchList);
            request.setAttribute("subnetmask", "");
            request.setAttribute("boundarytype", "");
        }
        request.setAttribute("summarypage", "true");
        request.setAttribute("isSummary", CustomerInfoThreadLocal.getSummaryPage());
        out.logp(Level.INFO, className, "showAddorEditRemoteOfficeBoundary", "Show Add or Edit IP Scope");
        return mapping.findForward("showAddorEditRemoteOfficeBoundary");
    }

   public ActionForward addRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException 
    {
        Properties prop = new Properties();
        Long boundaryId = Long.parseLong(request.getParameter("boundaryid"));
        Long branchId = Long.parseLong(request.getParameter("branchid"));
         Long boundaryType = Long.parseLong(request.getParameter("isIpRange"));
         
         String startip = request.getParameter("startip");
         String endip = request.getParameter("endip");
         String networkaddress = request.getParameter("networkip");
         String subnet = request.getParameter("subnet");
         Integer subnettype = Integer.parseInt(request.getParameter("subnettype"));
         String ipScopeDesc = request.getParameter("ipscopedesc");
         prop.put("BoundaryID", boundaryId);
         prop.put("BranchID", branchId);
         prop.put("BoundaryType", boundaryType);
         prop.put("StartIp", startip);
         prop.put("EndIp", endip);
         prop.put("NetworkAddress", networkaddress);
         prop.put("SubnetMask", subnet);
         prop.put("SubnetType", subnettype);
         prop.put("BoundaryDesc", ipScopeDesc);
       out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Adding following scope properties: "+prop); 
       Long customerID = CustomerInfoUtil.getInstance().getCustomerId();        
       Boolean isAdded = BranchOfficeUtil.addorupdateBranchBoudaryInfo(prop);
       if(isAdded){
            try{
                SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.getLocale();
                String branchName = null;
                try {
                    branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
                } catch (Exception ex) {
                    out.log(Level.SEVERE, null, ex);
                }
                String i18n = "desktopcentral.webclient.admin.som.IP_Range_Edited"; //maybe this is an edit operation
                String remarsksArgs = startip+"@@@"+endip+"@@@"+branchName;
                if(boundaryId == null || boundaryId == 0){ //nope its a add operation
                    i18n = "desktopcentral.webclient.admin.som.IP_Range_Defined"; //i assume its a range operation
                    if(boundaryType != 1){ //nope its subnet operation
                        i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Defined";
                        remarsksArgs = networkaddress+"@@@"+subnet+"@@@"+branchName;
                    }
                }else if(boundaryType != 1){ //nope its edit subnet operation
                    i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Edited";
                    remarsksArgs = networkaddress+"@@@"+subnet+"@@@"+branchName;
                }
                DCEventLogUtil.getInstance().addEvent(219,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),null,i18n,remarsksArgs,false,customerID);
            }catch(Exception e){
                    out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Exception while adding ation view log"+ e);
            }
       }
        
        MessageProvider.getInstance().hideMessage("NO_IP_SCOPE_CUSTOMIZED", customerID);
        out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Is ip scope added successfully " + isAdded); 
       response.getWriter().write(isAdded.toString());
        return null; // do nothing
    }

   public ActionForward deleteBoundary(ActionMapping mapping,
      ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws IOException  {
      Long boundaryId = Long.parseLong(request.getParameter("boundaryId"));
      String branchName = request.getParameter("name");
      String boundaryType = request.getParameter("boundarytype");
      String startip = request.getParameter("startip");
      String endip = request.getParameter("endip");
      BranchOfficeUtil.deleteBranchBoudaryInfo(boundaryId);
      try{
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        SYMClientUtil.getCurrentlyLoggedInUserID(request);
        request.getLocale();
        String i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Deleted"; //its subnet operation
        String remarsksArgs = startip+"@@@"+endip+"@@@"+branchName;
        if("1".equals(boundaryType)){ //no its range operation
            i18n = "desktopcentral.webclient.admin.som.IP_Range_Deleted";
        }
        DCEventLogUtil.getInstance().addEvent(220,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),null,i18n,remarsksArgs,false,customerID);
      }catch(Exception e){
         out.logp(Level.INFO, className, "deleteBoundary", "Exception while adding ation view log" + e);      
      }
      out.logp(Level.INFO, className, "deleteBoundary", "End of delete boundary for id: " + boundaryId);
  return null; // do nothing
  }
    
    private void transactionComit() {
        try {
            SyMUtil.getUserTransaction().commit();
        } catch (Exception ex) {
            Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    

    
    public ActionForward regeneratehtaccess(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            new BranchOfficeUtil().mapRemoteOfficeNameToID();
            QuickLoadUtil.redirectURL("/homePage.do?actionToCall=homePageDetails", request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }
    public ActionForward showIPScopeSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap defaultBranhMap = BranchOfficeUtil.getDefaultBranchNameMap(customerID);
            Integer  isDefaultBranchEnabled = (Integer)defaultBranhMap.get("STATUS");
            request.setAttribute("isDefaultBranchEnabled", false);
            if(isDefaultBranchEnabled !=null && isDefaultBranchEnabled.intValue() == BranchOfficeUtil.DEFAULT_RO_STATUS_ENABLE.intValue()){
                request.setAttribute("isDefaultBranchEnabled", true);
            }
                 getAllBranches(request);
	request.setAttribute("defaultBranhMap", defaultBranhMap);
        out.logp(Level.INFO, className, "showAddorEditRemoteOfficeBoundary", "Show Add or Edit IP Scope");
        return mapping.findForward("showIPScopeSettings");
    }
}
