// Stand-in for the platform's module host (com.adventnet.mfw): the program's start.
package com.adventnet.mfw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nsserver.NotificationServer;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts the server, run from {@code server/bin}: sets {@code server.home} (default: the parent of the
 * working directory, {@code server}); opens the database through the persistence stand-in, which reads
 * {@code conf/server.properties} and loads {@code conf/schema.sql} into an empty database; starts the
 * framework's scheduler (the class named by {@code scheduler.class}); creates and starts each module
 * {@link Service} of {@code conf/modules.conf} (a service's start runs its system-wide and
 * per-organisation hooks through its handler, so they are not called again here); and serves
 * {@code webapps/ROOT} in an embedded Tomcat on {@code webserver.port}. On shutdown it stops them in
 * reverse order. A service that is not in the build or fails is logged and skipped. It also starts the
 * notification server stand-in on the program's NS port.
 */
public final class Starter {

    private static final Logger LOGGER = Logger.getLogger(Starter.class.getName());

    private final List<Service> services = new ArrayList<>();
    private Class<?> schedulerClass;
    private Object scheduler;
    private Tomcat tomcat;
    private NotificationServer notificationServer;

    public static void main(String[] args) throws Exception {
        File home = new File(System.getProperty("server.home", "..")).getAbsoluteFile();
        System.setProperty("server.home", home.getPath());
        Starter starter = new Starter();
        Runtime.getRuntime().addShutdownHook(new Thread(starter::shutdown, "shutdown"));
        PersistenceInitializer.initialize();
        starter.startScheduler(PersistenceInitializer.getConfigurationValue("scheduler.class"));
        starter.startServices(new File(home, "conf/modules.conf"));
        starter.startNotificationServer();
        starter.startWebServer(home, Integer.parseInt(PersistenceInitializer.getConfigurationValue("webserver.port", "8020").trim()));
        LOGGER.log(Level.INFO, "Server started in {0}", home);
        starter.tomcat.getServer().await();
    }

    private void startScheduler(String className) {
        if (className == null || className.trim().isEmpty()) {
            LOGGER.log(Level.WARNING, "No scheduler.class in server.properties: the scheduler is not started");
            return;
        }
        try {
            schedulerClass = Class.forName(className.trim());
            scheduler = call(schedulerClass, null, "start");
            LOGGER.log(Level.INFO, "Scheduler {0} started", className);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Scheduler " + className + " not started", e);
        }
    }

    private void startServices(File modulesConf) throws Exception {
        for (String line : Files.readAllLines(modulesConf.toPath(), StandardCharsets.UTF_8)) {
            String name = line.replaceAll("#.*", "").trim();
            if (name.isEmpty()) {
                continue;
            }
            try {
                Service service = (Service) Class.forName(name).getDeclaredConstructor().newInstance();
                service.create(null);
                service.start();
                services.add(service);
                LOGGER.log(Level.INFO, "Service {0} started", name);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "Service {0} is not in the build: skipped", name);
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Service " + name + " failed: skipped", e);
            }
        }
    }

    /**
     * Starts the notification server stand-in on the port of the program's setting NS_PORT
     * (SystemParams; 8027 when not set), where the program sends the requests for its agents.
     */
    private void startNotificationServer() {
        int port = 8027;
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT \"PARAM_VALUE\" FROM \"SystemParams\" WHERE \"PARAM_NAME\" = ?")) {
            ps.setString(1, "NS_PORT");
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getString(1) != null) {
                    port = Integer.parseInt(rs.getString(1).trim());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the notification server port; using " + port, e);
        }
        notificationServer = NotificationServer.start(port);
    }

    private void startWebServer(File home, int port) throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "tomcat." + port).getPath());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.addWebapp("", new File(home, "webapps/ROOT").getPath());
        tomcat.start();
    }

    private synchronized void shutdown() {
        try {
            if (tomcat != null) {
                tomcat.stop();
                tomcat.destroy();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Web server stop failed", e);
        }
        Collections.reverse(services);
        for (Service service : services) {
            try {
                service.stop();
                service.destroy();
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Service " + service.getClass().getName() + " stop failed", e);
            }
        }
        services.clear();
        if (notificationServer != null) {
            try {
                notificationServer.stop();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Notification server stop failed", e);
            }
            notificationServer = null;
        }
        if (schedulerClass != null) {
            try {
                call(schedulerClass, scheduler, "stop");
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Scheduler stop failed", e);
            }
            schedulerClass = null;
        }
    }

    /** The class's shared instance (its static getInstance()) or a new one. */
    private static Object instanceOf(Class<?> c) throws Exception {
        try {
            return c.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return c.getDeclaredConstructor().newInstance();
        }
    }

    /**
     * Calls the public no-argument method, static or on the target (or the class's instance when the
     * target is null); answers the instance used, or null for a static method.
     */
    private static Object call(Class<?> c, Object target, String method) throws Exception {
        Method m = c.getMethod(method);
        Object on = Modifier.isStatic(m.getModifiers()) ? null : target != null ? target : instanceOf(c);
        m.invoke(on);
        return on;
    }
}
