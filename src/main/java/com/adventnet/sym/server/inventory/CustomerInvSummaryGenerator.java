/*
 * Builds per-customer inventory totals and stores them in the InvCompleteSummary and
 * InvCompleteOSSummary tables. generateCustomerInventorySummary loads the customer's existing
 * InvCompleteSummary rows into one DataObject and resets the count columns to zero. It then passes
 * that DataObject through the audit, software and license steps, each of which runs a grouped
 * query and writes counts into the row keyed by CUSTOMER_ID, creating the row if it is absent. A
 * single persistence update at the end stores all changes. generateOSSummaryForCustomer is a
 * separate entry point that deletes the customer's OS summary rows and adds new ones derived from
 * operating system names.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class CustomerInvSummaryGenerator {
    private static Logger logger=Logger.getLogger("InvSummaryGenerationLog");
    private static String sourceClass = "CustomerInvSummaryGenerator";
    /**
     * Shared instance returned by getInstance; it is null until the first call.
     */
    private static CustomerInvSummaryGenerator custInvSummaryGenerator = null;
   
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CustomerInvSummaryGenerator getInstance(){
        if(custInvSummaryGenerator == null){
            custInvSummaryGenerator = new CustomerInvSummaryGenerator();
            
        }
        return custInvSummaryGenerator;
    }

    /**
     * Runs the whole summary for one customer. The steps share one DataObject, and each step
     * returns it after adding or updating rows, so the order of calls below decides which values
     * are present when a step reads them.
     */
    public void generateCustomerInventorySummary(Long customerID)
    {

        String sourceMethod = "generateCustomerInventorySummary";
        SyMLogger.info(logger, sourceClass, sourceMethod,"Started generating inventory complete summary"); 
        DataObject dobj = null;
        // Only this customer's existing summary rows are loaded, so the zero reset below touches
        // no other customer.
        Criteria cri  = new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
        try{
            dobj = SyMUtil.getPersistence().get("InvCompleteSummary", cri);
            // The reset must come before the counting steps. Those steps set a column only for
            // groups that the query returns, and MANAGED_COMPUTER and TOTAL_SW add onto whatever
            // value the row holds. Without the reset, a count with no matching group would keep
            // its value from the previous run, and the totals would grow on every run.
            dobj = initializeInvSummaryColumns(dobj);

            dobj = generateAuditSummaryForCustomer(dobj,customerID);
            dobj = generateSWSummaryForCustomer(dobj, customerID);
            dobj = generateLicenseSummaryForCustomer(dobj, customerID);

            // One update stores both the rows changed in place and the rows added by the steps for
            // customers that had no row yet.
            SyMUtil.getPersistence().update(dobj);
        }
        catch(Exception e){
            System.out.println("===========Exception in generateCustomerInventorySummary : storing in dobj : ");
            e.printStackTrace();
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "dobj : "+dobj);                
        SyMLogger.info(logger, sourceClass, sourceMethod,"Finished generating inventory complete summary");
    }

    /**
     * Writes a single count column from a result set whose first column is a customer id and whose
     * second is an Integer count, in that order. For each result row it updates the customer's
     * existing summary row or adds a new one that carries only CUSTOMER_ID and this column. An
     * exception stops the loop, but the rows already written stay in the DataObject, which is
     * still returned.
     */
    private DataObject populateCustomerWiseSummary(DataObject dobj,DataSet ds, String columnName){

        try {
            while(ds.next()){
                Long custid = (Long) ds.getValue(1);
                Criteria crit = new Criteria(Column.getColumn("InvCompleteSummary","CUSTOMER_ID"),custid,QueryConstants.EQUAL);
                // Rows added earlier in this run are found here as well, so a customer id that
                // appears twice overwrites the same row instead of adding a second one.
                Row res = dobj.getRow("InvCompleteSummary", crit);
                if(res==null){
                    Row row =new Row("InvCompleteSummary");
                    row.set("CUSTOMER_ID", custid);
                    row.set(columnName, (Integer) ds.getValue(2));
                    dobj.addRow(row);
                }else{
                    res.set(columnName, (Integer) ds.getValue(2));
                   
                    dobj.updateRow(res);
                } 
            }
        }
        catch(Exception e){
            System.out.println("===========Exception in populateCustomerWiseSummary : storing in dobj : ");
            e.printStackTrace();
        }
        return dobj;
    }


    /**
     * Counts managed computers per scan status for the customer and adds each count into
     * MANAGED_COMPUTER, so MANAGED_COMPUTER ends up as the sum of all status groups.
     */
    private DataObject generateAuditSummaryForCustomer(DataObject dobj ,Long customerID){
        String sourceMethod = "generateAuditSummaryForCustomer";
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method generateAuditSummaryForCustomer started"); 
        Connection conn = null;
        DataSet ds = null;
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getAuditSummaryCount started"); 
        try{
  
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            // The left join keeps computers that have no InvClientScanStatus row. Those computers
            // form a group whose SCAN_STATUS is null.
            query.addJoin(new Join("Resource","InvClientScanStatus",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
            // Combines the scope criteria from SoMUtil with the customer filter, so only computers
            // in scope for this customer are counted.
            Criteria criteria=SoMUtil.getInstance().getScopeCriteria();

            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));            
            query.setCriteria(criteria);

            // Counting distinct RESOURCE_IDs keeps a computer from being counted twice within a
            // group when the joins return it more than once.
            Column selectCol = new Column("ManagedComputer", "RESOURCE_ID").distinct().count();
            Column grpByCol1 = new Column("Resource","CUSTOMER_ID");
            Column grpByCol2 = new Column("InvClientScanStatus", "SCAN_STATUS");
            List list = new ArrayList();
            list.add(grpByCol1);
            list.add(grpByCol2);
            GroupByClause grp = new GroupByClause(list);
            query.setGroupByClause(grp);
            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(grpByCol2);
            query.addSelectColumn(selectCol);

            RelationalAPI relapi = RelationalAPI.getInstance();
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to get audit summary count : "+relapi.getSelectSQL(query)); 
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while(ds.next()){
                boolean newRow = false;
                Long custid = (Long) ds.getValue(1);
                // A null status, meaning the computer has no scan status row, is treated as
                // SCAN_NOT_DONE.
                int scanStatus = ds.getValue(2)!=null?(Integer)ds.getValue(2):InvStatusConstants.SCAN_NOT_DONE; 
                // For the null-status group the query's count is not used. The not-scanned count
                // comes instead from InvSummaryGenerator.getAuditSummaryCount for SCAN_NOT_DONE
                // and this customer. Groups with a status use the query's count directly.
                Integer count = ds.getValue(2)!=null?(Integer)ds.getValue(3):InvSummaryGenerator.getInstance().getAuditSummaryCount(null, null, scanStatus,custid,null);
                Criteria crit = new Criteria(Column.getColumn("InvCompleteSummary","CUSTOMER_ID"),custid,QueryConstants.EQUAL);
                Row res = dobj.getRow("InvCompleteSummary", crit);
                if(res==null){
                    Row row = new Row("InvCompleteSummary");
                    row.set("CUSTOMER_ID", custid);
                    res = row;
                    newRow = true;
                } 
                // A status that matches none of the three cases sets no status column, but its
                // count is still added to MANAGED_COMPUTER below.
                switch (scanStatus) {
                    case InvStatusConstants.SCAN_NOT_DONE:
                        res.set("NOT_SCANNED_COUNT", count);
                        break;
                    case InvStatusConstants.SCAN_FAILED:
                        res.set("SCAN_FAILED_COUNT", count);
                        break;
                    case InvStatusConstants.SCAN_SUCCESS:
                        res.set("SCAN_SUCCESS_COUNT", count);
                        break;
                }
                // The count is added to the value MANAGED_COMPUTER already holds, which is the
                // zero set by initializeInvSummaryColumns for rows that existed before this run.
                // A row created in this loop starts MANAGED_COMPUTER from this count. For
                // example, status groups of 4, 1 and 7 on an existing row give 0 + 4 + 1 + 7 = 12.
                Integer managedComputer = (Integer)res.get("MANAGED_COMPUTER");
                if(managedComputer!=null){
                    res.set("MANAGED_COMPUTER", managedComputer + count);
                } else {
                    res.set("MANAGED_COMPUTER", count);
                }
                // A row created in this loop is added once. The next group for the same customer
                // finds it through getRow and takes the update path.
                if(newRow){
                    dobj.addRow(res);
                }
                else{
                    dobj.updateRow(res);
                }
            }
        }
        catch(DataAccessException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting sw compliance count", ex); 
        }
        catch(Exception e){
            System.out.println("===========Exception Occurred in generateAuditSummaryForCustomer : storing in dobj : ");
            e.printStackTrace();
        }
        finally{
            // The connection and the data set are released whether the query succeeded or not. A
            // failure while closing is logged and not rethrown.
            try {
                if(conn != null){
                    conn.close();
                }
                if (ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger,sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
        SyMLogger.debug(logger,sourceClass, sourceMethod,"dobj after setting audit summary"+dobj); 
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method generateAuditSummaryForCustomer Ended");
        return dobj;
    }

    /**
     * Rebuilds the customer's OS summary. It deletes the existing InvCompleteOSSummary rows,
     * counts computers per operating system name, maps each name onto an entry of the default OS
     * list, and adds one row per matched type plus an "Unknown" row for the computers whose name
     * matched no entry. Errors are logged and not rethrown.
     */
    public void generateOSSummaryForCustomer(Long customerID){
        String sourceMethod = "generateOSSummaryForCustomer";
        Long startTime = System.currentTimeMillis();
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method generateOSSummaryForCustomer started"); 
        Connection conn = null;
        DataSet ds = null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            // The OS relation is matched on COMPUTER_ID, and InvSW supplies the name that is
            // grouped on. The inner joins drop computers that have no OS record.
            selectQuery.addJoin(new Join("Resource", "InvComputerOSRel", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputerOSRel", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));

            Column selectCol = new Column("Resource", "RESOURCE_ID").count();
            Column grpByCol1 = new Column("Resource","CUSTOMER_ID");
            Column grpByCol2 = new Column("InvSW", "SOFTWARE_NAME");
            List list = new ArrayList();
            list.add(grpByCol1);
            list.add(grpByCol2);
            GroupByClause grp = new GroupByClause(list);
            selectQuery.setGroupByClause(grp);
            selectQuery.addSelectColumn(grpByCol1);
            selectQuery.addSelectColumn(grpByCol2);
            selectQuery.addSelectColumn(selectCol);

            Criteria criteria = SoMUtil.getInstance().getScopeCriteria().and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 2, QueryConstants.EQUAL)); //2-OS

            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));            
            selectQuery.setCriteria(criteria);

            // The old rows are deleted before the new ones are built, so the add at the end
            // replaces them instead of creating duplicates next to them.
            DataObject osCntDO = DataAccess.constructDataObject();
            DataAccess.delete("InvCompleteOSSummary", new Criteria(Column.getColumn("InvCompleteOSSummary", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));            

            RelationalAPI relapi = RelationalAPI.getInstance();
            
            conn = relapi.getConnection();
            Enumeration enume;
            String os;
            Long customerId;
            Hashtable osSummaryHash = new Hashtable();
            Hashtable osHash;
            Enumeration enumeration;
            
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to get os summary count : "+relapi.getSelectSQL(selectQuery)); 
            ds = relapi.executeQuery(selectQuery, conn);
            // Entries are tried in list order, so a name that contains several entries is counted
            // under the earliest one that is accepted.
            ArrayList osList = InvDBUtil.getInstance().getDefaultOSList();
            Hashtable osSummHash = new Hashtable();
            Long custid;
            String osType;
            int y;
            String type;
            int oldCnt,count, osCount;
            int totalCnt=0,summaryCnt=0,tempCount;
            // Each result row holds a customer id, an OS name and the number of computers that
            // have it.
            while(ds.next()){
                custid = (Long) ds.getValue(1);
                osType = ""+ds.getValue(2);
                count = (Integer) ds.getValue(3);
                // totalCnt sums every row, matched or not, and summaryCnt sums only the matched
                // rows. Both are kept across the whole result set, not per customer. The customer
                // filter in the criteria limits the result to one customer.
                totalCnt = totalCnt+count;
                
                // A new per-type table is started only for a customer id not seen before.
                // Otherwise the table from the previous row keeps accumulating.
                if(osSummaryHash.get(custid)==null){
                    osSummHash = new Hashtable();
                }
                // Names are normalised before matching. Both Mac server spellings become "Mac OS
                // Server", and any name containing "red hat" or "redhat" in any case becomes
                // "Redhat", so that variants land on the same list entry.
                if(osType.equals("Mac OS X Server") || osType.equals("Mac OS Server")){
                    osType = "Mac OS Server";
                }
                else if(osType.toLowerCase().contains("red hat") || osType.toLowerCase().contains("redhat")){
                    osType = "Redhat";
                }
                // only the first matching OS type is counted
                for(y =0;y<osList.size();y++){
                    type = (String)osList.get(y);
                    if(osType.toLowerCase().contains(type.toLowerCase())){
                        SyMLogger.debug(logger,sourceClass, sourceMethod,"Checking if its a server and if it is Mac..");
                        // The "Server" entry is accepted only for names that contain "Windows".
                        // For example, "Mac OS Server" contains "Server", but that entry is
                        // skipped and the later entries are still tried.
                        if(!type.equals("Server") || osType.contains("Windows")){
                            oldCnt = 0;
                            if(osSummHash.get(type)!=null){
                                oldCnt = (Integer)osSummHash.get(type);
                            }
                            tempCount = count+oldCnt;
                            osSummHash.put(type, tempCount);
                            // Only counts that were added to a type go into summaryCnt. This is
                            // what makes the Unknown figure below the remainder.
                            summaryCnt = summaryCnt+count;
                            break;
                        }
                        else{
                            continue;
                        }
                    }
                }
                // The per-type table is stored under the customer each time, so the map always
                // points at the current table.
                osSummaryHash.put(custid, osSummHash);
            }

            // Turns each accumulated type count into an InvCompleteOSSummary row with CUSTOMER_ID,
            // OS_TYPE and OS_COUNT.
            enume = osSummaryHash.keys();
            while (enume.hasMoreElements()) {
                customerId = (Long) enume.nextElement();
                SyMLogger.info(logger,sourceClass,sourceMethod,"customerID : "+customerId);
                osHash = (Hashtable) osSummaryHash.get(customerId);
                SyMLogger.info(logger,sourceClass,sourceMethod,"osHash : "+osHash);
                enumeration = osHash.keys();
                while (enumeration.hasMoreElements()) {
                    os = (String) enumeration.nextElement();
                    osCount = (Integer) osHash.get(os);   
                    SyMLogger.info(logger,sourceClass,sourceMethod,"os : "+os);
                    SyMLogger.info(logger,sourceClass,sourceMethod,"osCount : "+osCount);
                    Row row = new Row("InvCompleteOSSummary");
                    row.set("CUSTOMER_ID",customerId);
                    row.set("OS_TYPE",os);
                    row.set("OS_COUNT",osCount); 
                    osCntDO.addRow(row);
                }
               // Unknown is the total minus the matched count. For example, rows of 6, 3 and 1
               // computers where only the first two match give 10 - 9 = 1 Unknown. When everything
               // matched, no Unknown row is written.
               int unknownCount = totalCnt-summaryCnt;
               if(unknownCount > 0){
                Row unknownCnt = new Row("InvCompleteOSSummary");
                        unknownCnt.set("CUSTOMER_ID", customerId);
                        unknownCnt.set("OS_TYPE", "Unknown");
                        unknownCnt.set("OS_COUNT", totalCnt-summaryCnt);
                        osCntDO.addRow(unknownCnt);
               } 
            }
            SyMLogger.debug(logger,sourceClass, sourceMethod,"totalCnt : "+totalCnt); 
            SyMLogger.debug(logger,sourceClass, sourceMethod,"summaryCnt : "+summaryCnt); 
            // All new rows are added in one call after the loops finish, so an exception during
            // the loops adds none of them.
            DataAccess.add(osCntDO);
        }
        catch(DataAccessException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting sw compliance count", ex); 
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting os summary", ex); 
        }
        catch(SQLException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting software count by type", ex); 
        }
        catch(Exception e){
            System.out.println("===========Exception in generateOSSummaryForCustomer : storing in dobj : ");
            e.printStackTrace();
        }
        finally{
            try {
                // The elapsed time is logged in the finally block, so it is recorded on failure as
                // well.
                long endTime = System.currentTimeMillis();
                SyMLogger.info(logger, sourceClass, sourceMethod, "time taken in ms : "+(endTime - startTime));

                if (ds != null) {
                    ds.close();
                }
                if(conn != null){
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger,sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method generateOSSummaryForCustomer ended returning.."); 
    }


    /**
     * Software type counts run first because they create or update TOTAL_SW. The prohibited count
     * then fills its own column on the same rows.
     */
    private DataObject generateSWSummaryForCustomer(DataObject dobj,Long customerID){
        dobj = getSWCountbyTypeForCustomer(dobj,customerID);
        // The access type 2 is matched against IS_USAGE_PROHIBITED, and the result is written to
        // PROHIBITED_SW.
        dobj = getSWCountByAccessTypeForCustomer(dobj, 2, "PROHIBITED_SW", customerID);
        return dobj;
    }

    /**
     * Counts distinct managed software installed on the customer's in-scope computers, optionally
     * restricted to one IS_USAGE_PROHIBITED value. The per-customer count is written into the
     * given column through populateCustomerWiseSummary.
     */
    private DataObject getSWCountByAccessTypeForCustomer(DataObject dobj, Integer accessType, String columnName, Long customerID){
        String sourceMethod = "getSWCountByAccessTypeForCustomer";
        Connection conn = null;
        DataSet ds = null;
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getSWCountByAccessTypeForCustomer started"); 
        int count = 0;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSW","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));

            Criteria criteria=SoMUtil.getInstance().getScopeCriteria();
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));            
            // With a null access type, the IS_USAGE_PROHIBITED filter is left out and all managed
            // software is counted.
            if(accessType != null){
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), accessType, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);

            // Distinct MANAGED_SW_ID makes software installed on many computers count once per
            // customer.
            Column selectCol = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
            Column grpByCol = new Column("Resource","CUSTOMER_ID");
            List list = new ArrayList();
            list.add(grpByCol);
            GroupByClause grp = new GroupByClause(list);
            query.setGroupByClause(grp);
            query.addSelectColumn(grpByCol);
            query.addSelectColumn(selectCol);

            RelationalAPI relapi = RelationalAPI.getInstance();
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to get software count by access type : "+relapi.getSelectSQL(query)); 
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            // The select order (customer id, then count) is the layout that
            // populateCustomerWiseSummary reads.
            dobj = populateCustomerWiseSummary(dobj, ds, columnName);

            SyMLogger.debug(logger,sourceClass, sourceMethod,"count obtained after query : "+count); 
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting software count by type", ex); 
        }
        catch(SQLException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting software count by type", ex); 
        }
        finally{
            try {
                if(conn != null){
                    conn.close();
                }
                if (ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger,sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
        SyMLogger.debug(logger,sourceClass, sourceMethod,"Software Count for ACCESS_TYPE = "+accessType+" is : "+dobj); 
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getSWCountbyType ended returning "+dobj); 
        return dobj;

    }

    /**
     * Counts distinct managed software per SW_TYPE for the customer. Type 1 is written to
     * COMMERCIAL_SW and type 2 to NON_COMMERCIAL_SW, and every group's count is added into
     * TOTAL_SW.
     */
    private DataObject getSWCountbyTypeForCustomer(DataObject dobj,Long customerID){
        String sourceMethod = "getSWCountbyTypeForCustomer";
        Connection conn = null;
        DataSet ds = null;
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getSWCountbyTypeForCustomer started"); 
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            // InvSW is joined on MANAGED_SW_ID, so SW_TYPE is read from the software row that the
            // managed id points to.
            query.addJoin(new Join("InvManagedSW","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));


            Criteria criteria=SoMUtil.getInstance().getScopeCriteria();

            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));            
            query.setCriteria(criteria);

            Column selectCol = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
            Column grpByCol1 = new Column("Resource","CUSTOMER_ID");
            Column grpByCol2 = new Column("InvSW", "SW_TYPE");
            List list = new ArrayList();
            list.add(grpByCol1);
            list.add(grpByCol2);
            GroupByClause grp = new GroupByClause(list);
            query.setGroupByClause(grp);
            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(grpByCol2);
            query.addSelectColumn(selectCol);

            RelationalAPI relapi = RelationalAPI.getInstance();
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to get software count by sw type : "+relapi.getSelectSQL(query)); 
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while(ds.next()){
                boolean newRow = false;
                Long custid = (Long) ds.getValue(1);
                // The cast unboxes SW_TYPE, so a null type throws. The generic catch below logs
                // the exception, and the remaining groups are not read.
                int swType = (Integer) ds.getValue(2);
                Integer count = (Integer) ds.getValue(3);
                Criteria crit = new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
                Row res = dobj.getRow("InvCompleteSummary", crit);
                if (res == null) {
                    Row row = new Row("InvCompleteSummary");
                    row.set("CUSTOMER_ID", custid);
                    res = row;
                    newRow = true;
                }
                // A type other than 1 or 2 sets neither column, but its count still goes into
                // TOTAL_SW.
                switch (swType) {
                case 1:
                    res.set("COMMERCIAL_SW", count);
                    break;
                case 2:
                    res.set("NON_COMMERCIAL_SW", count);
                    break;
                }
                // As with MANAGED_COMPUTER, TOTAL_SW grows from its current value, or starts from
                // the count when unset. For example, 5 commercial and 8 non-commercial on an
                // existing row give a total of 13.
                Integer totalSW = (Integer)res.get("TOTAL_SW");
                if(totalSW!=null){
                    res.set("TOTAL_SW", totalSW + count);
                } else {
                    res.set("TOTAL_SW", count);
                }
                if (newRow) {
                    dobj.addRow(res);
                } else {
                    dobj.updateRow(res);
                }
            }
        }
        catch(DataAccessException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting sw compliance count", ex); 
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting software count by type", ex); 
        }
        catch(SQLException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting software count by type", ex); 
        }
        catch(Exception e){
            System.out.println("===========Exception in getSWCountbyTypeForCustomer : storing in dobj : ");
            e.printStackTrace();
        }
        finally{
            try {
                if(conn != null){
                    conn.close();
                }
                if (ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger,sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
     
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getSWCountbyTypeForCustomer ended returning "+dobj); 
        return dobj;
    }


    /**
     * Sets every column from getInvSummaryColumns to 0 on each loaded InvCompleteSummary row and
     * marks the row updated. An empty DataObject is returned unchanged. Rows added later in the
     * run are not reset by this step and carry only the columns that their step sets.
     */
    private DataObject initializeInvSummaryColumns(DataObject dobj) throws Exception{

        Iterator rows = dobj.getRows("InvCompleteSummary");
        while(rows.hasNext()){
            Row r = (Row)rows.next(); 
            Iterator itr = getInvSummaryColumns().iterator();
            while(itr.hasNext()){
                String columnName = ""+itr.next();
                r.set(columnName, new Integer(0));
            }
            // updateRow marks the row changed so that the final persistence update writes the
            // zeros.
            dobj.updateRow(r);
        }
        return dobj;
    }

    /**
     * Lists the count columns that are reset before each run. A new list is built on every call.
     */
    private List getInvSummaryColumns(){
        List colsList = new ArrayList();
        colsList.add("MANAGED_COMPUTER");
        colsList.add("SCAN_SUCCESS_COUNT");
        colsList.add("SCAN_FAILED_COUNT");
        colsList.add("NOT_SCANNED_COUNT");
        colsList.add("TOTAL_SW");
        colsList.add("COMMERCIAL_SW");
        colsList.add("NON_COMMERCIAL_SW");
        colsList.add("PROHIBITED_SW");
        colsList.add("UNDER_LICENSED");
        colsList.add("OVER_LICENSED");
        colsList.add("IN_COMPLIANCE");
        colsList.add("LIC_EXPIRED");
        colsList.add("TOTAL_SW_INSTALLATIONS");
        return colsList;
    }

    /**
     * Compliance counts are written first and the expired count second. The two steps fill
     * different columns, so each only adds to or updates the customer's row.
     */
    private DataObject generateLicenseSummaryForCustomer(DataObject dobj,Long customerID){
        dobj = getSWCountByComplianceTypeForCustomer(dobj,customerID);
        dobj = getExpiredLicensesCountForCustomer(dobj,customerID);
        return dobj;
    }
    /**
     * Counts distinct managed software linked to licenses of this customer whose expiry date
     * passes the two EXPIRY_DATE conditions, and writes the result to LIC_EXPIRED through
     * populateCustomerWiseSummary.
     */
    private DataObject getExpiredLicensesCountForCustomer(DataObject dobj,Long customerID){
        String sourceMethod = "getExpiredLicensesCountForCustomer";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getExpiredLicensesCount started");
        int count = 0;
        Connection conn = null;
        DataSet ds = null;
        try{
            long timeNow = System.currentTimeMillis();
            // The cutoff is one day (86,400,000 ms) before now. For example, a time of
            // 1,000,000,000 ms gives 913,600,000.
            timeNow-=(24*60*60*1000);
            SelectQuery selectQuery  = new SelectQueryImpl(Table.getTable("InvSWLicenseDetails"));
            selectQuery.addJoin(new Join("InvSWLicenseDetails","InvSWLicense",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWLicense","InvLicenseToSWRel",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"},Join.INNER_JOIN));

            // The first condition compares EXPIRY_DATE with the cutoff and the second with 0, both
            // using the raw comparator codes passed here.
            Criteria criteria = new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"), new Long(timeNow), 6);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"), new Long(0), 5));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            // Distinct MANAGED_SW_ID counts software, not licenses, so a product with several
            // expired licenses counts once.
            Column selectCol = new Column("InvLicenseToSWRel","MANAGED_SW_ID").distinct().count();
            Column grpByCol1 = new Column("InvSWLicense", "CUSTOMER_ID");
            List list = new ArrayList();
            list.add(grpByCol1);
            GroupByClause grp = new GroupByClause(list);
            selectQuery.setGroupByClause(grp);
            selectQuery.addSelectColumn(grpByCol1);
            selectQuery.addSelectColumn(selectCol);
            selectQuery.setCriteria(criteria);
            RelationalAPI relapi = RelationalAPI.getInstance();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get expire license count : " + relapi.getSelectSQL(selectQuery));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            // A customer with no expired licenses returns no group, so LIC_EXPIRED keeps the zero
            // set by initializeInvSummaryColumns, or stays unset on a row created during this run.
            dobj = populateCustomerWiseSummary(dobj, ds, "LIC_EXPIRED");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject obtained for license expired count : " + dobj);
        }
        catch(Exception e){
            System.out.println("===========Exception in getExpiredLicensesCountForCustomer : storing in dobj : ");
            e.printStackTrace();
        }
        finally{
            try{
                if(conn != null){
                    conn.close();
                }
                if (ds!=null) {
                    ds.close();
                }
            }catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
        SyMLogger.info(logger, sourceClass, sourceMethod,"Total no of expired licenses is : " + count);
        SyMLogger.debug(logger, sourceClass, sourceMethod,"method getExpiredLicensesCountForCustomer ended returning "+count);
        return dobj;
    }
    
    /**
     * Counts distinct licenses of the customer per COMPLIANT_STATUS in InvSWLicenseUsage. Status 0
     * goes to UNDER_LICENSED, 1 to OVER_LICENSED and 2 to IN_COMPLIANCE.
     */
    private DataObject getSWCountByComplianceTypeForCustomer(DataObject dobj,Long customerID){
        String sourceMethod = "getSWCountByComplianceTypeForCustomer";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getSWCountByComplianceTypeForCustomer started");
        Connection conn = null;
        DataSet ds = null;
        try{
              SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
              selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvLicenseToSWRel", new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"},  Join.INNER_JOIN));
              selectQuery.addJoin(new Join("InvLicenseToSWRel", "InvSWLicense", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"},  Join.INNER_JOIN));

              // Only the license's CUSTOMER_ID filters this query. Unlike the computer-based
              // queries, the SoMUtil scope criteria are not applied.
              selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

              // Distinct LICENSE_ID keeps a license from being counted more than once within a
              // status when it is linked to several software rows.
              Column selectCol = new Column("InvSWLicense","LICENSE_ID").distinct().count();
              Column grpByCol1 = new Column("InvSWLicense","CUSTOMER_ID");
              Column grpByCol2 = new Column("InvSWLicenseUsage","COMPLIANT_STATUS");
              List list = new ArrayList();
              list.add(grpByCol1);
              list.add(grpByCol2);
              GroupByClause grp = new GroupByClause(list);
              selectQuery.setGroupByClause(grp);
              selectQuery.addSelectColumn(grpByCol1);
              selectQuery.addSelectColumn(grpByCol2);
              selectQuery.addSelectColumn(selectCol);

              RelationalAPI relapi = RelationalAPI.getInstance();
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get sw complaine type count : " + relapi.getSelectSQL(selectQuery));
              conn = relapi.getConnection();
              ds = relapi.executeQuery(selectQuery, conn);
              while(ds.next()){
                  boolean newRow = false;
                  Long custid = (Long) ds.getValue(1);
                  // The status is unboxed, so a null status throws. The exception is logged by the
                  // generic catch, and the remaining groups are skipped.
                  int complaintStatus = (Integer) ds.getValue(2);
                  Integer count = (Integer) ds.getValue(3);
                  Criteria crit = new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
                  Row res = dobj.getRow("InvCompleteSummary", crit);
                  if (res == null) {
                      Row row = new Row("InvCompleteSummary");
                      row.set("CUSTOMER_ID", custid);
                      res = row;
                      newRow = true;
                  }
                  // A status other than 0, 1 or 2 changes no column, but the row is still added or
                  // marked updated below.
                  switch (complaintStatus) {
                  case 0:
                      res.set("UNDER_LICENSED", count);
                      break;
                  case 1:
                      res.set("OVER_LICENSED", count);
                      break;
                  case 2:
                      res.set("IN_COMPLIANCE", count);
                      break;
                  }
                  // The add or update follows the same rule as the other steps, so a customer
                  // first seen here gets a row that holds only CUSTOMER_ID and the compliance
                  // columns.
                  if (newRow) {
                      dobj.addRow(res);
                  } else {
                      dobj.updateRow(res);
                  }
              } 
        }
        catch(DataAccessException ex){
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting sw compliance count", ex); 
        }
        catch(Exception e){
            System.out.println("===========Exception in getSWCountByComplianceTypeForCustomer : storing in dobj : ");
            e.printStackTrace();
        }
        finally{
            try{
                if(conn != null){
                    conn.close();
                }
                if (ds!=null) {
                    ds.close();
                }
            }catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection!!", e);
            }
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod,"method getSWCountByComplianceTypeForCustomer ended returning " + dobj);
        return dobj;
    }
}
