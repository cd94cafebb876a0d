package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.struts.Globals;
import org.json.JSONObject;

/**
 * The REST API 1.x over HTTP, behind the REST filters of /api/* (which authenticate the request by
 * its API key or console login): /api/{version}/{entity}/{uri}[/{operation}] runs the request that
 * conf/api-request-mapper.xml maps for the entity, URI and operation (the operation defaults to the
 * URI) through {@link APIUtil}. Its parameters are the query parameters, the members of a JSON body,
 * and the request's user, customer, module, operation, version and User-Agent. The product's
 * {@link DMApi} checks the product's validity (licence) for the version, refusing with 403, and records
 * the call first. The answer
 * is the API's message: message_version, status and message_response (with total and page for a
 * listed view), or status, error_code and error_description when the output carries an error code.
 */
@Path("{version: 1\\.[0-9]+}/{entity}/{uri}{operation: (/[^/]+)?}")
public class APIRequestController {

    private static final Logger LOGGER = Logger.getLogger(APIRequestController.class.getName());

    @Context
    private HttpServletRequest request;

    @Context
    private HttpServletResponse response;

    @GET
    @Produces("application/json")
    public Response get(@PathParam("version") String version, @PathParam("entity") String entity, @PathParam("uri") String uri,
            @PathParam("operation") String operation) throws Exception {
        return run(version, entity, uri, operation, null);
    }

    @POST
    @Produces("application/json")
    public Response post(@PathParam("version") String version, @PathParam("entity") String entity, @PathParam("uri") String uri,
            @PathParam("operation") String operation, String body) throws Exception {
        return run(version, entity, uri, operation, body);
    }

    private Response run(String version, String entity, String uri, String operation, String body) throws Exception {
        // The path pattern makes operation either empty or "/name". Example:
        // /api/1.3/som/computers gives "computers", and /api/1.3/som/computers/remove gives
        // "remove".
        String op = operation == null || operation.isEmpty() ? uri : operation.substring(1);
        RequestMapper.Entity.Request mapped = APIRequestMapper.getRequestForUri(entity, uri, op);
        JSONObject message = new JSONObject();
        message.put("message_version", version);
        if (mapped == null) {
            // An unmapped request is answered 404 with error 1001 before any parameters or session
            // are touched.
            return answer(Response.Status.NOT_FOUND, error(message, new APIUtil().getErrorObject("1001", "Unknown API request " + entity + "/" + uri + "/" + op)));
        }
        HashMap parameterList = new HashMap();
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            // Only the first value of a repeated parameter is kept: ?id=1&id=2 passes "1".
            parameterList.put(param.getKey(), param.getValue()[0]);
        }
        // Only a body that starts as a JSON object is merged, and its members override query
        // parameters of the same name. A body that starts with "{" but is not valid JSON throws.
        if (body != null && body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator it = json.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                parameterList.put(key, json.get(key));
            }
        }
        // These are put after the query and body values, so a caller cannot supply its own login,
        // user or customer.
        parameterList.put("loginid", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        parameterList.put("userid", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
        parameterList.put("username", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        parameterList.put("customerid", CustomerInfoUtil.getInstance().getCustomerId());
        parameterList.put("module", entity);
        parameterList.put("operation", op);
        parameterList.put("apiVersion", version);
        parameterList.put("User-Agent", request.getHeader("User-Agent"));
        // A request its API key logged in is an API session, whose user the handlers read from the session
        if (Boolean.TRUE.equals(request.getAttribute("isAPILogin"))) {
            request.getSession().setAttribute("isAPI", "true");
            request.getSession().setAttribute("userid", parameterList.get("userid"));
            request.getSession().setAttribute("username", parameterList.get("username"));
        }

        // With no DM_API_CLASS implementation, the licence check and the call record are both
        // skipped.
        DMApi dmApi = (DMApi) ApiFactoryProvider.getImplClassInstance("DM_API_CLASS");
        if (dmApi != null) {
            // The check comes before preInvoker, so a refused call is never recorded.
            if (!dmApi.checkProductValidity(version)) {
                return answer(Response.Status.FORBIDDEN, error(message, new APIUtil().getErrorObject("10005", "The licence does not allow API version " + version)));
            }
            JSONObject apiDetails = new JSONObject();
            apiDetails.put("operationName", op);
            apiDetails.put("requestUri", uri);
            apiDetails.put("request_method", request.getMethod());
            if (request.getHeader("DC-Integ-Param") != null) {
                apiDetails.put("integrationName", request.getHeader("DC-Integ-Param"));
            }
            dmApi.preInvoker(parameterList, apiDetails);
        }

        // The handlers build the console's forms from the Struts module, which a request outside Struts finds in the context
        if (request.getAttribute(Globals.MODULE_KEY) == null) {
            request.setAttribute(Globals.MODULE_KEY, request.getServletContext().getAttribute(Globals.MODULE_KEY));
        }
        APIRequest apiRequest = new APIRequest();
        apiRequest.setParameterList(parameterList);
        apiRequest.setRequest(mapped);
        apiRequest.setHttpServletRequest(request);
        apiRequest.setHttpServletResponse(response);
        // A non-integer pagelimit or page throws NumberFormatException, and no range is enforced.
        if (request.getParameter("pagelimit") != null) {
            apiRequest.setPageLimit(Integer.parseInt(request.getParameter("pagelimit")));
        }
        if (request.getParameter("page") != null) {
            apiRequest.setPageIndex(Integer.parseInt(request.getParameter("page")));
        }
        APIUtil apiUtil = new APIUtil();
        apiUtil.handleMethodInvocation(apiRequest);
        Object output = apiUtil.getOutput();
        LOGGER.log(Level.FINE, "API {0}/{1}/{2} answered", new Object[]{entity, uri, op});
        // An error output is still HTTP 200, and the failure shows only in status, error_code and
        // error_description.
        if (output instanceof JSONObject && ((JSONObject) output).has("error_code")) {
            return answer(Response.Status.OK, error(message, (JSONObject) output));
        }
        message.put("status", "success");
        // JSONObject.put with null would drop the key, so JSONObject.NULL keeps message_response
        // present.
        message.put("message_response", output == null ? JSONObject.NULL : output);
        if (mapped.getViewConfiguration() != null) {
            message.put("total", apiRequest.getTotalRecords());
            message.put("page", apiRequest.getPageIndex());
        }
        return answer(Response.Status.OK, message);
    }

    private static JSONObject error(JSONObject message, JSONObject error) {
        message.put("status", "error");
        // The error's members are copied beside status at the top level of the message, not
        // nested.
        for (String key : JSONObject.getNames(error)) {
            message.put(key, error.get(key));
        }
        return message;
    }

    private static Response answer(Response.Status status, Object message) {
        // String.valueOf turns a JSONObject into its JSON text.
        return Response.status(status).entity(String.valueOf(message)).build();
    }
}
