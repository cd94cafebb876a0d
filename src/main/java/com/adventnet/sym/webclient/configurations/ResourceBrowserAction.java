/*
 * Serves the resource picker screens of a Struts dispatch action, and the XML tree fragments those
 * screens request. resourceBrowser reads the request parameters and splits the semicolon-separated
 * server_env value into scope, customer and branch. It then loads and filters the candidate
 * resources and passes sorted lists and an error text to a JSP through request and session
 * attributes. getResourceTree and getMembersCount answer tree-expansion calls by writing XML
 * straight to the response and returning null. generateCustomGroupTreeXML does the same for static
 * and dynamic custom groups, while shared helpers sort entries by their "name" key, build the XML
 * and pick localized error messages.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourceBrowserAction extends DispatchAction {

    /**
     * Shared by all handlers. Inside getResourceTree a local PrintWriter with the same name hides
     * it for the rest of the try block.
     */
    private static Logger out = Logger.getLogger(ResourceBrowserAction.class.getName());
    /**
     * Set from the request locale at the start of resourceBrowser, getMembersCount and
     * getResourceTree. As an instance field it holds whichever request set it last.
     */
    Locale locale = null;

    /**
     * Dispatch target that fills the resource browser page. It takes the browser kind from
     * selectType, the scope from server_env and the calling mode from includeValue, includeBrowse
     * and inType. It then loads entries, applies the search filter, sorts, and publishes the lists
     * and errorStr. Every failure becomes errorStr rather than being thrown, and the forward is
     * chosen after the finally block from browser and newDefineTarget.
     */
    public ActionForward resourceBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        // Trace lines collected during the call and written out in one batch by getLoggingDone.
        List LogMessage = new ArrayList();

        locale = request.getLocale();
        String errorStr = "";
        int browser = 0;
        int errorCode = 0;
        String newDefineTarget = "";
        boolean includeRemoteOffice;
        try {
            String includeRemoteOfficeRO = request.getParameter("includeRemoteOffice");
            // Only a case-insensitive "true" turns this on: "TRUE" gives true, while null, "" or
            // "yes" give false.
            includeRemoteOffice = !(includeRemoteOfficeRO == null || !includeRemoteOfficeRO.equalsIgnoreCase("true"));
            
            // The skip flag is raised only outside MSP setups. The finally block sets it back to
            // "false" on every path so it does not outlive this call.
            if(includeRemoteOffice && !CustomerInfoUtil.getInstance().isMSP()){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            
            LogMessage.add("Inside resourceBrowser method ... ");
            Hashtable browserConstants = ConfigurationUtil.getInstance().getBrowserConstants();

            String selectType = request.getParameter("selectType");
            String selectType1 = request.getParameter("selectType1");

            // Copies the display parameters into request attributes and returns the same list with
            // their trace lines appended.
            LogMessage = setRequestAttributes(request, LogMessage);
            newDefineTarget = request.getParameter("newDefineTarget");
            // The table maps a selectType to a number held as a string. An unknown selectType
            // gives null and parseInt throws, and a null selectType makes Hashtable.get throw.
            // Both end in the generic catch with browser still 0, so the plain resourcePage
            // forward is used.
            browser = Integer.parseInt((String) browserConstants.get(selectType));
            
            String searchCriteria = request.getParameter("searchCriteria");

            String incselect = "";
            incselect = request.getParameter("inType");

            String includeValue = request.getParameter("includeValue");
            String includeBrowse = request.getParameter("includeBrowse");
            String serverEnv = request.getParameter("server_env");

            String selectionBox = request.getParameter("selectionBox");
            // Boolean.valueOf yields false for a missing parameter, so the all-resources branches
            // run only when the parameter is "true", ignoring case.
            Boolean isAllResource = Boolean.valueOf(request.getParameter("isAllResource"));

            String includeDynamicCG = request.getParameter("includeDynamicCG");
            request.setAttribute("includeDynamicCG", includeDynamicCG);
            String cgname = request.getParameter("cgname");
            if ((selectionBox != null) && (!selectionBox.equals(""))) {
                request.setAttribute("selectionBox", selectionBox);
            }

            List valueList = new ArrayList();
            List criteriaGroupList = new ArrayList();
            List includeScopeDNList = new ArrayList();
            List scopeDNList = new ArrayList();
            String selectedConfigType = "";

            // Default platform id, replaced by the parameter when present and then forced for two
            // configName values. It is parsed with Integer.parseInt below, so a non-numeric value
            // ends in the generic catch.
            String platFormID = "1";

            if (request.getParameter("platFormID") != null) {
                platFormID = request.getParameter("platFormID");
            }

            String configName = request.getParameter("configName");
            if ((configName != null) && (configName.equalsIgnoreCase("agenttool"))) {
                platFormID = "-1";
            }
            if ((configName != null) && (configName.equalsIgnoreCase("RemoteShutdown"))) {
                platFormID = "5";
            }

            if ((configName != null) && ((configName.equalsIgnoreCase("RemoteShutdown")) || (configName.equalsIgnoreCase("Wake On Lan")))) {
                request.setAttribute("isPMTools", "true");
            }

            boolean somDefined = SoMUtil.getInstance().isSoMDefined();

            String scopeType = "";
            String envValue = "";
            String envvalueClone = "";
            String envType = "";
            Long customerId = null;
            Long branchId = null;

            ArrayList cgIDList = new ArrayList();

            // server_env has the form value;type;customerId;branchId, and only the first part is
            // required. For "CORP;domain;3", envValue is "CORP", scopeType becomes "Domain", the
            // domain GUID is added to scopeDNList and customerId is 3. For "Label1;branch",
            // envvalueClone keeps "Label1" while envValue becomes the domain NetBIOS name for that
            // label. A non-numeric third or fourth part makes Long.valueOf throw into the generic
            // catch.
            if (serverEnv != null && serverEnv.length() > 0) {

                LogMessage.add("Server Env :" + serverEnv);

                String[] env = serverEnv.split(";");
                // Only the first part is trimmed. The type part is matched with contains, so
                // surrounding spaces there do not stop a match, but they do stay in scopeType.
                envValue = env[0].trim();
                if (env.length > 1) {
                    envType = env[1];
                    scopeType = envType;
                    if (envType.contains("branch")) {
                        envvalueClone = envValue;
                        envValue = WANUtil.getInstance().getDomainNBNameFromBranchLabel(envValue);
                    }
                    if (envType.contains("domain")) {
                        scopeType = "Domain";
                        String guid = com.me.dc.server.factory.DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(envValue, CustomerInfoUtil.getInstance().getCustomerId());
                        scopeDNList.add(guid);
                    }
                }

                if (env.length > 2) {
                    customerId = Long.valueOf(env[2]);
                }
                if (env.length > 3) {
                    branchId = Long.valueOf(env[3]);
                }
                request.setAttribute("server_env", serverEnv);
            }
            // cgIDList is still the new empty list on every path here, so the lookup by the cgname
            // parameter always runs.
            if (cgIDList.isEmpty()) {
                cgIDList = getCustomgroupID(cgname);
            }
            // A customer id given in server_env wins; otherwise it is taken from the request.
            if (customerId == null) {
                customerId = MSPWebClientUtil.getCustomerID(request);
            }
            // The branch id is derived from the saved label only when server_env named a branch
            // without a fourth part. By this point envValue already holds the domain name, which
            // is why the label copy is needed.
            if ((branchId == null) && (envType.contains("branch"))) {
                branchId = WANUtil.getInstance().getBranchIdFromBranchLabel(envvalueClone);
            }
            boolean targetDef = false;
            boolean configBrowser = false;

            // The modes are tested in this order. Configuration browser: includeValue and inType
            // are present and empty, and includeBrowse is present and not "true". Include browser:
            // includeBrowse is "true", and the scope from server_env is taken over. Exclude
            // browser: inType and includeValue are both non-empty, and includeBrowse is forced to
            // "false" before the distinguished names are resolved. Otherwise the scope is taken
            // over as in the include case.
            if ((includeValue != null) && (includeValue.equals("")) && ((includeBrowse != null) && (!includeBrowse.equalsIgnoreCase("true"))) && ((incselect != null) && (incselect.equals("")))) {
                LogMessage.add("Invoked for Configuration Browser ");
                configBrowser = true;
            } else if ((includeBrowse != null) && (includeBrowse.equalsIgnoreCase("true"))) {
                LogMessage.add("Invoked for target - Include Browser ");
                targetDef = true;
                incselect = scopeType;
                includeScopeDNList = scopeDNList;
            } else if ((incselect != null) && (includeValue != null) && (incselect.length() != 0) && (includeValue.length() != 0)) {
                LogMessage.add("Invoked for target - Exclude Browser . Include Value " + includeValue);
                targetDef = true;
                includeBrowse = "false";
                int sType = SYMClientUtil.getFilterConstant(scopeType);
                includeScopeDNList = SYMClientUtil.getDistinguishedNameList(envValue, incselect, includeValue, sType, scopeDNList);
            } else {
                incselect = scopeType;
                includeScopeDNList = scopeDNList;
            }
            LogMessage.add("Environment Value :  k" + envValue + "jjjjjj");
            // The all-resources path ignores envValue and somDefined. It builds entries directly
            // for two browser kinds and leaves valueList empty for any other.
            if (isAllResource) {
                // Each entry is a Hashtable keyed by name, domainName and objectGUID so it fits
                // the sorting and page code. The branch label is the name, and the other two keys
                // hold empty strings.
                if (browser == 15) {
                    SYMClientUtil.isUserInAdminRole(request);
                    // Users with the All_Managed_Computer role see every branch. Other users see
                    // only branches whose name, resolved from the label, appears among the remote
                    // offices mapped to their login. A null mapping leaves the allowed list empty,
                    // so no branch is shown.
                    boolean isAllManagedCmpUser=SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
                    if(isAllManagedCmpUser){
                        List temp = WANUtil.getInstance().getBranchToDomainRelList();
                        for (int i = 0; i < temp.size(); i++) {
                            Properties tempProp = (Properties) temp.get(i);
                            Hashtable ht = new Hashtable();
                            ht.put("name", tempProp.get("BRANCH_LABEL"));
                            ht.put("domainName", "");
                            ht.put("objectGUID", "");
                            valueList.add(ht);
                        }    
                    }else{
                        ArrayList roNameScopeList = new ArrayList();
                        List roScopeList = DCCoreUserHandler.getUserMappingRO(SYMClientUtil.getLoginId(request));
                        if(roScopeList != null){
                            for(int m=0; m<roScopeList.size(); m++){
                                Hashtable hash = (Hashtable) roScopeList.get(m);
                                String roName=(String) hash.get("REMOTE_OFF_NAME");                                
                                roNameScopeList.add( roName);
                            }
                        }
                        List temp = WANUtil.getInstance().getBranchToDomainRelList();
                        for (int i = 0; i < temp.size(); i++) {
                            Properties tempProp = (Properties) temp.get(i);
                            String label =(String)tempProp.get("BRANCH_LABEL");
                            String name= WANUtil.getInstance().getBranchNameFromBranchLabel(label);
                            if(roNameScopeList.contains(name)){
                                Hashtable ht = new Hashtable();
                                ht.put("name", label);
                                ht.put("domainName", "");
                                ht.put("objectGUID", "");
                                valueList.add(ht);
                            }
                        }
                    }
                } else if (browser == 8) {
                    // Here the entries carry the domain's NAME, with RESOURCE_TYPE as type and
                    // RESOURCE_ID as objectGUID.
                    List temp = SoMHandler.getInstance().getAllManagedDomains();
                    for (int i = 0; i < temp.size(); i++) {
                        Properties prop = (Properties) temp.get(i);
                        Hashtable ht = new Hashtable();
                        ht.put("name", prop.get("NAME"));
                        ht.put("type", prop.get("RESOURCE_TYPE"));
                        ht.put("objectGUID", prop.get("RESOURCE_ID"));
                        valueList.add(ht);
                    }
                }
            } else if (((browser == 12) || (!envValue.equals(""))) && (somDefined || configBrowser)) {
                // selectedConfigType is still the empty string here; the session value is only
                // read further down.
                valueList = ConfigurationUtil.getInstance().getValueList(browser, envValue, customerId, branchId, selectedConfigType, Integer.parseInt(platFormID), cgIDList, SYMClientUtil.getLoginId(request));

                // A null result does not count as empty here; it is replaced by an empty list
                // after the search step.
                if ((valueList != null) && (valueList.size() <= 0)) {

                    errorStr = getErrorMessage(includeBrowse, selectType1, includeValue);

                }
                // Browser 12 also publishes the demo-mode flags and stores envValue as the user's
                // domain filter.
                if (browser == 12) {
                    setDemoMode(request);
                    setDomainFilterValue(request, envValue);
                }
            }
            // In configuration-browser mode with no environment, the choose-domain text replaces
            // any earlier error, except for browser 13.
            if (configBrowser && envValue.equals("")) {
                if (browser != 13) {
                    errorStr = I18N.getMsg("dc.conf.resbrowser.chose_domain");
                }
            }
            // For every browser but 7, a missing scope outside configuration-browser mode
            // overrides errorStr with the scope message. That message depends on the user's role
            // and the MSP setup.
            if (browser != 7) {
                Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                String userRole = DCCoreUserHandler.getRoleForUser(loginId);

                if (!somDefined && !configBrowser) {
                    errorStr = getScopeMessage(userRole);
                }
            }
            // Case-insensitive substring filter on each entry's name, applied to both lists. For
            // example, "dev" keeps "DEV-PC01" and "mydevice" and drops "Sales-01". An entry
            // without a name throws into the generic catch.
            if ((searchCriteria != null) && (!searchCriteria.equals(""))) {
                LogMessage.add("searchCriteria : " + searchCriteria);
                request.setAttribute("showSearch", "true");
                searchCriteria = searchCriteria.toLowerCase();
                ArrayList criteriaList = new ArrayList();
                String names = "";
                for (int i = 0; i < valueList.size(); i++) {
                    names = (String) ((Hashtable) valueList.get(i)).get("name");
                    if (names.toLowerCase().indexOf(searchCriteria) != -1) {
                        criteriaList.add(valueList.get(i));
                    }
                }
                valueList = criteriaList;
                criteriaList = new ArrayList();
                for (int i = 0; i < criteriaGroupList.size(); i++) {
                    names = (String) ((Hashtable) criteriaGroupList.get(i)).get("name");
                    if (names.toLowerCase().indexOf(searchCriteria) != -1) {
                        criteriaList.add(criteriaGroupList.get(i));
                    }
                }
                criteriaGroupList = criteriaList;

            }
            // The count is taken before sorting. The sort returns a fixed-size list backed by an
            // array, so later code must not add to or remove from valueList.
            int len = 0;
            if (valueList != null) {
                len = valueList.size();
                valueList = getAlphabeticallySortedList(valueList);
                criteriaGroupList = getAlphabeticallySortedList(criteriaGroupList);
            } else {
                valueList = new ArrayList();
            }
            int crilen = criteriaGroupList.size();

            request.setAttribute("valueList", valueList);
            request.setAttribute("criteriaGroupList", criteriaGroupList);
            request.setAttribute("valueListSize", len);
            request.setAttribute("criteriaGroupListSize", crilen);
            request.setAttribute("errorStr", errorStr);

            // The session copies let later requests in the same session reuse the list,
            // environment, platform and search text.
            request.getSession().setAttribute("resourceList", valueList);
            request.getSession().setAttribute("envValue", envValue);

            selectedConfigType = (String) request.getSession().getAttribute("selectedConfigType");
            request.getSession().setAttribute("selectedConfigType", selectedConfigType);
            request.getSession().setAttribute("platFormID", platFormID);
            request.getSession().setAttribute("searchCriteria", searchCriteria);
        } catch (NativeException ex) {
            // Each catch keeps the exception message as the page error. The two product exceptions
            // also keep their error code for the finally block.
            errorStr = ex.getMessage();
            out.log(Level.WARNING, "NativeException occured in resourceBrowser", ex);
            errorCode = ex.getErrorCode();
        } catch (SyMException se) {
            errorStr = se.getMessage();
            out.log(Level.WARNING, "Exception occured in resourceBrowser", se);
            errorCode = se.getErrorCode();
        } catch (Exception ex) {
            errorStr = ex.getMessage();
            out.log(Level.WARNING, "Exception occured in resourceBrowser", ex);
        } finally {
            // Runs on every path, including those where the skip flag was never raised.
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            try {
                // The support link is offered for any error except the choose-domain prompt. The
                // I18N lookup can throw, so it is wrapped separately to keep the rest of the
                // finally block running.
                if (!errorStr.equals("") && !errorStr.equals(I18N.getMsg("dc.conf.resbrowser.chose_domain"))) {
                    request.setAttribute("supportlink", "true");
                }

            } catch (Exception ex) {
                Logger.getLogger(ResourceBrowserAction.class.getName()).log(Level.SEVERE, "Exception in finally", ex);
            }
            // Error code 1014 replaces the support link with the edit-credential flag.
            if (errorCode == 1014) {
                request.setAttribute("supportlink", "false");
                request.setAttribute("editCredential", "true");
            }
            // Set again here because the catch blocks may have changed errorStr after it was first
            // stored in the try block.
            request.setAttribute("errorStr", errorStr);
            // The collected trace is written at WARNING on every path, and written again at FINEST
            // after the block.
            getLoggingDone(Level.WARNING, LogMessage);
        }
        getLoggingDone(Level.FINEST, LogMessage);
        // browser keeps its parsed value even after an exception, so the forward still follows it.
        // A null or empty newDefineTarget falls through to resourcePage.
        if (browser == 12) {
            SYMClientUtil.setSoMDefined(request);
            return mapping.findForward("adBrowserPage");
        }
        if("true".equalsIgnoreCase(newDefineTarget)){
            return mapping.findForward("dtResourcePage");
        }
        return mapping.findForward("resourcePage");
    }
    
    /**
     * Stores domainName as the RDS_DOMAIN_FILTER parameter of the logged-in user. A null name
     * skips the update but is still logged. Any failure is only logged, so callers never see an
     * exception.
     */
    public static void setDomainFilterValue(HttpServletRequest request, String domainName){
        String sourceMethod = "ResourceBrowserAction::setDomainFilterValue";
        try{
            Long userID = SyMUtil.getInstance().getLoggedInUserID();            
            if (domainName != null) {
                SyMUtil.updateUserParameter(userID, "RDS_DOMAIN_FILTER", domainName);
            }
            out.log(Level.INFO, sourceMethod + " --> Filter - Domain Name : " + domainName);
        }catch(Exception exp){
            out.log(Level.WARNING, sourceMethod + " -->  Exception while setting domain filter value in userparams ...", exp);
        }
    }

    /**
     * Looks up the managed-domain properties for a NetBIOS name and returns AD_DOMAIN_NAME. The
     * result is "" when no properties exist, when the value is missing, or when the stored value
     * is "--".
     */
    public static String getDomainName(String domainNetbiosName) {
        String domainName = "";
        try {
            Properties domainProps = SoMHandler.getInstance().getManagedDomainInfo(domainNetbiosName);
            if (domainProps != null) {
                if ((domainProps.get("AD_DOMAIN_NAME") != null) && !(((String) domainProps.get("AD_DOMAIN_NAME")).equals("--"))) {
                    domainName = (String) domainProps.get("AD_DOMAIN_NAME");
                }
            } else {
                out.log(Level.WARNING, "In getDomainName, domainProps is null for domain : " + domainNetbiosName);
            }
        } catch (SyMException se) {
            out.log(Level.WARNING, "Exception occured in getDomainName", se);
        }
        return domainName;
    }

    /**
     * Copies request parameters into request attributes of the same name so the page can show them
     * again. selectType and inType are copied whenever present, even if empty. textboxVal,
     * includeBrowse, configName and includeValue are copied only when non-empty. Returns the list
     * that was passed in, not a copy.
     */
    private List setRequestAttributes(HttpServletRequest request, List LogMessage) {
        String textboxVal;
        String includeBrowse;
        String selectType = request.getParameter("selectType");
        if (selectType != null) {
            LogMessage.add("ResourceBrowserAction -> Invoked resource browser for object type : " + selectType);
            request.setAttribute("selectType", selectType);
        }
        textboxVal = request.getParameter("textboxVal");
        if (textboxVal != null && textboxVal.length() > 0) {
            LogMessage.add("TextboxVal : " + textboxVal);
            request.setAttribute("textboxVal", textboxVal);
        }

        includeBrowse = request.getParameter("includeBrowse");
        if (includeBrowse != null && includeBrowse.length() > 0) {
            LogMessage.add("IncludeBrowse : " + includeBrowse);
            request.setAttribute("includeBrowse", includeBrowse);
        }

        if (request.getParameter("inType") != null) {
            LogMessage.add("Incselect : " + request.getParameter("inType"));
            request.setAttribute("inType", request.getParameter("inType"));
        }

        String configName = request.getParameter("configName");
        if (configName != null && !configName.equals("")) {
            LogMessage.add("Configuration :" + configName);
            request.setAttribute("configName", configName);
        }

        String includeValue = request.getParameter("includeValue");
        if (includeValue != null && !includeValue.equals("")) {
            LogMessage.add("IncludeValue : " + includeValue);
            request.setAttribute("includeValue", includeValue);
        }
        return LogMessage;
    }

    private void setDemoMode(HttpServletRequest request) {
        // The attribute holds the text "true" or "false", and the restricted-mode banner is set
        // only for "true".
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if (isDemoMode.equals("true")) {
            request.setAttribute("demoModeMessage", "[ Running in restricted Mode ]");
        }
    }

    /**
     * Writes each collected message at the given level, in list order. Entries must be Strings or
     * the cast fails.
     */
    private void getLoggingDone(Level level, List LogMessage) {
        if (LogMessage.size() > 0) {
            for (int i = 0; i < LogMessage.size(); i++) {
                out.log(level, (String) LogMessage.get(i));
            }
        }
    }

    /**
     * Chooses the message shown when no scope is defined. For MSP with a current customer, no
     * branches gives the create-agent text; otherwise the no-computer text with the dcUrl value.
     * For MSP without a current customer, no customers gives the no-customer text; otherwise the
     * same no-computer text. Outside MSP, the Administrator role gets one scope text and every
     * other role gets the other. Errors are logged and whatever was set so far is returned, such
     * as the Administrator text when userRole is null.
     */
    private String getScopeMessage(String userRole) {
        String errorMsg = "";
        try {
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                if (customerId != null) {
                    ArrayList branchNameList = new BranchOfficeConf().getAllBranches(customerId);
                    if (branchNameList.size() == 0) {
                        String haveToCreateAgentMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Have_To_Create_Agent");
                        errorMsg = haveToCreateAgentMsg;
                    } else {
                        String noComputerManagedMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed", new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")});
                        errorMsg = noComputerManagedMsg;
                    }
                } else {
                    Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();
                    if (customerIds.length == 0) {
                        String noCustomerManagedMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Customer_Is_Managed");
                        errorMsg = noCustomerManagedMsg;
                    } else {
                        String noComputerManagedMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed", new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")});
                        errorMsg = noComputerManagedMsg;
                    }
                }
            } else {
                errorMsg = I18N.getMsg("dc.conf.resbrowser.chosescope_not_defn");
                if (!userRole.equalsIgnoreCase("Administrator")) {
                    errorMsg = I18N.getMsg("dc.conf.resbrowser.chosescope_not_defn_admin");
                }
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in getting error Msg :", ex);
        }
        return errorMsg;
    }

    /**
     * Builds the "nothing available" text for selectType. With browserType "false" the include
     * value is appended: selectType "Computer" and includeValue "Sales" give the NO text, "
     * Computer ", the are-available text and " Sales". selectType "RDSComputer" always gets its
     * own message, and a failed lookup returns "".
     */
    private String getErrorMessage(String browserType, String selectType, String includeValue) {
        String errorStr = "";
        try {
            errorStr = I18N.getMsg("dc.common.NO") + " " + selectType + " " + I18N.getMsg("dc.conf.resbrowser.avail");
            if ((browserType != null) && (browserType.equals("false"))) {
                errorStr = I18N.getMsg("dc.common.NO") + " " + selectType + " " + I18N.getMsg("dc.conf.resbrowser.are_avail") + " " + includeValue;
            }
            if ((selectType != null) && (selectType.equals("RDSComputer"))) {
                errorStr = I18N.getMsg("dc.conf.resbrowser.no_comp_avail");
            }

        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in geting error msg :", ex);
        }
        return errorStr;
    }

    /**
     * Returns the three child counts as strings under computerCount, userCount and ouCount. A
     * failure partway is only logged, so the result may hold just the counts gathered before it.
     */
    private Properties getMembersCount(String domainName, String displayName, String objectGUID) {
        Properties prop = new Properties();
        try {
            //Get the child computer count
            int computerCount = com.adventnet.sym.winaccess.ADAccessProvider.getInstance().getADObjectCount(domainName, 1, objectGUID);
            out.log(Level.FINEST, "computerCount of ou :" + displayName + " :is : " + computerCount);
            prop.put("computerCount", String.valueOf(computerCount));

            //Get the child user count
            int userCount = com.adventnet.sym.winaccess.ADAccessProvider.getInstance().getADObjectCount(domainName, 2, objectGUID);
            out.log(Level.FINEST, "userCount of ou :" + displayName + " :is : " + userCount);
            prop.put("userCount", String.valueOf(userCount));

            //Get the child ous count
            int ouCount = com.adventnet.sym.winaccess.ADAccessProvider.getInstance().getADObjectCount(domainName, 6, objectGUID);
            out.log(Level.FINEST, "Container Count of ou :" + displayName + " :is : " + ouCount);
            prop.put("ouCount", String.valueOf(ouCount));
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in getMembersCount of ResourceBrowserAction :", ex);
        }
        return prop;
    }

    /**
     * Ajax handler that answers with a single parent XML element for one tree node. server_env is
     * split as in resourceBrowser, except the first part is not trimmed. Counts are added only
     * when isMSPorSAS is false. Returning null tells Struts not to forward, since the response has
     * already been written.
     */
    public ActionForward getMembersCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            locale = request.getLocale();
            String serverEnv = request.getParameter("server_env");
            out.log(Level.FINEST, "Inside getMembersCount method, server Env : " + serverEnv + "; name : " + request.getParameter("name") + "; GUID : " + request.getParameter("objectGUID"));
            String envValue = "";
            if (serverEnv != null && serverEnv.length() > 0) {
                String[] env = serverEnv.split(";");
                envValue = env[0];
                if (env.length > 1) {
                    String envType = env[1];
                    if (envType.contains("branch")) {
                        envValue = WANUtil.getInstance().getDomainNBNameFromBranchLabel(envValue);
                    }
                }
            }
            String displayName = request.getParameter("name");
            String objectGUID = request.getParameter("objectGUID");

            Properties childProps = new Properties();
            childProps.put("name", displayName);
            childProps.put("objectGUID", objectGUID);
            // The node type is always sent as "6", the same value the tree code uses for its
            // nodes.
            childProps.put("type", "6");
            if (!CustomerInfoUtil.getInstance().isMSPorSAS()) {
                Properties prop = getMembersCount(envValue, displayName, objectGUID);
                childProps.putAll(prop);
            }

            SYMClientUtil.createXMLObject("parent", childProps, response);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in getMembersCount of ResourceBrowserAction :", ex);
        }
        return null;
    }

    /**
     * Ajax handler that returns the XML for one node of the organizational-unit tree and its
     * direct children. It picks the children by mode, names the parent, adds counts, raises the
     * index by one and writes the result with createXMLObject. Errors are only logged and stored
     * as request attributes. It returns null so Struts does not forward.
     */
    public ActionForward getResourceTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ByteArrayOutputStream outNode = null;
        List valueList = new ArrayList();
        String name;
        List LogMessage = new ArrayList();

        String errorStr = "";
        try {
            locale = request.getLocale();
            LogMessage.add("Inside getResourceTree method ... ");
            boolean targetDef = false;
            LogMessage = setRequestAttributes(request, LogMessage);

            String ouName = request.getParameter("name");
            String objectGUID = request.getParameter("objectGUID");
            String index = request.getParameter("index");
            name = null;
            String incselect = request.getParameter("inType");
            String includeValue = request.getParameter("includeValue");
            String includeBrowse = request.getParameter("includeBrowse");
            String serverEnv = request.getParameter("server_env");
            Boolean checkedStatus = false;
            if (request.getParameter("checkedStatus") != null) {
                checkedStatus = Boolean.valueOf(request.getParameter("checkedStatus"));
            }
            String scopeType = "";
            String envValue = "";
            if (serverEnv != null && serverEnv.length() > 0) {

                LogMessage.add("Server Env :" + serverEnv);

                String[] env = serverEnv.split(";");
                envValue = env[0];
                if (env.length > 1) {
                    String envType = env[1];
                    scopeType = envType;
                    if (envType.contains("branch")) {
                        envValue = WANUtil.getInstance().getDomainNBNameFromBranchLabel(envValue);
                    }
                    if (envType.contains("domain")) {
                        scopeType = "Domain";
                        com.me.dc.server.factory.DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(envValue, CustomerInfoUtil.getInstance().getCustomerId());
                    }
                }
                request.setAttribute("server_env", serverEnv);
            }

            boolean somDefined = SoMUtil.getInstance().isSoMDefined();

            // Include mode, exclude mode and the fallback set targetDef and get the top-level
            // units below. A given objectGUID instead loads the units directly under that object.
            if ((includeBrowse != null) && (includeBrowse.equalsIgnoreCase("true"))) {
                LogMessage.add("Invoked for includeBrowser ...");
                targetDef = true;
            } else if ((incselect != null) && (includeValue != null) && (incselect.length() != 0) && (includeValue.length() != 0)) {
                LogMessage.add("Invoked for excludeBrowser ...");
                includeBrowse = "false";
                targetDef = true;
                SYMClientUtil.getFilterConstant(scopeType);
            } else if ((objectGUID != null) && (!objectGUID.equals(""))) {
                LogMessage.add("Invoked for getting child ous of OU, objectGUID : " + objectGUID + "netBiosName : " + envValue);
                valueList = com.me.dc.server.factory.DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 6, objectGUID, ConfigurationUtil.getInstance().getAttributesList(), 1);
                for (int i = 0; i < valueList.size(); i++) {
                    LogMessage.add(" child ous  : " + valueList.get(i));
                }
            } else {
                LogMessage.add("All check failed case..");
                includeBrowse = "false";
                targetDef = true;
                valueList = new ArrayList();
            }
            // Top-level units are fetched with a null GUID, and only when a scope is defined and
            // an environment was given. Otherwise the list stays as set above.
            if (targetDef) {
                LogMessage.add("Inside targetDef check.. ");
                if (somDefined && envValue != null && envValue.length() > 0) {
                    valueList = com.me.dc.server.factory.DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 6, null, ConfigurationUtil.getInstance().getAttributesList(), 1);
                }
            }

            Hashtable parentHash = new Hashtable();

            // Without a GUID the node is the tree root, named and identified as "rootElement".
            // Otherwise its name is looked up by GUID.
            if ((objectGUID == null) || (objectGUID.equals(""))) {
                name = "rootElement";
                objectGUID = name;
            } else {
                name = getObjectName(envValue, objectGUID);
            }

            parentHash.put("name", name);
            parentHash.put("objectGUID", objectGUID);
            parentHash.put("type", 6);

            // Counts are added only when a non-empty name was passed and isMSPorSAS is false.
            if ((ouName != null) && (ouName.equals("")) == false && !CustomerInfoUtil.getInstance().isMSPorSAS()) {
                Properties prop = getMembersCount(envValue, ouName, objectGUID);
                parentHash.putAll(prop);
            }

            if (valueList.size() > 0) {
                parentHash.put("hasChildren", Boolean.TRUE);
            } else {
                parentHash.put("hasChildren", Boolean.FALSE);
            }

            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userRole = DCCoreUserHandler.getRoleForUser(loginId);

            parentHash.put("userRole", userRole);
            parentHash.put("somDefined", somDefined);
            parentHash.put("checkedStatus", checkedStatus);
            // The index is the depth sent by the client, and the reply carries the next level, so
            // "2" becomes "3". A missing or non-numeric index throws into the generic catch, and
            // nothing is written.
            int elementHierarchy = Integer.parseInt(index);
            elementHierarchy++;
            index = Integer.toString(elementHierarchy);

            response.setContentType("text/xml");
            valueList = getAlphabeticallySortedList(valueList);
            outNode = (ByteArrayOutputStream) createXMLObject(includeBrowse, valueList, parentHash, index);

            // This local hides the class logger for the rest of the try block; the catch and
            // finally blocks still use the logger.
            PrintWriter out = response.getWriter();
            out.print(outNode.toString());
            getLoggingDone(Level.FINEST, LogMessage);
        } catch (NativeException e) {
            errorStr = e.getMessage();
            out.log(Level.WARNING, "NativeException occured in getNetworkTree", e);
        } catch (SyMException e) {
            errorStr = e.getMessage();
            // The message of this exception is parsed as an I18N string, and its first two parts
            // are passed to transformRemarks to form errorStr.
            String[] I18nString = I18NUtil.parseI18NString(errorStr);
            errorStr = I18NUtil.transformRemarks(I18nString[0], I18nString[1]);
            out.log(Level.WARNING, "SYMException occured in getNetworkTree", e);
        } catch (java.io.IOException e) {
            errorStr = e.getMessage();
            out.log(Level.WARNING, "IOException occured in getNetworkTree", e);
        } catch (Exception e) {
            errorStr = e.getMessage();
            out.log(Level.WARNING, "Exception occured in getNetworkTree", e);
        } finally {
            try {
                if (!errorStr.equals("") && !errorStr.equals(I18N.getMsg("dc.conf.resbrowser.chose_domain"))) {
                    request.setAttribute("supportlink", "true");
                }
                request.setAttribute("errorStr", errorStr);

                getLoggingDone(Level.WARNING, LogMessage);

                // Closing a ByteArrayOutputStream has no effect, so this only marks the end of the
                // buffer's use.
                if (outNode != null) {
                    outNode.close();
                }
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception has occured while closing the streams in getNetworkTree", e);
            }
        }

        return null;
    }

    /**
     * Serializes the element with a default Transformer into a byte buffer and returns it.
     * Transformer failures become SyMException code 1002, and close failures become code 1001. The
     * buffer is closed before it is returned, and its content stays readable because closing a
     * ByteArrayOutputStream has no effect.
     */
    private OutputStream createXMLDocument(Element data) throws SyMException {
        ByteArrayOutputStream outNode = null;
        try {
            DOMSource source = new DOMSource(data);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source, result);
        } catch (javax.xml.transform.TransformerConfigurationException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);

        } catch (javax.xml.transform.TransformerException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);

        } finally {
            try {
                if (outNode != null) {
                    outNode.close();
                }
            } catch (java.io.IOException e) {
                out.log(Level.WARNING, "Exception has occured while closing the streams in createXMLObject", e);
                throw new SyMException(1001, "Exception has occured while closing the streams in createXMLObject", e);

            }
        }
        return outNode;

    }

    /**
     * Builds XML of the form networkbrowser, then parent, then the child elements followed by one
     * error element, and returns it as a byte buffer. parentHash must hold name, objectGUID, type,
     * hasChildren, checkedStatus, somDefined and userRole. A missing key throws a
     * NullPointerException, which the caller's generic catch handles. computerCount, userCount and
     * ouCount are optional. Parser and transformer failures become SyMException code 1002.
     */
    private OutputStream createXMLObject(String browserType, List networkElementList, Hashtable parentHash, String index) throws SyMException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        java.io.ByteArrayOutputStream outNode = null;
        try {
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            //DOM methods
            Document document = builder.newDocument();
            Element data = document.createElement("networkbrowser");
            document.appendChild(data);
            Element parent = document.createElement("parent");
            parent.setAttribute("name", parentHash.get("name").toString());
            parent.setAttribute("objectGUID", parentHash.get("objectGUID").toString());
            parent.setAttribute("Type", parentHash.get("type").toString());
            parent.setAttribute("Index", index);
            parent.setAttribute("hasChildren", parentHash.get("hasChildren").toString());
            parent.setAttribute("checkedStatus", parentHash.get("checkedStatus").toString());
            // somDefined is stored as a Boolean, so its text is exactly "true" or "false" and
            // exactly one of the two checks below applies.
            String somDefined = parentHash.get("somDefined").toString();

            if (parentHash.get("userCount") != null) {
                parent.setAttribute("userCount", parentHash.get("userCount").toString());
            }
            if (parentHash.get("computerCount") != null) {
                parent.setAttribute("computerCount", parentHash.get("computerCount").toString());
            }
            if (parentHash.get("ouCount") != null) {
                parent.setAttribute("ouCount", parentHash.get("ouCount").toString());
            }

            String userRole = parentHash.get("userRole").toString();
            Hashtable childHash = null;
            String errorMsg = "";
            if (somDefined.equals("true")) {
                // Each child takes the parent's type and the same index and is always marked as
                // having children, so the client can try to expand any of them.
                if ((networkElementList != null) && (networkElementList.size() > 0)) {
                    for (int i = 0; i < networkElementList.size(); i++) {
                        childHash = (Hashtable) networkElementList.get(i);
                        Element child = document.createElement("child");
                        child.setAttribute("name", childHash.get("name").toString());
                        child.setAttribute("objectGUID", childHash.get("objectGUID").toString());
                        child.setAttribute("Type", parentHash.get("type").toString());
                        child.setAttribute("Index", index);
                        child.setAttribute("hasChildren", Boolean.TRUE.toString());
                        parent.appendChild(child);
                    }

                } else {
                    // An empty list names the parent in the "no organizational unit" text, except
                    // when browserType is null, which leaves no message.
                    if (browserType != null) {
                        errorMsg = getErrorMessage(browserType, "Organizational Unit", parentHash.get("name").toString());
                    }
                }
            }
            if (somDefined.equals("false")) {
                errorMsg = getScopeMessage(userRole);
            }

            // The error element is always appended, with an empty ErrMsg when no message was
            // chosen, so the client can read it unconditionally.
            Element child = document.createElement("error");
            child.setAttribute("ErrCode", Integer.toString(1));
            child.setAttribute("ErrMsg", errorMsg);
            parent.appendChild(child);

            data.appendChild(parent);
            DOMSource source = new DOMSource(data);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source, result);

        } catch (javax.xml.parsers.ParserConfigurationException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);

        } catch (javax.xml.transform.TransformerConfigurationException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);

        } catch (javax.xml.transform.TransformerException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);

        } finally {
            try {
                if (outNode != null) {
                    outNode.close();
                }
            } catch (java.io.IOException e) {
                out.log(Level.WARNING, "Exception has occured while closing the streams in createXMLObject", e);
                throw new SyMException(1001, "Exception has occured while closing the streams in createXMLObject", e);
            }
        }
        return outNode;
    }

    /**
     * Returns the entries ordered by their "name" value, ignoring case: "beta", "Alpha", "gamma"
     * become "Alpha", "beta", "gamma". Every entry must be a Hashtable (Properties is one) with a
     * String name; a null name throws. Arrays.sort on objects is stable, so equal names keep their
     * order. The result is a fixed-size list over the sorted array, and the input list is not
     * changed.
     */
    public List getAlphabeticallySortedList(List valueList) {
        Object[] objArray = valueList.toArray();
        out.log(Level.INFO, "Starting merge sort. Count : {0}", valueList.size());
        Arrays.sort(objArray, new Comparator() {
            public int compare(Object entry1, Object entry2) {
                return ((String) ((Hashtable) entry1).get("name")).compareToIgnoreCase((String) ((Hashtable) entry2).get("name"));
            }
        });
        out.log(Level.INFO, "Merge sort Ended");
        valueList = java.util.Arrays.asList(objArray);
        return valueList;
    }

    /**
     * Reads the object with this GUID as type 6 and returns its "name" value. A null result from
     * the lookup ends in a NullPointerException.
     */
    private String getObjectName(String envValue, String objectGUID) throws SyMException {
        out.log(Level.INFO, "Inside getObjectName method .., netBiosName : " + envValue + " objectGUID : " + objectGUID);
        Properties valueProp = com.me.dc.server.factory.DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByGUID(envValue, objectGUID, 6, ConfigurationUtil.getInstance().getAttributesList());
        String name = (String) valueProp.get("name");
        return name;
    }

    /**
     * Ajax handler that writes the custom-group tree as XML. With envValue, the root holds one
     * branch with id "Domain" and its static groups. Dynamic groups are added only when
     * selectedConfigType is "Computer" and includeDynamicCG is non-empty. Without envValue, one
     * branch per domain mapped to the login holds that domain's static groups. Any failure is
     * logged, and nothing is written.
     */
    public ActionForward generateCustomGroupTreeXML(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String envValue = request.getParameter("envValue");
            String selectedConfigType = request.getParameter("selectedConfigType");
            String searchCriteria = request.getParameter("searchCriteria");
            String includeDynamicCG = request.getParameter("includeDynamicCG");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setValidating(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document document = docBuilder.newDocument();

            Element rootElement = document.createElement("tree");
            Long login_id = SYMClientUtil.getLoginId(request);

            if ((envValue != null) && (!envValue.equalsIgnoreCase(""))) {
                // Root id "0" is set in both cases, and the root is attached to the document
                // before branches are added under it.
                rootElement.setAttribute("id", "0");
                document.appendChild(rootElement);

                Element domain_branch = createBranch(rootElement, document, "Domain", envValue, "yes");

                List staticGroupList = CustomGroupingHandler.getGroupsInList(envValue, selectedConfigType, login_id);
                staticGroupList = createandGetBranchList(staticGroupList, domain_branch, document, "0", "Static Group", searchCriteria);


                // The dynamic groups are always fetched but shown only under the condition below.
                List dynamicGroupList = CriteriaCustomGroupUtil.getInstance().getCriteriaGroupsInList(selectedConfigType);
                if ((selectedConfigType.equalsIgnoreCase("Computer")) && (includeDynamicCG != null) && (!includeDynamicCG.equalsIgnoreCase(""))) {
                    dynamicGroupList = createandGetBranchList(dynamicGroupList, domain_branch, document, "0", "Dynamic Group", searchCriteria);
                }
            } else {
                rootElement.setAttribute("id", "0");
                document.appendChild(rootElement);

                List allDomainName = DCCoreUserHandler.getUserMappingDomainName(login_id);
                for (int index = 0; index < allDomainName.size(); index++) {
                    Properties domainProp = (Properties) allDomainName.get(index);
                    String domainName = domainProp.getProperty("DOMAIN_NETBIOS_NAME");
                    // Branch ids are "Domain " plus the NetBIOS name. The loop index is passed on
                    // so each domain's static-group branch gets its own id, such as "Static
                    // Group0" or "Static Group1".
                    Element domain_branch = createBranch(rootElement, document, "Domain " + domainName, domainName, "yes");
                    List staticGroupList = CustomGroupingHandler.getGroupsInList(domainName, selectedConfigType, login_id);
                    staticGroupList = createandGetBranchList(staticGroupList, domain_branch, document, index + "", "Static Group", searchCriteria);
                }

            }

            // Only the root element is serialized, and the same text is written to the response
            // and to the INFO log.
            DOMSource source = new DOMSource(rootElement);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            java.io.ByteArrayOutputStream outNode = new java.io.ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source, result);
            response.setContentType("text/xml");
            PrintWriter outBuff = response.getWriter();
            outBuff.print(outNode.toString());

            out.log(Level.INFO, "Generated XML Tree : " + outNode.toString());

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while creating custom group tree xml....", e);
        }
        return null;
    }

    /**
     * Adds an item element with id, text, desc and memberCount under the parent and returns it.
     */
    private Element createLeaf(Element parent_branch, Document document, String id, String text, String desc, int memberCount) {
        Element leaf = document.createElement("item");
        leaf.setAttribute("id", id);
        leaf.setAttribute("text", text);
        leaf.setAttribute("desc", desc);
        leaf.setAttribute("memberCount", String.valueOf(memberCount));
        parent_branch.appendChild(leaf);
        return leaf;
    }

    /**
     * Adds an item element with text, id and the open flag under the parent and returns it so
     * groups can be attached to it.
     */
    private Element createBranch(Element parent_branch, Document document, String id, String text, String open) {
        Element branch = document.createElement("item");
        branch.setAttribute("text", text);
        branch.setAttribute("id", id);
        branch.setAttribute("open", open);
        parent_branch.appendChild(branch);
        return branch;
    }

    /**
     * Filters the groups by searchCriteria, sorts them by name, then adds a sub-branch with id
     * displayName plus index, such as "Static Group0", and one leaf per group. Each group must be
     * a Properties with a Long objectGUID, a name and an Integer memberCount. A wrong type is
     * logged and leaves the tree with the leaves added so far. Returns the filtered, sorted list,
     * or the list as it stood when a failure occurred.
     */
    private List createandGetBranchList(List groupList, Element branch, Document document, String index, String displayName, String searchCriteria) {
        try {
            groupList = ConfigurationUtil.getInstance().searchedList(groupList, searchCriteria);
            groupList = getAlphabeticallySortedList(groupList);
            Iterator dynamicItr = groupList.iterator();
            Element sub_branch = createBranch(branch, document, displayName + index, displayName, "yes");
            while (dynamicItr.hasNext()) {
                Properties dynamicCgProp = (Properties) dynamicItr.next();
                Long resId = (Long) dynamicCgProp.get("objectGUID");
                String cgName = dynamicCgProp.getProperty("name");
                int memberCount = (Integer) dynamicCgProp.get("memberCount");
                // The leaf id is the group's resource id, and the group name serves as both text
                // and description.
                createLeaf(sub_branch, document, resId.toString(), cgName, cgName, memberCount);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in createandGetBranchList....", e);
        }
        return groupList;
    }

    /**
     * Returns the RESOURCE_ID of every Resource row that is also a CustomGroup and whose NAME is
     * among the given names. A comma-separated value is split without trimming, so "A, B" looks
     * for "A" and " B", while a single name is trimmed. A null name or a query failure is logged
     * and yields an empty list.
     */
    public ArrayList getCustomgroupID(String cgName) {
        ArrayList cgIDList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            String[] cgNames = null;
            Column cgameCol = Column.getColumn("Resource", "NAME");
            if (cgName.contains(",")) {
                cgNames = new String[(cgName.split(",")).length];
                cgNames = cgName.split(",");
            } else {
                cgNames = new String[1];
                cgNames[0] = cgName.trim();
            }
            Criteria dnameCri = new Criteria(cgameCol, cgNames, QueryConstants.IN, false);
            query.setCriteria(dnameCri);
            // All columns are selected so the DataObject holds Resource rows from which
            // RESOURCE_ID is read.
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                Iterator cgiter = resultDO.get("Resource", "RESOURCE_ID");
                while (cgiter.hasNext()) {
                    Long cgid = (Long) cgiter.next();
                    cgIDList.add(cgid);
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting custom group id from custom groupname" + cgName, ex);
        }
        return cgIDList;
    }
}
