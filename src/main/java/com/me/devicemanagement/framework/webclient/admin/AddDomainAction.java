/*
 * Handles the Struts requests that add, update or delete a managed domain.
 * addOrUpdateDomainDetails collects request parameters into a map with
 * prepareDomainRequestDetails. A missing password may be filled from a stored credential there,
 * but only after isCredentialOfDomain ties that credential to the same customer's domain and host.
 * processRequest then calls storeDomain, which checks for a same domain, binds to Active Directory
 * when a user name is given, writes the domain and links its credential, and any exception on this
 * path becomes the error 80006 message. deleteDomainDetails removes a domain and notifies the
 * domain listeners.
 */
package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.admin.CredentialManager;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.domain.DomainDataProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Adds, edits and removes the domains the server manages. A domain's details come from the
 * request; an Active Directory domain's credential is checked by binding to its controller
 * before the domain (Resource, ManagedDomain) and its credential (Credential,
 * ManagedDomainCredentialRel) are stored. The reply is "true" or the reason it failed.
 */
public class AddDomainAction extends DispatchAction {

    private static final Logger LOGGER = Logger.getLogger(AddDomainAction.class.getName());

    /**
     * Writes the result to the response body and returns null so Struts forwards nowhere; a
     * failure while writing the 80006 message is only logged at FINE.
     */
    public ActionForward addOrUpdateDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String result = processRequest(prepareDomainRequestDetails(request));
            response.getWriter().write(result);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot add or update the domain", e);
            try {
                response.getWriter().write(DomainHandler.getInstance().getErrorMessageForErrorID(80006));
            } catch (Exception ignored) {
                LOGGER.log(Level.FINE, "Cannot write the reply", ignored);
            }
        }
        return null;
    }

    /** The domain's details from the request: names, controller, credential, SSL and port, network type, action. */
    protected HashMap prepareDomainRequestDetails(HttpServletRequest request) throws Exception {
        HashMap details = new HashMap();
        // Only parameters that are present go in, trimmed; an absent one stays out of the map
        // rather than mapping to null.
        for (String key : new String[]{"DOMAIN_NAME", "AD_DOMAIN_NAME", "DC_NAME", "USER_NAME", "DNS_SUFFIX"}) {
            String value = request.getParameter(key);
            if (value != null) {
                details.put(key, value.trim());
            }
        }
        String password = request.getParameter("PASSWORD");
        // A missing password is filled from a stored credential only when CREDENTIAL_ID names the
        // credential already linked to this customer's domain and host; a non-numeric id throws
        // NumberFormatException, which the caller turns into error 80006.
        if (password == null && request.getParameter("CREDENTIAL_ID") != null) {
            Long credentialID = Long.valueOf(request.getParameter("CREDENTIAL_ID"));
            if (isCredentialOfDomain(credentialID, (String) details.get("DOMAIN_NAME"), (String) details.get("DC_NAME"), (String) details.get("AD_DOMAIN_NAME"))) {
                password = getPasswordForCredentialID(credentialID);
            }
        }
        if (password != null) {
            details.put("PASSWORD", password);
        }
        // String.valueOf turns an absent parameter into the text null, so a missing SSL flag means
        // false rather than a NullPointerException.
        boolean ssl = "true".equalsIgnoreCase(String.valueOf(request.getParameter("USE_SSL")).trim());
        details.put("USE_SSL", ssl);
        // The port is read only with SSL: USE_SSL=true with PORT_NO=636 gives 636, while
        // USE_SSL=false with the same port gives 0.
        details.put("PORT_NO", ssl && request.getParameter("PORT_NO") != null ? Integer.parseInt(request.getParameter("PORT_NO")) : 0);
        // When the request omits them, IS_AD_DOMAIN defaults to the string true and NETWORK_TYPE
        // to 2.
        details.put("IS_AD_DOMAIN", request.getParameter("IS_AD_DOMAIN") == null ? "true" : request.getParameter("IS_AD_DOMAIN"));
        details.put("NETWORK_TYPE", request.getParameter("NETWORK_TYPE") == null ? 2 : Integer.parseInt(request.getParameter("NETWORK_TYPE")));
        details.put("actionToPerform", request.getParameter("actionToPerform"));
        details.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        return details;
    }

    /**
     * True when the credential is the one stored for this customer's domain and the host it is checked
     * against (the controller, else the AD domain name) is the stored domain's.
     */
    protected boolean isCredentialOfDomain(Long credentialID, String domainName, String dcName, String adDomainName) throws Exception {
        // Without a domain name nothing can be matched, so no stored password is released.
        if (domainName == null) {
            return false;
        }
        Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
        Properties domain = DomainHandler.getInstance().getDomainInfo(crit);
        // Hosts are compared without regard to case: a request with no DC name and AD name
        // ad.local, against a stored DC dc1, compares ad.local with dc1 and returns false.
        if (domain == null || !host(dcName, adDomainName).equalsIgnoreCase(host(domain.get("DC_NAME"), domain.get("AD_DOMAIN_NAME")))) {
            return false;
        }
        Criteria relCrit = new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domain.get("RESOURCE_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
        // True only when a relation row links exactly this domain resource to this credential id.
        return DataAccess.get("ManagedDomainCredentialRel", relCrit).getRow("ManagedDomainCredentialRel") != null;
    }

    private static String host(Object dcName, Object adDomainName) {
        // Never returns null, so the equalsIgnoreCase comparison above cannot throw; an empty DC
        // name falls back to the AD domain name, and when both are absent the result is the empty
        // string.
        return dcName != null && !"".equals(dcName) ? (String) dcName : adDomainName == null ? "" : (String) adDomainName;
    }

    /** The stored (decrypted) password of the credential; null when none or when it cannot be read. */
    protected String getPasswordForCredentialID(Long credentialID) {
        if (credentialID == null) {
            return null;
        }
        try {
            DataObject dobj = new CredentialManager().getCredentialDO(new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
            Row row = dobj.getRow("Credential");
            if (row == null || row.get("CRD_PASSWORD") == null) {
                return null;
            }
            // Decrypts with the encryption type stored beside the password in the same row.
            return ApiFactoryProvider.getCryptoAPI().decrypt((String) row.get("CRD_PASSWORD"), (Integer) row.get("CRD_ENC_TYPE"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the password of credential " + credentialID, e);
            return null;
        }
    }

    /** Checks and stores the domain; "true", or the message of why not. */
    protected String processRequest(HashMap details) {
        try {
            return storeDomain(details);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot add or update the domain " + details.get("DOMAIN_NAME"), e);
            return DomainHandler.getInstance().getErrorMessageForErrorID(80006);
        }
    }

    private String storeDomain(HashMap details) throws Exception {
        DomainHandler handler = DomainHandler.getInstance();
        String domainName = (String) details.get("DOMAIN_NAME");
        String adDomainName = (String) details.get("AD_DOMAIN_NAME");
        Long customerID = (Long) details.get("CUSTOMER_ID");
        Integer networkType = (Integer) details.get("NETWORK_TYPE");
        // The same-domain check comes first; when it reports ERROR_MESSAGE, that text is the reply
        // and nothing is stored.
        Properties existing = handler.checkForSameDomainExisting(customerID, domainName, adDomainName, networkType, (String) details.get("actionToPerform"));
        if (existing.getProperty("ERROR_MESSAGE") != null) {
            return existing.getProperty("ERROR_MESSAGE");
        }
        // parseBoolean ignores case, so TRUE counts as AD while yes or null do not.
        boolean isAD = Boolean.parseBoolean(String.valueOf(details.get("IS_AD_DOMAIN")));
        String userName = (String) details.get("USER_NAME");
        String password = (String) details.get("PASSWORD");
        // The directory bind happens only for an AD domain with a user name; a domain without a
        // user name is stored unchecked.
        if (isAD && userName != null) {
            Properties validation = handler.validatePassWordForDomain(customerID, domainName, adDomainName, (String) details.get("DC_NAME"),
                    userName, password, networkType, (Boolean) details.get("USE_SSL"), (Integer) details.get("PORT_NO"));
            // Only a Boolean TRUE under VALID_PASSWORD passes; otherwise the failure handler runs,
            // the validation's message is returned, and nothing is stored.
            if (!Boolean.TRUE.equals(validation.get("VALID_PASSWORD"))) {
                handler.handleDomainValidationFailure(domainName, customerID);
                return validation.getProperty("ERROR_MESSAGE");
            }
        }
        Properties domainProps = new Properties();
        domainProps.put("DOMAIN_NETBIOS_NAME", domainName);
        domainProps.put("CUSTOMER_ID", customerID);
        // Null values are skipped because Properties, a Hashtable, throws NullPointerException on
        // them; when the map comes from prepareDomainRequestDetails, only AD_DOMAIN_NAME, DC_NAME
        // and DNS_SUFFIX can be absent here.
        for (String key : new String[]{"AD_DOMAIN_NAME", "DC_NAME", "DNS_SUFFIX", "USE_SSL", "PORT_NO", "NETWORK_TYPE", "IS_AD_DOMAIN"}) {
            if (details.get(key) != null) {
                domainProps.put(key, details.get(key));
            }
        }
        domainProps.put("HAS_CREDENTIALS", String.valueOf(userName != null));
        DataObject domainDO = handler.handleManagedDomain(domainProps);
        if (userName != null) {
            Long resourceID = (Long) domainDO.getRow("Resource").get("RESOURCE_ID");
            Properties cred = new Properties();
            // The credential name joins the domain and the customer id with an underscore, so
            // SALES and 1 give SALES_1, the same name on every save of that domain.
            cred.put("CredentialName", domainName + "_" + customerID);
            cred.put("CustomerID", customerID);
            cred.put("UserName", userName);
            if (password != null) {
                cred.put("PassWord", password);
            }
            cred.put("DomainName", domainName);
            Long credentialID = new CredentialManager().addOrUpdateCredential(cred);
            Criteria relCrit = new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject relDO = DataAccess.get("ManagedDomainCredentialRel", relCrit);
            // Keeps one relation for the domain: a new one is added as the root credential, and an
            // existing one is repointed to the saved credential; both are marked validated.
            Row rel = relDO.getRow("ManagedDomainCredentialRel");
            if (rel == null) {
                relDO = new WritableDataObject();
                rel = new Row("ManagedDomainCredentialRel");
                rel.set("DOMAINRESOURCE_ID", resourceID);
                rel.set("CREDENTIAL_ID", credentialID);
                rel.set("IS_ROOT", Boolean.TRUE);
                rel.set("VALIDATION_STATUS", Boolean.TRUE);
                relDO.addRow(rel);
                DataAccess.add(relDO);
            } else {
                rel.set("CREDENTIAL_ID", credentialID);
                rel.set("VALIDATION_STATUS", Boolean.TRUE);
                relDO.updateRow(rel);
                DataAccess.update(relDO);
            }
        }
        return "true";
    }

    /**
     * Removes the customer's domain: its Resource, ManagedDomain and credential relation rows and its
     * directory domain (DMDomain, DMManagedDomain); then tells the domain listeners (deleted, 103) with
     * the domain's properties and the customerId and domainName they read. True when one was removed.
     */
    protected boolean deleteDomainDetails(String domainName, Long customerID) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL));
        // Without a customer id, the name alone selects the domain, across customers.
        if (customerID != null) {
            crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        DomainHandler handler = DomainHandler.getInstance();
        Properties domain = handler.getDomainInfo(crit);
        if (domain == null) {
            return false;
        }
        // The customer id comes from the stored row, so the directory query and the event use the
        // domain's own customer even when the argument was null.
        Long domainCustomerID = (Long) domain.get("CUSTOMER_ID");
        // Two sets of rows are cleared: the managed-domain rows matched by the criteria, and the
        // directory domain rows for that customer and name.
        for (DataObject rows : new DataObject[]{handler.getManagedDomainsDO(crit),
                DataAccess.get(DomainDataProvider.getDMManagedDomainQuery(domainCustomerID, domainName, null, null, false))}) {
            for (Object table : rows.getTableNames()) {
                // Credential rows are left in place; every loaded row of each other table is
                // marked deleted, and the following DataAccess.update persists the deletions.
                if (!"Credential".equals(table)) {
                    rows.deleteRows((String) table, (Criteria) null);
                }
            }
            DataAccess.update(rows);
        }
        // Listeners read these lower-case keys, so they are added to the properties passed in the
        // event.
        domain.put("customerId", domainCustomerID);
        domain.put("domainName", domain.get("NAME"));
        SoMEvent event = new SoMEvent((Long) domain.get("RESOURCE_ID"), domainCustomerID);
        event.resourceProperties = domain;
        handler.invokeDomainListeners(new SoMEvent[]{event}, 103);
        return true;
    }
}
