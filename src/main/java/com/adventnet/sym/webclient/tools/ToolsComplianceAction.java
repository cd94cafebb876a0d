/*
 * Struts dispatch action for the remote tools compliance settings page and its related requests.
 * The show handler reads a customer's disabled tool settings and turns them into request
 * attributes and messages for the page, then forwards by product edition. The save handler passes
 * the two form values and the customer id to the update, logs an event, and writes the result as
 * text. Two further handlers write a JSON list of disabled tools and record a technician's choice
 * to close messages. Handlers that write the response directly return null, so Struts forwards
 * nowhere.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsComplianceAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("SystemManagerLogger");
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static ToolsComplianceAction toolsComplianceAction = null;
	
	public static ToolsComplianceAction getInstance(){

		if(toolsComplianceAction == null) {
			toolsComplianceAction = new ToolsComplianceAction();
		}
		return toolsComplianceAction;
	}
	
	public ActionForward showToolsComplianceSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    logger.log(Level.FINE, "ToolsComplianceAction::showToolsComplianceSettings -> starts ");
		try
		{
			// The demo flag reaches the page as the string "true" or "false".
			String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
			request.setAttribute("isDemoMode", isDemoMode);
			request.setAttribute("demoModeMessage", I18N.getMsg("desktopcentral.common.demo.Action_Not_Support", new Object[0]));
			
			// Stays empty unless a settings row supplies arguments; while empty, the disabled
			// title and description texts are not set.
			String disabledToolsArgs = "";
			String isSettingsSaved = request.getParameter("savedSettings");
			
			MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			JSONArray jsonArry = ToolsCommonUtil.getInstance().getToolsComplianceSettings(customerId);
			if(jsonArry!= null && jsonArry.length()>0){
			    for(int jsonItr=0;jsonItr<jsonArry.length();jsonItr++)
			    {
	                JSONObject jsonObj = jsonArry.getJSONObject(jsonItr);
	                // Only the FILE_MANAGER and COMMAND_PROMPT rows are used and other tool names
	                // are ignored; if both rows appear, disabledToolsArgs keeps the later row's
	                // value.
	                String toolName = (String) jsonObj.get("DISABLED_TOOL");
			        switch(toolName)
	                {
      	                case "FILE_MANAGER":
                            request.setAttribute("FILE_MANAGER", (Integer)jsonObj.get("DISABLED_STATUS"));
	                        request.setAttribute("FM_STATUS_TEXT", (String)jsonObj.get("DISABLED_TEXT"));
	                        disabledToolsArgs = (String)jsonObj.get("PERM_DISABLED_ARGS");
	                        break;
		                case "COMMAND_PROMPT":
	                        request.setAttribute("COMMAND_PROMPT", (Integer)jsonObj.get("DISABLED_STATUS"));
	                        request.setAttribute("CMD_STATUS_TEXT", (String)jsonObj.get("DISABLED_TEXT"));
	                        disabledToolsArgs =  (String)jsonObj.get("PERM_DISABLED_ARGS");
	                        break;
	                }
			    }
			}
			else{
			    // A null or empty settings array shows both tools with status 0 and the enable-all
			    // text.
			    String statusText = I18N.getMsg("dc.tools.compliance.enable_all", new Object[0]);
				request.setAttribute("FILE_MANAGER", 0);
				request.setAttribute("FM_STATUS_TEXT", statusText);
				request.setAttribute("COMMAND_PROMPT", 0);
				request.setAttribute("CMD_STATUS_TEXT", statusText);
			}
			
			if(!disabledToolsArgs.equals("")){
			    String disableTitleText = I18N.getMsg("dc.tools.compliance.disabled_title",new Object[]{disabledToolsArgs});
			    String disableDescripText = I18N.getMsg("dc.tools.compliance.disable_decription",new Object[]{disabledToolsArgs});
			       
			    request.setAttribute("disableTitleText", disableTitleText);
			    request.setAttribute("disableDescripText", disableDescripText);
			}
			
			// With no savedSettings parameter no message is shown; any value other than "true"
			// shows the failure message.
			if(isSettingsSaved !=null)
			{
			    if(isSettingsSaved.equals("true"))
			    {
			        request.setAttribute("saveMsgText", I18N.getMsg("dc.tools.compliance.saved_succ", new Object[0]));
			    }
			    else
			    {
			        request.setAttribute("saveMsgText", I18N.getMsg("dc.tools.compliance.saved_failed", new Object[0]));
			    }
			}
			Long loginId = SYMClientUtil.getLoginId(request);
	        int prodEditionType = ToolsCommonUtil.getInstance().getRemoteAccessEditionType(loginId);
	        String fwdPage;
	        // Edition types of 1 or less get the settings page; higher values get the
	        // not-authorized page with the footer hidden.
	        if (prodEditionType <= 1)
	        {
	            fwdPage = "toolsComplianceHome";
	        }
	        else{
	        	request.setAttribute("setFooter","false");
	        	fwdPage = "notAuthorized";
	        }
	        
	        request.setAttribute("selectedTab", "Admin");
			request.setAttribute("selectedTreeElem", "toolsCompliance");
			return actionMapping.findForward(fwdPage);
		}
		catch(Exception e)
		{
		    logger.log(Level.WARNING, "ToolsComplianceAction::showToolsComplianceSettings -> Exception while getting tools compliance settings", e);
		    // Any failure is wrapped with code 1002 and routed to the showSettingsFailure forward.
		    return SYMClientUtil.handleException(new SyMException(1002, e), request, actionMapping, "showSettingsFailure");
		}
	}
	
	public ActionForward saveToolsComplianceSettings(ActionMapping actionmapping, ActionForm actionform,HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    logger.log(Level.FINE, "ToolsComplianceAction::saveToolsComplianceSettings -> starts ");
		try
		{
		    // Raw parameter strings are passed on unchanged and are null when absent.
		    String fileManagerStatus = request.getParameter("FILE_MANAGER");
		    String commandPromptStatus = request.getParameter("COMMAND_PROMPT");
			// The customer id here comes from CustomerInfoUtil, not from the request as in the
			// show handler.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			String userName = request.getUserPrincipal().getName();
			
		    HashMap toolsComplianceHash = new HashMap(); 
		    toolsComplianceHash.put("fileManagerStatus", fileManagerStatus);
		    toolsComplianceHash.put("commandPromptStatus", commandPromptStatus);
		    toolsComplianceHash.put("customerID", customerID);
		    
		    Boolean updatedStatus = ToolsCommonUtil.getInstance().updateToolsComplianceSettings(toolsComplianceHash);
		    
		    String remarksArgs = userName;
		    String message = "dc.tools.compliance.sett_save_log";
		    // The event is logged whatever updatedStatus holds, because the result is not checked
		    // first.
		    DCEventLogUtil.getInstance().addEvent(EventConstant.SYSTEM_MANAGER_COMPLIANCE, userName, null, message, remarksArgs, true, customerID);
		  
		    // The body is the text form of the update result, for example "true" or "false".
		    response.getWriter().print(String.valueOf(updatedStatus));
		    return null;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "ToolsComplianceAction::saveToolsComplianceSettings -> Exception while saveToolsComplianceSettings", e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, actionmapping, "configFailure");	
		}
	}
	
	public ActionForward showHideToolsOnCompliance(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    try{
	    
	        Long customerId = MSPWebClientUtil.getCustomerID(request);
	    
	        JSONArray jsonArry = new JSONArray();
	        JSONArray jsonArryNew = new JSONArray();
	        jsonArry = ToolsCommonUtil.getInstance().getToolsComplianceSettings(customerId);
	        // Holding the Common_Write role sets the admin flag passed to the list builder.
	        Boolean isAdmin = request.isUserInRole("Common_Write");
	        
	        // With no settings rows the response is the empty array "[]".
	        if(jsonArry.length()>0)
	        {
	            jsonArryNew = ToolsCommonUtil.getInstance().getDisabledToolsList(isAdmin, jsonArry);
	        }
	        
	        response.getWriter().write(jsonArryNew.toString());
	        
	    }
	    catch(Exception e)
        {
            logger.log(Level.WARNING, "ToolsComplianceAction::showHideToolsOnCompliance -> Exception while getting showHide Tools", e);
        }
    
		return null;
	}
	
	public ActionForward handleTechActions(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String sourceMethod = "ToolsComplianceAction::handleTechActions - ";
		try
		{
			String actionName = request.getParameter("actionToDo");
			Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			// A missing actionToDo makes the switch throw, which is caught and logged with no
			// "Success" written; unknown action names still write "Success".
			switch (actionName)
			{
				case "CLOSE_MESSAGES":
					String paramName = request.getParameter("paramName");
					// Stores "false" for the named parameter against the logged-in technician.
					ToolsCommonUtil.getInstance().setToolsTechParam(techId, paramName, "false");
					break;
			}
			response.getWriter().write("Success");
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, sourceMethod + "Exception while performing handleTechActions", ex);
		}
		return null;
	}
	
}
