/*
 * Contract for producing a named filter's selectable values for a user, given request parameters.
 */
package com.me.dc.common.api.v1.service;

import com.me.dc.common.api.v1.model.DCLiteFilter;
import com.me.dc.uac.api.v1.model.DCUser;

import javax.ws.rs.core.MultivaluedMap;

public interface DCLiteFilterFetchValue {
    DCLiteFilter fetchValuesForFilter(String filterName, DCUser dcUser, MultivaluedMap paramMap);

}
