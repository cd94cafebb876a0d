/*
 * Holds one LDAP filter's settings: a resource type fixed at construction, an expression ID that
 * LDAPConstructor derives from that type and an OperatorType, an optional value, and named string
 * parameters whose keys FilterParam lists.
 */
package com.adventnet.sym.server.ldap;

import java.util.HashMap;
import java.util.Map;

public class LDAPFilter {

    public static interface OperatorType {

        int EQUALS_OBJ_NAME = 50;
        int EQUALS_OBJ_TYPE = 51;
        int STARTS_WITH = 52;
        int ENDS_WITH = 53;
        int CONTAINS = 54;
        int WITH_TIMESTAMP = 55;
    }

    public static interface FilterParam {

        String LAST_SYNCH_TIME = "LastSynchTime";
        String GROUP_NAME = "GroupName";
    }

    /**
     * Stays -1 until setFilterExprID is called; -1 is also what an unsupported type and operator
     * pair produces.
     */
    private int filterExprID = -1;
    private int resourceType = -1;
    private String filterValue = null;
    private Map<String, String> filterParams = new HashMap<String, String>();

    public LDAPFilter(int resourceType) {
        this.resourceType = resourceType;//Note: We know that each resource type will perform a operator type but not vice versa
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addFilterParam(String paramName, String paramValue) {
        filterParams.put(paramName, paramValue);
    }

    public void setFilterExprID(int filterExprID) {
        this.filterExprID = filterExprID;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * Returns the live map, so changes made through it alter this filter; toString leaves the
     * parameters out.
     */
    public Map<String, String> getFilterParams() {
        return filterParams;
    }

    @Override
    public String toString() {
        return "Resource Type :=" + resourceType + " FilterExpr ID:=" + filterExprID + " Filter Value :=" + filterValue;
    }

    public int getFilterExprID() {
        return filterExprID;
    }
}
