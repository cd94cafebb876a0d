/*
 * Supplies database-specific report lookups for the on-premise server. fetchDynamicColumnDetails
 * builds one combined criteria on table name, column name, the dynamic flag and a LIKE match of
 * DEFAULT_VALUE against the search pattern, and hands it to SyMUtil. isOldMSSQL reads the database
 * server properties and reports whether the server is MSSQL with a version string beginning "9" or
 * "10".
 */
package com.me.dconpremise.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.report.ReportImpl;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.util.Map;

public class ReportOnPremiseImpl extends ReportImpl {

    @Override
    public DataObject fetchDynamicColumnDetails(String tableName, String columnName, String searchChar){
        Criteria tableNameCrit = new Criteria(Column.getColumn("TableDetails", "TABLE_NAME"), tableName, QueryConstants.EQUAL);
        Criteria columnNameCrit = new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), columnName, QueryConstants.EQUAL);
        Criteria isDynamic = new Criteria(Column.getColumn("ColumnDetails", "IS_DYNAMIC"), Boolean.valueOf(true), QueryConstants.EQUAL);
        // searchChar is used as the LIKE pattern as given, so callers supply any wildcards
        // themselves.
        Criteria defaultValueCrit =  new Criteria(Column.getColumn("ColumnDetails", "DEFAULT_VALUE"), searchChar,QueryConstants.LIKE,false);
        return SyMUtil.getColumnDetailsForColumn(tableNameCrit.and(columnNameCrit.and(isDynamic.and(defaultValueCrit))));
    }

    @Override
    public Boolean isOldMSSQL(){
        Boolean isOldMSSQL=false;
        Map dbParams = DBUtil.getDBServerProperties();
        if(dbParams != null){
            String dbName = (String) dbParams.get("db.name");
            String dbVersion = (String) dbParams.get("db.version");
            // A version such as "10.50" gives true, while "11.0" gives false; a non-MSSQL name or
            // null properties also leave the result false.
            if((dbName!= null && dbName.equalsIgnoreCase("mssql")) && (dbVersion.startsWith("10") || dbVersion.startsWith("9"))){
                isOldMSSQL=true;
            }
        }
        return isOldMSSQL;
    }
}
