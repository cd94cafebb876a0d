/*
 * Converts directory objects, each given as a Properties of attribute values, into unsaved
 * persistence rows. convertToListOfRows and convertDCUserData each return one inner list of rows
 * per input object. getDomainControllerRow builds a single row. The attribute lists name what must
 * be read from the directory for these rows to be filled.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Turns active directory objects read from a domain (attribute properties) into the rows the
 * server keeps: Resource, ADResource and the row of the object's kind (ADComputer, ADUser, ADGroup),
 * per domain controller user details (ADDCUser) and domain controllers (ADDomainController).
 */
public class ADObjectsConvertor
{
    /** Resource types of the directory objects. */
    public static final int COMPUTER = 1, USER = 2, GROUP = 7;

    /**
     * These attributes are read for every object, whatever its kind.
     */
    private static final List<String> RESOURCE_ATTRS = Arrays.asList("name", "objectGUID", "distinguishedName", "domainName",
            ADConstants.CREATION_TIME, ADConstants.MODIFIED_TIME, ADConstants.PARENTGUID, ADConstants.SAM_ACCOUNT_NAME);
    private static final List<String> DC_USER_ATTRS = Arrays.asList(ADConstants.LAST_LOGON, "badPasswordTime", "badPwdCount", "logonCount", "dcName");

    /**
     * A fresh copy is returned, so a caller that changes the list does not alter the constant.
     */
    public List getADResourceAttrList()
    {
        return new ArrayList(RESOURCE_ATTRS);
    }

    public List getADDCUserAttrList()
    {
        return new ArrayList(DC_USER_ATTRS);
    }

    /**
     * Parses a numeric attribute; null, blank or non-numeric values give null. For example, " 132
     * " gives 132 and "abc" gives null. The DC user counts are parsed with it too.
     */
    private static Long time(Object value)
    {
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Row resourceRow(String domain, int type, Properties props)
    {
        Row row = new Row("Resource");
        // When an object has no "name", its SAM account name is used instead.
        Object name = props.get("name") != null ? props.get("name") : props.get(ADConstants.SAM_ACCOUNT_NAME);
        row.set("NAME", name);
        row.set("DOMAIN_NETBIOS_NAME", domain);
        row.set("RESOURCE_TYPE", type);
        return row;
    }

    /** For each object, the list of its rows: ADResource, Resource and the row of its kind. */
    public List convertToListOfRows(String domain, int type, List objects)
    {
        // Each inner list is in the order ADResource, Resource, then the kind row; a type other
        // than 1, 2 or 7 gets only the first two rows.
        List result = new ArrayList();
        for (Object o : objects) {
            Properties props = (Properties) o;
            // Null entries are skipped, so the result can be shorter than the input and positions
            // need not match.
            if (props == null) {
                continue;
            }
            List rows = new ArrayList();
            Row ad = new Row("ADResource");
            ad.set("GUID", props.get("objectGUID"));
            ad.set("DN", props.get("distinguishedName"));
            ad.set("DOMAIN_NAME", props.get("domainName"));
            ad.set("CREATION_TIME", time(props.get(ADConstants.CREATION_TIME)));
            ad.set("MODIFIED_TIME", time(props.get(ADConstants.MODIFIED_TIME)));
            rows.add(ad);
            rows.add(resourceRow(domain, type, props));
            if (type == COMPUTER) {
                Row c = new Row("ADComputer");
                c.set("OS_NAME", props.get(ADConstants.OS_NAME));
                c.set("OS_VERSION", props.get(ADConstants.OS_VERSION));
                c.set("SERVICE_PACK", props.get(ADConstants.SERVICE_PACK));
                c.set("LAST_LOGON", time(props.get(ADConstants.LAST_LOGON)));
                rows.add(c);
            } else if (type == USER) {
                Row u = new Row("ADUser");
                u.set("DISPLAY_NAME", props.get(ADConstants.DISPLAY_NAME));
                u.set("LAST_LOGON", time(props.get(ADConstants.LAST_LOGON)));
                rows.add(u);
            } else if (type == GROUP) {
                Row g = new Row("ADGroup");
                // A group's name is taken from its "name" attribute.
                g.set("GROUP_NAME", props.get("name"));
                rows.add(g);
            }
            result.add(rows);
        }
        return result;
    }

    /** For each user as seen by one domain controller, its Resource and ADDCUser rows. */
    public List convertDCUserData(String domain, ArrayList users)
    {
        List result = new ArrayList();
        for (Object o : users) {
            Properties props = (Properties) o;
            List rows = new ArrayList();
            // Every entry here is treated as a user (type 2).
            rows.add(resourceRow(domain, USER, props));
            Row dc = new Row("ADDCUser");
            dc.set("DC_NAME", props.get("dcName"));
            dc.set("LAST_LOGON", time(props.get(ADConstants.LAST_LOGON)));
            // Bad password time, bad password count and logon count all pass through time(), so a
            // non-numeric value is stored as null.
            dc.set("BAD_PWD_TIME", time(props.get("badPasswordTime")));
            dc.set("BAD_PWD_COUNT", time(props.get("badPwdCount")));
            dc.set("LOGON_COUNT", time(props.get("logonCount")));
            rows.add(dc);
            result.add(rows);
        }
        return result;
    }

    /** The domain controller row of the DC information (name, site, global catalog); empty for none. */
    public Row getDomainControllerRow(Properties dcInfo)
    {
        // A row is always returned; with null DC information, none of its columns are set.
        Row row = new Row("ADDomainController");
        if (dcInfo != null) {
            row.set("DC_NAME", dcInfo.get("dcName"));
            row.set("SITE_NAME", dcInfo.get("siteName"));
            // Only the text "true", in any letter case, gives true; a missing value becomes "null"
            // and gives false.
            row.set("IS_GLOBAL_CATALOG", Boolean.valueOf(String.valueOf(dcInfo.get("isGlobalCatalog"))));
        }
        return row;
    }
}
