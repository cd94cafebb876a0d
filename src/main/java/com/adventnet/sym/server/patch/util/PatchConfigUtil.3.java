package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import org.json.JSONObject;

/**
 * Stores and reads task execution details, task history, and filter and collection records
 * for patch tasks.
 */
public class PatchConfigUtil {

	/**
	 * Only the properties that are present are written, so on update a missing key keeps the
	 * stored value and never clears it. The casts run before the try block, so a NEXT_RUN_TIME or
	 * LAST_RUN_TIME that is not a Long, or a LAST_RESULT_ID that is not an Integer, throws
	 * ClassCastException to the caller instead of being logged.
	 */
	public void addOrUpdateTaskExecutionDetails(Long taskId, Properties execProp)
	{
		DataObject taskExeDO = null;
		Long nextRunTime = (Long) execProp.get("NEXT_RUN_TIME");
		Long lastRunTime = (Long) execProp.get("LAST_RUN_TIME");
		// Properties.getProperty returns null when the stored value is not a String, so a
		// non-String LAST_RESULT or REMARKS is treated as absent.
		String lastResult = execProp.getProperty("LAST_RESULT");
		Integer lastResultId = (Integer) execProp.get("LAST_RESULT_ID");
		String remarks = execProp.getProperty("REMARKS");
		try {
			taskExeDO = getTaskExeDO(taskId);
			// One TaskExecutionDetails row per task: insert it the first time, otherwise update
			// the existing row in place.
			if(taskExeDO.isEmpty()){
				taskExeDO = SyMUtil.getPersistence().constructDataObject();
				Row taskExecRow = new Row("TaskExecutionDetails");
				taskExecRow.set("TASK_ID", taskId);
				// SCHEDULE_DESC is reset to the same localized message on every call, on both
				// insert and update.
				taskExecRow.set("SCHEDULE_DESC", I18N.getMsg("dc.patch.sommon.APD_SCHEDULED", new Object[0]));
				if(nextRunTime != null){
					taskExecRow.set("NEXT_RUN_TIME", nextRunTime);
				}
				if(lastRunTime != null){
					taskExecRow.set("LAST_RUN_TIME", lastRunTime);
				}
				if(lastResult != null){
					taskExecRow.set("LAST_RESULT", lastResult);
				}
				if(lastResultId != null){
					taskExecRow.set("LAST_RESULT_ID", lastResultId);
				}
				if(remarks != null){
					taskExecRow.set("REMARKS", remarks);
				}
				taskExeDO.addRow(taskExecRow);
				SyMUtil.getPersistence().add(taskExeDO);
			}
			else{
				taskExeDO = getTaskExeDO(taskId);
				Row taskExecRow = taskExeDO.getRow("TaskExecutionDetails");
				taskExecRow.set("SCHEDULE_DESC", I18N.getMsg("dc.patch.sommon.APD_SCHEDULED", new Object[0]));
				if(nextRunTime != null){
					taskExecRow.set("NEXT_RUN_TIME", nextRunTime);
				}
				if(lastRunTime != null){
					taskExecRow.set("LAST_RUN_TIME", lastRunTime);
				}
				if(lastResult != null){
					taskExecRow.set("LAST_RESULT", lastResult);
				}
				if(lastResultId != null){
					taskExecRow.set("LAST_RESULT_ID", lastResultId);
				}
				if(remarks != null){
					taskExecRow.set("REMARKS", remarks);
				}
				taskExeDO.updateRow(taskExecRow);
				SyMUtil.getPersistence().update(taskExeDO);
			}
			// The error code mapping follows the latest call. A missing ERROR_CODE removes any
			// earlier mapping, so callers must pass it again on every run that should keep it.
			Integer errorCode = (Integer) execProp.get("ERROR_CODE");
			if(errorCode != null){
				addOrUpdateTaskToErrCode(taskId, errorCode);
			}
			else{
				delFromTaskToErrCode(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all TaskExecutionDetails rows for the task. An empty DataObject means no row exists
	 * yet.
	 */
	private static DataObject getTaskExeDO(Long taskID) throws Exception
	{
	Criteria crit = new Criteria(Column.getColumn("TaskExecutionDetails","TASK_ID"), taskID, 0);
	DataObject getTaskExeDO = SyMUtil.getPersistence().get("TaskExecutionDetails", crit);
	return getTaskExeDO;
	
	}
   /**
    * When the task's target data carries "allTargets", filters are rebuilt from that target data
    * under the given login. Otherwise the supplied filter DataObjects are copied one by one.
    */
   public void createSameFilterDetails(List filterDOList, Long collectionId, Long taskId, Long loginID)
   {
	JSONObject targetData = null;
		try {
			targetData = TargetGenerationUtil.getTargetData(taskId,"FilterToTask","TASK_ID",true);
			if(targetData.get("allTargets") != null){
				createSameFilterDetails(targetData, collectionId, loginID);
			}
			else{
			createSameFilterDetails(filterDOList,collectionId);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
   /**
    * Each entry of the target list is an Object array whose first element is the filter
    * DataObject. Each filter is linked to the collection and persisted on its own, so a failure
    * stops the loop and leaves the filters already added in place.
    */
   public void createSameFilterDetails(JSONObject targetData, Long collectionId, Long loginID) throws Exception {
		
		List newFilterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData ,loginID , "Computer");
		
		Persistence persistence = SyMUtil.getPersistence();
		try {
		
			for (int i =0; i< newFilterDOList.size();i++) {
				Object[] filterObj = (Object[]) (Object[]) newFilterDOList.get(i);
				DataObject newFilterDO = (DataObject) filterObj[0];
				Row newFilterRow = newFilterDO.getFirstRow("Filter");
				Row collectionRow = new Row("FilterToCollection");
				collectionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
				collectionRow.set("COLLECTION_ID",collectionId);
				// FILTER_INDEX is the 1-based position in the list. For example, the third filter
				// gets 3.
				collectionRow.set("FILTER_INDEX",i+1);
				newFilterDO.addRow(collectionRow);
				persistence.add(newFilterDO);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
   }
	
	/**
	 * Deep-copies each source filter tree (expressions, components, params, values and DNs) into
	 * new rows and attaches each copy to the collection. Only descriptive columns are copied.
	 * Every link column is taken from the new parent row, so the copy never points at the source
	 * filter's rows.
	 */
	public void createSameFilterDetails(List filterDOList, Long collectionId)
	{
		Persistence persistence = SyMUtil.getPersistence();
		try 
		{
		
		for (int i =0; i< filterDOList.size();i++) 
		{
			DataObject filterDO = (DataObject) filterDOList.get(i);
			DataObject newFilterDO = SyMUtil.getPersistence().constructDataObject();
			Row filterRow = filterDO.getFirstRow("Filter");
			Row newFilterRow = new Row("Filter");
			newFilterRow.set("FILTER_TYPE",filterRow.get("FILTER_TYPE"));
			newFilterRow.set("DOMAIN_NETBIOS_NAME",filterRow.get("DOMAIN_NETBIOS_NAME"));
			newFilterRow.set("FILTER_TYPE_VALUE",filterRow.get("FILTER_TYPE_VALUE"));
			newFilterRow.set("BRANCH_LABEL",filterRow.get("BRANCH_LABEL"));
			Iterator it1 = filterDO.getRows("FilterExpression");
			while(it1.hasNext())
			{
				Row filterExpressionRow = (Row)it1.next();
				Row newfilterExpressionRow = new Row("FilterExpression");
				// The new expression row is tied to the new filter's FILTER_ID, not the source
				// one. The source row's IDs are used only to find its children in filterDO.
				newfilterExpressionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
				newfilterExpressionRow.set("FILTER_EXPR_INDEX",filterExpressionRow.get("FILTER_EXPR_INDEX"));
				newfilterExpressionRow.set("FILTER_EXPR_OPERATOR",filterExpressionRow.get("FILTER_EXPR_OPERATOR"));
				newfilterExpressionRow.set("FILTER_EXPRESSION_TYPE",filterExpressionRow.get("FILTER_EXPRESSION_TYPE"));
				newFilterDO.addRow(newfilterExpressionRow);
				Column criteriaColumn1 = Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID");
				// Child rows are looked up by the source expression's id, but they are written
				// against the new expression row's id.
				Criteria criteria1 = new Criteria(criteriaColumn1,filterExpressionRow.get("FILTER_EXPRESSION_ID"), 0);
				Iterator it2  = filterDO.getRows("FilterComponentExpr",criteria1);
				while (it2.hasNext()) {
					Row filterCompRow=	(Row)it2.next();	
					Row newfilterCompRow = new Row("FilterComponentExpr");
					newfilterCompRow.set("FILTER_EXPRESSION_ID",newfilterExpressionRow.get("FILTER_EXPRESSION_ID"));
					newfilterCompRow.set("FILTER_CATEGORY_ID",filterCompRow.get("FILTER_CATEGORY_ID"));
					newfilterCompRow.set("FILTER_CLASS_ID",filterCompRow.get("FILTER_CLASS_ID"));
					newfilterCompRow.set("FILTER_COMP_VALUE",filterCompRow.get("FILTER_COMP_VALUE"));
					newfilterCompRow.set("COMPARATOR",filterCompRow.get("COMPARATOR"));
					newfilterCompRow.set("IS_EXCLUDE",filterCompRow.get("IS_EXCLUDE"));
					newfilterCompRow.set("FILTER_COMP_INDEX",filterCompRow.get("FILTER_COMP_INDEX"));
					newFilterDO.addRow(newfilterCompRow);
					
					Column criteriaColumn2 = Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID");
					Criteria criteria2 = new Criteria(criteriaColumn2,filterCompRow.get("FILTER_COMP_EXPR_ID"), 0);
					Iterator it3  = filterDO.getRows("FilterComponentParams",criteria2);
					while (it3.hasNext()) {
						Row filterCompParamRow =	(Row)it3.next();
						Row newFilterCompParamRow = new Row("FilterComponentParams");
						newFilterCompParamRow.set("FILTER_COMP_EXPR_ID",newfilterCompRow.get("FILTER_COMP_EXPR_ID"));
						newFilterCompParamRow.set("FC_PARAM_NAME",filterCompParamRow.get("FC_PARAM_NAME"));
						newFilterCompParamRow.set("FC_PARAM_VALUE",filterCompParamRow.get("FC_PARAM_VALUE"));
						newFilterDO.addRow(newFilterCompParamRow);
					}
					
					Column criteriaColumn3 = Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID");
					Criteria criteria3 = new Criteria(criteriaColumn3,filterCompRow.get("FILTER_COMP_EXPR_ID"), 0);
					// Values are matched on the source component's FILTER_COMP_EXPR_ID, the same
					// key used for the params above.
					Iterator it6  = filterDO.getRows("FilterComponentValue",criteria3);
					while (it6.hasNext()) {			
						Row filterCompValueRow = (Row)it6.next();;
						Row newfilterCompValueRow = new Row("FilterComponentValue");
						newfilterCompValueRow.set("FILTER_COMP_EXPR_ID",newfilterCompRow.get("FILTER_COMP_EXPR_ID"));
						newfilterCompValueRow.set("DOMAIN_NAME",filterCompValueRow.get("DOMAIN_NAME"));
						newfilterCompValueRow.set("ID",filterCompValueRow.get("ID"));
						newfilterCompValueRow.set("FILTER_COMP_VALUE",filterCompValueRow.get("FILTER_COMP_VALUE"));				
						newFilterDO.addRow(newfilterCompValueRow);
						
						Column criteriaColumn7 = Column.getColumn("FilterCompValueParams", "FILTER_COMP_VALUE_ID");
						// Value params hang off each value row, so they are looked up inside the
						// value loop.
						Criteria criteria7 = new Criteria(criteriaColumn7,filterCompValueRow.get("FILTER_COMP_VALUE_ID"), 0);
						Iterator it7  = filterDO.getRows("FilterCompValueParams",criteria7);
						while (it7.hasNext()) {
							Row filterCompValueParamRow =	(Row)it7.next();
							Row newfilterCompValueParamRow = new Row("FilterCompValueParams");
							newfilterCompValueParamRow.set("FILTER_COMP_VALUE_ID",newfilterCompValueRow.get("FILTER_COMP_VALUE_ID"));
							newfilterCompValueParamRow.set("FILTER_VALUE_PARAM_KEY",filterCompValueParamRow.get("FILTER_VALUE_PARAM_KEY"));
							newfilterCompValueParamRow.set("FILTER_VALUE_PARAM_VALUE",filterCompValueParamRow.get("FILTER_VALUE_PARAM_VALUE"));
							newFilterDO.addRow(newfilterCompValueParamRow);
						}
					}
				}
			}
			// Components hang directly off the filter and not off an expression, so they are
			// copied outside the expression loop.
			Iterator it4  = filterDO.getRows("FilterComponent");
			while(it4.hasNext()){
				Row filterComponentRow = (Row) it4.next();
				Row newFilterComponentRow = new Row("FilterComponent");
				newFilterComponentRow.set("FILTER_ID", newFilterRow.get("FILTER_ID"));
				newFilterComponentRow.set("FILTER_CLASS_ID", filterComponentRow.get("FILTER_CLASS_ID"));
				newFilterComponentRow.set("EXCLUDE", filterComponentRow.get("EXCLUDE"));
				newFilterComponentRow.set("FILTER_INDEX", filterComponentRow.get("FILTER_INDEX"));
				newFilterDO.addRow(newFilterComponentRow);
				Column criteriaColumn3 = Column.getColumn("FilterComponentDN", "FILTER_COMPONENT_ID");
				Criteria criteria3 = new Criteria(criteriaColumn3,filterComponentRow.get("FILTER_COMPONENT_ID"),0);
				Iterator it5 = filterDO.getRows("FilterComponentDN", criteria3);
				while(it5.hasNext()){
					Row filterComponentDNRow = (Row) it5.next();
					Row newFilterComponentDNRow = new Row("FilterComponentDN");
					newFilterComponentDNRow.set("FILTER_COMPONENT_ID",newFilterComponentRow.get("FILTER_COMPONENT_ID"));
					newFilterComponentDNRow.set("RESOURCE_GUID",filterComponentDNRow.get("RESOURCE_GUID"));
					newFilterComponentDNRow.set("RESOURCE_DN",filterComponentDNRow.get("RESOURCE_DN"));
					newFilterDO.addRow(newFilterComponentDNRow);
				}
			}			
				
			// FILTER_INDEX follows list order, 1-based. The filter row and its collection link go
			// into the same DataObject, so one add call persists the whole copied tree.
			Row collectionRow = new Row("FilterToCollection");
			collectionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
			collectionRow.set("COLLECTION_ID",collectionId);
			collectionRow.set("FILTER_INDEX",i+1);
			newFilterDO.addRow(newFilterRow);
			newFilterDO.addRow(collectionRow);
			// Each filter is persisted separately. An exception stops the loop and leaves the
			// earlier copies stored.
			persistence.add(newFilterDO);
		}
	}catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	/**
	 * Returns the CREATION_TIME of the deploy collection linked through the task's history, or -1
	 * when nothing matches or the query fails. With several history rows, only the first
	 * Collection row in the result is used.
	 */
	public long getDeploymentCollCreatedTime(Long taskId){
		long time= -1L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join Join1 = new Join("TaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},2);
			Join Join2 = new Join("APDDeployCollHistory","Collection",new String [] {"DEPLOY_COLL_ID"},new String []{"COLLECTION_ID"},2);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("TaskHistory", "*");
			Column collColumns= Column.getColumn("Collection", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(collColumns);
			Column criteriaColumn = Column.getColumn("TaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, 0);
			selectQuery.setCriteria(criteria);
			DataObject colDO = SyMUtil.getPersistence().get(selectQuery);
			if(colDO != null &&  !colDO.isEmpty()){
				Row collRow = colDO.getFirstRow("Collection");
				time =(Long) collRow.get("CREATION_TIME");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return time;		
	}

	/**
	 * Returns the collection's CREATION_TIME, or -1 when the collection is absent or the lookup
	 * fails.
	 */
	public long getCollCreatedTime(Long collectionID){
		long time= -1L;
		try {
			Criteria crit = new Criteria(Column.getColumn("Collection","COLLECTION_ID"), collectionID, 0);
			DataObject collectionDO = SyMUtil.getPersistence().get("Collection", crit);

			if(!collectionDO.isEmpty() && collectionDO.size("Collection") != 0){
				Row rowColl = collectionDO.getFirstRow("Collection");
				time =(Long) rowColl.get("CREATION_TIME");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return time;		
	}

	/**
	 * Every history row of the task, sorted on EXECUTION_TIME, with its scan collection and, where
	 * one exists, its deploy collection. The scan and deploy tables use different join types.
	 * Returns null on failure.
	 */
	public DataObject getCollHistoryDo(Long taskId){
		DataObject collHisDo = null;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join Join1 = new Join("TaskHistory","APDScanCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},2);
			Join Join2 = new Join("TaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},1);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("TaskHistory", "*");
			Column scanCollColumns= Column.getColumn("APDScanCollHistory", "*");
			Column deployCollColumns= Column.getColumn("APDDeployCollHistory", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(scanCollColumns);
			selectQuery.addSelectColumn(deployCollColumns);
			SortColumn col = new SortColumn("TaskHistory", "EXECUTION_TIME", true);
			selectQuery.addSortColumn(col);
			Column criteriaColumn = Column.getColumn("TaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, 0);
			selectQuery.setCriteria(criteria);
			collHisDo = SyMUtil.getPersistence().get(selectQuery);
			return collHisDo;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts a history entry stamped with the current time in milliseconds. Returns the stored
	 * DataObject, or null if the insert fails.
	 */
	public DataObject populateTaskHistory(Long taskId) throws Exception{
		DataObject historyDO= SyMUtil.getPersistence().constructDataObject();
		Long startTime = System.currentTimeMillis();
		try{
			Row historyRow = new Row("TaskHistory");
			historyRow.set("TASK_ID", taskId);
			historyRow.set("EXECUTION_TIME",startTime);
			historyDO.addRow(historyRow);
			SyMUtil.getPersistence().add(historyDO);
			return historyDO;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * UpdatedTaskHistory keeps one row per task that points at its latest history entry. Later
	 * calls move that pointer instead of adding rows.
	 */
	public void addOrUpdateUpdatedTaskHistory(Long taskId, Long historyId) throws Exception
	{
		DataObject taskDO = null;
		try {
			// getRecentTaskDO returns null on a lookup failure. The isEmpty call then throws, and
			// the catch below prints that exception.
			taskDO = getRecentTaskDO(taskId);
			if(taskDO.isEmpty()){
				taskDO = SyMUtil.getPersistence().constructDataObject();
				Row taskRow = new Row("UpdatedTaskHistory");
				taskRow.set("TASK_HISTORY_ID", historyId);
				taskRow.set("TASK_ID", taskId);
				taskDO.addRow(taskRow);
				SyMUtil.getPersistence().add(taskDO);
			}
			else{
				taskDO = getRecentTaskDO(taskId);
				Row taskRow = taskDO.getRow("UpdatedTaskHistory");
				taskRow.set("TASK_HISTORY_ID", historyId);
				taskDO.updateRow(taskRow);
				SyMUtil.getPersistence().update(taskDO);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Returns the task's UpdatedTaskHistory rows, an empty DataObject if there are none, or null
	 * if the lookup fails.
	 */
	public DataObject getRecentTaskDO(Long taskID) throws Exception
	{
		DataObject getRecentTaskDO = null;
		try {
			Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory","TASK_ID"), taskID, 0);
			getRecentTaskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
			return getRecentTaskDO;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	
	}	
	
	/**
	 * Returns null when the task has no recent-history pointer or the lookup fails.
	 */
	public Long getRecentHistoryId(Long taskID)
	{
		Long historyId =  null;
		try {
			Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory","TASK_ID"), taskID, 0);
			DataObject getRecentTaskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
			if(!getRecentTaskDO.isEmpty()){
				Row recentTaskRow = getRecentTaskDO.getRow("UpdatedTaskHistory");
				historyId = (Long) recentTaskRow.get("TASK_HISTORY_ID");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return historyId;		
	}
	
	/**
	 * Same shape as getCollHistoryDo, but limited to the history entry currently pointed to by
	 * UpdatedTaskHistory. Returns null on failure.
	 */
	public DataObject getRecentCollDO(Long taskId){
		DataObject collHisDo = null;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
			Join Join1 = new Join("UpdatedTaskHistory","APDScanCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},2);
			Join Join2 = new Join("UpdatedTaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},1);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("UpdatedTaskHistory", "*");
			Column scanCollColumns= Column.getColumn("APDScanCollHistory", "*");
			Column deployCollColumns= Column.getColumn("APDDeployCollHistory", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(scanCollColumns);
			selectQuery.addSelectColumn(deployCollColumns);
			Column criteriaColumn = Column.getColumn("UpdatedTaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, 0);
			selectQuery.setCriteria(criteria);
			collHisDo = SyMUtil.getPersistence().get(selectQuery);
			return collHisDo;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Links a scan collection to a history entry. A failure is only printed and is not thrown,
	 * despite the throws clause.
	 */
	public void populateAPDScanCollHistory(Long scanCollId, Long historyId)throws Exception{
		DataObject apdCollDO= SyMUtil.getPersistence().constructDataObject();
		try{
			Row apdCollRow = new Row("APDScanCollHistory");
			apdCollRow.set("TASK_HISTORY_ID", historyId);
			apdCollRow.set("SCAN_COLL_ID",scanCollId);
			apdCollDO.addRow(apdCollRow);
			SyMUtil.getPersistence().add(apdCollDO);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
}
