// Stand-in for the platform's persistence layer (com.adventnet.persistence): helpers of stand-alone tools.
package com.adventnet.persistence;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/** Log set-up for stand-alone tools, writable copies of DataObjects, named thread pools and the DB password provider. */
public class PersistenceUtil {
    private static final Map<String, ThreadPoolExecutor> EXECUTORS = new ConcurrentHashMap<>();

    /** Sends standard output, standard error and the root logger to the file (appended). */
    public static void initLog(String logFilePath) throws FileNotFoundException {
        PrintStream out = new PrintStream(new FileOutputStream(logFilePath, true), true);
        System.setOut(out);
        System.setErr(out);
        StreamHandler h = new StreamHandler(out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(java.util.logging.LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        Logger.getLogger("").addHandler(h);
    }

    /** A writable DataObject holding the rows and pending writes of the given one. */
    public static DataObject constructDO(DataObject dataObject) throws DataAccessException {
        return new WritableDataObject(dataObject);
    }

    /** The thread pool of that name (one thread, growing as its core size is raised), made on first use. */
    public static ExecutorService getExecutor(String name) {
        return EXECUTORS.computeIfAbsent(name, n -> new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, n);
                    t.setDaemon(true);
                    return t;
                }));
    }

    /** The password provider of the database type; passwords are kept as given in server.properties. */
    public static DBPasswordProvider getDBPasswordProvider(String dbType) {
        return new DBPasswordProvider();
    }

    /** Turns passwords into their stored form and back; here the stored form is the password itself. */
    public static class DBPasswordProvider {
        public String getEncryptedPassword(String password) {
            return password;
        }

        public String getPassword(String storedPassword) {
            return storedPassword;
        }
    }
}
