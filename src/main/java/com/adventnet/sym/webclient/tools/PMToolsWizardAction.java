/*
 * Drives a Struts dispatch wizard that creates or edits a computer task on the Tools tab.
 * showWizard resets the session and builds a four-step list (addConfigList, target, scheduler,
 * summary) plus a MULTIPLE_CONFIG form, both held in the session. next, back, traverse and the
 * list handlers hand the request to DCActionsUtil to move between or edit those steps. finish
 * copies the submitted target selection into the session, where validateCollection reads it back,
 * removes it and builds the summary page. save stores a draft and keeps the wizard open, while
 * persistCollection and persistModifiedCollection store the task, drop the session form and
 * redirect to the task list.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigDetailsAction;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public handler except changeConfig wraps an unexpected exception in a SyMException with
 * code 1002 and forwards to configFailure; changeConfig only logs.
 */
public class PMToolsWizardAction extends DispatchAction
{
	/**
	 * Per-instance logger named after this class's fully qualified name, set in the constructor
	 * together with className.
	 */
	Logger out;
	String className;
	
    public PMToolsWizardAction()
	{
		 className = PMToolsWizardAction.class.getName();
		 out = Logger.getLogger(className);
	}
	
	/**
	 * Entry point that starts a fresh wizard; all of the setup is done in addConfigList, whose
	 * exceptions land in the catch below.
	 */
	public ActionForward showWizard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			request.getSession().setAttribute("selectedTab","Tools");
			return addConfigList(mapping,form,request);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while showing PM tools tab...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}
	
   /**
    * Resets the session to a new, unsaved task: collectionID is removed, action becomes add and
    * currentStepNo becomes 0, so the first save inserts through persistCollection rather than
    * updating.
    */
   private ActionForward addConfigList(ActionMapping mapping, ActionForm form, HttpServletRequest request)
    throws SyMException,DataAccessException,JSONException
    {
    	out.log(Level.FINEST,"start of addConfigList of Task wizard");
		request.getSession().removeAttribute("collectionID");
		request.getSession().setAttribute("action","add");
		request.getSession().setAttribute("currentStepNo",new Integer(0));
		// The list holds only these four fixed step names; validateCollection skips exactly these
		// names, so any other entry the list later holds is treated as a configuration form.
		List configList = new ArrayList();
		
		Properties configProps = new Properties();
		configProps.setProperty("NAME","addConfigList");
		configList.add(configProps);

		configProps = new Properties();
		configProps.setProperty("NAME","target");
		configList.add(configProps);
		
		configProps = new Properties();
		configProps.setProperty("NAME","scheduler");
		configList.add(configProps);
		
		configProps = new Properties();
		configProps.setProperty("NAME","summary");
		configList.add(configProps);
		request.getSession().setAttribute("configList",configList);
		out.log(Level.FINEST,"configList "+configList);
		DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping,"MULTIPLE_CONFIG");
		// These flags mark the form as a Tools task of type Computer that is neither a single
		// configuration nor a configuration collection.
		multipleConfigForm.set("IS_SINGLE_CONFIG",new Boolean(false));
		multipleConfigForm.set("CONFIG_TYPE","Computer");
		multipleConfigForm.set("IS_CONFIG_COLLECTION",new Boolean(false));
		multipleConfigForm.set("IS_TOOLS",new Boolean(true));
		
		// The form takes arrays of DynaActionForm for CONFIGURATION_LIST and SCHEDULER, so each is
		// wrapped in a one-element array.
		DynaActionForm[] configDetailForm = new DynaActionForm[1];
		
		configDetailForm[0] = SYMConfigUtil.getDynaActionForm(mapping,"CONFIGURATION_LIST");
		multipleConfigForm.set("CONFIGURATION_LIST",configDetailForm);
	
		// Default task label built from a sequence value; for example, a value of 42 gives
		// MyTask42.
		long suffixLong=ToolsUtil.getNextSequenceValue();
		multipleConfigForm.set("LABEL","MyTask"+suffixLong);
		Long loginID = SYMClientUtil.getLoginId(request);
		// The same platform ID is passed to both target lookups, and targetData starts as an empty
		// JSON object for a new task.
		Integer platFormID =1;
		request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
		request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
		request.setAttribute("targetData",new JSONObject());
		
		DynaActionForm[] schedulerForm = new DynaActionForm[1];
		schedulerForm[0] = SYMConfigUtil.getDynaActionForm(mapping,"SCHEDULER");
		multipleConfigForm.set("SCHEDULER",schedulerForm);
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		// The domain flat name is looked up and set only when the install is not MSP; for MSP the
		// form field is left unset.
		if(!isMSP)
		{
			String domainFlatName = WinAccessProvider.getWinAccessAPI().getDomainFlatName();
			multipleConfigForm.set("domainFlatName",domainFlatName);
		}
		request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
		out.log(Level.FINEST,"configList "+multipleConfigForm);
		out.log(Level.FINEST,"before forwarding to addToolsIntro...");
		
		if(request.getParameter("template")!=null)
		{
			String dcTemplate = request.getParameter("template");
			// Template prefill runs only when template is exactly "true" and collectionID is
			// present; a missing template parameter skips the whole block.
			if(dcTemplate.equals("true") && request.getParameter("collectionID")!=null)
			{
				// collectionID is parsed as an int before widening to long, so a non-numeric value
				// or one outside int range throws and showWizard's catch forwards to
				// configFailure.
				long collectionID = Integer.parseInt(request.getParameter("collectionID"));
				// templateID stays -1 when the request carries no templateID parameter.
				int templateID = -1;
				if(request.getParameter("templateID")!=null)
				{
					templateID = Integer.parseInt(request.getParameter("templateID"));
				}
				TemplateAction.setConfigValues(collectionID,request,mapping,templateID);
			}
		}
		request.getSession().setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
    	return mapping.findForward("addConfigList");
   
    }
   
   /**
    * next, back and traverse share this pattern: set the request flags, pass the submitted form to
    * setTarget, then let DCActionsUtil choose the forward for the step change.
    */
   public ActionForward next(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
        	request.setAttribute("disablecustomerfilter","true");
            request.getSession().setAttribute("selectedTab","Tools");
			request.setAttribute("isOnlyScriptBased","false");
			ConfigDetailsAction.getInstance().setTarget(request,form);
            return DCActionsUtil.next(mapping,request);
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while moving to the next screen in the wizard...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
        
    }
    
    public ActionForward back(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            request.setAttribute("disablecustomerfilter","true");
            request.getSession().setAttribute("selectedTab","Tools");
			request.setAttribute("isOnlyScriptBased","false");
            ConfigDetailsAction.getInstance().setTarget(request,form);
            return DCActionsUtil.back(mapping,request);
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while moving to the back screen in the wizard...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
        
    }
    
    public ActionForward traverse(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            request.setAttribute("disablecustomerfilter","true");
            request.getSession().setAttribute("selectedTab","Tools");
			request.setAttribute("isOnlyScriptBased","false");
			ConfigDetailsAction.getInstance().setTarget(request,form);
            return DCActionsUtil.traverse(mapping,request);
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while moving to the specified screen in the wizard...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
        
    }
    
    /**
     * Saves the wizard as a draft with status 1 and stays on the current step.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
			String action = (String)request.getSession().getAttribute("action");
			int status = 1;
			java.util.List configList = (java.util.List)request.getSession().getAttribute("configList");
			String formName = SYMConfigUtil.getCurrentStep(request);			
			ConfigDetailsAction.getInstance().setTarget(request,form);
			// actionPerformed=save is set only when the draft is saved from the scheduler step.
			if(formName.equals("scheduler")){
				request.setAttribute("actionPerformed","save");
			}
			// The first save of a new task takes the persistCollection path and switches action to
			// modify, so every later save in the same session takes the persistModifiedCollection
			// path.
			if(action.equals("add")){
				SYMConfigUtil.persistCollection(request,status);
				request.getSession().setAttribute("action","modify");
			}
			else {
				SYMConfigUtil.persistModifiedCollection(request,status);
			}
			request.setAttribute("SAVE_AS_DRAFT_MESSAGE","Your data has been saved as draft.");
			request.setAttribute("currentForm",formName);
			// The current step name doubles as the forward name, so the response returns to the
			// step that was saved.
			return mapping.findForward(SYMConfigUtil.getCurrentStep(request));
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while saving collection...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
    }
    
    /**
     * Copies the target selection from this request into the session, with targetData URL-decoded
     * once as UTF-8; validateCollection reads these three attributes back and removes them.
     */
    public ActionForward finish(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
			DynaActionForm multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
            ConfigDetailsAction.getInstance().setTarget(request,form);
			String targetJSON = request.getParameter("targetData");			
			targetJSON = URLDecoder.decode(targetJSON,"UTF-8");			
			String targetTypes = request.getParameter("targetTypes");
            String targetValues = request.getParameter("targetValues");
			request.getSession().setAttribute("targetValues",targetValues);
			request.getSession().setAttribute("targetData",targetJSON);
			request.getSession().setAttribute("targetTypes",targetTypes);
            return DCActionsUtil.finish(mapping,request);
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while moving to the final screen in the wizard...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
        
    }
			   
	
	/**
	 * The index is the list size minus 3; with the four entries built by addConfigList it is 1.
	 * The method always returns null, so Struts does no forward, and exceptions are only logged.
	 */
	public ActionForward changeConfig(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			java.util.List configList = (java.util.List)request.getSession().getAttribute("configList");
			int index = configList.size()-3;
			DCActionsUtil.changeConfig(mapping,request,response,index);
		}
		catch(SyMException exp)
		{
			out.log(Level.WARNING,"SyMException while choosing configuration in the collection wizard...",exp);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while choosing configuration in the collection wizard...",exp);
		}
		return null;
	}
	
	/**
	 * Status comes from the actionToPerform parameter. After storing, MULTIPLE_CONFIG is removed
	 * from the session and the client is redirected to the task list, and null is returned so
	 * Struts does no forward of its own.
	 */
	public ActionForward persistCollection(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			int status = SYMConfigUtil.getStatusFromAction(request.getParameter("actionToPerform"));
			SYMConfigUtil.persistCollection(request,status);
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			QuickLoadUtil.redirectURL("/pmToolsTab.do?actionToCall=showTaskList",request,response);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while adding collection to DB...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
		return null;
	}
	
	/**
	 * Same flow as persistCollection, but stores through persistModifiedCollection.
	 */
	public ActionForward persistModifiedCollection(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			int status = SYMConfigUtil.getStatusFromAction(request.getParameter("actionToPerform"));
			SYMConfigUtil.persistModifiedCollection(request,status);
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			QuickLoadUtil.redirectURL("/pmToolsTab.do?actionToCall=showTaskList",request,response);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while modifying collection to DB...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
		return null;
	}
	
	/**
	 * Builds the summary page. deploy is true only when both SYMConfigUtil.validateCollection and
	 * the scheduler check pass, and the scheduler check is skipped when the first one fails.
	 */
	public ActionForward validateCollection(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			request.setAttribute("disablecustomerfilter","true");
			boolean validate = SYMConfigUtil.validateCollection(request);
			if(validate){
				validate = ToolsUtil.validateSchedulerForm(request);
			}
			request.setAttribute("deploy",new Boolean(validate));
			java.util.List configList = (java.util.List)request.getSession().getAttribute("configList");
			Hashtable invalidConfig = new Hashtable();
			DynaActionForm multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
			// Each entry that is not a fixed step names a configuration form, and that form's
			// error list is stored in invalidConfig under its name.
			for(int i=0;i<configList.size();i++)
			{
				Properties formProperty = (Properties)configList.get(i);
				String formName = formProperty.getProperty("NAME");
                if(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler")) 
                {
                    continue;
                }
				int count = (Integer)multipleConfigForm.get(formName+"_COUNT");
				DynaActionForm[] singleConfigForm = (DynaActionForm[])multipleConfigForm.get(formName);
    			FormBeanIfc formClass;
    			Vector errorCodes=null;
                // Only a form whose count is 0 or less is validated, using its first bean; an
                // empty array at that point returns to showWizard, which resets the wizard. With a
                // positive count, errorCodes stays null.
                if(count<=0)
                {
                    if(singleConfigForm.length==0){
                        return new 	ActionForward("/pmToolsWizard.do?actionToCall=showWizard");
                    }
    				formClass = (FormBeanIfc)singleConfigForm[0];
    				errorCodes = formClass.validateBean(singleConfigForm[0]);
                }
    			// A null result, which every positive-count form gives, becomes a one-element list
    			// holding "--", so each checked form gets an entry.
    			if(errorCodes==null)
    			{
    				errorCodes = new Vector();
    				errorCodes.add("--");
    			}
    			invalidConfig.put(formName,errorCodes);
					
	
			}
		
		
			// The value finish stored was already decoded once and is decoded again here; for
			// example, %2525 became %25 in finish and becomes % here.
			String targetJSON = (String)request.getSession().getAttribute("targetData");
			
			targetJSON = URLDecoder.decode(targetJSON,"UTF-8");			
			String targetTypes = (String)request.getSession().getAttribute("targetTypes");
            String targetValues = (String)request.getSession().getAttribute("targetValues");
			// The three target attributes move from the session to the request, so they serve this
			// one summary render only.
			request.getSession().removeAttribute("targetData");
			request.getSession().removeAttribute("targetTypes");
			request.getSession().removeAttribute("targetValues");
			request.setAttribute("targetValues",targetValues);
			request.setAttribute("targetData",targetJSON);
			request.setAttribute("targetTypes",targetTypes);
			request.setAttribute("invalidConfig",invalidConfig);
			request.setAttribute("QUICK_NOTE",SYMConfigUtil.getQuickNote("collectionSummary"));
			return mapping.findForward("summaryPage");
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while validation collection...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	
	}
	
	/**
	 * Like the other list handlers below, this sets isOnlyScriptBased to false for the request and
	 * hands off to the DCActionsUtil method of the same name.
	 */
	public ActionForward addToList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			request.setAttribute("isOnlyScriptBased","false");
			return DCActionsUtil.addToList(mapping,form,request);
		}
		catch(Exception exp){
			out.log(Level.WARNING,"Exception while adding configuration to list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}
	
	public ActionForward modifyFromList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
		request.setAttribute("isOnlyScriptBased","false");
			return DCActionsUtil.modifyFromList(mapping,form,request,response);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while modifying configuration from list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}
	
	public ActionForward updateToList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			request.setAttribute("isOnlyScriptBased","false");
			return DCActionsUtil.updateToList(mapping,form,request);
		}
		catch(SyMException exp)
		{
			// A SyMException keeps its own code here instead of being wrapped with code 1002.
			out.log(Level.WARNING,"SyMException while updating configuration to list...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while updating configuration to list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}
	
	public ActionForward deleteFromList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		
		try
		{
			request.setAttribute("isOnlyScriptBased","false");
			return DCActionsUtil.deleteFromList(mapping,form,request);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,"Exception while deleting configuration from list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}

}
