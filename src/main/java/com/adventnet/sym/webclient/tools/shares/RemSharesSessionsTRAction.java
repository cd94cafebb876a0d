/*
 * Narrows the table query of the three views to the rows of one resource, using the resourceID
 * request parameter. The matching RESOURCE_ID criterion is ANDed onto any criteria the query
 * already has, and the superclass setCriteria always runs afterwards.
 */
package com.adventnet.sym.webclient.tools.shares;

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

public class RemSharesSessionsTRAction extends DCTableRetrieverAction {

    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request=viewCtx.getRequest();
        String viewName=viewCtx.getUniqueId();        
        Criteria resIDCrit = null;
        Criteria criteria = selectQuery.getCriteria();
        long resourceID = -1l;
        String strResourceID = null;
        try {
            strResourceID = request.getParameter("resourceID");
            // When the parameter is missing, or the view is none of the three, resIDCrit stays
            // null and is still passed on below.
            if(strResourceID!=null){
                // A non-numeric parameter throws here. The catch block logs it and the query keeps
                // its earlier criteria.
                resourceID = Long.parseLong(strResourceID);
            if (viewName.equals("showShares")) {
                resIDCrit=new Criteria(Column.getColumn("RemoteSharesList", "RESOURCE_ID"), (Object) resourceID, QueryConstants.EQUAL);
            }if(viewName.equals("showRemoteSessions")){
                resIDCrit=new Criteria(Column.getColumn("RemoteSessions", "RESOURCE_ID"), (Object) resourceID, QueryConstants.EQUAL);
            }if(viewName.equals("showSharedOpenFiles")){
                resIDCrit=new Criteria(Column.getColumn("SharedFilesOpenList", "RESOURCE_ID"), (Object) resourceID, QueryConstants.EQUAL);
            }
            }
            if (criteria != null) {
                criteria = criteria.and(resIDCrit);
                selectQuery.setCriteria(criteria);
            }else{
                criteria = resIDCrit;
                selectQuery.setCriteria(criteria);
            }
            // The SQL text is built only to be logged at FINE level.
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE, "Select Query in RemSharesSessionsTRAction - {0}", query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in RemSharesSessionsTRAction - {0}", ex);
        }
        // Placed outside the try block, so the superclass criteria handling runs even after a
        // failure above.
        super.setCriteria(selectQuery, viewCtx);
    }
}
