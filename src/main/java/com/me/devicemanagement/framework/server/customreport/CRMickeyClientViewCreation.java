package com.me.devicemanagement.framework.server.customreport;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores a custom report as a saved view: the table view itself (ViewConfiguration with its view
 * number, ACTableViewConfig of that number naming its custom view, CustomViewConfiguration naming its
 * query, the query's SQL in ACSQLString), the report's names, owner and web
 * properties (CRSaveViewDetails, with the view's QUERYID and VIEWID), its edit link (CRViewParams),
 * its columns (CRSaveColumnDetails), its conditions (CRSaveCriteriaDetails) and its customer
 * (CRToCustomerRel), replacing an earlier report of the same name.
 */
public class CRMickeyClientViewCreation {

    private static final Logger LOGGER = Logger.getLogger(CRMickeyClientViewCreation.class.getName());

    /**
     * Stores the report; with isSave it is a saved report, else a temporary one of the session. The
     * web properties (VIEWCONTROLLER, URL, ACTION_URL...) are kept with it. Returns its CRSAVEVIEW_ID,
     * or null when it could not be stored.
     */
    public Long createMickeyView(SelectQuery query, CustomReportDetails crd, boolean isSave, Long customerId, String dbName, Properties webConfigProp) {
        try {
            return storeView(query, crd, isSave, customerId, webConfigProp);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot store custom report " + crd.reportName, e);
            return null;
        }
    }

    private Long storeView(SelectQuery query, CustomReportDetails crd, boolean isSave, Long customerId, Properties webConfigProp) throws Exception {
        // Clears an earlier report of this name for the customer before the new rows are built.
        new CustomReportUtil().deleteExistingCR(crd.reportName, customerId, Boolean.FALSE);
        DataObject dobj = DataAccess.constructDataObject();
        Row viewConfig = new Row("ViewConfiguration");
        viewConfig.set("VIEWNAME", crd.reportName);
        // Fills VIEWNAME_NO now, because the ACTableViewConfig name, the VIEWID and the edit link
        // need it before the data object is written.
        DataAccess.generateValues(viewConfig);
        dobj.addRow(viewConfig);
        Row selectQuery = new Row("SelectQuery");
        dobj.addRow(selectQuery);
        Row customView = new Row("CustomViewConfiguration");
        // The QUERYID, CVID and CRSAVEVIEW_ID are read from rows not yet written; these ids tie
        // the rows of the one data object together.
        customView.set("QUERYID", selectQuery.get("QUERYID"));
        customView.set("CVNAME", crd.reportName);
        dobj.addRow(customView);
        Row tableView = new Row("ACTableViewConfig");
        tableView.set("NAME", viewConfig.get("VIEWNAME_NO"));
        tableView.set("CVNAME", customView.get("CVID"));
        dobj.addRow(tableView);
        Row sql = new Row("ACSQLString");
        sql.set("QUERYID", selectQuery.get("QUERYID"));
        sql.set("SQL", RelationalAPI.getInstance().getSelectSQL(query));
        dobj.addRow(sql);
        Row view = new Row("CRSaveViewDetails");
        view.set("CRVIEWNAME", crd.reportName);
        view.set("DISPLAY_CRVIEWNAME", crd.reportDisplayName);
        view.set("CRVIEW_DESCRIPTION", crd.reportDesc);
        view.set("QUERYID", selectQuery.get("QUERYID"));
        view.set("VIEWID", viewConfig.get("VIEWNAME_NO"));
        view.set("MODULE_ID", crd.moduleID);
        view.set("SUB_MODULE_ID", crd.subModuleID);
        view.set("USER_ID", crd.userID);
        view.set("SORT_COLUMN", crd.sortColumn);
        view.set("IS_SAVED", isSave);
        // Only a temporary report keeps the session id; a saved one stores null.
        view.set("SESSION_ID", isSave ? null : crd.sessionID);
        view.set("WEB_PROPERTIES", webProperties(webConfigProp));
        view.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
        dobj.addRow(view);
        String actionUrl = webConfigProp == null ? null : webConfigProp.getProperty("ACTION_URL");
        if (actionUrl != null) {
            Row params = new Row("CRViewParams");
            params.set("CRSAVEVIEW_ID", view.get("CRSAVEVIEW_ID"));
            // Example: ACTION_URL edit.do?id=<VIEWNAME_NO>&n=<VIEWNAME> with view number 42 and
            // report Sales becomes edit.do?id=42&n=Sales. Without ACTION_URL no CRViewParams row
            // is stored.
            params.set("ACTION_URL", actionUrl.replace("<VIEWNAME_NO>", String.valueOf(viewConfig.get("VIEWNAME_NO")))
                    .replace("<VIEWNAME>", crd.reportName));
            dobj.addRow(params);
        }
        int order = 0;
        // Column ids are parsed from their text, so each must print as a whole number;
        // DISPLAY_ORDER counts 0, 1, 2 in list order.
        for (Object columnId : crd.selectColumnList) {
            Row column = new Row("CRSaveColumnDetails");
            column.set("CRSAVEVIEW_ID", view.get("CRSAVEVIEW_ID"));
            column.set("COLUMN_ID", Long.valueOf(columnId.toString()));
            column.set("DISPLAY_ORDER", order++);
            dobj.addRow(column);
        }
        // Conditions count their own DISPLAY_ORDER from 0 in criteriaList order; each entry must
        // be a CRCriteria.
        order = 0;
        for (Object c : crd.criteriaList) {
            CRCriteria criteria = (CRCriteria) c;
            Row row = new Row("CRSaveCriteriaDetails");
            row.set("CRSAVEVIEW_ID", view.get("CRSAVEVIEW_ID"));
            row.set("COLUMN_ID", criteria.columnID);
            row.set("CRITERIATYPE", criteria.operatorValue);
            row.set("SEARCHVALUE", criteria.searchValue);
            row.set("LOGICALOPERATOR", criteria.logicalOperatorValue == null ? "" : criteria.logicalOperatorValue);
            row.set("DISPLAY_ORDER", order++);
            dobj.addRow(row);
        }
        if (customerId != null) {
            Row rel = new Row("CRToCustomerRel");
            rel.set("CR_VIEW_ID", view.get("CRSAVEVIEW_ID"));
            rel.set("CUSTOMER_ID", customerId);
            dobj.addRow(rel);
        }
        // All rows are added in one call, after every link between them is set.
        DataAccess.add(dobj);
        Long id = (Long) dobj.getRow("CRSaveViewDetails").get("CRSAVEVIEW_ID");
        LOGGER.log(Level.INFO, "Custom report {0} stored as {1}", new Object[]{crd.reportName, id});
        return id;
    }

    /** The web properties as lines of key=value (read back with Properties.load). */
    private static String webProperties(Properties webConfigProp) throws java.io.IOException {
        if (webConfigProp == null) {
            return null;
        }
        java.io.StringWriter out = new java.io.StringWriter();
        // A null comment still leaves the date comment line that store writes first;
        // Properties.load skips it.
        webConfigProp.store(out, null);
        return out.toString();
    }
}
