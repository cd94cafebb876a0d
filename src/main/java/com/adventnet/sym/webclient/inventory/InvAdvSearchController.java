/*
 * Adjusts the search query that the parent controller builds and caches for a view. For the view
 * "InvSWSummarySearch" it left-joins two software summary tables and selects their counts. Every
 * other view, and that view when adding the joins fails, gets the query with distinct rows
 * switched on.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.search.AdvSearchController;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAdvSearchController extends AdvSearchController 
{
	public static String className = InvAdvSearchController.class.getName();
    public static Logger logger = Logger.getLogger(className);

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception
    {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        String viewName = viewCtx.getUniqueId();
        logger.log(Level.INFO, "Inventory Management : inside fetchAndCacheSelectQuery method for the view : "+viewName);
        // Comparing on the constant means a null view id falls through to the distinct path
        // instead of throwing.
        if("InvSWSummarySearch".equals(viewName)){
            SelectQuery swSearchSc = null;
            try {
            	swSearchSc = selectQuery;
            
            // Both are left joins on MANAGED_SW_ID = SOFTWARE_ID, so software with no summary row
            // stays in the result with null counts.
            swSearchSc.addJoin(new Join("InvManagedSW","InvSWSummary",new String[] {"MANAGED_SW_ID"},new String[] {"SOFTWARE_ID"},Join.LEFT_JOIN));
            swSearchSc.addJoin(new Join("InvManagedSW","InvTechSWSummary",new String[] {"MANAGED_SW_ID"},new String[] {"SOFTWARE_ID"},Join.LEFT_JOIN));
            // The aliases keep the two SW_COUNT columns apart in the result.
            Column column1 = Column.getColumn("InvSWSummary", "SW_COUNT", "InvSWSummary.SW_COUNT");
            Column column2 = Column.getColumn("InvTechSWSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
            swSearchSc.addSelectColumn(column1);
            swSearchSc.addSelectColumn(column2);
            logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(swSearchSc));
            // The software summary query is returned as built, without the distinct flag
            return swSearchSc;
            } catch (Exception ex) {
            	// After a failure the code falls through to the distinct path below, returning the
            	// same query object with whatever joins were already added.
            	logger.log(Level.SEVERE, "Exception occured while adding select column for the view : "+viewName, ex);
            	logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
            }
        }
        selectQuery.setDistinct(true);
        return selectQuery;
    }
}
