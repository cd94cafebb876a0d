package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil {
		
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
    public void deleteTestGroupTasksPartiallyWithOutUpdateTypes(int type, int platform,Long techId)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            Join Join1 = new Join("ConfigDataToTask", "APDTaskToUpdates",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
            Join join2 = new Join("ConfigDataToTask", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            Join join3 = new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join join4 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            
            Criteria typeCrit = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), type, QueryConstants.EQUAL);
            // The inner join plus a non-null UPDATE_ID keeps only tasks that have at least one
            // update row. The sibling method uses a left join with a null check to select the
            // opposite set.
            Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"),null,QueryConstants.NOT_EQUAL);
            selectQuery.setCriteria(typeCrit.and(noUpdateCrit));
            
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            // Distinct keeps each collection once, although a task can join to many update rows.
            selectQuery.setDistinct(true);
            DataObject dobj =  SyMUtil.getPersistence().get(selectQuery);
            if(!dobj.isEmpty())
            {
                List collIds = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i = 0; i < collIds.size(); i++)
                {
                    Long collId = (Long)collIds.get(i);
                    // Each matching collection has its versions refreshed and its XML rebuilt; its
                    // task is neither deleted nor unscheduled. The platform and techId arguments
                    // are not used.
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    public void deleteTestGroupTasksWithOutUpdateTypes(int type, int platform, Long techId)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            Join Join1 = new Join("ConfigDataToTask", "APDTaskToUpdates",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.LEFT_JOIN);
            Join join2 = new Join("ConfigDataToTask", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            Join join3 = new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join join4 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            
            Criteria typeCrit = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), type, QueryConstants.EQUAL);
            // With a left join, a null UPDATE_ID selects tasks that have no update rows at all. An
            // inner join here would return nothing.
            Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"),null,QueryConstants.EQUAL);
            selectQuery.setCriteria(typeCrit.and(noUpdateCrit));
            
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            selectQuery.setDistinct(true);
            DataObject dobj =  SyMUtil.getPersistence().get(selectQuery);
            if(!dobj.isEmpty())
            {
                List collIds = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i = 0; i < collIds.size(); i++)
                {
                    Long collId = (Long)collIds.get(i);
                    Properties props = new Properties();
                    props.put("collectionId", collId);
                    props.put("userID", techId);
                    props.put("isTestGroupDeployment", true);
                    // The scheduled task id is read before handleRequest runs. The schedule is
                    // then removed only when such a task exists.
                    Long taskID = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collId);
                    ConfigRequestHandler crh = new ConfigRequestHandler();
                    props = (Properties)crh.handleRequest(6, props);
                    if(taskID != null)
                    {
                         SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                }     
            }
            // The patch version XML is regenerated once after the loop, even when no collection
            // matched. The null argument is passed as it stands.
            PatchUtil.getInstance().generateCollnPatchVersionXML(null);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    public int getTestGroupPlatform(Long taskId)
    {
        try
        {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
        sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
        Join j = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
        sq.addJoin(j);
        j = new Join("CfgDataToCollection", "ConfigDataToTask",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
        sq.addJoin(j);
        
        Criteria crit = new Criteria(Column.getColumn("ConfigDataToTask","TASK_ID"),taskId,QueryConstants.EQUAL);
        sq.setCriteria(crit);
        sq.setDistinct(true);
       
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        // -1 means that no collection is linked to the task, or that the lookup failed.
        if(dobj.isEmpty())
            return -1;
        Row r = dobj.getFirstRow("Collection");
        // Only the first Collection row is read. If several collections link to the task, the
        // platform of that first row is returned.
        int platformID = (Integer)r.get("PLATFORM_ID");
        
        return  platformID;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Returns one Hashtable per test group. When nothing matches or a failure occurs, it returns
     * an empty list rather than null.
     */
    public List getTestGroupData(Long customerId)
    {
        List testGroupList =  new ArrayList();
        try
        {
          SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
          Join j = null;
          j = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},
                              Join.INNER_JOIN);
          sq.addJoin(j);
  
          j = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},
                              new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
          sq.addJoin(j);
  
          // The customer filter sits in the join condition, so only collections linked to this
          // customer through CollnToCustomerRel take part.
          Criteria joinCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId,
  				  QueryConstants.EQUAL);
          joinCrit = joinCrit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), 
  				  Column.getColumn("CollnToCustomerRel", 
  						  "COLLECTION_ID"), QueryConstants.EQUAL));
           
  		  j = new Join("Collection", "CollnToCustomerRel",joinCrit,Join.INNER_JOIN);
          sq.addJoin(j);
  
          sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
          sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
          sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
  
          // Only ConfigData rows with these three CONFIG_ID values count as test groups. Deleted
          // collections are left out.
          Criteria criteria = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), new Integer[]{154, 454, 854}, QueryConstants.IN);
          criteria = criteria.and(new Criteria(Column.getColumn("Collection","IS_DELETED"), false, QueryConstants.EQUAL));
          sq.setCriteria(criteria);
          sq.setDistinct(true);
          DataObject dobj = SyMUtil.getPersistence().get(sq);
          if(dobj != null && !dobj.isEmpty())
          {
              Iterator i = dobj.getRows("Collection");
              while(i.hasNext())
              {
                  Row r = (Row)i.next();
                  Hashtable hobj = new Hashtable();
                  hobj.put("ID", r.get("COLLECTION_ID"));
                  hobj.put("NAME", r.get("COLLECTION_NAME"));
                  String name = (String)r.get("COLLECTION_NAME");
                  String displayName = name;
                  // Names longer than 20 characters are cut to 16 characters plus "...". For
                  // example, a 25 character name shows as 19 characters. Names of 20 or fewer
                  // characters are kept whole.
                  if(name.length() > 20)
                  {
                     displayName = name.substring(0, 16) + "...";
                  }
                  hobj.put("DISPLAY_NAME", displayName);
                  hobj.put("PLATFORM",r.get("PLATFORM_ID"));
                  JSONObject jsonObject = getDownloadDetailsForColln((Long)r.get("COLLECTION_ID"));
                  // A key is set only when the download query returned rows with that status, so
                  // consumers must accept missing DLOAD_SUCCESS or DLOAD_FAIL.
                  if(jsonObject.has("DLOAD_SUCCESS") && jsonObject.get("DLOAD_SUCCESS") != null)
                      hobj.put("DLOAD_SUCCESS", (Integer)jsonObject.get("DLOAD_SUCCESS"));
                  if(jsonObject.has("DLOAD_FAIL") && jsonObject.get("DLOAD_FAIL") != null)
                      hobj.put("DLOAD_FAIL", (Integer)jsonObject.get("DLOAD_FAIL"));
                  
                  // Each collection runs its own count queries, so the cost grows with the number
                  // of test groups.
                  int unApprovedCount = getUnApprovedPatchCountForColln((Long)r.get("COLLECTION_ID"));
                  hobj.put("UNDER_TESTING", unApprovedCount);
                  
                  int totalPatchCount = getTotalPatchesCountForColln((Long)r.get("COLLECTION_ID"));
                  hobj.put("TOTAL_COUNT",totalPatchCount);
                  
                  testGroupList.add(hobj);
              }
              
          }
        }
        catch(Exception e)
        {
              e.printStackTrace();
        }
        
        return testGroupList;
    }
    
    public int getTotalPatchesCountForColln(Long collId)
    {
        Connection conn=null;
        DataSet ds=null;
        int count  = 0;
        try{
          SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
          // COUNT(*) always yields one row, so the ds.next() false branch and any failure both end
          // in 0.
          sq.addSelectColumn(Column.getColumn(null, "*", "COUNT").count());
          sq.setCriteria(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),collId,QueryConstants.EQUAL));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if(ds.next())
            {
                count = Integer.valueOf(ds.getInt(1));
                return count;
            }
            return 0;
        }catch(Exception e){
          e.printStackTrace();
        } finally {
          // The DataSet is closed before the connection it reads from. Both are closed whether or
          // not the query succeeded.
          try {
            if(ds!=null){ds.close();}
            if(conn!=null){conn.close();}
          }catch(Exception e){
            e.printStackTrace();
          }
        }
        return 0;
    }
    
    /**
     * Download success and failure counts for the non-superseded patches of one collection, scoped
     * to the collection's customer. Any failure returns whatever was gathered so far, possibly an
     * empty object.
     */
    public JSONObject getDownloadDetailsForColln(Long collId)
    {
        JSONObject jobj = new JSONObject();
        Connection conn=null;
        DataSet ds=null;
        try{
            // The customer is resolved from the collection, so the caller does not need to pass
            // it.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collId);
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Criteria capsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn("CustAffPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
            Criteria capsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
            Join join = new Join("CollectionToPatch", "CustAffPatchStatus", capsJoinCrit1.and(capsJoinCrit2), Join.INNER_JOIN);
            query.addJoin(join);
            
            Criteria cpsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
            // This matches the customer of the CustomerPatchStatus row to the one already fixed on
            // CustAffPatchStatus; without it, status rows of other customers would join in.
            Criteria cpsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"),Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"),QueryConstants.EQUAL);
            Join join2 = new Join("CollectionToPatch", "CustomerPatchStatus", cpsJoinCrit1.and(cpsJoinCrit2), Join.LEFT_JOIN);
            query.addJoin(join2);
            
            query.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            String tableName = "PatchStoreLocation";
            // The source table of the download status is chosen once here, and every later column,
            // join and group-by refers to tableName, so they all follow the same choice.
            Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
			if(isDirectDownloadEnabled){
            	tableName = "BODownloadStatus";
			 }
            Criteria pslJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn(tableName, "PATCHID"),QueryConstants.EQUAL);
            Criteria pslJoinCrit2 = new Criteria(Column.getColumn(tableName, "STATUS_ID"),new Integer(223),QueryConstants.EQUAL);
            Join join1= new Join("CollectionToPatch",tableName, pslJoinCrit1.and(pslJoinCrit2), Join.INNER_JOIN);
            query.addJoin(join1);
            // Together with the left join above, a null STATUS_ID keeps only patches that have no
            // CustomerPatchStatus row for this customer.
            Criteria cpsStatuCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),null,QueryConstants.EQUAL);
            Criteria collIdCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
            Criteria supersedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
            supersedeCrit = supersedeCrit.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), 6, QueryConstants.NOT_EQUAL));
            query.setCriteria(cpsStatuCrit.and(collIdCrit).and(supersedeCrit));
            
            Column selCol = new Column(tableName, "PATCHID");
            // distinct is applied before count, so a patch that joins more than once under the
            // same group is counted once.
            selCol = selCol.distinct();
            selCol = selCol.count();
            query.addSelectColumn(new Column(tableName, "STATUS_ID"));
            query.addSelectColumn(selCol);
            query.addGroupByColumn(new Column(tableName, "STATUS_ID"));
            
            // With direct download, counts are taken per remote office of the test group
            if(isDirectDownloadEnabled){
                // An empty office list still goes into an IN criterion; the query then runs with
                // that restriction and the result depends on how the persistence layer renders an
                // empty IN.
                ArrayList remoteOfficeList = getROsForTestGroup(collId);
                Criteria crit = new Criteria(Column.getColumn(tableName, "BRANCH_OFFICE_ID"), remoteOfficeList.toArray(), QueryConstants.IN);
                // The office filter is put first and the earlier criteria are joined onto it with
                // AND, so none of the collection, supersede or customer-status conditions are
                // lost.
                crit = crit.and(query.getCriteria());
                query.setCriteria(crit);
            	query.addSelectColumn(new Column(tableName, "BRANCH_OFFICE_ID"));
            	query.addGroupByColumn(new Column(tableName, "BRANCH_OFFICE_ID"));
            }
            
            // The returned SQL string is discarded; the query that runs is built again by
            // executeQuery below.
            RelationalAPI.getInstance().getSelectSQL(query);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while(ds.next()){
              Integer status = (Integer) ds.getValue(1);
              Integer count = (Integer)ds.getValue(2);
              // Rows are summed rather than overwritten because, with direct download, the query
              // groups by branch office as well as status, so one status can come back once per
              // remote office; for example, counts 3 and 2 for status 221 from two offices give
              // DLOAD_SUCCESS = 5.
              if(status!=null && status == 221){
                if(jobj.has("DLOAD_SUCCESS")){
                  count = count + (Integer)jobj.get("DLOAD_SUCCESS");
                }
                jobj.put("DLOAD_SUCCESS", count);
              }else if(status!=null && status == 223){
                if(jobj.has("DLOAD_FAIL")){
                  count = count + (Integer)jobj.get("DLOAD_FAIL");
                }
                jobj.put("DLOAD_FAIL", count);
              }
            }
           }catch(Exception e){
             e.printStackTrace();
           } finally {
              try {
                if(ds!=null){ds.close();}
                if(conn!=null){conn.close();}
              }catch(Exception e){
                e.printStackTrace();
              }
            }
        
          return jobj;
    }

    
    
    /**
     * Returns the distinct branch office ids of resources in the collection. It returns an empty
     * list when there are none or when the lookup fails; the failure is only logged.
     */
    public ArrayList getROsForTestGroup(Long collID){
        ArrayList remoteOffices = new ArrayList();
        try{
        SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
        sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        
        sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));

        Criteria crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
        sq.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(sq);                    
        
           if(!dobj.isEmpty()){
              // Rows are read from BranchOfficeDetails, so a branch reached through several
              // resources is added once per distinct row in the data object.
              Iterator iterator = dobj.getRows("BranchOfficeDetails");
              while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                remoteOffices.add(row.get("BRANCH_OFFICE_ID"));
              }
            }
        }catch(Exception e){
        	logger.log(Level.SEVERE, "Exception when fetching remote offices for test group: " + collID);
        }
        
        return remoteOffices;
        
        
    }
    
}
