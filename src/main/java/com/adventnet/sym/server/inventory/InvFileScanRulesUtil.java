/*
 * Manages file scan rules kept across four tables: InvFileScanRules holds one row per rule,
 * InvFileTypes holds one row per extension, InvFileScanRulesToFileTypesRel links the two, and
 * InvFileScanRulesExtn holds each rule's extensions joined into one comma separated string. The
 * add and update methods first persist the rule and extension rows. They then call the populator,
 * which reads those rows back to rebuild the InvFileScanRulesExtn string, so the populator must
 * run after the rows are stored. Each write path ends by regenerating the client rules JSON
 * through InvFileScanUtil. The read methods filter rules and extensions by customer.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * InvFileScanRulesUtil is used for add new File Scan rules and
 * get existing rules with details.
 */
public class InvFileScanRulesUtil 
{

	
	/**
	 * Shared by every method for both the direct logger.log call and the SyMLogger helpers.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");
	/**
	 * Passed as the class name to every SyMLogger.error and debug call.
	 */
	private static String sourceClass = "InvFileScanRulesUtil";

	/**
	 * Lazily created by getInstance; only the instance methods (getExistingRules,
	 * getExisistingExtensionList, getRulesDetails) need it, since the rest are static.
	 */
	private static InvFileScanRulesUtil RulesUtil = null;

	/**
	 * Private so that callers obtain the shared object through getInstance.
	 */
	private InvFileScanRulesUtil(){
		
	}

	public static InvFileScanRulesUtil getInstance()
	{
		// The first call creates the instance and later calls return the same object.
		if( RulesUtil == null)
		{
			RulesUtil = new InvFileScanRulesUtil();
		}
		return RulesUtil;

	}

	/**
	 * Builds the comma separated list of file extensions for a rule
	 * @param RuleID
	 * @return comma separated file extensions, or an empty string
	 */
	public static String invFileExtentionExtractorForPopulator(Long RuleID){


		// Starts empty, so a rule with no linked extensions, or a failed query, yields an empty
		// string.
		String FileExtensionList = "";

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvFileTypes"));
		// The inner join keeps only file types linked to a rule, and the criteria below narrows
		// them to this RuleID.
		selectQuery.addJoin(new Join("InvFileTypes", "InvFileScanRulesToFileTypesRel", new String[] { "FILE_TYPE_ID" }, new String[] { "FILE_TYPE_ID" }, Join.INNER_JOIN));		
		selectQuery.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_EXTENSION"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"), RuleID, QueryConstants.EQUAL));

		try {
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

			if(!dataObject.isEmpty())
			{
				Iterator iterator = dataObject.getRows("InvFileTypes");
				while (iterator.hasNext()){                         
					Row row = (Row)iterator.next();
					// Each extension is followed by ", ", so rows ".txt" and ".log" build ".txt,
					// .log, " before trimming.
					FileExtensionList += row.get("FILE_EXTENSION")+", ";

				}

			}}

		catch (Exception e) {
			// A failure is only logged; the method still returns whatever was collected before it,
			// trimmed below.
			logger.log(Level.SEVERE, "Data access exception occurred in invFileExtentionExtractorForPopulator");
		}

		// drop the trailing ", "
		if (FileExtensionList!= null && FileExtensionList.length() > 0) {
			// Removes the last two characters, turning ".txt, .log, " into ".txt, .log"; this
			// relies on every appended value ending in ", ".
			FileExtensionList = FileExtensionList.substring(0, FileExtensionList.length() - 2);
		}
		return FileExtensionList;


	}
	
	/**
	 * Populate all the File Scan Rules to DB
	 * @throws DataAccessException 
	 */
	
	public static void invFileExtentionRulepopulator() throws DataAccessException
		{
		// With no customer and no rule filter the query has no criteria, so every rule's
		// InvFileScanRulesExtn row is rebuilt.
		invFileExtentionRulepopulator(null,null);
		}

	/**
	 * Refreshes the cached extension string for the selected rules. Both filters are optional and
	 * are ANDed when both are given.
	 */
	public static void invFileExtentionRulepopulator(Long customerID,Long ruleID) throws DataAccessException{

		SelectQuery fetchrulelist =  new SelectQueryImpl(Table.getTable("InvFileScanRules"));
		fetchrulelist.addSelectColumn(new Column(null, "*"));
		// A left join, so rules that have no InvFileScanRulesExtn row yet are still returned and
		// get one created below.
		fetchrulelist.addJoin(new Join("InvFileScanRules", "InvFileScanRulesExtn", new String[] { "RULE_ID" }, new String[] { "RULE_ID" }, Join.LEFT_JOIN));
		Criteria criteria = null;
		if(ruleID!=null){
			criteria = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"), ruleID, QueryConstants.EQUAL);
		}
		if(customerID!=null){
			Criteria customerIDCri = new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			criteria =(criteria==null)?customerIDCri:criteria.and(customerIDCri);
		}
		fetchrulelist.setCriteria(criteria);
		DataObject ruleidobject = SyMUtil.getPersistence().get(fetchrulelist);
		

		if(!ruleidobject.isEmpty()){

			Iterator ruleiterator = ruleidobject.getRows("InvFileScanRules");

			while(ruleiterator.hasNext()){
				Row ruleRow = (Row)ruleiterator.next();

				Long RuleID = (Long)ruleRow.get("RULE_ID");
				// The lookup runs against the already fetched DataObject, not the database, so
				// each rule is matched to its own joined extension row.
				Row fileScanRulesExtnRow = ruleidobject.getRow("InvFileScanRulesExtn",new Criteria(Column.getColumn("InvFileScanRulesExtn", "RULE_ID"),RuleID,QueryConstants.EQUAL));
				if (fileScanRulesExtnRow == null)
				{
					fileScanRulesExtnRow = new Row("InvFileScanRulesExtn");
					fileScanRulesExtnRow.set("RULE_ID",RuleID);
					// Each rule costs one extra query, because the extension string comes from
					// invFileExtentionExtractorForPopulator.
					fileScanRulesExtnRow.set("FILE_EXTENSION",invFileExtentionExtractorForPopulator(RuleID));
					ruleidobject.addRow(fileScanRulesExtnRow);
				}
				else{
					fileScanRulesExtnRow.set("FILE_EXTENSION",invFileExtentionExtractorForPopulator(RuleID));
					ruleidobject.updateRow(fileScanRulesExtnRow);
				}
			}

			// New and changed InvFileScanRulesExtn rows are written together in a single update
			// call once the loop ends.
			SyMUtil.getPersistence().update(ruleidobject);

		}

	}


	/**This method adds a new rule with its file extensions and then populates the InvFileScanRulesExtn table for it.
	 * @throws Exception 
	 */

	public static String addRuletoDB(Long customerID, String rulesMode, String ruleName, String fileExtension,	String handlerName) throws Exception {

		// Passed to SyMLogger so that logged errors name this method.
		String sourceMethod = "addRuletoDB";
		String operationMessage = "";
		try {
				DataObject dObj = SyMUtil.getPersistence().constructDataObject();

				// Whitespace is stripped before splitting, so " .txt , .log" becomes ".txt,.log"
				// and then [".txt", ".log"]. An empty input still splits into one empty element.
				fileExtension = fileExtension.replaceAll("\\s+", "");			
				String[] fileExtensionArray = fileExtension.split(",");

				// ADDED_BY and ADDED_TIME are set here; UpdateRuletoDB writes the MODIFIED_
				// columns instead.
				Row Rulesrow = new Row("InvFileScanRules"); 
				Rulesrow.set("RULE_NAME", ruleName);
				Rulesrow.set("ADDED_BY", handlerName);
				Rulesrow.set("ADDED_TIME", System.currentTimeMillis());
				Rulesrow.set("CUSTOMER_ID",customerID);
				dObj.addRow(Rulesrow);

				for (int i=0; i < fileExtensionArray.length; i++)
				{

					Row fileTypesRow = new Row("InvFileTypes");
					fileTypesRow.set("FILE_EXTENSION",fileExtensionArray[i]);
					dObj.addRow(fileTypesRow);

					Row fileScanRulesToFileTypesRelRow = new Row("InvFileScanRulesToFileTypesRel");
					// The link row takes RULE_ID and FILE_TYPE_ID from the Row objects before
					// anything is stored. All three kinds of row are then persisted together by
					// the single add call below.
					fileScanRulesToFileTypesRelRow.set("RULE_ID",Rulesrow.get("RULE_ID"));
					fileScanRulesToFileTypesRelRow.set("FILE_TYPE_ID",fileTypesRow.get("FILE_TYPE_ID"));
					dObj.addRow(fileScanRulesToFileTypesRelRow);

				}

				SyMUtil.getPersistence().add(dObj);
				// Must follow the add, because the populator reads the new relationship rows back
				// to build this rule's extension string.
				invFileExtentionRulepopulator(null,(Long)Rulesrow.get("RULE_ID"));
				InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
				// The result string is kept in a local variable of this call.
				operationMessage = "Success";
				

			}
		
		catch(Exception ex){

			// Every exception is caught here, so callers get "Failed" instead of a thrown
			// exception. This includes a failure in the populator or JSON step after the rows were
			// already added.
			operationMessage = "Failed";
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
		}

	return operationMessage;

	}

	/**
	 * This method is used to update the existing RuleName and its file extensions
	 * @param ruleID
	 * @param rulesMode
	 * @param ruleName
	 * @param fileExtension
	 * @param handlerName
	 * @return
	 * @throws Exception
	 */
	public static String UpdateRuletoDB(Long ruleID, String rulesMode, String ruleName, String fileExtension,	String handlerName) throws Exception {

		// Passed to SyMLogger so that logged errors name this method.
		String sourceMethod = "UpdateRuletoDB";
		String operationMessage = "";
		try {
				DataObject dObj = SyMUtil.getPersistence().constructDataObject();

				// Splits the extensions exactly as addRuletoDB does.
				fileExtension = fileExtension.replaceAll("\\s+", "");			
				String[] fileExtensionArray = fileExtension.split(",");
				
				// Renames the rule and records who changed it and when; only the row whose RULE_ID
				// matches is updated.
				UpdateQuery uq = new UpdateQueryImpl("InvFileScanRules");
				uq.setUpdateColumn("RULE_NAME",ruleName);
				uq.setUpdateColumn("MODIFIED_BY",handlerName);
				uq.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
				Criteria c = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"), ruleID, QueryConstants.EQUAL);
				uq.setCriteria(c);
				SyMUtil.getPersistence().update(uq);

				
				// Collects the ids of the file types currently linked to the rule so that their
				// InvFileTypes rows can be deleted before the new list is added.
				Criteria FileTypeCriteria = new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"),ruleID,QueryConstants.EQUAL,false);
				DataObject FileTypeIDDO  = SyMUtil.getPersistence().get("InvFileScanRulesToFileTypesRel", FileTypeCriteria);
				ArrayList fileTypeIDArray = new ArrayList();
				if(!FileTypeIDDO.isEmpty()){
					Iterator FileTypeiterator = FileTypeIDDO.getRows("InvFileScanRulesToFileTypesRel");
					while(FileTypeiterator.hasNext()){
						Row FileTypeIDRow = (Row) FileTypeiterator.next();
						fileTypeIDArray.add((Long)FileTypeIDRow.get("FILE_TYPE_ID"));
					}
				}
				
				DeleteQuery deleteQuery = new DeleteQueryImpl("InvFileTypes");
				// Deletes exactly the InvFileTypes rows gathered above, by id.
				Criteria deleteCriteria = new Criteria(new Column("InvFileTypes", "FILE_TYPE_ID"), fileTypeIDArray.toArray(), QueryConstants.IN);
				deleteQuery.setCriteria(deleteCriteria);
				SyMUtil.getPersistence().delete(deleteQuery);

				for (int i=0; i < fileExtensionArray.length; i++)
				{

					Row fileTypesRow = new Row("InvFileTypes");
					fileTypesRow.set("FILE_EXTENSION",fileExtensionArray[i]);
					dObj.addRow(fileTypesRow);

					Row fileScanRulesToFileTypesRelRow = new Row("InvFileScanRulesToFileTypesRel");
					// Unlike addRuletoDB, the existing ruleID is used directly because the rule
					// row already exists.
					fileScanRulesToFileTypesRelRow.set("RULE_ID",ruleID);
					fileScanRulesToFileTypesRelRow.set("FILE_TYPE_ID",fileTypesRow.get("FILE_TYPE_ID"));
					dObj.addRow(fileScanRulesToFileTypesRelRow);

				}

				SyMUtil.getPersistence().add(dObj);
				// Rebuilds only this rule's InvFileScanRulesExtn string from the rows just added.
				invFileExtentionRulepopulator(null,ruleID);
				InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
				operationMessage = "Success";
				

			}
		
		catch(Exception ex){

			// As in addRuletoDB, exceptions are logged and turned into "Failed" rather than
			// thrown.
			operationMessage = "Failed";
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
		}

	return operationMessage;

	}


	/**
	 * @param customerID
	 * @return list of Rules Name 
	 * @throws Exception
	 */
	public ArrayList getExistingRules(Long customerID) throws Exception{
		
		// A null criteria makes getRulesFromDataObject return the name of every rule for the
		// customer.
		return getRulesFromDataObject(getExistingRulesFromDB(customerID), null);
	}
	
	/**
	 * @param customerID
	 * @param ruleID 
	 * @return list of Rules Name 
	 * @throws Exception
	 */
	public ArrayList getExistingRules(Long customerID, Long ruleID) throws Exception{
		// Filters the customer's rules in memory. The result holds the rule's name only if that
		// rule belongs to the customer, and is empty otherwise.
		Criteria criteria = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"),ruleID, QueryConstants.EQUAL);
		return getRulesFromDataObject(getExistingRulesFromDB(customerID), criteria);
	}
	
	/**
	 * @param customerID
	 * @return DO of all the RULES
	 * @throws Exception
	 */
	private DataObject getExistingRulesFromDB(Long customerID) throws Exception{
		// Selects only RULE_ID and RULE_NAME, which is all that getRulesFromDataObject reads.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("InvFileScanRules"));
		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_NAME"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		return SyMUtil.getPersistence().get(selectQuery);
	}
	
	/**
	 * @param dataObject
	 * @param criteria
	 * @return Array list of Rules Name
	 * @throws DataAccessException
	 */
	private ArrayList getRulesFromDataObject(DataObject dataObject, Criteria criteria) throws DataAccessException{
		ArrayList ExistingRuleslist = new ArrayList();
		// The criteria is applied to rows already in the DataObject; passing null returns all of
		// them.
		Iterator iter =dataObject.getRows("InvFileScanRules",criteria);
		while(iter.hasNext()){
			Row r = (Row)iter.next();
			// Adds names in the order the DataObject returns its rows; no duplicates are removed.
			ExistingRuleslist.add(r.get("RULE_NAME"));
		}
		return ExistingRuleslist;
	}
	
	
	/**
	 * @param customerID
	 * @return DataObject of Extensions
	 * @throws DataAccessException
	 */
	private DataObject getExtensionsFromDB(Long customerID) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("InvFileTypes"));
		// The two inner joins reach InvFileScanRules so that extensions can be filtered by the
		// owning rule's customer.
		selectQuery.addJoin(new Join("InvFileTypes", "InvFileScanRulesToFileTypesRel", new String[] { "FILE_TYPE_ID" }, new String[] { "FILE_TYPE_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("InvFileScanRulesToFileTypesRel", "InvFileScanRules", new String[] { "RULE_ID" }, new String[] { "RULE_ID" }, Join.INNER_JOIN));
		selectQuery.addSelectColumn(new Column("InvFileTypes", "FILE_TYPE_ID"));
		selectQuery.addSelectColumn(new Column("InvFileTypes", "FILE_EXTENSION"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		return SyMUtil.getPersistence().get(selectQuery);
	}
	
	
	/**
	 * @param dataObject
	 * @param criteria
	 * @return list of file extensions
	 * @throws DataAccessException
	 */
	private ArrayList getExtensionsFromDO(DataObject dataObject, Criteria criteria) throws DataAccessException{
		
		ArrayList ExtensionList = new ArrayList();
		// A null criteria returns every InvFileTypes row in the DataObject.
		Iterator iter =dataObject.getRows("InvFileTypes",criteria);
		
		while(iter.hasNext()){
			Row row = (Row)iter.next();
			// An extension used by several rules appears once per InvFileTypes row, so the list
			// can hold duplicates.
			ExtensionList.add(row.get("FILE_EXTENSION"));
		}
	return ExtensionList;
	
	}
	
	/**
	 * @param customerID
	 * @return list of file extensions used by the customer's rules
	 * @throws Exception
	 */
	public ArrayList getExisistingExtensionList(Long customerID ) throws Exception{
		// Returns every extension used by any of the customer's rules.
		return getExtensionsFromDO(getExtensionsFromDB(customerID),null);
	}
	
	/**
	 * Returns the customer's extensions minus those of ruleId, reusing the comma string from
	 * invFileExtentionExtractorForPopulator.
	 */
	public ArrayList getExisistingExtensionList(Long customerID, Long ruleId) throws Exception{
		ArrayList ExtensionList = getExtensionsFromDO(getExtensionsFromDB(customerID),null);
		String FileExtensions = invFileExtentionExtractorForPopulator(ruleId);
		// The extractor joins with ", ", so the spaces are stripped before splitting on commas.
		FileExtensions = FileExtensions.replaceAll("\\s+", "");
		String[] FileExtensionArray = FileExtensions.split(",");
		for(int i=0;i<FileExtensionArray.length;i++){
			// ArrayList.remove(Object) drops only the first match. For example, [".txt", ".log",
			// ".txt"] with the rule's ".txt" becomes [".log", ".txt"], so another rule's copy
			// stays.
			ExtensionList.remove(FileExtensionArray[i]);
			
		}
		return ExtensionList;
	}
	
	
	/*
	 * @return Hashtable with Rules details.
	 */
	public Hashtable getRulesDetails(Long ruleID){

		String sourceMethod = "getRulesDetails";
		// A Hashtable is used, which rejects null keys and values; any null put below throws and
		// ends the try block.
		Hashtable RulesTabDet = new Hashtable();
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Get Rules for Rule ID : "+ruleID);

		try{	

			SelectQuery query = new SelectQueryImpl(new Table("InvFileScanRules"));
			query.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_ID"));
			query.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_NAME"));
			Criteria criteria = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"),ruleID, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);

			// Takes the single row matched by RULE_ID. If none is found, using it below throws,
			// and the exception is logged.
			Row r = dobj.getRow("InvFileScanRules");

			RulesTabDet.put("RULE_ID", r.get("RULE_ID"));
			RulesTabDet.put("RULE_NAME", r.get("RULE_NAME"));
			// FILE_EXTENSION is the comma separated string, not a list, in the same ", " format
			// the extractor builds.
			String FileExtensions = invFileExtentionExtractorForPopulator(ruleID);
			RulesTabDet.put("FILE_EXTENSION", FileExtensions);


		}
		catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception :", ex);
		}

		// After an exception the table holds only the keys put before it failed, and may be empty.
		return RulesTabDet;
	}

	
	/**
	 * @param ruleidArray
	 * @param action
	 * @param handlerName
	 * @param loginID
	 * @param customerID
	 * @return
	 */
	public static String modifyRule(Long[] ruleidArray,String action,String handlerName, Long loginID, Long customerID){
		
			// Passed to SyMLogger so that logged errors name this method.
			String sourcemethod = "modifyRule";
			String operationMessage = "";
		
			// The three action checks are separate ifs rather than else-ifs, and each is matched
			// ignoring case. An action matching none of them returns the empty string.
			if(action.equalsIgnoreCase("dc.js.inv.swm.ENABLE_RULE_SUCC")){
		
			Boolean RuleEnabled = true;
			UpdateQuery uq = new UpdateQueryImpl("InvFileScanRules");
			uq.setUpdateColumn("IS_RULE_ENABLED",RuleEnabled);
			uq.setUpdateColumn("MODIFIED_BY",handlerName);
			uq.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
			// The IN criteria applies the change to every rule in ruleidArray with one update
			// query.
			Criteria c = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"), ruleidArray,QueryConstants.IN);
			uq.setCriteria(c);
			try{
				SyMUtil.getPersistence().update(uq);
				// "Success" is set before the JSON and event log steps. If either of them throws,
				// the result changes to "Failed" even though the update was already done.
				operationMessage = "Success";
				InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
				// Rule names are looked up by id and used in the event log text.
				String ruleNames=InvDBUtil.getInstance().getRuleNamesForRuleID(ruleidArray);
				String remarksArgs="File scan enabled for the rules "+ruleNames;
				InvUtil.addEventLog(EventConstant.FILE_SCAN_RULE_ENABLED, customerID, remarksArgs, remarksArgs);
				}
			catch(Exception e){
				SyMLogger.error(logger, sourceClass, sourcemethod, "Exception :", e);
				operationMessage = "Failed";
			}}


			if(action.equalsIgnoreCase("dc.js.inv.swm.DISABLE_RULE_SUCC")){
			// Mirrors the enable branch, with IS_RULE_ENABLED set to false and the disabled event
			// constant.
			Boolean RuleEnabled = false;
			UpdateQuery uq = new UpdateQueryImpl("InvFileScanRules");
			uq.setUpdateColumn("IS_RULE_ENABLED",RuleEnabled);
			uq.setUpdateColumn("MODIFIED_BY",handlerName);
			uq.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
			Criteria c = new Criteria(Column.getColumn("InvFileScanRules", "RULE_ID"), ruleidArray,QueryConstants.IN);
			uq.setCriteria(c);
			try{
				SyMUtil.getPersistence().update(uq);
				operationMessage = "Success";
				InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
					
				String ruleNames=InvDBUtil.getInstance().getRuleNamesForRuleID(ruleidArray);
				// Rule names are looked up by id and used in the event log text.
				String remarksArgs=" File scan disabled for the rules "+ruleNames;
				InvUtil.addEventLog(EventConstant.FILE_SCAN_RULE_DISABLED, customerID, remarksArgs, remarksArgs);
			}
			catch(Exception e){
				SyMLogger.error(logger, sourceClass, sourcemethod, "Exception :", e);
				operationMessage = "Failed";
			}

			}

			if(action.equalsIgnoreCase("dc.js.inv.swm.DELETE_RULE_SUCC")){

				try{
						// Each rule's linked InvFileTypes rows are deleted one rule at a time, and
						// the rule rows are deleted together after the loop.
						for(int i=0;i<ruleidArray.length;i++){
							

							// The same lookup as in UpdateRuletoDB: it collects this rule's file
							// type ids for deletion.
							Criteria FileTypeCriteria = new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"),ruleidArray[i],QueryConstants.EQUAL,false);
							DataObject FileTypeIDDO  = SyMUtil.getPersistence().get("InvFileScanRulesToFileTypesRel", FileTypeCriteria);
							ArrayList fileTypeIDArray = new ArrayList();
							if(!FileTypeIDDO.isEmpty()){
								Iterator FileTypeiterator = FileTypeIDDO.getRows("InvFileScanRulesToFileTypesRel");
								while(FileTypeiterator.hasNext()){
									Row FileTypeIDRow = (Row) FileTypeiterator.next();
									fileTypeIDArray.add((Long)FileTypeIDRow.get("FILE_TYPE_ID"));
								}
							}
							
							DeleteQuery deleteQuery = new DeleteQueryImpl("InvFileTypes");
							Criteria deleteCriteria = new Criteria(new Column("InvFileTypes", "FILE_TYPE_ID"), fileTypeIDArray.toArray(), QueryConstants.IN);
							deleteQuery.setCriteria(deleteCriteria);
							SyMUtil.getPersistence().delete(deleteQuery);
							operationMessage = "Success";
							// The names are read while the InvFileScanRules rows still exist,
							// since those rows are deleted only after the loop.
							String ruleNames=InvDBUtil.getInstance().getRuleNamesForRuleID(ruleidArray);
							String remarksArgs="File scan with following rules are removed "+ruleNames;
							InvUtil.addEventLog(EventConstant.FILE_SCAN_RULE_REMOVED, customerID, remarksArgs, remarksArgs);

						}

                        DeleteQuery ruledeletequery = new DeleteQueryImpl("InvFileScanRules");
                        // Deletes all the selected rules in one query using the IN criteria.
                        Criteria ruledeleteCriteria = new Criteria(new Column("InvFileScanRules", "RULE_ID"), ruleidArray, QueryConstants.IN);
                        ruledeletequery.setCriteria(ruledeleteCriteria);
                        SyMUtil.getPersistence().delete(ruledeletequery);
                        // The client JSON is regenerated only once all deletes have succeeded. A
                        // failure before this point leaves it unchanged and reports "Failed".
                        InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();

                        }

                catch(Exception ex){
                	SyMLogger.error(logger, sourceClass, sourcemethod, "Exception :", ex);
                	operationMessage = "Failed";}

                }

		// The result is "Success", "Failed", or the empty string when no action matched.
		return operationMessage;

    }}
