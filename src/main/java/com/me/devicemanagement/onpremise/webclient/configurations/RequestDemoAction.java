/*
 * Sends a visitor's demo request to a form service through CreatorDataPost and lists countries for
 * the form. registerRequestDemo loads the service settings from creator_properties.conf into
 * CreatorDataPost's static fields. It then packs the visitor's fields and the subclass's extra
 * properties into one JSON text, submits one row of Email, PerDtl and Source, writes a success or
 * error line, and clears the demo cookie. getCountries writes the entries of countries.conf sorted
 * by code. Both write the answer straight into the response body and return null, so Struts
 * forwards nowhere.
 */
package com.me.devicemanagement.onpremise.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import java.net.HttpURLConnection;

/**
 * The "request a demo" form: sends the visitor's details (Name, Email, TelephoneNumber, Country,
 * and the product's own) to the form service named in conf/creator_properties.conf, and lists
 * the countries of conf/countries.conf. Answers "success :" or "error :" lines.
 */
public abstract class RequestDemoAction extends DispatchAction
{
    private static final Logger LOGGER = Logger.getLogger(RequestDemoAction.class.getName());
    /**
     * Name of the cookie that removeRequestDemoCookie clears; it is protected, so subclasses can
     * use it.
     */
    protected static final String DEMO_COOKIE = "requestDemo";

    /** The product's own fields to send. */
    protected abstract Properties getAdditionalPropsToPost(HttpServletRequest request);

    public ActionForward registerRequestDemo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            // The order matters here: resetCodes runs first, then the static settings and field
            // lists are assigned, then submitCreatorData runs, and getResultData reads its result
            // afterwards. All of these steps pass through static fields of CreatorDataPost.
            CreatorDataPost.resetCodes();
            Properties creator = StartupUtil.getProperties(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "creator_properties.conf");
            CreatorDataPost.creator_auth_token = creator.getProperty("request_demo_creator_auth_token");
            CreatorDataPost.creator_form_name = creator.getProperty("request_demo_creator_form_name");
            CreatorDataPost.creator_owner_name = creator.getProperty("request_demo_creator_owner_name");
            CreatorDataPost.creator_application_name = creator.getProperty("request_demo_creator_application_name");
            JSONObject details = new JSONObject();
            details.put("Name", request.getParameter("Name"));
            details.put("Email", request.getParameter("Email"));
            // The form's TelephoneNumber is sent under the key Phone.
            details.put("Phone", request.getParameter("TelephoneNumber"));
            details.put("Country", request.getParameter("Country"));
            Properties extra = getAdditionalPropsToPost(request);
            // Extra properties are added after the base fields, so a subclass key such as Name
            // replaces the visitor's value (JSONObject.put overwrites).
            for (String key : extra.stringPropertyNames()) {
                details.put(key, extra.getProperty(key));
            }
            // Field names and values are parallel lists: the n-th value goes with the n-th field,
            // and the whole JSON text travels as PerDtl.
            List<String> fields = new ArrayList<String>();
            fields.add("Email");
            fields.add("PerDtl");
            fields.add("Source");
            List<String> values = new ArrayList<String>();
            values.add(request.getParameter("Email"));
            values.add(details.toString());
            values.add(request.getParameter("Source"));
            // A single row, so one record is submitted.
            List<List> rows = new ArrayList<List>();
            rows.add(values);
            CreatorDataPost.xml_field_list = fields;
            CreatorDataPost.xml_filed_values = rows;
            int code = CreatorDataPost.submitCreatorData();
            String result = CreatorDataPost.getResultData();
            // Success needs both HTTP 200 and a success status in the returned text; a 200
            // carrying any other status is answered as "error :200".
            boolean success = code == HttpURLConnection.HTTP_OK && result != null && result.contains("<status>success</status>");
            response.getWriter().println(success ? "success :" + I18N.getMsg("dc.request_demo.successMsg", new Object[0]) : "error :" + code);
            // The cookie is cleared after either answer, but an exception thrown earlier skips
            // this step.
            removeRequestDemoCookie(request, response, "register");
        } catch (Exception e) {
            // Failures are only logged; nothing more is written to the client after the exception.
            LOGGER.log(Level.SEVERE, "Demo request not sent", e);
        }
        return null;
    }

    /** Writes the countries as "code=name,code=name" in code order. */
    public ActionForward getCountries(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            // The TreeMap sorts the entries by code, since Properties keeps no order.
            TreeMap<String, String> countries = new TreeMap<String, String>();
            Properties props = StartupUtil.getProperties(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "countries.conf");
            for (String code : props.stringPropertyNames()) {
                countries.put(code, props.getProperty(code));
            }
            StringBuilder out = new StringBuilder();
            for (java.util.Map.Entry<String, String> country : countries.entrySet()) {
                // A comma goes only between entries, so entries a=x and b=y give "a=x,b=y".
                out.append(out.length() == 0 ? "" : ",").append(country.getKey()).append('=').append(country.getValue());
            }
            response.getWriter().println(out);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list the countries", e);
        }
        return null;
    }

    /** Removes the cookie that keeps offering the demo form, once the visitor acted on it. */
    protected void removeRequestDemoCookie(HttpServletRequest request, HttpServletResponse response, String action)
    {
        Cookie cookie = new Cookie(DEMO_COOKIE, action);
        // A max age of 0 tells the browser to delete the cookie, and its value does not matter for
        // that. The path must match the one the cookie was set with, so the context path is used,
        // or "/" for the root context.
        cookie.setMaxAge(0);
        cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
        cookie.setHttpOnly(true);
        // The cookie is marked Secure only on HTTPS requests, so a plain HTTP request can still
        // clear it.
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
    }
}
