/*
 * Schedules an asynchronous recalculation of a collection's target resources and keeps at most one
 * such update per collection running at a time. Before scheduling, the collection id is put into a
 * cached Hashtable named "targetsUpdatorHash" that serves as the in-progress marker. The marker is
 * removed when the scheduled TargetsUpdator calls back targetsUpdateCompleted, or right away if
 * scheduling fails. refreshTargets rebuilds every input from what is stored for the collection,
 * while addTargetIDsForCollection writes target rows directly, without scheduling a task.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetHandler implements TargetsUpdateListener {
    
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * produce a single instance.
     */
    private static TargetHandler tHandler = null;
    private Logger logger   = null;
    
    private TargetHandler(){
        logger = Logger.getLogger(TargetHandler.class.getName());
    }
    
    public static synchronized TargetHandler getInstance(){
        if(tHandler == null){
            tHandler = new TargetHandler();
        }
        return tHandler;
    }
    
    /**
     * Passes skipWOLListener as false, so the scheduled task will create a WOL configuration task
     * once it finishes.
     */
    public void updateTargets(Long collectionId, List filterDOList, int targetType, int updateType, Long customerID, int platFormID, int configId) throws SyMException {
        updateTargets(collectionId,filterDOList,targetType,updateType, customerID, platFormID, configId, false);
    }
    
     public void updateTargets(Long collectionId, List filterDOList, int targetType, int updateType, Long customerID, int platFormID, int configId, boolean skipWOLListener) throws SyMException {
        try{

            // The check and the later mark run under one lock, so only one caller can pass this
            // check and mark the collection.
            synchronized(TargetHandler.class){
            if(isTargetsUpdateInProgress(collectionId)){
                logger.log(Level.WARNING,"Target Update is already in progress for collection id: "+collectionId+ " customerID: "+customerID);
                return;
            }
            TargetsUpdator tu = new TargetsUpdator();
            
            addToTargetsUpdatorList(collectionId, tu );
            }
            
            // These keys must match the ones TargetsUpdator.executeTask reads. The values are
            // boxed as Long, Integer and Boolean, and the task casts them back to those types.
            Properties taskProps = new Properties();
        
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName","TargetsUpdator");
            taskInfoMap.put("schedulerTime",(System.currentTimeMillis()));
                taskInfoMap.put("poolName","configPool");
                taskProps.put("collectionID", collectionId);
                taskProps.put("filterDOList", filterDOList);
                taskProps.put("targetType", targetType);
                taskProps.put("updateType", updateType);
                taskProps.put("platFormID", platFormID);
                taskProps.put("customerID", customerID);
                taskProps.put("configId", configId);
                
                // The task receives this handler as its listener, and its finally block calls
                // targetsUpdateCompleted to clear the in-progress marker.
                taskProps.put("tUpdateListener", this);
                taskProps.put("skipWOLListener", skipWOLListener);
            
                // Returns as soon as the task is queued on the "configPool" pool, so the targets
                // are not yet changed when updateTargets returns.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.filter.TargetsUpdator", taskInfoMap, taskProps);

        }catch(Exception ex){
            // Clearing the marker here keeps a failed scheduling attempt from blocking every later
            // update for this collection.
            removeFromTargetsUpdatorList(collectionId);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }        
    }
     
     
     public void addTargetIDsForCollection(Long collectionId, List resourceIds) throws SyMException {
        try{
            // A null or empty list adds nothing and returns normally.
            if(resourceIds != null && resourceIds.size() > 0){
                int resSize = resourceIds.size();
                Row row = null;
                DataObject resDO = null;
                Long resId = null;
                for(int s=0; s< resSize; s++){
                    resId = (Long)resourceIds.get(s);
                    
                    row = new Row("CollnToResources");
                    row.set("COLLECTION_ID", collectionId);
                    row.set("RESOURCE_ID", resId);
                    row.set("REMARKS", "--");
                    // The new row itself is used as the lookup criteria, and a row is added only
                    // when no match exists. Ids already mapped, or repeated in the list, are
                    // therefore skipped.
                    resDO = SyMUtil.getPersistence().get("CollnToResources", row);
                    if(resDO.isEmpty()){
                        resDO.addRow(row);

                        SyMUtil.getPersistence().add(resDO);
                        // Read once for each newly added resource. Only when the status is 4 or 11
                        // is a matching CollnToResourcesExtn row also added, and only if one is
                        // not already there.
                        int collnStatus = CollectionUtil.getCollectionStatus(collectionId);
                        if(collnStatus == 4 || collnStatus == 11) {
                            Row collnToResExtnRow = new Row("CollnToResourcesExtn");
                            collnToResExtnRow.set("COLLECTION_ID", collectionId);
                            collnToResExtnRow.set("RESOURCE_ID", resId);
                            DataObject collnToResExtnDO = SyMUtil.getPersistence().get("CollnToResourcesExtn", collnToResExtnRow);
                            if(collnToResExtnDO.isEmpty()) {
                                collnToResExtnDO.addRow(collnToResExtnRow);
                                SyMUtil.getPersistence().add(collnToResExtnDO);
                            }
                        }
                    }                    
                }
            }
        }catch(Exception ex2){
            // Any failure, including a non-Long element in the list, is wrapped as SyMException
            // code 1001.
            throw new SyMException(1001,ex2);
        }        
    }
     
    
    public void refreshTargets(Long collectionId) throws SyMException {

        // Gathers the customer, the stored filters, the platform, the target type and the config
        // id from the collection. It then requests update type 1001, which TargetsUpdator handles
        // by diffing against all current targets.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
        List filterDOList = FilterUtil.getFilters(collectionId);
        Integer collectionType = CollectionUtil.getCollectionType(collectionId);
        Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
        int targetType = CollectionUtil.getTargetTypeForCollectionType(collectionType);
        int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
        updateTargets(collectionId, filterDOList, targetType, 1001, customerID, platFormID,configId);
    }    
    
    public void targetsUpdateCompleted(Long collectionId) {
        removeFromTargetsUpdatorList(collectionId);
    }
    /**
     * Does a read-modify-write of the shared cached Hashtable, under the class lock that
     * updateTargets also holds. For example, with cache {5=5}, a call for 7 stores {5=5, 7=7}. If
     * the cache is missing, a new table is created and stored.
     */
    private synchronized static void addToTargetsUpdatorList(Long collectionId, TargetsUpdator tu){
        Hashtable targetsUpdatorHash =  (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("targetsUpdatorHash", 2);
        if(targetsUpdatorHash == null){
            targetsUpdatorHash = new Hashtable();
        }
        targetsUpdatorHash.put(collectionId, collectionId);
        ApiFactoryProvider.getCacheAccessAPI().putCache("targetsUpdatorHash", targetsUpdatorHash, 2);
    }
    
    /**
     * Same read-modify-write under the class lock. Removing an id that is not present leaves the
     * table unchanged, but it is still written back.
     */
    private synchronized static void removeFromTargetsUpdatorList(Long collectionId){
        Hashtable targetsUpdatorHash =  (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("targetsUpdatorHash", 2);
        if(targetsUpdatorHash == null){
            targetsUpdatorHash = new Hashtable();
        }
        targetsUpdatorHash.remove(collectionId);
        ApiFactoryProvider.getCacheAccessAPI().putCache("targetsUpdatorHash", targetsUpdatorHash, 2);
    }
    
    /**
     * A missing cache is treated as empty, so it returns false. This method is not synchronized
     * itself, but updateTargets calls it while holding the class lock.
     */
    public static boolean isTargetsUpdateInProgress(Long collectionId){
        Hashtable targetsUpdatorHash =  (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("targetsUpdatorHash", 2);
        if(targetsUpdatorHash == null){
            targetsUpdatorHash = new Hashtable();
        }
        if(targetsUpdatorHash.containsKey(collectionId)){
            return true;
        }
        return false;
    }
}
