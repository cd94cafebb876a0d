/*
 * Keeps one static list of custom group listeners and hands each change to them by an operation
 * code, logging a failing listener so the others still run. It also reads group properties from
 * Resource joined with CustomGroup and CustomGroupExtn into maps of column values, narrows group
 * queries to the current customer through CustomerInfoUtil, writes event log entries and closes
 * data sets and connections.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads custom groups' properties and tells the custom group listeners of changes.
 */
public class CustomGroupUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomGroupUtil.class.getName());
    /**
     * Protected name for the same logger, so subclasses log where this class does.
     */
    protected static Logger logger = LOGGER;
    private static CustomGroupUtil util;
    /**
     * Static, so every instance shares one list; the copy-on-write list lets a listener be added
     * while a dispatch iterates its snapshot.
     */
    private static final List<CustomGroupListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Synchronized lazy creation, so the first concurrent calls make a single instance.
     */
    public static synchronized CustomGroupUtil getInstance() {
        if (util == null) {
            util = new CustomGroupUtil();
        }
        return util;
    }

    public void addCustomGroupListener(CustomGroupListener listener) {
        LISTENERS.add(listener);
    }

    /** Tells every listener of the change (1 added, 2 modified, 3 deleted). */
    public void invokeCustomGroupListeners(CustomGroupEvent event, int operation) {
        for (CustomGroupListener listener : LISTENERS) {
            try {
                // An operation code matching none of the three constants reaches no listener.
                if (operation == CustomGroupingHandler.CUSTOM_GROUP_ADDED) {
                    listener.customGroupAdded(event);
                } else if (operation == CustomGroupingHandler.CUSTOM_GROUP_MODIFIED) {
                    listener.customGroupModified(event);
                } else if (operation == CustomGroupingHandler.CUSTOM_GROUP_DELETED) {
                    listener.customGroupDeleted(event);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Custom group listener " + listener.getClass().getName() + " failed", ex);
            }
        }
    }

    /**
     * The group's Resource, CustomGroup and CustomGroupExtn columns by name, with DOMAIN_NAME,
     * CREATED_TIME and LAST_UPDATED_TIME of its Resource row; empty when there is no such group.
     */
    public HashMap getResourceProperties(Long resourceID) {
        HashMap props = new HashMap();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join needs a CustomGroup row, so a resource that is not a custom group
            // gives an empty map; CustomGroupExtn is a left join and may be absent.
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "CustomGroupExtn", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            DataObject dobj = DataAccess.get(query);
            // Tables are copied in this order, so a column in several of them, such as
            // RESOURCE_ID, takes the last non-null value; null values are never put.
            for (String table : new String[]{"Resource", "CustomGroup", "CustomGroupExtn"}) {
                Row row = dobj.getRow(table);
                if (row != null) {
                    for (String col : row.getColumns()) {
                        if (row.get(col) != null) {
                            props.put(col, row.get(col));
                        }
                    }
                }
            }
            Row resource = dobj.getRow("Resource");
            if (resource != null) {
                // These three keys are put even when the Resource values are null.
                props.put("DOMAIN_NAME", resource.get("DOMAIN_NETBIOS_NAME"));
                props.put("CREATED_TIME", resource.get("DB_ADDED_TIME"));
                props.put("LAST_UPDATED_TIME", resource.get("DB_UPDATED_TIME"));
            }
        } catch (Exception ex) {
            // Errors are logged and whatever was collected, possibly nothing, is returned.
            LOGGER.log(Level.SEVERE, "Cannot read custom group " + resourceID, ex);
        }
        return props;
    }

    /** One HashMap of columns (Resource and the tables joined to it) per Resource row of the data object. */
    public List getResourcePropertyList(DataObject dobj) throws Exception {
        List list = new java.util.ArrayList();
        for (java.util.Iterator it = dobj.getRows("Resource"); it.hasNext(); ) {
            Row resource = (Row) it.next();
            HashMap props = new HashMap();
            for (String table : new String[]{"CustomGroup", "ManagedComputer", "CustomGroupExtn"}) {
                // A table missing from the data object is skipped; rows are matched to the
                // resource by RESOURCE_ID.
                Row row = dobj.containsTable(table)
                        ? dobj.getRow(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL)) : null;
                if (row != null) {
                    for (String col : row.getColumns()) {
                        props.put(col, row.get(col));
                    }
                }
            }
            // Resource columns go in last, so they win over same-named joined columns; here nulls
            // are stored too.
            for (String col : resource.getColumns()) {
                props.put(col, resource.get(col));
            }
            list.add(props);
        }
        return list;
    }

    /** Records in the event log that the user added (1201), changed (1202) or deleted (1203) the group. */
    public void addCGActionLog(javax.servlet.http.HttpServletRequest request, String groupName, int eventID) {
        // Any event ID other than 1201 and 1202 gets the deleted text.
        String remarks = eventID == 1201 ? "desktopcentral.admin.customGroup.added_successfully"
                : eventID == 1202 ? "desktopcentral.admin.customGroup.updated_successfully" : "desktopcentral.admin.customGroup.deleted_successfully";
        // The action is logged under the current login name.
        String user = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil.getInstance().addEvent(eventID, user, null, remarks, groupName, false);
    }

    /**
     * Limits a query of custom groups (on Resource) to the groups of the current customer; with
     * allCustomers the query is left as it is.
     */
    public SelectQuery getQueryforGroupControllers(SelectQuery query, boolean allCustomers) throws Exception {
        if (!allCustomers) {
            Long customerID = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
            if (customerID != null) {
                Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                // The customer condition is ANDed onto existing criteria or becomes the criteria;
                // with no customer ID the query is left unchanged.
                query.setCriteria(query.getCriteria() == null ? crit : query.getCriteria().and(crit));
            }
        }
        return query;
    }

    public void closeConnection(Connection conn, DataSet ds) {
        try {
            // The data set is closed before the connection, and either may be null.
            if (ds != null) {
                ds.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot close the connection", ex);
        }
    }
}
