package com.me.dc.common.api.v1.model;

import java.util.List;

/**
 * A named group of values inside a lite filter (for example "domain" or "category"), with the
 * name shown for the group.
 */
public class DCLiteFilterGroup {
    private String groupKey;
    private String displayName;
    private List<DCLiteFilterValue> values;

    /**
     * Display name and values stay null until set.
     */
    public DCLiteFilterGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * The values list is kept as given, not copied.
     */
    public DCLiteFilterGroup(String groupKey, String displayName, List<DCLiteFilterValue> values) {
        this.groupKey = groupKey;
        this.displayName = displayName;
        this.values = values;
    }

    public String getGroupKey() { return groupKey; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public List<DCLiteFilterValue> getValues() { return values; }
    public void setValues(List<DCLiteFilterValue> values) { this.values = values; }
}
