package com.me.devicemanagement.framework.server.dcViewFilter;

import com.adventnet.ds.query.Criteria;
import org.json.JSONObject;

/**
 * Turns one filter condition of a view ({columnId, comparator, value, searchValue2}) into the
 * view's criteria, as a query criteria or as native SQL.
 */
public interface DCViewFilterHandler {

    Criteria getDCViewFilterCriteria(JSONObject criteriaDetails);

    /**
     * The same condition as getDCViewFilterCriteria, given as SQL text instead of a Criteria.
     */
    String getNativeDCViewFilterCriteria(JSONObject criteriaDetails);
}
