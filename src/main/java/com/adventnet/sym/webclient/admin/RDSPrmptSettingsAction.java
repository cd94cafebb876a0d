/*
 * Serves a Struts action for remote-desktop prompt settings and for a list of computers excluded
 * from them, choosing its work from the actionToCall request parameter. Read paths load settings
 * through RDSSettingsHandler, or load domain and branch filters, into request attributes and then
 * forward to a named view. Write and lookup paths print a plain-text reply to the response writer
 * and return no forward. Computer searches query ManagedComputer joined to Resource, narrowed by
 * name pattern, domain or branch, user mapping and scope, and then skip computers already in
 * RDSExcludeComputers. Adding stores one RESOURCE_ID row per computer in RDSExcludeComputers.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-request fields, only the shared static logger, so one instance can serve concurrent
 * requests.
 */
public class RDSPrmptSettingsAction  extends Action
{
  private static Logger logger = java.util.logging.Logger.getLogger("RDSLogger");
  
  /**
   * Each branch compares actionToCall without regard to case, and the null checks keep a missing
   * parameter from throwing. A missing or unknown value falls through to the generic WebViewAPI
   * response. Returning null after writing to the response tells Struts the reply is complete.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws IOException ,ServletException
  {
    try {
                    
            String actionToCall = request.getParameter("actionToCall");
            logger.log( Level.INFO , "RdsPrmptSettingsAction::execute --> ActionToCall: " + actionToCall );
            
            if(actionToCall != null && actionToCall.equalsIgnoreCase("savePromptSettings")){

                    // The reply body is whatever updateSettings returns, either the handler's
                    // message or "Error Occurs".
                    String tempMsg = updateSettings(request,response);
                    response.getWriter().println(tempMsg);
                    return null;
            }else if(actionToCall != null && actionToCall.equalsIgnoreCase("showRDSPrmptSettings")){

              String check =  showSettings( request, response);
              // Only the exact string "Success" leads to the settings view; any other result ends
              // at the generic response below.
              if(check.equals("Success")){
                   return mapping.findForward("rdsPromptSettings");
              }
            }
            else if(actionToCall != null && actionToCall.equalsIgnoreCase("DeleteComputer")){
                    
                    String tempMsg = deleteComputer(request, response);
                    response.getWriter().println(tempMsg);
                    return null;
            }
            else if(actionToCall != null && actionToCall.equalsIgnoreCase("getFilters")){
               String check =  getFilters( request, response);
                    // getFilters returns "Success" or "Failed", so a failure ends at the generic
                    // response below.
                    if(check.equals("Success"))
                    {
                            return mapping.findForward("rdsExcludeComputers");
                    }    
            }
            else if(actionToCall != null && actionToCall.equalsIgnoreCase("ShowAvailableComputers")){
                    String tempMsg = showComputers(request, response);
                    response.getWriter().println(tempMsg);
                    return null;
            }
            else if(actionToCall != null && actionToCall.equalsIgnoreCase("AddComputers")){
                    String tempMsg = addComputers( request,  response);
                    response.getWriter().println(tempMsg);
                    return null;
            }
   
            // Reached for unknown actions and when showSettings or getFilters did not report
            // Success.
            return WebViewAPI.sendResponse(request, response, false, "", null);
         
        }
      catch (Exception ex) {
              logger.log(Level.SEVERE, "Error occured while execute user accounts", ex);
              // Wrapping in RuntimeException lets checked exceptions escape a signature that only
              // declares IOException and ServletException.
              throw new RuntimeException(ex);
      }
  }
  
  
   /**
    * Asks the handler to fill a map for the caller's customer, then copies the nested values into
    * request attributes for the view. Returns "Success", or null when the prompt section is absent
    * or anything throws.
    */
   public String showSettings(HttpServletRequest request, HttpServletResponse response)
   {
           String sourceMethod = "RdsPrmptSettingsAction::showSettings";
           try{
                Long customerId = MSPWebClientUtil.getCustomerID(request);
                Map<String,Object> promptSettings = new HashMap<String,Object>();
                // The handler fills promptSettings in place; the nested maps under
                // os_platform_details and rc_settings are read back out below.
                RDSSettingsHandler.getInstance().getPromptSettings(customerId, promptSettings);
                
                request.setAttribute("isMacEnabled", (String)promptSettings.get("is_mac_enabled"));
                request.setAttribute("isLinuxEnabled", (String)promptSettings.get("is_linux_enabled"));
                
                Map<String, Object> osPlatformDetails = (Map<String, Object>)promptSettings.get("os_platform_details");                
                
                // The platform attributes are set only when the handler supplied details, so the
                // view must cope with them being absent.
                if(osPlatformDetails != null){
                
                      request.setAttribute("OS_PLATFORM_LIST_SIZE", (Integer)osPlatformDetails.get("os_list_size"));
                      request.setAttribute("OS_ID_LIST", (List<Integer>)osPlatformDetails.get("os_ids"));
                      request.setAttribute("OS_PLATFORM_LIST", (List<String>)osPlatformDetails.get("os_list"));
                }
                
                Map<String,Object> rcSettings = (Map<String,Object>)promptSettings.get("rc_settings");
                // Without rc_settings no prompt attributes are set, and the null result keeps
                // execute from forwarding to the settings view.
                if(rcSettings == null)  return null;
                
                request.setAttribute("PROMPTENABLED", (Integer)rcSettings.get("is_prompt_enabled"));
                request.setAttribute("TIMEOUT", (Integer)rcSettings.get("timeout"));
                request.setAttribute("PROMPTMESSAGE", (String)rcSettings.get("prompt_message")); 
                request.setAttribute("ALWAYSPROMPT", (Integer)rcSettings.get("is_always_prompt"));
                request.setAttribute("PROMPTPERMANENT", (Integer)rcSettings.get("is_prompt_permanent"));
                // The tab and demo-mode attributes are set only on the success path.
                setSelectedTab(request);
                
                logger.log( Level.INFO ,  sourceMethod + " -> PromptSettings has been successfully showed " );
                return "Success";
           }
           catch(Exception e)
           {
               logger.log( Level.WARNING ,  sourceMethod + " -> Exception while getting rds settings page" +e );
               return null;
           }
   }
   
   /**
    * Copies only the parameters that are present into the map, so keys left out are left to the
    * handler's own handling. For example, isPromptEnabled=1 and prompt_time_out=30 give
    * {is_prompt_enabled=1, timeout=30}. A non-numeric flag or timeout makes Integer.parseInt
    * throw, and the method then returns "Error Occurs".
    */
   public String updateSettings( HttpServletRequest request, HttpServletResponse response)
    {
            String sourceMethod = "RdsPrmptSettingsAction::updateSettings";
      try{
                
                    Map<String,Object> promptSettingsMap = new HashMap<String,Object>();
                    
                    if(request.getParameter("isPromptEnabled") != null){
                      promptSettingsMap.put("is_prompt_enabled" , Integer.parseInt(request.getParameter("isPromptEnabled")));
                    }
                    if(request.getParameter("prompt_time_out") != null){
                      promptSettingsMap.put("timeout" ,Integer.parseInt(request.getParameter("prompt_time_out")));
                    }
                    if(request.getParameter("prompt_message")!= null){
                      promptSettingsMap.put("prompt_message" , request.getParameter("prompt_message"));
                    }
                     if(request.getParameter("isAlwaysPrompt") != null){
                      promptSettingsMap.put("is_always_prompt" , Integer.parseInt(request.getParameter("isAlwaysPrompt")));
                    }
                     if(request.getParameter("isPromptPermanent") != null){
                      promptSettingsMap.put("is_prompt_permanent" , Integer.parseInt(request.getParameter("isPromptPermanent")));
                    }
                    
                    Long customerId = MSPWebClientUtil.getCustomerID(request);
                    // Needs an authenticated request, because getUserPrincipal returns null
                    // otherwise and the call to getName then throws into the catch.
                    String userName  = request.getUserPrincipal().getName();
                   // The handler's return string is passed back unchanged and becomes the reply
                   // body.
                   String returnMessage = RDSSettingsHandler.getInstance().savePromptSettings(promptSettingsMap, customerId, userName);
                    setSelectedTab(request);
                    logger.log( Level.INFO ,  sourceMethod + " -> PromptSettings has been successfully saved " );
                    return returnMessage;
          
     } catch(Exception ex)
    {
      logger.log( Level.WARNING ,  sourceMethod + " -> Exception got while Modifying rdssettings " + ex );
      return "Error Occurs";
    }
    
         
    }
   
    /**
     * Deletes the RDSExcludeComputers rows whose RESOURCE_ID equals the resourceid parameter,
     * which puts that computer back into the search results of showComputers. Returns a success
     * text or "Failed".
     */
    public String  deleteComputer( HttpServletRequest request, HttpServletResponse response)
    {
        String sourceMethod = "RdsPrmptSettingsAction::deleteComputer";
        String resourceId = request.getParameter("resourceid") ;
     
     try{
       
        Column col = new Column("RDSExcludeComputers" , "RESOURCE_ID");
        
        Criteria criteria = new Criteria(col ,resourceId,QueryConstants.EQUAL);
        SyMUtil.getPersistence().delete(criteria);
        setSelectedTab(request);
        logger.log(Level.FINE,sourceMethod + " -> Computer is deleted successfully ");
        return " Successfully deleted ";
    
       }catch(Exception ex){
        logger.log(Level.SEVERE,sourceMethod + " -> Error occured while executing delete Action"+ ex);
        return "Failed";
        }
    
    }
    
     /**
      * Loads the domain/environment objects and the branch offices that the exclude-computers view
      * uses as filters. Although it declares SyMException, every exception is caught and turned
      * into "Failed".
      */
     public String getFilters(HttpServletRequest request, HttpServletResponse response) throws SyMException 
    {
            String sourceMethod = "RdsPrmptSettingsAction::getFilters";
            String tempStr = "Success";
            try{
            TreeMap somEnvObjects = new TreeMap();
            // The map returned by getSOMEnvObject replaces the empty one passed in, and that
            // returned map is what gets published.
            somEnvObjects = BrowserUtil.getSOMEnvObject(somEnvObjects);
            request.setAttribute("DOMAIN",somEnvObjects);
            // The count lets the view handle an empty domain list without walking the map.
            request.setAttribute("domainListCount", somEnvObjects.size());
            BranchOfficeConf branch = new BranchOfficeConf();
            // BranchOfficeConf puts its branch data on the request itself; nothing is returned
            // here.
            branch.getAllBranches(request);
            return tempStr;
            }catch(Exception ex){
             logger.log(Level.SEVERE,sourceMethod +" -> Error occured while Showing All Computers"+ ex);
             return "Failed";
            }
      
    }
     
     
     /**
      * Builds a reply that starts with the marker "obtainedProperResponse", followed by ";id,name"
      * for each computer that matches the filters and is not already excluded. Returns "Failed" if
      * the query or the row handling throws.
      */
     public String showComputers(HttpServletRequest request, HttpServletResponse response){
     
           String sourceMethod = "RdsPrmptSettingsAction::showComputers";
           Long branchId = null;
           String searchValueOrChar = "";
           String responseText = "obtainedProperResponse";
           String charToFilter = request.getParameter("filterChar"); //used when click on alphabets
           String domainToFilter = request.getParameter("domainFilter");
           String searchFilter = request.getParameter("searchValue"); //string entered by client in search text box
           logger.log(Level.INFO,sourceMethod+" -> CharForFilter :"+charToFilter+", DomainName: "+domainToFilter+", CharToSearch:"+searchFilter);
           // A letter click gives a prefix pattern, for example "A" becomes "A*". Otherwise the
           // search text is wrapped on both sides, so "web" becomes "*web*" and matches anywhere
           // in FULL_NAME.
           if((!charToFilter.equalsIgnoreCase("null")) && (charToFilter != null) && (!charToFilter.equals("")))
           {
              searchValueOrChar = charToFilter + "*";
           }
           else
           {
              searchValueOrChar = "*"+searchFilter+"*";
           }
           // Any value other than "all" must have the form TYPE:NAME. For example, "DC:CORP"
           // narrows domainToFilter to "CORP", while "BO:12" sets branchId to 12 and leaves
           // domainToFilter as "BO:12". A value without a colon, or a non-numeric branch name,
           // throws here before the try and so propagates to execute.
           if(!domainToFilter.equalsIgnoreCase("all"))
           {
              String[] env = domainToFilter.split(":");    //for handling server/domain to show the computers
              String type = env [0];
              String name =  env [1];
              if(type.equals("DC"))
              {
                 domainToFilter = name;
              }
              else
              {
                String branch = name;
                branchId = new Long(branch);
               }
            }
            try{
               // The raw charToFilter is passed along with the built pattern, because the query
               // builder tests the raw value against "all".
               SelectQuery selQuery = getQueryWithFilterCriterias(domainToFilter,charToFilter,branchId,searchValueOrChar);
               DataObject dObj = SyMUtil.getPersistence().get(selQuery);
               // When no DataObject comes back, the reply is just the marker.
               if(dObj != null){
                  logger.log(Level.FINEST,sourceMethod+" -> DataObject : "+dObj);
                  responseText = getResourceIdAndName(dObj,responseText);
                 }
               logger.log(Level.INFO,sourceMethod+" -> Ended!!");
               return responseText;
               
             }catch(Exception ex){
                 logger.log(Level.SEVERE,sourceMethod +" -> Error occured while Showing All Computers"+ ex);
                  return "Failed";
             }
     }
      
      /**
       * Chooses the WHERE clause from the filters. With a branch id, it uses the name pattern AND
       * the branch when neither filter is "all", and the branch alone otherwise. Without one, it
       * uses pattern AND domain, domain only, or pattern only, and sets nothing when both filters
       * are "all". Scope criteria are then ANDed onto the result, and rows are sorted on
       * FULL_NAME.
       */
      public SelectQuery getQueryWithFilterCriterias(String domainToFilter,String charFilter,Long branchOfficeId,String searchValueOrChar
      ) {
                SelectQuery sel = null;
                String sourceMethod = "RdsPrmptSettingsAction::getQueryWithFilterCriterias";
                 try{
                    logger.log(Level.FINE,"In "+sourceMethod);
                    sel = new SelectQueryImpl(new Table("ManagedComputer"));
                    ArrayList columnList = new ArrayList();
                    columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
                    columnList.add(new Column("ManagedComputer", "FULL_NAME"));
                    columnList.add(new Column("Resource", "RESOURCE_ID"));
                    columnList.add(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
                    Join newjoin = new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    sel.addJoin(newjoin);
                    sel.addSelectColumns(columnList);
                    // Adds the join supplied by InvDBUtil.getLinuxJoin; which rows it keeps or
                    // adds is decided there.
                    sel.addJoin(InvDBUtil.getInstance().getLinuxJoin());
                    Criteria filter = new Criteria(new Column("ManagedComputer", "FULL_NAME"), searchValueOrChar, QueryConstants.LIKE, false);
                    Criteria domainFilter = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainToFilter, QueryConstants.EQUAL, false);
                    Long loginId = DCCoreUserHandler.getLoginId();
                    // Users outside the All_Managed_Computer role are limited to resources mapped
                    // to their login. The LOGIN_ID condition is attached to domainFilter, so it
                    // takes effect only in the branches below that use domainFilter.
                    boolean isAdmin = (DCCoreUserHandler.isUserInRole(loginId,"All_Managed_Computer"));
                    if(!isAdmin){
                      sel.addJoin(new Join("ManagedComputer" , "UserResourceMapping" , new String[]{"RESOURCE_ID"} , new String[]{"RESOURCE_ID"} ,Join.INNER_JOIN));
                      domainFilter = domainFilter.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"),loginId, QueryConstants.EQUAL));
                    }
                    if(branchOfficeId!=null){
                      sel.addJoin(new Join("ManagedComputer" , "BranchMemberResourceRel" , new String[]{"RESOURCE_ID"} , new String[]{"RESOURCE_ID"} ,Join.INNER_JOIN));
                      Column statusCol = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
                      Criteria crit = new Criteria(statusCol, branchOfficeId, QueryConstants.EQUAL,false);
                      // In the branch case domainToFilter still holds the TYPE:id text from
                      // showComputers, so only charFilter decides whether the name pattern is
                      // added.
                      if(!charFilter.equalsIgnoreCase("all") && !domainToFilter.equalsIgnoreCase("all"))
                      {
                         Criteria joinedCriteria =  filter.and(crit);
                          sel.setCriteria(joinedCriteria);
                      }
                      else
                      {
                         sel.setCriteria(crit);
                      }
                    }
                    else
                    {
                        if(!charFilter.equalsIgnoreCase("all") && !domainToFilter.equalsIgnoreCase("all"))
                           {
                                Criteria joinedCriteria =  filter.and(domainFilter);
                                  sel.setCriteria(joinedCriteria);
                            }
                            else if(charFilter.equalsIgnoreCase("all") && !domainToFilter.equalsIgnoreCase("all"))
                            {
                                sel.setCriteria(domainFilter);
                            }
                            else if(!charFilter.equalsIgnoreCase("all") && domainToFilter.equalsIgnoreCase("all"))
                            {
                                 sel.setCriteria(filter);
                            }
                    }
                    Criteria scopeCrit = SoMUtil.getInstance().getScopeCriteria(); // for SOM
                    Criteria criteria = sel.getCriteria();
                         // When no filter criteria were set, the scope criteria stand alone;
                         // otherwise they are ANDed on, so a query that is built completely always
                         // carries the scope.
                         criteria = criteria == null ? scopeCrit
                                        : (criteria.and(scopeCrit));
                         sel.setCriteria(criteria);
                    sel.addSortColumn(new SortColumn(new Column("ManagedComputer", "FULL_NAME"), true));
                    logger.log(Level.FINE, sourceMethod + " -> SelectQuery is " + sel);
                    return sel;
                 }
                 catch(Exception ex){
                    logger.log(Level.SEVERE,sourceMethod +" -> Error occured while getting filter criterias : "+ ex);
                    // On failure the query built so far is returned, or null if construction
                    // failed before the SelectQueryImpl was made.
                    return sel;
              }  
              
          }
       
       /**
        * Walks the ManagedComputer rows and, for each one, runs a separate lookup keyed on
        * RDSExcludeComputers.RESOURCE_ID. Only rows with no match are kept, and each kept row
        * appends ";id,name" to returnText. For example, with the marker, rows (101,pc1) and
        * (102,pc2), and 102 excluded, the result is "obtainedProperResponse;101,pc1".
        */
       public String getResourceIdAndName(DataObject dObj,String returnText)
       {
           Properties compProperties = null;
           List compList = new ArrayList();
           String sourceMethod = "RdsPrmptSettingsAction::getResourceIdAndName";
        try{
             logger.log(Level.FINE,sourceMethod +" -> DataObject:"+ dObj);
            Iterator ite = dObj.getRows("ManagedComputer");
            while (ite.hasNext()) {
                        Row r = (Row) ite.next();
                        compProperties = new Properties();
                        // The cast and unboxing assume RESOURCE_ID is always a non-null Long.
                        long resourceId = (Long)r.get("RESOURCE_ID");
                        String computerName = (String)r.get("FULL_NAME");
                        Criteria checkComputer = new Criteria(new Column("RDSExcludeComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                        DataObject checkdObj = SyMUtil.getPersistence().get("ManagedComputer",checkComputer);
                        Row row = checkdObj.getRow("ManagedComputer");
                        // A missing row means the computer is not excluded yet, so it is still
                        // offered for adding.
                        if(row ==null){
                        compProperties.put("resourceID", resourceId);
                        compProperties.put("name",computerName);
                        compList.add(compProperties);
                  }
            
           }
            Iterator availItr = compList.iterator();
            while(availItr.hasNext())
            {
               Properties idAndName = (Properties)availItr.next();
               returnText +=";"+idAndName.get("resourceID")+","+idAndName.get("name");
            }
            logger.log(Level.FINE,sourceMethod +" -> Ended with Text :"+returnText);
             return returnText;
        }catch(Exception ex){
          logger.log(Level.SEVERE,sourceMethod + " -> Error occured while getting ResourceIdAndName method", ex);
          // Any failure replaces the whole reply, including computers already gathered, with
          // "Failed".
          return "Failed";
        }

           
       }
       

     /**
      * Resolves each comma-separated name to a RESOURCE_ID within the scope criteria and appends
      * ids not already in idList. Names are compared exactly as split, so "pc1, pc2" looks up "
      * pc2" with its leading space. For example, idList ["101"] and names "pc1,pc2" that resolve
      * to 101 and 105 give ["101","105"]. The first unknown name empties the whole list, including
      * ids passed in, and stops the loop.
      */
     public ArrayList gettingComputerId(String names,ArrayList idList,String returnMsg)
    {
         String[] nameList = names.split(",");
         logger.log(Level.INFO,"The List of ComputerId is ------------- "+idList);
         String sourceMethod = "RdsPrmptSettingsAction::gettingComputerId";
         try{
                logger.log(Level.INFO,sourceMethod+" --> ComputerNames : "+names);  
               for(int i=0;i<nameList.length;i++){
                  Criteria crit = new Criteria(new Column("ManagedComputer", "FULL_NAME"), nameList[i], QueryConstants.EQUAL,false);
                  DataObject checkObj = SyMUtil.getPersistence().get("ManagedComputer", crit.and(SoMUtil.getInstance().getScopeCriteria()));
                  // Filtering the fetched rows again on the name picks the row for this exact
                  // name.
                  Row managedCompRow = checkObj.getRow("ManagedComputer",crit);
                  if(managedCompRow == null)
                  {
                     // The message assigned here is local to this method; callers never see it, so
                     // addComputers rebuilds it with getInvalidComputerMsg.
                     returnMsg = I18N.getMsg("dc.common.COMP_IS_INVALID", new Object[]{nameList[i]}); // No I18N
                     idList.clear();
                     break;
                  }
                  else 
                  {
                     Long resId = (Long)managedCompRow.get("RESOURCE_ID");//No I18N
                     // Ids are kept as strings, so de-duplication compares text forms such as
                     // "101".
                     if( ! idList.contains(resId.toString()) ){
                         idList.add(resId.toString());
                     }
                  }
              }
             logger.log(Level.INFO,sourceMethod+" -> Ended with IdList :["+idList+"]");
            return idList;
             }catch(Exception ex){
               logger.log(Level.SEVERE,sourceMethod +" -> Error occured in gettingComputerId method",ex);
               // On an exception the list is returned in whatever state it reached, possibly
               // partly filled.
               return idList;
              }
       } 
     
      /**
       * Merges the ids ticked in the UI with the ids resolved from typed names, then inserts one
       * RDSExcludeComputers row per id with a single add call. Replies with "Successfully Added",
       * an invalid-name message, a no-selection message, or "Failed".
       */
      public String addComputers(HttpServletRequest request, HttpServletResponse response){
      
      String sourceMethod = "RdsPrmptSettingsAction::addComputers";
      String [] selectedComputersId;
      String computerNames = "";
      String returnMsg = "";
       selectedComputersId = request.getParameterValues("computerNameList");
       computerNames = request.getParameter("MANUAL_COMPUTERS");
       logger.log(Level.INFO,sourceMethod+" -> SelectedComputerId :["+selectedComputersId+"]"+", ComputerNames :"+computerNames);
       try{
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            ArrayList<String> commonList = new ArrayList<String>(); 
            if (selectedComputersId != null)
        {
                    commonList.addAll(Arrays.asList(selectedComputersId)); 
         }
        if (!computerNames.equals("")){
            
            // gettingComputerId adds to commonList and returns that same list, so the ticked ids
            // are kept unless a typed name fails to resolve.
            commonList  = gettingComputerId(computerNames,commonList,returnMsg);
            // An empty list here means a typed name was unknown and the list was cleared, so the
            // message names the first name that failed.
            if(commonList.isEmpty()){
                returnMsg = getInvalidComputerMsg(computerNames);
            }
            logger.log(Level.INFO,"The List of ComputerId in add computer is "+commonList);
               }
            logger.log(Level.FINEST,sourceMethod+" -> Excluded Computer list :["+commonList+"]");
          if(!commonList.isEmpty()){
                  DataObject dObj = SyMUtil.getPersistence().constructDataObject();
                  for(int j = 0; j < commonList.size(); j++){
                            Row excludeRow = new Row("RDSExcludeComputers");
                            // Each id string is turned into an Integer, so a non-numeric or
                            // out-of-range id throws and the reply becomes "Failed".
                            excludeRow.set("RESOURCE_ID",Integer.valueOf(commonList.get(j)));
                            dObj.addRow(excludeRow);
                    }
                        SyMUtil.getPersistence().add(dObj);
                        returnMsg = "Successfully Added";
                   }
                // When neither input was given the list stays empty, nothing is inserted, and this
                // message is the reply.
                if(selectedComputersId == null && computerNames.equals(""))
                {
                          returnMsg = I18N.getMsg("xml.som.No_computer_is_selected"); 
                }
                 logger.log(Level.INFO,sourceMethod+" --> Ended with message: " + returnMsg);
              return returnMsg;
           }catch(Exception ex){
                 logger.log(Level.SEVERE,sourceMethod +" --> Error occured while Adding Computers Action"+ ex);
                 return "Failed";
                }
     }
    /**
     * Runs the same scoped lookup as gettingComputerId and returns the invalid-computer message
     * for the first name not found. It returns an empty string when every name resolves.
     */
    private String getInvalidComputerMsg(String names) throws Exception
    {
        for (String name : names.split(",")) {
            Criteria crit = new Criteria(new Column("ManagedComputer", "FULL_NAME"), name, QueryConstants.EQUAL,false);
            DataObject checkObj = SyMUtil.getPersistence().get("ManagedComputer", crit.and(SoMUtil.getInstance().getScopeCriteria()));
            if (checkObj.getRow("ManagedComputer",crit) == null) {
                return I18N.getMsg("dc.common.COMP_IS_INVALID", new Object[]{name}); // No I18N
            }
        }
        return "";
    }
      /**
     * If customer has Enabled the DemoMode, he must see the Rrestriced Mode Message.
     */
    private void setSelectedTab(HttpServletRequest request) 
    {
        // Marks the Tools tab as selected in the view.
        request.setAttribute("selectedTab", "Tools");
        // The demo flag becomes the text "true" or "false", which the view reads and the check
        // below compares.
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode",isDemoMode);
        if(isDemoMode.equals("true"))
        {
            try
            {
                request.setAttribute("demoModeMessage",I18N.getMsg("dc.common.RUNNING_IN_RESTRICTED_MODE"));

            }
            catch(Exception ex)
            {
                // If the message lookup fails, only the error is logged; isDemoMode is already
                // set, and demoModeMessage stays unset.
                Logger.getLogger(RDSPrmptSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
