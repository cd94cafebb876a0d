/*
 * Exposes computer-inventory REST endpoints under /inventory/computers. Each endpoint hands path,
 * query or header values to one of five service objects and returns the service's Hashtable or Map
 * unchanged, serialized under the versioned media type named in its @Produces. Most routes are
 * keyed by the resourceID path segment. A few also read the X-Customer header and the DCUser
 * principal from the request's security context, adding a customer ID and login to the call. The
 * controller keeps no state of its own beyond the service instances in its fields.
 */
package com.me.dc.inventory.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.api.v1.service.InvComputerDetailsService;
import com.me.dc.inventory.api.v1.service.InvComputerHardwareDetailsService;
import com.me.dc.inventory.api.v1.service.InvComputerHistoryDetailsService;
import com.me.dc.inventory.api.v1.service.InvComputerSystemDetailsService;
import com.me.dc.inventory.api.v1.service.InventorySecurityDetailsService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("/inventory/computers")
public class InvComputerController {
    /**
     * Created with the controller and used by all of its endpoints. This one backs the warranty,
     * scan, summary, alert, custom-field and group calls, while hardware lists, security, system
     * and history calls go to the four services below.
     */
    InvComputerDetailsService computerDetailsService = new InvComputerDetailsService();
    InvComputerHardwareDetailsService hardwareDetailsService = new InvComputerHardwareDetailsService();
    InventorySecurityDetailsService securityDetailsService = new InventorySecurityDetailsService();
    InvComputerSystemDetailsService systemDetailsService = new InvComputerSystemDetailsService();
    InvComputerHistoryDetailsService historyDetailsService = new InvComputerHistoryDetailsService();
    
    @GET
    @Path("/warranties")
    @CustomerSegmented
    @Produces("application/warranties.v1+json")
    public Hashtable getSoftwareSummary(@Context ContainerRequestContext requestContext) {
        String customerIDStr = requestContext.getHeaderString("X-Customer");
        // Assumes the security context's principal is a DCUser; another principal type fails this
        // cast, and a null principal fails at the getLoginID call below.
        DCUser dcUser = (DCUser)requestContext.getSecurityContext().getUserPrincipal();
        // Worked values: X-Customer "42" gives 42L, while "ALL", "all" or an absent header give
        // null. Any other non-numeric value, an empty string included, makes Long.parseLong throw
        // NumberFormatException before the service runs. The scan, import and modern-management
        // endpoints derive the customer the same way.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        Hashtable softwareDetails = this.computerDetailsService.fetchWarantyStatus(dcUser.getLoginID(), customerID, dcUser.isAdminUser());
        return softwareDetails;
    }
    
    
     @POST
    @ValidResource
    @Path(value = "/{resourceID}/updateProductNumber")
    @Produces("application/updateProductNumber.v1+json")
    @Consumes("application/updateProductNumber.v1+json")
    public Hashtable updateProductNumber(@PathParam("resourceID") Long resourceID, @QueryParam("productNumber") String productNumber) {
        return this.computerDetailsService.updateProductNumber(resourceID, productNumber);
    }

     @GET
    @ValidResource
    @Path(value = "/{resourceID}/scanWarranty")
    @Produces("application/scanWarranty.v1+json")
    public Hashtable initiateWarrantyScan(@PathParam("resourceID") Long resourceID) {
        // Only the resource ID is passed, so the warranty scan is not tied to the calling user or
        // customer here.
        return this.computerDetailsService.initiateWarrantyScan(resourceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/scanComputer")
    @Produces("application/scanComputer.v1+json")
    public Hashtable initiateInventoryScan(@PathParam("resourceID") Long resourceID, @Context ContainerRequestContext requestContext) {
        String customerIDStr = requestContext.getHeaderString("X-Customer");
        DCUser dcUser = (DCUser)requestContext.getSecurityContext().getUserPrincipal();
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        // Starts an inventory scan for one computer, passing the customer derived above (null for
        // "all" or no header) and the caller's login.
        return this.computerDetailsService.initiateInventoryScan(resourceID, customerID, dcUser.getLoginID());
    }

    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/scanStatus")
    @Produces("application/scanStatus.v1+json")
    public Hashtable initiateInventoryScan(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getInventoryScanStatus(resourceID);
    }
 @GET
    @ValidResource
    @Path(value = "/{resourceID}/scanInProgress")
    @Produces("application/scanInProgress.v1+json")
    public Hashtable scanInProgress(@PathParam("resourceID") Long resourceID) {
        // This route and the agentUpgradeInProgress route take only the resource ID, with no user
        // or customer drawn from the request.
        return this.computerDetailsService.scanInProgress(resourceID);
    }
 @GET
    @ValidResource
    @Path(value = "/{resourceID}/agentUpgradeInProgress")
    @Produces("application/agentUpgradeInProgress.v1+json")
    public Hashtable agentUpgradeInProgress(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.agentUpgradeInProgress(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/summary")
    @Produces("application/computerSummary.v1+json")
    public Hashtable getComputerSummary(@PathParam("resourceID") Long resourceID) {
        // The summary, general, asset, OS, hardware-summary and disk-usage routes all go to the
        // computer-details service, except availableHardware, which uses the hardware service.
        return this.computerDetailsService.getComputerSummary(resourceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/generalSummary")
    @Produces("application/computerInfo.v1+json")
    public Hashtable getComputerGeneralInfo(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getGeneralComputerInfo(resourceID);
    }
    
         @GET
    @ValidResource
    @Path(value = "/{resourceID}/assetSummary")
    @Produces("application/assetSummary.v1+json")
    public Hashtable getAssetSummary(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getAssetInfo(resourceID);
    }
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/osInformation")
    @Produces("application/osInformation.v1+json")
    public Hashtable getOSSummary(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getOSSummary(resourceID);
    }
    
       @GET
    @ValidResource
    @Path(value = "/{resourceID}/availableHardware")
    @Produces("application/availableHardware.v1+json")
    public Hashtable getAvailableHardwares(@PathParam("resourceID") Long resourceID) {
        return this.hardwareDetailsService.getAvailableHardwares(resourceID);
    }
    
       @GET
    @ValidResource
    @Path(value = "/{resourceID}/hardwareSummary")
    @Produces("application/hardwareSummary.v1+json")
    public Hashtable getHardwareSummary(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getHardwareSummary(resourceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/diskUsageSummary")
    @Produces("application/diskUsageSummary.v1+json")
    public Hashtable getDiskUsageSummary(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getDiskSummary(resourceID);
    }
    
         /**
          * The second segment is a template, so this catches any /{resourceID}/<name> that no
          * literal path in this class claims. JAX-RS prefers the template with more literal
          * characters, so /7/summary reaches getComputerSummary and /7/hardware reaches the
          * one-argument overload below, while /7/memory arrives here with hardwareType "memory".
          * The template spans only one segment, so two-segment routes such as /7/service/details
          * never match it. Adding a new single-segment route makes that word stop reaching this
          * method.
          */
         @GET
    @ValidResource
    @Path(value = "/{resourceID}/{hardwareType}")
    @Produces("application/hardwareInfo.v1+json")
    public Hashtable getHardwareInfo(@PathParam("resourceID") Long resourceID,@PathParam("hardwareType") String hardwareType) {
        return this.hardwareDetailsService.getHardwareDetails(resourceID , hardwareType);
    }
        @GET
    @ValidResource
    @Path(value = "/{resourceID}/hardware")
    @Produces("application/hardwareInfo.v1+json")
    public Hashtable getHardwareInfo(@PathParam("resourceID") Long resourceID) {
        // Overload for the literal /hardware path; no hardware type is passed, so the one-argument
        // service method decides what is returned.
        return this.hardwareDetailsService.getHardwareDetails(resourceID);
    }
        
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/bitlocker")
    @Produces("application/bitlockerInfo.v1+json")
    public Hashtable getBitLockerInfo(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getBitLockerInfo(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/bitLockerRecoveryKey")
    @Produces("application/bitLockerRecoveryKey.v1+json")
    public Hashtable getBitLockerRecoveryKey(@PathParam("resourceID") Long resourceID, @QueryParam("driveName") String driveName) {
        // driveName is an optional query parameter; when it is absent the service receives null.
        return this.securityDetailsService.getBitLockerRecoveryKey(resourceID, driveName);
    }

    @GET
    @ValidResource
    @Path(value = "/{resourceID}/antivirus")
    @Produces("application/antivirusInfo.v1+json")
    public Hashtable getAntivirusInfo(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getAntiVirusInfo(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/macFirewall")
    @Produces("application/macFirewall.v1+json")
    public Hashtable getMacFirewallInfo(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getMacFirewallInfo(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/macFileVault")
    @Produces("application/macFileVault.v1+json")
    public Hashtable getMacFileVault(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getMacFileVaultInfo(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/firewall")
    @Produces("application/firewallInfo.v1+json")
    public Hashtable getFirewallInfo(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getFirewallInfo(resourceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/security")
    @Produces("application/securityInfo.v1+json")
    public Hashtable getSecurityInfo(@PathParam("resourceID") Long resourceID) {
        return this.securityDetailsService.getSecurityInfo(resourceID);
    }
    
    //System Apis  
    
       @GET
    @ValidResource
    @Path(value = "/{resourceID}/service/details")
    @Produces("application/serviceInfo.v1+json")
    public Hashtable getServiceDetails(@PathParam("resourceID") Long resourceID, @QueryParam("serviceID") Long serviceID) {
        // serviceID, and likewise userID, shareID and groupID in the next three routes, are
        // optional query parameters that reach the service as null when absent.
        return this.systemDetailsService.getServicesDetails(resourceID , serviceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/user/details")
    @Produces("application/userInfo.v1+json")
    public Hashtable getUserDetails(@PathParam("resourceID") Long resourceID, @QueryParam("userID") Long userID) {
        return this.systemDetailsService.getUserDetails(resourceID , userID);
    }
    
         @GET
    @ValidResource
    @Path(value = "/{resourceID}/share/permissions")
    @Produces("application/shareInfo.v1+json")
    public Hashtable getShareDetails(@PathParam("resourceID") Long resourceID, @QueryParam("shareID") Long shareID) {
        return this.systemDetailsService.getShareDetails(resourceID , shareID);
    }
               @GET
    @ValidResource
    @Path(value = "/{resourceID}/group/details")
    @Produces("application/groupInfo.v1+json")
    public Hashtable getGroupDetails(@PathParam("resourceID") Long resourceID, @QueryParam("groupID") Long groupID) {
        return this.systemDetailsService.getGroupDetails(resourceID , groupID);
    }
                    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/scanHistory")
    @Produces("application/scanHistoryInfo.v1+json")
    public Hashtable getScanHistory(@PathParam("resourceID") Long resourceID) {
        return this.historyDetailsService.getHistory(resourceID);
    }
    
     @GET
    @ValidResource
    @Path(value = "/{resourceID}/historyDetails")
    @Produces("application/scanHistoryDetailInfo.v1+json")
    public Hashtable getScanHistoryDetails(@PathParam("resourceID") Long resourceID , @QueryParam("auditID") Long auditID) {
        // auditID comes from the query and is null when absent; it is passed together with the
        // resource ID.
        return this.historyDetailsService.getScanHistoryDetails(resourceID , auditID);
    }
    
     @POST
    @ValidResource
    @Path(value = "/{resourceID}/alertMessage/delete")
    @Produces("application/deleteAlertMessage.v1+json")
    @Consumes("application/deleteAlertMessage.v1+json")
    public Hashtable closeAlertMessage(@QueryParam("alertType") String alertType, @Context ContainerRequestContext requestContext) {
        DCUser dcUser = (DCUser)requestContext.getSecurityContext().getUserPrincipal();
        // The resourceID path segment is not bound to any parameter, so the alert status is
        // updated by login and alertType alone, not per computer.
        return this.computerDetailsService.updateAlertMessageStatus(dcUser.getLoginID(), alertType);
    }
    
      @GET
    @ValidResource
    @Path(value = "/{resourceID}/fileScanDetails")
    @Produces("application/fileScanDetails.v1+json")
    public Hashtable getFileSummaryDetails(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getFileSummaryDetails(resourceID);
    }
        @POST
    @Path(value = "/customFields/import")
        @Consumes("multipart/form-data")
    @Produces("application/importComputerFields.v1+json")
    @CustomerSegmented
    public Hashtable importCustomFieldValues(@Context HttpServletRequest request,@Context ContainerRequestContext containerRequestContext ) throws DCAPIException {
        // The uploaded CSV is taken from the multipart field named computerCustomFieldFile, so
        // clients must send the file under exactly that name.
        File csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request , "computerCustomFieldFile");
        String customerIDStr = containerRequestContext.getHeaderString("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        DCUser dcUser = (DCUser)containerRequestContext.getSecurityContext().getUserPrincipal();
        // The file, the customer ID (null for "all" or no header) and the caller's login go to the
        // service together; nothing in the file is read here.
        return this.computerDetailsService.saveResourceDetails(csvFile, customerID,dcUser.getLoginID());
    }
    
    
       @GET
    @ValidResource
    @Path(value = "/{resourceID}/customFields")
    @Produces("application/customFields.v1+json")
    public Hashtable getCustomFields(@PathParam("resourceID") Long resourceID) {
        // Reads the custom field values for one computer, the read side of the import and update
        // routes.
        return this.computerDetailsService.getResourceDetails(resourceID);
    }
    
      @POST
      @Path(value = "/customFields/update")
      @Produces("application/updateCustomFields.v1+json")
      @Consumes("application/updateCustomFields.v1+json")
       public Hashtable updateCustomFields(Map customFieldsMap) {
        // The whole JSON body binds to a raw Map and is forwarded unchanged; no path or query
        // parameter is bound, so the service receives only the body.
        return this.computerDetailsService.updateCustomFields(customFieldsMap);
    }
      
        @GET
    @ValidResource
    @Path(value = "/{resourceID}/groups")
    @Produces("application/groupList.v1+json")
    public Hashtable getGroupsList(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getAvailableGroups(resourceID);
    }
 @GET
    @ValidResource
    @Path(value = "/{resourceID}/usbAudit/count")
    @Produces("application/usbAuditDataAvailability.v1+json")
    public Hashtable getUsbAuditDataAvailability(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getUsbAuditDataAvailability(resourceID);
    }
    
    @GET
    @ValidResource
    @Path(value = "/{resourceID}/certificate/storeScanStatus")
    @Produces("application/certificateStoreScanStatus.v1+json")
    public Hashtable getCertificateStoreScanStatus(@PathParam("resourceID") Long resourceID) {
        return this.computerDetailsService.getCertificateStoreScanStatus(resourceID);
    }
    
    @GET
    @ValidResource
    @CustomerSegmented
    @Path(value = "/{resourceID}/modernManagementDetails")
    @Produces("application/modernManagementDetails.v1+json")
    public Map getModernManagementDetails(@PathParam("resourceID") Long resourceID,@Context ContainerRequestContext containerRequestContext) throws DCAPIException {
        String customerIDStr = containerRequestContext.getHeaderString("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        // Returns the service's Map as is. The customer ID is null for "all" or no header, and a
        // non-numeric header fails in Long.parseLong before the service is called.
        return this.computerDetailsService.getModernManagementDetails(resourceID,customerID);
    }
    
}
