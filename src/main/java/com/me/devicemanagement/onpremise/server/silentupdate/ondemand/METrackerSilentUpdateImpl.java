/*
 * Gathers usage figures for the silent updates into one Properties object for the tracker. It
 * reads the user actions file that SilentUpdateHelper keeps, sorts its keys by prefix into
 * reminders, dismissals and the two kinds of download failure, and reads the ignored fixes
 * (TASK_STATUS 4) from the database. Each list goes out as its JSON text plus a matching total,
 * next to the auto-approve flag and the export failure count.
 */
package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage tracking of the silent updates: auto-approve, the fixes put off, ignored and dismissed
 * (each with a total), and download failures recorded in the user actions file
 * ("DownloadFailed.&lt;fix&gt;", "DynamicCheckerFailed.&lt;fix&gt;").
 */
public class METrackerSilentUpdateImpl implements MEDMTracker
{
    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    @Override
    public Properties getTrackerProperties()
    {
        Properties tracked = new Properties();
        SilentUpdateHelper helper = SilentUpdateHelper.getInstance();
        Properties actions = StartupUtil.getProperties(helper.getSilentUpdateUserConfPath() + File.separator + "customer-specific.props");
        JSONObject remind = new JSONObject();
        JSONObject downloadFailed = new JSONObject();
        JSONObject checkerFailed = new JSONObject();
        JSONArray dismissed = new JSONArray();
        for (String key : actions.stringPropertyNames()) {
            // The id is the text after the first dot, so "RemindMeLater.17" gives "17"; a key with
            // no dot keeps its whole text but then matches none of the prefixes below.
            String id = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("RemindMeLater.")) {
                // The value kept is the time in ms when the reminder falls due, as
                // SilentUpdateHandler.remindMeLater writes it.
                remind.put(id, actions.getProperty(key));
            } else if (key.startsWith("Dismissed.")) {
                // Only the ids are tracked; the dismissal times stored as values are left out.
                dismissed.put(id);
            } else if (key.startsWith("DownloadFailed.")) {
                downloadFailed.put(id, actions.getProperty(key));
            } else if (key.startsWith("DynamicCheckerFailed.")) {
                checkerFailed.put(id, actions.getProperty(key));
            }
        }
        JSONArray ignored = new JSONArray();
        try {
            Criteria crit = new Criteria(Column.getColumn("SilentUpdateDetailsExtn", "TASK_STATUS"), SilentUpdateHandler.IGNORED, QueryConstants.EQUAL);
            for (Iterator it = helper.getQPPMDetails(crit, false).getRows("SilentUpdateDetailsExtn"); it.hasNext();) {
                ignored.put(String.valueOf(((Row) it.next()).get("QPPM_FIXES_ID")));
            }
        } catch (Exception e) {
            // On a failed read the ignored list stays empty, so its total reads 0 while every
            // other figure is still reported.
            LOGGER.log(Level.WARNING, "Cannot read the ignored fixes", e);
        }
        tracked.setProperty("SUAutoApproveEnabled", String.valueOf(new SilentUpdateHandler().isAutoApproveEnabled()));
        tracked.setProperty("SUExportFailReq", String.valueOf(actions.getProperty("ExportFailReq", "0")));
        put(tracked, "QPPMDownldFailDtls", downloadFailed.toString(), downloadFailed.length());
        put(tracked, "DynamicCheckerDownldFailDtls", checkerFailed.toString(), checkerFailed.length());
        put(tracked, "SUReminderMELatter", remind.toString(), remind.length());
        put(tracked, "SUIgnoreTheQPPMs", ignored.toString(), ignored.length());
        put(tracked, "SUDismissQPPMs", dismissed.toString(), dismissed.length());
        return tracked;
    }

    /**
     * Writes the value and, under the key with "TotlCunt" added, its number of entries; two
     * reminders give SUReminderMELatterTotlCunt=2.
     */
    private static void put(Properties tracked, String key, String value, int total)
    {
        tracked.setProperty(key, value);
        tracked.setProperty(key + "TotlCunt", String.valueOf(total));
    }
}
