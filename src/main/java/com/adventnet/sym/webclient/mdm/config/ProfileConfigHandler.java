/*
 * Reads and saves the general part of a profile. initProfile copies a stored Profile row into the
 * Struts form. addOrModifyProfileCollection builds the Profile row (new or changed), a new
 * Collection row, and a ProfileToCollection version row in one DataObject, and writes them with a
 * single persistence update. It then puts the generated IDs back into the JSON, plus the configs
 * of the previous version.
 */
package com.adventnet.sym.webclient.mdm.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

/**
 * The general part of a profile as the console edits it: the Profile row (PROFILE_NAME,
 * PROFILE_DESCRIPTION, PLATFORM_TYPE, SCOPE, CUSTOMER_ID) and, for each saved version, a new
 * Collection with its ProfileToCollection row (PROFILE_VERSION); the latest is
 * Profile.LATEST_COLLECTION_ID.
 */
public class ProfileConfigHandler {

    /** Fills the form from the profile the request names (profileId), when it names one. */
    public static void initProfile(ActionForm form, HttpServletRequest request) throws Exception {
        String profileID = request.getParameter("profileId");
        // A missing or empty profileId leaves the form untouched, as a form for a new profile.
        if (profileID == null || profileID.isEmpty()) {
            return;
        }
        // A profileId that is not a number makes Long.valueOf throw NumberFormatException.
        Row profile = DBUtil.getRowFromDB("Profile", "PROFILE_ID", Long.valueOf(profileID));
        if (profile == null) {
            return;
        }
        DynaActionForm dynaForm = (DynaActionForm) form;
        dynaForm.set("PROFILE_ID", profile.get("PROFILE_ID"));
        dynaForm.set("PROFILE_NAME", profile.get("PROFILE_NAME"));
        dynaForm.set("PROFILE_DESCRIPTION", profile.get("PROFILE_DESCRIPTION"));
        dynaForm.set("PLATFORM_TYPE", profile.get("PLATFORM_TYPE"));
        dynaForm.set("COLLECTION_ID", profile.get("LATEST_COLLECTION_ID"));
    }

    /**
     * Adds the profile (no PROFILE_ID, or -1) or changes its general fields, then starts a new
     * version; PROFILE_ID, COLLECTION_ID and configuredStatus (config id to configured or not
     * in the previous version) are put into the JSON.
     */
    public static void addOrModifyProfileCollection(JSONObject json) throws Exception {
        // A missing PROFILE_ID becomes -1, and unless some row matches it, the lookup below finds
        // nothing and the profile is treated as new.
        Long profileID = json.optLong("PROFILE_ID", -1L);
        long now = System.currentTimeMillis();
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        DataObject dobj = MDMUtil.getPersistence().get("Profile", MDMUtil.eq("Profile", "PROFILE_ID", profileID));
        Row profile = dobj.isEmpty() ? null : dobj.getFirstRow("Profile");
        boolean isNew = profile == null;
        // The previous collection is read here, before LATEST_COLLECTION_ID is pointed at the new
        // collection below, so the version number and the configured status can come from it.
        Long previousCollection = isNew ? null : (Long) profile.get("LATEST_COLLECTION_ID");
        if (isNew) {
            profile = new Row("Profile");
            // For a new profile CUSTOMER_ID is required; getLong throws when the JSON lacks it.
            profile.set("CUSTOMER_ID", json.getLong("CUSTOMER_ID"));
            profile.set("PLATFORM_TYPE", json.optInt("PLATFORM_TYPE", 1));
            profile.set("PROFILE_TYPE", json.optInt("PROFILE_TYPE", 1));
            profile.set("IS_MOVED_TO_TRASH", false);
            profile.set("CREATED_BY", userID);
            profile.set("CREATION_TIME", now);
        }
        // A changed profile keeps its stored name when the JSON has none.
        profile.set("PROFILE_NAME", json.optString("PROFILE_NAME", String.valueOf(profile.get("PROFILE_NAME"))));
        // Unlike the name, a missing description or scope is not kept; they are reset to "" and 0
        // even on a change.
        profile.set("PROFILE_DESCRIPTION", json.optString("PROFILE_DESCRIPTION", ""));
        profile.set("SCOPE", json.optInt("SCOPE", 0));
        profile.set("LAST_MODIFIED_BY", userID);
        profile.set("LAST_MODIFIED_TIME", now);
        Row collection = new Row("Collection");
        collection.set("COLLECTION_NAME", profile.get("PROFILE_NAME"));
        collection.set("CREATION_TIME", now);
        collection.set("MODIFIED_TIME", now);
        collection.set("IS_CONFIG_COLLECTION", true);
        collection.set("IS_DELETED", false);
        collection.set("PLATFORM_ID", profile.get("PLATFORM_TYPE"));
        dobj.addRow(collection);
        // The collection's COLLECTION_ID is read before anything is stored, so the profile and the
        // version row refer to the collection within the same DataObject. The update writes all
        // three rows together, which is why the IDs are read back from the DataObject the update
        // returns.
        profile.set("LATEST_COLLECTION_ID", collection.get("COLLECTION_ID"));
        if (isNew) {
            dobj.addRow(profile);
        } else {
            dobj.updateRow(profile);
        }
        Row version = new Row("ProfileToCollection");
        version.set("PROFILE_ID", profile.get("PROFILE_ID"));
        version.set("COLLECTION_ID", collection.get("COLLECTION_ID"));
        Object last = previousCollection == null ? null : DBUtil.getValueFromDB("ProfileToCollection", "COLLECTION_ID", previousCollection, "PROFILE_VERSION");
        // The version follows the previous collection's: PROFILE_VERSION 3 gives 4. A first
        // version, or a previous collection without a version, gets 1.
        version.set("PROFILE_VERSION", last == null ? 1 : ((Number) last).intValue() + 1);
        dobj.addRow(version);
        dobj = MDMUtil.getPersistence().update(dobj);
        json.put("PROFILE_ID", dobj.getFirstValue("Profile", "PROFILE_ID"));
        json.put("COLLECTION_ID", dobj.getFirstValue("Collection", "COLLECTION_ID"));
        // configuredStatus is set only when the profile had a previous version. Its keys are that
        // version's CONFIG_IDs as strings, each true, so several config data rows of one config
        // give one key.
        if (previousCollection != null) {
            JSONObject configured = new JSONObject();
            Iterator rows = MDMUtil.getPersistence().get("CfgDataToCollection", MDMUtil.eq("CfgDataToCollection", "COLLECTION_ID", previousCollection)).getRows("CfgDataToCollection");
            while (rows.hasNext()) {
                Object configDataID = ((Row) rows.next()).get("CONFIG_DATA_ID");
                configured.put(String.valueOf(DBUtil.getValueFromDB("ConfigData", "CONFIG_DATA_ID", configDataID, "CONFIG_ID")), true);
            }
            json.put("configuredStatus", configured);
        }
    }
}
