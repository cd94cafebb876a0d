/*
 * Writes the selectable time zones to the response as a JSON object, in a Struts action that takes
 * the rest of its password-change handling from ChangePasswordAction.
 */
package com.me.dconpremise.webclient.authentication;

import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.general.CountryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.authentication.ChangePasswordAction;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class DCChangePasswordAction extends ChangePasswordAction {

    public ActionForward getDCAvailableTimezone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The country_provider property limited.user.personalise.timezones.enabled, read with
        // false as the fallback, picks the source: when true the map comes from the country
        // provider's time zone database, otherwise from SyMUtil's list.
        LinkedHashMap timezones = (boolean) FrameworkConfigurations.getSpecificPropertyIfExists("country_provider", "limited.user.personalise.timezones.enabled", false)
        ? CountryProvider.getInstance().getTimeZoneStringFromTimeZoneDB(): SyMUtil.getAvailableTimeZone();

        response.getWriter().println(new JSONObject(timezones));
        // Returning null tells Struts the response is already written, so no forward is followed.
        return null;
    }

}
