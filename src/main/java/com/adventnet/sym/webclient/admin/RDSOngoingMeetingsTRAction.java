/*
 * Narrows the ongoing-meetings table query using two optional request parameters before the base
 * DCTableRetrieverAction does its own criteria work. meetingStatus adds an equality test on
 * MEETING_STATUS and domainName adds one on CLIENT_DOMAIN. Each is ANDed onto whatever criteria
 * the query already carries.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RDSOngoingMeetingsTRAction extends DCTableRetrieverAction
{
    private Logger logger;
    
    public RDSOngoingMeetingsTRAction() {
        this.logger = Logger.getLogger(RDSOngoingMeetingsTRAction.class.getName());
    }
    
    /**
     * An absent or empty parameter adds no filter. A non-numeric meetingStatus throws, which skips
     * the domain filter as well. super.setCriteria still runs because it sits outside the try.
     */
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        try {
            final HttpServletRequest request = viewCtx.getRequest();
            this.logger.log(Level.FINEST, "In setCriteria method.., domainName : " + request.getParameter("domainName") + ", meetingStatus : " + request.getParameter("meetingStatus"));
            final String meetingStatus = request.getParameter("meetingStatus");
            if (meetingStatus != null && !meetingStatus.equals("")) {
                final int status = Integer.parseInt(meetingStatus);
                Criteria criteria = selectQuery.getCriteria();
                this.logger.log(Level.FINEST, "Criteria got from selectQuery :" + criteria);
                final Criteria crit = new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), (Object)status, QueryConstants.EQUAL);
                // The criteria are read again from the query for each filter, so both stack. For
                // example, status 1 and domain X give existing AND status=1 AND domain=X, and a
                // query with no criteria gets just status=1 AND domain=X.
                if (criteria != null) {
                    criteria = criteria.and(crit);
                }
                else {
                    criteria = crit;
                }
                selectQuery.setCriteria(criteria);
            }
            final String domainName = request.getParameter("domainName");
            if (domainName != null && !domainName.equals("")) {
                // Read again so that the status filter added above is kept.
                Criteria criteria = selectQuery.getCriteria();
                this.logger.log(Level.FINEST, "Criteria got from selectQuery :" + criteria);
                final Criteria crit = new Criteria(Column.getColumn("RCOnGoingMeetings", "CLIENT_DOMAIN"), (Object)domainName, QueryConstants.EQUAL, false);
                if (criteria != null) {
                    criteria = criteria.and(crit);
                }
                else {
                    criteria = crit;
                }
                selectQuery.setCriteria(criteria);
            }
            
            this.logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId()+" \n selectQuery : "+selectQuery);
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ", ex);
        }
        // Runs on both success and failure, after the query has been narrowed.
        super.setCriteria(selectQuery, viewCtx);
    }
}
