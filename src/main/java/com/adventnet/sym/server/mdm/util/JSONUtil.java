package com.adventnet.sym.server.mdm.util;

import java.io.BufferedReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers of the mobile-device code, on top of the inventory module's readers: request
 * bodies, URL-encoded values and conversions to Java collections.
 */
public class JSONUtil extends com.adventnet.sym.server.inventory.JSONUtil {

    private static JSONUtil mdmJSONUtil;

    public static synchronized JSONUtil getInstance() {
        if (mdmJSONUtil == null) {
            mdmJSONUtil = new JSONUtil();
        }
        return mdmJSONUtil;
    }

    /** The request body parsed as JSON; an empty object for an empty body. */
    public JSONObject parseJSONFromRequest(HttpServletRequest request) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = request.getReader();
        String line;
        // Line breaks are dropped while joining. JSON does not need them between tokens.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // A blank body gives an empty object instead of a parse error. Any other invalid body
        // throws.
        return sb.toString().trim().isEmpty() ? new JSONObject() : new JSONObject(sb.toString());
    }

    /** The request as JSON: the body when it has one, else the request parameters. */
    public JSONObject getJSONObject(HttpServletRequest request) throws Exception {
        JSONObject json = parseJSONFromRequest(request);
        // Parameters are used only when the body yields no keys, so a body of "{}" also falls back
        // to them. Only the first value of a repeated parameter is kept.
        if (json.length() == 0) {
            for (Object name : request.getParameterMap().keySet()) {
                json.put((String) name, request.getParameter((String) name));
            }
        }
        return json;
    }

    /** URL-decodes the string value of one key in place. */
    public void decodeKeyInJSON(JSONObject json, String key) throws Exception {
        if (json.has(key) && json.get(key) instanceof String) {
            // Non-string values are left as they are. "+" decodes to a space, and a malformed
            // %-sequence throws.
            json.put(key, URLDecoder.decode(json.getString(key), "UTF-8"));
        }
    }

    /** URL-decodes every string value of the object, nested objects included. */
    public void decodeAllKeysInJSON(JSONObject json) throws Exception {
        // Only nested objects are walked. Strings inside arrays are not decoded.
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                decodeAllKeysInJSON((JSONObject) value);
            } else {
                decodeKeyInJSON(json, key);
            }
        }
    }

    public HashMap ConvertJSONObjectToHash(JSONObject json) {
        HashMap map = new HashMap();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    public static JSONObject toJSON(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    public static Long[] convertJSONArrayToLongArray(org.json.simple.JSONArray array) {
        // A null array gives an empty result.
        Long[] values = new Long[array == null ? 0 : array.size()];
        for (int i = 0; i < values.length; i++) {
            // Each element goes through its string form, so numbers and numeric strings both work.
            // Anything else throws NumberFormatException.
            values[i] = Long.valueOf(String.valueOf(array.get(i)));
        }
        return values;
    }

    public static ArrayList convertJSONArrayToArrayList(org.json.simple.JSONArray array) {
        ArrayList list = new ArrayList();
        for (int i = 0; array != null && i < array.size(); i++) {
            Object value = array.get(i);
            // Every number becomes a Long, so fractions are cut, e.g. 2.7 becomes 2.
            list.add(value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value);
        }
        return list;
    }

    /** A long value (given as a number or a string) of the key, or the default. */
    public static Long optLongForUVH(JSONObject json, String key, long defaultValue) {
        Object value = json.opt(key);
        // JSON null and empty strings count as missing. A non-integer value such as "abc" or "1.5"
        // also gives the default.
        if (value == null || JSONObject.NULL.equals(value) || String.valueOf(value).isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.valueOf(String.valueOf(value));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
