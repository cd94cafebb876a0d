package com.me.mdm.server.settings.location;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Changes to the location tracking settings that other parts of the server ask for.
 */
public class LocationSettingsRequestHandler {

    private static LocationSettingsRequestHandler instance;

    public static synchronized LocationSettingsRequestHandler getInstance() {
        if (instance == null) {
            instance = new LocationSettingsRequestHandler();
        }
        return instance;
    }

    /** On a move to an edition without location tracking, turns it off for every customer. */
    public void disableLocationOnEditionChange() throws Exception {
        UpdateQuery query = new UpdateQueryImpl("LocationSettings");
        // Only rows that are on (1) become off (2). Rows with any other status are untouched, so a
        // second run changes nothing.
        query.setCriteria(new Criteria(Column.getColumn("LocationSettings", "TRACKING_STATUS"), LocationSettingsDataHandler.TRACKING_ENABLED, QueryConstants.EQUAL));
        query.setUpdateColumn("TRACKING_STATUS", LocationSettingsDataHandler.TRACKING_DISABLED);
        MDMUtil.getPersistence().update(query);
    }
}
