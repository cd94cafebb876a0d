package com.me.devicemanagement.framework.server.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the product's SQL statements by number. The statements are kept in
 * server.home/conf/sql-templates.properties (number=statement); a statement names its
 * variable parts %NAME% or ${NAME}, filled from the given properties (keyed NAME, %NAME% or ${NAME}).
 */
public class SQLProvider
{
    private static final Logger LOGGER = Logger.getLogger(SQLProvider.class.getName());
    private static SQLProvider provider = null;
    private final Properties templates = new Properties();

    private SQLProvider()
    {
        // server.home defaults to the working directory. With no file, every lookup returns null.
        final File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "sql-templates.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                this.templates.load(in);
            }
            catch (final Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot read the SQL statements " + file, ex);
            }
        }
    }

    /**
     * The file is read once, on first use, so later edits are not seen until restart.
     */
    public static synchronized SQLProvider getInstance()
    {
        if (provider == null) {
            provider = new SQLProvider();
        }
        return provider;
    }

    /**
     * The statement of the number with its variables filled; null when none is kept.
     */
    public String getSQLString(final int sqlID, final Properties variables)
    {
        String sql = this.templates.getProperty(String.valueOf(sqlID));
        if (sql == null) {
            LOGGER.log(Level.WARNING, "No SQL statement kept for {0}", sqlID);
            return null;
        }
        if (variables != null) {
            // stringPropertyNames holds only String keys with String values, so getProperty below
            // is never null.
            for (final String name : variables.stringPropertyNames()) {
                // Names already written as %NAME% or ${NAME} are used as they are. A plain NAME
                // fills both forms, e.g. TABLE=Resource replaces %TABLE% and ${TABLE}.
                final String token = name.startsWith("%") && name.endsWith("%") || name.startsWith("${") ? name : "%" + name + "%";
                // String.replace is literal, so $ or \ in values go in unchanged.
                sql = sql.replace(token, variables.getProperty(name));
                if (!token.equals(name)) {
                    sql = sql.replace("${" + name + "}", variables.getProperty(name));
                }
            }
        }
        return sql;
    }
}
