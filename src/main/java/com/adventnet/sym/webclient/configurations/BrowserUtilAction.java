/*
 * Prepares request and session attributes for a set of browser pop-ups (resources, network,
 * domains, printers, services, patches, file content) and answers two AJAX lookups. Each public
 * method reads request parameters and calls platform helpers such as WinAccessProvider,
 * CustomGroupUtil or DCCoreUserHandler. It then stores the results as request or session
 * attributes and returns a named forward for a view to render. The two AJAX methods write JSON
 * straight to the response and return null. Methods that widen the customer scope set
 * CustomerInfoThreadLocal's skip flag and put it back to "false" in a finally block, so the flag
 * does not leak into later work on the same thread. networkBrowser keeps a breadcrumb Vector in
 * the session across calls.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.NetworkElementProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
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

/**
 * Struts DispatchAction: a request parameter picks which method runs. The URL built in
 * networkBrowser shows it as actionToCall. Every handler shares the
 * ActionMapping/ActionForm/request/response signature so the dispatcher can find it by name.
 */
public class BrowserUtilAction extends DispatchAction  {

    /**
     * Shared class-level logger. Most handlers log failures here and then either fall through to
     * their normal forward or hand off to SYMClientUtil.handleException.
     */
    private static Logger out = Logger.getLogger(BrowserUtilAction.class.getName());

    /**
     * Builds the type drop-down for the resource browser layer from two parallel comma lists:
     * selectTypes holds the raw type values and selectTypes1 holds the i18n keys at the same
     * positions.
     */
    public static ActionForward showResourceBrowserLayer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String selectTypes = request.getParameter("selectTypes");
            String selectTypes1 = request.getParameter("selectTypes1");
            String configName = request.getParameter("configName");
            request.setAttribute("configName", configName);
            // With no selectTypes the layer still forwards, just without the list attributes. Only
            // configName is set in that case.
            if ( selectTypes != null && !"".equals(selectTypes) )
            {
                List selectTypesList = new ArrayList();
                List selectTypesList_i18n = new ArrayList();
                String[] selectTypesArray = selectTypes.split(",");
                // selectTypes1 must have at least as many entries as selectTypes. If it is
                // shorter, or null, the exception is caught below and logged, and the forward
                // still happens, with whatever attributes were set before the failure.
                String[] selectTypesArray_i18n = selectTypes1.split(",");
                String defaultSelectType = selectTypesArray[0];
                // The default display label is left as the raw key; only the list entries below
                // are passed through I18N.getMsg.
                String defaultSelectType_i18n = selectTypesArray_i18n[0];
                int length = selectTypesArray.length;
                // Example: selectTypes "User,Computer" with keys "k1,k2" gives selectTypes [User,
                // Computer], selectTypes1 [msg(k1), msg(k2)], and User as the default.
                for ( int i = 0; i < length; i++)
                {
                    selectTypesList.add( selectTypesArray[i] );
                    selectTypesList_i18n.add( I18N.getMsg( selectTypesArray_i18n[i]) );
                }
                request.setAttribute("selectTypes", selectTypesList);
                request.setAttribute("selectTypes1", selectTypesList_i18n);
                request.setAttribute("defaultSelectType", defaultSelectType);
                request.setAttribute("defaultSelectType_i18n", defaultSelectType_i18n);
            }
        }
        catch (Exception ex) {
            out.log(Level.SEVERE, "Exception occured while opening resource browser layer "+ex);
        }
        return mapping.findForward("resourceBrowserLayer"); 
    }

    /**
     * Main resource browser handler. It copies request parameters to attributes, optionally loads
     * branch offices and the domains the login may see, checks typed custom group names, and picks
     * one of three forwards: adBrowser for RDSComputer, or dtResourceLayout / resourceLayout
     * depending on newDefineTarget.
     */
    public static ActionForward showResourceBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String newDefineTarget="";
        try {
            String includeRemoteOffice = request.getParameter("includeRemoteOffice");

            // Widens the customer filter for the whole request when remote offices are included.
            // The finally block at the end resets it whichever path is taken.
            if( includeRemoteOffice != null && includeRemoteOffice.equalsIgnoreCase("true") )
            {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            String alreadySelectedValues = request.getParameter("alreadySelectedValues");
            if ( alreadySelectedValues != null ) {                
                alreadySelectedValues = URLDecoder.decode(alreadySelectedValues,"UTF-8");

            }
            String selectType = request.getParameter("selectType");
            String selectType1 = request.getParameter("selectType1");

            // The raw query string is split into name=value pieces so selectType1 can be read
            // undecoded and then decoded explicitly on the next lines. getQueryString is null when
            // there is no query string; the split then throws and the request goes to the generic
            // exception handler.
            String reqString = request.getQueryString();
            newDefineTarget = request.getParameter("newDefineTarget");
            String[] paramsArr = reqString.split("&");

            String requestedVal = "selectType1";
            String viewname = SchedulerUtil.getParamvaluefromReq(paramsArr, requestedVal);

            String selectType2 = URLDecoder.decode(viewname,"UTF-8");

            String inType = request.getParameter("inType");
            String includeValue = request.getParameter("includeValue");
            String textboxVal = request.getParameter("textboxVal");
            String includeBrowse=request.getParameter("includeBrowse");
            String serverEnv = request.getParameter("server_env"); 
            if(serverEnv != null ) {
                serverEnv = URLDecoder.decode(serverEnv, "UTF-8");
            }
            String fromLayer = request.getParameter("fromLayer");
            String selectionBox=request.getParameter("selectionBox");
            String includeDynamicCG=request.getParameter("includeDynamicCG");
            String isAllResource=request.getParameter("isAllResource");
            request.setAttribute("isAllResource", isAllResource);
            String cgname=request.getParameter("cgname");
            request.setAttribute("includeDynamicCG", includeDynamicCG);
            request.setAttribute("alreadySelectedValues",alreadySelectedValues);
            if(selectionBox!=null && !selectionBox.equals(""))
            {
                request.setAttribute("selectionBox",selectionBox);
            }
            if( includeRemoteOffice != null && includeRemoteOffice.equalsIgnoreCase("true") )
            {
                request.setAttribute("includeRemoteOffice", "true");

                // The branch lookup runs with the customer filter switched back on, and the filter
                // is widened again straight after. Reordering these three calls would change which
                // customers' branches are returned.
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                Map customerToBranchMap = BranchOfficeUtil.getAllCustomersAndBranches();
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                // Each key of the map counts as one entry for containsBranches and
                // remoteOfficeListSize. An empty map yields containsBranches "false" and a size of
                // 0.
                int branchSize = customerToBranchMap.keySet().size();   
                if( branchSize > 0 )
                {
                    request.setAttribute("containsBranches", "true");
                    request.setAttribute("branchNameMap", customerToBranchMap);
                }
                else
                {
                    request.setAttribute("containsBranches", "false");                
                }
                request.setAttribute("remoteOfficeListSize", branchSize);
            }
            else
            {
                request.setAttribute("includeRemoteOffice", "false");                
            }
            if(fromLayer != null && "true".equals(fromLayer) ) {
                request.setAttribute("fromLayer", true);
            }
            else {
                request.setAttribute("fromLayer", false);
            }
            if(serverEnv != null && serverEnv.length() > 0) {
                request.setAttribute("server_env", serverEnv);
            }
            if(textboxVal != null && textboxVal.length() > 0) {
                request.setAttribute("textboxVal", textboxVal);
            }
            if(includeBrowse != null && includeBrowse.length() > 0) {
                request.setAttribute("includeBrowse", includeBrowse);
            }
            if(cgname != null && cgname.length() > 0) {
                request.setAttribute("cgname", cgname);
            }
            // selectType1 is set here from the translated selectType but is always overwritten by
            // the if/else just below.
            if(selectType != null) {
                request.setAttribute("selectType", selectType);
                request.setAttribute("selectType1", I18N.getMsg(selectType));

            }
            // A selectType1 containing "dc." or "desk" is treated as an i18n key and translated.
            // Any other value, null included, is replaced by selectType2, the value decoded from
            // the raw query string.
            if(selectType1 != null && (selectType1.contains("dc.") || selectType1.contains("desk")) ) {
            request.setAttribute("selectType1", I18N.getMsg(selectType1));
            }
            else {
                request.setAttribute("selectType1", selectType2);
            }
            if(inType != null)
                request.setAttribute("inType", inType);
            String configName = request.getParameter("configName");
            // The domain block runs when a configName is given or the type is RDSComputer. Both
            // paths reset server_env to an empty string. selectType is dereferenced here, so a
            // request without it reaches the generic exception handler whenever configName is
            // empty.
            if( (configName != null && !configName.equals("")) || (selectType.equalsIgnoreCase("RDSComputer")))
            {
                request.setAttribute("server_env", "");
                List domainList = null;
                if("RemoteShutdown".equalsIgnoreCase(configName) || "Wake On Lan".equalsIgnoreCase(configName) )
                {
                    request.setAttribute("isPMTools", "true");
                }
                Long loginID=SYMClientUtil.getLoginId(request);
                
                // The order of checks matters. reportBrowser and RDSComputer both load the login's
                // mapped domains. Any request carrying includeRemoteOffice, even "false", gets an
                // empty list. All others load the mapped domains. A null result always becomes an
                // empty list so size() below is safe.
                if("reportBrowser".equalsIgnoreCase(configName)) {
               
                Column isADDomainCol = Column.getColumn("ManagedDomain", "IS_AD_DOMAIN");
                Criteria adDomainCrit = new Criteria(isADDomainCol, true, QueryConstants.EQUAL);
                domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
                domainList=(domainList==null?new ArrayList():domainList);
                }
                
                else if(selectType.equalsIgnoreCase("RDSComputer"))
                {
                domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
                domainList=(domainList==null?new ArrayList():domainList);
                }
                else if(includeRemoteOffice != null)
                {
                    domainList= new ArrayList();
                }
                else
                {
                domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
                domainList=(domainList==null?new ArrayList():domainList);
                }
                // Optional scope filter. domainsList is a URL-encoded JSON array of names, and
                // each loaded domain whose NAME is not in it, compared case-insensitively, is
                // dropped. Example: loaded [A, B, C] with domainsList ["b"] leaves [B].
                if(request.getParameter("domainsList") != null) {
                    String domainsList = request.getParameter("domainsList");
                    domainsList = URLDecoder.decode(domainsList,"UTF-8");
                    JSONArray domainListString = new JSONArray(domainsList);
                    int domainListCount = domainList.size();
                    int i=0;
                    // k counts every original entry while i tracks the current position. After a
                    // removal, i is stepped back so the element that slid into slot i is examined
                    // next.
                    for(int k =0; k < domainListCount; k++) {
                        Properties domainProps = (Properties) domainList.get(i);
                        String domainName = (String) domainProps.get("NAME");
                        boolean isDomainInScope = false;
                        for(int j=0; j < domainListString.length(); j++) {
                            if(String.valueOf(domainListString.get(j)).equalsIgnoreCase(domainName)) {
                                isDomainInScope = true;
                            }
                        }
                        if( !isDomainInScope) {
                            domainList.remove(i);
                            i--;
                        }
                        i++;
                    }
                }

                request.setAttribute("domainList", domainList);
                request.setAttribute("domainListSize", domainList.size());
                request.setAttribute("configName", configName);
            }

            String incVal=null;
            String invalidVal=null;
            String selectedConfigType = request.getParameter("selectedConfigType");
            if(selectedConfigType!=null)
            {
                // Stored in the session, not the request, so later calls in the same session still
                // see the chosen config type.
                request.getSession().setAttribute("selectedConfigType" , selectedConfigType);
            }
            // platFormID defaults to "1" when absent and is written to the session on every call,
            // overwriting any earlier value.
            String platFormID="1";
            if(request.getParameter("platFormID") != null){
                platFormID=request.getParameter("platFormID");
            }
            request.getSession().setAttribute("platFormID" , platFormID);
            // The typed text box is re-checked only when it is non-empty. Its comma-separated
            // entries are sorted into valid and invalid lists for custom groups.
            if(textboxVal!=null && !textboxVal.equals("")) {
                String [] incValArr = textboxVal.split(",");
                List valueList = null;
                int filterConstant = 0;
                // Chooses a filterConstant and, for the fallback branch, a valueList from the
                // selectType. Any unlisted type, CustomGroup included, falls into the final else
                // and calls getExchangeServers.
                if(selectType.equalsIgnoreCase("User") || selectType.equalsIgnoreCase("AdminUser")) {
                    filterConstant = 7;
                } else if (selectType.equalsIgnoreCase("Computer") || selectType.equalsIgnoreCase("RDSComputer") ) {
                    filterConstant=9;
                } else if (selectType.equalsIgnoreCase("Group")) {
                    filterConstant = 4;
                } else if (selectType.equalsIgnoreCase("Organizational Unit")) {
                    filterConstant = 3;
                } else if (selectType.equalsIgnoreCase("Domain")) {
                    filterConstant = 1;
                } else if (selectType.equalsIgnoreCase("Site")) {
                    filterConstant = 2;
                } else if (selectType.equalsIgnoreCase("AdminUser"))
                {
                    filterConstant = 0;
                    valueList=WinAccessProvider.getInstance().getAdminUsers();
                }
                else {
                    filterConstant = 0;
                    valueList= WinAccessProvider.getInstance().getExchangeServers();
                }
                // Each custom group name is checked with CustomGroupUtil.checkIfExist, passing the
                // first ";"-separated part of server_env as the domain, or null when server_env is
                // empty. Example: "A,B,C" where only B is unknown gives textboxVal "A,C" and
                // invalidValue "B".
                if(selectType.equalsIgnoreCase("CustomGroup") )
                {
                    String domName =null;
                    if(serverEnv != null && serverEnv.length() > 0) {
                        String [] domainName = serverEnv.split(";");
                        domName = domainName[0];
                    }
                    for(int i=0;i<incValArr.length;i++)
                    {
                        boolean isValid=CustomGroupUtil.getInstance().checkIfExist(incValArr[i], domName, selectedConfigType);
                            if(isValid)
                            {
                                if(incVal==null)
                                {
                                incVal=incValArr[i];
                                }
                                else
                                {
                                incVal=incVal+","+incValArr[i];
                                }
                            }
                            else
                            {
                                if(invalidVal==null)
                                {
                                    invalidVal=incValArr[i];
                                }
                                else
                                {
                                    invalidVal=invalidVal+","+incValArr[i];
                                }
                            }
                    }
                }
                // For any type other than CustomGroup, incVal stays null, so the textboxVal
                // attribute set earlier is replaced by an empty string here.
                if(incVal!=null){
                request.setAttribute("textboxVal", incVal);
                }
                else{
                request.setAttribute("textboxVal", "");

                }
                if(invalidVal!=null && !invalidVal.equals("") )
                {
                request.setAttribute("invalidValue", invalidVal);
                }
            }
           
            if(includeValue != null && includeValue.length() > 0) {
                request.setAttribute("includeValue", includeValue);
            }
            // RDSComputer goes to its own forward and returns early. It sets the Tools tab in the
            // session, the remote desktop tree node, the fixed agent port and the demo-mode flags.
            // The finally block still resets the customer filter.
            if("RDSComputer".equalsIgnoreCase(selectType)) {
                request.getSession().setAttribute("selectedTab", "Tools");
                request.setAttribute("selectedTreeElem", "remoteDesktop");
                request.setAttribute("rdsAgentPort", "6100");

                String searchCriteria = request.getParameter("searchCriteria");
                if(searchCriteria != null && !searchCriteria.equals("")) {
                    request.setAttribute("searchCriteria", searchCriteria);
                    request.setAttribute("showSearch", "true");
                }
                String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
                request.setAttribute("isDemoMode", isDemoMode);
                    if(isDemoMode.equals("true")){
                        request.setAttribute("demoModeMessage", "[ Running in restricted Mode ]");
                    }
                SYMClientUtil.setSoMDefined(request);
                request.setAttribute("tabSelected", "lan");
                return mapping.findForward("adBrowser");
            }
        }
        catch(NativeException ne) {
            out.log(Level.WARNING,"NativeException occured in showResourceBrowser" , ne);
        }
        catch (Exception ex) {
            out.log(Level.WARNING,"Exception occured in showResourceBrowser" , ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        finally {
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        }
        // newDefineTarget keeps the value read before any failure, so the forward choice still
        // works after a logged NativeException. If the exception came before it was read, it is
        // empty and resourceLayout is used.
        if("true".equalsIgnoreCase(newDefineTarget)){
			return mapping.findForward("dtResourceLayout");
		}
        return mapping.findForward("resourceLayout"); 
    }

    /**
     * Copies the browse and file type parameters, and their translated labels, to the network
     * browser layout. Each attribute is set only for a non-empty parameter.
     */
    public ActionForward showNetworkBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String browseType = request.getParameter("browseType");
            if(browseType != null && !browseType.equals("") )  {
                request.setAttribute("browseType", browseType);
            }
            String browseType_i18n = request.getParameter("browseType_i18n");
            // The translated label is guarded by browseType, not browseType_i18n, so it is set
            // whenever browseType is present.
            if(browseType != null && !browseType.equals("") ) {
                request.setAttribute("browseType_i18n", I18N.getMsg(browseType_i18n));
            }
            String fileType = request.getParameter("fileType");
            if(fileType != null && !fileType.equals("") )  {
                request.setAttribute("fileType", fileType);
            }

            String fileType_i18n = request.getParameter("fileType_i18n");
            if(fileType_i18n != null && !fileType_i18n.equals("") ) {
                request.setAttribute("fileType_i18n", I18N.getMsg(fileType_i18n));
            }

            String parameterName = request.getParameter("parameterName");
            if(parameterName != null && !parameterName.equals("")) {
                request.setAttribute("parameterName", parameterName);
            }
            
            String parameterNameLocalized = request.getParameter("parameterNameLocalized");
            if(parameterNameLocalized != null && !parameterNameLocalized.equals("")) {
            	parameterNameLocalized=I18N.getMsg(parameterNameLocalized);
                request.setAttribute("parameterNameLocalized", parameterNameLocalized);
            }
        }
        catch (Exception ex) {
            out.log(Level.WARNING,"Exception occured in showNetworkBrowser" , ex);
        }
        return mapping.findForward("networkLayout"); 
    }

    /**
     * Sets up the domains layout as either a file or a folder browser. "Folder" clears fileType
     * and switches both browse labels to folder. A null or empty fileType becomes "Script" with
     * the file labels. Any other value is kept with the file labels.
     */
    public ActionForward showManageDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String fileType = request.getParameter("fileType");
            String browseType = "File";
            String browseType_i18n = I18N.getMsg("dc.conf.permgmt.file");
            if(fileType != null && !fileType.equals("") )  {
                if(fileType.equals("Folder"))   {
                    fileType = "";
                    browseType = "Folder";
                    browseType_i18n = I18N.getMsg("dc.conf.permgmt.folder");
                }
            }   
            else {
                fileType = "Script";
            }
            request.setAttribute("fileType", fileType);
            request.setAttribute("browseType", browseType);
            request.setAttribute("browseType_i18n", browseType_i18n);
            String parameterName = request.getParameter("parameterName");
            if(parameterName != null && !parameterName.equals("")) {
                request.setAttribute("parameterName", parameterName);
            }
            
        }
        catch (Exception ex) {
            out.log(Level.WARNING,"Exception occured in showNetworkBrowser" , ex);
        }
        return mapping.findForward("domainsLayout"); 
    }

    /**
     * Draws one level of the network browser and keeps a breadcrumb trail of visited levels in the
     * session attribute BrowserVec.
     */
    public ActionForward networkBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String name = request.getParameter("name");
            String path = request.getParameter("path");
            String type = request.getParameter("type");
            String index = request.getParameter("index");
            String hasChildren = request.getParameter("hasChildren");
            String browseType = request.getParameter("browseType");
            if(browseType != null && !browseType.equals("") )  {
                request.setAttribute("browseType", browseType);
            }
            String fileType = request.getParameter("fileType");
            if(fileType != null && !fileType.equals("") )  {
                request.setAttribute("fileType", fileType);
            }
            Vector browseVec = null;

            // The existing trail is reused only when hasChildren or index is sent. Otherwise
            // navigation starts a fresh trail.
            if(hasChildren != null || index != null)
            {
                browseVec = (Vector)request.getSession().getAttribute("BrowserVec");
            }

            if(browseVec == null)
                browseVec = new Vector();

            // A missing name, path or type falls back to the root "My Network Places" with type
            // "0".
            if(name == null)
                name = "My Network Places";

            if(path == null)
                path = "My Network Places";

            if(type == null)
                type = "0";

            int size = browseVec.size();

            Properties browseProp = new Properties();
            browseProp.put("Name", name);
            // Each crumb stores its own position (the size before adding) as index, so clicking it
            // later tells this method how far back to cut the trail.
            browseProp.put("URL", "/browser.do?actionToCall=networkBrowser&name="+name+"&path="+path+"&type="+type+"&index="+size);
            browseVec.add(browseProp);
            // Trims the trail back to the clicked crumb. Example: three crumbs (size 3) and index
            // 1: the new crumb goes to slot 3, then slots 3 and 2 are removed, leaving crumbs 0
            // and 1. An index that is not a number throws and is handled below.
            if(index != null)
            {
                int intIndex = Integer.parseInt(index);
                for(int i = size; i  > intIndex; i--)
                {
                    browseVec.removeElementAt(i);
                }
            }
            Vector networkElementVec = new Vector();
            out.log(Level.INFO, "in networkBrowser - Name :"+name+" Path :"+path+" type :"+type);
            List networkElementList = new ArrayList();
            
            // Each NetworkElementProvider in the list is flattened into a Properties with Name,
            // Path, Type and HasChildren strings for the view.
            for( int i = 0; i < networkElementList.size(); i++ )
            {
                Properties networkElementProps = new Properties();
                NetworkElementProvider nep = (NetworkElementProvider) networkElementList.get(i);
                out.log(Level.INFO, "In networkBrowser - Name :"+nep.name+" Path :"+nep.path+" type :"+nep.type+" hasChildren :"+nep.hasChildren);
                networkElementProps.setProperty("Name",nep.name);
                networkElementProps.setProperty("Path",nep.path);
                networkElementProps.setProperty("Type",Integer.toString(nep.type));
                networkElementProps.setProperty("HasChildren",Boolean.toString(nep.hasChildren));
                networkElementVec.add(networkElementProps);
            }
            request.setAttribute("currentDomain", WinAccessProvider.getWinAccessAPI().getDomainFlatName());
            request.setAttribute("valueList", networkElementVec);
            // The trail is written back to the session so the next call, and the trim above, can
            // see it.
            request.getSession().setAttribute("BrowserVec", browseVec);
        }
        catch(NativeException se) {
            out.log(Level.WARNING,"NativeException occured in networkBrowser" , se);
        }
        catch(Exception se) {
            out.log(Level.WARNING,"Exception occured in networkBrowser" , se);
            return SYMClientUtil.handleException(new SyMException(1002, se), request, mapping, "configFailure");
        }
        return mapping.findForward("networkPage");
    }

    /**
     * Passes selectorType through to the printer layout when it is non-empty; nothing else is
     * prepared here.
     */
    public ActionForward showPrinterBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String selectorType = request.getParameter("selectorType");
        if(selectorType != null && !selectorType.equals("") ) {
            request.setAttribute("selectorType", selectorType);
            
        }
        return mapping.findForward("printerLayout"); 
    }

    /**
     * Lists the shared printers as Properties entries holding the raw value and a display name.
     * When the provider returns null, no list or selectorType attribute is set and the page is
     * forwarded anyway.
     */
    public ActionForward printerBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            List  valueList = WinAccessProvider.getInstance().getSharedPrinters();
            if(valueList != null) {
                valueList = convertToPropertiesList(valueList);
                request.setAttribute("valueList", valueList);
                String selectorType = request.getParameter("selectorType");
                if(selectorType != null && !selectorType.equals("") )
                    request.setAttribute("selectorType", selectorType);
            }
        }
        catch(NativeException se) {
            out.log(Level.WARNING,"NativeException occured in printerBrowser" , se);
        }
        catch(SyMException se) {
            out.log(Level.WARNING,"Exception occured in printerBrowser" , se);
            return SYMClientUtil.handleException(se, request, mapping, "configFailure");
        }
        catch(Exception se) {
            out.log(Level.WARNING,"Exception occured in printerBrowser" , se);
            return SYMClientUtil.handleException(new SyMException(1002, se), request, mapping, "configFailure");
        }
        return mapping.findForward("printerPage");
    }

    /**
     * Copies selectType to the service browser layout, even when it is null.
     */
    public ActionForward showServiceBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String selectType = request.getParameter("selectType");
            request.setAttribute("selectType",selectType);
        }
        catch (Exception ex) {
            out.log(Level.WARNING,"Exception occured in showServiceBrowser" , ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("serviceLayout"); 
    }
	/**
	 * Chooses the patch view from the Missing parameter: exactly "true" gives missingPatches and
	 * any other value gives installedPatches. The parameter must be present.
	 */
	public ActionForward showPatchBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
		String missingCheck=request.getParameter("Missing");
		if(missingCheck.equals("true")){
		request.setAttribute("patchType","missingPatches" );
		}else{
		request.setAttribute("patchType","installedPatches" );
		}
		return mapping.findForward("patchLayout"); 
	}
	
    /**
     * Lists computers when selectType is "Computer". Otherwise it lists the services on the
     * computer named by the name parameter and records that computer for the view.
     */
    public ActionForward serviceBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String selectType = request.getParameter("selectType");
        List valueList = new ArrayList();
        try {
            if(selectType.equals("Computer")) {
                valueList = WinAccessProvider.getInstance().getComputers(false);
                request.setAttribute("selectType", "Computer");
            }
            else {
                String computerName = request.getParameter("name");
                valueList = WinAccessProvider.getInstance().getServices(computerName);
                request.setAttribute("selectType","Service");
                request.setAttribute("computerName",computerName);
            }
        }
        catch(NativeException se) {
            out.log(Level.WARNING,"NativeException occured in serviceBrowser" , se);
        }
        catch(SyMException se) {
            out.log(Level.WARNING,"Exception occured in serviceBrowser" , se);
            return SYMClientUtil.handleException(se, request, mapping, "configFailure");
        }
        catch(Exception se) {
            out.log(Level.WARNING,"Exception occured in serviceBrowser" , se);
            return SYMClientUtil.handleException(new SyMException(1002, se), request, mapping, "configFailure");
        }
        request.setAttribute("valueList", valueList);
        return mapping.findForward("servicePage");
    }

    /**
     * Passes SCRIPT_ID through to the file content layout; any failure goes to configFailure with
     * code 1002.
     */
    public ActionForward showFileContentBrowser (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("SCRIPT_ID", request.getParameter("SCRIPT_ID"));
            return mapping.findForward("fileContentLayout");
        }
        catch(Exception ex) {
            out.log(Level.WARNING,"Exception occured in showFileContentBrowser" , ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
    }

    /**
     * Wraps each value in a Properties holding the original under actualValue and a shortened form
     * under displayName. Every element must be a String because of the cast for changeDisplay.
     */
    private List convertToPropertiesList(List valueList) {
        List convertedList = new ArrayList();
        Properties prop = null;
        for(int i=0;i <valueList.size();i++) {
            prop= new Properties();
            prop.put("actualValue",valueList.get(i));
            prop.put("displayName",changeDisplay((String)valueList.get(i)));
            convertedList.add(prop);
        }
        return convertedList;
    }

    /**
     * Removes each run of two consecutive backslash characters, searching again from the start
     * after every cut. Example: \\srv\\pr becomes srvpr, while a single backslash is left in
     * place.
     */
    private String changeDisplay(String changedlink) {
        String identify = "\\\\";
        String replace="";
        int pos = -1;
        while(changedlink.indexOf(identify)>-1) {
            pos = changedlink.indexOf(identify);
            changedlink = changedlink.substring(0, pos)+replace+changedlink.substring(pos+identify.length(),changedlink.length());    
        }
        return changedlink;
    }

    /**
     * AJAX call that resolves a JSON scope list into target values through
     * TargetGenerationUtil.getValues and writes the JSON text to the response. It returns null so
     * Struts does no forward.
     */
    public  ActionForm getADListForDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            String scopeListStr = request.getParameter("scopeList");
            // scopeType and targetType must be integer strings. configID must be present: an empty
            // value means 0. platFormID defaults to 1. Any parse or decode failure is logged at
            // SEVERE and nothing is written to the response.
            int scopeType = Integer.parseInt(request.getParameter("scopeType"));
            int targetType = Integer.parseInt(request.getParameter("targetType"));
            int configID =0;
            String confid_id = request.getParameter("configID");
            if (!confid_id.isEmpty() ) {
                configID = Integer.parseInt(confid_id);
            }
            int platformID = Integer.parseInt(request.getParameter("platFormID") == null ? "1" : request.getParameter("platFormID"));
            scopeListStr = URLDecoder.decode(scopeListStr, "UTF-8");
            JSONArray scopeList = new JSONArray(scopeListStr);
            JSONObject adValueList = TargetGenerationUtil.getValues(scopeType, scopeList, targetType,platformID,configID);
            String adValueString = String.valueOf(adValueList);
            SYMClientUtil.sendTextResponseThroughAjax(request, response, adValueString);

        } catch (Exception ex) {
            Logger.getLogger(BrowserUtilAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * AJAX call that returns the managed domains of one branch office as {"id":0,"item":[...]}.
     * Each item holds every property of a domain plus BRANCH_OFFICE_ID.
     */
    public ActionForm getDomainsForRO(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {        
        try
        {
            // The customer filter is skipped while the branch domains are read and reset in
            // finally, even when an error occurs.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", 0);
            JSONArray jsonArr = new JSONArray();

            String branchOfficeID = request.getParameter("branchID");
            // branchID must be a long. A missing or non-numeric value throws, the stack trace is
            // printed, and no response body is sent.
            Long branchID=Long.valueOf(branchOfficeID);

            List domainList = SoMHandler.getInstance().getBranchOfficeManagedDomains(branchID);

            for( int i = 0; i < domainList.size(); i++ )
            {
                Properties domainProperties = (Properties) domainList.get(i);
                JSONObject domainJsonObject = new JSONObject();
                
                    for (Object o : domainProperties.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        domainJsonObject.put((String) entry.getKey(), entry.getValue());
                }
                // Added after the copied properties, so this value replaces any BRANCH_OFFICE_ID
                // key the domain properties already had.
                domainJsonObject.put("BRANCH_OFFICE_ID",branchID);
                jsonArr.put( domainJsonObject );
            }
            jsonObj.put("item", jsonArr);
            SYMClientUtil.sendTextResponseThroughAjax(request, response, jsonObj.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        }
        return null;
    }
}
