/*
 * Saves one directory domain for a customer in a single read-modify-write pass. It loads the
 * domain's joined rows through DomainDataProvider's query and then fills in or creates the
 * DMDomain, DMManagedDomain, Credential and link rows. The whole data object is then stored with
 * one add or update call. The shared instance keeps no state between calls.
 */
package com.me.devicemanagement.framework.server.domain;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Properties;

/**
 * Adds or updates a directory domain: its DMDomain and DMManagedDomain rows and its credential.
 */
public class DomainDataPopulator {

    private static DomainDataPopulator populator;

    public static synchronized DomainDataPopulator getInstance() {
        if (populator == null) {
            populator = new DomainDataPopulator();
        }
        return populator;
    }

    /**
     * Stores the domain named by NAME for CUSTOMER_ID (CLIENT_ID, AD_DOMAIN_NAME, DNS_SUFFIX, DC_NAME,
     * IS_AD_DOMAIN, CRD_USERNAME, CRD_PASSWORD in clear text, stored encrypted) and returns its rows.
     */
    public DataObject addOrUpdateDMManagedDomain(Properties props) throws Exception {
        Long customerId = (Long) props.get("CUSTOMER_ID");
        String name = (String) props.get("NAME");
        // Looks the domain up by customer and name with no network-type or credential filter, so
        // an existing domain of any CLIENT_ID is found and updated rather than added twice.
        DataObject dobj = DataAccess.get(DomainDataProvider.getDMManagedDomainQuery(customerId, name, null, null, false));
        // Whether the domain exists decides two things: whether the two domain rows are created,
        // and whether DataAccess.add or DataAccess.update stores the object at the end.
        boolean isNew = dobj.getRow("DMDomain") == null;
        Row domain = isNew ? new Row("DMDomain") : dobj.getRow("DMDomain");
        domain.set("NAME", name);
        domain.set("CUSTOMER_ID", customerId);
        domain.set("CLIENT_ID", props.get("CLIENT_ID"));
        Row managed = isNew ? new Row("DMManagedDomain") : dobj.getRow("DMManagedDomain");
        // The managed row, and the link row below, take DOMAIN_ID from the domain row as it stands
        // in this data object, which ties all the rows to the same domain before they are stored.
        managed.set("DOMAIN_ID", domain.get("DOMAIN_ID"));
        for (String col : new String[]{"AD_DOMAIN_NAME", "DNS_SUFFIX", "DC_NAME"}) {
            managed.set(col, props.get(col));
        }
        // Accepts a Boolean or its text: Boolean.TRUE or "TRUE" give true, while a missing value
        // becomes the text "null" and so false.
        managed.set("IS_AD_DOMAIN", Boolean.valueOf(String.valueOf(props.get("IS_AD_DOMAIN"))));
        Row credential = dobj.getRow("Credential");
        Row rel = dobj.getRow("DMManagedDomainCredentialRel");
        // Only a newly created credential gets a link row with VALIDATION_STATUS true; updating an
        // existing credential leaves its validation status as it was.
        boolean newCredential = credential == null;
        if (newCredential) {
            credential = new Row("Credential");
            credential.set("CREDENTIAL_NAME", name);
            credential.set("CUSTOMER_ID", customerId);
            rel = new Row("DMManagedDomainCredentialRel");
            rel.set("DOMAIN_ID", domain.get("DOMAIN_ID"));
            rel.set("CREDENTIAL_ID", credential.get("CREDENTIAL_ID"));
            rel.set("VALIDATION_STATUS", Boolean.TRUE);
        }
        credential.set("CRD_USERNAME", props.get("CRD_USERNAME"));
        // The password is encrypted again and replaced on every call, not only when it changed;
        // the same type value goes to encrypt and into CRD_ENC_TYPE.
        credential.set("CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt((String) props.get("CRD_PASSWORD"), 8));
        credential.set("CRD_ENC_TYPE", 8);
        if (isNew) {
            dobj.addRow(domain);
            dobj.addRow(managed);
        } else {
            dobj.updateRow(domain);
            dobj.updateRow(managed);
        }
        if (newCredential) {
            dobj.addRow(credential);
            dobj.addRow(rel);
        } else {
            dobj.updateRow(credential);
        }
        // For an existing domain, a new credential and link row also go through DataAccess.update,
        // together with the updated rows.
        if (isNew) {
            DataAccess.add(dobj);
        } else {
            DataAccess.update(dobj);
        }
        return dobj;
    }
}
