/*
 * Extends the SCRITERIA SQL variable of a view with filters taken from the request parameters
 * resourceID, collectionID and status. Present filters are ANDed together, and the combined
 * criteria is appended to the parent's value after " and ". Other variable names return the
 * parent's value unchanged, and every returned value is logged at INFO.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MacTargetDetailsViewController extends DCSqlViewController{
    private static final Logger OUT = Logger.getLogger("MacTargetDetailsViewController");
    
    /** Creates a new instance of MacTargetDetailsViewController */
    public MacTargetDetailsViewController() {
    }
    
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName){
        // The parent's value is fetched for every variable name and is returned as-is unless
        // filters are added.
        String scrit = super.getVariableValue(viewCtx, variableName);
        if(variableName.equals("SCRITERIA")){
            HttpServletRequest request = viewCtx.getRequest();
            Criteria criteria = null;
            String resourceIdStr = request.getParameter("resourceID");
            String collectionIdStr = request.getParameter("collectionID");
            String statusStr = request.getParameter("status");
            // A value of -1 means no resource filter. A non-numeric value makes parseLong throw,
            // and nothing here catches it.
            if( (resourceIdStr != null) && (!resourceIdStr.equals("-1")) ){
               Long resourceId = Long.parseLong(resourceIdStr);
               Criteria resCrit = new Criteria(Column.getColumn("CollnToResources","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
               criteria = resCrit;
            }
            
            if( (collectionIdStr != null) && (!collectionIdStr.equals("-1"))){
               Long collectionId = Long.parseLong(collectionIdStr);
               Criteria collnCrit = new Criteria(Column.getColumn("CfgDataToCollection","COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
               // The first filter present starts the criteria, and later ones are ANDed onto it.
               criteria = (criteria == null) ? collnCrit : criteria.and(collnCrit);
            }
            
            if( (statusStr != null) ){
                int status = Integer.parseInt(statusStr);
                // 0 means no status filter; status 12 also matches rows without a status
                if(status != 0 ){
                   Criteria crit = new Criteria(Column.getColumn("AppliedConfigHistory","STATUS"), Integer.valueOf(status), QueryConstants.EQUAL);
                   if(status == 12){
                      // The OR is built into crit before crit is ANDed, so it stays one term
                      // alongside the other filters.
                      crit  = crit.or(new Criteria(Column.getColumn("AppliedConfigHistory","STATUS"), null, QueryConstants.EQUAL));
                   }
                   criteria = (criteria == null) ? crit : criteria.and(crit);
                }
            }
            if(criteria != null){
                // Example: a parent value X with resourceID 7 returns X followed by " and " and
                // the resource criteria's string form.
                scrit = scrit + " and "+criteria;
            }
        }
        OUT.log(Level.INFO,"SQL SCriteria " +scrit);
        return scrit;
    }    
}
