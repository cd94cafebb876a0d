package com.me.mdm.api;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.dc.uac.filters.DCAuthenticationProviderImpl;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The host of the MDM REST handlers ({@link ApiRequestHandler}): each path below the servlet is
 * looked up in conf/mdm-api-handlers.properties (a path such as apps/{app_id}/configuration to
 * the handler's class; a {name} segment becomes the resource identifier name), and the HTTP verb
 * picks the handler's method. The caller authenticates as on the other REST resources (the API
 * key of the Authorization header, or the console login); the request carries the caller's
 * customer (on MSP the X-Customer header, else the default customer). The handler's JSON answers
 * with its "status" and, when present, its "RESPONSE"; an APIHTTPException with its status and
 * error code.
 */
public class MDMApiServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("MDMApiLogger");
    /**
     * The String[] keys compare by identity, not content. Lookups must therefore reuse the very
     * array taken from keySet, as match does.
     */
    private final Map<String[], ApiRequestHandler> handlers = new LinkedHashMap<>();

    @Override
    public void init() throws ServletException {
        // The server.home system property, else the working directory.
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "mdm-api-handlers.properties");
        Properties mapping = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            mapping.load(in);
            for (String path : mapping.stringPropertyNames()) {
                // Each handler needs a public no-argument constructor. One bad class or missing
                // file fails init, so the servlet does not start at all.
                handlers.put(path.split("/"), (ApiRequestHandler) Class.forName(mapping.getProperty(path).trim()).getDeclaredConstructor().newInstance());
            }
        } catch (Exception ex) {
            throw new ServletException("Cannot load the MDM API handlers of " + file, ex);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        JSONObject answer;
        int status;
        try {
            // Authentication comes first, so an unauthenticated caller gets 401 whatever the path
            // or customer.
            if (!authenticate(request, response)) {
                throw new APIHTTPException(HttpServletResponse.SC_UNAUTHORIZED, null);
            }
            Long customerID = customer(request);
            if (customerID == null) {
                // COM0013 maps to 403.
                throw new APIHTTPException("COM0013");
            }
            // This is set before the APIRequest is built from the request.
            request.setAttribute("customer_id", customerID);
            // Leading and trailing slashes are stripped, so "/apps/5/configuration/" splits into
            // apps, 5, configuration. An empty path gives one empty segment.
            String path = request.getPathInfo() == null ? "" : request.getPathInfo().replaceAll("^/+|/+$", "");
            APIRequest apiRequest = new APIRequest(request);
            // Besides choosing the handler, this adds the path's {name} values to apiRequest as
            // resource identifiers.
            ApiRequestHandler handler = match(path.split("/"), apiRequest);
            if (handler == null) {
                throw new APIHTTPException(HttpServletResponse.SC_NOT_FOUND, new Object[]{path});
            }
            Object result;
            switch (request.getMethod()) {
                case "GET":
                    result = handler.doGet(apiRequest);
                    break;
                case "POST":
                    result = handler.doPost(apiRequest);
                    break;
                case "PUT":
                    result = handler.doPut(apiRequest);
                    break;
                case "DELETE":
                    result = handler.doDelete(apiRequest);
                    break;
                default:
                    throw new APIHTTPException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, null);
            }
            // A handler must return a JSONObject. Any other type or null ends in the generic 500
            // below.
            JSONObject json = (JSONObject) result;
            status = json.optInt("status", HttpServletResponse.SC_OK);
            Object body = json.opt("RESPONSE");
            // RESPONSE is unwrapped only when it is a JSONObject. Otherwise the whole JSON, status
            // key included, is sent.
            answer = body instanceof JSONObject ? (JSONObject) body : json;
        } catch (APIHTTPException ex) {
            LOGGER.log(Level.INFO, "MDM API {0} {1}: {2}", new Object[]{request.getMethod(), request.getRequestURI(), ex.getMessage()});
            status = ex.getHttpStatus();
            answer = ex.toJSONObject();
        } catch (Exception ex) {
            // The stack trace is only logged. The client gets just COM0004 with 500.
            LOGGER.log(Level.SEVERE, "MDM API " + request.getMethod() + " " + request.getRequestURI(), ex);
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            answer = new APIHTTPException("COM0004").toJSONObject();
        }
        response.setStatus(status);
        // A 204 answer is sent with no body.
        if (status != HttpServletResponse.SC_NO_CONTENT) {
            response.getWriter().write(answer.toString());
        }
    }

    /** The API key of the Authorization header, else the console login; true when it names a user. */
    private static boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
        try {
            new DCAuthenticationProviderImpl().authenticate(request, response);
            // The request counts as authenticated only when login data exists for the resolved
            // login ID. Any exception on the way also means 401.
            return DCCoreUserService.getInstance().getLoginDataForUser(DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()) != null;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "MDM API request not authenticated: {0}", ex.getMessage());
            return false;
        }
    }

    /** On MSP the customer of the X-Customer header when the user manages it; else the default customer. */
    private static Long customer(HttpServletRequest request) {
        CustomerInfoUtil info = CustomerInfoUtil.getInstance();
        // On MSP a null result, from a missing or unmanaged X-Customer, makes the caller answer
        // 403.
        return info.isMSP() ? MSPWebClientUtil.isCustomerManagedByLoggedInUser(request.getHeader("X-Customer")) : info.getDefaultCustomer();
    }

    /**
     * The handler of the mapped path that the segments match, the one with the most fixed segments
     * first; its {name} segments are added to the request as resource identifiers.
     */
    private ApiRequestHandler match(String[] segments, APIRequest apiRequest) {
        String[] best = null;
        int bestFixed = -1;
        for (String[] pattern : handlers.keySet()) {
            // Only patterns with exactly as many segments as the path can match.
            if (pattern.length != segments.length) {
                continue;
            }
            int fixed = 0;
            // The loop stops at the first fixed segment that differs, marking the pattern with -1.
            for (int i = 0; i < pattern.length && fixed >= 0; i++) {
                // A segment starting with "{" matches any value and adds nothing to the score.
                if (!pattern[i].startsWith("{")) {
                    fixed = pattern[i].equals(segments[i]) ? fixed + 1 : -1;
                }
            }
            // The strict comparison keeps the earlier pattern on a tie, and -1 never beats the
            // initial -1. Example: for apps/5/configuration, apps/{app_id}/configuration scores 2
            // and beats apps/{app_id}/{part} with 1.
            if (fixed > bestFixed) {
                best = pattern;
                bestFixed = fixed;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < best.length; i++) {
            if (best[i].startsWith("{")) {
                // The first and last characters are dropped: "{app_id}" with segment "5" adds
                // app_id = "5".
                apiRequest.addResourceIdentifier(best[i].substring(1, best[i].length() - 1), segments[i]);
            }
        }
        return handlers.get(best);
    }
}
