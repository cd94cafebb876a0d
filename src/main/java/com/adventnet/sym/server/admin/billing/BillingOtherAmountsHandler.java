/*
 * Manages extra charges and discounts attached to a bill as rows of BillingOtherAmounts. A
 * negative COST marks a discount and any other cost marks an extra charge; this choice decides
 * which localized result message is returned. Add, update and delete return a JSON result for the
 * caller. The list, total and count methods read every row with a given BILL_ID. Errors are
 * logged, and the caller then receives an empty or partial object, an empty array or zero.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingOtherAmountsHandler {

    private static Logger logger = Logger.getLogger(BillingOtherAmountsHandler.class.getName());

	/**
	 * Inserts one row from the billId, otherAmountDesc and otherAmountCost fields and echoes the
	 * stored id, description and cost. AMOUNT_ID is never set here; it is read back from the row
	 * after the add. If the message lookup fails, the row is already saved and the returned object
	 * lacks resultMsg.
	 */
	JSONObject addOtherAmounts(final JSONObject data) {
		
		JSONObject jsonData = new JSONObject();
		
		try
		{
			DataObject billOtherAmountDataObject = new WritableDataObject();

			Row row = new Row("BillingOtherAmounts");
			row.set("BILL_ID", data.getString("billId"));
			row.set("AMOUNT_DESC", data.getString("otherAmountDesc"));
			
			BigDecimal cost = new BigDecimal(data.getString("otherAmountCost"));
			// ROUND_UP rounds away from zero to two decimals, e.g. 10.001 becomes 10.01 and -5.001
			// becomes -5.01, so discounts grow in size too.
			cost = cost.setScale(2, BigDecimal.ROUND_UP);
			row.set("COST", cost);
			
			
			billOtherAmountDataObject.addRow(row);
			SyMUtil.getPersistence().add(billOtherAmountDataObject);
			jsonData = new JSONObject();
			jsonData.put("amount_id",row.get("AMOUNT_ID"));
			jsonData.put("amount_desc",row.get("AMOUNT_DESC"));
			jsonData.put("cost",row.get("COST"));
			// A cost of exactly zero counts as an extra charge, since only values below zero
			// select the discount message.
			if (((BigDecimal)row.get("COST")).compareTo(BigDecimal.ZERO)<0){
				jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.add_discounts_success", new Object[0]));
			} else {
				jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.add_extra_charges_success", new Object[0]));
			}
		}catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "BillingOtherAmountsHandler - addOtherAmounts - DataAccessException : ",ex);
        }catch (JSONException jex) {
            logger.log(Level.WARNING, "DataAccessException - addOtherAmounts - JSONException : ",jex);
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Exception - addOtherAmounts - I18N : ",ex);
        }
		return jsonData;
	}

	/**
	 * Loads the row whose AMOUNT_ID matches billOtherAmountId, replaces its description and cost
	 * (rounded as in addOtherAmounts), and saves it. When no row matches, an empty object is
	 * returned with no resultMsg.
	 */
	JSONObject updateOtherAmount(final JSONObject data){
		JSONObject jsonData = new JSONObject();
		try
		{
			Long billOtherAmountId = data.getLong("billOtherAmountId");
			Criteria criteria = new Criteria(Column.getColumn("BillingOtherAmounts", "AMOUNT_ID"), billOtherAmountId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("BillingOtherAmounts", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("BillingOtherAmounts");
				row.set("AMOUNT_DESC", data.getString("otherAmountDesc"));
				BigDecimal cost = new BigDecimal(data.getString("otherAmountCost"));
				cost = cost.setScale(2, BigDecimal.ROUND_UP);
				row.set("COST", cost);
				
				dataObject.updateRow(row);
				SyMUtil.getPersistence().update(dataObject);
				jsonData = new JSONObject();
				jsonData.put("amount_id",row.get("AMOUNT_ID"));
				jsonData.put("amount_desc",row.get("AMOUNT_DESC"));
				jsonData.put("cost",row.get("COST"));
				if (((BigDecimal)row.get("COST")).compareTo(BigDecimal.ZERO)<0){
					jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.update_discounts_success", new Object[0]));
				} else {
					jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.update_extra_charges_success", new Object[0]));
				}
			}
		}catch (DataAccessException daex) {
			logger.log(Level.WARNING, "DataAccessException updateOtherAmount : " + daex);
		}catch (JSONException jex) {
			logger.log(Level.WARNING, "JSONException updateOtherAmount : " + jex);
        }catch (Exception ex) {
			logger.log(Level.WARNING, "Exception updateOtherAmount - I18N: " + ex);
        }
		return jsonData;
	}

	 /**
	  * The message is chosen from the row's cost before the row is deleted. The result flag is
	  * true after a delete and false when no row matched. An exception after the message is set
	  * returns resultMsg without a result key.
	  */
	 JSONObject deleteOtherAmount (Long billOtherAmountId) {
		Criteria criteria = new Criteria(Column.getColumn("BillingOtherAmounts", "AMOUNT_ID"), billOtherAmountId, QueryConstants.EQUAL);
		JSONObject jsonData = new JSONObject();
		try
		{
			DataObject dataObject = SyMUtil.getPersistence().get("BillingOtherAmounts", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("BillingOtherAmounts");
				if (((BigDecimal)row.get("COST")).compareTo(BigDecimal.ZERO)<0){
					jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.delete_discounts_success", new Object[0]));
				} else {
					jsonData.put("resultMsg", I18N.getMsg("dc.msp.billing.delete_extra_charges_success", new Object[0]));
				}
				dataObject.deleteRow(row);
				SyMUtil.getPersistence().update(dataObject);
				jsonData.put("result", true);
			}else {
				jsonData.put("result", false);
			}
		}catch (DataAccessException daex) {
            logger.log(Level.WARNING, "BillingOtherAmountsHandler -  deleteOtherAmount - DataAccessException : ",daex);
        }catch (JSONException jex) {
            logger.log(Level.WARNING, "BillingOtherAmountsHandler -  deleteOtherAmount - JSONException : ",jex);
        }catch (Exception ex) {
            logger.log(Level.WARNING, "BillingOtherAmountsHandler -  deleteOtherAmount - Exception I18N: ",ex);
        }
		return jsonData;
	}

	
	/**
	 * Builds one JSON object per row of the bill with id, description and cost. The array is empty
	 * when the bill has none or the read fails.
	 */
	public JSONArray getOtherAmountsforBillId(final Long billId) {
		JSONArray jsonArray = new JSONArray();
		try
		{
			Criteria criteria = new Criteria(new Column("BillingOtherAmounts", "BILL_ID"), billId, 0);
			DataObject dataObject = SyMUtil.getPersistence().get("BillingOtherAmounts", criteria);

			if (dataObject != null && !dataObject.isEmpty())
			{
				final Iterator rows = dataObject.getRows("BillingOtherAmounts");
				while (rows.hasNext())
				{
					final JSONObject jsonObject = new JSONObject();

					Row row = (Row) rows.next();
					jsonObject.put("amount_id", row.get("AMOUNT_ID"));
					jsonObject.put("amount_desc", row.get("AMOUNT_DESC"));
					jsonObject.put("cost", row.get("COST"));
					jsonArray.put(jsonObject);
				}
			}
		}
		catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "BillingOtherAmountsHandler - getOtherAmountsforBillId - DataAccessException : ",ex);
        }
		catch (JSONException ex) {
			logger.log(Level.SEVERE, "BillingOtherAmountsHandler - getOtherAmountsforBillId - JSONException: ",ex);
        }
		return jsonArray;
	}
	
	/**
	 * The total starts at 0.00 and adds every row's COST, so charges and discounts net out. For
	 * example, 10.00 and -2.50 give 7.50. A bill with no rows, or a failed read, yields 0.00.
	 */
	public BigDecimal getOtherAmountsTotalforBillId(final Long billId) {
		BigDecimal total = BigDecimal.ZERO;
		total = total.setScale(2, BigDecimal.ROUND_UP);
		try
		{
			Criteria criteria = new Criteria(new Column("BillingOtherAmounts", "BILL_ID"), billId, 0);
			DataObject dataObject = SyMUtil.getPersistence().get("BillingOtherAmounts", criteria);
			
			if (dataObject != null && !dataObject.isEmpty())
			{
				final Iterator rows = dataObject.getRows("BillingOtherAmounts");
				while (rows.hasNext())
				{
					Row row = (Row) rows.next();
					total = total.add((BigDecimal)row.get("COST"));
				}
			}
		}
		catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "BillingOtherAmountsHandler - getOtherAmountsTotalforBillId - DataAccessException : ",ex);
        }
		return total;
	}

	/**
	 * Counts distinct AMOUNT_ID values for the bill in the database rather than loading the rows;
	 * any failure returns 0.
	 */
	int getOtherAmountsCount (final Long billId) {
		int noOfAmounts = 0;
		try
		{
			SelectQuery billOtherAmountCountQuery = new SelectQueryImpl(Table.getTable("BillingOtherAmounts"));
			Criteria criteria = new Criteria(Column.getColumn("BillingOtherAmounts", "BILL_ID"), billId, QueryConstants.EQUAL);
			billOtherAmountCountQuery.setCriteria(criteria);
			billOtherAmountCountQuery.addSelectColumn(new Column("BillingOtherAmounts", "AMOUNT_ID").distinct().count());
			noOfAmounts = DBUtil.getRecordCount(billOtherAmountCountQuery);
		
		}catch (Exception e)
		{
			logger.log(Level.WARNING, "BillingOtherAmountsHandler - getOtherAmountsCount :  ",e);
		}
		return noOfAmounts;
	}
}
