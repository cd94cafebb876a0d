/*
 * Asks a remote service for the processing outcome of each zip file recorded in
 * SDPODZipProcessedDetails and turns that outcome into local bookkeeping. A scheduled run reads
 * every row whose ZIPFILE_STATUS is false and calls the zip_details API for it. For each XML file
 * reported with an error, it checks SDPODAssetProcessedDetails to decide whether to start an
 * on-demand scan and record the file again for a full scan. The zip's tracking row is deleted once
 * the outcome is handled or the request fails, so later runs see only zips still pending. The
 * helper methods share these tables and one logger, and createZipProcessingScheduler registers the
 * task to repeat with a 30-second period.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONObject;

public class SDPODZipProcessingTask implements SchedulerExecutionInterface
{
    /**
     * Passed as the source label on every SyMLogger call in this class.
     */
    private static String sourceClass = "SDPODInvDataSend";
    /**
     * All methods here, static or not, log to this shared named logger.
     */
    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("SDPODIntegrationLog");

    /**
     * Entry point called by the scheduler; taskProps is not read. Any exception stops the
     * remaining rows for this run and goes to the catch block, which handles only the zip being
     * processed when it was thrown.
     */
    public void executeTask(Properties taskProps)
    {

        // Only used in the start log line, as epoch milliseconds.
        Long startTime = new Long(System.currentTimeMillis());
        String sourceMethod = "zipProcessData";
        logger.log(Level.INFO,"********** SDPODZipProcessingTask to SDP Task is invoked at " + startTime + " **********");

        // Declared outside the try so the catch block can still clean up the zip that failed. If
        // the failure happens before any row is read, zipId and zipFileName are still null there.
        String baseURL = "";
        String urlParams = "";
        String zipId = null;
        String zipFileName = null;

        try
        {
            Persistence per = SyMUtil.getPersistence();
            // Selects only zips whose ZIPFILE_STATUS is false, that is, zips not yet marked
            // finished.
            Criteria zipCrit = new Criteria(new Column("SDPODZipProcessedDetails", "ZIPFILE_STATUS"), false, QueryConstants.EQUAL);

            DataObject dataObject = per.get("SDPODZipProcessedDetails", zipCrit);
            if (dataObject != null && !dataObject.isEmpty())
            {
                Iterator zipdetails = dataObject.getRows("SDPODZipProcessedDetails");

                while (zipdetails.hasNext())
                {
                    Row zipdetailsRow = (Row) zipdetails.next();
                    // SDPOD_ZIP_ID is read as a String and becomes the last path segment of the
                    // details URL.
                    zipId = (String)zipdetailsRow.get("SDPOD_ZIP_ID");
                    zipFileName = (String) zipdetailsRow.get("ZIPFILE_NAME");

                    //call getzip details api to sdpod server


                    baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
                    // Example: a zipId of "123" gives the path /api/v3/zip_details/123, which
                    // SDPODIntegrationUtil then turns into query parameters for GET_DETAILS.
                    String apiUrl = "/api/v3/zip_details/";
                    apiUrl = apiUrl + zipId;
                    urlParams = SDPODIntegrationUtil.getInstance().getSDPODURLParams("GET_DETAILS", apiUrl);
                    // The full request URL is the base URL with the parameter string appended
                    // directly, so urlParams must carry its own leading separator.
                    baseURL = baseURL + urlParams;

                    HttpClient client = new HttpClient();
                    HttpMethod method = new GetMethod(baseURL);
                    // The HTTP status is not checked; only the body is parsed below.
                    client.executeMethod(method);
                    String responseSDPOD = method.getResponseBodyAsString();

                    SyMLogger.info(logger, sourceClass, sourceMethod, "################## The Response From SDPOD Server is: " + responseSDPOD + "##################");

                    if (responseSDPOD != null)
                    {
                        // A body that is not JSON makes this constructor throw, which sends the
                        // zip down the exception path and deletes its tracking row.
                        JSONObject responseJSON = new JSONObject(responseSDPOD);
                        JSONObject propJSON = (JSONObject) responseJSON.get("response_status");
                        String responsefromSDPOD = propJSON.getString("status");

                        // An overall status other than success marks the zip's files for a full
                        // scan and drops the zip row. A success whose zip_detail status is not
                        // completed changes nothing, so the row stays and is queried again on the
                        // next run.
                        if(responsefromSDPOD.equalsIgnoreCase("success"))
                        {
                            JSONObject zipJSON = (JSONObject) responseJSON.get("zip_detail");
                            String completeStatus = zipJSON.getString("status");

                            if(completeStatus.equalsIgnoreCase("completed"))
                            {
                                String details = zipJSON.getString("details");

                                // The text "null" means no per-file errors. The zip is still
                                // finalised and deleted below.
                                if(!details.equalsIgnoreCase("null"))
                                {

                                    // The details object maps each XML file name to an error
                                    // message string.
                                    JSONObject detailsJSON = new JSONObject(details);

                                    long resourceID;

                                    Iterator key = detailsJSON.keys();
                                    while (key.hasNext())
                                    {
                                        String xmlfileName = (String)key.next();
                                        String errorMessage = detailsJSON.getString(xmlfileName);

                                        // Returns 0, not -1, when no SDPODAssetProcessedDetails
                                        // row has this file name. Such a file still passes this
                                        // check and is looked up under resource 0.
                                        resourceID = getResourceIDforXmlFile(xmlfileName);

                                        if (resourceID!=-1)
                                        {

                                            // Computed with the narrow check (NEXT_SCAN_STATUS
                                            // equal to 1). The ASSET_NOT_FOUND branch recomputes
                                            // it with a wider check.
                                            boolean resourceAvailable = isResourceAlreadyAvailale(resourceID,"enableFullscan");


                                            // Code 4000 is recorded once for every reported file
                                            // that has a resource, before the error-specific code.
                                            SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4000);

                                            // For these two messages the file is recorded again
                                            // and an on-demand scan is also requested. For every
                                            // other message, including unrecognised ones, it is
                                            // only recorded again.
                                            if( errorMessage.equalsIgnoreCase("INVALID_XML")  || errorMessage.equalsIgnoreCase("ASSET_NOT_FOUND") )
                                            {
                                                if (errorMessage.equalsIgnoreCase("ASSET_NOT_FOUND"))
                                                {
                                                    // For ASSET_NOT_FOUND, a row with NEXT_SCAN_STATUS 0
                                                    // also counts as already available, so fewer files
                                                    // get a new scan here than for INVALID_XML.
                                                    resourceAvailable = isResourceAlreadyAvailale(resourceID,"assetNotFound");
                                                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4002);
                                                }
                                                else
                                                {
                                                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4001);
                                                }

                                                if(!resourceAvailable)
                                                {

                                                    // Trigger an on-demand scan and mark the file for a full scan

                                                    initiateOndemandScan(xmlfileName);
                                                    // initiateOndemandScan only starts a scan when the
                                                    // file's NEXT_SCAN_STATUS is 2, but this write runs
                                                    // either way.
                                                    SDPODInvDataPopulator.getInstance().writeXMLFileInDB(xmlfileName, "UpdateDB", zipFileName, true, true, resourceID, null , 1);

                                                }
                                                continue;

                                            }
                                            else
                                            {
                                                if (errorMessage.equalsIgnoreCase("INTERNAL_ERROR"))
                                                {
                                                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4003);

                                                }
                                                else if (errorMessage.equalsIgnoreCase("LICENSE_LIMIT_REACHED"))
                                                {
                                                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4004);
                                                }
                                                // INTERNAL_ERROR and LICENSE_LIMIT_REACHED get their
                                                // own tracking codes (4003, 4004). Any other message
                                                // gets no extra code but reaches this same check.
                                                if(!resourceAvailable)
                                                {
                                                    SyMLogger.info(logger,sourceClass,"Enable Full scan","################## Going to update the Full scan needed column For: "+ xmlfileName +"##################");
                                                    SDPODInvDataPopulator.getInstance().writeXMLFileInDB(xmlfileName, "UpdateDB", zipFileName, true, true, resourceID, null , 1 );

                                                }
                                            }
                                        }
                                    }
                                }
                                // These three steps run after every completed zip, with or without
                                // per-file errors. Deleting the zip row last keeps it pending if
                                // an earlier step throws.
                                SDPODInvDataSend.addorupdateZipDetails(zipId,true,zipFileName);
                                SDPODInvDataSend.deleteInfoInDB("Successful",zipFileName,true);
                                deleteDBZipDetailsinfo(zipId);

                            }
                        }
                        else
                        {
                            // Marks the zip's files for a full scan and drops the zip row, so a
                            // failure status reported by the server is not retried.
                            enableFullScanNeeded(zipFileName,true,"Failure");
                            deleteDBZipDetailsinfo(zipId);
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            SyMLogger.error(logger,sourceClass,sourceMethod,"########## Exception in Getting the Zip details Going to update full scan needed column###############",e);
            try
            {
                // Same cleanup as a failure status, with tracking code 4005 added. If this cleanup
                // itself throws, the zip row survives and is tried again on the next run.
                SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
                enableFullScanNeeded(zipFileName, true, "Failure");
                deleteDBZipDetailsinfo(zipId);
            } catch (Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "########## Exception while updating the full scan needed column in database ###############", e);

            }
        }

    }
    /**
     * Walks every SDPODAssetProcessedDetails row for the zip and records each file again for a
     * full scan unless its resource already has a matching row. Exceptions are logged and not
     * rethrown, so callers continue. On the first row the deleteInfoInDB calls inside the loop run
     * against the same zip name, so later rows may not see what earlier rows changed.
     */
    public static void enableFullScanNeeded(String zipFileName,boolean sendStatus,String responseStatus)
    {
        try
        {
            DataObject xmlFileDO = null;
            Criteria criteriaFirst = null;
            Column SDPODAssetProcessedDetailsCol = null;
            Persistence per = SyMUtil.getPersistence();
            SDPODAssetProcessedDetailsCol = Column.getColumn("SDPODAssetProcessedDetails", "ZIPFILE_NAME");
            criteriaFirst = new Criteria(SDPODAssetProcessedDetailsCol, zipFileName, QueryConstants.EQUAL);

            xmlFileDO = per.get("SDPODAssetProcessedDetails", criteriaFirst);
            // An empty result does nothing: no tracking code, no deletes.
            if(!xmlFileDO.isEmpty())
            {
                Iterator rows = xmlFileDO.getRows("SDPODAssetProcessedDetails");
                while( rows.hasNext())
                {
                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4000);
                    Row row = (Row)rows.next();
                    String xmlFileName = (String)row.get("FILE_NAME");

                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    // The Long unboxes here, so a row with a null RESOURCE_ID throws and ends the
                    // loop in the catch below.
                    if(resourceID!=-1)
                    {
                        // isResourceAlreadyAvailale is an instance method, so a fresh instance is
                        // created through the public no-argument constructor. The instance holds
                        // no state of its own.
                        boolean resourceAvailable = SDPODZipProcessingTask.class.newInstance().isResourceAlreadyAvailale((resourceID), "enableFullscan");
                        if(!resourceAvailable)
                        {
                            SyMLogger.info(logger,sourceClass,"Enable Full scan","################## Going to update the Full scan needed column For: "+ xmlFileName +"##################");
                            SDPODInvDataPopulator.getInstance().writeXMLFileInDB(xmlFileName, "UpdateDB", zipFileName, true, true, resourceID, null ,1 );

                        }
                    }
                    else
                    {
                        SDPODInvDataSend.deleteInfoInDB("Successful", zipFileName, true);
                    }
                    // Runs once per row with the caller's status, in addition to the "Successful"
                    // call made for rows whose resource is -1.
                    SDPODInvDataSend.deleteInfoInDB(responseStatus, zipFileName, sendStatus);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger,sourceClass,"enable full scan needed","########## Exception in updating full scan needed column ###############",ex);
        }
    }
        /**
         * Returns true only when a row exists for the resource with NEXT_SCAN_STATUS 1, or 1 or 0
         * when operationName is "assetNotFound". Returns false when nothing matches or when the
         * query throws, so a failed check leads callers to write the file again.
         */
        public boolean isResourceAlreadyAvailale(Long resourcceId, String operationName)
        {

            try
        {
            Persistence per = SyMUtil.getPersistence();

            Criteria resourceCrit = new Criteria(new Column("SDPODAssetProcessedDetails", "RESOURCE_ID"),resourcceId, QueryConstants.EQUAL);
            Criteria postCrit = new Criteria(new Column("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"),Integer.valueOf(1), QueryConstants.EQUAL);
            if (operationName.equalsIgnoreCase("assetNotFound"))
            {
                Criteria fullScanCrit = new Criteria(new Column("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"),Integer.valueOf(0), QueryConstants.EQUAL);
                // The OR is combined before the AND below, giving RESOURCE_ID = id AND (STATUS = 1
                // OR STATUS = 0).
                postCrit = postCrit.or(fullScanCrit);
            }
            resourceCrit = resourceCrit.and(postCrit);

            DataObject dataObject = per.get("SDPODAssetProcessedDetails", resourceCrit);

            if (dataObject == null || dataObject.isEmpty())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            SyMLogger.error(logger,sourceClass,"resourcecheck","########## Exception while checking the resource availablity in SDPODASSETPROCESSEDDETAILS  ###############",e);
            return false;
        }

        return true;
    }

        /**
         * Looks up the file's first SDPODAssetProcessedDetails row and starts an on-demand scan
         * for its resource only when NEXT_SCAN_STATUS is 2. Failures are logged and swallowed.
         */
        public void initiateOndemandScan(String xmlfileName ) {
            try
            {
            Persistence per = SyMUtil.getPersistence();
            Criteria xmlCrit = new Criteria(new Column("SDPODAssetProcessedDetails", "FILE_NAME"),xmlfileName, QueryConstants.EQUAL);
            DataObject dataObject = per.get("SDPODAssetProcessedDetails", xmlCrit);
            if (dataObject !=null && !dataObject.isEmpty())
            {
                Iterator xmlIter = dataObject.getRows("SDPODAssetProcessedDetails");
                if(xmlIter.hasNext())
                {
                   Row xmlDetails = dataObject.getFirstRow("SDPODAssetProcessedDetails");
                   // Domain, customer and technician are all derived from this resource and its
                   // audit id before the status check, so those lookups run even when no scan
                   // follows.
                   Long resourceID = (Long) xmlDetails.get("RESOURCE_ID");
                   String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
                   Long auditID = (Long)xmlDetails.get("AUDIT_ID");
                   Long poststatus = (Long)xmlDetails.get("NEXT_SCAN_STATUS");
                   Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                   Long technicianId = InvUtil.getInstance().getTechIDForAudit(auditID,customerID);
                    // The Long unboxes for the comparison. A null NEXT_SCAN_STATUS throws and is
                    // caught below.
                    if(poststatus==2l)
                    {
                        SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianId, customerID);
                    }
                }
            }
            }catch(Exception e){
                SyMLogger.error(logger,sourceClass,"ondemand scan","########## Exception while initiating the ondemand scan for computer  ###############",e);
            }

    }

    /**
     * Deletes every SDPODZipProcessedDetails row with this SDPOD_ZIP_ID and lets exceptions reach
     * the caller. executeTask relies on this to keep the row when deletion fails.
     */
    public void deleteDBZipDetailsinfo(String zipId) throws Exception{
        Criteria criteria = null;
        Column zipName = Column.getColumn("SDPODZipProcessedDetails", "SDPOD_ZIP_ID");
        criteria = new Criteria(zipName, zipId, QueryConstants.EQUAL);
        DataAccess.delete(criteria);
    }

    /**
     * Returns the RESOURCE_ID of the first row matching the file name. Returns 0 when no row
     * matches, when the value is null, or when the query fails, since the exception is logged here
     * and not rethrown.
     */
    public long getResourceIDforXmlFile(String xmlfileName)throws Exception{

        long resourceId=0l;
        try
        {
            Persistence per = SyMUtil.getPersistence();
            Criteria xmlFileCrit = new Criteria(new Column("SDPODAssetProcessedDetails", "FILE_NAME"),xmlfileName, QueryConstants.EQUAL);

            DataObject dataObject = per.get("SDPODAssetProcessedDetails", xmlFileCrit);
            if (dataObject !=null && !dataObject.isEmpty())
            {
                Iterator resourceIter = dataObject.getRows("SDPODAssetProcessedDetails");
                if(resourceIter.hasNext())
                {
                   Row resourceDetails = dataObject.getFirstRow("SDPODAssetProcessedDetails");
                   resourceId = (Long) resourceDetails.get("RESOURCE_ID");
                }
            }
        }
        catch (Exception e)
        {
            SyMLogger.error(logger,sourceClass,"getresource","########## Exception while getting resource for the particular xml file  ###############",e);
        }
        return resourceId;
    }
    /**
     * Inserts or updates the SDPODAssetStatus row for the resource, setting IS_POSTED to true and
     * DATE_MODIFIED to the current time. Only the first matching row is updated.
     */
    public static void addorupdatePostStatusdata(long resource_id,int isDiff)
    {
        try
        {
            Persistence per = SyMUtil.getPersistence();
            Criteria resourceCrit = new Criteria(new Column("SDPODAssetStatus", "RESOURCE_ID"),resource_id, QueryConstants.EQUAL);
            DataObject dataObject = per.get("SDPODAssetStatus", resourceCrit);
            if (dataObject !=null && !dataObject.isEmpty())
            {
                Iterator assetdetails = dataObject.getRows("SDPODAssetStatus");

                if (assetdetails.hasNext())
                {
                        Row assetDetails = dataObject.getFirstRow("SDPODAssetStatus");
                        assetDetails.set("IS_POSTED",true);
                        assetDetails.set("DATE_MODIFIED",System.currentTimeMillis());
                        // isDiff 2 stores SCAN_TYPE 0. Any other value, for example 1, stores
                        // SCAN_TYPE 1.
                        if(isDiff==2) {
                            assetDetails.set("SCAN_TYPE", 0);
                        }
                        else{
                            assetDetails.set("SCAN_TYPE", 1);
                        }
                        dataObject.updateRow(assetDetails);
                        per.update(dataObject);
                        logger.log(Level.INFO,"Row updated successfully SDPODZipProcessedDetails in  Table");
                }

            }
            else {
                    // Reached only when no row exists for the resource, so each resource gets at
                    // most one row from this method.
                    DataObject postStatusObject = new WritableDataObject();
                    Row assetDetails = new Row("SDPODAssetStatus");
                    assetDetails.set("RESOURCE_ID",resource_id);
                    assetDetails.set("IS_POSTED",true);
                    assetDetails.set("DATE_MODIFIED",System.currentTimeMillis());
                if(isDiff==2){
                    assetDetails.set("SCAN_TYPE",0);
                }
                else {
                    assetDetails.set("SCAN_TYPE",1);
                }
                    postStatusObject.addRow(assetDetails);

                    per.add(postStatusObject);
                }
            }
        catch(Exception e)
        {
            SyMLogger.error(logger,sourceClass,"updatepoststatus","########## Exception in Updating the poststatus for the computer  ###############",e);
        }
    }
    /**
     * Registers this class with the scheduler API under a fixed name only if that schedule does
     * not exist yet, so repeated calls do not create duplicates. Errors are printed, not rethrown.
     */
    public void createZipProcessingScheduler() {

        try {
            Boolean isCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SDPODZipProcessingScheduler");
            if (!isCreated) {


                java.util.Calendar calendar = java.util.Calendar.getInstance();
                long currentTime = System.currentTimeMillis();
                calendar.setTimeInMillis(currentTime);
                // The first run is set one minute from now. For example, a call at 10:00:20 gives
                // a start of 10:01:20.
                calendar.add(Calendar.MINUTE, 1);
                java.sql.Timestamp t = new java.sql.Timestamp(calendar.getTime().getTime());
                HashMap schedulerProps = new HashMap();
                schedulerProps.put("workflowName", "SDPODZipProcessingTemplate");
                schedulerProps.put("schedulerName", "SDPODZipProcessingScheduler");
                schedulerProps.put("operationType", String.valueOf(7002));
                schedulerProps.put("taskName", "SDPODZipProcessingScheduler");
                // The scheduler loads this class by name, so this string must match the class's
                // package and name if either changes.
                schedulerProps.put("className", "com.adventnet.sym.server.inventory.SDPODZipProcessingTask");
                schedulerProps.put("description", "scheduled to execute every 30 secs");
                schedulerProps.put("schType", "Hourly");
                schedulerProps.put("startDate", t);
                // timePeriod 30 with unitOfTime seconds sets the 30-second repeat, even though
                // schType says Hourly. Missed runs are skipped rather than replayed.
                schedulerProps.put("timePeriod", "30");
                schedulerProps.put("unitOfTime", "seconds");
                schedulerProps.put("skip_missed_schedule", "true");
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                // The new schedule is enabled right away. If enabling fails after creation, the
                // check above sees it as already created and will not retry.
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true, "SDPODZipProcessingScheduler");
                logger.log(Level.INFO, "Scheduler created successfully for SDPODZipProcessingDetails");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
