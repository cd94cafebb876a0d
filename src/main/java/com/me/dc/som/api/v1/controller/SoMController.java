package com.me.dc.som.api.v1.controller;

import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.som.api.v1.service.SoMService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * REST endpoints under "som". Each controller instance creates its own SoMService and delegates
 * every call to it.
 */
@Path("som")
public class SoMController {

	SoMService soMService;

	{
		soMService = new SoMService();
	}

	/**
	 * Gets the list of actions that can be performed for the specified resource.
	 * Requires the X-Module header.
	 */
	@GET
	@Path("computers/{resourceID}/actions")
	@Produces("application/resourceActions.v1+json")
	public Map getResourceActions(@PathParam("resourceID") Long resourceID, @Context ContainerRequestContext containerRequestContext) throws Exception {
		// The principal must be a DCUser; any other principal type fails this cast.
		DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
		String selectedModule = containerRequestContext.getHeaderString("X-Module");
		// A missing, empty or whitespace-only X-Module header is rejected; the header value is not
		// used beyond this check.
		if (selectedModule == null || selectedModule.trim().equalsIgnoreCase("")) {
			throw new WebApplicationException(DCAPIResponse.missingHeaderErrorResponse("X-Module"));
		}
		return soMService.getResourceActions(resourceID, dcUser);
	}

	/**
	 * Gets the details of the specified resource: computer name, domain name,
	 * live status, operating system flavour and operating system ID.
	 */
	@GET
	@Path("computers/{resourceID}")
	@Produces("application/resourceInfo.v1+json")
	public Map getResourceInfo(@PathParam("resourceID") Long resourceID) throws DCAPIException {
		// Throws DCAPIException when no matching resource is found or the live status cannot be
		// fetched.
		return soMService.getResourceInfo(resourceID);
	}


	/**
	 * Gets whether SoM is defined, as "isSoMDefined".
	 */
	@GET
	@Path("definition")
	@Produces("application/somDefinition.v1+json")
	public Map getSoMDefinitionStatus() {
		Map somDefinitionMap = new HashMap();
		// The flag is false also when the lookup itself failed.
		somDefinitionMap.put("isSoMDefined", soMService.isSoMDefined());
		return somDefinitionMap;
	}

}
