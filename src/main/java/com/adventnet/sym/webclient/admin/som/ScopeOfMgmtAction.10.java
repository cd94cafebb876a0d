package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;
import com.me.devicemanagement.framework.webclient.zohoCharts.DefaultChartThemeGenerator;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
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

	Logger out = Logger.getLogger(className);
	private Logger somLogger = Logger.getLogger("SoMLogger");
	
	public ActionForward validateManagedDomain(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        final Object domainName = request.getParameter("domainName");
        boolean isManagedDomain = Boolean.TRUE;
        try {
            if (domainName != null) {
                final Properties prop = SoMADUtil.getInstance()
                        .getManagedDomainInfo((String) domainName);
                // A domain counts as managed only when its info exists and HAS_CREDENTIALS is
                // true. A missing domainName parameter is reported as managed.
                if (prop == null || !(Boolean) prop.get("HAS_CREDENTIALS")) {
                    isManagedDomain = Boolean.FALSE;
                }
            }
            final JSONObject outputJSON = new JSONObject();
            outputJSON.put("isManagedDomain", isManagedDomain);
            // If writing fails, the exception is only logged and no body is sent.
            response.getWriter().print(outputJSON);
        } catch (Exception ex) {
            somLogger.log(Level.INFO,
                    "Exception in validating managed domain of domain name "
                            + domainName, ex);
        }
        return null;
    }

    public ActionForward excludeSoMADComputers(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, Exception {
        final String addComputer = request.getParameter("addComp");
        try {
            // An empty or missing addComp parameter writes no response body at all.
            if (addComputer != null && !addComputer.equals("")) {
                final String[] addComp = addComputer.split(",");
                final int selectedCompCount = addComp.length;
                if (selectedCompCount > 0) {
                    final UpdateQuery somADCompQuery = new UpdateQueryImpl(
                            "SomAdCompAdded");
                    somADCompQuery.setUpdateColumn("IS_EXCLUDED", Boolean.TRUE);
                    // A single update marks every listed SOM_AD_COMP_ID as excluded. The success
                    // count is the number of ids sent, not the number of rows updated.
                    final Criteria criteria = new Criteria(Column.getColumn(
                            "SomAdCompAdded", "SOM_AD_COMP_ID"), addComp,
                            8);
                    somADCompQuery.setCriteria(criteria);
                    SyMUtil.getPersistence().update(somADCompQuery);
                    response.getWriter().write(
                            "true:::"
                                    + I18N
                                            .getMsg("desktopcentral.admin.som.exclude_computer_success",
                                                    new Object[]{Integer.valueOf(selectedCompCount)}));
                }
            }
        } catch (Exception ex) {
            somLogger
                    .log(Level.INFO,
                            "Exception in excludeSoMADComputers for som ad comp ids "
                                    + addComputer, ex);
            // Replies use "status:::message", where status is true or false, so the client can
            // split the result from the text.
            response.getWriter().write(
                    "false:::"
                            + I18N.getMsg(
                                    "desktopcentral.admin.som.move_to.remote_office.all_failed_status",
                                    new Object[0]));
        }
        return null;
    }

    public ActionForward showSoMDashBoard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException,DataAccessException,QueryConstructionException,Exception{

                request.setAttribute("selectedTreeElem", "SOM");
                setSelectTabParam(request);
                request.setAttribute("setInnerTab", "somDashBoard");
                request.setAttribute("SHOW_TREE_NAVIGATION", "false");
                
                if (SoMUtil.getInstance().getManagedComputersCount((String)null) == 0)
                {
                		// show a message to add a computer
                		request.setAttribute("managedComputerCount", "true");
                }
                
                // The summary-page flag is kept per thread and is true only when the current
                // customer id is "All".
                if ("All".equalsIgnoreCase(CustomerInfoThreadLocal.getCustomerId())) {
                	CustomerInfoThreadLocal.setSummaryPage("true");
                }
                else {
                	CustomerInfoThreadLocal.setSummaryPage("false");
                }
                request.setAttribute("summarypage", "true");

                LinkedHashMap lkHashMap = getSoMGraphDetails(request);           

                request.setAttribute("showDragIcon", "true");
                request.setAttribute("sourceScope", "SoM");
                request.setAttribute("isSoMDashboard","true");
                request.setAttribute("homepageComponent", lkHashMap);
                DefaultChartThemeGenerator defaultChartTheme = new DefaultChartThemeGenerator();
                JSONObject userTheme = defaultChartTheme.constructChartData();
                request.setAttribute("userChartTheme",Encoder.convertToNewBase(userTheme.toString()));
                
                //To show msgs regarding SoM Agent install and Upgration
                checkAndSetTroubleshootReqVariables(request);
 
                //To show SoM Intro Message of not added any agents or remote offices
                int totalSoMCount = SoMUtil.getInstance().getSOMTargetStatusCount(null, new Integer(61), null, null, null, null, null, null) ;
                boolean somIntroClosed = GettingStartedUtil.isGettingStartedClosed(request, "SOM_INTRO_CLOSE"); 
                if (!somIntroClosed && totalSoMCount < 1) {
                   request.setAttribute("showSomIntro" , Boolean.TRUE);
                }
                else {
                   request.setAttribute("showSomIntro" , Boolean.FALSE); 
                }
                
                //To set Step 1 check attribute
                DataObject branchDO = WANHandler.getInstance().getBranchDataObject(null);
                // A remote office counts as added once any DisServerDetails row exists.
                if(branchDO.size("DisServerDetails") > 0){
                    request.setAttribute("isROAdded" , Boolean.TRUE);
                }
                else{
                    request.setAttribute("isROAdded" , Boolean.FALSE);
                }
                
                //To get R.O installation status
                request.setAttribute("isROInstalled", new BranchOfficeConf().isManagedRomoteOffices());

                int managedComputersCount = SoMUtil.getInstance().getSOMTargetStatusCount(null,null,null) ;
                if( managedComputersCount > 0 ){
                    request.setAttribute("isAgentAdded" , Boolean.TRUE);
                }
                else{
                    request.setAttribute("isAgentAdded" , Boolean.FALSE);
                }
                
                // In this product under SAS, the OS platform summary is removed from the map after
                // it has been built.
                if(CustomerInfoUtil.isPMPProduct()){
                    CustomerInfoUtil.getInstance();
                    if(CustomerInfoUtil.isSAS){
                        lkHashMap.remove("SoM OSPlatform Summary");
                    }
                    request.setAttribute("SHOW_TREE_NAVIGATION", "true");
                }
                
		return mapping.findForward("somDashBoardPage");    	    	
    }
    
    public void checkAndSetTroubleshootReqVariables(HttpServletRequest request)
    {
        try{
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        
        // The install failure count is shown only to users with access to all managed computers.
        if((SYMClientUtil.isUserInRole(request, "All_Managed_Computer"))){
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            int installFailCount = SoMUtil.getInstance().getSOMTargetStatusCount(Integer.valueOf(29),null, null, null, customerID, null, loginID, null);
            if (installFailCount > 0){
                request.setAttribute("showSoMInstallFailMsg", "true");
            }
        }
            // SoM Upgrade Failure count and Auto Upgrade failure count is not shown for MSP admin
            Long buildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
            int numberOfBuilds = DBUtil.getRecordCount("DCServerBuildHistory", "BUILD_NUMBER", null);
            // When only one build is recorded there has been no upgrade, so the upgrade-failure
            // checks are skipped.
            if(!CustomerInfoUtil.getInstance().isMSP() && numberOfBuilds > 1) {
            // If the current build number has no history row, the value is null and setTime throws
            // on unboxing. The outer catch handles this.
            Long buildDetectedAt = (Long) DBUtil.getValueFromDB("DCServerBuildHistory", "BUILD_NUMBER", buildNo, "BUILD_DETECTED_AT");
            Long currentTime = System.currentTimeMillis();
            Date buildDate = new Date();
            buildDate.setTime(buildDetectedAt);
            
            Date currentDate = new Date();
            currentDate.setTime(currentTime);
            
            // Whole days since the current build was detected, truncated. For example, 47 hours
            // gives 1, and 49 hours gives 2. The upgrade-failure message waits until at least 2
            // full days have passed.
            int diffInDays = (int) ((currentDate.getTime() - buildDate.getTime())
                          / (1000 * 60 * 60 * 24));
       
            if(diffInDays >= 2 && SYMClientUtil.isUserInRole(request, "SOM_Write")){
                if(!isAllAgentsUpgraded()){
                    request.setAttribute("showSoMUpgradeFailMsg", "true");
                }
             }
             CustomerInfoUtil.getInstance();
             if (CustomerInfoUtil.isSAS)
             {
               request.setAttribute("showAutoUpgradeFailMsg", "false");
             } else {
               try
               {
                 int nonUpgradedAgentsCount = DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedAgentsCount();
                 String isAgentBlockMessageTaskExecuted = SyMUtil.getServerParameter("agent_comm_access_block");
                 
                 // The auto-upgrade message is shown only when agents remain un-upgraded and the
                 // agent_comm_access_block server parameter is "true", compared
                 // case-insensitively.
                 if ((nonUpgradedAgentsCount > 0) && (isAgentBlockMessageTaskExecuted != null) && (isAgentBlockMessageTaskExecuted.equalsIgnoreCase("true")))
                 {
                   request.setAttribute("showAutoUpgradeFailMsg", "true");
                   String msgContent = I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT", new Object[0]);
                   // Uses the singular message text when exactly one agent is behind.
                   if (nonUpgradedAgentsCount == 1) {
                     msgContent = I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT_1", new Object[0]);
                   }
                   // The placeholders are filled by plain text replacement, not by I18N argument
                   // formatting.
                   msgContent = msgContent.replace("{0}", Integer.toString(nonUpgradedAgentsCount));
                   msgContent = msgContent.replace("{1}", DCApiFactoryProvider.getDCUtilAccessAPI().getAgentVersionsToDisplay());
                   request.setAttribute("autoUpgradeFailMsg", msgContent);
                 }
                 else {
                   request.setAttribute("showAutoUpgradeFailMsg", "false");
                 }
               } catch (Exception e) {
                 this.somLogger.log(Level.INFO, "Exception in Auto upgrade failure count", e);
               }
             }
        }
        }
        catch(Exception e){
            somLogger.log(Level.INFO,"Exception in checkAndSetTroubleshootReqVariables",e);
        }
    }
    
    public ActionForward showSoMDashBoardRead(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException,DataAccessException,QueryConstructionException,Exception
    {

        request.setAttribute("selectedTreeElem", "SOM");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "somDashBoard");
        request.setAttribute("SHOW_TREE_NAVIGATION", "false");
        LinkedHashMap lkHashMap = getSoMGraphDetails(request);
        request.setAttribute("showDragIcon", "true");
        request.setAttribute("sourceScope", "SoM");
        request.setAttribute("isSoMDashboard","true");
        request.setAttribute("homepageComponent", lkHashMap);
        
         //To show msgs regarding SoM Agent install and Upgration
        checkAndSetTroubleshootReqVariables(request);
        
        if(CustomerInfoUtil.isPMPProduct()){
            CustomerInfoUtil.getInstance();
            if(CustomerInfoUtil.isSAS){
                lkHashMap.remove("SoM OSPlatform Summary");
            }
            request.setAttribute("SHOW_TREE_NAVIGATION", "true");
        }
        
        return mapping.findForward("somDashBoardPageRead");
    }

    private LinkedHashMap getSoMGraphDetails(HttpServletRequest request)throws SyMException,DataAccessException,QueryConstructionException,Exception{

         LinkedHashMap lkHashMap = new LinkedHashMap();

         String productType = DCLicenseHandler.getInstance().getProductType();
         String licenseType = DCLicenseHandler.getInstance().getLicenseType();

         Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
         Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
         Criteria loginCriteria = new Criteria(Column.getColumn("UserSoMSummaryMapping", "LOGIN_ID"), loginID, 0);
         DataObject userMappingDO = SyMUtil.getPersistence().get("UserSoMSummaryMapping", loginCriteria);
         SelectQuery query = new SelectQueryImpl(Table.getTable("SoMPageSummary"));
         query.addSelectColumn(new Column("SoMPageSummary", "*"));
         // Once a user has saved an order, only that user's mapping rows decide which summaries
         // are shown and in what order. The role and scope filters in the else branch are then not
         // applied.
         if (!userMappingDO.isEmpty())
         {
             query.addJoin(new Join("SoMPageSummary", "UserSoMSummaryMapping",new String[] { "SUMMARY_ID" }, new String[] { "SUMMARY_ID" },2));

             SortColumn sortColumn = new SortColumn(new Column("UserSoMSummaryMapping", "DISPLAY_ORDER"), true);
             query.addSortColumn(sortColumn);
             query.setCriteria(loginCriteria);
         }
         else
         {
             Criteria critToApply = null;
             // Users without SOM_Write see only summaries tied to the SOM_Read role. Writers get
             // no role filter, only the scope filter below.
             if (!request.isUserInRole("SOM_Write")) {
                 RoleHandler roleHandler = new RoleHandler();
                 Long somReadRoleId = roleHandler.getRoleID("SOM_Read");
                 critToApply = new Criteria(new Column("SoMPageSummary", "ROLE_ID"), somReadRoleId, 0);
             }
             
             Row scopeRow = null;
             try{
             scopeRow = DBUtil.getRowFromDB("DCLoginExtn", "LOGIN_ID", loginID);
             }
             catch(Exception ex){
                 somLogger.severe("Exception in getting scope.." +ex);
             }
             // A missing DCLoginExtn row, or a failed lookup, falls back to scope 0. The summaries
             // shown are then those mapped to scope 0.
             Long scopeID = scopeRow == null ? new Long(0) : (Long) scopeRow.get("SCOPE");
             query.addJoin(new Join("SoMPageSummary", "SoMSummaryScopeMapping", new String[] { "SUMMARY_ID" }, new String[] { "SUMMARY_ID" },2));
             Criteria scopeCriteria = new Criteria(Column.getColumn("SoMSummaryScopeMapping", "SCOPE"), scopeID, 0);

             SortColumn sortColumn1 = new SortColumn(new Column("SoMPageSummary", "DISPLAY_ORDER"), true);
             critToApply = (critToApply == null) ? scopeCriteria : critToApply.and(scopeCriteria);
             query.setCriteria(critToApply);
             query.addSortColumn(sortColumn1);
         }
         
         out.log(Level.INFO, "SoM Home Page Query -> " + RelationalAPI.getInstance().getSelectSQL(query));
         DataObject dObj = SyMUtil.getPersistence().get(query);
         if ( dObj != null)
         {
             Iterator summaryItr = dObj.getRows("SoMPageSummary");
             while (summaryItr.hasNext())
             {
                 LinkedHashMap moduleDataMap = new LinkedHashMap();
                 Row summaryROW = (Row) summaryItr.next();
                 String summaryType = summaryROW.get("SUMMARY_TYPE") + "";
                 Object data = null;
                 if (summaryType.equalsIgnoreCase("GRAPH")){
                     String graphName = (String) summaryROW.get("VIEW_NAME");
                     // The somadstatus_summary graph is left off entirely for MSP.
                     if(CustomerInfoUtil.getInstance().isMSP() && graphName.equalsIgnoreCase("somadstatus_summary")){
                         continue;
                     }
                     // Every graph except dsupgradation_summary is always added. That one is added
                     // only for SAS, trial licences ("T"), or product types other than
                     // professional and Tools_Standard. Otherwise data stays null and the row is
                     // skipped.
                     if(!graphName.equalsIgnoreCase("dsupgradation_summary")){
                             data = getSoMModuleGraphData(graphName);
                     }
                     else if(CustomerInfoUtil.getInstance().isSAS() || licenseType.equalsIgnoreCase("T") || !("professional".equalsIgnoreCase(productType) || "Tools_Standard".equalsIgnoreCase(productType))){
                         data = getSoMModuleGraphData(graphName);
                     }
                 }
                 else if(summaryType.equalsIgnoreCase("CC")){
                     data = summaryROW.get("VIEW_NAME") + ".cc";
                 }
                 else if (summaryType.equalsIgnoreCase("HTML")){
                     data = SoMUtil.getInstance().getSoMpageInstallSummaryCount(loginID, customerID);
                 }
                 // Rows with an unknown SUMMARY_TYPE, or a skipped upgrade graph, leave data null
                 // and are not put in the map.
                 if (data == null) {
                     continue;
                 }
                 moduleDataMap.put("Type", summaryType);
                 moduleDataMap.put("data", data);
                 moduleDataMap.put("display_key", summaryROW.get("DISPLAY_KEY"));
                 moduleDataMap.put("Id", summaryROW.get("SUMMARY_ID")); 
                 // The map is keyed by SUMMARY_NAME in query order, so a repeated name replaces
                 // the earlier entry's data but keeps its original position.
                 lkHashMap.put(summaryROW.get("SUMMARY_NAME"),moduleDataMap);
             }
         }
        return lkHashMap;

    }

    private HashMap getSoMModuleGraphData(String graphName){

        HashMap graphData = new HashMap();
        String generatorClass = null;
        // Class name for implementing chart config
        String chartIMPLClass = "com.adventnet.sym.webclient.admin.som.SoMChartGenerator";
        String xmlLocation = null;

        String xmlBaseLocation = "conf" + File.separator + "DesktopCentral"
            + File.separator + "graphs" + File.separator + "som" + File.separator;
        
        generatorClass = "com.adventnet.sym.webclient.graphs.data.SoMGraphDataProducerImpl";

        // Names not listed here leave XML_FILE null, while the other entries are still filled.
        if(graphName.equalsIgnoreCase("lastcontact_agent_summary")){
            xmlLocation = xmlBaseLocation +"lastcontact_agent_summary.xml";
        }else if(graphName.equalsIgnoreCase("liveagent_summary")){
            xmlLocation = xmlBaseLocation + "liveagent_summary.xml";
        }else if(graphName.equalsIgnoreCase("somadstatus_summary")){
            xmlLocation = xmlBaseLocation + "somadstatus_summary.xml";
        }else if(graphName.equalsIgnoreCase("osplatform_summary")){
            xmlLocation = xmlBaseLocation + "osplatform_summary.xml";
        }else if(graphName.equalsIgnoreCase("dsupgradation_summary")){
            xmlLocation = xmlBaseLocation + "dsupgradation_summary.xml";
        }
        graphData.put("GRAPH_NAME", graphName);
        graphData.put("GEN_CLASS",generatorClass);
        graphData.put("XML_FILE",xmlLocation);
        graphData.put("CHART_IMPL", chartIMPLClass);

        return graphData;
    }
    
     public ActionForward changeDisplayOrder(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            Long loginId                    = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String dragDivision             = request.getParameter("dragDiv");
            String dropDivision             = request.getParameter("dropDiv");
            
            // A missing parameter or login throws here, so it is handled like any other failure:
            // logged, with an alert attribute set.
            if(loginId == null || dragDivision == null || dropDivision == null) {
                throw new SyMException(1002,"Any of given input is null", null);
            }
            
            String[] dragDiv = dragDivision.split(":");
            // The ids are taken from the text after the first colon. A value without a colon
            // throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
            // NumberFormatException; both are caught below and only logged.
            Long dragID = Long.parseLong(dragDiv[1]);

            String[] dropDiv  = dropDivision.split(":");
            Long dropID = Long.parseLong(dropDiv[1]);
            
            Criteria loginIDCri=new Criteria(new Column("UserSoMSummaryMapping", "LOGIN_ID"),loginId,0);
            DataObject userSoMMappingDO = SyMUtil.getPersistence().get("UserSoMSummaryMapping",loginIDCri);

            // A user with no saved order has no mapping rows yet. The page's current order, sent
            // in summaryList, is stored first so the swap below has rows to act on.
            if(userSoMMappingDO.isEmpty()) {
                String summaryList = request.getParameter("summaryList");
                String[] order = summaryList.split(",");
                // Index 0 of summaryList is never stored, so display orders start at 1. For
                // example, "x,5,7" stores summary 5 at order 1 and summary 7 at order 2. The
                // dragged and dropped ids must be among the stored ids, or getRow gives no row and
                // the swap fails in the catch below.
                for(int orderValue = 1; orderValue < order.length; orderValue++) {
                    Row summaryDisplayOrderRow = new Row("UserSoMSummaryMapping");
                    summaryDisplayOrderRow.set("LOGIN_ID", loginId);
                    summaryDisplayOrderRow.set("SUMMARY_ID", Long.valueOf(Long.parseLong(order[orderValue])));
                    summaryDisplayOrderRow.set("DISPLAY_ORDER", Long.valueOf(orderValue));
                    userSoMMappingDO.addRow(summaryDisplayOrderRow);
                }
            }
            Criteria dragCri=new Criteria(new Column("UserSoMSummaryMapping", "SUMMARY_ID"),dragID,0);
            Row dragRow=userSoMMappingDO.getRow("UserSoMSummaryMapping",dragCri);
            Long dragOrder=(Long)dragRow.get("DISPLAY_ORDER");

            Criteria dropCri=new Criteria(new Column("UserSoMSummaryMapping", "SUMMARY_ID"),dropID,0);
            Row dropRow=userSoMMappingDO.getRow("UserSoMSummaryMapping",dropCri);
            Long dropOrder = (Long)dropRow.get("DISPLAY_ORDER");

            // Swaps the two display orders instead of shifting the rows in between. With drag at
            // order 2 and drop at order 5, drag becomes 5, drop becomes 2, and orders 3 and 4 stay
            // as they were.
            dragRow.set("DISPLAY_ORDER",dropOrder);
            dropRow.set("DISPLAY_ORDER",dragOrder);
            userSoMMappingDO.updateRow(dragRow);
            userSoMMappingDO.updateRow(dropRow);

            // A single update stores both the rows created above for a first-time user and the two
            // swapped orders. Nothing is written if any earlier step throws.
            SyMUtil.getPersistence().update(userSoMMappingDO);
        } catch(Exception exp) {
            out.log(Level.WARNING, "Exception while updating order.......",exp);
            request.setAttribute("alertMessage", "Exception while updating order");
        }
        return null;
    }

}
