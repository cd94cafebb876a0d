package com.me.devicemanagement.onpremise.server.metrack;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * User and role figures for the usage tracking: active users by how they log in, custom roles
 * made, and users whose console language is not English.
 */
public class METrackerUACUtil
{
    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    /**
     * Any failure, or no row, counts as 0, so a 0 can also mean the query failed.
     */
    private static long count(String sql)
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getLong(1) : 0L;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Count failed: " + sql, e);
            return 0L;
        }
    }

    /** activeUser, localAuthUser and adAuthUser, as strings. */
    public static Map getUserDetailsMap()
    {
        Map<String, String> map = new HashMap<String, String>();
        // Counts login rows whose status row is ACTIVE.
        map.put("activeUser", String.valueOf(count("select count(*) from aaalogin l join aaauserstatus s on s.user_id = l.user_id where s.status = 'ACTIVE'")));
        // Local means the domain is null or "-". adAuthUser is the exact complement, so the two
        // add up to all login rows.
        map.put("localAuthUser", String.valueOf(count("select count(*) from aaalogin where domainname is null or domainname = '-'")));
        map.put("adAuthUser", String.valueOf(count("select count(*) from aaalogin where domainname is not null and domainname <> '-'")));
        return map;
    }

    /** Number of user roles defined in the console. */
    public static int trackuserCreateRoleDetails()
    {
        // The long count is narrowed to int.
        return (int) count("select count(*) from umrole");
    }

    /** nonEnglishUsers: users whose console language is not English. */
    public static JSONObject getLocalizationDetails()
    {
        JSONObject json = new JSONObject();
        // Only exactly "en" counts as English, so "en_US" counts as non-English; a null language
        // is not counted.
        json.put("nonEnglishUsers", count("select count(*) from aaauserprofile where language_code is not null and language_code <> 'en'"));
        return json;
    }
}
