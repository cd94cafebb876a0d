/*
 * Narrows the user-account tables of computers to the accounts a given view is meant to show,
 * based on the view's unique id. fetchAndCacheSelectQuery runs first and, for the AD local-account
 * view only, adds a join that keeps only resources whose NetBIOS domain belongs to a managed AD
 * domain. setCriteria then replaces the query's criteria with the admin scope criteria ANDed with
 * one view-specific condition on InvSystemUsers, and finally hands the query to the parent class.
 * View ids that match none of the branches pass through both methods unchanged.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InvUserAccessControlTRAction extends DCTableRetrieverAction {

    private static String className = InvUserAccessControlTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);

    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {

        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);

        // The parent builds the query first; this branch only adds joins to it, so the parent's
        // tables, including Resource, must already be present for the join below to attach.
        if (viewCtx.getUniqueId().equals("ADLocalUserAccountComputers")) {
            // Subquery that lists the NetBIOS names of resources registered as managed domains
            // with IS_AD_DOMAIN true.
            SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ManagedDomain"));

            subSQ.addJoin(new Join("ManagedDomain", "Resource",
                                             new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            subSQ.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));

            Criteria ADCriteria = new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.TRUE, QueryConstants.EQUAL);

            subSQ.setCriteria(ADCriteria);

            DerivedTable dtab = new DerivedTable("SubQuery", subSQ);

            // An inner join on the NetBIOS name drops every Resource row whose domain is not one
            // of the AD domains the subquery returns.
            Join domainJoin = new Join(Table.getTable("Resource"), dtab, new String[]{"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.INNER_JOIN);
            selectQuery.addJoin(domainJoin);

        }

        return selectQuery;
    }

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            // The scope criteria is fetched once and combined with each view's condition, so every
            // branch stays within the scope it returns.
            Criteria scopeCri = SoMUtil.getInstance().getScopeCriteria();
            if (viewCtx.getUniqueId().equals("ADLocalUserAccountComputers")) {
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_LOCAL_ACCOUNT"), Boolean.TRUE, QueryConstants.EQUAL);
                // setCriteria overwrites any criteria already on the query rather than adding to
                // it.
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit));
            } else if (viewCtx.getUniqueId().equals("DisabledUserAccountByComputers")) {
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_DISABLED"), Boolean.TRUE, QueryConstants.EQUAL);
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit));
            } else if (viewCtx.getUniqueId().equals("NoPWDAccountByComputers")) {
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_PASSWORD_REQUIRED"), Boolean.FALSE, QueryConstants.EQUAL);
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit));
            } else if (viewCtx.getUniqueId().equals("GuestUserAccountByComputers")) {
                // Guest and Administrator views keep only accounts with that exact NAME that are
                // not disabled, i.e. IS_DISABLED is false.
                Criteria guestAccCrit = new Criteria(new Column("InvSystemUsers", "NAME"), "Guest", QueryConstants.EQUAL);
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_DISABLED"), Boolean.FALSE, QueryConstants.EQUAL);
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit).and(guestAccCrit));
            } else if (viewCtx.getUniqueId().equals("AdminUserAccountByComputers")) {
                Criteria AdminAccCrit = new Criteria(new Column("InvSystemUsers", "NAME"), "Administrator", QueryConstants.EQUAL);
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_DISABLED"), Boolean.FALSE, QueryConstants.EQUAL);
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit).and(AdminAccCrit));
            } else if (viewCtx.getUniqueId().equals("PWDChangeableByComputers")) {
                Criteria disabledAccCrit = new Criteria(new Column("InvSystemUsers", "IS_PASSWORD_CHANGEABLE"), Boolean.FALSE, QueryConstants.EQUAL);
                selectQuery.setCriteria(scopeCri.and(disabledAccCrit));
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while setting criteria ", e);
        }
        // Runs even after an exception is logged, so the parent still gets the query, with
        // whatever criteria were set before the failure.
        super.setCriteria(selectQuery, viewCtx);
    }
}
