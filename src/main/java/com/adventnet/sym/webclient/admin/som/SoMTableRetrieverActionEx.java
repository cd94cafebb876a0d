/*
 * Builds the criteria for a managed-computer report from the branchId and domainName request
 * parameters, on top of a base filter of MANAGED_STATUS not equal to 63. It then passes the query
 * through RBCAQueryImpl.getRBCAQueryUsingCG before the superclass TableRetrieverAction handles it.
 * Users outside the admin role who give no domain are limited to the first domain in their
 * session's domainAccessList.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.authentication.RBCAQueryImpl;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMTableRetrieverActionEx extends TableRetrieverAction {

    private Logger logger = Logger.getLogger(SoMTableRetrieverActionEx.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(63), QueryConstants.NOT_EQUAL);

            
            String branchId = request.getParameter("branchId");
            // With a branch, every BranchMemberResourceRel column is added to the selection as
            // well as to the filter; a non-numeric branchId throws and fails the request.
            if (branchId != null && !branchId.equals("")) {
                Column branchResourceColumn = new Column("BranchMemberResourceRel", "*");
                ArrayList colList = new ArrayList();
                colList.add(branchResourceColumn);
                selectQuery.addSelectColumns(colList);
                criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL));
            }
            String domainName = request.getParameter("domainName");

            logger.log(Level.INFO, "domain name :" + domainName);
            // The session fallback applies only when the parameter is absent. An empty domainName
            // adds no domain filter even for non-admin users, and a non-admin with no access list
            // or an empty one also gets none.
            if (domainName == null && !SYMClientUtil.isUserInAdminRole(request)) {
                ArrayList<String> domainList = (ArrayList<String>) request.getSession().getAttribute("domainAccessList");
                if (domainList != null && domainList.size() > 0) {
                    domainName = domainList.get(0);
                }
            }
            if (domainName != null && !domainName.equals("")) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL));
            }
            
            logger.log(Level.INFO, "final criteria in SoMTableRetrieverActionEx :" + criteria);
            // This overwrites any existing criteria on the query. If an exception occurs,
            // it is rethrown and the query is not passed to the superclass.
            selectQuery.setCriteria(criteria);
            selectQuery = new RBCAQueryImpl().getRBCAQueryUsingCG(selectQuery, request);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while setting criteria for SoM report  ", ex);
            throw new RuntimeException(ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
