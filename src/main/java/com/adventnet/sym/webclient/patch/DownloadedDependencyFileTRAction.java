/*
 * Adds filters taken from the request to a dependency file download query: a branch office id and
 * a download status. Each filter is ANDed onto the criteria already on the query. The query is
 * then made distinct and its SQL logged before the superclass runs.
 */
package com.adventnet.sym.webclient.patch;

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

public class DownloadedDependencyFileTRAction extends DCTableRetrieverAction {
    
    
    static String className   = DownloadedDependencyFileTRAction.class.getName();
    static Logger out         = Logger.getLogger(className);
    
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.FINE,"Entered into DownloadedDependencyFileTRAction.setCriteria()");  
        HttpServletRequest request  = viewCtx.getRequest();
        // Both parameters are passed to the criteria as strings, not parsed into numbers.
        String dLoadStatus  = request.getParameter("dLoadStatus");   
        String remoteOfficeID = request.getParameter("remoteOfficeID");
        Criteria queryCrit = selectQuery.getCriteria();
        Criteria remoteOfficeCrit = null;
        Criteria dloadCrit  =   null;
        
        String viewName = viewCtx.getUniqueId();
        
        try {
            // A null, empty or "-1" value means no branch office filter.
            if(remoteOfficeID!=null && !remoteOfficeID.equals("") && !remoteOfficeID.equals("-1"))
            {
                remoteOfficeCrit  = new Criteria(Column.getColumn("BOFileDownloadStatus","BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
                
                if(queryCrit != null){
                    // Existing criteria are kept and narrowed by AND, never replaced.
                    queryCrit = queryCrit.and(remoteOfficeCrit);
                }
                else{
                    queryCrit = remoteOfficeCrit;
                }
            }
            
            if(dLoadStatus != null && !dLoadStatus.equals("") && !dLoadStatus.equals("-1"))
            {
                String tableName = "FileStoreLocation";
                // Only the view with unique id "fileDSDownloadViewTable" filters on per-branch
                // status. Every other view filters on the store location status. For example,
                // dLoadStatus "2" in that view gives BOFileDownloadStatus.STATUS_ID = "2".
                if(viewName.equalsIgnoreCase("fileDSDownloadViewTable")){
                    tableName = "BOFileDownloadStatus";
                }
                Column dloadStatusColumn = Column.getColumn(tableName,"STATUS_ID");
                dloadCrit   =   new Criteria(dloadStatusColumn,dLoadStatus,QueryConstants.EQUAL); 
                
                if(queryCrit != null){
                    queryCrit = queryCrit.and(dloadCrit);
                }
                else{
                    queryCrit = dloadCrit;
                }
            }
            
            if(queryCrit!=null){
                selectQuery.setCriteria(queryCrit);  
            }
            
            // Distinct is set even when neither filter applies.
            selectQuery.setDistinct(true);
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
            
        }    
        catch (Exception ex) {
            out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
        }
        
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE,"Finished DownloadedDependencyFileTRAction.setCriteria()");  
    }
    
}
