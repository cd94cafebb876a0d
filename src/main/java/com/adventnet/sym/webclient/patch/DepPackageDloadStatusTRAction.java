/*
 * Filters a package download status table by the "statusID" request parameter before the table
 * loads. A numeric value other than "-1" matches STATUS_ID exactly. A missing value or "-1" keeps
 * only rows whose status is PATCH_DLOAD_SUCCESS or PATCH_DLOAD_FAIL. The resulting SQL is logged,
 * and then the superclass applies its own criteria handling.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class DepPackageDloadStatusTRAction extends DCTableRetrieverAction
{
	private static final Logger OUT = Logger.getLogger("depPackageDloadStatusTRAction");
 @Override	
  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
  {

			try{
			  HttpServletRequest request = viewCtx.getRequest();
			  Criteria criteria=null;
			  String statusID = request.getParameter("statusID");
			
			  if(statusID != null && !statusID.equals("-1"))
			  {	  
			   // A non-numeric statusID makes Integer.parseInt throw NumberFormatException, which
			   // the QueryConstructionException handler does not catch, so it leaves setCriteria.
			   criteria =	new Criteria(Column.getColumn("PackageDownloadStatus","STATUS_ID"),	Integer.parseInt(statusID), QueryConstants.EQUAL);	  
			  }
			
			  else
			  {
			         criteria =	new Criteria(Column.getColumn("PackageDownloadStatus","STATUS_ID"),	new Integer[]{StatusConstants.PATCH_DLOAD_SUCCESS,StatusConstants.PATCH_DLOAD_FAIL}, QueryConstants.IN);	  			 
			  }
			  
      	
		 if( criteria != null){
			 // setCriteria replaces any criteria already on the query instead of combining with
			 // it.
			 selectQuery.setCriteria( criteria );
		 }
			// The SQL is built only for logging, and a failure here is caught below.
			String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            OUT.log(Level.INFO, "SQL Query for deppacstatus " + sqlString );
			}
			catch (QueryConstructionException ex) {
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // This sits outside the try, so the superclass still runs after a query construction
        // error.
        super.setCriteria(selectQuery, viewCtx);
        
    }
}
