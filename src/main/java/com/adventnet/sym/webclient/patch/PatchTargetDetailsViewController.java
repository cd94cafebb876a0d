/*
 * Builds the SQL for the patch target details view by taking the parent's query and filling each
 * ${...} placeholder with getVariableValue. For the SCRITERIA placeholder it appends criteria
 * built from the request's resourceID, collectionID and status parameters, together with filters
 * for the current customer. In SAS mode it also loads the names of the collection's patches and
 * stores them as the "patchNameIdMap" request attribute, which PatchTargetDetailsColTransformer
 * reads when rendering patch names.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchTargetDetailsViewController extends DCSqlViewController {

    private static final Logger OUT = Logger.getLogger("PatchTargetDetailsViewController");

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sQuery = super.getSQLString(viewCtx);
        String placeHolder = "";
        // Each pass asks for the next placeholder still in the query and replaces every occurrence
        // of it. The loop ends when getNextPlaceHolder returns null.
        while (placeHolder != null) {
            placeHolder = PatchFilterUtil.getInstance().getNextPlaceHolder(sQuery);
            if (placeHolder != null) {
                sQuery = sQuery.replace("${" + placeHolder + "}", getVariableValue(viewCtx, placeHolder));
            }
        }
        OUT.log(Level.INFO, "Patch Target Details View Query  ---- " + sQuery);
        return sQuery;
    }

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // The parent's value is the base. Variables other than SCRITERIA are returned unchanged.
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("SCRITERIA")) {

            HttpServletRequest request = viewCtx.getRequest();
            Criteria criteria = null;
            String resourceIdStr = request.getParameter("resourceID");
            String collectionIdStr = request.getParameter("collectionID");
            String statusStr = request.getParameter("status");
            // "-1" or an absent parameter means no resource filter. A non-numeric value makes
            // parseLong throw out of this method.
            if (resourceIdStr != null && !resourceIdStr.equals("-1")) {
                Long resourceId = Long.parseLong(resourceIdStr);
                Criteria resCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                criteria = resCrit;
            }
            if (collectionIdStr != null && !collectionIdStr.equals("-1")) {
                Long collectionId = Long.parseLong(collectionIdStr);
                Criteria collnCrit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                // Each request filter is ANDed onto whatever criteria has been built so far.
                criteria = (criteria == null) ? collnCrit : criteria.and(collnCrit);
            }
            if (statusStr != null) {
                int status = Integer.parseInt(statusStr);
                // A status of 0 adds no status filter. Status 12 also matches rows whose STATUS is
                // null, so status=12 gives STATUS = 12 OR STATUS IS NULL.
                if (status != 0) {
                    Criteria crit = new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL);
                    if (status == 12) {
                        crit = crit.or(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), null, QueryConstants.EQUAL));
                    }
                    criteria = (criteria == null) ? crit : criteria.and(crit);
                }
            }
            //Customer criteria
            Criteria custCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            // A patch status row counts if it belongs to the current customer or has a null
            // customer ID.
            Criteria approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL).or(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), null, QueryConstants.EQUAL));
            // The customer and approval filters are always added, so criteria is never null when
            // it is appended below. The result is (request filters AND customer) AND approval.
            criteria = ((criteria == null) ? custCrit : criteria.and(custCrit)).and(approveCrit);
            if (CustomerInfoUtil.isSAS) {
                // Needs collectionID even when it is "-1" or missing; a missing value is treated as "-1".
                Object[] patchIds = PatchUtil.getInstance().getPatchIdsForColln(Long.valueOf(collectionIdStr != null ? collectionIdStr : "-1"));
                HashMap patchNameIdMap = EPMDataProvider.getInstance().getPatchNameIDMap(patchIds);
                request.setAttribute("patchNameIdMap", patchNameIdMap);
            }
            // The criteria's string form is joined to the parent's SQL fragment with " and ".
            scrit = scrit + " and " + criteria;
        }
        OUT.log(Level.INFO, "SQL SCriteria " + scrit);
        return scrit;
    }
}
