/*
 * Builds the select query that reads directory domains with their managed-domain details and
 * stored credential, narrowed by whichever filters are given. Both overloads end in the same
 * builder, which joins the four tables and selects all their columns. It then ANDs the non-null
 * filters together through a small helper. The query is only built here; callers run it.
 */
package com.me.devicemanagement.framework.server.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.util.Collections;
import java.util.List;

/**
 * Queries of the directory domains: DMDomain (DOMAIN_ID, NAME, CUSTOMER_ID, CLIENT_ID = network
 * type) with DMManagedDomain (AD_DOMAIN_NAME, DC_NAME, ...), DMManagedDomainCredentialRel and Credential.
 */
public class DomainDataProvider {

    /**
     * Single network-type form: the int is boxed into a one-element list, and credentials are not
     * filtered.
     */
    public static SelectQuery getDMManagedDomainQuery(Long customerID, String domainName, String adDomainName, int networkType) {
        return getDMManagedDomainQuery(customerID, domainName, adDomainName, Collections.singletonList(networkType), false);
    }

    /**
     * The domains of the customer (any when null) with the given name and AD name (any when null) and
     * network types (any when null); with validCredentialsOnly, only domains whose stored password was
     * found valid.
     */
    public static SelectQuery getDMManagedDomainQuery(Long customerID, String domainName, String adDomainName, List clientIDs,
            boolean validCredentialsOnly) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DMDomain"));
        // The inner join keeps only domains that have a DMManagedDomain row. The two left joins
        // keep domains without a stored credential, whose credential columns then come back empty.
        query.addJoin(new Join("DMDomain", "DMManagedDomain", new String[]{"DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DMDomain", "DMManagedDomainCredentialRel", new String[]{"DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("DMManagedDomainCredentialRel", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("DMDomain", "*"));
        query.addSelectColumn(Column.getColumn("DMManagedDomain", "*"));
        query.addSelectColumn(Column.getColumn("DMManagedDomainCredentialRel", "*"));
        query.addSelectColumn(Column.getColumn("Credential", "*"));
        Criteria crit = null;
        if (customerID != null) {
            crit = and(crit, new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        if (domainName != null) {
            crit = and(crit, new Criteria(Column.getColumn("DMDomain", "NAME"), domainName, QueryConstants.EQUAL, false));
        }
        if (adDomainName != null) {
            crit = and(crit, new Criteria(Column.getColumn("DMManagedDomain", "AD_DOMAIN_NAME"), adDomainName, QueryConstants.EQUAL, false));
        }
        // An empty list is treated like null, so it adds no network-type condition instead of
        // matching nothing.
        if (clientIDs != null && !clientIDs.isEmpty()) {
            crit = and(crit, new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), clientIDs.toArray(), QueryConstants.IN));
        }
        if (validCredentialsOnly) {
            // This condition is on the left-joined link table, so domains with no link row drop
            // out as well as those whose status is false.
            crit = and(crit, new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "VALIDATION_STATUS"), Boolean.TRUE, QueryConstants.EQUAL));
        }
        // With every filter null or off there is no criteria, and the query returns every domain
        // that has a managed-domain row.
        if (crit != null) {
            query.setCriteria(crit);
        }
        return query;
    }

    /**
     * Chains conditions without a starting value: the first non-null condition becomes the
     * criteria and later ones are ANDed on, e.g. a customer id and a name give customer AND name.
     */
    private static Criteria and(Criteria a, Criteria b) {
        return a == null ? b : a.and(b);
    }
}
