package com.me.devicemanagement.onpremise.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the login page offers: the Active Directory domains users may log in with (those of the
 * console's users), by their NetBIOS name.
 */
public class UserController
{
    private static final Logger LOGGER = Logger.getLogger(UserController.class.getName());

    /** Domain name to domain name, sorted; null when no user logs in with a domain. */
    public TreeMap getADDomainNamesForLoginPage()
    {
        // Keys are case-insensitive, so domains that differ only in case become one entry.
        TreeMap<String, String> domains = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("select distinct domainname from aaalogin where domainname is not null and domainname <> '-'")) {
            while (rs.next()) {
                domains.put(rs.getString(1), rs.getString(1));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list the login domains", e);
        }
        return domains.isEmpty() ? null : domains;
    }
}
