package com.me.devicemanagement.framework.server.customreport;

/**
 * Turns the value a user typed for a report column into the value stored in that column
 * (the class is named for the column in CRColumnInputCustomizer).
 */
public interface ColumnInputCustomizer {

    /**
     * Receives the search value as typed and returns what the column is compared with or stored
     * as.
     */
    Object customize(Object searchValue);
}
