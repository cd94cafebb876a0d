/*
 * Struts DispatchAction for the NAT page. With no method given it shows the settings.
 * saveNATSettings collects the address and ports, lets every registered NATListener veto the
 * change, saves, then shows the page again. The page values start from NATHandler's stored
 * properties, and each listener may replace the map in turn. Subclasses choose the target through
 * getActionForward, used both for the shown page and for a rejected save.
 */
package com.me.devicemanagement.onpremise.webclient.settings.nat;

import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATListener;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The NAT settings page: shows the stored address and ports (with the products' values), and
 * with actionToCall=saveNATSettings stores those given (NAT_ADDRESS and the NAT_* ports) once
 * every product says the change is safe. Each product picks the page to go to; its other
 * actionToCall methods are dispatched to it.
 */
public abstract class NATSettingsAction extends DispatchAction
{
    private static final Logger LOGGER = Logger.getLogger(NATSettingsAction.class.getName());

    /**
     * Called after the request attributes are set: natSettings when showing the page, errorMessage
     * when a listener rejected the save.
     */
    protected abstract ActionForward getActionForward(ActionMapping mapping, HttpServletRequest request);

    @Override
    protected ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return showNATSettings(mapping, request);
    }

    public ActionForward saveNATSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String address = request.getParameter("NAT_ADDRESS");
        Map<String, Integer> ports = new LinkedHashMap<String, Integer>();
        // Blank or missing ports are left out of the map; a non-numeric port throws
        // NumberFormatException out of the action.
        for (String key : NATHandler.PORT_KEYS) {
            String port = request.getParameter(key);
            if (port != null && !port.trim().isEmpty()) {
                ports.put(key, Integer.valueOf(port.trim()));
            }
        }
        NATObject change = new NATObject();
        change.givenNATAddress = address;
        change.natPorts = new HashMap<String, Integer>(ports);
        // The first listener that answers anything but "update_safe" stops the save. Its answer
        // becomes errorMessage, and later listeners are not asked.
        for (NATListener listener : NATHandler.getInstance().getNATListeners()) {
            String safe = listener.isNATUpdateSafe(change);
            if (!"update_safe".equals(safe)) {
                request.setAttribute("errorMessage", safe);
                return getActionForward(mapping, request);
            }
        }
        // Without an address nothing is saved and no success flag is set, although the listeners
        // were still consulted and the page is shown.
        if (address != null && !address.trim().isEmpty()) {
            NATHandler.getInstance().saveNATSettings(address.trim(), ports);
            request.setAttribute("saveStatus", "success");
        }
        return showNATSettings(mapping, request);
    }

    private ActionForward showNATSettings(ActionMapping mapping, HttpServletRequest request) throws Exception
    {
        // The stored properties are copied into a new HashMap, which the listeners work on.
        HashMap values = new HashMap(NATHandler.getNATConfigurationProperties());
        for (NATListener listener : NATHandler.getInstance().getNATListeners()) {
            try {
                // Each listener receives the map returned by the previous one and may return a
                // different one. A listener that throws is logged and skipped, and values keeps
                // what the earlier listeners produced.
                values = listener.setValuesInNATForm(values);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "NAT form values of " + listener.getClass().getName() + " failed", e);
            }
        }
        request.setAttribute("natSettings", values);
        return getActionForward(mapping, request);
    }
}
