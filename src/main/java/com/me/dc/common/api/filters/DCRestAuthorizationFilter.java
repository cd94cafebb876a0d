/*
 * Authorizes each REST request before its resource method runs, based on that method's
 * annotations. RolesAllowed requires a matching role, CustomerSegmented requires access to the
 * requested customer, and ValidResource requires the resourceID path parameter to exist and be
 * managed by the user. All checks are evaluated first; a role or customer failure aborts with a
 * 401 error response, while a missing or unmanaged resource raises a DCAPIException whose own
 * response is sent. In MSP mode, once every check passes, the customer ID is stored in
 * CustomerInfoThreadLocal for the rest of the request.
 */
package com.me.dc.common.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.annotation.Priority;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

/**
 * Priority 2000 is the JAX-RS authorization level, so this filter runs after authentication
 * filters at 1000, which set the user principal that the checks below cast to DCUser.
 */
@Provider
@Priority(2000)
public class DCRestAuthorizationFilter implements ContainerRequestFilter {

    /**
     * Injected by the JAX-RS runtime; gives the matched resource method, whose annotations decide
     * which checks apply.
     */
    @Context
    private ResourceInfo              resourceInfo;

    /**
     * Supplies the role checks and the DCUser principal used by the customer check.
     */
    @Context
    private SecurityContext           securityContext;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        Method resourceMethod = resourceInfo.getResourceMethod();

        RolesAllowed annotatedRole = resourceMethod.getAnnotation(RolesAllowed.class);

        try {
            CustomerInfoUtil customerInfoUtil=CustomerInfoUtil.getInstance();
            // Outside MSP mode the default customer is used, converted to a string; in MSP mode
            // the ID comes from the X-Customer header and is null when the header is absent.
            String customerIDStr =  customerInfoUtil.isMSP() ? containerRequestContext.getHeaderString("X-Customer") : customerInfoUtil.getDefaultCustomer()+"";

            // A missing annotation counts as a pass, so a method with none of the three
            // annotations goes through with only the MSP customer binding applied.
            boolean isUserRoleValidForResource = resourceMethod.isAnnotationPresent(RolesAllowed.class) ? isResourceAccessibleForUserRole(annotatedRole) : Boolean.TRUE;
            boolean isCustomerAccessibleByUser = resourceMethod.isAnnotationPresent(CustomerSegmented.class) ? isCustomerAccessibileByUser(customerIDStr) : Boolean.TRUE;
            boolean isResourceAvailable = resourceMethod.isAnnotationPresent(ValidResource.class) ? isResourceAvailableInDataBase(containerRequestContext) : Boolean.TRUE;
            // The management check runs only when the resource exists, so a missing resource is
            // reported as not available rather than as not in scope.
            boolean isResourceManagedByTech = resourceMethod.isAnnotationPresent(ValidResource.class) && isResourceAvailable ? isResourceManagedByTech(containerRequestContext) : Boolean.TRUE;

            // Built before the checks so that the role and customer failures share one 401
            // response carrying UAC_UNAUTHORIZED.
            Response ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED,DCAPIErrorCodes.UAC_UNAUTHORIZED,"dc.rest.authentication.unauthorized");

            if (!(isUserRoleValidForResource && isCustomerAccessibleByUser)) // Abort when User don't have proper Role to access Resource or the customer is not accessible by the requested user.
            {
                containerRequestContext.abortWith(ACCESS_DENIED);
                return;
            }

            // Throw API Exception when Resource is not available in DataBase.
            if (!isResourceAvailable) {
                throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.patch.util.no_resource_found");
            }

            // Throw API Exception when Resource is not being managed by the requested User.
            if (!isResourceManagedByTech) {
                throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "dc.patch.util.resource_not_managed");
            }


            if(customerInfoUtil.isMSP()) {
                // The customer is bound to the thread only after all checks pass and the user's
                // access to it is verified, for code later in the request to read; one the user
                // cannot access is bound as null, as if the header were absent.
                CustomerInfoThreadLocal.setCustomerId(customerIDStr == null || resourceMethod.isAnnotationPresent(CustomerSegmented.class) || isCustomerAccessibileByUser(customerIDStr) ? customerIDStr : null);
            }
        }
        catch(Exception ex){
            // A DCAPIException keeps its own error code and status through dcErrorResponse. Any
            // other failure, such as a non-numeric resourceID or a persistence error, is answered
            // with a plain-text 401.
            if(!(ex instanceof DCAPIException)) {
                Response ACCESS_DENIED = Response.status(Response.Status.UNAUTHORIZED).entity("You are not authorized to access the requested resource.").build();
                containerRequestContext.abortWith(ACCESS_DENIED);
            }
            else {
                containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse((DCAPIException) ex));
            }
        }
    }

    /**
     * Admins manage every computer; other users pass only when the first resourceID path value is
     * a computer they manage. A non-admin request without resourceID fails and ends in
     * RESOURCE_NOT_IN_SCOPE.
     */
    private boolean isResourceManagedByTech(ContainerRequestContext containerRequestContext){
        DCUser dcUser= (DCUser)containerRequestContext.getSecurityContext().getUserPrincipal();

        if(dcUser.isAdminUser()) {
            return true;
        }

        MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
        if (pathParameters.containsKey("resourceID")) {
            Long resourceID = Long.parseLong (pathParameters.get("resourceID").toArray()[0].toString());
            return DCCoreUserHandler.isUserManagingComputer(dcUser.getLoginID(), resourceID);
        }

        return false;
    }

    /**
     * Passes as soon as the user holds any one of the listed roles; an empty role list always
     * fails.
     */
    private boolean isResourceAccessibleForUserRole(RolesAllowed allowedRolesForResource){
        for (String role : allowedRolesForResource.value())
        {
            if (securityContext.isUserInRole(role))
            {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Users with the Common_Write role may access every customer, so the customer list is queried
     * only for other users, who pass when customerID appears among the customers mapped to their
     * user ID.
     */
    private boolean isCustomerAccessibileByUser(String customerID)
            throws Exception {
        boolean isCustomerAccessible=securityContext.isUserInRole("Common_Write");
        DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
        Long userID = dcUser.getUserID();
        if(!isCustomerAccessible) {
            List<Map<Long,String>> customerInfo = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID);
            isCustomerAccessible = MSPWebClientUtil.isCustomerIDAvailableInCustomerList(customerID, customerInfo);
        }
        return isCustomerAccessible;
    }

    /**
     * Only the first resourceID path value is checked, against the cached Resource table; for
     * example, a resourceID of 42 passes only if a Resource row with RESOURCE_ID 42 exists.
     */
    private boolean isResourceAvailableInDataBase(ContainerRequestContext containerRequestContext)
            throws Exception {
        MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
        if (pathParameters.containsKey("resourceID")) {
            Long resourceID = Long.parseLong(pathParameters.get("resourceID").toArray()[0].toString()); //Convert String to Long Object
            DataObject dataObject = SyMUtil.getCachedPersistence().get("Resource",
                                                                       new Criteria(
                                                                               Column.getColumn("Resource", "RESOURCE_ID"),
                                                                               resourceID,
                                                                               QueryConstants.EQUAL));
            if(dataObject.isEmpty()){
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;     //Default to True for resources that does not have Resource ID.
    }
}
