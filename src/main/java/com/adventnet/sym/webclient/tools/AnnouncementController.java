/*
 * Builds the row filter for the announcement summary table. setCriteria limits rows to the current
 * customer's collections in state 0. It narrows them to what a remote-office or custom-group
 * technician may see, and optionally to one status bucket chosen by the status request parameter,
 * before the parent retriever runs. Both scope helpers follow one pattern: load every collection
 * mapped to the user through the scope's filters, rerun the same query keeping only filters whose
 * scope mapping is gone, and subtract the second list from the first.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AnnouncementController extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(AnnouncementController.class.getName());

    /**
     * If anything throws, this method sets no criteria on the query, but super.setCriteria still
     * runs.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        Long customerId = null;
        try {
            customerId = CustomerInfoUtil.getInstance().getCustomerId();
            String status = viewCtx.getRequest().getParameter("status");
            HttpServletRequest request=viewCtx.getRequest();
            logger.log(Level.INFO, "Showing AnnouncementSummary page.. CustomerID-> {0} && status --> {1}", new Object[]{customerId,status});
            Criteria crit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));

            Long loginID = SYMClientUtil.getLoginId(request);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            // A user mapped to a remote office takes this branch even if also mapped to a custom
            // group.
            if (isTechMapWithRO) {
                ArrayList collectionIDsForROScopeView = getCollectionIDsForROScope(userID);
                crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIDsForROScopeView.toArray(), QueryConstants.IN));
            } else if (isTechMapWithCG) {
                ArrayList collectionIDsForROScopeView = getCollectionIDsForCGScope(userID, loginID);
                crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIDsForROScopeView.toArray(), QueryConstants.IN));
            }

            if (status != null && !status.equals("")) {
                // Announcement times are stored in seconds, so the current milliseconds are
                // divided by 1000 before comparing.
                long currentTime = SyMUtil.getCurrentTime() / 1000;
                // The codes parallel the transformer's labels. 3 is ended (END_TIME at or before
                // now and not -1), and 4 is not ended with action 2. 1 is not yet started, and 2
                // is started and not ended; both require an action other than 2. An unknown code
                // adds no filter. Example: now 1000 s, start 900, end -1 and action 1 fall under
                // 2.
                if (status.equalsIgnoreCase("3")) {
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), currentTime, QueryConstants.LESS_EQUAL));
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), -1L, QueryConstants.NOT_EQUAL));
                } else if (status.equalsIgnoreCase("4")) {
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), currentTime, QueryConstants.GREATER_EQUAL).or(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), -1L, QueryConstants.EQUAL)));
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "ANNOUNCEMENT_ACTION"), 2, QueryConstants.EQUAL));
                } else if (status.equalsIgnoreCase("1")) {
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "START_TIME"), currentTime, QueryConstants.GREATER_THAN));
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "ANNOUNCEMENT_ACTION"), 2, QueryConstants.NOT_EQUAL));
                } else if (status.equalsIgnoreCase("2")) {
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "START_TIME"), currentTime, QueryConstants.LESS_EQUAL));
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "ANNOUNCEMENT_ACTION"), 2, QueryConstants.NOT_EQUAL));
                    crit = crit.and(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), currentTime, QueryConstants.GREATER_THAN).or(new Criteria(Column.getColumn("AnnouncementToolConfig", "END_TIME"), -1L, QueryConstants.EQUAL)));
                }
            }
            selectQuery.setCriteria(crit);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while setting criteria AnnouncementSummary page CustomerId-->" + customerId , ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Returns the ids of CONFIG_ID 251 collections mapped to userID through remote-office filters,
     * minus those reached through a filter whose branch office has no UserRemoteOfficeMapping row.
     * removeAll drops every matching element, so one unmapped filter row excludes the collection.
     * The list is empty when the first query finds nothing or anything throws.
     */
    public ArrayList getCollectionIDsForROScope(Long userID) {
        ArrayList arrList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
            // LEFT_JOIN keeps filter rows whose branch office has no user mapping, leaving
            // BRANCH_OFFICE_ID null on that side; the second query selects exactly those rows.
            query.addJoin(new Join("FilterToRemoteOfficeMap", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), 251, QueryConstants.EQUAL);
            Criteria userCrit = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
            criteria = criteria.and(userCrit);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID", "COLLECTION_ID"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                List<Long> allCollectionIDs = DBUtil.getColumnValuesAsList(dobj.getRows("Collection"), "COLLECTION_ID");
                // Only the criteria change, so the same query and joins are reused and both result
                // sets come from the same rows.
                Criteria removedScopeCriteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL);
                query.setCriteria(criteria.and(removedScopeCriteria));
                dobj = SyMUtil.getPersistence().get(query);
                List<Long> unScopeCollectionIDs = DBUtil.getColumnValuesAsList(dobj.getRows("Collection"), "COLLECTION_ID");
                allCollectionIDs.removeAll(unScopeCollectionIDs);
                arrList = (ArrayList) allCollectionIDs;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ", e);
        }
        return arrList;
    }

    /**
     * Uses the same two-query subtraction with custom-group filters, with two differences: the
     * first query also requires COLLECTION_STATE 0, and collections that
     * getCollectionIDsforDeletedCG reports for the user are removed too.
     */
    public ArrayList getCollectionIDsForCGScope(Long userID, Long loginID) {
        ArrayList arrList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
            query.addJoin(new Join("FilterToCustomGroupMap", "UserCustomGroupMapping", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToCustomGroupMap", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("ConfigData", "CONFIG_ID"), 251, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
            Criteria userCrit = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
            criteria = criteria.and(userCrit);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID", "COLLECTION_ID"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                List<Long> allCollectionIDs = DBUtil.getColumnValuesAsList(dobj.getRows("Collection"), "COLLECTION_ID");
                Criteria removedScopeCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL);
                query.setCriteria(criteria.and(removedScopeCriteria));
                dobj = SyMUtil.getPersistence().get(query);
                List<Long> unScopeCollectionIDs = DBUtil.getColumnValuesAsList(dobj.getRows("Collection"), "COLLECTION_ID");
                allCollectionIDs.removeAll(unScopeCollectionIDs);
                ArrayList collectionIDsforDeletedCG = new ViewConfigTableRetrieverAction().getCollectionIDsforDeletedCG(userID);
                allCollectionIDs.removeAll(collectionIDsforDeletedCG);
                arrList = (ArrayList) allCollectionIDs;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ",  e);
        }
        return arrList;
    }

}
