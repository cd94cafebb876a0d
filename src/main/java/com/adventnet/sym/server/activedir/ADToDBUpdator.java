/*
 * Runs a full AD-to-database update for one domain by feeding chunks to an ADQueueProcessor
 * thread. updateBulkADContents starts the processor, registers a listener, handles deletions, then
 * fetches each resource type from AD. addToADObjectsQueue blocks while more than five chunks are
 * pending. After setting isADRetrievalCompleted, the method waits for the processor thread to
 * exit, then builds relation data and records the domain-level status under type 111. The
 * singleton keeps the current processor in adQProc, and queueing goes through that field.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class ADToDBUpdator extends ADDataUpdator {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce a
     * single instance.
     */
    private static ADToDBUpdator adBulkUpdator = null;
    private Logger logger = SyMLogger.getADLogger();
    private String sourceClass = "ADToDBUpdator"; //No I18n
    /**
     * Replaced by each updateBulkADContents call. addToADObjectsQueue sends chunks to whichever
     * processor is stored here, so it needs an update to have started.
     */
    private ADQueueProcessor adQProc =  null;

    private ADToDBUpdator() {
        this.sourceClass = "ADToDBUpdator"; //No I18n
    }

    public static synchronized ADToDBUpdator getInstance() {

        if (adBulkUpdator == null) {
            adBulkUpdator = new ADToDBUpdator();
        }
        return adBulkUpdator;
    }

    public void updateBulkADContents(String domainName, int updateType, long startTime, Long customerID) throws SyMException {
        String sourceMethod = "updateADContents(String domainName, int updateType)";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Starting AD updates for domain: " + domainName
                + " with updateType: " + updateType + " and startTime: " + startTime); //No I18n

        // Without a domain resource ID no status can be recorded, so the method returns before
        // starting the consumer.
        Long domainResId = getDomainResourceId(domainName);
        if (domainResId == null) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unable to retrieve resource id for domain. Cannot update AD contents for domain: " + domainName); //No I18n
            return;
        }
        adQProc = new ADQueueProcessor(domainName, domainResId, startTime, updateType, customerID);

        // The consumer starts before anything is queued; until chunks arrive it only makes idle
        // 200 ms polls.
        adQProc.start(); // Spawning into a separate thread.

        int updateResourceType = 111; // For update the status at domain level
        long currentTime = startTime;
        long lastUpdateTime = getLastADUpdateTime(domainResId, updateResourceType);
        // A stored time of zero or less is replaced by this run's start; for example, 0 becomes
        // startTime for the deletion handling and the fetches.
        if (lastUpdateTime <= 0) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "lastUpdateTime for AD Update is <= 0. So taking the current time: " + currentTime + "\t for domain: " + domainName); //No I18n;
            lastUpdateTime = currentTime;
        }

        ADListener adListen = new ADListenerImpl();
        try {
            deleteADResourceTrackedEntries(domainName);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Registering ADListener: " + adListen); // No I18n

            // Registered for the whole update and removed in finally, whether the update succeeds
            // or fails.
            ResourceDataPopulator.addADListener(adListen);

            try {
                // A failure here is only logged, and the fetches still run.
                handleDeletedEntries(domainName, lastUpdateTime);
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while handling AD deleted resources for domain: " + domainName, ex);
            }

            ArrayList<Integer> resourceTypesForUpdate = getResourceTypesForUpdate();
            int updateSize = resourceTypesForUpdate.size();
            // Domain-level status goes to in progress before any type is fetched; each type's own
            // status is tracked separately.
            updateADUpdateStatus(domainResId, updateResourceType, ADDataUpdator.INPROGRESS, currentTime);

            // Types are fetched in list order. updateADResourceDetails catches its own exceptions,
            // so one failing type does not stop the others.
            for (int s = 0; s < updateSize; s++) {
            	updateADResourceDetails(domainName, domainResId, resourceTypesForUpdate.get(s), updateType, lastUpdateTime, currentTime);
            }

            /*
             * END of AD data addition to Queue
             */
            adQProc.isADRetrievalCompleted = true;
            // Wait up to 30 minutes (30*60*1000 = 1,800,000 ms) for the consumer to write every
            // chunk. After the timeout the update fails, so the relation steps below never run on
            // chunks that are still unwritten.
            if (adQProc.isAlive()) {
                long timeoutStart = System.currentTimeMillis();
                long timeoutTime = 30*60*1000l; //30 mins  Timeout in milli secs.
                long timeoutEnd = timeoutStart + timeoutTime;
                // The queue being empty only means the last chunk was taken off it; the consumer
                // ends once that chunk is written as well.
                while(System.currentTimeMillis() < timeoutEnd && adQProc.isAlive()) {
                    Thread.currentThread().sleep(1000);
                }
            }
            // The SyMException thrown here is caught below, which sets the type-111 status to
            // error and rethrows it wrapped.
            if (adQProc.isAlive()) {
                throw new SyMException(1002, "AD data of domain " + domainName + " is still being written after 30 minutes", null);
            }

            // The relation and summary steps read what the processor wrote, which is why they come
            // after the wait. When isPMP is true, only the group member relation is built.
            if (!CustomerInfoUtil.isPMP()) {
                populateContainerRelationByNativeSQL(domainName);
            }
            populateGroupMemberRelationByNativeSQL(domainName);
            if (!CustomerInfoUtil.isPMP()) {
                populateSRVRecords(domainName);
                populateDomainControllerToSiteRelation(domainName);
                populateDCRoles(domainName);
                populateContainerToGPOLinkDetails(domainName);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Completed populating Container to GPO Link!!"); // No I18N
                SyMLogger.info(logger, sourceClass, sourceMethod, "Update view summary called..."); //No I18n
                updateViewCountSummary();
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Updating AD Update status.");
            // Reached only if every earlier step succeeded; any exception skips this and goes to
            // the catch.
            updateADUpdateStatus(domainResId, updateResourceType, ADDataUpdator.COMPLETED, currentTime);
            SyMLogger.info(logger, sourceClass, sourceMethod, "AD Updates completed...");

            /*
             * END of AD data addition to DB
             */

        } catch (Exception ex) {
            // Any failure, including the 30-minute timeout, marks the domain level as error and is
            // rethrown as code 1002.
            updateADUpdateStatus(domainResId, updateResourceType, ADDataUpdator.ERROR, currentTime);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating the AD data.", ex);
            
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        } finally {
            // Setting the flag again lets the consumer drain and exit even when an exception
            // skipped the earlier assignment.
            adQProc.isADRetrievalCompleted = true;
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unregistering ADListener: " + adListen); // No I18n
            ResourceDataPopulator.removeADListener(adListen);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finishing AD updates for domain: " + domainName
                + " with updateType: " + updateType + " and startTime: " + startTime); //No I18n
    }

    @Override
    protected void updateADResourceDetails(String domainName, Long domainResId, int resourceType, int updateType, long lastUpdateTime, long currentTime) {
        String sourceMethod = "updateADResourceDetails";
        String resourceLabel = ResourceDataProvider.getResourceTypeName(resourceType);
        SyMLogger.info(logger, sourceClass, sourceMethod, "AD Update starts for domain: " + domainName + " with resource type: " + resourceLabel); // No I18n
        // Starts as lastUpdateTime; the checks below may replace it.
        Long lastModTime = new Long(lastUpdateTime); // By default modified updates
        String utype = "";
        if (updateType == 5000) {
            utype = "COMPLETE_UPDATE"; //No I18n
        } else if (updateType == 5003) {
            utype = "INCOMPLETE_UPDATE";
        } else {
            utype = "MODIFIED_UPDATE";
        } //No I18n
        try {
            int updateStatus = getADUpdateStatus(domainResId, resourceType);
            // A status other than completed, or updateType 5000, replaces the time with null. For
            // example, a 5000 update passes null whatever the stored status.
            if ((updateStatus != ADDataUpdator.COMPLETED) || (updateType == 5000)) {
                lastModTime = null;
            }
            // This check comes last, so for 5003 currentTime overrides any null set above.
            if (updateType == 5003) {
                //To fetch all details again, we are passing current time
                lastModTime = currentTime;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Performing AD Update for domain: " + domainName + " with resource type: " + resourceLabel + " with last mod time: " + lastModTime); //No I18n

            // Domain controllers are fetched as a whole list and queued in one chunk
            if (resourceType != 3) {
                // The returned count is only logged.
                int resourceCount = ADAccessProvider.getInstance().fetchADObjectsAndAddToQueue(domainName, resourceType, null, lastModTime);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Number of resources retrieved from AD is: " + resourceCount + "\t for domain: " + domainName + " with resource type: " + resourceLabel); //No I18n
            } else {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetching domain controller details!!"); // No I18n
                List resourceList = ADAccessProvider.getInstance().getADObjectDetails(domainName, resourceType, null);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "DC List --> " + resourceList);
                // A non-null but empty list is still queued, but processQList skips empty chunks,
                // so the type's status does not change.
                if (resourceList != null) {
                    int size = resourceList.size();
                    // All DCs form one chunk flagged both first and last, so the processor sets
                    // both in progress and completed from it. For example, 4 DCs give startIndex
                    // 0, endIndex 3 and totalSize 4.
                    ADQueueList qListADObjects = new ADQueueList();
                    qListADObjects.addAll(resourceList);
                    qListADObjects.containedResourceType = resourceType;
                    qListADObjects.totalSize = size;
                    qListADObjects.startIndex = 0;
                    qListADObjects.endIndex = (size - 1);
                    qListADObjects.isFirstList = true;
                    qListADObjects.isLastList = true;
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Queue Data : " + qListADObjects);
                    try {
                        // A queueing failure is only logged; the type's status is not set to error
                        // here.
                        addToADObjectsQueue(qListADObjects);
                    } catch (Exception ex) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding in Domain Controller data in Queue : " + ex, ex);
                    }
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding in Queue Ended");
                } else {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Resource list retrived from AD is empty for domain: " + domainName + " with resource type: " + resourceType); //No I18n
                    // No chunk will reach the processor, so the DC type's error status is set
                    // directly.
                    updateADUpdateStatus(domainResId, resourceType, ADDataUpdator.ERROR, currentTime);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving resource details from AD for domain: " + domainName + " with resource type: " + resourceLabel + " with last updated time: " + lastUpdateTime, ex);
            // Fetch errors are caught here, so the caller continues with the next type.
            updateADUpdateStatus(domainResId, resourceType, ADDataUpdator.ERROR, currentTime);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "exiting..... for resource type: " + resourceType);
    }

    /**
     * Reads the stored domain controllers (type 3) and, for each DC row, asks AD for DC user
     * records with lastUpdateTime, or null for updateType 5000. Exceptions are logged, not thrown.
     */
    private void fetchDCUserDetails(String domainName, int updateType, long lastUpdateTime) throws SyMException {
        String sourceMethod = "fetchDCUserDetails";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "entering.....");
        try {
            DataObject dcDO = ResourceDataProvider.getResourceDetails(3, domainName, null);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain Controllers retrieved from DB is: {0}", new Object []{dcDO});
            // With no stored domain controllers there is no DC to query, so the method returns
            // early.
            if(dcDO.isEmpty()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Domain Controller details are not present in DB for domain: " + domainName + " Cannot update DC User details now.");
                return;
            }
            Long lastModTime = new Long(lastUpdateTime); // By default modified updates
            if (updateType == 5000) {
                lastModTime = null;
            }
            Iterator dcRows = dcDO.getRows("Resource");
            while (dcRows.hasNext()) {
                Row dcRow = (Row) dcRows.next();
                String dcName = (String) dcRow.get("NAME");
                int nDCUsers = ADAccessProvider.getInstance().fetchADDCUsersAndAddToQueue(domainName, dcName, null, lastModTime);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of ADDCUsers : {0} with last updated time: {1} for DC: {2} for domain: {3}", new Object []{nDCUsers, SyMUtil.getDate(lastUpdateTime), dcName, domainName});
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while add/update user with DC details from AD.", ex);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "exiting.....");
    }

    /**
     * Applies back-pressure to the producer: after adding, it sleeps in 2-second steps while more
     * than five chunks are pending. For example, a sixth pending chunk makes it wait until the
     * consumer takes one. addToQueue throws once the processor has stopped.
     */
    public void addToADObjectsQueue(ADQueueList qList) throws Exception {
        String sourceMethod = "addToADObjectsQueue";
        adQProc.addToQueue(qList);

        int queueSize = adQProc.getQSize();
        while (queueSize > 5) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Queue size : " + queueSize + "..So sleeping.... for 2000 Milli Seconds");
            Thread.currentThread().sleep(2000);
            queueSize = adQProc.getQSize();
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Queue size : " + queueSize + "..Leaving the function.");

    }
}
