package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvSummaryGenerator {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    
    private static String sourceClass = "InvSummaryGenerator";
    
    
    /**
     * Returns up to five of the most recently installed software entries for the customer, one
     * Hashtable per software and computer pair with keys SOFTWARE_ID, INSTALLED_TIME and
     * INSTALLED_COMPUTER. On a query or SQL failure the error is logged and whatever rows were
     * read so far are returned; the list is never null.
     */
    private List getRecentSoftwareDetails(Long customerID)
    {
        String sourceMethod = "getRecentSoftwareDetails";
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getRecentSoftwareDetails started");
        List recentSWDetails = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            selectQuery.addJoin(new Join("InvSW","InvSWInstalled",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, 2));
            selectQuery.addJoin(new Join("InvSWInstalled","ManagedComputer",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
            Column installedDate = new Column("InvSWInstalled","INSTALLED_DATE");
            Column installedDateMax = installedDate.maximum(); 
            installedDateMax.setColumnName("Installed_Date_Maximum");
            installedDateMax.setColumnAlias("Installed_Date_Maximum");
            selectQuery.addSelectColumn(installedDateMax);
            Column compColumn = Column.getColumn("Resource","NAME");
            selectQuery.addSelectColumn(compColumn);
            // Operator 5 with the value 1 keeps rows whose install date is above 1, so rows with
            // an unset or placeholder date of 0 or 1 are left out of the recent list.
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","INSTALLED_DATE"),new Long(1L),5);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,0));
            // Only computers with MANAGED_STATUS 61 are counted; computers in any other status
            // never appear here.
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),Integer.valueOf(61),0));
            selectQuery.setCriteria(criteria);
            Column groupByCol = Column.getColumn("InvSW","SOFTWARE_ID");
            List groupColList = new ArrayList();
            groupColList.add(groupByCol);
            // Grouping by software and computer name means one software installed on three
            // computers yields three separate rows, each carrying that computer's latest install
            // date.
            groupColList.add(compColumn);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            // Descending on the maximum install date, combined with the range below, keeps the
            // five newest software and computer pairs.
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWInstalled","INSTALLED_DATE").maximum(),false);
            selectQuery.addSortColumn(sortColumn);
            // Range(1,5) caps the result at five rows, so the returned list holds at most five
            // entries.
            Range range = new Range(1,5);
            selectQuery.setRange(range);
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to recent sw installed : " + selectQuery);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery,conn);
            while(ds.next())
            {
                // Column positions follow the select order: 1 is SOFTWARE_ID, 2 is the maximum
                // install date, 3 is the computer name.
                Long swID = (Long) ds.getValue(1);
                Long date = (Long) ds.getValue(2);
                // toString fails with a NullPointerException if a grouped row has no computer
                // name; that exception is not among those caught here.
                String computerName = ds.getValue(3).toString();
                Hashtable recentSWHash  = new Hashtable();
                recentSWHash.put("SOFTWARE_ID",swID);
                recentSWHash.put("INSTALLED_TIME",date);
                recentSWHash.put("INSTALLED_COMPUTER",computerName);
                recentSWDetails.add(recentSWHash);
            }
        }catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting recent software details", ex);
        }catch(SQLException ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting recent software details",ex);
        }
        finally
        {
            // Both closes share one try, so if closing the connection throws, the data set is not
            // closed.
            try
            {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }catch(Exception exp)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", exp);
            }
        }
        SyMLogger.debug(logger, sourceClass,sourceMethod,"method getRecentSoftwareDetails ended returning "+recentSWDetails);
        return recentSWDetails;
    }
    
    /**
     * Same as the customer-only lookup, restricted to computers mapped to the given technician.
     */
    private List getRecentSoftwareDetails(Long customerID, Long technicianID)
    {
        String sourceMethod = "getRecentSoftwareDetails";
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getRecentSoftwareDetails started");
        List recentSWDetails = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addJoin(new Join("InvComputer","ManagedComputer",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("InvComputer","UserResourceMapping",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("InvComputer","InvSWInstalled",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"}, 2));
            selectQuery.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
            Column installedDate = new Column("InvSWInstalled","INSTALLED_DATE");
            Column installedDateMax = installedDate.maximum(); 
            installedDateMax.setColumnName("Installed_Date_Maximum");
            installedDateMax.setColumnAlias("Installed_Date_Maximum");
            selectQuery.addSelectColumn(installedDateMax);
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","INSTALLED_DATE"),new Long(1L),5);
            // Operator 0 is equality: only computers mapped to this technician's login through
            // UserResourceMapping are included.
            criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),Integer.valueOf(61),0));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,0));
            selectQuery.setCriteria(criteria);
            List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("InvSW","SOFTWARE_ID"));
            // SOFTWARE_NAME is selected, so it has to be grouped on as well; it is not copied into
            // the result map.
            groupColList.add(Column.getColumn("InvSW","SOFTWARE_NAME"));
            groupColList.add(Column.getColumn("Resource","NAME"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWInstalled","INSTALLED_DATE").maximum(),false);
            selectQuery.addSortColumn(sortColumn);
            Range range = new Range(1,5);
            selectQuery.setRange(range);
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to recent sw installed : " + selectQuery);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery,conn);
            while(ds.next())
            {
                Long swID = (Long) ds.getValue(1);
                // The select order here is SOFTWARE_ID, SOFTWARE_NAME, NAME, then the maximum
                // install date, so the date is at position 4, not 2 as in the customer-only
                // variant. Changing the select order means changing these indexes too.
                Long date = (Long) ds.getValue(4);
                String computerName = ds.getValue(3).toString();
                Hashtable recentSWHash  = new Hashtable();
                recentSWHash.put("SOFTWARE_ID",swID);
                recentSWHash.put("INSTALLED_TIME",date);
                recentSWHash.put("INSTALLED_COMPUTER",computerName);
                recentSWDetails.add(recentSWHash);
            }
        }catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting recent software details", ex);
        }catch(SQLException ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting recent software details",ex);
        }
        finally
        {
            try
            {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }catch(Exception exp)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", exp);
            }
        }
        SyMLogger.debug(logger, sourceClass,sourceMethod,"method getRecentSoftwareDetails ended returning "+recentSWDetails);
        return recentSWDetails;
    }
        
    /**
     * Writes the given column values into the single InvCompleteSummary row, adding the row if it does not exist yet.
     * @param completeSummaryHash column name to Integer value
     */
    private void populateCompleteSummaryTable(Hashtable completeSummaryHash)
    {
        String sourceMethod = "populateCompleteSummaryTable";
        try
        {
           // A null criteria reads the whole table; only the first row is used, so the table is
           // expected to hold a single summary row.
           DataObject dobj = SyMUtil.getPersistence().get("InvCompleteSummary",(Criteria) null);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvCompleteSummary"))
           {
               summaryRow = dobj.getFirstRow("InvCompleteSummary");
           }
           
           // A missing table in the data object and an empty table are handled the same way: a
           // fresh row is built and added, not updated.
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvCompleteSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary Row before updation : " + summaryRow);
           Enumeration keys = completeSummaryHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               // Every value must be an Integer; any other type throws a ClassCastException, which
               // is not caught here.
               Integer value = (Integer)completeSummaryHash.get(key);
               summaryRow.set(key,value);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object before updation : " + dobj );
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory complete summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory complete summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object after updation : " + dobj );
           // Nothing is written until this call; updateRow and addRow only change the in-memory
           // data object.
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"Complete Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }
    
    /**
     * Inserts or updates the InvBranchSummary row for the BRANCH_OFFICE_ID in the map. That entry
     * must be a Long, and every other entry must be an Integer column value.
     */
    private void populateBranchSummaryTable(Hashtable summaryInfoHash)
    {
        String sourceMethod = "populateBranchSummaryTable";
        try
        {
           Long branchID = (Long) summaryInfoHash.get("BRANCH_OFFICE_ID");
           Criteria criteria = new Criteria(Column.getColumn("InvBranchSummary","BRANCH_OFFICE_ID"),branchID,0);
           DataObject dobj = SyMUtil.getPersistence().get("InvBranchSummary", criteria);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvBranchSummary"))
           {
               summaryRow = dobj.getFirstRow("InvBranchSummary");
           }
           
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvBranchSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary Row before updation : " + summaryRow);
           // The key column is set explicitly and skipped in the loop below, because its value is
           // a Long and the loop casts every value to Integer.
           summaryRow.set("BRANCH_OFFICE_ID",branchID);
           Enumeration keys = summaryInfoHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               if(!"BRANCH_OFFICE_ID".equals(key)){
                  Integer value = (Integer)summaryInfoHash.get(key);
                  summaryRow.set(key,value);
               }
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary data object before updation : " + dobj );
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory branch summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory complete summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object after updation : " + dobj );
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"Complete Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }
    /**
     * Inserts or updates the InvDomainSummary row keyed by the RESOURCE_ID Long in the map; all
     * other entries are written as Integer columns. The domainName parameter is not read.
     */
    private void populateDomainSummaryTable(Hashtable summaryInfoHash,String domainName)
    {
        String sourceMethod = "populateDomainSummaryTable";
        try
        {
           // If the map has no RESOURCE_ID, the lookup runs with a null ID and a new row is added
           // without a key value.
           Long domainID = (Long) summaryInfoHash.get("RESOURCE_ID");
           Criteria criteria = new Criteria(Column.getColumn("InvDomainSummary","RESOURCE_ID"),domainID,0);
           DataObject dobj = SyMUtil.getPersistence().get("InvDomainSummary", criteria);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvDomainSummary"))
           {
               summaryRow = dobj.getFirstRow("InvDomainSummary");
           }
           
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvDomainSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary Row before updation : " + summaryRow);
           // RESOURCE_ID is set here and skipped in the loop because the loop casts each value to
           // Integer, which would fail on this Long.
           summaryRow.set("RESOURCE_ID",domainID);
           Enumeration keys = summaryInfoHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               if(!"RESOURCE_ID".equals(key)){
                  Integer value = (Integer)summaryInfoHash.get(key);
                  summaryRow.set(key,value);
               }
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary data object before updation : " + dobj );
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory domain summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory domain summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary data object after updation : " + dobj );
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"domain Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }

    /**
     * will return the list of populated properties. Each property object will have the properites 
     * "DOMAIN_NETBIOS_NAME" + "RESOURCE_ID"
     * @param lisDomains a list of Strings with the domain names to get details about
     * @return the list of properties for the domains as a list of Property objects, or null if none
     */
    public List getDomainDetails(List lisDomains){
        String sourceMethod="getDomainDetails";
        List domainDetails=null;
        
        try {
            if(lisDomains!=null && lisDomains.size()!=0){
                int size=lisDomains.size();
                // The list is copied into an array because the criteria below takes its values as
                // an array.
                String[] domains=new String[size];
                for(int i=0; i<size; i++){
                    domains[i]=(String)lisDomains.get(i);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod,"domains to give in criteria "+domains);
                SelectQuery query=new SelectQueryImpl(Table.getTable("ManagedDomain"));
                query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                query.addSelectColumn(Column.getColumn(null, "*"));
                // Operator 8 matches Resource.NAME against any of the given names, so duplicate
                // names in the input do not produce duplicate results.
                Criteria criteria=new Criteria(Column.getColumn("Resource", "NAME"), domains, 8);
                query.setCriteria(criteria);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to obtain domain details "+query);
                DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "dataObject retrieved "+dobj);
                if(dobj.containsTable("Resource")){
                    Iterator dobjIter = dobj.getRows("Resource");
                    // The list is created only when Resource rows come back. A null or empty
                    // input, no matches, or any exception all return null rather than an empty
                    // list.
                    domainDetails=new ArrayList();
                    while(dobjIter.hasNext()){
                        Row row=(Row)dobjIter.next();
                        Long resourceId=(Long)row.get("RESOURCE_ID");
                        String domainName=(String)row.get("NAME");
                        Properties domainProps=new Properties();
                        domainProps.put("RESOURCE_ID",resourceId);
                        domainProps.put("DOMAIN_NETBIOS_NAME",domainName);
                        domainDetails.add(domainProps);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "domain properties"+domainProps);
                    }
                }
            }
        }catch(Exception exp){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting domain details",exp);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getDomainDetails returning "+domainDetails);
        return domainDetails;
    }
}
