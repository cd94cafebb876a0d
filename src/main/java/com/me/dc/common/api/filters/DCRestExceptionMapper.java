/*
 * Turns each exception that escapes a REST resource into the product's error response, and writes
 * one line per failure to dcRestAPILogger. A WebApplicationException keeps its own status, and a
 * DCAPIException keeps its error code and message. Any other throwable becomes a 500 carrying
 * INTERNAL_ERROR. Credentials are flushed first for requests marked as API logins.
 */
package com.me.dc.common.api.filters;

import com.adventnet.authentication.util.AuthUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class DCRestExceptionMapper implements ExceptionMapper<Throwable> {

    /**
     * A provider rather than the context itself, because the mapper instance is shared and must
     * fetch the current request's context on each call.
     */
    @Context
    private javax.inject.Provider<ContainerRequestContext> containerRequestContextProvider;
    Logger apiLogger = Logger.getLogger("dcRestAPILogger");

    @Override
    public Response toResponse(java.lang.Throwable throwable)
    {
        ContainerRequestContext containerRequestContext = containerRequestContextProvider.get();
        int statusCode = -1;
        URI urlInfo = containerRequestContext.getUriInfo().getAbsolutePath();
        String requestMethod = containerRequestContext.getMethod();
        String seperator = " | "; //No I18N

        // flushCredentials runs only when this request property is present and true; a missing
        // property counts as false.
        Boolean isAPILogin = (Boolean) containerRequestContext.getProperty("isAPILogin");
        if (isAPILogin != null && isAPILogin) {
            AuthUtil.flushCredentials();
        }

        if(throwable instanceof WebApplicationException) {
            WebApplicationException webAppException = (WebApplicationException) throwable;
            Response errorResponse = webAppException.getResponse();
            statusCode = errorResponse.getStatus();
            // Log fields are joined with " | ", for example 404 | GET | <absolute URI> | Not
            // Found.
            apiLogger.log(Level.INFO, statusCode + seperator + requestMethod +seperator+ urlInfo +seperator+ errorResponse.getStatusInfo().getReasonPhrase());
            return DCAPIResponse.dcErrorResponse(errorResponse);
        } else if (throwable instanceof DCAPIException) {
            Response errorResponse = DCAPIResponse.dcErrorResponse((DCAPIException) throwable);
            Long errorCode = ((DCAPIException) throwable).getErrorCode();
            String errorMessage = ((DCAPIException) throwable).getErrorMsg();
            statusCode = errorResponse.getStatus();
            apiLogger.log(Level.INFO, statusCode + seperator + requestMethod +seperator+ urlInfo +seperator+ errorCode+seperator+ errorMessage);
            return errorResponse;
        }else {
            // Here the status is logged through the enum's toString, which prints its reason
            // phrase rather than the number 500 used in the other branches.
            apiLogger.log(Level.INFO, Response.Status.INTERNAL_SERVER_ERROR + seperator + requestMethod + seperator +
                    urlInfo + seperator + DCAPIErrorCodes.INTERNAL_ERROR + seperator + throwable.getMessage());
            return DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR ,DCAPIErrorCodes.INTERNAL_ERROR, throwable.getMessage());
        }
    }
}
