package com.adventnet.sym.server.mdm.enroll;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Enrollment helpers: whether the APNs certificate and the NAT address devices reach the server
 * on are set up, the server's base URL and the request of a managed device.
 */
public class MDMEnrollmentUtil {

    private static MDMEnrollmentUtil instance;

    public static synchronized MDMEnrollmentUtil getInstance() {
        if (instance == null) {
            instance = new MDMEnrollmentUtil();
        }
        return instance;
    }

    /** True once an APNs certificate is uploaded. */
    public Boolean isAPNsConfigured() throws Exception {
        return DBUtil.getFirstValueFromDBWithOutCriteria("APNSCertificateDetails", "CERTIFICATE_ID") != null;
    }

    public boolean isNATConfigured() {
        Properties nat = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
        // A missing NAT properties object and a blank or missing NAT_ADDRESS both count as not
        // configured.
        return nat != null && MDMUtil.isStringValid(nat.getProperty("NAT_ADDRESS"));
    }

    /** https://address:port that devices use (the NAT address when set). */
    public String getServerBaseURL() {
        JSONObject server = MDMUtil.getInstance().getServerProps();
        return "https://" + server.getString("SERVER_IP") + ":" + server.getString("SERVER_PORT");
    }

    /**
     * Returns null both when no request is linked to the device and when the lookup fails, so
     * callers cannot tell the two apart.
     */
    public Long getEnrollRequestIDFromManagedDeviceID(Long managedDeviceID) {
        try {
            return (Long) DBUtil.getValueFromDB("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID", managedDeviceID, "ENROLLMENT_REQUEST_ID");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getEnrollRequestIDFromManagedDeviceID", ex);
            return null;
        }
    }

    /** The customer's directory domains by name (NAME to the domain's DNS name), MDM for local users first. */
    public TreeMap getDomainListAsTreeMap(List domainList) {
        TreeMap map = new TreeMap();
        // A TreeMap iterates in String key order, so "MDM" falls among the domain names by sort
        // order. A domain whose NAME is "MDM" replaces this entry.
        map.put("MDM", "MDM");
        if (domainList != null) {
            for (Object domain : domainList) {
                Properties props = (Properties) domain;
                String name = props.getProperty("NAME");
                if (name != null) {
                    // Domains without a NAME are skipped. A missing AD_DOMAIN_NAME falls back to
                    // the name itself, and a repeated name keeps the last value.
                    map.put(name, props.getProperty("AD_DOMAIN_NAME", name));
                }
            }
        }
        return map;
    }
}
