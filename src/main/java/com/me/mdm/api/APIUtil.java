package com.me.mdm.api;

import com.me.mdm.api.error.APIHTTPException;

import org.json.JSONObject;

/**
 * Reads the customer, the resource identifiers and the filters out of a request JSON built by
 * {@link APIRequest}.
 */
public class APIUtil {

    /**
     * Null when the request has no msg_header or the header has no such part, so callers must
     * handle null.
     */
    private static JSONObject header(JSONObject request, String part) {
        JSONObject header = request.optJSONObject("msg_header");
        return header == null ? null : header.optJSONObject(part);
    }

    /** The caller's customer, from the filters; COM0008 when it is missing. */
    public static Long getCustomerID(JSONObject request) throws APIHTTPException {
        Long customerID = getLongFilter(request, "customer_id");
        // A negative id counts as missing, so it is refused with the same COM0008.
        if (customerID == null || customerID < 0) {
            throw new APIHTTPException("COM0008", new Object[]{"customer_id"});
        }
        return customerID;
    }

    /** A numeric filter of the request (or a top-level key of a plain body); null when absent. */
    public static Long getLongFilter(JSONObject request, String key) {
        JSONObject filters = header(request, "filters");
        // Filters win only when they hold the key. Otherwise, or without filters, the top-level
        // key of the request is read.
        JSONObject source = filters != null && filters.has(key) ? filters : request;
        if (!source.has(key) || source.isNull(key)) {
            return null;
        }
        // Going through text accepts a JSON number or a numeric string. Non-numeric text throws
        // NumberFormatException.
        return Long.valueOf(String.valueOf(source.get(key)));
    }

    /** The id the path names under the given key; COM0005 when it is missing or not a number. */
    public static Long getResourceID(JSONObject request, String key) throws APIHTTPException {
        JSONObject ids = header(request, "resource_identifier");
        // Catching every exception turns a missing header (null ids), a missing key and a
        // non-numeric value alike into COM0005.
        try {
            return Long.valueOf(String.valueOf(ids.get(key)));
        } catch (Exception ex) {
            throw new APIHTTPException("COM0005", new Object[]{key});
        }
    }
}
