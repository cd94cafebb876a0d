package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps a copy of rows before a clean-up task deletes them: the rows a query selects are
 * written as CSV under server.home/backup/NAME/; the last file written can be removed again
 * when the delete fails.
 */
public class BackUpUtil
{
    private static final Logger LOGGER = Logger.getLogger(BackUpUtil.class.getName());
    private File recentFile = null;

    /**
     * Writes the rows of the table the query selects (or, with no query, those the criteria
     * match); returns the file written, or "" when nothing was written.
     */
    public String executeBackUp(final String backUpName, final String tableName, final SelectQuery query, final Criteria criteria, final boolean compress)
    {
        try {
            // A given query takes precedence over the table and criteria.
            final DataObject dobj = query != null ? SyMUtil.getPersistence().get(query) : SyMUtil.getPersistence().get(tableName, criteria);
            // When nothing matched, no file is written and the last written file stays the one
            // deleteRecentFile removes.
            if (dobj == null || dobj.isEmpty()) {
                return "";
            }
            final File dir = new File(SyMUtil.getInstallationDir(), "backup" + File.separator + backUpName);
            // If the folder cannot be made, opening the writer fails and "" is returned.
            dir.mkdirs();
            // Named TABLE_yyyyMMdd_HHmmss.csv, i.e. with the time to the second.
            final File file = new File(dir, tableName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".csv");
            try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
                List<String> columns = null;
                final Iterator rows = dobj.getRows(tableName);
                while (rows.hasNext()) {
                    final Row row = (Row) rows.next();
                    if (columns == null) {
                        // The header comes from the first row, and every row is written in that
                        // column order.
                        columns = row.getColumns();
                        out.println(String.join(",", columns));
                    }
                    final StringBuilder line = new StringBuilder();
                    for (final String column : columns) {
                        final Object value = row.get(column);
                        // A comma goes before every column but the first, so a null first value
                        // still keeps the columns aligned.
                        line.append(line.length() == 0 && column.equals(columns.get(0)) ? "" : ",");
                        // Non-null values are quoted with inner quotes doubled (a"b becomes
                        // "a""b"). Null stays an empty, unquoted field, so it differs from "".
                        line.append(value == null ? "" : "\"" + value.toString().replace("\"", "\"\"") + "\"");
                    }
                    out.println(line);
                }
            }
            // Recorded only after the writer is closed, so a failed backup is never the file later
            // removed.
            this.recentFile = file;
            return file.getAbsolutePath();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot back up " + tableName + " for " + backUpName, ex);
            return "";
        }
    }

    /**
     * Removes the backup file written last.
     */
    public void deleteRecentFile()
    {
        // Cleared only when the delete succeeds, so a failed removal can be tried again.
        if (this.recentFile != null && this.recentFile.delete()) {
            LOGGER.log(Level.INFO, "Removed the backup {0}", this.recentFile);
            this.recentFile = null;
        }
    }
}
