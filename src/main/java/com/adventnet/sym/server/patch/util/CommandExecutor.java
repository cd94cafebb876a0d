/*
 * Loads a SQL script into the database over one connection from RelationalAPI. Lines are gathered
 * into a statement until a trimmed line ends with ';', and each statement is then executed on a
 * single Statement. Blank lines and lines beginning with "--" are dropped. The number of
 * statements executed is logged only when the whole file loads; the first failing statement stops
 * the load and its exception reaches the caller, after the earlier statements have already run.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads a SQL dump (the patch database update) into the database: statements end with ';' at
 * the end of a line; lines starting with "--" are comments.
 */
public class CommandExecutor
{
    private static Logger logger = Logger.getLogger("PatchMgmtLogger");

    public static void dumpData(String sqlFile) throws Exception
    {
        int count = 0;
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             Statement stmt = conn.createStatement();
             BufferedReader reader = new BufferedReader(new FileReader(sqlFile))) {
            StringBuilder sql = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                // The untrimmed line is kept so that indentation and spacing inside a statement
                // reach the database unchanged.
                sql.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    // Everything before the last ';' is executed, so the terminator is not sent:
                    // the buffer "INSERT ...;\n" is executed as "INSERT ...".
                    stmt.execute(sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                    count++;
                }
            }
            // A final statement without a closing ';' still runs and is counted like the others.
            if (sql.toString().trim().length() > 0) {
                stmt.execute(sql.toString());
                count++;
            }
        }
        logger.log(Level.INFO, "{0} statements of {1} loaded", new Object[]{count, sqlFile});
    }
}
