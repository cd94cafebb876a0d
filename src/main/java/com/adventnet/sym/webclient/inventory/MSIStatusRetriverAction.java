/*
 * Builds the query for the status table of one collection on one resource. setCriteria reads
 * resourceID, collectionID and an optional status from the request. It left-joins updated and
 * applied config history, error codes with their KB links, and status definitions, then adds the
 * columns shown. Rows are restricted to the collection and resource. The column aliases match the
 * property names that MSIStatusTransformer checks. Any exception is logged and not rethrown, so
 * the parent's setCriteria is then not called.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MSIStatusRetriverAction extends DCTableRetrieverAction {

    private static Logger out = Logger.getLogger(MSIStatusRetriverAction.class.getName());

    public MSIStatusRetriverAction() {
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.INFO, "Entered into MSIStatusRetriverAction.setCriteria()");
        try {

            HttpServletRequest request = viewCtx.getRequest();
            String resourceIDStr = request.getParameter("resourceID");
            String statusStr = request.getParameter("status");
            String collectionIDStr = request.getParameter("collectionID");

            // Both ids are required; a missing or non-numeric value throws NumberFormatException,
            // which the catch below logs.
            Long resourceID = new Long(resourceIDStr);
            Long collectionID = new Long(collectionIDStr);

            //Join the resource's updated config history
            Criteria tempCrt1 = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
            Criteria tempCrt2 = new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
            // The join condition ties history rows to both the config data and the
            // CollnToResources resource; the LEFT JOIN keeps config data with no history, leaving
            // its status columns null.
            selectQuery.addJoin(new Join("ConfigData", "UpdatedConfigHistory", tempCrt2.and(tempCrt1), Join.LEFT_JOIN));

            selectQuery.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]
            {
                "HISTORY_ID"
            }, new String[]
            {
                "HISTORY_ID"
            }, Join.LEFT_JOIN));

            selectQuery.addJoin(new Join("UpdatedConfigHistory", "ConfigHistoryToErrCode", new String[]
            {
                "HISTORY_ID"
            }, new String[]
            {
                "HISTORY_ID"
            }, Join.LEFT_JOIN));

            selectQuery.addJoin(new Join("ConfigHistoryToErrCode", "ErrorCodeToKBUrl", new String[]
            {
                "ERROR_CODE"
            }, new String[]
            {
                "ERROR_CODE"
            }, Join.LEFT_JOIN));

            // Maps the applied history's STATUS number to the status definition row that supplies
            // the image and label.
            selectQuery.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]
            {
                "STATUS"
            }, new String[]
            {
                "STATUS_ID"
            }, Join.LEFT_JOIN));

            // Aliases have the form Table.COLUMN, the names under which cell renderers look the
            // values up.
            selectQuery.addSelectColumn(Column.getColumn("ConfigStatusDefn", "IMAGE_NAME", "ConfigStatusDefn.IMAGE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL", "ConfigStatusDefn.LABEL"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "REMARKS", "AppliedConfigHistory.REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "STATUS", "AppliedConfigHistory.STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME", "AppliedConfigHistory.APPLIED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "LAST_RETRY_ATTEMPT", "AppliedConfigHistory.LAST_RETRY_ATTEMPT"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "RETRY_STATUS", "AppliedConfigHistory.RETRY_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLY_TYPE", "AppliedConfigHistory.APPLY_TYPE"));

            selectQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl", "KB_URL", "ErrorCodeToKBUrl.KB_URL"));         

            Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);

            Criteria crit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

            // A status of 0, or none, adds no filter; any other number must match exactly. "12"
            // also matches a null STATUS, i.e. rows with no applied history. A non-numeric value
            // throws and is logged.
            if ((statusStr != null) && (!statusStr.equals("0"))) {
                Criteria crt = new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), new Integer(statusStr), QueryConstants.EQUAL);
                if (statusStr.equals("12")) {
                    crt = crt.or(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), null, QueryConstants.EQUAL));
                }
                crit = crit.and(crt);
            }
            criteria = criteria.and(crit);
            selectQuery.setCriteria(criteria);

            // Reached only when every step above succeeded.
            super.setCriteria(selectQuery, viewCtx);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ", e);

        }
    }
}
