package com.me.devicemanagement.framework.webclient.api.util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The product's side of the REST API: what it checks before a call runs (customer ownership of
 * resources, roles, product validity for the API version) and what it records before invoking.
 */
public interface DMApi {

    /**
     * When an implementation is registered as DM_API_CLASS, APIUtil uses this instead of its own
     * Resource table check.
     */
    boolean isResourcesManagedByCustomer(String customerID, List resourceIDList) throws Exception;

    int preInvoker(HashMap parameterList, JSONObject apiDetails);

    boolean getRolesAndCheckAuthorization(Long loginId, String roleNames, String apiVersion);

    boolean checkProductValidity(String apiVersion);
}
