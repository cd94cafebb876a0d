package com.me.devicemanagement.framework.webclient.reports;

import com.adventnet.ds.query.SelectQuery;

/**
 * Adjusts the query that reads one table for a reporting-tool (BI) export.
 */
public interface ReportBISelectQueryTransformer {

    /**
     * The returned query replaces the one passed to the next transformer.
     */
    SelectQuery transformSelectQuery(String tableName, SelectQuery tableSelect);
}
