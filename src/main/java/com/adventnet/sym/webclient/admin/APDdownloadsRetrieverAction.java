/*
 * Narrows a table view's select query to patch download history rows for one task history, using
 * request parameters. setCriteria reads historyId and, only when it is present, ANDs on optional
 * filters for download status, patch type and severity. The query is then made distinct and its
 * SQL logged before the base class's setCriteria runs. If building the criteria throws, the query
 * filters on history id -1 instead.
 */
package com.adventnet.sym.webclient.admin;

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

public class APDdownloadsRetrieverAction extends DCTableRetrieverAction{

    private static Logger logger = Logger.getLogger(APDdownloadsRetrieverAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
    	logger.log(Level.INFO,"Entered into APDdownloadsRetrieverAction.setCriteria()");
    	HttpServletRequest request=viewCtx.getRequest();
        String patchType=null;
        String sQuery = "";
        try	{
        	String historyId = request.getParameter("historyId");
        	String dloadStatus = request.getParameter("downloadStatusId");
        	patchType = request.getParameter("patchType");
        	String severity = request.getParameter("severity");
        	Criteria c=null;
        	// Without historyId, c stays null and that null is what gets set, so the other
        	// parameters are ignored.
        	if(historyId!=null){
        		 c = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), new Long(historyId), QueryConstants.EQUAL);
        		 // Empty and -1 mean no status filter; a non-numeric value throws and lands in the
        		 // catch block.
        		 if(dloadStatus!=null && !dloadStatus.equals("") && !dloadStatus.equals("-1")){
        			 int dloadStatusId=Integer.parseInt(dloadStatus);
        			 Criteria dloadCrit = null;
        			 // Status 221 widens to two values: downloadStatusId=221 gives STATUS_ID IN
        			 // (221,222), while 223 gives STATUS_ID = 223.
        			 if (dloadStatusId == 221){
        				 dloadCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"), new Integer[]{221,222}, QueryConstants.IN);
        			 }
        			 else{
        				 dloadCrit= new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"), dloadStatusId, QueryConstants.EQUAL);
        			 }
        			 c = c.and(dloadCrit);
        		 }
        		 if(patchType!=null && !patchType.equals("") && !patchType.equals("-1")){
        			 Column patchTypeColumn = Column.getColumn("PMPatchType", "TYPE");
        			 Criteria patchTypeCrit=new Criteria(patchTypeColumn, patchType, QueryConstants.EQUAL);
        			 c = c.and(patchTypeCrit);
        		 }
        		 // Unlike the other filters, an empty severity is not skipped and is compared as
        		 // given.
        		 if(severity!=null && !severity.equals("-1")) {
        			 Column severityColumn=Column.getColumn("Patch", "SEVERITYID");
        			 Criteria severityCrit=new Criteria(severityColumn, severity, QueryConstants.EQUAL);
        			 c = c.and(severityCrit);
        		 }
        	}
            selectQuery.setCriteria(c);
            selectQuery.setDistinct(true);
            sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING,"Query  testing  : "+sQuery);
            
        }catch(Exception ex) {
            logger.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
            // Replaces any partly built criteria; for example historyId=abc fails at new Long and
            // leaves TASK_HISTORY_ID = -1.
            selectQuery.setCriteria(new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), -1L, QueryConstants.EQUAL));
        }
       // Runs on both the normal and the failure path, after the criteria is final.
       super.setCriteria(selectQuery,viewCtx);
       logger.log(Level.WARNING,"Finished APDdownloadsRetrieverAction.setCriteria()");
    }
    
}
