/*
 * Narrows the patch comparison table views by writing criteria into the SelectQuery before the
 * parent DCTableRetrieverAction applies its own setCriteria. The base filter matches the one
 * ManagedComputer given by the resourceId parameter, or any row with a non-null resource. The
 * view's unique id then adds extra conditions, and the query is made distinct and logged as SQL.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MBSAPatchTRAction extends DCTableRetrieverAction {

    static String className = MBSAPatchTRAction.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {

            String uniqueID = viewCtx.getUniqueId();
            HttpServletRequest request = viewCtx.getRequest();
            String resId = request.getParameter("resourceId");
            Column resColumn = Column.getColumn("ManagedComputer", "RESOURCE_ID");
            Criteria crit = null;
            // resourceId is compared exactly as sent, as a string. Without it, a NOT_EQUAL test
            // against null keeps every row that has a resource id.
            if (resId != null) {
                crit = new Criteria(resColumn, resId, QueryConstants.EQUAL);
            } else {
                crit = new Criteria(resColumn, null, QueryConstants.NOT_EQUAL);
            }
            // mbsaMisMatchView keeps rows where the two status tables disagree on STATUS_ID for
            // the same RESOURCE_ID.
            if ("mbsaMisMatchView".equals(uniqueID)) {
                Column affectedColumn = Column.getColumn("AffectedPatchStatusExtn", "STATUS_ID");
                Column mbsaAffectedColumn = Column.getColumn("AffectedPatchStatus", "STATUS_ID");
                crit = crit.and(new Criteria(affectedColumn, mbsaAffectedColumn, QueryConstants.NOT_EQUAL));
                crit = crit.and(new Criteria(Column.getColumn("AffectedPatchStatusExtn", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL));
            } else if ("dcExtraSupportedUpdates".equals(uniqueID)) {
                Column mbsaSQColumn = Column.getColumn("AffectedPatchStatusExtn", "SQNUMBER");
                crit = crit.and(new Criteria(mbsaSQColumn, null, QueryConstants.EQUAL));
                Column affectedPatchColumn = Column.getColumn("AffectedPatchStatus", "PATCH_ID");
                crit = crit.and(new Criteria(affectedPatchColumn, new Long(300000), QueryConstants.LESS_THAN));
            } else if ("dcNeedToSupportUpdates".equals(uniqueID)) {
                Column mspatchSQColumn = Column.getColumn("MSPatch", "SQNUMBER");
                crit = crit.and(new Criteria(mspatchSQColumn, null, QueryConstants.EQUAL));

            }
            // Any other view id gets only the resource filter. DISTINCT removes repeated rows from
            // the result.
            selectQuery.setCriteria(crit);
            selectQuery.setDistinct(true);
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING, "Query  testing  ----- " + sQuery);

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
        }

        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished AllPatchTRAction.setCriteria()");
    }
}
