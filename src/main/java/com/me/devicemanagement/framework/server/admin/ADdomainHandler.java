package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.api.ADDBApi;
import com.me.devicemanagement.framework.server.domain.DomainDataPopulator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds or updates on-premise Active Directory (and plain workgroup) domains: checks the credentials
 * against the domain controller, stores the domain with its credential, and mirrors it as a
 * directory domain of the device-management side. Results carry ERROR_MESSAGE, "true" on success.
 */
public class ADdomainHandler extends DomainHandler implements ADDBApi {

    /**
     * This is the same "SoMLogger" logger that DomainHandler uses, so domain messages from both
     * classes end up in one log.
     */
    private static final Logger LOGGER = Logger.getLogger("SoMLogger");

    public ADdomainHandler() {
    }

    /** Adds the domain the details describe; returns "true" or the error message. */
    public String addOrUpdateAD(HashMap domainDetails) {
        // Only the message is passed on. The RESOURCE_ID of a successful add is dropped here.
        return addOrUpdateStandaloneOnPremiseAD(domainDetails).getProperty("ERROR_MESSAGE");
    }

    /**
     * Adds the domain of the details (DOMAIN_NAME, AD_DOMAIN_NAME, DNS_SUFFIX, DC_NAME, USER_NAME, PASSWORD,
     * IS_AD_DOMAIN, CUSTOMER_ID, NETWORK_TYPE, actionToPerform, USE_SSL, PORT_NO).
     */
    public Properties addOrUpdateStandaloneOnPremiseAD(HashMap d) {
        try {
            // The duplicate check runs first, so adding a domain that already exists stops before
            // the domain controller is contacted. CUSTOMER_ID must be a Long and NETWORK_TYPE an
            // Integer, or the cast fails and the catch below answers 80006.
            Properties existing = checkForSameDomainExisting((Long) d.get("CUSTOMER_ID"), (String) d.get("DOMAIN_NAME"), (String) d.get("AD_DOMAIN_NAME"),
                    (Integer) d.get("NETWORK_TYPE"), (String) d.get("actionToPerform"));
            if (existing.getProperty("ERROR_MESSAGE") != null) {
                return existing;
            }
            // Missing values get defaults: NETWORK_TYPE 2, USE_SSL false and PORT_NO 0, which the
            // check turns into 389 or 636. A missing IS_AD_DOMAIN becomes the text "null" and so
            // counts as false, which stores a workgroup with no credential check. A PORT_NO that
            // is not numeric throws and ends as 80006.
            return requestAddOrUpdateDomain((String) d.get("DOMAIN_NAME"), (String) d.get("AD_DOMAIN_NAME"), (String) d.get("DNS_SUFFIX"),
                    (String) d.get("DC_NAME"), (String) d.get("USER_NAME"), (String) d.get("PASSWORD"), String.valueOf(d.get("IS_AD_DOMAIN")),
                    (Long) d.get("CUSTOMER_ID"), d.get("NETWORK_TYPE") == null ? 2 : (Integer) d.get("NETWORK_TYPE"), (String) d.get("actionToPerform"),
                    d.get("USE_SSL") == null ? Boolean.FALSE : Boolean.valueOf(String.valueOf(d.get("USE_SSL"))),
                    d.get("PORT_NO") == null ? 0 : Integer.valueOf(String.valueOf(d.get("PORT_NO"))));
        } catch (Exception ex) {
            // Every failure, including a value of the wrong type in the details, comes back as
            // error 80006 instead of an exception.
            LOGGER.log(Level.SEVERE, "Cannot add the domain " + d.get("DOMAIN_NAME"), ex);
            Properties result = new Properties();
            result.setProperty("ERROR_MESSAGE", getErrorMessageForErrorID(80006));
            return result;
        }
    }

    /** As addOrUpdateStandaloneOnPremiseAD, and also stores the domain as a directory domain; returns "true" or the error. */
    public String addOrUpdateStandaloneOnPremiseADInDMAlso(HashMap domainDetails) {
        Properties result = addOrUpdateStandaloneOnPremiseAD(domainDetails);
        String message = result.getProperty("ERROR_MESSAGE");
        // Only the exact text "true" means success. Every other value is an error message.
        if (String.valueOf(true).equals(message)) {
            // RESOURCE_ID was stored with put as a Long, not as a string property, so it has to be
            // read with get.
            addOrUpdateDMMDRel((Long) result.get("RESOURCE_ID"), domainDetails);
        }
        return message;
    }

    /** Stores the managed domain (its resource id) as a directory domain of the device-management side too. */
    public void addOrUpdateDMMDRel(Long resourceID, HashMap domainDetails) {
        try {
            Properties props = new Properties();
            props.put("NAME", domainDetails.get("DOMAIN_NAME"));
            // Properties rejects null values, which is why CLIENT_ID and DNS_SUFFIX get defaults
            // and the other keys are null-checked. NAME and CUSTOMER_ID have no such guard, so a
            // missing one throws, and that is only logged.
            props.put("CLIENT_ID", domainDetails.get("NETWORK_TYPE") == null ? 2 : domainDetails.get("NETWORK_TYPE"));
            props.put("CUSTOMER_ID", domainDetails.get("CUSTOMER_ID"));
            props.put("DNS_SUFFIX", domainDetails.get("DNS_SUFFIX") == null ? "--" : domainDetails.get("DNS_SUFFIX"));
            for (String[] key : new String[][]{{"CRD_USERNAME", "USER_NAME"}, {"CRD_PASSWORD", "PASSWORD"}, {"AD_DOMAIN_NAME", "AD_DOMAIN_NAME"},
                    {"DC_NAME", "DC_NAME"}}) {
                if (domainDetails.get(key[1]) != null) {
                    props.put(key[0], domainDetails.get(key[1]));
                }
            }
            props.put("IS_AD_DOMAIN", String.valueOf(domainDetails.get("IS_AD_DOMAIN")));
            DomainDataPopulator.getInstance().addOrUpdateDMManagedDomain(props);
        } catch (Exception ex) {
            // This failure is only logged. The managed domain stays stored and the caller still
            // receives "true".
            LOGGER.log(Level.SEVERE, "Cannot store domain " + resourceID + " as a directory domain", ex);
        }
    }

    /** Checks the credentials of an AD domain, then stores it; returns RESOURCE_ID and ERROR_MESSAGE. */
    protected Properties requestAddOrUpdateDomain(String domainName, String adDomainName, String dnsName, String dcName, String userName,
            String password, String isADDomain, Long customerID, int networkType, String action, Boolean isSSL, Integer portNo) throws Exception {
        // The credential is stored as validated because a failed check returns before this point.
        boolean verified = true;
        if (Boolean.parseBoolean(isADDomain)) {
            Properties check = validatePassWordForDomain(customerID, domainName, adDomainName, dcName, userName, password, networkType,
                    Boolean.TRUE.equals(isSSL), portNo == null ? 0 : portNo);
            // Anything other than Boolean.TRUE counts as a failure, including a missing
            // VALID_PASSWORD. The stored credential is marked failed, the new details are not
            // stored, and the check's own ERROR_MESSAGE is returned.
            if (!Boolean.TRUE.equals(check.get("VALID_PASSWORD"))) {
                handleDomainValidationFailure(domainName, customerID);
                return check;
            }
        }
        return handleAddOrUpdateDomainDetails(domainName, isADDomain, dcName, adDomainName, dnsName, userName, password, null, verified,
                networkType, action, isSSL, portNo, customerID);
    }

    /**
     * Without a customer the domain is looked up by name across all customers. A domain created
     * through this path has no CUSTOMER_ID.
     */
    public Properties handleAddOrUpdateDomainDetails(String domainName, String isADDomain, String dcName, String adDomainName, String dnsName,
            String userName, String password, String domainGUID, boolean verified, int networkType, String action, Boolean isSSL, Integer portNo)
            throws Exception {
        return handleAddOrUpdateDomainDetails(domainName, isADDomain, dcName, adDomainName, dnsName, userName, password, domainGUID, verified,
                networkType, action, isSSL, portNo, null);
    }

    private Properties handleAddOrUpdateDomainDetails(String domainName, String isADDomain, String dcName, String adDomainName, String dnsName,
            String userName, String password, String domainGUID, boolean verified, int networkType, String action, Boolean isSSL, Integer portNo,
            Long customerID) throws Exception {
        Properties props = new Properties();
        // DOMAIN_NETBIOS_NAME is the key that addOrUpdateManagedDomain uses to find the domain.
        props.put("DOMAIN_NETBIOS_NAME", domainName);
        if (customerID != null) {
            props.put("CUSTOMER_ID", customerID);
        }
        // The value is normalised to "true" or "false". Any text other than "true", in any case,
        // becomes "false".
        props.put("IS_AD_DOMAIN", String.valueOf(Boolean.parseBoolean(isADDomain)));
        // HAS_CREDENTIALS is true only when there is a non-empty user name, which is the same test
        // that decides whether storeCredential runs below.
        props.put("HAS_CREDENTIALS", String.valueOf(userName != null && !userName.isEmpty()));
        // Properties takes no null values, so absent fields are skipped, and
        // addOrUpdateManagedDomain keeps the values already stored for them.
        for (Object[] kv : new Object[][]{{"AD_DOMAIN_NAME", adDomainName}, {"DC_NAME", dcName}, {"DNS_SUFFIX", dnsName}, {"GUID", domainGUID},
                {"USE_SSL", isSSL}, {"PORT_NO", portNo}, {"NETWORK_TYPE", networkType}}) {
            if (kv[1] != null) {
                props.put(kv[0], kv[1]);
            }
        }
        DataObject domainDO = addOrUpdateManagedDomain(props);
        Long resourceID = (Long) domainDO.getRow("Resource").get("RESOURCE_ID");
        if (userName != null && !userName.isEmpty()) {
            // The customer is read from the stored resource, so even a call made without a
            // customer gives the credential the domain's customer.
            storeCredential(resourceID, domainName, userName, password, verified, (Long) domainDO.getRow("Resource").get("CUSTOMER_ID"));
        }
        Properties result = new Properties();
        result.put("RESOURCE_ID", resourceID);
        result.setProperty("ERROR_MESSAGE", String.valueOf(true));
        return result;
    }

    private void storeCredential(Long resourceID, String domainName, String userName, String password, boolean verified, Long customerID)
            throws Exception {
        DataObject dobj = getManagedDomainsDO(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        Row credential = dobj.getRow("Credential");
        Row rel = dobj.getRow("ManagedDomainCredentialRel");
        // A domain with no credential gets a new Credential named after the domain and a root link
        // to it. With several links, getRow takes only the first one.
        boolean isNew = credential == null;
        if (isNew) {
            credential = new Row("Credential");
            credential.set("CREDENTIAL_NAME", domainName);
            credential.set("CUSTOMER_ID", customerID);
            rel = new Row("ManagedDomainCredentialRel");
            rel.set("DOMAINRESOURCE_ID", resourceID);
            rel.set("CREDENTIAL_ID", credential.get("CREDENTIAL_ID"));
            rel.set("IS_ROOT", Boolean.TRUE);
        }
        credential.set("CRD_USERNAME", userName);
        // The encryption type 8 is also written to CRD_ENC_TYPE, and getDomainInfo passes that
        // type back to decrypt. A null password is stored as an encrypted empty text.
        credential.set("CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt(password == null ? "" : password, 8));
        credential.set("CRD_ENC_TYPE", 8);
        // VALIDATION_STATUS is written on every store, whether the link is new or existing.
        rel.set("VALIDATION_STATUS", verified);
        DataObject changes = DataAccess.constructDataObject();
        // New rows go into a fresh DataObject so that add writes only them. An update writes the
        // changed rows of the loaded DataObject.
        if (isNew) {
            changes.addRow(credential);
            changes.addRow(rel);
            DataAccess.add(changes);
        } else {
            dobj.updateRow(credential);
            dobj.updateRow(rel);
            DataAccess.update(dobj);
        }
    }
}
