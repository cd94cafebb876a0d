/*
 * Runs database maintenance chosen by the active database name: on postgres a full vacuum followed
 * by analyze, logging the database size before and after; on mssql an index rebuild. The mssql
 * path calls createServerStartupStopLock with true before the work and with false after it. It
 * then picks between two strategies by whether the login may read the index-statistics views:
 * rebuild only large, fragmented indexes, or rebuild every index on every table known to the
 * metadata. Both strategies stop after the rebuild during which the stop lock file appears or
 * elapsed whole hours exceed two, and record a partial count. Each method opens and closes its own
 * connection and logs failures instead of throwing them.
 */
package com.me.dconpremise.standalone.maintenance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseMaintenanceTask implements MaintenanceAPI
{
	public static Logger logger = Logger.getLogger(DatabaseMaintenanceTask.class.getName());

    @Override
    public Boolean preChecks()
    {
        // No precondition is checked, so callers relying on preChecks are never blocked.
        return true;
    }

    @Override
    public void processTask()
    {
        // The names are compared exactly; any other active database makes this a no-op.
        if (DBUtil.getActiveDBName().equals("postgres"))
        {
            postgresVacuumFullTask();
        }
        else if (DBUtil.getActiveDBName().equals("mssql"))
        {
            mssqlReindexTask();
        }
    }
    
    private void mssqlReindexTask(){
    	MaintenanceWindow.createServerStartupStopLock(true);
    	try{
    		logger.info("Starting mssqlReindexTask");
    		// Without SELECT on the statistics views the fragmentation query cannot run, so the
    		// fallback rebuilds everything instead.
    		if(hasNecessaryPermissions()){
    			mssqlOnlyRequiredTablesReindex();
    		}
    		else{
    			mssqlAllTablesRebuild();
    		}
    	}catch(Exception e){
    		logger.log(Level.SEVERE, "Exception while processTask ",e);
    	}
    	// Reached after any Exception as well, because the catch above swallows it, so the lock
    	// set at the start is always followed by this call unless an Error escapes.
    	MaintenanceWindow.createServerStartupStopLock(false);
	}

    private void postgresVacuumFullTask()
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {

            conn = RelationalAPI.getInstance().getConnection();

            String dbname = SYMClientUtil.getDataBaseName();
            // The database name is the one reported by the client utility; pg_size_pretty returns
            // a single human-readable size in a column of the same name.
            String sizeOfDBQuery = "SELECT pg_size_pretty(pg_database_size('" + dbname + "'))";
            stmt = conn.createStatement();
            rs = RelationalAPI.getInstance().executeQueryForSQL(sizeOfDBQuery, null, stmt);
            // Stays empty in the log if the query returns no row.
            String dbSize = "";
            while (rs.next())
            {
                dbSize = rs.getString("pg_size_pretty");
            }

            logger.info("Starting postgres vacuum full main task, Size of DB = " + dbSize);
            // VACUUM FULL rewrites tables to give freed space back to the operating system, and
            // VACUUM ANALYZE then refreshes planner statistics; both run on the same connection in
            // this order.
            RelationalAPI.getInstance().execute(conn, "vacuum full;");
            RelationalAPI.getInstance().execute(conn, "vacuum analyze;");

            // The same size query is rerun on the same statement so the log shows the size after
            // vacuuming.
            rs = RelationalAPI.getInstance().executeQueryForSQL(sizeOfDBQuery, null, stmt);
            while (rs.next())
            {
                dbSize = rs.getString("pg_size_pretty");
            }
            logger.info("Completed query execution, DB Size = " + dbSize);

        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while processTask ", e);
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException e)
            {
            	logger.log(Level.SEVERE, "Exception while closing conn ", e);
            }
        }

    }
    
    /**
	 * Rebuilds only the indexes with more than 1000 pages and over 30% fragmentation.
	 */
	private static void mssqlOnlyRequiredTablesReindex(){
    	logger.info("Inside mssqlOnlyRequiredTablesReindex ");
    	Connection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		// Start time for the elapsed-hours cap checked after each rebuild.
		long startTimeOfTaskInMillis = System.currentTimeMillis();
		int tablesDone = 0;
		try{
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			// Selects indexes in the current database with more than 1000 pages and over 30
			// percent fragmentation, most fragmented first, so an early stop leaves only the less
			// fragmented ones undone.
			String sql = "SELECT dbschemas.[name] as 'Schema',\n" +
					 "dbtables.[name] as 'Table',\n" +
					 "dbindexes.[name] as 'Index',\n" +
					 "indexstats.avg_fragmentation_in_percent,\n" +
					 "indexstats.page_count\n" +
					 "FROM sys.dm_db_index_physical_stats (DB_ID(), NULL, NULL, NULL, NULL) AS indexstats\n" +
					 "INNER JOIN sys.tables dbtables on dbtables.[object_id] = indexstats.[object_id]\n" +
					 "INNER JOIN sys.schemas dbschemas on dbtables.[schema_id] = dbschemas.[schema_id]\n" +
					 "INNER JOIN sys.indexes AS dbindexes ON dbindexes.[object_id] = indexstats.[object_id]\n" +
					 "AND indexstats.index_id = dbindexes.index_id\n" +
					 "WHERE indexstats.database_id = DB_ID() and page_count > 1000 and avg_fragmentation_in_percent > 30.0\n" +
					 "ORDER BY indexstats.avg_fragmentation_in_percent desc";
			
			rs = RelationalAPI.getInstance().executeQueryForSQL(sql, null,stmt);
			while(rs.next()){
				// Column labels come from the aliases 'Schema', 'Table' and 'Index' in the query above.
				final String tableName = rs.getString("table");
				final String indexName = rs.getString("index");
				final String schemaName = rs.getString("schema");
				// A heap has no named index to rebuild.
				if(indexName == null){
					continue;
				}
				// Names are wrapped in square brackets so identifiers with spaces or reserved
				// words still parse.
				String sqlQuery = "ALTER INDEX ["+indexName+"] ON ["+schemaName+"].["+tableName+"] REBUILD ;";
				logger.info("Start of query execution = "+sqlQuery);
				RelationalAPI.getInstance().execute(conn, sqlQuery);
				// Despite its name this counts rebuilt indexes, not tables.
				tablesDone++;
				long CurrentTimeInMillis = System.currentTimeMillis();
	        	// toHours truncates, so 2 h 59 min gives 2 and the loop continues; it stops only
	        	// once 3 full hours have passed, and only after the current rebuild finishes.
	        	if(MaintenanceWindow.isStopLockFilePresent() || (TimeUnit.MILLISECONDS.toHours(CurrentTimeInMillis-startTimeOfTaskInMillis) > 2)){
	        		logger.log(Level.SEVERE, "exiting mssql reindex task as time up or lock file present.");
	        		// Stores a value such as "5[Not Fully]" for 5 rebuilt indexes; nothing is
	        		// recorded when the loop runs to the end.
	        		MaintenanceUtil.addMeTrackingDataToJson("MssqlTablesDone", tablesDone+"[Not Fully]", "status");
	        		break;
	        	}
			}
			
		}catch(Exception e){
			// Only the message is logged, so the stack trace is lost here.
			logger.log(Level.SEVERE, "Error in mssqlOnlyRequiredTablesReindex "+e.getMessage());
		}finally{
	        try{
	        	if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
	            if (conn != null){
	                conn.close();
	            } 
	        }
			catch (Exception e){
				logger.log(Level.SEVERE, "Error in mssqlOnlyRequiredTablesReindex finally block  ", e);
			}
		}
    }
	
	/**
	 * Needs no statistics views, so it is used when the permission check fails; it rebuilds every
	 * index of each table.
	 */
	private static void mssqlAllTablesRebuild() throws SQLException{
		long startTimeOfTaskInMillis = System.currentTimeMillis();    
		Connection conn = null;
		int tablesDone = 0;
		try{
        	conn = RelationalAPI.getInstance().getConnection();
        	// Table names come from the persistence metadata in its defined order and are used
        	// unquoted in the statement below.
        	List tableList = MetaDataUtil.getTableNamesInDefinedOrder();
        	Iterator tableItr = tableList.iterator();
        	while(tableItr.hasNext()){
        		String currentTableName = (String) tableItr.next();
        		String sqlQuery = " ALTER INDEX ALL ON " + currentTableName + " REBUILD ";
        		logger.info("Start of query execution = "+sqlQuery);
        		// Each table has its own try so one failed rebuild is logged and the loop moves
        		// on; tablesDone counts only successes.
        		try{
        			RelationalAPI.getInstance().execute(conn, sqlQuery);
        			tablesDone++;
        		}catch(Exception e1){
        			logger.log(Level.SEVERE, "Error while executing query = "+sqlQuery, e1);
        		}
        		logger.info("End of query execution = "+sqlQuery);
        		long CurrentTimeInMillis = System.currentTimeMillis();
            	// Same cap as the selective rebuild: checked after every table, whether its
            	// rebuild succeeded or failed.
            	if(MaintenanceWindow.isStopLockFilePresent() || (TimeUnit.MILLISECONDS.toHours(CurrentTimeInMillis-startTimeOfTaskInMillis) > 2)){
            		MaintenanceUtil.addMeTrackingDataToJson("MssqlTablesDone", tablesDone+"[Not Fully]", "status");
            		logger.log(Level.SEVERE, "exiting mssql reindex task as lockfile present or timeup.");
            		break;
            	}
        	}
        }catch(Exception e){
        	logger.log(Level.SEVERE, "Error in mssqlAllTablesRebuild "+e.getMessage());
        }finally{
			try {
				if (conn != null) {
					conn.close();
				}     
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in mssqlAllTablesRebuild finally block  ", e);
			}
		}
    }
	
	/**
	 * Checks SELECT permission on each of the four objects the fragmentation query reads;
	 * fn_my_permissions returns a row only when the permission is held. The first missing
	 * permission, or any exception, gives false.
	 */
	private static boolean hasNecessaryPermissions(){
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try{
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = RelationalAPI.getInstance().executeQueryForSQL("SELECT permission_name FROM fn_my_permissions('sys.dm_db_index_physical_stats', 'OBJECT') where permission_name='SELECT' ;", null, stmt);
			// isBeforeFirst is false when the result set has no rows, so an empty result means the
			// permission is absent.
			if(!rs.isBeforeFirst()){
				return false;
			}
			rs = RelationalAPI.getInstance().executeQueryForSQL("SELECT permission_name FROM fn_my_permissions('sys.tables', 'OBJECT') where permission_name='SELECT' ;", null, stmt);
			if(!rs.isBeforeFirst()){
				return false;
			}
			rs = RelationalAPI.getInstance().executeQueryForSQL("SELECT permission_name FROM fn_my_permissions('sys.schemas', 'OBJECT') where permission_name='SELECT' ;", null, stmt);
			if(!rs.isBeforeFirst()){
				return false;
			}
			rs = RelationalAPI.getInstance().executeQueryForSQL("SELECT permission_name FROM fn_my_permissions('sys.indexes', 'OBJECT') where permission_name='SELECT' ;", null, stmt);
			if(!rs.isBeforeFirst()){
				return false;
			}
			return true;
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error in hasNecessaryPermissions ",e);
			return false;
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}     
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in finally block  ", e);
			}
		}
		
	}
    
    /**
     * Nothing is verified after the task.
     */
    @Override
    public void postChecks(){
    	
    }

    /**
     * No interrupt handling is done for this task.
     */
    @Override
    public void interruptHandling()
    {
    }
}
