/*
 * Builds the system preference restrictions payload from rows already held in the given
 * DataObject, with no new query. createPayload reads each SystemPreferenceRestrictions row's
 * enabled flag and pane list ID. getPanesList gathers the pane IDs stored under that list ID, and
 * getPaneNameForID resolves each one to a pane name.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.adventnet.sym.server.osx.payload.OSXSystemPreferenceRestrictionsPayload;
import com.dd.plist.NSArray;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OSXDO2SystemPreferenceRestrictionsPayload implements OSXDO2Payload {

    @Override
    public OSXPayload createPayload(DataObject dataObject) {
        OSXSystemPreferenceRestrictionsPayload systempreferencerestrictionspayload = null;
        try {
            if (dataObject != null) {
                Iterator iterator = dataObject.getRows("SystemPreferenceRestrictions");
                while (iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Boolean IsEnabled = (Boolean) payloadRow.get("IsEnabled");
                    Integer listID = (Integer) payloadRow.get("SELECTED_PANES_LIST_ID");
                    NSArray panesList = getPanesList(listID, dataObject);
                    systempreferencerestrictionspayload = new OSXSystemPreferenceRestrictionsPayload(1, "Desktopcentral", "com.dc.systempreferences.restrictions", "SystemPreferenceRestrictions");
                    systempreferencerestrictionspayload.setPanesList(IsEnabled, panesList);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return systempreferencerestrictionspayload;
    }

    /**
     * Pane IDs whose name cannot be found are left out, and the other names keep row order. No
     * matching panes give an empty array, while an exception gives null, which is passed on to
     * setPanesList unchanged.
     */
    private NSArray getPanesList(Integer listID, DataObject dataObject) {
        NSArray panesList = null;
        List panesListarr = new ArrayList();
        try {
            if (dataObject != null) {
                Criteria criteria = new Criteria(Column.getColumn("SelectedPreferencePaneList", "SELECTED_PANES_LIST_ID"), listID, QueryConstants.EQUAL);
                Iterator iterator = dataObject.getRows("SelectedPreferencePaneList", criteria);
                while (iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Integer paneID = (Integer) payloadRow.get("OSX_SYSTEM_PREFERENCE_PANE_ID");
                    String paneName = getPaneNameForID(paneID, dataObject);
                    if (paneName != null) {
                        panesListarr.add(paneName);
                    }
                }
            }
            panesList = new NSArray(panesListarr.size());
            for (int i = 0; i < panesListarr.size(); i++) {
                NSString paneName = new NSString((String) panesListarr.get(i));
                panesList.setValue(i, paneName);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return panesList;
    }

    /**
     * If several pane rows match, the last one's name is kept; the result is null when none match.
     */
    private String getPaneNameForID(Integer paneID, DataObject dataObject) {
        String paneName = null;
        try {
            if (dataObject != null) {
                Criteria criteria = new Criteria(Column.getColumn("OSXPreferencePanes", "OSX_SYSTEM_PREFERENCE_PANE_ID"), paneID, QueryConstants.EQUAL);
                Iterator iterator = dataObject.getRows("OSXPreferencePanes", criteria);
                while (iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    paneName = (String) payloadRow.get("SYSTEM_PREFERENCE_PANE_NAME");
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return paneName;
    }

}
