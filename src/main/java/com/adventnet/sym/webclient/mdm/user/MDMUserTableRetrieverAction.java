/*
 * Customizes the user list query for a mobile device management table view.
 * fetchAndCacheSelectQuery takes the superclass query and, when ManagedUserToDevice is not among
 * its tables, left-joins the user-to-device mapping and ManagedDevice and adds a grouped COUNT
 * column aliased MANAGED_COUNT. setCriteria then narrows rows to the request's customer and to one
 * of four optional "userfilter" choices, echoes the chosen value back as a request attribute, and
 * finally defers to the superclass.
 */
package com.adventnet.sym.webclient.mdm.user;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.mdm.MDMTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.sql.Types;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MDMUserTableRetrieverAction extends MDMTableRetrieverAction {

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {

        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        List<Table> tables = selectQuery.getTableList();
        // Add the managed device count per user when the view does not already join the device mapping
        if(!tables.contains(Table.getTable("ManagedUserToDevice"))){
            selectQuery.addJoin(new Join("ManagedUser","ManagedUserToDevice",new String[]{"MANAGED_USER_ID"},new String[]{"MANAGED_USER_ID"},Join.LEFT_JOIN));
            // ManagedDevice rows join only when MANAGED_STATUS equals 2; being a left join, users
            // without such a device still appear with null device columns.
            selectQuery.addJoin(new Join(Table.getTable("ManagedUserToDevice"),
                    Table.getTable("ManagedDevice"),
                    new Criteria(Column.getColumn("ManagedUserToDevice","MANAGED_DEVICE_ID"),
                    Column.getColumn("ManagedDevice","RESOURCE_ID"),QueryConstants.EQUAL).
                    and(new Criteria(Column.getColumn("ManagedDevice","MANAGED_STATUS"),
                    2, QueryConstants.EQUAL)),
                    Join.LEFT_JOIN));
            // The grouping is built from the select columns read before the COUNT column is added,
            // so every prior column is grouped and the aggregate itself is not.
            selectQuery.setGroupByClause(new GroupByClause(selectQuery.getSelectColumns()));
            // COUNT skips nulls, so a user whose left join found no mapping row gets 0, while a
            // user with three mapping rows gets 3.
            Column deviceCountCol = Column.createFunction("COUNT", new Object[]{new Column("ManagedUserToDevice","MANAGED_DEVICE_ID")});
            deviceCountCol.setType(Types.INTEGER);
            deviceCountCol.setColumnAlias("MANAGED_COUNT");
            selectQuery.addSelectColumn(deviceCountCol);
        }
        // When the util API allows the named feature for the user, a deep copy made by that API is
        // returned in place of the query built above.
        if (MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("temporary.selectqueryfix")) {
            return  MDMApiFactoryProvider.getMDMUtilAPI().deepCloneQuery(selectQuery);
        }
        return selectQuery;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        Criteria baseCri;
        try {
            // A missing or non-numeric parameter makes Integer.valueOf throw, which is swallowed,
            // so userfilter stays -1 and the final else branch runs; "3" parses to 3.
            int userfilter = -1;
            String userfilterstr = request.getParameter("userfilter");
            try {
                userfilter = Integer.valueOf(userfilterstr);
            } catch (Exception e) {
            }

            Criteria selectCri = selectQuery.getCriteria();
            baseCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "NAME"), "--", QueryConstants.NOT_EQUAL, false))
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL));
            // Criteria already on the query are kept by ANDing them after the base rules rather
            // than replacing them.
            baseCri = (selectCri != null) ? baseCri.and(selectCri) : baseCri;

            if (userfilter == 1) {
                baseCri = baseCri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "MDM", QueryConstants.EQUAL));
                request.setAttribute("userfilter", 1);
            } else if (userfilter == 2) {
                baseCri = baseCri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "MDM", QueryConstants.NOT_EQUAL));
                request.setAttribute("userfilter", 2);
            } else if (userfilter == 3) {
                // This branch filters on ManagedUserToDevice and ManagedDevice columns, so it
                // depends on those tables being joined, as fetchAndCacheSelectQuery does when they
                // are absent.
                baseCri = baseCri.and((new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"), null, QueryConstants.NOT_EQUAL)).
                        and(new Criteria(Column.getColumn("ManagedDevice","MANAGED_STATUS"),
                                2,QueryConstants.EQUAL)));
                request.setAttribute("userfilter", 3);
            } else if (userfilter == 4) {
                Criteria crietria1 = new Criteria(Column.getColumn("DirectoryResourceRel", "STATUS"), 1, QueryConstants.EQUAL);
                Criteria crietria2 = (new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "MDM", QueryConstants.NOT_EQUAL))
                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "RESOURCE_ID"), null, QueryConstants.EQUAL));
                // Rows pass when the DirectoryResourceRel status is 1, or when the domain is not
                // "MDM" and there is no DirectoryResourceRel row.
                baseCri = baseCri.and(crietria1.or(crietria2));
                request.setAttribute("userfilter", 4);
            } else {
                request.setAttribute("userfilter", -1);
            }
            selectQuery.setCriteria(baseCri);
        } catch (Exception ex) {
            Logger.getLogger(MDMUserTableRetrieverAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
