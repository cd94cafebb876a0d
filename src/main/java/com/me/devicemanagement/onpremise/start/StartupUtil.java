package com.me.devicemanagement.onpremise.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers the server start and the console share: reading and writing properties files, the
 * processor architecture the server runs on, and checking or ending a process by its id.
 */
public class StartupUtil
{
    private static final Logger LOGGER = Logger.getLogger(StartupUtil.class.getName());

    /** Reads a properties file; a missing or unreadable file gives empty properties. */
    public static Properties getProperties(String fileName)
    {
        Properties props = new Properties();
        File file = new File(fileName);
        // A missing file or a folder at this path is not an error; empty properties come back
        // without a log line.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read " + fileName, e);
            }
        }
        return props;
    }

    public static void storeProperties(Properties props, String fileName) throws Exception
    {
        storeProperties(props, fileName, null);
    }

    /** Writes the properties to the file, creating its folder when missing. */
    public static void storeProperties(Properties props, String fileName, String comments) throws Exception
    {
        File file = new File(fileName);
        // A bare file name has no parent folder. A failed mkdirs is not checked, so the
        // FileOutputStream below throws instead.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Replaces the whole file; callers that want to keep other keys must read and merge first.
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, comments);
        }
    }

    /** The server's architecture: "64bit" or "32bit", from the Java runtime it runs in. */
    public static String dcProductArch()
    {
        // HotSpot runtimes set this to "64" or "32". Without it, an os.arch such as "amd64" counts
        // as 64 and "x86" gives "32bit".
        String model = System.getProperty("sun.arch.data.model");
        if (model == null) {
            model = System.getProperty("os.arch", "").contains("64") ? "64" : "32";
        }
        return model + "bit";
    }

    /**
     * A null, non-numeric or unknown pid gives false.
     */
    public static boolean isPidRunning(String pid)
    {
        Optional<ProcessHandle> process = findProcess(pid);
        return process.isPresent() && process.get().isAlive();
    }

    /** Ends the process, forcibly when it does not stop within ten seconds. */
    public static boolean terminatePID(String pid)
    {
        Optional<ProcessHandle> process = findProcess(pid);
        if (!process.isPresent()) {
            return false;
        }
        ProcessHandle handle = process.get();
        handle.destroy();
        try {
            // Waits up to 10 s for a normal exit; a timeout or an interruption leads to the forced
            // kill.
            handle.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            handle.destroyForcibly();
        }
        LOGGER.log(Level.INFO, "Process {0} terminated", pid);
        // destroyForcibly does not wait, so a process still ending here gives false. The log line
        // is written either way.
        return !handle.isAlive();
    }

    private static Optional<ProcessHandle> findProcess(String pid)
    {
        try {
            // Blanks are trimmed, so " 1234\n" read from a pid file gives 1234.
            return pid == null ? Optional.empty() : ProcessHandle.of(Long.parseLong(pid.trim()));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
