/*
 * Limits an auto-update table view to rows whose PackageToSoftwareRel.SOFTWARE_ID equals the
 * request's SOFTWARE_ID, then passes the query to the parent's setCriteria.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SWAutoUpdateTRAction extends DCTableRetrieverAction {


	private static Logger swautoupdatelog = Logger.getLogger("SWAutoUpdateLogger");
	public SWAutoUpdateTRAction() {
      }

   @Override
   public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
	   HttpServletRequest request = viewCtx.getRequest();
	   
	   try {
         viewCtx.getUniqueId();
         
         // A missing or non-numeric SOFTWARE_ID throws here; it is logged, and the query keeps its
         // previous criteria.
         long software_id = Long.parseLong(request.getParameter("SOFTWARE_ID"));
         Criteria swCrit = new Criteria(Column.getColumn("PackageToSoftwareRel", "SOFTWARE_ID"), Long.valueOf(software_id), QueryConstants.EQUAL);
         // Replaces any existing criteria rather than ANDing with them.
         selectQuery.setCriteria(swCrit);
   	   } catch (Exception ex) {
         swautoupdatelog.log(Level.WARNING,"Exception Occured while setting criteria for auto update",ex);
 		}
	   
	   // Runs on both the success and the exception paths.
	   super.setCriteria(selectQuery, viewCtx);
	   
   }

}
