/*
 * Narrows a patch table to patches missing on at least one system, scoped to the logged-in
 * technician and the current customer when those are known. When a customer is known, it also
 * keeps only the severities that the customer's health settings count. It then sets a fixed row
 * range. The inherited criteria logic always runs afterwards, even if building these criteria
 * failed.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopVulPatchTRAction extends DCTableRetrieverAction {

    static String className = TopVulPatchTRAction.class.getName();
    static Logger out = Logger.getLogger(className);

    /**
     * Chains the MISSING_SYSTEM > 0 condition with the optional technician, customer and severity
     * conditions, sets the result and range on the query, and then hands the query to the parent.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.FINE, "Entered into TopVulPatchTRAction.setCriteria()");

        Criteria tech = null;
        Criteria cust = null;
       

        try {
            Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            Criteria missingCrit = new Criteria(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"), 0, QueryConstants.GREATER_THAN);

            // When no login id is available, no technician filter is added.
            if (techID != null) {
                tech = new Criteria(Column.getColumn("TechAffSystemCount", "TECH_ID"), techID, QueryConstants.EQUAL);
                missingCrit = missingCrit.and(tech);
            }
         
            Long custID = CustomerInfoUtil.getInstance().getCustomerId();
            
            // When there is no customer id, both the customer filter and the severity filter are
            // skipped, so every severity is allowed.
            if(custID!=null){
            cust = new Criteria(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
            missingCrit = missingCrit.and(cust);
            
     
                
                // The severity counts are read from the first HealthToSeverityCount row of the
                // health data fetched with argument 3. If that data is empty, the defaults keep
                // only critical and important.
                DataObject highlyVulDo = PatchUtil.getInstance().getHealthDO(custID.longValue(), 3);
                int HighVulCritical = 1;
                int HighVulImportant = 1;
                int HighVulModerate = 0;
                int HighVulLow = 0;

                if (!highlyVulDo.isEmpty()) {
                    Row highlyVulRow = highlyVulDo.getFirstRow("HealthToSeverityCount");
                    HighVulCritical = (Integer) highlyVulRow.get("CRITICAL");
                    HighVulImportant = (Integer) highlyVulRow.get("IMPORTANT");
                    HighVulModerate = (Integer) highlyVulRow.get("MODERATE");
                    HighVulLow = (Integer) highlyVulRow.get("LOW");
                }

                // Each count above zero adds its severity id: critical is 4, important 3, moderate
                // 2 and low 1. Example: CRITICAL=2, IMPORTANT=0, MODERATE=1, LOW=0 gives the list
                // [4, 2].
                ArrayList severityList = new ArrayList();

                if (HighVulCritical > 0) {
                    severityList.add(4);
                }
                if (HighVulImportant > 0) {
                    severityList.add(3);
                }
                if (HighVulModerate > 0) {
                    severityList.add(2);
                }
                if (HighVulLow > 0) {
                    severityList.add(1);
                }
                
                missingCrit = missingCrit.and(new Criteria(Column.getColumn("Patch", "SEVERITYID"), severityList.toArray(), QueryConstants.IN));

            }
            
            selectQuery.setCriteria(missingCrit);
            
            Range range = new Range(0, 20);
			selectQuery.setRange(range);
            
            // The SQL text is built only for the FINE log line.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.FINE, "Query  testing  ----- " + sQuery);

        } catch (Exception ex) {
            // If anything fails before the criteria are set, the query keeps its earlier criteria
            // and range, and the parent below still runs.
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished VulSystemViewTRAction.setCriteria()");
    }
}
