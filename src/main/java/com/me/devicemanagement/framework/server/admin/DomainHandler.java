/*
 * Keeps managed domains in the database and reports changes to them to registered listeners. Reads
 * go through getManagedDomainsDO, one query from Resource joined to ManagedDomain and, by left
 * joins, to the credential tables. getDomainInfo flattens its first domain into properties, and
 * addOrUpdateManagedDomain writes through the same query. validatePassWordForDomain binds to the
 * domain controller with JNDI and reports the outcome with messages from
 * getErrorMessageForErrorID. One instance is shared through getInstance, and the listener list is
 * static, so every instance notifies the same listeners.
 */
package com.me.devicemanagement.framework.server.admin;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.common.ADFrameworkImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

/**
 * The managed domains: a Resource of type 5 (NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID) with its
 * ManagedDomain row (AD_DOMAIN_NAME, DC_NAME, IS_AD_DOMAIN, ...) and its credential
 * (ManagedDomainCredentialRel, Credential); the check of a domain's credentials against its domain
 * controller (an LDAP bind); and the listeners told of domain changes.
 */
public class DomainHandler {

    private static final Logger LOGGER = Logger.getLogger("SoMLogger");
    /**
     * Exposed to subclasses; it starts as the shared SoMLogger logger.
     */
    protected Logger somLogger = LOGGER;
    /**
     * Operation codes that invokeDomainListeners maps to the listener methods.
     */
    static final int DOMAINS_ADDED = 102;
    static final int DOMAINS_DELETED = 103;
    static final int DOMAINS_UPDATED = 107;
    static final int DOMAINS_MANAGED = 112;
    static final int DOMAINS_NOT_MANAGED = 115;
    private static DomainHandler handler;
    /**
     * A copy-on-write list: invokeDomainListeners iterates over a snapshot, so a listener added or
     * removed during a notification does not break the loop and is only seen by later calls.
     */
    private static final List<DomainListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Protected so that subclasses can be created; callers get the shared instance from
     * getInstance.
     */
    protected DomainHandler() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DomainHandler getInstance() {
        if (handler == null) {
            handler = new DomainHandler();
        }
        return handler;
    }

    public void addDomainListener(DomainListener listener) {
        LISTENERS.add(listener);
    }

    public void removeDomainListener(DomainListener listener) {
        LISTENERS.remove(listener);
    }

    /** Tells every domain listener of the change (102 added, 103 deleted, 107 updated, 112 managed, 115 not managed). */
    public void invokeDomainListeners(SoMEvent[] somEventArr, int operation) {
        for (DomainListener listener : LISTENERS) {
            // Each listener's failure is caught and logged, so the remaining listeners are still
            // told; an operation code outside the five known ones calls nothing.
            try {
                switch (operation) {
                    case DOMAINS_ADDED:
                        listener.domainsAdded(somEventArr);
                        break;
                    case DOMAINS_DELETED:
                        listener.domainsDeleted(somEventArr);
                        break;
                    case DOMAINS_UPDATED:
                        listener.domainsUpdated(somEventArr);
                        break;
                    case DOMAINS_MANAGED:
                        listener.domainsManaged(somEventArr);
                        break;
                    case DOMAINS_NOT_MANAGED:
                        listener.domainsNotManaged(somEventArr);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Domain listener " + listener.getClass().getName() + " failed", ex);
            }
        }
    }

    /** The domain resources with their ManagedDomain and credential rows that match the criteria. */
    public DataObject getManagedDomainsDO(Criteria criteria) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join keeps only resources that have a ManagedDomain row, while the left
            // joins keep domains that have no credential, leaving those columns empty.
            query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedDomain", "ManagedDomainCredentialRel", new String[]{"RESOURCE_ID"}, new String[]{"DOMAINRESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("ManagedDomainCredentialRel", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // A null criteria selects every domain.
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            return DataAccess.get(query);
        } catch (Exception ex) {
            // Any failure becomes a SyMException with code 1002 that carries the original message
            // and cause; the callers that throw SyMException pass it on unchanged and wrap other
            // failures the same way.
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public DataObject getDomainsDO(Criteria criteria) throws SyMException {
        try {
            // Gives the same rows as getManagedDomainsDO.
            return getManagedDomainsDO(criteria);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The properties of the domain with this name (of any customer); null when there is none. */
    public Properties getDomainInfo(String domainName) throws SyMException {
        try {
            return getDomainInfo(new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL)));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The properties of the domain with this resource id; null when there is none. */
    public Properties getDomainInfo(Long resourceID) throws SyMException {
        try {
            return getDomainInfo(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * The first matching domain as properties: the Resource and ManagedDomain columns, with
     * DOMAIN_NETBIOS_NAME, USER_NAME and PASSWORD (decrypted) from its credential.
     */
    public Properties getDomainInfo(Criteria criteria) throws SyMException {
        try {
            DataObject dobj = getManagedDomainsDO(criteria);
            // With several matching domains only the first Resource row is used, and the
            // ManagedDomain and credential rows below are picked by its RESOURCE_ID, so rows of
            // other domains in the result are not mixed in.
            Row resource = dobj.getRow("Resource");
            if (resource == null) {
                return null;
            }
            Properties props = new Properties();
            // put skips null columns, so the properties hold only the columns that have values.
            put(props, resource);
            put(props, dobj.getRow("ManagedDomain", new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL)));
            // DOMAIN_NETBIOS_NAME is set to the resource's NAME, replacing any value copied from
            // the Resource row.
            props.put("DOMAIN_NETBIOS_NAME", resource.get("NAME"));
            Row rel = dobj.getRow("ManagedDomainCredentialRel",
                    new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL));
            // A domain without a credential link, or whose credential row is missing, gets no
            // CREDENTIAL_ID, USER_NAME or PASSWORD.
            Row credential = rel == null ? null
                    : dobj.getRow("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), rel.get("CREDENTIAL_ID"), QueryConstants.EQUAL));
            if (credential != null) {
                props.put("CREDENTIAL_ID", credential.get("CREDENTIAL_ID"));
                if (credential.get("CRD_USERNAME") != null) {
                    props.put("USER_NAME", credential.get("CRD_USERNAME"));
                }
                if (credential.get("CRD_PASSWORD") != null) {
                    // Decrypts with the encryption type stored next to the password, which
                    // addOrUpdateCredential of CredentialManager sets when it encrypts.
                    props.put("PASSWORD", ApiFactoryProvider.getCryptoAPI().decrypt((String) credential.get("CRD_PASSWORD"),
                            (Integer) credential.get("CRD_ENC_TYPE")));
                }
            }
            return props;
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public boolean isDomainDetailsAvailableInDB(String domainName, Long customerID) throws SyMException {
        try {
            Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL));
            // A null customer id checks the name across all customers.
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            return !getManagedDomainsDO(crit).isEmpty();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Delegates to addOrUpdateManagedDomain with the same error handling.
     */
    public DataObject handleManagedDomain(Properties managedDomainProps) throws SyMException {
        try {
            return addOrUpdateManagedDomain(managedDomainProps);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Adds the domain DOMAIN_NETBIOS_NAME of CUSTOMER_ID (its Resource and ManagedDomain rows) or
     * updates the ManagedDomain columns given (AD_DOMAIN_NAME, DC_NAME, IS_AD_DOMAIN,
     * HAS_MANAGED_COMPUTERS, ...); returns the domain's rows.
     */
    public DataObject addOrUpdateManagedDomain(Properties props) throws SyMException {
        try {
            String name = (String) props.get("DOMAIN_NETBIOS_NAME");
            // CUSTOMER_ID must be a Long or null; a value of another type fails the cast and ends
            // as a SyMException.
            Long customerID = (Long) props.get("CUSTOMER_ID");
            Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL));
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            DataObject dobj = getManagedDomainsDO(crit);
            // The same name and customer match decides between adding and updating, so calling
            // again with the same name updates the stored domain.
            Row resource = dobj.getRow("Resource");
            boolean isNew = resource == null;
            Row domain;
            if (isNew) {
                resource = new Row("Resource");
                resource.set("NAME", name);
                resource.set("DOMAIN_NETBIOS_NAME", name);
                resource.set("RESOURCE_TYPE", 5);
                resource.set("CUSTOMER_ID", customerID);
                // Both times are set only when the resource is added; an update leaves the
                // Resource row as it was.
                resource.set("DB_ADDED_TIME", System.currentTimeMillis());
                resource.set("DB_UPDATED_TIME", System.currentTimeMillis());
                domain = new Row("ManagedDomain");
                // The new ManagedDomain row takes the RESOURCE_ID of the new Resource row, so both
                // are added together as one domain.
                domain.set("RESOURCE_ID", resource.get("RESOURCE_ID"));
                dobj.addRow(resource);
            } else {
                domain = dobj.getRow("ManagedDomain");
            }
            if (domain.get("IS_AD_DOMAIN") == null) { // a domain given without IS_AD_DOMAIN is a workgroup
                domain.set("IS_AD_DOMAIN", Boolean.FALSE);
            }
            // Only the columns present in the properties are written, so a key left out keeps its
            // stored value.
            for (String col : new String[]{"AD_DOMAIN_NAME", "DC_NAME", "DNS_SUFFIX", "GUID", "USE_SSL", "PORT_NO", "NETWORK_TYPE"}) {
                if (props.get(col) != null) {
                    domain.set(col, props.get(col));
                }
            }
            for (String col : new String[]{"IS_AD_DOMAIN", "HAS_MANAGED_COMPUTERS", "HAS_CREDENTIALS"}) {
                if (props.get(col) != null) {
                    // Flags are parsed from their text: only "true" in any case gives TRUE, so a
                    // Boolean TRUE or the string "TRUE" sets it, while "yes" or "1" sets FALSE.
                    domain.set(col, Boolean.valueOf(String.valueOf(props.get(col))));
                }
            }
            // A new domain is added with both of its rows in one call; an existing one updates
            // only its ManagedDomain row.
            if (isNew) {
                dobj.addRow(domain);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(domain);
                DataAccess.update(dobj);
            }
            // The customer id given to the cache comes from the Resource row, so on an update it
            // is the stored customer rather than the CUSTOMER_ID passed in.
            if (props.get("HAS_MANAGED_COMPUTERS") != null) { // the product's cache of the flag takes the value written
                ((ADFrameworkImpl) ApiFactoryProvider.getImplClassInstance("DM_AD_FRAMEWORK_IMPL_CLASS"))
                        .updateHasManagedResourceInHash(name, (Long) resource.get("CUSTOMER_ID"), (Boolean) domain.get("HAS_MANAGED_COMPUTERS"));
            }
            return dobj;
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The NetBIOS name of an AD domain name: its first label in capitals ("corp.example.com" gives "CORP"). */
    public String getDomainName(String adDomainName) {
        // A dot at index 0 counts as none: ".local" gives ".LOCAL", and "corp" gives "CORP".
        int dot = adDomainName.indexOf('.');
        return (dot > 0 ? adDomainName.substring(0, dot) : adDomainName).toUpperCase();
    }

    /** ERROR_MESSAGE is set when the customer already has the domain and the action adds one. */
    public Properties checkForSameDomainExisting(Long customerID, String domainName, String adDomainName, Integer networkType, String action)
            throws Exception {
        Properties props = new Properties();
        // The actions update and edit, in any case, skip the check. Any other action, null
        // included, checks whether the customer (or, with a null customer id, any customer)
        // already has a domain of that name. A null network type is passed as 2.
        if (!"update".equalsIgnoreCase(action) && !"edit".equalsIgnoreCase(action) && isDomainDetailsAvailableInDB(domainName, customerID)) {
            props.setProperty("ERROR_MESSAGE", getErrorMessageForErrorID(80002, networkType == null ? 2 : networkType));
        }
        return props;
    }

    /**
     * Checks the credentials by binding to the domain controller (dcName, else the AD domain name) over
     * LDAP (LDAPS when isSSL; port 389/636 when portNo is 0). VALID_PASSWORD tells the outcome and
     * ERROR_MESSAGE explains a failure.
     */
    public Properties validatePassWordForDomain(Long customerID, String domainName, String adDomainName, String dcName, String userName,
            String password, int networkType, boolean isSSL, int portNo) {
        Properties result = new Properties();
        // An empty or null dcName falls back to the AD domain name as host.
        String host = dcName != null && !dcName.isEmpty() ? dcName : adDomainName;
        // Example: portNo 0 gives 636 when isSSL is true and 389 when it is false; portNo 3269 is
        // used as given whatever isSSL is.
        int port = portNo > 0 ? portNo : (isSSL ? 636 : 389);
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (isSSL ? "ldaps://" : "ldap://") + host + ":" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName.contains("@") || userName.contains("\\") || adDomainName == null ? userName : userName + "@" + adDomainName);
        // An empty password is rejected before any connection, since an LDAP simple bind with an
        // empty password can succeed as an unauthenticated bind.
        if (password == null || password.isEmpty()) {
            result.put("VALID_PASSWORD", Boolean.FALSE);
            result.put("ERROR_MESSAGE", getErrorMessageForErrorID(80003, networkType));
            return result;
        }
        env.put(Context.SECURITY_CREDENTIALS, password);
        // The connect timeout is in milliseconds, so a controller that does not answer fails after
        // 15 seconds and is reported as unreachable.
        env.put("com.sun.jndi.ldap.connect.timeout", "15000");
        try {
            // Opening the context performs the bind; it is closed at once because only the outcome
            // is wanted.
            new InitialDirContext(env).close();
            result.put("VALID_PASSWORD", Boolean.TRUE);
        } catch (javax.naming.AuthenticationException ex) {
            result.put("VALID_PASSWORD", Boolean.FALSE);
            result.put("ERROR_MESSAGE", getErrorMessageForErrorID(80003, networkType));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot reach the domain controller " + host, ex);
            result.put("VALID_PASSWORD", Boolean.FALSE);
            result.put("ERROR_MESSAGE", getErrorMessageForErrorID(80001, networkType));
        }
        return result;
    }

    /** Marks the stored credential of the domain as no longer valid. */
    public void handleDomainValidationFailure(String domainName, Long customerID) {
        try {
            Criteria crit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL));
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            DataObject dobj = getManagedDomainsDO(crit);
            // Only the first credential link in the result is marked; a domain with no link is
            // left as it is, and failures are logged rather than thrown.
            Row rel = dobj.getRow("ManagedDomainCredentialRel");
            if (rel != null) {
                rel.set("VALIDATION_STATUS", Boolean.FALSE);
                dobj.updateRow(rel);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot mark the credential of domain " + domainName + " as failed", ex);
        }
    }

    /**
     * Passes network type 2, the same default that checkForSameDomainExisting uses for a null
     * type.
     */
    public String getErrorMessageForErrorID(int errorID) {
        return getErrorMessageForErrorID(errorID, 2);
    }

    /** The message of a domain error (80001 unreachable, 80002 exists, 80003 wrong credentials, 80006 unexpected). */
    public String getErrorMessageForErrorID(int errorID, int networkType) {
        // Example: 80003 reads the key dc.som.domain.error.80003; when the bundle cannot be read,
        // the key itself is returned.
        String key = "dc.som.domain.error." + errorID;
        try {
            return I18N.getMsg(key);
        } catch (Exception e) {
            return key;
        }
    }

    private static void put(Properties props, Row row) {
        // Null rows and null values are skipped because Properties, a Hashtable, rejects null
        // values with a NullPointerException.
        if (row != null) {
            for (String col : row.getColumns()) {
                if (row.get(col) != null) {
                    props.put(col, row.get(col));
                }
            }
        }
    }
}
