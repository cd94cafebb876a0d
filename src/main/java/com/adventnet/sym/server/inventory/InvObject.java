/*
 * Defines the integer codes shared across the inventory module: error codes, migration and scan
 * states, change kinds, a class ID for each kind of inventoried object with its property IDs,
 * event and alert types, license states and packet types. Property IDs follow the pattern classID
 * * 100 + n, so BIOS (2) owns 201 to 209 and TPM (43) owns 4301 to 4308. Six static lookups turn a
 * class ID into the property ID that holds that class's name, identifier, description, status,
 * manufacturer or status text. Each lookup returns 0 when the class has no such property. No state
 * is kept; every member is a constant or a pure function of its argument.
 */
package com.adventnet.sym.server.inventory;

/**
 * Has no instance fields or instance methods, so callers use its members through the class name,
 * and any instance would carry no data.
 */
public class InvObject
{
    //Error codes
	public static final int RPC_ERROR=2001;
	/**
	 * Error codes run from 2001 to 2008 and share their numbers with the COMPUTER property IDs
	 * 2001 to 2008 further down. For example, ACCESS_ERROR and COMPUTER_CAPTION are both 2002, so
	 * only the context that reads a value tells which meaning applies.
	 */
	public static final int ACCESS_ERROR=2002;
	public static final int TIMEOUT_ERROR=2003;
	public static final int LOCK_ERROR=2004;
    public static final int NW_PROVIDER_ERROR=2005;
    public static final int CONTROL_BLOCK_ERROR=2006;
    public static final int NW_PATH_ERROR=2007;
    /**
     * 2008 is also COMPUTER_MODEL; the two sets of codes are told apart only by where the value is
     * used.
     */
    public static final int WMI_CONNECTION_ERROR = 2008;
    //Status for Migration
	public static final int MIGRATE_NOTDONE= 0;
    /**
     * Migration states are 0 for not done, 1 for success and 2 for failure. These three values do
     * not line up with the scan states below, where 0 means failure.
     */
    public static final int MIGRATE_SUCCESS=1;
    public static final int MIGRATE_FAILURE=2;
	/**
	 * Scan states run from -1 (not done) up to 2 (success), so a numeric comparison against
	 * SCAN_SUCCESS cannot stand in for these names. For example, SCAN_FAILURE is 0 and
	 * SCAN_INPROGRESS is 1.
	 */
	public static final int SCAN_NOTDONE=-1;
	public static final int SCAN_FAILURE=0;
    public static final int SCAN_INPROGRESS=1;
	public static final int SCAN_SUCCESS=2;
	/**
	 * Change kinds for inventory items take the values 1 to 4, with NEWLY_ADDED kept apart from
	 * ADDED as its own value.
	 */
	public static final int ADDED=1;
	public static final int MODIFIED=2;
	public static final int DELETED=3;
	public static final int NEWLY_ADDED = 4;
	/**
	 * Holds a string key whose text is the same as the constant's own name.
	 */
	public static final String PROPERTY_VALUE="PROPERTY_VALUE";
	/**
	 * OS is class ID 1, so its property IDs are 100 + n. For example, OS_VERSION is 1 * 100 + 2 =
	 * 102. The numbers 110 and 116 are not assigned in that range. No lookup method below handles
	 * class 1, so all six return 0 for it.
	 */
	public static final int OS=1;
	// Store the category of the Driver
    public static final int DRIVER_CATEGORY=5;
    // Scan mode
	public static final int FULL_SCAN = 1;
	/**
	 * The scan mode is 1 for a full scan and 0 for a diff scan.
	 */
	public static final int DIFF_SCAN =0;
	//Properties of OS
	public static final int OS_CAPTION=101;
	public static final int OS_VERSION=102;
	public static final int OS_SP=103;
	public static final int OS_MANUFACTURER=104;
	public static final int OS_TOTAL_VIRTMEM=105;
	public static final int OS_FREE_VIRTMEM=106;
	public static final int OS_TOTAL_VISIMEM=107;
	public static final int OS_FREE_VISIMEM=108;
    public static final int OS_SERIAL_NUMBER = 109;
    public static final int OS_REGISTERED_TO = 111;
    public static final int OS_DESCRIPTION = 112;
    public static final int OS_BUILD_NUMBER = 113;
    public static final int OS_SP_MAJOR_VERSION = 114;
    public static final int OS_SP_MINOR_VERSION = 115;
    public static final int OS_AS_SW = 117;
    public static final int OS_INSTALLED_DATE = 118;
    public static final int OS_SYSTEM_DRIVE = 119;
	public static final int OS_LANGUAGE=120;
	public static final int OS_LICENSE_STATUS=121;
	public static final int OS_LICENSE_TYPE=122;
	
	//Properties of Hardware 
	public static final int BIOS=2;
	public static final int BIOS_NAME=201;
	public static final int BIOS_MANUFACTURER=202;
	public static final int BIOS_VERSION=203;
	public static final int BIOS_STATUS=204;
	public static final int BIOS_RELEASE_DATE=205;
	public static final int BIOS_SERIAL_NUMBER=206;
    public static final int BIOS_CAPTION = 207;
    public static final int BIOS_SMBIOS_VERSION = 208;
    /**
     * FIRMWARE_TYPE has no BIOS prefix but is numbered 209, inside the BIOS range of 201 to 209.
     */
    public static final int FIRMWARE_TYPE = 209;

	/**
	 * PROCESSOR is class ID 3, with properties 301 to 313. It is one of the classes that every
	 * lookup except getHWStatusDescPropertyID can answer for.
	 */
	public static final int PROCESSOR=3;
	public static final int PROCESSOR_NAME=301;
	public static final int PROCESSOR_TYPE=302;
	public static final int PROCESSOR_SPEED=303;
	public static final int PROCESSOR_MANUFACTURER=304;
	public static final int PROCESSOR_STEPPING=305;
	public static final int PROCESSOR_FAMILY=306;
	public static final int PROCESSOR_SOCKET=307;
	public static final int PROCESSOR_VOLT=308;
	public static final int PROCESSOR_DESC=309;
    public static final int PROCESSOR_VERSION=310;
	public static final int PROCESSOR_STATUS=311;
	public static final int PROCESSOR_DEVICEID=312;
    public static final int PROCESSOR_CORES=313;
	
	/**
	 * LOGDISK is class ID 4, with properties 401 to 411. Its description and status are reachable
	 * through the lookups, but its manufacturer is not, so getManufacturerPropertyID returns 0 for
	 * it.
	 */
	public static final int LOGDISK=4;
	public static final int LOGDISK_NAME=401;
	public static final int LOGDISK_DESC=402;
	public static final int LOGDISK_TYPE=403;
	public static final int LOGDISK_MEDIATYPE=404;
	public static final int LOGDISK_FILESYSTEM=405;
	public static final int LOGDISK_SIZE=406;	
	public static final int LOGDISK_FREESPACE=407;
    public static final int LOGDISK_SERIAL_NUMBER=408;
	public static final int LOGDISK_STATUS=409;	
	public static final int LOGDISK_DEVICEID=410;
	public static final int LOGDISK_DISKDRIVEID=411;
    
    /**
     * KEYBOARD is class ID 5, the same number as DRIVER_CATEGORY above, so a lookup given 5
     * answers for KEYBOARD.
     */
    public static final int KEYBOARD=5;
	public static final int KEYBOARD_NAME=501;
	public static final int KEYBOARD_DESC=502;
	public static final int KEYBOARD_STATUS=503;
    public static final int KEYBOARD_DEVICEID=504;
    
    /**
     * SOUNDDEV is class ID 6, with properties 601 to 604. It has no description property, so
     * getHWDescPropertyID returns 0 for it.
     */
    public static final int SOUNDDEV=6;
	public static final int SOUNDDEV_NAME=601;
	public static final int SOUNDDEV_MANUFACTURER=602;
	public static final int SOUNDDEV_STATUS=603;
    public static final int SOUNDDEV_DEVICEID=604;
    
    /**
     * VIDEOCONT is class ID 7, with properties 701 to 710. It has no description or manufacturer
     * property, so those two lookups return 0 for it.
     */
    public static final int VIDEOCONT=7;
	public static final int VIDEOCONT_NAME=701;
	public static final int VIDEOCONT_COMPATABILITY=702;			 
	public static final int VIDEOCONT_RAM=703;			 
	public static final int VIDEOCONT_HORIRES=704;			
	public static final int VIDEOCONT_VERTRES=705;			
	public static final int VIDEOCONT_VERSION=706;			 
	public static final int VIDEOCONT_INSTALLDATE=707;			 
	public static final int VIDEOCONT_STATUS=708;
    public static final int VIDEOCONT_DEVICEID=709;
	public static final int VIDEOCONT_VIDEO_PROCESSOR=710;
    
    /**
     * POINTINGDEV is class ID 8, with properties 801 to 808.
     */
    public static final int POINTINGDEV=8;
	public static final int POINTINGDEV_NAME=801;
	public static final int POINTINGDEV_BUTTONS=802;	
	public static final int POINTINGDEV_HANDEDNESS=803;
	public static final int POINTINGDEV_MANUFACTURER=804;
	public static final int POINTINGDEV_INTERFACE=805;	
 	public static final int POINTINGDEV_TYPE=806;
 	public static final int POINTINGDEV_STATUS=807;
    public static final int POINTINGDEV_DEVICEID=808;
    
    /**
     * MODEM is class ID 9, with properties 901 to 908. It has no manufacturer property, so
     * getManufacturerPropertyID returns 0 for it.
     */
    public static final int MODEM=9;
	public static final int MODEM_NAME=901;
	public static final int MODEM_TYPE=902;
	public static final int MODEM_ATTCHEDTO=903;
	public static final int MODEM_PHONE_BAUDRATE=904;
	public static final int MODEM_PORT_BAUDRATE=905;	
	public static final int MODEM_MODEL=906;
	public static final int MODEM_STATUS=907;
    public static final int MODEM_DEVICEID=908;
    
    /**
     * IDE is class ID 10; 10 * 100 + 1 gives 1001 for IDE_NAME.
     */
    public static final int IDE=10;
    public static final int IDE_NAME=1001;
    public static final int IDE_MANUFACTURER=1002;
    public static final int IDE_STATUS=1003;
    public static final int IDE_DEVICEID=1004;

    /**
     * PCMCIA is class ID 11, with properties 1101 to 1106.
     */
    public static final int PCMCIA=11;
    public static final int PCMCIA_NAME=1101;
    public static final int PCMCIA_MANUFACTURER=1102;
    public static final int PCMCIA_ERRORCODE=1103;
    public static final int PCMCIA_USERCONFIG=1104;
    public static final int PCMCIA_STATUS=1105;
    public static final int PCMCIA_DEVICEID=1106;
    
    /**
     * CDROM is class ID 12. It has both a status code (1204) and a status text (1206).
     * getHWStatusPropertyID returns the first and getHWStatusDescPropertyID returns the second.
     */
    public static final int CDROM=12;
    public static final int CDROM_NAME=1201;
    public static final int CDROM_MANUFACTURER=1202;
    public static final int CDROM_DESC=1203;
    public static final int CDROM_STATUS=1204;
    public static final int CDROM_DEVICEID=1205;
    public static final int CDROM_STATUS_INFO=1206;
    
    /**
     * HARDDISK is class ID 13, with properties 1301 to 1311.
     */
    public static final int HARDDISK=13;
    public static final int HARDDISK_NAME=1301;
    public static final int HARDDISK_MANUFACTURER=1302;
    public static final int HARDDISK_DESC=1303;
    public static final int HARDDISK_STATUS=1304;
    public static final int HARDDISK_DEVICEID=1305;
    public static final int HARDDISK_SIZE=1306;
    public static final int HARDDISK_TOTAL_CYLINDERS=1307;
    public static final int HARDDISK_BYTES_PER_SECTOR=1308;
    public static final int HARDDISK_SECTOR_PER_TRACK=1309;
    public static final int HARDDISK_CAPTION=1310;
    public static final int HARDDISK_SERIAL_NUMBER=1311;
    
    /**
     * USB is class ID 14. Like CDROM, it has separate status (1403) and status text (1405)
     * properties.
     */
    public static final int USB=14;
    public static final int USB_NAME=1401;
    public static final int USB_MANUFACTURER=1402;
    public static final int USB_STATUS=1403;
    public static final int USB_DEVICEID=1404;
    public static final int USB_STATUS_INFO=1405;
    
    /**
     * USBHUB is class ID 15. It has no manufacturer property, so getManufacturerPropertyID returns
     * 0 for it, while its status text (1504) is reachable through getHWStatusDescPropertyID.
     */
    public static final int USBHUB=15;
    public static final int USBHUB_NAME=1501;
    public static final int USBHUB_STATUS=1502;
    public static final int USBHUB_DEVICEID=1503;
    public static final int USBHUB_STATUS_INFO=1504;
    
    /**
     * SERIALPORT is class ID 16. The number 1602 is not assigned, so its properties jump from 1601
     * to 1603.
     */
    public static final int SERIALPORT=16;
    public static final int SERIALPORT_NAME=1601;
    public static final int SERIALPORT_BINARY=1603;
    public static final int SERIALPORT_BAUDRATE=1604;
    public static final int SERIALPORT_STATUS=1605;
    public static final int SERIALPORT_DEVICEID=1606;
    
    /**
     * MONITOR is class ID 17, with properties 1701 to 1714. Class ID 18 follows directly, with no
     * class 19 defined.
     */
    public static final int MONITOR=17;
	public static final int MONITOR_NAME=1701;	
	public static final int MONITOR_TYPE=1702;		
	public static final int MONITOR_MANUFACTURER=1703;
	public static final int MONITOR_HEIGHT=1704;
	public static final int MONITOR_WIDTH=1705;
	public static final int MONITOR_STATUS=1706;
    public static final int MONITOR_DEVICEID=1707;
    public static final int MONITOR_HORIZONTAL_PIXELS=1708;
    public static final int MONITOR_VERTICAL_PIXELS=1709;
    public static final int MONITOR_PNP_DEVICE_ID=1710;
    public static final int MONITOR_SERIAL_NUMBER=1711;
    public static final int MONITOR_INSTALLED_WEEK=1712;
    public static final int MONITOR_INSTALLED_YEAR=1713;
    public static final int MONITOR_SIZE=1714;
    /**
     * SOFTWARE is class ID 18. Of the six lookups, only getManufacturerPropertyID handles it; the
     * others return 0 for it.
     */
    public static final int SOFTWARE=18;
    public static final int SOFTWARE_NAME=1801;
    public static final int SOFTWARE_VERSION=1802;
    public static final int SOFTWARE_MANUFACTURER=1803;
    public static final int SOFTWARE_INSTALLDATE=1804;
    public static final int SOFTWARE_PATH=1805;
    public static final int SOFTWARE_USAGE=1806;
    /**
     * The SOFTWARE IDs jump from 1806 to 1811, leaving 1807 to 1810 unassigned.
     */
    public static final int SOFTWARE_KEY=1811;
    public static final int SOFTWARE_LOCATION=1812;
    public static final int SOFTWARE_EDITION_TYPE=1813;
    public static final int INSTALLED_USERS_LOGIN=1814;
    public static final int SOFTWARE_ARCHITECTURE=1815;
    public static final int SOFTWARE_FAMILY=1816;
    public static final int INSTALLED_DATE_IN_STRING_FORMAT = 1817;
    /**
     * CERTIFICATE is class ID 47, with properties 4701 to 4716. None of the six lookups below
     * handles 47, so each returns 0 for it.
     */
    public static final int CERTIFICATE = 47;
    public static final int CERTIFICATE_SERIAL_NUMBER = 4701;
    public static final int STORE_NAME = 4702;
    public static final int ISSUED_TO = 4703;
    public static final int ISSUED_BY = 4704;
    public static final int ISSUER_FULLNAME = 4705;
    public static final int FRIENDLY_NAME = 4706;
    public static final int VALIDATE_START_DATE = 4707;
    public static final int EXPIRY_DATE = 4708;
    public static final int CERTIFICATE_VERSION = 4709;
    public static final int SIGNATURE_ALG_NAME = 4710;
    public static final int SIGNATURE_ALG_OID = 4711;
    public static final int CERTIFICATE_TYPE = 4712;
    public static final int CERTIFICATE_STATUS = 4713;
    public static final int CERTIFICATE_KEY_LENGTH = 4714;
    public static final int SIGNATURE_HASH_ALGORITHM = 4715;
    public static final int CERTIFICATE_SUBJECT = 4716;

    /**
     * DEVICE_DRIVER is class ID 42. getManufacturerPropertyID maps it to DEVICE_MANUFACTURER
     * (4204). getDeviceIDPropID does not handle it, so DEVICE_INSTANCE_ID is not returned as its
     * identifier and that lookup gives 0.
     */
    public static final int DEVICE_DRIVER = 42;
    public static final int DEVICE_INSTANCE_ID = 4201;
    public static final int DEVICE_NAME = 4202;
    public static final int DEVICE_TYPE = 4203;
    public static final int DEVICE_MANUFACTURER = 4204;
    public static final int DEVICE_LOCATION = 4205;
    public static final int DRIVER_PROVIDER = 4206;
    public static final int DRIVER_DATE = 4207;
    public static final int DRIVER_VERSION = 4208;
    public static final int DRIVER_DIGITAL_SIGNER = 4209;
    public static final int DEVICE_CLASS = 4210;
    public static final int DRIVER_INF_FILE_NAME = 4211;
    public static final int DRIVER_INSTALLED_DATE = 4212;
    public static final int DRIVER_PROBLEM_CODE = 4213;

    /**
     * COMPUTER is class ID 20. Its property IDs are listed out of numeric order, with 2017 to 2020
     * before 2001 to 2015, and 2016 is not assigned.
     */
    public static final int COMPUTER=20;
    public static final int HP_PRODUCT_NUMBER=2017;
	public static final int UUID=2018;
    public static final int MODEL_NUMBER = 2019;
	public static final int MAC_SIP_ENABLED = 2020;
    // Win32_ComputerSystem
    public static final int COMPUTER_STATE     = 2001;
    public static final int COMPUTER_CAPTION    = 2002;
    public static final int COMPUTER_DESC      = 2003;
    public static final int COMPUTER_DOMAIN    = 2004;
    public static final int COMPUTER_ROLE      = 2005;
    public static final int COMPUTER_IRSUPPORTED = 2006;
    public static final int COMPUTER_MANUFACTURER = 2007;
    public static final int COMPUTER_MODEL      = 2008;
    public static final int COMPUTER_NAME       = 2009;
    public static final int COMPUTER_PROCESSOR_COUNT = 2010;
    public static final int COMPUTER_TYPE       = 2011;
    public static final int COMPUTER_PHYMEMORY  = 2012;
    public static final int COMPUTER_STATUS     = 2013;
    public static final int COMPUTER_USER_NAME  = 2014;
    public static final int COMPUTER_PRIMARY_OWNER = 2015;

	/**
	 * NWADAPTER is class ID 22. The numbers 2211, 2216 and 2217 are not assigned.
	 * getDeviceIDPropID uses the MAC address (2202) as the adapter's identifier.
	 */
	public static final int NWADAPTER=22;
	public static final int NWADAPTER_NAME=2201;
	public static final int NWADAPTER_MACADDR=2202;
	public static final int NWADAPTER_DNSDOMAIN=2203;
	public static final int NWADAPTER_DNSHOST=2204;
	public static final int NWADAPTER_DHCPENABLED=2205;
    public static final int NWADAPTER_DHCPOBTAINED=2206;
    public static final int NWADAPTER_DHCPEXPIRES=2207;
    public static final int NWADAPTER_DHCPSERVER=2208;
	public static final int NWADAPTER_IPADDR=2209;
	public static final int NWADAPTER_IPGATEWAY=2210;
	public static final int NWADAPTER_IPSUBNET=2212;
	public static final int NWADAPTER_MANUFACTURER=2213;
	public static final int NWADAPTER_INDEX=2214;
    public static final int NWADAPTER_DHCP_SERVER_SEARCH_ORDER = 2215;
    public static final int NWADAPTER_NET_CONNECTION_STATUS = 2218;

	/**
	 * SYSTEM_ENCLOSURE is class ID 24. Its two property IDs are named for the computer rather than
	 * the enclosure, and no lookup below handles class 24.
	 */
	public static final int SYSTEM_ENCLOSURE = 24;
	public static final int COMPTYPE_CHASSISTYPE = 2401;
	public static final int COMP_ASSETTAG = 2402;

/**
 * PRINTER is class ID 25. getHWStatusPropertyID returns PRINTER_OVERALLSTATUS (2511) for it, not
 * PRINTER_STATUS (2508).
 */
public static final int PRINTER=25;
    public static final int PRINTER_NAME=2501;
    public static final int PRINTER_DRIVER=2502;
    public static final int PRINTER_PORTNAME=2503;
    public static final int PRINTER_HORIRES=2504;
    public static final int PRINTER_VERTRES=2505;
    public static final int PRINTER_LOCATION=2506;
	public static final int PRINTER_STATE=2507;
	public static final int PRINTER_STATUS=2508;
	public static final int PRINTER_SHARED=2509;
	public static final int PRINTER_SERVER=2510;
	public static final int PRINTER_OVERALLSTATUS=2511;
	public static final int PRINTER_DEVICEID=2512;
    public static final int PRINTER_DEFAULT = 2513;
    public static final int PRINTER_COMMENT = 2514;
    public static final int PRINTER_LOCAL = 2515;
    public static final int PRINTER_NETWORK = 2516;
	public static final int PRINTER_MANUFACTURER = 2517;

	/**
	 * BATTERY is class ID 26, with properties 2601 to 2604.
	 */
	public static final int BATTERY=26;
    public static final int BATTERY_NAME=2601;
    public static final int BATTERY_DESC=2602;
	public static final int BATTERY_STATUS=2603;
	public static final int BATTERY_DEVICEID=2604;
	
    /**
     * PHY_MEM is class ID 27 and has sparse property IDs: 2701, 2703 and 2708. Its tag (2708)
     * serves as the identifier in getDeviceIDPropID.
     */
    public static final int PHY_MEM=27;
	public static final int PHY_MEM_NAME=2701;
	public static final int PHY_MEM_TYPE=2703;
	public static final int PHY_MEM_TAG=2708;

    /**
     * PHY_MEM_ARR is class ID 28. PHY_MEM_ARR_TAGE (2807) serves as its identifier in
     * getDeviceIDPropID.
     */
    public static final int PHY_MEM_ARR=28;
	public static final int PHY_MEM_ARR_NAME=2801;
	public static final int PHY_MEM_ARR_TAGE=2807;

    /**
     * USER is class ID 29, with properties 2901 to 2915. None of the six lookups handles class 29.
     */
    public static final int USER=29;
    public static final int USER_ACC_TYPE=2901;
	public static final int USER_CAPTION=2902;
	public static final int USER_DESC=2903;
	public static final int USER_IS_DISABLED=2904;
	public static final int USER_DOMAIN=2905;
	public static final int USER_FULL_NAME=2906;
	public static final int USER_LOCAL_ACCOUNT=2907;
	public static final int USER_LOCKOUT=2908;
	public static final int USER_FNAME=2909;
	public static final int USER_PWD_CHANGEABLE=2910;
	public static final int USER_PWD_EXP=2911;
	public static final int USER_PWD_REQUIRED=2912;
	public static final int USER_SID=2913;
	public static final int USER_SID_TYPE=2914;
	public static final int USER_STATUS=2915;
	
	/**
	 * SHARE (30), SERVICE (31) and GROUP (32) are class IDs that none of the six lookups handles,
	 * so each lookup returns 0 for them.
	 */
	public static final int SHARE=30;
	public static final int SHARE_TYPE=3001;
	public static final int SHARE_PATH=3002;
	public static final int SHARE_DESC=3003;
	public static final int SHARE_USER_LIMIT=3004;
	public static final int SHARE_NAME=3005;
	
	public static final int SERVICE = 31;
	public static final int SERVICE_CAPTION = 3101;
	public static final int SERVICE_DESC = 3102;
	public static final int SERVICE_NAME = 3103;
	public static final int SERVICE_PATH_NAME = 3104;
	public static final int SERVICE_SERVICE_TYPE = 3105;
	public static final int SERVICE_START_MODE = 3106;
	public static final int SERVICE_START_NAME = 3107;
	public static final int SERVICE_STATE = 3108;
    
    public static final int GROUP=32;
    public static final int GROUP_DESC=3201;
    public static final int GROUP_STATUS=3202;
    public static final int GROUP_SID=3203;
    public static final int GROUP_NAME=3204;

    /**
     * PARALLEL_PORT is class ID 34. Having no name property, it uses its caption (3401) as the
     * name in getHWNamePropID.
     */
    public static final int PARALLEL_PORT=34;
    public static final int PARALLEL_PORT_CAPTION = 3401;
    public static final int PARALLEL_PORT_DEVICE_ID = 3402;
    public static final int PARALLEL_PORT_STATUS = 3403;

    /**
     * MOTHER_BOARD is class ID 36. SERIAL_NUMBER (3601) and HOSTING_BOARD (3606) lack the
     * MOTHER_BOARD prefix but sit in its range. PNP_DEVICE_ID (3609) is the identifier that
     * getDeviceIDPropID returns for this class.
     */
    public static final int MOTHER_BOARD=36;
	public static final int SERIAL_NUMBER = 3601;
    public static final int MOTHER_BOARD_MANUFACTURER = 3602;
    public static final int MOTHER_BOARD_MODEL = 3603;
    public static final int MOTHER_BOARD_PRODUCT = 3604;
    public static final int MOTHER_BOARD_PART_NUMBER = 3605;
    public static final int HOSTING_BOARD = 3606;
    public static final int MOTHER_BOARD_VERSION = 3607;
    public static final int MOTHER_BOARD_INSTALL_DATE = 3608;
    public static final int PNP_DEVICE_ID = 3609;
    public static final int PRIMARY_BUS_TYPE = 3610;
    public static final int SECONDARY_BUS_TYPE = 3611;
    public static final int MOTHER_BOARD_NAME = 3612;

    public static final int MOTHER_BOARD_STATUS = 3613;
    public static final int MOTHER_BOARD_DESC = 3614;

    /**
     * MAPPED_LOGICAL_DISK is class ID 37. Its local name (3701) serves as the name and its volume
     * serial number (3716) as the identifier. The provider name (3707) is what
     * getManufacturerPropertyID returns for it.
     */
    public static final int MAPPED_LOGICAL_DISK=37;
	public static final int MAPPED_LOGICAL_DISK_LOCAL_NAME   =3701;
	public static final int MAPPED_LOGICAL_DISK_CONNECTION_STATE =3702;
	public static final int MAPPED_LOGICAL_DISK_DESCRIPTION  =3703;
	public static final int MAPPED_LOGICAL_DISK_DISPLAY_TYPE =3704;
	public static final int MAPPED_LOGICAL_DISK_ACCESS_MASK =3705;
	public static final int MAPPED_LOGICAL_DISK_PERSISTENT  =3706;
	public static final int MAPPED_LOGICAL_DISK_PROVIDER_NAME =3707;
	public static final int MAPPED_LOGICAL_DISK_REMOTE_PATH =3708;
	public static final int MAPPED_LOGICAL_DISK_RESOURCE_TYPE =3709;
	public static final int MAPPED_LOGICAL_DISK_STATUS   =3710;
	public static final int MAPPED_LOGICAL_DISK_USER_NAME    =3711;
	public static final int MAPPED_LOGICAL_DISK_DEVICE_ID =3712;
	public static final int MAPPED_LOGICAL_DISK_FILE_SYSTEM =3713;
	public static final int MAPPED_LOGICAL_DISK_FREE_SPACE   =3714;
	public static final int MAPPED_LOGICAL_DISK_SIZE=3715;
	public static final int MAPPED_LOGICAL_DISK_VOLUME_SERIAL_NUMBER=3716;

    /**
     * TPM is class ID 43. The numbers 4303 to 4307 are not assigned, so TPM_MANUFACTURER is 4308.
     */
    public static final int TPM=43;
    public static final int TPM_DEVICE_ID = 4301;
    public static final int TPM_NAME = 4302;
    public static final int TPM_MANUFACTURER = 4308;

	/**
	 * Event types take the values 1 to 10, with each name a distinct value.
	 */
	public static final int HW_ADD=1;
	public static final int HW_REMOVE=2;
	public static final int ALLOWED_SW_INSTALL=3;
	public static final int ALLOWED_SW_UNINSTALL=4;
	public static final int PROHIBITED_SW_INSTALL=5;
	public static final int PROHIBITED_SW_UNINSTALL=6;
	public static final int SW_OVER_LICENSE=7;
	public static final int SW_LICENSE_EXPIRED=8;
	public static final int PROHIBITED_SW_PRESENCE=9;
	public static final int NEW_COMPUTER_ADDED=10;	
	
    /**
     * Some alert codes equal the event type above with the same stem, such as
     * PROHIBITED_SW_INSTALL_ALERT and PROHIBITED_SW_INSTALL, both 5. Others sit in the 10001 to
     * 10011 range, and device add and remove use 11001 and 11002.
     */
    public static final int NEW_DETECT_HW_ALERT=1;
	public static final int HW_ADD_ALERT=10001;
    public static final int HW_REMOVE_ALERT=2;
    public static final int DEVICE_ADDED=11001;
    public static final int DEVICE_REMOVED=11002;
	public static final int NEW_DETECT_SW_ALERT=3;
    public static final int ALLOWED_SW_INSTALL_ALERT=10004;
	public static final int ALLOWED_SW_UNINSTALL_ALERT=4;
	public static final int PROHIBITED_SW_INSTALL_ALERT=5;
	public static final int PROHIBITED_SW_UNINSTALL_ALERT=6;
	public static final int PROHIBITED_SW_PRESENCE_ALERT=9;
    public static final int SW_OVER_LICENSE_ALERT=10011;
	public static final int SW_UNDER_LICENSE_ALERT=7;
	public static final int SW_LICENSE_EXPIRED_ALERT=8;
	public static final int NEW_COMPUTER_ADDED_ALERT=10;
	
    //License status values
    public static final int IN_COMPLIANT_LICENSE = 2;
    /**
     * License states run from 0 (under licensed) through 1 (over licensed) to 2 (in compliance).
     */
    public static final int OVER_LICENSED = 1;
    public static final int UNDER_LICENSED = 0;
    //Windows packet in and out values
    public static final int SOFTWARE_NOTIFY = 1;
    /**
     * Packet type codes run from 1 to 8, except for FILE_TYPE_SCAN_DATA, which is 89. Some of
     * these values repeat further down.
     */
    public static final int USER_SPECIFIC_DATA = 2;
    public static final int DIFF_DATA_POPULATION = 3;
    public static final int DIFF_SOFTWARE_NOTIFICATION = 4;
    public static final int DIFF_USER_SPECIFIC_DATA = 5;
    public static final int FULL_JSON_DATA = 6;
    public static final int SERVICE_NOW_DATA = 8;
    /**
     * SOFTWARE_UNINSTALL_DATA is 6, the same value as FULL_JSON_DATA, so the two cannot be told
     * apart by number alone.
     */
    public static final int SOFTWARE_UNINSTALL_DATA = 6;
    /**
     * PROHIBITED_SOFTWARE_UNINSTALL_STATUS is 8, the same value as SERVICE_NOW_DATA.
     */
    public static final int PROHIBITED_SOFTWARE_UNINSTALL_STATUS = 8;
    /**
     * USER_ID is 0, the same value as the "not found" result of the lookups below.
     */
    public static final int USER_ID = 0;
    public static final int BLOCK_EXE_STATUS_DATA = 7;
    public static final int FILE_TYPE_SCAN_DATA = 89;

    
    /**
     * Returns the property ID that holds the display name for a hardware class ID. It walks an
     * if-else chain in which each class ID appears once, so the order of the tests does not change
     * the result. For example, NWADAPTER (22) gives NWADAPTER_NAME (2201), and PARALLEL_PORT (34)
     * gives its caption (3401).
     */
    public static int getHWNamePropID( int nClassID)
    {
        // 0 is never a property ID, since the smallest is 101, so a 0 result tells the caller that
        // the class has no name property. OS, SOFTWARE, USER, CERTIFICATE, DEVICE_DRIVER and the
        // other unlisted classes end here.
        int hwNameID = 0;
        
        if ( nClassID == InvObject.BIOS)
            hwNameID =  InvObject.BIOS_NAME;
        else if ( nClassID == InvObject.PROCESSOR)
            hwNameID =  InvObject.PROCESSOR_NAME; 
        else if ( nClassID == InvObject.LOGDISK)
            hwNameID =  InvObject.LOGDISK_NAME; 
        else if ( nClassID == InvObject.KEYBOARD)
            hwNameID =  InvObject.KEYBOARD_NAME; 
        else if ( nClassID == InvObject.SOUNDDEV)
            hwNameID =  InvObject.SOUNDDEV_NAME; 
        else if ( nClassID == InvObject.VIDEOCONT)
            hwNameID =  InvObject.VIDEOCONT_NAME; 
        else if ( nClassID == InvObject.POINTINGDEV)
            hwNameID =  InvObject.POINTINGDEV_NAME; 
        else if ( nClassID == InvObject.MODEM)
            hwNameID =  InvObject.MODEM_NAME; 
        else if ( nClassID == InvObject.IDE)
            hwNameID =  InvObject.IDE_NAME; 
        else if ( nClassID == InvObject.PCMCIA)
            hwNameID =  InvObject.PCMCIA_NAME; 
        else if ( nClassID == InvObject.CDROM)
            hwNameID =  InvObject.CDROM_NAME; 
        else if ( nClassID == InvObject.HARDDISK)
            hwNameID =  InvObject.HARDDISK_NAME; 
        else if ( nClassID == InvObject.USB)
            hwNameID =  InvObject.USB_NAME; 
        else if ( nClassID == InvObject.USBHUB)
            hwNameID =  InvObject.USBHUB_NAME; 
        else if ( nClassID == InvObject.SERIALPORT)
            hwNameID =  InvObject.SERIALPORT_NAME; 
        else if ( nClassID == InvObject.MONITOR)
            hwNameID =  InvObject.MONITOR_NAME; 
        else if ( nClassID == InvObject.COMPUTER)
            hwNameID =  InvObject.COMPUTER_NAME; 
        else if ( nClassID == InvObject.NWADAPTER)
            hwNameID =  InvObject.NWADAPTER_NAME; 
        else if ( nClassID == InvObject.PRINTER)
            hwNameID =  InvObject.PRINTER_NAME; 
        else if ( nClassID == InvObject.BATTERY)
            hwNameID =  InvObject.BATTERY_NAME;
        else if ( nClassID == InvObject.MOTHER_BOARD)
            hwNameID =  InvObject.MOTHER_BOARD_NAME;
        else if ( nClassID == InvObject.MAPPED_LOGICAL_DISK)
            hwNameID =  InvObject.MAPPED_LOGICAL_DISK_LOCAL_NAME;
        else if ( nClassID == InvObject.PHY_MEM)
            hwNameID =  InvObject.PHY_MEM_NAME;
        else if ( nClassID == InvObject.PHY_MEM_ARR)
            hwNameID =  InvObject.PHY_MEM_ARR_NAME;
        else if ( nClassID == InvObject.PARALLEL_PORT)
            hwNameID =  InvObject.PARALLEL_PORT_CAPTION;
        else if ( nClassID == InvObject.TPM)
            hwNameID =  InvObject.TPM_NAME;
        // Any class ID not matched above, including negative values and error codes, leaves the 0
        // set at the start.
        return hwNameID;
    }
    
    public static int getDeviceIDPropID(int nClassID) {
        // Stays 0 for any class not listed in the chain, such as SYSTEM_ENCLOSURE (24) or
        // DEVICE_DRIVER (42).
        int property = 0;
        
        if(nClassID == BIOS)
            property =  InvObject.BIOS_SERIAL_NUMBER; 
        else if(nClassID == PROCESSOR)
            property =  InvObject.PROCESSOR_DEVICEID; 
        else if(nClassID == LOGDISK)
            property =  InvObject.LOGDISK_DEVICEID; 
        else if(nClassID == KEYBOARD)
            property =  InvObject.KEYBOARD_DEVICEID; 
        else if(nClassID == SOUNDDEV)
            property =  InvObject.SOUNDDEV_DEVICEID; 
        else if(nClassID == VIDEOCONT)
            property =  InvObject.VIDEOCONT_DEVICEID; 
        else if(nClassID == POINTINGDEV)
            property =  InvObject.POINTINGDEV_DEVICEID; 
        else if(nClassID == MODEM)
            property =  InvObject.MODEM_DEVICEID; 
        else if(nClassID == IDE)
            property =  InvObject.IDE_DEVICEID;
        else if ( nClassID == InvObject.PCMCIA)
            property =  InvObject.PCMCIA_DEVICEID; 
        else if ( nClassID == InvObject.CDROM)
            property =  InvObject.CDROM_DEVICEID; 
        else if ( nClassID == InvObject.HARDDISK)
            property =  InvObject.HARDDISK_DEVICEID; 
        else if ( nClassID == InvObject.USB)
            property =  InvObject.USB_DEVICEID; 
        else if ( nClassID == InvObject.USBHUB)
            property =  InvObject.USBHUB_DEVICEID; 
        else if ( nClassID == InvObject.SERIALPORT)
            property =  InvObject.SERIALPORT_DEVICEID; 
        else if ( nClassID == InvObject.MONITOR)
            property =  InvObject.MONITOR_DEVICEID;
        else if(nClassID == InvObject.COMPUTER) {
            // COMPUTER_NAME (2009) is also what getHWNamePropID returns for COMPUTER, so for this
            // class the name and the identifier are the same property.
            property = InvObject.COMPUTER_NAME;
        } else if(nClassID == InvObject.NWADAPTER)
            property =  InvObject.NWADAPTER_MACADDR;
        else if ( nClassID == InvObject.PRINTER)
            property =  InvObject.PRINTER_DEVICEID; 
        else if ( nClassID == InvObject.BATTERY)
            property =  InvObject.BATTERY_DEVICEID;
        else if ( nClassID == InvObject.MOTHER_BOARD) {
            // PNP_DEVICE_ID (3609) lies in the MOTHER_BOARD range and identifies the board.
            property =  InvObject.PNP_DEVICE_ID;
        }  else if ( nClassID == InvObject.MAPPED_LOGICAL_DISK) {
            // For a mapped disk, the volume serial number (3716) identifies it, while its local
            // name (3701) serves as the name.
            property =  InvObject.MAPPED_LOGICAL_DISK_VOLUME_SERIAL_NUMBER;
        }  else if ( nClassID == InvObject.PHY_MEM) {
            // PHY_MEM_TAG (2708) identifies a memory module.
            property =  InvObject.PHY_MEM_TAG;
        }  else if ( nClassID == InvObject.PHY_MEM_ARR) {
            // PHY_MEM_ARR_TAGE (2807) identifies a memory array.
            property =  InvObject.PHY_MEM_ARR_TAGE;
        }
        else if ( nClassID == InvObject.PARALLEL_PORT)
            property =  InvObject.PARALLEL_PORT_DEVICE_ID;
        else if ( nClassID == InvObject.TPM)
            property =  InvObject.TPM_DEVICE_ID;

        // Returns 0 when nothing matched, the same sentinel the other lookups use.
        return property;
    }
    
    /**
     * Maps a class ID to its description property, returning directly from each branch. Eight
     * classes are covered: PROCESSOR, LOGDISK, KEYBOARD, CDROM, HARDDISK, BATTERY,
     * MAPPED_LOGICAL_DISK and MOTHER_BOARD. For example, HARDDISK (13) gives 1303.
     */
    public static int getHWDescPropertyID( int nClassID)
    {
        if ( nClassID == InvObject.PROCESSOR)
            return  InvObject.PROCESSOR_DESC; 
        else if ( nClassID == InvObject.LOGDISK)
            return  InvObject.LOGDISK_DESC; 
        else if ( nClassID == InvObject.KEYBOARD)
            return  InvObject.KEYBOARD_DESC; 
        else if ( nClassID == InvObject.CDROM)
            return  InvObject.CDROM_DESC; 
        else if ( nClassID == InvObject.HARDDISK)
            return  InvObject.HARDDISK_DESC; 
        else if ( nClassID == InvObject.BATTERY)
            return  InvObject.BATTERY_DESC;
        else if ( nClassID == InvObject.MAPPED_LOGICAL_DISK)
            return  InvObject.MAPPED_LOGICAL_DISK_DESCRIPTION;
        else if ( nClassID == InvObject.MOTHER_BOARD)
            return  InvObject.MOTHER_BOARD_DESC;
        // Any class without a description property here gets 0, including BIOS even though it has
        // BIOS_CAPTION.
        return 0;
    }

    /**
     * Maps a class ID to the property holding its status code, across twenty hardware classes.
     * PRINTER maps to its overall status (2511) rather than PRINTER_STATUS (2508).
     */
    public static int getHWStatusPropertyID( int nClassID) {

        if ( nClassID == InvObject.BIOS)
            return  InvObject.BIOS_STATUS; 
        else if ( nClassID == InvObject.PROCESSOR)
            return  InvObject.PROCESSOR_STATUS; 
        else if ( nClassID == InvObject.LOGDISK)
            return  InvObject.LOGDISK_STATUS; 
        else if ( nClassID == InvObject.KEYBOARD)
            return  InvObject.KEYBOARD_STATUS; 
        else if ( nClassID == InvObject.SOUNDDEV)
            return  InvObject.SOUNDDEV_STATUS; 
        else if ( nClassID == InvObject.VIDEOCONT)
            return  InvObject.VIDEOCONT_STATUS; 
        else if ( nClassID == InvObject.POINTINGDEV)
            return  InvObject.POINTINGDEV_STATUS; 
        else if ( nClassID == InvObject.MODEM)
            return  InvObject.MODEM_STATUS; 
        else if ( nClassID == InvObject.IDE)
            return  InvObject.IDE_STATUS;
        else if ( nClassID == InvObject.PCMCIA)
            return  InvObject.PCMCIA_STATUS; 
        else if ( nClassID == InvObject.CDROM)
            return  InvObject.CDROM_STATUS; 
        else if ( nClassID == InvObject.HARDDISK)
            return  InvObject.HARDDISK_STATUS; 
        else if ( nClassID == InvObject.USB)
            return  InvObject.USB_STATUS; 
        else if ( nClassID == InvObject.USBHUB)
            return  InvObject.USBHUB_STATUS; 
        else if ( nClassID == InvObject.SERIALPORT)
            return  InvObject.SERIALPORT_STATUS; 
        else if ( nClassID == InvObject.MONITOR)
            return  InvObject.MONITOR_STATUS;
        else if ( nClassID == InvObject.PRINTER)
            return  InvObject.PRINTER_OVERALLSTATUS; 
        else if ( nClassID == InvObject.BATTERY)
            return  InvObject.BATTERY_STATUS;
        else if ( nClassID == InvObject.MOTHER_BOARD)
            return  InvObject.MOTHER_BOARD_STATUS;
        else if ( nClassID == InvObject.MAPPED_LOGICAL_DISK)
            return  InvObject.MAPPED_LOGICAL_DISK_STATUS;
        // COMPUTER and PARALLEL_PORT are not listed above, so they reach this 0 although
        // COMPUTER_STATUS and PARALLEL_PORT_STATUS exist.
        return 0;
    }
    
    /**
     * Maps a class ID to its manufacturer property. Unlike the other lookups, it also answers for
     * SOFTWARE (1803), DEVICE_DRIVER (4204) and TPM (4308). MAPPED_LOGICAL_DISK maps to its
     * provider name (3707).
     */
    public static int getManufacturerPropertyID( int nClassID) {

        if ( nClassID == InvObject.BIOS)
            return  InvObject.BIOS_MANUFACTURER; 
        else if ( nClassID == InvObject.PROCESSOR)
            return  InvObject.PROCESSOR_MANUFACTURER; 
        else if ( nClassID == InvObject.SOUNDDEV)
            return  InvObject.SOUNDDEV_MANUFACTURER; 
        else if ( nClassID == InvObject.POINTINGDEV)
            return  InvObject.POINTINGDEV_MANUFACTURER; 
        else if ( nClassID == InvObject.IDE)
            return  InvObject.IDE_MANUFACTURER;
        else if ( nClassID == InvObject.PCMCIA)
            return  InvObject.PCMCIA_MANUFACTURER; 
        else if ( nClassID == InvObject.CDROM)
            return  InvObject.CDROM_MANUFACTURER; 
        else if ( nClassID == InvObject.HARDDISK)
            return  InvObject.HARDDISK_MANUFACTURER; 
        else if ( nClassID == InvObject.USB)
            return  InvObject.USB_MANUFACTURER; 
        else if ( nClassID == InvObject.MONITOR)
            return  InvObject.MONITOR_MANUFACTURER;
        else if ( nClassID == InvObject.COMPUTER)
            return  InvObject.COMPUTER_MANUFACTURER;
        else if ( nClassID == InvObject.NWADAPTER)
            return  InvObject.NWADAPTER_MANUFACTURER;
        else if ( nClassID == InvObject.SOFTWARE)
            return  InvObject.SOFTWARE_MANUFACTURER;
       else if ( nClassID == InvObject.MOTHER_BOARD)
            return  InvObject.MOTHER_BOARD_MANUFACTURER;
       else if ( nClassID == InvObject.MAPPED_LOGICAL_DISK)
           return  InvObject.MAPPED_LOGICAL_DISK_PROVIDER_NAME;
       else if ( nClassID == InvObject.PRINTER) {
            // PRINTER_MANUFACTURER is 2517, the last PRINTER property.
            return InvObject.PRINTER_MANUFACTURER;
        }
        else if ( nClassID == InvObject.TPM) {
            return InvObject.TPM_MANUFACTURER;
        }
       else if ( nClassID == InvObject.DEVICE_DRIVER) {
            // DEVICE_DRIVER's manufacturer is DEVICE_MANUFACTURER (4204), not a DRIVER_ property;
            // DRIVER_PROVIDER (4206) is not returned here.
            return InvObject.DEVICE_MANUFACTURER;
        }
        // KEYBOARD, VIDEOCONT, MODEM, USBHUB, SERIALPORT, BATTERY and the other unlisted classes
        // return 0 here.
        return 0;
    }

    /**
     * Maps a class ID to its status text property, a separate property from the status code that
     * getHWStatusPropertyID returns. Only three classes are covered. For example, USB (14) gives
     * USB_STATUS_INFO, 14 * 100 + 5 = 1405.
     */
    public static int getHWStatusDescPropertyID( int nClassID)
    {
        if ( nClassID == InvObject.CDROM)
            return  InvObject.CDROM_STATUS_INFO; 
        else if ( nClassID == InvObject.USBHUB)
            return  InvObject.USBHUB_STATUS_INFO; 
        else if ( nClassID == InvObject.USB)
            return  InvObject.USB_STATUS_INFO;
        // Every class except CDROM, USBHUB and USB gets 0, meaning it has no status text property.
        return 0;
    }    
}
