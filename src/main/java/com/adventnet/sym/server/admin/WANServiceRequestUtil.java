/*
 * Prepares file-based service requests for branch offices under the customer's client data
 * directory. getServiceRequestFilePath appends an entry for the request to the branch's
 * service-summary.json and returns the full path for the request file. generateServiceRequest then
 * writes the request JSON to a path and refreshes the customer's master metadata.
 * cleanUpServiceRequest finds the branch's customer in BranchOfficeDetails and deletes that
 * request file.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WANServiceRequestUtil {
    
    private static Logger logger = Logger.getLogger("DSServiceProcessorLog");
    
    public final static Integer WAN_OPERATION_DO_LOCK         = new Integer(1);
    
    /**
     * The summary stores the sreq path relative to the client data directory, and prefixing
     * getClientDataParentDir turns it into a full path. Summary errors are only logged, so a path
     * is returned even when the summary was not written.
     */
    public static String getServiceRequestFilePath(Long reqId, Long branchId, Long customerId) throws JSONException {
        String serviceReqFilePath = constructAndGenerateServiceSummaryJSON(branchId, customerId, reqId);
        serviceReqFilePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + serviceReqFilePath;
        return serviceReqFilePath;
    }
    
    /**
     * The file is written before ServiceInfoChanged is set to the current milliseconds and master
     * metadata is regenerated, so the change marker never precedes the file. A failed write throws
     * and skips the metadata update.
     */
    public static void generateServiceRequest(String filePath, JSONObject jsonObject, Long customerId) throws Exception{
        ApiFactory.getFileAccessAPI().writeFile(filePath, jsonObject.toString(4).getBytes());
        DCMetaDataUtil metaUtil = DCMetaDataUtil.getInstance();
        metaUtil.addOrUpdateMasterMetaDataParam ( "ServiceInfoChanged", String.valueOf(System.currentTimeMillis()),customerId);
        metaUtil.generateMasterMetaData(customerId);
    }
    
    /**
     * Performs a read-modify-write of the summary: an existing file gets the new entry appended to
     * its service-requests array, otherwise a one-entry array is created. Example: branchId 5 and
     * reqId 12 give sreq_file_path "<relative client dir>/ds-data/5/sreq12.json" and sreq_version
     * "12". Calling twice with the same reqId appends a duplicate entry. An existing summary
     * without service-requests throws inside the try and is left unchanged.
     */
    private static String constructAndGenerateServiceSummaryJSON(Long branchId, Long customerId, Long reqId) throws JSONException {
        String serviceSummaryPath = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "ds-data" + File.separator + branchId 
                                    + File.separator + "service-summary.json";
        JSONObject serviceTaskObj = new JSONObject();
        String sreqFilePath = DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId) + File.separator + "ds-data" + File.separator + branchId 
                                    + File.separator + "sreq"+reqId+".json";
        serviceTaskObj.put("sreq_file_path",sreqFilePath);
        serviceTaskObj.put("sreq_version",String.valueOf(reqId));
        JSONObject serviceSummaryJson = new JSONObject();
        try {
            if(ApiFactory.getFileAccessAPI().isFileExists(serviceSummaryPath)){
                serviceSummaryJson = new JSONObject(new String(ApiFactory.getFileAccessAPI().readFileContentAsArray(serviceSummaryPath)));
                JSONArray serviceTaskArray = serviceSummaryJson.getJSONArray("service-requests");
                serviceTaskArray.put(serviceTaskObj);
                serviceSummaryJson.put("service-requests",serviceTaskArray);
            }else{
                JSONArray serviceTaskArray = new JSONArray();
                serviceTaskArray.put(serviceTaskObj);
                serviceSummaryJson.put("service-requests",serviceTaskArray);
            }
            ApiFactory.getFileAccessAPI().writeFile(serviceSummaryPath, serviceSummaryJson.toString(4).getBytes());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in writing the service summary json "+reqId+" of branch office "+branchId,ex);
        }
        return sreqFilePath;
    }
    
    /**
     * Failures while looking up the branch's customer propagate to the caller; only the delete
     * itself is caught and logged.
     */
    public static void cleanUpServiceRequest(String branchIdStr, String requestId) throws Exception {
        String installSerJSONPath = getServiceRequestJSONPath(branchIdStr, requestId);
        try {
            ApiFactory.getFileAccessAPI().deleteFile(installSerJSONPath);
            logger.log(Level.INFO, "Deleted the install service json file of request " + requestId );
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleting the service request "+requestId+" of branch office "+branchIdStr,ex);
        }
    }

    private static String getServiceRequestJSONPath(String branchIdStr, String requestId) throws Exception {
        Long customerId = null;
        try {
            DataObject branchDO = DBUtil.getDataObjectFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchIdStr);
            customerId = (Long)branchDO.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting the customer id from branch office details table.",ex);
            throw ex;
        }
        // Built from getClientDataDir, the same base as the summary file, not the relative base
        // stored in sreq_file_path.
        return DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "ds-data" + File.separator + branchIdStr + File.separator + "sreq" + requestId + ".json";
    }
    
    /**
     * Every value, including the numeric ids, is stored as a string.
     */
    public static JSONObject constructBasicRequestJSON(int actionId, Long branchId, Long reqId) throws JSONException {
        JSONObject serviceReqJSON = new JSONObject();
        serviceReqJSON.put("action_id", String.valueOf(actionId));
        serviceReqJSON.put("branch_office_id", String.valueOf(branchId));
        serviceReqJSON.put("request_id", String.valueOf(reqId));
        return serviceReqJSON;
    }
    
    public static String getDSServerInfoDir(Long branchId, Long customerId) {
         String sreqFilePath = DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId) + File.separator + "ds-data" + File.separator + branchId;
         return sreqFilePath;
    }
}
