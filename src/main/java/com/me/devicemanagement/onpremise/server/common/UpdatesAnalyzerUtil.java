package com.me.devicemanagement.onpremise.server.common;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;

/**
 * Facts about this installation the updates rules are checked against; a product may put its
 * own subclass in place of the shared one.
 */
public class UpdatesAnalyzerUtil
{
    /**
     * Protected so that a product's subclass can place its own instance here. getInstance creates
     * the shared one only while this is still null.
     */
    protected static UpdatesAnalyzerUtil updatesAnalyzerUtil;

    public static synchronized UpdatesAnalyzerUtil getInstance()
    {
        if (updatesAnalyzerUtil == null) {
            updatesAnalyzerUtil = new UpdatesAnalyzerUtil();
        }
        return updatesAnalyzerUtil;
    }

    /** Days since the installation ("it" of conf/install.conf, ms); null when unknown. */
    public Long getDaysSinceInstallation()
    {
        String installed = SyMUtil.getInstallationProperty("it");
        try {
            // Whole days, rounded down: 36 hours gives 1. An install time in the future gives a
            // negative number.
            return installed == null ? null : (System.currentTimeMillis() - Long.parseLong(installed.trim())) / (24L * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
