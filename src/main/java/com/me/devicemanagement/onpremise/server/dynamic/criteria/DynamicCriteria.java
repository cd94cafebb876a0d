/*
 * Implements DynamicCriteriaAPI with a single criteria that matches rows of the ColumnDetails
 * table whose IS_DYNAMIC column equals true.
 */
package com.me.devicemanagement.onpremise.server.dynamic.criteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.dynamic.criteria.DynamicCriteriaAPI;

public  class DynamicCriteria implements DynamicCriteriaAPI {

    /**
     * Builds a new Criteria object on every call rather than returning a shared one.
     */
    public Criteria getDynamicCriteria() {
        // comparator 0: equality
        Criteria criteria = new Criteria(Column.getColumn("ColumnDetails", "IS_DYNAMIC"), true, QueryConstants.EQUAL);
        return criteria;
    }

}
