/*
 * Scheduled check for a newer build. executeTask first confirms the updates file exists through
 * isFileDownloadedSuccessfully, which also records UPDATES_CHECK_STATUS. It then parses the file
 * as JSON and compares its build number with the local one. UpdatesAnalyzer judges the message's
 * rule conditions, and the outcome is written to the updates parameters. Last, the file's
 * other-properties object goes to updateProductSpecificDetails. A parse, cast or number failure is
 * logged and stops the run at that point.
 */
package com.me.devicemanagement.onpremise.server.common;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The scheduled check for a newer build: reads the updates file (see {@link FlashMessage}) and,
 * when its BuildNumber is above this server's and the rules of its VersionMsg hold, keeps the
 * message to show (PRODUCT_UPDATE_MSG, PRODUCT_UPDATE_MSG_TITLE, UPDATE_DOWNLOAD_URL,
 * showVersionMsg of the updates parameters); products add their own details.
 */
public class ProductUpdatesCheckerTask implements SchedulerExecutionInterface
{
    private static final Logger LOGGER = Logger.getLogger(ProductUpdatesCheckerTask.class.getName());

    @Override
    public void executeTask(Properties taskProps)
    {
        File file = FlashMessage.getUpdatesFile();
        // A missing file ends the run before any parameter is touched, so showVersionMsg keeps
        // whatever value it had before.
        if (!isFileDownloadedSuccessfully(file.getPath(), SyMUtil.getProductProperty("updatescheckurl"))) {
            return;
        }
        // The reader is closed by try-with-resources even when parsing or a cast throws; those
        // exceptions land in the catch below.
        try (Reader reader = new FileReader(file)) {
            JSONObject updates = (JSONObject) new JSONParser().parse(reader);
            Object remote = updates.get(FlashMessageConstants.BUILD_NUMBER);
            String local = SyMUtil.getProductProperty("buildnumber");
            JSONObject msg = (JSONObject) updates.get(FlashMessageConstants.VERSION_MSG);
            // Both builds are trimmed and parsed as longs. A remote 12345 against a local 12300
            // gives newer. A non-numeric value throws NumberFormatException, and nothing is
            // written for that run.
            boolean newer = remote != null && local != null && Long.parseLong(String.valueOf(remote).trim()) > Long.parseLong(local.trim());
            JSONArray rules = msg == null ? null : (JSONArray) msg.get(FlashMessageConstants.RULE_CONDITIONS);
            // Without a RuleConditions array the message shows on the build comparison alone. An
            // empty array also passes, since isRuleSatisfied returns true when there are no
            // conditions.
            boolean show = newer && msg != null && (rules == null || new UpdatesAnalyzer().isRuleSatisfied(rules));
            if (show) {
                UpdatesParamUtil.updateUpdParams("PRODUCT_UPDATE_MSG", String.valueOf(msg.get(FlashMessageConstants.MESSAGE)));
                UpdatesParamUtil.updateUpdParams("PRODUCT_UPDATE_MSG_TITLE", String.valueOf(msg.get(FlashMessageConstants.TITLE)));
                UpdatesParamUtil.updateUpdParams(FlashMessageConstants.UPDATE_DOWNLOAD_URL, String.valueOf(msg.get(FlashMessageConstants.DOWNLOAD_URL)));
            }
            // This is written on every run that gets this far, so a false result replaces an
            // earlier true.
            UpdatesParamUtil.updateUpdParams(FlashMessageConstants.SHOW_VERSION_MSG, String.valueOf(show));
            // The latest build is recorded even when it is not newer than the local one.
            if (remote != null) {
                UpdatesParamUtil.updateUpdParams(FlashMessageConstants.LATEST_BUILD_VERSION, String.valueOf(remote));
            }
            // If OTHERPROPS is present but is not a JSON object, the cast throws and the catch
            // below logs it.
            updateProductSpecificDetails((JSONObject) updates.get(FlashMessageConstants.OTHERPROPS));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Updates check failed", e);
        }
    }

    /** Whether the updates file is there to read. */
    public boolean isFileDownloadedSuccessfully(String fileName, String url)
    {
        // Only a regular file counts; a directory at that path is reported as failed.
        boolean present = new File(fileName).isFile();
        SyMUtil.updateSyMParameter("UPDATES_CHECK_STATUS", present ? "success" : "failed");
        return present;
    }

    /** Keeps the product's details of the updates file (its BuildNumber as REMOTE_BUILD_NUMBER). */
    public void updateProductSpecificDetails(JSONObject otherProps)
    {
        // Nothing is written unless the object exists and carries a BuildNumber.
        if (otherProps != null && otherProps.get(FlashMessageConstants.BUILD_NUMBER) != null) {
            SyMUtil.updateSyMParameter("REMOTE_BUILD_NUMBER", String.valueOf(otherProps.get(FlashMessageConstants.BUILD_NUMBER)));
        }
    }
}
