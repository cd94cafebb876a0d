/*
 * Filters the patches view of a download history entry by history id, patch type and severity
 * taken from the request, then lets the parent action finish the query. The query is made
 * distinct, and if building the filters fails, a fixed history id of -1 is set in their place.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDMissingPatchesRetrieverAction extends DCTableRetrieverAction {

    private static Logger logger = Logger.getLogger(APDdownloadsRetrieverAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        logger.log(Level.INFO,"Entered into APDMissingPatchesRetrieverAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();

        try{

            String historyId = request.getParameter("historyId");
            String patchType = request.getParameter("patchType");
            String severity = request.getParameter("severity");
            Criteria c=null;
            // Each filter is optional and "-1" means no filter, as does an empty patch type or
            // severity; the present ones are combined with AND. An empty or non-numeric history
            // id throws, and the catch below lists no rows.
            if(historyId!=null && !historyId.equals("-1")){
                // new Long accepts only a decimal number and throws NumberFormatException
                // otherwise, which sends control to the catch.
                c = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),new Long(historyId), QueryConstants.EQUAL);
            }
            if(patchType!=null && !patchType.equals("") && !patchType.equals("-1")){
                Column patchTypeColumn = Column.getColumn("PMPatchType","TYPE");
                // Patch type and severity are passed as the raw request strings, not parsed.
                Criteria patchTypeCrit = new Criteria(patchTypeColumn, patchType, QueryConstants.EQUAL);
                c = (c == null) ? patchTypeCrit : c.and(patchTypeCrit);
            }
            if(severity!=null && !severity.equals("") && !severity.equals("-1")){
                Column severityColumn = Column.getColumn("Patch","SEVERITYID");
                Criteria severityCrit = new Criteria(severityColumn, severity, QueryConstants.EQUAL);
                c = (c == null) ? severityCrit : c.and(severityCrit);
            }
            // When no filter is given, c is still null and is set as is.
            selectQuery.setCriteria(c);
            selectQuery.setDistinct(true);
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
            selectQuery.setCriteria(new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), -1L, QueryConstants.EQUAL));
        }
        // This line is reached on both the normal and the fallback path, so the parent always runs
        // after the criteria are set.
        super.setCriteria(selectQuery, viewCtx);
        logger.log(Level.INFO,"Finished APDMissingPatchesRetrieverAction.setCriteria()");
    }
  
}
