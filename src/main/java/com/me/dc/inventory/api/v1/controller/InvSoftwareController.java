/*
 * Exposes software-inventory endpoints under /inventory/software. Most delegate to the
 * InvSoftwareService held in a field, while the summary calls InvDBUtil's shared instance and the
 * message-box route calls a static service method. Customer scope comes from the X-Customer
 * header, but each endpoint handles it differently. The recent-installation list rejects a blank
 * or "all" value with a missing-header error, the summary maps "all" or absence to null, and the
 * silent-switch update and message-box routes parse it directly. POSTs that take a body bind the
 * JSON to a raw Map and pass it through unchanged.
 */
package com.me.dc.inventory.api.v1.controller;

import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.inventory.api.v1.service.InvSoftwareService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("/inventory/software")
public class InvSoftwareController {

    InvSoftwareService invSoftwareService = new InvSoftwareService();

    @GET
    @Path("/recentInstallation")
    @CustomerSegmented
    @Produces("application/recentlyInstalledSoftwares.v1+json")
    public List<Hashtable> getRecentlyInstalledSoftware(@Context ContainerRequestContext requestContext, @DefaultValue("5") @QueryParam("limit") int limit) {
        SecurityContext securityContext = requestContext.getSecurityContext();
        String customerIDStr = requestContext.getHeaderString("X-Customer");
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        // Worked cases: "12" fetches for customer 12. Missing, "", "  " or "ALL" throw a
        // WebApplicationException carrying the missing-header response for X-Customer. "abc"
        // passes this check, and Long.parseLong then throws NumberFormatException.
        if (customerIDStr != null && !customerIDStr.trim().isEmpty() && !customerIDStr.equalsIgnoreCase("all")) {
            Long customerID = Long.parseLong(customerIDStr);
            return invSoftwareService.fetchRecentlyInstalledSoftware(customerID, dcUser.getLoginID(), limit);
        } else {
            throw new WebApplicationException(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
        }

    }

    @GET
    @Path("/summary")
    @CustomerSegmented
    @Produces("application/softwareSummary.v1+json")
    public Hashtable getSoftwareSummary(@Context ContainerRequestContext requestContext) {
        String customerIDStr = requestContext.getHeaderString("X-Customer");
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // Unlike the recent list, "all" or no header means a null customer; an empty header is not
        // checked here, so Long.parseLong throws on it.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        Hashtable softwareDetails = InvDBUtil.getInstance().getSoftwareSummaryCount(dcUser.getLoginID(), customerID);
        return softwareDetails;
    }

    @GET
    @Path("/{softwareID}")
    @Produces("application/softwareDetails.v1+json")
    public Map getSoftwareDetails(@PathParam("softwareID") Long softwareID, @Context SecurityContext securityContext) {

        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        // The license-details ID is fixed at 0 for this lookup, and the full DCUser is passed
        // rather than only the login.
        Long licDeatilsID = new Long(0);
        Map swDetailHash = invSoftwareService.fetchSoftwareDetails(softwareID, licDeatilsID, dcUser);
        return swDetailHash;
    }
    
     @GET
     @CustomerSegmented
    @Path("/{softwareID}/silentSwitches")
    @Produces("application/silentSwitches.v1+json")
    public Hashtable getSilentSwitches(@PathParam("softwareID") Long softwareID, @QueryParam("softwareInstalledID") Long softwareInstalledID) {

        // softwareInstalledID is optional and reaches the service as null when absent.
        return invSoftwareService.getSilentSwitches(softwareID, softwareInstalledID);
    }
     
     @POST
     @CustomerSegmented
    @Path("/{softwareID}/silentSwitches/update")
    @Produces("application/updateSilentSwitches.v1+json")
    @Consumes("application/updateSilentSwitches.v1+json")
    public Hashtable uninstallSoftware(@PathParam("softwareID") Long softwareID, Map softwareUninstallPropsMap, @Context ContainerRequestContext requestContext) {
        
        // Shares its Java name with the uninstall route below but saves silent switches. The
        // header is parsed with no check, so a missing header or "all" makes Long.parseLong throw
        // NumberFormatException.
        Long customerId = Long.parseLong(requestContext.getHeaderString("X-Customer"));
        return this.invSoftwareService.saveSilentSwitches(softwareID, softwareUninstallPropsMap, customerId);
    }
   

    @POST
    @CustomerSegmented
    @Path("/{softwareID}/uninstall")
    @Produces("application/softwareUninstall.v1+json")
    @Consumes("application/softwareUninstall.v1+json")
    public Hashtable uninstallSoftware(@PathParam("softwareID") Long softwareID, Map softwareUninstallPropsMap) {
        // No customer header is read here; only the software ID and the body map are passed.
        return this.invSoftwareService.uninstallSoftware(softwareID, softwareUninstallPropsMap);
    }
    
    @POST
     @CustomerSegmented
    @Path("/licenseType/update")
    @Produces("application/updateLicenseType.v1+json")
    @Consumes("application/updateLicenseType.v1+json")
    public Hashtable assignLicenseType(@QueryParam("licenseTypeID")Long licenseType, Map postData) {
        // The ID to assign comes from the query string and the rest from the body map; the
        // access-type and category routes below follow the same split.
        return this.invSoftwareService.assignLicenseType(licenseType, postData);
    }
    
      @POST
     @CustomerSegmented
    @Path(value = "/accessType/update")
    @Produces("application/updateAccessType.v1+json")
    @Consumes("application/updateAccessType.v1+json")
    public Hashtable assignAccessType(@QueryParam("accessTypeID")Long accessType, Map postData) {
        return this.invSoftwareService.assignAccessType(accessType, postData);
    }
    
     @POST
     @CustomerSegmented
    @Path("/category/update")
    @Produces("application/updateCategory.v1+json")
    @Consumes("application/updateCategory.v1+json")
    public Hashtable assignCategory(@QueryParam("softwareCategoryID")Long categoryID, Map postData) {
        return this.invSoftwareService.assignCategory(categoryID, postData);
    }
    
    @GET
    @CustomerSegmented
    @Path("/softwareCategories")
    @Produces("application/softwareCategories.v1+json")
    public Hashtable listAllCategories() {
       return this.invSoftwareService.listAllCategories();
    }
    
    @POST
    @CustomerSegmented
    @Path("/{softwareID}/comment/update")
    @Produces("application/updateComment.v1+json")
    @Consumes("application/updateComment.v1+json")
    public Hashtable addComment(@PathParam("softwareID") Long softwareID, @QueryParam("comment") String comment) {
        // The comment text travels in the query string, not the body, so callers must URL-encode
        // it.
        return this.invSoftwareService.addComment(softwareID, comment);
    }
    
    
    
      @GET
    @Path("/softwareMessageBoxInfo")
    @Produces("application/softwareMessageBoxInfo.v1+json")
    public Hashtable getSoftwareMessageBoxInfo(@Context ContainerRequestContext requestContext) {
        // Parses X-Customer directly, so a missing or "all" header throws NumberFormatException.
        // The static service call below does not use the field's instance.
        Long customerId = Long.parseLong(requestContext.getHeaderString("X-Customer"));
        SecurityContext securityContext = requestContext.getSecurityContext();
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        return InvSoftwareService.getSoftwareMessageBoxInfo(dcUser.getLoginID(),customerId);
    }
    

}
