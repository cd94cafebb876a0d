package com.me.dc.common.api.filters;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.security.DCSecurityContext;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.dc.uac.filters.DCAuthenticationProviderImpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * Authenticates each REST request before the authorization checks: DCAuthenticationProviderImpl
 * takes the API key of the Authorization header or else the console login of the request, and
 * that user becomes the request's DCSecurityContext; "isAPILogin" tells whether the key logged in.
 * A request that does neither is refused with 401.
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
public class DCRestAuthenticationFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = Logger.getLogger(DCRestAuthenticationFilter.class.getName());

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        Credential sessionCredential = AuthUtil.getUserCredential();
        DCUser dcUser = null;
        try {
            new DCAuthenticationProviderImpl().authenticate(request, response);
            dcUser = DCCoreUserService.getInstance().getLoginDataForUser(DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "REST request not authenticated: {0}", ex.getMessage());
        }
        if (dcUser == null) {
            containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized"));
            return;
        }
        containerRequestContext.setProperty("isAPILogin", AuthUtil.getUserCredential() != sessionCredential);
        containerRequestContext.setSecurityContext(new DCSecurityContext(dcUser, request.getScheme()));
    }
}
