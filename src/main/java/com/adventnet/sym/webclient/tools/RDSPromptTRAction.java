/*
 * Sets the filter on the query behind the RDS exclude-computers prompt table view from two request
 * parameters, then defers to the base table retriever. Unlike RDSPerformanceTRAction, errors here
 * are only logged, so the base class still runs.
 */
package com.adventnet.sym.webclient.tools;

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

public class RDSPromptTRAction extends DCTableRetrieverAction {

	private Logger logger = Logger.getLogger("RDSLogger");
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		try{
			HttpServletRequest request = viewCtx.getRequest();
			// isPromptPermanent defaults to 0; a non-numeric value throws, is caught below, and
			// the query keeps its original criteria.
			Integer isPromptPermanent=0;
			if(request.getParameter("isPromptPermanent")!=null){
				isPromptPermanent=Integer.parseInt(request.getParameter("isPromptPermanent"));
			}
			logger.log(Level.FINE, " RDSPromptTRAction::setCriteria---->isMakePermanent : "+isPromptPermanent );
			Criteria criteria = selectQuery.getCriteria();
			// A value of 1 replaces any criteria already on the query rather than narrowing it.
			if(isPromptPermanent==1){
				criteria = new Criteria(new Column("RDSExcludeComputers", "RESOURCE_ID"), "-50", QueryConstants.EQUAL);
			}
			String platform = request.getParameter("platform");
			//Filter Platform
			if(platform!=null && !platform.equals("-1") && !platform.equals("")){
				Long platformID = new Long(platform);
				Criteria platformCriteria = new Criteria(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"),platformID, QueryConstants.EQUAL,false);
				if(criteria != null){
					if(platformCriteria != null){
						criteria = criteria.and(platformCriteria);	
					}
				}else{
					criteria = platformCriteria;
				}
			}
			
			selectQuery.setCriteria(criteria);
			logger.log(Level.FINE, "New Criteria  :"+criteria);
			String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId()
					+ " \n sqlQuery : " + sqlQuery);
			
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception occured while setting criteria for remote control view  ", ex);
		}
		super.setCriteria(selectQuery, viewCtx);
	}
}
