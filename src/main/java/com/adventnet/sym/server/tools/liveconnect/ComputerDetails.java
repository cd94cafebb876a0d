/*
 * Loads one managed computer's display details (logged-on users, domain, name, OS, service pack
 * and IP address) with a single joined query run from the constructor, then hands them out through
 * getters. The query starts at ManagedComputer, inner-joins AgentContact, Resource, Computer and
 * ResourceMACIP on RESOURCE_ID, and is filtered to the given resource ID. All work happens during
 * construction and every failure is caught and logged, so a caller always gets an object back.
 * Fields that could not be filled stay null, so callers must null-check each getter result.
 */
package com.adventnet.sym.server.tools.liveconnect;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputerDetails {

    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    /**
     * Each field stays null unless the lookup fills it. It is set at most once, in the
     * constructor, and never changed afterwards.
     */
    private String loggedOnUsers = null;
    private String domainName = null;
    private String computerName = null;
    private String osName = null;
    private String servicePack = null;
    private String ipAddress = null;

    /**
     * Any exception during the lookup is logged at WARNING and swallowed, so the constructor never
     * throws. A resource ID with no match leaves all six fields null.
     */
    public ComputerDetails(long resourceID) {
        RelationalAPI relationalAPI = null;
        DataSet ds = null;
        Connection connection = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            // Because every join is an inner join, a computer missing a row in any one of the four
            // joined tables yields no result at all. For example, a resource with no ResourceMACIP
            // row returns nothing even if AgentContact holds its users.
            Join join = new Join("ManagedComputer", "AgentContact", new String[] {"RESOURCE_ID"},
                    new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(join);
            query.addJoin(new Join("ManagedComputer", "Resource",
                                      new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Computer",
                                       new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "ResourceMACIP", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Column column = Column.getColumn("AgentContact", "LOGGED_ON_USERS");
            query.addSelectColumn(column);
            column = Column.getColumn("AgentContact", "RESOURCE_ID");
            query.addSelectColumn(column);
            column = new Column("Resource", "DOMAIN_NETBIOS_NAME");
            query.addSelectColumn(column);
            column = new Column("Resource", "NAME");
            query.addSelectColumn(column);
            column = new Column("Resource", "RESOURCE_ID");
            query.addSelectColumn(column);
            column = new Column("Computer", "OS_NAME");
            query.addSelectColumn(column);
            column = new Column("Computer", "SERVICE_PACK");
            query.addSelectColumn(column);
            column = new Column("Computer", "RESOURCE_ID");
            query.addSelectColumn(column);
            column = new Column("ResourceMACIP", "IP_ADDRESS");
            query.addSelectColumn(column);
            column = new Column("ResourceMACIP", "RESOURCE_ID");
            query.addSelectColumn(column);
            column = new Column("ManagedComputer","RESOURCE_ID");
            query.addSelectColumn(column);
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            // The SQL text is built on every call, whatever the log level, but it is only logged;
            // the persistence call below is what actually runs the query.
            String s = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.FINE, "[ComputerDetails::setCriteria] SQL Query:::{0}",s);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINE, "[ComputerDetails::setCriteria] Data Object:::{0}",dataObject);
             if(!dataObject.isEmpty() || dataObject.containsTable("AgentContact") || dataObject.containsTable("Resource") || dataObject.containsTable("ResourceMACIP") || dataObject.containsTable("Computer")){
                 // getFirstValue reads the first row of each table, so a computer with several
                 // ResourceMACIP rows keeps only one IP address. The casts require these columns
                 // to hold strings.
                 loggedOnUsers = (String) dataObject.getFirstValue("AgentContact", "LOGGED_ON_USERS");
                 computerName = (String) dataObject.getFirstValue("Resource", "NAME");
                 domainName = (String) dataObject.getFirstValue("Resource", "DOMAIN_NETBIOS_NAME");
                 osName = (String) dataObject.getFirstValue("Computer", "OS_NAME");
                 servicePack = (String) dataObject.getFirstValue("Computer", "SERVICE_PACK");
                 ipAddress = (String) dataObject.getFirstValue("ResourceMACIP", "IP_ADDRESS");
             }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception is occurred at ComputerDetails... Exception:{0}",ex);
        } finally {
            // The connection obtained above is closed here whether or not the query succeeded. A
            // failure while closing is logged and not rethrown.
            try {
                if(connection != null) {
                   connection.close();
                }
                if(ds != null) {
                   ds.close();
                }
            } catch(Exception ex) {
                logger.log(Level.WARNING,"Exception is occurred at ComputerDetails... Exception:{0}",ex);
            }
         }
     }
    /**
     * Returns the Resource NAME column, or null if the lookup found no row or failed.
     */
    public String getComputerName() {
        return computerName;
    }

    public String getOSName() {
        return osName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getLoggedOnUsers() {
        return loggedOnUsers;
    }

    public String getServicePack() {
        return servicePack;
    }

}
