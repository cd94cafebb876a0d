/*
 * Evaluates the rule conditions of the updates file against this server. isRuleSatisfied requires
 * all conditions to pass, and each one is judged by isConditionSatisfied. That method gets the
 * server's value from fetchServerValueFor and picks numeric or text comparison with
 * fetchDataTypeFor. Both switches cover the same keys, so a new key belongs in both. An unknown
 * key, or a lookup that throws, yields null, and the condition fails.
 */
package com.me.devicemanagement.onpremise.server.common;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.general.CountryProvider;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Checks the conditions of the updates rules (Key, Comparator, Value, Value2) against this
 * installation: licence type and edition, database, first build, days since installation,
 * country and build number; products answer further keys.
 */
public class UpdatesAnalyzer
{
    private static final Logger LOGGER = Logger.getLogger(UpdatesAnalyzer.class.getName());

    /** The installation's value for the key; null when unknown. */
    public Object fetchServerValueFor(String key)
    {
        try {
            // Switching on a null key throws NullPointerException, which the catch turns into
            // null.
            switch (key) {
                case FlashMessageConstants.LICENSE_TYPE:
                    return LicenseProvider.getInstance().getLicenseType();
                case FlashMessageConstants.LICENSE_EDITION:
                    return LicenseProvider.getInstance().getProductType();
                case FlashMessageConstants.DATABASE:
                    return DBUtil.getActiveDBName();
                case FlashMessageConstants.INITIALBUILD:
                    // This is the smallest BUILD_NUMBER in the build history, meaning the first
                    // build installed. It is converted to long so the numeric comparison can cast
                    // it.
                    Object first = DBUtil.getMinOfValue("DCServerBuildHistory", "BUILD_NUMBER", null);
                    return first == null ? null : ((Number) first).longValue();
                case FlashMessageConstants.DAYS_SINCE_INSTALL:
                    return UpdatesAnalyzerUtil.getInstance().getDaysSinceInstallation();
                case FlashMessageConstants.COUNTRY:
                    return CountryProvider.getInstance().countryCodeFromDefaultTimeZoneID();
                case FlashMessageConstants.BUILD_NUMBER:
                    String build = SyMUtil.getProductProperty("buildnumber");
                    // A non-numeric build property throws here, which is logged, and the method
                    // returns null.
                    return build == null ? null : Long.valueOf(build.trim());
                default:
                    return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot tell the value of " + key, e);
            return null;
        }
    }

    /** "String" or "Long" for the keys known here; "" otherwise. */
    public String fetchDataTypeFor(String key)
    {
        // From isConditionSatisfied this is reached only after a non-null server value, so a null
        // key never gets to this switch from there.
        switch (key) {
            case FlashMessageConstants.LICENSE_TYPE:
            case FlashMessageConstants.LICENSE_EDITION:
            case FlashMessageConstants.DATABASE:
            case FlashMessageConstants.COUNTRY:
                return FlashMessageConstants.STRING;
            case FlashMessageConstants.INITIALBUILD:
            case FlashMessageConstants.DAYS_SINCE_INSTALL:
            case FlashMessageConstants.BUILD_NUMBER:
                return FlashMessageConstants.LONG;
            default:
                return "";
        }
    }

    /** Whether every condition holds. */
    public boolean isRuleSatisfied(JSONArray conditions)
    {
        // An element that is not a JSONObject throws ClassCastException to the caller, which
        // ProductUpdatesCheckerTask catches.
        for (Object condition : conditions) {
            if (!isConditionSatisfied((JSONObject) condition)) {
                return false;
            }
        }
        return true;
    }

    public boolean isConditionSatisfied(JSONObject condition)
    {
        String key = (String) condition.get(FlashMessageConstants.KEY);
        // An absent comparator becomes the text "null". It matches no case, so the condition
        // fails.
        String comparator = String.valueOf(condition.get(FlashMessageConstants.COMPARATOR));
        Object server = fetchServerValueFor(key);
        String value = String.valueOf(condition.get(FlashMessageConstants.VALUE));
        if (server == null) {
            return false;
        }
        if (FlashMessageConstants.LONG.equals(fetchDataTypeFor(key))) {
            // Every key typed "Long" above returns a Long, so this cast holds for those keys.
            long have = ((Number) server).longValue();
            // A non-numeric Value throws NumberFormatException out of this method.
            long want = Long.parseLong(value.trim());
            switch (comparator) {
                case FlashMessageConstants.EQUAL: return have == want;
                case FlashMessageConstants.GREATER_THAN: return have > want;
                case FlashMessageConstants.LESS_THAN: return have < want;
                case FlashMessageConstants.GREATER_THAN_EQUAL: return have >= want;
                case FlashMessageConstants.LESS_THAN_EQUAL: return have <= want;
                // Both ends are inclusive. With Value 100 and Value2 200, a server value of 150 or
                // 200 passes and 201 fails. An absent Value2 becomes "null" and throws on parsing.
                case FlashMessageConstants.BETWEEN: return have >= want && have <= Long.parseLong(String.valueOf(condition.get(FlashMessageConstants.VALUE2)).trim());
                default: return false;
            }
        }
        String have = String.valueOf(server);
        switch (comparator) {
            // Text equality ignores case, so "pgsql" matches "PGSQL".
            case FlashMessageConstants.EQUAL: return have.equalsIgnoreCase(value);
            case FlashMessageConstants.CONTAINS: return have.toLowerCase().contains(value.toLowerCase());
            // Value is a comma list with optional spaces around commas. For "IN, us ,GB" the list
            // is [in, us, gb], so a server value of "US" passes.
            case FlashMessageConstants.CONTAINEDIN: return Arrays.asList(value.toLowerCase().split("\\s*,\\s*")).contains(have.toLowerCase());
            // Numeric comparators such as GREATER_THAN are not supported on text keys and fail
            // here.
            default: return false;
        }
    }
}
