/*
 * Limits a Wake-on-LAN task's resource table to one task and, if requested, to a group of status
 * codes. The task ID and status filter come from request parameters and are combined into one
 * Criteria set on the query. DCTableRetrieverAction's own setCriteria then runs on that query.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WolResourceRetrieverAction extends DCTableRetrieverAction {

    private static Logger out = Logger.getLogger("WakeonLanLogger");
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        out.log(Level.INFO, "Entered into WolResourceRetrieverAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();
        try {
            // Long.decode accepts decimal, hex with 0x and octal with a leading 0; a missing or
            // malformed taskId throws, the exception is logged, no criteria are set here, and the
            // superclass still runs.
            Long taskId = Long.decode(request.getParameter("taskId"));
            out.log(Level.INFO, "Task Id : " + taskId);
            Criteria c = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria cr = null;
            String statusFilter = request.getParameter("statusFilter");
            // Each filter value maps to a set of WOL_STATUS codes
            if(statusFilter != null && statusFilter.matches("\\d")) {
                // The pattern accepts exactly one digit, so 0 and 5 to 9 reach default and add no
                // status condition, and text like 12 is ignored; filter 2, for example, yields
                // TASK_ID = taskId AND WOL_STATUS IN (2, 5, 8, 9).
                int status = Integer.decode(statusFilter).intValue();
                switch(status) {
                    case 1:
                        cr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer(1), QueryConstants.EQUAL);
                        c = c.and(cr);
                        break;
                    case 2:
                        cr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{new Integer(2),new Integer(5),
                                                                                 new Integer(8),new Integer(9)}, QueryConstants.IN);
                        c = c.and(cr);
                        break;
                    case 3:
                        cr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{new Integer(4), new Integer(7)}, QueryConstants.IN);
                        c = c.and(cr);
                        break;
                    case 4:
                        cr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"),new Integer[] {new Integer(3), new Integer(6), new Integer(10)} , QueryConstants.IN);
                        c = c.and(cr);
                        break;
                    default:
                        break;
                }
            } 
            selectQuery.setCriteria(c);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
        }
        // Runs after the task criteria are set, also when building them failed, so the superclass
        // works on the query as modified here.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.INFO, "Finished WolResourceRetrieverAction.setCriteria()");
    }

}
