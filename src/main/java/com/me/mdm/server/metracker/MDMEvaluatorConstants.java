/*
 * Declares string keys whose values name modules, screens, flow steps, clicks and access counts,
 * plus one int value, grouped by the file's own comments into sections for enrollment, app stores,
 * inventory, plugins and admin settings. Nothing here holds state or runs code; callers read the
 * public static final fields directly. Every String field is initialized with a literal, so it is
 * a compile-time constant that the Java compiler copies into each class that reads it. Editing a
 * value therefore reaches a caller only once that caller is recompiled. The string value, not the
 * field name, is what any stored or compared data carries.
 */
package com.me.mdm.server.metracker;

public class MDMEvaluatorConstants {
	
	/*
	 *MDM UI Diff API - Start 
	 */
	
	//Module names
	
	public static final String MDM_MODULE="MDM_Module";
	
	/**
	 * Module keys and page keys are plain strings in one namespace, so a new key must not reuse an
	 * existing value or the two would be indistinguishable wherever they are compared.
	 */
	public static final String ENROLLMENT_MODULE = "Enrollment_Module";
	
	public static final String APP_MANAGEMENT_MODULE = "App_Management_Module";
	
	public static final String EAS_MANAGEMENT_MODULE = "EAS_Management_Module";

	public static final String INV_MODULE = "Inv_Module";
	
	public static final String MDM_REMOTE_MODULE = "Remote_Module";

	//Page names
	
	public static final String MDM_GETTING_STARTED_PAGE = "MDM_Getting_Started_Page";
	
	public static final String MDM_HOME_PAGE = "MDM_Home_Page";
	
	/**
	 * Sits among the page keys, but its value names a server state rather than a screen; placement
	 * in this class carries no meaning.
	 */
	public static final String IS_SERVER_RESTARTED_AFTER_NAT_CONFIG = "IS_Server_Restarted_After_NAT_Config";
	
	public static final String MDM_APNS_PAGE = "MDM_APNS_Page";
	
	public static final String MDM_CSR_DOWNLOAD_PAGE = "MDM_CSR_Download_Page";
	
	/**
	 * The count key is mixed case while the four failure-reason keys below it are all upper case,
	 * so any lookup by value must match case exactly; "MDM_CSR_Upload_Failure_Count" and
	 * "MDM_CSR_UPLOAD_FAILURE_COUNT" are different strings.
	 */
	public static final String MDM_CSR_UPLOAD_FAILURE_COUNT = "MDM_CSR_Upload_Failure_Count";
	
	/**
	 * The reason keys share the prefix MDM_CSR_UPLOAD_FAILURE_, so a prefix match on that text
	 * selects all four reasons but not the mixed-case count key above.
	 */
	public static final String MDM_CSR_UPLOAD_FAILURE_CORRUPTED_FILE = "MDM_CSR_UPLOAD_FAILURE_CORRUPTED_FILE";
	
	public static final String MDM_CSR_UPLOAD_FAILURE_MISMATCH = "MDM_CSR_UPLOAD_FAILURE_MISMATCH";
	
	public static final String MDM_CSR_UPLOAD_FAILURE_OLD_CERTIFICATE = "MDM_CSR_UPLOAD_FAILURE_OLD_CERTIFICATE";
	
	public static final String MDM_CSR_UPLOAD_FAILURE_OTHERS = "MDM_CSR_UPLOAD_FAILURE_OTHERS";
	
	/**
	 * Paired with MDM_CSR_MANUALLY_SIGNED below; the two values distinguish how a signed request
	 * was obtained.
	 */
	public static final String MDM_CSR_VENDOR_SIGNED = "MDM_CSR_VENDOR_SIGNED";
	
	public static final String MDM_CSR_MANUALLY_SIGNED ="MDM_CSR_MANUALLY_SIGNED";
	
	/**
	 * Paired with MDM_GETTINGSTARTED_USERCLOSE; the two keys tell apart a getting-started view
	 * closed on its own from one closed by the user.
	 */
	public static final String MDM_GETTINGSTARTED_AUTOCLOSE = "MDM_GettingStarted_AutoClose";
	
	public static final String MDM_GETTINGSTARTED_USERCLOSE = "MDM_GettingStarted_UserClose";
	
	public static final String MDM_MANAGE_GROUPS_PAGE = "MDM_Manage_Groups_Page";
	
	public static final String MDM_MANAGE_PROFILES_PAGE = "MDM_Manage_Profiles_Page";
	
	public static final String MDM_INVENTORY_DEVICES_PAGE = "MDM_Inventory_Devices_Page";
	
	public static final String MDM_DEVICE_MGMT_GROUPS_PAGE = "MDM_Device_Mgmt_Groups_Page";
	
	public static final String MDM_REPORTS_PAGE = "MDM_Reports_Page";
	
	public static final String MDM_ADMIN_PAGE = "MDM_Admin_Page";
	
	public static final String WINDOWS_APP_SETTINGS_PAGE = "Windows_App_Settings_Page";

	//App Management Constants
	
	public static final String BUSSINESS_STORE_CONFIGURATION_GETTING_STARTED_PAGE = "Business_Store_Configuration_GettingStarted_Page";
	
	/**
	 * The field name spells the prefix BUSSINESS while the value spells Business; code refers to
	 * the field, but stored data holds the value.
	 */
	public static final String BUSSINESS_STORE_LOGIN_PAGE = "Business_Store_Configuration_Login_Page";
	
	public static final String BUSINESS_STORE_ACTIVATE_PAGE = "Business_Store_Configuration_Activate_Page";
	
	public static final String BUSINESS_STORE_ADD_APPS_PAGE = "Business_Store_Add_Apps_Page";
	
	public static final String BUSINESS_STORE_DETAILS ="Business_Store_Details_Page";
	
	//Enrollment Constants
	
	public static final String MDM_ENROLLMENT_PAGE = "MDM_Enrollment_Page";
	
	public static final String MDM_NO_DEVICES_ENROLLMENT_PAGE = "MDM_No_Devices_Enrollment_Page";
	
	public static final String ANDROID_ENROLLMENT_URL_ACCESS_COUNT = "Android_Enrollment_Url_Access_Count";
	
	public static final String IOS_ENROLLMENT_URL_ACCESS_COUNT = "iOS_Enrollment_Url_Access_Count";
	
	public static final String WINDOWS_ENROLLMENT_URL_ACCESS_COUNT = "Windows_Enrollment_Url_Access_Count";
	
	public static final String ANDROID_APP_AUTH_PAGE_COUNT="Android_App_Auth_Page_Count";
	
	public static final String ANDROID_APP_ENROLLMENT_SETTINGS_FETCHED_COUNT = "Android_App_Enrollment_Settings_Fetched_Count";
	
	public static final String IOS_AUTH_PAGE_COUNT="iOS_Auth_Page_Count";

	public static final String WINDOWS_APP_AUTH_PAGE_COUNT="Windows_App_Auth_Page_Count";
	
	public static final String IOS_PROFILE_DOWNLOAD_COUNT="iOS_Profile_Download_Count";
	
	//iOS, Android and Windows enrollment, app, profile and group page constants
	
	public static final String ENROLL_IOS_DEVICE_PAGE = "Enroll_iOS_Device_Page";

	/**
	 * The three platform enroll pages use mixed-case values, unlike their _FROM_QL twins below.
	 */
	public static final String ENROLL_ANDROID_DEVICE_PAGE = "Enroll_Android_Device_Page";

	public static final String ENROLL_WINDOWS_DEVICE_PAGE = "Enroll_Windows_Device_Page";
  
	/**
	 * Each _FROM_QL key has a value equal to its own field name in upper case; for example
	 * ENROLL_IOS_DEVICE_PAGE_FROM_QL differs from ENROLL_IOS_DEVICE_PAGE by the suffix and also by
	 * case.
	 */
	public static final String ENROLL_IOS_DEVICE_PAGE_FROM_QL = "ENROLL_IOS_DEVICE_PAGE_FROM_QL";

	public static final String ENROLL_ANDROID_DEVICE_PAGE_FROM_QL = "ENROLL_ANDROID_DEVICE_PAGE_FROM_QL";

	public static final String ENROLL_WINDOWS_DEVICE_PAGE_FROM_QL = "ENROLL_WINDOWS_DEVICE_PAGE_FROM_QL";
	
	/**
	 * From here the app, profile and group page keys use the field name itself as the value, each
	 * with a _FROM_QL twin formed by appending that suffix.
	 */
	public static final String IOS_APP_STORE_PAGE = "IOS_APP_STORE_PAGE";
	
	public static final String IOS_APP_STORE_PAGE_FROM_QL = "IOS_APP_STORE_PAGE_FROM_QL";
	
	public static final String IOS_ENTERPRISE_APP_PAGE = "IOS_ENTERPRISE_APP_PAGE";
	
	public static final String IOS_ENTERPRISE_APP_PAGE_FROM_QL = "IOS_ENTERPRISE_APP_PAGE_FROM_QL";
	
	public static final String ANDROID_PLAY_STORE_APP_PAGE = "ANDROID_PLAY_STORE_APP_PAGE";
	
	public static final String ANDROID_PLAY_STORE_APP_PAGE_FROM_QL = "ANDROID_PLAY_STORE_APP_PAGE_FROM_QL";
	
	public static final String ANDROID_ENTERPRISE_APP_PAGE = "ANDROID_ENTERPRISE_APP_PAGE";
	
	public static final String ANDROID_ENTERPRISE_APP_PAGE_FROM_QL = "ANDROID_ENTERPRISE_APP_PAGE_FROM_QL";
	
	public static final String WINDOWS_ENTERPRISE_APP_PAGE = "WINDOWS_ENTERPRISE_APP_PAGE";
	
	public static final String WINDOWS_ENTERPRISE_APP_PAGE_FROM_QL = "WINDOWS_ENTERPRISE_APP_PAGE_FROM_QL";
	
	public static final String WINDOWS_STORE_APP_PAGE = "WINDOWS_STORE_APP_PAGE";
	
	public static final String WINDOWS_STORE_APP_PAGE_FROM_QL = "WINDOWS_STORE_APP_PAGE_FROM_QL";
	
	public static final String IOS_CREATE_PROFILE_PAGE = "IOS_CREATE_PROFILE_PAGE";
	
	public static final String IOS_CREATE_PROFILE_PAGE_FROM_QL = "IOS_CREATE_PROFILE_PAGE_FROM_QL";
	
	public static final String ANDRIOD_CREATE_PROFILE_PAGE = "ANDRIOD_CREATE_PROFILE_PAGE";
	
	public static final String ANDRIOD_CREATE_PROFILE_PAGE_FROM_QL = "ANDRIOD_CREATE_PROFILE_PAGE_FROM_QL";

	public static final String WINDOWS_CREATE_PROFILE_PAGE = "WINDOWS_CREATE_PROFILE_PAGE";
	
	public static final String WINDOWS_CREATE_PROFILE_PAGE_FROM_QL = "WINDOWS_CREATE_PROFILE_PAGE_FROM_QL";

	public static final String IOS_CREATE_GROUP_PAGE = "IOS_CREATE_GROUP_PAGE";
	
	public static final String IOS_CREATE_GROUP_PAGE_FROM_QL = "IOS_CREATE_GROUP_PAGE_FROM_QL";
	
	public static final String ANDRIOD_CREATE_GROUP_PAGE = "ANDRIOD_CREATE_GROUP_PAGE";
	
	public static final String ANDRIOD_CREATE_GROUP_PAGE_FROM_QL = "ANDRIOD_GROUP_PROFILE_PAGE_FROM_QL";
	
	public static final String WINDOWS_CREATE_GROUP_PAGE = "WINDOWS_CREATE_GROUP_PAGE";
	
	public static final String WINDOWS_CREATE_GROUP_PAGE_FROM_QL = "WINDOWS_CREATE_GROUP_PAGE_FROM_QL";
	
	public static final String CHROME_CREATE_PROFILE_PAGE = "CHROME_CREATE_PROFILE_PAGE";
	
	public static final String CHROME_CREATE_PROFILE_PAGE_FROM_QL = "CHROME_CREATE_PROFILE_PAGE_FROM_QL";
	
	//Self Enrollment Constants
	
   public static final String SELF_ENROLLMENT_PAGE = "Self_Enroll_Page";
	
	/**
	 * One self-enroll access-count key per platform, parallel to the enrollment URL access counts
	 * declared earlier but with distinct values.
	 */
	public static final String ANDROID_SELF_ENROLL_URL_ACCESS_COUNT = "Android_Self_Enroll_Url_Access_Count";
	
	public static final String IOS_SELF_ENROLL_URL_ACCESS_COUNT = "iOS_Self_Enroll_Url_Access_Count";
	
	public static final String WINDOWS_SELF_ENROLL_URL_ACCESS_COUNT = "Windows_Self_Enroll_Url_Access_Count";
	
	//DEP and Configurator Constants
	
	public static final String DEP_PAGE = "DEP_Page";
	
	public static final String APPLE_CONFIGURATOR_PAGE = "Apple_Configurator_Page";
	
	//Android Admin Enrollment Constants
	
	public static final String ANDROID_ADMIN_ENROLLMENT_PAGE = "Android_Admin_Enrollment_Page";
	
	public static final String ANDROID_ADMIN_ENROLLMENT_DOWNLOAD_PAGE = "Android_Admin_Enrollment_Download_Page";
	
	public static final String ANDROID_ADMIN_ENROLLMENT_APP_DOWNLOAD_COUNT = "Android_Admin_Enrollment_App_Download_Count";
	
	//Windows Admin Enrollment Constants
	
public static final String WINDOWS_WICD_ENROLLMENT_PAGE = "Windows_WICD_Enrollment_Page";
	
	public static final String WINDOWS_LAPTOP_ENROLLMENT_PAGE = "Windows_LAPTOP_Enrollment_Page";
	
	public static final String WINDOWS_AZURE_AD_ENROLLMENT_PAGE = "Windows_AzureAD_Enrollment_Page";
	
	//Android QR Enrollment Constants
	public static final String ANDROID_QR_ENROLLMENT_PAGE = "Android_QR_Enrollment_Page";
	
	/**
	 * A click key rather than a page key, kept next to the QR enrollment page it belongs to.
	 */
	public static final String QR_DPC_TOKEN_CLICKED = "QR_DPC_Token_Clicked";
	
	//Android Admin Enrollment new
	
	public static final int MDM_EVAL_ANDROID_ADMIN_ENROLLMENT_APP_DOWNLOAD_COUNT = 101;
	
	/**
	 * Resumes string page keys after the single int constant above, which is not a string and so
	 * cannot be used where a string key is expected.
	 */
	public static final String KNOX_ENROLLMENT_PAGE = "KNOX_Enrollment_Page";
	
	
	//Zero touch Enrollment constants
	public static final String ZERO_TOUCH_ENROLLMENT_PAGE = "ZT_Enrollment_Page";
	/**
	 * Step keys, not page keys; they are declared in the order login, create, associate, though
	 * this class itself enforces no sequence between them.
	 */
	public static final String LOGIN_ZT_ACCOUNT_STEP = "Login_ZT_Account_Step";
	public static final String CREATE_ZT_CONFIG_STEP = "Create_ZT_Config_Step";
	public static final String ASSOCIATE_ZT_CONFIG_STEP = "Associate_ZT_Config_Step";

	//Chrome Enrollment Constants
	public static final String CHROME_ENROLLMENT_PAGE = "Chrome_Enrollment_Page";
	
	//Inventory page constants
	
	public static final String TOTAL_DEVICE_ADDED ="Total_Device_Added";
	
	/**
	 * Per-platform totals sit beside TOTAL_DEVICE_ADDED; nothing in this class relates their
	 * values to each other.
	 */
	public static final String TOTAL_ANDROID_DEVICE_ADDED="Total_Android_Device_Added";
	
	public static final String TOTAL_IOS_DEVICE_ADDED="Total_Ios_Device_Added";
	
	public static final String TOTAL_WINDOWS_DEVICE_ADDED="Total_Windows_Device_Added";

	//EAS Management Constants
	
	public static final String EAS_MGMT_CONFIGURE_SERVER_PAGE= "EAS_Mgmt_Config_Server_Page";
	
	/**
	 * The EAS keys abbreviate Configure as Config in the value while the field names spell it out.
	 */
	public static final String EAS_MGMT_CONFIGURE_POLICY_PAGE= "EAS_Mgmt_Config_Policy_Page";
	
	public static final String EAS_MGMT_POLICY_DETAILS_PAGE = "EAS_Mgmt_Policy_Details_Page";
	
	public static final String EAS_MGMT_GETTING_STARTED_PAGE = "EAS_Mgmt_Getting_Started_Page";
	
	
	//AFW constants
	public static final String AFW_CONFIGURE_PAGE = "AFW_Config_Page";
	
	public static final String AFW_PLAYSTORE_LAYOUT_PAGE = "AFW_Playstore_Layout_Page";
	
	//Vpp Getting Started Page constants
	public static final String VPP_GETTING_STARTED_PAGE = "Vpp_Getting_Started_Page";
	
	//Vpp Token Upload Page
	public static final String VPP_TOKEN_UPLOAD_PAGE = "Vpp_Token_Upload_Page";
	
	//Add Domain Page
	public static final String ADD_DOMAIN_PAGE = "Add_Domain";
	
	//Assist Integration Page
	public static final String ASSIST_INTEGRATION_PAGE = "Assist_Integration_Page";
	/**
	 * Counts failed login attempts on the integration page, unlike the two page keys around it.
	 */
	public static final String ASSIST_INTEGRATION_LOGIN_FAILED_ATTEMPT = "Assist_Login_Failed_Attempt";
	public static final String ASSIST_INTEGRATION_SIGNUP_PAGE = "Assist_Signup_Page";
	
	
	/**
	 * The keys from here to ANDROID_INFO_BOX_SUPPORT_CLICKED record dropdown choices, info-box
	 * clicks and invite paths in the Android enrollment screens.
	 */
	public static final String SAMSUNG_ENROLLMENT_FROM_DROPDOWN ="Enrollment_for_Samsung_devices";
	public static final String NON_SAMSUNG_ENROLLMENT_FROM_DROPDOWN ="Enrollment_for_NonSamsung_devices";
	public static final String KNOX_ENROLLMENT_FROM_SAMSUNG_INVITE ="Knox_Enrollment_From_Samsung_Invite_Page";
	public static final String QR_ENROLLMENT_FROM_NONSAMSUNG_PAGE ="Qr_Enrollment_From_NonSamsung_Page";
	public static final String NFC_ENROLLMENT_FROM_NONSAMSUNG_PAGE ="Nfc_Enrollment_From_NonSamsung_Page";
	public static final String INVITE_ENROLLMENT_FROM_NONSAMSUNG_PAGE ="Invite_Enrollment_From_NonSamsung_Page";
	public static final String QR_ENROLLMENT_FROM_NONSAMSUNG_INVITE ="Qr_Enrollment_From_NonSamsung_Invite_Page";
	/**
	 * Its value ends in _Clicked even though the field name ends in _PAGE, so this key marks a
	 * click, not a page visit.
	 */
	public static final String INFO_BOX_NONSAMSUNG_PAGE ="Info_box_From_NonSamsung_Page_Clicked";
	public static final String ANDROID_INFO_BOX_INVITE_CLICKED ="Invite_Clicked_from_Info_box_NonSamsung_Page";
	public static final String ANDROID_INFO_BOX_SUPPORT_CLICKED ="Support_Clicked_from_Info_box_Nonsamsung_Page";

	/**
	 * Stands alone with no section comment; its value names an activation code rather than a
	 * screen.
	 */
	public static final String DEVICE_OWNER_ACTIVATION_CODE ="Device_Owner_Provisioning_Activation_Code";
	//Spiceworks plugin API track constants
	
	public static final String SPICEWORKS_PLUGIN="Spiceworks_Plugin";
	
	/**
	 * Every plugin action value begins with "Spiceworks_Plugin", the value of SPICEWORKS_PLUGIN,
	 * so a prefix match on that value selects the plugin key and all its action keys.
	 */
	public static final String SPICEWORKS_PLUGIN_DEVICE_LIST_PAGE="Spiceworks_Plugin_Device_List_Page";
	
	public static final String SPICEWORKS_PLUGIN_REMOTE_LOCK ="Spiceworks_Plugin_Remote_Lock";
	
	public static final String SPICEWORKS_PLUGIN_CORPORATE_WIPE ="Spiceworks_Plugin_Corporate_Wipe";
	
	public static final String SPICEWORKS_PLUGIN_COMPLETE_WIPE ="Spiceworks_Plugin_Complete_Wipe";
	
	public static final String SPICEWORKS_PLUGIN_CLEAR_PASSCODE ="Spiceworks_Plugin_Clear_Passcode";
	
	public static final String SPICEWORKS_PLUGIN_REMOTE_ALARM ="Spiceworks_Plugin_Remote_Alarm";
	
	public static final String SPICEWORKS_PLUGIN_RESET_PASSCODE ="Spiceworks_Plugin_Reset_Passcode";
	
	public static final String SPICEWORKS_PLUGIN_REMOTE_CONTROL ="Spiceworks_Plugin_Remote_Control";
	
	
	//Secure gateway parameters constants
	public static final String MDM_SECURE_GATEWAY_SERVER_PAGE =  "MDM_Secure_Gateway_Server_Page";
	
	/**
	 * Marks the NAT settings page reached from the secure gateway page; the value records the
	 * entry point as well as the destination.
	 */
	public static final String MDM_NAT_SETTINGS_PAGE_FROM_SECURE_GATEWAY_PAGE = "MDM_NAT_Config_Page_From_Secure_Gateway_Page";

	//Password Policy-Two factor Authentication- Compliance page
	
	public static final String SAVE_PASSWORD_POLICY = "Save_Password_Policy_page";
	
	/**
	 * Three compliance-area pages kept in one section; their values mix the suffixes _page and
	 * _Page, so matching must be case-exact.
	 */
	public static final String TWOFACTOR_AUTHENTICATION_PAGE = "Two_factor_Authentication_Page";
	
	public static final String DEVICE_COMPLIANCE_PAGE = "Device_Compliance_Page";
	
	/**
	 * Same settings page as AD_SETTINGS_PAGE_FROM_ENROLLMENT, told apart only by the suffix naming
	 * where it was opened from.
	 */
	public static final String AD_SETTINGS_PAGE_FROM_ADMIN = "AD_Settings_Page_From_Admin";
	
	public static final String AD_SETTINGS_PAGE_FROM_ENROLLMENT = "AD_Settings_Page_From_Enrollment";
	
}
