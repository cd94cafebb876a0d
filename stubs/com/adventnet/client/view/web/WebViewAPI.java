// Stand-in for the platform client framework's web view helper (com.adventnet.client.view.web).
package com.adventnet.client.view.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.json.JSONObject;

/** Answers ajax requests of the console's views. */
public class WebViewAPI {

    private WebViewAPI() {
    }

    /**
     * Writes the outcome of an ajax request as JSON: {@code STATUS} (SUCCESS or FAILURE), the
     * {@code MESSAGE} when given, and each entry of {@code data}. The response is complete, so no
     * forward follows.
     */
    public static ActionForward sendResponse(HttpServletRequest request, HttpServletResponse response, boolean success,
            String message, Map data) throws Exception {
        JSONObject out = new JSONObject();
        out.put("STATUS", success ? "SUCCESS" : "FAILURE");
        if (message != null) {
            out.put("MESSAGE", message);
        }
        if (data != null) {
            for (Object key : data.keySet()) {
                out.put(String.valueOf(key), JSONObject.wrap(data.get(key)));
            }
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(out.toString());
        return null;
    }
}
