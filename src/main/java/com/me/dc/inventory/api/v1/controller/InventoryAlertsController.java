/*
 * Reads and changes how long inventory alert history is kept, through a GET and a POST under
 * /inventory/alerts, both delegating to the InvAlertsService held in a public field.
 */
package com.me.dc.inventory.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.inventory.api.v1.service.InvAlertsService;

import java.util.Hashtable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("/inventory/alerts")
public class InventoryAlertsController {
    
    public InvAlertsService invAlertsService = new InvAlertsService();
    
     @GET
    @Path("/historyDuration")
    @CustomerSegmented
    @Produces("application/historyDuration.v1+json")
    public Hashtable getAlertMaintainteDuration() {
        return this.invAlertsService.getAlertHistoryDuration();
    }
    
     @POST
     @CustomerSegmented
    @Path("/historyDuration/update")
    @Produces("application/updateHistoryDuration.v1+json")
    @Consumes("application/updateHistoryDuration.v1+json")
    public Hashtable updateAlertMaintainteDuration(@QueryParam("duration")String duration) {
        // The duration arrives as a raw query string and is handed over unparsed, with no range
        // check here; an absent parameter reaches the service as null.
        return this.invAlertsService.updateAlertHistoryDuration(duration);
    }
}
