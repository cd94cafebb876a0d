/*
 * Holds the string and integer constants the ServiceNow integration shares. These cover SOAP
 * operation and reply element names, query control parameters, table namespace URIs, per-table
 * SOAP request paths, field names, status texts and keys, and numeric data-kind codes. Being
 * interface fields, every value is implicitly public, static and final, so classes can implement
 * the interface or refer to the names directly.
 */
package com.adventnet.sym.server.integration.servicenow;

public abstract interface ServiceNowConstants {	
	/**
	 * SOAP operation names; the bare verbs insert and update appear as INSERT_RECORD here and
	 * UPDATE_RECORD further down.
	 */
	String GET_RECORDS = "getRecords";
	String INSERT_MULTIPLE = "insertMultiple";
	String INSERT_RECORD = "insert";
	String SYS_ID = "sys_id";
	/**
	 * The double-underscore names are query controls, kept apart from record field names such as
	 * sys_id; LIMIT further down belongs with them.
	 */
	String ENCODED_QUERY = "__encoded_query";
	String EXCLUDE_COLUMNS = "__exclude_columns";
	String FIRST_ROW = "__first_row";
	String LAST_ROW = "__last_row";
	String ORDER_BY = "__order_by";
	String RECORD = "record";
	String DELETE_RECORD = "deleteRecord";
	String CMDB = "cmdb";
	
	/**
	 * Element names expected in SOAP replies; each is an operation name followed by Response, for
	 * example getRecords gives getRecordsResponse.
	 */
	String GET_RECORD_RESPONSE = "getRecordsResponse";
	String ERROR_RESPONSE = "errorResponse";
	String ERROR_CODE = "errorCode";
	String ERROR_STRING = "errorString";
	
	String GET_RECORD_RESULT = "getRecordsResult";
	String INSERT_MULTIPLE_RESPONSE = "insertMultipleResponse";
	String INSERT_RESPONSE = "insertResponse";
	String UPDATE_RESPONSE = "updateResponse";
	String DELETE_RECORD_RESPONSE = "deleteRecordResponse";
	String DELETE_MULTIPLE_RESPONSE = "deleteMultipleResponse";
	
	/**
	 * Namespace URIs, each the service host followed by a table name; USERMAPPING_TABLE ends at
	 * the bare cmdb segment.
	 */
	String COMPUTER_TABLE = "http://www.service-now.com/cmdb_ci_computer";
	String DB_OBJECT = "http://www.service-now.com/sys_db_object";
	String SERVER_TABLE="http://www.service-now.com/cmdb_ci_server";
	String WINDOWS_SERVER_TABLE="http://www.service-now.com/cmdb_ci_win_server";
	String SOFTWARE_TABLE = "http://www.service-now.com/cmdb_ci_spkg"; 
	String SOFTWARE_MODEL_TABLE = "http://www.service-now.com/cmdb_software_product_model";
	String SOFTWARE_INSTALLATIONS_TABLE = "http://www.service-now.com/cmdb_software_instance";
	String MANUFACTURER_TABLE = "http://www.service-now.com/core_company";
	String USERTABLE = "http://www.service-now.com/sys_user";
	String USER_RECORD = "sys";
	String USER_POST_URI = "/sys_user.do?SOAP";
	String USERMAPPING_TABLE = "http://www.service-now.com/cmdb";
	String ASSIGNED_TO = "assigned_to";
	String NETWORK_ADAPTER_TABLE = "http://www.service-now.com/cmdb_ci_network_adapter";
	String UPDATE_RECORD = "update";
	
	/**
	 * Relative request paths, each built from a table name, .do and the SOAP query flag; the table
	 * part matches the namespace URIs above.
	 */
	String COMPUTER_POST_URI = "/cmdb_ci_computer.do?SOAP";
	String DB_OBJECT_POST_URI = "/sys_db_object.do.do?SOAP";
	String MANUFACTURER_POST_URI = "/core_company.do?SOAP";
	String SOFTWARE_POST_URI = "/cmdb_ci_spkg.do?SOAP";
	String SOFTWARE_INS_POST_URI = "/cmdb_software_instance.do?SOAP";
	String NETWORK_ADAPTER_POST_URI = "/cmdb_ci_network_adapter.do?SOAP";	
	String LIMIT = "__limit";
	
	/**
	 * Keys whose text equals their names, one per data kind, in the same order as the numeric
	 * codes at the end.
	 */
	String COMPUTER_CREATED_TIME = "COMPUTER_CREATED_TIME";
	String SOFTWARE_CREATED_TIME = "SOFTWARE_CREATED_TIME";
	String SOFTWARE_INSTALLATION_CREATED_TIME = "SOFTWARE_INSTALLATION_CREATED_TIME";
	String MANUFACTURER_CREATED_TIME = "MANUFACTURER_CREATED_TIME";
	String NETWORK_ADAPTER_CREATED_TIME = "NETWORK_ADAPTER_CREATED_TIME";
	
	String PACKAGE_NAME = "package_name";
	String SOFTWARE_ID = "software_id";
	String SOFTWARE = "software";
	String NAME = "name";
	String SYS_UPDATED_ON = "sys_updated_on";
	
	/**
	 * Field names grouped by record: component, software and installation details.
	 */
	String COMPONENT_ID = "component_id";
	String COMPONENT_TYPE = "component_type";
	String SOFTWARE_NAME = "software_name";
	String SOFTWARE_VERSION = "software_version";
	String INSTALLED_DATE = "installed_date";
	String UNINSTALL_STRING = "uninstall_string";
	String INSTALLED_ON = "installed_on";
	
	String SERVICENOW_SW_SYS_ID = "servicenow_sw_sys_id";
	String SERVICENOW_COMPONENT_SYS_ID = "servicenow_component_sys_id";
	String SERVICENOW_MANUFACTURER_SYS_ID = "servicenow_manufacturer_sys_id";
	
	String MANUFACTURER_NAME = "manufacturer_name";
	String MANUFACTURER_ID = "manufacturer_id";
	
	/**
	 * Status texts: two full-sentence messages for credential and privilege problems, and short
	 * tokens for success and failure.
	 */
	String UNAUTHORIZED_ACCESS = "Unauthorized access to ServiceNow database. Please provide a valid servicenow credentials..";
	String SUCCESSFUL_ACCESS = "Success";
	String FAILED_ACCESS = "Failed";
	
	String WS_ACCESS = "ws_access";
	String INSERT_MULTIPLE_SUCCESSFUL_ACCESS = "MultipleSuccess";
	String RESTRICTED_PRIVILEGE = "User successfully authenticated but does not have access to create, modify and delete records using SOAP model.";
	/**
	 * Held as a string rather than an int, unlike the numeric codes below.
	 */
	String RECORD_LIMIT = "1000";
	
	/**
	 * Keys whose text equals their names, grouped by validation, sync state and table access.
	 */
	String USER_VALIDATION="USER_VALIDATION";
	String PRIVILEGE_VALIDATION="PRIVILEGE_VALIDATION";
	String MULTIPLE_PLUGIN = "MULTIPLE_PLUGIN";
	
	String IS_DATA_SYNC_FAILED="IS_DATA_SYNC_FAILED";
	String IS_SERVICE_NOW_ENABLED = "IS_SERVICE_NOW_ENABLED";
	
	String TABLE_ACCESS="TABLE_ACCESS";
	String IS_DISABLED = "IS_DISABLED";
	/**
	 * Boolean values held as lowercase strings.
	 */
	String TRUE = "true";
	String FALSE = "false";
	String COMPUTER_ACCESS_NOT_ENABLED = "ComputerAccessNotEnabled";
	
	/**
	 * Codes 1 to 5 for computer, software, software installation, manufacturer and network adapter
	 * data, in the same order as the created-time keys above.
	 */
	int COMPUTER_DATA = 1;
	int SOFTWARE_DATA = 2;
	int SOFTWARE_INSTALLATION_DATA = 3;
	int MANUFACTURER_DATA = 4;
	int NETWORK_ADAPTER_DATA = 5;
}
