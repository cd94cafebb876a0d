/*
 * Adds alert constants on top of the framework AlertConstants it extends, so one class gives
 * callers both sets. It holds alert level and software type strings, alert and parameter names,
 * numeric Long event ids and Integer module ids.
 */
package com.adventnet.sym.server.alerts;

public class AlertConstants extends com.me.devicemanagement.framework.server.alerts.AlertConstants {

    public static final String ALERT_LEVEL_WARNING = "WARNING";
    public static final String ALERT_LEVEL_CRITICAL = "CRITICAL";

    /**
     * SOFTWARE_TYPE_NON_COMMERCIAL contains a space while SOFTWARE_TYPE_UN_IDENTIFIED has none, so
     * string matches must use these constants exactly as written.
     */
    public static final String SOFTWARE_TYPE_COMMERCIAL = "COMMERCIAL";
    public static final String SOFTWARE_TYPE_NON_COMMERCIAL = "NON COMMERCIAL";
    public static final String SOFTWARE_TYPE_UN_IDENTIFIED = "UNIDENTIFIED";

    /**
     * The names read alike, but APD_ALERT_NAME is apd-task-alert and ALERT_NAME_FOR_APD is
     * apd-alert.
     */
    public static final String APD_ALERT_NAME = "apd-task-alert";
    public static final String ALERT_NAME_FOR_APD = "apd-alert";

    public static final String APD_DAILY_REPORT_ALERT = "apd-daily-alert";
    /**
     * APD_ALERT_PARAM_NAME and ALERT_PARAM_NAME_FOR_APD both equal TASK_ID, while the daily alert
     * uses APD_TASK_ID and config alerts use COLLECTION_ID.
     */
    public static final String APD_ALERT_PARAM_NAME = "TASK_ID";
    public static final String ALERT_PARAM_NAME_FOR_APD = "TASK_ID";
    public static final String APD_DAILY_ALERT_PARAM_NAME = "APD_TASK_ID";
    public static final String CONFIG_ALERT_PARAM_NAME = "COLLECTION_ID";

    public static final String TG_ALERT_NAME = "test-group-alert";

    /**
     * Event ids are boxed Long objects, and autoboxing reuses cached instances only from -128 to
     * 127, so ids such as 10001 must be compared with equals, not ==.
     */
    public static final Long NEW_HARDWARE_IN_NETWORK = 1L;
    public static final Long HARDWARE_ADDED = 2L;
    public static final Long HARDWARE_REMOVED = 3L;
    public static final Long NEW_SOFTWARE_IN_NETWORK = 4L;
    public static final Long SOFTWARE_INSTALLED = 5L;
    public static final Long ALLOWED_SOFTWARE_UN_INSTALLED = 6L;
    /**
     * ALLOWED_SOFTWARE_INSTALLED sits among the software ids but takes 65, the next value after
     * MOTHERBOARD_REMOVED, so the ids here are unique but not in declaration order.
     */
    public static final Long ALLOWED_SOFTWARE_INSTALLED = 65L;
    public static final Long PROHIBITED_SW_INSTALLED = 7L;
    public static final Long PROHIBITED_SW_UN_INSTALLED = 8L;
    public static final Long PROHIBITED_SW_IDENTIFIED = 9L;
    public static final Long UNDER_LICENSE = 10L;
    public static final Long OVER_LICENSE = 11L;
    public static final Long LICENSE_EXPIRED = 12L;
    public static final Long NEW_COMPUTER_IDENTIFIED = 13L;
    public static final Long COMMERCIAL_SOFTWARE_INSTALLED = 14L;
    public static final Long COMMERCIAL_SOFTWARE_UN_INSTALLED = 15L;
    public static final Long SOFTWARE_UNINSTALLED = 16L;
    /**
     * Device-added ids run from 17 to 40 and the matching removed ids from 41 to 64 in the same
     * device order, so each removed id is its added id plus 24, as with MONITOR_ADDED 17 and
     * MONITOR_REMOVED 41.
     */
    public static final Long MONITOR_ADDED = 17L;
    public static final Long KEYBOARD_ADDED = 18L;
    public static final Long SOUND_DEVICE_ADDED = 19L;
    public static final Long POINTING_DEVICE_ADDED = 20L;
    public static final Long USB_CONTROLLER_ADDED = 21L;
    public static final Long USB_HUB_ADDED = 22L;
    public static final Long PRINTER_ADDED = 23L;
    public static final Long LOGICAL_PARTITION_ADDED = 24L;
    public static final Long MAPPED_LOG_ADDED = 25L;
    public static final Long PHYSICAL_MEM_ADDED = 26L;
    public static final Long VIDEO_CONTROLLER_ADDED = 27L;
    public static final Long IDE_CONTROLLER_ADDED = 28L;
    public static final Long PCMCIA_CONTROLLER_ADDED = 29L;
    public static final Long NETWORK_ADAPTER_ADDED = 30L;
    public static final Long MODEM_ADDED = 31L;
    public static final Long SERIAL_PORT_ADDED = 32L;
    public static final Long PARALLEL_PORT_ADDED = 33L;
    public static final Long MEMORY_SLOT_ADDED = 34L;
    public static final Long BATTERY_ADDED = 35L;
    public static final Long CDROM_ADDED = 36L;
    public static final Long HARD_DRIVE_ADDED = 37L;
    public static final Long BIOS_ADDED = 38L;
    public static final Long PROCESSOR_ADDED = 39L;
    public static final Long MOTHERBOARD_ADDED = 40L;
    /**
     * The removed block keeps the device order of the added block above.
     */
    public static final Long MONITOR_REMOVED = 41L;
    public static final Long KEYBOARD_REMOVED = 42L;
    public static final Long SOUND_DEVICE_REMOVED = 43L;
    public static final Long POINTING_DEVICE_REMOVED = 44L;
    public static final Long USB_CONTROLLER_REMOVED = 45L;
    public static final Long USB_HUB_REMOVED = 46L;
    public static final Long PRINTER_REMOVED = 47L;
    public static final Long LOGICAL_PARTITION_REMOVED = 48L;
    public static final Long MAPPED_LOG_REMOVED = 49L;
    public static final Long PHYSICAL_MEM_REMOVED = 50L;
    public static final Long VIDEO_CONTROLLER_REMOVED = 51L;
    public static final Long IDE_CONTROLLER_REMOVED = 52L;
    public static final Long PCMCIA_CONTROLLER_REMOVED = 53L;
    public static final Long NETWORK_ADAPTER_REMOVED = 54L;
    public static final Long MODEM_REMOVED = 55L;
    public static final Long SERIAL_PORT_REMOVED = 56L;
    public static final Long PARALLEL_PORT_REMOVED = 57L;
    public static final Long MEMORY_SLOT_REMOVED = 58L;
    public static final Long BATTERY_REMOVED = 59L;
    public static final Long CDROM_REMOVED = 60L;
    public static final Long HARD_DRIVE_REMOVED = 61L;
    public static final Long BIOS_REMOVED = 62L;
    public static final Long PROCESSOR_REMOVED = 63L;
    public static final Long MOTHERBOARD_REMOVED = 64L;
    /**
     * These continue the low range right after 65.
     */
    public static final Long DISK_SPACE_ALERT = 66L;
    public static final Long PARTITION_DISK_SPACE_ALERT = 67L;
    public static final Long CERTIFICATE_ALERT = 68L;
    /**
     * Distribution server ids use a separate five-digit range starting at 10001; DS_NOT_SUPPORT_XP
     * jumps to 10011, and the failure ids start again at 10100.
     */
    public static final Long DS_STOPPED = 10001L;
    public static final Long DS_SYNC_ERROR = 10002L;
    public static final Long DS_SYNC_STATUS = 10003L;
    public static final Long DS_UNINSTALLED = 10004L;
    public static final Long DS_REP_FAILED = 10005L;
    public static final Long DS_UNABLE_START = 10006L;
    public static final Long DS_NO_SPACE = 10007L;
    public static final Long DS_NEET_ENP_LICENSE = 10008L;
    public static final Long DS_NOT_SUPPORT_XP = 10011L;
    public static final Long DS_COLLECTION_FAILED = 10100L;
    public static final Long DS_SWPACK_FAILED = 10101L;
    public static final Long DS_SP_FAILED = 10102L;
    public static final Long DS_PATCH_FAILED = 10103L;
    /**
     * AGENT_REGENERATION_STARTED shares the 10100 range with the DS failure ids, at 10105.
     */
    public static final Long AGENT_REGENERATION_STARTED = 10105L;
    /**
     * The 9xx ids are declared out of order: 909 appears after 912 and after the module ids, so a
     * search for the next free value must cover the whole block.
     */
    public static final Long AD_COMP_ADDED = 901L;
    public static final Long AD_COMP_DELETED = 902L;
    public static final Long INACTIVE_COMP_DELETED = 903L;
    public static final Long INACTIVE_COMP_NOTIFICATION = 904L;
    public static final Long SYNC_FAILED = 905L;
    public static final Long ADD_FAILED_FREE_LICENSE = 906L;
    public static final Long ADD_FAILED_UNDER_LICENSE = 907L;
    public static final Long MSI_CREATION_FAILURE = 908L;
    public static final Long ALLOCATED_LIMIT_REACHED = 910L;
    public static final Long COMPUTER_LIMIT_REACHED_MAIL_TO_ADMIN = 911L;
    public static final Long UNLIMITED_LICENSE_LIMIT_REACHED_MAIL_TO_ADMIN = 912L;
    /**
     * Module ids are built with new Integer, so each is a distinct object that is never identical
     * to an autoboxed or Integer.valueOf value; compare them with equals or intValue.
     */
    public static final Integer INVENTORY_MODULE_ID = new Integer(5);
    public static final Integer REMOTE_OFFICE_MODULE_ID = new Integer(11);
    public static final Integer SOM_MODULE_ID = new Integer(9);
    public static final Long ADD_FAILED_LICENSE_AD_SYNC = 909L;
    /**
     * Task and SOM ids continue from 913 to 921 without a break.
     */
    public static final Long TASK_COMPLETED = 913L;
    public static final Long TASK_CREATED = 914L;
    public static final Long TASK_GOING_TO_START = 915L;
    public static final Long SOM_POLICY_RUN_TIME_INFO = 916L;
    public static final Long SOM_AGENT_INSTALLATION = 917L;
    public static final Long SOM_AGENT_UNINSTALLATION = 918L;
    public static final Long REMOVE_COMPUTER_SUCCESS = 919L;
    public static final Long AGENT_STATUS_UPDATE = 920L;
    public static final Long SOM_GENERAL_RUN_TIME_INFO = 921L;
}
