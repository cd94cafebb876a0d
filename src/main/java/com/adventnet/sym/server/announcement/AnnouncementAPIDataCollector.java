/*
 * Handles API requests that create, modify, delete, start and stop announcement collections. A
 * write-role check guards each public handler; a rejected login gets an error code in the response
 * JSON instead of an exception. createNewAnnouncementTask rebuilds the target forms of a
 * MULTIPLE_CONFIG form already in the session, while createAnnouncementTask builds new Struts
 * forms from the JSON "details" and "targetDetails" parameters. Both paths turn the forms into
 * config properties through ConfigurationUtil and hand them to ConfigRequestHandler with an action
 * code. A modify whose targets changed removes the old collection and creates a new one. Helpers
 * pass data through request attributes and the session form, so code that writes an attribute must
 * run before code that reads it.
 */
package com.adventnet.sym.server.announcement;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.adventnet.sym.server.dcapi.util.DCAPIUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.tools.ToolsRdsApiViewController;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.net.URLDecoder;
import java.net.URLEncoder;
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
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public handlers take inputs from the APIRequest parameter map (loginid, userid, collection_id
 * and others) and return a JSONObject. A failed role check returns early with error_code and
 * error_description already set.
 */
public class AnnouncementAPIDataCollector extends ToolsRdsApiViewController {

    /**
     * Logger.getLogger returns the same logger for the same name, so these messages share
     * "ToolsAPILogger" with any other code that uses that name.
     */
    private Logger logger = Logger.getLogger("ToolsAPILogger");

    /**
     * Supplies the value written to error_code when hasToolsWriteRole rejects a login.
     */
    private class StatusCodes {

        private static final String UNAUTHENTICATED_USER = "4102";
    }

    /**
     * Supplies the text written to error_description, beside the code above, for a rejected login.
     */
    private class StatusRemarks {

        private static final String UNAUTHENTICATED_USER = "User is not authenticated to peform Shutdown Operations";
    }

    /**
     * Keys read from the APIRequest parameter map. The casts where they are used fix the expected
     * types: collection_id, status and isModify as String, parentCollID as Long, and targetDetails
     * as any object.
     */
    private class RequestKeys {

        private static final String COLLECTION_ID = "collection_id";
        private static final String ANNOUN_STATUS = "status";
        private static final String ACTION_ORIGIN = "origin";
        private static final String TARGET_DETAILS = "targetDetails";
        private static final String IS_MODIFY = "isModify";
        private static final String USER_NAME = "userName";
        private static final String PARENT_COLL_ID = "parentCollID";
    }

    /**
     * Adds or modifies an announcement from the form state stored in the session under
     * MULTIPLE_CONFIG. populateNewAnnouncement builds and persists the configuration, and this
     * method turns its status flag into a localized message. Failures inside the try are logged
     * and reported as the add-error message rather than thrown.
     */
    public JSONObject createNewAnnouncementTask(APIRequest apiRequest) throws Exception {

        String sourceMethod = "AnnouncementAPIDataCollector::createNewAnnouncementTask";
        JSONObject announJSONRespObj = new JSONObject();
        HttpServletRequest request = apiRequest.getHttpServletRequest();
        Map parameterList = apiRequest.getParameterList();
        // A rejected login returns the response holding only error_code and error_description; no
        // configuration work is done.
        if (!hasToolsWriteRole(parameterList, sourceMethod, "Announcement Operations ", announJSONRespObj)) {
            return announJSONRespObj;
        }

        JSONObject announJSONReque = new JSONObject();
        String responseString = "";


        // Struts stores the module config under this attribute key. The "/announcement" action
        // mapping taken from it lets populateNewAnnouncement create blank VALIDATION_LOGIC forms.
        // The form argument is null because that method reads its form from the session.
        ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
        Properties prop = populateNewAnnouncement((ActionMapping) moduleConfig.findActionConfig("/announcement"), null, request, apiRequest.getHttpServletResponse());
        // getValueFromRequest checks request parameters first and then attributes; a missing value
        // parses as false, so the request is handled as an add.
        boolean modify = Boolean.parseBoolean(getValueFromRequest(request, "isModify"));
        long collectionId = 0;

        // The localized verb is used only to fill the error message below.
        String action = (modify == true) ? I18N.getMsg("dc.common.modifying", new Object[0]) : I18N.getMsg("dc.common.adding", new Object[0]);

        logger.log(Level.INFO, "ANNOUNCEMENT addOrModifyAnnouncement invoked.. isModify={0}", modify);

        try {
            // userid must be a Long in the parameter map. It is used only as the deleting user
            // when the parent collection is removed. parentCollID is read as a String and parsed
            // only in that case.
            Long userId = (Long) parameterList.get("userid");
            String parentCollectionId = (String) parameterList.get("parentCollID");

            
            // populateNewAnnouncement adds status after its own try block; false means it caught a
            // failure while building or persisting the configuration.
            boolean status = (Boolean) prop.get("status");


            if (status) {

                // The new or updated collection id is read back from the handler's properties.
                // Detail 1 of that collection is cast to String and used as the title in the
                // success message.
                collectionId = AnnouncementUtil.getInstance().getCollectionID(prop);
                String title = (String) AnnouncementUtil.getInstance().getAnnouncementDetail(collectionId, 1);
                responseString = (modify == false) ? I18N.getMsg("desktopcentral.admin.customGroup.created_successfuly", new Object[]{title}) : I18N.getMsg("dc.tools.announcement.modified", new Object[]{title});

                // deleteParent is true only when a modify request changed the targets. In that
                // case populateNewAnnouncement already created a new collection, so the old one
                // named by parentCollID is deleted only after its replacement exists.
                Boolean deleteParent = (Boolean) prop.get("deleteParent");

                if (deleteParent != null && deleteParent == true) {
                    
                    logger.log(Level.INFO, "Announcement Deletion Parent with collectionID-{0}..child created successfully", parentCollectionId);
                    List id = new ArrayList();
                    id.add(Long.parseLong(parentCollectionId));
                    deleteAnnouncement(id, request, userId);
                }

                // This modify flag still holds the request value. A target-changed modify
                // therefore skips this tracking call and reports the "modified" message, even
                // though a new collection was created.
                if (modify == false) {
                    AnnouncementUtil.getInstance().updateMETracking(collectionId);
                }
                // An on-demand task is set for the collection in both the add and the modify path.
                AnnouncementUtil.getInstance().setOnDemandTask(request, collectionId);
            } else {
                responseString = I18N.getMsg("dc.tools.announcement.add.error", new Object[]{action});
            }
        } catch (Exception e) {

            responseString = I18N.getMsg("dc.tools.announcement.add.error", new Object[]{action});
            logger.log(Level.SEVERE, "Exception Occur in add or modify Announcement.. isModify=" + modify, e);

        }
        // The localized outcome goes under "status" for success and failure alike.
        announJSONRespObj.put("status", responseString);
        return announJSONRespObj;
    }

    /**
     * Rebuilds the VALIDATION_LOGIC target forms of the session's MULTIPLE_CONFIG form from the
     * first form's includeType and includeValue, then persists the configuration. For each
     * recognized target type, slot 0 of the new array is a blank form for general information and
     * later slots hold one form per target. The returned Properties carry ConfigRequestHandler's
     * result plus the status and deleteParent flags. Exceptions in the try are logged and set
     * status to false.
     */
    private Properties populateNewAnnouncement(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        DynaActionForm validationForm = null;
        Properties prop = new Properties();
        String serverEnv = null;
        boolean modify = false;
        long collectionId = 0;
        int targetType = 0;
        int formLength = 0;
        String sourceMethod = "populateNewAnnouncement";
        Properties debug = new Properties();

        boolean status = true;
        boolean deleteParent = false;
        try {
            // The session must already hold a MULTIPLE_CONFIG form whose VALIDATION_LOGIC array
            // has the user's selection in element 0. If it does not, the exception is caught below
            // and reported as status false.
            DynaActionForm multipleConfigForm = (DynaActionForm)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "MULTIPLE_CONFIG");
            modify = Boolean.parseBoolean(getValueFromRequest(request, "isModify"));
            DynaActionForm[] validationFormArray = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");
            validationForm = validationFormArray[0];
            String includeType = (String) validationForm.get("includeType");
            String includeValue = (String) validationForm.get("includeValue");

            // envType starts from the first form and is reassigned inside the target loops below.
            int envType = (Integer) validationForm.get("environmentType");

            debug.put("modify", modify);
            debug.put("collectionId", getValueFromRequest(request, "collectionID"));
            debug.put("SERVER_ENV", getValueFromRequest(request, "serverEnv"));
            debug.put("validationForm", validationForm);

            // For a modify, the new type and value are compared as exact strings with the stored
            // ones. Any difference turns the request into a fresh add (modify false, collection id
            // 0), and deleteParent tells the caller to remove the old collection. Example: stored
            // targets "A,B" against new "B,A" count as changed.
            if (modify == true) {
                collectionId = Long.parseLong(getValueFromRequest(request, "collectionID"));
                HashMap oldTargetDetails = AnnouncementUtil.getInstance().getTargets(collectionId);
                String oldTargetType = (String) oldTargetDetails.get("targetType");
                String oldTargets = (String) oldTargetDetails.get("targets");
                if (oldTargetType.equals(includeType) && oldTargets.equals(includeValue)) {

                } else {
                    logger.log(Level.INFO, "{0}:: Targets changed..Delete old Announcement..collectionID-->{1}..create like new Announcement..", new Object[]{sourceMethod, collectionId});
                    deleteParent = true;
                    modify = false;
                    collectionId = 0;

                }
            }


            logger.log(Level.INFO, "{0}:: Invoked.. collectionID->{1}", new Object[]{sourceMethod, collectionId});

            // Maps the include type, ignoring case, to the numeric code that the switch uses. Any
            // other type leaves 0, no case matches, and the session's original VALIDATION_LOGIC
            // array is written back unchanged.
            if (includeType.equalsIgnoreCase("Domain")) {
                targetType = 5; //Domain
            } else if (includeType.equalsIgnoreCase("Branch")) {
                targetType = 7; //Branch
            } else if (includeType.equalsIgnoreCase("CustomGroup")) {
                targetType = 101; //CG
            } else if (includeType.equalsIgnoreCase("user")) {
                targetType = 2; //user
            }
            // The comma split serves the domain and branch cases; the user and custom-group cases
            // split on semicolons themselves. In the user case, targetArray's length sets how many
            // times the domain repeats in includeValueDN.
            String[] targetArray = includeValue.split(",");

            switch (targetType) {
                case 5: // Domain
                {

                    // One form per comma-separated domain, after the leading general form.
                    // Example: "DOM1, DOM2" gives an array of 3, with the trimmed names handled in
                    // slots 1 and 2.
                    formLength = targetArray.length;
                    validationFormArray = new DynaActionForm[targetArray.length + 1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");// for general information validationformArray[0]
                    for (int i = 0; i < targetArray.length; i++) {
                        String domainName = targetArray[i].trim();
                        String fullyDomainName = domainName;
                        boolean isADDomain = false;
                        // getDomainInfo may return null for an unknown name; the domain then keeps
                        // the given name and is handled as a workgroup below. When info exists,
                        // AD_DOMAIN_NAME replaces it as the fully qualified value.
                        Properties domainInfo = SoMHandler.getInstance().getDomainInfo(domainName);
                        if (domainInfo != null) {
                            Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
                            if (isAD != null) {
                                isADDomain = isAD;
                            }
                            fullyDomainName = (String) domainInfo.get("AD_DOMAIN_NAME");
                        }
                        String guid = "";
                        // AD domains get environment type 1, include type Domain and their GUID as
                        // includeValueDN. If the GUID lookup throws, that domain falls through to
                        // the workgroup branch and the rest of the request goes on.
                        if (isADDomain) {
                            envType = 1;
                            includeType = "Domain";

                            try {
                                guid = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domainName, CustomerInfoUtil.getInstance().getCustomerId());
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "Cant reach domain controller for {0} domain.so deploy like workGroup", new Object[]{domainName});
                                isADDomain = false;
                            }
                        }
                        // Workgroups get environment type 2, include type WorkGroup and the plain
                        // name as includeValue, environmentValue and includeValueDN. Both branches
                        // reassign envType and includeType, so no value carries over between
                        // domains.
                        if (!isADDomain) {
                            envType = 2;
                            includeType = "WorkGroup";
                            fullyDomainName = domainName;
                            guid = domainName;
                        }
                        validationFormArray[i + 1] = putValueInNewForm(request, mapping, includeType, fullyDomainName, envType, domainName, guid);
                    }
                    break;
                }
                case 7: {

                    formLength = targetArray.length;
                    validationFormArray = new DynaActionForm[targetArray.length + 1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");// for general information validationformArray[0]
                    // Branches are keyed by trimmed BRANCH_LABEL in a case-insensitive TreeMap, so
                    // a requested label matches in any case. If two entries share a label, the
                    // later one in the list wins.
                    List branchList = WANUtil.getInstance().getBranchToDomainRelList();

                    Map<String, Properties> branchMap = new TreeMap<String, Properties>(String.CASE_INSENSITIVE_ORDER);
                    for (int j = 0; j < branchList.size(); j++) {
                        Properties branchDetails = (Properties) branchList.get(j);
                        String tempBranch = (String) branchDetails.get("BRANCH_LABEL");
                        branchMap.put(tempBranch.trim(), branchDetails);
                    }
                    String domain = "";
                    String branchLabel = "";
                    String branchName = "";

                    for (int i = 0; i < targetArray.length; i++) {
                        branchLabel = targetArray[i].trim();
                        Properties branchDetails = branchMap.get(branchLabel);
                        // Labels with no matching branch are skipped. For a match, the stored
                        // label is used to look up the domain name and the branch name.
                        // Environment type is 1 for AD branches and 4 otherwise.
                        if (branchDetails != null && !branchDetails.isEmpty()) {
                            branchLabel = (String) branchDetails.get("BRANCH_LABEL");

                            domain = WANUtil.getInstance().getDomainNBNameFromBranchLabel(branchLabel);
                            branchName = WANUtil.getInstance().getBranchNameFromBranchLabel(branchLabel);
                            envType = 1;
                            boolean isADDomain = (Boolean) branchDetails.get("IS_AD_DOMAIN");
                            if (!isADDomain) {
                                envType = 4;

                            }

                            // The six-argument overload copies the domain into includeValueDN.
                            // branchLabel then takes the label as given in the request, trimmed,
                            // not the stored spelling.
                            validationForm = putValueInNewForm(request, mapping, includeType, branchName, envType, domain);
                            validationForm.set("branchLabel", targetArray[i].trim());


                            validationFormArray[i + 1] = validationForm;
                        }
                    }

                    break;
                }
                case 2: {

                    // User targets arrive as semicolon-separated domain:users pieces. The array
                    // holds one slot per piece, slot 0 being the general form, and piece i fills
                    // slot i+1.
                    String[] splits = includeValue.split(";");
                    formLength = splits.length;
                    validationFormArray = new DynaActionForm[formLength];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");// for general information validationformArray[0]
                    for (int i = 0; i < formLength - 1; i++) {
                        String domainVsUsers = splits[i];
                        // Text before the first colon is the domain and everything after it is the
                        // users. A piece with no colon makes indexOf return -1, substring then
                        // throws, and the catch below sets status false.
                        String domain = domainVsUsers.substring(0, domainVsUsers.indexOf(":"));
                        String users = domainVsUsers.substring(domainVsUsers.indexOf(":") + 1, domainVsUsers.length());
                        boolean adDomain = SoMHandler.getInstance().isADDomain(domain, CustomerInfoUtil.getInstance().getCustomerId());
                        // Workgroup users get include type wgUser, environment type 2 and
                        // includeValueDN holding the domain once per comma piece of targetArray,
                        // joined by semicolons; three pieces under WG give "WG;WG;WG". AD users
                        // get type user, environment 1 and an empty includeValueDN.
                        if (!adDomain) {
                            String includeValueDN = domain;
                            for (int j = 1; j < targetArray.length; j++) {
                                includeValueDN = includeValueDN + ";" + domain;
                            }
                            validationForm = putValueInNewForm(request, mapping, "wgUser", users, 2, domain, includeValueDN);
                        } else {
                            validationForm = putValueInNewForm(request, mapping, "user", users, 1, domain, "");
                        }
                        validationForm.set("techSelectedCG", getMappedUniqueCGNamesForDomain(request, serverEnv));
                        validationFormArray[i + 1] = validationForm;

                    }

                    break;
                }
                case 101: {

                    // Custom-group ids come separated by semicolons, and each must parse as a
                    // long. getDomainNameMapping returns MultiHashMaps under "key" (domain to ids)
                    // and "value" (domain to names). One form is built per domain.
                    targetArray = includeValue.split(";");
                    int i = 0;
                    ArrayList targets = new ArrayList();
                    for (int a = 0; a < targetArray.length; a++) {
                        targets.add(Long.valueOf(targetArray[a].trim()));
                    }

                    logger.log(Level.FINE, "Target CustomGroup..cgids->{0} ", new Object[]{targets});

                    HashMap domainNameMapping = AnnouncementUtil.getInstance().getDomainNameMapping(targets);
                    MultiHashMap domainVsResourceId = (MultiHashMap) domainNameMapping.get("key");
                    MultiHashMap domainVsResourceName = (MultiHashMap) domainNameMapping.get("value");


                    formLength = domainVsResourceId.size();
                    logger.log(Level.FINE, "domain vs cgID..-> {0}", new Object[]{domainNameMapping});
                    Iterator domainNames = domainVsResourceId.keySet().iterator();
                    validationFormArray = new DynaActionForm[formLength + 1];
                    validationFormArray[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");// for general information validationformArray[0]

                    while (domainNames.hasNext()) {
                        // Iteratively add the validationForms
                        String domain = (String) domainNames.next();
                        List idList = (List) domainVsResourceId.getCollection(domain);
                        List nameList = (List) domainVsResourceName.getCollection(domain);

                        // Each list's bracketed toString text is flattened: ids joined by ';' and
                        // names by ','. Ids [11, 12] become "11;12", and names [Sales, Ops] become
                        // "Sales,Ops".
                        String ids = Arrays.toString(idList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ";");
                        String names = Arrays.toString(nameList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ",");


                        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

                        // Non-AD domains are given environment type 2; for AD domains envType
                        // keeps whatever value it already holds.
                        boolean isADDomain = SoMHandler.getInstance().isADDomain(domain, customerId);
                        if (!isADDomain) {

                            envType = 2;
                        }


                        // Names go into includeValue and the semicolon id list into
                        // includeValueDN. The counter i tracks filled slots separately from the
                        // key iterator.
                        validationForm = putValueInNewForm(request, mapping, includeType, names, envType, domain, ids);
                        validationFormArray[i + 1] = validationForm;
                        i++;

                    }
                    break;

                }

            }

            // The rebuilt array and its count are written back before constructConfigProps reads
            // the form. The count is one less than the array length in the domain, branch and
            // custom-group cases and equal to it in the user case.
            multipleConfigForm.set("VALIDATION_LOGIC", (Object[]) validationFormArray);
            multipleConfigForm.set("VALIDATION_LOGIC_COUNT", formLength);

            // This modify flag may have been lowered above, so a target change is built as an add.
            prop = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, modify);

            // The updated form goes back into the session under MULTIPLE_CONFIG.
            WebclientAPIFactoryProvider.getSessionAPI().addToSession(request, "MULTIPLE_CONFIG", multipleConfigForm);
            ConfigRequestHandler crh = new ConfigRequestHandler();

            // Action 4, with collectionId, targetChanged and the current time, updates the
            // existing collection; action 2 creates a new one. createAnnouncementTask logs these
            // same codes as the modified-collection and new-collection persist-and-deploy
            // requests.
            if (modify == true) {
                prop.put("collectionId", collectionId);
                prop.put("targetChanged", Boolean.valueOf(true));
                prop.put("time", SyMUtil.getCurrentTime());
                prop = crh.handleRequest(4, prop);



            } else {
                prop = crh.handleRequest(2, prop);
            }
            collectionId = AnnouncementUtil.getInstance().getCollectionID(prop);

            logger.log(Level.INFO, "{0}-{1} Announcement created.. collectionId->{2}", new Object[]{"AnnouncementAPI", sourceMethod, collectionId});

        } catch (Exception e) {

            logger.log(Level.SEVERE, "Exception Occur in add or modify Announcement.. debugValue=" + debug + " & validationform :: " + validationForm, e);
            status = false;
        }

        // status and deleteParent are added after the try, so the caller finds them whether or not
        // the catch above ran.
        prop.put("status", status);

        prop.put("deleteParent", deleteParent);


        return prop;
    }

    /**
     * Passes environmentValue as includeValueDN too, for targets whose DN field just repeats the
     * domain.
     */
    private DynaActionForm putValueInNewForm(HttpServletRequest request, ActionMapping mapping, String includeType, String includeValue, Integer environmentType, String environmentValue) throws Exception {

        return putValueInNewForm(request, mapping, includeType, includeValue, environmentType, environmentValue, environmentValue);
    }

    /**
     * Builds one blank VALIDATION_LOGIC form and fills it with trimmed values. Each String
     * argument must be non-null, because trim on null throws, and the exception is rethrown
     * wrapped in a new Exception. techSelectedCG holds the custom groups mapped to the current
     * login for environmentValue.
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
            String cgName = getMappedUniqueCGNamesForDomain(request, environmentValue);
            validationForm.set("techSelectedCG", cgName);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while putValueInNewForm ...", e);
            throw new Exception(e);
        }
        return validationForm;
    }

    /**
     * Concatenates the names of the custom groups mapped to the current login for the domain, with
     * no separator; groups GA and GB give "GAGB". Returns an empty string unless
     * isTechMappedWithCG equals "true", ignoring case, as a parameter or attribute, or when the
     * mapping lookup returns null.
     */
    private String getMappedUniqueCGNamesForDomain(HttpServletRequest request, String domain) {
        String cgNames = "";
        Boolean isTechMappedWithCG = Boolean.valueOf(getValueFromRequest(request, "isTechMappedWithCG"));
        if (isTechMappedWithCG) {
            Long loginID = SYMClientUtil.getLoginId(request);
            ArrayList customGrpDomainList = (ArrayList) DCCoreUserHandler.getUserMappingCG(loginID, false, domain);
            if (customGrpDomainList != null) {
                for (Iterator iterator = customGrpDomainList.iterator(); iterator.hasNext();) {
                    Hashtable customGpHash = (Hashtable) iterator.next();
                    cgNames = cgNames + (String) customGpHash.get("CUSTOM_GP_NAME");
                }
            }
        }
        return cgNames;
    }

    /**
     * Creates or modifies an announcement from JSON parameters: "details" holds the title, message
     * and times, and "targetDetails" holds the domains and their user lists. It builds new Struts
     * forms, fills them through parseJSONPopulateForm, removes the previous collection if the
     * targets changed, persists through ConfigRequestHandler and schedules delivery. Failures
     * propagate to the caller. On success no fields are added to the returned object.
     */
    public JSONObject createAnnouncementTask(APIRequest apiRequest) throws Exception {
        String sourceMethod = "AnnouncementAPIDataCollector::createAnnouncementTask";
        JSONObject announJSONRespObj = new JSONObject();
        HttpServletRequest request = apiRequest.getHttpServletRequest();
        Map parameterList = apiRequest.getParameterList();
        if (!hasToolsWriteRole(parameterList, sourceMethod, "Announcement Operations ", announJSONRespObj)) {
            return announJSONRespObj;
        }
        JSONObject announcementJSON = new JSONObject();
        Object targetDetails = parameterList.get(RequestKeys.TARGET_DETAILS);
        String isModify = (String) parameterList.get(RequestKeys.IS_MODIFY);
        String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
        ArrayList<String> operationTokenList = new ArrayList<String>();
        // The collection_id string is recorded only when isModify equals "true", ignoring case. It
        // identifies the collection that is compared, deleted or updated below.
        if (isModify != null) {
            if (isModify.equalsIgnoreCase("true")) {
                String collID = (String) parameterList.get("collection_id");
                operationTokenList.add(collID);
            }
        }

        // Repackages the parameters under the keys parseJSONPopulateForm reads; there, details and
        // Target_Details must be JSONObjects.
        announcementJSON.put("IS_MODIFY", isModify);
        announcementJSON.put("details", parameterList.get("details"));
        announcementJSON.put("Target_Details", targetDetails);
        announcementJSON.put("USER_NAME", userName);
        Object result = null;
        try {
            Long userId = (Long) parameterList.get("userid");
            logger.log(Level.INFO, "{0} :: Invoked for JSONObject --> {1}", new Object[]{sourceMethod, announcementJSON.toString()});
            //Construct ModuleConfig Object
            ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
            // The ModuleConfig is also stored as an attribute, and configName is set and read
            // straight back, so the forms built below are the ANNOUNCEMENT ones.
            request.setAttribute("moduleConfig", moduleConfig);
            request.setAttribute("configName", "ANNOUNCEMENT");
            String configName = (String) request.getAttribute("configName");
            //Construct Config Form Object
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
            DynaActionForm[] singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
            FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
            singleConfigForm[0] = formClass.initializeBean();
            //Parse the JSON request and populate form and request attributes
            HashMap targetDetail = parseJSONPopulateForm(announcementJSON, request, singleConfigForm, multipleConfigForm);

            //Get the Target form
            DynaActionForm[] targetFormArray = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");

            //Get the required request attributes
            String configType = (String) request.getAttribute("configType");
            String includeValue = (String) request.getAttribute("includeValue");
            String environmentValue = (String) request.getAttribute("environmentValue");
            String environmentType = (String) request.getAttribute("environmentType");
            String includeType = (String) request.getAttribute("includeType");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));
            multipleConfigForm.set("CONFIG_TYPE", configType);
            multipleConfigForm.set(configName, singleConfigForm);
            multipleConfigForm.set("CURRENT_CONFIG", configName);
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // In MSP mode the customer id is replaced by the one looked up from the accountName
            // request attribute.
            if (isMSP) {
                String customerName = (String) request.getAttribute("accountName");
                Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerName);
                customerID = (Long) customerInfo.get("CUSTOMER_ID");
            }

            multipleConfigForm.set("CUSTOMER_ID", customerID);

            String[] validDomains = environmentValue.split(",");
            int envType[] = new int[validDomains.length];
            for (int i = 0; i < validDomains.length; i++) {
                envType[i] = domainEnvironmentType(validDomains[i]);
            }


            Boolean modify = Boolean.valueOf(false);
            Boolean deleteParent = Boolean.valueOf(false);

            // The modify path runs only for the exact string "true". editAnnouncement compares
            // stored and new targets. When they differ, the old collection is deleted first and
            // the request goes on as an add, so the recorded id is not used for an update.
            if ("true".equals(isModify)) {
                modify = Boolean.valueOf(true);
                Long parentCollectionId = (Long) parameterList.get(RequestKeys.PARENT_COLL_ID);
                deleteParent = editAnnouncement(operationTokenList, includeValue, includeType, deleteParent, parentCollectionId);

                if (deleteParent != null && deleteParent == true) {
                    modify = Boolean.valueOf(false);
                    String collId = operationTokenList.get(0);
                    List id = new ArrayList();
                    id.add(Long.valueOf(collId));
                    deleteAnnouncement(id, request, userId);
                }
            }

            int targetType = 0;
            if (configType.equalsIgnoreCase("Domain")) {
                targetType = 5; //Domain 
            } else if (configType.equalsIgnoreCase("Branch")) {
                targetType = 7; //Branch 
            } else if (configType.equalsIgnoreCase("CustomGroup")) {
                targetType = 101; //CG
            } else if (configType.equalsIgnoreCase("user")) {
                targetType = 2; //user 
            }
            // Domain names from targetDetail set both the array size and the slot order. HashMap
            // key order is unspecified, so the slot order need not follow the request.
            Object domain[] = targetDetail.keySet().toArray();

            // Only the user case builds forms; the domain and branch cases leave the default
            // array.
            switch (targetType) {
                case 5: // Domain 
                {
                    break;
                }
                case 7: {
                    break;
                }
                case 2: {
                    targetFormArray = new DynaActionForm[domain.length + 1];
                    targetFormArray[0] = SYMConfigUtil.getDynaActionForm(moduleConfig, "VALIDATION_LOGIC");// for general information validationformArray[0]

                    // Workgroup domains get includeValueDN holding the domain once per user,
                    // joined by ';'; users a,b in WG give "WG;WG". includeType then takes
                    // configType for every domain, and environmentType is set to 2 on each form.
                    // The request attributes set in the loop are overwritten for each domain,
                    // leaving the last domain's values.
                    for (int i = 0; i < targetDetail.size(); i++) {
                        DynaActionForm targetForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "VALIDATION_LOGIC");
                        targetForm.set("environmentValue", domain[i].toString());
                        boolean adDomain = SoMHandler.getInstance().isADDomain(domain[i].toString(), CustomerInfoUtil.getInstance().getCustomerId());
                        if (!adDomain) {
                            targetForm.set("includeType", "wgUser");
                            String includeValueDN = domain[i].toString();
                            String[] includeValues = targetDetail.get(domain[i].toString()).toString().split(",");
                            for (int j = 1; j < includeValues.length; j++) {

                                includeValueDN = includeValueDN + ";" + domain[i].toString();

                            }
                            targetForm.set("includeValueDN", includeValueDN);
                        }
                        targetForm.set("includeType", configType);
                        targetForm.set("includeValue", targetDetail.get(domain[i].toString()));
                        request.setAttribute("setTargetValues", "true");
                        request.setAttribute("includeValue", targetDetail.get(domain[i].toString()));
                        request.setAttribute("includeDomain", domain[i].toString());
                        targetForm.set("environmentType", 2);
                        targetForm.set("environmentValue", domain[i].toString());
                        targetFormArray[i + 1] = targetForm;
                    }
                    break;
                }
            }

            logger.log(Level.INFO, "Target Form created of length - {0}", targetFormArray.length);
            // envType repeats the environment type around a semicolon, e.g. "1;1" when
            // environmentType is "1". setTargetForm receives the leading general form.
            request.setAttribute("envType", environmentType + ";" + environmentType);
            ConfigurationUtil.getInstance().setTargetForm(request, targetFormArray[0], configName, configType);
            multipleConfigForm.set("VALIDATION_LOGIC", (Object[]) targetFormArray);
            // Here the count equals the full array length, general form included.
            multipleConfigForm.set("VALIDATION_LOGIC_COUNT", targetFormArray.length);
            multipleConfigForm.set("LABEL", "ANNOUNCEMENT");
            // The form is stored in the session before constructConfigProps runs, and that call
            // gets the modify flag as it stands after the target comparison.
            WebclientAPIFactoryProvider.getSessionAPI().addToSession(request, "MULTIPLE_CONFIG", multipleConfigForm);
            Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, modify.booleanValue());
            logger.log(Level.INFO, "Collection properties created");
            ConfigRequestHandler crh = new ConfigRequestHandler();

            DataObject collDO = null;
            Properties collProps = null;
            // actionToPerform must be an Integer in the constructed properties. With 2, a modify
            // updates the existing collection through action 4, using the collection_id value, and
            // an add deploys through action 2. Any other value only persists, through action 1,
            // even for a modify.
            Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");

            addCollProps.setProperty("CONFIG_TYPE", configType);

            if (modify == Boolean.TRUE.booleanValue() && actionToPerform.intValue() == 2) {
                Long collectionId = Long.valueOf(operationTokenList.get(0));
                addCollProps.put("collectionId", collectionId);
                addCollProps.put("targetChanged", Boolean.valueOf(true));
                addCollProps.put("time", SyMUtil.getCurrentTime());
                logger.log(Level.INFO, "PERSIST_AND_DEPLOY_MODIFIED_COLLECTION request handler invoked for collection id - {0}", new Object[]{collectionId});
                collProps = crh.handleRequest(4, addCollProps);
            } else if (actionToPerform.intValue() == 2) {
                logger.log(Level.INFO, "PERSIST_AND_DEPLOY_COLLECTION request handler invoked");
                collProps = crh.handleRequest(2, addCollProps);
            } else {
                logger.log(Level.INFO, "PERSIST_COLLECTION request handler invoked");
                collProps = crh.handleRequest(1, addCollProps);
            }
            // addOndemandTask reads CONFIG_TYPE and collectionId from the properties the handler
            // returned.
            addOndemandTask(collProps);
            collDO = (DataObject) collProps.get("collectionDO");
            Long collectionID = Long.valueOf(AnnouncementUtil.getInstance().getCollectionID(collProps));

            if (collDO != null && !collDO.isEmpty()) {
                Row collectionRow = collDO.getRow("Collection");
                Long collectionID1 = (Long) collectionRow.get("COLLECTION_ID");
                LinkedHashMap details = new LinkedHashMap();
                details.put("COLLECTIONID", collectionID1);
            }
        } catch (DCAPIException dcapie) {
            throw dcapie;
        } catch (Exception e) {
            throw e;
        }
        return announJSONRespObj;
    }

    /**
     * Turns the JSON details into form values and the target JSON into a map from domain to users,
     * then writes the combined target description into request attributes. Only domains that
     * getManagedDomain resolves and that have resource rows for the customer are kept. The others
     * are gathered in invalidDomains and logged, and if no domain remains, an API exception with
     * status 400 is raised.
     */
    private HashMap parseJSONPopulateForm(JSONObject announcementJSON, HttpServletRequest request, DynaActionForm[] singleConfigForm, DynaActionForm multipleConfigForm) throws DCAPIException, Exception {
        String sourceMethod = "configObjectValues";
        HashMap targetDetail = new HashMap();
        try {
            logger.log(Level.INFO, "{0} :: Invoked for JSONObject - {1}", new Object[]{sourceMethod, announcementJSON.toString()});

            JSONObject details = (JSONObject) announcementJSON.get("details");

            // START_TIME must be a Long in the JSON. It is replaced by its text in the
            // "dd-MM-yyyy, HH:mm" pattern before being copied into the form.
            Long fromDate = (Long) details.get("START_TIME");
            String fromDateString = DateTime.longdateToString(fromDate, "dd-MM-yyyy, HH:mm");
            details.put("START_TIME", fromDateString);
            String toDateString = null;
            String fromDat = null;
            String message = details.getString("MESSAGE");
            // Backslash-escaped quotes in MESSAGE and TITLE become plain quotes. The
            // encode-then-decode pair passes the text through UTF-8 URL encoding and back.
            message = message.replace("\\\"", "\"");
            message = URLDecoder.decode(URLEncoder.encode(message, "UTF-8"), "UTF-8");
            details.put("MESSAGE", message);
            String title = details.getString("TITLE");
            title = title.replace("\\\"", "\"");
            title = URLDecoder.decode(URLEncoder.encode(title, "UTF-8"), "UTF-8");
            details.put("TITLE", title);
            // A zero END_TIME puts fromDat, which is never assigned, so the value is null.
            // org.json's put removes a key given null, so populateForm sets no end time. Any other
            // value must parse as a long and is formatted like START_TIME.
            if (Long.valueOf(details.get("END_TIME").toString()).longValue() != 0L) {
                Long toDate = Long.valueOf(details.get("END_TIME").toString());
                toDateString = DateTime.longdateToString(toDate, "dd-MM-yyyy, HH:mm");
                details.put("END_TIME", toDateString);
            } else {
                details.put("END_TIME", fromDat);
            }
            // Each remaining key of details is copied as a string into the ANNOUNCEMENT form, so
            // it must be a property of that form or set throws. CREATED_BY is then set to a fixed
            // system user name.
            populateForm(details, singleConfigForm);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.valueOf(false));
            singleConfigForm[0].set("CREATED_BY", "SDP-SYSTEM-USER");

            JSONObject targetDetailsObject = (JSONObject) announcementJSON.get("Target_Details");

            // Only one group is read, in the priority Domain, Branch, CustomGroup. Each element,
            // whatever its group, is read as an object with Domain_Name and a "user" array. With
            // none of these keys the loop does nothing, and the empty map leads to the 400 error
            // below.
            JSONArray targetType = new JSONArray();
            if (targetDetailsObject.has("Domain")) {
                targetType = (JSONArray) targetDetailsObject.get("Domain");
                request.setAttribute("includeType", "User");
            } else if (targetDetailsObject.has("Branch")) {
                targetType = (JSONArray) targetDetailsObject.get("Branch");
            } else if (targetDetailsObject.has("CustomGroup")) {
                targetType = (JSONArray) targetDetailsObject.get("CustomGroup");
            }

            String domainName = null;
            String domainNBName = null;
            String includeValue = null;
            String envValue = null;
            String domainCheck = null;
            String invalidDomains = null;
            DataObject data = null;
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

            for (int i = 0; i < targetType.length(); i++) {
                String targetList = null;
                JSONObject target = (JSONObject) targetType.get(i);

                domainName = (String) target.get("Domain_Name");
                // The name is resolved to the managed domain name, then checked by fetching
                // resource rows for it under the current customer; an empty result marks it
                // Failed.
                domainNBName = SoMADUtil.getInstance().getManagedDomain(domainName);
                logger.log(Level.INFO, "getManagedDomain : {0} = {1}", new Object[]{domainName, domainNBName});
                data = ResourceDataProvider.getResourceRowsAlone(domainNBName, domainNBName, customerID);
                domainCheck = validateDomain(data, domainNBName);

                if (domainCheck.equalsIgnoreCase("Success")) {

                    // Users are joined with commas. An empty user array leaves targetList null, so
                    // no map entry is made for that domain.
                    JSONArray targets = (JSONArray) target.get("user");
                    for (int j = 0; j < targets.length(); j++) {
                        targetList = targetList == null ? targets.getString(j) : targetList + "," + targets.getString(j);
                    }

                    // When the same managed domain appears again, its new users are merged into
                    // the existing entry and those already present are skipped. Existing
                    // "alice,bob" plus new "bob,carol" gives "alice,bob,carol".
                    if (envValue != null && Arrays.asList(envValue.split(",")).contains(domainNBName)) {
                        String[] targetListToAppend = targetList.split(",");
                        targetList = String.valueOf(targetDetail.get(domainNBName));
                        for (int j = 0; j < targetListToAppend.length; j++) {
                            if (!targetList.contains(targetListToAppend[j])) {
                                targetList = targetList + "," + targetListToAppend[j];
                            } else {
                                logger.log(Level.INFO, "Removing duplicate target '" + targetListToAppend[j] + "' for domain '" + domainNBName + "'");
                            }
                        }
                        logger.log(Level.INFO, "Changed targets of '" + domainNBName + "' to` '" + targetList + "'");
                    }

                    if (targetList != null) {
                        targetDetail.put(domainNBName, targetList);
                    }
                    // envValue lists each valid domain once, comma-joined, in first-seen order;
                    // that order drives includeValue.
                    if (envValue == null) {
                        envValue = domainNBName;
                    } else if (!Arrays.asList(envValue.split(",")).contains(domainNBName)) {
                        envValue = envValue + "," + domainNBName;
                    }
                    logger.log(Level.INFO, "''{0}'' targets - ''{1}''", new Object[]{domainNBName, targetDetail.get(domainNBName)});
                } else if (domainCheck.equalsIgnoreCase("Failed")) {
                    // Domains without resource rows are collected for the log and error messages
                    // and take no part in the targets.
                    invalidDomains = invalidDomains == null ? domainNBName : invalidDomains + "," + domainNBName;
                }
            }
            // includeValue is built as "domain(users);" for each domain in envValue order. DOM1
            // with alice,bob and DOM2 with carol give "DOM1(alice,bob);DOM2(carol);", the shape
            // compareTargets parses.
            if (!targetDetail.isEmpty()) {
                String envVals[] = envValue.split(",");
                for (int i = 0; i < envVals.length; i++) {
                    String targetList[] = targetDetail.get(envVals[i]).toString().split(",");
                    includeValue = includeValue == null ? envVals[i] + "(" + targetDetail.get(envVals[i]) + ");" : includeValue + envVals[i] + "(" + targetDetail.get(envVals[i]) + ");";
                }
            }
            if (targetDetail.isEmpty()) {
                DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Announcement is not applied to users of " + invalidDomains + " because these domains are not available in Desktop Central", 400);
            }
            if (invalidDomains == null) {
                logger.log(Level.INFO, "Announcement applied for ''{0}'' users. Target details - {1}", new Object[]{envValue, targetDetail.toString()});
            } else {
                logger.log(Level.INFO, "Announcement not applied for ''{0}'' users. Applied only for ''{1}'' users. Target details changed to {2}", new Object[]{invalidDomains, envValue, targetDetail.toString()});
            }

            // includeDomain is the last domain processed in the loop, whether or not it passed
            // validation.
            request.setAttribute("environmentValue", envValue);
            request.setAttribute("includeValue", includeValue);
            request.setAttribute("includeDomain", domainNBName);

            // setRequestAttributes runs last and does not touch environmentValue or includeValue,
            // so the values set above remain.
            setRequestAttributes(request);
        } catch (DCAPIException dcapie) {
            throw dcapie;
        } catch (Exception e) {
            throw e;
        }
        return targetDetail;
    }

    /**
     * Copies each key of detail into form 0 as its toString value. If the form lacks a property,
     * set throws and the exception is rethrown.
     */
    private void populateForm(JSONObject detail, DynaActionForm[] singleConfigForm) throws DCAPIException, Exception {
        String sourceMethod = "populateForm";
        try {
            logger.log(Level.INFO, "{0} :: Invoked for JSONObject - {1}", new Object[]{sourceMethod, detail});
            Iterator keys = detail.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                singleConfigForm[0].set(key, detail.get(key).toString());
                logger.log(Level.INFO, "{0} - {1}", new Object[]{key, detail.get(key).toString()});
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns 1 for a managed AD domain and 2 for a domain that is unknown or not AD. Exceptions,
     * such as a missing IS_AD_DOMAIN value, are printed and leave the default 1.
     */
    private int domainEnvironmentType(String environmentValue) throws DCAPIException {
        int resourceType = 1;
        String sourceMethod = "domainEnvironmentType";
        try {
            logger.log(Level.INFO, "{0} :: Invoked for environmentValue - {1}", new Object[]{sourceMethod, environmentValue});
            Properties domainProps = SoMHandler.getInstance().getManagedDomainInfo(environmentValue);
            if (domainProps == null) {
                resourceType = 2;
            } else {
                Boolean isADDomainString = (Boolean) domainProps.get("IS_AD_DOMAIN");
                boolean isADDomain = isADDomainString.booleanValue();
                if (!isADDomain) {
                    resourceType = 2;
                }
            }
            logger.log(Level.INFO, environmentValue + " - " + resourceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceType;
    }

    /**
     * For CONFIG_TYPE "computer", an on-demand task starts only when the target resources fit
     * within NO_OF_COMPUTER_PER_LOT from apply-now parameters 9; with a lot of 50, 40 targets
     * start it and 60 do not. For "user" the announcement is shown to its targets, and other types
     * only log. CONFIG_TYPE must be non-null.
     */
    private void addOndemandTask(Properties collProps) throws DCAPIException, Exception {
        String sourceMethod = "addOnDemandTask";
        try {
            Long collectionID = (Long) collProps.get("collectionId");
            logger.log(Level.INFO, "{0} :: Invoked for collectionId - {1}", new Object[]{sourceMethod, collectionID});
            String configType = (String) collProps.get("CONFIG_TYPE");
            List resList = null;
            if (configType.equalsIgnoreCase("computer")) {
                resList = CollectionUtil.getTargetResourceIds(collectionID);
                Hashtable applyNowParam = ConfigurationUtil.getInstance().getApplyNowParams(9);
                int no_Of_Lots = ((Integer) applyNowParam.get("NO_OF_COMPUTER_PER_LOT")).intValue();
                if (resList.size() <= no_Of_Lots) {
                    ConfigHandler confHandler = new ConfigHandler();
                    confHandler.initiateOnDemandTask(collectionID, resList);
                }

            } else if (configType.equalsIgnoreCase("user")) {
                AnnouncementUtil.getInstance().showAnnouncementToMultipleTarget(collectionID.longValue());
            }
            logger.log(Level.INFO, "Added OnDemand");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns true when the old and new targets, both in "domain(users);" form, name the same
     * domains with the same users in any order. "D1(a,b);" and "D1(b,a);" match, and so do
     * "D1(a);D2(b);" and "D2(b);D1(a);". A different entry count, a new domain missing from the
     * old targets, or any parse error gives false.
     */
    private Boolean compareTargets(String oldTarget, String newTarget) throws DCAPIException {
        String sourceMethod = "compareTargets";
        Boolean check = Boolean.valueOf(true);
        HashMap oldTargets = new HashMap();
        HashMap newTargets = new HashMap();
        try {
            logger.log(Level.INFO, "{0} :: Invoked for old Targets - {1}, and new Targets - {2}", new Object[]{sourceMethod, oldTarget, newTarget});
            String[] oldTargetsDomain = oldTarget.split(";");
            String[] newTargetsDomain = newTarget.split(";");
            String domains = null;
            if (oldTargetsDomain.length == newTargetsDomain.length) {
                for (int i = 0; i < oldTargetsDomain.length; i++) {
                    String oldDomainUsers = oldTargetsDomain[i];
                    String newDomainUsers = newTargetsDomain[i];
                    String oldDomain = oldDomainUsers.substring(0, oldDomainUsers.indexOf("("));
                    String oldUsers = oldDomainUsers.substring(oldDomainUsers.indexOf("(") + 1, oldDomainUsers.indexOf(")"));
                    String newDomain = newDomainUsers.substring(0, newDomainUsers.indexOf("("));
                    String newUsers = newDomainUsers.substring(newDomainUsers.indexOf("(") + 1, newDomainUsers.indexOf(")"));
                    oldTargets.put(oldDomain, oldUsers);
                    newTargets.put(newDomain, newUsers);
                    domains = domains == null ? newDomain : domains + "," + newDomain;
                }
                String[] newDomains = domains.split(",");
                String oldDomUsers[], newDomUsers[];
                for (int i = 0; i < newDomains.length && check.booleanValue(); i++) {
                    oldDomUsers = oldTargets.get(newDomains[i]).toString().split(",");
                    newDomUsers = newTargets.get(newDomains[i]).toString().split(",");
                    Arrays.sort(oldDomUsers);
                    Arrays.sort(newDomUsers);
                    check = Boolean.valueOf(Arrays.equals(oldDomUsers, newDomUsers));
                }
            } else {
                check = Boolean.valueOf(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            check = Boolean.valueOf(false);
        }
        return check;
    }

    /**
     * Sets the fixed attributes that createAnnouncementTask reads after parsing: configType
     * "user", includeType "User", environmentType "1" and configName ANNOUNCEMENT. It also marks
     * the session action as add and loads the configuration params for ANNOUNCEMENT's config id. A
     * failure is printed and ignored, and attributes set before it remain.
     */
    private void setRequestAttributes(HttpServletRequest request) {
        String sourceMethod = "setRequestAttributes";
        try {
            logger.log(Level.INFO, sourceMethod + " :: Invoked");
            request.setAttribute("moduleConfig", "createConfiguration");
            request.setAttribute("environmentType", "1");
            request.setAttribute("accountName", "");
            request.setAttribute("includeType", "User");
            request.setAttribute("configName", "ANNOUNCEMENT");
            request.setAttribute("configType", "user");
            request.setAttribute("loginName", "SDP-SYSTEM-USER");
            request.setAttribute("server_env", "");
            request.setAttribute("state", "ApplyNow");
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("SOM_DEFINED", Boolean.valueOf(SoMUtil.getInstance().isSoMDefined()));
            request.setAttribute("isDemoMode", isDemoMode);
            WebclientAPIFactoryProvider.getSessionAPI().addToSession(request, "action", "add");

            String configName = (String) request.getAttribute("configName");
            int configID = SYMConfigUtil.getConfigID(configName);
            Properties cfgParams = ConfigUtil.getConfigurationParams(new Integer(configID));
            request.setAttribute("configParams", cfgParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a modify keeps the same targets. The stored target type must equal
     * includeType exactly, and compareTargets must accept the stored and new targets. Any
     * difference returns true (delete and recreate); otherwise the passed deleteParent value is
     * returned. An empty token list or a failed lookup is printed and also returns the passed
     * value.
     */
    private Boolean editAnnouncement(ArrayList<String> operationTokenList, String includeValue, String includeType, Boolean deleteParent, Long parentCollectionId) throws DCAPIException {
        String sourceMethod = "editAnnouncement";
        if (!operationTokenList.isEmpty()) {
            parentCollectionId = Long.valueOf(Long.valueOf(operationTokenList.get(0)).longValue());
        }
        Long collectionId = null;
        Boolean modify = false;
        try {
            logger.log(Level.INFO, "{0} :: Invoked", sourceMethod);
            collectionId = Long.valueOf(Long.valueOf(operationTokenList.get(0)).longValue());
            modify = true;
            parentCollectionId = collectionId;
            HashMap oldTargetDetails = AnnouncementUtil.getInstance().getTargets(collectionId.longValue());
            String oldTargetType = (String) oldTargetDetails.get("targetType");
            String oldTargets = (String) oldTargetDetails.get("targets");
            Boolean includeValueCheck = compareTargets(oldTargets, includeValue);
            if ((oldTargetType.equals(includeType)) && (includeValueCheck.booleanValue())) {
                logger.log(Level.INFO, "Targets are the same. deleteParent = {0}, isModify = {1}", new Object[]{deleteParent, modify});
            } else {
                deleteParent = Boolean.valueOf(true);
                logger.log(Level.INFO, "Targets changed. Delete Old Announcement with collectionID {0} and create like new Announcement. deleteParent = {1}, isModify = {2}", new Object[]{collectionId, deleteParent, modify});
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteParent;
    }

    /**
     * Returns "Success" when the DataObject holds rows and "Failed" when it is empty. A null
     * DataObject or other error is rethrown to parseJSONPopulateForm.
     */
    private String validateDomain(DataObject data, String environmentValue) throws Exception {
        String sourceMethod = "validateDomain";
        String domainStatus = "Success";
        try {
            if (data.isEmpty()) {
                domainStatus = "Failed";
            }
            logger.log(Level.INFO, "{0} :: {1} - {2}", new Object[]{sourceMethod, environmentValue, domainStatus});
        } catch (Exception e) {
            domainStatus = "Failed";
            throw e;
        }
        return domainStatus;
    }

    /**
     * A request parameter wins over an attribute of the same name. An attribute is converted with
     * String.valueOf, and null is returned when neither exists.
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
     * Parses the object's string form as JSON and raises a 400 API error through DCAPIUtil when
     * Target_Details has no keys. A missing Target_Details makes get throw a JSONException.
     */
    private JSONObject checkTargetDetails(Object announcementObject) throws DCAPIException, Exception {
        String sourceMethod = "checkTargetDetails";
        logger.log(Level.INFO, sourceMethod + " :: Invoked");
        JSONObject announcementJSON = new JSONObject(announcementObject.toString());
        JSONObject targetJSON = (JSONObject) announcementJSON.get("Target_Details");
        if (targetJSON.length() == 0) {
            DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Target_Details is empty", 400);
        }
        return announcementJSON;
    }

    /**
     * Deletes one or more collections named by comma-separated ids in collection_id, then builds a
     * message from their titles using the singular or plural "deleted" text. On error the
     * exception is logged and the response is returned without a status entry.
     */
    public JSONObject deleteAnnouncementTask(APIRequest apiRequest) {
        String sourceMethod = "AnnouncementAPIDataCollector::deleteAnnouncementTask";
        String sourceClass = "";
        JSONObject announJSONRespObj = new JSONObject();
        HttpServletRequest request = apiRequest.getHttpServletRequest();
        Map parameterList = apiRequest.getParameterList();
        String collID = (String) parameterList.get(RequestKeys.COLLECTION_ID);
        if (!hasToolsWriteRole(parameterList, sourceMethod, "System Manager Operations", announJSONRespObj)) {
            return announJSONRespObj;
        }
        String responseString = "";

        try {

            Long userId = (Long) parameterList.get("userid");

            String[] collectionId = collID.split(",");
            logger.log(Level.INFO, "{0}-{1} Invoked for collectionIds->{2}", new Object[]{sourceClass, sourceMethod, request.getParameter("collectionID")});
            List colectionArray = new ArrayList();
            // Each piece must be a plain long; "5, 6" fails on the space before any collection is
            // deleted.
            for (String collectionId1 : collectionId) {
                colectionArray.add(Long.valueOf(collectionId1));
            }


            deleteAnnouncement(colectionArray, request, userId);

            String title = "";
            for (Iterator iterator = colectionArray.iterator(); iterator.hasNext();) {
                Long collectionID = null;
                try {
                    collectionID = (Long) iterator.next();
                    String heading = (String) AnnouncementUtil.getInstance().getAnnouncementDetail(collectionID, 1);
                    // Titles are joined with ", ". Any comma in the result, whether from two
                    // titles or one title that has a comma, selects the plural message. A failed
                    // title lookup is logged and that id is left out.
                    title = title + (title == "" ? heading : ", " + heading);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while get Title for this collectionID:" + collectionID, ex);
                }
            }
            if (!title.trim().equals("")) {
                responseString = "\"" + title + "\" " + I18N.getMsg("dc.conf.conf_util.has_del", new Object[0]);
                if (title.contains(",")) {
                    responseString = "\"" + title + "\" " + I18N.getMsg("dc.conf.conf_util.hav_del", new Object[0]);
                }

            }
            announJSONRespObj.put("status", responseString);
            logger.log(Level.INFO, "{0}-{1} Announcement Deleted successfully ", new Object[]{sourceClass, sourceMethod});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occur in delete ANNOUNCEMENT....", e);
        }

        return announJSONRespObj;
    }

    /**
     * For each id, the status is changed to 4 and an on-demand task is set. Then all ids and the
     * user id go together to ConfigRequestHandler action 9. Each element must be a Long, and the
     * first failure propagates and stops the remaining ids.
     */
    private void deleteAnnouncement(List collectionIds, HttpServletRequest request, Long userID) throws Exception {
        logger.log(Level.INFO, "{0}:: Invoked for collectionIds->{1}", new Object[]{"deleteAnnouncement", collectionIds});
        for (Iterator iterator = collectionIds.iterator(); iterator.hasNext();) {
            Long id = (Long) iterator.next();
            AnnouncementUtil.getInstance().changeAnnouncementStatus(4, id);

            AnnouncementUtil.getInstance().setOnDemandTask(request, id);
        }
        Properties prop = new Properties();
        prop.put("collectionIds", collectionIds);
        ConfigRequestHandler crh = new ConfigRequestHandler();
        prop.put("userID", userID);
        crh.handleRequest(9, prop);

    }

    /**
     * Starts or stops one announcement. A status of "stop", ignoring case, changes the status to 2
     * with the stop message; any other value changes it to 3 with the start message. Both messages
     * include the title. A missing or non-numeric collection_id or a null status ends in the
     * catch, which reports "changes failed".
     */
    public JSONObject suspendAnnouncementTask(APIRequest apiRequest) throws JSONException {
        String sourceMethod = "AnnouncementAPIDataCollector::suspendAnnouncementTask";
        HttpServletRequest request = apiRequest.getHttpServletRequest();
        Map parameterList = apiRequest.getParameterList();
        JSONObject announJSONRespObj = new JSONObject();
        if (!hasToolsWriteRole(parameterList, sourceMethod, "Announcement Operations ", announJSONRespObj)) {
            return announJSONRespObj;
        }
        try {
            String collID = (String) parameterList.get(RequestKeys.COLLECTION_ID);
            String status = (String) parameterList.get(RequestKeys.ANNOUN_STATUS);
            String i18n = "dc.tools.announcement.start";
            String responseString = "";

            int changeTo = 3;
            long collectionId = Long.valueOf(collID).longValue();

            logger.log(Level.INFO, "{0} Invoked..", new Object[]{sourceMethod});
            logger.log(Level.INFO, "changeStatus to:::{0},collectionID:::{1} , request coming from {2} page ", new Object[]{status, Long.valueOf(collectionId)});

            if (status.equalsIgnoreCase("stop")) {
                i18n = "dc.tools.announcement.stop";
                changeTo = 2;
            }
            AnnouncementUtil.getInstance().changeAnnouncementStatus(changeTo, collectionId);
            String title = (String) AnnouncementUtil.getInstance().getAnnouncementDetail(collectionId, 1);
            responseString = I18N.getMsg(i18n, new Object[]{title});


            announJSONRespObj.put("status", responseString);

            logger.log(Level.INFO, "{0} Success..", new Object[]{sourceMethod});

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in START / STOP Announcement  ", e);
            announJSONRespObj.put("status", "changes failed");
        }
        return announJSONRespObj;
    }

    /**
     * Checks the Tools_Write role for the loginid parameter. loginid is read through its string
     * form, so a missing value becomes "null" and Long.valueOf throws NumberFormatException to the
     * caller. On failure the error code and remark are written into the given response and false
     * is returned.
     */
    private boolean hasToolsWriteRole(Map parameterList, String sourceMethod, String operations, JSONObject announJSONRespObj) {
        Long loginId = Long.valueOf(String.valueOf(parameterList.get("loginid")));

        Boolean isUserInAnnouncementRole = DMUserHandler.isUserInRole(loginId, "Tools_Write");
        if (!isUserInAnnouncementRole) {
            logger.log(Level.WARNING, "{0} - LoginID {1} is unauthenticated to perform " + operations, new Object[]{sourceMethod, loginId});
            constructJsonErrorResponse(announJSONRespObj, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
            return false;
        }
        return true;
    }

    /**
     * Writes error_code and then error_description. A JSONException is only logged, which can
     * leave the response partly filled.
     */
    private void constructJsonErrorResponse(JSONObject jsonResponse, String errorCode, String errorDesc) {
        String sourceMethod = "RdsApiDataCollector::constructJsonErrorResponse";
        try {
            jsonResponse.put("error_code", errorCode);
            jsonResponse.put("error_description", errorDesc);
        } catch (JSONException je) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while constructing JSON response", je);
        }
    }
}
