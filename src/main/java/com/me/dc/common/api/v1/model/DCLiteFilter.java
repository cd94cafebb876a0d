package com.me.dc.common.api.v1.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A lite filter offered on a console page: its name and the groups of values a user can pick.
 * A filter with a single group is built in one call from the group's key, name and values.
 */
public class DCLiteFilter {
    private String filterName;
    /**
     * Starts empty, not null. The one-group constructor adds its group to this list.
     */
    private List<DCLiteFilterGroup> filterGroups = new ArrayList<>();

    public DCLiteFilter(String filterName) {
        this.filterName = filterName;
    }

    public DCLiteFilter(String filterName, String groupKey, String displayName, List<DCLiteFilterValue> values) {
        this.filterName = filterName;
        filterGroups.add(new DCLiteFilterGroup(groupKey, displayName, values));
    }

    public String getFilterName() { return filterName; }
    public List<DCLiteFilterGroup> getFilterGroups() { return filterGroups; }
    /**
     * Replaces the whole list; groups added before are dropped.
     */
    public void setFilterGroups(List<DCLiteFilterGroup> filterGroups) { this.filterGroups = filterGroups; }
}
