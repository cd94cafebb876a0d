/*
 * Struts action handlers that add, edit, list and delete directory domains, building on a base
 * domain action and writing most results as plain text or JSON straight to the response. Listing
 * handlers resolve the managed-domain resource ids from SoMHandler, load the matching
 * ManagedDomain, ManagedDomainConfig and Resource rows, and turn each domain into JSON with
 * credential values filled from a separate credential store. Deletion delegates to the base class
 * and then moves Mac and Linux agent settings off the deleted domain. trackAndUpdateDomainLDAP
 * answers repeated requests for one LDAP service id: it reports progress until a response exists,
 * then checks the bind result and NetBIOS name before saving an AD domain.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCADDomainHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.ldap.LDAPErrorHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.CustomGroupingAction;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.OnlineUrlLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handlers that return null have already written their whole answer to the response, so Struts
 * performs no forward for them.
 */
public class AddDomainAction extends com.me.devicemanagement.framework.webclient.admin.AddDomainAction {

    String className = AddDomainAction.class.getName();
    /**
     * Every handler here logs through this one named logger, and Logger.getLogger hands back the
     * same instance for the same name.
     */
    Logger out = Logger.getLogger("SoMLogger");

    /**
     * Counts a trial-user click, then puts ERROR_MSG_SCOPE on the request before calling the base
     * implementation. That attribute holds either a ready-made link markup when
     * CustomerInfoUtil.isPMP is set, or ";;" followed by a URL from OnlineUrlLoader. Any exception
     * is logged and its message becomes the response body. The method returns null either way.
     */
    @Override
    public ActionForward addOrUpdateDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Add_Domain");
            out.log(Level.INFO, "*************************start of addOrUpdateDomainDetails*****************");
            if (CustomerInfoUtil.isPMP) {
                request.setAttribute("ERROR_MSG_SCOPE",  "<a href=\"https://docs.example/kb/agent_installation_domain.html\" target=\"_blank\" class=\"bluetxt\">Read KB</a> for more details");
            } else {
                // The ";;" prefix is the same separator this class uses between a message and its
                // help link, as in "errMsg;;link" further down.
                request.setAttribute("ERROR_MSG_SCOPE", ";;" + OnlineUrlLoader.getInstance().getValue("url.AddDomain_failed_Read_KB", true));
            }
            super.addOrUpdateDomainDetails(mapping, form, request, response);
            out.log(Level.INFO, "*************************end of addOrUpdateDomainDetails*****************");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while adding new domain details...", exp);
            try {
                // The client gets the raw exception message as text. No status code is set, so the
                // response stays a normal one.
                response.getWriter().write(exp.getMessage());
            } catch (IOException ex) {
                out.log(Level.WARNING, "Exception while writing the result of addOrUpdateDomainDetails in the response...", exp);
            }
        }
        return null;
    }

    /**
     * The map must carry NETWORK_TYPE as an Integer, because the cast unboxes it to int. Type 2
     * goes to DCADDomainHandler, which saves a standalone on-premise AD domain.
     * trackAndUpdateDomainLDAP also tags AD domains with type 2. Any other value goes to the base
     * class.
     */
    @Override
    protected String processRequest(HashMap domainDetails) {
        int networkType = (int)domainDetails.get("NETWORK_TYPE");
        switch(networkType) {
            case 2:
                DCADDomainHandler handler = new DCADDomainHandler();
                return handler.addOrUpdateStandaloneOnPremiseADInDMAlso(domainDetails);
            default:
                return super.processRequest(domainDetails);
        }
    }
    /**
     * Loads the named domain's properties and marks them for editing. When both USER_NAME and
     * PASSWORD count as absent (null, empty or "--"), the properties are also stored as SoMUtil's
     * current domain details. "--" is the same placeholder constructManagedDomainDetails emits
     * when no credential exists. Even after an exception it forwards to addDomain, just without
     * the domainDetails attribute.
     */
    public ActionForward getDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domainName = request.getParameter("domainName");
            Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
            props.put("actionToPerform", "edit");
            if ((props.get("USER_NAME") == null || props.get("USER_NAME").equals("") || props.get("USER_NAME").equals("--")) && (props.get("PASSWORD") == null || props.get("PASSWORD").equals("") || props.get("PASSWORD").equals("--"))) {
                SoMUtil.getInstance().setCurrentDomainDetails(props);
            }
            request.setAttribute("domainDetails", props);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while validating new domain details...", exp);
        }
        return mapping.findForward("addDomain");
    }

    /**
     * Writes a JSON array with one object per Resource row found among the managed domains that
     * have SoM computers. When nothing matches, the body is "[]". On an exception nothing is
     * written, and only a message without the stack trace is logged.
     */
    public ActionForward getDomainDetailsAsJSON(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("actionToPerform", "editFromMainPage");
            Long[] domainIds = SoMHandler.getInstance().getManagedDomainResIdsWithSoMComputers();
            Criteria managedDomainCrit =  new Criteria(Column.getColumn("ManagedDomain","RESOURCE_ID"),domainIds,QueryConstants.IN);
            DataObject managedDomainDO = SoMHandler.getInstance().getManagedDomainsDO(managedDomainCrit);
            JSONArray managedDomainArr= new JSONArray();
            if(managedDomainDO!= null && !managedDomainDO.isEmpty()){
                Iterator resRows = managedDomainDO.getRows("Resource");
                while(resRows.hasNext()){
                    Row resRow = (Row) resRows.next();
                    // This template row carries only RESOURCE_ID, so getRow uses it as a key to
                    // find the matching row in both ManagedDomain and ManagedDomainConfig. Either
                    // lookup may give null, and constructManagedDomainDetails handles that.
                    Row mdRowTmp = new Row("ManagedDomain");
                    mdRowTmp.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                    Row mdRow = managedDomainDO.getRow("ManagedDomain", mdRowTmp);
                    Row configRow = managedDomainDO.getRow("ManagedDomainConfig", mdRowTmp);
                    // A Resource row is never null here, so constructManagedDomainDetails always
                    // returns an object and the array gets no null entries.
                    JSONObject managedDomainJSON = constructManagedDomainDetails(resRow,mdRow,configRow);
                    managedDomainArr.put(managedDomainJSON);
                }
            }
            response.setContentType("application/json");
            response.getWriter().write(managedDomainArr.toString());
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception while fetching All ManagedDomainDetails");
        }
        return null;
    }

    /**
     * Returns null only when resourceRow is null. With no ManagedDomain row, the JSON holds just
     * NAME. Otherwise the domain's columns are copied first and the config columns after, then
     * USER_NAME and CREDENTIAL_ID are set from the domain's root credential. If a step throws, the
     * partly filled object is still returned.
     */
    private JSONObject constructManagedDomainDetails(Row resourceRow,Row managedDomainRow, Row managedDomainConfigRow) {

        if(resourceRow == null)return null;
        JSONObject managedDomainJSON = new JSONObject();
        String colName = null;
        try {
            //Constructing JSON DETAILS of ManagedDomain and ManagedDomainConfig
            managedDomainJSON.put("NAME", resourceRow.get("NAME"));
            if (managedDomainRow != null) {
                List managedDomainRowNameList = managedDomainRow.getColumns();
                Iterator rowIter = managedDomainRowNameList.iterator();
                while (rowIter.hasNext()) {
                    colName = (String) rowIter.next();
                    // The stored USER_NAME and PASSWORD columns are skipped. USER_NAME is filled
                    // in later from the credential store, or set to "--".
                    if (!colName.equals("PASSWORD") && !colName.equals("USER_NAME")) {
                        managedDomainJSON.put(colName, managedDomainRow.get(colName));
                    }
                }
                if (managedDomainConfigRow != null) {
                    List domainConfigurationRowList = managedDomainConfigRow.getColumns();
                    rowIter = domainConfigurationRowList.iterator();
                    while (rowIter.hasNext()) {
                        colName = (String) rowIter.next();
                        // Config columns are put after the domain columns, so on a name clash the
                        // config value replaces the earlier one.
                        managedDomainJSON.put(colName, managedDomainConfigRow.get(colName));
                    }
                } else {
                    // No ManagedDomainConfig row, so assigning default values
                    managedDomainJSON.put("USE_SSL", false);
                    managedDomainJSON.put("PORT_NO", 0);
                }
                // The credential is looked up by the domain's RESOURCE_ID. Only the user name and
                // CREDENTIAL_ID are put into the JSON.
                DataObject credDO = SoMADUtil.getInstance().getDomainRootCredentialDO((Long) managedDomainRow.get("RESOURCE_ID"));
                if (!credDO.isEmpty()) {
                    String userName = (String) credDO.getFirstValue("Credential", "CRD_USERNAME");
                    Integer encType = (Integer) credDO.getFirstValue("Credential", "CRD_ENC_TYPE");
                    Long credID = (Long) credDO.getFirstValue("Credential", "CREDENTIAL_ID");
                    String password = (String) credDO.getFirstValue("Credential", "CRD_PASSWORD");
                    password = ApiFactoryProvider.getCryptoAPI().decrypt(password, encType);
                    managedDomainJSON.put("USER_NAME", userName);
                    managedDomainJSON.put("CREDENTIAL_ID", credID);
                } else {
                    out.log(Level.INFO, "Returning dummy credential for domain row  " + managedDomainRow);
                    // The "--" user name and empty CREDENTIAL_ID mark a domain with no stored root
                    // credential. getDomainDetails treats "--" as absent.
                    managedDomainJSON.put("USER_NAME", "--");
                    managedDomainJSON.put("CREDENTIAL_ID", "");
                }
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception while Constructing JSON Details of ManagedDomain:  " + managedDomainRow);
        }
        return managedDomainJSON;
    }

    /**
     * Prepares the edit page for every managed domain that has SoM computers, using the same IN
     * criteria as getDomainDetailsAsJSON, then forwards to addDomain even if loading failed.
     */
    public ActionForward editDomainCredential(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("actionToPerform", "editFromMainPage");
            Long[] domainIds = SoMHandler.getInstance().getManagedDomainResIdsWithSoMComputers();
            request.setAttribute("allDomains", SoMHandler.getInstance().getAllManagedDomains(new Criteria(Column.getColumn("ManagedDomain","RESOURCE_ID"),domainIds,QueryConstants.IN)));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while validating new domain details...", exp);
        }
        return mapping.findForward("addDomain");
    }

    /**
     * Asks the base class to delete the domain for the current customer. Only on success does it
     * repoint agent settings, write "true" and log event 208. If the deletion returns false, the
     * response body stays empty. Any exception leads to event 209, naming only the domain.
     */
    public ActionForward deleteDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Locale locale = null;
        Long userID = null;
        DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
        out.log(Level.INFO, "in deleteDomainDetails !");
        String resourceID = request.getParameter("resourceID");
        out.log(Level.INFO, "in deleteDomainDetails : resourceID :" + resourceID);
        String domainName = request.getParameter("domainName");
        out.log(Level.INFO, "in deleteDomainDetails : domainName :" + domainName);
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        try {
            locale = request.getLocale();
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            //deleting the domain
            boolean domainDeleted = super.deleteDomainDetails(domainName,customerID);
            if (domainDeleted) {
                //reset Mac and Linux agent settings that point to the deleted domain
                AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                // The cached setting is a string compared with "true". Mac agent settings are
                // checked only when that comparison holds.
                if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")) {
                    DataObject dataObject = AgentSettingsUtil.getMacAgentSettingsDO(customerID);
                    if (!dataObject.isEmpty()) {
                        Row row = dataObject.getFirstRow("MacAgentSettings");
                        String macdomain = (String) row.get("MAC_DOMAIN");
                        // The match is exact and case-sensitive. When MAC_DOMAIN names the deleted
                        // domain, it is reset to "macosgroup", saved, and the customer's agents
                        // are regenerated so they drop the removed domain.
                        if (macdomain.equals(domainName)) {
                            row.set("MAC_DOMAIN", "macosgroup");
                            dataObject.updateRow(row);
                            SyMUtil.getPersistence().update(dataObject);
                            AgentUtil agentUtil = new AgentUtil();
                            agentUtil.regenerateAgents(false, customerID);
                        }
                    }
                }
                if (agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                    DataObject dataObject = AgentSettingsUtil.getLinuxAgentSettingsDO(customerID);
                    if (!dataObject.isEmpty()) {
                        Row row = dataObject.getFirstRow("LinuxAgentSettings");
                        String linuxDomain = (String) row.get("LINUX_DOMAIN");
                        // This is the Linux version of the Mac step above: a case-sensitive match
                        // resets LINUX_DOMAIN to "linuxosgroup", saves it and regenerates the
                        // agents.
                        if (linuxDomain.equals(domainName)) {
                            row.set("LINUX_DOMAIN", "linuxosgroup");
                            dataObject.updateRow(row);
                            SyMUtil.getPersistence().update(dataObject);
                            AgentUtil agentUtil = new AgentUtil();
                            agentUtil.regenerateAgents(false, customerID);
                        }
                    }
                }
                // "true" is written before the event is logged, and the event sits in its own try
                // block, so an event failure cannot change the reply or trigger event 209.
                response.getWriter().write("true");
                String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                out.log(Level.INFO, domainName + " deleted successfully by the user " + userName);
                try {
                    String i18n = "desktopcentral.webclient.admin.som.addDomain.Domain_has_been_removed_successfully_message";
                    // Remark arguments are joined with "@@@". For domain CORP deleted by user
                    // admin, the remarks are "CORP@@@admin".
                    Object remarksArgs = domainName + "@@@" + userName;
                    eventUtil.addEvent(208, userName, null, i18n, remarksArgs, false, customerID);
                } catch (Exception ex) {
                    out.log(Level.WARNING, "Exception while adding event ...", ex);
                }
            }

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while deleting the domain details ..." + domainName, exp);
            try {
                String i18n = "desktopcentral.webclient.admin.som.addDomain.Failure_while_removing_domain_message_with_domainName";
                Object remarksArgs = domainName;
                eventUtil.addEvent(209, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerID);
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while adding event ...", ex);
            }
        }
        return null;
    }

    /**
     * When domParam equals "SoMnoCredential", ignoring case, it loads the SOM_MSG message and
     * forwards to messageTemplate. Otherwise it writes the domains without credentials between two
     * localized sentences, or writes nothing when that list is empty. A missing domParam throws,
     * and the exception is only logged.
     */
    public ActionForward getDomainWithoutCredentialMsg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domParam = request.getParameter("domParam");
            if (domParam.equalsIgnoreCase("SoMnoCredential"))
            {
            	Long customerID = MSPWebClientUtil.getCustomerID(request);
            	MessageProvider msgPro = MessageProvider.getInstance();
            	// isAutoCloseCountFromBackEnd lives on the shared MessageProvider instance. It is
            	// turned off only for this getPropertiesList call and turned back on right after,
            	// so the order of these three lines matters.
            	msgPro.isAutoCloseCountFromBackEnd = false;
            	Properties msgProperty = msgPro.getPropertiesList("SOM_MSG",null,customerID,request);
            	msgPro.isAutoCloseCountFromBackEnd = true;
            	request.setAttribute("currentMessageProperties", (Properties)msgProperty.get("SOM_MSG"));
            	return mapping.findForward("messageTemplate");
            }
            // domParam is JavaScript-encoded before it is passed on, because the text built from
            // it is written back to the page.
            String credentialMsg = SYMClientUtil.getDomainWithoutCredentialMsg(DMIAMEncoder.encodeJavaScript(domParam));
            if (credentialMsg != null && !credentialMsg.equals("")) {
                credentialMsg = I18N.getMsg("dc.webclient.som.No_credential_specified_for_domains", new Object[]{}) + credentialMsg + "." + I18N.getMsg("dc.webclient.som.Click_domain_to_specify_credentials", new Object[]{});
                response.getWriter().write(credentialMsg);
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting the domains without credential...", exp);
        }
        return null;
    }

    /**
     * This follows the same pattern as getDomainWithoutCredentialMsg, but "somPasswordChanged"
     * must match exactly, including case. Any other domParam value is not passed on: the message
     * always uses the fixed key "homePasswordChanged".
     */
    public ActionForward getPasswordChangedMsg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domParam = request.getParameter("domParam");
            if (domParam.equals("somPasswordChanged"))
            {
            	Long customerID = MSPWebClientUtil.getCustomerID(request);
            	MessageProvider msgPro = MessageProvider.getInstance();
            	msgPro.isAutoCloseCountFromBackEnd = false;
            	Properties msgProperty = msgPro.getPropertiesList("SOM_MSG",null,customerID,request);
            	msgPro.isAutoCloseCountFromBackEnd = true;
            	request.setAttribute("currentMessageProperties", (Properties)msgProperty.get("SOM_MSG"));
            	return mapping.findForward("messageTemplate");
            }
            String credentialMsg = SYMClientUtil.getPasswordChangedDomainWrite("homePasswordChanged");
            if (credentialMsg != null && !credentialMsg.equals("")) {
                credentialMsg = I18N.getMsg("dc.webclient.som.password_changed_for_domain", new Object[]{}) + credentialMsg;
                response.getWriter().write(credentialMsg);
            }

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting the password changed domains...", exp);
        }
        return null;
    }
    /**
     * Hands the request to a new CustomGroupingAction, which writes its own response. This handler
     * returns null.
     */
    public ActionForward getAvailableList(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        new CustomGroupingAction().getAvailableList(actionmapping, actionform, request, response);
        return null;
    }

    /**
     * Handles one poll for an LDAP service id. serviceID, USER_NAME and USE_SSL must be present,
     * and PORT_NO must be present when SSL is on. A missing serviceID throws NumberFormatException
     * out of the method, because it is parsed before the try block. Non-AD domains skip validation
     * and get "true". AD domains get an error text, a NetBIOS mismatch message, or "true" once
     * saved.
     */
    public ActionForward trackAndUpdateDomainLDAP(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        Long serviceID = Long.parseLong(request.getParameter("serviceID"));
        String domainName = request.getParameter("DOMAIN_NAME");
        boolean isADDomain = Boolean.parseBoolean(request.getParameter("IS_AD_DOMAIN"));
        String adDomainName = request.getParameter("AD_DOMAIN_NAME");
        if (adDomainName != null) {
            adDomainName = adDomainName.trim();
        }
        String dcName = request.getParameter("DC_NAME");
        if (dcName != null) {
            dcName = dcName.trim();
        }
        String userName = request.getParameter("USER_NAME");
        userName = userName.trim();
        String password = request.getParameter("PASSWORD");
        if (password == null) {
            // When no PASSWORD is posted (edit without retyping), the stored credential's password
            // is looked up by CREDENTIAL_ID when it is this domain's with this controller host.
            Long credentialID = request.getParameter("CREDENTIAL_ID") != null?Long.valueOf(Long.parseLong(request.getParameter("CREDENTIAL_ID"))):null;
            try {
                password = isCredentialOfDomain(credentialID, domainName, dcName, adDomainName) ? getPasswordForCredentialID(credentialID) : null;
            } catch (Exception ex) {
                out.log(Level.WARNING, "Cannot check the credential " + credentialID + " of domain " + domainName, ex);
            }
        }
        String dnsName = request.getParameter("DNS_SUFFIX");
        Boolean isSSL = request.getParameter("USE_SSL").trim().equals("true") ? Boolean.TRUE : Boolean.FALSE; //  No I18N
        // The port stays 0 unless USE_SSL is "true". That matches the PORT_NO default
        // constructManagedDomainDetails reports for domains without a config row.
        Integer portNo = 0;
        if (isSSL) {
            portNo = Integer.parseInt(request.getParameter("PORT_NO"));
        }

        if (dnsName != null) {
            dnsName = dnsName.trim();
        }
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

        try {
            // A null result means the LDAP service has not answered yet. For service id 42 the
            // reply is "inProgress;;42;;" followed by the loading text, so the same id can be sent
            // again on a later call.
            JSONObject ldapRespJSON = new SoMWebClientUtil().getLDAPServiceResponseJSON(serviceID, domainName, 5);
            if (ldapRespJSON == null) {
                response.getWriter().write("inProgress;;"+serviceID+";;"+I18N.getMsg("dc.common.LOADING", new Object[0])); //  No I18N
                return null;
            }
            // errorCode 0 means the bind worked. Any other value leads to an error reply, which
            // carries the KB link suffix except when the code is 60013.
            int errorCode = 1;
            boolean verifyRes = Boolean.FALSE;
            if (isADDomain) {
                String errorCodeStr = ldapRespJSON.getString("BindErrCode");
                if (errorCodeStr != null) {
                    errorCode = Integer.parseInt(errorCodeStr);
                }
                out.log(Level.INFO, "LDAP Add or update domain details Error Code Validate Password :" + errorCode); //  No I18N
                String i18n = "&nbsp;<a href=\"https://docs.example/kb/agent_installation_domain.html?dcmspi&did=DIDNotAvailable\" target=\"_blank\" class=\"bluetxt\">Read KB</a> for more details.";
                if(errorCode == 60013){
                    i18n = "";
                }
                if(errorCode == 0){
                    verifyRes = Boolean.TRUE;
                }else{
                    String errMsg = DomainHandler.getInstance().getErrorMessageForErrorID(errorCode);

                    // When no message is mapped to the code, a generic validation error is written
                    // with the link appended. Otherwise the reply is the message, then ";;", then
                    // the link.
                    response.getWriter().write(errMsg.isEmpty()?(I18N.getMsg("desktopcentral.webclient.admin.som.addDomain.Validation_Error", new Object[0]) + " : " + i18n):(errMsg + ";;" + i18n)); //  No I18N

                }
            } else {
                verifyRes = Boolean.TRUE;
            }
            DCADDomainHandler dcadDomainHandler = new DCADDomainHandler();
            LDAPErrorHandler ldapErrorHandler = new LDAPErrorHandler();
            if (!verifyRes) {
                // Even after a failed bind the domain handler is told, so it can record the
                // failure for this customer. The error text was already written above.
                dcadDomainHandler.handleDomainValidationFailure(domainName, customerID);
            } else {

                if (isADDomain) {
                    List dataList = SyMUtil.jsonArrtoList(ldapRespJSON.getJSONArray("data")); //  No I18N
                    String domainGUID = null;
                    // Only the first data entry is used, because of the break. If it has a
                    // different NetBIOS name (compared ignoring case), the correct name is sent
                    // back and nothing is saved. When data is empty, domainGUID stays null.
                    for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
                        Object dataValue = iterator.next();
                        String jsonDomainName = (String) ((Map) dataValue).get("nETBIOSName");
                        out.log(Level.INFO,"Domain Netbios name for ad domainName :"+adDomainName+" is :"+jsonDomainName);
                        if(!jsonDomainName.equalsIgnoreCase(domainName)){
                            out.log(Level.INFO,"Invalid Domain Netbios name is given! domain name should be "+jsonDomainName);
                            String i18n = I18N.getMsg("desktopcentral.webclient.admin.som.addDomain.Invalid_domain_name_Change_the_domain_name", new Object[]{jsonDomainName});
                            response.getWriter().write(i18n);
                            return null;
                        }
                        domainGUID = (String) ((Map) dataValue).get("domainGUID");
                        break;
                    }
                    String action = request.getParameter("actionToPerform");
                    // The domain is saved with network type 2 and the caller's actionToPerform.
                    // The RESOURCE_ID from the returned Properties then links the domain's DM
                    // relation.
                    Properties addDomainResults = dcadDomainHandler.handleAddOrUpdateDomainDetails(domainName,
                                                    String.valueOf(isADDomain), dcName, adDomainName, dnsName,
                                                    userName, password, domainGUID, verifyRes,2,action,isSSL,portNo);
                    HashMap domainDetails = prepareDomainRequestDetails(request);
                    // These overrides make sure the request map that goes to addOrUpdateDMMDRel is
                    // tagged as an AD domain of network type 2, whatever
                    // prepareDomainRequestDetails read from the request.
                    domainDetails.put("IS_AD_DOMAIN", "true");  // No I18N
                    domainDetails.put("NETWORK_TYPE", 2);  // No I18N
                    Long resourceID =(Long)addDomainResults.get("RESOURCE_ID");
                    dcadDomainHandler.addOrUpdateDMMDRel(resourceID,domainDetails);
                    // Once the domain is saved, the LdapSyncError rows with code 60010 for this
                    // resource are cleared.
                    ldapErrorHandler.removeErrorCodeFromDB(resourceID, new Criteria(Column.getColumn("LdapSyncError", "ERROR_CODE"),Integer.valueOf(60010),QueryConstants.EQUAL) );

                }

                response.getWriter().write(String.valueOf(verifyRes));

            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception in track add domain progress service id " + serviceID, e);
            try {
                // Any exception above ends with the generic validation error. This can come after
                // text that was already written to the same response.
                response.getWriter().write(I18N.getMsg("desktopcentral.webclient.admin.som.addDomain.Validation_Error", new Object[0]));
            } catch (Exception e2) {
                out.log(Level.SEVERE, "Exception in writing the data to stream " + serviceID, e);
            }

        }
        
        return null;
    }
}
