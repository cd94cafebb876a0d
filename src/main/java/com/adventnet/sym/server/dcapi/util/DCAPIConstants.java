/*
 * Central table of fixed strings for the API layer: response key words, the two status words,
 * numeric error codes held as strings, and the readable texts that go with them. Codes and texts
 * are grouped by feature area in blocks, and within a block a code and its text are linked only by
 * a shared name stem, such as ERROR_MOVE_CATEGORY_CODE and ERROR_MOVE_CATEGORY_MESSAGE. Every
 * field is a static final literal, so each is a compile-time constant that the Java compiler
 * copies into any class reading it, and a changed value reaches those classes only after they are
 * recompiled.
 */
package com.adventnet.sym.server.dcapi.util;

/**
 * All members are static, so they are read through the class name; the code ranges 1010–1035,
 * 6001–6006, 6020–6027, 6501, 7001, 10003, 15000–15005 and 20001–20028 do not overlap, so each
 * code value names exactly one constant.
 */
public class DCAPIConstants {
	
	/**
	 * The status words are plain strings, so comparisons need equals rather than ==, and they are
	 * case-sensitive: "success" would not match SUCCESS.
	 */
	public static final String FAILED = "Failed";
	public static final String SUCCESS = "Success";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_DESCRIPTION = "error_description";
	
	/**
	 * Codes are digit strings, not ints, so numeric comparison needs Integer.parseInt first;
	 * compared as strings, "15000" sorts before "6001" because '1' precedes '6'.
	 */
	public static final String TEMPLATE_NOT_AVAILABLE = "6001";
	public static final String USER_NOT_IN_ROLE_FOR_CONFIG = "6002";
	public static final String UNKNOWN_ERROR_CONFIG = "6003";
	public static final String MANDATORY_FIELD_NOT_AVAIL = "6004";
	
	/**
	 * This block uses 15000–15005 for table and report access, while the two 6xxx codes placed at
	 * its end, 6005 and 6006, continue the 6001–6004 series above.
	 */
	public static final String TABLE_ID_NULL = "15000";
	public static final String MODULE_ID_NULL = "15001";
	public static final String USER_RESTRICTED_TO_MODULE = "15002";
	public static final String TABLE_NOT_AVAILABLE = "15003";
	public static final String CONSENT_NOT_ENABLED = "15004";
	public static final String NOT_SUPPORTED_FOR_MSP = "15005";
	public static final String USER_TEMPLATE_NOT_SUPPORTED = "6005";
	public static final String INVALID_TARGET_TYPE = "6006";

	/**
	 * Agent-install codes 6020–6025 match by stem the *_DESC texts further down, from
	 * COMPUTER_NAME_EMPTY_DESC to UNKNOWN_ERROR_IN_AGENT_INSTALL_DESC, in the same order.
	 */
	public static final String COMPUTER_NAME_EMPTY = "6020";
	public static final String DOMAIN_NAME_EMPTY = "6021";
	public static final String MAC_SETTINGS_NOT_CONFIGURED = "6022";
	public static final String LINUX_SETTINGS_NOT_CONFIGURED = "6023";
	public static final String AD_DOMAIN_NOT_AVAILABLE = "6024";
	public static final String UNKNOWN_ERROR_IN_AGENT_INSTALL = "6025";
	
	/**
	 * 6026 and 6027 have no text constant of the same stem in this class.
	 */
	public static final String FREE_EDITION_EXCEEDED = "6026";
	public static final String LICENSE_LIMIT_EXCEEDED = "6027";

	

	
	//Text Constants
	
	public static final String TEMPLATE_ID_IS_EMPTY = "Template Id is Empty or invalid";
	/**
	 * Neither template text carries the _DESC suffix used by the agent texts, so its link to a
	 * code is by meaning only.
	 */
	public static final String INVALID_TEMPLATE_ID = "Invalid Template_id.";
	public static final String USER_NOT_CONTAIN_CONFIG_WRITE_ROLE_DESC = "User is not authenticated to add Configuration"; 
	public static final String UNKNOWN_ERROR_CONFIG_DESC = "Unknown error while deploying configuration.";
	public static final String PLATFORM_NAME_IS_EMPTY = "OS Name is Empty or invalid";
	/**
	 * These two texts pair by stem with codes 6005 and 6006; the suffix to search for is _STR, not
	 * _DESC or _MESSAGE.
	 */
	public static final String USER_TEMPLATE_NOT_SUPPORTED_STR = "Deploying user template to specific users not supported";
	public static final String INVALID_TARGET_TYPE_STR = "invalid target type";
	
	/**
	 * Texts for codes 15000–15005 follow the same order, each named as the code's name plus
	 * _MESSAGE.
	 */
	public static final String TABLE_ID_NULL_MESSAGE = "TableID is not present in the request";
	/**
	 * The text delivered for code 15001 refers to the TableID, not to a module.
	 */
	public static final String MODULE_ID_NULL_MESSAGE = "TableID is invalid";
	public static final String USER_RESTRICTED_TO_MODULE_MESSAGE = "User does not have privileges over this table";
	public static final String TABLE_NOT_AVAILABLE_MESSAGE = "Table is not available in this version";
	public static final String CONSENT_NOT_ENABLED_MESSAGE = "Report API Consent not enabled. Please enable and continue";
	public static final String NOT_SUPPORTED_FOR_MSP_MESSAGE = "Report API not available for MSP yet..!";
	
	//Inventory API - Software Specific
	
	//Error Codes
	public static final String ERROR_MOVE_LICENSE_TYPE_CODE = "1010";
	/**
	 * The inventory software codes run 1010 to 1035 without gaps, and the error-message block
	 * below lists one text per code in the same order.
	 */
	public static final String ERROR_MOVE_CATEGORY_CODE = "1011";
	public static final String ERROR_MOVE_ACCESS_TYPE_CODE = "1012";
	public static final String ERROR_UNINSTALL_SOFTWARE_CODE = "1013";
	public static final String ERROR_PROHIBIT_SOFTWARE_CODE = "1014";
	public static final String ERROR_WHITELIST_SOFTWARE_CODE = "1015";
	public static final String ERROR_REMOVE_BLOCKED_POLICY_CODE = "1016";
	public static final String ERROR_INITIATE_WARRANTY_SCAN_CODE = "1017";
	public static final String ERROR_GET_WARRANTY_INFO_CODE = "1018";
	/**
	 * The stem INITATE_SCAN_FOR_COMPUTER recurs letter for letter in the matching error and
	 * success message names.
	 */
	public static final String ERROR_INITATE_SCAN_FOR_COMPUTER_CODE = "1019";
	public static final String ERROR_INITIATE_SCAN_FOR_ALL_COMPUTERS_CODE = "1020";
	public static final String ERROR_SCHEDULE_INVENTORY_SCAN_CODE = "1021";
	public static final String ERROR_ADD_METERING_RULE_CODE = "1022";
	public static final String ERROR_DELETE_METERING_RULE_CODE = "1023";
	public static final String ERROR_ENABLE_METERING_RULE_CODE = "1024";
	public static final String ERROR_DISABLE_METERING_RULE_CODE = "1025";
	public static final String ERROR_ADD_LICENSE_CODE = "1026";
	public static final String ERROR_CREATE_SOFTWARE_GROUP_CODE = "1027";
	public static final String ERROR_ADD_SOFTWARES_TO_GROUP_CODE = "1028";
	public static final String ERROR_DELETE_SOFTWARE_GROUP_CODE = "1029";
	public static final String ERROR_CREATE_SOFTWARE_CATEGORY_CODE = "1030";
	public static final String ERROR_UNINSTALL_NOT_SUPPORTED_CODE = "1031";
	public static final String ERROR_SOFTWARE_GROUP_NOT_FOUND_CODE= "1032";
	public static final String ERROR_SOFTWARE_CATEGORY_NOT_FOUND_CODE= "1033";
	public static final String ERROR_PROXY_NOT_CONFIGURED_CODE= "1034";
	public static final String ERROR_SOFTWARE_NOT_FOUND_CODE= "1035";

	//Error Messages
	public static final String ERROR_MOVE_LICENSE_TYPE_MESSAGE = "Problem in assigning license type for the for the given softwares.";
	/**
	 * Because the order mirrors the codes exactly, the n-th text here belongs to the n-th code
	 * above; 1010 maps to the first line, 1035 to the last.
	 */
	public static final String ERROR_MOVE_CATEGORY_MESSAGE = "Problem in moving softwares to given category.";
	public static final String ERROR_MOVE_ACCESS_TYPE_MESSAGE = "Problem in assigning access type for the given software.";
	public static final String ERROR_UNINSTALL_SOFTWARE_MESSAGE = "Problem in initiating unistallation for the given software.";
	public static final String ERROR_PROHIBIT_SOFTWARE_MESSAGE = "Problem in prohibiting the given softwares.";
	public static final String ERROR_WHITELIST_SOFTWARE_MESSAGE = "Problem in whitelisting the given softwares.";
	public static final String ERROR_REMOVE_BLOCKED_POLICY_MESSAGE = "Unable to remove the give policy from blocking.";
	public static final String ERROR_INITIATE_WARRANTY_SCAN_MESSAGE = "Could not fetch warranty for the given devices from their manufacturers website.";
	public static final String ERROR_GET_WARRANTY_INFO_MESSAGE = "Could not fetch warranty for the given machine from the database.";
	public static final String ERROR_INITATE_SCAN_FOR_COMPUTER_MESSAGE = "Problem in initiating inventory scan for the given devices.";
	public static final String ERROR_INITIATE_SCAN_FOR_ALL_COMPUTERS_MESSAGE = "Problem in initiating inventory scan for all the computers.";
	public static final String ERROR_SCHEDULE_INVENTORY_SCAN_MESSAGE = "Unable to schedule inventory scan for given time.";
	public static final String ERROR_ADD_METERING_RULE_MESSAGE = "Could not create new metering rule for given inputs.";
	public static final String ERROR_DELETE_METERING_RULE_MESSAGE = "Unable to remove the given metering rules.";
	public static final String ERROR_ENABLE_METERING_RULE_MESSAGE = "Could not enable the given metering rules.";
	public static final String ERROR_DISABLE_METERING_RULE_MESSAGE = "Could not disable the given metering rules.";
	public static final String ERROR_ADD_LICENSE_MESSAGE = "Problem in associating the given license information.";
	public static final String ERROR_CREATE_SOFTWARE_GROUP_MESSAGE = "Could not create new software group.";
	public static final String ERROR_ADD_SOFTWARES_TO_GROUP_MESSAGE = "Problem in adding the softwares to given group.";
	public static final String ERROR_DELETE_SOFTWARE_GROUP_MESSAGE = "Could not remove the given software group.";
	public static final String ERROR_CREATE_SOFTWARE_CATEGORY_MESSAGE = "Problem in creating new software category";
	/**
	 * The msi extension appears only as wording; nothing in this class checks a file extension.
	 */
	public static final String ERROR_UNINSTALL_NOT_SUPPORTED_MESSAGE = "Uninstallation supported only for software that can be uninstalled with msi extension.";
	public static final String ERROR_SOFTWARE_GROUP_NOT_FOUND_MESSAGE = "Given software group is not found in database. PLease provide correct group name.";
	public static final String ERROR_SOFTWARE_CATEGORY_NOT_FOUND_MESSAGE = "Given software category is not found in database. PLease provide correct software category name.";
	public static final String ERROR_PROXY_NOT_CONFIGURED_MESSAGE = "Proxy has not been configured for the network. Please configure proxy.";
	/**
	 * Pairs with ERROR_SOFTWARE_NOT_FOUND_CODE (1035), though this name joins SOFTWARE and NOT
	 * without an underscore, so a search on the code's stem misses it.
	 */
	public static final String ERROR_SOFTWARENOT_FOUND_MESSAGE = "Given software is not found in database. PLease provide correct software name.";
	
	//Success Messages 
	public static final String SUCCESS_MOVE_LICENSE_TYPE_MESSAGE = "Successfully assigned license type for the for the given softwares.";
	/**
	 * Success texts exist for the operations of codes 1010–1030, in the same order; the stems of
	 * 1031–1035 have none.
	 */
	public static final String SUCCESS_MOVE_CATEGORY_MESSAGE = "Successfully moved softwares to given category.";
	public static final String SUCCESS_MOVE_ACCESS_TYPE_MESSAGE = "Successfully assigned access type for the given softwares.";
	public static final String SUCCESS_UNINSTALL_SOFTWARE_MESSAGE = "Successfully initiated unistallation for the given software.";
	public static final String SUCCESS_PROHIBIT_SOFTWARE_MESSAGE = "Successfully moved the given softwares to prohibited state.";
	public static final String SUCCESS_WHITELIST_SOFTWARE_MESSAGE = "Successfully whitelisted the given softwares.";
	public static final String SUCCESS_REMOVE_BLOCKED_POLICY_MESSAGE = "Successfully unblocked the executables.";
	public static final String SUCCESS_INITIATE_WARRANTY_SCAN_MESSAGE = "Successfully initiated warranty scan for the given devices.";
	public static final String SUCCESS_GET_WARRANTY_INFO_MESSAGE = "Successfully fetched warranty information for the given computers.";
	public static final String SUCCESS_INITATE_SCAN_FOR_COMPUTER_MESSAGE = "Successfully initiated inventory scan for the given devices.";
	public static final String SUCCESS_INITIATE_SCAN_FOR_ALL_COMPUTERS_MESSAGE = "Successfully initiated inventory scan for all the computers.";
	public static final String SUCCESS_SCHEDULE_INVENTORY_SCAN_MESSAGE = "Successfully schdeuled inventory scan for given time.";
	public static final String SUCCESS_ADD_METERING_RULE_MESSAGE = "Successfully created new metering rule for given inputs.";
	public static final String SUCCESS_DELETE_METERING_RULE_MESSAGE = "Successfully removed the given metering rules.";
	public static final String SUCCESS_ENABLE_METERING_RULE_MESSAGE = "Successfully enabled the given metering rules.";
	public static final String SUCCESS_DISABLE_METERING_RULE_MESSAGE = "Successfully disabled the given metering rules.";
	public static final String SUCCESS_ADD_LICENSE_MESSAGE = "Successfully associated the given license information.";
	public static final String SUCCESS_CREATE_SOFTWARE_GROUP_MESSAGE = "Successfully created new software group.";
	public static final String SUCCESS_ADD_SOFTWARES_TO_GROUP_MESSAGE = "Successfully added the softwares to given group.";
	public static final String SUCCESS_DELETE_SOFTWARE_GROUP_MESSAGE = "Successfully removed the given software group.";
	public static final String SUCCESS_CREATE_SOFTWARE_CATEGORY_MESSAGE = "Successfully created new software category";
	
	
	
	/**
	 * Texts for agent-install codes 6020–6025, one per code, in code order.
	 */
	public static final String COMPUTER_NAME_EMPTY_DESC = "Computer Name is Empty";
	public static final String DOMAIN_NAME_EMPTY_DESC = "Domain Name is Empty";
	public static final String MAC_SETTINGS_NOT_CONFIGURED_DESC = "Mac Agent Settings is not Configured";
	public static final String LINUX_SETTINGS_NOT_CONFIGURED_DESC = "Linux Agent Settings is not Configured";
	public static final String AD_DOMAIN_NOT_AVAILABLE_DESC = "Mentioned Domain name is not added in Desktop Central";
	public static final String UNKNOWN_ERROR_IN_AGENT_INSTALL_DESC = "Unknown error occurred while initiating Agent Installation";
	
	
	
	/**
	 * 6501 pairs by stem with UNKNOWN_ERROR_RO_DESC further down and is the only code constant in
	 * the remote-office group.
	 */
	public static final String UNKNOWN_ERROR_RO = "6501";

	/**
	 * From here to DIS_SERVER_FOR_ENTERPRISE_EDITION the texts have no code constant of their own,
	 * so this class does not fix which code accompanies them.
	 */
	public static final String INVALID_REPLICATION_ID_DESC = "Replication Policy is not available";
	
	

	
	public static final String INVALID_HTTP_PORT_DESC = "Provide a valid port number in Distribution server HTTP port !";
	public static final String INVALID_HTTPS_PORT_DESC = "Provide a valid port number in Distribution server HTTPS port !";
	public static final String INVALID_DOMAIN_NETBIOS_NAME_DESC = "Provide a valid Domain Netbios Name";
	public static final String INVALID_COMPUTER_NAME_DESC = "Computer name should not contain any special characters";
	public static final String INVALID_FQDN_DNS_NAME_DESC = "FQDN/DNS name should not contain any special characters";
	/**
	 * The accepted color qualities 4, 8, 16 and 24 and the compression values zero or one exist
	 * here only as display text.
	 */
	public static final String INVALID_COLOR_QUALITY_DESC = "ColorQuality type should be either '4' or '8' or '16' or '24'.";
	public static final String INVALID_COMPRESSION_TYPE_DESC = "Compression type should be zero or one.";
	public static final String INVALID_PROXY_SERVER_DESC = "Proxy Server name should not contain any special characters";
	public static final String NO_LOCAL_OFFICE_NAME_DESC = "Remote office name -  'Local Office' is not allowed";
	/**
	 * The limits of 100 characters for a remote office name and 250 for its description live only
	 * in the wording; nothing here enforces them, so a changed limit needs the text edited to
	 * match.
	 */
	public static final String REMOTE_OFFICE_LENGTH_EXCEEDED = "Remote Office name should not exceed 100 characters";
	public static final String DS_IP_INVALID = "Distribution Server IP Address is invalid";
	/**
	 * At runtime the escaped tail becomes a backslash followed by a double quote, so the listed
	 * forbidden characters end with those two; CUSTOMER_NAME_INVALID_CHAR holds the same list.
	 */
	public static final String INVALID_BRANCH_OFFICE_NAME_DESC ="Remote Office Name can not contain any of the following characters: %/:;?*'<>|&#\\\"";
	/**
	 * Each of these five texts names the missing field in parentheses, such as computer_name
	 * inside ds_params, and ends with a trailing space that is part of the value.
	 */
	public static final String EMPTY_DS_DOMAIN_NETBIOS_NAME_DESC = "Domain Netbios name (domain_netbios_name) is missing in Distribution Server params(ds_params) ";
	public static final String EMPTY_DS_COMPUTER_NAME_DESC = "Computer Name(computer_name) is missing in Distribution Server params(ds_params) ";
	public static final String EMPTY_DS_IP_ADDRESS_DESC = "IP Address (ip_address) is missing in Distribution Server params(ds_params) ";
	public static final String EMPTY_DS_HTTP_PORT_DESC = "Http Port (http_port) is missing in Distribution Server params(ds_params) ";
	public static final String EMPTY_DS_HTTPS_PORT_DESC = "Https Port (https_port) is missing in Distribution Server params(ds_params) ";
	public static final String EMPTY_BRANCH_OFFICE_NAME_DESC = "Remote Office Name is not mentioned";
	public static final String INVALID_BRANCH_OFFICE_NAME_LENGTH_DESC = "Provide a valid Remote Office Name";
	public static final String REMOTE_OFFICE_DESC_LENGTH_EXCEED = "Remote Office Description should not exceed 250 characters";
	public static final String REMOTE_OFFICE_ALREADY_EXISTS = "Remote Office Already Exists";
	/**
	 * The proxy texts name fields inside proxy_info and the RDS texts fields inside rds_settings,
	 * in the same parenthesised style, but without the trailing space of the ds_params texts.
	 */
	public static final String EMPTY_PROXY_HOST_NAME_DESC = "Proxy Host name (proxy_host) is missing in Proxy Information(proxy_info)";
	public static final String EMPTY_PROXY_PORT_DESC = "Proxy Port(proxy_port) is missing in Proxy Information(proxy_info)";
	public static final String EMPTY_PROXY_USERNAME_DESC = "User name for Proxy Server (username) is missing in Proxy Information(proxy_info)";
	public static final String EMPTY_PROXY_PASSWORD_DESC = "Password for Proxy Server (password) is missing in Proxy Information(proxy_info)";
	public static final String EMPTY_COMPRESSION_DESC = "Compression is missing in RDS Settings(rds_settings)";
	public static final String EMPTY_COLOR_QUALITY_DESC= "Color quality is missing in RDS Settings(rds_settings)";
	public static final String UNKNOWN_ERROR_RO_DESC= "Unknown Error Occured while creating Remote Offices";
	/**
	 * The value has two spaces between HTTPS and Ports, and any exact comparison against it must
	 * include both.
	 */
	public static final String HTTP_HTTPS_PORT ="Distribution Server HTTP and HTTPS  Ports cannot be the same";
	public static final String INVALID_PROXY_PORT ="Provide a valid port number in Proxy Server Port number";
	public static final String DOMAIN_NAME_CANNOT_BE_FQDN ="Distribution Server name cannot be a FQDN!";
	
	public static final String DIS_SERVER_FOR_ENTERPRISE_EDITION ="Distribution Server is available only in Enterprise Edition";
	
	//CustomerAPI
	public static final String CUSTOMER_CREATION_FAILED = "7001";
	/**
	 * The customer block's single code, CUSTOMER_CREATION_FAILED (7001), sits just above; every
	 * text from here to MOBILEDEVICE_NOT_FREE_EDITION has no code of its own, and 7001 pairs with
	 * CUSTOMER_CREATION_FAILED_DESC.
	 */
	public static final String CUSTOMER_NAME_MANDATORY_DESC = "Customer name is mandatory";
	/**
	 * The limits stated in these texts are 50 characters for name, email, door number, street,
	 * landmark, city, state and country; 250 for company and description; 100 for website; 30 for
	 * landline and fax; 20 for postal code.
	 */
	public static final String CUSTOMER_NAME_LENGTH_LIMIT = "Customer Name should not exceed 50 characters";
	/**
	 * Because the value contains %/, passing it as the pattern to String.format would throw
	 * UnknownFormatConversionException, so it has to be used as plain text; the same holds for
	 * INVALID_BRANCH_OFFICE_NAME_DESC.
	 */
	public static final String CUSTOMER_NAME_INVALID_CHAR = "Customer Name can not contain any of the following characters: %/:;?*'<>|&#\\\"";
	public static final String COMPANY_NAME_LENGTH_LIMIT = "Company Name should not exceed 250 characters";
	/**
	 * This value ends with a period, while CG_DESC_EXCEED_MSG states the same 250 limit without
	 * one, so the two strings are not equal.
	 */
	public static final String DESCRIPTION_LENGTH_LIMIT = "Description should not exceed more than 250 characters.";
	public static final String EMAILID_LENGTH_LIMIT = "Email ID cannot exceed 50 characters";
	public static final String INVALID_CUSTOMER_EMAIL = "Specify a valid Email-ID";
	public static final String WEBSITE_LENGTH_LIMIT = "Website cannot exceed 100 characters";
	public static final String DOOR_NO_LENGTH_LIMIT = "Door No. cannot exceed 50 characters";
	public static final String STREET_LENGTH_LIMIT = "Street cannot exceed 50 characters";
	public static final String LANDMARK_LENGTH_LIMIT = "Landmark cannot exceed 50 characters";
	public static final String CITY_LENGTH_LIMIT = "City cannot exceed 50 characters";
	public static final String POSTALCODE_LENGTH_LIMIT = "PostalCode cannot exceed 20 characters";
	public static final String INVALID_POSTALCODE = "Specify a valid Postal Code";
	public static final String STATE_LENGTH_LIMIT = "State cannot exceed 50 characters";
	public static final String COUNTRY_LENGTH_LIMIT = "Country cannot exceed 50 characters";
	public static final String LANDLINE_LENGTH_LIMIT = "Landline cannot exceed 30 characters";
	public static final String FAX_LENGTH_LIMIT = "Fax cannot exceed 30 characters";
	public static final String INVALID_LANDLINE = "Specify a valid Landline";
	public static final String INVALID_FAX = "Specify a valid fax";
	
	public static final String CUSTOMER_EMAIL_MANDATORY_DESC = "Customer Email ID is mandatory";
	public static final String COMPUTER_LIMIT_INVALID_DESC = "Mentioned Computer Limit is invalid";
	public static final String MOBILE_DEVICE_LIMIT_INVALID_DESC = "Mentioned Mobile device limit is invalid";
	public static final String CUSTOMER_CREATION_FAILED_DESC = "Unknown error occured while creating the customers";
	public static final String DS_ALREADY_MAPPED_WITH_RO ="The distribution server specified has already been added in a remote office";
	public static final String COMPUTER_LIMIT_NOT_FREE_EDITION = "Computers limit cannot be allocated in a Free Edition";
	public static final String MOBILEDEVICE_NOT_FREE_EDITION = "Mobile devices limit cannot be allocated in a Free Edition";
	
	//Deprecated discovery API
	public static final String API_DISCOVER_DEPRECATED = "10003";
	/**
	 * Code 10003 is shared by two texts told apart by the _COMMON and _INTEG suffixes; both point
	 * to version 1.3.
	 */
	public static final String API_DISCOVER_DEPRECATED_DESC_COMMON = "Requested API has been deprecated in versions lower than 1.3. Use the API in Version 1.3";
	public static final String API_DISCOVER_DEPRECATED_DESC_INTEG = "Requested API has been deprecated in versions lower than 1.3. Upgrade the app to proceed";
	
	//Custom group API
	public static final String CONTACT_SUPPORT_WITH_LOGS = "20001";
	/**
	 * Each custom-group code has a text named as the code plus _MSG; the codes cover 20001–20028,
	 * with 20023 placed between 20018 and 20019.
	 */
	public static final String CONTACT_SUPPORT_WITH_LOGS_MSG = "Unable to perform the operation currently";
	public static final String METHOD_NOT_PERMITED = "20002";
	public static final String METHOD_NOT_PERMITED_MSG = "This method is not permitted";
	public static final String NO_MANAGED_DOMAIN_CODE = "20003";
	public static final String NO_MANAGED_DOMAIN_CODE_MSG = "No managed domain(s) available";
	public static final String CG_NAME_ALREADY_EXIST = "20004";
	public static final String CG_NAME_ALREADY_EXIST_MSG = "Group name already exists";
	public static final String NOT_VALIED_DOAMIN = "20005";
	public static final String NOT_VALIED_DOAMIN_MSG = "This domain is not a managed domain";
	public static final String DOMAIN_DONT_HAVE_MANAGED_COMPUTER = "20006";
	/**
	 * Texts with %s take one argument through String.format; for example this pattern with "corp"
	 * gives "No computers are available under corp", and shown unformatted it would display the
	 * raw %s.
	 */
	public static final String DOMAIN_DONT_HAVE_MANAGED_COMPUTER_MSG = "No computers are available under %s";
	public static final String INVALID_ADUSER_NAME = "20007";
	public static final String INVALID_ADUSER_NAME_MSG = "User(s) not found in Active Directory";
	public static final String INVALID_COMPUTER_NAME = "20008";
	/**
	 * INVALID_COMPUTER_NAME_MSG and RESOURCE_NOT_IN_CG_MSG hold identical text, so only the code
	 * constant distinguishes 20008 from 20022.
	 */
	public static final String INVALID_COMPUTER_NAME_MSG = "Resources do not belong to %s";
	public static final String UNBALE_TO_ADD_MEMEBER = "20009";
	public static final String UNBALE_TO_ADD_MEMEBER_MSG = "Unable to add resource(s) to %s";
	public static final String UNBALE_TO_REMOVE_MEMEBER = "20010";
	public static final String UNBALE_TO_REMOVE_MEMEBER_MSG = "Unable to remove resource(s) from %s";
	public static final String CG_EMPTY_FIELD = "20011";
	public static final String CG_EMPTY_FIELD_MSG = "Group name should not be empty";
	public static final String NO_CG_FOUND = "20012";
	public static final String NO_CG_FOUND_MSG = "No custom groups found";
	public static final String COMPUTER_PRESENT_IN_OTHER_GROUP = "20013";
	public static final String COMPUTER_PRESENT_IN_OTHER_GROUP_MSG = "Resource already exists in another custom group";
	public static final String INVALID_CG_NAME = "20014";
	/**
	 * The space-separated characters are the permitted specials for a group name; the list is text
	 * only, and no pattern in this class enforces it.
	 */
	public static final String INVALID_CG_NAME_MSG = "! ~ $ ^ ( ) - _ + = { } [ ] . are the permissible special characters for a custom group name";
	public static final String CG_NAME_DOESNT_EXIST = "20015";
	public static final String CG_NAME_DOESNT_EXIST_MSG = "%s does not exist";
	public static final String CG_NOT_BELONG_TO_STATIC = "20016";
	public static final String CG_NOT_BELONG_TO_STATIC_MSG = "%s does not belong to static category";
	public static final String CG_NOT_BELONG_TO_UNIQUE = "20017";
	public static final String CG_NOT_BELONG_TO_UNIQUE_MSG = "%s does not belong to static unique category";
	public static final String CG_TYPE_EMPTY_FIELD = "20018";
	public static final String CG_TYPE_EMPTY_FIELD_MSG = "Group type should not be empty";
	/**
	 * 20023 sits out of numeric order beside the other group-type check, 20018, while 20019–20022
	 * follow below.
	 */
	public static final String CG_TYPE_NOT_VALID = "20023";
	/**
	 * The single %s receives the rejected type; Computers and Users are named as the two accepted
	 * values.
	 */
	public static final String CG_TYPE_NOT_VALID_MSG = "%s is an invalid group type. It should be either Computers or Users";
	/**
	 * The six success texts from here to CG_RESPONSE_SUCCESS have no code; the first five take one
	 * %s argument and the first three wrap it in single quotes, so "Sales" renders as 'Sales' has
	 * been created successfully.
	 */
	public static final String CG_CREATED = "'%s' has been created successfully";
	public static final String CG_MODIFIED = "'%s' has been updated successfully";
	public static final String CG_DELETED = "'%s' has been deleted successfully";
	public static final String CG_RESOURCE_ADDED = "Resource(s) have been added to %s successfully";
	public static final String CG_RESOURCE_REMOVED = "Resource(s) have been removed from %s successfully";
	public static final String CG_RESPONSE_SUCCESS = "Operation has been completed successfully";
	public static final String CG_DYNAMIC_NOT_SUPPORTED = "20019";
	public static final String CG_DYNAMIC_NOT_SUPPORTED_MSG = "Dynamic custom groups are not supported currently";
	public static final String DOMAIN_EMPTY_FIELD = "20020";
	public static final String DOMAIN_EMPTY_FIELD_MSG = "Domain name should not be empty";
	public static final String RESOURCE_EMPTY_FIELD = "20021";
	public static final String RESOURCE_EMPTY_FIELD_MSG = "Resource(s) should not be empty";
	public static final String RESOURCE_NOT_IN_CG = "20022";
	public static final String RESOURCE_NOT_IN_CG_MSG = "Resources do not belong to %s";
	public static final String CG_NAME_EXCEED = "20024";
	public static final String CG_NAME_EXCEED_MSG = "Group name cannot exceed 100 characters";
	public static final String CG_DESC_EXCEED = "20025";
	public static final String CG_DESC_EXCEED_MSG = "Description should not exceed more than 250 characters";
	public static final String CG_INVALID_VERSION = "20026";
	public static final String CG_INVALID_VERSION_MSG = "Request API Version is not supported for Custom group";
	public static final String CG_DESC_SPC = "20027";
	/**
	 * The escaped quote in the source is a single double-quote character in the value, the one
	 * character this text bars from descriptions.
	 */
	public static final String CG_DESC_SPC_MSG = "Special character: \" is not allowed in description";
	public static final String SOM_USER_SPOPE_RESTRICT = "20028";
	/**
	 * Closes the custom-group series at 20028; its text concerns privilege over a domain rather
	 * than over a group.
	 */
	public static final String SOM_USER_SPOPE_RESTRICT_MSG = "User does not have privilege over this Domain";
	
}
