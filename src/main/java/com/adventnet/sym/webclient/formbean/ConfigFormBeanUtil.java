/*
 * Maps a configuration form name to the database tables it uses. Only OUTLOOK_PROFILE is
 * recognised; any other name yields an empty list or false.
 */
package com.adventnet.sym.webclient.formbean;

import java.util.ArrayList;
import java.util.List;

public class ConfigFormBeanUtil {

    public static List<String> getTableNamesList(final String configFormName) {
        final List<String> list = new ArrayList<String>();
        // A switch on a null String throws NullPointerException.
        switch (configFormName) {
            case "OUTLOOK_PROFILE":
                list.add("OutlookProfileAction");
                list.add("OutlookProfileProps");
                break;
        }
        return list;
    }

    public static boolean isTablesListAvailable(final String configFormName) {
        switch (configFormName) {
            case "OUTLOOK_PROFILE":
                return true;
            default:
                return false;
        }
    }

    public static final String OUTLOOK_PROFILE = "OUTLOOK_PROFILE";
}
