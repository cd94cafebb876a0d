package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;

public class BranchOfficeConf extends DispatchAction{

    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
	
    private void updateNatIPsToForm(HttpServletRequest request, DynaActionForm dynaForm) throws Exception{
                boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                if(isMsp){
                    Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    List customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                    request.setAttribute("CUSTOMERLIST", customerList);
                    HashMap natProps = ApiFactoryProvider.getServerSettingsAPI().getAllNATProperties();
                    setMapinForm(natProps, dynaForm);
                    String natIP = (String) dynaForm.get("NAT_ADDRESS");
                    if (natIP == null || natIP.equalsIgnoreCase("")) {   
                    dynaForm.set("NAT_ADDRESS", dynaForm.get("secondaryIP"));
                    }
                }
               
        }
        
        private void setMapinForm (HashMap dynaMap, DynaActionForm dynaForm){
            Iterator it = dynaMap.keySet().iterator();
            Map dynaFormMap = dynaForm.getMap();
            while(it.hasNext()){
                String key=(String)it.next();
                if(dynaFormMap.containsKey(key)){
                    dynaForm.set(key, dynaMap.get(key));
                }
            }
            
            
        }
        
        public ActionForward createModifyMSI(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException{
        String displayMessage = "";
        org.json.JSONObject resultJSON = new org.json.JSONObject();
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            Locale locale = request.getLocale();
            Map msiMap = dynaForm.getMap();
            resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request, locale);
            setSelectTabParam(request);
        }catch(Exception e){
          e.printStackTrace();
            if(e.getMessage() != null && e.getMessage().contains("CheckParamsProblem::")){
                displayMessage = "Error occurred while checking necessary params. Please contact support for further help.";
                resultJSON.put("displayMessage", displayMessage);
            }
          
        }finally{
         response.addHeader("Content-Type", "application/json");
         response.getWriter().write(resultJSON.toString());
      }        
        return null;
     }
        
        private String getSecondaryIP() {      
        String existingIP = "";
        try{
            DataObject dataObject = SyMUtil.getDCServerInfoDO();
            if(dataObject.isEmpty()){
           return null;
            }
            Row r = dataObject.getRow("DCServerInfo");
            existingIP = (String) r.get("SERVER_SEC_IPADDR");
            return existingIP;
        }
        catch(Exception e){
           out.log(Level.WARNING, "Caught exception while checking for secondary ip change  ", e);
           return null;
        }
    }
    
    public ActionForward updateBranchAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       setSelectTabParam(request);
       String msg = "";
       
       try {
           String idList = request.getParameter("idList");
           String lanAgent = request.getParameter("lanAgent");
           if(idList!=null) {
               if(lanAgent!=null) {
                   AgentUtil agentUtil = new AgentUtil();
                   agentUtil.ModifyLanAgent();
               }
               else {
                   String[] id = idList.split(":");
                   WANHandler wHandler = new WANHandler();
                   wHandler.modifyMSIPropertyForBranchOffice(id);
               }
           }
           msg = "sucsses";
       }catch(Exception e) {
           out.log(Level.WARNING, "Exception while updating agents : ", e);
           msg = "failed";
       }finally{
           response.getWriter().write(msg);
       }
       return null;
    }

    public ActionForward validateName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       String branchName = request.getParameter("branchName");
       String customerIdStr = request.getParameter("customerId");
       branchName = branchName.trim();
       out.log(Level.INFO, "Checking if the branchName: " + branchName + " exist ");
       String message = "success";

       try {
          Long customerId = null;
          if (customerIdStr == null) {
               customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
		  }else{
                 customerId = new Long(customerIdStr.trim());
             }
          Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, 0, false);
          Criteria cusCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"),customerId,0);
          criteria = criteria.and(cusCriteria);
          DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
          String branchId = request.getParameter("branchId");
          if (branchId == null || branchId.equalsIgnoreCase("-1")) {
             if (branchDO.size("BranchOfficeDetails") > 0) {
                message = I18N.getMsg("dc.admin.RO.csv_import.RO_name_duplicate", new Object[0]);
             }
          }

          String isEnableDistributionServer = request.getParameter("communicationType");
          if (isEnableDistributionServer != null && isEnableDistributionServer.equals("true")) {
             String distributionServerDomainName = request.getParameter("domainName");
             String distributionServerName = request.getParameter("dsName");
             if (branchId != null && !branchId.equals("-1")) {
                branchName = request.getParameter("oldBranchName");
             }

             String oldBranchName = this.isUsedResource(distributionServerDomainName, distributionServerName, customerId);
             if (oldBranchName != null && branchName != null && !oldBranchName.equalsIgnoreCase(branchName)) {
                message = I18N.getMsg("dc.admin.RO.csv_import.DS_already_specified", new Object[]{oldBranchName});
             }
          }

          out.log(Level.INFO, "The validation of remote office name" + branchName + " is " + message);
          response.getWriter().write(message);
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while checking if the branchName exist : ", e);
          response.getWriter().write("Error");
       }

       return null;
    }

    public ActionForward deleteBranch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       String branchIdString = request.getParameter("branchId").trim();
       String branchName = request.getParameter("branchName").trim();
       Long branchId = new Long(branchIdString);

       out.log(Level.INFO, "Deleting branch : " + branchIdString);

       try {
    	  Long customerID = null;
          Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
          Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, 0);
          DataObject branchDO = SyMUtil.getPersistence().get("BranchOfficeDetails", crit);
          if(!branchDO.isEmpty()){
        	  customerID = (Long)branchDO.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
          }
          if (BranchOfficeUtil.deleteBranchOffice(branchId, branchName, customerID, userID)) {
        	  BranchOfficeUtil.generateBranchBoundaryXML(customerID);
              request.getLocale();
             String i18n = I18N.getMsg("desktopcentral.webclient.admin.som.RO_deleted_success", new Object[]{branchName});
             DCEventLogUtil.getInstance().addEvent(212, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, false, customerID);
             response.getWriter().write("success");
             boolean isBOAvailable = WANUtil.getInstance().isBOAvailable(customerID);
             if (!isBOAvailable) {
                MessageProvider.getInstance().unhideMessage("NO_REMOTE_OFFICE_ADDED", customerID);
             }
          } else {
             out.log(Level.INFO, "Response message if failed for branchId : {0} branchName : {1} ", new Object[]{branchId, branchName});
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while deleting branch ID : " + branchId, e);
          response.getWriter().write("Error");
       }

       return null;
    }

    private String getAgentDir(Long customerId) {
        return DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId)+File.separator+"agent";
    }
    

    public ArrayList getAllBranchesForFilter() {
       out.log(Level.FINE, "Getting branch office names...");
       ArrayList nameList = new ArrayList();

       try {           
          DataObject dataObject = BranchOfficeUtil.createBODataObjectForFilter((Criteria)null);
          Iterator iter = dataObject.getRows("BranchOfficeDetails");

          while(iter.hasNext()) {
             Row row = (Row)iter.next();
             HashMap branchHash = new HashMap();
             String branchName = (String)row.get("BRANCH_OFFICE_NAME");
             branchHash.put("name", branchName);
             branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
             branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
             branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
             nameList.add(branchHash);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
       }

       return nameList;
    }

    
    public ArrayList getAllBranches(HttpServletRequest request) {
            out.log(Level.FINE, "Getting branch office names...");
            ArrayList nameList = new ArrayList();

            try {
                Long loginID = SYMClientUtil.getLoginId(request);
                List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);

                branchNameList = (branchNameList == null) ? new ArrayList() : branchNameList;
                int branchSize = branchNameList.size();
                if(branchSize > 0){
                   request.setAttribute("containsBranches", "true");
                   request.setAttribute("branchNameList", branchNameList);
                   request.setAttribute("moveBranchNameList", branchNameList);
                   request.setAttribute("moveRemoteOfficeListSize", branchSize);
                }else{
                   request.setAttribute("containsBranches", "false");
                }
                request.setAttribute("remoteOfficeListSize", branchSize);

            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
            }

            return nameList;
        }
       
    public ArrayList getAllBranches() {
       out.log(Level.FINE, "Getting branch office names...");
       ArrayList nameList = new ArrayList();

       try {
          DataObject dataObject = BranchOfficeUtil.createBODataObject((Criteria)null);
          Iterator iter = dataObject.getRows("BranchOfficeDetails");

          while(iter.hasNext()) {
             Row row = (Row)iter.next();
             HashMap branchHash = new HashMap();
             String branchName = (String)row.get("BRANCH_OFFICE_NAME");
             branchHash.put("name", branchName);
             branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
             branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
             branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
             nameList.add(branchHash);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
       }

       return nameList;
    }
    
    public ArrayList getAllBranches(Long customerId) {
        ArrayList nameList = new ArrayList();

        try {
        	Criteria customerIdCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, 0);
            DataObject dataObject = BranchOfficeUtil.createBODataObject(customerIdCriteria);
            Iterator iter = dataObject.getRows("BranchOfficeDetails");

            while(iter.hasNext()) {
               Row row = (Row)iter.next();
               HashMap branchHash = new HashMap();
               String branchName = (String)row.get("BRANCH_OFFICE_NAME");
               branchHash.put("name", branchName);
               branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
               branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
               branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
               nameList.add(branchHash);
            }
         } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
         }

      return nameList;
    }
    
    public String getAndSetshowHideStatus(String status) {
       String returnStatus = "Close";

       try {           
          boolean isRemoteAgentInstalled = this.isRemoteOffAgentInstalled();

          if (!isRemoteAgentInstalled) {
             returnStatus = "Show";
          }

          out.log(Level.INFO, "info status => " + returnStatus);
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting/setting show-hide flag for info msg : ", e);
          returnStatus = "Close";
       }

       return returnStatus;
    }

    // True when no remote office other than "Local Office" is left without a member resource
    public boolean isRemoteOffAgentInstalled()throws Exception {
       out.log(Level.INFO, "Checking - is any remote office agent installed : ");

       SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
       Column branchColumn = new Column("BranchOfficeDetails", "*");
       Column branchMemberRel = new Column("BranchMemberResourceRel", "*");        
       ArrayList colList = new ArrayList();
       colList.add(branchMemberRel);
       colList.add(branchColumn);
       selectQuery.addSelectColumns(colList);
       Join relationJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 1);
       selectQuery.addJoin(relationJoin);     
       Criteria agentNotInstalled = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), (Object)null, 0);
       Criteria notLocal = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
       selectQuery.setCriteria(notLocal.and(agentNotInstalled));         
       DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
       
      if(dataObject.isEmpty()) {
          out.log(Level.INFO, "All branches have managed computers ");
          return true;
      } else {
          out.log(Level.INFO, "All branches do not have managed computers ");
          return false;
      }
    }

    public ActionForward exportComputerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       try {
    	   setSelectTabParam(request);
          out.log(Level.INFO, "Exporting computers the branch in csv format ");
          request.getParameter("branchName");
          String branchId = request.getParameter("branchId");
          ArrayList computerList = this.getComputerList(new Long(branchId));
          Iterator computerNameIter = computerList.iterator();
          String computersInBranch = "";

       while(computerNameIter.hasNext()) {
          String name = (String)computerNameIter.next();
          if (computersInBranch == "") {
             computersInBranch = name;
          } else {
             computersInBranch = computersInBranch + System.getProperty("line.separator") + name;
          }
       }

       response.setContentType("text/plain");
       response.setHeader("Content-Disposition", "attachment; filename=computernames.txt");
       response.getWriter().println(computersInBranch);
    } catch (Exception e) {
       out.log(Level.WARNING, "Exception while export list of computers......", e);
    }

       return null;
    }

    public ArrayList getComputerList(Long branchId) {
       out.log(Level.INFO, "Going to get computers in branch - " + branchId);
       ArrayList computerList = new ArrayList();

       try {
          SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
          Column branchMemberRel = new Column("BranchMemberResourceRel", "*");
          Column resource = new Column("Resource", "*");
          ArrayList colList = new ArrayList();
          colList.add(branchMemberRel);
          colList.add(resource);
          selectQuery.addSelectColumns(colList);
          Join relationJoin = new Join("BranchMemberResourceRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1);
          selectQuery.addJoin(relationJoin);
          selectQuery.setCriteria(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId, 0));
          DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
          Iterator resourceIter = dataObject.getRows("Resource");

          while(resourceIter.hasNext()) {
             Row r = (Row)resourceIter.next();
             String computerName = (String)r.get("NAME");
             computerList.add(computerName);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting computers list...........", e);
       }

       return computerList;
    }

    public String isUsedResource(String dServerDomainName, String dServerName, Long customerId) {
       String sourceMethod = "isUsedResource";

       try {
          DataObject data = this.getMasterAgentResDO(dServerDomainName, dServerName, customerId);
          if (data.size("DisServerDetails") <= 0) {
             return null;
          } else {
             Row boRow = data.getRow("BranchOfficeDetails");
             return (String)boRow.get("BRANCH_OFFICE_NAME");
          }
       } catch (Exception e) {
          out.log(Level.WARNING, sourceMethod + "Caught exception while retrieving the resource already added other branch office.", e);
          return null;
       }
    }
}
