// Stand-in for the platform's persistence start-up (com.adventnet.persistence): settings and schema loading.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the database settings ({@code conf/server.properties} under {@code server.home}, default the
 * parent of the folder it runs in, {@code server/bin}) and, on {@link #initialize()}, loads the schema
 * ({@code conf/schema.sql}) into the database when the database holds none of its tables.
 */
public class PersistenceInitializer {
    private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());
    private static volatile Properties props;
    private static volatile String confDir;
    private static final int STATEMENTS_PER_COMMIT = 200;
    private static final Pattern DOLLAR_QUOTE = Pattern.compile("\\$\\w*\\$");

    /** Reads the settings of {@code server.home}/conf and loads the schema when the database has none of it. */
    public static void initialize() throws Exception {
        initialize(System.getProperty("server.home", "..") + File.separator + "conf");
    }

    /** The same, with the settings folder given. */
    public static synchronized void initialize(String confDirectory) throws Exception {
        confDir = confDirectory;
        props = null;
        props();
        Class.forName("org.postgresql.Driver");
        File schema = new File(confDirectory, "schema.sql");
        if (schema.isFile()) {
            loadSchema(schema);
        }
        MetaDataUtil.clearCache();
    }

    private static void loadSchema(File schema) throws Exception {
        String sql = new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8);
        List<String> tables = new ArrayList<>();
        Matcher m = Pattern.compile("(?i)CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\"(?:[^\"]|\"\")+\"|[\\w.]+)").matcher(sql);
        while (m.find()) {
            tables.add(m.group(1));
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement ps = c.prepareStatement("SELECT to_regclass(?::text)")) {
                for (String t : tables) {
                    ps.setString(1, t);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next() && rs.getObject(1) != null) {
                            LOGGER.log(Level.INFO, "Database already holds the schema (table {0})", t);
                            return;
                        }
                    }
                }
            }
            LOGGER.log(Level.INFO, "Loading the schema from {0} ({1} tables)", new Object[]{schema, tables.size()});
            // Committed every STATEMENTS_PER_COMMIT statements: one transaction over the whole schema
            // takes more locks than the server's lock table holds.
            c.setAutoCommit(false);
            List<String> statements = statements(sql);
            try (Statement st = c.createStatement()) {
                for (int i = 0; i < statements.size(); i++) {
                    st.execute(statements.get(i));
                    if ((i + 1) % STATEMENTS_PER_COMMIT == 0) {
                        c.commit();
                    }
                }
                c.commit();
            } catch (Exception e) {
                c.rollback();
                LOGGER.log(Level.SEVERE, "The schema is loaded in part: drop the database and start again");
                throw e;
            }
        }
    }

    /** The statements of a script: split at semicolons outside quotes, dollar quotes and comments. */
    static List<String> statements(String sql) {
        List<String> out = new ArrayList<>();
        int start = 0;
        String dollar = null;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (dollar != null) {
                if (sql.startsWith(dollar, i)) {
                    i += dollar.length() - 1;
                    dollar = null;
                }
            } else if (ch == '\'' || ch == '"') {
                int end = sql.indexOf(ch, i + 1);
                i = end < 0 ? sql.length() : end;
            } else if (sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end;
            } else if (ch == '$') {
                Matcher d = DOLLAR_QUOTE.matcher(sql).region(i, sql.length());
                if (d.lookingAt()) {
                    dollar = d.group();
                    i = d.end() - 1;
                }
            } else if (ch == ';') {
                addStatement(out, sql.substring(start, i));
                start = i + 1;
            }
        }
        addStatement(out, sql.substring(start));
        return out;
    }

    private static void addStatement(List<String> out, String statement) {
        if (!statement.replaceAll("(?m)--.*$", "").trim().isEmpty()) {
            out.add(statement);
        }
    }

    private static Properties props() {
        Properties p = props;
        if (p == null) {
            p = new Properties();
            File f = new File(getDBParamsFilePath());
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Cannot read " + f, e);
                }
            }
            props = p;
        }
        return p;
    }

    /** A setting of server.properties (e.g. DBName, db.url), or null. */
    public static String getConfigurationValue(String key) {
        return props().getProperty(key);
    }

    /** A setting of server.properties, or the default when it is not set. */
    public static String getConfigurationValue(String key, String defaultValue) {
        return props().getProperty(key, defaultValue);
    }

    /** The file holding the database settings: conf/server.properties. */
    public static String getDBParamsFilePath() {
        String dir = confDir != null ? confDir : System.getProperty("server.home", "..") + File.separator + "conf";
        return dir + File.separator + "server.properties";
    }

    /** The settings of that file, with url, username and password also under the JDBC names. */
    public static Properties getDBProps(String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        }
        if (p.getProperty("url") == null && p.getProperty("db.url") != null) {
            p.setProperty("url", p.getProperty("db.url"));
        }
        if (p.getProperty("username") == null && p.getProperty("db.user") != null) {
            p.setProperty("username", p.getProperty("db.user"));
        }
        if (p.getProperty("password") == null && p.getProperty("db.password") != null) {
            p.setProperty("password", p.getProperty("db.password"));
        }
        return p;
    }
}
