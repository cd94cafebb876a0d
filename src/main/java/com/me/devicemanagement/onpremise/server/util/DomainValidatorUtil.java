package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The patch database settings (which operating system and third-party updates are fetched)
 * against the update domains the proxy check could not reach: the check records each
 * unreachable kind of address in the server parameter DOMAIN_VALIDATION_FAILED (comma list,
 * e.g. "patch"), and the third-party updates, which come from vendors' domains, are turned off
 * while the patch domains are unreachable.
 */
public class DomainValidatorUtil
{
    private static final Logger LOGGER = Logger.getLogger(DomainValidatorUtil.class.getName());
    private static final String[] THIRD_PARTY = {"ENABLE_WIN_TP_UPDATES", "ENABLE_MAC_TP_UPDATES", "ENABLE_LINUX_TP_UPDATES"};
    private static DomainValidatorUtil instance;

    /**
     * Lazily made single instance. It is synchronized so that two first callers cannot make two
     * instances.
     */
    public static synchronized DomainValidatorUtil getInstance()
    {
        if (instance == null) {
            instance = new DomainValidatorUtil();
        }
        return instance;
    }

    /** Criteria on the patch database settings: each key of the JSON a column, equal to its value. */
    public Criteria getPatchDBSettingsCrit(JSONObject json)
    {
        // Starts as null, so an empty JSON gives null rather than a criteria.
        Criteria criteria = null;
        for (String column : json.keySet()) {
            Criteria one = new Criteria(Column.getColumn("PatchDBSettings", column), json.get(column), QueryConstants.EQUAL);
            // Each further key is ANDed, e.g. {"A":1,"B":true} gives A = 1 AND B = true.
            criteria = criteria == null ? one : criteria.and(one);
        }
        return criteria;
    }

    /** Turns off the third-party updates while the patch domains are recorded unreachable. */
    public void removePatchDBSettingsNotSuppDomains()
    {
        String failed = SyMUtil.getServerParameter("DOMAIN_VALIDATION_FAILED");
        // Commas are padded on both ends so "patch" matches only as a whole item: "os,patch" and
        // "PATCH" match, "patches" does not. Items are not trimmed.
        if (failed == null || !("," + failed.toLowerCase() + ",").contains(",patch,")) {
            return;
        }
        try {
            UpdateQuery update = new UpdateQueryImpl("PatchDBSettings");
            for (String column : THIRD_PARTY) {
                // Only the third-party switches change; the operating system update settings keep
                // their values.
                update.setUpdateColumn(column, Boolean.FALSE);
            }
            DataAccess.update(update);
            LOGGER.log(Level.INFO, "Third-party updates turned off: patch domains unreachable");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot change the patch database settings", e);
        }
    }
}
