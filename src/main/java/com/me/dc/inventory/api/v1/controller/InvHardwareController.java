/*
 * Serves details of one hardware item at /inventory/hardware/{hardwareID}. It hands the ID as a
 * string, together with the caller's DCUser login, to the shared InvUtil instance and returns its
 * map unchanged.
 */
package com.me.dc.inventory.api.v1.controller;

import com.adventnet.sym.server.inventory.InvUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("/inventory/hardware")
public class InvHardwareController {

    @GET
    @Path("/{hardwareID}")
    @Produces("application/hardwareDetails.v1+json")
    public Map getHardwareDetails(@PathParam("hardwareID") Long hardwareID, @Context SecurityContext securityContext) {

        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        return InvUtil.getInstance().getHardwareDetails(hardwareID.toString(), dcUser.getLoginID());

    }
}
