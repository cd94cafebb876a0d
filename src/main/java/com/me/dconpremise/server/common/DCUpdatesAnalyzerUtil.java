/*
 * Builds a comma-separated list of the distinct OS_NAME values in the Computer table. It runs a
 * select query over a connection it opens itself and closes afterwards. getInstance replaces the
 * shared instance held in the superclass field with one of this class.
 */
package com.me.dconpremise.server.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.onpremise.server.common.UpdatesAnalyzerUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCUpdatesAnalyzerUtil extends UpdatesAnalyzerUtil {
    
    private static Logger logger = Logger.getLogger(DCUpdatesAnalyzerUtil.class.getName());
    
    public static DCUpdatesAnalyzerUtil getInstance()
    {
        // If the inherited static field holds any other type, a new instance replaces it there;
        // otherwise the existing one is reused.
        updatesAnalyzerUtil = (updatesAnalyzerUtil instanceof DCUpdatesAnalyzerUtil)? updatesAnalyzerUtil : new DCUpdatesAnalyzerUtil();
        return (DCUpdatesAnalyzerUtil) updatesAnalyzerUtil;
    }

    public String getAgentOSList()
    {
        Connection conn = null;
        DataSet dataSet = null;
        String agentOSList=null;
        try {
        	SelectQuery selectQuery =new SelectQueryImpl(Table.getTable("Computer"));
        	Column osColumn=Column.getColumn("Computer", "OS_NAME");
            selectQuery.addSelectColumn(osColumn.distinct());
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = relAPI.getConnection();
            dataSet = relAPI.executeQuery(selectQuery, conn);
            if(dataSet != null) {
				while (dataSet.next()) {
					 // String.valueOf turns a null column value into the text "null".
					 String compOsName = String.valueOf(dataSet.getValue(1));
					 // Example: rows "Windows 10" and "Ubuntu" give "Windows 10,Ubuntu". With no
					 // rows, or when the query fails, the result stays null. An exception after
					 // some rows keeps the partial list.
					 agentOSList=(agentOSList==null) ? compOsName : agentOSList + "," + compOsName;
				}
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getAgentOSList in DCUpdatesAnalyzerUtil", ex);
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if(dataSet != null) {
                	dataSet.close();
                }
            } catch (Exception ex) {
            	logger.log(Level.SEVERE, "Exception while closing connection in getAgentOSList in DCUpdatesAnalyzerUtil", ex);
            }
        }
        return agentOSList;
    } 
}
