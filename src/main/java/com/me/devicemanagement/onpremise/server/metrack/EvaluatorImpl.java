/*
 * For a trial licence only, each call reads the whole counter file, bumps one count and writes the
 * whole file back. The method is synchronized so two calls on the same object cannot lose an
 * increment.
 */
package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * On-premise evaluator tracking: while the licence is a trial, counts the features opened
 * per module in server.home/bin/TrackTrial.json ({module: {feature: count}}), the file the
 * evaluator tracker reads.
 */
public class EvaluatorImpl implements EvaluatorAPI
{
    private static final Logger LOGGER = Logger.getLogger(EvaluatorImpl.class.getName());

    @Override
    public synchronized void addOrIncrementClickCountForTrialUsers(final String module, final String feature)
    {
        // Other licence types, or a null module or feature, change nothing.
        if (!"T".equalsIgnoreCase(LicenseProvider.getInstance().getLicenseType()) || module == null || feature == null) {
            return;
        }
        final File file = new File(SyMUtil.getInstallationDir(), "bin" + File.separator + "TrackTrial.json");
        try {
            final JSONObject all = file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            final JSONObject counts = all.optJSONObject(module) == null ? new JSONObject() : all.getJSONObject(module);
            // E.g. {"Reports":{"Export":2}} with module Reports and feature Export becomes
            // {"Reports":{"Export":3}}; an unseen feature starts at 1.
            counts.put(feature, counts.optInt(feature, 0) + 1);
            all.put(module, counts);
            // Creates bin if needed, since Files.write does not create parent directories.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (final Exception ex) {
            // Any read, parse or write failure is logged and that click goes uncounted.
            LOGGER.log(Level.WARNING, "Cannot count " + module + "/" + feature, ex);
        }
    }
}
