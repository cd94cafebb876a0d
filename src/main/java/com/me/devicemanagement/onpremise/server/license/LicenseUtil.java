package com.me.devicemanagement.onpremise.server.license;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.HashMap;
import java.util.Map;

/**
 * The licence in effect, as the server writes it into its information files and notes it for
 * the expiry message.
 */
public class LicenseUtil
{
    /** licenseType, productName, productType, licenseVersion, expiryDate, noOfComputers, licensedTo (those known). */
    public static Map getLicenseProps()
    {
        LicenseProvider license = LicenseProvider.getInstance();
        Map<String, String> props = new HashMap<String, String>();
        // Unknown values are left out rather than stored as null, so the map holds only known
        // values.
        put(props, "licenseType", license.getLicenseType());
        put(props, "productName", license.getProductName());
        put(props, "productType", license.getProductType());
        put(props, "licenseVersion", license.getLicenseVersion());
        put(props, "expiryDate", license.getProductExpiryDate());
        put(props, "noOfComputers", license.getNoOfComutersManaged());
        put(props, "licensedTo", license.getUserName());
        return props;
    }

    private static void put(Map<String, String> props, String key, String value)
    {
        if (value != null) {
            props.put(key, value);
        }
    }

    /** Notes whether the licence expiry message is due and the days left (server parameters). */
    public static void addOrUpdateLicenseExpiryMsgDetails()
    {
        LicenseProvider license = LicenseProvider.getInstance();
        // Both are stored as text: "true" or "false", and the number of days.
        SyMUtil.updateServerParameter("LICENSE_EXPIRY_MSG_REQUIRED", String.valueOf(license.isLicenseExpiryMsgRequired()));
        SyMUtil.updateServerParameter("LICENSE_EXPIRY_DAYS", String.valueOf(license.getEvaluationDays()));
    }
}
