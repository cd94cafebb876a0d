/*
 * Builds the card contents of a security patch dashboard and stores a per-user card order.
 * getDashBoardId turns a dashboard name into its id. getDashBoardContent queries that dashboard's
 * cards, filtered by the caller's roles and license type. It sorts them by the user's saved order
 * if one exists, else by the default order, and turns each card row into a map through
 * getDashBoardCardData, which branches on card type. updateCardDisplayOrder seeds a saved order
 * from a comma-separated list when the user has none, then swaps the positions of two cards and
 * writes the rows back.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

public class PatchGraphUtil {

    private static PatchGraphUtil patchGraphUtil = null;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static PatchGraphUtil getInstance() {
        if (patchGraphUtil == null) {
            patchGraphUtil = new PatchGraphUtil();
        }
        return patchGraphUtil;
    }

    /**
     * Returns -1 when no dashboard has this name; if several rows match, the id comes from the
     * first row.
     */
    public Long getDashBoardId(String dashBoardName) throws DataAccessException {
        Long dashBoardId = -1L;
        Criteria dashCriteria = new Criteria(Column.getColumn("SecurityPatchDashboards", "DASHBOARD_NAME"), dashBoardName,
                QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("SecurityPatchDashboards", dashCriteria);
        if (!dataObject.isEmpty()) {
            Row dashRow = dataObject.getFirstRow("SecurityPatchDashboards");
            dashBoardId = (Long) dashRow.get("DASHBOARD_ID");
        }
        return dashBoardId;
    }

    /**
     * Only builds the query and does not run it; getDashBoardContent runs it to check for saved
     * rows and also reuses its criteria.
     */
    private SelectQuery getDashBoardCustomOrder(Long dashBoardID, Long custID, Long loginID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityPatchCardDispOrder"));
        Criteria customOrderCrit = new Criteria(Column.getColumn("SecurityPatchCardDispOrder", "DASHBOARD_ID"), dashBoardID, QueryConstants.EQUAL);
        customOrderCrit = customOrderCrit.and(new Criteria(Column.getColumn("SecurityPatchCardDispOrder", "CUSTOMER_ID"), custID, QueryConstants.EQUAL));
        customOrderCrit = customOrderCrit.and(new Criteria(Column.getColumn("SecurityPatchCardDispOrder", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
        selectQuery.setCriteria(customOrderCrit);
        selectQuery.addSelectColumn(Column.getColumn("SecurityPatchCardDispOrder", "*"));
        return selectQuery;
    }

    /**
     * Returns a map from CARD_NAME to that card's data map, or an empty map when no card passes
     * the filters; a repeated card name replaces the earlier value but keeps its first insertion
     * position.
     */
    public LinkedHashMap getDashBoardContent(Long dashboardID) throws Exception {
        LinkedHashMap dashBoardContents = new LinkedHashMap();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityPatchDashboards"));
        Criteria dashCrit = new Criteria(Column.getColumn("SecurityPatchDashboards", "DASHBOARD_ID"), dashboardID, QueryConstants.EQUAL);
        selectQuery.addJoin(new Join("SecurityPatchDashboards", "SecurityPatchDashboardRel", new String[]{"DASHBOARD_ID"}, new String[]{"DASHBOARD_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("SecurityPatchDashboardRel", "SecurityPatchDashboardCards", new String[]{"CARD_ID"}, new String[]{"CARD_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("SecurityPatchDashboards", "*"));
        selectQuery.addSelectColumn(Column.getColumn("SecurityPatchDashboardRel", "*"));
        selectQuery.addSelectColumn(Column.getColumn("SecurityPatchDashboardCards", "*"));
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        SelectQuery custOrderQuery = this.getDashBoardCustomOrder(dashboardID, custId, loginId);
        DataObject custQueryDataObject = SyMUtil.getPersistence().get(custOrderQuery);
        // When the user has any saved order rows, the order table is inner-joined on dashboard and
        // card, so cards without a saved row drop out. Its own criteria are ANDed in so that only
        // this user's and customer's rows join, and sorting then uses the saved DISPLAY_ORDER.
        if (!custQueryDataObject.isEmpty()) {
            selectQuery.addJoin(new Join("SecurityPatchDashboardRel", "SecurityPatchCardDispOrder", new String[]{"DASHBOARD_ID", "CARD_ID"}, new String[]{"DASHBOARD_ID", "CARD_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("SecurityPatchCardDispOrder", "*"));
            selectQuery.addSortColumn(new SortColumn(new Column("SecurityPatchCardDispOrder", "DISPLAY_ORDER"), true));
            dashCrit = dashCrit.and(custOrderQuery.getCriteria());
        } else {
            // With no saved order, cards sort by the default DISPLAY_ORDER held on the
            // dashboard-card relation.
            selectQuery.addSortColumn(new SortColumn(new Column("SecurityPatchDashboardRel", "DISPLAY_ORDER"), true));
        }
        List<String> roles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
        List<Long> roleIdsList = DCCoreUserHandler.getRoleIdsFromRoleName(roles);
        // The role filter is added only when at least one role id is found; with an empty list,
        // cards of every role pass.
        if(roleIdsList.size() > 0){
            dashCrit = dashCrit.and(new Criteria(Column.getColumn("SecurityPatchDashboardCards", "ROLE_ID"), roleIdsList.toArray(), QueryConstants.IN));                
        }
        //TO Check current product type and display apropriate cards.../Professional-"P" && Enterprise-"E"
        String productType = DCLicenseHandler.getInstance().getProductType();
        // Every product type other than exactly "Enterprise" maps to "P". LICENSE_TYPE is matched
        // as a prefix, so for Enterprise any value starting with "E" passes.
        String productTypeStr = productType.equals("Enterprise") ? "E" : "P";
        dashCrit = dashCrit.and(new Criteria(Column.getColumn("SecurityPatchDashboardCards", "LICENSE_TYPE"), productTypeStr, QueryConstants.STARTS_WITH));

        selectQuery.setCriteria(dashCrit);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator itr = dataObject.getRows("SecurityPatchDashboardCards");
            while (itr.hasNext()) {
                Row cardRow = (Row) itr.next();
                LinkedHashMap cardData = this.getDashBoardCardData(cardRow);
                dashBoardContents.put(cardRow.get("CARD_NAME"), cardData);
            }

        }
        return dashBoardContents;
    }

    /**
     * Reads CARD_TYPE, VIEW_NAME, CARD_NAME and DISPLAY_KEY with toString, so a null in any of
     * them throws NullPointerException. A card type other than GRAPH, CC or HTML leaves data null
     * and returns an empty map.
     */
    private LinkedHashMap getDashBoardCardData(Row cardRow) throws Exception {
        LinkedHashMap cardData = new LinkedHashMap();
        Long cardId = (Long) cardRow.get("CARD_ID");
        String cardType = cardRow.get("CARD_TYPE").toString();
        String viewName = cardRow.get("VIEW_NAME").toString();
        String cardName = cardRow.get("CARD_NAME").toString();
        String displayKey = cardRow.get("DISPLAY_KEY").toString();
        Object data = null;
        switch (cardType) {
            case "GRAPH":
                data = this.getGraphDetails(cardId, viewName);
                break;
            case "CC":
                // A CC card's data is just the view name with a suffix, for example "patchView"
                // becomes "patchView.cc".
                data = viewName.concat(".cc");
                break;
            case "HTML":
                // actionlinkName is put even when the HTML lookup finds nothing, so such a card's
                // map holds only that key with a null value.
                Properties htmlDataProps = this.getModuleHTMLData(cardName);
                cardData.put("actionlinkName", htmlDataProps.get("actionlinkName"));
                data = htmlDataProps.get("data");
                break;
        }
        // The four common keys are added only when data is non-null. Graph data is always a map,
        // so GRAPH cards always get them, even when no graph details exist.
        if (data != null) {
            cardData.put("Type", cardType);
            cardData.put("data", data);
            cardData.put("display_key", displayKey); 
            cardData.put("Id", cardId);
        }
        return cardData;
    }

    /**
     * Uses only the first details row for the card; the view name is stored as GRAPH_NAME. Returns
     * an empty map when the card has no details row.
     */
    private HashMap getGraphDetails(Long cardId, String viewName) throws DataAccessException {
        HashMap graphData = new HashMap();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityPatchGraphDetails"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityPatchGraphDetails", "CARD_ID"), cardId, QueryConstants.EQUAL));
        selectQuery.addSelectColumn(Column.getColumn("SecurityPatchGraphDetails", "*"));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row graphRow = dataObject.getFirstRow("SecurityPatchGraphDetails");
            graphData.put("GRAPH_NAME", viewName);
            graphData.put("GEN_CLASS", graphRow.get("GENERATOR_CLASS"));
            graphData.put("XML_FILE", graphRow.get("XML_FILE"));
            graphData.put("CHART_IMPL", graphRow.get("CHART_IMPL"));
            graphData.put("HIDE_TOGGLE", graphRow.get("HIDE_TOGGLE"));
        }
        return graphData;
    }

    /**
     * Handles Homepage HTML data & returns properties with name as key.
     *
     * @param summaryName
     */
    private Properties getModuleHTMLData(String summaryName) throws Exception {
        // Only the name "Software Summary" fills the properties; any other name returns them
        // empty, so the card's data stays null.
        Properties htmlDataProps = new Properties();
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // The customer id here comes from the admin package's CustomerInfoUtil.
        Long customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId();
        if (summaryName.equals("Software Summary")) {
            htmlDataProps.put("actionlinkName", "Software Summary");
            htmlDataProps.put("data", InvDBUtil.getInstance().getHomepageSWSummaryCount(loginID, customerID));
        }
        return htmlDataProps;
    }

    /**
     * Swaps the DISPLAY_ORDER of the dragged and dropped cards for one user, customer and
     * dashboard, first seeding rows from summaryList if none are saved.
     */
    public void updateCardDisplayOrder(Long dragID, Long dropID, String summaryList, Long loginID, Long customerID, Long dashboardID) throws DataAccessException {
        Criteria userEntryExist = new Criteria(new Column("SecurityPatchCardDispOrder", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        userEntryExist = userEntryExist.and(new Criteria(new Column("SecurityPatchCardDispOrder", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        userEntryExist = userEntryExist.and(new Criteria(new Column("SecurityPatchCardDispOrder", "DASHBOARD_ID"), dashboardID, QueryConstants.EQUAL));

        DataObject userEntryExistDO = SyMUtil.getPersistence().get("SecurityPatchCardDispOrder", userEntryExist);
        if (userEntryExistDO.isEmpty()) {
            // Seeding starts at index 1, so the first list element is skipped. For example
            // "a,5,7,9" gives cards 5, 7 and 9 orders 1, 2 and 3. Every element from index 1 on
            // must parse as a long, or NumberFormatException is thrown.
            String[] defaultOrder = summaryList.split(",");
            for (int orderValue = 1; orderValue < defaultOrder.length; orderValue++) {
                Row securityPatchCardDispOrderRow = new Row("SecurityPatchCardDispOrder");
                securityPatchCardDispOrderRow.set("DASHBOARD_ID", dashboardID);
                securityPatchCardDispOrderRow.set("LOGIN_ID", loginID);
                securityPatchCardDispOrderRow.set("CUSTOMER_ID", customerID);
                securityPatchCardDispOrderRow.set("CARD_ID", Long.parseLong(defaultOrder[orderValue]));
                securityPatchCardDispOrderRow.set("DISPLAY_ORDER", (long) orderValue);
                userEntryExistDO.addRow(securityPatchCardDispOrderRow);
            }
        }

        // Both cards must be present among the saved or seeded rows; otherwise next() throws
        // NoSuchElementException before anything is written.
        Iterator dragIter = userEntryExistDO.getRows("SecurityPatchCardDispOrder", new Criteria(new Column("SecurityPatchCardDispOrder", "CARD_ID"), dragID, QueryConstants.EQUAL));
        Row dragRow = (Row) dragIter.next();
        Long dragOrder = (Long) dragRow.get("DISPLAY_ORDER");
        dragIter = userEntryExistDO.getRows("SecurityPatchCardDispOrder", new Criteria(new Column("SecurityPatchCardDispOrder", "CARD_ID"), dropID, QueryConstants.EQUAL));
        Row dropRow = (Row) dragIter.next();
        Long dropOrder = (Long) dropRow.get("DISPLAY_ORDER");
        // A worked swap: drag at order 2 and drop at order 3 leave drag at 3 and drop at 2. No
        // other card's order changes.
        dragRow.set("DISPLAY_ORDER", dropOrder);
        dropRow.set("DISPLAY_ORDER", dragOrder);
        userEntryExistDO.updateRow(dragRow);
        userEntryExistDO.updateRow(dropRow);
        // A single update call writes the freshly seeded rows together with the two swapped
        // orders.
        SyMUtil.getPersistence().update(userEntryExistDO);
    }
}
