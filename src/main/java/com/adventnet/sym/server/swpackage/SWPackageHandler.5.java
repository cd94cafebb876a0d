package com.adventnet.sym.server.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWPackageHandler implements SDConstants {
   private static Logger out = Logger.getLogger("SWDeploymentLogger");
   private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
   
   // Join type 2 is an inner join, 1 a left join; criteria comparator 0 is "equal"
   public SelectQuery getAssociatedGroupDO(Long packageId) {
        SelectQuery query = null;
        try {
                       
            query = new SelectQueryImpl(Table.getTable("SWPackage"));            
            query.addJoin(new Join("SWPackage", "SWPublishPkgConfig", new String[]{"PACKAGE_ID"}, new String[]{"PUBLISH_PACKAGE_ID"}, 2));
            query.addJoin(new Join("SWPublishPkgConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
            query.addJoin(new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            // CustomGroup and Resource are both left-joined on GROUP_RESOURCE_ID. A group with no
            // CustomGroup row is still listed, and its NAME is null when no Resource row matches.
            query.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            // These inner joins keep only collections that have a user mapping and a matching
            // AaaUser. A collection mapped to several users produces one row per user.
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, 2));
            
            Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,
                          0);
            query.setCriteria(cri);
            
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        }
        catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any SSP group is defined for that package",ex);
            ex.printStackTrace();
        }
        // Returns null if building the query throws. getAssociatedGroupDetails then passes that
        // null to executeQuery, which fails inside its try and yields an empty list.
        return query;
    }
    
   /**
    * Returns one Hashtable per row, with keys RESOURCE_NAME, GROUP_TYPE, CREATED_BY and
    * MODIFIED_TIME. The list is empty, never null, when nothing matches or the query fails.
    */
   public List getAssociatedGroupDetails(Long packageId) {
       Connection conn  = null;
        DataSet ds = null;
       List groupList = new ArrayList();
       try {
           SelectQuery query = getAssociatedGroupDO(packageId);
           RelationalAPI relapi = RelationalAPI.getInstance();
           conn = relapi.getConnection();

           ds = relapi.executeQuery(query, conn);

           // Any exception in this loop, such as a null MODIFIED_TIME or COLLECTION_TYPE being
           // unboxed, ends it. The list then holds only the rows read before the failure.
           while (ds.next()) {
               String resourceName = (String) ds.getValue("NAME");
               int configType = ((Integer) ds.getValue("COLLECTION_TYPE")).intValue();
               String type = I18N.getMsg("dc.common.USER",new Object[0]);
               // Only COLLECTION_TYPE 1 is shown as a computer configuration; every other value,
               // including unknown ones, is labelled as user.
               if (configType == 1) {
                   type =I18N.getMsg("dc.common.COMPUTER",new Object[0]);
               }
               String createdBy = (String) ds.getValue("FIRST_NAME");
               long dateInLong = ((Long) ds.getValue("MODIFIED_TIME")).longValue();
               Hashtable groupDetailHash = new Hashtable();
               groupDetailHash.put("RESOURCE_NAME",resourceName);
               groupDetailHash.put("GROUP_TYPE",type);               
               groupDetailHash.put("CREATED_BY",createdBy);             
               // MODIFIED_TIME is stored as a long and formatted for display here, so the map
               // holds a string, not the raw number.
               groupDetailHash.put("MODIFIED_TIME",Utils.getEventTime(dateInLong));               
               groupList.add(groupDetailHash); 
           }           
       } catch (Exception exp) {
           out.log(Level.WARNING, "DataAccessException while getting computer info...",exp);
       }finally{
           try {
               ds.close();
               conn.close();
           } catch (Exception e) {
               out.log(Level.WARNING, "could not close the connection",e);
           }
       }
       return groupList;
   }
   
    /**
     * Returns one Hashtable per active configuration of the package, keyed as below. The counts
     * are strings, and the list is empty, never null, on failure.
     */
    public List getAssociatedConfigurationDetails(Long packageId) {
       Connection conn  = null;
        DataSet ds = null;
       List configList = new ArrayList();
       try {
           SelectQuery query = getAssociatedConfigDefinedDO(packageId);
           RelationalAPI relapi = RelationalAPI.getInstance();
           conn = relapi.getConnection();

           ds = relapi.executeQuery(query, conn);

           while (ds.next()) {
                String configName = (String) ds.getValue("COLLECTION_NAME");
                int configType = ((Integer) ds.getValue("COLLECTION_TYPE")).intValue();
                String type = I18N.getMsg("dc.common.USER",new Object[0]);
                if (configType == 1) {
                    type = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
                }
                String createdBy = (String) ds.getValue("FIRST_NAME");
                String modifiedBy = (String) ds.getValue("FIRST_NAME");
                long dateInLong = ((Long) ds.getValue("MODIFIED_TIME")).longValue();
                String modifiedTime = Utils.getEventTime(dateInLong);
                // String.valueOf turns a null count into the text "null", not an empty string, so
                // the UI would show "null" for a missing summary value.
                String totalTarget = String.valueOf(ds.getValue("TOTAL_TARGET_COUNT"));
                String yetToApply = String.valueOf(ds.getValue("YET_TO_APPLY_COUNT"));
                String successCount = String.valueOf(ds.getValue("SUCCESS_COUNT"));
                String failedCount = String.valueOf(ds.getValue("FAILED_COUNT"));
                String inprogCount = String.valueOf(ds.getValue("RETRY_INPROGRESS_COUNT"));
                String notApplicable = String.valueOf(ds.getValue("NOT_APPLICABLE_COUNT"));
                // Unlike the counts, these are plain casts, so a null column stays null in the
                // map.
                String statusCount = (String) ds.getValue("STATUS_COUNT_DESC");
                String platform = (String) ds.getValue("OS_PLATFORM_NAME");
                String status = (String) ds.getValue("LABEL");
                // LABEL from ConfigStatusDefn is treated as an i18n key; the stored value is a
                // message key, not display text.
                status = I18N.getMsg(status,new Object[0]);
                Hashtable configDetailHash = new Hashtable();
                configDetailHash.put("configName", configName);
                configDetailHash.put("configType", type);
                configDetailHash.put("status", status);
                configDetailHash.put("createdBy", createdBy);
                configDetailHash.put("modifiedBy", modifiedBy);
                configDetailHash.put("modifiedTime", modifiedTime);
                configDetailHash.put("totalTarget", totalTarget);
                configDetailHash.put("yetToApply", yetToApply);
                configDetailHash.put("successCount", successCount);
                configDetailHash.put("failedCount", failedCount);
                configDetailHash.put("inprogCount", inprogCount);
                configDetailHash.put("notApplicable", notApplicable);
                configDetailHash.put("statusCount", statusCount);
                configDetailHash.put("platform", platform);
                configList.add(configDetailHash);
           }
       } catch (Exception exp) {
           out.log(Level.WARNING, "DataAccessException while getting computer info...", exp);
       }finally{
           try {
               ds.close();
               conn.close();
           } catch (Exception e) {
               out.log(Level.WARNING, "could not close the connection",e);
           }
       }
       return configList;
   }
    
    /**
     * Every join here is inner. A collection missing a status, status definition, customer link,
     * status summary, platform or user mapping is silently left out of the details list.
     */
    public SelectQuery getAssociatedConfigDefinedDO(Long packageId) {
        SelectQuery query = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName);           
            query= new SelectQueryImpl(baseTable);
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 2));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("CollectionStatus", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("Collection", "CollectionStatusSummary", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("Collection", "OSPlatformType", new String[]{"PLATFORM_ID"}, new String[]{"OS_PLATFORM_ID"},2));
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, 2));
                       
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,
                          0);
           // COLLECTION_STATE 0 limits the result to live configurations, so trashed ones (state
           // 3) are excluded.
           cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),
                              Integer.valueOf(0),
                              0) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
           query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));           
           query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
           query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
           query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_ID"));
           query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL"));
           // The CollnToCustomerRel columns are selected so that per-customer filtering on this
           // query has the customer id available.
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "TOTAL_TARGET_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "YET_TO_APPLY_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "SUCCESS_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "FAILED_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "RETRY_INPROGRESS_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "NOT_APPLICABLE_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "STATUS_COUNT_DESC"));
           query.addSelectColumn(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"));
           query.addSelectColumn(Column.getColumn("OSPlatformType", "OS_PLATFORM_NAME"));
            
        } catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);
        }
        return query;
    }
    
    /**
     * Lists the package's live configurations that are visible in views, with their customer
     * links. Pass true to search across all customers.
     */
    public DataObject isConfigDefinedDO(Long packageId,Boolean isSkipCustFilter) {
        DataObject resultDO = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName); 
            // The skip-customer-filter flag is a thread-local, so it is set before the query runs
            // and cleared in the finally block. Otherwise it would stay on for every later query
            // on this pooled thread. isSkipCustFilter is unboxed here and again in finally, so it
            // must not be null.
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            SelectQuery query= new SelectQueryImpl(baseTable);           
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 2));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
            
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,0);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0),0) );
           // SHOW_IN_VIEW must be true, so hidden configurations do not count as defined here. The
           // template variant below does not apply this filter.
           cri = cri.and( new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"),Boolean.TRUE,0) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection","SHOW_IN_VIEW"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            // Returns null if the fetch throws DataAccessException. Callers must tell null (lookup
            // failed) apart from an empty DataObject (no matching configuration).
            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);
        }
        finally{
            // This resets to "false", not to whatever value the thread held before. A caller that
            // had already turned skipping on loses it after this call.
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return resultDO;
    }
    
    /**
     * Like isConfigDefinedDO, but keeps only collections that have a CollectionTemplate row. It
     * also includes hidden collections, because there is no SHOW_IN_VIEW filter.
     */
    public DataObject isConfigUserTemplateDefinedDO(Long packageId,Boolean isSkipCustFilter) {
        DataObject resultDO = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName);
            // Same thread-local rule as isConfigDefinedDO: set only when asked, and cleared in
            // finally on every exit path.
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            SelectQuery query= new SelectQueryImpl(baseTable);           
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 2));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
            // The inner join to CollectionTemplate drops every collection without a template.
            query.addJoin(new Join("Collection", "CollectionTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
            
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,0);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0),0) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection","SHOW_IN_VIEW"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
           query.addSelectColumn(Column.getColumn("CollectionTemplate", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"));

            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);           
        }
        finally{
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return resultDO;
    }

    // Collection state 3 marks a trashed configuration
    public DataObject isHasTrashedConfigDO(Long packageId) throws QueryConstructionException {
        DataObject resultDO = null;
        try {
            // The base table is SWPackageConfig and the criteria filter on its PACKAGE_ID, so no
            // SWPackage row is required for a match.
            String baseTableName="SWPackageConfig";
            Table baseTable = Table.getTable(baseTableName);           
            
            SelectQuery query= new SelectQueryImpl(baseTable);           
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            // The customer filter is not skipped here, so only trashed configurations visible to
            // the current customer context are returned.
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},2));
           Criteria cri = new Criteria(new Column("SWPackageConfig", "PACKAGE_ID"), packageId, 0);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(3),0) );
           query.setCriteria(cri);
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));           
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);           
        }
        return resultDO;
        
    }

   
}
