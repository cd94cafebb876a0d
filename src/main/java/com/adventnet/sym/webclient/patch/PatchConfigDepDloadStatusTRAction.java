/*
 * Restricts the dependent-file download status table view to rows whose PackageDownloadStatus has
 * the patch download failure status. When a collection is given, it also limits the view's
 * CfgDataToCollection join to that collection. The join criteria is rewritten in place on the
 * view's existing Join and the status condition becomes the query's criteria. The resulting SQL is
 * logged before the parent retriever runs.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchConfigDepDloadStatusTRAction extends DCTableRetrieverAction {

    private static final java.util.logging.Logger OUT
            = java.util.logging.Logger.getLogger("PatchConfigDepDloadStatusTRAction");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String collectionIdStr;
            Criteria criteria = null;
            
            collectionIdStr = request.getParameter("collectionID");
            // A missing value or -1 leaves the joins untouched; a non-numeric value throws
            // NumberFormatException, which the catch below does not handle.
            if (collectionIdStr != null && !collectionIdStr.equals("-1")) {
                Long collectionId = Long.parseLong(collectionIdStr);
                Iterator it = selectQuery.getJoins().iterator();
                
                while (it.hasNext()) {
                    Join join = (Join) it.next();
                    String table = join.getReferencedTableAlias();

                    // The collection filter goes into the join's ON condition next to the key
                    // match; e.g. collectionID=5 gives Collection.COLLECTION_ID =
                    // CfgDataToCollection.COLLECTION_ID AND Collection.COLLECTION_ID = 5.
                    if (table.equalsIgnoreCase("CfgDataToCollection")) {
                        Criteria joinCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),
                                Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), QueryConstants.EQUAL);
                        Criteria collCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                        join.setCriteria(joinCrit.and(collCrit));
                    }
                }
            }
            // criteria is still null here, so the status condition becomes the whole query
            // criteria and replaces whatever the view had set.
            Criteria statusCrit = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), new Integer(StatusConstants.PATCH_DLOAD_FAIL), QueryConstants.EQUAL);
            if(criteria!=null){
            criteria = criteria.and(statusCrit);}
            else{
                criteria=statusCrit;
            }
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            selectQuery.setDistinct(true);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            OUT.log(Level.INFO, "SQL Query " + sqlString);
        } catch (QueryConstructionException ex) {
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
