package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.data.TestGroupHandler;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil
{
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
    public void deleteAllTestGroups( Long custId )
    {
        try {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);

            // Test group config types (select, approve and decline patch)
            Integer[] configTypes = new Integer[]{154, 454, 854};
            Criteria criteria = new Criteria( Column.getColumn("ConfigData", "CONFIG_ID"), configTypes, QueryConstants.IN );
            // A null custId leaves out the customer join and filter, so test groups of every
            // customer are deleted.
            if(custId != null)
            {
                Join custJoin = new Join( "Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
                sq.addJoin(custJoin);
                criteria = criteria.and(new Criteria( Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId, QueryConstants.EQUAL ));
                
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
            // The joins can give one row per ConfigData entry for the same collection; distinct
            // keeps each collection once.
            sq.setDistinct(true);

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if(!dobj.isEmpty())
            {
                List collIds=EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i=0;i<collIds.size();i++){
                    Long collId=(Long)collIds.get(i) ; 
                    Properties props = new Properties();
                    props.put("collectionId", collId);
                    props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                    props.put("isTestGroupDeployment", true);
                    
                    /* Remove the schedule for this . */
                    Long taskID=new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collId);
                    if(taskID != null){
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                    
                    // Request type 6: delete the collection
                    ConfigRequestHandler crh=new ConfigRequestHandler();
                    // Request type 6 is the delete request; the props carry the collection id, the
                    // current user id and the flag marking this as a test group deployment.
                    props = crh.handleRequest(6, props);
                }
            }

            //Need to remove the colln versions

            deleteCollnVersionDataIfReq(custId);
            
        }
        catch (Exception e ) {
            // Any exception ends the loop; collections already deleted stay deleted, and the
            // caller gets no signal.
            e.printStackTrace();
        }
    }
    
    /**
     * Only the first Collection row for the id is renamed, and its description is set to "Test
     * Group: " followed by the new name.
     */
    public void renameTestGroupCollection( Long collID, String newCGName )
    {
        try {
            
            Criteria collCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collID, QueryConstants.EQUAL );
            String desc = "Test Group: " + newCGName;
            DataObject dobj = SyMUtil.getPersistence().get("Collection", collCrit);            
            if( !dobj.isEmpty())
            {
                Iterator rows = dobj.getRows("Collection");
                if( rows.hasNext())
                {
                    Row r = ( Row )rows.next();
                    r.set("COLLECTION_NAME", newCGName );  
                    r.set("DESCRIPTION", desc);
                    dobj.updateRow(r);                    
                }                
            }
            // The update is sent even when no row matched; the DataObject then holds no changes.
            SyMUtil.getPersistence().update(dobj);            
        }
        catch (Exception e ) { e.printStackTrace(); }
    }
    
    /**
     * Removes patch mappings of the given update category and platform from every collection whose
     * config type is collType, then regenerates XML and redeploys those collections.
     */
    public void removePatchesForColln( int collType, int updateType, int platform )
    {
        try {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join collToPatchJoin = new Join( "Collection", "CollectionToPatch", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(collToPatchJoin);
            Join updateTypeJoin = new Join( "CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN );
            sq.addJoin(updateTypeJoin);
            
            Criteria collCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(collType), QueryConstants.EQUAL );
            int queryConstant;
            // An updateType of 1 keeps patches whose type is in TP_UPDATE_ARRAY; any other value
            // keeps every patch type not in it.
            if( updateType == 1 ) {
                queryConstant = QueryConstants.IN;            
            } 
            else {
                queryConstant = QueryConstants.NOT_IN;
            }
            Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, queryConstant);
            Criteria pfPatchCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), Integer.valueOf(platform), QueryConstants.EQUAL);            
            sq.setCriteria(collCrit.and(patchTypeCrit).and(pfPatchCrit));
            // Selecting all CollectionToPatch columns loads full rows into the DataObject, so
            // deleteRows and the later update can remove them.
            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));       
            
            DataObject collDO = SyMUtil.getPersistence().get(sq);

            if(!collDO.isEmpty()) {
                // The list has one entry per CollectionToPatch row, so a collection with three
                // matching patches shows up three times and is passed on that many times.
                ArrayList collList=EPMPatchUtil.getInstance().getColumnValuesAsList(collDO, "CollectionToPatch", "COLLECTION_ID");
                for(int i=0;i<collList.size();i++) {
                    Long collId=(Long)collList.get(i);
                    Criteria crit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId, QueryConstants.EQUAL);  
                    collDO.deleteRows("CollectionToPatch", crit);                    
                }
                // The deletions are persisted before the XML is generated and the collections
                // redeployed, so both see the reduced patch set.
                SyMUtil.getPersistence().update(collDO);
                PatchUtil patchUtil = PatchUtil.getInstance();
                logger.log(Level.INFO,"Modifying test group collection version after DB settings change for collections: "+collList);
                patchUtil.generateCollToPatchXML(collList);
                
                for (int i = 0; i < collList.size(); i++) {
                    Long collId = (Long)collList.get(i);
                    TestGroupHandler.getInstance().persistAndDeployVersionModifiedCollection(collId);
                }
            }
        }
        catch (Exception e ) { 
            e.printStackTrace(); 
            logger.log(Level.INFO, "Unable to remove patches for collection");
        }
        
    }
    
    /**
     * customerId both filters the collections and builds the data directory path of each deleted
     * collection.
     */
    public void deleteCGBasedTestGroups (Long groupId, Long customerId)
    {
        try 
        {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join collToCustRelJoin = new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(collToCustRelJoin);
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompValueJoin);
            
            // groupId is matched against FilterComponentValue.ID, so only test groups whose filter
            // refers to this group are picked.
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), groupId, QueryConstants.EQUAL);
            Criteria customerCrit = new Criteria(Column.getColumn("CollnToCustomerRel","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            int[] types = new int[] { 154, 454, 854 };
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, QueryConstants.IN );
            sq.setCriteria(cgCrit.and(customerCrit).and(configTypeCrit));
            sq.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
            sq.setDistinct(true);
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            
            if(!dobj.isEmpty())
            {
                Iterator rows = dobj.getRows("Collection");
                while(rows.hasNext())
                {
                    Row collRow = (Row)rows.next();
                    Long collID = (Long)collRow.get("COLLECTION_ID");
                    Properties props=new Properties();
                    props.put("collectionId", collID); 
                    props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()); 
                    props.put("isTestGroupDeployment",true);
                    
                    /* Remove the schedule for this . */
                    Long taskID=new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collID);
                    ConfigRequestHandler crh=new ConfigRequestHandler();
                    props = crh.handleRequest(6, props);
                    if(taskID != null){                        
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                        logger.log(Level.INFO,"Scheduler removed for test group. taskID: "+taskID);
                    }
                    
                    //Delete collection data dir
                    String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collID);
                    File collDataDir = new File (collnDataDirStr);
                    if (collDataDir.exists()) {
                        // File.delete removes a file or an empty directory only; for a non-empty
                        // directory it returns false and nothing is removed.
                        collDataDir.delete();
                    }
                }
            }
            // The version XML for the customer is regenerated even when no test group matched.
            PatchUtil.getInstance().generateCollnPatchVersionXML(customerId);            
        }
        catch (Exception e) { 
            e.printStackTrace(); 
            logger.log(Level.WARNING,"Error in deleting test groups for CG with ID: "+groupId+" for customerID: "+customerId);
        }
    }
    
    /**
     * Returns a map from collection id to platform id for the test groups filtered on this group,
     * or null when there are none or the query fails; it never returns an empty map.
     */
    public HashMap isTestGroup(Long groupId)
    {
        try 
        {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompValueJoin);
            
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), groupId, QueryConstants.EQUAL);
            int[] types = new int[] { 154, 454, 854 };
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, QueryConstants.IN );
            sq.setCriteria(cgCrit.and(configTypeCrit));
            sq.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("Collection","PLATFORM_ID"));
            sq.setDistinct(true);
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if(dobj.isEmpty())
            {	
                return null;
            }
            
            Iterator rows = dobj.getRows("Collection");
            HashMap collList = new HashMap();            
            while(rows.hasNext())
            {
                Row r = (Row)rows.next();
                Long collId = (Long)(r.get("COLLECTION_ID"));
                // The cast unboxes to int, so a null PLATFORM_ID throws, and the method then
                // returns null.
                int platformId = (Integer)(r.get("PLATFORM_ID"));
                collList.put(collId,platformId);
            }
            
            return collList;
        }
        catch (Exception e) { 
            e.printStackTrace(); 
        }
        return null;
    }
    
    /**
     * Detaches the given resources from every test group collection of the group, drops unapproved
     * patches no remaining resource needs, and updates versions and XML.
     */
    public void removeResourceDataForTestGroup( Long cgID, Object[] resIds )
    {
        try {
             SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
             Join cfgDataToCollJoin = new Join ("Collection","CfgDataToCollection",new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
             sq.addJoin(cfgDataToCollJoin);
             Join configDataJoin = new Join ("CfgDataToCollection","ConfigData",new String[] { "CONFIG_DATA_ID" },new String[] { "CONFIG_DATA_ID" },Join.INNER_JOIN);
             sq.addJoin(configDataJoin);
             Join collResrcJoin = new Join ("Collection","CollnToResources",new String[] { "COLLECTION_ID" }, new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
             sq.addJoin(collResrcJoin);
             Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterToCollJoin);
             Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterExprJoin);
             Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterCompExprJoin);
             Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterCompValueJoin);
             
             Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), cgID, QueryConstants.EQUAL);
             int[] confType = new int[] { 154, 454, 854 };
             Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType, QueryConstants.IN);
             // resIds is used in an IN clause both to find the collections and to delete their
             // mappings.
             Criteria resourceCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resIds, QueryConstants.IN);
             collTypeCrit = collTypeCrit.and(resourceCrit).and(cgCrit); 
             sq.setCriteria(collTypeCrit); 
             sq.addSelectColumn( Column.getColumn("Collection","COLLECTION_ID"));
             sq.setDistinct(true);
             DataObject collDO = SyMUtil.getPersistence().get(sq);
             ArrayList collList = new ArrayList();
             if(!collDO.isEmpty())
             {
                 Iterator rows = collDO.getRows("Collection");
                 while(rows.hasNext())
                 {
                     Row r = (Row)rows.next();
                     Long collId = (Long)(r.get("COLLECTION_ID"));
                     collList.add(collId);
                     Criteria delCrit = new Criteria( Column.getColumn("CollnToResources","COLLECTION_ID"),collId,QueryConstants.EQUAL);
                     delCrit = delCrit.and(new Criteria( Column.getColumn("CollnToResources","RESOURCE_ID"),resIds,QueryConstants.IN));
                     // The mapping rows are deleted before the remaining resources are read, so
                     // resList holds only the resources still in the collection.
                     SyMUtil.getPersistence().delete(delCrit);
                     
                     //Need to delete patches not applicable for the resources.
                     ArrayList patchList = null;
                     Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
                     DataObject patchDO = SyMUtil.getPersistence().get("CollectionToPatch",collCrit);
                     if(!patchDO.isEmpty()) {
                         // patchList stays null when the collection has no patches, which skips
                         // the patch pruning below.
                         patchList = EPMPatchUtil.getInstance().getColumnValuesAsList(patchDO, "CollectionToPatch", "PATCHID");                        
                     }                  
                     SelectQuery resQuery = new SelectQueryImpl(Table.getTable("CollnToResources"));
                     resQuery.setCriteria(new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),collId,QueryConstants.EQUAL));
                     resQuery.addSelectColumn( Column.getColumn("CollnToResources","COLLECTION_ID"));
                     resQuery.addSelectColumn( Column.getColumn("CollnToResources","RESOURCE_ID"));
                     DataObject resObj = SyMUtil.getPersistence().get(resQuery);
                     // When no resource is left in the collection, its patches are left as they
                     // are; versions and XML are still updated.
                     if(!resObj.isEmpty()) {                                             
                         List resList = EPMPatchUtil.getInstance().getColumnValuesAsList(resObj, "CollnToResources", "RESOURCE_ID");
                         List affPatchList=PatchUtil.getInstance().getAffectedPatchesForResources(resList);
                         if(patchList!=null && patchList.size()>0){
                             if(affPatchList!=null){
                                 // After removeAll, patchList holds only the patches that no
                                 // remaining resource is affected by; for example patches {1,2,3}
                                 // with affected {2} leave {1,3}.
                                 patchList.removeAll(affPatchList);
                             }
                             logger.log(Level.INFO,"Removing unapproved patches not applicable for resources "+resList+","+"for the collection "+collId);
                         
                             /* Remove the Unapproved patches which is not applicable to resources*/
                             Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collId);
                             // Of those patches, only the ones getUnApprovedLatestPatches returns
                             // for the collection's customer are deleted; approved patches stay.
                             Long[] patchArray =new PatchDeclineHandler().getUnApprovedLatestPatches(customerId,patchList);
                             logger.log(Level.INFO,"Patches to be removed: "+Arrays.toString(patchArray));
                            
                             Criteria patchDelCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"),patchArray,QueryConstants.IN);
                             // The delete is limited to this collection so the same patch in other
                             // collections is kept.
                             patchDelCrit = patchDelCrit.and( new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),collId,QueryConstants.EQUAL));
                             SyMUtil.getPersistence().delete(patchDelCrit);
                         }
                     }
                     
                     logger.log(Level.INFO,"Updating collection version & target version after removing resource from CG for collection: "+collId);
                     // Versions are updated per collection after its mapping and patch deletions,
                     // so the new version reflects both.
                     ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId.longValue());                     
                 }
             }
             // The patch XML is generated once for all touched collections after the loop; with no
             // match the list is empty.
             PatchUtil.getInstance().generateCollToPatchXML(collList);
        }
        catch (Exception e ) { e.printStackTrace(); }
        
    }    
    
    
}
