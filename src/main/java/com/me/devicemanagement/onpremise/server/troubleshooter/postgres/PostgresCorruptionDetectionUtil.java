/*
 * Looks for known corruption phrases in database error messages and keeps a running record of the
 * hits. checkForCorruption raises the count in conf/postgres_corruption.props under the
 * server.home folder and stores the latest message and time; moveCorruptionPropstoHistory renames
 * that file into a history folder under a time-stamped name.
 */
package com.me.devicemanagement.onpremise.server.troubleshooter.postgres;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches database errors for signs of a damaged database (bad pages or blocks, missing TOAST
 * chunks, lost transaction status) and records them in conf/postgres_corruption.props (count,
 * last message, time); each start moves that record to conf/postgres_corruption_history.
 */
public class PostgresCorruptionDetectionUtil
{
    private static final Logger LOGGER = Logger.getLogger(PostgresCorruptionDetectionUtil.class.getName());
    /**
     * All phrases are lower case, as they are matched against the lower-cased message.
     */
    private static final String[] SIGNS = {"invalid page in block", "could not read block", "missing chunk number",
        "unexpected zero page", "could not access status of transaction", "invalid memory alloc request size", "index contains unexpected zero page"};
    private static PostgresCorruptionDetectionUtil instance;

    public static synchronized PostgresCorruptionDetectionUtil getInstance()
    {
        if (instance == null) {
            instance = new PostgresCorruptionDetectionUtil();
        }
        return instance;
    }

    private static File propsFile()
    {
        return new File(System.getProperty("server.home"), "conf" + File.separator + "postgres_corruption.props");
    }

    /**
     * Synchronized so that two hits at once cannot both read the same count and save it raised by
     * one only.
     */
    public synchronized void checkForCorruption(String message)
    {
        if (message == null) {
            return;
        }
        for (String sign : SIGNS) {
            if (message.toLowerCase().contains(sign)) {
                LOGGER.log(Level.SEVERE, "Database corruption suspected: {0}", message);
                Properties props = StartupUtil.getProperties(propsFile().getPath());
                // The count starts from 0 when none is kept, so a stored 2 becomes 3.
                props.setProperty("count", String.valueOf(Integer.parseInt(props.getProperty("count", "0")) + 1));
                props.setProperty("lastMessage", message);
                props.setProperty("lastTime", String.valueOf(System.currentTimeMillis()));
                try {
                    // A write failure is logged and not thrown, so the caller's own error handling
                    // goes on.
                    StartupUtil.storeProperties(props, propsFile().getPath(), "database corruption");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Cannot record the corruption", e);
                }
                // Returning after the first match counts a message once, though "index contains
                // unexpected zero page" matches two phrases.
                return;
            }
        }
    }

    public void moveCorruptionPropstoHistory()
    {
        File props = propsFile();
        if (props.isFile()) {
            File history = new File(props.getParentFile(), "postgres_corruption_history");
            history.mkdirs();
            if (!props.renameTo(new File(history, "postgres_corruption_" + System.currentTimeMillis() + ".props"))) {
                LOGGER.log(Level.WARNING, "Cannot move {0} to the history", props);
            }
        }
    }
}
