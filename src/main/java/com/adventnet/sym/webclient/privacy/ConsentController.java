/*
 * Narrows the consent history table query to a single consent, and leaves every other view's query
 * to the parent retriever unchanged. The consent id comes from the request or, failing that, from
 * the view state. The id is written back into the view state so that later paging and sorting
 * requests, which lack the parameter, keep the same filter.
 */
package com.adventnet.sym.webclient.privacy;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsentController extends DCTableRetrieverAction {

    private static String className = ConsentController.class.getName();
    private static Logger logger = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            // Only the "ConsentHistoryView" view is filtered; for any other view the method goes
            // straight to super.setCriteria.
            if (viewCtx.getUniqueId().equals("ConsentHistoryView")) {
                String consentId = viewCtx.getRequest().getParameter("consentId");
                if (consentId == null) { //This is to handle pagination and sorting at consent details page
                    consentId = (String) viewCtx.getStateParameter("consentId");
                }
                // parseInt throws when both sources are null or the value is not numeric. The
                // catch below logs it, the query then has no consent criterion, and the parent
                // method still runs.
                int id = Integer.parseInt(consentId);
                Criteria consentIdEqualRequestId = new Criteria(Column.getColumn("EventLogAndConsentsRel", "CONSENT_ID"), id, QueryConstants.EQUAL);
                selectQuery.setCriteria(consentIdEqualRequestId);
                // The id is saved only after a valid criterion is set, so a bad id never replaces
                // a previously stored one.
                viewCtx.setStateParameter("consentId", consentId);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, className + ":setCritetia:: Exception while setting Criteria for consent history view.", e);
        }
        // Runs on every path, including after a caught exception, so the parent's own criteria
        // handling always applies.
        super.setCriteria(selectQuery, viewCtx);
    }
}
