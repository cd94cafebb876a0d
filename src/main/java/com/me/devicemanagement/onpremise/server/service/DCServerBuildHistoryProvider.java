/*
 * Keeps one instance per JVM, whose startTime is taken when it is built. Both update methods use
 * that same value, so the database and the file record one start time. updateDCServerStartup
 * writes the start time, then adds a history row only when no row has the current build number.
 * Restarts of the same build therefore keep the time that build was first seen.
 */
package com.me.devicemanagement.onpremise.server.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records each start: the builds the server has run (DCServerBuildHistory: build number and
 * when first started) and the time of the last start (server parameter
 * LAST_SERVER_STARTUP_TIME and conf/server_startup.props).
 */
public class DCServerBuildHistoryProvider
{
    private static final Logger LOGGER = Logger.getLogger(DCServerBuildHistoryProvider.class.getName());
    private static DCServerBuildHistoryProvider instance;
    /**
     * Set when getInstance first builds the instance, not when the update methods run.
     */
    private final long startTime = System.currentTimeMillis();

    public static synchronized DCServerBuildHistoryProvider getInstance()
    {
        if (instance == null) {
            instance = new DCServerBuildHistoryProvider();
        }
        return instance;
    }

    public void updateDCServerStartup()
    {
        // Written before the build check, so the start time is kept even without a build number.
        // It is outside the try, so its unchecked failures reach the caller.
        SyMUtil.updateServerParameter("LAST_SERVER_STARTUP_TIME", String.valueOf(startTime));
        String build = SyMUtil.getProductProperty("buildnumber");
        if (build == null) {
            return;
        }
        try {
            // A build number that is not an integer throws NumberFormatException. It is caught
            // below, and no history row is added.
            Integer buildNumber = Integer.valueOf(build.trim());
            DataObject dobj = DataAccess.get("DCServerBuildHistory", new Criteria(Column.getColumn("DCServerBuildHistory", "BUILD_NUMBER"), buildNumber, QueryConstants.EQUAL));
            if (dobj.isEmpty()) {
                Row row = new Row("DCServerBuildHistory");
                row.set("BUILD_NUMBER", buildNumber);
                row.set("BUILD_DETECTED_AT", startTime);
                dobj.addRow(row);
                DataAccess.add(dobj);
                LOGGER.log(Level.INFO, "New build {0} started", buildNumber);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot record the build history", e);
        }
    }

    public void updateServerStartupTimeIntoFileSystem()
    {
        Properties props = new Properties();
        // The properties passed in hold only startup.time.
        props.setProperty("startup.time", String.valueOf(startTime));
        try {
            StartupUtil.storeProperties(props, SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server_startup.props", "last server start");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot record the start time", e);
        }
    }
}
