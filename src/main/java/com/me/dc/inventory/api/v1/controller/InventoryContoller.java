package com.me.dc.inventory.api.v1.controller;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.inventory.api.v1.service.InventoryService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * @clientpackage com.me.dc.inventory.api.v1.controller
 **/
@Path("inventory")
public class InventoryContoller {

    InventoryService inventoryService = new InventoryService();

    /**
     * This API gives the list of BitLocker status in each volume of the computer.
     *
     * @param resourceID resourceID
     * @return the list of Bitlocker status
     * @clientmethodname getBitLockerStatus
     * @apiresponsestatus 200:success
     */
    @GET
    @ValidResource
    @Path("bitLockers/{resourceID}")
    public List<List> getBitLockerStatus(@PathParam("resourceID") Long resourceID) {
        try {
            // Any failure while reading the BitLocker details, whatever its cause, is reported to
            // the caller as a 400 with the missing customer header error code.
            return InvSecurityUtil.getParentBitlockerDetailsList(resourceID);
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CUSTOMER_HEADER_MISSING, "dc.rest.customer_header.missing"));
        }
    }

    /**
     * This API generates the Inventory Summery Data for the logged in user.
     *
     * @return status message
     * @clientmethodname generateInventoryHomeSummary
     * @apiresponsestatus 200:success
     */
    @POST
    @CustomerSegmented
    @Path("generateInventoryHomeSummary")
    @Produces({"application/generateInventoryHomeSummary.v1+json"})
    @Consumes("application/generateInventoryHomeSummary.v1+json")
    public Hashtable generateInventoryHomeSummary(@Context HttpHeaders httpHeaders, @Context SecurityContext securityContext) {
        String cid = httpHeaders.getHeaderString("X-Customer");
        // X-Customer absent or "all" (any case) gives a null customer ID, which means no single
        // customer. Any other non-numeric value makes Long.parseLong throw NumberFormatException
        // before the summary work starts.
        Long customerID = (cid != null && !cid.equalsIgnoreCase("all") ? Long.parseLong(cid) : null);

        // The principal is cast to DCUser, so the authentication layer must install a DCUser as
        // the user principal, or this cast fails.
        DCUser user = (DCUser) securityContext.getUserPrincipal();
        Long loginid = user.getLoginID();

        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // This call starts the summary generation. The response below only reports that it was
        // initiated. Use summaryGenerationStatus to find out when it is done.
        InvSummaryGenerator.getInstance().generateSummaryForHomePage(customerID, loginid, user.isAdminUser(), isMSP);
        Hashtable result = new Hashtable();
        result.put("status", "Home Page Summary Generation Initiated Successfully");
        return result;
    }

    /**
     * This API gives the Inventory Summery Generation status for the logged in user...
     *
     * @return summary generation status
     * @clientmethodname getSummaryGenerationStatus
     * @apiresponsestatus 200:success
     */
    @GET
    @CustomerSegmented
    @Path("summaryGenerationStatus")
    @Produces({"application/summaryGenerationStatus.v1+json"})
    public Hashtable getSummaryGenerationStatus(@Context HttpHeaders httpHeaders, @Context SecurityContext securityContext) {
        Hashtable result = new Hashtable();
        DCUser user = (DCUser) securityContext.getUserPrincipal();
        Long loginid = user.getLoginID();
        String cid = httpHeaders.getHeaderString("X-Customer");
        // Same header rule as the summary generation endpoint: null or "all" gives a null customer
        // ID, and a non-numeric value throws.
        Long customerID = (cid != null && !cid.equalsIgnoreCase("all") ? Long.parseLong(cid) : null);

        // Progress is checked per login and admin flag only; the customer ID is not passed here,
        // unlike the up-to-date check below.
        result.put("inProgress", (InvDBUtil.getInstance().isSummaryGenerationInProgress(user.isAdminUser(), loginid)) ? "true" : "false");

        // The flags come back as strings: "true"/"false" for inProgress but "Yes"/"No" for
        // isSummaryUpToDate. Clients read these exact values.
        result.put("isSummaryUpToDate", (InvDBUtil.getInstance().isInvSummaryUpToDate(user.isAdminUser(), user.getLoginID(), CustomerInfoUtil.getInstance().isMSP(), customerID)) ? "Yes" : "No");
        return result;
    }

    /**
     * API that gives the information whether the file scan is configured for a particular customer.
     *
     * @return status message
     * @clientmethodname isFileScanConfigured
     * @apiresponsestatus 200:success
     */
    @GET
    @Path("fileScanConfigured")
    @Produces({"application/fileScanConfigured.v1+json"})
    public Hashtable isFileScanConfigured(@Context HttpHeaders httpHeaders, @Context SecurityContext securityContext) {
        Hashtable responseHashtable = new Hashtable();
        String cid = httpHeaders.getHeaderString("X-Customer");
        // A null customer ID here means the header was missing or "all", and it is passed on as
        // null to the schedule check.
        Long customerID = (cid != null && !cid.equalsIgnoreCase("all") ? Long.parseLong(cid) : null);
        DCUser user = (DCUser) securityContext.getUserPrincipal();
        try {
            if (InvFileScanUtil.getInstance().isFileScanScheduleConfiguredForCustomer(customerID, user.getLoginID())) {
                responseHashtable.put("status", "Yes");
            } else {
                responseHashtable.put("status", "No");
            }
        } catch (DataAccessException e) {
            // A database failure is printed and reported as "No", so callers cannot tell an error
            // from a schedule that is not configured.
            e.printStackTrace();
            responseHashtable.put("status", "No");
        }
        return responseHashtable;
    }

    /**
     * This API gives the Inventory Scan done status for a particular customer.
     *
     * @return status message
     * @clientmethodname inventoryScanDone
     * @apiresponsestatus 200:success
     */
    @GET
    @Path("inventoryScan")
    @Produces({"application/inventoryScan.v1+json"})
    public Hashtable inventoryScanDone(@Context HttpHeaders httpHeaders) {
        Hashtable result = new Hashtable();
        String cid = httpHeaders.getHeaderString("X-Customer");
        // A null customer ID, from a missing or "all" header, is passed straight on to the
        // scan-done check.
        Long customerID = (cid != null && !cid.equalsIgnoreCase("all") ? Long.parseLong(cid) : null);

        result.put("isInventoryScanDone", (InvDBUtil.getInstance().isInventoryScanDone(customerID)) ? "Yes" : "No");
        return result;
    }

    /**
     * This API removes the alert messages that aren't need to be displayed anymore.
     *
     * @param alertType  alert type
     * @param requestCxt request context
     * @return status message
     * @clientmethodname closeAlertMessage
     * @apiresponsestatus 200:success
     */
    @POST
    @Path("alertMessage/delete")
    @Produces({"application/deleteAlertMessage.v1+json"})
    @Consumes("application/deleteAlertMessage.v1+json")
    public Hashtable closeAlertMessage(@QueryParam("alertType")String alertType, @Context ContainerRequestContext requestCxt) {
        DCUser user = (DCUser) requestCxt.getSecurityContext().getUserPrincipal();
        Hashtable ht = new Hashtable();
        // The named alert is switched off only for the calling login, by setting its technician
        // parameter to "false". The alertType value is not checked here.
        InvDBUtil.getInstance().updateInvTechnicianParameter(user.getLoginID(), alertType, "false");
        ht.put("status", "success");
        return ht;
    }

    /**
     * To get the Scan Settings
     *
     * @param httpHeaders -pass X-Customer to identify the customer
     * @return scan settings of the customer
     * @clientmethodname getScanSettings
     * @apiresponsestatus 200:success
     */
    @GET
    @Path("scanSettings")
    @Produces({"application/scanSettings.v1+json"})
    public Hashtable getScanSettings(@Context HttpHeaders httpHeaders) {
        String cid = httpHeaders.getHeaderString("X-Customer");
        // A null customer ID, from a missing or "all" header, is passed as is to the service.
        Long customerID = (cid != null && !cid.equalsIgnoreCase("all") ? Long.parseLong(cid) : null);
        return inventoryService.getScanSettings(customerID);
    }

    /**
     * Returns <code>status</code>=true if USB report enabled, else false
     * Gets the customer ID from the X-Customer header of the request
     *
     * @param requestContext context of the API request
     * @return hashtable with <code>status</code>
     * @clientmethodname getUSBAuditTrackingStatus
     * @methodcategory none
     * @methodtype GET
     */
    @CustomerSegmented
    @GET
    @Path("usbAuditTrackingEnableStatus")
    @Produces({"application/usbAuditTrackingEnableStatus.v1+json"})
    public Hashtable getUSBAuditTrackingStatus(@Context ContainerRequestContext requestContext) {
        Hashtable hashtable = new Hashtable();
        // Unlike the other endpoints, "all" is not treated as null here. A missing, "all" or
        // non-numeric header makes Long.valueOf throw.
        Long customerID = Long.valueOf(requestContext.getHeaderString("X-Customer"));
        Properties isUsbEnabled = USBDataUtil.getInstance().getUsbSettings(customerID);
        // USB_REPORT_ENABLED must be stored as a Boolean. A missing entry throws
        // NullPointerException and a non-Boolean value throws ClassCastException.
        hashtable.put("status", Boolean.toString((Boolean) isUsbEnabled.get("USB_REPORT_ENABLED")));
        return hashtable;
    }
}
