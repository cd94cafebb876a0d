/*
 * Struts dispatch actions for a multi-step wizard that builds or edits a collection of
 * configurations, and for the details page of a saved collection. The wizard keeps its state in
 * the HTTP session. addConfigList seeds the step list (configList), the action flag, the
 * MULTIPLE_CONFIG form and the target data. next, back, traverse, save and finish then reload the
 * store list, attach uploaded files and re-store targets before DCActionsUtil moves between steps.
 * validateCollection reads the session values to build the summary, and persistCollection or
 * persistModifiedCollection write the collection and drop MULTIPLE_CONFIG. viewCollectionDetails
 * loads a stored collection, fills a fresh MULTIPLE_CONFIG through
 * setMultipleConfigurationDetailsForm, chooses view names and tabs, and adds previous/next links
 * through prevAndNextNavigation.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.status.CollectionStatusHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.patch.FileDownloadAction;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action methods share the Struts signature (mapping, form, request, response) and are reached
 * by dispatch on a request parameter, as the actionToCall URLs built below show. Every method
 * returns either a named forward, an ActionForward built from a path, or null when it has already
 * written or redirected the response itself.
 */
public class ConfigDetailsAction extends ConfigurationAction {

    /**
     * Lazily created shared instance handed out by getInstance; it is separate from any instance
     * the framework creates to serve requests.
     */
    private static ConfigDetailsAction configDetailsAction = null;
    /**
     * The logger is named after this class and is held per instance, so every instance logs to the
     * same named logger.
     */
    String className = ConfigDetailsAction.class.getName();
    Logger out = Logger.getLogger(className);

    public static synchronized ConfigDetailsAction getInstance() {
        // The method is synchronized, so concurrent first calls cannot both see null and build two
        // shared instances.
        if (configDetailsAction == null) {
            configDetailsAction = new ConfigDetailsAction();
        }
        return configDetailsAction;
    }

    /**
     * This method is used for showing collection wizard first screen
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward checkAddConfigIntro(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Marks the Configurations tab in the session and the AddCollection tree element in the
        // request, then shows the wizard introduction. Any failure is logged and wrapped in a
        // SyMException so that handleException can choose the configFailure page.
        try {
            request.getSession().setAttribute("selectedTab", "Configurations");
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote("addConfigList"));
            request.setAttribute("selectedTreeElem", "AddCollection");
            return (mapping.findForward("addConfigIntro"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing collection wizard...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for proceeding collection definition after introduction
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward proceedAddConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Loads the CONFIG_DEFINE_PAGE messages for the current customer, then starts a new
        // collection through addConfigList. A SyMException from that path is passed on unchanged;
        // any other exception is wrapped first.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            // isAutoCloseCountFromBackEnd is a field on the shared MessageProvider instance. It is
            // switched off only for this one lookup and set back to true right after. The same
            // three-line pattern repeats in every wizard action below.
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);

            request.getSession().setAttribute("selectedTab", "Configurations");
            return addConfigList(mapping, form, request);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while proceeding from collection wizard introduction...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while proceeding from collection wizard introduction...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for showing list of configurations
     *
     * @param mapping
     * @param form
     * @param request
     * @return ActionForward
     * @throws SyMException
     * @throws JSONException
     * @throws DataAccessException
     */
    private ActionForward addConfigList(ActionMapping mapping, ActionForm form, HttpServletRequest request) throws SyMException, JSONException, DataAccessException {
        // Resets the session for a brand-new collection: no collectionID, action "add" so that
        // save inserts rather than updates, and step 0. Any wizard state left over from an earlier
        // run is replaced here.
        request.getSession().removeAttribute("collectionID");
        request.getSession().setAttribute("action", "add");
        request.getSession().setAttribute("currentStepNo", 0);

        // The wizard's step list starts with three fixed steps: addConfigList, target and summary.
        // validateCollection skips exactly these three names when it checks configurations.
        // changeConfig passes configList.size() - 2; for this three-entry list that is 1, the
        // position of target.
        List configList = new ArrayList();
        Properties configProps = new Properties();
        configProps.setProperty("NAME", "addConfigList");
        configList.add(configProps);

        configProps = new Properties();
        configProps.setProperty("NAME", "target");
        configList.add(configProps);

        configProps = new Properties();
        configProps.setProperty("NAME", "summary");
        configList.add(configProps);

        request.getSession().setAttribute("configList", configList);

        // Builds a new MULTIPLE_CONFIG bean with the defaults for a multi-config collection: not
        // single-config, not tools, all retry switches off, NO_OF_RETRIES 2, and both minimum
        // retry values 1. CONFIG_TYPE comes straight from the configType request parameter and may
        // be null.
        DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
        multipleConfigForm.set("IS_SINGLE_CONFIG", false);
        String configType = request.getParameter("configType");
        multipleConfigForm.set("CONFIG_TYPE", configType);
        multipleConfigForm.set("IS_CONFIG_COLLECTION", true);
        multipleConfigForm.set("IS_TOOLS", false);
        multipleConfigForm.set("ENABLE_RETRY", false);
        multipleConfigForm.set("NO_OF_RETRIES", 2);
        multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", false);
        multipleConfigForm.set("REFRESH_MIN_RETRY", 1);
        multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
        multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", 1);

        // The CONFIGURATION_LIST property starts with exactly one empty CONFIGURATION_LIST bean.
        DynaActionForm configDetailForm[] = new DynaActionForm[1];
        configDetailForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "CONFIGURATION_LIST");
        multipleConfigForm.set("CONFIGURATION_LIST", configDetailForm);


        // Produces the default label from a stored counter. The counter is read, incremented and
        // written back before use. For example, a stored value of "7" becomes "8" and the label
        // becomes MyCollection8. A counter that is not numeric throws NumberFormatException, which
        // proceedAddConfig reports as a general failure.
        String collectionSuffix = SyMUtil.getSyMParameter("collection-suffix");
        int suffixInt = Integer.parseInt(collectionSuffix) + 1;
        SyMUtil.updateSyMParameter("collection-suffix", (suffixInt + ""));
        multipleConfigForm.set("LABEL", "MyCollection" + suffixInt);

        Long loginID = SYMClientUtil.getLoginId(request);

        request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
        // The platform defaults to 1 when the parameter is absent. A value that is present but not
        // numeric throws.
        int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
        // targetTypes goes into the request for the page being rendered. targetValues is stored in
        // the session as a string, and targetData starts as the empty JSON object "{}"; setTarget
        // and finish later overwrite both session keys.
        request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, configType, platFormID)); //List object used for targets if Targets enabled for Collection
        request.getSession().setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, configType, platFormID).toString());
        request.getSession().setAttribute("targetData", new JSONObject().toString());
        request.getSession().setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

        //setting values from  template
        if (request.getParameter("template") != null) {
            // Template prefill happens only when template is exactly "true" and a collectionID is
            // given. templateID stays -1 when it is missing or empty. The collectionID is parsed
            // as an int and then widened, so it must fit in int range.
            String dcTemplate = request.getParameter("template");
            if (dcTemplate.equals("true") && request.getParameter("collectionID") != null) {
                long collectionID = Integer.parseInt(request.getParameter("collectionID"));
                int templateID = -1;
                if (request.getParameter("templateID") != null && !(request.getParameter("templateID").equalsIgnoreCase(""))) {
                    templateID = Integer.parseInt(request.getParameter("templateID"));
                }
                TemplateAction.setConfigValues(collectionID, request, mapping, templateID);
            }
        }
        request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote("addConfigList"));
        // Puts the configurations that can be added for this config type into the request for the
        // addConfigList page.
        SYMConfigUtil.getConfigListForCollection(request, configType);
        return (mapping.findForward("addConfigList"));
    }

    /**
     * This method is used for proceeding next step in collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward next(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Moves to the next wizard step. Unlike back and traverse, it does not refresh the config
        // list before DCActionsUtil.next picks the forward.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            // disablecustomerfilter is set for the wizard pages rendered by next, back, traverse
            // and validateCollection.
            request.setAttribute("disablecustomerfilter", "true");
            List configList = (List) request.getSession().getAttribute("configList");

            DynaActionForm actionForm = (DynaActionForm) form;
            // Maps the form's CONFIG_TYPE to a store type: 1 for "computer" in any letter case, 2
            // for any other value such as "User". CONFIG_TYPE must be non-null, because toString
            // on null throws and the action falls into the general failure path.
            String configType = actionForm.get("CONFIG_TYPE").toString();
            int confType = 0;
            if (configType.equalsIgnoreCase("computer")) {
                confType = 1;
            } else {
                confType = 2;
            }
            ArrayList storeList = ConfigUtil.getStoreNames(confType);
            request.setAttribute("STORE_LIST", storeList);
            // These three helpers run in the same order in every step action. checkforScript flags
            // firewall steps, storeUploadedFiles attaches uploaded files to the nested beans of
            // the submitted form, and setTarget copies the target parameters and places that same
            // form object in the session as MULTIPLE_CONFIG.
            checkforScript(request, configList);
            storeUploadedFiles(request, form);
            setTarget(request, form);

            return DCActionsUtil.next(mapping, request);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while moving to the next screen in the wizard...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for moving back to previous step in collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward back(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Same preparation as next, but it also reloads the config list for the form's CONFIG_TYPE
        // before DCActionsUtil.back chooses the previous step.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            request.setAttribute("disablecustomerfilter", "true");
            List configList = (List) request.getSession().getAttribute("configList");

            DynaActionForm actionForm = (DynaActionForm) form;
            String configType = actionForm.get("CONFIG_TYPE").toString();
            int confType = 0;
            if (configType.equalsIgnoreCase("computer")) {
                confType = 1;
            } else {
                confType = 2;
            }
            ArrayList storeList = ConfigUtil.getStoreNames(confType);
            request.setAttribute("STORE_LIST", storeList); //No I18N            
            checkforScript(request, configList);
            storeUploadedFiles(request, form);
            setTarget(request, form);
            getConfigListForCollection(request, form);
            return DCActionsUtil.back(mapping, request);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while moving to the back screen in the wizard...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for moving to the specified step in collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward traverse(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Jumps to a step chosen by DCActionsUtil.traverse, after the same preparation as back,
        // including the config-list reload.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            request.setAttribute("disablecustomerfilter", "true");
            List configList = (List) request.getSession().getAttribute("configList");

            DynaActionForm actionForm = (DynaActionForm) form;
            String configType = actionForm.get("CONFIG_TYPE").toString();
            int confType = 0;
            if (configType.equalsIgnoreCase("computer")) {
                confType = 1;
            } else {
                confType = 2;
            }
            ArrayList storeList = ConfigUtil.getStoreNames(confType);
            request.setAttribute("STORE_LIST", storeList);
            checkforScript(request, configList);
            storeUploadedFiles(request, form);
            setTarget(request, form);
            getConfigListForCollection(request, form);
            return DCActionsUtil.traverse(mapping, request);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while moving to the specified screen in the wizard...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for saving from collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Saves the collection as a draft without leaving the current step. The forward name is
        // the NAME of the current step, so the same page is shown again with the draft message.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            // action must already be in the session; addConfigList sets it to "add". A null value
            // makes action.equals throw, and the save then ends on the general failure page.
            String action = (String) request.getSession().getAttribute("action");
            int status = 1;
            List configList = (List) request.getSession().getAttribute("configList");
            Properties cfgParams = SYMConfigUtil.getCurrentStepProperties(request);
            String formName = cfgParams.getProperty("NAME");
            DynaActionForm actionForm = (DynaActionForm) form;
            String configType = actionForm.get("CONFIG_TYPE").toString();
            int confType = 0;
            if (configType.equalsIgnoreCase("computer")) {
                confType = 1;
            } else {
                confType = 2;
            }
            ArrayList storeList = ConfigUtil.getStoreNames(confType);
            request.setAttribute("STORE_LIST", storeList);
            storeUploadedFiles(request, form);
            // Target data is re-read and the firewall flag recomputed only when the user saves
            // from the target step. That step is also marked with actionPerformed=save for its
            // page.
            if (formName.equals("target")) {
                checkforScript(request, configList);
                setTarget(request, form);
                request.setAttribute("actionPerformed", "save");
            }
            // The first save of a new collection inserts it and switches the session flag to
            // "modify". Later saves in the same wizard run therefore update the stored collection
            // instead of inserting it again. setTarget runs again after the insert and re-stores
            // the form in the session.
            if (action.equals("add")) {
                SYMConfigUtil.persistCollection(request, status);
                setTarget(request, form);
                request.getSession().setAttribute("action", "modify");
            } else {
                SYMConfigUtil.persistModifiedCollection(request, status);
            }
            request.setAttribute("SAVE_AS_DRAFT_MESSAGE", I18N.getMsg("dc.conf.collbut.save_as_draft"));
            getConfigListForCollection(request, form);
            // Passes the current step's properties to DCActionsUtil.setParams so that the
            // re-rendered step keeps its position in the wizard.
            DCActionsUtil.setParams(request, cfgParams);
            return mapping.findForward(formName);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while saving collection...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while saving collection...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for traversing final step in the collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward finish(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Last wizard step. It re-stores the form and the targets, then keeps the raw target
        // parameters in the session for validateCollection to pick up.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            DynaActionForm actionForm = (DynaActionForm) form;
            String configType = actionForm.get("CONFIG_TYPE").toString();
            int confType = 0;
            if (configType.equalsIgnoreCase("computer")) {
                confType = 1;
            } else {
                confType = 2;
            }
            ArrayList storeList = ConfigUtil.getStoreNames(confType);
            request.setAttribute("STORE_LIST", storeList);
            storeUploadedFiles(request, form);
            setTarget(request, form);
            // targetData arrives URL-encoded and is decoded as UTF-8 before it is stored. If the
            // parameter is missing, decoding null throws, and the action ends on the general
            // failure page.
            String targetJSON = request.getParameter("targetData");
            targetJSON = URLDecoder.decode(targetJSON, "UTF-8");
            String targetTypes = request.getParameter("targetTypes");
            String targetValues = request.getParameter("targetValues");
            // These three session keys are moved into the request and removed from the session by
            // validateCollection. finish must therefore run before the summary is built.
            request.getSession().setAttribute("targetValues", targetValues);
            request.getSession().setAttribute("targetData", targetJSON);
            request.getSession().setAttribute("targetTypes", targetTypes);
            return DCActionsUtil.finish(mapping, request);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while moving to the final screen in the wizard...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for choosing collection
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward changeConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The target index is the second-to-last entry of the step list; for the initial three
        // steps that is 1. DCActionsUtil.changeConfig produces the response itself, so null is
        // returned. Failures are only logged, and no error page is chosen.
        try {
            List configList = (List) request.getSession().getAttribute("configList");
            int index = configList.size() - 2;
            DCActionsUtil.changeConfig(mapping, request, response, index);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while choosing configuration in the collection wizard...", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while choosing configuration in the collection wizard...", exp);
        }
        return null;
    }

    /**
     * This method is used for persisting collection to Databse
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward persistCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Inserts the collection with the status derived from actionToPerform, then drops
        // MULTIPLE_CONFIG from the session so the next wizard run starts clean. It redirects to
        // the collection list sorted in descending order. Null is returned because the response
        // has already been redirected.
        try {
            int status = SYMConfigUtil.getStatusFromAction(request.getParameter("actionToPerform"));
            SYMConfigUtil.persistCollection(request, status);
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            QuickLoadUtil.redirectURL("/configList.do?ascending=false&selectedOption=All", request, response);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while adding collection to DB...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while adding collection to DB...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
        return null;
    }

    /**
     * This method is used for persisting modifing collection to Database
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward persistModifiedCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Update counterpart of persistCollection: same status mapping, same session cleanup and
        // same redirect, but it calls persistModifiedCollection.
        try {
            int status = SYMConfigUtil.getStatusFromAction(request.getParameter("actionToPerform"));
            SYMConfigUtil.persistModifiedCollection(request, status);
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            QuickLoadUtil.redirectURL("/configList.do?ascending=false&selectedOption=All", request, response);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while modifying collection to DB...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while modifying collection to DB...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
        return null;
    }

    /**
     * This method is used for storing uploaded files to request object
     *
     * @param request
     * @param form
     * @throws Exception
     */
    private void storeUploadedFiles(HttpServletRequest request, ActionForm form) throws Exception {
        // Attaches each uploaded file to the bean that owns it. The field name is a dotted path of
        // indexed bean names ending in a property. For example, "SHORTCUT[1].FILE" selects element
        // 1 of the SHORTCUT array and sets FILE on it. If a name has no dot, the file is set on
        // the top-level form.
        List<HashMap<String, Object>> uploadedFiles = WebclientAPIFactoryProvider.getFormFileAPI().getAllUploadedFormFile(form, null);

        DynaActionForm[] formsWithFiles = null;
        // The pattern matches a bracketed index such as "[12]". Splitting "SHORTCUT[1]" on it
        // leaves "SHORTCUT" as field[0], the name of the bean array to look up.
        Pattern p = Pattern.compile("\\[\\d+\\]");//to get format x[n]
        if (uploadedFiles != null) {
            Iterator i = uploadedFiles.iterator();
            while (i.hasNext()) {
                // Each file restarts its walk at the top-level form. The three counts below are
                // always read from that top-level form, which must define SHORTCUT_COUNT,
                // IP_PRINTER_COUNT and INSTALL_CERTIFICATE_COUNT.
                DynaActionForm actionForm = (DynaActionForm) form;
                HashMap<String, Object> uploadedfile = (HashMap<String, Object>) i.next();
                String fieldName = (String) uploadedfile.get("fieldName");
                int shortcutCount = ((Integer) actionForm.get("SHORTCUT_COUNT")).intValue();
                int ipPrinterCount = ((Integer) actionForm.get("IP_PRINTER_COUNT")).intValue();
                int certCount = ((Integer) actionForm.get("INSTALL_CERTIFICATE_COUNT")).intValue();
                String[] formNames = fieldName.split("\\."); //No I18N
                int j;
                // Every segment except the last is a bean-array step. After the loop, j points at
                // the last segment, which names the property that receives the file.
                for (j = 0; j < (formNames.length - 1); j++) {
                    //click.xmlPaths.xmlPathToClick
                    String[] field = p.split(formNames[j]);
                    formsWithFiles = (DynaActionForm[]) actionForm.get(field[0]); // click / xmlPaths / xmlPathToClick           
                    // Takes the text between the first "[" and the last character, so
                    // "SHORTCUT[1]" yields "1". A segment without brackets gives indexOf -1, which
                    // produces a non-numeric substring and a NumberFormatException that leaves the
                    // action.
                    String index = formNames[j].substring(formNames[j].indexOf("[") + 1, formNames[j].length() - 1);
                    int indexVal = Integer.parseInt(index);

                    // For SHORTCUT, IP_PRINTER and INSTALL_CERTIFICATE, when the matching count is
                    // positive, the index is moved before the lookup. An index below the count is
                    // incremented, and any other index becomes 0. With SHORTCUT_COUNT 3,
                    // "SHORTCUT[1]" reads element 2 and "SHORTCUT[3]" reads element 0. Other
                    // arrays use the index as given.
                    if (field[0].equalsIgnoreCase("SHORTCUT") && shortcutCount > 0) {
                        if (indexVal < shortcutCount) {
                            indexVal++;
                        } else {
                            indexVal = 0;
                        }
                    } else if (field[0].equalsIgnoreCase("IP_PRINTER") && ipPrinterCount > 0) {
                        if (indexVal < ipPrinterCount) {
                            indexVal++;
                        } else {
                            indexVal = 0;
                        }
                    }

                    if (field[0].equalsIgnoreCase("INSTALL_CERTIFICATE") && certCount > 0) {
                        if (indexVal < certCount) {
                            indexVal++;
                        } else {
                            indexVal = 0;
                        }
                    }

                    // Descends into the selected element, so the next segment, or the final
                    // property, is resolved against this nested bean.
                    actionForm = formsWithFiles[indexVal];
                }
                // DCActionsUtil.getFormFileForField builds the value from the full dotted field
                // name and the bean it belongs to.
                actionForm.set(formNames[j], DCActionsUtil.getFormFileForField(actionForm, request, fieldName));
            }
        }
    }

    /**
     * This method is used for validating configurations in the collection wizard
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward validateCollection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Builds the summary step. Each configuration added to the wizard gets an entry in
        // invalidConfig holding its validation codes, in step order, next to the target data saved
        // by finish.
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("CONFIG_DEFINE_PAGE", null, customerId, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            request.setAttribute("disablecustomerfilter", "true");
            // The deploy attribute comes from SYMConfigUtil.validateCollection, which is computed
            // separately from the per-configuration checks below.
            request.setAttribute("deploy", SYMConfigUtil.validateCollection(request));
            List configList = (List) request.getSession().getAttribute("configList");

            // A LinkedHashMap keeps the entries in the same order as the wizard steps for the
            // summary page.
            LinkedHashMap invalidConfig = new LinkedHashMap();
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            for (int i = 0; i < configList.size(); i++) {
                Properties formProperty = (Properties) configList.get(i);
                String formName = formProperty.getProperty("NAME");
                // The three fixed wizard steps carry no configuration bean and are not validated.
                if (formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary")) {
                    continue;
                }
                // Every other step name must have a matching NAME_COUNT Integer and a bean array
                // on MULTIPLE_CONFIG; a missing count throws when it is unboxed.
                int count = (Integer) multipleConfigForm.get(formName + "_COUNT");
                DynaActionForm singleConfigForm[] = (DynaActionForm[]) multipleConfigForm.get(formName);
                Vector errorCodes = null;
                // Bean validation runs only when the count is zero or less. In that case an empty
                // bean array sends the user back to the wizard introduction instead of the
                // summary. Otherwise the first bean is validated, and FIREWALL also gets its
                // cross-field check when the bean check returns no codes.
                if (count <= 0) {
                    if (singleConfigForm.length == 0) {
                        return new ActionForward("/configDetails.do?actionToCall=checkAddConfigIntro");
                    }
                    FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                    errorCodes = formClass.validateBean(singleConfigForm[0]);
                    if (errorCodes == null && formName.equalsIgnoreCase("FIREWALL")) {
                        errorCodes = SYMConfigUtil.validateFirewallConfiguration(multipleConfigForm);
                    }
                }
                // A null result, including the case where validation did not run because the count
                // is positive, is replaced by the single placeholder entry "--".
                if (errorCodes == null) {
                    errorCodes = new Vector();
                    errorCodes.add("--");
                }
                // WIRELESS is recorded with the "--" placeholder whatever its validation returned.
                if (formName.equals("WIRELESS")) {
                    errorCodes = new Vector();
                    errorCodes.add("--");
                    invalidConfig.put(formName, errorCodes);
                } else {
                    invalidConfig.put(formName, errorCodes);
                }

            }
            // Moves the target data that finish stored from the session into the request and
            // clears the session keys. A second summary request without another finish would
            // therefore find targetData null and fail while decoding.
            String targetJSON = (String) request.getSession().getAttribute("targetData");
            targetJSON = URLDecoder.decode(targetJSON, "UTF-8");
            String targetTypes = (String) request.getSession().getAttribute("targetTypes");
            String targetValues = (String) request.getSession().getAttribute("targetValues");
            request.getSession().removeAttribute("targetData");
            request.getSession().removeAttribute("targetTypes");
            request.getSession().removeAttribute("targetValues");
            request.setAttribute("targetValues", targetValues);
            request.setAttribute("targetData", targetJSON);
            request.setAttribute("targetTypes", targetTypes);
            request.setAttribute("invalidConfig", invalidConfig);
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote("collectionSummary"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while validation collection...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
        return mapping.findForward("collectionSummary");
    }

    /**
     * This method is used for Previous and Next collection navigation using buttons on the top/bottom of collection details page
     *
     * @param mapping
     * @param request
     */
    public void prevAndNextNavigation(ActionMapping mapping, HttpServletRequest request) {
        // Computes the collections before and after the current one for the detail page's
        // navigation buttons. rowID is the 1-based position of the current collection in the list
        // from SYMConfigUtil.getCollectionIDs, and it defaults to "1".
        try {
            List collectionIDs = null;

            String rowID = "1";

            if ((request.getParameter("rowID") != null) && (!("".equals(request.getParameter("rowID"))))) {
                rowID = request.getParameter("rowID");
            }
            // rowID is published before the collection IDs are fetched, so it is already in the
            // request when getCollectionIDs runs.
            request.setAttribute("rowID", rowID);
            collectionIDs = SYMConfigUtil.getCollectionIDs(request);

            String prevID = "";
            String nextID = "";
            if (collectionIDs != null) {
                int listSize = collectionIDs.size();
                out.log(java.util.logging.Level.INFO, "collectionIDs list :" + collectionIDs); //No I18N
                out.log(java.util.logging.Level.INFO, "collectionIDs list size :" + collectionIDs.size()); //No I18N
                out.log(java.util.logging.Level.INFO, "rowID :" + rowID); //No I18N
                if ((listSize > 0)) {
                    if ((rowID != null) && (!rowID.equals(""))) {
                        // Worked example with rowID 3 and five IDs: the previous ID is element 1
                        // and the next ID is element 3, because the current collection is element
                        // 2. With rowID 1 there is no previous ID, and with rowID equal to the
                        // list size there is no next ID. A non-numeric rowID throws and is caught
                        // by the outer handler.
                        int index = Integer.parseInt(rowID);
                        try {
                            int prevIndex = index - 1;
                            if ((prevIndex > 0) && (prevIndex < listSize)) {
                                prevID = ((Long) collectionIDs.get(prevIndex - 1)).toString();
                                // The owner user of each neighbouring collection is published so
                                // that the page can build its link. If the owner lookup fails,
                                // that neighbour's ID is reset to "" and no user ID is set for it.
                                Long prev_user_id = SYMConfigUtil.getUserIDForCollection(Long.valueOf(prevID));
                                request.setAttribute("prevUserID", prev_user_id.toString());
                            }
                        } catch (DataAccessException ex) {
                            out.log(java.util.logging.Level.WARNING, "Exception while getting the previous ID :", ex); //No I18N
                            prevID = "";
                        } catch (NumberFormatException ex) {
                            out.log(java.util.logging.Level.WARNING, "Exception while getting the previous ID :", ex); //No I18N
                            prevID = "";
                        }

                        try {
                            int nextIndex = index + 1;
                            if ((nextIndex > 1) && (nextIndex <= listSize)) {
                                nextID = ((Long) collectionIDs.get(nextIndex - 1)).toString();
                                Long next_user_id = SYMConfigUtil.getUserIDForCollection(Long.valueOf(nextID));
                                request.setAttribute("nextUserID", next_user_id.toString());
                            }
                        } catch (DataAccessException ex) {
                            out.log(java.util.logging.Level.WARNING, "Exception while getting the next ID :", ex); //No I18N
                            nextID = "";
                        } catch (NumberFormatException ex) {
                            out.log(java.util.logging.Level.WARNING, "Exception while getting the next ID :", ex); //No I18N
                            nextID = "";
                        }
                    }
                }
            }
            // prevID and nextID are always set, as "" when there is no neighbour or the lookup
            // failed.
            request.setAttribute("prevID", prevID);
            request.setAttribute("nextID", nextID);
            // When either sort parameter is missing, MODIFIED_TIME in descending order is
            // published as the sort for the next/previous links.
            String columnName = request.getParameter("columnNameNext"); //No I18N
            String ascending = request.getParameter("ascendingNext"); //No I18N
            if ((columnName != null) && (ascending != null)) {

                collectionIDs = SYMConfigUtil.getCollectionIDs(request);
            } else {
                columnName = "MODIFIED_TIME";
                ascending = "false";
                request.setAttribute("columnNameNext", columnName);//No I18N
                request.setAttribute("ascendingNext", ascending); //No I18N
                out.log(java.util.logging.Level.WARNING, "columnNameNext and ascendingNext are null...So collectionIDs is null...");
            }
        } catch (SyMException exp) {
            out.log(java.util.logging.Level.WARNING, "Exception while setting previous and next collection ID for navigation...", exp); //No I18N
            // handleException's forward is not returned from this void method, so a failure here
            // only logs, and the caller goes on building its page.
            SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        } catch (NumberFormatException exp) {
            out.log(java.util.logging.Level.WARNING, "Exception while setting previous and next collection ID for navigation...", exp); //No I18N
            SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * This method is used for setting details of configuration
     *
     * @param mapping
     * @param request
     */
    public void setMultipleConfigurationDetailsForm(ActionMapping mapping, HttpServletRequest request) {
        // Rebuilds a MULTIPLE_CONFIG bean from a stored collection for the details page. The
        // configured-collection labels decide which scheduling data to load. Each stored
        // configuration is then turned back into beans through its form class. The result goes
        // into the request, not the session. collectionID must be a valid long parameter.
        try {
            TemplateAction tempAction = new TemplateAction();
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            Vector configList = new Vector();
            Hashtable fileNameList = new Hashtable();
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            Vector isScriptBased = (Vector) collectionDetails.get("configList");
            int vectorsize = isScriptBased.size();
            int patchCount = 0;
            Enumeration listofConfig = isScriptBased.elements();
            int swCount = 0;
            // Counts how many configuration labels match the localized patch labels and how many
            // match the localized software install/uninstall labels. The two totals are compared
            // with the number of configurations to see whether the collection is purely patches or
            // purely software.
            while (listofConfig.hasMoreElements()) {
                Properties s = (Properties) listofConfig.nextElement();
                String name = s.getProperty("LABEL");
                if ((name.equals(I18N.getMsg("dc.conf.conf_param.Install_Patches"))) || (name.equals( I18N.getMsg("dc.conf.conf_param.Install_Mac_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Uninstall_Patches")))|| (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Linux_Patches")))) {
                    patchCount++;
                }
                if ((name.equals( I18N.getMsg("dc.common.INSTALL_UNINSTALL_WINDOWS_SOFTWARE"))) || (name.equals( I18N.getMsg("dc.common.INSTALL_UNINSTALL_MAC_SOFTWARE"))) || (name.equals( I18N.getMsg("dc.common.INSTALL_UNINSTALL_LINUX_SOFTWARE")))) {
                    swCount++;
                }
            }
            // When every configuration is a software deployment, the schedule execution option and
            // the active-period settings are loaded. An empty configuration list also gives 0 ==
            // 0, so this branch and the patch branch below both apply in that case.
            if (swCount == vectorsize) {
                DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
                if (!(scheduleExecutionDO.isEmpty())) {
                    Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
                    Integer exeOpt = (Integer) scheduleExeRow.get("EXECUTION_OPTION");
                    multipleConfigForm.set("EXECUTION_OPTION", exeOpt);
                }
                SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);
            }
            // Collection type 1 becomes "Computer" and 2 becomes "User". Any other value leaves
            // CONFIG_TYPE at its default.
            int collection_type = CollectionUtil.getCollectionType(collectionID);
            if (collection_type == 1) {
                multipleConfigForm.set("CONFIG_TYPE", "Computer");
            } else if (collection_type == 2) {
                multipleConfigForm.set("CONFIG_TYPE", "User");
            }

            if (patchCount == vectorsize) {
                request.setAttribute("PatchSingleConfig", "true");
            }
            int patchSize = 0;
            int swSize = 0;
            int networkMountSize = 0;
            int loginItemSize = 0;
            int fontsSize = 0;
            int webclipsSize = 0;

            // Each per-kind array is sized to the number of stored configurations. Every loop pass
            // adds at most one bean to at most one of these arrays, so addSingleConfigBean never
            // indexes past the end.
            DynaActionForm[] multipleBean = new DynaActionForm[configDOs.size()];
            DynaActionForm[] networkMountBean = new DynaActionForm[configDOs.size()];
            DynaActionForm[] loginItemBean = new DynaActionForm[configDOs.size()];
            DynaActionForm[] fontsBean = new DynaActionForm[configDOs.size()];
            DynaActionForm[] webclipsBean = new DynaActionForm[configDOs.size()];
            String configName = "";
            for (int i = 0; i < configDOs.size(); i++) {
                Row configDataRow = null;
                DataObject configDO = (DataObject) configDOs.get(i);
                request.setAttribute("PatchCount", configDOs.size());
                configDataRow = configDO.getRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                // The configuration name derived from CONFIG_ID selects the form bean definition,
                // the template file name and the form property names used below.
                configName = SYMConfigUtil.getConfigName(configID);
                String fileName = tempAction.getfileName(configName);
                fileNameList.put(configName, fileName);
                configList.add(configName);

                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping, configName);

                //Populate dynaform bean
                FormBeanIfc formClass = (FormBeanIfc) dynaForm;
                // SYMConfigUtil.actionMapping is static and shared, so the mapping for this
                // request is set just before populateDynaForm, which runs with it in place.
                SYMConfigUtil.actionMapping = mapping;
                request.setAttribute("configName", configName);
                DynaActionForm[] multiFormBean = null;
                multiFormBean = formClass.populateDynaForm(configDO, multipleConfigForm);
                // A configuration whose form class returns no beans is recorded with a count of 0
                // and contributes nothing else.
                if (multiFormBean == null) {
                    multipleConfigForm.set(configName + "_COUNT", 0);
                    continue;
                }
                // Installer configurations and the four OSX kinds are merged: only the first bean
                // of each stored configuration is kept, and beans of the same kind accumulate into
                // one array. All other configurations replace the property with their full bean
                // array and set the count to its length. FILE_FOLDER also loads its source details
                // into the request.
                if (!configName.equals("WINDOWS_INSTALLER") && !configName.equals("MAC_INSTALLER") && !configName.equals("LINUX_INSTALLER")) {
                    if (configName.equals("NETWORKSHARES_OSX")) {
                        networkMountSize = addSingleConfigBean(multipleConfigForm, configName, networkMountBean, networkMountSize, multiFormBean[0]);
                        request.setAttribute("NetworkMountSingleConfig", "true");
                    } else if (configName.equals("LOGINITEMS_OSX")) {
                        loginItemSize = addSingleConfigBean(multipleConfigForm, configName, loginItemBean, loginItemSize, multiFormBean[0]);
                        request.setAttribute("LoginItemSingleConfig", "true");
                    } else if (configName.equals("FONTS_OSX")) {
                        fontsSize = addSingleConfigBean(multipleConfigForm, configName, fontsBean, fontsSize, multiFormBean[0]);
                        request.setAttribute("FontsSingleConfig", "true");
                    } else if (configName.equals("WEBCLIPS_OSX")) {
                        webclipsSize = addSingleConfigBean(multipleConfigForm, configName, webclipsBean, webclipsSize, multiFormBean[0]);
                        request.setAttribute("WebclipsSingleConfig", "true");
                    } else if (configName.equals("FILE_FOLDER")) {
                        ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO, request);
                        multipleConfigForm.set(configName, multiFormBean);
                        int length = multiFormBean.length;
                        multipleConfigForm.set(configName + "_COUNT", length);
                    } else {
                        multipleConfigForm.set(configName, multiFormBean);
                        int length = multiFormBean.length;
                        multipleConfigForm.set(configName + "_COUNT", length);
                    }
                } else {
                    swSize = addSingleConfigBean(multipleConfigForm, configName, multipleBean, swSize, multiFormBean[0]);
                    request.setAttribute("SWSingleConfig", "true");
                    request.setAttribute("swSingleConfig", "true");
                }
            }
            Long collModified_time = CollectionUtil.getModifiedTime(collectionID);
            request.setAttribute("collModifiedTime", collModified_time);
            // configName still holds the name of the last configuration in the loop, so the
            // schedule and policy data below depend on the final configuration only. The condition
            // covers the installer and patch names, and is false when no configurations exist
            // (configName is then "").
            if (!configName.equals("") && (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER") || configName.equals("PATCH_INSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("SERVICEPACK_INSTALL")) || configName.equals("PATCH_UNINSTALL") ||configName.equals("LINUX_PATCH_INSTALL")) {
                //populate Schedule Povicy if any for this configuration            
                DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
                if (!(scheduleExecutionDO.isEmpty())) {
                    Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
                    Integer exeOpt = (Integer) scheduleExeRow.get("EXECUTION_OPTION");
                    multipleConfigForm.set("EXECUTION_OPTION", exeOpt);
                }
                SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);

                DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
                DataObject collToTemplateDO = SYMConfigUtil.getCollToTemplateDO(collectionID);
                // A collection linked to a deployment template takes its template ID and name. The
                // execution window, reboot policy and progress settings are read only when no
                // template is linked.
                if (!(collToTemplateDO.isEmpty())) {
                    Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
                    Long templateId = (Long) r.get("TEMPLATE_ID");
                    multipleConfigForm.set("TEMPLATE_ID", templateId);
                    String templateName = tempHandler.getTemplateName(templateId);
                    request.setAttribute("TEMPLATE_NAME", templateName);

                } else {
                    //populate ExecDurationPolicy if any for Patch Deploy :
                    DataObject collWinDowDo = tempHandler.getConfigWindowDO(collectionID);
                    if (!(collWinDowDo.isEmpty())) {
                        Row windowRow = collWinDowDo.getRow("CollectionExecWindow");
                        multipleConfigForm.set("WINDOW_START_TIME", windowRow.get("WINDOW_START_TIME"));
                        multipleConfigForm.set("WINDOW_STOP_TIME", windowRow.get("WINDOW_END_TIME"));
                    }
                    //populate Reboot policy if any :  
                    DataObject rebootDO = SYMConfigUtil.getRebootDO(collectionID);
                    if (!(rebootDO.isEmpty())) {
                        Row r = rebootDO.getRow("RebootPolicy");
                        multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                        multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                        // REBOOTTIME is unboxed to an int, so a row with a null value throws and
                        // is handled by the general catch.
                        int tempTime = (Integer) r.get("REBOOTTIME");
                        multipleConfigForm.set("REBOOT_TIME", tempTime);
                        multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
                    }
                    //populate ConfigProgress policy if any :
                    DataObject configProgressDO = SYMConfigUtil.getConfigProgressDO(collectionID);
                    if (configProgressDO.size("CollectionSettings") > 0) {
                        Row r = configProgressDO.getRow("CollectionSettings");
                        multipleConfigForm.set("SHOW_PROGRESS", r.get("SHOW_PROGRESS"));
                        multipleConfigForm.set("SKIP_COLLECTION", r.get("SKIP_COLLECTION"));
                        Long skip_time = (Long) r.get("SKIP_TILL_TIME");
                        // SKIP_TILL_TIME is stored in seconds and multiplied by 1000 for the date
                        // formatter. The "yyyy-MM-dd HH:mm:ss" text is split at the single space
                        // into separate date and time fields. -1 means no skip, and is published
                        // as "-1".
                        if (skip_time != -1) {
                            long datetime = skip_time;
                            datetime = datetime * 1000;
                            String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss");
                            String[] result = date_time.split(" ");
                            multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                            multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                            request.setAttribute("skipTillTime", DateTime.longdateToString(datetime, "MMM d, yyyy hh:mm aaa"));
                        } else {
                            request.setAttribute("skipTillTime", String.valueOf("-1"));
                        }
                    }

                }
            }
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);
            multipleConfigForm = ConfigurationUtil.getInstance().setNotificationSettinginForm(multipleConfigForm, collectionID, dc_user_id);

            // configType 1 is shown as "Computer", and every other value as "User", when the
            // target types and values are loaded. The current targets come from the
            // FilterToCollection mapping for this collection.
            int configType = (Integer) collectionDetails.get("configType");
            String configTypeString = (configType == 1) ? "Computer" : "User";
            Long loginID = SYMClientUtil.getLoginId(request);
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO() );
            int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, configTypeString, platFormID)); //List object used for targets if Targets enabled for Collection
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, configTypeString, platFormID));

            request.setAttribute("configList", configList);
            request.setAttribute("fileNameList", fileNameList);
            request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
        } catch (DataAccessException exp) {
            // Data-access failures are wrapped with a different code from general failures. As in
            // prevAndNextNavigation, the forward from handleException is not used by this void
            // method.
            out.log(java.util.logging.Level.WARNING, "DataAccessException while setting Multiple Configuration Details Form...", exp); //No I18N
            SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure");
        } catch (SyMException exp) {
            out.log(java.util.logging.Level.WARNING, "SyMException while setting Multiple Configuration Details Form...", exp); //No I18N
            SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(java.util.logging.Level.WARNING, "Exception while vetting Multiple Configuration Details Form...", exp); //No I18N
            SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Puts bean at index size of beans, which collects the single-config forms of one kind, sets
     * configName to the filled part of beans and configName_COUNT to its length, and returns that
     * length as the new size.
     */
    private static int addSingleConfigBean(DynaActionForm multipleConfigForm, String configName, DynaActionForm[] beans, int size, DynaActionForm bean) {
        // Example: with size 0 the bean goes into slot 0, the form gets a one-element copy, COUNT
        // becomes 1 and 1 is returned for the next call. Copying only the filled part keeps the
        // trailing null slots of the backing array off the form.
        beans[size] = bean;
        size++;
        multipleConfigForm.set(configName, Arrays.copyOf(beans, size));
        multipleConfigForm.set(configName + "_COUNT", size);
        return size;
    }

    /**
     * This method is used for showing collection details
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward viewCollectionDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Builds the collection details page. It loads the stored collection and its rebuilt
        // beans, status counts and charts, then decides between collection and single-config
        // status views and picks the forward name from report and tab parameters. Collections with
        // no details get an empty page.
        try {
            boolean is_patch_edition = false;
            // The product type "Patch", in any letter case, marks the patch edition. Together with
            // a patch configuration, this later forces the patch tab.
            String productType = DCLicenseHandler.getInstance().getProductType();
            if (productType.equalsIgnoreCase("Patch")) {
                is_patch_edition = true;
            }
            
            request.setAttribute("isDirectDownloadEnabled",PatchUtil.getInstance().isDSDirectDownloadEnabled());
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            request.setAttribute("disablecustomerfilter", "true");
            out.log(Level.INFO, "View collection details for collection ID : {0}", collectionID);

            request.setAttribute("collectionID", collectionID);
            Boolean isContDeptEnabled = new PatchConfigUtil().isContDeploymentEnabled(collectionID);
            request.setAttribute("showPatchDownloadFailedTab", isContDeptEnabled);           
                       
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            /*##################Start Of Block Technician################*/
            String statusName = request.getParameter("status");
            if (statusName != null && !statusName.equals("")) {
                request.setAttribute("status", statusName);
            }
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);
            if (dc_user_id != null) {
                request.setAttribute("dc_user_id", dc_user_id);
            }
            // Technician rights decide whether action links are shown; the flag is published as
            // "true" or "false".
            Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID, dc_user_id);
            if (showActionLink) {
                request.setAttribute("showaction", "true");
            } else {
                request.setAttribute("showaction", "false");
            }
            /*##################End Of Block Technician ################*/

            if (collectionDetails.isEmpty()) {
                // An unknown or empty collection ends here with the empty page, choosing the PMP
                // variant when CustomerInfoUtil.isPMP is true.
                request.getSession().setAttribute("selectedTab", "SWDeploy");
                return (mapping.findForward(CustomerInfoUtil.isPMP()? "emptyPage_PMP" : "emptyPage"));
            }
            String domainName = request.getParameter("domainName"); //No I18N
            request.setAttribute("domainName", domainName); //No I18N
            
            Long loginID = SYMClientUtil.getLoginId(request);
            List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            // Null domain and remote-office lists are replaced with empty lists, so the sizes
            // published next are 0 instead of throwing.
            domainList = domainList == null ? new ArrayList(): domainList;
            request.setAttribute("domainList", domainList); //No I18N
            request.setAttribute("domainListSize", domainList.size()); //No I18N
            
            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
            request.setAttribute("remoteOfficeList", remoteOfficeList); //No I18N
            request.setAttribute("remoteOfficeListSize", remoteOfficeList.size()); //No I18N
            

            request.setAttribute("collectionDetails", collectionDetails);
            // Fills MULTIPLE_CONFIG, the config list and the target attributes into the request.
            // Failures inside it are only logged, so the page continues without them.
            setMultipleConfigurationDetailsForm(mapping, request);

            // Defaults when the parameters are absent: executionStatus "All", showTabView
            // "summaryTab" and chartPage "collectionDetailsPie".
            String executionStatus = request.getParameter("executionStatus");
            if (executionStatus == null) {
                executionStatus = "All";
            }
            request.setAttribute("executionStatus", executionStatus);
            String showTabView = request.getParameter("showTabView");
            if (showTabView != null && !showTabView.equals("")) {
                request.setAttribute("showTabView", showTabView);
            } else {
                request.setAttribute("showTabView", "summaryTab");
            }

            String chartPage = request.getParameter("chartPage");
            if (chartPage == null) {
                chartPage = "collectionDetailsPie";
            }
            request.setAttribute("chartPage", chartPage);

            Hashtable targetCount = ConfigurationUtil.getInstance().getCollectionStatus(collectionID);
            System.out.println("-------------------print for targetCount : "+targetCount);
            request.setAttribute("targetCount", targetCount);
            // The status table must contain an Integer under "pending"; it is published as the
            // yet-to-apply count.
            int yetToApplyTargetCount = (Integer) targetCount.get("pending");
            request.setAttribute("yetToApplyTargetCount", yetToApplyTargetCount);
            LinkedHashMap graphData = ConfigurationUtil.getInstance().getGraphDataForCollectionStatus(targetCount);
            request.setAttribute("graphData", graphData);
            boolean isSingleConfig = (Boolean) collectionDetails.get("isSingleConfig");
            request.setAttribute("IS_SINGLE_CONFIG", isSingleConfig);
            int configType = (Integer) collectionDetails.get("configType");
            out.log(Level.INFO, "configType : " + configType);

            int collStatus = CollectionUtil.getCollectionStatus(collectionID);
            request.setAttribute("collStatus", collStatus);
            Boolean isCollnOnDemand = ConfigurationUtil.getInstance().isCollectionOnDemand(collectionID);
            request.setAttribute("isCollnOnDemand", isCollnOnDemand);

            // The yet-to-apply message is shown only when collection_state is not 3 and the
            // collection status is 2, 3 or 10.
            if (!((Integer) collectionDetails.get("collection_state") == 3) && (collStatus == 2 || collStatus == 3 || collStatus == 10)) {
                request.setAttribute("showYetToApplyMsg", "true"); //No I18N
            } else {
                request.setAttribute("showYetToApplyMsg", "false"); //No I18N
            }
            boolean is_patch_config = false;
            boolean isCollectionFlow = false;
            if (isSingleConfig) {
                // Only single-config collections are examined label by label. A multi-config
                // collection always uses the collection status views.
                Vector configNames = (Vector) collectionDetails.get("configList");
                out.log(Level.FINE, "configNames : {0}", configNames);
                int patchCountVal = 0;
                int swCountVal = 0;
                int vectorSize = configNames.size();
                Enumeration listofConfig2 = configNames.elements();
                boolean isRegistryConfig = Boolean.FALSE;
                boolean isuninsWindowsPatchConfig = Boolean.FALSE;
                while (listofConfig2.hasMoreElements()) {
                    Properties s = (Properties) listofConfig2.nextElement();
                    String name = s.getProperty("LABEL");
                    // isRegistryConfig is overwritten on each pass, so after the loop it reflects
                    // only the last label.
                    isRegistryConfig = name.equals(I18N.getMsg("dc.conf.permgmt.registry"));
                    // A patch label publishes demo mode and the manual-approval setting, and marks
                    // the collection as a patch configuration that uses the collection views. The
                    // customer list is published only when the user has more than one customer,
                    // and the manual-approval list only when more than one of those customers has
                    // it.
                    if ((name.equals(I18N.getMsg("dc.conf.conf_param.Install_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Mac_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Uninstall_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Linux_Patches")))) {
                        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
                        request.setAttribute("isDemoMode", isDemoMode);
                        boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(CustomerInfoUtil.getInstance().getCustomerId(), "PATCH_APPROVAL");
                        if (isManualPatchApproveEnabled) {
                            request.setAttribute("isManualPatchApproveEnabled", "true");
                        } else {
                            request.setAttribute("isManualPatchApproveEnabled", "false");
                        }
                        if (name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches"))) {
                            isuninsWindowsPatchConfig = true;
                        }
                        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                        List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
                        int custList = customerList.size();
                        if (custList > 1) {
                            request.setAttribute("customerList", customerList);
                            List manualApproveCustList = PatchUtil.getInstance().getManualApproveCustomers(customerList);
                            if (manualApproveCustList.size() > 1) {
                                request.setAttribute("manualApproveCustList", manualApproveCustList);
                            }
                        }
                        patchCountVal++;
                        is_patch_config = true;
                        isCollectionFlow = true;
                    }
                    if ((name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_WINDOWS_SOFTWARE"))) || (name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_MAC_SOFTWARE"))) || (name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_LINUX_SOFTWARE")))) {
                        swCountVal++;
                        isCollectionFlow = true;
                    }
                }
                Boolean isPMP = CustomerInfoUtil.isPMP();
                // PatchSingleConfig is set when every label is a patch label, or under PMP when
                // the last label is the registry configuration. isRegistryConfig is published only
                // in the second case.
                if (patchCountVal == vectorSize || (isPMP && isRegistryConfig)) {
                    request.setAttribute("PatchSingleConfig", "true");
                    if (isRegistryConfig) {
                        request.setAttribute("isRegistryConfig", "true");
                    }
                }
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                 FileDownloadAction fileDownloadAction = new FileDownloadAction();   
                 // With direct download enabled, a positive FILE_DLOAD_FAIL count in the download
                 // details sets hasDepFileFailure.
                 JSONObject fileDloadDetails= fileDownloadAction.getFileDownloadDetailsForColln(collectionID,false);
                 if(fileDloadDetails.has("FILE_DLOAD_FAIL") && fileDloadDetails.get("FILE_DLOAD_FAIL")!=null){
                     int downloadFailedFiles=Integer.valueOf(fileDloadDetails.getInt("FILE_DLOAD_FAIL"));
                     if(downloadFailedFiles>0){
                         request.setAttribute("hasDepFileFailure","true");             
                     }
                 }
                }
                
                if (swCountVal == vectorSize) {
                    request.setAttribute("swSingleConfig", "true");
                }
                if (isuninsWindowsPatchConfig) {
                    request.setAttribute("isPatchUninstallConfig", "true");
                }
            } else {
                isCollectionFlow = true;
            }
            out.log(java.util.logging.Level.INFO, "isCollectionFlow : " + isCollectionFlow); //No I18N
            if (isCollectionFlow) {
                //the flow for collection
                if (configType == 1) {
                    // The view name depends on two things. A multi-config collection, or one with
                    // a patch or software label, uses the collection status view; otherwise the
                    // single-config view is used. configType 1 selects the computer view and 2 the
                    // user view; other values set no view name.
                    collectionDetails.put("viewName", "CompCollectionStatusDetailView");
                } else if (configType == 2) {
                    collectionDetails.put("viewName", "UserCollectionStatusDetailView");
                }
            } else {
                //the flow for single config
                if (configType == 1) {
                    collectionDetails.put("viewName", "CompConfigStatusDetailView");
                } else if (configType == 2) {
                    collectionDetails.put("viewName", "UserConfigStatusDetailView");
                }
            }
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The cached Mac and Linux settings must be non-null strings. Only the exact value
            // "true" sets each flag.
            String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
            if (isMacEnabled.equals("true")) {
                request.setAttribute("MAC_ENABLE", "true");
            }
            
            String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
            if (isLinuxEnabled.equals("true")) {
                request.setAttribute("LINUX_ENABLE", "true");
            }

            out.log(Level.INFO, "collectionDetails : {0}", collectionDetails);
            request.setAttribute("collectionDetails", collectionDetails);
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote("configList"));
            // Active collections, with collection_state 0, keep the tree element passed in by the
            // request. Every other state highlights the trash view.
            if (((Integer) collectionDetails.get("collection_state") == 0)) {
                request.setAttribute("selectedTreeElem", request.getParameter("selectedTreeElem"));
            } else {
                request.setAttribute("selectedTreeElem", "trashView");
            }
            request.getSession().setAttribute("selectedTab", "Configurations");

            SYMConfigUtil.setCredentialsInRequestConfig(request);

            String reportModule = request.getParameter("reportModule"); //No I18N
            if (reportModule != null && !reportModule.equals("")) {
                request.setAttribute("reportModule", reportModule); //No I18N
                // Each of the three report modules maps to its own tree element, and any report
                // module sets the report category.
                if (reportModule.equals("Configurations By User")) {
                    request.setAttribute("selectedTreeElem", String.valueOf(21));
                } else if (reportModule.equals("Configurations By Computer")) {
                    request.setAttribute("selectedTreeElem", String.valueOf(22));
                } else if (reportModule.equals("Configurations By Type")) {
                    request.setAttribute("selectedTreeElem", String.valueOf(23));
                }
                request.setAttribute("reportCategory", String.valueOf(2000));
            }
            String resourceID = request.getParameter("RESOURCE_ID");
            if (resourceID != null && !resourceID.equals("")) {
                request.setAttribute("RESOURCE_ID", resourceID);
            }
            String mainConfigLink = request.getParameter("mainConfigLink");
            if (mainConfigLink != null && !mainConfigLink.equals("")) {
                request.setAttribute("mainConfigLink", mainConfigLink);
            }
            String configurationName = request.getParameter("configurationName");
            if (configurationName != null && !configurationName.equals("")) {
                out.log(java.util.logging.Level.FINEST, "Confiugaration Name : " + configurationName);
                request.setAttribute("configurationName", I18N.getMsg(configurationName));
            }
            String resourceName = request.getParameter("resourceName");
            if (resourceName != null && !resourceName.equals("")) {
                request.setAttribute("resourceName", resourceName);
            }
            prevAndNextNavigation(mapping, request);

            // infoMessage is shown once: it is moved from the session into the request and removed
            // from the session.
            String infoMessage = (String) request.getSession().getAttribute("infoMessage");
            if (infoMessage != null) {
                request.getSession().removeAttribute("infoMessage");
                request.setAttribute("infoMessage", infoMessage);
            }
            // Report contexts take priority over tabs. A reportModule, or a configurationName that
            // implies the "Configurations By Type" report, forwards to the report variant of the
            // page with the Reports tab selected.
            if (reportModule != null && !reportModule.equals("")) {
                SYMReportUtil.setViewList(request);
                SYMReportUtil.setCRViewList(request);
                request.getSession().setAttribute("selectedTab", "Reports");
                return (mapping.findForward("collectionDetailsReport"));
            }
            if (configurationName != null && !configurationName.equals("")) {
                request.getSession().setAttribute("selectedTab", "Reports");
                request.setAttribute("reportModule", "Configurations By Type"); //No I18N
                return (mapping.findForward("collectionDetailsReport"));
            }
            // The forward name is built up from suffixes. SW_TAB adds "_SW_TAB". PATCH_TAB, or a
            // patch configuration in the patch edition, adds "_PATCH_TAB" and "_PMP" under PMP.
            // With both tabs and PMP, the result is "collectionDetails_SW_TAB_PATCH_TAB_PMP". The
            // patch branch runs last, so its selectedTab of PatchMgmt overrides SWDeploy.
            String forwardToURL = "collectionDetails";            
            String swDepTab = request.getParameter("SW_TAB");
            if (swDepTab != null && !swDepTab.equals("")) {
               ConfigurationUtil.getInstance().setSyncStat(request);
                forwardToURL = forwardToURL + "_SW_TAB";
                request.setAttribute("SW_TAB", "true");
                SWPackageUtil.getInstance().setSDSyncParameters(request);
                request.getSession().setAttribute("selectedTab", "SWDeploy");
            }
            String patchTab = request.getParameter("PATCH_TAB");
            if ((patchTab != null && !patchTab.equals("")) || (is_patch_config && is_patch_edition)) {
                forwardToURL = forwardToURL + "_PATCH_TAB";
                forwardToURL = CustomerInfoUtil.isPMP()?  forwardToURL+"_PMP" : forwardToURL;
                request.setAttribute("PATCH_TAB", "true");                
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());             
                // In the patch tab, collection_state 3 highlights the trash view and any other
                // state highlights viewConfig.
                if (((Integer) collectionDetails.get("collection_state") == 3)) {
                    request.setAttribute("selectedTreeElem", "trashView");
                } else {
                    request.setAttribute("selectedTreeElem", "viewConfig");
                }
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("selectedMainTree", "deployment");
            }
            return (mapping.findForward(forwardToURL));
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
            return (SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure"));
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while viewing collection...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * This method is used for refreshing collection status on the collection details page
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward refreshStatusDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Recomputes the collection's status first, so whichever page is shown next reads fresh
        // counts.
        try {
            Long collectionID = Long.valueOf(request.getParameter("collectionID")); //No I18N            
            String selectedTreeElem = request.getParameter("selectedTreeElem"); //No I18N
            String selectedTab = request.getParameter("selectedTab");
            String chartPage = request.getParameter("chartPage");
            String dc_user_id = request.getParameter("dc_user_id");
            CollectionStatusHandler.getInstance().refreshCollectionStatus(collectionID);           
            String forward = "";     
            String SW_TAB = request.getParameter("SW_TAB");
            String PATCH_TAB = request.getParameter("PATCH_TAB");
            String statusPage = request.getParameter("statusPage"); //No I18N                                                            
           
            // With statusPage "true" the status page is rendered directly by a new
            // ConfigUtilAction using the same request. Otherwise a path back to
            // viewCollectionDetails is built, carrying the tree element, tab, chart page and user
            // ID. SW_TAB and PATCH_TAB are appended and copied into the request only when they are
            // non-empty.
            if (statusPage != null && statusPage.equals("true")) {
                forward = "/configUtilAction.do?actionToCall=showStatusDetails&collectionID=" + collectionID + "&selectedTreeElem=" + selectedTreeElem + "&selectedTab=" + selectedTab + "&chartPage=" + chartPage + "&dc_user_id=" + dc_user_id; //No I18N
                return new ConfigUtilAction().showStatusDetails(mapping, form, request, response);
            }
            else {
                forward = "/configDetails.do?actionToCall=viewCollectionDetails&collectionID=" + collectionID + "&selectedTreeElem=" + selectedTreeElem + "&selectedTab=" + selectedTab + "&chartPage=" + chartPage + "&dc_user_id=" + dc_user_id; //No I18N
                if(SW_TAB != null && !SW_TAB.equals("")){
                request.setAttribute("SW_TAB", SW_TAB);
                forward = forward + "&SW_TAB="+SW_TAB;
                }
                if(PATCH_TAB != null && !PATCH_TAB.equals("")){
                request.setAttribute("PATCH_TAB", PATCH_TAB);
                forward = forward + "&PATCH_TAB="+PATCH_TAB;
                }
                SYMConfigUtil.setAttributesInRequest(request);
                return new ActionForward(forward);
            }
        } catch (SyMException exp) {
            out.log(java.util.logging.Level.WARNING, "SyMException while refreshing collection status...", exp); //No I18N
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(java.util.logging.Level.WARNING, "Exception while refreshing collection status...", exp); //No I18N
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }


    /**
     * This method is used for checking whether the collection contains a firewall configuration
     *
     * @param request
     */
    public static void checkforScript(HttpServletRequest request, List configList) {
        // Sets isFirewallConfig when any step's properties contain the value "Firewall". It always
        // publishes count as 0.
        int size = 0;
        int count = 0;
        for (int i = 0; i < configList.size(); i++) {
            Properties cfgParams = (Properties) configList.get(i);
            if (cfgParams.containsValue("Firewall")) {
                request.setAttribute("isFirewallConfig", "true");
            }
        }
        request.setAttribute("count", count);
    }

    /**
     * This method is used for setting Target
     *
     * @param request
     * @param form
     */
    public void setTarget(HttpServletRequest request, ActionForm form) {
        // Copies target selections from the request into session and request attributes, then
        // stores the submitted form in the session as MULTIPLE_CONFIG. The store happens outside
        // the try block, so it still runs when reading the targets fails.
        out.log(Level.INFO, "In setTarget method(for collection and tools)..");
        // RBCA settings for technicians are applied before anything else, and are not covered by
        // the try block below.
        ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
        DynaActionForm multipleConfigForm = (DynaActionForm) form;
        try {
            String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
            request.setAttribute("configType", configType);
            // A targetData parameter wins. When none is given, an existing request attribute of
            // that name is used. Either value is URL-decoded as UTF-8 before it goes into the
            // session, and when neither exists the session value is left as it is.
            String targetJSON = request.getParameter("targetData");
            if (targetJSON == null && request.getAttribute("targetData") != null) {
                targetJSON = request.getAttribute("targetData").toString();
            }
            if (targetJSON != null) {
                request.getSession().setAttribute("targetData", URLDecoder.decode(targetJSON, "UTF-8"));
            }
            String targetTypes = request.getParameter("targetTypes");
            String targetValues = request.getParameter("targetValues");
            request.setAttribute("targetValues", targetValues);
            request.setAttribute("targetTypes", targetTypes);
            /*Setting server environment JSOn object*/
            ConfigurationUtil.getInstance().setServerEnvObjects(request);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
    }

    /**
     * This method is used for checking whether target update is in progress or not
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward isTargetUpdateInProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // AJAX check that writes an XML element targetUpdateStatus whose status property is "true"
        // or "false". The collectionID is parsed outside the try block, so a missing or
        // non-numeric ID throws out of the action instead of being logged.
        out.log(java.util.logging.Level.FINEST, "Inside isTargetUpdateInProgress method.., collection ID : " + request.getParameter("collectionID")); //No I18N
        Long collectionID = Long.valueOf(request.getParameter("collectionID")); //No I18N
        try {
            boolean status = TargetHandler.isTargetsUpdateInProgress(collectionID);
            Properties statusProps = new Properties();
            if (status) {
                statusProps.put("status", "true");
            } else {
                statusProps.put("status", "false");
            }
            SYMClientUtil.createXMLObject("targetUpdateStatus", statusProps, response);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.WARNING, "Exception while getting target update inprogress status for collection ID: " + collectionID, ex);
        }
        return null;
    }

    /**
     * This method is used for getting config list for the specified collection
     *
     * @param request
     * @param form
     * @throws Exception
     * @throws SyMException
     */
    private void getConfigListForCollection(HttpServletRequest request, ActionForm form) throws Exception, SyMException {
        //Adding config list.
        DynaActionForm multipleConfigForm = (DynaActionForm) form;
        // CONFIG_TYPE is read from the form that was just submitted, not from the session copy.
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        SYMConfigUtil.getConfigListForCollection(request, configType);
    }

    /**
     * AJAX helper that replaces the file list on the first bean of a bean array with arrayLength
     * new, empty FileForm beans, then writes "added". The bean array defaults to FILE_FOLDER and
     * the list property to UPLOAD_LIST.
     */
    public ActionForward addFileFolderForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter outBuff = null;
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            out.log(Level.FINE, "Form obtained : {0}", dynaForm.toString());
            String arrayLength = request.getParameter("arrayLength");
            String formBeanName = request.getParameter("formBeanName");
            String fileListName = request.getParameter("fileListName");
            if (formBeanName == null || formBeanName.equals("")) {
                formBeanName = "FILE_FOLDER";
            }
            if (fileListName == null || fileListName.equals("")) {
                fileListName = "UPLOAD_LIST";
            }
            DynaActionForm packageForm[] = (DynaActionForm[]) dynaForm.get(formBeanName);

            // Integer.decode also accepts hex and octal prefixes. A missing arrayLength throws
            // here, so nothing is written and the failure is only logged.
            int size = Integer.decode(arrayLength);
            DynaActionForm fileForm[] = new DynaActionForm[size];
            for (int i = 0; i < size; i++) {
                fileForm[i] = SYMConfigUtil.getDynaActionForm(mapping, "FileForm");
            }

            // Only element 0 of the bean array is changed, so the array must already hold at least
            // one bean.
            packageForm[0].set(fileListName, fileForm);
            outBuff = response.getWriter();
            outBuff.print("added");
            outBuff.close();
            out.log(Level.INFO, "Added new file element to form");
            out.log(Level.FINE, "Changed form : {0}", dynaForm.toString());
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred while adding new file element in sw form.............", e);
        } finally {
            if (outBuff != null) {
                outBuff.close();
            }
        }
        return null;
    }

    /**
     * This method is invoked when editing a config/collection
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward saveModifiedConfigDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // AJAX update of a single parameter on a stored collection. The reply is JSON with status
        // "success" when both param_name and param_value are non-empty and the save returns, and
        // "failure" when either is missing or empty.
        String param_name = "";
        String param_value = "";
        PrintWriter outBuff = null;
        JSONObject json = null;
        // collection_id starts at -1, so the log message after a failed parse reports -1. If an
        // exception occurs before the JSON is printed, it is only logged and the response body
        // stays empty.
        Long collection_id = -1l;
        try {
            outBuff = response.getWriter();
            //getting request parameters
            String collection_id_str = request.getParameter("collection_id");//No i18
            collection_id = Long.valueOf(collection_id_str);
            param_value = request.getParameter("param_value");//No i18
            param_name = request.getParameter("param_name");//No i18
            Long login_id = SYMClientUtil.getLoginId(request);
            Long customer_id = MSPWebClientUtil.getCustomerID(request);
            if (param_name != null && (!param_name.equals("")) && param_value != null && !param_value.equals("")) {
                Properties props = new Properties();
                props.put("COLLECTION_ID", collection_id);
                props.put("PARAM_NAME", param_name);
                props.put("PARAM_VALUE", param_value);
                props.put("LOGIN_ID", login_id);
                props.put("CUSTOMER_ID", customer_id);
                ConfigHandler.getInstance().saveModifiedConfigDetails(props);
                json = new JSONObject();
                json.put("status", "success");//No i18n
            }
            if (json == null) {
                json = new JSONObject();
                json.put("status", "failure");//No i18n
            }
            outBuff.print(json.toString());

        } catch (Exception ex) {
            out.log(java.util.logging.Level.WARNING, "Exception while modifying config details PARAM:" + param_name + " & VALUE:" + param_value + " for collection_id:" + collection_id, ex);
        }
        return null;
    }
}
