/*
 * Builds LDAP request objects: LDAPQueryData with a search GUID, domain Properties and an optional
 * filter; LDAPRequestData grouping query data under a request ID; and LDAPFilter objects. A
 * filter's expression ID comes from getFilterExprID, which first dispatches on resource type, then
 * a per-type switch maps the operator to an ID, giving -1 for any pair not listed. Null required
 * input to the query and filter builders raises LDAPException with code 5001.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.ldap.LDAPFilter.OperatorType;

import java.util.List;
import java.util.Properties;

public class LDAPConstructor {


    /**
     * The query data is created before the null check but is returned only when both guid and
     * domainProps are non-null.
     */
    public LDAPQueryData createLDAPQueryData(int ldapQueryId, String guid, Properties domainProps) throws LDAPException {
        LDAPQueryData ldapQueryData = new LDAPQueryData(ldapQueryId);

        if (guid == null || domainProps == null) {
            throw new LDAPException(5001, "GUID / Domain property is required for LDAP Construction : " + ldapQueryId);
        }

        ldapQueryData.setSearchGUID(guid);
        ldapQueryData.setDomainProps(domainProps);

        return ldapQueryData;
    }

    /**
     * The filter is set only when one is given, so a null filter leaves whatever LDAPQueryData
     * holds by default.
     */
    public LDAPQueryData createLDAPQueryData(int ldapQueryId, String guid, Properties domainProps, LDAPFilter ldapFilter) throws LDAPException {
        LDAPQueryData ldapQueryData = createLDAPQueryData(ldapQueryId, guid, domainProps);
        if (ldapFilter != null) {
            ldapQueryData.setLdapFilter(ldapFilter);
        }
        return ldapQueryData;
    }

    /**
     * Adds the list's elements to the request's own query list; a null list adds nothing.
     */
    public LDAPRequestData createLDAPRequestData(int ldapRequestID, List<LDAPQueryData> ldapQueryDataList) {
        LDAPRequestData ldapRequestData = new LDAPRequestData(ldapRequestID);
        if (ldapQueryDataList != null) {
            ldapRequestData.getLdapQueryList().addAll(ldapQueryDataList);
        }
        return ldapRequestData;
    }

    public LDAPRequestData createLDAPRequestData(int ldapRequestID) {
        return createLDAPRequestData(ldapRequestID, null);
    }

    /**
     * The new filter is set on the clone, not on the argument; a null filter keeps whatever the
     * clone carried over. A CloneNotSupportedException becomes an LDAPException without an error
     * code, so getErrorCode gives -1.
     */
    public LDAPQueryData cloneLDAPQueryWithFilter(LDAPQueryData ldapQueryData, LDAPFilter ldapFilter) throws LDAPException {
        try {
            LDAPQueryData clonedQuery = null;

            clonedQuery = (LDAPQueryData) ldapQueryData.clone();
            if (ldapFilter != null) {
                clonedQuery.setLdapFilter(ldapFilter);
            }
            return clonedQuery;
        } catch (CloneNotSupportedException ex) {
            throw new LDAPException("Clone not supported", ex);
        }
    }

    /**
     * An unsupported type or operator is not rejected; the filter just gets expression ID -1. For
     * example, type 2 with OperatorType.CONTAINS (54) goes to getUserFilterExprID and yields 7403,
     * while type 6 with CONTAINS yields -1.
     */
    public LDAPFilter createLDAPFilter(int resType, int filterOperID) {
        int filterExprID = getFilterExprID(resType, filterOperID);
        LDAPFilter ldapFilter = new LDAPFilter(resType);
        ldapFilter.setFilterExprID(filterExprID);

        return ldapFilter;
    }

    /**
     * The filter is built first; a null value then aborts with code 5001 and nothing is returned.
     */
    public LDAPFilter createLDAPFilter(int resType, int filterOperID, String filterValue) throws LDAPException {
        LDAPFilter ldapFilter = createLDAPFilter(resType, filterOperID);
        if (filterValue == null) {
            throw new LDAPException(5001, "LDAP Filter construction failed, since filter value is null");
        }
        ldapFilter.setFilterValue(filterValue);
        return ldapFilter;
    }

    // resource types: 1 computer, 2 user, 4 site, 5 domain, 6 OU, 7 group, 9 container
    private int getFilterExprID(int resType, int operatorID) {
        // Types 3 and 8, and any other unlisted value, give -1.
        switch (resType) {

            case 1:
                return getComputerFilterExprID(operatorID);
            case 2:
                return getUserFilterExprID(operatorID);
            case 4:
                return getSiteFilterExprID(operatorID);
            case 5:
                return getDomainFilterExprID(operatorID);
            case 6:
                return getOUFilterExprID(operatorID);
            case 7:
                return getGroupFilterExprID(operatorID);
            case 9:
                return getContainerFilterExprID(operatorID);

            default:
                return -1;
        }
    }

    private int getOUFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE://For any object
                return 7201;
            default:
                return -1;
        }

    }

    /**
     * Domain is the only type with an EQUALS_OBJ_NAME mapping.
     */
    private int getDomainFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_NAME:
                return 7002;

            case OperatorType.EQUALS_OBJ_TYPE://For any domain
                return 7001;

            default:
                return -1;
        }
    }

    private int getContainerFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE://For any object
                return 7101;

            default:
                return -1;
        }
    }

    /**
     * User and computer are the only types with a CONTAINS mapping; STARTS_WITH, ENDS_WITH and
     * WITH_TIMESTAMP give -1 for every type.
     */
    private int getUserFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE:
                return 7401;

            case OperatorType.CONTAINS:
                return 7403;

            default:
                return -1;
        }
    }

    private int getComputerFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE:
                return 7301;

            case OperatorType.CONTAINS:
                return 7303;

            default:
                return -1;
        }
    }

    private int getSiteFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE://For any site
                return 7601;

            default:
                return -1;
        }
    }

    private int getGroupFilterExprID(int operatorID) {
        switch (operatorID) {
            case OperatorType.EQUALS_OBJ_TYPE://For any group
                return 7501;

            default:
                return -1;
        }
    }
}
