package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.data.TestGroupHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Purges DeletedPatchesFromStore rows whose deletion time is more than six months old. Start
     * and end times are logged in epoch milliseconds.
     */
    public void cleanupDeletedPatches() {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"cleanupDeletedPatches Task is invoked at " + startTime);
        try 
        {
            Long deletedTime = null;
            // The cutoff is six calendar months before now, not a fixed count of days, so month
            // lengths and month ends follow the Calendar rules for the default time zone.
            java.util.Calendar now = java.util.Calendar.getInstance();
            now.add(Calendar.MONTH, -6);
            deletedTime=now.getTimeInMillis(); 
            logger.log(Level.INFO,"Time to compare with deleted time is " + deletedTime);
            // DELETED_TIME is compared in seconds, so the cutoff is cut from milliseconds to
            // seconds here; comparing with the raw millisecond value would match every row.
            deletedTime=deletedTime/1000;
            // 7 = less than
            Criteria delCrit = new Criteria(Column.getColumn("DeletedPatchesFromStore", "DELETED_TIME"), deletedTime , 7);
            // The delete uses only the criteria, so every row of the table older than the cutoff
            // goes in one call; a failure is logged and the task still logs completion.
            SyMUtil.getPersistence().delete(delCrit); 
        } 
        catch (Exception ex) 
        {
            logger.log(Level.WARNING, "Error in deleting 6 month older deleted patches",ex);
        }
        Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"cleanupDeletedPatches Task is completed at " + endTime);
    }

    /**
     * Get number of automatic approval rules configured
     * @return number of automatic rules
     */
    public int getAutoApproveEnableCount() {
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToApprovalSettings"));
            Criteria crit = new Criteria(Column.getColumn("CollectionToApprovalSettings","IS_AUTOMATIC"),true,0);
            sq.addSelectColumn(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID").count());
            sq.setCriteria(crit);
            
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if (ds.next()) {
                // The count query always yields one row, so this returns the number of automatic
                // rules, which is zero when none exist.
                return Integer.valueOf(ds.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the query throws or returns no row, so zero here also stands for
        // failure.
        return 0;
    }

    /**
     * Redeploys each test group collection of the given customer whose task would newly pick up
     * any of the given patches. An empty array does nothing; errors are printed and not thrown.
     */
    public void updateTestGroupCollnVersion(Long[] newPatchesLong, Long custId) 
    {
        String apdView = "myview";
        try {
            // The array is copied into a new list because retainAll below needs a list to compare
            // against, and Arrays.asList on its own is fixed in size.
            List<Long> newPatchList = new ArrayList<Long>(Arrays.asList(newPatchesLong));
            if (newPatchList.size() > 0) 
            {
                // Same three CONFIG_ID values that isTestGroupCreated uses to pick out test group
                // collections.
                int[] testGroupTypes = new int[] {154, 454, 854};
                
                SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
                Join j = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
                sq.addJoin(j);
    
                j = new Join("CfgDataToCollection", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
                sq.addJoin(j);
    
                j = new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
                sq.addJoin(j);

                j = new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
                sq.addJoin(j);
    
                sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
                sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
                sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
                sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
                sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
                sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

                Criteria crit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), testGroupTypes, 8);
                crit = crit.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId, 0));
                sq.setCriteria(crit);
    
                DataObject dataObject = SyMUtil.getPersistence().get(sq);
                if (!dataObject.isEmpty()) 
                {
                    Iterator i = dataObject.getRows("CollnToCustomerRel");
                    while (i.hasNext()) {
                        Row collRow = (Row) i.next();
                        Long collID = (Long) collRow.get("COLLECTION_ID");
                        Long custID = (Long) collRow.get("CUSTOMER_ID");
                        
                        Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collID,
                                0);
                        
                        // If a collection has several config data rows, the task of the last
                        // matching row wins; if none has a task row, taskID stays null and is
                        // passed on as null.
                        Long taskID = null;
                        Iterator configDataRows = dataObject.getRows("CfgDataToCollection", criteria);
                        while (configDataRows.hasNext()) {
                        	Row configDataRow = (Row) configDataRows.next();
                        	Long cfgDataId = (Long) configDataRow.get("CONFIG_DATA_ID");
                        	
                        	criteria = new Criteria(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"), cfgDataId, 0);
                        	Row taskRow = (Row) dataObject.getRow("ConfigDataToTask", criteria);
                        	if(taskRow != null) {
                        		taskID=(Long) taskRow.get("TASK_ID");
                        	}
                        }
                        
                        // The array passed holds the new patch ids as Objects, taken from the
                        // copied list.
                        List patchList = PatchUtil.getInstance().getUnApprovedPatchListForTask(newPatchList.toArray(), taskID, custID);
                        // above method returns patches part of current version to be deployed by task. We need only newly added patches list.
                        patchList.retainAll(newPatchList);
                        // Only collections that gain at least one of the new patches get a new
                        // version, so collections the patches do not touch are left alone.
                        if (patchList.size() > 0) {
							TestGroupHandler.getInstance().persistAndDeployVersionModifiedCollection(collID);
						}
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if atleast one TestGroup is created exists in the table.
     * @return true if there exist atleast one TestGroup
     */
    public boolean isTestGroupCreated() {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            Join cfgDataToCollJoin = new Join("Collection","CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join("CfgDataToCollection","ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
            sq.addJoin(configDataJoin);
            
            int[] types = new int[] {154, 454, 854};
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, 8);
            sq.setCriteria(configTypeCrit);
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            sq.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (dobj.isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns how many APD task rows have a day count set, per date type: "releasedTime" for
     * DATE_TYPE 0 and "approvedTime" for DATE_TYPE 1. Values are strings, and "0" stays when a
     * type has no rows or the query fails.
     */
    public HashMap getAPDTimeCritConfiguredCount() {
        Connection conn = null;
        DataSet ds = null;
        HashMap countMap=new HashMap();
        countMap.put("releasedTime","0");
        countMap.put("approvedTime","0");
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("APDTaskToDays"));
            // DAYS of -1 marks a task with no day count set, so those rows are left out of the
            // counts.
            Criteria notConfiguredCrit = new Criteria(Column.getColumn("APDTaskToDays", "DAYS"), Integer.valueOf(-1), 1);
            sq.setCriteria(notConfiguredCrit);
            sq.addSelectColumn(Column.getColumn("APDTaskToDays", "DATE_TYPE"));
            sq.addSelectColumn(Column.getColumn(null, "*").count());
            List cols = new ArrayList();
            cols.add(Column.getColumn("APDTaskToDays", "DATE_TYPE"));
            GroupByClause gbc=new GroupByClause(cols);
            sq.setGroupByClause(gbc);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if(ds!=null)
            {
                while (ds.next()) {
                    Integer dateType=ds.getInt(1);
                    Integer count=ds.getInt(2);
                    // Date types other than 0 and 1 are read but not counted in the map.
                    if(dateType==0)
                    {
                        countMap.put("releasedTime",count.toString());
                    }
                    else if(dateType==1)
                    {
                        countMap.put("approvedTime",count.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countMap;
    } 

    /**
     * Returns the APD view saved for the user, or "myview" when the user has no settings row, the
     * value is empty, or the lookup fails.
     */
    public String getAPDViewforUser(Long userId) 
    {
        String apdView = "myview";
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("UserSettings"));
            Criteria criteria = new Criteria(Column.getColumn("UserSettings","USER_ACCOUNT_ID"), userId, 0);
            sq.setCriteria(criteria);
            sq.addSelectColumn(new Column("UserSettings", "USER_ACCOUNT_ID"));
            sq.addSelectColumn(new Column("UserSettings", "APD_VIEW"));
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if(!dobj.isEmpty())
            {
                Row r = dobj.getFirstRow("UserSettings");
                apdView = (String)r.get("APD_VIEW");
                // A null APD_VIEW would throw here; the catch below then returns the null that was
                // already assigned instead of "myview".
                if(apdView.equals("")){
                	apdView = "myview";
                }
            }
            logger.log(Level.INFO,"user view for apd:"+apdView);
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception Occured while getting apdview of user");
            e.printStackTrace();
        }
        
        return apdView;
    }

    /**
     * This function used to get count for vulnerable systems for dashboard
     */
    public HashMap<String, Long> updateHealthGraphByFilters(String domainFilter, String branchFilter, String langFilter, String cgFilter, String healthFilter, String osFilter)
            throws Exception, DataAccessException, UnsupportedEncodingException {
        HashMap<String, Long> data = new HashMap<String, Long>();

        int hsysValue = 0;
        int vsysValue = 0;
        int hvsValue = 0;
        int hnvValue = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            Column c1 = new Column("Resource", "RESOURCE_ID");
            Column c2 = new Column("PMResHealthStatus", "HEALTH_STATUS");
            Criteria mainCriteria = null;

            Table t1 = new Table("ManagedComputer");
            SelectQuery query1 = new SelectQueryImpl(t1);
            Criteria mainJoinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),
                    Column.getColumn("Resource", "RESOURCE_ID"), 0);
            Join mainJoin = new Join("ManagedComputer", "Resource", mainJoinCriteria, 1);
            query1.addJoin(mainJoin);
            Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                    Column.getColumn("PMResHealthStatus", "RESOURCE_ID"), 0);
            Join join = new Join("Resource", "PMResHealthStatus", joinCriteria, 1);
            query1.addJoin(join);

            // Users without the All_Managed_Computer role see only computers mapped to them,
            // through an inner join on UserResourceMapping.
            Long user = DCCoreUserHandler.getLoginId("PatchMgmt");
            if (!DCCoreUserHandler.isUserInRole(user, "All_Managed_Computer")) {
                Criteria joinc1 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), user, 0);
                Criteria joinc3 = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn(
                        "UserResourceMapping", "RESOURCE_ID"), 0);
                joinc1 = joinc1.and(joinc3);
                Join join2 = new Join("Resource", "UserResourceMapping", joinc1, 2);
                query1.addJoin(join2);
            }
            query1.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    1));
            query1.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" },
                    1));

            // Only computers whose MANAGED_STATUS is 61 are counted; setLinuxCriteria then narrows
            // this by OS.
            Criteria managedSysCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61),
                    0);
            //To filter the system on the basis of OS
        	managedSysCriteria = PatchUtil.getInstance().setLinuxCriteria(managedSysCriteria);
            
            mainCriteria = managedSysCriteria;
            // Each filter is skipped when it is null or holds its own "all" marker: "All" with any
            // case for the OS, "all" for domain, branch and custom group, and "-1" for language.
            // Numeric filters throw NumberFormatException on text that is not a number, which the
            // catch then swallows.
            if (osFilter != null && !osFilter.equalsIgnoreCase("All")) {
            	int platformId = Integer.parseInt(osFilter);
            	Criteria platformCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),platformId, 0);
            	mainCriteria=mainCriteria.and(platformCriteria);
            }
            
            if (domainFilter != null && !domainFilter.equals("all")) {
                // The domain filter arrives URL-encoded, so it is decoded before matching. The
                // false argument to the criteria is passed as the code shows.
                domainFilter = URLDecoder.decode(domainFilter, "UTF-8");
                Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter,
                        0, false);
                // mainCriteria is never null at this point, so the else branches in this method
                // are not reached.
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(domainCriteria);
                } else {
                    mainCriteria = domainCriteria;
                }
            }

            if (branchFilter != null && !branchFilter.equals("all")) {
                int branchId = Integer.parseInt(branchFilter);
                // Filtering by branch, language or custom group adds an inner join, so computers
                // without a matching row drop out of every count.
                Join join4 = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                        2);
                query1.addJoin(join4);
                Criteria branchCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId,
                        0);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(branchCriteria);
                } else {
                    mainCriteria = branchCriteria;
                }
            }

            if (langFilter != null && !langFilter.equals("-1")) {
                int langId = Integer.parseInt(langFilter);
                Join join5 = new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                        2);
                query1.addJoin(join5);
                Criteria langCriteria = new Criteria(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"), langId, 0);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(langCriteria);
                } else {
                    mainCriteria = langCriteria;
                }
            }

            if (cgFilter != null && !cgFilter.equals("all")) {
                int cgId = Integer.parseInt(cgFilter);
                Join join6 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" },
                        new String[] { "MEMBER_RESOURCE_ID" }, 2);
                query1.addJoin(join6);
                Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId,
                        0);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(cgCriteria);
                } else {
                    mainCriteria = cgCriteria;
                }
            }

            Criteria healthy = null;
            if (healthFilter != null && healthFilter.equals("healthy")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 1, 0);
            } else if (healthFilter != null && healthFilter.equals("vul")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 2, 0);
            } else if (healthFilter != null && healthFilter.equals("highlyVul")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 3, 0);
            } else if (healthFilter != null && healthFilter.equals("unknown")) {
                healthy = (new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 0,
                        0)).or(new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), null,
                        0));
            }
            if (healthy != null) {
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(healthy);
                } else {
                    mainCriteria = healthy;
                }
            }

            query1.setCriteria(mainCriteria);
            query1.addSelectColumn(c2);
            query1.addSelectColumn(c1.count());

            List groupList = new ArrayList();
            groupList.add(new Column("PMResHealthStatus", "HEALTH_STATUS"));
            GroupByClause gr = new GroupByClause(groupList);
            query1.setGroupByClause(gr);
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query1, conn);

            // Grouping by status gives one row per status, and the null and 0 groups are added
            // together into health_not_available. Statuses other than 0 to 3 are ignored. For
            // example, groups null with 4 computers and 0 with 2 computers give
            // health_not_available 6.
            while (dataSet.next()) {
                Integer val = (Integer) dataSet.getValue(1);
                if ((val == null) || (val == 0)) {
                    hnvValue += (Integer) dataSet.getValue(2);
                    
            	} else if (val == 3) {
                   hvsValue=(Integer) dataSet.getValue(2);
                     
            	} else if (val == 2) {
                    vsysValue = (Integer) dataSet.getValue(2);
                    
            	} else if (val == 1) {
                    hsysValue=(Integer) dataSet.getValue(2);
            	}
               }
        } catch (Exception e) {
            logger.log(Level.INFO, "EXCEPTION:::::::::::::" + e);
            e.printStackTrace();
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data.put("health_not_available", (long) hnvValue);
        data.put("healthy_systems", (long) hsysValue);
        data.put("vulnerable_systems", (long) vsysValue);
        data.put("highly_vulnerable_systems", (long) hvsValue);
        return data;
    }

    
}
