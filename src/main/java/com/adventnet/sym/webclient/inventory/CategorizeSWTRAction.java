/*
 * Extends the software-category table query with a per-category software count and filters it by
 * tool. fetchAndCacheSelectQuery left-joins InvSWCategory to a derived table that counts
 * SOFTWARE_ID rows per SW_CATEGORY_ID. It does this only when the query has no subquery and no
 * InvSWCategoryRel table. setCriteria then acts on the toolID parameter: 2141 selects that count
 * as SOFTWARE_COUNT, and 2142 filters by the categoryID parameter.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.customreport.CreateQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CategorizeSWTRAction extends DCTableRetrieverAction {

    static String className = CategorizeSWTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception 
    {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        // The join is skipped when the query already holds a subquery or an InvSWCategoryRel
        // table, so the derived table is not added over an existing one.
        if (!selectQuery.containsSubQuery() && !new CreateQuery().isTablePresentInQuery(selectQuery, "InvSWCategoryRel")) {
            try {
                Table invSWCategoryTable = Table.getTable("InvSWCategory"); // NO I18N
                //Creating sub query
                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvSWCategoryRel")); //No I18N
                subSQ.addSelectColumn(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"));//NO I18N
                // The COUNT is aliased SOFTWARE_ID, so the derived table's SOFTWARE_ID column
                // holds a count per category rather than a software id.
                Column column_software_id = Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID").count();//NO I18N
                column_software_id.setColumnAlias("SOFTWARE_ID");
                subSQ.addSelectColumn(column_software_id);
                List list = new ArrayList();
                Column groupByCol = Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID");//NO I18N
                list.add(groupByCol);
                GroupByClause gbc = new GroupByClause(list);
                subSQ.setGroupByClause(gbc);
                // The derived table takes the name InvSWCategoryRel, so references such as
                // InvSWCategoryRel.SOFTWARE_ID in setCriteria point at the count.
                DerivedTable dtab = new DerivedTable("InvSWCategoryRel", subSQ);//No I18N
                // The join is added only when "InvSWCategory" is not found in the query's table
                // list.
                if (!selectQuery.getTableList().contains("InvSWCategory")) {
                    selectQuery.addJoin(new Join(invSWCategoryTable, dtab,
                            new String[]{"SW_CATEGORY_ID"}, new String[]{"SW_CATEGORY_ID"}, Join.LEFT_JOIN)); // No I18N
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
            }
        }
        return selectQuery;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "Inventory Management : setCriteria in CategorizeSWTRAction");
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        if (toolID != null && !"".equals(toolID)) {
            // A non-numeric toolID throws NumberFormatException out of this method.
            int viewID = Integer.parseInt(toolID);
            if (viewID == 2141) {
                // This reads the count column from the derived table joined in
                // fetchAndCacheSelectQuery.
                Column swCount = new Column("InvSWCategoryRel", "SOFTWARE_ID");//NO I18N
                swCount.setColumnAlias("SOFTWARE_COUNT");//NO I18N
                selectQuery.addSelectColumn(swCount);
            } else if (viewID == 2142) {
                Criteria criteria = null;
                String categoryId_str = request.getParameter("categoryID");
                // A numeric categoryID filters to that category, and "notAssigned" compares
                // SW_CATEGORY_ID with null. "all" or a missing parameter adds no filter. Any other
                // non-numeric text throws NumberFormatException.
                if (!"notAssigned".equals(categoryId_str) && !"all".equals(categoryId_str) && categoryId_str != null) {
                    long categoryID = new Long(categoryId_str);
                    criteria = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), categoryID, QueryConstants.EQUAL); // No I18N
                } else if ("notAssigned".equals(categoryId_str)) {
                    criteria = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL); // No I18N
                }
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }
            }
        }
        // This runs for every toolID, including none, after any filter above is set.
        super.setCriteria(selectQuery, viewCtx);
    }

}
