/*
 * Exposes a GET endpoint that returns the request's authenticated principal, cast to DCUser, as
 * the logged-in user's metadata.
 */
package com.me.dc.uac.api.v1.controller;

import com.me.dc.uac.api.v1.model.DCUser;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("uac")
public class DCUserController {

    @GET
	@Path("userMeta")
	@Produces("application/userMeta.v1+json")
	public DCUser getLoggedInUserMeta(@Context SecurityContext securityContext) {
		// A principal of any other type throws ClassCastException here.
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		return dcUser;
	}

}
