/*
 * Holds one configuration and collection pair and, once loadStatusData runs, the target resources,
 * the resources that have reported history, and the counts for applied statuses 7 and 16, ready
 * for status computation.
 */
package com.adventnet.sym.server.status;

import java.util.List;

public class ConfigStatusData {
    Long configDataId = null;
    Long collectionId = null;
    Boolean isStatusComputable = Boolean.TRUE;

    /**
     * A value of -1 marks a field as not yet set; the two counts change only when loadStatusData
     * runs, and any lookup failure propagates out of it.
     */
    int oldStatus = -1;

    //For computation of status.
    List actualTargetResourceIds = null;
    List statusReceivedTargetResourceIds = null;
    int failedResourceIdsCount = -1;
    int retryInprogressResourceIdsCount = -1;

    public ConfigStatusData(Long cfgId, Long collnId){
        this.configDataId = cfgId;
        this.collectionId = collnId;
    }

    public void loadStatusData() throws Exception{
        actualTargetResourceIds = CollectionStatusUtil.getTargetResources(configDataId, collectionId);
        statusReceivedTargetResourceIds = CollectionStatusUtil.getHistoryResources(configDataId);
        failedResourceIdsCount = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(7));
        retryInprogressResourceIdsCount = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(16));
    }

    @Override
    public String toString(){
        return ("configDataId="+configDataId + ", collectionId="+collectionId);
    }
}
