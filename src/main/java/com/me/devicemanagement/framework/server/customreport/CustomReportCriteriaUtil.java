package com.me.devicemanagement.framework.server.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Columns a custom report needs besides the chosen ones: each column may name others it is shown
 * with (CRExtraColumnsRel: COLUMN_ID, EXTRA_COLUMN_ID).
 */
public class CustomReportCriteriaUtil {

    private static CustomReportCriteriaUtil util;

    public static synchronized CustomReportCriteriaUtil getInstance() {
        if (util == null) {
            util = new CustomReportCriteriaUtil();
        }
        return util;
    }

    /** The ids of the extra columns of the given columns (ids as text), without duplicates. */
    public Long[] addExtraColumns(String[] columnIds) throws Exception {
        // LinkedHashSet drops an id named by several columns and keeps the order ids were first
        // read.
        Set<Long> extra = new LinkedHashSet<>();
        Long[] ids = new Long[columnIds.length];
        // Every entry must be numeric text; spaces around it are trimmed. One unparsable id throws
        // NumberFormatException before any read.
        for (int i = 0; i < columnIds.length; i++) {
            ids[i] = Long.valueOf(columnIds[i].trim());
        }
        // An empty IN list is never sent: no ids gives an empty array.
        if (ids.length > 0) {
            Iterator it = DataAccess.get("CRExtraColumnsRel",
                    new Criteria(Column.getColumn("CRExtraColumnsRel", "COLUMN_ID"), ids, QueryConstants.IN)).getRows("CRExtraColumnsRel");
            while (it.hasNext()) {
                extra.add((Long) ((Row) it.next()).get("EXTRA_COLUMN_ID"));
            }
        }
        return extra.toArray(new Long[0]);
    }
}
