/*
 * Holds what the tests share: start points server.home at the project's server folder and opens
 * the database once, and startWeb additionally serves webapps/ROOT once on Tomcat. update, query
 * and value run parameterised SQL, each on its own connection. request and Response build servlet
 * objects with dynamic proxies that handle a few methods and answer defaultValue for all others.
 * mapping reads struts-config.xml afresh on each call.
 */
package testsupport;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.digester.Digester;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;

/**
 * What the tests share: the program's settings and database (server.home is the project's server
 * folder, the tests run in its bin as the program does; the schema is loaded on an empty database),
 * plain SQL with parameters, and a request and response made with java.lang.reflect.Proxy.
 */
public final class TestServer {

    /**
     * Both flags are read and set only inside synchronized methods, so concurrent callers start
     * things once.
     */
    private static boolean started;
    private static String webUrl;

    private TestServer() {
    }

    /** Points server.home at the project's server folder and opens the database (loading the schema once). */
    public static synchronized void start() throws Exception {
        if (!started) {
            // The path is relative to the working directory, which is expected to be the server's
            // bin folder.
            System.setProperty("server.home", new File("..").getCanonicalPath());
            PersistenceInitializer.initialize();
            started = true;
        }
    }

    /** Serves the web application (webapps/ROOT, as the program's start does) on a free port; answers its base URL. */
    public static synchronized String startWeb() throws Exception {
        // The web application needs server.home and the database, so start always runs first.
        start();
        if (webUrl == null) {
            Tomcat tomcat = new Tomcat();
            // A base folder per process id keeps two concurrent test runs from sharing Tomcat's
            // work files.
            tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "tomcat.test." + ProcessHandle.current().pid()).getPath());
            // Port 0 lets the system pick a free port; the real port is read from the connector
            // after start.
            tomcat.setPort(0);
            tomcat.getConnector();
            tomcat.addWebapp("", new File(System.getProperty("server.home"), "webapps/ROOT").getPath());
            tomcat.start();
            webUrl = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
        }
        return webUrl;
    }

    /** The action mapping of the path as the web application's struts-config.xml declares it (its forwards, and the global ones). */
    public static ActionMapping mapping(String path) throws Exception {
        ModuleConfig config = new ModuleConfigImpl("");
        Digester digester = new Digester();
        // Points the DTD's public id at the copy inside the Struts jar, so parsing does not fetch
        // it.
        digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
                ConfigRuleSet.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
        digester.push(config);
        digester.addRuleSet(new ConfigRuleSet());
        digester.parse(new File("../webapps/ROOT/WEB-INF/struts-config.xml"));
        // Answers null when the path is not declared.
        return (ActionMapping) config.findActionConfig(path);
    }

    public static int update(String sql, Object... args) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            // Arguments are bound in order to the 1-based placeholders; the method answers the
            // number of rows changed.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    public static List<Object[]> query(String sql, Object... args) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Each row becomes an array of every selected column, in select order.
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... args) throws Exception {
        List<Object[]> rows = query(sql, args);
        // Null both when no row matches and when the first column is SQL NULL.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /** A request with the given parameters and body; attributes are kept, everything else answers null. */
    public static HttpServletRequest request(Map<String, String> params, String body) {
        Map<String, Object> attrs = new HashMap<>();
        // A null body means an empty body and a GET; any body makes the request a POST.
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // One stream backs both getReader and getInputStream, so reading through either consumes
        // the body for the other.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        return (HttpServletRequest) Proxy.newProxyInstance(TestServer.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            // Only getParameter reads the map; other parameter methods fall to the
                            // default.
                            return params.get((String) a[0]);
                        case "getAttribute":
                            return attrs.get((String) a[0]);
                        case "setAttribute":
                            attrs.put((String) a[0], a[1]);
                            return null;
                        case "removeAttribute":
                            attrs.remove((String) a[0]);
                            return null;
                        case "getMethod":
                            return body == null ? "GET" : "POST";
                        case "getRemoteHost":
                        case "getRemoteAddr":
                            return "127.0.0.1";
                        case "getContentLength":
                            return bytes.length;
                        case "getReader":
                            return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        case "getInputStream":
                            return new ServletInputStream() {
                                public int read() {
                                    return in.read();
                                }
                                public boolean isFinished() {
                                    return in.available() == 0;
                                }
                                public boolean isReady() {
                                    return true;
                                }
                                public void setReadListener(ReadListener l) {
                                }
                            };
                        default:
                            // Primitive return types need a non-null value, since a proxy
                            // answering null for them would throw when unboxed.
                            return defaultValue(m.getReturnType());
                    }
                });
    }

    /** What a response was given: status, content type and body. */
    public static final class Response {
        /**
         * Stays 200 unless setStatus or sendError is called.
         */
        public int status = 200;
        public String contentType;
        public final StringWriter body = new StringWriter();
        public final HttpServletResponse proxy;

        public Response() {
            PrintWriter writer = new PrintWriter(body, true);
            proxy = (HttpServletResponse) Proxy.newProxyInstance(TestServer.class.getClassLoader(),
                    new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getWriter":
                                return writer;
                            case "setContentType":
                                contentType = (String) a[0];
                                return null;
                            case "setStatus":
                            case "sendError":
                                // Both methods take the status as their first argument, so either
                                // records it.
                                status = (Integer) a[0];
                                return null;
                            default:
                                return defaultValue(m.getReturnType());
                        }
                    });
        }
    }

    /**
     * Only boolean, int and long get a zero value; every other type, object or primitive, gets
     * null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
