package com.me.devicemanagement.framework.webclient.reports.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's query report as the page works on it (kept in the session): name, SQL, rows per
 * page, how it was run, the last SQL error, the total rows, the shown page's first row and the
 * page's rows (the first entry is the column names).
 */
public class QueryReportAttrBean implements Serializable {

    private String queryNameVal;
    private String queryVal;
    /**
     * Rows per page as text; the handler's pageSize reads it and falls back to 25 when it is not
     * all digits.
     */
    private String dataPerPageVal = "25";
    private String runTypeVal;
    private String sqlError;
    /**
     * Zero also means not counted: the handler's next-page step then moves on with no upper bound.
     */
    private int totalRecord;
    /**
     * Zero-based offset of the shown page's first row within the whole result.
     */
    private int startIndex;
    /**
     * Final, so the list from getDataList is always this one object; reSetValues and each run
     * clear it in place.
     */
    private final ArrayList dataList = new ArrayList();

    /** Clears everything, as for a new report. */
    public void reSetValues() {
        queryNameVal = null;
        queryVal = null;
        dataPerPageVal = "25";
        runTypeVal = null;
        sqlError = null;
        totalRecord = 0;
        startIndex = 0;
        dataList.clear();
    }

    public String getQueryNameVal() {
        return queryNameVal;
    }

    public void setQueryNameVal(String queryNameVal) {
        this.queryNameVal = queryNameVal;
    }

    public String getQueryVal() {
        return queryVal;
    }

    public void setQueryVal(String queryVal) {
        this.queryVal = queryVal;
    }

    public String getDataPerPageVal() {
        return dataPerPageVal;
    }

    public void setDataPerPageVal(String dataPerPageVal) {
        this.dataPerPageVal = dataPerPageVal;
    }

    public String getRunTypeVal() {
        return runTypeVal;
    }

    public void setRunTypeVal(String runTypeVal) {
        this.runTypeVal = runTypeVal;
    }

    public String getSqlError() {
        return sqlError;
    }

    public void setSqlError(String sqlError) {
        this.sqlError = sqlError;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /** The shown page: column names, then one list of values per row. */
    public List getDataList() {
        return dataList;
    }
}
