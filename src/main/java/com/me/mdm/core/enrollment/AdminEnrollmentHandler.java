package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Enrollment by the administrator: devices known ahead of enrollment (DeviceForEnrollment rows:
 * ENROLLMENT_DEVICE_ID, CUSTOMER_ID, TEMPLATE_TYPE, SERIAL_NUMBER, IMEI, UDID, EASID,
 * DEVICE_NAME, MANAGED_USER_ID once a user is assigned, MANAGED_DEVICE_ID once enrolled) of one
 * enrollment template (10 DEP, 11 Apple Configurator, 12 macOS, 20 Android NFC, 21 Knox,
 * 22 Android QR, 23 zero touch, 30 Windows ICD, 31 Windows laptop, 32 Azure AD, 40 Chrome).
 */
public class AdminEnrollmentHandler {

    protected static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    protected final int templateType;

    public AdminEnrollmentHandler(int templateType) {
        this.templateType = templateType;
    }

    protected Criteria templateDevices(Long customerID) {
        // Every count of this class is scoped to one customer and this handler's template type.
        return MDMUtil.eq("DeviceForEnrollment", "CUSTOMER_ID", customerID).and(MDMUtil.eq("DeviceForEnrollment", "TEMPLATE_TYPE", templateType));
    }

    private int count(Criteria criteria) throws Exception {
        return DBUtil.getRecordCount("DeviceForEnrollment", "ENROLLMENT_DEVICE_ID", criteria);
    }

    /** Devices of the template that have enrolled. */
    public int getAdminEnrolledDeviceCount(Long customerID) throws Exception {
        return count(templateDevices(customerID).and(new Criteria(Column.getColumn("DeviceForEnrollment", "MANAGED_DEVICE_ID"), null, QueryConstants.NOT_EQUAL)));
    }

    /** Devices of the template no user is assigned to yet. */
    public int getUnassignedDeviceCount(Long customerID) throws Exception {
        return count(templateDevices(customerID).and(new Criteria(Column.getColumn("DeviceForEnrollment", "MANAGED_USER_ID"), null, QueryConstants.EQUAL)));
    }

    /** Devices of the template that have not enrolled yet. */
    public int getUnEnrolledDeviceCount(Long customerID) throws Exception {
        return count(templateDevices(customerID).and(new Criteria(Column.getColumn("DeviceForEnrollment", "MANAGED_DEVICE_ID"), null, QueryConstants.EQUAL)));
    }

    /**
     * Assigns each listed user (UserName, EmailAddr, DomainName, PHONE_NUMBER, DeviceName) to
     * the device the entry names: by its primary key (ENROLLMENT_DEVICE_ID) when keyType is
     * "primary_key", else by SerialNumber / IMEI / UDID; a templateType of -1 (any template) keeps the device's own.
     */
    public static void assignUser(List<JSONObject> users, Long userID, Integer templateType, String keyType, int platformType) throws Exception {
        // Static, so the template type comes from the argument, not from an instance.
        for (JSONObject user : users) {
            // -1 marks a missing CUSTOMER_ID, later replaced by the device row's own customer.
            Long customerID = user.optLong("CUSTOMER_ID", -1);
            Criteria device;
            // The primary key is used only when the entry actually carries ENROLLMENT_DEVICE_ID.
            // Otherwise this falls back to the identities.
            if ("primary_key".equals(keyType) && user.has("ENROLLMENT_DEVICE_ID")) {
                device = MDMUtil.eq("DeviceForEnrollment", "ENROLLMENT_DEVICE_ID", user.getLong("ENROLLMENT_DEVICE_ID"));
            } else {
                // Both lines must keep the same order: SerialNumber, then IMEI, then UDID. An
                // entry with none of these throws from getString.
                String column = user.has("SerialNumber") ? "SERIAL_NUMBER" : user.has("IMEI") ? "IMEI" : "UDID";
                String key = user.has("SerialNumber") ? "SerialNumber" : user.has("IMEI") ? "IMEI" : "UDID";
                device = MDMUtil.eq("DeviceForEnrollment", column, user.getString(key));
            }
            DataObject dobj = MDMUtil.getPersistence().get("DeviceForEnrollment", device);
            if (dobj.isEmpty()) {
                throw new SyMException(52101, "No device to assign " + user.optString("UserName") + " to", "mdm.enroll.device_not_found", new Object[]{user.optString("UserName")});
            }
            // When several rows match, only the first is assigned.
            Row row = dobj.getFirstRow("DeviceForEnrollment");
            if (customerID < 0) {
                customerID = (Long) row.get("CUSTOMER_ID");
            }
            Properties props = new Properties();
            props.put("NAME", user.getString("UserName"));
            // Without a domain the user goes under "MDM"; without an e-mail the address is empty.
            props.put("DOMAIN_NETBIOS_NAME", user.optString("DomainName", "MDM"));
            props.put("CUSTOMER_ID", customerID);
            props.put("EMAIL_ADDRESS", user.optString("EmailAddr", ""));
            if (user.has("PHONE_NUMBER")) {
                props.put("PHONE_NUMBER", user.getString("PHONE_NUMBER"));
            }
            // The managed user is created or updated first, and its id is linked to the device.
            row.set("MANAGED_USER_ID", ManagedUserHandler.getInstance().addOrUpdateManagedUser(props));
            if (user.has("DeviceName")) {
                row.set("DEVICE_NAME", user.getString("DeviceName"));
            }
            // A negative templateType keeps the device's current template.
            row.set("TEMPLATE_TYPE", templateType < 0 ? row.get("TEMPLATE_TYPE") : templateType);
            // Records which user made the assignment.
            row.set("ASSIGNED_BY", userID);
            dobj.updateRow(row);
            MDMUtil.getPersistence().update(dobj);
        }
    }

    /** Removes the listed devices (comma separated ENROLLMENT_DEVICE_IDs) of the customer; true when done. */
    public static Boolean removeDevice(String deviceIDs, String userName, long customerID) {
        try {
            // Blank entries are dropped: "5, 7,," gives 5 and 7. Non-numeric text throws, is
            // caught below and answers FALSE.
            Object[] ids = java.util.Arrays.stream(deviceIDs.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Long::valueOf).toArray();
            // The customer condition keeps ids of another customer's devices from being removed.
            int removed = MDMUtil.getPersistence().delete(MDMUtil.eq("DeviceForEnrollment", "ENROLLMENT_DEVICE_ID", ids)
                    .and(MDMUtil.eq("DeviceForEnrollment", "CUSTOMER_ID", customerID)));
            // The logged text is the number of rows actually removed, which may be fewer than
            // listed.
            MDMEventLogHandler.getInstance().MDMEventLogEntry(2080, null, userName, "mdm.enroll.admin.devices_removed", String.valueOf(removed), customerID);
            return Boolean.TRUE;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot remove devices " + deviceIDs, ex);
            return Boolean.FALSE;
        }
    }

    /** The enrollment template token of the technician for this template, made on first use. */
    protected String getTemplateToken(Long userID, Long customerID) throws Exception {
        // One token per technician, customer and this template type. The first call creates and
        // stores it.
        return EnrollmentTemplateHandler.getTemplateToken(templateType, userID, customerID);
    }

    /** JSON the device's provisioning carries: server address, template token, customer. */
    protected JSONObject getEnrollmentProfile(Long userID, Long customerID) throws Exception {
        // Calling this creates the template token if the technician has none yet.
        return new JSONObject().put("ServerURL", com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil.getInstance().getServerBaseURL())
                .put("TemplateToken", getTemplateToken(userID, customerID)).put("CustomerID", customerID);
    }
}
