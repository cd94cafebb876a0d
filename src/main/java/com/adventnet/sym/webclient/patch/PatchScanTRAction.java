/*
 * Narrows the query behind the patch-scan table view. It makes the query distinct, adds a health
 * filter when the request asks for one, lets PatchUtil add its Linux criteria, and then hands the
 * query to the DCTableRetrieverAction base class.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchScanTRAction extends DCTableRetrieverAction{
	static String className = PatchScanTRAction.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
    	out.log(Level.FINE, "Entered into PatchScanTRAction.setCriteria()");

            HttpServletRequest request = viewCtx.getRequest();
            selectQuery.setDistinct(true);

    	    Criteria criteria = null;

    	    String health = request.getParameter("health");
    	    // health=unknown, in any letter case, matches rows whose HEALTH_STATUS is 0 or null,
    	    // so resources with no recorded status are included; for any other value the criteria
    	    // stays null before the Linux step.
    	    if(health != null && health.equalsIgnoreCase("unknown")){
    	        // comparator 0: equal
	           	criteria = new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"), 0, QueryConstants.EQUAL);
	           	criteria = criteria.or(new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"), null, QueryConstants.EQUAL));
    	    }
    	    // setLinuxCriteria gets null when there is no health filter, and its result replaces
    	    // the query's criteria.
    	    criteria = PatchUtil.getInstance().setLinuxCriteria(criteria);
            selectQuery.setCriteria(criteria);
            // The base class runs after the criteria is set, so it works on the already filtered,
            // distinct query.
            super.setCriteria(selectQuery, viewCtx);
            out.log(Level.FINE, "Finished PatchScanTRAction.setCriteria()");
    }
}
