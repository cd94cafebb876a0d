/*
 * Serves the Struts pages and AJAX calls of the system tools tab: listing tool tasks
 * (collections), showing their details and per-computer status, deleting and editing them, setting
 * how much log history to keep, checking a resource's live status and downloading a tool log file.
 * Each public method is a DispatchAction handler that reads request parameters, calls server
 * utilities and stores results as request or session attributes. It then either returns a named
 * forward or writes straight to the response and returns null. Most page handlers set the session
 * attribute selectedTab to Tools and route failures through SYMClientUtil.handleException to the
 * configFailure forward. Status pages pick their view name through getViewName, and the log
 * download resolves its file through getToolsLogFilePath.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.LiveStatusUpdator;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.adventnet.sym.server.tools.util.ToolsQuickActionsHandler;
import com.adventnet.sym.server.tools.util.ToolsRecentActivityHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;

/**
 * DispatchAction calls the public method whose name arrives in the request parameter configured on
 * the mapping; removeTask's redirect to showTaskList passes that name as actionToCall. All
 * handlers share the signature (mapping, form, request, response) so they can be dispatched this
 * way.
 */
public class PMToolsAction extends DispatchAction {
    
private static String sourceClass  = PMToolsAction.class.getSimpleName();
/**
 * Every handler logs through this one named logger, so tool-tab messages land in the same log as
 * the rest of the tools code that uses the ToolsLogger name.
 */
private static Logger out = Logger.getLogger("ToolsLogger");

	public PMToolsAction() {
        super();
    }
		
	/**
	 * Gathers the data for the tools landing page and forwards to toolsIntroNew. Any exception is
	 * logged and wrapped in SyMException 1002, which handleException turns into the configFailure
	 * forward.
	 */
	public ActionForward showToolsTab(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        try {       
           request.getSession().setAttribute("selectedTab", "Tools");         
           String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
           // The managed computer count is requested with a null argument cast to String, which
           // picks the String overload of getManagedComputersCount.
           Integer managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);		
           boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
           request.setAttribute("isMSPProd", isMSP);
           request.setAttribute("manageCompCount", managedCompCount);
           request.setAttribute("loginUserName",loginUserName);
           // Both flags are stored as strings, not booleans; the gateway attribute carries the
           // inverse of isMyComputerGatewayEnabled.
           request.setAttribute("isServerRestarted",String.valueOf(RDSUtil.getInstance().isServerRestarted()));
           request.setAttribute("isWsGatewayEnabled",String.valueOf(!(RDSUtil.getInstance().isMyComputerGatewayEnabled())));
           return mapping.findForward("toolsIntroNew");
        } catch (Exception exp) {
        	out.log(Level.WARNING, "Exception while showing PM tools tab...", exp);
        	return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }        
    }	
	
	/**
	 * AJAX handler that writes the recent activity feed as JSON text into the response body. It
	 * returns null so Struts does no forward; on an exception only a warning is logged and the
	 * body may be empty.
	 */
	public ActionForward recentActivityNav(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        try {       
	       JSONArray jsonArray = ToolsRecentActivityHandler.getInstance().setRecentActivityFeeds(request);
	       response.getWriter().print(jsonArray.toString());
        } catch (Exception exp) {
        	out.log(Level.WARNING, "Exception while navigating Recent Activity Feeds in Tools tab...", exp);
        }
        return null;        
    }
	
	
/**
 * AJAX handler that returns the patch computers and their users as an XML document named
 * patchComputersUsersDetails, built by SYMClientUtil.createXMLObject and written into the
 * response.
 */
public ActionForward loadPatchComputers(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
    
    try {       
       List computersList = ToolsQuickActionsHandler.getInstance().getPatchAllFeatCGComp();
      List patchComputersUsersList =   ToolsQuickActionsHandler.getInstance().getPatchAllFeatCGUsers();
       Properties patchCompUsersProps = new Properties();
       // Each list is stored as its toString text, so the XML carries a bracketed, comma-separated
       // rendering rather than separate elements per item.
       patchCompUsersProps.put("computersList", computersList.toString());
       patchCompUsersProps.put("usersList", patchComputersUsersList.toString());
       SYMClientUtil.createXMLObject("patchComputersUsersDetails", patchCompUsersProps, response);
    } catch (Exception exp) {
    	out.log(Level.WARNING, "Exception while loadPatchComputers...", exp);
    }
    return null;        
}
	
	/*
	 * This method shows the list of configuration (Collection)
	 * created so far with the "View Details" action against each collection. 
	 * 
	 * @param mapping mapping instance
	 * @param form form bean implementation instance
	 * @param request servletRequest instance
	 * @param response response instance
	 * @return  returns the struts action forward object based on the navigation logic
	 * 
	 * */
	
	public ActionForward showTaskList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        try {
            
            // Records a click on the system tools home page for trial-user evaluation before
            // anything else runs, so the count rises even when forwarding later fails.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "SystemToolsHomePage");
            
            request.getSession().setAttribute("selectedTab", "Tools");
            
            String selectedTreeElem = request.getParameter("selectedTreeElem");
			// A non-empty selectedTreeElem parameter is passed on for this request only. Without
			// it, the session default is set to 201 and stays for later requests.
			if(selectedTreeElem != null && !selectedTreeElem.equals("")){
    			request.setAttribute("selectedTreeElem", selectedTreeElem);
    		}else{
    			request.getSession().setAttribute("selectedTreeElem", "201");
    		}
            
            String infoMessage= (String)request.getSession().getAttribute("infoMessage");
                      
            	// A message left in the session is shown exactly once: it is moved to a request
            	// attribute and removed from the session, so reloading the list does not repeat
            	// it.
            	if(infoMessage!=null&& !infoMessage.equals("")){
            
            	request.getSession().removeAttribute("infoMessage");
            	request.setAttribute("infoMessage", infoMessage);
            	
            }
        
            return mapping.findForward("taskList");
        } catch (Exception exp) {
        	out.log(Level.WARNING, "Exception while showing task details in PM tools tab...", exp);
        	return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
        
    }
	
	/*
	 * This method shows the status details of all computers in the collection
	 * The status may be pending, failed or success
	 * 
	 * @param mapping mapping instance
	 * @param form form bean implementation instance
	 * @param request servletRequest instance
	 * @param response response instance
	 * @return  returns the struts action forward object based on the navigation logic
	 * 
	 * */
	
	public ActionForward viewTaskStatusDetails(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        try {
            request.getSession().setAttribute("selectedTab", "Tools");
                 /** To maintain the Selected Tree Element in SoM page ***/		 
			request.setAttribute("selectedTreeElem", request.getParameter("selectedTreeElem"));
			// disablecustomerfilter hides the customer filter on this page, since the page is
			// already scoped to one collection.
			request.setAttribute("disablecustomerfilter", "true");
            // A missing or non-numeric collectionID throws NumberFormatException, which the final
            // catch wraps as SyMException 1002.
            Long collectionID = new Long(request.getParameter("collectionID"));
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            System.out.println("collectionDetails :"+collectionDetails);
            request.setAttribute("collectionDetails", collectionDetails);
            Hashtable targetCount = ConfigurationUtil.getInstance().getCollectionStatus(collectionID);
            request.setAttribute("targetCount", targetCount);
            request.setAttribute("collectionID", collectionID);
            //Added for showing the appropriate view
            String viewName = getViewName(collectionID,"statusPage");			
			request.setAttribute("viewName",viewName);
			// PatchOnConnect to display the domains and RO's added to the target domains//			
			Long loginID = SYMClientUtil.getLoginId(request);
			List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);			
			// Null lists from the user mapping lookups become empty lists, so the page can always
			// read the lists and their sizes; an unmapped user gets domainListSize 0.
			domainList =  domainList == null ? ( new ArrayList() ):  domainList;
			request.setAttribute("domainList",domainList);
			request.setAttribute("domainListSize",domainList.size());	
			List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);			
			remoteOfficeList =  remoteOfficeList == null ? ( new ArrayList() ):  remoteOfficeList;
			request.setAttribute("remoteOfficeList",remoteOfficeList);
			request.setAttribute("remoteOfficeListSize",remoteOfficeList.size());
		//// For OUADMINS:Get the userId for the collection to display the edit and delete links after checking the user role///
								
             Long dc_user_id  = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
            		// showaction decides whether the page shows edit and delete links, based on
            		// the collection and the user ID recorded for it by DCUserAuditUtil.
            		Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID, dc_user_id);
            		if(showActionLink){
            			request.setAttribute("showaction","true");				
            		}else{
            			request.setAttribute("showaction","false");
            		}
			///  End of role check for OUADMIN ////
            
            System.out.println("Before forwarding to taskStatusDetails");
            // SyMException is passed to handleException as is, while any other exception is
            // wrapped with code 1002.
            return mapping.findForward("taskStatusDetails");
        } catch (SyMException exp) {
        	out.log(Level.WARNING, "SyMException while showing task status details in PM tools tab...", exp);
        	return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
        	out.log(Level.WARNING, "Exception while showing task status details in PM tools tab...", exp);
        	return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }	
	
	/*
	 * This method shows the details of the collection along with configurations
	 * configured in the collection
	 * 
	 * @param mapping mapping instance
	 * @param form form bean implementation instance
	 * @param request servletRequest instance
	 * @param response response instance
	 * @return  returns the struts action forward object based on the navigation logic
	 * 
	 * */
	
	public ActionForward viewTaskDetails(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		 
		try {
            request.getSession().setAttribute("selectedTab", "Tools");
            	 /** To maintain the Selected Tree Element in SoM page ***/		 
    		request.setAttribute("selectedTreeElem", request.getParameter("selectedTreeElem"));
    		request.setAttribute("disablecustomerfilter", "true");
            
            Long collectionID = new Long(request.getParameter("collectionID"));
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            request.setAttribute("collectionDetails", collectionDetails);
            // Builds one combined MULTIPLE_CONFIG form holding the beans of every configuration in
            // the collection, plus configList with their names in the order getConfigurations
            // returns them.
            List configDOs = new ArrayList ();
            configDOs = ConfigUtil.getConfigurations(collectionID);
            System.out.println("configDOs list :"+configDOs);
            Vector configList = new Vector();
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            DynaActionForm[] multipleBean = new DynaActionForm[configDOs.size()];
            
            // For each configuration DataObject, the CONFIG_ID of its ConfigData row gives the
            // config name; that name picks the form bean that knows how to fill the combined form
            // from this DataObject.
            for(int i=0; i<configDOs.size(); i++) {
                     Row configDataRow = null;
                     DataObject configDO = (DataObject) configDOs.get(i);
                    System.out.println("configDOs iteration :"+i+" is :"+configDO);
                     configDataRow = configDO.getRow("ConfigData");
                     Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                     String configName = SYMConfigUtil.getConfigName(configID);
                     configList.add(configName);
                     DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping, configName);
                     FormBeanIfc formClass = (FormBeanIfc) dynaForm;
                     // The static actionMapping field of SYMConfigUtil is set to the current
                     // mapping on every pass, before populateDynaForm runs.
                     SYMConfigUtil.actionMapping = mapping;
                     DynaActionForm[] multiFormBean = formClass.populateDynaForm(configDO, multipleConfigForm);
                     // Each config name gets two entries in the combined form: the bean array
                     // under the name and its length under name_COUNT. A null result stores a
                     // count of 0, so the page can read every _COUNT key. For example, an array of
                     // 2 beans for a config named X sets X to the array and X_COUNT to 2.
                     if(multiFormBean != null) {
                         multipleConfigForm.set(configName, multiFormBean);
                         int length = multiFormBean.length;
                         multipleConfigForm.set(configName+"_COUNT", new Integer(length));
                     }
                     else {
                         multipleConfigForm.set(configName+"_COUNT", new Integer(0));
                     }
         }
            
            /*******
             * 
             * PatchOnConnect:getting the targetdetails of the collection to display the computername,Domainname,ROnames
             * 
             * *******
             * */
            Long loginID = SYMClientUtil.getLoginId(request);
            // Target data comes through the FilterToCollection table keyed by COLLECTION_ID and is
            // limited by the login ID, so different users may see different targets.
            request.setAttribute("targetData",TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
            request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            // platFormID defaults to 1 when the parameter is absent; a non-numeric value throws
            // NumberFormatException, handled by the final catch.
            int platFormID = (request.getParameter("platFormID")==null)?1:Integer.parseInt(request.getParameter("platFormID"));
            request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", Integer.valueOf(platFormID)));            
            // These two flags tell the shared configuration form that it is shown from the tools
            // tab and not as a configuration collection.
            multipleConfigForm.set("IS_CONFIG_COLLECTION",Boolean.FALSE); 
            multipleConfigForm.set("IS_TOOLS",Boolean.TRUE);
            Hashtable targetCount = ConfigurationUtil.getInstance().getCollectionStatus(collectionID);           
            request.setAttribute("targetCount",targetCount);
            request.setAttribute("configList", configList);
            request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
             
		 /// For OUADMINS:Get the userId for the collection to display the edit and delete links after checking the user role///
            
             Long dc_user_id  = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
            		Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID, dc_user_id);
            		if(showActionLink){
            			request.setAttribute("showaction","true");				
            		}else{
            			request.setAttribute("showaction","false");
            		}
			///  End of role check for OUADMIN ////			
            
            return mapping.findForward("taskDetails");
        } catch (DataAccessException exp) {
	    	// Database access failures are reported with code 1001, SyMExceptions pass through
	    	// unchanged, and all other exceptions use 1002.
	    	out.log(Level.WARNING, "DataAccessException while showing task details in PM tools tab...", exp);
	    	return (SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure"));
	    } catch (SyMException exp) {
		    out.log(Level.WARNING, "SyMException while showing task details in PM tools tab...", exp);
		    return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
	    } catch (Exception exp) {
	    	out.log(Level.WARNING, "Exception while showing task details in PM tools tab...", exp);
	    	return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
	    }
	}
	
	 /*
     * This method is used to remove the configuration (Collection)
   	 * 
   	 * @param mapping mapping instance
   	 * @param form form bean implementation instance
   	 * @param request servletRequest instance
   	 * @param response response instance
   	 * @return  returns the struts action forward object based on the navigation logic
   	 * 
   	 * */
	
	public ActionForward removeTask(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		
		// These are declared before the try so both catch blocks can put them in the failure
		// event; values not yet set when an exception occurs are logged as null or 0.
		DCEventLogUtil eventUtil = null;
		Long collectionID =null;
		Long customerId = null;
		int collStatus = 0;
		String loginName = null;
		request.getLocale(); 
		Long userID = null;
		String i18n = null;
		try {
			    loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			    eventUtil = DCEventLogUtil.getInstance();
			    // The collection's customer ID is read before deletion, so the event log entry can
			    // still be tied to the customer after the collection is gone.
			    collectionID = new Long(request.getParameter("collectionID"));
			    customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionID); 
			    DataObject dataObject = CollectionUtil.getCollection(collectionID);
			    userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			    // An unknown collection ID goes to the emptyPage forward with no event logged.
			    if(dataObject.isEmpty()){
			    	out.log(Level.WARNING, "No Such Task data in DB...");
			    	return mapping.findForward("emptyPage");
			    }	
			    // The status is read before deletion so it can appear in the success or failure
			    // event remarks.
			    collStatus = CollectionUtil.getCollectionStatus(collectionID);
                Properties props = new Properties();			
				props.put("collectionId", collectionID);				
				props.put("userName", loginName);
				ConfigRequestHandler crh = new ConfigRequestHandler();
				// The collection's log files are removed before the delete request is sent through
				// ConfigRequestHandler, which returns properties including the collection name.
				SystemToolsLogUtil.deleteLogFilesForCollection(collectionID);
				props = crh.handleRequest(6, props);
				String collectionName =  props.getProperty("collectionName");
				// Stores a deleted message for this collection. A redirect to showTaskList follows
				// rather than a forward, so that handler can pick up the message after the
				// redirect.
				SYMConfigUtil.setInfoMessage(collectionName, "desktopcentral.webclient.tools.deleted", -1, request);
				out.log(Level.INFO,"Delete Task --> Task : "+collectionName+", collection ID :"+collectionID+", Configuration status : "+collStatus+" - Has been deleted successfully by DC User '"+loginName+"'");
				
				// Adding events to Event Log UI
				
				i18n = "desktopcentral.webclient.tools.config_delete_success";
				Object remarksArgs ="";
				// Event remarks join the values with @@@; for a collection named Cleanup with ID 5
				// and status 3 this gives Cleanup@@@5@@@3. The failure events below leave out the
				// name and log only ID@@@status.
				remarksArgs = collectionName+"@@@"+collectionID+"@@@"+ collStatus ;
				eventUtil.addEvent(EventConstant.CONFIG_DELETE_SUCCESS, loginName, null, i18n, remarksArgs , false, customerId);

				// Redirects the browser to the task list and returns null, since the response has
				// already been committed by the redirect.
				QuickLoadUtil.redirectURL("/pmToolsTab.do?actionToCall=showTaskList",request, response);
				return null;
		} catch (SyMException exp) {
		    // Objects for event logger

			i18n = "desktopcentral.webclient.tools.config_delete_failure";
			Object remarksArgs ="";
			// The failure event uses the ID and status known so far; if parsing collectionID
			// failed, both appear as their initial null and 0.
			remarksArgs = collectionID+"@@@"+ collStatus ;
			eventUtil.addEvent(EventConstant.CONFIG_DELETE_FAILURE, loginName, null, i18n, remarksArgs , false, customerId);
			
			out.log(Level.WARNING, "SyMException while deleting a task...", exp);				
			return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
		
		} catch (Exception exp) {
			
			// Objects for event logger
			 
			 i18n = "desktopcentral.webclient.tools.config_delete_failure";
				Object remarksArgs ="";
				remarksArgs = collectionID+"@@@"+ collStatus ;
				eventUtil.addEvent(EventConstant.CONFIG_DELETE_FAILURE, loginName, null, i18n, remarksArgs , false, customerId);
		
			
			out.log(Level.WARNING, "Exception while deleting a task...", exp);
			return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
		}
    }


	
	/*
	 * This method is used to modify the existing configuration (Collection)
	 * 
	 * @param mapping mapping instance
	 * @param form form bean implementation instance
	 * @param request servletRequest instance
	 * @param response response instance
	 * @return  returns the struts action forward object based on the navigation logic
	 * 
	 * */
	
	public ActionForward modifyTask(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // The selected tab is set before the try, so it is recorded even when loading the
        // collection fails.
        request.getSession().setAttribute("selectedTab", "Tools");
		try {
				request.setAttribute("disablecustomerfilter", "true");
    			Long collectionID = new Long(request.getParameter("collectionID"));
    			boolean isSingleConfig = false;
    			DataObject collectionDO = CollectionUtil.getCollection(collectionID);
    			// A missing collection is reported as SyMException 1004 through the configFailure
    			// forward, not as an empty page as in removeTask.
    			if(collectionDO.isEmpty()){
    				
			    	out.log(Level.WARNING, "No Such Task in DB...");
			    	return SYMClientUtil.handleException(new SyMException(1004, new Exception()), request, mapping, "configFailure");
			    }                
				// isSingleConfig is always false here, so SYMConfigUtil.populate treats the task
				// as a multi-configuration collection and supplies the forward itself.
				return SYMConfigUtil.populate(collectionID, isSingleConfig, request, mapping);
		} catch (SyMException exp) {			
		   	out.log(Level.WARNING, "SyMException while modifying collection...", exp);
		   	return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
		   } catch (Exception exp) {
			out.log(Level.WARNING, "Exception while modifying collection...", exp);
			return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
		}    	
	}
        
public ActionForward showComputerStatus(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        try {
            request.setAttribute("disablecustomerfilter", "true");
            request.getSession().setAttribute("selectedTab", "Tools");
            request.setAttribute("disablecustomerfilter", "true");
            // Both IDs are required; a missing or non-numeric value throws NumberFormatException
            // and leads to the configFailure forward with code 1002.
            long resourceID = new Long(request.getParameter("computerResourceID")).longValue();
            long collectionID = new Long(request.getParameter("collectionID")).longValue();
            CollectionUtil.getCollectionStatus(collectionID);
            
            // The computer name is read twice: once raw from the query string and URL-decoded as
            // UTF-8 for display as computerName_i18n, and once through getParameter as
            // computerName. A request with no query string makes split throw, which the catch
            // handles.
            String reqString = request.getQueryString();
            String [] paramsArr = reqString.split("&");
            String requestedVal = "computerName";
            String compNameI18n = SchedulerUtil.getParamvaluefromReq(paramsArr,requestedVal);
            
            compNameI18n = URLDecoder.decode(compNameI18n,"UTF-8");
            
            DataObject dataObject = CollectionUtil.getCollection(Long.valueOf(collectionID));
            // Reads COLLECTION_NAME from the Collection row of the collection's DataObject so the
            // page can show the task name.
            Row collRow = dataObject.getRow("Collection");
            String collectionName = (String)collRow.get("COLLECTION_NAME");
            
            String computerName = request.getParameter("computerName");
            request.setAttribute("computerName", computerName);
            request.setAttribute("computerName_i18n", compNameI18n);
            request.setAttribute("collectionID", collectionID);
            request.setAttribute("collectionName", collectionName);
            request.setAttribute("computerResourceID", resourceID);
            
            //Added for showing the appropriate view
            String viewName = getViewName(new Long(collectionID),"computerStatusPage");
            
            request.setAttribute("viewName",viewName);
            return mapping.findForward("toolsComputerStatus");
        } catch (Exception exp) {
           out.log(Level.WARNING, "Exception while showing PM tools computer status...", exp);
           return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }
	/**
	 * Builds the view name for a status page from which disk tools the collection uses. The type
	 * is statusPage or computerStatusPage; any other type starts from an empty name. A
	 * SyMException from ToolsUtil is logged and rethrown as code 1001.
	 */
	private String getViewName(Long collectionID,String type)throws SyMException{		
		String selectedTools = "";
		try{
			selectedTools = ToolsUtil.getSelectedTools(collectionID);  //will return the list with comma separated		
		}catch(SyMException exp){		             
		   out.log(Level.WARNING, "Exception while getting selected tools list...", exp);
		   throw new SyMException(1001, exp); 
		}
		// The tool count is judged from how many pieces split produces, not by counting keys: 2
		// pieces are treated as one tool, 3 as two and 4 as all three. Any other count leaves just
		// the base name, such as PMStatus.
		String[] toolsList = selectedTools.split(",");
		String viewName = "";
		String tools = "";
		String cleanUpKey = "dc.common.DISK_CLEANUP";
		String checkDiskKey = "dc.rep.common.CHECK_DISK";
		String defragmentKey = "dc.common.DISK_DEFRAGMENTER";
		
		if(type.equals("statusPage"))
			viewName = "PMStatus";
		else if(type.equals("computerStatusPage"))
			viewName = "PMComputerStatus";
			
		// With one tool, the first key found in the order check disk, disk cleanup, defragmenter
		// picks the suffix; for a statusPage with check disk this gives PMStatusCheckDiskView.
		if(toolsList.length == 2){  //Only one tool is selected
			
				if(selectedTools.indexOf(checkDiskKey) >= 0)			
					viewName = viewName+"CheckDiskView";
				else if(selectedTools.indexOf(cleanUpKey) >= 0)			
					viewName = viewName+"CleanDiskView";
				else if(selectedTools.indexOf(defragmentKey) >= 0)			
					viewName = viewName+"DefragmenterView";		
		}
		else if(toolsList.length == 3){ //Only two tools are selected
			// With two tools, the parts are appended in the fixed order Check, Clean, Defrag,
			// whatever order the string holds them in. For example, check disk and defragmenter on
			// a computerStatusPage gives PMComputerStatusCheckDefragView.
			if(selectedTools.indexOf(checkDiskKey) >= 0)				
				tools = "Check";			
			if(selectedTools.indexOf(cleanUpKey) >= 0)			
				tools = tools+"Clean";
			if(selectedTools.indexOf(defragmentKey) >= 0)				
				tools = tools+"Defrag";										
			
			viewName = viewName+tools+"View";
		}
		else if(toolsList.length == 4){ //All three tools are selected
			// With all three tools, a single combined view replaces the base name entirely.
			if(type.equals("statusPage"))
				viewName = "PMToolsStatusView";
			else if(type.equals("computerStatusPage"))
				viewName = "PMToolsComputerStatusView";
		}
		return viewName;
	}

	/**
	 * Saves the maximum number of history entries kept for the customer in the request and returns
	 * no page. With action SaveAndApplyNow, log files beyond that count are also removed at once.
	 */
	public ActionForward updateTaskHistorySettings(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        try{
            String maxHistory = request.getParameter("maxHistory");
            String action = request.getParameter("action");
            
            Long custID = MSPWebClientUtil.getCustomerID(request); 
            
            // A missing or non-numeric maxHistory throws here, before anything is saved; the
            // exception is only printed and the response stays empty.
            Integer countInt = Integer.parseInt(maxHistory);
            SystemToolsLogUtil.updateSystemToolsHistorySettings(custID, countInt);
            // The new maximum is saved before action is checked, so a request without an action
            // parameter still stores the setting; the resulting exception is only printed.
            if(action.equals("SaveAndApplyNow")){
                SystemToolsLogUtil.deleteLogFiles(custID, countInt);
            }            
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Loads the customer's current maximum history count for the settings page. On an exception
     * the stack trace is printed and the page is still forwarded, without the maxHistory
     * attribute.
     */
    public ActionForward showTaskHistorySettings(ActionMapping mapping, ActionForm form,
                 HttpServletRequest request, HttpServletResponse response) {
        try{
            Long custID = MSPWebClientUtil.getCustomerID(request); 
            Integer maxHistory = SystemToolsLogUtil.getSystemToolsMaxHistory(custID);
            request.setAttribute("maxHistory", maxHistory);
            
        }catch(Exception e){
            e.printStackTrace();
        }
        return mapping.findForward("toolsLogHistorySettings"); 
    }
    
/**
 * AJAX handler that reports whether a resource is live according to the notification service,
 * writing true or false. Nothing is written when resourceID is absent.
 */
public ActionForward getResourceLiveStatus(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
	String sourceMethod = "PMToolsAction::getResourceLiveStatus";
	out.log(Level.FINEST, sourceMethod + " --> Method starts  here..");
	try
	{
        if(request.getParameter("resourceID")!=null) {
            long resourceID=Long.parseLong(request.getParameter("resourceID"));
            boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceID);
            // status is the live state the client last displayed; Boolean.valueOf turns a missing
            // or unrecognised parameter into false.
            boolean currentStatus = Boolean.valueOf(request.getParameter("status"));
            if(currentStatus != status)
            {
            	LiveStatusUpdator liveUpdator = new LiveStatusUpdator();
            	// The stored live status is updated only when the notification service disagrees
            	// with the client: 1 when now live, 2 when not. The not-live case also removes the
            	// resource from the service's live list. For example, client true and service
            	// false removes the resource, stores 2 and writes false.
            	int statusId = 2;
            	if(status)
                    statusId = 1;
                else
                	//Resource is no longer live
                	DCApiFactoryProvider.getNotificationServiceAPI().removeResFromLiveList(resourceID);
                          
               
            	liveUpdator.updateLiveStatusForResource(resourceID, statusId);  
            }
        // The reply always reflects the notification service's answer, not the client's value.
        if(status) {
            response.getWriter().write("true");
        }
        else {
            response.getWriter().write("false");
        }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;
    
}

/**
 * Streams a tool run's log file to the browser as an attachment. It first checks that the
 * logged-in user manages the computer tied to historyID, and returns an empty response if not.
 */
public ActionForward openSystemToolsLogFile(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) {
	String sourceMethod = "ChatAction::getIsAlreadySharedStatus";
	out.log(Level.FINEST, "{0} --> Method starts  here..", sourceMethod);
	FileInputStream fin = null;
	try {
		String historyID = request.getParameter("historyID");
		// The permission check reads RESOURCE_ID from AppliedConfigHistory by HISTORY_ID, while
		// the file path comes from ToolStatusHistory using the same ID. A missing or non-numeric
		// historyID throws in Long.valueOf and is only logged.
		if (!DCCoreUserHandler.isUserManagingComputer(SYMClientUtil.getLoginId(request), (Long) DBUtil.getValueFromDB("AppliedConfigHistory", "HISTORY_ID", Long.valueOf(historyID), "RESOURCE_ID"))) {
			return null;
		}
		String sessionHistoryPath = getToolsLogFilePath(historyID);
		// The file is looked up under the canonical server.home directory, inside webapps and then
		// DesktopCentral, joined with the relative path stored in the history row.
		String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
		String toolsSecDirPath = serverHome + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + sessionHistoryPath;
		// The download name is the text from the last separator to the end of the full path.
		String fileName = toolsSecDirPath.substring(toolsSecDirPath.lastIndexOf(File.separator), toolsSecDirPath.length());
		if (ApiFactoryProvider.getFileAccessAPI().isFileExists(toolsSecDirPath)) {
			File file = new File(toolsSecDirPath);
			fin = new FileInputStream(file);
			// The file is copied in chunks of up to 256 * 1024 = 262144 bytes, and the running
			// total is logged at FINE level after each chunk.
			byte[] bytesread = new byte[256 * 1024];
			int numread = 0;
			long receivedFileSize = 0;
			// Each setContentType call replaces the one before, so the response carries the type
			// set last.
			response.setContentType("application/octet-stream");
			response.setContentType("application/force-download");
			response.setContentType("application/application/x-www-form-urlencoded");
			// Content-Length comes from the file's size on disk before copying begins.
			response.addHeader("Content-Length", Long.toString(file.length()));
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			// try-with-resources closes the servlet output stream when the copy ends; the input
			// stream is closed separately in the finally block, so it is released on success and
			// on failure alike.
			try (OutputStream outStream = response.getOutputStream())
			{
				while ((numread = fin.read(bytesread)) != -1) {
					outStream.write(bytesread, 0, numread);
					receivedFileSize += numread;
					out.log(Level.FINE, "{0} -> receivedFileSize: {1}", new Object[] { sourceMethod, receivedFileSize });
				}
				outStream.close();
			}
		} else {
			out.log(Level.INFO, "File is not available in the path.");
			response.getWriter().print("File Not Found");
		}
	} catch (Exception e) {
		// Exceptions are logged at SEVERE and the method still returns null; if the copy fails
		// partway, the client receives a truncated file.
		out.log(Level.SEVERE, "{0} --> Exception occurred in ..{1}", new Object[] { sourceMethod, e });
	} finally {
		try {
			if (fin != null) {
				fin.close();
			}
		} catch (Exception e) {
			out.log(Level.SEVERE, "{0} --> Exception occurred on closing the FileInputStream - {1}", new Object[] { sourceMethod, e });
		}
	}
	return null;
}
/**
 * Looks up the LOG_FILE_PATH stored for a history ID in ToolStatusHistory. Returns an empty string
 * when no row matches or any exception occurs, so callers always get a non-null path.
 */
private String getToolsLogFilePath(String historyID) {
	String historyFilePath = "";
	try {
		Criteria crit = new Criteria(Column.getColumn("ToolStatusHistory", "HISTORY_ID"), Long.valueOf(historyID), QueryConstants.EQUAL);
		DataObject dobj = SyMUtil.getPersistence().get("ToolStatusHistory", crit);
		// The same criteria selects the row from the fetched DataObject; with no match the default
		// empty path is kept.
		if (dobj != null && !dobj.isEmpty()) {
			Row chatHistoryRow = dobj.getRow("ToolStatusHistory", crit);
			historyFilePath = (String) chatHistoryRow.get("LOG_FILE_PATH");
			// Stored paths use forward slashes and are converted to the platform separator; on
			// Windows, logs/5/out.txt becomes logs\5\out.txt, and on Unix it is unchanged.
			historyFilePath = historyFilePath.replace("/", File.separator);
		}
	} catch (Exception ex) {
		out.log(Level.SEVERE, "Exception in getToolsLogFilePath - ", ex);
	}
	return historyFilePath;
}
}
