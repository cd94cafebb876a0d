/*
 * Narrows the distribution-server error table to the branch office and error code held in the
 * view's state. It also publishes the chosen code and the list of error types as request
 * attributes for the page.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSErrorHandlingController extends DCTableRetrieverAction {
    private Logger logger = Logger.getLogger(BranchOfficeTableRetriverAction.class.getName());
    
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
        	// Each filter is ANDed onto whatever criteria the query already has, so the branch and
        	// error-code filters stack; a missing state value adds nothing.
        	String branchId = (String) SYMClientUtil.getStateValue(viewCtx, "BRANCH_OFFICE_ID");
        	if (branchId != null) {
        		Criteria criteria = new Criteria(new Column("DSErrors", "BRANCH_OFFICE_ID"), branchId , QueryConstants.EQUAL);
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
    
                selectQuery.setCriteria(criteria);
			}
        	// These attributes are set before the error-code filter and even when the code is
        	// null, so the page gets errorTypes whenever this point is reached.
        	String errorCode = (String) SYMClientUtil.getStateValue(viewCtx, "ERROR_CODE");
        	viewCtx.getRequest().setAttribute("ERROR_CODE", errorCode);
        	List errorTypes = DSUtil.getErrorTypes("DS");
        	viewCtx.getRequest().setAttribute("errorTypes", errorTypes);
            // The value all, in any case, means no error-code filter is added.
            if (errorCode != null && !errorCode.equalsIgnoreCase("all")) {
        		Criteria criteria = new Criteria(new Column("DSErrors", "ERROR_CODE"), errorCode , QueryConstants.EQUAL);
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
    
                selectQuery.setCriteria(criteria);
			}
            // The base class applies its own criteria last. If anything above throws, the catch
            // skips this call entirely.
            super.setCriteria(selectQuery, viewCtx);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception occoured in BranchOfficeTableRetriverAction...", e);
        }
    }
    

}
