package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Builds inventory summaries per branch office: scan-status counts plus per-OS computer counts.
 * Every count query is narrowed by the scope criteria from SoMUtil before any other filter is
 * added.
 */
public class InvSummaryGenerator  {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    
    private static String sourceClass = "InvSummaryGenerator";
    
    
    /**
     * This method generates and stores summary information for each branch.
     * @param customerID Long
     */
    public void generateBranchWiseSummary(Long customerID) {
        String sourceMethod = "generateBranchWiseSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise inventory summary for all branch offices");
        try {
            // The map is keyed by customer name, and each value is a list of maps whose "id" entry
            // holds the branch ID as a Long. The single try around both loops means one failing
            // branch stops the run for all remaining branches and customers.
            Map branchOfficeMap = InvDBUtil.getBranchesForCustomer(customerID);
            Set set = branchOfficeMap.keySet();
            Iterator iterator = set.iterator();
            long branchID;
            while(iterator.hasNext()){
                String customerName = iterator.next().toString();
                ArrayList branchOfficeLists = (ArrayList)branchOfficeMap.get(customerName);
                for(int i = 0 ; i < branchOfficeLists.size(); i++){
                    branchID = ((Long)((HashMap)branchOfficeLists.get(i)).get("id")).longValue();
                    //Removing the existing OS summary of the branch before regenerating it
                    DataAccess.delete("InvBranchOSSummary",new Criteria(Column.getColumn("InvBranchOSSummary","BRANCH_OFFICE_ID"),branchID,0));                
                    Hashtable summaryInfoHash = new Hashtable();
                    summaryInfoHash.put("BRANCH_OFFICE_ID", branchID);
                    // The null domain, customer and technician arguments mean each count is
                    // limited only by branch and scope.
                    summaryInfoHash = generateAuditSummary(summaryInfoHash, null, branchID, null);
                    summaryInfoHash = generateSWSummary(summaryInfoHash, null, branchID, null);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "summaryInfoHash for branch "+branchID+" : "+summaryInfoHash);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "going to add/update inventory summary for branch "+branchID);
                    // Only the scan and software counts are written here. The OS summary is
                    // written separately just below, into its own table, keyed by the same
                    // BRANCH_OFFICE_ID.
                    populateBranchSummaryTable(summaryInfoHash);                
                    Hashtable primaryHash = new Hashtable();
                    primaryHash.put("BRANCH_OFFICE_ID",branchID);
                    // primaryHash supplies the key columns copied onto every OS summary row. Here
                    // that is only BRANCH_OFFICE_ID.
                    generateOSSummary(null,branchID,null,null,"InvBranchOSSummary",primaryHash);//Branch wise OS summary
                    SyMLogger.info(logger, sourceClass, sourceMethod, "successfully added/updated inventory summary for branch "+branchID);
                }
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise inventory summary", ex);
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise inventory summary", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating branch-wise inventory summary for all branch offices");
    }
    
    /**
     * Fills the four scan-status counts into the given hash and returns the same hash. Any
     * exception is logged and swallowed, so the caller may get back a hash with none or only some
     * of the counts set.
     */
    private Hashtable generateAuditSummary(Hashtable summaryInfoHash,String domainName,Long branchOfficeID, Long customerID){
        String sourceMethod = "generateAuditSummary";
        try {        
            SyMLogger.debug(logger, sourceClass, sourceMethod,"method generateAuditSummary started");
            // A null scan status means no status filter is applied, so this counts all managed
            // computers in the scope. The three status buckets below are counted with their own
            // queries and are not derived from this total.
            int managedComp_count   = getAuditSummaryCount(domainName,branchOfficeID,null,customerID,null);
            int scanSuccess_count   = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(2),customerID,null);        
            int scanFail_count      = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(0),customerID,null);
            // The -1 bucket also picks up computers whose scan status is missing; see the null
            // handling in getAuditSummaryCount.
            int notScaned_Count     = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(-1),customerID,null);
            summaryInfoHash.put("MANAGED_COMPUTER",managedComp_count);
            summaryInfoHash.put("SCAN_FAILED_COUNT", scanFail_count);
            summaryInfoHash.put("NOT_SCANNED_COUNT", notScaned_Count);
            summaryInfoHash.put("SCAN_SUCCESS_COUNT", scanSuccess_count);        
            SyMLogger.debug(logger, sourceClass, sourceMethod,"summaryInfoHash after setting audit summary" + summaryInfoHash);
            SyMLogger.debug(logger, sourceClass, sourceMethod,"method generateAuditSummary Ended");
        } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ",e);
        }
        return summaryInfoHash;	        
    }
    
   /**
	 * This method returns the number of systems having a particular scan status in the given domain or branch office.
	 * @param domainName String If domanName != null, count is limited to that particular domain.
	 * @param branchOfficeID Long If branchOfficeID != null, count is limited to that particular branch.
	 * @param scanStatus Integer If scanStatus != null, count is limited to that particular Audit status.
	 * @return int
	 * @throws Exception
	 */
	public int getAuditSummaryCount(String domainName,Long branchOfficeID,Integer scanStatus, Long customerID, Long technicianID) throws Exception {
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getAuditSummaryCount";
		Connection conn = null;
		DataSet ds = null;
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getAuditSummaryCount started");
		int count = 0;
		try {
			SelectQuery query =  new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
			query.addJoin(new Join("Resource","InvClientScanStatus",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			if(domainName != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false));
			}
			if(branchOfficeID != null) {
				query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
				criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0));
			}
			if(technicianID != null) {
				// For MSP, a technician sees computers through the customers mapped to their
				// login. Otherwise, a technician sees computers through direct resource-to-user
				// mappings.
				if(isMSP) {
					query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},2));
					query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},2));
					criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,0));
				}
				else {
					query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
					criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
				}
			}
			if(scanStatus != null){
				Criteria scanCrit = new Criteria(Column.getColumn("InvClientScanStatus","SCAN_STATUS"),scanStatus,0);
				// For -1, the status test is widened with an OR on a null SCAN_STATUS. This way,
				// computers with no status row reached through the InvClientScanStatus join are
				// counted as not scanned too. The OR is built inside scanCrit before the AND, so
				// it does not loosen the other filters.
				if(scanStatus == -1) {
					scanCrit	= 	scanCrit.or(new Criteria(Column.getColumn("InvClientScanStatus","SCAN_STATUS"),null,0));
				}
				criteria	= criteria.and(scanCrit);
			
			}
			if(customerID != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,0));
			}
			query.setCriteria(criteria);
	        // The count is DISTINCT on the computer ID, so each computer is counted once even if
	        // the branch or technician joins produce several rows for it.
	        Column selectCol = new Column("ManagedComputer","RESOURCE_ID").distinct().count();
	        query.addSelectColumn(selectCol);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get audit summary count : "+ query);
	        RelationalAPI relapi = RelationalAPI.getInstance();            
	        conn = relapi.getConnection();
            	    ds = relapi.executeQuery(query, conn);
            	    if(ds.next()){
            	    	// The driver is expected to return the count as an Integer; a different
            	    	// numeric type would fail this cast. If no row comes back, the count stays
            	    	// 0.
            	    	count = ((Integer)ds.getValue(1)).intValue();
            	    }
            	    SyMLogger.debug(logger, sourceClass, sourceMethod, "count obtained after query : "+ count);
	} catch (QueryConstructionException ex) {
		SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		throw ex;
	}catch (SQLException ex) {
		SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		throw ex;
	}finally {
		// If closing fails, the exception is rethrown from the finally block. That replaces any
		// exception already thrown in the try block.
		try {
			 if(conn != null){
			    conn.close(); 
			}
			if(ds != null){
				ds.close();
			}
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			throw e;
		}            	    
	}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getAuditSummaryCount ended returning "+count);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Audit Summary : SCAN_STATUS "+scanStatus+" : "+count);
		return count;
	}
    
	// Runs the managed computer query for the given scope; the result is not read
	private void getAuditSummaryCount(boolean isDomain, boolean isBranch, Long customerID) {
		String sourceMethod = "getAuditSummaryCount";
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query =  new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
			query.addJoin(new Join("Resource","InvClientScanStatus",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			if(isBranch) {
				query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
			}
			if(customerID != null) {
				Criteria customerCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,0);
				criteria = criteria.and(customerCrit);
			}
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
		} catch (QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		}catch (SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		}finally {
			try {
				 if(conn != null){
				    conn.close(); 
				}
				if(ds != null){
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}            	    
		}
	}
	
	/**
     * This method generates and stores OS summary information for a particular branch office and related resources    
     * @param domainName String If domanName != null, summary is generated only for that particular domain.
     * @param branchOfficeID Long If branchOfficeID != null, summary is generated only for that particular branch.
     * @param customerID Long
     * @param technicianID Long
     * @param tableName String    
     * @throws Exception
     */
    private void generateOSSummary(String domainName, Long branchOfficeID, Long customerID, Long technicianID, String tableName, Hashtable primaryHash) throws Exception {
        String sourceMethod = "generateOSSummary";
        try {
            Hashtable summaryInfoHash = new Hashtable();
            // Total with no OS filter; it serves as the base for the Unknown bucket.
            int totalCount = getComputerCountByOS(domainName,branchOfficeID,null,customerID,technicianID,null);
            HashSet osSet = new HashSet(InvDBUtil.getInstance().getDefaultOSList());
            String osName;
            int summaryCnt = 0;
            for (Iterator it=osSet.iterator(); it.hasNext();) {
                osName = (String) it.next();
                // List entries containing "unknown" (any case) are skipped, so they are not
                // counted here as well as in the remainder bucket below.
                if (osName.toLowerCase().contains("unknown")) {
                  continue;
                }
                int count = getComputerCountByOS(domainName,branchOfficeID,osName,customerID,technicianID,null);
                summaryCnt += count;
                if(count > 0){
                    summaryInfoHash.put(osName,Integer.valueOf(count));
                }
            }
            // Unknown is whatever the named OSes do not account for. Example: a total of 10 and
            // named counts of 4 and 3 give Unknown = 3. If overlapping patterns make the named sum
            // reach or pass the total, no Unknown row is written.
            int unknownCount = totalCount - summaryCnt;
            if(unknownCount > 0){
                summaryInfoHash.put("Unknown",Integer.valueOf(unknownCount));
            }
            //Populating DB with updated summary   
            String primaryCol = "";
            Long primaryColVal = null;                
            List primaryKeys = Collections.list(primaryHash.keys());
            Row newRow = new Row(tableName);
            for(int index = 0; index < primaryKeys.size(); index++){
                primaryCol = (String) primaryKeys.get(index);
                primaryColVal = (Long) primaryHash.get(primaryCol);
                newRow.set(primaryCol, primaryColVal);
            }                        
            List osTypes = Collections.list(summaryInfoHash.keys());
            
           
            DataObject newAddDobj = DataAccess.constructDataObject();
            for(int index = 0; index < osTypes.size(); index++){
            	// The same Row object is reused and overwritten on each pass. It works only
            	// because each row is added and stored before the next OS_TYPE and OS_COUNT are
            	// set on it. A fresh DataObject is built per row for the same reason.
            	Row addRow = newRow;            	
                String osType = (String) osTypes.get(index);
                int osCount = ((Integer) summaryInfoHash.get(osType)).intValue();                        
                addRow.set("OS_TYPE",osType);
                addRow.set("OS_COUNT",Integer.valueOf(osCount));
                newAddDobj.addRow(addRow);
            	DataAccess.add(newAddDobj);
            	newAddDobj = DataAccess.constructDataObject();
            }
            
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"exception when trying to generate OS Summary for domain/branch : ",ex);
            throw ex;
        }    
    }
   
	/**	
	 * This method returns the number of systems running a particular OS.	
	 * @param domainName String If domanName != null, count is limited to that particular domain.	
	 * @param branchOfficeID Long If branchOfficeID != null, count is limited to that particular branch office.	
	 * @param osName String If osName != null, count is limited to that particular OS.	
	 * @param customerID Long If customerID != null, count is limited to that particular customer.	
	 * @param technicianID Long If technicianID != null, count is limited to that particular technician.	
	 * @param customGroupID Long If customGroupID != null, count is limited to that particular custom group.	
	 * @return int 	
	 * @throws Exception 	
	 */	
	private int getComputerCountByOS(String domainName, Long branchOfficeID, String osName, Long customerID,	Long technicianID, Long customGroupID) throws Exception {
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getComputerCountByOS";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getComputerCountByOS started");
		Connection conn = null;
		DataSet ds = null;
		int count=0;
		try{ 
		    SelectQuery selectQuery =  new SelectQueryImpl(Table.getTable("ManagedComputer"));    
		    selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));    
		    selectQuery.addJoin(new Join("Resource", "InvComputerOSRel",new String[] {"RESOURCE_ID"}, new String[] { "COMPUTER_ID" }, 2));
		    Criteria criteria	= SoMUtil.getInstance().getScopeCriteria();
		    if(domainName != null) {
		    	Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false);
		    	criteria = criteria.and(domainCrit);
		    }    
		    if(branchOfficeID != null) {
		    	selectQuery.addJoin(new Join("Resource","BranchMemberResourceRel",new String[] {"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
		    	Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0);
		    	criteria = criteria.and(branchCrit);
		    }
		    if(technicianID != null) {
		    	if(isMSP) {
		    		selectQuery.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},2));
		    		selectQuery.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},2));
		    		criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,0));
		    	}
		    	else{
		    		selectQuery.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
		    		criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
		    	}
		    }
		    if(customGroupID != null) {
		    	selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel",new String[] {"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"},1));
		    	criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"),customGroupID,0));
		    }
		    if(osName != null) {
		    	selectQuery.addJoin(new Join("InvComputerOSRel","InvSW",new String[] {"SOFTWARE_ID"}, new String[] { "SOFTWARE_ID" }, 2));	
			Criteria os_criteria = null;
			// Non-Mac names are matched as a case-insensitive pattern with the name wrapped in "*"
			// on both sides. For any name containing "Redhat" but not "server", the spelling "red
			// hat" is accepted as well.
			if(!osName.contains("Mac OS")){
				os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*"+osName+"*"),2,Boolean.FALSE.booleanValue());
				if(osName.contains("Redhat") && !osName.contains("server")){
					os_criteria = os_criteria.or(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*red hat*"),2,Boolean.FALSE.booleanValue()));
				}
			} else {
				// "Mac OS X" and "Mac OS X -" match the name pattern but exclude anything matching
				// "*Mac*Server*". Any other Mac name is matched only against the two exact server
				// names, whatever the exact osName is.
				if(osName.equals("Mac OS X") || osName.equals("Mac OS X -")){
					os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*"+osName+"*"),2);
					os_criteria = os_criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Mac*Server*"),3));
				}else {
					os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),"Mac OS X Server",0);
					os_criteria = os_criteria.or(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),"MAC OS Server",0));
				}
			}
			if(os_criteria != null){
				criteria	= criteria.and(os_criteria);
			}
			// The "Server" pattern alone would also catch Mac and Linux server editions. These
			// exclusions keep those computers out of the "Server" bucket, so they are not counted
			// under both "Server" and their own OS.
			if(osName.equals("Server")){
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Mac*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Ubuntu*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*red hat*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*redhat*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*fedora*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*mandriva*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*mageia*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*debian*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*centos*"),3,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*suse*"),3,Boolean.FALSE.booleanValue()));
			}
		    }
		    if(customerID != null){
		    	Criteria customerCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,0);
		    	criteria = criteria.and(customerCrit);
		    }
		    selectQuery.setCriteria(criteria);
		    // This count is not DISTINCT, unlike the audit count. A computer that matches more
		    // than one joined row is counted once per row.
		    Column selectCol = new Column("Resource","RESOURCE_ID").count();
		    selectQuery.addSelectColumn(selectCol);
		    RelationalAPI relapi = RelationalAPI.getInstance();
		    conn = relapi.getConnection();
		    ds = relapi.executeQuery(selectQuery, conn);
		    if(ds.next()){
		    	count = ((Integer)ds.getValue(1)).intValue();
		    }
		    SyMLogger.debug(logger, sourceClass, sourceMethod, "count obtained after query : "+ count);
		} catch (QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting os summary", ex);
			throw ex;
		}catch (SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting os summary", ex);
			throw ex;
		}finally {
		try {
			if(conn != null){
				conn.close(); 
			}
			if(ds != null){
				ds.close();
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", ex);
			// An exception while closing is rethrown and replaces any exception already raised in
			// the try block.
			throw ex;
		}            	    
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getComputerCountByOS ended returning "+count);
		return count;
	}
}
