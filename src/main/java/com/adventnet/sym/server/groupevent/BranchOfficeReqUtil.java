package com.adventnet.sym.server.groupevent;

import com.adventnet.sym.server.agent.request.AgentRequest;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BranchOfficeReqUtil {

    private static Logger logger = Logger.getLogger("BranchOfficeReqUtil");

    /**
     * Resumes the pending requests of the given branch office whose master meta data version
     * is not newer than the given one.
     *
     * @param branchID branch office id
     * @param masterMetaDataVersionStr current master meta data version
     */
    public static synchronized void processBranchOfficePendingRequests(long branchID, String masterMetaDataVersionStr) throws Exception {
        logger.log(Level.INFO, "Going to process ds update,master ver:" +masterMetaDataVersionStr+",Branch:"+branchID);
        // Read and write-back are separate calls; the class lock keeps addToProcessList from
        // running between them.
        HashMap branchOffVsRequestList = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("BranchOfficeReqMap", 2);
        /*
         * Requests whose master meta data version is matched are queued;
         * the others stay pending in the cache.
         */
        if(branchOffVsRequestList != null) {
            List<AgentRequest> reqList = (List)branchOffVsRequestList.get(branchID);
            if(reqList != null) {
                // The loop walks the original list while matched requests are removed from this
                // copy, so removing inside the loop causes no ConcurrentModificationException; the
                // copy becomes the new pending list.
                List tempList = (List) ((ArrayList) reqList).clone();
                for (AgentRequest req : reqList) {
                    logger.log(Level.INFO, "check branch req " + req);
                    // The version string is parsed on every pass; a non-numeric value throws
                    // NumberFormatException before any later request is queued or the cache is
                    // written back. Equal versions count as matched, e.g. master 5 queues requests
                    // at version 5 or lower.
                    if (Long.parseLong(masterMetaDataVersionStr) >= req.getMasterMetaDataVersion()) {
                        logger.log(Level.INFO, "Master meta data version is matched. Hence can be initiated");
                        tempList.remove(req);
                        AgentRequestHandler.getInstance().addToQueue(req);
                    } else {
                        logger.log(Level.INFO, "Master meta data version is not matched. Hence can't be initiated");
                    }
                }
                //To remove from cache after sending the request to be initiated
                branchOffVsRequestList.put(branchID, tempList);
            }
            logger.log(Level.INFO, "NS req send,Map is:" + branchOffVsRequestList);
            // The map is written back even when this branch has no list, so the cache always holds
            // the map read above.
            ApiFactoryProvider.getCacheAccessAPI().putCache("BranchOfficeReqMap", branchOffVsRequestList, 2);
        }
       
    }

    /**
     * Adds the request to the pending list of its branch office in the cache.
     *
     * @param req agent request to keep pending
     */
    public static synchronized void addToProcessList(AgentRequest req) {
        logger.log(Level.INFO, "Adding the agent req to process:" + req);

        HashMap branchOffVsReqList = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("BranchOfficeReqMap", 2);
        List currentBranchList = null;
        if (branchOffVsReqList != null) {
            currentBranchList = (List)branchOffVsReqList.get(req.branchID);
        } else {
            branchOffVsReqList = new HashMap();
        }

        if (currentBranchList == null) {
            currentBranchList = new ArrayList();
        }

        currentBranchList.add(req);
        // Putting the list back is needed when it was newly created; the whole map is then stored
        // again.
        branchOffVsReqList.put(req.branchID, currentBranchList);

        logger.log(Level.INFO, "Added req,Map is:" +branchOffVsReqList);
        ApiFactoryProvider.getCacheAccessAPI().putCache("BranchOfficeReqMap", branchOffVsReqList, 2);
    }
}
