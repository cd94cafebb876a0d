/*
 * Shared constant values for the software package module: integer codes for package kinds, install
 * and uninstall phases, architectures, filter and config phases, conflict actions, license types
 * and self-service ticket states, plus string keys for request parameters, database column names
 * and display labels. Classes that implement this interface, such as SDSuggestionHandler, read
 * these names unqualified. Several keys hold the same text under different names, so editing one
 * string can make it drift from, or collide with, its twin.
 */
package com.adventnet.sym.server.swpackage;

public interface SDConstants {

    /**
     * Package kind codes are not contiguous: the Debian code is 8, not 5, so checks over these
     * codes cannot assume a 1 to 5 range.
     */
    int MSI_PACKAGE = 1;
    int EXE_PACKAGE = 2;
    int MAC_PACKAGE = 3;
    int UBUNTU_PACKAGE = 4;
    int DEBIAN_PACKAGE = 8;

    /**
     * These operation type codes start at 0, unlike most other code groups here, which start at 1.
     */
    int INSTALL_TYPE = 0;
    int UNINSTALL_TYPE = 1;
    int DEPENDENCY_TYPE = 2;

    int X32_ARCHITECTURE = 1;
    int X64_ARCHITECTURE = 2;

    //FILTER_TYPES
    int PRE_INSTALL_FILTERS = 1;
    int POST_INSTALL_FILTERS = 2;
    int PRE_UNINSTALL_FILTERS = 3;
    int POST_UNINSTALL_FILTERS = 4;

    /**
     * Action codes for a detected conflict; the strings PROCEED_INSTALL and the others further
     * down are display labels, not these codes.
     */
    int UNINSTALL_AND_PROCEED_INSTALLATION = 1;
    int PROCEED_INSTALLATION = 2;
    int SKIP_INSTALLATION = 3;
    int KILL_AND_PROCEED_INSTALLATION = 4;
    int WAIT_INSTALLATION = 5;

    String UNINSTALL_DETAILS = "un_ins_details";

    //parameters
    String ACTION = "action";
    String INDEX = "index";
    String TYPE = "filter_type";
    String CONFIG_NAME = "CONFIG_NAME";
    String CONFIG_ID = "config_id";

    String ACTION_CONFIG_TYPE = "action_config_type";

    String COMPARATOR = "comparator";

    //Software Check
    String SOFTWARE_FILTER = "software_filter";
    String SW_NAME = "sw_name";
    String SW_NAME_COMPARATOR = "sw_name_comp";
    String SW_VERSION = "sw_version";
    String SW_VER_COMPARATOR = "sw_version_comp";

    //Application Dependency
    //sw_name in above cases.
    String SW_VERSION_DB = "sw_Version";
    /**
     * These database keys differ from SW_VERSION and SW_VER_COMPARATOR only in letter case, so
     * they cannot stand in for them in case-sensitive lookups such as JSONObject keys.
     */
    String SW_VER_COMPARATOR_DB = "sw_Version_Comp";

    //Key Exist
    String REGISTRY_KEY_FILTER = "registry_exits_filter";
    String HEADER_KEY = "header_key";
    String SUB_KEY = "sub_key";
    String VALUE_NAME = "value_name";

    //DB PArams
    String HEADER_KEY_DB = "header_key";
    /**
     * These database keys hold exactly the same text as HEADER_KEY, SUB_KEY and VALUE_NAME.
     */
    String SUB_KEY_DB = "sub_key";
    String VALUE_NAME_DB = "value_name";
//Key Check

    String REGISTRY_VALUE_FILTER = "registry_check_filter";
    String DATA_TYPE = "data_type";
    String VALUE_DATA = "value_data";
    String REG_VALUE_TO_COMPARE = "reg_value_to_compare";

    //DB PArams
    String DATA_TYPE_DB = "data_type";
    String VALUE_DATA_DB = "value_data";
    String REG_VALUE_TO_COMPARE_DB = "reg_value_to_compare";

    //File Check
    String FF_FILTER = "ff_filter";
    String PATH = "ff_path";
    String FILE_FILTER_TYPE = "path_type";

    //db params
    String FILE_FILTER_TYPE_DB = "ff_type";
    String DISCSPACE_FILTER = "diskspace_check_filter";
    String SPACE_SIZE = "required_space";
    String DRIVE_LETTER = "disk_letter";

    //db params
    String DRIVE_LETTER_DB = "drive_letter";
    String PROCESS_FILTER = "process_check_filter";
    String PROCESS_NAME = "process_name";
    String PROCESS_ACTION = "killprocess_action";

    ///Script
    String SCRIPT_FILTER = "script_filter";
    String SCRIPT_NAME = "script_name";
    String ARGUMENTS = "script_arguments";
    String ENABLE_EXIT_CODE = "enabled_exit_code";
    String EXIT_CODE = "exit_code";

    //db params
    String SCRIPT_NAME_DB = "script_name";
    String ARGUMENTS_DB = "arguments";
    String ENABLE_EXIT_CODE_DB = "exit_Code_Enabled";
    String EXIT_CODE_DB = "exitCode";

    //Software Uninstall
    String UNINS_SW_NAME = "sw_name";
    /**
     * UNINS_SW_NAME and UNINS_SW_VERSION share their text with SW_NAME and SW_VERSION, so
     * uninstall details and software-check parameters use the same JSON keys.
     */
    String UNINS_SW_VERSION = "sw_version";
    String UNINS_STRING = "un_ins_string";
    String SILENT_SWITCH = "silent_switch";
    String IGNORE_FAILURE = "ignore_failure";

    String FILTER_CLASS = "filterClass";
    String FILTER_VALUE = "filterValue";
    String FILTER_PARAMS = "filter_params";

    String COLUMN_ID = "col_id";
    String SW_NAME_FOR_VERSION = "sw_name_for_version";

    /**
     * These are read by SDSuggestionHandler.getSuggestData: the search_type value picks the branch
     * and is compared case-insensitively against the three search values below.
     */
    String SEARCH_CHAR = "search_char";
    String SEARCH_TYPE = "search_type";
    String VERSION_SEARCH = "version";
    String UNINS_STRING_SEARCH = "unins_string";
    /**
     * This is the same text as SILENT_SWITCH, so the search type value and the uninstall parameter
     * key cannot be told apart by value.
     */
    String SILENT_SWITCH_SEARCH = "silent_switch";

    String PORTAL_DIR = "portal";
    String SWD_DIR = "swd";

    String PUBLISH_XML_NAME = "windows_publisher.xml";

    String PROCEED_INSTALL = "Proceed Installation";
    String SKIP_INSTALL = "Skip Installation";
    String KILL_PROCEED_INSTALL = "Kill Process and Proceed Installation";
    String WAIT_UNTIL_END = "Waiting for process to end";

    String SOFTWARE_NAME = "Software Name";
    String REGISTRY_KEY = "Registry Key/Value";
    String REGISTRY_DATA_VALUE = "Data on Registry Value";
    String FILE_FOLDER = "File Folder";

    int FREE_LICENSE_TYPE_PACKAGE = 2;
    int COMMERCIAL_LICENSE_TYPE_PACKAGE = 1;
    int UNKNOWN_LICENSE_TYPE_PACKAGE = 0;

    int REQUEST_POST_SUCCESS = 0;
    int REQUEST_POST_FAILED = 1;

    /*SSP Actions*/
    int SSP_APPROVAL_REQUEST_ACTION = 1;
    int SSP_APPROVAL_RESEND_ACTION = 2;
    int SSP_APPROVAL_CANCEL_ACTION = 3;

    /* Approval Statuses*/
    String PENDING_APPROVAL = "Pending Approval";
    String APPROVED = "Approved";
    String DENIED = "Denied";
    String DELETED = "Deleted";
    String CLOSEDWITHNOSTATUS = "ClosedWithNoStatus";

    /* SSP Ticket Statuses*/
    String TICKET_OPEN = "open";
    String TICKET_CLOSE = "closed";

    int TICKET_OPENED = 0;
    int TICKET_CLOSED = 1;

    /* Ticket approval statuses*/
    int TICKET_REQUESTED = 0;
    /**
     * Approval codes jump from 1 to 4, so no constant here uses 2 or 3.
     */
    int TICKET_PENDING_APPROVAL = 1;
    int TICKET_APPROVED = 4;
    int TICKET_DENIED = 5;
    int TICKET_DELETED = 6;
    int TICKET_CLOSED_WITH_NOAPPROVALSTATUS = 7;

    /**
     * Config phase codes reuse the values 1 to 4 of the filter phase codes above, in the same
     * pre/post install/uninstall order, so a value from one group matches the same phase in the
     * other.
     */
    int PRE_INSTALL_CONFIGS = 1;
    int POST_INSTALL_CONFIGS = 2;
    int PRE_UNINSTALL_CONFIGS = 3;
    int POST_UNINSTALL_CONFIGS = 4;

    String DEPLOYMENT_TYPE = "deployment_type";
    String PROCESSING_ACTION = "processing_action";
    String ACTION_TYPE = "action_type";

    //Types
    int CHECK_SOFTWARE = 1;
    int CHECK_REG_KEY = 2;
    int CHECK_REG_DATA = 3;
    int CHECK_FILE_FOLDER = 4;
    int CHECK_PROCESS = 5;
    int CHECK_DISK = 6;
    int UNINSTALL_SOFTWARE = 7;

    String KILL_PROCESS_CONFIG = "kill_process_config";
    String UNINSTALL_SOFTWARE_CONFIG = "uninstall_software_config";

    int UPTODATE = 0;
    int YETTOUPDATE = 1;

    /**
     * These are positions within a package record: the name sits at index 0 and the id at 1, which
     * differs from the order in which the constants are declared.
     */
    int PACKAGE_ID_IDX = 1;
    int PACKAGE_NAME_IDX = 0;
    int PACKAGE_TYPE_IDX = 2;
    int PACKAGE_APPROVAL_IDX = 3;
}
