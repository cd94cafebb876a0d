/*
 * Standalone command-line tool that starts the persistence database, fetches the Redis password
 * through RedisServerUtil and prints it to the console, then stops the database and exits. The
 * constructor prepares logging and the database home, and this must happen before main calls
 * startServer.
 */
package com.me.dconpremise.server.util;

import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.StandAlonePersistence;
import com.me.devicemanagement.onpremise.server.redis.RedisServerUtil;
import com.me.devicemanagement.onpremise.start.DCConsoleOut;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisAuthentication extends StandAlonePersistence {

    private static Logger logger = Logger.getLogger(com.me.dconpremise.server.util.RedisAuthentication.class.getName());

    /**
     * Logging is set up first, so the database-home setup and later steps write to redisAuth0.txt.
     */
    public RedisAuthentication() {
        initLog();
        BackupRestoreUtil.setDBHome();
        showMsgInConsoleAndLog("\nInitializing DB Connection. Please wait...");
    }

    /**
     * File.length returns 0 for a missing file, so on a first run the size check is skipped.
     * FileNotFoundException from PersistenceUtil.initLog is only logged.
     */
    private static void initLog() {

        try {
            String homeDir = System.getProperty("server.home");
            String logFilePath = homeDir + File.separator + "logs" + File.separator + "redisAuth0.txt";
            File logFile = new File(logFilePath);
            Long fileSize = logFile.length();
            // Integer division truncates: 1,024,999 bytes gives 1000 KB, which is not over the
            // limit, while 1,025,024 bytes gives 1001.
            long fileSizeInKB = fileSize / (1024);
            if (fileSizeInKB > 1000) {
                String destFilePath = homeDir + File.separator + "logs" + File.separator + "redisAuth0.txt";
                if ((new File(destFilePath)).exists()) {
                    (new File(destFilePath)).delete();
                }
                logFile.renameTo((new File(destFilePath)));
            }
            PersistenceUtil.initLog(logFilePath);
            logger.log(Level.INFO, "\n\n ########################################################### \n\n");
        } catch (FileNotFoundException ex) {
            logger.log(Level.WARNING, "redisAuth0.txt File not Found", ex);
        }
    }

    private static void showMsgInConsoleAndLog(String msg) {
        DCConsoleOut.println(msg);
        logger.log(Level.INFO, msg);
    }

    /**
     * If the lookup throws, the warning is logged and an empty password is still printed.
     */
    public static void getPassword() {
        String password = "";
        try {
            password = RedisServerUtil.getPasswordFromDBorCache();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting redis authentication password :", e);
        }
        DCConsoleOut.println("Password :" + password);

    }

    /**
     * stopDB runs on a new StandAlonePersistence in the finally block whether or not startup
     * succeeded, and the process always exits with status 0.
     */
    public static void main(String args[]) {
        try {
            RedisAuthentication redisAuth = new RedisAuthentication();
            redisAuth.startServer();
            getPassword();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in main method ", e);
        } finally {
            try {
                new StandAlonePersistence().stopDB();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in finally  main ", e);
            }
        }
        System.exit(0);
    }

    /**
     * Startup failures are logged and not rethrown, so main still goes on to getPassword and then
     * stops the database.
     */
    @Override
    public void startServer() throws Exception {

        try {
            super.startServer();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "unable to start server", e);
        }

    }

}
