/*
 * Names the keys of the meta-information answers. Each constant holds its own name in lower case,
 * so COUNTRY is "country" and USER_NAME is "user_name".
 */
package com.me.mdm.api.metainfo;

/**
 * The keys of the user and product meta-information answers of the REST API.
 */
public class MetaConstants {

    /**
     * The constants are sorted by name in character order (TIMEZONE comes before TIME_FORMAT), so
     * a new key goes in at its sorted place.
     */
    public static final String COUNTRY = "country";
    /**
     * Same text as the customer_id filter that APIRequest fills and APIUtil.getCustomerID reads.
     */
    public static final String CUSTOMER_ID = "customer_id";
    public static final String EDITION_INFO = "edition_info";
    public static final String IS_DEMO_MODE = "is_demo_mode";
    public static final String IS_MSP = "is_msp";
    public static final String IS_SAS = "is_sas";
    public static final String LANGUAGE_CODE = "language_code";
    public static final String LOGIN_ID = "login_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_TAG = "product_tag";
    public static final String PRODUCT_TITLE = "product_title";
    public static final String PRODUCT_WEB_URL = "product_web_url";
    public static final String ROLES_MAPPED = "roles_mapped";
    public static final String STATIC_SERVER = "static_server";
    public static final String SUPPORT_MAIL = "support_mail";
    public static final String TIMEZONE = "timezone";
    public static final String TIME_FORMAT = "time_format";
    public static final String TRACKING_CODE = "tracking_code";
    public static final String TRACKING_LINK = "tracking_link";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
}
