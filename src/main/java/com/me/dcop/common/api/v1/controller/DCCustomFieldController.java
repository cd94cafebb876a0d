/*
 * Exposes two multipart REST endpoints under customFields that pass uploaded files to
 * DCCustomFieldService. Each handler reads the X-Customer header, turning an absent header or
 * "all" into a null customer ID and otherwise parsing it as a long. The software CSV import has
 * the service store the values and then records a bulk-update action-log entry. The single-file
 * upload gathers the table, column and selected resources from request parameters, adds the
 * uploaded file's name, and leaves validation and storage to the service.
 */
package com.me.dcop.common.api.v1.controller;

import com.adventnet.iam.security.UploadedFileItem;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dcop.common.api.v1.service.DCCustomFieldService;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import com.adventnet.sym.server.util.EventConstant;

@Path("customFields")
public class DCCustomFieldController {

    /**
     * One service instance per controller object, used for the instance methods; the CSV save is a
     * static call made through the class.
     */
    DCCustomFieldService customFieldService = new DCCustomFieldService();

    @POST
    @Path("software/values/import")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces("application/importSoftwareCustomFields.v1+json")
    @CustomerSegmented
    public Response importSWCustomFieldValues(@Context HttpServletRequest servletReq,@Context ContainerRequestContext containerRequestContext) throws DCAPIException {
        File csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(servletReq, "softwareCSVFile");
        String customerIDStr = containerRequestContext.getHeaderString("X-Customer");
        // The "all" match ignores case, so "ALL" also yields null; a value that is not a number
        // makes parseLong throw NumberFormatException before any file work starts.
        Long customerID= customerIDStr != null&&!customerIDStr.equalsIgnoreCase("all")?Long.valueOf(Long.parseLong(customerIDStr)):null;
        // The action-log entry is written only after the service returns without throwing, so a
        // failed import leaves no success entry.
        if(csvFile!=null){
            DCCustomFieldService.saveResourceDetailsSoftware(csvFile,customerID);
            customFieldService.addActionLogViewerForCustomColumn(customerID,EventConstant.BULK_UPDATE,"dc.customcolumn.bulkUpdateSuccess");
        }
        else{
            // A missing softwareCSVFile form field becomes a 400 with INSUFFICIENT_DATA rather
            // than an exception.
            return  DCAPIResponse.dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "Could not find the required File in field:softwareCSVFile");
        }
        return Response.status(Response.Status.OK).build();
    }


    @PUT
    @Path("/values/file")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces("application/uploadCustomFieldFile.v1+json")
    @CustomerSegmented
    public Response uploadCustomFieldFile(@Context HttpServletRequest request,@Context ContainerRequestContext containerRequestContext) throws DCAPIException{
        String customerIDStr = containerRequestContext.getHeaderString("X-Customer");
        Long customerID = customerIDStr != null&&!customerIDStr.equalsIgnoreCase("all")?Long.valueOf(Long.parseLong(customerIDStr)):null;
        UploadedFileItem uploadedFileItem = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFileItem(request, "uploadedFile");
        File uploadedFile = uploadedFileItem.getUploadedFile();
        String fileName = uploadedFileItem.getFileName();
        // These keys are exactly the ones saveUploadedFile reads; a parameter missing from the
        // request is stored as null.
        Map<String,String> modifyCustomColumnObj = new HashMap<>();
        modifyCustomColumnObj.put("tableName",request.getParameter("tableName"));
        modifyCustomColumnObj.put("columnName",request.getParameter("columnName"));
        modifyCustomColumnObj.put("selectedResources",request.getParameter("selectedResources"));
        modifyCustomColumnObj.put("fileName",fileName);
        // Ownership checks, the file move and the column update all happen inside the service,
        // which throws DCAPIException on rejection.
        customFieldService.saveUploadedFile(modifyCustomColumnObj, uploadedFile, customerID);
        return Response.ok().build();
    }



}
