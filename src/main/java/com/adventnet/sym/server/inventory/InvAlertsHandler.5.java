package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds per-domain inventory alert summaries (new and removed software and hardware) for one
 * customer and technician, and stores them as rows in the InvCustTech* tables.
 */
public class InvAlertsHandler implements SdpRequestConstants{
  
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvAlertsHandler";
    
    /**
     * Joins two counts for each software: the counts from this audit, keyed by SOFTWARE_ID, and
     * the counts over all audits. It then adds one InvCustTechNewlyInstalledSW row per software
     * found in both. Failures are logged and swallowed, so a bad domain does not stop the caller.
     */
    public void summarizeNewlyInstalledSW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeNewlyInstalledSW";
        try {

        	HashMap hash1 = new HashMap();
            // With bIncludeResID true, each result row is (SOFTWARE_ID, max COMPUTER_ID, count),
            // which matches the three columns read below.
            SelectQuery query = getNewlyInstalledSWQuery(domainName, auditID, true, customerID, technicianID);                        
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
            	conn = relapi.getConnection();
            	ds = relapi.executeQuery(query, conn);
            	while (ds.next()) {
            		// Column 1 is the grouped SOFTWARE_ID, so each key appears once and put never
            		// overwrites an entry.
            		Object key = ds.getValue(1);
            		Object[] value = new Object[2];
            		value[0] = ds.getValue(2);
            		// Holds the highest COMPUTER_ID among this audit's installs, which is stored
            		// as RECENTLY_INSTALLED_RESID. For example, if computers 12 and 40 installed
            		// it, 40 is kept.
            		value[1] = ds.getValue(3);
            		hash1.put(key, value);
            	}
            	ds.close();
            } catch (Exception ex) {
            	// The exception is rethrown so the outer handler logs it. The finally block still
            	// closes the connection first.
            	throw(ex);
            } finally {
            	try {
	                if(conn != null){
	                	conn.close();
	                }
                } catch (Exception ex) {
                	logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
            
            // With a null auditID and no resource column, this gives SOFTWARE_ID to its install
            // count across every audit in the domain. Here it is the total install count, and
            // hash1 holds only the current scan.
            HashMap hash2 = getKeyValuePairData(getNewlyInstalledSWQuery(domainName, null, false, customerID, technicianID));          
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
          
            Iterator  iterator = hash1.keySet().iterator();
            while(iterator.hasNext()){
            	// The cast to Long assumes the SOFTWARE_ID column maps to Long. A different type
            	// fails here and aborts the whole summary.
            	Long swID = (Long) iterator.next();
            	Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
            	if (swRow != null) {
                	Row row = new Row("InvCustTechNewlyInstalledSW");
            		row.set("CUSTOMER_ID", customerID);
                	row.set("TECH_ID", technicianID);
                	row.set("DOMAIN_NETBIOS_NAME", domainName);
                	row.set("SOFTWARE_NAME", (String)swRow.get("SOFTWARE_NAME"));
                	row.set("SOFTWARE_VERSION", (String)swRow.get("SOFTWARE_VERSION"));
                	// This is null if the software has no entry in the all-audits map. Since the
                	// total covers this audit too, such a gap is not expected.
                	row.set("TOTAL_INSTALL_COUNT", (Integer)hash2.get(swID));
                	Object[] value = (Object[]) hash1.get(swID);
                	row.set("RECENTLY_INSTALLED_RESID", (Long) value[0]);
                	row.set("CURRSCAN_INSTALL_COUNT", (Integer) value[1]);
                	dobj.addRow(row);
            	} else {
            		// Software whose catalog row is gone is skipped and not reported as an alert.
            		SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : " + swID);
            	}
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly Installed SW DataObject in " + domainName + " : " + dobj);
            // An empty DataObject is not persisted, so a domain with no new installs writes
            // nothing.
            if ((dobj != null) && !dobj.isEmpty()) {
            	SyMUtil.getPersistence().add(dobj);
            }
        } catch (Exception ex) {
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while generating New Installed SW alerts : ", ex);
        }
    }
    
    /**
     * Builds a query over installed software grouped by SOFTWARE_ID, selecting the SOFTWARE_ID,
     * optionally the highest COMPUTER_ID, and the install count.
     * A non-null auditID restricts the query to that audit; null covers all audits.
     */
    private SelectQuery getNewlyInstalledSWQuery(String domainName, Long auditID, boolean bIncludeResID, Long customerID, Long technicianID) throws Exception{
    	String sourceMethod = "getNewlyInstalledSWQuery";
        try {
            Column col11 = Column.getColumn("InvSWAuditHistory","SOFTWARE_ID");

            List groupColList = new ArrayList();
            groupColList.add(col11);
        
            GroupByClause groupByClause = new GroupByClause(groupColList);
        
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            // The OPERATION_TYPE code 1 marks installed entries.
            Criteria crit2 = new Criteria(col2, new Integer(1), 0);        // Op type 1 Installed
                    
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            // Matches the domain name exactly, with case-insensitive comparison as given by the
            // false flag.
            Criteria crit3 = new Criteria(col3, domainName, 0, false); 
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
            crit2 = crit2.and(crit3);
            
            String id1 = "INV_AUDIT_HISTORY_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",new String[]{id1},new String[]{id1},2));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2));
            
            query.addSelectColumn(Column.getColumn("InvSWAuditHistory","SOFTWARE_ID"));
            if(bIncludeResID)
            query.addSelectColumn((Column.getColumn("InvAuditHistory","COMPUTER_ID")).maximum());
            query.addSelectColumn((new Column("InvSWAuditHistory","SOFTWARE_ID")).count());
            
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
            // Technicians who manage all computers, and callers with a null technician, skip the
            // UserResourceMapping join. They see every computer in the domain and customer.
            if (technicianID != null && !isAdmin) {
            	query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
            	crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,0));
            }
            Criteria crit1;
            if(auditID != null)
            {
                Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
                crit1 = new Criteria(col1, auditID, 0);    
                query.setCriteria(crit1.and(crit2));
            }
            else
                query.setCriteria(crit2);
            
            query.setGroupByClause(groupByClause);
            
            return query;
     
        } catch (Exception ex) {
        	throw(ex);
        }
    }
        
    /**
     * Writes one InvCustTechUnInstalledSW row for each uninstalled software and computer pair in
     * the given audit. Errors are logged and not thrown.
     */
    private void summarizeUninstalledSW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeUninstalledSW";

    	try {
            boolean isAdded = false;
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
        
            Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
            Criteria crit1 = new Criteria(col1, auditID, 0);    
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            Criteria crit2 = new Criteria(col2, new Integer(3), 0);        // Op type 3 uninstall
        
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit3 = new Criteria(col3, domainName, 0, false); 
            crit3 = crit3.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
            	
            String id1 = "INV_AUDIT_HISTORY_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",new String[]{id1},new String[]{id1},2));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2));
            // DISTINCT collapses repeated (SOFTWARE_ID, COMPUTER_ID) pairs, so each computer is
            // reported at most once per software.
            query.addSelectColumn((Column.getColumn("InvSWAuditHistory","SOFTWARE_ID")).distinct());
            query.addSelectColumn(Column.getColumn("InvAuditHistory","COMPUTER_ID"));
        
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
                crit3 = crit3.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,0));
            }
            query.setCriteria(crit1.and(crit2.and(crit3)));
        
            List arrList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
            
                while (ds.next()) {
                    Object[] value = new Object[2];
                    value[0] = ds.getValue(1);
                    value[1] = ds.getValue(2);

                    // Rows with a null software or computer are skipped rather than stored with
                    // gaps.
                    if (value[0] != null && value[1] != null) {
                        Row swRow = InvDBUtil.getInstance().getSWRowByID((Long) value[0]);
                        if (swRow != null) {
                            Row Hrow = new Row("InvCustTechUnInstalledSW");
                            Hrow.set("CUSTOMER_ID", customerID);
                            Hrow.set("TECH_ID", technicianID);
                            Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                            Hrow.set("SOFTWARE_NAME", (String)swRow.get("SOFTWARE_NAME"));
                            Hrow.set("SOFTWARE_VERSION", (String)swRow.get("SOFTWARE_VERSION"));
                            Hrow.set("RESOURCE_ID", (Long) value[1]);
                            dobj.addRow(Hrow);
                            if(!isAdded)
                                isAdded = true;
                        }
                    }
                }
                ds.close();
            } catch (Exception ex) {
                throw(ex);
            } finally {
                try {
                    if(conn != null){
                        conn.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
     
            // Only persists when at least one row was built. This avoids an empty add.
            if(isAdded)
            {
                SyMUtil.getPersistence().add(dobj);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tUNINSTALLED SW : " + arrList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }
    
    /**
     * Records hardware detected since auditStartTime, with its count and the list of computers
     * that have it, in InvCustTechNewlyIdentifiedHW.
     */
    private void summarizeNewlyDetectedHW(String domainName, Long auditStartTime, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeNewlyDetectedHW";

    	try {
            // hardware detected at or after the audit start time
            Column col1 = Column.getColumn("InvHW","DETECTED_TIME");
            // Comparator 4 keeps hardware whose DETECTED_TIME is at or after auditStartTime, as
            // the comment above states.
            Criteria crit1 = new Criteria(col1, auditStartTime, 4);
            
            Column col2 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit2 = new Criteria(col2, domainName, 0, false); 
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
            
            Join join1 = new Join("InvHWComponent","InvHW", new String[]{"HW_ID"},new String[]{"HW_ID"},2);
            Join join2= new Join("InvHWComponent","Resource", new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},2);
                
            List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("InvHWComponent","HW_ID"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
        
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            query.addJoin(join1);
            query.addJoin(join2);
            
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            
            if (technicianID != null && !isAdmin){
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
                crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,0));
            }

            query.addSelectColumn(Column.getColumn("InvHWComponent","HW_ID"));
            // Counts InvHWComponent rows per HW_ID, which gives DETECTED_COUNT, the number of
            // components of that hardware in scope.
            query.addSelectColumn((new Column("InvHWComponent","HW_ID")).count());
        
            query.setCriteria(crit1.and(crit2));
        
            query.setGroupByClause(groupByClause);
        
            HashMap hash = getKeyValuePairData(query);
        
	    if (hash != null) {
        
	        boolean isAdded = false;
	        DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                // Fetched once and reused for every hardware item. This avoids one query per HW_ID
                // when building the computer lists.
                DataObject relDobj = getNewDetectedHWToComputerRel(domainName, auditStartTime, customerID, technicianID);
        
	        Iterator  iterator = hash.keySet().iterator();
	        while(iterator.hasNext()){
	            Long hwID = (Long) iterator.next();
                    Row hwRow = InvDBUtil.getInstance().getInvHWRowByID(hwID);
                    String computers = getNewHWDetectedComputers(relDobj, hwID, true);
                    if (hwRow != null) {
                    	Row Hrow = new Row("InvCustTechNewlyIdentifiedHW");
                        Hrow.set("CUSTOMER_ID", customerID);
                        Hrow.set("TECH_ID", technicianID);
                        Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                        Hrow.set("HW_NAME", (String)hwRow.get("HW_NAME"));
                        // Unboxing throws if COMPONENT_TYPE is null. That ends this summary
                        // through the outer catch.
                        int type = (Integer)hwRow.get("COMPONENT_TYPE");
                        Hrow.set("HW_TYPE", InvDBUtil.getInvObjectName(type));
                        Hrow.set("DETECTED_COUNT", (Integer)hash.get(hwID));
                        Hrow.set("DETECTED_COMPUTERS", computers);
                        // shortened list of computers for display
                        String installedComp = computers;
                    	// COMPUTERS_TRIMMED holds at most 252 characters: the first 249 characters
                    	// plus "...". For example, a 300-character list becomes 249 + 3
                    	// characters.
                    	if (computers != null && computers.length() > 250) {
                        	installedComp = computers.substring(0,249) + "...";
                    	}
                    	Hrow.set("COMPUTERS_TRIMMED", installedComp);
                        dobj.addRow(Hrow);
                        if(!isAdded)
                        	isAdded = true;
                    } else {
                    	SyMLogger.info(logger, sourceClass, sourceMethod, "InvHW row return null for HW_ID : " + hwID);
                    }
		}
	                
                if(isAdded)
	        {
		    SyMUtil.getPersistence().add(dobj);
	        }               
            }               	
        SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
        SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tNEWLY DETECTED HW : " + hash);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
	        } catch (Exception ex) {
	        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
	        }
    }
    
    /**
     * Writes one InvCustTechRemovedHW row per removed hardware and computer for the given audit.
     * It skips any entry already recorded for that name, type, domain, computer, customer and
     * technician.
     */
    private void summarizeRemovedHW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeRemovedHW";
    	
    	try {
            boolean isAdded = false;
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                
            Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
            Criteria crit1 = new Criteria(col1, auditID, 0);    
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            // The OPERATION_TYPE code 3 marks removed entries.
            Criteria crit2 = new Criteria(col2, new Integer(3), 0);        // Op type 3 Removed
                
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit3 = new Criteria(col3, domainName, 0, false); 
            crit3 = crit3.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
                
            String id1 = "INV_AUDIT_HISTORY_ID";
            String id2 = "RESOURCE_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory",new String[]{id1},new String[]{id1},2));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{id2},2));
                
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","INV_AUDIT_HISTORY_ID"));
            query.addSelectColumn (Column.getColumn("InvAuditHistory","COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","HARDWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","HARDWARE_TYPE"));
              
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
                crit3 = crit3.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,0));
            }
            query.setCriteria(crit1.and(crit2.and(crit3)));

            List arrList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                	
                while (ds.next()) {
                    Object[] value = new Object[4];
                    value[0] = ds.getValue(1);
                    value[1] = ds.getValue(2);
                    value[2] = ds.getValue(3);
                    value[3] = ds.getValue(4);
                    if (value[0] != null && value[1] != null &&
                         value[2] != null && value[3] != null) {
                        // Looks up the hardware by the HARDWARE_NAME and HARDWARE_TYPE values
                        // selected in columns 3 and 4.
                        Row hwRow = InvDBUtil.getInstance().getInvHWRowByID(value[2].toString(), (Integer) value[3]);
                        if (hwRow != null) {
                            try {
                                // A row already present in the removed-hardware store means it was
                                // reported before, so nothing new is added.
                                Row removedRow = InvDBUtil.getInstance().getInvRemovedHWRowByID(hwRow.get("HW_NAME").toString(), 
                                    Integer.parseInt(hwRow.get("COMPONENT_TYPE").toString()), domainName, Long.parseLong(value[1].toString()), customerID, technicianID);
                                if (removedRow == null) {
                                    // This also checks the rows gathered in this run, so repeated
                                    // audit entries for the same hardware and computer add only
                                    // one row.
                                    if(!InvDBUtil.getInstance().checkRowExists(dobj, hwRow.get("HW_NAME").toString(), 
                                        hwRow.get("COMPONENT_TYPE").toString(), domainName, Long.parseLong(value[1].toString()), customerID, technicianID)) {
                                        Row Hrow = new Row("InvCustTechRemovedHW");
                                        Hrow.set("HW_NAME", (String)hwRow.get("HW_NAME"));
                                        Hrow.set("HW_TYPE", hwRow.get("COMPONENT_TYPE").toString());
                                        Hrow.set("CUSTOMER_ID", customerID);
                                        Hrow.set("TECH_ID", technicianID);
                                        Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                                        Hrow.set("RESOURCE_ID", (Long) value[1]);
                                        dobj.addRow(Hrow);
                                        if(!isAdded)
                                            isAdded = true;
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one entry is logged and the loop goes on with the
                                // next result row.
                                logger.log(Level.SEVERE, " Exception while adding removed hardware to InvRemovedHW table ",e);
                            }
                        }
                    }
                }
                ds.close();
            } catch (Exception ex) {
                throw(ex);
            } finally {
                try {
                    if(conn != null){
                        conn.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tREMOVED HW (AUDIT) : " + arrList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            // Persisting happens only after the connection is closed and only when some row was
            // added.
            if(isAdded)
            {
                SyMUtil.getPersistence().add(dobj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }
}
