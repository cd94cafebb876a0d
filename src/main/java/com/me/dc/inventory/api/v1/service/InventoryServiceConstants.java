/*
 * Defines only public static final String constants, with no methods and no state beyond them. The
 * values come in three spellings: camelCase keys such as "resourceID", upper-case keys such as
 * "HARDWARE_COUNT" or "LOCK_STATUS", and column-style strings of the form Table__COLUMN, some with
 * a GENERAL_ prefix. Many groups come in parallel runs, with a camelCase key beside an upper-case
 * or Table__COLUMN string for the same item, e.g. BIOS_VERSION "biosVersion" and INVBIOS_VERSION
 * "InvBios__VERSION". Every field is a compile-time constant, so Java copies its value into each
 * class that uses it, and a changed value reaches those classes only once they are recompiled.
 */
package com.me.dc.inventory.api.v1.service;

/**
 * There are only static fields and no methods, so an instance would carry nothing; read each field
 * through the class name. Each field is a constant expression, so it can also serve as a case
 * label in a switch on a String and as an annotation attribute value.
 */
public class InventoryServiceConstants {
    
    /**
     * YES and NO are capitalised words, while TRUE and FALSE below are lower-case. String.equals
     * is case sensitive, so "yes" or "YES" matches neither constant unless the caller uses
     * equalsIgnoreCase.
     */
    public static final String YES = "Yes";
    /**
     * FALSE and TRUE are text, not Boolean values. Convert with Boolean.parseBoolean, which gives
     * true for TRUE and false for FALSE, and compare with equals, since a String cannot be
     * compared with == against Boolean.TRUE.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    /**
     * NOT_AVAILABLE, UNKNOWN and DEFAULT_STRING_VALUE hold three different non-empty texts, none
     * equal to another. A check against one of them will not match a value that was set from
     * another.
     */
    public static final String NOT_AVAILABLE = "Not Available";
    public static final String NO = "No";
    public static final String UNINSTALL_STRING = "uninstallString";
    /**
     * The value is two hyphens, so isEmpty() and isBlank() both return false for it. A test for
     * missing text that relies on emptiness treats this value as present.
     */
    public static final String DEFAULT_STRING_VALUE = "--";
    public static final String UPDATED_MODE = "updatedMode";
	/**
	 * SOFTWARE_ID and SOFTWARE_IDS differ only by a trailing s, and RESOURCE_ID and RESOURCE_IDS
	 * below follow the same pattern. Picking the wrong one of a pair still compiles, and the
	 * mistake shows only at run time.
	 */
	public static final String SOFTWARE_ID = "softwareID";
	public static final String SOFTWARE_IDS = "softwareIDs";
    /**
     * OK, SUCCESS and FAILURE are distinct lower-case texts, so a value of "OK" or "Success"
     * matches none of them under equals. STATUS, STATUS_MESSAGE and FAILURE_MESSAGE are key names
     * and do not share text with these values.
     */
    public static final String OK = "ok";
    public static final String STATUS = "status";
    public static final String STATUS_MESSAGE = "statusMessage";
    public static final String FAILURE_MESSAGE = "failureMessage";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String UNKNOWN = "Unknown";
    public static final String RESOURCE_IDS = "resourceIDs";
    /**
     * The value is the four-character text "null", not the null reference. NULL.equals(x) is false
     * when x is null, while String.valueOf((Object) null) produces text equal to NULL, so the two
     * cases must be tested separately.
     */
    public static final String NULL = "null";
    public static final String UNINSTALLATION_STATUS = "uninstallationStatus";
    /**
     * Each of these summary keys ends in "Summary". The extra spaces after some of the names are
     * layout only and are not part of the values.
     */
    public static final String ASSET_SUMMARY = "assetSummary";
    public static final String GENERAL_SUMMARY = "generalSummary";
    public static final String OS_SUMMARY        = "osSummary";
    public static final String HARDWARE_SUMMARY  = "hardwareSummary";
    public static final String DISK_USAGE_SUMMARY = "diskUsageSummary";

    /**
     * These are three separate keys. None is built from another in this class, so renaming one
     * leaves the other two unchanged.
     */
    public static final String SILENT_SWITCHES = "silentSwitches";
    public static final String SILENT_SWITCHES_UPDATE_STATUS = "silentSwitchesUpdateStatus";
    public static final String SILENT_SWITCH = "silentSwitch";

    /**
     * These eleven camelCase keys run in the same order as the eleven GENERAL_ strings further
     * down. For example, IP_ADDRESS "ipAddress" sits opposite GENERAL_RESOURCEMACIP_IP_ADDRESS,
     * and DOMAIN_NAME sits opposite the DOMAIN_NETBIOS_NAME column string.
     */
    public static final String RESOURCE_ID = "resourceID";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String RESOURCE_NAME = "resourceName";
    public static final String CUSTOMER_ID = "customerID";
    public static final String DOMAIN_NAME = "domainName";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String MAC_ADDRESS = "macAddress";
    public static final String PRIMARY_OWNER_NAME = "primaryOwnerName";
    public static final String LICENSE_STATUS = "licenseStatus";
    public static final String OS_LANGUAGE = "osLanguage";
    /**
     * The value reads "macSystemIntegrityProtection" and is unrelated to the word "enabled" in the
     * constant's name. Matching is by this exact text, whatever the name suggests.
     */
    public static final String MAC_SIP_ENABLED = "macSystemIntegrityProtection";

    /**
     * These eight camelCase count keys run in the same order as the eight upper-case count strings
     * below, from hardware count through missing-patch count.
     */
    public static final String TOTAL_HARDWARES_COUNT = "totalHardwaresCount";
    public static final String TOTAL_SOFTWARES_COUNT = "totalSoftwaresCount";
    /**
     * The value carries a "windows" prefix that the constant name lacks, so STORE_APPS_COUNT holds
     * "windowsStoreAppsCount".
     */
    public static final String STORE_APPS_COUNT = "windowsStoreAppsCount";
    public static final String DESKTOP_APPS_COUNT = "desktopAppsCount";
    public static final String COMMERCIAL_SOFTWARES_COUNT = "commercialSoftwaresCount";
    public static final String NONCOMMERCIAL_SOFTWARES_COUNT = "noncommercialSoftwaresCount";
    public static final String PROHIBITED_SOFTWARES_COUNT = "prohibitedSoftwaresCount";
    public static final String MISSING_PATCHES_COUNT = "missingPatchesCount";
    public static final String OPERATING_SYSTEM = "operatingSystem";
    public static final String OPERATING_SYSTEM_ID = "operatingSystemID";
    /**
     * IS_SCANNED "isScanned", IS_INVENTORY_SCAN_DONE "isInventoryScanDone" and SCAN_COMPLETED
     * "scanCompleted" are three distinct texts. A value stored under one of them cannot be read
     * back under another.
     */
    public static final String IS_SCANNED = "isScanned";
    public static final String IS_SERVER_OS = "isServerOS";
    public static final String SHOW_MODERN_MANAGEMENT_INFO = "showModernManagementInfo"; 
    public static final String IS_CLOSED_NETWORK = "isClosedNetwork";
    public static final String IS_PROXY_DEFINED = "isProxyDefined";
    public static final String METRO_APP_SCAN_STATUS = "metroAppScanStatus";
    public static final String IS_HP_MACHINE = "isHPMachine";
    public static final String IS_WARRANTY_EXPIRED = "isWarrantyExpired";
    /**
     * PROXY_DEFINED uses the snake_case text "proxy_defined". It therefore differs from
     * IS_PROXY_DEFINED "isProxyDefined" in both case and separator.
     */
    public static final String PROXY_DEFINED = "proxy_defined";

    /**
     * The constant names cross over here. DESKTOP_APPLICATIONS_COUNT holds "DESKTOP_APPS_COUNT",
     * while the constant named DESKTOP_APPS_COUNT holds "desktopAppsCount". Choose by the value
     * needed, not by the name.
     */
    public static final String HARDWARE_COUNT  = "HARDWARE_COUNT";
    public static final String TOTAL_SW_COUNT  = "TOTAL_SW_COUNT";
    public static final String METRO_APPS_COUNT  = "METRO_APPS_COUNT";
    public static final String DESKTOP_APPLICATIONS_COUNT  = "DESKTOP_APPS_COUNT";
    public static final String COMM_SW_COUNT  = "COMM_SW_COUNT";
    public static final String NONCOMM_SW_COUNT  = "NONCOMM_SW_COUNT";
    public static final String PROHIBITEDSW_COUNT  = "PROHIBITEDSW_COUNT";
    public static final String MISSING_PATCH_COUNT = "MISSING_PATCH_COUNT";

    /**
     * These six keys run in the same order as the six GENERAL_InvComputerOSRel and
     * GENERAL_InvSWInstalledCDKey strings below. REGISTERED_TO sits opposite REGISTERED_USER, and
     * INSTALLED_SYSTEM_DRIVE sits opposite SYSTEM_DRIVE.
     */
    public static final String OS_VERSION = "osVersion";
    /**
     * The value ends in upper-case "TO", which makes it "registeredTO". A lookup spelled
     * "registeredTo" is a different key.
     */
    public static final String REGISTERED_TO = "registeredTO";
    public static final String PRODUCT_ID = "productID";
    public static final String LICENSE_TYPE = "licenseType";
    public static final String INSTALLED_SYSTEM_DRIVE = "installedSystemDrive";
    public static final String OS_CD_KEY = "osCDKey";
    
    /**
     * Eight of these keys line up in order with the eight GENERAL_ manufacturer and computer
     * strings below; MANUFACTURER_SHORT_NAME and PROCESSOR_NAMES have no column-style partner
     * there. RAM_MEMORY sits opposite TOTAL_RAM_MEMORY, and COMPUTER_TYPE sits opposite
     * GENERAL_ComputerType__DISPLAY_LABEL.
     */
    public static final String COMPUTER_MANUFACTURER = "computerManufacturer";
    public static final String MANUFACTURER_SHORT_NAME = "manufacturerShortName";
    public static final String COMPUTER_MODEL = "computerModel";
    public static final String COMPUTER_TYPE = "computerType";
    public static final String RAM_MEMORY = "ramMemory";
    public static final String PRODUCT_NUMBER = "productNumber";
    public static final String SHIPPING_DATE = "shippingDate";
    public static final String WARRANTY_EXPIRY_DATE = "warrantyExpiryDate";
    public static final String SERVICE_TAG = "serviceTag";
    public static final String PROCESSOR_NAMES = "processorNames";
    
    /**
     * Each disk measure appears twice in a row, once as a DISK_-prefixed key and once as a shorter
     * key, e.g. DISK_FREE_SIZE "diskFreeSize" then FREE_SPACE "freeSpace". These camelCase texts
     * differ from upper-case ones such as FREE_SPACE_VALUE "FREE_SPACE" further down, and case
     * matters.
     */
    public static final String DISK_SIZE = "diskSize";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String DISK_FREE_SIZE = "diskFreeSize";
    public static final String FREE_SPACE = "freeSpace";
    public static final String DISK_USED_SIZE = "diskUsedSize";
    public static final String USED_SPACE = "usedSpace";
    public static final String DISK_USED_PERCENTAGE = "diskUsedPercentage";
    public static final String PERCENT_USED = "percentUsed";
    public static final String DISK_FREE_PERCENTAGE = "diskFreePercentage";
    public static final String PERCENT_FREE = "percentFree";
    
    /**
     * Each value is GENERAL_, then a table-like part, then two underscores, then an upper-case
     * column part. Splitting any GENERAL_ value here on "__" gives exactly two pieces, e.g.
     * "GENERAL_Resource" and "RESOURCE_ID".
     */
    public static final String GENERAL_RESOURCE_RESOURCE_ID = "GENERAL_Resource__RESOURCE_ID";
    public static final String GENERAL_RESOURCE_RESOURCE_TYPE = "GENERAL_Resource__RESOURCE_TYPE";
    public static final String GENERAL_RESOURCE_NAME = "GENERAL_Resource__NAME";
    public static final String GENERAL_RESOURCE_CUSTOMER_ID = "GENERAL_Resource__CUSTOMER_ID";
    public static final String GENERAL_RESOURCE_DOMAIN_NETBIOS_NAME = "GENERAL_Resource__DOMAIN_NETBIOS_NAME";
    public static final String GENERAL_RESOURCEMACIP_IP_ADDRESS = "GENERAL_ResourceMACIP__IP_ADDRESS";
    public static final String GENERAL_RESOURCEMACIP_MAC_ADDRESS = "GENERAL_ResourceMACIP__MAC_ADDRESS";
    public static final String GENERAL_INVCOMPUTER_PRIMARY_OWNER_NAME = "GENERAL_InvComputer__PRIMARY_OWNER_NAME";
    public static final String GENERAL_INVOSLICENSESTATUS_LICENSE_STATUS = "GENERAL_InvOSLicenseStatus__LICENSE_STATUS";
    public static final String GENERAL_INVOSLANGUAGE_DESCRIPTION = "GENERAL_InvOSLanguage__DESCRIPTION";
    public static final String GENERAL_MAC_SIP_ENABLED = "GENERAL_InvComputerExtn__MAC_SIP_ENABLED";
    
    /**
     * This string sits among the OS column strings but has no camelCase key in the run above it.
     * Its text also differs from SOFTWARE_NAME "softwareName" and SOFTWARE_NAME_VALUE
     * "SOFTWARE_NAME".
     */
    public static final String GENERAL_INVSW_SOFTWARE_NAME = "GENERAL_InvSW__SOFTWARE_NAME";
    public static final String GENERAL_INVCOMPUTEROSREL_OS_VERSION = "GENERAL_InvComputerOSRel__OS_VERSION";
    public static final String GENERAL_INVCOMPUTEROSREL_REGISTERED_USER = "GENERAL_InvComputerOSRel__REGISTERED_USER";
    public static final String GENERAL_INVSWINSTALLEDCDKEY_PRODUCT_ID = "GENERAL_InvSWInstalledCDKey__PRODUCT_ID";
    public static final String GENERAL_INVCOMPUTEROSREL_LICENSE_TYPE = "GENERAL_InvComputerOSRel__LICENSE_TYPE";
    public static final String GENERAL_INVCOMPUTEROSREL_SYSTEM_DRIVE = "GENERAL_InvComputerOSRel__SYSTEM_DRIVE";
    public static final String GENERAL_INVSWINSTALLEDCDKEY_CD_KEY = "GENERAL_InvSWInstalledCDKey__CD_KEY";

    /**
     * This value differs from INVMANUFACTURER_MANUFACTURER_NAME further down only by the leading
     * "GENERAL_". Code that strips or adds that prefix turns one into the other.
     */
    public static final String GENERAL_INVMANUFACTURER_MANUFACTURER_NAME = "GENERAL_InvManufacturer__MANUFACTURER_NAME";
    public static final String GENERAL_INVCOMPUTER_MODEL = "GENERAL_InvComputer__MODEL";
    public static final String GENERAL_COMPUTERTYPE_DISPLAY_LABEL = "GENERAL_ComputerType__DISPLAY_LABEL";
    public static final String GENERAL_INVCOMPUTER_TOTAL_RAM_MEMORY = "GENERAL_InvComputer__TOTAL_RAM_MEMORY";
    public static final String GENERAL_INVCOMPUTEREXTN_PRODUCT_NUMBER = "GENERAL_InvComputerExtn__PRODUCT_NUMBER";
    public static final String GENERAL_INVCOMPUTEREXTN_SHIPPING_DATE = "GENERAL_InvComputerExtn__SHIPPING_DATE";
    public static final String GENERAL_INVCOMPUTEREXTN_WARRANTY_EXPIRY_DATE = "GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE";
    public static final String GENERAL_INVCOMPUTER_SERVICETAG = "GENERAL_InvComputer__SERVICETAG";
        
    public static final String DETAIL_HASH = "detailHash";
    public static final String HD_HASH = "hdHash";

    /*--------------- HARDWARE DETAILS CONSTANTS ---------------*/
    public static final String BATTERY_DETAILS = "batteryDetails";

    /**
     * These five BIOS keys run in the same order as the five InvBios__ strings below.
     * BIOS_INSTALLED_ID sits opposite InvBios__COMPONENT_ID, not a column named INSTALLED_ID.
     */
    public static final String BIOS_RELEASED_DATE = "biosReleasedDate";
    public static final String BIOS_INSTALLED_ID = "biosInstalledId";
    public static final String BIOS_VERSION = "biosVersion";
    public static final String BIOS_YEAR_OF_INSTALLATION = "biosYearOfInstallation";
    public static final String BIOS_SMBIOS_VERSION = "biosSMBIOSVersion";
    public static final String BIOS_DETAILS = "biosDetails";

    public static final String CDROM_DRIVE_NAME = "cdromDriveName";
    public static final String CDROM_DETAILS = "cdromDetails";

    /**
     * These nine disk-drive keys run in the same order as the nine InvDiskDrive__ strings below.
     * DISK_DRIVE_NAME sits opposite CAPTION, TOTAL_SIZE_IN_BYTES sits opposite TOTAL_SIZE, and
     * FREE_SPACE_IN_BYTES sits opposite FREE_SPACE.
     */
    public static final String DISK_DRIVE_NAME = "diskDriveName";
    public static final String BYTES_PER_SECTOR = "bytesPerSector";
    public static final String SECTOR_PER_TRACK = "sectorPerTrack";
    public static final String TOTAL_SIZE_IN_BYTES = "totalSizeInBytes";
    public static final String TOTAL_CYLINDERS = "totalCylinders";
    public static final String TOTAL_SIZE_IN_GB = "totalSizeInGB";
    public static final String FREE_SIZE_IN_GB = "freeSizeInGB";
    public static final String FREE_SPACE_IN_BYTES = "freeSpaceInBytes";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String DISK_DRIVE_DETAILS = "diskDriveDetails";
    /**
     * This holds the upper-case "FREE_SPACE", while FREE_SPACE holds "freeSpace". The text also
     * matches the column part of InvDiskDrive__FREE_SPACE and InvMappedLogicalDisk__FREE_SPACE.
     */
    public static final String FREE_SPACE_VALUE = "FREE_SPACE";

    /**
     * This group mostly alternates a camelCase key with an upper-case one, e.g. LOGICAL_DISK_NAME
     * "logicalDiskName" then NAME "NAME". SIZE_GB and SIZE stand alone without a camelCase
     * neighbour.
     */
    public static final String ASSOCIATED_DISK_DRIVE_DEVICE_ID = "associatedDiskDriveDeviceID";
    public static final String HD_DEVICE_ID = "HD_DEVICE_ID";
    public static final String LOGICAL_DISK_NAME = "logicalDiskName";
    /**
     * NAME holds the upper-case "NAME", unlike the camelCase values of constants such as
     * SOFTWARE_NAME. The plain word NAME therefore refers to this upper-case text only.
     */
    public static final String NAME = "NAME";
    public static final String DISK_MEDIA_TYPE = "diskMediaType";
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    public static final String LOGICAL_DISK_COMPONENT_ID = "logicalDiskComponentID";
    public static final String COMPONENT_ID = "COMPONENT_ID";
    public static final String SIZE_GB = "SIZE_GB";
    public static final String LOGICAL_DISK_DRIVE_TYPE = "logicalDiskDriveType";
    public static final String DRIVE_TYPE = "DRIVE_TYPE";
    /**
     * The names cross over here too. PERCENT_USED_VALUE holds "PERCENT_USED", while PERCENT_USED
     * holds "percentUsed". PERCENT_FREE and PERCENT_FREE_VALUE follow the same split.
     */
    public static final String USED_SPACE_PERCENTAGE = "usedSpacePercentage";
    public static final String PERCENT_USED_VALUE = "PERCENT_USED";
    public static final String FILE_SYSTEM = "fileSystem";
    public static final String FILE_SYSTEM_VALUE = "FILE_SYSTEM";
    public static final String VOLUME_SERIAL_NUMBER = "volumeSerialNumber";
    public static final String VOLUME_SERIAL_NUMBER_VALUE = "VOLUME_SERIAL_NUMBER";
    public static final String FREE_SPACE_PERCENTAGE = "freeSpacePercentage";
    public static final String PERCENT_FREE_VALUE = "PERCENT_FREE";
    public static final String USED_SPACE_IN_BYTES = "usedSpaceInBytes";
    public static final String USED_SPACE_VALUE = "USED_SPACE";
    public static final String SIZE = "SIZE";
    public static final String LOGICAL_DISK_DETAILS = "logicalDiskDetails";

    public static final String KEYBOARD_DETAILS = "keyboardDetails";

    public static final String MODEM_DETAILS = "modemDetails";

    /**
     * Nine of these monitor keys run in the same order as the InvMonitor__ strings below.
     * InvMonitor__SERIAL_NUMBER has no key in this run, though SERIAL_NUMBER "serialNumber" exists
     * in the disk-drive group.
     */
    public static final String INSTALLED_YEAR = "installedYear";
    public static final String HORIZONTAL_PIXELS_PER_INCH = "horizontalPixelsPerInch";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String INSTALLED_WEEK = "installedWeek";
    /**
     * The value is all lower-case, "monitortype", unlike the camelCase around it. PMP_DEVICE_ID
     * likewise holds "pmpDeviceID", while its column string reads PNP_DEVICE_ID.
     */
    public static final String MONITOR_TYPE = "monitortype";
    public static final String VERTICAL_PIXELS_PER_INCH = "verticalPixelsPerInch";
    public static final String PMP_DEVICE_ID = "pmpDeviceID";
    public static final String MONITOR_SIZE = "monitorSize";
    public static final String MONITOR_DETAILS = "monitorDetails";

    /**
     * These keys follow the InvNetworkAdapter__ strings in order, apart from
     * InvNetworkAdapter__IP_ADDR, which has no key in this run. CONNECTION_STATUS sits opposite
     * NET_CONNECTION_STATUS.
     */
    public static final String CONNECTION_STATUS = "connectionStatus";
    public static final String DNS_SERVER_SEARCH_ORDER = "dnsServerSearchOrder";
    public static final String IS_DHCP_ENABLED = "isDHCPEnabled";
    public static final String INDEX = "index";
    public static final String DNS_DOMAIN = "dnsDomain";
    public static final String DEFAULT_IP_GATEWAY = "defaultIPGateway";
    public static final String IP_SUBNET = "ipSubnet";
    public static final String DNS_HOST_NAME = "dnsHostName";
    public static final String DHCP_SERVER = "dhcpServer";
    public static final String DHCP_LEASE_OBTAINED = "dhcpLeaseObtained";
    public static final String DHCP_EXPIRED = "dhcpExpired";
    public static final String NETWORK_ADAPTER_DETAILS = "networkAdapterDetails";


    /**
     * Capacity, slot, memory-type and location each have a camelCase key and an upper-case _VALUE
     * string. Only CAPACITY_VALUE and MEMORY_TYPE_VALUE have an InvPhysicalMemory__ counterpart
     * among the column strings.
     */
    public static final String CAPACITY = "capacity";
    public static final String CAPACITY_VALUE = "CAPACITY";
    public static final String NO_OF_SLOTS = "noOfSlots";
    /**
     * The value is "userSlots". Lookups match this exact text, whatever the constant name
     * USED_SLOTS suggests.
     */
    public static final String USED_SLOTS = "userSlots";
    public static final String NO_OF_SLOTS_VALUE = "NO_OF_SLOTS";
    public static final String USED_SLOTS_VALUE = "USED_SLOTS";
    public static final String MEMORY_TYPE = "memoryType";
    public static final String MEMORY_TYPE_VALUE = "MEMORY_TYPE";
    public static final String LOCATION = "location";
    public static final String LOCATION_VALUE = "LOCATION";
    public static final String PHYSICAL_MEMORY_DETAILS = "physicalMemoryDetails";

    public static final String PCMCIA_DETAILS = "pcmciaDetails";

    /**
     * SPEED, DEVICE_LOCATOR, FREQUENCT and BANK_LABEL match InvPhysicalMemory__ columns of the
     * same words. The two CONFIG_MANAGER_ keys have no column of matching wording.
     */
    public static final String CONFIG_MANAGER_ERROR_CODE = "configManagerErrorCode";
    public static final String CONFIG_MANAGER_USER_CONFIG = "configManagerUserConfig";
    public static final String SPEED = "speed";
    public static final String DEVICE_LOCATOR = "deviceLocator";
    /**
     * FREQUENCT holds "frequency"; only the value takes part in matching.
     */
    public static final String FREQUENCT = "frequency";
    public static final String BANK_LABEL = "bankLabel";
    public static final String PHYSICAL_MEMORY_SLOT_DETAILS = "physicalMemorySlotDetails";

    /**
     * These eight keys run in the same order as the two DISPLAY_LABEL strings and six InvMouse__
     * strings below. MOUSE_ID sits opposite InvMouse__HARDWARE_ID, and POINTING_DEVIE_TYPE holds
     * "pointingDeviceType".
     */
    public static final String HANDEDNESS = "handedness";
    public static final String POINTING_DEVIE_TYPE = "pointingDeviceType";
    public static final String DEVICE_INTERFACE = "deviceInterface";
    public static final String LOCATION_INFORMATION = "locationInformation";
    public static final String DRIVER_INF_DATE = "driverInfDate";
    public static final String NUMBER_OF_BUTTONS = "numberOfButtons";
    public static final String MOUSE_ID = "mouseID";
    public static final String LOCATION_PATH = "locationPath";
    public static final String POINTING_DEVICE_DETAILS = "pointingDeviceDetails";

    /**
     * The printer keys follow the InvPrinter__ strings in order, but ADAPTER_RAM, VIDEO_PROCESSOR
     * and ADAPTER_COMPATIBILITY match InvVideoController__ columns instead. PRINTER_TYPE has no
     * column string. HORIZONTAL_RESOLUTION and VERTICAL_RESOLUTION each have one key but two
     * column strings, one for the printer and one for the video controller.
     */
    public static final String PRINTER_CAPTION = "printerCaption";
    public static final String PRINTER_LOCATION = "printerLocation";
    public static final String IS_SHARED_PRINTER = "isSharedPrinter";
    public static final String DRIVER_NAME = "driverName";
    public static final String IS_NETWORK_PRINTER = "isNetworkPrinter";
    public static final String PRINTER_SERVER_NAME = "printerServerName";
    public static final String IS_LOCAL_PRINTER = "isLocalPrinter";
    public static final String IS_DEFAULT_PRINTER = "isDefaultPrinter";
    public static final String PRINTER_STATUS = "printerStatus";
    public static final String HORIZONTAL_RESOLUTION = "horizontalResolution";
    public static final String ADAPTER_RAM = "adapterRam";
    public static final String VIDEO_PROCESSOR = "videoProcessor";
    public static final String PORT_NAME = "portName";
    public static final String PRINTER_STATE = "printerState";
    public static final String VERTICAL_RESOLUTION = "verticalResolution";
    public static final String PRINTER_TYPE = "printerType";
    public static final String ADAPTER_COMPATIBILITY = "adapterCompatibility";
    public static final String PRINTER_DETAILS = "printerDetails";

    /**
     * These seven keys run in the same order as the seven InvProcessor__ strings. CHIP_SOCKET_TYPE
     * holds "chipSocketDesignation", while its column part reads CHIP_SOCKET_TYPE.
     */
    public static final String CLOCK_SPEED = "clockSpeed";
    public static final String VOLTAGE_CAPABILITY = "voltageCapability";
    public static final String NO_OF_CORES = "noOfCores";
    public static final String PROCESSOR_STEPPING = "processorStepping";
    public static final String PROCESSOR_FAMILY = "processorFamily";
    public static final String PROCESSOR_VERSION = "processorVersion";
    public static final String CHIP_SOCKET_TYPE = "chipSocketDesignation";
    public static final String PROCESSOR_DETAILS = "processorDetails";

    public static final String IS_BINARY_DATA_TRANSFERRED = "isBinaryDataTransferred";
    public static final String SERIAL_PORT_DEVICE_ID = "serialPortDeviceID";
    /**
     * The value is "seriapPortMaxBaudRate" exactly as written, and matching is character for
     * character. The column string above it spells TRANSFERED with one R, while
     * IS_BINARY_DATA_TRANSFERRED holds "isBinaryDataTransferred" with two.
     */
    public static final String SERIAL_PORT_MAX_BAUD_RATE = "seriapPortMaxBaudRate";
    public static final String SERIAL_PORT_DETAILS = "serialPortDetails";

    public static final String PARALLEL_PORT_DETAILS = "parallelPortDetails";

    public static final String SOUND_DEVICE_DETAILS = "soundDeviceDetails";

    public static final String VIDEO_CONTROLLER_DETAILS = "videoControllerDetails";

    public static final String USB_CONTROLLER_DETAILS = "usbControllerDetails";

    public static final String USB_HUB_DETAILS = "usbHubDetails";

    /**
     * This group follows the InvMotherboard__ strings, except that DRIVER_VERSION has no
     * InvMotherboard__ column, though InvVideoController__DRIVER_VERSION has one.
     * InvMotherboard__SERIAL_NUMBER has no key in this run.
     */
    public static final String VERSION = "version";
    public static final String INSTALLED_DATE = "installedDate";
    public static final String DRIVER_VERSION = "driverVersion";
    public static final String HOSTING_BOARD = "hostingBoard";
    public static final String PART_NUMBER = "partNumber";
    public static final String MOTHER_BOARD_MODEL = "motherBoardModel";
    public static final String SECONDARY_BUS_TYPE = "secondaryBusType";
    public static final String PRIMARY_BUS_TYPE = "primaryBusType";
    public static final String PRODUCT = "product";
    public static final String MOTHER_BOARD_DETAILS = "motherBoardDetails";

    public static final String ACCESS_MASK = "accessMask";
    public static final String CONNECTION_STATE = "connectionState";
    public static final String PERSISTENT = "persistent";
    public static final String DISK_TYPE = "diskType";
    public static final String FREE_SPACE_GB = "freeSpaceGB";
    /**
     * The value "deviceId" ends in lower-case "d". Keys elsewhere such as "hardwareDeviceID" end
     * in "ID", and keys differing only in case are different keys.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String REMOTE_PATH = "remotePath";
    public static final String TOTAL_SIZE_GB = "totalSizeGB";
    public static final String PROVIDER_NAME = "providerName";
    public static final String DISPLAY_TYPE = "displayType";
    public static final String CONNECTED_USER_NAME = "connectedUserName";
    public static final String MAPPED_LOGICAL_DISK_DETAILS = "mappedLogicalDiskDetails";

    /**
     * Five of these TPM keys run in the same order as the five InvTPM__ strings. MEMORY_INFO has
     * no InvTPM__ counterpart.
     */
    public static final String TPM_MANUFACTURER_VERSION = "tpmManufacturerVersion";
    public static final String MEMORY_INFO = "memoryInfo";
    public static final String TPM_ACTIVATED = "tpmActivated";
    public static final String IS_OWNED = "isOwned";
    public static final String TPM_SPEC_VERSION = "tpmSpecVersion";
    public static final String TPM_IS_ENABLED = "tpmIsEnabled";
    public static final String TPM_DETAILS = "tpmDetails";

    /**
     * These twelve keys run in the same order as the twelve InvHW, InvManufacturer, InvHWComponent
     * and InvHardwareType strings below. For example, HARDWARE_TYPE sits opposite
     * InvHardwareType__DESCRIPTION, and HARDWARE_ID sits opposite InvHW__HW_ID.
     */
    public static final String HARDWARE_TYPE_ID = "hardwareTypeID";
    /**
     * The value is "hardwareDetectdTime", spelled as written. Matching uses this exact text.
     */
    public static final String HARDWARE_DETECTED_TIME = "hardwareDetectdTime";
    public static final String HARDWARE_NAME = "hardwareName";
    public static final String HARDWARE_MANUFACTURER = "hardwareManufacturer";
    public static final String HARDWARE_MANUFACTURER_ID = "hardwareManufacturerID";
    public static final String HARDWARE_DESCRIPTION = "hardwareDescription";
    public static final String HARDWARE_ID = "hardwareID";
    public static final String HARDWARE_INSTALLED_COMPUTER_ID = "hardwareInstalledComputerID";
    public static final String HARDWARE_DEVICE_ID = "hardwareDeviceID";
    public static final String HARDWARE_STATUS_DESCRIPTION = "hardwareStatusDescription";
    public static final String HARDWARE_TYPE = "hardwareType";
    public static final String HARDWARE_STATUS = "hardwareStatus";

    /**
     * These column strings are Table__COLUMN without the GENERAL_ prefix. Splitting any of them on
     * "__" gives exactly two pieces, e.g. "InvBios" and "RELEASE_DATE".
     */
    public static final String INVBIOS_RELEASE_DATE = "InvBios__RELEASE_DATE";
    public static final String INVBIOS_COMPONENT_ID = "InvBios__COMPONENT_ID";
    public static final String INVBIOS_VERSION = "InvBios__VERSION";
    public static final String INVBIOS_YEAR_OF_INSTALLATION = "InvBios__YEAR_OF_INSTALLATION";
    public static final String INVBIOS_SMBIOS_VERSION = "InvBios__SMBIOS_VERSION";

    public static final String INVCDROMDRIVE_DRIVE_NAME = "InvCDROMDrive__DRIVE_NAME";

    public static final String INVDISKDRIVE_CAPTION = "InvDiskDrive__CAPTION";
    public static final String INVDISKDRIVE_BYTES_PER_SECTOR = "InvDiskDrive__BYTES_PER_SECTOR";
    public static final String INVDISKDRIVE_SECTOR_PER_TRACK = "InvDiskDrive__SECTOR_PER_TRACK";
    public static final String INVDISKDRIVE_TOTAL_SIZE = "InvDiskDrive__TOTAL_SIZE";
    public static final String INVDISKDRIVE_TOTAL_CYLINDERS = "InvDiskDrive__TOTAL_CYLINDERS";
    public static final String INVDISKDRIVE_TOTAL_SIZE_GB = "InvDiskDrive__TOTAL_SIZE_GB";
    public static final String INVDISKDRIVE_FREE_SPACE_GB = "InvDiskDrive__FREE_SPACE_GB";
    public static final String INVDISKDRIVE_FREE_SPACE = "InvDiskDrive__FREE_SPACE";
    public static final String INVDISKDRIVE_SERIAL_NUMBER = "InvDiskDrive__SERIAL_NUMBER";

    public static final String INVMONITOR_INSTALLED_YEAR = "InvMonitor__INSTALLED_YEAR";
    public static final String INVMONITOR_PIXELS_PER_INCH_HORIZONTAL = "InvMonitor__PIXELS_PER_INCH_HORIZONTAL";
    public static final String INVMONITOR_SCREEN_WIDTH = "InvMonitor__SCREEN_WIDTH";
    public static final String INVMONITOR_SCREEN_HEIGHT = "InvMonitor__SCREEN_HEIGHT";
    public static final String INVMONITOR_INSTALLED_WEEK = "InvMonitor__INSTALLED_WEEK";
    public static final String INVMONITOR_MONITOR_TYPE = "InvMonitor__MONITOR_TYPE";    
    public static final String INVMONITOR_PIXELS_PER_INCH_VERTICAL = "InvMonitor__PIXELS_PER_INCH_VERTICAL";
    public static final String INVMONITOR_PNP_DEVICE_ID = "InvMonitor__PNP_DEVICE_ID";
    public static final String INVMONITOR_MONITOR_SIZE = "InvMonitor__MONITOR_SIZE";
    public static final String INVMONITOR_SERIAL_NUMBER = "InvMonitor__SERIAL_NUMBER";

    public static final String INVNETWORKADAPTER_NET_CONNECTION_STATUS = "InvNetworkAdapter__NET_CONNECTION_STATUS";
    public static final String INVNETWORKADAPTER_DNS_SERVER_SEARCH_ORDER = "InvNetworkAdapter__DNS_SERVER_SEARCH_ORDER";
    public static final String INVNETWORKADAPTER_IP_ADDR = "InvNetworkAdapter__IP_ADDR";
    public static final String INVNETWORKADAPTER_IS_DHCP_ENABLED = "InvNetworkAdapter__IS_DHCP_ENABLED";
    public static final String INVNETWORKADAPTER_INDEX = "InvNetworkAdapter__INDEX";
    public static final String INVNETWORKADAPTER_DNS_DOMAIN = "InvNetworkAdapter__DNS_DOMAIN";
    public static final String INVNETWORKADAPTER_DEFAULT_IP_GATEWAY = "InvNetworkAdapter__DEFAULT_IP_GATEWAY";
    public static final String INVNETWORKADAPTER_IP_SUBNET = "InvNetworkAdapter__IP_SUBNET";
    public static final String INVNETWORKADAPTER_DNS_HOST_NAME = "InvNetworkAdapter__DNS_HOST_NAME";
    public static final String INVNETWORKADAPTER_DHCP_SERVER = "InvNetworkAdapter__DHCP_SERVER";
    public static final String INVNETWORKADAPTER_DHCP_LEASE_OBTAINED = "InvNetworkAdapter__DHCP_LEASE_OBTAINED";
    public static final String INVNETWORKADAPTER_DHCP_EXPIRED = "InvNetworkAdapter__DHCP_EXPIRED";
    
    public static final String INVPHYSICALMEMORY_SPEED = "InvPhysicalMemory__SPEED";
    public static final String INVPHYSICALMEMORY_DEVICE_LOCATOR = "InvPhysicalMemory__DEVICE_LOCATOR";
    public static final String INVPHYSICALMEMORY_CAPACITY = "InvPhysicalMemory__CAPACITY";
    public static final String INVPHYSICALMEMORY_FREQUENCY = "InvPhysicalMemory__FREQUENCY";
    public static final String INVPHYSICALMEMORY_BANK_LABEL = "InvPhysicalMemory__BANK_LABEL";
    public static final String INVPHYSICALMEMORY_MEMORY_TYPE = "InvPhysicalMemory__MEMORY_TYPE";

    public static final String INVPCMCIACONTROLLER_IS_USER_CONFIG = "InvPCMCIAController__IS_USER_CONFIG";

    /**
     * The column part DISPLAY_LABEL recurs under PCMCIAErrorCode, PointingDevHandedness,
     * PointingDevType and GENERAL_ComputerType. Code that keeps only the part after "__" cannot
     * tell these apart and needs the whole string.
     */
    public static final String PCMCIAERRORCODE_DISPLAY_LABEL = "PCMCIAErrorCode__DISPLAY_LABEL";

    public static final String POINTINGDEVHANDEDNESS_DISPLAY_LABEL = "PointingDevHandedness__DISPLAY_LABEL";
    public static final String POINTINGDEVTYPE_DISPLAY_LABEL = "PointingDevType__DISPLAY_LABEL";
    public static final String INVMOUSE_DEVICE_INTERFACE = "InvMouse__DEVICE_INTERFACE";
    public static final String INVMOUSE_LOCATION_INFORMATION = "InvMouse__LOCATION_INFORMATION";
    public static final String INVMOUSE_DRIVER_INF_DATE = "InvMouse__DRIVER_INF_DATE"; 
    public static final String INVMOUSE_NUMBER_OF_BUTTONS = "InvMouse__NUMBER_OF_BUTTONS";
    public static final String INVMOUSE_HARDWARE_ID = "InvMouse__HARDWARE_ID";
    public static final String INVMOUSE_LOCATION_PATH = "InvMouse__LOCATION_PATH";
    
    public static final String INVPRINTER_CAPTION = "InvPrinter__CAPTION";
    public static final String INVPRINTER_LOCATION = "InvPrinter__LOCATION";
    public static final String INVPRINTER_IS_SHARED_PRINTER = "InvPrinter__IS_SHARED_PRINTER";
    public static final String INVPRINTER_DRIVER_NAME = "InvPrinter__DRIVER_NAME";
    public static final String INVPRINTER_NETWORK = "InvPrinter__NETWORK";
    public static final String INVPRINTER_SERVER_NAME = "InvPrinter__SERVER_NAME";
    public static final String INVPRINTER_LOCAL = "InvPrinter__LOCAL";
    public static final String INVPRINTER_DEFAULT = "InvPrinter__DEFAULT";
    public static final String INVPRINTER_PRINTER_STATUS = "InvPrinter__PRINTER_STATUS";
    public static final String INVPRINTER_HORIZONTAL_RESOLUTION = "InvPrinter__HORIZONTAL_RESOLUTION";
    public static final String INVPRINTER_PORT_NAME = "InvPrinter__PORT_NAME";
    public static final String INVPRINTER_PRINTER_STATE = "InvPrinter__PRINTER_STATE";
    public static final String INVPRINTER_VERTICAL_RESOLUTION = "InvPrinter__VERTICAL_RESOLUTION";

    public static final String INVPROCESSOR_CLOCK_SPEED = "InvProcessor__CLOCK_SPEED";
    public static final String INVPROCESSOR_VOLTAGE_CAPABILITY = "InvProcessor__VOLTAGE_CAPABILITY";
    public static final String INVPROCESSOR_NO_OF_CORES = "InvProcessor__NO_OF_CORES";
    public static final String INVPROCESSOR_STEPPING = "InvProcessor__STEPPING";
    public static final String INVPROCESSOR_FAMILY = "InvProcessor__FAMILY";
    public static final String INVPROCESSOR_VERSION = "InvProcessor__VERSION";
    public static final String INVPROCESSOR_CHIP_SOCKET_TYPE = "InvProcessor__CHIP_SOCKET_TYPE";

    public static final String INVSERIALPORT_IS_BINARY_DATA_TRANSFERED = "InvSerialPort__IS_BINARY_DATA_TRANSFERED";
    public static final String INVSERIALPORT_DEVICE_ID = "InvSerialPort__DEVICE_ID";
    public static final String INVSERIALPORT_MAX_BAUD_RATE = "InvSerialPort__MAX_BAUD_RATE";

    public static final String INVMOTHERBOARD_VERSION = "InvMotherboard__VERSION";
    public static final String INVMOTHERBOARD_INSTALL_DATE = "InvMotherboard__INSTALL_DATE";
    public static final String INVMOTHERBOARD_HOSTING_BOARD = "InvMotherboard__HOSTING_BOARD";
    public static final String INVMOTHERBOARD_PART_NUMBER = "InvMotherboard__PART_NUMBER";
    public static final String INVMOTHERBOARD_MODEL = "InvMotherboard__MODEL";
    public static final String INVMOTHERBOARD_SECONDARY_BUS_TYPE = "InvMotherboard__SECONDARY_BUS_TYPE";
    public static final String INVMOTHERBOARD_SERIAL_NUMBER = "InvMotherboard__SERIAL_NUMBER";
    public static final String INVMOTHERBOARD_PRIMARY_BUS_TYPE = "InvMotherboard__PRIMARY_BUS_TYPE";
    public static final String INVMOTHERBOARD_PRODUCT = "InvMotherboard__PRODUCT";

    public static final String INVMAPPEDLOGICALDISK_ACCESS_MASK = "InvMappedLogicalDisk__ACCESS_MASK";
    public static final String INVMAPPEDLOGICALDISK_FREE_SPACE = "InvMappedLogicalDisk__FREE_SPACE";
    public static final String INVMAPPEDLOGICALDISK_SIZE = "InvMappedLogicalDisk__SIZE";
    public static final String INVMAPPEDLOGICALDISK_CONNECTION_STATE = "InvMappedLogicalDisk__CONNECTION_STATE";
    public static final String INVMAPPEDLOGICALDISK_PERSISTENT = "InvMappedLogicalDisk__PERSISTENT";
    public static final String INVMAPPEDLOGICALDISK_RESOURCE_TYPE = "InvMappedLogicalDisk__RESOURCE_TYPE";
    public static final String INVMAPPEDLOGICALDISK_FREE_SPACE_GB = "InvMappedLogicalDisk__FREE_SPACE_GB";
    public static final String INVMAPPEDLOGICALDISK_DEVICE_ID = "InvMappedLogicalDisk__DEVICE_ID";
    public static final String INVMAPPEDLOGICALDISK_REMOTE_PATH = "InvMappedLogicalDisk__REMOTE_PATH";
    public static final String INVMAPPEDLOGICALDISK_SIZE_GB = "InvMappedLogicalDisk__SIZE_GB";
    public static final String INVMAPPEDLOGICALDISK_FILE_SYSTEM = "InvMappedLogicalDisk__FILE_SYSTEM";
    public static final String INVMAPPEDLOGICALDISK_PROVIDER_NAME = "InvMappedLogicalDisk__PROVIDER_NAME";
    public static final String INVMAPPEDLOGICALDISK_DISPLAY_TYPE = "InvMappedLogicalDisk__DISPLAY_TYPE";
    public static final String INVMAPPEDLOGICALDISK_USER_NAME = "InvMappedLogicalDisk__USER_NAME";

    public static final String INVTPM_MANUFACTURER_VERSION = "InvTPM__MANUFACTURER_VERSION";
    public static final String INVTPM_IS_ACTIVATED = "InvTPM__IS_ACTIVATED";
    public static final String INVTPM_IS_OWNED = "InvTPM__IS_OWNED";
    public static final String INVTPM_SPEC_VERSION = "InvTPM__SPEC_VERSION";
    public static final String INVTPM_IS_ENABLED = "InvTPM__IS_ENABLED";

    public static final String INVHW_COMPONENT_TYPE = "InvHW__COMPONENT_TYPE";
    public static final String INVHW_DETECTED_TIME = "InvHW__DETECTED_TIME";
    public static final String INVHW_HW_NAME = "InvHW__HW_NAME";

    public static final String INVMANUFACTURER_MANUFACTURER_NAME = "InvManufacturer__MANUFACTURER_NAME";

    public static final String INVMANUFACTURER_MANUFACTURER_ID = "InvManufacturer__MANUFACTURER_ID";

    public static final String INVHWCOMPONENT_COMPONENT_DESC = "InvHWComponent__COMPONENT_DESC";
    public static final String INVHW_HW_ID = "InvHW__HW_ID";
    public static final String INVHWCOMPONENT_COMPUTER_ID = "InvHWComponent__COMPUTER_ID";
    public static final String INVHWCOMPONENT_DEVICE_ID = "InvHWComponent__DEVICE_ID";
    public static final String INVHWCOMPONENT_COMPONENT_STATUS_DESCRIPTION = "InvHWComponent__COMPONENT_STATUS_DESCRIPTION";
    public static final String INVHARDWARETYPE_DESCRIPTION = "InvHardwareType__DESCRIPTION";
    public static final String INVHWCOMPONENT_COMPONENT_STATUS = "InvHWComponent__COMPONENT_STATUS";

    /**
     * The SECURITY_ values are upper-case words with no table part, so they do not split on "__".
     * SECURITY_LICENSE_STATUS "LICENSE_STATUS" is a different key from LICENSE_STATUS
     * "licenseStatus".
     */
    public static final String SECURITY_LOGICAL_DRIVE = "LOGICAL_DRIVE";
    public static final String SECURITY_LOCK_STATUS = "LOCK_STATUS";
    public static final String SECURITY_ENCRYPTION_STATUS = "ENCRYPTION_STATUS";
    public static final String SECURITY_PROTECTION_STATUS = "PROTECTION_STATUS";
    public static final String SECURITY_ENCRYPTION_METHOD = "ENCRYPTION_METHOD";
    public static final String SECURITY_VOLUME_TYPE = "VOLUME_TYPE";
    public static final String SECURITY_RECOVERY_KEY_STATUS = "RECOVERY_KEY_STATUS";

    /**
     * SECURITY_VERSION_VALUE holds the same text as VERSION_VALUE, and SECURITY_MANUFACTURER_VALUE
     * holds the same text as MANUFACTURER_VALUE. Each pair is interchangeable wherever values are
     * compared, and changing only one member of a pair makes them diverge.
     */
    public static final String SECURITY_VERSION_VALUE = "VERSION";
    public static final String SECURITY_INSTALLATION_PATH = "INSTALLATION_PATH";
    public static final String SECURITY_LICENSE_STATUS = "LICENSE_STATUS";
    public static final String SECURITY_LAST_ACCESS_TIME = "LAST_ACCESS_TIME";
    public static final String SECURITY_MANUFACTURER_VALUE = "MANUFACTURER";
    public static final String SECURITY_ANTIVIRUS_NAME = "ANTIVIRUS_NAME";

    public static final String SECURITY_DOMAIN_PROFILE_STATUS = "DOMAIN_PROFILE_STATUS";
    public static final String SECURITY_STANDARD_PROFILE_STATUS = "STANDARD_PROFILE_STATUS";
    public static final String SECURITY_IS_EXTERNAL_FIREWALL_ENABLED = "IS_EXTERNAL_FIREWALL_ENABLED";
    public static final String SECURITY_PUBLIC_PROFILE_STATUS = "PUBLIC_PROFILE_STATUS";
    public static final String SECURITY_EXTERNAL_FIREWALL_NAME = "EXTERNAL_FIREWALL_NAME";
    public static final String SECURITY_FIREWALL_NAME = "FIREWALL_NAME";
    public static final String SECURITY_LAST_UPDATED_TIME = "LAST_UPDATED_TIME";

    /**
     * The drive-encryption keys match the SECURITY_ strings in order. LOGICAL_DRIVE_NAME sits
     * opposite LOGICAL_DRIVE and LOGICAL_DISK_TYPE sits opposite VOLUME_TYPE, while
     * LAST_UPDATED_TIME matches SECURITY_LAST_UPDATED_TIME from the firewall run.
     */
    public static final String MANUFACTURER = "manufacturer";
    public static final String LOGICAL_DRIVE_NAME = "logicalDriveName";
    public static final String LOCK_STATUS = "lockStatus";
    public static final String ENCRYPTION_STATUS = "encryptionStatus";
    public static final String PROTECTION_STATUS = "protectionStatus";
    public static final String LAST_UPDATED_TIME = "lastUpdatedTime";
    public static final String ENCRYPTION_METHOD = "encryptionMethod";
    /**
     * The value is "logiclDiskType", spelled as written. It differs from LOGICAL_DISK_DRIVE_TYPE
     * "logicalDiskDriveType".
     */
    public static final String LOGICAL_DISK_TYPE = "logiclDiskType";
    public static final String RECOVERY_KEY_STATUS = "recoveryKeyStatus";
    public static final String BITLOCKER_DETAILS = "bitLockerDetails";

    /**
     * The antivirus keys pair with SECURITY_ words: ANTIVIRUS_INSTALLED_PATH with
     * INSTALLATION_PATH, ANTIVIRUS_VERSION with VERSION, LAST_ACCESSED_TIME with LAST_ACCESS_TIME,
     * and ANTIVIRUS_NAME with ANTIVIRUS_NAME.
     */
    public static final String ANTIVIRUS_INSTALLED_PATH = "antiVirusInstalledPath";
    public static final String ANTIVIRUS_VERSION = "antiVirusVersion";

    public static final String MAC_FILEVAULT_DETAILS = "macFileVaultDetails";
    public static final String MAC_FILEVAULT_NAME = "fileVaultName";
    public static final String MAC_FILEVAULT_HAS_PRIVATE_KEY = "hasPrivateKey";
    public static final String MAC_FILEVAULT_HAS_INSTITUTIONAL_KEY = "hasInstitutionalKey";
    public static final String MAC_FILEVAULT_AUTHENTICATED_USERS = "authenticatedUsers";
    public static final String MAC_FILEVAULT_SUPPORT_AUTH_RESTART = "supportForAuthRestart";

    public static final String MAC_FIREWALL_DETAILS = "macFirewallDetails";
    /**
     * MAC_FIREWALL_NAME and FIREWALL_NAME both hold "firewallName". Values written under either
     * constant land on the same text key.
     */
    public static final String MAC_FIREWALL_NAME = "firewallName";
    public static final String MAC_FIREWALL_GLOBAL_STATE = "globalState";
    public static final String MAC_FIREWALL_STEALTH_ENABLED = "stealthEnabled";
    public static final String MAC_FIREWALL_ALLOW_DOWNLOAD_SIGNED = "allowDownloadSigned";

    public static final String LAST_ACCESSED_TIME = "lastAccessedTime";
    public static final String ANTIVIRUS_NAME = "antiVirusName";
    public static final String ANTIVIRUS_DETAILS = "antiVirusDetails";
    public static final String FIREWALL_NAME = "firewallName";
    public static final String FIREWALL_VERSION = "firewallVersion";
    public static final String PUBLIC_PROFILE_STATUS = "publicProfileStatus";
    public static final String EXTERNAL_FIREWALL_NAME = "externalFirewallName";
    public static final String WINDOWS_FIREWALL_DETAILS = "windowsFirewallDetails";
    public static final String INSTALLATION_PATH = "installationPath";
    public static final String EXTERNAL_FIREWALL_DETAILS = "externalFirewallDetails";
    public static final String DOMAIN_PROFILE_STATUS = "domainProfileStatus";
    /**
     * STANDARD_PROFILE_STATUS holds "privateProfileStatus", while SECURITY_STANDARD_PROFILE_STATUS
     * holds "STANDARD_PROFILE_STATUS". Use the value, not the name, when reading or writing this
     * key.
     */
    public static final String STANDARD_PROFILE_STATUS = "privateProfileStatus";
    public static final String IS_EXTERNAL_FIREWALL_ENABLED = "isExternalFirewallEnabled";

    /**
     * The camelCase keys for these video controller columns sit in the printer run above, and
     * INSTALL_DATE and DRIVER_VERSION have keys in the motherboard run. No run of camelCase keys
     * sits beside this group.
     */
    public static final String INVVIDEOCONTROLLER_HORIZONTAL_RESOLUTION = "InvVideoController__HORIZONTAL_RESOLUTION";
    public static final String INVVIDEOCONTROLLER_ADAPTER_RAM = "InvVideoController__ADAPTER_RAM";
    public static final String INVVIDEOCONTROLLER_VIDEO_PROCESSOR = "InvVideoController__VIDEO_PROCESSOR";
    public static final String INVVIDEOCONTROLLER_INSTALL_DATE = "InvVideoController__INSTALL_DATE";
    public static final String INVVIDEOCONTROLLER_DRIVER_VERSION = "InvVideoController__DRIVER_VERSION";
    public static final String INVVIDEOCONTROLLER_VERTICAL_RESOLUTION = "InvVideoController__VERTICAL_RESOLUTION";
    public static final String INVVIDEOCONTROLLER_COMPATIBILITY = "InvVideoController__COMPATIBILITY";

    /**
     * These five modem column strings run in the same order as the five modem keys below.
     * ATTACHED_TO_PORT sits opposite ATTACHED_TO "attachedTo".
     */
    public static final String INVPOTSMODEM_TYPE = "InvPOTSModem__TYPE";
    public static final String INVPOTSMODEM_ATTACHED_TO_PORT = "InvPOTSModem__ATTACHED_TO_PORT";
    public static final String INVPOTSMODEM_MAX_BAUD_RATE_TO_PHONE = "InvPOTSModem__MAX_BAUD_RATE_TO_PHONE";
    public static final String INVPOTSMODEM_MAX_BAUD_RATE_TO_PORT = "InvPOTSModem__MAX_BAUD_RATE_TO_PORT";
    public static final String INVPOTSMODEM_MODEL = "InvPOTSModem__MODEL";


    public static final String MODEM_TYPE = "modemType";
    public static final String ATTACHED_TO = "attachedTo";
    public static final String BAUD_RATE_TO_PHONE = "baudRateToPhone";
    public static final String BAUD_RATE_TO_PORT = "baudRateToPort";
    public static final String MODEM_MODEL = "modemModel";

    /**
     * The service keys have no column-style strings in this class. Each one starts with "service"
     * except LOGON_NAME "logonName".
     */
    public static final String SERVICE_COMPONENT_ID = "serviceComponentID";
    public static final String SERVICE_DISPLAY_NAME = "serviceDisplayName";
    public static final String SERVICE_DESCRIPTION = "serviceDescription";
    public static final String SERVICE_NAME = "serviceName";
    public static final String SERVICE_ID = "serviceID";
    public static final String SERVICE_PATH = "servicePath";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String SERVICE_START_MODE = "serviceStartMode";
    public static final String LOGON_NAME = "logonName";
    public static final String SERVICE_STATE = "serviceState";
    
    /*---- USER ACCOUNTS ----*/
    public static final String USER_COMPONENT_ID = "userComponentID";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String USER_FULL_NAME_WITH_DOMAIN = "userFullNameWithDomain";
    public static final String DESCRIPTION = "description";
    public static final String IS_DISABLED = "isDisabled";
    public static final String USER_DOMAIN = "userDomain";
    public static final String USER_FULL_NAME = "userFullName";
    public static final String IS_LOCAL_ACCOUNT = "isLocalAccount";
    public static final String IS_LOCKED_OUT = "isLockedOut";
    public static final String USER_NAME = "userName";
    public static final String USER_ID = "userID";
    public static final String IS_PASSWORD_CHANGEABLE = "isPasswordChangeable";
    public static final String PASSWORD_EXPIRES = "passwordExpires";
    public static final String IS_PASSWORD_REQUIRED = "isPasswordRequired";
    public static final String USER_SID = "userSID";
    public static final String USER_SID_TYPE = "userSidType";
    public static final String USER_STATUS = "userStatus";
    /**
     * ACTIVE, DEGRADED and DISABLED hold capitalised words and are separate from keys such as
     * IS_DISABLED "isDisabled". Comparing "disabled" with DISABLED by equals fails on case.
     */
    public static final String ACTIVE = "Active";
    public static final String DEGRADED = "Degraded";
    public static final String DISABLED = "Disabled";

    /*---- GROUPS ----*/
    public static final String GROUP_COMPONENT_ID = "groupComponentID";
    /**
     * Group keys mostly mirror the user keys with a "group" prefix, e.g. GROUP_SID "groupSID"
     * beside USER_SID "userSID". IS_LOCAL_GROUP and IS_LOCAL_ACCOUNT are separate texts.
     */
    public static final String GROUP_DESCRIPTION = "groupDescription";
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_ID = "groupID";
    public static final String GROUP_DOMAIN = "groupDomain";
    public static final String IS_LOCAL_GROUP = "isLocalGroup";
    public static final String GROUP_SID = "groupSID";
    public static final String GROUP_STATUS = "groupStatus";
    public static final String GROUP_INFO = "groupInfo";
    public static final String GROUP_MEMBERS_DETAILS = "groupMembersDetails";
    
    /*---- SHARED FOLDERS ----*/
    public static final String SHARED_USER_NAME = "sharedUserName";
    /**
     * The three access keys are separate texts, and nothing in this class ties one to another.
     */
    public static final String HAS_READ_ACCESS = "hasReadAccess";
    public static final String HAS_WRITE_ACCESS = "hasWriteAccess";
    public static final String HAS_FULL_CONTROL = "hasFullControl";
    public static final String SHARE_NAME = "shareName";
    public static final String SHARE_ID = "shareID";
    public static final String SHARE_PATH = "sharePath";
    public static final String MAX_ALLOWED = "maxAllowed";
    public static final String SHARE_DETAILS = "shareDetails";
    public static final String SHARED_PERMISSIONS_DETAILS = "sharedPermissionsDetails";

    /** -------SCAN HISTORY ------- */
    public static final String AUDIT_TIME           = "auditTime";
    /**
     * Two families of scan-history keys exist side by side: long ones such as HARDWARE_ADDED_COUNT
     * "hardwareAddedCount" and short ones such as HW_ADDED_COUNT "hwAddedCount". They never share
     * text, so a value stored under one family is not found under the other.
     */
    public static final String AUDIT_ID             = "auditID";
    public static final String HARDWARE_ADDED_COUNT         = "hardwareAddedCount";
    public static final String HARDWARE_REMOVED_COUNT       = "hardwareRemovedCount";
    public static final String SOFTWARE_ADDED_COUNT         = "softwareAddedCount";
    public static final String SOFTWARE_REMOVED_COUNT       = "softwareRemovedCount";
    public static final String SCAN_HISTORY_DETAILS         = "scanHistoryDetails";
    public static final String HW_ADDED_LIST          = "hwAddedList";
    public static final String HW_REMOVED_LIST        = "hwRemovedList";
    public static final String HW_ADDED_COUNT         = "hwAddedCount";
    public static final String HW_REMOVED_COUNT       = "hwRemovedCount";
    public static final String SW_ADDED_LIST          = "swAddedList";
    public static final String SW_REMOVED_LIST        = "swRemovedList";
    public static final String SW_ADDED_COUNT         = "swAddedCount";
    public static final String SW_REMOVED_COUNT       = "swRemovedCount";
    
    public static final String HARDWARE_ADDED_LIST    = "hardwareAddedList";
    public static final String HARDWARE_REMOVED_LIST  = "hardwareRemovedList";
    public static final String SOFTWARE_ADDED_LIST    = "softwareAddedList";
    public static final String SOFTWARE_REMOVED_LIST  = "softwareRemovedList";
    
    /**
     * These upper-case strings differ from camelCase keys of the same words, e.g.
     * HARDWARE_NAME_VALUE "HARDWARE_NAME" against HARDWARE_NAME "hardwareName". MANUFACTURER_VALUE
     * has the same text as SECURITY_MANUFACTURER_VALUE.
     */
    public static final String HARDWARE_NAME_VALUE    = "HARDWARE_NAME";
    public static final String MANUFACTURER_VALUE     = "MANUFACTURER";
    public static final String HARDWARE_TYPE_VALUE    = "HARDWARE_TYPE";
    public static final String MESSAGE_VALUE          = "MESSAGE";

    
    /**
     * LICENSE_TYPE_VALUE "LICENSE_TYPE" and LICENSE_TYPE "licenseType" name the same words in two
     * cases. VERSION_VALUE holds the same text as SECURITY_VERSION_VALUE.
     */
    public static final String LICENSE_TYPE_VALUE     = "LICENSE_TYPE";
    public static final String SOFTWARE_NAME_VALUE    = "SOFTWARE_NAME";
    public static final String VERSION_VALUE          = "VERSION";
    public static final String ACCESS_TYPE_VALUE      = "ACCESS_TYPE";
    public static final String INSTALLED_DATE_VALUE   = "INSTALLED_DATE";
    public static final String USAGE_VALUE            = "USAGE";
    
    /** -------WINDOWS STORE APPLICATIONS/DESKTOP APPLICATIONS CONSTANTS------ */
    public static final String SOFTWARE_MANUFACTURER        = "softwareManufacturer";
    public static final String SOFTWARE_NAME                = "softwareName";
    public static final String SOFTWARE_VERSION             = "softwareVersion";
    public static final String SOFTWARE_TYPE                = "softwareType";
    public static final String EDITION_TYPE                 = "editionType";
    public static final String ACCESS_TYPE                  = "accessType";
    /**
     * ACCESS_TYPE_STRING holds "accessTypeInString", a key separate from ACCESS_TYPE "accessType".
     * Setting one does not set the other.
     */
    public static final String ACCESS_TYPE_STRING           = "accessTypeInString";
    public static final String SOFTWARE_USAGE               = "softwareUsage";
    public static final String MESSAGE                      = "message";
    public static final String LAST_SCAN_INITIATED_TIME     = "lastScanInitiatedTime";
    public static final String LAST_SUCCESSFUL_SCAN_TIME    = "lastSuccessfulScanTime";
    public static final String LAST_LOGGED_USER             = "lastLoggedUser";
    public static final String CURRENT_LOGGED_USER          = "currentLoggedUser";
    
    public static final String TOTAL_INSTALLATIONS         = "totalInstallations";
    public static final String MANAGED_INSTALLATIONS       = "managedInstallations";
    public static final String LICENSE_OWNER               = "licenseOwner";
    
    /**
     * Three software-id texts exist: SOFTWARE_ID_VALUE "SOFTWARE_ID", SOFTWARE_ID "softwareID" and
     * PARENT_SOFTWARE_ID "parentSoftwareID". They differ in case or prefix, so none matches
     * another.
     */
    public static final String SOFTWARE_ID_VALUE           = "SOFTWARE_ID";
    
    public static final String LICENSE_DETAILS_ID = "licenseDetailsID";
    public static final String LICENSE_NAME = "licenseName";
    /**
     * This key is spelled "licencedTo" with a c, while the other license keys use "license". A
     * lookup using "licensedTo" does not match it.
     */
    public static final String LICENCED_TO = "licencedTo";
    public static final String NO_OF_COPIES_PURCHASED = "noOfCopiesPurchased";
    public static final String PURCHASED_DATE = "purchasedDate";
    public static final String EXPIRY_DATE = "expiryDate";
    public static final String INVOICE_FILE_NAME = "invoiceFileName";
    public static final String LICENSE_FILE_NAME = "licenseFileName";
    public static final String INVOICE_CANONICAL_PATH = "invoiceCanonicalPath";
    public static final String LICENSE_CANONICAL_PATH = "licenseCanonicalPath";
    public static final String REMARKS = "remarks";
    public static final String LICENSE_KEY = "licenseKey";
    public static final String MAPPED_COMPUTER_COUNT = "mappedComputerCount";
    public static final String COMPLIANCE_STATUS = "complianceStatus";
    public static final String COMPLIANCE_STATUS_TYPE = "complianceStatusType";
    public static final String LICENSE_DETAILS = "licenseDetails";
    public static final String IS_INVENTORY_SCAN_DONE = "isInventoryScanDone";

    public static final String DRIVE_NAME = "driveName";
    public static final String ALERT_TYPE = "alertType";

    /**
     * The alert strings come in pairs of a short code and an _ALERT name, e.g. PROHIBITED_SW and
     * PROHIBITED_SOFTWARE_ALERT. In the third pair, UNDER_LICENSE_ALERT comes before
     * UNDER_LICENSED, so the pairs cannot be read by position alone.
     */
    public static final String PROHIBITED_SW = "PROHIBITED_SW";
    public static final String PROHIBITED_SOFTWARE_ALERT = "PROHIBITED_SOFTWARE_ALERT";
    public static final String LIC_EXPIRED = "LIC_EXPIRED";
    public static final String EXPIRED_LICENSE_ALERT = "EXPIRED_LICENSE_ALERT";
    public static final String UNDER_LICENSE_ALERT = "UNDER_LICENSE_ALERT";
    public static final String UNDER_LICENSED = "UNDER_LICENSED";
    /**
     * COUNT, PARAM_NAME and SHOW_ALERT are lower-case camelCase keys beside the upper-case alert
     * codes. The three *_MESSAGE keys each hold the camelCase form of their own name.
     */
    public static final String COUNT = "count";
    public static final String PARAM_NAME = "paramName";
    public static final String SHOW_ALERT = "showAlert";
    public static final String EXPIRED_LICENSE_MESSAGE = "expiredLicenseMessage";
    public static final String UNDER_LICENSED_MESSAGE = "underLicensedMessage";
    public static final String PROHIBITED_SOFTWARE_MESSAGE = "prohibitedSoftwareMessage";

    public static final String PARENT_SOFTWARE_ID = "parentSoftwareID";
    public static final String STORE_ID = "storeID";
    public static final String STORE_NAME = "storeName";
    
    /**
     * SCAN_COMPLETED holds "scanCompleted", which differs from the status words SUCCESS and OK as
     * well as from IS_SCANNED.
     */
    public static final String SCAN_COMPLETED = "scanCompleted";
}
