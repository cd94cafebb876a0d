/*
 * Builds and filters the query behind several decline-related patch and application views,
 * choosing the behaviour by the view's unique id. getSelectQuery extends the base query for the
 * two application views. It left-joins Product to a derived table of declined-application rows
 * that carries the declining user's first name. setCriteria then narrows three join conditions to
 * the current customer when one is known. It builds a WHERE criteria for the view, adds platform
 * and product filters from the request, and marks the query distinct. It always ends by calling
 * the base setCriteria, even after a caught error.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class DeclinePatchTRAction extends DCTableRetrieverAction {

    private static String className = DeclinePatchTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);

    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {

        // The base query is built first, and only declineAppsViewTable and availableAppsViewTable
        // are extended; every other view id gets the base query back unchanged.
        SelectQuery query = super.getSelectQuery(customViewId, viewCtx);

        if (viewCtx.getUniqueId().equals("declineAppsViewTable") || viewCtx.getUniqueId().equals("availableAppsViewTable")) {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            // The left join keeps a declined-application row even when its USER_ID has no AaaUser
            // match, so FIRST_NAME is null rather than the row being dropped.
            Join subQueryJoin = new Join("DCDeclinedApplications", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(subQueryJoin);
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "UPDATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"));
            Column userColumn = new Column("AaaUser", "USER_ID");
            userColumn.setColumnAlias("AAAUser.userID");
            selectQuery.addSelectColumn(userColumn);
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
            // Naming the derived table after the real table makes the join's referenced alias
            // DCDeclinedApplications, which is the name setCriteria matches to attach customer and
            // group conditions to this join.
            DerivedTable derivedTable = new DerivedTable("DCDeclinedApplications", selectQuery);
            // A left join keeps every Product row, and a product with no declined row gets a null
            // PRODUCT_ID; the available-applications criteria in setCriteria selects exactly those
            // nulls.
            Join derivedTableJoin = new Join(Table.getTable("Product"), derivedTable, new String[]{"PRODUCTID"}, new String[]{"PRODUCT_ID"}, Join.LEFT_JOIN);
            query.addJoin(derivedTableJoin);

            // Each column is inserted at the given index, 7 through 13 in turn. Each alias names
            // the source as table.column even though the value is read from the derived table.
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "PRODUCT_ID", "DCDeclinedApplications.PRODUCT_ID"), 7);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "CUSTOMER_ID", "DCDeclinedApplications.CUSTOMER_ID"), 8);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "UPDATED_TIME", "DCDeclinedApplications.UPDATED_TIME"), 9);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "USER_ID", "DCDeclinedApplications.USER_ID"), 10);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "GROUP_RESOURCE_ID", "DCDeclinedApplications.GROUP_RESOURCE_ID"), 11);
            // The user id and first name come from the derived table, which exposes the AaaUser
            // columns selected into the subquery above, but they are aliased as AaaUser columns.
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "USER_ID", "AaaUser.USER_ID"), 12);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "FIRST_NAME", "AaaUser.FIRST_NAME"), 13);

        }
        return query;
    }

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String uniqueID = viewCtx.getUniqueId();
            // With no customer id the join conditions stay exactly as the query defined them, and
            // custId is null wherever it is used later.
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();

            if (custId != null) {

                // For three referenced aliases the join condition is replaced by the key equality
                // plus CUSTOMER_ID = custId. A row belonging to another customer then fails the
                // join instead of matching.
                Iterator it = selectQuery.getJoins().iterator();
                while (it.hasNext()) {
                    Join join = (Join) it.next();
                    String table = join.getReferencedTableAlias();
                    if (table.equalsIgnoreCase("DCDeclinedFamily")) {
                        Criteria patchCrit = new Criteria(Column.getColumn("Family", "FAMILYID"), Column.getColumn("DCDeclinedFamily", "FAMILY_ID"), QueryConstants.EQUAL);
                        Criteria custCrit = new Criteria(Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                        join.setCriteria(patchCrit.and(custCrit));
                    }

                    if (table.equalsIgnoreCase("DCDeclinedApplications")) {
                        Criteria patchCrit = new Criteria(Column.getColumn("Product", "PRODUCTID"), Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"), QueryConstants.EQUAL);
                        Criteria custCrit = new Criteria(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                        if ("availableAppsViewTable".equals(uniqueID)) {
                            // The available view also requires GROUP_RESOURCE_ID to equal the id
                            // returned for (custId, 1). A product declined only under some other
                            // group therefore still has no match and counts as available.
                            Long GrpResID = CustomGroupingHandler.getAllManagedGroupResourceId(custId, 1);
                            Criteria allGroup = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), GrpResID, QueryConstants.EQUAL);
                            join.setCriteria(patchCrit.and(custCrit).and(allGroup));
                        } else {
                            join.setCriteria(patchCrit.and(custCrit));
                        }

                    }

                    if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                        Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
                        Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                        join.setCriteria(patchCrit.and(custCrit));
                    }

                }

            }

            // A missing groupResourceId or the value "-1" means no group filter is added in the
            // branches below.
            String groupResourceId = request.getParameter("groupResourceId");
            Criteria criteria = null;
            String scheduledReport = String.valueOf(request.getParameter("reportInitByScheduledReport"));
            String isSReportRequest = String.valueOf(request.getParameter("isScheduledReport"));
            // Declined families are rows with a non-null FAMILY_ID. The two inner joins keep only
            // product details that have both a DCSupportedApplications row and a Product row.
            if ("declineFamilyViewTable".equals(uniqueID)) {
                criteria = new Criteria(Column.getColumn("DCDeclinedFamily", "FAMILY_ID"), null, QueryConstants.NOT_EQUAL);
                if (groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {

                    criteria = criteria.and(new Criteria(Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
                }
                Join dcSupJoin = new Join("ProductDetails", "DCSupportedApplications", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                Join dcSupJoin1 = new Join("ProductDetails", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                selectQuery.addJoin(dcSupJoin);
                selectQuery.addJoin(dcSupJoin1);

                // The provider receives the criteria built so far and returns the combined
                // criteria, which replaces it.
                criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(criteria);
            } else if ("declineAppsViewTable".equals(uniqueID) || "availableAppsViewTable".equals(uniqueID)) {
                if ("declineAppsViewTable".equals(uniqueID)) {
                    criteria = new Criteria(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"), null, QueryConstants.NOT_EQUAL);
                    if (groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {

                        criteria = criteria.and(new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
                    }
                } else if ("availableAppsViewTable".equals(uniqueID)) {

                    // PRODUCT_ID = null selects products for which the left join found no declined
                    // row for this customer and group, i.e. products not declined. An empty or
                    // missing appType adds no type filter.
                    criteria = new Criteria(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"), null, QueryConstants.EQUAL);
                    String appType = request.getParameter("appType");
                    if (appType != null && !appType.equalsIgnoreCase("")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("ProductDetails", "TYPE"), appType, QueryConstants.EQUAL));
                    }

                    Join dcSupJoin = new Join("ProductDetails", "DCSupportedApplications", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                    selectQuery.addJoin(dcSupJoin);

                    criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(criteria);

                }
                String applicationType = request.getParameter("applicationType");
                // Only applicationType "1" adds these inner joins. They keep products linked
                // through ResourceToMSSoftware to a Resource whose CUSTOMER_ID equals custId, and
                // a product linked to several resources appears once because of setDistinct below.
                if (applicationType != null && applicationType.equalsIgnoreCase("1")) {
                    Join resMsJoin = new Join("Product", "ResourceToMSSoftware", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                    Join resJoin = new Join("ResourceToMSSoftware", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    selectQuery.addJoin(resMsJoin);
                    selectQuery.addJoin(resJoin);
                    criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
                }

            } else if ("declinePatchesViewTable".equals(uniqueID)) {
                // Declined patches are limited to location TYPE 0, LANGUAGEID 0 or 1 and
                // AFFECTEDSTATUS 1, optionally within one group.
                criteria = new Criteria(Column.getColumn("DeclinedPatches", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{0, 1}, QueryConstants.IN);
                criteria = criteria.and(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
                if (groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {

                    criteria = criteria.and(new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
                }
            } else {
                // Any other view id lists patches with no matching CustomerPatchStatus row or with
                // the approved status, under the same affected-status and location limits as the
                // declined-patches view.
                criteria = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), null, QueryConstants.EQUAL);
                criteria = criteria.or(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL));
                criteria = criteria.and(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{0, 1}, QueryConstants.IN);
            }

            String platFormId = request.getParameter("platFormId");
            // An empty value or "-1" skips the platform filter, whereas platFormIdNotIn is applied
            // for any non-empty value, including "-1".
            if ((platFormId != null) && (!platFormId.equals("")) && (!platFormId.equals("-1"))) {
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, (Object) platFormId, QueryConstants.EQUAL);
                criteria = criteria.and(platformCrit);
            }
            String platFormIdNotIn = request.getParameter("platFormIdNotIn");
            if ((platFormIdNotIn != null) && (!platFormIdNotIn.equals(""))) {
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, (Object) platFormIdNotIn, QueryConstants.NOT_EQUAL);
                criteria = criteria.and(platformCrit);
            }

            String productId = request.getParameter("productId");
            // productId follows the same rule: absent, empty or "-1" adds no filter.
            if (productId != null && !productId.equals("") && !productId.equals("-1")) {
                Criteria productIDCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), productId, QueryConstants.EQUAL);
                criteria = criteria.and(productIDCrit);
            }
            selectQuery.setCriteria(criteria);
            // Distinct collapses the duplicate rows that the one-to-many joins added above can
            // produce.
            selectQuery.setDistinct(true);
            // The SQL text is generated only to be logged at INFO.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Query  testing  ----- " + sQuery);

        } catch (QueryConstructionException ex) {
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished ApplicablePatchesTRAction.setCriteria()");
    }

}
