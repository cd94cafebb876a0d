/*
 * Builds the JSON in two passes, form properties first and request parameters second, so a name
 * present in both keeps the form's value. The request adds only names not yet in the object.
 */
package com.me.mdm.webclient.formbean;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

/**
 * Turns a submitted Struts form into JSON: every form property, and request parameters the form
 * does not declare.
 */
public class FormBeanHandler {

    public static JSONObject dynaFormToJSON(DynaActionForm form, HttpServletRequest request) {
        JSONObject json = new JSONObject();
        for (Object entry : form.getMap().entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // A null property is skipped, so a request parameter of the same name can still fill
            // that key in the second pass.
            if (e.getValue() != null) {
                // Object arrays are wrapped as JSONArray; any other value is put as it is.
                json.put((String) e.getKey(), e.getValue() instanceof Object[] ? new org.json.JSONArray((Object[]) e.getValue()) : e.getValue());
            }
        }
        for (Object name : request.getParameterMap().keySet()) {
            if (!json.has((String) name)) {
                // getParameter gives only the first value of a parameter sent several times.
                json.put((String) name, request.getParameter((String) name));
            }
        }
        return json;
    }
}
