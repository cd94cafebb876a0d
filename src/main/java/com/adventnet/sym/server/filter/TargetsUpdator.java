/*
 * Runs as a scheduled task that recomputes which resources a collection targets and writes the
 * result back. executeTask first reads its parameters from the task properties and keeps field
 * defaults for any that are missing. It then merges the resource ids matched by each filter
 * DataObject, narrowing them further when targetType is 1. Update type 1000 replaces all targets,
 * while 1001 and 1002 diff the list against the current targets. Collection summaries are then
 * recomputed, and the finally block notifies the listener and may start a WOL configuration task.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.common.WolConfigHandler;
import com.adventnet.sym.server.common.WolConfigListener;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.status.CollectionStatusHandler;
import com.adventnet.sym.server.status.StatusUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetsUpdator implements SchedulerExecutionInterface {
    /**
     * These defaults apply when a property is absent. For example, platFormID stays 1 and configId
     * stays 0.
     */
    Long collectionId = null;
    List filterDOList = null;
    int targetType = -1;
    int updateType = -1;
    Long customerID = null;
    int platFormID = 1;
    int configId = 0;
    TargetsUpdateListener tUpdateListener = null;
    WolConfigListener wolListener = null;
    
    private Logger logger = Logger.getLogger(TargetsUpdator.class.getName());
    private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
    
    public void executeTask(Properties taskProps) {
        configActionLog.log(Level.INFO,"############# Start of TargetsUpdator thread #############");
        // A WOL listener is created only when skipWOLListener is present and false. If the key is
        // absent, no WOL task is created.
        if(taskProps.get("skipWOLListener") != null && !((Boolean)taskProps.get("skipWOLListener"))) {
            wolListener = new WolConfigHandler();
        }
        if(taskProps.get("collectionID") != null){
            collectionId = (Long)taskProps.get("collectionID");
        }
        if(taskProps.get("filterDOList") != null){
            filterDOList = (List)taskProps.get("filterDOList");
        }
        if(taskProps.get("targetType") != null){
            targetType = ((Integer)taskProps.get("targetType")).intValue();
        }
        if(taskProps.get("updateType") != null){
            updateType = ((Integer)taskProps.get("updateType")).intValue();
        }
        if(taskProps.get("platFormID") != null){
            platFormID = ((Integer)taskProps.get("platFormID")).intValue();
        }
        if(taskProps.get("customerID") != null){
            customerID = (Long) taskProps.get("customerID");
        }
        if(taskProps.get("configId")!=null){
            configId = (Integer)taskProps.get("configId");
        }
        if(taskProps.get("tUpdateListener") != null){
            tUpdateListener = (TargetsUpdateListener)taskProps.get("tUpdateListener");
        }

        try{
            // Ids from each filter are appended in order, so a resource matched by two filters
            // appears twice in the list.
            List resourceIdList = getTargetResourceIDsForFilters(customerID, filterDOList, targetType, platFormID);
            configActionLog.log(Level.INFO,"Target Resource Ids count for collectionId: "+collectionId + " customerID: "+customerID+" is: "+resourceIdList.size());
            configActionLog.log(Level.FINEST,"Target Resource Ids for collectionId: {0} customerID: {1} is: {2}", new Object[]{collectionId,customerID,resourceIdList});
            // Only for target type 1 is the list narrowed by platform and config, and then to
            // managed computers.
            if(targetType == 1){
                resourceIdList = TargetsUpdateUtil.getTargetResourceListForPlatForm(resourceIdList, platFormID, configId);
                //To filter out unmanaged computers from collection
                resourceIdList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(resourceIdList);
                
            }
            configActionLog.log(Level.INFO,"Configuration Details :: No of Target : " +resourceIdList.size());
            configActionLog.log(Level.INFO,"Configuration Details :: Target list : "+resourceIdList);            
            // Full replace: every existing target is deleted first, then the whole new list is
            // added.
            if(updateType == 1000){
                TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,true);
                TargetsUpdateUtilNew.addTargetsToCollection(collectionId,resourceIdList);
            }else if(updateType == 1001 || updateType == 1002){
                
                List resIdsToBeDeleted = new ArrayList();
                
                List prevResIdList = null;
                // Type 1002 compares only against targets returned for arguments 6 and 1, while
                // type 1001 compares against the result for null and 0.
                if(updateType == 1002){
                    prevResIdList = StatusUtil.getTargetResourceIdsForColln(collectionId, new Integer(6), 1);
                }else{
                    prevResIdList = StatusUtil.getTargetResourceIdsForColln(collectionId, null, 0);
                }
                // Both lists must be sorted for binarySearch to work; removing an element keeps
                // the list sorted. For example, with new ids [3,5,7] and previous ids [5,9], 5 is
                // removed from the new list and 9 is queued for deletion. The result is that [3,7]
                // is added and [9] is deleted.
                Collections.sort(resourceIdList);
                Collections.sort(prevResIdList);
                int prevResCnt = prevResIdList.size();
                Long resId = null;
                for(int s=0; s< prevResCnt; s++){
                    resId = (Long)prevResIdList.get(s);
                    int index = Collections.binarySearch(resourceIdList, resId);
                    if(index >= 0){
                        resourceIdList.remove(index);
                    }else{
                        resIdsToBeDeleted.add(resId);
                    }
                }
                if(resIdsToBeDeleted.size() > 0){
                    // Type 1001 passes null as the third argument, while type 1002 passes 12.
                    if(updateType == 1001){
                        TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,resIdsToBeDeleted,null);    
                    }else{
                        TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,resIdsToBeDeleted,new Integer(12));
                    }
                    
                }
                if(resourceIdList.size() > 0){
                    TargetsUpdateUtilNew.addTargetsToCollection(collectionId,resourceIdList);
                }
                // The collection status is refreshed only on the diff paths; type 1000 skips this
                // step.
                CollectionStatusHandler.getInstance().refreshCollectionStatus(collectionId);
            }
            // Runs for every update type, including values outside 1000 to 1002, which change no
            // targets.
            CollectionUtil.computeAndUpdateCollectionStatusSummary(collectionId);
            TargetsUpdateUtilNew.updateCollectionTargetSummary(collectionId);
            configActionLog.log(Level.INFO,"############# End of TargetsUpdator thread #############");
        }catch(Exception ex){
            configActionLog.log(Level.SEVERE,"Caught exception while updating targets for Collection Id: "+collectionId, ex);
            throw new UnsupportedOperationException("Not supported yet.");
        }finally{
            // Runs whether the update succeeds or throws, so the handler's in-progress marker is
            // cleared in either case.
            if(tUpdateListener != null){
                tUpdateListener.targetsUpdateCompleted(collectionId);
            }
            if(wolListener != null) {
                wolListener.createWOLConfigTask(collectionId);
            }
        }
    }
    
    /**
     * Returns null when filterDOList is null. Otherwise it returns the concatenation of each
     * filter's matches, and any failure is wrapped as SyMException code 1002.
     */
    private List getTargetResourceIDsForFilters(Long customerID, List filterDOList, int targetType, int platFormID) throws SyMException{
        if(filterDOList == null){
            return null;
        }
        List targetResourceIds = new ArrayList();
        try{
            int fSize = filterDOList.size();
            DataObject filterDO = null;
            List targetList = null;
            for(int s=0; s< fSize; s++){
                filterDO = (DataObject)filterDOList.get(s);
                targetList = TargetsUpdateUtilNew.getTargetResourceIdList(filterDO, targetType, customerID, platFormID);
                targetResourceIds.addAll(targetList);
            }
            return targetResourceIds;
        }catch(Exception ex){
            throw new  SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }
    
}
