package com.adventnet.sym.server.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Power history of computers: the power events sent by agents (ComputerPowerEvtHistory), the
 * daily up time (ComputerUpTimeHistory) and the report settings (PowerReportSettings: days of
 * history kept, whether hibernation counts as power off).
 */
public class PowerHistoryHandler
{
    private static Logger logger = Logger.getLogger("PowerReportLogger");
    private static PowerHistoryHandler handler = null;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized PowerHistoryHandler getInstance()
    {
        if (handler == null) {
            handler = new PowerHistoryHandler();
        }
        return handler;
    }

    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /**
     * Midnight of the time's day in the JVM's default time zone. For example, 14:30 on a day
     * becomes 00:00 of that day. Every DATE key here goes through this, so each computer gets one
     * key per day.
     */
    private static long dayStart(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public Properties getSettings()
    {
        Properties props = new Properties();
        Row row = null;
        try {
            DataObject dobj = SyMUtil.getPersistence().get("PowerReportSettings", (Criteria) null);
            row = dobj.isEmpty() ? null : dobj.getFirstRow("PowerReportSettings");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read power report settings", ex);
        }
        // The defaults are 30 days and 1 when no settings row exists or the read failed.
        props.put("HISTORY_MAINTAIN_DAYS", row == null ? Integer.valueOf(30) : row.get("HISTORY_MAINTAIN_DAYS"));
        props.put("CONSIDER_HIBERNATE", row == null ? Integer.valueOf(1) : row.get("CONSIDER_HIBERNATE"));
        return props;
    }

    public void putSettings(Integer days, Integer considerHibernate) throws Exception
    {
        DataObject dobj = DataAccess.get("PowerReportSettings", (Criteria) null);
        // Only the first row is read or written, so this keeps a single settings row.
        Row row = dobj.isEmpty() ? new Row("PowerReportSettings") : dobj.getFirstRow("PowerReportSettings");
        row.set("HISTORY_MAINTAIN_DAYS", days);
        row.set("CONSIDER_HIBERNATE", considerHibernate);
        if (dobj.isEmpty()) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        DataAccess.update(dobj);
    }

    /** The agent's power data: the AgentParams rows (PARAM_NAME, PARAM_VALUE) of the XML it posts, as its status posts are. */
    public Properties getPowerProperties(String powerData)
    {
        Properties props = new Properties();
        try {
            // A null or unparsable input is logged and gives empty properties rather than an
            // exception.
            DataObject dobj = SyMUtil.convertXMLToDO(powerData.getBytes(StandardCharsets.UTF_8));
            for (Iterator it = dobj.getRows("AgentParams"); it.hasNext();) {
                Row row = (Row) it.next();
                // Rows without a name or a value are skipped.
                if (row.get("PARAM_NAME") != null && row.get("PARAM_VALUE") != null) {
                    props.setProperty((String) row.get("PARAM_NAME"), (String) row.get("PARAM_VALUE"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the power data " + powerData, ex);
        }
        return props;
    }

    /**
     * Records a power event (RESOURCE_ID, EVENT_TYPE, EVENT_TIME) of a computer with the power-on period
     * it reports (BOOTUP_TIME, SHUTDOWN_TIME; the event's own time where not given), kept as times of the
     * event's day (DATE), as the login report reads and filters them.
     */
    public void updateEventList(Properties props) throws Exception
    {
        // A missing EVENT_TIME means now. A value that is not a number throws
        // NumberFormatException to the caller.
        long time = props.getProperty("EVENT_TIME") == null ? System.currentTimeMillis() : Long.parseLong(props.getProperty("EVENT_TIME"));
        long date = dayStart(time);
        Row row = new Row("ComputerPowerEvtHistory");
        // RESOURCE_ID is required. If it is missing, Long.valueOf throws NumberFormatException.
        row.set("RESOURCE_ID", Long.valueOf(props.getProperty("RESOURCE_ID")));
        row.set("EVENT_TYPE", props.getProperty("EVENT_TYPE"));
        row.set("EVENT_TIME", time);
        row.set("DATE", date);
        // Stored as milliseconds from DATE, not as absolute times. For example, a boot at 09:15 is
        // stored as 33,300,000.
        row.set("BOOTUP_TIME", Long.parseLong(props.getProperty("BOOTUP_TIME", String.valueOf(time))) - date);
        row.set("SHUTDOWN_TIME", Long.parseLong(props.getProperty("SHUTDOWN_TIME", String.valueOf(time))) - date);
        DataObject dobj = DataAccess.constructDataObject();
        dobj.addRow(row);
        DataAccess.add(dobj);
    }

    /** Records the up time of a computer for the day of the report. */
    public void updatePowerEvent(String powerData) throws Exception
    {
        Properties props = getPowerProperties(powerData);
        // getPowerProperties swallows parse errors, so unreadable data shows up here as a missing
        // RESOURCE_ID.
        Long resourceId = Long.valueOf(props.getProperty("RESOURCE_ID"));
        // DATE may be any time within the day. It is cut to midnight to find the one row per
        // computer and day.
        long date = dayStart(props.getProperty("DATE") == null ? System.currentTimeMillis() : Long.parseLong(props.getProperty("DATE")));
        Criteria key = eq("ComputerUpTimeHistory", "RESOURCE_ID", resourceId).and(eq("ComputerUpTimeHistory", "DATE", date));
        DataObject dobj = DataAccess.get("ComputerUpTimeHistory", key);
        // Updates the day's row in place: UP_TIME is overwritten, not added to. A missing UP_TIME
        // is stored as 0.
        Row row = dobj.isEmpty() ? new Row("ComputerUpTimeHistory") : dobj.getFirstRow("ComputerUpTimeHistory");
        row.set("RESOURCE_ID", resourceId);
        row.set("DATE", date);
        row.set("UP_TIME", props.getProperty("UP_TIME") == null ? 0L : Long.parseLong(props.getProperty("UP_TIME")));
        if (dobj.isEmpty()) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        DataAccess.update(dobj);
        logger.log(Level.FINE, "Up time of {0} updated", resourceId);
    }

    /** Rows of the history table for the computer on that day, within the time range of the day when given (-1 for none). */
    public DataObject getDetailForDate(Long resourceId, long date, String tableName, long startTime, long endTime)
    {
        // Values of 0 or less leave that bound off. In ComputerPowerEvtHistory the bounds compare
        // against offsets from DATE. On a read failure this returns null rather than an empty
        // DataObject.
        Criteria c = eq(tableName, "RESOURCE_ID", resourceId).and(eq(tableName, "DATE", dayStart(date)));
        if (startTime > 0) {
            c = c.and(new Criteria(Column.getColumn(tableName, "BOOTUP_TIME"), startTime, QueryConstants.GREATER_EQUAL));
        }
        if (endTime > 0) {
            c = c.and(new Criteria(Column.getColumn(tableName, "SHUTDOWN_TIME"), endTime, QueryConstants.LESS_EQUAL));
        }
        try {
            return SyMUtil.getPersistence().get(tableName, c);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + tableName, ex);
            return null;
        }
    }
}
