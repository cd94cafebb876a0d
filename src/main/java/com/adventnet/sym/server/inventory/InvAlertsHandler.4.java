package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAlertsHandler implements SdpRequestConstants {
	private static Logger logger    = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvAlertsHandler";

		/**
		 * This method populates the audit interval in the database.
		 * @param auditID
		 * @param customerID
		 * @param technicianID
		 * @throws SyMException
		 */
	public void populateAuditInterval(Long auditID,Long customerID ,Long technicianID) throws SyMException{
		String sourceMethod="populateAuditInterval";
		try{
			
			boolean isScheduledScan = false;
			isScheduledScan = InvDataPopulator.isScheduledScan(auditID);
			Boolean scheduledScan=Boolean.FALSE;
			if(isScheduledScan){
				scheduledScan=Boolean.TRUE;
			}
			
			ArrayList adminList = new ArrayList();
			// A technician who manages all computers shares the interval rows with every login of
			// that role, so each of them gets a row; otherwise only the caller's own row is
			// touched.
			boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
			if (isAdmin) {
				adminList = InvDBUtil.getLoginIDsForAAARoleName("All_Managed_Computer");
			} else {
				adminList.add(technicianID);
			}

			//need to get the last audit time
			//as audit time will be updated ,we need get prev audit time earlier.
			String lastAuditTime=null;
			// The previous audit time must be read before the rows are stamped with the new time;
			// once they are updated, the latest CURR_AUDIT_TIME would be this audit's own time.
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvCustTechAuditTimeInt"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			Criteria userCriteria = new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "CUSTOMER_ID"), customerID,0);
			userCriteria=userCriteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "TECH_ID"), adminList.toArray(), 8));
			query.setCriteria(userCriteria);
			// Sorting descending on the numeric time with a range of one row keeps only the most
			// recent audit across the customer and all technicians in adminList.
			SortColumn sortColumn = new SortColumn(Column.getColumn("InvCustTechAuditTimeInt", "CURR_AUDIT_TIME_LONG"), false);
	     
			query.addSortColumn(sortColumn);
			query.setRange(new Range(0, 1));
	      
			DataObject oldDObj= SyMUtil.getPersistence().get(query);
			if(oldDObj!=null && !oldDObj.isEmpty()){
				Row oldRow=oldDObj.getFirstRow("InvCustTechAuditTimeInt");
				lastAuditTime= (String)oldRow.get("CURR_AUDIT_TIME");
			}
			//need to populate or update the time
			Long time=System.currentTimeMillis();
			Criteria criteria=new Criteria(new Column("InvCustTechAuditTimeInt","AUDIT_ID"),auditID,0);
			criteria=criteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "CUSTOMER_ID"), customerID,0));
			criteria=criteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "TECH_ID"), adminList.toArray(), 8));
			DataObject dataObject=SyMUtil.getPersistence().get("InvCustTechAuditTimeInt", criteria);
			// Rows for this audit already exist, so only the current time is refreshed;
			// PREV_AUDIT_TIME and IS_SCHEDULED_SCAN keep what was written on first insert.
			if(dataObject!=null && !dataObject.isEmpty()){
				
				Iterator iterator=dataObject.getRows("InvCustTechAuditTimeInt");
				if(iterator!=null){
					while(iterator.hasNext()){
						Row auditRow = (Row)iterator.next();
						if(auditRow!=null){
							auditRow.set("CURR_AUDIT_TIME_LONG",time);
							auditRow.set("CURR_AUDIT_TIME",SyMUtil.getDate(time.longValue()));
							dataObject.updateRow(auditRow);
						}
					}
					SyMUtil.getPersistence().update(dataObject);
				}
				
			}
			else{
				
				// This is the first call for this audit, so one row is inserted per login in
				// adminList. If adminList is empty, nothing is written.
				DataObject dobj = SyMUtil.getPersistence().constructDataObject();
				Row row=null;
				for(int sampleRow=0; sampleRow<adminList.size(); sampleRow++){
					row= new Row("InvCustTechAuditTimeInt");
					row.set("AUDIT_ID",auditID);
					row.set("CUSTOMER_ID",customerID);
					// Going through toString lets the list hold either Long values or other
					// numeric types returned by the role lookup.
					row.set("TECH_ID",Long.valueOf(adminList.get(sampleRow).toString()));
					row.set("IS_SCHEDULED_SCAN",scheduledScan);
					row.set("CURR_AUDIT_TIME_LONG",time);
					// When no earlier audit exists, PREV_AUDIT_TIME is left unset rather than
					// written as null.
					if (lastAuditTime != null) {
						row.set("PREV_AUDIT_TIME", lastAuditTime);							
					}
					row.set("CURR_AUDIT_TIME",SyMUtil.getDate(time.longValue()));
					dobj.addRow(row);
				}
				
				SyMUtil.getPersistence().update(dobj);
			}
		}
            catch (Exception ex) {
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while populating Audit Interval.", ex);
    			throw new SyMException(1001, ex);  
	        }   
  }

	/**
	 * This method summarize overall client scan details for particular audit for a domain.
	 * @param domainName
	 * @param auditID
	 * @param customerID
	 * @param technicianID
	 * @throws SyMException
	 */
	public void summarizeClientScan(String domainName,Long auditID,Long customerID,Long technicianID) throws SyMException{
		String sourceMethod = "summarizeClientScan";
		try{
			HashMap hash = getScanCount(domainName,auditID,customerID,technicianID);
			// The keys are the SCAN_STATUS values from getScanCount: 2 counts as success, 0 as
			// failure and -1 as not done. A status missing from the map means no computer had it.
			Integer successCount=(Integer)hash.get(new Integer(2));
			Integer failureCount = (Integer)hash.get(new Integer(0));
			Integer notDoneCount = (Integer)hash.get(new Integer(-1));

			if(successCount==null)
				successCount = new Integer(0);

			if(failureCount==null)
				failureCount = new Integer(0);

			if(notDoneCount==null)
				notDoneCount = new Integer(0);

			// The total only covers these three statuses, so computers with any other SCAN_STATUS
			// are not counted. For example, 5 success, 2 failed and 1 not done gives a total of 8.
			int temp=successCount.intValue()+failureCount.intValue()+notDoneCount.intValue();
			Integer total =  new Integer(temp);

			Row scanSummaryRow = new Row("InvCustTechScanSummary");
			scanSummaryRow.set("CUSTOMER_ID",customerID);
			scanSummaryRow.set("TECH_ID", technicianID);
			scanSummaryRow.set("DOMAIN_NETBIOS_NAME",domainName);
			scanSummaryRow.set("TOTAL_COMPUTERS_COUNT",total);
			scanSummaryRow.set("SCAN_SUCCESS_COUNT",successCount);
			scanSummaryRow.set("SCAN_FAILED_COUNT",failureCount);
			scanSummaryRow.set("SCAN_NOT_DONE_COUNT",notDoneCount);

			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			dobj.addRow(scanSummaryRow);
			SyMLogger.debug(logger,sourceClass,sourceMethod, "DataObject : "+dobj);

			// add inserts a new summary row on every call; an existing row for the same domain is
			// not replaced.
			SyMUtil.getPersistence().add(dobj);
		}
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while generating Scan Summary alerts.", ex);
			throw new SyMException(1001, ex);  
		}   
	}

/**
 * Returns a map from SCAN_STATUS to the number of computers in this audit, domain and customer
 * that have that status.
 */
private HashMap getScanCount(String domainName,Long auditID,Long customerID,Long technicianID) throws Exception {
		String sourceMethod               = "getScanCount";
				
			try {
				Column col       		  = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
				Criteria crit    		  = new Criteria(col,auditID,0);
				Column col1               = Column.getColumn("InvAuditToComputerRel","SCAN_STATUS");
				Column col2               = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
				// The trailing false is passed to the library criteria for the domain name match.
				Criteria crit2            = new Criteria(col2, domainName, 0,false);
				Criteria criteria         = crit.and(crit2);
				criteria				  = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
				List groupColList         = new ArrayList();
				groupColList.add(col1);
				GroupByClause groupByClause = new GroupByClause(groupColList);
				String id1 = "RESOURCE_ID";
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditToComputerRel"));
				query.addJoin(new Join("InvAuditToComputerRel", "Resource", new String[] {
						id1
					}, new String[] {
						id1
					}, 2));
				query.addSelectColumn(Column.getColumn("InvAuditToComputerRel", "SCAN_STATUS"));
				query.addSelectColumn(new Column("InvAuditToComputerRel", "RESOURCE_ID").count());
				boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
				// A null technician or one who manages all computers sees every computer; any
				// other technician is limited to resources mapped to that login.
				if (technicianID != null && !isAdmin) {
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
							"RESOURCE_ID"
						}, new String[] {
							"RESOURCE_ID"
						}, 2));
		
					criteria = criteria.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,0));
				}
				query.setCriteria(criteria);
				query.setGroupByClause(groupByClause);
				

				HashMap hash = getKeyValuePairData(query);
				return hash;
			} catch (Exception ex) {
				throw ex;
			}
		}  
	
	
/**
 * Expects a query whose first selected column is the key and whose second is the value. If two
 * rows share a key, the later row overwrites the earlier one.
 */
public HashMap getKeyValuePairData(SelectQuery query) throws Exception {
		String sourceMethod 			= "getKeyValuePairData";
		
		try {
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Received query : " + RelationalAPI.getInstance().getSelectSQL(query));

			HashMap hash = new HashMap();

			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			try {

				conn = relapi.getConnection();

				DataSet ds = relapi.executeQuery(query, conn);

				while (ds.next()) {
					Object key = ds.getValue(1);
					Object value = ds.getValue(2);
					hash.put(key, value);
				}
				// The data set is closed only on success. The connection is always closed in the
				// finally block, and a failure while closing is only logged.
				ds.close();
			} catch (Exception ex) {
				throw ex;
			} finally {
				try {
					if(conn != null){
						conn.close();
					}
				} catch (Exception ex2) {
					logger.log(Level.SEVERE, " Exception while closing conneciton ", ex2);
				}
			}

			return hash;
		} catch (Exception ex) {
			throw ex;
		}
	}

/**
 * Summarizes the prohibited software found in the given audit for a domain,
 * stores the summary rows and sends alerts for the affected computers.
 */
private void summarizeProhibitedSW(Long taskID,String domainName,Long auditID,Long customerID,Long technicianID){
	String sourceMethod = "summarizeProhibitedSW";
	try{
		String computerName = "";
		String softwareName = "";
		String softwareVersion = "";
		// invDetails is reused across software IDs, so each key is overwritten on every iteration
		// before the alert is sent.
		Properties invDetails = new Properties(); //required for Alert generation.	
		// hash1 counts installs among computers in this audit, and hash2 counts installs across
		// the whole domain. Only software found in this audit is summarised, so hash2 always has
		// an entry for it.
		HashMap hash1 = getKeyValuePairData(getProhibitedSWQuery(domainName, auditID, customerID, technicianID));
		HashMap hash2 = getKeyValuePairData(getProhibitedSWQuery(domainName, null, customerID, technicianID));
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		SelectQuery pswQuery 	= getProhibitedSWToComputerRelQuery(domainName,auditID,customerID,technicianID);
		DataObject relDobj 		= getProhibitedSWToComputerRelDO(domainName,auditID,customerID,technicianID);
		Iterator iterator = hash1.keySet().iterator(); //currScan prohibited count hash
		while(iterator.hasNext()){
			Long swID = (Long)iterator.next();
			
			Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
			invDetails.put("$software_id$",swID);
			// The query is cloned so that the criteria added for one software ID do not build up
			// on the shared query.
			String computers = getComputersBySWID((SelectQuery)pswQuery.clone(),swID,false);
			if(swRow!=null){
				softwareName = (String)swRow.get("SOFTWARE_NAME");
				softwareVersion = (String)swRow.get("SOFTWARE_VERSION");
				invDetails.put("$tech_id$",technicianID); //required for Alert generation.
				invDetails.put("$customer_id$",customerID); //required for Alert generation.
				// SW_TYPE is unboxed directly, so a null value throws and ends the whole summary.
				// The exception is only logged.
				int softwareType = ((Integer)swRow.get("SW_TYPE")).intValue();
				invDetails.put("$software_type$",getSoftwareAlertTypeName(softwareType)); //required for Alert generation.
				Row row = new Row("InvCustTechPSWSummary");
				row.set("CUSTOMER_ID",customerID);
				row.set("TECH_ID",technicianID);
				row.set("DOMAIN_NETBIOS_NAME",domainName);
				row.set("SOFTWARE_NAME",softwareName);
				row.set("SOFTWARE_VERSION",softwareVersion);
				row.set("TOTAL_INSTALL_COUNT",(Integer)hash2.get(swID));
				row.set("CURRSCAN_INSTALL_COUNT",(Integer)hash1.get(swID));
				String installedComp=computers;	

				// Lists longer than 250 characters are cut to their first 249 characters plus
				// "...". The full list still goes into INSTALLED_COMPUTERS.
				if(computers!=null && computers.length()>250){

					installedComp=computers.substring(0 ,249)+"...";
				}	
				row.set("COMPUTERS_TRIMMED",installedComp);
				row.set("INSTALLED_COMPUTERS",computers);
				
				invDetails.put("$domain_name$",domainName);//required for Alert generation.
				invDetails.put("$software_name$",softwareName); //required for Alert generation.
				invDetails.put("$software_version$",softwareVersion); //required for Alert generation.

				dobj.addRow(row);
				HashMap compHash = getComputersBySWIDHash(relDobj,swID);
				iterateHashAndSend(taskID,compHash,invDetails,AlertConstants.PROHIBITED_SW_IDENTIFIED);
			}
			else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : "+swID);
			}
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Prohibited SW DataObject in "+domainName +" : "+dobj);
		
		if (dobj != null && !dobj.isEmpty())
			SyMUtil.getPersistence().add(dobj);
	}
	catch(Exception ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "Caught Exception while generating Prohibited SW alerts : ",ex);
	}
}

/**
 * This method returns a query with selected title SOFTWARE_ID and SOFTWARE_ID Count with group by for SOFTWARE_ID
 * @param domainName
 * @param auditID
 * @param customerID
 * @param technicianID
 * @return
 * 		SelectQuery
 * @throws Exception
 */
private SelectQuery getProhibitedSWQuery(String domainName,Long auditID,Long customerID,Long technicianID) throws Exception{
	// With a null auditID, the query counts prohibited installs across the whole domain. Otherwise
	// it only counts computers that are part of that audit.
	try{
		if(auditID!=null){
			SyMLogger.info(logger,sourceClass,"getProhibitedSWQuery","Audit ID is not null");
		}
		else{
			SyMLogger.info(logger,sourceClass,"getProhibitedSWQuery","Audit ID is null");	
		}
		Column col = Column.getColumn("InvSW","IS_USAGE_PROHIBITED");
		Criteria crit2 = new Criteria(col,new Integer(2), 0);
		Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
		Criteria crit3 = new Criteria(col3, domainName, 0,false);
		Join join1 = null;
		if(auditID!=null){
			join1 = new Join("InvComputerToManagedSWRel","InvAuditToComputerRel",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2);
		}

		Join join2 = new Join("InvComputerToManagedSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},2);

		Join join3 =null;
		// Resource has to be reached through the audit table when it is joined, and straight from
		// the install relation when it is not.
		if(auditID!=null){
			join3 = new Join("InvAuditToComputerRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2);
		}
		else{
			join3 = new Join("InvComputerToManagedSWRel","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2);
		}
		Column col2 = Column.getColumn("InvSW","SOFTWARE_ID");
		List groupColList = new ArrayList();
		groupColList.add(col2);
		GroupByClause groupByClause = new GroupByClause(groupColList);

		crit2 = crit2.and(crit3);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
		if(join1!=null){
			query.addJoin(join1);
		}
		query.addJoin(join2);
		query.addJoin(join3);
		query.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
		query.addSelectColumn(new Column("InvSW","SOFTWARE_ID").count());
		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		if (technicianID != null && !isAdmin) {
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
					"RESOURCE_ID"
				}, new String[] {
					"RESOURCE_ID"
				}, 2));
			crit2 = crit2.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,0));
		}
		
		if(auditID!=null){
			Column col1 = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
			Criteria crit1 = new Criteria(col1,auditID,0);
			query.setCriteria(crit1.and(crit2));
		}
		else{
			query.setCriteria(crit2);
		}
		
		query.setGroupByClause(groupByClause);
		return query;
	}
	catch(Exception ex){
		throw ex;
	}
}

/**
 * Summarises software first detected at or after auditStartTime in the domain. Unlike the
 * prohibited summary, it sends no alerts.
 */
private void summarizeNewlyDetectedSW(String domainName,Long auditStartTime,Long customerID,Long technicianID){
	String sourceMethod = "summarizeNewlyDetectedSW";
	try{
		String softwareName = "";
		String softwareVersion = "";
		Column col1 = Column.getColumn("InvSW","DETECTED_TIME");
		Criteria crit1 = new Criteria(col1,auditStartTime,4);
		Column col2 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
		Criteria crit2 = new Criteria(col2,domainName,0,false);
		crit2=crit2.and(new Criteria(Column.getColumn(	"Resource","CUSTOMER_ID"), customerID, 0));
 		Column swcol = Column.getColumn("InvSW","SW_FAMILY");
 		// This keeps the SW_FAMILY filter applied to the value 2 so that only the selected
 		// software family is summarised.
 		Criteria swcrit = new Criteria(swcol,Integer.valueOf(2),1);
		Join join1 = new Join("InvComputerToManagedSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},2);
		Join join2 = new Join("InvComputerToManagedSWRel","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2);
		List groupColList = new ArrayList();
		groupColList.add(Column.getColumn("InvComputerToManagedSWRel","MANAGED_SW_ID"));
		GroupByClause groupByClause = new GroupByClause(groupColList);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
		query.addJoin(join1);
		query.addJoin(join2);
		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		if (technicianID != null && !isAdmin) {
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
					"RESOURCE_ID"
				}, new String[] {
					"RESOURCE_ID"
				}, 2));
			crit2 = crit2.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,0));
		}
		query.addSelectColumn(Column.getColumn("InvComputerToManagedSWRel","MANAGED_SW_ID"));
		query.addSelectColumn(new Column("InvComputerToManagedSWRel","MANAGED_SW_ID").count());
		query.setCriteria(crit1.and(crit2).and(swcrit));
		query.setGroupByClause(groupByClause);
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Summarize Newly Detected Software Query  :" + (RelationalAPI.getInstance().getSelectSQL(query)));
		HashMap hash = getKeyValuePairData(query);
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		
		SelectQuery selectQuery = getNewDetectedSWToComputerRel(domainName,auditStartTime,customerID,technicianID);
		
		Iterator iterator = hash.keySet().iterator();
		while(iterator.hasNext()){
			Long swID = (Long)iterator.next();
			Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
			String computers = getComputersBySWID((SelectQuery)selectQuery.clone(), swID, true);
			if(swRow!=null){
				Row row = new Row("InvCustTechNewlyDetectedSW");
				row.set("CUSTOMER_ID",customerID);
				row.set("TECH_ID",technicianID);
				row.set("DOMAIN_NETBIOS_NAME",domainName);
				softwareName = (String)swRow.get("SOFTWARE_NAME");
				softwareVersion = (String)swRow.get("SOFTWARE_VERSION");
				row.set("SOFTWARE_NAME",softwareName);
				row.set("SOFTWARE_VERSION",softwareVersion);
				row.set("DETECTED_COUNT",(Integer)hash.get(swID));
				row.set("DETECTED_COMPUTERS",computers);
					// DETECTED_COMPUTERS gets the full list before the variable is trimmed for
					// COMPUTERS_TRIMMED.
					if(computers!=null && computers.length()>250){
						
						computers=computers.substring(0 ,249)+"...";
					}	
				row.set("COMPUTERS_TRIMMED",computers);
				dobj.addRow(row);
			}
			else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : "+swID);
			}
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Newly Detected SW DataObject in "+domainName +" : "+dobj);
		if (dobj != null && !dobj.isEmpty())
			SyMUtil.getPersistence().add(dobj);
	}
	catch(DataAccessException ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "DataAccessException while generating New detected SW alert : ",ex);
	}
	catch(Exception ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "Exception while generating New detected SW alert : ",ex);
	}
}
		
}
