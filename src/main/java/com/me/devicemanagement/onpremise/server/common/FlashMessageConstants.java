/*
 * Holds only public static final key names, comparator words, data-type names, task and schedule
 * names and one int code, with no methods or state. Each is a compile-time constant, so classes
 * that use them get the value copied in when they are compiled, and changing a value here means
 * recompiling those classes too.
 */
package com.me.devicemanagement.onpremise.server.common;

public class FlashMessageConstants {
	/**
	 * Values are exact, case-sensitive strings and are not derived from the constant names: VALUE2
	 * is 'Value2' and OTHERPROPS is 'OtherProps'.
	 */
	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	public static final String VALUE2 = "Value2";
	public static final String OTHERPROPS = "OtherProps";
	public static final String CONDITION = "Condition";
	public static final String COMPARATOR = "Comparator";
	/**
	 * Version parts run in the order major, minor, service pack, hotfix, and HOTFIX uses a capital
	 * F in 'HotFix'.
	 */
	public static final String VERSION_MSG = "VersionMsg";
	public static final String MAJOR_VERSION = "MajorVersion";
	public static final String MINOR_VERSION = "MinorVersion";
	public static final String SERVICE_PACK = "ServicePack";
	public static final String HOTFIX = "HotFix";
	public static final String TITLE = "Title";
        public static final String MESSAGE = "Msg";
        public static final String VERSION_MSG_CONTENT = "VersionMsgContent";
        /**
         * Each of the three version levels (major, service pack and hotfix) gets a Title, MSG and
         * URL key with the level as prefix. These use 'MSG', while MESSAGE above is 'Msg'.
         */
        public static final String MAJOR_VERSION_TITLE ="MajorVersion_Title";
        public static final String MAJOR_VERSION_MSG = "MajorVersion_MSG";
        public static final String MAJOR_VERSION_URL = "MajorVersion_URL";
        public static final String SP_VERSION_TITLE = "SP_Title";
        public static final String SP_VERSION_MSG = "SP_MSG";
        public static final String SP_VERSION_URL = "SP_URL";
        public static final String HF_VERSION_TITLE = "HF_Title";
        public static final String HF_VERSION_MSG = "HF_MSG";
        public static final String HF_VERSION_URL = "HF_URL";
	public static final String FLASH_MSG = "FlashMsg";
	public static final String FILE_NAME = "FileName";
	public static final String IMAGES = "Images";
        public static final String MSG_SHOW = "MSG_SHOW";
        public static final String VERSION = "Version";
	public static final String START_DATE = "StartDate";
	public static final String END_DATE = "EndDate";
	public static final String IS_CLOSED = "IsClosed";
	/**
	 * The two task and schedule name pairs differ only by their 1 or 2 suffix. TASK_CLASS is a
	 * plain string naming a class in this package, so renaming or moving that class leaves this
	 * value stale without any compile error.
	 */
	public static final String TASK_1_NAME = "FlashMessageUpdateTask1";
	public static final String SCHEDULE_1_NAME = "Flash_Message_Update_Schedule_1";
	public static final String TASK_2_NAME = "FlashMessageUpdateTask2";
	public static final String SCHEDULE_2_NAME = "Flash_Message_Update_Schedule_2";
	public static final String TASK_CLASS = "com.me.devicemanagement.onpremise.server.common.FlashMessageUpdateTask";
	public static final int FLASH_MESSAGE_UPDATE_OPERATION = 23;
	/**
	 * Unlike the mixed-case keys above, these attribute names are all lowercase; for example, days
	 * since install is 'nodayssinceinstallation'.
	 */
	public static final String LICENSE_TYPE = "licensetype";
        public static final String LICENSE_EDITION = "licenseedition";
	public static final String DATABASE = "db";
	public static final String INITIALBUILD = "initialbuild";
	public static final String DAYS_SINCE_INSTALL = "nodayssinceinstallation";
	public static final String COUNTRY = "country";
	/**
	 * Comparator words are lowercase with no separators, so greater-than-or-equal is
	 * 'greaterthanequal'.
	 */
	public static final String EQUAL = "equal";
        public static final String CONTAINS = "contains";
        public static final String CONTAINEDIN = "containedin";
	public static final String GREATER_THAN = "greaterthan";
	public static final String LESS_THAN = "lessthan";
	public static final String GREATER_THAN_EQUAL = "greaterthanequal";
	public static final String LESS_THAN_EQUAL = "lessthanequal";
	public static final String BETWEEN = "between";
	/**
	 * STRING and LONG are the two type names defined alongside the DATA_TYPE key.
	 */
	public static final String DATA_TYPE = "DataType";
	public static final String STRING = "String";
	public static final String LONG = "Long";
	public static final String BUILD_NUMBER = "BuildNumber";
	public static final String RULES = "Rules";
	public static final String RULE_CONDITIONS = "RuleConditions";
	public static final String SHOW_VERSION_MSG = "showVersionMsg";
	public static final String SHOW_VERSION_MSG_AFTER = "showVersionMsgAfter";
	public static final String IS_VERSION_MSG_AVAILABLE = "isVersionMsgAvailable";
        /**
         * Spellings vary in this group: camelCase 'updatesLastModifiedAt', upper snake
         * 'UPDATE_DOWNLOAD_URL', and hyphenated 'applicable-build-number' and 'download-URL'. A
         * lookup must use the exact form.
         */
        public static final String UPDATES_LAST_MODIFIED = "updatesLastModifiedAt";
        public static final String UPDATES_IF_MODIFIED_SINCE = "updateIfModifiedSinceAt";
        public static final String UPDATE_DOWNLOAD_URL = "UPDATE_DOWNLOAD_URL";
        public static final String LARGE_NETWORK = "LargeNetwork";
        public static final String APPLICABLE_BUILD = "applicable-build-number";
        public static final String DOWNLOAD_URL = "download-URL";
                public static final String UPDATE_VERSION = "UPDATE_VERSION";
        public static final String UPDATE_VERSION_2 = "UPDATE_VERSION_2";
        public static final String UPDATE_VERSION_TYPE = "UPDATE_VERSION_TYPE";
        public static final String LATEST_BUILD_VERSION = "LATEST_BUILD_VERSION";
        
        public static final String STOP_MESSAGE = "StopMsgs";
}
