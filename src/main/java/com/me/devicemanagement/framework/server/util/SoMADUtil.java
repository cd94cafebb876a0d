package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The domains (Active Directory domains and workgroups) in the scope of management: the
 * ManagedDomain rows with their Resource rows (NAME is the NetBIOS name), their details, and
 * the credentials kept for them (ManagedDomainCredentialRel, Credential).
 */
public class SoMADUtil
{
    private static final Logger LOGGER = Logger.getLogger(SoMADUtil.class.getName());
    private static SoMADUtil util = null;

    public static synchronized SoMADUtil getInstance()
    {
        // Lazily built single instance, created under the class lock.
        if (util == null) {
            util = new SoMADUtil();
        }
        return util;
    }

    /**
     * Managed domains with their Resource rows and credential (user name), those matching when given.
     */
    public DataObject getManagedDomainsDO(final Criteria criteria) throws SyMException
    {
        try {
            return SyMUtil.getPersistence().get(getManagedDomainsQuery(criteria));
        }
        catch (final Exception ex) {
            // Any failure of the query is wrapped in SyMException, so callers handle one exception
            // type.
            throw new SyMException(1001, "Cannot read the managed domains", ex);
        }
    }

    private static SelectQuery getManagedDomainsQuery(final Criteria criteria)
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        // Inner join: a ManagedDomain without a Resource row is left out entirely.
        query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Left joins keep domains that have no credential; their credential columns are then
        // absent.
        query.addJoin(new Join("ManagedDomain", "ManagedDomainCredentialRel", new String[]{"RESOURCE_ID"}, new String[]{"DOMAINRESOURCE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedDomainCredentialRel", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDomain", "*"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.addSelectColumn(Column.getColumn("ManagedDomainCredentialRel", "*"));
        // Of the Credential table only the ID and user name are read, never its other columns.
        query.addSelectColumn(Column.getColumn("Credential", "CREDENTIAL_ID"));
        query.addSelectColumn(Column.getColumn("Credential", "CRD_USERNAME"));
        // A null criteria reads every managed domain.
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        return query;
    }

    /**
     * One set of properties per managed domain: its ManagedDomain and Resource columns, with
     * its NetBIOS name also as DOMAIN_NETBIOS_NAME and its credential's user as USER_NAME.
     */
    public List constructManagedDomainsFromDO(final DataObject domainsDO) throws SyMException
    {
        try {
            return toDomainList(domainsDO);
        }
        catch (final Exception ex) {
            throw new SyMException(1001, "Cannot read the managed domains", ex);
        }
    }

    private static List toDomainList(final DataObject domainsDO) throws Exception
    {
        final List domains = new ArrayList();
        final Iterator rows = domainsDO.getRows("ManagedDomain");
        while (rows.hasNext()) {
            final Row domain = (Row) rows.next();
            final Properties props = SyMUtil.getRowAsProp(domain);
            // Looked up inside the fetched data object by RESOURCE_ID, not with another query.
            final Row resource = domainsDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), domain.get("RESOURCE_ID"), QueryConstants.EQUAL));
            if (resource != null) {
                // Added after the ManagedDomain columns, so a Resource column with the same name
                // replaces the ManagedDomain value.
                props.putAll(SyMUtil.getRowAsProp(resource));
                if (resource.get("NAME") != null) {
                    // The same NetBIOS name under a second key; absent when NAME is null.
                    props.put("DOMAIN_NETBIOS_NAME", resource.get("NAME"));
                }
            }
            final Row rel = domainsDO.getRow("ManagedDomainCredentialRel", new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domain.get("RESOURCE_ID"), QueryConstants.EQUAL));
            // One relation row per domain is used; with no relation or no matching Credential row
            // USER_NAME stays unset.
            final Row credential = rel == null ? null : domainsDO.getRow("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), rel.get("CREDENTIAL_ID"), QueryConstants.EQUAL));
            if (credential != null && credential.get("CRD_USERNAME") != null) {
                props.put("USER_NAME", credential.get("CRD_USERNAME"));
            }
            domains.add(props);
        }
        return domains;
    }

    public List getAllManagedDomains(final Criteria criteria) throws SyMException
    {
        return constructManagedDomainsFromDO(getManagedDomainsDO(criteria));
    }

    /**
     * NetBIOS names of the managed domains matching.
     */
    public List getManagedDomainNames(final Criteria criteria) throws SyMException
    {
        final List names = new ArrayList();
        for (final Object domain : getAllManagedDomains(criteria)) {
            // NAME comes from the Resource row; a domain without it adds a null entry to the list.
            names.add(((Properties) domain).get("NAME"));
        }
        return names;
    }

    public List getADManagedDomainNames() throws SyMException
    {
        // Only rows with IS_AD_DOMAIN true, so workgroups are left out.
        return getManagedDomainNames(new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.TRUE, QueryConstants.EQUAL));
    }

    private Criteria domainNameCriteria(final String domainName)
    {
        // The name may be the NetBIOS name or the DNS name, matched without regard to case.
        final Criteria byName = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
            .or(new Criteria(Column.getColumn("ManagedDomain", "AD_DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
        // Limited to the current customer, so a domain of the same name under another customer is
        // not returned.
        return byName.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
    }

    /**
     * Details of a managed domain of the current customer, named by its NetBIOS or DNS name;
     * null when it is not managed.
     */
    public Properties getManagedDomainInfo(final String domainName)
    {
        try {
            final List domains = getAllManagedDomains(domainNameCriteria(domainName));
            // The first match wins when the name matches more than one domain; failures also give
            // null.
            return domains.isEmpty() ? null : (Properties) domains.get(0);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the managed domain " + domainName, ex);
            return null;
        }
    }

    /**
     * NetBIOS name of a managed domain named by its NetBIOS or DNS name; null when not managed.
     */
    public String getManagedDomain(final String domainName)
    {
        final Properties info = getManagedDomainInfo(domainName);
        return info == null ? null : info.getProperty("DOMAIN_NETBIOS_NAME");
    }

    /**
     * The root credential kept for a managed domain (Credential with its relation row).
     */
    public DataObject getDomainRootCredentialDO(final Long domainResourceID) throws Exception
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomainCredentialRel"));
        query.addJoin(new Join("ManagedDomainCredentialRel", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDomainCredentialRel", "*"));
        query.addSelectColumn(Column.getColumn("Credential", "*"));
        // Only the relation marked as root (IS_ROOT equal to 1) is read.
        query.setCriteria(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domainResourceID, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "IS_ROOT"), 1, QueryConstants.EQUAL)));
        return SyMUtil.getPersistence().get(query);
    }

    public boolean hasCredential(final String domainName)
    {
        final Properties info = getManagedDomainInfo(domainName);
        // Missing HAS_CREDENTIALS becomes the text "null" and so reads as false, like any value
        // other than "true".
        return info != null && Boolean.parseBoolean(String.valueOf(info.get("HAS_CREDENTIALS")));
    }
}
