package com.me.devicemanagement.framework.webclient.reportcriteria;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A module's source of the values a report filter column offers to pick from.
 */
public interface CriteriaColumnValue {

    /** The values of the column the preference names (column id, search text, paging). */
    JSONArray getColumnBrowseValues(JSONObject columnPref);
}
