/*
 * Struts dispatch action for deployment templates (policies): it serves the list, details and
 * settings pages, answers small AJAX checks, creates, updates, deletes and re-defaults templates,
 * and edits the array of deployment-window sub-forms held inside TEMPLATE_FORM. The settings page
 * puts a fresh TEMPLATE_FORM in the session. The window methods then reshape its DEPLOYMENT_WINDOW
 * array, where slot 0 is the editing slot and later slots are saved windows.
 * addOrUpdateEnahancedTemplateDetails reads that session form, flattens it into Properties,
 * persists it through DeploymentTemplateHandler, and adds every window after slot 0. The save,
 * delete and default-change methods leave a one-shot alertMsg in the session and redirect to
 * showDeploymentTemplates, which consumes it.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;

/**
 * The redirects in this class select a handler method through the actionToCall parameter. Every
 * handler catches and prints its own exceptions, except checkSkipRebootenabled.
 */
public class DeploymentTemplatesAction extends DispatchAction {

    /**
     * Created once per action instance and shared by every request that instance serves. Used for
     * all template lookups, persistence and in-use checks.
     */
    DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
    /**
     * Used only by deleteTemplateDetails, which removes the deployment policy through it before
     * deleting the template or marking it not alive.
     */
    PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
    /**
     * Records template creation, modification and deletion, plus the form name in addToDepWin.
     */
    private static Logger actionLogger=Logger.getLogger("PatchActionLogger");

    /**
     * The forward name is built from the tab. "deploymentTempList" plus "_PATCH" for PatchMgmt
     * (then "_PMP" when CustomerInfoUtil.isPMP() is true), or plus "_SW" for SWDeploy. Example:
     * selectedTab=PatchMgmt on a PMP setup resolves to "deploymentTempList_PATCH_PMP". Any other
     * non-null tab keeps the base name and leaves the session tab untouched. If an exception
     * occurs, the forward built so far is still returned.
     */
    public ActionForward showDeploymentTemplates(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String actionForward = "deploymentTempList";
        MessageProvider msgPro =  MessageProvider.getInstance();
        try {
        	
            Long customerID = MSPWebClientUtil.getCustomerID(request);
        	// The flag lives on the instance returned by getInstance. It is turned off only for
        	// this page-message lookup and turned back on right after.
        	msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("DEPLOY_TEMP_PAGE_MSG",null,customerID, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);

            request.setAttribute("selectedTreeElem", "deployTemplate");
            request.setAttribute("viewName","templatesListView");
            // URL is dcUrl + help path + "?" + tracking code + "&did=" + the DID_STRING cache
            // value.
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") +"/help/configuring_desktop_central/configuring_deployment_templates.html?"+ ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+  ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));
            if (request.getParameter("selectedTab") != null) {
                if ((request.getParameter("selectedTab")).equals("PatchMgmt")) {
                    request.getSession().setAttribute("selectedTab", "PatchMgmt");
                    request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                    request.setAttribute("selectedMainTree", "deployment");
                    // Appended before the PMP check so the PMP variant always carries both
                    // suffixes.
                    actionForward += "_PATCH";                       
                    if(CustomerInfoUtil.isPMP()){
                        actionForward+="_PMP";
                    }
                } else if ((request.getParameter("selectedTab")).equals("SWDeploy")) {
                    request.getSession().setAttribute("selectedTab", "SWDeploy");
                    // The SWDeploy tab needs these request parameters set for its page, so they
                    // are filled before forwarding to the "_SW" view.
                    SWPackageUtil.getInstance().setSDSyncParameters(request);
                    SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
                    actionForward += "_SW";
                }
            } else {
                request.getSession().setAttribute("selectedTab", "Admin");
            }
            // Only a non-null, non-zero customer ID counts as added. Null and 0 both give "false".
            if (customerID != null && !customerID.equals(new Long(0))) {
                request.setAttribute("customerAdded", "true");
            } else {
                request.setAttribute("customerAdded", "false");
            }
            // alertMsg is placed in the session by the delete, default-change and save handlers
            // just before they redirect here. It is removed whenever non-empty, but copied to the
            // request only when QUIT_WIZARD is absent or empty. Quitting a wizard therefore drops
            // the message instead of showing it later.
            String alertMsg = (String) request.getSession().getAttribute("alertMsg");
            if (alertMsg != null && !alertMsg.equals("")) {
                request.getSession().removeAttribute("alertMsg");
                String quitWizard = request.getParameter("QUIT_WIZARD");
                if (quitWizard == null || quitWizard.equals("")) {
                    request.setAttribute("alertMsg", alertMsg);
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return actionmapping.findForward(actionForward);
    }

    /**
     * A missing or non-numeric tempId makes new Long throw NumberFormatException. That is caught,
     * so the "templateDetails" view is still returned, just without any template attributes.
     */
    public ActionForward showdeployTemplateDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String actionForward = "templateDetails";
        try {

            String tempId = request.getParameter("tempId");
            // The -1L second argument is passed as is. The returned hashtable also carries the
            // DEPLOYMENT_WINDOW entry exposed separately below.
            Hashtable templateHash = tempHandler.getTemplateDetailsHashWithoutWindow(new Long(tempId), -1L);
            request.setAttribute("templateHash", templateHash);
            request.setAttribute("DEPLOYMENT_WINDOW", templateHash.get("DEPLOYMENT_WINDOW"));
            // Lets the details page know whether the template is referenced, the same check
            // deleteTemplateDetails uses to choose between deleting and marking not alive.
            boolean isTemplateInUse = tempHandler.isTemplateInUse(new Long(tempId));
            request.setAttribute("isTemplateInUse", isTemplateInUse);
            request.setAttribute("viewName","tempToCollnListView");
            request.setAttribute("tempId", tempId);		
            // Only the presence of the parameter is checked. Any value, even an empty one, sets
            // fromSpiceworks to true.
            if(request.getParameter("fromSpiceworks")!=null){
            request.setAttribute("fromSpiceworks",true);
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return actionmapping.findForward(actionForward);
    }

    public ActionForward deleteTemplateDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) {

        try {
            String selectedTab = request.getParameter("selectedTab");
            String tempId = request.getParameter("tempId");
            // Read before any deletion so the alert, event and log can still name the template.
            String tempName = tempHandler.getTemplateName(new Long(tempId));
            patchAPIUtil.deleteDeploymentPolicy(new Long(tempId));

            if (selectedTab == null) {
                selectedTab = "Admin";
            }
            // The alert is set before the in-use branch, so the same "deleted" message is shown
            // whether the template is removed or only marked not alive.
            String alertMsg = I18N.getMsg("dc.patch.deploytemplist.policy_del", new Object[]{tempName});
            request.getSession().setAttribute("alertMsg", alertMsg);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Object remarksArgs = tempId + "@@@" + tempName;
            // Checked after deleteDeploymentPolicy, so the result reflects the state left by that
            // call.
            if (!tempHandler.isTemplateInUse(new Long(tempId))) {
                DeploymentTemplateHandler.deleteDeploymentTemplate(new Long(tempId));
                DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.admin.DELETED_DEP_TEMPLATE", remarksArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
                actionLogger.log(Level.INFO,"Deployment Template Deleted  template id ::"+tempId+" and name ::"+tempName);
            } else {
                tempHandler.markTemplateAsNotAlive(new Long(tempId));
                DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.admin.NOT_ALIVE_DEP_TEMPLATE", remarksArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
                actionLogger.log(Level.INFO,"Deployment Template Moved to not alive  template id ::"+tempId+" and name ::"+tempName);
            }

            // The incoming tab, or "Admin" when absent, is carried back to the list page.
            QuickLoadUtil.redirectURL("/deploymentTemplate.do?actionToCall=showDeploymentTemplates&selectedTab="+selectedTab, request, response);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }

    public ActionForward changeDefaultTemplate(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) {

        try {
            String selectedTab = request.getParameter("selectedTab");
            String tempId = request.getParameter("tempId");
            if (selectedTab == null) {
                selectedTab = "Admin";
            }
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // The default is switched before the name is looked up. The name is only needed for
            // the event and the alert text.
            tempHandler.changeDefaultTemplate(new Long(tempId), customerID, userID);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            String tempName = tempHandler.getTemplateName(new Long(tempId));
            Object remarksArgs = tempName + "@@@" + userID + "@@@" + customerID;
            DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.admin.CHNAGE_DEFAULT_DEP_TEMPLATE", remarksArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
            String alertMsg = I18N.getMsg("dc.patch.deploytemplist.policy_set_as_def", new Object[]{tempName});
            request.getSession().setAttribute("alertMsg", alertMsg);
            QuickLoadUtil.redirectURL("/deploymentTemplate.do?actionToCall=showDeploymentTemplates&selectedTab="+selectedTab, request, response);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Writes an XML object "templateDetails" holding a list of zero or one Properties. A missing
     * or empty tempId, or an empty hash, gives an empty list. A non-numeric tempId throws before
     * any XML is written.
     */
    public ActionForward getTemplateDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Hashtable templateHash = null;
        try {
		String tempIdStr = request.getParameter("tempId");
		if (tempIdStr != null && !tempIdStr.equals("")) {
		    templateHash = tempHandler.getTemplateDetailsHash(Long.valueOf(tempIdStr));
		}
		ArrayList list = new ArrayList();
		if (templateHash != null && !templateHash.isEmpty()) {
		    // Flattened to strings because the XML writer takes Properties rows.
		    Properties templateProps = convertHashToProps(templateHash);
		    list.add(templateProps);
		}
		SYMClientUtil.createXMLObject("templateDetails", list, response);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Each key is cast to String and each value is replaced by its toString(). Hashtable holds no
     * null values, so toString always has a target. A non-String key throws ClassCastException,
     * which is caught, and the entries copied up to then are returned.
     */
    private Properties convertHashToProps(Hashtable tempHash) {
        Properties tempProps = new Properties();
        try {
            Set set = tempHash.keySet();
            Iterator itr = set.iterator();
            while (itr.hasNext()) {
                String str = (String) itr.next();
                tempProps.put(str, tempHash.get(str).toString());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return tempProps;
    }

    /**
     * There is no try block here. A missing or non-numeric templateId makes Long.parseLong throw
     * NumberFormatException out of the action. Otherwise the body is exactly "true" or "false".
     */
    public ActionForward checkSkipRebootenabled(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String tempId = request.getParameter("templateId");
        long templateId = Long.parseLong(tempId);
        boolean ans = tempHandler.getSkipRebootValue(templateId);
        if (ans) {
            response.getWriter().write("true");
        } else {
            response.getWriter().write("false");
        }
        return null;
    }

    /**
     * Main save path for the full settings page. It reads TEMPLATE_FORM from the session, where
     * showDeployTemplateSettings stored it and the window handlers reshaped it, rather than the
     * actionform argument. A tempId of -1 means create; any other value means update. The redirect
     * sits outside the try block, so the user returns to the list even when saving fails, just
     * without an alert.
     */
    public ActionForward addOrUpdateEnahancedTemplateDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Only "PatchMgmt" or "SWDeploy" are carried into the redirect. Any other value, including
        // none, becomes "Admin".
        String selectedTab = "Admin";
        try {
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                selectedTab = "PatchMgmt";
            } else if ("SWDeploy".equals(request.getParameter("selectedTab"))) {
                selectedTab = "SWDeploy";
            }
            DynaActionForm templateForm = (DynaActionForm) request.getSession().getAttribute("TEMPLATE_FORM");
            Properties templateProps = getTemplateProps(templateForm, request);
            String tempName = (String) templateProps.get("tempName");
            // If building the properties failed before tempId was stored, tempId is null and the
            // -1 comparison throws. Control then jumps to the catch and the redirect still runs.
            Long tempId = (Long) templateProps.get("tempId");
            String alertMsg = "";
            
            if (tempId.longValue() != -1) {
            	Hashtable templateDetails = tempHandler.getTemplateDetailsHash(tempId);
            	// The stored ENABLE_WOL value is read before the update, so the asynchronous task
            	// receives both the old and the new setting.
            	Integer oldWolCheck = (Integer) templateDetails.get("ENABLE_WOL");
            	Integer newWolCheck = (Integer) templateProps.get("enableWOL");
            	
            	templateProps.put("oldWolCheck", oldWolCheck);
            	templateProps.put("templateId", tempId);
            	templateProps.put("enableWOL", newWolCheck);
            	templateProps.put("operationType", 8000);
            	
            	// The task is named by class string and run asynchronously. Its info map carries
            	// the current time as schedulerTime, and templateProps is passed as the task data.
            	String taskClassName = "com.adventnet.sym.server.common.AsynWOLTask";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, templateProps);
            	
                // Windows are added after the template row is updated. adddeploymentWindowProps
                // skips slot 0.
                tempHandler.updateDeploymentTemplateDetails(templateProps);
                adddeploymentWindowProps(tempId, templateForm, request);
                actionLogger.log(Level.INFO,"Deployment Template Modified with below Details ::"+templateProps);
                String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.sd.common.MOD_TEMP_WITH_NAME", tempName, false, (Long) templateProps.get("customerID"));
                actionLogger.log(Level.INFO,"Deployment Template Modified  with  template id ::"+tempId+" and name ::"+tempName);
                alertMsg = I18N.getMsg("dc.patch.deploytemplist.policy_modified", new Object[]{tempName});
			} else {
                // For a new template, the ID returned by the insert is what the windows get
                // attached to.
                Long templateId = tempHandler.addDeploymentTemplateDetails(templateProps);
                adddeploymentWindowProps(templateId, templateForm, request);
                String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.sd.common.DEP_TEMPLATE_CREATED", tempName, false, (Long) templateProps.get("customerID"));
                actionLogger.log(Level.INFO,"Deployment Template Created  with  template id ::"+templateId+" and name ::"+tempName);
                alertMsg = I18N.getMsg("dc.patch.deploytemplist.policy_created", new Object[]{tempName});

            }

            // The customer comes from the flattened form. A value of -1 skips regenerating the
            // settings XMLs, and a null value throws on unboxing into the catch.
            Long customerID = (Long) templateProps.get("customerID");

            if (customerID.longValue() != -1) {
                tempHandler.generateDeploymentSettingsXMLs(customerID);
            }
            // alertMsg is non-empty only when one of the two branches ran to the end.
            if (!alertMsg.equals("")) {
                request.getSession().setAttribute("alertMsg", alertMsg);
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        QuickLoadUtil.redirectURL("/deploymentTemplate.do?actionToCall=showDeploymentTemplates&selectedTab="+selectedTab, request, response);

        return null;
    }
    /**
     * AJAX save driven by plain request parameters. The body is "Success" after an edit,
     * "Success_<id>" after a create (e.g. "Success_17"), or a localized "name already available"
     * message. Only the create path checks the name. The edit path is taken when actionToPerform
     * equals "editTemplate", ignoring case.
     */
    public ActionForward addOrUpdateTemplateDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            // tempId is present only when TEMPLATE_ID was sent, and it is what the update path
            // relies on.
            Properties templateProps = getTemplateProps(request);
            String actionToPerform = request.getParameter("actionToPerform");
            String tempName = request.getParameter("TEMPLATE_NAME");
            if (actionToPerform != null && actionToPerform.equalsIgnoreCase("editTemplate")) {
                tempHandler.updateDeploymentTemplateDetails(templateProps);
                String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.sd.common.MOD_TEMP_WITH_NAME", templateProps.getProperty("tempName"), false, (Long) templateProps.get("customerID"));
                response.getWriter().write("Success");
            } else {
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

                // New templates are checked with ID -1, the same call validateTemplateName makes
                // with a real template ID.
                boolean istemplateAvailable = tempHandler.isTemplateAvailableWithName(tempName, new Long(-1), customerID);
                if (istemplateAvailable) {
                    // The name is HTML-encoded before it is placed into the message, because the
                    // message is written straight into the response body.
                    response.getWriter().write(I18N.getMsg("dc.admin.template.Template_Name_already_availablePlease_Change", new Object[]{DMIAMEncoder.encodeHTML(tempName)}));

                } else {
                    Long templateId = tempHandler.addDeploymentTemplateDetails(templateProps);
                    String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    DCEventLogUtil.getInstance().addEvent(121, owner, null, "dc.sd.common.DEP_TEMPLATE_CREATED", templateProps.getProperty("tempName"), false, (Long) templateProps.get("customerID"));
                    response.getWriter().write("Success_" + templateId);
                }

            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Writes "Success_1" when the name is free and the localized message otherwise. A missing or
     * non-numeric templateId throws NumberFormatException, which is caught, and nothing is
     * written.
     */
    public ActionForward validateTemplateName(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        try {
            String tempName = request.getParameter("templateName");
            String tempId = request.getParameter("templateId");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

            boolean istemplateAvailable = tempHandler.isTemplateAvailableWithName(tempName, new Long(tempId), customerID);
            if (istemplateAvailable) {
                response.getWriter().write(I18N.getMsg("dc.admin.template.Template_Name_already_availablePlease_Change", new Object[]{DMIAMEncoder.encodeHTML(tempName)}));
            } else {
                response.getWriter().write("Success_1");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Body is "true" or "false". A missing or non-numeric templateId writes nothing.
     */
    public ActionForward isTemplateisInUse(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        try {
            String tempId = request.getParameter("templateId");
            boolean isTemplateInUse = tempHandler.isTemplateInUse(new Long(tempId));

            if (isTemplateInUse) {
                response.getWriter().write("true");
            } else {
                response.getWriter().write("false");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Builds template properties from flat request parameters. Defaults apply only when a
     * parameter is absent: installOption 3, skipDeployment 1, showProgress 1, rebootOption 0,
     * excludeServer 0, rebootTime 5, and a localized reboot message. An empty string instead makes
     * new Integer throw. All puts come after the parsing, so a parse failure returns at most
     * tempId.
     */
    private Properties getTemplateProps(HttpServletRequest request) {
        Properties templateProps = new Properties();
        try {
            String tempId = request.getParameter("TEMPLATE_ID");
            if (tempId != null) {
                templateProps.put("tempId", new Long(tempId));
            }
            String tempName = request.getParameter("TEMPLATE_NAME");
            String tempDesc = request.getParameter("TEMPLATE_DESCRIPTION");
            String installOpt = request.getParameter("INSTALL_OPTION");
            int installOption = 3;
            if (installOpt != null) {
                installOption = new Integer(installOpt).intValue();
            }
            String winStartTime = request.getParameter("WIN_START_TIME");
            String winStopTime = request.getParameter("WIN_STOP_TIME");

            String skipDeploy = request.getParameter("SKIP_DEPLOYMENT");
            int skipDeployment = 1;
            if (skipDeploy != null) {
                skipDeployment = new Integer(skipDeploy).intValue();
            }

            String showProg = request.getParameter("SHOW_PROGRESS");
            int showProgress = 1;
            if (showProg != null) {
                showProgress = new Integer(showProg).intValue();
            }

            String rebOption = request.getParameter("REBOOT_OPTION");
            int rebootOption = 0;
            if (rebOption != null) {
                rebootOption = new Integer(rebOption).intValue();
            }
            String excludeServerOpt = request.getParameter("EXCLUDE_SERVER");
            int excludeServer = 0;
            if (excludeServerOpt != null) {
                excludeServer = new Integer(excludeServerOpt).intValue();
            }

            String rebTime = request.getParameter("REBOOT_TIME");
            int rebootTime = 5;
            if (rebTime != null) {
                rebootTime = new Integer(rebTime).intValue();
            }

            String reboootMessage = request.getParameter("REBOOT_MSG");
            if (reboootMessage == null) {
                // The default reboot text is the localized message under this key, with no
                // arguments.
                reboootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
            }

            // Properties rejects null values. An absent TEMPLATE_NAME, TEMPLATE_DESCRIPTION,
            // WIN_START_TIME or WIN_STOP_TIME makes its put throw, and the caller receives only
            // the keys stored before it.
            templateProps.put("tempName", tempName);
            templateProps.put("tempDesc", tempDesc);
            templateProps.put("installOption", installOption);
            templateProps.put("winStartTime", winStartTime);
            templateProps.put("winStopTime", winStopTime);
            templateProps.put("skipDeployment", skipDeployment);
            templateProps.put("showProgress", showProgress);
            templateProps.put("rebootOption", rebootOption);
            templateProps.put("excludeServer", excludeServer);
            templateProps.put("rebootTime", rebootTime);
            templateProps.put("reboootMessage", reboootMessage);

            // Both IDs come from the current request context, not from form fields, and are stored
            // under the same keys the form-based overload uses.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

            templateProps.put("customerID", customerID);
            templateProps.put("userID", userID);

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return templateProps;

    }
    /**
     * Adds each saved window of the session form to the given template, converting each with
     * getBeanProps. An array of length 0 or 1 adds nothing. If one window fails to convert or
     * save, the loop stops there, and windows already added stay added.
     */
    private void adddeploymentWindowProps(Long templateId,DynaActionForm templateForm,HttpServletRequest request) {
        Properties props=null;
        try{
        // The array is the same one addToDepWin, updateDepWin and deleteDepWin reshape. Its layout
        // is slot 0 for editing, the rest saved.
        DynaActionForm[] formArray=(DynaActionForm[])templateForm.get("DEPLOYMENT_WINDOW");
        int i=0;
        // Index 0 holds the editing placeholder, not a saved window
        for(DynaActionForm dynaForm:formArray){
            if(i!=0){
              props=getBeanProps(dynaForm);
              tempHandler.addDeploymentWindow(templateId, props);
            }
            i++;
        }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }

      /**
       * Flattens the settings DynaActionForm into the keys the handler expects. The keys match the
       * request-based overload, e.g. the timeout goes under "rebootTime" and the message under
       * "reboootMessage". Each put rejects a null value, so the first null field stops the copy
       * and later keys are missing.
       */
      private Properties getTemplateProps(DynaActionForm templateForm,HttpServletRequest request) {
        Properties templateProps = new Properties();
        try {
           Long templateId=(Long)templateForm.get("TEMPLATE_ID");
           templateProps.put("tempId",templateId);
           String templateName = (String)templateForm.get("TEMPLATE_NAME");
           String templateDesc = (String)templateForm.get("TEMPLATE_DESCRIPTION");
           Integer installOpt = (Integer)templateForm.get("INSTALL_OPTION");
           Integer enablePreNotify = (Integer)templateForm.get("ENABLE_PRE_NOTIFY");
           Integer showProgress = (Integer)templateForm.get("SHOW_PROGRESS");
           Integer skipDeploy = (Integer)templateForm.get("SKIP_DEPLOYMENT");
           String installTitle = (String)templateForm.get("INSTALL_TITLE");
           String installMsg = (String)templateForm.get("INSTALL_MESSAGE");
           Integer deployTimeOut = (Integer)templateForm.get("DEPLOY_SKIP_TIMEOUT");
           Integer forceDeployAfter = (Integer)templateForm.get("FORCE_DEPLOY_AFTER");
           Integer idleTimeOut = (Integer)templateForm.get("IDLE_TIMEOUT");
           Integer enableStaging = (Integer)templateForm.get("ENABLE_STAGING");
           Integer enableWOL = (Integer)templateForm.get("ENABLE_WOL");
           Integer rebootOption = (Integer)templateForm.get("REBOOT_OPTION");
           // Encode shutdown / scheduled reboot variants into the reboot option
           if(rebootOption>0){
           Integer rebootType = (Integer)templateForm.get("REBOOT_SHUTDOWN_TYPE");
           Integer rebootScheduleType=(Integer)templateForm.get("REBOOT_SCHEDULE_TYPE");
           if(rebootType==1){
              rebootOption+=2;
           }
           if(rebootType==0 && (rebootScheduleType==1)){
              rebootOption+=4;
           }
           }
           Integer excludeServer = (Integer)templateForm.get("EXCLUDE_SERVER");
           String rebootTitle = (String)templateForm.get("REBOOT_TITLE");
           String rebootMsg = (String)templateForm.get("REBOOT_MESSAGE");
           Integer rebootTimeOut = (Integer)templateForm.get("REBOOT_TIMEOUT");

           // Only the encoded values 3 and 4 reach this branch, e.g. option 1 or 2 plus shutdown
           // type 1. The timeout is then -1 unless POSTPONE_REBOOT_TIMEOUT_ENABLE is true, in
           // which case POSTPONE_REBOOT_TIMEOUT is used instead.
           if(rebootOption == 3 || rebootOption == 4){
        	   rebootTimeOut=-1;
        	   Boolean postpone_reboot_timeout_enable=(Boolean)templateForm.get("POSTPONE_REBOOT_TIMEOUT_ENABLE");
        	   if(postpone_reboot_timeout_enable){
        		   rebootTimeOut=(Integer)templateForm.get("POSTPONE_REBOOT_TIMEOUT");
        	   }
           }
           Integer forceRebootAfter = (Integer)templateForm.get("FORCE_REBOOT_AFTER");
           Integer skipRebootIfNotReq = (Integer)templateForm.get("SKIP_IF_NOT_REQ");
           Integer weekType = (Integer)templateForm.get("SCHEDULED_WEEK_TYPE");
           Boolean rebootDuringAwake = (Boolean)templateForm.get("REBOOT_DURING_AWAKE");
           String promptTime = (String)templateForm.get("REBOOT_PROMPT_TIME");
           String promptDay = (String)templateForm.get("REBOOT_PROMPT_DAY");
           Integer alertForceReboot = (Integer)templateForm.get("ALERT_FORCE_REBOOT");
           Boolean alert_force_reboot_enable = (Boolean)templateForm.get("ALERT_FORCE_REBOOT_ENABLE");
           String allowedPostponeIntervals = (String)templateForm.get("ALLOWED_POSTPONE_INTERVALS");
           
           Boolean restartAndShutDown = (Boolean)templateForm.get("RESTART_AND_SHUTDOWN");
           Boolean reboot_prompt_enable = (Boolean)templateForm.get("REBOOT_PROMPT_ENABLE");
           String schedule_reboot_values = (String)templateForm.get("SCHEDULE_REBOOT_VALUES");
           Boolean force_reboot_after_enable = (Boolean)templateForm.get("FORCE_REBOOT_AFTER_ENABLE");
           // The enable flags are stored as Booleans and the numeric settings as Integers, so
           // readers of these Properties must use get, not getProperty.
           templateProps.put("force_reboot_after_enable", force_reboot_after_enable);
           templateProps.put("reboot_prompt_enable", reboot_prompt_enable);
           templateProps.put("restartAndShutDown", restartAndShutDown);
           templateProps.put("alert_force_reboot_enable", alert_force_reboot_enable);
           templateProps.put("schedule_reboot_values", schedule_reboot_values);
           templateProps.put("tempName", templateName);
           templateProps.put("tempDesc", templateDesc);
           templateProps.put("installOption", installOpt);
           templateProps.put("enablePreNotify", enablePreNotify);
           templateProps.put("showProgress", showProgress);
           templateProps.put("skipDeployment", skipDeploy);
           templateProps.put("installTitle", installTitle);
           templateProps.put("installMessage", installMsg);
           templateProps.put("deployTimeOut", deployTimeOut);
           templateProps.put("forceDeployAfter", forceDeployAfter);
           templateProps.put("idleTimeOut", idleTimeOut);
           templateProps.put("enableStaging", enableStaging);
           templateProps.put("enableWOL", enableWOL);
           templateProps.put("rebootOption", rebootOption);
           templateProps.put("excludeServer", excludeServer);
           templateProps.put("rebootTitle", rebootTitle);
           templateProps.put("reboootMessage", rebootMsg);
           // Holds either REBOOT_TIMEOUT or the value chosen in the branch above.
           templateProps.put("rebootTime", rebootTimeOut);
           templateProps.put("forceRebootAfter", forceRebootAfter);
           templateProps.put("skipRebootIfNotReq", skipRebootIfNotReq);
           templateProps.put("weekType", weekType);
           templateProps.put("rebootDuringAwake", rebootDuringAwake);
           templateProps.put("promptTime", promptTime);
           templateProps.put("promptDay", promptDay);
           templateProps.put("allowedPostponeIntervals", allowedPostponeIntervals);
           templateProps.put("alertForceReboot", alertForceReboot);
           
           // The customer ID here is the one addOrUpdateEnahancedTemplateDetails later tests
           // against -1 before regenerating settings XMLs.
           Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
           Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

           templateProps.put("customerID", customerID);
           templateProps.put("userID", userID);
    } catch (Exception ee) {
       ee.printStackTrace();
    }
    return templateProps;
  }

    /**
     * Prepares the settings page and stores a fresh TEMPLATE_FORM in the session for the window
     * handlers and the save handler. The forward is "deploymentTempSettings" plus "_PATCH" or
     * "_SW". Unlike the list page, there is no PMP suffix.
     */
    public ActionForward showDeployTemplateSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String actionForward = "deploymentTempSettings";
        try {
            request.setAttribute("selectedTreeElem", "deployTemplate");
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") +"/help/configuring_desktop_central/configuring_deployment_templates.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "");
            if (request.getParameter("selectedTab") != null) {
                if ((request.getParameter("selectedTab")).equals("PatchMgmt")) {
                    request.getSession().setAttribute("selectedTab", "PatchMgmt");
                    request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                    actionForward += "_PATCH";
                } else if ((request.getParameter("selectedTab")).equals("SWDeploy")) {
                    request.getSession().setAttribute("selectedTab", "SWDeploy");
                    SWPackageUtil.getInstance().setSDSyncParameters(request);
                    SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
                    actionForward += "_SW";
                }
            } else {
                request.getSession().setAttribute("selectedTab", "Admin");
            }

            String tempId = request.getParameter("tempId");
            DynaActionForm templateForm = SYMConfigUtil.getDynaActionForm(actionmapping, "TEMPLATE_FORM");
            // A sequence value is consumed on every call, including edits, e.g. 12 gives the
            // default name "My Policy 12".
            long suffixLong = ToolsUtil.getNextSequenceValue();
            templateForm.set("TEMPLATE_NAME", ("My Policy "+suffixLong));
            // For an edit, the stored template details are applied to the form after the default
            // name has been set.
            if (tempId != null && !tempId.equals("")) {
                tempHandler.setTemplateDetailsInForm(new Long(tempId), templateForm);
                
            } else {
                templateForm.set("INSTALL_TITLE", I18N.getMsg("dc.commom.deploy_temp_notify_title", new Object[0]));
                templateForm.set("INSTALL_MESSAGE", I18N.getMsg("dc.commom.deploy_temp_notify_message", new Object[0]));
                // A new template starts with a single blank window form at slot 0, the editing
                // slot, and no saved windows.
                DynaActionForm[] windowFormArr = new DynaActionForm[1];
                windowFormArr[0] = SYMConfigUtil.getDynaActionForm(actionmapping, "DEPLOYMENT_WINDOW");
                templateForm.set("DEPLOYMENT_WINDOW", windowFormArr);                
            }
            // addOrUpdateEnahancedTemplateDetails reads the form back from this session attribute,
            // so it must be set before any save.
            request.getSession().setAttribute("TEMPLATE_FORM", templateForm);
            String minDeployWindowSize=PatchUtil.getInstance().getMinDeployWindowSize();
            // The reboot window minimum is fixed at 30, while the deploy minimum comes from
            // PatchUtil. Both are also formatted into the validation messages.
            String minrebootWindowSize="30";
            request.setAttribute("MIN_DEPLOY_WINDOW_TIME", minDeployWindowSize);
            request.setAttribute("MIN_REBOOT_WINDOW_TIME", minrebootWindowSize);
            request.setAttribute("MIN_DEPLOY_WINDOW_TIME_MSG", I18N.getMsg("dc.patch.adddepTemplate.Install_Between_Diff_Min",new Object[] {minDeployWindowSize}));
            request.setAttribute("MIN_REBOOT_WINDOW_TIME_MSG", I18N.getMsg("dc.patch.adddepTemplate.reb_diff",new Object[] {minrebootWindowSize}));
            request.setAttribute("SHOW_TREE_NAVIGATION",false);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return actionmapping.findForward(actionForward);
    }

    /**
     * Writes the customer's template list as a JSON array body. The empty array created first is
     * replaced by the handler's result. On an exception the content type may already be set with
     * no body written.
     */
    public ActionForward getTemplateArrayList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                HttpServletResponse response) throws SyMException {
        try {
            JSONArray JSONArray1 = new JSONArray();
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            JSONArray1 = tempHandler.getJsonArrayTemplatesList(customerId);
            response.setContentType("application/json");
            response.getWriter().println(JSONArray1);
            
            
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }
    
    /**
     * Appends the form in the editing slot as a new saved window and puts a blank form in slot 0.
     * Example: [E, W1, W2] becomes [blank, W1, W2, E] and _COUNT becomes 3, the old length, which
     * equals the saved windows now held. An empty array throws on the slot 0 read, which is
     * caught, and the forward is still returned.
     */
    public ActionForward addToDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    		  HttpServletResponse response) throws SyMException , Exception {
    	try{
    		request.setAttribute("methodName", "addToDepWin");
    		String formName =  "DEPLOYMENT_WINDOW";
    		actionLogger.log(Level.INFO," formName :"+ formName);
    		DynaActionForm templateForm=(DynaActionForm)form;
    		DynaActionForm[] formArray=(DynaActionForm[]) templateForm.get(formName);
    		int length = formArray.length;
    		DynaActionForm[] tmp = new DynaActionForm[length+1];
    		tmp[0] = SYMConfigUtil.getDynaActionForm(mapping, formName);
    		DynaActionForm firstArray = formArray[0];
    		System.arraycopy(formArray, 1, tmp, 1, length-1);
    		tmp[length] = firstArray;
    		formArray = tmp;
    		templateForm.set(formName+"_COUNT", new Integer(length));
    		templateForm.set(formName, formArray);
    		request.setAttribute("TEMPLATE_FORM", templateForm);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  mapping.findForward("deploymentWindow");
    }
    
    public ActionForward modifyDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    		  HttpServletResponse response) throws SyMException , Exception {
    	try{
    		
    		// changeRow is the index of the saved window to edit. A missing or non-numeric value
    		// throws before the array is touched.
    		int changeRow = new Integer(request.getParameter("changeRow")).intValue();
    		String formName = request.getParameter("formName");
    		
    		DynaActionForm templateForm=(DynaActionForm)form;

    		DynaActionForm[] formArray=(DynaActionForm[]) templateForm.get(formName);

    		// Copy the selected row into index 0 for editing.
        	formArray[0] = formArray[changeRow];
    		templateForm.set(formName, formArray);
    		// Sends the selected window back as an XML "FormBean" so the client can fill the
    		// editor. After the assignment, slot 0 and the selected row refer to the same form
    		// object.
    		Properties props = getBeanProps(formArray[0]);
    		if(props != null) {
    			SYMClientUtil.createXMLObject("FormBean", props, response);
    		}


    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  null;
    }
    
    /**
     * Writes the editing slot back to the row in _CHANGE_COUNT, then gives slot 0 a blank form and
     * resets _CHANGE_COUNT to 0. Example: _CHANGE_COUNT 2 sets formArray[2] to the edited form.
     * With _CHANGE_COUNT 0, slot 0 is assigned to itself and then replaced by the blank form.
     * _CHANGED is set to true before either step.
     */
    public ActionForward updateDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    		  HttpServletResponse response) throws SyMException , Exception {

    	try{
    		request.setAttribute("methodName", "updateDepWin");
    		String formName = request.getParameter("formName");
    		DynaActionForm templateForm=(DynaActionForm)form;
    		DynaActionForm[] formArray=(DynaActionForm[]) templateForm.get(formName);
    		templateForm.set(formName+"_CHANGED",Boolean.TRUE);
    		// A null _CHANGE_COUNT throws on unboxing, so the array is left as it was.
    		int changeCount = ((Integer) templateForm.get(formName + "_CHANGE_COUNT")).intValue();
    		templateForm.set(formName + "_CHANGE_COUNT",new Integer(0));
    		formArray[changeCount] = formArray[0];
    		formArray[0] = SYMConfigUtil.getDynaActionForm(mapping, formName);

    		templateForm.set(formName, formArray);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  mapping.findForward("deploymentWindow");
    }
    
    /**
     * Removes the window at changeRow and resets slot 0 to blank. Example: length 4 [E, W1, W2,
     * W3] with changeRow 2 gives count 1 and tmp [E, W1, W3]. Slot 0 then becomes blank, and
     * _COUNT is set to 4 - 2 = 2, the saved windows left.
     */
    public ActionForward deleteDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
  		  HttpServletResponse response) throws SyMException , Exception {
    	try{
    		request.setAttribute("methodName", "deleteDepWin");
    		String formName = request.getParameter("formName");
    		DynaActionForm templateForm=(DynaActionForm)form;
    		int changeRow = new Integer(request.getParameter("changeRow"));
    		DynaActionForm[] formArray=(DynaActionForm[]) templateForm.get(formName);
		int length = formArray.length;
    		int count = length - (changeRow+1);

    	    	// A single-element array makes the new array empty, so the slot 0 write throws and
    	    	// the form keeps its old array.
    	    	DynaActionForm[] tmp = new DynaActionForm[length-1];
    		System.arraycopy(formArray, 0, tmp, 0, changeRow);
    		System.arraycopy(formArray, changeRow+1, tmp, changeRow, count);
    		formArray = tmp;
    		length = length - 2;
    		formArray[0] = SYMConfigUtil.getDynaActionForm(mapping, formName);

    		templateForm.set(formName, formArray);
    		templateForm.set(formName+"_COUNT", new Integer(length));
    		templateForm.set(formName+"_CHANGED", Boolean.TRUE);
    		templateForm.set(formName+"_CHANGE_COUNT", new Integer(0));
    		request.setAttribute("TEMPLATE_FORM", templateForm);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  mapping.findForward("deploymentWindow");
    }
    
    /**
     * Returns the window list to the state a new template starts with: one blank editing slot,
     * _COUNT 0, _CHANGED false, _CHANGE_COUNT 0.
     */
    public ActionForward clearDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    		  HttpServletResponse response) throws SyMException , Exception {
    	try{
    		request.setAttribute("methodName", "clearDepWin");
    		String formName = request.getParameter("formName");
    		DynaActionForm templateForm=(DynaActionForm)form;
    		DynaActionForm[] formArray = new DynaActionForm[1];

    		formArray[0] = SYMConfigUtil.getDynaActionForm(mapping, formName);
    		templateForm.set(formName, formArray);
    		templateForm.set(formName+"_COUNT", new Integer(0));
    		templateForm.set(formName+"_CHANGED",Boolean.FALSE);
    		templateForm.set(formName+"_CHANGE_COUNT",new Integer(0));
    		request.setAttribute("TEMPLATE_FORM", templateForm);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  mapping.findForward("deploymentWindow");
    }
    
    /**
     * Builds a brand-new TEMPLATE_FORM from the mapping instead of using the submitted form.
     * Storing it in the session replaces every template field, not only the windows. The window
     * slot comes from the single-argument getDynaActionForm overload.
     */
    public ActionForward DeletAllDepWin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
  		  HttpServletResponse response) throws SyMException , Exception {
    	try{
    		
    		DynaActionForm templateForm= SYMConfigUtil.getDynaActionForm(mapping, "TEMPLATE_FORM");
    		request.setAttribute("methodName", "DeletAllDepWin");
    		DynaActionForm[] formArray = new DynaActionForm[1];

    		DynaActionForm temp= SYMConfigUtil.getDynaActionForm("DEPLOYMENT_WINDOW");
    		formArray[0]= temp;
		templateForm.set("DEPLOYMENT_WINDOW_COUNT", 0);
		templateForm.set("DEPLOYMENT_WINDOW", formArray);
		templateForm.set("DEPLOYMENT_WINDOW_CHANGED",Boolean.FALSE);
		templateForm.set("DEPLOYMENT_WINDOW_CHANGE_COUNT",new Integer(0));
		// Stored in the session, where the save handler reads it, whereas clearDepWin only sets a
		// request attribute.
		request.getSession().setAttribute("TEMPLATE_FORM", templateForm);
	    }
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return  mapping.findForward("deploymentWindow");
    }
    /**
     * Every dynamic property becomes a key with its trimmed String value, so the result is never
     * null. Each property must hold a non-null String. Otherwise the cast or trim throws, and with
     * no catch here the caller's catch block handles it.
     */
    private Properties getBeanProps(DynaActionForm form) {
    	
    	DynaProperty[] dynaArr = form.getDynaClass().getDynaProperties();
    	Properties props = new Properties();
    	
    	for(DynaProperty dynaProp :dynaArr){
    		String key = dynaProp.getName();
    		props.put(key, ((String)form.get(key)).trim());
    	}
		
		return props;
	}

}
