package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAlertsHandler implements SdpRequestConstants
{
    /**
     * Logger for the InventoryLog
     */
	private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvAlertsHandler";

    
    /**
     * Finds every license-expired software of the customer and, for each, adds an
     * InvCustTechExpiredLicAlert summary row and runs the expired-license alert check. All summary
     * rows are written in one add at the end, and only if at least one was built.
     */
    private void generateExpiredLicenseAlert(Long resID, Long taskID, Long customerID, Long technicianID){
        String sourceMethod = "generateExpiredLicenseAlert";
        try
        {
            Properties invDetails = new Properties();
            boolean isAdded = Boolean.FALSE;
            DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), Boolean.TRUE, 0));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            if(dobj==null || dobj.isEmpty()){
			  return;
            }
                Iterator iter = dobj.getRows("InvSWLicenseUsage");
                while(iter.hasNext()){
                  Row row = (Row) iter.next();
                  Long swID = (Long) row.get("SOFTWARE_ID");
                  // invDetails is reused across iterations, so every key set below is overwritten
                  // per software. A key set only for an earlier software would leak into a later
                  // one.
                  invDetails.put("$software_id$", swID);

                  Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
                  HashMap hash = this.getSWLicenseDetails(swID);
                  
                  // A software without its InvSW row or license details is skipped rather than
                  // aborting the whole batch.
                  if(swRow==null || hash==null){
				    continue;
                  }

                  Row summaryRow = new Row("InvCustTechExpiredLicAlert");
                  summaryRow.set("CUSTOMER_ID", customerID);
                  summaryRow.set("SOFTWARE_NAME", (String) swRow.get("SOFTWARE_NAME"));
                  summaryRow.set("SOFTWARE_VERSION", (String) swRow.get("SOFTWARE_VERSION"));
                  // Unboxing throws if the detail map lacks a purchase or expiry date. The catch
                  // below then ends the method, and no summary rows are saved.
                  long purchaseDateVal = (Long) hash.get("PURCHASE_DATE");
                  long expiryDateVal = (Long) hash.get("EXPIRY_DATE");
                  String dateFormat = "MMM dd, yyyy";
                  summaryRow.set("PURCHASED_DATE", DateTime.longdateToString(purchaseDateVal, dateFormat));
                  summaryRow.set("EXPIRY_DATE", DateTime.longdateToString(expiryDateVal, dateFormat));
                  summaryRow.set("PURCHASED_COUNT", (Integer) hash.get("PURCHASED_COUNT"));
                  summaryRow.set("USED_COUNT", (Integer) hash.get("USED_COPIES"));
                  summaryRow.set("SHORTAGE_COUNT", (Integer) hash.get("SHORTAGE_COUNT"));
                  invDetails.put("$purchase_licenses$", (Integer) hash.get("PURCHASED_COUNT"));
                  invDetails.put("$used_licenses$", (Integer) hash.get("USED_COPIES"));
                  newdobj.addRow(summaryRow);

                  if(isAdded==false){
                	  isAdded = true;
                  }
                  invDetails.put("$customer_id$", (Long)swRow.get("CUSTOMER_ID"));
                  invDetails.put("$tech_id$", technicianID);

                  String swName = (String) swRow.get("SOFTWARE_NAME"), swVersion = (String) swRow.get("SOFTWARE_VERSION");
                  int softwareType = (Integer) swRow.get("SW_TYPE");
                  invDetails.put("$software_type$", this.getSoftwareAlertTypeName(softwareType));
                  invDetails.put("$software_name$", swName);
                  invDetails.put("$software_version$", swVersion);
                  invDetails.put("$purchased_date$", DateTime.longdateToString(purchaseDateVal, dateFormat));
                  invDetails.put("$expiry_date$", DateTime.longdateToString(expiryDateVal, dateFormat));
                  // The alert is checked per software inside the loop, while the summary rows are
                  // persisted only after the loop. A failure after this call can leave alerts
                  // raised without their summary rows.
                  licenseAlertCheck(resID, taskID, invDetails, AlertConstants.LICENSE_EXPIRED);
                }
                SyMLogger.debug(logger,  sourceClass, sourceMethod, "Expired SW Liceses : "+dobj);
                
                // This avoids an add call with an empty DataObject when every software was
                // skipped.
                if(isAdded){
                  SyMUtil.getPersistence().add(newdobj);
                }

        }catch(Exception ex){
            SyMLogger.error(logger,  sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }
    
    //------------------------------------PROHIBITTED_SW_IDENTIFIED_ALERT---------------------------------
    private String getComputersBySWID(SelectQuery pswQuery, Long swID, boolean trimValues) throws Exception{
    	String computers = null;
    	try
        {
    		// Checking the prohibited software installed in the managed computers
    		Criteria criteria = pswQuery.getCriteria();
    		// This mutates the caller's query. Calling it twice with the same query ANDs both
    		// software ids, which usually matches nothing.
    		criteria = criteria.and(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), swID, 0));
    		pswQuery.setCriteria(criteria);
    		SyMLogger.debug(logger, sourceClass, "getComputersBySWID", "query : "+RelationalAPI.getInstance().getSelectSQL(pswQuery));
    		DataObject dataObject = SyMUtil.getPersistence().get(pswQuery);
    		Row row;
    		// This assumes get never returns null here. Unlike generateExpiredLicenseAlert, there
    		// is no null check.
    		if(!dataObject.isEmpty()){
    			Iterator<Row> iterator = dataObject.getRows("Resource");
    			while(iterator.hasNext()){
    				row = iterator.next();
    				if(computers != null){
    					String temp = computers + ", " + (String)row.get("NAME");
    					if(temp.length() > 255 && trimValues){
    						break;
    					} else{
    						computers = temp;
    					}
    				} else{
    					computers = (String)row.get("NAME");
    				}
    			}
    		}
    		SyMLogger.debug(logger, sourceClass, "getComputersBySWID", "Computer Names : " + computers);
        } catch(Exception ex){
        	SyMLogger.error(logger, sourceClass, "getComputersBySWID", "Exception occurred while checking installed computers for software : " + swID, ex);
        	throw ex;
        }
    	return computers;	  	
    }
    
   /**
    * This function returns the computers for a given SoftwareID and ComputerToMangedSW table relation DataObject.<br><br>
    * @param relDO : DataObject of the ComputerToManagedSW.
    * @param swID : Software ID corresponding to which you want the computers. 
    * @return : Map from the last matched computer's resource ID to the list of computer names.
    * @throws Exception : If anything goes wrong in the process. 
    */
   private HashMap getComputersBySWIDHash(DataObject relDO, Long swID) throws Exception{
 	  HashMap compHash = new HashMap();
       try
       {
    	  long resourceId = -1;
         Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
         Criteria crit = new Criteria(col, swID, 0);
         Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
         Criteria crit1 = null;
         Iterator iter = relDO.getRows("InvComputerToManagedSWRel", crit);
         while(iter.hasNext()){
            Row row = (Row)iter.next();
            if(row != null){
               // This builds an OR of RESOURCE_ID equalities, one per computer that has the
               // software, to filter the Resource rows already in relDO.
               if(crit1==null){
                  crit1 = new Criteria(col1, (Long)row.get("COMPUTER_ID"), 0);
               }
               else{
                  crit1 = crit1.or(new Criteria(col1, (Long)row.get("COMPUTER_ID"), 0));
               }
               resourceId = (Long)row.get("COMPUTER_ID");
            }
         }
         String computers = null;
         int i=0;
         ArrayList compNameList = new ArrayList();
         // With no relation rows for swID, the map stays empty instead of mapping -1 to an empty
         // list.
         if(crit1 != null ){
            iter = relDO.getRows("Resource", crit1);
            while(iter.hasNext()){
               Row row = (Row)iter.next();
               if(row!=null){
            	   compNameList.add(row.get("NAME"));
               }
            }
            compHash.put(resourceId, compNameList);
         }
       }
       catch(Exception ex){
    	   throw ex;
       }
       return compHash;
   }
   
   /*
    * Get Prohobited software to computer rel DataObject
    **/
   private DataObject getProhibitedSWToComputerRelDO(String domainName, Long auditID, Long customerID, Long technicianID) throws Exception{
	   try
	   {
		   String table1 = "InvComputerToManagedSWRel";
		   String table2 = "InvAuditToComputerRel";
		   Column col1 = Column.getColumn(table2, "AUDIT_ID");
		   Criteria crit1 = new Criteria(col1, auditID, 0);
		   Column col = Column.getColumn("InvSW", "IS_USAGE_PROHIBITED");
		   Criteria crit2 = new Criteria(col, new Integer(2), 0);
		   Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
		   Criteria crit3 = new Criteria(col3, domainName, 0, false);
		   Join join1 = new Join(table1,table2, new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, 2);
		   Join join2 = new Join(table1,"InvSW", new String[] { "MANAGED_SW_ID" }, new String[] { "SOFTWARE_ID" }, 2);
		   Join join3 = new Join(table2,"Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
		   crit2 = crit2.and(crit3).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0,false));
		   SelectQuery query = new SelectQueryImpl(Table.getTable(table1));
		   query.addJoin(join1);         
		   query.addJoin(join2);
		   query.addJoin(join3);
		   // A technician who does not manage all computers is limited to resources mapped to
		   // their login through UserResourceMapping. A null technicianID applies no such limit.
		   boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		   if(technicianID!=null && !isAdmin){
			   query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			   crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
		   }
		   query.addSelectColumn(Column.getColumn(null, "*"));
		   query.setCriteria(crit1.and(crit2));
           
            DataObject dobj = DataAccess.get(query);
            return dobj;
	   }
       catch(Exception ex){
      	   throw ex;
       }
   }

   //----------------------------------------------------END-------------------------------------------------
   
   //------------------------------------PROHIBITTED_SW_IDENTIFIED_CLEAR_ALERT---------------------------------
   /*
    * Get Prohobited software to computer rel select query
    **/
   private SelectQuery getProhibitedSWToComputerRelQuery(String domainName, Long auditID, Long customerID, Long technicianID) throws Exception{
      try
      {
    	 String table1 = "InvComputerToManagedSWRel";
       String table2 = "InvAuditToComputerRel";
      	 Column col1 = Column.getColumn(table2, "AUDIT_ID");
         Criteria crit1 = new Criteria(col1, auditID, 0);
         Column col = Column.getColumn("InvSW", "IS_USAGE_PROHIBITED");
         Criteria crit2 = new Criteria(col, new Integer(2), 0);
         Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
         Criteria crit3 = new Criteria(col3, domainName, 0, false);
         Join join1 = new Join(table1,table2, new String[] { 
                 "COMPUTER_ID" }, new String[] { 
                 "RESOURCE_ID" }, 2);
         Join join2 = new Join(table1,"InvSW", new String[] { 
        		 "MANAGED_SW_ID" }, new String[] { 
        		 "SOFTWARE_ID" }, 2);
         Join join3 = new Join(table2,"Resource", new String[] { 
        		 "RESOURCE_ID" }, new String[] { 
        		 "RESOURCE_ID" }, 2);
         Criteria criteria = crit1.and(crit2).and(crit3);
         // Unlike the DO variant, the customer match here omits the case flag.
         criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
         SelectQuery query = new SelectQueryImpl(Table.getTable(table1));
         query.addJoin(join1);                  
         query.addJoin(join2);
         query.addJoin(join3);
         query.addSelectColumn(Column.getColumn(null, "*"));
         boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
         	if(technicianID!=null && !isAdmin){
         		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
         		criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
         	}
         query.setCriteria(criteria);
         
         return query;
      }
      catch(Exception ex){
     	   throw ex;
      }
      
  }
 
    /*
     * Method to get the SelectQuery that returns rows of Software detected for a cutomer in the given domain
     * since the given audit start time.
     **/
	private SelectQuery getNewDetectedSWToComputerRel(String domainName, Long auditStartTime, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "getNewDetectedSWToComputerRel";
		try {
			// 1. Get all new Software detected for a domain since the audit start time.
			// 2. Join InvSW and Resource for domain name
			Column col1 = Column.getColumn("InvSW", "DETECTED_TIME");
			// Criteria comparator 4 keeps software whose DETECTED_TIME is on or after the audit
			// start, and comparator 1 on SW_FAMILY excludes family 2.
			Criteria crit1 = new Criteria(col1, auditStartTime, 4);
            Column swcol = Column.getColumn("InvSW", "SW_FAMILY");
            Criteria swcrit = new Criteria(swcol, Integer.valueOf(2), 1);
			Column col2 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
			Criteria crit2 = new Criteria(col2, domainName, 0, false);
			crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));

			
			Join join1 = new Join("InvComputerToManagedSWRel", "InvSW", new String[] { "MANAGED_SW_ID" }, new String[] { "SOFTWARE_ID" }, 2);
			Join join2 = new Join("InvComputerToManagedSWRel", "Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, 2);

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
			query.addJoin(join1);
			query.addJoin(join2);
			boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
       	    if(technicianID!=null && !isAdmin){
       		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
       	    }
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit1.and(crit2).and(swcrit));

			return query;
		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex2);
			throw ex2;
		}
	}
    
   /**
    * Returns the DataObject of hardware components detected in the given domain since the audit start time.
    * @param domainName : DomainName with which you want to check
	* @param auditStartTime : Audit Start time from when to check
    * @param customerID : CustomerID of the Computers to check.  
    * @param technicianID : Technician whose managed computers are checked.
    * @return : DataObject which is the result of the table.
    * @throws Exception : If anything goes wrong in the process.
    */
	private DataObject getNewDetectedHWToComputerRel(String domainName, Long auditStartTime, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "getNewDetectedHWToComputerRel";
		try {
            Column col1 = Column.getColumn("InvHW", "DETECTED_TIME");
            // This keeps hardware detected at or after the audit start time in the given domain
            // and customer, again optionally limited to the technician's mapped resources.
            Criteria crit1 = new Criteria(col1, auditStartTime, 4);
            Column col2 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria crit2 = new Criteria(col2, domainName, 0, false);
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));

            Join join1 = new Join("InvHWComponent","InvHW", new String[] { "HW_ID" }, new String[] { "HW_ID" }, 2);
            Join join2 = new Join("InvHWComponent","Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, 2);
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            query.addJoin(join1);            
            query.addJoin(join2);
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
       	    if(technicianID!=null && !isAdmin){
       		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
       	    }
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit1.and(crit2));
            DataObject dobj = DataAccess.get(query);
            return dobj;
            
        } catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        	throw ex;
		}
		
	}
   
   //----------------------------------------------------END-------------------------------------------------
   
	/**
	 * This function returns the computers for a given HardwareID and hardware component relation DataObject.
	 * At most 20 names are returned.
	 * 
	 * @param relDO : DataObject of the InvHWComponent relation.
	 * @param hwID : Hardware ID corresponding to which you want the computers.
	 * @return : Computer names separated by comma.
	 * @throws Exception : If anything goes wrong in the process.
	 */
   private String getNewHWDetectedComputers(DataObject relDO, Long hwID, boolean trimValues) throws Exception{
	   String sourceMethod = "getNewHWDetectedComputers";
       try
       {
         Column col = Column.getColumn("InvHWComponent", "HW_ID");
         Criteria crit = new Criteria(col, hwID, 0);
         Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
         Criteria crit1 = null;
         Iterator iter = relDO.getRows("InvHWComponent", crit);
         while(iter.hasNext()){
            Row row = (Row)iter.next();
            if(row != null){
               if(crit1==null){
                  crit1 = new Criteria(col1, (Long)row.get("COMPUTER_ID"), 0);
               }
               else{
                  crit1 = crit1.or(new Criteria(col1, (Long)row.get("COMPUTER_ID"), 0));
               }
            }
         }
         String computers = null;
         int i=0;
         if(crit1 != null ){
            iter = relDO.getRows("Resource", crit1);
            while(iter.hasNext()){
               Row row = (Row)iter.next();
               if(row!=null){
            	   if(computers != null){
            		   String temp = computers + ", " + (String)row.get("NAME");
            		   if(temp.length() > 255 && trimValues){
            			   break;
            		   } else{
            			   computers = temp;
            		   }
            	   } else{
            		   computers = (String)row.get("NAME");
            	   }
                   // The counter counts names actually appended or started, so a trim break can
                   // end the list before 20.
                   i++;
                   if(i==20){
                       break;
                   }
               }
            }
         }
         return computers;
       }
       catch(Exception ex){
    	   throw ex;
       }
   }

    /**
     * Records, raises and optionally mails a license alert for one software. Any exception is
     * logged as a warning and swallowed, so one failing title does not stop the caller's loop.
     */
    private void licenseAlertCheck(Long resID, Long taskID, Properties invDetails, Long alertType) {
        try{
        	boolean status = false;
        	SelectQuery query = licenseCheckQuery(invDetails, alertType);
        	DataObject dObj = SyMUtil.getPersistence().get(query);
        	// No history row matched, so this is the first alert of this kind. Expired licenses
        	// always alert, while under- and over-license alerts alert only if calcLicensePercent
        	// returns true.
        	if(dObj.isEmpty()){
			  	  // This compares Long objects with ==, so it matches only when alertType is the
			  	  // same instance as the constant, not merely an equal value.
			  	  if(alertType == AlertConstants.LICENSE_EXPIRED){
				   status = true;
            	  }else{
			       status = calcLicensePercent(invDetails, alertType);
            	  }
			  if(status){
			   addInvAlertHistory(invDetails, alertType);
			   setAlertRemarkandAddAlert(resID, taskID, alertType, invDetails);
               if(isAlertEnabled(alertType)){
			     sendInventoryAlert(invDetails, alertType);
               }
			  }
        	} else{
        		
		  if(alertType == AlertConstants.UNDER_LICENSE || alertType == AlertConstants.OVER_LICENSE){
			  // A matching history row exists, so this reads its id and re-fetches the full
			  // InvAlertHistory row to learn which alert type was last recorded for this software.
			  long alertHistoryId =  ((Long) dObj.getFirstRow("InvAlertHistory").get("INV_ALERT_HISTORY_ID")).longValue();

          		Criteria alertCri = new Criteria(Column.getColumn("InvAlertHistory", "INV_ALERT_HISTORY_ID"), alertHistoryId, 0);
          		dObj = SyMUtil.getPersistence().get("InvAlertHistory", alertCri);
          		long alertTypeId = (Long)dObj.getValue("InvAlertHistory", "ALERT_TYPE_ID", alertCri);
          		// An alert is raised again only when the recorded type differs from the current
          		// one, e.g. when a title moves from under-licensed to over-licensed. A repeat of
          		// the same type stays silent.
          		if(alertTypeId!=alertType){
          	      status = calcLicensePercent(invDetails, alertType);
                  if(status){
        	        long dateLong = System.currentTimeMillis();
        	        Row alertRow = dObj.getRow("InvAlertHistory");
			    	alertRow.set("ALERT_TYPE_ID",alertType);                          
			    	alertRow.set("INV_ALERT_TIME",dateLong);                             
        		    dObj.updateRow(alertRow);
        		    // Switching the existing history row's type and time in place keeps a single
        		    // history row per software instead of adding a new one for each flip.
        		    SyMUtil.getPersistence().update(dObj);                          
			     setAlertRemarkandAddAlert(resID, taskID, alertType, invDetails);
                 if(isAlertEnabled(alertType)){
			     sendInventoryAlert(invDetails, alertType);
                 }
			    }
			  }
		  }
	}
        }
        catch (Exception ex) {
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-licenseAlertCheck",ex);
		}
        
    }

	/**
	 * Builds the alert remark for the given alert type and adds the alert.
	 */
	private void setAlertRemarkandAddAlert(Long resId, Long taskID, Long alertType,Properties invDetails) {
		String strRemarks = "";
		Object remarksArgs = "";        
		if(alertType == AlertConstants.OVER_LICENSE){
		  strRemarks =  "dc.inv.sw.OVER_LIC_ALERT";
		  remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
	      AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.UNDER_LICENSE){
			strRemarks =  "dc.inv.sw.UNDER_LIC_ALERT";
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.LICENSE_EXPIRED){
			strRemarks =  "dc.inv.sw.EXPIRED_LIC_ALERT";
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.NEW_HARDWARE_IN_NETWORK){
			strRemarks =  "dc.inv.hw.NEW_HW_IN_NW";
			remarksArgs = invDetails.get("$hardware_name$")+"@@@"+invDetails.get("$hardware_type$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,(Long)invDetails.get("$resource_id$"),taskID);
		}else if(alertType == AlertConstants.PROHIBITED_SW_IDENTIFIED){
			strRemarks =  "dc.inv.sw.PSW_IN_COMP";
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$")+"@@@"+ invDetails.get("$computer_name$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,(Long)invDetails.get("$resource_id$"),taskID);
		}
		
		
	}

    
}
