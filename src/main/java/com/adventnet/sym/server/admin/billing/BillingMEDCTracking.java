/*
 * Gathers billing usage statistics: customer counts, service plan and billing-cycle counts,
 * per-currency plan counts and how many consolidated bills have been downloaded. The private
 * getBillingUsage runs one grouped count query and returns each distinct column value with its row
 * count. getPlanAndCycleDetails and getCurrencyDetails build on that result. Each public method
 * logs failures and returns whatever it had collected, so callers get partial or empty results
 * rather than exceptions.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BillingMEDCTracking {

    private static Logger logger = Logger.getLogger(BillingMEDCTracking.class.getName());

    /**
     * Builds SELECT col, COUNT(col) FROM table GROUP BY col and turns each result row into a JSON
     * entry whose key is the distinct value and whose value is its count, both as strings. For
     * example, mappings with BILLING_CYCLE values 1, 1 and 12 give {"1":"2","12":"1"}. If the
     * query fails, the error is logged and the entries read so far are returned, possibly none.
     */
    private JSONObject getBillingUsage(final String tableName, final String ColumnName) throws Exception {
    	RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;
        JSONObject usageJson = new JSONObject();
        try
        {
            final Column columns = new Column(tableName, ColumnName);
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            selectQuery.addSelectColumn(columns);
            selectQuery.addSelectColumn(columns.count());
            final List nameList = new ArrayList();
            nameList.add(columns);
            final GroupByClause groupByClauses = new GroupByClause(nameList);
            // Grouping on the same column as the count is what gives one row per distinct value;
            // without it the query would return a single total.
            selectQuery.setGroupByClause(groupByClauses);
            conn = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, conn);
            while (dataSet.next())
            {
            	// String.valueOf turns a null group value into the key "null", so null rows still
            	// get an entry.
            	usageJson.put(String.valueOf(dataSet.getValue(1)),String.valueOf(dataSet.getValue(2)));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "BillingMEDCTracking - getBillingUsage : ",e);
        }
		finally
		{
			// Cleanup failures are only logged, so they never replace the already built result.
			try
			{
				if (conn != null)
				{
					conn.close();
				}
				if (dataSet != null)
				{
					dataSet.close();
				}
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING,"BillingMEDCTracking - getBillingUsage - finally Close Connection / dataSet : ", e);
			}
		}

        return usageJson;
    }

	/**
	 * Returns two counts as string properties. CurrentCustomersAssociated counts
	 * CustomerBillingDetails rows selected by END_DATE against -1. TotalCustomersAssociated counts
	 * distinct CUSTOMER_ID values in CustomerPlanMapping, so a customer with several mappings
	 * counts once. If the second query fails, only the first property is present.
	 */
	public Properties getCustomerMappedDetails() throws Exception
    {
        final Properties properties = new Properties();
        try
        {
    		Criteria notPaidCriteria = new Criteria(new Column("CustomerBillingDetails","END_DATE"),Long.valueOf(-1), 0);
    		String usageCount = String.valueOf(DBUtil.getRecordActualCount("CustomerBillingDetails", "CUSTOMER_BILLING_ID",notPaidCriteria ));
    		properties.put("CurrentCustomersAssociated",usageCount);
    		SelectQuery cusMapCountQry = new SelectQueryImpl(Table.getTable("CustomerPlanMapping"));
    		cusMapCountQry.addSelectColumn(Column.getColumn("CustomerPlanMapping","CUSTOMER_ID").distinct().count());
    		properties.put("TotalCustomersAssociated",String.valueOf(DBUtil.getRecordCount(cusMapCountQry)));
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "BillingMEDCTracking - getCustomerMappedDetails : ",ex);
        }
        return properties;
    }

    /**
     * Stores ServicePlanCount, then one entry per billing cycle keyed by its localized label. The
     * value is the count string from getBillingUsage.
     */
    public Properties getPlanAndCycleDetails() throws Exception
    {
        final Properties properties = new Properties();
        try
        {
        	String planCount = String.valueOf(DBUtil.getRecordActualCount("ServicePlan", "PLAN_ID",null));
        	properties.put("ServicePlanCount", planCount);
            JSONObject billingCycleUsageJson = getBillingUsage("CustomerPlanMapping", "BILLING_CYCLE");
            Iterator<?> itr = billingCycleUsageJson.keys();
            String key;
            while(itr.hasNext()) {
            	key = (String)itr.next();
            	// Only cycle values 1, 3, 6 and 12 are mapped to labels; rows with any other cycle
            	// value are left out of the result.
            	switch(key){
            	case "1" : properties.put(I18N.getMsg("dc.common.MONTHLY", new Object[0]), billingCycleUsageJson.get(key));
	            			break;
            	case "3" : properties.put(I18N.getMsg("dc.msp.billing.Quarterly", new Object[0]),billingCycleUsageJson.get(key));
					break;
            	case "6"  :properties.put(I18N.getMsg("dc.msp.billing.Half_Yearly", new Object[0]), billingCycleUsageJson.get(key));
					break;
            	case "12" :properties.put(I18N.getMsg("dc.msp.billing.Yearly", new Object[0]), billingCycleUsageJson.get(key));
					break;
            	default :
					break;
            	
            	}
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "BillingMEDCTracking - getPlanAndCycleDetails : ",ex);
        }
        return properties;
    }

    /**
     * Returns ServicePlan row counts per CURRENCY value. getBillingUsage already catches query
     * errors, so this catch only sees exceptions raised outside the query and returns an empty
     * object.
     */
    public JSONObject getCurrencyDetails() {
		JSONObject jsonObject = new JSONObject();
		try
		{
			return getBillingUsage("ServicePlan", "CURRENCY");
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "BillingMEDCTracking - getCurrencyDetails : ",ex);
			return jsonObject;
		}
	}
    
    public String getConsolidatedBillDownloadsCount() {
    	// An absent parameter is reported as "0" so callers always receive a numeric string.
    	String downloadsCount = SoMUtil.getSoMParameter("BillingConsolidatedBillDownloads");
		if (downloadsCount == null) {
			downloadsCount = "0";
		}
		return downloadsCount;
	}
}
