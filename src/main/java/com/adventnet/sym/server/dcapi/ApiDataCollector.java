/*
 * Turns one request into a single-table query: the table named by view, else entity, all its
 * columns, optionally filtered on RESOURCE_ID by resid. Each fetched row becomes a JSON object
 * keyed by column name, in the order the data object yields them.
 */
package com.adventnet.sym.server.dcapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of an API view as JSON: the rows of the table the request names ("view", else
 * "entity"), of the requested resource ("resid"), a page at a time.
 */
public class ApiDataCollector
{
    public JSONArray getJSONView(APIRequest apiRequest) throws Exception
    {
        HashMap params = apiRequest.getParameterList();
        String table = (String) (params.get("view") != null ? params.get("view") : params.get("entity"));
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.addSelectColumn(Column.getColumn(table, "*"));
        if (params.get("resid") != null) {
            query.setCriteria(new Criteria(Column.getColumn(table, "RESOURCE_ID"), Long.valueOf(String.valueOf(params.get("resid"))), QueryConstants.EQUAL));
        }
        int limit = apiRequest.getPageLimit();
        if (limit > 0) {
            // Pages count from 1 and the range start is 1-based: page 3 with limit 25 starts at
            // row 51; page 0 or below acts as page 1, and a limit of 0 or less returns every row.
            query.setRange(new Range(Math.max(apiRequest.getPageIndex() - 1, 0) * limit + 1, limit));
        }
        JSONArray array = new JSONArray();
        DataObject dobj = SyMUtil.getPersistence().get(query);
        for (Iterator it = dobj.getRows(table); it.hasNext();) {
            Row row = (Row) it.next();
            JSONObject json = new JSONObject();
            for (Object col : row.getColumns()) {
                // JSONObject.NULL keeps the key in the output, where a plain null would drop it.
                json.put((String) col, row.get((String) col) == null ? JSONObject.NULL : row.get((String) col));
            }
            array.put(json);
        }
        return array;
    }
}
