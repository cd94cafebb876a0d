package com.me.devicemanagement.framework.winaccess;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Directory search helpers by resource type (1 computer, 2 user, 4 site, 5 domain,
 * 6 organizational unit, 7 group, 9 container, 12 group policy): the object filter and the
 * attributes fetched for each type.
 */
public class ADAccessUtil {

    private static final List<String> USER = Arrays.asList("sAMAccountName", "userPrincipalName", "displayName", "givenName", "sn", "mail",
            "telephoneNumber", "department", "title", "memberOf", "userAccountControl", "lastLogonTimestamp");
    private static final List<String> COMMON = Arrays.asList("name", "distinguishedName", "objectGUID", "description", "whenCreated", "whenChanged");

    /**
     * A new list on each call, common attributes first, so callers may change it. An unknown type
     * gets only the common ones.
     */
    public List getAttributes(int resourceType) throws SyMException {
        List attributes = new ArrayList(COMMON);
        switch (resourceType) {
            case 1:
            // Type 3 shares the computer attributes and filter with type 1.
            case 3:
                attributes.addAll(Arrays.asList("dNSHostName", "operatingSystem", "operatingSystemVersion", "operatingSystemServicePack", "lastLogonTimestamp", "userAccountControl"));
                break;
            case 2:
                attributes.addAll(getADDCUserAttributes());
                break;
            case 7:
                attributes.addAll(Arrays.asList("sAMAccountName", "groupType", "member", "mail"));
                break;
            case 5:
                attributes.add("dc");
                break;
            case 6:
                attributes.add("ou");
                break;
            case 12:
                attributes.addAll(Arrays.asList("displayName", "gPCFileSysPath"));
                break;
            default:
                break;
        }
        return attributes;
    }

    /** Attributes of a directory user. */
    public List getADDCUserAttributes() throws SyMException {
        // A copy, so callers can add to it without changing USER.
        return new ArrayList(USER);
    }

    /** The filter that matches every object of the type; null for a type with none. */
    public String getADSearchFilter(int resourceType) {
        switch (resourceType) {
            case 1:
            case 3:
                return "(objectCategory=computer)";
            case 2:
                return "(&(objectCategory=person)(objectClass=user))";
            case 4:
                return "(objectCategory=site)";
            case 5:
                return "(objectCategory=domain)";
            case 6:
                return "(objectCategory=organizationalUnit)";
            case 7:
                return "(objectCategory=group)";
            case 9:
                return "(|(objectCategory=container)(objectCategory=builtinDomain))";
            case 12:
                return "(objectCategory=groupPolicyContainer)";
            default:
                return null;
        }
    }

    /** The type's filter narrowed to objects of the given name (or account name); null for a type with no filter. */
    public String getADSearchFilterWithName(int resourceType, String name) {
        String filter = getADSearchFilter(resourceType);
        if (filter == null) {
            return null;
        }
        // The name is escaped, so "pc(1)" of type 1 gives
        // (&(objectCategory=computer)(|(name=pc\\281\\29)(dNSHostName=pc\\281\\29))).
        String escaped = WinAccessProvider.replaceSpcCharForFilter(name);
        // Users and groups match by name or account name, computers by name or DNS host name, and
        // other types by name only.
        String nameFilter = (resourceType == 2 || resourceType == 7)
                ? "(|(name=" + escaped + ")(sAMAccountName=" + escaped + "))"
                : (resourceType == 1 || resourceType == 3) ? "(|(name=" + escaped + ")(dNSHostName=" + escaped + "))" : "(name=" + escaped + ")";
        return "(&" + filter + nameFilter + ")";
    }

    /** The type's filter narrowed to objects whose name starts with the prefix; null for a type with no filter. */
    public String getStartsWithADSearchFilter(int resourceType, String prefix) {
        String filter = getADSearchFilter(resourceType);
        // Because the prefix is escaped, a * typed in it matches literally. Only the appended * is
        // a wildcard.
        return filter == null ? null : "(&" + filter + "(name=" + WinAccessProvider.replaceSpcCharForFilter(prefix) + "*))";
    }

    /** The type's filter narrowed to objects changed at or after the time; null for a type with no filter. */
    public String getADSearchFilterWithTime(int resourceType, long time) {
        String filter = getADSearchFilter(resourceType);
        // For time 0 this gives (&filter(whenChanged>=19700101000000.0Z)).
        return filter == null ? null : "(&" + filter + "(whenChanged>=" + WinAccessProvider.getGMTString(time) + ".0Z))";
    }
}
