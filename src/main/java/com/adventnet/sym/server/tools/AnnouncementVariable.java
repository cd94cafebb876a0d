/*
 * Holds the shared keys, date patterns and integer codes used for announcements, plus a lazily
 * created single instance. The strings fall into three styles: upper-case form field names,
 * camelCase request and map keys, and capitalised names of tracking parameters and counters. The
 * int groups reuse the same small values. Status codes run from 0 to 3, action codes from 1 to 4,
 * and item selectors from 1 to 3, so a value only has meaning together with the group the caller
 * takes it from. All members are static, so the instance carries no state of its own.
 */
package com.adventnet.sym.server.tools;

public class AnnouncementVariable {

    private static AnnouncementVariable instance = null;

    /**
     * Each of these is a compile-time constant, so its value is copied into the classes that use
     * it; after a change, those classes must be recompiled too.
     */
    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String BRANCH = "Branch";
	public static final String COLLECTION_ID = "collectionID";
    public static final String CUSTOM_GROUP = "CustomGroup";
    public static final String CREATED_ON = "createdOn";
	public static final String CG_ID = "cgId";
    /**
     * Date pattern in SimpleDateFormat style: two-digit day and month, a four-digit year, then the
     * hour on a 24-hour clock and the minutes.
     */
    public static final String DATE_TYPE = "dd-MM-yyyy, HH:mm";
    /**
     * Uses a short month name and the day without padding, with a 12-hour clock whose AM/PM marker
     * comes from the aaa letters.
     */
    public static final String UI_DATE_FORMAT = "MMM d, yyyy hh:mm aaa";
    public static final String DOMAIN = "Domain";
    public static final String DELETE_BEFORE = "deleteBefore";
    public static final String DEFAULT_DAY = "defaultDay";
    public static final String DELETE_PARENT = "deleteParent";
    public static final String END = "end";
    public static final String EXPIRY_TIME = "expiryTime";
    public static final String END_DATE = "endDate";
    /**
     * FAILURE and SUCCESS are plain false and true, named so results read clearly.
     */
    public static final boolean FAILURE = false;
    public static final String FREQUENCY = "frequency";
    public static final String FREQ_VALUE = "freqValue";
    public static final String FORM_END_TIME = "END_TIME";
    public static final String FORM_TITLE = "TITLE";
    public static final String FORM_MESSAGE = "MESSAGE";
    public static final String FORM_RPT_TYPE = "REPEAT_FREQUENCY";
    public static final String FORM_RPT_DURATION = "REPEAT_DURATION";
    public static final String KEY = "key";
    public static final String MESSAGE = "message";
    public static final String SAVE_AS_NEW = "saveAsNew";
    public static final String START = "start";
    public static final String FORM_START_TIME = "START_TIME";
    public static final String SESSION = "session";
    public static final String DETAILED_TARGETS = "detailed_targets";
    public static final String SUMMARY = "summary";
    public static final String SERVER_TIME = "serverTime";
    public static final String USER = "User";
    public static final String VALUE = "value";
    public static final String ANNOUNCEMENT_ID = "announcementID";
    public static final String SHOWFORM = "showAnnounForm";
    public static final String ISMODIFY = "isModify";
    public static final String SERVER_ENV = "serverEnv";
    public static final String SELECTEDTYPE = "selectType";
    public static final String SEARCHTEXT = "searchText";
    public static final String SCHEDULE = "schedule";
    public static final String SCOPE_CG = "scopeCg";
    public static final boolean SUCCESS = true;
    public static final String CHOOSE_TARGET = "chooseTarget";
    public static final String TITLE = "title";
    public static final String TARGETS = "targets";
    public static final String TARGET_TYPE = "targetType";
    public static final String TARGET_COUNT = "targetCount";
    public static final String TARGET_DETAILS = "targetDetails";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String CREATED_BY = "createdBy";
    /**
     * Keys are matched literally, so the exact spelling of this value must be kept wherever it is
     * written or read.
     */
    public static final String ASSIGNED_TO = "assigneedTo";
    public static final String SHOW_DETAILS = "showDetails";
    public static final String NO_OF_DAYS_TO_MAINTAIN_ANNOUNCEMENT = "NO_OF_DAYS_TO_MAINTAIN_ANNOUNCEMENT";
    public static final String START_DATE = "startDate";
    public static final String STATUS = "status";
    public static final String STATUSSTRING = "statusString";
    /**
     * A fully qualified class name stored as text, so moving or renaming that class is not caught
     * by the compiler.
     */
    public static final String CLASS_FOR_EXPIRY = "com.adventnet.sym.webclient.tools.AnnouncementExpiryTask";
    public static final int ANNOUNCEMENT_COUNT_AT_ATIME = 500;
    /**
     * Selector codes 1 to 3, which pick the title, the unique ID or the data object of an
     * announcement.
     */
    public static final int ANNOUNCEMENT_TITLE = 1;
    public static final int ANNOUNCEMENT_UNIQUE_ID = 2;
    public static final int ANNOUNCEMENT_DATAOBJECT = 3;
    /**
     * Status codes: EXPIRED is 0, STARTED 1, STOPPED 2 and YETTOSTART 3.
     */
    public static final int STARTED = 1;
    public static final int STOPPED = 2;
    public static final int EXPIRED = 0;
    public static final int YETTOSTART = 3;
    /**
     * Action codes that overlap the status codes: ALIVE equals STARTED, SUSPEND equals STOPPED and
     * RESUME equals YETTOSTART, while DELETE (4) has no status match.
     */
    public static final int ALIVE = 1;
    public static final int SUSPEND = 2;
    public static final int RESUME = 3;
    public static final int DELETE = 4;
    
    /**
     * Names of tracking parameters and counters, kept apart from the request keys above.
     */
    public static final String TOTAL_ANNOUNCEMENT_COUNT = "Total_Announcement_Count";
    public static final String SCHEDULE_DETAILS_TRACKING = "Announcement_Schedule_Details";
    public static final String FREQUENCY_PARAMS = "Announcement_Freq_params";
    public static final String CONFIGURED_ENDTIME_COUNT = "Configured_Endtime_Count";
    public static final String CONFIGURED_MULTIPLE_COUNT = "Configured_Multiple_Count";
    public static final String MAXIMUM_TIME_GAP = "Maximum_Time_Gap";
    public static final String MINIMUM_TIME_GAP = "Minimum_Time_Gap";
    public static final String REPEAT_TYPE = "Repeat_Type";
    public static final String RO_DETAILS_TRACKING = "Announcement_RO_Details";
    public static final String DOMAIN_DETAILS_TRACKING = "Announcement_Domain_Details";
    public static final String CG_DETAILS_TRACKING = "Announcement_CG_Details";
    public static final String USER_DETAILS_TRACKING = "Announcement_User_Details";
    public static final String TOTAL_COUNT = "Total";
    public static final String TOTAL_COUNT_FOR_MULTIPLE = "Multiple_Count";
    public static final String MAXIMUM_COUNT = "Maximum";

    /**
     * The private constructor means getInstance is the only way to get an object.
     */
    private AnnouncementVariable() {
    }

    /**
     * synchronized makes sure that two threads calling at the same time for the first time still
     * create only one instance; every call takes the lock.
     */
    public static synchronized AnnouncementVariable getInstance() {
        if (instance == null) {
            instance = new AnnouncementVariable();
        }
        return instance;
    }
}
