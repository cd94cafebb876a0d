/*
 * Narrows the base SQL of a custom report view with a native filter criteria. getSQLString takes
 * the parent's SQL, finds the criteria JSON stored under the view's unique id, converts it to
 * native criteria and appends it to the query. updateViewModel sets a request attribute before
 * delegating to the parent.
 */
package com.adventnet.sym.server.customreport;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.webclient.reports.CustomReportUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCCRViewController extends DCSqlViewController {

	static String className = DCCRViewController.class.getName();
	static Logger out = Logger.getLogger(className);
	
	public String getSQLString(ViewContext vc) throws Exception {
		String sql = super.getSQLString(vc);
        String reportName = vc.getUniqueId();
        HttpServletRequest request = vc.getRequest();
        // The result is compared with equals below, so an empty string, not null, marks a report
        // with no stored criteria.
        String criteriaObtained = CustomReportUtil.getCriteriaJSONString(reportName);
        
        // Fall back to the criteria passed with the request when none is stored for the report
        criteriaObtained = criteriaObtained.equals("")?request.getParameter("criteriaJSONString"):criteriaObtained;
        
        out.log(Level.INFO, "criteriaJSON String obtained for the report : " +reportName+ "is :" +criteriaObtained);
        String criteria = CustomReportUtil.getNativeDCViewFilterCriteria(criteriaObtained);
        out.log(Level.INFO, "criteriaObtained for criteria JSON is "+criteria);
        
        return CustomReportUtil.addNativeCriteriaToQuery(sql,criteria);
    }

	
	
	public void updateViewModel(ViewContext vc) throws Exception {
		vc.getRequest().setAttribute("CRSearch", "CRSearchdisabled");
      
	    try {	    	
	        // Any exception from the parent is printed and not rethrown, so callers of this method
	        // never receive it.
	        super.updateViewModel(vc);
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
}
