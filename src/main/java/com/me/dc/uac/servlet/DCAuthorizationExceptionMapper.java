/*
 * Turns an IAMSecurityException stored as a request attribute under its class name into a JSON
 * error body. POST, PUT and DELETE all delegate to doGet, so every method gets the same mapping.
 * NOT_AUTHENTICATED and AUTHENTICATION_FAILED become 401 with the unauthenticated error code, and
 * UNAUTHORISED becomes 403 with the unauthorized code.
 */
package com.me.dc.uac.servlet;

import com.adventnet.iam.security.IAMSecurityException;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DCAuthorizationExceptionMapper extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        IAMSecurityException ex = (IAMSecurityException) request.getAttribute(IAMSecurityException.class.getName());
        String errorCode = ex != null ? ex.getErrorCode() : null;
        // With no stored exception or no error code, nothing is written and the response is left
        // as the container made it.
        if (ex != null && errorCode != null) {
            Map<String, Object> errorMap = new HashMap<>();
            // Any other code leaves the status unchanged, and the body prints as an empty JSON
            // object {}.
            switch (errorCode) {
                case "NOT_AUTHENTICATED":
                case "AUTHENTICATION_FAILED":
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    errorMap = DCAPIResponse.dcErrorResponse(DCAPIErrorCodes.UAC_UNAUTHENTICATED, "dc.rest.authentication.unauthenticated");
                    break;
                case "UNAUTHORISED":
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    errorMap = DCAPIResponse.dcErrorResponse(DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
                    break;
            }
            response.setHeader("content-type", "application/json");
            response.getWriter().println(new JSONObject(errorMap));
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
}
