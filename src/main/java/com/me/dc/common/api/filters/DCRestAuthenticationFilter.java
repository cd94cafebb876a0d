package com.me.dc.common.api.filters;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.security.DCSecurityContext;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.dc.uac.filters.DCAuthenticationProviderImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.RestAPIOptionals;

import java.io.IOException;
import java.util.Map;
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
 * Authenticates each REST request before the authorization checks: a key that the product's API
 * implementation (DM_API_CLASS) finds in the request logs in its login (the integration key with
 * fromSDP=true and apiKey, else the REST key of the Authorization header); without one,
 * DCAuthenticationProviderImpl takes the header's key or else the login of the request. That user
 * becomes the request's DCSecurityContext; "isAPILogin" tells whether a key logged in.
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
        // Taken before any login, so it can be compared with the credential that holds afterwards.
        Credential sessionCredential = AuthUtil.getUserCredential();
        DCUser dcUser = null;
        try {
            // A key found in the request is used before any other way of logging in.
            DataObject keyDO = ((RestAPIOptionals) ApiFactoryProvider.getImplClassInstance("DM_API_CLASS")).getAPIKeyDO(request);
            if (keyDO != null) {
                Map login = DCCoreUserHandler.getLoginDetails((Long) keyDO.getFirstValue("APIKeyDetails", "LOGIN_ID"));
                DCApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential((String) login.get("NAME"), "system", (String) login.get("DOMAINNAME"), (Long) login.get("USER_ID"));
            } else {
                new DCAuthenticationProviderImpl().authenticate(request, response);
            }
            // Reads whichever login is current now, whether it came from the key or from the
            // provider.
            dcUser = DCCoreUserService.getInstance().getLoginDataForUser(DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "REST request not authenticated: {0}", ex.getMessage());
        }
        if (dcUser == null) {
            containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized"));
            return;
        }
        // Compares references: true when the credential is a different object from the one taken
        // at the start.
        containerRequestContext.setProperty("isAPILogin", AuthUtil.getUserCredential() != sessionCredential);
        containerRequestContext.setSecurityContext(new DCSecurityContext(dcUser, request.getScheme()));
    }
}
