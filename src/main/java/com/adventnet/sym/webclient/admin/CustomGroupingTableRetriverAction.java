/*
 * Builds the database query behind a custom group list view and leaves a member-count table on the
 * request for the cell renderer. fetchAndCacheSelectQuery takes the superclass query and adds the
 * group-controller join. setCriteria then limits the rows, adds the member column aliased
 * MEMBER_COUNT and stores the count table under the "MemberCount" request attribute, which
 * CustomGroupingTransformer reads when it renders that column. Both methods log failures as
 * warnings instead of throwing.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupingTableRetriverAction extends DCTableRetrieverAction {
    private Logger logger = Logger.getLogger(CustomGroupingTableRetriverAction.class.getName());

    /**
     * The join is skipped when the query already contains a subquery. If the join throws, the
     * query from the superclass is returned unchanged, so the view still loads.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        if (!selectQuery.containsSubQuery()) {
            try {
                selectQuery = CustomGroupUtil.getInstance().getQueryforGroupControllers(selectQuery, false);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
            }
        }
        return selectQuery;
    }

    /**
     * Rows must have resource type 101 and a computer or user group type. An optional
     * staticorDynamic request parameter can narrow them to one group category.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String staticorDynamic = request.getParameter("staticorDynamic");

            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(101), QueryConstants.EQUAL);
            Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
            Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_USER), QueryConstants.EQUAL);
            // The criteria read as resource type 101 AND (computer type OR user type), so a
            // type-101 user group matches and a group of any other type does not.
            Criteria cri = resTypeCri.and(compTypeCri.or(userTypeCri));

            //Exclude the special group category 10
            cri = cri.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, QueryConstants.NOT_EQUAL));

            // A missing parameter, or any value other than 1, 2 or 5, adds no category filter. A
            // non-numeric value throws NumberFormatException, which the catch below logs; the
            // criteria, column and MemberCount attribute are then never set.
            if(staticorDynamic != null) {
                int staticordynamicInt = Integer.parseInt(staticorDynamic);

                if (staticordynamicInt == 1 || staticordynamicInt == 5 || staticordynamicInt == 2){
                    Criteria criCategory = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(staticordynamicInt), QueryConstants.EQUAL);
                    cri = cri.and(criCategory);
                }
            }

            // CustomGroupingTransformer matches cells on the alias MEMBER_COUNT, so the alias must
            // stay as it is.
            Column maxCountCol = new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID");
            maxCountCol.setColumnAlias("MEMBER_COUNT");
            selectQuery.addSelectColumn(maxCountCol);

            // The criteria are placed on the query before the superclass setCriteria runs with the
            // same query.
            selectQuery.setCriteria(cri);
            super.setCriteria(selectQuery,viewCtx);

            Hashtable<Long, Integer> memberCountList = new CustomGroupingHandler().getComputerGroupMemberCount();
            request.setAttribute("MemberCount",memberCountList);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occoured in CustomGroupingTableRetriverAction...", e);
        }
    }
}
