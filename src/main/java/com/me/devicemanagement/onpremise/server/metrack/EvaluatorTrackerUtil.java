package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * What evaluators did during the trial: clicks are counted per module and feature in
 * bin/TrackTrial.json (through the evaluator API), and summed up per module for the tracking.
 */
public class EvaluatorTrackerUtil
{
    private static final Logger LOGGER = Logger.getLogger("METrackLog");
    private static EvaluatorTrackerUtil instance;

    public static synchronized EvaluatorTrackerUtil getInstance()
    {
        if (instance == null) {
            instance = new EvaluatorTrackerUtil();
        }
        return instance;
    }

    /**
     * Goes through the API so that the implementation's own checks, such as the trial licence,
     * apply.
     */
    public void addOrIncrementClickCountForTrialUsers(String module, String feature)
    {
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers(module, feature);
    }

    /**
     * For each summary key, the counters of its module (from bin/TrackTrial.json) as a JSON
     * string; modules without counters are left out.
     */
    public Properties getModuleTrackerProperties(Map<String, String> keyVsModule)
    {
        Properties props = new Properties();
        // The same file the evaluator API writes.
        File file = new File(SyMUtil.getInstallationDir(), "bin" + File.separator + "TrackTrial.json");
        try {
            JSONObject all = file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            for (Map.Entry<String, String> entry : keyVsModule.entrySet()) {
                // For example key "trialReports" with module "Reports" gives {"Export":3}. A
                // module whose value is not a JSON object is left out.
                JSONObject counts = all.optJSONObject(entry.getValue());
                if (counts != null) {
                    props.setProperty(entry.getKey(), counts.toString());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the trial tracking", e);
        }
        return props;
    }
}
