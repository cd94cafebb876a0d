/*
 * Limits a table view to rows whose package download failed, optionally for a single collection.
 * setCriteria builds the criteria from the request's collectionId parameter and the
 * failed-download status, makes the query distinct, logs the generated SQL, and then calls the
 * parent's setCriteria.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class TestGroupTRAction extends DCTableRetrieverAction {
	static String className = TestGroupTRAction.class.getName();
	static Logger out = Logger.getLogger(className);

    public TestGroupTRAction() {
        super();
    }

    /**
     *Override the setCriteria() method of super class.
     *
     * @param selectQuery SelectQuery object
     * @param viewCtx ViewContext object
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    	out.log(Level.FINE, "Entered into TestGroupTRAction.setCriteria()"); // No I18N
    	HttpServletRequest request = viewCtx.getRequest();
		SYMClientUtil.getLoginId(request);
		try {
			String collectionId = request.getParameter("collectionId");	//NO I18N
			String viewName = viewCtx.getUniqueId();
			Criteria criteria=null;
			out.log (Level.INFO,"collectionId : "+collectionId); //No I18N
			if (collectionId != null) {
				// collectionId must parse as a long; a value such as "abc" throws
				// NumberFormatException before selectQuery.setCriteria runs, so this method adds
				// no filter and only logs the exception.
				long collID = Long.parseLong(collectionId);
				Criteria crit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collID, QueryConstants.EQUAL); //No I18N
				if(criteria!= null){
					criteria=criteria.and(crit);
				}else{
					criteria=crit;
				}
			}
			// The status filter is always added: only STATUS_ID equal to PATCH_DLOAD_FAIL,
			// combined with AND with the collection filter when one was built.
			Criteria statusCrit = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"),StatusConstants.PATCH_DLOAD_FAIL, QueryConstants.EQUAL); //No I18N
			if(criteria!= null){
				criteria=criteria.and(statusCrit);
			}else{
				criteria=statusCrit;
			}
			selectQuery.setCriteria(criteria);
			selectQuery.setDistinct(true);
			String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			out.log (Level.WARNING,"Query  testing  for"+viewName+" ----- "+sQuery); // No I18N
		} catch (Exception ex)	{
			out.log (Level.WARNING,"Exception Occured while setting criteria ",ex); //No I18N
		}
		// Runs outside the try block, so the parent's criteria handling happens even when building
		// the filter above failed.
		super.setCriteria(selectQuery, viewCtx);
		out.log(Level.FINE, "Finished TestGroupTRAction.setCriteria()");
    }
}
