package com.me.devicemanagement.framework.server.reportcriteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The fixed values a report column can hold, each with the text shown for it
 * (CRColumnValueTransform: COLUMN_ID, VALUE, DISPLAY_VALUE as an i18n key, VALUE_ORDER).
 */
public class CriteriaColumnValueUtil {

    private static CriteriaColumnValueUtil util;

    /**
     * Created on the first call; the synchronized method stops a race from making two instances.
     */
    public static synchronized CriteriaColumnValueUtil getInstance() {
        if (util == null) {
            util = new CriteriaColumnValueUtil();
        }
        return util;
    }

    /** Value to display text for the column, in order; empty when its values are not fixed. */
    public LinkedHashMap getTranformValueList(Long columnID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CRColumnValueTransform"));
        query.addSelectColumn(Column.getColumn("CRColumnValueTransform", "*"));
        query.setCriteria(new Criteria(Column.getColumn("CRColumnValueTransform", "COLUMN_ID"), columnID, QueryConstants.EQUAL));
        // Ascending VALUE_ORDER, which the LinkedHashMap keeps when iterated.
        query.addSortColumn(new SortColumn(Column.getColumn("CRColumnValueTransform", "VALUE_ORDER"), true));
        LinkedHashMap values = new LinkedHashMap();
        for (Iterator it = DataAccess.get(query).getRows("CRColumnValueTransform"); it.hasNext(); ) {
            Row row = (Row) it.next();
            // Keys are VALUE as stored, not converted. A repeated VALUE keeps its first position
            // but takes the later text.
            values.put(row.get("VALUE"), I18N.getMsg(String.valueOf(row.get("DISPLAY_VALUE"))));
        }
        return values;
    }
}
