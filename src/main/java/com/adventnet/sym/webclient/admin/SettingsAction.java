/*
 * Serves the admin settings area: it forwards to the settings and credential manager pages, stores
 * and reads a per-user help-card flag, and adds, edits, shows and deletes stored credentials. Most
 * of its AJAX handlers write JSON, XML or plain text to the response and return null. Adding or
 * editing runs through validateAndAddCredential, which builds credential properties from the
 * posted JSON, rejects a duplicate name on add, checks Active Directory passwords against the
 * domain, and then saves through addOrModifyCredential. In MSP mode the password check is sent as
 * an asynchronous LDAP request, and the client then polls trackAndAddCredential with the returned
 * service ID until a bind result arrives. The only field is the shared logger.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.ldap.LDAPConstructor;
import com.adventnet.sym.server.ldap.LDAPException;
import com.adventnet.sym.server.ldap.LDAPFilter;
import com.adventnet.sym.server.ldap.LDAPQueryData;
import com.adventnet.sym.server.ldap.LDAPRequestData;
import com.adventnet.sym.server.ldap.LDAPRequestHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.CredentialManager;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.OnlineUrlLoader;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method taking mapping, form, request and response is a dispatch target picked by the
 * request parameter set for this mapping. A method that returns null has already written its reply
 * to the response.
 */
public class SettingsAction extends DispatchAction {

    /**
     * Shared by all requests; records entry points, failures and LDAP bind error codes.
     */
    private static Logger logger = Logger.getLogger(SettingsAction.class.getName());

    /**
     * Marks the Admin tab and the Settings tree node, then forwards to the page mapped as
     * "settings".
     */
    public ActionForward showSettingsPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        setAdminTab(request);
        return mapping.findForward("settings");
    }

    /**
     * The selected tab goes into the session, so it also applies to later pages; the tree element
     * is request-scoped and applies only to this render.
     */
    private void setAdminTab(HttpServletRequest request) {
        request.getSession().setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "Settings");
    }

    /**
     * Saves the helpCard parameter as the value of the user parameter named by paramName for the
     * logged-in user, then echoes the flag as an XML helpCardDetails object with a HELP_CARD
     * entry. Both branches store the raw parameter; only the echoed value differs: exactly "true"
     * echoes "true" and anything else echoes "false". Failures are logged and handled by
     * handleException with error code 1002.
     */
    public ActionForward setHelpCard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	try{
    		String card = request.getParameter("helpCard");
    		String paramkey = request.getParameter("paramName");
    		Properties helpCardProps = new Properties();
    		// The user ID comes from the auth API, not from a request parameter, so the flag is
    		// stored per logged-in user.
    		Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    		if (card.equals("true")){ 		
    		    SyMUtil.updateUserParameter(userID, paramkey, card);
    		    helpCardProps.put("HELP_CARD","true");		
    		}
    		else {
    		    SyMUtil.updateUserParameter(userID, paramkey, card);
    		    helpCardProps.put("HELP_CARD","false");	
    		}   
    		// Writing the XML directly and returning null tells Struts not to forward to any page.
    		SYMClientUtil.createXMLObject("helpCardDetails",helpCardProps,response);   		
    		return null;
    	}catch(Exception exp){
    		logger.log(Level.WARNING,"Exception while updating help card value ...",exp);
    		return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "HelpCard-UpdateFailure");
    	}
    }
    
    
    /**
     * Reads the user parameter named by paramName for the current user and returns it as
     * HELP_CARD. A missing or empty stored value becomes an empty string, so the reply always
     * carries the key. Errors reuse the update-failure key and code 1002.
     */
    public ActionForward getHelpCard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	try{
    		String paramkey = request.getParameter("paramName");
    		Properties helpCardProps = new Properties();
    		Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    		String helpcard = SyMUtil.getUserParameter(userID, paramkey);
    		if (helpcard!= null && !helpcard.equals("")){ 		
    		     helpCardProps.put("HELP_CARD",helpcard);		
    		}
    		else {
    		     helpCardProps.put("HELP_CARD","");	
    		}   
    		SYMClientUtil.createXMLObject("helpCardDetails",helpCardProps,response);   		
    		return null;
    	}catch(Exception exp){
    		logger.log(Level.WARNING,"Exception while getting help card value ...",exp);
    		return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "HelpCard-UpdateFailure");
    	}
    }
    
    /**
     * Users with the Common_Write role see the page under Admin with the credential-management
     * node selected; all others land under Home with tree navigation disabled. It then loads the
     * login's credentials and sets allDomains, allCategory and, when any of the current user's
     * credentials failed domain validation, needCredValMsg. Any exception is only logged, so the
     * page still forwards with whatever attributes were already set.
     */
    public ActionForward showCredentialMgr(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "Entering showCredentialMgr...");
        if (request.isUserInRole("Common_Write")) {
            request.setAttribute("selectedTreeElem", "credentialmgmt");
            request.setAttribute("selectedTab", "Admin");            
        } else {
        request.setAttribute("selectedTab", "Home");
        request.setAttribute("disableTreeNavigation", true);
        
        }
        try {
            // credDO holds the Credential rows together with their ManagedDomainCredentialRel and
            // UserCredentialMapping rows, and every later lookup in this method reads from this
            // same object.
            DataObject credDO = new DCCredentialManager().getCredentialDOForUser(SYMClientUtil.getLoginId(request));
            Set<Integer> credType = new HashSet<Integer>();
            Set<Long> domainIds = new HashSet<Long>();
            // Collects the distinct credential types and the distinct domain IDs that the
            // credentials are linked to; the sets drop duplicates, so each type and domain appears
            // once.
            Iterator credItr = credDO.getRows("Credential");
            while(credItr.hasNext()){
                Row credRow = (Row) credItr.next();
                credType.add((Integer)credRow.get("CREDENTIAL_TYPE"));
                Row domainCredRow = credDO.getRow("ManagedDomainCredentialRel", credRow);
                if(domainCredRow != null){
                    domainIds.add((Long)domainCredRow.get("DOMAINRESOURCE_ID"));
                }
            }
            DataObject domainDO;
            // When no credential is linked to a domain, the IN query is skipped and allDomains is
            // left unset.
            if(domainIds.size() > 0){
                Criteria domainCri = new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), 
                        domainIds.toArray(new Long[domainIds.size()]), QueryConstants.IN);
                domainDO = SoMADUtil.getInstance().getManagedDomainsDO(domainCri);
                // allDomains is the list of Resource NAME values of the managed domains matched by
                // the IN criteria.
                request.setAttribute("allDomains", DBUtil.getColumnValuesAsList(domainDO.getRows("Resource"), "NAME"));
            }
            // Maps type codes to localized labels: 301 to the Active Directory label, 302 to
            // Workgroup, and every other code to key 303 with the Others label. Several unknown
            // types therefore collapse into one entry; for example {301, 305, 307} gives {301: AD
            // label, 303: Others}.
            Map<Integer, String> credTypeStr = new HashMap<Integer, String>();
            for(Integer credInt :credType ){
                switch (credInt){
                case 301:{
                    credTypeStr.put(301, I18N.getMsg("desktopcentral.common.Active_Directory", new Object[0]));break;
                }
                case 302:{
                    credTypeStr.put(302, I18N.getMsg("desktopcentral.common.Workgroup", new Object[0]));break;
                }
                default :{
                    credTypeStr.put(303, I18N.getMsg("dc.common.OTHERS", new Object[0]));break;
                }
                }
            }
            request.setAttribute("allCategory", credTypeStr);
            
            //Listing the user's credentials whose domain validation has failed.
            Iterator userCredItr = credDO.getRows("UserCredentialMapping",new Criteria(Column.getColumn("UserCredentialMapping", "USER_ID"), SYMClientUtil.getCurrentlyLoggedInUserID(request), QueryConstants.EQUAL));
            if(userCredItr != null) {
                StringBuilder credentialMsg = new StringBuilder();
                // i counts the links already appended, so every link after the first is preceded
                // by a comma separator.
                int i=0;
                while(userCredItr.hasNext()) {
                    Row userCredRow = (Row) userCredItr.next();
                    // A credential matches only when its domain relation row has VALIDATION_STATUS
                    // false; credentials with no domain relation, or whose validation passed, are
                    // skipped.
                    Row crRow = credDO.getRow("ManagedDomainCredentialRel", new Criteria(Column.getColumn("ManagedDomainCredentialRel", "VALIDATION_STATUS"), Boolean.FALSE, QueryConstants.EQUAL).and(Column.getColumn("ManagedDomainCredentialRel", "CREDENTIAL_ID"), userCredRow.get("CREDENTIAL_ID"), QueryConstants.EQUAL));
                    if (crRow != null) {
                        // crRow is reused to fetch the Credential row joined to that relation row,
                        // from which the ID and name are read.
                        crRow = credDO.getRow("Credential",crRow);
                        if(i==0) {                            
                              // The name is JSON-quoted and then attribute-encoded for the onclick
                              // argument, and HTML-encoded separately for the link text, because
                              // the two contexts need different escaping. For example, failed
                              // credentials A and B give "&nbsp;<a…>A</a>,&nbsp;<a…>B</a>".
                              credentialMsg.append("&nbsp;<a href=\"#\" onclick=\"javascript:showCredentialDetails('"+crRow.get("CREDENTIAL_ID") +"' , "+DMIAMEncoder.encodeHTMLAttribute(JSONObject.quote((String)crRow.get("CREDENTIAL_NAME")))+");\">"+DMIAMEncoder.encodeHTML((String)crRow.get("CREDENTIAL_NAME"))+"</a>");
                        } else {
                            credentialMsg.append(",&nbsp;"+"<a href=\"#\" onclick=\"javascript:showCredentialDetails('"+crRow.get("CREDENTIAL_ID") +"' ,"+DMIAMEncoder.encodeHTMLAttribute(JSONObject.quote((String)crRow.get("CREDENTIAL_NAME")))+");\">"+DMIAMEncoder.encodeHTML((String)crRow.get("CREDENTIAL_NAME"))+"</a>");
                        } 
                        i++;
                    }
                }
                // needCredValMsg is set only when at least one link was built. It places the links
                // between a password-changed message and a click-to-modify message, with a period
                // before the second.
                if(!credentialMsg.toString().isEmpty()) {
                    request.setAttribute("needCredValMsg", I18N.getMsg("dc.admin.credmgr.pwd_changed_credential", new Object[0]) +credentialMsg + "."+I18N.getMsg("dc.admin.credmgr.Click_credname_to_modify_unamepwd", new Object[0]));
                } 
            }        
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getCredentialDO -> showCredentialMgr", ex);
        }
        // Forwards to credentialmgr whether or not loading succeeded.
        return mapping.findForward("credentialmgr");
    }

    /**
     * Handles add and edit from the credential form. CredentialData is parsed as JSON and
     * flattened into a map; an empty map ends the call with nothing written. A new credential (no
     * CREDENTIALID, action "add") whose name already exists is refused. Type 301 with a password,
     * or with an existing ID, is bound against the domain when that domain is flagged as AD; in
     * MSP mode this becomes an asynchronous LDAP check that replies at once with a service ID.
     * Otherwise the method prints the result of addOrModifyCredential, or an isSuccess false
     * object with a message.
     */
    public ActionForward validateAndAddCredential(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) throws JSONException {
        
        Object credentialData = request.getParameter("CredentialData");
        String action = request.getParameter("action");
        
        logger.log(Level.INFO, "Entering addOrModifyCredential...");
        // A missing parameter becomes the text "null", which is not a JSON object, so parsing
        // throws the declared JSONException out of the method.
        JSONObject credJSON = new JSONObject(String.valueOf(credentialData));
        Map<String, Object> credMap = SyMUtil.jsonToMap(credJSON, Boolean.TRUE.booleanValue());
        
        if(credMap.isEmpty()){
            logger.log(Level.SEVERE,"Cannot add or modify credential data, Data received is empty..");
            return null;
        }        
        
        Properties credProps = constructCredentialPropsFromRequest(credMap, request);
        String userName = (String)credMap.get("USERNAME");
        String passWord = (String)credMap.get("PASSWORD");
        String domainName = (String)credMap.get("DOMAINNAME");
        // The type is read from credProps, where constructCredentialPropsFromRequest has already
        // turned AD, WG and any other text into 301, 302 or 303.
        int credType = Integer.parseInt((String)credProps.get("CredentialType"));
        
        try {
            // verifyRes starts true and is cleared only by a name clash, a failed bind or a
            // validation exception. displayMessage starts as the generic failure text and is
            // replaced when a more specific reason is known.
            Boolean verifyRes = Boolean.TRUE;
            Long credentialID = credMap.get("CREDENTIALID") != null ? Long.parseLong(credMap.get("CREDENTIALID").toString()) : null;
            String displayMessage = I18N.getMsg("dc.admin.credmgr.add_edit_credfailed", new Object[0]);
            boolean isUpdate = credentialID != null;
            // The duplicate check applies only to new credentials; an edit with an existing ID
            // skips it.
            if(!isUpdate && action.equalsIgnoreCase("add") && isCredentialExists(credProps)) {
                     verifyRes = Boolean.FALSE;
                     displayMessage = I18N.getMsg("dc.admin.credmgr.cred_already_exists", new Object[0]);
            }
            // Only Active Directory credentials are validated, and only when there is a password
            // to test: either a new one or the stored one of an existing credential.
            if (credType == 301 && (passWord != null || credentialID != null) && verifyRes) {
                try {
                    // When an edit sends no new password, the stored encrypted password is read
                    // and decrypted with its recorded encryption type, so the unchanged password
                    // is still validated.
                    if(passWord == null){
                        DataObject credDO = new CredentialManager().getCredentialDO(new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
                        passWord = ApiFactoryProvider.getCryptoAPI().decrypt((String)credDO.getFirstValue("Credential", "CRD_PASSWORD"), (Integer) credDO.getFirstValue("Credential", "CRD_ENC_TYPE"));
                    }
                    Properties domainProps = SoMADUtil.getInstance().getManagedDomainInfo(domainName);
                    // Validation runs only when the named domain is a managed domain flagged
                    // IS_AD_DOMAIN; otherwise verifyRes stays true and the credential is saved
                    // without a bind check.
                    if(domainProps != null && (Boolean)domainProps.get("IS_AD_DOMAIN")){
                        Boolean isSSL = (Boolean)domainProps.get("USE_SSL");
                        Integer portNo = (Integer)domainProps.get("PORT_NO");
                        // In MSP mode the check is handed to requestPasswordValidation and its
                        // JSON (inProgress and serviceID, or an error) is printed at once. The
                        // credential is not saved here but later in trackAndAddCredential.
                        if(CustomerInfoUtil.getInstance().isMSP()){
                            JSONObject respJSON = new JSONObject();
                            requestPasswordValidation(domainProps, userName, passWord, respJSON);
                            response.getWriter().print(respJSON);
                            return null;
                        }
                        // An error code of zero means the bind succeeded; any other code is turned
                        // into a message by DomainHandler and blocks the save.
                        int errorCode = ADAccessProvider.getInstance().validatePasswordWithErrorCode(domainName,
                                (String) domainProps.get("AD_DOMAIN_NAME"), (String) domainProps.get("DC_NAME"), userName, passWord, isSSL, portNo);
                        if (errorCode != 0) {
                            displayMessage = DomainHandler.getInstance().getErrorMessageForErrorID(errorCode);
                            verifyRes = Boolean.FALSE;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure during validation, including decryption or domain lookup, blocks
                    // the save and keeps the current display message.
                    verifyRes = Boolean.FALSE;
                    logger.log(Level.SEVERE,"Exception in validating the password for domain " + domainName, ex);
                }
            }
            //Validated and adding the credential
            JSONObject outputJSON = null;
            // addOrModifyCredential returns null for an add without a password, and
            // PrintWriter.print then writes the text "null".
            if(verifyRes){
                outputJSON = addOrModifyCredential(credProps, isUpdate);
            }else{
                // The failure reply uses the same isSuccess and displayMessage keys as
                // addOrModifyCredential, so the client reads a single shape.
                outputJSON = new JSONObject();
                outputJSON.put("isSuccess", verifyRes.booleanValue());
                outputJSON.put("displayMessage", displayMessage);
            }
            response.getWriter().print(outputJSON);
        } catch (Exception ex) {
            // Any exception from I/O, JSON or saving is only logged; the method still returns
            // null, possibly with nothing written.
            logger.log(Level.SEVERE,"IOException in addOrModifyCredential",ex);
        }
        return null;
    }
    
    /**
     * Returns true when an active credential (CRD_STATUS 1) with the same name already exists for
     * the same customer. Lookup errors are logged and treated as no clash, so the add goes ahead.
     */
    private boolean isCredentialExists(Properties credProps) {
         Boolean isCredentialExists = Boolean.FALSE;
         try {
             DCCredentialManager credMgr = new DCCredentialManager();
             Criteria credCriteria = new Criteria(Column.getColumn("Credential", "CREDENTIAL_NAME"), credProps.get("CredentialName"), QueryConstants.EQUAL, false);
             credCriteria.and(Column.getColumn("Credential", "CUSTOMER_ID"), credProps.get("CustomerID"), QueryConstants.EQUAL);
             credCriteria.and(Column.getColumn("Credential", "CRD_STATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
             DataObject credDO = credMgr.getCredentialDO(credCriteria);
             if (credDO != null && !credDO.isEmpty()) {
                 isCredentialExists = Boolean.TRUE;
             } 
         } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting CredentialDO for credential existance check" + e);
        }
        return isCredentialExists;
    }

    /**
     * This method is used to construct credentialProperties from given credential props from Request
     * @param credMap
     * @param request
     * @return
     */
    private Properties constructCredentialPropsFromRequest(Map<String, Object> credMap, HttpServletRequest request) {
        // Copies the posted fields into the property names the credential manager reads. PassWord
        // is added only when present, and Description only when non-empty, because Properties
        // rejects null values. An absent PassWord is how later steps tell that the password is
        // unchanged.
        Properties credProps = new Properties();
        String credentialName = (String)credMap.get("CREDENTIALNAME");
        String userName = (String)credMap.get("USERNAME");
        String passWord = (String)credMap.get("PASSWORD");
        String credType = (String)credMap.get("CREDENTIALTYPE");
        String description = (String)credMap.get("DESCRIPTION");
        String domainName = (String)credMap.get("DOMAINNAME");
        
        credProps.put("CredentialName", credentialName);
        credProps.put("UserName", userName);
        if(passWord != null){
            credProps.put("PassWord", passWord);
        }
        // Matches the type text case-insensitively: "ad" gives 301, "wg" gives 302 and anything
        // else 303. The code is stored as a string.
        credProps.put("CredentialType", String.valueOf(credType.equalsIgnoreCase("AD")? 301 : credType.equalsIgnoreCase("WG") ? 302 : 303));
        credProps.put("DomainName", domainName);
        if(description != null && !description.equals("")){
            credProps.put("Description", description);
        }
        
        // In MSP mode the customer ID comes from the request through MSPWebClientUtil; otherwise
        // it comes from CustomerInfoUtil.
        credProps.put("CustomerID", CustomerInfoUtil.getInstance().isMSP() ? MSPWebClientUtil.getCustomerID(request) : CustomerInfoUtil.getInstance().getCustomerId());
        
        return credProps;
    }
    
    /**
     * This method is used to add or modify the existing credential 
     * @param credProps
     * @param isUpdate
     * @return
     * @throws Exception 
     */
    private JSONObject addOrModifyCredential(Properties credProps, boolean isUpdate) throws Exception{
        // Returns JSON with isSuccess (true when a credential ID came back), credentialID as text
        // and displayMessage. Add and edit both call addOrUpdateCredential with the same
        // properties; isUpdate only selects the log text, the success message and the event key.
        // An add without PassWord returns null without saving.
        String displayMessage = I18N.getMsg("dc.admin.credmgr.add_edit_credfailed", new Object[0]);
        String credentialName = (String) credProps.get("CredentialName");
        String userName = (String) credProps.get("UserName");
        int credType = Integer.parseInt((String)credProps.get("CredentialType"));
        String passWord = (String)credProps.get("PassWord");
        CredentialManager crMgr = new DCCredentialManager();
        Long credId = null;
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        if (isUpdate) {
            logger.log(Level.INFO, new StringBuilder().append("Updating credential of credential name ").append(credentialName).append(" with ").append("userName ").append(userName)
                .append(" and credential type ").append(credType).toString());
                    credId = crMgr.addOrUpdateCredential(credProps);
                    // A null ID keeps the generic failure text and skips the event log entry.
                    displayMessage = credId == null ? displayMessage : I18N.getMsg("dc.common.updated_success", new Object[]{DMIAMEncoder.encodeHTML(credentialName)});
                    if(credId != null) {
                        // Event 4001 records the change under the current login name and customer.
                        // The add branch passes the name and login joined by "@@@" as the event
                        // argument, while this modify branch passes only the name.
                        DCEventLogUtil.getInstance().addEvent(4001, loginName, null,
                                        "dc.admin.credmgr.cred_modified", credentialName, false, CustomerInfoUtil.getInstance().getCustomerId());
                    }
        } else {
            logger.log(Level.INFO, new StringBuilder().append("Adding credential of credential name ").append(credentialName).append(" with ").append("userName ").append(userName)
                .append(" and credential type ").append(credType).toString());
            if (passWord != null) {    
                        credId = crMgr.addOrUpdateCredential(credProps);
                        displayMessage = credId == null ? displayMessage : I18N.getMsg("dc.common.added_success", new Object[]{credentialName});
                        if(credId != null) {
                            DCEventLogUtil.getInstance().addEvent(4001, loginName, null,
                                        "dc.admin.credmgr.cred_added", credentialName+"@@@"+loginName, false, CustomerInfoUtil.getInstance().getCustomerId());
                        }
            } else {
                logger.log(Level.SEVERE, "Cannot add credential, since password is not given..");
                return null;
            }
        }
        JSONObject outputJSON = new JSONObject();
        // When nothing was saved, credId+"" gives the string "null" for credentialID.
        outputJSON.put("isSuccess", credId!=null);
        outputJSON.put("credentialID", credId+"");
        outputJSON.put("displayMessage", displayMessage);
        return outputJSON;
    }
    
    /**
     * Builds an LDAP request that binds to the AD domain with the given user name and password,
     * sends it, and fills respJSON with inProgress true and the returned service ID. An
     * LDAPException instead fills isSuccess false and a message for its error code. The password
     * is encrypted with encryption type 8, and that type is stored beside it in CRD_ENC_TYPE.
     */
    private void requestPasswordValidation(Properties domainProps, String userName , String password, JSONObject respJSON) throws Exception
    {
        String adDomainName = domainProps.getProperty("AD_DOMAIN_NAME");
        Properties credDomainProps = new Properties();
        credDomainProps.put("RESOURCE_ID", domainProps.get("RESOURCE_ID"));
        credDomainProps.setProperty("AD_DOMAIN_NAME", adDomainName);
        credDomainProps.setProperty("DOMAIN_NETBIOS_NAME", domainProps.getProperty("DOMAIN_NETBIOS_NAME"));
        credDomainProps.setProperty("CRD_USERNAME", userName);
        credDomainProps.setProperty("CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8)));
        credDomainProps.setProperty("CRD_ENC_TYPE", Integer.toString(8));
        credDomainProps.setProperty("DC_NAME", domainProps.getProperty("DC_NAME"));// for check AD validation
        credDomainProps.setProperty("IS_AD_DOMAIN", String.valueOf(Boolean.TRUE));// forcing this as an AD domain
        // Builds the configuration container DN from the DNS domain name; for example
        // "corp.example.com" becomes "CN=Configuration,DC=corp, DC=example, DC=com".
        String guid = "CN=Configuration,DC=" + adDomainName.replace(".", ", DC=");
        LDAPConstructor ldapConstructor = new LDAPConstructor();
        try {
            // Each step wraps the one before it: the filter goes into the query data, which is
            // wrapped as the only query in the request data.
            LDAPFilter domainFilter = ldapConstructor.createLDAPFilter(5, 50, adDomainName);
            LDAPQueryData addDomainQuery = ldapConstructor.createLDAPQueryData(151, guid, credDomainProps, domainFilter);
            LDAPRequestData domainDetReq = ldapConstructor.createLDAPRequestData(150, Collections.singletonList(addDomainQuery));
            // The request is sent under CustomerInfoUtil's customer ID. The returned ID is what
            // the client must send back as serviceID to trackAndAddCredential.
            Long serviceID = new LDAPRequestHandler().sendLDAPRequest(domainDetReq, CustomerInfoUtil.getInstance().getCustomerId());
            logger.log(Level.INFO, "LDAP Requested for request {0}", new Object[]{domainDetReq});
            respJSON.put("inProgress", Boolean.TRUE);
            respJSON.put("serviceID", serviceID);
        }catch (LDAPException ex) {
            logger.log(Level.SEVERE, "Exception in sending the request to server..", ex);
            String errMsg = SoMWebClientUtil.getADUpdateFailureMsg(ex.getErrorCode());
            respJSON.put("isSuccess", Boolean.FALSE);
            respJSON.put("displayMessage", errMsg);
        }
    }
    
    /**
     * This method is added to track the request sent to server and process the same.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return
     * @throws Exception if error occurs in getting json data
     */
    public ActionForward trackAndAddCredential(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Poll target for the MSP flow. It rebuilds the same credential properties from
        // CredentialData, then asks for the LDAP reply to serviceID for the domain. A null reply
        // means the bind has not finished, and the client gets inProgress with the same ID to poll
        // again. When a reply exists, BindErrCode 0 saves through addOrModifyCredential (as an
        // edit when CREDENTIALID is present), and any other code returns isSuccess false with a
        // domain error message. The duplicate-name check already ran in validateAndAddCredential
        // before the request was sent.
        Object credentialData = request.getParameter("CredentialData");
        // Long.parseLong throws for a missing or non-numeric serviceID, and that exception leaves
        // the method as the declared Exception.
        Long serviceID = Long.parseLong(request.getParameter("serviceID"));
        logger.log(Level.INFO, "Entering addOrModifyCredential...");
        JSONObject credJSON = new JSONObject(String.valueOf(credentialData));
        Map<String, Object> credMap = SyMUtil.jsonToMap(credJSON, Boolean.TRUE.booleanValue());
        Properties credProps = constructCredentialPropsFromRequest(credMap, request);
        Boolean verifyRes = Boolean.FALSE;
        Long credentialID = credMap.get("CREDENTIALID") != null ? Long.parseLong(credMap.get("CREDENTIALID").toString()) : null;
        String domainName = (String) credProps.get("DomainName");
        JSONObject ldapRespJSON = new SoMWebClientUtil().getLDAPServiceResponseJSON(serviceID, domainName, 5);
        JSONObject outputJSON = null;
        if (ldapRespJSON == null) {
            outputJSON = new JSONObject();
            outputJSON.put("inProgress", Boolean.TRUE);
            outputJSON.put("serviceID", serviceID);
        } else {
            String displayMessage = I18N.getMsg("dc.admin.credmgr.add_edit_credfailed", new Object[0]);
            try {
                // errorCode starts at 1, a non-zero failure value, and is replaced only when
                // BindErrCode is read and parsed. A missing key makes getString throw, which the
                // catch below turns into the generic failure reply.
                int errorCode = 1;
                String errorCodeStr = ldapRespJSON.getString("BindErrCode");
                if (errorCodeStr != null) {
                    errorCode = Integer.parseInt(errorCodeStr);
                }
                logger.log(Level.INFO, "LDAP Add or update domain details Error Code Validate Password :"+errorCode);
                // This link text is appended to the domain error message on failure. When that
                // message is empty, a generic validation error is shown without it.
                String i18n = OnlineUrlLoader.getInstance().getValue("url.AddDomain_failed_Read_KB", true);
                if (errorCode == 0) {
                     boolean isUpdate = credentialID != null;
                     outputJSON = addOrModifyCredential(credProps, isUpdate);
                } else {
                    String errMsg = DomainHandler.getInstance().getErrorMessageForErrorID(errorCode);
                    outputJSON = new JSONObject();
                    outputJSON.put("isSuccess", verifyRes.booleanValue());
                    outputJSON.put("displayMessage", errMsg.isEmpty() ? I18N.getMsg("desktopcentral.webclient.admin.som.addDomain.Validation_Error", new Object[0]) : errMsg + i18n);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in add or modify credential msp - ", e);
                outputJSON = new JSONObject();
                outputJSON.put("isSuccess", Boolean.FALSE);
                outputJSON.put("displayMessage", displayMessage);
            }
            
        }
        response.getWriter().print(outputJSON);
        return null;
    }

    /**
     * Method used to get the credential details
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward showCredentialDetails(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Loads one credential for the edit dialog when credential_id is given; otherwise it
        // prepares an empty add dialog. In both cases it supplies the credentials listed under the
        // Others group and all managed domains. Every name and user name placed in request
        // attributes is HTML-attribute encoded first. Data-access, conversion and other errors are
        // logged, and the page still forwards to showcredentials.
        logger.log(Level.INFO, "Entering showCredentialDetails...");
        Object credentialID = request.getParameter("credential_id");
        String action = request.getParameter("action");
        // Converts the ID to Long so the criteria compare against a numeric value; a missing
        // parameter stays null and selects the add path.
        credentialID = credentialID != null ? Long.parseLong(credentialID.toString()) : credentialID;
        try {
            if(credentialID != null){
                DataObject credentialDO = new DCCredentialManager().getCredentialDO(new Criteria(
                        Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
                if (credentialDO.isEmpty()) {
                    logger.log(Level.SEVERE,"CredentialDO is empty for the credential ID " + credentialID);
                    // An unknown ID returns null, so nothing is forwarded or written.
                    return null;
                } else {  
                    Row credRow = credentialDO.getRow("Credential");              
                    // Reads the domain relation for this credential straight from persistence; a
                    // credential without a domain leaves SelectedDomain and rootAccCred unset.
                    DataObject domainCredDO = SyMUtil.getPersistence().get("ManagedDomainCredentialRel",credRow);
                    if(!domainCredDO.isEmpty() ){
                        Long domainId = (Long) domainCredDO.getFirstValue("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID");
                        DataObject domainDO = SoMADUtil.getInstance().getManagedDomainsDO(new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainId, QueryConstants.EQUAL));
                        request.setAttribute("SelectedDomain", (String)domainDO.getFirstValue("Resource", "NAME"));
                        // rootAccCred is true only when IS_ROOT equals 1.
                        request.setAttribute("rootAccCred",((Integer) domainCredDO.getFirstValue("ManagedDomainCredentialRel", "IS_ROOT")).intValue() == 1 ? Boolean.TRUE : Boolean.FALSE);
                    }
                    Properties props = SyMUtil.getRowAsProp(credRow);
                    // A REMARKS value of exactly "--" is removed from the properties handed to the
                    // page.
                    if(props.get("REMARKS").equals("--")) {
                    	props.remove("REMARKS");
                    }                    
                    String credentialName = DMIAMEncoder.encodeHTMLAttribute((String)props.get("CREDENTIAL_NAME"));
                    String credentialUserName = DMIAMEncoder.encodeHTMLAttribute((String)props.get("CRD_USERNAME"));
                    props.setProperty("CREDENTIAL_NAME", credentialName);
                    props.setProperty("CRD_USERNAME", credentialUserName);
                    request.setAttribute("CredentialProps", props);
                }               
            } else {
                logger.log(Level.INFO, "Showing Add Credential Window...");                
            }
            Map<String , List<Properties>> credentialDOProps = new DCCredentialManager().getAllCredentialMap();
            // Only the list stored under the localized Others label is used; the map's other
            // groups are not sent to the page.
            List<Properties> credentialPropsList = credentialDOProps.get(I18N.getMsg("dc.common.OTHERS", new Object[0]));
            List<Properties> encodedCredentialPropsList = new ArrayList<Properties>();
            // Names are encoded in place with setProperty, so the Properties objects taken from
            // the map are changed as well as being added to the new list.
            for(int i = 0 ; i< credentialPropsList.size(); i++){
            	Properties properties = credentialPropsList.get(i);
            	String credentialName = DMIAMEncoder.encodeHTMLAttribute((String)properties.get("CredName"));
                String credentialUserName = DMIAMEncoder.encodeHTMLAttribute((String)properties.get("UserName"));
                properties.setProperty("CredName", credentialName);
                properties.setProperty("UserName", credentialUserName);
                encodedCredentialPropsList.add(properties);
            }            
            if(action!=null && !action.isEmpty()){
                request.setAttribute("action", action); 
            }               
            request.setAttribute("allCredentials", encodedCredentialPropsList);
            request.setAttribute("allDomains", SoMHandler.getInstance().getAllManagedDomains());
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,"Exception in getting the managed credential DO of credential ID " + credentialID, ex);
        } catch (SyMException ex) {
            logger.log(Level.SEVERE,"Exception in converting the rows as properties for credential ID " + credentialID, ex);
        } catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in getting all the credentials for credential id" + credentialID, ex);
        }
        return mapping.findForward("showcredentials");
    }    

    /**
     * Deletes the credential given in the request unless it is in use.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws java.lang.Exception
     */
    public ActionForward deleteCredential(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Deletes the credential named or identified in the request and prints JSON with isSuccess
        // and displayMessage. The OSD status is checked first, and a status of 1 blocks deletion
        // even when nothing else uses the credential. A credential not otherwise in use is
        // deleted, with true as the last argument when the OSD status is -1 and false otherwise. A
        // credential in use is kept, and the message lists its usages.
        logger.log(Level.INFO, "Entering deleteCredential...");
        Properties props = getCredentialPropsFromRequest(request);
        DCCredentialManager credManager = new DCCredentialManager();
        // CredentialID is missing from props when neither request parameter was given or the
        // lookup failed, which leaves credID null.
        Long credID = (Long) props.get("CredentialID");
        JSONObject outputJSON = new JSONObject();
        String displayMessage = "";
        List<String> credUsages = new ArrayList<String>();
        int credentialStatusInOSD = DCApiFactoryProvider.getDCOSDApi().credentialStatusInOSD(credID);
        // isCredentialInUse also fills credUsages with the places that use the credential, which
        // the failure message reads below.
        boolean isCredInUse = credManager.isCredentialInUse(credID ,credUsages);
        if(credentialStatusInOSD == 1){        
                outputJSON.put("isSuccess", false);
                displayMessage = I18N.getMsg("dc.admin.credmgr.deletin_failed_inuse_osd", new Object[]{props.get("CredentialName") });
        } else if (!isCredInUse) {
                outputJSON.put("isSuccess", true);
                if (credentialStatusInOSD == -1) {//Failure status is returned from OSD, so that the credential can be deleted
                    credManager.deleteCredential(String.valueOf(props.get("CredentialName")),SYMClientUtil.getCurrentlyLoggedInUserName(request), true);
                } else {
                    credManager.deleteCredential(String.valueOf(props.get("CredentialName")),SYMClientUtil.getCurrentlyLoggedInUserName(request), false);
                }
                displayMessage = I18N.getMsg("dc.common.deleted_success", new Object[]{props.get("CredentialName")});
        } else {
                outputJSON.put("isSuccess", false);
                // Strips the brackets from the list's toString, so [Task A, Task B] becomes "Task
                // A, Task B"; an empty list gives "".
                displayMessage = I18N.getMsg("dc.admin.credmgr.deletin_failed_inuse", new Object[]{props.get("CredentialName"), credUsages.isEmpty() ? "" : credUsages.toString().substring(1, credUsages.toString().length() - 1)});
        }
        outputJSON.put("displayMessage", displayMessage);
        response.getWriter().print(outputJSON);
        return null;
    }

    /**
     * This method is used to get the credential name and credential ID Properties from Request
     * @param request
     * @return
     */
    private Properties getCredentialPropsFromRequest(HttpServletRequest request) {
        // Looks the credential up by name first and falls back to the ID only when no credential
        // has that name, so an existing name wins over a different ID. Either way, CredentialName
        // and CredentialID are taken from the matched row. Data-access errors are logged, and
        // whatever was put so far is returned, possibly an empty Properties.
        Object credentialID = request.getParameter("credential_id");
        String credentialName = request.getParameter("credential_name");
        Properties props = new Properties();
        if(credentialName != null || credentialID!= null){
            try {
                DataObject credentialDO = new DCCredentialManager().getCredentialDO(new Criteria(
                        Column.getColumn("Credential", "CREDENTIAL_NAME"), credentialName, QueryConstants.EQUAL));
                if(!credentialDO.isEmpty()){
                   props.put("CredentialName", credentialName);
                } else {
                   logger.log(Level.SEVERE,"Since Credential Name DO is not available, proceeding with credential ID");
                   // This fallback parses credential_id, so it relies on the ID being present when
                   // the name matches nothing.
                   credentialID = Long.parseLong(credentialID.toString());
                   credentialDO = new DCCredentialManager().getCredentialDO(new Criteria(
                        Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
                   props.put("CredentialName", credentialDO.getFirstValue("Credential", "CREDENTIAL_NAME"));
                }
                props.put("CredentialID", credentialDO.getFirstValue("Credential", "CREDENTIAL_ID"));
            } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "Exception in getCredentialPropsFromRequest of credential ID " + credentialID, ex);
            }
        }
        return props;
    }
    
    /**
     * Writes whether the mail server is configured.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws java.io.IOException
     */
    public ActionForward getMailSettingsStatus(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Writes "true" or "false" as plain text from the mail setting API and returns null, so no
        // page is forwarded.
        response.getWriter().write(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()+"");
        return null;
    }
}
