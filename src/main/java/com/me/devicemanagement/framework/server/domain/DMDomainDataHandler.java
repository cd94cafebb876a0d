/*
 * Reads a customer's directory domains and keeps track of whether their stored credentials are
 * still valid. Each domain is flattened into one Properties object that merges the DMDomain,
 * DMManagedDomain, credential link and Credential rows, with the password decrypted through the
 * crypto API. Credential validity is stored as VALIDATION_STATUS on the link rows.
 * hideOrShowDomainPwdChangedMsg reads that column across all rows, so it should run after
 * updateManagedDomainCredentialStatus to bring the console message in line. Errors are logged and
 * turned into empty results or no change.
 */
package com.me.devicemanagement.framework.server.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the directory domains of a customer as properties, and keeps the state of their stored
 * passwords (with the console message shown while a stored password is no longer valid).
 */
public class DMDomainDataHandler {

    private static DMDomainDataHandler handler;

    public static synchronized DMDomainDataHandler getInstance() {
        if (handler == null) {
            handler = new DMDomainDataHandler();
        }
        return handler;
    }

    /** One Properties per domain of the customer: the DMDomain, DMManagedDomain and credential columns (password decrypted). */
    public List getAllDMManagedProps(Long customerID) {
        try {
            // The query is built by DomainDataProvider with only the customer id given. Every
            // table that toProps reads comes from this one DataObject, so no further lookups are
            // made per domain.
            DataObject dobj = DataAccess.get(DomainDataProvider.getDMManagedDomainQuery(customerID, null, null, null, false));
            List list = new ArrayList();
            for (Iterator it = dobj.getRows("DMDomain"); it.hasNext(); ) {
                list.add(toProps(dobj, (Row) it.next()));
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DMDomainDataHandler").log(java.util.logging.Level.SEVERE, "getAllDMManagedProps failed", ex);
            // A failure returns an empty list, so callers cannot tell an error from a customer
            // with no domains.
            return new java.util.ArrayList();
        }
    }

    /** The properties of the customer's domain with this name; empty when there is none. */
    public Properties getDomainProps(String domainName, Long customerID) {
        try {
            DataObject dobj = DataAccess.get(DomainDataProvider.getDMManagedDomainQuery(customerID, domainName, null, null, false));
            Row row = dobj.getRow("DMDomain");
            // Only the first DMDomain row is used. With no match, an empty Properties is returned
            // rather than null.
            return row == null ? new Properties() : toProps(dobj, row);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DMDomainDataHandler").log(java.util.logging.Level.SEVERE, "getDomainProps failed", ex);
            return new Properties();
        }
    }

    public void updateManagedDomainCredentialStatus(Long domainID, boolean valid) {
        try {
            // Every credential link row of the domain gets the same status. A domain with none
            // still calls update, which writes no rows.
            DataObject dobj = DataAccess.get("DMManagedDomainCredentialRel",
                    new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
            for (Iterator it = dobj.getRows("DMManagedDomainCredentialRel"); it.hasNext(); ) {
                Row row = (Row) it.next();
                row.set("VALIDATION_STATUS", valid);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DMDomainDataHandler").log(java.util.logging.Level.SEVERE, "updateManagedDomainCredentialStatus failed", ex);
                }
    }

    /** Shows the "domain password changed" message while any stored domain password is invalid. */
    public void hideOrShowDomainPwdChangedMsg() {
        try {
            // Looks for any row marked invalid across all domains and customers: none hides the
            // message, one or more shows it.
            DataObject dobj = DataAccess.get("DMManagedDomainCredentialRel",
                    new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "VALIDATION_STATUS"), Boolean.FALSE, QueryConstants.EQUAL));
            if (dobj.isEmpty()) {
                MessageProvider.getInstance().hideMessage("DOMAIN_PASSWORD_CHANGED");
            } else {
                MessageProvider.getInstance().unhideMessage("DOMAIN_PASSWORD_CHANGED");
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DMDomainDataHandler").log(java.util.logging.Level.SEVERE, "hideOrShowDomainPwdChangedMsg failed", ex);
                }
    }

    private static Properties toProps(DataObject dobj, Row domain) throws Exception {
        Properties props = new Properties();
        // The rows are merged in a fixed order: DMDomain, DMManagedDomain, the link row, then
        // Credential. A column name found in more than one table keeps the value of the last row
        // that has it.
        put(props, domain);
        Criteria byDomain = new Criteria(Column.getColumn("DMManagedDomain", "DOMAIN_ID"), domain.get("DOMAIN_ID"), QueryConstants.EQUAL);
        put(props, dobj.getRow("DMManagedDomain", byDomain));
        Row rel = dobj.getRow("DMManagedDomainCredentialRel",
                new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "DOMAIN_ID"), domain.get("DOMAIN_ID"), QueryConstants.EQUAL));
        // A domain without a credential link gets only its domain columns, and no password.
        if (rel != null) {
            put(props, rel);
            Row credential = dobj.getRow("Credential",
                    new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), rel.get("CREDENTIAL_ID"), QueryConstants.EQUAL));
            put(props, credential);
            // The encrypted CRD_PASSWORD put just before is overwritten with the plain text,
            // decrypted with the row's CRD_ENC_TYPE.
            if (credential != null && credential.get("CRD_PASSWORD") != null) {
                props.put("CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().decrypt((String) credential.get("CRD_PASSWORD"),
                        (Integer) credential.get("CRD_ENC_TYPE")));
            }
        }
        return props;
    }

    private static void put(Properties props, Row row) {
        if (row != null) {
            for (String col : row.getColumns()) {
                // Null column values are skipped, because Properties, a Hashtable, rejects null
                // values with NullPointerException.
                if (row.get(col) != null) {
                    props.put(col, row.get(col));
                }
            }
        }
    }
}
