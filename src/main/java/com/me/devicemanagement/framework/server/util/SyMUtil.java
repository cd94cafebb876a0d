/*
 * Gives the server one static place for its database parameters, its server information row, mail
 * addresses per module, settings files, dates, time zones, query building and JSON or XML
 * conversion. Every database call looks up the persistence bean again through getPersistence, and
 * the SystemParams, ServerParams and UserParams accessors all go through one read, one upsert and
 * one delete helper keyed on PARAM_NAME. The server information row is cached under one key:
 * getDCServerInfo fills the cache on first use, and addOrUpdateDCServerInfoCache replaces it after
 * a write. Settings files and XSL templates are found through getInstallationDir. Many methods log
 * a failure and return null or do nothing, while others let the exception reach the caller.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.TransactionManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Framework utility: the ways into the persistence, the SyM, server and user parameters kept
 * in the database (SystemParams, ServerParams, UserParams), the server information row
 * (DCServerInfo), mail addresses kept per module (EMailAddr), the server's settings files
 * under server.home/conf, and small date, JSON and row helpers.
 */
public class SyMUtil
{
    /**
     * Shared by every static method here, so all failures are logged under this class's name.
     */
    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    /**
     * Key of the cached server information properties; getDCServerInfo and
     * addOrUpdateDCServerInfoCache must both use it so that a write replaces what reads get.
     */
    private static final String DC_SERVER_INFO_CACHE = "DC_SERVER_INFO";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000; the 24L makes this a long, so that days × DAY_IN_MILLIS is
     * worked out in long arithmetic.
     */
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Filled lazily by getInstance and kept from then on; the protected constructor lets a
     * subclass exist as well.
     */
    private static SyMUtil symUtil = null;

    protected SyMUtil()
    {
    }

    public static SyMUtil getInstance()
    {
        // The first call creates the instance, and later calls return that same object.
        if (symUtil == null) {
            symUtil = new SyMUtil();
        }
        return symUtil;
    }

    // ---------------------------------------------------------------- persistence

    public static Persistence getPersistence()
    {
        try {
            // The bean is looked up on every call rather than kept, so each caller gets whatever
            // the bean registry holds at that moment.
            return (Persistence) BeanUtil.lookup("Persistence");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot look up the persistence", ex);
            // Callers that go on to call a method on the result without checking will fail with a
            // NullPointerException; the helpers here catch it inside their own try blocks.
            return null;
        }
    }

    /**
     * The persistence for reads that need no cache; the same store.
     */
    public static Persistence getPersistenceLite()
    {
        // Returns the same looked-up bean as getPersistence, so reads made through it behave
        // exactly like those through the other getters.
        return getPersistence();
    }

    public static Persistence getReadOnlyPersistence()
    {
        return getPersistence();
    }

    public static Persistence getCachedPersistence()
    {
        return getPersistence();
    }

    /**
     * The transaction manager of the persistence, for work that must commit together.
     */
    public static TransactionManager getUserTransaction()
    {
        try {
            // Looked up fresh on each call, like the persistence; null is returned after logging
            // when the lookup fails.
            return (TransactionManager) BeanUtil.lookup("TransactionManager");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot look up the transaction manager", ex);
            return null;
        }
    }

    // ---------------------------------------------------------------- parameters

    private static String getParam(final String table, final String paramName, final Long userID)
    {
        try {
            // Matches on the parameter name alone; the user column is added only for UserParams,
            // where one name can exist once per user.
            Criteria criteria = new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            if (userID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(table, "USER_ACCOUNT_ID"), userID, QueryConstants.EQUAL));
            }
            // A null persistence throws a NullPointerException here, which the catch below turns
            // into a logged null.
            final DataObject dobj = getPersistence().get(table, criteria);
            if (dobj == null || dobj.isEmpty()) {
                return null;
            }
            // When several rows match, only the first one's value is used, and the value comes
            // back as its toString.
            final Object value = dobj.getFirstRow(table).get("PARAM_VALUE");
            return value == null ? null : value.toString();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read parameter " + paramName + " from " + table, ex);
            return null;
        }
    }

    /**
     * Inserts the parameter when no row matches and otherwise overwrites the value of the first
     * matching row. Errors are logged and swallowed, so the caller cannot tell whether the write
     * happened.
     */
    private static void updateParam(final String table, final String paramName, final String paramValue, final Long userID)
    {
        try {
            Criteria criteria = new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            if (userID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(table, "USER_ACCOUNT_ID"), userID, QueryConstants.EQUAL));
            }
            final DataObject dobj = getPersistence().get(table, criteria);
            if (dobj == null || dobj.isEmpty()) {
                final Row row = new Row(table);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                if (userID != null) {
                    // Only UserParams rows carry a user; leaving the column unset for the other
                    // tables keeps their rows keyed by name alone.
                    row.set("USER_ACCOUNT_ID", userID);
                }
                final DataObject added = new WritableDataObject();
                added.addRow(row);
                getPersistence().add(added);
            }
            else {
                // Only the value changes; the name and user that located the row stay as they
                // were.
                final Row row = dobj.getFirstRow(table);
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                getPersistence().update(dobj);
            }
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot update parameter " + paramName + " in " + table, ex);
        }
    }

    private static void deleteParam(final String table, final String paramName)
    {
        try {
            // Deletes every row of that name in the table with no user filter, so when used on
            // UserParams it would remove the parameter for all users.
            getPersistence().delete(new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot delete parameter " + paramName + " from " + table, ex);
        }
    }

    public static String getSyMParameter(final String paramName)
    {
        // Reads straight from SystemParams with no cache; the FromDB variant below does the same
        // thing.
        return getParam("SystemParams", paramName, null);
    }

    public static String getSyMParameterFromDB(final String paramName)
    {
        return getParam("SystemParams", paramName, null);
    }

    public static void updateSyMParameter(final String paramName, final String paramValue)
    {
        updateParam("SystemParams", paramName, paramValue, null);
    }

    public static void deleteSyMParameter(final String paramName)
    {
        deleteParam("SystemParams", paramName);
    }

    public static String getServerParameter(final String paramName)
    {
        return getParam("ServerParams", paramName, null);
    }

    public static void updateServerParameter(final String paramName, final String paramValue)
    {
        updateParam("ServerParams", paramName, paramValue, null);
    }

    public static void deleteServerParameter(final String paramName)
    {
        deleteParam("ServerParams", paramName);
    }

    public static String getUserParameter(final Long userID, final String paramName) throws SyMException
    {
        // Any read failure is logged and returned as null by getParam, so the declared
        // SyMException does not come from this path.
        return getParam("UserParams", paramName, userID);
    }

    public static void updateUserParameter(final Long userID, final String paramName, final String paramValue) throws SyMException
    {
        // Failures are logged in updateParam and are not thrown as the declared SyMException.
        updateParam("UserParams", paramName, paramValue, userID);
    }

    /**
     * Value kept for the agents in AgentMetaData under the key.
     */
    public static String getAgentMetaDataParameter(final String dataKey)
    {
        try {
            // The persistence answers with an empty DataObject when no key matches, and that case
            // is checked before the first row is read.
            final DataObject dobj = getPersistence().get("AgentMetaData", new Criteria(Column.getColumn("AgentMetaData", "DATA_KEY"), dataKey, QueryConstants.EQUAL));
            // The value is cast to String, so a non-String column value would throw and be logged,
            // giving null.
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("AgentMetaData").get("DATA_VALUE");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read agent meta data " + dataKey, ex);
            return null;
        }
    }

    /**
     * Time a named piece of work last ran, kept as a SyM parameter.
     */
    public static Long getLastUpdatedTime(final String name)
    {
        // The time is stored as decimal text: for example, a stored "12345" gives 12345L.
        final String value = getSyMParameter(name);
        // Long.valueOf is outside any try, so text that is not a number throws
        // NumberFormatException to the caller.
        return value == null ? null : Long.valueOf(value);
    }

    public static void updateLastUpdatedTime(final long time, final String name)
    {
        // Stored through the SystemParams upsert, so the first call creates the row and later
        // calls overwrite it.
        updateSyMParameter(name, String.valueOf(time));
    }

    /**
     * Distinct identity of this installation, kept as the SyM parameter DID.
     */
    public static String getDIDValue()
    {
        return getSyMParameter("DID");
    }

    // ---------------------------------------------------------------- settings files

    private static Properties readConf(final String fileName)
    {
        // A missing file, or one that cannot be read, gives an empty or partly filled Properties,
        // never null, so callers get null from getProperty for unknown keys.
        final Properties props = new Properties();
        // Resolved under getInstallationDir, so the result depends on the folder the program runs
        // in and on server.home.
        final File file = new File(getInstallationDir(), "conf" + File.separator + fileName);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
            catch (final Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
            }
        }
        return props;
    }

    /**
     * The server folder as the product's paths take it: relative to the folder the program runs in
     * (".." from server/bin), so that a path under it opens there and its callers can put the
     * canonical server.home in place of its first two characters.
     */
    public static String getInstallationDir()
    {
        // server.home defaults to "." and is made absolute and normalized, so ".." and "."
        // segments are resolved before relativizing.
        final Path home = Paths.get(System.getProperty("server.home", ".")).toAbsolutePath().normalize();
        // Worked example: with the program run in server/bin and server.home set to "..", home
        // normalizes to the server folder, and relativizing from server/bin gives "..".
        final String dir = Paths.get("").toAbsolutePath().relativize(home).toString();
        // When server.home is the working folder itself, relativize gives an empty string, and "."
        // is returned so that new File(dir, child) still opens under it.
        return dir.isEmpty() ? "." : dir;
    }

    /**
     * Property of the product (name, versions of its parts) from conf/product.conf.
     */
    public static String getProductProperty(final String key)
    {
        // The file is read again on every call, so changes to it show without a restart.
        return readConf("product.conf").getProperty(key);
    }

    /**
     * Property of this installation (for example "it", the installation time) from
     * conf/install.conf.
     */
    public static String getInstallationProperty(final String key)
    {
        return readConf("install.conf").getProperty(key);
    }

    /**
     * Locales the console offers: locale code to its name, from conf/locales.conf.
     */
    public static Properties getLocalesProperties()
    {
        return readConf("locales.conf");
    }

    /**
     * Level of the root logger, as the console names it.
     */
    public static String getCurrentLogLevel()
    {
        final Level level = Logger.getLogger("").getLevel();
        // The root logger may have no level of its own; INFO's name is reported then.
        return level == null ? Level.INFO.getName() : level.getName();
    }

    // ---------------------------------------------------------------- server information

    public static DataObject getDCServerInfoFromDB() throws Exception
    {
        // A null criteria selects every DCServerInfo row; callers use the first one.
        return getPersistence().get("DCServerInfo", (Criteria) null);
    }

    public static DataObject getDCServerInfoDO()
    {
        try {
            // Errors are logged and give null; getDCServerInfo treats null like an empty table.
            return getDCServerInfoFromDB();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read DCServerInfo", ex);
            return null;
        }
    }

    /**
     * The server information row as properties (column name to value), from the cache once
     * read.
     */
    public static Properties getDCServerInfo()
    {
        // The cached object is returned as it is, so callers share it.
        Properties props = (Properties) ApiFactoryProvider.getCacheAccessAPI().getCache(DC_SERVER_INFO_CACHE);
        if (props == null) {
            final DataObject dobj = getDCServerInfoDO();
            props = new Properties();
            try {
                // An empty table is not cached, so each call goes back to the database until a row
                // exists, and callers get empty properties until then.
                if (dobj != null && !dobj.isEmpty()) {
                    // Null columns are left out by getRowAsProp, so a missing key and a null
                    // column look the same here.
                    props = getRowAsProp(dobj.getFirstRow("DCServerInfo"));
                    ApiFactoryProvider.getCacheAccessAPI().putCache(DC_SERVER_INFO_CACHE, props);
                }
            }
            catch (final Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot read DCServerInfo", ex);
            }
        }
        return props;
    }

    /**
     * Sets each given property on the server information row, the key naming the column; the
     * server address given as SERVER_IPADDR (as for the agent MSI information) is SERVER_MAC_IPADDR.
     */
    public static void constructDCServerInfoRow(final Row row, final Properties props)
    {
        // Keys are cast to String, so a non-String key throws ClassCastException.
        for (final Map.Entry<Object, Object> entry : props.entrySet()) {
            final String key = (String) entry.getKey();
            // For example, {SERVER_IPADDR=x} sets column SERVER_MAC_IPADDR to x; every other key
            // is used as the column name unchanged.
            row.set("SERVER_IPADDR".equals(key) ? "SERVER_MAC_IPADDR" : key, entry.getValue());
        }
    }

    public static void addOrUpdateDCServerInfoCache(final DataObject serverInfoDO) throws Exception
    {
        // Call this after writing the row, or getDCServerInfo keeps serving the old values; an
        // empty DataObject leaves no first row to convert.
        ApiFactoryProvider.getCacheAccessAPI().putCache(DC_SERVER_INFO_CACHE, getRowAsProp(serverInfoDO.getFirstRow("DCServerInfo")));
    }

    /**
     * The port the web server answers plain HTTP on.
     */
    public static int getWebServerPort()
    {
        return ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
    }

    public static int getSSLPort()
    {
        return ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
    }

    /**
     * Secondary address of the server (SERVER_SEC_IPADDR of the server information).
     */
    public static String getSecondaryIP()
    {
        // Goes through the cache, so the value may come from an earlier read of the row.
        return getDCServerInfo().getProperty("SERVER_SEC_IPADDR");
    }

    /**
     * The server's addresses as the agents are given them (server information): primaryIP, and
     * secondaryIP, the primary one where no secondary one (or "--") is set.
     */
    public static Hashtable getServerIPs()
    {
        final Hashtable ips = new Hashtable();
        final Properties info = getDCServerInfo();
        // getProperty gives null when the column is missing or holds a non-String value, and then
        // the table is left empty.
        final String primary = info.getProperty("SERVER_MAC_IPADDR");
        if (primary != null) {
            final String secondary = info.getProperty("SERVER_SEC_IPADDR");
            ips.put("primaryIP", primary);
            // Hashtable rejects null values, and replacing a missing or "--" secondary with the
            // primary means both entries are always non-null once the primary exists.
            ips.put("secondaryIP", secondary == null || secondary.equals("--") ? primary : secondary);
        }
        return ips;
    }

    // ---------------------------------------------------------------- users

    public static Long getLoggedInUserID()
    {
        // Comes from the auth API, which the server chooses through ApiFactoryProvider.
        return ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    }

    /**
     * The UserSettings row of a user account; null when it has none.
     */
    public static Row getUserAccountSettings(final Long userAccountID)
    {
        try {
            // Failures, including a null persistence, are logged and give null, just like a user
            // with no row.
            final DataObject dobj = getPersistence().get("UserSettings", new Criteria(Column.getColumn("UserSettings", "USER_ACCOUNT_ID"), userAccountID, QueryConstants.EQUAL));
            return dobj.isEmpty() ? null : dobj.getFirstRow("UserSettings");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the settings of user " + userAccountID, ex);
            return null;
        }
    }

    public static void addOrUpdateUserAccountSettings(final Row settingsRow) throws Exception
    {
        final Object userAccountID = settingsRow.get("USER_ACCOUNT_ID");
        // Unlike the getter, any exception here reaches the caller.
        final DataObject dobj = getPersistence().get("UserSettings", new Criteria(Column.getColumn("UserSettings", "USER_ACCOUNT_ID"), userAccountID, QueryConstants.EQUAL));
        if (dobj.isEmpty()) {
            // With no stored row, the given row is inserted as it is, null columns included.
            dobj.addRow(settingsRow);
            getPersistence().add(dobj);
        }
        else {
            final Row row = dobj.getFirstRow("UserSettings");
            for (final String column : settingsRow.getColumns()) {
                // Null columns in the given row are skipped, so a partial row updates only the
                // columns it sets and keeps the stored values of the rest.
                if (settingsRow.get(column) != null) {
                    row.set(column, settingsRow.get(column));
                }
            }
            dobj.updateRow(row);
            getPersistence().update(dobj);
        }
    }

    /**
     * Theme the logged-in user chose (THEME of UserSettings).
     */
    public static String getTheme()
    {
        // Null comes back both when the user has no settings row and when THEME is null; a null
        // user ID goes into the criteria as it is.
        final Row row = getUserAccountSettings(getLoggedInUserID());
        return row == null ? null : (String) row.get("THEME");
    }

    // ---------------------------------------------------------------- mail addresses

    public static DataObject getEmailAddDO(final String module) throws Exception
    {
        // Only rows whose MODULE equals the given name; exceptions reach the caller.
        return getPersistence().get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL));
    }

    /**
     * Addresses mails of the module go to; null when none are kept.
     */
    public static String getEMailAddress(final String module)
    {
        try {
            final DataObject dobj = getEmailAddDO(module);
            // Only the first row is read when a module has several.
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("EMailAddr").get("EMAIL_ADDR");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the mail address of " + module, ex);
            return null;
        }
    }

    public static void addOrUpdateEmailAddr(final String module, final boolean sendMail, final String emailAddress)
    {
        try {
            final DataObject dobj = getEmailAddDO(module);
            // Upsert on MODULE: a new row when none exists, or else SEND_MAIL and EMAIL_ADDR of
            // the first row are overwritten; errors are logged and not thrown.
            if (dobj.isEmpty()) {
                final Row row = new Row("EMailAddr");
                row.set("MODULE", module);
                row.set("SEND_MAIL", sendMail);
                row.set("EMAIL_ADDR", emailAddress);
                dobj.addRow(row);
                getPersistence().add(dobj);
            }
            else {
                final Row row = dobj.getFirstRow("EMailAddr");
                row.set("SEND_MAIL", sendMail);
                row.set("EMAIL_ADDR", emailAddress);
                dobj.updateRow(row);
                getPersistence().update(dobj);
            }
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot keep the mail address of " + module, ex);
        }
    }

    /**
     * Mails the given properties: EMAIL the addresses, SUBJECT the subject, the others are
     * listed in the body.
     */
    public static void sendMail(final Properties mailProps)
    {
        try {
            // Sender address and display name come from the mail settings API, so a mail goes out
            // under whatever sender is configured there.
            final Map<String, String> sender = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails();
            final MailDetails mail = new MailDetails(sender.get("mail.fromAddress"), mailProps.getProperty("EMAIL"));
            mail.senderDisplayName = sender.get("mail.fromName");
            mail.subject = mailProps.getProperty("SUBJECT");
            final StringBuilder body = new StringBuilder("<table>");
            // stringPropertyNames includes only String keys and values, so other entries are left
            // out, and its iteration order is not the order the properties were set in.
            for (final String key : mailProps.stringPropertyNames()) {
                if (!"EMAIL".equals(key) && !"SUBJECT".equals(key)) {
                    // Both keys and values are HTML-encoded, so angle brackets or ampersands in
                    // them show as text and do not change the table.
                    body.append("<tr><td>").append(DMIAMEncoder.encodeHTML(key)).append("</td><td>")
                        .append(DMIAMEncoder.encodeHTML(mailProps.getProperty(key))).append("</td></tr>");
                }
            }
            mail.bodyContent = ApiFactoryProvider.getMailSettingAPI().appendFooterNote(body.append("</table>").toString(), new Properties());
            // The mail is queued rather than sent at once; failures in the steps before this are
            // logged and the mail is dropped.
            ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mail, 0);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot send the mail " + mailProps, ex);
        }
    }

    // ---------------------------------------------------------------- time

    public static Long getCurrentTime()
    {
        // Boxed form of the same clock as getCurrentTimeInMillis.
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeInMillis()
    {
        return System.currentTimeMillis();
    }

    public static String getDate(final long time)
    {
        // A new formatter is made on each call because SimpleDateFormat keeps state while it
        // formats; it uses the default locale and time zone and a 12-hour clock with AM or PM.
        return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(time));
    }

    public static String getCurrentTimeWithDate()
    {
        return getDate(System.currentTimeMillis());
    }

    /**
     * Start of the day that lies the given number of days back.
     */
    public static long getImmediateTimeOlderThanGivenDays(final long days)
    {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        // Steps back whole 24-hour days, then clears the time of day in the default zone; days = 0
        // gives midnight at the start of today.
        cal.setTimeInMillis(System.currentTimeMillis() - days * DAY_IN_MILLIS);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static String getDefaultTimeZoneID()
    {
        return TimeZone.getDefault().getID();
    }

    /**
     * A time zone as "(GMT+05:30) Asia/Kolkata".
     */
    public static String getFormattedTimeZone(final String timeZoneID)
    {
        final TimeZone zone = TimeZone.getTimeZone(timeZoneID);
        // The raw offset ignores daylight saving; worked example: 19,800,000 ms / 60,000 = 330
        // minutes, shown as +05:30 (330 / 60 = 5, 330 % 60 = 30).
        final int offset = zone.getRawOffset() / 60000;
        // The sign is printed apart from the absolute value, so −210 minutes gives "-03:30" rather
        // than a negative hour; an unknown ID falls back to GMT in TimeZone.getTimeZone and prints
        // "(GMT+00:00) GMT".
        return String.format("(GMT%s%02d:%02d) %s", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60, zone.getID());
    }

    /**
     * Every time zone: its ID to its formatted name, in order of offset.
     */
    public static LinkedHashMap getAvailableTimeZone()
    {
        final List<String> ids = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
        // Raw offsets are at most hours in milliseconds, so their difference fits in an int;
        // List.sort is stable, so IDs with the same offset keep the order getAvailableIDs gave.
        ids.sort((a, b) -> TimeZone.getTimeZone(a).getRawOffset() - TimeZone.getTimeZone(b).getRawOffset());
        // LinkedHashMap keeps the sorted order when the map is iterated.
        final LinkedHashMap zones = new LinkedHashMap();
        for (final String id : ids) {
            zones.put(id, getFormattedTimeZone(id));
        }
        return zones;
    }

    // ---------------------------------------------------------------- queries and rows

    /**
     * A navigator over the rows the query selects (it also counts them).
     */
    public static TableNavigatorModel getTableNavigatorModel(final SelectQuery query) throws SyMException
    {
        try {
            // Any failure building the model comes back as a SyMException that carries the cause.
            return new TableNavigatorModel(query);
        }
        catch (final Exception ex) {
            throw new SyMException(1001, "Cannot read the rows of " + query, ex);
        }
    }

    /**
     * Console roles to offer for the product edition: role name to role ID.
     */
    public static TreeMap getRoleList(final String productType) throws Exception
    {
        final TreeMap roles = new TreeMap();
        // All UMRole rows are read; the productType argument is not used in the query.
        final Iterator rows = getPersistence().get("UMRole", (Criteria) null).getRows("UMRole");
        while (rows.hasNext()) {
            final Row row = (Row) rows.next();
            // Keyed in a TreeMap, so the roles come back sorted by name, and a repeated name keeps
            // the ID of the last row read.
            roles.put(row.get("UM_ROLE_NAME"), row.get("UM_ROLE_ID"));
        }
        return roles;
    }

    public static boolean isStringEmpty(final String value)
    {
        // Whitespace-only text also counts as empty, and so does null.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Rows of the table, all or where the column holds the value, sorted by a column.
     */
    public static DataObject getData(final String tableName, final String criteriaColumn, final Object criteriaValue, final String sortColumn, final boolean ascending) throws SyMException, DataAccessException
    {
        // A null criteriaColumn selects the whole table, and a null sortColumn leaves the row
        // order to the database.
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        if (criteriaColumn != null) {
            query.setCriteria(new Criteria(Column.getColumn(tableName, criteriaColumn), criteriaValue, QueryConstants.EQUAL));
        }
        if (sortColumn != null) {
            query.addSortColumn(new SortColumn(Column.getColumn(tableName, sortColumn), ascending));
        }
        return getPersistence().get(query);
    }

    /**
     * Each null list or criteria is skipped; list elements are cast to Join, Column and
     * SortColumn, so an element of another type throws ClassCastException.
     */
    public static SelectQuery formSelectQuery(final String tableName, final Criteria criteria, final ArrayList selectColumns, final ArrayList groupByColumns, final ArrayList sortColumns, final ArrayList joins, final Criteria havingCriteria)
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        if (joins != null) {
            for (final Object join : joins) {
                query.addJoin((Join) join);
            }
        }
        if (selectColumns != null) {
            for (final Object column : selectColumns) {
                query.addSelectColumn((Column) column);
            }
        }
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        if (groupByColumns != null) {
            // havingCriteria takes effect only together with group-by columns; passed alone it is
            // ignored.
            query.setGroupByClause(new GroupByClause(groupByColumns, havingCriteria));
        }
        if (sortColumns != null) {
            for (final Object sort : sortColumns) {
                query.addSortColumn((SortColumn) sort);
            }
        }
        return query;
    }

    /**
     * Sort on a column of the query's base table; ascending is given as "true" or "false".
     */
    public static SortColumn getSortColumn(final SelectQuery query, final String columnName, final String ascending)
    {
        // The first table in the query's list is taken as the base table, so the sort column is
        // assumed to belong to it.
        final String table = ((Table) query.getTableList().get(0)).getTableName();
        // parseBoolean ignores case and treats null or any other text as false, so only "true"
        // gives an ascending sort.
        return new SortColumn(Column.getColumn(table, columnName), Boolean.parseBoolean(ascending));
    }

    /**
     * Column details (ColumnDetails with its TableDetails) matching the criteria.
     */
    public static DataObject getColumnDetailsForColumn(final Criteria criteria)
    {
        try {
            // Errors are logged and give null rather than an empty DataObject.
            return getPersistence().get(getColumnDetailsQuery(criteria));
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the column details for " + criteria, ex);
            return null;
        }
    }

    private static SelectQuery getColumnDetailsQuery(final Criteria criteria)
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ColumnDetails"));
        // An inner join, so column details whose TABLE_ID has no TableDetails row are left out.
        query.addJoin(new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ColumnDetails", "*"));
        query.addSelectColumn(Column.getColumn("TableDetails", "*"));
        query.setCriteria(criteria);
        return query;
    }

    /**
     * Converts a row to properties keyed by column name; the entries carry the row's own values,
     * not copies of them.
     */
    public static Properties getRowAsProp(final Row row)
    {
        final Properties props = new Properties();
        for (final String column : row.getColumns()) {
            final Object value = row.get(column);
            // Properties is a Hashtable and rejects null values, so null columns are skipped and
            // are simply absent.
            if (value != null) {
                // Values keep their column types; getProperty returns null for non-String values,
                // so such columns must be read with get.
                props.put(column, value);
            }
        }
        return props;
    }

    public static Properties constructRowToProps(final Row row)
    {
        return getRowAsProp(row);
    }

    /**
     * Reads rows written as XML: each element under the root is a row of the table it names,
     * with one attribute per column.
     */
    public static DataObject convertXMLToDO(final byte[] xml) throws Exception
    {
        // Parsing uses the document builder DMSecurityUtil supplies.
        final Element root = DMSecurityUtil.getDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        final DataObject dobj = new WritableDataObject();
        final NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            // Text, whitespace and comment nodes between the rows are skipped; only direct child
            // elements become rows, and any deeper elements are ignored.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            final Row row = new Row(node.getNodeName());
            final NamedNodeMap attributes = node.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                // Every value is set as the attribute's text, so numbers arrive as strings: for
                // example, <T A="1"/> gives a row of table T with A set to "1".
                row.set(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
            }
            dobj.addRow(row);
        }
        return dobj;
    }

    /**
     * Value of a request parameter from the "name=value" pairs given.
     */
    public static String getParamvaluefromReq(final String[] params, final String paramName)
    {
        if (params != null) {
            for (final String param : params) {
                final int eq = param.indexOf('=');
                // eq > 0 skips entries with no '=' or with an empty name; for example, "id = 5"
                // with paramName "id" gives "5", and the first matching entry wins.
                if (eq > 0 && param.substring(0, eq).trim().equals(paramName)) {
                    return param.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON

    /**
     * The JSON object as a map; nested objects and arrays become maps and lists when asked.
     */
    public static Map<String, Object> jsonToMap(final JSONObject json, final boolean deep)
    {
        // Shallow mode keeps nested JSONObject, JSONArray and JSONObject.NULL values as they are;
        // deep mode converts them through fromJSON.
        final Map<String, Object> map = new HashMap<String, Object>();
        for (final Iterator<String> keys = json.keys(); keys.hasNext();) {
            final String key = keys.next();
            map.put(key, deep ? fromJSON(json.get(key)) : json.get(key));
        }
        return map;
    }

    public static List jsonArrtoList(final JSONArray array)
    {
        // Shallow: elements are added as they are, without conversion.
        return jsonArrtoList(array, false);
    }

    public static List<Object> jsonArrtoList(final JSONArray array, final boolean deep)
    {
        final List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(deep ? fromJSON(array.get(i)) : array.get(i));
        }
        return list;
    }

    /**
     * Recursion goes through jsonToMap and jsonArrtoList in deep mode, so nesting of any depth is
     * converted.
     */
    private static Object fromJSON(final Object value)
    {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value, true);
        }
        if (value instanceof JSONArray) {
            return jsonArrtoList((JSONArray) value, true);
        }
        // JSONObject.NULL becomes a real null, which HashMap and ArrayList accept.
        return value == JSONObject.NULL ? null : value;
    }

    // ---------------------------------------------------------------- i18n

    /**
     * Writes a copy of an XSL template (under server.home) with its i18n keys, written
     * @@key@@, replaced by the messages of the server's locale; returns the copy's path.
     */
    public static String createI18NxslFile(final String xslFile, final String tempFileName)
    {
        // Errors reading the template, finding messages or writing the copy are logged and give
        // null.
        try {
            return writeI18NxslFile(xslFile, tempFileName);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot write the i18n copy of " + xslFile, ex);
            return null;
        }
    }

    private static String writeI18NxslFile(final String xslFile, final String tempFileName) throws Exception
    {
        // A relative template path is resolved under getInstallationDir; an absolute one is used
        // as given.
        final File source = new File(xslFile).isAbsolute() ? new File(xslFile) : new File(getInstallationDir(), xslFile);
        final String content = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        final StringBuilder out = new StringBuilder();
        int from = 0;
        int start;
        // Scans for pairs of @@; for example, "a@@k@@b" becomes "a", then the message for k, then
        // "b".
        while ((start = content.indexOf("@@", from)) >= 0) {
            final int end = content.indexOf("@@", start + 2);
            if (end < 0) {
                // An opening @@ with no closing one ends the scan, and the rest, that @@ included,
                // is copied unchanged below.
                break;
            }
            out.append(content, from, start).append(I18NUtil.getString(content.substring(start + 2, end)));
            from = end + 2;
        }
        out.append(content.substring(from));
        // The copy goes in the template's own folder under the given name; Files.write replaces
        // any file already there.
        final File target = new File(source.getParentFile(), tempFileName);
        Files.write(target.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        return target.getAbsolutePath();
    }
}
