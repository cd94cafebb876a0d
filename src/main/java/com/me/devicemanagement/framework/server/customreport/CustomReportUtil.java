/*
 * Deletes saved custom reports by view name. For each matching CRSaveViewDetails row it removes
 * the stored query rows, the table view rows, the params, columns, conditions and customer link,
 * and then the row itself. When a customer is given, a report linked to some other customer is
 * left in place. Failures are logged rather than thrown, so the caller sees only the returned
 * count.
 */
package com.me.devicemanagement.framework.server.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes stored custom reports (CRSaveViewDetails with their columns, conditions, customer link,
 * edit link and table view).
 */
public class CustomReportUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomReportUtil.class.getName());

    /**
     * Deletes the customer's report of this name (any customer's when null); with logRemoval the
     * removal is logged. Returns how many reports were deleted.
     */
    public int deleteExistingCR(String viewName, Long customerID, Boolean logRemoval) {
        // Counts only reports whose deletes all went through. If an exception stops the loop, the
        // count so far is returned and a half-removed report is not counted.
        int deleted = 0;
        try {
            DataObject dobj = DataAccess.get("CRSaveViewDetails", new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewName, QueryConstants.EQUAL));
            for (Iterator it = dobj.getRows("CRSaveViewDetails"); it.hasNext(); ) {
                Row saved = (Row) it.next();
                Long id = (Long) saved.get("CRSAVEVIEW_ID");
                // A report is skipped only when a CRToCustomerRel row ties it to a customer other
                // than customerID. A report with no customer link at all is still deleted, and a
                // null customerID deletes every report of that name.
                if (customerID != null && DataAccess.get("CRToCustomerRel",
                        new Criteria(Column.getColumn("CRToCustomerRel", "CR_VIEW_ID"), id, QueryConstants.EQUAL)
                                .and(new Criteria(Column.getColumn("CRToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.NOT_EQUAL))).getRow("CRToCustomerRel") != null) {
                    continue;
                }
                // QUERYID and VIEWID may be null; a report without a stored query or table view
                // skips those deletes.
                if (saved.get("QUERYID") != null) {
                    DataAccess.delete(new Criteria(Column.getColumn("ACSQLString", "QUERYID"), saved.get("QUERYID"), QueryConstants.EQUAL));
                    DataAccess.delete(new Criteria(Column.getColumn("CustomViewConfiguration", "QUERYID"), saved.get("QUERYID"), QueryConstants.EQUAL));
                    DataAccess.delete(new Criteria(Column.getColumn("SelectQuery", "QUERYID"), saved.get("QUERYID"), QueryConstants.EQUAL));
                }
                if (saved.get("VIEWID") != null) {
                    DataAccess.delete(new Criteria(Column.getColumn("ACTableViewConfig", "NAME"), saved.get("VIEWID"), QueryConstants.EQUAL));
                    DataAccess.delete(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME_NO"), saved.get("VIEWID"), QueryConstants.EQUAL));
                }
                // Rows keyed by CRSAVEVIEW_ID are removed before the CRSaveViewDetails row itself,
                // so no row is left pointing at a removed report.
                DataAccess.delete(new Criteria(Column.getColumn("CRViewParams", "CRSAVEVIEW_ID"), id, QueryConstants.EQUAL));
                DataAccess.delete(new Criteria(Column.getColumn("CRSaveColumnDetails", "CRSAVEVIEW_ID"), id, QueryConstants.EQUAL));
                DataAccess.delete(new Criteria(Column.getColumn("CRSaveCriteriaDetails", "CRSAVEVIEW_ID"), id, QueryConstants.EQUAL));
                DataAccess.delete(new Criteria(Column.getColumn("CRToCustomerRel", "CR_VIEW_ID"), id, QueryConstants.EQUAL));
                DataAccess.delete(new Criteria(Column.getColumn("CRSaveViewDetails", "CRSAVEVIEW_ID"), id, QueryConstants.EQUAL));
                deleted++;
            }
            // Boolean.TRUE.equals treats a null logRemoval as false.
            if (Boolean.TRUE.equals(logRemoval)) {
                LOGGER.log(Level.INFO, "Deleted custom report {0} ({1} stored)", new Object[]{viewName, deleted});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot delete custom report " + viewName, ex);
        }
        return deleted;
    }
}
