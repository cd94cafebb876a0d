// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): the values a data type allows.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

/** The list of values a data type allows; empty when any value of the base type is allowed. */
public class AllowedValues implements java.io.Serializable {
    private final List<Object> values;

    public AllowedValues(List<Object> values) {
        this.values = values == null ? new ArrayList<>() : values;
    }

    public List<Object> getValueList() {
        return values;
    }
}
