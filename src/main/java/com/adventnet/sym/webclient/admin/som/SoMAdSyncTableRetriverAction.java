/*
 * Narrows the sync report queries by time range, by domain or branch office, and by exclusion flag
 * before handing off to the common table retriever. setCriteria reads the view name and action
 * type from the view state, falling back to the request for the view name, and writes both back
 * into the state. The added-computers view filters SomAdCompAdded, and every other named view
 * filters SomAdCompDeleted. The criteria it builds replace the query's existing ones, and
 * super.setCriteria runs afterward even if building them failed.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMAdSyncTableRetriverAction extends DCTableRetrieverAction
{
    private Logger somlogger = Logger.getLogger("SoMLogger");
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        try
        {
            HttpServletRequest request = viewCtx.getRequest();
            String viewName = (String)viewCtx.getStateParameter("viewName");
            // The state parameter takes priority over the request parameter, and the result is
            // written back into the view state below.
            viewName = (viewName == null) ? request.getParameter("viewName") : viewName;
            String crtDate = request.getParameter("currentTime");
            String actionType = (String)viewCtx.getStateParameter("actionType");
            if (actionType != null)
            {
                viewCtx.setStateParameter("actionType", actionType);
            }
            if (viewName != null)
            {
                viewCtx.setStateParameter("viewName", viewName);
            }
            Long currentDate = null;
            // Both time bounds are optional and inclusive: currentTime sets the upper bound and
            // previosDate the lower one, so when both are sent, a row stamped at either endpoint
            // or between them matches.
            if (crtDate != null && crtDate.equals("") != true )
            {
                currentDate = Utils.getTime(crtDate);
            }
            String prvDate = request.getParameter("previosDate");
            
            Long previousDate = null;
            if (prvDate != null && prvDate.equals("") != true)
            {
                previousDate = Utils.getTime(prvDate);
            }
            if (viewName != null)
            {
                // The name is compared case-sensitively, so any other view name, including a
                // differently cased one, takes the deleted-computers branch.
                if (viewName.equals("AdSoMCompAddedCV"))
                {
                    Criteria criteria = null;
                    if (currentDate != null)
                    {
                        criteria = new Criteria(new Column("SomAdCompAdded", "ADDED_TIME"),
                                currentDate, QueryConstants.LESS_EQUAL);
                    }  
                    if (previousDate != null)
                    {
                        if (criteria != null)
                        {
                            criteria = criteria.and(new Criteria(new Column("SomAdCompAdded", "ADDED_TIME"),
                                    previousDate, QueryConstants.GREATER_EQUAL));
                        }
                        else
                        {
                            criteria = new Criteria(new Column("SomAdCompAdded", "ADDED_TIME"),
                                    previousDate, QueryConstants.GREATER_EQUAL);
                        }
                    }
                    if (actionType != null)
                    {
                        // Only the value "excluded", ignoring case, selects IS_EXCLUDED = true;
                        // any other non-null action type selects false, and a null one adds no
                        // condition.
                        Criteria actionTypeCri = new Criteria(new Column("SomAdCompAdded", "IS_EXCLUDED"),
                                actionType.equalsIgnoreCase("excluded") ? Boolean.TRUE : Boolean.FALSE, QueryConstants.EQUAL);
                        criteria = (criteria == null) ? actionTypeCri : criteria.and(actionTypeCri);
                    }
                    String domainName = request.getParameter("filterDomainName");
                    if(domainName != null && domainName.equals("") != true) {
                        // The filter value has the form type:DC:name. Type DN filters
                        // SomAdCompAdded.DOMAIN_NAME and any other type filters
                        // BranchOfficeDetails.BRANCH_OFFICE_NAME; for example, "DN:DC:corp" gives
                        // DOMAIN_NAME = corp.
                        String[] nameParts = domainName.split(":DC:");
                        String type = nameParts[0];
                        String name = nameParts[1];
                        if(type.equals("DN")){
                            Criteria domainCri = new Criteria(new Column("SomAdCompAdded", "DOMAIN_NAME"),
                                    name, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                            criteria = (criteria == null) ? domainCri : criteria.and(domainCri);
                        }
                        else{
                            Criteria remoteOffCri = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),
                                    name, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                            criteria = (criteria == null) ? remoteOffCri : criteria.and(remoteOffCri);
                        }
                    }
                    // Replaces the query's criteria rather than extending them, and sets null when
                    // no filter applied.
                    selectQuery.setCriteria(criteria);
                }
                else
                {
                    Criteria criteria = null;
                    if (currentDate != null)
                    {
                        criteria = new Criteria(new Column("SomAdCompDeleted", "DELETED_TIME"),
                                currentDate, QueryConstants.LESS_EQUAL);
                    }  
                    if (previousDate != null)
                    {
                        if (criteria != null)
                        {
                            criteria = criteria.and(new Criteria(new Column("SomAdCompDeleted", "DELETED_TIME"),
                                    previousDate, QueryConstants.GREATER_EQUAL));
                        }
                        else
                        {
                            criteria = new Criteria(new Column("SomAdCompDeleted", "DELETED_TIME"),
                                    previousDate, QueryConstants.GREATER_EQUAL);
                        }
                    }
                    // This branch reads the plain domainName parameter, not filterDomainName, and
                    // compares it directly with the deleted-computer domain, with no type prefix.
                    String domainName = request.getParameter("domainName");
                    if(domainName != null && domainName.equals("") != true) {
                        if (criteria != null)
                        {
                            criteria = criteria.and(new Criteria(new Column("SomAdCompDeleted", "DOMAIN_NAME"),
                                    domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
                        }
                        else
                        {
                            criteria = new Criteria(new Column("SomAdCompDeleted", "DOMAIN_NAME"),
                                    domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                        }
                    }
                    selectQuery.setCriteria(criteria);
                }
            }
        }
        catch (Exception ex)
        {
            // Failures while building criteria are only logged; the query keeps whatever criteria
            // it had at that point, and the superclass call still runs.
            somlogger.log(Level.WARNING,"Exception occured while setting criteria for SoM report  ", ex);
        }
        // Reached on both the normal path and the exception path.
        super.setCriteria(selectQuery, viewCtx);
    }   
}
