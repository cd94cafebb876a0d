/*
 * Keeps software metering rules, their links to each customer's inventory software, and each
 * customer's metering settings in the database, and turns agent usage reports into per-user,
 * per-computer and per-rule totals. Every change to rules or settings ends in
 * updateSWMeteringRulesXML, which rewrites the customer's swmeter-rules.xml from the enabled links
 * and the settings row, then refreshes metadata. populateSummary runs the usage pipeline in a
 * fixed order: store user-level usage, roll it up per computer, roll that up per rule and
 * customer, then prune old usage rows. Other methods serve lookups for the rule screens, such as
 * software lists, predefined default rules and counts. The class holds no instance state; all
 * shared state lives in the database tables and inventory parameters.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class InvSWMeteringUtil {
	 private static Logger logger = Logger.getLogger("InventoryLog");
	 /**
	  * Class label passed to every SyMLogger call, alongside the per-method sourceMethod string.
	  */
	 private static String sourceClass = "InvSWMeteringUtil";
	 /**
	  * Lazily created instance handed out by getInstance; with no instance fields, any instance
	  * behaves the same.
	  */
	 private static InvSWMeteringUtil swmUtil = null;
	 private InvSWMeteringUtil(){}
	 
	 public static InvSWMeteringUtil getInstance(){
		 if(swmUtil==null){
			 swmUtil = new InvSWMeteringUtil();
		 }
		 return swmUtil;
	 }
	 
	 /**
	  * Adds or updates the table passed as parameter with the values in the hashtable. primaryKeyVals are objects which 
	  * identify the row to be created/updated.
	  * @param tableName - table to be updated/created
	  * @param values - columns with their values to be updated.
	  * @param primaryKeyVals- columns with their values including the primary key of the table.
	  * @param returnColumn - column name whose value will be returned for the created/updated record. Can be null.
	  * @return Object returnColumn value
	  */ 
	 public Object addOrUpdateSWMTable(String tableName, Hashtable values, Hashtable primaryKeyVals,String returnColumn){
			String sourceMethod = "addOrUpdateSWMTable";
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Starting to populate for table : "+tableName);
			Criteria criteria = null;
			DataObject dobj = null;
			Row row = null;
			Object id = null;
			try {
				Object value = null;
				SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
				// Every entry of primaryKeyVals becomes an equality condition and the conditions
				// are ANDed; with an empty key table no condition is set on the query at all.
				List primaryKeys = getKeys(tableName,primaryKeyVals);
				for (int pks = 0; pks < primaryKeys.size(); pks++){
					String key = (String)primaryKeys.get(pks);
					value = primaryKeyVals.get(key);
					if(criteria == null)
						criteria = new Criteria(Column.getColumn(tableName, key),value,QueryConstants.EQUAL,false);
					else
						criteria = criteria.and(new Criteria(Column.getColumn(tableName, key),value,QueryConstants.EQUAL));
				}
				query.setCriteria(criteria);
				// All columns are selected so the fetched row holds every column when the update
				// branch modifies it.
				query.addSelectColumn(Column.getColumn(null, "*"));
				SyMLogger.debug(logger, sourceClass,sourceMethod, "Query constructed is : "+query);
				dobj = DataAccess.get(query);
				// For rule definitions the caller's values table itself is changed: MODIFIED_TIME
				// is stamped on both insert and update, so a caller that reuses the table sees the
				// added keys.
				if(tableName.equalsIgnoreCase("AppDefinitionDetails"))
					values.put("MODIFIED_TIME", System.currentTimeMillis());
				// No row matched the key, so a new row is built from values only; key columns must
				// also be present in values, because primaryKeyVals is not copied into the row.
				if (dobj.isEmpty()) {
					if(tableName.equalsIgnoreCase("AppDefinitionDetails"))
					{
						values.put("ADDED_TIME", System.currentTimeMillis()); 
						// ADDED_BY falls back to MODIFIED_BY, then to "--"; for example with no
						// ADDED_BY and MODIFIED_BY set to 12, the stored value becomes the text
						// "12" after String.valueOf.
						Object addedBy = values.get("ADDED_BY")==null ? (values.get("MODIFIED_BY")!=null? values.get("MODIFIED_BY"):"--") : values.get("ADDED_BY");
						addedBy = String.valueOf(addedBy);
						values.put("ADDED_BY", addedBy);
					}
					row = new Row(tableName);
					row = populateValues(row, tableName, values);
					dobj.addRow(row);
					DataAccess.add(dobj);
					if(tableName.equalsIgnoreCase("AppDefinitionDetails"))
						SyMLogger.debug(logger, sourceClass, sourceMethod, "New Software Metering rule "+values.get("DEFINITION_NAME")+" has been created for metering "+values.get("FILE_NAME"));
					// The requested column is read back from the data object after the add, which
					// is how addOrUpdateRules receives APP_DEFINITION_ID.
					if (returnColumn != null) {
						id = dobj.getFirstRow(tableName).get(returnColumn);
					}
				}else {
					// Only the first matching row is rewritten, even if the key conditions match
					// several rows.
					row = dobj.getFirstRow(tableName);
					row = populateValues(row, tableName, values);
					dobj.updateRow(row);
					DataAccess.update(dobj);
					if(tableName.equalsIgnoreCase("AppDefinitionDetails"))
						SyMLogger.debug(logger, sourceClass, sourceMethod,"Software Metering rule "+values.get("DEFINITION_NAME")+" has been updated");
					if (returnColumn != null) {
						id = dobj.getFirstRow(tableName).get(returnColumn);
					}
				}
			} catch (Exception ex) {
				// Failures are logged and not rethrown; the caller receives null unless the id was
				// read before the failure.
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating for table \""+tableName+"\"", ex);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "ID returning is : "+id);
			return id;
	 }
	 
	 /**
	  * Gets the keys from the hashtable and returns a list of String
	  * @param tableName
	  * @param primaryKeyVals
	  * @return List of Strings of hashtable keys
	  */
	 public List getKeys(String tableName, Hashtable primaryKeyVals){
			String sourceMethod = "getKeys";
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Getting keys for table : "+tableName);
			
			// Keys come out in Hashtable enumeration order, not insertion order; a null table
			// throws inside the try and yields an empty list.
			ArrayList list = new ArrayList();
			try {
				Enumeration enume = primaryKeyVals.keys();
				while(enume.hasMoreElements()){
					list.add(enume.nextElement());
				}
			
			} catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching keys for table \""+tableName+"\"", ex);
			}
			return list;
	 }
	 
	 /**
	  * Populates the given row with the given values. 
	  * @param row
	  * @param tableName
	  * @param valueTable
	  * @return Row
	  */
	 public Row populateValues(Row row, String tableName, Hashtable valueTable){
			String sourceMethod = "populateValues";
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Populating values for table : "+tableName);

			String key = null;
			ArrayList list = new ArrayList();
			try {
				// Each key is used as a column name; a key that is not a String fails the cast,
				// which stops the loop with the row partly set, and that row is still returned.
				list = (ArrayList) getKeys(tableName,valueTable);
				for (int q = 0; q < list.size(); q++) {
					key = (String) list.get(q);
					Object value = valueTable.get(key);
					row.set(key, value);
				}
			} catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating values for table \""+tableName+"\"", ex);
			}
			return row;
	 } 
		public ArrayList getExistingRules(Long customerID){
			String sourceMethod = "getExistingRules";
			DataObject dobj = null;
			ArrayList list = new ArrayList();
			try{
				
				SelectQuery query = new SelectQueryImpl(new Table ("AppDefinitionDetails"));
				// The inner join on APP_DEFINITION_ID leaves out definitions that have no link row
				// for this customer, so only this customer's rule names are collected; on error
				// the names gathered so far are returned.
				Join join = new Join("AppDefinitionDetails", "AppDefDetailsToCustomerRel",new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN);
				query.addJoin(join);
				query.addSelectColumn(Column.getColumn(null, "*"));
				Criteria crit = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				query.setCriteria(crit);
				dobj = DataAccess.get(query);
				Row r = null;
				Iterator iter = dobj.getRows("AppDefinitionDetails");
				while(iter.hasNext()){
					r = (Row)iter.next();
					list.add(r.get("DEFINITION_NAME"));
				}
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
			}
			return list;
		}
		public void addOrUpdateRules(Hashtable values, Long customerID, String isUpdate, Object[] swID){
			String sourceMethod = "addOrUpdateRules";
			Hashtable pks = new Hashtable();
			Long defnID=0L;
			try{
				//Adding or updating definition details table
				pks.put("DEFINITION_NAME", values.get("DEFINITION_NAME"));
				// Definitions are identified by DEFINITION_NAME alone, so saving an existing name
				// updates that rule instead of creating a second one.
				defnID = (Long)addOrUpdateSWMTable("AppDefinitionDetails", values, pks,"APP_DEFINITION_ID");
				
				//Adding or updating relation with software table
				if(isUpdate.equalsIgnoreCase("false")){
					updateDefToSWRelTable(defnID, customerID, swID);
				}
				//Updating XML with new rules.
				updateSWMeteringRulesXML(customerID);
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
			}
			
		}
		public void updateDefToSWRelTable(Long defnID, Long customerID, Object[] swID){
			String sourceMethod = "updateDefToSWRelTable";
			Hashtable pks = null;
			try{
				// One link row per software id; because the same table serves as values and key,
				// an existing (definition, customer, software) row is matched and rewritten
				// unchanged, so repeated calls create no duplicates. A null array throws and is
				// logged.
				for(int q=0;q<swID.length;q++){
					pks = new Hashtable();
					pks.put("APP_DEFINITION_ID", defnID);
					pks.put("CUSTOMER_ID", customerID);
					pks.put("SOFTWARE_ID", swID[q]);
					addOrUpdateSWMTable("AppDefDetailsToCustomerRel", pks, pks, null);
				}
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
			}
			
		}
		public void updateSWMeteringRulesXML(Long customerID)  {
			String sourceMethod = "updateSWMeteringRulesXML";
			OutputStream outStream = null;
			try{
				// For customer 5 the path is <client data
				// dir>/5/inventory/swmetering/swmeter-rules.xml.
				String XMLPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + File.separator + "inventory" + File.separator + "swmetering" + File.separator + "swmeter-rules.xml";
				
				SelectQuery sq = new SelectQueryImpl(new Table("AppDefDetailsToCustomerRel"));
				Join join  = new Join("AppDefDetailsToCustomerRel", "AppDefinitionDetails",new String[]{"APP_DEFINITION_ID"},new String[]{"APP_DEFINITION_ID"},Join.INNER_JOIN);
				sq.addJoin(join);
		 		sq.addSelectColumn(Column.getColumn(null, "*"));
		 		// Only enabled links (APP_DEFINITION_STATUS true) of this customer are exported,
		 		// each joined with its definition, so disabling a rule drops it from the file.
		 		Criteria c1 = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_STATUS"), true, QueryConstants.EQUAL);
		 		Criteria c2 = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		 		c1 = c1.and(c2);
		 		sq.setCriteria(c1);
		 		DataObject dobj = DataAccess.get(sq);
		 		
		 		//Getting the settings for this customer from InvSWMeteringSettings table
		 		c1 = new Criteria(Column.getColumn("InvSWMeteringSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		 		DataObject settingsDO = DataAccess.get("InvSWMeteringSettings", c1);
		 		// The settings row is merged in so the same XML also carries the customer's
		 		// IS_METERING_ENABLED flag.
		 		dobj.merge(settingsDO);
		 		SyMLogger.debug(logger, sourceClass, sourceMethod, "Select query : "+RelationalAPI.getInstance().getSelectSQL(sq));
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "DO in generate XML for software metering : "+dobj);
	        	
				// The old file is removed first; the new content is produced by
				// Do2XmlConverter.transform writing the merged data object to the same path.
				ApiFactory.getFileAccessAPI().deleteFile(XMLPath);
				outStream = ApiFactory.getFileAccessAPI().writeFile(XMLPath);

	        	Do2XmlConverter.transform(dobj, XMLPath, true);
				// Relative form of the same folder, under client-data, used when registering the
				// file in the master repository.
				String directory=("client-data")+File.separator+customerID+File.separator+"inventory"+File.separator+"swmetering";
				InvUtil.updateMetaData("swmeter-rules", customerID);
				DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swmeter-rules",directory, "swmeter-rules.xml", DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerID);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Master meta data updated..");
				
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
				return;
			}finally{
				// The finally block runs on success and also after the catch's return, so the
				// stream is closed and metadata regenerated either way.
				try {
					if(outStream!=null)
					outStream.close();
					DCMetaDataUtil.getInstance().generateMetaData();
				} catch (IOException ex) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
				}catch (Exception ex) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream/generating meta data", ex);
				}
				SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully created swmeter-rules.xml");
			}
			
		}
		public void modifyRules(String[] ids, String action, Long customerID, Long loginId){
			String sourceMethod = "modifyRules";
			SelectQuery query = null;
			DataObject dobj = null;
			Row row = null;
			boolean status = false;
		    SyMLogger.debug(logger, sourceClass, sourceMethod, "Inside Modify Rules.. To be changed to "+action);
		    try{
		    	
		    	query = new SelectQueryImpl(new Table("AppDefDetailsToCustomerRel"));
		    	query.addSelectColumn(Column.getColumn(null, "*"));
		    	// ids are matched with IN on APP_DEFINITION_ID and limited to customerID, so links
		    	// of the same rule for other customers are left alone.
		    	Criteria c1 = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), ids, QueryConstants.IN);
		    	Criteria c2 = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		    	Criteria criteria = c1.and(c2);
		    	query.setCriteria(criteria);
		    	dobj = DataAccess.get(query);
		    	// Names are read before any delete, so the event text can still name the rules
		    	// being removed.
		    	String ruleNames =  InvDBUtil.getInstance().getMeteringRuleNames(ids);
		    	
		    	if("dc.js.inv.swm.DELETE_RULE_SUCC".equalsIgnoreCase(action))//Deleting the selected rules from the Rules summary.
		    	{
		    		ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt","SW_Metering_Delete_Rules");
		    		// Only this customer's link rows are deleted; the AppDefinitionDetails rows
		    		// themselves stay in place.
		    		DataAccess.delete("AppDefDetailsToCustomerRel", criteria);
					SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully deleted the Software Metering rule(s)");
					String remarksArgs ="Software metering rule removed for "+ruleNames;
					InvUtil.addEventLog(EventConstant.METERING_RULE_REMOVED, customerID,remarksArgs,remarksArgs);
		    	}
		    	else//Enabling/disabling the selected rules from the Rules summary.
		    	{
		    		// status stays false for any action other than the enable key, so every action
		    		// that is neither delete nor enable disables the selected rules.
		    		if("dc.js.inv.swm.ENABLE_RULE_SUCC".equalsIgnoreCase(action)){
		    			String remarksArgs ="Software metering rule enabled for "+ruleNames;
		    			InvUtil.addEventLog(EventConstant.METERING_RULE_ENABLED, customerID,remarksArgs,remarksArgs);
		    			status = true;}
		    		else { 
		    			String remarksArgs ="Software metering rule disabled for "+ruleNames;
		    			InvUtil.addEventLog(EventConstant.METERING_RULE_DISABLED, customerID,remarksArgs,remarksArgs);
		    		}
		    		// Every loaded link row, one per definition-software pair, gets the same
		    		// status, and all are written back in one update.
		    		Iterator iter = dobj.getRows("AppDefDetailsToCustomerRel");
		    		while(iter.hasNext()){
			 			row = (Row)iter.next();
			 			row.set("APP_DEFINITION_STATUS", status);
			 			SyMLogger.debug(logger, sourceClass, sourceMethod, "status changed to "+status+" for row : "+row);
			 			dobj.updateRow(row);	
			 		}
			 		DataAccess.update(dobj);
		    	}
		    	
		    	// Runs after delete, enable and disable alike, so the exported file follows the
		    	// new link state.
		    	updateSWMeteringRulesXML(customerID);
		    	
		    	
		    }catch(Exception ex){
		    	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
		    }
		}
		public String getRuleName(Long appDefID){
			// "-" is returned when no definition has this id or the lookup fails.
			String ruleName = "-";
			DataObject dataObject = null;
			try {
				dataObject = DataAccess.get("AppDefinitionDetails" , new Criteria(Column.getColumn("AppDefinitionDetails", "APP_DEFINITION_ID"), appDefID, QueryConstants.EQUAL));
				if(!dataObject.isEmpty()){
					Row row = dataObject.getRow("AppDefinitionDetails");
					ruleName = row.get("DEFINITION_NAME").toString();
				}
			}
			catch(DataAccessException e){
				e.printStackTrace();
			}
			return ruleName;
		}
		public Hashtable getRulesDetails(Long appDefId, String type){
			String sourceMethod = "getRulesDetails";
			DataObject dobj = null;
			Row r = null;
			Hashtable defTabCol = new Hashtable();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Get Rules for Rule ID : "+appDefId);
			try{
				SelectQuery query = new SelectQueryImpl(new Table("AppDefinitionDetails"));
				// A non-null type of any value adds the run totals; the inner join means a
				// definition without a summary row returns no row.
				if(type!=null) query.addJoin(new Join("AppDefinitionDetails", "InvSWMeteringRulesSummary",new String[]{"APP_DEFINITION_ID"},new String[]{"APP_DEFINITION_ID"}, Join.INNER_JOIN));
				query.addSelectColumn(Column.getColumn(null, "*"));
				Criteria crit = new Criteria(Column.getColumn("AppDefinitionDetails", "APP_DEFINITION_ID"), appDefId, QueryConstants.EQUAL);
				query.setCriteria(crit);
				dobj = DataAccess.get(query);
				r = dobj.getFirstRow("AppDefinitionDetails");
				// Each text column goes through the JavaScript encodeURIComponent function, so
				// spaces and reserved characters come back percent-encoded, for example "My App"
				// becomes "My%20App"; if no JavaScript engine is available the engine is null and
				// the call fails, which is logged.
				ScriptEngine jsEngine = new ScriptEngineManager().getEngineByName("JavaScript");
				defTabCol.put("PRODUCT_NAME", ((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String)r.get("PRODUCT_NAME")));
				defTabCol.put("DEFINITION_NAME",((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String)r.get("DEFINITION_NAME")));
				defTabCol.put("FILE_NAME", ((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String) r.get("FILE_NAME")));
				defTabCol.put("ORIGINAL_FILE_NAME", ((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String) r.get("ORIGINAL_FILE_NAME")));
				defTabCol.put("FILE_VERSION", ((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String) r.get("FILE_VERSION")));
				defTabCol.put("COMMENTS", ((Invocable)jsEngine).invokeFunction("encodeURIComponent", (String) r.get("COMMENTS")));
				if(type!=null){
					r = dobj.getFirstRow("InvSWMeteringRulesSummary");
					Long runTime = (Long) r.get("TOTAL_RUN_TIME");
					// TOTAL_RUN_TIME is in seconds: 93784 gives h = 26, d = 1, then h = 2, m =
					// 184, min = 3, sec = 4, formatted as "01 days, 02 hours, 03minutes".
					int h = (int)(runTime/(3600)),d = h/24;
					h = h%24;
					int m = (int)(runTime%3600);
					int min = m / 60; 
					int sec = m % 60;
					String colValue = String.format("%02d",d);
					colValue = colValue+" days, "+String.format("%02d",h);
					colValue = colValue+" hours, "+String.format("%02d",min);
					colValue = colValue+"minutes";
					defTabCol.put("TOTAL_RUN_TIME",colValue);
					defTabCol.put("TOTAL_RUN_COUNT",r.get("TOTAL_RUN_COUNT"));
				}
			}catch(Exception ex){
				// On any failure the entries added so far are returned, possibly none.
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
			}
			return defTabCol;
		}
		public boolean populateSummary(DataObject dobj, Long resID ){
			String sourceMethod = "populateSummary";
			boolean updated = false;
			try{
				// The order matters: each step reads what the previous one wrote, from user-level
				// usage to per-computer totals to per-rule totals, and pruning comes last.
				HashSet appDefinitionIds = populateSWUsageAndSummaryData(dobj, resID);
				generateComputerSummary(resID);
				generateRulesSummary(appDefinitionIds);
				removeOlderRecords(resID);
				
				// Reached only if no exception escapes; the summary steps log most of their own
				// errors, so false mostly signals a failure in pruning or an unchecked error from
				// the first step.
				updated = true;
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
			}
			return updated;
		}
		private void removeOlderRecords(Long resID) throws DataAccessException{
			// A missing parameter is stored as 90 so later runs read the same retention period.
			String daysToMaintain = InvDBUtil.getInstance().getInvParameter("METERING_DAYS_TO_MAINTAIN");
			if(daysToMaintain==null){
				InvDBUtil.getInstance().updateInvParameter("METERING_DAYS_TO_MAINTAIN", "90");
				daysToMaintain = "90";
			}
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(new Date(System.currentTimeMillis()));
			// Subtracting from DATE relies on the lenient Calendar rolling back across months: on
			// the 10th with 90 days the field becomes -80 and resolves to the day 90 days earlier,
			// same time of day.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-Integer.parseInt(daysToMaintain));
			Long timeToDelete = calendar.getTimeInMillis();
			// Deletes this resource's usage rows whose LAST_USED in milliseconds is at or before
			// the cutoff; summary tables are not pruned here.
			DataAccess.delete("InvSoftwareMeteringUsage", new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), timeToDelete, QueryConstants.LESS_EQUAL).and(new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "RESOURCE_ID"), resID, QueryConstants.EQUAL)));
		}
		
		private HashSet populateSWUsageAndSummaryData(DataObject agentData, Long resourceID){
			String sourceMethod = "populateSWUsageAndSummaryData";
			HashSet appDefIds = new HashSet();
			try {
				DataObject softareMeteringDO = null;
				
					// Working set for this resource: its metering users, the computer's system
					// users, and its stored user summaries and usage rows, so matches below are
					// found in memory and everything is saved in one update at the end.
					softareMeteringDO = new WritableDataObject();
					
					softareMeteringDO.merge(getSoftwareMeteringUsersData(resourceID));
					
					softareMeteringDO.merge(getSystemUsersData(resourceID));
					
					Criteria resourceCriteria = new Criteria(Column.getColumn("InvSoftwareMeteringUserUsageSummary",
							"RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
					softareMeteringDO.merge(DataAccess.get("InvSoftwareMeteringUserUsageSummary", resourceCriteria));
					Criteria usageCriteria = new Criteria(Column.getColumn("InvSoftwareMeteringUsage",
							"RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
					softareMeteringDO.merge(DataAccess.get("InvSoftwareMeteringUsage", usageCriteria));
				
				//Consuming UserAppUsageSummary from Agent
				
				Iterator appUsageSummaryRows  = agentData.getRows("InvAppDefinitionUsageSummary");
				
				//Processing UserAppUsageSummary from Agent 
				while(appUsageSummaryRows.hasNext()){
					Row appSummaryRowFromAgent = (Row)appUsageSummaryRows.next(); 
					// APP_DEFINITION_ID and USER_SID are read with toString, so a missing value
					// throws; only DataAccessException is caught here, so such errors reach
					// populateSummary.
					Long appDefinitionID =  Long.parseLong(appSummaryRowFromAgent.get("APP_DEFINITION_ID").toString());
					String userSID = appSummaryRowFromAgent.get("USER_SID").toString();
					//Finding or Creating UserRow corresponding to the User in SoftwareMeteringUsers Table.
					Row userRow = getUserRow(resourceID, userSID, softareMeteringDO, agentData);
					// Agent rows whose SID matches no known or reported user are skipped.
					if(userRow == null) continue;
				
					// Populate data from Agent Row into map
					HashMap mapForNewRow = new HashMap();
					mapForNewRow.put("RESOURCE_ID", resourceID);
					mapForNewRow.put("APP_DEFINITION_ID",appDefinitionID);
					mapForNewRow.put("USER_COMPONENT_ID", userRow.get("COMPONENT_ID"));
					// The agent reports LAST_USED in seconds and it is stored in milliseconds,
					// e.g. 1500 becomes 1500000.
					mapForNewRow.put("LAST_USED",Long.parseLong(appSummaryRowFromAgent.get("LAST_USED").toString())*1000);
					// The agent's totals replace the stored values rather than being added to
					// them.
					mapForNewRow.put("TOTAL_RUN_COUNT", appSummaryRowFromAgent
							.get("TOTAL_RUN_COUNT"));
					mapForNewRow.put("TOTAL_RUN_TIME", appSummaryRowFromAgent
							.get("TOTAL_RUN_TIME"));
					// TOTAL_DENIED_COUNT is always written as 0 from this path.
					mapForNewRow.put("TOTAL_DENIED_COUNT", 0);
					mapForNewRow.put("FILE_VERSION", appSummaryRowFromAgent
							.get("FILE_VERSION"));
					mapForNewRow.put("PRODUCT_NAME", appSummaryRowFromAgent
							.get("PRODUCT_NAME"));
					mapForNewRow.put("PRODUCT_VERSION",
							appSummaryRowFromAgent.get("PRODUCT_VERSION"));
					mapForNewRow.put("UPDATED_TIME", System.currentTimeMillis());
					
					//Checking for presence of row defined by App Definition and User
					Row newAppSummaryRow =null;
					if (!userRow.get("COMPONENT_ID").getClass().toString()
							.contains("UniqueValueHolder"))// skip the lookup when the user row is not yet saved (its id is still a UniqueValueHolder).
					{
						Criteria criteria = new Criteria(Column.getColumn("InvSoftwareMeteringUserUsageSummary",
								"APP_DEFINITION_ID"), appDefinitionID,
								QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria(Column.getColumn(
								"InvSoftwareMeteringUserUsageSummary",
								"USER_COMPONENT_ID"), userRow
								.get("COMPONENT_ID"), QueryConstants.EQUAL));
						// The stored user summary row is found by definition and user component
						// together, one row per user per rule on this resource.
						newAppSummaryRow = softareMeteringDO.getRow(
								"InvSoftwareMeteringUserUsageSummary", criteria);
					}
					//If Row is not already present, create new row.
					if(newAppSummaryRow == null)
					{
						newAppSummaryRow = new Row("InvSoftwareMeteringUserUsageSummary");
						newAppSummaryRow.setAll(mapForNewRow);
						softareMeteringDO.addRow(newAppSummaryRow);
					}
					else //update existing row.
					{
						newAppSummaryRow.setAll(mapForNewRow);
						softareMeteringDO.updateRow(newAppSummaryRow);
					}
					// Only definitions seen in the summary rows are returned, so
					// generateRulesSummary refreshes those rules.
					appDefIds.add(appDefinitionID);
				}
				
				Iterator appUsageRows  = agentData.getRows("InvAppDefinitionUsage");
				
				//Processing UserAppUsage from Agent 
				while (appUsageRows.hasNext()) {
					Row appUsageRowFromAgent = (Row) appUsageRows.next();
				
					String userSID = appUsageRowFromAgent.get("USER_SID")
							.toString();
					Row userRow = getUserRow(resourceID, userSID,
							softareMeteringDO, agentData);
					// Same user resolution as above; a user first met here is added to the working
					// set and reused by later rows with the same SID.
					if(userRow == null) continue;
				
					// Populate Data from Agent Row into map
					HashMap mapForNewRow = new HashMap();
					mapForNewRow.put("RESOURCE_ID", resourceID);
					mapForNewRow.put("APP_DEFINITION_ID",
							appUsageRowFromAgent.get("APP_DEFINITION_ID"));
					mapForNewRow.put("USER_COMPONENT_ID", userRow
							.get("COMPONENT_ID"));
					mapForNewRow.put("LAST_USED",
							Long.parseLong(appUsageRowFromAgent.get("LAST_USED")
									.toString()) * 1000);
					mapForNewRow.put("TOTAL_RUN_COUNT", appUsageRowFromAgent
							.get("TOTAL_RUN_COUNT"));
					mapForNewRow.put("TOTAL_RUN_TIME", appUsageRowFromAgent
							.get("TOTAL_RUN_TIME"));
					mapForNewRow.put("TOTAL_DENIED_COUNT", 0);
					mapForNewRow.put("FILE_VERSION", appUsageRowFromAgent
							.get("FILE_VERSION"));
					mapForNewRow.put("PRODUCT_NAME", appUsageRowFromAgent
							.get("PRODUCT_NAME"));
					mapForNewRow.put("PRODUCT_VERSION", appUsageRowFromAgent
							.get("PRODUCT_VERSION"));
					mapForNewRow.put("UPDATED_TIME", System
							.currentTimeMillis());

					// Checking for data stored already present in database.
					Row newAppUsageRow = null;
					if (!userRow.get("COMPONENT_ID").getClass().toString()
							.contains("UniqueValueHolder"))// skip the lookup when the user row is not yet saved (its id is still a UniqueValueHolder).
					{
						Criteria criteria = new Criteria(Column.getColumn("InvSoftwareMeteringUsage",
								"APP_DEFINITION_ID"), appUsageRowFromAgent
								.get("APP_DEFINITION_ID"), QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria(Column.getColumn(
								"InvSoftwareMeteringUsage", "USER_COMPONENT_ID"),
								userRow.get("COMPONENT_ID"),
								QueryConstants.EQUAL));
						newAppUsageRow = softareMeteringDO.getRow(
								"InvSoftwareMeteringUsage", criteria);
					}
					// If row data was not present, add it to data object which
					// will be added in database using persistence API.
				
					if (newAppUsageRow == null) {
						
						newAppUsageRow = new Row("InvSoftwareMeteringUsage");
						newAppUsageRow.setAll(mapForNewRow);
						softareMeteringDO.addRow(newAppUsageRow);
					
						// A new row needs no update call, so the loop moves on to the next agent
						// row.
						continue;
					}
				
					// If row data was already present, update it.
					newAppUsageRow.setAll(mapForNewRow);
					softareMeteringDO.updateRow(newAppUsageRow);
				
				}
				// One persistence update writes the new user rows together with the summary and
				// usage rows that refer to them.
				SyMUtil.getPersistence().update(softareMeteringDO);
			} catch (DataAccessException dae) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while populating software metering usage and summary data :", dae);
			}
			return appDefIds;
		}
		
		private Row getUserRow(Long resourceID, String userSID,
				DataObject softareMeteringDO, DataObject agentData)
				throws DataAccessException {
			// Resolution order: an existing metering user in the working set, then a system user
			// of this computer, then the agent's WMIData row; the first match wins.
			Row userrow = softareMeteringDO.getRow("InvSoftwareMeteringUsers",
					new Criteria(Column
							.getColumn(
									"InvSoftwareMeteringUsers",
									"SID"), userSID,
									QueryConstants.EQUAL, false));
			//userRow found, return userrow
			if (userrow != null)
				return userrow;

			// If Row for user was not already present, find from
			// SystemUSersTable
			Row systemUserRow = softareMeteringDO.getRow("InvSystemUsers",
					new Criteria(
							Column.getColumn("InvSystemUsers",
									"SID"), userSID,
							QueryConstants.EQUAL, false));
			
			//If userRow not found, create new userRow and add it to the Data object.
			if (systemUserRow != null) {
				// A user found among system users gets a new metering user row, added to the
				// working set so later agent rows with this SID find it in the first lookup.
				userrow = new Row("InvSoftwareMeteringUsers");
				userrow.set("RESOURCE_ID", resourceID);
				userrow.set("USER_NAME", systemUserRow.get("NAME"));
				userrow.set("DOMAIN", systemUserRow
						.get("DOMAIN"));
				userrow.set("SID", systemUserRow.get("SID"));
				userrow.set("FULL_NAME", systemUserRow
						.get("FULL_NAME"));
				softareMeteringDO.addRow(userrow);
				return userrow;
			}
			// If Row for user was not already present, find from
			// WMIDataTable of Agent Data
			Row wmiUserRow = agentData.getRow("WMIData", new Criteria(Column
					.getColumn("WMIData", "USER_SID"), userSID,
					QueryConstants.EQUAL, false));

			//If userRow not found, create new userRow and add it to the Data object.
			if (wmiUserRow != null) {
				// From WMIData, DOMAIN comes from DOMAIN_NAME and FULL_NAME is filled with
				// USER_NAME.
				userrow = new Row("InvSoftwareMeteringUsers");
				userrow.set("RESOURCE_ID", resourceID);
				userrow.set("USER_NAME", wmiUserRow
						.get("USER_NAME"));
				userrow.set("DOMAIN", wmiUserRow
						.get("DOMAIN_NAME"));
				userrow.set("SID", wmiUserRow.get("USER_SID"));
				userrow.set("FULL_NAME", wmiUserRow
						.get("USER_NAME"));
				softareMeteringDO.addRow(userrow);
				return userrow;
			}

			// null tells both loops in populateSWUsageAndSummaryData to skip the agent row.
			return null;
		}

		private DataObject getSoftwareMeteringUsersData(Long resourceID)
				throws DataAccessException {
			DataObject meteringUserDO = DataAccess.get("InvSoftwareMeteringUsers",
					new Criteria(Column.getColumn("InvSoftwareMeteringUsers",
							"RESOURCE_ID"), resourceID,
							QueryConstants.EQUAL));
			return meteringUserDO;
		}

		
		private DataObject getSystemUsersData(Long resourceID)
				throws DataAccessException {
			// System users are keyed by COMPUTER_ID, which holds the same resource id.
			DataObject systemUsersDO = DataAccess.get("InvSystemUsers",
					new Criteria(Column.getColumn("InvSystemUsers",
							"COMPUTER_ID"), resourceID,
							QueryConstants.EQUAL));
			return systemUsersDO;
		}

		
		private long getUserResourceID(String userName, String domain) {
			// -1 means no Resource row matched the name, domain and resource type, or the lookup
			// failed.
			long userResourceId = -1;

			try {
				Criteria usernameCriteria = new Criteria(Column.getColumn(
						"Resource", "NAME"), userName, QueryConstants.EQUAL,
						false);
				Criteria domainCriteria = new Criteria(Column.getColumn(
						"Resource", "DOMAIN_NETBIOS_NAME"), domain,
						QueryConstants.EQUAL, false);
				Criteria resourceTypeCriteria = new Criteria(Column.getColumn(
						"Resource", "RESOURCE_TYPE"),
						Integer.valueOf(2), QueryConstants.EQUAL);

				Criteria criteria = usernameCriteria.and(domainCriteria);
				criteria = criteria.and(resourceTypeCriteria);

				DataObject dobj = DataAccess.get("Resource", criteria);
				if (dobj != null && !dobj.isEmpty()) {
					Row row = dobj.getFirstRow("Resource");
					userResourceId = (Long) row.get("RESOURCE_ID");
				}

			} catch (Exception e) {
				SyMLogger.error(logger,
						sourceClass, "checkIfUserExists",
						"Exception : ", e);
			}
			return userResourceId;

		}
		
		public List getAllSoftwareList(String filterChar,Long customerID,int noOfOS,Long technicianID,int rangeIndex){

			List swList = null;
			String sourceMethod = "getAllSoftwareList";
			// MSP mode or a technician managing all computers lifts the per-technician restriction
			// below.
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
			try{
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
				
				query.addJoin(new Join("InvSW", "InvSWToOSRel", new String[] {
						"SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
						Join.INNER_JOIN));

				Criteria criteria = new Criteria(Column.getColumn("InvSW",
						"CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);

				// Only software linked with OS_PLATFORM 1 and belonging to this customer is
				// listed.
				Criteria osCrit = new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"),1,QueryConstants.EQUAL);
				criteria = criteria.and(osCrit);

				SortColumn sortCol = new SortColumn("InvSW", "DISPLAY_NAME", true);
				query.addSortColumn(sortCol);
				
				query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
				query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
				query.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
				query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

				// An empty filter is the list view: with rangeIndex not -1 a page of 30 distinct
				// rows starting at rangeIndex is returned, otherwise all rows.
				if("".equals(filterChar)){ 			// For List View
					if (rangeIndex != -1) {
						query.setRange(new Range(rangeIndex,
								30));
						query.setDistinct(true);
					}
				}else if(filterChar!=null && (filterChar.length()<3)){ //For Search Filter
					criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar,QueryConstants.STARTS_WITH,false));
				}else{				//For Auto-complete Search Filter
					criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar,QueryConstants.CONTAINS,false));
				}

				// Other technicians only see software recorded for them in InvTechSWSummary.
				if (technicianID != null && !isAdmin && !isMSP) {
					
					query.addJoin(new Join("InvSW", "InvTechSWSummary",
							new String[] { "SOFTWARE_ID" },
							new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
					
					criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary",
							"TECH_ID"), technicianID,QueryConstants.EQUAL));
					
				}
				
				//Hiding Non App Softwares from the list
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(1), QueryConstants.EQUAL));
				
				query.setCriteria(criteria);

				SyMLogger.debug(logger, sourceClass,sourceMethod,"Query for software metering select software list : "+RelationalAPI.getInstance().getSelectSQL(query));

				DataObject dobj = SyMUtil.getPersistence().get(query);
				//If nothing matched a short filter, retry with a "contains" match on the display name
				if (dobj.isEmpty() && (filterChar.length()<3)) {
					criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
					criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar,QueryConstants.CONTAINS,false));
					
					if (technicianID != null && !isAdmin && !isMSP) { 
						criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID,QueryConstants.EQUAL));
					}
					
					query.setCriteria(criteria);
					dobj = SyMUtil.getPersistence().get(query);
				}
				if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
					Iterator iterator = dobj.getRows("InvSW");
					swList = new ArrayList();

					while (iterator.hasNext()) {
						Hashtable<String, Object> swHash = new Hashtable<String, Object>();
						Row row = (Row)iterator.next();
						long swID = (Long) row.get("SOFTWARE_ID");
						String swName = (String) row.get("DISPLAY_NAME");
						String softwareName = (String) row.get("SOFTWARE_NAME");
						String version = (String) row.get("SOFTWARE_VERSION");
						// A display name "Editor" with version "2.1" is listed as "Editor(2.1)";
						// the plain name and version are also kept separately.
						String swDisplayName = swName+"("+version+")";
						swHash.put("SOFTWARE_ID", swID);
						swHash.put("SOFTWARE_NAME", swDisplayName);
						swHash.put("DISPLAY_NAME", swName);
						swHash.put("SOFTWARE_VERSION", version);
						swHash.put("SW_NAME", softwareName);

						swList.add(swHash);
					}
					SyMLogger.debug(logger, sourceClass,sourceMethod,"swList : {0}", new Object[]{swList});
				}
			}
			catch(DataAccessException ex) {
				SyMLogger.error(logger, sourceClass,sourceMethod,"DataAccessException while getting sw info. Rerurning null...", ex);
			}catch(Exception ex) {
				SyMLogger.error(logger, sourceClass,sourceMethod,"Exception while getting sw info. Rerurning null...", ex);
			}
			// null when nothing matched or a lookup failed, not an empty list.
			return swList;
		}
		public List getDefaultRules(String guid,String swName,String swVer){
			String sourceMethod = "getDefaultRules";
			DataObject dobj = null;
			List appDefDetails = new ArrayList();
			try{
				// Detection rules whose name pattern matches swName through LIKE.
				Criteria nameCrit = new Criteria(Column.getColumn("SWDetectionRules", "SW_NAME_CRITERIA"), swName, QueryConstants.LIKE,false);
				
				
				dobj = DataAccess.get("SWDetectionRules", nameCrit);
				int dobjSize = dobj.size("SWDetectionRules");
				SyMLogger.debug(logger, sourceClass, sourceMethod, "crit : "+nameCrit);
				dobj = DataAccess.get("SWDetectionRules", nameCrit);	
				// The version filter applies only when more than one detection rule matched; a
				// single match is kept whatever its version pattern.
				if (!dobj.isEmpty() && dobjSize > 1){
					Iterator itr = dobj.getRows("SWDetectionRules");
					while(itr.hasNext()){
						Row swDetRow = (Row)itr.next();
						String verPattern = (String)swDetRow.get("SW_VERSION_CRITERIA");
						// SW_VERSION_CRITERIA is a regular expression that must match the whole
						// version: "1\..*" keeps "1.5" but drops "2.0"; dropped rows are removed
						// only from the loaded data object.
						Pattern p = Pattern.compile(verPattern);
						Matcher m = p.matcher(swVer);
						boolean b = m.matches();
						if (!b) {
						dobj.deleteRow(swDetRow);
						}
					}
				}
			if(!dobj.isEmpty()){
				Iterator iter = dobj.getRows("SWDetectionRules");
				Row row = null;
				while(iter.hasNext()){
					row = (Row)iter.next();
					Long swDetID = (Long)row.get("SW_DETECTION_ID");
					DataObject dObject = DataAccess.get("SWDetectionRulesToSWRel", new Criteria(Column.getColumn("SWDetectionRulesToSWRel", "SW_DETECTION_ID"), swDetID, QueryConstants.EQUAL,false));
					// Only the first software linked to each detection rule is used to find
					// predefined definitions.
					Long softwareId = (Long) dObject.getFirstRow("SWDetectionRulesToSWRel").get("SOFTWARE_ID");
					DataObject dobj1 = DataAccess.get("PreAppDefToSoftwareRel", new Criteria(Column.getColumn("PreAppDefToSoftwareRel", "PRE_SOFTWARE_ID"), softwareId, QueryConstants.EQUAL,false));
					List appDefIDs = getPreAppDefIDs(dobj1);
					// Each predefined definition tied to that software adds one entry to the
					// result; names can repeat if several detection rules lead to the same
					// definitions.
					DataObject dobj2 = DataAccess.get("PreAppDefinitionDetails", new Criteria(Column.getColumn("PreAppDefinitionDetails", "PRE_APP_DEFINITION_ID"), appDefIDs.toArray(), QueryConstants.IN,false));
					Iterator iterator = dobj2.getRows("PreAppDefinitionDetails");
					
					while(iterator.hasNext()){
						Row row1 = (Row)iterator.next();
						Hashtable defnDetails = new Hashtable();
						defnDetails.put("PRODUCT_NAME", row1.get("PRODUCT_NAME"));
						defnDetails.put("DEFINITION_NAME", row1.get("DEFINITION_NAME"));
						defnDetails.put("FILE_NAME", row1.get("FILE_NAME"));
						defnDetails.put("ORIGINAL_FILE_NAME", row1.get("ORIGINAL_FILE_NAME"));
						defnDetails.put("FILE_VERSION", row1.get("FILE_VERSION"));
						appDefDetails.add(defnDetails);
						}
					}
				}
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting default rules..",ex);
				return appDefDetails;
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "appDefDetails: "+appDefDetails);
			return appDefDetails;
		}
		private List getPreAppDefIDs(DataObject dobj){
			String sourceMethod = "getPreAppDefIDs";
			Row r = null;
			List appDefIDs = new ArrayList();
			try{
				// Collects PRE_APP_DEFINITION_ID from every relation row; on error the ids read so
				// far are returned.
				Iterator iter = dobj.getRows("PreAppDefToSoftwareRel");
				while(iter.hasNext()){
					r = (Row)iter.next();
					Long appDefId = (Long)r.get("PRE_APP_DEFINITION_ID");
					appDefIDs.add(appDefId);
				}
				
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting default rules..",ex);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "appDefIDs: "+appDefIDs);
			return appDefIDs;
		}
		public void generateRulesSummary(HashSet appDefinitionIds){
			String sourceMethod = "generateRulesSummary";
			try{

				// Existing per-rule summary rows for the touched definitions are loaded so each
				// aggregate below updates its row instead of inserting a duplicate.
				DataObject dobj = DataAccess.get("InvSWMeteringRulesSummary", new Criteria (Column .getColumn("InvSWMeteringRulesSummary", "APP_DEFINITION_ID"), appDefinitionIds.toArray(), QueryConstants.IN));
				SelectQuery sq = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsageSummary"));
				sq.addJoin(new Join("InvSoftwareMeteringUsageSummary", "AppDefinitionDetails", new String[] {"APP_DEFINITION_ID"}, new String[] {"APP_DEFINITION_ID"},Join.INNER_JOIN));
				sq.addJoin(new Join("InvSoftwareMeteringUsageSummary", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
				Column appDefinitionID = new Column("InvSoftwareMeteringUsageSummary", "APP_DEFINITION_ID");
				// Counting RESOURCE_ID rows gives, per rule and customer, how many computers have
				// a computer-level summary for that rule.
				Column resourceID = (new Column("InvSoftwareMeteringUsageSummary", "RESOURCE_ID")).count();
				resourceID.setColumnAlias("SWM_DISCOVERED_COUNT");
				Column lastUsed = (new Column("InvSoftwareMeteringUsageSummary", "LAST_USED")).maximum();
				lastUsed.setColumnAlias("LAST_USED");
				Column runCount = (new Column("InvSoftwareMeteringUsageSummary", "TOTAL_RUN_COUNT")).summation();
				runCount.setColumnAlias("TOTAL_RUN_COUNT");
				Column runTime = (new Column("InvSoftwareMeteringUsageSummary", "TOTAL_RUN_TIME")).summation();
				runTime.setColumnAlias("TOTAL_RUN_TIME");
				Column deniedCount = (new Column("InvSoftwareMeteringUsageSummary", "TOTAL_DENIED_COUNT")).summation();
				deniedCount.setColumnAlias("TOTAL_DENIED_COUNT");
				Column fileVersion = (new Column("InvSoftwareMeteringUsageSummary", "FILE_VERSION")).maximum();
				fileVersion.setColumnAlias("FILE_VERSION");
				Column productName = (new Column("InvSoftwareMeteringUsageSummary", "PRODUCT_NAME")).maximum();
				productName.setColumnAlias("PRODUCT_NAME");
				Column productVersion = (new Column("InvSoftwareMeteringUsageSummary", "PRODUCT_VERSION")).maximum();
				productVersion.setColumnAlias("PRODUCT_VERSION");
				Column customerID = (new Column("Resource", "CUSTOMER_ID"));
				sq.addSelectColumn(appDefinitionID);
				sq.addSelectColumn(resourceID);
				sq.addSelectColumn(lastUsed);
				sq.addSelectColumn(runCount);
				sq.addSelectColumn(runTime);
				sq.addSelectColumn(deniedCount);
				sq.addSelectColumn(fileVersion);
				sq.addSelectColumn(productName);
				sq.addSelectColumn(productVersion);
				sq.addSelectColumn(customerID);
				List groupColList = new ArrayList();
				groupColList.add(appDefinitionID);
				groupColList.add(customerID);
				// Grouping by definition and Resource.CUSTOMER_ID yields one total per rule for
				// each customer.
				GroupByClause groupByClause = new GroupByClause(groupColList);
				sq.setGroupByClause(groupByClause);
				sq.setCriteria(new Criteria (Column .getColumn("InvSoftwareMeteringUsageSummary", "APP_DEFINITION_ID"), appDefinitionIds.toArray(), QueryConstants.IN));
				Connection c = null;
				DataSet ds = null;
				try {
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Query String : "+RelationalAPI.getInstance().getSelectSQL(sq));
					c = RelationalAPI.getInstance().getConnection();
					ds = RelationalAPI.getInstance().executeQuery(sq, c);
					// E.g. two computers of one customer with run counts 3 and 4 and LAST_USED
					// 1000 and 2000 give TOTAL_RUN_COUNT 7, LAST_USED 2000 and
					// SWM_DISCOVERED_COUNT 2.
					while(ds.next()) {
						Long appdefID = (Long)ds.getValue("APP_DEFINITION_ID");
						Long cusid = (Long)ds.getValue("CUSTOMER_ID");
						Criteria criteria = new Criteria(Column.getColumn("InvSWMeteringRulesSummary", "APP_DEFINITION_ID"), appdefID, QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria (Column.getColumn("InvSWMeteringRulesSummary", "CUSTOMER_ID"), cusid,  QueryConstants.EQUAL));
						// The existing row is matched on definition and customer, so the stored
						// summary keeps one row per pair.
						Row row = dobj.getRow ("InvSWMeteringRulesSummary", criteria);
						HashMap hashMap = new HashMap();
						hashMap.put("APP_DEFINITION_ID", appdefID);
						hashMap.put("CUSTOMER_ID", cusid);
						hashMap.put("TOTAL_RUN_COUNT", ds.getValue("TOTAL_RUN_COUNT"));
						hashMap.put("TOTAL_RUN_TIME", ds.getValue("TOTAL_RUN_TIME"));
						hashMap.put("LAST_USED", ds.getValue("LAST_USED"));
						hashMap.put("UPDATED_TIME", System.currentTimeMillis());
						hashMap.put("SWM_DISCOVERED_COUNT", ds.getValue("SWM_DISCOVERED_COUNT"));
						if(row==null) {
							row = new Row ("InvSWMeteringRulesSummary");
							row.setAll(hashMap);
							dobj.addRow (row);
						}else{
							row.setAll(hashMap);
							dobj.updateRow(row);
						}
					}
				}
				finally{
					// The DataSet and connection are closed here whether or not reading succeeded.
					try{
						if(ds != null) {
							ds.close();
						}
						if(c != null) {
							c.close();
						}
					}
					catch(Exception exc)
					{
						SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", exc);
					}
				}
				SyMUtil.getInstance();
				SyMUtil.getPersistence().update(dobj);
				// The generation time is recorded only after the summary rows are saved.
				InvDBUtil.getInstance().updateInvParameter("SWM_SUMMARY_GENERATED_AT", System.currentTimeMillis()+"");
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting default rules..",ex);
				
			}
			
		}
		
		public void generateComputerSummary(Long resID){
			String sourceMethod = "generateComputerSummary";
			
			try{
				// Existing computer-level rows for this resource, matched below by definition id.
				DataObject dataObject = DataAccess.get("InvSoftwareMeteringUsageSummary", new Criteria(Column.getColumn("InvSoftwareMeteringUsageSummary", "RESOURCE_ID"), resID, QueryConstants.EQUAL));
				SelectQuery sq = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUserUsageSummary"));
				Column resourceID = new Column("InvSoftwareMeteringUserUsageSummary", "RESOURCE_ID");
				Column appDefinitionID = new Column("InvSoftwareMeteringUserUsageSummary", "APP_DEFINITION_ID");
				Column lastUsed = (new Column("InvSoftwareMeteringUserUsageSummary", "LAST_USED")).maximum();
				lastUsed.setColumnAlias("LAST_USED");
				Column runCount = (new Column("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_COUNT")).summation();
				runCount.setColumnAlias("TOTAL_RUN_COUNT");
				Column runTime = (new Column("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_TIME")).summation();
				runTime.setColumnAlias("TOTAL_RUN_TIME");
				Column deniedCount = (new Column("InvSoftwareMeteringUserUsageSummary", "TOTAL_DENIED_COUNT")).summation();
				deniedCount.setColumnAlias("TOTAL_DENIED_COUNT");
				Column fileVersion = (new Column("InvSoftwareMeteringUserUsageSummary", "FILE_VERSION")).maximum();
				fileVersion.setColumnAlias("FILE_VERSION");
				Column productName = (new Column("InvSoftwareMeteringUserUsageSummary", "PRODUCT_NAME")).maximum();
				productName.setColumnAlias("PRODUCT_NAME");
				Column productVersion = (new Column("InvSoftwareMeteringUserUsageSummary", "PRODUCT_VERSION")).maximum();
				productVersion.setColumnAlias("PRODUCT_VERSION");
				sq.addSelectColumn(resourceID);
				sq.addSelectColumn(appDefinitionID);
				sq.addSelectColumn(lastUsed);
				sq.addSelectColumn(runCount);
				sq.addSelectColumn(runTime);
				sq.addSelectColumn(deniedCount);
				sq.addSelectColumn(fileVersion);
				sq.addSelectColumn(productName);
				sq.addSelectColumn(productVersion);
				List groupColList = new ArrayList();
				groupColList.add(resourceID);
				groupColList.add(appDefinitionID);
				// Grouping by resource and definition merges all users of this computer into one
				// row per rule.
				GroupByClause groupByClause = new GroupByClause(groupColList);
				sq.setCriteria(new Criteria(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "RESOURCE_ID"), resID, QueryConstants.EQUAL));
				sq.setGroupByClause(groupByClause);
				
				Connection c = null;
				DataSet ds = null;
				try {
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Query String : "+RelationalAPI.getInstance().getSelectSQL(sq));
					c = RelationalAPI.getInstance().getConnection();
					ds = RelationalAPI.getInstance().executeQuery(sq, c);
					// E.g. users with run times 120 and 30 for the same rule give TOTAL_RUN_TIME
					// 150, while LAST_USED and the version columns take the maximum.
					while(ds.next()) {
						HashMap hashMap = new HashMap();
						hashMap.put("RESOURCE_ID", ds.getValue("RESOURCE_ID"));
						hashMap.put("APP_DEFINITION_ID", ds.getValue("APP_DEFINITION_ID"));
						hashMap.put("LAST_USED", ds.getValue("LAST_USED"));
						hashMap.put("TOTAL_RUN_COUNT", ds.getValue("TOTAL_RUN_COUNT"));
						hashMap.put("TOTAL_RUN_TIME", ds.getValue("TOTAL_RUN_TIME"));
						hashMap.put("TOTAL_DENIED_COUNT", ds.getValue("TOTAL_DENIED_COUNT"));
						hashMap.put("FILE_VERSION", ds.getValue("FILE_VERSION"));
						hashMap.put("PRODUCT_NAME", ds.getValue("PRODUCT_NAME"));
						hashMap.put("PRODUCT_VERSION", ds.getValue("PRODUCT_VERSION"));
						hashMap.put("UPDATED_TIME", System.currentTimeMillis());
						Long appDefID =  (Long)ds.getValue("APP_DEFINITION_ID");
						// Only the definition id is checked, which is enough because dataObject
						// holds rows for this resource only.
						Row usageSummaryRow = dataObject.getRow("InvSoftwareMeteringUsageSummary",new Criteria(Column.getColumn("InvSoftwareMeteringUsageSummary", "APP_DEFINITION_ID"), appDefID, QueryConstants.EQUAL));
						if(usageSummaryRow==null){
							usageSummaryRow = new Row("InvSoftwareMeteringUsageSummary");
							usageSummaryRow.setAll(hashMap);
							dataObject.addRow(usageSummaryRow);
						}else{
							usageSummaryRow.setAll(hashMap);
							dataObject.updateRow(usageSummaryRow);
						}
					}
				}
				finally{
					try{
						if(ds != null) {
							ds.close();
						}
						if(c != null) {
							c.close();
						}
					}
					catch(Exception exc)
					{
						SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", exc);
					}
				}
				SyMUtil.getInstance();
				// Rows for definitions with no remaining user summaries are left unchanged.
				SyMUtil.getPersistence().update(dataObject);
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting default rules..",ex);
				
			}
		}
		public void updateNewlyAddedRules(Long customerID){
			String sourceMethod = "updateNewlyAddedRules";
			SyMLogger.info(logger, sourceClass, sourceMethod, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			SyMLogger.info(logger, sourceClass, sourceMethod, " UPDATING NEWLY ADDED RULES FOR SOFTWARE METERING "); 
			SyMLogger.info(logger, sourceClass, sourceMethod, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			DataObject dobj = null;
			Row r = null;
			try{
				//Getting last_updated_time for preruledetails table
				String lastUpdated = InvDBUtil.getInstance().getInvParameter("AUTO_ASSIGN_DETAILS_LAST_UPDATED");
				boolean updateDiff = false;
				Long lastUpdatedLong = 0L;
				Criteria crit = null;
				if(lastUpdated!=null){
					updateDiff = true;
					lastUpdatedLong = Long.valueOf(lastUpdated);
					crit = new Criteria(Column.getColumn("PreAppDefinitionDetails", "UPDATED_TIME"), lastUpdatedLong,QueryConstants.GREATER_EQUAL);
				}
				
				dobj = DataAccess.get("PreAppDefinitionDetails", crit);
				List swId = new ArrayList();
				if(!dobj.isEmpty()){
					Iterator iter = dobj.getRows("PreAppDefinitionDetails");
					// The same table is reused for each new rule; every key is rewritten before
					// each call, and addOrUpdateSWMTable adds its time and ADDED_BY keys to it.
					Hashtable preRulesDetails = new Hashtable();
					while(iter.hasNext()){
						r = (Row)iter.next();
						Long appDefID = (Long)r.get("PRE_APP_DEFINITION_ID");
						String preAppDefName = (String) r.get("DEFINITION_NAME");
						// checkForRuleExistence returns 0 when no rule has this name.
						Long appDefnID = checkForRuleExistence(preAppDefName);
						swId = getSoftwareIDForPreAppDef(appDefID,customerID);
						// A rule is created only when the name is new and at least one of this
						// customer's software matches; an existing name with matches only gets new
						// links, and no matches leads to a log line and nothing else.
						if(appDefnID==0 && swId.size()>0){
							preRulesDetails.put("DEFINITION_NAME", preAppDefName);
							preRulesDetails.put("FILE_NAME", r.get("FILE_NAME"));
							preRulesDetails.put("ORIGINAL_FILE_NAME", r.get("ORIGINAL_FILE_NAME"));
							preRulesDetails.put("FILE_VERSION", r.get("FILE_VERSION"));
							preRulesDetails.put("COMPANY_NAME", r.get("COMPANY_NAME"));
							preRulesDetails.put("PRODUCT_NAME", r.get("PRODUCT_NAME"));
							preRulesDetails.put("PRODUCT_VERSION", r.get("PRODUCT_VERSION"));
							preRulesDetails.put("COMMAND_LINE", r.get("COMMAND_LINE"));
							preRulesDetails.put("ADDED_BY", "DC-SYSTEM-USER");
							preRulesDetails.put("COMMENTS", I18N.getMsg("dc.inv.swm.AUTO_ADDED_RULE_DC", new Object[0]) );
							preRulesDetails.put ("POPULATION_MODE",new Integer(0)); // 0 The rule is auto generated
							SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to create definition details for : "+preRulesDetails);
							addOrUpdateRules(preRulesDetails, customerID, "false", swId.toArray());
							SyMLogger.debug(logger, sourceClass, sourceMethod, "successfully created definition details for : "+preRulesDetails);
						}else{
							SyMLogger.debug(logger, sourceClass, sourceMethod, "Rule name already exists : "+preAppDefName); 
							if(swId.size()>0)updateDefToSWRelTable(appDefnID, customerID, swId.toArray()); else SyMLogger.info(logger, sourceClass, sourceMethod, "No Software ID found to MAP");
						}
					}
				}
				// Stored after all definitions are handled, so the next call reads only
				// definitions updated from this moment on; it is not stored when an exception
				// occurs.
				InvDBUtil.getInstance().updateInvParameter("AUTO_ASSIGN_DETAILS_LAST_UPDATED", String.valueOf(System.currentTimeMillis()));
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating newly added rules..",ex);
			}
		}
		public Long checkForRuleExistence(String ruleName){
			String sourceMethod = "checkForRuleExistence";
			DataObject dobj = null;
			Long appDefID = 0L;
			try {
				// The first definition with this name wins; 0 is returned when none exists or the
				// lookup fails.
				dobj = DataAccess.get("AppDefinitionDetails", new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), ruleName, QueryConstants.EQUAL,false));
				if(!dobj.isEmpty())
				{
					appDefID = (Long)dobj.getFirstRow("AppDefinitionDetails").get("APP_DEFINITION_ID");
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Rule already exists for "+ruleName+" :"+appDefID);
				}else{
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Rule "+ruleName+" does not exist.. Returning 0");
				}
			} catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking for rule existence..",ex);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning app defn id : "+appDefID);
			return appDefID;
		}
		private List getSoftwareIDForPreAppDef(Long preAppID,Long customerID){
			String sourceMethod = "getSoftwareIDForPreAppDef";
			List swID = new ArrayList();
			try {
				SelectQuery sq = new SelectQueryImpl(Table.getTable("PreAppDefinitionDetails"));
				sq.addJoin(new Join("PreAppDefinitionDetails", "PreAppDefToSoftwareRel", new String[] {"PRE_APP_DEFINITION_ID"}, new String[] {"PRE_APP_DEFINITION_ID"},Join.INNER_JOIN));
				// Predefined definition to relation to SoftwareDetails, linked where
				// PRE_SOFTWARE_ID equals SOFTWARE_ID.
				sq.addJoin(new Join("PreAppDefToSoftwareRel", "SoftwareDetails", new String[] {"PRE_SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
				sq.addSelectColumn(Column.getColumn(null, "*"));
				Criteria criteria = new Criteria(Column.getColumn("PreAppDefinitionDetails", "PRE_APP_DEFINITION_ID"), preAppID, QueryConstants.EQUAL,false);
				sq.setCriteria(criteria);
				DataObject dobj = DataAccess.get(sq);
				Iterator iter = dobj.getRows("SoftwareDetails");
				Row row = null;
				while(iter.hasNext()){
					row = (Row)iter.next();
					String swName = (String)row.get("SOFTWARE_NAME");
					String swVer = (String)row.get("VERSION");
					// Each predefined software name and version is looked up in this customer's
					// inventory; only ids above 0 are kept.
					Long swid = getSoftwareID(swName,swVer,customerID);
					if(swid > 0)
					swID.add(swid);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched pre defined software list : "+swID);
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw id for pre app defn..",ex);
			}
			return swID;
		}
		public Long getSoftwareID(String softwareName,String version,Long customerID){
			String sourceMethod="getSoftwareID";	
			Long swID = null;
			swID = 0L;
			// Every "x" in the version becomes "*" before it is used as a LIKE pattern, e.g.
			// "10.x" becomes "10.*".
			if(version!=null)
				version = version.replace("x","*");
			try{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software Name : "+softwareName);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Version : "+version);
				
				// With a null version only the name and customer are matched.
				Criteria criteria  = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),softwareName,QueryConstants.LIKE);
				if(version!=null){
					Criteria verCriteria= new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION") , version, QueryConstants.LIKE);
					criteria = criteria.and(verCriteria);
				}

				Criteria custIDCrit = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
				criteria = criteria.and(custIDCrit);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "criteria : "+criteria);
				DataObject dobj= SyMUtil.getPersistence().get("InvSW", criteria);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "dobj : "+dobj);
				if((!dobj.isEmpty()) && dobj.containsTable("InvSW")){
					Row row = dobj.getFirstRow("InvSW");
					swID = (Long) row.get("SOFTWARE_ID");
				}
				// 0 means no matching software; null means the lookup failed; with several matches
				// the first row's id is used.
				return swID;
			}catch(DataAccessException ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting software id for software name : "+softwareName,ex);
				return null;
			}
		}
		public void addOrUpdateSWMSettings(Long customerID, boolean enabled){
			String sourceMethod = "addOrUpdateSWMSettings";
			try{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Received settings for software metering... ");
				Criteria custIDCrit = new Criteria(Column.getColumn("InvSWMeteringSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				DataObject dobj = DataAccess.get("InvSWMeteringSettings", custIDCrit);
				Row row = null;
				// One settings row per customer: created on first save, updated afterwards.
				if(dobj.isEmpty()){
					row = new Row ("InvSWMeteringSettings");
					row.set("CUSTOMER_ID", customerID);
					row.set("IS_METERING_ENABLED", enabled);
					dobj.addRow(row);
					DataAccess.add(dobj);
				}else{
					row = dobj.getFirstRow("InvSWMeteringSettings");
					row.set("IS_METERING_ENABLED", enabled);
					dobj.updateRow(row);
					DataAccess.update(dobj);
				}
				// The XML is regenerated after saving so the exported file carries the new flag.
				updateSWMeteringRulesXML(customerID);
				if(enabled)
					DCEventLogUtil.getInstance().addEvent(EventConstant.SW_METERING_ENABLED, "DC-SYSTEM-USER", null,"desktopcentral.server.inventory.software_metering_enabled", "", false, customerID);
				else
					DCEventLogUtil.getInstance().addEvent(EventConstant.SW_METERING_DISABLED , "DC-SYSTEM-USER", null,"desktopcentral.server.inventory.software_metering_disabled", "", false, customerID);
			}catch(DataAccessException ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while adding/updating software metering settings",ex);
			}
		}
		public Hashtable getSWMSettings(Long customerID){
			String sourceMethod = "getSWMSettings";
			Hashtable settings = new Hashtable();
			try{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Received request for getting software metering settings... ");
				Criteria custIDCrit = new Criteria(Column.getColumn("InvSWMeteringSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				DataObject dobj = DataAccess.get("InvSWMeteringSettings", custIDCrit);
				Row row = null;
				// A customer without a settings row gets one saved with metering enabled, so this
				// read also writes on first use.
				if(dobj.isEmpty()){
					row = new Row ("InvSWMeteringSettings");
					row.set("CUSTOMER_ID", customerID);
					row.set("IS_METERING_ENABLED", true);
					dobj.addRow(row);
					DataAccess.add(dobj);
				}
				row = dobj.getFirstRow("InvSWMeteringSettings");
				settings.put("IS_METERING_ENABLED", row.get("IS_METERING_ENABLED"));
				return settings;
			}catch(DataAccessException ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while adding/updating software metering settings",ex);
				// An empty table signals a failed lookup.
				return new Hashtable();
			}
		}
		public HashMap getSWMSummaryCount(){
			String sourceMethod = "getSWMSummaryCount";
			HashMap<String, Integer> count  = new HashMap();
			try {
				// Uses the customer from CustomerInfoUtil rather than a parameter.
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				DataObject dobj = null;
				
				Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
				dobj = DataAccess.get("AppDefDetailsToCustomerRel", criteria);
				
				// "Rules" counts link rows, one per definition-software pair of this customer.
				count.put("Rules", dobj.size("AppDefDetailsToCustomerRel"));
				// "Summary" counts the definition names returned by getExistingRules for the same
				// customer.
				count.put("Summary", getExistingRules(customerID).size());
				
				return count;
			} catch (DataAccessException ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while adding/updating software metering settings",ex);
				return count;
			}
			
		}
}
