/*
 * Narrows the credential table's query from request parameters before the base table retriever
 * runs. It can filter by domain name and by a numeric credential type, where "0" means no filter.
 * For non-admin users it limits rows to the user's own credential mappings, and it ANDs on
 * CRD_STATUS 1. The criteria are combined in that order, and any failure is logged and the query
 * is passed on.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CredentialMgrTRAction extends DCTableRetrieverAction {
    private static Logger logger = Logger.getLogger(CredentialMgrTRAction.class.getName());
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String domainName = request.getParameter("domainName");
            Criteria cri;
            // This setCriteria replaces whatever criteria the query already carried; the later
            // filters AND onto the current criteria instead.
            if(domainName!=null && !domainName.equals("0"))
            {
                cri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL);
                selectQuery.setCriteria(cri);
            }
            String category = request.getParameter("category");
            if(category!=null && !category.equals("0"))
            {
                try {
                    // A non-numeric category is logged and skipped, and the domain and later
                    // filters still apply.
                    cri = new Criteria(Column.getColumn("Credential","CREDENTIAL_TYPE"),Integer.parseInt(category),QueryConstants.EQUAL);
                    selectQuery.setCriteria(selectQuery.getCriteria()==null?cri : cri.and(selectQuery.getCriteria()));
                }
                catch(NumberFormatException nfe){
                    logger.log(Level.WARNING,"Invalid category parameter while setting criteria  ",nfe);
                }
            }
            // The join is detected by a substring match on the table list's text, so the user
            // filter is added only when that table is in the query.
            if(!SYMClientUtil.isUserInAdminRole(request) && (selectQuery.getTableList().toString().contains("UserCredentialMapping")))
            {
            	cri = new Criteria(Column.getColumn("UserCredentialMapping","USER_ID"),SYMClientUtil.getCurrentlyLoggedInUserID(request),QueryConstants.EQUAL);
            	selectQuery.setCriteria(selectQuery.getCriteria()==null ? cri : cri.and(selectQuery.getCriteria()));
            }
        	// ANDed last, so it applies on top of every earlier filter unless an exception stopped
        	// the method before this point.
        	Criteria activeCredCri = new Criteria(Column.getColumn("Credential","CRD_STATUS"),1,QueryConstants.EQUAL);
        	selectQuery.setCriteria(selectQuery.getCriteria()==null ? activeCredCri : activeCredCri.and(selectQuery.getCriteria()));

        }
        catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while setting criteria for SoM report  ",ex);
        }
        // Called outside the try, so the base retriever runs even when building the criteria
        // failed.
        super.setCriteria(selectQuery, viewCtx);
    }
}
