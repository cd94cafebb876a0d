package com.me.devicemanagement.framework.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

import org.json.JSONArray;

/**
 * Which event codes the event viewer offers. The configuration event_viewer names modules left
 * out (unlicensed_modules, desktop_excluded_modules, osd_excluded_modules); each criteria is null
 * when nothing is left out. Products extend it with their audit queries.
 */
public class EventLogUtil {

    private static EventLogUtil instance;

    public static synchronized EventLogUtil getInstance() {
        if (instance == null) {
            instance = new EventLogUtil();
        }
        return instance;
    }

    /**
     * The configuration is looked up on every call; nothing is cached here.
     */
    private static Criteria excluded(String property) {
        Object modules = FrameworkConfigurations.getSpecificPropertyIfExists("event_viewer", property, null);
        // A missing property, a value that is not an array, or an empty array gives null, so
        // callers add no condition.
        if (!(modules instanceof JSONArray) || ((JSONArray) modules).length() == 0) {
            return null;
        }
        JSONArray list = (JSONArray) modules;
        String[] names = new String[list.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.getString(i);
        }
        // Filters on EventCode.EVENT_MODULE, so the query it joins must include the EventCode
        // table.
        return new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), names, QueryConstants.NOT_IN);
    }

    /** Leaves out the event codes of modules the licence does not cover. */
    public Criteria getLicenseCriteriaForEventCode() {
        return excluded("unlicensed_modules");
    }

    public Criteria getDesktopModuleCriteriaForEventCode() {
        return excluded("desktop_excluded_modules");
    }

    public Criteria getOSDModuleCriteriaForEventCode() {
        return excluded("osd_excluded_modules");
    }
}
