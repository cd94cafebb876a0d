/*
 * Struts dispatch actions that list, show, create, edit, delete, start and stop announcements, and
 * check their schedule fields. newOrModifyForm builds a MULTIPLE_CONFIG form in the session.
 * addOrModifyAnnouncement reads that same session form back, expands its single target entry into
 * one form per domain, branch or user group, and saves the result through ConfigRequestHandler.
 * Outcome messages go through AnnouncementUtil's response string: the changing actions set it and
 * then redirect, and the list or details page shows it once and clears it.
 * initiateOndemandtaskforAnnoun separately reads an onDemandTask session attribute and pushes each
 * listed collection to its targets.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MultiHashMap;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each public method with the Struts action signature is a dispatch target, chosen by the
 * actionToCall parameter seen in the redirect URLs. The fields hold only logging names, so no
 * request state is kept between calls.
 */
public class AnnouncementAction extends DispatchAction {

    String className = AnnouncementAction.class.getName();
    /**
     * Logger named after the class and shared by every request this action instance serves.
     */
    Logger out = Logger.getLogger(className);
    /**
     * Short label passed as the first argument of several log messages.
     */
    String sourceClass = "AnnouncementAction";

    /**
     * Records a click for trial users and marks the Tools tab. It then moves any pending response
     * string from AnnouncementUtil into the request so the summary page shows it. Clearing it
     * afterwards keeps the same message from appearing again on the next load.
     */
    public ActionForward showAnnouncementList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "AnnouncementHomePage");
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem","ANNOUNCEMENT");
        String responseString = AnnouncementUtil.getInstance().getResponseString(request);
        if (responseString != null) {
            request.setAttribute("responseString", responseString);
            AnnouncementUtil.getInstance().clearResponseString(request);
        }
        return mapping.findForward("summary");
    }

    /**
     * Shared entry for the new and edit screens. populateForm chooses between them by whether a
     * collectionID is present. RBCA settings are applied after the form is already in the session.
     */
    public ActionForward newOrModifyForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem","ANNOUNCEMENT");
        request.setAttribute("disablecustomerfilter", "true");
        populateForm(mapping, form, request, response);
         ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
        return mapping.findForward("showAnnounForm");
    }

    /**
     * Builds the MULTIPLE_CONFIG form for the editor and stores it in the session, where
     * populateAnnouncement reads it back on submit. With no collectionID the form is filled from
     * an empty DataObject, so it holds the defaults from initializeBean. With a collectionID it
     * loads the stored announcement and its targets. Any failure is logged and the browser is
     * redirected to the list, but the method still returns normally to newOrModifyForm.
     */
    private void populateForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException, Exception {
        String collectionId = "";
        String configName = "ANNOUNCEMENT";
        long currentTime = SyMUtil.getCurrentTime();
        try {
            // getValueFromRequest falls back to a request attribute, so a forward that sets
            // collectionID as an attribute also opens edit mode.
            collectionId = getValueFromRequest(request, "collectionID");
            //Need to construct MULTIPLE_CONFIG
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            DynaActionForm validationForm = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
            // One-slot array: the editor starts with a single VALIDATION_LOGIC entry that holds
            // all targets together, and populateAnnouncement expands it on submit.
            DynaActionForm[] validationFormArray = new DynaActionForm[1];
            DataObject configDO = DataAccess.constructDataObject();
            if (collectionId != null && !collectionId.equals("")) {
                Long collectionID = Long.valueOf(collectionId);
                //this is for modify and save as new.
                int announId = Integer.parseInt(getValueFromRequest(request, "announcementID"));
                boolean saveAsNew = Boolean.parseBoolean(getValueFromRequest(request, "saveAsNew"));
                configDO = AnnouncementUtil.getInstance().getAnnouncementDobj(announId);
                // The keys read from this map are serverEnv, targetType, targets and, for custom
                // groups, cgId. They prefill the target picker.
                HashMap targetDetails = AnnouncementUtil.getInstance().getTargets(collectionID);
                String domainName = (String)targetDetails.get("serverEnv");
                if(domainName != null){
                    request.setAttribute("serverEnv",domainName);
                }
                String targetType = (String) targetDetails.get("targetType");
                validationForm.set("includeValue", targetDetails.get("targets"));
                validationForm.set("includeType", targetType);
                // For a custom group target without a cgId, the include value is blanked and no
                // cgId attribute is set.
                if (targetType.equalsIgnoreCase("CustomGroup")) {
                    String customGroupId = (String) targetDetails.get("cgId");
                    if(customGroupId != null && !customGroupId.equals("")){
                    request.setAttribute("cgId", customGroupId);
                    }else{
                        validationForm.set("includeValue", "");
                   }
                }else if(targetType.equalsIgnoreCase("User")){
                    String includeValue = (String) targetDetails.get("targets");
                    // Each '(' becomes ' : ' and each ')' is removed. For example, 'X(y)' becomes
                    // 'X : y'.
                    includeValue = includeValue.replaceAll("[(]", " : ").replaceAll("[)]", "");
                    validationForm.set("includeValue", includeValue);
                }
                request.setAttribute("saveAsNew", saveAsNew);
                // Save-as-new sets neither collectionID nor isModify as attributes, so the submit
                // that follows takes the create path.
                if (saveAsNew) {
                    Long startTime = (Long) configDO.getFirstValue("AnnouncementToolConfig", "START_TIME");
                    // START_TIME is multiplied by 1000 before it is compared with the millisecond
                    // clock. A copy whose start already lies in the past gets clearStartDate,
                    // which asks the view to empty the start date. A null START_TIME fails the
                    // unboxing and lands in the catch.
                    if ((startTime * 1000L) < currentTime) {
                        request.setAttribute("clearStartDate", "true");
                    }
                } else {
                    request.setAttribute("collectionID", collectionId);
                    request.setAttribute("isModify", "true");
                }
            }
            // This is set in new mode too, so at this point the session form always carries
            // exactly one VALIDATION_LOGIC entry.
            validationFormArray[0] = validationForm;
            multipleConfigForm.set("VALIDATION_LOGIC", validationFormArray);
            DynaActionForm singleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, configName);
            FormBeanIfc formClass = (FormBeanIfc) singleConfigForm;
            //Initialize to defaults before populating
            singleConfigForm = formClass.initializeBean();
            DynaActionForm[] multiFormBean = formClass.populateDynaForm(configDO, singleConfigForm);
            multipleConfigForm.set(configName, (Object) multiFormBean);
            // These flags describe the form to the shared configuration code. The announcement
            // always goes through the single-config, non-collection, user-config path.
            multipleConfigForm.set("IS_SINGLE_CONFIG", true);
            multipleConfigForm.set("CURRENT_CONFIG", "ANNOUNCEMENT");
            multipleConfigForm.set("CONFIG_TYPE", "user");
            multipleConfigForm.set("LABEL", "ANNOUNCEMENT");
            multipleConfigForm.set("DESCRIPTION", "ANNOUNCEMENT");
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.valueOf(false));
            multipleConfigForm.set("IS_TOOLS", false);
            request.setAttribute("serverTime", Utils.getServerTimeInString(currentTime));
            // The form is kept in the session rather than the request because the submit is a
            // separate request that must read this same form back.
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occur in newOrModifyForm collectionId:" + collectionId, e);
            QuickLoadUtil.redirectURL("/announcement.do?actionToCall=showAnnouncementList", request, response);
        }
    }

    /**
     * Submit handler for the editor. It never forwards. Instead it stores a message with
     * setResponseString and redirects to the list, where showAnnouncementList displays it. The
     * status flag from populateAnnouncement chooses between the success and error messages, and an
     * exception thrown here also produces the error message.
     */
    public ActionForward addOrModifyAnnouncement(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, Exception {
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem","ANNOUNCEMENT");
        request.setAttribute("disablecustomerfilter", "true");
        String responseString = "";
        boolean modify = Boolean.parseBoolean(getValueFromRequest(request, "isModify"));       
        long collectionId = 0;
        // The action text fills the generic error message, so a failed edit says modifying and a
        // failed add says adding.
        String action = modify ? I18N.getMsg("dc.common.modifying") : I18N.getMsg("dc.common.adding");
        out.log(Level.INFO, "ANNOUNCEMENT addOrModifyAnnouncement invoked.. isModify="+ modify );
        try {            
            String parentCollectionId = getValueFromRequest(request, "collectionID");
            Properties prop = populateAnnouncement(mapping, form, request, response);
            boolean status =(Boolean) prop.get("status");
            if (status) {
                // The new or updated id is resolved from the properties returned by
                // ConfigRequestHandler. Its title is read with detail index 1, the same index used
                // for titles elsewhere in this class.
                collectionId = AnnouncementUtil.getInstance().getCollectionID(prop);
                String title = (String) AnnouncementUtil.getInstance().getAnnouncementDetail(collectionId, 1);
                responseString = modify ? 
                        I18N.getMsg("dc.tools.announcement.modified", new String[]{title}) : 
                        I18N.getMsg("desktopcentral.admin.customGroup.created_successfuly", new String[]{title});
                // deleteParent is true when an edit changed the targets and a new announcement was
                // created instead. The old one, named by the request's collectionID, is deleted
                // only after the new one succeeded, so parentCollectionId must be numeric here.
                Boolean deleteParent = (Boolean)prop.get("deleteParent");
                if(deleteParent != null && deleteParent){
                    out.log(Level.INFO, "Delete Parent Announcement collectionID-{0}..child created successfully", new Object[]{parentCollectionId});
                    List id = new ArrayList();
                    id.add(Long.parseLong(parentCollectionId));
                    deleteAnnouncement(id, request);                    
                }
                // This modify comes from the request, not from populateAnnouncement's reset copy.
                // A target-changing edit therefore still counts as a modify here, and
                // updateMETracking is skipped for it.
                if(!modify){
                    AnnouncementUtil.getInstance().updateMETracking(collectionId);
                }
                AnnouncementUtil.getInstance().setOnDemandTask(request, collectionId);
            } else {
                responseString = I18N.getMsg("dc.tools.announcement.add.error", new String[]{action});
            }
        } catch (Exception e) {
            responseString = I18N.getMsg("dc.tools.announcement.add.error", new String[]{action});
            out.log(Level.SEVERE, "Exception Occur in add or modify Announcement.. isModify="+ modify , e);
        }
        // This runs after both success and failure, including a caught exception, so the list page
        // always receives a message.
        AnnouncementUtil.getInstance().setResponseString(request, responseString);
        QuickLoadUtil.redirectURL("/announcement.do?actionToCall=showAnnouncementList", request, response);
        return null;
    }

    /**
     * Turns the session editor form into configuration properties and saves them through
     * ConfigRequestHandler, with code 4 for an update and 2 for a create. The single
     * VALIDATION_LOGIC entry is expanded into an array: slot 0 is a blank form and slots 1..n hold
     * one form per target group, with VALIDATION_LOGIC_COUNT set to n. Exceptions are swallowed.
     * The returned Properties always holds status and deleteParent, and after an early failure it
     * holds only those two keys.
     */
    private Properties populateAnnouncement(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        DynaActionForm validationForm = null;
        Properties prop = new Properties();
        boolean modify = false;
        long collectionId = 0;
        int targetType = 0;
        int formLength = 0;
        String sourceMethod = "populateAnnouncement";
        Properties debug = new Properties();
        boolean status=true;
        boolean deleteParent = false;
        try {
            // Requires the MULTIPLE_CONFIG form that populateForm left in the session. Without it
            // this line throws and status becomes false.
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            modify = Boolean.parseBoolean(getValueFromRequest(request, "isModify"));
            DynaActionForm[] validationFormArray = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");
            validationForm = validationFormArray[0];
            String includeType = (String) validationForm.get("includeType");
            String includeValue = (String) validationForm.get("includeValue");
            // The custom group case uses this value as its default. The domain and branch cases
            // overwrite it for each target.
            int envType = ((Integer) validationForm.get("environmentType")).intValue();
            // Snapshot of the inputs, logged only if a later step fails.
            debug.put("modify",modify);
            debug.put("collectionId",getValueFromRequest(request, "collectionID"));
            debug.put("SERVER_ENV",getValueFromRequest(request, "serverEnv"));
            debug.put("validationForm",validationForm);
         // An edit that changes the target type or the target list becomes a create. The old
         // collection is left for the caller to delete through deleteParent, and modify is reset
         // so that constructConfigProps and the handler take the create path. Both old values must
         // be non-null for the comparisons.
         if(modify){
             collectionId = Long.parseLong(getValueFromRequest(request, "collectionID"));
             HashMap oldTargetDetails = AnnouncementUtil.getInstance().getTargets(collectionId);
             String oldTargetType = (String)oldTargetDetails.get("targetType");
             String oldTargets = (String)oldTargetDetails.get("targets");
             if(!oldTargetType.equals(includeType) || !oldTargets.equals(includeValue)){
                 out.log(Level.INFO, "{0}:: Target changed..Delete old Announcement..collectionID-->{1}..create like new Announcement..", new Object[]{sourceMethod,collectionId});
                 deleteParent = true;
                 collectionId = 0;
                 modify =  false;
             }
         }
            out.log(Level.INFO, "{0}:: Invoked.. collectionID->{1}", new Object[]{sourceMethod,collectionId});
            // Maps the include type text, ignoring case, to a code for the switch below. Any other
            // type leaves 0, no case matches, and the session form keeps its single editor entry
            // with a count of 0.
            if (includeType.equalsIgnoreCase("Domain")) {
                targetType = 5;
            } else if (includeType.equalsIgnoreCase("Branch")) {
                targetType = 7;
            } else if (includeType.equalsIgnoreCase("CustomGroup")) {
                targetType = 101;
            } else if (includeType.equalsIgnoreCase("user")) {
                targetType = 2;
            }            
            // Comma split used by the domain and branch cases. The custom group case splits again
            // on ';'.
            String targetArray[] = includeValue.split(",");
            switch (targetType) {
                case 2:
                    // User targets are ';'-separated segments of the form 'domain:users'. Only
                    // segments 0 through length-2 become forms, placed at slots 1 through
                    // length-1, so the array has exactly splits.length slots. Slot 0 is a blank
                    // form.
                    String splits[] = includeValue.split(";");
                    formLength = splits.length;
                    validationFormArray = new DynaActionForm[formLength];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
                    for (int i = 0; i < formLength-1; i++) {
                        String domainVsUsers = splits[i];
                        // Every processed segment must contain ':'. Otherwise indexOf returns -1,
                        // substring throws, and the whole save fails.
                        String domain = domainVsUsers.substring(0, domainVsUsers.indexOf(":"));
                        String users = domainVsUsers.substring(domainVsUsers.indexOf(":") + 1, domainVsUsers.length());
                        boolean adDomain = SoMHandler.getInstance().isADDomain(domain, CustomerInfoUtil.getInstance().getCustomerId());
                        // Non-AD domains become wgUser entries with environment type 2 and an
                        // includeValueDN that repeats the domain once per user, joined by ';'. For
                        // example, domain W with users 'a,b,c' gives 'W;W;W'. AD domains become
                        // user entries with type 1 and an empty DN.
                        if (!adDomain) {
                            String includeValueDN = domain;
                            for (int j = 1; j < users.split(",").length; j++) {
                                includeValueDN = includeValueDN + ";" + domain;
                            }
                            validationForm = putValueInNewForm(request, mapping, "wgUser", users, 2, domain, includeValueDN);
                        } else {
                            validationForm = putValueInNewForm(request, mapping, "user", users, 1, domain, "");
                        }
                        validationFormArray[i + 1] = validationForm;
                    }
                    break;
                case 5:
                    // One form per comma-separated domain, at slots 1..n, with formLength n.
                    formLength = targetArray.length;
                    validationFormArray = new DynaActionForm[targetArray.length + 1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
                    for (int i = 0; i < targetArray.length; i++) {
                        String domainName = targetArray[i].trim();
                        String fullyDomainName = domainName;
                        boolean isADDomain = false;                        
                        // getDomainInfo may return null. The domain is then treated as non-AD, and
                        // its own name is used everywhere.
                        Properties domainInfo = SoMHandler.getInstance().getDomainInfo(domainName);
                        if (domainInfo != null) {
                            Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
                            if (isAD != null) {
                                isADDomain = isAD;
                            }
                            fullyDomainName = (String) domainInfo.get("AD_DOMAIN_NAME");
                        }
                        String guid = "";
                        // AD domains get type 1, include type Domain and the AD domain name. If
                        // the GUID lookup throws, isADDomain is cleared and the domain drops into
                        // the workgroup branch below instead of failing the save.
                        if (isADDomain) {
                            envType = 1;
                            includeType = "Domain";
                            try {
                                guid = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domainName, CustomerInfoUtil.getInstance().getCustomerId());
                            } catch (Exception e) {
                                isADDomain = false;
                                out.log(Level.SEVERE, "Cant reach domain controller for {0} domain.so deploy like workGroup", new Object[]{domainName});
                            }
                        } 
                        // Workgroup branch: type 2, include type WorkGroup, and the plain name
                        // used as the include value, the environment value and the DN.
                        if (!isADDomain) {
                            envType = 2;
                            includeType = "WorkGroup";
                            guid = fullyDomainName = domainName;
                        }
                        // Argument order: the include value is the full domain name, the
                        // environment value is the short name, and the GUID goes into
                        // includeValueDN.
                        validationFormArray[i + 1] = putValueInNewForm(request, mapping, includeType, fullyDomainName, envType, domainName, guid);
                    }
                    break;
                case 7:
                    formLength = targetArray.length;
                    validationFormArray = new DynaActionForm[targetArray.length + 1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
                    // Branch labels are indexed ignoring case and trimmed, so a user-typed ' east
                    // ' matches a stored 'East'. A later duplicate label replaces an earlier one.
                    List branchList = WANUtil.getInstance().getBranchToDomainRelList();
                    Map<String,Properties> branchMap = new TreeMap<String, Properties>(String.CASE_INSENSITIVE_ORDER);
                    for (int j = 0; j < branchList.size(); j++) {
                        Properties branchDetails = (Properties) branchList.get(j);
                        String tempBranch = (String)branchDetails.get("BRANCH_LABEL");
                        branchMap.put(tempBranch.trim(), branchDetails);
                    }
                    String domain = "";
                    String branchLabel = "";
                    String branchName = "";
                    for (int i = 0; i < targetArray.length; i++) {
                        branchLabel = targetArray[i].trim();
                        Properties branchDetails = branchMap.get(branchLabel);
                        // The stored spelling of the label replaces the typed one before the WAN
                        // lookups. A label not found in branchMap is skipped, and its slot stays
                        // null.
                        if(branchDetails != null && !branchDetails.isEmpty()){
                        branchLabel = (String) branchDetails.get("BRANCH_LABEL");
                        domain = WANUtil.getInstance().getDomainNBNameFromBranchLabel(branchLabel);
                        branchName = WANUtil.getInstance().getBranchNameFromBranchLabel(branchLabel);
                        envType = 1;
                        // Unboxing requires IS_AD_DOMAIN on every matched branch. Non-AD branches
                        // get type 4 and AD branches type 1.
                        boolean isADDomain = (Boolean) branchDetails.get("IS_AD_DOMAIN");
                        if (!isADDomain) {
                            envType = 4;
                        }
                            // The six-argument overload also copies the domain into
                            // includeValueDN. The label as the user entered it, trimmed, is then
                            // kept as branchLabel.
                            validationForm = putValueInNewForm(request, mapping, includeType, branchName, envType, domain);
                            validationForm.set("branchLabel", targetArray[i].trim());
                        validationFormArray[i + 1] = validationForm;                        
                    }
                    }
                    break;
                case 101:
                    // Group ids are ';'-separated numbers. A non-numeric id makes Long.valueOf
                    // throw and fails the save.
                    targetArray = includeValue.split(";");
                    int i = 0;
                    ArrayList targets = new ArrayList();
                    for (int j = 0; j < targetArray.length; j++) {
                        targets.add(Long.valueOf(targetArray[j].trim()));
                    }
                    out.log(Level.FINE, "Target CustomGroup..cgids->{0} ", new Object[]{targets});
                    // Two MultiHashMaps keyed by domain: 'key' maps each domain to its ids and
                    // 'value' maps it to its names. One form is built per domain.
                    HashMap domainNameMapping = AnnouncementUtil.getInstance().getDomainNameMapping(targets);
                    MultiHashMap domainVsResourceId = (MultiHashMap) domainNameMapping.get("key");
                    MultiHashMap domainVsResourceName = (MultiHashMap) domainNameMapping.get("value");
                    // size() on a MultiHashMap counts keys, so formLength is the number of
                    // domains.
                    formLength = domainVsResourceId.size();
                    out.log(Level.FINE, "domain vs cgID..-> {0}", new Object[]{domainNameMapping});
                    Iterator domainNames = domainVsResourceId.keySet().iterator();
                    validationFormArray = new DynaActionForm[formLength+1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
                    while (domainNames.hasNext()) {
                        domain = (String) domainNames.next();
                        List idList = (List) domainVsResourceId.getCollection(domain);
                        List nameList = (List) domainVsResourceName.getCollection(domain);
                        // Lists become flat strings by stripping the brackets from
                        // Arrays.toString. For example, ids [3, 4] give '3;4' and names [A, B]
                        // give 'A,B'.
                        String ids = Arrays.toString(idList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ";");
                        String names = Arrays.toString(nameList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ",");
                        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                        boolean isADDomain = SoMHandler.getInstance().isADDomain(domain, customerId);
                        // A copy for each domain, so one non-AD domain does not change the type
                        // used for the domains after it.
                        int domainEnvType = envType;
                        if (!isADDomain) {
                            domainEnvType = 2;
                        }
                        validationForm = putValueInNewForm(request, mapping, includeType, names, domainEnvType, domain, ids);
                        // i counts domains in iteration order and fills slots 1..n.
                        validationFormArray[i + 1] = validationForm;
                        i++;
                    }
                    break;
            }
            // Replaces the session form's target list with the expanded array. The session
            // attribute is set again below with the same object.
            multipleConfigForm.set("VALIDATION_LOGIC", validationFormArray);
            multipleConfigForm.set("VALIDATION_LOGIC_COUNT", Integer.valueOf(formLength));
            // constructConfigProps builds the payload from the whole form. The modify flag passed
            // here is the possibly reset one, so a target change produces create properties.
            prop = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, modify);
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            
            // The update path adds the collection id, a targetChanged flag and the current time
            // before calling the handler with code 4. The create path calls it with code 2 and no
            // extra keys.
            if (modify) {
                prop.put("collectionId", collectionId);
                prop.put("targetChanged", true);
                prop.put("time", SyMUtil.getCurrentTime());
                prop = crh.handleRequest(4, prop);
            } else {
                prop = crh.handleRequest(2, prop);     
            }
            
            // Used only for the log line; the caller resolves the id again from the returned
            // properties.
            collectionId = AnnouncementUtil.getInstance().getCollectionID(prop);
            out.log(Level.INFO, "{0}-{1} Announcement created.. collectionId->{2}", new Object[]{sourceClass, sourceMethod,collectionId});
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception Occur in add or modify Announcement.. debugValue=" + debug + " & validationform :: " + validationForm , e);
            status = false;           
        }
        // Added even after a failure, so the caller's unboxing of status never meets null.
        prop.put("status", status);
        prop.put("deleteParent", deleteParent);
        return prop;
    }

    /**
     * Deletes the comma-separated collection ids from the request and then builds a message from
     * their titles. Titles are read after the delete step has run, and any title lookup that fails
     * is logged and left out of the message. The message is stored as the response string and the
     * browser is redirected to the list.
     */
    public ActionForward deleteAnnouncement(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem","ANNOUNCEMENT");
        String responseString = "";
        String sourceMethod = "deleteAnnouncement";
        try {
            // A missing collectionID parameter or a non-numeric id throws before anything is
            // deleted, which leaves the message empty.
            String collectionId[] = request.getParameter("collectionID").split(",");
            out.log(Level.INFO, "{0}-{1} Invoked for collectionIds->{2}", new Object[]{sourceClass, sourceMethod,request.getParameter("collectionID")});
            List colectionArray = new ArrayList();            
            for(int i=0;i<collectionId.length;i++){
                colectionArray.add(Long.parseLong(collectionId[i]));
            }
            deleteAnnouncement(colectionArray, request);
            Iterator iterator = colectionArray.iterator();
            String title = "";
            while(iterator.hasNext()){
                Long collectionID = null;
                try{
                collectionID = (Long)iterator.next();
                String heading = (String)AnnouncementUtil.getInstance().getAnnouncementDetail(collectionID, 1);
                // Titles are joined with ', ', and the first one is added bare. For example, 'A'
                // then 'B' gives 'A, B'.
                title = title + (title == ""? heading: ", " + heading);
                }catch(Exception ex){
                     out.log(Level.SEVERE, "Exception while get Title for this collectionID:" + (collectionID), ex);
                }
            }
            // The plural message key is chosen when the joined titles contain a comma.
            if(!title.trim().equals("")){
                responseString = "\"" + title+ "\" " + I18N.getMsg("dc.conf.conf_util.has_del");
                if(title.contains(",")){
                      responseString = "\"" + title + "\" " + I18N.getMsg("dc.conf.conf_util.hav_del");
                 }
             }
            out.log(Level.INFO, "{0}-{1} Announcement Deleted successfully ", new Object[]{sourceClass, sourceMethod});
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occur in delete ANNOUNCEMENT....", e);
        }
        AnnouncementUtil.getInstance().setResponseString(request, responseString);
        QuickLoadUtil.redirectURL("/announcement.do?actionToCall=showAnnouncementList", request, response);
        return null;
    }

    /**
     * Delete step shared by the delete action and by a target-changing edit. Each id is first set
     * to status 4 and passed to setOnDemandTask. Then one handler call with code 9 receives all
     * the ids and the current user id. Elements must be Long, or the cast throws before the
     * handler call.
     */
    private void deleteAnnouncement(List collectionIds, HttpServletRequest request) throws Exception {
        String sourceMethod ="deleteAnnouncement";
        out.log(Level.INFO, "{0}:: Invoked for collectionIds->{1}", new Object[]{sourceMethod,collectionIds});
        for (Object collectionId : collectionIds) {
            Long id = (Long) collectionId;
            AnnouncementUtil.getInstance().changeAnnouncementStatus(4, id);
            AnnouncementUtil.getInstance().setOnDemandTask(request, id);
        }
        Properties prop = new Properties();
        prop.put("collectionIds", collectionIds);
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        prop.put("userID", userID);
        crh.handleRequest(9, prop);
    }

    /**
     * Details page: copies the stored announcement fields into request attributes for the view,
     * along with the target counts, the domain list and whether a target update is running. A
     * missing or non-numeric collectionID throws before the try and is not caught here. A failure
     * inside the try redirects to the list, yet the details forward is still returned.
     */
    public ActionForward showDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.getSession().setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem","ANNOUNCEMENT");
        request.setAttribute("disablecustomerfilter", "true");
        String responseString = AnnouncementUtil.getInstance().getResponseString(request);
        if (responseString != null) {
            request.setAttribute("responseString", responseString);
            AnnouncementUtil.getInstance().clearResponseString(request);
        }
        String collectionId = request.getParameter("collectionID");
        long collectionID = Long.parseLong(collectionId);
        try {
            LinkedHashMap details = AnnouncementUtil.getInstance().getAnnouncementDetails(collectionID);
            Hashtable targetCount = AnnouncementUtil.getInstance().getResourceCount(collectionID);
            request.setAttribute("targetCount", targetCount);
            ArrayList domainList = ToolsUtil.getDomainList(collectionID);
            request.setAttribute("domainList", domainList);
            request.setAttribute("domainListSize", domainList.size());
            request.setAttribute("isTargetsUpdateInProgress", TargetHandler.isTargetsUpdateInProgress(collectionID));
            request.setAttribute("cgId", details.get("cgId"));            
            request.setAttribute("targets", details.get("targets"));
            request.setAttribute("title", details.get("title"));
            request.setAttribute("message", details.get("message"));
            request.setAttribute("startTime", details.get("startTime"));
            request.setAttribute("expiryTime", details.get("expiryTime"));
            request.setAttribute("freqValue", AnnouncementUtil.getInstance().getFrequencyString(details));
            request.setAttribute("createdOn", details.get("createdOn"));
            request.setAttribute("createdBy", details.get("createdBy"));
            request.setAttribute("assigneedTo", details.get("assigneedTo"));
            request.setAttribute("status", details.get("status"));
            request.setAttribute("collectionID", details.get("collectionID"));
            request.setAttribute("announcementID", details.get("announcementID"));
            request.setAttribute("detailed_targets", details.get("detailed_targets"));
            // targetDetails must be present in the details map. When scopeCg is non-blank, it is
            // shown through a localized template.
            HashMap targetDetails = (HashMap)details.get("targetDetails");
            String uniqueCGs = (String)targetDetails.get("scopeCg");
            if(uniqueCGs != null && !uniqueCGs.trim().equals("")){
                request.setAttribute("scopeCg", I18N.getMsg("dc.tools.announcement.scope.cg", new String[]{uniqueCGs.trim()}));            
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occur on show the announcement details page.. collection ID:" + collectionId, e);
            QuickLoadUtil.redirectURL("/announcement.do?actionToCall=showAnnouncementList", request, response);
        }
        return mapping.findForward("showDetails");
    }
    
    
   /**
    * Checks the editor's schedule fields and writes a single code as the response body. The codes
    * are: 0 accepted, 1 start fails to parse or is absent, 2 end fails to parse, 3 end not after
    * start, 4 end too close to now, 5 lap time missing, non-numeric or not positive for repeated
    * announcements. The write sits in finally, so every outcome sends a code.
    */
   public ActionForward timeValidation(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)  throws IOException , Exception{ 
       String status = "0";
        try {
            String start = request.getParameter("startTime");
            String end = request.getParameter("endTime");
            // Both times use the pattern 'dd-MM-yyyy, HH:mm' in the server's default time zone:
            // day, month, year, a comma, then 24-hour time.
            long startTime = new SimpleDateFormat("dd-MM-yyyy, HH:mm").parse(start).getTime();
            try {
                // An absent or blank end time skips all the end checks and leaves status 0.
                if (end != null && !end.trim().isEmpty()) {
                    long endTime = new SimpleDateFormat("dd-MM-yyyy, HH:mm").parse(end).getTime();
                    if (endTime > startTime) {
                        // 2,700,000 ms is 45 minutes, so an end time less than 45 minutes from now
                        // yields 4.
                        if ((System.currentTimeMillis()+2700000L) > endTime) {
                            status = "4";
                        } else {
                            String isMultipleTime = request.getParameter("isMultipleTime");
                            // The lap time is checked only when isMultipleTime is 'true' in any
                            // case. Zero, a negative value, a missing value or a non-numeric value
                            // all give 5.
                            if (isMultipleTime != null && isMultipleTime.equalsIgnoreCase("true")) {
                                try {
                                    long lap = Long.parseLong(request.getParameter("lapTime"));
                                    status = lap > 0 ? "0" : "5";
                                } catch (Exception e) {
                                    status = "5";
                                }
                            }

                        }
                    } else {
                        status = "3";
                    }
                }
            } catch (Exception e) {
                status = "2";
            }
        } catch (Exception e) {
            status = "1";
        }finally{
            response.getWriter().write(status);
        }
       return null;
   }
   
   /**
    * Starts or stops one announcement. 'stop' in any case sets status 2 with the stop message, and
    * any other value sets 3 with the start message. Requests from the details page store the
    * message for the next page and call setOnDemandTask. Other requests push the announcement to
    * its targets at once and write the message to the response. On failure the response is
    * 'changes failed'.
    */
   public  ActionForward changeStatus(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response) throws IOException{ 
       String status = null,responseString = null,orgin=null;
       String sourceMethod = "changeStatus";
        try {
            status = request.getParameter("status");
            orgin = request.getParameter("orgin");
            String i18n = "dc.tools.announcement.start";
            responseString = "";
            int changeTo = 3;
            long collectionId = Long.valueOf(request.getParameter("collectionID"));
            out.log(Level.INFO, "{0}-{1} Invoked..", new Object[]{sourceClass,sourceMethod});
            out.log(Level.INFO,"changeStatus to:::{0},collectionID:::{1} , request coming from {2} page ",new Object[]{status,collectionId,orgin});
            if (status.equalsIgnoreCase("stop")) {
                i18n = "dc.tools.announcement.stop";
                changeTo = 2;
            }
            AnnouncementUtil.getInstance().changeAnnouncementStatus(changeTo, collectionId);            
            String title = (String) AnnouncementUtil.getInstance().getAnnouncementDetail(collectionId, 1);
            responseString = I18N.getMsg(i18n, new String[]{title});                       
            // The status change has already been saved at this point, so a null orgin throws here
            // and reports failure while the new status stays in place.
            if (orgin.contains("details")) {
                AnnouncementUtil.getInstance().setResponseString(request, responseString);
                AnnouncementUtil.getInstance().setOnDemandTask(request, collectionId);
            }else{
                    AnnouncementUtil.getInstance().showAnnouncementToMultipleTarget(collectionId,true);                    
                    response.getWriter().write(responseString);
            }
            out.log(Level.INFO, "{0}-{1} Success..", new Object[]{sourceClass,sourceMethod});
        }catch (Exception e) {
            out.log(Level.SEVERE, "Exception in START / STOP Announcement  ", e);
            response.getWriter().write("changes failed");
        }
        return null;        
    }
   
   /**
    * Parses the onDemandTask session attribute as JSON text. When isInProcess is false and
    * onDmdAvailable is true, it pushes every collection in idList to its targets. The flags set
    * here change only the freshly parsed object, not the session attribute. Errors, including a
    * missing attribute, are logged at INFO, and nothing is written to the response.
    */
   public ActionForward initiateOndemandtaskforAnnoun(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{        
        Object onDemandTask = request.getSession().getAttribute("onDemandTask");
        JSONObject onDemandDetails = null;
        String sourceMethod = "initiateOndemandtaskforAnnoun";
        try {
            if (onDemandTask != null) {
                String onDemandTaskString = onDemandTask.toString();
                JSONParser jsonParser = new JSONParser();
                onDemandDetails = (JSONObject) jsonParser.parse(onDemandTaskString);
            }
            Boolean isInProcess = (Boolean) onDemandDetails.get("isInProcess");
            Boolean onDmdAvailable = (Boolean) onDemandDetails.get("onDmdAvailable");
            if (!isInProcess && onDmdAvailable) {
                out.log(Level.INFO, "{0}:: initiated..onDemandDetails::{1}", new Object[]{sourceMethod, onDemandDetails });
                onDemandDetails.put("isInProcess", true);
                ArrayList idList = (ArrayList) onDemandDetails.get("idList");
                // json-simple parses whole numbers as Long, which matches the cast. Index 0 is
                // removed after each send, because remove(Object) drops the first equal element,
                // so the loop ends when the list is empty.
                while (idList.size() > 0) {
                    Long collectionID = (Long) idList.get(0);
                    AnnouncementUtil.getInstance().showAnnouncementToMultipleTarget(collectionID,true);
                    idList.remove(collectionID);
                }
                onDemandDetails.put("isInProcess", false);
                out.log(Level.INFO, "{0}:: ..successful", new Object[]{sourceMethod});
            }
            onDemandDetails.put("onDmdAvailable", false);            
        } catch (Exception e) {
            // Resets isInProcess on the parsed object. The nested catch covers onDemandDetails
            // being null.
            try{
            onDemandDetails.put("isInProcess", false);
            } catch (Exception ex) {
                out.log(Level.INFO, "Exception in initiateOndemandtaskforAnnoun .. ", onDemandDetails);
            }
            out.log(Level.INFO, "Exception in initiateOndemandtaskforAnnoun .. onDemandDetails::" + onDemandDetails, e );
        }
        return null;
    }

    /**
     * Overload for targets whose DN equals the environment value, as in the branch case.
     */
    private DynaActionForm putValueInNewForm(HttpServletRequest request, ActionMapping mapping, String includeType, String includeValue, Integer environmentType, String environmentValue) throws Exception {     
        return putValueInNewForm(request, mapping, includeType, includeValue, environmentType, environmentValue, environmentValue);
    }

    /**
     * Builds one VALIDATION_LOGIC entry from trimmed values and attaches the technician's custom
     * group names for that environment value. Every string argument must be non-null because each
     * is trimmed. Any failure is logged and rethrown wrapped, which fails the caller's save.
     */
    private DynaActionForm putValueInNewForm(HttpServletRequest request, ActionMapping mapping, String includeType, String includeValue, Integer environmentType, String environmentValue, String includeValueDN) throws Exception {
        DynaActionForm validationForm = null;
        try {            
            includeType = includeType.trim();
            includeValue = includeValue.trim();
            environmentValue = environmentValue.trim();
            includeValueDN = includeValueDN.trim();            
            validationForm = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
            validationForm.set("includeType", includeType);
            validationForm.set("includeValue", includeValue);
            validationForm.set("environmentType", environmentType);
            validationForm.set("environmentValue", environmentValue);
            validationForm.set("includeValueDN", includeValueDN);
            //get and set corresponding selected customgroup for technician
            String cgName = getMappedUniqueCGNamesForDomain(request,environmentValue);
            validationForm.set("techSelectedCG", cgName);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while putValueInNewForm ...", e);
            throw new Exception(e);
        }
        return validationForm;
    }

    /**
     * Checks the parameter first, then the request attribute of the same name, converted with
     * String.valueOf. Returns null only when both are absent, so forwarded requests that set
     * attributes reach the same code as form posts.
     */
    private String getValueFromRequest(HttpServletRequest request, String key) {
        String value = request.getParameter(key);
        if (value == null) {
            Object tempValue = request.getAttribute(key);
            if (tempValue != null) {
                value = String.valueOf(request.getAttribute(key));
            }
        }
        return value;
    }
     /**
     * Get Custom Group mapped to particular domain/wrkgrp for particular technician.
     */
    private String getMappedUniqueCGNamesForDomain(HttpServletRequest request,String domain){
        String cgNames = "";
        // Boolean.valueOf gives false for null or any text other than 'true' in any case, so the
        // lookup runs only when the flag is explicitly true; otherwise the result is the empty
        // string.
        Boolean isTechMappedWithCG = Boolean.valueOf(getValueFromRequest(request, "isTechMappedWithCG"));
        if(isTechMappedWithCG){
                    Long loginID = SYMClientUtil.getLoginId(request);
                    ArrayList customGrpDomainList = (ArrayList) DCCoreUserHandler.getUserMappingCG(loginID,false,domain);
                    if (customGrpDomainList != null) {
                        Iterator iterator = customGrpDomainList.iterator();
                            while (iterator.hasNext()) {
                                Hashtable customGpHash = (Hashtable) iterator.next();                               
                                // Names are appended with no separator, so groups A and B give
                                // 'AB'.
                                cgNames += (String) customGpHash.get("CUSTOM_GP_NAME");
                        }
                    }
                }
            return cgNames;
    }

}
