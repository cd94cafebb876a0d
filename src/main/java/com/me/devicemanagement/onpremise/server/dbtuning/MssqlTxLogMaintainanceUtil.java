package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monthly care of a SQL Server database's transaction log: a checkpoint, then the log file is
 * shrunk. Only for installations on SQL Server.
 */
public class MssqlTxLogMaintainanceUtil
{
    private static final Logger LOGGER = Logger.getLogger(MssqlTxLogMaintainanceUtil.class.getName());

    public static void mssqlTxLogTask()
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // The checkpoint comes first so that more of the log is inactive when it is shrunk.
            st.execute("CHECKPOINT");
            // File id 2 is the database's first log file. No target size is given, so it shrinks
            // as far as it can.
            st.execute("DBCC SHRINKFILE (2)");
            LOGGER.log(Level.INFO, "Transaction log shrunk");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Transaction log maintenance failed", e);
        }
    }
}
