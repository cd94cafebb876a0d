/*
 * For the showGroupMember view, limits the member list query to one group on one resource before
 * the shared table retrieval runs. It reads resourceID and groupID from the request and ANDs two
 * CurrentGroupMemberList equality filters onto any existing criteria. When either parameter is
 * missing, it swaps in a GROUP_ID -1 filter instead. Other views pass through unchanged.
 */
package com.adventnet.sym.webclient.tools.groups;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GroupMemberController extends DCTableRetrieverAction
{

	protected static Logger logger = Logger.getLogger("SystemManagerLogger");
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
	{
		
		HttpServletRequest request = viewCtx.getRequest();
		String viewName = viewCtx.getUniqueId();
		
		String resource = request.getParameter("resourceID");
		String groupID  = request.getParameter("groupID");
		Criteria baseCriteria = null;		
		try
		{	
			if((viewName!=null) && (viewName.equals("showGroupMember")) )
			{
				if((resource != null) && (groupID!=null))
				{				
					baseCriteria = selectQuery.getCriteria();
					Criteria usercriteria = null;
					Criteria usercriteria1 = null;
					// A non-numeric parameter makes new Long throw here, before setCriteria runs,
					// so the query keeps its old criteria and the exception is only logged.
					usercriteria = new Criteria(Column.getColumn("CurrentGroupMemberList","RESOURCE_ID"),new Long(resource),QueryConstants.EQUAL);
					usercriteria1 = new Criteria(Column.getColumn("CurrentGroupMemberList","GROUP_ID"),new Long(groupID),QueryConstants.EQUAL);
						
					if (baseCriteria!= null)
					{
						baseCriteria = baseCriteria.and(usercriteria);
						baseCriteria = baseCriteria.and(usercriteria1);
					}
					else
					{
						baseCriteria = usercriteria.and(usercriteria1);
					}
					selectQuery.setCriteria(baseCriteria);
				}
				else
				{

					// This replaces any existing criteria rather than adding to it, so only rows
					// with GROUP_ID -1 can match.
					selectQuery.setCriteria(new Criteria(Column.getColumn("CurrentGroupMemberList", "GROUP_ID"), new Long("-1"), QueryConstants.EQUAL));
				}
			}
		}
		catch(Exception e)
		{
			logger.info("Exception at group member controller"+e);
		}		
		// This runs for every view and even after a caught exception, so the base class always
		// receives the query.
		super.setCriteria(selectQuery,viewCtx);
	}
}
