package com.me.devicemanagement.framework.server.dynamic.criteria;

import com.adventnet.ds.query.Criteria;

/**
 * Adds a product specific condition to the columns custom reports may offer; null adds none.
 */
public interface DynamicCriteriaAPI {

    Criteria getDynamicCriteria();
}
