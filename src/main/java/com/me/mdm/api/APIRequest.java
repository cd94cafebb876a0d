/*
 * Turns a servlet request into the JSON the handlers read. The constructor copies every request
 * parameter and the customer_id attribute into the filters and parses any non-GET body. Path
 * identifiers are added afterwards through addResourceIdentifier, and toJSONObject wraps all three
 * under msg_header and msg_body.
 */
package com.me.mdm.api;

import java.io.BufferedReader;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * One REST call: the path's resource identifiers, the query filters and the body, read from the
 * servlet request and handed to the handlers as one JSON object.
 */
public class APIRequest {

    public HttpServletRequest httpServletRequest;
    private final JSONObject resourceIdentifier = new JSONObject();
    private final JSONObject filters = new JSONObject();
    private JSONObject body = new JSONObject();

    public APIRequest(HttpServletRequest request) throws Exception {
        this.httpServletRequest = request;
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            filters.put(name, request.getParameter(name));
        }
        // Runs after the parameter loop, so a customer_id attribute replaces any customer_id
        // parameter sent with the request.
        Object customerID = request.getAttribute("customer_id");
        if (customerID != null) {
            filters.put("customer_id", customerID);
        }
        String method = request.getMethod();
        // Every verb except GET has its body read, DELETE included. The lines are joined with no
        // separator, and a body that is not JSON makes the constructor throw.
        if (!"GET".equalsIgnoreCase(method)) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = request.getReader();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // A blank body keeps the initial empty object, so msg_body is never null.
            if (sb.toString().trim().length() > 0) {
                body = new JSONObject(sb.toString());
            }
        }
    }

    /** Adds an identifier taken from the path, such as app_id. */
    public void addResourceIdentifier(String key, Object value) {
        resourceIdentifier.put(key, value);
    }

    /** {"msg_header":{"resource_identifier":{...},"filters":{...}},"msg_body":{...}} */
    public JSONObject toJSONObject() {
        JSONObject header = new JSONObject();
        header.put("resource_identifier", resourceIdentifier);
        header.put("filters", filters);
        JSONObject json = new JSONObject();
        json.put("msg_header", header);
        json.put("msg_body", body);
        return json;
    }
}
