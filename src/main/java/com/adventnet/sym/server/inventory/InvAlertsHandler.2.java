package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAlertsHandler implements SdpRequestConstants
{
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvAlertsHandler";
	private HashMap hwAddedTypeMap;
	private HashMap hwRemovedTypeMap;

	
	/**
	 * Maps a hardware id to a computer id through InvHWComponent and then InvComponent. It returns
	 * 0 when no component matches or when any query fails, because errors are logged and not
	 * rethrown.
	 */
	private long getResourceIdFromHardwareDO(long hardwareID){
    	long resID = 0;
    	RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        long componentId = 0;
        DataSet ds = null;
        try
        {
    	    SelectQuery invSwIns= new SelectQueryImpl(Table.getTable("InvHWComponent"));
    	    Column HardwareIdCol= Column.getColumn("InvHWComponent","HW_ID");
    	    Column ComponentIdCol= Column.getColumn("InvHWComponent","COMPONENT_ID");
			Column InvCompComponentIdCol= Column.getColumn("InvComponent","COMPONENT_ID");
			Column ComputerIdCol = Column.getColumn("InvComponent","COMPUTER_ID");
    	    Criteria criteria = new Criteria(HardwareIdCol,hardwareID,QueryConstants.EQUAL);  
    	    // The smallest COMPONENT_ID among the InvHWComponent rows for this hardware is the one
    	    // whose computer is used, so the result is stable when several components share the
    	    // hardware.
    	    Column maximumComponentId=ComponentIdCol.minimum();
            invSwIns.addSelectColumn(maximumComponentId);
    	    invSwIns.setCriteria(criteria);
    	    conn = relapi.getConnection();
            ds = relapi.executeQuery(invSwIns,conn);
            // The aggregate gives at most one row. If nothing matches, componentId stays 0 and the
            // lookup below finds no component, so the method returns 0.
            while(ds != null && ds.next()){
                componentId = ds.getLong(1);
            }
            Criteria invCompCriteria = new Criteria(InvCompComponentIdCol,componentId,QueryConstants.EQUAL);
            SelectQuery invComp = new SelectQueryImpl(Table.getTable("InvComponent"));
            invComp.addSelectColumn(ComputerIdCol);
            invComp.addSelectColumn(InvCompComponentIdCol);
            invComp.setCriteria(invCompCriteria);
            DataObject invCompDO = SyMUtil.getPersistence().get(invComp);
            if(invCompDO != null && !invCompDO.isEmpty())
            {
                Row row = invCompDO.getFirstRow("InvComponent") ;
                resID = (Long)row.get("COMPUTER_ID");
            }  	
    	}  
        catch(SQLException ex){
	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
	    }
        catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        finally
        {
        	// The connection is closed before the data set. If the connection close throws, the
        	// data set close is skipped.
        	try{
        		if(conn != null){
        			conn.close();
        		}
        		if(ds!= null){
        			ds.close();
        		}
        	}
        	catch(SQLException ex){
    	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
    	    }
	    }
        return resID;
    }
	
	/**
	 * Software counterpart of the hardware lookup, going through InvSWInstalled. It returns 0 when
	 * nothing matches or a query fails.
	 */
	private long getResourceIdFromSoftwareDO(long softwareId){
    	long resID = 0;
    	RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        long componentId = 0;
        DataSet ds = null;
        try
        {
    	    SelectQuery invSwIns= new SelectQueryImpl(Table.getTable("InvSWInstalled"));
    	    Column softwareIdCol= Column.getColumn("InvSWInstalled","SOFTWARE_ID");
    	    Column ComponentIdCol= Column.getColumn("InvSWInstalled","COMPONENT_ID");
			Column InvCompComponentIdCol= Column.getColumn("InvComponent","COMPONENT_ID");
			Column ComputerIdCol = Column.getColumn("InvComponent","COMPUTER_ID");
    	    Criteria criteria = new Criteria(softwareIdCol,softwareId,QueryConstants.EQUAL);  
    	    // Same rule as the hardware lookup: the smallest COMPONENT_ID installed for this
    	    // software decides the computer.
    	    Column maximumComponentId=ComponentIdCol.minimum();
            invSwIns.addSelectColumn(maximumComponentId);
    	    invSwIns.setCriteria(criteria);
    	    conn = relapi.getConnection();
            ds = relapi.executeQuery(invSwIns,conn);
            while(ds != null && ds.next()){
                componentId = ds.getLong(1);
            }
            Criteria invCompCriteria = new Criteria(InvCompComponentIdCol,componentId,QueryConstants.EQUAL);
            SelectQuery invComp = new SelectQueryImpl(Table.getTable("InvComponent"));
            invComp.addSelectColumn(ComputerIdCol);
            invComp.addSelectColumn(InvCompComponentIdCol);
            invComp.setCriteria(invCompCriteria);
            DataObject invCompDO = SyMUtil.getPersistence().get(invComp);
            if(invCompDO != null && !invCompDO.isEmpty())
            {
                Row row = invCompDO.getFirstRow("InvComponent") ;
                resID = (Long)row.get("COMPUTER_ID");
            }  	
    	}  
        catch(SQLException ex){
	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
	    }
        catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        finally
        {
        	try{
        		if(conn != null){
        			conn.close();
        		}
        		if(ds!= null){
        			ds.close();
        		}
        	}
        	catch(SQLException ex){
    	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
    	    }
	    }
        return resID;
    }
	
	/**
	 * Type 18 means software; every other value takes the hardware branch. The resID argument is
	 * used only for fetching the data object. Each alert is then filed under the computer resolved
	 * per row, so resID is overwritten inside the loops.
	 */
	public  void generateNewlyDetectedAlert(int type,Long taskID,Long auditStartTime,Long resID,Long customerID,Long technicianID) throws Exception{
    	String sourceMethod = "generateNewlyDetectedAlert";
    	try
    	{
    		if(type != 18){
    			DataObject dobj = getHardWareDO(resID,auditStartTime, customerID,technicianID);
    			String hardwareName= null;
    			Long hardwareId=0l;
    			if (dobj != null) {
    				Iterator iter = dobj.getRows("InvHW");
    				while (iter.hasNext()) {
    					Row row = (Row) iter.next();
    					hardwareName = row.get("HW_NAME").toString();
    					hardwareId = Long.parseLong(row.get("HW_ID").toString());
                        // Rows with hardware id 0 raise no alert.
                        if((hardwareName != null)&&(hardwareId != 0l)){
                            // Each hardware row is attributed to its own computer, not to the
                            // caller's resID.
                            resID = getResourceIdFromHardwareDO(hardwareId);
                            InvDBUtil invDBUtil = InvDBUtil.getInstance();
    						String hwType=invDBUtil.getInvObjectName((Integer) row.get("COMPONENT_TYPE"));
    						String strRemarks = "dc.inv.hw.NEW_HW_IN_NW";
                            Object remarksArgs = hardwareName + "@@@" + hwType;
                            AlertsUtil.getInstance().addAlert(AlertConstants.NEW_HARDWARE_IN_NETWORK,strRemarks,remarksArgs,resID,taskID);
                        }
    				}
    			}
    		}
    		else
    		{
    			DataObject dobj = getSoftWareDO(resID, auditStartTime, customerID,technicianID);
    			String softwareName= null;
    			String softwareVersion= null;
    			Long softwareId=0l;
    			if (dobj != null) {
    				Iterator iter = dobj.getRows("InvSW");
    				while (iter.hasNext()) {
    					Row row = (Row) iter.next();
    					softwareName = row.get("SOFTWARE_NAME").toString();
    					softwareVersion = row.get("SOFTWARE_VERSION").toString();
    					softwareId = Long.parseLong(row.get("SOFTWARE_ID").toString());
    					// Rows with software id 0 raise no alert.
    					if((softwareName != null) && (softwareVersion != null) && (softwareId != 0l)){
    						resID = getResourceIdFromSoftwareDO(softwareId);
    						Object remarksArgs = softwareName + "@@@" + softwareVersion;
    						String strRemarks = "dc.inv.hw.NEW_HW_IN_NW";
                            AlertsUtil.getInstance().
                            addAlert(AlertConstants.NEW_SOFTWARE_IN_NETWORK,strRemarks,remarksArgs,resID,taskID);
    					}
    				}
    			}
    		}

    	}
    	catch(Exception ex)
    	{
    		throw ex;
    	}
    }
	
	/**
	 * Hardware and software alerts run in separate try blocks, so a failure in one still lets the
	 * other run. Failures are logged and not passed to the caller.
	 */
	public void generateComputerLevelAlerts(Long taskID,Row auditRow,Long customerID,Long technicianID,String loggedOnUser) throws SyMException
	{
		String sourceMethod = "generateComputerLevelAlerts";
		try
		{
			generateHWAlert(taskID,auditRow,customerID,technicianID);
		}
		catch(SyMException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Hardware alerts!!", ex);
		}
		
		try
		{
			generateSWAlert(taskID,auditRow, customerID,technicianID,loggedOnUser);
		}
		catch(SyMException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Software alerts!!", ex);
		}
}
	 /**
	  * Three passes over the same audit, one per OPERATION_TYPE. Types 4 and 1 are both reported
	  * as added hardware, with invAlertType 1 and 10001, and type 3 is reported as removed
	  * hardware with invAlertType 2. Any failure is wrapped as SyMException with code 1001.
	  */
	 public void generateHWAlert(Long taskID,Row auditIDRow, Long customerID,Long technicianID) throws SyMException {
	    	String sourceMethod = "generateHWAlert";
	    	try {
	    		Long auditID = (Long)auditIDRow.get("AUDIT_ID");
	    		Long detectedTime = (Long)auditIDRow.get("AUDIT_START_TIME");
	    		
	    		//hardware added
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 4, customerID,technicianID), 1, technicianID);
	    		
	    		//hardware added
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 1, customerID,technicianID), 10001, technicianID);
	    		
	    		//hardware removed
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 3, customerID,technicianID), 2, technicianID);
	    		
	    	} catch (Exception ex) {
	    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
	    		throw new SyMException (1001,ex);
	    	}
	    	
	    }
	 
	
	    /**
	     * One Properties object is reused for every row. Every key is rewritten each iteration, so
	     * no value carries over from an earlier row. Any exception is logged and swallowed, so an
	     * error on one row skips all the rows after it.
	     */
	    public void populateAndRelateHWAlert(Long taskID,Long auditID, SelectQuery query, int invAlertType,Long technicianID) throws Exception {
	    	Properties invDetails = new Properties();
	    	String sourceMethod = "populateAndRelateHWAlert";
	        Long alertType = AlertConstants.HARDWARE_ADDED;
	    	try {
	    		String alertString = null;
	    		List arrList = getHWAlertData(query);
	    		if (arrList != null && arrList.size() > 0) {
	    			int size = arrList.size();
	    			for (int i = 0; i < size; i++) {
	    				Object[] temp = (Object[]) arrList.get(i);
	    				Long resid = (Long)temp[0];
    					invDetails.put("$resource_id$",resid);
						String computer = (String)temp[1];
						String hwName = (String)temp[2];
						int hwType = ((Integer)temp[3]).intValue();
						String hardwareDesc = (String)temp[4];
						Long componentId = (Long)temp[5];
						String domainName = (String)temp[6];
						InvDBUtil invDBUtil = InvDBUtil.getInstance();
						String hwTypeName = invDBUtil.getInvObjectName(hwType);
	    				invDetails.put("$computer_name$",computer);
	    				invDetails.put("$customer_id$",(Long)temp[7]);
	    				invDetails.put("$tech_id$",technicianID);
	    				invDetails.put("$hardware_type$", hwTypeName);
						invDetails.put("$hardware_name$",hwName);
						invDetails.put("$domain_name$", domainName);
						invDetails.put("$hardware_desc$", hardwareDesc);
						invDetails.put("$componentId$", componentId);
						invDetails.put("$hw_type$", hwType);
						
						// alert types 1 and 10001 report added hardware, 2 reports removed hardware
						if((invAlertType == 1 || invAlertType == 10001)){
							logHWAdded(invDetails);
							alertType = AlertConstants.HARDWARE_ADDED;
	    					String strRemarks = "dc.inv.hw.NEW_HW_IN_COMP";
	                        Object remarksArgs = hwTypeName + "@@@" + hwName 
	                        						+ "@@@" + computer;
	                        // The alert record is added before the exclusion check, so excluded
	                        // component types still get an alert entry. Only the notification is
	                        // suppressed.
	                        AlertsUtil.getInstance().
	                        addAlert(AlertConstants.HARDWARE_ADDED,strRemarks,remarksArgs,resid,taskID);
							
								// A component type listed in InvHwAlertExclusion suppresses
								// sendInventoryAlert for added hardware only. Removed hardware has
								// no such check.
								Criteria compTypeCri = new Criteria(Column.getColumn("InvHwAlertExclusion", "COMPONENT_TYPE"), hwType, QueryConstants.EQUAL);
								DataObject dObj = SyMUtil.getPersistence().get("InvHwAlertExclusion", compTypeCri);
								if(!dObj.isEmpty()){
									SyMLogger.info(logger, sourceClass, sourceMethod, "Excluded Hardware Name"+hwName);
				    				SyMLogger.info(logger, sourceClass, sourceMethod, "Excluded Hardware Component Type"+hwType);
								}
								else
								{
									// The notification is sent when either the general
									// hardware-added alert or the alert mapped to this component
									// type is enabled. The map is keyed by the boxed int hwType.
									if (isAlertEnabled(alertType) || isAlertEnabled((Long)hwAddedTypeMap.get(hwType)))
										sendInventoryAlert(invDetails, alertType);
								}
						}else if(invAlertType == 2){
							alertType = AlertConstants.HARDWARE_REMOVED;
	    					String strRemarks = "dc.inv.hw.HW_REMOVED_FROM_COMP";
	                        Object remarksArgs = hwTypeName + "@@@" + hwName 
	                        						+ "@@@" + computer;
	                        AlertsUtil.getInstance().
	                        addAlert(AlertConstants.HARDWARE_REMOVED,strRemarks,remarksArgs,resid,taskID);
	                        if(isAlertEnabled(alertType) || isAlertEnabled((Long)hwRemovedTypeMap.get(hwType))) {
	                        	sendInventoryAlert(invDetails, alertType);
	                        }
						}
						
	    			}
	    		}
	    	} catch (Exception ex) {
	    		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating hardware category : ", ex);
	    	}
	    	
	    }

	    /**
	     * Builds the audit-history query for one audit and one operation type. The select order is
	     * fixed because getHWAlertData reads the columns by position 1 to 9.
	     */
	    private SelectQuery getHWAlertQuery(Long auditID, int operType, Long customerID, Long technicianID) throws Exception {
	    	try {
	    		Column col1 = Column.getColumn("InvAuditHistory", "AUDIT_ID");
	    		Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);
	    		Column col2 = Column.getColumn("InvAuditHistory", "OPERATION_TYPE");
	    		Criteria crit2 = new Criteria(col2, new Integer(operType), QueryConstants.EQUAL);
	    		// The CUSTOMER_ID condition runs against the left-joined Resource table, so
	    		// computers with no Resource row never match and are left out.
	    		Criteria criteria = crit1.and(crit2).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
	    		String id1 = "INV_AUDIT_HISTORY_ID";
	    		SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
	    		query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory", new String[] {id1}, new String[] {id1}, Join.INNER_JOIN));
	    		query.addJoin(new Join("InvAuditHistory", "InvComputer", new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"}, Join.INNER_JOIN));
	    		query.addJoin(new Join("InvComputer", "Resource", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
	    		query.addSelectColumn(Column.getColumn("InvAuditHistory", "COMPUTER_ID"));
	    		query.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_NAME"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_TYPE"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_DESC"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "COMPONENT_ID"));
	    		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
	    		query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
	    		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
	    		// Without a technician, or for a technician who manages all computers, no
	    		// UserResourceMapping filter is added. Otherwise only computers mapped to that
	    		// login are returned.
	    		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
	    		if (technicianID != null && !isAdmin) {
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
	    			criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
	    		}
	    	query.setCriteria(criteria);
	    	return query;
	    	} catch (Exception ex) {
	    		throw ex;
	    	}
	    }

	    /**
	     * Each row becomes Object[8] in the order populateAndRelateHWAlert expects. For example,
	     * value[1] takes column 9 (Resource.NAME) rather than column 2 (CAPTION), and value[7]
	     * takes column 8 (CUSTOMER_ID). The query's column order and this mapping must be changed
	     * together.
	     */
	    public List getHWAlertData(SelectQuery query) throws Exception {
	    	String sourceMethod = "getHWAlertData";
	    	try {
	    		List arrList = new ArrayList();
	    		RelationalAPI relapi = RelationalAPI.getInstance();
	    	    Connection conn = null;
	    	    try {
	    	    	conn = relapi.getConnection();
		    		DataSet ds = relapi.executeQuery(query, conn);
		    		while(ds.next()) {
		    			Object[] value = new Object[8];
		    			value[0] = ds.getValue(1);
		    			value[1] = ds.getValue(9);
		    			value[2] = ds.getValue(3);
		    			value[3] = ds.getValue(4);
		    			value[4] = ds.getValue(5);
		    			value[5] = ds.getValue(6);
		    			value[6] = ds.getValue(7);
		    			value[7] = ds.getValue(8);
		    			arrList.add(value);
		    		}	
		    		// The data set is closed only when every row was read. On an exception, only
		    		// the connection is closed in finally.
		    		ds.close();
	    	    }catch(Exception ex){
	    	    	throw ex;
	    	    }finally {
	    	    	try {
		    	    	if(conn != null)
		    	    		conn.close();
	    	    	}catch(Exception ex) { 
	    	    		logger.log(Level.SEVERE," Exception while closing conneciton ",ex);
	    	    	}
	    	    }
	    	    // An empty list means no audit rows matched. Callers treat it as "no alerts".
	    	    return arrList;
	    	} catch (Exception ex) {
	    	    throw ex;
	    	}
	    }

}
