/*
 * JAX-RS resource at dcLiteFilters that returns the filters applicable to a page and view for the
 * calling user. It reads the user from the security context and the first pageID and viewID query
 * values. If either is absent it rejects the request with a 400 naming the absent parameters;
 * otherwise it passes both IDs, the user and the full query map to the service singleton.
 */
package com.me.dc.common.api.v1.controller;

import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.api.v1.model.DCLiteFilter;
import com.me.dc.common.api.v1.service.DCLiteFilterService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("dcLiteFilters")
public class DCLiteFilterController {

	@GET
	@Produces("application/dcLiteFilters.v1+json")
	public Map<String, DCLiteFilter> fetchFilterComponents(@Context UriInfo uriInfo,
			@Context SecurityContext securityContext) throws DCAPIException {
		// The principal must be a DCUser, or this cast throws.
		DCUser dcUser = (DCUser)securityContext.getUserPrincipal();

		MultivaluedMap paramMap = uriInfo.getQueryParameters();
		List pageIDList = (List) paramMap.get("pageID");
		List viewIDList = (List) paramMap.get("viewID");

		// Only the first value of a repeated parameter is used, and a non-numeric value makes
		// Long.valueOf throw NumberFormatException.
		Long pageID = (pageIDList == null) ? null : Long.valueOf((String) pageIDList.get(0));
		Long viewID = (viewIDList == null) ? null : Long.valueOf((String) viewIDList.get(0));

		if ((pageID == null) || (viewID == null)) {
			// Example: with neither parameter present the message argument is "pageID,viewID";
			// with only viewID given it is "pageID".
			String missingParam = (pageID == null) && (viewID == null) ? "pageID,viewID" : (pageID == null) ? "pageID" : "viewID";
			throw new WebApplicationException(DCAPIResponse.missingParamErrorResponse(missingParam));
		}
		Map<String, DCLiteFilter> applicableFilterMap = DCLiteFilterService.getInstance().getApplicableFiltersForPage(
				pageID, viewID, dcUser, paramMap);
		return applicableFilterMap;
	}
}
